/*
 * Tests native ads. NativeAdLoader loads through the waterfall and reports ready. createView
 * builds a view whose class depends on which unit filled, and a title and button are attached as
 * its ad views. Clicking the button is the only path to a click event. Impressions are counted per
 * day, placement and campaign in the c_cache preferences and are read back as JSON.
 */
package com.pelderix.ads;

import static com.pelderix.ads.AdHostFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aiming.mdt.sdk.ad.AdtWebActivity;
import com.aiming.mdt.sdk.ad.nativead.NativeAdListener;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.bean.AdInfo;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    @Rule public AdHostFixture host = new AdHostFixture();
    /**
     * One activity per test instance, and each created ad view becomes its content.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Records callbacks in arrival order in a synchronized list, so the appends and the polling
     * reads in waitFor are each atomic.
     */
    static class Events implements NativeAdListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<>());
        public void onADReady(AdInfo info) { list.add("ready"); }
        public void onADClick(AdInfo info) { list.add("click"); }
        public void onADFail(String error) { list.add(error); }
    }

    /** Loads through the waterfall, builds the view with a title and a call-to-action button. */
    Button loadAndCreate(NativeAdLoader loader, Events events, Class<?> viewType) throws Exception {
        // Ready arrives through the main looper, which waitFor idles.
        loader.load();
        waitFor(() -> events.list.contains("ready"));
        // The view class reflects the unit that filled and is checked against viewType.
        NativeAdView view = loader.createView(activity);
        assertEquals(viewType, view.getClass());
        TextView title = new TextView(activity);
        title.setText(loader.getAdInfo().getTitle());
        view.addAdView(title);
        Button button = new Button(activity);
        view.addAdView(button);
        // Only the button is registered as a call-to-action, so only its click produces the click
        // event.
        view.setCallToActionViews(List.of(button));
        // Attaching the view as content is what lets it count an impression once it is shown.
        activity.setContentView(view);
        return button;
    }

    @Test
    public void houseNativeFillsAdInfoAndClickOpensCampaign() throws Exception {
        Events events = new Events();
        NativeAdLoader loader =
                new NativeAdLoader(activity, VideoAdTest.config("native", "", "0"), events);
        Button cta = loadAndCreate(loader, events, MdtNativeAdView.class);
        AdInfo info = loader.getAdInfo();
        assertEquals("Chess", info.getTitle());
        assertEquals("Play chess", info.getDesc());
        assertEquals(host.server.getUrl() + "/img/1200x627.png", info.getImg().getUrl());
        assertEquals(627, info.getImg().getHeight());
        // showing the view counts the impression
        waitFor(() -> host.server.recorded("/imp").size() == 1);
        cta.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdtWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(host.server.getUrl() + "/land?cid=c4", intent.getStringExtra("adurl"));
        assertEquals(List.of("ready", "click"), events.list);

        // one impression per shown view and campaign: attaching again, or while hidden, counts
        // none; a new view counts once it is shown
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.getChildAt(0);
        // The same view is detached and reattached three times, twice visible and once hidden, and
        // the count stays at 1.
        for (int visibility : new int[] {View.VISIBLE, View.VISIBLE, View.GONE}) {
            content.removeView(view);
            view.setVisibility(visibility);
            content.addView(view);
        }
        assertEquals(1, impressions());
        // A second view for the same campaign counts nothing while hidden and counts once it turns
        // visible, which takes the total to 2.
        View second = loader.createView(activity);
        second.setVisibility(View.GONE);
        content.addView(second);
        assertEquals(1, impressions());
        second.setVisibility(View.VISIBLE);
        assertEquals(2, impressions());
    }

    /**
     * Reads impr_count under the key for today's yyyyMMdd date, then _native_c4. If no entry
     * exists, the empty string makes the JSONObject constructor throw.
     */
    int impressions() throws Exception {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return new JSONObject(activity.getSharedPreferences("c_cache", 0)
                .getString(day + "_native_c4", "")).getInt("impr_count");
    }

    @Test
    public void networkUnitsFillAndReportClicksThroughTheirViews() throws Exception {
        // Type i+1 is asserted as the filled unit's type and paired with the view class at the
        // same index.
        String[] types = {"1", "2", "8"};
        Class<?>[] views =
                {NativeAdWrapper.class, FacebookNativeAdView.class, NativeAdRenderView.class};
        for (int i = 0; i < types.length; i++) {
            Events events = new Events();
            NativeAdLoader loader = new NativeAdLoader(activity,
                    VideoAdTest.config("none", "", types[i], "0"), events);
            Button cta = loadAndCreate(loader, events, views[i]);
            assertEquals(i + 1, loader.getAdInfo().getType());
            cta.performClick();
            // The type is the assertion message, so a failure names the unit that broke.
            assertEquals(types[i], List.of("ready", "click"), events.list);
        }
    }
}
