// Stands in for the AppLovin SDK: shows an interstitial ad to a viewer who watches, taps and closes it.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    private AppLovinAdDisplayListener mDisplayListener;
    private AppLovinAdClickListener mClickListener;

    public void setAdDisplayListener(final AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void setAdClickListener(final AppLovinAdClickListener listener) {
        mClickListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mDisplayListener.adDisplayed(ad);
            mClickListener.adClicked(ad);
            mDisplayListener.adHidden(ad);
        });
    }
}
