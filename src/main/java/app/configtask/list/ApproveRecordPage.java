/*
 * Shows a page with two timelines for one approval key: the review-progress records and the
 * feedback records from the enforcement system. showLayout(approveKey, canQuery) first picks the
 * lower-level config id, then stores the key and flag and attaches the page. addLayout inflates
 * the view through initUI on first use, and that step starts getData. getData fills fresh lists on
 * a worker thread, then binds them in initRecycler on the UI thread. The records and results
 * fields are shared with that callback, which uses them to drop results from a superseded load.
 * destroyLayout discards the view, so the next show inflates it again and reloads.
 */
package app.configtask.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import app.recycler.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ApproveRecordPage extends BaseLayout {
    private ViewGroup container;
    private LinearLayout backButton;
    private TextView titleView;
    private View loadingView;
    private RecyclerView recordList;
    private RecyclerView resultList;
    /**
     * Adapter for the review-progress list; it is rebuilt on each successful load and bound to the
     * records list.
     */
    private com.wenld.multitypeadapter.CommonAdapter<ApproveRecordBean> recordAdapter;
    private com.wenld.multitypeadapter.CommonAdapter<ApproveResultBean> resultAdapter;
    private List<ApproveRecordBean> records = new ArrayList<>();
    private List<ApproveResultBean> results = new ArrayList<>();
    /**
     * Key of the approval whose history is loaded; set by showLayout(String, boolean) before the
     * page is attached.
     */
    private String approveKey;
    /**
     * Id taken from the first config task whose remark is "DTXC"; if none matches, it keeps its
     * previous value.
     */
    private String lownerId;
    private StringBuffer errorMsg = new StringBuffer();
    /**
     * When false, getData returns at once, so the page shows with empty lists and no loading
     * indicator.
     */
    private boolean canQuery;

    public ApproveRecordPage(Context context, ViewGroup container, MgrRegistry registry) {
        super(context, container, registry);
    }

    /**
     * Loads both histories only when querying is allowed, the login is online and the network is
     * up; each failed check ends with a toast or a silent return.
     */
    private void getData() {
        if (!canQuery) {
            return;
        } else {
            if (!mApp.isOnlineLogin()) {
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                return;
            }
            if(!ConnectUtil.isNetworkConnected(mContext)){
                ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // Fresh lists are put in the fields and also captured locally, so the worker fills the
            // lists of this load only, and the UI callback can tell whether a later getData has
            // replaced them.
            final List<ApproveRecordBean> loadRecords = records = new ArrayList<>();
            final List<ApproveResultBean> loadResults = results = new ArrayList<>();
            final StringBuffer loadError = errorMsg = new StringBuffer();
            // Both requests run in sequence on the worker and write into the same error buffer, so
            // a message may hold text from either call.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // 获取审核进度记录
                    boolean result1 = mApp.getSurveyLogic().getApproveRecord2(lownerId, approveKey, loadRecords, loadError);
                    // 获取执法系统反馈记录
                    boolean result2 = mApp.getSurveyLogic().getApproveResultList(lownerId, approveKey, loadResults, loadError);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A newer load has swapped in new lists, so this stale result is
                            // dropped without touching the views.
                            if (loadRecords != records || loadResults != results) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            // The lists are bound if at least one request succeeded; a failed one
                            // leaves its list empty and shows its own long toast.
                            if (result1 || result2) {
                                initRecycler();
                            }
                            if (!result1) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取审核进度失败：" + errorMsg.toString());
                            }
                            if (!result2) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取执法系统反馈记录失败：" + errorMsg.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    private void initClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
    }

    /**
     * Creates both adapters over the current records and results lists and attaches them,
     * replacing any earlier adapters.
     */
    private void initRecycler() {
        // 审核进度记录列表
        recordAdapter = new com.wenld.multitypeadapter.CommonAdapter<ApproveRecordBean>(mContext, ApproveRecordBean.class, R.layout.item_approve_hendle) {
            @Override
            protected void convert(final ItemViewHolder holder, final ApproveRecordBean data, final int pos) {
                View circle = holder.getView(R.id.circle);
                TextView result = (TextView) holder.getView(R.id.tv_result);
                View viewType = holder.getView(R.id.view_type);
                TextView type = (TextView) holder.getView(R.id.tv_type);
                TextView person = (TextView) holder.getView(R.id.tv_person);
                TextView desc = (TextView) holder.getView(R.id.tv_desc);
                // The first entry gets the blue dot and every later entry a gray one, marking the
                // top of the timeline.
                circle.setBackgroundResource(pos==0? R.drawable.circle_blue :R.drawable.circle_gray);

                // The type row is hidden by default because views are reused, and only option 1
                // shows it again; options other than 1 to 3 leave the result text empty.
                viewType.setVisibility(View.GONE);
                String resultStr = "";
                if (data.getOption() == 1) {
                    resultStr = "违法";
                    viewType.setVisibility(View.VISIBLE);
                } else if (data.getOption() == 2) {
                    resultStr = "不违法";
                } else if (data.getOption() == 3) {
                    resultStr = "证据不足";
                }
                result.setText(resultStr);

                String typeStr = "";
                // Data-type codes 0, 1 and 2 map to fixed labels; any other value shows an empty
                // label.
                if (data.getSjlx() == 0) {
                    typeStr = "推送执法系统";
                } else if (data.getSjlx() == 1) {
                    typeStr = "流转一级副田长";
                } else if (data.getSjlx() == 2) {
                    typeStr = "已制止";
                }
                type.setText(typeStr);
                person.setText(data.getApproveUser());
                desc.setText(data.getRemark());
            }
        };
        recordAdapter.setItems(records);
        recordList.setAdapter(recordAdapter);

        // 执法系统反馈记录列表
        resultAdapter = new com.wenld.multitypeadapter.CommonAdapter<ApproveResultBean>(mContext, ApproveResultBean.class, R.layout.item_approve_result) {
            @Override
            protected void convert(final ItemViewHolder holder, final ApproveResultBean data, final int pos) {
                View circle = holder.getView(R.id.circle);
                TextView statesTv = (TextView) holder.getView(R.id.tv_states);
                TextView personTv = (TextView) holder.getView(R.id.tv_person);
                TextView timeTv = (TextView) holder.getView(R.id.tv_time);
                circle.setBackgroundResource(pos==0? R.drawable.circle_blue :R.drawable.circle_gray);
                statesTv.setText(data.getStatus());
                personTv.setText(data.getHandler());
                // A handle time of zero or less shows no time instead of a formatted date.
                timeTv.setText(data.getHandleTime() > 0? TimeUtil.stampToDate(data.getHandleTime()):"");
            }
        };
        resultAdapter.setItems(results);
        resultList.setAdapter(resultAdapter);
    }

    /**
     * Looks up the views in the container, inflating the layout if needed, gives both lists
     * vertical layout managers, and ends by starting the load, so each new inflation fetches data
     * again.
     */
    private void initUI() {
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_patrol_apptove_record_list, null);
        }
        backButton = container.findViewById(R.id.title_back);
        titleView = container.findViewById(R.id.title_tv);
        titleView.setText("处理记录");
        loadingView = container.findViewById(R.id.ly_refresh);
        recordList = container.findViewById(R.id.recycler_view);
        recordList.setLayoutManager(new LinearLayoutManager(mContext));
        resultList = container.findViewById(R.id.recycler_result);
        resultList.setLayoutManager(new LinearLayoutManager(mContext));
        initClick();

        getData();
    }



    @Override
    protected void addLayout() {
        // When the container is not attached, it is created if needed and added to fill the
        // parent; otherwise the existing view is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, container)) {
            if (container == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(container, lp);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        // Setting container to null makes the next addLayout inflate a new view and call getData
        // again.
        if (container != null) {
            mUiContainer.removeView(container);
            container = null;
        }
        // The lists are cleared in place, so an attached adapter that still holds them sees empty
        // data.
        if (records != null) {
            records.clear();
        }
        if (results != null) {
            results.clear();
        }
    }

    @Override
    public void hiddenLayout() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Entry point for opening the page: resolves lownerId, stores the key and query flag, then
     * runs the normal show path, which attaches the layout.
     */
    public void showLayout(String approveKey, boolean canQuery) {
        List<LownerConfigInfo> LownerConfigInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(LownerConfigInfos)) {
            for (LownerConfigInfo info : LownerConfigInfos) {
                if ("DTXC".equals(info.remark)) {
                    lownerId = info.lowerId;
                    break;
                }
            }
        }
        this.approveKey = approveKey;
        this.canQuery = canQuery;
        showLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }
}
