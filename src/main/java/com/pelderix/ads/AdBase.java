/*
 * Base for the interstitial waterfall units. Subclasses report load results, clicks and closes to
 * the InterstitialAdLoader given at construction.
 */
package com.pelderix.ads;

import android.content.Context;

/** A unit of the interstitial waterfall. */
public abstract class AdBase extends AdUnit {
    protected InterstitialAdLoader callback;

    public AdBase(InterstitialAdLoader callback) {
        this.callback = callback;
    }

    public abstract void load(Context context);

    public abstract void show(Context context);

    public abstract boolean isLoaded();

    public abstract void release();
}
