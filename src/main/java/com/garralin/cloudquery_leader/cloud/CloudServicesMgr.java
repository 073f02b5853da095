/*
 * Runs the cloud query list screen. It inflates the list layout and fills a paged RecyclerView
 * from the local cloud database, using the applied filter, search text, sort order and the query
 * or analyse tab. Row taps open detail pages or resend failed requests. Full sync, resending,
 * deletion and result polling run on worker threads. Their results come back through mHandler
 * messages or ThreadUtil.runOnUiThread, after which the list is usually reread through
 * getDbClouds. filterCloudServices is the one list that the adapters are built on, the handlers
 * change and the sort helpers reorder. initUI must run before any click handler or receiver is
 * live, and destroyLayout drops the views, adapters and receivers, so the next showLayout builds
 * them again.
 */
package com.garralin.cloudquery_leader.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.UpdateTaskActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.RecyclerCloudServiceAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SynCloudBean;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.HorizontalListView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.recycler.LoadMoreAdapter;
import sort.CloudServiceRootComparator;

/**
 * A BaseLayout page that its registry shows, hides and destroys through the overridden addLayout,
 * showLayout, showLayoutFromStack, hiddenLayout and destroyLayout. All view fields stay null until
 * initUI has run.
 */
public class CloudServicesMgr extends BaseLayout {
    private ViewGroup cloudServiceLayout;
    private CloudAddBroadcastReceiver mCloudAddBroadcast;
    private NewCloudResultBroadcastReceiver mNewCloudResultBroadcast;
    private NoCloudResultBroadcastReceiver mNoCloudResultBroadcast;
    private View backView;
    private TextView titleTv;
    private View titleRightView;
    private TextView titleRightTv;
    private TextView titleBackTv;
    private LinearLayout delLayout;
    private LinearLayout declareLayout;
    private ImageView titleRightIv;
    private View reportView;
    private View filterView;
    private View timeSortView;
    private View bhSortView;
    private PopupWindow filterPopupWindow;
    private PopupWindow sortPopupWindow;
    private Calendar calendar;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    /**
     * Rows currently listed. getDbClouds fills the first page, loadMoreDatas appends later pages,
     * and delete, favourite, rename and resend handlers change rows in place. Because the adapters
     * are built on this list, any change must be followed by a notify call on loadMoreAdapter or
     * recyclerAdapter.
     */
    List<CloudServiceRoot> filterCloudServices = new ArrayList<>();
    private View filter_frame;
    private View filter_content;
    private View filter_type;
    private View filter_type_content;
    private ImageView filter_type_iv;
    private TextView filter_type_my;
    private TextView filter_type_share;
    private View filter_favorite;
    private View filter_favorite_content;
    private ImageView filter_favorite_iv;
    private View filter_time;
    private View filter_time_content;
    private ImageView filter_time_iv;
    private TextView filter_time_sort_asc;
    private TextView filter_time_sort_desc;
    private TextView filter_ok;
    private TextView filter_reset;
    private ImageView timeSortIv;
    private ImageView bhSortIv;
    private ImageView filter_favorite_check;
    private View pointView;
    private View polygonView;
    private View cloudVipView;
    private View frontLineVip;

    private View offline_tips;
    private View ll_search;
    private GwEditText search_input_et;
    private View search_input_tips;
    private HorizontalListView filterLv;
    private TextView tv_filter_num;
    /**
     * Root whose detail page was last opened through seeCloudDetail.
     * NewCloudResultBroadcastReceiver matches fresh rows against its request id to reopen that
     * page with new data.
     */
    private CloudServiceRoot currentCloudServiceRoot = null;
    private boolean mIsTimeLimit = false;//记录本地是否按照近1年筛选
    private boolean isTimeLimit = false;//按照近1年筛选
    /**
     * Filter values come in pairs. The m-prefixed field is the filter applied to the list, and the
     * plain field is the choice pending in the open filter panel. showFilterView copies applied to
     * pending, and filter_ok copies pending to applied, so closing the panel any other way
     * discards edits.
     */
    private boolean mShowFavoriteOnly = false;//记录本地仅显示收藏的条件
    private boolean showFavoriteOnly = false;//仅显示收藏的条件
    /**
     * Applied ownership filter, one of TYPE_NONE, TYPE_MY or TYPE_SHARE. It is passed to every
     * database query. The pending value sits in type.
     */
    private int mType = TYPE_NONE;
    private View typeQueryView;
    private View typeAnalyseView;
    private TextView tvQuery;
    private TextView tvAnalyse;
    /**
     * TYPE_NONE means no ownership filter, so both own and shared queries are listed.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_SHARE = 2;
    private int type;//1-我的  2-分享
    /**
     * Also chooses which node list reQuery(CloudServiceRoot) rebuilds from and which detail page
     * onItemClick opens. showLayout sets it from the role id, and destroyLayout resets it to 0.
     */
    private int cloudType = 0;//0--云查询  1--云分析
    /**
     * These texts double as the state of the title right button. Its click handler compares the
     * shown text with them to choose between sync, select all and deselect all, so the texts set
     * elsewhere must match exactly.
     */
    private static final String STR_SYN = "同步云盘";
    private static final String STR_SELECT_ALL = "全选";
    private static final String STR_UNSELECT_ALL = "全不选";
    private static final boolean Ascend = true;
    /**
     * Second argument of CloudServiceRootComparator. true sorts by time, and !IsSortTime selects
     * the ordering used for the bh sort.
     */
    private static final boolean IsSortTime = true;
    /**
     * Rows per database page. A page that comes back with exactly 20 rows keeps load-more on,
     * because more rows may follow.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Written by worker threads in getAllClouds and the resend tasks, then read later on the UI
     * thread, for example in the SERVER_GET_ALL_CLOUD case.
     */
    boolean m_bResult = false;
    /**
     * Error buffer shared by most database and server calls in the class, including calls made on
     * worker threads. Toasts read its text after a failure.
     */
    StringBuffer strErr = new StringBuffer();
    private StringBuffer cloudErrorType = new StringBuffer();
    private List<CloudService> finishedCloudServices = new ArrayList<>();
    private List<CloudService> finishedCloudAnalyses = new ArrayList<>();
    private TextView refreshTv;
    private SwipeRefreshLayout srl;
    private RecyclerView recyclerView;
    /**
     * Only one header sort is active at a time: clicking one header sets the other to None.
     * timeSortType is passed to the database queries, while bhSortType is applied in memory by
     * sortCloudServices.
     */
    SortType timeSortType = SortType.Desc;
    SortType bhSortType = SortType.None;
    private int filterYear = 0;
    private int filterMonth = 0;

    /**
     * Values of Message.what handled by mHandler. Cases that end with break fall through to a list
     * reload, and cases that return do not reload.
     */
    private static final int GET_RESULT_FAIL = 0x00001;
    private static final int DOWNLOAD_FAIL = 0x00002;
    private static final int DOWNLOAD_INIT_FAIL = 0x00003;
    private static final int DOWNLOAD_IMPORT_FAIL = 0x00004;
    private static final int REPORT_CLOUD_FAIL = 0x00005;
    private static final int REPORT_CLOUD_SUCCESS = 0x00006;
    private static final int GET_NEW_CLOUD_RESULT = 0x00007;
    private static final int DEL_CLOUD = 0x00008;
    private static final int SERVER_GET_ALL_CLOUD = 0x00009;

    /**
     * Labels of the applied filters, shown as chips in filterLv. filter_ok rebuilds the list, and
     * a chip tap removes its entry after matching the label text by substring.
     */
    private List<String> filterList = new ArrayList<>();
    /**
     * How the current refresh started. mHandler reads refreshType to decide whether to dismiss the
     * progress dialog, stop the pull indicator, or stay silent and skip the toast.
     */
    public enum RefreshType {
        Refresh_progress,
        Refresh_pull,
        Refresh_silent
    }

    /**
     * Set when a new query is added while this page may be hidden. showLayoutFromStack consumes it
     * and reloads once the page is shown again.
     */
    private boolean mIsCloudAdd = false;
    private boolean mHasNewBasicResult = false;
    /**
     * Services fetched from the server by getAllClouds. Entries marked deleted are removed in the
     * SERVER_GET_ALL_CLOUD case, and the rest are processed by synCloud.
     */
    private List<CloudService> mSynAllCloudServices = new ArrayList<>();
    /**
     * mSynedNum counts processed sync items, whether or not they succeeded, and drives the dialog
     * progress. mSynFailNum counts failed downloads or imports for the final toast.
     */
    private int mSynedNum = 0;
    private int mSynFailNum = 0;
    /**
     * Cancel flag for the sync loops. The cancel button sets it to false, and every remaining
     * iteration then skips its work and its progress update.
     */
    private boolean mIsSyning = false;

    public CloudServicesMgr(Context context, ViewGroup parent, MgrRegistry registry) {
        super(context, parent, registry);
    }

    @Override
    protected void addLayout() {
        // Inflates only once: the view tree is reused until destroyLayout sets cloudServiceLayout
        // to null. If the layout is already attached to mUiContainer, it is just made visible
        // again.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceLayout)) {
            if (cloudServiceLayout == null) {
                initUI();
            }

            // Layout params are supplied here because the layout was inflated with a null parent
            // and so carries none of its own.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServiceLayout, params);
        } else {
            cloudServiceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        // Inflated without a parent, so addLayout decides when the tree is attached.
        cloudServiceLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_services, null);

