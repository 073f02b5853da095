package com.garralin.cloudquery_leader.configtask.ui;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// This file holds part of the ConfigTaskAutoListMgr class, which manages the task list screen.
// This part covers the list adapters and their click handling, the filter setup, and the view binding.
// Members used here but declared elsewhere in the class:
//   private List<FilterFieldEntity> copyFilterFieldEntityList(List<FilterFieldEntity> list)
//   private SelectEnumDomain getMoreSelectEnumDomain()
//   private TaskField getTaskFieldByName(String fieldName)
//   private void initFilterUi()
//   private void refreshManageView(boolean show)
//   private void refreshTaskNum()
//   private void showComfrimDlg(String message, HighlightMessageDialog.HighlightDialogListener listener)
//   private void showConfigFilterPopuoWindow(int position, FilterFieldEntity entity)
//   private void showSharePopupWindow(View view, ConfigTaskTuban tuban)
//   public void hiddenLayout()
//   public void showLayout()
public class ConfigTaskAutoListMgr extends BaseLayout {

    private com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter presenter;

    private android.view.ViewGroup rootView;
    private android.view.View view_title_right;
    private android.widget.TextView tv_title_right;
    private android.widget.TextView titleTv;
    private LinearLayout titleBack;
    private ImageView iv_title_right;
    private android.view.View viewAllSelect, title_layout;
    private ImageView ivAllSelect;
    private TextView tvAllSelect;
    private android.widget.TextView tv_chosen_area;
    private android.widget.ImageView iv_chosen_area;
    private android.widget.TextView tv_filter_area;
    private android.widget.ImageView iv_filter_area;

    private android.widget.LinearLayout configTaskSortTime;
    private android.widget.TextView configTaskSortTimeTv;
    private android.widget.ImageView configTaskSortTimeIv;

    private android.widget.RelativeLayout view_task_tb_all;
    private android.widget.TextView tv_task_tb_all;
    private android.view.View task_tb_all_divider;

    private android.widget.RelativeLayout view_task_tb_my;
    private android.widget.TextView tv_task_tb_my;
    private android.view.View task_tb_my_divider;

    private android.widget.LinearLayout configTaskFilter;
    private android.widget.TextView tvFilter;
    private android.widget.ImageView configTaskFilterIv;


    private android.widget.TextView tv_filter_num;

    private SwipeRefreshLayout swipeRefreshLayout;

    private android.widget.LinearLayout configTaskListBottomLayout;
    private android.widget.LinearLayout configTaskListBottomAdd;

    private android.widget.LinearLayout configTaskListBottomUpload;
    private android.view.View tv_cancel_search;

    private android.view.View view_chosen_area;

    private android.view.View view_filter_area_sys;

    private TextView configTaskListTvSearch;

    private android.view.View view_search;

    private GwEditText configTaskListEtKey;

    private android.view.View tv_start_search;

    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;

    private android.view.View config_new_msg_tv;

    private android.widget.LinearLayout configTaskListManageLayout;
    private android.widget.LinearLayout configTaskListManageDel;
    private android.widget.LinearLayout configTaskListManageUav;
    private android.widget.LinearLayout configTaskListManageReceive;
    private android.view.View iv_manage;


    private com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter commomAdapter;
    private RecyclerView configTaskListRecycler;
    /**
     * These are the list rows handed to commomAdapter. Positions in this list are the positions
     * reported by the item callbacks.
     */
    private List<com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * This map is the source for the selected-item count shown in tv_sel_num.
     */
    private java.util.Map<String, com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban> tubanMap = new HashMap<>();
    private loadmore.LoadMoreAdapter loadMoreAdapter;

    private android.view.View view_work_area;
    private androidx.recyclerview.widget.RecyclerView configFilterRv;
    private com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter configFilterAdapter;

    private android.widget.TextView tv_sel_num;
    private android.view.View view_mangage_tips;
    private android.view.View tv_rest_state;

