package com.pelderix.ads;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/** A unit of the interstitial waterfall. */
public abstract class AdBase extends AdUnit {
    protected AdCallback callback;
    /** The late-result flag: the same object as AdUnit.expired. */
    protected final AtomicBoolean loading = expired;

    public AdBase(AdCallback callback) {
        this.callback = callback;
    }

    public abstract void load(Context context);

    public abstract void show(Context context);

    public abstract boolean isLoaded();

    public abstract void release();
}
