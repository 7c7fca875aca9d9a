// Stand-in for the ad SDK's banner listener.
package com.aiming.mdt.sdk.ad.bannerad;

public interface BannerAdListener {
    void onADReady();

    void onADFail(String error);

    void onADClick();
}
