package in.pelravex.mobileriskmanager.usage.network;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;

import in.pelravex.common.model.request.BatchRequest;
import in.pelravex.common.network.BaseResponseCallback;
import in.pelravex.common.pref.AccountPref;
import in.pelravex.common.pref.FlowDataPref;
import in.pelravex.common.pref.SyncPref;
import in.pelravex.common.utils.CommonUtil;
import in.pelravex.logger.Logger;
import in.pelravex.mobileriskmanager.store.BatchStore;
import in.pelravex.mobileriskmanager.permission.access.UsageAccessChecker;
import in.pelravex.mobileriskmanager.common.network.ApiHelper;
import in.pelravex.mobileriskmanager.executor.BackgroundExecutor;
import in.pelravex.mobileriskmanager.split.batch.BatchData;
import in.pelravex.mobileriskmanager.split.batch.BatchScheduler;
import in.pelravex.mobileriskmanager.usage.network.request.NetworkUsageRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Collects Wi-Fi and mobile network usage for the whole device and for each installed app over a
 * time window, and sends it in batches. run() always covers the last year up to now.
 */
public final class NetworkUsageData implements Runnable {
    private static final String logTag = "NetworkUsageData";

    private final Context context;
    private final Logger logger;
    private final AccountPref accountPref;
    private final FlowDataPref flowDataPref;
    private final BatchScheduler batchScheduler;
    private final SyncPref syncPref;
    private final BatchStore batchStore;
    private List<NetworkUsageRequest> pendingRequests;
    private NetworkStatsManager networkStatsManager;
    private int totalPartitions = 0;
    private int partitionIndex = 0;

    public NetworkUsageData(Context context) {
        this.context = context;
        logger = Logger.getLogger(logTag, 12);
        accountPref = new AccountPref(context);
        flowDataPref = new FlowDataPref(context);
        batchScheduler = new BatchScheduler(context);
        syncPref = new SyncPref(context);
        // The persisted app batch count restarts at 0 for every new instance. flushBatch() adds
        // one per app batch it submits.
        syncPref.saveAppNetworkBatchCount(0);

        batchStore = new BatchStore(context);
    }

    /**
     * Sums received and sent bytes over every bucket for one uid. Both timestamps come from the
     * last bucket read. If the query returns no buckets, they are read from the untouched Bucket.
     * No id is set here, unlike the device totals.
     */
    private NetworkUsageRequest buildUsageRequest(int networkType, long startDate, long endDate, int appUId, String packageName) throws SecurityException {
        NetworkStats networkStats = networkStatsManager.queryDetailsForUid(networkType, null, startDate, endDate, appUId);
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long download = 0L;
        long upload = 0L;
        while (networkStats.hasNextBucket()) {
            networkStats.getNextBucket(bucket);
            download += bucket.getRxBytes();
            upload += bucket.getTxBytes();
        }
        networkStats.close();
        NetworkUsageRequest request = new NetworkUsageRequest();
        request.setStartTimeStamp(bucket.getStartTimeStamp());
        request.setEndTimeStamp(bucket.getEndTimeStamp());
        request.setRxBytes(download);
        request.setTxBytes(upload);
        request.setPackageName(packageName);
        return request;
    }

    /**
     * Afterwards pendingRequests is non-null and holds fewer than 500 entries. A full list is
     * handed off and replaced with a new list rather than cleared, because submitBatch reads it
     * later on a background thread.
     */
    private void flushIfFull() {
        if (pendingRequests == null || pendingRequests.size() >= 500) {
            if (pendingRequests != null) {
                flushBatch();
            }
            pendingRequests = new ArrayList<>();
        }
    }

    private void collectAppUsage(int networkType, long startDate, long endDate) throws SecurityException {
        List<ApplicationInfo> applicationInfoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // Adds ceil(apps / 500) for each network type. For example, 1,201 apps gives 3 partitions
        // for Wi-Fi plus 3 for mobile, so 6 in total. partitionIndex keeps counting across both
        // passes, from 1 to 6.
        totalPartitions += (int)Math.ceil(((float)applicationInfoList.size() / 500.0F));
        for (ApplicationInfo applicationInfo : applicationInfoList) {
            flushIfFull();
            NetworkUsageRequest request = buildUsageRequest(networkType, startDate, endDate, applicationInfo.uid, applicationInfo.packageName);
            pendingRequests.add(request);
        }
        // Sends the last partial batch. Resetting to null makes the next network type start with a
        // new list.
        if (pendingRequests != null && pendingRequests.size() != 0) {
            flushBatch();
            logger.info("Last Partition");
            pendingRequests = null;
        }
    }

    /**
     * Order is device Wi-Fi, device mobile, app Wi-Fi, then app mobile. An exception in any step
     * skips the steps after it.
     */
    private void collectNetworkUsage(final long startTime, final long endTime) {
        if (networkStatsManager == null) {
            logger.rareError("Network Stats Manager is null");
            return;
        }
        try {
            // Device totals
            collectDeviceUsage(ConnectivityManager.TYPE_WIFI, startTime, endTime);

            collectDeviceUsage(ConnectivityManager.TYPE_MOBILE, startTime, endTime);

            // Per-app usage
            collectAppUsage(ConnectivityManager.TYPE_WIFI, startTime, endTime);

            collectAppUsage(ConnectivityManager.TYPE_MOBILE, startTime, endTime);
        } catch (RemoteException | SecurityException e) {
            logger.error("Network Usage Error Message", e.getMessage());
        }
    }

