/*
 * Runs the patrol photo page for one patrol task. It lists photo records (galleries) page by page
 * from the local database and refreshes them with drone times and step states from the server. A
 * second tab pages sign-in dates from the server. The page also sorts, filters and searches,
 * creates a record at the current location after a zone check and sign-in, deletes records, shares
 * an archive PDF, and runs a full or incremental cloud sync. setTaskData must run after
 * showLayout, because it supplies the patrol task and period that switchSignTab, loadSignInDates
 * and every list query read. Database and server calls share errorBuffer, and work off the main
 * thread comes back to it before touching views; sync uploads run one gallery at a time, with a
 * worker waiting on this object until mainHandler releases it.
 */
package com.garralin.cloudquery_leader.patrol;

import app.recycler.LoadMoreAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FileInfo;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db2.OperRecordDb;
import app.db2.TaskDao;
import app.db2.UptmpDbManager;

import configtask.adapters.EnumFilterAdapter;


import app.ui.picker.TaskLocAdapter;

import app.util.FileUtil2;

import com.garralin.cloudquery_leader.util.ClickCallback;

// 巡查拍照布局类
public class PatrolQuickSnapMgr extends BaseLayout implements View.OnClickListener {

    /**
     * Formats the millisecond lastModifyTime of each list row as date plus hours and minutes.
     * SimpleDateFormat is not thread-safe; in this file it is used only while binding rows on the
     * main thread.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Root of the inflated page. Null means the page was never built or destroyLayout ran;
     * addLayout then inflates a fresh one and registers the task change receiver again.
     */
    private ViewGroup contentView;
    // 标题
    private LinearLayout titleBackLayout;// 标题返回按钮
    private TextView titleBackText;
    private TextView titleText;// 标题文字
    private ImageView titlePersonalImage;// 标题个人图标
    private TextView titleRightText;// 标题右侧文字
    private GwEditText searchEdit;// 按名称检索编辑框
    private TextView searchText;// 按名称检索搜索按钮

    private View mainView;// 主要布局
    private TextView photoTabText;// 巡查拍照tab
    private TextView signTabText;// 签到tab
    private View patrolSignView;
    private View bottomQuickLayout;// 底部按钮布局
    private RelativeLayout taskAllTab;// 全部tab按钮
    private RelativeLayout snapMyTab;// 我的tab按钮
    private RelativeLayout taskTab;// 任务tab按钮
    private RelativeLayout shareTab;// 分享tab按钮
    /**
     * The four list tabs in the order initUI adds them; a tab click selects the clicked one and
     * deselects the other three.
     */
    private List<View> tabViews = new ArrayList<>();
    private LinearLayout snapNameLayout;// 按名称排序
    private LinearLayout snapTimeLayout;// 按时间排序
    private ImageView sortNameImage;// 名称排序升降序图标
    private TextView timeText;// 按时间排序文字
    private ImageView sortTimeImage;// 时间排序升降序图标
    private LinearLayout snapFilterLayout;// 高级筛选
    private ImageView filterImage;// 高级筛选图标
    private TextView filterText;// 高级筛选文字
    private TextView filterNumText;// 筛选结果数量
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView snapRecycler;
    private LinearLayout newUpLayout;// 新增和提交布局
    private LinearLayout newAddSnapLayout;// 新增按钮
    private TextView newAddNameText;// 新增文字
    private LinearLayout upCloudSnapLayout;// 提交按钮
    private TextView upCloudNameText;// 提交按钮文字
    private LinearLayout deleteLayout;// 删除布局
    // 离线提示
    private View offlineTipsView;
    // 高级筛选布局
    private FrameLayout filterFrame;
    private LinearLayout filterParentLayout;
    private LinearLayout updateStatusLayout;// 更新状态布局
    private LinearLayout collectStatusLayout;// 收藏状态布局
    private ImageView collectStatusImage;// 收藏状态图标
    private ImageView collectStatusImage2;// 收藏状态图标
    private LinearLayout tjztLayout;// 提交状态布局
    private ImageView levelKtImage;// 更新状态图标
    private LinearLayout snapTypeLayout;// 快拍类型布局
    private LinearLayout kplxLayout;// 快拍类型内层布局
    private ImageView levelZkImage;// 快拍类型图标
    // 高级筛选——全部任务布局
    private LinearLayout filterAllLayout;// 高级筛选整体
    private LinearLayout updateStatusAllLayout;// 更新状态整体
    private ImageView levelKtAllImage;// 更新状态图标整体
    private LinearLayout tjztAllLayout;// 提交状态布局整体
    private TextView ytjAllText;
    private TextView wtjAllText;
    // 高级筛选——按任务布局
    private LinearLayout filterTaskLayout;// 高级筛选整体
    private LinearLayout updateStatusTaskLayout;// 更新状态整体
    private ImageView levelKtTaskImage;// 更新状态图标整体
    private LinearLayout tjztTaskLayout;// 提交状态布局整体
    private RecyclerView locRecyclerTask;// 任务名称
    private TaskLocAdapter taskNameAdapter;// 任务名称适配器
    private TextView ytjTaskText;
    private TextView wtjTaskText;
    // 高级筛选——分享布局
    private LinearLayout shareFilterLayout;// 高级筛选整体
    private LinearLayout shareStatusLayout;// 更新状态整体
    private ImageView levelKtShareImage;// 更新状态图标整体
    private LinearLayout tjztShareLayout;// 提交状态布局整体
    private TextView ytjShareText;
    private TextView wtjShareText;
    /**
     * Toggle labels of the all-task, task and share filter panels. The trimmed text of a selected
     * label is the value saved in the filter lists and compared when the panel reopens, so label
     * text and stored filter value must match exactly.
     */
    private List<View> filterAllViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    /**
     * Toggle labels of the main filter panel, used while the filter type is 1008 or 1009; the ok
     * handler turns their selected states into allFilters or myFilterList.
     */
    private List<View> filterViews = new ArrayList<>();
    private LinearLayout snapKplxLayout;
    private ImageView levelZkKplxImage;
    /**
     * Saved label selections, one list per tab, so switching tabs hands filterBean the selection
     * last applied on that tab. The ok handler clears and refills the list of the current tab;
     * showLayout empties all four.
     */
    private List<String> allFilters = new ArrayList<>();
    private List<String> myFilterList = new ArrayList<>();
    private List<String> taskFilterList = new ArrayList<>();// 按任务筛选集合
    private List<String> shareFilterList = new ArrayList<>();// 分享筛选集合
    private TextView ytjText;
    private TextView wtjText;
    private TextView blzText;
    private TextView ybhText;
    private TextView ybjText;
    private TextView sspMyText;
    private TextView sspShareText;
    private TextView sddyText;
    private TextView jcjdText;
    private TextView nfspText;
    private TextView phjgText;
    private TextView gdbhText;
    private TextView zzxmgzText;
    private TextView tdwfxcText;
    private TextView kswfxcText;
    private TextView dzzhyhxcText;
    private TextView clbzxcText;
    private TextView qtText;
    private TextView gmText;
    private TextView zgjfText;
    private TextView grzfText;
    private TextView zszlText;
    private TextView wtyzText;
    private TextView jfText;
    private TextView dtText;
    private TextView cscsText;
    private TextView pwText;
    private LinearLayout favoriteLayout;// 收藏布局
    private ImageView snapCheckImage;
    private TextView resetButton;// 重置
    private TextView okButton;// 确定
    private RecyclerView filterTypeRecycler;// 枚举筛选
    private LinearLayout bottomLayout;
    /**
     * 高级筛选对象
     */
    private FilterBean filterBean = new FilterBean();// 筛选条件集合
    private EnumFilterAdapter enumAdapter;// 枚举筛选适配器
    /**
     * Enum values offered as filters, loaded on each page build by loadEnumDomains. Their sel
     * flags are the panel's unapplied state: applyEnumFilter turns the selected ones into the
     * applied filter, and refreshEnumSelection resets the flags from it.
     */
    private List<SelectEnumDomain> enumDomains = new ArrayList<>();// 枚举数据集合

    /**
     * Rows on screen. initDatas refills this same list instance with page 0 and loadMoreDatas
     * appends pages; the gallery adapter is given this list, and the delete paths remove from it
     * directly before notifying.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Which list query runs, set by the four tab clicks: 1009 by the all tab (also the start value
     * and the value destroyLayout restores), 1008, 1007 and 1006 by the other three. It is passed
     * to every gallery query and picks the filter panel and filter list the panel handlers work
     * on.
     */
    private int galleryFilterType = 1009;

    /**
     * Wraps galleryAdapter with a loading footer and a load-more callback. Both stay null until
     * initRecycler runs, which is why callers check before notifying.
     */
    private LoadMoreAdapter galleryLoadMoreAdapter;
    private com.wenld.multitypeadapter.CommonAdapter galleryAdapter;
    //  是否查询收藏
    private Boolean favoriteOnly = Boolean.FALSE;// 收藏筛选
    /**
     * 记录上次查询时 favoriteOnly 的状态
     */
    private boolean lastFavoriteOnly = false;
    /**
     * Row count returned by the last initDatas query, or -1 when it failed; shown in the photo tab
     * title and in the filter result text. favoriteOnly above is the favorites switch passed to
     * each query, and lastFavoriteOnly is the value the last query used.
     */
    private int totalCount;

    // 当前是否在管理模式
    private boolean manageMode;
    /**
     * Hides the filter result count. The ok handler removes it before posting it again, so each
     * apply restarts the 3 s delay instead of an older post hiding the new count early.
     */
    private Runnable hideFilterCountRunnable = new Runnable() {
        @Override
        public void run() {
            filterNumText.setVisibility(View.GONE);
        }
    };
    /**
     * Pairs a sort label with its direction; the constructor fills sortOptions with two time
     * orders, the first with ascending false and the second with true.
     */
    private static class SortOption {
        public String label;
        public boolean ascending;

        public SortOption(String label, boolean ascending) {
            this.label = label;
            this.ascending = ascending;
        }
    }
    private List<SortOption> sortOptions = new ArrayList<>();
    /**
     * Target file of the archive download; set by downloadGalleryPdf before its worker starts and
     * read by mainHandler when the archive arrives.
     */
    private File pdfFile;
    /**
     * One progress dialog, created on first need and shared by list refresh, load more, record
     * creation, swipe delete and archive download; each caller sets its own message and cancel
     * rules before show().
     */
    private ProgressDialog progressDialog;
    /**
     * Only fills the sort options; views are built later, by addLayout on the first showLayout.
     */
    public PatrolQuickSnapMgr(Context context, ViewGroup uiContainer, MgrRegistry registry) {
        super(context, uiContainer, registry);
        sortOptions.add(new SortOption("时间从远到近", false));
        sortOptions.add(new SortOption("时间从近到远", true));
    }

    /**
     * Registered by initBroadcast when the page is built and unregistered by destroyLayout; null
     * whenever no receiver is registered.
     */
    private TaskChangeReceiver taskChangeReceiver;
    /**
     * Set when a task change broadcast arrives; showLayoutFromStack then reloads the list and task
     * names once and clears it.
     */
    private boolean needRefreshOnShow = false;

    /**
     * Task names with their selection flags, shown in the task filter grid. The list instance is
     * shared with taskNameAdapter, so it is changed in place and the adapter notified afterwards.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();
    private View sharePopupView;

    /**
     * Progress indicator shown for a first-page sign-in load and hidden when that load ends,
     * whether it succeeded or failed.
     */
    private View signRefreshView;
    private RecyclerView signRecycler;
    /**
     * Sign-in dates loaded so far, in pages of 20; loadSignInDates derives the next page number
     * from this list's size.
     */
    private List<SignInDateBean> signInDates = new ArrayList<>();
    List<ArchiveTemplateBean> archiveTemplates = new ArrayList<>();
    com.wenld.multitypeadapter.CommonAdapter shareAdapter;
    private com.wenld.multitypeadapter.CommonAdapter<SignInDateBean> signInDateAdapter;
    private LoadMoreAdapter signInDateLoadMoreAdapter;
    /**
     * Patrol task set by setTaskData; switchSignTab reads its zero report value and
     * loadSignInDates its start and end text.
     */
    private PatrolTaskNetBean patrolTask;
    /**
     * Task period as epoch milliseconds, both 0 when either end fails to parse; the list queries
     * filter by period only when both are above 0.
     */
    private long startTime;
    private long endTime;

