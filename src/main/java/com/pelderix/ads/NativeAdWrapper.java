/*
 * Puts a Google Mobile Ads native view inside the platform's NativeAdView so callers can add their
 * own views and choose which ones click through. The constructor places a RelativeLayout with a
 * hidden 1x1 view into the Google view, sets it as the call-to-action for app-install ads, binds
 * the ad and adds the Google view to itself. addAdView puts caller views into that container, and
 * setCallToActionViews makes each given view click the hidden one. With a null Google view nothing
 * is built and the other methods do nothing.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NativeAdWrapper extends NativeAdView {
    private RelativeLayout adContainer;
    private View ctaView;
    private com.google.android.gms.ads.formats.NativeAdView googleAdView;

    public NativeAdWrapper(Context context, NativeAd nativeAd, com.google.android.gms.ads.formats.NativeAdView googleAdView) {
        super(context);
        this.googleAdView = googleAdView;
        if (!(googleAdView == null)) {
            this.adContainer = new RelativeLayout(context);
            // 1x1 hidden view registered as the call-to-action; clicks on real views are forwarded to it
            this.ctaView = new View(context);
            // The view is added before its size is set, because getLayoutParams stays null until
            // addView gives it params.
            this.adContainer.addView(this.ctaView);
            this.ctaView.getLayoutParams().width = 1;
            this.ctaView.getLayoutParams().height = 1;
            googleAdView.addView(this.adContainer);
            // Other Google ad view types get no call-to-action view registered here.
            if (googleAdView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) googleAdView).setCallToActionView(this.ctaView);
            }
            googleAdView.setNativeAd(nativeAd);
            addView(googleAdView);
            // -2 is WRAP_CONTENT; this is set only after addView, for the same layout-params
            // reason.
            googleAdView.getLayoutParams().width = -2;
            googleAdView.getLayoutParams().height = -2;
        }
    }

    @Override
    public void addAdView(View view) {
        if (view == null) {
            Log.w("nativie ad", "addAdView can not be null");
            return;
        }
        // Views passed in are dropped without a warning when no Google view was supplied.
        if (!(this.googleAdView == null)) {
            if (!(this.adContainer == null)) {
                this.adContainer.addView(view);
            }
        }
    }

    @Override
    public void setCallToActionViews(List<View> views) {
        if (views != null) {
            if (!(views.size() == 0)) {
                Iterator<View> it = views.iterator();
                while (it.hasNext()) {
                    View view = it.next();
                    if (!(view == null)) {
                        // Setting this listener replaces any click listener the caller's view
                        // already had.
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!(NativeAdWrapper.this.ctaView == null)) {
                                    NativeAdWrapper.this.ctaView.callOnClick();
                                }
                            }
                        });
                    }
                }
                // Returning here skips the warning, which a null or empty list still reaches.
                return;
            }
        }
        Log.w("0", "views can not be null");
    }

    @Override
    public void destroy() {
        // Only the Google view is destroyed; the container and caller views stay attached to it.
        if (!(this.googleAdView == null)) {
            this.googleAdView.destroy();
        }
    }
}
