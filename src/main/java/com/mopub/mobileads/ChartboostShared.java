package com.mopub.mobileads;

import android.support.annotation.NonNull;

public class ChartboostShared {

    @NonNull
    private static final CustomEventRewardedVideo.CustomEventRewardedVideoListener sDelegate =
            new CustomEventRewardedVideo.CustomEventRewardedVideoListener() {
            };

    @NonNull
    public static CustomEventRewardedVideo.CustomEventRewardedVideoListener getDelegate() {
        return sDelegate;
    }
}
