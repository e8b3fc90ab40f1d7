/*
 * Mutable holder for one network-usage record: a time range, received and sent byte counts, and a
 * package name that stays null for device-wide totals. The fields start at 0 and null, and each is
 * filled through its setter. Only the timestamps and received bytes can be read back here; id,
 * sent bytes and package name have setters but no getters.
 */
package in.pelravex.mobileriskmanager.usage.network.request;

/**
 * Received and sent bytes over a time range, for the device (no package name) or for one app.
 */
public final class NetworkUsageRequest {
    private String id;
    private long startTimeStamp;
    private long endTimeStamp;
    private long rxBytes;
    private long txBytes;
    private String packageName;

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
