/*
 * Drives capture for the multimedia screen. It reads the output directory and attachment limits
 * from the intent, then inflates the camera overlay. A photo or video controller is created for
 * the current mode and swapped when the mode changes. Each capture callback saves the file on a
 * background executor, writes EXIF data and a check code into a Bundle, then returns to the main
 * thread to update the preview and post a CaptureSavedEvent. release clears the activity
 * reference, so later UI work is skipped, while saveActivity stays set for saves still in
 * progress.
 */
package com.mitavan.onemap.multimedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mitavan.onemap.multimedia.data.PhotoResult;
import com.mitavan.onemap.multimedia.five.FiveParamsManager;
import com.mitavan.onemap.multimedia.utils.CameraExifHelper;
import com.mitavan.onemap.multimedia.utils.CameraSecurityHelper;
import com.mitavan.onemap.multimedia.widget.CameraView;
import com.mitavan.zxjg.common.business.data.FiveParams;

import java.io.File;
import java.util.List;

import app.camera.RecordController;
import app.camera.TakePhotoPresenter;
import app.util.BitmapWatermark;
import app.util.FileUtils2;
import app.util.PathConfig;
import app.util.ToastUtils;

import app.camera.RecordBase;

import event.CaptureSavedEvent;

import app.listener.ResultCallback;

import com.orhanobut.logger.Logger;

import app.util.TaskExecutor;

import app.dialog.ConfirmDialog;

public class MultiMediaHelper implements View.OnClickListener, RecordBase.Callback2 {

  /**
   * 照片或者视频文件目录
   */
  private String photoDir;

  /**
   * 照片数量限制
   */
  private int picFjMax = -1;

  /**
   * 视频数量限制
   */
  private int videoFjMax = -1;

  /**
   * 是否图片和视频统计在一起
   */
  private boolean isPicAndVideo = false;

  /**
   * 键值
   */
  private String uuid;

  /**
   * 可贴附件总数同附件类型下不能超出的数
   */
  private int limitQuantity;

  /**
   * 已上传的附件数同附件类型的数
   */
  private int currentQuantity;

  /**
   * 压缩比率
   */
  private double compressRatio = 0.9;

  /**
   * Set to null by release. onPhotoSaved checks it so that saves finishing later leave the views
   * alone.
   */
  private MultiMediaActivity activity;

  /**
   * Kept for background saves, which may still run after release clears activity.
   */
  private final MultiMediaActivity saveActivity;

  private ViewGroup container;
  /**
   * Points to either a TakePhotoPresenter or a RecordController, depending on the mode chosen in
   * switchCaptureMode.
   */
  private RecordBase mCaptureController;
  private CameraView cameraView;
  /**
   * Runs the delayed hideFocus after each tap-to-focus animation. Its queue is cleared in release.
   */
  private Handler mHandler = new Handler();
  /**
   * 用于点击屏幕手动聚焦时的界面
   */
  private View focusView;

  /**
   * Keeps the launching intent because onCaptured reads USERNAME and FJ_SUBTYPE from it on every
   * save.
   */
  private final Intent intent;

  private FiveParamsManager fiveParamsManager;

  MultiMediaHelper(MultiMediaActivity activity, Intent intent, ViewGroup container, FiveParamsManager fiveParamsManager) {
    this.activity = activity;
    this.saveActivity = activity;
    this.container = container;
    this.intent = intent;
    this.fiveParamsManager = fiveParamsManager;

    if (intent.hasExtra("PHOTO_DIR")) {
      photoDir = intent.getStringExtra("PHOTO_DIR");
      // Trims one trailing separator so that photoDir + separator + name builds a single slash,
      // for example "/a/b/" becomes "/a/b".
      if (photoDir.endsWith(File.separator)) {
        photoDir = photoDir.substring(0, photoDir.length() - 1);
      }
    } else {
      photoDir = PathConfig.getInstance().getPhotoDir();
    }
    // Creates the directory up front so the save methods can write files into it directly.
    File dir = new File(photoDir);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // Each limit stays at its default unless the caller supplies the extra. For the two maximums,
    // -1 means not set.
    if (intent.hasExtra("PIC_FJ_MAX")) {
      picFjMax = intent.getIntExtra("PIC_FJ_MAX", 0);
    }
    if (intent.hasExtra("VIDEO_FJ_MAX")) {
      videoFjMax = intent.getIntExtra("VIDEO_FJ_MAX", 0);
    }
    if (intent.hasExtra("IS_PIC_AND_VIDEO")) {
      isPicAndVideo = intent.getBooleanExtra("IS_PIC_AND_VIDEO", false);
    }
    if (intent.hasExtra("FJ_LIMIT_QUANTITY")) {
      limitQuantity = intent.getIntExtra("FJ_LIMIT_QUANTITY", 0);
    }
    if (intent.hasExtra("FJ_CURRENT_QUANTITY")) {
      currentQuantity = intent.getIntExtra("FJ_CURRENT_QUANTITY", 0);
    }

    if (intent.hasExtra("UUID")) {
      uuid = intent.getStringExtra("UUID");
    }

  }

