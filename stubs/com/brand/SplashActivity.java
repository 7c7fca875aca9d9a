// Stand-in for the "brand" SDK's SplashActivity: sets up no launcher icon.
package com.brand;

import android.app.Activity;

public class SplashActivity {

    public static void initIcon(Activity activity) {
    }
}
