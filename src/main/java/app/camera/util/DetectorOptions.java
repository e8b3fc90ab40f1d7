package app.camera.util;

/**
 * Thresholds, ratios, weights and counts of face detection. The defaults accept a face that fills
 * most of the on-screen frame in good light.
 */
public class DetectorOptions {
    /** Load the landmark model beside the detection model (KFaceDetector.init2). */
    public boolean useDualModel = true;
    /** Run the quality checks (landmarks, QA score and check value) on each framed face. */
    public boolean enableQa = true;
    /** Scale of the frame that the detector reads. */
    public float inputScale = 0.5f;

    /** Mean luma (0-255) of the whole frame: at or below min is too dark, above max too bright. */
    public int brightnessMin = 40;
    public int brightnessMax = 200;

    /** Face box area limits, as parts of the on-screen frame's area, per camera. */
    public double minAreaRatioFront = 0.25;
    public double maxAreaRatioFront = 1.1;
    public double minAreaRatioBack = 0.25;
    public double maxAreaRatioBack = 1.1;

    /** Native QA thresholds: face luma range, smallest face side (detector pixels), pose angles
     * (degrees) and the least edge contrast (luma steps). */
    public double qaBrightnessLow = 60;
    public double qaBrightnessHigh = 240;
    public int qaFaceSize = 40;
    public double qaPoseRoll = 15;
    public double qaPoseYaw = 30;
    public double qaPosePitch = 30;
    public double qaBlur = 20;

    /** Least intersection over union with the previous accepted face to stay in one run. */
    public double iouThreshold = 0.6;
    /** Run length before a result frame is kept. */
    public int consecutiveFrames = 3;
    /** Accepted frames before the result is delivered. */
    public int requiredFrames = 5;
    /** Accepted frames that still deliver the result at the time-out. */
    public int minValidFrames = 3;
    /** Frames with no face before the collected frames are dropped. */
    public int maxNoFaceFrames = 3;

    /** Weights of the total score by which the best frame is chosen. */
    public double qaScoreWeight = 0.25;
    public double brightnessWeight = 0.25;
    public double areaWeight = 0.25;
    public double livenessWeight = 0.25;
}
