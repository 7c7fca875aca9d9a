/*
 * Drives a full-screen video ad inside a host Activity that forwards its lifecycle calls here.
 * onPostCreate reads the launch Intent, builds a RelativeLayout holding the video, a countdown
 * label or progress ring, and a hidden WebView, then starts playback. Once the player is prepared,
 * a Handler ticks the countdown once a second. The video ends when the file completes, when the
 * countdown hits zero, or when the emptied ring is tapped, and all three paths meet in
 * onVideoFinished, which reports the finish, re-enables Back and swaps the video for the WebView.
 * The WebView's page reads device and placement data and triggers click or close through the
 * methods exposed under the name vl.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;
import com.aiming.mdt.sdk.ad.videoad.event.IVideoActivityEvent;
import com.aiming.mdt.sdk.ad.videoad.view.CustomVideoView;
import com.aiming.mdt.sdk.ad.videoad.view.DrawCrossMarkView;
import com.aiming.mdt.sdk.ad.videoad.view.ProgerssView;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.util.DensityUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class VideoAdActivity implements MediaPlayer.OnPreparedListener, IVideoActivityEvent {

    private Activity activity;

    private WebView webView;
    private RelativeLayout rootLayout;
    private String packageName, placementId, campaignId, creativeId, oriData, extId, type, videoFilePath, adUrl;
    /**
     * videoDuration and videoSkip come from Intent extras; videoDuration is later capped to the
     * real seconds left, and savedPosition holds the playback position in milliseconds between
     * onPause and onResume.
     */
    private int videoDuration, videoSkip, savedPosition;
    /**
     * allowBackPress starts true, but readIntentExtras sets it false for type "0", keeping Back
     * and onResume from closing the screen until onVideoFinished sets it true again.
     */
    private boolean allowBackPress = true, showDanmaku, isWebView = false;
    private VideoAdListener adListener;

    /**
     * Package-private so ProgressClickListener can read the ring's progress and stop playback.
     */
    ProgerssView progressView;
    /**
     * Degrees of the ring still to sweep; each ring tick sets the ring to this value and then
     * lowers it by 72 from the ring's reading, stopping once it is 0.
     */
    private int progress = 360;
    private TextView countdownText;
    /**
     * progressUpdater reschedules itself through this Handler; onPause and onDestroy remove
     * pending runs so no tick fires on a paused or torn-down screen.
     */
    private Handler handler = new Handler();
    CustomVideoView videoView;


    @Override
    public void onPostCreate(Activity target) {
        activity = target;
        rootLayout = new RelativeLayout(target);
        rootLayout.removeAllViews();
        target.setContentView(rootLayout);
        packageName = target.getIntent().getStringExtra("packageName");
        // The overlay is on unless the launcher passes false.
        showDanmaku = target.getIntent().getBooleanExtra("showDanmaku", true);
        placementId = target.getIntent().getStringExtra("placementId");
        campaignId = target.getIntent().getStringExtra("campaign_id");
        creativeId = target.getIntent().getStringExtra("creative_id");
        oriData = target.getIntent().getStringExtra("ori_data");
        // Looked up by placement id and may be null, which click and onVideoFinished check before
        // calling it.
        adListener = VideoAdManager.getInstance().getListener(placementId);
        type = target.getIntent().getStringExtra("type");
        extId = target.getIntent().getStringExtra("extId");
        videoDuration = target.getIntent().getIntExtra("video_duration", 0);
        videoSkip = target.getIntent().getIntExtra("video_skip", 0);
        // Must run before initViews, which uses the videoFilePath, adUrl and isWebView values it
        // sets.
        readIntentExtras(target);
        initViews(target);
    }

    @Override
    public void onPause(Activity activity) {
        // The countdown stops while paused; resume() prepares the video again and onPrepared
        // restarts it.
        handler.removeCallbacks(progressUpdater);
        if (videoView != null) {
            videoView.pause();
            // Saved after pausing so onResume can seek back to this millisecond position.
            savedPosition = videoView.getCurrentPosition();
        }

    }

    @Override
    public void onResume(Activity activity) {
        // While a type "0" ad is still playing, the player resumes from the saved spot; once the
        // video has finished, or for other types, the host activity is finished instead.
        if (videoView != null && !allowBackPress) {
            videoView.resume();
            videoView.seekTo(savedPosition);
            videoView.start();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        handler.removeCallbacks(progressUpdater);
        // A failure in Danmaku.hide is logged rather than thrown, so teardown still completes.
        if (showDanmaku) {
            try {
                Danmaku.hide();
            } catch (Exception e) {
                Logger.e("show danmaku error", e);
            }
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        // Back is ignored while a type "0" video is still playing.
        if (allowBackPress) {
            activity.finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int current = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // Caps videoDuration to whole seconds left in the file: a 12500 ms file at position 0
        // gives 12, so a requested 15 becomes 12 while a shorter request is kept.
        int remainingTime = duration - current;
        remainingTime = remainingTime / 1000;
        if (videoDuration > remainingTime) {
            videoDuration = remainingTime;
        }
        // The direct call and the immediately posted runnable both tick, so two steps happen at
        // once: the ring goes 360 then 288, or the label shows videoDuration then one less; later
        // ticks come every second.
        updateCountdown();
        handler.post(progressUpdater);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Once onVideoFinished has shown the WebView, the loop ends here by returning without
            // reposting.
            if (webView.getVisibility() == View.VISIBLE) {
                return;
            }
            updateCountdown();
            handler.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Performs one tick of whichever indicator applies: the ring when videoSkip is nonzero, a
     * label counting down from videoDuration when that is set, or else a label showing the seconds
     * left in the file.
     */
    private void updateCountdown() {
        if (videoSkip != 0) {
            if (progressView != null) {
                progressView.setProgress(progress);
                if (progress != 0) {
                    // Starting at 360 the ring reads 360, 288, 216, 144, 72 and 0 across the
                    // ticks; at 0 progress is no longer lowered, so the ring stays empty and the
                    // tap in ProgressClickListener takes effect.
                    progress = progressView.getProgress() - 72;
                }
            }
        } else if (videoDuration != 0) {
            // The label text is the counter itself: empty means the first tick, which seeds it
            // with videoDuration; later ticks parse and decrement it, e.g. 3, 2, 1, 0.
            if (TextUtils.isEmpty(countdownText.getText().toString())) {
                countdownText.setText(String.format(Locale.getDefault(), "%d", videoDuration));
            } else {
                int remainingTime = Integer.parseInt(countdownText.getText().toString());
                if (remainingTime == 0) {
                    // Reaching zero ends the ad even if the file has more to play.
                    videoView.stopPlayback();
                    onVideoFinished(videoView.getContext());
                } else {
                    remainingTime = remainingTime - 1;
                    countdownText.setText(String.format(Locale.getDefault(), "%d", remainingTime));
                }
            }
        } else {
            // Without a set duration, shows (duration - position) / 1000 truncated, so 9800 ms
            // left shows 9.
            countdownText.setText(String.format(Locale.getDefault(), "%d", (videoView.getDuration() - videoView.getCurrentPosition()) / 1000));
        }
    }

    /**
     * 从activity的intent获取额外的数据
     *
     * @param act activity实例
     */
    private void readIntentExtras(Activity act) {
        // Only type "0" reads the video path, landing URL and webview flag; other types leave them
        // null and keep Back enabled.
        switch (type) {
            case "0":
                adUrl = act.getIntent().getStringExtra("adUrl");
                videoFilePath = act.getIntent().getStringExtra("videoFilePath");
                isWebView = act.getIntent().getBooleanExtra("iswebview", false);
                allowBackPress = false; // 只有等视频播放完后，点击返回才允许退出
                break;
            default:
                break;
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initViews(Activity act) {
        videoView = new CustomVideoView(act);
        rootLayout.addView(videoView);
        MediaController mediaController = new MediaController(act);
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoFilePath);
        // Playback starts right away, but the countdown starts only when onPrepared fires.
        videoView.start();

        //上报视频开始播放的事件
        AdAnalytics.getInstance().reportEvent(act, "video_start", adUrl);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A natural end of the file goes through the same finish path as the countdown and
                // the ring tap.
                onVideoFinished(act);
            }
        });

        // Any direction value other than "H" is treated as portrait with a full-width video; "H"
        // locks landscape with full height.
        if (!"H".equals(DensityUtil.getDirection(act))) {
            videoView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            videoView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //横屏
            videoView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ((RelativeLayout.LayoutParams) videoView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        // This object receives onPrepared, which caps the duration and starts the tick loop.
        videoView.setOnPreparedListener(this);

        countdownText = new TextView(act);
        rootLayout.addView(countdownText);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Padding is in raw pixels, not dp.
        countdownText.setPadding(0, 30, 30, 0);
        RelativeLayout.LayoutParams countdownParams = (RelativeLayout.LayoutParams) countdownText.getLayoutParams();
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownText.setLayoutParams(countdownParams);

        progressView = new ProgerssView(act);
        rootLayout.addView(progressView);
        // The ring is 30 dp square, converted to pixels, and reused for both its width and height.
        int progressSize = (int) DrawCrossMarkView.dp2px(act, 30);
        // Starts full at 360, matching the initial value of the progress field.
        progressView.setProgress(360);
        progressView.getLayoutParams().width = progressSize;
        progressView.getLayoutParams().height = progressSize;
        ((RelativeLayout.LayoutParams) progressView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) progressView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Raised above the video view so taps reach the ring.
        progressView.bringToFront();
        ((RelativeLayout.LayoutParams) progressView.getLayoutParams()).setMargins(0, 30, 30, 0);

        progressView.setOnClickListener(new ProgressClickListener(this, act));

        // video_skip == 1 shows the progress ring, otherwise the countdown text
        if (videoSkip == 1) {
            countdownText.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            countdownText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }

        // The WebView stays hidden behind the video until onVideoFinished shows it; its page is
        // loaded now so it is ready by then.
        webView = new WebView(act);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient());
        rootLayout.addView(webView);
        webView.setVisibility(View.GONE);
        webView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        webView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Exposes this object's @JavascriptInterface methods to the page under the name vl.
        webView.addJavascriptInterface(this, "vl");

        // The page URL is the configured sdk host plus /vl and a query of fixed fields and the
        // placement, campaign and creative ids.
        String url = AdConfigHelper.getHost(act, AdEndpoint.sdk) + "/vl?"
                + new UrlBuilder()
                .append("v", "1")
                .append("plat", "1")
                .append("sdkv", "4.4.0")
                .append("mv", 127)
                .append("pid", placementId)
                .append("cid", campaignId)
                .append("ctid", creativeId)
                .build();
        Logger.d("vl:" + url);
        webView.loadUrl(url);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progressSize,
                progressSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(30, 30, 30, 30);
        // Shown only when showDanmaku is set; onDestroy and onVideoFinished hide it under the same
        // check.
        if (showDanmaku) {
            Danmaku.show(act, placementId, "0", packageName);
        }
    }

    @JavascriptInterface
    public String getDid() {
        // Returns the device's gaid value, or an empty string if the lookup throws.
        String gaid = "";
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(activity);
            gaid = deviceInfo.get("gaid");
            Logger.d("AdtJSInterface gaid:" + gaid);
        } catch (Throwable e) {
            Logger.e("AdtJSInterface getDid error:", e);
        }
        return gaid;
    }

    @JavascriptInterface
    public String getDinfo() {
        // Collects device and placement fields into a JSON string for the page; any failure
        // returns an empty string.
        String jsonStr = "";
        try {
            Map<String, Object> map = new HashMap<>();
            DeviceInfo deviceInfo = DeviceInfo.getInstance(activity);
            map.put("did", deviceInfo.get("gaid"));
            map.put("placement_id", placementId);
            map.put("app_id", deviceInfo.get("package_name"));
            map.put("make", deviceInfo.get("device_manufacturer"));
            map.put("brand", deviceInfo.get("brand"));
            map.put("model", deviceInfo.get("model"));
            map.put("osv", deviceInfo.get("os_version"));
            map.put("sdkv", deviceInfo.get("sdk"));
            map.put("con_type", DeviceInfo.getConnectionType(activity));
            map.put("carrier", deviceInfo.get("carrier"));
            map.put("lang", deviceInfo.get("lang"));
            map.put("lang_code", deviceInfo.get("lang_code"));

            JSONObject jsonObject = new JSONObject(map);
            jsonStr = jsonObject.toString();
            Logger.d("AdtJSInterface Dinfo:" + jsonStr);
        } catch (Throwable e) {
            Logger.e("AdtJSInterface getDinfo error:", e);
        }
        return jsonStr;
    }

    @JavascriptInterface
    public String getPlacementId() {
        return placementId;
    }

    @JavascriptInterface
    public String getPlacement() {
        return "";
    }

    @JavascriptInterface
    public String getCampaign() {
        // Hands the page the raw ori_data extra from the Intent.
        return oriData;
    }

    @JavascriptInterface
    public void click() {
        // Notifies the listener if there is one, then opens adUrl through AdUtils with the
        // isWebView flag read for type "0".
        if (adListener != null) {
            adListener.onADClick();
        }
        AdUtils.openWebView(activity, placementId, adUrl, isWebView);
    }

    @JavascriptInterface
    public void close() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 检测到视频播放完成，做些上报事件或者其他回调
     *
     * @param context 上下文
     */
    final void onVideoFinished(Context context) {
        AdAnalytics.getInstance().reportEvent(context, "video_finish", adUrl);
        // Re-enabling Back also makes the next onResume finish the screen instead of resuming
        // playback.
        allowBackPress = true;
        // Showing the WebView also stops progressUpdater on its next run.
        webView.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        if (showDanmaku) {
            Danmaku.hide();
        }
        // With an extId, AdAnalytics.notifyFinish is given the listener; otherwise the listener's
        // onAdFinish is called directly if it is present.
        if (!TextUtils.isEmpty(extId)) {
            AdAnalytics.getInstance().notifyFinish(context, placementId, extId, adListener);
        } else if (adListener != null) {
            adListener.onAdFinish();
        }
    }

}
