// Stands in for the AppLovin SDK: the size of an ad to load.
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
