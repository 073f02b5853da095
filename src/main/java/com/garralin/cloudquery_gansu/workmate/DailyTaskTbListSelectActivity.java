/*
 * Lets the user pick daily-task projects and share them into a chat with one person or one work
 * group. onCreate reads the chat target from the intent, wires every view, and then calls setData
 * with the task business whose id is "6". setData picks the search hint, the tabs and the row
 * adapter, then loads the first page. The business id ("1" to "6") selects the branch in almost
 * every method: which local query fills which list, which filter section shows, and how rows are
 * bound. Sharing starts from the title button, runs one share per selected row on a worker thread,
 * and reports back through mHandler messages until every selected row has been counted.
 */
package com.garralin.cloudquery_gansu.workmate;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.BaseActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_gansu.dailytask.bean.Constant;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskState;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_gansu.gallery.bean.FilterBean;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.bean.Media;
import com.garralin.cloudquery_gansu.gallery.manager.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.manager.MediaUploadManager;
import com.garralin.cloudquery_gansu.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_gansu.listener.OnViewClickListener;
import com.garralin.cloudquery_gansu.util.ActivityCollector;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.PopupWindowUtil;
import com.garralin.cloudquery_gansu.util.ProgressDilogUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.GwEditText;
import com.garralin.cloudquery_gansu.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_gansu.workmate.bean.Personal;
import com.garralin.cloudquery_gansu.workmate.bean.WorkGroup;
import com.wenld.multitypeadapter.a.e;

