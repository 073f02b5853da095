/*
 * Builds a screen that lists patrol approval items for one configuration task, filtered by region,
 * task status and a search keyword, and opens an item's detail when it is tapped. showLayout
 * attaches the view, then initData resolves the configuration id and the account's region tree,
 * picks a starting region from the current location or the first entry, and starts the first
 * query. loadApproveList and loadTaskCounts call the server on a worker thread and post the
 * results back to the UI thread, where approveItems grows page by page through the load-more
 * adapter. The filters are shared fields that each query reads: selectedRegion,
 * selectedRegionCode, statusFilter and the search text. A request sequence number discards replies
 * from queries that a newer one has replaced.
 */
package app.configtask.list;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.LoadMoreAdapter;
import app.recycler.ItemViewHolder;
import configtask.adapters.RegionTreeAdapter;
import app.location2.LocationOverlay;
import app.db2.RegionDb;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveItemBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 巡查任务审核列表界面
 */
public class PatrolApproveLayout extends BaseLayout {

    //配置任务id
    String configTaskId;

    //界面元素
    private ViewGroup rootView;
    /**
     * The view fields are filled once in initUI and lose their meaning after destroyLayout sets
     * rootView to null. The next addLayout inflates a new tree and assigns them again.
     */
    private LinearLayout backButton;
    private View titleLayout;
    private TextView titleText;
    private View refreshLayout;
    private View searchView;
    private GwEditText searchEdit;
    private TextView searchButton;
    private View cancelSearchButton;
    private View startSearchView;
    private View areaParent;
    private View countyView;
    private TextView countyText;
    private View villageParent;
    private TextView villageText;
    private ImageView villageArrow;
    private View taskTabParent;
    private View taskAllView;
    private TextView taskAllText;
    private View taskTodoView;
    private TextView taskTodoText;
    private View taskDoneView;
    private TextView taskDoneText;

    //列表相关
    private RecyclerView recyclerView;
    /**
     * Binds each ApproveItemBean into a row. initRecycler hands it approveItems as its items, so
     * growing approveItems and notifying the wrapping adapter refreshes the rows.
     */
    private com.wenld.multitypeadapter.CommonAdapter<ApproveItemBean> itemAdapter;
    /**
     * Wraps itemAdapter and adds a loading row at the end. When that row asks for more, it calls
     * loadApproveList(false) to fetch the next page.
     */
    private LoadMoreAdapter loadMoreAdapter;

    // 计算过程中错误消息内容
    StringBuffer errorBuffer = new StringBuffer();

    //审核类型：0为全部线索，大于0时显示任务状态页签
    private int approveType = 0;

    //列表数据
    List<ApproveItemBean> approveItems = new ArrayList<>();

    //列表查询序号，新查询时递增
    private int listRequestSeq = 0;

    //账号可见的地区（按树形组织）
    private List<RegionEntity> regionList = new ArrayList<>();

    //查询条件：当前选择的地区
    private RegionEntity selectedRegion;

    //查询条件：可见地区树形结构可选择的节点
    private List<RegionEntity> selectableRegions = new ArrayList<>();

    //查询条件：当前选择的下级行政区代码（可能会与selectedRegion不相同）
    private String selectedRegionCode;

    //查询条件：任务状态，1-全部，2-待办，3-已办
    private int statusFilter = 1;

    //账号所属地区
    private RegionEntity accountRegion;

    /**
     * Created on the first detail load and reused after that. destroyLayout drops it, so the first
     * detail load after a new show creates another.
     */
    ProgressDialog progressDialog;

    /**
     * Opens the detail of one item. The type is passed through unchanged as the action code for
     * the detail screen; initRecycler passes -1 when approveType is 0. The four detail queries run
     * on a worker thread in ApproveDetailLoader, and ApproveDetailTask closes the dialog on the UI
     * thread.
     */
    private void loadDetail(String id, int type) {

        // These checks come before the dialog is shown, so a tap while offline or without a
        // network only shows a toast.
        if (!mApp.isOnlineLogin()) {
            // 离线登录状态，不支持使用该功能
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // 当前网络连接不可用，请打开网络后再重试！
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 显示等待对话框
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }

        //显示进度等待框
        String title = "获取详情中";
        progressDialog.setTitle(title);
        // The dialog is shown before the worker starts. ApproveDetailTask always dismisses it, on
        // success and on failure alike.
        progressDialog.show();

        //查询
        ThreadUtil.runOnSubThreadC(new ApproveDetailLoader(this, id, type));
    }

