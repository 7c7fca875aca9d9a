/*
 * Wraps a MoPub banner behind IBannerEvent: loadAndShow creates the view once in the caller's
 * container, sizes it to the requested ratio and requests an ad. MoPubBannerListener handles the
 * view's callbacks through the package-visible listener and tracker fields. Setup problems reach
 * the caller through onADFail rather than as exceptions.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.bannerad.BannerAdListener;
import com.aiming.mdt.sdk.ad.bannerad.IBannerEvent;
import com.aiming.mdt.sdk.util.DeviceStatus;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAd implements IBannerEvent {
    private String adUnitId;
    private AdConfig adConfig;
    private ViewGroup container;

    private MoPubView.BannerAdListener mopubListener;
    private MoPubView mopubView;

    /**
     * Filled by each loadAndShow call before the ad is requested, so reports sent from the
     * callbacks carry the current placement id and requested size.
     */
    AdSettings tracker = new AdSettings();

    BannerAdListener listener;

    public MoPubBannerAd(ViewGroup container, AdConfig adConfig, String adUnitId, BannerAdListener listener) {
        this.listener = listener;
        this.adUnitId = adUnitId;
        this.adConfig = adConfig;
        this.container = container;
        this.mopubListener = new MoPubBannerListener(this, container);
    }

    @Override
    public void loadAndShow(Context context, int x, int y) {
        this.tracker.setPlacementId(adConfig.getPlacementId());
        this.tracker.setHeight(y);
        this.tracker.setWidth(x);

        // The view is built and sized only until a call succeeds; later calls reuse it and just
        // request another ad.
        if (mopubView == null) {
            // Without a container there is nowhere to attach the view, so the caller is told and
            // nothing is created.
            if (container == null) {
                if (listener != null) {
                    listener.onADFail("2011");
                }
                return;
            }
            try {
                this.mopubView = new MoPubView(container.getContext());
                this.mopubView.setAdUnitId(this.adUnitId);
                this.mopubView.setBannerAdListener(this.mopubListener);

                container.addView(this.mopubView);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) this.mopubView.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // Fall back to the screen width when the container has not been laid out yet
                boolean isValidSize = container.getWidth() != 0;
                int viewWidth = isValidSize
                        ? container.getWidth()
                        : DeviceStatus.getDisplayMetrics(container.getContext()).widthPixels;
                // Keeps the requested width-to-height ratio at the container width; for example,
                // 1080 px wide with x=320 and y=50 gives 1080*50/320 = 168 after integer division.
                // An x of 0 throws ArithmeticException and takes the catch path.
                layoutParams.height = viewWidth * y / x;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } catch (Exception e) {
                // Any failure above, including a failed cast when the added view's layout params
                // are not RelativeLayout params, is undone here so the next call builds a fresh
                // view.
                container.removeView(this.mopubView);
                this.mopubView = null;
                if (listener != null) {
                    listener.onADFail("2004");
                }

                return;
            }
        }

        if (mopubView == null) {
            if (listener != null) {
                listener.onADFail("2012");
            }
            return;
        }
        mopubView.loadAd();
    }

    @Override
    public void destroy() {
        if (mopubView != null) {
            mopubView.destroy();
        }
    }
}
