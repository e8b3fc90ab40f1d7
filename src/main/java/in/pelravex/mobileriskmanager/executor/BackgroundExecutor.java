/*
 * Sends the SDK's work to a single scheduled daemon thread, so one-off tasks and periodic tasks
 * never overlap and run one after another.
 */
package in.pelravex.mobileriskmanager.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's one background thread: its calls, uploads and periodic syncs run there in turn.
 */
public final class BackgroundExecutor {
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "pelravex-background");
        // A daemon thread does not keep the JVM running when the program exits.
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable runnable, long initialDelaySeconds, long delaySeconds) {
        // Delays are in seconds, and each delay counts from the end of the previous run. If one
        // run throws, all later runs are suppressed.
        return EXECUTOR.scheduleWithFixedDelay(runnable, initialDelaySeconds, delaySeconds, TimeUnit.SECONDS);
    }
}
