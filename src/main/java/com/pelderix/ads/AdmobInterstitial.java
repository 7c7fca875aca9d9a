/*
 * Wraps a Google Mobile Ads interstitial behind the AdBase contract. The constructor builds the ad
 * on the application context and attaches an AdmobListener, which forwards SDK events to the
 * shared callback. load() clears the expired flag and then requests an ad on the UI thread. show()
 * displays the ad only when isLoaded() reports true and otherwise reports a failure code to the
 * callback.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.AdtAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial extends AdBase {

    private InterstitialAd interstitial;

    public AdmobInterstitial(Context context, AdConfig adConfig, String pid, InterstitialAdLoader callback) {
        super(callback);
        interstitial = new InterstitialAd(context.getApplicationContext());
        interstitial.setAdUnitId(pid);
        interstitial.setAdListener(new AdmobListener(this));
    }

    @Override
    public String getAdType() {
        return "1";
    }

    @Override
    public void load(Context context) {
        // Cleared before the asynchronous request, so that AdmobListener.onAdLoaded forwards the
        // result of this load.
        expired.set(false);
        // Ads must be requested on the main thread
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial == null)
                    callback.onAdFailed(AdmobInterstitial.this, "2014");
                else {
                    Logger.d("AdmobInterstitial start load");
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            }
        });
    }

    @Override
    public void show(Context context) {
        // If no ad is ready, the caller is told through the callback instead of getting an
        // exception or silence.
        if (!isLoaded()) {
            callback.onAdFailed(this, "2007");
        } else {
            interstitial.show();
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    @Override
    public void release() {
    }
}
