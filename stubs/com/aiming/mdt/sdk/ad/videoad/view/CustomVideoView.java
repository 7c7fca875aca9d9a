// Stand-in for the ad SDK's video view.
package com.aiming.mdt.sdk.ad.videoad.view;

import android.content.Context;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }
}
