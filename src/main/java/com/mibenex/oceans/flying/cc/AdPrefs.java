/*
 * Reads and writes the ad consent state as keys in the default shared preferences. Each setter
 * uses apply, which updates the in-memory preferences at once, so a getter called right after
 * already sees the new value.
 */
package com.mibenex.oceans.flying.cc;

import android.content.Context;
import android.preference.PreferenceManager;

import com.mibenex.oceans.flying.R;

/**
 * Ad consent results in the default preferences. Ad mode -10 requests no ads, 10 personalized,
 * 11 non-personalized ads.
 */
public class AdPrefs {

    public static int getAdMode(Context context) {
        // With nothing stored, the mode reads as -10, so no ads are requested until a mode has
        // been set.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.set_ad_mode), -10);
    }

    public static void setAdMode(Context context, int mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.set_ad_mode), mode).apply();
    }

    /** 0: inside the EEA or unknown, 1: outside. */
    public static void setUserLocation(Context context, int location) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.set_user_location), location).apply();
    }

    public static void setConsentUpdateFailed(Context context, boolean failed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.set_consent_update_failed), failed).apply();
    }
}
