package com.pelderix.ads;

import static com.pelderix.ads.AdHostFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.AdtAdMarketView;
import com.aiming.mdt.sdk.ad.appwallad.AppwallActivity;
import com.aiming.mdt.sdk.ad.appwallad.AppwallAdListener;
import com.aiming.mdt.sdk.ad.bannerad.BannerAdListener;
import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialActivity;
import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The ad library end to end: waterfall, appwall, interstitial, banner, tracking. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule public AdHostFixture host = new AdHostFixture();
    final Application app = RuntimeEnvironment.getApplication();

    /** Records what the library tells the host app. */
    static class Events implements InterstitialAdListener, AppwallAdListener, BannerAdListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<>());
        public void onADReady() { list.add("ready"); }
        public void onADFail(String error) { list.add(error); }
        public void onADClick() { list.add("click"); }
        public void onADClose() { list.add("close"); }
        boolean has(String e) { return list.contains(e); }
    }

    static AdConfig config(String id, String... types) throws Exception {
        StringBuilder rules = new StringBuilder();
        for (String t : types) {
            rules.append(rules.length() == 0 ? "" : ",").append("{\"t\":\"").append(t)
                    .append("\",\"u\":\"unit").append(t).append("\",\"r\":100}");
        }
        return new AdConfig("{\"id\":\"" + id + "\",\"rules\":[" + rules + "]}");
    }

    @Test
    public void waterfallTakesHouseAdWhenItOutranksTheNetwork() throws Exception {
        int threshold = AdFactory.threshold;
        AdFactory.threshold = 30; // a slow machine must not time the house ad out before it answers
        try {
            Events events = new Events();
            InterstitialAdLoader loader =
                    new InterstitialAdLoader(app, config("inter", "0", "1"), events);
            loader.load(app);
            waitFor(() -> events.has("ready"));
            loader.show(app);
            // the house ad (index 0) was picked over the filled AdMob unit (index 1): it opens the
            // interstitial screen
            assertEquals(InterstitialActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals(List.of("ready"), events.list);
        } finally {
            AdFactory.threshold = threshold;
        }
    }

    @Test
    public void appwallLoadsShowsAndCloses() throws Exception {
        Events events = new Events();
        AppwallAd wall = new AppwallAd(app, config("wall", "0"), events);
        wall.load(app);
        waitFor(wall::isReady);
        wall.show(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(host.server.getUrl() + "/wall", intent.getStringExtra("adurl"));
        waitFor(() -> host.server.recorded("/imp").size() == 1);

        Activity activity = Robolectric.buildActivity(AppwallActivity.class, intent).setup().get();
        ViewGroup root =
                (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(0);
        assertEquals(host.server.getUrl() + "/wall", shadowOf(page).getLastLoadedUrl());
        // a deep link leaves the app and closes the wall
        assertTrue(shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "market://details?id=x"));
        assertEquals("market://details?id=x",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        // the page's sdk.close() and the close button both close it
        Object bridge = shadowOf(page).getJavascriptInterface("sdk");
        bridge.getClass().getMethod("close").invoke(bridge);
        root.getChildAt(1).performClick();
        assertEquals(List.of("ready", "close", "close"), events.list);
    }

    @Test
    public void interstitialShowsCachedImageAndClicksThrough() throws Exception {
        Events events = new Events();
        InterstitialAdLoader loader = new InterstitialAdLoader(app, config("inter", "0"), events);
        loader.load(app);
        waitFor(loader::isReady);
        loader.show(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity =
                Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        ViewGroup root =
                (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(0);
        assertEquals(1024, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        image.performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(host.server.getUrl() + "/land?cid=c2", landing.getStringExtra("adurl"));
        root.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("ready", "click", "close"), events.list);
    }

    @Test
    public void bannerShowsImageAtContainerWidthWithMark() throws Exception {
        Events events = new Events();
        RelativeLayout container = new RelativeLayout(app);
        new BannerAdView(container, config("banner"), events).loadAndShow(app, 640, 100);
        waitFor(() -> events.has("ready"));
        ImageView image = (ImageView) container.getChildAt(0);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width * 100 / 640, image.getLayoutParams().height);
        assertEquals(640, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(container.getChildAt(1) instanceof AdtAdMarketView);
        image.performClick();
        assertEquals(host.server.getUrl() + "/land?cid=c5",
                shadowOf(app).getNextStartedActivity().getStringExtra("adurl"));
        assertEquals(List.of("ready", "click"), events.list);
    }

    @Test
    public void trackingCountsImpressionsAndReportsEvents() throws Exception {
        AdCampaign campaign = new AdCampaign("{\"cid\":\"c9\",\"disp\":[\""
                + host.server.getUrl() + "/imp?n=1\",\"" + host.server.getUrl() + "/imp?n=2\"]}");
        PlacementTracker.getInstance().showPlacement(app, campaign, "p9");
        PlacementTracker.getInstance().showPlacement(app, campaign, "p9");
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String count = app.getSharedPreferences("c_cache", 0).getString(day + "_p9_c9", "");
        assertEquals(2, new JSONObject(count).getInt("impr_count"));
        waitFor(() -> host.server.recorded("/imp").size() == 4);

        AdUtils.reportEvent(app, "0", "show", 5, "p9", 3, 10, 1, "u1");
        waitFor(() -> host.server.recorded("/xr").size() == 1);
        assertTrue(host.server.recorded("/xr").get(0).body
                .startsWith("0\u0001show\u00015\u0001p9\u00013\u000110\u0001u1\u00011"));

        // an image is downloaded once, then served from the cache
        String img = host.server.getUrl() + "/img/8x8.png";
        byte[][] got = new byte[2][];
        ImageLoader.getInstance().loadImage(app, img, new Loaded(got, 0));
        waitFor(() -> got[0] != null);
        ImageLoader.getInstance().loadImage(app, img, new Loaded(got, 1));
        assertEquals(8, BitmapDecoder.decode(got[1]).getWidth());
        assertEquals(1, host.server.recorded("/img/8x8.png").size());
    }

    static class Loaded implements ImageLoader.ImageCallback {
        final byte[][] into;
        final int slot;
        Loaded(byte[][] into, int slot) { this.into = into; this.slot = slot; }
        public void onLoaded(byte[] data) { into[slot] = data; }
        public void onError(String msg) { throw new AssertionError(msg); }
    }
}
