/*
 * Process-wide registry the appwall screen uses to find its placement's listener by id. A second
 * addListener for the same id replaces the first. getListener returns null for an unknown or
 * removed id.
 */
package com.pelderix.ads;

import com.aiming.mdt.sdk.ad.appwallad.AppwallAdListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Appwall listeners by placement id, for the appwall screen. */
public class AppwallManager {
    private static final AppwallManager instance = new AppwallManager();
    /**
     * Synchronized so that listeners can be added, looked up and removed from different threads.
     */
    private final Map<String, AppwallAdListener> listeners =
            Collections.synchronizedMap(new HashMap<>());

    public static AppwallManager getInstance() {
        return instance;
    }

    public void addListener(String placementId, AppwallAdListener listener) {
        listeners.put(placementId, listener);
    }

    public AppwallAdListener getListener(String placementId) {
        return listeners.get(placementId);
    }

    public void removeListener(String placementId) {
        listeners.remove(placementId);
    }
}
