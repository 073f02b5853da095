/*
 * Connects the record button view to a CameraView for video capture and passes the finished clip,
 * read into bytes, to the inherited callback along with the params sampled during recording. Start
 * checks permissions and readiness, clears earlier params and begins recording. Stop asks the
 * CameraView for its result, parses the JSON back into params, then reads and deletes the file.
 * The CameraView listener adds the current focus value to each sample. onActivityResult delivers
 * the shared temp video file instead, after comparing its length with the length returned in the
 * intent.
 */
package app.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mitavan.onemap.multimedia.MultiMediaIds;
import com.mitavan.onemap.multimedia.StringIds;
import com.mitavan.onemap.multimedia.config.MultiMediaConfig;
import com.mitavan.onemap.multimedia.widget.CameraView;
import com.mitavan.onemap.multimedia.widget.RecordStartView;
import com.mitavan.zxjg.common.business.data.FiveParams;

import java.io.File;
import java.util.ArrayList;

import app.camera.RecordBase.Callback2;

import app.util.PermissionUtil;

import app.util.FileUtil2;
import app.util.FileUtils2;
import app.util.ToastUtils;

public class RecordController extends RecordBase implements RecordStartView.Listener {
    private CameraView cameraView;
    private final boolean recordingLocked = false;
    /**
     * The same list object goes to onCaptured and is cleared on the next start, so a receiver that
     * keeps it sees it emptied.
     */
    private ArrayList<FiveParams> recordedParams = new ArrayList<>();
    private String recordedJson;
    private CameraView.Listener cameraListener = new CameraView.Listener() {
        @Override
        public FiveParams getFiveParams() {
            // Without a callback no sample is produced.
            if (callback != null) {
                int focus = cameraView.getFocus();
                FiveParams params = callback.getFiveParams();
                params.setFocal(focus);
                return params;
            }
            return null;
        }

        @Override
        public void onRecordStateChanged(boolean isRecording) {
            updateRecordState(isRecording);
        }
    };

    public RecordController(CameraView cameraView, AppCompatActivity activity, Callback2 callback2) {
        super(activity, callback2);
        this.cameraView = cameraView;
        if (recordedParams != null) {
            recordedParams.clear();
        }
        initViews();
    }

    private void saveResult(File file) {
        // The file is read and then deleted only when a callback exists; otherwise it is kept.
        if (callback != null) {
            callback.onCaptured(false, FileUtils2.readFileBytes(file), recordedParams, null);
            file.delete();
        }
    }

    private void initViews() {
        // Requires the activity layout to contain the record start view and the extra controls
        // view.
        RecordStartView recordStartView = activity.findViewById(MultiMediaIds.recordStartView);
        recordStartView.setOnRecordButtonListener(this);
        recordStartView.setVisibility(View.VISIBLE);
        //Set Record Mode
        recordStartView.setRecordMode(recordingLocked);//是否为点击录像模式
        activity.findViewById(MultiMediaIds.extraControls).setVisibility(View.GONE);
        cameraView.prepare();
        cameraView.setListener(cameraListener);
    }

    @Override
    public void onRecordStart() {
        //检查权限
        boolean isAud = PermissionUtil.isPermissionDenied(activity);
        if (isAud) {
            ToastUtils.setGravity(activity, Gravity.CENTER, 0, 0);
            ToastUtils.showLongRes(activity, StringIds.permissionDenied);
            return;
        } else if (PermissionUtil.isRecordBlocked()) {
            ToastUtils.setGravity(activity, Gravity.CENTER, 0, 0);
            ToastUtils.showLongRes(activity, StringIds.recordBlocked);
            return;
        }
        if (isReadyToRecord()) {
            // Counter from the base class, raised once per recording actually started.
            count++;
            recordedJson = "";
            if (recordedParams != null) {
                recordedParams.clear();
            }
            cameraView.startRecord();
        }
    }

    @Override
    public void onRecordTooShort() {
        // A null callback means the short clip is stopped without being delivered.
        cameraView.stopRecord(null);//结束录制
        ToastUtils.showShort(activity, "录制时间太短，请重新录制");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                //当前文件被修改
                long length = data.getLongExtra("file_length", 0);
                if (length != FileUtil2.getLength(MultiMediaConfig.sTempRecordVideoFile)) {
                    ToastUtils.showLong(activity, "当前文件被修改，请重新拍摄");
                    return;
                }
                callback.onCaptured(false, FileUtils2.readFileBytes(MultiMediaConfig.sTempRecordVideoFile), recordedParams, null);
            }
        }
    }

    @Override
    public void onRecordStop() {
        cameraView.stopRecord(new RecordResultCallback() {
            @Override
            public void onResult(File file, String locationsJson) {
                // The params parsed from the JSON replace any collected so far, then the file is
                // delivered and deleted.
                recordedJson = locationsJson;
                if (recordedParams != null) {
                    recordedParams.clear();
                } else {
                    recordedParams = new ArrayList<>();
                }
                recordedParams.addAll(FiveParams.jsonToLocations(locationsJson));
                saveResult(file);
            }
        });
    }

    @Override
    public void onRelease() {
        super.onRelease();
        recordedJson = "";
        cameraView.destroy();
        // Only schedules deletion for when the process exits; the file stays on disk until then.
        MultiMediaConfig.sTempRecordVideoFile.deleteOnExit();
    }
}
