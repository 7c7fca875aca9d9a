// Stand-in for the Google consent SDK's ConsentInformation: no server, so the location is unknown
// (counts as EEA) and the status is the user's last choice, kept in SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {

    private static ConsentInformation instance;
    private final Context appContext;
    private final SharedPreferences prefs;
    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    /** Answers on the UI thread; without publisher ids the update fails. */
    public void requestConsentInfoUpdate(final String[] publisherIds,
            final ConsentInfoUpdateListener listener) {
        // No server is asked here: the answer is the stored status, and only a missing or empty
        // publisher id list fails, unlike the Google consent SDK, which fetches status and
        // location.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publisherIds == null || publisherIds.length == 0) {
                    listener.onFailedToUpdateConsentInfo("No publisher ids");
                } else {
                    listener.onConsentInfoUpdated(getConsentStatus());
                }
            }
        });
    }

    /**
     * Only the debug geography decides this here, so anything but DEBUG_GEOGRAPHY_NOT_EEA counts
     * as EEA or unknown, unlike the real SDK, which also uses the location its server reported.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(
                prefs.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("consent_status", status.name()).apply();
    }
}
