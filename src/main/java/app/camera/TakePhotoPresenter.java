/*
 * Drives a still-photo capture screen. A shutter click runs takePhoto, which checks that the map
 * is ready, checks permissions and checks the manager's reported orientation, then asks the
 * hawkeye map view to locate the current FiveParams. A location result with status 1 stores a
 * clone in fiveParams and fires cameraView.takePicture. The CameraView.Listener receives the JPEG
 * bytes, may ask the user to confirm a tip, and then calls savePhoto. Saving rotates and
 * watermarks the image inside a TaskExecutor task and posts the bytes to the main looper for
 * callback.onCaptured. The shared FiveParamsManager.takePhotoStatus goes to 1 on request, 2 when a
 * picture arrives and 0 once savePhoto is called.
 */
package app.camera;

import com.orhanobut.logger.Logger;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.mitavan.onemap.multimedia.MultiMediaIds;
import com.mitavan.onemap.multimedia.StringIds;
import com.mitavan.onemap.multimedia.StringIds2;
import com.mitavan.onemap.multimedia.config.FiveParamsMapResult;
import com.mitavan.onemap.multimedia.five.FiveParamsManager;
import com.mitavan.onemap.multimedia.hawkeye.HawkeyeView;
import com.mitavan.onemap.multimedia.hawkeye.JsMapApi;
import com.mitavan.onemap.multimedia.widget.CameraView;
import com.mitavan.zxjg.common.business.data.FiveParams;


import app.util.PermissionUtil;


import app.util.TaskExecutor;

import app.dialog.ConfirmDialog;
import app.dialog.DialogFactory;

import java.util.ArrayList;

import app.util.BitmapWatermark;
import app.util.DateUtils;
import app.util.DirectionUtils;
import app.util.ToastUtils;

public class TakePhotoPresenter extends RecordBase implements View.OnClickListener {
    private static final String logTag = "s";

