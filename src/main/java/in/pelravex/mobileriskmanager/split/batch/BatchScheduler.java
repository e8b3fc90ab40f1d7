package in.pelravex.mobileriskmanager.split.batch;

import android.content.Context;

import in.pelravex.common.pref.SyncPref;
import in.pelravex.mobileriskmanager.executor.BackgroundExecutor;
import in.pelravex.mobileriskmanager.usage.network.NetworkUsageData;

import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

/**
 * Runs syncs, at once or periodically on the SDK's background thread, and records their state.
 */
public final class BatchScheduler {
    public static final int STATE_SYNCING = 1;
    /** Set by a data source while it collects. */
    public static final int STATE_COLLECTING = 2;
    public static final int STATE_SYNCED = 3;
    public static final String MECHANISM_PERIODIC = "PERIODIC";
    public static final String MECHANISM_NOTIFICATION = "NOTIFICATION";
    private static ScheduledFuture<?> periodicSync;
    private final Context context;
    private final SyncPref syncPref;

    public BatchScheduler(Context context) {
        this.context = context;
        syncPref = new SyncPref(context);
    }

    public void updateSyncState(int state) {
        syncPref.saveSyncState(state);
    }

    /** A sync at once, then one every sync frequency. */
    public void startPeriodicSync() {
        schedule(0);
    }

    /** Applies a new sync frequency to a running periodic sync, counted from now. */
    public void onSyncFrequencyChanged() {
        synchronized (BatchScheduler.class) {
            if (periodicSync != null) {
                schedule(syncPref.getSyncFrequency());
            }
        }
    }

    private void schedule(long initialDelaySeconds) {
        synchronized (BatchScheduler.class) {
            stopPeriodicSync();
            periodicSync = BackgroundExecutor.scheduleWithFixedDelay(() -> sync(MECHANISM_PERIODIC),
                    initialDelaySeconds, syncPref.getSyncFrequency());
        }
    }

    public static void stopPeriodicSync() {
        synchronized (BatchScheduler.class) {
            if (periodicSync != null) {
                periodicSync.cancel(false);
                periodicSync = null;
            }
        }
    }

    /** One sync under a new sync id: network usage of the last year at first, then since the last sync. */
    public void sync(String mechanism) {
        syncPref.saveSyncId(UUID.randomUUID().toString());
        syncPref.saveSyncMechanism(mechanism);
        updateSyncState(STATE_SYNCING);
        long now = System.currentTimeMillis();
        long lastSync = syncPref.getLastAppNetworkSync();
        if (lastSync == 0) {
            new NetworkUsageData(context).run();
        } else {
            new NetworkUsageData(context).syncSince(lastSync, now);
        }
        syncPref.saveLastAppNetworkSync(now);
        updateSyncState(STATE_SYNCED);
    }
}
