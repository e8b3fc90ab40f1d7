/*
 * Robolectric tests for the SDK's network usage sync against a local API server. Each test signs a
 * user in first; it gives usage through PelraVexTestHost and then runs a sync on the SDK's
 * background executor. The sync sends device totals and per-app sums, one request per network
 * type, and splits the app list into numbered partitions. The tests also check three more cases:
 * nothing is sent when the switch is off or usage access is denied, NetworkStats objects are
 * closed, and refused batches stay as files in the store.
 */
package in.pelravex.mobileriskmanager.usage.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Process;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.pelravex.PelraVexTestHost;
import in.pelravex.common.pref.FlowDataPref;
import in.pelravex.mobileriskmanager.executor.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelravex.api.PelraVexApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUsageDataTest {
    /**
     * Endpoint paths under which the server records device totals and per-app usage bodies.
     */
    private static final String DEVICE = "datasource/individual/totalnetworkusage";
    private static final String APPS = "datasource/individual/networkusage";
    private final Application app = RuntimeEnvironment.getApplication();
    private PelraVexApiServer server;

    @Before
    public void signIn() throws Exception {
        // The server and createUser use the same secret, so sign-in succeeds.
        server = PelraVexTestHost.startServer("s3cret");
        PelraVexTestHost.createUser(PelraVexTestHost.load(app), "alice", "s3cret");
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    /** As the SDK runs it: on its background thread, where the batches queue behind the sync. */
    private void sync() throws InterruptedException {
        // Queued on the SDK's executor as the SDK does; the shadow only stamps the 1000 to 2000
        // window onto the buckets it returns.
        BackgroundExecutor.execute(() -> new NetworkUsageData(app).syncSince(1000, 2000));
        // drain runs the queue twice, so uploads the sync queues behind itself also finish before
        // assertions.
        PelraVexTestHost.drain();
    }

    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The uid links the app to usage recorded under the same uid.
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<JsonObject> items(String path, int batch) {
        // received returns the request bodies for a path in arrival order, so batch picks one
        // request.
        JsonObject request = JsonParser.parseString(server.received(path).get(batch)).getAsJsonObject();
        List<JsonObject> items = new java.util.ArrayList<>();
        request.getAsJsonArray("items").forEach(item -> items.add(item.getAsJsonObject()));
        return items;
    }

    @Test
    public void sendsDeviceTotalsThenEachAppsSums() throws Exception {
        install("com.example.video", 10101);
        install("com.example.mail", 10102);
        // uid -1 is the device-wide total for that network type.
        PelraVexTestHost.addUsage(ConnectivityManager.TYPE_WIFI, -1, 9000, 900);
        PelraVexTestHost.addUsage(ConnectivityManager.TYPE_MOBILE, -1, 4000, 400);
        PelraVexTestHost.addUsage(ConnectivityManager.TYPE_WIFI, 10101, 5000, 100);
        PelraVexTestHost.addUsage(ConnectivityManager.TYPE_WIFI, 10101, 2500, 50);
        PelraVexTestHost.addUsage(ConnectivityManager.TYPE_MOBILE, 10102, 300, 30);

        sync();

        // One device request per network type: Wi-Fi (9000 rx) first, then mobile (400 tx).
        assertEquals(2, server.received(DEVICE).size());
        assertEquals(9000, items(DEVICE, 0).get(0).get("rxBytes").getAsLong());
        assertEquals(400, items(DEVICE, 1).get(0).get("txBytes").getAsLong());
        assertEquals(2, server.received(APPS).size());
        Map<String, JsonObject> wifi = new HashMap<>(), mobile = new HashMap<>();
        items(APPS, 0).forEach(item -> wifi.put(item.get("packageName").getAsString(), item));
        items(APPS, 1).forEach(item -> mobile.put(item.get("packageName").getAsString(), item));
        // Every installed package gets an item, even with no usage on that network, as mail's 0
        // shows.
        assertEquals(3, wifi.size());
        // The two Wi-Fi buckets of the video app are summed: 5000 + 2500 = 7500 rx and 100 + 50 =
        // 150 tx.
        assertEquals(7500, wifi.get("com.example.video").get("rxBytes").getAsLong());
        assertEquals(150, wifi.get("com.example.video").get("txBytes").getAsLong());
        assertEquals(0, wifi.get("com.example.mail").get("rxBytes").getAsLong());
        assertEquals(300, mobile.get("com.example.mail").get("rxBytes").getAsLong());
        // Each NetworkStats the SDK queried was closed again.
        assertEquals(0, PelraVexTestHost.OPEN_STATS.get());
        JsonObject batch = JsonParser.parseString(server.received(APPS).get(1)).getAsJsonObject();
        assertEquals("alice", batch.get("username").getAsString());
        // Partitions are numbered from 1 across the whole sync, so the mobile batch is partition 2
        // of 2.
        assertEquals(2, batch.get("partitionIndex").getAsInt());
        assertEquals(2, batch.get("totalPartitions").getAsInt());
        // Accepted batches leave no file in the store.
        assertEquals(0, new File(app.getFilesDir(), "pelravex_batches").list().length);
    }

    @Test
    public void sendsNothingWithoutUsageAccessOrTheSwitch() throws Exception {
        // First run: the network usage switch is off.
        new FlowDataPref(app).saveFlowNetworkUsage(false);
        sync();
        new FlowDataPref(app).saveFlowNetworkUsage(true);
        // Second run: the switch is on, but usage access is ignored, and NetworkUsageData runs
        // directly as a Runnable.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        BackgroundExecutor.execute(new NetworkUsageData(app));
        PelraVexTestHost.drain();

        assertTrue(server.received(DEVICE).isEmpty());
        assertTrue(server.received(APPS).isEmpty());
    }

    @Test
    public void moreThan500AppsAreSplitIntoNumberedPartitions() throws Exception {
        // 600 apps plus the one other installed package make 601 per network type: a partition of
        // 500 and one of 101, for each of the two network types, 4 in all.
        for (int i = 0; i < 600; i++) {
            install("com.example.app" + i, 20000 + i);
        }
        sync();

        List<String> batches = server.received(APPS);
        assertEquals(4, batches.size());
        int[] sizes = new int[4];
        for (String body : batches) {
            JsonObject batch = JsonParser.parseString(body).getAsJsonObject();
            assertEquals(4, batch.get("totalPartitions").getAsInt());
            sizes[batch.get("partitionIndex").getAsInt() - 1] = batch.getAsJsonArray("items").size();
        }
        // The partition index orders Wi-Fi's 500 and 101 before mobile's.
        assertEquals("[500, 101, 500, 101]", java.util.Arrays.toString(sizes));
    }

    @Test
    public void aRefusedBatchStaysInTheStore() throws Exception {
        server.stop();
        // A server with a different secret refuses the signed-in user's uploads.
        server = PelraVexTestHost.startServer("another secret");
        sync();

        // The refused batches are kept as files, unlike the accepted case where the store ends
        // empty.
        assertEquals(2, new File(app.getFilesDir(), "pelravex_batches").list().length);
    }
}
