/*
 * A two-level picture browser on one GridView. bucketId decides what GridAdapter shows: -1 shows
 * the list from BucketLoader.loadBuckets, and any other value shows the static BucketLoader.images
 * list that openBucket fills. Tapping a bucket opens it, and tapping a picture starts
 * ImageDetailActivity at its position. Thumbnails load through an ImageFetcher with a disk cache,
 * whose pending loads stop while the screen is paused.
 */
package com.mibenex.oceans.flying.cc;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenex.oceans.flying.R;
import com.mibenex.oceans.flying.cc.gallery.BucketLoader;
import com.mibenex.oceans.flying.cc.imageloader.ImageCache;
import com.mibenex.oceans.flying.cc.imageloader.ImageFetcher;

import java.util.List;

/**
 * Grid of the device's pictures: first one cell per bucket (folder), then the pictures of the
 * chosen bucket, which BucketLoader.images holds for the pager. It reopens at the bucket and
 * position the pager stored.
 */
public class ImageGridActivity extends FragmentActivity {

    /** Set while this screen lives, so that the pager can close it. */
    public static ImageGridActivity sInstance;

    private ImageFetcher imageLoader;
    private GridView gridView;
    private TextView titleView;
    private List<BucketLoader.Bucket> buckets;
    // -1 while the buckets are shown
    private int bucketId = -1;
    private String bucketName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        sInstance = this;

        // Thumbnails get their own "thumbs" cache folder and a memory cache of a tenth of the
        // heap.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(0.1f);
        // Thumbnails are decoded to about a third of the screen width.
        imageLoader = new ImageFetcher(this, getResources().getDisplayMetrics().widthPixels / 3);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);

        titleView = (TextView) findViewById(R.id.grid_title);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever list the adapter shows at the time of the tap.
                if (bucketId == -1)
                    openBucket(buckets.get(position).id, buckets.get(position).name, 0);
                else
                    openImage(position);
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When set_last_Grid_set is true, this reopens the stored bucket and scrolls to the stored
        // picture position; otherwise it starts at the bucket list.
        if (prefs.getBoolean(getString(R.string.set_last_Grid_set), false)) {
            openBucket(prefs.getInt(getString(R.string.set_last_BucketId), -1),
                    prefs.getString(getString(R.string.set_last_BucketName), ""),
                    prefs.getInt(getString(R.string.set_last_ImageId), 0));
        } else {
            showBuckets();
        }
    }

    private void showBuckets() {
        // Set first, because the adapter decides from bucketId what to list.
        bucketId = -1;
        buckets = BucketLoader.loadBuckets(this);
        titleView.setText(R.string.grid_title);
        gridView.setAdapter(new GridAdapter());
    }

    private void openBucket(int id, String name, int position) {
        bucketId = id;
        bucketName = name;
        // Must run before the adapter is set, since the adapter reads BucketLoader.images.
        BucketLoader.loadImages(this, id);
        titleView.setText(name);
        gridView.setAdapter(new GridAdapter());
        // A stored position of 40 scrolls the grid to the 41st picture.
        gridView.setSelection(position);
    }

    private void openImage(int position) {
        Intent intent = new Intent(this, ImageDetailActivity.class);
        // The position is also the index into BucketLoader.images for the pager. A from_activity
        // of 1 marks the grid as the caller.
        intent.putExtra("extra_image", position);
        intent.putExtra("bucket_id", bucketId);
        intent.putExtra("bucket_name", bucketName);
        intent.putExtra("position_image", position);
        intent.putExtra("from_activity", 1);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Inside a bucket, back returns to the bucket list instead of closing the screen.
        if (bucketId != -1)
            showBuckets();
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        // Stops pending loads from setting pictures and writes the thumbnails decoded so far to
        // disk.
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        imageLoader.closeCache();
        // A newer instance may already have replaced sInstance, and that one must stay.
        if (sInstance == this)
            sInstance = null;
        super.onDestroy();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bucketId == -1 ? buckets.size() : BucketLoader.images.size();
        }

        @Override
        public Object getItem(int position) {
            return bucketId == -1 ? buckets.get(position) : BucketLoader.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so both branches set the label's visibility.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.grid_item, parent, false);
            TextView label = (TextView) view.findViewById(R.id.grid_item_label);
            long imageId;
            if (bucketId == -1) {
                BucketLoader.Bucket bucket = buckets.get(position);
                imageId = bucket.coverId;
                label.setText(bucket.name + " (" + bucket.count + ")");
                label.setVisibility(View.VISIBLE);
            } else {
                imageId = BucketLoader.images.get(position).getId();
                label.setVisibility(View.GONE);
            }
            // Buckets show their cover picture. At both levels the thumbnail's URI is built from
            // the MediaStore id.
            imageLoader.loadImage(ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
                    (ImageView) view.findViewById(R.id.grid_item_image));
            return view;
        }
    }
}
