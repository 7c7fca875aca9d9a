/*
 * Entry screen that starts ads consent, measures the display and stores layout sizes in default
 * shared preferences, then routes the user to the crop screen or the image grid. onCreate starts
 * an asynchronous consent update. Its callback stores an ad mode in AdPrefs and calls loadAds,
 * which runs checkPermissionThenProceed and loads the banner. The fields storageGranted, hasImage
 * and imageUri are shared by the click handler, the permission and activity result callbacks and
 * the consent path. Any of these can jump to ACrop once storage permission is held and an image
 * came in with the launching intent.
 */
package com.mibenex.oceans.flying.cc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;

import com.mibenex.oceans.flying.R;
import com.brand.BrandAdUtil;
import com.brand.BrandReceiver;
import com.brand.SplashActivity;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;

public class ATop extends Activity implements View.OnClickListener {

    /**
     * Assigned by loadBannerAd, which runs only after a consent outcome, so it stays null until
     * then; the lifecycle methods null-check it for that reason.
     */
    private AdView adView;
    private final boolean adsEnabled = true;
    private final boolean debugMode = false;
    /**
     * Request code for the app settings screen, kept apart from 1003 (runtime permission request)
     * and 10003 (info screen) so onActivityResult can tell the results apart.
     */
    private final int permissionRequestCode = 2222;

    /**
     * Pixel sizes filled by measureDisplay; maxHeight stays 0 if a dimension resource is missing.
     */
    private float displayWidth, displayHeight, maxHeight;
    private Uri imageUri;
    /**
     * fullImage picks the full-area or square view size in saveDisplaySettings; hasImage records
     * whether the launching intent carried an image; storageGranted caches the permission check
     * and is refreshed at several points.
     */
    private boolean fullImage = true, hasImage = false, storageGranted = false;

    private void setClickListeners() {
        findViewById(R.id.top_info).setOnClickListener(this);
        findViewById(R.id.top_img_info).setOnClickListener(this);
        findViewById(R.id.top_toedit_full).setOnClickListener(this);
        findViewById(R.id.top_txt_edit_full).setOnClickListener(this);

        findViewById(R.id.permission_back_btn).setOnClickListener(this);

        findViewById(R.id.permission_setting_btn).setOnClickListener(this);
        findViewById(R.id.permission_finish_btn).setOnClickListener(this);
    }

    /**
     * Ad mode -10 skips the request; 10 builds a plain (personalized) request; any other value,
     * such as 11 from a non-personalized consent, adds the AdMob extras bundle with npa=1. adView
     * is assigned before the early return, so pause, resume and destroy still reach it.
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


    /**
     * Stores the URI as a string under the set_img_uri key. A null uri throws in toString, and the
     * catch swallows it, so nothing is written.
     */
    private void saveImageUri(Uri uri) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            String key = getResources().getString(R.string.set_img_uri);
            editor.putString(key, uri.toString());
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * An image from the intent goes straight to cropping; otherwise the user picks one from the
     * grid.
     */
    private void proceedTo(boolean hasImage) {
        if (hasImage)
            openCrop();
        else
            openGrid();
    }

    /**
     * Example: a 1920 px tall display with top 100, bottom 150 and banner 50 px gives maxHeight
     * 1920 - 300 = 1620.
     */
    private void measureDisplay() {
        try { // measure display.
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            displayWidth = point.x;
            displayHeight = point.y;
        } catch (Exception e) {
            // fall back to the deprecated size getters
            Display display = getWindowManager().getDefaultDisplay();
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }
        try {
            Resources resources = getResources();
            float topHeight = resources.getDimension(R.dimen.top);
            float bottomHeight = resources.getDimension(R.dimen.bottom);
            float adBannerHeight = resources.getDimension(R.dimen.ad_banner_height);

            maxHeight = displayHeight - (topHeight + bottomHeight + adBannerHeight);
        } catch (Resources.NotFoundException nfe) {
            nfe.getMessage();
        }
    }

