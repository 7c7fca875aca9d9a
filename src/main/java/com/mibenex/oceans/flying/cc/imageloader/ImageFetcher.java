/*
 * Fills ImageViews with pictures named by URI strings, decoded to a fixed minimum side. loadImage
 * answers from the memory cache at once. Otherwise it starts a LoadTask on the thread pool that
 * tries the disk cache, then decodes the content URI, caches the result and sets it if the view
 * still wants it. Cache flush, close and clear run one after another on AsyncTask's serial
 * executor, off the UI thread.
 */
package com.mibenex.oceans.flying.cc.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads pictures by content URI into ImageViews, decoded off the UI thread down to the size given
 * at creation, through the ImageCache once one is added.
 */
public class ImageFetcher {

    private final Context context;
    private final int imageSize;
    private ImageCache imageCache;
    private boolean fadeIn = true;
    /**
     * volatile because LoadTask reads it on pool threads while the UI thread sets it.
     */
    private volatile boolean exitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        // Only the application context is kept, so the fetcher holds no activity.
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager,
            ImageCache.ImageCacheParams cacheParams) {
        // Until this is called, every load decodes and nothing is cached.
        imageCache = new ImageCache(cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** While true, pending loads end without decoding or setting their picture. */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    public void loadImage(Object data, ImageView imageView) {
        if (data == null)
            return;
        String key = String.valueOf(data);
        // The tag records the latest key asked of this view, and a finishing task compares against
        // it.
        imageView.setTag(key);
        Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Cleared so that a recycled view does not show its previous picture while loading.
            imageView.setImageDrawable(null);
            // The thread pool lets several pictures decode at once, unlike the default serial
            // executor.
            new LoadTask(key, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void flushCache() {
        if (imageCache != null)
            AsyncTask.SERIAL_EXECUTOR.execute(imageCache::flush);
    }

    public void closeCache() {
        if (imageCache != null)
            AsyncTask.SERIAL_EXECUTOR.execute(imageCache::close);
    }

    public void clearCache() {
        if (imageCache != null)
            AsyncTask.SERIAL_EXECUTOR.execute(imageCache::clearCache);
    }

    /**
     * Decodes the picture with the largest power-of-two reduction that keeps both sides at least
     * size pixels (or the full picture when it is smaller). Null when it cannot be read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // For example, 4000x3000 with size 1080: 2000x1500 still meets the size and 1000x750
            // does not, so inSampleSize is 2.
            while (options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String key;
        private final ImageView imageView;

        LoadTask(String key, ImageView imageView) {
            this.key = key;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (exitTasksEarly)
                return null;
            Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(key) : null;
            if (bitmap == null)
                bitmap = decodeSampledBitmap(context, Uri.parse(key), imageSize);
            // Disk hits and fresh decodes both go into memory and into the unflushed map.
            if (bitmap != null && imageCache != null)
                imageCache.addBitmapToCache(key, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may have been handed another picture meanwhile (a recycled grid cell).
            if (bitmap == null || exitTasksEarly || !key.equals(imageView.getTag()))
                return;
            if (fadeIn) {
                TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(context.getResources(), bitmap)});
                imageView.setImageDrawable(drawable);
                // A 200 ms fade from transparent to the picture.
                drawable.startTransition(200);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
