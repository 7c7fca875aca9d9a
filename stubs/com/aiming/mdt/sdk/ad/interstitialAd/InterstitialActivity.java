// Stand-in for the ad SDK's interstitial host activity; hands onCreate to
// com.pelderix.ads.InterstitialActivity.
package com.aiming.mdt.sdk.ad.interstitialAd;

import android.app.Activity;
import android.os.Bundle;

public class InterstitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((IInterstitialActivityEvent) Class.forName("com.pelderix.ads.InterstitialActivity")
                    .getDeclaredConstructor().newInstance()).onCreate(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
