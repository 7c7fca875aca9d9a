/*
 * Wraps an AdColony interstitial as a VideoAdUnit: requestAd (or loadAd, which also records a
 * placement) asks AdColony for an ad in zoneId, and the anonymous listener stores the filled ad in
 * interstitial, notifies the VideoAdLoader and reports the outcome. showAd plays that stored ad
 * only while isAdReady holds. Opening and closing the ad show and hide the Danmaku overlay when
 * showDanmaku is set, and release destroys the stored ad.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdColonyInterstitialAdapter extends VideoAdUnit {
    VideoAdLoader listener;
    boolean showDanmaku;
    String zoneId;
    AdConfig adSpec;
    String placement;
    AdColonyInterstitial interstitial = null;
    AdSettings settings = new AdSettings();

    public AdColonyInterstitialAdapter(AdConfig spec, String zoneId, boolean showDanmaku,VideoAdLoader listener) {
        this.listener = listener;
        this.showDanmaku = showDanmaku;
        this.adSpec = spec;
        this.zoneId = zoneId;
        settings.setPlacementId(spec.getPlacementId());
        settings.setWidth(0);
        settings.setHeight(0);
    }

    public void requestAd(final Activity activity){
        // Clearing the previous ad first means isAdReady stays false from here until
        // onRequestFilled stores a new one, including when the request fails.
        interstitial = null;
        if (activity == null){
            if(listener != null)listener.onAdFailed(this, "2008");
            Logger.d("empty activity");
            return;
        }
        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Logger.d("AdColony-onRequestFilled");
                // The stored ad is what showAd and isAdReady use, so it must be set before the
                // listener is told the ad loaded.
                interstitial = ad;
                if (listener != null) listener.onAdLoaded(AdColonyInterstitialAdapter.this);

                try {
                    // Reports type "6", the same value getAdType returns, with "1" for a fill; the
                    // unfilled path reports "0". Both reports are wrapped so that a reporting
                    // failure cannot break the ad callback.
                    AdReporter.report(activity, settings, "6", "1");
                    ActionDispatcher.getInstance().dispatch(activity, "adf", null, zoneId);
                }catch (Throwable e){
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Logger.d("AdColony-onRequestNotFilled");
                if(listener != null)listener.onAdFailed(AdColonyInterstitialAdapter.this,
                        "2001");

                try {
                    AdReporter.report(activity, settings, "6", "0");
                }catch (Throwable e){
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Logger.d("AdColony-onOpened");

                if(showDanmaku){
                    // The product id is read from disk each time the ad opens and may be "" when
                    // nothing matching is found.
                    String productId = readProductId(activity);
                    Danmaku.show(activity, adSpec.getPlacementId(), "6", productId);
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Logger.d("AdColony-onClosed");
                // A placement set through loadAd sends the close to AdAnalytics instead of calling
                // listener.onAdClosed(this). After requestAd alone,
                // placement is null and the listener is
                // notified directly.
                if(!TextUtils.isEmpty(placement)) {
                    AdAnalytics.getInstance().notifyFinish(activity, adSpec.getPlacementId(),
                            placement, listener == null ? null : listener.getListener());
                }else {
                    if (listener != null) listener.onAdClosed(AdColonyInterstitialAdapter.this);
                }
                // Only the hide is posted through AdtAds.runOnUiThread; the show in onOpened is
                // called directly on the callback's thread.
                AdtAds.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(showDanmaku){
                            Danmaku.hide();
                        }
                    }
                });
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                Logger.d("AdColony-onClicked");
                if (listener != null) listener.onAdClicked(AdColonyInterstitialAdapter.this);

                ActionDispatcher.getInstance().dispatch(activity, "adc", null, zoneId,
                        AdUtils.checkRate(adSpec, 5));
            }

        });
    }

    @Override
    public void loadAd(Activity activity,String placement) {
        this.placement = placement;
        requestAd(activity);
    }

    @Override
    public void showAd(Activity activity) {
        if(activity == null) {
            if(listener != null) listener.onAdFailed(this, "2008");
            Logger.d("empty activity");
            return;
        }
        // Covers both an ad that has not arrived and one AdColony reports as expired, each
        // answered with "2007".
        if (!isAdReady()) {
            if(listener != null)listener.onAdFailed(this, "2007");
            Logger.d("AdColony not ready");
            return;
        }
        interstitial.show();
    }

    @Override
    public void release(Context context) {
        if (interstitial != null) {
            interstitial.destroy();
        }
        if(showDanmaku){
            Danmaku.hide();
        }
    }

    @Override
    public boolean isAdReady() {
        // Expiry is checked at call time, so an ad that loaded earlier can become unready without
        // any callback.
        boolean isReady = (interstitial != null) && !interstitial.isExpired();
        return isReady;
    }

    @Override
    public String getAdType(){
        return "6";
    }

    // Reads the product id from AdColony's cached data file, or "" if none is found.
    private static String readProductId(Context context) {
        // Stays "" unless one of the three patterns below is found and its terminator follows it.
        String productId = "";
        try{
            File file = new File(context.getFilesDir().getAbsolutePath()+"/adc3/data/422de421e0f4e019426b9abfd780746bc40740eb");
            if(file.exists()){
                StringBuilder parseFileString = new StringBuilder();
                InputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // readLine drops line breaks, so the lines are joined with no separator between
                // them.
                String stringLine = reader.readLine();
                while (stringLine != null) {
                    parseFileString.append(stringLine);
                    stringLine = reader.readLine();
                }
                reader.close();
                is.close();
                String receiver = parseFileString.toString();
                if(receiver.contains("product_id")){
                    int index1 = receiver.indexOf("product_id\":\"");
                    int index2 = receiver.indexOf("product_id%3D");
                    int index3 = receiver.indexOf("product_id=");
                    // The JSON form wins over the other two. For example, text
                    // {"product_id":"abc"} leaves abc"} after the prefix, and cutting at the first
                    // quote gives "abc".
                    if(index1 != -1){
                        receiver = receiver.substring(index1+"product_id\":\"".length());
                        productId = receiver.substring(0,receiver.indexOf("\""));
                    }else if(index2 != -1){
                        receiver = receiver.substring(index2+"product_id%3D".length());
                        productId = receiver.substring(0,receiver.indexOf("%"));
                    }else if(index3 != -1){
                        receiver = receiver.substring(index3+"product_id=".length());
                        productId = receiver.substring(0,receiver.indexOf("&"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return productId;
    }
}
