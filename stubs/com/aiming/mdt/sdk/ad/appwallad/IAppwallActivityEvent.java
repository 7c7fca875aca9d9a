// Stand-in for the ad SDK's appwall activity delegate interface.
package com.aiming.mdt.sdk.ad.appwallad;

import android.app.Activity;

public interface IAppwallActivityEvent {
    void onCreate(Activity activity);
}
