package com.pelderix.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Appwall ad unit. load() starts a campaign load and show() opens the appwall screen for the
 * loaded campaign. Each failure is reported to config as a string code.
 */
public class AppwallAd2 extends AppwallAdUnit {

    static int cursor = 0;
    static int tick = 1;
    AdCampaign campaign;
    boolean loaded = false;
    private String placementId;
    private int adMark = 1;

    /**
     * These package-level accessors let AppwallLoadListener read and write this unit's fields.
     * Each returns the field it read or the value it just stored.
     */
    static AtomicBoolean loadingOf(AppwallAd2 ad) {
        int sum = AppwallAd2.tick + 2;
        int next = (sum & ~0) + (sum | 0xffffffff);
        cursor = next % 128;
        int parity = next % 2;
        AtomicBoolean loading = ad.expired;
        int current = AppwallAd2.tick;
        int both = current & 0x19;
        int either = current | 0x19;
        int after = (both ^ either) + ((either & both) << 1);
        cursor = after % 128;
        int afterParity = after % 2;
        return loading;
    }

    static AppwallAd configForError(AppwallAd2 ad) {
        int sum = AppwallAd2.tick + 100;
        int one = 1;
        int next = sum - 1;
        cursor = next % 128;
        AppwallAd config;
        if ((next % 2 != 0 ? 21 : 26) != 26) {
            config = ad.config;
            ((AppwallAd2) null).superHashCode();
        } else {
            config = ad.config;
        }
        int current = AppwallAd2.tick;
        int after = (current ^ 0x11) + ((current & 0x11) << 1);
        cursor = after % 128;
        if ((after % 2 != 0 ? 0 : one) != 0) {
            return config;
        }
        int trap = 21 / 0;
        return config;
    }

    static AdCampaign setCampaign(AppwallAd2 ad, AdCampaign campaign) {
        int current = AppwallAd2.tick;
        int both = current & 0x11;
        int next = both - ~-(-(current ^ 0x11 | both)) - 1;
        cursor = next % 128;
        int parity = next % 2;
        ad.campaign = campaign;
        int sum = AppwallAd2.tick + 5 - 1;
        int after = (sum & ~0) + (sum | 0xffffffff);
        cursor = after % 128;
        if ((after % 2 != 0 ? 0 : 1) != 0) {
            return campaign;
        }
        int length = ((Object[]) null).length;
        return campaign;
    }

    static AppwallAd configForLoad(AppwallAd2 ad) {
        int sum = tick + 70;
        int next = ((sum | 0xffffffff) << 1) - ~sum;
        cursor = next % 128;
        int parity = next % 2;
        AppwallAd config = ad.config;
        int after = tick + 57;
        cursor = after % 128;
        if ((after % 2 != 0 ? 0 : 1) != 0) {
            return config;
        }
        int trap = 97 / 0;
        return config;
    }

    static boolean setLoaded(AppwallAd2 ad, boolean loaded) {
        int current = AppwallAd2.tick;
        int next = (current ^ 0x73) + ((current & 0x73) << 1);
        cursor = next % 128;
        int parity = next % 2;
        ad.loaded = loaded;
        int latest = AppwallAd2.tick;
        int both = latest & 0x6b;
        int doubled = (latest ^ 0x6b | both) << 1;
        int negated = -((latest | 0x6b) & ~both);
        int after = (doubled ^ negated) + ((negated & doubled) << 1);
        cursor = after % 128;
        int afterParity = after % 2;
        return loaded;
    }

    /**
     * The listener is registered under the placement ID from config. release() removes it by the
     * stored copy of that ID, and nothing else writes that field, so both calls use the same key.
     */
    public AppwallAd2(AdConfig config, AppwallAd appwallAd) {
        super(appwallAd);
        this.placementId = config.getPlacementId();
        this.adMark = config.getAdMark();
        AppwallManager.getInstance().addListener(config.getPlacementId(), appwallAd.getListener());
    }

