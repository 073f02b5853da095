package com.mitavan.onemap.multimedia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mitavan.onemap.multimedia.config.Constants;
import com.mitavan.onemap.multimedia.config.MultiMediaConfig;
import com.mitavan.zxjg.common.business.data.FiveParams;

import app.camera.CameraController;
import app.camera.CameraXController;
import app.camera.InflatedPreviewSource;
import app.camera.RecordResultCallback;
import app.listener.ResultCallback;

/**
 * The camera preview of the capture screen over a CameraX controller: photo or video mode, the
 * facing (0 back, 1 front), zoom, tap to focus, and the capture calls of the two modes' controllers.
 * The camera is bound once start() has run; a mode or facing change before that only takes effect
 * then.
 */
public class CameraView extends FrameLayout implements CameraController.CaptureListener {

    public interface ITouchCallback {
        void onTouch(int x, int y);
    }

    /** What the mode controllers hear from the camera; each overrides what it needs. */
    public static abstract class Listener {
        public FiveParams getFiveParams() {
            return null;
        }

        public void onRecordStateChanged(boolean isRecording) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        public void onWaitingChanged(boolean waiting) {
        }
    }

    public CameraController controller;
    private Listener listener;
    private ITouchCallback touchCallback;
    private ResultCallback<Boolean> lowPixelCallback;
    private int facing = 0;
    private boolean videoMode;
    private boolean started;
    private boolean recording;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Creates the controller and its preview on first use. */
    public void prepare() {
        if (controller == null) {
            controller = new CameraXController((Activity) getContext(), this, new InflatedPreviewSource(getContext(), this));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setITouchCallback(ITouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /** Told true when the back camera's photos have fewer pixels than an evidence photo needs. */
    public void setICallBack(ResultCallback<Boolean> lowPixelCallback) {
        this.lowPixelCallback = lowPixelCallback;
    }

    public void start() {
        prepare();
        started = true;
        controller.trySetAspectRatio(Constants.DEFAULT_ASPECT_RATIO);
        controller.setOrientation(facing);
        if (videoMode) {
            controller.startRecording();
        } else {
            // binds the preview and photo use cases once the camera provider is ready
            controller.isFlashAvailable();
        }
        if (lowPixelCallback != null) {
            lowPixelCallback.onResult(isLowPixel());
        }
    }

    public void switchToPhoto() {
        videoMode = false;
        if (started) {
            controller.stopRecording();
        }
    }

    public void switchToVideo() {
        videoMode = true;
        if (started) {
            controller.startRecording();
        }
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
        if (controller != null) {
            controller.setOrientation(facing);
            if (started) {
                if (videoMode) controller.startRecording(); else controller.stopRecording();
            }
        }
    }

    public void zoom(Context context, int step) {
        if (controller != null) {
            controller.setZoom(step);
        }
    }

    /** The focal length at the current zoom. */
    public int getFocus() {
        return controller == null ? 0 : controller.getZoom();
    }

    public void takePicture() {
        controller.pause();
    }

    public void startRecord() {
        recording = true;
        controller.switchCamera();
        if (listener != null) listener.onRecordStateChanged(true);
    }

    /** Stops the recording; the file and its positions go to the callback (none for null). */
    public void stopRecord(RecordResultCallback callback) {
        controller.setCallback(callback);
        recording = false;
        if (listener != null) listener.onRecordStateChanged(false);
    }

    /** Drops a recording still running and the mode's listener. */
    public void destroy() {
        if (recording) {
            stopRecord(null);
        }
        listener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (controller != null) controller.focusAt(x, y);
            if (touchCallback != null) touchCallback.onTouch(x, y);
        }
        return true;
    }

    /** The back camera's largest JPEG size against MultiMediaConfig.MIN_PIC_PIXEL; false when unknown. */
    private boolean isLowPixel() {
        try {
            CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                Integer lens = chars.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (lens == null || lens != CameraCharacteristics.LENS_FACING_BACK || map == null) continue;
                long max = 0;
                Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
                for (Size s : sizes == null ? new Size[0] : sizes) {
                    max = Math.max(max, (long) s.getWidth() * s.getHeight());
                }
                return max > 0 && max < MultiMediaConfig.MIN_PIC_PIXEL;
            }
        } catch (Exception e) {
            // no camera information: nothing to warn about
        }
        return false;
    }

    // CameraController.CaptureListener

    @Override
    public FiveParams getFiveParams() {
        return listener == null ? null : listener.getFiveParams();
    }

    /** The controller reports a camera change during a recording; the preview has nothing to redraw. */
    @Override
    public void onFocusChanged(boolean zoomChanged) {
    }

    @Override
    public void onPictureTaken(byte[] data) {
        if (listener != null) listener.onPictureTaken(this, data);
    }
}
