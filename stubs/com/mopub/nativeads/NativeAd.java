// Stand-in for the MoPub native ad: a prepared view reports impression and clicks.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private final StaticNativeAd baseNativeAd = new StaticNativeAd();
    private MoPubNativeEventListener listener;

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public StaticNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void prepare(View view) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
        });
        // The impression fires at once here, whereas MoPub waits until the view is visible on
        // screen.
        if (listener != null) {
            listener.onImpression(view);
        }
    }

    public void destroy() {
        listener = null;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
