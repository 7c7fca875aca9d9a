// Stand-in for the Unity Ads web view holder.
package com.unity3d.ads.webview;

import android.content.Context;
import android.webkit.WebView;

public class WebViewApp {
    private static WebViewApp currentApp;
    private final WebView webView;

    private WebViewApp(Context context) {
        webView = new WebView(context);
    }

    public static void create(Context context) {
        currentApp = new WebViewApp(context);
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public WebView getWebView() {
        return webView;
    }
}
