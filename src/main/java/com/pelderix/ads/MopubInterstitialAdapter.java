package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

import com.aiming.mdt.sdk.AdtAds;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialAdapter extends AdBase {
    private MoPubInterstitial interstitial;

    public MopubInterstitialAdapter(Activity activity, AdConfig adConfig, String slotId, InterstitialAdLoader callback) {
        super(callback);
        interstitial = new MoPubInterstitial(activity, slotId);
        // The listener keeps this adapter so it can forward MoPub events to its callback.
        interstitial.setInterstitialAdListener(new InterstitialListener(this));
    }

    @Override
    public String getAdType() {
        return "8";
    }

    @Override
    public void load(Context context) {
        // Clearing expired before the load lets InterstitialListener forward the next
        // onInterstitialLoaded, since it reports onAdLoaded only while this flag reads false.
        expired.set(false);
        // The null check and load() both run on the UI thread, so loadAd returns before loading
        // starts and any "2014" failure comes from that thread.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null interstitial reports "2014" instead of loading.
                if (MopubInterstitialAdapter.this.interstitial != null) {
                    Logger.d("MopubInterstitial start load");
                    MopubInterstitialAdapter.this.interstitial.load();
                } else {
                    MopubInterstitialAdapter.this.callback.onAdFailed(
                            MopubInterstitialAdapter.this, "2014");
                }
            }
        });
    }

    @Override
    public void show(Context context) {
        // When isLoaded() is false, "2007" is reported and show() is not called.
        if (!isLoaded()) {
            this.callback.onAdFailed(this, "2007");
        } else {
            this.interstitial.show();
        }
    }

    /**
     * Returns true only when interstitial is non-null and its own isReady() is true.
     */
    @Override
    public boolean isLoaded() {
        return this.interstitial != null && this.interstitial.isReady();
    }

    @Override
    public void release() {
        if (this.interstitial != null) {
            // Runs only when interstitial is non-null; the field keeps its reference afterwards.
            this.interstitial.destroy();
        }
    }
}
