package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;

public abstract class NativeAdBase extends AdUnit {

    protected NativeAdView adView;
    /**
     * Stays null until a load succeeds, so getAdInfo can return null.
     */
    protected AdInfo adInfo;
    protected AdCallback2 listener;

    public NativeAdBase(AdCallback2 listener) {
        this.listener = listener;
    }

    public abstract void loadAd3();

    public abstract NativeAdView createView(Context context);

    public abstract void release();

    public AdInfo getAdInfo() {
        return adInfo;
    }
}
