package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.RegionExpandAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.recycler.ItemViewHolder;

public class ConfigTaskListMgr extends BaseLayout{
    StringBuffer strErr;
    com.wenld.multitypeadapter.CommonAdapter<ConfigTaskTuban> adapter;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private ConfigTaskListPresenter presenter;

    private List<TaskField> taskFields;
    private boolean bAreaSysFilter;

    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();

    private RegionEntity chosenRegion;
    ConfigTaskInfo taskInfo;
    private ProgressDialog mProgress;
    private FilterBean mFilterBean;
    private PopupWindow popupWindow;
    private RecyclerView recycler_filter_area1;
    private TextView tvFilter;
    private TextView tv_chosen_area;
    private TextView tv_filter_area;
    private TextView tv_filter_num;
    private View view_filter_area_sys;

    private Handler mHandler = new Handler();

    private com.wenld.multitypeadapter.CommonAdapter<RegionEntity> areaFilterAdapter;

    /**
     * Scans CONFIG_TASK_PATH/media/<taskId>/ for files with no Media record and registers each
     * one. If a task gets at least one new record and its tuban has f_status "2", it is set to
     * f_status 3 and f_ismy 1. Data is refreshed once at the end, and only if some tuban update
     * succeeded.
     */
    private void rebackMediaFile() {
        String mediaPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File file = new File(mediaPath);
        if(file.exists() && file.isDirectory()){
            String[] str = file.list();
            if(str != null && str.length != 0){
                //目录存在并且有子文件夹
                boolean isRefresh = false;
                // Every subdirectory name is taken as a task id; directories with no matching
                // tuban are skipped.
                for(String taskId : str){
                    File dir = new File(mediaPath + File.separator +taskId);
                    if(dir.exists() && dir.isDirectory()){
                        String[] files = dir.list();
                        if(files != null && files.length != 0){
                            if(presenter != null){
                                boolean isChecked = false;
                                //查找任务对象
                                ConfigTaskTuban bean = presenter.selectDataById(taskId);
                                if(bean != null){
                                    //影像资料
                                    for(String str1 : files){
                                        // The lookup passes only the file name. A match only has
                                        // its type checked; no match means a new record.
                                        List<Media> mlist = presenter.checkMediaExistByLocalPath(str1);
                                        if(CollectionUtil.isEmpty(mlist)){
                                            long time = System.currentTimeMillis();
                                            Media media = new Media();
                                            media.setId(UUID.randomUUID().toString());
                                            media.setGalleryOrDailyTaskId(taskId);
                                            media.setLocalPath(mediaPath + File.separator + taskId + File.separator + str1);
                                            media.setTime(String.valueOf(time));
                                            // The type comes only from a case-sensitive "mp4"
                                            // suffix. Every other file, whatever its extension, is
                                            // stored as photo type 1.
                                            if(str1.endsWith("mp4")){
                                                //视频
                                                media.setType(2);
                                            }else{
                                                //照片
                                                media.setType(1);
                                            }
                                            // Example: user u1, task t1, time 1000, video id abc
                                            // gives "media/u1/t1/1000/2/abc.mp4". A photo gets
                                            // type 1 and ".jpg".
                                            media.setServerpath(
                                                    String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                                                            mApp.getUserID(), taskId, media.getTime(), media.getType(), media.getId(), media.getType() == 2 ? "mp4" : "jpg"));
                                            presenter.insertMedia(media,strErr);
                                            isChecked = true;
                                        }else{
                                            //检查type是否正确
                                            Media item = mlist.get(0);
                                            // This only promotes a record to video. A record of
                                            // type 2 whose file does not end in mp4 is left as it
                                            // is.
                                            if(str1.endsWith("mp4") && item.getType() != 2){
                                                presenter.updateMediaType(2, " f_id = ? ", new String[]{item.getId()});
                                            }
                                        }
                                    }
                                    // isChecked covers one task directory and is set only when a
                                    // record was inserted, so correcting a type alone never
                                    // changes the status.
                                    if(isChecked){
                                        //有新增媒体时检查图斑状态，状态为2则改为3
                                        String f_status = null;
                                        String f_id = null;
                                        String f_shape = null;
                                        for(TaskField taskField : bean.getTaskFields()){
                                            if("f_status".equals(taskField.f_fieldname)){
                                                f_status = String.valueOf(taskField.getValue());
                                            }
                                            if("f_id".equals(taskField.f_fieldname)){
                                                f_id = String.valueOf(taskField.getValue());
                                            }
                                            if("f_shape".equals(taskField.f_fieldname)){
                                                f_shape = String.valueOf(taskField.getValue());
                                            }
                                        }
                                        // Values are compared as strings because of
                                        // String.valueOf, so a null value becomes "null" and does
                                        // not match. f_shape and f_id must both be non-empty, and
                                        // f_id is the key for the update.
                                        if("2".equals(f_status) && !TextUtils.isEmpty(f_shape) && !TextUtils.isEmpty(f_id)){
                                            for(TaskField taskField : bean.getTaskFields()){
                                                if("f_status".equals(taskField.f_fieldname)){
                                                    taskField.setValue(3);
                                                }
                                                if("f_ismy".equals(taskField.f_fieldname)){
                                                    taskField.setValue(1);
                                                }
                                            }
                                            // isRefresh is set only when the update reports
                                            // success.
                                            if(presenter.updateTuban(bean, "f_id =? ", new String[]{f_id})){
                                                isRefresh = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // One refresh after all directories, instead of one per task.
                if(isRefresh){
                    refreshData();
                }
            }
        }
    }

    private void recheckWorkArea(){

    }

    /**
     * 确定chosenRegion
     */
    private void refreshChosenRegion() {
        // With an empty list the saved choice and the config fields are cleared and "无" is shown.
        // The early return skips the task count and filter refreshes.
        if(CollectionUtil.isEmpty(regionEntityList)){
            chosenRegion = null;
            SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid,"");
            LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(config != null){
                config.workArea = "";
                config.areaCode = "";
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(config);
            }
            tv_chosen_area.setText("无");
            if(areaFilterAdapter != null){
                areaFilterAdapter.notifyDataSetChanged();
            }
            return;
        }
        boolean bFound = false;
        // Matching uses the code only. On a match chosenRegion is replaced by the tree's own
        // instance, so later flag changes act on the displayed objects. The loop keeps going after
        // a match so every other flag is cleared.
        if(chosenRegion != null && !TextUtils.isEmpty(chosenRegion.getCode()) && !TextUtils.isEmpty(chosenRegion.getName())){
            for(RegionEntity regionEntity : regionEntityList){
                regionEntity.setChosen(false);
                if(!CollectionUtil.isEmpty(regionEntity.getRegionEntityList())){
                    for(RegionEntity middleListProfes : regionEntity.getRegionEntityList()){
                        middleListProfes.setChosen(false);
                        if(!CollectionUtil.isEmpty(middleListProfes.getRegionEntityList())){
                            for(RegionEntity morkName : middleListProfes.getRegionEntityList()){
                                morkName.setChosen(false);
                                if(chosenRegion.getCode().equals(morkName.getCode())){
                                    chosenRegion = morkName;
                                    morkName.setChosen(true);
                                    middleListProfes.setChosen(true);
                                    regionEntity.setChosen(true);
                                    bFound = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        //未找到时，缺省选择第一个
        if(!bFound){
            // The default applies only if the first top node and its first middle node both have
            // children. Otherwise chosenRegion keeps its earlier value, and that value is saved
            // below even though nothing in the tree is marked.
            if(CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList()) &&
                    CollectionUtil.isNotEmpty(regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList())){
                regionEntityList.get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).setChosen(true);
                regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0).setChosen(true);
                chosenRegion = regionEntityList.get(0).getRegionEntityList().get(0).getRegionEntityList().get(0);
            }
        }
        if(chosenRegion != null){
            //保存
            SharedPrefrencesUtil.saveData(mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
            LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
            if(config != null){
                config.workArea = chosenRegion.getName();
                config.areaCode = chosenRegion.getCode();
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(config);
            }
            String chosenName = chosenRegion.getName();
            tv_chosen_area.setText(chosenName);
        }else{
            tv_chosen_area.setText("无");
        }
        // Order: task count first, then the area filter data, then the popup list is rebuilt.
        refreshTaskNum();
        //刷新区域筛选
        getSysFilterAreaData();
        refreshFilterRecycler();
    }

    private void refreshFilterRecycler(){
        // The list is built only while the recycler is visible. Each call creates a new adapter
        // and replaces areaFilterAdapter.
        if(recycler_filter_area1 != null && recycler_filter_area1.getVisibility() == View.VISIBLE) {
            (areaFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<RegionEntity>(mContext, RegionEntity.class, R.layout.item_multi_work_area) {
                @Override
                protected void convert(ItemViewHolder holder, final RegionEntity parentTitle, int position) {
                    View ly_parent_title = holder.getView(R.id.ly_parent_title);
                    TextView tv_parent_name = (TextView) holder.getView(R.id.tv_parent_name);
                    tv_parent_name.setText(String.valueOf(parentTitle.getName()));
                    ImageView iv_parent_level = (ImageView) holder.getView(R.id.iv_parent_level);
                    iv_parent_level.setImageResource(R.drawable.arror_up);
                    final ExpandableListView elv_area = (ExpandableListView) holder.getView(R.id.elv_area);
                    ly_parent_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the header toggles the list. It expands only when there are
                            // children, but the arrow still switches to up.
                            if (elv_area.getVisibility() == View.VISIBLE) {
                                elv_area.setVisibility(View.GONE);
                                iv_parent_level.setImageResource(R.drawable.arror_down);
                            } else {
                                if (CollectionUtil.isNotEmpty(parentTitle.getRegionEntityList())) {
                                    elv_area.setVisibility(View.VISIBLE);
                                }
                                iv_parent_level.setImageResource(R.drawable.arror_up);
                            }

                        }
                    });
                    if (CollectionUtil.isNotEmpty(parentTitle.getRegionEntityList())) {
                        elv_area.setVisibility(View.VISIBLE);
                        final RegionExpandAdapter adapter = new RegionExpandAdapter(parentTitle.getRegionEntityList());
                        elv_area.setGroupIndicator(null);
                        elv_area.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                // groupPosition indexes the middle level and childPosition the
                                // leaf under it.
                                RegionEntity worker = parentTitle.getRegionEntityList().get(groupPosition).getRegionEntityList().get(childPosition);
                                // Clicking the leaf that is already chosen changes nothing, but
                                // the click is still consumed.
                                if(!worker.isChosen()){
                                    //选择其他区域
                                    for(RegionEntity regionEntity : regionEntityList){
                                        regionEntity.setChosen(false);
                                        for(RegionEntity middleListProfes : regionEntity.getRegionEntityList()){
                                            middleListProfes.setChosen(false);
                                            for(RegionEntity morkName : middleListProfes.getRegionEntityList()){
                                                morkName.setChosen(false);
                                                if(morkName.getCode().equals(worker.getCode())){
                                                    regionEntity.setChosen(true);
                                                    middleListProfes.setChosen(true);
                                                    morkName.setChosen(true);
                                                }
                                            }
                                        }
                                    }
                                    worker.setChosen(true);
                                    // The outer call redraws the other cards' highlights; the
                                    // inner adapter redraws this card.
                                    notifyDataSetChanged();
                                    adapter.notifyDataSetChanged();
                                    chosenRegion = worker;

                                    SharedPrefrencesUtil.saveData(ConfigTaskListMgr.this.mContext,"file_task_chosen_region" + mApp.getUserID(),taskInfo.f_bizid, JSON.toJSONString(chosenRegion));
                                    LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
                                    if(config != null){
                                        config.workArea = chosenRegion.getName();
                                        config.areaCode = chosenRegion.getCode();
                                        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(config);
                                    }
                                    // Closes the popup 50 ms after the choice is saved.
                                    // popupWindow must still be set when this runs.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            popupWindow.dismiss();
                                        }
                                    },50);
                                }
                                return true;
                            }
                        });
                        elv_area.setAdapter(adapter);
                        // Every middle-level group starts expanded.
                        for (int i = 0; i < parentTitle.getRegionEntityList().size(); i++) {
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
    }

    /**
     * 刷新更新筛选图标
     */
    private void refreshFilterView() {
        // A filter counts as active when its list is non-empty. The count shown is tuben.size() at
        // call time, so this must run after tuben is updated.
        if(mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0){
            //筛选了
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
            //刷新筛选状态
            tv_filter_num.setText("共筛选出" + tuben.size() + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            // The count is hidden on the main thread 2 seconds after it is shown.
            Observable.timer(2L,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    tv_filter_num.setVisibility(View.GONE);
                }
            });
        }else{
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            //刷新筛选状态
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    /**
     * For the two listed task ids, a missing f_xzqdmsys column is added on a background thread; if
     * it exists, it is recomputed with updateXzqdmsysByTbbh. Other tasks continue only if the
     * field already exists. All paths that go on end in refreshLocalXzqsmsys.
     */
    private void refreshGuangxiData() {
        boolean hasXzqdmsys = false;
        for(TaskField field : taskFields){
            if("f_xzqdmsys".equals(field.f_fieldname)){
                //该任务有系统用行政区代码字段
                hasXzqdmsys = true;
                break;
            }
        }
        // Only these two f_bizid values get the column upgrade.
        if("da876561-3b50-4b54-a03c-0df50b3806a2".equals(taskInfo.f_bizid) || "2e05b4dd-457a-44d0-ac86-d390bd2f8319".equals(taskInfo.f_bizid)){
            if(presenter == null){
                return;
            }
            // This branch returns early. refreshLocalXzqsmsys then runs on the background thread
            // right after the UI work is posted, so the two can overlap.
            if(!hasXzqdmsys){
                if(mProgress == null){
                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgress.setTitle("正在升级处理数据，请稍候");
                mProgress.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // If the column cannot be added, only the progress dialog is dismissed.
                        // The field is not added and nothing is reloaded.
                        if(presenter.alterFieldXzqdmsys(strErr)){
                            // This field describes the column just added: NVARCHAR, length 20,
                            // f_order "18", not base, not editable.
                            TaskField tb = new TaskField();
                            tb.f_tablename = taskInfo.f_tablename;
                            tb.f_fieldname = "f_xzqdmsys";
                            tb.f_alias = "行政区代码-系统用";
                            tb.f_fieldtype = "NVARCHAR";
                            tb.f_length = 20;
                            tb.f_precision = "";
                            tb.f_nullable = 0;
                            tb.f_order = "18";
                            tb.f_isbase = 0;
                            tb.f_isoutwork = 0;
                            tb.f_isedit = 0;
                            tb.f_metadata = "";
                            // taskFields changes on the background thread. The posted UI code then
                            // scans it again to set bAreaSysFilter.
                            taskFields.add(tb);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.dismiss();
                                        mProgress = null;
                                    }
                                    // Reloads the data with the current filter before the area
                                    // filter state is recomputed.
                                    presenter.initDatas(null, mFilterBean);
                                    regionFilterList.clear();
                                    bAreaSysFilter = false;
                                    for(TaskField field : taskFields){
                                        if("f_xzqdmsys".equals(field.f_fieldname)){
                                            //该任务有系统用行政区代码字段
                                            bAreaSysFilter = true;
                                            break;
                                        }
                                    }
                                    if(bAreaSysFilter){
                                        view_filter_area_sys.setVisibility(View.VISIBLE);
                                        // The system area filter starts from "全部" after the
                                        // upgrade.
                                        tv_filter_area.setText("全部");
                                        getSysFilterAreaData();
                                    }else{
                                        view_filter_area_sys.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                            refreshLocalXzqsmsys();
                        }else{
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress != null && mProgress.isShowing()){
                                        mProgress.dismiss();
                                        mProgress = null;
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }else{
                // The data is reloaded only if the recompute succeeds; refreshLocalXzqsmsys runs
                // either way.
                if(presenter.updateXzqdmsysByTbbh(strErr)){
                    presenter.initDatas(null, mFilterBean);
                }
            }
        }else{
            // Other tasks without the field stop here, with no refresh.
            if(!hasXzqdmsys){
                return;
            }
        }
        refreshLocalXzqsmsys();
    }

}
