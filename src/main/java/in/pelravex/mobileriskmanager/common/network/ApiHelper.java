/*
 * Sends the SDK's requests to the API over HttpURLConnection and blocks the calling thread until
 * each one ends. post() turns a body into JSON with Gson, adds the stored bearer token once init()
 * has supplied a context, and returns the status with the answer text. postBatch() wraps post()
 * and reduces its outcome to exactly one of three callback calls. The base URL is read from a
 * system property on every call, so a change to it applies from the next request.
 */
package in.pelravex.mobileriskmanager.common.network;

import android.content.Context;

import com.google.gson.Gson;

import in.pelravex.common.network.BaseResponseCallback;
import in.pelravex.common.pref.AccountPref;
import in.pelravex.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the PelraVex API with the signed-in user's token, on the calling thread. The
 * API's base URL is the system property pelravex.api.url, by default the API stand-in's port on
 * this machine.
 */
public final class ApiHelper {
    public static final String BASE_URL_PROPERTY = "pelravex.api.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";
    private static final ApiHelper INSTANCE = new ApiHelper();
    /**
     * Static and set only by init(); while it is still null, post() sends the request with no
     * Authorization header.
     */
    private static Context appContext;
    private final Gson gson = new Gson();
    private final Logger logger = Logger.getLogger("ApiHelper", 0);

    private ApiHelper() {
    }

    /** Gives the helper the application context, where the user's token is kept. */
    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds an activity or
        // another short-lived context.
        appContext = context.getApplicationContext();
    }

    public static ApiHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reports each request once. A failure that throws IOException gives onError(), any status
     * from 200 to 299 gives onSuccess(), and every other status, such as 404 or 500, gives
     * onFail(). Both kinds of failure are logged under name.
     */
    public void postBatch(String path, Object request, String name, BaseResponseCallback callback) {
        Response response;
        try {
            response = post(path, request);
        } catch (IOException e) {
            logger.error(name, e.toString());
            callback.onError();
            return;
        }
        // For example, 204 calls onSuccess() and 400 calls onFail(); the answer body is never
        // examined here.
        if (response.code >= 200 && response.code < 300) {
            callback.onSuccess();
        } else {
            logger.error(name, "HTTP " + response.code);
            callback.onFail();
        }
    }

    /** Posts body as JSON; an answer of any status is returned, no answer throws. */
    public Response post(String path, Object body) throws IOException {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // AccountPref is built for each request, so a token saved after init() is still picked
            // up; a null token sends the request without authorization.
            String token = appContext == null ? null : new AccountPref(appContext).getToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // The body is encoded as UTF-8 to match the declared charset, and the stream is closed
            // before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // For a status of 400 or above, getInputStream() would throw, so the body is read from
            // the error stream instead. That stream is null when the server sent no body, and in
            // that case the answer stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(answer);
                }
            }
            return new Response(code, answer.toString(StandardCharsets.UTF_8.name()));
        } finally {
            // Runs on success and after any exception, so a failed write or read does not leave
            // the connection open.
            connection.disconnect();
        }
    }

    /**
     * The status and answer text of one request; body is an empty string, not null, when the
     * server sent nothing.
     */
    public static final class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }
}
