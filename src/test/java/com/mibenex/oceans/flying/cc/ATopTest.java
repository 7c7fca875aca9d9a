/*
 * Robolectric tests drive the start activity ATop through its first launch. At startup it stores
 * display and view sizes in the default shared preferences and shows a consent form, and the
 * choice made there sets the ad mode and shapes the banner request. It asks for storage write
 * permission with request code 1003, then opens either the crop screen for an incoming picture or
 * the image grid from the edit button. Each helper that starts, clicks or chooses idles the main
 * looper afterwards, so posted work has run before any assertion. Preferences and consent status
 * carry over between activities started in one test, so some steps reset consent to UNKNOWN to see
 * the form again.
 */
package com.mibenex.oceans.flying.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mibenex.oceans.flying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ATopTest {

    /**
     * The one permission the tests grant, deny or expect to be requested.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * setup runs create, start and resume. Idling the looper afterwards lets dialogs and posted
     * startup work exist before the caller inspects the activity.
     */
    private ATop start(Intent intent) {
        ATop top = Robolectric.buildActivity(ATop.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    private ATop start() {
        return start(new Intent(app, ATop.class));
    }

    /** Picks a choice in the consent form the start shows. */
    private void choose(int item) {
        // getLatestAlertDialog returns the newest dialog from any activity in the test, so after a
        // start that shows no form it would return an older one; the isShowing check guards
        // against that.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("consent form shown", form);
        assertTrue(form.isShowing());
        // clickOnItem indexes the form's list: in these tests items 0 and 1 keep the activity
        // running with a banner, and item 2 finishes it.
        shadowOf(form).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdRequest bannerRequest(Activity a) {
        // A null last request means nothing has been loaded into the banner yet.
        return ((AdView) a.findViewById(R.id.top_adView_banner)).getLastRequest();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started screen, past the system's permission requests. */
    private Intent next(Activity a) {
        Intent i;
        // Robolectric records each permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Each call consumes one intent, so the loop drains those
        // requests and returns the first screen the app opened, or null when nothing else is
        // queued.
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()));
        return i;
    }

    private int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private void denyResult(ATop top) {
        // Calls the callback directly, as if the system had denied request 1003. Which layout
        // appears depends on the rationale flag set beforehand.
        top.onRequestPermissionsResult(1003, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void startStoresSizesAndConsentChoiceSetsAdMode() {
        ATop top = start();

        Point size = new Point();
        top.getWindowManager().getDefaultDisplay().getSize(size);
        Resources res = top.getResources();
        // Expected maximum height is the display height minus the top, bottom and banner
        // dimensions, truncated by the int cast. For example, 800 px with 56, 48 and 50 px gives
        // 646. View width must equal display width, and view height must equal this maximum.
        int max = (int) (size.y - (res.getDimension(R.dimen.top) + res.getDimension(R.dimen.bottom)
                + res.getDimension(R.dimen.ad_banner_height)));
        assertEquals(size.x, prefs.getInt("set_disp_width", -1));
        assertEquals(size.y, prefs.getInt("set_disp_height", -1));
        assertEquals(max, prefs.getInt("set_max_height", -1));
        assertEquals(size.x, prefs.getInt("set_view_width", -1));
        assertEquals(max, prefs.getInt("set_view_height", -1));
        assertEquals("flying", prefs.getString("get_img_uri", null));

        // unknown consent: no banner until the user chooses
        assertEquals(-10, AdPrefs.getAdMode(app));
        assertNull(bannerRequest(top));
        choose(0);
        assertEquals(10, AdPrefs.getAdMode(app));
        assertNotNull(bannerRequest(top));
        // No AdMob extras bundle means the request carries no npa value.
        assertNull(bannerRequest(top).getNetworkExtrasBundle(AdMobAdapter.class));
        assertFalse(top.isFinishing());

        // A stored status would skip the form, so it is reset to make the next start show it
        // again.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        top = start();
        choose(1);
        assertEquals(11, AdPrefs.getAdMode(app));
        assertEquals("1", bannerRequest(top).getNetworkExtrasBundle(AdMobAdapter.class)
                .getString("npa"));

        // the stored choice is used at the next start without a form
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The form reference was captured first, so an identity check proves that no new dialog
        // appeared.
        top = start();
        assertTrue(form == ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1", bannerRequest(top).getNetworkExtrasBundle(AdMobAdapter.class)
                .getString("npa"));

        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        top = start();
        choose(2);
        // Choice 2 finishes the activity before any banner request is made.
        assertTrue(top.isFinishing());
        assertNull(bannerRequest(top));
    }

    @Test
    public void storagePermissionDeniedWithRationaleShowsRetry() {
        ATop top = start();
        choose(0);
        ShadowActivity shadow = shadowOf(top);
        // The storage request must already exist after startup and the consent choice.
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(1003, first.requestCode);
        assertEquals(STORAGE, first.requestedPermissions[0]);

        // A rationale of true selects the retry layout rather than the settings layout.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        denyResult(top);
        assertEquals(View.VISIBLE, visibility(top, R.id.permission_deny_layout));
        assertEquals(View.GONE, visibility(top, R.id.permission_ever_deny_layout));

        // edit and info do nothing while the deny layout shows
        click(top, R.id.top_toedit_full);
        click(top, R.id.top_info);
        assertNull(next(top));
        assertTrue(first == shadow.getLastRequestedPermission());

        click(top, R.id.permission_back_btn);
        assertEquals(View.GONE, visibility(top, R.id.permission_deny_layout));
        // The back button hides the layout and requests again, so the last request is a different
        // object.
        assertNotSame(first, shadow.getLastRequestedPermission());

        // granted after all: the edit button proceeds to the grid
        shadowOf(app).grantPermissions(STORAGE);
        top.onRequestPermissionsResult(1003, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result alone starts nothing; the grid opens only on the edit click, and ATop
        // finishes behind it.
        assertNull(next(top));
        click(top, R.id.top_txt_edit_full);
        assertEquals(ImageGridActivity.class.getName(), next(top).getComponent().getClassName());
        assertTrue(top.isFinishing());
    }

    @Test
    public void storagePermissionDeniedForGoodLeadsToSettings() {
        ATop top = start();
        choose(1);
        ShadowActivity shadow = shadowOf(top);
        // A rationale of false makes the denial select the settings layout.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        denyResult(top);
        assertEquals(View.VISIBLE, visibility(top, R.id.permission_ever_deny_layout));
        assertEquals(View.GONE, visibility(top, R.id.permission_deny_layout));

        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        click(top, R.id.permission_setting_btn);
        Intent settings = next(top);
        // The settings intent targets this app's details page through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        // back from settings still without permission: the layout hides and the request repeats
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, visibility(top, R.id.permission_ever_deny_layout));
        assertNotSame(before, shadow.getLastRequestedPermission());

        // A second denial shows the layout again, and its finish button ends the activity.
        denyResult(top);
        click(top, R.id.permission_finish_btn);
        assertTrue(top.isFinishing());
    }

    @Test
    public void sharedPictureIsStoredAndOpensCrop() {
        // Granting permission and storing consent beforehand means startup neither asks nor shows
        // the form.
        shadowOf(app).grantPermissions(STORAGE);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        Uri stream = Uri.parse("content://media/external/images/media/7");
        Uri data = Uri.parse("file:///sdcard/DCIM/photo.jpg");

        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, ATop.class).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, stream);
        Intent view = new Intent(Intent.ACTION_VIEW).setClass(app, ATop.class)
                .setDataAndType(data, "image/*");
        // SEND carries the picture in EXTRA_STREAM and VIEW carries it in the data URI; either one
        // is stored as set_img_uri and opens ACrop.
        for (Intent in : new Intent[]{send, view}) {
            ATop top = start(in);
            Intent crop = next(top);
            assertEquals(ACrop.class.getName(), crop.getComponent().getClassName());
            assertEquals((in == send ? stream : data).toString(),
                    prefs.getString("set_img_uri", null));
            assertTrue(top.isFinishing());
        }

        // no picture: nothing opens until the edit button, which opens the grid
        ATop top = start();
        assertNull(next(top));
        assertFalse(top.isFinishing());
        click(top, R.id.top_toedit_full);
        assertEquals(ImageGridActivity.class.getName(),
                next(top).getComponent().getClassName());
    }
}
