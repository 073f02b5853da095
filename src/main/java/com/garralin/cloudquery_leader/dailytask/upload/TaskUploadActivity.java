/*
 * Lists the locally saved records of one business task in a pending tab and a submitted tab, and
 * uploads the records the user selects; the task id comes from the intent and picks which TaskDao
 * queries run. Biz "1" shows pending galleries grouped by project, "7" shows a flat gallery list,
 * and the other ids show projects. Click listeners keep selection flags on those objects, and
 * getUploadGalleryList turns the flags into the galleries to send. A submit first looks for photos
 * missing from local storage and may delete their records after a confirmation, then a worker
 * thread exports the selection through UptmpDbManager and starts the upload. Results come back as
 * messages to the main-thread handler, which writes the new states, reloads both tabs and
 * broadcasts the change; for biz "6" the class also compares the newest message time with the last
 * local sync to flag new server data.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskJflzUploadAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskJflzUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskOtherUploadAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskOtherUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskYbrwPrjTbUploadExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.adapter.TaskYbrwPrjTbUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrj;
import com.garralin.cloudquery_leader.dailytask.upload.bean.GroupPrjTb;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ImageLoseDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import app.recycler.ItemViewHolder;

/**
 * Implements View.OnClickListener so that a single onClick serves the sort, filter, overlay, ok
 * and reset views registered in initClick.
 */