    /**
     * The callbacks only log the batch id. Nothing is retried or recorded from here.
     */
    private void sendBatch(final BatchRequest<NetworkUsageRequest> request) {
        ApiHelper.getInstance().postBatch("datasource/individual/totalnetworkusage", request, "Total Network Usage", new BaseResponseCallback() {
            @Override
            public void onError() {
                logger.error("Batch Id", request.getId());
                super.onError();
            }

            @Override
            public void onFail() {
                logger.error("Batch Id", request.getId());
                super.onFail();
            }

            @Override
            public void onSuccess() {
                logger.debug("Batch Id", request.getId());
            }
        });
    }

    private long getOneYearAgoMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * The empty string makes the first + a string concatenation, so the numbers are joined as
     * digits rather than added. Changing the order or the fields changes every hash.
     */
    private String computeRequestHash(NetworkUsageRequest startRequest, NetworkUsageRequest endRequest) {
        return CommonUtil.getMd5Hash(
                startRequest.getRxBytes() + "" +
                startRequest.getStartTimeStamp() +
                endRequest.getEndTimeStamp() +
                endRequest.getEndTimeStamp() +
                endRequest.getStartTimeStamp()
        );
    }

    /**
     * Each network type yields one request in its own single-item batch, sent at once. It is not
     * counted in totalPartitions, partitionIndex or the app batch count.
     */
    private void collectDeviceUsage(int networkType, long startTime, long endTime) throws RemoteException, SecurityException {
        List<NetworkUsageRequest> requestList = new ArrayList<>();
        //Collect Network Information
        NetworkStats.Bucket nwInfo = networkStatsManager.querySummaryForDevice(networkType, null, startTime, endTime);
        NetworkUsageRequest request = new NetworkUsageRequest();
        request.setId(UUID.randomUUID().toString());
        request.setStartTimeStamp(nwInfo.getStartTimeStamp());
        request.setEndTimeStamp(nwInfo.getEndTimeStamp());
        request.setRxBytes(nwInfo.getRxBytes());
        request.setTxBytes(nwInfo.getTxBytes());
        requestList.add(request);

        BatchRequest<NetworkUsageRequest> networkUsageBatchRequest = new BatchRequest<>(requestList);
        networkUsageBatchRequest.setId(UUID.randomUUID().toString());
        networkUsageBatchRequest.setUsername(accountPref.getUsername());
        networkUsageBatchRequest.setUserHash(accountPref.getUserHash());
        networkUsageBatchRequest.setSdkVersionName("3.4.5.4");
        networkUsageBatchRequest.setSyncId(syncPref.getSyncId());
        networkUsageBatchRequest.setSyncMechanism(syncPref.getSyncMechanism());
        networkUsageBatchRequest.setRealTime(syncPref.isRealTime());

        sendBatch(networkUsageBatchRequest);
    }

    /**
     * A negative start becomes 0 and a negative end becomes the current time. Nothing is collected
     * unless usage access is granted and the network-usage flow flag is on.
     */
    private void syncUsageData(long lastSyncTime, long nextSyncTime) {
        logger.info("Sync Network Usage Data");
        networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        if (UsageAccessChecker.hasUsageAccess(context, logger) && flowDataPref.isFlowNetworkUsage()) {
            batchScheduler.updateSyncState(BatchScheduler.STATE_COLLECTING);
            long startTime = lastSyncTime < 0 ? 0L : lastSyncTime;
            long endTime = nextSyncTime < 0 ? System.currentTimeMillis() : nextSyncTime;

            collectNetworkUsage(startTime, endTime);
        }
    }

    private void syncLastYear() {
        long startTime = getOneYearAgoMillis();
        long endTime = -1;
        syncUsageData(startTime, endTime);
    }

    /**
     * The index is incremented before use, so the first partition is 1.
     */
    private void flushBatch() {
        syncPref.saveAppNetworkBatchCount(syncPref.getAppNetworkBatchCount() + 1);
        submitBatch(pendingRequests, ++partitionIndex);
    }

    @Override
    public void run() {
        syncLastYear();
    }

    public String getRequestHash(NetworkUsageRequest start, NetworkUsageRequest end) {
        return computeRequestHash(start, end);
    }

    /**
     * The batch must not be empty, because get(0) runs on the executor thread. The range sent is
     * the first item's start timestamp to the last item's start timestamp. totalPartitions is read
     * when the task runs, not when it is queued.
     */
    public void submitBatch(final List<NetworkUsageRequest> batch, final int partitionIndex) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkUsageRequest start = batch.get(0);
                NetworkUsageRequest end = batch.get(batch.size() - 1);
                new BatchData<>(context, syncPref, accountPref, batchStore, batch, partitionIndex, totalPartitions, start.getStartTimeStamp(), end.getStartTimeStamp(), getRequestHash(start, end), 12, "Network Usage")
                        .process();
            }
        });
    }

    /**
     * Starts from the earlier of lastSyncTime and the stored last app network sync, so a stored
     * earlier point widens the window.
     */
    public void syncSince(long lastSyncTime, long nextSyncTime) {
        syncUsageData(Math.min(lastSyncTime, syncPref.getLastAppNetworkSync()), CommonUtil.getMaxTime(lastSyncTime, nextSyncTime));
    }
}
