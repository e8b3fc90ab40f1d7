package in.pelravex.logger;

import android.util.Log;

/**
 * Logs under a tag, each line marked with the data source it concerns.
 */
public final class Logger {
    private final String tag;
    private final int dataSourceId;

    private Logger(String tag, int dataSourceId) {
        this.tag = tag;
        this.dataSourceId = dataSourceId;
    }

    public static Logger getLogger(String tag, int dataSourceId) {
        return new Logger(tag, dataSourceId);
    }

    public void info(String message) {
        Log.i(tag, "[" + dataSourceId + "] " + message);
    }

    public void debug(String key, String value) {
        Log.d(tag, "[" + dataSourceId + "] " + key + ": " + value);
    }

    public void error(String key, String value) {
        Log.e(tag, "[" + dataSourceId + "] " + key + ": " + value);
    }

    /** For what should never happen on a working device. */
    public void rareError(String message) {
        Log.e(tag, "[" + dataSourceId + "] rare: " + message);
    }
}
