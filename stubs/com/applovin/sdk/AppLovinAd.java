// Stands in for the AppLovin SDK: an ad that was loaded.
package com.applovin.sdk;

public class AppLovinAd {
}
