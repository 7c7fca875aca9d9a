/*
 * Loads one MoPub static native ad and turns its fields into an AdInfo for the listener it
 * inherits. loadAd resets the expired flag, builds a renderer bound to three generated view ids
 * and sends a request with this object as the network listener. MoPub then calls onNativeLoad or
 * onNativeFail. onNativeLoad keeps the ad, forwards its clicks, copies its text, icon, main image,
 * call-to-action and title into AdInfo, and only then reports a load. createView wraps whatever ad
 * is held, so it depends on an earlier successful load, and release tears the view and ad down.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.aiming.mdt.sdk.bean.Img;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.concurrent.atomic.AtomicInteger;

public class MoPubNativeLoader extends NativeAdBase implements MoPubNative.MoPubNativeNetworkListener {
    /**
     * Static fields initialise in order, so the three ids below get 1, 2 and 3, because nextId
     * returns the value it read before advancing.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    public static final int mainViewId = nextId();
    public static final int privacyIconViewId = nextId();
    public static final int ctaViewId = nextId();
    private Context context;
    private AdConfig adConfig;
    private String adUnitId;
    private NativeAd nativeAd;
    /**
     * Fixed size sent for every main image, whatever the real image measures; 1200/627 is about
     * 1.91:1.
     */
    private int imageWidth = 1200;
    private int imageHeight = 627;

    public MoPubNativeLoader(Context context, AdConfig adConfig, String adUnitId, NativeAdLoader adCallback) {
        super(adCallback);
        this.context = context;
        this.adConfig = adConfig;
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdType() {
        return "8";
    }

    @Override
    public void loadAd() {
        // Cleared here so that the check in onNativeLoad does not drop the result of this new
        // request.
        this.expired.set(false);
        ViewBinder viewBinder = new ViewBinder.Builder(mainViewId)
                .privacyInformationIconImageId(privacyIconViewId)
                .callToActionId(ctaViewId)
                .build();
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubNative mpn = new MoPubNative(this.context, this.adUnitId, this);
        mpn.registerAdRenderer(adRenderer);
        mpn.makeRequest();
    }

    @Override
    public NativeAdView createView(Context context) {
        // The old view is destroyed first, so only one render view is held at a time.
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Before any successful load, nativeAd is still null when it is passed in here.
        this.adView = new NativeAdRenderView(context, this.nativeAd);
        return this.adView;
    }

    @Override
    public void release() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
            this.adInfo = null;
        }
    }

    public void onNativeLoad(NativeAd nativeAd) {
        // A load that arrives after the request was abandoned is ignored
        if (this.expired.get()) {
            return;
        }
        try {
            this.nativeAd = nativeAd;
            // Impressions are ignored; only clicks reach the listener.
            this.nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                public void onImpression(View view) {
                }

                public void onClick(View view) {
                    MoPubNativeLoader.this.listener.onAdClicked(MoPubNativeLoader.this);
                }
            });
            // A base ad that is not a StaticNativeAd throws ClassCastException here, which the
            // catch below reports as "2004".
            StaticNativeAd baseNativeAd = (StaticNativeAd) (Object) nativeAd.getBaseNativeAd();
            this.adInfo = new AdInfo();
            this.adInfo.setDesc(baseNativeAd.getText());
            this.adInfo.setType(3);
            this.adInfo.setIconUrl(baseNativeAd.getIconImageUrl());
            Img img = new Img();
            img.setWidth(this.imageWidth);
            img.setHeight(this.imageHeight);
            img.setUrl(baseNativeAd.getMainImageUrl());
            this.adInfo.setImg(img);
            this.adInfo.setCallToActionText(baseNativeAd.getCallToAction());
            this.adInfo.setTitle(baseNativeAd.getTitle());
            this.listener.onAdLoaded(this);
        } catch (Exception e) {
            // "2004" marks a failure while reading the loaded ad, apart from "2001" for a failed
            // request.
            this.listener.onAdFailed(this, "2004");
            Logger.e("MoPub error:", e);
        }
    }

    public void onNativeFail(NativeErrorCode errorCode) {
        String error = "MoPub errorCode : " + errorCode.toString();
        // The listener always gets the fixed "2001"; the MoPub code goes only to the log.
        this.listener.onAdFailed(this, "2001");
        Logger.d(error);
    }

    // Hands out unique view ids, wrapping back to 1 past 0x00FFFFFF
    private static int nextId() {
        // The compare-and-set loop retries when another thread changes the counter between the
        // read and the write.
        while (true) {
            int current = idCounter.get();
            int next = current + 1;
            // With current 16777215, next wraps to 1 and 16777215 is returned; 0 is never handed
            // out.
            if (next > 16777215) {
                next = 1;
            }
            if (idCounter.compareAndSet(current, next)) {
                return current;
            }
        }
    }
}
