/*
 * Declares what a camera implementation must provide: preview, zoom, quality, recording, flash,
 * aspect ratio, camera choice, orientation, focus and open/pause/release. The base class only
 * stores the two collaborators passed at construction. Everything else is left to subclasses: a
 * CaptureListener for FiveParams, focus changes and picture bytes, and a PreviewSource.
 */
package app.camera;

import android.content.Context;

import com.mitavan.onemap.multimedia.config.AspectRatio;
import com.mitavan.zxjg.common.business.data.FiveParams;

public abstract class CameraController {
    protected final CaptureListener captureListener;

    protected CameraController(CaptureListener captureListener, PreviewSource callback) {
        this.captureListener = captureListener;
        this.callback = callback;
    }

    public abstract void startPreview();

    public abstract void setZoom(int zoom);

    public abstract int getZoom();

    public abstract int getMaxZoom();

    public abstract void setQuality(int value);

    public abstract boolean isRecording();

    public abstract void startRecording();

    public abstract void stopRecording();

    public abstract void setCallback(RecordResultCallback callback);

    public abstract void setFlashEnabled(boolean enabled);

    public abstract boolean trySetAspectRatio(AspectRatio ratio);

    public abstract AspectRatio getAspectRatio();

    public abstract void setCameraId(int cameraId);

    public abstract int getCameraId();

    public abstract void setOrientation(int orientation);

    public abstract boolean isFlashAvailable();

    public abstract void switchCamera();

    public abstract void open();

    public abstract void release();

    public abstract boolean isCameraOpen();

    public abstract void pause();

    public abstract void focusAt(int x, int y);

    public abstract int getCameraDisplayOrientation(Context context, int cameraId);

    /**
     * Set once in the constructor and public. It is a PreviewSource, separate from the
     * RecordResultCallback that setCallback takes.
     */
    public final PreviewSource callback;

    /**
     * The owner of the capture implements this. It returns FiveParams to the controller and
     * receives focus changes, flagged by whether zoom changed, plus the captured image as bytes.
     */
    public interface CaptureListener {

        FiveParams getFiveParams();

        void onFocusChanged(boolean zoomChanged);

        void onPictureTaken(byte[] data);
    }


}
