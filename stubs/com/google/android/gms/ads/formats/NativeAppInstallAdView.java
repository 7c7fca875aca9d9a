// Stand-in for Google Mobile Ads' app install ad view: a click on the call-to-action view opens
// the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    /**
     * A click only reports opened and left application; no store opens.
     */
    public void setCallToActionView(View view) {
        view.setOnClickListener(v -> {
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).adListener.onAdOpened();
                ((NativeAppInstallAd) nativeAd).adListener.onAdLeftApplication();
            }
        });
    }
}
