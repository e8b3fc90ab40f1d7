package app.camera.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One kept frame. FaceCameraFragment stores the frame's brightness in rotation, its QA score in
 * distance and its total score in timestamp.
 */
public class DetectionResult {
    public Bitmap bitmap;
    public int rotation;
    public Rect bounds;
    public float score;
    public float[] landmarks;
    public float distance;
    public double timestamp;
}
