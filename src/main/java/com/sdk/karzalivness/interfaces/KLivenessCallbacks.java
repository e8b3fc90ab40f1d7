package com.sdk.karzalivness.interfaces;

/** The host app's callbacks: errors of the detector and the camera, as text. */
public interface KLivenessCallbacks {
    void onError(String error);
}
