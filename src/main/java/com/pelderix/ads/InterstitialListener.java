/*
 * Relays MoPub interstitial events to the owning adapter's callback, passing the adapter as the ad
 * source. A loaded event is dropped while the adapter's expired flag is set, and load() clears
 * that flag first.
 */
package com.pelderix.ads;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    final MopubInterstitialAdapter adapter;

    InterstitialListener(MopubInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        // onAdLoaded is forwarded only while adapter.expired reads false.
        if (!this.adapter.expired.get()) {
            this.adapter.callback.onAdLoaded(this.adapter);
        }
    }

    /**
     * The MoPub error code only reaches the log; the callback always receives "2001".
     */
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
        Logger.d("mopub errorCode:" + moPubErrorCode.toString());
        this.adapter.callback.onAdFailed(this.adapter, "2001");
    }

    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        this.adapter.callback.onAdClicked(this.adapter);
    }

    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        // Unlike the other forwarded events, the close callback takes no adapter argument.
        this.adapter.callback.onAdClosed();
    }

    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
        // The shown event is not forwarded to the callback.
    }
}
