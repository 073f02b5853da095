package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;

import app.download.FileDownloader;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigTaskAutoListMgr extends BaseLayout {
    ConfigTaskInfo taskInfo;
    private TextView titleTv;
    private ConfigTuBanAutoListAdapter commomAdapter;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private ConfigFilterAdapter configFilterAdapter;
    private PopupWindow popupWindow;
    private loadmore.LoadMoreAdapter loadMoreAdapter;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    private ConfigTaskAutoListPresenter presenter;
    /*筛选视图集合*/
    private List<View> filterViews = new ArrayList<>();

    StringBuffer strErr;
    private ViewGroup rootView;

    private List<String> filterStr = new ArrayList<>();
    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;
    private RecyclerView configTaskListRecycler;

    /*保存选择的的区域名称*/
    private List<RegionEntity> choseRegionList = new ArrayList<>();
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private CopyOnWriteArrayList<RegionEntity> regionFilterList  = new CopyOnWriteArrayList<>();
    private RegionEntity chosenRegion;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;
    private View view_work_area;
    private View view_mangage_tips;
    private PopupWindow areaPopupWindow;

    private View sfdh;
    private View sfdhTitle;
    private View view_ytb;
    private View config_new_msg_tv;
    private View tv_rest_state;
    private boolean bAreaSysFilter;
    /*行政区代码字段名*/
    private String XZQDM;
    private View view_filter_area_sys;
    private TextView tv_filter_area;
    private PopupWindow filterPopupWindow;
    private View tv_start_search;
    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskSortTime;
    private RelativeLayout view_task_tb_my;
    private RelativeLayout view_task_tb_all;
    private android.os.Handler mHandler=new android.os.Handler();
    private Runnable mRunnable;
    private Set<String> areaHasChecked = new ArraySet<>();
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;
    private List<String> processIds;
    private ProgressDialog mProgress;


    /**
     * Sets up the list screen for one task. The presenter is created only on the first call; later
     * calls reuse it with the task and paths it was built with.
     */
    public void initData(final ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> listGroupInfos, List<TaskGroupInfo> searchGroupInfos,
                         List<TaskGroupInfo> filterGroupInfos, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = listGroupInfos;
        this.searchGroupInfos = searchGroupInfos;
        this.filterGroupInfos = filterGroupInfos;
        this.taskFields = taskFields;

        ((MainActivity)mContext).fetchMessagesAsync(configTaskInfo.f_bizid,true);

        EnumDataManager.init(mContext,PubDef.APP_PATH + File.separator + "EUMN.DB");

        if(filterBean == null){
            mFilterBean = new FilterBean();
        }
        else {
            mFilterBean = filterBean;
        }
        // Any field filters in a passed-in FilterBean are replaced by an empty list, so each entry
        // starts without field filters.
        ArrayList<FilterFieldEntity> fieldEntityList = new ArrayList<>();
        mFilterBean.setFieldEntityList(fieldEntityList);
        Log.i("yk--->", "开始1 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        titleTv.setText(configTaskInfo.f_bizname);
        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);

        configTaskSortTime.setVisibility(View.GONE);


        initRecycler();
        if (presenter == null) {
            presenter = new ConfigTaskAutoListPresenter(mApp, configTaskInfo, this, configTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskInfo.f_tablename + ".db",
                    configTaskInfo.f_tablename,configTaskInfo.f_version,searchGroupInfos,taskFields);
        }
        Log.i("yk--->", "开始2 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        checkWorkAreaByLocation();
        // Restores the regions chosen earlier for this task from a preferences file specific to
        // the current user.
        if(!TextUtils.isEmpty((String)SharedPrefrencesUtil.getData(mContext,"file_task_chosen_region"+mApp.getUserID(),configTaskInfo.f_bizid + "choseRegions",""))){
            choseRegionList = JSON.parseArray((String) SharedPrefrencesUtil.getData(mContext,"file_task_chosen_region"+mApp.getUserID(),configTaskInfo.f_bizid+ "choseRegions","") , RegionEntity.class);
        }

        refreshTaskNum();
        presenter.initDatas(null,mFilterBean);

        LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configTaskInfo.f_bizid)  ;
        if(lownerConfigInfo != null)
        {
            if(lownerConfigInfo.isNewMsg == 1)
                config_new_msg_tv.setVisibility(View.VISIBLE);
            else
                config_new_msg_tv.setVisibility(View.GONE);
        }

        if(configTaskInfo.f_allownew == 1)
        {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        }
        else
        {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        if("zjd".equals(configTaskInfo.f_remark))
        {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
        }
        else if(configTaskInfo.isGdzldj() || configTaskInfo.isGdhc())
        {
            configTaskListBottomAddTv.setText("新增调查样点");
            configTaskListBottomUploadTv.setText("成果提交");
        }
        else
        {
            configTaskListBottomAddTv.setText("新增地块");
            configTaskListBottomUploadTv.setText("成果提交");
        }

        Log.i("yk--->", "开始5 "+ TimeUtil.stampToDate(System.currentTimeMillis()));
        regionFilterList.clear();
        bAreaSysFilter = false;
        // The region-code column defaults to f_xzqdm and switches to f_xzqdmsys when the task
        // defines that field. The region filter is shown only in that case.
        XZQDM = "f_xzqdm";
        for(TaskField fd : taskFields)
        {
            if("f_xzqdmsys".equals(fd.f_fieldname))
            {
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        if(bAreaSysFilter)
        {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        }
        else
        {
            // INVISIBLE keeps the filter's space in the layout, so the rest of the row does not
            // shift.
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }

        if(searchGroupInfos != null && searchGroupInfos.size() > 0)
        {
            tv_start_search.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_start_search.setVisibility(View.GONE);
        }

        sfdhTitle.setVisibility(configTaskInfo.f_isapprove == 1 ? View.VISIBLE : View.GONE);
        sfdh.setVisibility(configTaskInfo.f_isapprove == 1 ? View.VISIBLE : View.GONE);
        view_ytb.setVisibility(configTaskInfo.f_isapprove == 1 ? View.VISIBLE : View.GONE);

        // This state view is shown for one specific task id only and is never hidden here.
        if("c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(configTaskInfo.f_bizid))
        {
            tv_rest_state.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RegionEntity> getRegionFilterList(){
        return regionFilterList;
    }

    /**
     * Marks every chosen region, including chosenRegion added once, and returns the live
     * choseRegionList. Changes made by the caller affect this screen's selection.
     */
    public List<RegionEntity> getRegionEntityList(){
        List<RegionEntity> regionEntityList = new ArrayList<>();
        if(chosenRegion != null)
        {
            chosenRegion.setChosen(true);
            if(!choseRegionList.contains(chosenRegion))
            {
                choseRegionList.add(chosenRegion);
            }
        }

        for(RegionEntity re : choseRegionList){
            re.setChosen(true);
        }

        return choseRegionList;
    }



    /**
     * Appends a page of plots and keeps tubanMap pointing at the newest object for each f_id. A
     * plot selected in an earlier page stays selected when the same id comes back.
     */
    public void onLoadMoreResult(boolean hasMore, final List<ConfigTaskTuban> details) {
        // Results that arrive after the layout is hidden or destroyed are dropped.
        if (!isVisible() || commomAdapter == null) {
            return ;
        }
        if (CollectionUtil.isNotEmpty(details)) {
            tuben.addAll(details);
            /*记录新数据每个图班选择的状态*/
            for(int i = 0;i<details.size();i++){
                String id = null;
                for (TaskField field:details.get(i).getTaskFields()) {
                    if(field.f_fieldname.equals("f_id")){
                        if(field.getValue()!=null){
                            id = (String) field.getValue();
                        }
                        break;
                    }
                }
                // Plots without an f_id are still listed but are not tracked in tubanMap, so their
                // selection is not carried over.
                if(!TextUtils.isEmpty(id)){
                    if(tubanMap.containsKey(id)){
                        ConfigTaskTuban configTaskTuban = tubanMap.get(id);
                        if(configTaskTuban!=null&&configTaskTuban.isChose()){
                            details.get(i).setChose(true);
                        }
                    }
                    tubanMap.put(id,details.get(i));
                }
            }
        }

        // RecyclerView rejects change notifications during a layout pass, so the refresh is posted
        // to run after the pass.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(hasMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(hasMore);
        }
    }

    /**
     * rootView is null after destroyLayout, so this also reports false once the layout is torn
     * down.
     */
    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }


    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }


    /**
     * Releases everything the screen holds. After this, presenter and the adapters are null, so
     * none of the methods that use them may run until initData sets them up again.
     */
    @Override
    public void destroyLayout() {
        //程序关闭之前要关闭键盘即可
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        // Subscriptions are disposed before the presenter is cleared, so pending results do not
        // reach a cleared presenter.
        if(compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        mFilterBean = null;
        /*搜索字段清空*/
        filterStr.clear();
        /*筛选视图集合清空*/
        filterViews.clear();
        unregistBroadcast();
        presenter.clear();
        presenter = null;
        // Loading is finished before the adapter reference is dropped, so the load-more footer is
        // not left spinning.
        loadMoreAdapter.loadingComplete();
        loadMoreAdapter = null;
        commomAdapter = null;
        configFilterAdapter0 = null;
        configFilterAdapter =null;
        choseRegionList.clear();
        if(tubanMap != null) {
            tubanMap.clear();
        }
        if(regionEntityList != null) {
            regionEntityList.clear();
        }
        if(regionFilterList != null) {
            regionFilterList.clear();
        }
        // Pending delayed work is cancelled so it cannot touch views that are being removed.
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if(areaHasChecked != null) {
            areaHasChecked.clear();
        }
        if(rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }


    /**
     * Back closes one thing at a time: manage mode first, then whichever popup is showing. Only
     * when none of these is active does it destroy the layout.
     */
    @Override
    public void backBtnClick() {
        if(commomAdapter.isManager()){
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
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
        }else if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        else if(areaPopupWindow != null && areaPopupWindow.isShowing()){
            areaPopupWindow.dismiss();
        }
        else if(filterPopupWindow != null && filterPopupWindow.isShowing()){
            filterPopupWindow.dismiss();
        }else {
            destroyLayout();
            super.backBtnClick();
        }
    }

    /**
     * 隐藏当前布局，可根据需要自行重写
     */
    @Override
    public void hiddenLayout() {
        //程序隐藏之前要关闭键盘即可
        ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        if(rootView != null) rootView.setVisibility(View.GONE);
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Fetches reference images for the selected plots on a worker thread, skipping plot ids
     * already on disk or already queued, and downloads only new or changed images.
     */
    public void downloadGstFile(){
        List<String> ids = presenter.selectFIds();
        if(CollectionUtil.isEmpty(ids))
            return;

        /*先查看本地文件夹 如果已存在不下载*/
        String fileFolder = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + taskInfo.f_bizid;
        File fold = new File(fileFolder);
        if(fold.exists() && fold.isDirectory()){
            String[] filenames = fold.list();
            if (filenames != null && filenames.length > 0){
                for (String filename : filenames) {
                    ids.remove(filename);
                }
            }
        }

        if(CollectionUtil.isEmpty(ids))
            return;
        // processIds persists across calls, so an id queued by an earlier call is never requested
        // again while this layout lives.
        List<String> valueIds = new ArrayList<>();
        if(!CollectionUtil.isEmpty(processIds)){
            for (String id : ids) {
                if(!processIds.contains(id)){
                    processIds.add(id);
                    valueIds.add(id);
                }
            }
        }else {
            processIds.addAll(ids);
            valueIds.addAll(ids);
        }
        if (!CollectionUtil.isEmpty(valueIds))
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuilder idss = new StringBuilder();
                    for (int i = 0; i < valueIds.size();i++){
                        String id = valueIds.get(i);
                        idss.append(id);
                        // Sends ids in comma-joined batches. The first flush happens at i == 20,
                        // so it holds 21 ids; later batches hold 20, and the last id flushes the
                        // rest. For 45 ids the batches are 0–20, 21–40 and 41–44.
                        if((i >0 && i%20 ==0) || i== valueIds.size()-1){
                            List<TbGstBean> gsts = new ArrayList<>();
                            if(mApp.getSurveyLogic().getGstByTbIds(taskInfo.f_bizid,idss.toString(),gsts,strErr)){
                                for (TbGstBean gst : gsts) {
                                    TbGstBean tbGstBean = presenter.selectGstById(gst.getId(),strErr);
                                    if(tbGstBean == null){
                                        String filePath = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + gst.getBizId() + File.separator +gst.getTbId() + File.separator;
                                        String fileName = gst.getId() + ".png";
                                        if(FileDownloader.getInstance().downloadFile(gst.getUrl(),filePath,fileName,strErr)){
                                            gst.setLocalPath(filePath+fileName);
                                            presenter.insertGst(gst,strErr);
                                        }
                                    } else if(TextUtils.isEmpty(tbGstBean.getLocalPath()) || !gst.getMd5().equals(tbGstBean.getMd5())){
                                        String filePath = SurveyApp.CONFIG_TASK_PATH + File.separator + "gst" + File.separator + gst.getBizId() + File.separator +gst.getTbId() + File.separator;
                                        String fileName = gst.getId() + ".png";
                                        if(!gst.getMd5().equals(tbGstBean.getMd5())){
                                            File file = new File(filePath,fileName);
                                            if(file.exists()){
                                                file.delete();
                                            }
                                        }
                                        if(FileDownloader.getInstance().downloadFile(gst.getUrl(),filePath,fileName,strErr)){
                                            gst.setLocalPath(filePath+fileName);
                                        }
                                        // The record is updated even if the download fails. In
                                        // that case the local path is not set from the new file.
                                        presenter.updateGst(gst,"f_id = ?",new String[]{gst.getId()});
                                    }
                                }
                            }
                            idss.setLength(0);
                        } else {
                            // A comma is added only when the batch is not flushed, so a batch
                            // string never ends with a comma.
                            idss.append(",");
                        }
                    }
                }
            });
    }

    /**
     * May be called from any thread; the work is posted to the UI thread.
     */
    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                ToastUtil.showMsgInCenterLong(mContext,"在线领取成功");

                refreshTaskNum();
                // Selection is cleared in both tubanMap and tuben, because tuben can still hold
                // older objects for an id whose map entry was replaced by a newer page.
                for(String id : tubanMap.keySet()){
                    ConfigTaskTuban configTaskTuban = tubanMap.get(id);
                    if(configTaskTuban.isChose()){
                        configTaskTuban.setChose(false);
                    }
                }
                for (int i = 0; i < tuben.size(); i++) {
                    if(tuben.get(i).isChose()){
                        tuben.get(i).setChose(false);
                    }
                }
                //将当前管理恢复原本状态
                view_work_area.setVisibility(View.VISIBLE);
                view_mangage_tips.setVisibility(View.GONE);
                commomAdapter.updateView(false);
                refreshManageView(false);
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
    }
}
