// Stand-in for the Unity Ads SDK: every placement is ready once initialized; show reports start
// then finish.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.webview.WebViewApp;

public class UnityAds {
    private static IUnityAdsExtendedListener listener;
    private static boolean initialized;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setListener(IUnityAdsExtendedListener l) {
        listener = l;
    }

    /**
     * The game id is ignored here, and onUnityAdsReady is never called, unlike the real SDK.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener l) {
        listener = l;
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> WebViewApp.create(activity));
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!initialized) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "not initialized");
                return;
            }
            listener.onUnityAdsStart(placementId);
            // This is always COMPLETED here; the real SDK reports SKIPPED or ERROR when the viewer
            // skips or playback fails.
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
