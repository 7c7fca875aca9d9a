/*
 * Runs the photo-editing screen. It loads a picture into a GraffitiView placed inside the edit
 * layout, and it turns taps on the toolbars, sliders and dialogs into calls on that view, so most
 * editing state lives in the view itself. The activity keeps its own flags for which panel is open
 * (adjust, move, point menu, full edit, offset, type) and a mode value for the save flow, and
 * onClick and onKeyDown consult both before acting. Saving takes a bitmap from the view, writes it
 * as a JPEG under external storage, and then shows an interstitial ad or the save screen, whose
 * result sends the user back to editing or to the top screen. The image comes either from a URI
 * stored in preferences, loaded on a background task, or from a system picker handled in
 * onActivityResult.
 */
package com.mibenex.oceans.flying.cc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibenex.oceans.flying.R;
import com.brand.BrandAdUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.pointblur.android.app.quick.GraffitiView;

public class AEdit extends Activity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Stays null until an image has loaded. It is set by loadImage or LoadImageTask and cleared by
     * onLoadFailed, which is why nearly every handler checks it before use.
     */
    private GraffitiView graffitiView;

    /**
     * Holds the file path of the most recent save attempt, set through setImageUri before the file
     * is written.
     */
    private Uri imageUri;

    /**
     * Brush-size slider. It is disabled while the save-type panel or the adjust panel is visible,
     * and re-enabled when either closes.
     */
    private SeekBar mainSeekBar;

    private RelativeLayout editLayout;

    /**
     * Screen width read from preferences in layoutToolSizes, with 200 as the default. Toolbar
     * button widths are computed as fractions of it.
     */
    private float dispWidth;

    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Read from preferences in onCreate and again after the save screen returns. writeImageFile
     * uses it with askRatings to choose between the interstitial and a rating request.
     */
    private int savedCount;
    private String savedFileUri;
    /**
     * Last brush width sent to the view: twice the slider progress, or 1 when the slider is at
     * zero.
     */
    private int pathSize;
    /**
     * These are the three values of mode. modeEdit is normal editing. modeSaveSelect is set while
     * the save-type panel is shown. modeSaveConfirm is set once a type has been chosen and the
     * save is running.
     */
    private final int modeEdit = 12;
    private final int modeSaveConfirm = 13;
    private final int modeSaveSelect = 14;

    private int mode = modeEdit;

    /**
     * Keys passed to showConfirmDialog, each selecting a message and a Yes action.
     */
    private final int dialogExit = 22;
    private final int dialogClearAll = 23;
    private final int dialogSaveBack = 24;

    /**
     * Both picker request codes go through the same branch in onActivityResult. pickImage chooses
     * one according to API level.
     */
    private final int requestPick = 111;
    private final int requestGetContent = 112;

    /**
     * When true, setEditType receives 39 instead of the current point effect, and the blur-size
     * icon shows level 0.
     */
    private boolean typeMenuOpen = false;
    /**
     * True while touch-move mode is on. Every toolbar path that opens another panel clears it
     * first through setTouchMove and setMoveMode.
     */
    private boolean moveOpen = false;

    /**
     * Strength for full-image effects, stepped with wraparound between 0 and fullLevelMax by
     * changeFullLevel.
     */
    private int fullEditLevel = 3;

    private final boolean mUseImpressionReport = true;
    private final boolean mUseInterstitialAd = false;
    private boolean interstitialEnabled = true;
    /**
     * Updated by onResume and onPause. A save that finishes while the activity is paused goes
     * straight back to edit mode without showing an ad or opening the save screen.
     */
    private boolean resumed = true;
    /**
     * Loaded from preferences. onCreate forces it to false, and stores that, for any locale other
     * than Japan.
     */
    private boolean askRatings = true;

    /**
     * Point-brush blur level, cycled from 1 to 5 by the blur-size button, read from preferences at
     * start and written back in onDestroy.
     */
    private int blurLevel = 3;
    public boolean adjustOpen = false;
    public boolean pointMenuOpen = false;
    public boolean fullEditOpen = false;
    private final int fullLevelMax = 5;
    /**
     * View id of the offset preset image currently tinted pink. initViews sets it to
     * offset_img_00.
     */
    private int offsetImageId = 0;
    private boolean offsetMenuOpen = false;
    private final int requestSave = 222;
    /**
     * Read from preferences. When true, the blur-size button counts down instead of up.
     */
    private boolean blurDescending = false;
    /**
     * Taken from the From_ACropActivity_Cropped intent extra in onCreate, and reset to false
     * whenever the picker is opened.
     */
    public boolean fromCrop = false;
    /**
     * Line style actually in effect. straightPending holds the choice the line-style dialog shows
     * until OK copies it here.
     */
    private boolean straightLine = false;
    boolean straightPending = false;
    /**
     * Asks for confirmation only when an image is loaded. The dialog's Yes action does the actual
     * clearing.
     */
    private void confirmClearAll() {

        if (graffitiView != null) {

            showConfirmDialog(dialogClearAll);
        }
    }
    
    /**
     * On API 14 and above the builder is wrapped in the device-default dialog theme. Each dialog
     * key sets a message and a Yes action, and No just closes the dialog.
     */
    private void showConfirmDialog(int layoutMode) {

        AlertDialog.Builder alertDialog = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(AEdit.this, android.R.style.Theme_DeviceDefault_Dialog));
        } else {
            alertDialog = new AlertDialog.Builder(AEdit.this);
        }

        switch (layoutMode) {

            case dialogExit:

                alertDialog.setMessage(getString(R.string.really_tfinish));

                alertDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goToTop();
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.no), null);
                break;

            case dialogClearAll:

                alertDialog.setMessage(getString(R.string.really_clearall));

                alertDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing wipes the history, so both undo and redo icons are
                                // dimmed. The five adjustment sliders return to their midpoints,
                                // and each resetSeekBar call also refreshes the comparison button.
                                setIconActive(R.id.img_back, false);
                                setIconActive(R.id.img_forward, false);
                                graffitiView.clearAll();
                                resetSeekBar(R.id.seekbar_bright);
                                resetSeekBar(R.id.seekbar_contrast);
                                resetSeekBar(R.id.seekbar_saturation);
                                resetSeekBar(R.id.seekbar_warmth);
                                resetSeekBar(R.id.seekbar_hue);
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.no), null);
                break;

            case dialogSaveBack:

                alertDialog.setMessage(getString(R.string.save_type_back_message));

                alertDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes here abandons the save-type choice and returns to editing.
                                // No leaves the panel open.
                                resetAfterSave();
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.no), null);
                break;
        }

        alertDialog.create();
        alertDialog.show();
    }
    
    /**
     * Runs undo (parameter 0) or redo (parameter 1) on the view off the UI thread, behind a
     * spinner. onPostExecute then turns the returned status into history icon states. Each
     * callback does nothing when the view's history list is empty.
     */
    public class HistoryTask extends AsyncTask<Integer, Integer, Long> {

        ProgressDialog progress;
        /**
         * Status returned by undo or redo. Inside the task this field hides the activity's own
         * mode field.
         */
        int mode = 0;
        Context context;

        public HistoryTask(Context context) {
            this.context = context;
        }

        @Override
        protected Long doInBackground(Integer... params) {
            if (graffitiView.getListSize() == 0) {
            } else {
                // Any exception from undo or redo is swallowed, so mode stays 0. No case in
                // onPostExecute matches 0, so the icons stay as they were.
                try {
                    switch (params[0]) {
                        case 0:
                            mode = graffitiView.undo();
                            break;
                        case 1:
                            mode = graffitiView.redo();
                            break;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (graffitiView.getListSize() == 0) {
            } else {
                // The status returned by undo/redo tells which history icons stay usable
                switch (mode) {
                    case 10:
                        setIconActive(R.id.img_forward, true);
                        break;

                    case 20:
                        setIconActive(R.id.img_back, false);
                        break;

                    case 21:
                        setIconActive(R.id.img_forward, true);
                        setIconActive(R.id.img_back, false);
                        break;

                    case 30:
                        setIconActive(R.id.img_back, true);
                        break;

                    case 40:
                        setIconActive(R.id.img_forward, false);
                        setIconActive(R.id.img_back, true);
                        break;
                }

                // The spinner is dismissed before the redraw so the restored drawing is visible
                // once the dialog is gone.
                progress.dismiss();
                graffitiView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            if (graffitiView.getListSize() == 0) {
            } else {
                // The dialog cannot be cancelled, which blocks other taps until the history step
                // finishes.
                progress = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
                progress.setCancelable(false);
                progress.setMessage(getString(R.string.wait));

                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                progress.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * The previous save bitmap is recycled before a new one is taken, so at most one is held; any
     * failure shows the save error and returns to editing.
     */
    private void prepareSave() {

        try {
            if (saveBitmap != null) {
                if(!saveBitmap.isRecycled()) saveBitmap.recycle();
                saveBitmap = null;
            }

            // Takes the image to be saved from the view. The bitmap is kept in saveBitmap until
            // the next save or onDestroy recycles it.
            saveBitmap = graffitiView.getSaveImg();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            String imgType = preferences.getString(
                    getResources().getString(R.string.get_img_uri), "save");

            imgType.equals("pointblur");
            writeImageFile();

        } catch (Exception e) {
           e.getMessage();
           // Any failure while preparing, including one thrown from writeImageFile, shows the
           // generic error and puts the view back into edit state.
           AppUtils.showCenteredToast(getApplicationContext(), getString(R.string.save_error));
           returnToEdit();
        }
    }
    
    /**
     * Encodes saveBitmap into memory, writes it to a new timestamped path and registers the file
     * with the media scanner. It then builds a shareable URI and decides what follows: an ad, the
     * save screen, or a return to editing.
     */
    private void writeImageFile() {
        boolean saved = false;
        boolean fileNotFoundError = false;

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The whole encoded image is held in the byte
        // stream before any file is opened.
        saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        String fileUri = createOutputPath();
        // The path is recorded before the write, so imageUri points at it even if the write then
        // fails.
        setImageUri(Uri.parse(fileUri));

        try {
            // try-with-resources closes the stream even when write throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(fileUri)) {
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
            }
            // saved becomes true only after the write and the scan request both return without an
            // exception.
            scanImage(fileUri);
            saved = true;

        } catch (FileNotFoundException fd) {
            fileNotFoundError = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(fileUri));
            savedFileUri = contentUri.toString();
        } else {
            savedFileUri = "file://" + Uri.parse(fileUri);
        }

        if (saved) {
            // When resumed is false the save finished while the activity was in the background, so
            // no ad or save screen is opened.
            if (resumed) {
                // Every fourth save asks for a rating instead of showing the interstitial
                if (askRatings == false || savedCount == 0 || savedCount % 4 != 3) {
                    // If the interstitial is not ready, the save screen opens at once. When it is
                    // shown, its onAdClosed listener opens the save screen after the ad is
                    // dismissed.
                    if (interstitialEnabled && interstitialAd != null
                            && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        openSaveScreen(false);
                        AppUtils.showCenteredToast(getApplicationContext(),
                                getString(R.string.saved));
                    }
                } else {
                    // Reached only when askRatings is true and savedCount is nonzero with
                    // remainder 3 when divided by 4. For example, 3, 7 and 11 come here, while 0,
                    // 4 and 5 take the ad path above.
                    openSaveScreen(true);
                    AppUtils.showCenteredToast(getApplicationContext(), getString(R.string.saved));
                }
            } else {
                returnToEdit();
            }
            
        } else {
            // A failed save shows one of two messages, then returns the view to edit state.
            if (fileNotFoundError) {
                AppUtils.showCenteredToast(getApplicationContext(),
                        getString(R.string.save_error_file));
            } else {
                AppUtils.showCenteredToast(getApplicationContext(),
                        getString(R.string.save_error));
            }
            returnToEdit();
        }
    }
    
    /**
     * Below API 19 it uses ACTION_PICK, otherwise ACTION_GET_CONTENT, both filtered to image
     * types. The chosen image comes back through onActivityResult.
     */
    private void pickImage() {
    	fromCrop = false;
    	System.gc();
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestPick);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, requestGetContent);
        }
    }
    
    /**
     * Called after a new image replaces the old one. The brush slider goes back to 25, which its
     * listener turns into a path size of 50, and the adjust and move modes are switched off.
     */
    private void resetControls() {

        if (mainSeekBar != null) mainSeekBar.setProgress(25);

        if (adjustOpen) {
            adjustOpen = false;
            // With adjustOpen now false, the argument is true, so the adjust icon's dim filter is
            // cleared.
            setIconActive(R.id.img_adjust, !adjustOpen);
        }

        if (moveOpen) {
            moveOpen = false;
            setMoveMode(moveOpen);
        }
    }

    /**
     * Releases the failed view and drops the reference before reopening the picker. A later
     * successful pick therefore takes the create-new-view branch of loadImage.
     */
    private void onLoadFailed() {
        if (graffitiView != null) {
            graffitiView.release();
        }

    	graffitiView = null;
        AppUtils.showCenteredToast(getApplicationContext(), getString(R.string.error_load_img_for_select));
        pickImage();
    }

    /**
     * Yes, or dismissing the dialog with back, reopens the picker. Cancel leaves the editor for
     * the top screen.
     */
    private void showLoadErrorDialog() {

        AlertDialog.Builder alertDialog = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }

        alertDialog.setMessage(getString(R.string.error_load_img_for_select));

        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pickImage();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goToTop();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                pickImage();
            }
        });

        alertDialog.create();
        alertDialog.show();

    }

    /**
     * The CALL_TOP extra goes to the top screen. finish removes this editor, so back from the top
     * screen does not return here.
     */
    private void goToTop() {

        Intent intent = new Intent(this, ATop.class);
        intent.putExtra("CALL_TOP", true);
        startActivity(intent);
        finish();
    }


    /**
     * The close listener requests the next ad before opening the save screen, so a later save can
     * show a fresh one. The first load starts right away.
     */
    private void initInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_edit_inter_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
                openSaveScreen(false);
            }
        });
        loadInterstitial();
    }
  
    /**
     * An ad mode of -10 sends no request at all. A mode of 10 sends a plain request, and any other
     * value adds the npa=1 network extra, which asks AdMob for non-personalized ads.
     */
    private void loadInterstitial() {
        int result = AdPrefs.getAdMode(getApplicationContext());
        if (result != -10) {
            AdRequest adRequest;
            if (result == 10) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            }
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Builds the GraffitiView off the UI thread, holding the activity only through a weak
     * reference, and attaches the view in onPostExecute. loading is true from onPreExecute until
     * the view is attached. checkImageLoaded can clear imageLoadable in the meantime, and in that
     * case onPostExecute takes the failure path.
     */
    public static class LoadImageTask extends AsyncTask<Uri, Integer, Long> {

        ProgressDialog progress;
        /**
         * A weak reference lets a finished activity be collected while the task is still running.
         * Every callback then skips its work when get returns null.
         */
        private WeakReference<AEdit> editRef;

        LoadImageTask(AEdit activity) {
            editRef = new WeakReference<AEdit>(activity);
        }

        @Override
        protected Long doInBackground(Uri... params) {
            AEdit activity = editRef.get();
            // No view is built once the activity is finishing, so nothing is attached to a screen
            // that is going away.
            if (activity != null && !activity.isFinishing()) {
                activity.graffitiView = new GraffitiView(activity, params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            AEdit activity = editRef.get();
            if (activity != null && !activity.isFinishing()) {
                // imageLoadable was cleared while loading, so the view is released and the picker
                // reopens instead of showing a broken image.
                if (!activity.imageLoadable) {
                    activity.onLoadFailed();
                } else if (activity.graffitiView != null) {
                    activity.graffitiView.setBlurSize(activity.blurLevel);
                    activity.editLayout.addView(activity.graffitiView);
                    // The edit layout is resized to the view's reported dimensions, truncated to
                    // whole pixels.
                    activity.setImageSize((int) activity.graffitiView.getViewW(), (int) activity.graffitiView.getViewH());
                    activity.graffitiView.invalidate();
                }
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                activity.loading = false;
            }
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPreExecute() {
            AEdit activity = editRef.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    // Creating or showing the dialog may throw if the window is unavailable. The
                    // error is ignored, and loading is still set below.
                    progress = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
                    progress.setCancelable(false);
                    progress.setMessage(activity.getString(R.string.loading));
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    if (!progress.isShowing()) progress.show();
                } catch (Exception e) {
                    e.getMessage();
                }
                activity.loading = true;
            }
        }
    }
    /**
     * Sizes every toolbar from the stored screen width. Each five-button row gets dispWidth/5 per
     * button, and the main row gets dispWidth/6. With dispWidth 1080, that is 216 and 180 pixels.
     */
    public void layoutToolSizes() {

    	Resources rs = getResources();
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
        dispWidth = setting.getInt(rs.getString(R.string.set_disp_width), 200);

        ArrayList<Integer> vList = new ArrayList<Integer>();

        vList.clear();
        vList.add(R.id.move_btn_zoom_in);
        vList.add(R.id.move_btn_zoom_out);
        vList.add(R.id.move_btn_angle);
        vList.add(R.id.move_btn_center_up);
        vList.add(R.id.move_btn_close);
        vList.add(R.id.move_txt_zoom_in);
        vList.add(R.id.move_txt_zoom_out);
        vList.add(R.id.move_txt_angle);
        vList.add(R.id.move_txt_center_up);
        vList.add(R.id.move_txt_close);
        setViewWidths(vList, (int) (dispWidth / 5f));

        vList.clear();
        vList.add(R.id.img_effect_p_blur);
        vList.add(R.id.img_effect_p_mosa);
        vList.add(R.id.img_effect_p_mosa2);
        vList.add(R.id.img_effect_p_mosa_tra);
        vList.add(R.id.img_effect_p_mosa_hon);
        vList.add(R.id.txt_effect_p_blur);
        vList.add(R.id.txt_effect_p_mosa);
        vList.add(R.id.txt_effect_p_mosa2);
        vList.add(R.id.txt_effect_p_mosa_tra);
        vList.add(R.id.txt_effect_p_mosa_hon);
        setViewWidths(vList, (int) (dispWidth / 5f));

        vList.clear();
        vList.add(R.id.img_full_cancel);
        vList.add(R.id.img_full_plus);
        vList.add(R.id.edit_full_level);
        vList.add(R.id.img_full_minus);
        vList.add(R.id.img_full_fix);
        vList.add(R.id.e_txt_full_cancel);
        vList.add(R.id.e_txt_full_plus);
        vList.add(R.id.e_txt_full_fix);
        vList.add(R.id.e_txt_full_minus);
        vList.add(R.id.e_txt_full_fix);
        setViewWidths(vList, (int) (dispWidth / 5f));

        vList.clear();
        vList.add(R.id.img_effect_f_blur);
        vList.add(R.id.img_effect_f_mosa);
        vList.add(R.id.img_effect_f_mosa2);
        vList.add(R.id.img_effect_f_mosa_tra);
        vList.add(R.id.img_effect_f_mosa_hon);
        vList.add(R.id.txt_effect_f_blur);
        vList.add(R.id.txt_effect_f_mosa);
        vList.add(R.id.txt_effect_f_mosa2);
        vList.add(R.id.txt_effect_f_mosa_tra);
        vList.add(R.id.txt_effect_f_mosa_hon);
        setViewWidths(vList, (int) (dispWidth / 5f));

        vList.clear();
        vList.add(R.id.img_fulledit);
        vList.add(R.id.img_offset);
        vList.add(R.id.img_clear);
        vList.add(R.id.img_adjust);
        vList.add(R.id.edit_move);
        vList.add(R.id.img_save);
        vList.add(R.id.e_txt_fulledit);
        vList.add(R.id.e_txt_offset);
        vList.add(R.id.e_txt_clear);
        vList.add(R.id.e_txt_adjust);
        vList.add(R.id.e_txt_move);
        vList.add(R.id.e_txt_save);
        setViewWidths(vList, (int) (dispWidth / 6f));

        // Each of the three offset preset images takes dispWidth/6, and the seek bar gets the
        // rest. With a width of 1080, the images are 180 each and the bar is 1080 - 540 = 540.
        vList.clear();
        vList.add(R.id.offset_img_00);
        vList.add(R.id.offset_img_01);
        vList.add(R.id.offset_img_02);
        // e_txt_blursize is listed again in the last block, so the width set here is replaced by
        // the bottom-row width.
        vList.add(R.id.e_txt_blursize);
        vList.add(R.id.e_txt_blursize);
        vList.add(R.id.e_txt_blursize);
        float fw = dispWidth / 6f;
        setViewWidths(vList, (int) (fw));

        SeekBar sb = (SeekBar) findViewById(R.id.offset_seekbar);
        ViewGroup.LayoutParams olp = sb.getLayoutParams();
        olp.width = (int) (dispWidth - (fw * 3));
        sb.setLayoutParams(olp);

        vList.clear();
        vList.add(R.id.img_blursize);
        vList.add(R.id.img_back);
        vList.add(R.id.img_forward);
        vList.add(R.id.img_menu);
        vList.add(R.id.e_txt_blursize);
        vList.add(R.id.e_txt_back);
        vList.add(R.id.e_txt_forward);
        vList.add(R.id.e_txt_menu);
        // Fixed space for the blur button, the seek bar and ten standard margins is subtracted,
        // and the rest is split four ways. For example, if dispWidth is 1080 and fdps is 400, each
        // of the four gets 170.
        float fdps = rs.getDimension(R.dimen.blurbtn_size)
                + rs.getDimension(R.dimen.seek_width) + rs.getDimension(R.dimen.standard) * 10f;
        setViewWidths(vList, (int) ((dispWidth - fdps) / 4f));
    }

    /**
     * Adds the saved file to the media store as image/jpeg, with no completion callback.
     */
    public void scanImage(String file) {
        MediaScannerConnection.scanFile(this, new String[] { file }, new String[] { "image/jpeg" },
                null);
    }

    /**
     * The midpoint, max/2, is the neutral value isAdjusted checks for. For a brightness bar with
     * max 100, the midpoint 50 reaches setBrightPaint as 0 through its listener.
     */
    public void resetSeekBar(int id) {
        ((SeekBar) findViewById(id)).setProgress(((SeekBar) findViewById(id)).getMax() / 2);
        isAdjusted();
    }

    /**
     * With no history only the back icon is dimmed. Otherwise back is lit and forward is dimmed.
     */
    public void updateBackForwardIcons(boolean noHistory) {
        if (noHistory) {
            setIconActive(R.id.img_back, false);
        } else {
            setIconActive(R.id.img_back, true);
            setIconActive(R.id.img_forward, false);
        }
    }

    /**
     * While the slider row i is dragged (flag true), the other four rows become invisible and row
     * i's background turns transparent so the picture shows through. On release (flag false) both
     * are restored.
     */
    public void showOnlyLayout(boolean flag, int i) {

        int[] lays = new int[] { R.id.layout_seek_bright, R.id.layout_seek_contrast,
                R.id.layout_seek_saturation, R.id.layout_seek_warmth, R.id.layout_seek_hue };

        for (int l : lays) {
            if (l != i) {
                if (flag)
                    findViewById(l).setVisibility(View.INVISIBLE);
                else
                    findViewById(l).setVisibility(View.VISIBLE);
            }
        }
        if (flag) {
            findViewById(i).setBackgroundColor(Color.TRANSPARENT);
        } else {
            findViewById(i).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.adjust_bg));
        }
    }

    /**
     * Leaves the save-type panel without saving. Mode goes back to edit, the brush slider is
     * re-enabled, and the view leaves save time.
     */
    private void resetAfterSave() {

        mode = modeEdit;
        findViewById(R.id.edit_select_save).setVisibility(android.view.View.GONE);
        mainSeekBar.setEnabled(true);


        graffitiView.setSaveTime(false);
    }

    /**
     * Throws away the full-image preview and returns to the main menus.
     */
    private void cancelFullEdit() {
        fullEditOpen = false;
        graffitiView.cancelFullEffect();
        restoreMainMenu();
    }

    /**
     * The bottom menu goes back to the move menu if move mode is still on. Otherwise it shows the
     * main edit menu.
     */
    private void restoreMainMenu() {
        switchTopMenu(R.id.edit_top_main_edit);
        switchBottomMenu(moveOpen ? R.id.edit_bottom_move : R.id.edit_bottom_main_edit);
        graffitiView.setFlagGuide(true);
    }

    /**
     * mode becomes modeSaveConfirm before prepareSave runs, so pressing back during the save
     * returns to editing through onKeyDown. The guide is turned off before the save image is
     * taken.
     */
    private void finishSaveSelection() {
        findViewById(R.id.edit_select_save).setVisibility(android.view.View.GONE);
        mainSeekBar.setEnabled(true);
        if (graffitiView != null) graffitiView.setFlagGuide(false);
        mode = modeSaveConfirm;
        prepareSave();
    }

    /**
     * Follows the same consent rules as loadInterstitial: no request for -10, a plain request for
     * 10, and npa=1 otherwise.
     */
    private void loadBannerAd(int adViewId) {
        adView = (AdView) findViewById(adViewId);
        int adMobConsentResult = AdPrefs.getAdMode(getApplicationContext());
        if (adMobConsentResult != -10) {
            AdRequest adRequest;
            if (adMobConsentResult == 10) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            }
            adView.loadAd(adRequest);
        }
    }

    /**
     * The result comes back as requestSave. The rating flag is passed under the extra key
     * SEND_AKE_RATING, exactly as written.
     */
    private void openSaveScreen(boolean askRating) {
        Intent intent = new Intent(this, ASave.class);
        intent.putExtra("SEND_IMAGE_URI", savedFileUri);
        intent.putExtra("SEND_AKE_RATING", askRating);
        startActivityForResult(intent, requestSave);
        overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }

    /**
     * Resets mode and restores the view's edit state. It is safe to call before any image has
     * loaded.
     */
    private void returnToEdit() {
        mode = modeEdit;
        if (graffitiView != null) {
            graffitiView.setSaveTime(false);
            graffitiView.setFlagGuide(true);
        }
    }

    /**
     * Walks the view tree depth-first, removing drawables, backgrounds and click, long-click and
     * key listeners from each view. This lets the bitmaps and the activity held by those views be
     * collected after destroy.
     */
    public static final void cleanupView(View view) {

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
            imageView.setContentDescription(null);
        }

        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            final ViewGroup viewgroup = (ViewGroup) view;
            final int number = viewgroup.getChildCount();
            for (int index = 0; index < number; index++) {
                cleanupView(viewgroup.getChildAt(index));
            }
        }

        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setOnKeyListener(null);
    }

    /**
     * An inactive icon gets the black77 color filter, and an active one has its filter removed.
     */
    private void setIconActive(int iconId, boolean isActive) {
        if (isActive) {
            ((ImageView) findViewById(iconId)).clearColorFilter();
        } else {
            ((ImageView) findViewById(iconId)).setColorFilter(ContextCompat.getColor(this, R.color.black77));
        }
    }

    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        System.gc();
    }

    /**
     * requestPick falls through to requestGetContent, so both picker results share the same
     * handling.
     */
    @Override
    protected void onActivityResult(int req, int resultCode, Intent data) {
        super.onActivityResult(req, resultCode, data);

        switch (req) {
            case requestPick:

            case requestGetContent:

                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImage = null;

                    // When the result carries no data URI, the pictureUri string saved in this
                    // activity's private preferences is used instead.
                    if (data.getData() != null) {
                        selectedImage = data.getData();
                    } else {
                        SharedPreferences pre = getPreferences(Activity.MODE_PRIVATE);
                        selectedImage = Uri.parse(pre.getString("pictureUri", ""));
                    }

                    if (selectedImage == null) {
                        showLoadErrorDialog();
                    } else {
                        loadImage(selectedImage);
                    }
                } else {
                    // If the picker is cancelled with no image loaded, there is nothing to edit,
                    // so the screen returns to the top. If an image is already loaded, editing
                    // simply continues.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        if (graffitiView == null) {
                            goToTop();
                        }
                    }
                }
                break;

            case requestSave:
                // RESULT_OK from the save screen leaves the editor. Any other result re-reads the
                // save count and rating flag from preferences, so the next save decides with the
                // stored values, then returns to editing.
                if (resultCode == Activity.RESULT_OK) {
                    goToTop();
                } else {
                    SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
                    try {
                        savedCount = setting.getInt(getString(R.string.set_saved_count), 0);
                        askRatings = setting.getBoolean(getString(R.string.set_ask_ratings), true);
                    } catch (Exception e) {
                    }

                    returnToEdit();
                }
                break;
        }
    }

    /**
     * Moves the highlight from one effect to another. The old label gets txtcolor and its icon
     * loses its filter, while the new label and icon are tinted pink.
     */
    private void swapEffectColors(int oldEffect, int newEffect) {
        int oldTxtId = effectViewId(oldEffect, 1);
        int newTxtId = effectViewId(newEffect, 1);
        ((TextView) findViewById(oldTxtId)).setTextColor(
            ContextCompat.getColor(this, R.color.txtcolor));
        ((TextView) findViewById(newTxtId)).setTextColor(
            ContextCompat.getColor(this, R.color.pink));
        
        int oldImgId = effectViewId(oldEffect, 2);
        int newImgId = effectViewId(newEffect, 2);
        ((ImageView) findViewById(oldImgId)).clearColorFilter();
        ((ImageView) findViewById(newImgId)).setColorFilter(
            ContextCompat.getColor(this, R.color.pink));
    }

    // kind 1 selects the label view, any other value the icon view
    private int effectViewId(int effectType, int kind) {
        // Codes 42 to 47 map to the full-image effect views and 32 to 37 to the point effect
        // views. For example, effectViewId(44, 1) gives txt_effect_f_mosa_tra. Any other code
        // falls back to the point mosaic views.
        switch (effectType) {
            case 42: return kind == 1 ? R.id.txt_effect_f_blur : R.id.img_effect_f_blur;
            case 43: return kind == 1 ? R.id.txt_effect_f_mosa : R.id.img_effect_f_mosa;
            case 46: return kind == 1 ? R.id.txt_effect_f_mosa2 : R.id.img_effect_f_mosa2;
            case 44: return kind == 1 ? R.id.txt_effect_f_mosa_tra : R.id.img_effect_f_mosa_tra;
            case 47: return kind == 1 ? R.id.txt_effect_f_mosa_hon : R.id.img_effect_f_mosa_hon;
            
            case 32: return kind == 1 ? R.id.txt_effect_p_blur : R.id.img_effect_p_blur;
            case 33: return kind == 1 ? R.id.txt_effect_p_mosa : R.id.img_effect_p_mosa;
            case 36: return kind == 1 ? R.id.txt_effect_p_mosa2 : R.id.img_effect_p_mosa2;
            case 34: return kind == 1 ? R.id.txt_effect_p_mosa_tra : R.id.img_effect_p_mosa_tra;
            case 37: return kind == 1 ? R.id.txt_effect_p_mosa_hon : R.id.img_effect_p_mosa_hon;
            
            default: return kind == 1 ? R.id.txt_effect_p_mosa : R.id.img_effect_p_mosa;
        }
    }

    private void setStraightLine(boolean straight) {
        // Only records the choice shown in the dialog. The OK button copies it into straightLine
        // and applies it.
        straightPending = straight;
    }

    /**
     * Only one bottom menu is visible at a time, tracked by bottomMenuId. Asking for the menu
     * already shown does nothing, so its animation is not replayed.
     */
    private void switchBottomMenu(int menuId) {
        if (bottomMenuId != menuId) {
            setViewVisibility(bottomMenuId, View.GONE);
            setViewVisibility(menuId, View.VISIBLE);
            bottomMenuId = menuId;
        }
    }

    private void switchTopMenu(int menuId) {
        if (topMenuId != menuId) {
            setViewVisibility(topMenuId, View.GONE);
            setViewVisibility(menuId, View.VISIBLE);
            topMenuId = menuId;
        }
    }

    /**
     * The slide animation runs only when the view actually changes between GONE and VISIBLE. Other
     * visibility values are ignored.
     */
    private void setViewVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (visibility == View.VISIBLE) {
            if (view.getVisibility() == View.GONE) {
                view.setAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.y_in_animation));
                view.setVisibility(View.VISIBLE);
            }
        } else if (visibility == View.GONE) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.y_out_animation));
                view.setVisibility(View.GONE);
            }
        }
    }

    private void setEditTypeIcon(boolean freehandOff) {
        if (freehandOff) {
            ((ImageView) findViewById(R.id.edit_type)).setImageDrawable(
                getResources().getDrawable(R.drawable.btn_type_off));
        } else {
            ((ImageView) findViewById(R.id.edit_type)).setImageDrawable(
                getResources().getDrawable(R.drawable.btn_type_on));
        }
    }

    /**
     * Loads the drawable named btn_level plus the level, so level 3 gives btn_level3 and level 0
     * gives btn_level0. A name with no matching drawable gives identifier 0, which getDrawable
     * rejects with an exception.
     */
    private void setMenuIcon(int imageViewId, int level) {
        String imgName = "btn_level" + level;
        int drawableRes = getResources().getIdentifier(imgName, "drawable", getPackageName());
        ((ImageView) findViewById(imageViewId)).setImageDrawable(
            getResources().getDrawable(drawableRes));
    }

    /**
     * Turning move on tints the move button pink, shows the move menu and hides the guide. Turning
     * it off reverses these and restores the type icon for the current typeMenuOpen.
     */
    private void setMoveMode(boolean moveOn) {
        if (moveOn) {
            ((ImageView) findViewById(R.id.edit_move)).setColorFilter(
                ContextCompat.getColor(this, R.color.pink));
            ((TextView) findViewById(R.id.e_txt_move)).setTextColor(
                ContextCompat.getColor(this, R.color.pink));
            switchBottomMenu(R.id.edit_bottom_move);
            if (graffitiView != null) graffitiView.setFlagGuide(false);
        } else {
            ((ImageView) findViewById(R.id.edit_move)).clearColorFilter();
            ((TextView) findViewById(R.id.e_txt_move)).setTextColor(
                ContextCompat.getColor(this, R.color.white));
            setEditTypeIcon(typeMenuOpen);
            switchBottomMenu(R.id.edit_bottom_main_edit);
            if (graffitiView != null) graffitiView.setFlagGuide(true);
        }
    }

    /**
     * Returns true only if the adjust panel was open and has now been closed.
     */
    private boolean closeAdjustMenu() {
        if (adjustOpen) {
            adjustOpen = false;
            setIconActive(R.id.img_adjust, !adjustOpen);
            setAdjustMenu(adjustOpen);
            return true;
        }
        return false;
    }

    /**
     * Also disables the brush slider while the panel is open. It calls the view without a null
     * check, so an image must be loaded.
     */
    private void setAdjustMenu(boolean visible) {
        if (visible) {
            setViewVisibility(R.id.sub_menu_adjust, View.VISIBLE);
            ((ImageView) findViewById(R.id.img_adjust)).setColorFilter(
                ContextCompat.getColor(this, R.color.pink));
            ((TextView) findViewById(R.id.e_txt_adjust)).setTextColor(
                ContextCompat.getColor(this, R.color.pink));
        } else {
            setViewVisibility(R.id.sub_menu_adjust, View.GONE);
            ((ImageView) findViewById(R.id.img_adjust)).clearColorFilter();
            ((TextView) findViewById(R.id.e_txt_adjust)).setTextColor(
                ContextCompat.getColor(this, R.color.white));
        }
        mainSeekBar.setEnabled(!visible);
        graffitiView.setAdjustMenu(visible);
    }

    /**
     * The comparison button shows whenever any of the five sliders is away from its midpoint. The
     * result is also returned.
     */
    private boolean isAdjusted() {
        int[] seekIds = new int[] {
            R.id.seekbar_bright, R.id.seekbar_contrast,
            R.id.seekbar_saturation, R.id.seekbar_warmth, R.id.seekbar_hue
        };
        boolean changed = false;
        for (int id : seekIds) {
            if (((SeekBar) findViewById(id)).getProgress()
                != ((SeekBar) findViewById(id)).getMax() / 2) {
                changed = true;
            }
        }
        setComparisonVisible(changed);
        return changed;
    }

    private void setComparisonVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.adjust_comparison).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adjust_comparison).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The level wraps in both directions: plus at fullLevelMax (5) goes to 0, and minus at 0 goes
     * to 5. A direction of 0 leaves the level alone but still re-applies the effect and icon.
     */
    private void changeFullLevel(int direction) {
        if (direction > 0) {
            if (fullEditLevel == fullLevelMax) {
                fullEditLevel = 0;
            } else {
                fullEditLevel++;
            }
        } else if (direction < 0) {
            if (fullEditLevel == 0) {
                fullEditLevel = fullLevelMax;
            } else {
                fullEditLevel--;
            }
        }
        graffitiView.setFullEffect(fullEditLevel, freeEffectType);
        setMenuIcon(R.id.edit_full_level, fullEditLevel);
    }

    /**
     * Selecting a preset while the offset slider is at 0 moves it to its midpoint. Its listener
     * then sends twice that progress to setOffset.
     */
    private void setOffsetPreset(int no) {
        if (graffitiView != null) graffitiView.setOffsetType(no);

        SeekBar seekbar = (SeekBar) findViewById(R.id.offset_seekbar);
        if (seekbar.getProgress() == 0) {
            seekbar.setProgress(seekbar.getMax() / 2);
        }

        // Numbers below 10 get a leading zero, so preset 2 looks up the id offset_img_02.
        String imageName = "offset_img_" + (no < 10 ? "0" + no : no);
        int id = getResources().getIdentifier(imageName, "id", getPackageName());

        // The previous preset image goes back to a white tint before the new one turns pink, so
        // only one is highlighted.
        if (offsetImageId != id) {
            ((ImageView) findViewById(offsetImageId)).setColorFilter(
                ContextCompat.getColor(this, R.color.white));
            ((ImageView) findViewById(id)).setColorFilter(
                ContextCompat.getColor(this, R.color.pink));
            offsetImageId = id;
        }
    }

    /**
     * Closes the point menu and, only if the effect changed, updates the view and moves the
     * highlight. It then labels the blur-size text for the effect, with unknown codes keeping the
     * blur label. Finally it leaves move mode or freehand-type mode, whichever is open.
     */
    private void setPointEffect(int effectType) {
        pointMenuOpen = false;

        if (pointEffectType != effectType) {
            graffitiView.setPointEdtTypeNo(effectType);
            swapEffectColors(pointEffectType, effectType);
            pointEffectType = effectType;
        }

        switchBottomMenu(R.id.edit_bottom_main_edit);

        String label = getString(R.string.e_blursize);
        switch (effectType) {
            case 32: label = getString(R.string.e_blursize); break;
            case 33: label = getString(R.string.e_mosaic); break;
            case 34: label = getString(R.string.e_mosaic_tra); break;
            case 36: label = getString(R.string.e_mosaic2); break;
            case 37: label = getString(R.string.e_mosaic_hone); break;
        }
        ((TextView) findViewById(R.id.e_txt_blursize)).setText(label);

        if (moveOpen) {
            moveOpen = false;
            graffitiView.setTouchMove(moveOpen);
            setMoveMode(moveOpen);
        } else if (typeMenuOpen) {
            typeMenuOpen = !typeMenuOpen;
            // typeMenuOpen has just become false, so the view gets the chosen point effect rather
            // than 39.
            graffitiView.setEditType(typeMenuOpen, typeMenuOpen ? 39 : pointEffectType);
            setEditTypeIcon(typeMenuOpen);
            setMenuIcon(R.id.img_blursize, blurLevel);
        }
    }

    private void setFreeEffect(int effectType) {
        // A repeated tap on the current effect does nothing. A new effect clears the preview and
        // re-applies it at the current level.
        if (freeEffectType != effectType) {
            swapEffectColors(freeEffectType, effectType);
            freeEffectType = effectType;
            graffitiView.resetFullEffect();
            graffitiView.setFullEffect(fullEditLevel, freeEffectType);
        }
    }

    /**
     * Builds the save path as the external storage root, then an app-name folder, then the app
     * name, an underscore, a timestamp and .jpg. The timestamp pattern is yyyyMMdd_HHmmss for the
     * Japanese locale and MMMddyyyy_HHmmss with US month names for all others.
     */
    public String createOutputPath() {
        long now1 = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now1);

        SimpleDateFormat format = null;

        if (Locale.getDefault().equals(Locale.JAPAN)) {
            format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
        } else {
            format = new SimpleDateFormat("MMMddyyyy_HHmmss", Locale.US);
        }

        String prePath = Environment.getExternalStorageDirectory().getPath() + "/";
        String extraPath = getString(R.string.app_name) + "/";

        prePath = prePath + extraPath;

        String photoName = getString(R.string.app_name) + "_" + format.format(calendar.getTime())
                + ".jpg";

        String path = prePath + photoName;

        // mkdir creates only the last folder level, since the storage root already exists. Its
        // result is not checked, and the path is returned either way.
        File file = new File(prePath);
        if (!file.exists()) {
            if (!file.mkdir()) {
            }
        }

        return path;
    }

    /**
     * imageLoadable is cleared by checkImageLoaded. loading is true only while LoadImageTask runs,
     * so the two together decide whether a failure is handled now or when the task ends.
     */
    boolean imageLoadable = true;
    boolean loading = false;

    /**
     * If no load is running, the failure is handled at once by going to the top screen. During a
     * load it is left for LoadImageTask.onPostExecute, which reads imageLoadable.
     */
    public void checkImageLoaded() {
        imageLoadable = false;
        if (!loading) {
            AppUtils.showCenteredToast(getApplicationContext(),
                    getString(R.string.error_load_img_for_top));
            goToTop();
        }
    }

    /**
     * The type button's long press chooses between freehand and straight lines. Opening the
     * dialog sets straightPending to the shown choice and a row tap only stores a new one; OK
     * applies it and cancel leaves straightLine unchanged.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.edit_type:
                final CharSequence[] items = new CharSequence[] {
                        getString(R.string.line_freehand),
                        getString(R.string.line_straight)
                };

                // The dialog opens on the applied style. straightPending is reset to it, so a
                // choice left over from a cancelled dialog is not carried forward.
                int selectedIndex = straightLine ? 1 : 0;
                straightPending = straightLine;

                Context dialogCtx = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    ? new android.view.ContextThemeWrapper(AEdit.this, android.R.style.Theme_DeviceDefault_Dialog)
                    : AEdit.this;
                new android.app.AlertDialog.Builder(dialogCtx)
                    .setTitle(getString(R.string.line_select_title))
                    .setSingleChoiceItems(items, selectedIndex, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            if (which == 0) {
                                setStraightLine(false);
                            } else {
                                setStraightLine(true);
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            straightLine = straightPending;
                            if (graffitiView != null) graffitiView.setFlagStraightLine(straightLine);
                            // The type button's label is updated to match the line style that is
                            // now applied.
                            setEditTypeLabel(straightLine);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                        }
                    })
                    .show();
                break;
            default:
                return false;
        }
        // Returning true marks the long press as handled.
        return true;
    }

    private void setEditTypeLabel(boolean isStraight) {
        if (isStraight) {
            ((TextView) findViewById(R.id.e_txt_edittype)).setText(getString(R.string.line_straight));
        } else {
            ((TextView) findViewById(R.id.e_txt_edittype)).setText(getString(R.string.line_freehand));
        }
    }

    /**
     * The two effect codes are set in initViews, and the two menu ids are set in onCreate right
     * after initViews. Menu switching depends on these ids to know which view to hide.
     */
    private int freeEffectType;
    private int pointEffectType;
    private int topMenuId;
    private int bottomMenuId;
    /**
     * The bitmap most recently taken for saving. It is recycled before the next save and in
     * onDestroy.
     */
    private Bitmap saveBitmap;
    /**
     * URI read from preferences in onCreate. When it holds the no-URI marker, the picker opens
     * instead.
     */
    private Uri prefImageUri;

    /**
     * Dispatches in three tiers. In either save mode only the save-type buttons respond. When the
     * point menu is open, a tap anywhere except a point effect icon just closes the menu.
     * Otherwise the full tool switch runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (mode == modeSaveSelect || mode == modeSaveConfirm) {
            switch (id) {
                case R.id.save_type01:
                case R.id.t_save_type01:
                case R.id.t_save_type01_d:
                    finishSaveSelection();
                    break;

                case R.id.save_type02:
                case R.id.t_save_type02:
                case R.id.t_save_type02_d:
                    // Type 02 and back both call switchSaveType on the view before saving, while
                    // type 01 saves with the view's current type.
                    graffitiView.switchSaveType();
                    finishSaveSelection();
                    break;

                case R.id.save_type_back:
                case R.id.t_save_type_back:
                    graffitiView.switchSaveType();
                    finishSaveSelection();
                    break;
            }
        } else if ((id != R.id.img_effect_p_blur
                && id != R.id.img_effect_p_mosa && id != R.id.img_effect_p_mosa2
                && id != R.id.img_effect_p_mosa_tra && id != R.id.img_effect_p_mosa_hon)
                && pointMenuOpen) {
            // The top menu, bottom menu and guide return to the main edit state, and the tap is
            // consumed without doing anything else.
            switchTopMenu(R.id.edit_top_main_edit);
            switchBottomMenu(R.id.edit_bottom_main_edit);

            if (graffitiView != null) {
                graffitiView.setFlagGuide(true);
            }
            pointMenuOpen = false;
        } else {
            switch (id) {

                case R.id.adjust_gone:
                    closeAdjustMenu();
                    break;

                // Undo is allowed while getbackSize is below getListSize. For example, with 3
                // entries and a back size of 3, nothing happens. Redo needs a back size above 0.
                // Neither runs while the adjust panel is open.
                case R.id.img_back :
                    if (graffitiView != null) {
                        if (!adjustOpen) {
                            if (graffitiView.getbackSize() < graffitiView.getListSize()) {
                                (new HistoryTask(AEdit.this)).execute(0);
                            }
                        }
                    }
                    break;

                case R.id.img_forward:
                    if (graffitiView != null) {
                        if (!adjustOpen) {
                            if (graffitiView.getbackSize() > 0) {
                                (new HistoryTask(AEdit.this)).execute(1);
                            }
                        }
                    }
                    break;

                case R.id.img_adjust:
                case R.id.e_txt_adjust:

                    if (graffitiView != null) {

                        // Move mode is switched off before the adjust panel toggles, so the two
                        // are never on together.
                        if(moveOpen){
                            moveOpen = false;
                            graffitiView.setTouchMove(moveOpen);
                            setMoveMode(moveOpen);
                        }

                        adjustOpen = !adjustOpen;
                        setIconActive(R.id.img_adjust, !adjustOpen);
                        setAdjustMenu(adjustOpen);
                    }
                    break;

                case R.id.img_effect_p_blur:

                    if (graffitiView != null) setPointEffect(32);
                    break;
                    
                case R.id.img_effect_p_mosa:
                    if (graffitiView != null) setPointEffect(33);
                    break;
                    
                case R.id.img_effect_p_mosa2:
                    if (graffitiView != null) setPointEffect(36);
                    break;
                case R.id.img_effect_p_mosa_tra:
                    if (graffitiView != null) setPointEffect(34);
                    break;
                case R.id.img_effect_p_mosa_hon:
                    if (graffitiView != null) setPointEffect(37);
                    break;

                case R.id.img_clear:
                case R.id.e_txt_clear:

                    if (graffitiView != null) {
                        closeAdjustMenu();
                        confirmClearAll();
                    }
                    break;

                case R.id.img_save:

                case R.id.e_txt_save:

                    // Native-ad preloading starts on each save tap, even when no image is loaded.
                    BrandAdUtil.preLoadFbNativeAd(AEdit.this);

                    if (graffitiView != null) {
                        // When the view offers a choice of save types, the panel is shown and mode
                        // waits in modeSaveSelect. Otherwise the save starts at once.
                        graffitiView.setSaveTime(true);
                        closeAdjustMenu();
                        if (graffitiView.hasSaveTypeChoice()) {
                            mode = modeSaveSelect;
                            findViewById(R.id.edit_select_save).setVisibility(android.view.View.VISIBLE);
                            mainSeekBar.setEnabled(false);
                        } else {
                        	finishSaveSelection();
                        }
                    }
                    break;

                case R.id.img_blursize:

                    if (graffitiView != null && !adjustOpen) {
                        getPackageName().substring(6, 15).equals("pointblur");
                    	// When type or move mode is active, this tap returns to point editing
                    	// instead of changing the size. typeMenuOpen is false by then, so the view
                    	// gets pointEffectType and the icon shows blurLevel.
                    	if (typeMenuOpen || moveOpen) {

                    		if(moveOpen){
                    			moveOpen = false;
                    			graffitiView.setTouchMove(moveOpen);
                    			setMoveMode(moveOpen);

                    		}

                            typeMenuOpen = false;
                            graffitiView.setEditType(typeMenuOpen, typeMenuOpen ? 39 : pointEffectType);
                            setEditTypeIcon(typeMenuOpen);
                            if (typeMenuOpen) {
                                setMenuIcon(R.id.img_blursize, 0);
                            } else {
                                setMenuIcon(R.id.img_blursize, blurLevel);
                            }
                        } else {

                            // The level cycles with wraparound. Going up from 3 gives 4, 5, 1, and
                            // going down from 3 gives 2, 1, 5.
                            if (blurDescending == false) {
                                blurLevel++;
                                if (blurLevel > 5) blurLevel = 1;
                            } else {
                                blurLevel--;
                                if (blurLevel < 1) blurLevel = 5;
                            }
                            graffitiView.setBlurSize(blurLevel);
                            setMenuIcon(R.id.img_blursize, blurLevel);

                        }
                    }
                    break;

                case R.id.img_menu:
                    if (graffitiView != null) {
                        if (!adjustOpen) {
                            // Opens the point effect menu. The next tap is handled by the
                            // pointMenuOpen check at the top of onClick.
                            pointMenuOpen = true;
                            switchBottomMenu(R.id.edit_bottom_menu_pointeffect_type);
                        }
                    }
                    break;

                case R.id.edit_type:

                	if(graffitiView != null){
                		if(!adjustOpen){
	                		// A tap on the type button while move mode is on only leaves move
	                		// mode. The next tap toggles freehand type.
	                		if(moveOpen){
	                			moveOpen = false;
	                			graffitiView.setTouchMove(moveOpen);
	                			setMoveMode(moveOpen);
	                		}else{
	                            typeMenuOpen = typeMenuOpen ? false : true;
	                            graffitiView.setEditType(typeMenuOpen, typeMenuOpen ? 39 : pointEffectType);
	                            setEditTypeIcon(typeMenuOpen);
	                            if (typeMenuOpen) {
	                                setMenuIcon(R.id.img_blursize, 0);
	                            } else {
	                                setMenuIcon(R.id.img_blursize, blurLevel);
	                            }
	                		}
                		}
                    }
                    break;

                case R.id.edit_move:
                case R.id.e_txt_move:

                    if(graffitiView != null){
                    	// The adjust panel closes before move mode toggles, so the two panels are
                    	// never open together.
                    	closeAdjustMenu();
	                    moveOpen = moveOpen ? false : true;
	                    graffitiView.setTouchMove(moveOpen);
	                    setMoveMode(moveOpen);
                    }
                    break;

                case R.id.img_fulledit:

                case R.id.e_txt_fulledit:

                    if (graffitiView != null) {
                        // Leaves move mode and the adjust panel before swapping in the full-edit
                        // menus. The preview then starts at the current level with the current
                        // full-image effect.
                        if (moveOpen) {
                            moveOpen = false;
                            graffitiView.setTouchMove(moveOpen);
                            setMoveMode(moveOpen);
                        }
                        closeAdjustMenu();
                        fullEditOpen = true;
                        switchTopMenu(R.id.edit_top_full_edit);
                        switchBottomMenu(R.id.edit_bottom_full_edit);
                        graffitiView.setFlagGuide(false);
                        graffitiView.startFullEdit();
                        graffitiView.setFullEffect(fullEditLevel, freeEffectType);
                    }
                    break;

                case R.id.img_full_plus:

                    if (graffitiView != null) {
                        // The plus button and the level icon both step the level up.
                        changeFullLevel(1);
                    }
                    break;

                case R.id.edit_full_level:

                    if (graffitiView != null) {
                        changeFullLevel(1);
                    }
                    break;

                case R.id.img_full_minus:

                    if (graffitiView != null) {
                        changeFullLevel(-1);
                    }
                    break;

                case R.id.img_full_cancel:

                    if (graffitiView != null) {
                        cancelFullEdit();
                    }
                    break;

                case R.id.img_full_fix:

                    if (graffitiView != null) {
                        // Applies the previewed effect and returns to the main menus. Back is then
                        // enabled and forward dimmed.
                        fullEditOpen = false;
                        restoreMainMenu();
                        graffitiView.applyFullEffect(freeEffectType, fullEditLevel);
                        setIconActive(R.id.img_back, true);
                        setIconActive(R.id.img_forward, false);
                    }
                    break;

                case R.id.img_effect_f_blur :
                case R.id.txt_effect_f_blur :
                    if (graffitiView != null) setFreeEffect(42);
                    break;

                case R.id.img_effect_f_mosa :
                case R.id.txt_effect_f_mosa :
                    if (graffitiView != null) setFreeEffect(43);
                    break;
                    
                case R.id.img_effect_f_mosa2 :
                case R.id.txt_effect_f_mosa2 :
                    if (graffitiView != null) setFreeEffect(46);
                    break;
                case R.id.img_effect_f_mosa_tra :
                case R.id.txt_effect_f_mosa_tra :
                    if (graffitiView != null) setFreeEffect(44);
                    break;
                case R.id.img_effect_f_mosa_hon :
                case R.id.txt_effect_f_mosa_hon :
                    if (graffitiView != null) setFreeEffect(47);
                    break;

                case R.id.move_btn_center_up :

                    if (graffitiView != null) {
                        graffitiView.moveCenterUp();
                    }
                    break;

                case R.id.move_btn_angle :

                    if (graffitiView != null) {
                        graffitiView.rotateAngle();
                    }
                    break;

                case R.id.move_btn_zoom_in :

                    if (graffitiView != null) {
                        // Each tap passes a fixed zoom factor, 1.2 for zoom in and 0.8 for zoom
                        // out.
                        graffitiView.setMoveZoom(1.2f);
                    }
                    break;

                case R.id.move_btn_zoom_out :

                    if (graffitiView != null) {
                        graffitiView.setMoveZoom(0.8f);
                    }
                    break;

                case R.id.move_btn_close :

                    if (graffitiView != null) {
                        // Leaves move mode the same way the move button does.
                        moveOpen = false;
                        graffitiView.setTouchMove(moveOpen);
                        setMoveMode(moveOpen);
                    }
                    break;

                case R.id.offset_img_00 :

                    setOffsetPreset(0);
                    break;

                case R.id.offset_img_01 :

                    setOffsetPreset(1);
                    break;

                case R.id.offset_img_02 :

                    setOffsetPreset(2);
                    break;

                // Each cancel icon returns its slider to the midpoint, and the slider's listener
                // sends the neutral value to the view.
                case R.id.img_cancel_bright:
                    resetSeekBar(R.id.seekbar_bright);
                    break;

                case R.id.img_cancel_contrast:
                    resetSeekBar(R.id.seekbar_contrast);
                    break;

                case R.id.img_cancel_saturation:
                    resetSeekBar(R.id.seekbar_saturation);
                    break;

                case R.id.img_cancel_warmth:
                    resetSeekBar(R.id.seekbar_warmth);
                    break;

                case R.id.img_cancel_hue:
                    resetSeekBar(R.id.seekbar_hue);
                    break;

                case R.id.img_offset:
                case R.id.e_txt_offset:

                    // Leaves move mode and the adjust panel before the offset menu is laid over
                    // the top bar.
                    if (moveOpen) {
                        moveOpen = false;
                        graffitiView.setTouchMove(moveOpen);
                        setMoveMode(moveOpen);
                    }
                    closeAdjustMenu();
                    setOffsetMenu(true);
                    break;
            }
        }
    }

    /**
     * Hides the point effect menu if it is open. Back uses this, and it does nothing when the menu
     * is closed.
     */
    public void closePointMenu() {
        if (pointMenuOpen) {
            switchBottomMenu(R.id.edit_bottom_main_edit);
            pointMenuOpen = false;
        }
    }

    /**
     * The offset bar is shown in place of the current top menu without changing topMenuId. Closing
     * it therefore brings back whichever top menu was showing.
     */
    public void setOffsetMenu(boolean open) {
        offsetMenuOpen = open;
        if (open) {
            if (graffitiView != null) {
                graffitiView.setOffsetMenuTime(true);
            }
            setViewVisibility(R.id.edit_top_offset, View.VISIBLE);
            setViewVisibility(topMenuId, View.GONE);
        } else {
            if (graffitiView != null) {
                graffitiView.setOffsetMenuTime(false);
            }
            setViewVisibility(R.id.edit_top_offset, View.GONE);
            setViewVisibility(topMenuId, View.VISIBLE);
        }
    }

    private void setImageUri(Uri uri) {
        imageUri = uri;
    }

    /**
     * Sets the same width on each listed view. Listing an id twice just sets it twice.
     */
    private void setViewWidths(ArrayList<Integer> ids, int width) {
        for (Integer id : ids) {
            ViewGroup.LayoutParams v = (ViewGroup.LayoutParams) findViewById(id)
                    .getLayoutParams();
            v.width = width;
            findViewById(id).setLayoutParams(v);
        }
    }

    /**
     * Makes the edit layout exactly w by h pixels so it wraps the loaded image.
     */
    public void setImageSize(int w, int h) {

        ViewGroup.LayoutParams lp1 = editLayout.getLayoutParams();

        lp1.width = w;
        lp1.height = h;
        editLayout.setLayoutParams(lp1);
    }

    /**
     * Registers this activity as the click listener for every toolbar control, dims the undo and
     * redo icons until there is history, and sets up the sliders. It runs after setContentView,
     * and it uses blurLevel, so the preferences must be read before it.
     */
    private void initViews() {

        editLayout = (RelativeLayout) findViewById(R.id.layout_edit);
        findViewById(R.id.img_fulledit).setOnClickListener(this);
        findViewById(R.id.img_save).setOnClickListener(this);
        findViewById(R.id.img_clear).setOnClickListener(this);
        findViewById(R.id.img_adjust).setOnClickListener(this);
        findViewById(R.id.img_offset).setOnClickListener(this);

        findViewById(R.id.e_txt_fulledit).setOnClickListener(this);
        findViewById(R.id.e_txt_save).setOnClickListener(this);
        findViewById(R.id.e_txt_clear).setOnClickListener(this);
        findViewById(R.id.e_txt_adjust).setOnClickListener(this);
        findViewById(R.id.e_txt_offset).setOnClickListener(this);

        findViewById(R.id.save_type01).setOnClickListener(this);
        findViewById(R.id.save_type02).setOnClickListener(this);
        findViewById(R.id.save_type_back).setOnClickListener(this);
        findViewById(R.id.t_save_type01).setOnClickListener(this);
        findViewById(R.id.t_save_type02).setOnClickListener(this);
        findViewById(R.id.t_save_type01_d).setOnClickListener(this);
        findViewById(R.id.t_save_type02_d).setOnClickListener(this);
        findViewById(R.id.t_save_type_back).setOnClickListener(this);
        
        findViewById(R.id.img_blursize).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        (((ImageView) findViewById(R.id.img_back))).setColorFilter(ContextCompat.getColor(this, R.color.black77));
        findViewById(R.id.img_forward).setOnClickListener(this);
        (((ImageView) findViewById(R.id.img_forward))).setColorFilter(ContextCompat.getColor(this, R.color.black77));
        findViewById(R.id.img_menu).setOnClickListener(this);

        setMenuIcon(R.id.img_blursize, blurLevel);

        findViewById(R.id.img_effect_p_blur).setOnClickListener(this);
        findViewById(R.id.img_effect_p_mosa).setOnClickListener(this);
        findViewById(R.id.img_effect_p_mosa2).setOnClickListener(this);
        findViewById(R.id.img_effect_p_mosa_tra).setOnClickListener(this);
        findViewById(R.id.img_effect_p_mosa_hon).setOnClickListener(this);

        findViewById(R.id.img_effect_f_blur).setOnClickListener(this);
        findViewById(R.id.img_effect_f_mosa).setOnClickListener(this);
        findViewById(R.id.img_effect_f_mosa2).setOnClickListener(this);
        findViewById(R.id.img_effect_f_mosa_tra).setOnClickListener(this);
        findViewById(R.id.img_effect_f_mosa_hon).setOnClickListener(this);

        findViewById(R.id.img_full_fix).setOnClickListener(this);
        findViewById(R.id.img_full_plus).setOnClickListener(this);
        findViewById(R.id.img_full_cancel).setOnClickListener(this);
        findViewById(R.id.img_full_minus).setOnClickListener(this);

        findViewById(R.id.txt_effect_f_blur).setOnClickListener(this);
        findViewById(R.id.txt_effect_f_mosa).setOnClickListener(this);
        findViewById(R.id.txt_effect_f_mosa2).setOnClickListener(this);
        findViewById(R.id.txt_effect_f_mosa_tra).setOnClickListener(this);
        findViewById(R.id.txt_effect_f_mosa_hon).setOnClickListener(this);

        findViewById(R.id.edit_full_level).setOnClickListener(this);
        findViewById(R.id.move_btn_zoom_in).setOnClickListener(this);
        findViewById(R.id.move_btn_zoom_out).setOnClickListener(this);
        findViewById(R.id.move_btn_center_up).setOnClickListener(this);
        findViewById(R.id.move_btn_angle).setOnClickListener(this);
        findViewById(R.id.move_btn_close).setOnClickListener(this);

        offsetImageId = R.id.offset_img_00;
        findViewById(R.id.offset_img_00).setOnClickListener(this);
        findViewById(R.id.offset_img_01).setOnClickListener(this);
        findViewById(R.id.offset_img_02).setOnClickListener(this);
        ((ImageView) findViewById(offsetImageId)).setColorFilter(
            ContextCompat.getColor(this, R.color.pink));

        // Highlight the default point and full effects
        pointEffectType = 32;
        freeEffectType = 42;
        // swapEffectColors(33, 32) clears the point mosaic highlight and lights point blur. The
        // second call does the same for the full-image effects, moving from 43 to 42.
        swapEffectColors(33, pointEffectType);
        swapEffectColors(43, freeEffectType);
        
        findViewById(R.id.edit_type).setOnLongClickListener(this);
        findViewById(R.id.edit_type).setOnClickListener(this);
        findViewById(R.id.edit_move).setOnClickListener(this);

        mainSeekBar = (SeekBar) findViewById(R.id.amain_seekbar);
        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to width 1, and any other value to twice the progress, so 10
                // gives 20. The width is sent to the view at once if one exists.
                if (progress == 0) {
                    pathSize = 1;
                } else {
                    pathSize = progress * 2;
                }
                if (graffitiView != null) {
                    graffitiView.setPathSize(pathSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SeekBar seekbar = (SeekBar) findViewById(R.id.offset_seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last doubled value, so releasing the thumb sends it to the view once more.
            int offsetValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.offsetValue = progress * 2;
                if (graffitiView != null) {
                    graffitiView.setOffset(progress * 2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (graffitiView != null) {
                    graffitiView.setOffset(offsetValue);
                }
            }
        });

        findViewById(R.id.img_cancel_bright).setOnClickListener(this);
        findViewById(R.id.img_cancel_saturation).setOnClickListener(this);
        findViewById(R.id.img_cancel_contrast).setOnClickListener(this);
        findViewById(R.id.img_cancel_hue).setOnClickListener(this);
        findViewById(R.id.img_cancel_warmth).setOnClickListener(this);
        findViewById(R.id.adjust_gone).setOnClickListener(this);

        ((ImageView) findViewById(R.id.adjust_comparison)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the comparison button shows the original image, and lifting the finger
                // restores the edited one. Returning true keeps the button receiving events until
                // ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (graffitiView != null) {
                        graffitiView.setFlag_seeOriginal(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (graffitiView != null) {
                        graffitiView.setFlag_seeOriginal(false);
                    }
                }
                return true;
            }
        });

        ((SeekBar) findViewById(R.id.seekbar_bright))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (graffitiView != null) {
                            // Brightness is sent centered around zero: progress 50 sends 0 and
                            // progress 70 sends 20.
                            graffitiView.setBrightPaint(progress - 50);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        showOnlyLayout(true, R.id.layout_seek_bright);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isAdjusted();
                        showOnlyLayout(false, R.id.layout_seek_bright);
                    }
                });

        ((SeekBar) findViewById(R.id.seekbar_contrast))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (graffitiView != null) {
                            // Contrast is passed as the raw progress.
                            graffitiView.setContrast(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        showOnlyLayout(true, R.id.layout_seek_contrast);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isAdjusted();
                        showOnlyLayout(false, R.id.layout_seek_contrast);
                    }
                });

        ((SeekBar) findViewById(R.id.seekbar_saturation))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (graffitiView != null) {
                            graffitiView.setSaturation(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        showOnlyLayout(true, R.id.layout_seek_saturation);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isAdjusted();
                        showOnlyLayout(false, R.id.layout_seek_saturation);
                    }
                });

        ((SeekBar) findViewById(R.id.seekbar_warmth))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (graffitiView != null) {
                            // Progress 0 is raised to 1 before it reaches setWarmth.
                            if (progress == 0) progress = 1;
                            graffitiView.setWarmth(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        showOnlyLayout(true, R.id.layout_seek_warmth);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isAdjusted();
                        showOnlyLayout(false, R.id.layout_seek_warmth);
                    }
                });

        ((SeekBar) findViewById(R.id.seekbar_hue))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (graffitiView != null) {
                            // Hue is centered: progress 180 sends 0 and progress 0 sends -180.
                            graffitiView.setHue(progress - 180);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        showOnlyLayout(true, R.id.layout_seek_hue);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isAdjusted();
                        showOnlyLayout(false, R.id.layout_seek_hue);
                    }
                });
    }

    /**
     * If a view already exists, it swaps in the new image and resets controls and history icons.
     * Otherwise it builds the view on the UI thread and sizes the layout to it. Any exception
     * shows the load error and reopens the picker.
     */
    private void loadImage(Uri uri) {
        if (uri != null) {
            try {
                if (graffitiView != null) {
                    graffitiView.changeImage(uri);
                    resetControls();
                    setIconActive(R.id.img_back, false);
                    setIconActive(R.id.img_forward, false);
                } else {
                    graffitiView = new GraffitiView(AEdit.this, uri);
                    graffitiView.setBlurSize(blurLevel);
                    editLayout.addView(graffitiView);
                    setImageSize((int) graffitiView.getViewW(), (int) graffitiView.getViewH());
                    graffitiView.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showCenteredToast(getApplicationContext(),
                        getString(R.string.error_load_img_for_select));
                pickImage();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void loadImageAsync(Uri uri) {
        if (uri != null) {
            try {
                // A failure to start the task shows the load error and reopens the picker. Load
                // failures after the task starts are handled in LoadImageTask.onPostExecute.
                new LoadImageTask(AEdit.this)
                        .execute(uri);
            } catch (Exception e) {
                AppUtils.showCenteredToast(getApplicationContext(),
                        getString(R.string.error_load_img_for_select));
                pickImage();
            }
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

    	// The fullscreen flag is added before setContentView so the layout is first measured
    	// without the status bar.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aedit);

        prefImageUri = null;

        loadBannerAd(R.id.edit_adView_banner);
        initInterstitial();

        try {
            Intent intent = getIntent();
            fromCrop = intent.getBooleanExtra("From_ACropActivity_Cropped", false);
        } catch (Exception e) {
        }

        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            prefImageUri = Uri.parse(setting.getString(getString(R.string.set_img_uri),
                    getString(R.string.setvalue_no_uri)));
        } catch (Exception e) {
        }

        // A stored value of the wrong type throws here. That leaves the remaining fields at their
        // defaults.
        try {
            blurLevel = setting.getInt(getString(R.string.set_blur_level), 3);
            savedCount = setting.getInt(getString(R.string.set_saved_count), 0);
            askRatings = setting.getBoolean(getString(R.string.set_ask_ratings), true);
            blurDescending = setting.getBoolean(getString(R.string.set_blur_dec_order), false);
        } catch (Exception e) {
        }

        // Rating requests are only kept for the Japanese locale
        if (askRatings == true) {
            if (!Locale.getDefault().equals(Locale.JAPAN)) {
                askRatings = false;
                try {
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putBoolean(getString(R.string.set_ask_ratings), askRatings);
                    editor.apply();
                } catch (Exception e) {
                }
            }
        }

        // initViews must run before the menu ids are set and before layoutToolSizes, because both
        // need the views the layout created.
        initViews();
        topMenuId = R.id.edit_top_main_edit;
        bottomMenuId = R.id.edit_bottom_main_edit;
        layoutToolSizes();

        // With no stored image URI the picker opens. Otherwise the stored image loads in the
        // background.
        if (prefImageUri == null || prefImageUri.toString().equals(getString(R.string.setvalue_no_uri))) {
            if (graffitiView == null) {
                System.gc();
                AppUtils.showCenteredToast(getApplicationContext(), getString(R.string.error_load_img_for_select));
                pickImage();
            }
        } else {
            loadImageAsync(prefImageUri);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the save bitmap, releases the view and destroys the banner before the view tree
        // is cleaned. blurLevel is then written back so the next session starts at the same level.
        recycleBitmap(saveBitmap);
        saveBitmap = null;
        if (graffitiView != null) {
            graffitiView.release();
        }

        if (adView != null) {
            adView.destroy();
        }

        System.gc();

        try {
            cleanupView(findViewById(R.id.activity_aedit));
        } catch (Exception e) {
        }

        System.gc();

        try {
            Resources resource = getResources();
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = setting.edit();
            editor.putInt(resource.getString(R.string.set_blur_level), blurLevel);
            editor.apply();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Cleared before super.onPause so a save that completes while paused returns to editing
        // instead of opening a screen.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        resumed = true;
    }

    /**
     * Back closes the innermost open panel first, in this order: point menu, full edit, move mode,
     * offset bar, adjust panel. With none open it acts on mode. Other keys return false and are
     * left to the system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (pointMenuOpen) {
            	closePointMenu();

            } else if(fullEditOpen){
                cancelFullEdit();

            } else if(moveOpen){
            	// moveOpen is true here, so the toggle switches move mode off.
            	moveOpen = moveOpen ? false : true;
                graffitiView.setTouchMove(moveOpen);
                setMoveMode(moveOpen);

            } else if(offsetMenuOpen){
            	setOffsetMenu(false);

            } else if (adjustOpen) {
            	closeAdjustMenu();

            } else {
                switch (mode) {
                    case modeEdit:
                        // Without a loaded image, back goes straight to the top screen. Otherwise
                        // it asks for confirmation first.
                        if (graffitiView == null) {
                            goToTop();
                        } else {
                            showConfirmDialog(dialogExit);
                        }
                        break;

                    case modeSaveConfirm:
                        // Back during a running save returns to edit mode. Back while choosing a
                        // save type asks before leaving the save flow.
                        mode = modeEdit;
                        returnToEdit();
                        break;

                    case modeSaveSelect:
                        showConfirmDialog(dialogSaveBack);
                        break;
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }
}
