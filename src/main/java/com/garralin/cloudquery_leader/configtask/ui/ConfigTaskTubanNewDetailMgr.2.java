package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.patrol.PatrolTrackService;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    private ImageView iv_task_operate;
    private ImageView backSnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    StringBuffer error = new StringBuffer();
    private LinearLayout delPhotoReal;//删除未保存的快照图片
    private LinearLayout savePhotoReal;//保存快照图片
    private LinearLayout backPhotoReal;//返回已拍摄图层
    private LinearLayout tab2;
    private LinearLayout tabChid;
    private View dikuaiImg;
    private View view_draw;
    private LinearLayout tabScreenshot;
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<String, ConfigTaskTab3Fragment>();
    private View splitView;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private RegionEntity chosenRegion;
    private String mChatMsgId;
    private String mShareId;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private AudioRecordButton audioRecordBt;
    private ScrollLayout scrollLayout;
    private String showAudioTabName = "";//录音时的tab名字
    private ProgressDialog mProgress;
    private ImageView ivSync;
    ProgressDialog mProgressDialog;

    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    ConfigTaskDataManager dataManager;
    private LocationOverlay myLocationOverlay;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private LinearLayout task_2_task;
    private ImageView mapSginin;
    private boolean isStartLocation = false;
    private Projection m_proj;
    private LinearLayout task_detail_video_ll;

    public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup parent, MgrRegistry uiRgistry) {
        super(context, parent, uiRgistry);
        // The context passed in must be a MainActivity, or this cast throws ClassCastException.
        m_proj = ((MainActivity) context).getBaseProjection2();
        getGps();
    }

    private void bindClick() {

        backSnapDetail.setOnClickListener(this);
        iv_task_operate.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tabChid.setOnClickListener(this);
        tabScreenshot.setOnClickListener(this);
        splitView.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        view_draw.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                if (((Activity) mContext).getCurrentFocus() != null) {
                    if (((Activity) mContext).getCurrentFocus() instanceof EditText) {
                        ((Activity) mContext).getCurrentFocus().clearFocus();
                    }
                }

                showSyncTip(view);
            }
        });

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);

        // Sets the longest allowed recording; the unit is whatever AudioRecordButton expects.
        audioRecordBt.setMaxRecordTime(180);
        checkAudioRecordPermission();

        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Permission is checked again on every touch because it can be revoked while this
                // screen is open. The button's own flag is kept in line with the real grant.
                Boolean hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {//无录音权限
                    if (audioRecordBt.hasRecordPermission()) {
                        audioRecordBt.setHasRecordPromission(false);
                    }
                    Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                    checkAudioRecordPermission();
                } else {
                    if (!audioRecordBt.hasRecordPermission()) {
                        audioRecordBt.setHasRecordPromission(true);
                    }
                }

                // Returning false leaves the event unconsumed, so AudioRecordButton still handles
                // the press itself.
                return false;
            }
        });

        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onTouchUp() {
                scrollLayout.setEnable(true);
            }

            @Override
            public void onTouchDown() {
                // Scrolling is turned off while the record button is held, so a finger drag does
                // not scroll the layout. Touch-up turns it back on.
                scrollLayout.setEnable(false);
            }
        });

        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {

            @Override
            public void onRecordFinish(float time, final String filePath) {
                if (!TextUtils.isEmpty(showAudioTabName)) {
                    // The recording is attached to the tab that was active when recording started.
                    // If that tab has no fragment, the recording is dropped without a message.
                    final ConfigTaskTab3Fragment fragment = tabFragments.get(showAudioTabName);
                    if (fragment != null) {
                        // One progress dialog is created lazily and reused for later recordings.
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                            mProgress.setCanceledOnTouchOutside(false);
                        }
                        mProgress.setMessage("loading...");
                        mProgress.show();
                        Observable.create(new ObservableOnSubscribe<Media>() {
                            @Override
                            public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                                MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(filePath));
                                if (mp != null) {
                                    // The duration is in milliseconds and integer division
                                    // truncates it. For example, 2400 ms gives 2 s and 850 ms
                                    // gives 0 s, which is raised to 1 so no clip shows a zero
                                    // length.
                                    int time = mp.getDuration();
                                    mp.release();
                                    int timeLength = time / 1000;
                                    timeLength = timeLength == 0 ? 1 : timeLength;
                                    Media media = new Media();
                                    media.setId(UUID.randomUUID().toString());
                                    media.setLocalPath(filePath);
                                    media.setType(3);
                                    // The same timestamp text goes into the server path below, so
                                    // the record and its upload path agree.
                                    media.setTime(System.currentTimeMillis() + "");
                                    media.setTimeLength(timeLength);
                                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                                    File file = new File(filePath);
                                    media.setServerpath("media/" + mApp.getUserID() + "/" + tuBanKeyValue.get("f_id") + "/" + media.getTime() + "/3/" + file.getName());
                                    emitter.onNext(media);
                                    emitter.onComplete();

                                } else {
                                    // A null player means the file could not be opened. No Media
                                    // is emitted, and only the error toast appears.
                                    emitter.onError(new Throwable("录音文件获取失败！"));
                                }
                            }
                        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
                            @Override
                            public void accept(Media media) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // The media is stored before it is handed to the fragment, so the
                                // tab only shows audio that was saved. On failure the fragment is
                                // left unchanged.
                                if (!dataManager.insertMedia(media, error)) {
                                    Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                fragment.addAudio(media);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                }

            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareTask(mShareId);
            }
        });

        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMyShareTask(mShareId);
            }
        });

        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getSnapToTaskMgr().showLayout(taskInfo, configTaskTuban);
            }
        });

        // This replaces the listener set on splitView earlier, so onClick(View) never receives
        // splitView clicks.
        splitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shape = null;
                // A missing or empty f_shape both end up as empty here, and splitting is refused.
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    shape = tuBanKeyValue.get("f_shape");
                }
                if (TextUtils.isEmpty(shape)) {
                    ToastUtil.showMsgInCenterLong(mContext, "没有图斑可以分割");
                    return;
                }

                showSplitMgr(shape);
            }
        });
        mapSginin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStartLocation) {
                    mapSginin.setImageResource(R.mipmap.map_signin);
                    Intent intent = new Intent(mContext, PatrolTrackService.class);
                    mContext.stopService(intent);
                    ToastUtil.showMsgInCenterLong(mContext, "已结束本次巡查轨迹记录!");
                    isStartLocation = false;
                } else {
                    mapSginin.setImageResource(R.mipmap.icon_finish_work);
                    startTrackService();
                }

            }
        });
    }

    /**
     * 取消订阅消息
     *
     * @param msgId 消息ID
     */
    private void afterCancelShareGallery(String msgId) {
        // The button is disabled before the database update so repeated taps do nothing. It stays
        // disabled even if the update fails.
        bottomCancelShareBtn.setEnabled(false);
        // Status 2 marks the message as cancelled and 1 marks it as saved. The broadcast carries
        // the same value in "shareoper".
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * 保存消息
     *
     * @param msgId 消息ID
     */
    private void afterSaveGallery(String msgId, String userTarget) {
        bottomSaveShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, userTarget, msgId, error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    /**
     * 取消任务接受
     */
    private void cancelMyShareTask(String shareId) {
        // The check comes before the dialog is shown, so an empty id never leaves a dialog open.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);

        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (mApp.getSurveyLogic().cancelMyShareTask(shareId, error)) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The chat message is updated by mChatMsgId, not by the share id used for the
                // server call.
                afterCancelShareGallery(mChatMsgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean checkTabFrgsChange() {
        // An empty map means nothing changed. Otherwise the loop stops at the first fragment
        // reporting a change, in Hashtable key order, which is unspecified.
        if (tabFragments.size() != 0) {
            for (String f_table : tabFragments.keySet()) {
                // A Hashtable holds no null values, so every key found here has a fragment.
                ConfigTaskTab3Fragment fragment = tabFragments.get(f_table);
                if (fragment.checkChange()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks chosenRegion in this order: the region whose code equals the f_xzqdm field, then the
     * region whose box holds the current location, then the first region. Any region already
     * chosen is kept when no match is found.
     */
    private void chooseWorkArea() {
        // Nothing is chosen when there are no work areas. This guard also keeps the get(0)
        // fallbacks below from failing on an empty list.
        if (workAreaList == null || workAreaList.size() == 0) {
            return;
        }
        String xzqCode = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                // String.valueOf turns a null field value into the text "null", which is handed to
                // StringUtil.getString with "null" and "".
                xzqCode = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }

        if (!TextUtils.isEmpty(xzqCode)) {
            for (RegionEntity region : workAreaList) {
                if (xzqCode.equals(region.getCode())) {
                    chosenRegion = region;
                    break;
                }
            }
        } else {
            double x = 0;
            double y = 0;
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            if (null != myLocationOverlay) {
                AtomicInteger stateCode = new AtomicInteger();
                LocationStateUpdater.updateLocationState(myLocationOverlay,
                        Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L,
                        mApp.getGaodedLocationTime(), 200, stateCode);
                // The location is used only when the state code is neither 3 nor 1. Otherwise x
                // and y stay 0 and no box match is attempted.
                if (stateCode.get() != 3 && stateCode.get() != 1) {
                    //定位信息
                    GeoPoint currPoint = myLocationOverlay.getCurrentPoint();
                    // A latitude or longitude of exactly 0 is treated as no fix.
                    if (currPoint != null && currPoint.getLatitudeE6() != 0 && currPoint.getLongitudeE6() != 0) {
                        // When the app works in GCJ-02, the GPS point is converted first, so it is
                        // compared in the same system as the region boxes.
                        currPoint = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(currPoint) : currPoint;
                        MapPos curr_screen_curr_84 = PubDef.GeoPointToMapPos84(currPoint);
                        x = curr_screen_curr_84.getX();
                        y = curr_screen_curr_84.getY();
                    }

                }
            }
            // Only positive coordinates are tested. The box test uses strict bounds, so a point
            // exactly on an edge matches no region. The first matching region wins.
            if (x > 0 && y > 0) {
                for (RegionEntity region : workAreaList) {
                    if (x < region.getXmax() && x > region.getXmin() && y < region.getYmax() && y > region.getYmin()) {
                        chosenRegion = region;
                        break;
                    }
                }
            }

            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }

        }


        // This fallback covers a region code that is present but matches no region in the list.
        if (chosenRegion == null) {
            chosenRegion = workAreaList.get(0);
        }
    }

    /**
     * 删除绘制的截屏快照图
     */
    private void deleteDrawScreenShot() {
        // Only type 6 media rows of this tuban are removed. Audio rows, stored as type 3, are
        // kept.
        String where = "f_galleryid=? and f_type = ?";
        String[] whereArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia(where, whereArgs);
    }

}
