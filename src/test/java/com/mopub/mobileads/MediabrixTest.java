package com.mopub.mobileads;

import static com.mopub.mobileads.CustomEventExample.AD_UNIT_ID;
import static com.mopub.mobileads.CustomEventExample.loadRewardedVideo;
import static com.mopub.mobileads.CustomEventExample.sEvents;
import static com.mopub.mobileads.CustomEventExample.sInterstitialListener;
import static com.mopub.mobileads.CustomEventExample.settle;
import static com.mopub.mobileads.CustomEventExample.startActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// MediabrixShared with the interstitial and the rewarded video adapters that share it.
@RunWith(RobolectricTestRunner.class)
public class MediabrixTest {

	private final MediabrixInterstitial m_interstitial = new MediabrixInterstitial();
	private final Map<String, String> m_serverExtras = new HashMap<>();
	private Activity m_activity;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(MediabrixShared.class, "instance", new MediabrixShared());
		m_activity = startActivity().get();
		m_serverExtras.put(MediabrixShared.APP_ID_KEY, "test-app");
		m_serverExtras.put(MediabrixShared.BASE_URL_KEY, "http://localhost/mediabrix");
		m_serverExtras.put(MediabrixShared.AD_TARGET_FLEX_KEY, "flex-zone");
		m_serverExtras.put(MediabrixShared.AD_TARGET_REWARD_KEY, "reward-zone");
	}

	private void load(Context context) {
		m_interstitial.loadInterstitial(context, sInterstitialListener, new HashMap<String, Object>(), m_serverExtras);
	}

	@Test
	public void interstitialLoadsOnceStartedShowsAndLoadsTheNextAd() throws Exception {
		load(m_activity);
		assertTrue(sEvents.isEmpty());
		settle();
		m_interstitial.showInterstitial();
		settle();
		assertEquals(Arrays.asList("loaded", "failed NETWORK_NO_FILL", "shown", "dismissed", "loaded"), sEvents);
	}

	@Test
	public void reportsConfigurationErrors() {
		load(m_activity.getApplication());
		m_serverExtras.remove(MediabrixShared.APP_ID_KEY);
		load(m_activity);
		assertEquals(Collections.nCopies(2, "failed ADAPTER_CONFIGURATION_ERROR"), sEvents);
	}

	@Test
	public void pausesResumesAndDestroysTheServiceWithTheLastActivity() throws Exception {
		final MediabrixShared shared = MediabrixShared.getInstance();
		final Activity other = Robolectric.buildActivity(Activity.class).create().get();
		shared.activityOnCreate(m_activity);
		shared.activityOnCreate(other);
		load(m_activity);
		settle();
		shared.activityOnPause(m_activity);
		shared.loadInterstitialAd("paused");
		settle();
		shared.activityOnResume(m_activity);
		shared.loadInterstitialAd("resumed");
		settle();
		shared.activityOnDestroy(other);
		shared.loadInterstitialAd("other destroyed");
		settle();
		shared.activityOnDestroy(m_activity);
		shared.loadInterstitialAd("destroyed");
		settle();
		assertEquals(Arrays.asList("loaded", "failed NETWORK_NO_FILL", "loaded", "loaded", "failed NETWORK_NO_FILL"), sEvents);
	}

	@Test
	public void doesNotPauseWhileFetching() throws Exception {
		load(m_activity);
		shadowOf(Looper.getMainLooper()).runOneTask(); // onStarted: the fetch begins
		MediabrixShared.getInstance().activityOnPause(m_activity);
		settle();
		assertEquals(Collections.singletonList("loaded"), sEvents);
	}

	@Test
	public void neverInitializesOnDisallowedKindleModels() throws Exception {
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFOT");
		load(m_activity);
		settle();
		assertFalse(MediabrixShared.isActive());
		assertTrue(sEvents.isEmpty());
	}

	@Test
	public void rewardedVideoLoadsOnceStartedShowsRewardsAndLoadsTheNextVideo() throws Exception {
		loadRewardedVideo(m_activity, MediabrixRewardedVideo.class.getName(), m_serverExtras);
		assertTrue(sEvents.isEmpty());
		settle();
		MoPubRewardedVideoManager.showVideo(AD_UNIT_ID);
		settle();
		assertEquals(Arrays.asList("load success", "started", "completed item 1", "closed", "load success"), sEvents);
	}

	@Test
	public void rewardedVideoCannotShowBeforeReadyAndRewardsOnlyTheRewardZone() throws Exception {
		final CustomEventRewardedVideo video = loadRewardedVideo(m_activity, MediabrixRewardedVideo.class.getName(), m_serverExtras);
		video.showVideo();
		settle();
		MediabrixShared.getInstance().onAdRewardConfirmation("flex-zone");
		settle();
		assertEquals(Arrays.asList("playback error INTERNAL_ERROR", "load success"), sEvents);
	}
}
