/*
 * Requests a house campaign on LoadExecutor and hands the outcome to the UI thread. The POST
 * response is parsed, a "campaign" object becomes an AdCampaign, and anything else becomes an
 * error message. Every path, exceptions included, ends in exactly one callback call.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.common.network.NetworkInfo;
import com.aiming.mdt.sdk.common.network.NetworkRequest;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.LoadExecutor;

import org.json.JSONObject;

/**
 * Fetches one house campaign for a placement and size from the ad host.
 * Campaign request: POST
 * {AdConfigHelper.getHost(sdk)}/cp?k=<appKey>&pid=<placementId>&w=<width>&h=<height>, no body;
 * answer {"campaign":{AdCampaign json}} or {"msg":"..."}.
 */
public class CampaignLoader {
    private static final CampaignLoader instance = new CampaignLoader();

    public static CampaignLoader getInstance() {
        return instance;
    }

    /** Asks the host in the background; the callback runs on the UI thread. */
    public void load(final Context context, final AdSettings settings,
            final AdLoaderCallback callback) {
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                AdCampaign campaign = null;
                try {
                    String url = AdConfigHelper.getHost(context, AdEndpoint.sdk) + "/cp?"
                            + new UrlBuilder()
                                .append("k", AdtAds.getAppKey(context))
                                .append("pid", settings.getPlacementId())
                                .append("w", settings.getWidth())
                                .append("h", settings.getHeight())
                                .build();
                    NetworkInfo info = NetworkInfo.buildPostInfo(url,
                            DeviceInfo.getInstance(context).getRequestHeaders(context), null);
                    new NetworkRequest(info).makeRequest(context);
                    String resp = info.getRespMsg();
                    // An empty body is replaced by a JSON holding a message, so it takes the same
                    // error path as a host error instead of failing to parse.
                    JSONObject json = new JSONObject(TextUtils.isEmpty(resp)
                            ? "{\"msg\":\"empty response\"}" : resp);
                    JSONObject data = json.optJSONObject("campaign");
                    // The message falls back to "2001" only when "msg" is absent: {"msg":"no
                    // fill"} yields "no fill" and {} yields "2001". On success error is still set,
                    // but it is ignored because result is non-null.
                    error = json.optString("msg", "2001");
                    if (data != null) {
                        // A campaign object that fails to parse throws here and leaves campaign
                        // null, so the callback gets the exception text.
                        campaign = new AdCampaign(data.toString());
                    }
                } catch (Throwable e) {
                    Logger.e("campaign request error", e);
                    // Both the try and the catch paths assign error, which lets it be copied into
                    // a final local below.
                    error = e.toString();
                }
                // The inner runnable needs final copies, and it runs later on the UI thread.
                final AdCampaign result = campaign;
                final String message = error;
                AdtAds.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(message);
                        }
                    }
                });
            }
        });
    }

    public interface AdLoaderCallback {
        void onSuccess(AdCampaign campaign);

        void onError(String message);
    }
}
