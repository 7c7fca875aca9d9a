/*
 * Base for the appwall waterfall units. Subclasses supply the load, show, availability check and
 * release steps, and the AppwallAd given at construction is fixed for the unit's life.
 */
package com.pelderix.ads;

import android.content.Context;

/** A unit of the appwall waterfall: load() loads, show() opens the appwall screen. */
public abstract class AppwallAdUnit extends AdUnit {
    protected final AppwallAd config;

    public AppwallAdUnit(AppwallAd config) {
        this.config = config;
    }

    public abstract void load(Context context);

    public abstract void show(Context context);

    public abstract boolean isAvailable();

    public abstract void release();
}
