/*
 * Serves house-ad campaigns from CampaignLoader through the NativeAdBase contract. The constructor
 * fixes a 1200x627 request for the placement. loadAd hands that request to the CampaignLoader
 * singleton, which calls back onSuccess or onError. onSuccess keeps the campaign, fills adInfo and
 * signals onHouseAdLoaded rather than onAdLoaded. The view from createView receives this object,
 * so onClick and openAdLink open the stored campaign.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.aiming.mdt.sdk.bean.Img;

public class MdtNativeAd extends NativeAdBase implements View.OnClickListener, CampaignLoader.AdLoaderCallback {

    private AdCampaign campaign;

    private AdConfig placement;

    private Context context;

    private AdSettings adRequest;

    /**
     * This fixed size is sent with the request and is also reported as the image size in adInfo,
     * whatever the real image measures.
     */
    private int adWidth = 1200, adHeight = 627;

    public MdtNativeAd(Context context, AdConfig placement, NativeAdLoader callback) {
        super(callback);
        adRequest = new AdSettings();
        this.context = context;
        this.placement = placement;

        adRequest.setPlacementId(placement.getPlacementId());
        adRequest.setWidth(adWidth);
        adRequest.setHeight(adHeight);

    }

    @Override
    public void loadAd() {
        expired.set(false);

        // With no context the load is never started and fails at once with code "2008".
        if (context != null) {
            CampaignLoader.getInstance().load(context, adRequest, this);
            return;
        }
        listener.onAdFailed(this, "2008");
    }

    @Override
    public void onSuccess(AdCampaign campaign) {
        // Once expired, the new campaign is ignored and any earlier one stays stored.
        if (!expired.get())
            this.campaign = campaign;
        else
            return;
        // A null campaign is only logged, so listener hears neither success nor failure.
        if (this.campaign == null) {
            Logger.e("AdTNativeEvent", "campaign empty");
            return;
        }

        adInfo = new AdInfo();

        adInfo.setType(0);
        adInfo.setDesc(campaign.getDescription());
        adInfo.setIconUrl(campaign.getIconUrl());
        Img img = new Img();
        img.setWidth(adWidth);
        img.setHeight(adHeight);
        img.setUrl(campaign.getImageUrl());
        adInfo.setImg(img);
        // The call-to-action text is always the fixed "install", not a value taken from the
        // campaign.
        adInfo.setCallToActionText("install");
        adInfo.setTitle(campaign.getTitle());

        listener.onHouseAdLoaded();

    }

    @Override
    public void onError(String status) {

        String message = "adt status : " + status;

        // Every loader status is mapped to the single code "2001"; the status text is only logged.
        listener.onAdFailed(this, "2001");

        Logger.d(message);
    }

    @Override
    public NativeAdView createView(Context context) {

        if (adView != null)
            adView.destroy();

        // This is passed twice to MdtNativeAdView; since the class implements
        // View.OnClickListener, clicks on the view can reach onClick.
        adView = new MdtNativeAdView(context, this, this);

        return adView;
    }


    @Override
    public String getAdType() {
        return "0";
    }

    /**
     * Returns an empty string when no placement is set.
     */
    public String getPlacementId() {

        if (placement != null)
            return placement.getPlacementId();

        return "";
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {

        // A click before any campaign has arrived is logged and ignored, and no click is reported.
        if (campaign == null) {

            Logger.e("AdTNativeEvent", "adinfo empty");
            return;
        }

        // The placement id, or an empty string without a placement, is passed along with the
        // campaign's ad URL and its webview choice.
        String url2 = "";
        if (placement != null)
            url2 = placement.getPlacementId();

        AdUtils.openWebView(v.getContext(), url2, this.campaign.getAdUrl(),
                this.campaign.isWebView());

        listener.onAdClicked(this);

    }


    /**
     * Unlike onClick, this opens the campaign through AdUtils.showAd and does not report a click
     * to listener.
     */
    public void openAdLink(Context context) {

        if (this.campaign == null)
            return;

        String url2 = "";
        if (placement != null)
            url2 = placement.getPlacementId();

        AdUtils.showAd(context, url2, campaign);

    }

}
