/*
 * Fetches a banner campaign for a placement, downloads its image and shows it in a container
 * supplied by the caller. loadAndShow requests a campaign at a fixed 640x100 size and stores the
 * result in adData. It then passes that size to loadBannerImage, which downloads the bytes and
 * moves to the UI thread to call showImage. showImage builds the image view once, sizes it, adds
 * the marker for format 1, records the impression and reports ready. Each failing step reports a
 * code to the listener instead, and a click opens the campaign URL.
 */
package com.pelderix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.ad.AdtAdMarketView;
import com.aiming.mdt.sdk.ad.bannerad.BannerAdListener;
import com.aiming.mdt.sdk.ad.bannerad.IBannerEvent;
import com.aiming.mdt.sdk.util.DeviceStatus;

public class BannerAdView extends AdUtils implements View.OnClickListener, IBannerEvent {
    /**
     * Replaced from the config in the constructor; only the value 1 makes addMarkView add the
     * marker view.
     */
    private int adFormat = 1;

    private ViewGroup container;
    BannerAdListener listener;

    /**
     * Set when the campaign load succeeds; loadBannerImage, showImage and onClick read it
     * afterwards.
     */
    private AdCampaign adData;
    private String slotId;
    private ImageView bannerImage;

    public BannerAdView(ViewGroup container, AdConfig config, BannerAdListener listener) {
        this.container = container;
        this.listener = listener;
        this.slotId = config.getPlacementId();
        this.adFormat = config.getAdFormat();
    }

    @Override
    public void onClick(View view) {
        // Opens the stored campaign's URL first and only then tells the listener about the click.
        AdUtils.openWebView(view.getContext(), slotId, adData.getAdUrl(), adData.isWebView());
        if (listener != null) {
            listener.onADClick();
        }
    }

    /**
     * Reports code 2010 when there is no campaign, when the image URL is empty, when the download
     * errors or when it returns null bytes.
     */
    private void loadBannerImage(final Context context, final int width, final int height) {
        Logger.d("get banner Img");
        if (adData == null) {
            if (listener != null) {
                listener.onADFail("2010");
            }
            return;
        }
        String imageUrl = adData.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().loadImage(context, imageUrl, new ImageLoader.ImageCallback() {

                @Override
                public void onLoaded(final byte[] data) {
                    // The bitmap is decoded and the views are changed inside this runnable, so
                    // that work runs on the UI thread rather than on the thread that delivered the
                    // bytes.
                    AdtAds.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (data != null) {
                                showImage(context, width, height, BitmapDecoder.decode(data));
                            } else if (listener != null) {
                                listener.onADFail("2010");
                            }
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    if (listener != null) {
                        listener.onADFail("2010");
                    }
                }
            });
            // Returning here stops the empty-URL failure below from firing after a download has
            // started.
            return;
        }
        if (listener != null) {
            listener.onADFail("2010");
        }
    }

    private void addMarkView(Context context) {
        try {
            // Any throwable is logged and swallowed, so the banner still shows without the marker.
            if (adFormat == 1) {
                AdtAdMarketView adtAdMarketView = new AdtAdMarketView(context);
                container.addView(adtAdMarketView);
                // The layout params are cast to RelativeLayout params, so the marker is pinned to
                // the top right of the container.
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) adtAdMarketView.getLayoutParams());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The marker is added after the image view, and this call keeps it drawn above the
                // image.
                adtAdMarketView.bringToFront();
            }
        } catch (Throwable throwable) {
            Logger.e("adt mark error", throwable);
        }
    }

    private void showImage(Context context, int width, int height, Bitmap bitmap) {
        Logger.d("show img");
        if (container == null) {
            if (listener != null) {
                listener.onADFail("2011");
            }
            return;
        }
        // A default of full width and wrap-content height is given only when the container has no
        // params yet.
        if (container.getLayoutParams() == null) {
            container.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The image view and the marker are built and sized only once; later loads just swap the
        // bitmap and keep the first height.
        if (bannerImage == null) {
            bannerImage = new ImageView(context);
            container.addView(bannerImage);
            bannerImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Before the first layout pass, getWidth returns 0, so the screen width is used
            // instead.
            int viewWidth = container.getWidth();
            if (viewWidth == 0) {
                viewWidth = DeviceStatus.getDisplayMetrics(context).widthPixels;
            }
            // keep the requested width/height ratio at the actual view width
            bannerImage.getLayoutParams().height = viewWidth * height / width;
            bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bannerImage.setOnClickListener(this);
            addMarkView(context);
        }
        bannerImage.setImageBitmap(bitmap);
        // The impression is recorded only after the bitmap has been set, before onADReady fires.
        AdUtils.showAd(context, slotId, adData);
        Logger.d("img load success");
        if (listener != null) {
            listener.onADReady();
        }
    }

    @Override
    public void loadAndShow(final Context context, int i, int i1) {
        final AdSettings settings = new AdSettings();
        settings.setPlacementId(slotId);
        settings.setWidth(640);
        settings.setHeight(100);
        CampaignLoader.getInstance().load(context, settings, new CampaignLoader.AdLoaderCallback() {
            @Override
            public void onSuccess(AdCampaign campaign) {
                adData = campaign;
                loadBannerImage(context, settings.getWidth(), settings.getHeight());
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onADFail("2001");
                }
                Logger.d("ADT failed :" + message);
            }
        });
    }

    @Override
    public void destroy() {
    }
}
