/*
 * Loads a video ad campaign for one placement, downloads its video file, then starts a separate
 * activity to play it. loadAd stores extId and calls requestAd, which clears the ready flag and
 * asks CampaignLoader for a campaign; on success loadVideo fetches the video through AdAnalytics.
 * Only that second success sets videoFilePath and ready and tells the listener. showAd checks the
 * activity and campaign, then launches the player with campaign and config values as intent
 * extras. The constructor registers the placement with VideoAdManager and release unregisters it.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.admuing.danmaku.Danmaku;

public class VideoAdController extends VideoAdUnit {

private String placementId;
private String extId;
private VideoAdLoader listener;
private boolean ready = false;
private AdCampaign campaign;
private String videoFilePath;
private boolean showDanmaku;
private AdConfig adData;

/**
 * Each failed check returns before any activity is started, reporting "2008" for a null activity
 * and "2010" for any campaign problem, while the listener stays optional.
 */
@Override
public void showAd(final Activity activity) {
    if (activity == null) {
        if (listener != null) {
            listener.onAdFailed(this, "2008");
        }
        Logger.d("empty activity");
        return;
    }

    if (campaign == null) {
        if (listener != null) {
            listener.onAdFailed(this, "2010");
        }
        Logger.d("empty campaign");
        return;
    }

    if (this.campaign.getVideoUrl().isEmpty()) {
        if (listener != null) {
            listener.onAdFailed(this, "2010");
        }
        Logger.d("empty videoUrl");
        return;
    }

    // TextUtils.isEmpty treats a null main URL and an empty one alike, so both end with "2010".
    if (TextUtils.isEmpty(this.campaign.getMainUrl())) {
        if (listener != null) {
            listener.onAdFailed(this, "2010");
        }
        Logger.d("empty url");
        return;
    }

    AdUtils.showAd(activity, placementId, campaign);

    // The player is addressed by an explicit class name, so it runs whether or not it declares any
    // intent filter.
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(activity, "com.aiming.mdt.sdk.ad.videoad.VideoActivity"));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    intent.putExtra("videoFilePath", videoFilePath);
    intent.putExtra("extId", extId);

    intent.putExtra("mainUrl", campaign.getMainUrl());
    intent.putExtra("placementId", placementId);
    intent.putExtra("showDanmaku", showDanmaku);
    intent.putExtra("adUrl", campaign.getAdUrl());
    intent.putExtra("campaign_id", campaign.getCampaignId());
    intent.putExtra("creative_id", campaign.getCreativeId());
    // adData cannot be null here, because the constructor already called getPlacementId on the
    // same config object.
    intent.putExtra("video_duration", adData.getVideoDuration());
    intent.putExtra("video_skip", adData.getVideoSkip());
    intent.putExtra("ori_data", campaign.getOriData());
    intent.putExtra("packageName", campaign.getPackageName());
    intent.putExtra("iswebview", campaign.isWebView());
    // Matches the value getAdType returns for this unit.
    intent.putExtra("type", "0");
    activity.startActivity(intent);
}

    /**
     * A null listener is allowed; VideoAdManager is then given null for this placement, and every
     * callback below checks the listener first.
     */
    public VideoAdController(AdConfig adConfig, boolean showDanmaku, VideoAdLoader listener) {
        this.listener = listener;
        this.showDanmaku = showDanmaku;
        this.placementId = adConfig.getPlacementId();
        this.adData = adConfig;
        VideoAdManager.getInstance().register(this.placementId,
                listener == null ? null : listener.getListener());
    }

    @Override
    public String getAdType() {
        return "0";
    }

    private void requestAd(final Activity activity) {
        // Cleared first, so isAdReady reports false for the whole reload. This also holds when the
        // activity is null and nothing gets loaded.
        this.ready = false;
        if (activity == null) {
            if (listener != null) {
                listener.onAdFailed(this, "2008");
            }
            Logger.d("empty activity");
            return;
        }

        final AdSettings settings = new AdSettings();
        settings.setPlacementId(placementId);

        CampaignLoader.getInstance().load(activity, settings, new CampaignLoader.AdLoaderCallback() {
            @Override
            public void onSuccess(final AdCampaign campaign) {
                // The campaign is kept even if the video download later fails, so it can be
                // non-null while ready is still false.
                VideoAdController.this.campaign = campaign;
                // The campaign is loaded; fetch its video file before reporting ready
                loadVideo(activity, campaign.getVideoUrl());
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onAdFailed(VideoAdController.this, "2001");
                }
                Logger.d("adt video ad failed msg:" + error);
            }
        });
    }

    private void loadVideo(Context context, String videoUrl) {
        AdAnalytics.getInstance().load(context, videoUrl, new AdAnalytics.VideoCallback() {
            @Override
            public void onSuccess(String filePath) {
                videoFilePath = filePath;
                // Set only after the file path is stored, so isAdReady never reports true while
                // videoFilePath is still unset from this load.
                ready = true;
                if (listener != null) {
                    listener.onHouseAdLoaded();
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onAdFailed(VideoAdController.this, "2001");
                }
                Logger.d("adt video failed msg:" + message);
            }
        });
    }

    @Override
    public void loadAd(Activity activity, String extId) {
        // Stored before the request so showAd can pass it on even though loading finishes later in
        // a callback.
        this.extId = extId;
        requestAd(activity);
    }

    @Override
    public boolean isAdReady() {
        return ready;
    }

    @Override
    public void release(Context context) {
        // The overlay is hidden only when this unit was built with showDanmaku set.
        if (showDanmaku) {
            Danmaku.hide();
        }
        VideoAdManager.getInstance().unregister(this.placementId);
    }
}
