/*
 * Holds one API batch: the constructor fixes the items, and the setters fill the user, sync,
 * partition, time-range, hash and data-source fields, which stay null, zero or false when unset.
 * Only the id can be read back here.
 */
package in.pelravex.common.model.request;

import java.util.List;

/**
 * One batch sent to the API: its items with the user, the sync they belong to and, for a
 * partitioned data source, the partition, its time range, hash and data source.
 */
public final class BatchRequest<T> {
    /**
     * Stores the list it is given, not a copy, so later changes to that list appear in the batch.
     */
    private final List<T> items;
    private String id;
    private String username;
    private String userHash;
    private String sdkVersionName;
    private String syncId;
    private String syncMechanism;
    private boolean realTime;
    private int partitionIndex;
    private int totalPartitions;
    private long startTime;
    private long endTime;
    private String hash;
    private int dataSourceId;
    private String dataSourceName;

    public BatchRequest(List<T> items) {
        this.items = items;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public void setSyncMechanism(String syncMechanism) {
        this.syncMechanism = syncMechanism;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    /**
     * Index and total are stored together, exactly as passed.
     */
    public void setPartition(int partitionIndex, int totalPartitions) {
        this.partitionIndex = partitionIndex;
        this.totalPartitions = totalPartitions;
    }

    /**
     * Start and end are stored as passed, in whatever unit the caller uses.
     */
    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * The numeric id and the name are set together, so one call describes the data source.
     */
    public void setDataSource(int dataSourceId, String dataSourceName) {
        this.dataSourceId = dataSourceId;
        this.dataSourceName = dataSourceName;
    }
}
