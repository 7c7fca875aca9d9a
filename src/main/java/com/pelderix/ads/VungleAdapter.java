/*
 * Wraps one Vungle placement behind the VideoAdUnit contract. loadAd records the placement and
 * calls prepareAd, which initialises the SDK at most once through the shared Config flag, installs
 * a fresh VungleListener and requests the ad. showAd plays the ad only when isAdReady reports it
 * playable. Early failures go straight to the VideoAdLoader callback as error codes, while load,
 * click, end and play-failure results arrive later through the listener. When hideOverlay is set,
 * a Danmaku overlay is shown at ad start and hidden after the ad ends or on release.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that loads and plays one Vungle placement (adId) and forwards SDK events to an
 * VideoAdLoader.
 */
public class VungleAdapter extends VideoAdUnit {

    /**
     * Holds the listener installed by the latest prepareAd call so that release can remove that
     * same instance.
     */
    private VungleAdEventListener eventListener;
    AdConfig adData;
    String adId;
    /**
     * Carries only the placement id, with width and height of zero, and is passed to AdReporter on
     * load success and play failure.
     */
    AdSettings options = new AdSettings();

    VideoAdLoader callback;
    /**
     * Obtained from the SDK's getInstance, so every adapter instance works on the same object,
     * including its listener set.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    String placement;

    /**
     * When true, the Danmaku overlay is shown in onAdStart and hidden in onAdEnd and release.
     */
    boolean hideOverlay;

    /**
     * adConfig must be non-null, since its placement id is read here and later in the listener.
     */
    public VungleAdapter(AdConfig adConfig, String adId, boolean hideOverlay, VideoAdLoader callback) {
        this.callback = callback;
        this.hideOverlay = hideOverlay;
        this.adData = adConfig;
        this.adId = adId;
        this.options.setPlacementId(adConfig.getPlacementId());
        this.options.setWidth(0);
        this.options.setHeight(0);
    }

