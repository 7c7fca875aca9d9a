// Stand-in for the ad SDK shell's entry class (com.aiming.mdt.sdk.AdtAds).
package com.aiming.mdt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aiming.mdt.sdk.shell.AdConfigHelper;

public class AdtAds {
    public static void init(Context context, String appKey) {
        AdConfigHelper.prefs(context).edit().putString("app_key", appKey).apply();
    }

    public static String getAppKey(Context context) {
        return AdConfigHelper.prefs(context).getString("app_key", null);
    }

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
