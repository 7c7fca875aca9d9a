package com.pelderix.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Appwall ad unit. load() starts a campaign load and show() opens the appwall screen for the
 * loaded campaign. Each failure is reported to config as a string code.
 */
public class AppwallAd2 extends AppwallAdUnit {

    AdCampaign campaign;
    boolean loaded = false;
    private String placementId;
    private int adMark = 1;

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
        // The same "0" is sent as the "type" extra when show() opens the appwall screen.
        return "0";
    }

    @Override
    public void load(Context context) {
        // It first clears the late-result flag and the loaded mark, so
        // isAvailable() reports false until a new campaign arrives.
        Logger.d("AdTAppwall start load");
        this.expired.set(false);
        this.loaded = false;
        // A null context ends the call with failure "2008" and sends no load request.
        if (context != null) {
            // The request carries only the placement ID. The result comes back through
            // AppwallLoadListener, which stores the campaign on this unit.
            AdSettings adSettings = new AdSettings();
            adSettings.setPlacementId(this.placementId);
            CampaignLoader.getInstance().load(context, adSettings, new AppwallLoadListener(this));
            return;
        }
        // This is reached only when the context was null.
        config.onAdFailed(this, "2008");
    }

    @Override
    public void show(Context context) {
        // The checks run in this order: not loaded gives
        // "2007", a null context gives "2008", no campaign gives "2010", and an empty ad URL gives
        // "2010". The first one that fails is reported and ends the call.
        if (!loaded) {
            config.onAdFailed(this, "2007");
            return;
        }
        if (context == null) {
            config.onAdFailed(this, "2008");
            return;
        }
        if (campaign == null) {
            config.onAdFailed(this, "2010");
            return;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either one is reported as "2010".
        String adUrl = campaign.getAdUrl();
        if (TextUtils.isEmpty(adUrl)) {
            config.onAdFailed(this, "2010");
            return;
        }
        // AdUtils.showAd runs before the activity starts, with the same placement ID and campaign.
        AdUtils.showAd(context, this.placementId, this.campaign);
        Intent intent = new Intent();
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is named by a string, so renaming or moving that class breaks this launch
        // without a compile error.
        intent.setComponent(new ComponentName(context, "com.aiming.mdt.sdk.ad.appwallad.AppwallActivity"));
        intent.putExtra("adurl", adUrl);
        intent.putExtra("placementId", this.placementId);
        intent.putExtra("type", "0");
        intent.putExtra("ad_mark", this.adMark);
        context.startActivity(intent);
    }

    @Override
    public boolean isAvailable() {
        // Availability is only the loaded mark. show() does not clear it, so a campaign that
        // has been shown stays available until load() runs again.
        return this.loaded;
    }

    @Override
    public void release() {
        // This removes the listener that the constructor added for this placement ID.
        AppwallManager.getInstance().removeListener(this.placementId);
    }
}
