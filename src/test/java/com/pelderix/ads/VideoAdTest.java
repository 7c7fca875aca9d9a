/*
 * Robolectric tests of the video ad flow, end to end against the local host from AdHostFixture.
 * VideoAdLoader loads a campaign and caches its video, show starts an activity, and play replays
 * that intent into a VideoActivity so the player screen's views can be inspected. The Events
 * listener records callbacks in arrival order, and reported searches the bodies the host server
 * recorded on "/xr". The main looper is advanced by hand with idleFor, so countdowns move only
 * when a test lets them. JUnit builds a fresh instance per test, so activity and player are never
 * shared between tests.
 */
package com.pelderix.ads;

import static com.pelderix.ads.AdHostFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aiming.mdt.sdk.ad.videoad.VideoActivity;
import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;
import com.aiming.mdt.sdk.shell.AdConfigHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    /**
     * host.folder holds the files the server serves and host.server records requests by path; play
     * and reported both read them.
     */
    @Rule public AdHostFixture host = new AdHostFixture();
    /**
     * Fully set-up plain activity used as the context for every loader; its started intents are
     * read through shadowOf, and each read consumes one.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by play; the rewarded test drives pause and resume through this controller.
     */
    ActivityController<VideoActivity> player;

    /**
     * onADFail stores the error code itself, so the list mixes event names with codes such as
     * "2001". The list is synchronized so waitFor can read it while callbacks add to it.
     */
    static class Events implements VideoAdListener {
        final List<String> list = Collections.synchronizedList(new ArrayList<>());
        public void onADReady() { list.add("ready"); }
        public void onADFail(String error) { list.add(error); }
        public void onADClick() { list.add("click"); }
        public void onAdFinish() { list.add("finish"); }
    }

    /**
     * Example: config("video", "\"vs\":1,", "0") gives
     * {"id":"video","vs":1,"rules":[{"t":"0","u":"unit0"}]}. flags is pasted just before "rules",
     * so it must be empty or end with a comma.
     */
    static AdConfig config(String id, String flags, String... types) throws Exception {
        StringBuilder rules = new StringBuilder();
        for (String t : types) {
            // The first rule gets no separator and each later one is prefixed with a comma; rules
            // keep the order of types.
            rules.append(rules.length() == 0 ? "" : ",").append("{\"t\":\"").append(t)
                    .append("\",\"u\":\"unit").append(t).append("\"}");
        }
        return new AdConfig("{\"id\":\"" + id + "\"," + flags + "\"rules\":[" + rules + "]}");
    }

    /** Loads the house video, shows it and returns the player screen with its views. */
    ViewGroup play(Events events, String flags, String extId) throws Exception {
        // Only a type "0" rule is configured, and extId is passed through to load.
        VideoAdLoader loader = new VideoAdLoader(activity, config("video", flags, "0"), events);
        loader.load(extId);
        waitFor(() -> events.list.contains("ready"));
        loader.show(activity);
        // getNextStartedActivity consumes this intent, so a later call returns the next started
        // intent, such as the click-through.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // the cached video is the file the host serves
        assertArrayEquals(Files.readAllBytes(new File(host.folder, "video/c3.mp4").toPath()),
                Files.readAllBytes(new File(intent.getStringExtra("videoFilePath")).toPath()));
        // setup() runs create, start, postCreate and resume, and postCreate is where the player
        // screen gets its views.
        player = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return player.get().findViewById(android.R.id.content);
    }

    /**
     * True only if a single recorded request contains every part. Parts spread over several
     * requests do not count; for example, reported("video_reward", "u42") needs both strings in
     * one body.
     */
    boolean reported(String... parts) {
        for (com.aiming.mdt.sdk.shell.AdHostServer.Request r : host.server.recorded("/xr")) {
            boolean all = true;
            for (String p : parts) all &= r.body.contains(p);
            if (all) return true;
        }
        return false;
    }

    @Test
    public void videoPlaysWithRingThenEndCard() throws Exception {
        Events events = new Events();
        ViewGroup content = play(events, "\"vs\":1,\"dm\":true,", null);
        // Children of the player root are read by index: 0 video, 1 countdown, 2 ring, 3 end card.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        VideoView video = (VideoView) root.getChildAt(0);
        View countdown = root.getChildAt(1), ring = root.getChildAt(2);
        WebView endCard = (WebView) root.getChildAt(3);
        // With "vs":1 the ring is shown and the countdown is hidden.
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, ring.getVisibility());
        // "dm":true puts a view tagged "danmaku" on the player screen, and it is gone once the end
        // card shows.
        assertNotNull(content.findViewWithTag("danmaku"));
        waitFor(() -> host.server.recorded("/imp").size() == 1);

        // the ring can be clicked away only once it has run down (5 ticks of a second)
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Clicked before the ring has run down, so the end card must stay hidden.
        ring.performClick();
        assertEquals(View.GONE, endCard.getVisibility());
        // Five seconds of main-looper time let the ring finish its ticks, so the next click goes
        // through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ring.performClick();
        assertEquals(View.VISIBLE, endCard.getVisibility());
        // The end card loads the host's "/vl" page for campaign c3.
        assertTrue(shadowOf(endCard).getLastLoadedUrl().startsWith(host.server.getUrl() + "/vl?"));
        assertTrue(shadowOf(endCard).getLastLoadedUrl().contains("cid=c3"));
        assertNull(content.findViewWithTag("danmaku"));

        // the end card's "vl" bridge: campaign data and click-through
        VideoAdActivity vl = (VideoAdActivity) shadowOf(endCard).getJavascriptInterface("vl");
        assertTrue(vl.getCampaign().contains("Racer"));
        vl.click();
        assertEquals(host.server.getUrl() + "/land?cid=c3",
                shadowOf(activity).getNextStartedActivity().getStringExtra("adurl"));
        // finish is already in the list before the end card's click-through adds click.
        assertEquals(List.of("ready", "finish", "click"), events.list);
        waitFor(() -> reported("video_start") && reported("video_finish"));
    }

    @Test
    public void rewardedFinishDownloadFailureAndNetworks() throws Exception {
        // with an extId the finish is reported with it (notifyFinish); countdown instead of the
        // ring, standing still while the player is paused
        Events rewarded = new Events();
        // "vs":0 swaps the ring for a visible text countdown, and extId "u42" is passed to load.
        ViewGroup root = (ViewGroup) play(rewarded, "\"vs\":0,\"vd\":3,", "u42").getChildAt(0);
        TextView countdown = (TextView) root.getChildAt(1);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        VideoView video = (VideoView) root.getChildAt(0);
        // Gives the player a 10-second length before the prepared callback fires.
        shadowOf(video).setDuration(10000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Five seconds while paused must neither finish the ad nor advance the countdown.
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("ready"), rewarded.list);
        player.resume();
        shadowOf(video).getOnPreparedListener().onPrepared(null); // resume() prepares again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of play following the pause, the countdown reads "1", which shows the
        // paused seconds were not counted.
        assertEquals("1", countdown.getText().toString());
        // Completing the video reports a "video_reward" carrying the extId and fires finish
        // exactly once.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        waitFor(() -> reported("video_reward", "u42"));
        assertEquals(List.of("ready", "finish"), rewarded.list);

        // the video download fails: no fill; showing before a load: not ready
        Events failed = new Events();
        // Campaign "video_bad" with no flags; its load fails with "2001", and a later show adds
        // "2007" and nothing else.
        VideoAdLoader broken = new VideoAdLoader(activity, config("video_bad", "", "0"), failed);
        broken.load(null);
        waitFor(() -> failed.list.contains("2001"));
        broken.show(activity);
        assertEquals(List.of("2001", "2007"), failed.list);

        // Unity, Vungle, AdColony and AppLovin fill through the waterfall (no house campaign) and
        // report the finish
        AdConfigHelper.prefs(activity).edit()
                .putString("keys", "{\"3\":\"game\",\"4\":\"app\"}").commit();
        // Each network type is listed ahead of "0" under the id "none"; the assertion message is
        // the type, so a failure names the network.
        for (String type : new String[] {"3", "4", "6", "7"}) {
            Events events = new Events();
            VideoAdLoader loader = new VideoAdLoader(activity,
                    config("none", "\"dm\":true,", type, "0"), events);
            loader.load(null);
            waitFor(() -> events.list.contains("ready"));
            loader.show(activity);
            waitFor(() -> events.list.contains("finish"));
            assertEquals(type, List.of("ready", "finish"), events.list);
        }
        // a Unity unit without a loader still records a rewarded finish and hides its overlay
        UnityAdapter unity = new UnityAdapter(config("none", "\"dm\":true,", "3"), "unit3", true,
                null);
        unity.loadAd(activity, "u7");
        unity.showAd(activity);
        waitFor(() -> reported("video_reward", "u7"));
        // Checked on the test activity's own content, since this adapter shows over that activity
        // and not a player screen.
        assertNull(activity.findViewById(android.R.id.content).findViewWithTag("danmaku"));
    }
}