    private final CameraView cameraView;
    private final FiveParamsManager fiveParamsManager;
    private final View shutterView;
    private final HawkeyeView hawkeyeView;
    private ProgressDialog waitingDialog;
    private ProgressDialog savingDialog;
    private final CheckBox checkBox;
    private final OrientationTracker orientationListener;
    /**
     * Latest sensor angle from OrientationTracker. It only feeds the photo rotation; takePhoto's
     * landscape check reads the manager's own orientation instead.
     */
    private int deviceOrientation;
    /**
     * Stays -1 until the first savePhoto computes it, and processAndSave reads it when the task
     * runs.
     */
    private int photoRotation = -1;
    private final CameraView.Listener cameraCallback = new CameraView.Listener() {
        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // Closes the dialog that takePhoto opened while a picture is being taken; takePhoto's
            // 10-second timeout closes it as well if no picture arrives.
            ProgressDialog progressDialog = TakePhotoPresenter.this.waitingDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Status 2 marks that a picture came back. It stays at 2 if the data is empty or the
            // user declines the tip, and only moves to 0 once savePhoto is called.
            FiveParamsManager.takePhotoStatus.set(2);
            shutterView.setEnabled(true);
            if (data != null && data.length > 0) {
                // Puts the camera's focus value on the params cloned in onLocationResult before
                // the manager builds the tip.
                fiveParams.setFocal(cameraView.getFocus());
                // A non-empty tip needs the user's confirmation, and even after confirming,
                // isCanTakePicture can still stop the save.
                if (!TextUtils.isEmpty(fiveParamsManager.getTipInfo(fiveParams))) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                            StringIds2.stringDialogTitle,
                            fiveParamsManager.getTipInfo(fiveParams),
                            result -> {
                                if (!result) return;

                                if (fiveParamsManager.isCanTakePicture(fiveParams)) {
                                    savePhoto(data);
                                    FiveParamsManager.takePhotoStatus.set(0);
                                }
                            },
                            true);

                    confirmDialog.show();
                } else {
                    savePhoto(data);
                    FiveParamsManager.takePhotoStatus.set(0);
                }
            }
        }

        @Override
        public void onWaitingChanged(boolean waiting) {
            // True creates the saving dialog through DialogFactory; false closes it only if it is
            // showing.
            if (waiting) {
                savingDialog = DialogFactory.progressDialog(activity, activity.getString(StringIds.waitingMessage));
            } else {
                ProgressDialog progressDialog = savingDialog;
                if (progressDialog != null && progressDialog.isShowing()) {
                    savingDialog.dismiss();
                }
            }
        }
    };
    private FiveParams fiveParams;

    public TakePhotoPresenter(CameraView cameraView, AppCompatActivity activity, FiveParamsManager fiveParamsManager, RecordBase.Callback2 callback2) {
        super(activity, callback2);

        this.cameraView = cameraView;
        this.fiveParamsManager = fiveParamsManager;

        cameraView.prepare();
        cameraView.setListener(cameraCallback);

        shutterView = activity.findViewById(MultiMediaIds.shutter);

        hawkeyeView = activity.findViewById(MultiMediaIds.hawkeyeView);
        checkBox = activity.findViewById(MultiMediaIds.checkBox);
        // Checking the box releases the camera controller and unchecking it reopens the
        // controller. onSaveFinished unchecks the box after every save, so a checked box reopens
        // the camera at that point; the checked state also picks the higher compress ratio in
        // onLocationResult.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CameraController cameraController = TakePhotoPresenter.this.cameraView.controller;
            if (isChecked) {
                cameraController.release();
            } else {
                cameraController.open();
            }
        });

        activity.findViewById(MultiMediaIds.secondaryButton).setVisibility(View.GONE);
        shutterView.setVisibility(View.VISIBLE);
        shutterView.setOnClickListener(this);

        orientationListener = new OrientationTracker(activity.getApplicationContext());
        // Enabled here and disabled in onRelease; until then it keeps deviceOrientation current.
        orientationListener.enable();
    }

    private class OrientationTracker extends OrientationEventListener {
        public OrientationTracker(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int i) {
            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
            // flat, so the last known angle is kept.
            if (i != -1) {
                deviceOrientation = i;
            }
        }
    }

    // Snaps the orientation to the nearest quarter turn and offsets it by 90 degrees.
    private void updateRotation(int i) {
        // Integer division does the snapping. For example, 80 gives 125/90*90 = 90 and then 180;
        // 350 gives 360 % 360 = 0 and then 90; 270 gives 360. Results always fall between 90 and
        // 360.
        photoRotation = (i + 45) / 90 * 90 % 360 + 90;
    }

    private void showOrientationTip() {
        ToastUtils.setGravity(activity, 17, 0, 0);
        ToastUtils.showShort(activity, "请横向拍照！");
    }

    private void dismissWaitingDialog() {
        Dialog dialog = waitingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The Boolean outcome is ignored: success and failure alike uncheck the box, which reopens the
     * camera through the checkbox listener if it was checked, and close the saving dialog.
     */
    private void onSaveFinished(ProgressDialog progressDialog, Boolean bool) {
        checkBox.setChecked(false);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs inside the TaskExecutor task; the follow-up is posted to the main looper because
     * uploadPhoto shows toasts and touches views.
     */
    private void processAndSave(Matrix matrix, byte[] data, ProgressDialog progressDialog, FiveParams params) {
        byte[] jpegBytes = rotateAndWatermark(matrix, data, photoRotation, params);
        new Handler(Looper.getMainLooper()).post(() -> TakePhotoPresenter.this.uploadPhoto(jpegBytes, progressDialog, params));
    }

    /**
     * Only status 1 with a result body starts the capture. It stores whether the local check
     * allows a picture (mode 2 forbids it) and the hint, freezes a clone of the located params,
     * disables the shutter until onPictureTaken re-enables it, and fires takePicture. Any other
     * result leaves the waiting dialog to the 10-second timeout.
     */
    private void onLocationResult(FiveParams locatedParams, FiveParamsMapResult result) {
        int status = result.getStatus();
        FiveParamsMapResult.FiveParamsResultBean fiveParamsResultBean = result.getFiveParamsResult();
        if (fiveParamsResultBean != null && status == 1) {
            int mode = fiveParamsResultBean.getMode();
            FiveParamsManager manager = this.fiveParamsManager;
            manager.isCanTakePicture_Local = mode != 2;
            manager.hint_Local = fiveParamsResultBean.getHint();
            this.fiveParams = locatedParams.clone();
            shutterView.setEnabled(false);
            double compressRatio = checkBox.isChecked() ? 1.5d : 0.9d;
            callback.setCompressRatio(compressRatio);
            cameraView.takePicture();
        }
        // Set to 2 on every result, whether or not a picture was taken.
        JsMapApi.locationRequestState.set(2);
    }

    private void savePhoto(byte[] data) {
        // Does nothing if canSave() refuses; otherwise it counts the save as pending, a count that
        // uploadPhoto's failure branch takes back.
        if (canSave()) {
            pendingSaveCount += 1;
            Matrix matrix = new Matrix();
            // A facing value of 1 mirrors the image horizontally, and rotateAndWatermark appends
            // the rotation after this scale.
            if (cameraView.getFacing() == 1) {
                matrix.postScale(-1.0f, 1.0f);
            }

            ProgressDialog progressDialog = DialogFactory.progressDialog(activity, "正在保存图片，请稍等...");
            // The rotation uses the orientation at save time, which comes after any confirm
            // dialog, not the orientation when the shutter was pressed.
            updateRotation(deviceOrientation);
            // Captured now so the task watermarks this photo's values even if a later location
            // result replaces the field.
            FiveParams params = fiveParams;
            TaskExecutor executor = TaskExecutor.getInstance();
            executor.execute(() -> processAndSave(matrix, data, progressDialog, params));
        }
    }


    /**
     * Runs on the main looper with either watermarked JPEG bytes or null from rotateAndWatermark.
     */
    private void uploadPhoto(byte[] jpegBytes, ProgressDialog progressDialog, FiveParams params) {
        // A photo that could not be decoded or watermarked is not saved.
        if (jpegBytes == null) {
            pendingSaveCount -= 1;
            ToastUtils.showShort(activity, "拍照失败");
            onSaveFinished(progressDialog, false);
            return;
        }
        // The callback gets a one-element list holding this photo's params.
        ArrayList list = new ArrayList<>();
        list.add(params);
        callback.onCaptured(true, jpegBytes, list, bool -> onSaveFinished(progressDialog, bool));
    }


    /**
     * Any exception, including the one caused by a null bitmap from undecodable data, is logged
     * and turned into null, which uploadPhoto treats as a failed photo.
     */
    private byte[] rotateAndWatermark(Matrix matrix, byte[] data, int rotation, FiveParams fiveParams) {
        try {
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            // postRotate applies the rotation after any mirror scale already in the matrix.
            matrix.postRotate((float) rotation);
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, width, height, matrix, true);

            // createBitmap can return the source bitmap itself, so the source is recycled only
            // when a new bitmap was produced.
            if (decoded != rotated) {
                decoded.recycle();
            }

            // The text reads "Lon:<lon>, Lat:<lat>,<direction>, <time>", with the direction
            // derived from the azimuth.
            StringBuilder sb = new StringBuilder();
            sb.append("Lon:");
            sb.append(fiveParams.getLon());
            sb.append(", Lat:");
            sb.append(fiveParams.getLat());
            sb.append(",");
            sb.append(DirectionUtils.getDirectionText(activity, fiveParams.getAzimuth()));
            sb.append(", ");
            sb.append(DateUtils.formatTime(System.currentTimeMillis()));
            String watermarkText = sb.toString();
            int scale = BitmapWatermark.computeScaleFactor(rotated);
            byte[] watermarkedJpeg = BitmapWatermark.watermarkToJpegBytes(activity, rotated, watermarkText, scale, 0.85f);
            // Once the JPEG bytes exist the rotated bitmap is no longer needed.
            rotated.recycle();

            return watermarkedJpeg;
        } catch (Exception e) {
            Logger.t(logTag).e("saveData : " + e.toString());
            return null;
        }
    }


    public void takePhoto() {
        // Each guard shows a toast and returns without touching takePhotoStatus or the waiting
        // dialog.
        if (!hawkeyeView.isPageFinished()) {
            ToastUtils.setGravity(activity, 17, 0, 0);
            ToastUtils.showLongRes(activity, StringIds.mapNotReady);
            return;
        }

        if (PermissionUtil.isDenied(activity)) {
            ToastUtils.setGravity(activity, 17, 0, 0);
            ToastUtils.showLongRes(activity, StringIds.permissionDenied);
            return;
        }

        if (PermissionUtil.isRestricted()) {
            ToastUtils.setGravity(activity, 17, 0, 0);
            ToastUtils.showLongRes(activity, StringIds.restricted);
            return;
        }

        // Angles strictly inside (315,360), (0,45) or (135,225) are blocked with the orientation
        // tip. For example, 10 and 180 are blocked while 90 and 270 pass, and the exact bounds 0,
        // 45, 135, 225 and 315 also pass.
        int i = fiveParamsManager.getDeviceOrientation();

        boolean checkOrientation = false;
        if (i <= 315 || i >= 360) {
            if (i <= 0 || i >= 45) {
                if (i <= 135 || i >= 225) {
                    checkOrientation = false;
                } else {
                    checkOrientation = true;
                }
            } else {
                checkOrientation = true;
            }
        } else {
            checkOrientation = true;
        }

        if (checkOrientation) {
            activity.runOnUiThread(() -> {
                showOrientationTip();
            });
            return;
        }
        // Status 1 marks a request in flight; the location callback decides whether the camera
        // fires.
        FiveParamsManager.takePhotoStatus.set(1);
        FiveParams params = fiveParamsManager.getFiveParams();
        waitingDialog = DialogFactory.progressDialog(activity, "拍照中...");
        waitingDialog.show();
        hawkeyeView.drawLocationOrUpdate(params, result -> {
            onLocationResult(params, result);
        });
        // Closes the waiting dialog after 10 seconds in case no usable location result or picture
        // arrives.
        new Handler(Looper.getMainLooper()).postDelayed(this::dismissWaitingDialog, 10000L);
    }

    @Override
    public void dismissSavingDialog() {
        ProgressDialog progressDialog = savingDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            savingDialog.dismiss();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Stops orientation updates after the base release.
        orientationListener.disable();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == MultiMediaIds.shutter) {
            takePhoto();
        }
    }
}
