/*
 * Full-screen pager over the static BucketLoader.images list. Each page is an ImageDetailFragment
 * given the MediaStore content URI built from that image's id. One ImageFetcher, with a cache
 * sized from the screen, is shared and exposed through getImageLoader. The crop and enter buttons
 * store the selected image's URI in default shared preferences and then open ACrop or AEdit.
 * onCreate also records the grid position in preferences.
 */
package com.mibenex.oceans.flying.cc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.mibenex.oceans.flying.R;
import com.mibenex.oceans.flying.cc.gallery.BucketLoader;
import com.mibenex.oceans.flying.cc.imageloader.ImageCache;
import com.mibenex.oceans.flying.cc.imageloader.ImageFetcher;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ImageDetailActivity extends FragmentActivity implements View.OnClickListener {

    private ImagePagerAdapter pagerAdapter;
    private ImageFetcher imageLoader;
    private ViewPager viewPager;
    /**
     * Read from intent extras, each -1 (or null) when absent. fromActivity 1 means opened from the
     * image grid, and it is forwarded to ACrop.
     */
    private int bucketId, fromActivity;
    private String bucketName;
    private int imagePosition;
    /**
     * Static: openCrop sets it to this instance, and onDestroy finishes whatever it holds and then
     * clears it.
     */
    public static Activity lastActivity;

    //-----banner ad-----//
    private final boolean enabled = true;
    private final boolean debug = false;
    private AdView adView;

    /**
     * Same ad-mode mapping as ATop.loadBannerAd: -10 skips, 10 gives a personalized request, and
     * other values give a non-personalized request.
     */
    private void loadBannerAd(int viewId) {

        adView = (AdView) findViewById(viewId);
        int status = AdPrefs.getAdMode(getApplicationContext());

        // -10: no ads may be requested
        if (status == -10)
            return;

        AdRequest adRequest;

        // 10: personalized ads, otherwise non-personalized
        if (status == 10)
            adRequest = new AdRequest.Builder().build();
        else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }

        adView.loadAd(adRequest);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, BucketLoader.images.get(position).getId()).toString());
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.detail_image_enter).setOnClickListener(this);
        findViewById(R.id.detail_image_cancel).setOnClickListener(this);
        findViewById(R.id.detail_image_crop).setOnClickListener(this);
    }

    /**
     * When opened from the grid it also finishes the grid's static instance, ignoring any
     * exception such as a null instance, and then finishes itself, so Back skips both.
     */
    private void openEdit() {
        Intent intent;
        intent = new Intent(this, AEdit.class);
        // 1: opened from the image grid
        if (fromActivity == 1) {
            try {
                ImageGridActivity.sInstance.finish();
            } catch (Exception e) {
            }
        }

        startActivity(intent);
        finish();
    }

    /**
     * Unlike openEdit, this activity stays open under the crop screen.
     */
    private void openCrop() {
        Intent intent;
        intent = new Intent(this, ACrop.class);
        intent.putExtra("from_activity", fromActivity);
        lastActivity = this;
        startActivity(intent);
    }

    /**
     * The pager's current index selects the entry in BucketLoader.images. The URI is written under
     * the same set_img_uri key that ATop uses.
     */
    private void saveSelectedImageUri() {
        final int itemId = viewPager.getCurrentItem();
        Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, BucketLoader.images.get(itemId).getId());
        try {
            Resources res = getResources();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(res.getString(R.string.set_img_uri), imageUri.toString());
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * fromActivity 0 clears the saved-grid flag. Any other value, including -1 when the extra is
     * missing, sets the flag and stores bucket id, name and position.
     */
    private void saveLastGridState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        if (fromActivity == 0) {
            editor.putBoolean(getString(R.string.set_last_Grid_set), false);
        } else {
            editor.putBoolean(getString(R.string.set_last_Grid_set), true);
            editor.putInt(getString(R.string.set_last_BucketId), bucketId);
            editor.putString(getString(R.string.set_last_BucketName), bucketName);
            editor.putInt(getString(R.string.set_last_ImageId), imagePosition);
        }
        editor.apply();
    }

    public ImageFetcher getImageLoader() {
        return imageLoader;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View view) {

        if ((viewPager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        int id = view.getId();
        switch (id) {
            case R.id.detail_image_crop:
                saveSelectedImageUri();
                openCrop();

                break;
            case R.id.detail_image_enter:

                saveSelectedImageUri();
                openEdit();
                break;
            case R.id.detail_image_cancel:
                finish();

        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        loadBannerAd(R.id.detail_adView_banner);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int longest = (height > width ? height : width) / 2;
        int shortest = (height < width ? height : width);

        if (shortest > 480 && shortest <= 720) {
            int div = ((height > width) ? height : width) / 3;
            int smallest = div * 2;
            longest = smallest;

        }

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f);

        imageLoader = new ImageFetcher(this, longest);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        imageLoader.setImageFadeIn(false);

        int size = BucketLoader.images.size();
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), size);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(0);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int extraImage = getIntent().getIntExtra("extra_image", -1);
        bucketId = getIntent().getIntExtra("bucket_id", -1);
        bucketName = getIntent().getStringExtra("bucket_name");
        imagePosition = getIntent().getIntExtra("position_image", -1);
        fromActivity = getIntent().getIntExtra("from_activity", -1);

        // -1 means no start page was passed, so the pager stays at index 0.
        if (extraImage != -1) {
            viewPager.setCurrentItem(extraImage);
        }

        bindClickListeners();

        // Runs last because it reads bucketId, bucketName, imagePosition and fromActivity, which
        // are set just above.
        saveLastGridState();

    }

    @Override
    protected void onDestroy() {
        imageLoader.closeCache();
        imageLoader.clearCache();
        if (adView != null)
            adView.destroy();
        try {
            if (lastActivity != null)
                lastActivity.finish();
        } catch (Exception e) {
        }

        lastActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.setExitTasksEarly(false);
        if (adView != null)
            adView.resume();
    }

}
