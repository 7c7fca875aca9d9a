/*
 * Parses a placement config once in the constructor into final fields. The order list keeps the
 * host's waterfall order, and the map indexes the same rule objects by type id.
 * AdReporter.getSortedRules walks the order list.
 */
package com.pelderix.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A placement's config, read from JSON such as
 * {"id":"p1","mark":1,"format":1,"vd":15,"vs":5,"dm":false,
 * "rules":[{"t":"1","u":"unit","r":50},{"t":"0","r":100}]}
 * where "rules" is the waterfall order and type "0" is the house slot.
 */
public class AdConfig {
    private final String placementId;
    private final int adMark;
    private final int adFormat;
    private final int videoDuration;
    private final int videoSkip;
    private final boolean danmaku;
    private final List<AdTypeRule> order = new ArrayList<>();
    private final Map<String, AdTypeRule> rules = new HashMap<>();

    public AdConfig(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        placementId = o.optString("id");
        // "mark" and "format" default to 1 when absent. "vd" and "vs" default to 0, and "dm"
        // defaults to false.
        adMark = o.optInt("mark", 1);
        adFormat = o.optInt("format", 1);
        videoDuration = o.optInt("vd");
        videoSkip = o.optInt("vs");
        danmaku = o.optBoolean("dm");
        JSONArray list = o.optJSONArray("rules");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            // A missing "t" or "u" becomes "" and a missing "r" becomes 0, so a rule without a
            // rate gets rate 0.
            AdTypeRule rule = new AdTypeRule(r.optString("t"), r.optString("u"), r.optInt("r"));
            order.add(rule);
            // Rules that share a type id all stay in order, but the map keeps only the last of
            // them. For example, two "1" rules leave rules.get("1") pointing at the second.
            rules.put(rule.getTypeId(), rule);
        }
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdMark() {
        return adMark;
    }

    public int getAdFormat() {
        return adFormat;
    }

    /**
     * This getter and getOrder return the internal collections, not copies.
     */
    public Map<String, AdTypeRule> getRules() {
        return rules;
    }

    /** The rules in waterfall order. */
    public List<AdTypeRule> getOrder() {
        return order;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public int getVideoSkip() {
        return videoSkip;
    }

    /** Whether the danmaku / network overlay is shown with a video. */
    public boolean isDanmaku() {
        return danmaku;
    }
}
