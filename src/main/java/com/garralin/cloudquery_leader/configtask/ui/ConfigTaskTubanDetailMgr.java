/*
 * Runs the detail panel for one record of a configured task over the map. showLayout(taskInfo,
 * tuban, ...) must come first: it sets taskInfo, configTaskTuban and dataManager, copies key field
 * values into the tuBanKeyValue string map, loads medias and adds the photo, situation, optional
 * second situation and jbxx fragments chosen by f_remark and the task-type checks. The record's
 * shape, center and media markers are drawn on a private vector layer. Edits reach the database
 * through saveTemp, backBtnClick and the refresh*LayerDatas callbacks, which write both the
 * TaskField list and the string map. Upload, sync, share, video and cloud requests run off the UI
 * thread.
 */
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
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import app.location2.LocationStateUpdater;
import app.location2.LocationOverlay;
import org.json.JSONException;
import org.json.JSONObject;
import app.log.LogUtils2;
import android.util.Log;
import android.widget.FrameLayout;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.ScreenPos;
import org.json.JSONArray;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.garralin.cloudquery_leader.VideoCallRequest;
import app.videocache.VideoDb;
import app.dialog.SuccessDialog;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdhcPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.vividsolutions.jts.io.WKBReader;
import java.util.Hashtable;
import android.text.Html;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import android.content.BroadcastReceiver;
import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdWy3Fragment;
import java.text.NumberFormat;
import app.db2.RegionDb;
import android.content.IntentFilter;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjSwdyxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoWyxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskDcwyFragment;
import com.garralin.cloudquery_leader.configtask.util.ChangeMediaTypetypeListener;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.vectorelements.Billboard;

