package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

import app.recycler.LoadMoreAdapter;

public class ConfigTaskAutoListMgr extends BaseLayout {
    
    private ConfigTuBanAutoListAdapter commomAdapter;
    private ConfigFilterAdapter configFilterAdapter;
    private LinearLayout titleBack, configTaskListBottomUpload, configTaskListBottomAdd;
    private RecyclerView configTaskListRecycler;
    private TextView configTaskListTvSearch;
    private GwEditText configTaskListEtKey;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout configTaskSortTime;
    private LinearLayout configTaskFilter;
    private LinearLayout configTaskListManageDel;//删除选中的
    private LinearLayout configTaskListManageUav;//无人机选中
    private LinearLayout configTaskListManageReceive;//领取
    private TextView tv_sel_num;    //统计已选项数目
    private FrameLayout filterFrame;
    private ImageView ivLevelStatus;
    private ImageView ivLevelStatusTj;
    private ImageView iv_chosen_area;
    private ImageView iv_level_area;
    private View iv_manage;
    private List<TaskGroupInfo> listGroupInfos;
    private LoadMoreAdapter loadMoreAdapter;
    private LinearLayout lyContentStatus;
    private LinearLayout lyContentStatusTj;
    private LinearLayout lyTitleStatus;
    private LinearLayout lyTitleStatusTj;
    private View ly_title_area;
    private FilterBean mFilterBean;
    private ProgressDialog mProgress;
    private TextView ok;
    private ConfigTaskAutoListPresenter presenter;
    private RecyclerView recycler_filter_area;
    private TextView reset;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskField> taskFields;
    ConfigTaskInfo taskInfo;
    private View title_layout;
    private View tv_cancel_search;
    private View tv_rest_state;
    private View tv_start_search;
    private View view_chosen_area;
    private View view_filter_area_sys;
    private View view_mangage_tips;
    private View view_search;
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private View view_title_right;
    private View view_work_area;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();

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
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This layout is hidden before the config task layout is shown and filled with the
                // current task, fields and region filter.
                hiddenLayout();
                mUiMgr.getConfigTaskMgr().showLayout();
                mUiMgr.getConfigTaskMgr().setData(taskInfo, taskFields, regionFilterList, false);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads with the current search text and filter, so an active
                // search or filter survives the refresh.
                String key = configTaskListEtKey.getText().toString();
                presenter.initDatas(key, mFilterBean);
            }
        });
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                // The upload screen gets an empty tuban that carries only the task's field
                // definitions.
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", tuban);
                intent.putExtra("filterSql", getFilterSql());
                // The cast requires a Serializable list at runtime, such as ArrayList, otherwise
                // it throws ClassCastException. A null list passes the cast and is sent as a null
                // extra.
                intent.putExtra("listGroupInfos", (Serializable)listGroupInfos);
                mContext.startActivity(intent);
            }
        });

        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remark "zjd" adds a tuban with an empty group id. Every other task gets a new
                // random UUID on each add, so no two added tubans share a group id.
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
                String key = configTaskListEtKey.getText().toString();
                // An empty key only shows a toast. It never falls back to an unfiltered search.
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                } else {
                    presenter.searchDatas(taskInfo, key, mFilterBean);
                }
            }
        });
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the text reloads the list unsearched, with the filter kept.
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
                // Reset only clears what the panel shows: the views and the tree flags of the
                // adapter's entities. mFilterBean keeps the applied filter until OK is pressed.
                // Every entity must return a non-null value list.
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
            // filterStr is one shared list: it is cleared and refilled here, and that same object
            // is handed to mFilterBean. Later edits to the bean's filters, such as adding "我的" on
            // the "my" tab, therefore change this field too, and the next OK wipes them and
            // rebuilds the list from the selected views only.
            @Override
            public void onClick(View view) {
                filterStr.clear();
                for (View child : filterViews) {
                    if (child.isSelected()) {
                        filterStr.add(((TextView)child).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(filterStr);
                filterFrame.setVisibility(View.GONE);
                // The adapter's entities are copied before being stored, so later edits in the
                // open panel do not change the filter already applied until OK is pressed again.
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
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel opens only when it is hidden and a filter bean exists. Each applied
                // filter string selects the first view whose trimmed text matches it, and strings
                // with no matching view are ignored.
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
                    // The panel always starts from a fresh copy of the applied entities. If the
                    // panel is closed by tapping the frame instead of OK, its edits are dropped
                    // and mFilterBean stays as it was.
                    List<FilterFieldEntity> list = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
                    configFilterAdapter.setDatas(list);
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manage mode and the area pickers are refused while the search bar is open.
                if(view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }
                // The count shown on entering manage mode comes from the flags already set in
                // tubanMap, so an earlier selection is kept.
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
                commomAdapter.updateView(true);
                refreshManageView(true);
                //在RecyclerView滚动或者布局计算时，直接调用notifyDataSetChanged()会引发问题。
                if(configTaskListRecycler.isComputingLayout()){
                    // Posting delays the notify until the current layout pass has finished.
                    // Calling notifyDataSetChanged during that pass makes RecyclerView throw
                    // IllegalStateException.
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
                if (!view_task_tb_all.isSelected()) {
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    // The "all" tab drops only the "我的" filter and keeps every other filter.
                    // Clicking an already selected tab does nothing.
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
                    if(mFilterBean == null){
                        mFilterBean = new FilterBean();
                        // This local list hides the filterStr field, so a fresh list is set and
                        // the shared field is not touched here.
                        List<String> filterStr = new ArrayList<>();
                        filterStr.add("我的");
                        mFilterBean.setFilters(filterStr);
                    }else{
                        if(CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            List<String> filterStr = new ArrayList<>();
                            filterStr.add("我的");
                            mFilterBean.setFilters(filterStr);
                        }else{
                            // The contains check prevents a duplicate "我的". Together with the
                            // removal of "下发" below, the two filters never appear together.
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
                deleteTuben();
            }
        });
        configTaskListManageUav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only tubanMap is read for the current selection. Its iteration order is not
                // defined, so the order of the list sent on is not fixed either.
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
                    // The filter passed on is the string "201" only when f_remark is "zjd".
                    // Otherwise it is empty.
                    String filtersql = "";
                    if("zjd".equals(taskInfo.f_remark)){
                        filtersql = String.valueOf(201);
                    }
                    UAVutil.callUAV(mContext, commonTubens, sortfiled, filtersql, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // Selection flags live on the objects in both tubanMap and tuben, so
                            // both are cleared before manage mode is left.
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
                // Receiving needs both a network connection and an online login, because the check
                // and the receive calls are server requests.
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
                boolean hasChosen = false;
                List<ConfigTaskTuban> unreceivedTasks = new ArrayList<>();
                // A chosen tuban counts as not yet received when its first f_ismy or f_ismycreate
                // field holds 0, or when it has neither field. That value must be a non-null
                // Integer, or the cast or unboxing throws.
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
                // When nothing is left to receive, the toast tells apart "nothing chosen" from
                // "everything chosen is already mine".
                if(unreceivedTasks.size() > 0){
                    if(mProgress == null){
                        mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                    }
                    mProgress.setTitle("检测领取状态中");
                    mProgress.show();
                    JSONArray ids = new JSONArray();
                    // One f_id per unreceived tuban, in list order, with "" put when the field is
                    // absent. Two tubans with ids a and b are sent as ["a","b"].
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
                            // This runs on a worker thread. A true result means some of the ids
                            // are already taken, so the user is asked before receiving. The check
                            // and the receive calls share the same errorMsg buffer, so a failure
                            // toast shows whatever either call left in it.
                            if(mApp.getSurveyLogic().checkReceivedTask(taskInfo.f_bizid, ids.toString(), errorMsg)){
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mProgress != null && mProgress.isShowing()){
                                            mProgress.dismiss();
                                        }
                                        // The singular wording is picked by how many ids were
                                        // checked, not by how many turned out to be taken.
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
                                // When nothing is taken, receiving goes ahead at once on the same
                                // worker thread. The dialog title is changed through the UI thread
                                // because the dialog is a view object.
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
                    if(!hasChosen){
                        ToastUtil.showMsgInCenterLong(mContext, "请勾选要认领的图斑");
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext, "勾选的图斑已经是您的图斑");
                    }
                }
            }
        });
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
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);
                // The hint comes from the search group fields, with "请输入" used when none is
                // produced.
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
                // The list is reloaded only when a key was typed. Cancelling an empty search just
                // closes the bar.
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
                        // The list is refreshed only when the reset succeeds. On failure only the
                        // toast is shown.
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

}
