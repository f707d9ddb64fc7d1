/*
 * Adapts AppLovin interstitial ads to MoPub's custom-event interstitial contract. loadInterstitial
 * sets up the shared AppLovin SDK from the server extras, creates a display dialog and requests an
 * ad, and the load callback caches the ad and reports loaded or failed to the MoPub listener.
 * showInterstitial attaches display and click listeners, renders the cached ad once and clears the
 * cache. When the ad is hidden, another load starts. The listener, dialog and cached ad are
 * instance fields shared by these steps, so showInterstitial depends on loadInterstitial having
 * run first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.fgl.enhance.Enhance;

import java.util.Map;

public class ApplovinInterstitial
        extends CustomEventInterstitial {

    /**
     * Created on each loadInterstitial call and reused by every later show on this instance.
     */
    private AppLovinInterstitialAdDialog m_interstitialAdDialog;
    /**
     * Ad from the latest successful load. It is null until one arrives and is cleared after
     * showing, after a failed load or on invalidation, so a non-null value means an ad is ready.
     */
    private AppLovinAd m_cachedInterstitialAd;

    private CustomEventInterstitialListener mInterstitialListener;

    @Override
    protected void loadInterstitial(final Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                    final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        mInterstitialListener = customEventInterstitialListener;

        // The cast requires an Activity context, and initializeSdk throws IllegalStateException
        // when serverExtras has no sdk_key entry.
        ApplovinShared.initializeSdk((Activity) context, serverExtras);
        // A missing shared SDK is reported to the listener as a configuration error instead of
        // being thrown.
        if (ApplovinShared.getApplovinSdk() == null) {
            Log.e("Applovin", "Incorrect Applovin SDK configuration.");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        m_interstitialAdDialog = AppLovinInterstitialAd.create(ApplovinShared.getApplovinSdk(), (Activity) context);
        loadNextInterstitialAd();
    }

    /**
     * Requests one interstitial from the shared SDK's ad service, and the result arrives later
     * through the listener. This runs at load time and again after each dismissal, so an ad is
     * ready for the next show.
     */
    private void loadNextInterstitialAd() {
        try {
            // The foreground activity is only checked for presence and is not passed to the ad
            // service. Without one, the load is reported as an internal error.
            Activity adActivity = Enhance.getForegroundActivity();
            if (adActivity != null) {
                ApplovinShared.getApplovinSdk().getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(final AppLovinAd ad) {
                        Log.d("Applovin", "interstitial: adReceived");
                        m_cachedInterstitialAd = ad;
                        mInterstitialListener.onInterstitialLoaded();
                    }

                    @Override
                    public void failedToReceiveAd(final int errorCode) {
                        Log.d("Applovin", "interstitial: failedToReceiveAd with error " + errorCode);
                        m_cachedInterstitialAd = null;
                        // Code 204 maps to NETWORK_NO_FILL, and any other code becomes
                        // UNSPECIFIED.
                        if (errorCode == 204)
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                        else
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                    }
                });
            } else {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the MoPub listener gets no failure callback in this
            // case.
            Log.e("Applovin", "exception loading interstitial ad: " + e.toString(), e);
        }
    }

    @Override
    protected void showInterstitial() {
        try {
            if (m_cachedInterstitialAd != null) {
                Log.d("Applovin", "show Interstitial Ad");
                m_interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        Log.d("Applovin", "adDisplayed");
                        mInterstitialListener.onInterstitialShown();
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        Log.d("Applovin", "adHidden");
                        mInterstitialListener.onInterstitialDismissed();
                        // Reloading right after dismissal refills m_cachedInterstitialAd, so the
                        // next showInterstitial can succeed without another loadInterstitial.
                        loadNextInterstitialAd();
                    }
                });
                m_interstitialAdDialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(final AppLovinAd ad) {
                        Log.d("Applovin", "adClicked");
                        mInterstitialListener.onInterstitialClicked();
                    }
                });
                m_interstitialAdDialog.showAndRender(m_cachedInterstitialAd);
                // Clearing the cache right after rendering means each loaded ad is shown at most
                // once. A second show before the next load reports INTERNAL_ERROR.
                m_cachedInterstitialAd = null;
            } else {
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                Log.d("Applovin", "Interstitial listener not instantiated. Please load interstitial again.");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }catch (Error er){
            er.printStackTrace();
        }
    }

    /**
     * Drops only the cached ad; the dialog and listener references stay set.
     */
    @Override
    protected void onInvalidate() {
        if (m_cachedInterstitialAd != null) {
            m_cachedInterstitialAd = null;
        }
    }
}