import io.reactivex.d.f;
import io.reactivex.i;
import io.reactivex.j;
import io.reactivex.k;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick switch handles the filter panel:
 * overlay, reset, OK, section headers and every toggle chip. The title bar, search, sort, tab and
 * filter buttons get their own anonymous listeners in initClick instead.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its trimmed text is passed as the keyword to every page query, on first load and on
     * load-more. That way a search stays in force while the user scrolls.
     */
    private GwEditText et_searchkey;  // 搜索
    /**
     * tv_filter shows "筛选" or "有筛选". tv_filter_num briefly shows the match count, and the three
     * tv_dczf_num_* labels show per-tab totals for business "6".
     */
    private TextView tv_search, tv_filter, tv_filter_num, tv_dczf_num_all, tv_dczf_num_xf, tv_dczf_num_my;
    private RecyclerView recyclerView;

    /**
     * Full-screen overlay holding the filter panel for businesses "2" to "6". A tap on the overlay
     * itself hides it without applying anything.
     */
    private FrameLayout filterFrame; // 筛选
    private TextView reset, ok;

    private View view_sort_time, view_filter, view_dczf_all, view_dczf_xf, view_dczf_my, view_dczf_divider;
    private ImageView iv_sort_time, iv_filter;
    private TextView tv_sort_time;

    /**
     * Rebuilt by initRecycler for the current business. checkSendBt and shareTasks read the shown
     * rows back from it, so it must exist before either can do anything.
     */
    private com.wenld.multitypeadapter.a_2 commonAdapter;
    /**
     * Wraps commonAdapter and is the adapter actually set on recyclerView. initDatas and
     * loadMoreDatas update the list only when this is non-null, which is why setData calls
     * initRecycler before initDatas.
     */
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    /**
     * Formats project create and assign times in adapterConvert; Gallery rows use
     * QuickSnapMgr.formatter instead.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Shared status section, shown for businesses "2" to "5". Its four chips, tv_wdc to tv_bcdtj,
     * are put into four of the filter view lists.
     */
    private View ly_filter_status, ly_title_status, ly_content_status;
    private ImageView iv_level_status;
    private TextView tv_wdc, tv_ydc, tv_ytj, tv_bcdtj;

    /**
     * Section shown only for business "2". Its chips and the tv_gjgy group below feed
     * wjbsFilterViews.
     */
    private View ly_filter_wjbs, ly_title_source, ly_content_source;
    private ImageView iv_level_source;
    private TextView tv_wjbs_wyxz, tv_wjbs_xfzr;

    private View ly_title_stqlx, ly_content_stqlx;
    private ImageView iv_level_stqlx;
    private TextView tv_gjgy, tv_zrbhq, tv_fjmsq, tv_slgy, tv_dzgy, tv_sdgy, tv_hygy, tv_zyhd, tv_yyssybhq, tv_qtstgnq;

    /**
     * Section shown only for business "3", whose chips feed rcxcFilterViews.
     */
    private View ly_filter_rcxc, ly_title_xclx, ly_content_xclx;
    private ImageView iv_level_xclx;
    private TextView tv_kswfxc, tv_tdwfxc, tv_clbzdxc;
    /**
     * Chips whose selected state becomes the filter for business "3". On OK, the trimmed text of
     * each selected chip is copied into rcxcFilterStr, which is then set on mFilterBean.
     */
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();

    /**
     * Section shown only for business "4", whose chips feed xmjgFilterViews.
     */
    private View ly_filter_xmjg, ly_title_xmlx, ly_content_xmlx;
    private ImageView iv_level_xmlx;
    private TextView tv_tdzzxm, tv_phjgxm, tv_nmjfxm;
    /**
     * Chip list and string list for business "4". They are filled from selected chips on OK in the
     * same way as the business "3" pair.
     */
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();

    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<String> ybrwFilterStr = new ArrayList<>();
    /**
     * Chip list and string list for business "5", built from the shared status chips plus tv_wyxz
     * and tv_xf.
     */
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();

    /**
     * ly_filter_xfjb is the business "5" section and ly_filter_dczf the business "6" section. Each
     * is shown alone by the filter button according to the current id.
     */
    private View ly_filter_xfjb, ly_title_sjly, ly_content_sjly;
    private View ly_filter_dczf, ly_title_wtqk, ly_content_wtqk;
    private ImageView iv_level_wtqk, iv_level_sjly, iv_level_dczf_sjly;
    private TextView tv_wyxz, tv_xf, tv_ywt, tv_wwt, tv_whs;
    private TextView tv_dczf_wyxz, tv_dczf_nyxf, tv_dczf_wyxs;
    /**
     * Business "6" chips from the question, source, task-type and two status groups. On OK their
     * selected texts are joined after a kept "我的" entry.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    private View ly_title_dczf_tasktype, ly_content_dczf_tasktype;
    private ImageView iv_dczf_tasktype;
    private TextView tv_dczf_all, tv_dczf_my;
    private View ly_title_dczf_status_dc, ly_content_dczf_status_dc;
    private ImageView iv_dczf_status_dc;
    private TextView tv_dczf_status_wdc, tv_dczf_status_ydc, tv_dczf_status_bcdc;
    private View ly_title_dczf_status_tj, ly_content_dczf_status_tj;
    private ImageView iv_dczf_status_tj;
    private TextView tv_dczf_status_wtj, tv_dczf_status_ytj;

    private View ly_title_dczf_sjly, ly_content_dczf_sjly;

    /**
     * Business "2" chips: the shared status chips, the two tv_wjbs chips and the ten tv_gjgy to
     * tv_qtstgnq chips, in the order built in onCreate.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<String> wjbsFilterStr = new ArrayList<>();

    /**
     * Intent extra keys. start writes all three, and onCreate reads BUNDLE_CHAT_TYPE and then only
     * the object that matches that type.
     */
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    /**
     * These are the message codes handled by mHandler. 11 and 12 are also handled there as bare
     * literals, so a new code must avoid 3 to 9, 11 and 12. This class itself posts only
     * SEND_SUCCESS, for a project it skips. mHandler is handed only to sendShareMessage and
     * uploadMedias, so other replies with these codes come through those calls.
     */
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    private static final int POST_UNABLE = 9;
    /**
     * Each arrival raises shareSuccessNum. The activity finishes only when that count equals
     * shareNum.
     */
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;

    private TextView titleRightTv;
    private View backView;
    private TextView tv_title;

    /**
     * 1 means a single person and 2 means a work group. It decides which target list is filled in
     * onCreate and which share call is made in sendSingleShare and in handler case 11.
     */
    private int m_ChatType;
    private Personal person;
    private WorkGroup workGroup;
    /**
     * Holds exactly one id after onCreate: the person id for type 1 or the work group id for type
     * 2. Any other type leaves it empty.
     */
    private List<String> targetUserIds;

    /**
     * Set only in setData. Its id string selects every per-business branch, and many click
     * handlers call getId() on it directly, so they rely on setData having run.
     */
    private TaskBiz mTaskBiz;
    /**
     * Used only by business "1" queries and by the title when the business type is not 0.
     * onCreate's call to setData passes null here.
     */
    private TaskPrj mTaskPrj;
    /**
     * Carries the panel filters, the tab entries "我的" and "内业web端下发", and the sort direction to
     * the local queries.
     */
    private FilterBean mFilterBean;
    /**
     * Row lists shared with the adapters. initRecycler hands these same objects to commonAdapter,
     * so initDatas refills them with clear and addAll and loadMoreDatas appends to them, rather
     * than assigning new lists.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Choices in the business "1" state popup, built by initStateData. One of its entries becomes
     * currentState when picked.
     */
    private List<TaskState> stateList = new ArrayList<>();
    /**
     * DEF_TIME_SORTTYPE is a static final field, so it is already set when this instance field is
     * initialised, even though it is declared below.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * State passed to queryGalleries. It stays null until a popup choice is made, and
     * initStateData resets it to null.
     */
    private TaskState currentState;
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    /**
     * Main-thread handler used only to hide tv_filter_num after a delay.
     */
    private Handler handler = new Handler();
    /**
     * Total returned by the last page-0 query, with -1 meaning the query failed. refreshFilterView
     * and the popup dismiss listener show it as "共筛选出N条".
     */
    private int count;
    /**
     * One error buffer passed to every database, network and share call, on both the UI and worker
     * threads. Failure branches read it back into toasts and logs.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * Both receivers are registered in initBroadcast and cleared in onDestroy. They reload only
     * when the broadcast's "bizid" matches the shown business.
     */
    private TaskChangeReceiver mAddBroadcastReceiver; // 图斑信息发生变化的广播接收器
    private TaskUploadReceiver mUploadBroadcastReceiver; // 图斑信息上传完毕的广播接收器

    /**
     * Single dialog reused by every drone-time lookup in initDatas and loadMoreDatas. It is
     * created on first need, shown before the worker runs and dismissed on the UI thread
     * afterwards.
     */
    private ProgressDialog mProgress;
    /**
     * Collects the subscription that business "1" load-more creates. It is created in onCreate if
     * missing or already disposed.
     */
    private io.reactivex.b.a_2 compositeDisposable;
    private long lastServerDczfMsgTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below. Otherwise every lookup returns
        // null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_task_tb_list_layout_activity);

        // start always puts these extras. A launch without them would make the getInt call below
        // fail on a null bundle.
        Bundle extra = getIntent().getExtras();
        targetUserIds = new ArrayList<>();
        m_ChatType = extra.getInt(BUNDLE_CHAT_TYPE);
        // Type 1 reads a Personal and type 2 a WorkGroup. Only the matching one of personalList
        // and workGroupList is created, and the other stays null when handed to sendShareMessage.
        if (m_ChatType == 1) {
            person = (Personal) extra.getSerializable(BUNDLE_PERSON);
            personalList = new ArrayList<>();
            personalList.add(person);
            targetUserIds.add(person.getId());
        } else if (m_ChatType == 2) {
            workGroup = (WorkGroup) extra.getSerializable(BUNDLE_WORKGROUP);
            workGroupList = new ArrayList<>();
            workGroupList.add(workGroup);
            targetUserIds.add(workGroup.getWorkId());
        }

        // Title bar: back, title text and a right-hand "发送" button. checkSendBt switches that
        // button's selected state and initClick binds it to shareTasks.
        backView = findViewById(R.id.title_back);
        tv_title = (TextView) findViewById(R.id.title_tv);
        titleRightTv = (TextView) findViewById(R.id.title_right_send_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("发送");

        et_searchkey = (GwEditText) findViewById(R.id.task_tb_list_et_key);
        tv_search = (TextView) findViewById(R.id.task_tb_list_tv_search);

        view_sort_time = findViewById(R.id.task_tb_sort_time);
        tv_sort_time = (TextView) findViewById(R.id.task_tb_sort_time_tv);
        iv_sort_time = (ImageView) findViewById(R.id.task_tb_sort_time_iv);
        view_filter = findViewById(R.id.task_tb_filter);
        iv_filter = (ImageView) findViewById(R.id.task_tb_filter_iv);
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        view_dczf_all = findViewById(R.id.task_tb_dczf_all);
        tv_dczf_num_all = (TextView) findViewById(R.id.tv_task_tb_dczf_all);
        view_dczf_xf = findViewById(R.id.task_tb_dczf_xf);
        tv_dczf_num_xf = (TextView) findViewById(R.id.tv_task_tb_dczf_xf);
        view_dczf_my = findViewById(R.id.task_tb_dczf_my);
        tv_dczf_num_my = (TextView) findViewById(R.id.tv_task_tb_dczf_my);
        view_dczf_divider = findViewById(R.id.task_tb_dczf_divider);
        tv_filter_num = (TextView) findViewById(R.id.tv_filter_num);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.task_tb_recycler);
        // Vertical list. The adapter is attached later in initRecycler, once the business is
        // known.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // Every view from here on is bound to this activity's onClick, so each id must have a
        // matching case there to do anything.
        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterFrame.setOnClickListener(this);
        reset = (TextView) findViewById(R.id.reset);
        reset.setOnClickListener(this);
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(this);
        // Status section views. The header, arrow and content are all bound to onClick, but only
        // the four chip ids have cases that act.
        ly_filter_status = findViewById(R.id.ly_filter_status);
        ly_filter_status.setOnClickListener(this);
        ly_title_status = findViewById(R.id.ly_title_status);
        ly_title_status.setOnClickListener(this);
        iv_level_status = (ImageView) findViewById(R.id.iv_level_status);
        iv_level_status.setOnClickListener(this);
        ly_content_status = findViewById(R.id.ly_content_status);
        ly_content_status.setOnClickListener(this);
        tv_wdc = (TextView) findViewById(R.id.tv_wdc);
        tv_wdc.setOnClickListener(this);
        tv_ydc = (TextView) findViewById(R.id.tv_ydc);
        tv_ydc.setOnClickListener(this);
        tv_ytj = (TextView) findViewById(R.id.tv_ytj);
        tv_ytj.setOnClickListener(this);
        tv_bcdtj = (TextView) findViewById(R.id.tv_bcdtj);
        tv_bcdtj.setOnClickListener(this);

        ly_filter_wjbs = findViewById(R.id.ly_filter_wjbs);
        ly_filter_wjbs.setOnClickListener(this);
        ly_title_source = findViewById(R.id.ly_title_source);
        ly_title_source.setOnClickListener(this);
        iv_level_source = (ImageView) findViewById(R.id.iv_level_source);
        iv_level_source.setOnClickListener(this);
        ly_content_source = findViewById(R.id.ly_content_source);
        ly_content_source.setOnClickListener(this);
        tv_wjbs_wyxz = (TextView) findViewById(R.id.tv_wjbs_wyxz);
        tv_wjbs_wyxz.setOnClickListener(this);
        tv_wjbs_xfzr = (TextView) findViewById(R.id.tv_wjbs_xfzr);
        tv_wjbs_xfzr.setOnClickListener(this);

        ly_title_stqlx = findViewById(R.id.ly_title_stqlx);
        ly_title_stqlx.setOnClickListener(this);
        iv_level_stqlx = (ImageView) findViewById(R.id.iv_level_stqlx);
        iv_level_stqlx.setOnClickListener(this);
        ly_content_stqlx = findViewById(R.id.ly_content_stqlx);
        ly_content_stqlx.setOnClickListener(this);
        tv_gjgy = (TextView) findViewById(R.id.tv_gjgy);
        tv_gjgy.setOnClickListener(this);
        tv_zrbhq = (TextView) findViewById(R.id.tv_zrbhq);
        tv_zrbhq.setOnClickListener(this);
        tv_fjmsq = (TextView) findViewById(R.id.tv_fjmsq);
        tv_fjmsq.setOnClickListener(this);
        tv_slgy = (TextView) findViewById(R.id.tv_slgy);
        tv_slgy.setOnClickListener(this);
        tv_dzgy = (TextView) findViewById(R.id.tv_dzgy);
        tv_dzgy.setOnClickListener(this);
        tv_sdgy = (TextView) findViewById(R.id.tv_sdgy);
        tv_sdgy.setOnClickListener(this);
        tv_hygy = (TextView) findViewById(R.id.tv_hygy);
        tv_hygy.setOnClickListener(this);
        tv_zyhd = (TextView) findViewById(R.id.tv_zyhd);
        tv_zyhd.setOnClickListener(this);
        tv_yyssybhq = (TextView) findViewById(R.id.tv_yyssybhq);
        tv_yyssybhq.setOnClickListener(this);
        tv_qtstgnq = (TextView) findViewById(R.id.tv_qtstgnq);
        tv_qtstgnq.setOnClickListener(this);

        ly_filter_rcxc = findViewById(R.id.ly_filter_rcxc);
        ly_filter_rcxc.setOnClickListener(this);
        ly_title_xclx = findViewById(R.id.ly_title_xclx);
        ly_title_xclx.setOnClickListener(this);
        iv_level_xclx = (ImageView) findViewById(R.id.iv_level_xclx);
        iv_level_xclx.setOnClickListener(this);
        ly_content_xclx = findViewById(R.id.ly_content_xclx);
        ly_content_xclx.setOnClickListener(this);
        tv_kswfxc = (TextView) findViewById(R.id.tv_kswfxc);
        tv_kswfxc.setOnClickListener(this);
        tv_tdwfxc = (TextView) findViewById(R.id.tv_tdwfxc);
        tv_tdwfxc.setOnClickListener(this);
        tv_clbzdxc = (TextView) findViewById(R.id.tv_clbzdxc);
        tv_clbzdxc.setOnClickListener(this);

        ly_filter_xmjg = findViewById(R.id.ly_filter_xmjg);
        ly_filter_xmjg.setOnClickListener(this);
        ly_title_xmlx = findViewById(R.id.ly_title_xmlx);
        ly_title_xmlx.setOnClickListener(this);
        iv_level_xmlx = (ImageView) findViewById(R.id.iv_level_xmlx);
        iv_level_xmlx.setOnClickListener(this);
        ly_content_xmlx = findViewById(R.id.ly_content_xmlx);
        ly_content_xmlx.setOnClickListener(this);
        tv_tdzzxm = (TextView) findViewById(R.id.tv_tdzzxm);
        tv_tdzzxm.setOnClickListener(this);
        tv_phjgxm = (TextView) findViewById(R.id.tv_phjgxm);
        tv_phjgxm.setOnClickListener(this);
        tv_nmjfxm = (TextView) findViewById(R.id.tv_nmjfxm);
        tv_nmjfxm.setOnClickListener(this);

        ly_filter_xfjb = findViewById(R.id.ly_filter_xfjb);
        ly_filter_xfjb.setOnClickListener(this);
        ly_title_sjly = findViewById(R.id.ly_title_sjly);
        ly_title_sjly.setOnClickListener(this);
        iv_level_sjly = (ImageView) findViewById(R.id.iv_level_sjly);
        iv_level_sjly.setOnClickListener(this);
        ly_content_sjly = findViewById(R.id.ly_content_sjly);
        ly_content_sjly.setOnClickListener(this);
        tv_wyxz = (TextView) findViewById(R.id.tv_wyxz);
        tv_wyxz.setOnClickListener(this);
        tv_xf = (TextView) findViewById(R.id.tv_xf);
        tv_xf.setOnClickListener(this);

        ly_filter_dczf = findViewById(R.id.ly_filter_dczf);
        ly_filter_dczf.setOnClickListener(this);
        ly_title_wtqk = findViewById(R.id.ly_title_wtqk);
        ly_title_wtqk.setOnClickListener(this);
        iv_level_wtqk = (ImageView) findViewById(R.id.iv_level_wtqk);
        iv_level_wtqk.setOnClickListener(this);
        ly_content_wtqk = findViewById(R.id.ly_content_wtqk);
        ly_content_wtqk.setOnClickListener(this);
        tv_ywt = (TextView) findViewById(R.id.tv_ywt);
        tv_ywt.setOnClickListener(this);
        tv_wwt = (TextView) findViewById(R.id.tv_wwt);
        tv_wwt.setOnClickListener(this);
        tv_whs = (TextView) findViewById(R.id.tv_whs);
        tv_whs.setOnClickListener(this);

        // Only the title row of this section is clickable. Its arrow is swapped through changeView
        // from the ly_title_dczf_sjly case.
        ly_title_dczf_sjly = findViewById(R.id.ly_title_dczf_sjly);
        ly_title_dczf_sjly.setOnClickListener(this);
        iv_level_dczf_sjly = (ImageView) findViewById(R.id.iv_level_dczf_sjly);
        ly_content_dczf_sjly = findViewById(R.id.ly_content_dczf_sjly);
        tv_dczf_wyxz = (TextView) findViewById(R.id.tv_dczf_wyxz);
        tv_dczf_wyxz.setOnClickListener(this);
        tv_dczf_nyxf = (TextView) findViewById(R.id.tv_dczf_nyxf);
        tv_dczf_nyxf.setOnClickListener(this);
        tv_dczf_wyxs = (TextView) findViewById(R.id.tv_dczf_wyxs);
        tv_dczf_wyxs.setOnClickListener(this);

        // Task-type, 调查 status and 提交 status sections for business "6". Each title toggles its
        // content with changeView, and each chip toggles its own selected state.
        ly_title_dczf_tasktype = findViewById(R.id.ly_title_dczf_tasktype);
        iv_dczf_tasktype = (ImageView) findViewById(R.id.iv_dczf_tasktype);
        ly_content_dczf_tasktype = findViewById(R.id.ly_content_dczf_tasktype);
        tv_dczf_all = (TextView) findViewById(R.id.tv_dczf_all);
        tv_dczf_my = (TextView) findViewById(R.id.tv_dczf_my);
        ly_title_dczf_tasktype.setOnClickListener(this);
        tv_dczf_all.setOnClickListener(this);
        tv_dczf_my.setOnClickListener(this);

        ly_title_dczf_status_dc = findViewById(R.id.ly_title_dczf_status);
        iv_dczf_status_dc = (ImageView) findViewById(R.id.iv_dczf_level_status);
        ly_content_dczf_status_dc = findViewById(R.id.ly_content_dczf_status);
        tv_dczf_status_wdc = (TextView) findViewById(R.id.tv_dczf_wdc);
        tv_dczf_status_ydc = (TextView) findViewById(R.id.tv_dczf_ydc);
        tv_dczf_status_bcdc = (TextView) findViewById(R.id.tv_dczf_bcdc);
        ly_title_dczf_status_dc.setOnClickListener(this);
        tv_dczf_status_wdc.setOnClickListener(this);
        tv_dczf_status_ydc.setOnClickListener(this);
        tv_dczf_status_bcdc.setOnClickListener(this);

        ly_title_dczf_status_tj = findViewById(R.id.ly_title_dczf_status_tj);
        iv_dczf_status_tj = (ImageView) findViewById(R.id.iv_dczf_level_status_tj);
        ly_content_dczf_status_tj = findViewById(R.id.ly_content_dczf_status_tj);
        tv_dczf_status_wtj = (TextView) findViewById(R.id.tv_dczf_wtj);
        tv_dczf_status_ytj = (TextView) findViewById(R.id.tv_dczf_ytj);
        ly_title_dczf_status_tj.setOnClickListener(this);
        tv_dczf_status_wtj.setOnClickListener(this);
        tv_dczf_status_ytj.setOnClickListener(this);

        // Builds the per-business chip lists from scratch. The four status chips tv_wdc to
        // tv_bcdtj go into four lists at once, so clearing or reselecting one list can change what
        // another business sees.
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

        // rcxcFilterViews holds the four status chips and then three business "3" chips. The same
        // chip may also sit in the lists built just before and after.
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

        // Only business "6" chips, none shared with the other lists. The order does not matter
        // because OK keeps every selected chip's text.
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

        // A pull-to-refresh reruns the page-0 load for the current business. Load-more position is
        // reset because initDatas replaces the lists.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新：延时1秒后重新加载数据并隐藏刷新进度条
                i.b(1L, TimeUnit.SECONDS)
                        .a(RxJavaUtil.transformerToMain())
                        .b(new f() {
                            @Override
                            public void accept(Object o) {
                                // Runs on the main thread after RxJavaUtil.transformerToMain, so
                                // initDatas may touch views here.
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });

        // Sets the sort arrow from DEF_TIME_SORTTYPE before any data is shown.
        refreshTimeSortView();

        // initClick needs the views found above, initStateData fills stateList for the popup, and
        // initBroadcast registers the two reload receivers. All three run before setData so its
        // first load sees them.
        initClick();
        initStateData();
        initBroadcast();

        // Only here is compositeDisposable created. loadMoreDatas for business "1" adds to it
        // without a null check.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new io.reactivex.b.a_2();
        }
        // Loads the local business list and opens the one whose id is "6" with a fresh FilterBean
        // and no project. If the query fails or has no "6", setData is never called and mTaskBiz
        // stays null.
        List<TaskBiz> taskBizs = new ArrayList<>();
        if (GalleryDbManager.getInstance(mContext).getTaskBizs(taskBizs, strErr)) {
            for (TaskBiz temp : taskBizs) {
                if (temp.getId().equals("6")) {
                    setData(temp, null, new FilterBean());
                    break;
                }
            }
        }
    }

    /**
     * Reset to true at the start of each sendSingleShare. It becomes false when attachments must
     * be uploaded first, so that call leaves the POST message to the upload path.
     */
    private boolean canShareDirect = true;
    /**
     * Always 5 here. Every share step checks for 5 before building or sending the business "6"
     * payload.
     */
    private int mShareType = 5;
    private List<Personal> personalList;
    private List<WorkGroup> workGroupList;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers after the base class teardown. Otherwise mContext would keep
        // delivering broadcasts to this finished activity.
        unregistBroadcast();
    }

    /**
     * Rebuilds the popup choices in place: "全部" with state 9, then states 0, 1, 2 and 3 labelled
     * by Gallery.getStrState. For example the list comes out as [9, 0, 1, 2, 3], none selected.
     * currentState is cleared to match.
     */
    private void initStateData() {
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        TaskState state = new TaskState(9, "全部", false);
        stateList.add(state);
        state = new TaskState();
        state.setState(0);
        state.setStrState(Gallery.getStrState(state.getState()));
        stateList.add(state);
        state = new TaskState();
        state.setState(1);
        state.setStrState(Gallery.getStrState(state.getState()));
        stateList.add(state);
        state = new TaskState();
        state.setState(2);
        state.setStrState(Gallery.getStrState(state.getState()));
        stateList.add(state);
        state = new TaskState();
        state.setState(3);
        state.setStrState(Gallery.getStrState(state.getState()));
        stateList.add(state);
        currentState = null;
    }

    /**
     * Public reload entry, the same as a page-0 load of the current business.
     */
    public void refreshDatas() {
        initDatas();
    }

    /**
     * Posted with a 3000 ms delay after a filtered load, so the count label disappears three
     * seconds after the last filter change.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * The null checks make repeated calls register each receiver only once. The receivers listen
     * for the "task.uploaded" and "task.change" actions.
     */
    private void initBroadcast() {
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadReceiver();
            mContext.registerReceiver(mUploadBroadcastReceiver, new IntentFilter("task.uploaded"));
        }

        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskChangeReceiver();
            mContext.registerReceiver(mAddBroadcastReceiver, new IntentFilter("task.change"));
        }
    }

    /***
     * 反注册广播
     */
    private void unregistBroadcast() {
        // Nulling each field after unregistering lets initBroadcast register again later and keeps
        // a second call from unregistering twice.
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }

        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }

    // 图斑上传完毕后的广播
    class TaskUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    // 任务图斑信息发生变化的广播
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)) {
                initDatas();
            }
        }
    }

    /**
     * The label stays plain when there are no filters, or only one filter that is a tab entry
     * ("我的" or "内业web端下发"), since those come from the tabs, not the panel. For example
     * ["内业web端下发"] shows "筛选", while ["内业web端下发", "X"] shows "有筛选" and the count. It reads
     * mFilterBean without a null check.
     */
    private void refreshFilterView() {
        if (mFilterBean.getFilters() == null || mFilterBean.getFilters().size() <= 0 || (mFilterBean.getFilters().size() == 1 &&
                (mFilterBean.getFilters().contains("我的") || mFilterBean.getFilters().contains("内业web端下发")))) {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        } else {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
            // Removing the pending hide first restarts the 3-second timer, so a quick second
            // filter does not hide the new count early.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出" + count + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView, 3000);
        }
    }

    private void initClick() {
        // Sends only when an adapter exists. shareTasks then checks login, network and selection
        // itself.
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commonAdapter != null) {
                    shareTasks();
                } else {
                    Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Finishes and also calls ActivityCollector.removeActivity for this instance.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyTaskTbListSelectActivity.this.finish();
                ActivityCollector.removeActivity(DailyTaskTbListSelectActivity.this);
            }
        });

        // Searching is a page-0 reload. Every query reads the keyword from et_searchkey, so there
        // is no separate search state.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });

        // Clearing the box reloads with an empty keyword, which removes the search.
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

        // The three tabs act as a radio group. Choosing "all" drops "我的" from the filters but
        // leaves "内业web端下发" and any panel filters.
        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_all.isSelected()) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                    if (mFilterBean != null && mFilterBean.getFilters() != null
                            && mFilterBean.getFilters().contains("我的")) {
                        mFilterBean.getFilters().remove("我的");
                    }
                    initDatas();
                }
            }
        });

        // Makes sure "内业web端下发" is in the filters and "我的" is not. For example ["我的", "X"] becomes
        // ["X", "内业web端下发"]; a null bean or empty list is replaced with ["内业web端下发"]. The reload
        // follows, and refreshFilterView is not called here.
        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_xf.isSelected()) {
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> temp = new ArrayList<>();
                        temp.add("内业web端下发");
                        mFilterBean.setFilters(temp);
                    } else {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> temp = new ArrayList<>();
                            temp.add("内业web端下发");
                            mFilterBean.setFilters(temp);
                        } else if (!mFilterBean.getFilters().contains("内业web端下发")) {
                            mFilterBean.getFilters().add("内业web端下发");
                            if (mFilterBean.getFilters().contains("我的")) {
                                mFilterBean.getFilters().remove("我的");
                            }
                        }
                    }
                    initDatas();
                }
            }
        });

        // The mirror of the tab above. It makes sure "我的" is present and "内业web端下发" is removed,
        // for example ["内业web端下发"] becomes ["我的"].
        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!view_dczf_my.isSelected()) {
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    if (mFilterBean == null) {
                        mFilterBean = new FilterBean();
                        List<String> temp = new ArrayList<>();
                        temp.add("我的");
                        mFilterBean.setFilters(temp);
                    } else {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                            List<String> temp = new ArrayList<>();
                            temp.add("我的");
                            mFilterBean.setFilters(temp);
                        } else if (!mFilterBean.getFilters().contains("我的")) {
                            mFilterBean.getFilters().add("我的");
                            if (mFilterBean.getFilters().contains("内业web端下发")) {
                                mFilterBean.getFilters().remove("内业web端下发");
                            }
                        }
                    }
                    initDatas();
                }
            }
        });

        // Business "1" gets the state popup. Every other business opens the panel, but only when
        // it is hidden and a FilterBean exists.
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(mTaskBiz.getId())) {
                    showFilterPopWindow(view_filter);
                } else {
                    if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                        // All five chip lists are cleared, not just the current one, because the
                        // status chips are shared between lists.
                        for (View temp : wjbsFilterViews) {
                            temp.setSelected(false);
                        }
                        for (View temp : rcxcFilterViews) {
                            temp.setSelected(false);
                        }
                        for (View temp : xmjgFilterViews) {
                            temp.setSelected(false);
                        }
                        for (View temp : xfjbFilterViews) {
                            temp.setSelected(false);
                        }
                        for (View temp : dczfFilterViews) {
                            temp.setSelected(false);
                        }

                        // Reselects each chip whose trimmed text equals a stored filter string.
                        // The break stops after the first matching chip, so each string lights at
                        // most one chip in the current business's list.
                        List<String> tempStr = mFilterBean.getFilters();
                        if (tempStr != null && tempStr.size() > 0) {
                            for (String str : tempStr) {
                                if ("2".equals(mTaskBiz.getId())) {
                                    for (View temp : wjbsFilterViews) {
                                        if (str.equals(((TextView) temp).getText().toString().trim())) {
                                            temp.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if ("3".equals(mTaskBiz.getId())) {
                                    for (View temp : rcxcFilterViews) {
                                        if (str.equals(((TextView) temp).getText().toString().trim())) {
                                            temp.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if ("4".equals(mTaskBiz.getId())) {
                                    for (View temp : xmjgFilterViews) {
                                        if (str.equals(((TextView) temp).getText().toString().trim())) {
                                            temp.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if ("5".equals(mTaskBiz.getId())) {
                                    for (View temp : xfjbFilterViews) {
                                        if (str.equals(((TextView) temp).getText().toString().trim())) {
                                            temp.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if ("6".equals(mTaskBiz.getId())) {
                                    for (View temp : dczfFilterViews) {
                                        if (str.equals(((TextView) temp).getText().toString().trim())) {
                                            temp.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Shows the panel with exactly one business section. The shared status
                        // section is shown for "2" to "5" and hidden for "6".
                        filterFrame.setVisibility(View.VISIBLE);
                        if ("2".equals(mTaskBiz.getId())) {
                            ly_filter_status.setVisibility(View.VISIBLE);
                            ly_filter_wjbs.setVisibility(View.VISIBLE);
                            ly_filter_rcxc.setVisibility(View.GONE);
                            ly_filter_xmjg.setVisibility(View.GONE);
                            ly_filter_xfjb.setVisibility(View.GONE);
                            ly_filter_dczf.setVisibility(View.GONE);
                        } else if ("3".equals(mTaskBiz.getId())) {
                            ly_filter_status.setVisibility(View.VISIBLE);
                            ly_filter_wjbs.setVisibility(View.GONE);
                            ly_filter_rcxc.setVisibility(View.VISIBLE);
                            ly_filter_xmjg.setVisibility(View.GONE);
                            ly_filter_xfjb.setVisibility(View.GONE);
                            ly_filter_dczf.setVisibility(View.GONE);
                        } else if ("4".equals(mTaskBiz.getId())) {
                            ly_filter_status.setVisibility(View.VISIBLE);
                            ly_filter_wjbs.setVisibility(View.GONE);
                            ly_filter_rcxc.setVisibility(View.GONE);
                            ly_filter_xmjg.setVisibility(View.VISIBLE);
                            ly_filter_xfjb.setVisibility(View.GONE);
                            ly_filter_dczf.setVisibility(View.GONE);
                        } else if ("5".equals(mTaskBiz.getId())) {
                            ly_filter_status.setVisibility(View.VISIBLE);
                            ly_filter_wjbs.setVisibility(View.GONE);
                            ly_filter_rcxc.setVisibility(View.GONE);
                            ly_filter_xmjg.setVisibility(View.GONE);
                            ly_filter_xfjb.setVisibility(View.VISIBLE);
                            ly_filter_dczf.setVisibility(View.GONE);
                        } else if ("6".equals(mTaskBiz.getId())) {
                            ly_filter_status.setVisibility(View.GONE);
                            ly_filter_wjbs.setVisibility(View.GONE);
                            ly_filter_rcxc.setVisibility(View.GONE);
                            ly_filter_xmjg.setVisibility(View.GONE);
                            ly_filter_xfjb.setVisibility(View.GONE);
                            ly_filter_dczf.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads page 0 for the current business and replaces its row list. Each branch stores the
     * total in count, shows strErr when the query returns -1, and updates the list only if
     * loadMoreAdapter exists. Businesses "1" and "6" also fetch drone times before showing rows.
     */
    private void initDatas() {
        if (mTaskBiz != null) {
            if ("1".equals(mTaskBiz.getId())) {
                // A page index of 0 means the first page. loadMoreDatas passes size/20 for later
                // pages.
                count = GalleryDbManager.getInstance(mContext).queryGalleries(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(), 0, galleries, strErr);
                if (count == -1) {
                    Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (galleries.size() == 0) {
                        if (loadMoreAdapter != null) {
                            if (galleries.size() == 20) {
                                loadMoreAdapter.a();
                                loadMoreAdapter.a(true);
                            } else {
                                loadMoreAdapter.a(false);
                            }
                            commonAdapter.a(galleries);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Joins all row ids with commas and drops the trailing comma. For example
                        // ids 7 and 9 give "7,9", sent in one getDroneTime call.
                        final HashMap droneTimeMap = new HashMap<>();
                        final StringBuilder idBuilder = new StringBuilder();
                        for (Gallery temp : galleries) {
                            idBuilder.append(temp.getId()).append(",");
                        }
                        if (idBuilder.length() > 0) {
                            idBuilder.deleteCharAt(idBuilder.length() - 1);
                        }
                        // The non-cancelable dialog blocks the list until the worker posts back,
                        // so the user cannot act on rows that are being updated.
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(mContext);
                        }
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        // The network call runs off the UI thread. Everything it affects,
                        // including the dialog, database writes and adapter, is handled in the
                        // runOnUiThread block.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                final boolean ret = app.getSurveyLogic().getDroneTime(idBuilder.toString(), droneTimeMap, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        if (!ret) {
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                        } else {
                                            for (Gallery temp : galleries) {
                                                // A row changes only when the server time from
                                                // droneTimeMap is later than the local one. It is
                                                // then marked with drone state 1, given the new
                                                // time, and written back to the database.
                                                if (temp.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimeMap.get(temp.getId())), 0)) {
                                                    temp.setDroneState(1);
                                                    temp.setDroneTime(StringUtil.getLong(String.valueOf(droneTimeMap.get(temp.getId())), 0));
                                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneInfo(mTaskBiz.getId(), temp.getId(), temp.getDroneState(), temp.getDroneTime(), strErr);
                                                    // The state check is given a TaskPrj whose only set
                                                    // field is biz id "1". Business "1" rows have no
                                                    // project object of their own here.
                                                    TaskPrj taskPrj = new TaskPrj();
                                                    taskPrj.setBizId("1");
                                                    Constant.checkTaskTbStateAfterInfoChange(temp, taskPrj,
                                                            GalleryDbManager.getInstance(mContext).getTbStateInfo(temp.getId(), strErr));
                                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTime(temp.getBizid(), temp.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                        Log.e("haha", "backBtnClick: " + strErr);
                                                    }
                                                    // A row left at task state 2 is moved on through
                                                    // updateTbTaskState. The local state becomes 3 only
                                                    // if that write succeeds, so a failure leaves the
                                                    // row at 2 and logs the error.
                                                    if (temp.getTaskState() == 2) {
                                                        if (!GalleryDbManager.getInstance(mContext).updateTbTaskState(temp.getId(), temp.getBizid(), strErr)) {
                                                            Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                        } else {
                                                            temp.setTaskState(3);
                                                        }
                                                    }
                                                    GalleryDbManager.getInstance(mContext).updateGallery(temp, strErr);
                                                }
                                            }
                                            // Rows are shown only after the drone pass. a(true) is
                                            // passed only when the page is exactly 20 rows long; a
                                            // shorter page means there is nothing more to fetch.
                                            if (loadMoreAdapter != null) {
                                                if (galleries.size() == 20) {
                                                    loadMoreAdapter.a();
                                                    loadMoreAdapter.a(true);
                                                } else {
                                                    loadMoreAdapter.a(false);
                                                }
                                                commonAdapter.a(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            } else if ("2".equals(mTaskBiz.getId())) {
                // Queries into a local list and then copies it into the field. this.taskWjbsPrjs
                // is needed because the local name hides the field.
                List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
                count = GalleryDbManager.getInstance(mContext.getApplicationContext()).queryWjbsPrjs(taskWjbsPrjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                if (count == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                } else {
                    if (loadMoreAdapter != null) {
                        if (taskWjbsPrjs.size() == 20) {
                            loadMoreAdapter.a();
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        this.taskWjbsPrjs.clear();
                        this.taskWjbsPrjs.addAll(taskWjbsPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("3".equals(mTaskBiz.getId())) {
                List<TaskXcJgPrj> taskXcJgPrjs = new ArrayList<>();
                count = GalleryDbManager.getInstance(mContext.getApplicationContext()).queryXcPrjs(taskXcJgPrjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                if (count == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                } else {
                    if (loadMoreAdapter != null) {
                        if (taskXcJgPrjs.size() == 20) {
                            loadMoreAdapter.a();
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        taskXcPrjs.clear();
                        taskXcPrjs.addAll(taskXcJgPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("4".equals(mTaskBiz.getId())) {
                List<TaskXcJgPrj> taskXcJgPrjs = new ArrayList<>();
                count = GalleryDbManager.getInstance(mContext.getApplicationContext()).queryJgPrjs(taskXcJgPrjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                if (count == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                } else {
                    if (loadMoreAdapter != null) {
                        if (taskXcJgPrjs.size() == 20) {
                            loadMoreAdapter.a();
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        this.taskJgPrjs.clear();
                        this.taskJgPrjs.addAll(taskXcJgPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("5".equals(mTaskBiz.getId())) {
                List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
                count = GalleryDbManager.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(taskXfjbPrjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                if (count == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                } else {
                    if (loadMoreAdapter != null) {
                        if (taskXfjbPrjs.size() == 20) {
                            loadMoreAdapter.a();
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        this.taskXfjbPrjs.clear();
                        this.taskXfjbPrjs.addAll(taskXfjbPrjs);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("6".equals(mTaskBiz.getId())) {
                // Final local list so the worker and UI callbacks below can use it. The field is
                // reached through DailyTaskTbListSelectActivity.this.
                final List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
                count = GalleryDbManager.getInstance(mContext.getApplicationContext()).queryDczfPrjs(taskDczfPrjs, mFilterBean, et_searchkey.getText().toString().trim(), 0, strErr);
                if (count == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                } else {
                    // Tab totals are set right after the query and again after the drone pass,
                    // since that pass can change which rows count as "my".
                    tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfAllCount(strErr) + ")");
                    tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfXfCount(strErr) + ")");
                    tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfMyCount(strErr) + ")");
                    if (taskDczfPrjs.size() == 0) {
                        if (loadMoreAdapter != null) {
                            if (taskDczfPrjs.size() == 20) {
                                loadMoreAdapter.a();
                                loadMoreAdapter.a(true);
                            } else {
                                loadMoreAdapter.a(false);
                            }
                            this.taskDczfPrjs.clear();
                            this.taskDczfPrjs.addAll(taskDczfPrjs);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Uses each project's gallery id, not its own id, for the drone lookup and
                        // map keys.
                        final HashMap droneTimeMap = new HashMap<>();
                        final StringBuilder idBuilder = new StringBuilder();
                        for (TaskDczfPrj temp : taskDczfPrjs) {
                            idBuilder.append(temp.getGalleryId()).append(",");
                        }
                        if (idBuilder.length() > 0) {
                            idBuilder.deleteCharAt(idBuilder.length() - 1);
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
                                final boolean ret = app.getSurveyLogic().getDroneTime(idBuilder.toString(), droneTimeMap, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        if (!ret) {
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                        } else {
                                            // For each project with a newer drone time: update the
                                            // drone info, load its tb, rerun the state check,
                                            // touch the modify time, mark it as my task, and save
                                            // both project and tb. The result of saveDczfPrj is
                                            // not acted on.
                                            for (final TaskDczfPrj temp : taskDczfPrjs) {
                                                if (temp.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimeMap.get(temp.getGalleryId())), 0)) {
                                                    temp.setDroneState(1);
                                                    temp.setDroneTime(StringUtil.getLong(String.valueOf(droneTimeMap.get(temp.getGalleryId())), 0));
                                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneInfo(mTaskBiz.getId(), temp.getGalleryId(), temp.getDroneState(), temp.getDroneTime(), strErr);
                                                    TaskDczfTb taskDczfTb = new TaskDczfTb();
                                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbByPrjId(temp.getId(), taskDczfTb, strErr);
                                                    Constant.checkTaskTbStateAfterInfoChange(taskDczfTb, temp,
                                                            GalleryDbManager.getInstance(mContext).getTbStateInfo(taskDczfTb.getId(), strErr));
                                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTime(taskDczfTb.getBizid(), taskDczfTb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                        Log.e("haha", "backBtnClick: " + strErr);
                                                    }
                                                    temp.setMyTask(true);
                                                    if (!GalleryDbManager.getInstance(mContext).saveDczfPrj(temp, true, strErr)) {
                                                    }
                                                    GalleryDbManager.getInstance(mContext).saveDczfTb(taskDczfTb, true, strErr);
                                                    GalleryDbManager.getInstance(mContext).updateDczfPrj(temp, strErr);
                                                }
                                            }
                                            if (loadMoreAdapter != null) {
                                                if (taskDczfPrjs.size() == 20) {
                                                    loadMoreAdapter.a();
                                                    loadMoreAdapter.a(true);
                                                } else {
                                                    loadMoreAdapter.a(false);
                                                }
                                                DailyTaskTbListSelectActivity.this.taskDczfPrjs.clear();
                                                DailyTaskTbListSelectActivity.this.taskDczfPrjs.addAll(taskDczfPrjs);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                            tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfAllCount(strErr) + ")");
                                            tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfXfCount(strErr) + ")");
                                            tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfMyCount(strErr) + ")");
                                        }
                                    }
                                });
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Kept as its own method so both search triggers share one entry point. It simply reloads page
     * 0.
     */
    private void searchByName() {
        initDatas();
    }

    /**
     * Builds one adapter per business, all using the same item layout, and binds it to the field
     * list for that business. "3" and "4" share the TaskXcJgPrj adapter but get different lists.
     * Each is wrapped in loadMoreAdapter with a loading footer and a callback to loadMoreDatas.
     */
    private void initRecycler() {
        if ("1".equals(mTaskBiz.getId())) {
            // Business "1" binds Gallery rows inline because Gallery is not a TaskPrj, so it
            // cannot use adapterConvert.
            commonAdapter = new com.wenld.multitypeadapter.a_2<Gallery>(mContext, Gallery.class, R.layout.item_share_select_task_prj_layout) {

                @Override
                protected void a(e holder, final Gallery gallery, int position) {
                    View itemView = holder.a(R.id.list_item_layout);
                    final ImageView selectIv = (ImageView) holder.a(R.id.select_iv_left);
                    ImageView image = (ImageView) itemView.findViewById(R.id.item_task_prj_iv);
                    TextView tv = (TextView) itemView.findViewById(R.id.item_task_prj_tv);
                    tv.setVisibility(View.GONE);
                    TextView nameTv = (TextView) itemView.findViewById(R.id.item_task_prj_name_tv);
                    TextView timeTv = (TextView) itemView.findViewById(R.id.item_task_prj_time_tv);
                    TextView areaTv = (TextView) itemView.findViewById(R.id.item_task_prj_area_tv);
                    TextView stateTv = (TextView) itemView.findViewById(R.id.item_task_prj_state_tv);
                    TextView tbStateTv = (TextView) itemView.findViewById(R.id.item_task_tb_state);

                    stateTv.setVisibility(View.GONE);
                    tbStateTv.setVisibility(View.VISIBLE);

                    if (gallery != null) {
                        // A row with no last picture shows the default image. Otherwise Glide
                        // centre-crops the picture with default and error placeholders.
                        if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                            image.setImageResource(R.drawable.default_pic);
                        } else {
                            Glide.with((Context) DailyTaskTbListSelectActivity.this.mContext).load(gallery.getLastPicPath()).apply(new RequestOptions().centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic)).into(image);
                        }
                        nameTv.setText(gallery.getTbbh());
                        // An empty mj value shows "0亩" rather than a bare unit.
                        if (TextUtils.isEmpty(gallery.getMj())) {
                            areaTv.setText("0亩");
                        } else {
                            areaTv.setText(gallery.getMj() + "亩");
                        }
                        // lastModifyTime is stored as a millisecond string. A null or non-numeric
                        // value throws, and the time label is left empty.
                        try {
                            timeTv.setText(QuickSnapMgr.formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            timeTv.setText("");
                        }
                        String state = Gallery.getStrState(gallery.getTaskState());
                        // "补充待提交" is shortened to "补充待交", presumably to fit the badge.
                        if ("补充待提交".equals(state)) {
                            state = "补充待交";
                        }
                        tbStateTv.setText(state);
                        // Badge colour by task state: 1 is blue, 2 is green, any other value is
                        // red.
                        switch (gallery.getTaskState()) {
                            case 1:
                                tbStateTv.setBackgroundResource(R.drawable.bg_state_blue);
                                break;
                            case 2:
                                tbStateTv.setBackgroundResource(R.drawable.bg_state_green);
                                break;
                            default:
                                tbStateTv.setBackgroundResource(R.drawable.bg_state_red);
                                break;
                        }
                    }

                    // This call is outside the null check above, so a null gallery would fail
                    // here.
                    if (gallery.isSelected()) {
                        selectIv.setImageResource(R.drawable.snap_select__s);
                    } else {
                        selectIv.setImageResource(R.drawable.snap_select);
                    }
                    selectIv.setSelected(gallery.isSelected());
                    itemView.setOnClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // Toggles selection, redraws all rows and then updates the send
                            // button. The item and the icon have identical handlers.
                            gallery.setSelected(!gallery.isSelected());
                            notifyDataSetChanged();
                            checkSendBt();
                        }
                    });
                    selectIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gallery.setSelected(!gallery.isSelected());
                            notifyDataSetChanged();
                            checkSendBt();
                        }
                    });
                }
            };
            // The wrapper is what goes on the RecyclerView. Business "1" turns its load-more
            // callback into paged queryGalleries calls.
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);

            commonAdapter.a(galleries);
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);
            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    loadMoreDatas();
                }
            });
        } else if ("2".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2<TaskWjbsPrj>(mContext, TaskWjbsPrj.class, R.layout.item_share_select_task_prj_layout) {

                @Override
                protected void a(e holder, TaskWjbsPrj taskPrj, int position) {
                    adapterConvert(holder, taskPrj, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);

            commonAdapter.a(taskWjbsPrjs);
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);
            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    loadMoreDatas();
                }
            });
        } else if ("3".equals(mTaskBiz.getId()) || "4".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2<TaskXcJgPrj>(mContext, TaskXcJgPrj.class, R.layout.item_share_select_task_prj_layout) {

                @Override
                protected void a(e holder, TaskXcJgPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);
            if ("3".equals(mTaskBiz.getId())) {
                commonAdapter.a(taskXcPrjs);
            } else if ("4".equals(mTaskBiz.getId())) {
                commonAdapter.a(taskJgPrjs);
            }
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);
            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    loadMoreDatas();
                }
            });
        } else if ("5".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2<TaskXfjbPrj>(mContext, TaskXfjbPrj.class, R.layout.item_share_select_task_prj_layout) {

                @Override
                protected void a(e holder, TaskXfjbPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);

            commonAdapter.a(taskXfjbPrjs);
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);
            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    loadMoreDatas();
                }
            });
        } else if ("6".equals(mTaskBiz.getId())) {
            commonAdapter = new com.wenld.multitypeadapter.a_2<TaskDczfPrj>(mContext, TaskDczfPrj.class, R.layout.item_share_select_task_prj_layout) {

                @Override
                protected void a(e holder, TaskDczfPrj prj, int position) {
                    adapterConvert(holder, prj, position);
                }
            };
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commonAdapter);

            commonAdapter.a(taskDczfPrjs);
            loadMoreAdapter.a(R.layout.item_loading);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.a(false);
            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    loadMoreDatas();
                }
            });
        }
    }

    /**
     * Binds one project row for businesses "2" to "6". It sets the name, time, state badges,
     * thumbnail and area, and wires the two selection toggles. Business "6" rows get a second
     * badge and their own time rule.
     */
    private void adapterConvert(e holder, final TaskPrj prj, int position) {
        final View itemView = holder.a(R.id.list_item_layout);
        ImageView image = (ImageView) itemView.findViewById(R.id.item_task_prj_iv);
        TextView tv = (TextView) itemView.findViewById(R.id.item_task_prj_tv);
        tv.setVisibility(View.GONE);
        final ImageView selectIv = (ImageView) holder.a(R.id.select_iv_left);
        TextView nameTv = (TextView) itemView.findViewById(R.id.item_task_prj_name_tv);
        TextView timeTv = (TextView) itemView.findViewById(R.id.item_task_prj_time_tv);
        TextView areaTv = (TextView) itemView.findViewById(R.id.item_task_prj_area_tv);
        TextView stateTv = (TextView) itemView.findViewById(R.id.item_task_prj_state_tv);
        TextView dcStateTv = (TextView) itemView.findViewById(R.id.item_task_prj_dcstate_tv);

        // Default state text and colour: 1 is blue, 2 is green, any other value is red. Business
        // "6" overwrites both below. prj is used before the null check that follows.
        stateTv.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()) {
            case 1:
                stateTv.setTextColor(0xff4287FF);
                break;
            case 2:
                stateTv.setTextColor(0xff2AA300);
                break;
            default:
                stateTv.setTextColor(0xffFF5858);
                break;
        }

        // Name source by business. "5" shows the code, or "编号（提交后生成）" when there is none. "6"
        // shows the project name, or falls back to the address. The others show the project name
        // or nothing.
        if (prj != null) {
            // 根据不同二级分类，设置名称展示
            if ("5".equals(mTaskBiz.getId())) {
                // 名称展示编号
                nameTv.setText(StringUtil.getString(((TaskXfjbPrj) prj).getCode(), "编号（提交后生成）"));
            } else if ("6".equals(mTaskBiz.getId())) {
                // 项目名称（若有），若项目名称为空则显示项目位置
                if (!TextUtils.isEmpty(prj.getPrjName())) {
                    nameTv.setText(prj.getPrjName());
                } else {
                    nameTv.setText(StringUtil.getString(((TaskDczfPrj) prj).getAddress(), ""));
                }
            } else {
                nameTv.setText(StringUtil.getString(prj.getPrjName(), ""));
            }
            // The icon and the view's selected flag both follow prj.isSelect(), since a recycled
            // view may still show another row's choice.
            if (prj.isSelect()) {
                selectIv.setImageResource(R.drawable.snap_select__s);
            } else {
                selectIv.setImageResource(R.drawable.snap_select);
            }
            selectIv.setSelected(prj.isSelect());

            // For business "6", source type 1 always shows the create time. Other sources prefer
            // the assign time and fall back to the create time. For example an assign time of 0
            // and a create time of 1700000000000 shows the create time, and 0 for both leaves the
            // label empty.
            long createTime = StringUtil.getLong(prj.getCreateTime(), 0), assignTime = 0;
            if ("6".equals(mTaskBiz.getId())) {
                if (prj instanceof TaskDczfPrj) {
                    TaskDczfPrj taskDczfPrj = (TaskDczfPrj) prj;
                    assignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                    if (1 == taskDczfPrj.getSourceType()) {
                        if (createTime == 0) {
                            timeTv.setText("");
                        } else {
                            timeTv.setText(sdf.format(new Date(createTime)));
                        }
                    } else {
                        if (assignTime > 0) {
                            timeTv.setText(sdf.format(new Date(assignTime)));
                        } else if (createTime > 0) {
                            timeTv.setText(sdf.format(new Date(createTime)));
                        } else {
                            timeTv.setText("");
                        }
                    }
                }
                // Business "6" rows show two badges. stateTv becomes the 提交 state (0 is red,
                // others green) and dcStateTv the 调查 state (1 is green, 4 is blue, others red).
                dcStateTv.setVisibility(View.VISIBLE);
                stateTv.setText(Gallery.getStrTjState(prj.getTjState()));
                dcStateTv.setText(Gallery.getStrDcState(prj.getState()));
                switch (prj.getState()) {
                    case 1:
                        dcStateTv.setTextColor(0xff2AA300);
                        break;
                    case 4:
                        dcStateTv.setTextColor(0xff4287FF);
                        break;
                    default:
                        dcStateTv.setTextColor(0xffFF5858);
                        break;
                }
                switch (prj.getTjState()) {
                    case 0:
                        stateTv.setTextColor(0xffFF5858);
                        break;
                    default:
                        stateTv.setTextColor(0xff2AA300);
                        break;
                }
            } else {
                if (createTime == 0) {
                    timeTv.setText("");
                } else {
                    timeTv.setText(sdf.format(new Date(createTime)));
                }
                dcStateTv.setVisibility(View.GONE);
            }
            // Runs a database lookup on the UI thread for every row bound, to find the project's
            // gallery picture for the thumbnail.
            Gallery temp = new Gallery();
            GalleryDbManager.getInstance(mContext.getApplicationContext()).getPrjGallery(prj.getId(), prj.getBizId(), temp, strErr);
            if (TextUtils.isEmpty(temp.getLastPicPath())) {
                image.setImageResource(R.drawable.default_pic);
            } else {
                Glide.with(mContext).load(temp.getLastPicPath()).apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.default_pic)
                        .error(R.drawable.error_pic)).into(image);
            }
            // An empty area shows "未勾绘" in red. Otherwise it shows the area in grey with "亩".
            if (TextUtils.isEmpty(prj.getArea())) {
                areaTv.setTextColor(0xffFF5858);
                areaTv.setText("未勾绘");
            } else {
                areaTv.setTextColor(0xff999999);
                areaTv.setText(StringUtil.getString(prj.getArea(), "0") + "亩");
            }
        }
        // Unlike Gallery rows, these toggles swap the icon in place without notifying the adapter,
        // and then update the send button.
        itemView.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                prj.setSelect(!prj.isSelect());
                if (prj.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                checkSendBt();
            }
        });
        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prj.setSelect(!prj.isSelect());
                if (prj.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                checkSendBt();
            }
        });
    }

    /**
     * The arrow image follows timeSortType. Any value other than Desc or Asc shows the neutral
     * sort icon.
     */
    private void refreshTimeSortView() {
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
     * Flips between Desc and Asc and copies the direction into mFilterBean, then redraws the arrow
     * and reloads. Any other starting value leaves timeSortType as it is and the bean set to DESC.
     * mFilterBean must not be null here.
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
        initDatas();
    }

    /**
     * Fetches the next page and appends it. The page index is rows held divided by 20; for example
     * 40 rows asks for page 2, and 45 rows also gives 2. Business "1" queries through an RxJava
     * source, "2" to "5" query on the UI thread, and "6" queries and then runs a drone pass on a
     * worker.
     */
    private void loadMoreDatas() {
        if ("1".equals(mTaskBiz.getId())) {
            final int pageIndex = galleries.size() / 20;
            io.reactivex.b.b disposable = i.a(new k<List<Gallery>>() {
                @Override
                public void a(j<List<Gallery>> emitter) {
                    ArrayList<Gallery> tempList = new ArrayList<>();
                    // Emits the page on success, or an error carrying strErr's text when the query
                    // returns -1. The error reaches the second callback as a toast.
                    if (GalleryDbManager.getInstance(mContext).queryGalleries(mTaskPrj.getId(), timeSortType, currentState, et_searchkey.getText().toString().trim(),
                            pageIndex, tempList, strErr) != -1) {
                        emitter.a(tempList);
                        emitter.a();
                    } else {
                        emitter.a(new Throwable(strErr.toString()));
                    }
                }
            }).a(RxJavaUtil.transformerToMain()).a(new f() {
                @Override
                public void accept(Object o) {
                    // 成功时回调
                    final List<Gallery> list = (List<Gallery>) o;
                    // With an empty page, only a(false) is called, and it is delayed with post if
                    // the RecyclerView is mid-layout. RecyclerView rejects adapter changes while
                    // it is computing layout.
                    if (list == null || list.size() == 0) {
                        loadMoreAdapter.a();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreAdapter.a(false);
                                }
                            });
                        } else {
                            loadMoreAdapter.a(false);
                        }
                    } else {
                        // Same drone-time pass as in initDatas, but only over the new page, before
                        // it is appended.
                        final HashMap droneTimeMap = new HashMap<>();
                        final StringBuilder idBuilder = new StringBuilder();
                        for (Gallery temp : list) {
                            idBuilder.append(temp.getId()).append(",");
                        }
                        if (idBuilder.length() > 0) {
                            idBuilder.deleteCharAt(idBuilder.length() - 1);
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
                                final boolean ret = app.getSurveyLogic().getDroneTime(idBuilder.toString(), droneTimeMap, strErr);
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mProgress != null && mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        if (!ret) {
                                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                        } else {
                                            for (Gallery temp : list) {
                                                if (temp.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimeMap.get(temp.getId())), 0)) {
                                                    temp.setDroneState(1);
                                                    temp.setDroneTime(StringUtil.getLong(String.valueOf(droneTimeMap.get(temp.getId())), 0));
                                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneInfo(mTaskBiz.getId(), temp.getId(), temp.getDroneState(), temp.getDroneTime(), strErr);
                                                    TaskPrj taskPrj = new TaskPrj();
                                                    taskPrj.setBizId("1");
                                                    Constant.checkTaskTbStateAfterInfoChange(temp, taskPrj,
                                                            GalleryDbManager.getInstance(mContext).getTbStateInfo(temp.getId(), strErr));
                                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTime(temp.getBizid(), temp.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                        Log.e("haha", "backBtnClick: " + strErr);
                                                    }
                                                    if (temp.getTaskState() == 2) {
                                                        if (!GalleryDbManager.getInstance(mContext).updateTbTaskState(temp.getId(), temp.getBizid(), strErr)) {
                                                            Log.e("haha", "修改图斑调查状态失败: " + strErr);
                                                        } else {
                                                            temp.setTaskState(3);
                                                        }
                                                    }
                                                    GalleryDbManager.getInstance(mContext).updateGallery(temp, strErr);
                                                }
                                            }
                                            loadMoreAdapter.a();
                                            // The append and notify are delayed with post while
                                            // the list is computing layout, for the same
                                            // RecyclerView rule as above. Otherwise they run right
                                            // away.
                                            if (recyclerView.isComputingLayout()) {
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 如果加载的个数不是20，则不加载下一页了
                                                        if (list.size() != 20) {
                                                            loadMoreAdapter.a(false);
                                                        } else {
                                                            loadMoreAdapter.a(true);
                                                        }
                                                        galleries.addAll(list);
                                                        commonAdapter.a(galleries);
                                                        loadMoreAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                // 如果加载的个数不是20，则不加载下一页了
                                                if (list.size() != 20) {
                                                    loadMoreAdapter.a(false);
                                                } else {
                                                    loadMoreAdapter.a(true);
                                                }
                                                galleries.addAll(list);
                                                commonAdapter.a(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }, new f() {
                @Override
                public void accept(Object o) {
                    // 失败时回调
                    Toast.makeText(mContext, ((Throwable) o).getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // Tracked so the subscription is grouped with any others from this activity.
            compositeDisposable.a(disposable);
        } else if ("2".equals(mTaskBiz.getId())) {
            // Businesses "2" to "5" share one pattern: query the next page into temp, then append
            // it and call a(true) only when it holds exactly 20 rows. The adapter update waits for
            // layout if needed.
            int pageIndex = taskWjbsPrjs.size() / 20;
            final List<TaskWjbsPrj> temp = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).queryWjbsPrjs(temp, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (temp.size() == 20) {
                                    loadMoreAdapter.a(true);
                                } else {
                                    loadMoreAdapter.a(false);
                                }
                                taskWjbsPrjs.addAll(temp);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (temp.size() == 20) {
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        taskWjbsPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("3".equals(mTaskBiz.getId())) {
            int pageIndex = taskXcPrjs.size() / 20;
            final List<TaskXcJgPrj> temp = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).queryXcPrjs(temp, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (temp.size() == 20) {
                                    loadMoreAdapter.a(true);
                                } else {
                                    loadMoreAdapter.a(false);
                                }
                                taskXcPrjs.addAll(temp);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (temp.size() == 20) {
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        taskXcPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("4".equals(mTaskBiz.getId())) {
            int pageIndex = taskJgPrjs.size() / 20;
            final List<TaskXcJgPrj> temp = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).queryJgPrjs(temp, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (temp.size() == 20) {
                                    loadMoreAdapter.a(true);
                                } else {
                                    loadMoreAdapter.a(false);
                                }
                                taskJgPrjs.addAll(temp);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (temp.size() == 20) {
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        taskJgPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("5".equals(mTaskBiz.getId())) {
            int pageIndex = taskXfjbPrjs.size() / 20;
            final List<TaskXfjbPrj> temp = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).queryXfjbPrjs(temp, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.a();
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (temp.size() == 20) {
                                    loadMoreAdapter.a(true);
                                } else {
                                    loadMoreAdapter.a(false);
                                }
                                taskXfjbPrjs.addAll(temp);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (temp.size() == 20) {
                            loadMoreAdapter.a(true);
                        } else {
                            loadMoreAdapter.a(false);
                        }
                        taskXfjbPrjs.addAll(temp);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("6".equals(mTaskBiz.getId())) {
            // Business "6" load-more. An empty page makes no drone call. Otherwise the drone pass
            // runs over the new page before it is appended and the tab totals are refreshed.
            int pageIndex = taskDczfPrjs.size() / 20;
            final List<TaskDczfPrj> temp = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext.getApplicationContext()).queryDczfPrjs(temp, mFilterBean, et_searchkey.getText().toString().trim(), pageIndex, strErr) == -1) {
                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            } else {
                if (temp.size() == 0) {
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.a();
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMoreAdapter.a(false);
                                }
                            });
                        } else {
                            loadMoreAdapter.a(false);
                        }
                    }
                } else {
                    final HashMap droneTimeMap = new HashMap<>();
                    final StringBuilder idBuilder = new StringBuilder();
                    for (TaskDczfPrj temp1 : temp) {
                        idBuilder.append(temp1.getGalleryId()).append(",");
                    }
                    if (idBuilder.length() > 0) {
                        idBuilder.deleteCharAt(idBuilder.length() - 1);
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
                            final boolean ret = app.getSurveyLogic().getDroneTime(idBuilder.toString(), droneTimeMap, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    if (!ret) {
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    } else {
                                        // Per-project updates identical to initDatas' business "6"
                                        // pass. Saved changes affect the three tab totals
                                        // recomputed afterwards.
                                        for (final TaskDczfPrj prj : temp) {
                                            if (prj.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimeMap.get(prj.getGalleryId())), 0)) {
                                                prj.setDroneState(1);
                                                prj.setDroneTime(StringUtil.getLong(String.valueOf(droneTimeMap.get(prj.getGalleryId())), 0));
                                                GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneInfo(mTaskBiz.getId(), prj.getGalleryId(),
                                                        prj.getDroneState(), prj.getDroneTime(), strErr);
                                                TaskDczfTb taskDczfTb = new TaskDczfTb();
                                                GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbByPrjId(prj.getId(), taskDczfTb, strErr);
                                                Constant.checkTaskTbStateAfterInfoChange(taskDczfTb, prj,
                                                        GalleryDbManager.getInstance(mContext).getTbStateInfo(taskDczfTb.getId(), strErr));
                                                if (!GalleryDbManager.getInstance(mContext).updateLastModifyTime(taskDczfTb.getBizid(), taskDczfTb.getId(), String.valueOf(System.currentTimeMillis()), strErr)) {
                                                    Log.e("haha", "backBtnClick: " + strErr);
                                                }
                                                prj.setMyTask(true);
                                                if (!GalleryDbManager.getInstance(mContext).saveDczfPrj(prj, true, strErr)) {
                                                }
                                                GalleryDbManager.getInstance(mContext).saveDczfTb(taskDczfTb, true, strErr);
                                                GalleryDbManager.getInstance(mContext).updateDczfPrj(prj, strErr);
                                            }
                                        }

                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.a();
                                            if (recyclerView.isComputingLayout()) {
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (temp.size() == 20) {
                                                            loadMoreAdapter.a(true);
                                                        } else {
                                                            loadMoreAdapter.a(false);
                                                        }
                                                        taskDczfPrjs.addAll(temp);
                                                        loadMoreAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                if (temp.size() == 20) {
                                                    loadMoreAdapter.a(true);
                                                } else {
                                                    loadMoreAdapter.a(false);
                                                }
                                                taskDczfPrjs.addAll(temp);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfAllCount(strErr) + ")");
                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfXfCount(strErr) + ")");
                                        tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfMyCount(strErr) + ")");
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks the send button selected when any shown row is selected. The type of the first row
     * decides whether isSelected (Gallery) or isSelect (TaskPrj) is checked; an empty list leaves
     * it unselected.
     */
    private void checkSendBt() {
        if (commonAdapter != null) {
            List datas = commonAdapter.a();
            boolean flag = false;
            if (CollectionUtil.isNotEmpty(datas)) {
                Object object = datas.get(0);
                if (object instanceof Gallery) {
                    for (Object temp : datas) {
                        if (((Gallery) temp).isSelected()) {
                            flag = true;
                            break;
                        }
                    }
                } else if (object instanceof TaskPrj) {
                    for (Object temp : datas) {
                        if (((TaskPrj) temp).isSelect()) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
            if (flag) {
                titleRightTv.setSelected(true);
            } else {
                titleRightTv.setSelected(false);
            }
        }
    }

    /**
     * Business "1" state popup. Picking an unselected state makes it the only selection, stores it
     * in currentState and reloads. Any pick then closes the popup after 50 ms, which lets the
     * tapped row redraw first.
     */
    private void showFilterPopWindow(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView stateRv = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        stateRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        final TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the already selected state skips the reload and only closes the popup.
                if (!stateList.get(position).isSel()) {
                    for (TaskState transferFilterBeen : stateList) {
                        transferFilterBeen.setSel(false);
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
        stateRv.setAdapter(adapter);
        // A tap outside the list lands on the full-screen content view and closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // A background drawable together with focus makes the PopupWindow close on outside touch
        // and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        PopupWindowUtil.showAsDropDown(popupWindow, view);
        // Resets the label, then shows "有筛选" and the count if any state is selected. "全部" counts
        // as a selection, so choosing it also shows the count.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for (TaskState taskState : stateList) {
                    if (!taskState.isSel()) {
                        continue;
                    }
                    tv_filter.setText("有筛选");
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);
                    break;
                }
            }
        });
    }

    /**
     * Installs a business, project and filter, then sets up the title, hint, tabs, filter label,
     * adapter and first page in that order. initRecycler must come before initDatas because
     * initDatas updates rows only through an existing loadMoreAdapter.
     */
    public void setData(TaskBiz taskBiz, TaskPrj taskPrj, FilterBean filterBean) {
        mTaskBiz = taskBiz;
        mTaskPrj = taskPrj;
        mFilterBean = filterBean;

        // Type 0 titles with the business name. Any other type uses the project name, which needs
        // a non-null taskPrj.
        if (mTaskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(mTaskBiz.getName(), ""));
        } else {
            tv_title.setText(StringUtil.getString(mTaskPrj.getPrjName(), ""));
        }

        if ("5".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(taskBiz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }

        // Business "6" hides the sort control and shows the "核实任务" and "我的" tabs. With no filters
        // it defaults to "内业web端下发"; for example a fresh FilterBean ends as ["内业web端下发"] with the
        // xf tab selected.
        if ("6".equals(taskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            if (mFilterBean == null || CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                if (mFilterBean == null) {
                    mFilterBean = new FilterBean();
                }
                if (mFilterBean.getFilters() == null) {
                    List<String> temp = new ArrayList<>();
                    temp.add("内业web端下发");
                    mFilterBean.setFilters(temp);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            } else {
                // The "my" tab is matched here against a string resource, while the tab handlers
                // add and test the literal "我的".
                if (mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                } else if (mFilterBean.getFilters().contains("内业web端下发")) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        } else {
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        }

        // Business "6" gets its default filter before this check, so the label reads "筛选" until
        // panel filters are added.
        refreshFilterView();
        initRecycler();
        initDatas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a tap on the frame itself closes the panel, and the pending chip choices are
            // not applied.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // Reset only deselects the current business's chips. Nothing changes in mFilterBean
            // until OK.
            case R.id.reset:
                if ("2".equals(mTaskBiz.getId())) {
                    for (View temp : wjbsFilterViews) {
                        temp.setSelected(false);
                    }
                } else if ("3".equals(mTaskBiz.getId())) {
                    for (View temp : rcxcFilterViews) {
                        temp.setSelected(false);
                    }
                } else if ("4".equals(mTaskBiz.getId())) {
                    for (View temp : xmjgFilterViews) {
                        temp.setSelected(false);
                    }
                } else if ("5".equals(mTaskBiz.getId())) {
                    for (View temp : xfjbFilterViews) {
                        temp.setSelected(false);
                    }
                } else if ("6".equals(mTaskBiz.getId())) {
                    for (View temp : dczfFilterViews) {
                        temp.setSelected(false);
                    }
                }
                break;
            // OK rebuilds the filter list from the selected chip texts of the current business,
            // replacing everything before. For example tv_wdc and tv_ydc selected for business "2"
            // give a list of those two labels.
            case R.id.ok:
                if ("2".equals(mTaskBiz.getId())) {
                    wjbsFilterStr.clear();
                    for (View temp : wjbsFilterViews) {
                        if (temp.isSelected()) {
                            wjbsFilterStr.add(((TextView) temp).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(wjbsFilterStr);
                } else if ("3".equals(mTaskBiz.getId())) {
                    rcxcFilterStr.clear();
                    for (View temp : rcxcFilterViews) {
                        if (temp.isSelected()) {
                            rcxcFilterStr.add(((TextView) temp).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(rcxcFilterStr);
                } else if ("4".equals(mTaskBiz.getId())) {
                    xmjgFilterStr.clear();
                    for (View temp : xmjgFilterViews) {
                        if (temp.isSelected()) {
                            xmjgFilterStr.add(((TextView) temp).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xmjgFilterStr);
                } else if ("5".equals(mTaskBiz.getId())) {
                    xfjbFilterStr.clear();
                    for (View temp : xfjbFilterViews) {
                        if (temp.isSelected()) {
                            xfjbFilterStr.add(((TextView) temp).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(xfjbFilterStr);
                } else if ("6".equals(mTaskBiz.getId())) {
                    // Business "6" keeps "我的" from the tab if it was there, then adds the selected
                    // chips. "内业web端下发" is not carried over; for example ["内业web端下发"] with one
                    // chip chosen becomes just that chip's text.
                    boolean isSelectMyFilter = (mFilterBean != null && mFilterBean.getFilters() != null) ?
                            mFilterBean.getFilters().contains("我的") : false;
                    dczfFilterStr.clear();
                    if (isSelectMyFilter) {
                        dczfFilterStr.add("我的");
                    }
                    for (View temp : dczfFilterViews) {
                        if (temp.isSelected()) {
                            dczfFilterStr.add(((TextView) temp).getText().toString().trim());
                        }
                    }
                    mFilterBean.setFilters(dczfFilterStr);
                }
                // Hides the panel, reloads and only then refreshes the label, so the count shown
                // is the one from the new query.
                filterFrame.setVisibility(View.GONE);
                initDatas();
                refreshFilterView();
                break;
            case R.id.ly_title_dczf_status:
                changeView(ly_content_dczf_status_dc, iv_dczf_status_dc);
                break;
            // Each chip case just flips that chip's selected state. The state is read only when OK
            // collects texts.
            case R.id.tv_dczf_wdc:
                tv_dczf_status_wdc.setSelected(!tv_dczf_status_wdc.isSelected());
                break;
            case R.id.tv_dczf_ydc:
                tv_dczf_status_ydc.setSelected(!tv_dczf_status_ydc.isSelected());
                break;
            case R.id.tv_dczf_bcdc:
                tv_dczf_status_bcdc.setSelected(!tv_dczf_status_bcdc.isSelected());
                break;
            case R.id.ly_title_dczf_status_tj:
                changeView(ly_content_dczf_status_tj, iv_dczf_status_tj);
                break;
            case R.id.tv_dczf_wtj:
                tv_dczf_status_wtj.setSelected(!tv_dczf_status_wtj.isSelected());
                break;
            case R.id.tv_dczf_ytj:
                tv_dczf_status_ytj.setSelected(!tv_dczf_status_ytj.isSelected());
                break;
            case R.id.tv_wdc:
                tv_wdc.setSelected(!tv_wdc.isSelected());
                break;
            case R.id.tv_ydc:
                tv_ydc.setSelected(!tv_ydc.isSelected());
                break;
            case R.id.tv_ytj:
                tv_ytj.setSelected(!tv_ytj.isSelected());
                break;
            case R.id.tv_bcdtj:
                tv_bcdtj.setSelected(!tv_bcdtj.isSelected());
                break;
            case R.id.tv_wjbs_wyxz:
                tv_wjbs_wyxz.setSelected(!tv_wjbs_wyxz.isSelected());
                break;
            case R.id.tv_wjbs_xfzr:
                tv_wjbs_xfzr.setSelected(!tv_wjbs_xfzr.isSelected());
                break;
            case R.id.tv_gjgy:
                tv_gjgy.setSelected(!tv_gjgy.isSelected());
                break;
            case R.id.tv_zrbhq:
                tv_zrbhq.setSelected(!tv_zrbhq.isSelected());
                break;
            case R.id.tv_fjmsq:
                tv_fjmsq.setSelected(!tv_fjmsq.isSelected());
                break;
            case R.id.tv_slgy:
                tv_slgy.setSelected(!tv_slgy.isSelected());
                break;
            case R.id.tv_dzgy:
                tv_dzgy.setSelected(!tv_dzgy.isSelected());
                break;
            case R.id.tv_sdgy:
                tv_sdgy.setSelected(!tv_sdgy.isSelected());
                break;
            case R.id.tv_hygy:
                tv_hygy.setSelected(!tv_hygy.isSelected());
                break;
            case R.id.tv_zyhd:
                tv_zyhd.setSelected(!tv_zyhd.isSelected());
                break;
            case R.id.tv_yyssybhq:
                tv_yyssybhq.setSelected(!tv_yyssybhq.isSelected());
                break;
            case R.id.tv_qtstgnq:
                tv_qtstgnq.setSelected(!tv_qtstgnq.isSelected());
                break;
            case R.id.tv_kswfxc:
                tv_kswfxc.setSelected(!tv_kswfxc.isSelected());
                break;
            case R.id.tv_tdwfxc:
                tv_tdwfxc.setSelected(!tv_tdwfxc.isSelected());
                break;
            case R.id.tv_clbzdxc:
                tv_clbzdxc.setSelected(!tv_clbzdxc.isSelected());
                break;
            case R.id.tv_tdzzxm:
                tv_tdzzxm.setSelected(!tv_tdzzxm.isSelected());
                break;
            case R.id.tv_phjgxm:
                tv_phjgxm.setSelected(!tv_phjgxm.isSelected());
                break;
            case R.id.tv_nmjfxm:
                tv_nmjfxm.setSelected(!tv_nmjfxm.isSelected());
                break;
            case R.id.tv_wyxz:
                tv_wyxz.setSelected(!tv_wyxz.isSelected());
                break;
            case R.id.tv_xf:
                tv_xf.setSelected(!tv_xf.isSelected());
                break;
            case R.id.tv_ywt:
                tv_ywt.setSelected(!tv_ywt.isSelected());
                break;
            case R.id.tv_wwt:
                tv_wwt.setSelected(!tv_wwt.isSelected());
                break;
            case R.id.tv_whs:
                tv_whs.setSelected(!tv_whs.isSelected());
                break;
            case R.id.ly_title_dczf_tasktype:
                changeView(ly_content_dczf_tasktype, iv_dczf_tasktype);
                break;
            case R.id.tv_dczf_all:
                tv_dczf_all.setSelected(!tv_dczf_all.isSelected());
                break;
            case R.id.tv_dczf_my:
                tv_dczf_my.setSelected(!tv_dczf_my.isSelected());
                break;
            case R.id.ly_title_dczf_sjly:
                changeView(ly_content_dczf_sjly, iv_level_dczf_sjly);
                break;
            case R.id.tv_dczf_wyxz:
                tv_dczf_wyxz.setSelected(!tv_dczf_wyxz.isSelected());
                break;
            case R.id.tv_dczf_nyxf:
                tv_dczf_nyxf.setSelected(!tv_dczf_nyxf.isSelected());
                break;
            case R.id.tv_dczf_wyxs:
                tv_dczf_wyxs.setSelected(!tv_dczf_wyxs.isSelected());
                break;
            default:
                break;
        }
    }

    // 展开或收起筛选分组，并切换箭头图标
    private void changeView(View contentView, ImageView imageView) {
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.arror_down);
        } else {
            contentView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.arror_up);
        }
    }

    /**
     * Launch helper. It stores both the person and the work group whatever the type, and onCreate
     * reads only the one that chatType selects.
     */
    public static void start(final Context context, final int chatType, final Personal person, final WorkGroup workGroup) {
        Intent intent = new Intent(context, DailyTaskTbListSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_CHAT_TYPE, chatType);
        bundle.putSerializable(BUNDLE_PERSON, person);
        bundle.putSerializable(BUNDLE_WORKGROUP, workGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Created as a field of an activity, so it is bound to the main thread's looper. Every branch
     * here may touch views, even when the message was sent from the share worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A project shared to the server goes on to the chat message step with the
                // returned share id and image URL.
                case POST_SUCCESS: {
                    Bundle bundle = msg.getData();
                    TaskDczfPrj taskDczfPrj = (TaskDczfPrj) bundle.getSerializable("prj");
                    TaskDczfTb taskDczfTb = (TaskDczfTb) bundle.getSerializable("tb");
                    String shareId = bundle.getString("shareId"), imgUrl = bundle.getString("imageUrl");
                    if (mShareType == 5) {
                        sendTaskDczfMsg(shareId, imgUrl, taskDczfPrj);
                    }
                    break;
                }
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Errors mentioning "提交到单位云的云调查" are shown as they are. Any other error gets
                    // the network-failure prefix.
                    if (strErr.toString().contains("提交到单位云的云调查")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    break;
                // Finishes only when the success count reaches the number of selected rows. It
                // then tells the chat page to refresh with ChatActivity.BROADCAST_REFRESH_MSG. A
                // failure never adds to the count, so the page stays open after any failed row.
                case SEND_SUCCESS:
                    ++shareSuccessNum;
                    if (shareSuccessNum == shareNum) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "分享成功！");
                        // 发送广播，通知聊天页面刷新消息
                        Intent intent = new Intent();
                        intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                        mContext.sendBroadcast(intent);
                        finish();
                    }
                    break;
                case SEND_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Error code carried under the "INT" key of the message data.
                    int errCode = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + errCode);
                    break;
                }
                case SEND_SAVE_FAIL: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // SEND_SAVE_FAIL and SEND_EXCEPTION carry their text under "STR".
                    String saveError = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + saveError);
                    break;
                }
                case SEND_EXCEPTION: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String sendExp = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + sendExp);
                    break;
                }
                // Only the dialog and toast run here, with a message that group sharing is not
                // supported.
                case POST_UNABLE:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "云查询分享暂时不支持分享给群组");
                    break;
                // Continues a share after attachments are uploaded. msg.obj holds the media list,
                // and the bundle is the one sendSingleShare passed to uploadMedias. The JSON build
                // and share call run on a worker, then post POST_SUCCESS or POST_FAIL back here.
                case 11: {
                    // 附件上传完毕，发送分享
                    final List<Media> medias = (List<Media>) msg.obj;
                    Bundle bundle1 = msg.getData();
                    final TaskDczfPrj prj = (TaskDczfPrj) bundle1.getSerializable("prj");
                    final TaskDczfTb tb = (TaskDczfTb) bundle1.getSerializable("tb");
                    final StringBuffer id = new StringBuffer(), imgUrl = new StringBuffer();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mShareType == 5) {
                                    JSONObject json = new JSONObject(), prjJson = prj.getShareJson(), tbJson = tb.getShareJson();
                                    JSONArray tpListJson = new JSONArray();
                                    for (Media temp : medias) {
                                        // A relative server path is turned into an http URL only
                                        // when the OSS bucket and endpoint are both set. The URL
                                        // is built from the bucket and endpoint as the host,
                                        // followed by the stored path. Paths that already start
                                        // with "http" are kept.
                                        if (!TextUtils.isEmpty(temp.getServerpath()) && !temp.getServerpath().startsWith("http")
                                                && app.getApplyOss() != null && !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                                            temp.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket,
                                                    app.getApplyOss().endpoint, temp.getServerpath()));
                                        }
                                        tpListJson.put(temp.getShareJson());
                                    }

                                    // Payload shape: the tb JSON gets the media list under "list",
                                    // the project JSON gets the tb under "tb", and the outer
                                    // object holds the project under "prj".
                                    tbJson.put("list", tpListJson);
                                    prjJson.put("tb", tbJson);
                                    json.put("prj", prjJson);
                                    Log.i("haha", "run: " + json.toString());
                                    boolean ret = true;
                                    // The call follows m_ChatType, and this path shares under the
                                    // tb id. A type other than 1 or 2 leaves ret true without a
                                    // call.
                                    if (m_ChatType == 1) {
                                        ret = app.getSurveyLogic().shareGallery(id, tb.getId(), json.toString(), 1, targetUserIds, imgUrl, strErr);
                                    } else if (m_ChatType == 2) {
                                        // 群发
                                        ret = app.getSurveyLogic().shareGalleryByWorkGroupIds(id, tb.getId(), json.toString(), 1, targetUserIds, imgUrl, strErr);
                                    }
                                    if (ret) {
                                        Message m = new Message();
                                        m.what = POST_SUCCESS;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("prj", prj);
                                        bundle.putSerializable("tb", tb);
                                        bundle.putString("shareId", id.toString());
                                        bundle.putString("imageUrl", imgUrl.toString());
                                        m.setData(bundle);
                                        mHandler.sendMessage(m);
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
                    break;
                }
                // Case 12 closes the dialog and shows strErr, using the same "提交到单位云的云调查" rule as
                // POST_FAIL.
                case 12:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (strErr.toString().contains("提交到单位云的云调查")) {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shares one project with its tb, and runs on shareTasks' worker thread. If media loading
     * fails, it reports POST_FAIL. With no media it shares at once with an empty list and posts
     * POST_SUCCESS or POST_FAIL. With media it hands off to uploadMedias, and the result is later
     * reported through mHandler.
     */
    private void sendSingleShare(final TaskDczfPrj prjTemp, final TaskDczfTb dictemp) {
        StringBuffer id = new StringBuffer(), imgUrl = new StringBuffer();
        boolean ret = false;
        // Must be reset per row. After a row with attachments it would still be false, and the
        // next row's direct result would never be posted.
        canShareDirect = true;
        if (mShareType == 5) {
            ArrayList<Media> listMedias = new ArrayList<>();
            // A media load failure leaves ret false, and canShareDirect is still true, so
            // POST_FAIL is posted below.
            if (!GalleryDbManager.getInstance(mContext).getMedias(dictemp.getId(), listMedias, strErr)) {
                ret = false;
            } else if (CollectionUtil.isEmpty(listMedias)) {
                // The direct path shares under the project id with an empty media list. A JSON
                // exception is only printed and leaves ret false.
                try {
                    JSONObject json = new JSONObject(), prjJson = prjTemp.getShareJson(), tbJson = dictemp.getShareJson();
                    tbJson.put("list", new JSONArray());
                    prjJson.put("tb", tbJson);
                    json.put("prj", prjJson);
                    if (m_ChatType == 1) {
                        ret = app.getSurveyLogic().shareGallery(id, prjTemp.getId(), json.toString(), 1, targetUserIds, imgUrl, strErr);
                    } else if (m_ChatType == 2) {
                        // 群发
                        ret = app.getSurveyLogic().shareGalleryByWorkGroupIds(id, prjTemp.getId(), json.toString(), 1, targetUserIds, imgUrl, strErr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 有附件时先上传附件，完成后由 mHandler 继续分享
                canShareDirect = false;
                Bundle bundle = new Bundle();
                bundle.putSerializable("prj", prjTemp);
                bundle.putSerializable("tb", dictemp);
                bundle.putString("shareId", id.toString());
                bundle.putString("imageUrl", imgUrl.toString());
                MediaUploadManager.getInstance(mContext).uploadMedias(app, listMedias, dictemp, mHandler, bundle, strErr);
            }
        }
        // Posts the result only for the direct paths. The upload path relies on the upload
        // manager's reply.
        if (canShareDirect) {
            if (ret) {
                Message msg = new Message();
                msg.what = POST_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putSerializable("prj", prjTemp);
                bundle.putSerializable("tb", dictemp);
                bundle.putString("shareId", id.toString());
                bundle.putString("imageUrl", imgUrl.toString());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(POST_FAIL);
            }
        }
    }

    /**
     * Builds the chat card JSON with id, heading, location, empty type, sender name and image URL,
     * and sends it as type 5 with the share id. A JSON failure shows a toast and skips the send.
     * sendShareMessage gets mHandler for its replies.
     */
    private void sendTaskDczfMsg(String shareId, String imageUrl, TaskDczfPrj prj) {
        JSONObject json = new JSONObject();
        String content;
        try {
            json.put("id", prj.getId());
            json.put("heading", prj.getPrjName());
            json.put("loc", prj.getAddress());
            json.put("type", "");
            json.put("username_from", app.getUserName());
            json.put("image_url", imageUrl.toString());
            content = json.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: " + e.toString());
            return;
        }
        if (!app.getSurveyLogic().sendShareMessage(mHandler, personalList, workGroupList, content, 5, shareId, strErr)) {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * shareNum is set to the number of selected rows per send. shareSuccessNum is reset to 0 then
     * and raised by each SEND_SUCCESS.
     */
    private int shareNum = 0, shareSuccessNum = 0;

    /**
     * Checks online login, then the network, then the adapter. Only business "6" rows can be
     * shared: Gallery rows get a "not supported" toast, and other TaskPrj row types do nothing.
     */
    private void shareTasks() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (commonAdapter != null) {
            List data = commonAdapter.a();
            if (CollectionUtil.isEmpty(data)) {
                Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
            } else if (CollectionUtil.isNotEmpty(data)) {
                Object object = data.get(0);
                if (object instanceof Gallery) {
                    Toast.makeText(mContext, "该任务类型不支持分享", Toast.LENGTH_SHORT).show();
                } else if (object instanceof TaskDczfPrj) {
                    final List<TaskDczfPrj> selectedPrjs = new ArrayList<>();
                    for (TaskDczfPrj temp : (List<TaskDczfPrj>) data) {
                        if (temp.isSelect()) {
                            selectedPrjs.add(temp);
                        }
                    }
                    if (selectedPrjs.size() == 0) {
                        Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    } else {
                        // Counters are reset before the worker starts, so SEND_SUCCESS from this
                        // batch is compared with the right total.
                        shareNum = selectedPrjs.size();
                        shareSuccessNum = 0;
                        // progressDialog is created once and titled "请稍等". The handler dismisses
                        // it on the final success or on any failure.
                        if (progressDialog == null) {
                            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                            progressDialog.setTitle("请稍等");
                        }
                        progressDialog.show();

                        // One worker shares the selected rows in order. Each direct share runs its
                        // network call on this thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int index = 0; index < selectedPrjs.size(); ++index) {
                                    TaskDczfPrj temp = selectedPrjs.get(index);
                                    TaskDczfTb taskDczfTb = new TaskDczfTb();
                                    // Rows whose tb cannot be loaded send SEND_SUCCESS without
                                    // sharing. This keeps shareSuccessNum able to reach shareNum.
                                    if (GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbByPrjId(temp.getId(), taskDczfTb, strErr)) {
                                        sendSingleShare(temp, taskDczfTb);
                                    } else {
                                        mHandler.sendEmptyMessage(SEND_SUCCESS);
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }
}
