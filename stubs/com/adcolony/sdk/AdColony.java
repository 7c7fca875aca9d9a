// Stand-in for the AdColony SDK: an interstitial request fills at once.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColony {

    public static boolean requestInterstitial(String zoneId,
            AdColonyInterstitialListener listener) {
        // Every request fills, whatever the zone; AdColony itself may call onRequestNotFilled.
        new Handler(Looper.getMainLooper())
                .post(() -> listener.onRequestFilled(new AdColonyInterstitial(listener)));
        return true;
    }
}
