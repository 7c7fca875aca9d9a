// Stand-in for the ad SDK's interstitial activity delegate interface.
package com.aiming.mdt.sdk.ad.interstitialAd;

import android.app.Activity;

public interface IInterstitialActivityEvent {
    void onCreate(Activity activity);
}
