package com.pelderix.ads;

/**
 * Load callback for one AppwallAd2. It writes results back through that unit's package-level
 * accessors.
 */
class AppwallLoadListener implements CampaignLoader.AdLoaderCallback {
    private static int count = 1;
    private static int state = 0;
    final AppwallAd2 owner;

    AppwallLoadListener(AppwallAd2 appwallAd2) {
        this.owner = appwallAd2;
    }

    @Override
    public void onSuccess(AdCampaign adCampaign) {
        int sum = count + 12 - 1;
        state = sum % 128;
        int parity = sum % 2;
        // The campaign is stored on every success, even when the loaded mark and onAdLoaded are
        // withheld below.
        AppwallAd2.setCampaign(this.owner, adCampaign);
        int notLoading = !AppwallAd2.loadingOf(this.owner).get() ? 11 : 97;
        int zero = 0;
        // Only when the owner's loading flag is false is it marked loaded and onAdLoaded fired.
        // The mark is set first, so isAvailable() is already true inside that callback.
        if (notLoading == 11) {
            int value = state;
            int doubled = (value ^ 5 | value & 5) << 1;
            int negated = -(~value & 5 | value & ~5);
            int result = ((doubled | negated) << 1) - (negated ^ doubled);
            count = result % 128;
            int resultParity = result % 2;
            AppwallAd2.setLoaded(this.owner, true);
            AppwallAd2.configForLoad(this.owner).onHouseAdLoaded();
            int next = count + 55 - 1;
            int after = ~next + ((next & ~0) << 1);
            state = after % 128;
            if (after % 2 != 0) {}
        }
        int value = state;
        int mask = value & 0x5d;
        int after = mask - ~-(-(value ^ 0x5d | mask)) - 1;
        count = after % 128;
        if ((after % 2 == 0 ? 1 : zero) != 1) {
            return;
        }
        ((AppwallLoadListener) null).superHashCode();
    }

    @Override
    public void onError(String str) {
        Logger.d("adt errormsg:" + str);
        // Any load error becomes failure "2001" on the owner. The error text goes only to the log.
        AppwallAd2.configForError(this.owner).onAdFailed(this.owner, "2001");
        int current = count;
        int mask = current & 0xb;
        int next = mask + (current ^ 0xb | mask);
        state = next % 128;
        if ((next % 2 != 0 ? 9 : 32) != 9) {
            return;
        }
        ((AppwallLoadListener) null).superHashCode();
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
