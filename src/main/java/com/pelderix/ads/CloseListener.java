/*
 * Handles the interstitial's close button: tells the owning InterstitialActivity's listener, if
 * any, that the ad closed, then finishes the host activity.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.view.View;

class CloseListener implements View.OnClickListener {

    final InterstitialActivity outer;
    final Activity activity;

    CloseListener(InterstitialActivity outer, Activity activity) {
        this.outer = outer;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (outer.listener != null) {
            outer.listener.onADClose();
        }

        activity.finish();
    }

}
