/*
 * Fronts the PelraVex SDK: init stores the application context in a static field and initialises
 * ApiHelper, and every later call builds preference stores or a BatchScheduler from that context.
 * createUser posts the credentials on BackgroundExecutor and either maps the HTTP outcome to an
 * error code or saves the user and flow switches before reporting the token. setDeviceMatch sends
 * one batch with the saved user, while resetData and forgetUser clear stored state in steps.
 */
package in.pelravex.mobileriskmanager;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.pelravex.common.model.request.BatchRequest;
import in.pelravex.common.network.BaseResponseCallback;
import in.pelravex.common.pref.AccountPref;
import in.pelravex.common.pref.FlowDataPref;
import in.pelravex.common.pref.SyncPref;
import in.pelravex.common.utils.CommonUtil;
import in.pelravex.logger.Logger;
import in.pelravex.mobileriskmanager.common.network.ApiHelper;
import in.pelravex.mobileriskmanager.devicematch.DeviceMatch;
import in.pelravex.mobileriskmanager.executor.BackgroundExecutor;
import in.pelravex.mobileriskmanager.split.batch.BatchScheduler;
import in.pelravex.mobileriskmanager.store.BatchStore;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The PelraVex SDK's entry point: sign-in, sync settings, device match and reset. init must have
 * been given the application context before any other call.
 */
public final class PelraVex {
    /**
     * Codes that createUser passes to PelraVexAuthCallback.onError, one for each failure it tells
     * apart.
     */
    public static final int QUOTA_LIMIT_EXCEEDED = 7670;
    public static final int AUTHENTICATE_FAILED = 7671;
    public static final int AUTHENTICATE_API_FAILED = 7672;
    public static final int NO_ACTIVE_NETWORK = 7678;
    public static final int NETWORK_TIME_OUT = 7679;
    public static final int NETWORK_RESPONSE_NULL = 7681;
    public static final int USER_TOKENS_NULL = 7682;
    /**
     * Null until init runs, so methods that build preference stores from it fail before then.
     */
    private static Context context;
    private static final Logger logger = Logger.getLogger("PelraVex", 0);

    public interface PelraVexAuthCallback {
        void onSuccess(String userToken);

        void onError(int errorCode);
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        ApiHelper.init(context);
    }

    /** Signs the user in on the SDK's background thread and answers through callback there. */
    public static void createUser(final String username, final String userSecret, final PelraVexAuthCallback callback) {
        BackgroundExecutor.execute(() -> {
            Map<String, String> credentials = new HashMap<>();
            credentials.put("username", username);
            credentials.put("secret", userSecret);
            ApiHelper.Response response;
            // SocketTimeoutException is a kind of IOException, so it must be caught first to be
            // reported as NETWORK_TIME_OUT; any other I/O failure counts as NO_ACTIVE_NETWORK.
            try {
                response = ApiHelper.getInstance().post("user/authenticate", credentials);
            } catch (SocketTimeoutException e) {
                callback.onError(NETWORK_TIME_OUT);
                return;
            } catch (IOException e) {
                callback.onError(NO_ACTIVE_NETWORK);
                return;
            }
            // Checked in order: 401 or 403 gives AUTHENTICATE_FAILED, 429 gives
            // QUOTA_LIMIT_EXCEEDED, and any other status outside 200-299, such as 500, gives
            // AUTHENTICATE_API_FAILED; only 2xx bodies are parsed.
            if (response.code == 401 || response.code == 403) {
                callback.onError(AUTHENTICATE_FAILED);
            } else if (response.code == 429) {
                callback.onError(QUOTA_LIMIT_EXCEEDED);
            } else if (response.code < 200 || response.code >= 300) {
                callback.onError(AUTHENTICATE_API_FAILED);
            } else {
                JsonObject answer;
                try {
                    answer = JsonParser.parseString(response.body).getAsJsonObject();
                } catch (RuntimeException e) {
                    // Empty, "null" or not a JSON object.
                    callback.onError(NETWORK_RESPONSE_NULL);
                    return;
                }
                onAuthenticated(username, answer, callback);
            }
        });
    }

    private static void onAuthenticated(String username, JsonObject answer, PelraVexAuthCallback callback) {
        JsonElement token = answer.get("token");
        // A missing, JSON null or empty token fails with USER_TOKENS_NULL before anything is
        // saved.
        if (token == null || token.isJsonNull() || token.getAsString().isEmpty()) {
            callback.onError(USER_TOKENS_NULL);
            return;
        }
        // The user hash is the MD5 of the username.
        new AccountPref(context).saveUser(username, CommonUtil.getMd5Hash(username), token.getAsString());
        JsonObject flows = answer.getAsJsonObject("flows");
        // The network-usage switch is on only when flows exists, has networkUsage and that value
        // is true; otherwise it is saved as off, replacing any earlier value.
        new FlowDataPref(context).saveFlowNetworkUsage(flows != null && flows.has("networkUsage")
                && flows.get("networkUsage").getAsBoolean());
        // Reported after saving, so the stored user is readable inside onSuccess.
        callback.onSuccess(token.getAsString());
    }

    public void setRealTime(boolean realTime) {
        // Although this is an instance method, it writes through the static context, so init must
        // have run.
        new SyncPref(context).saveRealTime(realTime);
    }

    public void setSyncFrequency(long seconds) {
        // The frequency is stored before BatchScheduler hears of the change, so anything it reads
        // from SyncPref already holds the new value.
        new SyncPref(context).saveSyncFrequency(seconds);
        new BatchScheduler(context).onSyncFrequencyChanged();
    }

    public void startPeriodicSync() {
        new BatchScheduler(context).startPeriodicSync();
    }

    public void stopPeriodicSync() {
        BatchScheduler.stopPeriodicSync();
    }

    /** Sends the device match fields with the user to the API, on the SDK's background thread. */
    public void setDeviceMatch(DeviceMatch deviceMatch) {
        AccountPref accountPref = new AccountPref(context);
        // The user is read on the calling thread, so when no one is signed in the batch carries a
        // null username and hash.
        final BatchRequest<DeviceMatch> request = new BatchRequest<>(Collections.singletonList(deviceMatch));
        request.setId(UUID.randomUUID().toString());
        request.setUsername(accountPref.getUsername());
        request.setUserHash(accountPref.getUserHash());
        // Only success is handled here; a refusal or no answer falls to the base callback, which
        // logs it.
        BackgroundExecutor.execute(() -> ApiHelper.getInstance().postBatch("devicematch", request, "Device Match",
                new BaseResponseCallback() {
                    @Override
                    public void onSuccess() {
                        logger.debug("Device match sent", request.getId());
                    }
                }));
    }

    /** Clears the collected sync data: the sync values and the batches not yet sent. */
    public static void resetData() {
        // The user and flow switches stay; only forgetUser clears them.
        new SyncPref(context).clear();
        new BatchStore(context).clear();
    }

    /** Stops periodic sync and clears the sync data, the user and the flow switches. */
    public static void forgetUser() {
        // Periodic sync is stopped before any stored state is cleared.
        BatchScheduler.stopPeriodicSync();
        resetData();
        new AccountPref(context).clear();
        new FlowDataPref(context).clear();
    }
}
