/*
 * Runs the Android list screen for the tuban rows of one configured survey task. It inflates
 * config_task_list_layout, wires every control, and asks a ConfigTaskAutoListPresenter (built with
 * this manager) for rows, which the public setRecyclerDatas and onLoadMoreResult take into the
 * shared tuben list and the tubanMap keyed by f_id. Selection flags live on each ConfigTaskTuban
 * and are carried across reloads through that map, so batch delete, claim and UAV actions all read
 * tubanMap. A chosen work area, kept in SharedPreferences per user and task, scopes the counts and
 * the SQL filter and is checked against the device position on start and every 30 seconds while
 * visible. addLayout must inflate the views before setData or initData binds a task, and
 * destroyLayout tears that state down again; server calls, downloads and counting run on
 * ThreadUtil worker threads and post results to the UI thread.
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
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.util.FileUtil2;
import io.reactivex.disposables.CompositeDisposable;
import app.recycler.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import java.io.Serializable;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import garralin.tdtlibrary.util.GeoPoint;
import app.location2.LocationOverlay;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import android.widget.ExpandableListView;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.wenld.multitypeadapter.CommonAdapter;
import app.recycler.ItemViewHolder;
import android.graphics.Color;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.util.concurrent.TimeUnit;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.DensityUtil;
import android.widget.Button;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import app.download.FileDownloader;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;

/**
 * One BaseLayout screen whose instance keeps its state across hide and show; destroyLayout drops
 * rootView, the presenter and the adapters, so the next addLayout inflates and wires everything
 * again.
 */
public class ConfigTaskAutoListMgr extends BaseLayout{

    /**
     * Task whose rows are listed; replaced by initData, the six-argument refreshData and setData,
     * and read by nearly every click handler and worker, so none of those may run before one of
     * them has set it.
     */
    ConfigTaskInfo taskInfo;

    /**
     * Name of the region-code column used by getFilterSql; initData sets it to f_xzqdmsys when the
     * task's fields contain that column and to f_xzqdm otherwise.
     */
    private String XZQDM;

    private View title_layout;
    private View config_new_msg_tv;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;

    private LinearLayout configTaskSortTime;
    private ImageView configTaskSortTimeIv;
    private TextView configTaskSortTimeTv;
    private LinearLayout configTaskListBottomLayout;

    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;

    /**
     * List groups drive the row adapter and go to the upload screen; filter groups become
     * FilterFieldEntity entries in initRecycler; search groups supply the search hint and go to
     * the presenter.
     */
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;

    private LinearLayout configTaskListBottomAdd,configTaskListBottomUpload;
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;

    private LinearLayout configTaskListManageDel, configTaskListManageReceive,configTaskListManageUav;
    private LinearLayout configTaskListManageLayout;

    /**
     * Shared query state passed to every presenter.initDatas call: string filters such as 我的 from
     * the status toggles and tabs, the sort order, and the committed field filters. initData gives
     * it a new empty field list and destroyLayout sets it to null.
     */
    private FilterBean mFilterBean;

    com.wenld.multitypeadapter.CommonAdapter adapter;
    private FrameLayout filterFrame;
    private PopupWindow filterPopupWindow;
    private RecyclerView filterRv;

    /**
     * Works on a copy of the committed field filters; edits become part of mFilterBean only when
     * the panel's ok button copies them back.
     */
    private ConfigFilterAdapter configFilterAdapter;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private RecyclerView configFilterRv;

    private TextView ok, reset;
    private List<TaskField> taskFields;

    /**
     * Receivers for the three app-local broadcasts; initBroadcast creates them and
     * unregistBroadcast unregisters and nulls them.
     */
    private ConfigNewMsgReceiver configTaskNewMsgReceiver;

    /**
     * Wraps commomAdapter and adds a loading footer; every list redraw goes through it so the
     * footer stays in step with the rows.
     */
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Row adapter; its isManager() flag is the batch-selection mode that item taps, back handling
     * and the bottom bars consult.
     */
    private ConfigTuBanAutoListAdapter commomAdapter;

    private PopConfigFilterValueAdapter filterValueAdapter;

    private ConfigTaskAutoListPresenter presenter;
    /**
     * Set from ConfigTaskDataManagerFactory each time the share popup opens, then used by
     * downloadGalleryPdf to query the row's media.
     */
    private ConfigTaskDataManager dataManager;

    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;

    private TextView titleTv;
    private LinearLayout titleBack;
    private ImageView iv_title_right;
    private TextView tv_title_right;
    private View view_title_right;

    private View ly_title_area;

    private ViewGroup rootView;
    private View popView;
    private View iv_manage;

    /**
     * The queued WorkAreaCheckTask; non-null means a check chain is running on mHandler, which
     * addLayout tests so it never starts a second chain.
     */
    private Runnable mRunnable;
    private Handler mHandler = new Handler();

    /**
     * Current work area. Its code scopes the counts and the SQL filter, and it is stored as JSON
     * in the preference file file_task_chosen_region plus user id under the task bizid;
     * refreshChosenRegion swaps it for the matching node of regionEntityList so its chosen flag is
     * the tree's own.
     */
    private RegionEntity chosenRegion;

    private ImageView iv_filter_area;
    private ImageView iv_level_area;
    /**
     * True when the task has an f_xzqdmsys field; only then is the sub-area filter control shown
     * and regionFilterList filled.
     */
    private boolean bAreaSysFilter;
    private AreaFilterExpandAdapter expandAdapter;
    private RecyclerView recycler_filter_area;

    /**
     * Adapter of the area popup's list; showAreaPopWindow and refreshFilterRecycler each build a
     * new one over regionEntityList.
     */
    private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;
    private RecyclerView recycler_filter_area1;
    private LinearLayout lyTitleStatus,lyContentStatus;
    private LinearLayout lyTitleStatusTj,lyContentStatusTj;
    private ImageView ivLevelStatusTj;

    /**
     * Sub-area filter popup from showSysAreaPopWindow; its confirm and back buttons close it, and
     * backBtnClick does when it is showing.
     */
    private PopupWindow areaPopupWindow;
    private com.wenld.multitypeadapter.CommonAdapter areaSysAdapter;
    private ImageView iv_chosen_area;
    private TextView tv_chosen_area;
    private View view_chosen_area;
    /**
     * Holds the single work-area request dialog; both location checks skip creating another while
     * this one is showing.
     */
    private ConfirmDialog reqAreaDlg;

    private TextView tvAllSelect;
    private ImageView ivAllSelect;

    private TextView tvFilter,tv_sel_num,tv_filter_num;
    private View viewAllSelect;

    /**
     * Message codes for shareHandler's two end states; the other two archive messages are the bare
     * numbers 111 and 112.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    /**
     * Shared progress dialog, created lazily and reused by the claim, delete, registration,
     * database-check and archive flows; registZyq sets it back to null after dismissing it.
     */
    private ProgressDialog mProgress;
    private CompositeDisposable compositeDisposable;

    /**
     * Row whose archive is being produced; set by downloadGalleryPdf and read by shareHandler when
     * message 111 arrives.
     */
    private ConfigTaskTuban archiveTuban;

    private TextView tv_task_tb_my,tv_task_tb_all;
    private RelativeLayout view_task_tb_my,view_task_tb_all;
    private View task_tb_my_divider,task_tb_all_divider;
    private LinearLayout lyFilter;
    private ImageView ivLevelStatus;
    private View view_work_area,sfdh;
    private View sfdhTitle;
    private TextView tvWtj,tvYtj,tvYdc,tvWdh,tvDh,tvYtb,tvBcdc,tvWdc;
    private View view_ytb;
    private View view_mangage_tips;
    private View view_filter_area,view_filter_area_sys;
    private TextView tv_filter_area;
    private View view_search;
    private View tv_start_search,tv_cancel_search;
    private View tv_rest_state;
    private LinearLayout bottomLayout;

    /**
     * Rows in display order. Adapter positions from the item callbacks index into this list, and
     * in this class only setRecyclerDatas and onLoadMoreResult add to it.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Map from f_id to the latest row object with that id. Counts and batch actions read selection
     * flags from here, and each reload copies a set flag onto the fresh object with the same id,
     * so a selection survives refreshes and paging.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    /**
     * Current time sort direction; starts at Desc and is flipped by changeTimeSortType.
     */
    private SortType timeSortType = SortType.Desc;
    /**
     * Status toggle TextViews gathered by initFilterUi; their selected state is the uncommitted
     * choice and is matched against mFilterBean's filters by trimmed text.
     */
    private List<View> filterViews = new ArrayList<>();
    /**
     * Texts of the selected toggles, rebuilt on each ok press before being set on mFilterBean.
     */
    private List<String> filterStr = new ArrayList<>();
    /**
     * Work areas picked in the area popup, stored as JSON under the task bizid plus choseRegions.
     * With more than one entry the count queries switch to their multi-code variants.
     */
    private List<RegionEntity> choseRegionList = new ArrayList<>();
    /**
     * Region tree from presenter.getRegionList: roots, their children and grandchildren. Only
     * grandchildren are picked as work areas, and refreshChosenRegion and the area popups walk
     * exactly these three levels.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * Sub-areas of chosenRegion for the optional area filter. getSysFilterAreaData fills it on a
     * worker thread while UI code iterates it; a copy-on-write list lets those iterations run
     * without ConcurrentModificationException. The same instance goes to the map and detail
     * screens.
     */
    private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();
    /**
     * Codes of the areas the user may work in: loaded from preferences by getOfflineWorkArea and
     * replaced by initOnlineRegionEntityList when the server list differs.
     */
    private List<RegionEntity> workAreaList = new ArrayList<>();
    /**
     * Area codes already seen by a location check; recheckWorkArea acts only on codes not yet in
     * here, so each area switches or prompts at most once until destroyLayout clears the set.
     */
    private Set<String> areaHasChecked = new ArraySet<>();
    private final int delayTime = 30000;
    /**
     * Written on the archive worker thread: true when the row has no media and the PDF is
     * requested at once, false when media are uploaded first and the outcome arrives through
     * shareHandler.
     */
    private boolean canShareDirect = true;

