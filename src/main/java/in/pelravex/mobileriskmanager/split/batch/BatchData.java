/*
 * Turns one partition of a data source's items into a BatchRequest and posts it synchronously
 * through ApiHelper. The request carries the account, the current sync's id and mechanism, and the
 * partition and time range. It is saved to BatchStore first and removed only in the success
 * callback, so a batch whose post throws or gets a status outside 2xx stays on disk. Every
 * process() call generates a new random id, so calling it twice stores and sends two batches of
 * the same items.
 */
package in.pelravex.mobileriskmanager.split.batch;

import android.content.Context;

import in.pelravex.common.model.request.BatchRequest;
import in.pelravex.common.network.BaseResponseCallback;
import in.pelravex.common.pref.AccountPref;
import in.pelravex.common.pref.SyncPref;
import in.pelravex.logger.Logger;
import in.pelravex.mobileriskmanager.common.network.ApiHelper;
import in.pelravex.mobileriskmanager.store.BatchStore;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * One partition of a data source's items: process() builds its batch, keeps it in the store,
 * posts it to the data source's path, and drops it from the store once the API accepts it.
 */
public final class BatchData<T> {
    private final SyncPref syncPref;
    private final AccountPref accountPref;
    private final BatchStore batchStore;
    private final List<T> items;
    private final int partitionIndex;
    private final int totalPartitions;
    private final long startTime;
    private final long endTime;
    private final String hash;
    private final int dataSourceId;
    private final String dataSourceName;
    private final Logger logger;

    /**
     * context is not kept; the logger is tagged with dataSourceId.
     */
    public BatchData(Context context, SyncPref syncPref, AccountPref accountPref, BatchStore batchStore, List<T> items,
                     int partitionIndex, int totalPartitions, long startTime, long endTime, String hash,
                     int dataSourceId, String dataSourceName) {
        this.syncPref = syncPref;
        this.accountPref = accountPref;
        this.batchStore = batchStore;
        this.items = items;
        this.partitionIndex = partitionIndex;
        this.totalPartitions = totalPartitions;
        this.startTime = startTime;
        this.endTime = endTime;
        this.hash = hash;
        this.dataSourceId = dataSourceId;
        this.dataSourceName = dataSourceName;
        logger = Logger.getLogger("BatchData", dataSourceId);
    }

    public void process() {
        final BatchRequest<T> request = new BatchRequest<>(items);
        request.setId(UUID.randomUUID().toString());
        request.setUsername(accountPref.getUsername());
        request.setUserHash(accountPref.getUserHash());
        request.setSdkVersionName("3.4.5.4");
        // The sync id, mechanism and real-time flag are read from SyncPref when process() runs, so
        // they belong to whichever sync saved them last.
        request.setSyncId(syncPref.getSyncId());
        request.setSyncMechanism(syncPref.getSyncMechanism());
        request.setRealTime(syncPref.isRealTime());
        request.setPartition(partitionIndex, totalPartitions);
        request.setTimeRange(startTime, endTime);
        request.setHash(hash);
        request.setDataSource(dataSourceId, dataSourceName);
        // Saved before posting, so the batch is already on disk while the request is in flight. A
        // storage failure throws IllegalStateException here, and then nothing is sent.
        batchStore.save(request);
        // "Network Usage" posts to datasource/individual/networkusage.
        String path = "datasource/individual/" + dataSourceName.replace(" ", "").toLowerCase(Locale.ROOT);
        // Only onSuccess is overridden, so the stored file is deleted for a 2xx answer and left in
        // place for onFail and onError.
        ApiHelper.getInstance().postBatch(path, request, dataSourceName, new BaseResponseCallback() {
            @Override
            public void onSuccess() {
                logger.debug("Batch sent", request.getId());
                batchStore.remove(request.getId());
            }
        });
    }
}
