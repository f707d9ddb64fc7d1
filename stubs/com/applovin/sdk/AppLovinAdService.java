// Stands in for the AppLovin SDK's ad service: a load answers later on the main looper with a new ad.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    private int mNextLoadErrorCode;

    // For tests only: the next load fails with this AppLovin error code (204 is no fill).
    public void failNextLoad(final int errorCode) {
        mNextLoadErrorCode = errorCode;
    }

    public void loadNextAd(final AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        final int errorCode = mNextLoadErrorCode;
        mNextLoadErrorCode = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode == 0) {
                listener.adReceived(new AppLovinAd());
            } else {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }
}
