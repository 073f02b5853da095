/*
 * A RelativeLayout that inflates a camera preview, a focus indicator and a zoom SeekBar, and turns
 * touches on itself into zoom and focus requests. A two-finger pinch shows the bar and changes
 * zoom by one step for each 10 pixels of change in finger spacing. A touch with no second finger
 * focuses where it lifts and reports the result to the focus indicator. Each zoom change through
 * the bar, and the end of a pinch, schedules the bar to hide 2 seconds later, using the bar as the
 * Handler token so a later change or a new pinch cancels a pending hide. Preview, capture and
 * flash calls are passed on to the surface view.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garralin.cloudquery_gansu.R;

public class PicCameraContainer extends RelativeLayout {
    private CameraSurfaceView surfaceView;
    private FocusImageView focusImageView;
    private SeekBar zoomSeekBar;
    private Handler handler;
    /**
     * Attached only when getMaxZoom is positive. It fires for user drags and for setProgress
     * during a pinch alike, so pinch zoom also reschedules the hide here.
     */
    private final SeekBar.OnSeekBarChangeListener zoomChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            surfaceView.setZoom(progress);
            // Hide zoom seek bar 2 seconds after the last change
            handler.removeCallbacksAndMessages(zoomSeekBar);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    zoomSeekBar.setVisibility(GONE);
                }
            }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }
    };

    private final class ZoomTouchListener implements View.OnTouchListener {
        /**
         * touchMode 1 means a second finger went down during the current gesture; ACTION_DOWN
         * resets it to 0.
         */
        private int touchMode = 0;
        private float lastFingerDistance;

        /**
         * Only called once at least two pointers are down, since it reads pointer index 1.
         */
        private float getFingerDistance(MotionEvent motionEvent) {
            // Distance between the first two pointers
            float x = motionEvent.getX(1) - motionEvent.getX(0);
            float y = motionEvent.getY(1) - motionEvent.getY(0);
            float distance = (float) Math.sqrt(x * x + y * y);
            return distance;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (null != zoomSeekBar) {
                        handler.removeCallbacksAndMessages(zoomSeekBar);
                        zoomSeekBar.setVisibility(VISIBLE);
                        touchMode = 1;
                        lastFingerDistance = getFingerDistance(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        if (event.getPointerCount() >= 2) {
                            float fingerDistance = getFingerDistance(event);
                            // Each 10 pixels of change is one step: spreading from 200 to 235
                            // gives 35/10 = 3. Smaller changes return early without updating
                            // lastFingerDistance, so slow moves add up until they make a full
                            // step.
                            int zoomValue = (int) ((fingerDistance - lastFingerDistance) / 10);
                            if (zoomValue < 1 && zoomValue > -1) {
                                return true;
                            }

                            zoomValue += surfaceView.getZoom();

                            // The result is clamped to the surface's maximum and then to 0. If
                            // getMaxZoom gives -1, the first clamp makes the value -1 and the
                            // second turns it into 0.
                            if (zoomValue > surfaceView.getMaxZoom()) {
                                zoomValue = surfaceView.getMaxZoom();
                            }

                            zoomValue = (zoomValue < 0) ? 0 : zoomValue;

                            surfaceView.setZoom(zoomValue);
                            // Keeps the bar in step with the pinch. With the change listener
                            // attached, this also calls setZoom again and reschedules the hide.
                            zoomSeekBar.setProgress(zoomValue);
                            lastFingerDistance = fingerDistance;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The end of a pinch only schedules the hide; only single-finger touches reach
                    // the focus branch.
                    if (touchMode == 1) {
                        // Hide zoom seek bar after 2 seconds
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                zoomSeekBar.setVisibility(GONE);
                            }
                        }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);
                    } else {
                        // The point is in this layout's coordinates and goes unchanged to both the
                        // surface view and the focus indicator.
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        surfaceView.focusAt(point, autoFocusCallback);
                        focusImageView.startFocus(point);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchMode = 0;
                    break;
            }
            return true;
        }
    }

    /**
     * Sends the autofocus outcome to the focus indicator that the touch handler started.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                focusImageView.onFocusSuccess();
            } else {
                focusImageView.onFocusFailed();
            }
        }
    };

    public PicCameraContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PicCameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The child views are looked up only after inflation. The bar gets its maximum and its
     * listener only when the surface view reports a positive maximum zoom at construction;
     * otherwise dragging the bar never changes zoom.
     */
    private void initView(Context context) {
        inflate(context, R.layout.piccameracontainer, this);
        handler = new Handler();
        surfaceView = findViewById(R.id.piccamera_cameraSurfaceView);
        focusImageView = findViewById(R.id.piccamera_focusImageView);
        zoomSeekBar = findViewById(R.id.piccamera_zoomSeekBar);

        setOnTouchListener(new ZoomTouchListener());

        int maxZoom = surfaceView.getMaxZoom();

        if (maxZoom > 0) {
            zoomSeekBar.setMax(maxZoom);

            zoomSeekBar.setOnSeekBarChangeListener(zoomChangeListener);
        }
    }

    /**
     * The null checks let this run before the surface view holds a camera, in which case it does
     * nothing.
     */
    public void resumePreview(){
       if(surfaceView !=null && surfaceView.getCamera()!=null) {
           surfaceView.getCamera().startPreview();
       }
    }

    public CameraView.FlashMode getFlashMode() {
        return surfaceView.getFlashMode();
    }

    public void pausePreview(){
        if(surfaceView !=null && surfaceView.getCamera()!=null) {
            surfaceView.getCamera().stopPreview();
        }
    }

    public int capturePhoto(Camera.PictureCallback callback) {
        return surfaceView.takePicture(callback);
    }

    public void setCameraPreview(boolean enableCameraPreview) {
        if(surfaceView !=null){
            surfaceView.setCameraPreview(enableCameraPreview);
        }
    }

    public void setFlashMode(CameraView.FlashMode flashMode){
        surfaceView.setFlashMode(flashMode);
    }
}
