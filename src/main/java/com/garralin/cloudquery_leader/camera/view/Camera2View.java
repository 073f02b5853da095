package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.util.AttributeSet;

/**
 * The preview of Camera2Container (SimpleCameraActivity's camera). It drives the camera through
 * CameraView: a photo comes back as its JPEG bytes through PhotoCallback, a video is recorded into
 * the given folder, and a tap-to-focus result is reported to the container's capture callback
 * (onCaptureCompleted when the camera focused, onCaptureFailed when it did not).
 */
public class Camera2View extends CameraView {

    public interface PhotoCallback {
        void onDataCaptured(byte[] data);
    }

    public Camera2View(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void takePicture(final PhotoCallback callback, CameraContainer.CaptureListener listener, String fileName) {
        takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                camera.startPreview();
                callback.onDataCaptured(data);
            }
        }, listener, fileName);
    }

    public boolean startRecordingVideo(String path, String videoName) {
        return startRecording(path, videoName, 0);
    }

    public Bitmap stopRecordingVideo() {
        return stopRecording();
    }

    protected void focusOnPoint(Point point, final CameraCaptureSession.CaptureCallback callback) {
        focusOnPoint(point, new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    callback.onCaptureCompleted(null, null, null);
                } else {
                    callback.onCaptureFailed(null, null, null);
                }
            }
        });
    }
}
