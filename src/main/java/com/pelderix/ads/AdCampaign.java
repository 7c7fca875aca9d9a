/*
 * Wraps one campaign JSON string that is parsed once in the constructor. The getters read fields
 * from the parsed object and return "" or false for missing keys through optString and optBoolean.
 * The raw string is kept for getOriData, and the impression urls are copied into a list up front.
 */
package com.pelderix.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A house campaign as the ad host sends it:
 * {"cid","crid","title","desc","icon","img","video","main",
 * "adurl","webview","pkg","disp":[impression urls]}.
 */
public class AdCampaign {
    private final String oriData;
    private final JSONObject json;
    private final List<String> dispUrls = new ArrayList<>();

    /**
     * Throws JSONException for malformed data. A missing "disp" array leaves dispUrls empty.
     */
    public AdCampaign(String data) throws JSONException {
        oriData = data;
        json = new JSONObject(data);
        JSONArray disp = json.optJSONArray("disp");
        for (int i = 0; disp != null && i < disp.length(); i++) {
            dispUrls.add(disp.getString(i));
        }
    }

    public String getCampaignId() {
        return json.optString("cid");
    }

    public String getCreativeId() {
        return json.optString("crid");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("desc");
    }

    public String getIconUrl() {
        return json.optString("icon");
    }

    public String getImageUrl() {
        return json.optString("img");
    }

    public String getVideoUrl() {
        return json.optString("video");
    }

    public String getMainUrl() {
        return json.optString("main");
    }

    /** The click-through / landing page, also the appwall page. */
    public String getAdUrl() {
        return json.optString("adurl");
    }

    /**
     * True when the click opens the page in the appwall web view instead of the plain web
     * activity.
     */
    public boolean isWebView() {
        return json.optBoolean("webview");
    }

    public String getPackageName() {
        return json.optString("pkg");
    }

    public String getOriData() {
        return oriData;
    }

    /**
     * Returns the live list, so a caller that changes it changes this campaign's impression urls.
     */
    public List<String> getDispUrls() {
        return dispUrls;
    }
}
