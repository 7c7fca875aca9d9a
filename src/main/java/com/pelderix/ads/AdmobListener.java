/*
 * Forwards Google Mobile Ads events for one AdmobInterstitial to that owner's callback, reading
 * the owner's callback and expired fields directly. Every load failure is reported with one fixed
 * code, whatever the SDK status is, and that status is only logged. Leaving the app is reported as
 * a click.
 */
package com.pelderix.ads;

import com.google.android.gms.ads.AdListener;

class AdmobListener extends AdListener {

    final AdmobInterstitial owner;

    AdmobListener(AdmobInterstitial owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Loads are reported only while the owner's late-result flag is false, which load() sets
        // before each request.
        if (!this.owner.expired.get()) {
            this.owner.callback.onAdLoaded(this.owner);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorStatus) {
        super.onAdFailedToLoad(errorStatus);
        Logger.d("admob errorStatus:" + errorStatus);
        this.owner.callback.onAdFailed(this.owner, "2001");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        this.owner.callback.onAdClicked(this.owner);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        this.owner.callback.onAdClosed();
    }
}
