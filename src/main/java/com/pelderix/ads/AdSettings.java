/*
 * Mutable holder filled in before a campaign request or a load report. CampaignLoader and
 * AdReporter send its values as the pid, w and h query parameters. Until set, the sizes read 0 and
 * the id reads null.
 */
package com.pelderix.ads;

/** One request: the placement and the creative size asked for. */
public class AdSettings {
    private String placementId;
    private int width;
    private int height;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