    @Override
    public String getAdType() {
        int current = AppwallAd2.cursor;
        int next = (current ^ 0x29) - ~-(-((current & 0x29) << 1)) - 1;
        tick = next % 128;
        int parity = next % 2;
        int latest = tick;
        int after = ((latest | 0x65) << 1) - (latest ^ 0x65);
        cursor = after % 128;
        if ((after % 2 != 0 ? 43 : 59) != 59) {
            int length = ((Object[]) null).length;
        }
        // The same "0" is sent as the "type" extra when show() opens the appwall screen.
        return "0";
    }

    @Override
    public void load(Context context) {
        int current = cursor;
        int both = current & 0x13;
        int either = -(-(current | 0x13));
        int one = 1;
        int next = (both ^ either) + ((either & both) << 1);
        tick = next % 128;
        // It first clears the late-result flag and the loaded mark, so isAvailable() reports
        // false until a new campaign arrives.
        noContext: {
            // Both branches do the same reset. A null context ends the call with failure "2008"
            // and sends no load request.
            if ((next % 2 == 0 ? 1 : 0) != 1) {
                Logger.d("AdTAppwall start load");
                this.expired.set(false);
                this.loaded = false;
                if ((context == null ? 84 : 50) == 84) {
                    break noContext;
                }
            } else {
                Logger.d("AdTAppwall start load");
                this.expired.set(false);
                this.loaded = false;
                if ((context == null ? 71 : 1) == 71) {
                    break noContext;
                }
            }
            // The request carries only the placement ID. The result comes back through
            // AppwallLoadListener, which stores the campaign on this unit.
            AdSettings adSettings = new AdSettings();
            adSettings.setPlacementId(this.placementId);
            CampaignLoader.getInstance().load(context, adSettings, new AppwallLoadListener(this));
            int latest = tick;
            int mask = latest & 0x5d;
            int after = mask - ~(latest ^ 0x5d | mask) - 1;
            cursor = after % 128;
            if ((after % 2 != 0 ? 0 : one) != 0) {
                return;
            }
            int trap = 39 / 0;
            return;
        }
        // This is reached only when the context was null.
        config.onAdFailed(this, "2008");
        int sum = tick + 91 - 1;
        int after = ~sum + ((sum & ~0) << 1);
        cursor = after % 128;
        if ((after % 2 != 0 ? 21 : 72) != 21) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    @Override
    public void show(Context context) {
        // The checks run in this order: not loaded gives "2007", a null context gives "2008", no
        // campaign gives "2010", and an empty ad URL gives "2010". The first one that fails is
        // reported and ends the call.
        int current = tick;
        int both = current & 0x3f;
        int either = current ^ 0x3f | both;
        int next = (both ^ either) + ((either & both) << 1);
        cursor = next % 128;
        int parity = next % 2;
        int loadedMark = !loaded ? 90 : 19;
        int zero = 0;
        if (loadedMark != 19) {
            int value = tick;
            int mask = value & 0x3d;
            int mixed = -(-(value ^ 0x3d | mask));
            int result = ((mask | mixed) << 1) - (mixed ^ mask);
            cursor = result % 128;
            int resultParity = result % 2;
            config.onAdFailed(this, "2007");
            int latest = tick;
            int after = ((latest | 0x3d) << 1) - ~-(~latest & 0x3d | latest & ~0x3d) - 1;
            cursor = after % 128;
            if ((after % 2 != 0 ? 7 : 91) != 91) {
                int trap = 87 / 0;
                return;
            }
            return;
        }
        if ((context == null ? 11 : 6) != 6) {
            int value = cursor;
            int mask = value ^ 0x47;
            int doubled = (value & 0x47 | mask) << 1;
            int negated = -mask;
            int result = (doubled ^ negated) + ((doubled & negated) << 1);
            tick = result % 128;
            if ((result % 2 == 0 ? 36 : 18) != 36) {
                config.onAdFailed(this, "2008");
            } else {
                config.onAdFailed(this, "2008");
                int length = ((Object[]) null).length;
            }
            int latest = cursor;
            int after = (latest ^ 4) + ((latest & 4) << 1) - 0 - 1;
            tick = after % 128;
            if ((after % 2 == 0 ? 17 : 97) != 97) {
                ((AppwallAd2) null).superHashCode();
            }
            return;
        }
        if ((campaign == null ? 24 : 92) != 92) {
            int value = cursor;
            int result = ((value | 0x6a) << 1) - (value ^ 0x6a) - 1;
            tick = result % 128;
            if ((result % 2 == 0 ? 1 : zero) != 1) {
                config.onAdFailed(this, "2010");
            } else {
                config.onAdFailed(this, "2010");
                ((AppwallAd2) null).superHashCode();
            }
            int latest = tick;
            int mask = latest & 9;
            int after = mask + (latest ^ 9 | mask);
            cursor = after % 128;
            if ((after % 2 != 0 ? 70 : 62) != 62) {
                int length = ((Object[]) null).length;
            }
            return;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one is reported as "2010".
        String adUrl = campaign.getAdUrl();
        if ((TextUtils.isEmpty(adUrl) ? 0 : 1) != 1) {
            int value = cursor;
            int mask = value ^ 0x79;
            int result = ((value & 0x79 | mask) << 1) - ~-mask - 1;
            tick = result % 128;
            int resultParity = result % 2;
            config.onAdFailed(this, "2010");
            int latest = cursor;
            int differing = latest & ~0x6d | ~latest & 0x6d;
            int carry = (latest & 0x6d) << 1;
            int after = (differing & carry) + (carry | differing);
            tick = after % 128;
            if ((after % 2 == 0 ? 46 : 35) != 46) {
                return;
            }
            int trap = 33 / 0;
            return;
        }
        // AdUtils.showAd runs before the activity starts, with the same placement ID and campaign.
        AdUtils.showAd(context, this.placementId, this.campaign);
        Intent intent = new Intent();
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. Android requires it when an activity is
        // started from a context that is not an Activity, such as the application context.
        intent.addFlags(268435456);
        // The activity is named by a string, so renaming or moving that class breaks this launch
        // without a compile error.
        intent.setComponent(new ComponentName(context, "com.aiming.mdt.sdk.ad.appwallad.AppwallActivity"));
        intent.putExtra("adurl", adUrl);
        intent.putExtra("placementId", this.placementId);
        intent.putExtra("type", "0");
        intent.putExtra("ad_mark", this.adMark);
        context.startActivity(intent);
        int value = cursor;
        int combined = value | 0x15;
        int result = (combined << 1) - (~(value & 0x15) & combined);
        tick = result % 128;
        int resultParity = result % 2;
    }

    @Override
    public boolean isAvailable() {
        int current = cursor;
        int both = current & 0x31;
        int next = both + (current ^ 0x31 | both);
        tick = next % 128;
        int parity = next % 2;
        // Availability is only the loaded mark. show() does not clear it, so a campaign that
        // has been shown stays available until load() runs again.
        boolean result = this.loaded;
        int latest = cursor;
        int mask = latest & 0x61;
        int mixed = latest ^ 0x61 | mask;
        int after = ((mask | mixed) << 1) - (mixed ^ mask);
        tick = after % 128;
        if ((after % 2 != 0 ? 0 : 1) != 0) {
            int trap = 63 / 0;
        }
        return result;
    }

    @Override
    public void release() {
        int sum = tick + 55;
        cursor = sum % 128;
        int parity = sum % 2;
        // This removes the listener that the constructor added for this placement ID.
        AppwallManager.getInstance().removeListener(this.placementId);
        int current = tick;
        int both = current & 0x27;
        int after = ((current ^ 0x27 | both) << 1) - ((current | 0x27) & ~both);
        cursor = after % 128;
        int afterParity = after % 2;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
