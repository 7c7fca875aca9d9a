/*
 * Confirmation screen shown after the editor saves a picture. onCreate shows a preview at half the
 * screen width of the URI passed in SEND_IMAGE_URI, bumps the save counter and reveals the rating
 * row when asked. Every button then goes through the one onClick switch. Only the top and continue
 * buttons set a result, so any other way out leaves the caller with RESULT_CANCELED.
 */
package com.mibenex.oceans.flying.cc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.mibenex.oceans.flying.R;
import com.mibenex.oceans.flying.cc.imageloader.ImageFetcher;

/**
 * Shown by AEdit after a save, for a result. Shows and shares the saved picture, counts the save
 * in set_saved_count and, when SEND_AKE_RATING asks for it, offers a rating. "Back to top"
 * answers RESULT_OK; "continue editing" and back answer RESULT_CANCELED.
 */
public class ASave extends Activity implements View.OnClickListener {

    private Uri savedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asave);

        // The caller must pass this extra; the same URI feeds the preview and the share intent.
        savedUri = Uri.parse(getIntent().getStringExtra("SEND_IMAGE_URI"));
        boolean askRating = getIntent().getBooleanExtra("SEND_AKE_RATING", false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Counted once per save, not again when the screen is recreated.
        if (savedInstanceState == null) {
            // Starts from 0 when nothing is stored, so the first save stores 1.
            int savedCount = prefs.getInt(getString(R.string.set_saved_count), 0);
            prefs.edit().putInt(getString(R.string.set_saved_count), savedCount + 1).apply();
        }

        ((ImageView) findViewById(R.id.save_image)).setImageBitmap(ImageFetcher.decodeSampledBitmap(
                this, savedUri, getResources().getDisplayMetrics().widthPixels / 2));
        // Otherwise the rating row keeps whatever visibility the layout gives it.
        if (askRating)
            findViewById(R.id.save_rating_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.save_share).setOnClickListener(this);
        findViewById(R.id.save_top).setOnClickListener(this);
        findViewById(R.id.save_continue).setOnClickListener(this);
        findViewById(R.id.save_rate).setOnClickListener(this);
        findViewById(R.id.save_never_ask).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, savedUri);
                // Lets the app picked in the chooser read the URI without holding a permission of
                // its own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.save_share)));
                break;
            case R.id.save_top:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.save_continue:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.save_rate:
                // Opens the store page for this package. The row is hidden only on this screen,
                // since set_ask_ratings is left unchanged.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName())));
                findViewById(R.id.save_rating_layout).setVisibility(View.GONE);
                break;
            case R.id.save_never_ask:
                // Unlike save_rate, this also records set_ask_ratings as false in the default
                // preferences.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean(getString(R.string.set_ask_ratings), false).apply();
                findViewById(R.id.save_rating_layout).setVisibility(View.GONE);
                break;
        }
    }
}
