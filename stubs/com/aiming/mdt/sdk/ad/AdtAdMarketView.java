// Stand-in for the ad SDK's "Ad" marker view.
package com.aiming.mdt.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdtAdMarketView extends TextView {

    public AdtAdMarketView(Context context) {
        super(context);
        setText("Ad");
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setPadding(6, 2, 6, 2);
    }
}
