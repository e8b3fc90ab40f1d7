/*
 * Frame helpers for the camera code: copying an asset to a file, turning an NV21 frame into an
 * ARGB bitmap, scaling a bitmap, and storing a scored frame into a DetectionResult, where
 * setStateIfHigherScore keeps only the best one.
 */
package app.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static void copyAssetToFile(Context context, String assetName, File file) throws IOException {
        // Both streams are closed on exit, even on failure, and an existing file is overwritten.
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
    }

    /** An NV21 frame (a Y plane, then V,U per 2x2 block) of the image's size as an ARGB bitmap. */
    public static Bitmap nv21ToBitmap(byte[] nv21, Image image) {
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = nv21[row * width + col] & 0xff;
                // Each 2x2 pixel block shares one V,U pair in the chroma rows after the luma
                // plane; with width 8 and height 8, the pixel at row 3, column 5 reads V at 64 +
                // 1*8 + 2*2 = 76 and U at 77.
                int vu = width * height + (row / 2) * width + (col / 2) * 2;
                int v = (nv21[vu] & 0xff) - 128, u = (nv21[vu + 1] & 0xff) - 128;
                // Full-range YCbCr to RGB; clamp rounds and bounds each channel, so y 250 with v
                // 20 gives a red of 278.04, clipped to 255.
                pixels[row * width + col] = Color.rgb(clamp(y + 1.402 * v),
                        clamp(y - 0.344 * u - 0.714 * v), clamp(y + 1.772 * u));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Each side is rounded and kept at least 1 pixel, so a 1-pixel width at scale 0.3 rounds
        // to 0 and stays 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static void setState(DetectionResult result, Bitmap bitmap, int brightness, Rect bounds, float score,
                                float[] landmarks, float qaScore, double totalScore) {
        result.bitmap = bitmap;
        result.brightness = brightness;
        result.bounds = bounds;
        result.score = score;
        result.landmarks = landmarks;
        result.qaScore = qaScore;
        result.totalScore = totalScore;
    }

    /** Replaces the stored frame only when the new one's total score is higher. */
    public static void setStateIfHigherScore(DetectionResult result, Bitmap bitmap, int brightness, Rect bounds, float score,
                                       float[] landmarks, float qaScore, double totalScore) {
        // The comparison is strict, so an equal score keeps the earlier frame, and a fresh result,
        // whose total is 0.0, takes only a positive score.
        if (totalScore > result.totalScore) {
            setState(result, bitmap, brightness, bounds, score, landmarks, qaScore, totalScore);
        }
    }
}
