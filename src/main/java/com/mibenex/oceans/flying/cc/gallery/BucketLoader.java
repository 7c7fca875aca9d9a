/*
 * Queries external MediaStore images, newest first, reading only the id, bucket id and bucket
 * name. loadBuckets builds summaries per bucket, and loadImages swaps the static images list for
 * one bucket's pictures.
 */
package com.mibenex.oceans.flying.cc.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from MediaStore, newest first, grouped by bucket (folder). The
 * pictures of the open bucket are kept in the static images list that the pager pages through.
 */
public class BucketLoader {

    /**
     * Replaced, not cleared, by loadImages.
     */
    public static List<Image> images = new ArrayList<>();

    public static class Image {
        private final long id;

        public Image(long id) {
            this.id = id;
        }

        /** The MediaStore id. */
        public long getId() {
            return id;
        }
    }

    public static class Bucket {
        public final int id;
        public final String name;
        public final long coverId;
        public int count;

        Bucket(int id, String name, long coverId) {
            this.id = id;
            this.name = name;
            this.coverId = coverId;
        }
    }

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    /** One entry per bucket, in the order of its newest picture, which is its cover. */
    public static List<Bucket> loadBuckets(Context context) {
        // Insertion order is kept, so buckets come out in the order of their newest picture.
        Map<Integer, Bucket> buckets = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null, ORDER);
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int bucketId = cursor.getInt(1);
                Bucket bucket = buckets.get(bucketId);
                // Rows come in DATE_ADDED descending order, so the first row seen for a bucket is
                // its newest and gives the cover id. For example, rows A, B, A give A with count 2
                // first, then B with count 1.
                if (bucket == null) {
                    bucket = new Bucket(bucketId, cursor.getString(2), cursor.getLong(0));
                    buckets.put(bucketId, bucket);
                }
                bucket.count++;
            }
            cursor.close();
        }
        return new ArrayList<>(buckets.values());
    }

    /** Replaces images with the pictures of one bucket. */
    public static void loadImages(Context context, int bucketId) {
        List<Image> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{String.valueOf(bucketId)}, ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Image(cursor.getLong(0)));
            }
            cursor.close();
        }
        // A list a caller took earlier keeps the old pictures; a null cursor leaves images empty.
        images = list;
    }
}
