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
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.recycler.LoadMoreAdapter;
import org.json.JSONArray;

/**
 * List screen for the records of one config task. The loaded records are held twice: in tuben for
 * display and in tubanMap, which supplies the selection counts and the delete, drone and claim
 * actions in manage mode.
 */
public class ConfigTaskListMgr extends BaseLayout {
    ConfigTaskInfo taskInfo;
    private ConfigTaskListPresenter presenter;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String,ConfigTaskTuban> tubanMap = new HashMap<>();

    private ImageView ivAllSelect;
    private ProgressDialog mProgress;
    private List<TaskField> taskFields;
    private ConfigTuBanListAdapter commomAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private RecyclerView configTaskListRecycler;
    private LinearLayout titleBack;
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    private LinearLayout configTaskListBottomUpload, configTaskListBottomAdd;
    private LinearLayout configTaskSortTime;
    private LinearLayout configTaskFilter;
    private FrameLayout filterFrame;
    private TextView reset, ok;
    private View view_title_right;
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private View iv_manage;
    private LinearLayout configTaskListManageDel, configTaskListManageReceive, configTaskListManageUav;
    private View viewAllSelect;
    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout view_task_tb_all, view_task_tb_my;
    private TextView tv_sel_num;
    private View view_search, view_work_area, view_mangage_tips, view_chosen_area, view_filter_area_sys;
    private View tv_cancel_search, tv_start_search;
    private View ly_content_zjd_tdyt, ly_title_zjd_tdyt;
    private ImageView iv_zjd_tdyt;
    private View ly_content_zjd_qlrlx, ly_title_zjd_qlrlx;
    private ImageView iv_zjd_qlrlx;
    private ImageView iv_chosen_area, iv_level_area;

    private View ly_title_area;
    private RecyclerView recycler_filter_area;

    private LinearLayout lyContentDczfStatus, lyTitleDczfStatus;
    private LinearLayout lyContentDczfStatusTj, lyTitleDczfStatusTj;
    private ImageView ivDczfLevelStatus, ivDczfLevelStatusTj;
    private FilterBean mFilterBean;
    private View title_layout;

