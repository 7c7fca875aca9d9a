/*
 * Appwall ad that plugs into WaterfallLoader. requestAds gets candidate units from AdFactory. The
 * overridden hooks forward to small helpers: prepareAd to startSource, notifyLoaded to
 * notifyReady, destroyAd to clearSource, and reportError to the listener. show works only once
 * loadedAd is set and reports itself available.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.ad.appwallad.AppwallAdListener;
import com.aiming.mdt.sdk.ad.appwallad.IAppwallEvent;

import java.util.List;

public class AppwallAd extends WaterfallLoader<AppwallAdUnit> implements IAppwallEvent {
    private AppwallAdListener listener;

    public AppwallAd(Context context, AdConfig adConfig, AppwallAdListener adListener) {
        listener = adListener;
        init(context, adConfig, 3);
    }

    @Override
    protected List<AppwallAdUnit> requestAds(Context context, AdConfig adConfig) {
        return AdFactory.getInstance().buildAppwallAds(context, adConfig, this);
    }

    @Override
    public void load(Context context) {
        startLoading();
    }

    @Override
    public void show(Context context) {
        // When no unit is ready, show does nothing and sends no failure callback.
        if (isReady()) {
            loadedAd.show(context);
            loadedAd.reportEvent(context, "show", 5,
                    adRequest.getPlacementId(), 3);
        }
    }

    @Override
    public boolean isReady() {
        // A null loadedAd counts as not ready; otherwise the unit's own availability decides.
        return loadedAd == null ? false : ((AppwallAdUnit) loadedAd).isAvailable();
    }

    @Override
    public void destroy() {
        // Releases the current unit and then every unit in adList.
        if (currentAd != null) {
            ((AppwallAdUnit) currentAd).release();
        }

        for (AppwallAdUnit ad : adList) {
            ad.release();
        }
    }

    @Override
    protected void notifyLoaded(AppwallAdUnit ad) {
        notifyReady((AppwallAdUnit) ad);
    }

    @Override
    protected void destroyAd(AppwallAdUnit ad) {
        clearSource((AppwallAdUnit) ad);
    }

    @Override
    protected void prepareAd(AppwallAdUnit ad) {
        startSource((AppwallAdUnit) ad);
    }

    @Override
    protected void reportError(String errorCode) {
        if (listener != null) {
            listener.onADFail(errorCode);
        }
    }

    /**
     * Null-safe; the unit loads with the context field held by the base class.
     */
    protected void startSource(AppwallAdUnit ad) {
        if (ad != null) {
            ad.load(context);
        }
    }

    protected void notifyReady(AppwallAdUnit ad) {
        if (listener != null) {
            listener.onADReady();
        }
    }

    /**
     * Empty body, so destroyAd releases nothing for appwall units.
     */
    protected void clearSource(AppwallAdUnit ad) {
    }

    public AppwallAdListener getListener() {
        return listener;
    }
}
