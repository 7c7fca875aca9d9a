/*
 * Forwards a user action to the host through AdUtils.reportEvent unless the caller's extras mark
 * it as unsampled. The network adapters share the one instance.
 */
package com.pelderix.ads;

import android.content.Context;

/**
 * Sends user actions (fills, clicks) as events; a Boolean false among the extras means the action
 * is not sampled.
 */
public class ActionDispatcher {
    private static final ActionDispatcher instance = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Context context, String action, String extra, String id, Object... rest) {
        // A single Boolean.FALSE anywhere in rest drops the event. Nulls, true and other objects,
        // such as the ints and ad objects the adapters pass, are ignored.
        for (Object o : rest) {
            if (Boolean.FALSE.equals(o)) {
                return;
            }
        }
        Logger.d("action " + action + " : " + id);
        AdUtils.reportEvent(context, "", action, 0, id, 0, 0, -1, extra);
    }
}
