// Stand-in for the ad SDK shell's background executor.
package com.aiming.mdt.sdk.shell;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoadExecutor {
    private static final ScheduledExecutorService EXECUTOR =
            new ScheduledThreadPoolExecutor(3, r -> {
                Thread t = new Thread(r, "ad-load");
                t.setDaemon(true);
                return t;
            });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return EXECUTOR.schedule(task, delay, unit);
    }
}
