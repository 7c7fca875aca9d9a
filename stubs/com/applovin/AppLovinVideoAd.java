// Stand-in for the AppLovin SDK's video ad: a load fills at once; show reports displayed, then
// hidden.
package com.applovin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinVideoAd {
    private AppLovinVideoListener listener;
    private boolean loaded;

    /** One video ad of the unit; every unit fills here. */
    public AppLovinVideoAd(String unitId) {
    }

    public void setListener(AppLovinVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onVideoLoaded(this);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded video plays once. */
    public void show(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onVideoDisplayed(this);
                listener.onVideoHidden(this);
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
