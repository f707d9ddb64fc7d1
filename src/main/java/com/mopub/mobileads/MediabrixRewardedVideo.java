/*
 * Adapts a shared ad-network singleton to the rewarded video custom event contract. Initialization
 * registers m_listener on the shared instance and then starts the SDK. Availability callbacks set
 * m_successAdReady and report load success or no-fill to MoPubRewardedVideoManager. Showing clears
 * the ready flag, and dismissal reports the close and requests the next ad, so a load follows each
 * view.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.MoPubErrorCode.INTERNAL_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.mobileads.MediabrixShared.RewardedAdListener;
import com.mopub.mobileads.MediabrixShared.RewardedAdType;

import java.util.Map;

public class MediabrixRewardedVideo extends CustomEventRewardedVideo {
	/**
	 * Set only by the availability callback and cleared by showVideo; hasVideoAvailable returns it
	 * directly.
	 */
	boolean m_successAdReady;
	boolean m_successAdStateKnown;	//if success ad state has been retrieved from network

	@Override
	protected boolean hasVideoAvailable() {
		return m_successAdReady;
	}

	@Override
	protected void showVideo() {
		if( hasVideoAvailable() ) {
			// Cleared before showing, so a second showVideo call before a new availability
			// callback reports a playback error instead of showing again.
			m_successAdReady = false;

			MediabrixShared.getInstance().showSuccessAd();
		}
		else {
			// Reached when no success ad has been reported available since the last show or
			// unavailability callback.
			MoPubRewardedVideoManager.onRewardedVideoPlaybackError(MediabrixRewardedVideo.class, MediabrixShared.getRewardedAdId(), INTERNAL_ERROR);
		}
	}

	@Override
	protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
			@NonNull Map<String, Object> localExtras,
			@NonNull Map<String, String> serverExtras)	throws Exception {

		boolean bResult = false;
    	Preconditions.checkNotNull(launcherActivity);
    	Preconditions.checkNotNull(localExtras);
    	Preconditions.checkNotNull(serverExtras);

		try {
			// The listener is set before the SDK starts, so availability callbacks from the shared
			// instance reach this adapter.
			MediabrixShared.getInstance().setRewardedAdListener(m_listener);
			MediabrixShared.initializeSdk(launcherActivity, serverExtras);
			bResult = true;
		}
    	catch (NullPointerException exception) {
    		MediabrixShared.logError("rewarded exception", exception);
    	}
		catch(IllegalStateException exception ) {
    		MediabrixShared.logError("rewarded exception", exception);
    	}

    	return bResult;
	}

	private void loadNextAd() {
		// Nothing is requested while the shared SDK is inactive, and then no load callback comes
		// from this call.
		if( MediabrixShared.isActive() ) {
			// Requests the SUCCESS ad type with fixed prompt text; the result arrives later
			// through onAdAvailabilityChanged.
			MediabrixShared.getInstance().loadSuccessAd("Need help?", "Help is on the way! Watch this short offer", null, null, null, true);
		}
	}

	@Override
	protected void loadWithSdkInitialized(@NonNull Activity activity,
			@NonNull Map<String, Object> localExtras,
			@NonNull Map<String, String> serverExtras) throws Exception {
		loadNextAd();
	}

	@NonNull
	@Override
	protected String getAdNetworkId() {
		return MediabrixShared.getAppId();
	}

    @Override
    protected void onInvalidate() {

    }

    @Override
    @Nullable
	protected LifecycleListener getLifecycleListener() {
		// Each call returns a new listener whose hooks all do nothing.
		return new LifecycleListener() {
			@Override
			public void onCreate(@NonNull Activity activity) {
			}

			@Override
			public void onStart(@NonNull Activity activity) {
			}

			@Override
			public void onPause(@NonNull Activity activity) {
			}

			@Override
			public void onResume(@NonNull Activity activity) {
			}

			@Override
			public void onRestart(@NonNull Activity activity) {
			}

			@Override
			public void onStop(@NonNull Activity activity) {
			}

			@Override
			public void onDestroy(@NonNull Activity activity) {
			}

			@Override
			public void onBackPressed(@NonNull Activity activity) {
			}
		};
	}

	MediabrixShared.RewardedAdListener m_listener = new RewardedAdListener() {

		@Override
		public void onAdLoading(RewardedAdType rewardedAdType) {
			MediabrixShared.logDebug("rewarded: onAdLoading: " + rewardedAdType);
		}

		@Override
		public void onAdAvailabilityChanged(RewardedAdType rewardedAdType, boolean bIsAvailable) {
			MediabrixShared.logDebug("rewarded: onAdAvailabilityChanged: " + rewardedAdType + ", available: " + bIsAvailable);

			if( bIsAvailable ) {
				// Only the SUCCESS type changes state or notifies the manager; other types are
				// only logged.
				if( rewardedAdType == RewardedAdType.SUCCESS ) {
					m_successAdReady = true;
					m_successAdStateKnown = true;
					MediabrixShared.logDebug("rewarded: success ad is ready");
					MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MediabrixRewardedVideo.class, MediabrixShared.getRewardedAdId());
				}
			}
			else {
				if( rewardedAdType == RewardedAdType.SUCCESS ) {
					m_successAdReady = false;
					m_successAdStateKnown = true;
					MediabrixShared.logDebug("rewarded: success ad is unavailable");
					MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MediabrixRewardedVideo.class, MediabrixShared.getRewardedAdId(), NETWORK_NO_FILL);
				}
			}
		}

		@Override
		public void onAdShowing(RewardedAdType rewardedAdType) {
			MediabrixShared.logDebug("rewarded: onAdShowing: " + rewardedAdType);
			if( rewardedAdType == RewardedAdType.SUCCESS ) {
				MoPubRewardedVideoManager.onRewardedVideoStarted(MediabrixRewardedVideo.class, MediabrixShared.getRewardedAdId());
			}
		}

		@Override
		public void onRewardGranted(RewardedAdType rewardedAdType) {
			MediabrixShared.logDebug("rewarded: onRewardGranted: " + rewardedAdType);

			// Reports completion with a fixed reward of one "item" for any ad type, without
			// checking it is SUCCESS.
			MoPubRewardedVideoManager.onRewardedVideoCompleted(MediabrixRewardedVideo.class, MediabrixShared.getRewardedAdId(), MoPubReward.success("item", 1));
		}

		@Override
		public void onAdDismissed(RewardedAdType rewardedAdType) {
			MediabrixShared.logDebug("rewarded: onAdDismissed: " + rewardedAdType);
			MoPubRewardedVideoManager.onRewardedVideoClosed(MediabrixRewardedVideo.class, MediabrixShared.getRewardedAdId());
			// Starts the next load right after closing, so hasVideoAvailable can become true again
			// without another load request from outside.
			loadNextAd();
		}
    };
}
