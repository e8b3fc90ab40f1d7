package in.pelravex.mobileriskmanagerreact;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import in.pelravex.mobileriskmanager.PelraVex;
import in.pelravex.mobileriskmanager.devicematch.DeviceMatch;
import in.pelravex.mobileriskmanager.notifications.MessagingService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Bridge module that exposes PelraVex to JavaScript under the name returned by getName().
 */
public class RiskSdkModule extends ReactContextBaseJavaModule {

    private static String QUOTA_LIMIT_EXCEEDED = "QUOTA_LIMIT_EXCEEDED";
    private static String AUTHENTICATE_FAILED = "AUTHENTICATE_FAILED";
    private static String AUTHENTICATE_API_FAILED = "AUTHENTICATE_API_FAILED";
    private static String AUTHORIZATION_API_FAILED = "AUTHORIZATION_API_FAILED";
    private static String NO_ACTIVE_NETWORK = "NO_ACTIVE_NETWORK";
    private static String NETWORK_TIME_OUT = "NETWORK_TIME_OUT";
    private static String NETWORK_RESPONSE_NULL = "NETWORK_RESPONSE_NULL";
    private static String USER_TOKENS_NULL = "USER_TOKENS_NULL";
    private static String ACCESS_TOKEN_NULL = "ACCESS_TOKEN_NULL";
    private static String REFRESH_TOKEN_NULL = "REFRESH_TOKEN_NULL";
    private static String AUTHENTICATE_NOT_FOUND = "AUTHENTICATE_NOT_FOUND";

    private final ReactApplicationContext reactContext;
    private final PelraVex pelravex = new PelraVex();

    public RiskSdkModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    /**
     * JavaScript sees these as named integer constants. createUser's errorCallback receives the
     * raw int, so compare it against these values.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(QUOTA_LIMIT_EXCEEDED, PelraVex.QUOTA_LIMIT_EXCEEDED);
        constants.put(AUTHENTICATE_FAILED, PelraVex.AUTHENTICATE_FAILED);
        constants.put(AUTHENTICATE_API_FAILED, PelraVex.AUTHENTICATE_API_FAILED);
        constants.put(AUTHORIZATION_API_FAILED, 7673);
        constants.put(NO_ACTIVE_NETWORK, PelraVex.NO_ACTIVE_NETWORK);
        constants.put(NETWORK_TIME_OUT, PelraVex.NETWORK_TIME_OUT);
        constants.put(NETWORK_RESPONSE_NULL, PelraVex.NETWORK_RESPONSE_NULL);
        constants.put(USER_TOKENS_NULL, PelraVex.USER_TOKENS_NULL);
        constants.put(ACCESS_TOKEN_NULL, 7683);
        constants.put(REFRESH_TOKEN_NULL, 7684);
        constants.put(AUTHENTICATE_NOT_FOUND, 7685);
        return constants;
    }

    @Override
    public String getName() {
        return "PelraVexRiskSdk";
    }

    @ReactMethod
    public void createUser(final String username, final String userSecret, final Callback errorCallback , final Callback successCallback) {
        PelraVex.createUser(username, userSecret, new PelraVex.PelraVexAuthCallback() {
            @Override
            public void onSuccess(String userToken) {
                successCallback.invoke(userToken);
            }

            @Override
            public void onError(int errorCode) {
                errorCallback.invoke(errorCode);
            }
        });
    }

    @ReactMethod
    public void startPeriodicSync(int delayInHours) {
        pelravex.setRealTime(true);
        pelravex.setSyncFrequency(TimeUnit.HOURS.toSeconds(delayInHours));
        pelravex.startPeriodicSync();
    }
    @ReactMethod
    public void setDeviceMatch(String email, String name, String phone) {
        DeviceMatch.Builder builder = new DeviceMatch.Builder();

        if(email != null) {
            builder.setEmail(email);
        }
        if(name != null) {
            builder.setName(name);
        }
        if (phone != null) {
            builder.setPhone(phone);
        }

        pelravex.setDeviceMatch(builder.build());
    }

    @ReactMethod
    public void forwardPelraVexNotificationToSDK(ReadableMap data) {
        HashMap mapData = data.toHashMap();
        if (MessagingService.forwardToPelraVexSDK(mapData)) {
            new MessagingService(reactContext).onMessageReceived(mapData);
        }
    }

    @ReactMethod
    public void setSyncFrequency(Integer hours) {
        pelravex.setSyncFrequency(TimeUnit.HOURS.toSeconds(hours));
    }

    @ReactMethod
    public void stopPeriodicSync() {
        pelravex.stopPeriodicSync();
    }

    @ReactMethod
    public void resetData() {
        PelraVex.resetData();
    }

    @ReactMethod
    public void forgetUser() {
        PelraVex.forgetUser();
    }
}