    /**
     * Builds the page on the first call (inflating views and registering the task change
     * receiver), then attaches it to the container, filling it; a page already attached is only
     * made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, contentView)) {
            if (contentView == null) {
                initUI();
                initBroadcast();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(contentView, params);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * manageMode decides whether rows show selection boxes. Back first leaves that mode and
     * restores the labels; only outside it does back tear the page down and return to the default
     * layout, which needs mContext to be a MainActivity.
     */
    @Override
    public void backBtnClick() {
        if (manageMode) {
            manageMode = false;
            titleRightText.setText("管理");
            titleBackText.setText("返回");
            deleteLayout.setVisibility(View.GONE);
            newUpLayout.setVisibility(View.VISIBLE);
            if (galleryLoadMoreAdapter != null) {
                galleryLoadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            super.backBtnClick();
            destroyLayout();
            ((MainActivity) mContext).showDefaultLayout();
        }
    }

    /**
     * Detaches and drops the view so the next addLayout rebuilds it, and resets the filter type to
     * the all-tab value. Disposing the composite cancels running loads; a disposed
     * CompositeDisposable disposes anything added to it later, so showLayout makes a new one.
     * Unregistering sits outside the check and nulls its field, so repeated calls unregister only
     * once.
     */
    @Override
    public void destroyLayout() {
        if (contentView != null) {
            galleryFilterType = 1009;
            mUiContainer.removeView(contentView);
            contentView = null;
            if (disposables != null && !disposables.isDisposed()) {
                disposables.dispose();
            }
        }
        totalCount = 0;
        unregistBroadcast();
    }

    /**
     * Only hides the view; the list, filters and subscriptions stay, so showLayoutFromStack can
     * reattach the page as it was.
     */
    @Override
    public void hiddenLayout() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Visible means built and not hidden; the task change receiver uses this to choose between
     * refreshing at once and refreshing on the next show.
     */
    @Override
    protected boolean isVisible() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    // 顶部切换
    public void switchSignTab(int position) {
        // Position 0 shows the photo list; any other position shows the sign-in list. The bottom
        // action bar appears only on the photo tab of a task whose zero report value is 0 or less:
        // with a value of 1 the photo branch falls through to the hide below. patrolTask must be
        // set first.
        if (position == 0) {
            photoTabText.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            signTabText.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            patrolSignView.setVisibility(View.GONE);
            if (patrolTask.getZeroReport() <= 0) {
                bottomQuickLayout.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            signTabText.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            photoTabText.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            patrolSignView.setVisibility(View.VISIBLE);
        }
        bottomQuickLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the page on one patrol task from the task list: its patrol photos within the task's
     * period (a period that does not parse lists them all), its sign-ins, on the photo tab. The
     * configured patrol task (taskInfo, its groups and fields) comes along with it; this page lists
     * galleries and keeps none of it. A filterBean given replaces the page's filter.
     */
    public void setTaskData(PatrolTaskNetBean task, ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroupInfos,
                            List<TaskGroupInfo> searchGroupInfos, List<TaskGroupInfo> filterGroupInfos,
                            List<TaskField> taskFields, FilterBean filterBean) {
        // patrolTask must be stored before the calls below: loadSignInDates reads its period on a
        // worker thread and switchSignTab reads its zero report value.
        this.patrolTask = task;
        // If either end fails to parse, both become 0 and initDatas lists without a period; a good
        // start with a bad end still gives 0 and 0.
        try {
            startTime = TimeUtil.dateToStamp(task.getStarttime());
            endTime = TimeUtil.dateToStamp(task.getEndtime());
        } catch (ParseException e) {
            startTime = endTime = 0;
        }
        if (filterBean != null) {
            this.filterBean = filterBean;
        }
        // Reloads the list with the new period and filter, then starts a fresh sign-in load from
        // page 1.
        initDatas();
        loadSignInDates(true);
        switchSignTab(0);
    }

    /**
     * One handler for every view that registers this page as its click listener; the view id picks
     * the action, and ids not listed fall to the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_back:// 标题返回按钮
                 // The back label may read 取消 while in manage mode; it is reset here before
                 // deciding whether back leaves the mode or the page.
                 if (titleBackText.getText().equals("取消")) {
                     titleBackText.setText("返回");
                     titleRightText.setText("管理");
                 }
                if (manageMode) {
                    manageMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    newUpLayout.setVisibility(View.VISIBLE);
                    if (galleryLoadMoreAdapter != null) {
                        galleryLoadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    backBtnClick();
                }
                break;
            case R.id.title_iv_platform:
                Intent intent = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(intent);
                break;
            // Starts the cloud sync.
            case R.id.title_right_tv:// 标题右侧文字，同步
                sync();
                break;
            case R.id.tv_patrol_photo:// 巡查拍照
                switchSignTab(0);
                break;
            case R.id.tv_patrol_sign:// 签到
                switchSignTab(1);
                break;
            // Opens the upload screen for a result with request code 13 and the task period in
            // milliseconds as extras; both values are 0 when the period did not parse.
            case R.id.up_could_snap:// 提交成果
                Intent uploadIntent = new Intent(mContext, PatrolUploadActivity.class);
                uploadIntent.putExtra("request_code", 13);
                uploadIntent.putExtra("startTime", startTime);
                uploadIntent.putExtra("endTime", endTime);
                ((MainActivity)mContext).startActivityForResult(uploadIntent, 13);
                break;
            // Name sort: when name is already the sort field, a click flips the direction; coming
            // from time or from no sort field, it starts ascending. For example, time descending
            // then a name click gives name ascending with the rise icon, and a second click gives
            // name descending with the drop icon. The time icon goes back to neutral either way.
            case R.id.snap_name:// 按名称排序
                if(filterBean.getSortField()!=null){
                    if(filterBean.getSortField()==FilterBean.SortField.f_name){
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortNameImage.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortNameImage.setImageResource(R.mipmap.rise);
                        }
                    }else if(filterBean.getSortField()==FilterBean.SortField.f_lastmodifytime){
                        sortNameImage.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                }else{
                    sortNameImage.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortTimeImage.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            // Mirrors the name sort for last modify time: repeat clicks flip the direction,
            // switching from name or from no field starts ascending, and the name icon turns
            // neutral.
            case R.id.snap_time:// 按时间排序
                if(filterBean.getSortField()!=null){
                    if(filterBean.getSortField()==FilterBean.SortField.f_lastmodifytime){
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortTimeImage.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortTimeImage.setImageResource(R.mipmap.rise);
                        }
                    }else if(filterBean.getSortField()==FilterBean.SortField.f_name){
                        sortTimeImage.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                }else{
                    sortTimeImage.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }

                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortNameImage.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            // Opens the panel only when it is closed. Every label is cleared first, then those
            // matching an applied filter of the current tab are reselected, so toggles left from a
            // panel closed without ok are dropped. The favorite and enum states are restored the
            // same way.
            case R.id.snap_filter:// 高级筛选
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View v1 : filterViews) {
                            v1.setSelected(false);
                        }
                        for (View v1 : filterAllViews) {
                            v1.setSelected(false);
                        }
                        for (View v1 : taskFilterViews) {
                            v1.setSelected(false);
                        }
                        for (View v1 : shareFilterViews) {
                            v1.setSelected(false);
                        }
                        // Shows the favorite state the last query used rather than favoriteOnly,
                        // which a toggle without ok may already have changed.
                        favoriteLayout.setSelected(lastFavoriteOnly);
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            for (String name : filters) {
                                // 1008 and 1009 share the main panel labels; 1007 and 1006 use
                                // their own panels. An applied name with no matching label is
                                // ignored.
                                if (galleryFilterType == 1008) {
                                    for (View f : filterViews) {
                                        if (name.equals(((TextView) f).getText().toString().trim())) {
                                            f.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (galleryFilterType == 1009) {
                                    for (View f : filterViews) {
                                        if (name.equals(((TextView) f).getText().toString().trim())) {
                                            f.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (galleryFilterType == 1007) {
                                    for (View f : taskFilterViews) {
                                        if (name.equals(((TextView) f).getText().toString().trim())) {
                                            f.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (galleryFilterType == 1006) {
                                    for (View f : shareFilterViews) {
                                        if (name.equals(((TextView) f).getText().toString().trim())) {
                                            f.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }

                        }

                        refreshEnumSelection();
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                    // Shows the panel that matches the filter type; the all-task panel stays
                    // hidden in every branch.
                    if (galleryFilterType == 1009 || galleryFilterType == 1008) {
                        filterAllLayout.setVisibility(View.GONE);
                        filterParentLayout.setVisibility(View.VISIBLE);
                        filterTaskLayout.setVisibility(View.GONE);
                        shareFilterLayout.setVisibility(View.GONE);
                    } else if (galleryFilterType == 1007) {
                        filterAllLayout.setVisibility(View.GONE);
                        filterParentLayout.setVisibility(View.GONE);
                        filterTaskLayout.setVisibility(View.VISIBLE);
                        shareFilterLayout.setVisibility(View.GONE);
                        // Adds task names found in the database but not yet in the grid,
                        // unselected, and keeps earlier selections. It runs only when the database
                        // has more names than the grid: with A, B shown and A, B, C stored, C is
                        // added; with A, C stored, nothing changes.
                        List<TaskNameBean> curTaskNames = new ArrayList<>();
                        TaskDao.getInstance(mContext).getAllTaskNames(curTaskNames, errorBuffer);
                        if (curTaskNames.size() > taskNames.size()) {
                            List<TaskNameBean> addTaskNames = new ArrayList<>();
                            for (int i = 0; i < curTaskNames.size(); i++) {
                                TaskNameBean task = curTaskNames.get(i);

                                boolean exist = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    if (task.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                        exist = true;
                                    }
                                }

                                if (!exist) {
                                    addTaskNames.add(new TaskNameBean(false, task.getTaskName()));
                                }
                            }
                            taskNames.addAll(addTaskNames);
                        }
                        taskNameAdapter.notifyDataSetChanged();
                    } else if (galleryFilterType == 1006) {
                        filterAllLayout.setVisibility(View.GONE);
                        filterParentLayout.setVisibility(View.GONE);
                        filterTaskLayout.setVisibility(View.GONE);
                        shareFilterLayout.setVisibility(View.VISIBLE);

                    }
                }
                break;
            // Each tab click selects its tab, switches the filter type and hands filterBean that
            // tab's saved label list before reloading. Sort, enum filter, favorites and search
            // text stay as they are across tabs.
            case R.id.snap_my_rl:// 我的
                for (View v1 : tabViews) {
                    v1.setSelected(v1.equals(snapMyTab));
                }
                galleryFilterType = 1008;
                filterBean.setFilters(myFilterList);
                initDatas();
                break;
            case R.id.task_rl:        // 按任务
                for (View v1 : tabViews) {

                    v1.setSelected(v1.equals(taskTab));
                }
                galleryFilterType = 1007;
                filterBean.setFilters(taskFilterList);
                initDatas();
                break;
            case R.id.snap_task_share_rl:    // 分享
                for (View v1 : tabViews) {
                    v1.setSelected(v1.equals(shareTab));
                }
                galleryFilterType = 1006;
                filterBean.setFilters(shareFilterList);
                initDatas();
                break;
            case R.id.snap_task_all_rl:        // 全部
                for (View v1 : tabViews) {

                    v1.setSelected(v1.equals(taskAllTab));
                }
                galleryFilterType = 1009;
                filterBean.setFilters(allFilters);
                initDatas();
                break;

            case R.id.new_add_snap:        // 新增
                createGalleryAtLocation();
                break;
            // Label toggles change only the selected state; nothing is filtered until ok reads the
            // states.
            case R.id.tdwfxc_tv:
            case R.id.kswfxc_tv:
            case R.id.blz_tv:
            case R.id.clbzxc_tv:
            case R.id.ybh_tv:
            case R.id.qt_tv:
            case R.id.zgjf_tv:
            case R.id.gm_tv:
            case R.id.grzf_tv:
            case R.id.zszl_tv:
            case R.id.wtyz_tv:
            case R.id.jf_tv:
            case R.id.dt_tv:
            case R.id.cscs_tv:
            case R.id.pw_tv:
            case R.id.ybj_tv:
            case R.id.dzzhyhxc_tv:
            case R.id.ytj_tv:
            case R.id.wtj_tv:
            case R.id.sddy_tv:
            case R.id.jcjd_tv:
            case R.id.nfsp_tv:
            case R.id.phjg_tv:
            case R.id.gdbh_tv:
            case R.id.zzxmgz_tv:
              v.setSelected(!v.isSelected());
                break;
            case R.id.ssp_my:
            case R.id.ssp_share:
                v.setSelected(!v.isSelected());
                break;
            // favoriteOnly changes at once but takes effect only on the next query. If the panel
            // is closed without ok, that is whatever reload comes next.
            case R.id.snap_favorite:// 收藏
                favoriteLayout.setSelected(!favoriteLayout.isSelected());
                favoriteOnly = favoriteLayout.isSelected();
                break;
            // Tapping the dim area closes the panel without applying anything; touches on the
            // panel body are consumed by filterParentLayout and do not reach this case.
            case R.id.filter_frame:// 筛选背景
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // Reset clears only the panel of the current filter type (favorites only in the main
            // panel, task name selections only in the task panel) plus every enum value; the
            // applied filter stays until ok.
            case R.id.reset: {
                if (galleryFilterType == 1008 || galleryFilterType == 1009) {
                    for (View f : filterViews) {
                        f.setSelected(false);
                    }
                    favoriteLayout.setSelected(false);
                    favoriteOnly = Boolean.FALSE;
                } else if (galleryFilterType == 1007) {
                    for (View f : taskFilterViews) {
                        f.setSelected(false);
                    }
                    for (TaskNameBean task : taskNames) {
                        task.setSelect(false);
                    }
                    if (taskNameAdapter != null) {
                        taskNameAdapter.notifyDataSetChanged();
                    }
                } else if (galleryFilterType == 1006) {
                    for (View f : shareFilterViews) {
                        f.setSelected(false);
                    }
                }
                for (SelectEnumDomain e : enumDomains) {
                    e.setSel(false);
                }
                // Notifying a RecyclerView while it computes layout throws, so the refresh is
                // posted to run after the layout pass.
                if (filterTypeRecycler.isComputingLayout()) {
                    filterTypeRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            enumAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    enumAdapter.notifyDataSetChanged();
                }
            }
                break;
            // Ok turns the current panel into the applied filter. It refills that tab's list from
            // the selected labels (for 1007, the selected task names follow the labels), closes
            // the panel, applies the enum selection and reloads.
            case R.id.ok:// 确定
            {
                if (galleryFilterType == 1008) {
                    myFilterList.clear();
                    for (View v1 : filterViews) {
                        if (v1.isSelected()) {
                            myFilterList.add(((TextView) v1).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterList);
                } else if (galleryFilterType == 1009) {
                    allFilters.clear();
                    for (View v1 : filterViews) {
                        if (v1.isSelected()) {
                            allFilters.add(((TextView) v1).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(allFilters);

                } else if (galleryFilterType == 1007) {
                    taskFilterList.clear();
                    for (View v1 : taskFilterViews) {
                        if (v1.isSelected()) {
                            taskFilterList.add(((TextView) v1).getText().toString().trim());
                        }
                    }

                    for (TaskNameBean task : taskNames) {
                        if (task.isSelect()) {
                            taskFilterList.add(task.getTaskName());
                        }
                    }

                    filterBean.setFilters(taskFilterList);

                } else if (galleryFilterType == 1006) {
                    shareFilterList.clear();
                    for (View v1 : shareFilterViews) {
                        if (v1.isSelected()) {
                            shareFilterList.add(((TextView) v1).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterList);
                }
                filterFrame.setVisibility(View.GONE);
                applyEnumFilter();
                initDatas();
                // applyEnumFilter leaves one field entity holding only selected values, so any
                // value found in it means an enum filter is active.
                boolean finded = false;
                if (CollectionUtil.isNotEmpty(filterBean.getFieldEntityList())) {
                    List<SelectEnumDomain> selectedDomains = filterBean.getFieldEntityList().get(0).getValues();
                    if (CollectionUtil.isNotEmpty(selectedDomains)) {
                        for (SelectEnumDomain sel : selectedDomains) {
                            if (sel.isSel()) {
                                finded = true;
                            }
                        }
                    }
                }
                // Labels or enum values switch the button to the orange 有筛选 state and show the
                // count from the query just run, hidden after 3 s. For example, two labels with 7
                // matches show 共筛选出7条. The favorites switch alone does not count as a filter here.
                if ((filterBean.getFilters() != null && filterBean.getFilters().size() > 0) || finded) {
                    filterText.setTextColor(Color.parseColor("#DD590F"));
                    filterText.setText("有筛选");
                    mainHandler.removeCallbacks(hideFilterCountRunnable);
                    filterNumText.setText("共筛选出" + totalCount + "条");
                    filterNumText.setVisibility(View.VISIBLE);
                    mainHandler.postDelayed(hideFilterCountRunnable, 3000L);
                } else {
                    filterText.setText("筛选");
                    filterText.setTextColor(Color.parseColor("#333333"));
                    filterNumText.setVisibility(View.GONE);
                }
            }
                break;

            // Deletes the rows ticked in manage mode; with nothing ticked, a toast appears and no
            // dialog opens.
            case R.id.del_layout: {
                List<Gallery> selectedGalleries = new ArrayList<>();
                if (galleries.size() != 0) {
                    for (Gallery g : galleries) {
                        if (g.isSelected()) {
                            selectedGalleries.add(g);
                        }
                    }
                }
                if (selectedGalleries.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                showComfrimDlg("是否确定删除？", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                        // On confirm, each ticked row is deleted locally through
                        // processInTransaction and removed from the list only on success; a
                        // failure shows errorBuffer and keeps the row. Unlike the swipe delete,
                        // this path makes no server call and stores no operation record.
                        if (galleries.size() != 0) {
                            Iterator<Gallery> iterator = galleries.iterator();
                            while (iterator.hasNext()) {
                                Gallery g = iterator.next();
                                if (g.isSelected()) {
                                    if (!TaskDao.getInstance(mContext).processInTransaction(g.getId(), errorBuffer)) {
                                        Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        manageMode = false;
                        deleteLayout.setVisibility(View.GONE);
                        newUpLayout.setVisibility(View.VISIBLE);
                        titleBackText.setText("返回");
                        titleRightText.setText("管理");
                        if (galleryLoadMoreAdapter != null) {
                            galleryLoadMoreAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }
                });

            }
            break;

            // Search reruns the list query, which reads the trimmed text of searchEdit itself.
            case R.id.gallery_list_tv_search:// 按名称检索搜索按钮
                searchByName();
                break;

            // Toggles a label from the all-task, task or share panels; ids handled by the cases
            // above do not arrive here.
            default: {
                for (View v1 : filterAllViews) {
                    if (v1.equals(v)) {
                        v1.setSelected(!v1.isSelected());
                    }
                }
                for (View v1 : taskFilterViews) {
                    if (v1.equals(v)) {
                        v1.setSelected(!v1.isSelected());
                    }
                }
                for (View v1 : shareFilterViews) {
                    if (v1.equals(v)) {
                        v1.setSelected(!v1.isSelected());
                    }
                }
            }
            break;
        }
    }

    /**
     * Public entry for a reload with the current tab, filters and search text.
     */
    public void refrashDatas() {
        initDatas();
    }

    /**
     * The tip shows unless the device has a network connection and the login was online.
     */
    public void refreshOfflineTips() {
        offlineTipsView.setVisibility(ConnectUtil.isNetworkConnected(mContext)&&mApp.isOnlineLogin() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each full show starts with no filters: a new FilterBean, favorites off and all saved label
     * lists emptied.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        filterBean = new FilterBean();
        favoriteOnly = Boolean.FALSE;
        lastFavoriteOnly = false;
        filterViews.clear();
        allFilters.clear();
        myFilterList.clear();
        taskFilterList.clear();
        shareFilterList.clear();
        // Must come before initDatas, which reads searchEdit and the list adapter built on the
        // first addLayout.
        addLayout();

        initDatas();
        // A new composite is needed after destroyLayout disposed the old one; the sign-in load
        // below adds its subscription to it.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        loadSignInDates(true);
    }

    /**
     * Listens for the task.change action. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
     * from reaching it.
     */
    private void initBroadcast() {
        taskChangeReceiver = new TaskChangeReceiver();
        ContextCompat.registerReceiver(mContext, taskChangeReceiver, new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Nulling the field makes a second call skip unregisterReceiver, which throws for a receiver
     * that is not registered.
     */
    private void unregistBroadcast() {
        if (taskChangeReceiver != null) {
            mContext.unregisterReceiver(taskChangeReceiver);
            taskChangeReceiver = null;
        }
    }

    /**
     * Reattaches the page with its filters intact and reloads only if a task change arrived while
     * it was hidden.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (needRefreshOnShow) {
            initDatas();
            refreshTaskNames();
            needRefreshOnShow = false;
        }

    }

    /**
     * Called for request code 122 when a permission request is declined; it shows a short toast.
     */
    @PermissionCancel(rquestCode = 122)
    public void testCancel() {
        Toast.makeText(mContext, "\u6743\u9650\u88ab\u62d2\u7edd,\u65e0\u6cd5\u4f7f\u7528\u8be5\u529f\u80fd", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called for request code 12 when a permission request is declined; the message goes through
     * ToastUtil.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext,
                "\u8bf7\u6253\u5f00\u8be5\u6743\u9650,\u5426\u5219\u65e0\u6cd5\u8fdb\u884c\u5f55\u5236\u89c6\u9891!");
    }

    /**
     * Builds the applied enum filter from the panel: one FilterFieldEntity with a null field and
     * the copy() of each selected value, possibly none. The earlier entity list is replaced as a
     * whole.
     */
    private void applyEnumFilter() {
        List<SelectEnumDomain> selectedDomains = new ArrayList<>();
        for (SelectEnumDomain e : enumDomains) {
            if (e.isSel()) {
                selectedDomains.add(e.copy());
            }
        }
        FilterFieldEntity filterFieldEntity = new FilterFieldEntity(null, selectedDomains);
        List<FilterFieldEntity> fieldEntities = new ArrayList<>();
        fieldEntities.add(filterFieldEntity);
        filterBean.setFieldEntityList(fieldEntities);
    }

    // 加载签到列表，refresh为true时从第一页重新加载
    private void loadSignInDates(boolean refresh) {
        // Sign-ins come from the server, so with offline login or no network this returns at once,
        // leaving the list and refresh indicator as they are.
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        // A refresh empties the list first, so the page number computed below comes out as 1.
        if (refresh) {
            signInDates.clear();
            signRefreshView.setVisibility(View.VISIBLE);
        }
        // The server request runs on the io scheduler and the page is applied on the main thread.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<SignInDateBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SignInDateBean>> emitter) throws Exception {
                ArrayList<SignInDateBean> list = new ArrayList<>();
                // The page number is size / 20 + 1, with 20 rows per page: 0 loaded asks for page
                // 1, 40 loaded asks for page 3.
                if (mApp.getSurveyLogic().getPatrolSignInList(list, patrolTask.getStarttime(),
                        patrolTask.getEndtime(), signInDates.size() / 20 + 1, 20, errorBuffer)) {
                    emitter.onNext(list);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(errorBuffer.toString()));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SignInDateBean>>() {
            @Override
            public void accept(List<SignInDateBean> list) throws Exception {
                signRefreshView.setVisibility(View.GONE);
                // A full page of 20 or more keeps load more on; a short or empty page turns it
                // off.
                if (CollectionUtil.isNotEmpty(list)) {
                    signInDates.addAll(list);
                    updateSignInLoadState(true, list.size() >= 20);
                } else {
                    updateSignInLoadState(false, false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                signRefreshView.setVisibility(View.GONE);
                updateSignInLoadState(false, false);
                ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
            }
        });
        // disposables must already exist here; showLayout creates it.
        disposables.add(disposable);
    }

    /**
     * Reloads page 0 from the local database on the calling thread into galleries and sets
     * totalCount. When online with rows, it then fetches drone times and step indices for those
     * rows in the background behind a blocking dialog, writes changes to the rows and the
     * database, and redraws.
     */
    final void initDatas() {
        // Both ends must be above 0 to filter by period; otherwise queryGalleries lists without a
        // time limit.
        if (startTime > 0 && endTime > 0) {
            totalCount = TaskDao.getInstance(mContext).getGalleryListFromDb(galleryFilterType, galleries, startTime, endTime, filterBean, searchEdit.getText().toString().trim(), favoriteOnly, 0, errorBuffer);
        } else {
            totalCount = TaskDao.getInstance(mContext).queryGalleries(galleryFilterType, galleries, filterBean, searchEdit.getText().toString().trim(), favoriteOnly, 0, errorBuffer);
        }
        lastFavoriteOnly = favoriteOnly;
        // -1 marks a failed query: the tab shows 0, the error is shown, and the list is left as
        // the query left it.
        if (totalCount == -1) {
            photoTabText.setText("巡查拍照(0)");
            Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
            return;
        } else {
            photoTabText.setText("巡查拍照(" + totalCount + ")");
        }

        // With no rows, offline login or no network, the local rows are shown as they are; only
        // the server refresh is skipped, and the toasts give the reason.
        if (galleries.size() == 0
                 || !mApp.isOnlineLogin()
                || !ConnectUtil.isNetworkConnected(mContext)) {
            if (galleryLoadMoreAdapter != null) {
                // Exactly 20 rows is a full first page, so more may exist and load more is
                // enabled; 13 rows turn it off.
                if (galleries.size() == 20) {
                    galleryLoadMoreAdapter.loadingComplete();
                    galleryLoadMoreAdapter.setLoadMore(true);
                } else {
                    galleryLoadMoreAdapter.setLoadMore(false);
                }
                galleryAdapter.setItems(galleries);
                galleryLoadMoreAdapter.notifyDataSetChanged();
            }

            if (!mApp.isOnlineLogin()) {
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                return;
            }

            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                return;
            }
            return;
        }
        // Raw maps filled by the server calls: gallery id to drone time, and gallery id to step
        // index.
        final HashMap droneTimes = new HashMap();
        final HashMap snapSteps = new HashMap();
        final StringBuilder galleryIds = new StringBuilder();
        final StringBuilder galleryApplyIds = new StringBuilder();
        // Builds comma-joined id lists. For example, rows a, b, c with only b applied give a,b,c
        // and b; the trailing comma is removed below.
        for (Gallery g : galleries) {
            galleryIds.append(g.getId());
            galleryIds.append(",");
            if (g.isApply()) {
                galleryApplyIds.append(g.getId()).append(",");
            }
        }

        if (galleryIds.length() > 0) {
            galleryIds.deleteCharAt(galleryIds.length() - 1);
        }

        if (galleryApplyIds.length() > 0) {
            galleryApplyIds.deleteCharAt(galleryApplyIds.length() - 1);
        }

        // The shared dialog is made non-cancellable so the list cannot be changed while the server
        // results are applied.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // The server calls run off the main thread; their results are applied on the UI thread,
        // where the dialog is dismissed first.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean ok1 = mApp.getSurveyLogic().getDroneTime(galleryIds.toString(), droneTimes, errorBuffer);
                boolean ok2 = true;
                // Steps are fetched only for applied rows; with none, ok2 stays true and the drone
                // time call alone decides success.
                if (galleryApplyIds.length() > 0) {
                    ok2 = mApp.getSurveyLogic().getSnapStepsByIds(galleryApplyIds.toString(), snapSteps, errorBuffer);
                }
                boolean finalOk2 = ok2;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        boolean droneOk = ok1;
                        if (droneOk && finalOk2) {
                            for (Gallery g : galleries) {
                                // A drone time missing from the map becomes the string null and
                                // parses to 0, so only a newer server time counts. For example,
                                // local 100 and server 250 give drone state 1 and time 250, clear
                                // the applied flag and set the last modify time to now, all saved
                                // to the database.
                                if (g.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0L)) {
                                    g.setDroneState(1);
                                    g.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(g.getId())), 0L));
                                    TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, g.getId(), g.getDroneState(), g.getDroneTime(), errorBuffer);
                                    if (TaskDao.getInstance(mContext).updateIsApplyById(g.getId(), false, errorBuffer)) {
                                        g.setApply(false);
                                    }
                                    if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(g.getBizid(), g.getId(), String.valueOf(System.currentTimeMillis()), errorBuffer)) {
                                        Log.e("haha", "backBtnClick: " + String.valueOf(errorBuffer));
                                    }
                                }

                                // Step indices from the server overwrite the local ones and are
                                // saved.
                                if (snapSteps.containsKey(g.getId())) {
                                    g.setStepIndex((Integer) snapSteps.get(g.getId()));
                                    TaskDao.getInstance(mContext).updateStepIndex(g.getId(), g.getStepIndex(), errorBuffer);
                                }
                            }
                            if (galleryLoadMoreAdapter != null) {
                                if (galleries.size() == 20) {
                                    galleryLoadMoreAdapter.loadingComplete();
                                    galleryLoadMoreAdapter.setLoadMore(true);
                                } else {
                                    galleryLoadMoreAdapter.setLoadMore(false);
                                }
                                galleryAdapter.setItems(galleries);
                                galleryLoadMoreAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, errorBuffer.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes sure media/<galleryId> exists under the gallery directory before FileUtil2 prepares
     * it.
     */
    private void creatSnapDir(String galleryId) {
        File dirFile = new File(SurveyApp.GALLERY_DIR_PATH);
        File galleryFile = new File(dirFile.getAbsolutePath() + File.separator +
                "media" + File.separator + galleryId);
        if (!galleryFile.exists()) {
            galleryFile.mkdirs();
        }
        FileUtil2.prepareDir(galleryFile.getAbsolutePath());
    }

    /**
     * 新增巡查拍照
     */
    private void createGalleryAtLocation() {
        // A new record needs the current position; without one, a toast appears and nothing is
        // created.
        final GeoPoint location = mApp.getMyLocationOverlay().getCurrentPoint();
        if (location == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
            return;
        }
        final Gallery gallery = new Gallery();
        gallery.setId(UUID.randomUUID().toString());
        // E6 values are degrees times a million, so 103123456 becomes 103.123456.
        gallery.setLon(location.getLongitudeE6() / 1000000.0);
        gallery.setLat(location.getLatitudeE6() / 1000000.0);
        // 创建对应文件夹
        creatSnapDir(gallery.getId());

        // The media folder is made before the checks below run, so it remains when they fail.
        // Creation and last modify time start out equal.
        long currentTimeMillis = System.currentTimeMillis();
        gallery.setCreatTime(String.valueOf(currentTimeMillis));
        gallery.setLastModifyTime(String.valueOf(currentTimeMillis));
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请稍候...");
        progressDialog.show();

        // On the worker: a default name from the location, a responsibility zone check, then a
        // sign-in if the user has not signed in. The result travels as a one-entry map from name
        // to sign-in value.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Map<String, Integer>>() {

            @Override
            public void subscribe(ObservableEmitter<Map<String, Integer>> emitter) throws Exception {
                StringBuffer defaultName = new StringBuffer();
                boolean ok = TaskDao.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), defaultName, errorBuffer);
                boolean inLimit = false;
                // The zone check runs only after a name was found; a return of 1 means inside.
                if (ok) {
                    inLimit = (1 == mApp.getSurveyLogic().checkZoneByLoc(gallery.getLon(), gallery.getLat(), errorBuffer));
                }
                // Starts at 1 so a user already signed in passes; otherwise patrolSignIn's return
                // decides, and only a value above 0 lets creation go on.
                int singed = 1;
                if (ok && inLimit) {
                    boolean isSignIn = (Boolean) SharedPrefrencesUtil.getData(mContext, "user",
                            mApp.getUserID() + "is_sign_in", Boolean.FALSE);
                    if (!isSignIn) {
                        double longitude = location.getLongitudeE6() / 1000000.0;
                        double latitude = location.getLatitudeE6() / 1000000.0;
                        singed = mApp.getSurveyLogic().patrolSignIn(longitude, latitude, errorBuffer);
                    }
                } else {
                    singed = 0;
                }
                // Errors are reported in check order: name, zone, then sign-in. Each checks
                // isDisposed first, because onError on a disposed emitter goes to RxJava's global
                // error handler instead of this page.
                if (!ok) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onError(new Throwable("获取默认名称失败！" + errorBuffer.toString()));
                } else if (!inLimit) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onError(new Throwable("请在责任区内新增"));
                } else if (singed > 0) {
                    Map<String, Integer> map = new HashMap<>();
                    map.put(defaultName.toString(), singed);
                    emitter.onNext(map);
                    emitter.onComplete();
                } else {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onError(new Throwable("签到失败：" + errorBuffer.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Map<String, Integer>>() {
            @Override
            public void accept(Map<String, Integer> res) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String defaultName = "";
                int signInId = 0;
                // Takes the name from the single map entry.
                for (String key : res.keySet()) {
                    defaultName = key;
                    signInId = res.get(key);
                    break;
                }

                // If the stored per-user sign-in flag is still false, it is set and track
                // recording starts; from Android 8 on, the service is started as a foreground
                // service.
                boolean isSignIn = (Boolean) SharedPrefrencesUtil.getData(mContext, "user",
                        mApp.getUserID() + "is_sign_in", Boolean.FALSE);
                if (!isSignIn) {
                    SharedPrefrencesUtil.saveData(mContext, "user",
                            mApp.getUserID() + "is_sign_in", Boolean.TRUE);
                    // 开始轨迹记录
                    Intent intent = new Intent(mContext, PatrolTrackService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束巡田】可结束本次巡查轨迹记录!");
                }

                gallery.setName(defaultName);
                // The display number is the stored count plus 1, padded to two digits below 10: 8
                // stored gives 09号, 9 gives 10号. A count of -1 shows the error and leaves the
                // number unset.
                int gallerySize = TaskDao.getInstance(mContext).getGallerySize(errorBuffer);
                if (gallerySize == -1) {
                    ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取随手拍数目出错：" + String.valueOf(errorBuffer));

                } else {
                    String galleryName = gallerySize + 1 < 10 ? "0" + String.valueOf(gallerySize + 1) + "号"
                            : String.valueOf(gallerySize + 1) + "号";
                    gallery.setGalleryName(galleryName);
                }
                // Hands the unsaved record to the detail page and hides this one.
                hiddenLayout();
                mUiMgr.getSnapDetailMgr().showLayout(gallery, false, true, false, false, null, null, null);

            }
        }, new Consumer<Throwable>() {
            // Any failure, including the zone and sign-in ones, closes the dialog and shows the
            // message; no record is created.
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
        disposables.add(disposable);

    }

    /**
     * True while an archive download is in progress; it makes mainHandler read upload messages 11,
     * 12 and 13 as part of the archive flow instead of the sync flow.
     */
    boolean isDownloading = false;
    /**
     * Shared by all database and server calls on every thread; failure paths show its text, so it
     * reflects whatever call last wrote to it.
     */
    StringBuffer errorBuffer = new StringBuffer();
    /**
     * The one gallery being uploaded in the current sync step; mainHandler shows its name on
     * message 11 or 12.
     */
    List<Gallery> uploadGalleries = new ArrayList<>();
    /**
     * uploadSync's progress counters: files handled so far and files to handle.
     */
    private int uploadDone = 0;
    private int uploadPending = 0;
    /**
     * Gate for sequential sync uploads: true means no upload is in flight. volatile lets the
     * worker's recheck after the wait see the handler's write even outside the lock.
     */
    private volatile boolean firstUploadPending = true;

    //同步时需要的成员变量
    DataExportDialog syncProgressDialog;
    /**
     * Subscription of the current sync stage, disposed by the cancel button together with the
     * first request.
     */
    private Disposable syncSubscription;
    /**
     * Rows in the full sync and rows finished; mainHandler also uses them to fold per-file upload
     * progress into the overall bar.
     */
    private int syncTotal;
    private int syncDone;
    /**
     * Set each time the share popup opens: whether the gallery has a shape, and whether a stored
     * cloud query for it has a service in state 1.
     */
    boolean hasCloudService;
    boolean hasShape;
    /**
     * Archive download state: the media to upload and list in the archive, the gallery, the
     * template id sent as the share id, and whether the download worker reports the result itself
     * (false when the upload chain reports it through message 11).
     */
    private List<Media> shareMedias = new ArrayList<>();
    private Gallery pdfGallery;
    private boolean notifyOnDownload = true;
    private String pdfShareId;
    /**
     * Null until the first showLayout; disposed on destroy and replaced on the next show.
     */
    private CompositeDisposable disposables;


   /**
    * Handler() without a looper binds to the thread that constructs this page; its work touches
    * views and dialogs, so that must be the main thread. Messages 11, 12 and 13 come from the
    * upload code, and 1 and 2 from the archive download.
    */
   public Handler mainHandler = new Handler() {// 主线程Handler
        @Override
        public void handleMessage(Message msg) {
            // On an upload failure during an archive download, the download ends with an error.
            // During sync, the gallery is reported and the waiting worker is released so the chain
            // continues.
            if (msg.what == 12) {// 上传出错
                if (isDownloading) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    isDownloading = false;
                    ToastUtil.showMsgInCenterLong(mContext, "\u5206\u4eab\u5931\u8d25\uff1a" + errorBuffer.toString());
                    return;
                }
                for (int i = 0; i < uploadGalleries.size(); i++) {
                    Toast.makeText(mContext, uploadGalleries.get(i).getName() + "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                }
                synchronized (PatrolQuickSnapMgr.this) {
                    firstUploadPending = true;
                    PatrolQuickSnapMgr.this.notifyAll();
                }
            } else if (msg.what == 13) {// 上传进度
                // Only sync shows file progress: overall = syncDone * fileTotal + fileCurrent out
                // of syncTotal * fileTotal. For example, 2 of 5 rows done with the file at 30 of
                // 100 shows 230 of 500.
                if (!isDownloading) {
                    int progressCurrent = msg.arg1;
                    int progressTotal = msg.arg2;
                    Log.i("test", "upload handleMessage: " + syncDone + ", " + syncTotal+", "+progressCurrent+", "+progressTotal);
                    syncProgressDialog.updateProgress(syncDone * progressTotal + progressCurrent, syncTotal * progressTotal);
                }
            } else if (msg.what == 11) {// 上传完成
                // When the upload is done for an archive, the share JSON is built and the archive
                // requested on a worker, which reports back as message 1 or 2.
                if (isDownloading) {
                    // 多媒体上传完成后生成档案
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject shareJson = pdfGallery.getShareJson();
                                shareJson.put("username", mApp.getUserName());
                                JSONArray array = new JSONArray();
                                for (Media media : shareMedias) {
                                    // Only media of type 1 go into the archive list.
                                    if (media.getType() != 1) {
                                        continue;
                                    }
                                    if (!TextUtils.isEmpty(media.getServerpath())
                                            && !media.getServerpath().startsWith("http")
                                            && mApp.getApplyOss() != null
                                            && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                            && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                        media.setServerpath(String.format(Locale.getDefault(),
                                                "http://%s.%s/%s", mApp.getApplyOss().bucket,
                                                mApp.getApplyOss().endpoint,
                                                media.getServerpath()));
                                    }
                                    array.put(media.getShareJson());
                                }

                                shareJson.put("list", array);
                                Log.i("haha", "run: " + shareJson.toString());


                                // pdfFile and pdfShareId were set by downloadGalleryPdf before the
                                // upload began.
                                boolean ok = mApp.getSurveyLogic().downloadGalleryArchive(
                                        pdfFile, shareJson.toString(), pdfShareId, errorBuffer);
                                if (ok) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    mainHandler.sendMessage(msg);
                                } else {
                                    mainHandler.sendEmptyMessage(2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mainHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                    return;
                }
                // Sync mode: each uploaded gallery is marked applied, has its draw-shape flag
                // cleared and gets an upload record. A failed update of either flag stops the
                // marking with a toast; the wait loop below is still released.
                for (int i = 0; i < uploadGalleries.size(); i++) {
                    Toast.makeText(mContext, uploadGalleries.get(i).getName() + "上传成功" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                    if (!TaskDao.getInstance(mContext).updateIsApplyById(uploadGalleries.get(i).getId(),
                            true, errorBuffer)) {
                        Toast.makeText(mContext, "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        if (!TaskDao.getInstance(mContext).updateIsDrawShape(uploadGalleries.get(i).getId(),
                                false, errorBuffer)) {
                            Toast.makeText(mContext, "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                            break;
                        } else {

                            UploadRecordBean bean = new UploadRecordBean(uploadGalleries.get(i).getId(), 1,
                                    "" + System.currentTimeMillis(), uploadGalleries.get(i).getId());
                            if (!TaskDao.getInstance(mContext).addUploadRecord(bean, errorBuffer)) {
                                Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                synchronized (PatrolQuickSnapMgr.this) {
                    firstUploadPending = true;
                    PatrolQuickSnapMgr.this.notifyAll();
                }
            } else if (msg.what == 1) {// 档案生成成功
                // Archive ready: ends the download state, then opens the share dialog unless the
                // file came back empty.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                isDownloading = false;
                if (pdfFile.length() == 0L) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    return;
                }
                ShareFileDialog shareFileDialog = new ShareFileDialog(mContext, pdfFile.getPath());
                shareFileDialog.show();
            } else if (msg.what == 2) {// 档案生成失败
                // Archive failed: ends the download state and shows errorBuffer.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                isDownloading = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + errorBuffer.toString());
            }

        }
    };

    /**
     * Two-button confirm dialog; the listeners passed from this page dismiss it themselves in both
     * buttons.
     */
    private void showComfrimDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog dlg = new HighlightMessageDialog(mContext, null, msg, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }

    /**
     * Popup and adapter of the share menu; the popup is rebuilt on every showSharePopupWindow
     * call.
     */
    PopupWindow sharePopupWindow;
    com.wenld.multitypeadapter.CommonAdapter templateAdapter;

    /**
     * Shows a full-screen share menu for one gallery, with an archive option and a gallery share
     * option.
     */
    private void showSharePopupWindow(View parent, Gallery gallery) {
        sharePopupView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView ivShareArchive = (ImageView) sharePopupView.findViewById(R.id.iv_share_archive);

        View lyShareArchive = sharePopupView.findViewById(R.id.ly_share_archive);

        ImageView ivShareGallery = (ImageView) sharePopupView.findViewById(R.id.iv_share_gallery);
        View lyShareGallery = sharePopupView.findViewById(R.id.ly_share_gallery);
        View lyRefresh = sharePopupView.findViewById(R.id.ly_refresh);
        View lyTemplate = sharePopupView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = (RecyclerView) sharePopupView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        Button btnCancel = (Button) sharePopupView.findViewById(R.id.btn_confirm);
        // Both flags are reset before being worked out for this gallery, so nothing carries over
        // from a previous popup.
        hasCloudService = false;
        hasShape = false;
        if (gallery.getShape() != null && !gallery.getShape().equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(gallery.getRequestId())) {

                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(gallery.getRequestId());
                // Looks up the stored cloud query for the gallery's request id; the first service
                // in state 1 sets hasCloudService.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, errorBuffer)) {

                    if (CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                        for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {

                            if (cloudService.state == 1) {
                                hasCloudService = true;

                                break;
                            }
                        }
                    }
                }
            }
        }

        lyShareArchive.setSelected(false);
        // Archive share is handled by ShareClickListener, which gets this page, the option views,
        // the gallery, the template list and the button.
        lyShareArchive.setOnClickListener(new ShareClickListener(this, lyShareArchive, lyRefresh, lyTemplate, gallery, recyclerView, btnCancel));


        lyShareGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享随手拍
                sharePopupWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);

            }
        });


        // Tapping outside the options closes the menu.
        sharePopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
            }
        });

        // Focusable so it can take input; ADJUST_RESIZE lets the window shrink for the soft
        // keyboard. It is placed at the top left of parent.
        sharePopupWindow = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Sync needs an online login and a network; if either is missing, a toast appears and no sync
     * starts.
     */
    private void sync() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (syncProgressDialog == null) {
            syncProgressDialog = new DataExportDialog(mContext);
        }
        syncProgressDialog.setShowTitleBar(false);
        syncProgressDialog.setUploading(true);
        syncProgressDialog.setCancelable(false);
        syncProgressDialog.setCanceledOnTouchOutside(false);
        // Progress runs on a 1000-step scale shown with one decimal; the sync stages then report
        // percentages or row counts to it.
        syncProgressDialog.setMaxProgress(1000);
        syncProgressDialog.setIntFormat(new DecimalFormat("#0.0"));
        syncProgressDialog.show();
        syncProgressDialog.setDescriptionText("数据同步中...");
        syncProgressDialog.updateProgress(0, 100);


        final StringBuffer timeBuffer = new StringBuffer();
        HashMap<String, String> idTimes = new HashMap<>();
        // loadSynTimes gives the last sync time and per-object modify times; a load failure ends
        // the sync at once.
        if (!TaskDao.getInstance(mContext).loadSynTimes(timeBuffer, idTimes, errorBuffer)) {
            Log.e("haha", "sync: " + String.valueOf(errorBuffer));
            synFailed("同步失败：" + String.valueOf(errorBuffer));
            return;
        }
        // Cloud result polling is paused for the sync; synFailed, cancel and each success path
        // turn it back on.
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
        // No stored sync time means nothing was synced before, so a full sync runs; otherwise only
        // changes since that time are synced.
        boolean increment = timeBuffer.length() > 0;
        if (increment) {
            synIncrement2(timeBuffer.toString(), idTimes);
        } else {
            synFullVolume2();
        }

    }

    /**
     * Common failure end of every sync stage: closes the dialog, shows the message and resumes
     * cloud polling.
     */
    final void synFailed(CharSequence msg) {
        if (syncProgressDialog != null) {
            syncProgressDialog.dismiss();
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
    }

    /**
     * Full sync: fetches up to 30000 server rows, adds the local galleries reported by
     * loadNewGalleryFromDb, then hands all rows to synGallerys.
     */
    private void synFullVolume2() {
        OkhttpUtils httpUtils = OkhttpUtils.getInstance();
        Disposable disposable = httpUtils.requestPlain(mApp.getSurveyLogic().getUrlPrefix(),
                "/jctb/getBasicListForApp.action?page=1&rows=" + 30000)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // Exceptions thrown in this consumer are routed by RxJava to the error
                        // consumer below, so a parse failure, a non-OK status or a local read
                        // failure each end in synFailed.
                        SynGalleryNetBean galleryNetBean = JSON.parseObject(result, SynGalleryNetBean.class);
                        if (galleryNetBean == null) {
                            throw new Exception("解析json失败：" + result);
                        }
                        if (!galleryNetBean.getStatus().equalsIgnoreCase("OK")) {
                            throw new Exception("获取信息失败：" + galleryNetBean.getMessage());
                        }

                        // Missing server rows become an empty list, so only local rows are synced.
                        List<SynGalleryNetBean.RowsBean> rowsBeans = galleryNetBean.getRows();
                        if (rowsBeans == null) {
                            rowsBeans = new ArrayList<>();
                        }
                        ArrayList<SynGalleryNetBean.RowsBean> localGalleryIds = new ArrayList<>();
                        if (!TaskDao.getInstance(mContext).loadNewGalleryFromDb(localGalleryIds, rowsBeans, errorBuffer)) {
                            throw new Exception("获取本地信息失败：" + String.valueOf(errorBuffer));
                        }

                        // Local rows are appended after the server rows, so the server rows are
                        // handled first.
                        rowsBeans.addAll(localGalleryIds);

                        // Resets the bar to 0 of the row count before any row is processed.
                        syncProgressDialog.updateProgress(0, rowsBeans.size());
                        // 开始同步
                        synGallerys(rowsBeans);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed(throwable.getMessage());
                    }
                });
        // Cancel stops the request and any running sync stage, closes the dialog, resumes cloud
        // polling and reloads the list.
        syncProgressDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if (syncSubscription != null && !syncSubscription.isDisposed()) {
                    syncSubscription.dispose();
                }
                if (syncProgressDialog != null) {
                    syncProgressDialog.dismiss();
                }
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * Stores and imports one cloud query result by id, tagged with missionId as its gallery. Empty
     * ids and ids already stored are skipped.
     */
    private void synGalleryCloud(String cloudId, String missionId) throws Exception {
        if (TextUtils.isEmpty(cloudId)) {
            return;
        }

        if (!CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, errorBuffer)) {
            // The result is stored as type 2, state 0. A null result aborts the sync only when
            // errorBuffer has text; otherwise it is skipped.
            CloudService cloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, errorBuffer);
            if (cloudService != null) {
                cloudService.type = 2;
                cloudService.state = 0;
                cloudService.missionId = missionId;
                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, errorBuffer)) {
                    Log.e("haha", "synGalleryCloud : " + String.valueOf(errorBuffer));
                    throw new Exception("云查询写入失败：" + String.valueOf(errorBuffer));
                }

                // A stored url that is empty or reads null makes the code fetch one; the
                // assignment inside the condition runs only in that case. With no url either way,
                // nothing is downloaded.
                if (!TextUtils.isEmpty(cloudService.url) && !"null".equals(cloudService.url)
                        || !TextUtils.isEmpty(cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, errorBuffer))) {// 获取云查询下载地址成功
                    // 下载云查询结果
                    if (!mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, errorBuffer)) {
                        // Download, missing-file and import failures log and return without
                        // throwing, so the sync goes on with the next item.
                        Log.e("haha", "synGalleryCloud downloadCloudResult: " + String.valueOf(errorBuffer));
                        return;
                    }

                    //  校验文件是否存在
                    if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                        Log.e("haha", "synGalleryCloud: 数据下载失败" + errorBuffer);
                        return;
                    }

                    // 校验文件大小是否为0
                    try {
                        // A zero-size download marks the result as state 3 and stops here without
                        // importing.
                        if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db") == 0L) {
                            cloudService.state = 3;
                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, errorBuffer)) {
                                Log.e("haha", "run: " + String.valueOf(errorBuffer));
                            }
                            return;
                        }
                    } catch (IOException e) {
                        Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                        return;
                    }

                    // 将下载好的数据库文件导入App数据库
                    if (!CloudDbManager.getInstance(mContext).
                            importCloudFromDownload(mApp.getCloudNodeList(),
                                    SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db",
                                    errorBuffer)) {// 解析失败
                        Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + String.valueOf(errorBuffer));
                        return;
                    }
                }
            } else if (errorBuffer.length() > 0) {
                throw new Exception("获取云查询信息失败：" + String.valueOf(errorBuffer));
            }
        }
    }

    /**
     * Syncs every cloud result the server lists for a request id. A failed or empty lookup is
     * skipped without error; a failure in a single result can still abort through synGalleryCloud.
     */
    private void synGalleryCloudByRequestId(String requestId, String missionId) throws Exception {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        List<CloudService> infos = new ArrayList<>();
        if (!mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, infos, errorBuffer)) {
            return;
        }
        if (CollectionUtil.isEmpty(infos)) {
            return;
        }

        for (CloudService info : infos) {
            synGalleryCloud(info.id, missionId);
        }
    }

    /**
     * Processes sync rows in order. Rows with local or server changes are uploaded one at a time;
     * the others are saved from the server with their cloud results. The sync time is stamped
     * after the last row.
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> galleries) {
        // With nothing on either side, the sync ends here with a toast and cloud polling resumes.
        if (CollectionUtil.isEmpty(galleries)) {
            if (syncProgressDialog != null) {
                syncProgressDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
            return;
        }

        // Counters read by the progress message and by the last-row check below.
        syncTotal = galleries.size();
        syncDone = 0;

        syncSubscription = Observable
                .fromIterable(galleries).map(new Function<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                    @Override
                    public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean gallery) throws Exception {
                        Log.i("haha", "syn map: " + syncDone + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // checkNeedUpload compares the row time with the local copy; a non-empty
                        // errorBuffer afterwards counts as failure.
                        long time = gallery.getTime();
                        String galleryId = gallery.getId();
                        boolean exist = TaskDao.getInstance(mContext).checkNeedUpload(galleryId, "" + time, errorBuffer);
                        if (errorBuffer.length() > 0) {
                            throw new Exception("检测上传失败：" + String.valueOf(errorBuffer));
                        }

                        // A row with no local change and no upload mark is passed on unchanged, to
                        // be downloaded in flatMap.
                        if (!exist && !gallery.isNeedUpload()) {
                            // 本条不用上传
                            return gallery;
                        }

                        // Marking the row makes flatMap skip the download step for it.
                        gallery.setNeedUpload(true);
                        Gallery gallery1 = new Gallery();
                        gallery1.setId(galleryId);
                        // Loads the full local gallery to upload; a failure aborts the sync.
                        if (!TaskDao.getInstance(mContext).getGalleryByIdFromDb(gallery1, errorBuffer)) {
                            throw new Exception("获取随手拍信息失败：" + String.valueOf(errorBuffer));
                        }

                        // 等待上一条上传结束后再上传
                        boolean b = true;
                        // Waits on this worker until firstUploadPending is true again. mainHandler
                        // releases it only on message 11 (upload done) or 12 (upload error), so
                        // galleries upload strictly one after another. The loop exits once the
                        // uploadGalleries call has returned.
                        while (b) {
                            synchronized (PatrolQuickSnapMgr.this) {
                                while (!firstUploadPending) {
                                    PatrolQuickSnapMgr.this.wait();
                                }
                            }
                            // Claims the gate, exports the one gallery to the upload temp database
                            // and starts the upload, with mainHandler as progress and result
                            // target. The text left in errorBuffer after startUpload is kept on
                            // the row.
                            if (firstUploadPending) {
                                uploadGalleries.clear();
                                uploadGalleries.add(gallery1);

                                firstUploadPending = false;
                                if (!UptmpDbManager.getInstance(mContext)
                                        .exportGalleryToUptmpDb(errorBuffer, null, uploadGalleries,
                                                null)) {
                                    throw new Exception(errorBuffer.toString());
                                }
                                try {
                                    UptmpDbManager.getInstance(mContext).startUpload(mApp, null,
                                            1, false,
                                            uploadGalleries, null, mainHandler,
                                            errorBuffer);

                                    gallery.setUploadStr(errorBuffer.toString());
                                    b = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw new Exception("同步失败：" + e.getMessage());
                                }
                            }
                        }
                        return gallery;
                    }
                }).flatMap(new Function<SynGalleryNetBean.RowsBean, ObservableSource<SynGalleryNetBean.RowsBean>>() {
                    @Override
                    public ObservableSource<SynGalleryNetBean.RowsBean> apply(SynGalleryNetBean.RowsBean gallery) throws Exception {
                        Log.i("haha", "syn flatMap: " + syncDone + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Rows not uploaded are written locally from the server. For cloud
                        // results, a row with only a request id (no cloud id and no web cloud id)
                        // syncs every result of that request; otherwise it syncs the cloud and vip
                        // cloud ids, and the web cloud id only when both are empty.
                        if (!gallery.isNeedUpload()) {
                            Gallery gal = new Gallery();
                            if (!TaskDao.getInstance(mContext).saveGalleryFromNet(gallery, gal, errorBuffer)) {
                                LogUtils.e("syn", errorBuffer.toString());
                                throw new Exception(errorBuffer.toString());
                            }
                            // 获取云查询结果，支持多个
                            if (!TextUtils.isEmpty(gal.getRequestId())
                                    && TextUtils.isEmpty(gal.getCloudId())
                                    && TextUtils.isEmpty(gal.getWebCloudId())) {
                                synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                            } else {
                                synGalleryCloud(gal.getCloudId(), gal.getId());
                                synGalleryCloud(gal.getVipCloudId(), gal.getId());
                                if (TextUtils.isEmpty(gal.getCloudId())
                                        && TextUtils.isEmpty(gal.getVipCloudId())) {
                                    synGalleryCloud(gal.getWebCloudId(), gal.getId());
                                }
                            }
                        }
                        return Observable.just(gallery);
                    }
                }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<SynGalleryNetBean.RowsBean>() {
                    @Override
                    public void accept(SynGalleryNetBean.RowsBean gallery) throws Exception {
                        Log.i("haha", "syn subscribe: " + syncDone + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Counts finished rows. On the last one, the sync time is stored as the
                        // current time, the dialog closes and the list reloads.
                        syncDone++;
                        if (syncProgressDialog != null) {
                            syncProgressDialog.updateProgress(syncDone, syncTotal);
                            if (syncDone == syncTotal) {
                                if (!TaskDao.getInstance(mContext).
                                        runInTransaction("" + System.currentTimeMillis(),
                                                errorBuffer)) {
                                    Log.e("haha", "run: " + String.valueOf(errorBuffer));
                                }
                                syncProgressDialog.dismiss();
                                Toast.makeText(mContext, "同步完成！", Toast.LENGTH_SHORT).show();
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();

                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed("同步失败：" + String.valueOf(throwable.getMessage()));
                    }
                });

    }

    /**
     * Applies one server operation record locally and returns true; failures throw, so the sync
     * ends in synFailed. objtype 1 rows go to the gallery calls and objtype 3 rows to the media
     * calls, with opttype picking the call; other combinations are skipped.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean value, List<OperRecord> localRecords) throws Exception {
        if (value.getObjtype() == 1) {
            if (value.getOpttype() == 1) {
                // After the insert, cloud results follow the same rule as in synGallerys: the
                // request id only when there is no cloud id and no web cloud id; otherwise the
                // cloud and vip cloud ids, and the web cloud id if both are empty.
                if (!TaskDao.getInstance(mContext).insertGalleryFromOperRecord(value, errorBuffer)) {
                    Log.e("haha", "synIncrement: " + String.valueOf(errorBuffer));
                    throw new Exception(errorBuffer.toString());
                }

                // 获取云查询结果，支持多个
                Gallery gallery = value.getGallery();
                if (gallery != null) {
                    if (!TextUtils.isEmpty(gallery.getRequestId()) &&
                            TextUtils.isEmpty(gallery.getCloudId())
                            && TextUtils.isEmpty(gallery.getWebCloudId())) {
                        synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                    } else {
                        synGalleryCloud(gallery.getCloudId(), gallery.getId());
                        synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                        if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                            synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                        }
                    }
                }

                return true;
            } else if (value.getOpttype() == 2) {
                // Without any local records, the server change is applied directly.
                if (!CollectionUtil.isNotEmpty(localRecords)) {
                    if (!TaskDao.getInstance(mContext).applyGalleryRecord(value, null, errorBuffer)) {
                        Log.e("haha", "synIncrement: " + String.valueOf(errorBuffer));
                        throw new Exception(errorBuffer.toString());
                    }

                    // 获取云查询结果，支持多个
                    Gallery gallery = value.getGallery();
                    if (gallery != null) {

                        if (!TextUtils.isEmpty(gallery.getRequestId()) &&
                                TextUtils.isEmpty(gallery.getCloudId())
                                && TextUtils.isEmpty(gallery.getWebCloudId())) {
                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                        } else {
                            synGalleryCloud(gallery.getCloudId(), gallery.getId());
                            synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                            if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                            }
                        }
                    }
                    return true;
                }
                boolean localHas = false;
                // A local record for the same gallery decides. operType 3 keeps the server change
                // out. operType 2 keeps the local state when it is newer (local 1700 against
                // remote 1600); otherwise the server change is applied, passing that record's id.
                // A local record of another type leaves the row as it is.
                for (OperRecord record : localRecords) {
                    if (record.getObjType() == 1
                            && record.getObjId().equals(value.getObjid())) {
                        localHas = true;
                        if (record.getOperType() == 3) {
                            return true;
                        } else if (record.getOperType() == 2) {
                            // 本地记录比服务端新时不覆盖
                            long localTime = StringUtil.getLong(record.getOperTime());
                            long remoteTime = StringUtil.getLong(value.getOpttime());
                            if (localTime > remoteTime) {
                                return true;
                            }
                            if (!TaskDao.getInstance(mContext).applyGalleryRecord(value, record.getId(), errorBuffer)) {
                                Log.e("haha", "synIncrement: " + String.valueOf(errorBuffer));
                                throw new Exception(errorBuffer.toString());
                            }

                            // 获取云查询结果，支持多个
                            Gallery gallery = value.getGallery();
                            if (gallery!=null) {
                                if (!TextUtils.isEmpty(gallery.getRequestId()) &&
                                        TextUtils.isEmpty(gallery.getCloudId())
                                        && TextUtils.isEmpty(gallery.getWebCloudId())) {
                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                } else {
                                    synGalleryCloud(gallery.getCloudId(), gallery.getId());
                                    synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                                    if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                        synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                                    }
                                }
                            }
                            return true;
                        }
                    }
                }
                // With no local record for this gallery, the server change is applied as if there
                // were no local records.
                if (!localHas) {
                    if (!TaskDao.getInstance(mContext).applyGalleryRecord(value, null, errorBuffer)) {
                        Log.e("haha", "synIncrement: " + String.valueOf(errorBuffer));
                        throw new Exception(errorBuffer.toString());
                    }

                    // 获取云查询结果，支持多个
                    Gallery gallery = value.getGallery();
                    if (gallery != null) {
                        if (!TextUtils.isEmpty(gallery.getRequestId()) &&
                                TextUtils.isEmpty(gallery.getCloudId())
                                && TextUtils.isEmpty(gallery.getWebCloudId())) {
                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                        } else {
                            synGalleryCloud(gallery.getCloudId(), gallery.getId());
                            synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                            if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                            }
                        }
                    }
                    return true;
                }
            } else if (value.getOpttype() == 3) {
                // 删除相关随手拍
                if (!TaskDao.getInstance(mContext).processInTransaction(value.getObjid(), errorBuffer)) {
                    // Gallery deletes from the server go through processInTransaction, the same
                    // call the page uses for its own deletes.
                    Log.e("haha", "synIncrement: " + String.valueOf(errorBuffer));
                    throw new Exception(errorBuffer.toString());
                }
                return true;
            }
        } else if (value.getObjtype() == 3) {// 多媒体
            if (value.getOpttype() == 1) {
                // 获取多媒体信息
                Media media = value.getMedia();
                // A media row without media data is skipped.
                if (media == null) {
                    return true;
                }

                // 判断同步方案
                int snapType =
                        ((Integer) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", Integer.valueOf(1))).intValue();

                // With the SP_SNAP preference at 2 and a server path, the file is downloaded into
                // media/<gallery id> under the user directory. Type 3 saves as .mp3, type 2 as
                // .mp4 and anything else as .jpg, named with the id and the current time.
                if (snapType == 2 && !TextUtils.isEmpty(media.getServerpath())) {
                    // 下载多媒体文件
                    String path = SurveyApp.USER_PATH + File.separator
                            + "gallery" + File.separator + "media"
                            + File.separator + media.getGalleryOrDailyTaskId();
                    String extName;
                    switch (media.getType()) {
                        case 3:
                            extName = ".mp3";
                            break;
                        case 2:
                            extName = ".mp4";
                            break;
                        default:
                            extName = ".jpg";
                            break;
                    }
                    String fileName = media.getGalleryOrDailyTaskId() + "_" +
                            System.currentTimeMillis() + extName;
                    boolean ok = mApp.getSurveyLogic().downloadFile(media.getServerpath(),
                            fileName, path, errorBuffer);
                    // A failed download still saves the media record, without a local path or
                    // applied mark.
                    if (ok) {
                        media.setLocalPath(path + File.separator + fileName);
                        media.setApplied(true);
                    }
                }
                if (!TaskDao.getInstance(mContext).saveMediaToDb(media, null, false, errorBuffer)) {
                    Log.e("haha", "synIncrement: " + String.valueOf(errorBuffer));
                    throw new Exception(errorBuffer.toString());
                }

                return true;
            } else if (value.getOpttype() == 3) {
                if (!TaskDao.getInstance(mContext).delMediaOperRecordFromDb(value.getObjid(), value.getParentobjid(), errorBuffer)) {
                    Log.e("haha", "synIncrement: " + String.valueOf(errorBuffer));
                    throw new Exception(errorBuffer.toString());
                }
                return true;
            }
        }

        // Combinations not handled above fall through as done.
        return true;
    }

    /**
     * Incremental sync: fetches server operation records since starttime, drops those not newer
     * than the local object, applies the rest oldest first, then runs uploadSync with the ids of
     * the applied records.
     */
    private void synIncrement2(String starttime, HashMap<String, String> idTimes) {
        List<OperRecord> localRecords = new ArrayList<>();
        if (!TaskDao.getInstance(mContext).getOperRecordsFromDb(localRecords, errorBuffer)) {
            synFailed("同步失败：" + String.valueOf(errorBuffer));
            return;
        }

        final List<String> remoteIds = new ArrayList<>();
        // One-element arrays let the inner classes update the counters.
        final int[] count = {0};
        final int[] total = {0};
        OkhttpUtils httpUtils = OkhttpUtils.getInstance();
        Disposable disposable = httpUtils.getSync(mApp.getSurveyLogic()
                .getUrlPrefix(), starttime, false)
                .map(new Function<String,  OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String s) throws Exception {
                        Log.i("haha", "map: " + s);
                        return JSON.parseObject(s, OperRecordListNetBean.class);
                    }
                }).concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "concatMap: ");
                        List<OperRecordListNetBean.OperRecordNetBean> rows = operRecordNetBean.getData();
                        // A row is dropped when its opttime is at or below the local modify time
                        // of its object, or of its parent if only that is known. With local g1 at
                        // 500, a row for g1 at 480 is dropped and one at 520 kept. Objects unknown
                        // locally count as 0. The i-- keeps the index on the next row after a
                        // removal.
                        for (int i = 0; i < rows.size(); i++) {
                            long lastModifiedTime = 0;
                            if (idTimes.containsKey(rows.get(i).getObjid())) {
                                lastModifiedTime = StringUtil.getLong(idTimes.get(rows.get(i).getObjid()));
                            } else if (idTimes.containsKey(rows.get(i).getParentobjid())) {
                                lastModifiedTime = StringUtil.getLong(idTimes.get(rows.get(i).getParentobjid()));
                            }

                            long optTime = StringUtil.getLong(rows.get(i).getOpttime());
                            if (optTime <= lastModifiedTime) {
                                rows.remove(i);
                                i--;
                            }
                        }
                        // Sorted by ascending opttime, so later changes to one object are applied
                        // after earlier ones.
                        Collections.sort(rows, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                long t1 = StringUtil.getLong(o1.getOpttime());
                                long t2 = StringUtil.getLong(o2.getOpttime());
                                if (t1 > t2) {
                                    return 1;
                                } else if (t1 < t2) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        total[0] = rows.size();
                        // With nothing to apply, one empty bean is emitted so the subscriber still
                        // runs and moves on to uploadSync.
                        if (total[0] == 0) {
                            return Observable.just(new OperRecordListNetBean.OperRecordNetBean());
                        } else {
                            return Observable.fromIterable(rows);
                        }
                    }
                }).doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean p1) throws Exception {
                        Log.i("haha", "doOnNext: " + p1.getId());
                        // Runs on the io thread set by subscribeOn; a thrown exception ends the
                        // chain in the error consumer.
                        synDownIncrementGallery(p1, localRecords);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean bean) throws Exception {
                        Log.i("haha", "subscribe accept: " + bean.getId());
                        // This stage covers 10% to 50%: progress = (count * 0.4 / total + 0.1) *
                        // 100, so 3 of 4 gives 40. The empty case jumps to 50.
                        if (total[0] == 0) {
                            syncProgressDialog.updateProgress(50, 100);
                        } else {
                            count[0]++;
                            int progress = (int) ((count[0] * 0.4F / total[0] + 0.1F) * 100.0F);
                            syncProgressDialog.updateProgress(progress, 100);
                            if (!TextUtils.isEmpty(StringUtil.getString(bean.getId(), ""))) {
                                remoteIds.add(StringUtil.getString(bean.getId(), ""));
                            }
                        }

                        // Both counters are 0 in the empty case, so the upload stage also starts
                        // after the placeholder. If uploadSync throws here, the error consumer
                        // ends the sync in synFailed.
                        if (count[0] == total[0]) {
                            uploadSync(remoteIds);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });

        // Same cancel behavior as the full sync.
        syncProgressDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                if (syncSubscription != null && !syncSubscription.isDisposed()) {
                    syncSubscription.dispose();
                }
                if (syncProgressDialog != null) {
                    syncProgressDialog.dismiss();
                }
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * Upload half of the incremental sync: reports the applied remote ids as sync versions,
     * uploads the local media files of add records, then sends the local records, or only the
     * versions, through afterHandleLocalRecords.
     */
    private void uploadSync(List<String> remoteIds) throws Exception {
        final StringBuffer syncVersions = new StringBuffer();
        // Joins ids with commas, so [a, b] gives a,b and an empty list gives an empty string.
        if (CollectionUtil.isNotEmpty(remoteIds)) {
            for (String id : remoteIds) {
                if (syncVersions.length() > 0) {
                    syncVersions.append(",");
                }
                syncVersions.append(id);
            }
        }

        List<OperRecord> localRecords = new ArrayList<>();
        if (!TaskDao.getInstance(mContext).getOperRecordsFromDb(localRecords, errorBuffer)) {
            Log.e("haha", "uploadSync: " +
                    String.valueOf(errorBuffer));
            throw new Exception(errorBuffer.toString());
        }

        if (localRecords.size() != 0) {
            for (final Iterator<OperRecord> iterator = localRecords.iterator(); iterator.hasNext();) {
                OperRecord record = iterator.next();
                Media media = new Media();
                // Each record's media is looked up by object and parent id; records whose media
                // type is 4 or 5 are left out of the upload.
                if (!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(), record.getParentObjId(), media, errorBuffer)) {
                    Log.e("haha", "uploadSync: " +
                            String.valueOf(errorBuffer));
                    throw new Exception(errorBuffer.toString());
                }
                if (media.getType() == 5 || media.getType() == 4) {
                    --uploadPending;
                    iterator.remove();
                }
            }
        }

        uploadDone = 0;
        // The pending count is the record count after that filtering.
        uploadPending = localRecords.size();

        // With no local records, progress goes to 90% and the sync moves straight on.
        if (uploadPending == 0) {
            syncProgressDialog.updateProgress(90, 100);
            afterHandleLocalRecords(syncVersions, localRecords);
        } else {

            final FileInfo fileInfo = new FileInfo();
            final boolean[] hasError = {false};

            Observable.fromIterable(localRecords).doOnNext(new Consumer<OperRecord>() {
                @Override
                public void accept(OperRecord record) throws Exception {
                    Log.i("haha", "uploadSync doOnNext: " + record.getId());
                    // Only media add records (objtype 3, opttype 1) upload a file. A media with an
                    // id needs a path and an existing file, or the whole sync fails. Other records
                    // pass through only for the counter.
                    if (record.getObjType() == 3 && record.getOperType() == 1) {
                        Media media = new Media();
                        if (!TaskDao.getInstance(mContext).queryMediaById(record.getObjId(), record.getParentObjId(), media, errorBuffer)) {
                            Log.e("haha", "uploadSync: " +
                                    String.valueOf(errorBuffer));
                            throw new Exception(errorBuffer.toString());
                        }

                        if (!TextUtils.isEmpty(media.getId())) {
                            if (TextUtils.isEmpty(media.getLocalPath())) {
                                throw new Exception("文件路径为空");
                            }

                            File file = new File(media.getLocalPath());
                            if (!file.exists()) {
                                throw new Exception("多媒体文件不存在");
                            }

                            UptmpDbManager.getInstance(mContext).uploadOperMedia(mApp, media, record);
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<OperRecord>() {
                        @Override
                        public void accept(OperRecord operRecord) throws Exception {
                            Log.i("haha", "uploadSync subscribe: " + operRecord.getId());
                            if (uploadPending == 0) {
                                syncProgressDialog.updateProgress(90, 100);
                            } else {
                                uploadDone++;
                                // This stage covers 50% to 90%: (done * 0.4 / pending + 0.5) *
                                // 100, so 2 of 4 gives 70.
                                int progress = (int) ((uploadDone * 0.4F / uploadPending + 0.5F)
                                        * 100.0F);
                                syncProgressDialog.updateProgress(progress, 100);
                            }

                            if (uploadDone == uploadPending) {
                                afterHandleLocalRecords(syncVersions, localRecords);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("haha", "uploadSync subscribe: " + throwable.getMessage());
                            synFailed("同步失败：" + throwable.getMessage());

                        }
                    });
        }
    }

    /**
     * Last step of the incremental sync; it acts only once every local record has been handled.
     */
    private void afterHandleLocalRecords(StringBuffer syncVersions, List<OperRecord> localRecords) {
        if (uploadDone == uploadPending) {
            // With no local records, only the sync versions are posted; the data field of the
            // reply is stored as the sync time before success is shown.
            if (CollectionUtil.isEmpty(localRecords)) {
                OkhttpUtils httpUtils = OkhttpUtils.getInstance();
                syncSubscription = httpUtils
                        .uploadSync(mApp.getSurveyLogic().getUrlPrefix(), syncVersions.toString(), null, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // 解析成功之后更新同步时间
                                JSONObject jsonObject = new JSONObject(s);
                                GwJSONObject gwJSONObject = new GwJSONObject(jsonObject);
                                String data = gwJSONObject.getString("data", null, "");
                                if (!TaskDao.getInstance(mContext).runInTransaction(data, errorBuffer)) {
                                    Log.e("haha", "run: " + String.valueOf(errorBuffer));
                                }
                                if (syncProgressDialog != null) {
                                    syncProgressDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {
                // With local records, they are written into a fresh operation record database
                // file, which SnapUploadTask then sends on a worker thread along with the sync
                // versions and the records.
                if (!OperRecordDb.getInstance(mContext).
                        rebuildDb(localRecords, errorBuffer)) {
                    synFailed("数据导入db失败：" + errorBuffer);
                    return;
                }

                // The rebuilt database is read from Gallery_OperRecord.db under the gallery
                // database directory; if that file is missing, the sync ends.
                File file = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (!file.exists()) {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                    return;
                }

                ThreadUtil.runOnSubThreadC(new SnapUploadTask(this,
                        syncVersions, file, localRecords));
            }
        }
    }

    /**
     * Updates the sign-in footer after a load; does nothing before initSignInAdapter has run.
     */
    private void updateSignInLoadState(boolean hasData, boolean hasMore) {
        if (signInDateAdapter == null || signInDateLoadMoreAdapter == null) {
            return;
        }

        // Deferred while the recycler is mid-layout, like the enum grid. The list is notified only
        // when rows were added; the loading state always ends, and load more follows hasMore.
        if (signRecycler.isComputingLayout()) {
            signRecycler.post(new Runnable() {
                @Override
                public void run() {
                    if (hasData) {
                        signInDateLoadMoreAdapter.notifyDataSetChanged();
                    }
                    signInDateLoadMoreAdapter.loadingComplete();
                    signInDateLoadMoreAdapter.setLoadMore(hasMore);
                }
            });
        } else {
            if (hasData) {
                signInDateLoadMoreAdapter.notifyDataSetChanged();
            }
            signInDateLoadMoreAdapter.loadingComplete();
            signInDateLoadMoreAdapter.setLoadMore(hasMore);
        }
    }

    /**
     * Sets the enum grid to the applied filter: all values are cleared, then those in the first
     * applied field entity, matched by f_id, take its sel flag. Applied values not in the grid are
     * ignored.
     */
    private void refreshEnumSelection() {
        List<SelectEnumDomain> selectedDomains = null;
        if (filterBean != null && CollectionUtil.isNotEmpty(filterBean.getFieldEntityList())) {
            FilterFieldEntity fieldEntity = filterBean.getFieldEntityList().get(0);
            selectedDomains = fieldEntity.getValues();
        }
        for (SelectEnumDomain e : enumDomains) {
            e.setSel(false);
        }
        if (CollectionUtil.isNotEmpty(selectedDomains)) {
            for (SelectEnumDomain selected : selectedDomains) {
                for (SelectEnumDomain e : enumDomains) {
                    if (selected.getEnumDomain().f_id == e.getEnumDomain().f_id) {
                        e.setSel(selected.isSel());
                        break;
                    }
                }
            }
        }
        if (filterTypeRecycler.isComputingLayout()) {
            filterTypeRecycler.post(new Runnable() {
                @Override
                public void run() {
                    enumAdapter.notifyDataSetChanged();
                }
            });
        } else {
            enumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the photo list: a vertical list of gallery rows inside a load-more adapter whose
     * callback loads the next page.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        galleryAdapter = new com.wenld.multitypeadapter.CommonAdapter<Gallery>(
                mContext, Gallery.class, R.layout.item_del_quick_snap_list_layout) {
            @Override
            protected void convert(app.recycler.ItemViewHolder holder, final Gallery gallery, int position) {
                // Binds one row, whose root is a swipe menu. Recycled rows keep their old state,
                // and the type icon is left as it was for gallery types other than 909, 907 and
                // 908.
                final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getItemView();
                View layout_item = holder.getView(R.id.list_item_layout);

                ImageView imgTypeIv = (ImageView) holder.getView(R.id.type_iv);
                // Type 909 without a fromId gets the my icon; 909 with one, and 907, get the
                // shared icon; 908 gets the daily task icon.
                if (gallery.getGalleryType() == 909) {
                    if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                        imgTypeIv.setImageResource(R.drawable.my_snap_icon_s);
                    } else {
                        imgTypeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    imgTypeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    imgTypeIv.setImageResource(R.drawable.daily_task_icon_s);
                }

                // 缩略图
                ImageView img = (ImageView) holder.getView(R.id.img);
                TextView galleryName = (TextView) holder.getView(R.id.gallery_name);
                TextView labelAddr = (TextView) holder.getView(R.id.name_key_tv);
                TextView addr = (TextView) holder.getView(R.id.name);
                TextView time = (TextView) holder.getView(com.garralin.mobile.R.id.time);
                TextView isApply = (TextView) holder.getView(R.id.is_apply);
                View shareStatus = holder.getView(R.id.ly_share);
                ImageView ivShare = (ImageView) holder.getView(R.id.iv_share);
                TextView tvShare = (TextView) holder.getView(R.id.tv_share);
                ImageView collectImage = (ImageView) holder.getView(R.id.collect_iv);
                ImageView checkBoxImage = (ImageView) holder.getView(R.id.select_iv);
                View delBtn = (Button) holder.getView(R.id.btnDelete);
                // Manage mode swaps the favorite icon for the selection box; the call after this
                // block hides the favorite icon in both modes.
                if (manageMode) {
                    checkBoxImage.setVisibility(View.VISIBLE);
                    collectImage.setVisibility(View.GONE);
                } else {
                    collectImage.setVisibility(View.VISIBLE);
                    checkBoxImage.setVisibility(View.GONE);
                }

                collectImage.setVisibility(View.GONE);
                View lyStep = holder.getView(R.id.ly_step);
                ImageView ivStep = (ImageView) holder.getView(R.id.iv_step);
                TextView tvStep = (TextView) holder.getView(R.id.tv_step);

                galleryName.setVisibility(View.VISIBLE);
                lyStep.setVisibility(View.VISIBLE);
                shareStatus.setVisibility(View.GONE);
                addr.setTextColor(Color.parseColor("#222222"));
                time.setTextColor(Color.parseColor("#222222"));
                // Step label: unapplied rows read 未提交; applied rows read 已驳回 at step 1, 已办结 at
                // step 2 and 办理中 otherwise.
                if (gallery.isApply()) {
                    if (gallery.getStepIndex() == 1) {
                        tvStep.setText("已驳回");
                        ivStep.setImageResource(R.mipmap.red_warning);
                    } else {
                        if (gallery.getStepIndex() == 2) {
                            tvStep.setText("已办结");
                            ivStep.setImageResource(R.mipmap.green_finish);
                        } else {
                            tvStep.setText("办理中");
                            ivStep.setImageResource(R.mipmap.blue_loadinbg);
                        }
                    }
                } else {
                    tvStep.setText("未提交");
                    ivStep.setImageResource(R.mipmap.blue_waitting);
                }
                ivShare.setVisibility(View.VISIBLE);

                Glide.with(mContext).load(Integer.valueOf(R.drawable.share_snap_or_task_icon_green)).into(ivShare);
                tvShare.setTextColor(Color.parseColor("#3DCD5B"));
                // Rows without a last picture show the default image; Glide loads the others
                // center-cropped, with placeholder and error images.
                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                    img.setImageResource(R.drawable.default_pic);
                } else {
                    Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic)).into(img);
                }
                galleryName.setText(gallery.getGalleryName());
                addr.setText(gallery.getName());
                // lastModifyTime holds epoch milliseconds as text; a value that does not parse
                // leaves the time blank.
                try {
                    time.setText(dateFormat.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                } catch (Exception e) {
                    e.printStackTrace();
                    time.setText("");
                }

                // Type 908 rows cannot be swiped and show task fields in the name and address
                // slots; other rows allow swipe delete with auto close.
                if (gallery.getGalleryType() == 908) {
                    swipeMenuLayout.setSwipeEnable(false);
                    labelAddr.setText("任务名称：");
                    galleryName.setText(gallery.getTbbh());
                    addr.setText(gallery.getTaskType());
                } else {
                    labelAddr.setText("地点：");
                    swipeMenuLayout.setSwipeEnable(true);
                    swipeMenuLayout.setAutoClose(true);
                }

                boolean b = gallery.isApply();
                // The submit text is set, but the view stays hidden.
                isApply.setVisibility(View.GONE);

                if (b) {
                    isApply.setTextColor(mContext.getResources().getColor(R.color.blue));
                    isApply.setText("已提交");
                } else {
                    isApply.setTextColor(Color.RED);
                    isApply.setText("未提交");
                }
                if (gallery.isCollect()) {
                    collectImage.setSelected(true);
                } else {
                    collectImage.setSelected(false);
                }
                if (gallery.isSelected()) {
                    checkBoxImage.setSelected(true);
                } else {
                    checkBoxImage.setSelected(false);
                }
                // 状态
                lyStep.setOnClickListener(new View.OnClickListener() {

                    // Opens the step page for this gallery with its applied flag.
                    @Override
                    public void onClick(View v) {
                        mUiMgr.getGalleryStepMgr().showLayout(gallery.getId(), gallery.isApply());
                    }
                });


                shareStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSharePopupWindow(contentView, gallery);
                    }
                });


                // Flips the favorite flag in the view, the gallery and the database. With
                // favorites-only active, a row that loses its flag leaves the list.
                collectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectImage.setSelected(!collectImage.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        if (!TaskDao.getInstance(mContext).updateIsCollectById(gallery.getId(), gallery.isCollect(),
                                errorBuffer)) {
                            Toast.makeText(mContext, "error:" + String.valueOf(errorBuffer), android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            if (favoriteOnly && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (galleryLoadMoreAdapter != null) {
                                galleryLoadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });


                // Ticks or unticks the row; del_layout deletes the ticked rows.
                checkBoxImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBoxImage.setSelected(!checkBoxImage.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                    }
                });
                // Swipe delete with confirmation. Online, the server copy is deleted on a worker
                // before the local delete, plus deleteFlyResults when the gallery has typed media;
                // a server failure keeps the row. Offline, only the local copy is deleted and an
                // operation record is stored.
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeMenuLayout.quickClose();
                        showComfrimDlg("是否确定删除？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                                if (mApp.isOnlineLogin()
                                        && ConnectUtil.isNetworkConnected(mContext)) {
                                    if (progressDialog == null) {
                                        progressDialog = new ProgressDialog(mContext);
                                    }
                                    Common.SetProgressDialog(progressDialog, 0);
                                    progressDialog.show();
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean serverOk = mApp.getSurveyLogic().
                                                    delGalleryFromServer(gallery.getId(),
                                                            errorBuffer);
                                            boolean deleteFlyResultOk = serverOk;
                                            // deleteFlyResults runs only after a successful server
                                            // delete and only when hasTypedMedia is true;
                                            // otherwise the server result alone decides.
                                            if (serverOk && TaskDao.getInstance(mContext).hasTypedMedia(gallery.getId(), errorBuffer)) {
                                                deleteFlyResultOk = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), errorBuffer);
                                            }

                                            boolean finalDeleteFlyResultOk = deleteFlyResultOk;
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();

                                                    if (finalDeleteFlyResultOk) {
                                                        if (!TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), errorBuffer)) {
                                                            Toast.makeText(mContext, errorBuffer.toString(), android.widget.Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            galleries.remove(gallery);
                                                            if (galleryLoadMoreAdapter != null) {
                                                                galleryLoadMoreAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    } else {
                                                        ToastUtil.showMsg(mContext, "删除失败：" + errorBuffer.toString());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    if (!TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), errorBuffer)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + errorBuffer.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (galleryLoadMoreAdapter != null) {
                                            galleryLoadMoreAdapter.notifyDataSetChanged();
                                        }

                                        // 添加操作记录
                                        OperRecord operRecord = new OperRecord();
                                        // Marks object type 1 with operType 3, which
                                        // synDownIncrementGallery treats as a local delete that
                                        // blocks server updates, and which uploadSync loads among
                                        // the local records at the next incremental sync.
                                        operRecord.setId(UUID.randomUUID().toString());
                                        operRecord.setObjType(1);
                                        operRecord.setObjId(gallery.getId());
                                        operRecord.setOperTime(String.valueOf(System.currentTimeMillis()));
                                        operRecord.setOperUserid((String) SharedPrefrencesUtil.getData(mContext,
                                                "user", "userId", ""));
                                        operRecord.setOperOri(1);
                                        operRecord.setOperType(3);
                                        // 插入操作记录
                                        TaskDao.getInstance(mContext.getApplicationContext()).insertOperRecordToDb(operRecord, errorBuffer);
                                    }
                                }
                            }

                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }
                        });

                    }
                });


                // 点击整个item
                layout_item.setOnClickListener(new ClickCallback() {

                    // Makes sure the gallery's media folder exists, then hides this page and opens
                    // the detail page for the row.
                    @Override
                    public void onViewClick(View v) {
                        File dirFile = new File(SurveyApp.GALLERY_DIR_PATH);
                        File galleryFile = new File(dirFile.getAbsolutePath() + File.separator +
                                "media" + File.separator + gallery.getId());
                        if (!galleryFile.exists()) {
                            galleryFile.mkdirs();
                        }
                        FileUtil2.prepareDir(galleryFile.getAbsolutePath());

                        hiddenLayout();
                        mUiMgr.getSnapDetailMgr().showLayout(gallery);
                    }
                });
            }
        };
        // The adapter holds the galleries list itself, so refills of that list show after a
        // notify. Load more starts off; initDatas turns it on after a full page.
        galleryLoadMoreAdapter = new LoadMoreAdapter(galleryAdapter);
        galleryAdapter.setItems(galleries);
        galleryLoadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        snapRecycler.setAdapter(galleryLoadMoreAdapter);
        galleryLoadMoreAdapter.setLoadMore(false);
        galleryLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }

    /**
     * Inflates the page once, finds its views, wires the listeners and builds the lists; runs from
     * addLayout while contentView is null.
     */
    private void initUI() {
        if (contentView == null) {
            contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.patrol_quick_snap_layout, null);
        }
        mainView = contentView.findViewById(R.id.quick_snap_main);
        // 标题
        titleBackLayout = (LinearLayout) contentView.findViewById(R.id.title_back);
        titleBackText = (TextView) contentView.findViewById(R.id.title_tv_back);
        titleText = (TextView) contentView.findViewById(R.id.title_tv);
        titlePersonalImage = (ImageView) contentView.findViewById(R.id.title_personal_iv);
        titleRightText = (TextView) contentView.findViewById(R.id.title_right_tv);
        searchEdit = (GwEditText) contentView.findViewById(R.id.gallery_list_et_key);
        searchText = (TextView) contentView.findViewById(R.id.gallery_list_tv_search);


        // The all tab starts selected, matching the start filter type 1009.
        tabViews.clear();
        tabViews.add(taskAllTab = (RelativeLayout) contentView.findViewById(R.id.snap_task_all_rl));
        tabViews.add(snapMyTab = (RelativeLayout) contentView.findViewById(R.id.snap_my_rl));
        tabViews.add(taskTab = (RelativeLayout) contentView.findViewById(R.id.task_rl));
        tabViews.add(shareTab = (RelativeLayout) contentView.findViewById(R.id.snap_task_share_rl));

        for (View v : tabViews) {
            v.setOnClickListener(this);
            if (v.equals(taskAllTab)) {
                v.setSelected(true);
            }
        }

        snapNameLayout = (LinearLayout) contentView.findViewById(R.id.snap_name);
        sortNameImage = (ImageView) contentView.findViewById(R.id.sort_img_name);

        snapTimeLayout = (LinearLayout) contentView.findViewById(R.id.snap_time);
        timeText = (TextView) contentView.findViewById(R.id.time_tv);
        sortTimeImage = (ImageView) contentView.findViewById(R.id.sort_img_time);

        snapFilterLayout = (LinearLayout) contentView.findViewById(R.id.snap_filter);
        filterImage = (ImageView) contentView.findViewById(R.id.filter_img);
        filterText = (TextView) contentView.findViewById(R.id.tv_filter);
        filterNumText = (TextView) contentView.findViewById(R.id.tv_filter_num);
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        snapRecycler = (RecyclerView) contentView.findViewById(R.id.snap_recycler);

        newUpLayout = (LinearLayout) contentView.findViewById(R.id.new_up_layout);
        newAddSnapLayout = (LinearLayout) contentView.findViewById(R.id.new_add_snap);
        newAddNameText = (TextView) contentView.findViewById(R.id.tv_new_add_name);
        upCloudSnapLayout = (LinearLayout) contentView.findViewById(R.id.up_could_snap);
        upCloudNameText = (TextView) contentView.findViewById(R.id.tv_up_cloud_name);
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.del_layout);

        offlineTipsView = contentView.findViewById(R.id.offline_tips);
        // Sets the offline tip for the state at build time.
        refreshOfflineTips();

        filterFrame = (FrameLayout) contentView.findViewById(R.id.filter_frame);
        filterParentLayout = (LinearLayout) contentView.findViewById(R.id.filter_parent_ll);
        levelZkKplxImage = (ImageView) contentView.findViewById(R.id.level_zk_img);
        // 更新状态布局
        updateStatusLayout = (LinearLayout) contentView.findViewById(R.id.update_statu_ll);
        tjztLayout = (LinearLayout) contentView.findViewById(R.id.snap_tjzt_p);
        levelKtImage = (ImageView) contentView.findViewById(R.id.level_kt_img);
        // 快拍类型布局
        levelZkImage = (ImageView) contentView.findViewById(R.id.level_zk_img);
        collectStatusImage2 = (ImageView) contentView.findViewById(R.id.collect_zt_img);
        snapTypeLayout = (LinearLayout) contentView.findViewById(R.id.snap_type_ll);
        kplxLayout = (LinearLayout) contentView.findViewById(R.id.patrol_kplx_p);
        collectStatusLayout = (LinearLayout) contentView.findViewById(R.id.collect_statu_ll);
        // 全部任务布局
        filterAllLayout = (LinearLayout) contentView.findViewById(R.id.filter_all_ll);
        updateStatusAllLayout = (LinearLayout) contentView.findViewById(R.id.update_statu_ll_all);
        levelKtAllImage = (ImageView) contentView.findViewById(R.id.level_kt_img_all);
        tjztAllLayout = (LinearLayout) contentView.findViewById(R.id.snap_tjzt_p_all);
        filterAllViews.clear();
        filterAllViews.add(ytjAllText = (TextView) contentView.findViewById(R.id.ytj_tv_all));
        filterAllViews.add(wtjAllText = (TextView) contentView.findViewById(R.id.wtj_tv_all));
        // 按任务布局
        filterTaskLayout = (LinearLayout) contentView.findViewById(R.id.filter_task_ll);
        updateStatusTaskLayout = (LinearLayout) contentView.findViewById(R.id.update_statu_ll_task);
        levelKtTaskImage = (ImageView) contentView.findViewById(R.id.level_kt_img_task);
        tjztTaskLayout = (LinearLayout) contentView.findViewById(R.id.snap_tjzt_p_task);
        locRecyclerTask = (RecyclerView) contentView.findViewById(R.id.loc_recylcer_task);
        locRecyclerTask.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Task names are loaded before the adapter is given the list.
        TaskDao.getInstance(mContext).getAllTaskNames(taskNames, errorBuffer);
        taskNameAdapter = new TaskLocAdapter(mContext, taskNames);
        locRecyclerTask.setAdapter(taskNameAdapter);
        taskFilterViews.clear();
        taskFilterViews.add(ytjTaskText = (TextView) contentView.findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTaskText = (TextView) contentView.findViewById(R.id.wtj_tv_task));
        // 分享布局
        shareFilterLayout = (LinearLayout) contentView.findViewById(R.id.filter_share_ll);
        shareStatusLayout = (LinearLayout) contentView.findViewById(R.id.update_statu_ll_share);
        levelKtShareImage = (ImageView) contentView.findViewById(R.id.level_kt_img_share);
        tjztShareLayout = (LinearLayout) contentView.findViewById(R.id.snap_tjzt_p_share);
        shareFilterViews.clear();
        shareFilterViews.add(ytjShareText = (TextView) contentView.findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjShareText = (TextView) contentView.findViewById(R.id.wtj_tv_share));
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.bottom_layout);

        photoTabText = (TextView) contentView.findViewById(R.id.tv_patrol_photo);
        photoTabText.setOnClickListener(this);
        signTabText = (TextView) contentView.findViewById(R.id.tv_patrol_sign);
        signTabText.setOnClickListener(this);
        patrolSignView = contentView.findViewById(R.id.view_patrol_sign);
        signRefreshView = contentView.findViewById(R.id.ly_refresh_sign);
        signRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_sign);
        signRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        signRecycler.addItemDecoration(new ItemDecorationPowerful(
                LinearLayoutManager.VERTICAL, ContextCompat.getColor(mContext, R.color.trans),
                DensityUtil.dip2px(mContext, 10.0F)));
        bottomQuickLayout = contentView.findViewById(R.id.bottom_quick_layout);


        // These three headers fold their sections open and closed and switch the arrow icon to
        // match.
        updateStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tjztLayout.getVisibility() == View.VISIBLE) {
                    tjztLayout.setVisibility(View.GONE);
                    levelKtImage.setImageResource(R.drawable.arror_down);
                } else {
                    tjztLayout.setVisibility(View.VISIBLE);
                    levelKtImage.setImageResource(R.drawable.arror_up);
                }
            }
        });

        snapTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kplxLayout.getVisibility() == View.VISIBLE) {
                    kplxLayout.setVisibility(View.GONE);
                    levelZkImage.setImageResource(R.drawable.arror_down);
                } else {
                    kplxLayout.setVisibility(View.VISIBLE);
                    levelZkImage.setImageResource(R.drawable.arror_up);
                }
            }
        });

        collectStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favoriteLayout.getVisibility() == View.VISIBLE) {
                    favoriteLayout.setVisibility(View.GONE);
                    collectStatusImage2.setImageResource(R.drawable.arror_down);
                } else {
                    favoriteLayout.setVisibility(View.VISIBLE);
                    collectStatusImage2.setImageResource(R.drawable.arror_up);
                }

            }
        });


        // Cleared first, so a rebuilt page does not keep labels from the old view.
        filterViews.clear();
        filterViews.add(ytjText = (TextView) contentView.findViewById(R.id.ytj_tv));
        filterViews.add(wtjText = (TextView) contentView.findViewById(R.id.wtj_tv));
        filterViews.add(blzText = (TextView) contentView.findViewById(R.id.blz_tv));
        filterViews.add(ybhText = (TextView) contentView.findViewById(R.id.ybh_tv));
        filterViews.add(ybjText = (TextView) contentView.findViewById(R.id.ybj_tv));
        filterViews.add(sspMyText = (TextView) contentView.findViewById(R.id.ssp_my));
        filterViews.add(sspShareText = (TextView) contentView.findViewById(R.id.ssp_share));
        snapKplxLayout = (LinearLayout) contentView.findViewById(R.id.snap_kplx_p);
        filterViews.add(sddyText = (TextView) contentView.findViewById(R.id.sddy_tv));
        filterViews.add(jcjdText = (TextView) contentView.findViewById(R.id.jcjd_tv));
        filterViews.add(nfspText = (TextView) contentView.findViewById(R.id.nfsp_tv));
        filterViews.add(phjgText = (TextView) contentView.findViewById(R.id.phjg_tv));
        filterViews.add(gdbhText = (TextView) contentView.findViewById(R.id.gdbh_tv));
        filterViews.add(zzxmgzText = (TextView) contentView.findViewById(R.id.zzxmgz_tv));
        filterViews.add(tdwfxcText = (TextView) contentView.findViewById(R.id.tdwfxc_tv));
        filterViews.add(kswfxcText = (TextView) contentView.findViewById(R.id.kswfxc_tv));
        filterViews.add(dzzhyhxcText = (TextView) contentView.findViewById(R.id.dzzhyhxc_tv));
        filterViews.add(clbzxcText = (TextView) contentView.findViewById(R.id.clbzxc_tv));
        filterViews.add(qtText = (TextView) contentView.findViewById(R.id.qt_tv));
        filterViews.add(zgjfText = (TextView) contentView.findViewById(R.id.zgjf_tv));
        filterViews.add(gmText = (TextView) contentView.findViewById(R.id.gm_tv));
        filterViews.add(grzfText = (TextView) contentView.findViewById(R.id.grzf_tv));
        filterViews.add(zszlText = (TextView) contentView.findViewById(R.id.zszl_tv));
        filterViews.add(wtyzText = (TextView) contentView.findViewById(R.id.wtyz_tv));
        filterViews.add(jfText = (TextView) contentView.findViewById(R.id.jf_tv));
        filterViews.add(dtText = (TextView) contentView.findViewById(R.id.dt_tv));
        filterViews.add(cscsText = (TextView) contentView.findViewById(R.id.cscs_tv));
        filterViews.add(pwText = (TextView) contentView.findViewById(R.id.pw_tv));
        collectStatusImage = (ImageView) contentView.findViewById(R.id.collect_zt_img);
        favoriteLayout = (LinearLayout) contentView.findViewById(R.id.snap_favorite);
        snapCheckImage = (ImageView) contentView.findViewById(R.id.snap_check);
        resetButton = (TextView) contentView.findViewById(R.id.reset);
        okButton = (TextView) contentView.findViewById(R.id.ok);
        filterTypeRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_filter_type);
        titleText.setText("巡查拍照");
        newAddNameText.setText("新增巡查拍照");
        upCloudNameText.setText("提交成果");

        // The sync entry is set up and then hidden: the later GONE calls win.
        titlePersonalImage.setVisibility(View.VISIBLE);
        titlePersonalImage.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("同步云盘");

        titlePersonalImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);
        // 标题
        titleBackLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        // 内容区域
        snapNameLayout.setOnClickListener(this);
        snapTimeLayout.setOnClickListener(this);
        snapFilterLayout.setOnClickListener(this);// 高级筛选

        newAddSnapLayout.setOnClickListener(this);
        upCloudSnapLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);// 删除按钮
        // 筛选背景
        filterFrame.setOnClickListener(this);
        // 筛选父内容布局，拦截触摸事件
        filterParentLayout.setOnTouchListener(new View.OnTouchListener() {
            // Consumes every touch on the panel body, so it does not reach filterFrame, whose
            // click closes the panel.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjText.setOnClickListener(this);
        wtjText.setOnClickListener(this);
        blzText.setOnClickListener(this);
        ybhText.setOnClickListener(this);
        ybjText.setOnClickListener(this);
        sspMyText.setOnClickListener(this);
        sspShareText.setOnClickListener(this);

        sddyText.setOnClickListener(this);
        jcjdText.setOnClickListener(this);
        nfspText.setOnClickListener(this);
        phjgText.setOnClickListener(this);
        gdbhText.setOnClickListener(this);
        zzxmgzText.setOnClickListener(this);
        tdwfxcText.setOnClickListener(this);
        kswfxcText.setOnClickListener(this);
        dzzhyhxcText.setOnClickListener(this);
        clbzxcText.setOnClickListener(this);
        qtText.setOnClickListener(this);
        zgjfText.setOnClickListener(this);
        gmText.setOnClickListener(this);
        grzfText.setOnClickListener(this);
        zszlText.setOnClickListener(this);
        wtyzText.setOnClickListener(this);
        jfText.setOnClickListener(this);
        dtText.setOnClickListener(this);
        cscsText.setOnClickListener(this);
        pwText.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        // 全部任务筛选
        for (View view : filterAllViews) {
            view.setOnClickListener(this);
        }
        // 按任务筛选布局
        for (View view : taskFilterViews) {
            view.setOnClickListener(this);
        }
        // 分享筛选布局
        for (View view : shareFilterViews) {
            view.setOnClickListener(this);
        }

        resetButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads after 1 s, then stops the spinner; the timer goes into disposables, so
                // destroyLayout cancels it.
                disposables.add(Observable.timer(1L, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                initDatas();
                                swipeRefresh.setRefreshing(false);
                            }
                        }));
            }
        });
        swipeRefresh.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));

        // Clearing the search box reruns the query without text.
        searchEdit.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        searchText.setOnClickListener(this);

        // Enum values are loaded before the enum adapter is given the list.
        initRecycler();
        initSignInAdapter();
        loadEnumDomains();
        initEnumFilterList();
    }

    //  初始化签到列表适配器
    private void initSignInAdapter() {
        // Each date row lists its sign-ins in a nested list; the nested adapter and layout manager
        // are created again on each bind.
        signInDateAdapter = new com.wenld.multitypeadapter.CommonAdapter<SignInDateBean>(mContext, SignInDateBean.class, R.layout.item_sgin_in_date) {
            @Override
            @SuppressLint("SetTextI18n")
            protected void convert(app.recycler.ItemViewHolder holder, SignInDateBean item, int position) {
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                TextView tvSignNum = (TextView) holder.getView(R.id.tv_sign_num);
                View tvViewTrack = (TextView) holder.getView(R.id.tv_view_track);
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_sign_in_list);
                tvDate.setText(item.getDate());
                tvSignNum.setText("签到" + item.getCount() + "次");
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                com.wenld.multitypeadapter.MultiTypeAdapter signAdapter = new com.wenld.multitypeadapter.CommonAdapter<SignInBean>(mContext, SignInBean.class, R.layout.item_sgin_in) {

                    @Override
                    protected void convert(app.recycler.ItemViewHolder holder, SignInBean item, int position) {
                        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
                        TextView tvLoc = (TextView) holder.getView(R.id.tv_loc);
                        tvTime.setText(TimeUtil.stampToDate(item.getF_createtime()));
                        tvLoc.setText(item.getF_addr());
                    }
                };
                signAdapter.setItems(item.getSigns());
                recyclerView.setAdapter(signAdapter);
                tvViewTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hiddenLayout();
                        // Opens the track for the whole day of the row, from date 00:00:00 to date
                        // 23:59:59.
                        mUiMgr.getHolder().startTrack(item.getDate() + " 00:00:00", item.getDate() + " 23:59:59");
                    }
                });
            }
        };

        // The adapter holds signInDates itself, so loads add to that list and then notify.
        signInDateAdapter.setItems(signInDates);
        signInDateLoadMoreAdapter = new LoadMoreAdapter(signInDateAdapter);
        signInDateLoadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        signInDateLoadMoreAdapter.setLoadMore(false);
        signInDateLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadSignInDates(false);
            }
        });
        signRecycler.setAdapter(signInDateLoadMoreAdapter);
    }

    /**
     * Reloads the enum values from EUMN.DB under the app path, passing the arguments 100028 and 2
     * to getEnumDomains as they are.
     */
    private void loadEnumDomains() {
        enumDomains.clear();
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        List<EnumDomain> models1 = EnumDataManager.getInstance().getEnumDomains(100028, 2);
        if (CollectionUtil.isNotEmpty(models1)) {
            for (EnumDomain e : models1) {
                SelectEnumDomain domain = new SelectEnumDomain(e);
                enumDomains.add(domain);
            }
        }
    }



    private void loadMoreDatas() {
        // The next page index is the row count over 20: 20 rows ask for page 1, 40 for page 2.
        final int pageIndex = galleries.size() / 20;
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {

                ArrayList<Gallery> gals = new ArrayList<>();
                int size;
                if (startTime > 0 && endTime > 0) {
                    size = TaskDao.getInstance(mContext).getGalleryListFromDb(galleryFilterType, gals, startTime, endTime, filterBean, searchEdit.getText().toString().trim(), favoriteOnly, pageIndex, errorBuffer);
                } else {
                    size = TaskDao.getInstance(mContext).queryGalleries(galleryFilterType, gals, filterBean, searchEdit.getText().toString().trim(), favoriteOnly, pageIndex, errorBuffer);
                }
                // The load also records the favorites switch it used, so the filter panel shows
                // that state on reopening.
                lastFavoriteOnly = favoriteOnly;
                if (size != -1) {
                    emitter.onNext(gals);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(errorBuffer.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {
            @Override
            public void accept(List<Gallery> galleriesPage) throws Exception {
                // With no rows loaded, offline login or no network, the page is appended without
                // the server refresh.
                if (galleries.size() == 0 || !mApp.isOnlineLogin()
                        || !ConnectUtil.isNetworkConnected(mContext)) {
                    galleryLoadMoreAdapter.loadingComplete();
                    if (galleriesPage.size() != 20) {
                        galleryLoadMoreAdapter.setLoadMore(false);
                    } else {
                        galleryLoadMoreAdapter.setLoadMore(true);
                    }
                    galleries.addAll(galleriesPage);
                    galleryAdapter.setItems(galleries);
                    galleryLoadMoreAdapter.notifyDataSetChanged();

                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        return;
                    }

                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    return;
                }

                final HashMap galleryDroneTimes = new HashMap();
                final StringBuilder galleryIds = new StringBuilder();
                final HashMap snapSteps = new HashMap();
                final StringBuilder galleryApplyIds = new StringBuilder();
                // Same server refresh as in initDatas, but only for the new page.
                for (Gallery g : galleriesPage) {
                    galleryIds.append(g.getId());
                    galleryIds.append(",");
                    if (g.isApply()) {
                        galleryApplyIds.append(g.getId()).append(",");
                    }
                }

                    if (galleryIds.length() > 0) {
                        galleryIds.deleteCharAt(galleryIds.length() - 1);
                    }

                    if (galleryApplyIds.length() > 0) {
                        galleryApplyIds.deleteCharAt(galleryApplyIds.length() - 1);
                    }

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mContext);
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("请稍后...");
                    progressDialog.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok1 = mApp.getSurveyLogic().getDroneTime(galleryIds.toString(), galleryDroneTimes, errorBuffer);
                            boolean ok2 = true;
                            if (galleryApplyIds.length() > 0) {
                                ok2 = mApp.getSurveyLogic().getSnapStepsByIds(galleryApplyIds.toString(), snapSteps, errorBuffer);
                            }

                            boolean finalOk2 = ok2;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The page is appended only on success; on failure, loading
                                    // ends and the page is dropped, so the next load asks for the
                                    // same page index.
                                    if (ok1 && finalOk2) {
                                        for (Gallery g : galleriesPage) {
                                            if (g.getDroneTime() < StringUtil.getLong(String.valueOf(galleryDroneTimes.get(g.getId())), 0L)) {
                                                g.setDroneState(1);
                                                g.setDroneTime(StringUtil.getLong(String.valueOf(galleryDroneTimes.get(g.getId())), 0L));
                                                TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, g.getId(), g.getDroneState(), g.getDroneTime(), errorBuffer);
                                                if (TaskDao.getInstance(mContext).updateIsApplyById(g.getId(), false, errorBuffer)) {
                                                    g.setApply(false);
                                                }
                                                if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(g.getBizid(), g.getId(), String.valueOf(System.currentTimeMillis()), errorBuffer)) {
                                                    Log.e("haha", "backBtnClick: " + String.valueOf(errorBuffer));
                                                }
                                            }

                                            if (snapSteps.containsKey(g.getId())) {
                                                g.setStepIndex((Integer) snapSteps.get(g.getId()));
                                                TaskDao.getInstance(mContext).updateStepIndex(g.getId(), g.getStepIndex(), errorBuffer);
                                            }
                                        }

                                        galleryLoadMoreAdapter.loadingComplete();

                                        if (galleriesPage.size() != 20) {
                                            galleryLoadMoreAdapter.setLoadMore(false);
                                        } else {
                                            galleryLoadMoreAdapter.setLoadMore(true);
                                        }
                                        galleries.addAll(galleriesPage);

                                        galleryAdapter.setItems(galleries);
                                        galleryLoadMoreAdapter.notifyDataSetChanged();
                                    } else {
                                        galleryLoadMoreAdapter.loadingComplete();
                                        ToastUtil.showMsgInCenterLong(mContext, errorBuffer.toString());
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
        disposables.add(disposable);
    }

    /**
     * Two-column enum grid with 8 dp gaps, showing the enumDomains list itself.
     */
    private void initEnumFilterList() {
        filterTypeRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        filterTypeRecycler.addItemDecoration(new ItemDecorationPowerful(
                2,
                mContext.getResources().getColor(R.color.transparent),
                DensityUtil.dip2px(mContext, 8.0F)));
        enumAdapter = new EnumFilterAdapter();
        enumAdapter.setDatas(enumDomains);
        filterTypeRecycler.setAdapter(enumAdapter);
    }

    /**
     * Merges task names from the database by name: new ones are added as the database returns
     * them, missing ones are removed, and kept ones keep their selection. For example, [A, B]
     * against [B, C] gives [B, C]. A database failure changes nothing.
     */
    private void refreshTaskNames() {
        List<TaskNameBean> curTaskNames = new ArrayList<>();
        boolean ok = TaskDao.getInstance(mContext).getAllTaskNames(curTaskNames, errorBuffer);
        if (!ok) {
            return;
        }

        // 比对新获取到的数据和之前获取到的数据
        boolean taskChanged = false;
        for (TaskNameBean bean : curTaskNames) {
            boolean finded = false;
            for (TaskNameBean t : taskNames) {
                if (t.getTaskName().equals(bean.getTaskName())) {
                    finded = true;
                }
            }
            if (!finded) {
                taskNames.add(bean);
                taskChanged = true;
            }
        }
        for (Iterator<TaskNameBean> iterator = taskNames.iterator(); iterator.hasNext(); ) {
            TaskNameBean t = iterator.next();
            boolean finded = false;
            for (TaskNameBean bean : curTaskNames) {
                if (t.getTaskName().equals(bean.getTaskName())) {
                    finded = true;
                }
            }
            if (!finded) {
                iterator.remove();
                taskChanged = true;
            }
        }

        // The adapter is updated only when something changed.
        if (taskChanged) {
            taskNameAdapter.updateData(taskNames);
        }
    }

    /**
     * Search is a reload; the query reads the search text itself.
     */
    private void searchByName() {
        initDatas();
    }

    /***
     * 服务器端生成档案PDF文件并下载到本地
     *
     * @param gallery
     * @param template
     */
    final void downloadGalleryPdf(Gallery gallery, ArchiveTemplateBean template) {
        // Archive download: prepares a clean archive folder for the gallery. Then, on a worker, it
        // either requests the archive directly when the gallery has no media, or uploads the media
        // first and lets mainHandler continue on message 11.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在生成档案文件，请稍等...");
        progressDialog.show();
        String pdfFilePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId() + File.separator;
        File pdfParent = new File(pdfFilePath);
        if (!pdfParent.exists()) {
            pdfParent.mkdirs();
        }
        // Old archives of this gallery are deleted, then a new subfolder named after the current
        // time holds the new file.
        FileUtil.deleteAllFilesOfDir(pdfParent, false);
        String pdfDirPath = pdfFilePath + String.valueOf(new Date().getTime()) + File.separator;
        pdfParent = new File(pdfDirPath);
        if (!pdfParent.exists()) {
            pdfParent.mkdirs();
        }

        // Type 908 galleries are named after tbbh and task type, others after the gallery name;
        // null parts become empty.
        String pdfName;
        if (gallery.getGalleryType() == 908) {
            pdfName = String.format(Locale.getDefault(), "%s-%s随手拍档案.pdf",
                    StringUtil.getString(gallery.getTbbh(), ""),
                    StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            pdfName = String.format(Locale.getDefault(), "%s随手拍档案.pdf",
                    StringUtil.getString(gallery.getGalleryName(), ""));
        }

        pdfFile = new File(pdfDirPath + pdfName);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        // Set before the worker starts, so upload messages arriving meanwhile are read as archive
        // messages.
        isDownloading = true;
        pdfGallery = gallery;
        pdfShareId = template.getId();
        notifyOnDownload = true;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                shareMedias.clear();
                // A failed media load leaves result false, so message 2 reports it.
                boolean ok = TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(), shareMedias, errorBuffer);
                boolean result = false;
                if (ok) {
                    if (CollectionUtil.isEmpty(shareMedias)) {
                        notifyOnDownload = true;
                        try {
                            JSONObject shareJson = gallery.getShareJson();
                            shareJson.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            shareJson.put("list", new JSONArray());
                            result = mApp.getSurveyLogic().downloadGalleryArchive(
                                    pdfFile, shareJson.toString(), template.getId(), errorBuffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorBuffer.append(e.getMessage());
                        }
                    } else {
                        // 标记的多媒体排在前面
                        Collections.sort(shareMedias, new Comparator<Media>() {
                            // Marked media go first; Collections.sort is stable, so the rest keep
                            // their order.
                            @Override
                            public int compare(Media o1, Media o2) {
                                if (o1.isMark() && !o2.isMark()) {
                                    return -1;
                                } else if (o2.isMark() && !o1.isMark()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        // The upload chain reports through message 11 or 12, so the worker does
                        // not send 1 or 2 itself.
                        notifyOnDownload = false;
                        UptmpDbManager.getInstance(mContext)
                                .uploadMediaBatchNoBundle(mApp, shareMedias, gallery,
                                        mainHandler, errorBuffer);
                    }
                }

                // When the worker reports itself, true sends message 1 and false sends message 2.
                if (notifyOnDownload) {
                    if (result) {
                        Message msg = new Message();
                        msg.what = 1;
                        mainHandler.sendMessage(msg);
                    } else {
                        mainHandler.sendEmptyMessage(2);
                    }
                }

            }
        });

    }

    /**
     * Receives the task.change broadcast: refreshes at once when the page is visible, otherwise
     * marks the page for refresh by showLayoutFromStack.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            needRefreshOnShow = true;

            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                needRefreshOnShow = false;
            }
        }
    }

}
