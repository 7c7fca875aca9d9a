/*
 * Handles taps on the video ad's progress ring: a tap stops playback and runs the finish handling
 * only once the ring has counted down to zero, so earlier taps do nothing.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.view.View;

class ProgressClickListener implements View.OnClickListener {
    final VideoAdActivity videoActivity;
    final Activity activity;

    ProgressClickListener(VideoAdActivity videoAdActivity, Activity act) {
        videoActivity = videoAdActivity;
        activity = act;
    }

    @Override
    public void onClick(View v) {
        if (videoActivity.progressView.getProgress() == 0 ) {
            // 进度，已经结束
            videoActivity.videoView.stopPlayback();
            videoActivity.onVideoFinished(activity);
        }
    }
}
