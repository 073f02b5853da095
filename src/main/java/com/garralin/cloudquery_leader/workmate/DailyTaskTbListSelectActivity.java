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
import java.util.List;
import java.util.Locale;
import app.recycler.LoadMoreAdapter;

/**
 * The activity is its own click listener, so every registered view's clicks arrive in one onClick.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements
        View.OnClickListener {

    private int count;

    private Personal person;
    private List<Personal> personalList;
    private WorkGroup workGroup;
    private List<WorkGroup> workGroupList;
    /**
     * timeSortType starts from this value, newest first.
     */
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    /**
     * Locale.CHINA is fixed, so formatted times do not change with the device language.
     * SimpleDateFormat keeps parse state and is not safe to share across threads.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.CHINA);
    private BizRoot mBizRoot;
    private LownerConfigInfo mConfigInfo;
    private CompositeDisposable compositeDisposable;

    // 记录该业务筛选值
    private List<View> wjbsFilterViews = new ArrayList<>();
    /**
     * Every business prefix has a View list here and a matching String list below; keep the pairs
     * in step when adding a business.
     */
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> ybrwFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> wjbsFilterStr = new ArrayList<>();
    private List<String> rcxcFilterStr = new ArrayList<>();
    private List<String> xmjgFilterStr = new ArrayList<>();
    private List<String> ybrwFilterStr = new ArrayList<>();
    private List<String> xfjbFilterStr = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private List<BizRoot> bizList = new ArrayList<>();
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<Gallery> galleries = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();
    /**
     * Initialised from DEF_TIME_SORTTYPE, so changing the default also changes the starting sort.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity. Runnables
     * posted to it may touch views such as tv_filter_num.
     */
    private Handler handler = new Handler();
    /**
     * StringBuffer is synchronized, so appends from more than one thread do not corrupt it.
     */
    private StringBuffer strErr = new StringBuffer();
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<>();
    private List<TaskDczfPrj> shareDczfList = new ArrayList<>();
    // 隐藏筛选数量提示
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    private boolean canShareDirect = true;
    private int mShareType = 5;

    private List<TaskField> taskFields;

    private View backView;
    private TextView titleRightTv;
    private TextView tv_bcdtj;

    // filter参数
    private FrameLayout filterFrame;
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
    private String YDC, WDC, YTJ, WTJ, BCDC;
    private TextView tv_filter_num;
    private TextView reset, ok;
    private ImageView iv_filter;
    private ImageView iv_sort_time;
    private PopupWindow popupWindow;
    private ImageView title_iv_arror;
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private List<String> targetUserIds;
    private FilterBean mFilterBean;

    /**
     * These public keys name intent extras; the string value is the contract with callers, so
     * renaming the value breaks senders that use the literal.
     */
    public static final String BUNDLE_WORKGROUP = "BUNDLE_WORKGROUP";
    public static final String BUNDLE_PERSON = "BUNDLE_PERSON";
    public static final String BUNDLE_CHAT_TYPE = "BUNDLE_CHAT_TYPE";
    private SwipeRefreshLayout swipeRefreshLayout;
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private ConfigTuBanSelectAdapter configTubanAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private View searchView;

    private int m_ChatType;
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    /**
     * Public result codes, distinct from the private POST_ codes around them. A new code must not
     * reuse any value from 3 to 9.
     */
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    private static final int POST_UNABLE = 9;
    private ProgressDialog mProgress;
    private TaskPrj mTaskPrj;
    private TaskState currentState;
    private ConfigTaskDataManager taskDataManager;
    private ConfigTaskInfo taskInfo;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;

    private int shareNum;//分享总个数
    private int shareSuccessNum;//成功分享的个数
    private String tableName;
    private TaskBiz mTaskBiz;

    // 当前业务有新增时刷新数据
    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            // A broadcast without a "bizid" extra is ignored, so unrelated adds never reload this
            // list.
            if (bizid != null) {
                // Each check guards the next: a null mTaskBiz or null id skips the reload instead
                // of throwing, and only an exact id match triggers initDatas.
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
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                // Same rule as the add receiver: reload only when the uploaded business id equals
                // the current mTaskBiz id. Any null along the chain skips it.
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                    initDatas();
                }
            }
        }
    }

}
