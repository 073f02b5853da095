package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.recycler.ItemViewHolder;

/**
 * Layout for the auto-task list of one ConfigTaskInfo. It owns the share popup and the region
 * filter popup, and refreshes its list on upload, new-message and add broadcasts.
 */
public class ConfigTaskAutoListMgr extends BaseLayout {
    ConfigTaskInfo taskInfo;
    /*分享*/
    PopupWindow popupShareWindow;
    private View popView;
    private Map<String, String> tuBanKeyValue;
    private ConfigTaskDataManager dataManager;
    private List<TaskField> taskFields;
    private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();
    /* 地域筛选*/
    private PopupWindow areaPopupWindow;
    private com.wenld.multitypeadapter.CommonAdapter areaSysAdapter;
    private AreaFilterExpandAdapter expandAdapter;
    private RegionEntity chosenRegion;
    private TextView tv_filter_area;

    private FilterBean mFilterBean;
    private GwEditText configTaskListEtKey;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private ViewGroup rootView;
    private ConfigTaskAutoListPresenter presenter;
    private ConfigNewMsgReceiver configTaskNewMsgReceiver;
    private AddBroadcastReceiver mAddBroadcastReceiver;

    StringBuffer strErr;
    /*上传图斑广播*/
    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    boolean hasCloud;
    boolean hasShape;

