/*
 * Drives CameraX for the capture screen: the constructor requests the process camera provider,
 * configuration methods store settings and build the preview, still-capture, video-capture and
 * lens-selector use cases, and bindCamera binds preview together with either still capture or
 * video capture to the activity lifecycle. isFlashAvailable schedules the first photo-mode binding
 * once the provider is ready, startRecording and stopRecording rebind for video or photo,
 * switchCamera starts writing video, setCallback stops it, and pause takes a photo. While video is
 * written, an RxJava one-second timer samples FiveParams from the capture listener into a list
 * shared with the save callback under a lock. The list becomes JSON, which is handed to the
 * RecordResultCallback with the file. Use cases must be built by trySetAspectRatio and
 * setOrientation before any bind, or bindCamera gives up with a toast.
 */
package app.camera;

import com.orhanobut.logger.Logger;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.common.util.concurrent.ListenableFuture;
import com.mitavan.onemap.multimedia.MultiMediaActivity;
import com.mitavan.onemap.multimedia.config.AspectRatio;
import com.mitavan.onemap.multimedia.config.Constants;
import com.mitavan.onemap.multimedia.helper.CompressEngine;
import com.mitavan.zxjg.common.business.data.FiveParams;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.util.ToastUtils;

public class CameraXController extends CameraController {
    /**
     * Lifecycle owner for every bind; showZoomHint also casts it to MultiMediaActivity, so the
     * host must be that activity.
     */
    private FragmentActivity activity;
    /**
     * Resolved with get(), which blocks until the provider is ready; isFlashAvailable waits for it
     * through a listener instead.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Set by setCallback just before stopping, and read when the video is saved.
     */
    private RecordResultCallback resultCallback;

    private Preview preview;
    private ImageCapture imageCapture;
    private VideoCapture videoCapture;
    private CameraSelector cameraSelector;//摄像头
    private Camera camera;
    private CameraControl cameraControl;

    /**
     * Subscription of the sampling timer; non-null only between startTimer and stopTimer.
     */
    private io.reactivex.disposables.Disposable timerDisposable;
    /**
     * Replaced with a fresh list for each recording; written on the io thread by collectParams and
     * read on the main thread by onVideoSaved, both under the lock on this controller.
     */
    private ArrayList<FiveParams> recordedParams;

    /**
     * Same cache path for every recording, so each recording overwrites the previous file.
     */
    private File tempVideoFile;

    private int lastWidth = 1920;
    private int lastHeight = 1080;

    /**
     * Target photo size read only when buildImageCapture runs, so open and release take effect at
     * the next trySetAspectRatio.
     */
    private int imageWidth = 1920;
    private int imageHeight = 1080;

    /**
     * Zoom bounds copied from the camera at the last bind; setZoom clamps to them.
     */
    private float maxZoom, minZoom;

    /**
     * When true, each bind re-centers an existing focus action; set by setFlashEnabled and
     * reported by isCameraOpen.
     */
    private boolean autoFocus = true;
    private int captureMode = 2;//照片模式
    private int targetRotation = Surface.ROTATION_90; //目标角度
    private AspectRatio aspectRatio;
    /**
     * Passed to Preview.Builder.setTargetAspectRatio; trySetAspectRatio uses 0 for its 1280x960
     * size and 1 for its 1920x1080 size, matching CameraX's 4:3 and 16:9 constants.
     */
    private int aspectIndex;

    private int videoWidth = 480;
    private int videoHeight = 320;
    private int frameRate = 15;
    /**
     * Null until focusAt runs, so bindCamera applies no focus action before the first tap.
     */
    private FocusMeteringAction focusAction;
    private float zoomRatio = 1;
    /**
     * Holds the value passed to setQuality; getMaxZoom returns it.
     */
    private int flashMode;

    /**
     * Binding needs a lifecycle owner, so anything but a FragmentActivity is rejected before the
     * provider is requested.
     */
    public CameraXController(Activity activity, CaptureListener listener, PreviewSource previewSource) {
        super(listener, previewSource);
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("请使用继承FragmentActivity的Acitivty");
        }
        this.activity = (FragmentActivity) activity;

