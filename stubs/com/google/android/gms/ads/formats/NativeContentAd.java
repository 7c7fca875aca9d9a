// Stand-in for Google Mobile Ads' content ad (type only).
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    public void destroy() {
    }
}
