/*
 * Lets the user pick task records from one local business module and share them into a one-to-one
 * chat (chat type 1) or a work-group chat (chat type 2). onCreate reads the chat target, binds the
 * views, loads the business list with getBizsFromDb and calls switchBiz, which runs setData,
 * refreshFilterView, initRecycler and initDatas in that order for the selected business. Lists
 * show pages of 20 rows: initDatas replaces the backing list with the first page and loadMoreDatas
 * appends the next, for either a TaskBiz business or a LownerConfigInfo one. shareTasks queues the
 * selected rows and shares them one at a time on worker threads; each step reports back through
 * mHandler, which starts the next row until shareSuccessNum reaches shareNum, then broadcasts a
 * chat refresh and finishes. Two broadcast receivers reload the list when the current business
 * changes elsewhere.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import io.reactivex.disposables.CompositeDisposable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import app.recycler.LoadMoreAdapter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.wenld.multitypeadapter.CommonAdapter;
import app.db2.TaskDao;
import com.garralin.cloudquery_leader.util.ClickCallback;
import app.recycler.ItemViewHolder;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import android.widget.Toast;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.wenld.multitypeadapter.MultiTypeAdapter;
import java.util.HashMap;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import android.graphics.Color;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import java.util.Map;
import app.db2.UptmpDbManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizSelectAdapter;
import java.util.concurrent.TimeUnit;
import io.reactivex.functions.Consumer;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * onClick below receives taps from the filter panel views that onCreate registers with this; the
 * header, sort, switch and search views get anonymous listeners in initClick instead.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Total row count from the last initDatas query; refreshFilterView and the state popup show it
     * as "共筛选出 N 条". For TaskBiz queries a value of -1 signals a failed query, and the reason is
     * then in strErr.
     */
    private int count;

    /**
     * person and personalList are filled only for chat type 1, workGroup and workGroupList only
     * for chat type 2; both lists are passed to sendShareMessage, so the pair for the other chat
     * type stays null.
     */
    private Personal person;
    private List<Personal> personalList;
    private WorkGroup workGroup;
    private List<WorkGroup> workGroupList;
    /**
     * Initial time order; changeTimeSortType flips timeSortType between Desc and Asc from here.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    /**
     * Formats millisecond timestamps for the rows in adapterConvert as minutes without seconds; a
     * zero or missing time is shown as empty text instead of being formatted.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.CHINA);
    /**
     * Business currently on screen. Its runtime type, TaskBiz or LownerConfigInfo, picks the
     * branch in initRecycler, initDatas, loadMoreDatas, checkSendBt and shareTasks. It is set by
     * getBizsFromDb and by the title popup.
     */
    private BizRoot mBizRoot;
    private LownerConfigInfo mConfigInfo;
    /**
     * Collects the load-more and pull-to-refresh subscriptions so onDestroy can dispose them;
     * onCreate creates it before switchBiz.
     */
    private CompositeDisposable compositeDisposable;

    // 记录该业务筛选值
    private List<View> wjbsFilterViews = new ArrayList<>();
    /**
     * One list of filter option views per business kind, filled in onCreate. The filter panel
     * deselects all of them when it opens, but only dczfFilterViews is matched against mFilterBean
     * and read back in the "ok" handler.
     */
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Text form of the chosen filters; dczfFilterStr is rebuilt by the "ok" handler and handed to
     * mFilterBean as its filter list.
     */
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    /**
     * Businesses offered in the title popup, sorted by their saved order; a grid position in
     * showPopupWindow is an index into this list.
     */
    private List<BizRoot> bizList = new ArrayList<>();
    /**
     * Rows of the current LownerConfigInfo business. initDatas clears and refills this same list
     * and loadMoreDatas appends to it; its size is the SQL offset of the next page.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Backing lists handed to commonAdapter by initRecycler, one per TaskBiz id "2" to "6"; ids
     * "3" and "4" share the TaskXcJgPrj type but keep separate lists. initDatas replaces their
     * contents in place, loadMoreDatas appends, and list size divided by 20 gives the next page
     * index.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    /**
     * Rows for TaskBiz id "1", loaded by queryGalleriesFromDb and checked against server drone
     * times before they are shown.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Options for showFilterPopWindow, built by initStateData; the selected entry becomes
     * currentState.
     */
    private List<TaskState> stateList = new ArrayList<>();
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Posts hideNumView 3000 ms after the filter count appears; callers remove the pending one
     * first, so a new count restarts the delay.
     */
    private Handler handler = new Handler();
    /**
     * Shared error buffer: DAO, upload and network calls write their error text into it and toasts
     * read it back afterwards. Calls on worker threads and on the main thread use the same buffer.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Rows chosen for sharing, filled by shareTasks; shareSuccessNum is the index of the next row
     * to send, so row k is sent only after k rows have reported SEND_SUCCESS.
     */
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<>();
    private List<TaskDczfPrj> shareDczfList = new ArrayList<>();
    // 隐藏筛选数量提示
    private Runnable hideNumView = new Runnable() {
        // Hides the "共筛选出 N 条" hint once the 3000 ms delay posted through handler has passed.
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    /**
     * Set by sendSingleShare: true when the row has no media and the share call is made right
     * away; false when media must upload first, in which case the upload manager is given mHandler
     * and the bundle and sendSingleShare posts no message itself.
     */
    private boolean canShareDirect = true;
    /**
     * Payload kind of the current share run: shareTasks sets 5 for TaskBiz lists and 7 for
     * LownerConfigInfo lists. mHandler and both sendSingleShare overloads check it to choose the
     * JSON shape and the follow-up message.
     */
    private int mShareType = 5;

    /**
     * Field definitions of the config task chosen in setData; passed to the data manager factory
     * together with the table name.
     */
    private List<TaskField> taskFields;

    private View backView;
    private TextView titleRightTv;
    private TextView tv_bcdtj;

    // filter参数
    private FrameLayout filterFrame;
    /**
     * Filter panel controls bound in onCreate; the tv_dczf_* option labels are the ones read by
     * the "ok" handler, and tv_dczf_num_* show the switch counts set in initDatas and
     * loadMoreDatas.
     */
    private TextView tv_title, tv_search, tv_filter, tv_xf, tv_dczf_all,
            tv_dczf_my, tv_sort_time, tv_dczf_nyxf, tv_dczf_wyxs,
            tv_dczf_wyxz, tv_dczf_num_xf, tv_dczf_num_all, tv_dczf_num_my;
    private TextView tv_dczf_status_wdc, tv_dczf_status_ydc,
            tv_dczf_status_bcdc, tv_dczf_status_wtj, tv_dczf_status_ytj;
    private View view_dczf_xf, view_dczf_all, view_dczf_divider, view_dczf_my,
            view_sort_time, view_filter;
    private RecyclerView recyclerView;
    private GwEditText et_searchkey;
    private View ly_filter_status;//流转状态
    private View ly_filter_wjbs, ly_filter_xmjg, ly_filter_rcxc, ly_filter_xfjb;
    private View ly_filter_dczf;
    private View ly_title_source, ly_title_stqlx, ly_title_sjly, ly_title_xclx, ly_title_wtqk, ly_title_status, ly_title_xmlx,
            ly_title_dczf_sjly, ly_title_dczf_status_dc, ly_title_dczf_status_tj, ly_title_dczf_tasktype;
    private View ly_content_source, ly_content_stqlx, ly_content_sjly, ly_content_xclx, ly_content_wtqk, ly_content_status, ly_content_xmlx,
            ly_content_dczf_sjly, ly_content_dczf_status_dc, ly_content_dczf_status_tj, ly_content_dczf_tasktype;
    private ImageView iv_level_source, iv_level_stqlx, iv_level_sjly, iv_level_xclx, iv_level_wtqk, iv_level_status, iv_level_xmlx,
            iv_level_dczf_sjly, iv_dczf_status_dc, iv_dczf_status_tj, iv_dczf_tasktype;
    private TextView tv_zrbhq, tv_qtstgnq, tv_yyssybhq, tv_zyhd, tv_hygy, tv_gjgy, tv_fjmsq, tv_dzgy, tv_slgy, tv_sdgy, tv_nmjfxm, tv_phjgxm, tv_tdzzxm,
            tv_ywt, tv_whs, tv_clbzdxc, tv_wwt, tv_kswfxc, tv_tdwfxc, tv_wjbs_xfzr, tv_wjbs_wyxz, tv_wyxz, tv_ydc, tv_wdc, tv_ytj;
    /**
     * Status labels read from resources in onCreate; LownerConfigQuery compares filter texts with
     * them, ignoring case, to choose f_status values.
     */
    private String YDC, WDC, YTJ, WTJ, BCDC;
    private TextView tv_filter_num;
    private TextView reset, ok;
    private ImageView iv_filter;
    private ImageView iv_sort_time;
    /**
     * Business picker popup, kept as a field so its grid item listener can dismiss it.
     */
    private PopupWindow popupWindow;
    private ImageView title_iv_arror;
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    /**
     * Ids of the chat target: one user id for chat type 1 or one work-group id for chat type 2,
     * passed to every share call.
     */
    private List<String> targetUserIds;
    /**
     * Current filter and sort state, read by the DAO queries and by LownerConfigQuery. switchBiz
     * replaces it with a new FilterBean for business id "6" and for config businesses.
     */
    private FilterBean mFilterBean;

    /**
     * Bundle keys; start() writes the same literal strings and onCreate reads them back.
     */
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Adapter for TaskBiz lists; initRecycler fixes its item type per id, and shareTasks and
     * checkSendBt read its items.
     */
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    /**
     * Adapter for config lists, fed from tuben.
     */
    private ConfigTuBanSelectAdapter configTubanAdapter;
    /**
     * Wraps whichever adapter initRecycler built and adds a loading footer; while setLoadMore is
     * on, onLoadMoreRequested calls loadMoreDatas.
     */
    private LoadMoreAdapter loadMoreAdapter;
    private View searchView;

    /**
     * Chat type from the intent: 1 shares to a person, 2 to a work group. The share calls branch
     * on exactly these two values.
     */
    private int m_ChatType;
    /**
     * Codes handled by mHandler: POST_SUCCESS and POST_FAIL are posted by this class after a share
     * call; the SEND_* values are public and are not posted here. The literals 11, 111, 12 and 112
     * are handled in the same switch.
     */
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    private static final int POST_UNABLE = 9;
    /**
     * Progress dialog for the drone-time lookup in initDatas and loadMoreDatas; the share flow
     * uses progressDialog instead.
     */
    private ProgressDialog mProgress;
    private TaskPrj mTaskPrj;
    /**
     * State filter for TaskBiz id "1" queries; null means no state filter, and initStateData
     * resets it to null.
     */
    private TaskState currentState;
    /**
     * Data manager for the config table, created in setData; initDatas and loadMoreDatas query
     * rows through it and sendSingleShare reads media through it.
     */
    private ConfigTaskDataManager taskDataManager;
    /**
     * Config task definition from setData; its share JSON is the "info" part of config payloads,
     * and f_bizid and f_bizname label the chat messages.
     */
    private ConfigTaskInfo taskInfo;
    /**
     * Group infos from setData: listGroupInfos chooses the row layout of ConfigTuBanSelectAdapter,
     * and searchGroupInfos names the columns searched by keyword and supplies the search hint.
     */
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;

    /**
     * shareNum is fixed by shareTasks to the number of selected rows; shareSuccessNum starts at 0
     * and rises in SEND_SUCCESS, and the run ends when the two are equal.
     */
    private int shareNum;//分享总个数
    private int shareSuccessNum;//成功分享的个数
    /**
     * Set by setData to the local database file path; initDatas places it after "from" in its
     * query without a filter bean.
     */
    private String tableName;
    /**
     * TaskBiz whose id picks the query, the adapter and the row binding; set only by
     * setData(TaskBiz, ...), which switchBiz calls for id "6".
     */
    private TaskBiz mTaskBiz;

    // 当前业务有新增时刷新数据
    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry a "bizid" extra equal to the current mTaskBiz id; a missing
            // extra or no current TaskBiz leaves the list as it is. initDatas then reloads
            // whatever mBizRoot is selected.
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                    initDatas();
                }
            }
        }
    }

    // 当前业务有上传时刷新数据
    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same check as AddBroadcastReceiver, for the "task.uploaded" action registered in
            // initBroadcast.
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * Bound to the thread that creates the activity, so every case may touch views; worker threads
     * reach the UI only by posting here. Cases 11 and 111 receive uploaded media and make the
     * share call on a worker thread, POST_SUCCESS sends the chat message, SEND_SUCCESS moves to
     * the next queued row, and the failure cases close progressDialog and toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11: {
                    // obj holds the media list, and the bundle holds the prj and tb that
                    // sendSingleShare put in the upload data; the media paths are rewritten before
                    // they go into the payload.
                    List<Media> mediaList = (List<Media>) msg.obj;
                    Bundle bundle = msg.getData();
                    TaskDczfPrj prj = (TaskDczfPrj) bundle.getSerializable("prj");
                    TaskDczfTb tb = (TaskDczfTb) bundle.getSerializable("tb");

                    StringBuffer shareId = new StringBuffer();
                    StringBuffer imageUrl = new StringBuffer();
                    // The share request runs off the main thread; shareId and imageUrl are output
                    // buffers that the share call fills for POST_SUCCESS.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only share type 5 builds the project payload here; with another
                                // type the runnable posts no message.
                                if (mShareType == 5) {
                                    JSONObject objBean = new JSONObject();
                                    JSONObject prjJson = prj.getShareJson();
                                    JSONObject tbJson = tb.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                                            if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                        }
                                        array.put(media.getShareJson());
                                    }
                                    // Nests the payload as {"prj": {..., "tb": {..., "list":
                                    // [media...]}}}, the same shape sendSingleShare(TaskDczfPrj,
                                    // TaskDczfTb) sends with an empty list when there is no media.
                                    tbJson.put("list", array);
                                    prjJson.put("tb", tbJson);
                                    objBean.put("prj", prjJson);
                                    Log.i("haha", "run: " + objBean.toString());

                                    //新建消息
                                    boolean result = true;

                                    // Chat type 1 shares to user ids and 2 to work-group ids; both
                                    // calls fill shareId and imageUrl on success.
                                    if (m_ChatType == 1) {
                                        result = app.getSurveyLogic().shareGallery(shareId, tb.getId(), objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    } else if (m_ChatType == 2) {
                                        result = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, tb.getId(), objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    }
                                    // On success the prj and tb travel on with the filled shareId
                                    // and imageUrl so POST_SUCCESS can build the chat message.
                                    if (result) {
                                        //检测到有媒体分享成功
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("prj", prj);
                                        bundle.putSerializable("tb", tb);
                                        bundle.putString("shareId", shareId.toString());
                                        bundle.putString("imageUrl", imageUrl.toString());
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSON build error is reported like a failed request, through
                                // POST_FAIL.
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                }
                break;
                // Config-task form of case 11: the bundle carries "configTuban" and the payload is
                // {"info": taskInfo share JSON, "tb": {..., "list": [media...]}}.
                case 111: {
                    List<Media> mediaList = (List<Media>) msg.obj;
                    Bundle bundle = msg.getData();
                    ConfigTaskTuban configTuban = (ConfigTaskTuban) bundle.getSerializable("configTuban");

                    StringBuffer shareId = new StringBuffer();
                    StringBuffer imageUrl = new StringBuffer();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mShareType == 7) {
                                    JSONObject objBean = new JSONObject();
                                    objBean.put("info", taskInfo.getShareJson());
                                    JSONObject configJson = configTuban.getShareJson();
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath()) && !media.getServerpath().startsWith("http")) {
                                            if (app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                            }
                                        }
                                        array.put(media.getShareJson());
                                    }
                                    configJson.put("list", array);
                                    objBean.put("tb", configJson);
                                    boolean result = true;
                                    // f_id starts empty, so with no field name ending in "f_id"
                                    // the share call gets an empty gallery id.
                                    String f_id = "";
                                    // the last field whose name ends with "f_id" wins
                                    for (TaskField field : configTuban.getTaskFields()) {
                                        if (field.f_fieldname.endsWith("f_id")) {
                                            f_id = (String) field.getValue();
                                        }
                                    }
                                    //新建消息
                                    if (m_ChatType == 1) {
                                        result = app.getSurveyLogic().shareGallery(shareId, f_id, objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    } else if (m_ChatType == 2) {
                                        result = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, f_id, objBean.toString(), 1, targetUserIds, imageUrl, strErr);
                                    }
                                    if (result) {
                                        //检测到有媒体分享成功
                                        Message message = new Message();
                                        message.what = POST_SUCCESS;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("configTuban", configTuban);
                                        bundle.putString("shareId", shareId.toString());
                                        bundle.putString("imageUrl", imageUrl.toString());
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    });
                }
                break;
                // Messages 12 and 112 both end the run: the dialog is closed and strErr is shown.
                // shareTasks and SEND_SUCCESS post 12 when a project's tb cannot be loaded.
                case 12:
                case 112:
                    //失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    break;
                case POST_UNABLE:
                    //暂无权限
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "暂无权限");
                    break;
                // The server accepted one row; sendTaskDczfMsg or sendConfigTaskMsg now posts it
                // to the chat with the returned shareId and image URL. The bundle keys match those
                // set by sendSingleShare and by cases 11 and 111.
                case POST_SUCCESS: {
                    Bundle bundle = msg.getData();
                    String shareId = bundle.getString("shareId");
                    String imageUrl = bundle.getString("imageUrl");
                    if (mShareType == 5) {
                        TaskDczfPrj prj = (TaskDczfPrj) bundle.getSerializable("prj");
                        TaskDczfTb tb = (TaskDczfTb) bundle.getSerializable("tb");
                        sendTaskDczfMsg(shareId, imageUrl, prj);
                    } else if (mShareType == 7) {
                        ConfigTaskTuban configTuban = (ConfigTaskTuban) bundle.getSerializable("configTuban");
                        sendConfigTaskMsg(shareId, imageUrl, configTuban);
                    }
                }
                break;
                // Shows the raw error when strErr contains "提交到单位云的云调查", otherwise prefixes it
                // with a network-failure label.
                case POST_FAIL:
                    //网络请求失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (strErr.toString().contains("提交到单位云的云调查")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    break;
                case SEND_SUCCESS: {
                    // one item shared; finish when all are done, else share the next one
                    shareSuccessNum++;
                    // Trace with shareNum 3: the first success makes shareSuccessNum 1, so row 1
                    // is sent next, then row 2; the third success makes it 3, equal to shareNum,
                    // and the run ends with a ChatActivity refresh broadcast and finish().
                    if (shareSuccessNum == shareNum) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        finish();
                    } else if (mShareType == 7) {
                        // Config rows are sent on a worker thread; the size check keeps the index
                        // inside shareConfigList.
                        if (shareSuccessNum < shareConfigList.size()) {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    sendSingleShare(shareConfigList.get(shareSuccessNum));
                                }
                            });
                        }
                    } else if (mShareType == 5) {
                        // Each project row needs its tb from the local database before
                        // sendSingleShare can build the payload; a failed load ends the run
                        // through message 12.
                        if (shareSuccessNum < shareDczfList.size()) {
                            TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                            TaskDczfTb tb = new TaskDczfTb();
                            // fills tb with the project's tuban from the local database
                            if (TaskDao.getInstance(mContext.getApplicationContext())
                                    .loadDczfTbsByPrjId(prj.getId(), tb, strErr)) {
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendSingleShare(prj, tb);
                                    }
                                });
                            } else {
                                mHandler.sendEmptyMessage(12);
                            }
                        }
                    } else {
                        // A share type other than 5 or 7 stops the run with a toast.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "未识别分享数据类型！");
                    }
                }
                break;
                // The bundle carries the numeric error code under "INT".
                case SEND_FAIL:
                    //失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    int errCode = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + errCode);
                    break;
                // The bundle carries the local database error text under "STR".
                case SEND_SAVE_FAIL:
                    //失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String localize = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + localize);
                    break;
                // The bundle carries the exception text under "STR".
                case SEND_EXCEPTION:
                    //失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String stException = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + stException);
                    break;
            }
        }
    };

    /**
     * 切换时间排序类型（降序与升序之间切换）
     */
    private void changeTimeSortType() {
        // Flips the order between Desc and Asc and copies it into mFilterBean, which must be
        // non-null here; the DESC set first is what stays if timeSortType is neither value.
        // TaskBiz id "1" reads timeSortType directly, while the other queries and
        // LownerConfigQuery read the sort from mFilterBean. The icon is then redrawn and page one
        // reloaded.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }

    /**
     * Marks the Send title button selected when at least one row is selected. For TaskBiz lists
     * the class of the first adapter item decides whether Gallery.isSelected or TaskPrj.isSelect
     * is read; for config lists tuben is read through isChose. An empty list or no business leaves
     * the button unselected.
     */
    private void checkSendBt() {
        boolean isSelectItem = false;
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                if (commonAdapter != null) {
                    List list = commonAdapter.getItems();
                    if (CollectionUtil.isNotEmpty(list)) {
                        // The first item stands for the whole list, since initRecycler gives each
                        // adapter a single item type.
                        Object object = list.get(0);
                        if (object instanceof Gallery) {
                            for (Object entity : list) {
                                Gallery gallery = (Gallery) entity;
                                if (gallery.isSelected()) {
                                    isSelectItem = true;
                                    break;
                                }
                            }
                        } else if (object instanceof TaskPrj) {
                            for (Object entity : list) {
                                TaskPrj task = (TaskPrj) entity;
                                if (task.isSelect()) {
                                    isSelectItem = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (mBizRoot instanceof LownerConfigInfo) {
                if (CollectionUtil.isNotEmpty(tuben)) {
                    for (ConfigTaskTuban tb : tuben) {
                        if (tb.isChose()) {
                            isSelectItem = true;
                            break;
                        }
                    }
                }
            }
        }
        if (isSelectItem) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
    }
// 查询过滤条件

    /**
     * 从本地数据库得到业务列表
     */
    private void getBizsFromDb() {
        // Builds bizList from TaskBiz id "6", when TaskDao finds it, plus each config task whose
        // local database file exists. Each entry's order comes from preferences "SP_BIZ_SETTING"
        // keyed by its id, with 999 as the default and as the replacement for negative values.
        bizList.clear();
        BizRoot waiygg = TaskDao.getInstance(getApplicationContext()).getTaskBiz("6", strErr);
        if (null != waiygg) {
            Integer order = (Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", "6", 999);
            waiygg.setOrder(order);
            if (waiygg.getOrder() < 0) {
                waiygg.setOrder(999);
            }
            bizList.add(waiygg);
        }
        // 本地数据库文件存在的配置任务模块
        List<LownerConfigInfo> data = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(data)) {
            for (int index = 0; index < data.size(); index++) {
                LownerConfigInfo configInfo = data.get(index);
                if (!TextUtils.isEmpty(configInfo.locaDbpath)) {
                    File file = new File(configInfo.locaDbpath);
                    if (file.exists()) {
                        // Config entries are keyed by lowerId; entries with an empty path or a
                        // missing file are left out of the picker.
                        Integer order = (Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", configInfo.lowerId, 999);
                        configInfo.setOrder(order);
                        if (configInfo.getOrder() < 0) {
                            configInfo.setOrder(999);
                        }
                        bizList.add(configInfo);
                    }
                }
            }
        }
        // Sorts by ascending order; subtraction is enough for these small values. Orders 3, 999
        // and 1 give 1, 3, 999, and Collections.sort is stable, so equal orders keep their
        // insertion order.
        Collections.sort(bizList, new Comparator<BizRoot>() {

            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        // The lowest order becomes the first business shown; with an empty list mBizRoot stays
        // null and switchBiz does nothing.
        if (bizList.size() > 0) {
            mBizRoot = bizList.get(0);
        }
    }

    // 动态获取搜索提示语
    private String getSearchHint(List<TaskGroupInfo> groups) {
        // Joins the non-empty aliases with "或" and prefixes "请输入": aliases "名称", "" and "编号" give
        // "请输入名称或编号". Returns null when the list is null or empty or no alias is set, and setData
        // then falls back to "请输入名称".
        if (null != groups && groups.size() != 0) {
            String hintText = "";
            for (TaskGroupInfo group : groups) {
                if (!TextUtils.isEmpty(group.f_alias)) {
                    if (TextUtils.isEmpty(hintText)) {
                        hintText += group.f_alias;
                    } else {
                        hintText += "或" + group.f_alias;
                    }
                }
            }

            if (!TextUtils.isEmpty(hintText)) {
                return "请输入" + hintText;
            }
        }

        return null;
    }

    /**
     * Binds one TaskPrj row for TaskBiz ids "2" to "6": index number, name, time, area, state
     * colours, latest picture and the select icon. mTaskBiz decides which subclass is cast and
     * which fields show.
     */
    private void adapterConvert(ItemViewHolder holder, final TaskPrj item, int position) {
        View viewContent = holder.getView(R.id.list_item_layout);

        ImageView ivPhoto = (ImageView) viewContent.findViewById(R.id.item_task_prj_iv);
        TextView tvLower = (TextView) viewContent.findViewById(R.id.item_task_prj_tv);
        ivPhoto.setVisibility(View.GONE);
        tvLower.setVisibility(View.GONE);

        ImageView ivNum = (ImageView) viewContent.findViewById(R.id.item_task_num_iv);
        TextView tvNum = (TextView) viewContent.findViewById(R.id.item_task_num_tv);
        // Numbers rows from 1 and shrinks the text for long numbers: position 999 gives "1000",
        // four digits, size 16; five digits give 13; fewer digits give 22.
        String index = String.valueOf(position + 1);
        tvNum.setTextSize(index.length() == 4 ? 16 : index.length() == 5 ? 13 : 22);
        tvNum.setText(index);

        final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv_left);
        TextView tvName = (TextView) viewContent.findViewById(R.id.item_task_prj_name_tv);
        TextView tvTime = (TextView) viewContent.findViewById(R.id.item_task_prj_time_tv);
        TextView tvArea = (TextView) viewContent.findViewById(R.id.item_task_prj_area_tv);
        TextView tvStatus = (TextView) viewContent.findViewById(R.id.item_task_prj_state_tv);
        TextView tvDcStatus = (TextView) viewContent.findViewById(R.id.item_task_prj_dcstate_tv);

        // 状态
        String state = Gallery.getStrState(item.getState());
        tvStatus.setText(state);
        // State 1 is drawn in ARGB 0xff4287ff blue, 2 in 0xff2aa300 green, and any other state in
        // 0xffff5858 red; for id "6" this text and colour are replaced below.
        switch (item.getState()) {
            case 1:
                tvStatus.setTextColor(0xff4287ff);
                break;
            case 2:
                tvStatus.setTextColor(0xff2aa300);
                break;
            default:
                tvStatus.setTextColor(0xffff5858);
                break;
        }

        String prjName;
        // Id "5" rows are TaskXfjbPrj, shown by code with a placeholder until one exists; id "6"
        // rows fall back to the address when they have no name. The casts hold because
        // initRecycler gives each id its own item class.
        if ("5".equals(mTaskBiz.getId())) {
            TaskXfjbPrj xfjb = (TaskXfjbPrj) item;
            prjName = StringUtil.getString(xfjb.getCode(), "编号（提交后生成）");
        } else if ("6".equals(mTaskBiz.getId())) {
            // 没有名称时显示地址
            if (!TextUtils.isEmpty(item.getPrjName())) {
                prjName = item.getPrjName();
            } else {
                TaskDczfPrj dczf = (TaskDczfPrj) item;
                prjName = StringUtil.getString(dczf.getAddress(), "");
            }
        } else {
            prjName = StringUtil.getString(item.getPrjName(), "");
        }
        tvName.setText(prjName);

        // The icon drawable and the view's selected flag both mirror item.isSelect().
        selectIv.setImageResource(item.isSelect() ? R.drawable.snap_select__s : R.drawable.snap_select);
        selectIv.setSelected(item.isSelect());

        // 时间
        long createTime = StringUtil.getLong(item.getCreateTime(), 0);

        // Id "6" picks the time by source type: with source type 1 the creation time is shown;
        // otherwise a positive assignment time wins, and with assignment time 0 a positive
        // creation time is used, else empty text.
        if ("6".equals(mTaskBiz.getId())) {
            if (item instanceof TaskDczfPrj) {
                TaskDczfPrj task = (TaskDczfPrj) item;
                long assignTime = StringUtil.getLong(item.getAssignTime(), 0);
                // 来源类型为1时显示创建时间，否则优先显示分配时间
                if (1 == task.getSourceType()) {
                    if (createTime == 0) {
                        tvTime.setText("");
                    } else {
                        tvTime.setText(sdf.format(new Date(createTime)));
                    }
                } else if (assignTime > 0) {
                    tvTime.setText(sdf.format(new Date(assignTime)));
                } else {
                    if (createTime <= 0) {
                        tvTime.setText("");
                    } else {
                        tvTime.setText(sdf.format(new Date(createTime)));
                    }
                }

            }

            // Id "6" shows two states: tvStatus switches to the submit state text, red when
            // getTjState() is 0 and green otherwise, and tvDcStatus shows the survey state, green
            // for 1, blue for 4, red for the rest.
            tvDcStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(Gallery.getStrTjState(item.getTjState()));
            tvDcStatus.setText(Gallery.getStrDcState(item.getState()));
            switch (item.getState()) {
                case 1:
                    tvDcStatus.setTextColor(0xff2aa300);
                    break;
                case 4:
                    tvDcStatus.setTextColor(0xff4287ff);
                    break;
                default:
                    tvDcStatus.setTextColor(0xffff5858);
                    break;
            }
            if (item.getTjState() == 0) {
                tvStatus.setTextColor(0xffff5858);
            } else {
                tvStatus.setTextColor(0xff2aa300);
            }
        } else {
            if (createTime == 0) {
                tvTime.setText("");
            } else {
                tvTime.setText(sdf.format(new Date(createTime)));
            }

            tvDcStatus.setVisibility(View.GONE);
        }

        // The DAO fills pic with the task's latest picture path; this database read runs on each
        // bind, on the main thread. With no path the default picture is set, otherwise Glide loads
        // it with placeholder and error images.
        Gallery pic = new Gallery();

        // 获取任务最新的一张图片
        TaskDao.getInstance(mContext.getApplicationContext()).loadTaskLastPic(item.getId(), item.getBizId(), pic, strErr);
        if (TextUtils.isEmpty(pic.getLastPicPath())) {
            ivPhoto.setImageResource(R.drawable.default_pic);
        } else {
            Glide.with(mContext)
                    .load(pic.getLastPicPath())
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic))
                    .into(ivPhoto);
        }

        // An empty area shows "未勾绘" in red; otherwise the grey text is the area followed by "亩".
        if (TextUtils.isEmpty(item.getArea())) {
            tvArea.setTextColor(0xffff5858);
            tvArea.setText("未勾绘");
        } else {
            tvArea.setTextColor(0xff999999);
            tvArea.setText(StringUtil.getString(item.getArea(), "0") + "亩");
        }

        // 点击切换选中状态
        viewContent.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                boolean select = item.isSelect();
                item.setSelect(!select);
                selectIv.setImageResource(item.isSelect() ? R.drawable.snap_select__s : R.drawable.snap_select);
                checkSendBt();
            }
        });

        // The icon flips the same flag as the row tap above, swaps the icon and rechecks the Send
        // button; no adapter refresh is needed since only this row's icon changes.
        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = item.isSelect();
                item.setSelect(!select);
                selectIv.setImageResource(item.isSelect() ? R.drawable.snap_select__s : R.drawable.snap_select);
                checkSendBt();
            }
        });
    }

    /**
     * Registers both receivers as not exported; the null checks stop a second registration, and
     * unregistBroadcast clears the fields so the pair stays balanced.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new UploadBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.uploaded");
            ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.change");
            ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void initClick() {
        // Tapping the title opens the business picker and turns the arrow up; the picker's dismiss
        // listener turns it back down. The arrow forwards its own tap to the title.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title_iv_arror.setImageResource(R.drawable.arror_up);
                showPopupWindow(tv_title.getRootView());
            }
        });

        title_iv_arror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_title.callOnClick();
            }
        });

        // Send goes ahead only when the adapter for the current business kind exists; otherwise a
        // no-data toast is shown.
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((mBizRoot instanceof TaskBiz) && commonAdapter != null) || ((mBizRoot instanceof LownerConfigInfo) && configTubanAdapter != null)) {
                    shareTasks();
                } else {
                    Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the search box focuses the field and opens the keyboard; the search itself runs
        // from tv_search or when the field is cleared, which reloads with an empty key.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInputFromWindow(et_searchkey);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });

        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });

        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });


        // "All" drops the "我的" filter and reloads; tapping an already selected switch does
        // nothing.
        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_all.isSelected()) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);

                    if (mFilterBean != null && mFilterBean.getFilters() != null) {//移除选择的筛选条件
                        if (mFilterBean.getFilters().contains("我的")) {
                            mFilterBean.getFilters().remove("我的");
                        }
                    }
                    initDatas();
                }
            }
        });

        // Makes "内业web端下发" a filter and, when it was just added, removes "我的"; a null bean or
        // empty filter list gets a new list holding only that value. The selected flags keep one
        // of the three switches highlighted.
        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_xf.isSelected()) {
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);

                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);
                    } else {
                        if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            if (!mFilterBean.getFilters().contains("内业web端下发")) {
                                mFilterBean.getFilters().add("内业web端下发");

                                if (mFilterBean.getFilters().contains("我的")) {
                                    mFilterBean.getFilters().remove("我的");
                                }
                            }
                        } else {
                            List<String> filters = new ArrayList<>();
                            filters.add("内业web端下发");
                            mFilterBean.setFilters(filters);
                        }
                    }

                    initDatas();
                }
            }
        });

        // Mirror of the previous handler with the roles of "我的" and "内业web端下发" swapped.
        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_my.isSelected()) {
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);

                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    } else {
                        if (!CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            if (!mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().add("我的");

                                if (mFilterBean.getFilters().contains("内业web端下发")) {
                                    mFilterBean.getFilters().remove("内业web端下发");
                                }
                            }
                        } else {
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        }
                    }
                    initDatas();
                }
            }
        });


        // Opens the filter panel only while it is hidden and mFilterBean exists. All option views
        // are cleared first, then each dczf view whose trimmed label equals a filter string is
        // selected again, so the panel reflects the current filters; only the dczf section is
        // shown.
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.GONE) {//未显示
                    // 控制筛选项中的对象选中状态
                    if (mFilterBean != null) {
                        for (View filter : wjbsFilterViews) {
                            filter.setSelected(false);
                        }
                        for (View filter : rcxcFilterViews) {
                            filter.setSelected(false);
                        }
                        for (View filter : xmjgFilterViews) {
                            filter.setSelected(false);
                        }
                        for (View filter : xfjbFilterViews) {
                            filter.setSelected(false);
                        }

                        for (View filter : dczfFilterViews) {
                            filter.setSelected(false);
                        }

                        List<String> filters = mFilterBean.getFilters();
                        if (filters != null && filters.size() > 0) {
                            for (String filterText : filters) {
                                // Matching is by display text, so a filter string restores a
                                // selection only if it equals a label exactly.
                                for (View filter : dczfFilterViews) {
                                    if (filterText.equals(((TextView) filter).getText().toString().trim())) {
                                        filter.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }

                        filterFrame.setVisibility(View.VISIBLE);
                        ly_filter_status.setVisibility(View.GONE);
                        ly_filter_wjbs.setVisibility(View.GONE);
                        ly_filter_rcxc.setVisibility(View.GONE);
                        ly_filter_xmjg.setVisibility(View.GONE);
                        ly_filter_xfjb.setVisibility(View.GONE);
                        ly_filter_dczf.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Reloads the first page (offset 0) for the current business and replaces the list shown. A
     * page of exactly 20 rows turns load-more on and a shorter one turns it off: 20 rows lets the
     * footer ask for page 1, 7 rows means the list is complete. Paths that reach the end recheck
     * the Send button.
     */
    private void initDatas() {
        if (mBizRoot == null) {
           return;
        }
        if (mBizRoot instanceof TaskBiz) {
            // Stops when no TaskBiz has been set by setData.
            if (mTaskBiz==null){
                return;
            }
            if ("1".equals(mTaskBiz.getId())) {//数据采集
                // Id "1" reads page 0 of the project's galleries with the time order, state filter
                // and search key; -1 means failure and the error is shown.
                count = TaskDao.getInstance(mContext)
                        .queryGalleriesFromDb(mTaskPrj.getId(),timeSortType,currentState, et_searchkey.getText().toString().trim(),0,galleries,strErr);
                if (count == -1) {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                    checkSendBt();
                    return;
                }
                // An empty result still clears the list on screen; the size test inside is false
                // here, so load-more ends up off.
                if (galleries.size()== 0) {
                    if (loadMoreAdapter != null) {
                        if (galleries.size() == 20) {
                            loadMoreAdapter.loadingComplete();
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        commonAdapter.setItems(galleries);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // Joins the gallery ids as "a,b,c", trailing comma removed, for one server call
                // that returns drone times keyed by gallery id.
                final HashMap<String,String> droneTimes = new HashMap<>();
                final StringBuilder ids = new StringBuilder();
                for(Gallery gallery:galleries){
                    ids.append(gallery.getId());
                    ids.append(",");
                }
                if (ids.length() > 0) {
                    ids.deleteCharAt(ids.length() - 1);
                }
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                // The server lookup runs on a worker and the result is applied on the UI thread;
                // the modal dialog blocks input meanwhile. On failure the error is toasted and the
                // list is left as it was.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final boolean droneTime = app.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null) {
                                    if (mProgress.isShowing()) mProgress.dismiss();
                                }
                                if (!droneTime){
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                }
                                else {
                                    for (Gallery gallery : galleries) {

                                        // A gallery is updated only when the server time is newer
                                        // than its stored drone time; a missing id gives the text
                                        // "null", passed to StringUtil.getLong with default 0. An
                                        // update sets drone state 1, stores the new time,
                                        // recomputes the tb state from its media count, touches
                                        // the modify time, moves task state 2 to 3 through
                                        // changeTaskTbStateFromAppliedToBcdtj, and saves the
                                        // gallery.
                                        if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0)) {
                                            gallery.setDroneState(1);
                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0));
                                            TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(), gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(),strErr);
                                            TaskPrj prj = new TaskPrj();
                                            prj.setBizId("1");
                                            Constant.checkTaskTbStateAfterInfoChange(gallery, prj, TaskDao.getInstance(mContext).getMediaCountByGalleryId(gallery.getId(), strErr));
                                            if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                            }
                                            if (gallery.getTaskState()== 2){
                                                if (!TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr)){
                                                    Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                }
                                                else{
                                                    //修改成功
                                                    gallery.setTaskState(3);
                                                }
                                            }
                                            TaskDao.getInstance(mContext).saveAppTask(gallery, strErr);
                                        }
                                    }
                                    if (loadMoreAdapter != null) {
                                        if (galleries.size() == 20) {
                                            loadMoreAdapter.loadingComplete();
                                            loadMoreAdapter.setLoadMore(true);
                                        } else {
                                            loadMoreAdapter.setLoadMore(false);
                                        }
                                        commonAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                });
            }
            else if ("2".equals(mTaskBiz.getId())) {
                // Ids "2" to "6" follow one pattern: load page 0 into a temporary list with
                // mFilterBean and the search key, stop on -1, then replace the backing list in
                // place so commonAdapter keeps the same list object.
                List<TaskWjbsPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .loadWjbsPrjs(temps, mFilterBean, et_searchkey.getText().toString().trim(),0,strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskWjbsPrjs.clear();
                    taskWjbsPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("3".equals(mTaskBiz.getId())) {//日常巡查
                List<TaskXcJgPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .loadRcxcPrjs(temps, mFilterBean, et_searchkey.getText().toString().trim(),0,strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXcPrjs.clear();
                    taskXcPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("4".equals(mTaskBiz.getId())) {//项目监管
                List<TaskXcJgPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .getXmjgPrjsFromDb(temps, mFilterBean, et_searchkey.getText().toString().trim(),0,strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskJgPrjs.clear();
                    taskJgPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("5".equals(mTaskBiz.getId())) {
                List<TaskXfjbPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .loadXfjbPrjs(temps,mFilterBean,et_searchkey.getText().toString().trim(),0, strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXfjbPrjs.clear();
                    taskXfjbPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
            else if ("6".equals(mTaskBiz.getId())) {//调查执法

                List<TaskDczfPrj> temps = new ArrayList<>();
                count = TaskDao.getInstance(mContext.getApplicationContext())
                        .getDczfPrjsFromDb(temps,mFilterBean, null, et_searchkey.getText().toString().trim(),0, strErr);
                if (count==-1){
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                // Id "6" also refreshes the three switch labels with counts from the DAO: "全部",
                // "核实任务" and "我的".
                tv_dczf_num_all.setText("全部("+TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr)+")");
                tv_dczf_num_xf.setText("核实任务("+TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize

                        (strErr)+")");
                tv_dczf_num_my.setText("我的("+TaskDao.getInstance(mContext.getApplicationContext())
                        .countMyDczfPrj(strErr)+")");
                if (loadMoreAdapter != null) {

                    if (temps != null && temps.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }

                    taskDczfPrjs.clear();
                    taskDczfPrjs.addAll(temps);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        }
        else if (mBizRoot instanceof LownerConfigInfo) {
            // Config businesses query the table through taskDataManager: without a filter bean a
            // plain first-page query, otherwise a LownerConfigQuery whose where clause, args and
            // order are shared by the page query and the count query, so count matches the
            // filtered rows.
            String sql = "select * from " + tableName + " Limit 20 offset 0";
            List<ConfigTaskTuban> datas = null;
            if (mFilterBean == null) {
                datas = taskDataManager.selectDatas(sql, strErr);
                count = taskDataManager.selectDatasSize();
            } else {
                LownerConfigQuery lownerConfigQuery = null;
                // An empty search key builds the filter-only query; otherwise the keyword is also
                // matched in the search group fields.
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())){
                    lownerConfigQuery = new LownerConfigQuery(mFilterBean);
                }
                else{
                   lownerConfigQuery = new LownerConfigQuery(mFilterBean,searchGroupInfos, et_searchkey.getText().toString().trim());
                }

                datas = taskDataManager.selectDatas(lownerConfigQuery.whereClause, lownerConfigQuery.whereArgs, lownerConfigQuery.orderClause, "Limit 20 offset 0", strErr);
                count = taskDataManager.selectDatasSize(lownerConfigQuery.whereClause, lownerConfigQuery.whereArgs);
            }
            // Stops the pull-to-refresh spinner; the refresh listener in onCreate also stops it
            // after calling this method.
            swipeRefreshLayout.setRefreshing(false);
            if (loadMoreAdapter != null) {

                if (datas != null && datas.size() == 20) {
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }
                // tuben is cleared before a null result is checked, so a failed query shows an
                // empty list.
                tuben.clear();
                if (CollectionUtil.isNotEmpty(datas))
                tuben.addAll(datas);
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
        checkSendBt();

    }

    /**
     * Creates the row adapter for the current business and wraps it in a new LoadMoreAdapter,
     * replacing the RecyclerView's adapter. Task lists start with load-more off until initDatas
     * sees a full page; an unknown TaskBiz id returns and leaves the previous adapter in place.
     */
    private void initRecycler() {
        if (mBizRoot == null) return;
        if (mBizRoot instanceof TaskBiz) {
            //任务业务
            if ("1".equals(mTaskBiz.getId())) {
                // Gallery rows for id "1" show the picture, tb number, area in 亩, last-modify time
                // and a coloured task-state badge.
                commonAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final Gallery item, final int position) {
                        View view = holder.getView(R.id.list_item_layout);

                        ImageView leftIv = (ImageView) holder.getView(R.id.select_iv_left);
                        ImageView photoIv = view.findViewById(R.id.item_task_prj_iv);
                        TextView typeTv = view.findViewById(R.id.item_task_prj_tv);
                        TextView nameTv = view.findViewById(R.id.item_task_prj_name_tv);
                        TextView timeTv = view.findViewById(R.id.item_task_prj_time_tv);
                        TextView areaTv = view.findViewById(R.id.item_task_prj_area_tv);
                        TextView stateTv = view.findViewById(R.id.item_task_prj_state_tv);
                        TextView tb_stateTv = view.findViewById(R.id.item_task_tb_state);

                        typeTv.setVisibility(View.GONE);
                        stateTv.setVisibility(View.GONE);
                        tb_stateTv.setVisibility(View.VISIBLE);

                        if (item != null) {
                            //图片
                            if (!TextUtils.isEmpty(item.getLastPicPath())) {
                                Glide.with(DailyTaskTbListSelectActivity.this.mContext).load(item.getLastPicPath()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(photoIv);
                            } else {
                                photoIv.setImageResource(R.drawable.default_pic);
                            }
                            //名称
                            nameTv.setText(item.getTbbh());
                            //面积
                            areaTv.setText(TextUtils.isEmpty(item.getMj()) ? "0亩" : item.getMj() + "亩");

                            // A missing or non-numeric modify time falls back to empty text
                            // instead of failing the bind.
                            try {
                                timeTv.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(item.getLastModifyTime()))));
                            } catch (Exception e) {
                                e.printStackTrace();
                                timeTv.setText("");
                            }
                            // "补充待提交" is shortened to "补充待交" for the badge; state 0 and unknown
                            // states get the red background, 1 blue, 2 green.
                            String strState = Gallery.getStrState(item.getTaskState());
                            tb_stateTv.setText("补充待提交".equals(strState)?"补充待交":strState);
                            //状态背景色
                            int kzq = item.getTaskState();
                            switch (kzq) {
                                case 0:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_red);
                                    break;
                                case 1:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_blue);
                                    break;
                                case 2:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_green);
                                    break;
                                default:
                                    tb_stateTv.setBackgroundResource(R.drawable.bg_state_red);
                                    break;
                            }
                        }
                        leftIv.setImageResource(item.isSelected() ? R.drawable.snap_select__s : R.drawable.snap_select);
                        leftIv.setSelected(item.isSelected());
                        // Row and icon taps flip the gallery's selection and redraw the whole list
                        // before rechecking the Send button.
                        view.setOnClickListener(new ClickCallback() {
                            @Override
                            public void onViewClick(View view) {
                                item.setSelected(!item.isSelected());
                                notifyDataSetChanged();
                                checkSendBt();
                            }
                        });

                        leftIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                item.setSelected(!item.isSelected());
                                notifyDataSetChanged();
                                checkSendBt();
                            }
                        });
                    }
                };
                // The backing list is set before the adapter goes into the RecyclerView, and
                // load-more stays off until initDatas decides.
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(galleries);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("2".equals(mTaskBiz.getId())) {
                commonAdapter = new CommonAdapter<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskWjbsPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(taskWjbsPrjs);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
                commonAdapter = new CommonAdapter<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskXcJgPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                if ("3".equals(mTaskBiz.getId())) {
                    commonAdapter.setItems(taskXcPrjs);
                } else if ("4".equals(mTaskBiz.getId())) {
                    commonAdapter.setItems(taskJgPrjs);
                }
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("5".equals(mTaskBiz.getId())) {
                commonAdapter = new CommonAdapter<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskXfjbPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(taskXfjbPrjs);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else if ("6".equals(mTaskBiz.getId())) {
                commonAdapter = new CommonAdapter<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_share_select_task_prj_layout) {
                    @Override
                    protected void convert(final ItemViewHolder holder, final TaskDczfPrj item, final int position) {
                        adapterConvert(holder, item, position);
                    }
                };
                loadMoreAdapter = new LoadMoreAdapter(commonAdapter);
                commonAdapter.setItems(taskDczfPrjs);
                loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
                recyclerView.setAdapter(loadMoreAdapter);
                loadMoreAdapter.setLoadMore(false);
                loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        loadMoreDatas();
                    }
                });
            } else {
                return;
            }
        } else if (mBizRoot instanceof LownerConfigInfo) {
            //配置业务
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                // A task whose f_remark is "zjd" uses adapter mode 1; otherwise configured list
                // groups, when any exist, drive the row layout, and mode 0 is the fallback.
                configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 1);
            } else {
                if (listGroupInfos != null && listGroupInfos.size() > 0) {
                    configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, listGroupInfos);
                } else {
                    configTubanAdapter = new ConfigTuBanSelectAdapter(taskInfo, 0);
                }
            }
            loadMoreAdapter = new LoadMoreAdapter(configTubanAdapter);
            configTubanAdapter.setDatas(tuben);
            // Row taps only recheck the Send button here; checkSendBt reads the chosen flags from
            // tuben.
            configTubanAdapter.setOnItemClickListener(new ConfigTuBanSelectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ConfigTaskTuban tuban, int position) {
                    checkSendBt();
                }
            });
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            // Config lists start with load-more on; the first initDatas result then sets it from
            // the page size.
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });
            recyclerView.setAdapter(loadMoreAdapter);
        }
    }

    /**
     * Rebuilds the state options: "全部" with code 9, then codes 0 to 3 labelled by
     * Gallery.getStrState, none selected. Clearing currentState makes the next id "1" query
     * unfiltered.
     */
    private void initStateData() {
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        TaskState all = new TaskState(9, "全部", false);
        stateList.add(all);
        TaskState taskState_0 = new TaskState();
        taskState_0.setState(0);
        taskState_0.setStrState(Gallery.getStrState(taskState_0.getState()));
        stateList.add(taskState_0);
        TaskState taskState_1 = new TaskState();
        taskState_1.setState(1);
        taskState_1.setStrState(Gallery.getStrState(taskState_1.getState()));
        stateList.add(taskState_1);
        TaskState taskState_2 = new TaskState();
        taskState_2.setState(2);
        taskState_2.setStrState(Gallery.getStrState(taskState_2.getState()));
        stateList.add(taskState_2);
        TaskState taskState_3 = new TaskState();
        taskState_3.setState(3);
        taskState_3.setStrState(Gallery.getStrState(taskState_3.getState()));
        stateList.add(taskState_3);
        currentState = null;
    }


    /**
     * Appends the next page for the current business. The page index is the loaded count divided
     * by 20, so 40 rows ask for page 2; config businesses use the row count itself as the SQL
     * offset.
     */
    private void loadMoreDatas() {
        if (mBizRoot == null) {
            return;
        }
        if (mBizRoot instanceof TaskBiz) {
            //根据bizId 判断数据库查询哪些数据
            if ("1".equals(mTaskBiz.getId())) {
                // Id "1" reads the page inside an Observable; RxJavaUtil.transformerToMain sets
                // its threads, and the subscription is added to compositeDisposable so onDestroy
                // can cancel it.
                final int pageIndex = galleries.size() / 20;
                Disposable subscribe = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {

                    @Override
                    public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {

                        List<Gallery> list_galleries = new ArrayList<>();
                        int result = TaskDao.getInstance(mContext).queryGalleriesFromDb(mTaskPrj.getId(),
                                timeSortType, currentState, et_searchkey.getText().toString().trim(), pageIndex, list_galleries, strErr);
                        if (result != -1) {
                            emitter.onNext(list_galleries);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable(strErr.toString()));
                        }
                    }
                })
                        .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {
                            @Override
                            public void accept(List<Gallery> galleries_outside) throws Exception {
                                // An empty page ends paging. RecyclerView rejects adapter changes
                                // while it computes a layout, so the change is posted until the
                                // layout pass ends.
                                if (galleries_outside == null || galleries_outside.size() == 0) {
                                    loadMoreAdapter.loadingComplete();
                                    if (recyclerView.isComputingLayout()) {
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadMoreAdapter.setLoadMore(false);
                                            }
                                        });
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }

                                    return;
                                }
                                // Same drone-time check as initDatas, run on the new page before
                                // it is appended; on failure the error is toasted and the page is
                                // not added.
                                final HashMap droneTimes = new HashMap<>();
                                final StringBuilder builder = new StringBuilder();
                                for (Gallery gallery : galleries_outside) {
                                    builder.append(gallery.getId()).append(",");
                                }
                                if (builder.length() > 0) {
                                    builder.deleteCharAt(builder.length() - 1);
                                }

                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                }
                                mProgress.setCancelable(false);
                                mProgress.setCanceledOnTouchOutside(false);
                                mProgress.setMessage("请稍后...");
                                mProgress.show();

                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean bSuccess = app.getSurveyLogic().getDroneTime(builder.toString(),
                                                droneTimes, strErr);
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != mProgress && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                if (!bSuccess) {
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                } else {
                                                    // 服务端航飞时间更新时，同步更新本地图斑的航飞状态
                                                    for (Gallery gallery : galleries_outside) {
                                                        if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0L)) {
                                                            gallery.setDroneState(1);
                                                            gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(gallery.getId())), 0L));

                                                            TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(mTaskBiz.getId(),
                                                                    gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), strErr);
                                                            TaskPrj taskPrj = new TaskPrj();
                                                            taskPrj.setBizId("1");
                                                            int mMediaCount = TaskDao.getInstance(mContext).getMediaCountByGalleryId(gallery.getId(), strErr);
                                                            Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mMediaCount);

                                                            boolean saveSuccssful = TaskDao.getInstance(mContext).
                                                                    updateLastModifyTimeById(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), strErr);
                                                            if (!saveSuccssful) {
                                                                Log.e("haha", "backBtnClick: " + String.valueOf(strErr));
                                                            }
                                                            if (gallery.getTaskState() == 2) {
                                                                boolean b = TaskDao.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), strErr);
                                                                if (!b) {
                                                                    Log.e("haha", "修改图斑调查状态失败: " + String.valueOf(strErr));
                                                                } else {
                                                                    gallery.setTaskState(3);
                                                                }
                                                            }
                                                            TaskDao.getInstance(mContext).saveAppTask(gallery, strErr);
                                                        }

                                                    }

                                                    loadMoreAdapter.loadingComplete();
                                                    if (recyclerView.isComputingLayout()) {
                                                        recyclerView.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The page is appended, and load-more stays on only
                                                                // for a full page of 20; the same steps run either
                                                                // now or after the layout pass.
                                                                loadMoreAdapter.setLoadMore(galleries_outside.size() == 20 ? true : false);
                                                                galleries.addAll(galleries_outside);
                                                                commonAdapter.setItems(galleries);
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    } else {
                                                        loadMoreAdapter.setLoadMore(galleries_outside.size() == 20 ? true : false);
                                                        galleries.addAll(galleries_outside);
                                                        commonAdapter.setItems(galleries);
                                                        loadMoreAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                compositeDisposable.add(subscribe);
                return;
            } else if ("2".equals(mTaskBiz.getId())) {
                // Ids "2" to "5" read their page synchronously in this call. During a layout pass
                // the append and notify are posted and the method returns; otherwise the list is
                // appended here and notified by the call at the end.
                int pageIndex = taskWjbsPrjs.size() / 20;
                List<TaskWjbsPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).loadWjbsPrjs(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskWjbsPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskWjbsPrjs.addAll(list);
                }
            } else if ("3".equals(mTaskBiz.getId())) {
                int pageIndex = taskXcPrjs.size() / 20;
                List<TaskXcJgPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).loadRcxcPrjs(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskXcPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXcPrjs.addAll(list);
                }
            } else if ("4".equals(mTaskBiz.getId())) {
                int pageIndex = taskJgPrjs.size() / 20;
                List<TaskXcJgPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).getXmjgPrjsFromDb(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskJgPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskJgPrjs.addAll(list);
                }
            } else if ("5".equals(mTaskBiz.getId())) {
                int pageIndex = taskXfjbPrjs.size() / 20;
                List<TaskXfjbPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbPrjs(list, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter == null) {
                    return;
                }
                loadMoreAdapter.loadingComplete();
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            //条目不足20条，不开启上拉加载功能
                            loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                            taskXfjbPrjs.addAll(list);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                } else {
                    //条目不足20条，不开启上拉加载功能
                    if (list.size() == 20) {
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    taskXfjbPrjs.addAll(list);
                }
            } else if ("6".equals(mTaskBiz.getId())) {
                // Id "6" notifies the adapter itself in both branches and returns, after also
                // refreshing the three switch counts.
                int pageIndex = taskDczfPrjs.size() / 20;

                List<TaskDczfPrj> list = new ArrayList<>();
                int res = TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjsFromDb(list, mFilterBean,
                        null, et_searchkey.getText().toString().trim(), pageIndex, strErr);
                if (res == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    return;
                }
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.loadingComplete();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                //条目不足20条，不开启上拉加载功能
                                loadMoreAdapter.setLoadMore((list.size() == 20) ? true : false);
                                taskDczfPrjs.addAll(list);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        //条目不足20条，不开启上拉加载功能
                        if (list.size() == 20) {
                            loadMoreAdapter.setLoadMore(true);
                        } else {
                            loadMoreAdapter.setLoadMore(false);
                        }
                        taskDczfPrjs.addAll(list);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr) + ")");
                tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr) + ")");
                return;
            } else {
                return;
            }
        } else if (mBizRoot instanceof LownerConfigInfo) {
            //根据图斑类型查询
            List<ConfigTaskTuban> list = null;
            // Config paging uses the row count as offset, e.g. 40 rows give "Limit 20 offset 40".
            // Without a filter bean no where or order clause is passed.
            if (null == mFilterBean) {
                list = taskDataManager.selectDatas(null, null, null, "Limit 20 offset " + String.valueOf(tuben.size()), strErr);
            } else {
                LownerConfigQuery selectCondition = null;
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {
                    selectCondition = new LownerConfigQuery(mFilterBean);
                } else {
                    selectCondition = new LownerConfigQuery(mFilterBean, searchGroupInfos, et_searchkey.getText().toString().trim());
                }
                list = taskDataManager.selectDatas(selectCondition.whereClause, selectCondition.whereArgs,
                        selectCondition.orderClause, "Limit 20 offset " + String.valueOf(tuben.size()), strErr);
            }
            if (loadMoreAdapter == null) {
                return;
            }
            // Final copy so the posted Runnable can read the page.
            final List<ConfigTaskTuban> pageData = list;
            loadMoreAdapter.loadingComplete();
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //条目不足20条，不开启上拉加载功能
                        loadMoreAdapter.setLoadMore((pageData != null && pageData.size() == 20) ? true : false);

                        if (CollectionUtil.isNotEmpty(pageData)) {
                            tuben.addAll(pageData);
                        }
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
                return;
            } else {
                //条目不足20条，不开启上拉加载功能
                if (pageData != null && pageData.size() == 20) {
                    loadMoreAdapter.setLoadMore(true);
                } else {
                    loadMoreAdapter.setLoadMore(false);
                }

                if (CollectionUtil.isNotEmpty(pageData)) {
                    tuben.addAll(pageData);
                }
            }
        } else {
            return;
        }
        // Shared notify for the paths that appended without posting: ids "2" to "5" and config
        // businesses.
        loadMoreAdapter.notifyDataSetChanged();
    }

    /**
     * 显示/隐藏筛选部分
     */
    private void refreshFilterView() {
        // Shows "有筛选" in orange only when the filters hold more than a lone "我的" or a lone
        // "内业web端下发", the two values the switches set. ["内业web端下发"] keeps plain "筛选"; ["我的", X]
        // shows "有筛选" and "共筛选出 N 条" for 3000 ms. mFilterBean must be non-null.
        if (mFilterBean.getFilters() != null &&
                mFilterBean.getFilters().size() > 0
                && !(mFilterBean.getFilters().size() == 1 && (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))) {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);

        } else {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    /**
     * 时间排序
     */
    private void refreshTimeSortView() {
        // Desc shows the drop icon, Asc the rise icon, anything else a neutral sort icon.
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * 按关键字搜索
     */
    private void searchByName() {
        // initDatas reads the key from et_searchkey itself, so a search is a reload of page one.
        initDatas();
    }

    /**
     * 发消息
     */
    private void sendConfigTaskMsg(String shareId, String url, ConfigTaskTuban configTaskTuban) {
        // Builds the chat card for a config row: heading from the field whose name contains
        // "tbmc", location from "xzqmc" and id from the name ending in "f_id", the last match
        // winning for each. A JSON error stops before anything is sent; a false return from
        // sendShareMessage toasts strErr.
        String heading = "";
        String loc = "";
        String id = "";
        for (TaskField tf : configTaskTuban.getTaskFields()) {
            if (tf.f_fieldname.contains("tbmc")) {
                heading = "" + tf.getValue();
            }
            if (tf.f_fieldname.contains("xzqmc")) {
                loc = "" + tf.getValue();
            }
            if (tf.f_fieldname.endsWith("f_id")) {
                id = "" + tf.getValue();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", "" + id);
            json.put("bizId", "" + taskInfo.f_bizid);
            json.put("heading", "" + heading);
            json.put("loc", "" + loc);
            json.put("username_from", "" + app.getUserName());
            json.put("image_url", "" + url);
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        if (!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, json.toString(), 7, shareId, taskInfo.f_bizname, strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * 项目分享——发送单个图斑
     */
    private void sendSingleShare(ConfigTaskTuban tuban) {
        // Shares one config row with share type 7. Its gallery id is the first field whose name
        // ends in "f_id", and the media rows with that f_galleryid decide the path. No media: the
        // share call runs now with an empty "list". With media: the upload manager receives
        // mHandler and the bundle, and this method posts nothing.
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        boolean bShareRet = false;
        canShareDirect = true;
        if (mShareType == 7) {
            String MediaGalleryID = null;
            for (TaskField tf : tuban.getTaskFields()) {
                if (tf.f_fieldname.endsWith("f_id")) {
                    MediaGalleryID = (String) tf.getValue();
                    break;
                }
            }
            // An empty gallery id skips the share call, so bShareRet stays false and POST_FAIL
            // follows.
            if (!TextUtils.isEmpty(MediaGalleryID)) {
                String strWhere = "f_galleryid = ?";
                String[] whereArgs = new String[]{MediaGalleryID};
                List<Media> mediaList = taskDataManager.selectMedias(strWhere, whereArgs, null, null, strErr);
                // A null list means the media query failed. Then nothing is shared here, bShareRet
                // stays false, and message 4 follows.
                if (mediaList != null) {
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {

                            JSONObject prj = new JSONObject();
                            prj.put("info", taskInfo.getShareJson());
                            JSONObject tubanJson = tuban.getShareJson();
                            tubanJson.put("list", new JSONArray());
                            prj.put("tb", tubanJson);
                            if (m_ChatType == 1) {
                                bShareRet = app.getSurveyLogic().shareGallery(shareId, MediaGalleryID, prj.toString(), 1, targetUserIds, imageUrl, strErr);
                            } else if (m_ChatType == 2) {
                                bShareRet = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, MediaGalleryID, prj.toString(), 1, targetUserIds, imageUrl, strErr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        canShareDirect = false;
                        Bundle data = new Bundle();
                        data.putSerializable("configTuban", tuban);
                        data.putString("shareId", shareId.toString());
                        data.putString("imageUrl", imageUrl.toString());
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadMediaFilesToOss(app, mediaList, tuban, mHandler, data, strErr);
                    }
                }
            }

        }
        // Direct paths end here with POST_SUCCESS carrying the row and the filled shareId and
        // imageUrl, or with POST_FAIL.
        if (canShareDirect) {
            if (bShareRet) {
                Message msg = new Message();
                msg.what = POST_SUCCESS;
                Bundle data = new Bundle();
                data.putSerializable("configTuban", tuban);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        }
    }

    /**
     * 分享项目单个分享
     */
    private void sendSingleShare(TaskDczfPrj prj, TaskDczfTb tb) {
        // Project form of sendSingleShare for share type 5: the tb's media list from TaskDao
        // decides the path. With no media the share call runs now with {"prj": {..., "tb": {...,
        // "list": []}}}; with media the batch upload gets mHandler and the bundle. A failed media
        // load leaves bShareRet false and posts POST_FAIL.
        StringBuffer shareId = new StringBuffer();
        StringBuffer imageUrl = new StringBuffer();
        boolean bShareRet = false;
        canShareDirect = true;
        if (mShareType == 5) {
            ArrayList<Media> mediaList = new ArrayList<>();
            if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(tb.getId(), mediaList, strErr)) {
                if (CollectionUtil.isEmpty(mediaList)) {
                    canShareDirect = true;
                    try {
                        JSONObject info = new JSONObject();
                        JSONObject prjJson = prj.getShareJson();
                        JSONObject tbJson = tb.getShareJson();
                        tbJson.put("list", new JSONArray());
                        prjJson.put("tb", tbJson);
                        info.put("prj", prjJson);
                        if (m_ChatType == 1) {
                            bShareRet = app.getSurveyLogic().shareGallery(shareId, prj.getId(), info.toString(), 1, targetUserIds, imageUrl, strErr);
                        } else if (m_ChatType == 2) {
                            bShareRet = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, prj.getId(), info.toString(), 1, targetUserIds, imageUrl, strErr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    canShareDirect = false;
                    Bundle data = new Bundle();
                    data.putSerializable("prj", prj);
                    data.putSerializable("tb", tb);
                    data.putString("shareId", shareId.toString());
                    data.putString("imageUrl", imageUrl.toString());
                    UptmpDbManager.getInstance(mContext).uploadMediaBatch(app, mediaList, tb, mHandler, data, strErr);
                }
            }
        }
        if (canShareDirect) {
            if (bShareRet) {
                Message msg = new Message();
                msg.what = POST_SUCCESS;
                Bundle data = new Bundle();
                data.putSerializable("prj", prj);
                data.putSerializable("tb", tb);
                data.putString("shareId", shareId.toString());
                data.putString("imageUrl", imageUrl.toString());
                msg.setData(data);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        }
    }

    /**
     * 分享中调用——向群聊或会话中发送分享消息
     */
    private void sendTaskDczfMsg(String shareId, String url, TaskDczfPrj prj) {
        // Chat card for a project row: id, name as heading, address as location, an empty type,
        // the sender and the image URL. It goes to sendShareMessage with share type 5 and an empty
        // biz name; a false return toasts strErr.
        JSONObject json = new JSONObject();
        try {
            json.put("id", prj.getId());
            json.put("heading", prj.getPrjName());
            json.put("loc", prj.getAddress());
            json.put("type", "");
            json.put("username_from", app.getUserName());
            json.put("image_url", "" + url.toString());
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        if (!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList,
                json.toString(), 5, shareId, "", strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * 设置数据(获取任务项目数据)
     */
    private void setData(LownerConfigInfo info, FilterBean filterBean) {
        // Loads the definition of a config business and prepares its data manager. The first entry
        // of the parsed map gives taskInfo and taskFields; the database path is
        // SurveyApp.CONFIG_TASK_PATH, File.separator, f_tablename and ".db". mFilterBean and its
        // filter list are created when missing so later filter code has a list to edit. A null or
        // empty map only toasts an error.
        this.mConfigInfo = info;
        this.mFilterBean = filterBean;
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(mConfigInfo.locaDbpath);
        if (configInfos != null && configInfos.size() != 0) {
            for (ConfigTaskInfo cti : configInfos.keySet()) {
                taskInfo = cti;
                taskFields = configInfos.get(cti);
                break;
            }
            if (taskInfo == null) {
                ToastUtil.showMsg(mContext, "获取下发的任务错误!");
                return;
            }

            // Group infos are read only when the helper exists and its group table does; otherwise
            // the three group lists are left as they were.
            ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().
                    getConfigTaskGroupHelper(mConfigInfo.locaDbpath, taskInfo.f_tablename);
            if (helper != null) {
                if (helper.checkGroupExist()) {
                    listGroupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                    searchGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                    filterGroupInfos = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                }
            }
            // 获取数据库
            String locaDbpath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
            tableName = locaDbpath;
            taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, locaDbpath, taskInfo.f_tablename, taskFields);
            tv_title.setText(StringUtil.getString(mConfigInfo.configTaskName, ""));
            String searchHint = getSearchHint(searchGroupInfos);
            if (TextUtils.isEmpty(searchHint)) {
                et_searchkey.setHint("请输入名称");
            } else {
                et_searchkey.setHint(searchHint);
            }

            if (mFilterBean == null) {
                mFilterBean = new FilterBean();
            }
            if (mFilterBean.getFilters() == null) {
                ArrayList<String> filters = new ArrayList<>();
                mFilterBean.setFilters(filters);
            }
            // 只显示时间排序
            view_sort_time.setVisibility(View.VISIBLE);
            // Config businesses show only the time sort; the three switches and their divider are
            // hidden.
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        } else {
            ToastUtil.showMsg(mContext, "获取下发的任务错误!");
        }

    }

    /**
     * Stores the business, project and filter, then sets title and search hint by id. Type 0
     * businesses use their own name as title, others the project name. For id "6" the sort control
     * is hidden and the xf and my switches are shown.
     */
    private void setData(TaskBiz taskBiz, TaskPrj taskPrj, FilterBean filter) {
        this.mTaskBiz = taskBiz;
        this.mTaskPrj = taskPrj;
        this.mFilterBean = filter;
        if (mTaskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(taskBiz.getName(), ""));
        } else {
            tv_title.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
        }
        if ("5".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }
        if ("6".equals(mTaskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            // A filter containing the str_dczf_filter_my string selects the my switch; a filter
            // list holding neither value keeps the current switch state. Otherwise, and for a null
            // or empty list, the xf switch is selected, and a missing or empty list gets
            // "内业web端下发".
            if (mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                    return;
                } else if (!mFilterBean.getFilters().contains("内业web端下发")) {
                    // 既不是我的、也不是下发，不改变选中状态
                    return;
                }
            } else {
                // 默认下发
                if (mFilterBean == null)
                    mFilterBean = new FilterBean();
                if (mFilterBean.getFilters() == null) {
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    mFilterBean.setFilters(filters);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
            }
            view_dczf_all.setSelected(false);
            view_dczf_xf.setSelected(true);
            view_dczf_my.setSelected(false);
        } else {
            // Other ids show the time sort and hide the switches.
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        }
    }
    private void shareTasks() {
        // Sharing needs an online login and a network connection; each failed check only toasts.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<?> showList = null;
        // TaskBiz lists share with type 5 from the adapter items, config lists with type 7 from
        // tuben.
        if (mBizRoot instanceof TaskBiz) {
            if (commonAdapter == null)
                return;
            showList = commonAdapter.getItems();
            mShareType = 5;
        } else if (mBizRoot instanceof LownerConfigInfo) {
            if (configTubanAdapter == null)
                return;
            showList = tuben;
            mShareType = 7;
        }

        if (CollectionUtil.isEmpty(showList)) {
            Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
            return;
        }
        shareConfigList.clear();
        shareDczfList.clear();
        if (CollectionUtil.isNotEmpty(showList)) {
            // The first item decides the queue type. Only ConfigTaskTuban and TaskDczfPrj rows are
            // queued; for other row types, such as galleries, nothing is sent and no dialog opens.
            if (showList.get(0) instanceof ConfigTaskTuban) {
                for (ConfigTaskTuban item : (List<ConfigTaskTuban>)showList
                ) {
                    if (item.isChose())
                        shareConfigList.add(item);
                }
                if (shareConfigList.size() == 0) {
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The counters restart for each run, and the dialog stays up until mHandler ends
                // the run.
                shareNum = shareConfigList.size();
                shareSuccessNum = 0;
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        sendSingleShare(shareConfigList.get(shareSuccessNum));
                    }
                });
            } else if (showList.get(0) instanceof TaskDczfPrj) {
                for (TaskPrj item : (List<TaskDczfPrj>)showList
                ) {
                    if (item.isSelect()) {
                        shareDczfList.add((TaskDczfPrj) item);
                    }
                }
                if (shareDczfList.size() == 0) {
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareNum = shareDczfList.size();
                shareSuccessNum = 0;
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();
                // The first project's tb is loaded on a new thread before it can be shared; later
                // projects are loaded in SEND_SUCCESS on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                        TaskDczfTb param = new TaskDczfTb();
                        boolean suc = TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(prj.getId(), param, strErr);
                        if (suc) {
                            sendSingleShare(prj, param);
                        } else {
                            // On a failed load, nothing is sent and message 12 reports the
                            // failure.
                            mHandler.sendEmptyMessage(12);
                        }
                    }
                }).start();

            }
        }



    }

    /**
     * Full-screen popup listing stateList. Choosing an unselected state makes it the only selected
     * one, sets currentState and reloads; the popup closes 50 ms after any choice. On dismiss the
     * filter label resets and shows "有筛选" with the count when some state is selected, including
     * "全部".
     */
    private void showFilterPopWindow(View view) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
            RecyclerView recyclerView = contentView.findViewById(R.id.task_filter_state_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            PopupWindow popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
            adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (!stateList.get(position).isSel()) {
                        for (TaskState item : stateList) {
                            item.setSel(false);
                        }
                        stateList.get(position).setSel(true);
                        adapter.notifyDataSetChanged();
                        currentState = stateList.get(position);
                        initDatas();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    }, 50);

                }
            });
            recyclerView.setAdapter(adapter);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            PopupWindowUtil.showAsDropDown(popupWindow, view);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_filter.setSelected(false);
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                    for (TaskState item : stateList
                    ) {
                        if (!item.isSel())
                            continue;

                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出"+ count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000);
                        break;
                    }
                }
            });
    }

    /**
     * Builds the business picker: a transparent strip the height of rl_title, a three-column grid
     * over bizList, and a dimmed area below; the strip and dim area dismiss on tap. Choosing a
     * business that is not equal to mBizRoot switches to it, and the popup is kept in popupWindow
     * so the item listener can dismiss it.
     */
    private void showPopupWindow(View view){
        GridView gridView = new GridView(mContext);

        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!bizList.get(position).equals(mBizRoot)){
                    mBizRoot = bizList.get(position);
                    switchBiz();
                }
                popupWindow.dismiss();
                return;
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout r = new LinearLayout(mContext);
        r.setLayoutParams(params);
        r.setOrientation(LinearLayout.VERTICAL);


        View top = new View(mContext);
        ViewGroup.LayoutParams p2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rl_title.getHeight());
        top.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        r.addView(top, p2);
        r.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));


        ViewGroup.LayoutParams p3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View bott = new View(mContext);
        bott.setBackgroundColor(Color.parseColor("#88000000"));
        bott.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        r.addView(bott, p3);


        popupWindow = new PopupWindow(r, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true); // 创建一个PopuWidow对象
        // 需要设置一个颜色背景才有效果（一般使用主题的背景）
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        // 设置popuWindow可点击
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                title_iv_arror.setImageResource(R.drawable.arror_down);
            }
        });
        TaskBizSelectAdapter mAdapter = new TaskBizSelectAdapter(bizList);
        gridView.setAdapter(mAdapter);
        popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP, 0, 0);
    }

    /**
     * Opens the picker for a chat: chatType 1 needs personal and 2 needs workGroup, since onCreate
     * reads the matching one and takes its id.
     */
    public static void start(Context context, int chatType, Personal personal
            , WorkGroup workGroup) {
        Intent starter = new Intent(context, DailyTaskTbListSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_CHAT_TYPE",chatType);
        bundle.putSerializable("BUNDLE_PERSON",personal);
        bundle.putSerializable("BUNDLE_WORKGROUP",workGroup);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }


    /**
     * For a TaskBiz with id "6" or a config business, setData runs with a fresh FilterBean, which
     * drops earlier filters; other TaskBiz ids skip setData and keep the earlier mTaskBiz. Order
     * matters: setData prepares mTaskBiz, taskInfo and the group lists that initRecycler reads,
     * and initRecycler creates loadMoreAdapter, without which initDatas skips the refill.
     */
    private void switchBiz(){
        if(mBizRoot != null ){
            if( mBizRoot instanceof TaskBiz && (((TaskBiz)mBizRoot).getId().equals("6"))){
                setData((TaskBiz)mBizRoot, null, new FilterBean());
            }
            else if(mBizRoot instanceof LownerConfigInfo){
                setData((LownerConfigInfo)mBizRoot, new FilterBean());
            }
            refreshFilterView();
            initRecycler();
            initDatas();
        }
    }

    /**
     * Unregisters from the context used for registering and nulls the fields, so a second call
     * does nothing.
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
    }

    @Override
    public void onClick(View v) {
        // Taps in the filter panel only toggle a selection or expand a section; nothing is applied
        // until "ok".
        switch (v.getId()) {
            // A tap on the frame itself, outside its content, closes the panel without applying.
            case R.id.filter_frame://过滤筛选 处理
                if(filterFrame.getVisibility() == View.VISIBLE){
                    filterFrame.setVisibility(View.GONE);
                }
                return;
            case R.id.tv_dczf_all ://全部
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                return;
            case R.id.tv_dczf_my ://我的
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                return;
            case R.id.tv_dczf_nyxf://待下发
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                return;

            //任务类型
            case R.id.ly_title_dczf_tasktype :
                if(ly_content_dczf_tasktype.getVisibility() == View.VISIBLE){
                    ly_content_dczf_tasktype.setVisibility(View.GONE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
                    iv_dczf_tasktype.setImageResource(R.drawable.arror_up);
                }
                return;

            //调查状态
            case R.id.ly_title_dczf_status :
                if(ly_content_dczf_status_dc.getVisibility() == View.VISIBLE){
                    ly_content_dczf_status_dc.setVisibility(View.GONE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_status_dc.setVisibility(View.VISIBLE);
                    iv_dczf_status_dc.setImageResource(R.drawable.arror_up);
                }
                return;
            case R.id.tv_dczf_wdc : //未调查
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                return;
            case R.id.tv_dczf_ydc : //已调查
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                return;
            case R.id.tv_dczf_bcdc : //保存待调查
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
                return;

            //提交状态
            case R.id.ly_title_dczf_status_tj :
                if(ly_content_dczf_status_tj.getVisibility() == View.VISIBLE){
                    ly_content_dczf_status_tj.setVisibility(View.GONE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_status_tj.setVisibility(View.VISIBLE);
                    iv_dczf_status_tj.setImageResource(R.drawable.arror_up);
                }
                return;
            case R.id.tv_dczf_wtj : //未提交
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                return;
            case R.id.tv_dczf_ytj : //已提交
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                return;

            //数据来源
            case R.id.ly_title_dczf_sjly :
                if(ly_content_dczf_sjly.getVisibility() == View.VISIBLE){
                    ly_content_dczf_sjly.setVisibility(View.GONE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_down);
                }
                else{
                    ly_content_dczf_sjly.setVisibility(View.VISIBLE);
                    iv_level_dczf_sjly.setImageResource(R.drawable.arror_up);
                }
                return;
            case R.id.tv_wdc :
                tv_wdc.setSelected(!tv_wdc.isSelected());
                return;
            case R.id.tv_ydc :
                tv_ydc.setSelected(!tv_ydc.isSelected());
                return;
            case R.id.tv_ytj :
                tv_ytj.setSelected(!tv_ytj.isSelected());
                return;
            case R.id.tv_phjgxm :
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                return;
            case R.id.tv_dzgy :
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                return;
            case R.id.tv_whs :
                tv_whs.setSelected(!tv_whs.isSelected());
                return;
            case R.id.tv_bcdtj :
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                return;
            case R.id.tv_ywt :
                tv_ywt.setSelected(!tv_ywt.isSelected());
                return;
            case R.id.tv_wwt :
                tv_wwt.setSelected(!tv_wwt.isSelected());
                return;
            case R.id.tv_clbzdxc :
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                return;
            case R.id.tv_gjgy :
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                return;
            case R.id.tv_sdgy :
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                return;
            case R.id.tv_zrbhq :
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                return;
            case R.id.tv_zyhd :
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                return;
            case R.id.tv_wyxz :
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                return;

            case R.id.tv_dczf_wyxz :
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                return;
            case R.id.tv_dczf_wyxs :
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                return;
            case R.id.tv_tdzzxm :
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                return;
            case R.id.tv_slgy :
                tv_slgy.setSelected(!tv_slgy.isSelected());
                return;
            case R.id.tv_fjmsq :
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                return;
            case R.id.tv_hygy :
                tv_hygy.setSelected(!tv_hygy.isSelected());
                return;
            case R.id.tv_xf :
                tv_xf.setSelected(!tv_xf.isSelected());
                return;
            case R.id.tv_wjbs_xfzr :
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                return;
            case R.id.tv_wjbs_wyxz :
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                return;
            case R.id.tv_kswfxc :
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                return;
            case R.id.tv_tdwfxc :
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                return;
            case R.id.tv_yyssybhq :
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                return;
            case R.id.tv_qtstgnq :
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                return;
            case R.id.tv_nmjfxm :
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                return;

            // Reset clears only the dczf options; mFilterBean is unchanged until "ok".
            case R.id.reset : //重置
                for(View view : dczfFilterViews){
                    view.setSelected(false);
                }
                return;
            // Rebuilds the filter from the panel: "我的" is kept if it was set, then each selected
            // dczf label is added; other earlier values, such as "内业web端下发", are not carried over.
            // initDatas runs before refreshFilterView so the count shown is that of the new query.
            case R.id.ok :  //确认
                boolean findmyff = false;
                if(mFilterBean != null && mFilterBean.getFilters() != null){
                    findmyff = mFilterBean.getFilters().contains("我的");
                }
                dczfFilterStr.clear();
                if(findmyff){
                    dczfFilterStr.add("我的");
                }
                for(View view : dczfFilterViews){
                    if(view.isSelected()){
                        dczfFilterStr.add(((TextView)view).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);
                //开始刷新数据和列表数据
                initDatas();
                refreshFilterView();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_task_tb_list_layout_activity);

        // The extras must exist; start() always supplies them. Chat type 1 needs a Personal and 2
        // a WorkGroup, whose id becomes the single share target.
        Bundle bundle = getIntent().getExtras();
        targetUserIds = new ArrayList<>();
        m_ChatType = bundle.getInt("BUNDLE_CHAT_TYPE");

        if (m_ChatType == 1) {
            person = (Personal) bundle.getSerializable("BUNDLE_PERSON");
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());// 存储个人消息对象ID集合
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) bundle.getSerializable("BUNDLE_WORKGROUP");
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());// 存储讨论组对象ID集合
        }

        backView = findViewById(R.id.title_back);
        tv_title = (TextView) findViewById(R.id.title_tv);
        title_iv_arror = findViewById(R.id.title_iv_arror);
        title_iv_arror.setVisibility(View.VISIBLE);
        titleRightTv = findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");

        searchView = findViewById(R.id.view_search);
        et_searchkey = findViewById(R.id.task_tb_list_et_key);
        tv_search = findViewById(R.id.task_tb_list_tv_search);

        view_sort_time = findViewById(R.id.task_tb_sort_time);
        tv_sort_time = findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = findViewById(R.id.task_tb_sort_time_iv);
        view_filter = findViewById(R.id.task_tb_filter);
        iv_filter = findViewById(R.id.task_tb_filter_iv);
        tv_filter = findViewById(R.id.tv_filter);
        view_dczf_all = findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = findViewById(R.id.task_tb_dczf_divider);

        tv_filter_num = findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.task_tb_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));

        filterFrame = findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        ly_filter_status = findViewById(R.id.ly_filter_status);
        ly_filter_status.setOnClickListener(this);
        ly_title_status = findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);
        tv_wdc = findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        ly_filter_wjbs = findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        ly_title_source = findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wjbs_wyxz = findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);

        tv_gjgy = findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);

        tv_kswfxc = findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);
        ly_title_wtqk = findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);

        ly_title_dczf_sjly = findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        ly_title_dczf_tasktype = findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = findViewById(R.id.tv_dczf_all);
        tv_dczf_my = findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        ly_title_dczf_status_dc = findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = findViewById(R.id.tv_dczf_bcdc);

        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = findViewById(R.id.tv_dczf_ytj);

        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // Registers the option views of each business section; only dczfFilterViews feeds
        // mFilterBean on this screen, and its order here is the order labels are added on "ok".
        wjbsFilterViews.clear();
        wjbsFilterViews.add(tv_wdc);
        wjbsFilterViews.add(tv_ydc);
        wjbsFilterViews.add(tv_ytj);
        wjbsFilterViews.add(tv_bcdtj);
        wjbsFilterViews.add(tv_wjbs_wyxz);
        wjbsFilterViews.add(tv_wjbs_xfzr);
        wjbsFilterViews.add(tv_gjgy);
        wjbsFilterViews.add(tv_zrbhq);
        wjbsFilterViews.add(tv_fjmsq);
        wjbsFilterViews.add(tv_slgy);
        wjbsFilterViews.add(tv_dzgy);
        wjbsFilterViews.add(tv_hygy);
        wjbsFilterViews.add(tv_zyhd);
        wjbsFilterViews.add(tv_yyssybhq);
        wjbsFilterViews.add(tv_sdgy);
        wjbsFilterViews.add(tv_qtstgnq);

        rcxcFilterViews.clear();
        rcxcFilterViews.add(tv_wdc);
        rcxcFilterViews.add(tv_ydc);
        rcxcFilterViews.add(tv_ytj);
        rcxcFilterViews.add(tv_bcdtj);
        rcxcFilterViews.add(tv_kswfxc);
        rcxcFilterViews.add(tv_tdwfxc);
        rcxcFilterViews.add(tv_clbzdxc);

        xmjgFilterViews.clear();
        xmjgFilterViews.add(tv_wdc);
        xmjgFilterViews.add(tv_ydc);
        xmjgFilterViews.add(tv_ytj);
        xmjgFilterViews.add(tv_bcdtj);
        xmjgFilterViews.add(tv_tdzzxm);
        xmjgFilterViews.add(tv_phjgxm);
        xmjgFilterViews.add(tv_nmjfxm);

        xfjbFilterViews.clear();
        xfjbFilterViews.add(tv_wdc);
        xfjbFilterViews.add(tv_ydc);
        xfjbFilterViews.add(tv_ytj);
        xfjbFilterViews.add(tv_bcdtj);
        xfjbFilterViews.add(tv_wyxz);
        xfjbFilterViews.add(tv_xf);

        dczfFilterViews.clear();
        dczfFilterViews.add(tv_ywt);
        dczfFilterViews.add(tv_wwt);
        dczfFilterViews.add(tv_whs);
        dczfFilterViews.add(tv_dczf_wyxz);
        dczfFilterViews.add(tv_dczf_nyxf);
        dczfFilterViews.add(tv_dczf_wyxs);
        dczfFilterViews.add(tv_dczf_all);
        dczfFilterViews.add(tv_dczf_my);
        dczfFilterViews.add(tv_dczf_status_wdc);
        dczfFilterViews.add(tv_dczf_status_ydc);
        dczfFilterViews.add(tv_dczf_status_bcdc);
        dczfFilterViews.add(tv_dczf_status_wtj);
        dczfFilterViews.add(tv_dczf_status_ytj);

        // Status labels that LownerConfigQuery compares with the filter texts.
        WDC = mContext.getResources().getString(R.string.wdc);
        YDC = mContext.getResources().getString(R.string.ydc);
        BCDC = mContext.getResources().getString(R.string.bcdc);
        WTJ = mContext.getResources().getString(R.string.wtj);
        YTJ = mContext.getResources().getString(R.string.ytj);

        // A pull waits one second on a timer, then reloads and stops the spinner; the subscription
        // joins compositeDisposable, which exists by the time the user can pull.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        //模拟下拉刷新
                                                        compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS)
                                                                .compose(RxJavaUtil.transformerToMain())
                                                                .subscribe(new Consumer<Long>() {
                                                                    @Override
                                                                    public void accept(Long aLong) throws Exception {
                                                                        initDatas();
                                                                        swipeRefreshLayout.setRefreshing(false);
                                                                    }
                                                                }));
                                                    }
                                                }
        );

        // Sort icon, click handlers, state options and receivers are set up before the first load;
        // compositeDisposable is created before switchBiz runs.
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();

        if (compositeDisposable == null
                || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // getBizsFromDb chooses mBizRoot, which switchBiz then loads.
        getBizsFromDb();
        switchBiz();
    }

    @Override
    protected void onDestroy() {
        // Receivers and subscriptions are released before the keyboard is hidden and the activity
        // is destroyed.
        unregistBroadcast();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }

    /**
     * Public entry to reload page one, the same reload a search or filter change triggers.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Makes the field focusable in touch mode and focuses it before asking the input method to
     * show the keyboard for it.
     */
    public void showSoftInputFromWindow(EditText text) {
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) text.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }

    /**
     * Builds SQL parts for a filtered config query: orderClause sorts by f_createtime, whereClause
     * holds status tests with ? placeholders and whereArgs their values, and search keywords are
     * written into the clause as quoted text. whereClause stays null when no filter or keyword
     * produces a test.
     */
    private class LownerConfigQuery {
        private String orderClause;
        private String whereClause;
        private String[] whereArgs;

        /**
         * 筛选条件加上关键字在各字段中的模糊匹配
         */
        private void buildWhereWithKeyword(FilterBean filterInfo, List<TaskGroupInfo> filedList, String keyWord) {
            // Same filter build as buildWhere, then the keyword is ANDed in as LIKE tests on the
            // search fields, ORed together, or on f_tbmc when no search fields exist. Fields a and
            // b with keyword k give " (a like '%k%'  or b like '%k%'  )".
            if (filterInfo.getSort() == FilterBean.SortInfo.DESC)
                orderClause = " order by f_createtime desc";
            else
                orderClause = " order by f_createtime asc";
            List<String> filters = filterInfo.getFilters();
            StringBuffer where = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                whereArgs = new String[filters.size()];
                String filter;
                int stateFilterIndex = 0;
                where.append(" (");
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "2";
                        stateFilterIndex++;
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "3";
                        stateFilterIndex++;
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "5";
                        stateFilterIndex++;
                    }
                }
                if (stateFilterIndex > 0) {
                    where.delete(where.length() - 2, where.length());
                    where.append(" )");
                    where.append(" and");
                    where.append(" (");
                }
                boolean hasUploadFilter = false;
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    if (YTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status <> ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    }
                }
                whereArgs = Arrays.copyOf(whereArgs, stateFilterIndex);
                String _where = where.toString();
                if (hasUploadFilter) {
                    if (_where.endsWith("or")) {
                        where.delete(where.length() - 2, where.length());
                    }
                    where.append(" )");
                } else {//没有筛选上传状态
                    if (_where.endsWith("and (")) {
                        where.delete(where.length() - 5, where.length());
                    }
                }

                if (!" ( )".equals(where.toString()) && !" (".equals(where.toString())) this.whereClause = where.toString();
            }

            if (!TextUtils.isEmpty(keyWord)) {
                // 单引号转义, 关键字直接拼入 SQL 字面量
                String escapedKey = keyWord.replace("'", "''");
                String _key_where = "";
                if (filedList != null && filedList.size() > 0) {
                    for (TaskGroupInfo taskGroupInfo : filedList) {
                        if (TextUtils.isEmpty(_key_where)) {
                            _key_where += " (";
                        } else {
                            _key_where += " or ";
                        }
                        _key_where += taskGroupInfo.f_filedname + " like '%" + escapedKey + "%' ";
                    }
                    if (!TextUtils.isEmpty(_key_where)) {
                        _key_where += " )";
                    }

                    // With no status test the keyword test is the whole clause; otherwise it is
                    // joined with " and ".
                    if (whereClause == null || whereClause.length() == 0) {
                        this.whereClause = _key_where;
                    } else {
                        this.whereClause += " and " + _key_where;
                    }
                } else {
                    if (whereClause == null || whereClause.length() == 0) {
                        this.whereClause = " f_tbmc like '%" + escapedKey + "%' ";
                    } else {
                        this.whereClause += " and f_tbmc like '%" + escapedKey + "%' ";
                    }
                }
            }
        }

        /**
         * @Description 筛选 图斑列表条件封装
         */
        private void buildWhere(FilterBean filterInfo) {
            // Status filters become two groups ANDed together: WDC, YDC and BCDC map to f_status
            // 2, 3 and 5 in the first group, YTJ to f_status = 4 and WTJ to f_status <> 4 in the
            // second, each group ORed. Filters [WDC, YDC, YTJ] give " ( f_status = ? or f_status =
            // ?  ) and ( f_status = ?  )" with args ["2", "3", "4"].
            if (filterInfo.getSort() == FilterBean.SortInfo.DESC)
                orderClause = " order by f_createtime desc";
            else
                orderClause = " order by f_createtime asc";
            List<String> filters = filterInfo.getFilters();
            StringBuffer where = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                // whereArgs is sized by the filter count and later trimmed to the placeholders
                // used, since labels such as "我的" add none.
                whereArgs = new String[filters.size()];
                String filter;
                int stateFilterIndex = 0;
                where.append(" (");
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "2";
                        stateFilterIndex++;
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "3";
                        stateFilterIndex++;
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "5";
                        stateFilterIndex++;
                    }
                }
                // Drops the trailing "or" of the first group and opens the second group.
                if (stateFilterIndex > 0) {
                    where.delete(where.length() - 2, where.length());
                    where.append(" )");
                    where.append(" and");
                    where.append(" (");
                }
                boolean hasUploadFilter = false;
                for (int i = 0; i < filters.size(); i++) {
                    filter = filters.get(i);
                    if (YTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status = ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        where.append(" f_status <> ? or");
                        whereArgs[stateFilterIndex] = "4";
                        stateFilterIndex++;
                        hasUploadFilter = true;
                    }
                }
                // Three filters with two matches give an array of length 2.
                whereArgs = Arrays.copyOf(whereArgs, stateFilterIndex);
                String _where = where.toString();
                // With upload filters the trailing "or" is cut and the group closed; without them
                // a dangling "and (" is cut. A filter list that matched nothing leaves " (", which
                // the next check rejects.
                if (hasUploadFilter) {
                    if (_where.endsWith("or")) {
                        where.delete(where.length() - 2, where.length());
                    }
                    where.append(" )");
                } else {//没有筛选上传状态
                    if (_where.endsWith("and (")) {
                        where.delete(where.length() - 5, where.length());
                    }
                }

                // Only a clause holding at least one test is kept.
                if (!" ( )".equals(where.toString()) && !" (".equals(where.toString()))
                    this.whereClause = where.toString();
            }
        }

        /**
         * Filter-only query.
         */
        public LownerConfigQuery(FilterBean filterInfo) {
            buildWhere(filterInfo);
        }


        /**
         * Filter plus keyword query; a null or empty filedList falls back to matching f_tbmc.
         */
        public LownerConfigQuery(FilterBean filterInfo, List<TaskGroupInfo> filedList, String keyWord) {
            buildWhereWithKeyword(filterInfo, filedList, keyWord);
        }
    }

}
