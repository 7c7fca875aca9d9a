/*
 * Reports video events to the host and keeps downloaded videos in the app cache dir. Files are
 * named by CacheFileNames, so a url is fetched once and later loads reuse the file. The download
 * runs on LoadExecutor and answers through VideoCallback. The rewarded finish reports first and
 * then calls the listener.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;
import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Video events, the rewarded finish and the video file cache.
 */
public class AdAnalytics {
    private static final AdAnalytics instance = new AdAnalytics();

    public static AdAnalytics getInstance() {
        return instance;
    }

    /**
     * Unlike ActionDispatcher, nothing is checked for sampling here, so the event always goes out.
     */
    public void reportEvent(Context context, String event, String url) {
        AdUtils.reportEvent(context, "0", event, 0, url, 2, 0L, -1, null);
    }

    /**
     * The finish of a rewarded play: the extId goes to the host with the event, then the listener
     * learns of the finish.
     */
    public void notifyFinish(Context context, String placementId, String extId,
            VideoAdListener listener) {
        AdUtils.reportEvent(context, "0", "video_reward", 0, placementId, 2, 0L, -1, extId);
        if (listener != null) {
            listener.onAdFinish();
        }
    }

    /**
     * Serves the video from the cache dir, or downloads it there; calls back on the executor
     * thread.
     */
    public void load(final Context context, final String videoUrl, final VideoCallback callback) {
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The name comes from the url alone, so the same url always maps to the same
                    // file. An existing file is returned without any check of its size or age.
                    File file = new File(context.getCacheDir(),
                            CacheFileNames.toFileName(videoUrl));
                    if (!file.exists()) {
                        conn = (HttpURLConnection) new URL(videoUrl).openConnection();
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(60000);
                        // Any status other than 200 fails the load, redirects included. The
                        // connection is still closed by the finally block.
                        if (conn.getResponseCode() != 200) {
                            callback.onFailure("response error " + conn.getResponseCode());
                            return;
                        }
                        // The copy goes to a ".part" sibling that is renamed afterwards, so
                        // file.exists() only turns true once a copy has finished. An interrupted
                        // download is then not served as the video on the next load.
                        File part = new File(file.getPath() + ".part");
                        OutputStream out = new FileOutputStream(part);
                        IOUtil.copy(conn.getInputStream(), out);
                        out.close();
                        part.renameTo(file);
                    }
                    // The callback gets the absolute path on the executor thread, not the UI
                    // thread, so callers that touch views must switch threads themselves.
                    callback.onSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    Logger.d("video load error " + e);
                    callback.onFailure(e.toString());
                } finally {
                    // Runs on every path, including the early return after a bad status.
                    IOUtil.close(conn);
                }
            }
        });
    }

    public interface VideoCallback {
        void onSuccess(String filePath);

        void onFailure(String message);
    }
}
