package in.pelravex.common.network;

import android.util.Log;

/**
 * The outcome of one API call: onSuccess for a 2xx answer, onFail for another status, onError
 * when no answer came.
 */
public abstract class BaseResponseCallback {
    private static final String TAG = "BaseResponseCallback";

    public abstract void onSuccess();

    public void onError() {
        Log.e(TAG, "No answer from the API");
    }

    public void onFail() {
        Log.e(TAG, "The API refused the request");
    }
}
