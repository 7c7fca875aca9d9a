// Stand-in for the ad SDK's appwall host activity; hands onCreate to
// com.pelderix.ads.AppwallActivityEvent.
package com.aiming.mdt.sdk.ad.appwallad;

import android.app.Activity;
import android.os.Bundle;

public class AppwallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((IAppwallActivityEvent) Class.forName("com.pelderix.ads.AppwallActivityEvent")
                    .getDeclaredConstructor().newInstance()).onCreate(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