        initProvider();
    }

    private void unbindCameraProvider(ProcessCameraProvider cameraProvider) {
        cameraProvider.unbindAll();
    }

    private void bindCamera(ProcessCameraProvider cameraProvider, boolean recording) {

        if (this.cameraSelector == null) {
            Logger.d("镜头用例为null");
            ToastUtils.showShort(activity, "相机开启或切换失败");
            return;
        }
        if (this.preview == null) {
            Logger.d("预览用例为null");
            ToastUtils.showShort(activity, "相机开启或切换失败");
            return;
        }
        if (this.imageCapture == null) {
            Logger.d("拍照用例为null");
            ToastUtils.showShort(activity, "相机开启或切换失败");
            return;
        }

        // Clears every use case this provider has bound, so the new pair replaces the old one
        // rather than adding to it.
        unbindCameraProvider(cameraProvider);
        camera = cameraProvider.bindToLifecycle(activity, cameraSelector, preview, recording ? videoCapture : imageCapture);
        cameraControl = camera.getCameraControl();

        // Coordinates of -1 place the point at screen center, e.g. (540, 1170) on a 1080x2340
        // display.
        if (focusAction != null && autoFocus)
            buildFocusAction(-1, -1);
        if (focusAction != null) {
            cameraControl.startFocusAndMetering(focusAction);
        }

        // The zoom ratio is reset to the camera's current value after every bind and reapplied, so
        // a zoom set before switching modes does not carry over.
        ZoomState zoomState = camera.getCameraInfo().getZoomState().getValue();
        zoomRatio = zoomState.getZoomRatio();
        maxZoom = zoomState.getMaxZoomRatio();
        minZoom = zoomState.getMinZoomRatio();

        cameraControl.setZoomRatio(zoomRatio);
        showZoomHint();
    }

    /**
     * The tick value is ignored; each tick adds one sample.
     */
    private void collectParams(Long aLong) {
        FiveParams params = captureListener.getFiveParams();
        synchronized (this) {
            recordedParams.add(params);
        }
    }

    /**
     * 配置摄像头用例
     */
    private CameraSelector buildCameraSelector(int orientation) {
        // The argument is a CameraSelector lens-facing constant; the selector is only stored and
        // takes effect at the next bind.
        cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(orientation).build();
        return cameraSelector;
    }

    /**
     * 配置拍照用例
     * <p>
     * 配置拍照用例到bindToLifecycle()中
     */
    private ImageCapture buildImageCapture() {
        // Reads targetRotation, the image size and captureMode at call time; later changes to
        // those fields need a rebuild, except rotation, which setCameraId also pushes to this
        // instance.
        imageCapture = new ImageCapture.Builder()
                .setTargetRotation(targetRotation).setFlashMode(1)
                .setTargetResolution(new Size(imageWidth, imageHeight)).setCaptureMode(captureMode)
                .build();
        return imageCapture;
    }

    /**
     * 配置预览用例
     * <p>
     * 配置预览用例到bindToLifecycle()中
     */
    private Preview buildPreview() {
        preview = new Preview.Builder().setTargetAspectRatio(aspectIndex).build();
        // Attaches the preview to the surface provider of the PreviewView returned by the
        // inherited callback field.
        preview.setSurfaceProvider(callback.getPreviewView().getSurfaceProvider());
        return preview;
    }

    @SuppressLint("RestrictedApi")
    private VideoCapture buildVideoCapture() {
        // Uses the fixed video size and frame rate fields; bound only when startRecording binds in
        // video mode.
        videoCapture = new VideoCapture.Builder()
                .setTargetRotation(targetRotation)
                .setTargetResolution(new Size(videoWidth, videoHeight))
                .setBitRate(129600)
                .setVideoFrameRate(frameRate)
                .build();
        return videoCapture;
    }


    private void initProvider() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
    }

    private void rebindCamera() {
        try {
            // Runs from the provider listener, so the future is already complete here; failures
            // are printed and leave the current binding unchanged.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindCamera(cameraProvider, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCameraDisplayOrientation(Context context, int cameraId) {
        return 0;
    }

    @Override
    public void startPreview() {
    }

    private void showZoomHint() {
        MultiMediaActivity multiMediaActivity = (MultiMediaActivity) activity;
        multiMediaActivity.setFocusHint(zoomRatio);
    }

    @Override
    public void setZoom(int zoom) {
        if (cameraControl != null) {
            zoomRatio += (zoom < 0) ? -0.1 : 0.1;
            if (zoomRatio < minZoom) {
                zoomRatio = minZoom;
            } else if (zoomRatio > maxZoom) {
                zoomRatio = maxZoom;
            }
            cameraControl.setZoomRatio(zoomRatio);
            showZoomHint();
        }
    }


    @Override
    public void focusAt(int x, int y) {
        // The action is rebuilt even without a bound camera, so the next bind can apply it.
        buildFocusAction(x, y);
        if (cameraControl != null) {
            cameraControl.startFocusAndMetering(focusAction);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setCallback(RecordResultCallback callback) {
        // Must be stored before stopping, because the save callback that follows reads it;
        // requires videoCapture to have been built by trySetAspectRatio.
        this.resultCallback = callback;
        videoCapture.stopRecording();
    }

    @Override
    public void setFlashEnabled(boolean isFlashLightOn) {
        autoFocus = isFlashLightOn;
    }

    @Override
    public boolean trySetAspectRatio(AspectRatio ratio) {
        // Stored before the check, so getAspectRatio returns the ratio passed even when false is
        // returned.
        aspectRatio = ratio;
        if (ratio.equals(Constants.DEFAULT_ASPECT_RATIO)) {
            imageWidth = 1280;
            imageHeight = 960;
            aspectIndex = 0;
        } else if (ratio.equals(Constants.SECOND_ASPECT_RATIO)) {
            imageWidth = 1920;
            imageHeight = 1080;
            aspectIndex = 1;
        } else {
            return false;
        }
        // All three use cases are rebuilt, but the new ones take effect only at the next bind.
        buildPreview();
        buildImageCapture();
        buildVideoCapture();
        return true;
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setCameraId(int rotation) {
        // Maps degrees to Surface rotation constants, e.g. 270 to ROTATION_270; any other value
        // falls back to ROTATION_0.
        switch (rotation) {
            case 0:
                rotation = Surface.ROTATION_0;
                break;
            case 90:
                rotation = Surface.ROTATION_90;
                break;
            case 180:
                rotation = Surface.ROTATION_180;
                break;
            case 270:
                rotation = Surface.ROTATION_270;
                break;
            default:
                rotation = Surface.ROTATION_0;
        }
        targetRotation = rotation;
        // Applied directly to the existing image capture, which must already exist; video capture
        // receives the new rotation only when rebuilt.
        imageCapture.setTargetRotation(rotation);
    }

    @Override
    public void setOrientation(int rotation) {
        // 0 selects the back lens and any other value selects the front lens; the camera is not
        // rebound here.
        buildCameraSelector(0 == rotation ? CameraSelector.LENS_FACING_BACK : CameraSelector.LENS_FACING_FRONT);
        if (isRecording()) {
            captureListener.onFocusChanged(true);
        }
    }


    @Override
    public boolean isCameraOpen() {
        return autoFocus;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public int getCameraId() {
        // CameraX reports the back lens as 1, so back maps to 0 and front to 1, matching the 0
        // that setOrientation treats as back.
        return 1 == cameraSelector.getLensFacing() ? 0 : 1;
    }

    @Override
    public void setQuality(int quality) {
        flashMode = quality;
        // The new capture mode is used only when buildImageCapture next runs.
        switch (quality) {
            case 0:
                captureMode = 2;
                break;
            case 1:
                captureMode = ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY;
                break;
            default:
                captureMode = ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY;
        }
    }

    @Override
    public int getMaxZoom() {
        return flashMode;
    }

    @Override
    public int getZoom() {
        // Focal length scaled by zoom and truncated, e.g. 26 at ratio 1.5 gives 39.
        return (int) (CameraFocalInfo.getInstance().getFocalLength() * zoomRatio);
    }

    @Override
    public void startRecording() {
        lastWidth = videoWidth;
        lastHeight = videoHeight;
        aspectIndex = 1;
        buildPreview();
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindCamera(cameraProvider, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopRecording() {
        lastWidth = imageWidth;
        lastHeight = imageHeight;
        aspectIndex = 0;
        buildPreview();
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindCamera(cameraProvider, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRecording() {
        // True once any bind has set camera, in photo or video mode; nothing here sets it back to
        // null.
        return null != camera;
    }

    @Override
    public void release() {
        imageWidth = 4000;
        imageHeight = 3000;
    }

    @Override
    public void open() {
        imageWidth = 1920;
        imageHeight = 1080;
    }

    @Override
    public boolean isFlashAvailable() {
        // Rebinding in photo mode runs on the main thread once the provider future completes; the
        // return value does not depend on it.
        cameraProviderFuture.addListener(() -> rebindCamera(), ContextCompat.getMainExecutor(activity));
        return true;
    }

    /**
     * 录像入口
     */
    @SuppressLint({"MissingPermission", "RestrictedApi"})
    @Override
    public void switchCamera() {
        // Requires the video use case to be bound by startRecording. The timer is stopped before
        // it is started, so only one sampler runs per recording.
        tempVideoFile = new File(activity.getCacheDir() + File.separator + "tempRecordVideo.mp4");
        VideoCapture.OutputFileOptions outputFile = new VideoCapture.OutputFileOptions.Builder(tempVideoFile).build();
        recordedParams = new ArrayList<>();
        stopTimer();
        startTimer();
        videoCapture.startRecording(
                outputFile,
                ContextCompat.getMainExecutor(activity),
                new VideoCapture.OnVideoSavedCallback() {
                    @Override
                    public void onVideoSaved(VideoCapture.OutputFileResults results) {
                        Logger.d("录像成功,保存位置：" + results.getSavedUri());
                        // The timer is stopped before serializing, and the lock covers a tick that
                        // may still be adding. Without a result callback the file stays in the
                        // cache.
                        stopTimer();
                        if (resultCallback != null) {
                            String paramsJson;
                            synchronized (CameraXController.this) {
                                paramsJson = FiveParams.locationsToJson(recordedParams).toString();
                            }
                            resultCallback.onResult(tempVideoFile, paramsJson);
                        }
                    }

                    @Override
                    public void onError(int videoCaptureError, String message, Throwable cause) {
                        Logger.d("录像失败,失败原因：" + message);
                        // The result callback is not called on failure, so the receiver gets no
                        // file or JSON.
                        stopTimer();
                    }
                }
        );
    }

    /**
     * 拍照入口
     */
    @Override
    public void pause() {
        // The picture is delivered in memory, with callbacks on the main thread.
        imageCapture.takePicture(ContextCompat.getMainExecutor(activity),
                new ImageCapture.OnImageCapturedCallback() {
                    private void showError() {
                        ToastUtils.showShort(activity, "拍照失败");
                    }

                    @Override
                    public void onCaptureSuccess(ImageProxy image) {
                        super.onCaptureSuccess(image);
                        if (image != null && image.getPlanes() != null && image.getPlanes().length > 0) {
                            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                            // Copies the bytes between the buffer's position and limit, then
                            // closes the image before compressing. An image without planes reports
                            // nothing to the listener.
                            int len = buffer.limit() - buffer.position();
                            byte[] bytes = new byte[len];
                            for (int i = 0; i < len; i++) {
                                bytes[i] = buffer.get();
                            }
                            image.close();
                            try {
                                captureListener.onPictureTaken(CompressEngine.compress(bytes));
                            } catch (IOException e) {
                                // A compression failure still notifies the listener, with null, so
                                // it is not left waiting.
                                captureListener.onPictureTaken(null);
                                activity.runOnUiThread(() -> showError());
                            }
                        }
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        super.onError(exception);
                        captureListener.onPictureTaken(null);
                        showError();
                    }
                });
    }

    private void stopTimer() {
        // Can be called repeatedly; a null or already-disposed subscription is left alone.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * 构建触摸对焦
     */
    private FocusMeteringAction buildFocusAction(float x, float y) {
        // The metering surface is the display's real pixel size, so tap coordinates are expected
        // in screen pixels. The action is kept in the field for bindCamera to reapply, and it
        // auto-cancels after five seconds.
        Point point = new Point();
        WindowManager windowManager = activity.getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getRealSize(point);
        SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(point.x, point.y);
        MeteringPoint meteringPoint = factory.createPoint(-1 == x ? point.x / 2f : x, -1 == y ? point.y / 2f : y);
        focusAction = new FocusMeteringAction.Builder(meteringPoint).setAutoCancelDuration(5, TimeUnit.SECONDS).build();
        return focusAction;
    }


    public void startTimer() {
        // Ticks at once and then every second on the io scheduler, e.g. a 3.5-second recording
        // gives samples at 0, 1, 2 and 3 seconds. Errors end the stream with a -1 item instead of
        // reaching subscribe.
        timerDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext(this::collectParams)
                .onErrorReturnItem(-1L)
                .subscribe();
    }
}
