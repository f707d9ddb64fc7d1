/*
 * Adapts AppLovin incentivized video ads to MoPub's custom-event rewarded video contract. Every
 * outcome is reported through static MoPubRewardedVideoManager calls keyed by this class and the
 * shared rewarded ad id. checkAndInitializeSdk sets up the shared SDK, and loadWithSdkInitialized
 * then posts work to a Handler that creates the incentivized interstitial and preloads an ad,
 * caching it when it arrives. showVideo plays the cached ad with reward, playback, display and
 * click listeners, then clears the cache. A new preload starts when the ad is hidden or when no ad
 * was cached.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.fgl.enhance.Enhance;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

public class ApplovinRewardedVideo extends CustomEventRewardedVideo {

    @NonNull
    private String mLocation = "Default";
    /**
     * Created with the instance, so it is bound to the constructing thread's Looper, and posted
     * loads run on that thread.
     */
    @NonNull
    private final Handler mHandler = new Handler();
    /**
     * A single static no-op lifecycle listener shared by all instances.
     */
    @NonNull
    private static final LifecycleListener sLifecycleListener = new ApplovinLifecycleListener();
    /**
     * Replaced on each posted load. loadNextRewardedAd and showVideo use it without a null check,
     * so they rely on a load having run.
     */
    private AppLovinIncentivizedInterstitial m_rewardedAd;
    /**
     * Ad from the latest successful preload. A non-null value is what hasVideoAvailable reports as
     * ready, and it is cleared once shown or after a failed preload.
     */
    private AppLovinAd m_cachedRewardedAd;

    // Custom Event Rewarded Video
    @NonNull
    @Override
    public CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return ChartboostShared.getDelegate();
    }

    @NonNull
    @Override
    public LifecycleListener getLifecycleListener() {
        return sLifecycleListener;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        // Falls back to the literal id "applovin" until initializeSdk has stored the package name
        // as the rewarded ad id.
        return (ApplovinShared.getRewardedAdId() != null) ? ApplovinShared.getRewardedAdId() : "applovin";
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity, @NonNull final Map<String, Object> localExtras,
                                         @NonNull final Map<String, String> serverExtras) throws Exception {
        // Throws IllegalStateException when serverExtras lacks sdk_key. Otherwise this returns
        // true whether or not the key changed, because the boolean from initializeSdk is ignored.
        ApplovinShared.initializeSdk(launcherActivity, serverExtras);
        return true;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception {
        // Creation and preload are deferred to the Handler's thread, so this method returns before
        // the ad object exists. The captured activity is used only for the null check in
        // loadNextRewardedAd.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each load replaces any earlier incentivized interstitial, built on whatever SDK
                // instance initializeSdk last stored.
                m_rewardedAd = AppLovinIncentivizedInterstitial.create(ApplovinShared.getApplovinSdk());
                loadNextRewardedAd(activity);
            }
        });
    }

    /**
     * The activity is only tested for null. When it is null, nothing is requested and the manager
     * receives no failure.
     */
    private void loadNextRewardedAd(Activity activity) {
        if (activity != null)
            try {
                m_rewardedAd.preload(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(final AppLovinAd ad) {
                        Log.d("Applovin", "rewarded: adReceived");
                        m_cachedRewardedAd = ad;
                        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(ApplovinRewardedVideo.class, ApplovinShared.getRewardedAdId());
                    }

                    @Override
                    public void failedToReceiveAd(final int errorCode) {
                        Log.d("Applovin", "rewarded: failedToReceiveAd with error " + errorCode);
                        m_cachedRewardedAd = null;
                        MoPubErrorCode mopubErrorCode = MoPubErrorCode.UNSPECIFIED;
                        // For example, errorCode 204 reports NETWORK_NO_FILL, while 500 or any
                        // other value keeps UNSPECIFIED.
                        if (errorCode == 204) {
                            mopubErrorCode = MoPubErrorCode.NETWORK_NO_FILL;
                        }
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(ApplovinRewardedVideo.class, ApplovinShared.getRewardedAdId(), mopubErrorCode);
                    }
                });
            }catch (Exception ex){
                // Exceptions and Errors from preload are only logged, so the manager gets no load
                // result in those cases.
                Log.e("Applovin", "exception loading rewarded ad: ", ex);
            }catch (Error er){
                Log.e("Applovin", "error loading rewarded ad: ", er);
            }
    }

    @Override
    public boolean hasVideoAvailable() {
        return m_cachedRewardedAd != null;
    }

    @Override
    protected void onInvalidate() {
    }

    @Override
    public void showVideo() {
        try {
            if (m_cachedRewardedAd != null) {
                // The ad is shown on the current foreground activity, not on the activity passed
                // at load time.
                Activity adActivity = Enhance.getForegroundActivity();
                m_rewardedAd.show(adActivity, new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(final AppLovinAd ad, final Map response) {
                        Log.d("Applovin", "userRewardVerified");
                        // The reward is always reported as amount 1 labelled "item", whatever the
                        // response map holds.
                        MoPubRewardedVideoManager.onRewardedVideoCompleted(ApplovinRewardedVideo.class, ApplovinShared.getRewardedAdId(), MoPubReward.success("item", 1));
                    }

                    // Over-quota, rejection, validation failure and declined views are only
                    // logged, so no completed callback is sent for them.
                    @Override
                    public void userOverQuota(final AppLovinAd ad, final Map response) {
                        Log.d("Applovin", "userOverQuota");
                    }

                    @Override
                    public void userRewardRejected(final AppLovinAd ad, final Map response) {
                        Log.d("Applovin", "userRewardRejected");
                    }

                    @Override
                    public void validationRequestFailed(final AppLovinAd ad, final int errorCode) {
                        Log.d("Applovin", "validationRequestFailed");
                    }

                    @Override
                    public void userDeclinedToViewAd(final AppLovinAd ad) {
                        Log.d("Applovin", "userDeclinedToViewAd");
                    }
                }, new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(final AppLovinAd ad) {
                        Log.d("Applovin", "videoPlaybackBegan");
                    }

                    // Playback end is only logged, and completion is reported solely from
                    // userRewardVerified regardless of percentViewed or fullyWatched.
                    @Override
                    public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
                        Log.d("Applovin", "videoPlaybackEnded");
                    }
                }, new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(final AppLovinAd ad) {
                        Log.d("Applovin", "adDisplayed");
                        MoPubRewardedVideoManager.onRewardedVideoStarted(ApplovinRewardedVideo.class, ApplovinShared.getRewardedAdId());
                    }

                    @Override
                    public void adHidden(final AppLovinAd ad) {
                        Log.d("Applovin", "adHidden");
                        MoPubRewardedVideoManager.onRewardedVideoClosed(ApplovinRewardedVideo.class, ApplovinShared.getRewardedAdId());
                        // Preloading after close refills m_cachedRewardedAd for the next
                        // showVideo, reusing the m_rewardedAd created by the last load.
                        loadNextRewardedAd(Enhance.getForegroundActivity());
                    }
                }, new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(final AppLovinAd ad) {
                        Log.d("Applovin", "adClicked");
                        MoPubRewardedVideoManager.onRewardedVideoClicked(ApplovinRewardedVideo.class, ApplovinShared.getRewardedAdId());
                    }
                });
                // Cleared right after show is requested, so hasVideoAvailable turns false while
                // the ad plays and each ad plays once.
                m_cachedRewardedAd = null;
            } else {
                // With nothing cached, a preload is started before the playback error is reported,
                // so a later showVideo may succeed.
                loadNextRewardedAd(Enhance.getForegroundActivity());
                Log.d("Applovin", "no rewarded ad is currently available");
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(ApplovinRewardedVideo.class, ApplovinShared.getRewardedAdId(), MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        } catch(Exception ex){
            // Exceptions and Errors during show are only printed, and no playback-error callback
            // is sent for them.
            ex.printStackTrace();
        }catch (Error er){
            er.printStackTrace();
        }
    }

    /**
     * All eight callbacks here have empty bodies, so the adapter takes no action on activity
     * lifecycle events.
     */
    private static final class ApplovinLifecycleListener implements LifecycleListener {
        @Override
        public void onCreate(@NonNull final Activity activity) {

        }

        @Override
        public void onStart(@NonNull final Activity activity) {

        }

        @Override
        public void onPause(@NonNull final Activity activity) {

        }

        @Override
        public void onResume(@NonNull final Activity activity) {

        }

        @Override
        public void onRestart(@NonNull final Activity activity) {

        }

        @Override
        public void onStop(@NonNull final Activity activity) {

        }

        @Override
        public void onDestroy(@NonNull final Activity activity) {

        }

        @Override
        public void onBackPressed(@NonNull final Activity activity) {

        }
    }
}
