/*
 * Robolectric tests of the React Native risk module, called as its JavaScript side would call it.
 * Before each test a local API server starts, the module loads with usage access granted, and one
 * Wi-Fi device bucket of 1234 rx and 56 tx is recorded. Asynchronous work is awaited with drain.
 * The tests check the error-code constants and the answers of createUser for success and each
 * failure. They also cover periodic sync frequency and immediate sync, device match upload, syncs
 * triggered only by the SDK's own notification data, and what resetData and forgetUser clear.
 */
package in.pelravex.mobileriskmanagerreact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import in.pelravex.PelraVexTestHost;
import in.pelravex.common.pref.AccountPref;
import in.pelravex.common.pref.FlowDataPref;
import in.pelravex.common.pref.SyncPref;
import in.pelravex.mobileriskmanager.common.network.ApiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pelravex.api.PelraVexApiServer;

@RunWith(RobolectricTestRunner.class)
public class RiskSdkModuleTest {
    private static final String DEVICE = "datasource/individual/totalnetworkusage";
    private final Application app = RuntimeEnvironment.getApplication();
    private PelraVexApiServer server;
    private RiskSdkModule module;

    @Before
    public void load() throws Exception {
        server = PelraVexTestHost.startServer("s3cret");
        module = PelraVexTestHost.load(app);
        PelraVexTestHost.addUsage(ConnectivityManager.TYPE_WIFI, -1, 1234, 56);
    }

    @After
    public void stop() {
        // Called in every test, including those that never start a periodic sync.
        module.stopPeriodicSync();
        server.stop();
    }

    private JsonObject received(String path, int index) {
        return JsonParser.parseString(server.received(path).get(index)).getAsJsonObject();
    }

    @Test
    public void constantsNameTheElevenErrorCodes() {
        Map<String, Object> constants = module.getConstants();
        // Exactly eleven constants, each name mapping to its numeric error code.
        assertEquals(11, constants.size());
        assertEquals(7670, constants.get("QUOTA_LIMIT_EXCEEDED"));
        assertEquals(7678, constants.get("NO_ACTIVE_NETWORK"));
        assertEquals(7685, constants.get("AUTHENTICATE_NOT_FOUND"));
        assertEquals("PelraVexRiskSdk", module.getName());
    }

    @Test
    public void createUserSavesTheUserAndAnswersTheToken() throws Exception {
        Object[] answer = PelraVexTestHost.createUser(module, "alice", "s3cret");

        assertNull(answer[0]);
        AccountPref account = new AccountPref(app);
        assertEquals(answer[1], account.getToken());
        assertEquals("alice", account.getUsername());
        // The stored user hash is 32 characters long.
        assertEquals(32, account.getUserHash().length());
        // A successful createUser also turns the network usage switch on.
        assertTrue(new FlowDataPref(app).isFlowNetworkUsage());
    }

