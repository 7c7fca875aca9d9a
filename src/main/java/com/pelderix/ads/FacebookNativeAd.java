/*
 * Wraps a Facebook Audience Network NativeAd in the NativeAdBase contract and acts as its own
 * Facebook AdListener. loadAd clears the expired flag and builds a fresh NativeAd on the UI
 * thread. Facebook then calls onAdLoaded or onError, which either copy the ad's assets into adInfo
 * or report a failure to listener. createView and the click callback use facebookAd from the
 * latest load, and release destroys it.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.aiming.mdt.sdk.bean.Img;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeAd extends NativeAdBase implements AdListener {

    private NativeAd facebookAd;

    private AdConfig placement;

    private String placementId;

    private Context context;

    public FacebookNativeAd(Context context, AdConfig placement, String placementId, NativeAdLoader callback) {
        super(callback);
        this.context = context;
        this.placement = placement;
        this.placementId = placementId;

    }

    @Override
    public void loadAd() {

        // Cleared before loading so that the result of this load is not dropped by the expired
        // check in onAdLoaded.
        expired.set(false);

        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Destroys the ad from any earlier load so that only one Facebook ad stays alive
                // and bound to this listener.
                if (facebookAd != null)
                    facebookAd.destroy();
                facebookAd = new NativeAd(context, placementId);
                facebookAd.setAdListener(FacebookNativeAd.this);
                facebookAd.loadAd();
            }
        });

    }

    @Override
    public String getAdType() {
        return "2";
    }

    @Override
    public void release() {

        if (facebookAd != null) {
            facebookAd.destroy();
        }
    }

    @Override
    public NativeAdView createView(Context context) {

        if (adView != null)
            adView.destroy();
        // The view is bound to whatever facebookAd holds now, so this needs a successful
        // onAdLoaded first; any previous view is destroyed.
        adView = new FacebookNativeAdView(context, facebookAd);

        return adView;
    }

    @Override
    public void onError(Ad ad, AdError error) {

        String message = "facebook status : " + error.getErrorMessage();
        // Every Facebook error is reported with the same code "2001"; the detailed message goes
        // only to the log.
        listener.onAdFailed(this, "2001");
        Logger.d(message);

    }

    @Override
    public void onAdLoaded(Ad ad) {

        // A result that arrives after the ad was marked expired is dropped without notifying
        // listener.
        if (expired.get())
            return;

        adInfo = new AdInfo();

        adInfo.setDesc(facebookAd.getAdBody());

        adInfo.setType(2);
        // Icon and cover image are optional; the null checks leave those AdInfo fields unset
        // instead of throwing.
        if (facebookAd.getAdIcon() != null)
            adInfo.setIconUrl(facebookAd.getAdIcon().getUrl());

        if (facebookAd.getAdCoverImage() != null) {
            Img img = new Img();
            img.setWidth(facebookAd.getAdCoverImage().getWidth());
            img.setHeight(facebookAd.getAdCoverImage().getHeight());
            img.setUrl(facebookAd.getAdCoverImage().getUrl());

            adInfo.setImg(img);
        }

        adInfo.setCallToActionText(facebookAd.getAdCallToAction());
        adInfo.setTitle(facebookAd.getAdTitle());

        listener.onAdLoaded(this);

    }

    @Override
    public void onAdClicked(Ad ad) {

        listener.onAdClicked(this);

        ActionDispatcher.getInstance().dispatch(context, "fc", null, placement.getPlacementId(),
                Boolean.valueOf(AdUtils.checkRate(placement, 2)), Integer.valueOf(1), ad);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
