package com.mopub.mobileads;

import static com.mopub.mobileads.CustomEventExample.AD_UNIT_ID;
import static com.mopub.mobileads.CustomEventExample.loadRewardedVideo;
import static com.mopub.mobileads.CustomEventExample.sEvents;
import static com.mopub.mobileads.CustomEventExample.settle;
import static com.mopub.mobileads.CustomEventExample.startActivity;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplovinRewardedVideoTest {

    private static final Map<String, String> SERVER_EXTRAS = Collections.singletonMap(ApplovinShared.SDK_KEY_NAME, "test-key");

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = startActivity().get();
    }

    @Test
    public void loadsShowsRewardsAndLoadsTheNextVideo() throws Exception {
        loadRewardedVideo(mActivity, ApplovinRewardedVideo.class.getName(), SERVER_EXTRAS);
        settle();
        MoPubRewardedVideoManager.showVideo(AD_UNIT_ID);
        settle();
        assertEquals(Arrays.asList("load success", "started", "completed item 1", "clicked", "closed", "load success"), sEvents);
    }

    @Test
    public void mapsLoadErrorsAndCannotShowWithNothingLoaded() throws Exception {
        final AppLovinAdService adService = AppLovinSdk.getInstance("test-key", null, mActivity).getAdService();
        adService.failNextLoad(204);
        final CustomEventRewardedVideo video = loadRewardedVideo(mActivity, ApplovinRewardedVideo.class.getName(), SERVER_EXTRAS);
        settle();
        adService.failNextLoad(-1);
        video.showVideo();
        settle();
        assertEquals(Arrays.asList("load failure NETWORK_NO_FILL", "playback error VIDEO_PLAYBACK_ERROR", "load failure UNSPECIFIED"), sEvents);
    }
}