    public void prepareAd(Activity activity) {
        if (activity == null) {
            if (callback != null) {
                // "2008" marks a null activity, in both prepareAd and showAd.
                callback.onAdFailed(this, "2008");
            }
            Logger.d("empty activity");
            return;
        }
        // Vungle is initialised once with the shell's app id for type "4". Without it the load
        // fails with "2015" and no listener is installed.
        if (!Config.vungleInitialized) {
            // The shell config's key map holds the Vungle app id under "4", the same code
            // getAdType returns.
            ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);
            // If init returns false, the flag stays false and the next prepareAd call tries again.
            Config.vungleInitialized = shellConfig != null
                    && vunglePub.init(activity, (String) shellConfig.getKeys().get("4"));
        }
        if (!Config.vungleInitialized) {
            if (callback != null) {
                callback.onAdFailed(this, "2015");
            }
            Logger.d("Vungle wasnot init");
            return;
        }
        if (vunglePub == null) {
            if (callback != null) {
                callback.onAdFailed(this, "2015");
            }
            Logger.d("empty vunglePub");
            return;
        }
        // The listener keeps this activity for reporting, click dispatch and the overlay.
        eventListener = new VungleListener(activity);
        vunglePub.clearAndSetEventListeners(eventListener);
        // The outcome is not returned here; it arrives later through onAdAvailabilityUpdate or
        // onUnableToPlayAd.
        vunglePub.loadAd(adId);
    }

    @Override
    public void loadAd(Activity activity, String placement) {
        // Stored before loading so that onAdEnd can choose the AdAnalytics path.
        this.placement = placement;
        prepareAd(activity);
    }

    @Override
    public void showAd(Activity activity) {
        if (activity == null) {
            if (callback != null) {
                callback.onAdFailed(this, "2008");
            }
            Logger.d("empty activity");
            return;
        }
        // Playing is attempted only for a playable placement; otherwise "2007" is reported and
        // nothing is played.
        if (isAdReady()) {
            vunglePub.playAd(adId, null);
        } else {
            if (callback != null) {
                callback.onAdFailed(this, "2007");
            }
            Logger.d("vungle not ready");
        }
    }

    @Override
    public boolean isAdReady() {
        boolean isReady = false;

        if (vunglePub != null) {
            isReady = vunglePub.isAdPlayable(adId);
        }

        return isReady;
    }

    @Override
    public void release(Context context) {

        if (vunglePub != null) {
            if (eventListener != null) {
                // After removal, this adapter's listener no longer receives SDK events.
                vunglePub.removeEventListeners(eventListener);
            }
        }
        if (hideOverlay) {
            Danmaku.hide();
        }
    }

    @Override
    public String getAdType() {
        // The same "4" is used for the shell key lookup, the Danmaku overlay and AdReporter.
        return "4";
    }

    // Reads the "id" query parameter of the stored call-to-action URLs and returns the first one found.
    public static String getVunglePackageName(Context context) {
        List<String> listAd = new ArrayList<String>();
        SQLiteDatabase db = null;
        try {

            // Any failure from here on, such as a missing "ad" table, is caught below and returns
            // "". The database is closed either way.
            db = context.openOrCreateDatabase("vungle", Context.MODE_PRIVATE, null);
            if (db != null) {
                String[] ins = new String[]{"call_to_action_final_url"};
                Cursor cursor = db.query("ad", ins, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String place = cursor.getString(cursor.getColumnIndex("call_to_action_final_url"));
                        if (!TextUtils.isEmpty(place)) {
                            int index = place.lastIndexOf("?");
                            if (index > -1) {
                                List<UrlBuilder.QueryParam> results = UrlBuilder.parseQuery(place.substring(index + 1));
                                for (UrlBuilder.QueryParam param : results) {
                                    if (param != null && TextUtils.equals(param.name, "id")) {
                                        listAd.add(param.value);
                                    }
                                }
                            }
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.e("getVunglePackageName error", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // The first value collected in cursor order wins, and "" is returned when no row yields an
        // "id" or an error occurred.
        return listAd.size() == 0 ? "" : listAd.get(0);
    }

    class VungleListener implements VungleAdEventListener {

        VungleListener(Activity activity) {
            this.activity = activity;
        }

        final Activity activity;

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Logger.d("onAdEnd: " + placementReferenceId + " ,wasSuccessfulView: "
                    + wasSuccessfulView + " ,wasCallToActionClicked: " + wasCallToActionClicked);
            // A click first notifies the callback, then dispatches "vc" with the rate that
            // AdUtils.checkRate derives from adData for type 4.
            if (wasCallToActionClicked) {
                if (callback != null) {
                    callback.onAdClicked(VungleAdapter.this);
                }
                ActionDispatcher.getInstance().dispatch(activity, "vc", null, adId, AdUtils.checkRate(adData, 4));
            }
            // A non-empty placement (set by loadAd) sends the end event to AdAnalytics, and
            // onAdClosed is then not called.
            if (!TextUtils.isEmpty(placement)) {
                AdAnalytics.getInstance().notifyFinish(activity, adData.getPlacementId(),
                        placement, callback == null ? null : callback.getListener());
            } else {
                if (callback != null) {
                    callback.onAdClosed(VungleAdapter.this);
                }
            }
            // Posted through AdtAds.runOnUiThread rather than called directly, so the overlay is
            // hidden on the UI thread.
            AdtAds.runOnUiThread(new HideOverlayTask());
        }

        @Override
        public void onAdStart(String placementReferenceId) {
            Logger.d("onAdStart: " + placementReferenceId);

            if (hideOverlay) {
                // Queries the Vungle database each time an ad starts, and only when the overlay is
                // enabled.
                String package_name = getVunglePackageName(activity);
                Danmaku.show(activity, adData.getPlacementId(), "4", package_name);
            }
        }

        @Override
        public void onUnableToPlayAd(String placementReferenceId, String reason) {
            Logger.d("onUnableToPlayAd: " + placementReferenceId + " ,reason: " + reason);
            if (callback != null) {
                callback.onAdFailed(VungleAdapter.this, "2001");
            }
            // "0" reports a play failure, while onAdAvailabilityUpdate reports "1" on a successful
            // load.
            AdReporter.report(activity, options, "4", "0");
        }

        @Override
        public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
            Logger.d("onAdAvailabilityUpdate: " + placementReferenceId + " isAdAvailable: "
                    + isAdAvailable);

            // Updates for other placements are ignored. For this one, the isAdAvailable flag is
            // not read; only isAdPlayable decides, so an update with no playable ad raises no
            // callback.
            if (adId.equals(placementReferenceId)) {
                if (vunglePub.isAdPlayable(adId)) {
                    if (callback != null) {
                        callback.onAdLoaded(VungleAdapter.this);
                    }

                    // Any Throwable from reporting is logged here, so it does not escape the
                    // listener after onAdLoaded has already run.
                    try {
                        AdReporter.report(activity, options, "4", "1");
                    } catch (Throwable e) {
                        Logger.d(e.getMessage());
                    }
                }

            }

        }

        class HideOverlayTask implements Runnable {

            @Override
            public void run() {
                // hideOverlay is checked when the task runs on the UI thread, not when it is
                // posted.
                if (hideOverlay) {
                    Danmaku.hide();
                }
            }
        }
    }
}
