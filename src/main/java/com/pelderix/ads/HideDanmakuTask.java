/*
 * Posted to the UI thread when playback finishes; it hides the Danmaku overlay only if the
 * adapter's bannerShown flag is set.
 */
package com.pelderix.ads;

import com.admuing.danmaku.Danmaku;

class HideDanmakuTask implements Runnable {
    final UnityListener owner;

    HideDanmakuTask(UnityListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.adapter.bannerShown) {
            Danmaku.hide();
        }
    }
}
