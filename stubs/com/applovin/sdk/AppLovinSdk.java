// Stands in for the AppLovin SDK: one SDK per sdk key, with its ad service.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> sInstances = new HashMap<>();

    private final AppLovinAdService mAdService = new AppLovinAdService();

    public static synchronized AppLovinSdk getInstance(final String sdkKey, final AppLovinSdkSettings settings, final Context context) {
        return sInstances.computeIfAbsent(sdkKey, key -> new AppLovinSdk());
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }
}
