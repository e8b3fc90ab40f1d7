import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;

import app.camera.util.FaceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a host app does with the face-liveness SDK: its activity adds FaceCameraFragment with
 * arguments, a listener and callbacks, the camera permission is granted and the camera binds; the
 * camera's frames are drawn here (Robolectric's camera delivers none) and every status, error and
 * the result are printed. Run: mvn test -Dtest=LivenessExample
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessExample {
    private FaceHost host;
    private int printed;

    private void show(String what, Bitmap... frames) {
        for (Bitmap frame : frames) {
            host.feed(frame);
        }
        System.out.println(frames.length + " frame(s), " + what + ":");
        for (; printed < host.events.size(); printed++) {
            System.out.println("  " + host.events.get(printed));
        }
    }

    @Test
    public void run() throws Exception {
        FaceHost.addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        FaceHost.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Bundle arguments = new Bundle();
        arguments.putBoolean("param_1", true);
        arguments.putInt("param_2", 15);
        host = new FaceHost().start(arguments);
        System.out.println("Camera bound, lens " + host.fragment.lensFacing + ", on-screen frame " + host.fragment.frameRect);
        show("camera start");

        float[] fill = {0.02f, 0.02f, 0.96f, 0.96f};
        Bitmap face = host.frame(60, 200, 0, fill);
        show("a light oval face on a dark background", face, face);
        show("too dark", host.frame(10, 60, 0, fill));
        show("two faces", face, host.frame(60, 200, 0, new float[] {0, 0.1f, 0.45f, 0.8f}, new float[] {0.55f, 0.1f, 0.45f, 0.8f}));
        show("a face outside the frame", face, host.frame(60, 200, 0, new float[] {-0.4f, 0, 0.9f, 1}));
        show("the face held still", face, host.frame(60, 220, 0, fill), face, face, face);
        System.out.println(host.result == null ? "No result" : "Result: a " + host.result.getWidth() + "x" + host.result.getHeight() + " frame");
        host.stop();
    }
}
