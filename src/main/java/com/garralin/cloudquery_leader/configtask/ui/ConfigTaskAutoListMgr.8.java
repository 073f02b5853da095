package com.garralin.cloudquery_leader.configtask.ui;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.recycler.ItemViewHolder;

/**
 * Manages the task list's area filter and field filter popups. choseRegionList holds every chosen
 * third-level region, while chosenRegion is the single region the list is queried by.
 */
public class ConfigTaskAutoListMgr extends BaseLayout {

    ConfigTaskInfo taskInfo;

    private ConfigTaskAutoListPresenter presenter;

    com.wenld.multitypeadapter.CommonAdapter adapter;
    private RecyclerView recycler_filter_area1;

    private PopupWindow popupWindow;
    private ImageView iv_chosen_area;
    private ConfigFilterAdapter configFilterAdapter;
    private RecyclerView filterRv;
    private PopConfigFilterValueAdapter filterValueAdapter;
    private PopupWindow filterPopupWindow;
    private FilterBean mFilterBean;
    private ViewGroup rootView;
    private GwEditText configTaskListEtKey;
    private RegionEntity chosenRegion;
    private List<RegionEntity> choseRegionList = new ArrayList<>();
    private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private TextView tv_chosen_area;

    private Handler mHandler = new Handler();