public class ConfigTaskTubanDetailMgr extends BaseLayout
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * The task of the shown record, set by showLayout. Its f_remark and the isZjd, isGdzldj and
     * isGdhc checks pick the fragments, labels, button sets and save rules used throughout this
     * class.
     */
    ConfigTaskInfo taskInfo;
    /**
     * The record being edited. Its TaskField list is what dataManager inserts or updates, so any
     * change meant to persist must be written into these fields, not only into tuBanKeyValue.
     */
    ConfigTaskTuban configTaskTuban;
    /**
     * Created in showLayout from dbPath, the task's table name and the record's fields. All record
     * and media reads and writes of this panel go through it.
     */
    ConfigTaskDataManager dataManager;
    /**
     * Out-buffer for error text from media and chat database calls. Several paths pass it in and
     * then show its contents in a toast.
     */
    StringBuffer error = new StringBuffer();

    /**
     * String copies of selected field values, filled in showLayout and rewritten by the refresh
     * methods. Values are strings, so status 4 is tested as "4". f_lon and f_ismycreate go in
     * through String.valueOf, so a null field value appears as the text "null", while most other
     * keys store a real null. Keys read with .equals on the result, such as f_status and
     * f_ismycreate, must be present.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private LinearLayout photoSnapDetail;
    private View dikuaiImg;
    private LinearLayout task_2_task;
    private LinearLayout task_detail_video_ll;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private ScrollLayout scrollLayout;
    private AudioRecordButton audioRecordBt;
    /**
     * Fragment of the situation tab. The audio recorder saves a recording only while this is
     * non-null, and then hands the new media to its addAudio.
     */
    BaseWithAudioFragment situationFragment;
    private View tab2TitleView;
    /**
     * Map projection taken from MainActivity. It is used for every conversion between geographic
     * points and map positions in this panel.
     */
    private Projection m_proj;

    /**
     * Created anew by each uploadData call. mHandler dismisses it when the upload ends, on success
     * or on failure.
     */
    private DataExportDialog uploadDialog;

    /**
     * Photo action buttons of the bottom bar. onClick forwards their clicks to photoFragment, and
     * setBottomActionVisiable toggles the delete and save buttons.
     */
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
    /**
     * Progress dialog for audio saving and for the shape refresh in refreshLayerDatasBeifen. It is
     * created lazily and then kept.
     */
    private ProgressDialog mProgress;
    /**
     * Shared progress dialog for the sync, share, cloud query and video requests. Whichever path
     * runs first creates it, so its style depends on that path. Each user overwrites the title or
     * message before calling show.
     */
    ProgressDialog mProgressDialog;

    /**
     * Receives messages from the upload started in uploadData. Code 111 updates the record after a
     * finished upload, 112 carries an error text in obj, and 113 passes progress as arg1 and arg2
     * to the upload dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Marks the record after upload: f_status becomes 4, f_changeshape becomes 0 and f_id
            // is read. The loop stops once all three names have been seen, which relies on each
            // name occurring once in the list.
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
                    if (num == 3) break;
                }

                // Without an f_id the returned codes cannot be matched and the row cannot be
                // updated, so the upload is reported as failed with strErr.
                if (null == taskId) {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败"
                            + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                //如果是调查外业且业务号不为空则更新图斑编号
                if("dcwy".equals(taskInfo.f_remark)){

                    // For dcwy tasks the upload manager's returned entities are searched for this
                    // record's id. The first one with a non-empty code writes that code into
                    // f_tbbh, and break label leaves both loops at once.
                    List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();

                    if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                        label:for(XfjbBackEntitiy xfjbBackEntitiy : xfjbBackEntitiys){
                            if(taskId.equals( xfjbBackEntitiy.getId())){
                                if(!TextUtils.isEmpty(xfjbBackEntitiy.getCode())){

                                    for(TaskField taskField:list){
                                        if("f_tbbh".equals(taskField.f_fieldname)){
                                            taskField.setValue(xfjbBackEntitiy.getCode());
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

                    // For zjd tasks the returned code fills three fields. f_tbbh gets it as is,
                    // f_bdcdydm gets it with "F99990001" appended, and f_zdsxh gets the part after
                    // index 14 when the code is longer than 14 characters; a 19-character code
                    // gives f_zdsxh its last 5 characters. f_zdsxh counts toward nNum even when
                    // the code is too short, so the loop still stops after three names.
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
                                            taskField.setValue(xfjbBackEntitiy.getCode()+"F99990001");
                                            nNum++;
                                        }
                                        if("f_zdsxh".equals(taskField.f_fieldname)){
                                            if(xfjbBackEntitiy.getCode().length()>14){
                                                taskField.setValue(xfjbBackEntitiy.getCode().substring(14));
                                            }
                                            nNum++;

                                        }
                                        if(nNum == 3){
                                            break;
                                        }
                                    }
                                    // Only the first entity that matches this record and carries a
                                    // code is applied.
                                    break label;
                                }
                            }
                        }

                    }


                }


                // Writes the changed fields back by f_id. Only on success are this record's media
                // of types 1, 2 and 3 marked through updateMediaStatus(true, ...). A failure there
                // shows a toast, but the upload is still reported as successful.
                if(dataManager.updateData(configTaskTuban, "f_id =? " ,
                        new String[]{taskId})){

                    //同时关联的媒体信息也更新
                    boolean b = dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )"
                            , new String[]{taskId, String.valueOf(1),
                                    String.valueOf(2), String.valueOf(3)});

                    if(!b) {
                        ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                    }
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT)
                            .show();
                    // Broadcasts "task.uploaded" carrying the task's bizid once the record row has
                    // been updated.
                    Intent intent = new Intent("task.uploaded");
                    intent.putExtra("bizid", taskInfo.f_bizid);
                    mContext.sendBroadcast(intent);

                }else{
                    // If the row update fails, the panel stays open and only the failure toast
                    // appears.
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败"
                            + strErr.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The panel closes only after the success path has run to its end.
                viewBack();
            } else if (msg.what == 112) {
                // This local error hides the field of the same name. It holds the text the sender
                // put in obj.
                String error = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(mContext, "上传失败：" + error, Toast.LENGTH_SHORT)
                        .show();

            } else if (msg.what == 113) {
                // arg1 and arg2 are forwarded unchanged to the dialog's progress display.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Out-buffers filled by each addNewCloudQuery call in sendNewCloudQuery with the area code,
     * the location name and the id the server returns. They are read right after each call, inside
     * the same loop iteration.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    /**
     * The context must be a MainActivity, because the constructor and several fields cast it. The
     * projection and the GpsUtils instance are fetched here once and kept for the manager's
     * lifetime.
     */
    public ConfigTaskTubanDetailMgr(Context context, ViewGroup parent,
                                    MgrRegistry parentReg) {
        super(context, parent, parentReg);
        m_proj = ((MainActivity) context).getBaseProjection2();
        getGps();
    }

    /**
     * Field initializers run after super(...), so this cast relies on mContext already holding the
     * MainActivity by then.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();


    /**
     * Share data set by the ten-argument showLayout and cleared in destroyLayout. mShareId is the
     * id sent to the share calls; mChatMsgId names the chat message updated afterwards.
     */
    private String mShareId;
    private String mChatMsgId;


    /**
     * Error buffer shared by the upload, cloud query, share and save paths, including those on
     * background threads.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Attaches all click and touch listeners. It reads view fields, so initUI must have looked
     * them up first; initUI calls it right after doing so.
     */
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
        // The sync icon first hides the soft keyboard and drops focus from any focused EditText,
        // then opens the sync options popup.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Runs the permission check once while listeners are bound. The 180 above is passed as the
        // recorder's maximum record time.
        checkAudioRecordPermission();


        // Each touch re-reads the RECORD_AUDIO grant and keeps the button's own permission flag in
        // step with it. Returning false leaves the event to the button, so recording still depends
        // on that internal flag.
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                return false;
            }
        });

        // While the record button is held the sliding panel is locked, so a long press does not
        // drag the panel; releasing the button unlocks it.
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

        // Turns a finished recording into a media row. Nothing happens when situationFragment is
        // null, because there is then no fragment to show the audio in.
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.OnRecordFinishListener() {
            @Override
            public void onRecordFinish(float longtime, final String filePath) {
                if (null != situationFragment) {
                    if (null == mProgress) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();
                    Observable.<Media>create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                            // MediaPlayer.create returns null when the file cannot be opened,
                            // which leads to the error branch. Otherwise the duration in
                            // milliseconds becomes whole seconds, with a floor of one: 800 ms
                            // gives 1 and 2500 ms gives 2.
                            MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (null != player) {
                                int duration = player.getDuration();
                                player.release();
                                if (duration / 1000 != 0) {
                                    duration = duration / 1000;
                                } else {
                                    duration = 1;
                                }
                                // The media gets a fresh UUID, type 3 and the current time in
                                // milliseconds as text, and is tied to the record through its
                                // f_id.
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                media.setType(3);
                                media.setTime(System.currentTimeMillis() + "");
                                media.setTimeLength(duration);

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
                                emitter.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.<Media>transformerToMain())
                            .subscribe(new Consumer<Media>() {
                                @Override
                                public void accept(Media media) throws Exception {
                                    // The media is inserted first and is added to the fragment
                                    // only when the insert worked, so this path does not list
                                    // audio that is missing from the database.
                                    if (null != mProgress && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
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
                                    // Errors, including the unreadable-file case, close the dialog
                                    // and show the message. String.valueOf keeps a null message
                                    // from failing.
                                    if (null != mProgress && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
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

        // Hides this panel and hands the task and the record to the snap-to-task manager.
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
        // Disabling the button first keeps a second tap from repeating the cancel. The chat
        // message is then marked with share state 2 and no local id, and "share.oper" is broadcast
        // with the message id and that state.
        bottomCancelShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                2,
                null,
                msgId,
                error)) {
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
        // Same as the cancel case, but with share state 1 and the local record id, which is the
        // f_id under which the shared record was saved.
        bottomSaveShareBtn.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                1,
                localId,
                msgId,
                error)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }


    /**
     * Cancels the share with the given id on a background thread through SurveyLogic. Success
     * updates the chat message named by mChatMsgId, not the share id; failure shows the text
     * collected in error.
     */
    private void cancelMyShareTask(final String Id) {
        if (TextUtils.isEmpty(Id)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");

        } else {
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

    private ViewGroup snapDetailLayout;

    private RelativeLayout snapDetailWidgets;

    private TextView wyTitle;

    private TextView tab2TitleTv;

    private TextView photoTitle;

    private TextView tvDikuai;

    private ImageView ivDikuai;

    private TextView tv_draw;

    private LinearLayout bottomActionLayout;

    private LinearLayout bottomAction;

//底块对应的小图
    private ImageView task_detail_video_iv;

//视频
    private TextView task_detail_video_tv;

    private ImageView iv_satellite;

    private TextView tv_satellite;

    /**
     * Media drawn for this record. It is filled from the database or from onlineMedias in
     * showLayout, reloaded by refreshLayerDatas(boolean) and updated by showMediaLayer, which
     * replaces entries that have the same id.
     */
    private List<Media> medias = new ArrayList<>();

    /**
     * Data source of the panel's own map layer. It holds the shape, the center marker, the media
     * markers and the footprint polygons, and clear() on it removes them all from the map.
     */
    LocalVectorDataSource m_vdsPolygon = null;

    /**
     * Layer added to the map by initLayer. A previous layer is removed first, so this manager
     * keeps at most one such layer on the map.
     */
    private VectorLayer m_layerPolygon = null;

    /**
     * Panel height in the open state: half the real screen height plus 54 dp. On a 2000 px screen
     * at density 3 that is 1000 + 162 = 1162 px. It is also used to shift the map focus above the
     * panel.
     */
    private int maxOffset;

    /**
     * Height left visible when the panel is pushed to its exit state: 104 dp.
     */
    private int exitOffset;

    /**
     * True while a shared record is previewed without local storage. Media then come from
     * onlineMedias, sync and cloud queries are refused, and only the save-share button is shown.
     */
    private boolean mIsOnlinePreview = false;

         //是否是在线预览
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    /**
     * GPS helper fetched in the constructor. The satellite listener is added in initUI and removed
     * when the layout is torn down.
     */
    private GpsUtils mGpsUtils;

    /**
     * Location overlay taken lazily from the app. chooseWorkArea and locate read the current point
     * from it.
     */
    private LocationOverlay myLocationOverlay;

//定位

    private List<RegionEntity> workAreaList = new ArrayList<>();

    /**
     * Region picked by chooseWorkArea. locateToMyWorkArea moves the map to it, and
     * refreshAndChooseWorkArea resets it.
     */
    private RegionEntity chosenRegion;

    /**
     * 确定归属行政区
     */
    private void chooseWorkArea() {
        // Picks chosenRegion in three steps. A non-empty f_xzqdm selects the region with that
        // code; otherwise the current location picks the first region whose box strictly contains
        // it; failing both, the first region is used. For example, with no code and a location at
        // lon 103.8, lat 36.0, a region with xmin 103, xmax 104, ymin 35, ymax 37 is chosen. The
        // final check also applies when a code was given but matched no region.
        if (workAreaList == null || workAreaList.size() == 0) {
            return;
        }
        String xzqdm = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }
        //1、如果底图中有行政编码
        if (!TextUtils.isEmpty(xzqdm)) {
            for (RegionEntity entity : workAreaList) {
                if (xzqdm.equals(entity.getCode())) {
                    chosenRegion = entity;
                    break;
                }
            }
        }
        //2、底图中没有行政编码，获取定位信息
        else {
            double lon = 0;
            double lat = 0;
            if (myLocationOverlay == null)
            {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            if (myLocationOverlay != null) {
                AtomicInteger rstLocState = new AtomicInteger();
                // The updater writes a state into rstLocState. States 3 and 1 are skipped, which
                // leaves lon and lat at 0, so only the default region can be chosen.
                LocationStateUpdater.updateLocationState(myLocationOverlay,
                        Common.IS_LOCATE_BY_CELL,
                        mApp.getGaodeLocation(), 60000L,
                        mApp.getGaodedLocationTime(),
                        200, rstLocState);//更新状态
                if (rstLocState.get() == 3
                        || rstLocState.get() == 1)//错误或无效
                {
                } else {
                    GeoPoint loc = myLocationOverlay.getCurrentPoint();
                    // A point with a zero latitude or longitude in E6 units is treated as having
                    // no position.
                    if (loc == null || loc.getLatitudeE6() == 0 || loc.getLongitudeE6() == 0)//错误或无效
                    {
                    } else {
                        // When the app uses GCJ-02, the location is converted before it becomes
                        // lon and lat for the box test.
                        MapPos mapPos = PubDef.GeoPointToMapPos84((mApp.is_gcj02) ? GCJ02Util.gps84ToGcj02Geo(loc) : loc);
                        lon = mapPos.getX();
                        lat = mapPos.getY();
                    }
                }
            }
            //判断定位经纬度是否在任一行政区内，确定其归属行政区
            if (lon > 0 && lat > 0) {
                // The boundaries are exclusive: a point lying exactly on xmin or xmax matches no
                // region.
                for (RegionEntity entity : workAreaList) {
                    if (lon < entity.getXmax() &&
                            lon > entity.getXmin() &&
                            lat < entity.getYmax() &&
                            lat > entity.getYmin()) {
                        chosenRegion = entity;
                        break;
                    }
                }
            }
            //3、定位经纬度也没落在任何行政区内， 设置默认行政区
            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }
        }
        if (chosenRegion == null) {
            chosenRegion = workAreaList.get(0);
        }
    }

    /**
     * Deletes this record's type-6 media rows, which are the rows refreshDrawView reads as the
     * sketch. The shape refresh methods call it before refreshDrawView.
     */
    private void deleteDrawScreenShot() {
        String selection = "f_galleryid=? and f_type = ?";
        String[] selectionArgs = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia(selection, selectionArgs);
    }

    /**
     * 聚焦并缩放到Gallery对应的区域 优先聚焦到其挂载的区域，如果没有则聚焦到其照片所在的区域
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        // Collects the points of both the gallery's shape and shape1 and fits the map to them.
        // Only when both give no points are the type-1 media positions used, converted to E6
        // integers (36.123456 becomes 36123456). Returns false for a null gallery or when no point
        // was found.
        if (gallery == null) {
            return false;
        }

        ArrayList<GeoPoint> points = new ArrayList<>();
        ArrayList<GeoPoint> geoPointsTemp1 = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> geoPointsTemp2 = MapUtil.getGeoPointList(gallery.getShape1());
        if (geoPointsTemp1 != null) {
            points.addAll(geoPointsTemp1);
        }
        if (geoPointsTemp2 != null) {
            points.addAll(geoPointsTemp2);
        }
        if (CollectionUtil.isNotEmpty(points)) {//优先聚焦到底块的范围
            zoomToBound(points);
            return true;
        } else {//如果底块没有点，则聚焦到照片所在的位置

            ArrayList<GeoPoint> pList = new ArrayList<>();
            for (Media media : medias) {
                if (media.getType() == 1) {
                    pList.add(new GeoPoint((int) (media.getLat() * 1e6), (int) (media.getLon() * 1e6)));
                }
            }
            if (CollectionUtil.isNotEmpty(pList)) {
                zoomToBound(pList);
                return true;
            }
        }
        return false;
    }

    /**
     * Marker style from a drawable id, scaled with DPI at size 26. It is used for the type-5 and
     * type-7 markers in both normal and selected form.
     */
    private MarkerStyleBuilder getPlaneMSB(int classification) {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, classification));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(26);
        return markerStyleBuilder;
    }

    /**
     * Default arrow marker style, size 18, for type-1 and type-2 media.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    /**
     * Center-point marker style, size 18, with anchor point 0,0.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        markerStyleBuilder.setAnchorPoint(0, 0);
        return markerStyleBuilder;
    }

    /**
     * Selected arrow style, size 18. setArrowMSEL swaps it in, and it is also used for the playing
     * marker of non-type-7 videos.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    /**
     * Builds a closed JTS polygon by repeating the first coordinate at the end, so 40 positions
     * give 41 coordinates. JTS needs at least four coordinates in a ring, so fewer than three
     * positions fail.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> listSelect) {
        Coordinate[] coords = new Coordinate[listSelect.size() + 1];
        for (int i = 0; i < listSelect.size(); i++) {
            coords[i] = new Coordinate(listSelect.get(i).getX(), listSelect.get(i).getY());
        }
        // Closing the ring is required by JTS, which rejects a LinearRing whose first and last
        // points differ.
        coords[coords.length - 1] = coords[0];
        GeometryFactory fac = new GeometryFactory();
        return fac
                .createPolygon(
                        fac.createLinearRing(coords),
                        null);
    }

    /**
     * Replaces the panel's layer. Any old layer is removed from the map, then a new
     * KD-tree-indexed data source and layer are added and made visible. The click listener returns
     * false, so clicks on these elements are not consumed here.
     */
    private void initLayer() {
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                return false;
            }
        });
    }

    /**
     * Inflates the panel once and looks up every view; later calls reuse the inflated tree. It
     * then configures the sliding layout, binds listeners and sets up the map layer, so it must
     * run before any method that touches views or m_vdsPolygon.
     */
    private void initUI() {
        if (snapDetailLayout == null) {
            snapDetailLayout = ((ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null));
        }
        backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_config_task_detail);
        scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);//底块详情滑动UI
        photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);

        wyTitle = (TextView) snapDetailLayout.findViewById(R.id.wyTitle);
        tab2TitleTv = (TextView) snapDetailLayout.findViewById(R.id.tab_2_tv);
        tab2TitleView = snapDetailLayout.findViewById(R.id.tab_2);
        photoTitle = (TextView) snapDetailLayout.findViewById(R.id.tv_photo_title);
        wjbsJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        iv_satellite = (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = (TextView) snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        // The satellite listener object is created once, but it is registered again on every
        // initUI call.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {

                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        if (mGpsUtils != null) {
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        }
        //多组按钮
        snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        ivSync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);

        bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
        changePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.change_photo_real);
        backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);

        // The open and exit heights are stored so that onContentLayoutHeightChange and
        // showLayoutFromStack can apply them again.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The panel starts open, and refreshWidgetLoc below moves the map widgets to match that
        // state.
        scrollLayout.setToOpen();

        bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);

        bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);
        task_2_task = (LinearLayout) snapDetailLayout.findViewById(R.id.task_2_task);
        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        ivDikuai = (ImageView) snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
        view_draw = snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw = (TextView) snapDetailLayout.findViewById(R.id.tv_draw);
        task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = (ImageView) snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = (TextView) snapDetailLayout.findViewById(R.id.task_detail_video_tv);
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        // initLayer replaces the polygon layer each time initUI runs.
        initLayer();
    }

    /**
     * Shows the shared progress dialog with a title and runs CloudInfoFetcher on a background
     * thread with this manager and both flags. The dialog is not dismissed here.
     */
    private void getCloudTaskInfo(boolean isAgain, boolean isSync) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new CloudInfoFetcher(this, isAgain, isSync));
    }

    /**
     * 构造要展示的分析类型json
     */
    private String getDistplayAnalyzeTypeJson(String cloudData) {
        // Returns a JSON object with one key, the display name of analyze mode 1, mapped to
        // cloudData. If put throws, the exception is only printed and "{}" is returned.
        JSONObject json = new JSONObject();
        try {
            json.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), cloudData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    //导航 1-百度 其他-高德
    private void intoGuideMap(int mode, PubDef.GwPoint point) {
        // Opens a navigation app by URI. Mode 1 builds a navi URI with the point's latitude and
        // longitude after the SurveyLogic check for that app succeeds; any other mode builds a
        // route URI with dlat and dlon. A failed check shows and logs the error and opens nothing.
        Intent intent = new Intent();
        StringBuffer sErr = new StringBuffer();
        Uri uri;
        if (mode == 1) {
            if (mApp.getSurveyLogic().getBaiDu(point, sErr)) {
                uri = Uri.parse("baidumap://map/navi?location=" + point.dLat + "," + point.dLon);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + sErr.toString());
                LogUtils2.writeCrashLog(mContext, "百度导航失败" + sErr.toString());
                return;
            }
        } else {
            if (mApp.getSurveyLogic().getGaoDe(point, sErr)) {
                uri = Uri.parse("androidamap://route?sourceApplication=softname" + "&dlat=" + point.dLat + "&dlon=" + point.dLon
                        + "&dname=目的地&dev=0&m=0&t=2&showType=1");
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + sErr.toString());
                LogUtils2.writeCrashLog(mContext, "高德导航失败" + sErr.toString());
                return;
            }
        }
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    /**
     * Finds a destination point. A shape (f_shape1 if set, else f_shape) gives its bound center,
     * or the average of its E6 points when the bound has no center. Without a shape, positive
     * f_lon and f_lat are used; otherwise the first type-1 media, taken from memory in preview or
     * from the database. If nothing is found the point stays at 0,0, which navToGallery rejects.
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint gwPoint = new PubDef.GwPoint();
        String key = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? "f_shape" : "f_shape1";//shape1为空 则取shape
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(tuBanKeyValue.get(key));
        if (list != null) { //有底块。
            GeoBound geoBound = new GeoBound(list);
            if (geoBound.mGeoCenter != null) {
                gwPoint = PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            } else {
                double lon = 0;
                double lat = 0;
                for (int i = 0; i < list.size(); i++) {
                    lat = lat + list.get(i).getLatitudeE6();
                    lon = lon + list.get(i).getLongitudeE6();
                }
                // The averages are cast to int before dividing by 1e6. For example, E6 longitudes
                // 103000000, 103000002 and 103000004 average to 103000002, giving 103.000002.
                lon = lon / list.size();
                lat = lat / list.size();
                gwPoint.dLon = (int) lon / 1e6;
                gwPoint.dLat = (int) lat / 1e6;
            }
        } else if (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0) {//有经纬度
            gwPoint.dLon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            gwPoint.dLat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        } else {//拿照片的经纬度
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        gwPoint.dLon = media.getLon();
                        gwPoint.dLat = media.getLat();
                        break;
                    }
                }
            } else {
                List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : mediaList) {
                    if (media.getType() == 1) {
                        gwPoint.dLon = media.getLon();
                        gwPoint.dLat = media.getLat();
                        break;
                    }
                }
            }
        }
        return gwPoint;
    }

    /**
     * Applies the current status again so that new offsets take effect. Statuses other than these
     * three are ignored.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }

    /**
     * Map focus recorded by the previous locate call. It is used to skip re-centering when the
     * focus has barely moved.
     */
    private GeoPoint lastLoca;

 // 图斑对应属性

    final boolean locate(boolean onlyWarnOnFailure) {
        // Centers on the user's location. Location state 3 returns false, and state 1 only warns
        // and continues; the argument only decides whether these toasts appear. If the map focus
        // is within 10 E6 units (0.00001 degrees) of lastLoca on both axes, it returns true
        // without moving. Otherwise it zooms to the user's point at level 16. The focus stored in
        // lastLoca is the one after zooming when a previous value existed, and the one before
        // zooming on the first call.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L,
                mApp.getGaodedLocationTime(), 200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (onlyWarnOnFailure) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        } else if (locWarnType.get() == 1) {
            if (onlyWarnOnFailure) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        MapPos moc = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, moc);
        if (lastLoca != null) {
            if (Math.abs(lastLoca.getLongitudeE6() - geoPoint.getLongitudeE6()) <= 10 &&
                    Math.abs(lastLoca.getLatitudeE6() - geoPoint.getLatitudeE6()) <= 10) {
                return true;
            }
            //变化过大，需要适当调整一下经纬度
            GeoPoint mlp = myLocationOverlay.getCurrentPoint();//用户的位置
            zoomToCenter(mlp, 16);

            MapPos moc2 = ((MainActivity) mContext).getMapView().getFocusPos();
            geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, moc2);
        } else {
            GeoPoint mlp = myLocationOverlay.getCurrentPoint();//用户的位置
            zoomToCenter(mlp, 16);
        }
        lastLoca = geoPoint;

        return true;
    }

    /**
     * Moves the map so the point shows above the open panel instead of at screen center. It
     * measures the latitude of the full screen's bottom and of the bottom of the area above the
     * panel, then shifts the focus by half their difference. For example, with the full-screen
     * bottom at E6 latitude 36000000 and the upper-area bottom at 36010000, the focus lands 5000
     * E6 units south of the point, so the point appears higher on screen.
     */
    private void moveToCenter(GeoPoint od) {
        // The input is WGS84 and is converted here, so callers must not convert it first.
        if (mApp.is_gcj02) {
            od = GCJ02Util.gps84ToGcj02Geo(od);
        }
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));

        MapPos mapPosTL = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos mapPosBR = ((MainActivity) mContext).getMapView().screenToMap(bottomRight);
        GeoPoint geoPointTL = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosTL);//左上角
        GeoPoint geoPointBR = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosBR);//右下角

        // The bottom of the upper area lies maxOffset minus 44 dp above the screen bottom.
        ScreenPos bottomRight2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset -  DensityUtil.dip2px(mContext, 44)));
        MapPos mapPosBR2 = ((MainActivity) mContext).getMapView().screenToMap(bottomRight2);
        GeoPoint geoPointBR2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosBR2);//右下角

        int lon = od.getLongitudeE6();
        int lat = (int) (od.getLatitudeE6() + (geoPointBR.getLatitudeE6() - geoPointTL.getLatitudeE6()) * 1.0f / 2 - (geoPointBR2.getLatitudeE6() - geoPointTL.getLatitudeE6()) * 1.0f / 2);
        GeoPoint tlp = new GeoPoint(lat, lon);
        MapPos moc2 = PubDef.getPosOnMapFromGeoPoint(m_proj, tlp);
        ((MainActivity) mContext).getMapView().setFocusPos(moc2, 0.5f);
    }

    /**
     * Needs online login and a network. The destination comes from getGalleryCenter. When both
     * navigation apps are installed the user picks one in showGuideDialog; when only one is
     * installed it opens directly with mode 1 or 2; when neither is, a message is shown and
     * logged.
     */
    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        final PubDef.GwPoint point = getGalleryCenter();
        // A zero on either axis means getGalleryCenter found no point.
        if (point.dLat == 0 || point.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            //都有安装时，弹出对话框让用户选择
            showGuideDialog(point);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, point);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, point);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogUtils2.writeCrashLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * Reloads the work regions and picks one. chosenRegion and the list are cleared first, so
     * chosenRegion stays null until a list arrives. When offline or without a network, the regions
     * are read from SharedPreferences and the choice is made at once.
     */
    private void refreshAndChooseWorkArea() {
        chosenRegion = null;
        workAreaList.clear();
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            //离线状态下，直接取登录下载区域数据
            String userid = mApp.getUserID();
            // The stored value is a JSON array under the task's bizid, in the preference file
            // named "file_task_region" plus the user id. Entries look like
            // {"code":..,"name":..,"x":..,"y":..,"xmin":..,...}; x and y are read as strings and
            // then parsed, while the box values are read as numbers.
            String taskregions = (String) SharedPrefrencesUtil.getData(mContext,
                    "file_task_region" + userid, taskInfo.f_bizid, "");
            if (!TextUtils.isEmpty(taskregions) && !taskregions.equals("null")) {
                JSONArray ja;
                try {
                    ja = new JSONArray(taskregions);
                    if (ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            RegionEntity entity = new RegionEntity();
                            JSONObject temp = (JSONObject) ja.get(i);
                            if (temp.has("code")) {
                                entity.setCode(temp.getString("code"));
                            }
                            if (temp.has("name")) {
                                entity.setName(temp.getString("name"));
                            }
                            if (temp.has("x")) {
                                entity.setLon(StringUtil.getDouble(temp.getString("x"), 0d));
                            }
                            if (temp.has("y")) {
                                entity.setLat(StringUtil.getDouble(temp.getString("y"), 0d));
                            }
                            if (temp.has("xmin")) {
                                entity.setXmin(temp.getDouble("xmin"));
                            }
                            if (temp.has("ymin")) {
                                entity.setYmin(temp.getDouble("ymin"));
                            }
                            if (temp.has("xmax")) {
                                entity.setXmax(temp.getDouble("xmax"));
                            }
                            if (temp.has("ymax")) {
                                entity.setYmax(temp.getDouble("ymax"));
                            }
                            // An entry is kept only when both code and name are set, or when it
                            // has a non-empty sub-region list.
                            if ((!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName())) || CollectionUtil.isNotEmpty(entity.getRegionEntityList())) {
                                workAreaList.add(entity);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse error anywhere drops the whole list, so no partially read set of
                    // regions remains.
                    e.printStackTrace();
                    workAreaList.clear();
                }
                if (CollectionUtil.isNotEmpty(workAreaList)) {
                    chooseWorkArea();
                }
            }
        } else {
            // Online regions are fetched on a background thread, and chooseWorkArea runs on the
            // UI thread once they arrive. A failed request leaves the list empty and shows nothing.
            final String bizid = taskInfo.f_bizid;
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb = new StringBuffer();
                    ArrayList<RegionEntity> regionEntityList = new ArrayList<>();
                    boolean res = mApp.getSurveyLogic().getRegionesByTaskId(bizid, regionEntityList, sb);
                    if (res) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result is dropped when the panel has switched to another
                                // task while the request ran, so regions of one task are not
                                // applied to another.
                                if (taskInfo != null && TextUtils.equals(bizid, taskInfo.f_bizid)) {
                                    workAreaList.addAll(regionEntityList);
                                    chooseWorkArea();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sets the plot button's look, text and enabled state. Editing is allowed when f_allownedit is
     * 1 or f_ismycreate is "1"; otherwise the button is shown disabled. The text depends on
     * f_remark, on the gdzldj and gdhc checks and on whether f_shape or f_shape1 is set. zjd tasks
     * are then overridden: star icon, fixed text, enabled, and selected when a shape or a positive
     * f_lon and f_lat exists. f_ismycreate must be in tuBanKeyValue.
     */
    private void refreshDikuaiView() {
        if (taskInfo.f_allownedit != 1 &&!tuBanKeyValue.get("f_ismycreate").equals("1")) {
            dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 确定样点位置
                    tvDikuai.setText("确定样点位置");
                }else{
                    tvDikuai.setText("勾绘地块范围");
                }
            } else {
                //重新绘制地块范围
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 重新确定样点位置
                    tvDikuai.setText("重新确定样点位置");
                }else{
                    tvDikuai.setText("调整地块范围");
                }
            }
            dikuaiImg.setSelected(true);
            dikuaiImg.setEnabled(false);
        } else {
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 确定样点位置
                    tvDikuai.setText("确定样点位置");
                }else{
                    tvDikuai.setText("勾绘地块范围");
                }
                dikuaiImg.setSelected(false);
            } else {
                //重新绘制地块范围
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 重新确定样点位置
                    tvDikuai.setText("重新确定样点位置");
                }else{
                    tvDikuai.setText("调整地块范围");
                }
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        }
        //宗地任务 图标不同
        if ("zjd".equals(taskInfo.f_remark)){
            ivDikuai.setImageResource(R.drawable.icon_red_star);
            tvDikuai.setText("确定宗地位置");
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))&&
                    !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0d)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0d)>0)) {
                dikuaiImg.setSelected(false);
            } else {
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
            //耕地质量等级 耕地核查 图标不同
            ivDikuai.setImageResource(R.drawable.icon_loc_yd);
        }else{
            ivDikuai.setImageResource(R.drawable.plot_dk_icon);
        }
    }

    /**
     * Refreshes the list and map managers that are still in the layout stack.
     */
    final void refreshListDatas() {
        if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskListMgr().refreshData();
        }
        if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskAutoListMgr().refreshData();
        }
        if (mUiMgr.getConfigTaskTubanMapMgr().isLayoutInStack()) {
            mUiMgr.getConfigTaskTubanMapMgr().refreshDatas();
        }
    }

    /** After the panel is dragged, the map widgets move with it (as the open/close buttons place them). */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float progress) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            refreshWidgetLoc(currentStatus);
        }

        @Override
        public void onChildScroll(int top) {
        }
    };

    /**
     * Places the map widgets above the panel. In the OPENED state the bottom margin is half the
     * real screen height plus 4 dp; in the EXIT state it is 54 dp. CLOSED and any other state keep
     * the old margin.
     */
    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
                break;
            case EXIT:
                params.bottomMargin = DensityUtil.dip2px(mContext, 54);
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(params);
    }

    /**
     * Basic-information fragment chosen in showLayout by task type. It is saved and checked for
     * changes on back and on sync.
     */
    BaseJbxxFragment jbxxFragment;

    /**
     * Photo fragment. The bottom photo buttons forward to it, and its change check takes part in
     * saving.
     */
    private BasePhotoFragment photoFragment;

    /**
     * Media of a shared record, set by the ten-argument showLayout. They serve as the media list
     * in preview and are downloaded by saveShareTask.
     */
    private List<Media> onlineMedias;

    /**
     * True when the record was created for this visit. Back navigation then inserts instead of
     * updating, or offers to delete a record that has no position.
     */
    private boolean isNewAdd;

    /**
     * Saves a previewed shared record into the local task. On a background thread, when the task
     * is configured with work areas, the record's f_xzqdm must match a region code returned for
     * the task: either a region without sub-regions or one of the sub-regions. Otherwise the
     * receive is refused. Media with a download URL are fetched first; then the record and media
     * are inserted on the UI thread and the chat message is marked as saved.
     */
    private void saveShareTask(String tuBanId) {
        if (TextUtils.isEmpty(tuBanId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Runnable runnable;
                boolean isPermitted = true;
                if (taskInfo.configWorkArea()) {
                    isPermitted = false;

                    String regionCode = null;
                    boolean has = false;
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("f_xzqdm".equals(taskField.f_fieldname)) {
                            regionCode = String.valueOf(taskField.getValue());
                            has = true;
                            break;
                        }
                    }
                    if (has && !TextUtils.isEmpty(regionCode)) {
                        // 判断该行政区域是在区域表的行政区代码还是下级行政区域表的行政区域代码
                        List<RegionEntity> saveRegion = new ArrayList<>();
                        // The region list is fetched from the server here, so this check needs the
                        // network even though the save itself is local.
                        if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, saveRegion, strErr) && CollectionUtil.isNotEmpty(saveRegion)) {
                            out:
                            for (RegionEntity regionEntity : saveRegion) {
                                if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                                    if (regionCode.equals(regionEntity.getCode())) {
                                        isPermitted = true;
                                        break;
                                    }
                                    continue;
                                }
                                // break out leaves both loops at the first matching sub-region.
                                for (RegionEntity subRegionEntity : regionEntity.getRegionEntityList()) {
                                    if (regionCode.equals(subRegionEntity.getCode())) {
                                        isPermitted = true;
                                        break out;
                                    }
                                }
                            }
                        }
                    }
                }
                if (isPermitted) {
                    if (CollectionUtil.isEmpty(onlineMedias)) {
                        // 保存图斑
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                }
                            }
                        };

                    } else {
                        // 下载图片
                        for (Media media : onlineMedias) {
                            if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                continue;
                            }

                            // The file name is the part of the URL after the last "/", so
                            // .../media/p1.jpg gives p1.jpg. Files go into the gallery directory,
                            // under a folder named by the record's f_id.
                            String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/")+1);

                            String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + tuBanKeyValue.get("f_id");

                            // A failed download leaves the media without a local path, but it is
                            // still inserted later.
                            if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, localPath, error)) {
                                //保存图片路径
                                media.setLocalPath(localPath + File.separator + fileName);
                            }
                        }
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                } else {
                                    boolean b = true;
                                    if (CollectionUtil.isNotEmpty(onlineMedias)) {
                                        for (Media media : onlineMedias) {
                                            boolean retb = dataManager.insertMedia(media, error);
                                            if (!retb) {
                                                b = false;
                                            }
                                        }
                                    }
                                    // Any failed media insert turns the message into a partial
                                    // success, but the chat message is still marked as saved.
                                    ToastUtil.showMsg(mContext, b ? "保存成功" : "任务部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                }
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Saves the current edits without leaving the panel. Each fragment saves and resets its
     * baseline; then the record is inserted when new or updated otherwise. On update, status 4
     * becomes 5 in both stores and the list screens are refreshed. That path needs f_status in
     * tuBanKeyValue.
     */
    private void saveTemp() {
        jbxxFragment.save(null);
        jbxxFragment.setOriginPrj(null);
        situationFragment.save(null);
        situationFragment.setOrginGallery(null);
        photoFragment.resetChange();
        if (isNewAdd) {
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext,strErr.toString());
            }
        } else {
            // 状态为4时改为5
            if (tuBanKeyValue.get("f_status").equals("4")) {
                tuBanKeyValue.put("f_status", "5");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_status")) {
                        taskField.setValue(5);
                        break;
                    }
                }
            }
            dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")});
            //返回列表界面刷新
            refreshListDatas();
        }

    }

	/**
	 * Result of the video request. It is set on the background thread and read in the UI runnable
	 * that the thread posts.
	 */
	private boolean m_bVideoResult = false;

	/**
	 * Result of the latest addNewCloudQuery call inside the send loop.
	 */
	private boolean m_bResult = false;

    /**
     * Services built for the current cloud query. sendNewCloudQuery fills it, and its background
     * loop reads it.
     */
    private List<CloudService> cloudServices;

	/**
	 * 发送云查询逻辑
	 */
	private void sendNewCloudQuery(final ConfigTaskTuban configTaskTuban){

        // Sends a cloud query for this record's shape to every configured cloud service. It needs
        // online login, a network and at least one service. The shape is f_shape1 if set, else
        // f_shape; the caller must already have checked that it is non-empty. The center is the
        // integer average of the shape's E6 points, and the area comes from MapUtil.getArea.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

		double dArea = 0;// 面积
		double centerLat = 0;
		double centerLon = 0;
		String wktPolygon = "";
	    // 计算面积
		// 多边形
		String strShp = "";
		if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")))
			strShp = tuBanKeyValue.get("f_shape");
		else
			strShp = tuBanKeyValue.get("f_shape1");

		WKTReader wktReader = new WKTReader();
		WKBWriter writer = new WKBWriter();
		Geometry geo = null;
		try {
			geo = wktReader.read(strShp);
			writer.write(geo); // 多边形的二进制
		} catch (ParseException e) {
			ToastUtil.showMsg(mContext, "获取多边形信息失败："+e.getMessage());
			e.printStackTrace();
			return;
		}

		if (geo == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return;
		} else {
			ArrayList<GeoPoint> arrays = MapUtil.getGeoPointList(geo);
			if(arrays == null || arrays.size() == 0){
				centerLat = 0;
				centerLon = 0;
			} else {
				long lat = 0,lon = 0;
				for(GeoPoint pt : arrays){
					lat+=pt.mLat;
					lon+=pt.mLon;
				}
				// The sums use long so that many E6 points do not overflow. The division is
				// integer: a latitude sum of 108000001 over 3 points gives 36000000, which is 36.0
				// degrees.
				centerLat = (double)(lat/arrays.size())/1000000;
				centerLon = (double)(lon/arrays.size())/1000000;
				dArea = MapUtil.getArea(strShp);
			}
 		}
		//多变形 结束
		if (taskInfo != null && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
			// 以中心点为圆心, 200米对应的地图距离为半径
			float fCircleRidu = Spatialcalculate.getDistOnMap(new GeoPoint((int)(centerLat* 1E6), (int)(centerLon * 1E6)), (float) 200);
			// 计算园顶点
			final int nMax = 40;
			// For gdzldj and gdhc tasks the query area is a circle around the center instead. Its
			// radius is the map distance of 200 metres, and vertices are placed every 2π/40 in
			// Mercator coordinates, starting one step in and stopping once the angle passes 2π,
			// then converted back to WGS84. getWktPolygonByPos closes the ring, and the area is
			// taken from these vertices.
			double stepAngle = 2.0 * Math.PI / nMax;
			MapPos mapPos = PubDef.GeoPointToMapPosMec(new GeoPoint((int)(centerLat* 1E6), (int)(centerLon * 1E6)));
			ArrayList<MapPos> listMapPos = new ArrayList<MapPos>();
			double dAngle = stepAngle;
			while (dAngle <= (2.0 * Math.PI)) {
				listMapPos.add(PubDef.MapPosMecToPos84(new MapPos((mapPos.getX()+ fCircleRidu * Math.sin(dAngle)),(mapPos.getY() + fCircleRidu * Math.cos(dAngle)))));
				dAngle += stepAngle;
			}
			geo = getWktPolygonByPos(listMapPos);
			dArea = garralin.tdtlibrary.util.Spatialcalculate.toAreaMapPos(listMapPos);
			wktPolygon = geo.toString();
		}else {
			wktPolygon = strShp;
		}
			
		// The area becomes mu by dividing by 666.66 and rounding half up to two places, so 1333.32
		// gives 2.00.
		double lastArea = new BigDecimal(((dArea * 1.0) / 666.66))
			.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		final String requestId = UUID.randomUUID().toString();
		final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		
		for (CloudService cloudService : cloudServices) {
			// Each service gets its own fresh id but the same requestId and requestTime, so the
			// record can later find all of them through f_requestid.
			cloudService.id = UUID.randomUUID().toString();
			cloudService.requestId = requestId;
			cloudService.bh = "";
			// On tablets the picture size is set to 530 by 426; on other devices the service keeps
			// its existing size.
			if (PhoneUtil.isPad(mContext)) { //pad使用不同的宽高比例
				cloudService.picWidth = 530;
				cloudService.picHeight = 426;
			}
			cloudService.type = 2;// 多边形云查询
			cloudService.isCoorTrans = 0;// 不需要转换

			cloudService.wkt = wktPolygon;
			cloudService.shape = GeometryUtil.getWkbFromWkt(wktPolygon);
			cloudService.mj = lastArea;// 亩
			// radius is the square root of the mu value divided by π, so 2.00 gives about 0.798.
			cloudService.radius = (float) Math.sqrt(Float.parseFloat(String
					.valueOf(lastArea))/ Math.PI); // 圆半径
			cloudService.centerLat = centerLat * 1.0;
			cloudService.centerLon = centerLon * 1.0;
			cloudService.requestTime = requestTime;
			cloudService.mod = CloudMod.Gallery.getValue();

			cloudService.typeMark = 0;
		}

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        //使用RxJava
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                // Services are sent one by one. The first failure emits an error and stops the
                // loop: later services are not sent and none are stored locally, while earlier
                // ones have already gone to the server.
                boolean success = true;
                for (CloudService cloudService : cloudServices) {
                    String strJson =CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark,
                            cloudService.bh,
                            strJson,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);

                    if (m_bResult == false) {
                        success = false;
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }

                    // 获取行政区名称
                    PubDef.CountyInfo cityInfo = new PubDef.CountyInfo();
                    // After a successful send, the returned area code is looked up for a county
                    // name.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(
                            strCloudAreaCode.toString(), cityInfo, strErr)) {
                        cloudService.regionName = cityInfo.name;
                    }
                    // The area code and location name are copied from the out-buffers. Any local
                    // row under the service's client-side id is deleted, and that id is then
                    // replaced by the one the server returned.
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // 先删除图库中的
                    if (CloudDbManager
                            .getInstance(mContext)
                            .isExistCloudId(
                                    String.valueOf(cloudService.id), strErr))
                        CloudDbManager
                                .getInstance(mContext)
                                .delCloudServiceFromDb(
                                        String.valueOf(cloudService.id),
                                        strErr);

                    // 使用返回的图库ID
                    cloudService.id = String.valueOf(returnId.toString());
                }
                if (success) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cs) throws Exception {
                // Back on the main thread, every service is stored locally with state 0.
                for (CloudService cloudService : cs) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(cloudService, strErr);
                }

                mProgressDialog.dismiss();
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                // The success dialog closes itself after 3000 ms.
                Observable.timer(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });

                // The first service with a requestId writes it into f_requestid in both stores;
                // since all services share one requestId, the first is enough. The record is then
                // updated, so later clicks find the existing query.
                for (CloudService cloudService : cs) {
                    if(!TextUtils.isEmpty(cloudService.requestId)){//保存云查询请求到数据库
                        tuBanKeyValue.put("f_requestid", cloudService.requestId);
                        for (TaskField f : configTaskTuban.getTaskFields()){
                            if(f.f_fieldname.equals("f_requestid")){
                                f.setValue(cloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }

                if (!dataManager.updateData(ConfigTaskTubanDetailMgr.this.configTaskTuban, "f_id = ?", new String[] {tuBanKeyValue.get("f_id")})) {
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
                if(snapDetailIvCloud!=null){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                refreshListDatas();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // An error message containing the permission-range phrase gets a centered hint
                // instead of the raw error.
                if(!throwable.getMessage().contains("云查询权限范围")){
                    ToastUtil.showMsgLongTime(
                            mContext,"云查询请求失败："+throwable.getMessage());
                }else{
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                }
            }
        });
	}

    /**
     * 发送视频请求
     */
    private void sendVideo(){

        // Requests a video call for this record. It needs online login and a network. On a
        // background thread it builds the request from f_id, the first f_tbbh value, the task's
        // bizid and name, the current time in milliseconds and state 1. After the server returns
        // an id, the request is stored in VideoDb.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                VideoCallRequest videoTask = new VideoCallRequest();
                videoTask.tbId = tuBanKeyValue.get("f_id");
                for (TaskField f : configTaskTuban.getTaskFields()) {
                    if (f.f_fieldname.equals("f_tbbh")) {
                        videoTask.tbbh = f.getValue() + "";
                        break;
                    }
                }
                videoTask.bizId = taskInfo.f_bizid;
                videoTask.bizName = taskInfo.f_bizname;
                videoTask.requestTime = String.valueOf(System.currentTimeMillis());
                videoTask.state = 1;


                StringBuffer requestId = new StringBuffer();
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoTask, requestId, strErr);
                if (m_bVideoResult) {
                    videoTask.id = requestId.toString();
                    m_bVideoResult = VideoDb.getInstance(mContext).saveVideoInfo(videoTask, strErr);
                }

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                    }
                });
            }
        });
    }

	/**
	 * Draws the record on the panel's layer. zjd, gdzldj and gdhc tasks with positive f_lon and
	 * f_lat get a center marker. The shape drawn is f_shape_g when the app uses GCJ-02 and that
	 * field is set, else f_shape1, else f_shape. A WKT parse error shows a toast and returns
	 * before the photo fragment receives the record.
	 */
	private void showGalleryShapeLayer() {
	    if(taskInfo != null && (taskInfo.isZjd() || taskInfo.isGdzldj() || taskInfo.isGdhc())){//显示中心点
	        double lon = com.garralin.cloudquery_leader.util.StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
	        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
	        if(lon > 0 && lat > 0){
                // gps84ToGcj02 takes latitude first here, while MapPos takes longitude first.
                MapPos centMapPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(lat,lon) : new MapPos(lon,lat);
                Marker marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centMapPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }

	    //显示多边形
        String tuBanShape = null;
        boolean bFindGcj = false;
        if(mApp.is_gcj02){
            String shape = null;
            for (TaskField field : configTaskTuban.getTaskFields()){
                if("f_shape_g".equals(field.f_fieldname)){
                    shape = field.getValue() != null ? (String)field.getValue() : null;
                    break;
                }
            }
            if(!TextUtils.isEmpty(shape)){
                tuBanShape = shape;
                bFindGcj = true;
            }else if(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                tuBanShape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) ? tuBanKeyValue.get("f_shape") : null;
            }else{
                tuBanShape = tuBanKeyValue.get("f_shape1");
            }
        }else if(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
            tuBanShape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) ? tuBanKeyValue.get("f_shape") : null;
        }else{
            tuBanShape = tuBanKeyValue.get("f_shape1");
        }


		if(!TextUtils.isEmpty(tuBanShape)){
            WKTReader wktReader = new WKTReader();
            Geometry geo = null;
            try {
                geo = wktReader.read(tuBanShape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！"+ e.toString());
                return;
            }

            // bFindGcj marks a shape read from f_shape_g, which is drawn without a second GCJ-02
            // conversion.
            List<Polygon> polygons = mApp.is_gcj02 && !bFindGcj ? MapUtil
                    .getGcj02PolygonListFromGeom(m_proj,geo, null, 0x00ff0000, 0xff7cfc00)
                    : MapUtil.getPolygonListFromGeom(m_proj, geo, null, 0x00ff0000, 0xff7cfc00);
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }

		if(photoFragment != null && photoFragment instanceof ConfigTaskPhotoFragment){
		    ((ConfigTaskPhotoFragment)photoFragment).setTuban(configTaskTuban);
        }
	}

    /**
     * Flags for the tab being shown. The show*FG methods set at most one of them to true, and
     * showBaord uses them to restore the bottom buttons.
     */
    private boolean isShowJbxxFG;

