package app.camera.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** One kept frame with the measures it was scored by. */
public class DetectionResult {
    public Bitmap bitmap;
    public int brightness;
    public Rect bounds;
    public float score;
    public float[] landmarks;
    public float qaScore;
    public double totalScore;
}