  public void initCamera(boolean captureIsPhoto) {
    View view = View.inflate(activity, LayoutIds.layoutCameraOverlay, null);
    container.addView(view);
    cameraView = view.findViewById(MultiMediaIds.cameraView);
    focusView = view.findViewById(MultiMediaIds.focusView);
    activity.findViewById(MultiMediaIds.zoomIn).setOnClickListener(this);
    activity.findViewById(MultiMediaIds.zoomOut).setOnClickListener(this);
    activity.findViewById(MultiMediaIds.switchCamera).setOnClickListener(this);
    // Touch coordinates from the camera view drive the focus indicator. The other callback reports
    // whether the camera fails the resolution requirement.
    cameraView.setITouchCallback((x, y) -> showFocusAt(x, y));
    cameraView.setICallBack(aBoolean -> showLowPixelDialog(aBoolean));
    // The mode is chosen before start, so the camera opens with a controller already attached.
    switchCaptureMode(captureIsPhoto);
    cameraView.start();
  }

  public void switchCaptureMode(boolean captureIsPhoto) {
    if (cameraView == null) {
      return;
    }
    // The previous controller is always released before a new one is made, so two controllers
    // never hold the camera at once.
    if (mCaptureController != null) {
      mCaptureController.release();
    }
    if (captureIsPhoto) {
      // 切换拍照模式
      cameraView.switchToPhoto();
      mCaptureController = new TakePhotoPresenter(cameraView, activity,
              fiveParamsManager, MultiMediaHelper.this);
    } else {
      // Video is refused when at least one maximum is set and the video maximum is already
      // reached. If photos and videos share a count, the photo maximum must also be reached. For
      // example, with videoFjMax 2, picFjMax 5, currentQuantity 2 and limitQuantity 3, the check 5
      // <= 5 blocks video, while limitQuantity 2 gives 5 <= 4 and allows it.
      if ((videoFjMax != -1 || picFjMax != -1) && videoFjMax <= currentQuantity
              && (!isPicAndVideo || picFjMax <= currentQuantity + limitQuantity)) {
        ToastUtils.showLongRes(activity, StringIds.videoLimitReached);
        return;
      } else {
        // 切换录制模式
        cameraView.switchToVideo();
        // The video branch returns here, so the limit setters below are applied only to the photo
        // controller.
        mCaptureController = new RecordController(cameraView, activity, MultiMediaHelper.this);
        return;
      }
    }
    mCaptureController.setPicAndVideo(isPicAndVideo);
    mCaptureController.setLimitQuantity(limitQuantity);
    mCaptureController.setPicFjMax(picFjMax);
    mCaptureController.setCurrentQuantity(currentQuantity);
    mCaptureController.setVideoFjMax(videoFjMax);
  }

  /**
   * 处理音量键
   */
  boolean handleVolumeKey() {
    // Only a photo controller reacts to the key. Returning false in video mode lets the activity
    // fall back to its default key handling.
    if (mCaptureController instanceof TakePhotoPresenter) {
      ((TakePhotoPresenter) mCaptureController).takePhoto();
      return true;
    }
    return false;
  }


  /**
   * Supplies the controller with the manager's current watermark parameters.
   */
  @Override
  public FiveParams getFiveParams() {
    return fiveParamsManager.getFiveParams();
  }

