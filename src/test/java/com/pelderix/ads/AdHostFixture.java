/*
 * JUnit rule. Before each test it starts the ad host server on a free port from the ads resource
 * folder, stores that host and mr 1 in the shell settings, then initialises AdtAds. After each
 * test it stops the server. The ad tests share its waitFor.
 */
package com.pelderix.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.AdHostServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * JUnit rule: the stand-in ad host on a free port with the data folder ads/ (campaigns.json and the
 * files it names), the shell settings pointed at it (mr 1).
 */
public class AdHostFixture extends ExternalResource {
    public AdHostServer server;
    public File folder;

    @Override
    protected void before() throws Throwable {
        // The folder is resolved through a resource URI, which must be a plain directory on the
        // test classpath.
        folder = new File(AdHostFixture.class.getResource("/ads").toURI());
        // Port 0 lets the server pick a free port, and getUrl reports the one chosen.
        server = new AdHostServer(0, Files.readString(new File(folder, "campaigns.json").toPath()),
                folder);
        Context context = RuntimeEnvironment.getApplication();
        AdConfigHelper.prefs(context).edit().putString("host", server.getUrl()).putInt("mr", 1)
                .commit();
        // Initialisation comes after the settings are committed, so the library starts against the
        // new host.
        AdtAds.init(context, "test-key");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (background loads post their results
     * there); fails after 5 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once before the first poll, and each failed check sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean();
                Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the tasks posted to the main looper, which is where the library delivers
            // results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
