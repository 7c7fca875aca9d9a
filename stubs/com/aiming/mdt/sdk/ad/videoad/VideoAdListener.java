// Stand-in for the ad SDK's video listener.
package com.aiming.mdt.sdk.ad.videoad;

public interface VideoAdListener {
    void onADReady();

    void onADFail(String error);

    void onADClick();

    void onAdFinish();
}
