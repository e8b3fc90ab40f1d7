/*
 * Wraps native face detection, landmark and quality-assessment routines behind static JNI methods
 * and keeps one shared detector. The four native libraries load in the static block when the class
 * is first used, before any native method can run. getInstance creates the single instance by
 * calling init1 or init2, depending on DetectorOptions.useDualModel, and stores the returned
 * native handle. The other native methods take that handle as their first argument.
 */
package com.sdk.karzalivness;

import app.camera.util.DetectorOptions;

public class KFaceDetector {
    static
    {
        System.loadLibrary("KarzaFaceDetector");
        System.loadLibrary("KarzaFaceLandmarker");
        System.loadLibrary("KarzaQualityAssessor");
        System.loadLibrary("karza-native-lib");
    }
    public native static long init1(String modelPath);
    public native static long init2(String modelPath, String modelPath2);
    public native static float[] getFaces(long handle, int[] pixels, int width, int height, int channels);
    public native static float[] getLandmarks(long handle, int[] pixels, int width, int height, int channels, int faceX, int faceY, int faceWidth, int faceHeight);
    public native static int getBrightness(int[] pixels);
    public native static float getQAScore(long handle, int[] pixels, int width, int height, int channels, int faceX, int faceY, int faceWidth, int faceHeight, float[] landmarks);
    public native static int getQACheckValue(long handle, int[] pixels, int width, int height, int channels, int faceX, int faceY, int faceWidth, int faceHeight, float[] landmarks, float faceScore);
    public native static void releaseModel(long handle);

    public native static float setQAFaceBlurMT(long handle, float threshold);
    public native static float setQAFaceBrightnessLowMT(long handle, float threshold);
    public native static float setQAFaceBrightnessHighMT(long handle, float threshold);
    public native static float setQAFacePoseYMT(long handle, float threshold);
    public native static float setQAFacePoseRMT(long handle, float threshold);
    public native static float setQAFacePosePMT(long handle, float threshold);
    public native static int setQAFaceSizeMT(long handle, int threshold);

    public static volatile KFaceDetector instance;
    public long handle;

    public KFaceDetector(long handle){
        this.handle = handle;
    }

    /**
     * Double-checked locking on the volatile instance field creates the detector at most once.
     * Later calls return the same object and ignore their paths and options.
     */
    public static KFaceDetector getInstance(String modelPath, String modelPath2, DetectorOptions opts) {
        if (instance == null) {
            synchronized (KFaceDetector.class) {
                if (instance == null) {
                    if (opts.useDualModel)
                        instance = new KFaceDetector(init2(modelPath, modelPath2));
                    else instance = new KFaceDetector(init1(modelPath));
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * A zero handle counts as not initialized.
     */
    public boolean isInitialized() {
        return handle != 0;
    }

}