  @Override
  public void onCaptured(boolean isTakePhoto, byte[] bytes, List<FiveParams> fiveParams, ResultCallback<Boolean> resultCallback) {
    // The Bundle passes PHOTO_EXIF and CHECKCODE from the save methods to the event builder. Those
    // keys are set only when the parameter list is non-empty, otherwise getString returns null.
    Bundle bundle = new Bundle();
    // Decoding, EXIF writing, hashing and file I/O run on the executor to keep them off the main
    // thread.
    TaskExecutor.getInstance().execute(() -> {
      String userName = "";
      if (intent.hasExtra("USERNAME")) {
        userName = intent.getStringExtra("USERNAME");
      }
      Logger.t("MultiMediaProxy").d("isTakePhoto: ->" + userName);
      File file;
      // An empty USERNAME is passed on, and each save method then falls back to the user name in
      // the first parameter entry.
      if (isTakePhoto) {
        file = savePhoto(bytes, fiveParams, bundle, userName);
      } else {
        file = saveVideo(bytes, fiveParams, bundle, userName);
      }

      Logger.t("MultiMediaProxy").d("file Name PHOTO_PATH:" + file.getAbsolutePath());
      bundle.putString("PHOTO_PATH", file.getAbsolutePath());
      // A photo records only the first entry's location, while a video serializes every entry in
      // the list.
      bundle.putString("PHOTOINFO", (isTakePhoto ?
              FiveParams.locationToJson(fiveParams.get(0)).toString() : FiveParams.locationsToJson(fiveParams).toString()));

      CaptureSavedEvent captureSavedEvent = CaptureSavedEvent.create()
              .setUuid(uuid)
              .setTakePhoto(isTakePhoto)
              .setFilePath(file.getAbsolutePath())
              .setFiveParams(fiveParams)
              .setExif(bundle.getString("PHOTO_EXIF"))
              .setCheckCode(bundle.getString("CHECKCODE"));

      // 附件分类，由调用方传入
      if (intent.hasExtra("FJ_SUBTYPE")) {
        int fjsubtype = intent.getIntExtra("FJ_SUBTYPE", 1);
        // The integer sub-type is carried on the event as a string.
        captureSavedEvent.setSubType(fjsubtype + "");
      }
      // Returns to the main looper because onPhotoSaved touches views and may finish the activity.
      new Handler(Looper.getMainLooper()).post(() -> onPhotoSaved(resultCallback, isTakePhoto, bytes, captureSavedEvent));
    });
  }

  private void onPhotoSaved(ResultCallback<Boolean> resultCallback, boolean isTakePhoto, byte[] bytes, CaptureSavedEvent captureSavedEvent) {
    // The controller is told the save succeeded before the released check, so it gets an answer
    // even after the screen is gone.
    if (resultCallback != null) {
      resultCallback.onResult(true);
    }
    if (activity == null) {
      return;
    }
    activity.findViewById(MultiMediaIds.bottomPhotoLayout).setVisibility(View.VISIBLE);
    activity.findViewById(MultiMediaIds.videoIcon).setVisibility(isTakePhoto ? View.GONE : View.VISIBLE);
    if (isTakePhoto) {
      Glide.with(activity).load(bytes).into((ImageView) activity.findViewById(MultiMediaIds.photoPreview));
    }

    org.greenrobot.eventbus.EventBus.getDefault().post(captureSavedEvent);
    // A finished video ends the screen right after the event is posted. A photo keeps the camera
    // open for more shots.
    if (!isTakePhoto) {
      activity.finish();
    }
  }

  private File savePhoto(byte[] bytes, List<FiveParams> list, Bundle bundle, String userName) {
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    // The file name uses the current millisecond time, so two saves in the same millisecond would
    // get the same path.
    File f = new File(photoDir + File.separator + "photo_" + System.currentTimeMillis() + ".jpg");
    // The size argument is compressRatio times 1024, cut to an int, so the default 0.9 passes 921.
    BitmapWatermark.saveCompressedBitmap(f, bitmap, (int) (compressRatio * 1024));
    if (list != null && !list.isEmpty()) {
      FiveParams params = list.get(0);
      if (TextUtils.isEmpty(userName)) {
        userName = params.getUserName();
      }
      // Width and height are read before recycle, which frees the bitmap.
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      String certificateCode = CameraSecurityHelper.getCertificate(saveActivity);
      bundle.putString("PHOTO_EXIF",
              CameraExifHelper.getInstance()
                      .setCertificateCodeTemp(certificateCode)
                      .writeExif(f, params, userName, bitmapWidth, bitmapHeight));
      bitmap.recycle();
      // The file is read back after EXIF is written, so the check code is computed over the bytes
      // as they finally sit on disk.
      byte[] temp = FileUtils2.readBytes(f);
      bundle.putString("CHECKCODE", buildPhotoResult(temp, params, userName).getResultKey());
      FileUtils2.writeBytes(f, temp, true);
    }
    return f;
  }

