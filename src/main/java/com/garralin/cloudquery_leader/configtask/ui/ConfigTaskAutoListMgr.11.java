package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.recycler.LoadMoreAdapter;

/**
 * Shows the rows of one configured task with search, filter, paging and multi-selection. Before
 * the first load it checks the server for a newer task database.
 */
public class ConfigTaskAutoListMgr extends BaseLayout {

    private View config_new_msg_tv;

    private GwEditText configTaskListEtKey;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_sel_num;
    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;

    /**
     * Rows in display order; pages are appended unless a refresh clears them.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();

    /**
     * f_id to its latest row object; the source of selection state and the selected count.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private ConfigTuBanAutoListAdapter commomAdapter;
    private LoadMoreAdapter loadMoreAdapter;

    ConfigTaskInfo taskInfo;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskField> taskFields;

    private FilterBean mFilterBean;
    private ConfigTaskAutoListPresenter presenter;

    public void refreshData() {
        // A reload is skipped while a page is still loading, so two result sets are not mixed into
        // the list.
        if (loadMoreAdapter.isLoading()) {
            return;
        }
        refreshTaskNum();
        // Load-more is turned off until setRecyclerDatas reports whether more pages exist.
        loadMoreAdapter.setLoadMore(false);
        if (configTaskListEtKey == null) {
            if (presenter != null) {
                presenter.initDatas(null, mFilterBean);
            }
        } else {
            if (presenter != null) {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        }
        //更新数据时，检测下游
        LownerConfigInfo lowerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (lowerConfigInfo != null) {
            if (lowerConfigInfo.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    public void refreshData(ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> list,
                            List<TaskGroupInfo> search, List<TaskGroupInfo> filter, List<TaskField> fields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = list;
        this.searchGroupInfos = search;
        this.filterGroupInfos = filter;
        this.taskFields = fields;
        // An existing presenter is kept, so a new configuration only takes effect after presenter
        // has been set to null.
        if (presenter == null) {
            presenter = new ConfigTaskAutoListPresenter(mApp, configTaskInfo, this, configTaskInfo.f_mode, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskInfo.f_tablename + ".db",
                    configTaskInfo.f_tablename, configTaskInfo.f_version, searchGroupInfos, taskFields);
        }
    }

    public void refreshUpdate() {
        final String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        //如果整理过配置信息，刷新一下列表
        //判断是否是可用任务
        final Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance()
                .getConfigInfos(dbPath);
        // Without any configuration in the local database, nothing is reloaded and the current
        // presenter stays.
        if (configInfos == null || configInfos.size() == 0) {
            return;
        }
        ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        final List<TaskGroupInfo> listGroups = helper
                .getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
        final List<TaskGroupInfo> filterGroups = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
        final List<TaskGroupInfo> searchGroups = helper
                .getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
        // Clearing the presenter makes refreshData build a new one from the reloaded configuration
        // instead of keeping the old one.
        presenter = null;
        // 只取第一个任务配置
        Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
        if (iterator.hasNext()) {
            final ConfigTaskInfo info = iterator.next();
            //新建CongigTaskDataManager对象
            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, configInfos.get(info));
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(info, listGroups, searchGroups, filterGroups, configInfos.get(info), mFilterBean);
                }
            });
        }
    }

    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers act only while this layout is on the stack.
            if (isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                if (bizid == null) {
                    return;
                }
                // Broadcasts without a bizid, or for another task, are ignored.
                if (taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizid)) {
                    refreshData();
                }
            }
        }
    }

    class ConfigNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    private ProgressDialog mProgress;

    public void registZyq(final String regReason) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (taskInfo == null) {
            return;
        }

        if (mProgress == null) {
            mProgress = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgress.setTitle("正在申请");
        mProgress.show();

        // The registration call runs on the calling thread. Only the dialog and the toast are
        // posted to the UI thread.
        final boolean registered = mApp.getSurveyLogic().regTaskZyq(taskInfo.f_bizid, regReason, strErr);

        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                    // The dialog is dropped after dismissal, so the next request builds a fresh
                    // one.
                    mProgress = null;
                }
                if (registered) {
                    ToastUtil.showMsgInCenterLong(mContext, "申请作业区成功，请等待审核！" + strErr.toString());
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "注册任务区失败!" + strErr.toString());

                }
            }
        });
    }

    public void setData(final ConfigTaskInfo configTaskInfo, List<TaskGroupInfo> list, List<TaskGroupInfo> search,
                        List<TaskGroupInfo> filter, List<TaskField> mTaskFields, FilterBean filterBean) {
        this.taskInfo = configTaskInfo;
        this.listGroupInfos = list;
        this.searchGroupInfos = search;
        this.filterGroupInfos = filter;
        this.taskFields = mTaskFields;
        this.mFilterBean = filterBean;

        // The enum database is opened before any list data is loaded.
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");

        //任务区版本号检测
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {

                @Override
                public void run() {
                    final StringBuffer urlBuf = new StringBuffer();
                    final StringBuffer versionBuf = new StringBuffer();
                    // 获取到的远程库版本号大于本地版本号时，更新
                    if (mApp.getSurveyLogic().getConfigTaskDbUrlById(taskInfo.f_bizid, urlBuf,
                            versionBuf, strErr) && taskInfo.f_tableversion < StringUtil.getInt(versionBuf.toString(), 0)) {
                        // 重新打开更新框
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });

                        // 下载数据库文件作业区zip
                        String remotePath = urlBuf.toString();
                        final String tempPath = SurveyApp.TEMP_PATH;
                        final String fileName;
                        if (!TextUtils.isEmpty(remotePath)) {
                            // The file name is the part after the last separator, e.g.
                            // "dir/sub/task.zip" gives "task.zip". With no separator the name
                            // stays null, no download is attempted, and the fallback below loads
                            // the current data.
                            int pos = remotePath.lastIndexOf(File.separator);
                            String name = null;
                            if (pos != -1) {
                                name = remotePath.substring(pos + File.separator.length());
                            }
                            fileName = name;
                        } else {
                            fileName = null;
                        }

                        if (!TextUtils.isEmpty(fileName)) {
                            // 重新新建配置文件zip本地路径，如存在作业区zip文件，先删除
                            FileUtil.mkDirs(tempPath);
                            File file = new File(tempPath, fileName);
                            // A leftover file with the same name is removed so the download starts
                            // from an empty file.
                            if (file.exists()) {
                                file.delete();
                            }
                            String obsurl = mApp.getSurveyLogic().getObsUrl(remotePath, strErr);
                            // An OBS address replaces the original URL only when one is returned.
                            if (!TextUtils.isEmpty(obsurl)) {
                                remotePath = obsurl;
                            }
                            boolean downloadFileOk = mApp.getSurveyLogic().downloadSamllFile(file, strErr, remotePath);

                            if (downloadFileOk) {
                                try {
                                    ParserConfigTaskManager.getInstance().parserTask(taskInfo.f_bizid, false, taskInfo.f_mode, 0, file.getAbsolutePath());
                                    final String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskAutoListMgr.this.taskInfo.f_tablename + ".db";
                                    final Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                                    // If the parsed database yields no configuration, the screen
                                    // falls back to the data it was given.
                                    if (configInfos == null || configInfos.size() == 0) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos,
                                                        taskFields, mFilterBean);
                                            }
                                        });
                                        return;
                                    }
                                    ConfigTaskGroupHelper helper = new ConfigTaskGroupHelper(dbPath, ConfigTaskAutoListMgr.this.taskInfo.f_tablename);
                                    final List<TaskGroupInfo> listGroups = helper
                                            .getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                                    final List<TaskGroupInfo> filterGroups = helper.getTaskGroupInfosByGroupCode(GroupCode.FILTER);
                                    final List<TaskGroupInfo> searchGroups = helper
                                            .getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                                    // The presenter is cleared before initData runs with the newly
                                    // parsed configuration.
                                    presenter = null;
                                    // 只取第一个任务配置
                                    Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
                                    if (iterator.hasNext()) {
                                        final ConfigTaskInfo info = iterator.next();
                                        //新建CongigTaskDataManager对象
                                        ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, configInfos.get(info));
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(info, listGroups, searchGroups, filterGroups, configInfos.get(info), mFilterBean);
                                            }
                                        });
                                    }
                                    // Other screens are told the task changed only after a
                                    // successful parse with at least one configuration.
                                    mContext.sendBroadcast(new Intent("task.change"));
                                } catch (Exception e) {
                                    ThreadUtil.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();

                                            }
                                            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos,
                                                    taskFields, mFilterBean);
                                        }
                                    });
                                    e.printStackTrace();
                                    // The parse error text goes into strErr, and the screen still
                                    // opens with the previous configuration.
                                    strErr.append(e.getMessage());

                                }
                                // Returning here keeps the fallback below from running a second
                                // time. On every path the dialog is dismissed and initData runs
                                // exactly once, on the UI thread.
                                return;
                            }
                        }
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();

                            }
                            initData(taskInfo, listGroupInfos, searchGroupInfos, filterGroupInfos, taskFields, mFilterBean);
                        }
                    });

                }

            });
        } else {
            // When offline or without network, the version check is skipped and the current data
            // is loaded at once on the calling thread.
            initData(this.taskInfo, this.listGroupInfos, this.searchGroupInfos, this.filterGroupInfos, this.taskFields,
                    this.mFilterBean);
        }
    }

    public void setRecyclerDatas(List<ConfigTaskTuban> mTubenDatas, boolean cleardata, boolean isMore) {
        if (!isVisible() || commomAdapter == null) {
            return;
        }
        // The "my" tab is selected only when the filter list contains that filter string;
        // otherwise "all" is selected.
        if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }
        // Only the visible list is cleared. tubanMap is kept so selections survive a refresh or
        // filter change.
        if (cleardata) {
            tuben.clear();
        }
        // The refresh spinner stops whether or not any rows arrived.
        swipeRefreshLayout.setRefreshing(false);
        if (CollectionUtil.isNotEmpty(mTubenDatas)) {
            tuben.addAll(mTubenDatas);

            // Selection state lives in tubanMap, keyed by the f_id field, not in the reloaded
            // objects. A reloaded row whose f_id was chosen before stays chosen, and the map then
            // points at the new instance.
            for (int i = 0; i < mTubenDatas.size(); i++) {
                String f_id = null;
                for (TaskField taskField : mTubenDatas.get(i).getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_id")) {
                        // The f_id value is cast straight to String, so a non-String value throws
                        // here.
                        f_id = taskField.getValue() != null ? (String) taskField.getValue() : null;
                        break;
                    }
                }
                // Rows without an f_id are shown but never enter tubanMap, so their selection is
                // not carried over or counted.
                if (TextUtils.isEmpty(f_id)) {
                    continue;
                }
                if (tubanMap.containsKey(f_id)) {
                    ConfigTaskTuban cTuban = tubanMap.get(f_id);
                    if (cTuban != null && cTuban.isChose()) {
                        mTubenDatas.get(i).setChose(true);
                    }
                }
                tubanMap.put(f_id, mTubenDatas.get(i));
            }
        }
        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(isMore);
        loadMoreAdapter.notifyDataSetChanged();
        // The count covers every f_id ever put into tubanMap, including rows no longer in the
        // current list. For example, 3 entries with 2 chosen shows "已选择2项".
        int selCount = 0;
        for (String mridStr : tubanMap.keySet()) {
            ConfigTaskTuban tuban = tubanMap.get(mridStr);
            if (tuban.isChose()) {
                selCount++;
            }
        }
        tv_sel_num.setText("已选择" + selCount + "项");

        refreshTuBanNums();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).hideBottomBar();

    }

    @Override
    public void showLayoutFromStack() {
        //从其他页面或隐藏状态，返回到此页
        addLayout();
        if (presenter != null) {
            // Unlike refreshData, this reads the search box directly, so the box must already be
            // bound.
            presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }
    }

    private static final long WORK_AREA_CHECK_INTERVAL_MS = 30000L;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates this object.
     */
    private Handler mHandler = new Handler();
    /**
     * After each check the task posts itself again 30000 ms (30 s) later. It keeps repeating until
     * its callbacks are removed from mHandler.
     */
    private class WorkAreaCheckTask implements Runnable {
        @Override
        public void run() {
            recheckWorkArea();
            mHandler.postDelayed(this, WORK_AREA_CHECK_INTERVAL_MS);
        }
    }
    /**
     * Error text filled by the survey logic calls and shown at the end of the registration toasts.
     */
    StringBuffer strErr;
}
