package in.pelravex.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data-flow switches that the sign-in answer carries; each is off until a switch turns it on.
 */
public final class FlowDataPref {
    private static final String NETWORK_USAGE = "flow_network_usage";
    private final SharedPreferences preferences;

    public FlowDataPref(Context context) {
        preferences = context.getSharedPreferences("pelravex_flow", Context.MODE_PRIVATE);
    }

    public void saveFlowNetworkUsage(boolean on) {
        preferences.edit().putBoolean(NETWORK_USAGE, on).apply();
    }

    public boolean isFlowNetworkUsage() {
        return preferences.getBoolean(NETWORK_USAGE, false);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
