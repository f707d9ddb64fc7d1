// Stands in for the AppLovin SDK: reads the app's SDK settings.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    public static AppLovinSdkSettings retrieveUserSettings(final Context context) {
        return new AppLovinSdkSettings();
    }
}