    /**
     * Wires every listener. All views, the adapters and the two caches must be set before this is
     * called. presenter, mFilterBean and taskInfo are read only when a listener fires.
     */
    private void bindClick(){
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // This layout is hidden before the filter screen is shown and handed the task, its fields
        // and the region list.
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getConfigTaskFilterMgr().showLayout();
                mUiMgr.getConfigTaskFilterMgr().setData(taskInfo, taskFields, regionFilterList, false);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with the current search text and filter, so an active
                // search and filter survive a refresh.
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });

        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload screen receives a blank record carrying only the field definitions,
                // plus the SQL of the current filter.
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
                // "zjd" and "dcwy" tasks get an empty id. Every other task gets a new random UUID.
                String id = "zjd".equals(taskInfo.f_remark) || "dcwy".equals(taskInfo.f_remark) ? "" : UUID.randomUUID().toString();
                addTuban(id);
            }
        });

        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = configTaskListEtKey.getText().toString();
                // An empty key shows a prompt and runs no search.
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
                // Clearing the box reloads with no key, keeping the current filter.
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
                // Reset only clears the option marks. The filter bean and the list stay unchanged
                // until ok is pressed.
                for (View option: dczfFilterViews) {
                    option.setSelected(false);
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters are rebuilt from the trimmed text of the selected options; every option
                // must be a TextView. setFilters replaces the whole list, so entries with no
                // matching option are not carried over.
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

        // A tap on the frame closes the panel without applying the selection.
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterFrame.getVisibility() == View.VISIBLE)
                    filterFrame.setVisibility(View.GONE);
            }
        });
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens only while it is hidden and a filter bean exists. This is what
                // lets the ok handler call mFilterBean without a null check.
                if(filterFrame.getVisibility() == View.GONE && mFilterBean != null) {

                    // 把之前的选择的状态进行还原
                    for (View option : dczfFilterViews) {
                        // Saved filters are restored by clearing all options, then selecting the
                        // first option whose trimmed text equals each saved filter.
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
            @Override
            public void onClick(View v) {
                // 先判断是否处于搜索状态，如果是，则不可进入管理模式
                if(view_search.getVisibility() == View.VISIBLE){
                    ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                    return;
                }

                // The selected count comes from the chosen flags in tubanMap, not from tuben.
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
                // RecyclerView throws IllegalStateException if notifyDataSetChanged is called
                // while it is computing a layout, so the refresh is posted to run after the
                // current layout pass. The same guard appears before every notifyDataSetChanged
                // below.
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
            @Override
            public void onClick(View v) {
                // 判断是否已经选择了所有图斑
                if(!view_task_tb_all.isSelected()){
                    // These steps run only when the view actually switches from "my" to "all".
                    view_task_tb_all.setSelected(true);
                    view_task_tb_my.setSelected(false);
                    if(mFilterBean != null
                            && CollectionUtil.isNotEmpty(mFilterBean.getFilters())
                            && mFilterBean.getFilters().contains("我的")){
                        // The "我的" token is dropped so the reload is no longer limited to the
                        // user's own records.
                        mFilterBean.getFilters().remove("我的");
                    }
                    // 判断是否处于管理状态以及全选中，如果是，则取消全选
                    if(commomAdapter.isManager()){
                        // In manage mode, an active select-all is cancelled, because the reload
                        // replaces the data set it covered. The shown count is then recomputed
                        // from tubanMap.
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
            @Override
            public void onClick(View v) {
                if(!view_task_tb_my.isSelected()){
                    // The "我的" token is added to the filters, creating the bean or the list when
                    // either is missing.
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
                            // "下发" is removed whenever "我的" is applied, so the two tokens are
                            // never sent together.
                            if(mFilterBean.getFilters().contains("下发")){
                                mFilterBean.getFilters().remove("下发");
                            }
                        }
                    }
                    // 判断是否处于管理状态以及全选中，如果是，则取消全选
                    if(commomAdapter.isManager()){
                        // This cancels select-all the same way as in the "all" handler.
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
                // A delete needs at least one chosen entry in tubanMap; otherwise a hint is shown.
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
                            // With select-all active, deletion goes through the presenter so that
                            // records not yet loaded are included. Both caches are then emptied,
                            // because nothing that was shown survives.
                            if(ivAllSelect.isSelected()){
                                presenter.deleteAllSelectData();
                                // 修改缓存以及页面显示
                                tuben.clear();
                                tubanMap.clear();
                            }else{
                                // Otherwise each chosen entry is deleted one at a time. Removal
                                // goes through the entry iterator, because removing from tubanMap
                                // directly while iterating would throw
                                // ConcurrentModificationException.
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
                                            // The list copy in tuben is matched by the string form
                                            // of its f_id field value. Only the first item with an
                                            // equal id is removed.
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
                                            // The loop stops at the first failed delete. Items
                                            // deleted earlier in this pass stay deleted and stay
                                            // out of the caches, but the count refresh and the
                                            // exit from manage mode below are skipped.
                                            ToastUtil.showMsg(mContext, reason.toString());
                                            return;
                                        }
                                    }
                                }
                            }
                            // After a successful delete the task count is refreshed and the list
                            // leaves manage mode.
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
                    // Without select-all, only chosen entries from tubanMap are sent, under the
                    // same limit of 100.
                    if(tbanList.size() > 100){
                        ToastUtil.showMsgInCenterLong(mContext, "全选数目过多，请减少选择项后再使用无人机");
                        return;
                    }
                }

                if(CollectionUtil.isNotEmpty(tbanList)){
                    // 获取名字的字段
                    String fieldname = null;
                    // The name field comes from the list section of the task's configinfo JSON. A
                    // parse error is only logged, and the fallback below is used.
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
                        // When no name field is configured, "zjd" tasks use f_tbbh and all other
                        // tasks use f_tbmc.
                        fieldname = "zjd".equals(taskInfo.f_remark) ? "f_tbbh" : "f_tbmc";
                    }
                    // A district value is passed only for "zjd" tasks. Every other task passes an
                    // empty string.
                    String districtStr = "zjd".equals(taskInfo.f_remark) ? String.valueOf(201) : "";

                    UAVutil.callUAV(mContext, tbanList, fieldname, districtStr, new UAVutil.AfterGotoApp() {
                        @Override
                        public void afterGotoApp() {
                            // After the other app is launched, every choice in both caches is
                            // cleared and the list leaves manage mode.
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
                // requestTip is set only on paths that start no background work. It is shown once
                // at the end of the handler.
                String requestTip = null;
                // 1.需要在线状态
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                }else if(!mApp.isOnlineLogin()){
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                }else{
                    // reason is filled by the survey logic on failure and then shown in the toast.
                    final StringBuffer reason = new StringBuffer();
                    if(ivAllSelect.isSelected()){
                        // 2.查询符合领取条件的政区代码
                        if(presenter.checkReceiveData()){
                            // Region codes sent to the server. If exactly one region has exactly
                            // one child, that child's code is used whether or not it is marked as
                            // chosen. Otherwise the codes of chosen children under chosen parents
                            // are joined with commas.
                            final StringBuilder regionCode = new StringBuilder();
                            if(CollectionUtil.isNotEmpty(regionFilterList)){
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
                                    // This drops the trailing comma, for example "110101,110102,"
                                    // becomes "110101,110102".
                                    if(regionCode.length() > 1){
                                        regionCode.deleteCharAt(regionCode.length() - 1);
                                    }
                                }
                            }

                            // An empty code list means no region was resolved, so nothing is
                            // requested.
                            if(regionCode.length() > 0){
                                if(mProgress == null){
                                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                                }
                                mProgress.setTitle("正在领取中");
                                mProgress.show();

                                // The network request runs off the UI thread. On success the
                                // progress dialog stays open here; only the failure branch
                                // dismisses it.
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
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
                        // Per-item claiming skips items already owned. The first f_ismy or
                        // f_ismycreate field found decides ownership, and any non-zero value
                        // counts as owned.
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
                                        // The ownership field's value must be a non-null Integer.
                                        // Any other type fails the cast, and null fails the
                                        // unboxing.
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

                            // The ids array holds the f_id values, which must be Strings. An item
                            // with no f_id field contributes an empty string.
                            JSONArray ids = new JSONArray();
                            for(int i=0; i<needReceiveTban.size(); i++){
                                String id = "";
                                Iterator<TaskField> itField = needReceiveTban.get(i).getTaskFields().iterator();
                                while (itField.hasNext()){
                                    TaskField taskField = itField.next();
                                    if("f_id".equals(taskField.f_fieldname)){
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
                                    // A true result from the check means at least one item is
                                    // already claimed by someone else, so the user must confirm
                                    // before the claim is sent.
                                    if(ret){
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mProgress != null && mProgress.isShowing()){
                                                    mProgress.dismiss();
                                                }
                                                // A single id gets the singular wording; more than
                                                // one gets the plural.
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
                                        // When no item is claimed by others, only the dialog title
                                        // changes on the UI thread. The claim is then sent
                                        // directly from this background thread.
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
                            // The tip tells "nothing ticked" apart from "everything ticked is
                            // already yours".
                            requestTip = hasSel ? "勾选的图斑已经是您的图斑" : "请勾选要认领的图斑";
                        }
                    }
                }
                if(!TextUtils.isEmpty(requestTip)){
                    ToastUtil.showMsgInCenterLong(mContext, requestTip);
                }
            }
        });


        // Each section title toggles its content between shown and hidden, and the arrow icon
        // follows the new state.
        lyTitleDczfStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                title_layout.setVisibility(View.GONE);
                view_search.setVisibility(View.VISIBLE);

                // The hint for "zjd" tasks is generic. For other tasks it uses the alias of the
                // configured name field; a parse error leaves the hint unchanged.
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
                // The list reloads only if a key was typed, so cancelling an empty search causes
                // no reload.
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
                // The area pop-up is blocked while search is open. It is anchored to the work area
                // bar.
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
                // The same search guard applies to the system area pop-up.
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
                ivAllSelect.setSelected(!ivAllSelect.isSelected());
                if(ivAllSelect.isSelected()){
                    for(ConfigTaskTuban tuban : tuben){
                        tuban.setChose(true);
                    }
                    // The count shows the presenter's total, which includes records not loaded
                    // yet, while only the loaded items in tuben are marked as chosen. It falls
                    // back to the loaded size only when there is no presenter.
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
                    // Deselecting clears the loaded items and sets the count straight to zero.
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
}
