/*
 * Lists a configured task's survey records in two tabs and uploads the records the user has
 * checked to the cloud. The tabs are rows waiting to be submitted (f_status 3 or 5) and rows
 * already submitted (f_status 4). onCreate reads the task, its record template and an optional
 * filter clause from the intent, then opens the task's own database through the data manager and
 * fills both lists. An upload goes from uploadToCould through a missing-photo check and a confirm
 * dialog to uploadData, which works on a worker thread and reports back through handler message
 * codes. On success the handler marks each uploaded row as submitted, reloads both lists and
 * broadcasts the change.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.UploadGroupConfigTuban;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.configtask.upload.adapter.ConfigTaskUploadAdapter;
import com.garralin.cloudquery_leader.configtask.upload.adapter.ConfigTaskUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean.SortField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean.SortInfo;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.view.ImageLoseDialog;
import download.FileDownloadListener;
import download.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@SuppressLint("ClickableViewAccessibility")
public class ConfigTaskUploadActivity extends BaseActivity implements OnClickListener {

    private TextView sddyTv;
    private TextView jcjdTv;
    private TextView nfspTv;
    private TextView phjgTv;
    private TextView gdbhTv;
    private TextView zzxmgzTv;
    private TextView tdwfxcTv;
    private TextView kswfxcTv;
    private TextView dzzhyhxcTv;
    private TextView clbzxcTv;
    private TextView qtTv;
    private TextView reset;
    private TextView ok;
    /**
     * Holds the current sort field and order. The time sort tap edits it, and each tab switch
     * replaces it with a fresh instance.
     */
    private FilterBean filterBean = new FilterBean();
    /**
     * Every view added here flips its own selected state on each tap, as wired up in initClick.
     */
    private List<View> filterViews = new ArrayList<>();

    /**
     * Rows with f_status 3 or 5, rebuilt by initWeiTaskData. The chose flag on these items is the
     * upload selection that getUploadGalleryList reads.
     */
    private List<ConfigTaskTuban> allWtjGalleryList = new ArrayList<>();
    private List<ConfigTaskTuban> allYtjGalleryList = new ArrayList<>();
    /**
     * Grows one page at a time. Its size is the offset for the next page query and the row count
     * that initYiTaskData reloads.
     */
    private List<ConfigTaskTuban> allShowYtjGalleryList = new ArrayList<>(); // 展示的已上报数据
    /**
     * 排序
     */
    private View sortTimeView;
    private TextView timeTv;
    private ImageView sortImgTime;
    /**
     * 筛选
     */
    private View filterView;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private View filterKplxTop;
    private ImageView filterKplxIv;
    private LinearLayout filterTitleLl;
    private LinearLayout snapKplxP;
    private TextView tipView;
    private TextView emptyTipView;
    private ImageView upload_select_gray_iv;
    private ImageView upload_select_blue_iv;

    private View uploadMyView;
    private View uploadOrganView;

    private View titleTaskSyn;
    private TextView tv_title_task_syn;
    private ImageView iv_title_task_syn;// 同步图标

    private View tab_dczf_msg;// 调查总负消息、细化上报切换
    private View divider_dczf_msg;
    private ImageView iv_tab_dczf_msg;//调查总负消息 IO图标
    private View frame_dczf_msg;// 调查总负
    private View frame_tj;

    private TextView tv_dczf_msg_top;//消息内容1
    private ImageView iv_dczf_msg;// 调查总负消息IO状态图标
    private View view_dczf_msg_bottom;//消息内容2

    private TextView tv_wei_upload;
    private TextView tv_yi_upload;
    private LinearLayout activity_data_upload_none;
    private TextView tv_data_upload_none_name;// 无数据提示

    private ListView data_yi_upload_lv;
    private ListView data_wei_upload_lv;
    private ExpandableListView expandWeiUploadExlist;
    private ConfigTaskUploadWeiExAdapter uploadWeiExAdapter;
    private View footer;

    private View ybrw_group;
    private View ybrw_biz_divider;
    private TextView tv_ybrw_bizname;// 上报菜单 上部 生产任务名称
    private TextView tv_ybrw_cloud_open; // 展开
    private ImageView iv_ybrw_sel;// 选择

    private LinearLayout rl_upload_btn;
    private TextView uploadNumTv;
    private TextView uploadTv;

    private TextView comformTv;
    private RelativeLayout uploadWarringRl;
    private TextView uploadInfoContent;

    private int requestCode;

    private ProgressDialog mProgressDialog;

    private LinearLayout upload_selectall;
    private boolean isHaveOrgan;
    /**
     * Tab codes kept in mUploadType and handed to the adapters; setData picks the list to draw
     * from them.
     */
    public static int WEI_UPLOAD = 1;
    public static int YI_UPLOAD = 2;
    /**
     * Page size for the submitted tab, used both by the initial query and by each load-more query.
     */
    private static int SINGLE_LENGTH = 20;
    /**
     * False while a page load is running, so repeated scroll callbacks don't start a second load.
     * ScrollListener clears it and handler message 291 sets it back.
     */
    private boolean loadFinishFlag = true;
    /**
     * Set after a successful upload so that backHandle broadcasts task.change on leaving.
     */
    private boolean isUpload = false;
    boolean bResult;

    /**
     * Only decides which select-all icon refreshSelAllView shows.
     */
    private boolean mIsSelAll = true;
    private int mUploadType = WEI_UPLOAD;
    /**
     * HTML text for the first-use notice that checkWarn shows.
     */
    private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font>" +
            "<font color=\"#4287FF\">单位云盘</font>" +
            "<font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font>" +
            "<font color=\"#4287FF\">工作组云盘</font>" +
            "<font color=\"#333333\">，您可随时登录web端查看。</font>";

    private TextView ytjTv;
    private TextView wtjTv;
    /**
     * Appended as-is after the status condition in every list query, so it must be a fragment that
     * is valid SQL in that spot. It is empty when the intent carries none.
     */
    private String filterSql;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban taskTuban;
    /**
     * When this is non-empty and the task is not zjd, both list adapters are built with the
     * variant that takes these group infos.
     */
    private ArrayList<TaskGroupInfo> listGroupInfos;

    // 调查总负
    private ImageLoseDialog loseTipDialog;
    private List<PubDef.GwMessage> messageList = new ArrayList<>();
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    private int needImportNum = 99999999;
    /**
     * Counts sync downloads that finished with the file present on disk.
     */
    private int importedNum = 0;
    private List<Gallery> galleryList = new ArrayList<>();
    /**
     * Error buffer shared by the data manager, the network calls and the upload manager. Callers
     * read it after a call reports failure, on both the UI and worker threads.
     */
    StringBuffer strErr = new StringBuffer();
    private boolean hasDczfMsg = false;
    private long lastServerDczfMsgTime;
    private ConfigTaskDataManager dataManager;
    private boolean isFirstIn = true;
    /**
     * Filled by synConfigTask with the messages that still need a sync; only the first one is
     * loaded.
     */
    List<PubDef.GwMessage> needSynMegs = new ArrayList<>();
    private DataExportDialog dialog;
    DataExportDialog synDialog;
    /**
     * Created afresh by uploadData. Handler codes 220, 221, 111 and 112 dismiss it, so they assume
     * an upload has been started.
     */
    private DataExportDialog uploadDialog;
    /**
     * Built when the activity is constructed, so it runs on the UI thread. uploadData sends 220,
     * 221 and 112 itself and passes this handler to the upload manager; ScrollListener sends 291.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Pre-submit check failed: the text in obj is shown and the upload stops.
            if (msg.what == 220) { // 请求预提交列表失败
                String errStr = String.valueOf(msg.obj);
                uploadDialog.dismiss();
                ToastUtil.showMsgInCenterLong(getApplicationContext(), errStr);
            } else if (msg.what == 291){
                // 分页加载成功
                if (msg.obj != null) {
                    // The page can be null after a query error. The footer and the flag are still
                    // reset below so a later scroll can try again.
                    allShowYtjGalleryList.addAll((ArrayList<ConfigTaskTuban>)msg.obj);
                }
                // The list view's adapter was built on allShowYtjGalleryList, so notifying it is
                // enough to show the appended rows.
                yiUploadAdapter.notifyDataSetChanged();
                data_yi_upload_lv.removeFooterView(footer);
                loadFinishFlag = true;
            } else if (msg.what == 221) { // 过滤后全部已经提报
                // The worker has already marked the pre-submitted rows in the table, so both lists
                // are reloaded from the database. The broadcast lets other screens refresh this
                // task.
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();
                ToastUtil.showMsgInCenterLong(getApplicationContext(), "勾选数据全部已提报，请重新选择");
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
            } else if (msg.what == 111) {
                // 上传成功
                // 更新上传数据库
                List<ConfigTaskTuban> uploadGalleryList = getUploadGalleryList();
                // The selection is read from allWtjGalleryList before it is reloaded below.
                // Reloading first would lose the chose flags and leave this loop with nothing to
                // update.
                for (int i = 0; i < uploadGalleryList.size(); i++) {
                    ConfigTaskTuban configTaskTuban = uploadGalleryList.get(i);
                    List<TaskField> fields = configTaskTuban.getTaskFields();
                    // Scanning stops once f_status, f_changeshape and f_id are all found. Setting
                    // f_status to 4 moves the row into the submitted-tab query.
                    int count = 0;
                    String id = null;
                    for (TaskField field : fields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(4);
                            count++;
                        } else if (field.f_fieldname.equals("f_changeshape")) {
                            field.setValue(0);
                            count++;
                        } else if (field.f_fieldname.equals("f_id")) {
                            id = (String) field.getValue();
                            count++;
                        }

                        if (count == 3) {
                            break;
                        }
                    }

                    // A record without f_id cannot be matched in the table. Returning here skips
                    // the reload and the broadcast, while rows earlier in this loop keep their
                    // updates.
                    if (id == null) {
                        // 上传出错不处理
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // gzlq 回写 f_djid
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        // The upload manager returns id and code pairs. The first pair whose id
                        // matches this record and whose code is non-empty has its code written
                        // into f_djid, and nextTuban stops the outer scan only when that field
                        // exists.
                        List<XfjbBackEntitiy> backEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                        if (CollectionUtil.isNotEmpty(backEntitiys)) {
                            boolean nextTuban = false;
                            for (XfjbBackEntitiy xfjbBackEntitiy : backEntitiys) {
                                if (id.equals(xfjbBackEntitiy.getId()) && !TextUtils.isEmpty(xfjbBackEntitiy.getCode())) {
                                    for (TaskField field : fields) {
                                        if ("f_djid".equals(field.f_fieldname)) {
                                            field.setValue(xfjbBackEntitiy.getCode());
                                            nextTuban = true;
                                            break;
                                        }
                                    }
                                }
                                if (nextTuban){
                                    break;
                                }
                            }
                        }
                    }
                    // dcwy 地块编号
                    if ("dcwy".equals(taskInfo.f_remark)) {
                        // Same matching as the gzlq branch, but the returned code goes into
                        // f_tbbh.
                        List<XfjbBackEntitiy> backEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                        if (CollectionUtil.isNotEmpty(backEntitiys)) {
                            boolean nextTuban = false;
                            for (XfjbBackEntitiy xfjbBackEntitiy : backEntitiys) {
                                if (id.equals(xfjbBackEntitiy.getId()) && !TextUtils.isEmpty(xfjbBackEntitiy.getCode())) {
                                    for (TaskField field : fields) {
                                        if ("f_tbbh".equals(field.f_fieldname)) {
                                            field.setValue(xfjbBackEntitiy.getCode());
                                            nextTuban = true;
                                            break;
                                        }
                                    }
                                }
                                if (nextTuban){
                                    break;
                                }
                            }
                        }
                    }
                    // 宅基地 回写 f_tbbh、f_bdcdydm(编号 + F99990001)、f_zdsxh
                    if ("zjd".equals(taskInfo.f_remark)) {
                        // For zjd the code is written into f_tbbh, into f_bdcdydm with a fixed
                        // suffix appended, and without its first 14 characters into f_zdsxh. The
                        // entity scan ends on the first matching pair even when none of those
                        // fields exist.
                        List<XfjbBackEntitiy> backEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                        if (CollectionUtil.isNotEmpty(backEntitiys)) {
                            boolean nextTuban = false;
                            for (XfjbBackEntitiy xfjbBackEntitiy : backEntitiys) {
                                if (id.equals(xfjbBackEntitiy.getId()) && !TextUtils.isEmpty(xfjbBackEntitiy.getCode())) {
                                    // Counts the three target fields so the field scan can stop
                                    // early. The f_zdsxh field counts even when it is left
                                    // unchanged.
                                    int c = 0;
                                    for (TaskField field : fields) {
                                        if ("f_tbbh".equals(field.f_fieldname)) {
                                            field.setValue(xfjbBackEntitiy.getCode());
                                            c++;
                                        }

                                        if ("f_bdcdydm".equals(field.f_fieldname)) {
                                            field.setValue(xfjbBackEntitiy.getCode() + "F99990001");
                                            c++;
                                        }

                                        if ("f_zdsxh".equals(field.f_fieldname)) {
                                            // 去掉前 14位
                                            if (xfjbBackEntitiy.getCode().length() > 14) {
                                                // Example: a 19-character code yields the last 5
                                                // characters. A code of 14 characters or fewer
                                                // leaves f_zdsxh untouched.
                                                String zdsxh = xfjbBackEntitiy.getCode().substring(14);
                                                field.setValue(zdsxh);
                                            }
                                            c++;
                                        }
                                        if (c == 3) {
                                            break;
                                        }
                                    }
                                    nextTuban = true;
                                }
                                if (nextTuban){
                                    break;
                                }
                            }
                        }
                    }

                    // The whole record, including the written-back codes, is saved by f_id. After
                    // that, updateMediaStatus(true, ...) is applied to its media of types 1, 2 and
                    // 3.
                    String sql = "f_id =? ";
                    String[] args = {id};
                    boolean isUpdate = dataManager.updateData(uploadGalleryList.get(i), sql, args);
                    if (!isUpdate) {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 更新媒体信息-----------------------------------------------------
                    if (!dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
                            new String[]{id, String.valueOf(1), String.valueOf(2), String.valueOf(3)})) {
                        // A failed media update only shows this notice; the loop carries on with
                        // the next record.
                        ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                    }
                }
                // Reloading after the loop moves the uploaded rows from the waiting list into the
                // submitted list.
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();

                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                isUpload = true;
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", taskInfo.f_bizid);
                mContext.sendBroadcast(intent);
            } else if (msg.what == 112) {
                // Upload failure; obj carries the error text.
                String errStr = (String) msg.obj;
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + errStr, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 113) {

                // Progress update: arg1 and arg2 are passed unchanged to the dialog.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Routed through backHandle so that an open filter panel closes before the screen does.
        backHandle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle("成果提交");

        // True only when the account exists and has a non-empty institution. It enables the organ
        // upload button and adds the institution name to that confirm text.
        if (this.app.getMyAccount() != null && this.app.getMyAccount().institution != null && !this.app.getMyAccount().institution.equals("")) {
            isHaveOrgan = true;
        } else {
            isHaveOrgan = false;
        }
        // Defaults to "" so that string concatenation doesn't put the text null into the queries.
        filterSql = getIntent().getStringExtra("filterSql");
        if (filterSql == null) {
            filterSql = "";
        }
        // taskInfo and taskTuban are required: they are used straight away to build the database
        // path CONFIG_TASK_PATH/<f_tablename>.db and to supply the record template.
        taskInfo = (ConfigTaskInfo) getIntent().getSerializableExtra("taskInfo");
        taskTuban = (ConfigTaskTuban) getIntent().getSerializableExtra("taskTuban");
        Bundle extras = getIntent().getExtras();
        listGroupInfos = (ArrayList<TaskGroupInfo>) extras.getSerializable("listGroupInfos");
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, taskTuban.getTaskFields());
        requestCode = getIntent().getIntExtra("request_code", -1);
        // initView must run before initClick because the listeners need the views. Data is loaded
        // before setData draws it. checkWarn comes last because uploadWarringRl is looked up
        // inside initClick.
        initView();
        initClick();
        refreshSelAllView();
        refreshUploadTypeView();
        initWeiTaskData();
        initYiTaskData();
        setData(mUploadType);
        tv_title_task_syn.setVisibility(View.VISIBLE);
        iv_title_task_syn.setVisibility(View.VISIBLE);

        checkWarn();
    }

    /**
     * 获取待上传的数据列表
     *
     * @return
     */
    private List<ConfigTaskTuban> getUploadGalleryList() {
        // Builds a new list on every call from the current chose flags. It is called many times,
        // including from the upload worker thread.
        return getOtherUploadGalleryList();
    }

    /**
     * Collects the waiting rows whose chose flag is set, in list order.
     */
    private List<ConfigTaskTuban> getOtherUploadGalleryList() {
        List<ConfigTaskTuban> list = new ArrayList<>();
        for (ConfigTaskTuban data : allWtjGalleryList) {
            if (data.isChose()) {
                list.add(data);
            }
        }
        return list;
    }

    private void initWeiTaskData() {
        // f_status = 3 || f_status = 5
        String sql = "select * from " + taskInfo.f_tablename + " where f_status = 3 or f_status = 5 " + filterSql;
        List<ConfigTaskTuban> list = dataManager.selectDatas(sql, strErr);
        // On a query error the previous list contents are kept and only the error is shown.
        if (list == null) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        allWtjGalleryList.clear();
        allWtjGalleryList.addAll(list);
    }

    private void initYiTaskData() {
        // 已提交的, f_status = 4
        String sql = "select * from " + taskInfo.f_tablename + " where f_status = 4 " + filterSql
                + " limit 0," + (allShowYtjGalleryList.size() + SINGLE_LENGTH);
        List<ConfigTaskTuban> list = dataManager.selectDatas(sql, strErr);
        if (list == null) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        allShowYtjGalleryList.clear();
        allShowYtjGalleryList.addAll(list);
    }

    private void initView() {
        // 照片缺失提示弹窗
        if (loseTipDialog == null) {
            loseTipDialog = new ImageLoseDialog(m_Activity);
            loseTipDialog.setCanceledOnTouchOutside(false);
            loseTipDialog.setCancelable(false);
        }

        titleTaskSyn = findViewById(R.id.title_right);
        // The sync entry in the title bar starts hidden; its click still goes to synConfigTask.
        titleTaskSyn.setVisibility(View.GONE);
        iv_title_task_syn = (ImageView) findViewById(R.id.title_iv_task_syn);
        tv_title_task_syn = (TextView) findViewById(R.id.title_tv_task_syn);

        tab_dczf_msg = findViewById(R.id.dczf_msg);
        iv_tab_dczf_msg = (ImageView) findViewById(R.id.iv_dczf_msg);
        divider_dczf_msg = findViewById(R.id.dczf_msg_divider);
        // The message tab and its divider start hidden, and the upload frame is the one shown.
        tab_dczf_msg.setVisibility(View.GONE);
        divider_dczf_msg.setVisibility(View.GONE);
        frame_dczf_msg = findViewById(R.id.dczf_msf_frame);
        frame_tj = findViewById(R.id.activity_upload_tj);
        frame_dczf_msg.setVisibility(View.GONE);
        frame_tj.setVisibility(View.VISIBLE);
        tv_dczf_msg_top = (TextView) findViewById(R.id.dczf_upload_msg_tv_top);
        iv_dczf_msg = (ImageView) findViewById(R.id.dczf_upload_msg_iv);
        view_dczf_msg_bottom = findViewById(R.id.dczf_upload_msg_tv_bottom);

        tv_wei_upload = (TextView) findViewById(R.id.tv_wei_upload);
        tv_yi_upload = (TextView) findViewById(R.id.tv_yi_upload);
        activity_data_upload_none = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        tv_data_upload_none_name = (TextView) findViewById(R.id.tv_data_upload_name);
        data_yi_upload_lv = (ListView) findViewById(R.id.data_yi_upload_lv);
        data_wei_upload_lv = (ListView) findViewById(R.id.data_wei_upload_lv);
        expandWeiUploadExlist = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);
        ybrw_group = findViewById(R.id.actiivty_upload_ybrw_group);
        ybrw_biz_divider = findViewById(R.id.activity_upload_ybrw_divider);
        tv_ybrw_bizname = (TextView) findViewById(R.id.activity_upload_ybrw_bizname);
        tv_ybrw_cloud_open = (TextView) findViewById(R.id.activity_upload_ybrw_open_close_tv);
        iv_ybrw_sel = (ImageView) findViewById(R.id.activity_upload_ybrw_select_iv);
        tv_ybrw_cloud_open.setVisibility(View.GONE);

        rl_upload_btn = (LinearLayout) findViewById(R.id.rl_upload_btn);
        uploadMyView = findViewById(R.id.activity_data_upload_my);
        uploadOrganView = findViewById(R.id.activity_data_upload_organ);
        tipView = (TextView) findViewById(R.id.activity_upload_tip);
        tipView.setVisibility(View.GONE);
        emptyTipView = (TextView) findViewById(R.id.tv_upload_tip);

        // Without an institution the organ upload button cannot be pressed.
        if (!isHaveOrgan) {
            uploadOrganView.setEnabled(false);
        } else {
            uploadOrganView.setEnabled(true);
        }
        upload_selectall = (LinearLayout) findViewById(R.id.upload_select);
        upload_select_gray_iv = (ImageView) findViewById(R.id.upload_gray_iv);
        upload_select_blue_iv = (ImageView) findViewById(R.id.upload_blue_iv);
        uploadNumTv = (TextView) findViewById(R.id.upload_num_tv);
        uploadTv = (TextView) findViewById(R.id.upload_tv);

        filterTitleLl = (LinearLayout) findViewById(R.id.filter_title_ll);
        sortTimeView = findViewById(R.id.activity_upload_time);
        timeTv = (TextView) findViewById(R.id.time_tv);
        sortImgTime = (ImageView) findViewById(R.id.sort_img_time);
        filterView = findViewById(R.id.activity_upload_filter);
        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLl = (LinearLayout) findViewById(R.id.filter_parent_ll);
        filterKplxTop = findViewById(R.id.activity_upload_filter_kplx_top);
        filterKplxIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);
        ytjTv = (TextView) findViewById(R.id.ytj_tv);
        wtjTv = (TextView) findViewById(R.id.wtj_tv);

        // The two status views come first and the remaining toggle views follow. All of them get
        // the same toggle listener in initClick.
        filterViews.add(ytjTv);
        filterViews.add(wtjTv);

        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);
        sddyTv = (TextView) findViewById(R.id.sddy_tv);
        jcjdTv = (TextView) findViewById(R.id.jcjd_tv);
        nfspTv = (TextView) findViewById(R.id.nfsp_tv);
        phjgTv = (TextView) findViewById(R.id.phjg_tv);
        gdbhTv = (TextView) findViewById(R.id.gdbh_tv);
        zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv);
        tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv);
        kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv);
        dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv);
        clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv);
        qtTv = (TextView) findViewById(R.id.qt_tv);
        filterViews.add(sddyTv);
        filterViews.add(jcjdTv);
        filterViews.add(nfspTv);
        filterViews.add(phjgTv);
        filterViews.add(gdbhTv);
        filterViews.add(zzxmgzTv);
        filterViews.add(tdwfxcTv);
        filterViews.add(kswfxcTv);
        filterViews.add(dzzhyhxcTv);
        filterViews.add(clbzxcTv);
        filterViews.add(qtTv);
        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);
    }

    private void initClick() {
        // The title bar's back control behaves like the hardware back key.
        m_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backHandle();
            }
        });

        titleTaskSyn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                synConfigTask();
            }
        });

        iv_ybrw_sel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        upload_selectall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the icon is refreshed here; the chose flags on the rows are not changed.
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
            }
        });

        tab_dczf_msg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the message frame in place of the upload frame and enables both tab
                // buttons so that either one can bring the upload frame back. The content depends
                // on whether the lower config has isNewMsg == 1.
                tab_dczf_msg.setSelected(true);
                frame_dczf_msg.setVisibility(View.VISIBLE);
                frame_tj.setVisibility(View.GONE);
                tv_wei_upload.setEnabled(true);
                tv_yi_upload.setEnabled(true);

                LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper()
                        .getLowerConfigTask(taskInfo.f_bizid);
                if (lowerConfigTask != null && lowerConfigTask.isNewMsg == 1){
                    // 有调查总负请求
                    refreshDczfMsgFrameView(true);
                }else{
                    refreshDczfMsgFrameView(false);
                }
            }
        });

        tv_wei_upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);
                // Switching tabs resets the sort state and unchecks that tab's rows, so a
                // selection never carries over to the other tab.
                mUploadType = WEI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (ConfigTaskTuban gallery : allWtjGalleryList) {
                    gallery.setChose(false);
                }
                setData(mUploadType);
            }
        });
        tv_yi_upload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);
                mUploadType = YI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (ConfigTaskTuban gallery : allShowYtjGalleryList) {
                    gallery.setChose(false);
                }
                setData(mUploadType);
            }
        });
        uploadMyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The work-group button uploads with unit type 1, the organ button with unit type
                // 2.
                uploadToMyWithoutSyn();
            }
        });

        uploadOrganView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToOrganWithoutSyn();
            }
        });

        sortTimeView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        filterParentLl.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch inside the panel keeps it from reaching the views
                // underneath.
                return true;
            }
        });

        filterKplxTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles the option group and flips the arrow icon to match.
                if (snapKplxP.getVisibility() == View.VISIBLE) {
                    snapKplxP.setVisibility(View.GONE);
                    filterKplxIv.setImageResource(R.drawable.arror_down);
                } else {
                    snapKplxP.setVisibility(View.VISIBLE);
                    filterKplxIv.setImageResource(R.drawable.arror_up);
                }

            }
        });

        for (final View view : filterViews) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                }
            });
        }
        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        uploadTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Main upload entry: it runs the photo checks before asking for confirmation.
                uploadToCould();
            }
        });
        uploadWarringRl = (RelativeLayout)findViewById(R.id.upload_warring_rl);
        uploadInfoContent = (TextView)findViewById(R.id.upload_info_content);
        comformTv = (TextView) findViewById(R.id.comform_tv);
        comformTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false means checkWarn will not show the notice again.
                uploadWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION","fristUpload", false);
            }
        });
    }

    /**
     * 向上返回
     */
    private void backHandle(){
        // An open filter panel closes first; only a second back leaves the screen.
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
        } else {
            if (isUpload) {
                Intent intent = new Intent("task.change");
                mContext.sendBroadcast(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Of the views routed here, only the time sort view has a case; the others reach default.
        int id = view.getId();
        switch (id) {
            case R.id.activity_upload_time:
                // First tap, or a tap after sorting by name, gives ascending. After that, taps
                // alternate between descending and ascending. The sort field is then forced to
                // f_lastmodifytime.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == SortInfo.ASC) {
                            filterBean.setSort(SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(SortInfo.ASC);
                }
                filterBean.setSortField(SortField.f_lastmodifytime);
                // Sorts the current tab's list in place and then redraws it.
                sortData(mUploadType);
                setData(mUploadType);
                break;
            default:
                break;
        }
    }

    final void loadConfigData(final PubDef.GwMessage msg){
        // Online login and network are checked first; each early exit also closes a sync dialog
        // that is already showing.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            if (synDialog != null && synDialog.isShowing()) {
                synDialog.dismiss();
            }
            return;
        }

        // 网络不可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            if (synDialog != null && synDialog.isShowing()) {
                synDialog.dismiss();
            }
            return;
        }

        String localPath = SurveyApp.TEMP_PATH;
        String fileName = null;
        // The local file name is the part of msg.data after its last separator. Example: a/b/c.zip
        // gives c.zip; data with no separator leaves it null and hits the error below.
        if (!TextUtils.isEmpty(msg.data)) {
            int lastInx = msg.data.lastIndexOf(File.separator);
            if (lastInx!=-1) {
                fileName = msg.data.substring(lastInx + File.separator.length());
            }
        }
        if (TextUtils.isEmpty(fileName)){
            ToastUtil.showMsg(mContext, "数据文件路径错误：" + msg.data);
            if (synDialog != null && synDialog.isShowing()) {
                synDialog.dismiss();
            }
            return;
        }

        FileUtil.mkDirs(localPath);
        File file = new File(localPath, fileName);
        // An existing file is deleted so the download writes a fresh copy.
        if(file.exists()){
            file.delete();
        }

        // The dialog is built and shown only when none exists yet.
        if(synDialog==null) {
            synDialog = new DataExportDialog(mContext);
            synDialog.setDescription("任务数据同步中...");
            synDialog.setTitle("任务加载");
            synDialog.setCancelable(false);
            synDialog.show();
        }

        // getObsUrl turns msg.data into the download address; the listener is given the target
        // file to check or clean up later.
        FileDownloader fileDownloader = new FileDownloader(app.getSurveyLogic().getObsUrl(msg.data, strErr), localPath, fileName,
                new SynDownloadListener(this, msg, file));
        fileDownloader.start();
    }

    /**
     * Both callbacks switch to the UI thread before touching toasts, dialogs or the counter.
     */
    class SynDownloadListener implements FileDownloadListener {
        private Context context;
        private PubDef.GwMessage msg;
        private File file;

        public SynDownloadListener(Context context, PubDef.GwMessage msg, File file) {
            this.context = context;
            this.msg = msg;
            this.file = file;
        }

        @Override
        public void downloadFailed(String errMsg) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.showMsg(context, "数据文件下载失败！");
                    if (synDialog != null && synDialog.isShowing()) {
                        synDialog.dismiss();
                    }
                    // A failed download deletes any partial file.
                    if(file.exists()){
                        file.delete();
                    }
                }
            });
        }

        @Override
        public void downloadCompleted(String s) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only a file that is actually present counts as imported. The dialog closes
                    // in both cases.
                    if(file.exists()){
                        // 更新下载数量
                        importedNum++;
                    }else{
                        ToastUtil.showMsg(context, "zip解压后数据并未找到：" + file.getName());
                    }
                    if (synDialog != null && synDialog.isShowing()) {
                        synDialog.dismiss();
                    }
                }
            });
        }
    }

    private void initBroadcast() {
        // The null check prevents registering twice. The receiver is not exported, and
        // unregistBroadcast undoes the registration in onDestroy.
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            ContextCompat.registerReceiver(mContext, mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.config"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with action new.msg.config refreshes the message icon and frame.
            refreshConfigMsgView();
        }
    }

    /**
     * 刷新调查总负消息图标与内容
     */
    final void refreshConfigMsgView(){
        // One isNewMsg == 1 check on the lower config chooses both the red or gray tab icon and
        // the frame content.
        LownerConfigInfo lrdczfInfo = AllConfigTaskInfoHelper.getHelper()
                .getLowerConfigTask(taskInfo.f_bizid);
        // 展示消息图标提醒
        if (lrdczfInfo != null && lrdczfInfo.isNewMsg==1){
            // 有调查总负请求
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
        }else{
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
        }

        // 刷新调查总负页内容
        if (lrdczfInfo!=null && lrdczfInfo.isNewMsg==1){
            // 有调查总负请求
            refreshDczfMsgFrameView(true);
        }else{
            refreshDczfMsgFrameView(false);
        }
    }

    /**
     * 刷新调查总负消息
     * @param isRequestData 是否有数据请求
     */
    private void refreshDczfMsgFrameView(boolean isRequestData){
        // true shows the pending-sync text with its lower part; false shows the no-update text and
        // hides that part.
        if(isRequestData){
            tv_dczf_msg_top.setText("您有新的任务待同步！");
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_big);
            view_dczf_msg_bottom.setVisibility(View.VISIBLE);
        }else{
            String msg = "当前外网web端暂无数据更新！";
            SpannableString spannableString = new SpannableString(msg);
            // Indexes 8 and 9 of the message, the characters 暂无, are colored and bolded.
            spannableString.setSpan(new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.blue2)),
                    8, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 8, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //加粗
            tv_dczf_msg_top.setText(spannableString);
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_none);
            view_dczf_msg_bottom.setVisibility(View.GONE);
        }
    }

    private void synConfigTask() {
        // Clears the previous pick so that each tap works from fresh unread messages.
        needSynMegs.clear();
        if(taskInfo!=null){
            List<PubDef.GwMessage> lstMessages = UserDbManager.getInstance(mContext)
                    .getUnreadMessageByBizId(taskInfo.f_bizid,strErr);
            // A null list means the query failed and strErr holds the reason; an empty list means
            // there is nothing to sync.
            if(lstMessages==null){
                ToastUtil.showMsg(mContext,strErr.toString());
                return;
            }else{
                if (CollectionUtil.isEmpty(lstMessages)) {
                    ToastUtil.showMsg(mContext,"暂无数据更新!");
                    return;
                }

                for(PubDef.GwMessage msg:lstMessages){
                    // Only messages of type 3 that have data and are not yet handled are kept.
                    // Only the first of them is loaded.
                    if(msg.type == 3 && !TextUtils.isEmpty(msg.data) && !msg.isHandled) {
                        needSynMegs.add(msg);
                    }
                }

                if(CollectionUtil.isNotEmpty(needSynMegs)){
                    loadConfigData(needSynMegs.get(0));
                }else{
                    ToastUtil.showMsg(mContext,"暂无数据更新!");
                }
            }
        }else{
            ToastUtil.showMsg(mContext, "获取业务ID失败!");
        }
    }

    private void refreshSelAllView() {
        // Blue icon when mIsSelAll is true, gray otherwise.
        if (mIsSelAll) {
            upload_select_blue_iv.setVisibility(View.VISIBLE);
            upload_select_gray_iv.setVisibility(View.GONE);
        } else {
            upload_select_blue_iv.setVisibility(View.GONE);
            upload_select_gray_iv.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUploadTypeView() {
        // The active tab gets white text and a filled background and is disabled, so tapping it
        // again does nothing. The empty-list hint text depends on the task remark: zjd, gzlq or
        // the default.
        if (mUploadType == WEI_UPLOAD) {
            tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_1);
            tv_yi_upload.setBackgroundResource(R.drawable.right_2);
            tv_wei_upload.setEnabled(false);
            tv_yi_upload.setEnabled(true);
            rl_upload_btn.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.VISIBLE);
            if(taskInfo != null && "zjd".equals(taskInfo.f_remark)){
                emptyTipView.setText(mContext.getString(R.string.tips_zjd_task_upload_empty));
            }else if(taskInfo != null && "gzlq".equals(taskInfo.f_remark)){
                emptyTipView.setText(mContext.getString(R.string.tips_gzlq_task_upload_empty));
            } else{
                emptyTipView.setText(mContext.getString(R.string.tips_task_upload_empty));
            }
            data_yi_upload_lv.setVisibility(View.GONE);
            data_wei_upload_lv.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            ybrw_biz_divider.setVisibility(View.GONE);
        } else {
            tv_yi_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setBackgroundResource(R.drawable.left_2);
            tv_yi_upload.setBackgroundResource(R.drawable.right_1);
            tv_wei_upload.setEnabled(true);
            tv_yi_upload.setEnabled(false);
            rl_upload_btn.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            // 生产任务
            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);

            tv_ybrw_cloud_open.setVisibility(View.GONE);
            iv_ybrw_sel.setVisibility(View.GONE);

            data_yi_upload_lv.setVisibility(View.VISIBLE);
            data_wei_upload_lv.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
        }
    }

    private void refreshSortTimeIv() {
        // Always shows the drop icon, even though the FilterBean that replaces the old one carries
        // no sort.
        sortImgTime.setImageResource(R.mipmap.drop);
    }

    private void setData(int type) {
        // The empty view is hidden first; each setter shows it again if its list is empty.
        activity_data_upload_none.setVisibility(View.GONE);
        if (type == WEI_UPLOAD) {
            setWeiData();
        } else if (type == YI_UPLOAD) {
            setYiData();
        }
    }

    private void setWeiData() {
        // With no waiting rows, the upload bar and the list are hidden and the empty view says so.
        if (!CollectionUtil.isNotEmpty(allWtjGalleryList)) {
            rl_upload_btn.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            activity_data_upload_none.setVisibility(View.VISIBLE);
            tv_data_upload_none_name.setText("您暂时没有待提交数据");
            return;
        }
        rl_upload_btn.setVisibility(View.VISIBLE);
        expandWeiUploadExlist.setVisibility(View.VISIBLE);

        if (uploadWeiExAdapter == null) {
            // All waiting rows go into one group named after the task. The adapter variant is
            // chosen only on first build: zjd, then group infos, then plain. Later calls only
            // replace the groups.
            UploadGroupConfigTuban group = new UploadGroupConfigTuban();
            group.setName(taskInfo.f_bizname);
            group.setTuben(allWtjGalleryList);
            group.setConfigInfo(taskInfo.f_configinfo);
            List<UploadGroupConfigTuban> groups = new ArrayList<UploadGroupConfigTuban>();
            groups.add(group);
            if("zjd".equals(taskInfo.f_remark)) {
                uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, groups, 1);
            } else if (listGroupInfos != null && listGroupInfos.size() > 0) {
                uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, groups, listGroupInfos);
            } else {
                uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, groups);
            }
        } else {
            UploadGroupConfigTuban group = new UploadGroupConfigTuban();
            group.setTuben(allWtjGalleryList);
            group.setName(taskInfo.f_bizname);
            group.setConfigInfo(taskInfo.f_configinfo);
            List<UploadGroupConfigTuban> groups = new ArrayList<UploadGroupConfigTuban>();
            groups.add(group);
            uploadWeiExAdapter.setGroupPrjs(groups);
        }
        expandWeiUploadExlist.setAdapter(uploadWeiExAdapter);
        // Every group is expanded so rows show without an extra tap.
        for (int i = 0; i < uploadWeiExAdapter.getGroupCount(); i++) {
            expandWeiUploadExlist.expandGroup(i);
        }
    }

    private ConfigTaskUploadAdapter yiUploadAdapter;

    private void setYiData() {

        rl_upload_btn.setVisibility(View.GONE);
        // Falls back to 配置任务 as the header name when the task has none, as decided by
        // StringUtil.getString.
        tv_ybrw_bizname.setText(StringUtil.getString(taskInfo.f_bizname, "配置任务"));

        if (!CollectionUtil.isNotEmpty(allShowYtjGalleryList)) {
            activity_data_upload_none.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            ybrw_biz_divider.setVisibility(View.GONE);
            tv_data_upload_none_name.setText("您暂时没有已提交数据");
            return;
        }
        ybrw_group.setVisibility(View.VISIBLE);
        ybrw_biz_divider.setVisibility(View.VISIBLE);
        data_yi_upload_lv.setVisibility(View.VISIBLE);
        // The adapter variant is chosen only once, like the waiting-tab adapter; later calls just
        // pass in the current list.
        if (yiUploadAdapter == null) {
            if("zjd".equals(taskInfo.f_remark)) {
                yiUploadAdapter = new ConfigTaskUploadAdapter(allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo, 1);
            } else if (listGroupInfos != null && listGroupInfos.size() > 0) {
                yiUploadAdapter = new ConfigTaskUploadAdapter(allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo, listGroupInfos);
            } else {
                yiUploadAdapter = new ConfigTaskUploadAdapter(allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo);
            }
        } else {
            yiUploadAdapter.setPrjList(allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo);
        }
        data_yi_upload_lv.setAdapter(yiUploadAdapter);

        // 加载更多
        this.footer = getLayoutInflater().inflate(R.layout.footer, null);
        data_yi_upload_lv.addFooterView(this.footer);
        data_yi_upload_lv.setOnScrollListener(new ScrollListener());
        data_yi_upload_lv.removeFooterView(footer); // 默认不显示
    }

    private void sortData(int type) {
        // Sorts the list that belongs to the given tab code, using the current filterBean.
        sortData(type == WEI_UPLOAD ? allWtjGalleryList : allShowYtjGalleryList, filterBean);
    }

    private void sortData(List<ConfigTaskTuban> datas, FilterBean bean) {
        // Rows are ordered by the text of their toString, ascending or reversed. Any other sort
        // field leaves the list unchanged.
        if (bean.getSortField() == SortField.f_lastmodifytime) {
            if (bean.getSort() == SortInfo.ASC) {
                Collections.sort(datas, new Comparator<ConfigTaskTuban>() {
                    @Override
                    public int compare(ConfigTaskTuban data1, ConfigTaskTuban data2) {
                        return data1.toString().compareTo(data2.toString());
                    }
                });
            } else if (bean.getSort() == SortInfo.DESC) {
                Collections.sort(datas, new Comparator<ConfigTaskTuban>() {
                    @Override
                    public int compare(ConfigTaskTuban data1, ConfigTaskTuban data2) {
                        return data2.toString().compareTo(data1.toString());
                    }
                });
            }
        }
    }

    /**
     * 滑动到底部后加载更多
     */
    public final class ScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.i("加载状态", "---->" + scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible position is the last item. Example: 20 rows with row 19
            // visible gives 19 + 1 == 20. The flag makes repeated callbacks return until handler
            // message 291 resets it.
            if (data_yi_upload_lv.getLastVisiblePosition()+1 == totalItemCount) {
                if(!loadFinishFlag) return;
                loadFinishFlag = false;
                data_yi_upload_lv.addFooterView(footer);
                // The worker waits one second, runs the query off the UI thread and posts the
                // page, or null, as message 291.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        List<ConfigTaskTuban> list = loadMoreYtjData();
                        handler.obtainMessage(291, list).sendToTarget();
                    }
                }.start();
            }
        }
    }
    /**
     * 查询更多已提交的数据
     */
    private List<ConfigTaskTuban> loadMoreYtjData() {

        // Reads the next page after the rows already shown. Example: with 40 shown the clause is
        // limit 40,20. On error the message is toasted on the UI thread and null is returned.
        String sql = "select * from " + taskInfo.f_tablename
                + " where f_status = 4 " + filterSql
                + " limit " + allShowYtjGalleryList.size() + "," + SINGLE_LENGTH;
        List<ConfigTaskTuban> list = dataManager.selectDatas(sql, strErr);
        if (list == null) {
            final String err = strErr.toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, err);
                }
            });
            return null;
        }
        return list;
    }

    /**
     * 上传到工作组
     */
    private void uploadToMyWithoutSyn() {
        // A selection of 1 to 10 rows is required. On 确定 the upload goes to the work group with
        // unit type 1.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
        } else if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
        } else {
            final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "工作组",
                    "工作组可查看提交的任务！");
            dialog.show();
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Sets the dialog to the full width of the default display.
            lp.width = display.getWidth();
            dialog.getWindow().setAttributes(lp);
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("确定");
            dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    dialog.dismiss();
                    return;
                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                    upload(1, false);
                }
            });
        }
    }

    /**
     * 上传单位云
     *
     */
    private void uploadToOrganWithoutSyn() {
        // Same 1 to 10 rule; on 确定 it uploads with unit type 2. The confirm text adds the
        // institution name only when isHaveOrgan is set.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
        } else if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
        } else {
            String info = isHaveOrgan ? " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font><br>" +
                    "<font color=\"#fa5148\">(单位：" + app.getMyAccount().institution + ")</font>" :
                    " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>";
            final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "单位云",
                    Html.fromHtml(info));
            dialog.show();
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = display.getWidth();
            dialog.getWindow().setAttributes(lp);
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("确定");
            dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    dialog.dismiss();
                    return;
                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                    upload(2, false);
                }
            });
        }
    }

    /**
     * 确认后提交到云端
     */
    private void uploadToWorkSpaceSyn() {
        // Final confirm, reached after the photo checks. 确定 uploads with unit type 2.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
        } else if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
        } else {
            final TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提交外业成果",
                    "是否将任务上传到云端？");
            dialog.show();
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = display.getWidth();
            dialog.getWindow().setAttributes(lp);
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("确定");
            dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                    dialog.dismiss();
                    return;
                }

                @Override
                public void onRightButtonClick() {
                    dialog.dismiss();
                    upload(2, false);
                }
            });
        }
    }

    /**
     * 上报云端
     */
    private void uploadToCould() {
        // The 1 to 10 rule is checked here before any photo check, so no database change happens
        // for a bad selection.
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        } else if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
            return;
        }

        // 上报前,检查图片是否丢失部分或全部
        final List<ConfigTaskTuban> selected = getUploadGalleryList();
        // Rows with every photo missing have their media deleted and f_status set to 2 only once
        // the dialog is answered 是.
        checkUploadImgs(selected, false);
        // With no missing photos the flow goes straight to the final confirm. Each other branch
        // shows the same yes or no text and handles one combination of fully and partly missing
        // records. selected is a separate list, so removing from it does not touch
        // allWtjGalleryList.
        if(havePartImgsTuban.size() == 0 && noImgsTuban.size() == 0){
            uploadToWorkSpaceSyn();
        }else if(noImgsTuban.size() != 0 && havePartImgsTuban.size() != 0){
            if (loseTipDialog == null) return;
            loseTipDialog.show();
            StringBuffer message = new StringBuffer();
            message.append("是: 系统将遗失照片的记录删除,保障正常提交!\n");
            message.append("否: 终止提交!");
            loseTipDialog.setContent(message.toString());
            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    loseTipDialog.dismiss();
                    // The check is run again with reset on, which deletes the media and sets
                    // f_status to 2 for fully missing records. The waiting query no longer returns
                    // those rows.
                    checkUploadImgs(selected, true);
                    for(ConfigTaskTuban tuban : noImgsTuban){
                        for(ConfigTaskTuban selectedTuban : selected){
                            // break ends the inner loop right after remove, so iteration never
                            // continues over the changed list.
                            if(selectedTuban.equals(tuban)){
                                selected.remove(selectedTuban);
                                break;
                            }
                        }
                    }

                    boolean flag = true;
                    for(ConfigTaskTuban tuban : havePartImgsTuban){
                        // Every partly missing record is cleaned, even after one fails. The final
                        // confirm is shown only when all of them succeeded.
                        if(!dealPartImgsTuban(tuban)){
                            flag = false;
                        }
                    }

                    // After the reload, rows are matched by f_id through compareConfigTuban rather
                    // than by reference, and the earlier selection is checked again.
                    initWeiTaskData();
                    if(CollectionUtil.isNotEmpty(selected) && CollectionUtil.isNotEmpty(allWtjGalleryList)){
                        // 将原本选择的进行选择
                        for (ConfigTaskTuban tuban : allWtjGalleryList){
                            for(ConfigTaskTuban tempTuban : selected){
                                if(compareConfigTuban(tuban, tempTuban)){
                                    tuban.setChose(true);
                                }
                            }
                        }
                    }
                    uploadWeiExAdapter.notifyDataSetChanged();
                    if(flag){
                        uploadToWorkSpaceSyn();
                    }else{
                        ToastUtil.showMsg(mContext, "处理记录异常!");
                    }
                }

                @Override
                public void onNo() {
                    // On 否 nothing is deleted, because the first check ran with reset off; the
                    // list is reloaded and the upload stops here.
                    loseTipDialog.dismiss();
                    initWeiTaskData();
                    for(ConfigTaskTuban tuban : noImgsTuban){
                        for(ConfigTaskTuban selectedTuban : selected){
                            if(selectedTuban.equals(tuban)){
                                selected.remove(selectedTuban);
                                break;
                            }
                        }
                    }
                    uploadWeiExAdapter.notifyDataSetChanged();
                }
            });
        }else if(havePartImgsTuban.size() != 0 && noImgsTuban.size() == 0){
            if (loseTipDialog == null) return;
            loseTipDialog.show();
            StringBuffer message = new StringBuffer();
            message.append("是: 系统将遗失照片的记录删除,保障正常提交!\n");
            message.append("否: 终止提交!");
            loseTipDialog.setContent(message.toString());
            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    // Only partly missing records exist here, so no second check is needed before
                    // deleting their missing media.
                    loseTipDialog.dismiss();
                    boolean flag = true;
                    for(ConfigTaskTuban tuban : havePartImgsTuban){
                        if(!dealPartImgsTuban(tuban)){
                            flag = false;
                        }
                    }

                    initWeiTaskData();
                    if(CollectionUtil.isNotEmpty(selected) && CollectionUtil.isNotEmpty(allWtjGalleryList)){
                        // 将原本选择的进行选择
                        for (ConfigTaskTuban tuban : allWtjGalleryList){
                            for(ConfigTaskTuban tempTuban : selected){
                                if(compareConfigTuban(tuban, tempTuban)){
                                    tuban.setChose(true);
                                }
                            }
                        }
                    }
                    uploadWeiExAdapter.notifyDataSetChanged();
                    if(flag){
                        uploadToWorkSpaceSyn();
                    }else{
                        ToastUtil.showMsg(mContext, "处理记录异常!");
                    }
                }

                @Override
                public void onNo() {
                    loseTipDialog.dismiss();
                    uploadWeiExAdapter.notifyDataSetChanged();
                }
            });
        }else if(havePartImgsTuban.size() == 0 && noImgsTuban.size() != 0){
            if (loseTipDialog == null) return;
            loseTipDialog.show();
            StringBuffer message = new StringBuffer();
            message.append("是: 系统将遗失照片的记录删除,保障正常提交!\n");
            message.append("否: 终止提交!");
            loseTipDialog.setContent(message.toString());
            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    loseTipDialog.dismiss();
                    // The recheck can fill havePartImgsTuban again, so it is cleaned up as well
                    // before the final confirm.
                    checkUploadImgs(selected, true);
                    for(ConfigTaskTuban tuban : noImgsTuban){
                        for(ConfigTaskTuban selectedTuban : selected){
                            if(selectedTuban.equals(tuban)){
                                selected.remove(selectedTuban);
                                break;
                            }
                        }
                    }

                    boolean flag = true;
                    for(ConfigTaskTuban tuban : havePartImgsTuban){
                        if(!dealPartImgsTuban(tuban)){
                            flag = false;
                        }
                    }

                    initWeiTaskData();
                    if(CollectionUtil.isNotEmpty(selected) && CollectionUtil.isNotEmpty(allWtjGalleryList)){
                        // 将原本选择的进行选择
                        for (ConfigTaskTuban tuban : allWtjGalleryList){
                            for(ConfigTaskTuban tempTuban : selected){
                                if(compareConfigTuban(tuban, tempTuban)){
                                    tuban.setChose(true);
                                }
                            }
                        }
                    }
                    uploadWeiExAdapter.notifyDataSetChanged();
                    if(flag){
                        uploadToWorkSpaceSyn();
                    }else{
                        ToastUtil.showMsg(mContext, "处理记录异常!");
                    }
                }

                @Override
                public void onNo() {
                    loseTipDialog.dismiss();
                    initWeiTaskData();
                    uploadWeiExAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Result lists shared by every check method. Each check clears them first, and the dialog
     * callbacks read them later, so a newer check replaces what a pending dialog sees.
     */
    private List<ConfigTaskTuban> noImgsTuban = new ArrayList<>();
    private List<ConfigTaskTuban> havePartImgsTuban = new ArrayList<>();

    /**
     *  获取图斑名称
     */
    private String getTubanMc(ConfigTaskTuban tuban){
        // Returns the f_tbmc value, or "" when the field is missing or empty.
        List<TaskField> fields = tuban.getTaskFields();
        String name = null;
        for(TaskField field : fields){
            if(!field.f_fieldname.equals("f_tbmc")) continue;
            name = (String) field.getValue();
            break;
        }
        return TextUtils.isEmpty(name)? "" : name;
    }

    /**
     *  检查单个图斑的照片是否缺失：全部缺失时删除媒体记录并重置状态，记入noImgsTuban；部分缺失记入havePartImgsTuban
     */
    private boolean checkTubanImgs(ConfigTaskTuban tuban){
        // Both result lists are cleared, so afterwards they describe only this record. Returns
        // true when at least one media is missing, and false when there is no f_id or nothing is
        // missing.
        havePartImgsTuban.clear();
        noImgsTuban.clear();
        List<TaskField> fields = tuban.getTaskFields();
        String id = null;
        for(TaskField field : fields){
            if(field.f_fieldname.equals("f_id")){
                id = (String) field.getValue();
                break;
            }
        }
        if(id == null){
            return false;
        }
        List<Media> mediaList = dataManager.selectMedias("f_galleryid =? ", new String[] { id }, null, null, strErr);
        List<Media> removeMedias = new ArrayList<>();
        for(Media media : mediaList){
            if(TextUtils.isEmpty(media.getLocalPath()) || !new File(media.getLocalPath()).exists()){
                removeMedias.add(media);
            }
        }
        if(removeMedias.size() == 0){
            return false;
        }
        if(removeMedias.size() == mediaList.size()){
            dataManager.deleteMedia("f_galleryid = ?", new String[] { id });
            for(TaskField field : fields){
                if(field.f_fieldname.equals("f_status")){
                    field.setValue(2);
                    break;
                }
            }
            dataManager.updateData(tuban, " f_id =? ",
                    new String[] { id });
            noImgsTuban.add(tuban);
        }else{
            havePartImgsTuban.add(tuban);
        }
        return true;
    }

    /**
     *  检查待上传图斑的照片是否缺失：全部缺失时记入noImgsTuban（resetNoImgs时删除媒体记录并重置状态）；部分缺失记入havePartImgsTuban
     */
    private void checkUploadImgs(List<ConfigTaskTuban> list, boolean resetNoImgs){
        // Example: 4 media, of which 1 is applied, 1 is server-only and 2 are local with one file
        // gone. Two are checked and one is missing, so the record counts as partly missing. A
        // record left with no media to check is listed in neither list.
        noImgsTuban.clear();
        havePartImgsTuban.clear();
        if(CollectionUtil.isEmpty(list))return;
        for (ConfigTaskTuban tuban : list){
            List<TaskField> fields = tuban.getTaskFields();
            String id = null;
            for(TaskField field : fields){
                if(field.f_fieldname.equals("f_id")){
                    id = (String) field.getValue();
                    break;
                }
            }
            List<Media> medias = dataManager.selectMedias("f_galleryid =? ", new String[] { id }, null, null, strErr);
            if(CollectionUtil.isNotEmpty(medias)){
                // 去掉已应用的，以及本地路径为空但有服务器路径的
                List<Media> lastmedias = new ArrayList<>();
                for(Media media : medias){
                    if(media.isApplied() ||
                            (TextUtils.isEmpty(media.getLocalPath()) &&
                            !TextUtils.isEmpty(media.getServerpath()))){
                        continue;
                    }
                    lastmedias.add(media);
                }
                medias = lastmedias;
            }
            List<Media> removeMedias = new ArrayList<>();
            for(Media media : medias){
                if(TextUtils.isEmpty(media.getLocalPath()) || !new File(media.getLocalPath()).exists()) {
                    removeMedias.add(media);
                }
            }
            if(removeMedias.size() != 0){
                // When every checked media is missing and resetNoImgs is set, all media rows of
                // this f_id are deleted, including those left out above. Example: with 3 media, 1
                // applied and 2 with missing files, 2 of 2 checked are missing, so all 3 rows are
                // deleted and f_status becomes 2.
                if(removeMedias.size() == medias.size()){
                    noImgsTuban.add(tuban);
                    if(!resetNoImgs) continue;
                    dataManager.deleteMedia("f_galleryid = ?", new String[] { id });
                    for(TaskField field : fields){
                        if(field.f_fieldname.equals("f_status")){
                            field.setValue(2);
                            break;
                        }
                    }
                    dataManager.updateData(tuban, " f_id =? ",
                            new String[] { id });
                }else if(removeMedias.size() != 0 && removeMedias.size() != medias.size()){
                    havePartImgsTuban.add(tuban);
                }
            }
        }
    }

    /**
     *  检查分组内图斑的照片是否缺失
     */
    private void checkUpGroupImgs(UploadGroupConfigTuban upgroupTuban){
        // Same as checkUploadImgs except that no media are skipped and fully missing records are
        // always reset to f_status 2.
        noImgsTuban.clear();
        havePartImgsTuban.clear();
        List<ConfigTaskTuban> list = upgroupTuban.getTuben();
        for (ConfigTaskTuban tuban : list){
            List<TaskField> fields = tuban.getTaskFields();
            String id = null;
            for(TaskField field : fields){
                if(field.f_fieldname.equals("f_id")){
                    id = (String) field.getValue();
                    break;
                }
            }
            List<Media> medias = dataManager.selectMedias("f_galleryid =? ", new String[] { id }, null, null, strErr);
            List<Media> removeMedias = new ArrayList<>();
            for(Media media : medias){
                if(TextUtils.isEmpty(media.getLocalPath()) || !new File(media.getLocalPath()).exists()){
                    removeMedias.add(media);
                }
            }
            if(removeMedias.size() != 0){
                if(removeMedias.size() == medias.size()){
                    noImgsTuban.add(tuban);
                    dataManager.deleteMedia("f_galleryid = ?", new String[] { id });
                    for(TaskField field : fields){
                        if(field.f_fieldname.equals("f_status")){
                            field.setValue(2);
                            break;
                        }
                    }
                    dataManager.updateData(tuban, " f_id =? ",
                            new String[] { id });
                }else if(removeMedias.size() != 0 && removeMedias.size() != medias.size()){
                    havePartImgsTuban.add(tuban);
                }
            }
        }
    }

    /**
     * 上传前处理图片
     */
    private boolean dealImgs(){
        // The three blocks each return, so they behave as an else-if chain. The dialog does not
        // block: true means it was shown, or that it could not be created, and the user's answer
        // is handled later in the callbacks. false means nothing was missing.
        if(noImgsTuban.size() != 0 && havePartImgsTuban.size() != 0){
            if (loseTipDialog == null) return true;
            loseTipDialog.show();

            StringBuffer message = new StringBuffer();
            for(ConfigTaskTuban tuban : noImgsTuban){
                String name = getTubanMc(tuban);
                // Each line names the record by getTubanMc followed by its status.
                message.append(name + " " + "图斑照片全部缺失 (已经重置成未调查)\n");
            }
            for(ConfigTaskTuban tuban : havePartImgsTuban){
                String name = getTubanMc(tuban);
                message.append(name + " " + "图斑照片部分缺失 \n");
            }
            message.append("是: 系统将遗失照片的记录删除,保障正常提交!\n");
            message.append("否: 终止提交!");
            loseTipDialog.setContent(message.toString());

            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    loseTipDialog.dismiss();
                    for(ConfigTaskTuban tuban : havePartImgsTuban){
                        // 去掉缺失的照片
                        dealPartImgsTuban(tuban);
                    }
                    initWeiTaskData();
                }

                @Override
                public void onNo() {
                    loseTipDialog.dismiss();
                    initWeiTaskData();
                    uploadWeiExAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }if((havePartImgsTuban.size() != 0) && noImgsTuban.size() == 0){
            if (loseTipDialog == null) return true;
            loseTipDialog.show();

            StringBuffer message = new StringBuffer();
            for(ConfigTaskTuban tuban : havePartImgsTuban){
                String name = getTubanMc(tuban);
                message.append(name + " " + "图斑照片部分缺失 \n");
            }
            message.append("是: 系统将遗失照片的记录删除,保障正常提交!\n");
            message.append("否: 终止提交!");
            loseTipDialog.setContent(message.toString());

            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    for(ConfigTaskTuban tuban : havePartImgsTuban){
                        // 去掉缺失的照片
                        dealPartImgsTuban(tuban);
                    }
                    loseTipDialog.dismiss();
                    initWeiTaskData();
                    uploadWeiExAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNo() {
                    loseTipDialog.dismiss();
                    uploadWeiExAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }if((havePartImgsTuban.size() == 0) && noImgsTuban.size() != 0){
            if (loseTipDialog == null) return true;
            loseTipDialog.show();

            StringBuffer message = new StringBuffer();
            for(ConfigTaskTuban tuban : noImgsTuban){
                String name = getTubanMc(tuban);
                message.append(name + " " + "图斑照片全部缺失 (已经重置成未调查)\n");
            }
            message.append("是: 系统将遗失照片的记录删除,保障正常提交!\n");
            message.append("否: 终止提交!");
            loseTipDialog.setContent(message.toString());

            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    loseTipDialog.dismiss();
                    initWeiTaskData();
                    uploadWeiExAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNo() {
                    loseTipDialog.dismiss();
                    initWeiTaskData();
                    uploadWeiExAdapter.notifyDataSetChanged();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 删除图斑中本地文件缺失的照片记录（仅部分缺失时）
     */
    private boolean dealPartImgsTuban(ConfigTaskTuban tuban){
        // Deletes only the media rows whose local file is gone, by each media f_id. Example: 1 of
        // 3 missing deletes 1 and returns true. 3 of 3 missing, none missing or no f_id returns
        // false and deletes nothing.
        List<TaskField> fields = tuban.getTaskFields();
        String id = null;
        for(TaskField field : fields){
            if(field.f_fieldname.equals("f_id")){
                id = (String) field.getValue();
                break;
            }
        }
        if(id == null){
            return false;
        }

        List<Media> mediaList = dataManager.selectMedias("f_galleryid =? ", new String[] { id }, null, null, strErr);
        List<Media> removeMedias = new ArrayList<>();
        for(Media media : mediaList){
            if(TextUtils.isEmpty(media.getLocalPath()) || !new File(media.getLocalPath()).exists()){
                removeMedias.add(media);
            }
        }

        if(removeMedias.size() == 0){
            return false;
        }
        if((removeMedias.size() != 0 && removeMedias.size() != mediaList.size())){
            for(Media media : removeMedias){
                dataManager.deleteMedia("f_id = ?", new String[] { media.getId() });
            }
            return true;
        }
        return false;
    }

    private void upload(final int uploadUnitType, boolean isOpenCould) {
        // The guards run in order: online login, network, then a selection of 1 to 10 rows. Only
        // when all pass does uploadData start.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
        }

        // 网络不可用
        else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        }

        else if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
        }
        else if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
        }

        else{
            uploadData(uploadUnitType, isOpenCould);
        }
    }

    private void uploadData(final int uploadUnitType, final boolean isOpenCloud) {
        // The dialog can't be cancelled and hides its cancel control, so the user waits for a
        // handler message to close it.
        uploadDialog = new DataExportDialog(mContext);
        // 设置标题
        String tip = " <font color=\"#333333\">打包上传至</font>";
        final StringBuilder builder = new StringBuilder(tip);
        builder.append("<font color=\"#fa5148\">");
        builder.append("云端");
        builder.append("</font>");
        uploadDialog.setTitle(Html.fromHtml(builder.toString()));
        uploadDialog.setShowTitleBar(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The pre-submit step runs only for tasks with f_isapprove == 1, apart from one
                // fixed business id.
                if(taskInfo.f_isapprove == 1 && !"c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(taskInfo.f_bizid)){
                    // 上传前先调用预提交接口，提交前要检测是否已提交
                    List<ConfigTaskTuban> gallerys = getUploadGalleryList();
                    // The selected f_ids are joined with commas, with the trailing comma removed.
                    // Example: three ids give a,b,c.
                    StringBuilder ids = new StringBuilder();
                    for(ConfigTaskTuban tempConfig : gallerys){
                        List<TaskField> fields = tempConfig.getTaskFields();
                        for(TaskField field : fields){
                            if(field.f_fieldname.equals("f_id")){
                                if (field.getValue() != null) {
                                    ids.append((String) field.getValue());
                                    ids.append(",");
                                }
                                break;
                            }
                        }
                    }
                    if(ids.length()>0){
                        ids.deleteCharAt(ids.length()-1);
                    }
                    List<String> lstComit = new ArrayList<>();
                    // preUploadConfig fills lstComit with the ids the server says are already
                    // submitted. A false result sends 220 with strErr.
                    if(!app.getSurveyLogic().preUploadConfig(taskInfo.f_bizid, ids.toString(), lstComit, strErr)){
                        Message msg = new Message();
                        msg.what = 220; // 远端返回错误
                        msg.obj = strErr.toString();
                        handler.sendMessage(msg); // 走异常流程
                        return;
                    }
                    else{
                        // 已提交的剔除掉
                        if(lstComit != null && lstComit.size()>0){
                            final List<ConfigTaskTuban> removed = new ArrayList<>();
                            // Each returned id is marked in the table through updateYtbStatus, and
                            // the matching waiting row is unchecked so it drops out of the
                            // selection.
                            for (String tempId : lstComit) {
                                // 剔除表内数据
                                dataManager.updateYtbStatus(tempId, taskInfo.f_tablename);
                                // 剔除界面显示的数据
                                Iterator<ConfigTaskTuban> it_tuban = allWtjGalleryList.iterator();
                                while (it_tuban.hasNext()){
                                    ConfigTaskTuban configTaskTuban = it_tuban.next();
                                    List<TaskField> fields = configTaskTuban.getTaskFields();
                                    for (TaskField field:
                                         fields) {
                                        if (field.f_fieldname.equals("f_id")) {
                                            String id = field.getValue() != null ? (String) field.getValue() : "";
                                            if(tempId.equals(id)) {
                                                // 移除操作
                                                configTaskTuban.setChose(false); // 防止勾选
                                                // The row is collected here and removed from the
                                                // list on the UI thread once the walk is done.
                                                removed.add(configTaskTuban); // 安全移除
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // The removal runs on the UI thread because the adapter shows this
                            // list. The latch makes the worker wait until it is done before
                            // reading the selection again.
                            final CountDownLatch removedLatch = new CountDownLatch(1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    allWtjGalleryList.removeAll(removed);
                                    uploadWeiExAdapter.notifyDataSetChanged();
                                    removedLatch.countDown();
                                }
                            });
                            try {
                                removedLatch.await();
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }

                    // 过滤之后 无数据无需提报, 并刷新界面,取消勾选
                    if(getUploadGalleryList().size()==0) {
                        // If the pre-submit check left nothing checked, 221 reloads the lists and
                        // tells the user.
                        Message msg = new Message();
                        msg.what = 221; // 全部勾选的已提报
                        handler.sendMessage(msg);
                        return;
                    }
                }


                // Prepares the upload store from the task database. Any failing step from here on
                // sends 112 with strErr and stops.
                boolean isOk = ConfigTaskUploadManager.getInstance(ConfigTaskUploadActivity.this).initUploadDb(
                        SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                        SurveyApp.CONFIG_TASK_PATH, strErr);
                if (!isOk) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }

                // isGdzldj 时移除初始值
                if(taskInfo.isGdzldj()){
                    // For isGdzldj tasks, removeGdzldjInitValue runs on the selected rows before
                    // they are staged.
                    isOk = ConfigTaskUploadManager.getInstance(mContext)
                            .removeGdzldjInitValue(getUploadGalleryList(), strErr);
                    if (!isOk) {
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = strErr.toString();
                        handler.sendMessage(msg);
                        return;
                    }
                }

                // Stages the selected rows; a failure stops the upload before anything is sent.
                isOk = ConfigTaskUploadManager.getInstance(mContext)
                        .initUploadDbDatas(getUploadGalleryList(), strErr);
                if (!isOk) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }
                // Hands over the handler so that progress and the result come back to the UI
                // thread.
                ConfigTaskUploadManager.getInstance(ConfigTaskUploadActivity.this).uploadGallery(app, taskInfo.f_bizid, uploadUnitType, isOpenCloud, getUploadGalleryList(), handler, strErr);
            }
        }).start();
    }

    private void refreshChooseNum() {
        // Counts the checked waiting rows and shows the total in the upload bar.
        int num = 0;
        if (CollectionUtil.isNotEmpty(allWtjGalleryList)) {
            for (ConfigTaskTuban tuban : allWtjGalleryList) {
                if (tuban.isChose()) {
                    num++;
                }
            }
        }
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + num);
        }
    }

    public void setUploadNum(int num) {
        // Public, so other code can set the count label directly, in the same format as
        // refreshChooseNum.
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + num);
        }
    }

    private void unregistBroadcast() {
        // Set to null after unregistering, so a second call does nothing.
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the screen.
        unregistBroadcast();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the base class unchanged.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检验两个ConfigTuban是否相等
     */
    private boolean compareConfigTuban(ConfigTaskTuban tuban1, ConfigTaskTuban tuban2){
        // Two records are equal when their f_id values are equal. A null record gives false.
        if(tuban1 == null || tuban2 == null) return false;
        List<TaskField> fields1 = tuban1.getTaskFields();
        List<TaskField> fields2 = tuban2.getTaskFields();
        String id1 = null;
        for(TaskField field : fields1){
            if(field.f_fieldname.equals("f_id")){
                id1 = (String) field.getValue();
                break;
            }
        }
        String id2 = null;
        for(TaskField field : fields2){
            if(field.f_fieldname.equals("f_id")){
                id2 = (String) field.getValue();
                break;
            }
        }
        return id2.equals(id1);
    }

    private void checkWarn(){
        // The flag defaults to true, so the notice shows until its confirm button stores false.
        // The overlay consumes touches so the screen beneath can't be used until the user
        // confirms.
        boolean isFirst = (boolean)SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristUpload",true);
        if(isFirst){
            uploadWarringRl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            uploadWarringRl.setVisibility(View.VISIBLE);
            uploadInfoContent.setText(Html.fromHtml(upload_warring));
        }
    }
}
