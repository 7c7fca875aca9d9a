// Stand-in for the "brand" SDK's BrandAdUtil: shows and preloads no Facebook ads.
package com.brand;

import android.app.Activity;

public class BrandAdUtil {

    public static void showFbAd(Activity activity) {
    }

    public static void preLoadFbNativeAd(Activity activity) {
    }
}
