package com.garralin.cloudquery_leader.dailytask;
import android.Manifest;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ResetDetailDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import app.db2.TaskDao;

import h8.l_2;
import h8.m;
import h8.n_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import l8.g_2;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ScrollLayout scrollLayout;
    private TaskPrj taskPrj;
    private Gallery gallery;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    /**
     * Error output buffer filled by the audio save call.
     */
    private StringBuffer error = new StringBuffer();
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout backPhotoReal;
    private ImageView backSnapDetail;
    private ImageView ivSync;
    private ProgressDialog mProgress;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private BaseWithAudioFragment situationFragment;
    private AudioRecordButton audioRecordBt;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private String mShareId;
    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;
    private View dikuaiImg;
    private View view_fg_fz;
    private View view_fz_back;
    private View view_fz_del;
    private LinearLayout task_detail_video_ll;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private View view_add_zd;
    private View view_draw_zd;
    private View view_reset_detail;
    private View iv_close_reset_detail;
    private ProgressDialog mProgressDialog;
    /**
     * Error output buffer filled by the house count and reject record calls.
     */
    private StringBuffer strErr=new StringBuffer();
    private TaskJflzFw showJflzFw;
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw taskJflzFw;
    private TaskLzgdTb taskLzgdTb;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvArchive;

    /**
     * Wires every listener in this layout. It must run after all view fields are assigned, because
     * each one is dereferenced here.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);

        view_fz_back.setOnClickListener(this);
        view_fz_del.setOnClickListener(this);
        tv_fz_sxxx.setOnClickListener(this);
        tv_fz_sdzp.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);

        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);

        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync only acts for bizId "6" and "7". Any other bizId ignores the tap.
                if("6".equals(taskPrj.getBizId())){
                    showSyncTip(v);
                }else if("7".equals(taskPrj.getBizId())){
                    showJflzSyncDlg();
                }
            }
        });

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);

        task_detail_video_ll.setOnClickListener(this);

        audioRecordBt.setMaxRecordTime(180);//设置最长录制时间
        // Permission is requested once when the listeners are bound, and again each time a press
        // finds it missing.
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A result of 0 is the granted state. Permission is checked again on each
                    // press because the user can grant or revoke it after the screen was bound.
                    Boolean hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == 0;
                    if (hasPermission) {
                        if (!audioRecordBt.hasRecordPermission())
                            audioRecordBt.setHasRecordPromission(true);
                    } else {
                        if (audioRecordBt.hasRecordPermission())
                            audioRecordBt.setHasRecordPromission(false);
                        Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        checkAudioRecordPermission();
                    }
                }
                // Returning false lets the button still receive the event, so its own press and
                // record handling runs after this permission check.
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
                // Scrolling is turned off while the record button is held, so finger movement is
                // not taken by the scroll layout. It is turned back on at touch up.
                scrollLayout.setEnable(false);

            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {
            @Override
            public void onRecordFinish(float recordTime, String path) {
                //录音完成保存录音文件到数据库
                if (situationFragment != null) {

                    // The dialog is created once and reused for later recordings. Touching outside
                    // it does not close it.
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();

                    l_2.e(new n_2<Media>() {
                        @Override
                        public void a(m<Media> observableEmitter2) throws Exception {
                            // 获取音频时长
                            MediaPlayer create = MediaPlayer.create(mContext, Uri.parse(path));
                            // MediaPlayer.create gives null when the recorded file cannot be
                            // opened. In that case the error path reports it instead of saving a
                            // media record.
                            if (create != null) {
                                int duration = create.getDuration();
                                // The player is only needed to read the duration, so it is
                                // released right away.
                                create.release();
                                // Converts milliseconds to whole seconds, rounding down, with a
                                // floor of 1 so a short clip never gets length 0: 450 ms gives 1,
                                // 2999 ms gives 2, 61200 ms gives 61.
                                duration = (duration / 1000) == 0 ? 1 : (duration / 1000);
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(path);
                                media.setType(3);
                                media.setTime(String.valueOf(System.currentTimeMillis()));
                                media.setTimeLength(duration);
                                media.setGalleryOrDailyTaskId(gallery.getId());

                                File audioFile = new File(path);
                                media.setServerpath("media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + media.getTime() + "/3/" + audioFile.getName());

                                observableEmitter2.onNext(media);
                                observableEmitter2.onComplete();
                            } else {
                                observableEmitter2.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).b(RxJavaUtil.transformerToMain()).D(new g_2<Media>() {
                        @Override
                        public void accept(Media media) throws Exception {
                            // The progress dialog is dismissed on both the success and the error
                            // path, so it never stays open.
                            if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                            // The media is saved to the database first. The third argument is true
                            // for every gallery type except 908. On failure, the error buffer
                            // supplies the message text.
                            if (!TaskDao.getInstance(mContext).saveMediaToDb(media, gallery, gallery.getGalleryType() != 908, error)) {
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // The fragment only shows audio whose database save succeeded.
                                situationFragment.addAudio(media);
                            }
                        }
                    }, new g_2<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) mProgress.dismiss();
                            Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving and cancelling a share both use the share id held in mShareId.
                saveShareTask(taskPrj.getFromId(), mShareId);
            }
        });
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareTask(mShareId);
            }
        });

        view_add_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new plot is only created for bizId "-7", and a new house only for "7". Other
                // bizIds do nothing here.
                if("-7".equals(taskPrj.getBizId())){
                    //新建宗地
                    taskLzgdTb = new TaskLzgdTb();
                    taskLzgdTb.setId(UUID.randomUUID().toString());
                    taskLzgdTb.setPrjid(taskPrj.getId());
                    // Numbers the new plot after the current list size, padded to four digits: 3
                    // existing plots give "0004", and a null list gives "0001".
                    taskLzgdTb.setTbbh(String.format(Locale.getDefault(),"%04d",lzgdTbList != null ? lzgdTbList.size() + 1 : 1));
                    taskLzgdTb.setBizid("-7");
                    taskLzgdTb.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskLzgdTb.setIsmain(false);
                    taskLzgdTb.setMyCreate(true);

                    taskLzgdTb.setJszt_syzt_sfyz(true);
                    taskLzgdTb.setSyzt_bccm(true);
                    taskLzgdTb.setJszt_sfbccm(true);

                    // The new object is kept as the shown item, so the draw button later edits
                    // this same object.
                    showLzgdTb = taskLzgdTb;
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                }else if("7".equals(taskPrj.getBizId())){//新建房屋
                    if(taskPrj instanceof TaskJflzPrj){
                        //缩放到项目区
                        zoomToBound(MapUtil.getGeoPointList(((TaskJflzPrj) taskPrj).getShape()),0);
                    }
                    taskJflzFw = new TaskJflzFw();
                    taskJflzFw.setId(UUID.randomUUID().toString());
                    // The record id and sjbh are two separate random UUIDs.
                    taskJflzFw.setSjbh(UUID.randomUUID().toString());
                    taskJflzFw.setPrjid(taskPrj.getId());
                    int jflzFwSize = TaskDao.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    // Numbers the new house after the stored count, padded to four digits: a count
                    // of 12 gives "FW0013". A count of -1 falls back to "FW0001".
                    taskJflzFw.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", jflzFwSize != -1 ? jflzFwSize + 1 : 1));
                    taskJflzFw.setBizid("7");
                    taskJflzFw.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskJflzFw.setIsmain(false);
                    taskJflzFw.setMyCreate(true);
                    taskJflzFw.setJszt_sfbccm(1);
                    showJflzFw = taskJflzFw;
                    //进入编辑页面
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                }
            }
        });
        view_draw_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("-7".equals(taskPrj.getBizId())){
                    // With nothing shown yet there is no target to draw on, so the user is asked
                    // to re-enter.
                    if(showLzgdTb == null){
                        ToastUtil.showMsgInCenterLong(mContext,"请返回后再重新进入");
                        return;
                    }
                    // When both shapes are empty, drawing opens directly. If either shape exists,
                    // the user must confirm before the area is redrawn.
                    if(TextUtils.isEmpty(showLzgdTb.getShape()) && TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                    }else{
                        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext,null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        dialog.setButtonTexts("取消", "确认调整");
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91,0.24);
                    }
                }else if("7".equals(taskPrj.getBizId())){
                    if(showJflzFw == null) {
                        ToastUtil.showMsgInCenterLong(mContext,"请返回后再重新进入");
                        return;
                    }
                    // Same rule as for plots: drawing opens directly only when both shapes are
                    // empty, and otherwise waits for confirmation.
                    if(TextUtils.isEmpty(showJflzFw.getShape()) && TextUtils.isEmpty(showJflzFw.getShape1())) {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                    }else{
                        HighlightMessageDialog dialog = new HighlightMessageDialog(mContext,null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        dialog.setButtonTexts("取消", "确认调整");
                        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog clicked) {
                                dialog.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                            }
                        });
                        dialog.show();
                        dialog.setSize(0.91,0.24);
                    }
                }
            }
        });
        view_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is created on first use and reused for later requests.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgressDialog.setTitle("数据获取中");
                mProgressDialog.show();

                // The reject record is fetched off the main thread, and the dialog and toast are
                // posted back to the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        ResetDetail resetDetail = new ResetDetail();
                        String bh=gallery.getId();
                        // Queries the shown house's id while the house panel is visible, and the
                        // gallery id otherwise.
                        if(view_fg_fz.getVisibility()==View.VISIBLE){
                            bh=showJflzFw.getId();
                        }
                        boolean isSuccess = mApp.getSurveyLogic().getRejectRecord("", bh, resetDetail, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (isSuccess) {
                                    ResetDetailDialog dialog = new ResetDetailDialog(mContext, resetDetail);
                                    dialog.show();
                                    dialog.setWidthRatio(0.9);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取打回详情失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
        iv_close_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the reset detail entry. Nothing is cleared.
                view_reset_detail.setVisibility(View.GONE);
            }
        });
    }

}