public class TaskUploadActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout activity_data_upload_none;
    private TextView tv_data_upload_none_name;
    private ListView data_yi_upload_lv,data_wei_upload_lv;
    private LinearLayout upload_selectall;
    private ImageView upload_select_gray_iv,upload_select_blue_iv;
    private TextView tv_wei_upload;
    private TextView tv_yi_upload;
    private LinearLayout rl_upload_btn;
    private View uploadMyView, uploadOrganView, divider_dczf_msg;
    private TextView tipView;
    private TextView uploadNumTv;
    private ImageView sortImgTime, iv_dczf_msg;
    private View filterView;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private View filterKplxTop;
    private ImageView filterKplxIv;
    private LinearLayout snapKplxP;
    private TextView zzxmgzTv;
    private TextView sddyTv;
    private TextView tdwfxcTv;
    private TextView wtjTv;
    private TextView ytjTv;
    private TextView kswfxcTv;
    private TextView jcjdTv;
    private TextView dzzhyhxcTv;
    private TextView nfspTv;
    private TextView clbzxcTv;
    private TextView phjgTv;
    private TextView qtTv;
    private TextView gdbhTv;
    private TextView reset;
    private TextView ok;
    /**
     * Holds the chosen filter labels and the sort field and direction. Each tab switch replaces it
     * with a new FilterBean, so filters never carry over from one tab to the other.
     */
    private FilterBean filterBean = new FilterBean();
    /**
     * The thirteen filter TextViews added in initView. Their trimmed text is the value stored in
     * FilterBean and later compared with Gallery.getType.
     */
    private List<View> filterViews = new ArrayList<View>();
    private LinearLayout filterTitleLl;
    private View sortTimeView;
    private View titleTaskSyn;
    private View ybrw_group;
    private View ybrw_biz_divider;
    private TextView tv_ybrw_bizname,tv_ybrw_cloud_open ;
    private ImageView iv_ybrw_sel;
    private ImageLoseDialog loseTipDialog;
    private TextView uploadTv;
    private ExpandableListView expandWeiUploadExlist;
    private TaskYbrwPrjTbUploadWeiExAdapter taskYbrwPrjTbUploadWeiExAdapter;
    private TaskOtherUploadWeiExAdapter taskOtherUploadWeiExAdapter;
    /**
     * For every biz other than "1", setWeiData rebuilds this as exactly one GroupPrj named after
     * the biz. The child-click listeners, refreshChooseNum and the getUpload* methods all read the
     * current selection from it.
     */
    private List<GroupPrj> groupPrjs = new ArrayList<>();
    /**
     * Used for biz "1": one entry per pending project that has at least one pending gallery. The
     * selection flags live on the Gallery objects inside each entry.
     */
    private List<GroupPrjTb> wtjGroupPrjTbs = new ArrayList<>();
    private List<GroupPrjTb> ytjGroupPrjTbs = new ArrayList<>();
    /**
     * Pending and submitted projects for biz ids other than "1" and "7", sorted with the newest
     * creation time first. Biz "7" fills the two jflz gallery lists below instead.
     */
    private List<TaskPrj> allWtjPrjList = new ArrayList<>();
    private List<TaskPrj> allYtjPrjList = new ArrayList<>();
    private List<Gallery> allWtjJflzList = new ArrayList<>();
    private List<Gallery> allYtjJflzList = new ArrayList<>();
    private TaskYbrwPrjTbUploadExAdapter taskYbrwPrjTbUploadYiExAdapter;
    private TaskJflzUploadWeiExAdapter jflzUploadWeiExAdapter;
    private TaskJflzUploadAdapter jflzYiUploadAdapter;
    private TaskOtherUploadAdapter wei_uploadAdapter;
    private TaskOtherUploadAdapter yi_otherUploadAdapter;
    private List<Gallery> allWtjGalleryList = new ArrayList<>();
    private List<Gallery> allYtjGalleryList = new ArrayList<>();
    private List<Gallery> filtYtjGalleryList = new ArrayList<>();
    private List<Gallery> filtWtjGalleryList = new ArrayList<>();
    /**
     * Mirrors whether every pending gallery in wtjGroupPrjTbs is selected. It is recomputed on
     * each child click and toggled by iv_ybrw_sel.
     */
    private boolean isYbrwWtjSelAll = false;
    /**
     * Set after a successful upload. When the user leaves, backHandle sends "task.change" only if
     * this is true.
     */
    private boolean isUpload = false;
    private TextView timeTv;
    /**
     * Drives the blue or gray select-all icon. After filtering it is recomputed from the isChoice
     * flags of the filtered list.
     */
    private boolean mIsSelAll = true;
    private PopupWindow popupWindow;
    private TextView emptyTipView;
    private View view_dczf_msg_bottom;
    private boolean isHaveOrgan;
    private int requestCode;
    DataExportDialog dialog;
    DataExportDialog uploadDialog;
    boolean bResult;
    ProgressDialog mProgressDialog;
    //任务bean
    private TaskBiz mTaskBiz;
    /**
     * These values are also passed straight to the TaskDao list queries to choose between pending
     * and submitted records.
     */
    public static int WEI_UPLOAD = 1;
    public static int YI_UPLOAD = 2;

    /**
     * Handler codes sent by the uploadData worker. They are distinct from codes 11, 12 and 13,
     * which the same handler also handles.
     */
    public final static int Preupload_Fail =   20;
    public final static int Preupload_Finish = 21;
    /**
     * The tab currently shown. Every setData, sortData and filterAndSortData call passes this
     * value.
     */
    private int mUploadType = WEI_UPLOAD;
    private com.wenld.multitypeadapter.CommonAdapter popAdapter;
    /**
     * HTML text rendered through Html.fromHtml into the first-use notice. The blue spans highlight
     * the two cloud destinations.
     */
    private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font><font color=\"#4287FF\">单位云盘</font><font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font><font color=\"#4287FF\">工作组云盘</font><font color=\"#333333\">，您可随时登录web端查看。</font>";
    private RelativeLayout uploadWarringRl;
    private TextView comformTv;
    private TextView uploadInfoContent;
    List<PubDef.GwMessage> messageList = new ArrayList<>();

    int needImportNum = 99999999;
    int importedNum = 0;

    List<Gallery> galleryList = new ArrayList<>();

    /**
     * Shared buffer that the DAO and network calls append failure text to. Toasts and handler
     * messages show its whole content.
     */
    StringBuffer strErr = new StringBuffer();

    private View frame_dczf_msg;
    private View frame_tj;
    private View tab_dczf_msg;
    private ImageView iv_tab_dczf_msg;
    private ImageView iv_title_task_syn;
    private TextView tv_title_task_syn;
    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    /**
     * Result of the last message-time comparison. The message tab's click uses it to choose what
     * the message frame shows.
     */
    private boolean hasDczfMsg = false;
    /**
     * Lets refreshDczfMsgView open the message tab automatically only on its first check. Both of
     * its branches clear the flag.
     */
    private boolean isFirstIn = true;

    /**
     * Filled by checkTubanImgs and checkUpGroupImgs with projects whose TaskDczfTb has lost all of
     * its photos or only some of them.
     */
    private List<TaskPrj> noImgsTuban =  new ArrayList<>();
    private List<TaskPrj> havePartImgsTuban = new ArrayList<>();
    /**
     * Filled by checkGallerys. uploadToCould branches on the sizes of these two lists.
     */
    private List<Gallery> noImgsGallery = new ArrayList<>();
    private List<Gallery> partImgsGallery = new ArrayList<>();

    private ImageView titleIvPlatform;
    private TextView tv_dczf_msg_top;

    /**
     * Time of the newest server message, fetched for biz "6". It stays 0 until a fetch returns
     * messages; after that, initLocalDczfMsgData prefers it over the local message table.
     */
    private long lastServerDczfMsgTime;
    private List<SortBean> sortBeans = new ArrayList<>();
    {
        // The second option starts selected. The popup's dismiss listener maps the first label to
        // ascending and any other label to descending.
        sortBeans.add(new SortBean("时间从远到近", false));
        sortBeans.add(new SortBean("时间从近到远", true));
    }

    /**
     * Handler() binds to the looper of the thread that creates it, which is the main thread for an
     * activity field. handleMessage therefore runs where views may be touched, even though
     * uploadData posts from a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 11 is treated as a finished upload. It writes back any returned records for the
            // bizes listed below, moves each uploaded gallery to state 2 and marks it uploaded,
            // then reloads both tabs and announces the change.
            if (msg.what == 11) {

                // Each of these bizes reads the same XfjbBackEntitiy rows from UptmpDbManager but
                // stores them through its own TaskDao method. An empty result skips the write. A
                // failed write only shows a toast, so the state updates below still run.
                if ("5".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        if (!TaskDao.getInstance(mContext).saveXfjbBacks(xfjbBackEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("6".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        if (!TaskDao.getInstance(mContext).checkXfjbBackEntities(xfjbBackEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("-7".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        if (!TaskDao.getInstance(mContext).saveXfjbList(xfjbBackEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if ("7".equals(mTaskBiz.getId())) {
                    List<XfjbBackEntitiy> xfjbBackEntities = UptmpDbManager.getInstance(mContext).getXfjbBackEntities();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntities)) {
                        if (!TaskDao.getInstance(mContext).saveXfjbBacks2(xfjbBackEntities, strErr)) {
                            Toast.makeText(getApplicationContext(), "更新编号失败：" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Taken once, before any state changes, so the loop walks one fixed list even
                // though getUploadGalleryList rebuilds its result on every call.
                List<Gallery> uploadGalleryList = getUploadGalleryList();
                for (int i = 0; i < uploadGalleryList.size(); i++) {
                    // The per-biz write sets state 2 on the gallery record: "6" through
                    // updateDczfTjState, "-7" through updateLzgdTjStateByTbId, "7" through
                    // updateJflzTjStateByTbId, and all other bizes through updateTaskTbState. A
                    // failure dismisses the dialog and returns at once, so galleries earlier in
                    // the loop keep their new state and no reload happens.
                    if ("6".equals(mTaskBiz.getId())) {
                        boolean b = TaskDao.getInstance(TaskUploadActivity.this).updateDczfTjState(2, uploadGalleryList.get(i).getId(), strErr);
                        if (!b) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("-7".equals(mTaskBiz.getId())) {
                        boolean b = TaskDao.getInstance(TaskUploadActivity.this).updateLzgdTjStateByTbId(2, uploadGalleryList.get(i).getId(), strErr);
                        if (!b) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("7".equals(mTaskBiz.getId())) {
                        // For biz "7" the change-shape flag is set to 0 before the state write and
                        // the reset flag is set to 0 after it. Only the state write's result
                        // decides whether the loop stops.
                        TaskDao.getInstance(TaskUploadActivity.this).updateFwChangeShape(0, uploadGalleryList.get(i).getId(), strErr);
                        boolean b = TaskDao.getInstance(TaskUploadActivity.this).updateJflzTjStateByTbId(2, uploadGalleryList.get(i).getId(), strErr);
                        if (!b) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        TaskDao.getInstance(TaskUploadActivity.this).updateJflzReset(0, uploadGalleryList.get(i).getId(), strErr);
                    } else {
                        boolean b = TaskDao.getInstance(TaskUploadActivity.this).updateTaskTbState(2, uploadGalleryList.get(i).getId(), mTaskBiz.getId(), strErr);
                        if (!b) {
                            uploadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // This step is shared by every biz. The uploaded flag is set, and only when
                    // that succeeds are the gallery's media marked applied and its drone photos
                    // moved to state 2. checkGallerys skips applied media on the next submit.
                    boolean b = TaskDao.getInstance(mContext).updateTaskTbUploaded(true, uploadGalleryList.get(i).getId(), mTaskBiz.getId(), strErr);
                    if (b) {
                        TaskDao.getInstance(mContext).updateGalleryMediaApply(uploadGalleryList.get(i).getId(), true, strErr);
                        //更新无人机照片
                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneState(mTaskBiz.getId(), uploadGalleryList.get(i).getId(), 2, strErr);
                    } else {
                        uploadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Biz "7" also clears the change-shape flag on every project touched by the
                // selection. A project's own media are marked applied only when no selected
                // gallery carries the project's id; matching ids were already handled in the loop
                // above.
                if ("7".equals(mTaskBiz.getId())){
                    List<TaskPrj> otherUploadPrjList = getOtherUploadPrjList();
                    for (TaskPrj item:otherUploadPrjList){
                        TaskDao.getInstance(TaskUploadActivity.this).updateJflzPrjChangeShape(0, item.getId(), strErr);

                        boolean flag=false;
                        for (Gallery gallery:getUploadGalleryList()){
                            //选中
                            if (gallery.getId().equals(item.getId())){
                                flag=true;
                                break;
                            }
                        }
                        if (!flag){
                            //未选中
                            TaskDao.getInstance(mContext).updateGalleryMediaApply(item.getId(), true, strErr);
                        }
                    }
                }
                // Both tabs are reloaded from the database before setData rebinds the adapters and
                // refreshChooseNum recounts. Only after that does the progress dialog close and
                // the success toast show.
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                isUpload = true;

                // Listeners for "task.uploaded" learn from the bizid extra which biz changed.
                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", mTaskBiz.getId());
                mContext.sendBroadcast(intent);
            } else if (msg.what == 12) {
                // Code 12 carries the error text in obj. uploadData sends it when the export to
                // UptmpDbManager fails.
                String errorStr = (String) msg.obj;

                uploadDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + errorStr, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 13) {
                // Code 13 forwards arg1 and arg2 unchanged to the upload dialog's progress
                // display.
                uploadDialog.updateProgress(msg.arg1, msg.arg2);
            } else if (msg.what == Preupload_Fail) {
                // String.valueOf turns a null obj into the text "null" instead of throwing.
                // uploadData puts strErr's text here when preUpload fails.
                String string =  String.valueOf(msg.obj);
                uploadDialog.dismiss();
                ToastUtil.showMsgInCenterLong(getApplicationContext(),string);
            } else if (msg.what == Preupload_Finish) {

                // Preupload_Finish means no selected record was left to export. The lists are
                // still reloaded because uploadData has already changed those records in the
                // database before sending this code.
                initWeiTaskData();
                initYiTaskData();
                setData(mUploadType);
                refreshChooseNum();
                uploadDialog.dismiss();
                ToastUtil.showMsgInCenterLong(getApplicationContext(),"勾选数据全部已提报，请重新选择");

                Intent intent = new Intent("task.uploaded");
                intent.putExtra("bizid", mTaskBiz.getId());
                mContext.sendBroadcast(intent);
            }
        }
    };

    @Override
    public void onBackPressed() {
        backHandle();
    }

    /**
     * The system back key and the title back arrow both end here. An open filter panel is closed
     * and the screen stays. Otherwise the activity finishes, after first broadcasting
     * "task.change" with the biz id if at least one upload succeeded on this screen.
     */
    private void backHandle() {
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
            return;
        }
        if (isUpload) {
            Intent intent = new Intent("task.change");
            intent.putExtra("bizid", mTaskBiz.getId());
            mContext.sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setTitle("成果提交");
        // isHaveOrgan is true only for an account with a non-null, non-empty institution. It must
        // be set before initView, which enables uploadOrganView from it; it also chooses the
        // dialog text in the organ upload paths.
        if (app.getMyAccount() != null && app.getMyAccount().institution != null && !app.getMyAccount().institution.equals("")) {
            isHaveOrgan = true;
        } else {
            isHaveOrgan = false;
        }

        requestCode = getIntent().getIntExtra("request_code", -1);

        // mTaskBiz is loaded only when the "bizId" extra is non-empty. checkWarn, the
        // init*TaskData methods, setData and getUploadGalleryList all read mTaskBiz.getId(), so
        // callers must supply this extra.
        String bizid = getIntent().getStringExtra("bizId");
        if (!TextUtils.isEmpty(bizid)) {
            mTaskBiz = TaskDao.getInstance(mContext).getTaskBiz(bizid, strErr);
        }

        // Setup runs in a fixed order. Views are found first and listeners attached to them next.
        // The tab and select-all visuals are then reset, and only after that is data loaded and
        // setData run, which may hide views that refreshUploadTypeView has just shown.
        initView();

        initClick();

        refreshSelAllView();

        refreshUploadTypeView();

        initWeiTaskData();

        initYiTaskData();

        setData(mUploadType);

        // Only biz "6" shows the sync label and icon in the title bar.
        if ("6".equals(bizid)) {
            tv_title_task_syn.setVisibility(View.VISIBLE);
            iv_title_task_syn.setVisibility(View.VISIBLE);
        } else {
            tv_title_task_syn.setVisibility(View.GONE);
            iv_title_task_syn.setVisibility(View.GONE);
        }
        // checkWarn uses uploadWarringRl and uploadInfoContent, which are found in initClick, so
        // it must run after initClick. handleOfflineData comes last because its background work
        // calls setData again when it finishes.
        checkWarn();

        handleOfflineData();

    }

    @Override
    protected void onDestroy() {
        // unregistBroadcast does nothing when no receiver is registered, so this call is harmless
        // on any exit.
        unregistBroadcast();
        super.onDestroy();
    }

    private void checkWarn() {
        // Reads the saved first-use flag. It defaults to true, so the notice keeps showing until
        // comformTv saves false.
        boolean fristUpload = (boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristUpload", true);

        // Bizes "6", "-7" and "7" never show the notice, whatever the saved flag says.
        if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())){
            fristUpload = false;
        }

        if (fristUpload) {
            // Returning true consumes every touch on the overlay, so the list behind it cannot be
            // used until the confirm button hides the overlay.
            uploadWarringRl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            uploadWarringRl.setVisibility(View.VISIBLE);
            uploadInfoContent.setText(Html.fromHtml(upload_warring));
        }
    }

    private void handleOfflineData() {
        // Runs only with both a network connection and an online login, because each project needs
        // two server lookups.
        if (ConnectUtil.isNetworkConnected(mContext) && app.isOnlineLogin()) {
            List offlinePrjs = new ArrayList<>();
            // Continues only when the query succeeded and returned at least one project; a failed
            // query does nothing visible. The list is raw, and the worker casts its entries to
            // TaskJflzPrj.
            if (TaskDao.getInstance(mContext.getApplicationContext()).getEmptyXzqdmJflzPrjs(offlinePrjs, strErr) && CollectionUtil.isNotEmpty(offlinePrjs)) {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                // The dialog cannot be cancelled, so the user waits until every project has been
                // processed.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage("正在处理离线新增数据");
                mProgressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Each project's shape is reduced to its centre point and converted to a
                        // GwPoint. Its longitude and latitude are sent to the region lookup and
                        // the village lookup.
                        for (TaskJflzPrj prj : (List<TaskJflzPrj>) offlinePrjs) {
                            PubDef.GwPoint point = PubDef.GeoPointToGwPoint(MapUtil.getCenterPoint(prj.getShape()));
                            RegionEntity region = app.getSurveyLogic().getRegionFromServer(point.dLon, point.dLat, strErr);
                            // The region fields are overwritten only when the server returns both
                            // a name and a code. On a null region or a blank field, the project
                            // keeps its current xzqdm and xzqmc.
                            if (region != null && !TextUtils.isEmpty(region.getName())
                                    && !TextUtils.isEmpty(region.getCode())) {
                                prj.setXzqdm(region.getCode());
                                prj.setXzqmc(region.getName());
                            }
                            StringBuffer xzqdmsys = new StringBuffer();
                            StringBuffer fwzl = new StringBuffer();
                            // getVillageInfo fills the two buffers. Each value is applied only
                            // when non-empty, so a partial answer still updates the field it does
                            // provide.
                            if (app.getSurveyLogic().getVillageInfo(xzqdmsys, fwzl, point.dLon, point.dLat, strErr)) {
                                if (!TextUtils.isEmpty(xzqdmsys.toString())) {
                                    prj.setXzqdmsys(xzqdmsys.toString());
                                }
                                if (!TextUtils.isEmpty(fwzl.toString())) {
                                    prj.setFwzl(fwzl.toString());
                                }
                            }
                            // All four fields are written back for every project, including those
                            // whose lookups failed and left the fields unchanged.
                            TaskDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(prj.getId(), prj.getXzqdm(),
                                    prj.getXzqmc(), prj.getXzqdmsys(), prj.getFwzl(), strErr);
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The redraw happens only if the dialog is still showing. setData
                                // rebinds the in-memory lists; it does not read the repaired
                                // projects back from the database.
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                    setData(mUploadType);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The null check keeps the receiver from being registered twice. RECEIVER_NOT_EXPORTED limits
     * delivery of "new.msg.dczf" to broadcasts sent by this app.
     */
    private void initBroadcast() {
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            ContextCompat.registerReceiver(mContext, mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            // Clearing the field makes a second call do nothing. Unregistering a receiver that is
            // no longer registered would throw IllegalArgumentException.
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /**
     * The blue and gray images are mutually exclusive: exactly one is visible, matching mIsSelAll.
     */
    private void refreshSelAllView() {
        if (mIsSelAll) {
            upload_select_blue_iv.setVisibility(View.VISIBLE);
            upload_select_gray_iv.setVisibility(View.GONE);
        } else {
            upload_select_blue_iv.setVisibility(View.GONE);
            upload_select_gray_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Biz "1" keeps pending data grouped by project in wtjGroupPrjTbs; every other biz uses flat
     * lists.
     */
    private void initWeiTaskData() {
        if ("1".equals(mTaskBiz.getId())) {
            initWeiYbrwTaskData();
        } else {
            initWeiOtherTaskData();
        }
    }

    private void initWeiYbrwTaskData() {
        // Cleared first so that each call replaces the previous data. A failed query shows strErr
        // and returns, keeping any groups already built.
        wtjGroupPrjTbs.clear();
        List<TaskPrj> uploadPrjs = new ArrayList<>();
        if (!TaskDao.getInstance(mContext).getUploadPrjs(WEI_UPLOAD, uploadPrjs, strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        for (TaskPrj taskPrj : uploadPrjs) {
            List<Gallery> uploadGalleries = new ArrayList<>();
            // Projects with no pending galleries are left out, so every group shown has at least
            // one child.
            if (!TaskDao.getInstance(mContext).getUploadGalleries(taskPrj.getId(), WEI_UPLOAD, uploadGalleries, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            if (CollectionUtil.isNotEmpty(uploadGalleries)) {
                GroupPrjTb groupPrjTb = new GroupPrjTb();
                groupPrjTb.setPrj(taskPrj);
                groupPrjTb.setGalleryList(uploadGalleries);
                wtjGroupPrjTbs.add(groupPrjTb);
            }
        }
    }

    /**
     * Both flat lists are cleared, then at most one is filled: allWtjJflzList for biz "7",
     * allWtjPrjList for the other ids listed below. An id not listed leaves both empty, and the
     * tab shows its empty message.
     */
    private void initWeiOtherTaskData() {
        allWtjPrjList.clear();
        allWtjJflzList.clear();

        if ("2".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).loadUploadPrjs(WEI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(uploadPrjs);
        } else if ("3".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadRcxcPrjsFromDb(WEI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(uploadPrjs);
        } else if ("4".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadXcjgPrjs(WEI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(uploadPrjs);
        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadXfjbPrjs(WEI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(uploadPrjs);
        } else if ("6".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadDczfPrjsFromDb(WEI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(uploadPrjs);
        } else if ("-7".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadLzgdPrjsFromDb(WEI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjPrjList.addAll(uploadPrjs);
        } else if ("7".equals(mTaskBiz.getId())) {
            List<Gallery> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).loadUploadJflzFws(WEI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allWtjJflzList.addAll(uploadPrjs);
        }
        //根据创建时间倒序
        Collections.sort(allWtjPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                // Creation times are compared as strings in reverse order, which puts the newest
                // first when all times share one sortable format. A null entry compares as an
                // empty string and so sorts after every non-empty time.
                String createTime1 = o1 != null ? StringUtil.getString(o1.getCreateTime(), "null", "") : "";
                String createTime2 = o2 != null ? StringUtil.getString(o2.getCreateTime(), "null", "") : "";
                return createTime2.compareTo(createTime1);
            }
        });

        //根据创建时间倒序
        Collections.sort(allWtjJflzList, new Comparator<Gallery>() {
            @Override
            public int compare(Gallery o1, Gallery o2) {
                // Same newest-first ordering for the biz "7" gallery list, using Gallery creation
                // time.
                String createTime1 = o1 != null ? StringUtil.getString(o1.getCreatTime(), "null", "") : "";
                String createTime2 = o2 != null ? StringUtil.getString(o2.getCreatTime(), "null", "") : "";
                return createTime2.compareTo(createTime1);
            }
        });

    }

    /**
     * Submitted-tab counterpart of initWeiTaskData. Both methods must be called to refresh both
     * tabs.
     */
    private void initYiTaskData() {
        if ("1".equals(mTaskBiz.getId())) {
            initYiYbrwTaskData();
        } else {
            initYiOtherTaskData();
        }
    }

    /**
     * Same grouping as initWeiYbrwTaskData, but queried with YI_UPLOAD; it fills ytjGroupPrjTbs
     * for the submitted tab.
     */
    private void initYiYbrwTaskData() {
        ytjGroupPrjTbs.clear();
        List<TaskPrj> uploadPrjs = new ArrayList<>();
        if (!TaskDao.getInstance(mContext).getUploadPrjs(YI_UPLOAD, uploadPrjs, strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
            return;
        }
        for (TaskPrj taskPrj : uploadPrjs) {
            List<Gallery> uploadGalleries = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadGalleries(taskPrj.getId(), YI_UPLOAD, uploadGalleries, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            if (CollectionUtil.isNotEmpty(uploadGalleries)) {
                GroupPrjTb groupPrjTb = new GroupPrjTb();
                groupPrjTb.setPrj(taskPrj);
                groupPrjTb.setGalleryList(uploadGalleries);
                ytjGroupPrjTbs.add(groupPrjTb);
            }
        }
    }

    /**
     * Each branch passes YI_UPLOAD to the same TaskDao query that its pending counterpart uses
     * with WEI_UPLOAD.
     */
    private void initYiOtherTaskData() {
        allYtjPrjList.clear();
        allYtjJflzList.clear();
        if ("2".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).loadUploadPrjs(YI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(uploadPrjs);
        } else if ("3".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadRcxcPrjsFromDb(YI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(uploadPrjs);
        } else if ("4".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadXcjgPrjs(YI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(uploadPrjs);
        } else if ("5".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadXfjbPrjs(YI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(uploadPrjs);
        } else if ("6".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadDczfPrjsFromDb(YI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(uploadPrjs);
        } else if ("-7".equals(mTaskBiz.getId())) {
            List<TaskPrj> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).getUploadLzgdPrjsFromDb(YI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjPrjList.addAll(uploadPrjs);
        } else if ("7".equals(mTaskBiz.getId())) {
            List<Gallery> uploadPrjs = new ArrayList<>();
            if (!TaskDao.getInstance(mContext).loadUploadJflzFws(YI_UPLOAD, (List) uploadPrjs, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
                return;
            }
            allYtjJflzList.addAll(uploadPrjs);
        }

        // Only the project list is sorted here, newest creation time first. allYtjJflzList keeps
        // the order the query returned.
        Collections.sort(allYtjPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                String createTime1 = o1 != null ? StringUtil.getString(o1.getCreateTime(), "null", "") : "";
                String createTime2 = o2 != null ? StringUtil.getString(o2.getCreateTime(), "null", "") : "";
                return createTime2.compareTo(createTime1);
            }
        });
    }

    /**
     * The empty-state view is hidden first, so setWeiData and setYiData only need to show it when
     * their list is empty.
     */
    private void setData(int uploadType) {
        activity_data_upload_none.setVisibility(View.GONE);
        if (uploadType == WEI_UPLOAD) {
            setWeiData();
        } else if (uploadType == YI_UPLOAD) {
            setYiData();
        }
    }

    /**
     * The submitted tab never shows the upload bar. hasData checks the list that belongs to the
     * biz: the grouped list for "1", allYtjJflzList for "7" and allYtjPrjList for the rest.
     */
    private void setYiData() {
        rl_upload_btn.setVisibility(View.GONE);
        tv_ybrw_bizname.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        boolean hasData = true;

        if ("1".equals(mTaskBiz.getId())) {
            hasData = CollectionUtil.isNotEmpty(ytjGroupPrjTbs);
        } else {
            if ("7".equals(mTaskBiz.getId())) {
                hasData = CollectionUtil.isNotEmpty(allYtjJflzList);
            } else {
                hasData = CollectionUtil.isNotEmpty(allYtjPrjList);
            }

        }
        // With no data, every list and the group header are hidden and the empty view says there
        // is nothing submitted yet.
        if (!hasData) {
            activity_data_upload_none.setVisibility(View.VISIBLE);
            data_yi_upload_lv.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            ybrw_biz_divider.setVisibility(View.GONE);
            tv_data_upload_none_name.setText("您暂时没有已提交数据");
        } else {
            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);
            if ("1".equals(mTaskBiz.getId())) {
                expandWeiUploadExlist.setVisibility(View.VISIBLE);
                // The adapter is created on first use. Later calls only hand it the new list and
                // set it on the view again.
                if (taskYbrwPrjTbUploadYiExAdapter == null) {
                    taskYbrwPrjTbUploadYiExAdapter = new TaskYbrwPrjTbUploadExAdapter(mContext, ytjGroupPrjTbs);
                } else {
                    taskYbrwPrjTbUploadYiExAdapter.setGroupPrjTbs(ytjGroupPrjTbs);
                }
                expandWeiUploadExlist.setAdapter(taskYbrwPrjTbUploadYiExAdapter);
                // Every group is expanded after binding, so all submitted galleries are visible
                // without extra taps.
                for (int i = 0; i < ytjGroupPrjTbs.size(); i++) {
                    expandWeiUploadExlist.expandGroup(i);
                }
            } else {
                // Submitted records of biz "7" use TaskJflzUploadAdapter on the ListView; other
                // bizes use TaskOtherUploadAdapter. Both are given YI_UPLOAD.
                if ("7".equals(mTaskBiz.getId())) {
                    data_yi_upload_lv.setVisibility(View.VISIBLE);
                    if (jflzYiUploadAdapter == null) {
                        jflzYiUploadAdapter = new TaskJflzUploadAdapter(allYtjJflzList, YI_UPLOAD);
                    } else {
                        jflzYiUploadAdapter.setPrjList(allYtjJflzList, YI_UPLOAD);
                    }
                    data_yi_upload_lv.setAdapter(jflzYiUploadAdapter);
                } else {
                    data_yi_upload_lv.setVisibility(View.VISIBLE);
                    if (yi_otherUploadAdapter == null) {
                        yi_otherUploadAdapter = new TaskOtherUploadAdapter(allYtjPrjList, YI_UPLOAD);
                    } else {
                        yi_otherUploadAdapter.setPrjList(allYtjPrjList, YI_UPLOAD);
                    }
                    data_yi_upload_lv.setAdapter(yi_otherUploadAdapter);
                }
            }
        }
    }

    /**
     * Pending tab. It checks the biz's list, and when that list is empty it shows the empty view
     * and hides the upload bar. Otherwise it binds the matching expandable adapter and attaches
     * that adapter's selection listener once.
     */
    private void setWeiData() {
        boolean hasData = true;
        if ("1".equals(mTaskBiz.getId())) {
            hasData = CollectionUtil.isNotEmpty(wtjGroupPrjTbs);
            tv_ybrw_bizname.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        } else {
            if ("7".equals(mTaskBiz.getId())) {
                hasData = CollectionUtil.isNotEmpty(allWtjJflzList);
            } else {
                hasData = CollectionUtil.isNotEmpty(allWtjPrjList);
            }
        }
        if (!hasData) {
            rl_upload_btn.setVisibility(View.GONE);
            expandWeiUploadExlist.setVisibility(View.GONE);
            ybrw_group.setVisibility(View.GONE);
            activity_data_upload_none.setVisibility(View.VISIBLE);
            tv_data_upload_none_name.setText("您暂时没有待提交数据");

            // For biz "1" the existing adapter still receives the now-empty group list, so it
            // holds no stale rows.
            if ("1".equals(mTaskBiz.getId())) {
                if (taskYbrwPrjTbUploadWeiExAdapter != null && wtjGroupPrjTbs != null) {
                    taskYbrwPrjTbUploadWeiExAdapter.setGroupPrjTbs(wtjGroupPrjTbs);
                }
            }
        } else {
            rl_upload_btn.setVisibility(View.VISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);

            if ("1".equals(mTaskBiz.getId())) {

                ybrw_group.setVisibility(View.VISIBLE);
                // The adapter and its child-click listener are created only once. Later calls hand
                // the adapter the refreshed list, and the listener reads wtjGroupPrjTbs at click
                // time, so it always sees the current groups.
                if (taskYbrwPrjTbUploadWeiExAdapter == null) {
                    taskYbrwPrjTbUploadWeiExAdapter = new TaskYbrwPrjTbUploadWeiExAdapter(mContext, wtjGroupPrjTbs);
                    expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            // Tapping a child toggles that gallery. The group flag then becomes
                            // true only when every gallery in the group is selected.
                            List<Gallery> galleryList = wtjGroupPrjTbs.get(groupPosition).getGalleryList();
                            if (galleryList != null) {
                                Gallery gallery = galleryList.get(childPosition);
                                gallery.setSelected(!gallery.isSelected());
                            }
                            boolean isGroupSelected = true;
                            for (Gallery gallery : galleryList) {
                                if (!gallery.isSelected()) {
                                    isGroupSelected = false;
                                }
                            }
                            wtjGroupPrjTbs.get(groupPosition).setPrjSel(isGroupSelected);

                            // The all-selected flag and the count are rebuilt over all groups. For
                            // two groups of two galleries with three selected, selCount is 3 and
                            // the all-selected icon turns off.
                            isYbrwWtjSelAll = true;
                            int selCount = 0;
                            for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
                                List<Gallery> galleryList1 = groupPrjTb.getGalleryList();
                                if (galleryList1 != null) {
                                    for (Gallery gallery : galleryList1) {
                                        if (gallery.isSelected()) {
                                            selCount++;
                                        } else {
                                            isYbrwWtjSelAll = false;
                                        }
                                    }
                                }
                            }
                            refreshYbrwWtjSelView(isYbrwWtjSelAll);
                            setUploadNum(selCount);
                            // Returning true marks the child click as handled.
                            taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                } else {
                    taskYbrwPrjTbUploadWeiExAdapter.setGroupPrjTbs(wtjGroupPrjTbs);
                }
                expandWeiUploadExlist.setAdapter(taskYbrwPrjTbUploadWeiExAdapter);
                for (int i = 0; i < wtjGroupPrjTbs.size(); i++) {
                    expandWeiUploadExlist.expandGroup(i);
                }
            } else {
                if ("7".equals(mTaskBiz.getId())) {
                    // Rebuilt on every call as a single group that wraps allWtjJflzList under the
                    // biz name. getJflzUploadGalleryList reads the selection flags from these
                    // Gallery objects.
                    groupPrjs.clear();
                    GroupPrj groupPrj = new GroupPrj();
                    groupPrj.setGroupName(mTaskBiz.getName());
                    groupPrj.setJflzFwList(allWtjJflzList);
                    groupPrj.setGALLERY_TYPE(908);
                    groupPrjs.add(groupPrj);
                    if (jflzUploadWeiExAdapter == null) {
                        jflzUploadWeiExAdapter = new TaskJflzUploadWeiExAdapter(mContext, groupPrjs);
                        expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                GroupPrj groupPrj1 = groupPrjs.get(groupPosition);
                                if (groupPrj1 != null) {
                                    // Selection is confined to one group. Tapping a child clears
                                    // the group flag and all child flags of every other group
                                    // before the tapped child is toggled.
                                    for (GroupPrj groupPrj11 : groupPrjs) {
                                        if (!groupPrj11.equals(groupPrj1)) {
                                            groupPrj11.setSelect(false);
                                            List<Gallery> jflzFwList = groupPrj11.getJflzFwList();
                                            if (jflzFwList != null) {
                                                for (Gallery gallery : jflzFwList) {
                                                    gallery.setSelected(false);
                                                }
                                            }
                                        }
                                    }
                                    List<Gallery> jflzFwList = groupPrj1.getJflzFwList();
                                    if (jflzFwList != null) {
                                        Gallery gallery = jflzFwList.get(childPosition);
                                        gallery.setSelected(!gallery.isSelected());
                                    }

                                    // The group flag is true only when all of its children are
                                    // selected. With three children and two selected it stays
                                    // false.
                                    boolean isGrpSelected = true;
                                    for (Gallery gallery : jflzFwList) {
                                        if (!gallery.isSelected()) {
                                            isGrpSelected = false;
                                        }
                                    }
                                    groupPrj1.setSelect(isGrpSelected);
                                }
                                // The count covers every group; with one group and two children
                                // selected it shows 2.
                                int selCount = 0;
                                for (GroupPrj groupPrjItem : groupPrjs) {
                                    List<Gallery> jflzFwList = groupPrjItem.getJflzFwList();
                                    if (jflzFwList != null) {
                                        for (Gallery gallery : jflzFwList) {
                                            if (gallery.isSelected()) {
                                                selCount++;
                                            }
                                        }
                                    }
                                }
                                setUploadNum(selCount);
                                jflzUploadWeiExAdapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                    } else {
                        jflzUploadWeiExAdapter.setGroupPrjs(groupPrjs);
                    }
                    expandWeiUploadExlist.setAdapter(jflzUploadWeiExAdapter);
                    for (int i = 0; i < groupPrjs.size(); i++) {
                        expandWeiUploadExlist.expandGroup(i);
                    }
                } else {
                    // Same single-group layout for the other bizes, wrapping allWtjPrjList. Here
                    // the flag lives on TaskPrj, and getOtherUploadGalleryList later expands each
                    // selected project into its galleries.
                    groupPrjs.clear();
                    GroupPrj groupPrj = new GroupPrj();
                    groupPrj.setGroupName(mTaskBiz.getName());
                    groupPrj.setTaskPrjList(allWtjPrjList);
                    groupPrj.setGALLERY_TYPE(908);
                    groupPrjs.add(groupPrj);
                    if (taskOtherUploadWeiExAdapter == null) {
                        taskOtherUploadWeiExAdapter = new TaskOtherUploadWeiExAdapter(mContext, groupPrjs);
                        expandWeiUploadExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                GroupPrj groupPrj1 = groupPrjs.get(groupPosition);
                                if (groupPrj1 != null) {
                                    for (GroupPrj groupPrj11 : groupPrjs) {
                                        if (!groupPrj11.equals(groupPrj1)) {
                                            groupPrj11.setSelect(false);
                                            List<TaskPrj> taskPrjList = groupPrj11.getTaskPrjList();
                                            if (taskPrjList != null) {
                                                for (TaskPrj taskPrj : taskPrjList) {
                                                    taskPrj.setSelect(false);
                                                }
                                            }
                                        }
                                    }

                                    List<TaskPrj> taskPrjList = groupPrj1.getTaskPrjList();
                                    if (taskPrjList != null) {
                                        TaskPrj taskPrj = taskPrjList.get(childPosition);
                                        taskPrj.setSelect(!taskPrj.isSelect());
                                    }

                                    boolean isGrpSelected = true;
                                    for (TaskPrj taskPrj : taskPrjList) {
                                        if (!taskPrj.isSelect()) {
                                            isGrpSelected = false;
                                        }
                                    }
                                    groupPrj1.setSelect(isGrpSelected);
                                }
                                int selCount = 0;
                                for (GroupPrj groupPrjItem : groupPrjs) {
                                    List<TaskPrj> taskPrjList = groupPrjItem.getTaskPrjList();
                                    if (taskPrjList != null) {
                                        for (TaskPrj taskPrj : taskPrjList) {
                                            if (taskPrj.isSelect()) {
                                                selCount++;
                                            }
                                        }
                                    }
                                }
                                setUploadNum(selCount);
                                taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                                return true;
                            }
                        });
                    } else {
                        taskOtherUploadWeiExAdapter.setGroupPrjs(groupPrjs);
                    }
                    expandWeiUploadExlist.setAdapter(taskOtherUploadWeiExAdapter);
                    for (int i = 0; i < groupPrjs.size(); i++) {
                        expandWeiUploadExlist.expandGroup(i);
                    }
                }
            }
        }
    }

    private void initView() {
        // Built once. It cannot be dismissed by the back key or an outside touch, so a lost-photo
        // prompt always ends in its 是 or 否 handler.
        if (loseTipDialog == null) {
            loseTipDialog = new ImageLoseDialog(m_Activity);
            loseTipDialog.setCanceledOnTouchOutside(false);
            loseTipDialog.setCancelable(false);
        }
        titleIvPlatform = (ImageView) findViewById(R.id.title_iv_platform);
        // The platform icon and the right title button are hidden on this screen, although
        // initClick still attaches listeners to them.
        titleIvPlatform.setVisibility(View.GONE);

        titleTaskSyn = findViewById(R.id.title_right);
        titleTaskSyn.setVisibility(View.GONE);

        iv_title_task_syn = (ImageView) findViewById(R.id.title_iv_task_syn);
        tv_title_task_syn = (TextView) findViewById(R.id.title_tv_task_syn);

        tab_dczf_msg = findViewById(R.id.dczf_msg);
        iv_tab_dczf_msg = (ImageView) findViewById(R.id.iv_dczf_msg);
        divider_dczf_msg = findViewById(R.id.dczf_msg_divider);
        // The message tab and its divider start hidden while the submission frame shows. The
        // message frame only appears when the tab is tapped or when refreshDczfMsgView opens it.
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
        // Without an institution the organ upload view is disabled.
        if (!isHaveOrgan) {
            uploadOrganView.setEnabled(false);
        } else {
            uploadOrganView.setEnabled(true);
        }

        //全选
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

        // The order of additions is the order of filterViews. Each label's trimmed text must match
        // the Gallery type names that filterData compares against.
        ytjTv = (TextView) findViewById(R.id.ytj_tv);
        filterViews.add(ytjTv);
        wtjTv = (TextView) findViewById(R.id.wtj_tv);
        filterViews.add(wtjTv);
        snapKplxP = (LinearLayout) findViewById(R.id.snap_kplx_p);

        sddyTv = (TextView) findViewById(R.id.sddy_tv);
        filterViews.add(sddyTv);
        jcjdTv = (TextView) findViewById(R.id.jcjd_tv);
        filterViews.add(jcjdTv);
        nfspTv = (TextView) findViewById(R.id.nfsp_tv);
        filterViews.add(nfspTv);
        phjgTv = (TextView) findViewById(R.id.phjg_tv);
        filterViews.add(phjgTv);

        gdbhTv = (TextView) findViewById(R.id.gdbh_tv);
        filterViews.add(gdbhTv);
        zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv);
        filterViews.add(zzxmgzTv);
        tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv);
        filterViews.add(tdwfxcTv);
        kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv);
        filterViews.add(kswfxcTv);


        dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv);
        filterViews.add(dzzhyhxcTv);

        clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv);
        filterViews.add(clbzxcTv);

        qtTv = (TextView) findViewById(R.id.qt_tv);
        filterViews.add(qtTv);


        // reset and ok are handled by the shared onClick.
        reset = (TextView) findViewById(R.id.reset);
        ok = (TextView) findViewById(R.id.ok);
    }

    private void initClick() {
        // The title back arrow takes the same path as the system back key.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHandle();
            }
        });

        titleIvPlatform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlatformActivity.class);
                startActivity(intent);
            }
        });

        titleTaskSyn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncDczf();
            }
        });

        // Toggles all-select in the grouped pending view used by biz "1".
        iv_ybrw_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isYbrwWtjSelAll = !isYbrwWtjSelAll;
                refreshYbrwWtjSelView(isYbrwWtjSelAll);
                // Only the pending tab changes selection. Every group flag and gallery follows the
                // new state, and the count becomes either the total number of galleries or 0;
                // groups of 3 and 2 galleries give 5.
                if (mUploadType == WEI_UPLOAD) {
                    int selCount = 0;
                    for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
                        groupPrjTb.setPrjSel(isYbrwWtjSelAll);
                        List<Gallery> galleryList = groupPrjTb.getGalleryList();
                        if (galleryList != null) {
                            for (Gallery gallery : galleryList) {
                                gallery.setSelected(isYbrwWtjSelAll);
                                if (isYbrwWtjSelAll) {
                                    selCount++;
                                }
                            }
                        }
                    }
                    if (taskYbrwPrjTbUploadWeiExAdapter != null) {
                        taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    setUploadNum(selCount);
                }
            }
        });

        // Select-all works on the filtered gallery list through each gallery's isChoice flag. It
        // does not touch the group selections that uploading reads.
        upload_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
                if (mUploadType == WEI_UPLOAD) {
                    for (int i = 0; i < filtWtjGalleryList.size(); i++) {
                        filtWtjGalleryList.get(i).isChoice = mIsSelAll;
                    }
                    if (wei_uploadAdapter != null) {
                        wei_uploadAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Showing the message frame enables both upload tabs, so either one can be tapped to
        // return.
        tab_dczf_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(true);
                frame_dczf_msg.setVisibility(View.VISIBLE);
                frame_tj.setVisibility(View.GONE);
                tv_wei_upload.setEnabled(true);
                tv_yi_upload.setEnabled(true);
                refreshDczfMsgFrameView(hasDczfMsg);
            }
        });

        // Switching to the pending tab resets the filters by replacing filterBean, restores the
        // sort icon, clears isChoice on the pending gallery list and redraws the tab.
        tv_wei_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);
                mUploadType = WEI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery g : allWtjGalleryList) {
                    g.isChoice = false;
                }
                setData(mUploadType);
            }
        });

        // Submitted-tab counterpart of the handler above, clearing isChoice on the submitted
        // gallery list.
        tv_yi_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_dczf_msg.setSelected(false);
                frame_dczf_msg.setVisibility(View.GONE);
                frame_tj.setVisibility(View.VISIBLE);
                mUploadType = YI_UPLOAD;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();
                for (Gallery g : allYtjGalleryList) {
                    g.isChoice = false;
                }
                setData(mUploadType);
            }
        });

        // The two destination buttons differ only in the target they lead to: 1 from uploadMyView,
        // 2 from uploadOrganView. Neither sets openCloud.
        uploadMyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToMyWithoutSyn();
            }
        });
        uploadOrganView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToOrganWithoutSyn();
            }
        });

        sortTimeView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Consuming touches inside the panel keeps them from reaching filterFrame, whose click
        // closes the panel.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Folds or unfolds the type section and flips the arrow image to match.
        filterKplxTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapKplxP.getVisibility() == View.VISIBLE) {
                    snapKplxP.setVisibility(View.GONE);
                    filterKplxIv.setImageResource(R.drawable.arror_down);
                } else {
                    snapKplxP.setVisibility(View.VISIBLE);
                    filterKplxIv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Each filter label toggles its own selected state. The choice only takes effect when ok
        // is pressed.
        for (View item : filterViews) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                }
            });
        }

        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToCould();
            }
        });

        // These views are looked up here rather than in initView, so checkWarn depends on
        // initClick having run first.
        uploadWarringRl = (RelativeLayout) findViewById(R.id.upload_warring_rl);
        uploadInfoContent = (TextView) findViewById(R.id.upload_info_content);
        comformTv = (TextView) findViewById(R.id.comform_tv);
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadWarringRl.setVisibility(View.GONE);
                // Persisting false stops checkWarn from showing the notice again.
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
            }
        });
    }

    /**
     * 刷新已选择图斑的数量
     */
    private void refreshChooseNum() {
        // For biz "1" the count is the number of selected galleries across all groups. For other
        // bizes it is the number of selected TaskPrj entries in groupPrjs. A null mTaskBiz gives
        // 0.
        int count = 0;
        if (mTaskBiz != null) {
            if ("1".equals(mTaskBiz.getId())) {
                if (CollectionUtil.isNotEmpty(wtjGroupPrjTbs)) {
                    for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
                        List<Gallery> galleryList = groupPrjTb.getGalleryList();
                        if (galleryList != null) {
                            for (Gallery gallery : galleryList) {
                                if (gallery.isSelected()) {
                                    count++;
                                }
                            }
                        }
                    }
                }
            } else {
                if (CollectionUtil.isNotEmpty(groupPrjs)) {
                    for (GroupPrj groupPrj : groupPrjs) {
                        List<TaskPrj> taskPrjList = groupPrj.getTaskPrjList();
                        if (taskPrjList != null) {
                            for (TaskPrj taskPrj : taskPrjList) {
                                if (taskPrj.isSelect()) {
                                    count++;
                                }
                            }

                        }
                    }
                }
            }
        }
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + count);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view among those registered with this listener.
        switch (v.getId()) {
            case R.id.activity_upload_time:
                // The time sort toggles. An ascending time sort becomes descending with the drop
                // icon; every other state becomes ascending with the rise icon. Starting from no
                // sort, taps give ascending, then descending, then ascending again.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                // The field is set after the direction, so a previous name sort is replaced by a
                // time sort.
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);

                // sortData reorders the filtered list of the current tab, and setData then redraws
                // the tab.
                sortData(mUploadType);
                setData(mUploadType);
                break;
            case R.id.activity_upload_filter:
                // Opening the panel first clears every label, then reselects the labels whose text
                // is stored in filterBean. Clicks that were not confirmed the last time the panel
                // was open are therefore discarded.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View v1 : filterViews) {
                            v1.setSelected(false);
                        }
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            for (String s : filters) {
                                for (View view : filterViews) {
                                    // For each stored filter, only the first label with matching
                                    // trimmed text is reselected.
                                    if (s.equals(((TextView) view).getText().toString().trim())) {
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.filter_frame:
                // A tap on the frame outside the panel closes it without applying any changes.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.ok:
                // ok stores the selected labels in filterBean, closes the panel, filters and sorts
                // the current tab's list again, and redraws.
                List<String> list = new ArrayList<String>();
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        list.add(((TextView) view).getText().toString().trim());
                    }
                }
                filterBean.setFilters(list);
                filterFrame.setVisibility(View.GONE);
                filterAndSortData(mUploadType);
                setData(mUploadType);
                break;
            case R.id.reset:
                // reset only clears the labels on screen; filterBean keeps its filters until ok is
                // pressed.
                for (View view : filterViews) {
                    view.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    private void refreshSortTimeIv() {
        sortImgTime.setImageResource(R.mipmap.drop);
    }

    /**
     * Filters and sorts the current tab's gallery list again. mIsSelAll is then true only when
     * every gallery in the result has isChoice set, and an empty result counts as all selected.
     */
    private void filterAndSortData(int uploadType) {
        if (uploadType == WEI_UPLOAD) {
            // clear() empties the old list object before the field is pointed at the new list
            // returned by filterData.
            filtWtjGalleryList.clear();
            filtWtjGalleryList = filterData(allWtjGalleryList, filterBean);
            sortData(filtWtjGalleryList, filterBean);
            mIsSelAll = true;
            for (Gallery gallery : filtWtjGalleryList) {
                if (!gallery.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();
        } else {
            filtYtjGalleryList.clear();
            filtYtjGalleryList = filterData(allYtjGalleryList, filterBean);
            sortData(filtYtjGalleryList, filterBean);
            mIsSelAll = true;
            for (Gallery gallery : filtYtjGalleryList) {
                if (!gallery.isChoice) {
                    mIsSelAll = false;
                    break;
                }
            }
            refreshSelAllView();
        }
    }

    /**
     * Returns a new list and never changes the input. With no filters the result is a plain copy;
     * otherwise a gallery is kept when its type matches any selected filter. Null filters and null
     * types never match.
     */
    private List<Gallery> filterData(List<Gallery> list, FilterBean filterBean) {
        List<Gallery> filtList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(filterBean.getFilters())) {
            for (Gallery gallery : list) {
                for (String filter : filterBean.getFilters()) {
                    String type = gallery.getType();
                    if (filter != null && type != null) {
                        // "其他" matches any type outside the ten named ones. With filters ["实地调研",
                        // "其他"], a gallery typed 实地调研 matches the first filter, and one with an
                        // unnamed type matches the second.
                        if (filter.equals("其他")) {
                            if (!type.equals("实地调研") &&
                                    !type.equals("检查督导") &&
                                    !type.equals("农房审批") &&
                                    !type.equals("批后监管") &&
                                    !type.equals("耕地保护") &&
                                    !type.equals("整治项目跟踪") &&
                                    !type.equals("土地违法巡查") &&
                                    !type.equals("矿山违法巡查") &&
                                    !type.equals("地质灾害隐患点巡查") &&
                                    !type.equals("测量标志点巡查")) {

                                filtList.add(gallery);
                                // break stops at the first matching filter, so a gallery that
                                // matches several filters is added only once.
                                break;
                            }

                        } else {
                            if (type.equals(filter)) {
                                filtList.add(gallery);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            filtList.addAll(list);
        }
        return filtList;
    }

    private void sortData(int uploadType) {
        if (uploadType == WEI_UPLOAD) {
            sortData(filtWtjGalleryList, filterBean);
        } else {
            sortData(filtYtjGalleryList, filterBean);
        }
    }

    /**
     * Sorts in place by last-modified time, compared as strings: ascending for ASC, descending for
     * DESC. Any other sort field, or a null direction, leaves the order untouched.
     */
    private void sortData(List<Gallery> list, FilterBean filterBean) {
        if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
            if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                Collections.sort(list, new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery o1, Gallery o2) {
                        String mechanic1 = StringUtil.getString(o1.getLastModifyTime(), "null", "");
                        String mechanic2 = StringUtil.getString(o2.getLastModifyTime(), "null", "");
                        return mechanic1.compareTo(mechanic2);
                    }
                });
            } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                Collections.sort(list, new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery o1, Gallery o2) {
                        String mechanic1 = StringUtil.getString(o1.getLastModifyTime(), "null", "");
                        String mechanic2 = StringUtil.getString(o2.getLastModifyTime(), "null", "");
                        return mechanic2.compareTo(mechanic1);
                    }
                });
            }
        }
    }

    /**
     * Sets the tab visuals for mUploadType. setData later hides some of these views again when a
     * list has no data.
     */
    private void refreshUploadTypeView() {
        //界面刷新
        if (mUploadType == WEI_UPLOAD) {
            // The active tab gets white text and is disabled, so tapping it again does nothing;
            // the other tab stays enabled.
            tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
            tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));

            tv_wei_upload.setBackgroundResource(R.drawable.left_1);
            tv_yi_upload.setBackgroundResource(R.drawable.right_2);

            tv_wei_upload.setEnabled(false);
            tv_yi_upload.setEnabled(true);

            rl_upload_btn.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.VISIBLE);

            data_yi_upload_lv.setVisibility(View.GONE);
            data_wei_upload_lv.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            expandWeiUploadExlist.setVisibility(View.VISIBLE);
            filterTitleLl.setVisibility(View.GONE);
            // On the pending tab the all-select header shows only for biz "1"; a null biz or id
            // hides it.
            if (mTaskBiz == null || mTaskBiz.getId() == null || !"1".equals(mTaskBiz.getId())) {
                ybrw_group.setVisibility(View.GONE);
                ybrw_biz_divider.setVisibility(View.GONE);
            } else {
                ybrw_group.setVisibility(View.VISIBLE);
                ybrw_biz_divider.setVisibility(View.VISIBLE);
                iv_ybrw_sel.setVisibility(View.VISIBLE);
            }
        } else {
            tv_yi_upload.setTextColor(Color.parseColor("#FFFFFF"));
            tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));

            tv_wei_upload.setBackgroundResource(R.drawable.left_2);
            tv_yi_upload.setBackgroundResource(R.drawable.right_1);
            tv_wei_upload.setEnabled(true);
            tv_yi_upload.setEnabled(false);

            // The submitted tab hides the upload bar and the all-select icon but shows the group
            // header for every biz.
            rl_upload_btn.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
            upload_selectall.setVisibility(View.INVISIBLE);
            filterTitleLl.setVisibility(View.GONE);

            ybrw_group.setVisibility(View.VISIBLE);
            ybrw_biz_divider.setVisibility(View.VISIBLE);
            tv_ybrw_cloud_open.setVisibility(View.GONE);
            iv_ybrw_sel.setVisibility(View.GONE);

            // Biz "1" keeps the expandable list for its submitted groups; every other biz uses the
            // flat ListView.
            if (mTaskBiz == null || mTaskBiz.getId() == null || !"1".equals(mTaskBiz.getId())) {
                data_yi_upload_lv.setVisibility(View.VISIBLE);
                data_wei_upload_lv.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.GONE);
            } else {
                data_yi_upload_lv.setVisibility(View.GONE);
                data_wei_upload_lv.setVisibility(View.GONE);
                expandWeiUploadExlist.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Decides whether a project owns a gallery, and gives false when either argument is null. When
     * the project has a gallery id, that id must equal the gallery's id. Without one, the
     * project's TaskDczfTb is loaded and its id is compared instead.
     */
    private boolean compareTaskPrjAndGallery(TaskPrj taskPrj, Gallery gallery) {
        if (taskPrj == null || gallery == null) {
            return false;
        }
        if (TextUtils.isEmpty(taskPrj.getGalleryId())) {
            TaskDczfTb taskDczfTb = new TaskDczfTb();
            TaskDao.getInstance(mContext).loadDczfTbsByPrjId(taskPrj.getId(), taskDczfTb, strErr);
            return gallery.getId().equals(taskDczfTb.getId());
        } else {
            return gallery.getId().equals(taskPrj.getGalleryId());
        }
    }

    /**
     * Shows the count as 选择：n. The child-click handlers and the all-select handler call it.
     */
    public void setUploadNum(int hasChoose) {
        if (uploadNumTv != null) {
            uploadNumTv.setText("选择：" + hasChoose);
        }
    }

    /**
     * One option of the time-sort popup: its label and whether it is the current choice.
     */
    private static class SortBean {
        public String label;
        public boolean selected;

        public SortBean(String label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }

    /**
     * 否 is the left button and 是 the right; the listener receives whichever is tapped.
     */
    private void showComfrimDlg(String msg, String title, HighlightMessageDialog.HighlightDialogListener listener) {
        final HighlightMessageDialog highlightMessageDialog = new HighlightMessageDialog(mContext, title, msg, 1);
        highlightMessageDialog.setListener(listener);
        highlightMessageDialog.setButtonTexts("否", "是");
        highlightMessageDialog.show();
        highlightMessageDialog.setSize(0.85, 0.22);
    }

    /**
     * Builds a full-screen popup listing sortBeans. Tapping an option makes it the only selected
     * one. When the popup is dismissed, the selected option sets the sort direction and the
     * current tab is sorted again and redrawn.
     */
    private void showPopupWindow(View anchorView) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.pop_recycler);
        // Tapping outside the list closes the popup. The dismiss listener then applies whichever
        // option is selected at that moment.
        LinearLayout ll_dis_pop = (LinearLayout) contentView.findViewById(R.id.ll_dis_pop);
        ll_dis_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new com.wenld.multitypeadapter.CommonAdapter<SortBean>(mContext, SortBean.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final SortBean bean, int position) {
                View item_layout = holder.getView(R.id.item_layout);
                TextView tv = (TextView) holder.getView(R.id.name_tv);
                item_layout.setSelected(bean.selected);
                tv.setText(bean.label);

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (SortBean item : sortBeans) {
                            // Labels are compared, so exactly one option stays selected as long as
                            // the labels differ.
                            item.selected = item.label.equals(bean.label);
                        }
                        popAdapter.notifyDataSetChanged();

                        // Closing is delayed by 200 ms after the adapter refresh above, so the new
                        // highlight shows briefly before the popup disappears.
                        Observable.timer(200L, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long tick) throws Exception {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };

        // MATCH_PARENT in both directions, with focusable set to true, so the popup takes input
        // focus.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);

        popupWindow.setFocusable(true);//让PopupWindow获取焦点
        PopupWindowUtil.showAsDropDown(popupWindow, anchorView, 0,
                2, Gravity.BOTTOM);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The first selected option wins: "时间从远到近" sets ascending and any other label sets
                // descending. The filtered list is then sorted and the tab redrawn.
                if (sortBeans != null) {
                    for (SortBean item : sortBeans) {
                        if (item.selected) {
                            timeTv.setText(item.label);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            if (item.label.equals("时间从远到近")) {
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            } else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            sortData(mUploadType);
                            setData(mUploadType);
                            break;
                        }
                    }
                }
            }
        });
    }

    public void refreshYbrwWtjSelView(boolean isWtjSelAll) {
        iv_ybrw_sel.setSelected(isWtjSelAll ? true : false);
    }

    /**
     * With new messages, the sync prompt shows the large icon and the bottom view. Otherwise the
     * text 当前外网web端暂无数据更新！ is shown with its characters at index 8 and 9 (暂无) in blue bold; the
     * span end of 10 is exclusive.
     */
    private void refreshDczfMsgFrameView(boolean hasNewMsg) {
        if (hasNewMsg) {
            tv_dczf_msg_top.setText("您有新的任务待同步！");
            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_big);
            view_dczf_msg_bottom.setVisibility(View.VISIBLE);
        } else {
            SpannableString ss = new SpannableString("当前外网web端暂无数据更新！");
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue2)), 8, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 8, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_dczf_msg_top.setText(ss);

            iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_none);
            view_dczf_msg_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancellable progress dialog set to 0, then runs ImportFilesTask with the given
     * messages on a worker thread. Being package-private and final, the method can be called by
     * other classes in this package.
     */
    final void handleTaskData(String bizId, long startTime, long endTime, List<PubDef.GwMessage> messages) {
        if (dialog == null) {
            dialog = new DataExportDialog(mContext);
        }
        dialog.setShowTitleBar(false);
        dialog.setUploading(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescription("数据同步中");
        dialog.show();
        dialog.setCancelVisible(false);
        syncDialogProgress(0, bizId, startTime, endTime);

        ThreadUtil.runOnSubThreadC(new ImportFilesTask(this, messages, bizId, startTime, endTime));
    }

    /**
     * Looks up the cloud services tied to a request id and syncs each one to the gallery. An empty
     * id, a failed lookup or an empty result returns without changes.
     */
    final void synGalleryCloudByRequestId(String xRequestId, String taskTbId) {
        if (TextUtils.isEmpty(xRequestId)) {
            return;
        }
        List<CloudService> cloudServices = new ArrayList<>();
        if (!app.getSurveyLogic().getCloudServicesByRequestId(xRequestId, cloudServices, strErr)) {
            return;
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            return;
        }
        // When present, the first service's requestId is written to the gallery record.
        if (cloudServices.size() > 0 && cloudServices.get(0) != null && !TextUtils.isEmpty(cloudServices.get(0).requestId)) {
            TaskDao.getInstance(mContext.getApplicationContext()).updateGalleryRequestId(taskTbId, cloudServices.get(0).requestId, strErr);
        }

        // A failure inside synGalleryCloud ends only that call, so the remaining services are
        // still tried.
        for (CloudService cloudService : cloudServices) {
            synGalleryCloud(cloudService.id, taskTbId);
        }
    }

    private void synGalleryCloud(String cloudId, String taskTbId) {
        // Skips an empty id and any id already stored locally, so a service is downloaded at most
        // once into the local database.
        if (!TextUtils.isEmpty(cloudId) && !CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr)) {
            //获取云查询信息
            CloudService cloudService = app.getSurveyLogic().getCloudResultById(cloudId, strErr);
            // A null result keeps any message already in strErr and adds a generic one only when
            // strErr is empty.
            if (cloudService == null) {
                if (strErr.length() == 0) {
                    strErr.append("获取云查询信息失败");
                }
                return;
            }
            // Before saving, the record is tagged with type 2 and state 0 and linked to the
            // gallery through missionId.
            cloudService.type = 2;
            cloudService.state = 0;
            cloudService.missionId = taskTbId;

            //保存云查询信息
            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                //有可能保存失败，不返回
                Log.e("haha", "synGalleryCloud : " + strErr);
                // A failed save is only logged and noted; the url lookup, download and import
                // below still run.
                strErr.append("云查询写入失败");
            }

            //更新url,
            if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {

                //请求
                cloudService.url = app.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
                // A url that is blank or the literal text "null" is requested again. If the second
                // answer is also empty, the sync stops.
                if (TextUtils.isEmpty(cloudService.url)) {
                    return;
                }
            }

            //根据id 下载数据,存放到sqlite中
            if (!app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
                // A failed download ends the sync with only a log entry.
                Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
                return;
            }

            // The import reads CLOUD_TEMP_PATH/<id>.db, so a missing file ends the sync here.
            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                Log.e("haha", "synGalleryCloud: " + "数据下载失败" + strErr);
                return;
            }

            try {
                // An empty file is recorded as state 3 and nothing is imported. A failed state
                // update is only logged.
                if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db") == 0) {
                    cloudService.state = 3;
                    boolean status = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr);
                    if (!status) {
                        Log.e("haha", "run: " + strErr);
                    }
                    return;
                }

            } catch (IOException e) {
                // If the file size cannot be read, the sync stops without importing.
                Log.e("haha", "synGalleryCloud: " + "获取文件大小失败：" + e.getMessage());
                return;

            }
            //导入数据
            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strErr)) {
                // An import failure is only logged; the cloud record saved above stays in the
                // database.
                Log.e("haha", "synGalleryCloud: " + "云查询数据导入失败：" + strErr);
                return;
            }
        }
    }

    /**
     * runOnUiThread runs the task at once on the main thread and posts it from any other thread,
     * so workers can report progress through this method.
     */
    final void syncDialogProgress(int i, String bizId, long startTime, long endTime) {

        runOnUiThread(new ImportProgressTask(this, i, bizId, startTime, endTime));
    }

    /**
     * Records endTime as the biz's last load, which syncDczf uses as the start of the next sync.
     * It also updates the biz load time, refreshes the message indicator and notifies listeners
     * through "new.msg.dczf".
     */
    final void afterFinishSync(String bizId, long startTime, long endTime, boolean hasNewData) {
        TaskLoadRecord loadRecord = new TaskLoadRecord();
        loadRecord.setBizId(bizId);
        loadRecord.setTime(endTime);
        TaskDao.getInstance(mContext).saveTaskLoadRecord(loadRecord, strErr);
        TaskDao.getInstance(mContext).updateBizLoadTime(bizId, loadRecord.getTime(), strErr);
        refreshDczfMsgView();
        // 更新tab通知状态
        sendBroadcast(new Intent("new.msg.dczf"));
        // hasNewData only chooses the toast text.
        ToastUtil.showMsg(mContext, hasNewData ? "数据同步完成" : "暂无数据更新");
    }

    /**
     * Compares the newest known message time with the last local sync of biz "6". The result sets
     * hasDczfMsg, the tab icon and a per-user preference keyed by the biz id.
     */
    private void initLocalDczfMsgData() {
        TaskLoadRecord lastLoadTaskRecord = TaskDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
        // A missing sync record counts as time 0.
        long lastLoadTime = lastLoadTaskRecord != null ? lastLoadTaskRecord.getTime() : 0;
        long lastMsgDczfTime = lastServerDczfMsgTime > 0
                ? lastServerDczfMsgTime
                : 0;

        // Without a server time, the newest stored message is used; no message at all gives 0.
        if (lastMsgDczfTime <= 0) {
            PubDef.GwMessage dczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            lastMsgDczfTime = dczfMessage != null ? StringUtil.getLong(dczfMessage.time, 0) : 0;
        }

        // Only a strictly newer message counts. With the last sync at 1000, a message at 1500
        // turns the tab red, while one at 1000 or earlier leaves it gray.
        if (lastMsgDczfTime > lastLoadTime) {
            hasDczfMsg = true;
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
            // The flag is stored under "SP_HAS_NEW_BIZ" plus the user id, keyed by the biz id. It
            // is written in both branches, so it always matches the last comparison.
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), true);
        } else {
            hasDczfMsg = false;
            iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), false);
        }

        refreshDczfMsgFrameView(hasDczfMsg);
    }

    /**
     * Only biz "6" gets message checks. The newest locally stored message is compared first. Only
     * when it is not newer than the last sync is the server asked; offline, the check falls back
     * to local data.
     */
    private void refreshDczfMsgView() {
        // The indicator is reset to gray before the check, so any path that finds nothing new
        // leaves it gray.
        hasDczfMsg = false;
        iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
        if (mTaskBiz != null && "6".equals(mTaskBiz.getId())) {
            //本地最后导入时间
            TaskLoadRecord lastLoadTaskRecord = TaskDao.getInstance(mContext).getBizLastSyncRecord("6", strErr);
            long lastLoadTime = lastLoadTaskRecord != null ? lastLoadTaskRecord.getTime() : 0;
            //上次成果提报消息的时间
            PubDef.GwMessage dczfMessage = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
            long lastMsgDczfTime = dczfMessage != null ? StringUtil.getLong(dczfMessage.time, 0) : 0;

            // The per-user flag is cleared first and set back to true only when a newer message is
            // found.
            SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), false);
            if (lastMsgDczfTime > lastLoadTime) {
                hasDczfMsg = true;
                iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
                SharedPrefrencesUtil.saveData(mContext, "SP_HAS_NEW_BIZ" + app.getUserID(), mTaskBiz.getId(), true);
                refreshDczfMsgFrameView(hasDczfMsg);
                // Only on the first check after entering is the message tab opened automatically;
                // later checks just update the icon.
                if (isFirstIn) {
                    tab_dczf_msg.setSelected(true);
                    frame_dczf_msg.setVisibility(View.VISIBLE);
                    frame_tj.setVisibility(View.GONE);
                    tv_wei_upload.setEnabled(true);
                    tv_yi_upload.setEnabled(true);
                }
                isFirstIn = false;
            } else {
                // Cleared on this path too, so a newer message found later through the server only
                // changes the icon and the frame text.
                isFirstIn = false;
                //从消息接口获取消息，更新本地最新消息
                if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                    // Without an online login or a network connection, only local data is
                    // compared.
                    initLocalDczfMsgData();
                    return;
                }
                // Fetches all biz "6" messages from time 0 to now on a worker thread. The
                // comparison then runs on the main thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        List<PubDef.GwMessage> messages = new ArrayList<>();
                        //回调在子线程
                        if (app.getSurveyLogic().getBizTaskMessages("6", 0, System.currentTimeMillis(), messages, strErr)) {
                            // A non-empty result is saved locally, then sorted newest first so
                            // that the first entry's time becomes lastServerDczfMsgTime. A failed
                            // or empty fetch leaves that field unchanged.
                            if (CollectionUtil.isNotEmpty(messages)) {
                                UserDbManager.getInstance(mContext).saveTextMessage(messages, strErr);
                                //保存 最新消息的时间 ，到时候判断是否是有新消息
                                Collections.sort(messages, new Comparator<PubDef.GwMessage>() {
                                    @Override
                                    public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                        // Times are parsed as longs, with 0 for unreadable text.
                                        // Times 9 and 5 sort as 9, 5, and equal times stay tied.
                                        long t1 = StringUtil.getLong(o1.time, 0);
                                        long t2 = StringUtil.getLong(o2.time, 0);

                                        if (t1 > t2) {
                                            return -1;
                                        } else if (t1 < t2) {
                                            return 1;
                                        }
                                        return 0;
                                    }
                                });

                                lastServerDczfMsgTime = StringUtil.getLong(messages.get(0).time, 0);
                            }

                        }
                        // Runs even when the fetch failed, so the icon always reflects the most
                        // recent comparison.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLocalDczfMsgData();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Each "new.msg.dczf" broadcast triggers a fresh check of the message indicator.
     */
    class DczfMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDczfMsgView();
        }
    }

    /**
     * Orders messages by their time text with every '-', ' ' and ':' removed, compared as strings
     * in ascending order. Times written in one fixed-width format therefore sort oldest first.
     */
    class MessageTimeComparator implements Comparator<PubDef.GwMessage> {
        @Override
        public int compare(PubDef.GwMessage lm, PubDef.GwMessage rm) {
            String lt = lm.time.replace("-", "").replace(" ", "").replace(":", "");
            String rt = rm.time.replace("-", "").replace(" ", "").replace(":", "");
            return lt.compareTo(rt);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Starts a sync for a biz between two times. It refuses with a toast after an offline login or
     * without a network; otherwise it shows a progress dialog and runs FetchMessagesTask on a
     * worker thread.
     */
    public void SyncTask(String bizID, long startTime, long endTime) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new FetchMessagesTask(this, bizID, startTime, endTime));
    }

    /**
     * Starts from the last recorded sync of this biz. A missing record, or one without a biz id,
     * gives 0, so the first sync asks for everything up to now.
     */
    private void syncDczf() {
        TaskLoadRecord lastLoadTaskRecord = TaskDao.getInstance(mContext).getBizLastSyncRecord(mTaskBiz.getId(), strErr);
        long lastLoadTime = lastLoadTaskRecord != null && !TextUtils.isEmpty(lastLoadTaskRecord.getBizId())
                ? lastLoadTaskRecord.getTime() : 0;

        long curTime = System.currentTimeMillis();
        SyncTask(mTaskBiz.getId(), lastLoadTime, curTime);
    }

    /**
     * Entry point for submitting. It checks the selection size and sorts the selected galleries by
     * lost local photos. Then it either goes straight to confirmation or first shows the
     * lost-photo dialog.
     */
    private void uploadToCould() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        // The selection must hold 1 to 10 galleries. For flat bizes each selected project expands
        // into its matching galleries, so 3 projects with 4 galleries each count as 12 and are
        // refused.
        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
            return;
        }

        // Kept as a local list; the dialog handlers below edit and reuse it after the dialog
        // closes.
        List<Gallery> uploadGalleryList = getUploadGalleryList();

        //判断是否存在图片丢失的图斑图集
        checkGallerys(uploadGalleryList, false);

        // There are four outcomes from the two lists. With no lost photos the flow goes straight
        // to confirmation; otherwise loseTipDialog asks whether to delete the lost photo records,
        // with a separate listener for each case.
        if (partImgsGallery.size() == 0 && noImgsGallery.size() == 0) {
            uploadToWorkSpaceSyn();
        } else if (noImgsGallery.size() != 0 && partImgsGallery.size() != 0) {

            if (loseTipDialog == null) {
                return;
            } else {
                loseTipDialog.show();
            }
            StringBuffer s = new StringBuffer()
                    .append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                    .append("否: 终止提交!");
            loseTipDialog.setContent(s.toString());

            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {

                @Override
                public void onNo() {
                    loseTipDialog.dismiss();

                    // Reloads the pending lists. The fresh objects come back without the previous
                    // selection.
                    initWeiTaskData();
                    if (taskOtherUploadWeiExAdapter != null) {
                        taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    if (jflzUploadWeiExAdapter != null) {
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onOk() {
                    // Both kinds were found. Running checkGallerys again, now with reset, resets
                    // the galleries whose photos are all lost. The loop below then drops those
                    // galleries from the selection.
                    loseTipDialog.dismiss();
                    checkGallerys(uploadGalleryList, true);

                    //需要把无图斑从提交项中删除
                    for (Gallery gallery : noImgsGallery) {
                        // Galleries with every photo missing were just reset by checkGallerys.
                        // Removing them here keeps them from being reselected below.
                        Iterator<Gallery> iterator = uploadGalleryList.iterator();
                        while (iterator.hasNext()) {
                            boolean bGalleryEquals = iterator.next().equals(gallery);
                            if (bGalleryEquals) {
                                iterator.remove();
                                break;
                            }
                        }
                    }

                    // bRes becomes false when any deletion fails, but the remaining galleries are
                    // still processed.
                    boolean bRes = true;
                    for (Gallery gallery : partImgsGallery) {
                        boolean b = dealPartImgsTuban(gallery);
                        if (!b) {
                            bRes = false;
                        }
                    }

                    // The pending lists are reloaded, then the remaining choices are restored by
                    // id: galleries in the groups, projects through compareTaskPrjAndGallery, and
                    // jflz galleries by id.
                    initWeiTaskData();
                    reselectYbrwGalleries(uploadGalleryList);
                    if (CollectionUtil.isNotEmpty(uploadGalleryList)) {
                        if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                            for (TaskPrj taskPrj : allWtjPrjList) {
                                for (Gallery gallery : uploadGalleryList) {
                                    if (compareTaskPrjAndGallery(taskPrj, gallery)) {
                                        taskPrj.setSelect(true);
                                    }
                                }
                            }
                        }

                        if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                            for (Gallery gallery : allWtjJflzList) {
                                for (Gallery gallery1 : uploadGalleryList) {
                                    if (gallery.getId().equals(gallery1.getId())) {
                                        gallery.setSelected(true);
                                    }
                                }
                            }
                        }
                    }

                    if (taskOtherUploadWeiExAdapter != null) {
                        taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    if (jflzUploadWeiExAdapter != null) {
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    // Moves on to the upload confirmation only when every partial-loss deletion
                    // succeeded.
                    if (bRes) {
                        uploadToWorkSpaceSyn();
                    } else {
                        ToastUtil.showMsg(mContext, "处理记录异常!");
                    }
                }
            });

        } else if (partImgsGallery.size() != 0 && noImgsGallery.size() == 0) {

            if (loseTipDialog == null) {
                return;
            } else {
                loseTipDialog.show();
            }
            StringBuffer s = new StringBuffer()
                    .append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                    .append("否: 终止提交!");
            loseTipDialog.setContent(s.toString());
            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {

                @Override
                public void onNo() {
                    // Nothing was reset in the database, because the earlier checkGallerys call
                    // ran without reset.
                    loseTipDialog.dismiss();

                    initWeiTaskData();
                    if (taskOtherUploadWeiExAdapter != null) {
                        taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    if (jflzUploadWeiExAdapter != null) {
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onOk() {
                    // With only partial losses nothing needs resetting, so the lost photos are
                    // deleted right away and the dialog closes afterwards.
                    boolean bRes = true;
                    for (Gallery gallery : partImgsGallery) {

                        boolean b = dealPartImgsTuban(gallery);
                        if (!b) {
                            bRes = false;
                        }
                    }

                    loseTipDialog.dismiss();

                    // Reloads and restores the choices by id, as in the other branches, so the
                    // refreshed objects keep the user's selection.
                    initWeiTaskData();
                    reselectYbrwGalleries(uploadGalleryList);

                    if (CollectionUtil.isNotEmpty(uploadGalleryList)) {
                        if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                            for (TaskPrj taskPrj : allWtjPrjList) {
                                for (Gallery gallery : uploadGalleryList) {
                                    if (compareTaskPrjAndGallery(taskPrj, gallery)) {
                                        taskPrj.setSelect(true);
                                    }
                                }
                            }
                        }

                        if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                            for (Gallery gallery : allWtjJflzList) {
                                for (Gallery gallery1 : uploadGalleryList) {
                                    if (gallery.getId().equals(gallery1.getId())) {
                                        gallery.setSelected(true);
                                    }
                                }
                            }
                        }
                    }

                    if (taskOtherUploadWeiExAdapter != null) {
                        taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    if (jflzUploadWeiExAdapter != null) {
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    // Failed deletions stop the flow with a toast instead of the confirmation.
                    if (bRes) {
                        uploadToWorkSpaceSyn();
                    } else {
                        ToastUtil.showMsg(mContext, "处理记录异常!");
                    }
                }
            });
        } else if (partImgsGallery.size() == 0 && noImgsGallery.size() != 0) {

            if (loseTipDialog == null) {
                return;
            } else {
                loseTipDialog.show();
            }
            StringBuffer s = new StringBuffer()
                    .append("是: 系统将遗失照片的记录删除,保障正常提交!\n")
                    .append("否: 终止提交!");
            loseTipDialog.setContent(s.toString());

            loseTipDialog.setListener(new ImageLoseDialog.ConfirmListener() {

                @Override
                public void onNo() {
                    // Only full losses were found; cancelling leaves every record as it was.
                    loseTipDialog.dismiss();

                    initWeiTaskData();

                    if (taskOtherUploadWeiExAdapter != null) {
                        taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    if (jflzUploadWeiExAdapter != null) {
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onOk() {
                    // The rerun with reset deletes the photo records of the fully lost galleries
                    // and saves them with state 0, before they are dropped from the selection.
                    loseTipDialog.dismiss();
                    checkGallerys(uploadGalleryList, true);

                    //需要把无图斑从提交项中删除
                    for (Gallery gallery : noImgsGallery) {
                        Iterator<Gallery> iterator = uploadGalleryList.iterator();
                        while (iterator.hasNext()) {
                            boolean bGalleryEquals = iterator.next().equals(gallery);
                            if (bGalleryEquals) {
                                iterator.remove();
                                break;
                            }
                        }
                    }

                    boolean bRes = true;
                    for (Gallery gallery : partImgsGallery) {
                        boolean b = dealPartImgsTuban(gallery);
                        if (!b) {
                            bRes = false;
                        }
                    }

                    // If no selected gallery survives, uploadToWorkSpaceSyn finds an empty
                    // selection and shows its 请先选择 toast instead of the dialog.
                    initWeiTaskData();
                    reselectYbrwGalleries(uploadGalleryList);
                    if (CollectionUtil.isNotEmpty(uploadGalleryList)) {
                        if (CollectionUtil.isNotEmpty(allWtjPrjList)) {
                            for (TaskPrj taskPrj : allWtjPrjList) {
                                for (Gallery gallery : uploadGalleryList) {
                                    if (compareTaskPrjAndGallery(taskPrj, gallery)) {
                                        taskPrj.setSelect(true);
                                    }
                                }
                            }
                        }

                        if (CollectionUtil.isNotEmpty(allWtjJflzList)) {
                            for (Gallery gallery : allWtjJflzList) {
                                for (Gallery gallery1 : uploadGalleryList) {
                                    if (gallery.getId().equals(gallery1.getId())) {
                                        gallery.setSelected(true);
                                    }
                                }
                            }
                        }
                    }

                    if (taskOtherUploadWeiExAdapter != null) {
                        taskOtherUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    if (jflzUploadWeiExAdapter != null) {
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                    }
                    if (bRes) {
                        uploadToWorkSpaceSyn();
                    } else {
                        ToastUtil.showMsg(mContext, "处理记录异常!");
                    }
                }
            });
        }


    }

    /**
     * Splits the selected galleries into noImgsGallery and partImgsGallery by missing local
     * photos. Both lists are cleared on entry, so they reflect only the latest call. A null or
     * empty input leaves them empty. Only with resetNoImgs are the galleries with every photo
     * missing cleared of their photos and reset.
     */
    private void checkGallerys(List<Gallery> uploadGalleryList, boolean resetNoImgs) {
        noImgsGallery.clear();
        partImgsGallery.clear();
        // b records whether any gallery was reset, so one "task.change" broadcast covers them all.
        boolean b = false;
        if (CollectionUtil.isEmpty(uploadGalleryList)) {
            return;
        }
        for (Gallery item : uploadGalleryList) {

            List<Media> list = new ArrayList<>();

            // Loads every media record of the gallery. A failed load leaves the list empty, and
            // the gallery is then not classified.
            TaskDao.getInstance(mContext).loadMediaListByGalleryId(item.getId(), list, strErr);

            // newList is the same list object, so removing applied media through the iterator also
            // removes them from newList.
            List<Media> newList = list;

            //已应用的过滤掉
            if (CollectionUtil.isNotEmpty(list)) {
                Iterator<Media> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Media media = iterator.next();
                    if (media.isApplied()) {
                        iterator.remove();
                    }
                }
            }

            List<Media> tmp1 = new ArrayList<>();
            // A photo counts as lost only when it has a server path and its local path is blank or
            // names no existing file. Photos without a server path are never counted.
            for (Media media : newList) {
                if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()
                        || TextUtils.isEmpty(media.getServerpath())
                ) {
                    //本地文件是否还在
                    continue;
                }
                tmp1.add(media);
            }

            // With 3 unapplied photos: 0 lost leaves the gallery out, 3 lost puts it in
            // noImgsGallery, and 1 or 2 lost puts it in partImgsGallery. A gallery whose photos
            // are all applied has none left to check and is left out.
            if (tmp1.size() == 0) {

            } else if (tmp1.size() == newList.size()) {
                // The media rows are deleted and the gallery is saved with task state 0 only once
                // the user has confirmed the lost-photo dialog.
                noImgsGallery.add(item);
                if (!resetNoImgs) {
                    continue;
                }

                //删除无照片图集
                TaskDao.getInstance(mContext).deleteMediaByGalleryId(item.getId(), strErr);

                // State 0 is saved through the DczfTb or JflzFw store when the gallery is one of
                // those types, and a JflzFw also has its tb state reset. For other types only the
                // in-memory object gets state 0.
                item.setTaskState(0);
                if (item instanceof TaskDczfTb) {
                    TaskDao.getInstance(mContext).insertDczfTb((TaskDczfTb) item, true, strErr);
                } else if (item instanceof TaskJflzFw) {
                    TaskDao.getInstance(mContext).saveLzgdTb((TaskJflzFw) item, true, strErr);
                    TaskDao.getInstance(mContext).updateJflzTbDcStateByFwId(0, item.getId(), strErr);
                }

                b = true;

            } else if (tmp1.size() != 0 && tmp1.size() != newList.size()) {
                partImgsGallery.add(item);
            }
        }
        // Listeners are told once, after every gallery has been checked.
        if (b) {
            Intent intent = new Intent("task.change");
            intent.putExtra("bizid", mTaskBiz.getId());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Deletes the lost photos of a partially lost gallery and returns false at the first failed
     * deletion. Unlike checkGallerys, it also considers applied media.
     */
    private boolean dealPartImgsTuban(Gallery gallery) {
        List<Media> medias = new ArrayList<>();
        TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, strErr);
        List<Media> imgs = new ArrayList<>();

        for (Media media : medias) {
            if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()
            ) {
                continue;
            }
            if (TextUtils.isEmpty(media.getServerpath())) {
                continue;
            }
            imgs.add(media);
        }

        // Only the partial case deletes anything. With no lost photos, or with every photo lost,
        // nothing is removed and the result is true.
        if (imgs.size() == 0) {
        } else if (imgs.size() == medias.size()) {
        } else if (imgs.size() != 0 && imgs.size() != medias.size()) {
            for (Media media : imgs) {
                // Stops at the first failure; deletions already made for this gallery are kept.
                boolean b = TaskDao.getInstance(mContext).deleteMediaById(media.getId(), null, media.getGalleryOrDailyTaskId(), false, false, strErr);
                if (!b) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Returns the current selection as galleries: group flags for biz "1", jflz flags for "7", and
     * otherwise the galleries of selected projects read from the database. A new list is built on
     * every call.
     */
    private List<Gallery> getUploadGalleryList() {
        List<Gallery> uploadGalleryList;
        if ("1".equals(mTaskBiz.getId())) {
            uploadGalleryList = getYbrwUploadGalleryList();
        } else {
            if ("7".equals(mTaskBiz.getId())) {
                uploadGalleryList = getJflzUploadGalleryList();
            } else {
                uploadGalleryList = getOtherUploadGalleryList();
            }
        }
        return uploadGalleryList;
    }

    /**
     * Projects to export together with the selection. For biz "7" they are looked up from the
     * selected galleries' prjid; otherwise they are the selected TaskPrj entries.
     */
    private List<TaskPrj> getOtherUploadPrjList() {
        List<TaskPrj> prjList = new ArrayList<>();

        if ("7".equals(mTaskBiz.getId())){
            List<Gallery> uploadGalleryList = getUploadGalleryList();
            if (CollectionUtil.isNotEmpty(uploadGalleryList)) {
                //根据图集获取项目
                for (Gallery gallery : uploadGalleryList) {
                        TaskJflzPrj item = new TaskJflzPrj();
                        // Duplicates are skipped by id, so galleries from projects p1, p1 and p2
                        // give [p1, p2]. A failed lookup leaves that gallery's project out.
                        if (TaskDao.getInstance(mContext).getJflzPrjByPrjid(gallery.getPrjid(), item, strErr)) {
                            //去重
                            boolean flag = false;
                            for (TaskPrj prj : prjList) {
                                if (prj.getId().equals(item.getId())) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                prjList.add(item);
                            }
                        }
                    }
                }
            return prjList;
        }

        for (GroupPrj groupPrj : groupPrjs) {
            List<TaskPrj> taskPrjList = groupPrj.getTaskPrjList();
            if (taskPrjList == null) {
                continue;
            }
            for (TaskPrj taskPrj : taskPrjList) {
                if (taskPrj.isSelect()) {
                    prjList.add(taskPrj);
                }
            }
        }
        return prjList;
    }

    /**
     * Collects selected galleries group by group, in display order.
     */
    private List<Gallery> getYbrwUploadGalleryList() {
        List<Gallery> uploadGalleryList = new ArrayList<>();
        for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
            List<Gallery> galleryList = groupPrjTb.getGalleryList();
            if (galleryList != null) {
                for (Gallery gallery : galleryList) {
                    if (gallery.isSelected()) {
                        uploadGalleryList.add(gallery);
                    }
                }
            }
        }
        return uploadGalleryList;
    }

    /**
     * Sets selected on every gallery whose id appears in the given list. It never clears a
     * selection, so flags already set stay set.
     */
    private void reselectYbrwGalleries(List<Gallery> uploadGalleryList) {
        for (GroupPrjTb groupPrjTb : wtjGroupPrjTbs) {
            List<Gallery> galleryList = groupPrjTb.getGalleryList();
            if (galleryList == null) {
                continue;
            }
            for (Gallery gallery : galleryList) {
                for (Gallery gallery1 : uploadGalleryList) {
                    if (gallery.getId().equals(gallery1.getId())) {
                        gallery.setSelected(true);
                    }
                }
            }
        }
        if (taskYbrwPrjTbUploadWeiExAdapter != null) {
            taskYbrwPrjTbUploadWeiExAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the uploadData worker. It removes rejected and finished jflz galleries on the
     * main thread and blocks until that is done, so the worker's next getUploadGalleryList sees
     * the result. On the main thread itself, runOnUiThread runs the block at once and the wait
     * returns immediately.
     */
    private void removeJflzOnUiThread(final List<String> invalidIds, final List<String> finishIds) {
        final CountDownLatch latch = new CountDownLatch(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<Gallery> iterator = allWtjJflzList.iterator();
                    while (iterator.hasNext()) {
                        Gallery gallery = iterator.next();
                        // A gallery is removed when its own id was rejected or its project was
                        // finished. It is also deselected, so getJflzUploadGalleryList skips it
                        // wherever else it is still referenced.
                        if (invalidIds.contains(gallery.getId()) || finishIds.contains(gallery.getPrjid())) {
                            gallery.setSelected(false);
                            iterator.remove();
                        }
                    }
                    if (jflzUploadWeiExAdapter != null) {
                        jflzUploadWeiExAdapter.notifyDataSetChanged();
                    }
                } finally {
                    // countDown sits in the finally block, so the waiting worker is released even
                    // if the update throws.
                    latch.countDown();
                }
            }
        });
        try {
            // If the wait is interrupted, the interrupt flag is restored and the worker carries on
            // without waiting.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Collects the selected galleries from the jflz lists in groupPrjs.
     */
    private List<Gallery> getJflzUploadGalleryList() {
        List<Gallery> uploadJflzList = new ArrayList<>();
        for (GroupPrj groupPrj : groupPrjs) {
            List<Gallery> jflzFwList = groupPrj.getJflzFwList();
            if (jflzFwList == null) {
                continue;
            }
            for (Gallery gallery : jflzFwList) {
                if (gallery.isSelected()) {
                    uploadJflzList.add(gallery);
                }
            }
        }
        return uploadJflzList;
    }

    /**
     * Expands each selected project into its galleries with a biz-specific query. A failed query
     * is logged and that project is skipped, so the result can be smaller than the visible
     * selection.
     */
    private List<Gallery> getOtherUploadGalleryList() {
        List<Gallery> uploadGalleryList = new ArrayList<>();
        for (GroupPrj groupPrj : groupPrjs) {
            List<TaskPrj> taskPrjList = groupPrj.getTaskPrjList();
            if (taskPrjList == null) {
                continue;
            }
            for (TaskPrj taskPrj : taskPrjList) {
                if (!taskPrj.isSelect()) {
                    continue;
                }
                if ("2".equals(mTaskBiz.getId())) {
                    List<Gallery> uploadGalleries = new ArrayList<>();
                    List<Integer> tbStates = new ArrayList<>();
                    // For bizes "2" to "5", only galleries in state 1 or 3 are taken.
                    tbStates.add(1);
                    tbStates.add(3);
                    if (!TaskDao.getInstance(mContext).queryWjbsTbsByState(taskPrj.getId(), tbStates, (List) uploadGalleries, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                    uploadGalleryList.addAll(uploadGalleries);
                } else if ("3".equals(mTaskBiz.getId())) {
                    List<Gallery> uploadGalleries = new ArrayList<>();
                    List<Integer> tbStates = new ArrayList<>();
                    tbStates.add(1);
                    tbStates.add(3);
                    if (!TaskDao.getInstance(mContext).loadRcxcTbsByState(taskPrj.getId(), tbStates, (List) uploadGalleries, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                    uploadGalleryList.addAll(uploadGalleries);
                } else if ("4".equals(mTaskBiz.getId())) {
                    List<Gallery> uploadGalleries = new ArrayList<>();
                    List<Integer> tbStates = new ArrayList<>();
                    tbStates.add(1);
                    tbStates.add(3);
                    if (!TaskDao.getInstance(mContext).getXmjgTbsFromDb(taskPrj.getId(), tbStates, (List) uploadGalleries, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                    uploadGalleryList.addAll(uploadGalleries);
                } else if ("5".equals(mTaskBiz.getId())) {
                    List<Gallery> uploadGalleries = new ArrayList<>();
                    List<Integer> tbStates = new ArrayList<>();
                    tbStates.add(1);
                    tbStates.add(3);
                    if (!TaskDao.getInstance(mContext).getXfjbTbs(taskPrj.getId(), tbStates, (List) uploadGalleries, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                    uploadGalleryList.addAll(uploadGalleries);
                } else if ("6".equals(mTaskBiz.getId())) {
                    // Bizes "6", "-7" and "7" load every gallery of the project, without a state
                    // filter.
                    List<Gallery> uploadGalleries = new ArrayList<>();
                    if (!TaskDao.getInstance(mContext).loadDczfTbs(taskPrj.getId(), (List) uploadGalleries, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                    uploadGalleryList.addAll(uploadGalleries);
                } else if ("-7".equals(mTaskBiz.getId())) {
                    List<Gallery> uploadGalleries = new ArrayList<>();
                    if (!TaskDao.getInstance(mContext).getLzgdTbsByPrjId(taskPrj.getId(), (List) uploadGalleries, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                    uploadGalleryList.addAll(uploadGalleries);
                } else if("7".equals(mTaskBiz.getId())){
                    List<Gallery> uploadGalleries = new ArrayList<>();
                    if (!TaskDao.getInstance(mContext).loadJflzFwsByPrjId(taskPrj.getId(), (List) uploadGalleries, strErr)) {
                        Log.e("haha", "getOtherUploadGalleryList: " + strErr);
                        continue;
                    }
                    uploadGalleryList.addAll(uploadGalleries);
                }
            }
        }
        return uploadGalleryList;
    }

    /**
     * When the user has an institution, a dialog toggle decides openCloud for a target-2 upload.
     * Without an institution it uploads straight away with openCloud false.
     */
    private void uploadToOrgan() {
        if (isHaveOrgan) {
            final AlertDialog choseDialog = new AlertDialog.Builder(mContext).
                    setView(R.layout.chose_other_syn_dialog_layout).
                    create();
            choseDialog.show();

            TextView titleTv = (TextView) choseDialog.findViewById(R.id.title_tv);
            final ImageView selectIv = (ImageView) choseDialog.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) choseDialog.findViewById(R.id.content_tv);
            TextView okTv = (TextView) choseDialog.findViewById(R.id.ok_tv);
            TextView cancelTv = (TextView) choseDialog.findViewById(R.id.cancel_tv);

            String unit = app.getMyAccount().institution;
            contentTv.setText("同步上传到单位云?");
            selectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIv.setSelected(!selectIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseDialog.dismiss();
                    if (selectIv.isSelected()) {
                        upload(2, true);
                    } else {
                        upload(2, false);
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseDialog.dismiss();
                }
            });
        } else {
            upload(2, false);
        }
    }

    /**
     * After the usual selection checks, confirms a target-2 upload with openCloud true. The
     * message names the institution in red when there is one.
     */
    private void uploadToOrganWithSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
            return;
        }
        String msg;
        if (isHaveOrgan) {
            msg = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font><br>" +
                    "<font color=\"#fa5148\">(单位：" + app.getMyAccount().institution + ")</font>";
        } else {
            msg = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>";
        }
        TwoButtonDialog d = new TwoButtonDialog(mContext, "单位云", Html.fromHtml(msg));
        d.show();
        // The dialog is widened to the display width after it is shown.
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        d.getWindow().setAttributes(params);
        d.setLeftButtonText("取消");
        d.setRightButtonText("确定");
        d.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                d.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                d.dismiss();
                upload(2, true);
            }
        });
    }

    /**
     * Same confirmation as uploadToOrganWithSyn, but it uploads with openCloud false;
     * uploadOrganView leads here.
     */
    private void uploadToOrganWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
            return;
        }
        String msg;
        if (isHaveOrgan) {
            msg = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font><br>" +
                    "<font color=\"#fa5148\">(单位：" + app.getMyAccount().institution + ")</font>";
        } else {
            msg = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>";
        }
        TwoButtonDialog d = new TwoButtonDialog(mContext, "单位云", Html.fromHtml(msg));
        d.show();
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        d.getWindow().setAttributes(params);
        d.setLeftButtonText("取消");
        d.setRightButtonText("确定");
        d.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                d.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                d.dismiss();
                upload(2, false);
            }
        });
    }


    /**
     * Final confirmation before upload(2, false). The size checks run again because lost-photo
     * handling can shrink the selection: if every selected gallery was reset, the count is 0 and
     * the 请先选择 toast shows.
     */
    private void uploadToWorkSpaceSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
            return;
        }

        String msg = "是否将任务上传到云端？";
        TwoButtonDialog d = new TwoButtonDialog(mContext, "提交外业成果", msg);
        d.show();
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        d.getWindow().setAttributes(params);
        d.setLeftButtonText("取消");
        d.setRightButtonText("确定");
        d.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                d.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                d.dismiss();
                upload(2, false);
            }
        });
    }

    /**
     * Target-1 counterpart of uploadToOrgan; the dialog text names the institution in red.
     */
    private void uploadToMy() {
        if (isHaveOrgan) {
            final AlertDialog choseDialog = new AlertDialog.Builder(mContext).
                    setView(R.layout.chose_other_syn_dialog_layout).
                    create();
            choseDialog.show();

            TextView titleTv = (TextView) choseDialog.findViewById(R.id.title_tv);
            final ImageView selectIv = (ImageView) choseDialog.findViewById(R.id.chose_iv);
            TextView contentTv = (TextView) choseDialog.findViewById(R.id.content_tv);
            TextView okTv = (TextView) choseDialog.findViewById(R.id.ok_tv);
            TextView cancelTv = (TextView) choseDialog.findViewById(R.id.cancel_tv);

            String unit = app.getMyAccount().institution;
            contentTv.setText(
                    Html.fromHtml(
                            " <font color=\"#333333\">同步上传到单位云</font>" +
                                    "<font color=\"#fa5148\">(单位：" + unit + ")</font>"
                    )
            );
            selectIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIv.setSelected(!selectIv.isSelected());
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseDialog.dismiss();
                    if (selectIv.isSelected()) {
                        upload(1, true);
                    } else {
                        upload(1, false);
                    }
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choseDialog.dismiss();
                }
            });
        } else {
            upload(1, false);
        }
    }

    /**
     * uploadMyView leads here. After the selection checks, a 工作组 dialog confirms upload(1, false).
     */
    private void uploadToMyWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
            return;
        }

        final TwoButtonDialog d1 = new TwoButtonDialog(mContext, "工作组", "工作组可查看提交的任务！");
        d1.show();
        WindowManager.LayoutParams params = d1.getWindow().getAttributes();
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        d1.getWindow().setAttributes(params);
        d1.setLeftButtonText("取消");
        d1.setRightButtonText("确定");
        d1.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                d1.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                d1.dismiss();
                upload(1, false);
            }
        });
    }

    /**
     * Last checks before the worker starts: an online login, a network connection, and a selection
     * of 1 to 10 galleries. Each failure shows a toast and nothing is uploaded.
     */
    private void upload(int target, boolean openCloud) {

        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (getUploadGalleryList().size() ==0){
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        if (getUploadGalleryList().size() > 10){
            ToastUtil.showMsg(mContext, "一次性上传个数不能超过10个！");
            return;
        }

        uploadData(target, openCloud);
    }

    /**
     * Shows a non-cancellable progress dialog and runs the upload on a new thread. Apart from
     * removeJflzOnUiThread, the worker reaches the UI only through handler messages.
     */
    private void uploadData(final int target, final boolean openCloud) {

        uploadDialog = new DataExportDialog(mContext);
        String titleStr = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + "云端"
                + "</font>";
        uploadDialog.setTitle(Html.fromHtml(titleStr));
        uploadDialog.setShowTitleBar(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Biz "7" first asks the server through preUpload which selected galleries are no
                // longer valid and which projects are already finished.
                if ("7".equals(mTaskBiz.getId())) {
                    //先调preUpload接口
                    List<Gallery> uploadGalleryList = getUploadGalleryList();
                    StringBuilder jflzTbIdsStr = new StringBuilder();
                    StringBuilder jflzPrjIdsStr = new StringBuilder();

                    for (Gallery gallery : uploadGalleryList) {
                        jflzTbIdsStr.append(gallery.getId());
                        jflzTbIdsStr.append(",");

                        // Project ids are deduplicated by searching with a comma on both sides.
                        // Galleries of p1, p11 and p1 give "p1,p11": searching ",p1," in
                        // ",p1,p11," finds the first entry, and p11 never matches p1.
                        int i = ("," + jflzPrjIdsStr).indexOf("," + gallery.getPrjid() + ",");
                        if (i == -1) {
                            jflzPrjIdsStr.append(gallery.getPrjid());
                            jflzPrjIdsStr.append(",");
                        }
                    }

                    // The trailing comma is removed from both id lists.
                    if (jflzTbIdsStr.length() > 0) {
                        jflzTbIdsStr.deleteCharAt(jflzTbIdsStr.length() - 1);
                    }
                    if (jflzPrjIdsStr.length() > 0) {
                        jflzPrjIdsStr.deleteCharAt(jflzPrjIdsStr.length() - 1);
                    }

                    List<String> invalidIds = new ArrayList<>();
                    List<String> finishIds = new ArrayList<>();
                    // On failure the worker stops with Preupload_Fail and strErr's text, before
                    // any local record has been changed.
                    if (!app.getSurveyLogic().preUpload(mTaskBiz.getId(), jflzTbIdsStr.toString(), jflzPrjIdsStr.toString(), invalidIds, finishIds, strErr)) {

                        Message msg = new Message();
                        msg.what = Preupload_Fail;
                        msg.obj = strErr.toString();

                        handler.sendMessage(msg);
                        return;
                    }

                    // Each rejected gallery id is updated locally through updateJflzYtb, and each
                    // finished project through markJflzTaskSubmitted, before the UI lists drop
                    // them.
                    if (invalidIds.size() > 0) {
                        for (String tbId : invalidIds) {
                            TaskDao.getInstance(mContext).updateJflzYtb(tbId, strErr);
                        }
                    }

                    if (finishIds.size() > 0) {
                        for (String prjId : finishIds) {
                            //将数据库中的数据标记为已提报
                            TaskDao.getInstance(mContext).markJflzTaskSubmitted(prjId, strErr);
                        }
                    }
                    //更新到界面
                    removeJflzOnUiThread(invalidIds, finishIds);


                }

                //成果提交更新数据库
                //检测清空,是否是因为preUpload已清空 -->直接跳转成功
                if (getUploadGalleryList().size() == 0){

                    // An empty selection here means preUpload removed every selected gallery, so
                    // the worker reports Preupload_Finish without exporting.
                    Message msg = new Message();
                    msg.what = Preupload_Finish;
                    handler.sendMessage(msg);
                    return;
                }

                // The selected galleries and their projects are exported to the temporary upload
                // database first. On failure, code 12 carries strErr's text.
                boolean b = UptmpDbManager.getInstance(TaskUploadActivity.this).exportGalleryToUptmpDb(
                        strErr,
                        mTaskBiz.getId(),
                        getUploadGalleryList(),
                        getOtherUploadPrjList());
                if (!b) {
                    Message msg = new Message();
                    msg.what = 12;
                    msg.obj = strErr.toString();
                    handler.sendMessage(msg);
                    return;
                }

                // startUpload receives the handler whose codes 11 to 13 are handled at the top of
                // this class. The selection is read again here, after any removals made by
                // preUpload.
                UptmpDbManager.getInstance(TaskUploadActivity.this).startUpload(
                        app,
                        mTaskBiz.getId(),
                        target,
                        openCloud,
                        getUploadGalleryList(),
                        getOtherUploadPrjList(),
                        handler,
                        strErr);
            }
        }).start();
    }

    //检测图斑内的照片是否已不存在，全部不存在则将该图斑置为未提报并删除其照片记录
    private boolean checkTubanImgs(TaskPrj taskPrj) {
        // Checks one project's TaskDczfTb for lost photos. It returns false when none are lost.
        // When all are lost it deletes the media, saves the record with state 0 and returns true;
        // when some are lost it adds the project to havePartImgsTuban and returns true. Both lists
        // are cleared on each call.
        havePartImgsTuban.clear();
        noImgsTuban.clear();
        List<Media> medias = new ArrayList<>();
        TaskDczfTb taskDczfTb = new TaskDczfTb();
        TaskDao.getInstance(mContext).loadDczfTbsByPrjId(taskPrj.getId(), taskDczfTb, strErr);
        TaskDao.getInstance(mContext).loadMediaListByGalleryId(taskDczfTb.getId(), medias, strErr);
        List<Media> imgs = new ArrayList<>();
        for (Media media : medias) {
            if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()
                    || TextUtils.isEmpty(media.getServerpath())) {
                continue;
            }
            imgs.add(media);
        }
        // A record without any media also returns false, since nothing counts as lost.
        if (imgs.size() == 0) {
            return false;
        }
        // With 2 photos both lost the record is reset; with 1 of 2 lost the project is only listed
        // as partial.
        if (imgs.size() == medias.size()) {
            noImgsTuban.add(taskPrj);
            TaskDao.getInstance(mContext).deleteMediaByGalleryId(taskDczfTb.getId(), strErr);
            taskDczfTb.setTaskState(0);
            TaskDao.getInstance(mContext).insertDczfTb(taskDczfTb, true, strErr);
            return true;
        }
        if (imgs.size() != 0 && imgs.size() != medias.size()) {
            havePartImgsTuban.add(taskPrj);
            return true;
        }
        return false;
    }

    /**
     * Group version of checkTubanImgs. The lists are cleared once and then collect results for
     * every project of the group, and fully lost records are reset as they are found.
     */
    private void checkUpGroupImgs(GroupPrj groupPrj) {
        noImgsTuban.clear();
        havePartImgsTuban.clear();
        for (TaskPrj taskPrj : groupPrj.getTaskPrjList()) {
            List<Media> medias = new ArrayList<>();
            TaskDczfTb taskDczfTb = new TaskDczfTb();
            TaskDao.getInstance(mContext).loadDczfTbsByPrjId(taskPrj.getId(), taskDczfTb, strErr);
            TaskDao.getInstance(mContext).loadMediaListByGalleryId(taskDczfTb.getId(), medias, strErr);
            List<Media> imgs = new ArrayList<>();
            for (Media media : medias) {
                if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()
                        || TextUtils.isEmpty(media.getServerpath())) {
                    continue;
                }
                imgs.add(media);
            }
            if (imgs.size() == 0) {
                continue;
            }
            if (imgs.size() == medias.size()) {
                noImgsTuban.add(taskPrj);
                TaskDao.getInstance(mContext).deleteMediaByGalleryId(taskDczfTb.getId(), strErr);
                taskDczfTb.setTaskState(0);
                TaskDao.getInstance(mContext).insertDczfTb(taskDczfTb, true, strErr);
                continue;
            }
            if (imgs.size() != 0 && imgs.size() != medias.size()) {
                havePartImgsTuban.add(taskPrj);
            }
        }
    }

    /**
     * Deletes the lost photos of a project's TaskDczfTb when only some of them are lost. Deletion
     * results are not checked, so every lost photo is attempted.
     */
    private void dealPartImgsTuban(TaskPrj taskPrj) {
        List<Media> medias = new ArrayList<>();
        TaskDczfTb taskDczfTb = new TaskDczfTb();
        TaskDao.getInstance(mContext).loadDczfTbsByPrjId(taskPrj.getId(), taskDczfTb, strErr);
        TaskDao.getInstance(mContext).loadMediaListByGalleryId(taskDczfTb.getId(), medias, strErr);
        List<Media> imgs = new ArrayList<>();
        for (Media media : medias) {
            if (!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()
                    || TextUtils.isEmpty(media.getServerpath())) {
                continue;
            }
            imgs.add(media);
        }
        if (imgs.size() == 0) {
            return;
        }
        // Records whose photos are all lost are left alone here; checkTubanImgs and
        // checkUpGroupImgs reset those.
        if (imgs.size() != 0 && imgs.size() != medias.size()) {
            for (Media media : imgs) {
                TaskDao.getInstance(mContext).deleteMediaById(media.getId(), null, media.getGalleryOrDailyTaskId(), false, false, strErr);
            }
        }
    }
}