    @SuppressLint("NewApi")
    private void saveDisplaySettings() {
        Resources res = getResources();

        float viewWidth, viewHeight;

        try {
            if (fullImage) {
                viewWidth = displayWidth;
                viewHeight = maxHeight;
            } else {

                if (displayWidth <= maxHeight) {
                    viewWidth = displayWidth;
                    viewHeight = viewWidth;
                } else {
                    viewHeight = maxHeight;
                    viewWidth = viewHeight;
                }
            }
        } catch (Exception e) {
            viewWidth = 500f;
            viewHeight = 600f;
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ATop.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(res.getString(R.string.set_disp_width), (int) displayWidth);
            editor.putInt(res.getString(R.string.set_disp_height), (int) displayHeight);
            editor.putInt(res.getString(R.string.set_max_height), (int) maxHeight);
            editor.putInt(res.getString(R.string.set_view_width), (int) viewWidth);
            editor.putInt(res.getString(R.string.set_view_height), (int) viewHeight);
            editor.putBoolean(res.getString(R.string.edit_img_full), fullImage);
            editor.putString(res.getString(R.string.get_img_uri), AppUtils.getPackageSuffix(this));

            editor.apply();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Clears imageUri first, so a value from an earlier call cannot count. It tries the
     * EXTRA_STREAM extra and falls back to the intent data. A missing extras bundle throws
     * NullPointerException, which is caught. Returns true when either source gives a URI.
     */
    private boolean readImageFromIntent() {
        imageUri = null;
        try {
            // from external application.
            imageUri = Uri.parse(getIntent().getExtras().get(Intent.EXTRA_STREAM).toString());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageUri == null) {
            try {
                imageUri = getIntent().getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (imageUri != null);
    }

    /**
     * Saves the URI before starting ACrop, then finishes this screen so Back does not return to
     * it.
     */
    private void openCrop() {
        saveImageUri(imageUri);
        Intent intent = new Intent(this, ACrop.class);
        startActivity(intent);
        finish();
    }

    private void openGrid() {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens this app's system details page, where a permission denied for good can be granted by
     * hand; the return lands in onActivityResult with code 2222.
     */
    private void openAppSettings() {
        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        settingIntent.setData(uri);
        startActivityForResult(settingIntent, permissionRequestCode);
    }

    private boolean hasStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches request WRITE_EXTERNAL_STORAGE with code 1003; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
        }
    }


    //---- user consent----//

    boolean locationInEea = true,
            useTestDevices = false;
    private ConsentForm consentForm;

    /**
     * Asynchronous: the outcome arrives in the listener. In the EEA or an unknown region,
     * analytics is turned off and location 0 is stored. A known PERSONALIZED status becomes ad
     * mode 10 and NON_PERSONALIZED becomes 11, each followed by loadAds; an unknown status loads
     * the consent form. Outside the EEA, location 1 and mode 10 are stored, analytics is turned on
     * and ads load. On failure no banner is requested, but the permission and navigation flow
     * still runs.
     */
    private void initConsent() { //prevent Ads request in EEA if not approved by user

        if (useTestDevices) {
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("BAA66F9CEB55B37E279028632827F880");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("75A11F4ADF876FD3ADDF4C26B2AF9F72");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("008A3AC39B7DC46A48CEAA1C3C441B33");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("99C3CC4B955E0B31901FFE8EF960080D");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("16A450239C9881749638B76E06E057B6");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("B4B9E02D044D4E48AF9DA1D9E6CDF4B5");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("B8B7CC443D3A98FF95713CD27731E9DF");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("484498AFFF7A08A464A6A8ED4ACFE4CD");
            ConsentInformation.getInstance(getApplicationContext()).addTestDevice("AAAD8BCE2BEC6446B645688CCA4EE6BB");

            ConsentInformation.getInstance(getApplicationContext())
                    .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        String[] publisherIds = {"pub-0000000000000000"};
        ConsentInformation.getInstance(getApplicationContext()).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                locationInEea = ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown();

                if (locationInEea) {
                    AdPrefs.setUserLocation(getApplicationContext(), 0);

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    firebaseAnalytics.setAnalyticsCollectionEnabled(false);

                    switch (consentStatus) {
                        case PERSONALIZED:
                            AdPrefs.setAdMode(getApplicationContext(), 10);
                            loadAds();
                            break;
                        case NON_PERSONALIZED:
                            AdPrefs.setAdMode(getApplicationContext(), 11);
                            loadAds();
                            break;
                        default:
                            // The field must be set before load(), because onConsentFormLoaded
                            // shows the form through this field.
                            consentForm = buildConsentForm();
                            consentForm.load();
                    }
                } else {
                    AdPrefs.setUserLocation(getApplicationContext(), 1);
                    AdPrefs.setAdMode(getApplicationContext(), 10);
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    loadAds();
                }

                // Cleared after every successful update, whichever branch ran.
                AdPrefs.setConsentUpdateFailed(getApplicationContext(), false);

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                AdPrefs.setConsentUpdateFailed(getApplicationContext(), true);
                checkPermissionThenProceed();
            }
        });
    }

    /**
     * A malformed privacy URL leaves privacyUrl null. The form offers personalized,
     * non-personalized and ad-free choices. When it closes, the first two set ad mode 10 or 11 and
     * load ads; any other status, including the ad-free choice, finishes the activity. A form
     * error also finishes it.
     */
    private ConsentForm buildConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.addquick_url_pp_gdpr));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        switch (consentStatus) {
                            case PERSONALIZED:
                                AdPrefs.setAdMode(getApplicationContext(), 10);
                                loadAds();
                                break;
                            case NON_PERSONALIZED:
                                AdPrefs.setAdMode(getApplicationContext(), 11);
                                loadAds();
                                break;
                            default:
                                closeActivity();

                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        closeActivity();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        return form;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Permission and navigation run before the banner request; if openCrop finishes the activity,
     * the banner load is still issued.
     */
    private void loadAds() {
        checkPermissionThenProceed();
        loadBannerAd(R.id.top_adView_banner);
    }

    /**
     * Without permission it asks. With permission and an incoming image it opens ACrop. With
     * permission but no image it stays and waits for a click.
     */
    private void checkPermissionThenProceed() {
        if (!storageGranted)
            requestStoragePermission();
        else if (storageGranted && hasImage)
            openCrop();
    }

    /**
     * A failed preference read leaves skipAds false. Ad volume becomes 0 when the mute setting is
     * on and 0.01 otherwise; initialization errors are swallowed.
     */
    private void initMobileAds() {
        boolean skipAds = false;

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            skipAds = prefs.getBoolean(getString(R.string.set_ad_mute), false);
        } catch (Exception e) {
        }

        try {
            MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
            if (skipAds)
                MobileAds.setAppVolume(0f);
            else MobileAds.setAppVolume(0.01f);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (permissionRequestCode):
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasStoragePermission();
                    storageGranted = hasStoragePermission();
                    if (!storageGranted) {
                        requestStoragePermission();
                    }
                }
                findViewById(R.id.permission_ever_deny_layout).setVisibility(View.GONE);
                break;
            case 10003:
                if (resultCode != RESULT_OK)
                    finish();
                break;
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.permission_back_btn:
                findViewById(R.id.permission_deny_layout).setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    storageGranted = hasStoragePermission();
                    if (!storageGranted) {
                        requestStoragePermission();
                    }
                }
                break;
            case R.id.permission_finish_btn:
                finish();
                break;
            case R.id.permission_setting_btn:
                openAppSettings();
                break;

        }

        if (findViewById(R.id.permission_deny_layout).getVisibility() == View.GONE) {
            switch (id) {
                case R.id.top_info:
                case R.id.top_img_info:
                    Intent intent = new Intent(this, AInfo.class);
                    startActivityForResult(intent, 10003);
                    break;
                case R.id.top_toedit_full:
                case R.id.top_txt_edit_full:
                    fullImage = true;
                    storageGranted = hasStoragePermission();

                    if (storageGranted) {
                        proceedTo(hasImage);

                    } else {
                        requestStoragePermission();

                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SplashActivity.initIcon(this);
        BrandAdUtil.showFbAd(this);
        BrandReceiver.initIron(this);

        setContentView(R.layout.activity_atop);

        initConsent();
        measureDisplay();
        saveDisplaySettings();
        initMobileAds();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storageGranted = hasStoragePermission();
        } else storageGranted = true;
        hasImage = readImageFromIntent();

        setClickListeners();

    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 1003:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        findViewById(R.id.permission_deny_layout).setVisibility(View.GONE);
                        storageGranted = true;
                        if (hasImage)
                            openCrop();

                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            findViewById(R.id.permission_deny_layout).setVisibility(View.VISIBLE);
                        else findViewById(R.id.permission_ever_deny_layout).setVisibility(View.VISIBLE);
                    }
                    if (storageGranted && ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        findViewById(R.id.permission_deny_layout).setVisibility(View.VISIBLE);
                        storageGranted = false;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (adView != null)
            adView.resume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
