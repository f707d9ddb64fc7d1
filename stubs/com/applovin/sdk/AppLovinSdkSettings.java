// Stands in for the AppLovin SDK: the settings an SDK is made with.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
