package app.camera;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mitavan.onemap.multimedia.MultiMediaIds;
import com.mitavan.onemap.multimedia.StringIds;
import com.mitavan.zxjg.common.business.data.FiveParams;

import java.util.List;

import app.listener.ResultCallback;
import app.util.ToastUtils;

/**
 * Base of the capture screen's two modes (TakePhotoPresenter for photos, RecordController for
 * videos): the screen, the host that saves each capture, and the attachment limits the H5 page gave.
 * A limit of -1 was not given. Photos and videos already attached come in as limitQuantity (photos)
 * and currentQuantity (videos); this session's captures are counted on top of them.
 */
public abstract class RecordBase {

    /**
     * Implemented by the host screen (MultiMediaHelper): the current five parameters, the saving of
     * one capture, and the compression of the next photo.
     */
    public interface Callback2 {
        FiveParams getFiveParams();

        void onCaptured(boolean isTakePhoto, byte[] bytes, List<FiveParams> fiveParams, ResultCallback<Boolean> resultCallback);

        void setCompressRatio(double v);
    }

    protected final AppCompatActivity activity;
    protected Callback2 callback;
    /** Videos recorded in this session. */
    protected int count;
    /** Photos saved in this session. */
    protected int pendingSaveCount;

    private boolean isPicAndVideo;
    private int limitQuantity;
    private int picFjMax = -1;
    private int currentQuantity;
    private int videoFjMax = -1;

    protected RecordBase(AppCompatActivity activity, Callback2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setPicAndVideo(boolean picAndVideo) {
        isPicAndVideo = picAndVideo;
    }

    public void setLimitQuantity(int limitQuantity) {
        this.limitQuantity = limitQuantity;
    }

    public void setPicFjMax(int picFjMax) {
        this.picFjMax = picFjMax;
    }

    public void setCurrentQuantity(int currentQuantity) {
        this.currentQuantity = currentQuantity;
    }

    public void setVideoFjMax(int videoFjMax) {
        this.videoFjMax = videoFjMax;
    }

    /**
     * Whether one more photo may be saved. With photos and videos counted together, the photo limit
     * covers both.
     */
    protected boolean canSave() {
        int photos = limitQuantity + pendingSaveCount;
        int counted = isPicAndVideo ? photos + currentQuantity + count : photos;
        if (picFjMax != -1 && picFjMax <= counted) {
            ToastUtils.showShort(activity, "照片数量已达上限" + picFjMax + "张");
            return false;
        }
        return true;
    }

    /**
     * Whether one more video may be recorded: the rule the screen applies when it switches to video,
     * with this session's captures counted.
     */
    protected boolean isReadyToRecord() {
        int videos = currentQuantity + count;
        int photos = limitQuantity + pendingSaveCount;
        if ((videoFjMax != -1 || picFjMax != -1) && videoFjMax <= videos
                && (!isPicAndVideo || picFjMax <= videos + photos)) {
            ToastUtils.showLongRes(activity, StringIds.videoLimitReached);
            return false;
        }
        return true;
    }

    /**
     * While a video is recorded the mode switch is disabled, so the recording cannot be left half way.
     */
    protected void updateRecordState(boolean isRecording) {
        View modeSwitch = activity.findViewById(MultiMediaIds.btnBtn);
        if (modeSwitch != null) {
            modeSwitch.setEnabled(!isRecording);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dismissSavingDialog() {
    }

    protected void onRelease() {
        dismissSavingDialog();
    }

    public void release() {
        onRelease();
    }
}
