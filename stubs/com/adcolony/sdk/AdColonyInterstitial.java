// Stand-in for an AdColony interstitial: show reports opened then closed; it can be shown once.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        // Nothing is displayed and closed follows opened at once; AdColony closes only when the
        // user dismisses the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            listener.onClosed(this);
        });
        return true;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
