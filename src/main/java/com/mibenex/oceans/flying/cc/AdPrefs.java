package com.mibenex.oceans.flying.cc;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Ad consent results in the default preferences. Ad mode -10 requests no ads, 10 personalized,
 * 11 non-personalized ads.
 */
public class AdPrefs {

    private static final String AD_MODE = "ad_mode";
    private static final String USER_LOCATION = "user_location";
    private static final String CONSENT_UPDATE_FAILED = "consent_update_failed";

    public static int getAdMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(AD_MODE, -10);
    }

    public static void setAdMode(Context context, int mode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AD_MODE, mode).apply();
    }

    /** 0: inside the EEA or unknown, 1: outside. */
    public static void setUserLocation(Context context, int location) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(USER_LOCATION, location).apply();
    }

    public static void setConsentUpdateFailed(Context context, boolean failed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(CONSENT_UPDATE_FAILED, failed).apply();
    }
}
