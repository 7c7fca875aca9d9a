/*
 * Runs the editor activity end to end under Robolectric: each test stores a noise picture as PNG,
 * opens the editor on it, clicks buttons, sends finger strokes to the drawing view and compares
 * what the view draws with the picture pixel by pixel. The helpers run queued main-looper work
 * after each action, so each assertion sees a settled screen. The 200 by 200 view area set before
 * each test makes a 200-pixel picture show at scale 1, so screen pixels and picture pixels match
 * one to one.
 */
package com.mibenex.oceans.flying.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibenex.oceans.flying.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.co.pointblur.android.app.quick.GraffitiView;

@RunWith(RobolectricTestRunner.class)
public class AEditTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private ActivityController<AEdit> ctl;
    private AEdit a;
    private Bitmap pic;

    @Before
    public void setUp() {
        // Background tasks run inline, so picture loading and saving finish before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The support FileProvider keeps its roots for the process; each test has new folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A 200 by 200 area gives fitScale 1 for 200-pixel pictures and 0.5 for 400-pixel ones.
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putInt(c.getString(R.string.set_view_width), 200)
                .putInt(c.getString(R.string.set_view_height), 200).commit();
    }

    /** A noise picture of size x size written as PNG into the files dir. */
    private Uri picture(int size) throws Exception {
        pic = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Seeded by size, so each size always gives the same picture; random colours mean any blur
        // or mosaic changes almost every pixel.
        Random r = new Random(size);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++)
            pic.setPixel(x, y, 0xFF000000 | r.nextInt(0x1000000));
        File f = new File(c.getFilesDir(), "pic" + size + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return Uri.fromFile(f);
    }

    /** Opens the editor as ATop leaves it: the picture under set_img_uri, a 200x200 view area. */
    private void open(Uri uri) {
        // Null stores no URI, leaving the activity to handle a missing picture.
        if (uri != null) PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putString(c.getString(R.string.set_img_uri), uri.toString()).commit();
        ctl = Robolectric.buildActivity(AEdit.class).setup();
        a = ctl.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GraffitiView view() {
        // The drawing view is the first child of layout_edit; with no child this gives null.
        return (GraffitiView) ((ViewGroup) a.findViewById(R.id.layout_edit)).getChildAt(0);
    }

    private void click(int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            idle();
        }
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean active(int id) {
        // An icon counts as active when it has no colour filter.
        return ((ImageView) a.findViewById(id)).getColorFilter() == null;
    }

    /** What the drawing view shows. */
    private Bitmap screen() {
        GraffitiView v = view();
        // Draws the view at its own size, which is what the user sees.
        Bitmap b = Bitmap.createBitmap((int) v.getViewW(), (int) v.getViewH(),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A finger going down at the first point, through the others, up at the last. */
    private void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is the down point, the last the up point and any between are moves;
            // timestamps rise 1 ms per coordinate.
            int act = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, act, xy[i], xy[i + 1], 0);
            view().dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling once after the whole stroke lets posted work such as icon updates run.
        idle();
    }

    private static boolean same(Bitmap b, Bitmap ref, int x, int y) {
        return b.getPixel(x, y) == ref.getPixel(x, y);
    }

    private int changedInRow(Bitmap b, Bitmap ref, int y) {
        int n = 0;
        // Number of pixels in row y that differ from the reference.
        for (int x = 0; x < b.getWidth(); x++) if (!same(b, ref, x, y)) n++;
        return n;
    }

    private void back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private File savedJpeg() {
        File[] files = new File(Environment.getExternalStorageDirectory(),
                c.getString(R.string.app_name)).listFiles();
        // Exactly one saved file is expected in the app-name folder of external storage.
        assertEquals(1, files.length);
        return files[0];
    }

    // ---- editing end to end ----

    @Test
    public void loadsTheStoredPictureInTheBackground() throws Exception {
        // At scale 1 with neutral colours the view draws the picture unchanged.
        open(picture(200));
        assertEquals(200, a.findViewById(R.id.layout_edit).getLayoutParams().width);
        assertTrue(screen().sameAs(pic));
    }

    @Test
    public void eachPointEffectChangesOnlyThePixelsUnderTheStroke() throws Exception {
        open(picture(200));
        ((SeekBar) a.findViewById(R.id.amain_seekbar)).setProgress(4);
        int[] types = { R.id.img_effect_p_blur, R.id.img_effect_p_mosa, R.id.img_effect_p_mosa2,
                R.id.img_effect_p_mosa_tra, R.id.img_effect_p_mosa_hon };
        // One horizontal stroke per effect, at rows 20, 60, 100, 140 and 180.
        for (int i = 0; i < 5; i++) {
            click(R.id.img_menu, types[i]);
            stroke(20, 20 + 40 * i, 180, 20 + 40 * i);
        }
        Bitmap s = screen();
        for (int y = 0; y < 200; y++) {
            // Distance of row y from the nearest stroke line, since every line has y % 40 == 20.
            int near = Math.abs(y % 40 - 20);
            // Rows within 1 pixel of a line must mostly change and rows more than 5 away not at
            // all, so the stroke reaches no more than 5 rows either side.
            if (near <= 1) assertTrue("row " + y, changedInRow(s, pic, y) > 150);
            if (near > 5) assertEquals("row " + y, 0, changedInRow(s, pic, y));
        }
        assertEquals(5, view().getListSize());
        // Only the last chosen effect's label is pink; the first has gone back to the normal
        // colour.
        assertEquals(a.getColor(R.color.pink),
                ((TextView) a.findViewById(R.id.txt_effect_p_mosa_hon)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.txtcolor),
                ((TextView) a.findViewById(R.id.txt_effect_p_blur)).getCurrentTextColor());
    }

    @Test
    public void undoRedoAndClearAllWithTheirIcons() throws Exception {
        open(picture(200));
        stroke(20, 50, 180, 50);
        Bitmap one = screen();
        stroke(20, 150, 180, 150);
        Bitmap two = screen();
        // After strokes, back is active and forward is not.
        assertTrue(active(R.id.img_back) && !active(R.id.img_forward));
        click(R.id.img_back);
        assertTrue(screen().sameAs(one) && active(R.id.img_back) && active(R.id.img_forward));
        click(R.id.img_back);
        // With both undone the screen is the picture again and back is inactive.
        assertTrue(screen().sameAs(pic) && !active(R.id.img_back) && active(R.id.img_forward));
        click(R.id.img_forward, R.id.img_forward);
        assertTrue(screen().sameAs(two) && active(R.id.img_back) && !active(R.id.img_forward));
        click(R.id.img_back);
        // A stroke after an undo drops the undone step, so forward goes inactive and two steps
        // remain.
        stroke(20, 100, 180, 100);
        assertTrue(active(R.id.img_back) && !active(R.id.img_forward));
        assertEquals(2, view().getListSize());
        click(R.id.img_clear);
        // Clear all acts only after the dialog is confirmed.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen().sameAs(pic) && !active(R.id.img_back) && !active(R.id.img_forward));
        assertEquals(0, view().getListSize());
    }

    @Test
    public void adjustBarsCompareAndReset() throws Exception {
        open(picture(200));
        click(R.id.img_adjust);
        assertTrue(shown(R.id.sub_menu_adjust));
        // A stroke with the adjust menu open is not painted or recorded.
        stroke(20, 50, 180, 50);
        assertEquals(0, view().getListSize());
        int[] bars = { R.id.seekbar_bright, R.id.seekbar_contrast, R.id.seekbar_saturation,
                R.id.seekbar_warmth, R.id.seekbar_hue };
        for (int id : bars) {
            SeekBar sb = a.findViewById(id);
            SeekBar.OnSeekBarChangeListener l =
                    ((ShadowSeekBar) shadowOf(sb)).getOnSeekBarChangeListener();
            l.onStartTrackingTouch(sb);
            sb.setProgress(sb.getMax() * 3 / 4);
            l.onStopTrackingTouch(sb);
            Bitmap s = screen();
            assertFalse(s.sameAs(pic));
            assertTrue(shown(R.id.adjust_comparison));
            View cmp = a.findViewById(R.id.adjust_comparison);
            // Holding the comparison button shows the picture without adjustments; releasing shows
            // the adjusted screen again.
            cmp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertTrue(screen().sameAs(pic));
            cmp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertTrue(screen().sameAs(s));
        }
        // The comparison button stays while any adjustment is left, and goes once the last is
        // reset.
        click(R.id.img_cancel_bright, R.id.img_cancel_contrast, R.id.img_cancel_saturation,
                R.id.img_cancel_warmth);
        assertTrue(shown(R.id.adjust_comparison));
        click(R.id.img_cancel_hue);
        assertFalse(shown(R.id.adjust_comparison));
        assertTrue(screen().sameAs(pic));
    }

    @Test
    public void movedZoomedAndTurnedStrokesLandOnThePicturePixels() throws Exception {
        open(picture(200));
        click(R.id.edit_move);
        assertTrue(shown(R.id.edit_bottom_move));
        click(R.id.move_btn_zoom_in, R.id.move_btn_zoom_in, R.id.move_btn_angle);
        // In move mode this drag pans the picture 30 pixels right and records nothing.
        stroke(100, 100, 130, 100);
        assertEquals(0, view().getListSize());
        click(R.id.move_btn_close);
        assertTrue(shown(R.id.edit_bottom_main_edit));
        ((SeekBar) a.findViewById(R.id.amain_seekbar)).setProgress(2);
        // view point v -> picture: unpan (30, 0), unturn 90 degrees, unzoom 1.44 about the centre
        stroke(150, 100, 150, 101);
        Bitmap out = view().getSaveImg();
        // With two zoom-ins giving 1.44, the point works out to about (100, 86), so that pixel
        // changes.
        assertFalse(same(out, pic, 100, 86));
        // Where an unmoved view would have painted, the picture is unchanged.
        assertTrue(same(out, pic, 120, 100) && same(out, pic, 150, 100));
        // These clicks must leave move mode.
        click(R.id.edit_move, R.id.move_btn_center_up, R.id.img_blursize);
        assertFalse(shown(R.id.edit_bottom_move));
    }

    @Test
    public void fullEditPreviewsLevelsAndAppliesOneStep() throws Exception {
        open(picture(200));
        click(R.id.img_fulledit);
        assertTrue(shown(R.id.edit_bottom_full_edit) && shown(R.id.edit_top_full_edit));
        Bitmap blur = screen();
        // Opening full edit shows a blur preview at once.
        assertFalse(blur.sameAs(pic));
        int[] types = { R.id.img_effect_f_mosa, R.id.img_effect_f_mosa2,
                R.id.img_effect_f_mosa_tra, R.id.img_effect_f_mosa_hon };
        Bitmap[] seen = new Bitmap[] { blur, null, null, null, null };
        for (int i = 0; i < 4; i++) {
            click(types[i]);
            seen[i + 1] = screen();
            // Each full type must draw something different from every type before it.
            for (int j = 0; j <= i; j++) assertFalse(seen[i + 1].sameAs(seen[j]));
        }
        click(R.id.img_full_plus, R.id.img_full_plus, R.id.img_full_plus);
        // After three pluses no effect is shown; one minus brings an effect back.
        assertTrue(screen().sameAs(pic));
        click(R.id.img_full_minus);
        Bitmap five = screen();
        click(R.id.img_full_fix);
        assertTrue(shown(R.id.edit_bottom_main_edit) && active(R.id.img_back));
        // Fixing keeps what was previewed and records one undoable step.
        assertTrue(screen().sameAs(five));
        assertEquals(1, view().getListSize());
        click(R.id.img_fulledit, R.id.img_full_cancel);
        // Reopening and cancelling full edit leaves the fixed effect.
        assertTrue(screen().sameAs(five));
        click(R.id.img_back);
        assertTrue(screen().sameAs(pic));
    }

    @Test
    public void savesTheEditedPictureAsJpegAndOpensTheSaveScreen() throws Exception {
        open(picture(200));
        click(R.id.img_fulledit, R.id.img_effect_f_mosa2, R.id.img_full_fix);
        Bitmap edited = screen();
        click(R.id.img_save);
        File f = savedJpeg();
        assertTrue(f.getName().startsWith(c.getString(R.string.app_name) + "_"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
        Bitmap jpeg = BitmapFactory.decodeFile(f.getPath());
        long diff = 0;
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++)
            diff += Math.abs((jpeg.getPixel(x, y) & 0xFF) - (edited.getPixel(x, y) & 0xFF));
        assertTrue("mean " + diff / 40000, diff / 40000 < 6);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ASave.class.getName(), next.getComponent().getClassName());
        // The save screen is started with the rating extra false in this setup.
        assertFalse(next.getBooleanExtra("SEND_AKE_RATING", true));
    }

    @Test
    public void backClosesPanelsFirstThenAsksBeforeLeaving() throws Exception {
        open(picture(200));
        click(R.id.img_menu);
        // Back closes the open panel first and does not leave the editor.
        back();
        assertTrue(shown(R.id.edit_bottom_main_edit) && !a.pointMenuOpen);
        click(R.id.img_fulledit);
        back();
        // Back from full edit drops the preview.
        assertTrue(shown(R.id.edit_top_main_edit) && !a.fullEditOpen && screen().sameAs(pic));
        click(R.id.edit_move);
        back();
        assertFalse(shown(R.id.edit_bottom_move));
        click(R.id.img_offset, R.id.img_menu, R.id.offset_img_01);
        assertFalse(shown(R.id.edit_top_main_edit));
        back();
        // Back from the offset choice brings the main top bar back.
        assertTrue(shown(R.id.edit_top_main_edit) && !shown(R.id.edit_top_offset));
        stroke(20, 50, 180, 50);
        // Strokes still work after panels are closed this way.
        assertEquals(1, view().getListSize());
        click(R.id.img_adjust);
        back();
        assertFalse(a.adjustOpen);
        assertFalse(a.isFinishing());
        back();
        // With no panel open, back asks first and leaves only after yes, going to the start
        // screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(ATop.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- edge cases ----

    @Test
    public void loadFallsBackToThePicker() throws Exception {
        open(null);
        // With no stored picture the editor opens the content picker.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(400)));
        idle();
        // A 400-pixel picture in the 200 area gives a 200-pixel view.
        assertEquals(200, (int) view().getViewW());
        assertEquals(200, a.findViewById(R.id.layout_edit).getLayoutParams().width);
        stroke(20, 50, 180, 50);
        click(R.id.edit_move);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(200)));
        idle();
        // A new pick, even in move mode, clears history and the screen and allows painting again.
        assertTrue(screen().sameAs(pic) && !active(R.id.img_back));
        assertEquals(0, view().getListSize());
        stroke(20, 50, 180, 50);
        assertEquals(1, view().getListSize());

        File bad = new File(c.getFilesDir(), "bad.png");
        // An empty file cannot be decoded.
        new FileOutputStream(bad).close();
        open(Uri.fromFile(bad));
        assertEquals(c.getString(R.string.error_load_img_for_select),
                ShadowToast.getTextOfLatestToast());
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // No drawing view is made when loading fails.
        assertEquals(null, view());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(bad)));
        idle();
        // Picking an unreadable picture again ends the editor.
        assertTrue(a.isFinishing());
    }

    @Test
    public void eraserStraightLineOffsetAndLevelOptions() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putBoolean(c.getString(R.string.set_blur_dec_order), true).commit();
        open(picture(200));
        ((SeekBar) a.findViewById(R.id.amain_seekbar)).setProgress(4);
        stroke(20, 40, 180, 40);
        click(R.id.edit_type);
        ((SeekBar) a.findViewById(R.id.amain_seekbar)).setProgress(6);
        // An eraser stroke wider than the first restores every pixel.
        stroke(10, 40, 190, 40);
        assertTrue(screen().sameAs(pic));
        click(R.id.edit_type);

        a.findViewById(R.id.edit_type).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer(AlertDialog.BUTTON_POSITIVE);
        // a cancelled row tap is not applied by a later OK
        a.findViewById(R.id.edit_type).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answer(AlertDialog.BUTTON_NEGATIVE);
        a.findViewById(R.id.edit_type).performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        stroke(20, 100, 100, 70, 180, 100);
        Bitmap s = screen();
        // The stroke through (100, 70) became one straight line along row 100, so row 70 is
        // untouched.
        assertTrue(changedInRow(s, pic, 100) > 150);
        assertEquals(0, changedInRow(s, pic, 70));

        click(R.id.img_offset, R.id.offset_img_00);
        assertTrue(shown(R.id.edit_top_offset));
        // The first stroke only closes the offset panel and paints nothing.
        stroke(20, 190, 180, 190);
        assertFalse(shown(R.id.edit_top_offset));
        assertTrue(screen().sameAs(s));
        stroke(20, 190, 180, 190);
        s = screen();
        // With the offset on, a stroke along row 190 paints row 140 instead.
        assertTrue(changedInRow(s, pic, 140) > 150);
        assertEquals(0, changedInRow(s, pic, 190));

        click(R.id.img_blursize);
        ctl.pause().stop().destroy();
        // The level set here is stored when the activity is destroyed.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(c)
                .getInt(c.getString(R.string.set_blur_level), 0));
    }

    @Test
    public void saveTypeChoiceRatingAndWriteFailure() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putInt(c.getString(R.string.set_saved_count), 3).commit();
        open(picture(200));
        click(R.id.img_save);
        // With the Japanese locale and this save count, the save screen is asked to show the
        // rating.
        assertTrue(shadowOf(a).getNextStartedActivityForResult().intent
                .getBooleanExtra("SEND_AKE_RATING", false));
        savedJpeg().delete();
        Locale.setDefault(Locale.US);

        open(picture(400));
        click(R.id.img_save);
        // A picture shown reduced offers the choice of save size.
        assertTrue(shown(R.id.edit_select_save));
        click(R.id.save_type02);
        assertFalse(shown(R.id.edit_select_save));
        File f = savedJpeg();
        // Type 2 saves at view size, type 1 at picture size.
        assertEquals(200, BitmapFactory.decodeFile(f.getPath()).getWidth());
        f.delete();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        click(R.id.img_save, R.id.save_type01);
        f = savedJpeg();
        assertEquals(400, BitmapFactory.decodeFile(f.getPath()).getWidth());

        File dir = f.getParentFile();
        for (File g : dir.listFiles()) g.delete();
        dir.delete();
        // A file where the folder should be makes the save fail.
        dir.createNewFile();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        click(R.id.img_save, R.id.save_type01);
        assertEquals(c.getString(R.string.save_error_file), ShadowToast.getTextOfLatestToast());
        // After a failed save the editor stays open and painting still works.
        assertNotEquals(null, view());
        stroke(20, 50, 180, 50);
        assertEquals(1, view().getListSize());
    }
}
