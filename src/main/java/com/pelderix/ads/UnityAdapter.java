/*
 * Wraps the UnityAds SDK as a VideoAdUnit for one placement and reports outcomes to a
 * VideoAdLoader. loadAd stores an id and calls initAds, which reads the SDK key from the shell
 * config, registers a new UnityListener, and reports a load at once if the placement is already
 * ready. Later events arrive through that listener. showAd plays the placement only while
 * isAdReady holds, and release hides the Danmaku overlay if the banner flag was set.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.ValueCallback;

import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.webview.WebViewApp;

public class UnityAdapter extends VideoAdUnit {
    /**
     * PackageCallback fills this later with the campaign's appStoreId; it stays empty until a
     * ready placement has been queried.
     */
    String placement = "";
    AdSettings settings = new AdSettings();
    AdConfig adSlot;
    String placementId;
    String appStoreId;
    /**
     * Set by the constructor; it gates every Danmaku show and hide in the adapter and its
     * listener.
     */
    boolean bannerShown;
    /**
     * May be null; every call site checks it before use.
     */
    VideoAdLoader listener;

    public UnityAdapter(AdConfig adSlot, String id, boolean showBanner, VideoAdLoader listener) {
        this.listener = listener;
        bannerShown = showBanner;
        this.adSlot = adSlot;
        this.placementId = id;
        settings.setPlacementId(adSlot.getPlacementId());
        settings.setWidth(0);
        settings.setHeight(0);
    }

    public void initAds(Activity act) {
        if (act != null) {
            ShellConfig shellConfig = AdConfigHelper.getShellConfig(act);
            if (shellConfig == null) {
                if (listener != null) {
                    this.listener.onAdFailed(this, "2015");
                }
                Logger.d("empty shellConfig");
                return;
            }
            // The value under key "3" in the shell config keys is passed to initialize as the SDK
            // id.
            final String unityId = (String) shellConfig.getKeys().get("3");
            // This local listener shadows the field, so this.listener below still means the
            // VideoAdLoader.
            final IUnityAdsExtendedListener listener = new UnityListener(this, act);
            // If the SDK is already initialized, only the listener is replaced, so events now go
            // to this adapter.
            if (UnityAds.isInitialized()) {
                UnityAds.setListener(listener);
            } else {
                UnityAds.initialize(act, unityId, listener);
            }
            // If the placement is already ready, the load is reported here instead of waiting for
            // onUnityAdsReady.
            if (UnityAds.isReady(placementId)) {
                if (this.listener != null) {
                    this.listener.onAdLoaded(this);
                }
            }
            return;
        }
        if (listener != null) {
            this.listener.onAdFailed(this, "2008");
        }
        Logger.d("empty activity");
    }

    @Override
    public void loadAd(Activity activity, String id) {
        this.appStoreId = id;
        this.initAds(activity);
    }

    @Override
    public void showAd(Activity activity) {
        if (activity == null) {
            if (this.listener != null) {
                this.listener.onAdFailed(this, "2008");
            }
            Logger.d("empty activity");
            return;
        }
        if (!this.isAdReady()) {
            if (this.listener != null) {
                this.listener.onAdFailed(this, "2007");
            }
            Logger.d("unity not ready");
        } else {
            UnityAds.show(activity, this.placementId);
        }
    }

    @Override
    public boolean isAdReady() {
        boolean isReady = UnityAds.isReady(this.placementId);
        return isReady;
    }

    @Override
    public void release(Context ctx) {
        if (this.bannerShown) {
            Danmaku.hide();
        }
    }

    @Override
    public String getAdType() {
        return "3";
    }


    /**
     * 执行对 Unity Ad Package 的查询
     * @param placementId Ad Placement 的 id
     * @param callback the callback to be invoked
     */
    static void queryCampaign(String placementId, ValueCallback<String> callback) {
        // evaluateJavascript exists only from API level 19; on older devices nothing runs, the
        // callback is never invoked, and placement stays empty.
        if (Build.VERSION.SDK_INT >= 19) {
            String js = "javascript:window.webview._configuration.getPlacement('" + placementId + "').getCurrentCampaign();";
            WebViewApp.getCurrentApp().getWebView().evaluateJavascript(js, callback);
        }
    }
}
