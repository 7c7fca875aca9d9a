// Stand-in for the ad SDK's native ad container view.
package com.aiming.mdt.sdk.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void addAdView(View view) {
        addView(view);
    }

    public void setCallToActionViews(List<View> views) {
    }

    public void destroy() {
        removeAllViews();
    }
}