    /**
     * Builds a new share popup on every call. It first recomputes hasShape and hasCloud for the
     * given tuBan, then shows the popup full screen.
     */
    private void showSharePopupWindow(View parent, ConfigTaskTuban tuBan) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recycler_view_share = popView.findViewById(R.id.recycler_view_share);
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        // Reset both flags so values from a previously shared tuBan never carry over.
        hasCloud = false;
        hasShape = false;
        // The database path is CONFIG_TASK_PATH, a separator, then the table name plus ".db"; for
        // f_tablename "t1" the file is "<CONFIG_TASK_PATH>/t1.db".
        dataManager =
                ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                        mContext,
                        SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                        taskInfo.f_tablename,
                        tuBan.getTaskFields());

        List<TaskField> fields=tuBan.getTaskFields();
        // tuBanKeyValue must already be non-null here. It is cleared so that keys missing from
        // this tuBan do not keep the previous tuBan's values.
        tuBanKeyValue.clear();
        for(TaskField field:fields){
            if(field.f_fieldname.equals("f_id")){
                // A null value is stored as null; any other value is cast to String, so these
                // fields must hold strings.
                tuBanKeyValue.put("f_id",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_shape")){
                tuBanKeyValue.put("f_shape",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_shape1")){
                tuBanKeyValue.put("f_shape1",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_requestid")){
                tuBanKeyValue.put("f_requestid",field.getValue() == null ? null : (String) field.getValue());
            }else if(field.f_fieldname.equals("f_tbmc")){
                // Unlike the casts above, f_tbmc goes through String.valueOf and so accepts any
                // value type.
                tuBanKeyValue.put("f_tbmc",String.valueOf(field.getValue()));
            }
        }

        // && binds tighter than ||, so this reads as "f_shape non-empty OR f_shape1 non-empty".
        if(tuBanKeyValue.get("f_shape")!=null&&!tuBanKeyValue.get("f_shape").equals("")||
                (tuBanKeyValue.get("f_shape1")!=null&&!tuBanKeyValue.get("f_shape1").equals(""))){
            hasShape=true;
            // A cloud lookup is only possible with a request id. Without one, hasCloud stays false
            // even when a shape exists.
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                CloudServiceRoot record = new CloudServiceRoot();
                record.setRequestId(tuBanKeyValue.get("f_requestid"));

                // The lookup fills record in place and returns false on failure. In that case
                // hasCloud stays false.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(record, strErr)) {
                    if (CollectionUtil.isNotEmpty(record.getCloudServices())) {
                        for (CloudService cloudService : record.getCloudServices()) {
                            // One service in state 1 is enough to set hasCloud, so the loop stops
                            // at the first match.
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new AutoShareClickListener(this,ly_share_archive,ly_refresh,ly_template,tuBan,recycler_view_share,btn_confirm));

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the share screen starts, so it is not left open
                // behind it.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext,7, taskInfo,tuBan);
            }
        });
        // The inflated root fills the screen, so a tap on any area outside the inner controls
        // closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });
        // The popup fills the screen and takes focus, so touches do not reach the list underneath.
        popupShareWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Builds a new region filter popup on every call. Chosen flags live on the shared
     * regionFilterList entries, so selections persist between openings.
     */
    private void showSysAreaPopWindow(View parent) {
        // A reload is requested only when the list is empty and a region with a code is chosen.
        if(CollectionUtil.isEmpty(regionFilterList)&&chosenRegion!=null &&!TextUtils.isEmpty(chosenRegion.getCode())){
            getSysFilterAreaData();
        }
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.config_task_filter_area_sys_layout, null);
        RecyclerView task_filter_area_recyclerview = contentView.findViewById(R.id.task_filter_area_recyclerview);
        ExpandableListView elv_area_sys=contentView.findViewById(R.id.elv_area_sys);
        View view_empty_tips=contentView.findViewById(R.id.view_empty_tips);
        View view_area_sel_back = contentView.findViewById(R.id.view_area_sel_back);
        TextView tv_area_sel_request=contentView.findViewById(R.id.tv_area_sel_request);
        Button btn_select_all=contentView.findViewById(R.id.btn_select_all);
        Button btn_confirm=contentView.findViewById(R.id.btn_confirm);
        // The request entry is shown only for tasks that configure a work area.
        if(!taskInfo.configWorkArea()){
            tv_area_sel_request.setVisibility(View.GONE);
        }

        // 声明一个弹出框
        areaPopupWindow = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        // There are three display modes. An empty list shows the tips. If the first entry has
        // children, the expandable list is used; otherwise the flat list is used. Only entry 0
        // decides the mode.
        if(CollectionUtil.isEmpty(regionFilterList)){
            view_empty_tips.setVisibility(View.VISIBLE);
            task_filter_area_recyclerview.setVisibility(View.GONE);
            elv_area_sys.setVisibility(View.GONE);
        }else{
            view_empty_tips.setVisibility(View.GONE);
            if(CollectionUtil.isNotEmpty(regionFilterList.get(0).getRegionEntityList())){
                task_filter_area_recyclerview.setVisibility(View.GONE);
                elv_area_sys.setVisibility(View.VISIBLE);
                expandAdapter = new AreaFilterExpandAdapter(regionFilterList);
                expandAdapter.setGroupClickLisListener(new AreaFilterExpandAdapter.GroupClickLisListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Positions at or beyond the list size are ignored.
                        if(groupPosition<regionFilterList.size()) {
                            if (elv_area_sys.isGroupExpanded(groupPosition)) {
                                elv_area_sys.collapseGroup(groupPosition);
                            } else {
                                elv_area_sys.expandGroup(groupPosition);
                            }
                        }
                    }

                    @Override
                    public void onGroupChosen(int groupPosition) {
                        if(groupPosition<regionFilterList.size()){
                            // Toggling a group sets every child to the group's new state.
                            regionFilterList.get(groupPosition).setChosen(!regionFilterList.get(groupPosition).isChosen());
                            if(CollectionUtil.isNotEmpty(regionFilterList.get(groupPosition).getRegionEntityList())){
                                for(RegionEntity entity:regionFilterList.get(groupPosition).getRegionEntityList()){
                                    entity.setChosen(regionFilterList.get(groupPosition).isChosen());
                                }
                            }
                            expandAdapter.notifyDataSetChanged();
                        }
                    }
                });
                elv_area_sys.setGroupIndicator(null);
                elv_area_sys.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // Toggling a child recomputes its group. The group counts as chosen only
                        // when every child is chosen, and any unchosen child clears it.
                        regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).setChosen(!regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
                        boolean isChosen=regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen();
                        if(isChosen) {
                            isChosen=true;
                            for (RegionEntity entity : regionFilterList.get(groupPosition).getRegionEntityList()) {
                                if (!entity.isChosen()) {
                                    isChosen = false;
                                    break;
                                }
                            }
                        }
                        regionFilterList.get(groupPosition).setChosen(isChosen);
                        expandAdapter.notifyDataSetChanged();
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                elv_area_sys.setAdapter(expandAdapter);
            }else {
                task_filter_area_recyclerview.setVisibility(View.VISIBLE);
                elv_area_sys.setVisibility(View.GONE);
                areaSysAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_area_sys) {
                    @Override
                    protected void convert(ItemViewHolder holder, RegionEntity entity, final int position) {
                        View itemView = holder.itemView;
                        TextView tv = (TextView) holder.getView(R.id.tv_region_name);
                        ImageView mark = (ImageView) holder.getView(R.id.iv_chosen_mark);
                        tv.setText(entity.getName() + "");
                        mark.setSelected(entity.isChosen());
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                entity.setChosen(!entity.isChosen());
                                notifyDataSetChanged();
                            }
                        });
                    }
                };
                // The adapter shows the same list object, so item toggles write straight into
                // regionFilterList.
                areaSysAdapter.setItems(regionFilterList);
                task_filter_area_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                task_filter_area_recyclerview.setAdapter(areaSysAdapter);
            }
        }

        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CollectionUtil.isNotEmpty(regionFilterList)) {
                    // Only top-level flags are checked. If all are chosen, everything including
                    // children is cleared; otherwise everything is chosen.
                    boolean isAllChosen=true;
                    for(RegionEntity entity:regionFilterList){
                        if(!entity.isChosen()){
                            isAllChosen=false;
                            break;
                        }
                    }
                    for(RegionEntity entity:regionFilterList){
                        entity.setChosen(!isAllChosen);
                        if(CollectionUtil.isNotEmpty(entity.getRegionEntityList())){
                            for(RegionEntity entity1:entity.getRegionEntityList()){
                                entity1.setChosen(!isAllChosen);
                            }
                        }
                    }
                    // Only the adapter that is currently shown gets notified; the other may be
                    // null.
                    if(task_filter_area_recyclerview.getVisibility()==View.VISIBLE){
                        if(areaSysAdapter!=null)areaSysAdapter.notifyDataSetChanged();
                    }
                    if(elv_area_sys.getVisibility()==View.VISIBLE){
                        if(expandAdapter!=null)expandAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is reloaded with the current keyword and mFilterBean before the area
                // label is updated.
                if (presenter != null) {
                    presenter.initDatas(
                            configTaskListEtKey.getText().toString(),
                            mFilterBean);
                }
                refreshTaskNum();
                // With an empty region list, the label is left as it was.
                if (CollectionUtil.isNotEmpty(regionFilterList)) {

                    boolean isAllChosen=true;
                    for(RegionEntity entity:regionFilterList){
                        if(!entity.isChosen()){
                            isAllChosen=false;
                            break;
                        }
                    }
                    // This builds the label. Chosen top-level regions take priority; num counts
                    // them, and name is the first one. Chosen children are counted in num1, with
                    // name1 as the first, but only in groups met before any chosen top-level
                    // region.
                    if(!isAllChosen){
                        String name="";
                        String name1="";
                        int num=0;
                        int num1=0;
                        boolean hasRegionChosen=false;
                        boolean hasRegionChosen1=false;
                        for (RegionEntity regionEntity : regionFilterList) {
                            if (regionEntity.isChosen()) {
                                if(TextUtils.isEmpty(name))name=regionEntity.getName();
                                num++;
                                hasRegionChosen=true;
                            }else if (CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
                                if(!hasRegionChosen){
                                    boolean hasRegionChosen2=false;
                                    for (RegionEntity childEntity : regionEntity.getRegionEntityList()) {
                                        if (childEntity.isChosen()) {
                                            hasRegionChosen1=true;
                                            hasRegionChosen2=true;
                                            if(TextUtils.isEmpty(name1))name1=childEntity.getName();
                                            num1++;
                                        }
                                    }
                                    if(hasRegionChosen2)num++;
                                }
                            }
                        }
                        if(hasRegionChosen){
                            // Names longer than 3 characters are cut, and "等" marks that more
                            // follow. With num 2 and first name "ABCDE", the label is "ABC...等";
                            // with first name "ABC" it is "ABC等".
                            if(num>1){
                                if(name.length()>3)name=name.substring(0,3)+"...";
                                name+="等";
                            }
                            tv_filter_area.setText(name);
                        }else if(hasRegionChosen1){
                            if(num1>1){
                                if(name1.length()>3)name1=name1.substring(0,3)+"...";
                                name1+="等";
                            }
                            tv_filter_area.setText(name1);
                        }else{
                            // Nothing chosen at either level is shown the same as everything
                            // chosen.
                            tv_filter_area.setText("全部");
                        }
                    }else{
                        tv_filter_area.setText("全部");
                    }
                }
                areaPopupWindow.dismiss();
            }
        });
        view_area_sel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopupWindow.dismiss();
            }
        });
        tv_area_sel_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Region selection needs an online login and a working network; otherwise only a
                // toast is shown.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent=new Intent(mContext, RegionMultiSelectActivity.class);
                // A granularity of 0 falls back to 3 levels. mContext must be a MainActivity, and
                // the result arrives there with request code 223.
                intent.putExtra("maxLevel",taskInfo.f_granularity==0?3:taskInfo.f_granularity);
                intent.putExtra("bizId",taskInfo.f_bizid);
                ((MainActivity)mContext).startActivityForResult(intent,223);
            }
        });
        // 设置其他可以响应的属性
        areaPopupWindow.setFocusable(true);
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        areaPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Each receiver is nulled after unregistering, so repeated calls skip it. Unregistering the
     * same receiver twice would throw IllegalArgumentException.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if(configTaskNewMsgReceiver!=null){
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    /**
     * 上传广播接收
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Broadcasts are ignored while this layout is not in the stack.
            if (ConfigTaskAutoListMgr.this.isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * This task reposts itself every 30 s (30000 ms) and keeps running until it is removed from
     * mHandler.
     */
    private class WorkAreaCheckTask implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this, 30000);
        }
    }

    /**
     * The UI, click bindings and broadcasts are set up only once, when rootView is first null.
     * Later calls re-add the same rootView, or just make it visible if it is still attached.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        // Because of the mRunnable guard, repeated addLayout calls never start a second periodic
        // check.
        if (mRunnable == null) {
            mRunnable=new WorkAreaCheckTask();
           mHandler.postDelayed(mRunnable,30000);
        }
    }

    /**
     * 新消息接收
     */
    class ConfigNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConfigTaskAutoListMgr.this.isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (ConfigTaskAutoListMgr.this.isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                // Only broadcasts whose bizid equals this task's f_bizid trigger a refresh. A null
                // on either side is ignored.
                if (bizid == null || taskInfo == null || taskInfo.f_bizid == null || !taskInfo.f_bizid.equals(bizid)) {
                    return;
                }
                //存在相同业务id的任务，刷新图斑列表
                refreshData();
            }
        }
    }
}
