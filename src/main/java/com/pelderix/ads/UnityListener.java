/*
 * Receives UnityAds SDK events for one UnityAdapter and turns them into VideoAdLoader callbacks,
 * reports and Danmaku overlay changes. A ready event for the adapter's placement starts the
 * campaign query that fills adapter.placement, and the start event later hands that value to
 * Danmaku.show. The finish event picks a close path by whether appStoreId is set and always
 * schedules the overlay to be hidden.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

class UnityListener implements IUnityAdsExtendedListener {
    final UnityAdapter adapter;
    final Activity activity;

    UnityListener(UnityAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onUnityAdsClick(String id) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onAdClicked(this.adapter);
        }
        // This runs after the loader has been notified, and the rate check result is passed boxed
        // as a Boolean.
        ActionDispatcher.getInstance().dispatch(this.activity, "uc", null, id,
                Boolean.valueOf(AdUtils.checkRate(this.adapter.adSlot, 3)));
    }

    @Override
    public void onUnityAdsReady(String id) {
        // Any exception here is caught and logged, and the steps after it are skipped.
        try {
            // The SDK reports readiness per placement, so events for other placements are ignored.
            if (TextUtils.equals(this.adapter.placementId, id)) {
                if (this.adapter.listener != null) {
                    this.adapter.listener.onAdLoaded(this.adapter);
                }
                UnityAdapter.queryCampaign(id, new PackageCallback(this));
                AdReporter.report(this.activity, this.adapter.settings, "3", "1");
                ActionDispatcher.getInstance().dispatch(this.activity, "up", null, id);
            }
        } catch (Throwable e) {
            Logger.d(e.getMessage());
        }
    }

    @Override
    public void onUnityAdsStart(String id) {
        if (this.adapter.bannerShown) {
            Danmaku.show(this.activity, this.adapter.adSlot.getPlacementId(), "3",
                    this.adapter.placement);
        }
    }

    @Override
    public void onUnityAdsFinish(String id, UnityAds.FinishState finishState) {
        // With no appStoreId the loader is told directly that the ad closed; otherwise
        // AdAnalytics.notifyFinish gets the loader's inner listener, and onAdClosed is not called
        // here.
        if (TextUtils.isEmpty(this.adapter.appStoreId)) {
            if (this.adapter.listener != null) {
                this.adapter.listener.onAdClosed(this.adapter);
            }
        } else {
            AdAnalytics.getInstance().notifyFinish(this.activity,
                    this.adapter.adSlot.getPlacementId(), this.adapter.appStoreId,
                    this.adapter.listener == null ? null : this.adapter.listener.getListener());
        }
        // Posted to the UI thread on every finish, whichever branch was taken.
        AdtAds.runOnUiThread(new HideDanmakuTask(this));
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        Logger.d("UnityAds failed message :" + message);
        // Errors are not filtered by placement, so any SDK error is reported as a failure of this
        // adapter.
        if (this.adapter.listener != null) {
            this.adapter.listener.onAdFailed(this.adapter, "2001");
        }
        AdReporter.report(this.activity, this.adapter.settings, "3", "0");
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState1) {
    }
}