  private File saveVideo(byte[] bytes, List<FiveParams> list, Bundle bundle, String userName) {
    File f = new File(photoDir + File.separator + "video_" + System.currentTimeMillis() + ".mp4");
    if (list != null && !list.isEmpty()) {
      FiveParams params = list.get(0);
      if (TextUtils.isEmpty(userName)) {
        userName = params.getUserName();
      }
      // EXIF for a video is built with fixed 480 by 320 dimensions. If building it throws, the
      // empty string is stored instead.
      String exif = "";
      try {
        String codeTemp = CameraSecurityHelper.getCertificate(saveActivity);
        exif = CameraExifHelper.getInstance()
                .setCertificateCodeTemp(codeTemp)
                .getExifString(params, userName, 480, 320, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      bundle.putString("PHOTO_EXIF", exif);
      FileUtils2.writeBytes(f, bytes, true);
      // For a video, the check code is computed from the raw recorded bytes that were just
      // written.
      bundle.putString("CHECKCODE", buildPhotoResult(bytes, params, userName).getResultKey());
    }
    return f;
  }

  void forwardActivityResult(int requestCode, int resultCode, Intent data) {
    // Passes activity results straight to whichever controller is current.
    mCaptureController.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (i == MultiMediaIds.zoomOut) {
      sendZoomStep(-5);
    } else if (i == MultiMediaIds.zoomIn) {
      sendZoomStep(5);
    } else if (i == MultiMediaIds.switchCamera) {
      if (cameraView != null) {
        int currentFacing = cameraView.getFacing();
        // Flips between facing values 1 and 0. isBackCamera treats 0 as the back lens, and the
        // manager is updated to match.
        currentFacing = (currentFacing == 1 ? 0 : 1);
        cameraView.setFacing(currentFacing);
        // 同步水印的摄像头朝向
        fiveParamsManager.setUsingBackCamera(isBackCamera());
      }
    }
  }


  /**
   * 发送缩放请求步长
   */
  private void sendZoomStep(int step) {
    cameraView.zoom(activity, step);
  }

  private void showFocusAt(int x, int y) {
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(focusView.getLayoutParams());
    //使该对焦view中心点位于x，y
    int left = x - 0x3c;
    int top = y - 0x3c;
    int right = 0;
    int bottom = 0;
    // Only the left and top margins place the view. For a tap at (300, 500), the margins become
    // 240 and 440.
    frameLayoutParams.setMargins(left, top, right, bottom);
    focusView.setLayoutParams(frameLayoutParams);

    //开启动画
    focusView.setVisibility(View.VISIBLE);
    // Shrinks from three times its size to normal around its own center over 800 ms.
    ScaleAnimation scaleAnimation = new ScaleAnimation(3f, 1.0f, 3f, 1.0f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(800);
    focusView.startAnimation(scaleAnimation);

    // The indicator is hidden at 700 ms, just before the 800 ms animation ends.
    mHandler.postDelayed(() -> hideFocus(), 700);
  }

  private void hideFocus() {
    focusView.setVisibility(View.INVISIBLE);
  }

  /**
   * 显示手机像素低于1200万的提示对话框
   */
  private void showLowPixelDialog(Boolean isReturn) {
    // The dialog's confirm callback closes the screen, so a device that fails the resolution check
    // cannot go on to capture.
    if (isReturn) {
      new ConfirmDialog(activity, StringIds2.stringDialogTitle,
              "该手机像素低于1200万不符合要求，无法进行拍照举证",
              MultiMediaHelper.this::finishActivity).show();

    }

  }

  /**
   * 结束activity
   */
  private void finishActivity(boolean result) {
    activity.finish();
  }

  /**
   * After this call activity, cameraView and the controller are all null. Only saveActivity and
   * the intent stay usable for saves already running.
   */
  public void release() {
    //释放camera需要处理生命周期
    container.removeAllViews();
    container = null;
    cameraView = null;
    // No controller exists when the screen opened in video mode at the video limit.
    if (mCaptureController != null) {
      mCaptureController.release();
    }
    mCaptureController = null;
    fiveParamsManager = null;
    activity = null;
    // Drops any queued hideFocus before the handler reference is cleared.
    mHandler.removeCallbacksAndMessages(null);
    mHandler = null;
  }

  public boolean isBackCamera() {
    // Reports the back lens when no camera view exists, for example after release.
    return cameraView == null || cameraView.getFacing() == 0;
  }

  /**
   * Lets the controller change the ratio that savePhoto uses for later captures.
   */
  @Override
  public void setCompressRatio(double v) {
    compressRatio = v;
  }


  /**
   * 处理结果
   */
  private PhotoResult buildPhotoResult(byte[] data, FiveParams params, String username) {
    // Puts together the location JSON, a hash of the given bytes and a check code derived from the
    // user name, the hash and the parameters. onCaptured uses only the result key.
    String locationJson = FiveParams.locationToJson(params).toString();

    String hash = CameraSecurityHelper.getHash(data);
    String checkCode = CameraSecurityHelper.getCheckCodeNew(saveActivity, username, hash, params);
    return new PhotoResult(data, locationJson, checkCode);
  }
}
