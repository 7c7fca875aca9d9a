/*
 * Adapts an AdMob app-install native ad to the NativeAdBase contract. loadAd sends the request,
 * and onAppInstallAdLoaded copies the ad's headline, images, icon, body and call-to-action into an
 * AdInfo before notifying the loader. createView wraps the stored ad in a view, and release
 * destroys the view and the ad. Load failures and ad openings go to the shared NativeAdLoader
 * listener, with openings reported as clicks.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.aiming.mdt.sdk.bean.Img;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobNativeAd extends NativeAdBase implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    private NativeAd nativeAd;
    private AdConfig config;
    private Context context;
    private String adUnitId;

    public AdmobNativeAd(Context context,AdConfig cfg, String adUnitId, NativeAdLoader listener) {
        super(listener);
        this.config = cfg;
        this.context = context;
        this.adUnitId = adUnitId;

    }

    @Override
    public String getAdType() {
        return "1";
    }

    @Override
    public void loadAd() {

        // Cleared before each request so onAppInstallAdLoaded accepts the result of this load.
        expired.set(false);
        if (context == null) {
            listener.onAdFailed(this, "2008");
            return;
        }
        // The application context is used rather than the passed one, so the loader does not hold
        // on to it.
        AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), adUnitId);

        // Only app-install ads are requested, and this object receives them through
        // onAppInstallAdLoaded.
        builder.forAppInstallAd(this);

        NativeAdOptions.Builder builder2 = new NativeAdOptions.Builder();
        // Image assets come back as URLs, and only one image per list is requested.
        builder2.setReturnUrlsForImageAssets(true);
        builder2.setRequestMultipleImages(false);
        NativeAdOptions nativeAdOptions = builder2.build();
        builder.withNativeAdOptions(nativeAdOptions)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // The AdMob error code is only logged, and the listener always gets the
                        // fixed code "2001".
                        String status = "admob status:" + i;
                        listener.onAdFailed(AdmobNativeAd.this, "2001");
                        Logger.d(status);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Opening the ad is what the listener hears as a click.
                        listener.onAdClicked(AdmobNativeAd.this);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public NativeAdView createView(Context context) {
        // The earlier wrapper is destroyed first, so repeated calls do not leave old views alive.
        if (adView != null) {
            adView.destroy();
        }


        // A new wrapper is built only for app-install ads; otherwise the field is returned as it
        // stands.
        if (nativeAd instanceof NativeAppInstallAd) {

            NativeAppInstallAdView adView = new NativeAppInstallAdView(context);

            this.adView = new NativeAdWrapper(context, nativeAd, adView);
        }
        return adView;


    }

    @Override
    public void release() {
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).destroy();
            } else if (nativeAd instanceof NativeContentAd) {
                ((NativeContentAd) nativeAd).destroy();
            }
            // Ad info is cleared only when an ad had been loaded.
            adInfo = null;
        }
    }


    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

        // A result that arrives after the unit is marked expired is ignored, and nativeAd and
        // adInfo stay unchanged.
        if (expired.get() == true) return;
        nativeAd = appInstallAd;
        adInfo = new AdInfo();
        adInfo.setType(1);
        adInfo.setTitle(appInstallAd.getHeadline().toString());
        if (appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0) {
            // Each image goes to setImg in turn, and its size is taken only when a drawable is
            // present.
            for (NativeAd.Image image : appInstallAd.getImages()) {
                Img img = new Img();
                if (image.getDrawable() != null) {
                    img.setWidth(image.getDrawable().getIntrinsicWidth());
                    img.setHeight(image.getDrawable().getIntrinsicHeight());
                }
                img.setUrl(image.getUri().toString());
                adInfo.setImg(img);
            }
        }
        if (appInstallAd.getIcon() != null) {
            adInfo.setIconUrl(appInstallAd.getIcon().getUri().toString());
        }
        adInfo.setDesc(appInstallAd.getBody().toString());
        adInfo.setCallToActionText(appInstallAd.getCallToAction().toString());
        // The loader is told only after every field is filled, so getAdInfo is complete when it
        // reacts.
        listener.onAdLoaded(this);
    }
}
