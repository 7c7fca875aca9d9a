/*
 * Robolectric tests cover edge cases of the image fetcher, the crop screen and the save screen,
 * using 400 by 300 solid-colour PNGs written to the app cache directory. The fetcher tests poll
 * the main looper with waitFor, so work finishing off the main thread is seen. ACrop gets its
 * picture through the set_img_uri preference, and ASave gets its URI through the SEND_IMAGE_URI
 * extra.
 */
package com.mibenex.oceans.flying.cc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.mibenex.oceans.flying.R;
import com.mibenex.oceans.flying.cc.imageloader.ImageCache;
import com.mibenex.oceans.flying.cc.imageloader.ImageFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.mibenex.oceans.flying.cc.FakeMediaStore.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensEdgeCasesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * A file URI to a plain PNG with no marked rectangle.
     */
    private Uri picture(String name, int color) throws Exception {
        return Uri.fromFile(FakeMediaStore.picture(new File(app.getCacheDir(), name), 400, 300,
                color));
    }

    @Test
    public void fetcherClosedThenClearedAsThePagerDoesLeavesNoDiskCache() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(app, 10);
        // The cache is named t; the test later expects a folder of that name under the cache
        // directory.
        fetcher.addImageCache(null, new ImageCache.ImageCacheParams(app, "t"));
        ImageView view = new ImageView(app);
        fetcher.loadImage(picture("b.png", Color.BLUE), view);
        waitFor(() -> view.getDrawable() != null);
        fetcher.closeCache();
        fetcher.clearCache();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this latch counts down, every
        // task queued there earlier has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(0, new File(app.getCacheDir(), "t").list().length);
    }

    @Test
    public void fetcherShowsOnlyTheViewsLatestPictureAndNothingWhileExiting() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(app, 10);
        fetcher.setImageFadeIn(false);
        ImageView view = new ImageView(app);
        Uri red = picture("r.png", Color.RED);
        // While exit-early is set, the load must leave the view empty; the 20 idle rounds give it
        // time to act wrongly.
        fetcher.setExitTasksEarly(true);
        fetcher.loadImage(red, view);
        waitFor(() -> false, 20);
        assertNull(view.getDrawable());
        fetcher.setExitTasksEarly(false);
        // Two loads go into one view: the later green one must win, and the extra wait proves the
        // earlier red load never overwrites it.
        fetcher.loadImage(red, view);
        fetcher.loadImage(picture("g.png", Color.GREEN), view);
        waitFor(() -> view.getDrawable() != null);
        waitFor(() -> false, 20);
        assertEquals(Color.GREEN, ScreensTest.shown(view).getPixel(1, 1));
    }

    @Test
    public void cropFrameStaysInsideThePictureAndBackOrABadPictureLeaveWithoutCropping()
            throws Exception {
        String uri = picture("c.png", Color.RED).toString();
        prefs.edit().putString("set_img_uri", uri).commit();
        ACrop crop = Robolectric.buildActivity(ACrop.class).setup().visible().get();
        CropView view = crop.findViewById(R.id.crop_view);
        // A drag from the view centre to twice the view size leaves the frame at the picture's
        // right and bottom edges, 400 and 300, in picture pixels.
        ScreensTest.drag(view, view.getWidth() / 2f, view.getHeight() / 2f,
                view.getWidth() * 2, view.getHeight() * 2);
        assertEquals(new Rect(100, 75, 400, 300), view.getCropRect());
        // the top-left corner dragged past the opposite one stops short of it
        float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 300f);
        ScreensTest.drag(view, (view.getWidth() - 200 * scale) / 2,
                (view.getHeight() - 150 * scale) / 2, view.getWidth(), view.getHeight());
        Rect rect = view.getCropRect();
        // The dragged corner stays strictly inside the old frame, while the opposite corner does
        // not move.
        assertTrue(rect.left > 100 && rect.left < 400 && rect.top > 75 && rect.top < 300);
        assertEquals(400, rect.right);
        assertEquals(300, rect.bottom);

        // Back finishes without starting any screen and leaves the stored URI unchanged.
        crop.findViewById(R.id.crop_back).performClick();
        assertTrue(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(uri, prefs.getString("set_img_uri", null));

        // A path with no readable picture makes ACrop finish during setup.
        prefs.edit().putString("set_img_uri", "file:///none.png").commit();
        assertTrue(Robolectric.buildActivity(ACrop.class).setup().get().isFinishing());
    }

    @Test
    public void saveCountsOnceWhenRecreatedRateOpensTheStoreAndBackCancels() {
        // recreate destroys and rebuilds the activity, so a count of 1 shows the second creation
        // did not count again.
        ASave save = Robolectric.buildActivity(ASave.class, new android.content.Intent()
                .putExtra("SEND_IMAGE_URI", "file:///none.jpg")).setup().recreate().get();
        assertEquals(1, prefs.getInt("set_saved_count", 0));
        save.findViewById(R.id.save_rate).performClick();
        // The rate button opens a store page address built from the package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(save).getNextStartedActivity().getDataString());
        // Back sets a cancelled result.
        save.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
    }
}
