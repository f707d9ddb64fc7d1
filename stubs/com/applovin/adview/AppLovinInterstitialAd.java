// Stands in for the AppLovin SDK: makes the dialog that shows interstitial ads.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    public static AppLovinInterstitialAdDialog create(final AppLovinSdk sdk, final Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