    @Test
    public void createUserAnswersEachFailureWithItsCode() throws Exception {
        // A wrong secret and an unreachable server each map to their own code.
        assertEquals(module.getConstants().get("AUTHENTICATE_FAILED"), PelraVexTestHost.createUser(module, "alice", "wrong")[0]);
        server.stop();
        assertEquals(module.getConstants().get("NO_ACTIVE_NETWORK"), PelraVexTestHost.createUser(module, "alice", "s3cret")[0]);

        // Each row: HTTP status, response body, and the constant name createUser must answer with.
        Object[][] answers = {{200, "{\"flows\":{}}", "USER_TOKENS_NULL"}, {200, "", "NETWORK_RESPONSE_NULL"},
                {429, "{}", "QUOTA_LIMIT_EXCEEDED"}, {500, "{}", "AUTHENTICATE_API_FAILED"}};
        for (Object[] answer : answers) {
            HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            api.createContext("/", exchange -> {
                byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer there is no body; an empty body would otherwise
                // need length 0, which means chunked.
                exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            api.start();
            // The module is pointed at each freshly started server, which listens on its own free
            // port.
            System.setProperty(ApiHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + api.getAddress().getPort() + "/");
            // The constant name is the failure message, so a failing row names itself.
            assertEquals((String) answer[2], module.getConstants().get(answer[2]), PelraVexTestHost.createUser(module, "bob", "s3cret")[0]);
            api.stop(0);
        }
        // No failing answer stored a token.
        assertNull(new AccountPref(app).getToken());
    }

    @Test
    public void periodicSyncSyncsAtOnceAndKeepsItsFrequency() throws Exception {
        PelraVexTestHost.createUser(module, "alice", "s3cret");
        // The frequency is given in hours and stored in seconds: 2 × 3600 = 7200.
        module.startPeriodicSync(2);
        // Starting the periodic sync also runs one sync at once, which drain lets finish.
        PelraVexTestHost.drain();

        SyncPref sync = new SyncPref(app);
        assertEquals(7200, sync.getSyncFrequency());
        JsonObject batch = received(DEVICE, 0);
        assertEquals("PERIODIC", batch.get("syncMechanism").getAsString());
        assertTrue(batch.get("realTime").getAsBoolean());
        assertEquals(sync.getSyncId(), batch.get("syncId").getAsString());
        assertEquals(1234, batch.getAsJsonArray("items").get(0).getAsJsonObject().get("rxBytes").getAsLong());
        assertEquals(3, sync.getSyncState());
        assertTrue(sync.getLastAppNetworkSync() > 0);

        module.setSyncFrequency(3);
        // setSyncFrequency stores 3 × 3600 = 10800 seconds.
        assertEquals(10800, sync.getSyncFrequency());
        module.stopPeriodicSync();
        PelraVexTestHost.drain();
        // The two device requests are those of the first sync; neither changing the frequency nor
        // stopping added one.
        assertEquals(2, server.received(DEVICE).size());
    }

    @Test
    public void deviceMatchIsSentWithTheUser() throws Exception {
        PelraVexTestHost.createUser(module, "alice", "s3cret");
        // A null phone leaves the field out of the uploaded item.
        module.setDeviceMatch("alice@example.com", "Alice", null);
        PelraVexTestHost.drain();

        JsonObject request = received("devicematch", 0);
        assertEquals("alice", request.get("username").getAsString());
        JsonObject match = request.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("alice@example.com", match.get("email").getAsString());
        assertEquals("Alice", match.get("name").getAsString());
        assertFalse(match.has("phone"));
    }

    @Test
    public void onlyTheSdksOwnNotificationsRunASync() throws Exception {
        PelraVexTestHost.createUser(module, "alice", "s3cret");
        Map<String, Object> foreign = new HashMap<>();
        foreign.put("campaign", "sale");
        // Notification data without the pelravex_sync key starts no sync.
        module.forwardPelraVexNotificationToSDK(() -> new HashMap<>(foreign));
        PelraVexTestHost.drain();
        assertTrue(server.received(DEVICE).isEmpty());

        Map<String, Object> own = new HashMap<>();
        own.put("pelravex_sync", "1");
        module.forwardPelraVexNotificationToSDK(() -> new HashMap<>(own));
        PelraVexTestHost.drain();
        assertEquals("NOTIFICATION", received(DEVICE, 0).get("syncMechanism").getAsString());
        long yearAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365);
        // With no earlier sync, the window starts about a year back, within one day of tolerance.
        assertEquals(yearAgo, startTimeStamp(0), TimeUnit.DAYS.toMillis(1));

        long saved = new SyncPref(app).getLastAppNetworkSync();
        module.forwardPelraVexNotificationToSDK(() -> new HashMap<>(own));
        PelraVexTestHost.drain();
        // The second notification sync starts at the saved last sync time; batch 2 is its first
        // device request.
        assertEquals(saved, startTimeStamp(2));
    }

    private long startTimeStamp(int batch) {
        return received(DEVICE, batch).getAsJsonArray("items").get(0).getAsJsonObject().get("startTimeStamp").getAsLong();
    }

    @Test
    public void resetDataClearsSyncDataAndForgetUserTheUserToo() throws Exception {
        PelraVexTestHost.createUser(module, "alice", "s3cret");
        // With the server stopped, the uploads fail and their batches stay in the store.
        server.stop();
        module.startPeriodicSync(1);
        PelraVexTestHost.drain();
        File store = new File(app.getFilesDir(), "pelravex_batches");
        assertEquals(2, store.list().length);

        module.resetData();
        // resetData empties the store and clears the sync id and last sync time, but keeps the
        // user.
        assertEquals(0, store.list().length);
        assertNull(new SyncPref(app).getSyncId());
        assertEquals(0, new SyncPref(app).getLastAppNetworkSync());
        assertEquals("alice", new AccountPref(app).getUsername());

        module.forgetUser();
        // forgetUser also clears the username and turns the network usage switch off.
        assertNull(new AccountPref(app).getUsername());
        assertFalse(new FlowDataPref(app).isFlowNetworkUsage());
    }
}
