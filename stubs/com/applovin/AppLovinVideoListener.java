// Stand-in for the AppLovin SDK's video ad listener.
package com.applovin;

public interface AppLovinVideoListener {
    void onVideoLoaded(AppLovinVideoAd ad);

    void onVideoLoadFailed(AppLovinVideoAd ad, int errorCode);

    void onVideoDisplayed(AppLovinVideoAd ad);

    void onVideoClicked(AppLovinVideoAd ad);

    void onVideoHidden(AppLovinVideoAd ad);
}
