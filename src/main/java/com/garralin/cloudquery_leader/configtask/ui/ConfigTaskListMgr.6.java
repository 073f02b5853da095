package com.garralin.cloudquery_leader.configtask.ui;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

public class ConfigTaskListMgr extends BaseLayout {

    ConfigTaskInfo taskInfo;
    private LinearLayout configTaskListManageLayout;/*批量操作布局*/
    private LinearLayout configTaskListManageReceive;/*领取任务*/
    private LinearLayout configTaskListBottomLayout;
    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all;/*全部*/
    private TextView tv_task_tb_my;/*我的*/
    private ImageView ivAllSelect;
    private View viewAllSelect;
    com.wenld.multitypeadapter.CommonAdapter  adapter;
    private GwEditText configTaskListEtKey;
    private ConfigTaskListPresenter presenter;
    private SortType timeSortType = SortType.Desc;
    private ImageView configTaskSortTimeIv;
    private FilterBean mFilterBean;
    /**
     * Shared error buffer handed to presenter and lookup calls, including from the background
     * thread.
     */
    StringBuffer strErr;
    /**
     * Full region tree shown in the area popup, three levels deep.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    /**
     * Passed along with the chosen code when counting tubans by region.
     */
    private List<RegionEntity> regionFilterList = new ArrayList<>();

