// Stand-in for the danmaku overlay SDK: a line of text over the activity, tagged "danmaku".
package com.admuing.danmaku;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Danmaku {
    private static TextView overlay;

    public static void show(Activity activity, String placementId, String typeId,
            String packageName) {
        hide();
        overlay = new TextView(activity);
        overlay.setTag("danmaku");
        overlay.setText(packageName);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(0x66000000);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        activity.addContentView(overlay, params);
    }

    public static void hide() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
        }
    }
}
