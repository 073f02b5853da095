package com.garralin.cloudquery_leader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.entity.GwMassageDetail;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import app.db2.TaskDao;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener , ViewTreeObserver.OnGlobalLayoutListener {
    Context context;
    public MgrRegistry pageManager;
    List<ViewGroup> viewGroups = new ArrayList<>();
    ViewGroup rootView;
    StringBuffer errorLog = new StringBuffer();
    private MapMgr mapMgr;

    private PubDef.VersionEntity versionEntity;

    private int lastFrame;

    private List<TaskPrj> taskPrjs;

    private io.reactivex.disposables.a_2 disposable;

    private long backgroundStartTime = 0;

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The early return below also skips the map and daily-task message view refresh at
                // the end of this method.
                int flag = intent.getIntExtra("TASK_LAYER_RECIVER_STR", -1);
                // 带有该标记的广播不处理
                if (flag == 95271) {
                    return;
                }
            }

            if (intent != null) {
                List<PubDef.GwMessage> data = (List<PubDef.GwMessage>) intent.
                        getSerializableExtra("message");
                if (data != null) {
                    for (PubDef.GwMessage msg : data) {
                        if (msg == null) {
                            continue;
                        }
                        // Types 2 and 3 go to the activity currently on top; other types fall
                        // through and only type 7 with the dismiss action does anything further.
                        if (msg.type == 2 || msg.type == 3) {
                            processGwMessage(msg, ActivityCollector.getTopActivity());
                            continue;
                        }
                        // 协作群组解散消息
                        if (msg.type == 7) {
                            if (msg.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()) {
                                broadcastChatDeleted(msg);
                            }
                        }
                    }
                }
            }
            // The views are refreshed even when the intent is null or carries no messages.
            if (mapMgr != null)
                mapMgr.refreshMsgView();
            // pageManager is dereferenced without a null check, so it must be set before this
            // receiver can be registered.
            if (pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                pageManager.getDailyTaskListMgr().refreshMsgView();
            }
        }
    }


    class RevokeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Serializable revokeExtra = intent.getSerializableExtra("revoke");

            // The list is checked off the UI thread, but page closing and view changes are posted
            // back to the UI thread because they touch views.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final List<PubDef.GwMessage> revokes = (ArrayList<PubDef.GwMessage>) revokeExtra;
                    if (CollectionUtil.isNotEmpty(revokes)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> dczfWebDelList = new ArrayList<>();
                                for (PubDef.GwMessage revoke : revokes) {
                                    String bizId = revoke.bizId;

                                    // bizId 为 6 时，只收集 data 中的编号，稍后统一处理
                                    if ("6".equals(bizId)) {
                                        if (!TextUtils.isEmpty(revoke.data)) {
                                            String[] dczfWebDelIds = revoke.data.split(",");
                                            if (dczfWebDelIds.length > 0) {
                                                for (int j = 0; j < dczfWebDelIds.length; j++) {
                                                    if (!dczfWebDelList.contains(dczfWebDelIds[j])) {
                                                        dczfWebDelList.add(dczfWebDelIds[j]);
                                                    }
                                                }
                                            }
                                        }
                                        continue;
                                    }

                                    // Revokes with no local config task, or whose database file is
                                    // gone, are skipped and their config record is kept.
                                    LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId);
                                    if(lownerConfigTask==null){
                                        continue;
                                    }
                                    // With an empty database path, neither action branch runs and
                                    // the config record is deleted at the end of the loop.
                                    if (!TextUtils.isEmpty(lownerConfigTask.locaDbpath)) {
                                        File file = new File(lownerConfigTask.locaDbpath);
                                        if (!file.exists()) {
                                            continue;
                                        }
                                        int action = revoke.action;
                                        if (action == 14) {
                                            // Only the first task info row names the table whose
                                            // fields and data are used.
                                            ConfigTaskDao queryHelper = new ConfigTaskHelper(lownerConfigTask.locaDbpath);
                                            List<ConfigTaskInfo> infos = queryHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                                            if(CollectionUtil.isEmpty(infos)) {
                                                return;
                                            }
                                            List<TaskField> taskFields = queryHelper.getTaskFieldsByTableName(TaskField.class, infos.get(0).f_tablename);

                                            if(CollectionUtil.isEmpty(taskFields)) {
                                                continue;
                                            }
                                            ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(MainActivity.this.context, lownerConfigTask.locaDbpath, infos.get(0).f_tablename, taskFields);
                                            GwMassageDetail gwMassageDetail = JSON.parseObject(revoke.userData, GwMassageDetail.class);
                                            if (gwMassageDetail == null) {
                                                continue;
                                            }
                                            List<String> dataIds = gwMassageDetail.getDataIds();
                                            if (CollectionUtil.isEmpty(dataIds)) {
                                                continue;
                                            }
                                            /** 如果该页面显示，则需要退出*/
                                            for (String dataId:dataIds) {
                                                // The top page is read again for each id, because
                                                // closing a detail page changes what is on top.
                                                BaseLayout topPage = pageManager.getTopPage();
                                                if (topPage instanceof ConfigTaskTubanDetailMgr) {
                                                    ConfigTaskTubanDetailMgr tubanDetailMgr = (ConfigTaskTubanDetailMgr) topPage;
                                                    if (dataId.equals(tubanDetailMgr.getTubanId())) {
                                                        tubanDetailMgr.snapBackBtnClick();
                                                        // The default layout comes back only once the page
                                                        // stack is empty and a single view group remains.
                                                        if (pageManager.getPages().size() == 0 &&
                                                                viewGroups.size() == 1) {
                                                            rootView.setVisibility(View.VISIBLE);
                                                            showDefaultLayout();
                                                        }
                                                    }
                                                }
                                                /** 删除 或者 舍弃 数据*/
                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        configTaskDataManager.deleteDataCascadeById(dataId, true);
                                                    }
                                                });
                                            }
                                            // Action 14 removes data rows only, so the config
                                            // record and database file stay.
                                            continue;

                                        } else if (action == 15) {
                                            /**如果该页面显示，且需要退出，包括地图图斑详情页面，配置任务列表页面*/
                                            BaseLayout topPage = pageManager.getTopPage();
                                            if (topPage instanceof ConfigTaskTubanDetailMgr) {
                                                ConfigTaskTubanDetailMgr refTubanDetailMgr = (ConfigTaskTubanDetailMgr) topPage;
                                                if (bizId.equals(refTubanDetailMgr.getBizId())) {
                                                    refTubanDetailMgr.snapBackBtnClick();
                                                    /** 退出之后，检查栈顶是否为该任务的列表页面 */
                                                    BaseLayout top = pageManager.getTopPage();
                                                    if (top instanceof ConfigTaskListMgr) {
                                                        ConfigTaskListMgr refTopPage = (ConfigTaskListMgr) top;
                                                        if (bizId.equals(refTopPage.getBizId())) {
                                                            top.backBtnClick();
                                                            if (pageManager.getPages().size() == 0 &&
                                                                    viewGroups.size() == 1) {
                                                                rootView.setVisibility(View.VISIBLE);
                                                                showDefaultLayout();
                                                            }
                                                        }
                                                    }

                                                    if (pageManager.getPages().size() == 0 &&
                                                            viewGroups.size() == 1) {
                                                        rootView.setVisibility(View.VISIBLE);
                                                        showDefaultLayout();
                                                    }
                                                }

                                            } else if (topPage instanceof ConfigTaskListMgr) {
                                                ConfigTaskListMgr refListPage = (ConfigTaskListMgr) topPage;
                                                if (bizId.equals(refListPage.getBizId())) {
                                                    topPage.backBtnClick();
                                                    if (pageManager.getPages().size() == 0 &&
                                                            viewGroups.size() == 1) {
                                                        rootView.setVisibility(View.VISIBLE);
                                                        showDefaultLayout();
                                                    }
                                                }
                                            }

                                            /**删除任务库文件*/
                                            file.delete();

                                        } else {
                                            // Actions other than 14 and 15 leave both the database
                                            // file and the config record untouched.
                                            continue;
                                        }
                                    }

                                    // Reached for action 15 after the database file delete, and
                                    // for an empty database path.
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                }

                                // All collected ids go to TaskDao in one call after the loop, and
                                // any errors are appended to the shared errorLog.
                                if (dczfWebDelList.size() > 0) {
                                    TaskDao.getInstance(MainActivity.this.context).handleDczfWebDelInfo(dczfWebDelList, errorLog);
                                }
                            }


                        });
                    }
                    // 通知任务变更
                    Intent intent = new Intent("task.change");
                    intent.putExtra("isAdd", false);
                    // Only the first revoke's bizId is reported, and an empty string when the list
                    // is empty.
                    intent.putExtra("bizid", CollectionUtil.isNotEmpty(revokes) ?
                            revokes.get(0).bizId : "");
                    MainActivity.this.context.sendBroadcast(intent);
                }
            });
        }
    }

    class EmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    class MsgRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null)
                mapMgr.refreshMsgView();
            // The daily task list is refreshed only while its layout is in the page stack.
            if (pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                pageManager.getDailyTaskListMgr().refreshMsgView();
            }
            // The user page is refreshed only while it exists and is visible.
            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }
    }

}