    /**
     * Reloads the list on the new.msg.config broadcast, but only while this layout is in the
     * stack.
     */
    class ConfigNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * Reloads on task.change only when the intent's bizid extra matches the current task; an
     * intent without that extra is ignored.
     */
    class AddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String reCode = intent.getStringExtra("bizid");
                if (null != reCode) {
                    if (null != taskInfo && null != taskInfo.f_bizid && taskInfo.f_bizid.equals(reCode)) {
                        refreshData();
                    }
                }
            }
        }

    }

    /**
     * Reloads on task.uploaded while the layout is in the stack.
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                // 直接刷新界面
                refreshData();
            }
        }

    }

    /**
     * Template id of the archive in progress; set by downloadGalleryPdf and reused when message
     * 111 sends the PDF request after an upload.
     */
    private String archiveTemplateId;

    /**
     * Area popup from showAreaPopWindow; its submit and back buttons and backBtnClick close it.
     */
    private PopupWindow popupWindow;
    /**
     * Key values of the row in the share popup: f_id, f_shape, f_shape1, f_requestid and f_tbmc.
     * downloadGalleryPdf builds its folder and file name from f_id and f_tbmc, so the popup must
     * have been opened for that row first.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<String, String>();


    /**
     * Error text shared by many flows and threads; server calls append to it, and flows that need
     * a clean message reset it with setLength(0) before the call.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * PDF target of the current archive; its length is checked when success is reported.
     */
    private File archiveFile;

    /**
     * Media of the archive row, filled on the worker thread in downloadGalleryPdf and read again
     * by shareHandler for message 111.
     */
    private List<Media> mediaList = new ArrayList<Media>();

    /**
     * True from the start of downloadGalleryPdf until a success or failure message clears it;
     * messages 111 and 112 are ignored while it is false.
     */
    private boolean isArchiveSharing = false;

    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Set in showSharePopupWindow: hasShape when f_shape or f_shape1 holds text, hasCloud when the
     * row's cloud record has a service with state 1.
     */
    boolean hasCloud = false;
    boolean hasShape = false;

    PopupWindow popupShareWindow;
    /**
     * Handler for the archive flow; the no-argument constructor binds it to the Looper of the
     * thread that creates this manager. downloadGalleryPdf hands it to uploadMediaFilesToOss, and
     * the worker code below posts GALLERY_ARCHIVE_SUCCESS or GALLERY_ARCHIVE_FAIL back to it.
     */
    private Handler shareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 111 resumes the archive after the media step: on a worker thread it builds
            // JSON with info from the task and tb from the row's share JSON plus a list of image
            // entries, then requests the PDF.
            if (msg.what == 111) {
                if (isArchiveSharing) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {

                        public void run() {

                            try {

                                JSONObject object = new JSONObject();
                                object.put("info", taskInfo.getShareJson());

                                // 图斑资料
                                JSONObject job = archiveTuban.getShareJson();
                                JSONArray jarr = new JSONArray();
                                for (Media media : mediaList) {

                                    // Only media of type 1 enter the list; rebackMediaFile gives
                                    // files ending in mp4 type 2, so those are left out.
                                    if (media.getType() != 1) {
                                        continue;
                                    }

                                    if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http") && mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                        String url = String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath());
                                        media.setServerpath(url);
                                    }

                                    jarr.put(media.getShareJson());
                                }

                                job.put("list", jarr);
                                object.put("tb", job);

                                Log.i("haha", "run: " + job.toString());

                                // 调用下载方法
                                boolean result;
                                {
                                    // Blocking server call that writes the PDF into archiveFile
                                    // and appends any error to strErr; the result is posted back
                                    // to this same handler.
                                    result = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, object.toString(),
                                            archiveTemplateId, strErr);
                                }
                                if (result) {
                                    Message msg = new Message();
                                    msg.what = GALLERY_ARCHIVE_SUCCESS;
                                    shareHandler.sendMessage(msg);
                                } else {
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }

                            } catch (JSONException e) {
                                // Only JSON building errors are caught here, and they are reported
                                // as a download failure.
                                e.printStackTrace();
                                shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                            }
                        }
                    });

                }
            } else if (msg.what == 112) {

                // Message 112 ends the flow with a share-failure toast, but only while an archive
                // is in progress; a late 112 after success or failure is dropped.
                if (!isArchiveSharing) {
                    return;
                }

                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;

                ToastUtil.showMsgInCenterLong(mContext, "分享失败："
                        + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_FAIL) {

                // Failure from either path: close the dialog, end the flow and show strErr after
                // the fixed text.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;

                ToastUtil.showMsgInCenterLong(mContext, "下载失败！"
                        + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {

                // Success ends the flow before the file is checked, so an empty file still leaves
                // isArchiveSharing false.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                isArchiveSharing = false;

                // A zero-length file is reported as empty even though the server call succeeded,
                // and no share dialog opens.
                if (archiveFile.length() == 0) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    return;
                }

                // 加载到分享窗口
                ShareFileDialog dialog = new ShareFileDialog(mContext,
                        archiveFile.getPath());
                dialog.show();
            }
        }

    };

    /**
     * Row ids already queued for picture downloads by downloadGstFile during this manager's life;
     * destroyLayout does not clear it, so each id is requested at most once per instance.
     */
    private List<String> processIds = new ArrayList<>();

    /**
     * Only passes the host context, container and registry to BaseLayout; views are inflated later
     * by addLayout.
     */
    public ConfigTaskAutoListMgr(Context context, ViewGroup group, MgrRegistry uiMgr) {
        super(context, group, uiMgr);
    }

    // 选项超过4个时，在第4位插入"更多"项；被收起的选项中有选中的，则"更多"项也标为选中
    private void addMoreToFilter(FilterFieldEntity fieldEntity) {

        if (fieldEntity == null) {
            return;
        }
        List<SelectEnumDomain> values = fieldEntity.getValues();
        if (values == null) {
            return;
        }
        // Set when any value from index 3 on, which ends up behind the more entry, is selected
        // itself or has selected sub-domains.
        boolean hasSel = false;

        // Four cases by dictionary level: level 0 with maxLevel below 2, and level 1, add the
        // entry only when there are more than four values; level 0 with maxLevel 2 or more, and
        // any other level, always add it, at index 3 above four values and at the end otherwise.
        // These rules mirror initRecycler, so the list regains the shape it had before the value
        // popup removed the entry.
        if (fieldEntity.getFieldDicLevel() == 0) {
            if (fieldEntity.getMaxLevel() < 2) {
                if (values.size() > 4) {
                    SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                    SelectEnumDomain sel;
                    // Example: seven values with index 5 selected; the scan over indices 3 to 6
                    // finds it, and the entry inserted at 3 is marked selected, giving eight
                    // items.
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                }
            } else {
                SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                if (values.size() > 4) {
                    SelectEnumDomain sel;
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                } else {
                    values.add(addDomain);
                }
            }
        } else {
            if (fieldEntity.getFieldDicLevel() == 1) {
                if (values.size() > 4) {
                    SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                    SelectEnumDomain sel;
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                }
            } else {
                SelectEnumDomain addDomain = getMoreSelectEnumDomain();
                if (values.size() > 4) {
                    SelectEnumDomain sel;
                    for (int i = 3; i < values.size(); i++) {
                        sel = values.get(i);
                        if (sel.isSel()
                                || (sel.getSeledEnumDomains() != null && sel.getSeledEnumDomains().size() > 0)) {
                            hasSel = true;
                            break;
                        }
                    }
                    addDomain.setSel(hasSel);
                    values.add(3, addDomain);
                } else {
                    values.add(addDomain);
                }
            }
        }
    }


    /**
     * Builds an unsaved row with its system fields filled and opens the detail screen in create
     * mode. tbbh becomes f_tbbh; the add button passes an empty string for zjd tasks and a random
     * UUID otherwise.
     */
    private void addTuban(String tbbh) {
        ConfigTaskTuban configTaskTuban = new ConfigTaskTuban();

        // This local list shadows the taskFields field: it carries the new row's values, while the
        // new detail screen additionally receives the class-level this.taskFields.
        List<TaskField> taskFields = presenter.getNoValueFields();
        if (taskFields == null || taskFields.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }

        String tbId = null;

        Iterator<TaskField> iterator = taskFields.iterator();
        while (iterator.hasNext()) {
            TaskField taskField = iterator.next();
            // A fresh UUID becomes the row's f_id and also names its folder under the task bizid.
            if (taskField.f_fieldname.equals("f_id")) {
                tbId = UUID.randomUUID().toString();
                taskField.setValue(tbId);
                continue;
            }
            if (taskField.f_fieldname.equals("f_ismycreate")) {
                taskField.setValue(1);
                continue;
            }
            // New rows start with status 2 and f_ismycreate 1; the swipe delete in initRecycler
            // allows removal only when f_ismycreate is not 0.
            if (taskField.f_fieldname.equals("f_status")) {
                int status = 2;
                taskField.setValue(status);
                continue;
            }
            if (taskField.f_fieldname.equals("f_createtime")) {
                // f_createtime holds epoch milliseconds as text, while f_cjsj holds the same
                // moment formatted as yyyy/MM/dd HH:mm:ss in the default locale.
                taskField.setValue(System.currentTimeMillis() + "");
                continue;
            }
            if (taskField.f_fieldname.equals("f_cjsj")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                taskField.setValue(format.format(new Date(System.currentTimeMillis())));
                continue;
            }

            if (taskField.f_fieldname.equals("f_tbbh")) {
                taskField.setValue(tbbh);
                continue;
            }

            if (taskField.f_fieldname.equals("f_tbmc")) {
                // The default name is the presenter's row count plus one followed by 号; a count of
                // 12 gives 13号.
                String name = (presenter.getTubanSize() + 1) + "号";
                taskField.setValue(name);
                continue;
            }

            // Coordinates start at 0.0 until geometry is captured on the detail screen.
            if (taskField.f_fieldname.equals("f_lon") || taskField.f_fieldname.equals("f_lat")) {
                taskField.setValue(0.0d);
                continue;
            }

            // Numeric fields take a default only when it depends on no other fields, and it is
            // written straight to the value field rather than through setValue. Numeric fields
            // without a default start at 0, string fields at an empty string, and fields of other
            // types keep whatever getNoValueFields returned.
            if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype) || Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(taskField.f_fieldtype)) {
                DefaultValueBean defaultValueBean = taskField.getDefaultValue();
                if (defaultValueBean != null) {
                    // 默认值依赖其他字段时，此处不赋值
                    if (TextUtils.isEmpty(defaultValueBean.getFields())) {
                        taskField.value = defaultValueBean.getValue();
                    }
                } else {
                    taskField.setValue(0);
                }
                continue;
            }
            if (Arrays.asList(TaskFieldTypeEnum.STRINGTYPES).contains(taskField.f_fieldtype)) {
                DefaultValueBean defaultValueBean = taskField.getDefaultValue();
                if (defaultValueBean != null) {
                    if (TextUtils.isEmpty(defaultValueBean.getFields())) {
                        taskField.value = defaultValueBean.getValue();
                    }
                } else {
                    taskField.setValue("");
                }
                continue;
            }

        }

        // gzlq 任务自动生成业务编号
        if ("gzlq".equals(taskInfo.f_remark)) {
            // Only the first f_ywbh field found gets the generated UUID.
            Iterator<TaskField> iteratorywbh = taskFields.iterator();
            while (iteratorywbh.hasNext()) {
                TaskField taskField = iteratorywbh.next();
                if (taskField.f_fieldname.equals("f_ywbh")) {
                    taskField.setValue(UUID.randomUUID().toString());
                    break;
                }
            }
        }

        configTaskTuban.setTaskFields(taskFields);

        // The row folder CONFIG_TASK_PATH/bizid/f_id is created before the detail screen opens and
        // is then prepared with FileUtil2.prepareDir.
        File dir = new File(SurveyApp.CONFIG_TASK_PATH);
        File configTaskTubanDir = new File(dir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + tbId);
        if (!configTaskTubanDir.exists()) {
            configTaskTubanDir.mkdirs();
        }

        FileUtil2.prepareDir(configTaskTubanDir.getAbsolutePath());

        // Hiding first also stops the periodic work-area check while the detail screen is shown.
        hiddenLayout();

        String sqlitePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        // isUseNewDetail picks which detail manager gets the row; the new one also receives the
        // schema fields and the live regionFilterList.
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getNewDetailMgr().showLayout(taskInfo, configTaskTuban, sqlitePath, true,false, this.taskFields,regionFilterList);
        } else {
            mUiMgr.getDetailMgr().showLayout(taskInfo, configTaskTuban, sqlitePath, true,false);
        }
    }

    /**
     * 绑定控件点击事件
     */
    private void bindClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        // Opens the map view of the same task, handing it the schema fields and the live
        // regionFilterList, after hiding the list.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenLayout();
                mUiMgr.getConfigTaskTubanMapMgr().showLayout();
                mUiMgr.getConfigTaskTubanMapMgr().setData(taskInfo, taskFields, regionFilterList, false);
            }
        });

        // Pull to refresh reloads with whatever is typed in the search field and the committed
        // filters.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String key = configTaskListEtKey.getText().toString();
                presenter.initDatas(key, mFilterBean);
            }
        });
        // The upload screen gets the task, a row that carries only the schema fields, the area SQL
        // from getFilterSql and the list groups; the list travels in the Intent as a Serializable
        // extra.
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", tuban);
                intent.putExtra("filterSql", getFilterSql());
                intent.putExtra("listGroupInfos", (Serializable)listGroupInfos);
                mContext.startActivity(intent);
            }
        });

        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // zjd tasks start with an empty f_tbbh; every other task uses a random UUID.
                if("zjd".equals(taskInfo.f_remark)){
                    addTuban("");
                }else{
                    String groupId = UUID.randomUUID().toString();
                    addTuban(groupId);
                }
            }
        });
        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching needs a non-empty key; the presenter receives the task, the key and
                // the filter bean.
                String key = configTaskListEtKey.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                } else {
                    presenter.searchDatas(taskInfo, key, mFilterBean);
                }
            }
        });
        // Clearing the field with its clear button reloads without a key.
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                presenter.initDatas(null, mFilterBean);
            }
        });
        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTimeSortType();
            }
        });

        //过滤器的重置功能
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset touches only the panel: toggles are deselected and the tree selection of
                // the panel's copied field entities is cleared. mFilterBean stays as it was until
                // ok.
                for (View child : filterViews) {
                    child.setSelected(false);
                }
                if(configFilterAdapter.getDatas() != null && configFilterAdapter.getDatas().size() > 0){
                    for(FilterFieldEntity entity : configFilterAdapter.getDatas()){
                        for(SelectEnumDomain domain : entity.getValues()){
                            domain.setTreeSel(false);
                        }
                    }
                    configFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        //过滤器的确认功能
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commit: the trimmed texts of the selected toggles become the string filters, and
                // a fresh copy of the panel's field entities becomes the bean's field list, so
                // later panel edits cannot change what was queried.
                filterStr.clear();
                for (View child : filterViews) {
                    if (child.isSelected()) {
                        filterStr.add(((TextView)child).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(filterStr);
                filterFrame.setVisibility(View.GONE);
                List<FilterFieldEntity> list = copyFilterFieldEntityList(configFilterAdapter.getDatas());
                mFilterBean.setFieldEntityList(list);
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                //刷新过滤条件布局
                refreshFilterView();
            }
        });
        //隐藏过滤布局
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the dimmed frame closes the panel without committing; the next open
                // rebuilds the panel from mFilterBean, so those edits are lost.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel opens only while hidden and with a filter bean. Toggle states are
                // restored by matching each committed filter text to a toggle's text, and the
                // adapter gets its own copy of the committed field entities.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View child : filterViews) {
                        child.setSelected(false);
                    }
                    List<String> childs = mFilterBean.getFilters();
                    if (childs != null && childs.size() > 0) {
                        for (String item : childs) {
                            for (View child : filterViews) {
                                if (item.equals(((TextView)child).getText().toString().trim())) {
                                    child.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                    List<FilterFieldEntity> list = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
                    configFilterAdapter.setDatas(list);
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Batch mode is refused while the search bar is open.
                if(view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // The count comes from tubanMap, so it includes selected rows kept from earlier
                // loads.
                int select = 0;
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban temp = tubanMap.get(key);
                    if (temp.isChose()) {
                        select++;
                    }
                }
                tv_sel_num.setText("已选择" + select + "项");
                view_work_area.setVisibility(View.GONE);
                view_mangage_tips.setVisibility(View.VISIBLE);
                // updateView(true) puts the rows into selection mode; refreshManageView swaps the
                // title and bottom bars.
                commomAdapter.updateView(true);
                refreshManageView(true);
                //在RecyclerView滚动或者布局计算时，直接调用notifyDataSetChanged()会引发问题。
                if(configTaskListRecycler.isComputingLayout()){
                    configTaskListRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                } else{
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });
        view_task_tb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The all tab drops the 我的 filter and reloads; tapping the tab that is already
                // selected does nothing.
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if(mFilterBean!=null && CollectionUtil.isNotEmpty(mFilterBean.getFilters()) && mFilterBean.getFilters().contains("我的")){
                        mFilterBean.getFilters().remove("我的");
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        view_task_tb_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!view_task_tb_my.isSelected()) {
                    view_task_tb_my.setSelected(true);
                    view_task_tb_all.setSelected(false);
                    // The my tab adds 我的 to the string filters, creating the bean or its list when
                    // missing, and removes 下发 because the two exclude each other.
                    if(mFilterBean == null){
                        mFilterBean = new FilterBean();
                        List<String> filterStr = new ArrayList<>();
                        filterStr.add("我的");
                        mFilterBean.setFilters(filterStr);
                    }else{
                        if(CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            List<String> filterStr = new ArrayList<>();
                            filterStr.add("我的");
                            mFilterBean.setFilters(filterStr);
                        }else{
                            if(!mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().add("我的");
                            }
                            //只能二选一
                            if(mFilterBean.getFilters().contains("下发")){
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                    refreshManageView(commomAdapter.isManager());
                }
            }
        });
        configTaskListManageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This batch delete removes rows from the local database only, through
                // deleteTuben.
                deleteTuben();
            }
        });
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The UAV action needs at least one selected row in tubanMap.
                List<ConfigTaskTuban> commonTubens = new ArrayList<>();
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban temp = tubanMap.get(key);
                    if (temp.isChose()) {
                        commonTubens.add(temp);
                    }
                }
                if(CollectionUtil.isNotEmpty(commonTubens)){
                    //排序字段，筛选字段
                    String sortfiled = null;
                    if(taskInfo != null){
                        if(!TextUtils.isEmpty(taskInfo.f_configinfo)){
                            try {
                                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                                if(listShowConfigInfo != null && listShowConfigInfo.getList() != null){
                                    sortfiled = listShowConfigInfo.getList().getFieldname();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else{
                            //尝试获取分组字段第一个字段
                            String dbFilepath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                            ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbFilepath, taskInfo.f_tablename);
                            if(configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()){
                                List<TaskGroupInfo> temp = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                if(CollectionUtil.isNotEmpty(temp)){
                                    sortfiled = temp.get(0).f_filedname;
                                }
                            }
                        }
                    }
                    if(TextUtils.isEmpty(sortfiled)){
                        sortfiled = "zjd".equals(taskInfo.f_remark)?"f_tbbh":"f_tbmc";
                    }
                    // zjd tasks pass the fixed filter text 201; every other task passes an empty
                    // string.
                    String filtersql = "";
                    if("zjd".equals(taskInfo.f_remark)){
                        filtersql = String.valueOf(201);
                    }
                    UAVutil.callUAV(mContext, commonTubens, sortfiled, filtersql, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // Once the other app is launched the selection is cleared in both
                            // tubanMap and tuben, since their objects can differ, and batch mode
                            // ends.
                            for (String key : tubanMap.keySet()) {
                                ConfigTaskTuban temp = tubanMap.get(key);
                                if (temp.isChose()) {
                                    temp.setChose(false);
                                }
                            }
                            for (ConfigTaskTuban item : tuben) {
                                if (item.isChose()) {
                                    item.setChose(false);
                                }
                            }
                            view_work_area.setVisibility(View.VISIBLE);
                            view_mangage_tips.setVisibility(View.GONE);
                            commomAdapter.updateView(false);
                            refreshManageView(false);
                            //在RecyclerView滚动或者布局计算时，直接调用notifyDataSetChanged()会引发问题。
                            if(configTaskListRecycler.isComputingLayout()){
                                configTaskListRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else{
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }, taskInfo.f_bizid, taskInfo.f_bizname);
                }else{
                    ToastUtil.showMsgInCenterLong(mContext, "请勾选图斑");
                }
            }
        });
        configTaskListManageReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming requires a network connection and an online login.
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //检查当前状态再领取
                StringBuffer errorMsg = new StringBuffer();
                // Only selected rows whose f_ismy, or f_ismycreate when that field comes first, is
                // 0 are claimed; the value is cast to Integer, so it must be stored as one.
                // Example: three selected rows with values 0, 1 and 0 give two ids to claim.
                boolean hasChosen = false;
                List<ConfigTaskTuban> unreceivedTasks = new ArrayList<>();
                for (String key : tubanMap.keySet()) {
                    ConfigTaskTuban temp = tubanMap.get(key);
                    if (temp.isChose()) {
                        hasChosen = true;
                        int f_ismy = 0;
                        //判断是否是我的图斑
                        for(TaskField field : temp.getTaskFields()){
                            if("f_ismy".equals(field.f_fieldname) || "f_ismycreate".equals(field.f_fieldname)){
                                f_ismy = (Integer)field.getValue();
                                break;
                            }
                        }
                        if(f_ismy == 0){
                            unreceivedTasks.add(temp);
                        }
                    }
                }
                // The ids go to the server as a JSON array string, and checkReceivedTask runs
                // first on a worker thread.
                if(unreceivedTasks.size() > 0){
                    if(mProgress == null){
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    mProgress.setTitle("检测领取状态中");
                    mProgress.show();
                    JSONArray ids = new JSONArray();
                    for(int i = 0; i < unreceivedTasks.size(); i++){
                        String id = "";
                        ConfigTaskTuban temp = unreceivedTasks.get(i);
                        for(TaskField field : temp.getTaskFields()){
                            if("f_id".equals(field.f_fieldname)){
                                id = (String) field.getValue();
                                break;
                            }
                        }
                        ids.put(id);
                    }
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // When the check returns true the user must confirm before claiming;
                            // the wording depends on whether one id or several were sent.
                            if(mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)){
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mProgress != null && mProgress.isShowing()){
                                            mProgress.dismiss();
                                        }
                                        final String tip = ids.length() == 1?"该图斑已被其他人认领，是否继续认领？":"已有图斑被其他人认领过，是否继续认领？";
                                        showComfrimDlg(tip, new ConfirmDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onNegativeClick(ConfirmDialog dialog) {
                                                dialog.dismiss();
                                            }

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
                                                        // A successful claim leaves the progress dialog
                                                        // showing; receiveFinished is the method in this
                                                        // class that dismisses it, clears the selection and
                                                        // leaves batch mode.
                                                        if(mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)){
                                                            //更新本地数据
                                                            presenter.receiveTubanList(unreceivedTasks);
                                                        }else {
                                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if(mProgress != null && mProgress.isShowing()){
                                                                        mProgress.dismiss();
                                                                    }
                                                                    ToastUtil.showMsgInCenterLong(mContext, "在线领取失败："+errorMsg.toString());
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                            }else{
                                // When the check returns false the claim runs at once on the same
                                // worker thread; only the dialog title change is posted to the UI
                                // thread.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mProgress != null && mProgress.isShowing()){
                                            mProgress.setTitle("正在领取中");
                                        }
                                    }
                                });
                                if(mApp.getSurveyLogic().receivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)){
                                    //更新本地数据
                                    presenter.receiveTubanList(unreceivedTasks);
                                }else {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(mProgress != null && mProgress.isShowing()){
                                                mProgress.dismiss();
                                            }
                                            ToastUtil.showMsgInCenterLong(mContext, "在线领取失败："+errorMsg.toString());
                                        }
                                    });
                                }
                            }
                        }
                    });
                }else{
                    // Nothing left to claim: either no row was selected or every selected row
                    // already belongs to the user.
                    if(!hasChosen){
                        ToastUtil.showMsgInCenterLong(mContext, "请勾选要认领的图斑");
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext, "勾选的图斑已经是您的图斑");
                    }
                }
            }
        });
        // Each filter section header toggles its content and swaps its arrow between down and up.
        lyTitleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentStatus.getVisibility() == View.VISIBLE) {
                    lyContentStatus.setVisibility(View.GONE);
                    ivLevelStatus.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentStatus.setVisibility(View.VISIBLE);
                    ivLevelStatus.setImageResource(R.drawable.arror_up);
                }
            }
        });

        lyTitleStatusTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lyContentStatusTj.getVisibility() == View.VISIBLE) {
                    lyContentStatusTj.setVisibility(View.GONE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_down);
                } else {
                    lyContentStatusTj.setVisibility(View.VISIBLE);
                    ivLevelStatusTj.setImageResource(R.drawable.arror_up);
                }
            }
        });

        ly_title_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recycler_filter_area.getVisibility() == View.VISIBLE) {
                    recycler_filter_area.setVisibility(View.GONE);
                    iv_level_area.setImageResource(R.drawable.arror_down);
                } else {
                    recycler_filter_area.setVisibility(View.VISIBLE);
                    iv_level_area.setImageResource(R.drawable.arror_up);
                }
            }
        });
        tv_start_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering search hides the title bar; the hint lists the aliases of the search
                // groups, or a generic prompt when none has one.
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                String searchHint = getSearchHint(searchGroupInfos);
                if(!TextUtils.isEmpty(searchHint)){
                    configTaskListEtKey.setHint(searchHint);
                }else{
                    configTaskListEtKey.setHint("请输入");
                }
                tv_start_search.setVisibility(View.GONE);
            }
        });
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reloads without a key only when text had been typed, then restores the
                // title bar and the search entry.
                if (!TextUtils.isEmpty(configTaskListEtKey.getText().toString())) {
                    configTaskListEtKey.getText().clear();
                    if (presenter != null) {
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
                // Choosing an area is blocked while searching, as is the sub-area filter below.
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
                if(view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                showSysAreaPopWindow(view_work_area);
            }
        });
        tv_rest_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting asks for confirmation and then calls presenter.restUploadState; only
                // on success does the list reload.
                TwoButtonDialog dialog = new TwoButtonDialog(
                        mContext,
                        "所有已提交图斑的状态将更改为未提交，确认重置?",
                        null,
                        1);
                dialog.setButtonTexts("取消","确定");
                dialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
                    @Override
                    public void onPositiveClick(TwoButtonDialog dialog) {
                        dialog.dismiss();
                        if (presenter.restUploadState()) {
                            refreshData();
                            ToastUtil.showMsgInCenterLong(mContext, "重置成功");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "重置失败");
                        }
                    }

                    @Override
                    public void onNegativeClick(TwoButtonDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setWidthRatio(0.85);
            }
        });
    }

    /**
     * Flips between Desc and Asc and mirrors the choice into the bean. The DESC set first is what
     * remains if timeSortType ever holds another SortType value, in which case the type itself
     * stays unchanged.
     */
    private void changeTimeSortType() {
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * Deletes rows on the server before deleting them locally; needs a network and an online
     * login. tubens is only the subset needing server deletion, while deleteLocalTuben afterwards
     * removes every row still selected, including selected rows outside that subset.
     */
    private void checkTubenDelState(final List<ConfigTaskTuban> tubens) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在同步删除后台数据，请稍候");
        mProgress.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Ids are joined with commas and the last comma is dropped: rows a, b and c give
                // a,b,c.
                StringBuilder tubanId = new StringBuilder();
                for (ConfigTaskTuban tuban : tubens) {
                    tubanId.append(tuban.getFid());
                    tubanId.append(",");
                }
                if(tubanId.length()>0){
                    tubanId.deleteCharAt(tubanId.length() - 1);
                }

                List<String> deletedIds = new ArrayList<>();
                strErr.setLength(0);
                // deletedIds receives the ids the server actually removed.
                boolean result = mApp.getSurveyLogic().deleteTubanByIds(taskInfo.f_bizid, tubanId.toString(), deletedIds, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (result) {
                            // Only the count is compared; when it matches, all selected rows are
                            // deleted locally.
                            if (deletedIds.size() == tubens.size()) {
                                deleteLocalTuben();
                            } else {
                                // Partial success: rows the server kept are unselected so
                                // deleteLocalTuben skips them. Example: three rows sent and two
                                // deleted leaves one unselected, two deleted locally and a toast
                                // reporting one that cannot be deleted. If nothing selected
                                // remains, only a toast appears and batch mode stays on.
                                int fail_count = 0;
                                boolean has_tuban_can_delete = false;
                                for (ConfigTaskTuban tuban : tubens) {
                                    String tuban_fid = tuban.getFid();
                                    boolean has = false;
                                    for (String delid : deletedIds) {
                                        if (tuban_fid.equals(delid)) {
                                            has = true;
                                            break;
                                        }
                                    }
                                    if (!has) {
                                        tubanMap.get(tuban_fid).setChose(false);
                                        fail_count++;
                                    }
                                }

                                for (String fid : tubanMap.keySet()) {
                                    if (tubanMap.get(fid).isChose()) {
                                        has_tuban_can_delete = true;
                                        break;
                                    }
                                }

                                if (!has_tuban_can_delete) {
                                    ToastUtil.showMsgInCenterLong(mContext, "没有可以删除的图斑");
                                } else {
                                    deleteLocalTuben();
                                    ToastUtil.showMsgInCenterLong(mContext, "选中图斑中有" + fail_count + "个图斑不能删除");
                                }
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "删除图斑失败：" + strErr);
                        }
                    }
                });
            }
        });
    }

    /**
     * Restores the saved work area and rebuilds the local region tree; when online and the task
     * has work areas configured, it also refreshes regions from the server and asks which area
     * contains the current position.
     */
    private void checkWorkAreaByLocation() {
        // The saved area is JSON in the per-user preference file under the task bizid; an empty
        // value leaves chosenRegion null.
        chosenRegion = null;
        String taskChosenRegion = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(taskChosenRegion)) {
            chosenRegion = JSON.parseObject(taskChosenRegion, RegionEntity.class);
        }
        initLocalRegionEntityList();
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            //检测当前位置所在作业区
            if (!taskInfo.configWorkArea()) {
                // Tasks without work-area configuration stop after the local setup.
                return;
            }
            initOnlineRegionEntityList();

            LocationOverlay locationOverlay = mApp.getMyLocationOverlay();
            GeoPoint curp = null;
            if (locationOverlay != null) {
                curp = locationOverlay.getCurrentPoint();
            }
            // A zero latitude or longitude counts as no position fix. When mApp.is_gcj02 is set
            // the point is converted with gps84ToGcj02Geo before it is sent.
            if (curp != null && curp.getLatitudeE6() != 0 && curp.getLongitudeE6() != 0) {
                if (mApp.is_gcj02) {
                    curp = GCJ02Util.gps84ToGcj02Geo(curp);
                }
                final PubDef.GwPoint cmapp = PubDef.GeoPointToGwPoint(curp);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {

                        StringBuffer err = new StringBuffer();
                        final RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, cmapp.dLon, cmapp.dLat, err);
                        // The code is recorded so recheckWorkArea will not handle that area again;
                        // this method itself does not skip codes already in the set.
                        if(entity!=null&&!TextUtils.isEmpty(entity.getCode())){
                            if(!areaHasChecked.contains(entity.getCode())){
                                areaHasChecked.add(entity.getCode());
                            }
                        }


                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The result is dropped if the list was hidden while the request
                                // ran.
                                if (!isVisible()) {
                                    return;
                                }

                                if (entity != null) {
                                    if (entity.hasPermission() == 1) {

                                        // With hasPermission 1 the area is switched to only when
                                        // f_granularity is 3 and its code differs from the current
                                        // one. refreshChosenRegion may swap chosenRegion for a
                                        // tree node, pick another or clear it, hence the null
                                        // check that follows.
                                        if (taskInfo.f_granularity == 3) {
                                            if (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode())) {
                                                chosenRegion = entity;
                                                refreshChosenRegion();
                                                if (chosenRegion == null) {
                                                    return;
                                                }
                                                if (presenter != null) {
                                                    //当前界面加载
                                                    presenter.initDatas(null, mFilterBean);
                                                }

                                                //保存选择
                                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));

                                                //保存任务作业区等信息
                                                LownerConfigInfo oldinfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                                // The new area is also written to the task's
                                                // LownerConfigInfo as workArea and areaCode.
                                                oldinfo.workArea = chosenRegion.getName();
                                                oldinfo.areaCode = chosenRegion.getCode();
                                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(oldinfo);

                                                String regionName = chosenRegion.getName();

                                                tv_chosen_area.setText(regionName);
                                                ToastUtil.showMsgInCenterLong(mContext, "已为您切换至当前位置作业区【" + chosenRegion.getName() + "】");
                                            }
                                        }
                                    } else if (entity.hasPermission() == 0) {
                                        //未授权时弹出对话框
                                        if (isVisible() && (reqAreaDlg == null || !reqAreaDlg.isShowing())) {
                                            // With hasPermission 0 the user is offered to request
                                            // the area. A HighlightMessageDialog is kept in
                                            // reqAreaDlg, and yes sends regTaskZyq with the area
                                            // code on a worker thread without looking at its
                                            // result.
                                            reqAreaDlg = new HighlightMessageDialog(mContext, "是否立即申请该作业区？", "当前位置的作业区是：【" + entity.getName() + "】 ", 5);
                                            ((HighlightMessageDialog) reqAreaDlg).setListener(new HighlightMessageDialog.HighlightDialogListener() {
                                                @Override
                                                public void onPositiveClick(HighlightMessageDialog dialog) {
                                                    dialog.dismiss();
                                                    //申请作业区
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, entity.getCode(), strErr);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onNegativeClick(HighlightMessageDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            reqAreaDlg.setButtonTexts("否", "是");
                                            reqAreaDlg.show();
                                            reqAreaDlg.setSize(0.91, 0.28);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Copies each entity with copy(); a null list gives null. The copies keep the committed
     * filters and the panel's edits apart.
     */
    private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> lst) {
        if (lst == null) return null;
        List<FilterFieldEntity> result = new ArrayList<>();
        for (FilterFieldEntity old : lst) {
            result.add(old.copy());
        }
        return result;
    }

    private void deleteLocalTuben() {
        StringBuffer errorSb = new StringBuffer();
        // Entries are removed one by one through the presenter. The first failure shows its error
        // and returns; the entries deleted so far are already gone from tubanMap, tuben and the
        // views.
        Iterator<Map.Entry<String, ConfigTaskTuban>> iterator = tubanMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ConfigTaskTuban> entry = iterator.next();
            ConfigTaskTuban check = entry.getValue();
            if (check.isChose()) {
                if (!presenter.deleteConfigTaskTuban(check, errorSb)) {
                    ToastUtil.showMsg(mContext, errorSb.toString());
                    loadMoreAdapter.notifyDataSetChanged();
                    return;
                }
                iterator.remove();
                tuben.remove(check);
            }
        }
        // The second pass drops selected rows still in tuben that were not the object held in
        // tubanMap, such as older copies replaced there by a reload.
        Iterator<ConfigTaskTuban> iterable = tuben.iterator();
        while (iterable.hasNext()) {
            ConfigTaskTuban check = iterable.next();
            if (check.isChose()) {
                iterable.remove();
            }
        }

        // Counts refresh, batch mode ends and the list redraws; the redraw is posted when the
        // RecyclerView is mid-layout.
        refreshTaskNum();
        view_work_area.setVisibility(View.VISIBLE);
        view_mangage_tips.setVisibility(View.GONE);
        //刷新选中状态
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

    /**
     * Local-only batch delete after confirmation. Rows leave tubanMap inside the loop as each
     * presenter deletion succeeds; tuben is pruned and the view refreshed only after the loop
     * ends, and the first failure shows its message and returns before that point.
     */
    private void deleteTuben() {
        boolean has_tuban_can_delete = false;
        for (String fid : tubanMap.keySet()) {
            if (tubanMap.get(fid).isChose()) {
                has_tuban_can_delete = true;
                break;
            }
        }
        if (has_tuban_can_delete) {
            showComfrimDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    StringBuffer errorSb = new StringBuffer();
                    Iterator<Map.Entry<String, ConfigTaskTuban>> iterator = tubanMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ConfigTaskTuban> entry = iterator.next();
                        ConfigTaskTuban check = entry.getValue();
                        if (check.isChose()) {
                            if (!presenter.deleteConfigTaskTuban(check, errorSb)) {
                                ToastUtil.showMsg(mContext, errorSb.toString());
                                return;
                            }
                            iterator.remove();
                        }
                    }
                    Iterator<ConfigTaskTuban> iterable = tuben.iterator();
                    while (iterable.hasNext()) {
                        ConfigTaskTuban check = iterable.next();
                        if (check.isChose()) {
                            iterable.remove();
                        }
                    }
                    refreshTaskNum();
                    view_work_area.setVisibility(View.VISIBLE);
                    view_mangage_tips.setVisibility(View.GONE);
                    //刷新选中状态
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

                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
        }
    }

    /**
     * Batch delete that sends some rows through the server first. A selected row needs server
     * deletion when f_ismycreate is 0 or, failing that, when f_status is above 3; fields are read
     * in list order and the scan stops at the first that decides. Example: ismycreate 1 with
     * status 5 goes to the server, ismycreate 1 with status 2 stays local.
     */
    private void deleteTubenForServer() {
        boolean has_tuban_can_delete = false;
        for (String fid : tubanMap.keySet()) {
            if (tubanMap.get(fid).isChose()) {
                has_tuban_can_delete = true;
                break;
            }
        }
        if (has_tuban_can_delete) {
            showComfrimDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    List<ConfigTaskTuban> to_merver_sync_list = new ArrayList<>();

                    for (ConfigTaskTuban check : tubanMap.values()) {
                        if (check.isChose()) {
                            boolean can_delete = false;
                            for (TaskField field : check.getTaskFields()) {
                                if ("f_ismycreate".equals(field.f_fieldname)) {
                                    String is_mycreate = String.valueOf(field.getValue());
                                    if ("0".equals(is_mycreate)) {
                                        can_delete = true;
                                        break;
                                    }
                                } else if ("f_status".equals(field.f_fieldname)) {
                                    if (!can_delete && (Integer) field.getValue() > 3) {
                                        can_delete = true;
                                        break;
                                    }
                                }
                            }
                            if (can_delete) {
                                to_merver_sync_list.add(check);
                            }
                        }
                    }

                    // With any server rows checkTubenDelState handles everything, including the
                    // local part; otherwise all selected rows are deleted locally right away.
                    if (CollectionUtil.isNotEmpty(to_merver_sync_list)) {
                        checkTubenDelState(to_merver_sync_list);
                    } else {
                        deleteLocalTuben();
                    }
                }

                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请勾选要删除的图斑");
        }
    }

	/**
	 * Produces a PDF archive of one row with the chosen template. Files go to
	 * CONFIG_TASK_PATH/archive/f_id/timestamp/, the f_id folder being emptied first, and the name
	 * is task name, row name and 档案.pdf, so task A and row 3号 give A3号档案.pdf. f_id and f_tbmc come
	 * from tuBanKeyValue, filled when the share popup opened.
	 */
	final void downloadGalleryPdf(ConfigTaskTuban tuban, ArchiveTemplateBean archiveTemplateBean) {
		if(mProgress == null){
			mProgress = new ProgressDialog(mContext);
		}
		// This dialog cannot be cancelled by back or outside taps; shareHandler dismisses it at
		// the end of the flow.
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("正在生成档案文件，请稍等...");
		mProgress.show();
		String objPath = SurveyApp.CONFIG_TASK_PATH + File.separator +
				"archive" + File.separator +
				tuBanKeyValue.get("f_id") + File.separator;
		File objFile = new File(objPath);
		if (!objFile.exists()) {
			objFile.mkdirs();
		}
		FileUtil.deleteAllFilesOfDir(objFile, false);
		long time = new Date().getTime();
		objPath += time + File.separator;
		objFile = new File(objPath);
		if (!objFile.exists()) {
			objFile.mkdirs();
		}
		String pdfTitle = String.format(Locale.getDefault(),"%s%s档案.pdf",
				StringUtil.getString(this.taskInfo.f_bizname,""),
				StringUtil.getString(this.tuBanKeyValue.get("f_tbmc"),""));

		archiveFile = new File(objPath + pdfTitle);
		if(archiveFile.exists()){
			archiveFile.delete();
		}

		// The flow state that shareHandler reads is set before the worker starts.
		isArchiveSharing = true;
		archiveTuban = tuban;
		archiveTemplateId = archiveTemplateBean.getId();
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				// strErr and mediaList are reset on the worker thread; the media are those whose
				// f_galleryid equals the row's f_id.
				strErr.setLength(0);
				mediaList.clear();
				List<Media> tempMediaList = dataManager.selectMedias("f_galleryid = ?", new String[]{tuBanKeyValue.get("f_id")}, null, null, strErr);
				mediaList.addAll(tempMediaList);
				// No media: the archive JSON gets an empty list and the PDF is requested at once;
				// any exception is appended to strErr and reported as a failure.
				if(CollectionUtil.isEmpty(mediaList)){
					canShareDirect = true;
					try {
						JSONObject json = new JSONObject();
						JSONObject jsonRow = ConfigTaskAutoListMgr.this.taskInfo.getShareJson();
						json.put("info", jsonRow);

						JSONObject jsonTuban = tuban.getShareJson();
						JSONArray jsons = new JSONArray();
						jsonTuban.put("list", jsons);
						json.put("tb", jsonTuban);
						isSuccess = mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile,
								json.toString(), archiveTemplateBean.getId(), strErr);
					} catch (Exception e) {
						e.printStackTrace();
						strErr.append(e.getMessage());
					}
				} else {
					// With media the files are first uploaded by ConfigTaskUploadManager together
					// with shareHandler; nothing is posted from here, so the outcome arrives as
					// handler messages.
					canShareDirect = false;
					isSuccess = false;
					ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
							.uploadMediaFilesToOss(mApp, mediaList, tuban, shareHandler, strErr);
				}
				if(canShareDirect){
					if (isSuccess) {
						Message msg = new Message();
						msg.what = GALLERY_ARCHIVE_SUCCESS;
						shareHandler.sendMessage(msg);
					} else {
						shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
					}
				}
			}
		});
	}

	/**
	 * Builds the SQL fragment that limits rows to the chosen area for the upload screen. It is
	 * empty without an area code; otherwise it starts with a LIKE on the region column, the value
	 * escaped by DatabaseUtils.sqlEscapeString, which quotes it and doubles any single quotes.
	 */
	private String getFilterSql()
	{
		if(null==chosenRegion || TextUtils.isEmpty(chosenRegion.getCode())){
			return "";
		}else{
			String codeSql = chosenRegion.getCode();
			if(TextUtils.isEmpty(codeSql)){
				return "";
			}
			codeSql = " and " + XZQDM + " like " + DatabaseUtils.sqlEscapeString("%" + codeSql + "%");
			// When the sub-area filter has entries, leaves are collected: a top-level entry
			// without children counts itself, otherwise its children count. Only when some but not
			// all leaves are chosen is an OR list appended.
			if(CollectionUtil.isNotEmpty(regionFilterList)){
				List<RegionEntity> chosenRegionEntityList = new ArrayList<>();
				boolean isCountryAllChosen = true;
				for(RegionEntity regionEntity : regionFilterList){
					if(CollectionUtil.isEmpty(regionEntity.getRegionEntityList())){
						if(regionEntity.isChosen()){
							chosenRegionEntityList.add(regionEntity);
						} else {
							isCountryAllChosen = false;
						}
					} else {
						for(RegionEntity entity : regionEntity.getRegionEntityList()){
							if(entity.isChosen()){
								chosenRegionEntityList.add(entity);
							} else {
								isCountryAllChosen = false;
							}
						}
					}
				}
				if(chosenRegionEntityList.size() > 0 && !isCountryAllChosen){
					boolean bHasBetGreen = true;
					if(codeSql.length() != 0)
					{
						codeSql += "and (";
					}
					else
					{
						bHasBetGreen = false;
					}
					StringBuilder regionFilter = new StringBuilder();
					// Example with column f_xzqdmsys, area 1101 and chosen leaves 110101 and
					// 110102 out of three: the result is " and f_xzqdmsys like '%1101%'and (
					// f_xzqdmsys = '110101' or f_xzqdmsys = '110102' )".
					for(RegionEntity chosenRegionEntity : chosenRegionEntityList){
						regionFilter.append(" ");
						regionFilter.append(XZQDM);
						regionFilter.append(" = ");
						regionFilter.append(DatabaseUtils.sqlEscapeString(String.valueOf(chosenRegionEntity.getCode())));
						regionFilter.append(" or");
					}
					// drop the trailing "or"
					regionFilter.delete(regionFilter.length() - 2, regionFilter.length());
					if(bHasBetGreen)
					{
						codeSql += regionFilter.toString();
						codeSql += ")";
					} else
					{
						codeSql = regionFilter.toString();
					}
				}
			}
			return codeSql;
		}
	}

	/**
	 * Builds the synthetic 查看更多 entry with pid -1 and level 1; removeMoreFromFilter finds it by
	 * that name, so the text is its only marker.
	 */
	private SelectEnumDomain getMoreSelectEnumDomain() {
		EnumDomain domain = new EnumDomain();
		domain.f_name = "查看更多";

		domain.f_pid = -1;
		domain.f_level = 1;
		return new SelectEnumDomain(domain);
	}

	/**
	 * Reloads workAreaList from the JSON array stored in file_task_region plus user id under the
	 * task bizid; an empty value or the text null leaves the list empty.
	 */
	private void getOfflineWorkArea() {
		workAreaList.clear();
		String regionJson = (String) SharedPrefrencesUtil.getData(mContext, "file_task_region" + mApp.getUserID(),
				taskInfo.f_bizid, "");
		if(!TextUtils.isEmpty(regionJson) && !regionJson.equals("null")){
			try {
				JSONArray jsonArray = new JSONArray(regionJson);
				if(jsonArray.length() > 0){
					for(int i = 0; i < jsonArray.length(); i++){
						RegionEntity regionEntity = new RegionEntity();
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// Every key is optional. x and y are read as strings and parsed with 0.0
						// as fallback, while the bounds use getDouble, so one non-numeric bound
						// throws and the catch empties the whole list.
						if(jsonObject.has("code")){
							regionEntity.setCode(jsonObject.getString("code"));
						}
						if(jsonObject.has("name")){
							regionEntity.setName(jsonObject.getString("name"));
						}
						if(jsonObject.has("x")){
							regionEntity.setLon(StringUtil.getDouble(jsonObject.getString("x"), 0.0));
						}
						if(jsonObject.has("y")){
							regionEntity.setLat(StringUtil.getDouble(jsonObject.getString("y"), 0.0));
						}
						if(jsonObject.has("xmin")){
							regionEntity.setXmin(jsonObject.getDouble("xmin"));
						}
						if(jsonObject.has("ymin")){
							regionEntity.setYmin(jsonObject.getDouble("ymin"));
						}
						if(jsonObject.has("xmax")){
							regionEntity.setXmax(jsonObject.getDouble("xmax"));
						}
						if(jsonObject.has("ymax")){
							regionEntity.setYmax(jsonObject.getDouble("ymax"));
						}
						// && binds tighter than ||: an entry is kept when it has both code and
						// name, or when it has child regions.
						if(!TextUtils.isEmpty(regionEntity.getCode()) && !TextUtils.isEmpty(regionEntity.getName())
								|| CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())){
							workAreaList.add(regionEntity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				workAreaList.clear();
			}
			CollectionUtil.isNotEmpty(workAreaList);
		}
	}

	/**
	 * Joins the non-empty aliases with 或 after 请输入, so aliases A and B give 请输入A或B; returns null
	 * when no group has an alias.
	 */
	private String getSearchHint(List<TaskGroupInfo> groupInfos) {
		if(groupInfos != null && groupInfos.size() != 0){
			String aliases = "";
			for(TaskGroupInfo groupInfo : groupInfos){
				if(!TextUtils.isEmpty(groupInfo.f_alias)){
					if(!TextUtils.isEmpty(aliases)){
						aliases += "或";
					}
					aliases += groupInfo.f_alias;
				}
			}
			if(!TextUtils.isEmpty(aliases)){
				return "请输入" + aliases;
			}
		}
		return null;
	}

	/**
	 * Linear search of the schema fields by name; null for an empty name or no match. taskFields
	 * must already be set.
	 */
	private TaskField getTaskFieldByName(String name) {
		if(TextUtils.isEmpty(name)) {
			return null;
		}
		for(TaskField taskField : taskFields) {
			if(name.equals(taskField.f_fieldname)) {
				return taskField;
			}
		}
		return null;
	}

	/**
	 * Registers the three receivers as not exported, so only broadcasts from this app reach them.
	 * The upload receiver is created on every call, the other two only when null; addLayout calls
	 * this once per inflation, and unregistBroadcast clears all three.
	 */
	private void initBroadcast() {
		mUploadBroadcastReceiver = new UploadBroadcastReceiver();
		ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver,
				new IntentFilter("task.uploaded"), ContextCompat.RECEIVER_NOT_EXPORTED);

		if (mAddBroadcastReceiver == null) {
			mAddBroadcastReceiver = new AddBroadcastReceiver();
			ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver,
					new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		if(configTaskNewMsgReceiver == null) {
			configTaskNewMsgReceiver = new ConfigNewMsgReceiver();
			ContextCompat.registerReceiver(mContext, configTaskNewMsgReceiver,
					new IntentFilter("new.msg.config"), ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * Gathers the eight status toggles in a fixed order and makes each one flip its own selected
	 * state when tapped, with nothing committed until ok. It also finds the area section and gives
	 * it a two-column grid.
	 */
	private void initFilterUi() {
		filterStr.clear();
		filterViews.clear();
		filterFrame = (FrameLayout) rootView.findViewById(R.id.filter_frame);
		lyFilter = (LinearLayout) rootView.findViewById(R.id.ly_filter_dczf);
		lyTitleStatus = (LinearLayout) rootView.findViewById(R.id.ly_title_dczf_status);
		ivLevelStatus = (ImageView) rootView.findViewById(R.id.iv_dczf_level_status);
		lyContentStatus = (LinearLayout) rootView.findViewById(R.id.ly_content_dczf_status);
		tvWdc = (TextView) rootView.findViewById(R.id.tv_dczf_wdc);
		filterViews.add(tvWdc);
		tvYdc = (TextView) rootView.findViewById(R.id.tv_dczf_ydc);
		filterViews.add(tvYdc);
		tvBcdc = (TextView) rootView.findViewById(R.id.tv_dczf_bcdc);
		filterViews.add(tvBcdc);
		lyTitleStatusTj = (LinearLayout) rootView.findViewById(R.id.ly_title_dczf_status_tj);
		ivLevelStatusTj = (ImageView) rootView.findViewById(R.id.iv_dczf_level_status_tj);
		lyContentStatusTj = (LinearLayout) rootView.findViewById(R.id.ly_content_dczf_status_tj);
		tvWtj = (TextView) rootView.findViewById(R.id.tv_dczf_wtj);
		filterViews.add(tvWtj);
		tvYtj = (TextView) rootView.findViewById(R.id.tv_dczf_ytj);
		filterViews.add(tvYtj);
		tvYtb = (TextView) rootView.findViewById(R.id.tv_ytb);
		filterViews.add(tvYtb);
		view_ytb = rootView.findViewById(R.id.view_ytb);
		sfdhTitle = rootView.findViewById(R.id.ly_title_dczf_status_sfdh);
		sfdh = rootView.findViewById(R.id.ly_content_status_sfdh);
		tvWdh = (TextView) rootView.findViewById(R.id.tv_wdh);
		filterViews.add(tvWdh);
		tvDh = (TextView) rootView.findViewById(R.id.tv_dh);
		filterViews.add(tvDh);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
		reset = (TextView) rootView.findViewById(R.id.reset);
		ok = (TextView) rootView.findViewById(R.id.ok);
		for(View filterView : filterViews){
			filterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
				}
			});
		}
		view_filter_area = rootView.findViewById(R.id.view_filter_area);
		ly_title_area = rootView.findViewById(R.id.ly_title_area);
		iv_level_area = (ImageView) rootView.findViewById(R.id.iv_level_area);
		recycler_filter_area = (RecyclerView) rootView.findViewById(R.id.recycler_filter_area);
		recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext, 2));
		configFilterRv = (RecyclerView) rootView.findViewById(R.id.filter_config_recyclerview);
		configFilterRv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
	}

	/**
	 * Resets the sub-area label to 全部 and clears regionFilterList, then has the presenter fill it
	 * on a worker thread from chosenRegion's code, the task granularity and workAreaList. The list
	 * stays empty until that worker finishes, so a popup opened at once may show the empty tip.
	 */
	private void getSysFilterAreaData() {
		if(bAreaSysFilter){
			tv_filter_area.setText("全部");
			regionFilterList.clear();
			if(null != presenter && chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())){
				ThreadUtil.runOnSubThreadS(new Runnable() {
					@Override
					public void run() {
						presenter.getRegionFilterList(regionFilterList,
								chosenRegion.getCode(),
								ConfigTaskAutoListMgr.this.taskInfo.f_granularity,
								workAreaList);
					}
				});
			}
		}
	}

	/**
	 * Local setup of the region tree: clear it, reload workAreaList from preferences, rebuild the
	 * tree for those codes, settle the chosen area when the tree is non-empty, then reload the
	 * rows.
	 */
	private void initLocalRegionEntityList(){
		if(CollectionUtil.isNotEmpty(regionEntityList)){
			regionEntityList.clear();
		}
		if(null != areaFilterAdapter){
			areaFilterAdapter.notifyDataSetChanged();
		}
		getOfflineWorkArea();
		if(getRegoinData()){
			refreshChosenRegion();
		}
		if(null != presenter){
			presenter.initDatas(null, mFilterBean);
		}

	}

	/**
	 * Replaces regionEntityList with the presenter's tree for the given codes and reports whether
	 * it is non-empty; an empty or null result becomes a new empty list. Without a presenter the
	 * current list is kept and tested as it is.
	 */
	private boolean getRegoinData(){
		List<String> codeList = getStrngListFromRegionList(workAreaList);
		if(null != presenter){
			regionEntityList = presenter.getRegionList(codeList);
		}
		if(CollectionUtil.isNotEmpty(regionEntityList)){
			return true;
		}
		this.regionEntityList = new ArrayList<>();
		return false;
	}

	/**
	 * Codes of the entries that have a non-empty code, in list order; a null or empty list gives
	 * an empty list.
	 */
	private List<String> getStrngListFromRegionList(List<RegionEntity> list){
		List<String> codeList = new ArrayList<>();
		if(CollectionUtil.isNotEmpty(list)){
			for(RegionEntity regionEntity : list){
				if(!TextUtils.isEmpty(regionEntity.getCode())){
					codeList.add(regionEntity.getCode());
				}
			}
		}
		return codeList;
	}

	/**
	 * Fetches the task's regions from the server on a worker thread and adopts them only when
	 * their codes differ from workAreaList, then rebuilds the tree and reloads on the UI thread.
	 * The fetched list is not written back to preferences here.
	 */
	private void initOnlineRegionEntityList() {
		if(mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer error = new StringBuffer();
					ArrayList<RegionEntity> regionEntities = new ArrayList<>();
					String taskId = taskInfo.f_bizid;
					if(mApp.getSurveyLogic().getRegionesByTaskId(taskId, regionEntities, error)){
						List<String> codeCache = getStrngListFromRegionList(regionEntities);
						List<String> codeWork = getStrngListFromRegionList(workAreaList);
						// only refresh when the server's region codes differ from the local work area
						boolean isNeedUpdate = codeCache.size() != codeWork.size();
						// Difference test: the sizes differ, or some server code is missing
						// locally. Local a,b against server a,c updates; local a,b against server
						// a,a does not, since the sizes match and every server code is found.
						if(!isNeedUpdate){
							for(String codeCacheString : codeCache){
								boolean isContain = false;
								for(String codeWorkString : codeWork){
									if(codeCacheString.equals(codeWorkString)){
										isContain = true;
										break;
									}
								}
								if(!isContain){
									isNeedUpdate = true;
									break;
								}
							}
						}
						if(isNeedUpdate){
							// workAreaList is replaced on the worker thread before the UI-thread
							// rebuild reads it.
							workAreaList.clear();
							workAreaList.addAll(regionEntities);
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(getRegoinData()){
										refreshChosenRegion();
									}
									if (null != presenter){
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
     * Creates the presenter once, on the task's database CONFIG_TASK_PATH/tablename.db, with the
     * search groups and schema fields.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter(mApp, taskInfo,
                    this, taskInfo.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                    taskInfo.f_tablename,taskInfo.f_version, searchGroupInfos,taskFields);
        }
    }

    /**
     * Creates the row adapter and the field-filter adapter once each; later calls find them set
     * and skip, so the listeners below read the current state through fields, not through captured
     * arguments.
     */
    private void initRecycler() {
        if (commomAdapter == null) {
            commomAdapter = new com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter(listGroupInfos);
            // Load more starts disabled; setRecyclerDatas and onLoadMoreResult switch it on when
            // told more rows exist.
            loadMoreAdapter = new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanAutoListAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(ConfigTaskTuban autoBean, int position) {
                    // Rows with f_ismycreate 0 cannot be deleted by swipe. The value is unboxed
                    // with an int cast, so it must be stored as an Integer.
                    boolean b = true;
                    for (TaskField field: autoBean.getTaskFields()) {
                        if(field.f_fieldname.equals("f_ismycreate")){
                            int ismycreate = (int)field.getValue();
                            if(ismycreate == 0){
                                b = false;
                            }
                        }
                    }

                    if(!b){
                        ToastUtil.showMsg(mContext,"系统下发图斑不可自行删除!");
                        return;
                    }else{
                        //弹出一个是否删除的对话框
                        showComfrimDlg("是否确定删除？", new com.garralin.cloudquery_leader.view.HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();

                                StringBuffer sb = new StringBuffer();
                                // After a successful database delete the row leaves tuben by
                                // adapter position and tubanMap by f_id.
                                if (!presenter.deleteConfigTaskTuban(autoBean, sb)) {
                                    ToastUtil.showMsg(mContext, sb.toString());
                                    return;
                                }

                                //删除成功，直接刷新列表
                                tuben.remove(position);
                                tubanMap.remove(autoBean.getFid());
                                loadMoreAdapter.notifyDataSetChanged();
                                refreshTaskNum();
                            }
                        });

                    }


                }

                @Override
                public void onItemClick(ConfigTaskTuban autoBean, int position) {
                    // Taps open the detail screen except in batch mode. A row without f_id is
                    // refused; otherwise its folder CONFIG_TASK_PATH/bizid/f_id is created when
                    // needed and cleared with FileUtil2.clearDir before the screen opens.
                    if (commomAdapter.isManager()) {
                        return;
                    }

                    String f_id = null;
                    List<TaskField> taskFields = autoBean.getTaskFields();
                    for (TaskField field: taskFields) {
                        if (field.f_fieldname.equals("f_id")) {
                            f_id = (String)field.getValue();
                            break;
                        }
                    }

                    if (f_id == null) {
                        ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        return;
                    }

                    //检查有没有该图斑对应的文件夹
                    File appDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File inputFileDir = new File(appDir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + f_id);
                    if (!inputFileDir.exists()) {
                        inputFileDir.mkdirs();
                    }
                    FileUtil2.clearDir(inputFileDir.getAbsolutePath());

                    //显示图斑详情界面
                    hiddenLayout();
                    String dbFullPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    if(taskInfo.isUseNewDetail()){
                        // The new detail screen gets the row's own field list here, not the schema
                        // list.
                        mUiMgr.getConfigTaskTubanNewDetailMgr2().showLayout(taskInfo, autoBean, dbFullPath, false, false, taskFields,regionFilterList);
                    }else {
                        mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, autoBean, dbFullPath, false, false);
                    }
                }

                @Override
                public void onSelectClick(ConfigTaskTuban autoBean, int position) {
                    // For gzlq tasks rows with f_ismycreate 0 cannot be selected. The flag flips
                    // on the tuben element, which for rows loaded through setRecyclerDatas or
                    // onLoadMoreResult is the object tubanMap holds, and the count is then read
                    // from tubanMap.
                    if ("gzlq".equals(taskInfo.f_remark)){
                        boolean b = true;
                        for (TaskField field: autoBean.getTaskFields()) {
                            if(field.f_fieldname.equals("f_ismycreate")){
                                int ismycreate = (int)field.getValue();
                                if(ismycreate == 0){
                                    b = false;
                                }
                            }
                        }
                        if(!b){
                            ToastUtil.showMsg(mContext,"系统下发图斑不可自行删除!");
                            return;
                        }
                    }


                    tuben.get(position).setChose(!tuben.get(position).isChose());
                    int tubanNum = 0;
                    for (String key : tubanMap.keySet()) {
                        if (tubanMap.get(key).isChose()) {
                            tubanNum++;
                        }
                    }

                    tv_sel_num.setText("已选择" + tubanNum + "项");

                    // Only the changed row is redrawn, posted when the RecyclerView is computing
                    // layout.
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(position);
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onShareClick(ConfigTaskTuban autoBean, int position) {
                    showSharePopupWindow(rootView , autoBean);
                }

                @Override
                public void onSwipedClose() {

                }

                @Override
                public void onSwipedExpand() {
                    // A swipe enters batch mode the same way the manage icon does, including the
                    // refusal while searching.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }

                    //展开编辑布局
                    int tubanNum = 0;
                    Set<String> strings = tubanMap.keySet();
                    for (String key : strings) {
                        com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban autoBean = tubanMap.get(key);
                        if (autoBean.isChose()) {
                            tubanNum++;
                        }
                    }

                    tv_sel_num.setText("已选择" + tubanNum + "项");

                    view_work_area.setVisibility(View.GONE);   //编辑状态下，工具栏区域不显示
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);

                    //增加选择信息框
                    refreshManageView(true);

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
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Paging passes the live tuben list to the presenter together with the key and
                    // the filters.
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben, mFilterBean);
                }
            });

            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }
        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter.setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                @Override
                public void onMoreClicked(int position) {
                    showConfigFilterPopuoWindow(position, configFilterAdapter.getDatas().get(position));
                }
            });


            // The bean's field list is rebuilt from the filter groups: each group needs a schema
            // field with a dictionary number, parsed with Integer.valueOf so it must be numeric,
            // and a non-empty enum tree.
            mFilterBean.getFieldEntityList().clear();
            if (filterGroupInfos != null && filterGroupInfos.size() > 0 && taskFields != null && taskFields.size() > 0) {
                for (int i = 0; i < filterGroupInfos.size(); ++i) {
                    TaskGroupInfo info = filterGroupInfos.get(i);
                    TaskField field =  getTaskFieldByName(info.f_filedname);
                    if (field == null || TextUtils.isEmpty(field.f_dicno)) {
                        continue;
                    }

                    List<EnumDomain> enumTrees = EnumDataManager.getInstance().getEnumDomainTrees(Integer.valueOf(field.f_dicno));
                    if (enumTrees == null || enumTrees.size() == 0) {
                        continue;
                    }

                    int maxLevel = EnumDataManager.getInstance().getEnumMaxLevel(Integer.valueOf(field.f_dicno));
                    List<SelectEnumDomain> selectDomains = new ArrayList<>();
                    for (EnumDomain domain: enumTrees) {
                        selectDomains.add(domain.toSelectBean());
                    }

                    // The more entry is placed by the rules addMoreToFilter repeats. Example: six
                    // options at level 0 with maxLevel 1 give o0, o1, o2, 查看更多, o3, o4, o5; three
                    // options with maxLevel 2 give o0, o1, o2, 查看更多; three options with maxLevel 1
                    // get no entry.
                    if (field.f_diclevel == 0) {
                        int num = enumTrees.size();
                        if (maxLevel >= 2) {
                            if (num <= 4) {
                                selectDomains.add(getMoreSelectEnumDomain());
                            }
                            else {
                                selectDomains.add(3, getMoreSelectEnumDomain());
                            }
                        }
                        else if (num > 4) {
                            selectDomains.add(3, getMoreSelectEnumDomain());
                        }
                    }
                    else {
                        int num = enumTrees.size();
                        if (field.f_diclevel == 1) {
                            if (num > 4) {
                                selectDomains.add(3, getMoreSelectEnumDomain());
                            }
                        }
                        else {
                            if (num <= 4) {
                                selectDomains.add(getMoreSelectEnumDomain());
                            }
                            else {
                                selectDomains.add(3, getMoreSelectEnumDomain());
                            }
                        }
                    }

                    FilterFieldEntity entity = new FilterFieldEntity(info, selectDomains);
                    entity.setMaxLevel(maxLevel);
                    entity.setFieldDicLevel(field.f_diclevel);
                    mFilterBean.getFieldEntityList().add(entity);
                }
            }
            // The panel shows a copy, keeping the committed bean apart from its edits.
            List<FilterFieldEntity> newList = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());

            configFilterAdapter.setDatas(newList);

            configFilterRv.setAdapter(configFilterAdapter);
        }
    }

    /**
     * Inflates config_task_list_layout once and looks up every control; rootView is reused until
     * destroyLayout clears it. The map entry in the title is shown, select-all hidden, and
     * initFilterUi runs last for the filter panel.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (android.view.ViewGroup) android.view.LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout, null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);

        titleBack = rootView.findViewById(R.id.title_back);

        titleTv = rootView.findViewById(R.id.title_tv);

        //右侧view入口
        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        //全选按钮
        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);

        //快速关键字搜索
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);
        view_search = rootView.findViewById(R.id.view_search);
        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        view_work_area = rootView.findViewById(R.id.view_work_area);

        //顶部区域划分
        //区域选择
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);

        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);

        //排序布局
        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);

        //任务图斑区域
        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);

        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);

        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);

        //下拉刷新区域
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        //列表区域
        configTaskListRecycler = rootView.findViewById(R.id.config_task_list_recycler);

        //底部按钮
        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);

        configTaskListManageLayout = rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = rootView.findViewById(R.id.config_task_list_manage_receive);

        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        this.tv_rest_state = rootView.findViewById(R.id.tv_rest_state);

        initFilterUi();
    }

    /**
     * 转移gallery图片
     * 有f_id相同数据跳过，不存在时插入，本地类型更新
     */
    private void rebackMediaFile() {
        //遍历图片文件夹，判断是否存在或类型，不存在就补充
        String galleryPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        // Walks CONFIG_TASK_PATH/media/taskID/file; only folders whose name the presenter finds as
        // a row id are processed.
        File fileDir = new File(galleryPath);
        if(fileDir.exists() && fileDir.isDirectory()) {
            String[] allTaskIDs = fileDir.list();
            if(allTaskIDs != null && allTaskIDs.length != 0) {
                for(String strTaskID : allTaskIDs) {
                    File mediaDir = new File(galleryPath + File.separator + strTaskID);
                    if(mediaDir.exists() && mediaDir.isDirectory()) {
                        String[] allMedias = mediaDir.list();
                        if(allMedias != null && allMedias.length != 0) {
                            //查看是否为当前配置任务
                            if (presenter != null && presenter.selectDataById(strTaskID) != null) {
                                for (String strMedia : allMedias) {
                                    List<Media> listDbExist = presenter.checkMediaExistByLocalPath(strMedia);
                                    // A file without a record gets one: a UUID id, the file's full
                                    // path, the current time, type 2 for names ending in mp4 and 1
                                    // otherwise, and a server path
                                    // media/user/taskID/time/type/id.ext, such as
                                    // media/u1/t9/TIME/2/ID.mp4.
                                    if (CollectionUtil.isEmpty(listDbExist)) {
                                        //补充数据库
                                        Media newMedia = new Media();
                                        long timeStamp = System.currentTimeMillis();
                                        newMedia.setId(UUID.randomUUID().toString());
                                        newMedia.setGalleryOrDailyTaskId(strTaskID);
                                        newMedia.setLocalPath(galleryPath + File.separator + strTaskID + File.separator + strMedia);
                                        newMedia.setTime(String.valueOf(timeStamp));

                                        String extName = "jpg";
                                        if (strMedia.endsWith("mp4")) {
                                            newMedia.setType(2);
                                            extName = "mp4";
                                        } else {
                                            newMedia.setType(1);
                                        }

                                        newMedia.setServerpath(String.format(Locale.getDefault(),
                                                "media/%s/%s/%s/%s/%s.%s",
                                                mApp.getUserID(), strTaskID, newMedia.getTime(),newMedia.getType(),newMedia.getId(),extName));
                                        presenter.insertMedia(newMedia, strErr);
                                    }else{
                                        //检查媒体类型
                                        Media media = listDbExist.get(0);
                                        // An existing record is only changed to type 2 for an mp4
                                        // file; a type is never changed back.
                                        if (strMedia.endsWith("mp4")) {
                                            if(media.getType() != 2) {
                                                presenter.updateMediaType(2," f_id = ? ",new String[]{media.getId()});
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 作业区自动切换
     * 这里判断登录在线，GPS在线，作业区功能开启后，根据定位点自动切换作业区
     */
    private void recheckWorkArea() {
        if(taskInfo == null || !taskInfo.configWorkArea())//未开启自动切换
            return;

        if(!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(this.mContext))//只有在线才进行校验
            return;

        // Nothing happens while a request dialog is showing or the list is hidden.
        if(reqAreaDlg != null && reqAreaDlg.isShowing())
            return;

        if(!isVisible())
            return;

        LocationOverlay locationOverly = mApp.getMyLocationOverlay();
        if( locationOverly != null){
            GeoPoint geopointCurrent = locationOverly.getCurrentPoint();
            if(geopointCurrent != null && geopointCurrent.getLatitudeE6() != 0 && geopointCurrent.getLongitudeE6() != 0) {
                if (mApp.is_gcj02) {
                    geopointCurrent = GCJ02Util.gps84ToGcj02Geo(geopointCurrent);
                }

                PubDef.GwPoint gwPoint = PubDef.GeoPointToGwPoint(geopointCurrent);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        StringBuffer strErr = new StringBuffer();
                        RegionEntity entity = mApp.getSurveyLogic().checkWorkAreaByLocation(taskInfo.f_bizid, gwPoint.dLon, gwPoint.dLat, strErr);
                        // Each area code is handled once: a code already in areaHasChecked is
                        // ignored, so a user who declined a request is not asked again for that
                        // area until destroyLayout clears the set.
                        if(entity != null && !TextUtils.isEmpty(entity.getCode())){
                            //检查是否已有相同区肯定，防止频繁检测
                            if(!areaHasChecked.contains(entity.getCode())) {
                                areaHasChecked.add(entity.getCode());

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!isVisible())
                                            return;

                                        if(entity.hasPermission() == 1){
                                            //检查当前作业区是否最小级别（乡镇）
                                            if(taskInfo.f_granularity == 3 && (chosenRegion == null || !entity.getCode().equals(chosenRegion.getCode()))){
                                                // Switching follows the rules in
                                                // checkWorkAreaByLocation: permission 1, granularity
                                                // 3 and a different code; the choice is saved to
                                                // preferences and LownerConfigInfo.
                                                chosenRegion = entity;
                                                refreshChosenRegion();
                                                if(chosenRegion == null)
                                                    return;

                                                if(presenter != null)
                                                    presenter.initDatas(null,mFilterBean);

                                                SharedPrefrencesUtil.saveData(mContext,
                                                        "file_task_chosen_region"+mApp.getUserID(),
                                                        taskInfo.f_bizid,
                                                        JSON.toJSONString(chosenRegion));

                                                LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                                currentTaskInfo.workArea = chosenRegion.getName();
                                                currentTaskInfo.areaCode = chosenRegion.getCode();
                                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);

                                                String strAreaName = chosenRegion.getName();
                                                tv_chosen_area.setText(strAreaName);
                                                ToastUtil.showMsgInCenterLong(mContext,"已为您切换至当前位置作业区【"+chosenRegion.getName()+"】");
                                            }
                                        }else if(entity.hasPermission() == 0){
                                            //弹出申请
                                            if(reqAreaDlg != null && reqAreaDlg.isShowing())
                                                return;

                                            // Here the request dialog is a plain ConfirmDialog;
                                            // yes sends regTaskZyq on a worker thread with the
                                            // shared strErr.
                                            reqAreaDlg  = new ConfirmDialog(mContext,
                                                    "是否立即申请该作业区？",
                                                    "当前位置的作业区是：【"+entity.getName()+"】 ",
                                                    5);

                                            reqAreaDlg.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                                @Override
                                                public void onNegativeClick(ConfirmDialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onPositiveClick(ConfirmDialog dialog) {
                                                    dialog.dismiss();
                                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid,entity.getCode(),ConfigTaskAutoListMgr.this.strErr);
                                                        }
                                                    });
                                                }
                                            });
                                            reqAreaDlg.setButtonTexts("否","是");
                                            reqAreaDlg.show();
                                            reqAreaDlg.setSize(0.91, 0.28);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * 刷新选择区域
     */
    private void refreshChosenRegion() {
        // With no tree the selection is cleared everywhere: preference, LownerConfigInfo fields,
        // both area labels and the sub-area list.
        if (CollectionUtil.isEmpty(regionEntityList)) { // 没有区域数据
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid, "");
            LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(currentTaskInfo != null) {
                currentTaskInfo.workArea = "";
                currentTaskInfo.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);
            }

            tv_chosen_area.setText("无");
            if (areaFilterAdapter != null)
                areaFilterAdapter.notifyDataSetChanged();

            if (bAreaSysFilter) {
                tv_filter_area.setText("无");
                regionFilterList.clear();
            }
            refreshTaskNum();
            return;
        }
        // 需要重新检测子级是否为空了
        boolean hasChosenRegion = false;
        // When chosenRegion has a code and a name, all chosen flags on the three levels are
        // cleared and the grandchild with that code is marked along with its parent and root;
        // chosenRegion becomes that node, so tree and selection share one object.
        if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName())) {
            // 老区域是否存在于新区域中
            for (RegionEntity parentRegionEntity : regionEntityList) {
                parentRegionEntity.setChosen(false);

                if (CollectionUtil.isEmpty(parentRegionEntity.getRegionEntityList()))
                    continue;

                for (RegionEntity childRegionEntity : parentRegionEntity.getRegionEntityList()) {
                    childRegionEntity.setChosen(false);

                    if (CollectionUtil.isEmpty(childRegionEntity.getRegionEntityList()))
                        continue;

                    for (RegionEntity grandRegionEntity : childRegionEntity.getRegionEntityList()) {
                        grandRegionEntity.setChosen(false);

                        if (chosenRegion.getCode().equals(grandRegionEntity.getCode())) {
                            chosenRegion = grandRegionEntity;
                            grandRegionEntity.setChosen(true);
                            childRegionEntity.setChosen(true);
                            parentRegionEntity.setChosen(true);
                            hasChosenRegion = true;
                        }
                    }
                }
            }
        }

        // No match: the first grandchild of the first child of the first root is chosen when that
        // path exists. Otherwise chosenRegion keeps its previous value, which may be null.
        if (!hasChosenRegion) { // 都不一样，重新选择
            if(CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList())
                    && CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())){
                regionEntityList.get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
            }

        }

        // The result is saved as JSON and copied to LownerConfigInfo; the label reads 无 when there
        // is no region or no LownerConfigInfo.
        if (chosenRegion != null) {
            SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid,
                    JSON.toJSONString(chosenRegion));

            LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(currentTaskInfo != null) {
                currentTaskInfo.workArea = chosenRegion.getName();
                currentTaskInfo.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);

                String strAreaName = chosenRegion.getName();
                tv_chosen_area.setText(strAreaName);
            }else{
                tv_chosen_area.setText("无");
            }
        } else {
            tv_chosen_area.setText("无");
        }

        refreshTaskNum();
        // 重新更新子区域
        getSysFilterAreaData();
        // refreshFilterRecycler acts only while the area popup's list is visible.
        refreshFilterRecycler();
    }

    /**
     * Rebuilds the area popup adapter over regionEntityList while that list is showing. Picking a
     * town marks its path, adds it to choseRegionList, makes it chosenRegion, saves both
     * preference keys and LownerConfigInfo, and closes the popup after 50 ms; picking it again
     * clears it and saves only the list.
     */
    private void refreshFilterRecycler() {
        if(recycler_filter_area1 == null || recycler_filter_area1.getVisibility() != View.VISIBLE)
            return;

        areaFilterAdapter = new CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
            @Override
            protected void convert(ItemViewHolder holder, RegionEntity item, int position) {
                final RegionEntity regionEntity = item;
                final View titleLayout = holder.getView(R.id.ly_parent_title);
                TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                // 一级
                tv_parent_name.setText(String.valueOf(regionEntity.getName() ));
                final ImageView arrowView = (ImageView) holder.getView(R.id.iv_parent_level);
                arrowView.setImageResource(R.drawable.arror_up);
                //设置expandListView
                final ExpandableListView childList = (ExpandableListView) holder.getView(R.id.elv_area);

                // A header collapses or expands its town list; a region without children stays
                // collapsed.
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childList.getVisibility() == View.VISIBLE) {
                            childList.setVisibility(View.GONE);
                            arrowView.setImageResource(R.drawable.arror_down);
                        } else {
                            if(CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()))
                                childList.setVisibility(View.VISIBLE);
                            arrowView.setImageResource(R.drawable.arror_up);
                        }
                    }
                });

                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                    childList.setVisibility(View.VISIBLE);
                    final RegionExpandAdapter adapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                    childList.setGroupIndicator(null);
                    //区选项
                    childList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                            RegionEntity subRegionEntity = regionEntity.getRegionEntityList().get(groupPosition).getRegionEntityList()
                                    .get(childPosition);

                            if(!subRegionEntity.isChosen()) {
                                //清除所有
                                for (RegionEntity city : regionEntityList) {
                                    city.setChosen(false);
                                    for (RegionEntity cs : city.getRegionEntityList()) {
                                        cs.setChosen(false);
                                        for (RegionEntity town : cs.getRegionEntityList()) {
                                            if (town.getCode().equals(subRegionEntity.getCode())) {
                                                //设置上级选中
                                                city.setChosen(true);
                                                cs.setChosen(true);
                                                town.setChosen(!town.isChosen());
                                            }
                                        }
                                    }
                                }
                                //设置当前选中状态
                                subRegionEntity.setChosen(true);

                                if (!choseRegionList.contains(subRegionEntity)) {
                                    choseRegionList.add(subRegionEntity);
                                }
                                notifyDataSetChanged();           //刷新Parent
                                adapter.notifyDataSetChanged();   //刷新Child

                                chosenRegion = subRegionEntity;
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid,
                                        JSON.toJSONString(chosenRegion));
                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid+"choseRegions",
                                        JSON.toJSONString(choseRegionList));

                                //更新所属作业区
                                LownerConfigInfo currentTaskInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                currentTaskInfo.workArea = chosenRegion.getName();
                                currentTaskInfo.areaCode = chosenRegion.getCode();
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(currentTaskInfo);

                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                },50);

                            }else {
                                //清除所有
                                for (RegionEntity city : regionEntityList) {
                                    city.setChosen(false);
                                    for (RegionEntity cs : city.getRegionEntityList()) {
                                        cs.setChosen(false);
                                        for (RegionEntity town : cs.getRegionEntityList()) {
                                            if (town.getCode().equals(subRegionEntity.getCode())) {
                                                town.setChosen(!town.isChosen());
                                            }
                                        }
                                    }
                                }
                                //设置当前选中状态
                                subRegionEntity.setChosen(false);

                                if (choseRegionList.contains(subRegionEntity)) {
                                    choseRegionList.remove(subRegionEntity);
                                }

                                SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region"+mApp.getUserID(), taskInfo.f_bizid+"choseRegions",
                                        JSON.toJSONString(choseRegionList));
                                notifyDataSetChanged();           //刷新Parent
                                adapter.notifyDataSetChanged();   //刷新Child
                            }

                            return true;
                        }
                    });
                    childList.setAdapter(adapter);
                    // All groups start expanded so every town is visible at once.
                    for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                        childList.expandGroup(i);
                    }

                } else {
                    childList.setVisibility(View.GONE);
                }

            }
        };

        areaFilterAdapter.setItems(regionEntityList);
        recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recycler_filter_area1.setAdapter(areaFilterAdapter);
    }

    /**
     * Updates the all and my counts on the tabs. With no area code both read 0; otherwise counting
     * runs on a worker thread and the labels change only if the list is still visible. The body
     * matches refreshTaskNum.
     */
    private void refreshTuBanNums() {
        if (presenter == null) return;
        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
            tv_task_tb_all.setText("全部(0)");
            tv_task_tb_my.setText("我的(0)");
            return;
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (presenter == null || chosenRegion == null)
                    return;
                int count = 0;
                int countMy = 0;

                // More than one picked area uses the multi-code queries and stores the totals on
                // LownerConfigInfo; a single area uses chosenRegion's code and stores nothing.
                if(choseRegionList.size()>1){
                    CopyOnWriteArrayList<String> xzqdms = new CopyOnWriteArrayList<>();

                    for (RegionEntity entity :choseRegionList){
                        xzqdms.add(entity.getCode());
                    }

                    count = presenter.getTubanSizeByXzqdms(xzqdms,regionFilterList); // 当前区域下的所有图斑数量
                    countMy = presenter.getMyTubanSizeByXzqdms(xzqdms,choseRegionList);

                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                    lownerConfigInfo.totolTuben = count;
                    lownerConfigInfo.myTuban = countMy;
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                }else{
                    count = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList); // 当前区域下的所有图斑数量
                    countMy = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList);
                }

                final int allCount = count;
                final int myCount = countMy;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible() || tv_task_tb_all == null || tv_task_tb_my == null) return;
                        tv_task_tb_all.setText("全部(" + allCount + ")");
                        tv_task_tb_my.setText("我的(" + myCount + ")");
                    }
                });
            }
        });
    }

    /**
     * 刷新任务数量
     */
    private void refreshTaskNum() {
        // Without a presenter the labels are left as they are.
        if (presenter == null) return;
        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
            tv_task_tb_all.setText("全部(0)");
            tv_task_tb_my.setText("我的(0)");
            return;
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker thread because destroyLayout sets presenter to null
                // and may run meanwhile.
                if (presenter == null || chosenRegion == null)
                    return;
                int count = 0;
                int countMy = 0;
                if(choseRegionList.size()>1){
                    CopyOnWriteArrayList<String> xzqdms = new CopyOnWriteArrayList<>();
                    for (RegionEntity entity :choseRegionList){
                        xzqdms.add(entity.getCode());
                    }
                    count = presenter.getTubanSizeByXzqdms(xzqdms,regionFilterList);
                    countMy = presenter.getMyTubanSizeByXzqdms(xzqdms,choseRegionList);
                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                    lownerConfigInfo.totolTuben = count;
                    lownerConfigInfo.myTuban = countMy;
                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                }else{
                    count = presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList);
                    countMy = presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList);
                }
                final int allCount = count;
                final int myCount = countMy;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible() || tv_task_tb_all == null || tv_task_tb_my == null) return;
                        tv_task_tb_all.setText("全部(" + allCount + ")");
                        tv_task_tb_my.setText("我的(" + myCount + ")");
                    }
                });
            }
        });
    }

    /**
     * Batch mode sets the title to 批量操作, hides the map entry and bottom bar and shows the batch
     * bar. The claim button appears only for f_mode 2 with the all tab selected, and the UAV
     * button is hidden for gzlq tasks. Leaving batch mode restores the task title and bottom bar.
     */
    private void refreshManageView(boolean bManage) {
        if (bManage) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            if (taskInfo.f_mode == 2&&view_task_tb_all.isSelected()) {
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            } else {
                configTaskListManageReceive.setVisibility(View.GONE);
            }

            if("gzlq".equals(taskInfo.f_remark)){
                configTaskListManageUav.setVisibility(View.GONE);
            }else{
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Removes 查看更多 entries by name, scanning backwards so removals do not shift entries still to
     * be visited; the scan stops at index 1, so index 0 is not examined.
     */
    private void removeMoreFromFilter(List<SelectEnumDomain> filters) {
        if (filters == null || filters.size() == 0) {
            return;
        }
        for (int i = filters.size() - 1; i > 0; i--) {
            if (filters.get(i).getEnumDomain().f_name.equals("查看更多")) {
                filters.remove(i);
            }
        }
    }

    /**
     * Down icon for Desc, up icon for Asc, a neutral icon for any other value.
     */
    private void refreshTimeSortView() {
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
        }
    }

    /**
     * Shows 有筛选 in orange when any string filter is set or any field entity has selected values,
     * with a count of tuben.size() at call time that hides after two seconds on the main thread;
     * otherwise restores 筛选 in grey.
     */
    private void refreshFilterView() {
        boolean hasFilter = mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0;
        if (!hasFilter && mFilterBean.getFieldEntityList() != null && mFilterBean.getFieldEntityList().size() > 0) {
            // 字段筛选项中有选中值时也算作有筛选
            for (FilterFieldEntity entity : mFilterBean.getFieldEntityList()){
                if (entity.getSelValues() != null && entity.getSelValues().size() > 0){
                    hasFilter = true;
                    break;
                }
            }
        }
        if (hasFilter) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
            tv_filter_num.setText("共筛选出"+tuben.size()+"条");
            tv_filter_num.setVisibility(View.VISIBLE);
            // 2秒后隐藏筛选数量提示
            Observable.timer(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    tv_filter_num.setVisibility(View.GONE);
                }
            });
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    /**
     * On a worker thread, fills f_xzqdmsys for locally created rows lacking a valid code. A
     * 12-digit numeric code such as 123456789012 is kept; anything else, including a 9-digit code,
     * is recomputed from the center of f_shape through getVillageCode and saved with
     * presenter.updateXzqdmsys.
     */
    private void refreshLocalXzqsmsys(){
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> localTubanList = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(localTubanList)){
                    for (ConfigTaskTuban tb:localTubanList){
                        String shape = null,id = null,xzqdm = null;
                        int findNum = 0;
                        // The field scan stops once all three fields have been seen.
                        for(TaskField taskField:tb.getTaskFields()){
                            if (taskField.f_fieldname.equals("f_shape")){
                                if (taskField.getValue() == null)
                                    shape = null;
                                else
                                    shape = (String)taskField.getValue();
                                findNum++;
                            }else if (taskField.f_fieldname.equals("f_id")){
                                if (taskField.getValue() == null)
                                    id = null;
                                else
                                    id = (String)taskField.getValue();
                                findNum++;
                            }else if (taskField.f_fieldname.equals("f_xzqdmsys")){
                                if (taskField.getValue() == null)
                                    xzqdm = null;
                                else
                                    xzqdm = (String)taskField.getValue();
                                findNum++;
                            }
                            if (findNum == 3)
                                break;
                        }

                        if (xzqdm != null && xzqdm.length() == 12 && StringUtil.isNumeric(xzqdm)){
                            // 已有12位数字行政区代码，无需更新
                        }else{
                            if (!TextUtils.isEmpty(shape) && !TextUtils.isEmpty(id)){
                                GeoPoint ct = MapUtil.getCenterPoint(shape);
                                if (ct != null){
                                    MapPos mCenter = PubDef.GeoPointToMapPos84(ct);
                                    StringBuffer sbXzqdm = new StringBuffer();
                                    if (mApp.getSurveyLogic().getVillageCode(sbXzqdm , mCenter.getX(),mCenter.getY(),strErr) && sbXzqdm.length() > 0){
                                        presenter.updateXzqdmsys(id,sbXzqdm.toString(),strErr);
                                    }

                                }

                            }
                        }
                    }
                }
            }
        });
    }

    //显示区域选择框
    private void showAreaPopWindow(View view) {
        // Full-screen popup over regionEntityList; an empty tree shows the empty tip instead.
        // Without work-area configuration the request link is hidden and the tip text is blanked.
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = view1.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = view1.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = view1.findViewById(R.id.tv_empty_tips);
        View btn_submit = view1.findViewById(R.id.btn_submit);
        View view_area_sel_back = view1.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = view1.findViewById(R.id.tv_area_sel_request);
        if (!taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 一级区域信息是否为空
        if (CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(ItemViewHolder holder, RegionEntity data, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(data.getName()));
                    ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    ExpandableListView areaListView = (ExpandableListView) holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (areaListView.getVisibility() == View.VISIBLE) {
                                areaListView.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(data.getRegionEntityList())) {
                                    areaListView.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });
                    if (CollectionUtil.isNotEmpty(data.getRegionEntityList())) {
                        areaListView.setVisibility(View.VISIBLE);
                        RegionExpandAdapter regionTreeExpandAdapter = new RegionExpandAdapter(data.getRegionEntityList());
                        areaListView.setGroupIndicator(null);
                        //监听子项点击事件
                        areaListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                        int childPosition, long id) {
                                // Picking a town clears the root and middle flags, marks its path,
                                // adds it to choseRegionList, makes it chosenRegion and saves that
                                // at once; choseRegionList itself is saved only on submit.
                                RegionEntity regionEntity = data.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                if (!regionEntity.isChosen()) {
                                    for (RegionEntity firstLevelRegion : regionEntityList) {
                                        // 清楚第一级默认选中
                                        firstLevelRegion.setChosen(false);
                                        for (RegionEntity secondRegion : firstLevelRegion.getRegionEntityList()) {
                                            // 清除第二级默认选中
                                            secondRegion.setChosen(false);
                                            for (RegionEntity thirdRegion : secondRegion.getRegionEntityList()) {
                                                if (thirdRegion.getCode().equals(regionEntity.getCode())) {
                                                    firstLevelRegion.setChosen(true);
                                                    secondRegion.setChosen(true);
                                                    thirdRegion.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    regionEntity.setChosen(true);
                                    if (choseRegionList.contains(regionEntity)) {
                                    } else {
                                        choseRegionList.add(regionEntity);
                                    }
                                    notifyDataSetChanged();
                                    regionTreeExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = regionEntity;
                                    // 保存被选中作业区
                                    SharedPrefrencesUtil.saveData(ConfigTaskAutoListMgr.this.mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    // 更新下级分配任务表中工作区信息
                                    LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (task != null) {
                                        task.workArea = chosenRegion.getName();
                                        task.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(task);
                                    }
                                } else {
                                    // A town can be unpicked only while two or more are picked, so
                                    // one always remains. Entries are removed by code, and when
                                    // the removed town was chosenRegion the first remaining entry
                                    // takes its place.
                                    if (choseRegionList.size() >= 2) {
                                        for (RegionEntity firstLevelRegion1 : regionEntityList) {
                                            // 清楚第一级默认选中
                                            firstLevelRegion1.setChosen(false);
                                            for (RegionEntity secondRegion : firstLevelRegion1.getRegionEntityList()) {
                                                // 清除第二级默认选中
                                                secondRegion.setChosen(false);
                                                for (RegionEntity thirdRegion1 : secondRegion.getRegionEntityList()) {
                                                    if (thirdRegion1.getCode().equals(regionEntity.getCode())) {
                                                        thirdRegion1.setChosen(false);
                                                    }
                                                }
                                            }
                                        }
                                        regionEntity.setChosen(false);
                                        Iterator<RegionEntity> chosenIterator = choseRegionList.iterator();
                                        while (chosenIterator.hasNext()) {
                                            if (chosenIterator.next().getCode().equals(regionEntity.getCode())) {
                                                chosenIterator.remove();
                                            }
                                        }
                                        // 选中了之前选择的区
                                        if (ConfigTaskAutoListMgr.this.chosenRegion.getCode().equals(regionEntity.getCode())) {
                                            ConfigTaskAutoListMgr.this.chosenRegion = choseRegionList.get(0);
                                        }
                                        notifyDataSetChanged();
                                        regionTreeExpandAdapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showMsg(ConfigTaskAutoListMgr.this.mContext, "至少选中一个作业区!");
                                    }
                                }
                                return true;
                            }
                        });
                        areaListView.setAdapter(regionTreeExpandAdapter);
                        //展开所有
                        for (int i = 0; i < data.getRegionEntityList().size(); i++) {
                            areaListView.expandGroup(i);
                        }
                    } else {
                        areaListView.setVisibility(View.GONE);
                    }
                }
            };
            // 将区域树数据中属于已经选中的区域标上选中标示
            if (choseRegionList != null && choseRegionList.size() != 0) {
                // Saved picks are separate objects from the tree nodes, so they are matched by
                // code to set the tree's flags before display.
                for (RegionEntity regionEntity : choseRegionList) {
                    for (RegionEntity firstLevelRegion : regionEntityList) {
                        for (RegionEntity secondRegion : firstLevelRegion.getRegionEntityList()) {
                            for (RegionEntity thirdRegion : secondRegion.getRegionEntityList()) {
                                if (regionEntity.getCode().equals(thirdRegion.getCode())) {
                                    thirdRegion.setChosen(true);
                                }
                            }
                        }
                    }
                }
            }
            areaFilterAdapter.setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit waits 50 ms, saves choseRegionList, closes the popup and, when
                // chosenRegion has a code, re-runs refreshChosenRegion and reloads with the
                // current key.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid + "choseRegions", JSON.toJSONString(choseRegionList));
                        popupWindow.dismiss();
                        iv_chosen_area.setImageResource(R.drawable.arror_down);
                        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                            return;
                        }
                        refreshChosenRegion();
                        if (chosenRegion == null) {
                            return;
                        }
                        String name = chosenRegion.getName();
                        tv_chosen_area.setText(name);
                        if (null != presenter) {
                            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                        }
                    }
                }, 50);
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Requesting areas opens RegionMultiSelectActivity with request code 223; the
                // level limit is the task granularity, with 0 mapped to 3.
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                int maxLevel = taskInfo.f_granularity;
                intent.putExtra("maxLevel", maxLevel == 0 ? 3 : maxLevel);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        // Once shown, tasks with work areas refresh their regions from the server and fetch the
        // task's messages.
        if (!taskInfo.configWorkArea()) {
            return;
        }
        // 显示区域时，初始化区域数据
        initOnlineRegionEntityList();
        ((MainActivity) mContext).fetchMessagesAsync(taskInfo.f_bizid, true);
    }

    /**
     * Two-button ConfirmDialog with 否 and 是, sized to 85% by 22% of the screen; the caller's
     * listener decides what each button does.
     */
    private void showComfrimDlg(String content, ConfirmDialog.ConfirmDialogListener listener) {
        ConfirmDialog videocallDialog = new ConfirmDialog(mContext, null, content, 2);
        videocallDialog.setListener(listener);
        videocallDialog.setButtonTexts("否", "是");
        videocallDialog.show();
        videocallDialog.setSize(0.85, 0.22);
    }

    /** The same dialog for the callers that listen with a HighlightDialogListener. */
    private void showComfrimDlg(String content, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog videocallDialog = new HighlightMessageDialog(mContext, null, content, 2);
        videocallDialog.setListener(listener);
        videocallDialog.setButtonTexts("否", "是");
        videocallDialog.show();
        videocallDialog.setSize(0.85, 0.22);
    }

    /**
     * Full-screen value picker for one field filter. It edits the entity's value list in place,
     * which is the panel's uncommitted copy; the more entry is removed first so every value is
     * listed and is put back by addMoreToFilter when the popup closes, after which that panel row
     * is redrawn.
     */
    private void showConfigFilterPopuoWindow(int adapterPosition, FilterFieldEntity filterFieldEntity) {
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_layout, null);
        filterRv = view1.findViewById(R.id.filter_recyclerview);
        View filter_back = view1.findViewById(R.id.view_back);
        TextView filter_title_tv = view1.findViewById(R.id.filter_title_tv);
        filter_title_tv.setText(StringUtil.getString(filterFieldEntity.getGroupInfo().f_alias, "") + "筛选");
        TextView filter_reset = view1.findViewById(R.id.filter_reset);
        TextView filter_ok = view1.findViewById(R.id.filter_ok);
        filterRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        filterRv.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, mContext.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(mContext, 0.5f)));
        filterPopupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterValueAdapter = new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);
        filter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopupWindow.dismiss();
            }
        });
        // Reset clears the tree selection on every value and rebinds the list.
        filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<SelectEnumDomain> selectEnumDomains = filterFieldEntity.getValues();
                if (selectEnumDomains != null) {
                    for (SelectEnumDomain s : selectEnumDomains) {
                        s.setTreeSel(false);
                    }
                }
                filterValueAdapter.setDatas(filterFieldEntity.getValues());
            }
        });
        // OK only closes the popup; the picks already sit on the entity and are committed later by
        // the panel's ok button.
        filter_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopupWindow.dismiss();
            }
        });
        filterPopupWindow.setFocusable(true);
        filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        filterPopupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.START, 0, 0);
        //添加pop窗口关闭事件
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                addMoreToFilter(filterFieldEntity);
                configFilterAdapter.notifyItemChanged(adapterPosition);
            }
        });
    }

    /**
     * Prepares the share choices for one row: it sets dataManager for the row's fields, collects
     * its key values and checks for a shape and a finished cloud query. AutoShareClickListener
     * handles the archive option; the gallery option opens ShareActivity with type 7.
     */
    private void showSharePopupWindow(View parent, ConfigTaskTuban tuBan) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recycler_view_share = popView.findViewById(R.id.recycler_view_share);
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        hasCloud = false;
        hasShape = false;
        dataManager =
                ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                        mContext,
                        SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                        taskInfo.f_tablename,
                        tuBan.getTaskFields());

        List<TaskField> fields=tuBan.getTaskFields();
        tuBanKeyValue.clear();
        for(TaskField field:fields){
            if(field.f_fieldname.equals("f_id")){
                tuBanKeyValue.put("f_id",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_shape")){
                tuBanKeyValue.put("f_shape",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_shape1")){
                tuBanKeyValue.put("f_shape1",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_requestid")){
                tuBanKeyValue.put("f_requestid",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_tbmc")){
                // f_tbmc uses String.valueOf, so a null value becomes the text null, which then
                // appears in the archive file name.
                tuBanKeyValue.put("f_tbmc",String.valueOf(field.getValue()));
            }
        }

        // A cloud record is looked up only when the row has a shape and a request id; hasCloud
        // turns true at the first service with state 1.
        if(tuBanKeyValue.get("f_shape")!=null&&!tuBanKeyValue.get("f_shape").equals("")||
                (tuBanKeyValue.get("f_shape1")!=null&&!tuBanKeyValue.get("f_shape1").equals(""))){
            hasShape=true;
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot record = new CloudServiceRoot();
                record.setRequestId(tuBanKeyValue.get("f_requestid"));

                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(record, strErr)) {
                    if (CollectionUtil.isNotEmpty(record.getCloudServices())) {
                        for (CloudService cloudService : record.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new AutoShareClickListener(this,ly_share_archive,ly_refresh,ly_template,tuBan,recycler_view_share,btn_confirm));

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext,7, taskInfo,tuBan);
            }
        });
        // Tapping the background closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Popup for the sub-area filter over regionFilterList. The first entry decides the layout: if
     * it has children, an expandable list with group and child picking; otherwise a flat list
     * where each item toggles itself.
     */
    private void showSysAreaPopWindow(View parent) {
        // An empty list is requested again first, but the fill runs on a worker thread, so this
        // popup can still open on the empty tip.
        if(CollectionUtil.isEmpty(regionFilterList)&&chosenRegion!=null &&!TextUtils.isEmpty(chosenRegion.getCode())){
            getSysFilterAreaData();
        }
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView task_filter_area_recyclerview = contentView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys=contentView.findViewById(R.id.elv_area_sys);
        View view_empty_tips=contentView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = contentView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request=contentView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all=contentView.findViewById(R.id.btn_select_all);
        Button btn_confirm=contentView.findViewById(R.id.btn_confirm);
        if(!taskInfo.configWorkArea()){
            tv_area_sel_request.setVisibility(View.GONE);
        }

        // 声明一个弹出框
        areaPopupWindow = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        if(CollectionUtil.isEmpty(regionFilterList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            task_filter_area_recyclerview.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        }else{
            view_empty_tips.setVisibility(View.GONE);
            if(CollectionUtil.isNotEmpty(regionFilterList.get(0).getRegionEntityList())){
                task_filter_area_recyclerview.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);
                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if(groupPosition<regionFilterList.size()) {
                            if (elv_area_sys.isGroupExpanded(groupPosition)) {
                                elv_area_sys.collapseGroup(groupPosition);
                            } else {
                                elv_area_sys.expandGroup(groupPosition);
                            }
                        }
                    }

                    @Override
                    public void onGroupChosen(int groupPosition) {
                        // Picking a group flips it and gives every child the same state.
                        if(groupPosition<regionFilterList.size()){
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if(CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())){
                                for(RegionEntity entity:regionFilterList.get(groupPosition).getRegionEntityList()){
                                    entity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                });
                elv_area_sys.setGroupIndicator(null);
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Toggling a child sets the group flag true only when every child is now
                        // picked.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean isChosen=regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen();
                        if(isChosen) {
                            isChosen=true;
                            for (RegionEntity entity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!entity.isChosen()) {
                                    isChosen = false;
                                    break;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(isChosen);
                        expandAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }else {
                task_filter_area_recyclerview.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                areaSysAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(ItemViewHolder holder, RegionEntity entity, final int position) {
                        View itemView = holder.itemView;
                        TextView tv = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView mark = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv.setText(entity.getName() + "");
                        mark.setSelected(entity.isChosen());
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                entity.setChosen(!entity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                };
                areaSysAdapter.setItems(regionFilterList);
                task_filter_area_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                task_filter_area_recyclerview.setAdapter(areaSysAdapter);
            }
        }

        // Select all is a toggle: if every top-level entry is picked, everything is cleared,
        // otherwise everything, children included, is picked.
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CollectionUtil.isNotEmpty(regionFilterList)) {
                    boolean isAllChosen=true;
                    for(RegionEntity entity:regionFilterList){
                        if(!entity.isChosen()){
                            isAllChosen=false;
                            break;
                        }
                    }
                    for(RegionEntity entity:regionFilterList){
                        entity.setChosen(!isAllChosen);
                        if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                            for(RegionEntity entity1:entity.getRegionEntityList()){
                                entity1.setChosen(!isAllChosen);
                            }
                        }
                    }
                    if(task_filter_area_recyclerview.getVisibility()==View.VISIBLE){
                        if(areaSysAdapter!=null)areaSysAdapter.notifyDataSetChanged();
                    }
                    if(elv_area_sys.getVisibility()==View.VISIBLE){
                        if(expandAdapter!=null)expandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reloads rows and counts, then labels the filter. All top-level entries
                // picked gives 全部. Otherwise the first picked top-level name is used, or when none
                // is picked the first picked child name; above one counted entry a name longer
                // than three characters is cut to three plus ... and 等 is added. Example: picked
                // groups ABCD and EF give ABC...等.
                if (presenter != null) {
                    presenter.initDatas(
                            configTaskListEtKey.getText().toString(),
                            mFilterBean);
                }
                refreshTaskNum();
                if (CollectionUtil.isNotEmpty(regionFilterList)) {

                    boolean isAllChosen=true;
                    for(RegionEntity entity:regionFilterList){
                        if(!entity.isChosen()){
                            isAllChosen=false;
                            break;
                        }
                    }
                    if(!isAllChosen){
                        String name="";
                        String name1="";
                        int num=0;
                        int num1=0;
                        boolean hasRegionChosen=false;
                        boolean hasRegionChosen1=false;
                        for (RegionEntity regionEntity : regionFilterList) {
                            if (regionEntity.isChosen()) {
                                if(TextUtils.isEmpty(name))name=regionEntity.getName();
                                num++;
                                hasRegionChosen=true;
                            }else if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                if(!hasRegionChosen){
                                    boolean hasRegionChosen2=false;
                                    for (RegionEntity childEntity : regionEntity.getRegionEntityList()) {
                                        if (childEntity.isChosen()) {
                                            hasRegionChosen1=true;
                                            hasRegionChosen2=true;
                                            if(TextUtils.isEmpty(name1))name1=childEntity.getName();
                                            num1++;
                                        }
                                    }
                                    if(hasRegionChosen2)num++;
                                }
                            }
                        }
                        if(hasRegionChosen){
                            if(num>1){
                                if(name.length()>3)name=name.substring(0,3)+"...";
                                name+="等";
                            }
                            tv_filter_area.setText(name);
                        }else if(hasRegionChosen1){
                            if(num1>1){
                                if(name1.length()>3)name1=name1.substring(0,3)+"...";
                                name1+="等";
                            }
                            tv_filter_area.setText(name1);
                        }else{
                            tv_filter_area.setText("全部");
                        }
                    }else{
                        tv_filter_area.setText("全部");
                    }
                }
                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent=new Intent(mContext, RegionMultiSelectActivity.class);
                intent.putExtra("maxLevel",taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                intent.putExtra("bizId",taskInfo.f_bizid);
                ((MainActivity)mContext).startActivityForResult(intent,223);
            }
        });
        // 设置其他可以响应的属性
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        areaPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Unregisters each receiver that exists and nulls it, so calling this again does nothing.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if(configTaskNewMsgReceiver!=null){
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    /**
     * Runs recheckWorkArea and re-posts itself after 30 seconds, a chain that only removeCallbacks
     * in hiddenLayout or destroyLayout stops.
     */
    private class WorkAreaCheckTask implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this, 30000);
        }
    }

    /**
     * Attaches rootView to the container. Inflation, click wiring and receiver registration happen
     * only when rootView is null, on first use or after destroyLayout; an attached view is just
     * made visible. A work-area check chain starts 30 seconds later when none is queued.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        if (mRunnable == null) {
            mRunnable=new WorkAreaCheckTask();
           mHandler.postDelayed(mRunnable,30000);
        }
    }

    /**
     * Binds the screen to a task; the views must exist, so addLayout must have run. It resets the
     * bean's field list, builds the adapters once, creates the presenter if needed, runs the
     * location-based area setup, restores the multi-area picks, loads counts and rows, and
     * configures labels and optional controls from the task's flags.
     */
    public void initData(final ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        ((MainActivity)mContext).fetchMessagesAsync(configTaskInfo.f_bizid,true);

        EnumDataManager.init(mContext,PubDef.APP_PATH + File.separator + "EUMN.DB");

        // A passed bean keeps its string filters and sort, but its field list is replaced by an
        // empty one before initRecycler fills it.
        if(filterBean == null){
            mFilterBean = new FilterBean();
        }
        else {
            mFilterBean = filterBean;
        }
        ArrayList<FilterFieldEntity> fieldEntityList = new ArrayList<>();
        mFilterBean.setFieldEntityList(fieldEntityList);
        Log.i("yk--->", "开始1 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        titleTv.setText(configTaskInfo.f_bizname);
        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);

        // The time sort control is hidden on this screen.
        configTaskSortTime.setVisibility(View.GONE);


        initRecycler();
        if (presenter == null) {
            presenter = new ConfigTaskAutoListPresenter(mApp, configTaskInfo, this, configTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskInfo.f_tablename + ".db",
                    configTaskInfo.f_tablename,configTaskInfo.f_version,searchGroupInfos,taskFields);
        }
        Log.i("yk--->", "开始2 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        checkWorkAreaByLocation();
        // The saved multi-area list is read after the area setup above, from the key bizid plus
        // choseRegions.
        if(!TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext,"file_task_chosen_region"+mApp.getUserID(),configTaskInfo.f_bizid + "choseRegions",""))){
            choseRegionList = JSON.parseArray((String) SharedPrefrencesUtil.getData(mContext,"file_task_chosen_region"+mApp.getUserID(),configTaskInfo.f_bizid+ "choseRegions","") , RegionEntity.class);
        }

        refreshTaskNum();
        presenter.initDatas(null,mFilterBean);

        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configTaskInfo.f_bizid)  ;
        if(lownerConfigInfo != null)
        {
            if(lownerConfigInfo.isNewMsg == 1)
                config_new_msg_tv.setVisibility(View.VISIBLE);
            else
                config_new_msg_tv.setVisibility(View.GONE);
        }

        // f_allownew 1 shows the add button; zjd tasks, isGdzldj or isGdhc tasks and all others
        // get different add and submit labels.
        if(configTaskInfo.f_allownew == 1)
        {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        }
        else
        {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        if("zjd".equals(configTaskInfo.f_remark))
        {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
        }
        else if(configTaskInfo.isGdzldj() || configTaskInfo.isGdhc())
        {
            configTaskListBottomAddTv.setText("新增调查样点");
            configTaskListBottomUploadTv.setText("成果提交");
        }
        else
        {
            configTaskListBottomAddTv.setText("新增地块");
            configTaskListBottomUploadTv.setText("成果提交");
        }

        Log.i("yk--->", "开始5 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        regionFilterList.clear();
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        // The first f_xzqdmsys field switches the region column and enables the sub-area filter.
        for(TaskField fd : taskFields)
        {
            if("f_xzqdmsys".equals(fd.f_fieldname))
            {
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        if(bAreaSysFilter)
        {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }
        else
        {
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        if(searchGroupInfos != null && searchGroupInfos.size() > 0)
        {
            tv_start_search.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_start_search.setVisibility(View.GONE);
        }

        // f_isapprove 1 shows the extra status sections of the filter panel.
        sfdhTitle.setVisibility(configTaskInfo.f_isapprove == 1 ? View.VISIBLE : View.GONE);
        sfdh.setVisibility(configTaskInfo.f_isapprove == 1 ? View.VISIBLE : View.GONE);
        view_ytb.setVisibility(configTaskInfo.f_isapprove == 1 ? View.VISIBLE : View.GONE);

        // The reset-state button is shown only for this one task id; for other tasks it keeps the
        // visibility set in the layout.
        if("c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(configTaskInfo.f_bizid))
        {
            tv_rest_state.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the live list itself, so callers see and change the same entries.
     */
    public List<RegionEntity> getRegionFilterList(){
        return regionFilterList;
    }

    /**
     * Returns choseRegionList itself after making sure chosenRegion is in it and flagging every
     * entry as chosen.
     */
    public List<RegionEntity> getRegionEntityList(){
        List<RegionEntity> regionEntityList = new ArrayList<>();
        if(chosenRegion != null)
        {
            chosenRegion.setChosen(true);
            if(!choseRegionList.contains(chosenRegion))
            {
                choseRegionList.add(chosenRegion);
            }
        }

        for(RegionEntity re : choseRegionList){
            re.setChosen(true);
        }

        return choseRegionList;
    }

    /**
     * Appends a page of rows, ignored when the list is hidden or the adapter is gone. Each new row
     * inherits a selected flag from the tubanMap entry with the same f_id and then replaces it
     * there; the footer is completed and load more set to hasMore.
     */
    public void onLoadMoreResult(boolean hasMore, final List<ConfigTaskTuban> details) {
        if (!isVisible() || commomAdapter == null) {
            return ;
        }
        if (CollectionUtil.isNotEmpty(details)) {
            tuben.addAll(details);
            /*记录新数据每个图班选择的状态*/
            for(int i = 0;i<details.size();i++){
                String id = null;
                for (TaskField field:details.get(i).getTaskFields()) {
                    if(field.f_fieldname.equals("f_id")){
                        if(field.getValue()!=null){
                            id = (String) field.getValue();
                        }
                        break;
                    }
                }
                if(!TextUtils.isEmpty(id)){
                    if(tubanMap.containsKey(id)){
                        ConfigTaskTuban configTaskTuban = tubanMap.get(id);
                        if(configTaskTuban!=null&&configTaskTuban.isChose()){
                            details.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(id,details.get(i));
                }
            }
        }

        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(hasMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(hasMore);
        }
    }

    @Override
    protected boolean isVisible() {
        // Visible means inflated and shown; hiddenLayout and destroyLayout both make this false.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    /**
     * Tears the screen down: hides the keyboard, which needs mContext to be an Activity, drops the
     * filter bean, adapters and presenter, unregisters receivers, clears region and selection
     * state, stops the area checks and removes rootView so the next addLayout builds a fresh view.
     * presenter and loadMoreAdapter are used directly, so initData must have run.
     */
    @Override
    public void destroyLayout() {
        //程序关闭之前要关闭键盘即可
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        if(compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        mFilterBean = null;
        /*搜索字段清空*/
        filterStr.clear();
        /*筛选视图集合清空*/
        filterViews.clear();
        unregistBroadcast();
        presenter.clear();
        presenter = null;
        loadMoreAdapter.loadingComplete();
        loadMoreAdapter = null;
        commomAdapter = null;
        configFilterAdapter0 = null;
        configFilterAdapter =null;
        choseRegionList.clear();
        if(tubanMap != null) {
            tubanMap.clear();
        }
        if(regionEntityList != null) {
            regionEntityList.clear();
        }
        if(regionFilterList != null) {
            regionFilterList.clear();
        }
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if(areaHasChecked != null) {
            areaHasChecked.clear();
        }
        if(rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * Back closes the innermost layer first: batch mode, then the area popup, the sub-area popup
     * and the field value popup; only when none is open is the screen destroyed and back passed to
     * BaseLayout.
     */
    @Override
    public void backBtnClick() {
        if(commomAdapter.isManager()){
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
        }else if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        else if(areaPopupWindow != null && areaPopupWindow.isShowing()){
            areaPopupWindow.dismiss();
        }
        else if(filterPopupWindow != null && filterPopupWindow.isShowing()){
            filterPopupWindow.dismiss();
        }else {
            destroyLayout();
            super.backBtnClick();
        }
    }

    /**
     * 隐藏当前布局，可根据需要自行重写
     */
    @Override
    public void hiddenLayout() {
        //程序隐藏之前要关闭键盘即可
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        // Hiding stops the area check chain; addLayout starts a new one when the screen returns.
        if(rootView != null) rootView.setVisibility(View.GONE);
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Downloads missing picture files for the task's rows in the background. Ids come from
     * presenter.selectFIds; an id that already names an entry in CONFIG_TASK_PATH/gst/bizid is
     * skipped, and processIds keeps an id from being queued twice.
     */
    public void downloadGstFile(){
        List<String> ids = presenter.selectFIds();
        if(CollectionUtil.isEmpty(ids))
            return;

        /*先查看本地文件夹 如果已存在不下载*/
        String fileFolder = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + taskInfo.f_bizid;
        File fold = new File(fileFolder);
        if(fold.exists() && fold.isDirectory()){
            String[] filenames = fold.list();
            if (filenames != null && filenames.length > 0){
                for (String filename : filenames) {
                    ids.remove(filename);
                }
            }
        }

        if(CollectionUtil.isEmpty(ids))
            return;
        // valueIds holds the ids new to this call; when processIds is empty every remaining id is
        // taken.
        List<String> valueIds = new ArrayList<>();
        if(!CollectionUtil.isEmpty(processIds)){
            for (String id : ids) {
                if(!processIds.contains(id)){
                    processIds.add(id);
                    valueIds.add(id);
                }
            }
        }else {
            processIds.addAll(ids);
            valueIds.addAll(ids);
        }
        if (!CollectionUtil.isEmpty(valueIds))
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuilder idss = new StringBuilder();
                    for (int i = 0; i < valueIds.size();i++){
                        String id = valueIds.get(i);
                        idss.append(id);
                        // Ids go out in comma-separated batches, one whenever i is a positive
                        // multiple of 20 or the last index. With 45 ids that is indices 0 to 20
                        // (21 ids), 21 to 40 (20 ids) and 41 to 44 (4 ids).
                        if((i >0 && i%20 ==0) || i== valueIds.size()-1){
                            List<TbGstBean> gsts = new ArrayList<>();
                            if(mApp.getSurveyLogic().getGstByTbIds(taskInfo.f_bizid,idss.toString(),gsts,strErr)){
                                for (TbGstBean gst : gsts) {
                                    // A picture missing from the database is downloaded to
                                    // gst/bizId/tbId/id.png and inserted only if the download
                                    // succeeds.
                                    TbGstBean tbGstBean = presenter.selectGstById(gst.getId(),strErr);
                                    if(tbGstBean == null){
                                        String filePath = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + gst.getBizId() + File.separator +gst.getTbId() + File.separator;
                                        String fileName = gst.getId() + ".png";
                                        if(FileDownloader.getInstance().downloadBlocking(gst.getUrl(),filePath,fileName,strErr)){
                                            gst.setLocalPath(filePath+fileName);
                                            presenter.insertGst(gst,strErr);
                                        }
                                    } else if(TextUtils.isEmpty(tbGstBean.getLocalPath()) || !gst.getMd5().equals(tbGstBean.getMd5())){
                                        // A stored picture without a local path or with another
                                        // md5 is downloaded again, the old file deleted first when
                                        // md5 differs; the record is updated even when that
                                        // download fails, keeping whatever local path the server
                                        // object carries.
                                        String filePath = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + gst.getBizId() + File.separator +gst.getTbId() + File.separator;
                                        String fileName = gst.getId() + ".png";
                                        if(!gst.getMd5().equals(tbGstBean.getMd5())){
                                            File file = new File(filePath,fileName);
                                            if(file.exists()){
                                                file.delete();
                                            }
                                        }
                                        if(FileDownloader.getInstance().downloadBlocking(gst.getUrl(),filePath,fileName,strErr)){
                                            gst.setLocalPath(filePath+fileName);
                                        }
                                        presenter.updateGst(gst,"f_id = ?",new String[]{gst.getId()});
                                    }
                                }
                            }
                            idss.setLength(0);
                        } else {
                            idss.append(",");
                        }
                    }
                }
            });
    }

    /**
     * Ends a claim on the UI thread whatever thread calls it: closes the dialog, reports success,
     * refreshes counts, clears the selection in tubanMap and tuben, and leaves batch mode.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext,"在线领取成功");

                refreshTaskNum();
                for(String id : tubanMap.keySet()){
                    ConfigTaskTuban configTaskTuban = tubanMap.get(id);
                    if(configTaskTuban.isChose()){
                        configTaskTuban.setChose(false);
                    }
                }
                for (int i = 0; i < tuben.size(); i++) {
                    if(tuben.get(i).isChose()){
                        tuben.get(i).setChose(false);
                    }
                }
                //将当前管理恢复原本状态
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
     * Reloads counts and rows with the current key unless a load-more page is in flight, then
     * updates the new-message badge from LownerConfigInfo.
     */
    public void refreshData() {
        if (loadMoreAdapter.isLoading()) {
            return;
        }
        refreshTaskNum();
        // Load more stays off until the reload reports whether more rows exist.
        loadMoreAdapter.setLoadMore(false);
        if (configTaskListEtKey == null) {
            if (presenter != null) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if (presenter != null) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }
        //更新数据时，检测下游
        LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (lowerConfigInfo != null) {
            if (lowerConfigInfo.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps in a new task configuration and creates a presenter when none exists; it does not
     * reload rows, touch any view or read filterBean.
     */
    public void refreshData(ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> list,
                            List<TaskGroupInfo> search, List<TaskGroupInfo> filter, List<TaskField> fields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = list;
        this.searchGroupInfos = search;
        this.filterGroupInfos = filter;
        this.taskFields = fields;
        if (presenter == null) {
            presenter = new ConfigTaskAutoListPresenter(mApp, configTaskInfo, this, configTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskInfo.f_tablename + ".db",
                    configTaskInfo.f_tablename, configTaskInfo.f_version, searchGroupInfos, taskFields);
        }
    }

    /**
     * Re-reads the task configuration from its database. Nothing changes when none is found;
     * otherwise the presenter is dropped, a data manager is registered for the first
     * configuration, and refreshData on the UI thread installs it with the new group lists.
     */
    public void refreshUpdate() {
        final String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        //如果整理过配置信息，刷新一下列表
        //判断是否是可用任务
        final Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance()
                .getConfigInfos(dbPath);
        if (configInfos == null || configInfos.size() == 0) {
            return;
        }
        ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        final List<TaskGroupInfo> listGroups = helper
                .getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
        final List<TaskGroupInfo> filterGroups = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
        final List<TaskGroupInfo> searchGroups = helper
                .getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
        presenter = null;
        // 只取第一个任务配置
        Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
        // Which configuration comes first depends on the map's iteration order.
        if (iterator.hasNext()) {
            final ConfigTaskInfo info = iterator.next();
            //新建CongigTaskDataManager对象
            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, configInfos.get(info));
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(info, listGroups, searchGroups, filterGroups, configInfos.get(info), mFilterBean);
                }
            });
        }
    }

    /**
     * Sends a work-area request with the given reason text; needs an online login, a network and a
     * bound task.
     */
    public void registZyq(final String regReason) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (taskInfo == null) {
            return;
        }

        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在申请");
        mProgress.show();

        // The registration call runs on a worker thread. Only the dialog and the toast are
        // posted to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                strErr.setLength(0);
                final boolean registered = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regReason, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                            // Dropping the dialog here makes the next flow create a fresh one.
                            mProgress = null;
                        }
                        if (registered) {
                            ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());

                        }
                    }
                });
            }
        });
    }

    /**
     * Binds a task and, when online, first asks the server for a newer database. If the remote
     * number exceeds f_tableversion the zip is downloaded and parsed and initData runs with the
     * reloaded configuration; every other outcome, failures included, runs initData with the
     * values just set. Offline, initData runs directly.
     */
    public void setData(final ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> list, List<TaskGroupInfo> search,
                        List<TaskGroupInfo> filter, List<TaskField> mTaskFields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = list;
        this.searchGroupInfos = search;
        this.filterGroupInfos = filter;
        this.taskFields = mTaskFields;
        this.mFilterBean = filterBean;

        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        //任务区版本号检测
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {

                @Override
                public void run() {
                    // A number that does not parse counts as 0 and never triggers an update;
                    // remote 5 against local 3 does.
                    final StringBuffer urlBuf = new StringBuffer();
                    final StringBuffer versionBuf = new StringBuffer();
                    // 获取到的远程库版本号大于本地版本号时，更新
                    if (mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid, urlBuf,
                            versionBuf, strErr) && taskInfo.f_tableversion < StringUtil.getInt(versionBuf.toString(), 0)) {
                        // 重新打开更新框
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });

                        // 下载数据库文件作业区zip
                        String remotePath = urlBuf.toString();
                        final String tempPath = SurveyApp.TEMP_PATH;
                        final String fileName;
                        if (!TextUtils.isEmpty(remotePath)) {
                            // The file name is the text after the last File.separator, so
                            // dir/task.zip gives task.zip; a path without a separator gives no
                            // name and skips the download.
                            int pos = remotePath.lastIndexOf(File.separator);
                            String name = null;
                            if (pos != -1) {
                                name = remotePath.substring(pos + File.separator.length());
                            }
                            fileName = name;
                        } else {
                            fileName = null;
                        }

                        if (!TextUtils.isEmpty(fileName)) {
                            // 重新新建配置文件zip本地路径，如存在作业区zip文件，先删除
                            FileUtil.mkDirs(tempPath);
                            File file = new File(tempPath, fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            // When getObsUrl returns a non-empty address it replaces the remote
                            // path for the download.
                            String obsurl = mApp.getSurveyLogic().getObsUrl(remotePath, strErr);
                            if (!TextUtils.isEmpty(obsurl)) {
                                remotePath = obsurl;
                            }
                            boolean downloadFileOk = mApp.getSurveyLogic().downloadSamllFile(file, strErr, remotePath);

                            if (downloadFileOk) {
                                try {
                                    // parserTask installs the downloaded configuration, which is
                                    // then read back from the table's database.
                                    ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false, taskInfo.f_mode, 0, file.getAbsolutePath());
                                    final String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskAutoListMgr.this.taskInfo.f_tablename + ".db";
                                    final Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                                    if (configInfos == null || configInfos.size() == 0) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos,
                                                        taskFields, mFilterBean);
                                            }
                                        });
                                        return;
                                    }
                                    ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath, ConfigTaskAutoListMgr.this.taskInfo.f_tablename);
                                    final List<TaskGroupInfo> listGroups = helper
                                            .getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                    final List<TaskGroupInfo> filterGroups = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                    final List<TaskGroupInfo> searchGroups = helper
                                            .getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                    presenter = null;
                                    // 只取第一个任务配置
                                    Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
                                    if (iterator.hasNext()) {
                                        final ConfigTaskInfo info = iterator.next();
                                        //新建CongigTaskDataManager对象
                                        ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, configInfos.get(info));
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(info, listGroups, searchGroups, filterGroups, configInfos.get(info), mFilterBean);
                                            }
                                        });
                                    }
                                    // task.change goes out without a bizid extra, so this class's
                                    // own AddBroadcastReceiver ignores it.
                                    mContext.sendBroadcast(new Intent("task.change"));
                                } catch (Exception e) {
                                    ThreadUtil.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();

                                            }
                                            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos,
                                                    taskFields, mFilterBean);
                                        }
                                    });
                                    e.printStackTrace();
                                    strErr.append(e.getMessage());

                                }
                                // A successful download always ends here; a failed one falls
                                // through to the fallback below.
                                return;
                            }
                        }
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();

                            }
                            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields, mFilterBean);
                        }
                    });

                }

            });
        } else {
            initData(this.taskInfo, this.listGroupInfos, this.searchGroupInfos, this.filterGroupInfos, this.taskFields,
                    this.mFilterBean);
        }
    }

    /**
     * Takes a page of rows. The tabs follow whether the filters contain the str_task_filter_my
     * text. With cleardata tuben is emptied first; rows are appended, each inheriting a selected
     * flag from tubanMap by f_id and then replacing that entry.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> mTubenDatas, boolean cleardata, boolean isMore) {
        if (!isVisible() || commomAdapter == null) {
            return;
        }
        if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }
        if (cleardata) {
            tuben.clear();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (CollectionUtil.isNotEmpty(mTubenDatas)) {
            tuben.addAll(mTubenDatas);

            for (int i = 0; i < mTubenDatas.size(); i++) {
                String f_id = null;
                for (TaskField taskField : mTubenDatas.get(i).getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_id")) {
                        f_id = taskField.getValue() != null ? (String) taskField.getValue() : null;
                        break;
                    }
                }
                // A row without f_id is shown but never enters tubanMap, so it counts in no
                // selection total or batch action.
                if (TextUtils.isEmpty(f_id)) {
                    continue;
                }
                if (tubanMap.containsKey(f_id)) {
                    ConfigTaskTuban cTuban = tubanMap.get(f_id);
                    if (cTuban != null && cTuban.isChose()) {
                        mTubenDatas.get(i).setChose(true);
                    }
                }
                tubanMap.put(f_id, mTubenDatas.get(i));
            }
        }
        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(isMore);
        loadMoreAdapter.notifyDataSetChanged();
        // The count covers every selected entry in tubanMap, which a reload does not clear, so
        // rows picked before a reload still count.
        int selCount = 0;
        for (String mridStr : tubanMap.keySet()) {
            ConfigTaskTuban tuban = tubanMap.get(mridStr);
            if (tuban.isChose()) {
                selCount++;
            }
        }
        tv_sel_num.setText("已选择" + selCount + "项");

        refreshTuBanNums();
    }

    /**
     * Shows the screen and hides the host's bottom bar; mContext must be a MainActivity.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).hideBottomBar();

    }

    /**
     * Coming back from another screen re-attaches or shows the view, restarts the area check and
     * reloads with the current key.
     */
    @Override
    public void showLayoutFromStack() {
        //从其他页面或隐藏状态，返回到此页
        addLayout();
        if (presenter != null) {
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }
    }

    /**
     * 30 seconds, the same value as the literal delay that addLayout and WorkAreaCheckTask use.
     */
    private static final long WORK_AREA_CHECK_INTERVAL_MS = 30000L;


}
