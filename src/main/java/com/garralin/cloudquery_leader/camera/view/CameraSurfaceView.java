/*
 * Hosts a camera preview on a surface and gives callers a capture path with focus, flash and zoom
 * controls on the device's default camera. The surface callbacks drive the lifecycle: creation
 * opens the camera and attaches the preview, a change reconfigures sizes and starts or stops the
 * preview, and destruction releases the camera and the orientation listener. Picture and preview
 * sizes are chosen from the screen's pixel ratio in configureCamera, which also starts tracking
 * device tilt. The readyToCapture flag is shared between the surface callbacks, takePicture and
 * the raw-picture callback, so that only one capture runs at a time.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.log.LogUtils2;

public class CameraSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private int screenWidth;
    private int screenHeight;
    private int displayRotation;
    private OrientationEventListener orientationListener;
    /**
     * Always one of 0, 90, 180 or 270, written by the orientation listener and read by
     * getRotationDeg.
     */
    private int orientationDegrees = 0;
    private CameraView.FlashMode flashMode = CameraView.FlashMode.OFF;
    private int zoom = 0;

    /**
     * Read only in surfaceChanged, so changing it through setCameraPreview has no effect until the
     * surface changes again.
     */
    private boolean previewEnabled = true;

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDisplayInfo(context);
        initHolder();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns the first size whose width/height exactly equals ratio, else the first exact 4:3
     * size, else null. Because float equality is used, a 1920x1080 size matches a ratio of
     * 1920/1080 but not a nearby rounded value. An empty list also yields null.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes, float ratio) {
        LogUtils.i("CameraSurfaceView", "screenRatio=" + ratio);
        Camera.Size bestSize = null;
        for (Camera.Size size : sizes) {
            float sizeRatio = (float) size.width / (float) size.height;
            if ((sizeRatio - ratio) == 0) {
                bestSize = size;
                break;
            }
        }
        // 如果找不到，再找4:3
        if (bestSize == null) {
            for (Camera.Size size : sizes) {
                float sizeRatio = (float) size.width / (float) size.height;
                if (sizeRatio == (4 / 3.0f)) {
                    bestSize = size;
                    break;
                }
            }
        }
        return bestSize;
    }

    private void initDisplayInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Pixel sizes are captured once at construction and later passed to configureCamera, in
        // place of the surface's own size.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //以横屏为基准的
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                displayRotation = 0;
                break;
            case Surface.ROTATION_90:
                displayRotation = 90;
                break;
            case Surface.ROTATION_180:
                displayRotation = 180;
                break;
            case Surface.ROTATION_270:
                displayRotation = 270;
                break;
        }
    }

    /**
     * Registers this view for the surface lifecycle callbacks; push buffers were required for
     * camera preview on older Android versions, and later versions set the type automatically.
     */
    private void initHolder() {
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Releases any camera already held before opening the default one, since a second open of a
     * held camera throws. On failure the field is left null and false is returned.
     */
    private boolean openCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        try {
            camera = Camera.open();
            return true;
        } catch (Exception e) {
            camera = null;
            return false;
        }
    }

    /**
     * Camera sizes are landscape (width > height) while the screen is portrait, so the ratio is
     * screen height over width. On a 1080x1920 screen it is about 1.778, matching a 1920x1080
     * camera size. The picture size prefers 1280x720, then chooseSize, then the current setting;
     * the preview size prefers the picture's dimensions, then chooseSize, then the current
     * preview.
     */
    private void configureCamera(Camera camera, int dw, int dh) {
        if (camera == null) {
            return;
        }

        try {
            String log = "setCameraParams  width=" + dw + "  height=" + dh + "\n";
            LogUtils.i("CameraSurfaceView", "setCameraParams  width=" + dw + "  height=" + dh);
            Camera.Parameters parameters = this.camera.getParameters();
            float targetRatio = (float) dh / (float) dw;
            Camera.Size picSize = this.camera.new Size(1280, 720);
            List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
            // Camera.Size equality compares width and height, so contains finds a supported
            // 1280x720 entry.
            if (!pictureSizeList.contains(picSize)) {
                for (Camera.Size size : pictureSizeList) {
                    log += "picture width=" + size.width + " height=" + size.height + "\n";
                    LogUtils.i("CameraSurfaceView",
                            "pictureSizeList size.width=" + size.width + "  size.height=" + size.height);
                }
                picSize = this.chooseSize(pictureSizeList, targetRatio);
                if (null == picSize) {
                    LogUtils.i("CameraSurfaceView", "null == picSize");
                    picSize = parameters.getPictureSize();
                }
            }

            log += "picSize.width=" + picSize.width + "  picSize.height=" + picSize.height + "\n";
            LogUtils.i("CameraSurfaceView", "picSize.width=" + picSize.width + "  picSize.height=" + picSize.height);

            parameters.setPictureSize(picSize.width, picSize.height);
            Camera.Size preSize = this.camera.new Size(picSize.width, picSize.height);
            List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();

            if (!previewSizeList.contains(preSize)) {
                for (Camera.Size size : previewSizeList) {
                    log += "preview width=" + size.width + "  height=" + size.height + "\n";
                    LogUtils.i("CameraSurfaceView",
                            "previewSizeList size.width=" + size.width + "  size.height=" + size.height);
                }
                targetRatio = (float) dh / (float) dw;
                preSize = this.chooseSize(previewSizeList, targetRatio);
                if (null == preSize) {
                    LogUtils.i("CameraSurfaceView", "null == preSize");
                    preSize = parameters.getPreviewSize();
                }
            }

            if (preSize != null) {
                int width_pre = preSize.width;
                LogUtils.i("CameraSurfaceView", "preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
                parameters.setPreviewSize(preSize.width, preSize.height);
            }

            parameters.setJpegQuality(100); // 设置照片质量，超清模式
            if (parameters.getSupportedFocusModes().
                    contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);// 连续对焦
            }

            // Any running autofocus is cancelled before the new parameters are applied.
            this.camera.cancelAutoFocus();
            //竖屏
            this.camera.setDisplayOrientation(90);
            this.camera.setParameters(parameters);

            // Each call enables the listener; it is created once and reused until surfaceDestroyed
            // discards it.
            enableOrientationListener();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(this.getContext(), "拍照设置相机参数失败：" + e.getMessage());
        }
    }

    private void enableOrientationListener() {
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int actualDegrees = 0;
                    // Raw readings are snapped to the nearest quarter turn; 100 becomes 90 and 350
                    // becomes 0. The unknown reading of -1, sent when the device lies flat, falls
                    // to the last branch and counts as 0.
                    if ((orientation >= 0 && orientation <= 45) || orientation > 315) {
                        actualDegrees = 0;
                    } else if (orientation > 45 && orientation <= 135) {
                        actualDegrees = 90;
                    } else if (orientation > 135 && orientation <= 225) {
                        actualDegrees = 180;
                    } else if (orientation > 225 && orientation <= 315) {
                        actualDegrees = 270;
                    } else {
                        actualDegrees = 0;
                    }

                    // 角度未变化时直接返回
                    if (actualDegrees == orientationDegrees) {
                        return;
                    }
                    orientationDegrees = actualDegrees;
                }
            };
        }

        orientationListener.enable();
    }


    /**
     * The point must already be in camera focus coordinates, where both axes run from -1000 to
     * 1000. A 600x600 square centred on it is used as the single focus area; if the camera
     * supports no focus areas, a plain autofocus is run instead.
     */
    protected void focusAt(Point point, Camera.AutoFocusCallback autoFocusCallback) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0) {
                camera.autoFocus(autoFocusCallback);
                return;
            }
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            int areaSize = 300;
            int left = point.x - areaSize;
            int top = point.y - areaSize;
            int right = point.x + areaSize;
            int bottom = point.y + areaSize;

            // 最小是-1000，最大是+1000
            left = left < -1000 ? -1000 : left;
            top = top < -1000 ? -1000 : top;
            right = right > 1000 ? 1000 : right;
            bottom = bottom > 1000 ? 1000 : bottom;

            Rect rect = new Rect(left, top, right, bottom);
            areas.add(new Camera.Area(rect, 100));
            params.setFocusAreas(areas);
            camera.setParameters(params);
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(this.getContext(), "拍照聚焦失败：" + e.getMessage());
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    public CameraView.FlashMode getFlashMode() {
        return this.flashMode;
    }

    /**
     * Returns the camera's maximum zoom capped at 40, or -1 when there is no camera, zoom is
     * unsupported or reading the parameters fails.
     */
    public int getMaxZoom() {
        if (camera == null) {
            return -1;
        }

        try {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                if (params.getMaxZoom() <= 40) {
                    return params.getMaxZoom();
                } else {
                    return 40;
                }
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(this.getContext(), "拍照获取最大缩放级别失败：" + e.getMessage());
            return -1;
        }
    }

    /**
     * When the activity's default orientation is landscape, a quarter turn is added; a reading of
     * 270 then gives (270 + 90) % 360 = 0.
     */
    public int getRotationDeg() {
        // 如果当前界面是竖屏，返回调整角度
        if (PhoneUtil.getDefaultOrientation((Activity) this.getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            return orientationDegrees;
        }
        // 否则默认是向左旋转的
        return (orientationDegrees + 90) % 360;
    }

    public int getZoom() {
        return this.zoom;
    }

    /**
     * A capture starts only when the preview is running and no earlier capture is pending; the
     * flag is cleared first so repeated calls are ignored until the raw callback sets it again.
     * Parameters are re-applied before each shot. The rotation is returned whether or not a
     * picture was taken.
     */
    public int takePicture(Camera.PictureCallback pictureCallback) {
        if (this.readyToCapture && camera != null) {
            this.readyToCapture = false;
            configureCamera(camera, screenWidth, screenHeight);
            this.camera.takePicture(null, rawPictureCallback, pictureCallback);
        }
        return this.getRotationDeg();
    }

    public void setCameraPreview(boolean enabled) {
        previewEnabled = enabled;
    }

    /**
     * The mode is stored only when a camera is open, but it is stored before the parameters are
     * applied, so it keeps the requested value even if applying fails.
     */
    public void setFlashMode(CameraView.FlashMode mode) {
        if (camera == null) {
            return;
        }

        this.flashMode = mode;
        try {
            Camera.Parameters params = camera.getParameters();
            String flashString = Camera.Parameters.FLASH_MODE_OFF;
            switch (flashMode) {
                // Any mode that is not handled here falls back to off.
                case AUTO:
                    flashString = Camera.Parameters.FLASH_MODE_AUTO;
                    break;
                case ON:
                    flashString = Camera.Parameters.FLASH_MODE_ON;
                    break;
                case TORCH:
                    flashString = Camera.Parameters.FLASH_MODE_TORCH;
                    break;
                case OFF:
                default:
                    break;
            }

            params.setFlashMode(flashString);
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(this.getContext(), "拍照设置闪光模式失败：" + e.getMessage());
        }
    }

    /**
     * The stored zoom changes only after the camera accepts the value, and it stays unchanged when
     * zoom is unsupported or applying fails.
     */
    public void setZoom(int newZoomValue) {
        if (camera == null) {
            return;
        }

        try {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                params.setZoom(newZoomValue);
                camera.setParameters(params);
                zoom = newZoomValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.writeCrashLog(this.getContext(), "拍照设置缩放级别失败：" + e.getMessage());
        }
    }

    /**
     * The surface's own width and height are ignored; sizes come from the screen metrics.
     * readyToCapture follows whether the preview was started.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        LogUtils.i("CameraSurfaceView", "surfaceChanged");
        if (camera != null) {
            configureCamera(camera, screenWidth, screenHeight);
            if (previewEnabled) {
                this.camera.startPreview();
                this.readyToCapture = true;
            } else {
                this.camera.stopPreview();
                this.readyToCapture = false;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.i("CameraSurfaceView", "surfaceCreated");
        // The camera is opened here only if none is held, so a camera kept across surface
        // recreation is reused.
        if (camera == null) {
            openCamera();
        }

        if (camera != null) {
            try {
                // A failure to attach the display is only printed; the camera stays open, and the
                // next surfaceChanged still starts the preview.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.i("CameraSurfaceView", "surfaceDestroyed");
        // The camera is released here so that another surfaceCreated opens a fresh one and other
        // apps can use it meanwhile.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (orientationListener != null) {
            // The listener is dropped as well as disabled, so the next configureCamera builds a
            // new one.
            orientationListener.disable();
            orientationListener = null;
        }
    }

    private boolean readyToCapture = false;

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            LogUtils.i("CameraSurfaceView", "shutter");
        }
    };

    /**
     * Passed as the raw callback in takePicture; its arrival marks the end of the capture and
     * allows the next one.
     */
    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtils.i("CameraSurfaceView", "raw");
            readyToCapture = true;
        }
    };
}