    ConfigTaskInfo taskInfo;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;
    /**
     * This region list is passed on to the new detail screen.
     */
    private CopyOnWriteArrayList<RegionEntity> regionFilterList = new CopyOnWriteArrayList<>();
    private List<TaskGroupInfo> searchGroupInfos;
    com.wenld.multitypeadapter.CommonAdapter adapter;

    /**
     * The presenter is created only once and keeps the taskInfo, searchGroupInfos and taskFields
     * seen at that time. taskInfo must be set before this runs. The database file is
     * CONFIG_TASK_PATH/<f_tablename>.db, so a table "t1" gives ".../t1.db".
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter(mApp, taskInfo,
                    this, taskInfo.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                    taskInfo.f_tablename,taskInfo.f_version, searchGroupInfos,taskFields);
        }
    }

    /**
     * Both adapters are built only once. Later calls leave existing adapters and their listeners
     * as they are.
     */
    private void initRecycler() {
        if (commomAdapter == null) {
            commomAdapter = new com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter(listGroupInfos);
            // loadMoreAdapter wraps commomAdapter and is the adapter set on the RecyclerView. This
            // is why every notify in this class goes through loadMoreAdapter.
            loadMoreAdapter = new loadmore.LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanAutoListAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(ConfigTaskTuban autoBean, int position) {
                    // Deletion is refused when any field named f_ismycreate holds 0. Once b is
                    // false it stays false for the rest of the loop. An item with no such field
                    // can be deleted.
                    boolean b = true;
                    for (TaskField field: autoBean.getTaskFields()) {
                        if(field.f_fieldname.equals("f_ismycreate")){
                            int ismycreate = (int)field.getValue();
                            if(ismycreate == 0){
                                b = false;
                            }
                        }
                    }

                    if(!b){
                        ToastUtil.showMsg(mContext,"系统下发图斑不可自行删除!");
                        return;
                    }else{
                        //弹出一个是否删除的对话框
                        showComfrimDlg("是否确定删除？", new com.garralin.cloudquery_leader.view.HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dialog) {
                                dialog.dismiss();

                                StringBuffer sb = new StringBuffer();
                                // deleteConfigTaskTuban reports failure by returning false and
                                // putting its message into sb, which is then shown as a toast. The
                                // list is only changed after a successful delete.
                                if (!presenter.deleteConfigTaskTuban(autoBean, sb)) {
                                    ToastUtil.showMsg(mContext, sb.toString());
                                    return;
                                }

                                //删除成功，直接刷新列表
                                tuben.remove(position);
                                loadMoreAdapter.notifyDataSetChanged();
                                refreshTaskNum();
                            }
                        });

                    }


                }

                @Override
                public void onItemClick(ConfigTaskTuban autoBean, int position) {
                    // In manage mode a tap only toggles selection through onSelectClick, so the
                    // detail screen is not opened.
                    if (commomAdapter.isManager()) {
                        return;
                    }

                    String f_id = null;
                    List<TaskField> taskFields = autoBean.getTaskFields();
                    for (TaskField field: taskFields) {
                        if (field.f_fieldname.equals("f_id")) {
                            f_id = (String)field.getValue();
                            break;
                        }
                    }

                    // Without an f_id there is no folder to prepare and no record to show, so
                    // nothing is opened.
                    if (f_id == null) {
                        ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        return;
                    }

                    //检查有没有该图斑对应的文件夹
                    File appDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    // The per-item folder is CONFIG_TASK_PATH/<f_bizid>/<f_id>. It is created if
                    // absent and then emptied, so the detail screen always starts from an empty
                    // folder.
                    File inputFileDir = new File(appDir.getAbsolutePath() + File.separator + taskInfo.f_bizid + File.separator + f_id);
                    if (!inputFileDir.exists()) {
                        inputFileDir.mkdirs();
                    }
                    fileutil.FileUtil2.clearDir(inputFileDir.getAbsolutePath());

                    //显示图斑详情界面
                    hiddenLayout();
                    // This is the same database path that initPresenter gives the presenter.
                    String dbFullPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    if(taskInfo.isUseNewDetail()){
                        mUiMgr.getNewTubanDetailMgr().showLayout(taskInfo, autoBean, dbFullPath, false, false, taskFields,regionFilterList);
                    }else {
                        mUiMgr.getTubanDetailMgr().showLayout(taskInfo, autoBean, dbFullPath, false, false);
                    }
                }

