/*
 * Collects device and app facts into a string map once, on the first getInstance call, and later
 * calls reuse it whatever context they pass. getRequestHeaders builds the headers that
 * CampaignLoader and AdReporter attach to their POSTs from those stored values. The two static
 * helpers read live system state on each call.
 */
package com.pelderix.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The device facts sent with requests and reports. */
public class DeviceInfo {
    /**
     * Created lazily under the class lock in getInstance and never reset, so the values reflect
     * the state at the first call, such as the carrier or locale of that moment.
     */
    private static DeviceInfo instance;
    private final Map<String, String> values = new HashMap<>();

    private DeviceInfo(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The "gaid" entry holds the ANDROID_ID from getDeviceId, or "" when the system has none.
        values.put("gaid", getDeviceId(context));
        values.put("package_name", context.getPackageName());
        values.put("device_manufacturer", Build.MANUFACTURER);
        values.put("brand", Build.BRAND);
        values.put("model", Build.MODEL);
        values.put("os_version", Build.VERSION.RELEASE);
        values.put("sdk", "4.4.0");
        // A missing telephony service gives "" instead of a null carrier.
        values.put("carrier", tm == null ? "" : tm.getNetworkOperatorName());
        values.put("lang", Locale.getDefault().getDisplayLanguage(Locale.US));
        values.put("lang_code", Locale.getDefault().getLanguage());
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold on to an activity.
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null for keys that were never stored.
     */
    public String get(String key) {
        return values.get(key);
    }

    public Map<String, String> getRequestHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        // For os_version "9" and model "M1" this gives "AdtAds/4.4.0 (Android 9; M1)".
        headers.put("User-Agent", "AdtAds/" + get("sdk") + " (Android " + get("os_version") + "; "
                + get("model") + ")");
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Accept-Language", get("lang_code"));
        // A fresh map each call, so callers may add entries without changing later headers.
        return headers;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The active network's ConnectivityManager type, -1 when offline. */
    public static int getConnectionType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The type is a ConnectivityManager constant such as TYPE_WIFI or TYPE_MOBILE. No
        // connectivity service or no active network both give -1.
        return info == null ? -1 : info.getType();
    }
}
