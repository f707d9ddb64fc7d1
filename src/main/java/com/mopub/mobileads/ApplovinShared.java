/*
 * Holds process-wide AppLovin state read by both AppLovin adapters: the SDK instance, the key it
 * was built with and the rewarded ad id. initializeSdk is synchronized on the class, reads sdk_key
 * from the server extras and rebuilds the SDK only when the key differs from the stored one. The
 * getters return what the last rebuilding call stored, or null before any.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.mopub.common.Preconditions;

import java.util.Map;

public class ApplovinShared {

    private static AppLovinSdk m_applovinSdk;

    @Nullable
    private static String m_sdkKey;
    private static String m_rewardedAdId;

    public static final String SDK_KEY_NAME = "sdk_key";

    // Make thread safe. Returns true when the SDK was set up with a new sdk key
    public static synchronized boolean initializeSdk(@NonNull final Activity launcherActivity, @NonNull final Map<String, String> serverExtras) {
        Preconditions.checkNotNull(launcherActivity);
        Preconditions.checkNotNull(serverExtras);

        if (!serverExtras.containsKey(SDK_KEY_NAME)) {
            throw new IllegalStateException("Applovin initialization failed due to missing sdk_key.");
        }

        final String sdkKey = serverExtras.get(SDK_KEY_NAME);

        // If we have previously obtained this sdk key, don't reset it on AppLovinSdk
        if (sdkKey.equals(m_sdkKey)) {
            // The same key keeps the existing SDK instance and rewarded ad id untouched.
            return false;
        }

        m_sdkKey = sdkKey;
        // The rewarded ad id is the app's package name, for example com.example.game, and every
        // rewarded callback is keyed by it.
        m_rewardedAdId = launcherActivity.getPackageName();

        final Context context = launcherActivity.getApplicationContext();
        // The SDK is built from the application context, so the launcher activity is not passed to
        // it.
        m_applovinSdk = AppLovinSdk.getInstance(m_sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);

        return true;
    }

    public static String getRewardedAdId() {
        return m_rewardedAdId;
    }

    public static AppLovinSdk getApplovinSdk() {
        return m_applovinSdk;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getSdkKey() {
        return m_sdkKey;
    }
}
