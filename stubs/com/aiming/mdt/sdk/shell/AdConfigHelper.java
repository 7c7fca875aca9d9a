// Stand-in for the ad SDK shell's config helper: settings kept in SharedPreferences "adt_shell".
package com.aiming.mdt.sdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelderix.ads.AdEndpoint;
import com.pelderix.ads.ShellConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keys of "adt_shell": host (ad host base URL, default http://127.0.0.1:8765), app_key
 * (AdtAds.init), mr (event upload switch, 0 = off) and keys (JSON object of network keys, e.g.
 * {"3":"unity game id"}).
 */
public class AdConfigHelper {
    private static final String DEFAULT_HOST = "http://127.0.0.1:8765";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adt_shell", Context.MODE_PRIVATE);
    }

    public static ShellConfig getShellConfig(Context context) {
        SharedPreferences prefs = prefs(context);
        Map<String, String> keys = new HashMap<>();
        try {
            JSONObject json = new JSONObject(prefs.getString("keys", "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                keys.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return new ShellConfig(prefs.getInt("mr", 0), keys);
    }

    public static String getHost(Context context, AdEndpoint endpoint) {
        return prefs(context).getString("host", DEFAULT_HOST);
    }
}
