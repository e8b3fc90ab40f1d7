package in.pelravex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.Process;

import com.facebook.react.bridge.ReactApplicationContext;

import in.pelravex.mobileriskmanager.common.network.ApiHelper;
import in.pelravex.mobileriskmanager.executor.BackgroundExecutor;
import in.pelravex.mobileriskmanagerreact.RiskSdkModule;
import in.pelravex.mobileriskmanagerreact.RiskSdkPackage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import pelravex.api.PelraVexApiServer;

/**
 * The device and host side of the PelraVex tests and example. Robolectric has no
 * NetworkStatsManager, so this shadow (registered in robolectric.properties) answers from the
 * usage that a test gives; the helpers load the SDK as React Native does and wait for its
 * background thread.
 */
@Implements(NetworkStatsManager.class)
public class PelraVexTestHost {
    private static final Map<String, List<long[]>> USAGE = new ConcurrentHashMap<>();
    /** NetworkStats that the SDK queried and has not closed. */
    public static final AtomicInteger OPEN_STATS = new AtomicInteger();

    /** A network stand-in on a free port, which the SDK is pointed at. */
    public static PelraVexApiServer startServer(String secret) throws Exception {
        PelraVexApiServer server = new PelraVexApiServer(0, secret);
        System.setProperty(ApiHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.start() + "/");
        return server;
    }

    /** The module as React Native's host gets it, on a device that grants usage access. */
    public static RiskSdkModule load(Application app) {
        USAGE.clear();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext()))
                .setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        return (RiskSdkModule) new RiskSdkPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    /** createUser's answer: {error code, null} or {null, token}. */
    public static Object[] createUser(RiskSdkModule module, String username, String secret) throws InterruptedException {
        Object[] answer = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        module.createUser(username, secret, args -> {
            answer[0] = args[0];
            done.countDown();
        }, args -> {
            answer[1] = args[0];
            done.countDown();
        });
        done.await(20, TimeUnit.SECONDS);
        return answer;
    }

    /** Waits until the SDK's background thread has run all that was queued, twice over. */
    public static void drain() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            BackgroundExecutor.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
        }
    }

    /** One bucket of usage of uid (or of the device, uid -1) on a network type. */
    public static void addUsage(int networkType, int uid, long rxBytes, long txBytes) {
        USAGE.computeIfAbsent(networkType + ":" + uid, key -> new ArrayList<>()).add(new long[] {rxBytes, txBytes});
    }

    private static void fill(NetworkStats.Bucket bucket, long rx, long tx, long start, long end) {
        ReflectionHelpers.setField(bucket, "mRxBytes", rx);
        ReflectionHelpers.setField(bucket, "mTxBytes", tx);
        ReflectionHelpers.setField(bucket, "mBeginTimeStamp", start);
        ReflectionHelpers.setField(bucket, "mEndTimeStamp", end);
    }

    @Implementation
    protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long start, long end) {
        long rx = 0, tx = 0;
        for (long[] usage : USAGE.getOrDefault(networkType + ":-1", new ArrayList<>())) {
            rx += usage[0];
            tx += usage[1];
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        fill(bucket, rx, tx, start, end);
        return bucket;
    }

    @Implementation
    protected NetworkStats queryDetailsForUid(int networkType, String subscriberId, long start, long end, int uid) {
        NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
        ShadowStats shadow = Shadow.extract(stats);
        shadow.buckets = USAGE.getOrDefault(networkType + ":" + uid, new ArrayList<>());
        shadow.start = start;
        shadow.end = end;
        OPEN_STATS.incrementAndGet();
        return stats;
    }

    @Implements(NetworkStats.class)
    public static class ShadowStats {
        private List<long[]> buckets;
        private int next;
        private long start;
        private long end;

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            long[] usage = buckets.get(next++);
            fill(bucket, usage[0], usage[1], start, end);
            return true;
        }

        @Implementation
        protected void close() {
            OPEN_STATS.decrementAndGet();
        }
    }
}
