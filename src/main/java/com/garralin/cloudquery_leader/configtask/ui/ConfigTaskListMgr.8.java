package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigTaskListMgr extends BaseLayout {
    StringBuffer strErr;
    private PopupWindow popupWindow;
    private PopupWindow areaPopupWindow;
    private loadmore.LoadMoreAdapter loadMoreAdapter;
    private ConfigTuBanListAdapter commomAdapter;
    private ViewGroup rootView;
    private CompositeDisposable compositeDisposable;
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    ConfigTaskInfo taskInfo;
    private GwEditText configTaskListEtKey;
    private RelativeLayout view_task_tb_my;
    private ImageView ivAllSelect;
    private TextView tv_filter_area;
    private RelativeLayout view_task_tb_all;
    private LinearLayout configTaskSortTime;
    private View view_mangage_tips, view_work_area;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListManageUav;
    private TextView configTaskListBottomUploadTv,configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomAdd;
    private View config_new_msg_tv;
    private TextView titleTv;

    private ProgressDialog mProgress;
    private ConfigTaskListPresenter presenter;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;
    private View view_filter_area_sys;
    private List<View> dczfFilterViews = new ArrayList<>();
    private List<String> dczfFilterStr = new ArrayList<>();
    private String XZQDM;
    private boolean bAreaSysFilter;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    // 选定的分区数据
    private RegionEntity chosenRegion;
    // 过滤的分区数据
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private View ly_title_zjd_tdyt,ly_content_zjd_tdyt,ly_title_zjd_qlrlx,ly_content_zjd_qlrlx;

    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private Set<String> areaHasChecked = new ArraySet<>();

    private class PeriodicWorkAreaCheck implements Runnable
    {
        @Override
        public void run() {
            recheckWorkArea();
            // re-run every 30 seconds.
            mHandler.postDelayed(this, 30 * 1000);
        }
    }

    @Override
    protected void addLayout() {
        // If the view is still attached after hiddenLayout, it is only made visible again.
        // Otherwise it is built or re-added.
        if (ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            rootView.setVisibility(View.VISIBLE);
        }
        else {
            // rootView is null only on first use or after destroyLayout. UI setup, click binding
            // and broadcast registration run only then, which pairs them with the unregister in
            // destroyLayout.
            if (rootView == null) {
                initUi();
                bindClick();

                initBroadcast();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        }

        // The null check stops a second periodic check from being queued when addLayout runs again
        // while one is already scheduled. hiddenLayout and destroyLayout null mRunnable, so the
        // next show starts a fresh 30-second delay.
        if(mRunnable == null)
        {
            mRunnable = new PeriodicWorkAreaCheck();
            mHandler.postDelayed(mRunnable, 30 * 1000);
        }
    }

    @Override
    protected boolean isVisible() {
        return null != rootView && View.VISIBLE == rootView.getVisibility();
    }

    @Override
    public void backBtnClick() {
        // Back first leaves manage mode, then closes any open popup, one per press. Only when
        // neither applies is the layout torn down.
        if (commomAdapter.isManager() == true) {
            view_work_area.setVisibility(View.VISIBLE);
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
            // RecyclerView throws if notified while it is computing layout, so the notify is
            // posted to run after the current pass.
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

        } else {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else if (null != areaPopupWindow && areaPopupWindow.isShowing()) {
                areaPopupWindow.dismiss();
            }
            else {
                super.backBtnClick();
                // The layout is destroyed before the default layout is shown. The next entry then
                // rebuilds the views and the presenter.
                destroyLayout();
                ((MainActivity) mContext).showDefaultLayout();
            }
        }
    }

    @Override
    public void destroyLayout() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's decor view token is used so the keyboard closes whichever field has focus.
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }

        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        mFilterBean = null;
        dczfFilterStr.clear();
        dczfFilterViews.clear();

        unregistBroadcast();
        // Clearing the presenter makes the next initData build a new one for the new task's table.
        presenter = null;
        commomAdapter = null;

        if (null != tubanMap) {
            tubanMap.clear();
        }
        if (null != regionEntityList) {
            regionEntityList.clear();
        }

        if(null != mRunnable)
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        // The set is cleared only on destroy, so hiding and reshowing keeps what was already
        // recorded.
        if(null != areaHasChecked) {
            areaHasChecked.clear();
        }
    }

    @Override
    public void hiddenLayout() {
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if(null != mRunnable)
        {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    public String getBizId() {
        if (null == taskInfo)
            return null;

        return taskInfo.f_bizid;
    }

    /**
     * This returns at most one region, and it marks that region as chosen as a side effect.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> entities = new ArrayList<>();
        if (null != chosenRegion) {
            chosenRegion.setChosen(true);
            entities.add(chosenRegion);
        }

        return entities;
    }

    public List<RegionEntity> getRegionFilterList() {
        // This is the live list, not a copy. It is cleared on every initData.
        return regionFilterList;
    }

    public void initData(ConfigTaskInfo task, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = task;
        this.taskFields = taskFields;
        ((MainActivity) mContext).fetchMessagesAsync(taskInfo.f_bizid, false);
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        if (null == filterBean) {
            mFilterBean = new FilterBean();
        } else {
            mFilterBean = filterBean;
        }
        Log.i("yk--->", "开始1" + System.currentTimeMillis());
        titleTv.setText(task.f_bizname);
        initRecycler();

        // An existing presenter is reused. Its database path and table come from the task it was
        // first built with, until destroyLayout clears it.
        if (null == presenter) {
            presenter = new ConfigTaskListPresenter(this, task.f_mode,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + task.f_tablename + ".db", task.f_tablename,
                    taskFields);
        }

        // The area column defaults to f_xzqdm. If the task defines f_xzqdmsys, that column is used
        // instead and the area filter is shown.
        regionFilterList.clear();
        bAreaSysFilter = false;
        XZQDM = "f_xzqdm";
        for (TaskField taskField : taskFields) {
            if ("f_xzqdmsys".equals(taskField.f_fieldname)) {
                bAreaSysFilter = true;
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        refreshTaskGdzldjCjsj();
        refreshTaskGdzldjState();
        checkWorkAreaByLocation(true);

        view_task_tb_all.setVisibility(View.VISIBLE);
        view_task_tb_my.setVisibility(View.VISIBLE);
        configTaskSortTime.setVisibility(View.GONE);
        refreshTaskNum();

        LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(task.f_bizid);
        // When no config row exists, the new-message marker keeps its previous visibility.
        if (null != config) {
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        // Only the value 1 allows adding. Any other value hides the add button.
        if (task.f_allownew == 1) {// 允许添加
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {// 不允许添加
            configTaskListBottomAdd.setVisibility(View.GONE);
        }

        // The "zjd" remark takes precedence over the gdzldj and gdhc checks. If a task is both
        // gdzldj and gdhc, the gdzldj label wins.
        if ("zjd".equals(task.f_remark)) {
            configTaskListBottomAddTv.setText("新增宗地");
            configTaskListBottomUploadTv.setText("提交成果");
            ly_title_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_content_zjd_tdyt.setVisibility(View.VISIBLE);
            ly_title_zjd_qlrlx.setVisibility(View.VISIBLE);
            ly_content_zjd_qlrlx.setVisibility(View.VISIBLE);

        } else {
            if (task.isGdzldj() || task.isGdhc()) {
                if(task.isGdzldj()) {
                    configTaskListBottomAddTv.setText("新增调查样点");
                } else if(task.isGdhc()) {
                    configTaskListBottomAddTv.setText("新增核查样点");
                }
                configTaskListManageUav.setVisibility(View.GONE);
            } else {
                configTaskListBottomAddTv.setText("新增地块");
                configTaskListManageUav.setVisibility(View.VISIBLE);
            }
            configTaskListBottomUploadTv.setText("成果提交");
            ly_title_zjd_tdyt.setVisibility(View.GONE);
            ly_content_zjd_tdyt.setVisibility(View.GONE);
            ly_title_zjd_qlrlx.setVisibility(View.GONE);
            ly_content_zjd_qlrlx.setVisibility(View.GONE);
        }

        Log.i("yk--->", "开始5" + System.currentTimeMillis());
        if (bAreaSysFilter) {
            view_filter_area_sys.setVisibility(View.VISIBLE);
            tv_filter_area.setText("全部");
        } else {
            // INVISIBLE keeps the filter's space in the layout, so the row does not shift.
            view_filter_area_sys.setVisibility(View.INVISIBLE);
        }
        refreshGuangxiData();
        refreshTaskZjdYwbh();
    }

    public void receiveFinished() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                ToastUtil.showMsgInCenterLong(mContext, "在线领取成功");

                refreshTaskNum();

                // The map holds the same objects as the list for items with an f_id. The list loop
                // also clears items that have no f_id and so never entered the map.
                Iterator<String> it = tubanMap.keySet().iterator();
                while (it.hasNext()) {
                    ConfigTaskTuban chttb = tubanMap.get(it.next());
                    if (chttb.isChose() == true) {
                        chttb.setChose(false);
                    }
                }

                for (int i = 0; i < tuben.size(); i++) {
                    if (tuben.get(i).isChose() == true)
                        tuben.get(i).setChose(false);
                }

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

    public void refreshData() {
        checkWorkAreaByLocation(false);
        refreshTaskNum();

        // Load-more is re-enabled before the reload, so paging works again after a previous last
        // page.
        loadMoreAdapter.setLoadMore(true);
        if(null == configTaskListEtKey) {
            if(null != presenter) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if(null != presenter) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }

        LownerConfigInfo config = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (null != config) {
            if (config.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);

            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each page is appended to tuben and indexed by its f_id value, which is cast to String. A new
     * item with the same f_id inherits the old entry's selection. In manage mode with select-all
     * on, new items are selected too. Items whose f_id is null or empty get no map entry.
     */
    public void onLoadMoreResult(boolean loadMore, List<ConfigTaskTuban> datas) {
        if (CollectionUtil.isNotEmpty(datas)) {

            tuben.addAll(datas);
            for (int i = 0; i < datas.size(); i++) {
                String sFId = null;
                for(TaskField field : datas.get(i).getTaskFields()) {
                    if(!field.f_fieldname.equals("f_id")) {
                        continue;
                    }

                    if(field.getValue() != null) {
                        sFId = (String)field.getValue();
                    }
                    // Only the first f_id field is considered.
                    break;
                }
                if(!TextUtils.isEmpty(sFId)) {
                    if(tubanMap.containsKey(sFId)) {
                        ConfigTaskTuban chttb = tubanMap.get(sFId);
                        if(chttb != null && chttb.isChose() == true) {
                            datas.get(i).setChose(true);
                        }
                    }

                    if(commomAdapter.isManager() && ivAllSelect.isSelected()) {
                        datas.get(i).setChose(true);
                    }
                    tubanMap.put(sFId, datas.get(i));
                }
            }
        }

        // Notify, loadingComplete and setLoadMore stay together, so the footer state changes
        // together with the data.
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.loadingComplete();
                    loadMoreAdapter.setLoadMore(loadMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.loadingComplete();
            loadMoreAdapter.setLoadMore(loadMore);
        }
    }

    public void registZyq(final String zyqName) {
        // Registration needs both an online login and a live network. Otherwise the user is told
        // why and nothing is sent.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (null == taskInfo)
            return;

        if (null == mProgress) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在申请");
        mProgress.show();

        // The request runs on the calling thread and blocks until it returns. Any message written
        // into strErr is appended to the result toast.
        final boolean success = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, zyqName, strErr);

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mProgress && mProgress.isShowing()) {
                    mProgress.dismiss();;
                    // The dialog is dropped after dismissal, so the next call creates a new one.
                    mProgress = null;
                }

                if(success) {
                    ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                }else {
                    ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());
                }
            }
        });
    }
}
