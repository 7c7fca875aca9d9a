/*
 * Adapts one Facebook interstitial to the interstitial waterfall. The constructor builds the ad
 * and its listener, load starts fetching on the UI thread, and listener events flow back to the
 * InterstitialAdLoader. The inherited expired flag gates only the loaded event, so a cancelled
 * unit can still report errors, clicks and closes.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.AdtAds;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * FB插屏广告
 */
public class FacebookInterstitialAdapter extends AdBase {
    private InterstitialAd interstitialAd;

    /**
     * The listener captures the caller's context and config, so the click event below is
     * dispatched with the context as passed here, not the application context.
     */
    public FacebookInterstitialAdapter(Context context, AdConfig config, String adId, InterstitialAdLoader callback) {
        super(callback);
        // The ad keeps the application context rather than the caller's context.
        interstitialAd = new InterstitialAd(context.getApplicationContext(), adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // A cancelled load is no longer reported
                if (!expired.get()) {
                    FacebookInterstitialAdapter.this.callback.onAdLoaded(FacebookInterstitialAdapter.this);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Logger.d("Facebook adError:" + error.getErrorMessage());
                // The SDK message is only logged; callers always receive the fixed code "2001".
                FacebookInterstitialAdapter.this.callback.onAdFailed(FacebookInterstitialAdapter.this,
                        "2001");
            }

            @Override
            public void onAdClicked(Ad ad) {
                FacebookInterstitialAdapter.this.callback.onAdClicked(FacebookInterstitialAdapter.this);
                // The click is reported to the callback first; tracking runs only for interstitial
                // ads.
                if (ad instanceof InterstitialAd) {
                    // rest holds the checkRate result, 2 and the ad. Only a Boolean false among
                    // them drops "fc", so the sampling result alone decides.
                    ActionDispatcher.getInstance().dispatch(context, "fc", null,
                            config.getPlacementId(), AdUtils.checkRate(config, 2), 2, ad);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // onAdClosed takes no unit argument, unlike the other callbacks.
                FacebookInterstitialAdapter.this.callback.onAdClosed();
            }

            // Display and impression events are ignored, and nothing is reported for them.
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    public String getAdType() {
        return "2";
    }

    @Override
    public void load(Context context) {
        // Clearing the flag first lets this load's result reach the callback again after an
        // earlier cancellation.
        expired.set(false);
        // The load starts on the UI thread; its result arrives later through the listener.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null ad fails with "2014" through the callback instead of throwing on the UI
                // thread.
                if (null != interstitialAd) {
                    Logger.d("FacebookInterstitial start load");
                    interstitialAd.loadAd();
                } else {
                    callback.onAdFailed(FacebookInterstitialAdapter.this, "2014");
                }
            }
        });
    }

    @Override
    public void show(Context context) {
        // Showing before a load completes reports "2007" instead of calling the SDK.
        if (!isLoaded()) {
            callback.onAdFailed(this, "2007");
            return;
        }

        // Any throwable from show is reported as "2005" rather than propagated.
        try {
            interstitialAd.show();
        } catch (Throwable throwable) {
            callback.onAdFailed(this, "2005");
        }
    }

    @Override
    public boolean isLoaded() {
        // Equivalent to interstitialAd != null && interstitialAd.isAdLoaded(): true only when the
        // ad exists and the SDK reports a loaded ad.
        return !(null == interstitialAd || !interstitialAd.isAdLoaded());
    }

    @Override
    public void release() {
        if (null != interstitialAd) interstitialAd.destroy();
    }
}
