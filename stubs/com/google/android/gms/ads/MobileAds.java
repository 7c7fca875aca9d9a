// Stand-in for Google Mobile Ads' MobileAds: keeps the app id and the ad volume.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String appId;
    private static float appVolume = 1f;

    /**
     * Only stores the id; starts no SDK.
     */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
