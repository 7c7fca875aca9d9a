/*
 * Shows a full-screen image interstitial inside a host Activity that passes its onCreate here. It
 * reads the placement and ad type from the launching intent, fetches that placement's listener
 * from InterstitialAdManager, and decodes the ad image from a cache file named from the image URL.
 * With no bitmap, the listener gets a failure and the activity finishes. Otherwise the extras are
 * read and the layout is built. Clicks and closes report through the package-visible listener
 * field, which CloseListener reads.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.AdtAdMarketView;
import com.aiming.mdt.sdk.ad.interstitialAd.IInterstitialActivityEvent;
import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;
import com.aiming.mdt.sdk.ad.videoad.view.DrawCrossMarkView;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.File;

public class InterstitialActivity implements IInterstitialActivityEvent {

	private RelativeLayout layout;
	private Bitmap bitmap;
	private String placementId;
    /**
     * Package-visible so CloseListener can notify it. It stays null when no listener is registered
     * for the placement.
     */
    InterstitialAdListener listener;
	private String adUrl;
	private boolean isWebView = false;
	private String adType;
	/**
	 * Defaults to 1, so the market mark is shown unless a type "0" intent sets ad_mark to
	 * something else.
	 */
	private int adMark = 1;

	@Override
	public void onCreate(final Activity activity) {
        layout = new RelativeLayout(activity);
        layout.removeAllViews();
        activity.setContentView(layout);

        placementId = activity.getIntent().getStringExtra("placementId");
        adType = activity.getIntent().getStringExtra("type");
        listener = InterstitialAdManager.getInstance().getListener(placementId);

        String url = activity.getIntent().getStringExtra("imgUrl");
        File file = new File(activity.getCacheDir(), CacheFileNames.toFileName(url));
        // A missing cache file leaves bitmap null, which takes the failure path below.
        if (file.exists()) {
            byte[] bytes = IOUtil.toBytes(file);
            bitmap = BitmapDecoder.decode(bytes);
        }

        // Covers both a missing file and bytes that fail to decode. The return skips the layout
        // build after finish().
        if (bitmap == null) {
            if (listener != null) {
                listener.onADFail("2010");
            }

            Logger.d("empty bitmap for url : " + url);
            activity.finish();
            return;
        }

        readIntentExtras(activity);
        buildLayout(activity);
	}

    private void readIntentExtras(Activity activity) {
        // Only type "0" reads the click URL, webview flag and mark. Other types keep adUrl null,
        // isWebView false and adMark 1.
        if (adType.equals("0")) {
            adUrl = activity.getIntent().getStringExtra("adurl");
            isWebView = activity.getIntent().getBooleanExtra("iswebview", false);
            adMark = activity.getIntent().getIntExtra("ad_mark", 1);
        }
    }
	
    private void buildLayout(final Activity activity) {
        // image
        ImageView img = new ImageView(activity);
        layout.addView(img);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // This must come after addView, which gives the view default layout params. Before that,
        // getLayoutParams would return null.
        img.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        img.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        img.setImageBitmap(bitmap);

        // Reports the click first, then opens the target page with the extras read in
        // readIntentExtras.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report to listeners
                if (InterstitialActivity.this.listener != null) {
                    InterstitialActivity.this.listener.onADClick();
                }

                // page
                AdUtils.openWebView(activity, placementId, adUrl, isWebView);
            }

        });

        // close button
        DrawCrossMarkView btV = new DrawCrossMarkView(activity);
        layout.addView(btV);
        btV.setOnClickListener(new CloseListener(InterstitialActivity.this, activity));
        // The close button is square, 30dp converted to pixels. The margins below are raw pixels,
        // not dp.
        int w = (int) DrawCrossMarkView.dp2px(activity, 30.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, w);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(30, 30, 30, 30);
        btV.setLayoutParams(layoutParams);
        // This keeps the button drawn above the full-size image added earlier.
        btV.bringToFront();

        if (adMark == 1) {
            AdtAdMarketView cn = new AdtAdMarketView(activity);
            layout.addView(cn);
            // The cast relies on addView having given the child RelativeLayout params.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cn
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            cn.bringToFront();
        }
    }
}
