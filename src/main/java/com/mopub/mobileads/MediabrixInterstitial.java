/*
 * Adapts Mediabrix interstitials to MoPub's custom-event interstitial contract through the
 * MediabrixShared singleton. loadInterstitial checks its arguments, registers this instance's
 * listener on the singleton, initializes the SDK and requests an ad. Availability changes then
 * flip m_interstitialReady and report loaded or no-fill. showInterstitial shows an ad only when
 * one is ready and clears the flag, and closing the ad starts another request.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.mopub.common.Preconditions;

import java.util.Map;

public class MediabrixInterstitial extends CustomEventInterstitial {

    private CustomEventInterstitialListener m_interstitialListener;

    /**
     * Set only by availability callbacks and cleared on show. While it is true, further
     * loadInterstitial calls return without any callback.
     */
    private boolean m_interstitialReady;

    @Override
    protected void loadInterstitial(@NonNull final Context context,
                                    @NonNull final CustomEventInterstitialListener interstitialListener,
                                    @NonNull final Map<String, Object> localExtras,
                                    @NonNull final Map<String, String> serverExtras) {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(interstitialListener);
        Preconditions.checkNotNull(localExtras);
        Preconditions.checkNotNull(serverExtras);

        m_interstitialListener = interstitialListener;
        // A non-Activity context fails as a configuration error before any SDK work.
        if (!(context instanceof Activity)) {
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        if (m_interstitialReady) {
            MediabrixShared.logDebug("interstitial: already loaded");
            return;
        }

        final Activity activity = (Activity) context;

        try {
            // A NullPointerException or IllegalStateException from registration or initialization
            // is reported as a configuration error and stops the load.
            MediabrixShared.getInstance().setInterstitialAdListener(adListener);
            MediabrixShared.initializeSdk(activity, serverExtras);
        } catch (NullPointerException | IllegalStateException e) {
            interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        loadNextInterstitialAd();
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    protected void showInterstitial() {
        // When no ad is ready, the call does nothing and sends no callback.
        if (m_interstitialReady) {
            m_interstitialReady = false;
            MediabrixShared.logDebug("interstitial: show");
            MediabrixShared.getInstance().showInterstitialAd();
        }
    }

    /**
     * Initialized with the instance, so it already exists when loadInterstitial registers it. It
     * forwards singleton events to m_interstitialListener, which loadInterstitial must have set.
     */
    private MediabrixShared.InterstitialAdListener adListener = new MediabrixShared.InterstitialAdListener() {
        @Override
        public void onAdAvailabilityChanged(boolean available) {
            MediabrixShared.logDebug("interstitial: onAdAvailabilityChanged: " + available);
            if (available) {
                m_interstitialReady = true;
                m_interstitialListener.onInterstitialLoaded();
            } else {
                // An unavailability notice is reported as no-fill even when it follows an earlier
                // successful load.
                m_interstitialReady = false;
                m_interstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdShowing() {
            MediabrixShared.logDebug("interstitial: onAdShowing");
            m_interstitialListener.onInterstitialShown();
        }

        @Override
        public void onAdClosed() {
            MediabrixShared.logDebug("interstitial: onAdClosed");
            m_interstitialListener.onInterstitialDismissed();
            loadNextInterstitialAd();
        }
    };

    private void loadNextInterstitialAd() {
        // When the shared SDK is not active, nothing is requested, so this call leads to no load
        // callback.
        if (MediabrixShared.isActive()) {
            MediabrixShared.getInstance().loadInterstitialAd("Watch this offer");
        }
    }

}
