/*
 * Wraps the private preferences file pelravex_sync with one saver and one getter per value; all
 * instances share that file, and saves go through apply, so they are visible at once and written
 * to disk later. clear drops every value, so each getter falls back to its default.
 */
package in.pelravex.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * The state of syncing: the current sync's id and mechanism, the real-time flag, the frequency of
 * periodic sync in seconds, the sync state, the app network batch count and the last app network
 * sync time.
 */
public final class SyncPref {
    private static final String APP_NETWORK_BATCH_COUNT = "app_network_batch_count";
    private static final String SYNC_ID = "sync_id";
    private static final String SYNC_MECHANISM = "sync_mechanism";
    private static final String REAL_TIME = "real_time";
    private static final String SYNC_FREQUENCY = "sync_frequency";
    private static final String SYNC_STATE = "sync_state";
    private static final String LAST_APP_NETWORK_SYNC = "last_app_network_sync";
    private final SharedPreferences preferences;

    public SyncPref(Context context) {
        preferences = context.getSharedPreferences("pelravex_sync", Context.MODE_PRIVATE);
    }

    public void saveAppNetworkBatchCount(int count) {
        preferences.edit().putInt(APP_NETWORK_BATCH_COUNT, count).apply();
    }

    public int getAppNetworkBatchCount() {
        // Zero until a count is saved, and again after clear.
        return preferences.getInt(APP_NETWORK_BATCH_COUNT, 0);
    }

    public void saveSyncId(String syncId) {
        preferences.edit().putString(SYNC_ID, syncId).apply();
    }

    public String getSyncId() {
        // Null until a sync id is saved; the mechanism behaves the same way.
        return preferences.getString(SYNC_ID, null);
    }

    public void saveSyncMechanism(String syncMechanism) {
        preferences.edit().putString(SYNC_MECHANISM, syncMechanism).apply();
    }

    public String getSyncMechanism() {
        return preferences.getString(SYNC_MECHANISM, null);
    }

    public void saveRealTime(boolean realTime) {
        preferences.edit().putBoolean(REAL_TIME, realTime).apply();
    }

    public boolean isRealTime() {
        // False until set, so syncing starts as not real-time.
        return preferences.getBoolean(REAL_TIME, false);
    }

    public void saveSyncFrequency(long seconds) {
        preferences.edit().putLong(SYNC_FREQUENCY, seconds).apply();
    }

    /** Seconds between periodic syncs; an hour until one is set. */
    public long getSyncFrequency() {
        // The default is 3600 seconds, which also comes back after clear.
        return preferences.getLong(SYNC_FREQUENCY, TimeUnit.HOURS.toSeconds(1));
    }

    public void saveSyncState(int state) {
        preferences.edit().putInt(SYNC_STATE, state).apply();
    }

    public int getSyncState() {
        // Zero until a state is saved.
        return preferences.getInt(SYNC_STATE, 0);
    }

    public void saveLastAppNetworkSync(long time) {
        preferences.edit().putLong(LAST_APP_NETWORK_SYNC, time).apply();
    }

    public long getLastAppNetworkSync() {
        // 0 until the first app network sync time is saved, so any positive saved time counts as
        // later.
        return preferences.getLong(LAST_APP_NETWORK_SYNC, 0L);
    }

    public void clear() {
        // This also resets the frequency to its one-hour default and the real-time flag to false.
        preferences.edit().clear().apply();
    }
}
