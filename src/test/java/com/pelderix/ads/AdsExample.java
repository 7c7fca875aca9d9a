/*
 * Runnable walk-through that prints each step of an interstitial's life. It builds a two-rule
 * config, loads, and waits for the ready callback. It then shows the ad, builds the interstitial
 * screen from the intent that was started, and taps its close button. Finally it waits until the
 * host has recorded exactly one impression.
 */
package com.pelderix.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialActivity;
import com.aiming.mdt.sdk.ad.interstitialAd.InterstitialAdListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app using the ad library against the stand-in ad host: load an interstitial, then show it.
 * Run: mvn -B test -Dtest=AdsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    @Rule public AdHostFixture host = new AdHostFixture();

    @Test
    public void loadThenShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("ad host (stand-in) at " + host.server.getUrl());
        // The id becomes the placement id. Rule t 0 comes first and rule t 1 carries a unit id,
        // both with r 100.
        AdConfig config = new AdConfig("{\"id\":\"inter\",\"mark\":1,\"rules\":["
                + "{\"t\":\"0\",\"r\":100},{\"t\":\"1\",\"u\":\"admob-unit\",\"r\":100}]}");
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read.
        boolean[] ready = new boolean[1];
        InterstitialAdLoader interstitial =
                new InterstitialAdLoader(app, config, new InterstitialAdListener() {
            public void onADReady() { System.out.println("onADReady"); ready[0] = true; }
            public void onADFail(String error) { System.out.println("onADFail " + error); }
            public void onADClick() { System.out.println("onADClick"); }
            public void onADClose() { System.out.println("onADClose"); }
        });
        System.out.println("load placement " + config.getPlacementId()
                + " (house ad first, AdMob after)");
        interstitial.load(app);
        // Ready is delivered on the main looper, which waitFor idles.
        AdHostFixture.waitFor(() -> ready[0]);
        System.out.println("show");
        interstitial.show(app);
        // Show starts the screen from the application context, so the application's shadow holds
        // the intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen =
                Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        System.out.println("shown: " + intent.getComponent().getShortClassName() + " with image "
                + intent.getStringExtra("imgUrl"));
        // The close button is the second child of the screen's root view under
        // android.R.id.content.
        System.out.println("user taps the close button");
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1).performClick();
        System.out.println("screen closed: " + screen.isFinishing());
        // The impression is sent to /imp asynchronously, so the test waits until the host has
        // recorded it.
        AdHostFixture.waitFor(() -> host.server.recorded("/imp").size() == 1);
        System.out.println("impressions recorded by the host: "
                + host.server.recorded("/imp").size());
    }
}
