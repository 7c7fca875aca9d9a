// Stand-in for the ad SDK's appwall ad interface.
package com.aiming.mdt.sdk.ad.appwallad;

import android.content.Context;

public interface IAppwallEvent {
    void load(Context context);

    void show(Context context);

    boolean isReady();

    void destroy();
}
