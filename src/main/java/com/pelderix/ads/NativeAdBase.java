/*
 * Base for native ad units: it keeps the view, the AdInfo and the loader listener that subclasses
 * share. Subclasses load the ad, build its view and release it, and getAdInfo returns what the
 * last load filled in.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;

public abstract class NativeAdBase extends AdUnit {

    protected NativeAdView adView;
    protected AdInfo adInfo;
    protected NativeAdLoader listener;

    public NativeAdBase(NativeAdLoader listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract NativeAdView createView(Context context);

    public abstract void release();

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
