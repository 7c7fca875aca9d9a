package com.pelderix.ads;

/**
 * Load callback for one AppwallAd2. It writes results back to that unit's fields.
 */
class AppwallLoadListener implements CampaignLoader.AdLoaderCallback {
    final AppwallAd2 owner;

    AppwallLoadListener(AppwallAd2 appwallAd2) {
        this.owner = appwallAd2;
    }

    @Override
    public void onSuccess(AdCampaign adCampaign) {
        // The campaign is stored on every success, even when the loaded mark and onAdLoaded are
        // withheld below.
        this.owner.campaign = adCampaign;
        // Only when the owner's late-result flag is false is it marked loaded and onAdLoaded fired.
        // The mark is set first, so isAvailable() is already true inside that callback.
        if (!this.owner.expired.get()) {
            this.owner.loaded = true;
            this.owner.config.onHouseAdLoaded();
        }
    }

    @Override
    public void onError(String str) {
        Logger.d("adt errormsg:" + str);
        // Any load error becomes failure "2001" on the owner. The error text goes only to the log.
        this.owner.config.onAdFailed(this.owner, "2001");
    }
}
