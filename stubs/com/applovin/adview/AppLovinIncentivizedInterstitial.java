// Stands in for the AppLovin SDK: preloads a rewarded ad and shows it to a viewer who watches it all, taps and closes it.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {

    private final AppLovinSdk mSdk;
    private AppLovinAd mPreloadedAd;

    private AppLovinIncentivizedInterstitial(final AppLovinSdk sdk) {
        mSdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(final AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                mPreloadedAd = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                mPreloadedAd = null;
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void show(final Context context, final AppLovinAdRewardListener rewardListener, final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, final AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = mPreloadedAd;
        mPreloadedAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100, true);
            rewardListener.userRewardVerified(ad, Collections.emptyMap());
            clickListener.adClicked(ad);
            displayListener.adHidden(ad);
        });
    }
}