    private void refreshLocalXzqsmsys(){
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread but shares strErr with UI-thread calls, so messages
                // from both can end up in the same buffer.
                List<ConfigTaskTuban> cacheTubans = presenter.getLocalCreateTuban(strErr);
                if(CollectionUtil.isNotEmpty(cacheTubans)) {
                    for (ConfigTaskTuban cacheTuban : cacheTubans) {
                        int needCount = 3;
                        int getCount = 0;
                        String wkt = null;
                        String fid = null;
                        String xzqdm = null;
                        for (TaskField field : cacheTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_shape")) {
                                if (field.getValue() == null) {
                                    wkt = null;
                                } else {
                                    wkt = (String)field.getValue();
                                }
                                getCount++;
                            } else if (field.f_fieldname.equals("f_id")) {
                                if (field.getValue() == null) {
                                    fid = null;
                                } else {
                                    fid = (String) field.getValue();
                                }
                                getCount++;
                            }else if(field.f_fieldname.equals("f_xzqdmsys")){
                                if (field.getValue() == null) {
                                    xzqdm = null;
                                } else {
                                    xzqdm = (String)field.getValue();
                                }
                                getCount++;
                            }

                            // Stops scanning fields once three matches have been counted. A tuban
                            // with fewer matching fields is scanned to the end, and any field it
                            // lacks stays null.
                            if(getCount == needCount){
                                break;
                            }
                        }
                        // Only tubans without a valid 12-digit numeric code are resolved again from their center point
                        if((xzqdm== null||xzqdm.length() != 12 || !StringUtil.isNumeric(xzqdm))&&!TextUtils.isEmpty(wkt)&&!TextUtils.isEmpty(fid)) {
                            GeoPoint geoPoint = MapUtil.getCenterPoint(wkt);
                            if (geoPoint != null) {
                                MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                                StringBuffer sb=new StringBuffer();
                                // The lookup writes the resolved code into sb and reports success
                                // separately, so a true result with an empty buffer is skipped and
                                // the stored code stays as it was.
                                if(mApp.getSurveyLogic().getVillageCode(sb, mapPos.getX(),mapPos.getY(),strErr)) {
                                    if(sb.length()>0) {
                                        String xzqsm = sb.toString();
                                        presenter.updateXzqdmsys(fid, xzqsm, strErr);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    private void refreshManageView(boolean needShow) {
        if (needShow) {
            titleTv.setText("批量操作");
            view_title_right.setVisibility(View.GONE);
            configTaskListManageLayout.setVisibility(View.VISIBLE);
            configTaskListBottomLayout.setVisibility(View.GONE);
            // "Receive" is offered only for tasks with f_mode 2 while the "all" tab is selected.
            // Otherwise it is hidden.
            if (taskInfo.f_mode == 2&&view_task_tb_all.isSelected()){
                configTaskListManageReceive.setVisibility(View.VISIBLE);
            }else{
                configTaskListManageReceive.setVisibility(View.GONE);
            }
            // Entering batch mode always starts with select-all cleared.
            ivAllSelect.setSelected(false);
        } else {
            titleTv.setText(taskInfo.f_bizname);
            view_title_right.setVisibility(View.VISIBLE);
            configTaskListManageLayout.setVisibility(View.GONE);
            configTaskListBottomLayout.setVisibility(View.VISIBLE);
        }

        // The select-all view stays hidden in both modes.
        viewAllSelect.setVisibility(View.GONE);
    }

    private void refreshTaskNum() {
        if (presenter != null) {
            // With a chosen region that has a code, both tab counts are limited to that region and
            // regionFilterList. Otherwise they show task-wide totals. A null presenter leaves the
            // labels unchanged.
            if (chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode())) {
                tv_task_tb_all.setText("全部(" + presenter.getTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList) + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSizeByXzqdm(chosenRegion.getCode(),regionFilterList) + ")");
            } else {
                tv_task_tb_all.setText("全部(" + presenter.getTubanSize() + ")");
                tv_task_tb_my.setText("我的(" + presenter.getMyTubanSize() + ")");
            }
        }
    }

    private void refreshTimeSortView() {
        switch (timeSortType) {
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            // Any sort type other than Desc or Asc shows the neutral sort icon.
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    private PopupWindow popupWindow;
    private ImageView iv_chosen_area;
    private TextView tv_chosen_area;
    private TextView titleTv;
    private View view_title_right;
    private RecyclerView recycler_filter_area1;
    private com.wenld.multitypeadapter.CommonAdapter areaFilterAdapter;
    private RegionEntity chosenRegion;
    private Handler mHandler = new Handler();
    private void showAreaPopWindow(View v) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.config_task_filter_area_layout, null);
        recycler_filter_area1 = view.findViewById(R.id.task_filter_area_recyclerview);

        View view_empty_tips = view.findViewById(R.id.view_empty_tips);
        TextView tv_empty_tips = view.findViewById(R.id.tv_empty_tips);
        View view_area_sel_back = view.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request = view.findViewById(R.id.tv_area_sel_request);
        // With remark "dcwy" or no configured work area, the request button is hidden. The same
        // condition, inverted, controls the online fetch at the end of this method.
        if("dcwy".equals(taskInfo.f_remark)||!taskInfo.configWorkArea()){
            tv_area_sel_request.setVisibility(View.GONE);
            tv_empty_tips.setText("");
        }
        // A focusable full-size popup, shown at offset 0,0 below, covers the whole window until it
        // is dismissed.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        if (CollectionUtil.isEmpty(regionEntityList)) {
            view_empty_tips.setVisibility(View.VISIBLE);
            recycler_filter_area1.setVisibility(View.GONE);
        } else {
            view_empty_tips.setVisibility(View.GONE);
            recycler_filter_area1.setVisibility(View.VISIBLE);
            (areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {

                @Override
                protected void convert(ItemViewHolder holder, RegionEntity regionEntity, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(regionEntity.getName()));
                    ImageView iv_parent_level = holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    ExpandableListView elv_area = holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                // The list opens only if there are child regions, but the arrow
                                // switches to "up" either way.
                                if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList()))
                                    elv_area.setVisibility(View.VISIBLE);
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }
                        }
                    });
                    // A region with no children hides its expandable list, and child clicks are
                    // never wired for it.
                    if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        RegionExpandAdapter regionExpandAdapter = new RegionExpandAdapter(regionEntity.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView expandableListView, View view1, int groupPosition, int childPosition, long l) {
                                RegionEntity regionEntity1 = regionEntity.getRegionEntityList().get(groupPosition);
                                RegionEntity regionEntity2 = regionEntity1.getRegionEntityList().get(childPosition);
                                // Tapping a region that is already chosen changes nothing, but the
                                // click is still consumed by the true return.
                                if (!regionEntity2.isChosen()) {
                                    // Clears the chosen flag on every node of the three-level
                                    // tree, then sets it again on the clicked leaf's ancestors, so
                                    // at most one path stays chosen. Every level's child list must
                                    // be non-null here.
                                    for (RegionEntity regionEntity3 : regionEntityList) {
                                        regionEntity3.setChosen(false);
                                        for (RegionEntity regionEntity4 : regionEntity3.getRegionEntityList()) {
                                            regionEntity4.setChosen(false);
                                            for (RegionEntity regionEntity5 : regionEntity4.getRegionEntityList()) {
                                                regionEntity5.setChosen(false);
                                                if (regionEntity5.getCode().equals(regionEntity2.getCode())) {
                                                    regionEntity3.setChosen(true);
                                                    regionEntity4.setChosen(true);
                                                    regionEntity5.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    regionEntity2.setChosen(true);
                                    notifyDataSetChanged();
                                    regionExpandAdapter.notifyDataSetChanged();
                                    chosenRegion = regionEntity2;
                                    // The choice is stored per user (in the file key) and per task
                                    // (f_bizid), so another user or task does not inherit it.
                                    SharedPrefrencesUtil.saveData(ConfigTaskListMgr.this.mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    // The task's lower config record, if there is one, is updated
                                    // with the same name and code, so both stores agree.
                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if (lownerConfigInfo != null) {
                                        lownerConfigInfo.workArea = chosenRegion.getName();
                                        lownerConfigInfo.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);
                                    }
                                    // Dismissal is posted instead of called directly, so it runs
                                    // after this handler and both notify calls have returned.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    }, 50);
                                }
                                return true;
                            }
                        });
                        elv_area.setAdapter(regionExpandAdapter);
                        // Every group starts expanded, so the cities and their children show
                        // without extra taps.
                        for (int i = 0; i < regionEntity.getRegionEntityList().size(); i++) {
                            elv_area.expandGroup(i);
                        }
                    } else {
                        elv_area.setVisibility(View.GONE);
                    }

                }
            }).setItems(regionEntityList);
            recycler_filter_area1.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recycler_filter_area1.setAdapter(areaFilterAdapter);
        }
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requesting areas needs both an online login and a live network. Each failure
                // shows its own message and stops here.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // A granularity of 0 is sent as maxLevel 3. Request code 223 must match the code
                // MainActivity checks for this result.
                Intent intent = new Intent(mContext, RegionMultiSelectActivity.class);
                intent.putExtra("maxLevel", taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                intent.putExtra("bizId", taskInfo.f_bizid);
                ((MainActivity) mContext).startActivityForResult(intent, 223);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The arrow resets on every dismiss. The list reloads only when a region with a
                // non-empty code is chosen.
                iv_chosen_area.setImageResource(R.drawable.arror_down);
                if (chosenRegion == null || TextUtils.isEmpty(chosenRegion.getCode()))
                    return;
                // refreshChosenRegion can leave chosenRegion null, so it is checked again before
                // use.
                refreshChosenRegion();
                if (chosenRegion == null)
                    return;
                String areaName = chosenRegion.getName();
                tv_chosen_area.setText(areaName);
                if (presenter != null)
                    presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });
        // The online region list and messages are fetched only when the request button is visible,
        // which is the inverse of the check near the top.
        if(!"dcwy".equals(taskInfo.f_remark)&&taskInfo.configWorkArea()) {
            initOnlineRegionEntityList();
            ((MainActivity) mContext).fetchMessagesAsync(taskInfo.f_bizid, false);
        }
    }

    /**
     * The negative text goes first and the positive text second. The size is set only after
     * show().
     */
    private void showComfrimDlg(String info, ConfirmDialog.ConfirmDialogListener listener){
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext,null,info, 2);
        confirmDialog.setListener(listener);
        confirmDialog.setButtonTexts("否","是");
        confirmDialog.show();
        confirmDialog.setSize(0.85,0.22);
    }

    /**
     * Runs only for tasks where isGdzldj or isGdhc is true. Errors go to the shared strErr.
     */
    private void refreshTaskGdzldjState(){
        if(taskInfo.isGdzldj() || taskInfo.isGdhc()) {
            if(presenter!=null) {
                presenter.updateGdzldjState(strErr);
            }
        }
    }

    /**
     * Same task-type check as refreshTaskGdzldjState. Failures are reported through strErr.
     */
    private void refreshTaskGdzldjCjsj(){
        if(taskInfo.isGdzldj() || taskInfo.isGdhc()) {
            if(presenter!=null) {
                presenter.updateGdzldjCjsj(strErr);
            }
        }
    }

    /**
     * Runs only when f_remark is exactly "zjd". A null remark does not match.
     */
    private void refreshTaskZjdYwbh(){
        if("zjd".equals(taskInfo.f_remark)) {
            if(presenter!=null) {
                presenter.updateZjdYwbhByFid(strErr);
            }
        }
    }
}
