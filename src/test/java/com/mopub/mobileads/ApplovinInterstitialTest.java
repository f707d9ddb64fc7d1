package com.mopub.mobileads;

import static com.mopub.mobileads.CustomEventExample.sEvents;
import static com.mopub.mobileads.CustomEventExample.sInterstitialListener;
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
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplovinInterstitialTest {

    private static final Map<String, String> SERVER_EXTRAS = Collections.singletonMap(ApplovinShared.SDK_KEY_NAME, "test-key");

    private final ApplovinInterstitial mInterstitial = new ApplovinInterstitial();
    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = startActivity().get();
    }

    private void load(final Map<String, String> serverExtras) throws InterruptedException {
        mInterstitial.loadInterstitial(mActivity, sInterstitialListener, new HashMap<String, Object>(), serverExtras);
        settle();
    }

    @Test
    public void loadsShowsAndLoadsTheNextAd() throws Exception {
        load(SERVER_EXTRAS);
        mInterstitial.showInterstitial();
        settle();
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed", "loaded"), sEvents);
    }

    @Test
    public void mapsLoadErrorsAndCannotShowWithNothingLoaded() throws Exception {
        final AppLovinAdService adService = AppLovinSdk.getInstance("test-key", null, mActivity).getAdService();
        adService.failNextLoad(204);
        load(SERVER_EXTRAS);
        adService.failNextLoad(-1);
        load(SERVER_EXTRAS);
        mInterstitial.showInterstitial();
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL", "failed UNSPECIFIED", "failed INTERNAL_ERROR"), sEvents);
    }

    @Test(expected = IllegalStateException.class)
    public void throwsWithoutSdkKey() throws Exception {
        load(Collections.<String, String>emptyMap());
    }
}
