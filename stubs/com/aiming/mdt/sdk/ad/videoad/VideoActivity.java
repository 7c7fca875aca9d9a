// Stand-in for the ad SDK's video host activity; forwards its lifecycle to
// com.pelderix.ads.VideoAdActivity.
package com.aiming.mdt.sdk.ad.videoad;

import android.app.Activity;
import android.os.Bundle;

import com.aiming.mdt.sdk.ad.videoad.event.IVideoActivityEvent;

public class VideoActivity extends Activity {
    private IVideoActivityEvent event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            event = (IVideoActivityEvent) Class.forName("com.pelderix.ads.VideoAdActivity")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        event.onPostCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        event.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        event.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        event.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        event.onBackPressed(this);
    }
}
