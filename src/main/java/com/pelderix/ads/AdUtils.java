package com.pelderix.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.common.network.NetworkInfo;
import com.aiming.mdt.sdk.common.network.NetworkRequest;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.LoadExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public abstract class AdUtils {

    public static void openWebView(Context context, String placementId, String url, boolean isWebView) {
        try {
            String activityName;
            Logger.d("openWebView,isWebView:" + isWebView);
            // the web view flag selects the app wall activity, otherwise the plain web activity is used
            if (!isWebView) {
                activityName = "com.aiming.mdt.sdk.ad.AdtWebActivity";
            } else {
                activityName = "com.aiming.mdt.sdk.ad.appwallad.AppwallActivity";
            }
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(context, activityName));
            intent.putExtra("adurl", url);
            intent.putExtra("placementId", placementId);
            intent.putExtra("type", "0");
            context.startActivity(intent);
        } catch (Throwable th) {
            Logger.e(String.format("open webview error url %s", new Object[]{url}), th);
        }
    }

    public static void showAd(Context context, String placementId, AdCampaign adCampaign) {
        if (adCampaign != null) {
            PlacementTracker.getInstance().showPlacement(context, adCampaign, placementId);
        }
    }

    public static void reportEvent(final Context context, final String adType, final String action, final int code,
                                   final String message, final int status, final long duration,
                                   final int loadCount, final String requestId) {
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if (shellConfig == null || shellConfig.getMr() == 0) {
            Logger.d("mr == 0 return");
            return;
        }
        Runnable task = new Runnable() {

            @Override
            public void run() {
                String host = AdConfigHelper.getHost(context, AdEndpoint.sdk);
                if (TextUtils.isEmpty(host)) {
                    Logger.d("host empty");
                    return;
                }
                String appKey = AdtAds.getAppKey(context);
                if (TextUtils.isEmpty(appKey)) {
                    Logger.d("appkey empty");
                    return;
                }
                DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
                try {
                    UrlBuilder urlBuilder = new UrlBuilder();
                    urlBuilder.append("k", appKey);
                    urlBuilder.append("sdkv", "4.4.0");
                    urlBuilder.append("mn", "core");
                    urlBuilder.append("mv", 127);
                    urlBuilder.append("v", "2");
                    urlBuilder.append("t", "mr");
                    urlBuilder.append("ts", Long.toString(System.currentTimeMillis()));
                    String url = host + "/xr?" + urlBuilder.build();
                    NetworkInfo info = NetworkInfo.buildPostInfo(url, deviceInfo.getRequestHeaders(context), null);
                    // report fields are separated by the \u0001 control character
                    String content = TextUtils.join("\u0001", new Object[]{adType, action, Integer.valueOf(code),
                            message, Integer.valueOf(status), Long.valueOf(duration), requestId,
                            Integer.valueOf(loadCount),
                            DeviceInfo.getInstance(context).get("gaid"),
                            DeviceInfo.getDeviceId(context), Build.MANUFACTURER, Build.MODEL, Build.BRAND,
                            Integer.valueOf(Build.VERSION.SDK_INT)});
                    info.setReqContent(gzipCompress(content));
                    Logger.d(url);
                    Logger.d(content);
                    new NetworkRequest(info).makeRequest(context);
                    Logger.d("RespMsg:" + info.getRespMsg());
                } catch (Throwable e) {
                    Logger.e("upload error fail", e);
                }
            }
        };
        try {
            LoadExecutor.execute(task);
        } catch (Exception e) {
            Logger.d("execute error " + e.toString());
        }
    }

    private static byte[] gzipCompress(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(str.getBytes("utf-8"));
            gZIPOutputStream.close();
        } catch (IOException e) {
            Logger.e("gzip compress error.", e);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static boolean checkRate(AdConfig adConfig, int type) {
        int random = (int) (Math.random() * 100.0d);
        String key;
        int rate = 0;
        // maps the ad type to the key of its rule in the config
        switch (type) {
            case 1:
                key = "0";
                break;
            case 2:
                key = "2";
                break;
            case 3:
                key = "3";
                break;
            case 4:
                key = "4";
                break;
            case 5:
                key = "6";
                break;
            case 6:
                key = "7";
                break;
            default:
                key = "";
                break;
        }
        AdTypeRule adTypeRule = (AdTypeRule) adConfig.getRules().get(key);
        if (adTypeRule != null) {
            rate = adTypeRule.getRate();
        }
        return random < rate;
    }
}
