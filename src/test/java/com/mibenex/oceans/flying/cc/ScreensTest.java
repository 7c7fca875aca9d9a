/*
 * Robolectric tests that drive the app's screens one after another. They cover the info screen
 * from the top screen, the bucket grid into the picture pager and on to crop or edit, the crop
 * frame into the editor, and the save screen. The screens pass the chosen picture through the
 * default preferences key set_img_uri, which the tests read back. The grid and pager share the
 * static list BucketLoader.images. The helpers read the bitmap an ImageView shows, send a touch
 * drag, name the next started activity, and search a view tree for the editor's GraffitiView.
 */
package com.mibenex.oceans.flying.cc;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenex.oceans.flying.R;
import com.mibenex.oceans.flying.cc.gallery.BucketLoader;

import jp.co.pointblur.android.app.quick.GraffitiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static com.mibenex.oceans.flying.cc.FakeMediaStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A new instance is made for each test, so these three fields are fetched again each time from
     * Robolectric's application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Generated pictures are written here.
     */
    private final File dir = app.getCacheDir();
    /**
     * The same preferences the screens use, so a test can seed keys before a screen starts and
     * check what the screen wrote.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Returns the bitmap a view displays, or null while nothing is set, so callers can poll it
     * until a background load lands. Any drawable that is not a BitmapDrawable or a
     * TransitionDrawable fails the cast.
     */
    static Bitmap shown(ImageView view) {
        // During a fade the TransitionDrawable holds two layers, and layer 1 is the one being
        // faded in, the loaded picture.
        if (view.getDrawable() instanceof TransitionDrawable)
            return ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1))
                    .getBitmap();
        return view.getDrawable() == null ? null
                : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Sends one gesture as down, a single move straight to the end point, then up. All three
     * events share the down time t, with event times t, t+20 and t+30, so the view treats them as
     * one drag.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // MotionEvent times use the uptime clock, which Robolectric's shadow clock drives.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * OK on the info screen gives a result that keeps the top screen open. Leaving with back gives
     * a result that makes it finish.
     */
    @Test
    public void infoOkReturnsToTopAndAnythingElseClosesIt() {
        ATop top = Robolectric.buildActivity(ATop.class).setup().get();
        top.findViewById(R.id.top_info).performClick();
        // The recorded start keeps the intent and request code, and the same intent is passed back
        // with each result below.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(AInfo.class.getName(), started.intent.getComponent().getClassName());

        AInfo info = Robolectric.buildActivity(AInfo.class, started.intent).setup().get();
        info.findViewById(R.id.info_ok).performClick();
        // Robolectric does not carry results between activities, so the info screen's result code
        // is delivered to the top screen by hand, with null data.
        shadowOf(top).receiveResult(started.intent, shadowOf(info).getResultCode(), null);
        assertFalse(top.isFinishing());

        // A fresh info screen is needed because the first one has already given its result.
        AInfo left = Robolectric.buildActivity(AInfo.class, started.intent).setup().get();
        left.onBackPressed();
        shadowOf(top).receiveResult(started.intent, shadowOf(left).getResultCode(), null);
        assertTrue(top.isFinishing());
    }

    @Test
    public void gridListsBucketsAndPagerCropsOrEditsTheShownPicture() throws Exception {
        install();
        // Both pictures go in bucket 7, Camera, with last arguments 100 and 300. The asserts below
        // show the larger one first, so green is picture 0 and red is picture 1.
        Uri red = insert(app, picture(new File(dir, "r.png"), 60, 40, Color.RED), 7, "Camera", 100);
        Uri green = insert(app, picture(new File(dir, "g.png"), 60, 40, Color.GREEN), 7, "Camera",
                300);
        // Blue alone in bucket 9 makes a second bucket, so the grid shows two cells and Camera
        // leads with a count of 2.
        insert(app, picture(new File(dir, "b.png"), 60, 40, Color.BLUE), 9, "Shots", 200);

        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        GridView gridView = grid.findViewById(R.id.grid_view);
        assertEquals(2, gridView.getAdapter().getCount());
        View cell = gridView.getAdapter().getView(0, null, gridView);
        assertEquals("Camera (2)",
                ((TextView) cell.findViewById(R.id.grid_item_label)).getText().toString());

        // Clicking bucket 0 fills the static BucketLoader.images with its two pictures, and the
        // grid now lists pictures.
        gridView.performItemClick(null, 0, 0);
        assertEquals(2, BucketLoader.images.size());
        ImageView thumb = gridView.getAdapter().getView(1, null, gridView)
                .findViewById(R.id.grid_item_image);
        // Thumbnails decode in the background, so the test polls until the cell shows a bitmap.
        waitFor(() -> shown(thumb) != null);
        assertTrue(isColor(Color.RED, shown(thumb).getPixel(5, 5)));

        // Picture 1 (red) opens the pager with extra_image 1, and the pager starts on that page.
        gridView.performItemClick(null, 1, 1);
        Intent toPager = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, toPager.getIntExtra("extra_image", -1));
        ImageDetailActivity pager =
                Robolectric.buildActivity(ImageDetailActivity.class, toPager).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.pager);
        assertEquals(1, viewPager.getCurrentItem());
        // Page content also loads asynchronously, and pageColor reads 0 until it arrives.
        waitFor(() -> pageColor(viewPager) == Color.RED);
        assertEquals(Color.RED, pageColor(viewPager));

        // A rightward drag from x 50 to 250 goes back one page, from 1 to 0, which shows green.
        drag(viewPager, 50, 100, 250, 100);
        assertEquals(0, viewPager.getCurrentItem());
        waitFor(() -> pageColor(viewPager) == Color.GREEN);
        assertEquals(Color.GREEN, pageColor(viewPager));

        // Crop stores the current page's picture under set_img_uri and starts ACrop. It also keeps
        // the pager in the static lastActivity.
        pager.findViewById(R.id.detail_image_crop).performClick();
        assertEquals(green.toString(), prefs.getString("set_img_uri", null));
        assertEquals(ACrop.class.getName(), next(pager));
        assertSame(pager, ImageDetailActivity.lastActivity);

        // Enter starts AEdit and finishes the grid screen.
        pager.findViewById(R.id.detail_image_enter).performClick();
        assertEquals(AEdit.class.getName(), next(pager));
        assertTrue(grid.isFinishing());

        // A new grid shows the Camera title and still has red at index 1, because
        // BucketLoader.images is static and outlives the finished screens.
        ImageGridActivity again = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        assertEquals("Camera",
                ((TextView) again.findViewById(R.id.grid_title)).getText().toString());
        assertEquals(ContentUris.parseId(red), BucketLoader.images.get(1).getId());
    }

    /**
     * Each call takes the next recorded start from the shadow, so consecutive calls return starts
     * in order.
     */
    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Returns the pixel at 5,5 of the current page's image, or 0 while the fragment view or its
     * bitmap is not there yet. Zero never equals RED or GREEN, so the waits keep polling.
     */
    private static int pageColor(ViewPager pager) {
        // The pager also holds the pages beside the current one: look in the current one's view.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()))
                .getView();
        ImageView image = page == null ? null : page.findViewById(R.id.detail_fragment_image);
        return image == null || shown(image) == null ? 0 : shown(image).getPixel(5, 5);
    }

    @Test
    public void cropOfAMovedAndResizedFrameIsLoadedByTheEditor() throws Exception {
        // The frame is moved below to 200,100-400,300 in picture pixels. The red area drawn here
        // covers exactly that square, so both corners of the crop must read red.
        File picture = picture(new File(dir, "p.png"), 400, 400, Color.WHITE, Color.RED,
                200, 100, 400, 300);
        prefs.edit().putString("set_img_uri", Uri.fromFile(picture).toString()).commit();
        ACrop crop = Robolectric.buildActivity(ACrop.class).setup().visible().get();
        CropView view = crop.findViewById(R.id.crop_view);
        // The picture is fitted into the view keeping its aspect and centred. For example, an
        // 800x1200 view gives scale 2, left 0 and top (1200-800)/2 = 200, and picture point 50,50
        // maps to 100,300 on screen.
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 400f);
        float left = (view.getWidth() - 400 * scale) / 2;
        float top = (view.getHeight() - 400 * scale) / 2;
        // the frame starts at 50,50-350,350: its top-left corner goes to 150,150, then it moves
        // by 50,-50
        drag(view, left + 50 * scale, top + 50 * scale, left + 150 * scale, top + 150 * scale);
        // Starting at 250,250 lands inside the 150,150-350,350 frame away from its corners, so the
        // drag moves the frame by 50,-50 to 200,100-400,300.
        drag(view, left + 250 * scale, top + 250 * scale, left + 300 * scale, top + 200 * scale);
        // OK writes the crop and finishes, and the test waits for the finish.
        crop.findViewById(R.id.crop_ok).performClick();
        waitFor(() -> crop.isFinishing());

        // The editor is started with the cropped flag, and set_img_uri now names the cropped file.
        Intent toEdit = shadowOf(crop).getNextStartedActivity();
        assertTrue(toEdit.getBooleanExtra("From_ACropActivity_Cropped", false));
        Bitmap cropped = BitmapFactory.decodeFile(
                Uri.parse(prefs.getString("set_img_uri", null)).getPath());
        // 200 is the frame's side in picture pixels, so the crop is taken in picture coordinates,
        // not screen ones.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertTrue(isColor(Color.RED, cropped.getPixel(2, 2)));
        assertTrue(isColor(Color.RED, cropped.getPixel(197, 197)));

        AEdit edit = Robolectric.buildActivity(AEdit.class, toEdit).setup().get();
        ViewGroup root = (ViewGroup) edit.getWindow().getDecorView();
        // The editor adds its GraffitiView after a load, so the test searches the window's tree
        // until it appears.
        waitFor(() -> find(root) != null);
        Bitmap loaded = find(root).getSaveImg();
        assertEquals(200, loaded.getWidth());
        assertTrue(isColor(Color.RED, loaded.getPixel(100, 100)));
    }

    /**
     * Depth-first search in child order. It returns the first GraffitiView found, or null if the
     * tree has none. A matching subtree is searched twice, once to test it and once to return the
     * result.
     */
    static GraffitiView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof GraffitiView)
                return (GraffitiView) group.getChildAt(i);
            else if (group.getChildAt(i) instanceof ViewGroup
                    && find((ViewGroup) group.getChildAt(i)) != null)
                return find((ViewGroup) group.getChildAt(i));
        return null;
    }

    @Test
    public void saveScreenShowsSharesCountsAndAnswers() throws Exception {
        // The support FileProvider keeps its roots for the process; each test has new folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // FileProvider.getUriForFile throws when a file lies outside the provider's roots, so the
        // picture is written under the files folder.
        File file = picture(new File(app.getFilesDir(), "saved.png"), 50, 50, Color.BLUE);
        Uri uri = FileProvider.getUriForFile(app, "com.mibenex.oceans.flying.provider", file);
        // The screen adds one on opening, so a seed of 2 must read 3 afterwards.
        prefs.edit().putInt("set_saved_count", 2).commit();
        Intent intent = new Intent(app, ASave.class)
                .putExtra("SEND_IMAGE_URI", uri.toString()).putExtra("SEND_AKE_RATING", true);
        ASave save = Robolectric.buildActivity(ASave.class, intent).setup().get();

        assertTrue(isColor(Color.BLUE,
                shown((ImageView) save.findViewById(R.id.save_image)).getPixel(1, 1)));
        assertEquals(3, prefs.getInt("set_saved_count", 0));
        assertEquals(View.VISIBLE, save.findViewById(R.id.save_rating_layout).getVisibility());

        // Share starts a chooser whose EXTRA_INTENT is the actual ACTION_SEND carrying the
        // provider URI.
        save.findViewById(R.id.save_share).performClick();
        Intent share = shadowOf(save).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Never ask stores false under set_ask_ratings and hides the rating row at once.
        save.findViewById(R.id.save_never_ask).performClick();
        assertFalse(prefs.getBoolean("set_ask_ratings", true));
        assertEquals(View.GONE, save.findViewById(R.id.save_rating_layout).getVisibility());

        // Top answers RESULT_OK. Continue on a second screen answers RESULT_CANCELED and finishes
        // it.
        save.findViewById(R.id.save_top).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // putExtra changes the same intent object, so the second screen sees SEND_AKE_RATING
        // false.
        ASave again = Robolectric.buildActivity(ASave.class,
                intent.putExtra("SEND_AKE_RATING", false)).setup().get();
        again.findViewById(R.id.save_continue).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }
}
