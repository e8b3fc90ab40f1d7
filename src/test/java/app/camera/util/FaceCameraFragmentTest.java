/*
 * Drives FaceCameraFragment through FaceHost under Robolectric. start() registers the front and
 * back cameras and grants the camera permission as asked, then hosts the fragment. feed() pushes
 * synthetic bitmaps through the fragment and returns the events it reported, in order. The tests
 * cover face checks (brightness, face count, placement, distance, quality and motion), delivery of
 * the best frame, the timer, YUV decoding for several plane layouts, permission answers, lens
 * fallback and recreation. host.events is one shared list that each feed() clears, so later timer
 * events land in a list the test already holds.
 */
package app.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.os.Bundle;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceCameraFragmentTest {
    /**
     * Four fractions describing a face box that nearly fills the frame; the tests use it wherever
     * a well-placed face is wanted.
     */
    private static final float[] FILL = {0.02f, 0.02f, 0.96f, 0.96f};
    private final Application app = RuntimeEnvironment.getApplication();
    private final FaceHost host = new FaceHost();

    /**
     * Cameras and the permission are set before host.start(), so the fragment sees them as soon as
     * it starts. The argument "param_2" is passed as 1.
     */
    private FaceHost start(boolean front, boolean back, boolean granted) {
        if (back) {
            FaceHost.addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        }
        if (front) {
            FaceHost.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        }
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Bundle arguments = new Bundle();
        arguments.putInt("param_2", 1);
        return host.start(arguments);
    }

    /**
     * Runs after every test. Tests that start a second host call host.stop() themselves before
     * calling start() again.
     */
    @After
    public void stop() throws Exception {
        host.stop();
    }

    private CameraState.Type cameraState() {
        // Always asks about the default front camera, which is the lens start(true, ...) registers
        // as "1".
        return host.fragment.cameraProvider.getCameraInfo(CameraSelector.DEFAULT_FRONT_CAMERA).getCameraState().getValue().getType();
    }

    /**
     * The assertion runs after waitFor(), so if waitFor() returns without a match, the failure
     * shows both the expected and the actual state.
     */
    private void awaitCamera(CameraState.Type type) {
        FaceHost.waitFor(() -> cameraState() == type);
        assertEquals(type, cameraState());
    }

    /**
     * Returns the last event of this feed, or null when none of the frames raised one.
     */
    private String last(Bitmap... frames) {
        List<String> events = feed(frames);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * Returns the host's live list rather than a copy, so a later feed() or timer event changes a
     * list already handed out.
     */
    private List<String> feed(Bitmap... frames) {
        host.events.clear();
        for (Bitmap frame : frames) {
            host.feed(frame);
        }
        return host.events;
    }

    @Test
    public void validFramesDeliverTheBestFrameOnce() {
        start(true, true, true);
        awaitCamera(CameraState.Type.OPEN);
        Bitmap[] frames = new Bitmap[5];
        // frames[2] has the highest value, 230, and it is the frame expected as the result.
        int[] faceLuma = {180, 200, 230, 190, 185};
        for (int i = 0; i < 5; i++) {
            frames[i] = host.frame(60, faceLuma[i], 0, FILL);
        }
        List<String> events = feed(frames);

        // Five valid frames give exactly two events: one VALID_FACE with no reason, then the
        // result.
        assertEquals("VALID_FACE null", events.get(0));
        assertEquals(2, events.size());
        assertTrue(events.get(1).startsWith("result"));
        assertSame(frames[2], host.result);
        // Once the result is delivered, further frames raise nothing and the camera then closes.
        assertTrue(feed(frames[2]).isEmpty());
        awaitCamera(CameraState.Type.CLOSED);
    }

    @Test
    public void lightAndFacesOutsideTheRulesResetOrWarn() {
        start(true, true, true);
        Bitmap good = host.frame(60, 200, 0, FILL);
        // Each case feeds two good frames, then the bad one, and checks only the bad frame's
        // event; after a reset, validFrameCount is back to 0.
        assertEquals("INVALID_FACE LOW_BRIGHTNESS", last(good, good, host.frame(10, 60, 0, FILL)));
        assertEquals(0, host.fragment.validFrameCount);
        assertEquals("INVALID_FACE HIGH_BRIGHTNESS", last(good, good, host.frame(230, 255, 0, FILL)));
        assertEquals("INVALID_FACE MULTIPLE_FACES", last(good, good,
                host.frame(60, 200, 0, new float[] {0, 0.1f, 0.45f, 0.8f}, new float[] {0.55f, 0.1f, 0.45f, 0.8f})));
        assertEquals("INVALID_FACE LIES_OUTSIDE", last(good, good, host.frame(60, 200, 0, new float[] {-0.4f, 0, 0.9f, 1})));
        assertEquals(0, host.fragment.validFrameCount);
        // A box that spills past the frame on every side only warns and does not reset the count.
        assertEquals("WARNING_FACE TOO_CLOSE", last(good, good, host.frame(60, 200, 0, new float[] {-0.09f, -0.04f, 1.18f, 1.08f})));
        Bitmap far = host.frame(60, 200, 0, new float[] {0.35f, 0.35f, 0.3f, 0.3f});
        assertEquals("WARNING_FACE TOO_FAR", last(far));
        // Two warnings in a row leave the count of 2 that the two good frames built.
        assertEquals(2, host.fragment.validFrameCount);
        Bitmap none = host.frame(120, 120, 0);
        // None of these five frames raises an event, not even the far one between them. One more
        // no-face frame then reports NO_FACE and resets the count.
        assertNull(last(none, none, far, none, none));
        assertEquals("INVALID_FACE NO_FACE", last(none));
        assertEquals(0, host.fragment.validFrameCount);
    }

    @Test
    public void aFailedQualityCheckResetsTheRun() {
        // Set before start(), so the fragment starts with this option; with 500, the very first
        // good frame fails the quality check.
        host.options.qaFaceSize = 500;
        start(true, true, true);
        Bitmap good = host.frame(60, 200, 0, FILL);
        assertEquals(Arrays.asList("INVALID_FACE POOR_QUALITY"), feed(good));
        assertEquals(0, host.fragment.validFrameCount);
    }

    @Test
    public void aMovedOrBlurredFaceWarnsOfMotion() {
        start(true, true, true);
        Bitmap left = host.frame(60, 200, 0, new float[] {0, 0.1f, 0.7f, 0.8f});
        Bitmap right = host.frame(60, 200, 0, new float[] {0.3f, 0.1f, 0.7f, 0.8f});
        // Moving the box 0.3 between the right frame and the left one reports only a motion
        // warning. The first frame still counts once in both counters.
        assertEquals(Arrays.asList("WARNING_FACE MOTION_DETECT"), feed(right, left));
        assertEquals(1, host.fragment.validFrameCount);
        assertEquals(1, host.fragment.consecutiveValidCount);
        // Repeating left matches the previous frame and is valid. A frame that differs only in its
        // third argument, 12 instead of 0, then gives the blurred case named by the test.
        assertEquals(Arrays.asList("VALID_FACE null", "WARNING_FACE MOTION_DETECT"), feed(left, host.frame(60, 200, 12, FILL)));
        assertEquals(2, host.fragment.validFrameCount);
    }

    @Test
    public void timeOutDeliversEnoughValidFramesOrTimesOut() throws Exception {
        start(true, true, true);
        awaitCamera(CameraState.Type.OPEN);
        Bitmap good = host.frame(60, 200, 0, FILL);
        feed(good, good, good);
        // Advancing the main looper by two seconds fires the fragment's timer. After three valid
        // frames it delivers a result as the second event and closes the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.events.get(1).startsWith("result"));
        awaitCamera(CameraState.Type.CLOSED);

        host.stop();
        // The second run has no cameras and one bad frame before two good ones, then goes through
        // a full lifecycle cycle; the timer then reports time-out as the third event.
        start(false, false, true);
        feed(host.frame(10, 60, 0, FILL), good, good);
        host.controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("time-out", host.events.get(2));
    }

    @Test
    public void theAnalyzerReadsEachYuvLayout() throws Exception {
        start(true, true, true);
        // analyzeFrame is private, so it is reached by reflection; a failure inside it arrives
        // wrapped in InvocationTargetException, which the test rethrows.
        Method analyze = FaceCameraFragment.class.getDeclaredMethod("analyzeFrame", ImageProxy.class);
        analyze.setAccessible(true);
        // 16x12, Y 128, U 128, V 200: a red of (229, 77, 128); {Y row stride, chroma pixel stride, packed (2: read-only)}
        int[][] layouts = {{16, 2, 1}, {16, 1, 0}, {20, 2, 0}, {16, 2, 2}};
        for (int[] layout : layouts) {
            analyze.invoke(host.fragment, image(16, 12, layout[0], layout[1], layout[2], 90));
            // Rotation 90 swaps the sides, so the 16x12 image gives a bitmap 12 pixels wide.
            assertEquals(12, host.fragment.lastBitmap.getWidth());
            int pixel = host.fragment.lastBitmap.getPixel(5, 5);
            // The layout is the assertion message, so a failure names the layout that decoded
            // wrongly.
            assertEquals(Arrays.toString(layout), Color.rgb(229, 77, 128), pixel);
        }
    }

    /**
     * Builds a YUV_420_888 ImageProxy from dynamic proxies. Only getImage and getImageInfo answer,
     * and the info object answers only getRotationDegrees; every other method returns null, so the
     * test holds only while analyzeFrame asks for nothing else.
     */
    private static ImageProxy image(int width, int height, int rowStride, int pixelStride, int packed, int rotation) {
        ByteBuffer y = ByteBuffer.allocate(rowStride * height);
        for (int i = 0; i < y.capacity(); i++) {
            // Bytes past width in each row are 0, so a reader that ignores the row stride picks up
            // zeros and fails the colour check. With a stride of 20, the last 4 bytes of every row
            // are this padding.
            y.put(i, (byte) (i % rowStride < width ? 128 : 0));
        }
        // Packed, V and U interleave in one block that the two planes view from offsets 0 and 1.
        int chroma = (height / 2) * (width / 2) * pixelStride;
        ByteBuffer vu = ByteBuffer.allocate(chroma), u = ByteBuffer.allocate(chroma), v = ByteBuffer.allocate(chroma);
        for (int i = 0; i < chroma; i++) {
            // Even bytes hold 200 and odd bytes hold 128, so the view starting at offset 0 reads V
            // and the one at offset 1 reads U.
            vu.put(i, (byte) (i % 2 == 0 ? 200 : 128));
            u.put(i, (byte) 128);
            v.put(i, (byte) 200);
        }
        if (packed > 0) {
            // Cutting one byte off the end of V and starting U one byte in gives both views chroma
            // - 1 bytes, overlapping as the planes of a packed layout do.
            v = ((ByteBuffer) vu.duplicate().limit(chroma - 1)).slice();
            u = ((ByteBuffer) vu.duplicate().position(1)).slice();
        }
        if (packed == 2) {
            // Read-only buffers expose no backing array, so code that reads them cannot use
            // array().
            v = v.asReadOnlyBuffer();
            u = u.asReadOnlyBuffer();
        }
        // For example, 16 wide with pixel stride 2 gives 16 bytes per chroma row: 8 samples, each
        // 2 bytes apart.
        int chromaRowStride = width / 2 * pixelStride;
        // The planes are in Y, U, V order, as YUV_420_888 requires.
        Image.Plane[] planes = {plane(y, rowStride, 1), plane(u, chromaRowStride, pixelStride), plane(v, chromaRowStride, pixelStride)};
        Image image = new Image() {
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public long getTimestamp() {
                return 0;
            }

            public int getTransform() {
                return 0;
            }

            public int getScalingMode() {
                return 0;
            }

            public Image.Plane[] getPlanes() {
                return planes;
            }

            public void close() {
            }
        };
        Object info = Proxy.newProxyInstance(ImageInfo.class.getClassLoader(), new Class<?>[] {ImageInfo.class},
                (proxy, method, args) -> method.getName().equals("getRotationDegrees") ? rotation : null);
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[] {ImageProxy.class},
                (proxy, method, args) -> method.getName().equals("getImage") ? image
                        : method.getName().equals("getImageInfo") ? info : null);
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Image.Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return pixelStride;
            }

            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Test
    public void theCameraStartsOnceThePermissionIsGrantedAndARefusalIsReported() throws Exception {
        start(true, true, false);
        // The request made at start is kept so the test can show that a denial triggers no second
        // request.
        Object request = shadowOf(host.controller.get()).getLastRequestedPermission();
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertFalse(host.fragment.cameraStarted);
        assertSame(request, shadowOf(host.controller.get()).getLastRequestedPermission());
        assertEquals(Arrays.asList("error: Camera permission denied"), host.events);

        host.stop();
        // This run has no cameras, yet granting the camera permission still sets cameraStarted.
        start(false, false, false);
        assertEquals(Manifest.permission.CAMERA, shadowOf(host.controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(host.fragment.cameraStarted);
    }

    /** As the system answers the last request: it is no longer pending when the answer comes. */
    private void answerPermission(int result) {
        Activity activity = host.controller.get();
        // The flag is private to Activity, so it is cleared through reflection before the answer
        // is delivered.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // The answer reuses the last request's code, so the fragment receives it as the answer to
        // its own request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {result});
    }

    @Test
    public void noCameraIsAnError() {
        start(false, false, true);
        assertEquals("error: Back and Front Camera are unavailable", host.events.get(0));
        // The error comes before any frame, so no face status has been set.
        assertNull(host.fragment.lastFaceStatus);
    }

    @Test
    public void theOtherLensIsUsedWhenThePreferredOneIsMissing() {
        // With only a back camera, the switch is reported as an error event, yet the back lens
        // binds without failure.
        start(false, true, true);
        assertEquals(Arrays.asList("error: Front Camera not available. Switching to available Back Camera."), host.events);
        assertEquals(CameraSelector.LENS_FACING_BACK, host.fragment.lensFacing);
        assertFalse(host.fragment.bindFailed);
    }

    @Test
    public void aFragmentRecreatedByAConfigurationChangeRemovesItself() {
        start(true, true, true);
        host.controller.recreate();
        // Idling the main looper runs the pending fragment work before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the container holds no fragment, so the restored instance has removed
        // itself.
        assertNull(host.controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
