// Stand-in for Google Mobile Ads' app install ad: empty assets; a click on its call-to-action
// reports opened.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    final AdListener adListener;

    public NativeAppInstallAd(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Every asset here is empty or null, unlike a real ad's loaded content.
     */
    public CharSequence getHeadline() {
        return "";
    }

    public CharSequence getBody() {
        return "";
    }

    public CharSequence getCallToAction() {
        return "";
    }

    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public Image getIcon() {
        return null;
    }

    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
