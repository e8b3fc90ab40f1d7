/*
 * Test host for the face camera: it registers fake front and back cameras, adds FaceCameraFragment
 * to a Robolectric activity with itself as listener, draws synthetic face frames and feeds them to
 * the fragment. The usual order is addCamera, then start, then frame and feed for each frame, then
 * stop. Each callback appends a line to events, so a test can assert on the exact sequence of
 * statuses, results, time-outs and errors. The detector configuration is the shared options
 * object, which getConfig hands back to the fragment.
 */
package app.camera.util;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Size;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.FragmentActivity;

import com.sdk.karzalivness.enums.FaceStatus;
import com.sdk.karzalivness.enums.FaceTypeStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host app and device of the face tests and example: cameras registered as a device has
 * them, an activity that adds FaceCameraFragment with a listener and callbacks that record what
 * they are told, and frames drawn as a camera would see a face.
 */
public class FaceHost implements FaceCameraFragment.FaceCameraListener {
    /**
     * Callback log in arrival order: "status typeStatus", "result rect score total", "time-out" or
     * "error: ...".
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Returned by getConfig, so a test changes this object, before start or feed, to configure the
     * detector.
     */
    public final DetectorOptions options = new DetectorOptions();
    /**
     * The face bitmap from the latest onFaceResult; the other result values appear only in events.
     */
    public Bitmap result;
    public ActivityController<FragmentActivity> controller;
    public FaceCameraFragment fragment;

    /** A camera facing CameraCharacteristics.LENS_FACING_FRONT or _BACK. */
    public static void addCamera(String id, int facing) {
        // A front camera gets sensor orientation 270 and a back camera 90, both at FULL hardware
        // level, with 640x480 and 320x240 outputs in each listed format.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, facing == CameraCharacteristics.LENS_FACING_FRONT ? 270 : 90);
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[] {0x21, 0x22, 0x23}) {
            sizes.addOutputSize(format, new Size(640, 480)).addOutputSize(format, new Size(320, 240));
        }
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        // Registered on the application's CameraManager, so it must be called before start for the
        // fragment to find it.
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera(id, camera);
    }

    /** Adds the fragment as a host app does and waits until it has started the camera. */
    public FaceHost start(Bundle arguments) {
        // setup() takes the activity through create, start and resume, so the fragment is added to
        // a live activity.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new FaceCameraFragment();
        fragment.setArguments(arguments);
        // The listener and error callback are set before the commit so they are in place when the
        // fragment's lifecycle runs.
        fragment.listener = this;
        fragment.callbacks = error -> events.add("error: " + error);
        // commitNow runs the transaction synchronously instead of posting it.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Either outcome ends the wait: the camera provider is ready, or the fragment asked for
        // the camera permission instead.
        waitFor(() -> fragment.cameraProvider != null || fragment.permissionRequested);
        return this;
    }

    /**
     * Polls at most 1000 times with 10 ms sleeps (about 10 s) and idles the main looper each
     * round; on timeout it returns without failing, so the caller's own assertions report the
     * problem.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever the final check or sleep left posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame of the view's size: background luma, then ovals of face luma, each x, y, w, h as
     * parts of the on-screen frame (0, 0, 1, 1 fills it); blur softens their edges. */
    public Bitmap frame(int background, int face, float blur, float[]... ovals) {
        // The bitmap takes the view's size, but oval coordinates are fractions of frameRect; for
        // example, with frameRect left 100, top 200, 400 wide and 600 high, the oval {0.25, 0.1,
        // 0.5, 0.6} becomes RectF(200, 260, 400, 620).
        Bitmap bitmap = Bitmap.createBitmap(fragment.viewWidth, fragment.viewHeight, Bitmap.Config.ARGB_8888);
        // Equal red, green and blue values make each luma argument the gray level itself.
        bitmap.eraseColor(Color.rgb(background, background, background));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(face, face, face));
        // The blur is a radius in pixels; 0 or less leaves hard edges.
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        Rect f = fragment.frameRect;
        Canvas canvas = new Canvas(bitmap);
        for (float[] o : ovals) {
            canvas.drawOval(new RectF(f.left + o[0] * f.width(), f.top + o[1] * f.height(),
                    f.left + (o[0] + o[2]) * f.width(), f.top + (o[1] + o[3]) * f.height()), paint);
        }
        return bitmap;
    }

    /** Hands the fragment an upright frame as its analyzer does. */
    public void feed(Bitmap upright) {
        // The fragment keeps the full-size upright frame, while processBitmap gets it scaled by
        // options.inputScale.
        fragment.lastBitmap = upright;
        fragment.processBitmap(BitmapUtils.scaleBitmap(upright, options.inputScale));
    }

    public void stop() throws Exception {
        controller.pause().stop().destroy();
        // Blocks until the shared ProcessCameraProvider has shut down, so the next test starts
        // without this one's camera.
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync().get();
    }

    @Override
    public void onFaceDetected(FaceStatus status, FaceTypeStatus typeStatus) {
        events.add(status + " " + typeStatus);
    }

    @Override
    public void onFaceResult(Bitmap faceBitmap, int brightness, Rect boundingBox, float score, float[] landmarks,
                             float qaScore, double totalScore) {
        result = faceBitmap;
        events.add("result " + boundingBox + " score " + totalScore);
    }

    @Override
    public void timeOut() {
        events.add("time-out");
    }

    /**
     * Debug drawing is ignored.
     */
    @Override
    public void drawDebug(Rect faceRect, Rect expandedRect, float[] landmarks) {
    }

    @Override
    public DetectorOptions getConfig() {
        return options;
    }
}
