/*
 * Two small helpers: a short toast shown in the middle of the screen, and the last dot-separated
 * part of the package name.
 */
package com.mibenex.oceans.flying.cc;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class AppUtils {

    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** The last part of the package name, e.g. "flying" for com.mibenex.oceans.flying. */
    public static String getPackageSuffix(Context context) {
        String name = context.getPackageName();
        // With no dot, lastIndexOf gives -1 and the whole name is returned.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
