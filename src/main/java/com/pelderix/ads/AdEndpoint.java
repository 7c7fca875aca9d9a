/*
 * The single constant, sdk, is what CampaignLoader and AdReporter pass when they build their
 * request urls.
 */
package com.pelderix.ads;

/** The ad host's services, handed to AdConfigHelper.getHost. */
public enum AdEndpoint {
    sdk
}
