/*
 * Receives the JavaScript result of UnityAdapter.queryCampaign and stores the campaign's
 * appStoreId in the adapter's placement field, which onUnityAdsStart later passes to Danmaku.show.
 */
package com.pelderix.ads;

import android.webkit.ValueCallback;

import org.json.JSONObject;

class PackageCallback implements ValueCallback {
    final UnityListener owner;

    PackageCallback(UnityListener owner) {
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(Object o) {
        this.parseAppStoreId((String) o);
    }

    public void parseAppStoreId(String id) {
        try {
            JSONObject jo = new JSONObject(id);
            // If the result has no _data object, jo becomes null and the next line throws; the
            // catch only logs it, and placement keeps its old value.
            jo = jo.optJSONObject("_data");
            this.owner.adapter.placement = jo.optString("appStoreId");
        } catch (Throwable e) {
            Logger.e("get pkg error", e.toString());
        }
    }
}
