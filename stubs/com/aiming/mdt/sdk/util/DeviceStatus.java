// Stand-in for the ad SDK's device status helpers.
package com.aiming.mdt.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceStatus {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
