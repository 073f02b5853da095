package com.garralin.cloudquery_leader.configtask.ui;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import app.util.FileUtil2;
import app.recycler.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen that lists the tubans of one config task, with search, filtering, sorting, batch
 * management and load-more paging.
 */
public class ConfigTaskListMgr extends BaseLayout
{
    private View title_layout;  //标题头布局
    private LinearLayout titleBack;  //返回按钮
    private TextView titleTv;   //标题名称
    private View view_title_right;  //设置地图和列表显示
    private TextView tv_title_right;  //地图/列表
    private ImageView iv_title_right;  //地图/列表ICON
    private View viewAllSelect;  //批处理全选
    private ImageView ivAllSelect;  //全选图标
    private TextView tvAllSelect;  //全选文本

    private RecyclerView configTaskListRecycler;
    private View config_new_msg_tv;  //消息中心
    private LinearLayout configTaskSortTime; //按照时间排序
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;
    private LinearLayout configTaskFilter;  //筛选按钮
    private TextView tvFilter;
    private ImageView configTaskFilterIv;

    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;

    //搜索区域视图
    private View view_search;
    private View tv_start_search;
    private View tv_cancel_search;

    //工作区域视图
    private View view_work_area;
    private View view_chosen_area;
    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;
    private View view_filter_area;
    private ImageView iv_filter_area;
    private TextView tv_filter_area;
    private View view_filter_area_sys;

    //管理区域视图
    private View view_mangage_tips;
    private TextView tv_sel_num;

    //图斑视图
    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all;
    private View task_tb_all_divider;
    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_my;
    private View task_tb_my_divider;
    private View iv_manage;

    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ViewGroup rootView;

    com.wenld.multitypeadapter.CommonAdapter adapter;
    private ConfigTuBanListAdapter commomAdapter;

    private LoadMoreAdapter loadMoreAdapter;
    private ConfigTaskListPresenter presenter;//业务控制

    ConfigTaskInfo taskInfo;
    /**
     * Data list handed to the list adapter. Row positions reported by the adapter are used
     * directly as indexes into this list.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * The selection counts in manage mode are read from this map, not from tuben, so they only
     * reflect tubans that have been put here.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    private TextView tv_filter_num;
    private FrameLayout filterFrame;

    //调查走访视图
    private FilterBean mFilterBean;//调查走访筛选条件
    private LinearLayout lyFilterDczf;
    private LinearLayout lyTitleDczfStatus;
    private ImageView ivDczfLevelStatus;
    private LinearLayout lyContentDczfStatus;
    private TextView tvDczfWdc;
    private TextView tvDczfYdc;
    private TextView tvDczfBcdc;
    private LinearLayout lyTitleDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private TextView tvDczfWtj;
    private TextView tvDczfYtj;

    private View ly_title_zjd_tdyt;
    private ImageView iv_zjd_tdyt;
    private View ly_content_zjd_tdyt;

    private View ly_title_zjd_qlrlx;
    private ImageView iv_zjd_qlrlx;
    private View ly_content_zjd_qlrlx;

    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();

    private LinearLayout bottomLayout;
    private TextView reset;
    private TextView ok;

    /**
     * Inflates the root layout only once, but re-binds every view each time it runs.
     */
    private void initUi(){
        if(rootView == null){
            LayoutInflater inflate = LayoutInflater.from(mContext);
            rootView = (ViewGroup)inflate.inflate(R.layout.config_task_list_layout, null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);  //标题头布局
        titleBack = (LinearLayout)rootView.findViewById(R.id.title_back);  //返回按钮
        titleTv = (TextView)rootView.findViewById(R.id.title_tv);   //标题名称
        view_title_right = rootView.findViewById(R.id.title_right);  //设置地图和列表显示
        tv_title_right = (TextView)rootView.findViewById(R.id.title_tv_map_list);  //地图/列表
        iv_title_right = (ImageView)rootView.findViewById(R.id.title_iv_map_list);  //地图/列表ICON
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);
        viewAllSelect = rootView.findViewById(R.id.title_all_select);  //批处理全选
        ivAllSelect = (ImageView)rootView.findViewById(R.id.title_iv_all_select);  //全选图标
        tvAllSelect = (TextView)rootView.findViewById(R.id.title_tv_all_select);  //全选文本
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);
        configTaskListEtKey = (GwEditText)rootView.findViewById(R.id.config_task_list_et_key);
        configTaskListTvSearch = (TextView)rootView.findViewById(R.id.config_task_list_tv_search);

        iv_manage = rootView.findViewById(R.id.iv_manage);

