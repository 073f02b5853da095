package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

/**
 * The camera screen's container on the Camera API: the CameraView preview, a TempImageView that
 * shows the last frame of a recording, and a watermark label with the place type. While recording
 * it ticks every 500 ms: onBlink about once a second, and stop once maxTimeLength is passed (the
 * listener then ends the recording through snapshotWithListener).
 */
public class CameraContainer extends RelativeLayout {

    public interface CaptureListener {
        void onTakePictureEnd(Bitmap bitmap);

        /** isVideo is true when the bitmap is the last frame of a recording. */
        void onAnimtionEnd(Bitmap bitmap, boolean isVideo);
    }

    public interface VideoRecordListener {
        void stop();

        void onBlink();
    }

    private final CameraView cameraView;
    private final TempImageView tempImageView;
    private final TextView waterMarkView;
    private final Handler handler = new Handler();
    private VideoRecordListener videoRecordListener;
    private long recordStartTime;
    private long maxTimeLength = 15500;
    private int maxPicSize = 200;
    private String rootPath;
    private String mPlaceType;

    private final Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            if (!cameraView.isRecording()) {
                return;
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            long msTaken = uptimeMillis - recordStartTime;
            if (videoRecordListener != null && msTaken / 500L % 2L == 0L) {
                videoRecordListener.onBlink();
            }
            if (msTaken <= maxTimeLength) {
                handler.postAtTime(this, uptimeMillis + 500L);
            } else if (videoRecordListener != null) {
                videoRecordListener.stop();
            }
        }
    };

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraView = new CameraView(context, null);
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tempImageView = new TempImageView(context, null);
        tempImageView.setVisibility(GONE);
        addView(tempImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        waterMarkView = new TextView(context);
        waterMarkView.setTextColor(Color.WHITE);
        waterMarkView.setGravity(Gravity.START);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(waterMarkView, params);
    }

    public boolean startRecording(String path, String videoName, int orientation) {
        if (!cameraView.startRecording(path, videoName, orientation)) {
            return false;
        }
        recordStartTime = SystemClock.uptimeMillis();
        handler.postAtTime(recordTimer, recordStartTime + 500L);
        return true;
    }

    /**
     * Ends a recording: its last frame is shown in the temp view, whose animation end hands it to
     * the listener with isVideo true. Nothing is called back when nothing was recorded.
     */
    public Bitmap snapshotWithListener(CaptureListener listener) {
        handler.removeCallbacks(recordTimer);
        Bitmap bitmap = cameraView.stopRecording();
        if (bitmap != null) {
            tempImageView.setListener(listener);
            tempImageView.setEndFlag(true);
            tempImageView.setImageBitmap(bitmap);
            tempImageView.setAnimResIdAndPlay(R.anim.tempview_show);
        }
        return bitmap;
    }

    public void stopCamera() {
        handler.removeCallbacks(recordTimer);
        cameraView.switchCamera();
    }

    public void resetZoom(int zoom) {
        cameraView.setZoom(zoom);
    }

    public void toggleWaterMark() {
        waterMarkView.setVisibility(waterMarkView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    public void setFlashMode(CameraView.FlashMode flashMode) {
        cameraView.setFlashMode(flashMode);
    }

    public void setMaxTimeLength(long maxTimeLength) {
        this.maxTimeLength = maxTimeLength;
    }

    public void setMaxPicSize(int maxPicSize) {
        this.maxPicSize = maxPicSize;
    }

    public void setOnVideoRecordListener(VideoRecordListener listener) {
        this.videoRecordListener = listener;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setmPlaceType(String placeType) {
        this.mPlaceType = placeType;
        waterMarkView.setText(placeType);
    }
}
