package com.pelderix.ads;

import static com.pelderix.ads.AdHostFixture.waitFor;
import static com.pelderix.ads.AdsTest.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.mopub.mobileads.MoPubView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The waterfall's error codes and ranking, event sampling and MoPub banner sizing. */
@RunWith(RobolectricTestRunner.class)
public class AdsEdgeCasesTest {
    @Rule public AdHostFixture host = new AdHostFixture();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void waterfallErrorCodes() throws Exception {
        AdsTest.Events events = new AdsTest.Events();
        InterstitialAdLoader none = new InterstitialAdLoader(app, config("inter"), events);
        none.load(app);
        none.load(app);
        assertEquals(List.of("2009", "2009"), events.list);
        none.destroy(); // after a 2009 there is no unit list to release

        events.list.clear();
        InterstitialAdLoader busy = new InterstitialAdLoader(app, config("inter", "0"), events);
        busy.load(app);
        busy.load(app);
        waitFor(() -> events.has("ready"));
        assertEquals(List.of("2006", "ready"), events.list);

        events.list.clear();
        new InterstitialAdLoader(app, config("unknown", "0"), events).load(app);
        waitFor(() -> events.has("2001"));

        events.list.clear();
        new InterstitialAdLoader(app, config("inter", "0"), events).show(app);
        assertEquals(List.of("2007"), events.list);
    }

    @Test
    public void networkUnitWithLowerIndexWinsAndSlotsKeepRuleIndexes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String type : new String[]{"1", "2", "8"}) {
            AdsTest.Events events = new AdsTest.Events();
            InterstitialAdLoader loader =
                    new InterstitialAdLoader(activity, config("inter", type, "0"), events);
            loader.load(activity);
            waitFor(() -> events.has("ready"));
            loader.show(activity);
            waitFor(() -> events.has("close"));
            // the network unit (index 0) showed itself; the house screen was not opened
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        InterstitialAdLoader loader = new InterstitialAdLoader(app, config("inter"), null);

        AdConfig cfg = config("inter", "5", "", "1", "0");
        List<AdTypeRule> rules = AdReporter.getSortedRules(app, cfg);
        assertEquals("5", rules.get(0).getTypeId());
        assertNull(rules.get(3));
        List<AdBase> units = AdFactory.getInstance().buildInterstitialAds(app, cfg, loader);
        assertEquals(2, units.size());
        assertTrue(units.get(0) instanceof AdmobInterstitial);
        assertEquals(2, units.get(0).getIndex());
        assertEquals("0", units.get(1).getAdType());
        assertEquals(3, units.get(1).getIndex());
        assertNull(AdReporter.getSortedRules(app, null));
    }

    @Test
    public void eventReportsFollowMrAndRates() throws Exception {
        AdConfigHelper.prefs(app).edit().putInt("mr", 0).commit();
        AdUtils.reportEvent(app, "0", "off", 0, "p", 0, 0, 0, "u");
        AdConfigHelper.prefs(app).edit().putInt("mr", 1).commit();
        AdUtils.reportEvent(app, "0", "on", 0, "p", 0, 0, 0, "u");
        waitFor(() -> host.server.recorded("/xr").size() == 1);
        Thread.sleep(200);
        assertEquals(1, host.server.recorded("/xr").size());
        assertTrue(host.server.recorded("/xr").get(0).body.startsWith("0\u0001on"));

        AdConfig cfg = new AdConfig(
                "{\"id\":\"v\",\"rules\":[{\"t\":\"6\",\"r\":100},{\"t\":\"3\",\"r\":0}]}");
        assertTrue(AdUtils.checkRate(cfg, 5));
        assertFalse(AdUtils.checkRate(cfg, 3));
        assertFalse(AdUtils.checkRate(cfg, 4));
    }

    @Test
    public void mopubBannerSizesOrReportsErrors() throws Exception {
        AdsTest.Events events = new AdsTest.Events();
        RelativeLayout container = new RelativeLayout(app);
        new MoPubBannerAd(container, config("banner"), "unit", events).loadAndShow(app, 320, 50);
        waitFor(() -> events.has("ready"));
        MoPubView view = (MoPubView) container.getChildAt(0);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels * 50 / 320,
                view.getLayoutParams().height);
        waitFor(() -> host.server.recorded("/lr").size() == 1);
        assertTrue(host.server.recorded("/lr").get(0).query.endsWith("t=8&r=1"));

        events.list.clear();
        new MoPubBannerAd(new FrameLayout(app), config("banner"), "unit", events)
                .loadAndShow(app, 320, 50);
        new MoPubBannerAd(null, config("banner"), "unit", events).loadAndShow(app, 320, 50);
        assertEquals(List.of("2004", "2011"), events.list);
    }
}