        backView = cloudServiceLayout.findViewById(R.id.cloud_service_back);
        titleTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservices_title);
        titleRightView = cloudServiceLayout.findViewById(R.id.cloudservices_right);
        titleRightIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservices_right_iv);
        titleRightTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservices_right_tv);
        titleBackTv = (TextView) cloudServiceLayout.findViewById(R.id.title_back_tv);
        delLayout = (LinearLayout) cloudServiceLayout.findViewById(R.id.ly_delete);
        declareLayout = (LinearLayout) cloudServiceLayout.findViewById(R.id.ly_declare);
        reportView = cloudServiceLayout.findViewById(R.id.cloudservices_report);
        // The report button starts hidden. Selection mode and backBtnClick also keep it hidden.
        reportView.setVisibility(View.GONE);
        pointView = cloudServiceLayout.findViewById(R.id.cloud_query_point);
        polygonView = cloudServiceLayout.findViewById(R.id.cloud_query_polygon);
        cloudVipView = cloudServiceLayout.findViewById(R.id.cloud_query_vip);
        frontLineVip = cloudServiceLayout.findViewById(R.id.front_line_cloud_query_vip);

        tvAdd = (TextView) cloudServiceLayout.findViewById(R.id.tv_add);
        typeQueryView = cloudServiceLayout.findViewById(R.id.type_query);
        tvQuery = (TextView) cloudServiceLayout.findViewById(R.id.tv_query);
        typeAnalyseView = cloudServiceLayout.findViewById(R.id.type_analyse);
        tvAnalyse = (TextView) cloudServiceLayout.findViewById(R.id.tv_analyse);
        // Colours the active tab blue and the other in the normal text colour, based on the value
        // cloudType has while the views are built. The tab click handlers repeat this whenever the
        // tab changes.
        if (cloudType == 0) {
            tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
        } else {
            tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
            tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
        }

        timeSortView = cloudServiceLayout.findViewById(R.id.cloudservice_time);
        timeSortIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_time_iv);
        timeSortIv.setImageResource(R.mipmap.drop);
        bhSortView = cloudServiceLayout.findViewById(R.id.cloudservice_sort_bh);
        bhSortIv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_bh_iv);
        bhSortIv.setImageResource(R.mipmap.sort);

        filterView = cloudServiceLayout.findViewById(R.id.cloudservice_filter);
        tv_filter_num = (TextView) cloudServiceLayout.findViewById(R.id.tv_filter_num);
        refreshTv = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_refresh_tv);
        srl = (SwipeRefreshLayout) cloudServiceLayout.findViewById(R.id.cloudservice_sfl);
        recyclerView = (RecyclerView) cloudServiceLayout.findViewById(R.id.cloudservice_rv);
        filterLv = (HorizontalListView) cloudServiceLayout.findViewById((R.id.cloudservice_filter_lv));

        // Colours cycled by the pull-to-refresh spinner.
        srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        offline_tips = cloudServiceLayout.findViewById(R.id.offline_tips);
        // Needs offline_tips to be bound first, which is done on the line above.
        refreshOfflineTips();
        // The VIP entry and the divider line in front of it show only when Common.isJilinUser or
        // Common.isExpert is true for this context.
        if (Common.isJilinUser(mContext) || Common.isExpert(mContext)) {
            frontLineVip.setVisibility(View.VISIBLE);
            cloudVipView.setVisibility(View.VISIBLE);
        } else {
            frontLineVip.setVisibility(View.GONE);
            cloudVipView.setVisibility(View.GONE);
        }

        // Order matters. initFilterUI binds ll_search and search_input_et, which initClick and
        // refreshRoleView use. initBroadcast registers receivers that destroyLayout later
        // unregisters, so every initUI needs a matching destroyLayout.
        initFilterUI();
        initClick();
        initBroadcast();
        refreshRoleView();
    }

    /**
     * Binds the filter panel and its listeners. Type and favourite taps change only the pending
     * fields, so the list is reloaded only by filter_ok. The two time sort buttons instead write
     * timeSortType directly.
     */
    private void initFilterUI() {
        filter_frame = cloudServiceLayout.findViewById(R.id.cloudservice_filter_frame);
        filter_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_content);
        filter_type = cloudServiceLayout.findViewById(R.id.cloudservice_filter_type);
        filter_type_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_iv);
        filter_type_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_content);
        filter_type_my = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_my);
        filter_type_share = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_type_share);
        filter_favorite = cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite);
        filter_favorite_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_iv);
        filter_favorite_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_favorite_content);
        filter_favorite_check = (ImageView) cloudServiceLayout.findViewById((R.id.cloudservice_filter_favorite_check));
        filter_time = cloudServiceLayout.findViewById(R.id.cloudservice_filter_time);
        filter_time_iv = (ImageView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_iv);
        filter_time_content = cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_content);
        filter_time_sort_asc = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_asc);
        filter_time_sort_desc = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_time_desc);
        filter_ok = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_ok);
        filter_reset = (TextView) cloudServiceLayout.findViewById(R.id.cloudservice_filter_reset);

        ll_search = cloudServiceLayout.findViewById(R.id.ll_search);
        search_input_et = (GwEditText) cloudServiceLayout.findViewById(R.id.search_input_et);
        search_input_tips = cloudServiceLayout.findViewById(R.id.search_input_tips);

        // A tap on the dim frame outside the panel closes it without applying anything, and clears
        // the filter header's selected state.
        filter_frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_frame.getVisibility() == View.VISIBLE) {
                    filter_frame.setVisibility(View.GONE);
                    filterView.setSelected(false);
                }
            }
        });
        // Consumes every touch on the panel body so that taps inside it never reach the frame's
        // close handler.
        filter_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Each section header folds its content open or closed and flips its arrow to match.
        filter_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_type_content.getVisibility() == View.VISIBLE) {
                    filter_type_content.setVisibility(View.GONE);
                    filter_type_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_type_content.setVisibility(View.VISIBLE);
                    filter_type_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_favorite_content.getVisibility() == View.VISIBLE) {
                    filter_favorite_content.setVisibility(View.GONE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_favorite_content.setVisibility(View.VISIBLE);
                    filter_favorite_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_type_my.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two type buttons are exclusive, and tapping the selected one clears it. For
                // example, MY then a tap on share gives SHARE, and SHARE then a tap on share gives
                // NONE.
                type = (type == TYPE_MY) ? TYPE_NONE : TYPE_MY;
                refreshFilterTypeView(type);
            }
        });
        filter_type_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type = (type == TYPE_SHARE) ? TYPE_NONE : TYPE_SHARE;
                refreshFilterTypeView(type);
            }
        });
        filter_favorite_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the pending favourite flag. filter_ok copies it into
                // mShowFavoriteOnly.
                showFavoriteOnly = !showFavoriteOnly;
                refreshFilterFavoriteView(showFavoriteOnly);
            }
        });
        filter_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter_time_content.getVisibility() == View.VISIBLE) {
                    filter_time_content.setVisibility(View.GONE);
                    filter_time_iv.setImageResource(R.drawable.arror_down);
                } else {
                    filter_time_content.setVisibility(View.VISIBLE);
                    filter_time_iv.setImageResource(R.drawable.arror_up);
                }
            }
        });
        filter_time_sort_asc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active direction turns the time sort off, while tapping the other
                // direction switches to it. The change goes straight into timeSortType, so it
                // takes effect at the next reload even if the panel is closed without OK.
                timeSortType = (timeSortType == SortType.Asc) ? SortType.None : SortType.Asc;
                refreshTimeSortView();
            }
        });
        filter_time_sort_desc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 timeSortType = (timeSortType == SortType.Desc) ? SortType.None : SortType.Desc;
                refreshTimeSortView();
            }
        });
        filter_reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the pending choices and the time sort to their defaults, which are no
                // type, no favourites only and descending time. The list keeps its current rows
                // until OK is tapped.
                showFavoriteOnly = false;
                type = TYPE_NONE;
                timeSortType = SortType.Desc;

                refreshFilterFavoriteView(showFavoriteOnly);
                refreshFilterTypeView(type);
                refreshTimeSortView();
            }
        });
        filter_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the panel. It copies the pending values into the applied fields,
                // rebuilds the chip labels, reloads the first page and briefly shows a count of
                // matching rows.
                filterList.clear();
                mType = type;
                if (mType == TYPE_MY) {
                    filterList.add("我的");
                } else if (mType == TYPE_SHARE) {
                    filterList.add("分享");
                }

                mShowFavoriteOnly = showFavoriteOnly;
                if (mShowFavoriteOnly) {
                    filterList.add("仅显示收藏");
                }

                // The chip adapter holds filterList itself, so once it exists only a notify is
                // needed after the list is rebuilt.
                if (filterList.size() > 0) {
                    filterLv.setVisibility(View.VISIBLE);
                    if (filterAdapter == null) {
                        filterAdapter = new CloudServiceFilterAdapter(filterList);
                        filterLv.setAdapter(filterAdapter);
                    } else {
                        filterAdapter.notifyDataSetChanged();
                    }
                } else {
                    filterLv.setVisibility(View.GONE);
                }

                // Reloads before counting, so the list and the count come from the same applied
                // filter values.
                getDbClouds();

                if (filterList.size() > 0) {
                    // Removing a pending hide first keeps an earlier timer from hiding the new
                    // count too soon. The count then hides 3000 ms after the last apply.
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + CloudDbManager.getInstance(mContext.getApplicationContext()).getRootCloudQueryCount(mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, cloudType, strErr) + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);
                } else {
                    tv_filter_num.setVisibility(View.GONE);
                }

                filter_frame.setVisibility(View.GONE);
                filterView.setSelected(false);
            }
        });
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Enters multi-select mode. The title right button reads "全选" and the back button reads
        // "取消". backBtnClick detects this mode by that back text, and the delete bar replaces the
        // declare bar.
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleRightTv.setText("全选");
                titleBackTv.setText("取消");
                titleBackTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                declareLayout.setVisibility(View.GONE);
                delLayout.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.GONE);
                titleRightIv.setVisibility(View.GONE);

                // Switches the rows into selection mode. The wrapper then redraws the rows.
                recyclerAdapter.updateView(true);
                loadMoreAdapter.notifyDataSetChanged();
            }
        });

        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The point and polygon buttons need both an online login and a live network.
                // addNewService passes the same arguments to MainActivity whichever of the two was
                // tapped.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                addNewService(false);
            }
        });

        polygonView.setOnClickListener(new View.OnClickListener() {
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

                addNewService(true);
            }
        });

        cloudVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VIP button only shows a toast.
                ToastUtil.showMsg(mContext, R.string.function_to_be_online);
            }
        });

        // Time header cycle: descending becomes ascending, and ascending or none becomes
        // descending. The bh sort is cleared so only the time order applies, and getDbClouds
        // reloads because the database query applies timeSortType.
        timeSortView.setOnClickListener((new OnClickListener() {
            public void onClick(View v) {
                timeSortView.setSelected(true);

                if (timeSortType == SortType.Asc) {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);
                } else if (timeSortType == SortType.Desc) {
                    timeSortType = SortType.Asc;
                    timeSortIv.setImageResource(R.mipmap.rise);
                } else {
                    timeSortType = SortType.Desc;
                    timeSortIv.setImageResource(R.mipmap.drop);
                }

                bhSortType = SortType.None;
                bhSortIv.setImageResource(R.mipmap.sort);

                getDbClouds();
            }
        }));

        // Bh header cycle, same as the time header: descending becomes ascending, and ascending or
        // none becomes descending. The database query only knows the time order, so the list is
        // reloaded first and then sorted in memory. Sorting before the reload would be overwritten
        // by it, and only rows already loaded are ordered.
        bhSortView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (bhSortType == SortType.Asc) {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);
                } else if (bhSortType == SortType.Desc) {
                    bhSortType = SortType.Asc;
                    bhSortIv.setImageResource(R.mipmap.rise);
                } else {
                    bhSortType = SortType.Desc;
                    bhSortIv.setImageResource(R.mipmap.drop);
                }

                timeSortType = SortType.None;
                timeSortIv.setImageResource(R.mipmap.sort);

                getDbClouds();
                sortCloudServices();
                if (loadMoreAdapter != null) {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }
        });

        filterView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                filterView.setSelected(true);
                showFilterView();
            }
        });

        // getDbClouds runs synchronously on the UI thread, so initData can stop the pull indicator
        // as soon as it returns.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTv.setText("加载中");
                initData(RefreshType.Refresh_pull);
            }
        });

        // The layout manager is set once here, before any adapter is attached in getDbClouds.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // Drops one chip. The label text decides which applied filter is cleared: "收藏" clears
        // favourites only, "年" clears the year limit fields, and "我的" or "分享" clears the type. The
        // list reloads before the label is removed from filterList, whose position index the chip
        // adapter shares.
        filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filterList.get(position);
                if (filter.contains("收藏")) {
                    mShowFavoriteOnly = false;
                } else if (filter.contains("年")) {
                    mIsTimeLimit = false;
                    isTimeLimit = false;
                    filterYear = 0;
                    filterMonth = 0;
                } else if (filter.contains("我的") || filter.contains("分享")) {
                    mType = TYPE_NONE;
                }
                getDbClouds();

                filterList.remove(position);
                // Chips remain, so the remaining chips are refreshed and the match count is shown
                // again for 3000 ms. When the last chip goes, the chip bar and the count are
                // hidden instead.
                if (filterList.size() > 0) {
                    filterAdapter.notifyDataSetChanged();

                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + CloudDbManager.getInstance(mContext.getApplicationContext()).getRootCloudQueryCount(mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, 0, strErr) + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);
                } else {
                    filterLv.setVisibility(View.GONE);
                    tv_filter_num.setVisibility(View.GONE);
                }
            }
        });

        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown text is the state, see STR_SYN. Sync starts a full server sync, while
                // the other two texts mark every listed root and swap the label, so repeated taps
                // alternate between selecting all and selecting none.
                if (STR_SYN.equals(titleRightTv.getText().toString())) {
                    getAllClouds();
                } else if (STR_SELECT_ALL.equals(titleRightTv.getText().toString())) {
                    // Marks only the rows loaded so far. Rows on pages not yet loaded are not
                    // selected.
                    for (CloudServiceRoot root : filterCloudServices) {
                        root.setSelected(true);
                    }

                    recyclerAdapter.updateView(true);
                    loadMoreAdapter.notifyDataSetChanged();
                    titleRightTv.setText(STR_UNSELECT_ALL);
                } else if (STR_UNSELECT_ALL.equals(titleRightTv.getText().toString())) {
                    for (CloudServiceRoot root : filterCloudServices) {
                        root.setSelected(false);
                    }

                    recyclerAdapter.updateView(true);
                    loadMoreAdapter.notifyDataSetChanged();
                    titleRightTv.setText(STR_SELECT_ALL);
                }
            }
        });

        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the marked roots. If none are marked, only a toast is shown and no
                // dialog opens.
                List<CloudServiceRoot> selectedCloudServiceRoots = new ArrayList<>();
                for (CloudServiceRoot root : filterCloudServices) {
                    if (root.isSelected()) {
                        selectedCloudServiceRoots.add(root);
                    }
                }
                if (selectedCloudServiceRoots.size() > 0) {
                    HighlightMessageDialog msg = new HighlightMessageDialog(mContext, null, "确定删除所选" + selectedCloudServiceRoots.size() + "条记录？", 2);
                    msg.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            dialog.cancel();

                            // Each marked root is passed with its current index. Removal happens
                            // later in the DEL_CLOUD case, which finds the row again by identity,
                            // so shifting indexes between deletions do not matter there.
                            for (int i = 0; i < filterCloudServices.size(); i++) {
                                CloudServiceRoot root = filterCloudServices.get(i);
                                if (root.isSelected()) {
                                    delCloudService(root, i);
                                }
                            }
                            // The back text still reads "取消" at this point, so backBtnClick only
                            // leaves selection mode and does not close the page.
                            backBtnClick();
                        }

                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            dialog.cancel();
                        }
                    });
                    msg.setButtonTexts("取消", "确定");
                    msg.show();
                    msg.setSize(0.85, 0.22);
                } else {
                    ToastUtil.showMsg(mContext, "请选择删除记录！");
                }
            }
        });

        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the hint view for the edit box, gives it focus and opens the soft
                // keyboard. The keyboard needs focusable in touch mode and a granted focus first.
                search_input_tips.setVisibility(View.GONE);
                search_input_et.setVisibility(View.VISIBLE);
                search_input_et.setFocusable(true);
                search_input_et.setFocusableInTouchMode(true);
                search_input_et.requestFocus();
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(search_input_et, 0);
            }
        });
        search_input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change reloads the first page with the trimmed text as the search
                // key, so each keystroke costs one database query.
                getDbClouds();
            }
        });

        typeQueryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs reloads only when the tab actually changes. getDbClouds passes
                // cloudType, so the list then holds only that tab's roots.
                if (cloudType != 0) {
                    cloudType = 0;
                    tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));

                    getDbClouds();
                }
            }
        });
        typeAnalyseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cloudType != 1) {
                    cloudType = 1;
                    tvQuery.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
                    tvAnalyse.setTextColor(ContextCompat.getColor(mContext, R.color.blue));

                    getDbClouds();
                }
            }
        });
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCloudQuery();
            }
        });
    }

    private void refreshRoleView() {
        // Role id "10007" gets its own title, loses the sync button, gets the add button and a
        // different search hint. All other roles get the default title and the sync button.
        if ("10007".equals(mApp.getRoleId())) {
            titleTv.setText("辅助选址结果");
            titleRightView.setVisibility(View.GONE);
            tvAdd.setVisibility(View.VISIBLE);
            search_input_et.setHint("输入想要查找的名称、地点");
        } else {
            titleTv.setText(R.string.cloud_query_str);
            titleRightView.setVisibility(View.VISIBLE);
            tvAdd.setVisibility(View.GONE);
            search_input_et.setHint("输入想要查找的云查询名称、地点");
        }
    }

    private TextView tvAdd;

    /**
     * Needs an online login and a network connection. It hides this page before MainActivity opens
     * the new query flow, so the list is gone behind it. CloudAddBroadcastReceiver then refreshes
     * the list when the query is added.
     */
    private void addNewCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        hiddenLayout();
        ((MainActivity) mContext).addNewCloudQuery(true, 2, false);
    }

    /**
     * Looks up the platform's "day" view id in the system resources and hides that child of the
     * picker, leaving year and month. getIdentifier returns 0 when no such id exists, and any
     * lookup error is only printed.
     */
    private void hideDay(DatePicker datePicker) {
        try {
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (dayId != 0) {
                View dayView = datePicker.findViewById(dayId);
                if (dayView != null) {
                    dayView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the checked or unchecked box for a favourite flag. It only changes the icon, not the
     * flag.
     */
    private void refreshFilterFavoriteView(boolean showFavoriteOnly) {
        if (showFavoriteOnly) {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_sel);
        } else {
            filter_favorite_check.setImageResource(R.drawable.icon_check_rec_normal);
        }
    }

    /**
     * Marks at most one of the two type buttons as selected. A value other than the three TYPE
     * constants leaves both buttons unchanged.
     */
    private void refreshFilterTypeView(int type) {
        switch (type) {
            case TYPE_NONE:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(false);
                break;
            case TYPE_MY:
                filter_type_my.setSelected(true);
                filter_type_share.setSelected(false);
                break;
            case TYPE_SHARE:
                filter_type_my.setSelected(false);
                filter_type_share.setSelected(true);
                break;
        }
    }

    /**
     * Mirrors timeSortType on the two panel buttons. A None sort leaves both buttons unselected.
     */
    private void refreshTimeSortView() {
        if (timeSortType == SortType.Asc) {
            filter_time_sort_asc.setSelected(true);
            filter_time_sort_desc.setSelected(false);
        } else if (timeSortType == SortType.Desc) {
            filter_time_sort_asc.setSelected(false);
            filter_time_sort_desc.setSelected(true);
        } else {
            filter_time_sort_asc.setSelected(false);
            filter_time_sort_desc.setSelected(false);
        }
    }

    /**
     * Starts the pending values from the applied ones, so edits left by a panel closed without OK
     * are dropped. The time buttons show the live timeSortType.
     */
    private void showFilterView() {
        filter_frame.setVisibility(View.VISIBLE);

        showFavoriteOnly = mShowFavoriteOnly;
        type = mType;

        refreshFilterFavoriteView(showFavoriteOnly);
        refreshFilterTypeView(type);
        refreshTimeSortView();
    }

    /**
     * The bh sort runs before the time sort. Collections.sort is stable, so if both were set the
     * time order would win and the bh order would break ties. The header handlers always clear one
     * of them, so in practice only one sort applies.
     */
    private void sortCloudServices() {
        if (SortType.Asc == bhSortType) {//按BH升序排序
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, !IsSortTime));
        } else if (SortType.Desc == bhSortType) {//按BH降序排序
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, !IsSortTime));
        }
        if (SortType.Asc == timeSortType) {//按时间升序排序
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, IsSortTime));
        } else if (SortType.Desc == timeSortType) {//按时间降序排序
            Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, IsSortTime));
        }
    }

    /**
     * Public entry for a reload that shows no dialog, spinner or toast.
     */
    public void refreshData() {
        initData(RefreshType.Refresh_silent);
    }

    public void refreshOfflineTips() {
        // The banner is hidden only when the network is connected and the login is online. Failing
        // either shows it.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            offline_tips.setVisibility(View.GONE);
        } else {
            offline_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back button has two modes, told apart by its text. In selection mode ("取消") it restores
     * the normal title, clears every selection and returns the rows to normal mode. Otherwise it
     * destroys the page, shows MainActivity's default layout and switches the map manager to the
     * map state.
     */
    @Override
    public void backBtnClick() {
        if ("取消".equals(titleBackTv.getText().toString())) {
            titleBackTv.setText("返回");
            titleBackTv.setTextColor(ContextCompat.getColor(mContext, com.garroto.vmssdk.R.color.black));
            titleRightTv.setText("同步云盘");
            titleRightIv.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.GONE);
            declareLayout.setVisibility(View.VISIBLE);
            delLayout.setVisibility(View.GONE);

            // Selection flags live on the root objects, so clearing them here keeps stale marks
            // from reappearing the next time selection mode opens.
            for (CloudServiceRoot root : filterCloudServices) {
                root.setSelected(false);
            }
            recyclerAdapter.updateView(false);
            loadMoreAdapter.notifyDataSetChanged();
        } else {
            destroyLayout();
            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
            super.backBtnClick();
        }
    }

    /**
     * Called when a service's favourite flag changes elsewhere. It removes that row only when the
     * favourites-only filter is applied and the service is no longer a favourite. In every other
     * case nothing changes.
     */
    public void changeFavoriteState(CloudService cloudService) {
        if (recyclerAdapter != null) {
            if (mShowFavoriteOnly && !cloudService.isFavorite) {
                recyclerAdapter.removeItem(cloudService);
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Dropping the view tree and the adapters makes the next addLayout inflate again and
        // getDbClouds build new adapters. The applied filters, the sorts and the tab are reset at
        // the same time.
        if (cloudServiceLayout != null) {
            mUiContainer.removeView(cloudServiceLayout);
            cloudServiceLayout = null;
            recyclerAdapter = null;
            loadMoreAdapter = null;
            filterAdapter = null;

            mShowFavoriteOnly = false;
            mType = TYPE_NONE;
            timeSortType = SortType.Desc;
            bhSortType = SortType.None;

            cloudType = 0;
        }

        // Runs even when the layout was already gone. unregistBroadcast nulls each receiver, so a
        // second call does nothing.
        unregistBroadcast();
    }

    @Override
    public void hiddenLayout() {
        // Closes the soft keyboard through the decor view's window token before hiding. This casts
        // mContext to Activity, so the page must be hosted by one.
        if (cloudServiceLayout != null) {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            cloudServiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible()
    {
        // Counts as visible only when the layout exists and is VISIBLE. The add receiver uses this
        // to decide between reloading now and reloading later.
        return cloudServiceLayout != null && cloudServiceLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // addLayout must come before initData, because getDbClouds reads search_input_et and
        // attaches adapters to recyclerView. cloudType is chosen from the role before the load, so
        // role "10007" starts on the analyse tab.
        super.showLayout();
        addLayout();
        mIsCloudAdd = false;
        cloudType = "10007".equals(mApp.getRoleId()) ? 1 : 0;
        initData(RefreshType.Refresh_progress);
        ((MainActivity) mContext).hideBottomBar();
    }

    /**
     * Stores refreshType for mHandler, which uses it to pick the indicator to stop when a later
     * message arrives. The reload itself is synchronous.
     */
    public void initData(RefreshType refreshType) {
        this.refreshType = refreshType;
        getDbClouds();

        if (refreshType == RefreshType.Refresh_pull) {
            srl.setRefreshing(false);
            refreshTv.setText("下拉刷新");
        }
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds this
     * object. Only the count-hiding timer uses it.
     */
    private Handler handler = new Handler();
    private RefreshType refreshType = RefreshType.Refresh_progress;

    /**
     * Hides the filter count. It is scheduled 3000 ms after each apply or chip removal.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * Used when this page returns from the page stack, for example after a detail page. It reloads
     * only when a flag says the data changed while the page was hidden, then clears that flag.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (mHasNewBasicResult) {
            getDbClouds();
            mHasNewBasicResult = false;
        }

        if (mIsCloudAdd) {
            initData(RefreshType.Refresh_pull);
            mIsCloudAdd = false;
        }
    }

    /**
     * Four receivers, each on its own action, are registered on mContext as not exported, so only
     * broadcasts from inside this app reach them. initUI calls this, and unregistBroadcast must
     * run before the next initUI to avoid registering twice.
     */
    private void initBroadcast() {
        mCloudAddBroadcast = new CloudAddBroadcastReceiver();
        ContextCompat.registerReceiver(mContext, mCloudAddBroadcast, new IntentFilter("basic.cloud.add"), ContextCompat.RECEIVER_NOT_EXPORTED);//基本云查询添加广播

        mNewCloudResultBroadcast = new NewCloudResultBroadcastReceiver();
        ContextCompat.registerReceiver(mContext, mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);//有新的云查询广播

        mNoCloudResultBroadcast = new NoCloudResultBroadcastReceiver();
        ContextCompat.registerReceiver(mContext, mNoCloudResultBroadcast, new IntentFilter("cloud.result.none"), ContextCompat.RECEIVER_NOT_EXPORTED);

        mRenameCloudBroadcast = new RenameCloudBroadcastReceiver();
        ContextCompat.registerReceiver(mContext, mRenameCloudBroadcast, new IntentFilter("cloud.rename"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregistBroadcast() {
        // Each receiver is unregistered once and then set to null. Unregistering a receiver that
        // is no longer registered throws IllegalArgumentException, so the null checks make repeat
        // calls harmless.
        if (mCloudAddBroadcast != null) {
            mContext.unregisterReceiver(mCloudAddBroadcast);
            mCloudAddBroadcast = null;
        }

        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }

        if (mNoCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNoCloudResultBroadcast);
            mNoCloudResultBroadcast = null;
        }

        if (mRenameCloudBroadcast != null) {
            mContext.unregisterReceiver(mRenameCloudBroadcast);
            mRenameCloudBroadcast = null;
        }
    }

    private class CloudAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is always set, so a page that is hidden now still reloads in
            // showLayoutFromStack. A visible page reloads at once.
            mIsCloudAdd = true;
            if (isVisible()) {
                initData(RefreshType.Refresh_pull);
                mIsCloudAdd = true;
            }
        }
    }

    private class NewCloudResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the list, then, if a detail page is on top, reopens it with fresh data. The
            // matching root is found by the request id of currentCloudServiceRoot, which
            // seeCloudDetail set, and the shown service is reloaded from the database by the id
            // the detail page reports.
            initData(RefreshType.Refresh_silent);
            intent.getStringArrayListExtra("ids");
            BaseLayout top = mUiMgr.getTopPage();
            if (top instanceof CloudServiceDetailMgr2 || top instanceof CloudVipDetailNewMgr2 || top instanceof CloudHistoryImgMgr) {
                for (CloudServiceRoot root : filterCloudServices) {
                    if (root.getRequestId().equals(currentCloudServiceRoot.getRequestId())) {
                        currentCloudServiceRoot = root;
                        for (CloudService service : currentCloudServiceRoot.getCloudServices()) {
                            LogUtils.e("test11", service.tag + "=" + service.state);
                        }
                        //获取cloudService
                        CloudService currentService = new CloudService();
                        if (top instanceof CloudServiceDetailMgr2) {
                            currentService.id = ((CloudServiceDetailMgr2) top).getCurrentService().id;
                        } else if (top instanceof CloudVipDetailNewMgr2) {
                            currentService.id = ((CloudVipDetailNewMgr2) top).getCurrentService().id;
                        } else if (top instanceof CloudHistoryImgMgr) {
                            currentService.id = ((CloudHistoryImgMgr) top).getCurrentService().id;
                        }

                        // If the reload by id fails, the receiver toasts and stops, leaving the
                        // detail page as it was.
                        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                            return;
                        }

                        seeCloudDetail(currentCloudServiceRoot, currentService, CloudMod.Normal, null);
                    }
                }
            }
        }
    }

    private class NoCloudResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initData(RefreshType.Refresh_silent);
        }
    }

    private RenameCloudBroadcastReceiver mRenameCloudBroadcast;

    private class RenameCloudBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("id");
            String requestId = intent.getStringExtra("requestId");
            String name = intent.getStringExtra("bh");

            // Finds the row by request id, renames it and redraws only that position. The loop
            // stops at the first match, and nothing happens if the root is not among the loaded
            // rows.
            for (int i = 0; i < filterCloudServices.size(); i++) {
                if (requestId.equals(filterCloudServices.get(i).getRequestId())) {
                    filterCloudServices.get(i).setName(name);
                    if (recyclerAdapter != null && loadMoreAdapter != null) {
                        loadMoreAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /** A query renamed on its detail page: the rename receiver above renames its row. */
    public void rename(String requestId, String name) {
        mContext.sendBroadcast(new Intent("cloud.rename").putExtra("requestId", requestId).putExtra("bh", name));
    }

    /**
     * Puts the new root at the head and resets the time sort to descending, which clears the
     * favourites filter and the chip bar. It then re-sorts the whole list by time, newest first,
     * so the new root's place follows its time rather than the insertion.
     */
    public void addNewCloud(CloudServiceRoot newCloudServiceRoot) {
        filterCloudServices.add(0, newCloudServiceRoot);
        List<CloudServiceRoot> allCloudServices = new ArrayList<>(filterCloudServices);
        filterCloudServices.clear();
        timeSortType = SortType.Desc;
        mShowFavoriteOnly = false;
        filterList.clear();
        filterLv.setVisibility(View.GONE);
        filterCloudServices.addAll(allCloudServices);
        Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, IsSortTime));

        // With no adapter yet, the plain adapter is attached directly, without the load-more
        // wrapper. getDbClouds later replaces it because loadMoreAdapter is still null.
        if (recyclerAdapter == null) {
            recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, true);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            recyclerAdapter.updateData(filterCloudServices);
        }
    }

    /**
     * Hides the list and opens the new query flow in MainActivity. The isPolygon argument is not
     * passed on.
     */
    protected void addNewService(boolean isPolygon) {
        hiddenLayout();
        ((MainActivity) mContext).addNewCloudQuery(true, 2, false);
    }

    private CloudServiceFilterAdapter filterAdapter;

    RecyclerCloudServiceAdapter recyclerAdapter;

    /**
     * Loads page 0, PAGE_SIZE rows, into filterCloudServices using the applied type, the
     * favourites flag, the trimmed search text, the time sort and the tab. On a database failure
     * it toasts and leaves both the list and the adapters as they were.
     */
    private void getDbClouds() {
        if (!CloudDbManager.getInstance(mContext).getNationRootCloudQuerysFromDb(filterCloudServices, mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, cloudType, 0, PAGE_SIZE, strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
            return;
        }

        // Page 0 is now loaded, so the next loadMoreDatas asks for page 1.
        mLoadedPageCount = 1;

        // Both adapters are built together, with the load-more wrapper around the row adapter.
        // After that a reload only needs a notify on the wrapper.
        if (recyclerAdapter == null || loadMoreAdapter == null) {
            recyclerAdapter = new RecyclerCloudServiceAdapter(mContext, filterCloudServices, true);
            recyclerAdapter.setOnRecyclerCloudClickListener(new RecyclerCloudServiceAdapter.OnCloudClickListener() {
                @Override
                public void request(CloudServiceRoot cloudServiceRoot, int position) {
                    // The row's request button resends the whole root, rebuilt from the current
                    // node list.
                    reQuery(cloudServiceRoot);
                }

                @Override
                public void delete(CloudServiceRoot cloudServiceRoot, int position) {
                    HighlightMessageDialog msg = new HighlightMessageDialog(mContext, null, "确定删除该条云查询记录？", 2);
                    msg.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            dialog.cancel();

                            // The root is taken from the delete argument, and its index is looked
                            // up again when the user confirms.
                            CloudServiceRoot realCloudServiceRoot = cloudServiceRoot;
                            delCloudService(realCloudServiceRoot, filterCloudServices.indexOf(realCloudServiceRoot));
                        }

                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            dialog.cancel();
                        }
                    });
                    msg.setButtonTexts("取消", "确定");
                    msg.show();
                    msg.setSize(0.85, 0.22);
                }

                @Override
                public void onItemClick(CloudServiceRoot cloudServiceRoot, int position) {
                    // Sorts the root's services by state: 1 counts as success and 3 as error, and
                    // any other state is still pending. The loop runs over a CopyOnWriteArrayList
                    // copy, so it sees a fixed snapshot of the list.
                    List<String> successTagList = new ArrayList<>();
                    List<String> errorTagList = new ArrayList<>();
                    CopyOnWriteArrayList<CloudService> cloudServiceList = new CopyOnWriteArrayList<>(filterCloudServices.get(position).getCloudServices());
                    for (CloudService service : cloudServiceList) {
                        if (service.state == 1) {
                            successTagList.add(service.tag);
                        } else if (service.state == 3) {
                            errorTagList.add(service.tag);
                        }
                    }
                    // On the analyse tab, any success opens the analyse detail page for the whole
                    // root. If every service failed, the root is resent. Otherwise the code falls
                    // through to the "still analysing" toast. For example, states [1,0] open the
                    // page, [3,3] resend and [0,3] toast.
                    if (cloudType==1) {
                        if (successTagList.size()>0) {
                            hiddenLayout();
                            mUiMgr.getCloudAnalyseDetailMgr().showLayout();
                            mUiMgr.getCloudAnalyseDetailMgr().setData(filterCloudServices.get(position),false, false, null, null);
                            return;
                        } else if (errorTagList.size() == filterCloudServices.get(position).getCloudServices().size()) {
                            reQuery(filterCloudServices.get(position));
                            return;
                        }
                    } else {
                        if (successTagList.size() > 0) {
                            // Joins the success tags with commas, for example "a" and "b" become
                            // "a,b". Each branch below tests this text by substring, so the branch
                            // order sets the priority when several kinds succeeded.
                            StringBuilder builder = new StringBuilder();
                            for (String t : successTagList) {
                                if (builder.length()>0) {
                                    builder.append(",");
                                }
                                builder.append(t);
                            }
                            hiddenLayout();
                            // Every service whose tag contains the matched text is reloaded by id
                            // and opened with seeCloudDetail. The loop does not stop after the
                            // first match, and a failed reload toasts and stops the whole handler.
                            if (builder.toString().contains("基础查询")) {
                                for (CloudService service : cloudServiceList) {
                                    if (service.tag.contains("基础查询")) {
                                        //获取cloudService
                                        CloudService currentService = new CloudService();
                                        currentService.id = service.id;
                                        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            return;
                                        }
                                        seeCloudDetail(filterCloudServices.get(position),currentService ,CloudMod.Normal,null);
                                    }
                                }
                                return;
                            } else if (builder.toString().contains("专题")) {
                                for (CloudService service : cloudServiceList) {
                                    if (service.tag.contains("专题")) {
                                        //获取cloudService
                                        CloudService currentService = new CloudService();
                                        currentService.id = service.id;
                                        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            return;
                                        }
                                        seeCloudDetail(filterCloudServices.get(position),currentService ,CloudMod.Normal,null);
                                    }
                                }
                                return;
                            } else if (builder.toString().contains("高级查询")) {
                                for (CloudService service : cloudServiceList) {
                                    if (service.tag.contains("高级查询")) {
                                        //获取cloudService
                                        CloudService currentService = new CloudService();
                                        currentService.id = service.id;
                                        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            return;
                                        }
                                        // Advanced and time-series queries pass the root's name to
                                        // seeCloudDetail. The basic and topic branches pass null.
                                        seeCloudDetail(filterCloudServices.get(position),currentService ,CloudMod.Normal,filterCloudServices.get(position).getName());
                                    }
                                }
                                return;
                            } else if (builder.toString().contains("时序查询")) {
                                for (CloudService service : cloudServiceList) {
                                    if (service.tag.contains("时序查询")) {
                                        //获取cloudService
                                        CloudService currentService = new CloudService();
                                        currentService.id = service.id;
                                        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            return;
                                        }
                                        seeCloudDetail(filterCloudServices.get(position),currentService ,CloudMod.Normal,filterCloudServices.get(position).getName());
                                    }
                                }
                                return;
                            }  else {
                                // No known kind matched, so the service whose tag equals the first
                                // success tag exactly is opened, and the handler returns after
                                // that one.
                                for (CloudService service : cloudServiceList) {
                                    if (service.tag.equals(successTagList.get(0))) {
                                        //获取cloudService
                                        CloudService currentService = new CloudService();
                                        currentService.id = service.id;
                                        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                            return;
                                        }
                                        seeCloudDetail(filterCloudServices.get(position),currentService ,CloudMod.Normal,filterCloudServices.get(position).getName());
                                        return;
                                    }
                                }
                                return;
                            }
                        } else if (errorTagList.size() == cloudServiceList.size()) {
                            reQuery(filterCloudServices.get(position));
                            return;
                        }
                    }
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                }

                @Override
                public void changeFavoriteState(CloudServiceRoot cloudServiceRoot, int position) {
                    // The flag is flipped in memory before it is saved. If saving fails, only a
                    // toast reports it, and the row keeps showing the new state.
                    cloudServiceRoot.setFavorite(!cloudServiceRoot.isFavorite());
                    if (!CloudDbManager.getInstance(mContext).updateCloudFavorite(cloudServiceRoot.getRequestId(), cloudServiceRoot.isFavorite(), strErr)) {
                        ToastUtil.showMsg(mContext, "保存收藏状态失败！---" + String.valueOf(strErr));
                    }

                    // With the favourites-only filter applied, an unfavourited row leaves both the
                    // list and the adapter at the same position. Otherwise only that row is
                    // redrawn.
                    if (mShowFavoriteOnly && !cloudServiceRoot.isFavorite()) {
                        filterCloudServices.remove(position);
                        recyclerAdapter.removeItem(position);
                    } else {
                        recyclerAdapter.notifyItemChanged(position);
                    }
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void changeSel(CloudServiceRoot cloudServiceRoot, int position) {

                }

                @Override
                public void onItemLongClick() {
                    // A long press enters the same selection mode as the report button, see
                    // reportView.
                    titleRightTv.setText("全选");
                    titleBackTv.setText("取消");
                    titleBackTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    declareLayout.setVisibility(View.GONE);
                    delLayout.setVisibility(View.VISIBLE);
                    reportView.setVisibility(View.GONE);
                    titleRightIv.setVisibility(View.GONE);

                    recyclerAdapter.updateView(true);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            });
            loadMoreAdapter = new LoadMoreAdapter(recyclerAdapter);
            // Footer row shown while the next page loads. The listener asks loadMoreDatas for the
            // next page.
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMoreDatas();
                }
            });

            recyclerView.setAdapter(loadMoreAdapter);
        } else {
            loadMoreAdapter.notifyDataSetChanged();
        }

        // Keeps load-more on only when a full page came back. For example, 20 rows keep it on, and
        // 7 rows turn it off.
        loadMoreAdapter.setLoadMore(filterCloudServices.size() == PAGE_SIZE);
    }

    private LoadMoreAdapter loadMoreAdapter;
    private int mLoadedPageCount = 0;

    private void loadMoreDatas() {
        // The next page index comes from the number of pages loaded since the last reload.
        // Example: two loaded pages with PAGE_SIZE 20 ask for page 2, the 41st to 60th rows.
        int pageIndex = mLoadedPageCount;
        List<CloudServiceRoot> newCloudServices = new ArrayList<>();

        // Uses the same filters as getDbClouds but writes into a fresh list, so the rows already
        // shown stay until the new ones are appended below.
        if (!CloudDbManager.getInstance(mContext).getRootCloudQuerysFromDb(newCloudServices, mType, mShowFavoriteOnly, search_input_et.getText().toString().trim(), timeSortType, cloudType, pageIndex, PAGE_SIZE, strErr)) {
            ToastUtil.showMsg(mContext, "从数据库中获取云查询数据失败！---" + strErr);
            return;
        }

        // Counted as loaded even when the page comes back empty. The page index only resets in
        // getDbClouds.
        mLoadedPageCount++;
        // For example, a page of 20 rows keeps load-more on, and a page of 13 rows means the end
        // has been reached.
        boolean isStillLoadMore = newCloudServices.size() == PAGE_SIZE;
        if (loadMoreAdapter != null) {
            loadMoreAdapter.loadingComplete();
            // RecyclerView throws IllegalStateException if its adapter data changes while it is
            // computing a layout. In that case the append and the notify are posted to run after
            // the current pass.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.setLoadMore(isStillLoadMore);
                        filterCloudServices.addAll(newCloudServices);

                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.setLoadMore(isStillLoadMore);
                filterCloudServices.addAll(newCloudServices);

                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Routes a row tap by index into filterCloudServices, using the same state rules as the
     * adapter's onItemClick. It also handles the provincial kinds "省级基础", "省级高级" and "省级时序", which
     * it opens through the detail managers directly instead of through seeCloudDetail.
     */
    private void onCloudListItemClick(int position) {
        List<String> successTagList = new ArrayList<>();
        List<String> errorTagList = new ArrayList<>();
        for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
            if (service.state == 1) {
                successTagList.add(service.tag);
            } else if (service.state == 3) {
                errorTagList.add(service.tag);
            }
        }
        if (cloudType == 1) {
            if (successTagList.size() > 0) {
                hiddenLayout();
                mUiMgr.getCloudAnalyseDetailMgr().showLayout();
                mUiMgr.getCloudAnalyseDetailMgr().setData(filterCloudServices.get(position), false, false, null, null);
                return;
            } else if (errorTagList.size() == filterCloudServices.get(position).getCloudServices().size()) {
                reQuery(filterCloudServices.get(position));
                return;
            }
        } else {
            if (successTagList.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String t : successTagList) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(t);
                }
                hiddenLayout();
                if (builder.toString().contains("基础查询")) {
                    for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
                        if (service.tag.contains("基础查询")) {
                            CloudService currentService = new CloudService();
                            currentService.id = service.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(filterCloudServices.get(position), currentService, CloudMod.Normal, null);
                        }
                    }
                    return;
                } else if (builder.toString().contains("省级基础")) {
                    for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
                        if (service.tag.contains("省级基础")) {
                            CloudService currentService = new CloudService();
                            currentService.id = service.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                ToastUtil.showMsg(mContext, "获取省级基础云查询失败！" + strErr.toString());
                                return;
                            }
                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                            mUiMgr.getCloudServiceDetailMgr().setData(filterCloudServices.get(position), currentService, CloudMod.Normal, null, false, false, null, null);
                        }
                    }
                    return;
                } else if (builder.toString().contains("省级高级")) {
                    for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
                        if (service.tag.contains("省级高级")) {
                            CloudService currentService = new CloudService();
                            currentService.id = service.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                ToastUtil.showMsg(mContext, "获取省级高级云查询失败！" + strErr.toString());
                                return;
                            }
                            // The query items come from the service's analyzeType_exchange and
                            // tag, matched against the cloud node list. If any item's display name
                            // contains "多年", the VIP detail page opens with the root's name and
                            // the handler returns. Otherwise the standard detail page opens.
                            List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(currentService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                            hiddenLayout();
                            if (CollectionUtil.isNotEmpty(items)) {
                                for (CloudQueryItem item : items) {
                                    if (item.getDisplayname().contains("多年")) {
                                        mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                        mUiMgr.getCloudVipDetailNewMgr().setData(filterCloudServices.get(position), currentService, CloudMod.Normal, filterCloudServices.get(position).getName(), false, false, null, null);
                                        return;
                                    }
                                }
                            }
                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                            mUiMgr.getCloudServiceDetailMgr().setData(filterCloudServices.get(position), currentService, CloudMod.Normal, null, false, false, null, null);
                        }
                    }
                    return;
                } else if (builder.toString().contains("省级时序")) {
                    for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
                        if (service.tag.contains("省级时序")) {
                            CloudService currentService = new CloudService();
                            currentService.id = service.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                ToastUtil.showMsg(mContext, "获取省级时序云查询失败！" + strErr.toString());
                                return;
                            }
                            List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(currentService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                            hiddenLayout();
                            if (CollectionUtil.isNotEmpty(items)) {
                                for (CloudQueryItem item : items) {
                                    if (item.getDisplayname().contains("多年")) {
                                        mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                        mUiMgr.getCloudVipDetailNewMgr().setData(filterCloudServices.get(position), currentService, CloudMod.Normal, filterCloudServices.get(position).getName(), false, false, null, null);
                                        return;
                                    }
                                }
                            }
                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                            mUiMgr.getCloudServiceDetailMgr().setData(filterCloudServices.get(position), currentService, CloudMod.Normal, null, false, false, null, null);
                        }
                    }
                    return;
                } else if (builder.toString().contains("专题")) {
                    for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
                        if (service.tag.contains("专题")) {
                            CloudService currentService = new CloudService();
                            currentService.id = service.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(filterCloudServices.get(position), currentService, CloudMod.Normal, null);
                        }
                    }
                    return;
                } else if (builder.toString().contains("高级查询")) {
                    for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
                        if (service.tag.contains("高级查询")) {
                            CloudService currentService = new CloudService();
                            currentService.id = service.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(filterCloudServices.get(position), currentService, CloudMod.Normal, filterCloudServices.get(position).getName());
                        }
                    }
                    return;
                } else if (builder.toString().contains("时序查询")) {
                    for (CloudService service : filterCloudServices.get(position).getCloudServices()) {
                        if (service.tag.contains("时序查询")) {
                            CloudService currentService = new CloudService();
                            currentService.id = service.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(currentService, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(filterCloudServices.get(position), currentService, CloudMod.Normal, filterCloudServices.get(position).getName());
                        }
                    }
                }
                // Every success path ends here. If some services succeeded but no tag matches a
                // known kind, nothing opens and no toast is shown.
                return;
            } else if (errorTagList.size() == filterCloudServices.get(position).getCloudServices().size()) {
                reQuery(filterCloudServices.get(position));
                return;
            }
        }
        ToastUtil.showMsg(mContext, "正在分析中，请等待……");
    }

    /**
     * Remembers the root for NewCloudResultBroadcastReceiver. If two query items share a display
     * name, the service counts as multi-year and opens in the VIP detail page with the given name.
     * Otherwise the standard detail page opens with a null name. For example, names [A,B,A] repeat
     * at the third item and go to VIP, while [A,B] go to the standard page.
     */
    private void seeCloudDetail(CloudServiceRoot srcCloudServiceRoot, CloudService cloudService, CloudMod mod, String name) {
        currentCloudServiceRoot = srcCloudServiceRoot;

        boolean isMultiYearMonitor = false;
        List<CloudQueryItem> items2 = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cloudService.tag, mApp.getCloudNodeList());
        if (CollectionUtil.isNotEmpty(items2)) {
            List<String> items = new ArrayList<>();
            for (CloudQueryItem item : items2) {
                String tabName = item.getDisplayname();
                if (!items.contains(tabName)) {
                    items.add(tabName);
                } else {
                    isMultiYearMonitor = true;
                    break;
                }
            }
        }
        if (isMultiYearMonitor) {
            mUiMgr.getCloudVipDetailNewMgr().showLayout();
            mUiMgr.getCloudVipDetailNewMgr().setData(srcCloudServiceRoot, cloudService, mod, name,false, false, null, null);
        } else {
            mUiMgr.getCloudServiceDetailMgr().showLayout();
            mUiMgr.getCloudServiceDetailMgr().setData(srcCloudServiceRoot, cloudService, mod, null,false, false, null, null);
        }
    }

    /**
     * Opens the standard detail page with the overload that takes no root, passing the service and
     * mode and a null name. The name argument is not used.
     */
    private void refreshCloudDetail(CloudService cloudService, CloudMod mod, String name) {
        List<CloudQueryItem> items2 = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cloudService.tag, mApp.getCloudNodeList());
        if (CollectionUtil.isNotEmpty(items2)) {
            List<String> items = new ArrayList<>();
            for (CloudQueryItem item : items2) {
                String tabName = item.getDisplayname();
                if (!items.contains(tabName)) {
                    items.add(tabName);
                } else {
                    break;
                }
            }
        }
        mUiMgr.getCloudServiceDetailMgr().showLayout();
        mUiMgr.getCloudServiceDetailMgr().setData(cloudService, mod, null,false, false, null, null);
    }

    /**
     * Needs an online login and a network connection. It clears NEED_LOOP_NEW_CLOUD_RESULT while
     * the sync runs, and every end path of the sync sets it back to true.
     */
    private void getAllClouds() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        NEED_LOOP_NEW_CLOUD_RESULT = false;
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                mSynAllCloudServices.clear();
                List<CloudService> allCloudServices = new ArrayList<>();

                List<CloudService> cloudAnalyseServices = new ArrayList<>();
                // Analyse results (1) are fetched first. The && means query results (0) are
                // fetched only if that call succeeded. Query results are placed ahead of analyse
                // results, and m_bResult carries the combined outcome to the SERVER_GET_ALL_CLOUD
                // case.
                m_bResult = mApp.getSurveyLogic().getPureCloudResult(cloudAnalyseServices, 1, strErr);
                m_bResult = m_bResult && mApp.getSurveyLogic().getPureCloudResult(allCloudServices, 0, strErr);
                mSynAllCloudServices.addAll(allCloudServices);
                mSynAllCloudServices.addAll(cloudAnalyseServices);

                mHandler.sendEmptyMessage(SERVER_GET_ALL_CLOUD);
            }
        }).start();
    }

    private void getNewCloudResult() {
        // Starts the poll loop on a new thread, but only while online with a network connection.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            new Thread(cloudResultPollTask).start();
        }
    }

    /**
     * True when at least one listed root has state 0, that is, a root still waiting for results.
     * It returns false for an empty or null list, so polling then skips the server call.
     */
    private boolean needRequest() {
        if (filterCloudServices != null && filterCloudServices.size() > 0) {
            for (CloudServiceRoot root : filterCloudServices) {
                if (root.getState() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean NEED_LOOP_NEW_CLOUD_RESULT = true;
    /**
     * Each run asks the server for results only when needRequest is true and the app is online. If
     * new results arrived, GET_NEW_CLOUD_RESULT is sent. The run then reposts itself on mHandler
     * every 20 * 1000 ms, that is 20 s, so every run after the first executes on mHandler's
     * thread.
     */
    Runnable cloudResultPollTask = new Runnable() {
        @Override
        public void run() {

            if (needRequest() && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                List<CloudService> cloudServices = new ArrayList<>();
                boolean bResult = mApp.getSurveyLogic().getCloudResult(cloudServices, strErr);

                if (bResult) {
                    if (cloudServices.size() > 0) {
                        mHandler.sendEmptyMessage(GET_NEW_CLOUD_RESULT);
                    }
                }
            }
            mHandler.postDelayed(cloudResultPollTask, 20 * 1000);
        }
    };

    /**
     * Shows the shared progress dialog, creating it if needed, and runs a RetryRequestTask with
     * this page and the service on a worker thread.
     */
    private void reQuery(CloudService cloudService, int position) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new RetryRequestTask(this, cloudService));
    }

    /**
     * Rebuilds the root with one service per node of the tab's node list, then resends the
     * services. Shared request data comes from the first stored service, which is reloaded from
     * the database. On success every service is reset to pending and saved, and the list is
     * re-sorted.
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot) {
        List<CloudNode> nodes = cloudType == 0 ? mApp.getCloudNodeList() : mApp.getAnalyseNodeList();
        String noTip = cloudType == 0 ? mContext.getResources().getString(R.string.no_cloud_query_item_tips) : mContext.getResources().getString(R.string.no_cloud_analyse_item_tips);

        // A null root, a root with no services or an empty node list ends with the tab's "no
        // items" tip.
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices()) || CollectionUtil.isEmpty(nodes)) {
            ToastUtil.showMsg(mContext, noTip);
            return;
        }

        // Only the first stored service is reloaded by id. Its shape, request id, bh, mode, owner
        // ids and favourite flag are copied onto every rebuilt service below.
        CloudService firstService = new CloudService();
        firstService.id = cloudServiceRoot.getCloudServices().get(0).id;
        if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(firstService, strErr)) {
            ToastUtil.showMsg(mContext, "无法重启请求：" + strErr);
            return;
        }

        List<CloudService> cloudServices = CloudUtil.getCloudServicesFromNodes(nodes);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, noTip);
            return;
        }

        // Tags keep their old ids, and new tags get a random UUID. For example, stored tags [A,B]
        // with nodes [A,C] give A its old id and C a new UUID. B is dropped, because
        // setCloudServices replaces the whole list.
        for (CloudService dstCloudService : cloudServices) {
            boolean bFound = false;
            for (CloudService srcService : cloudServiceRoot.getCloudServices()) {
                if (dstCloudService.tag.equals(srcService.tag)) {
                    dstCloudService.id = srcService.id;
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                dstCloudService.id = UUID.randomUUID().toString();
            }

            dstCloudService.requestId = firstService.requestId;
            dstCloudService.bh = firstService.bh;

            // Pads request result images of 530 by 426. Other devices keep the size CloudUtil set.
            if (PhoneUtil.isPad(mContext)) {
                dstCloudService.picWidth = 530;
                dstCloudService.picHeight = 426;
            }

            dstCloudService.type = firstService.type;
            dstCloudService.isCoorTrans = firstService.isCoorTrans;
            dstCloudService.shape = firstService.shape;
            dstCloudService.wkt = GeometryUtil.getWktFromWkb(dstCloudService.shape);
            dstCloudService.mj = firstService.mj;
            dstCloudService.radius = firstService.radius;
            dstCloudService.centerLat = firstService.centerLat;
            dstCloudService.centerLon = firstService.centerLon;
            dstCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            dstCloudService.mod = firstService.mod;
            dstCloudService.fromId = firstService.fromId;
            dstCloudService.shareId = firstService.shareId;
            dstCloudService.isFavorite = firstService.isFavorite;
            // The chosen analyse types are cleared, so the resend starts without a previous
            // choice.
            dstCloudService.analyzeType_choose = "";
            dstCloudService.typeMark = firstService.typeMark;
        }

        cloudServiceRoot.setCloudServices(cloudServices);

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        // Showing a dialog for a finishing activity can throw, so in that case the method stops
        // before the worker starts.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // First pass: each service must have a query shape. A missing one is filled from
                // the database record. If it is still empty, the user is told and the whole resend
                // stops before any request is sent. Services reloaded from the database also get a
                // nodeId looked up by tag when theirs is empty.
                for (CloudService service : cloudServiceRoot.getCloudServices()) {
                    if (TextUtils.isEmpty(service.wkt)) {
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
                            service.wkt = GeometryUtil.getWktFromWkb(service.shape);
                        }
                        if (TextUtils.isEmpty(service.wkt)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ActivityUtil.isActivityFinishing(mContext)){
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                                }
                            });
                            return;
                        }
                    }
                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
                        if (TextUtils.isEmpty(service.nodeId)) {
                            service.nodeId = CloudUtil.getNodeIdByTag(service.tag, nodes);
                        }
                    }
                }

                boolean isStateSuccess = true;
                boolean bRet;
                // Second pass: submits each service in turn. The server reports the region code,
                // the place name and the new id through the StringBuffer arguments, and the loop
                // stops at the first failure, leaving later services unsent.
                for (CloudService service : cloudServiceRoot.getCloudServices()) {
                    StringBuffer regionCode = new StringBuffer();
                    StringBuffer name = new StringBuffer();
                    StringBuffer id = new StringBuffer();
                    SurveyLogic logic = mApp.getSurveyLogic();
                    String request = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = logic.addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark,
                            service.bh, request, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), regionCode, name, id, strErr);
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ActivityUtil.isActivityFinishing(mContext)){
                                    return;
                                }
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + String.valueOf(strErr), 4000);
                            }
                        });
                        isStateSuccess = false;
                        break;
                    }

                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // The region name is set only when the code is found in the user database. The
                    // code and the place name are always stored.
                    bRet = UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, strErr);
                    if (bRet) {
                        service.regionName = countyInfo.name;
                    }
                    service.regionCode = regionCode.toString();
                    service.locationName = name.toString();
                    // The old local row is deleted under the old id before service.id is replaced
                    // by the server id. After the replacement the old id would be lost.
                    bRet = CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr);
                    if (bRet) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    }
                    service.id = id.toString();
                }

                if (isStateSuccess) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtil.isActivityFinishing(mContext)){
                                return;
                            }
                            mProgressDialog.dismiss();
                            // Marks each resent service as pending (state 0) with a fresh request
                            // time and no result time, and saves it as a new row.
                            for (CloudService service : cloudServiceRoot.getCloudServices()) {
                                service.state = 0;
                                service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                service.resultTime = "";
                                service.analyzeType_choose = "";
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                            }
                            // Compares the second argument with the first, so the latest request
                            // time sorts first. The root then takes that time as its own.
                            Collections.sort(cloudServiceRoot.getCloudServices(), new Comparator<CloudService>() {
                                @Override
                                public int compare(CloudService cloudService, CloudService t1) {
                                    return StringUtil.getString(t1.requestTime, "null", "").compareTo(StringUtil.getString(cloudService.requestTime, "null", ""));
                                }
                            });
                            cloudServiceRoot.setTime(cloudServiceRoot.getCloudServices()
                                    .get(0).requestTime);

                            // Re-sorts the list with the active header sort, as sortCloudServices
                            // does, because the root's time has changed.
                            if (SortType.Asc == bhSortType) {//按BH升序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, !IsSortTime));
                            } else if (SortType.Desc == bhSortType) {//按BH降序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, !IsSortTime));
                            }
                            if (SortType.Asc == timeSortType) {//按时间升序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, IsSortTime));
                            } else if (SortType.Desc == timeSortType) {//按时间降序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, IsSortTime));
                            }

                            recyclerAdapter.updateData(filterCloudServices);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Resends the root's existing services without rebuilding them from the node list. The node id
     * lookup always uses the cloud node list, whichever tab is active. The success path matches
     * reQuery(CloudServiceRoot), but it does not clear the chosen analyse types, does not re-sort
     * the services or update the root's time, and does not check whether the activity is
     * finishing.
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, int position) {
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无查询项");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                for (CloudService service : cloudServiceRoot.getCloudServices()) {
                    if (TextUtils.isEmpty(service.wkt)) {
                        if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
                            service.wkt = GeometryUtil.getWktFromWkb(service.shape);
                        }
                        if (TextUtils.isEmpty(service.wkt)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                                }
                            });
                            // Here a service with no shape only leaves this first loop. The
                            // submission loop below still runs.
                            break;
                        }
                    }
                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(service, strErr)) {
                        if (TextUtils.isEmpty(service.nodeId)) {
                            service.nodeId = CloudUtil.getNodeIdByTag(service.tag, mApp.getCloudNodeList());
                        }
                    }
                }

                boolean isStateSuccess = true;
                boolean bRet;
                for (CloudService service : cloudServiceRoot.getCloudServices()) {
                    StringBuffer regionCode = new StringBuffer();
                    StringBuffer name = new StringBuffer();
                    StringBuffer id = new StringBuffer();
                    SurveyLogic logic = mApp.getSurveyLogic();
                    String request = CloudUtil.changeNotArrayDateToJson(service);
                    m_bResult = logic.addNewCloudQuery(service.id, service.nodeId, service.requestId, service.tag, service.typeMark,
                            service.bh, request, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), regionCode, name, id, strErr);
                    if (!m_bResult) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + String.valueOf(strErr), 4000);
                            }
                        });
                        isStateSuccess = false;
                        break;
                    }

                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    bRet = UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, strErr);
                    if (bRet) {
                        service.regionName = countyInfo.name;
                    }
                    service.regionCode = regionCode.toString();
                    service.locationName = name.toString();
                    bRet = CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr);
                    if (bRet) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                    }
                    service.id = id.toString();
                }

                if (isStateSuccess) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            for (CloudService service : cloudServiceRoot.getCloudServices()) {
                                service.state = 0;
                                service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                service.resultTime = "";
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                            }

                            if (SortType.Asc == bhSortType) {//按BH升序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, !IsSortTime));
                            } else if (SortType.Desc == bhSortType) {//按BH降序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, !IsSortTime));
                            }
                            if (SortType.Asc == timeSortType) {//按时间升序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(true, IsSortTime));
                            } else if (SortType.Desc == timeSortType) {//按时间降序排序
                                Collections.sort(filterCloudServices, new CloudServiceRootComparator(false, IsSortTime));
                            }

                            recyclerAdapter.updateData(filterCloudServices);
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_RESULT_FAIL:
                    // A silent refresh only logs. Otherwise the dialog or the pull spinner is
                    // stopped and the error is shown, and the list is still reloaded afterwards.
                    if (refreshType != RefreshType.Refresh_silent) {
                        if (refreshType == RefreshType.Refresh_progress) {
                            mProgressDialog.dismiss();
                        } else if (refreshType == RefreshType.Refresh_pull) {
                            srl.setRefreshing(false);
                            refreshTv.setText("下拉刷新");
                        }
                        ToastUtil.showMsg(mContext, "获取云查询和云分析结果失败！---" + String.valueOf(strErr));
                    }
                    LogUtils.e("haha", "获取云查询结果失败！---" + strErr);
                    break;
                case DOWNLOAD_INIT_FAIL:
                    if (refreshType != RefreshType.Refresh_silent) {
                        if (refreshType == RefreshType.Refresh_progress) {
                            mProgressDialog.dismiss();
                        } else if (refreshType == RefreshType.Refresh_pull) {
                            srl.setRefreshing(false);
                            refreshTv.setText("下拉刷新");
                        }
                        ToastUtil.showMsg(mContext, "初始化云查询数据库失败！---" + String.valueOf(strErr));
                    }
                    LogUtils.e("haha", "初始化云查询数据库失败！---" + strErr);
                    return;
                case DOWNLOAD_IMPORT_FAIL:
                    // Silent refreshes return at once. The others stop their indicator and toast,
                    // and no reload follows.
                    if (refreshType == RefreshType.Refresh_silent) {
                        return;
                    } else if (refreshType == RefreshType.Refresh_progress) {
                        mProgressDialog.dismiss();
                    } else if (refreshType == RefreshType.Refresh_pull) {
                        srl.setRefreshing(false);
                        refreshTv.setText("下拉刷新");
                    }
                    ToastUtil.showMsg(mContext, "导出云查询数据失败！---" + strErr);
                    return;
                case DOWNLOAD_FAIL:
                    if (refreshType != RefreshType.Refresh_silent) {
                        if (refreshType == RefreshType.Refresh_progress) {
                            mProgressDialog.dismiss();
                        } else if (refreshType == RefreshType.Refresh_pull) {
                            srl.setRefreshing(false);
                            refreshTv.setText("下拉刷新");
                        }
                        ToastUtil.showMsg(mContext, "下载云查询结果失败！---" + String.valueOf(strErr));
                    }
                    LogUtils.e("haha", "下载云查询结果失败！---" + strErr);
                    break;
                case REPORT_CLOUD_FAIL:
                    // Stops the indicator and logs the error without a toast or a reload, whatever
                    // the refresh type.
                    if (refreshType == RefreshType.Refresh_progress) {
                        mProgressDialog.dismiss();
                    } else if (refreshType == RefreshType.Refresh_pull) {
                        srl.setRefreshing(false);
                        refreshTv.setText("下拉刷新");
                    }
                    LogUtils.e("haha", "向服务器确认已查收云查询结果失败！---" + strErr);
                    return;
                case REPORT_CLOUD_SUCCESS:
                    if (refreshType == RefreshType.Refresh_progress) {
                        mProgressDialog.dismiss();
                    } else if (refreshType == RefreshType.Refresh_pull) {
                        srl.setRefreshing(false);
                        refreshTv.setText("下拉刷新");
                    }

                    // Any text left in strErr is shown even though the report succeeded. The new
                    // ids in msg.obj are then broadcast as "new.cloud.result", which makes
                    // NewCloudResultBroadcastReceiver reload and refresh an open detail page.
                    if (strErr.length() > 0) {
                        ToastUtil.showMsg(mContext, strErr.toString());
                    }

                    ArrayList<String> newCloudIds = (ArrayList<String>) msg.obj;
                    Intent cloudServiceIntent = new Intent("new.cloud.result");
                    cloudServiceIntent.putStringArrayListExtra("ids", newCloudIds);
                    mContext.sendBroadcast(cloudServiceIntent);
                    break;
                case GET_NEW_CLOUD_RESULT:
                    // New results found by polling open UpdateTaskActivity with the new-cloud
                    // action as the state extra.
                    Intent intent = new Intent(mContext, UpdateTaskActivity.class);
                    intent.putExtra("state", String.valueOf(PubDef.MessageAction.ACTION_CLOUD_NEW));
                    mContext.startActivity(intent);
                    return;
                case DEL_CLOUD:
                    // delCloudService always creates mProgressDialog before it sends this message,
                    // so the dialog exists here.
                    mProgressDialog.dismiss();
                    if (msg.arg2 == 1) {
                        CloudServiceRoot cloudServiceRoot = (CloudServiceRoot) msg.obj;
                        if (recyclerAdapter != null && loadMoreAdapter != null) {
                            int position = filterCloudServices.indexOf(cloudServiceRoot);
                            // On success the root's current row is found by identity, removed
                            // from the list and then from the adapter. Nothing is removed if the
                            // root is no longer listed or the adapters were destroyed in the
                            // meantime.
                            if (position >= 0) {
                                filterCloudServices.remove(position);
                                recyclerAdapter.removeItem(position);
                            }

                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // On failure the list is left unchanged, and the error text comes from the
                        // message data that delCloudService filled.
                        ToastUtil.showMsg(mContext, "删除云查询记录失败！---" + msg.getData().getString("err"));
                    }
                    return;
                case SERVER_GET_ALL_CLOUD:
                    if (m_bResult) {
                        if (CollectionUtil.isNotEmpty(mSynAllCloudServices)) {
                            List<CloudService> deleteServices = new ArrayList<>();
                            // Iterates backwards so that removing an entry does not skip the next
                            // one. For example, [a, b(deleted), c] checks c, then removes b, and
                            // leaves [a, c]. Removed entries are then deleted from the local
                            // database in one call.
                            for (int i = mSynAllCloudServices.size() - 1; i >= 0; i--) {
                                CloudService service = mSynAllCloudServices.get(i);
                                if (service != null) {
                                    if (service.isDeleted == 1) {
                                        deleteServices.add(service);
                                        mSynAllCloudServices.remove(service);
                                    }
                                }
                            }

                            if (CollectionUtil.isNotEmpty(deleteServices)) {
                                if (!CloudDbManager.getInstance(mContext).delCloudServicesFromDb(deleteServices, strErr)) {
                                    Log.e("haha", "handleMessage: " + strErr);
                                }
                            }

                            // The fetch dialog is closed and set to null before synCloud opens its
                            // own progress dialog. With nothing left to sync, polling is resumed
                            // and "同步完成" is shown.
                            if (CollectionUtil.isNotEmpty(mSynAllCloudServices)) {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }

                                synCloud();
                            }else{
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                NEED_LOOP_NEW_CLOUD_RESULT = true;
                                ToastUtil.showMsg(mContext, "同步完成");
                            }
                        } else {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            NEED_LOOP_NEW_CLOUD_RESULT = true;
                            ToastUtil.showMsg(mContext, "无同步云查询数据");
                        }
                    } else {
                        NEED_LOOP_NEW_CLOUD_RESULT = true;
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        ToastUtil.showMsg(mContext, "获取云查询数据失败：" + strErr);
                    }
                    return;
                default:
                    return;
            }

            // Shared tail of the break cases: reread the first page so the list matches the
            // database again.
            getDbClouds();
        }
    };

    /**
     * Shared by delete, resend and fetch. Delete and resend create it on demand, while the sync
     * paths dismiss it and set it to null so the next user builds a fresh one.
     */
    ProgressDialog mProgressDialog;
    /**
     * Downloads the result of each service in mSynAllCloudServices on a worker thread. Query
     * results (typeMark 0) arrive as a database file that is imported, and analyse results
     * (typeMark 1) arrive as a PDF. Each item advances the export dialog, and reaching the total
     * closes the dialog, reloads the list and reports failures. Offline or without a network, it
     * only resumes polling and toasts.
     */
    private void synCloud() {
        if (!mApp.isOnlineLogin()) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (uploadDialog == null) {
            uploadDialog = new DataExportDialog(mContext);
        }
        uploadDialog.setShowTitleBar(false);
        uploadDialog.setUploading(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        if (mSynAllCloudServices != null) {
            // The total is the number of services to sync. updateDialogProgress treats a count
            // equal to it as the end.
            uploadDialog.setMaxProgress(mSynAllCloudServices.size());
        }
        uploadDialog.setIntFormat(new DecimalFormat("#0.0"));
        uploadDialog.setTitle("数据同步");
        uploadDialog.show();
        uploadDialog.setDescriptionText("数据同步中...");

        // Counters are reset and the dialog drawn at zero before the thread starts. Because the
        // list is never empty here, the first updateDialogProgress call does not count as
        // finished.
        mSynedNum = 0;
        mSynFailNum = 0;
        updateDialogProgress(mSynedNum);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIsSyning = true;
                if (mSynAllCloudServices != null && mSynAllCloudServices.size() > 0) {
                    for (int i = 0; i < mSynAllCloudServices.size(); i++) {
                        // Checked on every item. After a cancel the remaining items do nothing and
                        // the count stops short of the total, so the finish path never runs and
                        // the cancel listener reloads instead.
                        if (mIsSyning) {
                            Log.i("haha", "云查询同步中: " + i);

                            CloudService service = mSynAllCloudServices.get(i);
                            if (service != null) {
                                if (service.typeMark == 0) {
                                    TextUtils.isEmpty(service.url);
                                }

                                // The basic record is saved before any download, so the row exists
                                // locally even when the download fails or the network drops.
                                CloudDbManager.getInstance(mContext).addCloudBasicInfoToDb(service, strErr);

                                if (ConnectUtil.isNetworkConnected(mContext)) {
                                    if (service.typeMark == 0) {
                                        // && binds tighter than ||. The stored URL is used when it
                                        // is not empty and not the text "null". Otherwise a URL is
                                        // fetched from the server and written into service.url. An
                                        // empty fetched URL skips the item without counting it as
                                        // failed.
                                        if (!TextUtils.isEmpty(service.url) && !"null".equals(service.url) || !TextUtils.isEmpty(service.url = mApp.getSurveyLogic().getCloudServiceDbUrl(service.requestId, service.tag, strErr))) {
                                            if (mApp.getSurveyLogic().downloadCloudResult(service.id, service.url, strErr)) {
                                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
                                                    long size = 0;
                                                    try {
                                                        size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db");
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // A non-empty CLOUD_TEMP_PATH/<id>.db is imported.
                                                    // An empty one, or one whose size could not be read,
                                                    // marks the service with state 3. A failed download
                                                    // or import is counted and reported at the end.
                                                    if (size != 0) {
                                                        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", strErr)) {
                                                            mSynFailNum++;
                                                        }
                                                    } else {
                                                        service.state = 3;
                                                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service, strErr)) {
                                                            Log.e("haha", "run: " + strErr);
                                                        }
                                                    }
                                                }
                                            } else {
                                                mSynFailNum++;
                                            }
                                        }
                                    } else if (service.typeMark == 1) {
                                        // The PDF is saved under
                                        // USER_PATH/cloud/pdf/<requestId>/<id>/.
                                        String path = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf" + File.separator + service.requestId + File.separator + service.id + File.separator;
                                        String name = service.bh;
                                        // A numeric bh below the last analyse bh plus 2 gets a
                                        // "NO." prefix, then the tag and "p.pdf" follow. For
                                        // example, bh "5" with a last bh of 10 gives "NO.5" + tag
                                        // + "p.pdf", while bh "15" stays "15" + tag + "p.pdf".
                                        if (StringUtil.isNumeric(service.bh) && Integer.valueOf(service.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2)
                                            name = "NO." + service.bh;
                                        name += service.tag + "p.pdf";
                                        if (mApp.getSurveyLogic().downloadCloudAnalysePdf(path, name, 1, service.requestId, service.tag, strErr)) {
                                            service.pdfPath = path + name;
                                            if (FileUtil.isFileExist(service.pdfPath)) {
                                                long size = 0;
                                                try {
                                                    size = FileUtil.getFileSize(service.pdfPath);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                // A non-empty PDF marks the service done (state 1)
                                                // and saves its path. An empty file marks it failed
                                                // (state 3). Unlike the database file path, a failed
                                                // PDF download is not counted in mSynFailNum.
                                                if (size != 0) {
                                                    if (!TextUtils.isEmpty(StringUtil.getString(service.pdfPath, "null", ""))) {
                                                        service.state = 1;
                                                        CloudDbManager.getInstance(mContext).updateCloudAnalyze(service, strErr);
                                                    } else {
                                                        service.state = 3;
                                                        CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service, strErr);
                                                    }
                                                } else {
                                                    service.state = 3;
                                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service, strErr)) {
                                                        Log.e("haha", "run: " + strErr);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Counts every item that was processed, whether it succeeded, failed
                            // or was skipped, so the progress reaches the total whenever no cancel
                            // happens.
                            mSynedNum += 1;
                            updateDialogProgress(mSynedNum);
                        }
                    }
                }
            }
        }).start();
        // Registered after the thread starts. A cancel resumes polling, stops the loop, closes the
        // dialog and reloads silently.
        uploadDialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NEED_LOOP_NEW_CLOUD_RESULT = true;
                mIsSyning = false;
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                initData(RefreshType.Refresh_silent);
            }
        });
    }

    /**
     * Syncs only the given result ids. They are joined into one comma-separated string, the server
     * returns a database URL for each, and each file is downloaded and imported. If the server
     * call fails, no progress is posted and the dialog stays until it is cancelled.
     */
    private void synCurrentCloud(List<String> ids) {
        if (!mApp.isOnlineLogin()) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            NEED_LOOP_NEW_CLOUD_RESULT = true;
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (uploadDialog == null) {
            uploadDialog = new DataExportDialog(mContext);
        }
        uploadDialog.setShowTitleBar(false);
        uploadDialog.setUploading(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        if (mSynAllCloudServices != null) {
            // The maximum is the number of ids requested, while later progress is measured against
            // the number of entries the server returned.
            uploadDialog.setMaxProgress(ids.size());
        }
        uploadDialog.setIntFormat(new DecimalFormat("#0.0"));
        uploadDialog.setTitle("数据同步");
        uploadDialog.show();
        uploadDialog.setDescriptionText("数据同步中...");

        mSynedNum = 0;
        updateDialogProgress(mSynedNum, ids);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SynCloudBean> cloudBeans = new ArrayList<>();
                StringBuffer idsSb = new StringBuffer();
                for (String id : ids) {
                    idsSb.append(id);
                    idsSb.append(",");
                }
                String realIds = null;
                // Drops the trailing comma, so ["a","b"] becomes "a,b". An empty id list leaves
                // realIds null.
                if (idsSb.toString().endsWith(",")) {
                    realIds = idsSb.substring(0, idsSb.length() - 1);
                }

                m_bResult = mApp.getSurveyLogic().getCloudDbUrlbyCloudIds(realIds, cloudBeans, strErr);
                if (m_bResult) {
                    mIsSyning = true;
                    if (CollectionUtil.isNotEmpty(cloudBeans)) {
                        for (int i = 0; i < cloudBeans.size(); i++) {
                            if (mIsSyning) {
                                Log.i("haha", "云查询同步中: " + i);

                                SynCloudBean service = cloudBeans.get(i);
                                if (service != null) {
                                    // Entries without a URL or an id are skipped, but they are
                                    // still counted as processed below.
                                    if (!TextUtils.isEmpty(service.dbUrl) && !TextUtils.isEmpty(service.id)) {
                                        if (ConnectUtil.isNetworkConnected(mContext)) {
                                            if (mApp.getSurveyLogic().downloadCloudResult(service.id, service.dbUrl, strErr)) {
                                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
                                                    long size = 0;
                                                    try {
                                                        size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db");
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (size != 0) {
                                                        CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db", strErr);
                                                    } else {
                                                        // An empty downloaded file marks that id as failed
                                                        // (state 3) in the local database.
                                                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(service.id, 3, strErr)) {
                                                            Log.e("haha", "run: " + strErr);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                mSynedNum += 1;
                                updateDialogProgress(mSynedNum, cloudBeans);
                            }
                        }
                    }
                }

            }
        }).start();
        uploadDialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NEED_LOOP_NEW_CLOUD_RESULT = true;
                mIsSyning = false;
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                initData(RefreshType.Refresh_silent);
            }
        });
    }

    private DataExportDialog uploadDialog;

    /**
     * Variant of updateDialogProgress for the plain ProgressDialog, posted to the UI thread. It
     * shows "synced/total". When progress equals the sync list size, it resumes polling and, 500
     * ms later, closes the dialog, reloads silently and toasts.
     */
    private void updateProgress(int progress) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(progress);

                    String tips = String.format("正在同步第%s/%s条记录……", mSynedNum, mSynAllCloudServices.size());
                    mProgressDialog.setMessage(tips);
                }

                if (progress == mSynAllCloudServices.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }

                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, "同步完成");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Posted to the UI thread because the sync worker calls it. When progress equals the sync list
     * size, polling resumes and, 500 ms later, the dialog closes, the list reloads and the toast
     * reports the failure count with the last error. For example, 10 items with 2 failures give
     * "同步完成，2条记录同步失败：" plus that error.
     */
    private void updateDialogProgress(int progress) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.updateProgress(progress, mSynAllCloudServices.size());
                }
                if (progress == mSynAllCloudServices.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }

                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, mSynFailNum > 0 ? "同步完成，" + mSynFailNum + "条记录同步失败：" + strErr : "同步完成");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Same finish logic as the single-argument version, but measured against the given list's size
     * and with a plain completion toast.
     */
    private void updateDialogProgress(int progress, List<?> ids) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadDialog != null) {
                    uploadDialog.updateProgress(progress, ids.size());
                }
                if (progress == ids.size()) {
                    NEED_LOOP_NEW_CLOUD_RESULT = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }

                            initData(RefreshType.Refresh_silent);
                            ToastUtil.showMsg(mContext, "同步完成");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Needs online login and a network connection. The server delete runs first, and the local
     * delete runs only if the server delete succeeded. The combined result goes through a
     * DEL_CLOUD message that carries the root in obj, its index in arg1, 1 for success in arg2
     * and the error text in its data.
     */
    private void delCloudService(CloudServiceRoot rootCloudService, int position) {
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
        mProgressDialog.setTitle("删除中");
        mProgressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each deletion has its own error buffer instead of the shared strErr.
                // Multi-select can start several deletions at once, and their messages would
                // otherwise mix.
                StringBuffer delErr = new StringBuffer();
                boolean bResult = mApp.getSurveyLogic().delRootCloudServiceFromServer(rootCloudService.getRequestId(), rootCloudService.getTypeMark(), delErr);
                if (bResult) {
                    bResult = CloudDbManager.getInstance(mContext).delRootCloudServiceFromDb(rootCloudService.getRequestId(), delErr);
                }

                final Message message = new Message();
                message.obj = rootCloudService;
                message.what = DEL_CLOUD;
                // arg1 carries the index at the time of the call, but the DEL_CLOUD case finds the
                // row again by identity, because earlier deletions may have shifted it.
                message.arg1 = position;
                message.arg2 = bResult ? 1 : 0;
                message.getData().putString("err", delErr.toString());
                mHandler.sendMessage(message);
            }
        }).start();
    }
}
