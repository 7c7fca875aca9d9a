/*
 * Holds the appwall activity and placement id for the page bridge, and gives subclasses both
 * through protected fields.
 */
package com.pelderix.ads;

import android.app.Activity;

/** The "sdk" bridge of the appwall page. */
public class AdtJsInterface {
    protected final Activity activity;
    protected final String placementId;

    public AdtJsInterface(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }
}
