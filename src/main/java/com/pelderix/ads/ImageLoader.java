/*
 * Loads image bytes for a URL, serving them from a file in the app's cache directory when that
 * file exists and otherwise downloading them in a task handed to LoadExecutor. readCache and
 * cacheBitmap both name the file with CacheFileNames.toFileName, so a download saved by
 * cacheBitmap is what a later readCache for the same URL looks for. Results reach the caller only
 * through ImageCallback, as onLoaded with the bytes or onError with a message.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.shell.LoadExecutor;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadImage(Context ctx, String url, ImageCallback callback) {
        Logger.d(String.format("check img url : %s", url));
        // The cache lookup runs on the calling thread before anything is scheduled; a null result,
        // meaning no file, is what selects the download path.
        byte[] data = readCache(ctx, url);

        if (data == null) {
            // no cached data, download it
            try {
                downloadImage(ctx, url, callback);
            } catch (Throwable e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
                Logger.e("load Bitmap error", e);
            }
        } else {
            // has cached data
            Logger.d(String.format("has cached url : %s", url));

            if (callback != null) {
                callback.onLoaded(data);
            }
        }
    }

    private void downloadImage(final Context ctx, final String url, final ImageCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoInput(true);
                    conn.setUseCaches(true);
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(60000);
                    conn.connect();

                    // Only status 200 counts as success; any other status is reported with its
                    // code and message, and nothing is cached.
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
                        IOUtil.copy(inputStream, outputStream);
                        inputStream.close();
                        conn.disconnect();

                        byte[] data = outputStream.toByteArray();
                        // The bytes are written to the cache before onLoaded is called, so later
                        // loads of this URL can be served from the file.
                        cacheBitmap(ctx, data, url);

                        if (callback != null) {
                            callback.onLoaded(data);
                        }
                    } else if (callback != null) {
                        String resp = conn.getResponseCode() + " " + conn.getResponseMessage();
                        callback.onError(String.format("response error %s", resp));
                    }
                } catch (Exception e) {
                    Logger.d("cl " + e.toString());
                    if (callback != null) {
                        callback.onError(String.format("response error %s", e.toString()));
                    }
                } finally {
                    // Runs on every outcome, so the connection is also closed when an exception
                    // skips the disconnect above.
                    IOUtil.close(conn);
                }
            }
        };
        try {
            // If LoadExecutor throws instead of accepting the task, the caller gets
            // onError("execute error").
            LoadExecutor.execute(task);
        } catch (Exception e) {
            Logger.d("load execute error " + e.toString());
            if (callback != null) {
                callback.onError("execute error");
            }
        }
    }

    private void cacheBitmap(Context ctx, byte[] data, String url) {
        String log = String.format("cache bitmap url : %s", url);
        Logger.d(log);
        String fileName = CacheFileNames.toFileName(url);
        File file = new File(ctx.getCacheDir(), fileName);
        IOUtil.cacheFile(file, data);
    }

    private byte[] readCache(Context ctx, String url) {
        String fileName = CacheFileNames.toFileName(url);
        File file = new File(ctx.getCacheDir(), fileName);

        // A missing file yields null, which loadImage treats as a cache miss.
        if (!file.exists()) {
            return null;
        }

        return IOUtil.toBytes(file);
    }

    /**
     * Each load path checks the callback for null, so a null callback just discards the result.
     */
    public interface ImageCallback {
        void onLoaded(byte[] data);

        void onError(String msg);
    }

    private static final ImageLoader instance = new ImageLoader();
}
