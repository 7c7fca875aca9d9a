/*
 * Turns a placement config into the list that a waterfall walks, and posts load results to the
 * host in the background. report returns at once: the request and any error stay on LoadExecutor,
 * where failures are only logged.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.common.network.NetworkInfo;
import com.aiming.mdt.sdk.common.network.NetworkRequest;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.LoadExecutor;

import java.util.ArrayList;
import java.util.List;

/** The waterfall order of a placement and the load result reports. */
public class AdReporter {

    /**
     * The placement's rules in waterfall order, the house slot ("0") as null; null without a
     * config.
     */
    public static List<AdTypeRule> getSortedRules(Context context, AdConfig adConfig) {
        if (adConfig == null) {
            return null;
        }
        List<AdTypeRule> sorted = new ArrayList<>();
        for (AdTypeRule rule : adConfig.getOrder()) {
            // The house slot keeps its position as a null entry instead of being dropped, so
            // indexes match the config. For example, rules "1","0","7" give [rule1, null, rule7],
            // and callers must handle the null.
            sorted.add("0".equals(rule.getTypeId()) ? null : rule);
        }
        return sorted;
    }

    /** Reports a load result ("1" filled, "0" not) of the network type or unit to host/lr. */
    public static void report(final Context context, final AdSettings settings, final String type,
            final String result) {
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built like the campaign request, with "t" and "r" added.
                    // AppLovinInterstitial's settings send w=0 and h=0.
                    String url = AdConfigHelper.getHost(context, AdEndpoint.sdk) + "/lr?"
                            + new UrlBuilder()
                                .append("k", AdtAds.getAppKey(context))
                                .append("pid", settings.getPlacementId())
                                .append("w", settings.getWidth())
                                .append("h", settings.getHeight())
                                .append("t", type)
                                .append("r", result)
                                .build();
                    // The response is never read. Catching Throwable keeps any failure, even an
                    // Error, inside this runnable.
                    new NetworkRequest(NetworkInfo.buildPostInfo(url,
                            DeviceInfo.getInstance(context).getRequestHeaders(context), null))
                            .makeRequest(context);
                } catch (Throwable e) {
                    Logger.e("load report error", e);
                }
            }
        });
    }
}
