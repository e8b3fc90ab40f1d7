/*
 * Runs a face capture flow on the camera. Once the fragment's view is laid out, it sizes a target
 * box on screen, gets camera permission and binds a preview plus an image analyzer. Each analysis
 * frame goes through analyzeFrame, which turns it into an upright Bitmap. It then goes through
 * processBitmap, which runs the native detector, checks brightness, position, size and optional
 * quality, and tracks runs of overlapping face boxes. Status callbacks fire only on change. The
 * stored resultFrame is sent through onFaceResult once enough valid frames exist, or
 * finishDetection settles the outcome when the timer posted at camera start fires. processBitmap
 * and finishDetection are both synchronized on the fragment because the analyzer thread and the
 * main-thread timer share the frame fields.
 */
package app.camera.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.sdk.karzalivness.KFaceDetector;
import com.sdk.karzalivness.R;
import com.sdk.karzalivness.enums.FaceStatus;
import com.sdk.karzalivness.enums.FaceTypeStatus;
import com.sdk.karzalivness.interfaces.KLivenessCallbacks;

import app.camera.binding.CameraFragmentBinding;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public class FaceCameraFragment extends BaseFragment {
    /**
     * Only the first entry is passed to the permission launcher, while allPermissionsGranted
     * checks every entry; with this single entry the two agree.
     */
    public final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA
    };
    public CameraFragmentBinding binding;
    // for detection
    public DetectorOptions config;
    /**
     * Stays null if asset copying or native loading fails in onCreate; analyzeFrame then closes
     * every frame without processing it.
     */
    public KFaceDetector detector = null;
    /**
     * permissionRequested limits the permission dialog to one launch per fragment instance.
     * cameraStarted guards startCamera and the timer re-post in onStart. finishing marks an
     * instance removed after recreation, so its onDestroy leaves the native model loaded.
     * detectionFinished lets the result or timeout fire at most once.
     */
    public boolean permissionRequested = false, cameraStarted = false, finishing = false,
            hasFrontCamera = false, hasBackCamera = false, bindFailed = false, detectionFinished = false;
    /**
     * lensFacing holds a CameraSelector lens constant once startCamera picks one; noFaceCount
     * counts consecutive empty detections; consecutiveValidCount is the length of the current run
     * of overlapping accepted frames.
     */
    public int lensFacing = 0, noFaceCount, consecutiveValidCount;
    /**
     * Main-looper handler that carries the timeout and the posted unbindAll calls; it is created
     * only in onCreate's first-creation branch.
     */
    public Handler handler;

    /**
     * Last status pair sent to the listener, compared by reportFaceStatus to suppress repeats; it
     * starts null, so the first report always goes through.
     */
    public FaceStatus lastFaceStatus = null;
    public FaceTypeStatus lastFaceType = null;

    /**
     * primaryFrame is overwritten by each accepted frame and is the IoU reference for the next
     * one. secondaryFrame is set fresh when a run starts and is otherwise offered each run frame
     * through setStateIfHigherScore. resultFrame is fed from secondaryFrame only once a run
     * reaches config.consecutiveFrames. Every reset path sets all three to null.
     */
    public DetectionResult primaryFrame = null,
            secondaryFrame = null,
            resultFrame = null;

    /**
     * Counts accepted frames since the last reset. A broken short run is subtracted again when its
     * overlap breaks.
     */
    public int validFrameCount = 0;
    /**
     * Target box in view pixels, computed in onViewCreated's layout listener; it is used to build
     * expandedRect and, through its area, minArea and maxArea.
     */
    public Rect frameRect;
    /**
     * frameRect widened by 10% of its width on each side and by 5% of its height at top and
     * bottom; a face box in view pixels must lie wholly inside it to be accepted.
     */
    public Rect expandedRect;
    /**
     * Per-frame timing in milliseconds: lastFrameTime marks the start of the latest analyzeFrame,
     * frameEndTime its end, and totalProcessTime sums their differences.
     */
    public long lastFrameTime = 0, frameEndTime = 0, totalProcessTime = 0;
    /**
     * View size in pixels from the layout pass, used to map boxes and landmarks from bitmap to
     * view coordinates; frameCount counts only frames that reached analyzeFrame with a ready
     * detector.
     */
    public int viewWidth, viewHeight, frameCount = 0;
    /**
     * Limits in square view pixels for the on-screen face box area, derived from the frame area
     * and the config ratios for the preferred camera; both are zero until layout runs.
     */
    public double maxArea = 0, minArea = 0;
    public boolean preferFrontCamera;
    /**
     * Delay before finishDetection runs, in milliseconds, converted in onCreate from an argument
     * given in seconds.
     */
    public long timeoutMillis;
    /**
     * Full-size, rotated frame now being processed; face boxes are mapped into its coordinates and
     * it is the bitmap stored in the saved frames.
     */
    public Bitmap lastBitmap;
    /**
     * Host-side receiver of detection events. Every method except getConfig is called from
     * processBitmap or finishDetection, so calls can arrive on the analysis executor as well as on
     * the main thread.
     */
    public interface FaceCameraListener {
        /**
         * Called only when the status or type differs from the last pair reported; the type is
         * null for VALID_FACE.
         */
        void onFaceDetected(FaceStatus status, FaceTypeStatus typeStatus);
        /**
         * Receives the fields of resultFrame; boundingBox is in the pixel coordinates of the
         * delivered bitmap, and the landmarks come from scaledLandmarks, which stay null while QA
         * is disabled.
         */
        void onFaceResult(Bitmap faceBitmap,
                          int brightness,
                          Rect boundingBox,
                          float score,
                          float[] landmarks,
                          float qaScore,
                          double totalScore);
        /**
         * Fired by finishDetection when the timer expires without a resultFrame that meets
         * config.minValidFrames.
         */
        void timeOut();
        /**
         * Receives the face box and expandedRect in view pixels for every single-face frame. It is
         * called again with view-space landmarks when QA landmarks succeed.
         */
        void drawDebug(Rect faceRect, Rect expandedRect, @Nullable float[] landmarks);

        /**
         * Read once in onCreate; the fragment keeps using that object for every threshold and
         * weight.
         */
        DetectorOptions getConfig();
    }
    /**
     * Event calls are skipped while this is null; it has to be attached before onCreate for config
     * to be read.
     */
    public FaceCameraListener listener;
    /**
     * Receives error strings from setup, permission, binding and camera fallback paths; it is
     * called without a null check, so it must be set before any of them run.
     */
    public KLivenessCallbacks callbacks;
    public FaceCameraFragment() {
        // Required empty public constructor
    }
    /**
     * Registered as a field initializer because registerForActivityResult has to be called during
     * the fragment's initialization, before it is created.
     */
    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    /**
     * Receives the single CAMERA grant result. A grant starts the camera directly, because the
     * layout listener that launched the request has already removed itself.
     */
    private void onPermissionResult(Boolean isAllow) {
        if (isAllow) {
            startCamera();
        } else {
            // A refusal is reported, not asked again at once: a permanent one would loop.
            callbacks.onError("Camera permission denied");
        }
    }
    /**
     * A null savedInstanceState means a first creation: model files are prepared, the detector is
     * set up and the arguments are read. Otherwise the fragment removes itself instead of
     * resuming.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check configuration changes
        if (savedInstanceState == null) {
            // configuration has not changed, initialize detector
            try {
                // copy model files to internal storage
                File faceModelFile = new File(requireContext().getFilesDir(), "sample_data.dat");
                File landmarkModelFile = new File(requireContext().getFilesDir(), "landmark.dat");
                // Each asset is copied only when its file is missing, so later creations reuse the
                // copies in the app's files directory.
                if (!faceModelFile.exists()) {
                    BitmapUtils.copyAssetToFile(requireContext(), "sample_data.dat", faceModelFile);
                }
                if (!landmarkModelFile.exists()) {
                    BitmapUtils.copyAssetToFile(requireContext(), "landmark.dat", landmarkModelFile);
                }
                // Without a listener config stays null, and everything after this line reads
                // config directly, so the listener has to be attached before onCreate.
                if (listener != null) {
                    config = listener.getConfig();
                }
                try {
                    // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own
                    // catch to reach callbacks instead of ending the process.
                    detector = KFaceDetector.getInstance(faceModelFile.getAbsolutePath(), landmarkModelFile.getAbsolutePath(), config);

                    // set QA thresholds on initialization
                    if (detector != null && detector.isInitialized()) {
                        // brightness low
                        if (detector.isInitialized()) {
                            // Thresholds are pushed into the native detector through its handle
                            // once per creation; each value is narrowed to float except the face
                            // size, which is passed as is.
                            KFaceDetector.setQAFaceBrightnessLowMT(detector.handle, (float) config.qaBrightnessLow);
                        }

                        // brightness high
                        if (detector.isInitialized()) {
                            KFaceDetector.setQAFaceBrightnessHighMT(detector.handle, (float) config.qaBrightnessHigh);
                        }

                        // face size
                        if (detector.isInitialized()) {
                            KFaceDetector.setQAFaceSizeMT(detector.handle, config.qaFaceSize);
                        }

                        // pose roll
                        if (detector.isInitialized()) {
                            KFaceDetector.setQAFacePoseRMT(detector.handle, (float) config.qaPoseRoll);
                        }

                        // pose yaw
                        if (detector.isInitialized()) {
                            KFaceDetector.setQAFacePoseYMT(detector.handle, (float) config.qaPoseYaw);
                        }

                        // pose pitch
                        if (detector.isInitialized()) {
                            KFaceDetector.setQAFacePosePMT(detector.handle, (float) config.qaPosePitch);
                        }

                        // blur
                        if (detector.isInitialized()) {
                            KFaceDetector.setQAFaceBlurMT(detector.handle, (float) config.qaBlur);
                        }
                    }

                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                    callbacks.onError(e.toString());
                }
            } catch (Exception e) {
                callbacks.onError(e.toString());
                e.printStackTrace();
            }
            // Bound to the main looper, so the timeout and unbindAll run on the main thread
            // whichever thread posts them.
            handler = new Handler(Looper.getMainLooper());
            if (getArguments() != null) {
                // Missing arguments fall back to the same defaults as the else branch: front
                // camera preferred and a 15 second timeout.
                preferFrontCamera = getArguments().getBoolean("param_1", true);
                // The argument is in seconds; 15 becomes 15 * 1000L = 15000 ms, and the long
                // literal keeps the product in long arithmetic.
                timeoutMillis = getArguments().getInt("param_2", 15) * 1000L;
                int validFrame = getArguments().getInt("param_3", R.color.valid_face);
                int warningFrame = getArguments().getInt("param_4", R.color.warning_face);
                int invalidFrame = getArguments().getInt("param_5", R.color.invalid_face);

            } else {
                preferFrontCamera = true;
                timeoutMillis = 15 * 1000L;
            }
            int viewMargin = getResources().getDimensionPixelSize(R.dimen.view_margin);

        } else {
            // configuration has changed, remove this fragment
            finishing = true;
            // finishing is set first so that onDestroy of this removed instance skips releasing
            // the native model; this branch sets up nothing else.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = CameraFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    /**
     * Frees the native model and clears the static detector instance unless this instance was
     * removed after a configuration change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!finishing) {
            // release model on destroy
            if (detector != null && detector.isInitialized()) {
                KFaceDetector.releaseModel(detector.handle);
                // Zeroing the handle stops the field from referring to the released model.
                detector.handle = 0L;
            }
            try {
                KFaceDetector.instance = null;
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
                callbacks.onError(e.toString());
            }
        }
    }

    /**
     * Cancels every pending message on the handler, including an unbindAll already posted, not
     * only the timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        // in case timeout not triggered yet
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onStart() {
        super.onStart();
        // the timeout that onStop cleared runs again while detection goes on
        if (cameraStarted && !detectionFinished) {
            // A fresh full timeoutMillis is posted, not the time that remained when the fragment
            // stopped.
            handler.postDelayed(this::finishDetection, timeoutMillis);
        }
    }
    /**
     * Sizing waits for a global layout pass because the view's width and height are zero until it
     * is measured; the listener removes itself after its first successful pass.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewTreeObserver observer = view.getViewTreeObserver();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A zero dimension is reported and then thrown before the listener is
                        // removed, so it stays registered.
                        if(view.getWidth() <= 0 || view.getHeight() <= 0) {
                            callbacks.onError("Either view width/height or both are zero!");
                            throw new IllegalArgumentException("Either view width/height or both are zero!");
                        }
                        viewWidth = view.getWidth();
                        viewHeight = view.getHeight();
                        // side is centerX / √2, so for a 1080 × 1920 view centerX = 540, centerY =
                        // 960 and side ≈ 381.84. That gives left = 158 and right = 921. top and
                        // bottom are pushed out by left as well, giving top = 420 and bottom =
                        // 1499, so frameRect is 763 wide and 1079 tall.
                        double centerX = viewWidth / 2.0, centerY = viewHeight / 2.0;
                        double side = centerX / Math.sqrt(2);
                        int left = (int) (centerX - side), top = (int) (centerY - side - left),
                                right = (int) (centerX + side), bottom = (int) (centerY + side + left);
                        frameRect = new Rect(left, top, right, bottom);
                        // For that 763 × 1079 frame the margins are 76.3 and 53.95 px, so
                        // expandedRect is (81, 366, 997, 1552) after truncation.
                        expandedRect = new Rect(
                                (int) (left - (frameRect.width() * 0.10)),
                                (int) (top - (frameRect.height() * 0.05)),
                                (int) (right + (frameRect.width() * 0.10)),
                                (int) (bottom + (frameRect.height() * 0.05))
                        );
                        // For the example the frame area is 823,277 square pixels; a maximum ratio
                        // of 0.5 would give maxArea 411,638.5. The ratios follow
                        // preferFrontCamera, not the lens finally bound.
                        int frameArea = (frameRect.width() * frameRect.height());
                        maxArea = frameArea * (preferFrontCamera ? config.maxAreaRatioFront : config.maxAreaRatioBack);
                        minArea = frameArea * (preferFrontCamera ? config.minAreaRatioFront : config.minAreaRatioBack);

                        // Remove the listener to prevent it from being called again
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Check if we have the necessary permissions
                        Context context = requireContext();
                        // If permission is already granted the camera starts at once. Otherwise
                        // the request is launched at most once per fragment instance, and
                        // onPermissionResult continues from there.
                        boolean allGranted = allPermissionsGranted(context, REQUIRED_PERMISSIONS);
                        if (!allGranted) {
                            // Request permissions if not already granted
                            if (!permissionRequested) {
                                // Launch the permission request
                                permissionLauncher.launch(REQUIRED_PERMISSIONS[0]);
                                permissionRequested = true;
                            }
                        } else {
                            // Permissions are already granted, start the camera
                            if (!cameraStarted) {
                                startCamera();
                            }
                        }
                    }
                };
        // Add the listener to the ViewTreeObserver
        observer.addOnGlobalLayoutListener(layoutListener);
    }
    /**
     * Below API 23 permissions are granted at install time, so the loop is skipped and the method
     * returns true.
     */
    private boolean allPermissionsGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Null until the provider future completes in startCamera; the unbindAll calls posted at
     * finish read it then.
     */
    public ProcessCameraProvider cameraProvider;
    /**
     * Runs from the timeout posted on the main handler. Because detectionFinished is checked under
     * the same lock that processBitmap holds when it sends a result, only one of the two paths
     * ever reaches the listener.
     */
    public final synchronized void finishDetection() {
        if (listener != null && !detectionFinished) {
            detectionFinished = true;
            handler.removeCallbacksAndMessages(null);
            // When this runs on the main thread, the posted unbindAll runs only after the listener
            // callback below returns.
            handler.post(() -> {
                cameraProvider.unbindAll();
            });
            // On timeout a result is still delivered if a resultFrame exists and at least
            // minValidFrames were counted. Otherwise timeOut() fires. Nothing is sent when
            // listener is null or detection has already finished.
            if (resultFrame != null && validFrameCount >= config.minValidFrames) {
                listener.onFaceResult(
                        resultFrame.bitmap,
                        resultFrame.brightness,
                        resultFrame.bounds,
                        resultFrame.score,
                        resultFrame.landmarks,
                        resultFrame.qaScore,
                        resultFrame.totalScore
                );
            } else {
                listener.timeOut();
            }
        }
    }
    /**
     * The timer is posted before the provider is even requested, so camera setup time counts
     * against timeoutMillis.
     */
    public final void startCamera() {
        cameraStarted = true;
        handler.postDelayed(this::finishDetection, timeoutMillis);

        try {
            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext());
            // Runs on the main executor once the provider future completes; any failure inside,
            // including the no-camera case thrown below, is caught and reported through callbacks.
            cameraProviderFuture.addListener(() -> {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    hasFrontCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
                    hasBackCamera = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);

                    if (!hasFrontCamera && !hasBackCamera) {
                        callbacks.onError("Back and Front Camera are unavailable");
                        throw new IllegalStateException("Back and Front Camera are unavailable");
                    }
                    // The preferred lens is used when present; otherwise the other lens is chosen
                    // and the switch is reported through callbacks.onError while setup continues.
                    // For example, preferFrontCamera true on a device with only a back camera
                    // selects LENS_FACING_BACK.
                    if (preferFrontCamera) {
                        if (hasFrontCamera) {
                            lensFacing = CameraSelector.LENS_FACING_FRONT;
                        } else {
                            lensFacing = CameraSelector.LENS_FACING_BACK;
                            callbacks.onError("Front Camera not available. Switching to available Back Camera.");
                        }
                    } else {
                        if (hasBackCamera) {
                            lensFacing = CameraSelector.LENS_FACING_BACK;
                        } else {
                            lensFacing = CameraSelector.LENS_FACING_FRONT;
                            callbacks.onError("Back Camera not available. Switching to available Front Camera.");
                        }
                    }
                    bindCameraUseCases();
                } catch (Exception e) {
                    callbacks.onError(e.toString());
                    e.printStackTrace();
                }
            }, ContextCompat.getMainExecutor(requireContext()));
        } catch (Exception e) {
            callbacks.onError(e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Forwards a status pair only when it differs from the last one sent, so a face held steady
     * gives one callback rather than one per frame. The listener is not checked here; every caller
     * checks it first.
     */
    public final void reportFaceStatus(FaceStatus faceStatus, FaceTypeStatus typeStatus) {
        if (lastFaceStatus != faceStatus || lastFaceType != typeStatus) {
            lastFaceStatus = faceStatus;
            lastFaceType = typeStatus;
            listener.onFaceDetected(faceStatus, typeStatus);
        }

    }
    /**
     * Observes with this fragment as lifecycle owner, so observation ends when the fragment is
     * destroyed; state types and error codes are only logged.
     */
    public final void observeCameraState(CameraInfo cameraInfo) {
        try {
            cameraInfo.getCameraState().observe(this, cameraState -> {
                String TAG = "KCameraFragment";
                Log.e(TAG, "observeCamera State: " + cameraState.getType());
                if (cameraState.getError() != null) {
                    Log.e(TAG, "observeCamera Error: "
                            + " Code: " + cameraState.getError().getCode() + " Type: " + cameraState.getError().getType());
                }
            });
        } catch (Exception e) {
            callbacks.onError(e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Needs cameraProvider and lensFacing already set and the main thread; startCamera calls it
     * from the provider listener on the main executor.
     */
    public final void bindCameraUseCases() {
        try {
            binding.previewView.getPreviewStreamState().observe(this, streamState -> {
            });
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(lensFacing)
                    .build();
            // Preview and analysis share the display rotation, so rotationDegrees on each
            // ImageProxy tells analyzeFrame how far to turn the frame.
            int rotation = binding.previewView.getDisplay().getRotation();


            // build preview
            Preview preview = new Preview.Builder()
                    .setTargetRotation(rotation)
                    .build();

            // build analyzer (for processing)
            ImageAnalysis imageAnalyzer = new ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                    .setTargetRotation(rotation)
                    .build();

            preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());
            // Frames go to analyzeFrame on the diskIO executor. With STRATEGY_KEEP_ONLY_LATEST, a
            // newer frame replaces a waiting one while analyzeFrame is busy, so slow processing
            // drops frames rather than queueing them.
            imageAnalyzer.setAnalyzer(AppExecutors.getInstance().diskIO, this::analyzeFrame);

            // Clearing earlier bindings first lets the bind below start from no bound use cases.
            cameraProvider.unbindAll();
            // A retry with the other lens is possible only when both lenses exist; with one lens a
            // failed bind is reported at once.
            if (hasFrontCamera && hasBackCamera) {
                try {
                    observeCameraState(
                            (cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalyzer)).getCameraInfo()
                    );
                } catch (Exception e) {
                    bindFailed = true;
                    e.printStackTrace();
                }
                // Flips lensFacing so the field matches the lens tried next; the same preview and
                // analyzer use cases are reused for the retry.
                if (bindFailed) {
                    // retry with the other camera
                    if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                        lensFacing = CameraSelector.LENS_FACING_BACK;
                    } else {
                        lensFacing = CameraSelector.LENS_FACING_FRONT;
                    }
                    CameraSelector cameraSelectorNew = new CameraSelector.Builder()
                            .requireLensFacing(lensFacing)
                            .build();
                    try {
                        observeCameraState((cameraProvider.bindToLifecycle(this, cameraSelectorNew, preview, imageAnalyzer))
                                .getCameraInfo());
                    } catch (Exception e) {
                        bindFailed = true;
                        callbacks.onError("Use case binding failed due to all device cameras being incompatible" + e.toString());
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    observeCameraState((cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalyzer))
                            .getCameraInfo());
                } catch (Exception e) {
                    bindFailed = true;
                    callbacks.onError("Use case binding failed due to device camera incompatibility" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            callbacks.onError(e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Runs on the analysis executor for each frame. It builds an upright full-size Bitmap, keeps
     * it in lastBitmap, scales it by config.inputScale and hands it to processBitmap. Closing
     * imageProxy at the end lets CameraX deliver the next frame.
     */
    private void analyzeFrame(ImageProxy imageProxy) {
        // Frames are still closed when no detector is ready; an unclosed ImageProxy would stop
        // CameraX from delivering more.
        if (detector == null || !detector.isInitialized()) {
            imageProxy.close();
            return;
        }
        Bitmap bitmap = null;
        frameCount++;
        lastFrameTime = System.currentTimeMillis();
        // Non-YUV frames are handled below as encoded image bytes for BitmapFactory. YUV frames
        // are first converted to NV21.
        if (imageProxy.getImage().getFormat() == ImageFormat.YUV_420_888) {
            // convert YUV_420_888 planes to NV21
            Image image = imageProxy.getImage();
            int width = image.getWidth();
            int height = image.getHeight();
            int ySize = width * height;
            // NV21 holds a full Y plane plus one V/U pair per 2×2 block: for 640 × 480, ySize =
            // 307,200 and the array holds 307,200 + 153,600 = 460,800 bytes.
            byte[] nv21 = new byte[ySize / 4 * 2 + ySize];
            ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
            ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
            ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();
            int rowStride = image.getPlanes()[0].getRowStride();
            assert image.getPlanes()[0].getPixelStride() == 1 : "Stride error";
            int pos = 0;
            // Without row padding the whole Y plane is copied in one call; pos then points at the
            // start of the chroma area.
            if (rowStride == width) {
                yBuffer.get(nv21, 0, ySize);
                pos += ySize;
            } else {
                // With padded rows each row is copied on its own. yBufferPos starts at -rowStride,
                // so the first pass positions at 0. With rowStride 704 and width 640, the passes
                // read from 0, 704, 1408 and so on, copying 640 bytes each.
                int yBufferPos = -rowStride;
                for (; pos < ySize; pos += width) {
                    yBufferPos += rowStride;
                    ((Buffer) yBuffer).position(yBufferPos);
                    yBuffer.get(nv21, pos, width);
                }
            }
            // The V plane's strides are used for both chroma planes; the assertions only run when
            // Java assertions are enabled.
            int uvRowStride = image.getPlanes()[2].getRowStride();
            int uvPixelStride = image.getPlanes()[2].getPixelStride();
            assert uvRowStride == image.getPlanes()[1].getRowStride() : "Stride error";
            assert uvPixelStride == image.getPlanes()[1].getPixelStride() : "Stride error";
            boolean uvCopied = false;
            // The fast path needs pixel stride 2 and unpadded chroma rows. It is tried only when
            // V's second byte already equals U's first byte, a cheap hint that the two planes
            // share memory with V one byte ahead.
            if (uvPixelStride == 2 && uvRowStride == width && uBuffer.get(0) == vBuffer.get(1)) {
                // check whether the U and V buffers overlap by changing one byte
                byte savePixel = vBuffer.get(1);
                // Flipping every bit gives a value that always differs from the original, so
                // seeing it through uBuffer proves the two buffers share memory.
                byte inverted = (byte) ~savePixel;
                try {
                    // This writes into the camera's own buffer, so every path below must put
                    // savePixel back: the branch below does it before copying, and the check after
                    // the try when the planes proved separate. A read-only buffer was never changed.
                    vBuffer.put(1, inverted);
                    if (uBuffer.get(0) == inverted) {
                        vBuffer.put(1, savePixel);
                        ((Buffer) vBuffer).position(0);
                        ((Buffer) uBuffer).position(0);
                        // In the shared layout memory reads V U V U …, already NV21 order: one V
                        // byte goes to ySize, then the whole U buffer from ySize + 1 supplies the
                        // remaining interleaved samples.
                        vBuffer.get(nv21, ySize, 1);
                        uBuffer.get(nv21, ySize + 1, uBuffer.remaining());
                        uvCopied = true;
                    }
                } catch (ReadOnlyBufferException e) {
                    // buffer is read-only
                }
                if (!uvCopied && !vBuffer.isReadOnly()) {
                    vBuffer.put(1, savePixel);
                }
            }
            if (!uvCopied) {
                // interleave V and U samples
                for (int row = 0; row < height / 2; row++) {
                    for (int col = 0; col < width / 2; col++) {
                        // Each sample is read at col * pixelStride + row * rowStride; with pixel
                        // stride 2 and row stride 640, row 1 col 3 reads offset 646. V is written
                        // before U because NV21 stores VU pairs.
                        int vuPos = col * uvPixelStride + row * uvRowStride;
                        nv21[pos++] = vBuffer.get(vuPos);
                        nv21[pos++] = uBuffer.get(vuPos);
                    }
                }
            }
            bitmap = BitmapUtils.nv21ToBitmap(nv21, image);

        } else {

            // Non-YUV frames decode the whole plane 0 buffer: rewind resets the read position to 0
            // and capacity sizes the array.
            ByteBuffer byteBuffer = imageProxy.getImage().getPlanes()[0].getBuffer();
            ((Buffer) byteBuffer).rewind();
            byte[] bytes = new byte[byteBuffer.capacity()];
            byteBuffer.get(bytes);

            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        }
        // Only positive rotations rebuild the bitmap; at 90 degrees a 640 × 480 frame becomes 480
        // × 640, and lastBitmap and all later coordinates refer to that rotated size.
        if (imageProxy.getImageInfo().getRotationDegrees() > 0) {
            float rotation = imageProxy.getImageInfo().getRotationDegrees();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        // Stored before processBitmap, which maps boxes back to this frame's full size through it.
        lastBitmap = bitmap;

        // Detection runs on the scaled copy; processBitmap derives the ratio back to lastBitmap
        // from the two sizes.
        Bitmap rotatedScaledBitmap = BitmapUtils.scaleBitmap(bitmap, config.inputScale);
        processBitmap(rotatedScaledBitmap);
        frameEndTime = System.currentTimeMillis();
        // Adds this frame's wall time, from before conversion to after processBitmap.
        totalProcessTime += (frameEndTime - lastFrameTime);
        // Early returns inside processBitmap still come back here, so the proxy is closed for them
        // too.
        imageProxy.close();
    }

    /**
     * Synchronized with finishDetection, since both read or reset the frame fields and
     * detectionFinished. Each frame either discards the collected frames with an INVALID status,
     * reports a WARNING, is accepted into the run, or is dropped silently.
     */
    public final synchronized void processBitmap(final Bitmap image) {
        // pixels holds one packed ARGB int per pixel of the scaled bitmap; channelCount 3 is
        // passed with it to every native call.
        int inW = image.getWidth(), inH = image.getHeight(), channelCount = 3,
                pixels[] = new int[inW * inH];
        // get pixels from bitmap
        image.getPixels(pixels, 0, inW, 0, 0, inW, inH);

        // brightness
        int brightness = KFaceDetector.getBrightness(pixels);
        // Lighting is judged on the whole frame before detection. brightnessMin is inclusive and
        // brightnessMax exclusive, so a frame exactly at brightnessMax passes and one exactly at
        // brightnessMin fails.
        if (brightness <= config.brightnessMin) { // no light
            consecutiveValidCount = 0;
            validFrameCount = 0;
            primaryFrame = null;
            secondaryFrame = null;
            resultFrame = null;
            if (listener != null) {
                reportFaceStatus(
                        FaceStatus.INVALID_FACE,
                        FaceTypeStatus.LOW_BRIGHTNESS
                );
            }
            return;
        } else if (brightness > config.brightnessMax) { // over exposure
            consecutiveValidCount = 0;
            validFrameCount = 0;
            primaryFrame = null;
            secondaryFrame = null;
            resultFrame = null;
            if (listener != null) {
                reportFaceStatus(
                        FaceStatus.INVALID_FACE,
                        FaceTypeStatus.HIGH_BRIGHTNESS
                );
            }
            return;
        }

        // run face detector
        float[] faces;
        if (detector.isInitialized()) {
            faces = KFaceDetector.getFaces(detector.handle, pixels, inW, inH, channelCount);
        } else {
            faces = new float[]{0f};
        }
        // A non-empty result clears noFaceCount, even when the frame is dropped below.
        if (faces.length > 0) { //face(s) detected
            noFaceCount = 0;
            // A single face comes back as exactly 5 values: score, x, y, w, h. More than 5 is
            // treated as several faces. Lengths 1 to 4, including the placeholder above, match
            // neither branch, so the frame is dropped with no status and no reset.
            if (faces.length >= 5) {
                if (faces.length > 5) {
                    // multiple faces detected
                    consecutiveValidCount = 0;
                    validFrameCount = 0;
                    primaryFrame = null;
                    secondaryFrame = null;
                    resultFrame = null;
                    if (listener != null) {
                        reportFaceStatus(
                                FaceStatus.INVALID_FACE,
                                FaceTypeStatus.MULTIPLE_FACES
                        );
                    }
                } else { // face detected
                    // score is faces[0]; faceX to faceH keep the box in scaled input pixels
                    // because getLandmarks and the QA calls read the same pixels array.
                    float score = faces[0];

                    // face box in the scaled input
                    float faceX = faces[1], faceY = faces[2], faceW = faces[3], faceH = faces[4];

                    // normalize ROI
                    float ratioX = (float) lastBitmap.getWidth() / inW;
                    // ratioX maps scaled input to lastBitmap: a 480 × 640 lastBitmap scaled to 240
                    // × 320 gives ratioX = ratioY = 2, so a face at x = 50 becomes x = 100. The
                    // faces array is overwritten in place with these values.
                    float ratioY = (float) lastBitmap.getHeight() / inH;
                    faces[1] = faces[1] * ratioX;
                    faces[2] = faces[2] * ratioY;
                    faces[3] = faces[3] * ratioX;
                    faces[4] = faces[4] * ratioY;
                    // ratioFrameX maps lastBitmap to view pixels: a 1080-wide view over a 480-wide
                    // bitmap gives 2.25, so x = 100 lands at 225. Each axis is stretched
                    // separately to the view's extent.
                    float ratioFrameX = (float) viewWidth / lastBitmap.getWidth();
                    float ratioFrameY = (float) viewHeight / lastBitmap.getHeight();
                    // faceRect stays in lastBitmap coordinates. It is the box stored in the saved
                    // frames and used for the IoU.
                    Rect faceRect = new Rect(
                            (int) faces[1],
                            (int) faces[2],
                            (int) (faces[1] + faces[3]),
                            (int) (faces[2] + faces[4])
                    );
                    // scaledFaceRect is in view pixels and is the box tested against expandedRect,
                    // minArea and maxArea.
                    Rect scaledFaceRect = new Rect(
                            (int) (faces[1] * ratioFrameX),
                            (int) (faces[2] * ratioFrameY),
                            (int) ((faces[1] + faces[3]) * ratioFrameX),
                            (int) ((faces[2] + faces[4]) * ratioFrameY)
                    );
                    // Area in square view pixels. Below, an area above maxArea gives a TOO_CLOSE
                    // warning and one below minArea gives TOO_FAR; both keep the current run and
                    // count nothing.
                    int area = scaledFaceRect.width() * scaledFaceRect.height();
                    if (listener != null) {
                        listener.drawDebug(
                                scaledFaceRect,
                                expandedRect,
                                null
                        );
                    }
                    // area positional check
                    if (expandedRect.contains(scaledFaceRect)) {
                        // check area hugging of bounding box
                        if (area <= maxArea) {
                            // check area hugging of bounding box
                            if (area >= minArea) {
                                // Both landmark arrays stay null while QA is off.
                                float[] landmarks = null;
                                float[] scaledLandmarks = null;
                                float qaScore = -1f;
                                // Landmarks are requested with the box in scaled input
                                // coordinates, matching the pixels array.
                                if (config.enableQa) {
                                    if (detector.isInitialized()) {
                                        landmarks = KFaceDetector.getLandmarks(
                                                detector.handle, pixels, inW, inH, channelCount,
                                                (int) faceX, (int) faceY, (int) faceW, (int) faceH
                                        );
                                    } else {
                                        landmarks = new float[]{0f};
                                    }
                                    // Anything other than ten values (five x/y pairs) drops the
                                    // frame silently: no status, no reset and no count.
                                    if (landmarks == null || landmarks.length != 10) {
                                        return;
                                    }
                                    // Landmarks are mapped twice: scaledLandmarks into lastBitmap
                                    // pixels for storage, renderLandmark into view pixels for
                                    // drawDebug.
                                    scaledLandmarks = new float[landmarks.length];
                                    float[] renderLandmark = new float[landmarks.length];
                                    for (int i = 0; i < landmarks.length; i += 2) {
                                        scaledLandmarks[i] = landmarks[i] * ratioX;
                                        scaledLandmarks[i + 1] = landmarks[i + 1] * ratioY;

                                        renderLandmark[i] = scaledLandmarks[i] * ratioFrameX;
                                        renderLandmark[i + 1] = scaledLandmarks[i + 1] * ratioFrameY;
                                    }
                                    if (listener != null) {
                                        listener.drawDebug(
                                                scaledFaceRect,
                                                expandedRect,
                                                renderLandmark
                                        );
                                    }
                                }
                                // run Q check
                                if (config.enableQa) {
                                    if (detector.isInitialized()) {
                                        qaScore = KFaceDetector.getQAScore(
                                                detector.handle, pixels, inW, inH, channelCount,
                                                (int) faceX, (int) faceY, (int) faceW, (int) faceH, landmarks
                                        );
                                    } else {
                                        qaScore = -1f;
                                    }
                                    // When the detector is not initialized this yields -1, which
                                    // rounds to -1. It is not 0, so the quality rejection below
                                    // then depends only on qaScore.
                                    float errorCode = detector.isInitialized()
                                            ? KFaceDetector.getQACheckValue(detector.handle, pixels, inW, inH, channelCount,
                                            (int) faceX, (int) faceY, (int) faceW, (int) faceH, landmarks, faces[0])
                                            : -1f;
                                    // Rounding turns the float check value into a bit mask in
                                    // which each set bit adds one message.
                                    int errorCodeInt = Math.round(errorCode);
                                    String errorCheck = "";
                                    // For errorCodeInt 5 (binary 101), bits 1 and 3 are set, so
                                    // errorCheck becomes "Face Brightness Error + Face Pose
                                    // Error"; a value of 8 yields only "Face Clarity Error".
                                    // Negative values build no text.
                                    if (errorCodeInt >= 0 && errorCodeInt != 0) {
                                        int errorBit = 1;
                                        while (errorCodeInt != 0) {
                                            if ((errorCodeInt & 1) == 1) {
                                                StringBuilder errorSplitCode = new StringBuilder() ;
                                                if (!errorCheck.isEmpty()) {
                                                    errorSplitCode.append(" + ");
                                                }
                                                switch (errorBit){
                                                    case 1:
                                                        errorSplitCode.append("Face Brightness Error");
                                                        break;
                                                    case 2:
                                                        errorSplitCode.append("Face Size Error");
                                                        break;
                                                    case 3:
                                                        errorSplitCode.append("Face Pose Error");
                                                        break;
                                                    case 4:
                                                        errorSplitCode.append("Face Clarity Error");
                                                        break;
                                                    default:
                                                        errorSplitCode.append("Unexpected Case of QACheck Error");
                                                }
                                                errorCheck += errorSplitCode.toString();
                                            }
                                            errorBit++;
                                            // Unsigned shift; the loop ends once no set bits
                                            // remain, so a non-negative int takes at most 31
                                            // passes.
                                            errorCodeInt >>>=1;
                                        }
                                    }
                                    // run quality check
                                    if (qaScore == 0 && errorCode != 0f){
                                        // Rejection needs both a zero qaScore and a non-zero check
                                        // value. A check value of exactly 8 only gives a
                                        // MOTION_DETECT warning that keeps the run; any other
                                        // value discards everything. Either way the frame is not
                                        // counted.
                                        if (errorCode == 8.f) {
                                            if (listener != null) {
                                                reportFaceStatus(
                                                        FaceStatus.WARNING_FACE,
                                                        FaceTypeStatus.MOTION_DETECT
                                                );
                                            }
                                        } else {
                                            consecutiveValidCount = 0;
                                            validFrameCount = 0;
                                            primaryFrame = null;
                                            secondaryFrame = null;
                                            resultFrame = null;
                                            if (listener != null) {
                                                reportFaceStatus(
                                                        FaceStatus.INVALID_FACE,
                                                        FaceTypeStatus.POOR_QUALITY
                                                );
                                            }
                                        }
                                        return;
                                    }
                                }
                                // calculate normalized score
                                // Negative score and qaScore count as 0. With QA disabled, qaScore
                                // stays -1 and so adds nothing.
                                float clampedScore = score < 0f ? 0f : score;
                                float clampedQaScore = !(qaScore < 0f) ? qaScore : 0f;
                                int clampedBrightness = brightness < 0 ? 0 : brightness;
                                // areaScore rescales the on-screen area between minArea and
                                // maxArea to 0–100. It is floored at 0 but not capped above.
                                double areaScore = ((area < 0 ? 0 : area) - minArea)
                                        / (maxArea - minArea) * 100.0;
                                // Because area already passed the maxArea check, areaScore is at
                                // most 100 when maxArea exceeds minArea; for minArea 100,000,
                                // maxArea 400,000 and area 250,000 it is 50.
                                if (areaScore < 0.0) {
                                    areaScore = 0.0;
                                }
                                // With every weight at 1, a frame with qaScore 0.8, brightness
                                // 120, areaScore 50 and score 0.9 totals 80 + 1200 + 50 + 90 =
                                // 1420; the weights set how much each term counts.
                                double totalScore = 100.0f * clampedQaScore * config.qaScoreWeight
                                        + clampedBrightness * 10 * config.brightnessWeight
                                        + areaScore * config.areaWeight
                                        + clampedScore * 100.0f * config.livenessWeight;

                                // save data for later return
                                if (validFrameCount == 0) {
                                    // init both frames
                                    primaryFrame = new DetectionResult();
                                    // The first accepted frame after a reset seeds both frames and
                                    // returns early, so it is counted by the increment here rather
                                    // than by the one at the end.
                                    secondaryFrame = new DetectionResult();
                                    // save to primary/only
                                    BitmapUtils.setState(
                                            primaryFrame,
                                            lastBitmap,
                                            brightness,
                                            faceRect,
                                            score,
                                            scaledLandmarks,
                                            qaScore,
                                            totalScore
                                    );

                                    BitmapUtils.setState(
                                            secondaryFrame,
                                            lastBitmap,
                                            brightness,
                                            faceRect,
                                            score,
                                            scaledLandmarks,
                                            qaScore,
                                            totalScore
                                    );
                                    // increment consecutive frame count
                                    consecutiveValidCount++;
                                    // validFrameCount is now 1; the next overlapping frame raises
                                    // it to 2 through the final increment.
                                    validFrameCount++;
                                    return;

                                } else if (validFrameCount > 0) {
                                    // intersection over union with the primary frame
                                    Rect primaryBounds = primaryFrame.bounds;
                                    // Overlap of the two boxes in lastBitmap pixels, clamped to 0
                                    // on either axis when they do not meet.
                                    int intersect = Math.max(0, Math.min(faceRect.right, primaryBounds.right) - Math.max(faceRect.left, primaryBounds.left))
                                            * Math.max(0, Math.min(faceRect.bottom, primaryBounds.bottom) - Math.max(faceRect.top, primaryBounds.top));

                                    // For boxes (100,100,300,300) and (120,100,320,300) the
                                    // overlap is 180 × 200 = 36,000 and the union 40,000 + 40,000
                                    // − 36,000 = 44,000, so iou ≈ 0.82.
                                    double iou = (double) intersect
                                            / (faceRect.width() * faceRect.height() + primaryBounds.width() * primaryBounds.height() - intersect);

                                    // compare current frame with main reference frame
                                    if (iou >= config.iouThreshold) {
                                        // iou within threshold
                                        if (listener != null) {
                                            reportFaceStatus(FaceStatus.VALID_FACE, null);
                                        }
                                        // increment consecutive frame count
                                        consecutiveValidCount++;

                                        // Until the run reaches config.consecutiveFrames, only
                                        // secondaryFrame is offered this frame. From that length
                                        // on, secondaryFrame also feeds resultFrame on every
                                        // further frame of the run.
                                        if (consecutiveValidCount < config.consecutiveFrames) {
                                            BitmapUtils.setStateIfHigherScore(
                                                    secondaryFrame,
                                                    lastBitmap,
                                                    brightness,
                                                    faceRect,
                                                    score,
                                                    scaledLandmarks,
                                                    qaScore,
                                                    totalScore
                                            );

                                        } else {
                                            BitmapUtils.setStateIfHigherScore(
                                                    secondaryFrame,
                                                    lastBitmap,
                                                    brightness,
                                                    faceRect,
                                                    score,
                                                    scaledLandmarks,
                                                    qaScore,
                                                    totalScore
                                            );


                                            // The first long-enough run copies secondaryFrame into
                                            // resultFrame. After that, resultFrame is only
                                            // replaced when secondaryFrame's totalScore is
                                            // larger.
                                            if (resultFrame == null) {
                                                resultFrame = new DetectionResult();
                                                BitmapUtils.setState(
                                                        resultFrame,
                                                        secondaryFrame.bitmap,
                                                        secondaryFrame.brightness,
                                                        secondaryFrame.bounds,
                                                        secondaryFrame.score,
                                                        secondaryFrame.landmarks,
                                                        secondaryFrame.qaScore,
                                                        secondaryFrame.totalScore
                                                );
                                            } else {
                                                // update max frame if its total score is higher
                                                BitmapUtils.setStateIfHigherScore(
                                                        resultFrame,
                                                        secondaryFrame.bitmap,
                                                        secondaryFrame.brightness,
                                                        secondaryFrame.bounds,
                                                        secondaryFrame.score,
                                                        secondaryFrame.landmarks,
                                                        secondaryFrame.qaScore,
                                                        secondaryFrame.totalScore
                                                );
                                            }
                                        }
                                        // update main frame
                                        BitmapUtils.setState(
                                                primaryFrame,
                                                lastBitmap,
                                                brightness,
                                                faceRect,
                                                score,
                                                scaledLandmarks,
                                                qaScore,
                                                totalScore
                                        );

                                    } else {
                                        // A run broken before reaching consecutiveFrames takes its
                                        // frames back out of validFrameCount. With
                                        // consecutiveFrames 3, frames A and B overlap (count 2,
                                        // run 2) and C does not. The count then drops to 0 and
                                        // becomes 1 for C, which starts the new run. A run that
                                        // reached the length keeps its count.
                                        if (consecutiveValidCount < config.consecutiveFrames) {
                                            // decrement valid count if previous sequence broken
                                            validFrameCount -= consecutiveValidCount;
                                        }
                                        // reset consecutive
                                        consecutiveValidCount = 1;
                                        validFrameCount++;

                                        // iou not within threshold
                                        // save to secondary frame and update main frame
                                        BitmapUtils.setState(
                                                secondaryFrame,
                                                lastBitmap,
                                                brightness,
                                                faceRect,
                                                score,
                                                scaledLandmarks,
                                                qaScore,
                                                totalScore
                                        );

                                        // update primary frame reference
                                        BitmapUtils.setState(
                                                primaryFrame,
                                                lastBitmap,
                                                brightness,
                                                faceRect,
                                                score,
                                                scaledLandmarks,
                                                qaScore,
                                                totalScore
                                        );

                                        if (listener != null) {
                                            reportFaceStatus(
                                                    FaceStatus.WARNING_FACE,
                                                    FaceTypeStatus.MOTION_DETECT
                                            );
                                        }
                                        // The mismatched frame returns before the requiredFrames
                                        // check, so a frame that breaks the overlap never
                                        // completes detection.
                                        return;
                                    }
                                }
                                // check if iou frames count is satisfied
                                if (++validFrameCount >= config.requiredFrames) {
                                    // max frame exist
                                    if (resultFrame != null && listener != null && !detectionFinished) {

                                        // The result is sent once, only once enough valid frames
                                        // have been counted and a resultFrame exists. A long run
                                        // alone or enough frames alone does not send it.
                                        detectionFinished = true;
                                        // Removing the handler's messages drops the pending
                                        // timeout. unbindAll is posted because this runs on the
                                        // analysis executor, and CameraX unbinding belongs on the
                                        // main thread.
                                        handler.removeCallbacksAndMessages(null);
                                        handler.post(() -> {
                                            cameraProvider.unbindAll();
                                        });
                                        // Called on the analysis executor while the fragment's
                                        // lock is held.
                                        listener.onFaceResult(
                                                resultFrame.bitmap,
                                                resultFrame.brightness,
                                                resultFrame.bounds,
                                                resultFrame.score,
                                                resultFrame.landmarks,
                                                resultFrame.qaScore,
                                                resultFrame.totalScore
                                        );
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    reportFaceStatus(
                                            FaceStatus.WARNING_FACE,
                                            FaceTypeStatus.TOO_FAR
                                    );
                                }
                            }
                        } else {
                            if (listener != null) {
                                reportFaceStatus(
                                        FaceStatus.WARNING_FACE,
                                        FaceTypeStatus.TOO_CLOSE
                                );
                            }
                        }
                    } else {
                        // A face box not wholly inside expandedRect discards all collected frames,
                        // unlike the size warnings, which keep them.
                        consecutiveValidCount = 0;
                        validFrameCount = 0;
                        primaryFrame = null;
                        secondaryFrame = null;
                        resultFrame = null;
                        if (listener != null) {
                            reportFaceStatus(
                                    FaceStatus.INVALID_FACE,
                                    FaceTypeStatus.LIES_OUTSIDE
                            );
                        }
                    }
                }
            }
        } else {
            // Collected frames survive short gaps with no face. They are only discarded once
            // noFaceCount reaches maxNoFaceFrames frames in a row.
            if (++noFaceCount >= config.maxNoFaceFrames) {
                consecutiveValidCount = 0;
                validFrameCount = 0;
                primaryFrame = null;
                secondaryFrame = null;
                resultFrame = null;
                if (listener != null) {
                    reportFaceStatus(
                            FaceStatus.INVALID_FACE,
                            FaceTypeStatus.NO_FACE
                    );
                }
            }
        }
    }
}
