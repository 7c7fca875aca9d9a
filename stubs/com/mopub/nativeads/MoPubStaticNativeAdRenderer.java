// Stand-in for the MoPub static native ad renderer.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    final ViewBinder viewBinder;

    /**
     * This stub only keeps the binder, whereas MoPub's renderer builds and fills the ad's views
     * from it.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
