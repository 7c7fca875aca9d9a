/*
 * Wraps one AppLovin video ad. requestAd creates a fresh AppLovinVideoAd whose listener forwards
 * load, click and hide events to the VideoAdLoader and reports fills under type "7". loadAd
 * records the placement that decides how a hide is reported, then requests. showAd plays only a
 * loaded video.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;
import com.applovin.AppLovinVideoAd;
import com.applovin.AppLovinVideoListener;

/**
 * Adapter for one AppLovin video unit. It holds at most one loaded video and reports to listener
 * and the ad type id "7".
 */
public class AppLovinInterstitial extends VideoAdUnit {
    /**
     * These fields are package-private and mutable. placement stays null until loadAd is called
     * and then keeps its value for later requests.
     */
    VideoAdLoader listener;
    boolean showDanmaku;
    String unitId;
    AdConfig adConfig;
    String placement;
    AppLovinVideoAd videoAd = null;
    /**
     * The report size is fixed at 0 by 0 in the constructor, so every load report sends w=0 and
     * h=0.
     */
    AdSettings settings = new AdSettings();

    public AppLovinInterstitial(AdConfig adConfig, String unitId, boolean showDanmaku,
            VideoAdLoader listener) {
        this.listener = listener;
        this.showDanmaku = showDanmaku;
        this.adConfig = adConfig;
        this.unitId = unitId;
        settings.setPlacementId(adConfig.getPlacementId());
        settings.setWidth(0);
        settings.setHeight(0);
    }

    public void requestAd(final Activity activity) {
        // A null activity fails with "2008" before any SDK object is made, so videoAd keeps its
        // earlier value.
        if (activity == null) {
            if (listener != null) listener.onAdFailed(this, "2008");
            Logger.d("empty activity");
            return;
        }
        // Each call makes a new ad object, so isAdReady then reflects only this latest request.
        videoAd = new AppLovinVideoAd(unitId);
        videoAd.setListener(new AppLovinVideoListener() {
            @Override
            public void onVideoLoaded(AppLovinVideoAd ad) {
                Logger.d("AppLovin-onVideoLoaded");
                if (listener != null) listener.onAdLoaded(AppLovinInterstitial.this);
                // Reporting failures are only logged, the listener has already been notified.
                try {
                    AdReporter.report(activity, settings, "7", "1");
                } catch (Throwable e) {
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onVideoLoadFailed(AppLovinVideoAd ad, int errorCode) {
                Logger.d("AppLovin-onVideoLoadFailed: " + errorCode);
                // The AppLovin error code is only logged. The listener always gets "2001", and the
                // host then gets a "0" result for type "7".
                if (listener != null) listener.onAdFailed(AppLovinInterstitial.this, "2001");
                AdReporter.report(activity, settings, "7", "0");
            }

            @Override
            public void onVideoDisplayed(AppLovinVideoAd ad) {
                Logger.d("AppLovin-onVideoDisplayed");
                // AppLovin names no advertised package, so the overlay gets none.
                if (showDanmaku) {
                    Danmaku.show(activity, adConfig.getPlacementId(), "7", "");
                }
            }

            @Override
            public void onVideoClicked(AppLovinVideoAd ad) {
                Logger.d("AppLovin-onVideoClicked");
                if (listener != null) listener.onAdClicked(AppLovinInterstitial.this);
                // The listener sees the click first. The result of AdUtils.checkRate(adConfig, 6)
                // goes in as the sampling flag, so a Boolean false from it drops the "alc" event,
                // but the listener has still been told of the click.
                ActionDispatcher.getInstance().dispatch(activity, "alc", null, unitId,
                        AdUtils.checkRate(adConfig, 6));
            }

            @Override
            public void onVideoHidden(AppLovinVideoAd ad) {
                Logger.d("AppLovin-onVideoHidden");
                // A placement set through loadAd sends the finish to AdAnalytics instead of
                // listener.onAdClosed(this).
                if (!TextUtils.isEmpty(placement)) {
                    AdAnalytics.getInstance().notifyFinish(activity, adConfig.getPlacementId(),
                            placement, listener == null ? null : listener.getListener());
                } else {
                    if (listener != null) listener.onAdClosed(AppLovinInterstitial.this);
                }
                // Only the overlay hide is posted to the UI thread. The listener and finish calls
                // above run directly in this callback.
                AdtAds.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showDanmaku) {
                            Danmaku.hide();
                        }
                    }
                });
            }
        });
        // load only starts the request and the result arrives later through the listener, which is
        // why setListener is called before it.
        videoAd.load();
    }

    @Override
    public void loadAd(Activity activity, String placement) {
        // Set before requesting so onVideoHidden sees the placement for this load.
        this.placement = placement;
        requestAd(activity);
    }

    @Override
    public void showAd(Activity activity) {
        // The checks run in order: a null activity gives "2008" before readiness is looked at, and
        // a video that is not loaded or was never requested gives "2007".
        if (activity == null) {
            if (listener != null) listener.onAdFailed(this, "2008");
            Logger.d("empty activity");
            return;
        }
        if (!isAdReady()) {
            if (listener != null) listener.onAdFailed(this, "2007");
            Logger.d("AppLovin not ready");
            return;
        }
        videoAd.show(activity);
    }

    @Override
    public void release(Context context) {
        if (videoAd != null) {
            videoAd.destroy();
        }
        // Hides the overlay even when no hide callback arrived.
        if (showDanmaku) {
            Danmaku.hide();
        }
    }

    @Override
    public boolean isAdReady() {
        // False before the first request and while a request is still pending.
        return videoAd != null && videoAd.isLoaded();
    }

    @Override
    public String getAdType() {
        // The same "7" that is sent as the type in the load reports.
        return "7";
    }
}
