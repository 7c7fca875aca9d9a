// Stand-in for the ad SDK's interstitial listener.
package com.aiming.mdt.sdk.ad.interstitialAd;

public interface InterstitialAdListener {
    void onADReady();

    void onADFail(String error);

    void onADClick();

    void onADClose();
}
