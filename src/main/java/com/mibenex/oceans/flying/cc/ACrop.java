/*
 * Shows the picture whose URI is stored under set_img_uri in a CropView and turns the chosen frame
 * into a new picture. onCreate reads the full picture's size and a sampled bitmap about the
 * screen's width. It hands both to the view, so the frame is kept in full-size pixels. The crop
 * button starts CropTask, which decodes just that rectangle from the original stream, saves it,
 * stores its file URI back under set_img_uri and opens AEdit. It then closes the pager and, when
 * this screen came from the grid, the grid as well.
 */
package com.mibenex.oceans.flying.cc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.mibenex.oceans.flying.R;
import com.mibenex.oceans.flying.cc.imageloader.ImageFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crop screen for the picture stored under set_img_uri. Crop writes the framed region to the
 * app's files, stores that file's URI under set_img_uri and opens the editor; back leaves the
 * picture as it was.
 */
public class ACrop extends Activity {

    private CropView cropView;
    private Uri imageUri;
    private int fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acrop);
        cropView = (CropView) findViewById(R.id.crop_view);
        // 1 marks a start from the grid, which matters when the crop finishes; -1 when the extra
        // is absent.
        fromActivity = getIntent().getIntExtra("from_activity", -1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        imageUri = Uri.parse(prefs.getString(getString(R.string.set_img_uri),
                getString(R.string.setvalue_no_uri)));

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight with the full picture's size. Those
        // numbers, not the sampled bitmap's, set the frame's coordinate space, so getCropRect
        // matches the original stream that CropTask decodes.
        options.inJustDecodeBounds = true;
        try {
            InputStream in = getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // For example, a 4000x3000 picture on a 1080-pixel-wide screen is decoded at half
            // size, 2000x1500, while the view still gets 4000 and 3000.
            bitmap = ImageFetcher.decodeSampledBitmap(this, imageUri,
                    getResources().getDisplayMetrics().widthPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure above, such as an unreadable URI or stream, ends here, and the screen closes
        // before any listener is set.
        if (bitmap == null) {
            AppUtils.showCenteredToast(getApplicationContext(),
                    getString(R.string.error_load_img_for_top));
            finish();
            return;
        }
        cropView.setImage(bitmap, options.outWidth, options.outHeight);

        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so that a second tap cannot start a second task; onPostExecute enables
                // it again only on failure.
                view.setEnabled(false);
                new CropTask().execute(cropView.getCropRect());
            }
        });
        findViewById(R.id.crop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /** Decodes only the framed region of the full picture and writes it as a JPEG. */
    private class CropTask extends AsyncTask<Rect, Void, Uri> {
        @Override
        protected Uri doInBackground(Rect... rects) {
            try {
                InputStream in = getContentResolver().openInputStream(imageUri);
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                Bitmap cropped = decoder.decodeRegion(rects[0], null);
                decoder.recycle();
                in.close();
                // The file name is always the same, so each crop overwrites the previous one.
                File file = new File(getFilesDir(), "cropped.jpg");
                FileOutputStream out = new FileOutputStream(file);
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                cropped.recycle();
                return Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri croppedUri) {
            if (croppedUri == null) {
                AppUtils.showCenteredToast(getApplicationContext(), getString(R.string.save_error));
                findViewById(R.id.crop_ok).setEnabled(true);
                return;
            }
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(ACrop.this).edit();
            // Stored before AEdit starts, so the key already holds the cropped file's URI when the
            // editor opens.
            editor.putString(getString(R.string.set_img_uri), croppedUri.toString());
            editor.apply();

            Intent intent = new Intent(ACrop.this, AEdit.class);
            intent.putExtra("From_ACropActivity_Cropped", true);
            startActivity(intent);
            // The pager (and, when it came from the grid, the grid) stays out of the back stack,
            // as when the pager opens the editor itself.
            if (ImageDetailActivity.lastActivity != null)
                ImageDetailActivity.lastActivity.finish();
            // Only a start from the grid, marked by 1, also closes the grid.
            if (fromActivity == 1 && ImageGridActivity.sInstance != null)
                ImageGridActivity.sInstance.finish();
            finish();
        }
    }
}
