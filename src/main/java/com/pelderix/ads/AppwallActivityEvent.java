/*
 * Shows an appwall ad full-screen inside a host Activity. onCreate reads the placement id and ad
 * URL from the launching Intent and looks up the listener registered for that placement. It then
 * either builds a WebView page with a close button on top, or reports a failure and finishes. The
 * page's script close() and the close button both call the listener's onADClose before finishing
 * the activity. A deep link clicked in the page is handed off and also finishes it. onCreate must
 * set placementId before openWebPage runs, because the JavaScript interface receives it when it is
 * constructed.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.appwallad.AppwallAdListener;
import com.aiming.mdt.sdk.ad.appwallad.IAppwallActivityEvent;
import com.aiming.mdt.sdk.ad.videoad.view.DrawCrossMarkView;

public class AppwallActivityEvent implements IAppwallActivityEvent {
    private RelativeLayout container;
    private WebView webView;
    private AppwallAdListener listener;
    private String placementId;

    @Override
    public void onCreate(final Activity activity) {
        Logger.d("AppwallActivityEvent onCreate");
        container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        container.removeAllViews();
        activity.setContentView(container);
        Intent intent = activity.getIntent();
        placementId = intent.getStringExtra("placementId");
        // The lookup may return null when no listener is registered for this placement, so every
        // callback below checks for null first.
        listener = AppwallManager.getInstance().getListener(placementId);
        final String adurl = intent.getStringExtra("adurl");
        // TextUtils.isEmpty treats a missing extra (null) the same as an empty string, so both
        // report failure and close without building a page.
        if (!TextUtils.isEmpty(adurl)) {
            openWebPage(activity, adurl);
        } else {
            if (listener != null) {
                listener.onADFail("2010");
            }
            Logger.d("empty adurl");
            activity.finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void openWebPage(final Activity activity, final String adurl) {
        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A deep-link URL is opened outside the WebView and the activity closes; returning false
        // lets the WebView load every other URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlUtils.isDeepLink(url)) {
                    UrlUtils.openUrl(activity, url);
                    activity.finish();
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The object is exposed to page script under the name "sdk", so the page closes the ad by
        // calling sdk.close().
        webView.addJavascriptInterface(new AdtJsInterface(activity, placementId) {
            @JavascriptInterface
            public void close() {
                if (AppwallActivityEvent.this.listener != null) {
                    AppwallActivityEvent.this.listener.onADClose();
                }
                activity.finish();
            }
        }, "sdk");

        container.addView(webView);

        // getLayoutParams is only non-null after addView has attached the WebView to the
        // container, so these two lines must stay after addView.
        webView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        webView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;

        // Close button in the top-right corner
        final DrawCrossMarkView closeView = new DrawCrossMarkView(activity, 0xFF000000);
        container.addView(closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClose();
                }
                activity.finish();
            }
        });
        // The button is a 20 dp square converted to pixels, while the 30-unit margins below are
        // raw pixels and are not scaled.
        final int size = (int) DrawCrossMarkView.dp2px(activity, 20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(30, 30, 30, 30);
        closeView.setLayoutParams(layoutParams);
        webView.loadUrl(adurl);
        Logger.d("loadUrl:" + adurl);
        // The WebView was added first, so this keeps the close button drawn above the page.
        closeView.bringToFront();
    }
}
