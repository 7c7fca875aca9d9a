// Stand-in for the "brand" SDK's BrandReceiver: starts no ironSource SDK.
package com.brand;

import android.content.Context;

public class BrandReceiver {

    public static void initIron(Context context) {
    }
}
