// Stand-in for the Vungle SDK: a load fills at once; play reports start then end.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final CopyOnWriteArrayList<VungleAdEventListener> listeners =
            new CopyOnWriteArrayList<>();
    private final Set<String> playable = new HashSet<>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /** Initialises with the app id; an empty id fails. */
    public boolean init(Context context, String appId) {
        // No SDK setup happens in this stub; only the app id is checked.
        return appId != null && !appId.isEmpty();
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        for (VungleAdEventListener listener : eventListeners) {
            listeners.add(listener);
        }
    }

    public void removeEventListeners(VungleAdEventListener... eventListeners) {
        for (VungleAdEventListener listener : eventListeners) {
            listeners.remove(listener);
        }
    }

    public void loadAd(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Every load fills here, so onAdAvailabilityUpdate is never sent with false, unlike
            // Vungle.
            playable.add(placementId);
            for (VungleAdEventListener listener : listeners) {
                listener.onAdAvailabilityUpdate(placementId, true);
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    public void playAd(String placementId, Object adConfig) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!playable.remove(placementId)) {
                for (VungleAdEventListener listener : listeners) {
                    listener.onUnableToPlayAd(placementId, "not playable");
                }
                return;
            }
            for (VungleAdEventListener listener : listeners) {
                listener.onAdStart(placementId);
            }
            for (VungleAdEventListener listener : listeners) {
                // This always reports a successful view with no click, whatever the user does,
                // unlike Vungle.
                listener.onAdEnd(placementId, true, false);
            }
        });
    }
}