        //搜索区域视图
        view_search = rootView.findViewById(R.id.view_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        //工作区域视图
        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area= (TextView)rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = (ImageView)rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area= (TextView)rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area =(ImageView)rootView.findViewById(R.id.iv_filter_area);
        tv_start_search =rootView.findViewById(R.id.tv_start_search);

        //管理区域视图
        view_mangage_tips =rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = (TextView)rootView.findViewById(R.id.tv_sel_num);

        configTaskSortTime = (LinearLayout)rootView.findViewById(R.id.config_task_sort_time); //按照时间排序
        configTaskSortTimeTv = (TextView)rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = (ImageView)rootView.findViewById(R.id.config_task_sort_time_iv);

        //图斑
        view_task_tb_all = (RelativeLayout)rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = (TextView)rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        view_task_tb_my = (RelativeLayout)rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = (TextView)rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = (LinearLayout)rootView.findViewById(R.id.config_task_filter);  //筛选按钮
        tvFilter = (TextView)rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = (ImageView)rootView.findViewById(R.id.config_task_filter_iv);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        configTaskListRecycler = (RecyclerView)rootView.findViewById(R.id.config_task_list_recycler);

        configTaskListBottomLayout = (LinearLayout)rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = (LinearLayout)rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = (TextView)rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = (LinearLayout)rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = (TextView)rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        configTaskListManageLayout = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = (LinearLayout)rootView.findViewById(R.id.config_task_list_manage_receive);

        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));

        //初始化调查走访视图
        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);
        // Both filter lists are cleared before being refilled, so calling initUi again does not
        // register the same option views twice.
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);
        lyFilterDczf = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleDczfStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivDczfLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentDczfStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        tvDczfWdc = rootView.findViewById(R.id.tv_dczf_wdc);
        dczfFilterViews.add(tvDczfWdc);
        tvDczfYdc = rootView.findViewById(R.id.tv_dczf_ydc);
        dczfFilterViews.add(tvDczfYdc);
        tvDczfBcdc = rootView.findViewById(R.id.tv_dczf_bcdc);
        dczfFilterViews.add(tvDczfBcdc);
        lyTitleDczfStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivDczfLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentDczfStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        tvDczfWtj = rootView.findViewById(R.id.tv_dczf_wtj);
        dczfFilterViews.add(tvDczfWtj);
        tvDczfYtj = rootView.findViewById(R.id.tv_dczf_ytj);
        dczfFilterViews.add(tvDczfYtj);
        ly_title_zjd_tdyt = rootView.findViewById(R.id.ly_title_zjd_tdyt);
        iv_zjd_tdyt = rootView.findViewById(R.id.iv_zjd_tdyt);
        ly_content_zjd_tdyt = rootView.findViewById(R.id.ly_content_zjd_tdyt);
        ly_title_zjd_qlrlx = rootView.findViewById(R.id.ly_title_zjd_qlrlx);
        iv_zjd_qlrlx = rootView.findViewById(R.id.iv_zjd_qlrlx);
        ly_content_zjd_qlrlx = rootView.findViewById(R.id.ly_content_zjd_qlrlx);
        dczfFilterViews.add(rootView.findViewById(R.id.tv_nczjd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ggssnyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ywcsyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_kjyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_qt));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_gr));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_dw));
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);

        // A click only flips the option's selected state. The chosen filter options are carried by
        // the views' selected flags.
        for (View view: dczfFilterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }


        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        // Area filter options are laid out in two columns.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext,2));
    }

    private View ly_title_area;
    private ImageView iv_level_area;
    private RecyclerView recycler_filter_area;

    /**
     * Builds the adapters only once, while commomAdapter is still null. Later calls keep the first
     * adapter, including the mode chosen from the taskInfo present at that time.
     */
    private void initRecycler(){
        if(commomAdapter == null) {
            ConfigTuBanListAdapter configTuBanListAdapter;
            // Adapter mode comes from f_remark: "zjd" gives 1 and "dcwy" gives 2. Any other value,
            // or a null taskInfo, gives 0.
            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                configTuBanListAdapter = new ConfigTuBanListAdapter(1,taskInfo);
            } else if (taskInfo != null && "dcwy".equals(taskInfo.f_remark)) {
                configTuBanListAdapter = new ConfigTuBanListAdapter(2,taskInfo);
            } else {
                configTuBanListAdapter = new ConfigTuBanListAdapter(0,taskInfo);
            }
            commomAdapter = configTuBanListAdapter;
            // The RecyclerView is given the wrapper, not commomAdapter, so change notifications
            // below go through loadMoreAdapter.
            loadMoreAdapter = new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ConfigTaskTuban itemData, int pos) {
                    // Row clicks do nothing while the list is in manage (batch select) mode.
                    if(commomAdapter.isManager()){
                        return;
                    }
                    String f_id = null;
                    // The first field named "f_id" supplies the ID, and its value is cast to
                    // String. If there is no such field, the toast below is shown and the detail
                    // screen is not opened.
                    for(TaskField field:itemData.getTaskFields()){
                        if(field.f_fieldname.equals("f_id")){
                            f_id = (String) field.getValue();
                            break;
                        }
                    }

                    if(f_id == null){
                        ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        return;
                    }

                    // Makes sure a per-tuban folder exists before the detail screen opens. For
                    // example, f_bizid "b1" and f_id "42" give CONFIG_TASK_PATH/b1/42.
                    File noBackDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File noBackFile = new File(noBackDir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + f_id);
                    if(!noBackFile.exists()){
                        noBackFile.mkdirs();
                    }
                    String noBackImagePath = noBackFile.getAbsolutePath();
                    FileUtil2.prepareDir(noBackImagePath);
                    hiddenLayout();

                    // The task database file is named after the table. For example, f_tablename
                    // "t1" gives CONFIG_TASK_PATH/t1.db.
                    String defDBName = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    // Both detail screens get the same arguments; isUseNewDetail only picks which
                    // manager shows them.
                    if(taskInfo.isUseNewDetail()){
                        mUiMgr.getNewConfigTaskDetailMgr().showLayout(taskInfo,itemData,defDBName,false,false);
                    }else{
                        mUiMgr.getConfigTaskDetailMgr().showLayout(taskInfo,itemData,defDBName,false,false);
                    }
                }

                @Override
                public void onShareClick(ConfigTaskTuban itemData, int pos) {
                    showSharePopupWindow(rootView, itemData);
                }

                @Override
                public void onSwipedExpand() {
                    // Manage mode cannot be entered while the search bar is visible. The user has
                    // to cancel the search first.
                    if(view_search.getVisibility() == View.VISIBLE){
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }

                    // Counts the already-chosen items so the tip shows the current total as soon
                    // as manage mode opens.
                    int selCount = 0;
                    Iterator<String> iterator = tubanMap.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        if(tubanMap.get(key).isChose()){
                            selCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selCount) + "项");
                    view_work_area.setVisibility(View.GONE);
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);
                    refreshManageView(true);

                    // RecyclerView throws if notified while it is computing a layout. In that case
                    // the refresh is posted to run after the layout pass.
                    if(configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSwipedClose() {

                }

                @Override
                public void onSelectClick(ConfigTaskTuban itemData, int pos) {
                    // Toggles the row at pos. Unchecking any row clears the select-all icon, but
                    // checking a row never sets it.
                    tuben.get(pos).setChose(!tuben.get(pos).isChose());
                    if(!tuben.get(pos).isChose()){
                        ivAllSelect.setSelected(false);
                    }

                    int selCount = 0;
                    Iterator<String> iterator = tubanMap.keySet().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        if(tubanMap.get(key).isChose()){
                            selCount++;
                        }
                    }
                    tv_sel_num.setText("已选择" + String.valueOf(selCount) + "项");

                    // Same deferral as above, for a single row.
                    if(configTaskListRecycler.isComputingLayout()){
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(pos);
                            }
                        });
                    }else{
                        loadMoreAdapter.notifyItemChanged(pos);
                    }
                }

                @Override
                public void onDeleteClick(ConfigTaskTuban itemData,int pos) {
                    // Deletion is blocked when an "f_ismycreate" field holds 0. The (int) cast
                    // unboxes the value, so it must be an Integer. Tubans without the field can be
                    // deleted.
                    int canDel = 1;
                    for(TaskField field:itemData.getTaskFields()){
                        if(field.f_fieldname.equals("f_ismycreate")){
                            if((int)field.getValue() == 0){
                                canDel = 0;
                            }
                        }
                    }

                    if(canDel == 0){
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }

                    showComfrimDlg("是否确定删除？", new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(ConfirmDialog dlg) {
                            dlg.dismiss();

                            // The presenter fills errMsg when it fails. Nothing is removed from
                            // the list unless it returns true.
                            StringBuffer errMsg = new StringBuffer();
                            boolean ret = presenter.deleteConfigTaskTuban(itemData,errMsg);
                            if(!ret){
                                ToastUtil.showMsg(mContext, errMsg.toString());
                                return;
                            }

                            // Removes by the position captured when the row was clicked, then
                            // refreshes the whole list and the task count.
                            tuben.remove(pos);
                            loadMoreAdapter.notifyDataSetChanged();
                            refreshTaskNum();
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dlg) {
                            dlg.dismiss();
                        }
                    });
                }
            });

            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            // Paging stays enabled. Each request passes the current search text, the filter bean
            // and the list that receives the new rows.
            loadMoreAdapter.setLoadMore(true);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener()
            {
                @Override
                public void onLoadMoreRequested(){
                    presenter.loadMoreDatas(taskInfo,configTaskListEtKey.getText().toString(),tuben,mFilterBean);
                }
            });
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }
    }

}
