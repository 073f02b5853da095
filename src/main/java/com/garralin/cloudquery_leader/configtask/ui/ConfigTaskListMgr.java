/*
 * Runs the list screen for one configured survey task. The layout is inflated once, every control
 * is wired, and the task's records (tuban) are shown in a paged RecyclerView that
 * ConfigTaskListPresenter fills by calling back into setRecyclerDatas and onLoadMoreResult.
 * setData or initData must run after the layout is added, because they set taskInfo, taskFields
 * and mFilterBean and create the presenter that the click handlers call. Two caches share the
 * loaded rows: tuben keeps them in display order for the adapter, and tubanMap keys the same
 * objects by f_id so that selection flags carry across reloads. The chosen work-area region is
 * kept per user and task in SharedPreferences and drives counts, the upload filter and the region
 * popups. Batch delete, claim, drone hand-off and archive sharing do their slow work on background
 * threads and report back through Handler messages or runOnUiThread.
 */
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
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import java.util.Iterator;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.Date;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import android.graphics.Color;
import android.widget.ExpandableListView;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.util.concurrent.TimeUnit;
import app.recycler.ItemViewHolder;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import garralin.tdtlibrary.util.GeoPoint;
import android.widget.Button;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;

/**
 * The screen's lifecycle comes in through showLayout, showLayoutFromStack, hiddenLayout,
 * destroyLayout and backBtnClick, which override BaseLayout. Its data comes in through setData or
 * initData. Views and listeners are built lazily on the first addLayout, so fields holding views
 * stay null until then.
 */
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

    /**
     * Collapsible land-use and right-holder-type sections of the filter panel. initData shows them
     * only when taskInfo.f_remark is "zjd" and hides them for other task kinds.
     */
    private View ly_title_zjd_tdyt;
    private View ly_content_zjd_tdyt;
    private ImageView iv_zjd_tdyt;
    private View ly_title_zjd_qlrlx;
    private View ly_content_zjd_qlrlx;
    private ImageView iv_zjd_qlrlx;
    /**
     * The chosen-area entry at the top shows the name of chosenRegion, or "无" when none is set.
     * Tapping it opens the work-area popup through showAreaPopWindow.
     */
    private ImageView iv_chosen_area;
    private TextView tv_chosen_area;
    private View view_chosen_area;
    /**
     * view_title_right hides this list and opens the map manager with the same task, fields and
     * regionFilterList. refreshManageView hides it while batch mode is on.
     */
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;

    /**
     * iv_manage switches the list into batch mode. view_mangage_tips is the bar that replaces
     * view_work_area while batch mode is on, and it shows the selected count in tv_sel_num.
     */
    private View iv_manage;
    private View view_mangage_tips;

    private ImageView iv_level_area;
    private View view_work_area;

    /**
     * Entry for the system region filter. initData and refreshGuangxiData make it visible only
     * when the task has an f_xzqdmsys column, and tv_filter_area then shows the confirmed
     * selection or "全部".
     */
    private ImageView iv_filter_area;
    private TextView tv_filter_area;
    private View view_filter_area;

    /**
     * view_search replaces title_layout while searching. Batch mode and both region popups refuse
     * to open while it is visible.
     */
    private View view_search;
    private View tv_start_search;
    private View tv_cancel_search;

    private View view_filter_area_sys;

    /**
     * Expandable status sections of the filter panel. The option TextViews inside them are
     * collected into dczfFilterViews in initUi.
     */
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
    /**
     * Whole-list selection controls in the title bar. The selected state of ivAllSelect doubles as
     * the all-selected flag that the delete, drone, claim and load-more code reads.
     */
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
    /**
     * ok applies the filter panel and reset only clears the option highlights. filterFrame is the
     * overlay holding the panel, and a tap on the overlay itself closes it without applying.
     */
    private TextView ok;
    private TextView reset;
    private FrameLayout filterFrame;
    private TextView tvFilter;
    private TextView tv_filter_num;
    private TextView tv_sel_num;
    /**
     * recycler_filter_area is the two-column grid in the main layout. recycler_filter_area1 lives
     * inside the work-area popup and is reassigned each time showAreaPopWindow inflates that
     * popup, so refreshFilterRecycler acts on the most recent popup.
     */
    private RecyclerView recycler_filter_area;
    private RecyclerView recycler_filter_area1;
    private ViewGroup rootView;

    /**
     * Rows currently shown, in display order. The adapter receives this same list through
     * setDatas, and the pos argument of item callbacks indexes into it. setRecyclerDatas clears it
     * when asked, and onLoadMoreResult appends to it.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * The same row objects keyed by their f_id text. Unlike tuben it is not cleared by
     * setRecyclerDatas, so a reload can copy an earlier row's chosen flag onto the new object with
     * the same id. Rows whose f_id is empty or null are never put here, and the selected-count
     * loops iterate this map, so such rows are not counted.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private ConfigNewMsgReceiver configTaskNewMsgReceiver;
    /**
     * List adapter built in initRecycler with a type code chosen from f_remark. Its isManager flag
     * is the batch-mode flag that item clicks, back handling and load-more consult.
     */
    private ConfigTuBanListAdapter commomAdapter;
    MultiTypeAdapter adapter;
    private MultiTypeAdapter areaFilterAdapter;
    private MultiTypeAdapter areaSysAdapter;
    /**
     * Wraps commomAdapter, adds the loading footer and is the adapter actually set on the
     * RecyclerView, so change notifications go through it.
     */
    private LoadMoreAdapter loadMoreAdapter;
    private AreaFilterExpandAdapter expandAdapter;
    private HighlightMessageDialog reqAreaDlg;
    private CompositeDisposable compositeDisposable;
    /**
     * Bound in showSharePopupWindow to the task's table and the shared row's fields.
     * downloadGalleryPdf uses it to read that row's media, so it is only meaningful after a share
     * popup has been opened.
     */
    private ConfigTaskDataManager dataManager;
    private ConfigTaskListPresenter presenter;
    private List<TaskField> taskFields;
    /**
     * Filter and sort state passed to every presenter query. destroyLayout sets it to null, and
     * initData or setData must supply a new one before sorting, filtering or the tab handlers run.
     */
    private FilterBean mFilterBean;

    /**
     * Column holding the region code in SQL built here. initData sets it to f_xzqdm and switches
     * it to f_xzqdmsys when the task fields contain that column.
     */
    private String XZQDM;
    /**
     * The single leaf region the user works in. It is saved as JSON in the preferences file
     * "file_task_chosen_region" plus user id, under the task's bizid, and restored by
     * checkWorkAreaByLocation.
     */
    private RegionEntity chosenRegion;
    /**
     * True when the task has an f_xzqdmsys column. It enables the system region filter, whose
     * candidate list is regionFilterList.
     */
    private boolean bAreaSysFilter;

    /**
     * Current time-sort direction. changeTimeSortType flips it between Desc and Asc, and
     * destroyLayout puts it back to Desc.
     */
    private SortType timeSortType = SortType.Desc;
    /**
     * popupWindow is the work-area chooser and areaPopupWindow the system region filter.
     * backBtnClick closes whichever is showing before it leaves the screen.
     */
    private PopupWindow popupWindow;
    private PopupWindow areaPopupWindow;
    /**
     * dczfFilterViews holds the filter option TextViews, whose selected state is their checked
     * state. dczfFilterStr collects the trimmed labels of the selected options when OK is pressed,
     * and that list is then handed to mFilterBean.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    /**
     * regionEntityList is a three-level tree (top, middle, leaf) built by the presenter from the
     * codes in workAreaList. regionFilterList holds the sub-regions of chosenRegion offered by the
     * system filter, each with its own chosen flag. workAreaList is the flat work-area list read
     * from preferences or from the server.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();

    /**
     * mHandler is created on the constructing thread's looper. It runs the delayed popup
     * dismissals and the periodic work-area task. mRunnable is non-null exactly while that
     * periodic task is scheduled by addLayout.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;

    private Set<String>  areaHasChecked = new ArraySet<>();

    /**
     * Codes posted to shareHandler once the archive download ends: 1 on success, 2 on failure.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    private final int delayTime = 30 * 1000;//延时刷新时间

    private final int MAX_SEL_NUM = 100;

    private final String F_XZQDMSYS = "f_xzqdmsys";

    /**
     * Set by downloadGalleryPdf. It is true when the row has no media, so the archive is requested
     * at once and the result is posted from there. It is false when the media upload path takes
     * over.
     */
    private boolean canShareDirect = true;

    /**
     * Error text buffer shared by the background jobs here. downloadGalleryPdf and registZyq clear
     * it before starting, and the failure toasts append its contents.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Holds f_id, f_shape, f_shape1, f_requestid and f_tbmc of the row whose share popup was
     * opened last. downloadGalleryPdf reads f_id and f_tbmc from it, so it has to follow
     * showSharePopupWindow for the same row.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * One progress dialog reused by several flows. Some success paths set it to null after
     * dismissing it, so each flow creates it again when it finds it null.
     */
    private ProgressDialog mProgress;
    PopupWindow popupShareWindow;
    /**
     * State of the archive share in progress: the target PDF file, the chosen template id, the
     * row, and its media list. isArchiveSharing gates the handler codes and is reset to false when
     * a share ends.
     */
    private File archiveFile;
    private String archiveTemplateId;
    private ConfigTaskTuban archiveTuban;
    private List<Media> mediaList = new ArrayList<>();
    private boolean isArchiveSharing = false;
    private View popView;
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Set by showSharePopupWindow. hasShape means the row has a non-empty f_shape or f_shape1.
     * hasCloud means the stored cloud query for the row's f_requestid has a service whose state is
     * 1.
     */
    boolean hasCloud = false;
    boolean hasShape = false;

    ConfigTaskInfo taskInfo;

    /** 档案分享：111 生成档案，112 分享失败，1 下载成功，2 下载失败 */
    private Handler shareHandler = new Handler() {
        // Runs on the thread that built the field. No code in this class posts 111 or 112, but the
        // handler is handed to uploadMediaFilesToOss in downloadGalleryPdf, and codes 1 and 2 come
        // back from the archive worker below.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Code 111 builds the archive request on a worker thread: {"info": task share JSON,
            // "tb": row share JSON with a "list" array of photo entries}. The request is sent only
            // while isArchiveSharing is true, so a 111 that arrives after a share has ended does
            // nothing.
            if (what == 111) {
                if (isArchiveSharing) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("info", taskInfo.getShareJson());
                                JSONObject shareJson = archiveTuban.getShareJson();
                                JSONArray array = new JSONArray();
                                for (Media media : mediaList) {
                                    // Only media of type 1 go into the list. rebackMediaFile gives
                                    // files ending in mp4 type 2 and other files type 1.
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
                                // Writes the PDF into archiveFile. The outcome is posted back as
                                // code 1 or 2 so that dismissing the dialog and showing the toast
                                // run on the handler thread rather than on this worker.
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
                // Code 112 is ignored once no share is in progress. Otherwise it ends the share
                // with a "分享失败" toast that carries strErr.
                if (!isArchiveSharing) {
                    return;
                }
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
            } else if (what == GALLERY_ARCHIVE_FAIL) {
                // Code 2 closes the progress dialog, clears the share flag and shows the collected
                // error text after "下载失败！".
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (what == GALLERY_ARCHIVE_SUCCESS) {
                // Code 1 ends the share. A zero-length file is treated as an empty download and
                // only triggers a toast. Otherwise the file path is handed to ShareFileDialog.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                if (archiveFile.length() == 0L) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    return;
                }
                new ShareFileDialog(mContext, archiveFile.getPath()).show();
            }
        }
    };

    /**
     * Only forwards to BaseLayout. No views exist until addLayout inflates them.
     */
    public ConfigTaskListMgr(Context context, ViewGroup parent, MgrRegistry resManager) {
        super(context, parent, resManager);
    }

    /**
     * Creates a new, unsaved row and opens the editor in create mode. Defaults are written into
     * the field list from presenter.getNoValueFields, a folder CONFIG_TASK_PATH/bizid/f_id is made
     * for its files, and the list is hidden. bh becomes f_tbbh: the add button passes an empty
     * string for zjd and dcwy tasks and a random UUID otherwise.
     */
    private void addTuban(String bh) {
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        List<TaskField> fields = presenter.getNoValueFields();
        // Without a field list there is nothing to fill, so the add is refused with a toast.
        if (fields == null || fields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }

        String requestID = null;

        // The else-if chain gives named system fields fixed values first. Only fields not matched
        // by name reach the f_nullable == 0 branch at the end.
        for (TaskField field : fields) {
            if (field.f_fieldname.equals(F_ID)) {
                // The new f_id is a random UUID, and requestID keeps it so that the file folder
                // below can be named after the row.
                requestID = UUID.randomUUID().toString();
                field.setValue(requestID);
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                // The row is marked as created on this device with f_ismycreate = 1 and starts
                // with f_status = 2. Both creation-time fields get the current epoch milliseconds
                // as text.
                field.setValue(1);
            } else if (field.f_fieldname.equals("f_status")) {
                field.setValue(2);
            } else if (field.f_fieldname.equals("f_createtime")) {
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_cjsj")) {
                field.setValue(System.currentTimeMillis() + "");
            } else if (field.f_fieldname.equals("f_tbbh")) {
                field.setValue(bh);
            } else if (field.f_fieldname.equals("f_tbmc")) {
                // The name is the presenter's current row count plus one followed by "号", so with
                // 12 rows the new row is named "13号".
                field.setValue((presenter.getTubanSize() + 1) + "号");
            } else if (field.f_fieldname.equals("f_lon") || field.f_fieldname.equals("f_lat")) {
                // Coordinates start at 0.0 until the editor sets a location.
                field.setValue(0.0);
            } else if (field.f_fieldname.equals("f_dczt")) {
                // f_dczt is set to "HC" only for dcwy tasks. f_ywbh gets a fresh UUID only for zjd
                // tasks. For other task kinds these fields keep whatever getNoValueFields
                // returned.
                if ("dcwy".equals(taskInfo.f_remark)) {
                    field.setValue("HC");
                }
            } else if (field.f_fieldname.equals("f_ywbh")) {
                if ("zjd".equals(taskInfo.f_remark)) {
                    field.setValue(UUID.randomUUID().toString());
                }
            } else if (field.f_nullable == 0) {
                // Non-nullable columns get an empty string for text or varchar, or 0 for double,
                // int, int4 and decimal. Other types are left unset.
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

        // The folder is created if missing and then passed to FileUtil2.initDir, so the editor
        // finds it in place.
        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        File tubanPath = new File(file.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + requestID);
        if (!tubanPath.exists()) {
            tubanPath.mkdirs();
        }
        FileUtil2.initDir(tubanPath.getAbsolutePath());
        hiddenLayout();
        // 进入数据的填报页面，分新版和老版两种详情页
        String tablePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        // The same table path and a create-mode flag of true go to either editor. The item click
        // in initRecycler passes false in the same position when it opens an existing row.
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
        /**
         * Refreshes only while this layout is in the stack and the broadcast's bizid extra equals
         * the current task's bizid. Broadcasts for other tasks, or ones without the extra, are
         * ignored. It is registered for "task.change" in initBroadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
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
        /**
         * Registered for "new.msg.config". While the layout is in the stack it reloads regions,
         * counts, the list and the new-message badge through refreshData.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Registered for "task.uploaded". It reloads through refreshData while the layout is in the
     * stack.
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Called once per inflate from addLayout. The listeners read fields such as taskInfo,
     * presenter and mFilterBean when a click happens, not when they are bound, so a later initData
     * takes effect without binding again.
     */
    private void bindClick(){
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Switches to the map manager. showLayout runs before setData, and regionFilterList is
        // passed as the live list, not a copy.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMapMgr().showLayout();
                mUiMgr.getConfigTaskTubanMapMgr().setData(taskInfo, taskFields, regionFilterList, false);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page with the current search text and filter.
                // setRecyclerDatas stops the spinner when the data arrives.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload screen gets the task, a blank row that carries only the field list,
                // and the region clause from getFilterSql, which is empty when no region is
                // chosen.
                Intent intent=new Intent(mContext,ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo",taskInfo);
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban",tuban);
                intent.putExtra("filterSql",getFilterSql());
                mContext.startActivity(intent);
            }
        });

        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zjd and dcwy tasks start with an empty f_tbbh. Other tasks get a random UUID as
                // their number.
                String id = "zjd".equals(taskInfo.f_remark) || "dcwy".equals(taskInfo.f_remark) ? "" : UUID.randomUUID().toString();
                addTuban(id);
            }
        });

        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty key is refused with a toast instead of running a search that matches
                // everything. Otherwise the presenter searches with the current filter.
                String key = configTaskListEtKey.getText().toString();
                if(TextUtils.isEmpty(key)){
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                }else{
                    presenter.searchDatas(taskInfo, key, mFilterBean);
                }
            }
        });
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the box reloads the unfiltered-by-text list and keeps the current
                // filter.
                presenter.initDatas(null, mFilterBean);
            }
        });

        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });

        // 筛选的重置、确定及空白处点击
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the highlights. Nothing is applied until OK, and reopening the
                // panel restores the applied choices.
                for (View option: dczfFilterViews) {
                    option.setSelected(false);
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK rebuilds the filter from the highlighted option labels. Two highlighted
                // options give a two-item list of their texts. The list is then stored in
                // mFilterBean, the panel closes and the first page reloads.
                dczfFilterStr.clear();
                for (View option: dczfFilterViews) {
                    if(option.isSelected()){
                        TextView tv = (TextView) option;
                        dczfFilterStr.add(tv.getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);
                // 重新搜索
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                refreshFilterView();
            }
        });

        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed overlay closes the panel and discards the unapplied
                // highlights.
                if(filterFrame.getVisibility() == View.VISIBLE)
                    filterFrame.setVisibility(View.GONE);
            }
        });
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel first clears every highlight and then re-highlights the
                // options whose label equals an applied filter. Each filter matches the first
                // option with that text, so toggles left from a cancelled session are discarded.
                // Filters that are not option labels, such as "我的" set by the tab, simply match
                // nothing.
                if(filterFrame.getVisibility() == View.GONE && mFilterBean != null) {

                    // 把之前的选择的状态进行还原
                    for (View option : dczfFilterViews) {
                        option.setSelected(false);
                    }
                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {

                        for (String filter : filters) {
                            for (View option : dczfFilterViews) {
                                TextView tv = (TextView) option;
                                String dchfStr = tv.getText().toString().trim();
                                if (filter.equals(dchfStr)) {
                                    option.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        // 点击管理按钮的时候，刷新列表，控制删除、领取和批量无人机的显示
        iv_manage.setOnClickListener(new View.OnClickListener() {
            // Batch mode cannot start during a search. The selected count is recomputed from
            // tubanMap, the bottom bars swap, and the adapter is told to draw its selection views.
            @Override
            public void onClick(View v) {
                // 先判断是否处于搜索状态，如果是，则不可进入管理模式
                if(view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }

                int num = 0;
                Iterator<String> it = tubanMap.keySet().iterator();
                while (it.hasNext()){
                    String key = it.next();
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if(tuban.isChose()){
                        num ++;
                    }
                }
                tv_sel_num.setText("已选择"+String.valueOf(num)+"项");
                // 用于控制底部导航栏和管理导航栏的显示情况
                view_work_area.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);

                // 作用在于显示item的管理视图
                commomAdapter.updateView(true);
                refreshManageView(true);
                // A RecyclerView throws if it is notified while computing layout, so in that case
                // the refresh is posted to run after the current pass.
                if(configTaskListRecycler.isComputingLayout()){
                    configTaskListRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });

        // 点击“所有图斑”，重新刷新数据
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            // Does nothing if the All tab is already selected. Otherwise the "我的" filter entry is
            // removed, so the reload covers every row. In batch mode with whole-list selection on,
            // it also clears that selection and every loaded row's flag, then recounts from
            // tubanMap before reloading.
            @Override
            public void onClick(View v) {
                // 判断是否已经选择了所有图斑
                if(!view_task_tb_all.isSelected()){
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if(mFilterBean != null
                            && CollectionUtil.isNotEmpty(mFilterBean.getFilters())
                            && mFilterBean.getFilters().contains("我的")){
                        mFilterBean.getFilters().remove("我的");
                    }
                    // 判断是否处于管理状态以及全选中，如果是，则取消全选
                    if(commomAdapter.isManager()){
                        if(ivAllSelect.isSelected()){
                            ivAllSelect.setSelected(false);
                            if(CollectionUtil.isNotEmpty(tuben)){
                                for(ConfigTaskTuban tuban : tuben){
                                    tuban.setChose(false);
                                }
                            }

                            int num = 0;
                            if(tubanMap != null){
                                Iterator<String> it = tubanMap.keySet().iterator();
                                while (it.hasNext()){
                                    String key = it.next();
                                    ConfigTaskTuban tuban = tubanMap.get(key);
                                    if(tuban.isChose()){
                                        num ++;
                                    }
                                }
                            }
                            tv_sel_num.setText("已选择"+String.valueOf(num)+"项");
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        // 点击“我的图斑”，重新刷新数据
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            // Adds "我的" to the filters, creating the bean or list when missing, and removes "下发"
            // so the two are not combined. It also clears a whole-list selection in batch mode, as
            // the All tab does, and then reloads the first page.
            @Override
            public void onClick(View v) {
                if(!view_task_tb_my.isSelected()){
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);
                    // 处理状态的变更
                    if(mFilterBean == null){
                        mFilterBean = new FilterBean();
                        List<String> list = new ArrayList<>();
                        list.add("我的");
                        mFilterBean.setFilters(list);
                    }else{
                        if(CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            List<String> list = new ArrayList<>();
                            list.add("我的");
                            mFilterBean.setFilters(list);
                        }else{
                            if(!mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().add("我的");
                            }
                            if(mFilterBean.getFilters().contains("下发")){
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    // 判断是否处于管理状态以及全选中，如果是，则取消全选
                    if(commomAdapter.isManager()){
                        if(ivAllSelect.isSelected()){
                            ivAllSelect.setSelected(false);
                            if(CollectionUtil.isNotEmpty(tuben)){
                                for(ConfigTaskTuban tuban : tuben){
                                    tuban.setChose(false);
                                }
                            }

                            int num = 0;
                            if(tubanMap != null){
                                Iterator<String> it = tubanMap.keySet().iterator();
                                while (it.hasNext()){
                                    String key = it.next();
                                    ConfigTaskTuban tuban = tubanMap.get(key);
                                    if(tuban.isChose()){
                                        num ++;
                                    }
                                }
                            }
                            tv_sel_num.setText("已选择"+String.valueOf(num)+"项");
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });

        // 删除
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only if some row in tubanMap is chosen. Otherwise the user is
                // asked to tick rows first.
                boolean flag = false;
                Iterator<String> it = tubanMap.keySet().iterator();
                while (it.hasNext()){
                    String key = it.next();
                    ConfigTaskTuban tuban = tubanMap.get(key);
                    if(tuban.isChose()){
                        flag = true;
                        break;
                    }
                }
                if(flag){
                    ConfigTaskListMgr.this.showComfrimDlg("确认删除", new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                            StringBuffer reason = new StringBuffer();
                            // With whole-list selection on, the presenter deletes the selected
                            // data in one call and both caches are emptied. Otherwise the chosen
                            // rows are deleted one at a time.
                            if(ivAllSelect.isSelected()){
                                presenter.deleteAllSelectData();
                                // 修改缓存以及页面显示
                                tuben.clear();
                                tubanMap.clear();
                            }else{
                                // Iterating the map's entry iterator lets it.remove drop a deleted
                                // row without a ConcurrentModificationException. The matching row
                                // is then found in tuben by comparing f_id text and removed there
                                // as well.
                                Iterator<Map.Entry<String, ConfigTaskTuban>> it = tubanMap.entrySet().iterator();
                                while (it.hasNext()){
                                    Map.Entry<String, ConfigTaskTuban> en = it.next();
                                    ConfigTaskTuban tuban = en.getValue();
                                    if(tuban.isChose()){
                                        // 删除数据库中的图斑
                                        boolean ret = presenter.deleteConfigTaskTuban(tuban, reason);
                                        if(ret){
                                            // 修改缓存
                                            it.remove();
                                            String id = null;
                                            Iterator<TaskField> itTf = tuban.getTaskFields().iterator();
                                            while (itTf.hasNext()){
                                                TaskField field = itTf.next();
                                                if(field.f_fieldname.equals("f_id")){
                                                    id = String.valueOf(field.getValue());
                                                    break;
                                                }
                                            }

                                            if(!TextUtils.isEmpty(id)){
                                                Iterator<ConfigTaskTuban> itTfs = tuben.iterator();
                                                while (itTfs.hasNext()){
                                                    String id2 = null;
                                                    ConfigTaskTuban tbd = itTfs.next();
                                                    Iterator<TaskField> itTf2 = tbd.getTaskFields().iterator();
                                                    while (itTf2.hasNext()){
                                                        TaskField field = itTf2.next();
                                                        if(field.f_fieldname.equals("f_id")){
                                                            id2 = String.valueOf(field.getValue());
                                                            break;
                                                        }
                                                    }

                                                    if(!TextUtils.isEmpty(id2) && id.equals(id2)){
                                                        itTfs.remove();
                                                        break;
                                                    }
                                                }
                                            }
                                        }else{
                                            ToastUtil.showMsg(mContext, reason.toString());
                                            loadMoreAdapter.notifyDataSetChanged();
                                            return;
                                        }
                                    }
                                }
                            }
                            // After a full pass the tab counts are refreshed and the screen leaves
                            // batch mode.
                            refreshTaskNum();

                            // 处理底部的视图切换
                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);

                            // 作用在于切换item的管理视图
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if(configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            }else{
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }else{
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
                }
            }
        });

        // 无人机
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ConfigTaskTuban> tbanList = new ArrayList<>();
                // The drone hand-off is capped at 100 rows. With whole-list selection on, the
                // check uses the presenter's total, which can include rows not yet paged in, and
                // on success the presenter supplies the full list. For ticked rows, the map's
                // chosen rows are counted.
                if(ivAllSelect.isSelected()){
                    // 如果全选的话，需要考虑的是数据量有点大，而且包括未加载的数据
                    if(presenter.getAllDataSize() > 100){
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }else{
                        tbanList = presenter.getAllData();
                    }
                }else{
                    Iterator<String> it = tubanMap.keySet().iterator();
                    while (it.hasNext()){
                        String key = it.next();
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if(tuban.isChose()){
                            tbanList.add(tuban);
                        }
                    }
                    if(tbanList.size() > 100){
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                }

                if(CollectionUtil.isNotEmpty(tbanList)){
                    // 获取名字的字段
                    String fieldname = null;
                    // The name field sent to the drone app comes from list.fieldname in the task's
                    // f_configinfo JSON. If that is missing or fails to parse, f_tbbh is used for
                    // zjd tasks and f_tbmc otherwise.
                    if(taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)){
                        String configinfo = taskInfo.f_configinfo;
                        try {
                            ListShowConfigInfo listShowConfigInfo = JSON.parseObject(configinfo, ListShowConfigInfo.class);
                            if(listShowConfigInfo != null && listShowConfigInfo.getList() != null){
                                fieldname = listShowConfigInfo.getList().getFieldname();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(TextUtils.isEmpty(fieldname)){
                        fieldname = "zjd".equals(taskInfo.f_remark) ? "f_tbbh" : "f_tbmc";
                    }
                    // The district argument is the fixed value 201 for zjd tasks and an empty
                    // string for other tasks.
                    String districtStr = "zjd".equals(taskInfo.f_remark) ? String.valueOf(201) : "";

                    UAVutil.callUAV(mContext, tbanList, fieldname, districtStr, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // Runs when control returns from the drone app. Every selection flag
                            // in both caches is cleared and the screen leaves batch mode.
                            Iterator<String> it = tubanMap.keySet().iterator();
                            while (it.hasNext()){
                                String key = it.next();
                                ConfigTaskTuban tuban = tubanMap.get(key);
                                if(tuban.isChose()){
                                    tuban.setChose(false);
                                }
                            }

                            for(ConfigTaskTuban tuban : tuben){
                                if(tuban.isChose()){
                                    tuban.setChose(false);
                                }
                            }

                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);

                            // 作用在于切换item的管理视图
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            if(configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            }else{
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }, taskInfo.f_bizid, taskInfo.f_bizname);
                }else{
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
                }
            }
        });

        // 批量领取
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String requestTip = null;
                // 1.需要在线状态
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }else if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                }else{
                    final StringBuffer reason = new StringBuffer();
                    if(ivAllSelect.isSelected()){
                        // 2.查询符合领取条件的政区代码
                        if(presenter.checkReceiveData()){
                            final StringBuilder regionCode = new StringBuilder();
                            if(CollectionUtil.isNotEmpty(regionFilterList)){
                                // The region codes sent with the claim are built here. A filter
                                // list with one group holding one child sends that child's code.
                                // Otherwise the chosen children of chosen groups are joined with
                                // commas, so children "A" and "B" give "A,B".
                                if(regionFilterList.size() == 1 && regionFilterList.get(0).getRegionEntityList() != null && regionFilterList.get(0).getRegionEntityList().size() == 1){
                                    regionCode.append(regionFilterList.get(0).getRegionEntityList().get(0).getCode());
                                }else{
                                    for(RegionEntity regionEntity : regionFilterList){
                                        if(regionEntity.isChosen() && CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())){
                                            for(RegionEntity regionEntity1 : regionEntity.getRegionEntityList()){
                                                if(regionEntity1.isChosen()){
                                                    regionCode.append(regionEntity1.getCode());
                                                    regionCode.append(",");
                                                }
                                            }
                                        }
                                    }
                                    // Drops the trailing comma, so a single chosen child "A" gives
                                    // "A". When nothing is chosen the builder stays empty and the
                                    // user is told no region was found.
                                    if(regionCode.length() > 1){
                                        regionCode.deleteCharAt(regionCode.length() - 1);
                                    }
                                }
                            }

                            if(regionCode.length() > 0){
                                if(mProgress == null){
                                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                }
                                mProgress.setTitle("正在领取中");
                                mProgress.show();

                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server claim runs on a worker. On success the
                                        // presenter claims the selected rows locally. On failure
                                        // the dialog is closed and the server's reason is shown on
                                        // the UI thread.
                                        boolean ret = mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, regionCode.toString(), reason);
                                        if(ret){
                                            // 去领取
                                            presenter.receiveAllChosenTuban();
                                        }else{
                                            // 提示结果
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mProgress != null && mProgress.isShowing()){
                                                        mProgress.dismiss();
                                                    }
                                                    ToastUtil.showMsgInCenterLong(mContext, "在线领取失败："+ reason.toString());
                                                }
                                            });
                                        }
                                    }
                                });
                            }else{
                                requestTip = "没有获取到选中政区，请退出重试";
                            }
                        }else{
                            requestTip = "全选的图斑已经是您的图斑";
                        }
                    }else{
                        // For ticked rows, those already owned are skipped. Ownership is read from
                        // the first f_ismy or f_ismycreate field found and is true for any
                        // non-zero Integer value. Only the remaining rows are sent to the server.
                        List<ConfigTaskTuban> needReceiveTban = new ArrayList<>();
                        // 判断是否有选中的图斑
                        boolean hasSel = false;
                        Iterator<String> it = tubanMap.keySet().iterator();
                        while (it.hasNext()){
                            String key = it.next();
                            ConfigTaskTuban tuban = tubanMap.get(key);
                            if(tuban.isChose()){
                                hasSel = true;
                                Iterator<TaskField> itField = tuban.getTaskFields().iterator();
                                boolean isMy = false;
                                while (itField.hasNext()){
                                    TaskField taskField = itField.next();
                                    if("f_ismy".equals(taskField.f_fieldname)
                                        || "f_ismycreate".equals(taskField.f_fieldname)){
                                        isMy = (Integer) taskField.getValue() != 0;
                                        break;
                                    }
                                }
                                if(!isMy){
                                    needReceiveTban.add(tuban);
                                }
                            }
                        }

                        if(needReceiveTban.size() > 0){
                            if(mProgress == null){
                                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            mProgress.setTitle("检测领取状态中");
                            mProgress.show();

                            JSONArray ids = new JSONArray();
                            for(int i=0; i<needReceiveTban.size(); i++){
                                String id = "";
                                Iterator<TaskField> itField = needReceiveTban.get(i).getTaskFields().iterator();
                                while (itField.hasNext()){
                                    TaskField taskField = itField.next();
                                    if("f_id".equals(taskField.f_fieldname)){
                                        // The ids sent to the server are the f_id values of the
                                        // rows to claim, in a JSON array. A row without f_id
                                        // contributes an empty string.
                                        id = (String) taskField.getValue();
                                        break;
                                    }
                                }
                                ids.put(id);
                            }

                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    // 检查图斑是否已被他人认领
                                    boolean ret = mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), reason);
                                    if(ret){
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mProgress != null && mProgress.isShowing()){
                                                    mProgress.dismiss();
                                                }
                                                // The prompt wording depends on whether one id or
                                                // several were checked.
                                                String tip = ids.length() == 1 ? "该图斑已被其他人认领，是否继续认领？" : "已有图斑被其他人认领过，是否继续认领？";
                                                ConfigTaskListMgr.this.showComfrimDlg(tip, new ConfirmDialog.ConfirmDialogListener() {
                                                    @Override
                                                    public void onPositiveClick(ConfirmDialog dialog) {
                                                        dialog.dismiss();
                                                        if(mProgress == null){
                                                            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                                        }
                                                        mProgress.setTitle("正在领取中");
                                                        mProgress.show();
                                                        ThreadUtil.runOnSubThreadC(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                boolean ret = mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), reason);
                                                                if(ret){
                                                                    // 可以开始领取
                                                                    presenter.receiveTubanList(needReceiveTban);
                                                                }else{
                                                                    // 提示结果
                                                                    ThreadUtil.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if(mProgress != null && mProgress.isShowing()){
                                                                                mProgress.dismiss();
                                                                            }
                                                                            ToastUtil.showMsgInCenterLong(mContext, "在线领取失败："+ reason.toString());
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onNegativeClick(ConfirmDialog dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    }else{
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mProgress != null && mProgress.isShowing()){
                                                    mProgress.setTitle("正在领取中");
                                                }
                                            }
                                        });
                                        boolean ret2 = mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), reason);
                                        if(ret2){
                                            // 可以开始领取
                                            presenter.receiveTubanList(needReceiveTban);
                                        }else{
                                            // 提示结果
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mProgress != null && mProgress.isShowing()){
                                                        mProgress.dismiss();
                                                    }
                                                    ToastUtil.showMsgInCenterLong(mContext, "在线领取失败："+ reason.toString());
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }else{
                            // Nothing is left to claim. The message depends on whether anything
                            // was ticked at all.
                            requestTip = hasSel ? "勾选的图斑已经是您的图斑" : "请勾选要认领的图斑";
                        }
                    }
                }
                // requestTip is set only on the paths that fail before any background work, so
                // asynchronous failures report through their own toasts instead.
                if(!TextUtils.isEmpty(requestTip)){
                    ToastUtil.showMsgInCenterLong(mContext, requestTip);
                }
            }
        });


        lyTitleDczfStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each section header toggles its content and swaps the arrow: down when
                // collapsed, up when expanded. The same pattern repeats for the other sections
                // below.
                if(lyContentDczfStatus.getVisibility() == View.VISIBLE){
                    lyContentDczfStatus.setVisibility(View.GONE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_down);
                }else{
                    lyContentDczfStatus.setVisibility(View.VISIBLE);
                    ivDczfLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });
        lyTitleDczfStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lyContentDczfStatusTj.getVisibility() == View.VISIBLE){
                    lyContentDczfStatusTj.setVisibility(View.GONE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_down);
                }else{
                    lyContentDczfStatusTj.setVisibility(View.VISIBLE);
                    ivDczfLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // 土地用途
        ly_title_zjd_tdyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ly_content_zjd_tdyt.getVisibility() == View.VISIBLE){
                    ly_content_zjd_tdyt.setVisibility(View.GONE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_down);
                }else{
                    ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
                    iv_zjd_tdyt.setImageResource(R.drawable.arror_up);
                }
            }
        });
        // 权利人类型
        ly_title_zjd_qlrlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ly_content_zjd_qlrlx.getVisibility() == View.VISIBLE){
                    ly_content_zjd_qlrlx.setVisibility(View.GONE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_down);
                }else{
                    ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);
                    iv_zjd_qlrlx.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // 区域划分列表的展开和折叠点击事件
        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recycler_filter_area.getVisibility() == View.VISIBLE){
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                }else{
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });

        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search mode hides the title bar. For zjd tasks the hint is generic. For other
                // tasks it reads "请输入" plus the alias of the field named by list.fieldname in
                // f_configinfo, and it keeps the layout's default hint when that field is absent
                // or the JSON fails to parse.
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);

                if(taskInfo != null){
                    if("zjd".equals(taskInfo.f_remark)){
                        configTaskListEtKey.setHint("请输入关键字");
                    }else{
                        String configinfo = taskInfo.f_configinfo;
                        if(!TextUtils.isEmpty(configinfo)){
                            try {
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(configinfo, ListShowConfigInfo.class);
                                if(listShowConfigInfo != null && listShowConfigInfo.getList() != null){
                                    String fieldname = listShowConfigInfo.getList().getFieldname();

                                    Iterator<TaskField> it = taskFields.iterator();
                                    while (it.hasNext()){
                                        TaskField field = it.next();
                                        if(field.f_fieldname.equals(fieldname)){
                                            configTaskListEtKey.setHint("请输入" + field.f_alias);
                                            break;
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                tv_start_search.setVisibility(View.GONE);
            }
        });

        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reloads the list only when a key had been typed. An empty box means
                // the list is already unsearched.
                if(!TextUtils.isEmpty(configTaskListEtKey.getText().toString())){
                    configTaskListEtKey.getText().clear();
                    if(presenter != null){
                        presenter.initDatas(null, mFilterBean);
                    }
                }
                title_layout.setVisibility(View.VISIBLE);
                view_search.setVisibility(View.GONE);
                tv_start_search.setVisibility(View.VISIBLE);
            }
        });

        view_chosen_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Region choice is blocked during a search. Otherwise the arrow flips up and the
                // popup opens, anchored on the work-area bar; its dismiss listener flips the arrow
                // back.
                if(view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }

                iv_chosen_area.setImageResource(R.drawable.arror_up);
                showAreaPopWindow(view_work_area);
            }
        });

        view_filter_area_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system region filter is likewise blocked during a search.
                if(view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }

                showSysAreaPopWindow(view_work_area);
            }
        });
        viewAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles whole-list selection. Turning it on ticks the loaded rows, and the count
                // shows the presenter's total, so 20 loaded rows of 350 read "已选择350项". Rows paged
                // in later are ticked by onLoadMoreResult while the flag stays on. Turning it off
                // unticks the loaded rows and shows 0.
                ivAllSelect.setSelected(!ivAllSelect.isSelected());
                if(ivAllSelect.isSelected()){
                    for(ConfigTaskTuban tuban : tuben){
                        tuban.setChose(true);
                    }
                    int allSize = 0;
                    if(presenter != null){
                        allSize = presenter.getAllDataSize();
                    }else{
                        allSize = tuben.size();
                    }
                    tv_sel_num.setText("已选择"+String.valueOf(allSize)+"项");
                    if(configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }else{
                    for(ConfigTaskTuban tuban : tuben){
                        tuban.setChose(false);
                    }
                    tv_sel_num.setText("已选择0项");
                    if(configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    }else{
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Needs a non-null mFilterBean. The bean's sort is set to DESC first and then replaced by the
     * branch that matches the flipped direction, so Desc becomes Asc and Asc becomes Desc. The
     * icon is then updated and the first page reloads.
     */
    private void changeTimeSortType(){
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if(timeSortType==SortType.Desc){
            timeSortType=SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        }else if(timeSortType==SortType.Asc){
            timeSortType=SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
    }

    /**
     * Resets chosenRegion and restores it from the JSON saved for this user and task. It then
     * rebuilds the local region tree, which also reloads the list. When the login is online, the
     * network is up and the task configures a work area, the server's work-area list is also
     * fetched in the background.
     */
    private void checkWorkAreaByLocation(boolean bForceShowCurrentRegion) {
        chosenRegion = null;
        String chosenCode= (String) SharedPrefrencesUtil.getData(mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid,"");
        if(!TextUtils.isEmpty(chosenCode)){
            chosenRegion=JSON.parseObject(chosenCode,RegionEntity.class);
        }
        initLocalRegionEntityList();
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (taskInfo.configWorkArea()) {
                initOnlineRegionEntityList();
                if("dcwy".equals(taskInfo.f_remark)){
                }
            }
        }
    }

    /**
     * Generates and shares a PDF archive for one row with the given template. The file goes to
     * CONFIG_TASK_PATH/archive/<f_id>/<timestamp>/<bizname><tbmc>档案.pdf. It reads f_id and f_tbmc
     * from tuBanKeyValue and media through dataManager, so showSharePopupWindow must have run for
     * the same row. The dialog cannot be cancelled and stays up until a handler code ends the
     * share.
     */
    final void downloadGalleryPdf(final ConfigTaskTuban tuban, final ArchiveTemplateBean template) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        String archiveFileFolder = SurveyApp.CONFIG_TASK_PATH + File.separator + "archive" + File.separator + tuBanKeyValue.get("f_id") + File.separator;
        File f = new File(archiveFileFolder);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Clears what earlier runs left under this row's archive folder. The fresh timestamp
        // subfolder then gives this run its own path.
        FileUtil.deleteAllFilesOfDir(f, false);

        archiveFileFolder += (new Date().getTime()) + File.separator;
        f = new File(archiveFileFolder);
        if (!f.exists()) {
            f.mkdirs();
        }

        String archiveFileName = String.format(Locale.getDefault(), "%s%s档案.pdf", StringUtil.getString(taskInfo.f_bizname, ""), StringUtil.getString(tuBanKeyValue.get("f_tbmc"), ""));
        archiveFileFolder += archiveFileName;
        archiveFile = new File(archiveFileFolder);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }

        // The share state is set before the worker starts, so handler codes arriving from either
        // path find the row, template and flag in place.
        isArchiveSharing = true;
        archiveTuban = tuban;
        archiveTemplateId = template.getId();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The worker clears the shared error text and reloads the row's media, whose
                // f_galleryid equals the row's f_id, into mediaList.
                strErr.setLength(0);
                mediaList.clear();
                List<Media> galleryMediaList = dataManager.selectMedias("f_galleryid = ?"
                        , new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
                mediaList.addAll(galleryMediaList);

                boolean uploadOk = false;
                // With no media the archive is requested straight away with an empty "list". With
                // media, the files go to the upload manager together with shareHandler, and the
                // share continues through the handler's codes.
                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("info", taskInfo.getShareJson());
                        JSONObject tubanObject = tuban.getShareJson();
                        JSONArray arr = new JSONArray();
                        tubanObject.put("list", arr);
                        jsonObject.put("tb", tubanObject);
                        uploadOk = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, jsonObject.toString(), template.getId(), strErr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strErr.append(e.getMessage());
                    }
                } else {
                    canShareDirect = false;
                    ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
                }

                // Only the direct path posts here. Error text collects in strErr.
                if (canShareDirect) {
                    if (uploadOk) {
                        Message m = new Message();
                        m.what = GALLERY_ARCHIVE_SUCCESS;
                        shareHandler.sendMessage(m);
                    } else {
                        shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Builds the region clause for the upload screen. It is empty unless chosenRegion has a code.
     * Code "620102" with XZQDM f_xzqdm gives " and f_xzqdm like '%620102%'". Values pass through
     * DatabaseUtils.sqlEscapeString, which quotes them and doubles embedded quotes.
     */
    private String getFilterSql() {
        String sqlFilter = "";
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
            String regionCode = chosenRegion.getCode();
            if (TextUtils.isEmpty(regionCode)) {
                return sqlFilter;
            }
            sqlFilter = " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString("%" + regionCode + "%");
        } else  {
            return sqlFilter;
        }

        // Leaves of the filter list are the groups without children plus the children of other
        // groups. If some but not all leaves are chosen, an OR list is added: leaves 'a' and 'b'
        // give "...'%620102%'and ( f_xzqdm = 'a' or f_xzqdm = 'b' )". When all are chosen, or
        // none, no OR list is added.
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            List<RegionEntity> regionEntityListTmp = new ArrayList<>();
            boolean isCanAll = true;
            for (RegionEntity entity : regionFilterList) {
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) {
                        regionEntityListTmp.add(entity);
                    } else {
                        isCanAll = false;
                    }
                } else {
                    for (RegionEntity entity1 : entity.getRegionEntityList()) {
                        if (entity1.isChosen()) {
                            regionEntityListTmp.add(entity1);
                        } else {
                            isCanAll = false;
                        }
                    }
                }
            }
            if (regionEntityListTmp.size() > 0 && !isCanAll) {
                if (sqlFilter.length() != 0) {
                    sqlFilter += "and (";
                }
                StringBuilder areaCodeFilter = new StringBuilder();
                for (RegionEntity entity : regionEntityListTmp) {
                    areaCodeFilter.append(" ").append(XZQDM).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCode()))).append(" or");
                }
                // Each term ends in " or", so cutting the last two characters removes the final
                // "or" and leaves a space before the closing bracket.
                areaCodeFilter.delete(areaCodeFilter.length() - 2, areaCodeFilter.length());
                if (sqlFilter.length() != 0) {
                    sqlFilter += areaCodeFilter.toString();
                    sqlFilter += ")";
                } else {
                    sqlFilter = areaCodeFilter.toString();
                }
            }
        }
        return sqlFilter;
    }

    /**
     * Rebuilds workAreaList from the JSON array saved in preferences file "file_task_region" plus
     * user id, under the task's bizid. An empty value or the text "null" leaves the list empty. x
     * and y are parsed as text with 0.0 as the fallback; the bounds fields are read as numbers.
     */
    private void getOfflineWorkArea() {
        workAreaList.clear();
        String areaJson = (String) SharedPrefrencesUtil.getData(mContext,
                "file_task_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(areaJson)&&!areaJson.equals("null")) {
            try {
                JSONArray jsonArray = new JSONArray(areaJson);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RegionEntity entity = new RegionEntity();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        if (jsonObject.has("code")) {
                            entity.setCode(jsonObject.getString("code"));
                        }
                        if (jsonObject.has("name")) {
                            entity.setName(jsonObject.getString("name"));
                        }
                        if (jsonObject.has("x")) {
                            entity.setLon(StringUtil.getDouble(jsonObject.getString("x"), 0.0));
                        }
                        if (jsonObject.has("y")) {
                            entity.setLat(StringUtil.getDouble(jsonObject.getString("y"), 0.0));
                        }
                        if (jsonObject.has("xmin")) {
                            entity.setXmin(jsonObject.getDouble("xmin"));
                        }
                        if (jsonObject.has("ymin")) {
                            entity.setYmin(jsonObject.getDouble("ymin"));
                        }
                        if (jsonObject.has("xmax")) {
                            entity.setXmax(jsonObject.getDouble("xmax"));
                        }
                        if (jsonObject.has("ymax")) {
                            entity.setYmax(jsonObject.getDouble("ymax"));
                        }
                        // An entry is kept when it has both a code and a name. The child-list test
                        // cannot add more here because the entity is freshly built.
                        if (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName())
                                || CollectionUtil.isNotEmpty(entity.getRegionEntityList())) {
                            workAreaList.add(entity);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                workAreaList.clear();
            }
            if (CollectionUtil.isNotEmpty(workAreaList)) {

            }
        }
    }

    /**
     * Maps the codes in workAreaList to a region tree through the presenter. It returns true when
     * the tree has entries. On an empty result, or with no presenter, it keeps regionEntityList as
     * a non-null empty list.
     */
    private boolean getRegoinData() {
        List<String> stringList = getStrngListFromRegionList(workAreaList);
        if (presenter != null) {
            regionEntityList = presenter.getRegionList(stringList);
        }
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            return true;
        } else {
            regionEntityList = new ArrayList<>();
            return false;
        }
    }

    /**
     * Collects the codes of a region list, skipping null entries and empty codes. The result is
     * empty for a null or empty input.
     */
    private List<String> getStrngListFromRegionList(List<RegionEntity> list) {
        List<String> result = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (RegionEntity entity : list) {
                if (entity != null && !TextUtils.isEmpty(entity.getCode())) {
                    result.add(entity.getCode());
                }
            }
        }
        return result;
    }

    private void getSysFilterAreaData() {
        if (bAreaSysFilter) {
            // The label and list are reset before the background fill. The presenter fills a new
            // list off the UI thread, which then replaces regionFilterList on the UI thread.
            tv_filter_area.setText("全部");
            regionFilterList.clear();
            if (presenter == null || chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                return;
            }
            // The presenter and region code are copied into finals before the thread starts, so
            // the worker uses the values current at the call.
            final ConfigTaskListPresenter filterPresenter = presenter;
            final String regionCode = chosenRegion.getCode();
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<RegionEntity> filterList = new ArrayList<>();
                    filterPresenter.getRegionFilterList(filterList, regionCode, taskInfo.f_granularity, workAreaList);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            regionFilterList.clear();
                            regionFilterList.addAll(filterList);
                        }
                    });
                }
            });
        }
    }

    /**
     * All three receivers are registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this
     * app reach them. The new-message and change receivers are guarded by null checks.
     * unregistBroadcast releases all three and resets them to null.
     */
    private void initBroadcast() {
        mUploadBroadcastReceiver = new UploadBroadcastReceiver();
        ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver, new IntentFilter("task.uploaded"), ContextCompat.RECEIVER_NOT_EXPORTED);

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBroadcastReceiver();
            ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver, new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (configTaskNewMsgReceiver == null) {
            configTaskNewMsgReceiver = new ConfigNewMsgReceiver();
            ContextCompat.registerReceiver(mContext, configTaskNewMsgReceiver, new IntentFilter("new.msg.config"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Empties the tree and redraws the popup adapter, reloads workAreaList from preferences,
     * rebuilds the tree and re-selects the chosen region when the tree is not empty. It then
     * reloads the first page with no search key.
     */
    private void initLocalRegionEntityList() {
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            regionEntityList.clear();
        }
        if (areaFilterAdapter != null) {
            areaFilterAdapter.notifyDataSetChanged();
        }
        getOfflineWorkArea();
        if (getRegoinData()) {
            refreshChosenRegion();
        }
        if (presenter != null) {
            presenter.initDatas(null, mFilterBean);
        }
    }

    /**
     * Fetches the task's work areas from the server on a worker thread and compares their codes
     * with workAreaList. Local [A,B] against online [A,C] differ, so the list is replaced and the
     * tree, chosen region and list are rebuilt on the UI thread. The comparison only checks size
     * and that each online code exists locally, so equal lists cause no reload.
     */
    private void initOnlineRegionEntityList() {
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb=new StringBuffer();
                    ArrayList<RegionEntity> onlineWorkAreaList = new ArrayList<>();
                    if(mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,onlineWorkAreaList,sb)){
                        List<String> stringList1 = getStrngListFromRegionList(onlineWorkAreaList);
                        List<String> stringList2 = getStrngListFromRegionList(workAreaList);
                        int size1 = stringList1.size();
                        int size2 = stringList2.size();
                        boolean update = false;
                       if (size1 != size2) {
                            update = true;
                        } else {
                            for (String string1 : stringList1) {
                                boolean isTrue = false;
                                for (String string2 : stringList2) {
                                    if (string1.equals(string2)) {
                                        isTrue = true;
                                        break;
                                    }
                                }
                                if (!isTrue) {
                                    update = true;
                                    break;
                                }
                           }
                        }
                       if (update) {
                            // workAreaList is replaced on the worker before the UI rebuild is
                            // posted. The fetched list is not written back to preferences here.
                            workAreaList.clear();
                            workAreaList.addAll(onlineWorkAreaList);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getRegoinData()) {
                                        refreshChosenRegion();
                                    }
                                    if (presenter != null) {
                                        presenter.initDatas(null, mFilterBean);
                                    }
                                }
                            });
                        }
                    }
                 }
            });
        }
    }

    /**
     * Inflates the layout only when rootView is null, then looks up every view. The option
     * TextViews are added to dczfFilterViews in panel order, and each toggles its own selected
     * state when tapped. The main list gets a vertical LinearLayoutManager and the area grid two
     * columns.
     */
    private void initUi(){
        if(rootView == null){
            LayoutInflater inflate = LayoutInflater.from(mContext);
            rootView = (ViewGroup)inflate.inflate(R.layout.config_task_list_layout, null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);  //标题头布局
        titleBack = (LinearLayout)rootView.findViewById(R.id.title_back);  //返回按钮
        titleTv = (TextView)rootView.findViewById(R.id.title_tv);   //标题名称
        view_title_right = rootView.findViewById(R.id.title_right);  //设置地图和列表显示
        tv_title_right = (TextView)rootView.findViewById(R.id.title_tv_map_list);  //地图/列表
        iv_title_right = (ImageView)rootView.findViewById(R.id.title_iv_map_list);  //地图/列表ICON
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);
        viewAllSelect = rootView.findViewById(R.id.title_all_select);  //批处理全选
        ivAllSelect = (ImageView)rootView.findViewById(R.id.title_iv_all_select);  //全选图标
        tvAllSelect = (TextView)rootView.findViewById(R.id.title_tv_all_select);  //全选文本
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);
        configTaskListEtKey = (GwEditText)rootView.findViewById(R.id.config_task_list_et_key);
        configTaskListTvSearch = (TextView)rootView.findViewById(R.id.config_task_list_tv_search);

        iv_manage = rootView.findViewById(R.id.iv_manage);

        //搜索区域视图
        view_search = rootView.findViewById(R.id.view_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        //工作区域视图
        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area= (TextView)rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = (ImageView)rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area= (TextView)rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area =(ImageView)rootView.findViewById(R.id.iv_filter_area);
        tv_start_search =rootView.findViewById(R.id.tv_start_search);

        //管理区域视图
        view_mangage_tips =rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = (TextView)rootView.findViewById(R.id.tv_sel_num);

        configTaskSortTime = (LinearLayout)rootView.findViewById(R.id.config_task_sort_time); //按照时间排序
        configTaskSortTimeTv = (TextView)rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = (ImageView)rootView.findViewById(R.id.config_task_sort_time_iv);

        //图斑
        view_task_tb_all = (RelativeLayout)rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = (TextView)rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        view_task_tb_my = (RelativeLayout)rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = (TextView)rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = (LinearLayout)rootView.findViewById(R.id.config_task_filter);  //筛选按钮
        tvFilter = (TextView)rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = (ImageView)rootView.findViewById(R.id.config_task_filter_iv);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        configTaskListRecycler = (RecyclerView)rootView.findViewById(R.id.config_task_list_recycler);

        configTaskListBottomLayout = (LinearLayout)rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = (LinearLayout)rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = (TextView)rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = (LinearLayout)rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = (TextView)rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        configTaskListManageLayout = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_receive);

        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));

        //初始化调查走访视图
        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);
        // The option lists are emptied first because destroyLayout clears them and the next
        // inflate adds the new views again.
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);
        lyFilterDczf = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleDczfStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivDczfLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentDczfStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        tvDczfWdc = rootView.findViewById(R.id.tv_dczf_wdc);
        dczfFilterViews.add(tvDczfWdc);
        tvDczfYdc = rootView.findViewById(R.id.tv_dczf_ydc);
        dczfFilterViews.add(tvDczfYdc);
        tvDczfBcdc = rootView.findViewById(R.id.tv_dczf_bcdc);
        dczfFilterViews.add(tvDczfBcdc);
        lyTitleDczfStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivDczfLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentDczfStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        tvDczfWtj = rootView.findViewById(R.id.tv_dczf_wtj);
        dczfFilterViews.add(tvDczfWtj);
        tvDczfYtj = rootView.findViewById(R.id.tv_dczf_ytj);
        dczfFilterViews.add(tvDczfYtj);
        ly_title_zjd_tdyt = rootView.findViewById(R.id.ly_title_zjd_tdyt);
        iv_zjd_tdyt = rootView.findViewById(R.id.iv_zjd_tdyt);
        ly_content_zjd_tdyt = rootView.findViewById(R.id.ly_content_zjd_tdyt);
        ly_title_zjd_qlrlx = rootView.findViewById(R.id.ly_title_zjd_qlrlx);
        iv_zjd_qlrlx = rootView.findViewById(R.id.iv_zjd_qlrlx);
        ly_content_zjd_qlrlx = rootView.findViewById(R.id.ly_content_zjd_qlrlx);
        dczfFilterViews.add(rootView.findViewById(R.id.tv_nczjd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ggssnyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ywcsyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_kjyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_qt));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_gr));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_dw));
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);

        for (View view: dczfFilterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }


        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext,2));
    }

    /**
     * Builds the adapters once, while commomAdapter is null. destroyLayout resets it, so the next
     * initData picks an adapter type for the new task: 1 for zjd, 2 for dcwy and 0 otherwise. The
     * load-more listener reads presenter at call time, which lets initData create the presenter
     * after this runs.
     */
    private void initRecycler(){
        if(commomAdapter == null) {
            ConfigTuBanListAdapter configTuBanListAdapter;
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                configTuBanListAdapter = new ConfigTuBanListAdapter(1,taskInfo);
            } else if (taskInfo != null && "dcwy".equals(taskInfo.f_remark)) {
                configTuBanListAdapter = new ConfigTuBanListAdapter(2,taskInfo);
            } else {
                configTuBanListAdapter = new ConfigTuBanListAdapter(0,taskInfo);
            }
            commomAdapter = configTuBanListAdapter;
            loadMoreAdapter = new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ConfigTaskTuban itemData, int pos) {
                    // In batch mode a tap only selects, through onSelectClick, so opening the
                    // editor is skipped.
                    if(commomAdapter.isManager()){
                        return;
                    }
                    String f_id = null;
                    for(TaskField field:itemData.getTaskFields()){
                        if(field.f_fieldname.equals("f_id")){
                            f_id = (String) field.getValue();
                            break;
                        }
                    }

                    // A row without f_id cannot be opened, because its file folder and database
                    // lookups are keyed by that id.
                    if(f_id == null){
                        ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        return;
                    }

                    // Makes sure the row's folder CONFIG_TASK_PATH/bizid/f_id exists and is
                    // prepared, then hides this list. The editor opens with a create flag of
                    // false.
                    File noBackDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File noBackFile = new File(noBackDir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + f_id);
                    if(!noBackFile.exists()){
                        noBackFile.mkdirs();
                    }
                    String noBackImagePath = noBackFile.getAbsolutePath();
                    FileUtil2.prepareDir(noBackImagePath);
                    hiddenLayout();

                    String defDBName = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    if(taskInfo.isUseNewDetail()){
                        mUiMgr.getConfigTaskTubanNewDetailMgr2().showLayout(taskInfo,itemData,defDBName,false,false);
                    }else{
                        mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo,itemData,defDBName,false,false);
                    }
                }

                @Override
                public void onShareClick(ConfigTaskTuban itemData, int pos) {
                    showSharePopupWindow(rootView, itemData);
                }

                @Override
                public void onSwipedExpand() {
                    // A swipe enters batch mode the same way as the manage button, including the
                    // refusal during a search.
                    if(view_search.getVisibility() == View.VISIBLE){
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }

                    int selCount = 0;
                    Iterator<String> iterator = tubanMap.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        if(tubanMap.get(key).isChose()){
                            selCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selCount) + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);

                    if(configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSwipedClose() {

                }

                @Override
                public void onSelectClick(ConfigTaskTuban itemData, int pos) {
                    // pos indexes tuben, which holds the same objects as the map, so toggling here
                    // changes the flag the count loop reads. Unticking any row turns off the
                    // whole-list mark; ticking the last row does not turn it on. Only that row is
                    // redrawn.
                    tuben.get(pos).setChose(!tuben.get(pos).isChose());
                    if(!tuben.get(pos).isChose()){
                        ivAllSelect.setSelected(false);
                    }

                    int selCount = 0;
                    Iterator<String> iterator = tubanMap.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        if(tubanMap.get(key).isChose()){
                            selCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selCount) + "项");

                    if(configTaskListRecycler.isComputingLayout()){
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(pos);
                            }
                        });
                    }else{
                        loadMoreAdapter.notifyItemChanged(pos);
                    }
                }

                @Override
                public void onDeleteClick(ConfigTaskTuban itemData,int pos) {
                    // Rows whose f_ismycreate is 0 were assigned by the system and cannot be
                    // deleted here. The value is cast to int, so the field has to hold an Integer.
                    int canDel = 1;
                    for(TaskField field:itemData.getTaskFields()){
                        if(field.f_fieldname.equals("f_ismycreate")){
                            if((int)field.getValue() == 0){
                                canDel = 0;
                            }
                        }
                    }

                    if(canDel == 0){
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }

                    showComfrimDlg("是否确定删除？", new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(ConfirmDialog dlg) {
                            dlg.dismiss();

                            StringBuffer errMsg = new StringBuffer();
                            boolean ret = presenter.deleteConfigTaskTuban(itemData,errMsg);
                            if(!ret){
                                ToastUtil.showMsg(mContext, errMsg.toString());
                                return;
                            }

                            // After the database delete succeeds, the row is removed from tuben by
                            // position and from tubanMap by its f_id text, and the tab counts are
                            // refreshed.
                            tuben.remove(pos);
                            for (TaskField field : itemData.getTaskFields()) {
                                if ("f_id".equals(field.f_fieldname)) {
                                    tubanMap.remove(String.valueOf(field.getValue()));
                                    break;
                                }
                            }
                            loadMoreAdapter.notifyDataSetChanged();
                            refreshTaskNum();
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dlg) {
                            dlg.dismiss();
                        }
                    });
                }
            });

            // The loading footer uses R.layout.item_loading. When the user reaches the end, the
            // presenter is asked for the next page with the current key, the rows already shown
            // and the current filter. onLoadMoreResult receives the result.
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener()
            {
                @Override
                public void onLoadMoreRequested(){
                    presenter.loadMoreDatas(taskInfo,configTaskListEtKey.getText().toString(),tuben,mFilterBean);
                }
            });
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }
    }

    /**
     * Registers media files found under CONFIG_TASK_PATH/media/<rowId>/ that the database does not
     * know yet. Each subfolder name is treated as a row id and only folders with a matching row
     * are processed. A list refresh runs once at the end if any row changed.
     */
    private void rebackMediaFile() {
        String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File file = new File(mediaPath);
        if(file.exists() && file.isDirectory()){
            String[] str = file.list();
            if(str != null && str.length != 0){
                //目录存在并且有子文件夹
                boolean isRefresh = false;
                for(String taskId : str){
                    File dir = new File(mediaPath + File.separator +taskId);
                    if(dir.exists() && dir.isDirectory()){
                        String[] files = dir.list();
                        if(files != null && files.length != 0){
                            if(presenter != null){
                                boolean isChecked = false;
                                //查找任务对象
                                ConfigTaskTuban bean = presenter.selectDataById(taskId);
                                if(bean != null){
                                    //影像资料
                                    for(String str1 : files){
                                        List<Media> mlist = presenter.checkMediaExistByLocalPath(str1);
                                        if(CollectionUtil.isEmpty(mlist)){
                                            // A new media record gets a UUID and the current epoch
                                            // milliseconds. Its server path is
                                            // media/<user>/<rowId>/<millis>/<type>/<uuid>.<ext>,
                                            // with type 2 and mp4 for names ending in mp4 and type
                                            // 1 and jpg otherwise.
                                            long time = System.currentTimeMillis();
                                            Media media = new Media();
                                            media.setId(UUID.randomUUID().toString());
                                            media.setGalleryOrDailyTaskId(taskId);
                                            media.setLocalPath(mediaPath + File.separator + taskId + File.separator + str1);
                                            media.setTime(String.valueOf(time));
                                            if(str1.endsWith("mp4")){
                                                //视频
                                                media.setType(2);
                                            }else{
                                                //照片
                                                media.setType(1);
                                            }
                                            media.setServerpath(
                                                    String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                                                            mApp.getUserID(), taskId, media.getTime(), media.getType(), media.getId(), media.getType() == 2 ? "mp4" : "jpg"));
                                            presenter.insertMedia(media,strErr);
                                            isChecked = true;
                                        }else{
                                            //检查type是否正确
                                            Media item = mlist.get(0);
                                            // A known file whose name ends in mp4 but whose record
                                            // is not type 2 is corrected to type 2.
                                            if(str1.endsWith("mp4") && item.getType() != 2){
                                                presenter.updateMediaType(2, " f_id = ? ", new String[]{item.getId()});
                                            }
                                        }
                                    }
                                    if(isChecked){
                                        //有新增媒体时检查图斑状态，状态为2则改为3
                                        String f_status = null;
                                        String f_id = null;
                                        String f_shape = null;
                                        for(TaskField taskField : bean.getTaskFields()){
                                            if("f_status".equals(taskField.f_fieldname)){
                                                f_status = String.valueOf(taskField.getValue());
                                            }
                                            if("f_id".equals(taskField.f_fieldname)){
                                                f_id = String.valueOf(taskField.getValue());
                                            }
                                            if("f_shape".equals(taskField.f_fieldname)){
                                                f_shape = String.valueOf(taskField.getValue());
                                            }
                                        }
                                        // The status change applies only when the row also has a
                                        // non-empty shape and id. f_ismy is set to 1 along with
                                        // it, and only a successful update marks the list for
                                        // refresh.
                                        if("2".equals(f_status) && !TextUtils.isEmpty(f_shape) && !TextUtils.isEmpty(f_id)){
                                            for(TaskField taskField : bean.getTaskFields()){
                                                if("f_status".equals(taskField.f_fieldname)){
                                                    taskField.setValue(3);
                                                }
                                                if("f_ismy".equals(taskField.f_fieldname)){
                                                    taskField.setValue(1);
                                                }
                                            }
                                            if(presenter.updateTuban(bean, "f_id =? ", new String[]{f_id})){
                                                isRefresh = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if(isRefresh){
                    refreshData();
                }
            }
        }
    }

    private void recheckWorkArea(){

    }

    /**
     * 确定chosenRegion
     */
    private void refreshChosenRegion() {
        // With an empty tree, the saved choice, the task config's workArea and areaCode, and the
        // label are all cleared and the method returns before any counts are refreshed.
        if(CollectionUtil.isEmpty(regionEntityList)){
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid,"");
            LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(config != null){
                config.workArea = "";
                config.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(config);
            }
            tv_chosen_area.setText("无");
            if(areaFilterAdapter != null){
                areaFilterAdapter.notifyDataSetChanged();
            }
            return;
        }
        boolean bFound = false;
        // Searches the third level for the saved code. A match replaces chosenRegion with the
        // tree's own object, so its chosen flag is the one the popups draw, and it marks the two
        // parents. The first two levels are unflagged along the way.
        if(chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName())){
            for(RegionEntity regionEntity : regionEntityList){
                regionEntity.setChosen(false);
                if(!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())){
                    for(RegionEntity middleListProfes : regionEntity.getRegionEntityList()){
                        middleListProfes.setChosen(false);
                        if(!CollectionUtil.isEmpty(middleListProfes.getRegionEntityList())){
                            for(RegionEntity morkName : middleListProfes.getRegionEntityList()){
                                morkName.setChosen(false);
                                if(chosenRegion.getCode().equals(morkName.getCode())){
                                    chosenRegion = morkName;
                                    morkName.setChosen(true);
                                    middleListProfes.setChosen(true);
                                    regionEntity.setChosen(true);
                                    bFound = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        //未找到时，缺省选择第一个
        if(!bFound){
            // Without a match, the first leaf under the first branch is chosen, if that branch
            // reaches three levels. Otherwise chosenRegion keeps its earlier value, possibly null.
            if(CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) &&
                    CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())){
                regionEntityList.get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
            }
        }
        // A resolved region is saved to preferences as JSON and into the task config's workArea
        // and areaCode, and the label shows its name. The counts, the system filter list and the
        // open popup's list are then refreshed.
        if(chosenRegion != null){
            //保存
            SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
            LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(config != null){
                config.workArea = chosenRegion.getName();
                config.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(config);
            }
            String chosenName = chosenRegion.getName();
            tv_chosen_area.setText(chosenName);
        }else{
            tv_chosen_area.setText("无");
        }
        refreshTaskNum();
        //刷新区域筛选
        getSysFilterAreaData();
        refreshFilterRecycler();
    }

    /**
     * Rebuilds the open work-area popup's list over regionEntityList, but only while that popup's
     * recycler exists and is visible. Each top region shows its middle and leaf levels in an
     * expanded ExpandableListView.
     */
    private void refreshFilterRecycler(){
        if(recycler_filter_area1 != null && recycler_filter_area1.getVisibility() == View.VISIBLE) {
            (areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(ItemViewHolder holder, final RegionEntity parentTitle, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(parentTitle.getName()));
                    ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    final ExpandableListView elv_area = (ExpandableListView) holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(parentTitle.getRegionEntityList())) {
                                    elv_area.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }

                        }
                    });
                    if (CollectionUtil.isNotEmpty(parentTitle.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter adapter = new RegionExpandAdapter(parentTitle.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // Picking a leaf that is not yet chosen unflags the whole tree and
                                // flags the path to the leaf with the same code. It then saves it
                                // as chosenRegion in preferences and the task config, and
                                // dismisses the popup 50 ms later, where the dismiss listener
                                // reloads. Picking the already chosen leaf only consumes the
                                // click.
                                RegionEntity worker = parentTitle.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                if(!worker.isChosen()){
                                    //选择其他区域
                                    for(RegionEntity regionEntity : regionEntityList){
                                        regionEntity.setChosen(false);
                                        for(RegionEntity middleListProfes : regionEntity.getRegionEntityList()){
                                            middleListProfes.setChosen(false);
                                            for(RegionEntity morkName : middleListProfes.getRegionEntityList()){
                                                morkName.setChosen(false);
                                                if(morkName.getCode().equals(worker.getCode())){
                                                    regionEntity.setChosen(true);
                                                    middleListProfes.setChosen(true);
                                                    morkName.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    worker.setChosen(true);
                                    notifyDataSetChanged();
                                    adapter.notifyDataSetChanged();
                                    chosenRegion = worker;

                                    SharedPrefrencesUtil.saveData(ConfigTaskListMgr.this.mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if(config != null){
                                        config.workArea = chosenRegion.getName();
                                        config.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(config);
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    },50);
                                }
                                return true;
                            }
                        });
                        elv_area.setAdapter(adapter);
                        for (int i = 0; i < parentTitle.getRegionEntityList().size(); i++) {
                            elv_area.expandGroup(i);
                        }
                    } else {
                        elv_area.setVisibility(View.GONE);
                    }
                }
            }).setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
    }

    /**
     * 刷新更新筛选图标
     */
    private void refreshFilterView() {
        // With any filter set, the label reads "有筛选" in orange and tv_filter_num shows "共筛选出N条", N
        // being the current size of tuben, then hides it 2 seconds later on the main thread.
        // Without filters the label returns to "筛选" in grey.
        if(mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0){
            //筛选了
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
            //刷新筛选状态
            tv_filter_num.setText("共筛选出" + tuben.size() + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            Observable.timer(2L,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    tv_filter_num.setVisibility(View.GONE);
                }
            });
        }else{
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            //刷新筛选状态
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    /**
     * Handles f_xzqdmsys for two fixed task ids. If the column is missing, it is added on a worker
     * thread, recorded in taskFields, the list reloads and the region-filter UI is switched on. If
     * the column exists, codes are filled from f_tbbh and the list reloads. Other tasks only
     * refresh codes when the column exists.
     */
    private void refreshGuangxiData() {
        boolean hasXzqdmsys = false;
        for(TaskField field : taskFields){
            if("f_xzqdmsys".equals(field.f_fieldname)){
                //该任务有系统用行政区代码字段
                hasXzqdmsys = true;
                break;
            }
        }
        if("da876561-3b50-4b54-a03c-0df50b3806a2".equals(taskInfo.f_bizid) || "2e05b4dd-457a-44d0-ac86-d390bd2f8319".equals(taskInfo.f_bizid)){
            if(presenter == null){
                return;
            }
            // The early return after starting the worker keeps refreshLocalXzqsmsys from running
            // before the column exists. The worker calls it itself once the column has been added.
            if(!hasXzqdmsys){
                if(mProgress == null){
                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgress.setTitle("正在升级处理数据，请稍候");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        if(presenter.alterFieldXzqdmsys(strErr)){
                            TaskField tb = new TaskField();
                            tb.f_tablename = taskInfo.f_tablename;
                            tb.f_fieldname = "f_xzqdmsys";
                            tb.f_alias = "行政区代码-系统用";
                            tb.f_fieldtype = "NVARCHAR";
                            tb.f_length = 20;
                            tb.f_precision = "";
                            tb.f_nullable = 0;
                            tb.f_order = "18";
                            tb.f_isbase = 0;
                            tb.f_isoutwork = 0;
                            tb.f_isedit = 0;
                            tb.f_metadata = "";
                            taskFields.add(tb);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.dismiss();
                                        mProgress = null;
                                    }
                                    presenter.initDatas(null, mFilterBean);
                                    regionFilterList.clear();
                                    bAreaSysFilter = false;
                                    for(TaskField field : taskFields){
                                        // After the column is added, the field list is scanned
                                        // again so XZQDM and bAreaSysFilter switch to f_xzqdmsys
                                        // and the filter entry appears.
                                        if("f_xzqdmsys".equals(field.f_fieldname)){
                                            //该任务有系统用行政区代码字段
                                            bAreaSysFilter = true;
                                            XZQDM = "f_xzqdmsys";
                                            break;
                                        }
                                    }
                                    if(bAreaSysFilter){
                                        view_filter_area_sys.setVisibility(View.VISIBLE);
                                        tv_filter_area.setText("全部");
                                        getSysFilterAreaData();
                                    }else{
                                        view_filter_area_sys.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                            refreshLocalXzqsmsys();
                        }else{
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.dismiss();
                                        mProgress = null;
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }else{
                if(presenter.updateXzqdmsysByTbbh(strErr)){
                    presenter.initDatas(null, mFilterBean);
                }
            }
        }else{
            if(!hasXzqdmsys){
                return;
            }
        }
        refreshLocalXzqsmsys();
    }

    /**
     * On a worker thread, fills f_xzqdmsys for rows created on this device whose code is missing
     * or invalid. It uses the server's village lookup at the centre of the row's shape. Errors
     * collect in strErr, and the list is not reloaded here.
     */
    private void refreshLocalXzqsmsys(){
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> cacheTubans = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(cacheTubans)) {
                    for (ConfigTaskTuban cacheTuban : cacheTubans) {
                        int needCount = 3;
                        int getCount = 0;
                        String wkt = null;
                        String fid = null;
                        String xzqdm = null;
                        // Scans the fields until f_shape, f_id and f_xzqdmsys have all been seen.
                        // Their values are cast to String, so these columns must hold text.
                        for (TaskField field : cacheTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_shape")) {
                                if (field.getValue() == null) {
                                    wkt = null;
                                } else {
                                    wkt = (String)field.getValue();
                                }
                                getCount++;
                            } else if (field.f_fieldname.equals("f_id")) {
                                if (field.getValue() == null) {
                                    fid = null;
                                } else {
                                    fid = (String) field.getValue();
                                }
                                getCount++;
                            }else if(field.f_fieldname.equals("f_xzqdmsys")){
                                if (field.getValue() == null) {
                                    xzqdm = null;
                                } else {
                                    xzqdm = (String)field.getValue();
                                }
                                getCount++;
                            }

                            if(getCount == needCount){
                                break;
                            }
                        }
                        // Only tubans without a valid 12-digit numeric code are resolved again from their center point
                        if((xzqdm== null||xzqdm.length() != 12 || !StringUtil.isNumeric(xzqdm))&&!TextUtils.isEmpty(wkt)&&!TextUtils.isEmpty(fid)) {
                            // "620102001001" is kept. null, "6201" or twelve characters that are
                            // not all digits are looked up again. The centre point of the shape's
                            // WKT is converted with PubDef.GeoPointToMapPos84 before the server
                            // lookup, and an empty answer leaves the row unchanged.
                            GeoPoint geoPoint = MapUtil.getCenterPoint(wkt);
                            if (geoPoint != null) {
                                MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                                StringBuffer sb=new StringBuffer();
                                if(mApp.getSurveyLogic().getVillageCode(sb, mapPos.getX(),mapPos.getY(),strErr)) {
                                    if(sb.length()>0) {
                                        String xzqsm = sb.toString();
                                        presenter.updateXzqdmsys(fid, xzqsm, strErr);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Batch mode sets the title to "批量操作", hides the map toggle and swaps in the manage bar. The
     * claim button appears only for tasks with f_mode 2 while the All tab is selected. Entering
     * batch mode also turns off the whole-list mark. Leaving restores the task name and the normal
     * bottom bar.
     */
    private void refreshManageView(boolean needShow) {
        if (needShow) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            if (taskInfo.f_mode == 2&&view_task_tb_all.isSelected()){
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            }else{
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            ivAllSelect.setSelected(false);
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }

        viewAllSelect.setVisibility(View.GONE);
    }

    /**
     * With a chosen region, the tab counts are scoped to its code and the system filter list.
     * Otherwise they are totals for the task. Nothing changes when there is no presenter.
     */
    private void refreshTaskNum() {
        if (presenter != null) {
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                tv_task_tb_all.setText("全部(" + presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList) + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList) + ")");
            } else {
                tv_task_tb_all.setText("全部(" + presenter.getTubanSize() + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSize() + ")");
            }
        }
    }

    private void refreshTimeSortView() {
        // Desc shows the drop icon and Asc the rise icon. Any other SortType falls back to the
        // neutral sort icon.
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * Inflates a new full-screen popup on each call. It shows the empty tip when the tree is
     * empty, and otherwise the same three-level list as refreshFilterRecycler. The request button
     * is hidden for dcwy tasks or tasks without a configured work area.
     */
    private void showAreaPopWindow(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = view.findViewById(R.id.task_filter_area_recyclerview);

        View view_empty_tips = view.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = view.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = view.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = view.findViewById(R.id.tv_area_sel_request);
        if("dcwy".equals(taskInfo.f_remark)||!taskInfo.configWorkArea()){
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        // The last constructor argument makes the popup focusable, so it takes key events,
        // including back, while it is open.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        if (CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            (areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {

                @Override
                protected void convert(ItemViewHolder holder, RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    ImageView iv_parent_level = holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    ExpandableListView elv_area = holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()))
                                    elv_area.setVisibility(View.VISIBLE);
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });
                    if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView expandableListView, View view1, int groupPosition, int childPosition, long l) {
                                RegionEntity regionEntity1 = regionEntity.getRegionEntityList().get(groupPosition);
                                RegionEntity regionEntity2 = regionEntity1.getRegionEntityList().get(childPosition);
                                // The same leaf-selection rule as refreshFilterRecycler: the tree
                                // is unflagged, the path to the picked leaf is flagged and the
                                // choice is saved. The dismissal is posted 50 ms later and the
                                // dismiss listener below does the reload.
                                if (!regionEntity2.isChosen()) {
                                    for (RegionEntity regionEntity3 : regionEntityList) {
                                        regionEntity3.setChosen(false);
                                        for (RegionEntity regionEntity4 : regionEntity3.getRegionEntityList()) {
                                            regionEntity4.setChosen(false);
                                            for (RegionEntity regionEntity5 : regionEntity4.getRegionEntityList()) {
                                                regionEntity5.setChosen(false);
                                                if (regionEntity5.getCode().equals(regionEntity2.getCode())) {
                                                    regionEntity3.setChosen(true);
                                                    regionEntity4.setChosen(true);
                                                    regionEntity5.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    regionEntity2.setChosen(true);
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = regionEntity2;
                                    SharedPrefrencesUtil.saveData(ConfigTaskListMgr.this.mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (lownerConfigInfo != null) {
                                        lownerConfigInfo.workArea = chosenRegion.getName();
                                        lownerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                return true;
                            }
                        });
                        elv_area.setAdapter(regionExpandAdapter);
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            elv_area.expandGroup(i);
                        }
                    } else {
                        elv_area.setVisibility(View.GONE);
                    }

                }
            }).setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requesting more work area needs an online login and a network.
                // RegionMultiSelectActivity is started with request code 223; maxLevel is the task
                // granularity, or 3 when that is 0.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                intent.putExtra("maxLevel", taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the arrow flips back. If a region with a code is chosen, the tree
                // selection is re-resolved, the label is set and the first page reloads with the
                // current key.
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode()))
                    return;
                refreshChosenRegion();
                if (chosenRegion == null)
                    return;
                String areaName = chosenRegion.getName();
                tv_chosen_area.setText(areaName);
                if (presenter != null)
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });
        // For tasks that configure a work area, other than dcwy, opening the popup also refreshes
        // the area list from the server and asks MainActivity to fetch the task's messages.
        if(!"dcwy".equals(taskInfo.f_remark)&&taskInfo.configWorkArea()) {
            initOnlineRegionEntityList();
            ((MainActivity) mContext).fetchMessagesAsync(taskInfo.f_bizid, false);
        }
    }

    private void showComfrimDlg(String info, ConfirmDialog.ConfirmDialogListener listener){
        // The dialog's buttons read "否" for the negative action and "是" for the positive one.
        // setSize is applied after show.
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext,null,info, 2);
        confirmDialog.setListener(listener);
        confirmDialog.setButtonTexts("否","是");
        confirmDialog.show();
        confirmDialog.setSize(0.85,0.22);
    }

    /**
     * Runs the presenter's state update only for tasks reporting isGdzldj or isGdhc. Errors go to
     * strErr.
     */
    private void refreshTaskGdzldjState(){
        if(taskInfo.isGdzldj() || taskInfo.isGdhc()) {
            if(presenter!=null) {
                presenter.updateGdzldjState(strErr);
            }
        }
    }

    /**
     * The same task kinds get the collection-time update, which also reports errors into strErr.
     */
    private void refreshTaskGdzldjCjsj(){
        if(taskInfo.isGdzldj() || taskInfo.isGdhc()) {
            if(presenter!=null) {
                presenter.updateGdzldjCjsj(strErr);
            }
        }
    }

    /**
     * Only zjd tasks have f_ywbh filled through updateZjdYwbhByFid.
     */
    private void refreshTaskZjdYwbh(){
        if("zjd".equals(taskInfo.f_remark)) {
            if(presenter!=null) {
                presenter.updateZjdYwbhByFid(strErr);
            }
        }
    }

//当前选择的行政区
    private void showSharePopupWindow(View anchor, ConfigTaskTuban tuban)
    {
        // Builds the share popup for one row. It binds dataManager to that row's table and fields
        // and records its key values in tuBanKeyValue. The archive option is handled by
        // ListShareClickListener, which receives this manager and the popup's views. The workmates
        // option opens ShareActivity with type 7.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_workmates = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_workmates = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);
        hasCloud = false;
        hasShape = false;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
        List<TaskField> list = tuban.getTaskFields();
        tuBanKeyValue.clear();
        for (TaskField field : list)
        {
            if (field.f_fieldname.equals("f_id"))
            {
                // Text fields are cast to String with null kept as null, while f_tbmc goes through
                // String.valueOf, so a null name is stored as the text "null".
                tuBanKeyValue.put("f_id", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_shape"))
            {
                tuBanKeyValue.put("f_shape", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_shape1"))
            {
                tuBanKeyValue.put("f_shape1", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_requestid"))
            {
                tuBanKeyValue.put("f_requestid", field.getValue() == null ? null : (String) field.getValue());
            }
            else if (field.f_fieldname.equals("f_tbmc"))
            {
                tuBanKeyValue.put("f_tbmc", String.valueOf(field.getValue()));
            }
        }
        if ((tuBanKeyValue.get("f_shape") != null && !tuBanKeyValue.get("f_shape").equals("")) || (tuBanKeyValue.get("f_shape1") != null && !tuBanKeyValue.get("f_shape1").equals("")))
        {
            hasShape = true;
        }
        // Cloud results are only looked up for rows with a shape and a request id. hasCloud
        // becomes true at the first stored service whose state is 1.
        if (hasShape && !TextUtils.isEmpty(tuBanKeyValue.get("f_requestid")))
        {
            CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
            cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
            CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
            if (cloudDbManager.getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr))
            {
                if (CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices()))
                {
                    for (CloudService service : cloudServiceRoot.getCloudServices())
                    {
                        if (service.state == 1)
                        {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }

        }
        ly_share_archive.setSelected(false);
        ListShareClickListener listShareClickListener = new ListShareClickListener(this, ly_share_archive, ly_refresh, ly_template, tuban, recyclerView, btn_confirm);
        ly_share_archive.setOnClickListener(listShareClickListener);
        ly_share_workmates.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 7, taskInfo, tuban);
            }
        });
        // A tap on the popup's background closes it.
        popView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Opens the system region filter. If the list is empty while a region is chosen,
     * getSysFilterAreaData starts filling it on a worker thread. A flat list, whose first entry
     * has no children, is shown as a tick list. A two-level list is shown as expandable groups.
     */
    private void showSysAreaPopWindow(View anchor)
    {
        if (CollectionUtil.isEmpty(regionFilterList))
        {
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()))
            {
                getSysFilterAreaData();
            }
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys = contentView.findViewById(R.id.elv_area_sys);
        View view_empty_tips = contentView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = contentView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = contentView.findViewById(R.id.tv_area_sel_request);
        Button btnSelectAll = contentView.findViewById(R.id.btn_select_all);
        Button btn_confirm = contentView.findViewById(R.id.btn_confirm);
        if ("dcwy".equals(taskInfo.f_remark) || !taskInfo.configWorkArea())
        {
            tv_area_sel_request.setVisibility(View.GONE);
        }
        areaPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (CollectionUtil.isEmpty(regionFilterList))
        {
            view_empty_tips.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        }
        else
        {
            view_empty_tips.setVisibility(View.GONE);
            if (CollectionUtil.isEmpty(regionFilterList.get(0).getRegionEntityList()))
            {
                //VIEW显示切换
                recyclerView.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                (areaSysAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys)
                {
                    @Override
                    protected void convert(ItemViewHolder holder, RegionEntity entity, int position)
                    {
                        View view = holder.itemView;
                        TextView regionTv = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView chosenIv = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        regionTv.setText(String.valueOf(entity.getName()));
                        chosenIv.setSelected(entity.isChosen());
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Tapping a flat entry toggles its chosen flag directly in
                                // regionFilterList and redraws the list.
                                entity.setChosen(!entity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).setItems(regionFilterList);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(areaSysAdapter);
            }
            else
            {
                //VIEW显示切换
                recyclerView.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);
                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener()
                {
                    @Override
                    public void onGroupChosen(int groupPos)
                    {
                        // Toggling a group sets all its children to the group's new state. The
                        // bounds check ignores positions beyond the list.
                        if (groupPos < regionFilterList.size())
                        {
                            regionFilterList.get(groupPos).setChosen(!regionFilterList.get(groupPos).isChosen());
                            if (CollectionUtil.isNotEmpty(regionFilterList.get(groupPos).getRegionEntityList()))
                            {
                                for (RegionEntity item : regionFilterList.get(groupPos).getRegionEntityList())
                                {
                                    item.setChosen(regionFilterList.get(groupPos).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onGroupExpand(int groupPos)
                    {
                        // Tapping a group's expand area collapses it when open and expands it when
                        // closed.
                        if (groupPos < regionFilterList.size())
                        {
                            if (elv_area_sys.isGroupExpanded(groupPos))
                            {
                                elv_area_sys.collapseGroup(groupPos);
                            }
                            else
                            {
                                elv_area_sys.expandGroup(groupPos);
                            }
                        }
                    }

                });
                elv_area_sys.setGroupIndicator(null);
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
                {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
                    {
                        // Toggling a child recomputes the parent: it is chosen only when all its
                        // children are. For three children with two chosen, choosing the third
                        // marks the group chosen, and unchoosing any child unmarks it.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        //子级状态发生改变时，判断父级是否选中
                        boolean ifParentChosen = regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen();
                        if (ifParentChosen)
                        {
                            for (RegionEntity item : regionFilterList.get(groupPosition).getRegionEntityList())
                            {
                                if (!item.isChosen())
                                {
                                    ifParentChosen = false;
                                    break;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(ifParentChosen);
                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                // 设置适配器data
                elv_area_sys.setAdapter(expandAdapter);
            }
        }

        btnSelectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If every top entry is chosen, all entries and children are unchosen; otherwise
                // all are chosen. The visible adapter is then redrawn.
                if (CollectionUtil.isNotEmpty(regionFilterList))
                {
                    boolean ifAllChosen = true;
                    for (RegionEntity item : regionFilterList)
                    {
                        if (!item.isChosen())
                        {
                            ifAllChosen = false;
                            break;
                        }
                    }
                    for (RegionEntity item : regionFilterList)
                    {
                        item.setChosen(!ifAllChosen);
                        if (CollectionUtil.isNotEmpty(item.getRegionEntityList()))
                        {
                            for (RegionEntity region : item.getRegionEntityList())
                            {
                                region.setChosen(!ifAllChosen);
                            }
                        }
                    }
                    if (recyclerView.getVisibility() == View.VISIBLE && areaSysAdapter != null)
                    {

                        areaSysAdapter.notifyDataSetChanged();
                    }
                    if (elv_area_sys.getVisibility() == View.VISIBLE && expandAdapter != null)
                    {
                        expandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });


        btn_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirm reloads the first page and the counts with the current flags, then
                // builds the label. All top entries chosen gives "全部".
                if (presenter != null)
                {
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                }
                refreshTaskNum();
                //设置行政区过滤结果显示
                if (CollectionUtil.isNotEmpty(regionFilterList))
                {
                    boolean ifAll = true;
                    for (RegionEntity item : regionFilterList)
                    {
                        if (!item.isChosen())
                        {
                            ifAll = false;
                            break;
                        }
                    }
                    if (ifAll)
                    {
                        tv_filter_area.setText("全部");
                    }
                    else
                    {
                        String chosenCityName = "";
                        String chosenCountyName = "";
                        boolean cityChosenSuc = false;
                        boolean countyChosenSuc = false;
                        int cityCount = 0;
                        int countyCount = 0;
                        // The label uses the first chosen top entry's name. A top entry with
                        // chosen children counts only until a chosen top entry is met. With more
                        // than one counted, a name longer than three characters is cut: "ABCD"
                        // becomes "ABC...等", and "ABC" becomes "ABC等".
                        for (RegionEntity item : regionFilterList)
                        {
                            if (item.isChosen())
                            {
                                if (TextUtils.isEmpty(chosenCityName))
                                {
                                    chosenCityName = item.getName();
                                }
                                cityChosenSuc = true;
                                cityCount++;
                            }
                            else
                            {
                                if (CollectionUtil.isNotEmpty(item.getRegionEntityList()) && !cityChosenSuc)
                                {
                                    boolean countyItemChosenSuc = false;
                                    for (RegionEntity city : item.getRegionEntityList())
                                    {
                                        if (city.isChosen())
                                        {
                                            if (TextUtils.isEmpty(chosenCountyName))
                                            {
                                                chosenCountyName = city.getName();
                                            }
                                            countyChosenSuc = true;
                                            countyCount++;
                                            countyItemChosenSuc = true;
                                        }
                                    }
                                    if (countyItemChosenSuc)
                                    {
                                        cityCount++;
                                    }
                                }
                            }
                        }
                        if (cityChosenSuc)
                        {
                            if (cityCount > 1)
                            {
                                if (chosenCityName.length() > 3)
                                {
                                    chosenCityName = chosenCityName.substring(0, 3) + "...";
                                }
                                chosenCityName += "等";
                            }
                            tv_filter_area.setText(chosenCityName);
                        }
                        else if (countyChosenSuc)
                        {
                            if (countyCount > 1)
                            {
                                if (chosenCountyName.length() > 3)
                                {
                                    chosenCountyName = chosenCountyName.substring(0, 3) + "...";
                                }
                                chosenCountyName += "等";
                            }
                            tv_filter_area.setText(chosenCountyName);
                        }
                        else
                        {
                            tv_filter_area.setText("全部");
                        }
                    }
                }
                areaPopupWindow.dismiss();
            }
        });

        view_area_sel_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                areaPopupWindow.dismiss();
            }
        });
        // Same request flow as the work-area popup: online login and network are required, and
        // maxLevel is the granularity or 3 when that is 0.
        tv_area_sel_request.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!mApp.isOnlineLogin())
                {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext))
                {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                if (taskInfo.f_granularity == 0)
                {
                    intent.putExtra("maxLevel", 3);
                }
                else
                {
                    intent.putExtra("maxLevel", taskInfo.f_granularity);
                }
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        areaPopupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Each receiver is unregistered and set to null, so a second call does nothing and
     * initBroadcast can register fresh ones.
     */
    private void unregistBroadcast()
    {
        if (mUploadBroadcastReceiver != null)
        {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null)
        {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (configTaskNewMsgReceiver != null)
        {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    /**
     * Runs recheckWorkArea and then reposts itself on mHandler 30 seconds later. The cycle repeats
     * until hiddenLayout or destroyLayout removes the callback and clears mRunnable, and addLayout
     * starts it again.
     */
    private class PeriodicWorkAreaCheck implements Runnable
    {
        @Override
        public void run() {
            recheckWorkArea();
            // re-run every 30 seconds.
            mHandler.postDelayed(this, 30 * 1000);
        }
    }

    /**
     * Re-shows the root view when it is still attached. Otherwise the root is attached, and after
     * a destroy the UI is first inflated, bound and its receivers registered, since rootView was
     * null. The periodic task is scheduled only when none is pending.
     */
    @Override
    protected void addLayout() {
        if (ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            rootView.setVisibility(View.VISIBLE);
        }
        else {
            if (rootView == null) {
                initUi();
                bindClick();

                initBroadcast();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        }

        if(mRunnable == null)
        {
            mRunnable = new PeriodicWorkAreaCheck();
            mHandler.postDelayed(mRunnable, 30 * 1000);
        }
    }

    /**
     * Visible means the root view exists and is VISIBLE. A hidden or destroyed layout reports
     * false.
     */
    @Override
    protected boolean isVisible() {
        return null != rootView && View.VISIBLE == rootView.getVisibility();
    }

    /**
     * Back follows this order: first leave batch mode, then close an open work-area or region
     * popup, and only then leave the screen, tearing it down and showing the default layout.
     * commomAdapter must exist, so initData has to have run.
     */
    @Override
    public void backBtnClick() {
        if (commomAdapter.isManager() == true) {
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.notifyDataSetChanged();
            }

        } else {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else if (null != areaPopupWindow && areaPopupWindow.isShowing()) {
                areaPopupWindow.dismiss();
            }
            else {
                super.backBtnClick();
                destroyLayout();
                ((MainActivity) mContext).showDefaultLayout();
            }
        }
    }

    /**
     * Hides the keyboard, detaches and drops the root view, disposes subscriptions, resets filter
     * and sort, and unregisters the receivers. Nulling presenter and commomAdapter makes the next
     * initData rebuild both for whatever task it receives. tuben is not cleared here.
     */
    @Override
    public void destroyLayout() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        mFilterBean = null;
        timeSortType = SortType.Desc;
        dczfFilterStr.clear();
        dczfFilterViews.clear();

        unregistBroadcast();
        presenter = null;
        commomAdapter = null;

        if (null != tubanMap) {
            tubanMap.clear();
        }
        if (null != regionEntityList) {
            regionEntityList.clear();
        }

        if(null != mRunnable)
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if(null != areaHasChecked) {
            areaHasChecked.clear();
        }
    }

    /**
     * Keeps the root attached but gone and stops the periodic task. addLayout later shows the same
     * views without rebuilding them.
     */
    @Override
    public void hiddenLayout() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if(null != mRunnable)
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Returns null until a task has been set.
     */
    public String getBizId() {
        if (null == taskInfo)
            return null;

        return taskInfo.f_bizid;
    }

    /**
     * Returns a new list holding only chosenRegion, or an empty list. It also sets that region's
     * chosen flag, which changes the shared object the tree may hold.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> entities = new ArrayList<>();
        if (null != chosenRegion) {
            chosenRegion.setChosen(true);
            entities.add(chosenRegion);
        }

        return entities;
    }

    /**
     * Returns the live list, so the caller sees, and can change, the chosen flags used by the
     * counts and the upload filter.
     */
    public List<RegionEntity> getRegionFilterList() {
        return regionFilterList;
    }

    /**
     * Requires addLayout to have run, since it writes to titleTv and the other views. The adapter
     * is set up before the presenter exists. XZQDM and bAreaSysFilter are decided before
     * checkWorkAreaByLocation reloads regions and rows, so the region code column is already
     * correct.
     */
    public void initData(ConfigTaskInfo task, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = task;
        this.taskFields = taskFields;
        ((MainActivity) mContext).fetchMessagesAsync(taskInfo.f_bizid, false);
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        if (null == filterBean) {
            mFilterBean = new FilterBean();
        } else {
            mFilterBean = filterBean;
        }
        Log.i("yk--->", "开始1" + System.currentTimeMillis());
        titleTv.setText(task.f_bizname);
        initRecycler();

        if (null == presenter) {
            presenter = new ConfigTaskListPresenter(this, task.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + task.f_tablename + ".db", task.f_tablename,
                    taskFields);
        }

        // The column test restarts from f_xzqdm each time, so switching to a task without
        // f_xzqdmsys drops the system filter.
        regionFilterList.clear();
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        for (TaskField taskField : taskFields) {
            if ("f_xzqdmsys".equals(taskField.f_fieldname)) {
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        // The task-kind data updates run before the region check reloads the list.
        refreshTaskGdzldjCjsj();
        refreshTaskGdzldjState();
        checkWorkAreaByLocation(true);

        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);
        refreshTaskNum();

        LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(task.f_bizid);
        if (null != config) {
            // The dot is shown only when the task config's isNewMsg is 1. A missing config leaves
            // it as it was.
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        // The add button exists only for tasks whose f_allownew is 1. The labels below depend on
        // the task kind, and the drone action is hidden for tasks reporting isGdzldj or isGdhc.
        if (task.f_allownew == 1) {// 允许添加
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {// 不允许添加
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        if ("zjd".equals(task.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
            ly_title_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_title_zjd_qlrlx.setVisibility(View.VISIBLE);
            ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);

        } else {
            if (task.isGdzldj() || task.isGdhc()) {
                if(task.isGdzldj()) {
                    configTaskListBottomAddTv.setText("新增调查样点");
                } else if(task.isGdhc()) {
                    configTaskListBottomAddTv.setText("新增核查样点");
                }
                configTaskListManageUav.setVisibility(View.GONE);
            } else {
                configTaskListBottomAddTv.setText("新增地块");
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
            configTaskListBottomUploadTv.setText("成果提交");
            ly_title_zjd_tdyt.setVisibility(View.GONE);
            ly_content_zjd_tdyt.setVisibility(View.GONE);
            ly_title_zjd_qlrlx.setVisibility(View.GONE);
            ly_content_zjd_qlrlx.setVisibility(View.GONE);
        }

        Log.i("yk--->", "开始5" + System.currentTimeMillis());
        // The system filter entry starts as "全部". INVISIBLE rather than GONE keeps its space in
        // the bar.
        if (bAreaSysFilter) {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        } else {
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }
        // These run last because refreshGuangxiData may reload the list again after altering the
        // table.
        refreshGuangxiData();
        refreshTaskZjdYwbh();
    }

    /**
     * Can be called from any thread; the work is posted to the UI thread. It closes the claim
     * dialog, refreshes counts, clears the chosen flags in both caches and leaves batch mode.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");

                refreshTaskNum();

                Iterator<String> it = tubanMap.keySet().iterator();
                while (it.hasNext()) {
                    ConfigTaskTuban chttb = tubanMap.get(it.next());
                    if (chttb.isChose() == true) {
                        chttb.setChose(false);
                    }
                }

                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose() == true)
                        tuben.get(i).setChose(false);
                }

                view_work_area.setVisibility(View.VISIBLE);
                view_mangage_tips.setVisibility(View.GONE);
                commomAdapter.updateView(false);
                refreshManageView(false);

                if (configTaskListRecycler.isComputingLayout()) {
                    configTaskListRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called by the broadcast receivers. It re-reads the saved region, which reloads the list,
     * refreshes counts, re-enables paging, reloads with the current key when the search box
     * exists, and updates the new-message dot. loadMoreAdapter and taskInfo must already be set.
     */
    public void refreshData() {
        checkWorkAreaByLocation(false);
        refreshTaskNum();

        loadMoreAdapter.setLoadMore(true);
        if(null == configTaskListEtKey) {
            if(null != presenter) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if(null != presenter) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (null != config) {
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);

            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends a page of rows. A row keeps the chosen flag of the earlier object with the same
     * f_id. While batch mode and whole-list selection are both on, new rows are ticked too. Each
     * row then replaces its map entry. loadMore false stops further page requests.
     */
    public void onLoadMoreResult(boolean loadMore, List<ConfigTaskTuban> datas) {
        if (CollectionUtil.isNotEmpty(datas)) {

            tuben.addAll(datas);
            for (int i = 0; i < datas.size(); i++) {
                String sFId = null;
                for(TaskField field : datas.get(i).getTaskFields()) {
                    if(!field.f_fieldname.equals("f_id")) {
                        continue;
                    }

                    if(field.getValue() != null) {
                        sFId = (String)field.getValue();
                    }
                    break;
                }
                if(!TextUtils.isEmpty(sFId)) {
                    if(tubanMap.containsKey(sFId)) {
                        ConfigTaskTuban chttb = tubanMap.get(sFId);
                        if(chttb != null && chttb.isChose() == true) {
                            datas.get(i).setChose(true);
                        }
                    }

                    if(commomAdapter.isManager() && ivAllSelect.isSelected()) {
                        datas.get(i).setChose(true);
                    }
                    tubanMap.put(sFId, datas.get(i));
                }
            }
        }

        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(loadMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(loadMore);
        }
    }

    /**
     * Asks the server to register a work area named zyqName for the current task. An online login,
     * a network and a task are required. The outcome toast appends any text the server call left
     * in strErr, and the dialog is dropped so the next flow creates a new one.
     */
    public void registZyq(final String zyqName) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (null == taskInfo)
            return;

        if (null == mProgress) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在申请");
        mProgress.show();

        // The request runs on a background thread. Any message written
        // into strErr is appended to the result toast.
        strErr.setLength(0);
        final String bizId = taskInfo.f_bizid;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean success = mApp.getSurveyLogic().regTaskZyq(bizId, zyqName, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mProgress && mProgress.isShowing()) {
                            mProgress.dismiss();;
                            mProgress = null;
                        }

                        if(success) {
                            ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                        }else {
                            ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the arguments and, when online, checks the task's database version on a worker before
     * showing data. An update happens only when the server version parses to a larger int than
     * f_tableversion: 3 against "5" updates, while text that does not parse counts as 0. Every
     * path ends in initData on the UI thread. Offline it calls initData directly.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        this.mFilterBean = filterBean;
        String dbPath = PubDef.APP_PATH + File.separator
                + "EUMN.DB";
        EnumDataManager.init(mContext, dbPath);
        // 先更新数据库，再更新任务
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {

                @Override
                public void run() {
                    boolean isUpDate = false;// 仅在服务器版本更新时更新
                    StringBuffer dbUrl = new StringBuffer();
                    StringBuffer version = new StringBuffer();
                    if (mApp.getSurveyLogic().getConfigTaskDbUrlById(
                            ConfigTaskListMgr.this.taskInfo.f_bizid, dbUrl, version, strErr)) {
                        if (ConfigTaskListMgr.this.taskInfo.f_tableversion < StringUtil
                                .getInt(version.toString(), 0)) {
                            isUpDate = true;
                        }
                    }

                    if (isUpDate) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });

                        String dbUrlStr = dbUrl.toString();
                        if (!TextUtils.isEmpty(dbUrlStr)) {
                            String tempDir = SurveyApp.TEMP_PATH;
                            String fileName = null;
                            // The download name is the text after the URL's last separator, so
                            // ".../files/task.db" is saved as TEMP_PATH/task.db, replacing any
                            // older file. A URL without a separator, or ending in one, skips the
                            // download.
                            int end = dbUrlStr
                                    .lastIndexOf(File.separator);
                            if (end != -1) {
                                fileName = dbUrlStr
                                        .substring(end
                                                + File.separator
                                                .length());
                            }
                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(tempDir);
                                final File file = new File(tempDir, fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                String obsUrl = mApp.getSurveyLogic().getObsUrl(dbUrlStr,
                                        strErr);
                                // An empty OBS address falls back to the original URL.
                                if (TextUtils.isEmpty(obsUrl)) {
                                    obsUrl = dbUrlStr;
                                }

                                // 下载文件
                                boolean isSuccess = mApp.getSurveyLogic()
                                        .downloadSamllFile(file, strErr, obsUrl);
                                if (isSuccess) {
                                    try {
                                        ParserConfigTaskManager.getInstance().parserTask(ConfigTaskListMgr.this.taskInfo.f_bizid, false, ConfigTaskListMgr.this.taskInfo.f_mode, 0, file.getAbsolutePath());
                                        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskListMgr.this.taskInfo.f_tablename + ".db";
                                        final Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                                        // If the parsed database yields no task, the current task
                                        // and fields are shown unchanged.
                                        if (map == null || map.size() == 0) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        // The presenter is dropped so initData builds one for the
                                        // new table. Only the first task in the map is used, and
                                        // its fields are registered with the data-manager factory.
                                        presenter = null;
                                        // 只取第一个任务
                                        Iterator<ConfigTaskInfo> iterator = map.keySet().iterator();
                                        if (iterator.hasNext()) {
                                            final ConfigTaskInfo key = iterator.next();
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, ConfigTaskListMgr.this.taskInfo.f_tablename, map.get(key));
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(key, map.get(key), mFilterBean);
                                                }
                                            });
                                        }
                                        // Announces the change once parsing has succeeded. A parse
                                        // error shows the current data instead and appends its
                                        // message to strErr.
                                        mContext.sendBroadcast(new Intent("task.change"));
                                    } catch (final Exception e) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                    }
                                    return;
                                }
                            }
                        }
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                        }
                    });
                }
            });
        } else {
            initData(this.taskInfo, this.taskFields, this.mFilterBean);
        }

    }

    /**
     * Called by the presenter with a page of rows. isClear true replaces the list and false
     * appends. The tabs follow whether the filters contain the "my" filter string resource. The
     * refresh spinner stops even when no rows come back.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> tubans, boolean isClear) {
        if (mFilterBean != null
                && mFilterBean.getFilters() != null
                && mFilterBean.getFilters().contains(
                mContext.getResources().getString(
                        R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }
        if (isClear) {
            tuben.clear();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (CollectionUtil.isNotEmpty(tubans)) {
            tuben.addAll(tubans);

            for (int i = 0; i < tubans.size(); i++) {
                List<TaskField> list = tubans.get(i).getTaskFields();
                String key = null;
                for (Iterator<TaskField> iterator = list.iterator(); iterator
                        .hasNext(); ) {
                    TaskField taskField = iterator.next();
                    if (taskField.f_fieldname.equals("f_id")) {
                        if (taskField.getValue() != null) {
                            key = (String) taskField.getValue();
                        }
                        break;
                    }
                }
                // Rows with an f_id inherit the chosen flag of the earlier object with that id and
                // then replace it in the map. The selected count is recomputed from the whole map
                // at the end.
                if (!TextUtils.isEmpty(key)) {
                    if (tubanMap.containsKey(key)) {
                        ConfigTaskTuban temp = tubanMap.get(key);
                        if (temp != null && temp.isChose()) {
                            // 已选择
                            tubans.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(key, tubans.get(i));
                }
            }
        }

        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(true);
        loadMoreAdapter.notifyDataSetChanged();
        int num = 0;
        for (String key : tubanMap.keySet()) {
            if (tubanMap.get(key).isChose()) {
                num++;
            }
        }
        tv_sel_num.setText("已选择" + String.valueOf(num) + "项");
    }

    /**
     * Shows the layout through BaseLayout, attaches the views and asks MainActivity to hide its
     * bottom bar.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideBottomBar();
    }

    /**
     * Reattaches when returning from another screen and reloads the first page with the current
     * key and filter. Nothing reloads when the presenter has been dropped.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (presenter != null) {
            presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
        }
    }
}