// 是否显示基础信息Fragment
    private boolean isShowSituatFG;

// 是否显示外业
    private boolean isNeedSave;

    /**
     * True when the shared record may be cancelled; the cancel-share button then replaces the
     * other actions.
     */
    private boolean mCanCancel;

    /**
     * Views of the sync popup, looked up once in showSyncTip.
     */
    private ImageView iv_syn_task_base;

    private View divider_base;

    private ImageView iv_syn_task_out;

    private ImageView iv_syn_media;

    private TextView tv_syn_cancel;

    private TextView tv_syn_confirm;

    /**
     * Set when a plot-area callback changed the shape. It counts as a change on back and on sync,
     * so the record gets saved.
     */
    private boolean plotAreaChange;

    /**
     * Set from outside through setDrawChange. It counts as a change in the same way as
     * plotAreaChange.
     */
    private boolean drawChange;

    // 箭头标注
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    /**
     * Tracks the second situation tab, like the flags above.
     */
    private boolean isShowSituat2FG = false;

    /**
     * Second situation fragment, created only for gdzldj tasks. The fragment transactions check it
     * for null before using it.
     */
    BaseWithAudioFragment situation2Fragment;

    private View view_bg;

    private View view_task_base;

    // 同步选项弹窗
    private PopupWindow synPopupWindow;

    private View popView;

    /**
     * Draws f_shape1, or f_shape when f_shape1 is empty, by converting the WKT to WKB and reading
     * it back. Different line colors are passed for the two sources. A read error shows a toast
     * and draws nothing.
     */
    private void showGalleryShapeLayerBeifen() {
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            byte[] geobyte = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geom;
            try {
                geom = reader.read(geobyte);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7CFC00);
            if (null != polygonList && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] geobyte = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geom;
            try {
                geom = reader.read(geobyte);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
            if (null != polygonList && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * Lets the user choose between the two navigation apps. The dialog width is set to 85% of the
     * display width after show, so a 1080 px display gives 918 px.
     */
    private void showGuideDialog(final PubDef.GwPoint pos) {
        NavGuideDialog dialog = new NavGuideDialog(mContext);
        dialog.setListener(new NavGuideDialog.NavGuideListener() {

            @Override
            public void onNavigate(int mode) {
                intoGuideMap(mode, pos);
            }
        });

        dialog.show();
        Window    dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        Display d =  ((Activity)mContext).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialogWindow.setAttributes(lp);
    }

    /**
     * Redraws everything for the record: it resets the marker map, then draws the shape layer and
     * a marker for each media of types 1, 2, 5 and 7. It does not clear m_vdsPolygon, so callers
     * clear it first when redrawing.
     */
    final void showLayerData() {
        arrowMarkers.clear();
        //显示图斑图形
        showGalleryShapeLayer();
        //显示媒体
        for (Media media : medias) {
            if(media.getType() == 1 ||media.getType() == 2
                    ||media.getType() == 5 ||media.getType() == 7){
                //绘制覆盖物
                showMediaLayer(media);
            }
        }
    }

    /**
     * Shows the photo tab. With immediate it uses commitAllowingStateLoss, as showLayout does
     * right after adding the fragments; tab clicks use commit. Unless the panel is in the EXIT
     * state, preview shows only the save-share button, a cancellable share shows only the cancel
     * button, and otherwise all bottom actions are hidden.
     */
    private void showPhotoFG(boolean immediate) {
        if(immediate){
            if (null!=situation2Fragment) {
                supportFragmentManager.beginTransaction().hide(situationFragment).hide(situation2Fragment)
                        .hide(jbxxFragment).show(photoFragment).commitAllowingStateLoss();
            }else {
                supportFragmentManager.beginTransaction().hide(situationFragment)
                        .hide(jbxxFragment).show(photoFragment).commitAllowingStateLoss();
            }
        }else
        {
            if (null!=situation2Fragment) {
                supportFragmentManager.beginTransaction().hide(situationFragment).hide(situation2Fragment)
                        .hide(jbxxFragment).show(photoFragment).commit();
            }else {
                supportFragmentManager.beginTransaction().hide(situationFragment)
                        .hide(jbxxFragment).show(photoFragment).commit();
            }
        }

        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        tab2TitleView.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
        if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the second situation tab, and does nothing when that fragment does not exist. The
     * bottom buttons follow the same rules as in showSituationFG.
     */
    private void showSituation2FG(boolean immediate) {
        if (null == situation2Fragment) return;
        if(immediate){
            supportFragmentManager.beginTransaction().hide(photoFragment)
                    .hide(jbxxFragment).hide(situationFragment).show(situation2Fragment).commitAllowingStateLoss();
        }else
        {
            supportFragmentManager.beginTransaction().hide(photoFragment)
                    .hide(jbxxFragment).hide(situationFragment).show(situation2Fragment).commit();
        }

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        tab2TitleView.setSelected(true);

        if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//在线预览：仅显示共享按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//显示取消按钮
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//按任务类型显示底部操作栏
                    if (null != taskInfo && "zjd".equals(taskInfo.f_remark)) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        view_draw.setVisibility(View.VISIBLE);
                    } else if (null != taskInfo && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        bottomAction.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }

                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

            }
        }
        isShowSituatFG = false;
        isShowSituat2FG = true;
        isShowJbxxFG = false;
    }

    /**
     * Shows the situation tab. Outside the EXIT state, preview shows save-share and a cancellable
     * share shows cancel. Otherwise zjd shows the plot and sketch buttons, gdzldj and gdhc show no
     * action, and other tasks show the photo action bar.
     */
    private void showSituationFG(boolean immediate) {

        if(immediate){
            if (null!=situation2Fragment) {
                supportFragmentManager.beginTransaction().hide(photoFragment)
                        .hide(jbxxFragment).hide(situation2Fragment).show(situationFragment).commitAllowingStateLoss();
            }
            else
                supportFragmentManager.beginTransaction().hide(photoFragment)
                        .hide(jbxxFragment).show(situationFragment).commitAllowingStateLoss();
        }else
        {
            if (null!=situation2Fragment) {
                supportFragmentManager.beginTransaction().hide(photoFragment)
                        .hide(jbxxFragment).hide(situation2Fragment).show(situationFragment).commit();
            }
            else
                supportFragmentManager.beginTransaction().hide(photoFragment)
                        .hide(jbxxFragment).show(situationFragment).commit();
        }

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        tab2TitleView.setSelected(false);


        if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//在线预览：仅显示共享按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//显示取消按钮
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//按任务类型显示底部操作栏
                    if (null != taskInfo && "zjd".equals(taskInfo.f_remark)) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        view_draw.setVisibility(View.VISIBLE);
                    } else if (null != taskInfo && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        bottomAction.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

            }
        }

        isShowSituatFG = true;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
    }

    /**
     * @param selectSituation 是否同步任务基本信息
     * @param hasOutDb         是否同步外业信息，是则先提示确认
     */
    private void showSynDialog(boolean selectSituation, boolean hasOutDb) {
        // Starts syncing from the cloud. When situation data is chosen the user must confirm
        // first, as the dialog warns about overwriting. The first argument is passed on as
        // getCloudTaskInfo's isAgain, and the second decides isSync.
        if (hasOutDb) {
            HighlightMessageDialog syndialog = new HighlightMessageDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            syndialog.setButtonTexts("否", "是");
            syndialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    getCloudTaskInfo(selectSituation, true);
                }

                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    return;
                }
            });
            syndialog.show();
            syndialog.setSize(0.95, 0.24);
        } else {
            getCloudTaskInfo(selectSituation, false);
        }
    }

    // 展示同步框
    private void showSyncTip(View view) {
        // Opens the sync options popup, which is built once and reused. It needs online login and
        // a network and is refused during preview. On confirm, if base or situation data is
        // selected and something changed, pending edits are saved through saveTemp before the sync
        // starts. The media option asks the photo fragment, whatever its type, to fetch cloud
        // media.
        if(!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "离线登录状态，不支持使用该功能!");
            return;
        }
        else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if(mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
            return;
        }

        if (null == synPopupWindow) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);
            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });
            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });

            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });

            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                }
            });

            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                    if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                        if (isNeedSave && (jbxxFragment.checkChange()
                                || photoFragment.checkChange() || situationFragment.checkChange()
                                || (null != situation2Fragment && situation2Fragment.checkChange())
                                || plotAreaChange
                                || drawChange)) {
                            saveTemp();
                        }
                        showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                    }

                    //同步图斑中的所有媒体
                    if (iv_syn_media.isSelected()) {
                        if (photoFragment instanceof ConfigZjdPhotoFragment) {
                            ((ConfigZjdPhotoFragment) photoFragment).zoomCloudMedia(true);
                        } else if (photoFragment instanceof ConfigTaskPhotoFragment) {
                            ((ConfigTaskPhotoFragment) photoFragment).zoomCloudMedia(true);
                        } else if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                            ((ConfigTaskGdzldjPhotoFragment) photoFragment).zoomCloudMedia(true);
                        } else if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                            ((ConfigTaskGdhcPhotoFragment) photoFragment).zoomCloudMedia(true);
                        }
                    }
                }
            });
            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                }
            });
            // The popup is MATCH_PARENT and focusable, so it covers the screen and takes input;
            // view_bg dismisses it when tapped.
            synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
        synPopupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

 //上传Dialog
    private String dbPath;

    /**
     * Shows the basic-information tab. Outside the EXIT state, preview shows save-share. A
     * cancellable share returns right after showing the cancel button. Otherwise the plot button
     * is shown, plus the sketch button for zjd, and in the remaining cases the cancel button is
     * hidden.
     */
    private void showWjbsJbxxFG(boolean b) {
        if (b) {
            if (situation2Fragment != null) {
                supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).hide(situation2Fragment).commitAllowingStateLoss();
            } else {
                supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commitAllowingStateLoss();
            }
        } else {
            if (situation2Fragment != null) {
                supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).hide(situation2Fragment).commit();
            } else {
                supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commit();
            }
        }
        //切换tab位置状体
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(true);
        tab2TitleView.setSelected(false);
        isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = true;

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                return;
            } else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.VISIBLE);
                if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                    view_draw.setVisibility(View.VISIBLE);
                }
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 上传数据
     */
    private void uploadData(final int type, final boolean isSynhrotic) {
        // Uploads this one record. It needs online login and a network. A new thread opens the
        // upload database under dbPath, strips initial values for gdzldj and gdhc, writes the
        // record and calls uploadGallery with mHandler. Each failing step sends 112 with strErr,
        // and later results arrive through mHandler.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        } else {
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }
        }
        String uploadTitle = " <font color=\"#333333\">打包上传至</font>"
                + "<font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog = new DataExportDialog(mContext);
        uploadDialog.setTitle(Html.fromHtml(uploadTitle));
        uploadDialog.setShowTitleBar(true);
        // The dialog cannot be cancelled and its cancel button is hidden, so it stays until
        // mHandler dismisses it.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> configTaskTubans = new ArrayList<>();
                configTaskTubans.add(configTaskTuban);
                if (!ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                //上传前清空默认值、字典值之类的初始值
                if (taskInfo.isGdzldj()) {
                    if (!ConfigTaskUploadManager.getInstance(mContext).
                            removeGdzldjInitValue(configTaskTubans, strErr)) {
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                        return;
                    }
                } else if (taskInfo.isGdhc()) {
                    if (!ConfigTaskUploadManager.getInstance(mContext).
                            removeGdhcInitValue(configTaskTubans, strErr)) {
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
                //将图斑数据写入上传数据库
                if (!ConfigTaskUploadManager.getInstance(mContext).
                        initUploadDbDatas(configTaskTubans, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                //执行上传相册
                ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, type, isSynhrotic, configTaskTubans, mHandler, strErr);

            }
        }).start();
    }

    /**
     * 返回方法
     */
    private void viewBack() {
        // Closes the panel: it tears the panel down first, then restores the main activity's
        // default layout and lets the base class pop it.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();
    }

    /**
     * 定位到图斑
     */
    private void zoomToBound(ArrayList<GeoPoint> allPoints) {

        // Fits the map to the points within the screen area above the panel, from the status bar
        // down to the screen height minus the panel's open height and 90 dp. Points are WGS84 and
        // are converted to GCJ-02 here when needed. It reads scrollLayout, which destroyLayout
        // sets to null.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
            for (GeoPoint point : allPoints) {
                GeoPoint tmp = GCJ02Util.gps84ToGcj02Geo(point);
                list.add(tmp);
            }
            allPoints = list;
        }

        MapBounds bound = MapUtil.getMapBounds(m_proj, allPoints);
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bound, screenBounds, false, 0.5f);
    }

    /**
     * 定位到中心
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        // The zoom is applied at once, so the span measured below is the one at the target zoom.
        // Two corners are built half the visible span around the point and fitted with
        // zoomToBound: a span of 20000 by 30000 E6 units gives corners at ±10000 latitude and
        // ±15000 longitude. The bottom edge is taken maxOffset minus 44 dp above the screen
        // bottom.
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos worldTopLeft = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos worldBottomRight = ((MainActivity) mContext).getMapView().screenToMap(bottomRight);
        GeoPoint topLeftGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, worldTopLeft);
        GeoPoint bottomRightGeoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, worldBottomRight);

        GeoPoint point1 = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(bottomRightGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() - Math.abs(bottomRightGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);

        GeoPoint point2 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(bottomRightGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2
                , geoPoint.getLongitudeE6() + Math.abs(bottomRightGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> allPoints = new ArrayList<GeoPoint>();
        allPoints.add(point1);
        allPoints.add(point2);

        zoomToBound(allPoints);
    }

    /**
     * 添加图斑详情
     */
    @Override
    protected void addLayout() {
        // On first use it inflates the panel and adds it to the container; when the panel is
        // already there it only makes it visible. It then hides the main activity's own layouts.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (null == snapDetailLayout)
                initUI();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * 网络转回调广播接受者对象
     */
    private CloudResultReceiver cloudResultReciver;

    /**
     * 图片删除广播接受者
     */
    private GalleryDeleteReceiver mGalleryDelReceiver;

    /**
     * Registered for "task.change" in showLayout and unregistered by destroyLayout and
     * removeLayout.
     */
    class GalleryDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);

            if (!isAdd)
                intent.getStringArrayListExtra("taskIds");
        }
    }

    /**
     * Share target from the ten-argument showLayout, cleared in destroyLayout.
     */
    private String mUserTarget;

    /**
     * Marker of the video frame being played. It is removed before any new selection and cleared
     * on teardown.
     */
    private Marker playingVideoMaker = null;

    /**
     * Handles leaving the panel. A new record without a position asks whether it should be
     * deleted: for zjd that means f_zdlx or f_zdwz is unset in both the fragment and the fields,
     * for others no f_shape and no f_shape1. Otherwise, when something changed, the fragments are
     * saved, the status is recomputed and the record is inserted or updated; if the status ends as
     * 3 or 5, an upload is offered. A situation fragment whose save returns false cancels leaving.
     */
    @Override
    public void backBtnClick() {
        //先隐藏键盘
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);

        //判断是否是新增
        if(isNewAdd) {
            boolean shapeIsNull = true;
            if("zjd".equals(taskInfo.f_remark)){
                boolean zljldw = !(jbxxFragment == null || !(jbxxFragment instanceof ConfigZjdJbxxFragment))
                        && !TextUtils.isEmpty(((ConfigZjdJbxxFragment) jbxxFragment).getZdlx());
                String zlJdwVal = "";
                for(TaskField f :configTaskTuban.getTaskFields()){
                    if(f.f_fieldname.equals("f_zdlx")){
                        zlJdwVal = String.valueOf(f.getValue());
                        break;
                    }
                }
                // A value set in either the fragment or the field counts, so shapeIsNull is true
                // only when both are empty.
                shapeIsNull = zlJdwVal.isEmpty() && !zljldw;

                boolean zljdxz = !(jbxxFragment == null || !(jbxxFragment instanceof ConfigZjdJbxxFragment))
                        && !TextUtils.isEmpty(((ConfigZjdJbxxFragment) jbxxFragment).getZdwz());
                String zlJdxzVal = "";
                for(TaskField f :configTaskTuban.getTaskFields()){
                    if(f.f_fieldname.equals("f_zdwz")){
                        zlJdxzVal = String.valueOf(f.getValue());
                        break;
                    }
                }
                //宗地类型或宗地位置任一未确定
                shapeIsNull = shapeIsNull || (zlJdxzVal.isEmpty() && !zljdxz);
            }
            else {
                shapeIsNull = TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));
            }


            if(shapeIsNull){
                HighlightMessageDialog messageDialog = new HighlightMessageDialog(mContext,null, taskInfo.isZjd() ? "未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?" :(taskInfo.isGdzldj()||taskInfo.isGdhc() )? "未确定【样点位置】，返回将删除此次新增的样点，是否继续?" : "未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?", 2);
                messageDialog.setButtonTexts("否","是");

                messageDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        messageDialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        messageDialog.dismiss();
                        // Yes deletes the new row by f_id and then closes the panel.
                        dataManager.deleteData(" f_id  = ? ", new String[]{
                                tuBanKeyValue.get("f_id")});
                        viewBack();
                    }
                });
                messageDialog.show();
                messageDialog.setSize(0.95,0.28);
                return;


            }
        }

        if (isNeedSave) {
            // Any fragment change, a changed shape or a changed sketch triggers saving. With none
            // of these, the panel closes without a write.
            boolean scrollChange = jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange()
                    || (situation2Fragment != null && situation2Fragment.checkChange())
                    || plotAreaChange || drawChange;

            if (scrollChange) {
                jbxxFragment.save(null);
                jbxxFragment.setOriginPrj(null);
                if (!situationFragment.save(null))
                    return;
                situationFragment.setOrginGallery(null);

                if (situation2Fragment != null) {
                    if (!situation2Fragment.save(null))
                        return;
                    situation2Fragment.setOrginGallery(null);
                }


                photoFragment.resetChange();
                // 更新状态

                boolean hasGallery = false;
                // For zjd only media with typetype 201, 204 or 205 count toward hasGallery; other
                // tasks count all media of the record.
                String sql = "f_galleryid=?";
                String[] args = new String[]{tuBanKeyValue.get("f_id")};
                if("zjd".equals(taskInfo.f_remark)){
                    sql = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
                    args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(201),
                            String.valueOf(204),String.valueOf(205)};
                }

                List<Media> medias = dataManager.selectMedias(
                        sql, args, "order by f_time desc", null, error);
                if (CollectionUtil.isNotEmpty(medias)) {
                    hasGallery = true;
                }
                // hasGallery also needs a position: positive f_lon and f_lat for zjd, a shape for
                // the other tasks.
                if( "zjd".equals(taskInfo.f_remark)){
                    hasGallery &= StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0)>0;

                }else {
                    hasGallery &= !TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));

                }

                // Status rules when media and a position exist: 4 becomes 5, and any status other
                // than 5 or 3 becomes 3. For example, a record at status 1 with photos and a shape
                // moves to 3.
                if (hasGallery) {
                    if ("4".equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_status")) {
                                f.setValue(5);
                                tuBanKeyValue.put("f_status", String.valueOf(5));
                                break;
                            }
                        }
                    } else if (!"5".equals(tuBanKeyValue.get("f_status")) &&!"3".equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_status")) {
                                f.setValue(3);
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                                break;
                            }
                        }
                    }

                    // completed becomes true when a required value is empty, and that then sets
                    // status 6.
                    boolean completed = false;
                    if( taskInfo.isGdzldj()||taskInfo.isGdhc() ){
                        for (TaskField f : configTaskTuban.getTaskFields()) {

                            // For records with f_ismycreate "1", both outwork and base fields are
                            // checked; for others, only outwork fields. A field is checked only
                            // when its f_nullable is 0.
                            boolean oldData = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");

                            //按是否可写和是否是基础字段判断
                            boolean need2Check = oldData ? (f.f_isoutwork == 1 || f.f_isbase == 1)
                                    : f.f_isoutwork == 1;

                            if(f.f_nullable==0 && need2Check) {
                                // In these two task types an int of 0 or a decimal of 0.0 also
                                // counts as empty.
                                if(f.isTextInDb()){
                                    String val = StringUtil.getString( String.valueOf(f.getValue()),"null","");
                                    if(TextUtils.isEmpty(val)){
                                        completed = true;
                                        break;
                                    }

                                }else if(f.isInt()){
                                    String val = f.getValue()==null?null:String.valueOf(f.getValue());
                                    if(TextUtils.isEmpty(val)||"0".equals(val)){
                                        completed = true;
                                        break;
                                    }
                                }
                                else if(f.isDecimal()){
                                    String val = f.getValue()==null?null:String.valueOf(f.getValue());
                                    if(TextUtils.isEmpty(val)||"0.0".equals(val)){
                                        completed = true;
                                        break;
                                    }
                                }
                            }else if(f.f_fieldname.equals("f_sfydjzl")){
                                // f_sfydjzl is checked even when it is not required, and an empty
                                // value also leads to status 6.
                                String val = StringUtil.getString( String.valueOf(f.getValue()),"null","");
                                if(TextUtils.isEmpty(val)){
                                    completed = true;
                                    break;
                                }
                            }
                        }
                    }
                    else {

                        for (TaskField f : configTaskTuban.getTaskFields()) {

                            boolean oldData = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");

                            //按是否可写和是否是基础字段判断
                            boolean need2Check = true;


                            need2Check = oldData ? (f.f_isoutwork == 1 || f.f_isbase == 1) : f.f_isoutwork == 1;

                            if (f.f_nullable == 0 && need2Check) {
                                // Other task types check only text and varchar fields; numbers are
                                // not tested here.
                                switch (f.f_fieldtype) {
                                    case "text":
                                    case "varchar":
                                        String vvv = StringUtil
                                                .getString(String.valueOf(f.getValue()), "null", "");
                                        if (TextUtils.isEmpty(vvv)) {
                                            completed = true;
                                        }
                                        break;

                                }
                                if (completed) {
                                    break;
                                }
                            }
                            else if (f.f_fieldname.equals("f_sfydjzl")) {
                                String val = StringUtil
                                        .getString(String.valueOf(f.getValue()), "null", "");
                                if (TextUtils.isEmpty(val)) {
                                    completed = true;
                                    break;
                                }


                            }
                        }
                    }
                    if (completed) {
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_status")) {
                                f.setValue(6);
                                tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }

                    // When the photo fragment reports that its media do not meet its limit
                    // condition, status 6 is set unless the status is 4 or 5.
                    if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                        if ( ((ConfigTaskGdzldjPhotoFragment) photoFragment).isMediaMeetLimitCondition()    ) {

                        }else if( !"4".equals(tuBanKeyValue.get("f_status")) &&!"5".equals(tuBanKeyValue.get("f_status"))){
                            for (TaskField f : configTaskTuban.getTaskFields()) {
                                if (f.f_fieldname.equals("f_status")) {
                                    f.setValue(6);
                                    tuBanKeyValue.put("f_status", String.valueOf(6));
                                    break;
                                }
                            }
                        }

                    } else if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                        if (((ConfigTaskGdhcPhotoFragment) photoFragment).isMediaMeetLimitCondition()){

                        }
                        else if( !"4".equals(tuBanKeyValue.get("f_status")) &&!"5".equals(tuBanKeyValue.get("f_status"))) {
                            for (TaskField f : configTaskTuban.getTaskFields()) {
                                if (f.f_fieldname.equals("f_status")) {
                                    f.setValue(6);
                                    tuBanKeyValue.put("f_status", String.valueOf(6));
                                    break;
                                }
                            }
                        }
                    }

                    // zjd records with an empty f_tbbh also get status 6.
                    if ("zjd".equals(taskInfo.f_remark)) {
                        String f_tbbh = null;
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_tbbh")) {
                                f_tbbh = String.valueOf(f.getValue());
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(f_tbbh)) {
                            for (TaskField f1 : configTaskTuban.getTaskFields()) {
                                if (f1.f_fieldname.equals("f_status")) {
                                    f1.setValue(6);
                                    tuBanKeyValue.put("f_status", String.valueOf(6));
                                    break;
                                }

                            }
                        }
                    }
                }

                // f_mode为2时，将f_ismy为0的字段改为1
                if (taskInfo.f_mode == 2) {
                    // For f_mode 2, f_ismy fields with value 0 are set to 1. The cast requires the
                    // value to be an Integer.
                    for (TaskField f : configTaskTuban.getTaskFields()) {
                        if ("f_ismy".equals(f.f_fieldname)) {
                            int value = (int) f.getValue();
                            if (value == 0) {
                                f.setValue(1);
                            }
                        }
                    }
                }

                // New records are inserted; others update their row by f_id. The list screens are
                // refreshed in either case.
                if (isNewAdd) {
                    if (!dataManager.insertData(configTaskTuban, strErr)) {
                        ToastUtil.showMsg(mContext,strErr.toString());
                    }

                } else {
                    //目标表更新
                    dataManager.updateData(configTaskTuban, "f_id =? ",
                            new String[]{tuBanKeyValue.get("f_id")});
                }
               refreshListDatas();

                // With status 5 or 3 the dialog offers an upload now (uploadData with type 2) or
                // later, and later just closes the panel.
                if (("5".equals(tuBanKeyValue.get("f_status")) || "3".equals(tuBanKeyValue.get("f_status")))) {

                    HighlightMessageDialog messageDialog = new HighlightMessageDialog(mContext,null, "该图斑已调查完毕，是否马上提交？", 2);

                    messageDialog.setButtonTexts("稍后提交","马上提交");

                    messageDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            messageDialog.dismiss();

                            viewBack();

                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            messageDialog.dismiss();
                            uploadData(2, false);
                        }
                    });
                    messageDialog.show();
                    messageDialog.setSize(0.91,0.24);
                    return;
                }

            }
        }

        // Reached when nothing needed saving, or when the status is neither 3 nor 5.
        viewBack();
    }

    /**
     * Tears the panel down. It removes the view and clears the layer contents, markers and media,
     * unregisters listeners and receivers, drops the share and preview state, detaches the sliding
     * layout, removes the fragments and stops audio. scrollLayout is set to null here, so methods
     * that need it must not run before the next showLayout. The scale bar padding returns to 10 by
     * 60 dp.
     */
    @Override
    public void destroyLayout() {
        mIsDeleted = false;
        showBottomAction = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            // The layer stays on the map and only its elements are removed; initLayer replaces the
            // layer on the next initUI.
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if (mGpsUtils != null && mOnSatelliteListener != null)
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null)
            onlineMedias.clear();

        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;
        scrollLayout.setOnScrollChangedListener(null);
        scrollLayout = null;
        FragmentTransaction removeFt = supportFragmentManager.beginTransaction();
        if (photoFragment != null) removeFt.remove(photoFragment);
        if (situationFragment != null) removeFt.remove(situationFragment);
        if (situation2Fragment != null) removeFt.remove(situation2Fragment);
        if (jbxxFragment != null) removeFt.remove(jbxxFragment);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        removeFt.commitAllowingStateLoss();
        jbxxFragment = null;

        situationFragment = null;
        situation2Fragment = null;
        photoFragment = null;

        // 停止正在播放的音频
        try {
            AudioPlayer.stop();
        } catch (Exception e) {
        }

        ((MainActivity) mContext).getMapView()
                .getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),DensityUtil.dip2px(mContext,60)));

    }

    /**
     * Fits the map to everything known about the record: positive f_lon and f_lat, the points of
     * f_shape1 or, if it has none, of f_shape, and the positions of type-1 media. Media points are
     * inserted before the last list element. Returns false when no point exists, which makes
     * showLayout fall back to locate(false).
     */
    public boolean focusAndZoomToGalleryShape(){
        ArrayList<GeoPoint> geoPointsList = new ArrayList<>();

        boolean flag = false;
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
        // Coordinates become E6 integers, so 36.5 gives 36500000.
        GeoPoint geoPoint = lon>0&&lat>0? new GeoPoint((int)(lat * 1000000),(int)(lon * 1000000)):null;

        if(geoPoint!=null){
            geoPointsList.add(geoPoint);
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (null!=geoPoints&&geoPoints.size()>0){
            geoPointsList.addAll(geoPoints);
        }else {
            geoPoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (null!=geoPoints&&geoPoints.size()>0){
                geoPointsList.addAll(geoPoints);
            }
        }

        for (Media media : medias) {
            if (media.getType() == 1) {
                if (media.getLat() != 0 && media.getLon() != 0) {
                    geoPoint = new GeoPoint((int)(media.getLat() * 1000000),(int)(media.getLon() * 1000000));
                    if (CollectionUtil.isNotEmpty(geoPointsList))
                        geoPointsList.add(geoPointsList.size()-1,geoPoint);
                    else
                        geoPointsList.add(geoPoint);
                }
            }
        }

        if (CollectionUtil.isNotEmpty(geoPointsList)) {
            zoomToBound(geoPointsList);
            flag = true;
        }
        return flag;
    }

    private boolean mIsDeleted = false;

    /**
     * Annotated for RECORD_AUDIO with request code 12, and permissionCancel handles a refusal of
     * that code. The body sets the button's permission flag when it is not already set.
     */
    @Permission(requestCode = 12, value = {Manifest.permission.RECORD_AUDIO})
    public void checkAudioRecordPermission(){
        if (!audioRecordBt.hasRecordPermission())
            audioRecordBt.setHasRecordPromission(true);
    }

    private boolean showBottomAction = false;

    /**
     * True only when the panel exists and is shown.
     */
    @Override
    public boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the panel without tearing it down, so another screen can be shown and this one
     * restored with showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    //定位到工作区
    public boolean locateToMyWorkArea() {
        // Moves the map to chosenRegion. A box whose four bounds are all non-zero is fitted to the
        // whole screen; otherwise a non-zero center point is shown at zoom 14. Returns false when
        // no region is chosen or it has neither a box nor a center.
        if (chosenRegion != null) {
            MapPos mapMinPos;
            MapPos mapMaxPos;
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0 && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                if (mApp.is_gcj02) {
                    mapMinPos = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    mapMaxPos = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                } else {
                    mapMinPos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    mapMaxPos = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                MapBounds mapBounds = new MapBounds(mapMinPos, mapMaxPos);
                ScreenPos leftTop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos rightBottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds screenBounds = new ScreenBounds(leftTop, rightBottom);
                ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
                return true;
            } else if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);
                if (mApp.is_gcj02) {
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon())), 0.5f);
                } else {
                    GeoPoint point = new GeoPoint((int) (chosenRegion.getLat() * 1e6), (int) (chosenRegion.getLon() * 1e6));
                    ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(m_proj, PubDef.GeoPointToMapPos84(point)), 0.5f);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shown task's bizid, or null before any task has been shown.
     */
    public String getBizId() {
        if (taskInfo == null) {
            return null;
        } else {
            return taskInfo.f_bizid;
        }
    }

    public String getTubanId() {
        return tuBanKeyValue.get("f_id");
    }

    /**
     * Like focusAndZoomToGalleryShape, but it uses only f_shape and the center point, without
     * media. The shape refresh methods call it after an update.
     */
    public boolean focusAndZoomToShapeWithoutMedia() {
        GeoPoint point = null;
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
        if (lon > 0 && lat > 0) {
            point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        }
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (point != null) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(point);
        }
        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound(list);
            return true;
        }
        return false;
    }

    /**
     * Annotated for fine location with request code 233. The body fetches the GpsUtils instance.
     */
    @Permission(requestCode = 233, value = Manifest.permission.ACCESS_FINE_LOCATION)
    public void getGps() {
        // 获取GPS工具
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Newest type-6 media of a zjd record, set by refreshDrawView; null means there is no sketch
     * yet.
     */
    private Media drawMedia;

//是否是在线预览
    private boolean isDrawShap = false;

//是否是绘制图斑
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_photo_real:
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.change_photo_real:
                if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
                   ((ConfigZjdPhotoFragment)photoFragment).onChangePhotoClick();
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.back_photo_real:
                if (photoFragment != null) {
                    photoFragment.onBackPhotoClick();
                    // Leaving photo mode also removes the marker of a playing video.
                    if (playingVideoMaker != null){
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.task_detail_video_ll:
                // A record whose f_status is "1" cannot request video, and a request already
                // stored in VideoDb for this record is not sent again.
                if(tuBanKeyValue.get("f_status").equals("1")){
                    ToastUtil.showMsg(mContext, "任务未提交，无法发送视频请求！");
                }else {
                    if(VideoDb.getInstance(mContext).existsVideo(taskInfo.f_bizid,tuBanKeyValue.get("f_id"))){
                        ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    }else {
                        sendVideo();
                    }
                }
                break;
            case R.id.view_draw:
                // Without a sketch, the screenshot screen opens with the record's position and
                // fields; with one, the sketch popup is shown. The screenshot screen needs an f_id
                // and either positive f_lon and f_lat or an f_shape.
                if(drawMedia == null || TextUtils.isEmpty(drawMedia.getLocalPath())) {
                    double longitude = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
                    double latitude = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
                    String shape = tuBanKeyValue.get("f_shape");
                    if (taskInfo == null || tuBanKeyValue == null || tuBanKeyValue.get("f_id") == null || TextUtils.isEmpty(tuBanKeyValue.get("f_id")) ||
                            (!(longitude > 0 && latitude > 0) && TextUtils.isEmpty(shape))) {
                        ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");
                    } else {
                        String rname = ((String) SharedPrefrencesUtil.getData(mContext,
                                "user", "rname", ""));
                        String f_sfydjzl = "";
                        String tbbh = "";
                        String zdkzxx = "";
                        String address = "";
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            // For f_sfydjzl and f_tbbh, values from the zjd basic fragment take
                            // precedence over the stored fields. The field loop only fills values
                            // that are still empty, and it stops after the four wanted names.
                            f_sfydjzl = ((ConfigZjdJbxxFragment)jbxxFragment).getSfydjzl();
                        }
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            tbbh = ((ConfigZjdJbxxFragment)jbxxFragment).getValue("f_tbbh");
                        }
                        int j = 0;
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_zdkzxx")) {
                                zdkzxx = String.valueOf(taskField.getValue());
                                j++;
                            } else if (taskField.f_fieldname.equals("f_tbbh")) {
                                if (TextUtils.isEmpty(tbbh)) {
                                    tbbh =String.valueOf(taskField.getValue());
                                }
                                j++;
                            } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                                if (TextUtils.isEmpty(f_sfydjzl)) {
                                    f_sfydjzl = String.valueOf(taskField.getValue());
                                }
                                j++;
                            } else if (taskField.f_fieldname.equals("f_zdwz")) {
                                address = String.valueOf(taskField.getValue());
                                j++;
                            }
                            if (j == 4) {
                                break;
                            }
                        }
                        boolean isSfydjzl = "1".equals(f_sfydjzl);

                        hiddenLayout();
                        mUiMgr.getShotScreenMgr().showLayout(taskInfo, tuBanKeyValue.get("f_id"),
                                shape, longitude, latitude, isSfydjzl, address, tbbh, rname,zdkzxx);
                    }
                }else {
                    showDrawPopupView();
                }
                break;
            case R.id.snap_detail_iv_focus:
                // Zooms only when the record has a shape or a positive center point; otherwise the
                // user is told that no plot has been drawn.
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) ||
                        !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ||
                        (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0)) {
                    focusAndZoomToGalleryShape();
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_nav:
                // refreshNavIcon selects this icon when the record has no coordinates, so a
                // selected icon only shows a warning.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null){
                        TSnackbar.make(mApp.getContentView(),"无地块边界或照片，无法设置目的地！",0,0)
                                .setMinHeight(0, DensityUtil.dip2px(mContext,50)).setPromptThemBackground(Prompt.WARNING).show();
                    }else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                    return;
                }
                navToGallery();
                break;
            case R.id.snap_detail_iv_cloud:
                // Cloud query. Preview and records without a shape are refused, and without
                // f_requestid a new query is sent. Otherwise the stored query is loaded. If any
                // service is in state 1, the layer is cleared, the panel hidden and a detail
                // screen opened for the first tag category found, checked in a fixed order. If
                // none is in state 1 and all are in state 3, a new query is sent; otherwise a
                // waiting message is shown.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    return;
                }
                //判断过去是否有发送云查询
                String shape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
                if (TextUtils.isEmpty(shape)) {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                    sendNewCloudQuery(configTaskTuban);
                }else {
                    //是否已发送云查询
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(tuBanKeyValue.get("f_requestid"));
                    if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                        List<String> analyzingTagList = new ArrayList<>();
                        List<String> errorTagList = new ArrayList<>();
                        for (CloudService cloudService : root.getCloudServices()){
                            if (cloudService.state == 1) {
                                analyzingTagList.add(cloudService.tag);
                            }else if (cloudService.state == 3) {
                                errorTagList.add(cloudService.tag);
                            }
                        }
                        if (analyzingTagList.size() > 0){
                            // The layer elements are removed from the map before the detail screen
                            // opens.
                            m_vdsPolygon.clear();
                            arrowMarkers.clear();
                            hiddenLayout();
                            // Categories are checked in this order: 省级基础, 省级高级, 基础查询, 专题, 高级查询,
                            // 时序查询. Within a category, every service whose tag contains that text
                            // is loaded, named with f_tbmc or the default text, saved and passed
                            // to a detail screen.
                            if (analyzingTagList.contains("省级基础")){
                                for (CloudService cs : root.getCloudServices()) {
                                    if (cs.tag.contains("省级基础")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                            // The bh shown on the detail screen is the f_tbmc
                                            // value when that field exists, otherwise the default
                                            // text.
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            mUiMgr.getCloudServiceDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, null, false, false, null, null);
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("省级高级")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("省级高级")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            mUiMgr.getCloudVipDetailNewMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("基础查询")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("基础查询")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){

                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            mUiMgr.getCloudServiceDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, null, false, false, null, null);
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("专题")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("专题")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            mUiMgr.getCloudServiceDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, null, false, false, null, null);
                                            }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("高级查询")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("高级查询")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            //多年多期
                                            boolean isMore = false;
                                            // For this and the next category, any query item whose
                                            // display name contains 多年 opens the VIP detail screen
                                            // and returns; otherwise the service detail screen is
                                            // used.
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
                                                    cloudServiceFromDb.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)){
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems){
                                                    if (cloudQueryItem.getDisplayname().contains("多年")){
                                                        isMore = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (isMore){
                                                mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                mUiMgr.getCloudVipDetailNewMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                                return;
                                            }else {
                                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                mUiMgr.getCloudServiceDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                            }
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }else if (analyzingTagList.contains("时序查询")) {
                                for (CloudService cs : root.getCloudServices()){
                                    if (cs.tag.contains("时序查询")){
                                        CloudService cloudServiceFromDb = new CloudService();
                                        cloudServiceFromDb.id = cs.id;
                                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceFromDb, strErr)){
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            String tbmc = "待确定";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbmc = (String) taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudServiceFromDb.bh=tbmc;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudServiceFromDb, error);
                                            //多年多期
                                            boolean isMore = false;
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
                                                    cloudServiceFromDb.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)){
                                                for (CloudQueryItem cloudQueryItem : cloudQueryItems){
                                                    if (cloudQueryItem.getDisplayname().contains("多年")){
                                                        isMore = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (isMore){
                                                mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                mUiMgr.getCloudVipDetailNewMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                                return;
                                            }else {
                                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                mUiMgr.getCloudServiceDetailMgr().setData(root, cloudServiceFromDb, CloudMod.Gallery, root.getName(), false, false, null, null);
                                            }
                                        }else {
                                            ToastUtil.showMsg(mContext,"获取云查询失败！"+strErr.toString());
                                            return;
                                        }
                                    }
                                }
                            }
                            return;
                        }else {
                            // If every service ended in state 3 the query is sent again; a mix of
                            // states only shows the waiting message.
                            if (errorTagList.size() == root.getCloudServices().size()) {
                                sendNewCloudQuery(configTaskTuban);
                                return;
                            }else {
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    }
                }
                break;
            case R.id.dikuai_img:
                // Plot editing needs online login, a network and edit rights (f_allownedit 1 or
                // f_ismycreate "1"). f_sfydjzl comes from the zjd fragment or from the field.
                // Without a shape the editor opens directly; with one, the user confirms first.
                // The editor and its arguments depend on the task: zjd passes 1, 3 and isSfydjzl,
                // gdzldj and gdhc pass 1, and others pass 0. isDrawShap is reset before leaving.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }else if (!(taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1"))) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    break;
                }else {
                    BaseJbxxFragment baseJbxxFragment = jbxxFragment;
                    String f_sfydjzl = "";
                    if (baseJbxxFragment != null && baseJbxxFragment instanceof ConfigZjdJbxxFragment) {
                        f_sfydjzl = ((ConfigZjdJbxxFragment)baseJbxxFragment).getSfydjzl();
                    }
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_sfydjzl")) {
                            if (TextUtils.isEmpty(f_sfydjzl)) {
                                f_sfydjzl = String.valueOf(taskField.getValue());
                            }
                            break;
                        }
                    }
                    boolean isSfydjzl = "1".equals(f_sfydjzl);
                    String shape1 = tuBanKeyValue.get("f_shape1");
                    if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(shape1)) {
                        hiddenLayout();
                        isDrawShap = false;
                        if ("zjd".equals(taskInfo.f_remark)) {
                            mUiMgr.getConfigZjdPlotAreaMgr().showLayout();
                            mUiMgr.getConfigZjdPlotAreaMgr().setData(taskInfo, configTaskTuban, false, 1,3, isSfydjzl);
                        }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()){
                            mUiMgr.getConfigGdzldjPlotAreaMgr().showLayout();
                            mUiMgr.getConfigGdzldjPlotAreaMgr().setData(taskInfo, configTaskTuban, false, 1);
                        }else {
                            mUiMgr.getConfigTaskPlotAreaMgr().showLayout();
                            mUiMgr.getConfigTaskPlotAreaMgr().setData(taskInfo, configTaskTuban, false, 0);
                        }
                    }else {
                        String msg = "当前项目区已有图形存在，是否确认重新调整项目区位置范围？";
                        if (taskInfo.isGdzldj() || taskInfo.isGdhc()){
                            msg = "当前项目已确定样点位置，是否确认调整样点位置？";
                        }
                        HighlightMessageDialog messageDialog = new HighlightMessageDialog(mContext,null,msg, 2);
                        messageDialog.setButtonTexts("取消","确认调整");
                        messageDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                messageDialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                messageDialog.dismiss();
                                hiddenLayout();
                                isDrawShap = false;
                                if ("zjd".equals(taskInfo.f_remark)) {
                                    mUiMgr.getConfigZjdPlotAreaMgr().showLayout();
                                    mUiMgr.getConfigZjdPlotAreaMgr().setData(taskInfo, configTaskTuban, false, 1, 3, isSfydjzl);
                                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()){
                                    mUiMgr.getConfigGdzldjPlotAreaMgr().showLayout();
                                    mUiMgr.getConfigGdzldjPlotAreaMgr().setData(taskInfo, configTaskTuban, false, 1);
                                }else {
                                    mUiMgr.getConfigTaskPlotAreaMgr().showLayout();
                                    mUiMgr.getConfigTaskPlotAreaMgr().setData(taskInfo, configTaskTuban, false, 0);
                                }
                            }
                        });
                        // 显示对话框
                        messageDialog.show();
                        messageDialog.setSize(0.91,0.24);
                    }

                }
                return;
            case R.id.wjbs_jbxx_detail://基础信息
                // Switching away from the photo tab also clicks the back-photo button, which
                // leaves photo mode and removes a playing video marker.
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.photo_snap_detail://照片
                showPhotoFG(false);
                break;
            case R.id.wy_snap_detail://外业情况
                showSituationFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2:
                showSituation2FG(false);
                backPhotoReal.callOnClick();
                break;
            // The panel's back arrow goes through the activity's back handling instead of calling
            // backBtnClick directly.
            case R.id.back_config_task_detail:
                ((Activity) mContext).onBackPressed();
                break;
        }
    }

    /**
     * After the content height changes, the stored offsets and the current state are applied again
     * so the panel and the map widgets line up.
     */
    @Override
    public void onContentLayoutHeightChange(int h) {
        super.onContentLayoutHeightChange(h);
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // Recording is disabled and the toast shown only when hasRecordPermission() is true. Otherwise
        // cancelling request code 12 has no effect.
        if (audioRecordBt.hasRecordPermission()) {
            //1.没有权限则禁用音频
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    /**
     * Works for zjd tasks only. It loads this record's type-6 media newest first by f_time; the
     * newest becomes drawMedia and the button shows its view state, otherwise its create state.
     */
    public void refreshDrawView() {
        if (taskInfo!=null&&"zjd".equals(taskInfo.f_remark)) {
            String selection = "f_galleryid=? and f_type = ?";
            String[] selectionArgs = new String[] {
                    tuBanKeyValue.get("f_id"),
                    String.valueOf(6)
            };

            List<Media> cases = dataManager.selectMedias(selection, selectionArgs, "order by f_time desc", null, error);
            if (CollectionUtil.isNotEmpty(cases)) {
                drawMedia = cases.get(0);
                tv_draw.setText("查看调查草图");
                view_draw.setSelected(true);
            } else {
                drawMedia = null;
                tv_draw.setText("生成调查草图");
                view_draw.setSelected(false);
            }
        }
    }

    /**
     * Applies a sample point chosen in the gdzldj or gdhc editor. Latitude goes to f_lat and
     * f_ydwd, longitude to f_lon and f_ydjd, the shape to f_shape and f_shape1, and the other
     * arguments to their fields in both stores; qsdwmc2 fills f_xzqdmsys when non-empty. Then the
     * fragment is refreshed, the layer redrawn, the record saved through saveTemp and the map
     * zoomed. jbxxFragment must not be null here.
     */
    public void refreshGdzldjLayerDatas(double lon, double lat, String shape, String xzqdm, String qsdwmc, String qsdwmc2, String ydbh, String addr, String bzsj, String bz) {
        //先找到f_requestid
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                // Copies f_requestid from the field into the map before the fields are changed.
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                break;
            }
        }
        //其次赋值lat  lon
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if ("f_lat".equals(taskField.f_fieldname)||"f_ydwd".equals(taskField.f_fieldname)) {
                taskField.setValue(lat);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lat));
            }else if ("f_lon".equals(taskField.f_fieldname) || "f_ydjd".equals(taskField.f_fieldname)) {
                taskField.setValue(lon);
                tuBanKeyValue.put(taskField.f_fieldname, String.valueOf(lon));
            }else if ("f_shape1".equals(taskField.f_fieldname) || "f_shape".equals(taskField.f_fieldname)) {
                taskField.setValue(shape);
                tuBanKeyValue.put(taskField.f_fieldname, shape);
            } else if ("f_ydbh".equals(taskField.f_fieldname)) {//f_ydbh
                taskField.setValue(ydbh);
                tuBanKeyValue.put("f_ydbh", ydbh);
            } else if ("f_xzqdm".equals(taskField.f_fieldname)) {//f_xzqdm
                taskField.setValue(xzqdm);
                tuBanKeyValue.put("f_xzqdm", xzqdm);
            } else if ("f_xzqmc1".equals(taskField.f_fieldname)) {//f_xzqmc1
                taskField.setValue(qsdwmc);
                tuBanKeyValue.put("f_xzqmc1", qsdwmc);
            } else if ("f_zlwz".equals(taskField.f_fieldname)) {//f_zlwz
                taskField.setValue(addr);
                tuBanKeyValue.put("f_zlwz", addr);
            } else if ("f_szzrq".equals(taskField.f_fieldname)) {//f_szzrq
                taskField.setValue(bzsj);
                tuBanKeyValue.put("f_szzrq", bzsj);
            } else if ("f_sz".equals(taskField.f_fieldname)) {//f_sz
                taskField.setValue(bz);
                tuBanKeyValue.put("f_sz", bz);
            }
        }
        if (!TextUtils.isEmpty(qsdwmc2)) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(qsdwmc2);
                    break;
                }
            }
        }
        if (jbxxFragment != null) {
            if (jbxxFragment instanceof ConfigGdzldjJbxxFragment) {
                ((ConfigGdzldjJbxxFragment) jbxxFragment).refreshYdInfo(ydbh, xzqdm, qsdwmc, addr, bzsj, bz);
            } else if (jbxxFragment instanceof ConfigGdhcJbxxFragment) {
                ((ConfigGdhcJbxxFragment) jbxxFragment).refreshYdInfo(ydbh, xzqdm, qsdwmc, addr, bzsj, bz);
            }
        }
        refreshDikuaiView();
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        jbxxFragment.save(null);
        saveTemp();
        focusAndZoomToShapeWithoutMedia();
    }

    /**
     * 已测量重新绘制
     */
    public void refreshLayerDatas(String wkt, String xzqdm, String xzqmc, String xzqdmsys) {
        // Applies a shape drawn in the plot editor. The WKT is parsed through WKB, and the center
        // is the integer average of its E6 points. A null WKT, an empty point list or a zero
        // center shows the redraw message and changes nothing. Otherwise the shape goes into
        // f_shape and f_shape1, f_changeshape becomes 1, the sketch is deleted, the layer redrawn,
        // the center, area, f_xzqdm and f_xzqmc are set, and the record is saved.
        if (wkt != null) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);

            if (pointList == null || pointList.size() == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }

            double lat = 0;
            double lon = 0;

            long latSum = 0;
            long lonSum = 0;

            for (GeoPoint point : pointList) {
                latSum += point.mLat;
                lonSum += point.mLon;
            }

            // latSum / size is long division before the result becomes a double: a sum of
            // 108000001 over 3 gives 36000000, which is 36.0 after dividing by 1e6.
            lat = latSum / pointList.size();
            lat = lat / 1000000d;
            lon = lonSum / pointList.size();
            lon = lon / 1000000d;

            if (lat == 0 || lon == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }

            //先找到f_requestid
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_requestid")) {
                        tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                        break;
                    }
                }
            }
            tuBanKeyValue.put("f_shape", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            tuBanKeyValue.put("f_shape1", wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                // f_changeshape is set to 1 here, and the upload handler sets it back to 0 after a
                // successful upload.
                if (taskField.f_fieldname.equals("f_changeshape")) {
                    taskField.setValue(1);
                    break;
                }
            }
            if (!TextUtils.isEmpty(xzqdmsys)) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                        taskField.setValue(xzqdmsys);
                        break;
                    }
                }
            }
            refreshDikuaiView();
            //删除草图
            deleteDrawScreenShot();
            refreshDrawView();
            isDrawShap = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            plotAreaChange = true;
            showLayerData();
            // The basic fragment saves before the center and area are set; saveTemp below saves
            // again with them.
            jbxxFragment.save(null);
            int f = 0;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_lat")) {
                    taskField.setValue(lat);
                    tuBanKeyValue.put("f_lat", String.valueOf(lat));
                    f++;
                } else if (taskField.f_fieldname.equals("f_lon")) {
                    taskField.setValue(lon);
                    tuBanKeyValue.put("f_lon", String.valueOf(lon));
                    f++;
                }
                if (f == 2) {
                    break;
                }
            }
            //核算面积
            double area = garralin.tdtlibrary.util.Spatialcalculate.toArea(pointList);
            // toArea's result is divided by 666.66 and formatted to one decimal in US format, so
            // 1000 gives 1.50003, stored as 1.5.
            DecimalFormat df = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
            // 统计已匹配的四个字段
            f = 0;
            if (configTaskTuban != null) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbmj")) {
                        double m = area / 666.66;
                        taskField.setValue(Double.parseDouble(df.format(m)));
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                            ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(df.format(m)));
                        }
                        f++;
                    } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                        if (!TextUtils.isEmpty(xzqdm)) {
                            taskField.setValue(xzqdm);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqdm(xzqdm);
                            }
                        }
                        f++;
                    } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                        if (!TextUtils.isEmpty(xzqmc)) {
                            taskField.setValue(xzqmc);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqmc(xzqmc);
                            }
                        }
                        f++;
                    } else if (taskField.f_fieldname.equals("f_zlwz")) {
                        // f_zlwz takes xzqmc only for dcwy tasks, but it still counts toward the
                        // four names, so the loop stops after four matches.
                        if ("dcwy".equals(taskInfo.f_remark)) {
                            if (!TextUtils.isEmpty(xzqmc)) {
                                taskField.setValue(xzqmc);
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                    ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashZlwz(xzqmc);
                                }
                            }
                        }
                        f++;
                    }
                    if (f == 4) {
                        break;
                    }
                }
            }
            saveTemp();
            resetCloudIcon();
            focusAndZoomToShapeWithoutMedia();
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }
    }

    /**
     * Redraws the shape and, outside preview, reloads this record's media from the database and
     * draws types 1, 2, 5 and 7. isLocat also runs locate without toasts.
     */
    public void refreshLayerDatas(boolean isLocat) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        showGalleryShapeLayer();
        if (!mIsOnlinePreview) {
            //清除当前层数据
            medias.clear();
            List<Media> _medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(_medias);

            for (Media media : medias) {
                if (media.getType() == 1
                        || media.getType() == 2
                        || media.getType() == 5
                        || media.getType() == 7) {
                    showMediaLayer(media);
                }
            }

            if (isLocat)
                locate(false);
        }
    }

    /**
     * 重置云查询图标
     */
    public void resetCloudIcon() {
        // Sets the cloud icon from the stored query. It shows the plain icon in preview or without
        // f_requestid, the result icon when any service is in state 1, the plain icon when all are
        // in state 3, and the in-progress icon otherwise. If the stored query cannot be loaded,
        // the icon is left as it is.
        if (mIsOnlinePreview || TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            snapDetailIvCloud
                    .setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(tuBanKeyValue.get("f_requestid"));
        if (CloudDbManager.getInstance(mContext)
                .getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> sddoingTags = new ArrayList<String>();
            List<String> sdfinishTags = new ArrayList<String>();
            List<CloudService> cloudservices = root.getCloudServices();
            for (CloudService item : cloudservices) {
                int state = item.state;
                if (state == 1) {
                    sddoingTags.add(item.tag);
                } else if (state == 3) {
                    sdfinishTags.add(item.tag);
                }
            }
            if (sddoingTags.size() > 0) {
                snapDetailIvCloud
                        .setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (sdfinishTags.size() == cloudservices.size()) {
                // An empty service list also lands here, since both sizes are then 0.
                snapDetailIvCloud
                        .setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                snapDetailIvCloud
                        .setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }

    }

    /**
     * 更新图斑形状，并据此重新计算中心点、面积、行政区代码和权属单位
     */
    public void refreshLayerDatasBeifen(String shape, final String f_xzqid,
                                        final String f_qsdw) {

        // Applies a new shape given as WKT, with an optional region code and owner. Both shape
        // fields are set, the sketch is deleted, the layer redrawn and the basic fragment saved.
        // The center, the area, f_xzqdm and f_qsdw are then derived, and a missing code or owner
        // is looked up in RegionDb by the center. Finally the record is saved, the cloud icon
        // reset, the map zoomed, and a short Rx chain shows and dismisses a progress dialog.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_requestid")) {
                    tuBanKeyValue.put("f_requestid",
                            tasfield.getValue() == null ? null : (String) tasfield.getValue());
                    break;
                }

            }
        }
        tuBanKeyValue.put("f_shape", shape);
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_shape")) {
                tasfield.setValue(shape);
                break;
            }

        }

        tuBanKeyValue.put("f_shape1", shape);
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_shape1")) {
                tasfield.setValue(shape);
                break;
            }

        }
        if (shape != null && !shape.equals("")) {
        }

        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();

        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        this.jbxxFragment.save(null);
        if (shape != null) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            final ArrayList<GeoPoint> globalPoints = MapUtil.getGeoPointList(geom);
            if (globalPoints != null && globalPoints.size() != 0) {
                long sumLat = 0;
                long sumLon = 0;
                for (int i = 0; i < globalPoints.size(); i++) {
                    sumLat += globalPoints.get(i).mLat;
                    sumLon += globalPoints.get(i).mLon;
                }
                // minLat and minLon hold the integer average of the E6 points divided by 1e6, so
                // sums of 108000001 over 3 points give 36.0.
                double minLat = sumLat / globalPoints.size() / 1e6;
                double minLon = sumLon / globalPoints.size() / 1e6;
                int count = 0;
                for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                    if (tasfield.f_fieldname.equals("f_lat")) {
                        tasfield.setValue(minLat);
                        tuBanKeyValue.put("f_lat", String.valueOf(minLat));
                        count++;
                    } else if (tasfield.f_fieldname.equals("f_lon")) {
                        tasfield.setValue(minLon);
                        tuBanKeyValue.put("f_lon", String.valueOf(minLon));
                        count++;
                    }
                    if (count == 2) {
                        break;
                    }
                }

                double f_tbmj = garralin.tdtlibrary.util.Spatialcalculate.toArea(globalPoints);

                NumberFormat formatter = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));

                NumberFormat formatter1 = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));

                if (configTaskTuban != null) {
                    String xzqcode = f_xzqid;
                    String sQsdwStr = f_qsdw;
                    int found = 0;
                    for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                        // The area is stored in mu with one decimal; for the zjd basic fragment it
                        // is overwritten with toArea's value at two decimals. For example,
                        // 1234.567 gives 1.9 for the auto fragment and 1234.57 for zjd.
                        if (tasfield.f_fieldname.equals("f_tbmj")) {
                            tasfield.setValue(
                                    Double.parseDouble(formatter.format(f_tbmj / 666.66)));
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashTbmj(Double.parseDouble(
                                        formatter.format(f_tbmj / 666.66)));
                            } else if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                tasfield.setValue(StringUtil.getDouble(formatter1.format(f_tbmj), 0));
                                ((ConfigZjdJbxxFragment) jbxxFragment).refreashTbmj(StringUtil.getDouble(formatter1.format(f_tbmj), 0));
                            }
                            found++;
                        } else if (tasfield.f_fieldname.equals("f_xzqdm")) {
                            if (xzqcode == null || TextUtils.isEmpty(xzqcode)) {    //如果外面没有取到行政区代码
                                List<String> regionCodes = new ArrayList<>();
                                // Without a passed code, the first code RegionDb finds for the
                                // center is used.
                                boolean result = RegionDb.getInstance(mContext).getRegionCodesByLocation(minLon, minLat, regionCodes, error);
                                if (result && CollectionUtil.isNotEmpty(regionCodes)) {
                                    xzqcode = regionCodes.get(0);
                                }
                            }
                            if (xzqcode != null && !TextUtils.isEmpty(xzqcode)) {
                                tasfield.setValue(xzqcode);
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                    ((ConfigTaskAutoJbxxFragment) jbxxFragment).refreashXzqdm(xzqcode);
                                } else if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                    ((ConfigZjdJbxxFragment) jbxxFragment).refreashXzqdm(xzqcode);
                                }
                            }
                            found++;
                        } else if (tasfield.f_fieldname.equals("f_qsdw")) {
                            if (sQsdwStr == null || TextUtils.isEmpty(sQsdwStr)) {    //如果外面没有取到权属单位
                                List<String> qsdwNames = new ArrayList<>();
                                boolean result = RegionDb.getInstance(mContext).getRegionNamesByLocation(minLon, minLat, qsdwNames, error);
                                if (result && CollectionUtil.isNotEmpty(qsdwNames)) {
                                    sQsdwStr = qsdwNames.get(0);
                                }
                            }
                            if (sQsdwStr != null && !TextUtils.isEmpty(sQsdwStr)) {
                                tasfield.setValue(sQsdwStr);
                                if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                    ((ConfigZjdJbxxFragment) jbxxFragment).refreashQsdw(sQsdwStr);
                                }
                            }
                            found++;
                        }
                        if (found == 3) {
                            break;
                        }
                    }
                }
            }
        }

        saveTemp();
        resetCloudIcon();
        focusAndZoomToGalleryShape();

        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();

        // The chain emits one fixed string on its way to the main thread, and its subscriber only
        // closes the dialog shown above.
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                emitter.onNext(new StringBuffer()
                        .append("重新需要从后台来定位经纬度,地点名称?")
                        .toString());
                emitter.onComplete();

            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {

                    @SuppressWarnings("null")
                    @Override
                    public void accept(String walkResult)
                            throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 根据图斑是否有坐标刷新导航图标状态
     */
    public void refreshNavIcon() {
        // Selects the nav icon, its warning state, when the record has no usable coordinates. A
        // shape whose point list is not null counts; so do positive f_lon and f_lat; so does any
        // type-1 media with non-zero latitude and longitude, taken from memory in preview or from
        // the database otherwise.
        String shape = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(shape)) {
            shape = tuBanKeyValue.get("f_shape");
        }

        boolean hasCoord = false;
        ArrayList<GeoPoint> globalPoints = MapUtil.getGeoPointList(shape);
        if (globalPoints != null) {
            hasCoord = true;
        } else {
            double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
            if (lon > 0 && lat > 0) {
                hasCoord = true;
            } else {
                // 查找地块中照片是否有坐标值
                if (mIsOnlinePreview) {
                    for (Media item : medias) {
                        if (item.getType() == 1 && item.getLat() != 0.0 && item.getLon() != 0.0) {
                            hasCoord = true;
                            break;
                        }
                    }
                } else {
                    String tbid = tuBanKeyValue.get("f_id");
                    List<Media> medias = dataManager.selectMediasByGalleryId(tbid, error);
                    for (Media item : medias) {
                        if (item.getType() == 1 && item.getLat() != 0.0 && item.getLon() != 0.0) {
                            hasCoord = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!hasCoord) {
            snapDetailIvNav.setSelected(true);
        } else {
            snapDetailIvNav.setSelected(false);
        }
    }

    /**
     * 更新宅基地图斑的坐标和形状，并刷新行政区代码、宗地位置等信息
     */
    public void refreshZjdLayerDatas(double lon, double lat, String shape, final String f_xzqid,
                                     final String f_zdwz, final String f_xzqdmSys) {
        // Applies a zjd parcel position. The center, the shape and f_changeshape 1 are written,
        // plus f_xzqdmsys when given. Then the sketch is deleted, the layer redrawn, f_xzqdm and
        // f_zdwz set from non-empty arguments, the record saved and the map zoomed. After that,
        // the situation fragment's tip, a number lookup by f_zdlx and the photo fragment are
        // refreshed.
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid",
                        tasfield.getValue() == null ? null : (String) tasfield.getValue());
                break;
            }
        }

        int count = 0;
        for (TaskField tasfield : configTaskTuban.getTaskFields()) {
            if (tasfield.f_fieldname.equals("f_lat")) {
                tasfield.setValue(lat);
                tuBanKeyValue.put("f_lat", String.valueOf(lat));
                count++;
            } else if (tasfield.f_fieldname.equals("f_lon")) {
                tasfield.setValue(lon);
                tuBanKeyValue.put("f_lon", String.valueOf(lon));
                count++;
            } else if (tasfield.f_fieldname.equals("f_shape1")) {
                tasfield.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
                count++;
            } else if (tasfield.f_fieldname.equals("f_shape")) {
                tasfield.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
                count++;
            } else if (tasfield.f_fieldname.equals("f_changeshape")) {
                tasfield.setValue(1);
                count++;
            }
            // Five names are expected here: f_lat, f_lon, f_shape1, f_shape and f_changeshape.
            if (count == 5) {
                break;
            }
        }

        if (!TextUtils.isEmpty(f_xzqdmSys)) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_xzqdmsys")) {
                    tasfield.setValue(f_xzqdmSys);
                    break;
                }
            }
        }

        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();

        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        this.jbxxFragment.save(null);

        int found = 0;
        if (configTaskTuban != null) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_xzqdm")) {
                    if (!TextUtils.isEmpty(f_xzqid)) {
                        tasfield.setValue(f_xzqid);
                        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            ((ConfigZjdJbxxFragment) jbxxFragment).refreashXzqdm(f_xzqid);
                        }
                    }
                } else if (tasfield.f_fieldname.equals("f_zdwz")) {
                    if ("zjd".equals(taskInfo.f_remark)) {
                        if (!TextUtils.isEmpty(f_zdwz)) {
                            tasfield.setValue(f_zdwz);
                            if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                ((ConfigZjdJbxxFragment) jbxxFragment).refreashZdwz(f_zdwz);
                            }
                        }
                    }
                } else {
                    // continue skips all other names, so found counts only f_xzqdm and f_zdwz, and
                    // the loop stops after both.
                    continue;
                }
                found++;
                if (found == 2) {
                    break;
                }
            }
        }
        saveTemp();
        resetCloudIcon();
        focusAndZoomToShapeWithoutMedia();
        if (situationFragment != null && situationFragment instanceof ConfigZjdWy3Fragment) {
            ((ConfigZjdWy3Fragment) situationFragment).refreshZdFwTipView();
        }

        // f_zdlx from the fragment wins, and the stored field is used only when the fragment has
        // none. getBhByZdlx runs only when a value was found.
        String zdlx = "";
        if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
            zdlx = ((ConfigZjdJbxxFragment) jbxxFragment).getZdlx();
        }
        if (TextUtils.isEmpty(zdlx)) {
            for (TaskField tasfield : configTaskTuban.getTaskFields()) {
                if (tasfield.f_fieldname.equals("f_zdlx")) {
                    zdlx = String.valueOf(tasfield.getValue());
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(zdlx)) {
            if (jbxxFragment != null && jbxxFragment instanceof ConfigZjdJbxxFragment) {
                ((ConfigZjdJbxxFragment) jbxxFragment).getBhByZdlx(zdlx);
            }
        }

        if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
            ((ConfigZjdPhotoFragment) photoFragment).refreshDatas();
        }
    }

    /**
     * Removes the panel like the first part of destroyLayout: the view, the layer contents, the
     * listeners and the receivers, and then it releases the audio player. Unlike destroyLayout, it
     * leaves the fragments, the share state and scrollLayout in place.
     */
    @Override
    public void removeLayout() {
        super.removeLayout();
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        try {
            AudioPlayer.release();
        } catch (Exception e) {
        }
    }

    /**
     * Full-screen popup showing the sketch, created anew by each showDrawPopupView call.
     */
    private PopupWindow popupWindow;

    /**
     * Footprint polygon of the selected type-5 media or of the playing type-7 frame. It is removed
     * before a new one is added.
     */
    private Polygon playingPolygon = null;

    /**
     * Shows the waiting look when VideoDb already holds a request for this task and record, and
     * the request look otherwise.
     */
    public void resetVideoIcon() {
        boolean isExist = VideoDb.getInstance(ConfigTaskTubanDetailMgr.super.mContext).existsVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"));

        if (isExist) {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);

            task_detail_video_iv.setImageDrawable(
                    ConfigTaskTubanDetailMgr.super.mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");

        } else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);

            task_detail_video_iv.setImageDrawable(
                    ConfigTaskTubanDetailMgr.super.mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }

    }

    /**
     * Highlights the media with selectedId after removing any playing marker and footprint. The
     * matching marker gets the selected style, and the map moves to the media's position: latitude
     * and longitude for types 1 and 5, the first video item for types 2 and 7. Type 5 also adds a
     * footprint polygon. An empty id restores normal styles and shows all markers; any other id
     * hides the markers it does not match.
     */
    public void setArrowMSEL(String selectedId) {
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if(playingPolygon!=null){
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon=null;
        }

        for(String markerId:arrowMarkers.keySet()){
            if(markerId.equals(selectedId)){
                for(Media media:medias){
                    if(media.getId().equals(markerId)){
                        MapPos position =null;
                        if (media.getType() == 1) {
                            arrowMarkers.get(markerId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            if ((media.getLon() != 0) && (media.getLat() != 0)) {
                                position = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            arrowMarkers.get(markerId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            if ((media.getVideoLocation() != null) &&
                                    (media.getVideoLocation().itemsList != null) &&
                                    (media.getVideoLocation().itemsList.size() > 0)) {
                                position = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);

                            }
                        } else if (media.getType() == 5) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            if ((media.getLon() != 0) && (media.getLat() != 0)) {
                                position = new MapPos(media.getLon(), media.getLat());
                            }

                            // The azimuth text must parse as a number. A negative value is moved
                            // into the 0–360 range, so -30 becomes 330, which is passed with the
                            // altitude, yuntai and 77 to PhotoRangeCalculate.
                            double yundao= Double.valueOf(media.getAzimuth());
                            double azimuth = Double.valueOf(media.getAzimuth());
                            if (yundao < 0)
                                azimuth = azimuth + 360;

                            new MapPosVectorVector();

                            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                            polygonStyleBuilder.setColor(new Color(0x33ff0000));

                            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color(0xff0000ff));
                            lineStyleBuilder.setWidth(2.0f);

                            polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
                            playingPolygon=PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(),azimuth, media.getYuntai(),77, media.getLon(), media.getLat(),  polygonStyleBuilder.buildStyle());
                            if(playingPolygon!=null){
                                m_vdsPolygon.add(playingPolygon);
                            }
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            if ((media.getVideoLocation() != null) &&
                                    (media.getVideoLocation().itemsList != null) &&
                                    (media.getVideoLocation().itemsList.size() > 0)) {
                                position = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);

                            }
                        }

                        if(position!=null){
                            // The position is WGS84, and moveToCenter converts it for GCJ-02
                            // itself.
                            moveToCenter(PubDef.MapPos84ToGeoPoint(position));
                        }

                        break;
                    }
                }

            }else if(selectedId.equals("")){
                for(Media media:medias){
                    if(media.getId().equals(markerId)){
                        if (media.getType() == 5) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());

                        } else {
                            arrowMarkers.get(markerId).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                arrowMarkers.get(markerId).setVisible(true);
            }else{
                arrowMarkers.get(markerId).setVisible(false);
            }
        }
    }

    /**
     * Shows or hides the delete and save photo buttons, and does nothing for a button whose view
     * does not exist yet.
     */
    public void setBottomActionVisiable(boolean skLayout, boolean zpLayout) {
        if(delPhotoReal!=null)
            delPhotoReal.setVisibility(skLayout? View.VISIBLE: View.GONE);
        if(savePhotoReal!=null)
            savePhotoReal.setVisibility(zpLayout? View.VISIBLE: View.GONE);
    }

    /**
     * Records an outside change, so the next back or sync saves the record.
     */
    public void setDrawChange(boolean change){
        drawChange=change;
    }

    /**
     * Passes the media to the situation fragment only when it is a ConfigZjdWy3Fragment.
     */
    public void setScanMedias(List<Media> medias){
        if(situationFragment!=null&&situationFragment instanceof ConfigZjdWy3Fragment){
            ((ConfigZjdWy3Fragment) situationFragment).setScanMedias(medias);
        }
    }

    /**
     * showBottomAction holds the inverse of show. Showing hides the action layout; hiding reveals
     * it again only when the share is not cancellable and this is not a preview.
     */
    public void setSnapSaveBtVisiable(boolean show) {
        showBottomAction=!show;

        if(show){
            bottomActionLayout.setVisibility(View.GONE);
        }else{
            if(!mCanCancel){
                if(!mIsOnlinePreview)
                    bottomActionLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reacts to the soft keyboard. When it shows, the panel is closed and locked, and the bottom
     * buttons for the current mode are hidden. When it hides, the panel is unlocked and, outside
     * the EXIT state, the buttons for the shown tab come back under rules like those of the
     * show*FG methods. With no tab flag set, nothing is restored.
     */
    @Override
    public void showBaord(boolean flag) {
        if (scrollLayout == null||scrollLayout.getVisibility()!=View.VISIBLE)
            return;

        if(flag){
            scrollLayout.setToClosed();
            scrollLayout.setEnable(false);

            if(!mIsOnlinePreview&&bottomAction.getVisibility()==View.VISIBLE)
                bottomAction.setVisibility(View.GONE);
            if(!mIsOnlinePreview&&dikuaiImg.getVisibility()==View.VISIBLE)
                dikuaiImg.setVisibility(View.GONE);
            if(!mIsOnlinePreview&&view_draw.getVisibility()==View.VISIBLE)
                view_draw.setVisibility(View.GONE);

            if(mIsOnlinePreview&&bottomSaveShareBtn.getVisibility()==View.VISIBLE)
                bottomSaveShareBtn.setVisibility(View.GONE);

            if(mCanCancel&&bottomCancelShareBtn.getVisibility()==View.VISIBLE)
                bottomCancelShareBtn.setVisibility(View.GONE);



        }else{
            scrollLayout.setEnable(true);
            if(scrollLayout.getCurrentStatus()==ScrollLayout.Status.EXIT)
                return;

            if ((situationFragment != null) && isShowSituatFG) {

                if(!mIsOnlinePreview){
                    if(mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        if(taskInfo!=null&& "zjd".equals(taskInfo.f_remark)){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);

                        }else{
                            if(taskInfo!=null&&(taskInfo.isGdzldj()||taskInfo.isGdhc()))
                                bottomAction.setVisibility(View.GONE);
                            else
                                bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }

                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else{
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else if((situation2Fragment) != null && isShowSituat2FG) {

                if(!mIsOnlinePreview){
                    if(mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{

                        if(taskInfo!=null&&"zjd".equals(taskInfo.f_remark)){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);

                        }else{

                            if(taskInfo!=null&&(taskInfo.isGdzldj()||taskInfo.isGdhc()))
                                bottomAction.setVisibility(View.GONE);
                            else
                                bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else{
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else if ((jbxxFragment != null) && isShowJbxxFG) {
                if(!mIsOnlinePreview){
                    if(mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        bottomAction.setVisibility(View.GONE);
                        // On the basic tab, zjd tasks hide the plot button here, while other tasks
                        // show it.
                        if(taskInfo!=null&& "zjd".equals(taskInfo.f_remark)){
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }else{
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.GONE);
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else{
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else{
                return;
            }
        }

    }

    /**
     * Shows the sketch image full-screen after hiding the keyboard, loaded with Glide from the
     * local path. The redraw button gathers the same values as the view_draw click and reopens the
     * screenshot screen; without an f_id or any position it only shows a message.
     */
    public void showDrawPopupView() {

        if (drawMedia == null || TextUtils.isEmpty(drawMedia.getLocalPath())) {

            ToastUtil.showMsgInCenterLong(mContext, "调查草图路径为空");
            return;

        }


        ((InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        LayoutInflater layoutInflater;
        View contentView;
        layoutInflater = LayoutInflater.from(mContext);
        contentView = layoutInflater.inflate(R.layout.layout_show_draw, null);

        View titleBack = contentView.findViewById(R.id.title_back);
        View redrawView = contentView.findViewById(R.id.view_task_detail_redraw);
        TextView title_tv = contentView.findViewById(R.id.title_tv);

        ImageView iv_show_draw = contentView.findViewById(R.id.iv_show_draw);
        title_tv.setText("查看调查草图");

        Glide.with(mContext).load(drawMedia.getLocalPath()).into(iv_show_draw);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {


            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        redrawView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                double f_lon=StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
                double f_lat=StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
                String f_shape=tuBanKeyValue.get("f_shape");

                if(taskInfo!=null&&tuBanKeyValue!=null&&tuBanKeyValue.get("f_id")!=null&&!TextUtils.isEmpty(tuBanKeyValue.get("f_id"))&&((f_lon>0&&f_lat>0)||!TextUtils.isEmpty(f_shape))){
                    String f_drawer=(String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");

                    String f_is_appeal="";
                    if(jbxxFragment!=null&&jbxxFragment instanceof ConfigZjdJbxxFragment){
                        f_is_appeal=((ConfigZjdJbxxFragment) jbxxFragment).getSfydjzl();
                    }

                    String f_tbbh="";
                    if(jbxxFragment!=null&&jbxxFragment instanceof ConfigZjdJbxxFragment){
                        f_tbbh=((ConfigZjdJbxxFragment) jbxxFragment).getValue("f_tbbh");
                    }


                    String f_zdkzxx="";
                    String f_zdwz="";
                    int fieldConut=4;
                    int fCount=0;
                    for(TaskField taskField:configTaskTuban.getTaskFields()){
                        if(taskField.f_fieldname.equals("f_zdkzxx")){
                            f_zdkzxx=String.valueOf(taskField.getValue());
                            fCount=fCount+1;
                        }else if(taskField.f_fieldname.equals("f_tbbh")){
                            if(TextUtils.isEmpty(f_tbbh))
                                f_tbbh= String.valueOf(taskField.getValue());
                            fCount=fCount+1;
                        }else if(taskField.f_fieldname.equals("f_sfydjzl")){

                            if(TextUtils.isEmpty(f_is_appeal))
                                f_is_appeal=String.valueOf(taskField.getValue());

                            fCount=fCount+1;
                        }else if(taskField.f_fieldname.equals("f_zdwz")){
                            f_zdwz=String.valueOf(taskField.getValue());
                            fCount=fCount+1;
                        }

                        if(fCount==fieldConut)
                            break;
                    }


                    boolean isAppeal="1".equals(f_is_appeal);

                    popupWindow.dismiss();
                    hiddenLayout();
                    mUiMgr.getShotScreenMgr().showLayout(taskInfo,tuBanKeyValue.get("f_id"),f_shape,f_lon,f_lat,isAppeal,
                            f_zdwz,f_tbbh,f_drawer,f_zdkzxx);

                }else{
                    ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");

                }

            }
        });


        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(snapDetailLayout, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Registers the cloud-result and task-change receivers once each, as not exported, and turns
     * on satellite updates. It then adds the panel and moves the map scale bar above the open
     * panel, to half the real height plus 120 dp.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            ContextCompat.registerReceiver(mContext, cloudResultReciver, new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDeleteReceiver();
            ContextCompat.registerReceiver(mContext, mGalleryDelReceiver,
                    new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if(mGpsUtils!=null){
            mGpsUtils.addSatelliteListener();
        }

        addLayout();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),DensityUtil.getRealHeight(mContext)*0.5f+DensityUtil.dip2px(mContext, 120)));

    }

    /**
     * Opens the panel for a record. The no-argument showLayout runs first so the views exist, and
     * again later; it can run twice because receivers are registered only when null and addLayout
     * checks whether the panel is already added. taskInfo, configTaskTuban and dataManager are set
     * before the columns, fields and media are read, and the fragments are created before the tab
     * and map refreshes.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, String dbPath, boolean isNewAdd, boolean isOnlinePreview) {
        showLayout();
        this.taskInfo = taskInfo;
        configTaskTuban = tuban;
        this.dbPath = dbPath;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnlinePreview;
        // dataManager depends on dbPath, the task's table and the record's field list, so it is
        // rebuilt for each record shown.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, tuban.getTaskFields());
        //确保f_altitude字段一定存在
        if(!dataManager.isFieldExist("f_altitude", new StringBuffer())) {
            // Missing columns are added to the task table so that later reads and writes of these
            // fields find them. Each check-and-add pair runs every time the panel opens.
            dataManager.addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }

        //确保f_yuntai字段一定存在
        if(!dataManager.isFieldExist("f_yuntai", new StringBuffer())) {
            dataManager.addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }

        //确保f_jym字段一定存在
        if(!dataManager.isFieldExist("f_jym", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }
        //确保f_sm3字段一定存在
        if(!dataManager.isFieldExist("f_sm3", new StringBuffer())) {
            dataManager.addFieldtoTable("f_sm3", "NVARCHAR2", new StringBuffer());
        }
        //确保f_roll字段一定存在
        if(!dataManager.isFieldExist("f_roll", new StringBuffer())) {
            dataManager.addFieldtoTable("f_roll", "NVARCHAR2", new StringBuffer());
        }

        //确保f_jdgd字段一定存在
        if(!dataManager.isFieldExist("f_jdgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jdgd", "DOUBLE", new StringBuffer());
        }

        //确保f_35mmfocal字段一定存在
        if(!dataManager.isFieldExist("f_35mmfocal", new StringBuffer())) {
            dataManager.addFieldtoTable("f_35mmfocal", "DOUBLE", new StringBuffer());
        }

        //确保f_zsdm字段一定存在
        if(!dataManager.isFieldExist("f_zsdm", new StringBuffer())) {
            dataManager.addFieldtoTable("f_zsdm", "NVARCHAR2", new StringBuffer());
        }
        //确保f_psfyj字段一定存在
        if(!dataManager.isFieldExist("f_psfyj", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psfyj", "NVARCHAR2", new StringBuffer());
        }
        //确保f_psry字段一定存在
        if(!dataManager.isFieldExist("f_psry", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psry", "NVARCHAR2", new StringBuffer());
        }
        //确保f_psgd字段一定存在
        if(!dataManager.isFieldExist("f_psgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psgd", "NVARCHAR2", new StringBuffer());
        }
        //确保f_dimwidth字段一定存在
        if(!dataManager.isFieldExist("f_dimwidth", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimwidth", "INTEGER", new StringBuffer());
        }
        //确保f_dimheight字段一定存在
        if(!dataManager.isFieldExist("f_dimheight", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimheight", "INTEGER", new StringBuffer());
        }

        List<TaskField> fields = tuban.getTaskFields();
        tuBanKeyValue.clear();
        // Copies the fields this class reads by key. f_id, the shape fields and f_requestid are
        // cast to String, so their values must be strings or null.
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() != null ? (String) field.getValue() : null);
            }else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_cjsj")) {
                tuBanKeyValue.put("f_cjsj", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            }
        }

        // Outside preview, the record's media come from the database; in preview, from
        // onlineMedias.
        medias.clear();
        if(!mIsOnlinePreview) {
            //取图斑下的本地照片
            List<Media> media_temp = dataManager.selectMedias("f_galleryid = ?",
                    new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
            if (null != media_temp && media_temp.size() > 0) {
                medias.addAll(media_temp);
            }
        }
        else{
            //取网络上的照片
            if(CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }

        showLayout();
        photoTitle.setText("实地照片");
        tab2TitleView.setVisibility(View.GONE);
        // The basic fragment depends on the task type. gdzldj and gdhc also retitle the tabs, and
        // gdzldj shows the second tab.
        if("zjd".equals(this.taskInfo.f_remark)) {
            ConfigZjdJbxxFragment fragment = new ConfigZjdJbxxFragment(this.taskInfo, tuban);
            fragment.setChangeZsListener(new ConfigZjdJbxxFragment.changeZsListener() {
                @Override
                public void onChangeZs(boolean zs) {
                    if(situationFragment != null && situationFragment instanceof ConfigZjdWy3Fragment){
                        wySnapDetail.setVisibility(View.VISIBLE);
                        wyTitle.setText(zs ? "登记资料":"勘丈信息");
                        ((ConfigZjdWy3Fragment) situationFragment).setZs(zs);
                    }
                }

                @Override
                public void onChose() {
                    if(situationFragment != null && situationFragment instanceof ConfigZjdWy3Fragment){
                        wySnapDetail.setVisibility(View.GONE);
                    }
                }
            });
            jbxxFragment = fragment;
        }else if(this.taskInfo.isGdzldj()){
            ConfigGdzldjJbxxFragment fragment = new ConfigGdzldjJbxxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    // The 100 ms delay gives the photo tab's commit, which FragmentTransaction
                    // applies asynchronously, time to run before the fragment switches its view.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                                ((ConfigTaskGdzldjPhotoFragment) photoFragment).switchToJbxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            jbxxFragment = fragment;
            photoTitle.setText("照片视频");
            tab2TitleView.setVisibility(View.VISIBLE);
            tab2TitleTv.setText("土壤信息");
            wyTitle.setText("生物多样性");
            bottomAction.setVisibility(View.GONE);
        }else if(this.taskInfo.isGdhc()){
            ConfigGdhcJbxxFragment fragment = new ConfigGdhcJbxxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdhcTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                                ((ConfigTaskGdhcPhotoFragment) photoFragment).switchToJbxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            jbxxFragment = fragment;
            photoTitle.setText("照片视频");
            wyTitle.setText("分类信息");
            bottomAction.setVisibility(View.GONE);
        }
        else {
            jbxxFragment = new ConfigTaskAutoJbxxFragment(scrollLayout, this.taskInfo, tuban);
        }

        if("zjd".equals(this.taskInfo.f_remark)) {
            situationFragment = new ConfigZjdWy3Fragment(this.taskInfo, tuban, mIsOnlinePreview);
            wySnapDetail.setVisibility(View.GONE);
            ((ConfigZjdWy3Fragment)situationFragment).setChangeMediaTypetypeListener(new ChangeMediaTypetypeListener() {
                @Override
                public void onChange(int mediatype) {
                    // The photo fragment reloads only for media typetype 205 or 204.
                    if(mediatype == 205 || mediatype == 204) {
                        if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
                            ((ConfigZjdPhotoFragment)photoFragment).refreshDatas();
                        }
                    }
                }
            });
        }else if("dcwy".equals(this.taskInfo.f_remark)){
            situationFragment = new ConfigTaskDcwyFragment(this.taskInfo, tuban, mIsOnlinePreview);
        }else if(this.taskInfo.isGdzldj()){
            ConfigGdzldjSwdyxFragment fragment = new ConfigGdzldjSwdyxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                                ((ConfigTaskGdzldjPhotoFragment) photoFragment).switchToSwdyxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            situationFragment = fragment;
            ConfigGdzldjTrxxFragment situation2 = new ConfigGdzldjTrxxFragment(this.taskInfo, tuban);
            situation2.setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                                ((ConfigTaskGdzldjPhotoFragment) photoFragment).switchToTrxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            situation2Fragment = situation2;
        }else if(this.taskInfo.isGdhc()){
            ConfigGdhcTrxxFragment fragment = new ConfigGdhcTrxxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdhcTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                                ((ConfigTaskGdhcPhotoFragment) photoFragment).switchToTrxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            situationFragment = fragment;
        }
        else {
            situationFragment = new ConfigTaskAutoWyxxFragment(scrollLayout, this.taskInfo, tuban, dbPath, mIsOnlinePreview);
        }

        if("zjd".equals(this.taskInfo.f_remark)) {
            photoFragment = new ConfigZjdPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, mIsOnlinePreview, onlineMedias);
        } else if (this.taskInfo.isGdzldj()) {
            photoFragment = new ConfigTaskGdzldjPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, mIsOnlinePreview, onlineMedias);
        } else if (this.taskInfo.isGdhc()) {
            photoFragment = new ConfigTaskGdhcPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, mIsOnlinePreview, onlineMedias);
        } else {
            photoFragment = new ConfigTaskPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, dbPath, mIsOnlinePreview, onlineMedias);
        }
        // Every fragment reports keyboard visibility to showBaord through this listener.
        situationFragment.setOnKeyBoardLister(this);
        if(situation2Fragment != null) {
            situation2Fragment.setOnKeyBoardLister(this);
        }
        jbxxFragment.setOnKeyBoardLister(this);
        FragmentTransaction ft = null;
        // The fragments are added to R.id.frame in one transaction that allows state loss, with
        // situation2Fragment included only when it exists.
        if(situation2Fragment != null) {
            ft = supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame, photoFragment)
                    .add(R.id.frame, situationFragment)
                    .add(R.id.frame, situation2Fragment)
                    .add(R.id.frame, jbxxFragment);
        }
        else {
            ft = supportFragmentManager
                    .beginTransaction()
                    .add(R.id.frame, photoFragment)
                    .add(R.id.frame, situationFragment)
                    .add(R.id.frame, jbxxFragment);
        }
        ft.commitAllowingStateLoss();
        // Existing records of plain tasks open on the photo tab; new records and zjd, gdzldj and
        // gdhc records open on the basic tab.
        if (!isNewAdd && !"zjd".equals(this.taskInfo.f_remark) && !this.taskInfo.isGdzldj() && !this.taskInfo.isGdhc()) {
            showPhotoFG(true);
        } else {
            showWjbsJbxxFG(true);
        }

        // Resets the save flags so that only edits made from here on count as changes.
        isNeedSave = true;
        plotAreaChange = drawChange = false;
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();
        // When the record has no point at all, the map centers on the user instead.
        if (!focusAndZoomToGalleryShape()) {
            locate(false);
        }
        // The sync icon is hidden for the user's own records not at status 4 or 5, and for every
        // record of a dcwy task.
        if(tuBanKeyValue.get("f_ismycreate").equals("1") && !tuBanKeyValue.get("f_status").equals("4") && !tuBanKeyValue.get("f_status").equals("5")){
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.VISIBLE);
        }

        if (this.taskInfo != null && this.taskInfo.isZjd()) {
            task_2_task.setVisibility(View.GONE);
            changePhotoReal.setVisibility(View.VISIBLE);
        }
        else{
            changePhotoReal.setVisibility(View.GONE);
        }
        if (this.taskInfo != null && "dcwy".equals(this.taskInfo.f_remark)) {
            ivSync.setVisibility(View.GONE);
        }
        // Regions are loaded only for tasks configured with work areas.
        if (this.taskInfo != null && taskInfo.configWorkArea()) {
            refreshAndChooseWorkArea();
        }
    }

    /**
     * Entry point for shared records. It stores onlineMedias and the share details first, because
     * the five-argument showLayout reads onlineMedias when it fills medias and builds the
     * fragments.
     */
    public void showLayout(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, String
            photoDir, boolean isNewAdd, boolean isOnlinePreview,List<Media> onlineMedias,boolean canCancel,String shareId, String userTarget, String chatMsgId) {
        this.onlineMedias = onlineMedias;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        showLayout(configTaskInfo, configTaskTuban, photoDir, isNewAdd, isOnlinePreview);
    }

    /**
     * Restores the panel after another screen hid it. It adds or shows the panel again, applies
     * the panel offsets and state again, and moves the scale bar back above the open panel.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotButton();

        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(
                        DensityUtil.dip2px(mContext, 10),
                        DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    /**
     * Creates or replaces the map marker of one media. Type 1 needs an azimuth, type 5 an azimuth
     * that is not the text "null", and types 2 and 7 a parsable videorecord with at least one
     * item. The marker goes into the layer and into arrowMarkers under the media id, and the media
     * is stored in medias, replacing entries with the same id.
     */
    public void showMediaLayer(Media media) {
        Billboard billboard = null;
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }
        if (media.getType() == 1) {
            if (!TextUtils.isEmpty(media.getAzimuth())) {
                MapPos mapPos = null;
                if (mApp.is_gcj02) {
                    mapPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    mapPos = new MapPos(media.getLon(), media.getLat());
                }
                billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getNomalMSB()
                        .buildStyle());
                // The rotation is 360 minus the azimuth, modulo 360, so an azimuth of 90 gives 270
                // and 0 gives 0.
                billboard.setRotation((360.0f - StringUtil.getFloat(media
                        .getAzimuth(), 0.0f)) % 360);
            }
        }

        if (media.getType() == 5) {
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                MapPos mapPos = null;
                if (mApp.is_gcj02) {
                    mapPos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    mapPos = new MapPos(media.getLon(), media.getLat());
                }
                billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_normal)
                        .buildStyle());
                billboard.setRotation((360.0f - StringUtil.getFloat(media
                        .getAzimuth(), 0.0f)) % 360);
            }
        } else if (media.getType() == 2 || media.getType() == 7) {
            if (!TextUtils.isEmpty(media.getVideorecord())) {
                VideoLocation videoLocation = null;
                try {
                    JSONObject json = new JSONObject(media.getVideorecord());
                    videoLocation = new VideoLocation();
                    //没有starttime的此key时，用startime进行替换
                    if(json.has("starttime")){
                        // A missing starttime key falls back to startime. Items accept x and y or
                        // lon and lat, and altitude and yuntai are read only when present.
                        videoLocation.starttime = json.getDouble("starttime");
                    } else {
                        videoLocation.starttime = json.getDouble("startime");
                    }
                    videoLocation.endtime = json.getDouble("endtime");
                    videoLocation.timeinterval = json.getInt("timeinterval");
                    JSONArray items = json.getJSONArray("items");
                    JSONObject itemJson;
                    videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
                    for (int i = 0; i < items.length(); i++) {
                        itemJson = (JSONObject) items.get(i);
                        VideoLocation.Item item = videoLocation.new Item();
                        item.position = itemJson.getInt("position");
                        item.x = itemJson.has("x")?itemJson.getDouble("x"):itemJson.getDouble("lon");
                        item.y = itemJson.has("y") ? itemJson.getDouble("y") : itemJson.getDouble("lat");
                        item.angel = itemJson.getDouble("angel");
                        if(itemJson.has("altitude"))
                            item.altitude = itemJson.getDouble("altitude");
                        if(itemJson.has("yuntai"))
                            item.yuntai = itemJson.getDouble("yuntai");

                        videoLocation.itemsList.add(item);
                    }
                    media.setVideoLocation(videoLocation);
                } catch (JSONException e) {
                    // Any JSON error leaves videoLocation null, so no marker is drawn for this
                    // media.
                    e.printStackTrace();
                    videoLocation = null;
                }

                if (videoLocation != null && videoLocation.itemsList != null && videoLocation.itemsList.size() > 0) {
                    MapPos mapPos = null;
                    if (mApp.is_gcj02) {
                        // Markers of types 2 and 7 are placed at the first video item.
                        mapPos = GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x);
                    } else {
                        mapPos = new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    }
                    if (media.getType() == 7) {
                        billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getPlaneMSB(R.drawable.icon_photopoint_normal)
                                .buildStyle());
                    } else {
                        billboard = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), getNomalMSB()
                                .buildStyle());
                    }
                    billboard.setRotation((float) (360.0 - videoLocation.itemsList.get(0).angel) % 360);
                }
            }
        }
        if (billboard != null) {
            m_vdsPolygon.add(billboard);
            ((Hashtable) arrowMarkers).put(media.getId(), billboard);
        }

        // Types 1, 2, 5 and 7 are kept in medias even when no marker could be built, so later
        // selection can still find them.
        if (media.getType() == 2 || media.getType() == 1 || media.getType() == 5 || media.getType() == 7) {
            boolean isExist = false;
            for (int i = 0; i < medias.size(); i++) {
                if (media.getId().equals(medias.get(i).getId())) {
                    medias.set(i, media);
                    isExist = true;
                }
            }
            if (!isExist) {
                medias.add(media);
            }
        }
    }

    /**
     * Lets other screens trigger the same back handling as the panel itself.
     */
    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * Shows the frame at the given position of a playing video. All arrow markers are hidden and
     * earlier playing elements removed. Type 7 adds a footprint from the item's altitude, its
     * angle (plus 360 when negative), yuntai and 77, together with a selected plane marker; other
     * types get the selected arrow. For example, position 3 of 10 items uses the fourth item.
     */
    public void updateVideoMSEL(String mediaId, int position) {
        for (Media media : medias) {
            if (!mediaId.equals(media.getId())) {
                continue;
            }
            for (String key : arrowMarkers.keySet()) {
                arrowMarkers.get(key).setVisible(false);
            }

            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }

            if(playingPolygon != null){
                m_vdsPolygon.remove(playingPolygon);
                playingPolygon = null;
            }
            if (media.getVideoLocation() == null
                    || media.getVideoLocation().itemsList == null
                    || media.getVideoLocation().itemsList.size() <= 0) {
                return;
            }
            // A position beyond the last item returns after the markers have already been hidden.
            if (position >= media.getVideoLocation().itemsList.size()) {
                return;
            }

            MapPos mapPos = null;
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x);
            } else {
                mapPos = new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
            }

            if (media.getType() == 7) {
                double angel2 = media.getVideoLocation().itemsList.get(position).angel;
                if(angel2 < 0)
                    angel2 += 360;
                MapPosVectorVector vertices = new  MapPosVectorVector();

                PolygonStyleBuilder polygonStyleBuilder = new  PolygonStyleBuilder();
                Color fillColor = new Color(0x33FF0000);
                polygonStyleBuilder.setColor(fillColor);

                com.garralin.mobile.styles.LineStyleBuilder lineStyleBuilder = new com.garralin.mobile.styles.LineStyleBuilder();
                lineStyleBuilder.setColor(new Color(0xFF0000FF));
                lineStyleBuilder.setWidth(2);
                polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(this.mContext, m_proj,
                        media.getVideoLocation().itemsList.get(position).altitude,
                        angel2, media.getVideoLocation().itemsList.get(position).yuntai, 77.0,
                        media.getVideoLocation().itemsList.get(position).x,
                        media.getVideoLocation().itemsList.get(position).y,
                        polygonStyleBuilder.buildStyle());

                if (playingPolygon != null) {
                    m_vdsPolygon.add(playingPolygon);
                }

                playingVideoMaker = new Marker(
                        PubDef.getPosOnMapFrom84(m_proj, mapPos),
                        getPlaneMSB(R.drawable.icon_photopoint_sel)
                                .buildStyle());
            } else {
                playingVideoMaker = new Marker(
                        PubDef.getPosOnMapFrom84(m_proj, mapPos), getSelMSB()
                        .buildStyle());
            }
            playingVideoMaker
                    .setRotation((float) (360.0 - media.getVideoLocation().itemsList
                            .get(position).angel) % 360);

            m_vdsPolygon.add(playingVideoMaker);
            break;
        }
    }

    //收到云服务查询结果广播后，刷新云查询图标
    class CloudResultReceiver extends BroadcastReceiver {
        /**
         * Resets the cloud icon when the broadcast "ids" list contains the id of a service under
         * this record's f_requestid. The inner break only ends the id loop, so the icon may be
         * reset once per matching service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || configTaskTuban == null)
                return;
            ArrayList<String> serviceTaskIdsdelTaskIds = intent.getStringArrayListExtra("ids");
            if (CollectionUtil.isEmpty(serviceTaskIdsdelTaskIds)) {
                return;
            }
            if(!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(tuBanKeyValue.get("f_requestid"));
                if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root,strErr)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())){
                    for(BaseCloudService baseCloudService:root.getCloudServices()){
                        for(String sId :serviceTaskIdsdelTaskIds){
                            if(baseCloudService.id.equals(sId)){
                                resetCloudIcon();
                                break;
                            }
                        }
                    }
                }
            }


        }
    }

}
