package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.recycler.LoadMoreAdapter;

public class ConfigTaskListMgr extends BaseLayout {
    private List<ConfigTaskTuban> tuben = new ArrayList<ConfigTaskTuban>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<String, ConfigTaskTuban>();

    private RelativeLayout view_task_tb_all;
    private RelativeLayout view_task_tb_my;
    private ConfigTuBanListAdapter commomAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreAdapter loadMoreAdapter;
    ConfigTaskInfo taskInfo;
    StringBuffer strErr;
    private List<TaskField> taskFields;
    private FilterBean mFilterBean;
    private ProgressDialog mProgress;
    private Handler mHandler = new Handler();
    private ConfigTaskListPresenter presenter;
    private TextView tv_sel_num;
    private GwEditText configTaskListEtKey;

    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, FilterBean filterBean) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        this.mFilterBean = filterBean;
        String dbPath = PubDef.APP_PATH + File.separator
                + "EUMN.DB";
        // The enum database is initialized on every call, before either branch below.
        EnumDataManager.init(mContext, dbPath);
        // 先更新数据库，再更新任务
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            // One dialog is kept and reused across setData calls.
            if (mProgress == null) {
                mProgress = ProgressDilogUtil.getProgressDialog(mContext);
            }
            mProgress.setTitle("检测数据库版本号");
            mProgress.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {

                @Override
                public void run() {
                    // Set only when the server reports a table version above the local
                    // f_tableversion; an unparsable version reads as 0, so it never triggers an
                    // update.
                    boolean isUpDate = false;// 仅在服务器版本更新时更新
                    StringBuffer dbUrl = new StringBuffer();
                    StringBuffer version = new StringBuffer();
                    if (mApp.getSurveyLogic().getConfigTaskDbUrlById(
                            ConfigTaskListMgr.this.taskInfo.f_bizid, dbUrl, version, strErr)) {
                        // For example, local version 3 and server "5" update; server "3" or "abc"
                        // do not.
                        if (ConfigTaskListMgr.this.taskInfo.f_tableversion < StringUtil
                                .getInt(version.toString(), 0)) {
                            isUpDate = true;
                        }
                    }

                    if (isUpDate) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog may already have been dismissed by the time this runs
                                // on the UI thread.
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.setTitle("正在更新数据库");
                                }
                            }
                        });

                        String dbUrlStr = dbUrl.toString();
                        if (!TextUtils.isEmpty(dbUrlStr)) {
                            String tempDir = SurveyApp.TEMP_PATH;
                            String fileName = null;
                            // The file name is the text after the last separator, e.g.
                            // ".../x/t.db" gives "t.db". A URL ending in a separator gives an
                            // empty name and skips the download.
                            int end = dbUrlStr
                                    .lastIndexOf(File.separator);
                            if (end != -1) {
                                fileName = dbUrlStr
                                        .substring(end
                                                + File.separator
                                                .length());
                            }
                            if (!TextUtils.isEmpty(fileName)) {
                                FileUtil.mkDirs(tempDir);
                                final File file = new File(tempDir, fileName);
                                // Remove any earlier copy so the download does not reuse an old
                                // file.
                                if (file.exists()) {
                                    file.delete();
                                }
                                String obsUrl = mApp.getSurveyLogic().getObsUrl(dbUrlStr,
                                        strErr);
                                // When no OBS address is returned, download straight from the
                                // database URL.
                                if (TextUtils.isEmpty(obsUrl)) {
                                    obsUrl = dbUrlStr;
                                }

                                // 下载文件
                                boolean isSuccess = mApp.getSurveyLogic()
                                        .downloadSamllFile(file, strErr, obsUrl);
                                if (isSuccess) {
                                    try {
                                        ParserConfigTaskManager.getInstance().parserTask(ConfigTaskListMgr.this.taskInfo.f_bizid, false, ConfigTaskListMgr.this.taskInfo.f_mode, 0, file.getAbsolutePath());
                                        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + ConfigTaskListMgr.this.taskInfo.f_tablename + ".db";
                                        final Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
                                        // If parsing yields no task, fall back to the task info
                                        // passed in rather than showing an empty list.
                                        if (map == null || map.size() == 0) {
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                                }
                                            });
                                            return;
                                        }
                                        // Cleared on the worker thread. While it is null,
                                        // showLayoutFromStack does not reload the list.
                                        presenter = null;
                                        // 只取第一个任务
                                        Iterator<ConfigTaskInfo> iterator = map.keySet().iterator();
                                        // Only the first key the iterator returns is used. Any
                                        // other tasks in the parsed database are ignored.
                                        if (iterator.hasNext()) {
                                            final ConfigTaskInfo key = iterator.next();
                                            ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, dbPath, ConfigTaskListMgr.this.taskInfo.f_tablename, map.get(key));
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mProgress != null && mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    initData(key, map.get(key), mFilterBean);
                                                }
                                            });
                                        }
                                        // Sent from the worker thread after the UI update is
                                        // posted, so receivers may run before initData does.
                                        mContext.sendBroadcast(new Intent("task.change"));
                                    } catch (final Exception e) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgress != null && mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                                initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                                            }
                                        });
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                    }
                                    // Return so the fallback initData below does not run a second
                                    // time after the success, empty-result or exception path has
                                    // already posted one.
                                    return;
                                }
                            }
                        }
                    }

                    // Every path that does not return above ends here: no newer version, empty
                    // URL, no file name, or failed download. The list then opens with the task
                    // info passed to setData.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            initData(ConfigTaskListMgr.this.taskInfo, ConfigTaskListMgr.this.taskFields, mFilterBean);
                        }
                    });
                }
            });
        } else {
            // Offline or without a network connection, the version check is skipped and the list
            // opens at once.
            initData(this.taskInfo, this.taskFields, this.mFilterBean);
        }

    }


    public void setRecyclerDatas(List<ConfigTaskTuban> tubans, boolean isClear) {
        // The "my" tab is highlighted only when the filter list contains the "my" filter string;
        // otherwise "all" is.
        if (mFilterBean != null
                && mFilterBean.getFilters() != null
                && mFilterBean.getFilters().contains(
                mContext.getResources().getString(
                        R.string.str_task_filter_my))) {
            view_task_tb_all.setSelected(false);
            view_task_tb_my.setSelected(true);
        } else {
            view_task_tb_all.setSelected(true);
            view_task_tb_my.setSelected(false);
        }
        // true replaces the list, as on a refresh; false appends a further page.
        if (isClear) {
            tuben.clear();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (CollectionUtil.isNotEmpty(tubans)) {
            tuben.addAll(tubans);

            // tubanMap is keyed by the "f_id" field value and is not cleared with the list, so
            // selections survive refreshes and paging.
            for (int i = 0; i < tubans.size(); i++) {
                List<TaskField> list = tubans.get(i).getTaskFields();
                String key = null;
                for (Iterator<TaskField> iterator = list.iterator(); iterator
                        .hasNext(); ) {
                    TaskField taskField = iterator.next();
                    if (taskField.f_fieldname.equals("f_id")) {
                        if (taskField.getValue() != null) {
                            key = (String) taskField.getValue();
                        }
                        // Stop at the first "f_id" field even when its value is null. Items
                        // without a key are shown but never tracked or counted.
                        break;
                    }
                }
                if (!TextUtils.isEmpty(key)) {
                    // A reloaded item with the same f_id inherits the chosen state. For example,
                    // if "A" was chosen, the new "A" object is marked chosen too.
                    if (tubanMap.containsKey(key)) {
                        ConfigTaskTuban temp = tubanMap.get(key);
                        if (temp != null && temp.isChose()) {
                            // 已选择
                            tubans.get(i).setChose(true);
                        }
                    }
                    // The newest object replaces the old one, so later selection changes on the
                    // displayed item are the ones counted.
                    tubanMap.put(key, tubans.get(i));
                }
            }
        }

        commomAdapter.setDatas(tuben);
        loadMoreAdapter.setLoadMore(true);
        loadMoreAdapter.notifyDataSetChanged();
        // The count covers every key ever loaded, not only the items currently in tuben.
        int num = 0;
        for (String key : tubanMap.keySet()) {
            if (tubanMap.get(key).isChose()) {
                num++;
            }
        }
        tv_sel_num.setText("已选择" + String.valueOf(num) + "项");
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideBottomBar();
    }

    /**
     * Reload with the current search text and filter. This is skipped while presenter is null.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (presenter != null) {
            presenter.initDatas(configTaskListEtKey.getText().toString(),mFilterBean);
        }
    }


    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh only while this layout is on the stack.
            if (isLayoutInStack()) {
                String bizid = intent.getStringExtra("bizid");
                // Only broadcasts for the bizid of the task shown here trigger a refresh.
                if (bizid != null && taskInfo != null
                        && taskInfo.f_bizid != null
                        && taskInfo.f_bizid.equals(bizid)) {
                    refreshData();
                }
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


    class ConfigNewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    // 每30秒重新检查一次工作区
    private class PeriodicWorkAreaCheck implements Runnable {

        @Override
        public void run() {
            recheckWorkArea();
            // Re-posts itself every 30000 ms, so it keeps running until its callbacks are removed
            // from mHandler.
            mHandler.postDelayed(this, 30000);
        }
    }


}
