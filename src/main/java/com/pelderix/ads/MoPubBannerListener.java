/*
 * Forwards a MoPub banner's callbacks to the owning MoPubBannerAd's listener and reports load
 * outcomes with its tracker. Both fields are read at callback time, and each listener call is
 * skipped when no listener is set. Only load success and failure are reported; clicks only notify,
 * while expand and collapse only log.
 */
package com.pelderix.ads;

import android.view.ViewGroup;

import com.aiming.mdt.sdk.ad.bannerad.BannerAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

class MoPubBannerListener implements MoPubView.BannerAdListener {
    final MoPubBannerAd mPlatformBanner;

    final ViewGroup container;

    MoPubBannerListener(MoPubBannerAd mPlatformBanner, ViewGroup container) {
        this.mPlatformBanner = mPlatformBanner;
        this.container = container;
    }

    @Override
    public void onBannerLoaded(MoPubView mpBannerView) {
        Logger.d("MoPub-onBannerLoaded");

        BannerAdListener l = mPlatformBanner.listener;
        if (l != null) {
            mPlatformBanner.listener.onADReady();
        }

        // The container is non-null here, since the view this listener serves is only created
        // after MoPubBannerAd checks it.
        AdReporter.report(container.getContext(), mPlatformBanner.tracker, "8", "1");
    }

    @Override
    public void onBannerFailed(MoPubView mpBannerView, MoPubErrorCode errorCode) {
        Logger.d("MoPub-onBannerFailed:" + errorCode.toString());

        BannerAdListener l = mPlatformBanner.listener;
        if (l != null) {
            // Every MoPub error maps to the same code; the specific one only reaches the log.
            mPlatformBanner.listener.onADFail("2001");
        }

        Logger.d("MoPub failed :" + errorCode.toString());

        AdReporter.report(container.getContext(), mPlatformBanner.tracker, "8", "0");
    }

    @Override
    public void onBannerClicked(MoPubView mpBannerView) {
        Logger.d("MoPub-onBannerClicked");

        BannerAdListener l = mPlatformBanner.listener;
        if (l != null) {
            mPlatformBanner.listener.onADClick();
        }
    }

    @Override
    public void onBannerExpanded(MoPubView mpBannerView) {
        Logger.d("MoPub-onBannerExpanded");
    }

    @Override
    public void onBannerCollapsed(MoPubView mpBannerView) {
        Logger.d("MoPub-onBannerCollapsed");
    }
}
