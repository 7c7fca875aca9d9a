/*
 * Keeps bitmaps by string key in an LruCache sized in bytes and in one file per key on disk.
 * addBitmapToCache puts a bitmap in memory and in the unflushed map. flush writes that map out as
 * PNG files and clears it, and getBitmapFromDiskCache decodes such a file back. close stops all
 * disk reads and writes, while clearCache still empties the folder.
 */
package com.mibenex.oceans.flying.cc.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoded bitmaps in a memory cache of a share of the heap, written on flush to a folder under
 * the app's cache dir named by the params, from where later loads read them back.
 */
public class ImageCache {

    public static class ImageCacheParams {
        final File diskCacheDir;
        /**
         * 5 MiB by default, counted in bytes to match sizeOf.
         */
        int memCacheSize = 1024 * 1024 * 5;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** The share of the heap the memory cache may hold. */
        public void setMemCacheSizePercent(float percent) {
            // For example, 0.1 with a 256 MiB heap gives about 26.8 million bytes.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Bitmaps added since the last flush; eviction from memory does not remove them, so they are
     * still written.
     */
    private final Map<String, Bitmap> unflushed = new HashMap<>();
    private final File diskCacheDir;
    /**
     * The folder for reads and writes. It is null after close, while diskCacheDir stays set for
     * clearCache.
     */
    private File diskDir;

    public ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in bytes, so eviction starts once the bitmaps' total byte count passes
                // the limit.
                return bitmap.getByteCount();
            }
        };
        diskCacheDir = params.diskCacheDir;
        diskDir = diskCacheDir;
        diskDir.mkdirs();
    }

    public synchronized void addBitmapToCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        unflushed.put(key, bitmap);
    }

    public synchronized Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /** Called off the UI thread. */
    public Bitmap getBitmapFromDiskCache(String key) {
        File file = fileFor(key);
        if (file == null || !file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Writes the bitmaps added since the last flush to the disk cache. */
    public synchronized void flush() {
        if (diskDir != null) {
            for (Map.Entry<String, Bitmap> entry : unflushed.entrySet()) {
                try {
                    FileOutputStream out = new FileOutputStream(fileFor(entry.getKey()));
                    entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared even when closed, so bitmaps added after close are never written.
        unflushed.clear();
    }

    /** Flushes, then stops using the disk cache. */
    public synchronized void close() {
        flush();
        diskDir = null;
    }

    /** Empties the memory cache and the disk cache's folder, also after close. */
    public synchronized void clearCache() {
        memoryCache.evictAll();
        unflushed.clear();
        File[] files = diskCacheDir.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    private synchronized File fileFor(String key) {
        // The file name is the key's hash code in hex. After close, every lookup gets null.
        return diskDir == null ? null : new File(diskDir, Integer.toHexString(key.hashCode()));
    }
}
