package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.MultiTypeAdapter;
import app.util.FileUtil2;
import io.reactivex.disposables.CompositeDisposable;
import app.recycler.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskListMgr extends BaseLayout {

    private static final String F_ID = "f_id";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_TBMC = "f_tbmc";

    private View title_layout;
    private TextView titleTv;
    private LinearLayout titleBack;
    private View ly_title_area;
    private View task_tb_all_divider;
    private View task_tb_my_divider;
    /** 任务图斑*/
    private TextView tv_task_tb_all;
    /** 我的图斑*/
    private TextView tv_task_tb_my;
    private RelativeLayout view_task_tb_all;
    /** 我的图斑*/
    private RelativeLayout view_task_tb_my;

    private View ly_title_zjd_tdyt;
    private View ly_content_zjd_tdyt;
    private ImageView iv_zjd_tdyt;
    private View ly_title_zjd_qlrlx;
    private View ly_content_zjd_qlrlx;
    private ImageView iv_zjd_qlrlx;
    private ImageView iv_chosen_area;
    private TextView tv_chosen_area;
    private View view_chosen_area;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;

    private View iv_manage;
    private View view_mangage_tips;

    private ImageView iv_level_area;
    private View view_work_area;

    private ImageView iv_filter_area;
    private TextView tv_filter_area;
    private View view_filter_area;

    private View view_search;
    private View tv_start_search;
    private View tv_cancel_search;

    private View view_filter_area_sys;

    private LinearLayout lyTitleDczfStatus;
    private LinearLayout lyContentDczfStatus;
    private ImageView ivDczfLevelStatus;

    private LinearLayout lyFilterDczf;
    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;
    private LinearLayout configTaskSortTime;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private TextView configTaskListTvSearch;
    private GwEditText configTaskListEtKey;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageDel;
    private TextView tvAllSelect;
    private ImageView ivAllSelect;
    private View viewAllSelect;

    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListBottomLayout;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;
    private LinearLayout bottomLayout;
    private View config_new_msg_tv;
    private ImageView ivDczfLevelStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private LinearLayout lyTitleDczfStatusTj;
    private TextView tvDczfYdc;
    private TextView tvDczfWdc;
    private TextView tvDczfBcdc;
    private TextView tvDczfYtj;
    private TextView tvDczfWtj;
    private TextView ok;
    private TextView reset;
    private FrameLayout filterFrame;
    private TextView tvFilter;
    private TextView tv_filter_num;
    private TextView tv_sel_num;
    private RecyclerView recycler_filter_area;
    private RecyclerView recycler_filter_area1;
    private ViewGroup rootView;

    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private ConfigNewMsgReceiver configTaskNewMsgReceiver;
    private ConfigTuBanListAdapter commomAdapter;
    MultiTypeAdapter adapter;
    private MultiTypeAdapter areaFilterAdapter;
    private MultiTypeAdapter areaSysAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private AreaFilterExpandAdapter expandAdapter;
    private HighlightMessageDialog reqAreaDlg;
    private CompositeDisposable compositeDisposable;
    private ConfigTaskDataManager dataManager;
    private ConfigTaskListPresenter presenter;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;

    private String XZQDM;
    private RegionEntity chosenRegion;
    private boolean bAreaSysFilter;

    private SortType timeSortType = SortType.Desc;
    private PopupWindow popupWindow;
    private PopupWindow areaPopupWindow;
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();

    private Handler mHandler = new Handler();
    private Runnable mRunnable;

    private Set<String>  areaHasChecked = new ArraySet<>();

    /**
     * These values also serve as message codes on shareHandler, next to the literal codes 111 and
     * 112.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    /**
     * 30 * 1000 = 30000 ms.
     */
    private final int delayTime = 30 * 1000;//延时刷新时间

    private final int MAX_SEL_NUM = 100;

    private final String F_XZQDMSYS = "f_xzqdmsys";

    private boolean canShareDirect = true;

    StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ProgressDialog mProgress;
    PopupWindow popupShareWindow;
    private File archiveFile;
    private String archiveTemplateId;
    private ConfigTaskTuban archiveTuban;
    private List<Media> mediaList = new ArrayList<>();
    private boolean isArchiveSharing = false;
    private View popView;
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;

    ConfigTaskInfo taskInfo;

    /** 档案分享：111 生成档案，112 分享失败，1 下载成功，2 下载失败 */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 111) {
                // If sharing was already ended, message 111 starts nothing, so no download runs.
                if (isArchiveSharing) {
                    // The JSON building and the archive download run off the main thread. Results
                    // come back through this same handler, so the UI work in the branches below
                    // runs where the handler was created.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject();
                                // This needs taskInfo, archiveTuban and archiveFile to be set
                                // before message 111 is sent; no null check is made here.
                                object.put("info", taskInfo.getShareJson());
                                JSONObject shareJson = archiveTuban.getShareJson();
                                JSONArray array = new JSONArray();
                                for (Media media : mediaList) {
                                    // Only media of type 1 go into the archive list; every other
                                    // type is skipped.
                                    if (media.getType() != 1) {
                                        continue;
                                    }
                                    // 相对路径补全为 OSS 地址
                                    if (!TextUtils.isEmpty(media.getServerpath())
                                            && !media.getServerpath().startsWith("http")
                                            && mApp.getApplyOss() != null
                                            && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                            && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                        media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                mApp.getApplyOss().bucket,
                                                mApp.getApplyOss().endpoint,
                                                media.getServerpath()));
                                    }
                                    array.put(media.getShareJson());
                                }
                                shareJson.put("list", array);
                                object.put("tb", shareJson);
                                Log.i("haha", "run: " + shareJson.toString());
                                if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile,
                                        object.toString(), archiveTemplateId, strErr)) {
                                    Message message = new Message();
                                    message.what = GALLERY_ARCHIVE_SUCCESS;
                                    shareHandler.sendMessage(message);
                                } else {
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                            }
                        }
                    });
                }
            } else if (what == 112) {
                // A failure that arrives after sharing has ended is dropped, so no stale toast
                // appears.
                if (!isArchiveSharing) {
                    return;
                }
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
            } else if (what == GALLERY_ARCHIVE_FAIL) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // Clearing the flag first makes any later 111 or 112 a no-op until a new share
                // sets it again.
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (what == GALLERY_ARCHIVE_SUCCESS) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                // File.length() is also 0 when the file does not exist, so a missing file shows
                // the same toast instead of the share dialog.
                if (archiveFile.length() == 0L) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    return;
                }
                new ShareFileDialog(mContext, archiveFile.getPath()).show();
            }
        }
    };

    public ConfigTaskListMgr(Context context, ViewGroup parent, MgrRegistry resManager) {
        super(context, parent, resManager);
    }

    private void addTuban(String bh) {
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        List<TaskField> fields = presenter.getNoValueFields();
        // A null or empty field list aborts before anything is written to disk or any page is
        // shown.
        if (fields == null || fields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }

        String requestID = null;

        for (TaskField field : fields) {
            if (field.f_fieldname.equals(F_ID)) {
                // requestID is assigned only here, and it also names the data folder below. It
                // stays null if no field is named f_id.
                requestID = UUID.randomUUID().toString();
                field.setValue(requestID);
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                field.setValue(1);
            } else if (field.f_fieldname.equals("f_status")) {
                field.setValue(2);
            } else if (field.f_fieldname.equals("f_createtime")) {
                // f_createtime and f_cjsj each read the clock separately, so they can differ by a
                // few milliseconds.
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_cjsj")) {
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_tbbh")) {
                field.setValue(bh);
            } else if (field.f_fieldname.equals("f_tbmc")) {
                // The name is the next sequence number from the presenter's count. With 4 existing
                // entries the new one is "5号".
                field.setValue((presenter.getTubanSize() + 1) + "号");
            } else if (field.f_fieldname.equals("f_lon") || field.f_fieldname.equals("f_lat")) {
                field.setValue(0.0);
            } else if (field.f_fieldname.equals("f_dczt")) {
                if ("dcwy".equals(taskInfo.f_remark)) {
                    field.setValue("HC");
                }
            } else if (field.f_fieldname.equals("f_ywbh")) {
                if ("zjd".equals(taskInfo.f_remark)) {
                    field.setValue(UUID.randomUUID().toString());
                }
            } else if (field.f_nullable == 0) {
                switch (field.f_fieldtype) {
                    case "text":
                    case "varchar":
                        field.setValue("");
                        break;
                    case "double":
                    case "int":
                    case "int4":
                    case "decimal":
                        field.setValue(0);
                        break;
                }
            }
        }

        tuban.setTaskFields(fields);

        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        File tubanPath = new File(file.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + requestID);
        // The folder is CONFIG_TASK_PATH/bizid/requestID. It is created before initDir runs on it.
        if (!tubanPath.exists()) {
            tubanPath.mkdirs();
        }
        FileUtil2.initDir(tubanPath.getAbsolutePath());
        // This layout is hidden before the detail page is shown over it.
        hiddenLayout();
        // 进入数据的填报页面，分新版和老版两种详情页
        String tablePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr2().showLayout(taskInfo, tuban, tablePath, true, false);
        } else {
            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, tablePath, true, false);
        }
    }

    /**
     * 广播回调
     */
    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh runs only while this layout is in the stack. It also needs the
            // broadcast's "bizid" to equal the current task's id, with all three values non-null.
            if (isLayoutInStack()) {
                String bizId = intent.getStringExtra("bizid");
                if (null != bizId && null != taskInfo && null != taskInfo.f_bizid) {
                    if (taskInfo.f_bizid.equals(bizId)) {
                        refreshData();
                    }
                }
            }
        }

    }

    /**
     * 广播回调
     */
    class ConfigNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast refreshes the list, but only while this layout is in the stack.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This refreshes regardless of extras, and only while the layout is in the stack.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }
}
