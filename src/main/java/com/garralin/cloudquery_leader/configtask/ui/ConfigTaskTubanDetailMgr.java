package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigTaskTubanDetailMgr extends BaseLayout
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    /**
     * Shared buffer that data-manager and server calls fill with error text, shown in failure
     * messages.
     */
    StringBuffer error = new StringBuffer();

    Map<String, String> tuBanKeyValue = new HashMap<>();
    private LinearLayout photoSnapDetail;
    private View dikuaiImg;
    private LinearLayout task_2_task;
    private LinearLayout task_detail_video_ll;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private ScrollLayout scrollLayout;
    private AudioRecordButton audioRecordBt;
    BaseWithAudioFragment situationFragment;
    private View tab2TitleView;
    private Projection m_proj;

    private DataExportDialog uploadDialog;

    private LinearLayout savePhotoReal;
    private LinearLayout changePhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout backPhotoReal;
    private View view_draw;
    private ImageView backSnapDetail;
    private ImageView ivSync;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private ProgressDialog mProgress;
    ProgressDialog mProgressDialog;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                String taskId = null;
                List<TaskField> list = configTaskTuban.getTaskFields();
                int num = 0;
                for (TaskField taskField : list) {
                    if (taskField.f_fieldname.equals("f_status")) {
                        taskField.setValue(4);
                        num ++;
                    } else if (taskField.f_fieldname.equals("f_id")){
                        taskId = (String) taskField.getValue();
                        num ++;
                    } else if (taskField.f_fieldname.equals("f_changeshape")){
                        taskField.setValue(0);
                        num ++;
                    }
                    // The counter counts every name match, so the scan ends after the third hit;
                    // f_status becomes 4 and f_changeshape becomes 0 before the record is written
                    // back.
                    if (num == 3) break;
                }

                // Without f_id there is no key for updateData or the media update, so the upload
                // is reported as failed and the page stays open.
                if (null == taskId) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败"
                            + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                //如果是调查外业且业务号不为空则更新图斑编号
                if("dcwy".equals(taskInfo.f_remark)){

                    List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();

                    if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                        label:for(XfjbBackEntitiy xfjbBackEntitiy : xfjbBackEntitiys){
                            // The returned entity is matched to this tuban by f_id; an entity with
                            // an empty code is skipped and the search goes on.
                            if(taskId.equals( xfjbBackEntitiy.getId())){
                                if(!TextUtils.isEmpty(xfjbBackEntitiy.getCode())){

                                    for(TaskField taskField:list){
                                        if("f_tbbh".equals(taskField.f_fieldname)){
                                            taskField.setValue(xfjbBackEntitiy.getCode());
                                            // Leaves both loops once f_tbbh is set, so later
                                            // entities with the same id are ignored.
                                            break label;
                                        }
                                    }
                                }
                            }
                        }

                    }


                }

                //zjd任务则根据回传编码更新图斑编号等字段
                if("zjd".equals(taskInfo.f_remark)){

                    List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                    if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                        label:for(XfjbBackEntitiy xfjbBackEntitiy : xfjbBackEntitiys){
                            if(taskId.equals( xfjbBackEntitiy.getId())){
                                if(!TextUtils.isEmpty(xfjbBackEntitiy.getCode())){
                                    int nNum=0;

                                    for(TaskField taskField:list){
                                        if("f_tbbh".equals(taskField.f_fieldname)){
                                            taskField.setValue(xfjbBackEntitiy.getCode());
                                            nNum++;
                                        }
                                        if("f_bdcdydm".equals(taskField.f_fieldname)){
                                            // The registered code gets the fixed suffix
                                            // "F99990001" appended, so code "ABC" stores
                                            // "ABCF99990001" in f_bdcdydm.
                                            taskField.setValue(xfjbBackEntitiy.getCode()+"F99990001");
                                            nNum++;
                                        }
                                        if("f_zdsxh".equals(taskField.f_fieldname)){
                                            // f_zdsxh takes the code from index 14 onward only
                                            // when the code is longer than 14 characters, so a
                                            // 19-character code keeps its last 5; a shorter code
                                            // leaves the field as it was, but it still counts
                                            // towards the three hits.
                                            if(xfjbBackEntitiy.getCode().length()>14){
                                                taskField.setValue(xfjbBackEntitiy.getCode().substring(14));
                                            }
                                            nNum++;

                                        }
                                        if(nNum == 3){
                                            break;
                                        }
                                    }
                                    // Only the first entity whose id matches and whose code is
                                    // non-empty is applied, even if some of the three fields were
                                    // not found.
                                    break label;
                                }
                            }
                        }

                    }


                }


                // The local record is rewritten only after the fields above are changed, keyed by
                // f_id.
                if(dataManager.updateData(configTaskTuban, "f_id =? " ,
                        new String[]{taskId})){

                    //同时关联的媒体信息也更新
                    boolean b = dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )"
                            , new String[]{taskId, String.valueOf(1),
                                    String.valueOf(2), String.valueOf(3)});

                    // A failed media update only warns; the upload still counts as successful.
                    if(!b) {
                        ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                    }
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT)
                            .show();
                    // Other screens learn of the upload through this broadcast, keyed by the
                    // task's bizid.
                    Intent intent = new Intent("task.uploaded");
                    intent.putExtra("bizid", taskInfo.f_bizid);
                    mContext.sendBroadcast(intent);

                }else{
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败"
                            + strErr.toString(), Toast.LENGTH_SHORT).show();
                    // Returning here skips viewBack, so after a failure the user stays on the
                    // detail page.
                    return;
                }

                Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT)
                        .show();

                // Only the success path closes the page.
                viewBack();
            } else if (msg.what == 112) {
                // For message 112 the failure text travels in msg.obj as a String.
                String error = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "上传失败：" + error, Toast.LENGTH_SHORT)
                        .show();

            } else if (msg.what == 113) {
                // For message 113 arg1 and arg2 are passed straight to the dialog's progress.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };

    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    public ConfigTaskTubanDetailMgr(Context context, ViewGroup parent,
                                    MgrRegistry parentReg) {
        super(context, parent, parentReg);
        // The context must be a MainActivity, or this cast throws.
        m_proj = ((MainActivity) context).getBaseProjection2();
        getGps();
    }

    /**
     * Field initialisers run after the super constructor, so mContext is read here after
     * BaseLayout has set it; it must also be a MainActivity.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();


    private String mShareId;
    private String mChatMsgId;


    private StringBuffer strErr = new StringBuffer();

    private void bindClick(){
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        tab2TitleView.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        view_draw.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed and any focused EditText gives up focus before the sync
                // tip is shown.
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                if(((Activity) mContext).getCurrentFocus()!=null){
                    if(((Activity) mContext).getCurrentFocus() instanceof EditText){
                        ((Activity) mContext).getCurrentFocus().clearFocus();
                    }
                }
                showSyncTip(view);
            }
        });

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        changePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);



        //录音相关监听
        audioRecordBt.setMaxRecordTime(180);
        checkAudioRecordPermission();


        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Permission is checked on every touch because it can be revoked while the page is
                // open; the button's flag is kept in step with it.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {

                    if(!audioRecordBt.hasRecordPermission()) {
                        audioRecordBt.setHasRecordPromission(true);
                    }
                } else {
                    if(audioRecordBt.hasRecordPermission()) {
                        audioRecordBt.setHasRecordPromission(false);
                    }

                    Toast toast = Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT);
                    toast.show();
                    checkAudioRecordPermission();
                }
                // Returning false leaves the event to the button's own touch handling, so
                // recording still works.
                return false;
            }
        });

        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onTouchUp() {
                // 长按结束后恢复滑动
                scrollLayout.setEnable(true);
            }

            @Override
            public void onTouchDown() {
                // 长按时禁止滑动
                scrollLayout.setEnable(false);
            }
        });

        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {
            @Override
            public void onRecordFinish(float longtime, final String filePath) {
                // With no situation fragment the finished recording is not saved or shown.
                if (null != situationFragment) {
                    // The dialog is created once and reused for later recordings.
                    if (null == mProgress) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();
                    Observable.<Media>create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                            MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (null != player) {
                                // The player is used only to read the length and is released at
                                // once; the length is in milliseconds.
                                int duration = player.getDuration();
                                player.release();
                                // Whole seconds, rounded down, with a floor of one: 2500 ms gives
                                // 2 and 400 ms gives 1.
                                if (duration / 1000 != 0) {
                                    duration = duration / 1000;
                                } else {
                                    duration = 1;
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                media.setType(3);
                                media.setTime(System.currentTimeMillis() + "");
                                media.setTimeLength(duration);

                                // The audio is linked to the tuban by its f_id, the same id the
                                // upload uses for f_galleryid.
                                media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));

                                //服务端相对路径：media/用户id/图斑id/时间/类型/文件名
                                File file = new File(filePath);
                                media.setServerpath("media/" + mApp.getUserID()
                                        + "/" + tuBanKeyValue.get("f_id") + "/"
                                        + media.getTime() + "/" +
                                        3 + "/"
                                        + file.getName());


                                emitter.onNext(media);
                                emitter.onComplete();
                            } else {
                                // MediaPlayer.create returns null when the file cannot be opened,
                                // which is reported as an error.
                                emitter.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.<Media>transformerToMain())
                            .subscribe(new Consumer<Media>() {
                                @Override
                                public void accept(Media media) throws Exception {
                                    if (null != mProgress && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    // The record is inserted before the fragment shows it, so the
                                    // list only shows audio that was saved.
                                    if (!dataManager.insertMedia(media, error)) {
                                        Toast.makeText(mContext, "保存语音失败："
                                                + error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        situationFragment.addAudio(media);
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (null != mProgress && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });

        //保存确认共享
        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareTask(mShareId);
            }
        });

        //取消共享
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMyShareTask(mShareId);
            }
        });

        // This layout is hidden before the next one is shown with the same task and tuban.
        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getSnapToTaskMgr().showLayout(taskInfo, configTaskTuban);
            }
        });


    }

    //取消共享确认
    private void afterCancelShareGallery(String msgId) {
        // The button is disabled before the update, so it stays disabled even if the update fails.
        bottomCancelShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                2,
                null,
                msgId,
                error)) {
            // shareoper 2 marks a cancel; the receivers get the chat message id, not the share id.
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }

    }
    //保存确认共享
    private void afterSaveGallery(String msgId, String localId) {
        // The button is disabled first so the save cannot be sent twice.
        bottomSaveShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                1,
                localId,
                msgId,
                error)) {
            // shareoper 1 marks a save, and localId is stored against the message.
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }


    private void cancelMyShareTask(final String Id) {
        // An empty share id only shows a message; nothing is sent.
        if (TextUtils.isEmpty(Id)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");

        } else {
            // Created once and reused for later cancels.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog,
                        ProgressDialog.STYLE_SPINNER);
            }

            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            Observable.<String>create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter)
                        throws Exception {

                    // The server call runs in the subscribe block; its error text goes into the
                    // shared error buffer and becomes the Throwable message.
                    if (mApp.getSurveyLogic().cancelMyShareTask(Id, error)) {
                        emitter.onNext("取消成功！");
                    } else {
                        emitter.onError(new Throwable(error.toString()));
                    }
                }
            }).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The server cancel is keyed by the share id, but the local message update
                    // uses mChatMsgId.
                    afterCancelShareGallery(mChatMsgId);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