                @Override
                public void onSelectClick(ConfigTaskTuban autoBean, int position) {
                    // Only for tasks whose f_remark is "gzlq", items with f_ismycreate equal to 0
                    // cannot be selected. The same toast as the delete check is shown.
                    if ("gzlq".equals(taskInfo.f_remark)){
                        boolean b = true;
                        for (TaskField field: autoBean.getTaskFields()) {
                            if(field.f_fieldname.equals("f_ismycreate")){
                                int ismycreate = (int)field.getValue();
                                if(ismycreate == 0){
                                    b = false;
                                }
                            }
                        }
                        if(!b){
                            ToastUtil.showMsg(mContext,"系统下发图斑不可自行删除!");
                            return;
                        }
                    }


                    tuben.get(position).setChose(!tuben.get(position).isChose());
                    // The selected count is taken over tubanMap, not tuben. Only beans held in the
                    // map are counted, so the toggle above shows in the count only when the map
                    // holds the same object.
                    int tubanNum = 0;
                    for (String key : tubanMap.keySet()) {
                        if (tubanMap.get(key).isChose()) {
                            tubanNum++;
                        }
                    }

                    tv_sel_num.setText("已选择" + tubanNum + "项");

                    // RecyclerView throws if an adapter notification arrives while it is computing
                    // layout. In that case the notify is posted so it runs after the current pass.
                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyItemChanged(position);
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onShareClick(ConfigTaskTuban autoBean, int position) {
                    showSharePopupWindow(rootView , autoBean);
                }

                @Override
                public void onSwipedClose() {

                }

                @Override
                public void onSwipedExpand() {
                    // Manage mode cannot be entered while the search bar is showing. The user must
                    // cancel search first.
                    if (view_search.getVisibility() == View.VISIBLE) {
                        ToastUtil.showMsgInCenterLong(mContext, "请先取消搜索功能");
                        return;
                    }

                    //展开编辑布局
                    int tubanNum = 0;
                    Set<String> strings = tubanMap.keySet();
                    for (String key : strings) {
                        com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban autoBean = tubanMap.get(key);
                        if (autoBean.isChose()) {
                            tubanNum++;
                        }
                    }

                    tv_sel_num.setText("已选择" + tubanNum + "项");

                    // Entering manage mode hides the toolbar area, shows the selection tips and
                    // switches the adapter to its selectable view before the list is redrawn.
                    view_work_area.setVisibility(View.GONE);   //编辑状态下，工具栏区域不显示
                    view_mangage_tips.setVisibility(View.VISIBLE);
                    commomAdapter.updateView(true);

                    //增加选择信息框
                    refreshManageView(true);

                    if (configTaskListRecycler.isComputingLayout()) {
                        configTaskListRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
            });
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            // Paging starts switched off, and the loading row is not shown until load-more is
            // enabled elsewhere.
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new loadmore.LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Each page request carries the current search text, the list shown and the
                    // current filter, so the next page matches the query already on screen.
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(), tuben, mFilterBean);
                }
            });

            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }
        // configFilterRv must already be bound by initUi before this runs.
        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter.setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                @Override
                public void onMoreClicked(int position) {
                    showConfigFilterPopuoWindow(position, configFilterAdapter.getDatas().get(position));
                }
            });


            // mFilterBean must be non-null before this runs. Its field entity list is cleared and
            // rebuilt from filterGroupInfos every time a new filter adapter is built.
            mFilterBean.getFieldEntityList().clear();
            if (filterGroupInfos != null && filterGroupInfos.size() > 0 && taskFields != null && taskFields.size() > 0) {
                for (int i = 0; i < filterGroupInfos.size(); ++i) {
                    TaskGroupInfo info = filterGroupInfos.get(i);
                    TaskField field =  getTaskFieldByName(info.f_filedname);
                    // A filter group is skipped when its field is unknown, has no dictionary
                    // number, or its dictionary has no tree entries.
                    if (field == null || TextUtils.isEmpty(field.f_dicno)) {
                        continue;
                    }

                    // f_dicno must be a decimal integer string. Integer.valueOf throws
                    // NumberFormatException otherwise.
                    List<EnumDomain> enumTrees = EnumDataManager.getInstance().getEnumDomainTrees(Integer.valueOf(field.f_dicno));
                    if (enumTrees == null || enumTrees.size() == 0) {
                        continue;
                    }

                    int maxLevel = EnumDataManager.getInstance().getEnumMaxLevel(Integer.valueOf(field.f_dicno));
                    List<SelectEnumDomain> selectDomains = new ArrayList<>();
                    for (EnumDomain domain: enumTrees) {
                        selectDomains.add(domain.toSelectBean());
                    }

                    // A "more" entry is added in these cases: at index 3 when there are over 4 top
                    // entries, or at the end when there are at most 4 but deeper levels exist. For
                    // example, with level 0, maxLevel 2 and entries a,b,c, the result is
                    // a,b,c,more. With 6 entries a..f it is a,b,c,more,d,e,f.
                    if (field.f_diclevel == 0) {
                        int num = enumTrees.size();
                        if (maxLevel >= 2) {
                            if (num <= 4) {
                                selectDomains.add(getMoreSelectEnumDomain());
                            }
                            else {
                                selectDomains.add(3, getMoreSelectEnumDomain());
                            }
                        }
                        else if (num > 4) {
                            selectDomains.add(3, getMoreSelectEnumDomain());
                        }
                    }
                    else {
                        int num = enumTrees.size();
                        // For field level 1, depth is ignored and "more" appears only when there
                        // are over 4 entries.
                        if (field.f_diclevel == 1) {
                            if (num > 4) {
                                selectDomains.add(3, getMoreSelectEnumDomain());
                            }
                        }
                        else {
                            if (num <= 4) {
                                selectDomains.add(getMoreSelectEnumDomain());
                            }
                            else {
                                selectDomains.add(3, getMoreSelectEnumDomain());
                            }
                        }
                    }

                    FilterFieldEntity entity = new FilterFieldEntity(info, selectDomains);
                    entity.setMaxLevel(maxLevel);
                    entity.setFieldDicLevel(field.f_diclevel);
                    mFilterBean.getFieldEntityList().add(entity);
                }
            }
            // The adapter is given the list returned by copyFilterFieldEntityList rather than
            // mFilterBean's own list.
            List<FilterFieldEntity> newList = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());

            configFilterAdapter.setDatas(newList);

            configFilterRv.setAdapter(configFilterAdapter);
        }
    }

    /**
     * The root view is inflated only once with no parent, but every view lookup is redone on each
     * call.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (android.view.ViewGroup) android.view.LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout, null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);

        titleBack = rootView.findViewById(R.id.title_back);

        titleTv = rootView.findViewById(R.id.title_tv);

        //右侧view入口
        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        // The right-hand title entry is always shown, while the all-select control starts hidden
        // and unselected.
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        //全选按钮
        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);

        //快速关键字搜索
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);
        view_search = rootView.findViewById(R.id.view_search);
        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);

        view_work_area = rootView.findViewById(R.id.view_work_area);

        //顶部区域划分
        //区域选择
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);

        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);

        //排序布局
        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);

        //任务图斑区域
        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);

        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);

        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);

        //下拉刷新区域
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        //列表区域
        configTaskListRecycler = rootView.findViewById(R.id.config_task_list_recycler);

        //底部按钮
        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);

        configTaskListManageLayout = rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = rootView.findViewById(R.id.config_task_list_manage_receive);

        // The list scrolls vertically and is not reversed.
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        this.tv_rest_state = rootView.findViewById(R.id.tv_rest_state);

        // initFilterUi runs last, after all views it may use have been looked up.
        initFilterUi();
    }
}
