/*
 * Holds process-wide flags in plain static fields that start out false.
 */
package com.pelderix.ads;

public class Config {
    /** Set once the Vungle SDK has been initialised. */
    public static boolean vungleInitialized;
}
