// Stand-in for the ad SDK's appwall listener.
package com.aiming.mdt.sdk.ad.appwallad;

public interface AppwallAdListener {
    void onADReady();

    void onADFail(String error);

    void onADClose();
}
