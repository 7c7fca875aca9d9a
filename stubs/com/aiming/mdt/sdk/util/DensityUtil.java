// Stand-in for the ad SDK's screen helpers.
package com.aiming.mdt.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

public class DensityUtil {

    /** "H" in landscape, "V" otherwise. */
    public static String getDirection(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "H" : "V";
    }
}
