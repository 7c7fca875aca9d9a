package com.pelderix.ads;

import android.content.Context;
import android.view.View;

import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.aiming.mdt.sdk.bean.Img;

public class MdtNativeAd extends NativeAdBase implements View.OnClickListener, AdLoader3.AdLoaderCallback {

    private AdCampaign campaign;

    private AdConfig placement;

    private Context context;

    private AdSettings adRequest;

    private int adWidth = 1200, adHeight = 627;

    public MdtNativeAd(Context context, AdConfig placement, AdCallback2 callback) {
        super(callback);
        adRequest = new AdSettings();
        this.context = context;
        this.placement = placement;

        adRequest.setId(placement.getId());
        adRequest.setWidth(adWidth);
        adRequest.setHeight(adHeight);

    }

    @Override
    public void loadAd3() {
        loaded.set(false);

        if (context != null) {
            AdLoader3.getInstance().load(context, adRequest, this);
            return;
        }
        AdReporter.onAdFailed(this, "2008");
    }

    @Override
    public void onCampaignLoaded(AdCampaign campaign) {
        if (!loaded.get())
            this.campaign = campaign;
        else
            return;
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
        adInfo.setCallToActionText("install");
        adInfo.setTitle(campaign.getTitle());

        AdReporter.onLoadComplete();

    }

    @Override
    public void onStatusChanged(String status) {

        String message = "adt status : " + status;

        AdReporter.onAdFailed(this, "2001");

        Logger.d(message);
    }

    @Override
    public NativeAdView createView(Context context) {

        if (adView != null)
            adView.destroy();

        adView = new MdtNativeAdView(context, this, this);

        return adView;
    }


    @Override
    public String getAdType() {
        return "0";
    }

    public int getPlacementId() {

        if (placement != null)
            return placement.getPlacementId();

        return 1;
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {

        if (campaign == null) {

            Logger.e("AdTNativeEvent", "adinfo empty");
            return;
        }

        String url2 = "";
        if (placement != null)
            url2 = placement.getId();

        AdUtils.openWebView(v.getContext(), url2, this.campaign.getClickUrl(), this.campaign.getClickData());

        AdReporter.onAdClicked((NativeAdBase) this);

    }


    public void openAdLink(Context context) {

        if (this.campaign == null)
            return;

        String url2 = "";
        if (placement != null)
            url2 = placement.getId();

        AdUtils.showAd(context, url2, campaign);

    }

}
