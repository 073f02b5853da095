/*
 * Hosts a Camera2 preview with overlays for recording time, focus feedback, zoom and a watermark,
 * and turns captured photos into stamped, size-limited JPEG files. A photo request goes from
 * startCameraWithListener through startCamera to the camera view, which hands JPEG bytes back to
 * pictureCallback. PictureSaver then decodes the bytes, stamps a resource image, the visible
 * watermark view and up to three text lines, saves the result as rootPath/fileName and passes the
 * bitmap to the listener. Video timing runs in recordTimer, which reposts itself every 500 ms on
 * the shared handler. Touches go to ZoomTouchListener for pinch zoom and tap-to-focus.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Camera2Container extends RelativeLayout {

    private Camera2View cameraView;
    private TempImageView tempImageView;
    private FocusImageView focusImageView;
    private SeekBar zoomSeekBar;
    private TextView recordInfo;
    private ImageView waterMarkView;
    private CameraContainer.CaptureListener pictureListener;
    private PictureSaver pictureSaver;
    private Handler handler;
    private SimpleDateFormat timeFormat;
    private long recordStartTime;
    private VideoRecordListener videoRecordListener;
    /**
     * Dimensions of the last bitmap written by saveBitmap; reset to 0 at the start of every photo,
     * so they stay 0 when decoding fails and nothing is saved.
     */
    private int originPixelWidth;
    private int originPixelHeight;
    private String topText;
    private String middleText;
    private String bottomText;

    /**
     * 拍照回调函数
     */
    private final Camera2View.PhotoCallback pictureCallback = new Camera2View.PhotoCallback() {
        @Override
        public void onDataCaptured(byte[] data) {
            // A photo cannot be saved without a folder, so setRootPath must have been called
            // first.
            if (rootPath == null) {
                throw new RuntimeException("mSavePath is null");
            }
            // The saver is created only once and copies rootPath in its constructor, so a later
            // setRootPath call does not change where photos go.
            if (pictureSaver == null) {
                pictureSaver = new PictureSaver();
            }
            // Applied on every capture so a changed maxPicSize takes effect; otherwise the saver's
            // own default of 1024 KB would apply.
            pictureSaver.setMaxSizeKb(maxPicSize);
            originPixelWidth = 0;
            originPixelHeight = 0;
            // Returns null when the bytes are missing or cannot be decoded; the listener still
            // receives that null.
            Bitmap bitmap = pictureSaver.decodeAndWatermark(data);
            tempImageView.setListener(pictureListener);
            tempImageView.setEndFlag(false);
            isTakingPicture = false;
            if (pictureListener != null) {
                pictureListener.onTakePictureEnd(bitmap);
            }
        }
    };
    private String fileName="";
    private String defaultLabel="";
    private String mPlaceType;
    private int maxPicSize=200;//kb
    /**
     * Upper limit on recording length; recordTimer calls the listener's stop() once elapsed time
     * exceeds it, e.g. at about 16000 ms with the default.
     */
    private long maxTimeLength =15500;//ms

    public Camera2Container(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        handler = new Handler();
        // With the zone set to UTC, new Date(elapsedMs) formats as elapsed time: 65000 ms shows as
        // "01:05". Minutes wrap after 59:59.
        timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The listener consumes every touch on the container for zoom and focus.
        setOnTouchListener(new ZoomTouchListener());
    }

    /**
     * Treats null and zero-sized bitmaps alike, so callers can skip drawing on either.
     */
    public static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * 在Bitmap上水平画一个Bitmap
     *
     * @param src       原始图片
     * @param watermark 水印图片
     * @return 目标bitmap
     */
    public static Bitmap overlayBitmap(Bitmap src, Bitmap watermark, float x, float y, boolean shouldRecycle) {
        if (isEmptyBitmap(src) || watermark == null) {
            return src;
        }
        // Draws on a mutable copy because a Canvas needs a mutable bitmap; the decoded source may
        // not be mutable.
        Bitmap dest = src.copy(src.getConfig(), true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(watermark, x, y, paint);

        // With shouldRecycle the caller gives up src and must use only the returned bitmap
        // afterwards.
        if (shouldRecycle && !src.isRecycled()) {
            src.recycle();
        }
        return dest;
    }

    private void initView(Context context) {
        inflate(context, R.layout.camera2container, this);
        cameraView = findViewById(R.id.cameraView);
        tempImageView = findViewById(R.id.tempImageView);
        focusImageView = findViewById(R.id.focusImageView);
        recordInfo = findViewById(R.id.recordInfo);
        waterMarkView = findViewById(R.id.waterMark);
        zoomSeekBar = findViewById(R.id.zoomSeekBar);
        //设置最大的缩放比例
        int maxZoom = cameraView.getMaxZoom();
        // The seek bar's max is left at its layout value when the camera reports no zoom range (0
        // or less).
        if (maxZoom > 0)
            zoomSeekBar.setMax(maxZoom);
    }

    public void toggleWaterMark() {
        waterMarkView.setVisibility(waterMarkView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setTwoInfoTexts(String topText, String bottomText) {
        this.topText = topText;
        this.middleText = bottomText;
        // The middle line holds the second text, so the two lines sit at the bottom-right with no
        // gap.
        this.bottomText = ""; // two lines: drawInfoText draws the empty third at no height
    }

    public void setThreeInfoTexts(String topText, String middleText, String bottomText) {
        this.topText = topText;
        this.middleText = middleText;
        this.bottomText = bottomText;
    }

    /**
     * Returns false and leaves the timer off when the camera view does not start recording. The
     * first timer tick is posted 500 ms after start, with recordInfo as the token that identifies
     * these posts.
     */
    public boolean startRecording(String path, String id) {
        if (cameraView.startRecordingVideo(path, id)) {
            recordStartTime = SystemClock.uptimeMillis();
            recordInfo.setVisibility(VISIBLE);
            recordInfo.setText("00:00");
            handler.postAtTime(recordTimer, recordInfo, recordStartTime + 500L);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Hides the timer label and takes the bitmap that stopRecordingVideo returns. Only a non-null
     * bitmap is shown on the temp view with the show animation; endFlag true marks this path apart
     * from pictureCallback, which sets it to false.
     */
    public Bitmap captureWithTempView() {
        recordInfo.setVisibility(GONE);
        Bitmap bitmap = cameraView.stopRecordingVideo();
        if (bitmap != null) {
            tempImageView.setListener(pictureListener);
            tempImageView.setEndFlag(true);
            tempImageView.setImageBitmap(bitmap);
            tempImageView.setAnimResIdAndPlay(R.anim.tempview_show);
        }
        return bitmap;
    }

    Runnable recordTimer = new Runnable() {
        @Override
        public void run() {
            // Once recording has stopped, the label is hidden and the runnable is not reposted, so
            // the loop ends by itself.
            if (cameraView.isRecording()) {
                long uptimeMillis = SystemClock.uptimeMillis();
                long msTaken = uptimeMillis - recordStartTime;
                // Ticks come every 500 ms, but onTick fires only on even half-second counts, about
                // once a second: 1003 ms gives 2, so it fires; 1503 ms gives 3, so it does not.
                if (videoRecordListener != null && msTaken / 500L % 2L == 0L) {
                    videoRecordListener.onTick();
                }
                recordInfo.setText(timeFormat.format(new Date(msTaken)));
                // Past the limit the runnable stops reposting and asks the listener to stop; the
                // container does not stop the recording itself.
                if (msTaken <= maxTimeLength) {
                    handler.postAtTime(this, recordInfo, uptimeMillis + 500L);
                } else {
                    if (videoRecordListener != null) {
                        videoRecordListener.stop();
                    }
                }
            } else {
                recordInfo.setVisibility(GONE);
            }
        }
    };

    public Bitmap takePicture(CameraContainer.CaptureListener listener) {
        this.pictureListener = listener;
        return captureWithTempView();
    }

    public void stopPreview() {
        cameraView.switchCamera();
    }

    /**
     * Moves the seek bar and the camera zoom together, then refocuses at the view centre.
     * captureCallback updates the focus indicator.
     */
    public void zoomTo(int zoom) {
        zoomSeekBar.setProgress(zoom);
        cameraView.setZoom(zoom);
        cameraView.focusOnPoint(new Point(getWidth() / 2, getHeight() / 2), captureCallback);
    }

    public void startCamera(Camera2View.PhotoCallback pictureCallback, CameraContainer.CaptureListener listener, String fileName) {
        // Ignores requests while a photo is in flight. Only the built-in pictureCallback clears
        // the flag, so a caller passing its own callback must not rely on it being reset.
        if (!isTakingPicture) {
            isTakingPicture = true;
            // saveBitmap later uses this name as the output file name, so it must be set before
            // the camera returns data.
            this.fileName=fileName;
            cameraView.takePicture(pictureCallback, listener, fileName);
        }
    }

    /**
     * True from the moment startCamera accepts a request until pictureCallback has handled the
     * bytes.
     */
    private boolean isTakingPicture;

    public void startCameraWithListener(CameraContainer.CaptureListener listener, String fileName) {
        this.pictureListener = listener;
        startCamera(pictureCallback, listener, fileName);
    }

    /**
     * The focus indicator updates are posted through handler, so they run on the thread that
     * constructed the view rather than on the thread that reports the capture result.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    focusImageView.onFocusSuccess();
                }
            });
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    focusImageView.onFocusFailed();
                }
            });
        }
    };

    /**
     * Returns the physical sensor size in millimetres of the first back-facing camera. It is 0×0
     * when no camera is found or an exception is thrown.
     */
    public SizeF getCameraResolution() {
        SizeF SL = new SizeF(0.0f, 0.0f);
        CameraManager mCameraManager = (CameraManager) getContext().getSystemService(Context
                .CAMERA_SERVICE);
        try {
            String[] CameraIdList = mCameraManager.getCameraIdList();
            Log.i("Camera2Container", "getCameraResolution: " + CameraIdList.length);
            for (String id : CameraIdList) {
                CameraCharacteristics cc = mCameraManager.getCameraCharacteristics(id);
                Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
                // Comparing the Integer with an int unboxes it; a null facing throws inside the
                // try and is caught, which ends the search.
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    SL = cc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("haha", e.getMessage(), e);
        }
        Log.i("Camera2Container", "getCameraResolution: " + SL.toString());
        return SL;
    }

    public CameraView.FlashMode getFlashMode() {
        return cameraView.getFlashMode();
    }

    public float getFocusLength() {
        return cameraView.getFocusLength();
    }

    /**
     * Converts the real focal length to its 35 mm equivalent: the 36×24 mm diagonal (about 43.27
     * mm) divided by the sensor diagonal gives the crop factor, which multiplies the focal length.
     * Example: a 6.17×4.55 mm sensor has a diagonal of about 7.67, so the factor is about 5.64; at
     * 4.0 mm that gives about 22.6, truncated to 22. A 0×0 sensor size makes the divisor 0.0, so
     * the cast yields Integer.MAX_VALUE, or 0 if the focal length is also 0.
     */
    public int getFocusLength_35mm() {
        int result = 0;
        SizeF cameraResolution = getCameraResolution();
        double a = 36f;
        double b = 24f;
        result = (int) ((Math.sqrt((a * a) + (b * b))) / (Math.sqrt(((double) cameraResolution.getWidth() * cameraResolution.getWidth()) + ((double) cameraResolution.getHeight() * cameraResolution.getHeight()))) * getFocusLength());
        return result;
    }


    public int getMaxZoom() {
        return cameraView.getMaxZoom();
    }

    public int getOriginPixelHeight() {
        return originPixelHeight;
    }

    public int getOriginPixelWidth() {
        return originPixelWidth;
    }

    public int getZoom() {
        return cameraView.getZoom();
    }

    public void setFlashMode(CameraView.FlashMode flashMode) {
        cameraView.setFlashMode(flashMode);
    }

    /**
     * Size limit in KB that each capture passes to PictureSaver.compressToStream.
     */
    public void setMaxPicSize(int maxPicSize) {
        this.maxPicSize = maxPicSize;
    }

    public void setMaxTimeLength(long maxTimeLength) {
        this.maxTimeLength = maxTimeLength;
    }

    /**
     * Receives the roughly one-second ticks and the over-length stop request from recordTimer.
     */
    public void setOnVideoRecordListener(VideoRecordListener listener) {
        this.videoRecordListener = listener;
    }

    public void setRootPath(String folder) {
        this.rootPath = folder;
    }

    public void setZoom(int zoom) {
        cameraView.setZoom(zoom);
    }


    public void setmPlaceType(String placeType) {
        this.mPlaceType = placeType;
    }

    /**
     * Turns JPEG bytes into the final stamped bitmap and writes it to disk. It reads the outer
     * view's texts, fileName and watermark view at save time.
     */
    private final class PictureSaver {
        private int maxSizeKb = 1024;
        private String savePath;

        public PictureSaver() {
            // rootPath is read once here, so it must be non-null when the first photo arrives; the
            // folder is created if it is absent.
            savePath = rootPath;
            File folder = new File(savePath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        /**
         * Skipped while the watermark view is hidden; the watermark is drawn only while it is
         * visible.
         */
        private Bitmap addWatermark(Bitmap picture) {
            if (waterMarkView.getVisibility() != VISIBLE) {
                return picture;
            }
            Bitmap watermark = drawableToBitmap(waterMarkView.getDrawable());
            if (watermark == null) {
                // Returns null without recycling picture, so the caller's fallback can still
                // decode the original bytes.
                return null;
            }
            int picWidth = picture.getWidth();
            int picHeight = picture.getHeight();
            int markWidth = watermark.getWidth();
            int markHeight = watermark.getHeight();
            // create a bitmap same to source picture
            Bitmap watermarked = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(watermarked);
            canvas.drawBitmap(picture, 0, 0, null);
            // Anchors the mark at the bottom-right corner, shifted 5 px right and down so its last
            // 5 px fall outside the picture.
            canvas.drawBitmap(watermark, picWidth - markWidth + 5, picHeight - markHeight + 5, null);
            canvas.save();
            canvas.restore();
            // Both inputs are recycled, so callers must use only the returned bitmap.
            picture.recycle();
            watermark.recycle();
            return watermarked;
        }

        /**
         * Draws up to three grey 12 dp lines, right-aligned 10 dp from the right edge. They stack
         * upward from a baseline 10 dp above the bottom: the middle line is raised by the bottom
         * line's text height, and the top line by both heights. All three texts must be non-null
         * before a capture reaches here, because length() is called on each.
         */
        private Bitmap drawInfoText(Bitmap src, float targetWidth, float sceenHeight, boolean shouldRecycle) {
            if (isEmptyBitmap(src)) {
                return src;
            }
            Bitmap dest = src.copy(src.getConfig(), true);

            Canvas canvas = new Canvas(dest);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.grey));
            paint.setTextSize(DensityUtil.dip2px(getContext(), 12));
            Rect rect = new Rect();
            paint.getTextBounds(bottomText, 0, bottomText.length(), rect);
            //绘制底部
            canvas.drawText(bottomText, targetWidth - rect.width() - DensityUtil.dip2px(getContext(), 10), sceenHeight - DensityUtil.dip2px(getContext(), 10), paint);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.grey));
            paint.setTextSize(DensityUtil.dip2px(getContext(), 12));
            //绘制中间
            Rect rect1 = new Rect();
            paint.getTextBounds(middleText, 0, middleText.length(), rect1);
            canvas.drawText(middleText, targetWidth - rect1.width() - DensityUtil.dip2px(getContext(), 10), sceenHeight - DensityUtil.dip2px(getContext(), 10) - rect.height(), paint);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.grey));
            paint.setTextSize(DensityUtil.dip2px(getContext(), 12));
            //绘制头部
            Rect rect2 = new Rect();
            paint.getTextBounds(topText, 0, topText.length(), rect2);
            canvas.drawText(topText, targetWidth - rect2.width() - DensityUtil.dip2px(getContext(), 10), sceenHeight - DensityUtil.dip2px(getContext(), 10) - (rect1.height() + rect.height()), paint);

            if (shouldRecycle && !src.isRecycled()) {
                src.recycle();
            }
            return dest;
        }

        /**
         * Starts at JPEG quality 100 and lowers it by 3 while the output is over maxSizeKb: 100,
         * 97, ..., 1. At -2 the loop stops and the stream keeps the quality-1 result even if it is
         * still too large. The KB check uses integer division, so 204799 bytes counts as 199 KB
         * and passes a 200 KB limit.
         */
        public ByteArrayOutputStream compressToStream(Bitmap bitmap) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, quality, baos);

            while (baos.toByteArray().length / 1024 > maxSizeKb) {// 循环判断压缩后图片是否大于maxSizeKb, 大于继续压缩
                LogUtils.i("Camera2Container", (baos.toByteArray().length / 1024) + "  " + maxSizeKb + "  " + quality);
                quality -= 3;// 每次都减少3
                if (quality < 0) {
                    break;
                }
                baos.reset();
                format = Bitmap.CompressFormat.JPEG;
                bitmap.compress(format, quality, baos);
            }
            LogUtils.i("Camera2Container", (baos.toByteArray().length / 1024) + "  " + quality);
            return baos;
        }

        /**
         * Renders the drawable at its intrinsic size. Non-opaque drawables get ARGB_8888 so
         * transparency survives, and opaque ones get the smaller RGB_565. A drawable with no
         * intrinsic size reports -1, and createBitmap rejects that.
         */
        public Bitmap drawableToBitmap(Drawable drawable) {
            // 取 drawable 的长宽
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }

        /**
         * On success it returns the stamped, saved bitmap. If any stamping step fails, a toast
         * shows and the code falls through to save and return a fresh decode of the unmodified
         * bytes. Null or undecodable data returns null and saves nothing.
         */
        public Bitmap decodeAndWatermark(byte[] data) {
            if (data != null) {
                Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (null == src) {
                    Toast.makeText(getContext(), "拍照失败，请重试!--1，" + data.length, Toast.LENGTH_SHORT).show();
                    // Undecodable but non-empty bytes are written to the log folder under a
                    // millisecond timestamp name so the raw data can be inspected.
                    if (data.length > 0) {
                        try {
                            File file = new File(PubDef.LOGDIR + File.separator + System.currentTimeMillis() + ".jpg");
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(data);
                                fos.flush();
                            }
                        } catch (Exception ex) {
                            LogUtils.e(Camera2Container.class.getSimpleName(), ex.toString());
                        }
                    }
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_water_text_bigger);
                if (bitmap == null) {
                    Toast.makeText(getContext(), "添加水印失败--2!", Toast.LENGTH_SHORT).show();

                } else {
                    // Centres the resource image in the bottom-left quadrant: for a 4000×3000
                    // photo and an 800×200 image, x = (2000 − 800) / 2 = 600 and y = 1500 + (1500
                    // − 200) / 2 = 2150. src is recycled here, so later steps use only the
                    // returned copy.
                    Bitmap watermarked = overlayBitmap(src, bitmap, (src.getWidth() / 2.0F - bitmap.getWidth()) / 2.0F, src.getHeight() / 2.0F + (src.getHeight() / 2.0F - bitmap.getHeight()) / 2.0F, true);
                    if (watermarked == null) {
                        Toast.makeText(getContext(), "添加水印失败--3!", Toast.LENGTH_SHORT).show();
                    } else {
                        watermarked = addWatermark(watermarked);
                        if (watermarked == null) {
                            Toast.makeText(getContext(), "添加水印失败--4!", Toast.LENGTH_SHORT).show();

                        } else {
                            watermarked = drawInfoText(watermarked, watermarked.getWidth(), watermarked.getHeight(), true);
                            if (watermarked != null) {
                                //将bitmap转为图片存入本地
                                Matrix m = new Matrix();
                                m.reset();
                                m.setRotate(0);
                                // With a 0° rotation the matrix is the identity, so this yields a
                                // bitmap of the same size as the stamped one.
                                Bitmap bitmap1 = Bitmap.createBitmap(watermarked, 0, 0, watermarked.getWidth(), watermarked.getHeight(), m, true);
                                if (bitmap1 != null) {
                                    saveBitmap(bitmap1);
                                    return bitmap1;
                                } else {
                                    Toast.makeText(getContext(), "旋转照片失败--6!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), "添加水印失败--5!", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
                // The original src may already be recycled by the stamping steps, so the bytes are
                // decoded again for the unstamped fallback.
                Bitmap bitmap1 = BitmapFactory.decodeByteArray(data, 0, data.length);
                saveBitmap(bitmap1);
                return bitmap1;
            } else {
                Toast.makeText(getContext(), "拍照失败，请重试--0", Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        /**
         * Records the saved dimensions for getOriginPixelWidth/Height, then writes the compressed
         * JPEG to savePath/fileName, replacing any file of that name. A write failure is logged
         * and shown as a toast, but the dimensions stay set.
         */
        public void saveBitmap(Bitmap bitmap) {
            originPixelWidth = bitmap.getWidth();
            originPixelHeight = bitmap.getHeight();
            String photoName = fileName;
            String filePath = savePath + File.separator + photoName;
            File imageFile = new File(filePath);

            try {
                try (FileOutputStream fout = new FileOutputStream(imageFile)) {
                    fout.write(compressToStream(bitmap).toByteArray());
                    fout.flush();
                }
            } catch (Exception ex) {
                LogUtils.e(Camera2Container.class.getSimpleName(), ex.toString());
                Toast.makeText(getContext(), "解析相机返回流失败", Toast.LENGTH_SHORT).show();
            }
        }


        public void setMaxSizeKb(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
        }
    }

    private String rootPath;

    private final class ZoomTouchListener implements OnTouchListener {

        /**
         * 0 while one finger is down, 1 once a second finger has touched; decides whether lifting
         * the finger means pinch-end or tap-to-focus.
         */
        private int pointerState = 0;
        /**
         * Finger spacing at the last applied zoom step; it only moves when zoom changes, so small
         * movements add up.
         */
        private float lastDistance;

        /**
         * Euclidean distance between pointer indices 0 and 1; callers check that two pointers
         * exist first.
         */
        private float calcPointerDistance(MotionEvent event) {
            int x = 0;
            float x0 = event.getX(1);
            float x1 = event.getX(x);
            float xDiff = x0 - x1;
            float y0 = event.getY(1);
            float y1 = event.getY(x);
            float yDiff = y0 - y1;
            return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int masked = action & MotionEvent.ACTION_MASK;
            int zoom = 0;
            float distance;
            switch (masked) {
                case MotionEvent.ACTION_DOWN:
                    pointerState = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (zoomSeekBar == null) {
                        return true;
                    }
                    // zoomSeekBar is the token of the delayed hide, so a new pinch cancels a
                    // pending hide and keeps the bar visible.
                    handler.removeCallbacksAndMessages(zoomSeekBar);
                    zoomSeekBar.setVisibility(VISIBLE);
                    pointerState = 1;
                    distance = calcPointerDistance(event);
                    lastDistance = distance;
                    break;
                case MotionEvent.ACTION_UP:
                    if (pointerState == 1) {
                        // Hides the zoom bar 2 s after a pinch ends. A single tap instead focuses
                        // at the touch point and starts the focus animation.
                        handler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                zoomSeekBar.setVisibility(GONE);
                            }
                        }, zoomSeekBar, SystemClock.uptimeMillis() + 2000L);
                    } else {
                        Point focus = new Point((int) event.getX(), (int) event.getY());
                        cameraView.focusOnPoint(focus, captureCallback);
                        focusImageView.startFocus(focus);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pointerState == 1) {
                        if (event.getPointerCount() < 2) {
                            return true;
                        }
                        distance = calcPointerDistance(event);
                        // Every 10 px of spacing change is one zoom step, truncated toward zero:
                        // spreading by 25 px adds 2, and 9 px adds nothing. The result is clamped
                        // to 0..getMaxZoom() before it is applied.
                        zoom = (int) ((distance - lastDistance) / 10.0F);
                        if (zoom >= 1 || zoom <= -1) {
                            zoom += cameraView.getZoom();
                            if (zoom > cameraView.getMaxZoom()) {
                                zoom = cameraView.getMaxZoom();
                            }
                            if (zoom < 0) {
                                zoom = 0;
                            }
                            cameraView.setZoom(zoom);
                            zoomSeekBar.setProgress(zoom);
                            lastDistance = distance;
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * onTick fires about once per second while recording; stop() fires once the elapsed time
     * passes maxTimeLength, and the listener must stop the recording.
     */
    public interface VideoRecordListener {
        void onTick();

        void stop();
    }
}