    /**
     * Fetches one page of 20 items. With isDbClick true it starts a new query: it clears the list,
     * takes a new request number and shows the refresh overlay. With false it appends the next
     * page of the current query. The page number comes from the list size on the worker thread;
     * with 40 items loaded it is (40 / 20) + 1 = 3. The filters are also read when the worker
     * runs, not when the call is queued.
     */
    private void loadApproveList(boolean isDbClick) {
        if (!mApp.isOnlineLogin()) {
            // 离线登录状态，不支持使用该功能
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // 当前网络连接不可用，请打开网络后再重试！
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (isDbClick) {
            approveItems.clear();
            // The emptied list is shown at once, without a loading row that would ask for a page
            // while this query runs.
            if (loadMoreAdapter != null) {
                loadMoreAdapter.setLoadMore(false);
            }
            // The overlay stays up until a reply for the current request number arrives and hides
            // it.
            refreshLayout.setVisibility(View.VISIBLE);
        }
        // A new query takes a fresh number, while a load-more request reuses the current one. A
        // page that arrives after the filters have changed therefore no longer matches and is
        // dropped.
        final int requestSeq = isDbClick ? ++listRequestSeq : listRequestSeq;
        //后台加载数据
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //执行查询列表的逻辑
                List<ApproveItemBean> resultList = new ArrayList<>();
                // The region code sent is the sub-region picked in the village popup if there is
                // one, otherwise selectedRegion's code, otherwise null. The keyword falls back to
                // an empty string. The call fills resultList, and errorBuffer supplies the text of
                // the failure toast.
                boolean success = mApp.getSurveyLogic().getPatrolNotApproveList(
                        resultList, configTaskId, (approveItems.size() / 20) + 1, 20,
                        approveType, statusFilter, selectedRegionCode != null ? selectedRegionCode
                                : (selectedRegion != null ? selectedRegion.getCode() : null),
                        searchEdit.getText() != null ? searchEdit.getText().toString() : "", errorBuffer);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //界面已是关闭的状态
                        if (!isVisible()) {
                            return;
                        }

                        // A reply to a query that a newer query has replaced is dropped.
                        if (requestSeq != listRequestSeq) {
                            return;
                        }

                        refreshLayout.setVisibility(View.GONE);

                        //刷新列表数据
                        if (success) {
                            // A page of 20 or more rows means another page may exist, so load-more
                            // stays on; a page of 7 rows turns it off. An empty page or a failure
                            // falls through to finishLoading(false, false), which ends loading
                            // without notifying a data change.
                            if (CollectionUtil.isNotEmpty(resultList)) {
                                approveItems.addAll(resultList);

                                //加载成功
                                finishLoading(true, resultList.size() >= 20);
                                return;
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + errorBuffer.toString());
                        }

                        //没有新数据或加载失败
                        finishLoading(false, false);
                    }
                });
            }
        });

    }

    /**
     * Asks the server for the number of tasks in each status and writes the numbers into the three
     * tab labels. Like the list query, it needs an online login and a network connection.
     */
    private void loadTaskCounts() {

        if (!mApp.isOnlineLogin()) {
            // 离线登录状态，不支持使用该功能
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // 当前网络连接不可用，请打开网络后再重试！
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //后台加载数据
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //查询各状态的任务数
                final String taskCounts = mApp.getSurveyLogic().queryTaskDataForListCount(
                        configTaskId, errorBuffer);
                // An empty or null reply ends here on the worker thread, so the labels keep their
                // earlier text.
                if (TextUtils.isEmpty(taskCounts)) {
                    return;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // All three keys are read before any label is set. If allCount,
                            // waitCount or overCount is missing, the exception is caught and none
                            // of the three labels change.
                            JSONObject jsonObject = new JSONObject(taskCounts);
                            int allCount = jsonObject.getInt("allCount");
                            int waitCount = jsonObject.getInt("waitCount");
                            int overCount = jsonObject.getInt("overCount");
                            taskAllText.setText("全部(" + allCount + ")");
                            taskTodoText.setText("待办(" + waitCount + ")");
                            taskDoneText.setText("已办(" + overCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //后台加载详情数据
    class ApproveDetailLoader implements Runnable {
        /**
         * Holds the layout through which the detail screen is reached, the item id, and the action
         * code that is forwarded unchanged to the detail screen.
         */
        final PatrolApproveLayout layout;
        final String approveId;
        final int actionCode;

        ApproveDetailLoader(PatrolApproveLayout layout, String approveId, int actionCode) {
            this.layout = layout;
            this.approveId = approveId;
            this.actionCode = actionCode;
        }

        @Override
        public void run() {
            // Four empty holders. The server calls below fill them, and they are then handed to
            // the UI thread together.
            final ApproveBaseInfoBean baseInfo = new ApproveBaseInfoBean();
            final List<Media> medias = new ArrayList<>();
            final List<ApproveRecordBean> recordList = new ArrayList<>();
            final List<ApproveResultBean> resultBeans = new ArrayList<>();
            // The four queries run in order and && stops at the first one that returns false. The
            // later queries are then not made, their holders stay empty, and success is false. All
            // four write into the shared errorBuffer.
            boolean success = mApp.getSurveyLogic().findAppTbInfo(configTaskId, approveId, baseInfo, errorBuffer) &&
                    mApp.getSurveyLogic().getGalleryMediaList(approveId, medias, errorBuffer) &&
                    mApp.getSurveyLogic().getApproveRecord2(configTaskId, approveId, recordList, errorBuffer)
                    && mApp.getSurveyLogic().getApproveResultList(configTaskId, approveId, resultBeans, errorBuffer);
            // The result is posted to the UI thread even on failure, so the progress dialog is
            // dismissed in both cases.
            ThreadUtil.runOnUiThread(new ApproveDetailTask(this,
                    success, baseInfo, medias, recordList, resultBeans));
        }
    }

    //详情加载完成后在主线程处理
    class ApproveDetailTask implements Runnable {
        /**
         * Reaches the layout, item id and action code through the loader that produced this
         * result, instead of copying them.
         */
        final ApproveDetailLoader loader;
        final boolean success;
        final ApproveBaseInfoBean baseInfo;
        final List mediaList;
        final List recordList;
        final List resultList;

        ApproveDetailTask(ApproveDetailLoader loader, boolean success, ApproveBaseInfoBean baseInfo, List mediaList, List recordList, List resultList) {
            super();
            this.loader = loader;
            this.success = success;
            this.baseInfo = baseInfo;
            this.mediaList = mediaList;
            this.recordList = recordList;
            this.resultList = resultList;
        }

        /**
         * Dismisses the dialog first, whatever the outcome. On success this list is hidden, and
         * the detail screen from the UI manager receives all the loaded data together with the
         * action code. On failure a toast shows errorBuffer's text.
         */
        @Override
        public void run() {
            //关闭进度框
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            //界面元素更新
            if (success) {

                // hiddenLayout only sets rootView to GONE. The list, filters and view tree
                // survive, so showLayoutFromStack can show the screen again through addLayout
                // without a new query.
                loader.layout.hiddenLayout();

                //显示新的界面
                ApproveDetailLayout detailLayout = loader.layout.mUiMgr.getTaskPlotMgr();

                //加载数据
                detailLayout.loadApproveData(loader.approveId, baseInfo, mediaList, recordList, resultList, loader.actionCode);
            } else {
                ToastUtil.showMsgInCenterLong(loader.layout.mContext, "获取详情失败:" + loader.layout.errorBuffer.toString());
            }
        }
    }

    /**
     * Rebuilds the village popup's tree from selectedRegion. For a level 3 region, its children
     * become the groups, each carrying its own children. For a level 4 region, the region loaded
     * by its code becomes the only group, carrying its children. Any other level, a null selection
     * or a level 3 region without children leaves the list empty.
     */
    private void loadSelectableRegions() {
        selectableRegions.clear();
        if (selectedRegion != null) {
            List<RegionEntity> list;
            if (selectedRegion.getLevel() == 3) {
                //当前选择的是3级地区，查其下级地区
                list = RegionDb.getInstance(mContext).getChildRegions(selectedRegion.getCode(), errorBuffer);
                if (!CollectionUtil.isNotEmpty(list)) {
                    return;
                }
                //添加孙级数据
                for (RegionEntity region : list) {
                    // This makes one database query per child, so the cost grows with the number
                    // of children.
                    List<RegionEntity> subLList = RegionDb.getInstance(mContext).getChildRegions(region.getCode(), errorBuffer);
                    if (CollectionUtil.isNotEmpty(subLList)) {
                        region.setRegionEntityList(subLList);
                    }
                }
            } else if (selectedRegion.getLevel() == 4) {
                //当前选中的是4级地区，将本身作为root添加进去
                list = new ArrayList<>();
                // The level 4 region itself is the only group, so the popup shows it above its own
                // children.
                RegionEntity root = RegionDb.getInstance(mContext).getRegionByCode(selectedRegion.getCode(), errorBuffer);
                //添加子级数据
                List<RegionEntity> subList = RegionDb.getInstance(mContext).getChildRegions(root.getCode(), errorBuffer);
                if (CollectionUtil.isNotEmpty(subList)) {
                    root.setRegionEntityList(subList);
                }
                list.add(root);
            } else {
                //其它的，都作为不合法处理
                return;
            }
            selectableRegions.addAll(list);
        }
    }

    /**
     * Shows a full-window popup for choosing a sub-region of the selected county or village.
     * Choosing a group or a child sets only selectedRegionCode, leaves selectedRegion as it is,
     * and starts a new query. The confirm button, relabelled 查看全部, clears selectedRegionCode so
     * the query falls back to selectedRegion's own code.
     */
    private void showVillagePopup(View view) {
        if (selectedRegion == null) {
            ToastUtil.showMsgInCenterLong(mContext, "获取政区数据失败");
            return;
        }

        loadSelectableRegions();

        View popupContent = LayoutInflater.from(mContext)
                .inflate(R.layout.config_task_filter_area_sys_layout, null);

        RecyclerView recyclerView = popupContent.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView expandableListView = popupContent.findViewById(R.id.elv_area_sys);
        View emptyView = popupContent.findViewById(R.id.view_empty_tips);
        View backView = popupContent.findViewById(R.id.view_area_sel_back);
        TextView requestButton = popupContent.findViewById(R.id.tv_area_sel_request);
        View allView = popupContent.findViewById(R.id.btn_select_all);
        Button confirmButton = popupContent.findViewById(R.id.btn_confirm);
        // The popup layout is shared with other region pickers. The list, request and select-all
        // controls are not used here, so they are hidden.
        recyclerView.setVisibility(View.GONE);
        requestButton.setVisibility(View.GONE);
        allView.setVisibility(View.GONE);
        confirmButton.setText("查看全部");

        final PopupWindow popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // When the tree is empty, the empty tips view takes the place of the expandable list.
        if (CollectionUtil.isEmpty(selectableRegions)) {
            emptyView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
            final RegionTreeAdapter adapter = new RegionTreeAdapter(selectableRegions);
            adapter.setListener(new RegionTreeAdapter.RegionActionListener() {
                @Override
                public void onGroupChosen(int position) {
                    //地区项点击，要选中对所地区
                    selectedRegionCode = selectableRegions.get(position).getCode();
                    loadApproveList(true);
                    villageText.setText(selectableRegions.get(position).getName());
                    popupWindow.dismiss();
                }
                @Override
                public void onGroupExpand(int position) {
                    // Checks that the position lies within the group count before toggling the
                    // group open or closed.
                    if (position < selectableRegions.size()) {
                        if (expandableListView.isGroupExpanded(position)) {
                            expandableListView.collapseGroup(position);
                        } else {
                            expandableListView.expandGroup(position);
                        }
                    }
                }
            });

            expandableListView.setGroupIndicator(null);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    //地区项点击，要选中对所地区
                    selectedRegionCode = selectableRegions.get(groupPosition).getRegionEntityList().get(childPosition).getCode();
                    loadApproveList(true);
                    villageText.setText(selectableRegions.get(groupPosition).getRegionEntityList().get(childPosition).getName());
                    popupWindow.dismiss();
                    return true;
                }
            });
            expandableListView.setAdapter(adapter);

            //全部点击确认
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the sub-region makes the next query use selectedRegion's code. The
                    // label shows the village name when the selection is a level 4 region, and 全部
                    // otherwise.
                    selectedRegionCode = null;
                    loadApproveList(true);
                    if (selectedRegion != null) {
                        villageText.setText(selectedRegion.getLevel() == 4 ? selectedRegion.getName() : "全部");
                    }
                    popupWindow.dismiss();
                }
            });
        }

        //返回按钮点击
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 使其聚集，获取焦点
        popupWindow.setFocusable(true);
        // 软键盘弹出时调整大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The popup is placed at the top-left of the window with no offset, and the view passed in
        // only supplies the window to show it in.
        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Lists the account's visible regions as groups, each holding its children. Tapping a group
     * only expands or collapses it. Tapping a child makes that child the new selectedRegion,
     * clears any sub-region code and reloads the list. Returns at once when regionList is empty.
     */
    private void showCountyPopup(View view) {
        if (CollectionUtil.isEmpty(regionList)) {
            return;
        }
        View popupContent = LayoutInflater.from(mContext)
                .inflate(R.layout.config_task_filter_area_sys_layout, null);

        TextView titleView = popupContent.findViewById(R.id.area_sel_title_tv);
        titleView.setText("县(市)");
        RecyclerView recyclerView = popupContent.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView expandableListView = popupContent.findViewById(R.id.elv_area_sys);
        View emptyView = popupContent.findViewById(R.id.view_empty_tips);
        View backView = popupContent.findViewById(R.id.view_area_sel_back);
        TextView requestButton = popupContent.findViewById(R.id.tv_area_sel_request);
        View allView = popupContent.findViewById(R.id.btn_select_all);
        View confirmButton = popupContent.findViewById(R.id.btn_confirm);
        recyclerView.setVisibility(View.GONE);
        requestButton.setVisibility(View.GONE);
        allView.setVisibility(View.GONE);
        // This picker offers no "all" choice, so the confirm button is hidden.
        confirmButton.setVisibility(View.GONE);

        final PopupWindow popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        if (CollectionUtil.isEmpty(regionList)) {
            emptyView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
            final RegionTreeAdapter adapter = new RegionTreeAdapter(regionList);
            adapter.setListener(new RegionTreeAdapter.RegionActionListener() {
                @Override
                public void onGroupChosen(int position) {
                    if (position < regionList.size()) {
                        //地区项点击
                        if (expandableListView.isGroupExpanded(position)) {
                            expandableListView.collapseGroup(position);
                        } else {
                            expandableListView.expandGroup(position);
                        }
                    }
                }
                @Override
                public void onGroupExpand(int position) {
                    if (position < regionList.size()) {
                        if (expandableListView.isGroupExpanded(position)) {
                            expandableListView.collapseGroup(position);
                        } else {
                            expandableListView.expandGroup(position);
                        }
                    }
                }
            });

            expandableListView.setGroupIndicator(null);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    //地区项点击，要选中对所地区
                    selectedRegion = regionList.get(groupPosition).getRegionEntityList().get(childPosition);
                    // A sub-region from an earlier village choice belongs to the previous county,
                    // so it is dropped before the query.
                    selectedRegionCode = null;

                    loadApproveList(true);
                    countyText.setText(selectedRegion.getName());
                    villageText.setText("全部");
                    popupWindow.dismiss();
                    return true;
                }
            });
            expandableListView.setAdapter(adapter);
        }

        //返回按钮点击
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 使其聚集，获取焦点
        popupWindow.setFocusable(true);
        // 软键盘弹出时调整大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    //初始化点击相关
    private void initClick() {

        //返回按钮点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        //标题栏搜索按钮点击
        startSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search swaps the title bar for the search bar. Nothing is queried until
                // the search button is pressed.
                titleLayout.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                startSearchView.setVisibility(View.GONE);
            }
        });

        //搜索点击
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty keyword shows a toast and keeps the current list.
                if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    loadApproveList(true);
                } else {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                }
            }
        });

        //取消搜索点击
        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit.getText() != null) {
                    // The text is cleared before the reload, because the query reads searchEdit on
                    // its worker thread; the reload therefore runs with no keyword.
                    searchEdit.getText().clear();
                }

                //查询一次
                loadApproveList(true);

                titleLayout.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                startSearchView.setVisibility(View.VISIBLE);
            }
        });

        //县级点击
        countyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountyPopup(v);
            }
        });

        //村级点击
        villageParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVillagePopup(v);
            }
        });

        //全部点击
        taskAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so no duplicate query
                // starts. After any of the three handlers gets past this check, exactly one tab is
                // selected.
                if (taskAllView.isSelected()) {
                    //已经选中状态
                    return;
                }
                taskAllView.setSelected(true);
                taskTodoView.setSelected(false);
                taskDoneView.setSelected(false);
                // The next query reads statusFilter: 1 for all, 2 for to-do, 3 for done.
                statusFilter = 1;

                //查询
                loadApproveList(true);
            }
        });

        //待办点击
        taskTodoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskTodoView.isSelected()) {
                    //已经选中状态
                    return;
                }
                taskAllView.setSelected(false);
                taskTodoView.setSelected(true);
                taskDoneView.setSelected(false);
                statusFilter = 2;

                //查询
                loadApproveList(true);
            }
        });

        //已办点击
        taskDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskDoneView.isSelected()) {
                    //已经选中状态
                    return;
                }
                taskAllView.setSelected(false);
                taskTodoView.setSelected(false);
                taskDoneView.setSelected(true);
                statusFilter = 3;

                //查询
                loadApproveList(true);
            }
        });
    }

    /**
     * Runs on every showLayout. It fills a missing configTaskId, starts the count query, builds
     * regionList from the account region and picks selectedRegion. It then updates the labels and
     * title, resets the status filter and starts a fresh list query. The count query reads
     * configTaskId on its worker thread, after the lookup just above has run.
     */
    private void initData() {

        //获取配置id
        if (TextUtils.isEmpty(configTaskId)) {
            List<LownerConfigInfo> configTasks = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
            if (CollectionUtil.isNotEmpty(configTasks)) {
                for (LownerConfigInfo element : configTasks) {
                    // The first task whose remark equals DTXC wins. With no match, configTaskId
                    // stays empty and the queries below run with it.
                    if ("DTXC".equals(element.remark)) {
                        configTaskId = element.lowerId;
                        break;
                    }
                }
            }
        }

        //统计各大任务数
        loadTaskCounts();

        //先获取权限地区数据
        accountRegion = RegionDb.getInstance(mContext.getApplicationContext()).getRegionByCode(mApp.getMyAccount().regionCode, errorBuffer);
        regionList.clear();
        // Only accounts above level 3 get a tree. For level 1, each child carries its own
        // children, and the children become the top groups. For level 2, the account region itself
        // is the only group, over its children. For level 3 or deeper, regionList stays empty and
        // the account region becomes the selection.
        if (accountRegion.getLevel() < 3) {
            List<RegionEntity> list = RegionDb.getInstance(mContext.getApplicationContext()).getChildRegions(accountRegion.getCode(), errorBuffer);
            if (CollectionUtil.isNotEmpty(list)) {
                if (accountRegion.getLevel() == 1) {
                    for (RegionEntity region : list) {
                        List<RegionEntity> subList = RegionDb.getInstance(mContext.getApplicationContext()).getChildRegions(region.getCode(), errorBuffer);
                        if (CollectionUtil.isNotEmpty(subList)) {
                            region.setRegionEntityList(subList);
                        }
                    }
                    regionList.addAll(list);
                } else if (accountRegion.getLevel() == 2) {
                    accountRegion.setRegionEntityList(list);
                    regionList.add(accountRegion);
                }
            }
        }

        //选择地区
        if (CollectionUtil.isNotEmpty(regionList)) {
            //直接与当前位置来做
            GeoPoint fakePnt = null;
            LocationOverlay locOverlay = mApp.getMyLocationOverlay();
            if (locOverlay != null) {
                fakePnt = locOverlay.getCurrentPoint();
            }
            // A point whose latitude or longitude is exactly zero counts as no fix, and the
            // fallback below is used instead.
            if (fakePnt != null && fakePnt.getLatitudeE6() != 0 && fakePnt.getLongitudeE6() != 0) {
                MapPos pos84 = PubDef.GeoPointToMapPos84(fakePnt);
                //有效定位，通过定位查询所在地区
                RegionEntity vilageRegion = RegionDb.getInstance(mContext.getApplicationContext()).getRegionByLocation(pos84.getX(), pos84.getY(), 3, errorBuffer);
                if (vilageRegion != null && !TextUtils.isEmpty(vilageRegion.getCode())) {
                    // The labelled break leaves both loops on the first child match. A group
                    // without children is compared itself, and the plain break there also ends the
                    // search, because that break sits directly in the outer loop.
                    regionLoop:
                    for (RegionEntity element : regionList) {
                        if (CollectionUtil.isNotEmpty(element.getRegionEntityList())) {
                            for (RegionEntity subEle : element.getRegionEntityList()) {
                                if (vilageRegion.getCode().equals(subEle.getCode())) {
                                    selectedRegion = subEle;
                                    break regionLoop;
                                }
                            }
                        } else {
                            if (vilageRegion.getCode().equals(element.getCode())) {
                                selectedRegion = element;
                                break;
                            }
                        }
                    }
                }
            }
            //通过定位没找到
            if (selectedRegion == null) {
                //默认选第一个地区，有下级则选其第一个下级
                selectedRegion = regionList.get(0);
                // Fallback when the location gave no match: the first group, or its first child
                // when it has children. For a level 1 account this is the first child of the first
                // child region.
                if (CollectionUtil.isNotEmpty(selectedRegion.getRegionEntityList())) {
                    selectedRegion = selectedRegion.getRegionEntityList().get(0);
                }
            }
        } else {
            // With no tree, the account region itself is the region filter.
            selectedRegion = accountRegion;
        }

        //更新选中的地区显示
        if (selectedRegion != null && selectedRegion.getLevel() != 5) {
            if (selectedRegion.getLevel() == 4) {
                // The parent code is used to look up the county name. If no parent is found,
                // countyText keeps its earlier text.
                RegionEntity countyRegion = RegionDb.getInstance(mContext.getApplicationContext()).getRegionByCode(selectedRegion.getPcode(), errorBuffer);
                if (countyRegion != null) {
                    countyText.setText(countyRegion.getName());
                }
                villageText.setText(selectedRegion.getName());
            } else {
                countyText.setText(selectedRegion.getName());
                villageText.setText("全部");
            }
            villageText.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            villageArrow.setVisibility(View.VISIBLE);
        } else {
            villageText.setTextColor(Color.parseColor("#222222"));
            villageArrow.setVisibility(View.GONE);
        }
        // approveType 0 hides the status tabs and titles the screen 全部线索. Any value above 0 shows
        // the tabs and the 巡查审核 title.
        if (approveType == 0) {
            taskTabParent.setVisibility(View.GONE);
            titleText.setText("全部线索");
        } else {
            taskTabParent.setVisibility(View.VISIBLE);
            titleText.setText("巡查审核");
        }
        // Each show starts with status 1 and a fresh first page, after all the filter fields above
        // are set.
        statusFilter = 1;
        loadApproveList(true);
    }

    //接下来初始化列表项
    private void initRecycler() {

        // Binds each row's push status, name, location, creation time and a step label with icon.
        // It also works out an action code for the row, which loadDetail receives when the row is
        // tapped.
        itemAdapter = new com.wenld.multitypeadapter.CommonAdapter<ApproveItemBean>(mContext, ApproveItemBean.class,
                R.layout.item_patrol_approve_list_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final ApproveItemBean item, int pos) {

                //控件
                TextView statusTv = (TextView) holder.getView(R.id.tv_push_status);
                TextView nameTv = (TextView) holder.getView(R.id.tv_name);
                TextView locTv = (TextView) holder.getView(R.id.tv_loc);
                TextView timeTv = (TextView) holder.getView(R.id.tv_time);
                ImageView stepImg = (ImageView) holder.getView(R.id.iv_step);
                TextView stepTv = (TextView) holder.getView(R.id.tv_step);

                // A literal "null" string is hidden just like an empty value.
                if (TextUtils.isEmpty(item.getPushStatus()) || "null".equalsIgnoreCase(item.getPushStatus())) {
                    statusTv.setVisibility(View.GONE);
                } else {
                    statusTv.setText(item.getPushStatus());
                    statusTv.setVisibility(View.VISIBLE);
                }

                //线索名称
                nameTv.setText(!TextUtils.isEmpty(item.getF_xsbh()) ? item.getF_xsbh() : item.getF_xsmc());

                //线索位置
                locTv.setText(item.getF_wfdd());

                //添加时间
                if (!TextUtils.isEmpty(item.getF_createtime())) {
                    // The creation time is stored as a numeric string and shown as a date. It is
                    // left unset when empty.
                    timeTv.setText(TimeUtil.stampToDate(StringUtil.getLong(item.getF_createtime())));
                }
                //线索状态显示
                int type;
                // The step is decided in order from getF_status and getF_review_stage. 2 with 90
                // is 已驳回 (code 0); 10 or 11 with 101 is 已办结 (1); 10 with 90 is 办理中 (3) or 待审核 (2);
                // everything else is 已结束 (-1). For example, status 11 with stage 90 matches no
                // branch and falls through to 已结束.
                if (item.getF_status() == 2 && item.getF_review_stage() == 90) {
                    //已驳回
                    stepTv.setText("已驳回");
                    stepImg.setImageResource(R.mipmap.red_warning);
                    type = 0;
                } else if ((item.getF_status() == 10 || item.getF_status() == 11) && item.getF_review_stage() == 101) {
                    //已办结
                    stepTv.setText("已办结");
                    stepImg.setImageResource(R.mipmap.green_finish);
                    type = 1;
                } else if (item.getF_status() == 10 && item.getF_review_stage() == 90) {
                    // With approveType 1, a row whose getF_sjlx is not 1 shows 办理中. With
                    // approveType 2, a row whose getF_sjlx is 1 does. With approveType 0 this
                    // branch always shows 待审核.
                    if ((approveType == 1 && item.getF_sjlx() != 1)
                            || (approveType == 2 && item.getF_sjlx() == 1)) {
                        //办理中
                        stepTv.setText("办理中");
                        stepImg.setImageResource(R.mipmap.blue_loadinbg);
                        type = 3;
                    } else {
                        //待审核
                        stepTv.setText("待审核");
                        stepImg.setImageResource(R.mipmap.blue_waitting);
                        type = 2;
                    }
                } else {
                    //已结束
                    stepTv.setText("已结束");
                    stepImg.setImageResource(R.mipmap.green_finish);
                    type = -1;
                }

                // Copied into a final local so the click listener can capture it.
                final int clickAction = type;
                // With approveType 0 every row opens its detail with -1, whatever its step.
                // Otherwise the row's step code is passed.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //加载详情
                        loadDetail(item.getF_id(),
                                approveType > 0 ? clickAction : -1);
                    }
                });
            }
        };
        itemAdapter.setItems(approveItems);

        // Load-more starts off. Only finishLoading turns it on, after a full page arrives.
        loadMoreAdapter = new LoadMoreAdapter(itemAdapter);
        loadMoreAdapter.setLoadingView(R.layout.item_loading);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // false keeps the current request number, so this page is dropped if a new query
                // starts while it loads.
                loadApproveList(false);
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
    }

    /**
     * Inflates the layout and wires the listeners and the list. addLayout calls it only while
     * rootView is null, so after destroyLayout the next show builds a fresh view tree.
     */
    @SuppressLint("InflateParams")
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_approve_list, null);
        backButton = rootView.findViewById(R.id.title_back);
        titleLayout = rootView.findViewById(R.id.title_layout);
        titleText = rootView.findViewById(R.id.title_tv);
        refreshLayout = rootView.findViewById(R.id.ly_refresh);
        searchView = rootView.findViewById(R.id.view_search);
        searchEdit = rootView.findViewById(R.id.et_search_key);
        searchButton = rootView.findViewById(R.id.tv_search);
        cancelSearchButton = rootView.findViewById(R.id.tv_cancel_search);
        startSearchView = rootView.findViewById(R.id.view_start_search);
        areaParent = rootView.findViewById(R.id.view_area_parent);
        countyView = rootView.findViewById(R.id.view_county);
        countyText = rootView.findViewById(R.id.tv_county);
        villageParent = rootView.findViewById(R.id.view_village_parent);
        villageText = rootView.findViewById(R.id.tv_village);
        villageArrow = rootView.findViewById(R.id.iv_village_arrow);
        taskTabParent = rootView.findViewById(R.id.view_task_tab_parent);
        taskAllView = rootView.findViewById(R.id.view_task_all);
        taskAllText = rootView.findViewById(R.id.tv_task_all);
        taskTodoView = rootView.findViewById(R.id.view_task_todo);
        taskTodoText = rootView.findViewById(R.id.tv_task_todo);
        taskDoneView = rootView.findViewById(R.id.view_task_done);
        taskDoneText = rootView.findViewById(R.id.tv_task_done);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // The layout manager is set here, before initRecycler attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        initClick();
        initRecycler();
    }

    //显示界面，需要配置id
    public void showLayoutForTask(String lowerId) {
        // The id is stored before showLayout, so initData keeps it and skips the DTXC lookup.
        configTaskId = lowerId;
        showLayout();
    }

    @Override
    protected void addLayout() {
        // On the first show, or after destroyLayout, the view is built if needed and attached at
        // full size. If it is still attached and only hidden, it is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }

            android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Destroys first, so the view is removed and the filters reset before the default screen
        // shows and the base class runs its own back handling.
        destroyLayout();
        ((MainActivity) (mContext)).showDefaultLayout();

        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Clears the list, filters and adapters and detaches the view. A reply that arrives later
        // finds isVisible false or the adapters null, and returns without touching anything.
        approveItems.clear();
        itemAdapter = null;
        loadMoreAdapter = null;
        selectedRegion = null;
        statusFilter = 1;
        approveType = 0;
        progressDialog = null;
        regionList.clear();
        selectableRegions.clear();
        selectedRegionCode = null;
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hides without clearing anything. This is the state the detail screen leaves this list
        // in.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Only a view that exists and is set to VISIBLE counts. hiddenLayout and destroyLayout
        // both make this false, and the background replies check it.
        return (rootView != null && rootView.getVisibility() == View.VISIBLE);
    }

    //刷新任务数和列表
    public void refreshData() {
        //刷新任务数
        loadTaskCounts();
        //查询
        loadApproveList(true);
    }

    @Override
    public void showLayout() {
        // Runs in this order: base class, attach the view, hide the bottom bar, then initData,
        // which needs the views that addLayout created.
        super.showLayout();
        addLayout();
        ((MainActivity) (mContext)).hideBottomBar();

        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the stack only attaches or shows the view again, with no reload, so the
        // list and filters stay as they were left.
        addLayout();
    }

    /**
     * No views are built here. initUI runs on the first addLayout.
     */
    public PatrolApproveLayout(Context context, ViewGroup vp, MgrRegistry registry) {
        super(context, vp, registry);
    }

    //查询更多完成
    private void finishLoading(boolean success, final boolean hasMore) {
        // Does nothing once destroyLayout has cleared the adapters. RecyclerView refuses change
        // notifications while it is computing a layout, so in that case the update is posted to
        // run afterwards; otherwise it runs at once. Only a success with rows notifies a data
        // change. Every path ends the loading row's state and sets whether another page may be
        // requested.
        if (itemAdapter == null || loadMoreAdapter == null) {
            return;
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(hasMore);
                }
            });
        } else {
            if (success) {
                loadMoreAdapter.notifyDataSetChanged();
            }
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(hasMore);
        }
    }
}
