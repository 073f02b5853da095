/*
 * A SurfaceView that holds an android.hardware.Camera, shows its preview on its own surface and
 * records video through MediaRecorder. The surface callback opens and configures the camera when
 * the surface appears and releases it when the surface goes away. configureParameters picks
 * picture and preview sizes, reapplies the stored flash mode and zoom, and starts an orientation
 * listener whose quarter-turn buckets feed updateRotation. startRecording saves the camera's
 * Parameters in a field and unlocks the camera to a MediaRecorder; stopRecording reconnects the
 * camera, restores those Parameters and builds a thumbnail from the recorded file.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends SurfaceView {
    /**
     * Flash settings offered to callers; setFlashMode maps each value to the matching
     * Camera.Parameters flash string.
     */
    public enum FlashMode {
        ON,
        OFF,
        AUTO,
        TORCH
    }
    /**
     * Parameters saved by startRecording just before the camera goes to the recorder.
     * stopRecording writes them back and nulls the field, and while it is set setZoom writes into
     * this object instead of reading fresh ones.
     */
    private Camera.Parameters parameters;
    /**
     * Non-null exactly from startRecording until stopRecording, which is what isRecording tests.
     */
    private MediaRecorder mediaRecorder;
    private Camera camera;
    /**
     * Decides which camera openCamera looks for; switchCamera flips it, and updateRotation reads
     * it to mirror the rotation for the front camera.
     */
    private boolean useFrontCamera;
    /**
     * The flash mode and zoom index are kept here so configureParameters can reapply them each
     * time the camera is reopened.
     */
    private FlashMode flashMode = FlashMode.OFF;
    private int zoom = 0;
    // The orientation of device and related camera
    private int orientation = 0;
    /**
     * Full path of the current recording, set by startRecording and cleared by
     * createVideoThumbnail once the thumbnail is read.
     */
    private String videoPath = null;
    private OrientationEventListener orientationEventListener;

    /**
     * Opens the back camera at once, so a camera can be held before the surface exists;
     * configuration and preview wait for surfaceCreated.
     */
    public CameraView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        getHolder().addCallback(surfaceCallback);
        // Push-buffer surfaces are what older platform versions need to show a camera preview.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        openCamera();
        useFrontCamera = false;
    }
    /*
     * Returns the size matching width and height exactly if there is one.
     * Otherwise, among the sizes with the same aspect ratio (when ratio is set, else among all sizes),
     * picks the one whose width is closest to the requested width.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height, boolean ratio) {
        if(CollectionUtil.isNotEmpty(sizes)){
            for (Camera.Size size : sizes) {
                if (size.width == width && size.height == height) {
                    return size;
                }
            }
            List<Camera.Size> sameRatioSize = new ArrayList<>();
            if(ratio) {
                for (Camera.Size size : sizes) {
                    // Cross-multiplying tests for an equal aspect ratio without division: 1280x720
                    // against 1920x1080 gives 1280*1080 and 720*1920, both 1382400.
                    if (size.width * height == size.height * width) {
                        sameRatioSize.add(size);
                    }
                }
            }
            // Falls back to every size when ratio is off or no size shares the ratio, so the
            // search below always has candidates.
            if(CollectionUtil.isEmpty(sameRatioSize)){
                sameRatioSize.addAll(sizes);
            }
            Camera.Size size = null;
            if(CollectionUtil.isNotEmpty(sameRatioSize)){
                size = sameRatioSize.get(0);
                // Only width is compared, and the strict less-than keeps the earlier size on a
                // tie. For a 1920 target, widths 1600 and 2048 give differences 320 and 128, so
                // 2048 wins.
                int lastDiff = Math.abs(size.width - width) ;
                for(int i=1; i<sameRatioSize.size(); i++){
                    Camera.Size tempsize = sameRatioSize.get(i);
                    int diff = Math.abs(tempsize.width - width) ;
                    if ( diff < lastDiff) {
                        size = tempsize;
                        lastDiff = diff;
                    }
                }
            }

            if(size == null){
                size = sizes.get(0);
            }

            return size;
        }else {
            // An empty or null list gives null, and configureParameters then stops configuring.
            return null;
        }
    }

    /**
     * Opens the front or the back camera.
     */
    private boolean openCamera() {
        // The held camera is stopped and released before another open, so the old device is freed
        // first.
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (useFrontCamera) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Scans every camera id for a front-facing one. If none exists, camera stays null
            // while the method still returns true, so callers test camera itself.
            for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);

                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        camera = Camera.open(camIdx);
                    } catch (Exception e) {
                        camera = null;
                        return false;
                    }
                }
            }
        } else {
            try {
                // With no argument, Camera.open opens the first back-facing camera.
                camera = Camera.open();
            } catch (Exception e) {
                camera = null;
                return false;
            }
        }
        return true;
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // camera is null here after surfaceDestroyed released it, so returning to the view
                // reopens a camera with the same facing.
                if (null == camera) {
                    openCamera();
                }
                // Configuration comes before the display is attached and the preview starts. Any
                // failure, including a null camera after a failed open, ends in the toast with the
                // exception message.
                configureParameters();
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (Exception ex) {
                Toast.makeText(getContext(), "打开相机失败" + "---" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Reapplies the JPEG rotation from the current orientation whenever the surface size
            // or format changes.
            updateRotation();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Recording is stopped before the camera is released, because stopRecording still uses
            // camera to reconnect it and restore parameters.
            stopRecording();
            // surfaceCreated starts a new listener through configureParameters.
            if (null != orientationEventListener) {
                orientationEventListener.disable();
            }
            if (null != camera) {
                // 先停止摄像
                camera.stopPreview();
                // 释放资源
                camera.release();
                // 置空
                camera = null;
            }
        }
    };

    /**
     * Builds a micro-kind thumbnail from the last recorded file and clears videoPath, so a second
     * call returns null until a new recording starts.
     */
    private Bitmap createVideoThumbnail() throws IOException, FileNotFoundException {
        if (null != videoPath) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            videoPath = null;
            return bitmap;
        }
        return null;
    }

    /**
     * Works on a fresh Parameters object. It picks the picture size nearest 1920x1080 with that
     * ratio, then the preview size nearest the picture width with the picture's ratio, and sets
     * JPEG output at full quality with auto focus where supported. An early return or exception
     * leaves the earlier camera settings in place and starts no orientation listener.
     */
    private void configureParameters() {
        try {
            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

            if(sizes.size() > 0){
                Camera.Size pictureSize = getOptimalSize(sizes, 1920, 1080, true);
                if(pictureSize == null){
                    return;
                }
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                LogUtils.i("haha", "picsize " + parameters.getPictureSize().width + "*" + parameters.getPictureSize().height);
                sizes = parameters.getSupportedPreviewSizes();

                if(sizes.size() > 0) {
                    // The preview size is searched for the chosen picture size, so both share one
                    // aspect ratio when the camera offers such a pair.
                    Camera.Size previewSize = getOptimalSize(sizes, pictureSize.width, pictureSize.height, true);
                    if(previewSize == null){
                        return;
                    }
                    parameters.setPreviewSize(previewSize.width, previewSize.height);

                    LogUtils.i("haha", "preview size " + parameters.getPreviewSize().width + "*" + parameters.getPreviewSize().height);

                    parameters.setPictureFormat(ImageFormat.JPEG);

                    parameters.setJpegQuality(100);
                    parameters.setJpegThumbnailQuality(100);

                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }

                    // Committed first so that setFlashMode and setZoom, which read parameters back
                    // from the camera, start from these values.
                    camera.setParameters(parameters);

                    setFlashMode(flashMode);
                    setZoom(zoom);

                    startOrientationListener();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables any earlier listener before creating a new one, so repeated configuration leaves a
     * single enabled listener.
     */
    private void startOrientationListener() {
        if (null != orientationEventListener) {
            orientationEventListener.disable();
        }
        orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Rounds the raw degree reading to the nearest quarter turn: 30 and 350 give 0,
                // 100 gives 90, 200 gives 180 and 300 gives 270. The -1 that
                // OrientationEventListener reports for a flat device falls to the last branch and
                // counts as 0.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
                    rotation = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    rotation = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    rotation = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    rotation = 270;
                } else {
                    rotation = 0;
                }

                // Only a change of bucket touches the camera, so each small sensor reading does
                // not cost a setParameters call.
                if (rotation == orientation) {
                    return;
                }

                orientation = rotation;

                updateRotation();
            }
        };

        orientationEventListener.enable();
    }

    /**
     * Adds a quarter turn to orientation for the JPEG rotation: 0 gives 90, 90 gives 180, 180
     * gives 270 and 270 wraps to 0. For the front camera 90 and 270 swap, so orientation 0 gives
     * 270. Errors from getParameters or setParameters are ignored.
     */
    private void updateRotation() {
        if (null != camera) {
            try {
                Camera.Parameters cameraParams = camera.getParameters();

                int cameraRotation = orientation;

                cameraRotation = (cameraRotation + 90 == 360) ? 0 : (cameraRotation + 90);

                if (useFrontCamera) {
                    switch (cameraRotation) {
                        case 90:
                            cameraRotation = 270;
                            break;
                        case 270:
                            cameraRotation = 90;
                            break;
                    }
                }

                cameraParams.setRotation(cameraRotation);

                camera.setParameters(cameraParams);
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    public FlashMode getFlashMode(){
        return this.flashMode;
    }

    /**
     * Gives the focal length from the camera parameters, or 0 when reading them fails, a null
     * camera included.
     */
    public float getFocusLength(){
        try {
            Camera.Parameters params = camera.getParameters();
            return params.getFocalLength();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Gives -1 with no camera, no zoom support or a read failure. Otherwise it gives the hardware
     * maximum capped at 40, so a camera reporting 99 yields 40.
     */
    public int getMaxZoom(){
        if (camera == null) return -1;

        try {
            Camera.Parameters params = camera.getParameters();
            if (!params.isZoomSupported()) {
                return -1;
            }
            return params.getMaxZoom()>40?40:params.getMaxZoom();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getZoom() {
        return zoom;
    }

    protected boolean isRecording() {
        return null != mediaRecorder;
    }

    /**
     * Without focus-area support it only starts a plain autofocus. Otherwise it takes a 600-pixel
     * square around the touch and maps it from view pixels to the camera's -1000..1000 space by
     * v*2000/size-1000. On a 1080-wide view with x=540, left 240 maps to -556 and right 840 maps
     * to 555. An exception, including a null camera, is only printed, and the callback is then not
     * called.
     */
    protected void focusOnPoint(Point point, Camera.AutoFocusCallback callback) {
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0) {
                camera.autoFocus(callback);
                return;
            }

            List<Camera.Area> focusAreas = new ArrayList<>();
            int left = point.x - 300;
            int top = point.y - 300;
            int right = point.x + 300;
            int bottom = point.y + 300;
            left = left * 2000 / getWidth() - 1000;
            top = top * 2000 / getHeight() - 1000;
            right = right * 2000 / getWidth() - 1000;
            bottom = bottom * 2000 / getHeight() - 1000;

            // Clamping keeps the edges within -1000..1000. A touch at x=100 on a 1080-wide view
            // gives left -1370, which is clamped to -1000.
            if (left < -1000) {
                left = -1000;
            }
            if (top < -1000) {
                top = -1000;
            }
            if (right > 1000) {
                right = 1000;
            }
            if (bottom > 1000) {
                bottom = 1000;
            }

            /*
              Rect is defined as Rect(left, top, right, bottom).
              where (left,top) = left-top corner,(right, bottom) = right-bottom corner.
              Each point is in range [-1,000,1,000];
              and the origin is the center of the  current camera viewfinder.
               */
            Rect areaRect = new Rect(left, top, right, bottom);
            // 1000 is the top of the 1..1000 weight range Camera.Area accepts.
            final int weight = 1000;
            focusAreas.add(new Camera.Area(areaRect, weight));

            params.setFocusAreas(focusAreas);

            camera.setParameters(params);
            camera.autoFocus(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start recording video from surface
     * @param filePath directory of the video file
     * @param videoName file name of the video
     * @param portraitOffset orientation hint in portrait mode
     * @return whether recording started
     */
    public boolean startRecording(final String filePath, String videoName,int portraitOffset) {
        if (null == camera) {
            openCamera();
        }

        if (null == camera) {
            return false;
        }

        // A leftover recorder is reset and reused rather than replaced.
        if (null == mediaRecorder) {
            mediaRecorder = new MediaRecorder();
        } else {
            mediaRecorder.reset();
        }
        try {
            // Parameters are saved before the unlock because stopRecording restores them from this
            // field after taking the camera back.
            parameters = camera.getParameters();
        } catch (Exception e) {
            return false;
        }

        // unlock has to come before setCamera so the recorder can drive the camera; stopRecording
        // calls reconnect to reclaim it.
        camera.unlock();
        mediaRecorder.setCamera(camera);

        // Sources are set before the output format, and sizes and encoders after it, in the order
        // MediaRecorder's state machine requires.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // The profiles are tried in the order 480p, 720p, 1080p, with the low-quality profile when
        // none exists. Only the profile's video fields are copied, and audio is always AAC.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
        	camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
        	camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        }

        mediaRecorder.setOutputFormat(camcorderProfile.fileFormat);
        mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
        mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
        mediaRecorder.setVideoEncoder(camcorderProfile.videoCodec);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // The context must be an Activity for this cast. When PhoneUtil reports landscape as the
        // default orientation, the hint turns a further quarter turn, so 270 becomes 0 and 90
        // becomes 180.
        if(PhoneUtil.getDefaultOrientation((Activity)getContext())==Configuration.ORIENTATION_LANDSCAPE){
            portraitOffset+=90;
            portraitOffset %= 360;
        }

        mediaRecorder.setOrientationHint(portraitOffset);

        File outputDirFile = new File(filePath);
        if(!outputDirFile.exists()){
            outputDirFile.mkdirs();
        }

        try {
            // videoPath is set before prepare, so the failure path's stopRecording also consumes
            // it.
            videoPath = filePath + File.separator + videoName;
            File outputFile = new File(videoPath);
            mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();

            Log.i("hh", "startRecord: " + SystemClock.uptimeMillis());
        } catch (Exception e) {
            // On any failure stopRecording releases the recorder and restores the saved camera
            // parameters.
            stopRecording();
            return false;
        }

        return true;
    }

    /**
     * With no recorder it only restores saved parameters, if any, and returns null. Listeners and
     * the preview display are detached before stop, and an exception from stop, as when too little
     * was recorded, is only printed so that reset and release still run.
     */
    public Bitmap stopRecording() {
        Bitmap bitmap = null;

        try {
            if (null != mediaRecorder) {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                try {
                    mediaRecorder.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;

                // Create video thumbnail
                bitmap = createVideoThumbnail();
            }

            // After recording, reconnect reclaims the camera from the recorder and the preview
            // restarts with the parameters saved by startRecording. Clearing the field marks the
            // restore as done and sends setZoom back to reading the camera.
            if ((null != parameters) &&
                    (null != camera)) {
                camera.reconnect();
                camera.stopPreview();
                camera.setParameters(parameters);
                camera.startPreview();
                parameters = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Flips the facing, reopens the camera, reconfigures it, reapplies rotation for the new facing
     * and restarts the preview on the existing surface. If the open fails, camera stays null and
     * useFrontCamera stays flipped.
     */
    public void switchCamera() {
        useFrontCamera = !useFrontCamera;
        openCamera();

        if (null != camera) {
            configureParameters();

            updateRotation();

            try {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the callback as the JPEG callback, with no shutter or raw callback, so the image
     * carries the rotation last set by updateRotation.
     */
    public void takePicture(Camera.PictureCallback callback, CameraContainer.CaptureListener mCaptureListener, String filePath) {
        camera.takePicture(null, null, callback);
    }

    /**
     * The mode is stored only when a camera exists, so a call made before opening is dropped. Only
     * OFF reaches the default branch. If setParameters rejects the mode, the exception is printed
     * and flashMode still holds the new value.
     */
    public void setFlashMode(FlashMode flashMode) {
        if (null == camera) {
            return;
        }

        this.flashMode = flashMode;

        try {
            Camera.Parameters parameters = camera.getParameters();
            String flashModeStr;
            switch (flashMode) {
                default:
                    flashModeStr = Camera.Parameters.FLASH_MODE_OFF;
                    break;
                case ON:
                    flashModeStr = Camera.Parameters.FLASH_MODE_ON;
                    break;
                case AUTO:
                    flashModeStr = Camera.Parameters.FLASH_MODE_AUTO;
                    break;
                case TORCH:
                    flashModeStr = Camera.Parameters.FLASH_MODE_TORCH;
                    break;
            }
            parameters.setFlashMode(flashModeStr);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While startRecording's saved parameters exist, the zoom is written into that saved object
     * and committed from it. zoom is stored only after setParameters succeeds, so a rejected value
     * keeps the previous zoom.
     */
    public void setZoom(int zoom) {
        if (camera == null) return;

        try {
            Camera.Parameters params = (null != parameters) ? parameters : camera.getParameters();
            if (!params.isZoomSupported()) {
                return;
            }
            params.setZoom(zoom);
            camera.setParameters(params);
            this.zoom = zoom;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
