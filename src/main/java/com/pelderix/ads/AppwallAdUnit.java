package com.pelderix.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/** A unit of the appwall waterfall: show() loads, prepare() opens the appwall screen. */
public abstract class AppwallAdUnit extends AdUnit {
    protected final AppwallAd config;
    /** The late-result flag: the same object as AdUnit.expired. */
    protected final AtomicBoolean loading = expired;

    public AppwallAdUnit(AppwallAd config) {
        this.config = config;
    }

    public abstract void show(Context context);

    public abstract void prepare(Context context);

    public abstract boolean isAvailable();

    public abstract void release();
}
