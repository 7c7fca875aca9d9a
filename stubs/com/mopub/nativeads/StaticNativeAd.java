// Stand-in for the MoPub static native ad content.
package com.mopub.nativeads;

public class StaticNativeAd {

    /**
     * These getters give fixed values here, not the ad's content.
     */
    public String getTitle() {
        return "";
    }

    public String getText() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getMainImageUrl() {
        return "";
    }
}
