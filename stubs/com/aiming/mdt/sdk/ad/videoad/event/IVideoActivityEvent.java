// Stand-in for the ad SDK's video activity delegate interface.
package com.aiming.mdt.sdk.ad.videoad.event;

import android.app.Activity;

public interface IVideoActivityEvent {
    void onPostCreate(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
