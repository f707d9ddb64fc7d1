package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fgl.enhance.Enhance;
import com.mopub.common.AdFormat;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.network.AdLoader;
import com.mopub.network.AdResponse;
import com.mopub.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// Does the MoPub host's part for one custom event, as MoPub's ad server would name it:
// mvn -q test -Dtest=CustomEventExample -Dcustom.event.class=CLASS -Dcustom.event.data='{JSON server extras}'
@RunWith(RobolectricTestRunner.class)
public class CustomEventExample {

    static final String AD_UNIT_ID = "example-ad-unit";

    // Each callback that reached MoPub, in order.
    static final List<String> sEvents = new ArrayList<>();

    static final CustomEventInterstitial.CustomEventInterstitialListener sInterstitialListener =
            new CustomEventInterstitial.CustomEventInterstitialListener() {
                @Override
                public void onInterstitialLoaded() {
                    record("loaded");
                }

                @Override
                public void onInterstitialFailed(final MoPubErrorCode errorCode) {
                    record("failed " + errorCode.name());
                }

                @Override
                public void onInterstitialShown() {
                    record("shown");
                }

                @Override
                public void onInterstitialClicked() {
                    record("clicked");
                }

                @Override
                public void onInterstitialImpression() {
                    record("impression");
                }

                @Override
                public void onLeaveApplication() {
                    record("left application");
                }

                @Override
                public void onInterstitialDismissed() {
                    record("dismissed");
                }
            };

    static final MoPubRewardedVideoListener sRewardedVideoListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(final String adUnitId) {
            record("load success");
        }

        @Override
        public void onRewardedVideoLoadFailure(final String adUnitId, final MoPubErrorCode errorCode) {
            record("load failure " + errorCode.name());
        }

        @Override
        public void onRewardedVideoStarted(final String adUnitId) {
            record("started");
        }

        @Override
        public void onRewardedVideoPlaybackError(final String adUnitId, final MoPubErrorCode errorCode) {
            record("playback error " + errorCode.name());
        }

        @Override
        public void onRewardedVideoClicked(final String adUnitId) {
            record("clicked");
        }

        @Override
        public void onRewardedVideoClosed(final String adUnitId) {
            record("closed");
        }

        @Override
        public void onRewardedVideoCompleted(final Set<String> adUnitIds, final MoPubReward reward) {
            record("completed " + reward.getLabel() + " " + reward.getAmount());
        }
    };

    static void record(final String event) {
        sEvents.add(event);
        System.out.println("callback: " + event);
    }

    // An app that registers Enhance, with its activity resumed.
    static ActivityController<Activity> startActivity() {
        sEvents.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Enhance());
        return Robolectric.buildActivity(Activity.class).setup();
    }

    // Runs the main looper and waits for the adapters' own threads, until all is done.
    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(MediabrixShared.class.getName())) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Map<String, String> serverExtras(final String json) throws Exception {
        final JSONObject data = new JSONObject(json);
        final Map<String, String> serverExtras = new TreeMap<>();
        for (final Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            serverExtras.put(key, data.getString(key));
        }
        return serverExtras;
    }

    // What MoPub does once its ad server names a rewarded video custom event for the ad unit.
    static CustomEventRewardedVideo loadRewardedVideo(final Activity activity, final String className,
                                                      final Map<String, String> serverExtras) throws Exception {
        MoPubRewardedVideoManager.init(activity);
        MoPubRewardedVideoManager.setVideoListener(sRewardedVideoListener);
        final AdResponse response = new AdResponse.Builder().setAdUnitId(AD_UNIT_ID)
                .setCustomEventClassName(className).setServerExtras(serverExtras).build();
        MoPubRewardedVideoManager.getAdRequestStatusMapping().getLoadersMap().put(AD_UNIT_ID,
                new AdLoaderRewardedVideo("ad-server", AdFormat.REWARDED_VIDEO, AD_UNIT_ID, activity, new AdLoader.Listener() {
                    @Override
                    public void onSuccess(final AdResponse adResponse) {
                    }

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                    }
                }) {
                    {
                        mLastDeliveredResponse = response;
                    }

                    // The ad server named this custom event alone: no other ad to fail over to.
                    @Override
                    public boolean hasMoreAds() {
                        return false;
                    }
                });
        final CustomEventRewardedVideo customEvent = (CustomEventRewardedVideo) Class.forName(className).newInstance();
        customEvent.loadCustomEvent(activity, new TreeMap<String, Object>(), serverExtras);
        MoPubRewardedVideoManager.getRewardedAdData().updateAdUnitCustomEventMapping(AD_UNIT_ID, customEvent, customEvent.getAdNetworkId());
        return customEvent;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
        final String className = System.getProperty("custom.event.class");
        final Map<String, String> serverExtras = serverExtras(System.getProperty("custom.event.data", "{}"));
        final ActivityController<Activity> controller = startActivity();
        final Activity activity = controller.get();
        if (className.contains("Mediabrix")) {
            MediabrixShared.getInstance().activityOnCreate(activity);
        }
        try {
            final Class<?> customEventClass = Class.forName(className);
            if (CustomEventInterstitial.class.isAssignableFrom(customEventClass)) {
                final CustomEventInterstitial interstitial = (CustomEventInterstitial) customEventClass.newInstance();
                interstitial.loadInterstitial(activity, sInterstitialListener, new TreeMap<String, Object>(), serverExtras);
                settle();
                if (sEvents.contains("loaded")) {
                    interstitial.showInterstitial();
                    settle();
                }
            } else {
                loadRewardedVideo(activity, className, serverExtras);
                settle();
                if (MoPubRewardedVideoManager.hasVideo(AD_UNIT_ID)) {
                    MoPubRewardedVideoManager.showVideo(AD_UNIT_ID);
                    settle();
                }
            }
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
        if (className.contains("Mediabrix")) {
            controller.pause();
            MediabrixShared.getInstance().activityOnPause(activity);
            controller.resume();
            MediabrixShared.getInstance().activityOnResume(activity);
            settle();
            controller.pause().stop().destroy();
            MediabrixShared.getInstance().activityOnDestroy(activity);
        }
    }
}
