/*
 * Records that an ad placement was shown. It first bumps a counter for that day, placement and
 * campaign in the "c_cache" SharedPreferences, then requests each of the campaign's display URLs.
 * Each request runs as its own task on LoadExecutor, and failures are only logged. The singleton
 * is created lazily through the Holder class.
 */
package com.pelderix.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.IOUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Placement 已展示上报
 */
public class PlacementTracker {
    private PlacementTracker() {
    }

    public static PlacementTracker getInstance() {
        return Holder.instance;
    }

    public void showPlacement(Context ctx, AdCampaign ad, String placement) {
        Logger.d(String.format("disp placement : %s", placement));
        // A null campaign means nothing is counted or requested.
        if (ad == null) {
            Logger.d("campaign not exist in click param");
            return;
        }
        // The impression is stored before any URL is scheduled, so it is counted even if
        // scheduling fails.
        recordImpression(ctx, ad, placement);
        Iterator<String> it = ad.getDispUrls().iterator();
        while (it.hasNext()) {
            String url = it.next();
            try {
                requestUrl(url);
            } catch (Exception e) {
                Logger.e("dispUrls error", e);
                // An exception while scheduling one URL ends the loop, so later display URLs in
                // the list are not requested.
                return;
            }
        }
    }

    private void requestUrl(final String url) {
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setInstanceFollowRedirects(true);
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.connect();
                    // Reading the status code makes the request complete; its value is not used.
                    conn.getResponseCode();
                } catch (Exception e) {
                    Logger.d("disp placement fail : " + e.toString());
                } finally {
                    IOUtil.close(conn);
                }
            }
        });
    }

    // Stores a per-day, per-placement, per-campaign impression counter
    private void recordImpression(Context ctx, AdCampaign ad, String placement) {
        try {
            SharedPreferences pref = ctx.getSharedPreferences("c_cache", Context.MODE_PRIVATE);
            // The key joins the local date as yyyyMMdd, the placement and the campaign id with
            // underscores, so each new day starts a fresh counter.
            String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_" + placement + "_" + ad.getCampaignId();

            JSONObject jsonObject;
            String val = pref.getString(key, "");
            // A stored value that isn't valid JSON throws, is caught below, and leaves the entry
            // unchanged.
            if (TextUtils.isEmpty(val)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(val);
            }

            jsonObject.put("cid", ad.getCampaignId());

            // optInt gives 0 when the key is missing, so the first impression stores 1, the next
            // 2.
            int imprCount = jsonObject.optInt("impr_count");

            jsonObject.put("impr_count", imprCount + 1);

            jsonObject.put("last_impr", System.currentTimeMillis());

            String jsonData = jsonObject.toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, jsonData);
            editor.apply();
        } catch (Throwable e) {
            Logger.d(e.toString());
        }
    }

    /**
     * The nested class is initialised only on the first getInstance call, which creates the
     * instance then.
     */
    private static final class Holder {
        private static final PlacementTracker instance = new PlacementTracker();
    }
}