    //显示区域选择框
    private void showAreaPopWindow(View view) {
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = view1.findViewById(R.id.task_filter_area_recyclerview);
        View view_empty_tips = view1.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = view1.findViewById(R.id.tv_empty_tips);
        View btn_submit = view1.findViewById(R.id.btn_submit);
        View view_area_sel_back = view1.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = view1.findViewById(R.id.tv_area_sel_request);
        // For tasks without a work-area setting, the request entry is hidden and the empty tip has
        // no text.
        if (!taskInfo.configWorkArea()) {
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        // A full-screen, focusable popup, so the search box below gets no touches while it is
        // open.
        popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 一级区域信息是否为空
        if (CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            // The adapter is built only when first-level regions exist; otherwise the empty tip
            // shows.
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
                            // Expanding shows the list only when there are second-level regions,
                            // but the arrow flips in either case.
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
                    // The expandable list is shown only when this first-level region has
                    // second-level regions; otherwise it is hidden.
                    if (CollectionUtil.isNotEmpty(data.getRegionEntityList())) {
                        areaListView.setVisibility(View.VISIBLE);
                        RegionExpandAdapter regionTreeExpandAdapter = new RegionExpandAdapter(data.getRegionEntityList());
                        areaListView.setGroupIndicator(null);
                        //监听子项点击事件
                        areaListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                        int childPosition, long id) {
                                // The group index picks a second-level region under this
                                // first-level item and the child index picks a third-level region
                                // inside it; only third-level regions can be chosen here.
                                RegionEntity regionEntity = data.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                if (!regionEntity.isChosen()) {
                                    // Chosen flags on every first and second level are cleared,
                                    // then set again only on the path to the tapped code.
                                    // Third-level flags are left alone, so earlier third-level
                                    // picks stay marked and several can be chosen at once.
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
                                    // Skips the add when the list already contains this entry, so
                                    // it holds no duplicates.
                                    if (choseRegionList.contains(regionEntity)) {
                                    } else {
                                        choseRegionList.add(regionEntity);
                                    }
                                    notifyDataSetChanged();
                                    regionTreeExpandAdapter.notifyDataSetChanged();
                                    // The most recently picked region becomes the current one. It
                                    // is saved per user (file name plus user ID) under the task's
                                    // f_bizid, and copied into the lower-level task record as work
                                    // area name and code.
                                    chosenRegion = regionEntity;
                                    // 保存被选中作业区
                                    SharedPrefrencesUtil.saveData(ConfigTaskAutoListMgr.this.mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    // 更新下级分配任务表中工作区信息
                                    LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    task.workArea = chosenRegion.getName();
                                    task.areaCode = chosenRegion.getCode();
                                    AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(task);
                                } else {
                                    // Deselection needs at least two chosen regions, so at least
                                    // one work area always stays chosen; otherwise only a toast is
                                    // shown.
                                    if (choseRegionList.size() >= 2) {
                                        for (RegionEntity firstLevelRegion1 : regionEntityList) {
                                            // 清楚第一级默认选中
                                            firstLevelRegion1.setChosen(false);
                                            for (RegionEntity secondRegion : firstLevelRegion1.getRegionEntityList()) {
                                                // 清除第二级默认选中
                                                secondRegion.setChosen(false);
                                                for (RegionEntity thirdRegion1 : secondRegion.getRegionEntityList()) {
                                                    // Matching is by code rather than by object, so any
                                                    // tree entry carrying the same code is cleared.
                                                    if (thirdRegion1.getCode().equals(regionEntity.getCode())) {
                                                        thirdRegion1.setChosen(false);
                                                    }
                                                }
                                            }
                                        }
                                        regionEntity.setChosen(false);
                                        // Removal goes through the iterator because removing from
                                        // the list inside a for-each loop would throw
                                        // ConcurrentModificationException; every entry with this
                                        // code is removed.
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
                                // Returning true marks the child click as handled.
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
                // The chosen list is saved under f_bizid + "choseRegions", in the same file as the
                // current region. The popup is dismissed even when no region is chosen.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefrencesUtil.saveData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid + "choseRegions", JSON.toJSONString(choseRegionList));
                        popupWindow.dismiss();
                        iv_chosen_area.setImageResource(R.drawable.arror_down);
                        // With no current region or an empty code, the task list is not refreshed.
                        if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode())) {
                            return;
                        }
                        refreshChosenRegion();
                        // The current region is checked again after refreshChosenRegion, since the
                        // field is read afresh after that call.
                        if (chosenRegion == null) {
                            return;
                        }
                        String name = chosenRegion.getName();
                        tv_chosen_area.setText(name);
                        if (null != presenter) {
                            // The task list reloads with the current keyword and filter.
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
                // Requesting a work area needs an online login and a working network; each failure
                // shows its own toast.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                int maxLevel = taskInfo.f_granularity;
                // A granularity of 0 is sent as 3 levels; any other value is sent as is, e.g. 2
                // stays 2.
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
        // Region data and messages are fetched only for tasks that set a work area.
        if (!taskInfo.configWorkArea()) {
            return;
        }
        // 显示区域时，初始化区域数据
        initOnlineRegionEntityList();
        ((MainActivity) mContext).fetchMessagesAsync(taskInfo.f_bizid, true);
    }

    /**
     * A two-button confirm dialog showing "否" and "是", sized after show().
     */
    private void showComfrimDlg(String content, ConfirmDialog.ConfirmDialogListener listener) {
        ConfirmDialog videocallDialog = new ConfirmDialog(mContext, null, content, 2);
        videocallDialog.setListener(listener);
        videocallDialog.setButtonTexts("否", "是");
        videocallDialog.show();
        videocallDialog.setSize(0.85, 0.22);
    }

    /**
     * Shows one filter field's values full screen. adapterPosition is the row in
     * configFilterAdapter that is refreshed on close.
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
        // A 0.5 dp vertical divider between value rows.
        filterRv.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, mContext.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(mContext, 0.5f)));
        filterPopupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        filterValueAdapter = new PopConfigFilterValueAdapter(filterFieldEntity.getFieldDicLevel());
        // The values list is changed in place. removeMoreFromFilter runs before it is shown and
        // addMoreToFilter runs on dismiss, so the two calls must stay paired.
        removeMoreFromFilter(filterFieldEntity.getValues());
        filterValueAdapter.setDatas(filterFieldEntity.getValues());
        filterRv.setAdapter(filterValueAdapter);
        filter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPopupWindow.dismiss();
            }
        });
        // Reset clears the selection on the shared value objects, then rebinds the same list.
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
        // Confirm only dismisses. Selections already live on the shared value objects, and the
        // dismiss listener refreshes the row for both confirm and back.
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
                // Restores the values list before the filter row is redrawn from it.
                addMoreToFilter(filterFieldEntity);
                configFilterAdapter.notifyItemChanged(adapterPosition);
            }
        });
    }

}
