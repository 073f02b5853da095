/*
 * Lists the sync categories in an expandable group tree and runs a full data sync for the one the
 * user picks. The categories are local TaskBiz rows plus server config tasks. initBiz collects and
 * orders them, and initTaskGroup builds the group tree that the adapter shows. Tapping an item
 * opens a warning dialog; on confirm, updateTask fetches the category's messages on a worker
 * thread (TaskMessageLoadRunnable). MessageLoadResultRunnable then hands the messages to
 * handleTaskDataNew, which starts MessageSyncTask. The helper classes keep their state in this
 * activity's package-visible fields, and the run ends when importedNum equals needImportNum;
 * afterFinishUpdate then saves the sync record and reports.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import app.db2.TaskDao;
import com.garralin.cloudquery_leader.ApplyAreaActivity;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskAreaLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskGroupExpandAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.PhoneVerifyDialog;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;
import com.garralin.cloudquery_leader.workmate.view.AutoExpandableListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * mContext, app, progressDialog and tv_right are inherited fields; the helper runnables in this
 * package reach them through their owner reference.
 */
public class DailyTaskLoadHbActivity extends BaseActivity {

    /**
     * Root nodes of the group tree. initTaskGroup clears and refills this same list object, and
     * the adapter is built on that reference.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Categories shown under the groups. initBiz clears and refills it, then sorts it by order.
     */
    private List<BizRoot> bizList = new ArrayList<>();
    private TaskGroupExpandAdapter taskGroupExpandAdapter;
    private AutoExpandableListView expandableListView;
    /**
     * Sync progress dialog. It is created on first use and reused by later runs, and the progress
     * and finish runnables update or dismiss it through this field.
     */
    DataExportDialog dialog;
    /**
     * Read from preferences in initView, which onCreate calls before initBiz. When it is false,
     * server tasks whose totolTuben is 0 are left out of the list.
     */
    private boolean isVisbleAll = true;
    private PopupWindow popupWindow;
    /**
     * Filled by TaskMessageLoadRunnable on a worker thread, read on the UI thread and sorted by
     * SaveMessagesRunnable on another worker. Iterating a copy-on-write list uses a snapshot, so a
     * loop over it does not throw while another thread changes it.
     */
    List<PubDef.GwMessage> messageList = new CopyOnWriteArrayList<>();
    /**
     * Trimmed ids from this run's mission-delete messages. MessageSyncTask rebuilds it before
     * handling any message and passes it to the config-task parser.
     */
    List<String> deleteIds = new CopyOnWriteArrayList<>();
    /**
     * Number of messages the current run must account for. The large starting value keeps
     * DialogProgressRunnable's equality check from firing before MessageSyncTask sets the real
     * count.
     */
    int needImportNum = 99999999;
    /**
     * Messages accounted for so far in this run, whether imported, deleted, skipped or failed.
     * MessageSyncTask resets it to 0.
     */
    int importedNum = 0;
    /**
     * Filled by the TaskDao imports. Each entry's request id drives a cloud result sync tagged
     * with the entry's id.
     */
    List<Gallery> galleryList = new ArrayList<>();
    /**
     * Outcome of the message fetch, written on the worker and read by MessageLoadResultRunnable.
     */
    boolean bResult = true;
    /**
     * Error text shared by many DAO and network calls. A failing import step copies it into
     * importErr.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Errors of one sync run. handleTaskDataNew empties it at the start and afterFinishUpdate
     * empties it after showing it; any text left at the end makes the final toast a failure
     * message.
     */
    StringBuffer importErr = new StringBuffer();
    /**
     * Tells initTaskGroup to add the synthetic group pair.
     */
    private boolean hasEmptyBiz;
    /**
     * Id of the top-level group with the exact name checked in initTaskGroup; it stays empty if no
     * such group exists.
     */
    private String yhcId = "";
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_load_hb);
        // initView must run first, because it loads isVisbleAll, which the filter in initBiz
        // reads.
        initView();
        initBiz();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the category list and tree. If the user is logged in offline or has no network, it
     * shows a toast and returns with the list empty and no adapter set. Local TaskBiz rows are
     * added at once; the server config tasks are fetched on a worker thread, then filtered, merged
     * and sorted on the UI thread before the tree and adapter are built.
     */
    private void initBiz() {
        bizList.clear();
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Reuses the inherited dialog if one exists; it is set to null after dismissal so the next
        // call creates a new one.
        if (progressDialog == null)
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        progressDialog.setTitle("请稍候");
        progressDialog.show();
        // Reset before recomputing; it becomes true if any local biz exists or any server task has
        // an empty classId.
        hasEmptyBiz = false;
        List<TaskBiz> localTaskBizs = new ArrayList<>();
        TaskDao.getInstance(mContext).getAllBizs(localTaskBizs, strErr);
        if (CollectionUtil.isNotEmpty(localTaskBizs)) {
            hasEmptyBiz = true;
            //添加本地的业务类
            for (TaskBiz bizEntity : localTaskBizs) {
                // The order is read from the "SP_BIZ_SETTING" preferences, keyed by biz id, with
                // 999 as the default. A negative stored value is replaced with 999; for example,
                // -1 becomes 999 and sorts with the unset entries at the end.
                bizEntity.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", bizEntity.getId(), 999));
                if (bizEntity.getOrder() < 0) {
                    bizEntity.setOrder(999);
                }
                bizList.add(bizEntity);
            }
        }
        // The server call runs off the UI thread. The local list built above is already in bizList
        // when the callback appends to it.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<LownerConfigInfo> taskConfigList = new ArrayList<LownerConfigInfo>();
                StringBuffer configErr = new StringBuffer();
                //获取配置任务,服务器上的业务类
                boolean b = app.getSurveyLogic().getConfigTaskList(taskConfigList, configErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses and drops the dialog so the next initBiz or updateTask builds
                        // a new one.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // On failure only the local categories are shown, together with a toast
                        // that includes the error text.
                        if (b) {
                            //获取配置任务成功，这才做。
                            for (LownerConfigInfo lownerConfigInfo : taskConfigList) {
                                // When not showing all, a task with zero totolTuben is skipped and
                                // the loop goes on with the next task.
                                if (lownerConfigInfo.totolTuben == 0 && !isVisbleAll)
                                    continue;
                                lownerConfigInfo.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", lownerConfigInfo.lowerId, 999));
                                if (lownerConfigInfo.getOrder() < 0) {
                                    lownerConfigInfo.setOrder(999);
                                }
                                // loadtime is the time of the category's last saved sync record,
                                // or 0 if the category was never synced.
                                TaskLoadRecord taskLoadRecord = TaskDao.getInstance(mContext).getBizLastSyncRecord(lownerConfigInfo.lowerId, strErr);
                                lownerConfigInfo.loadtime = (null != taskLoadRecord) ? taskLoadRecord.getTime() : 0;

                                // A task without classId is enough for initTaskGroup to add the
                                // synthetic group pair.
                                if (TextUtils.isEmpty(lownerConfigInfo.classId)) {
                                    hasEmptyBiz = true;
                                }
                                bizList.add(lownerConfigInfo);
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "未获取到自定义任务：" + configErr);
                        }

                        // Sorts in ascending order. For example, orders 5 and 999 give -994, so 5
                        // comes first. The sort is stable, so entries with the same order keep the
                        // local-before-server insertion order.
                        Collections.sort(bizList, new Comparator<BizRoot>() {
                            @Override
                            public int compare(BizRoot o1, BizRoot o2) {
                                return o1.getOrder() - o2.getOrder();
                            }
                        });

                        // The tree must be built before initExpand, because the adapter receives
                        // taskGroups and bizList.
                        initTaskGroup();
                        initExpand();
                    }
                });
            }
        });
    }

    /**
     * Creates a new adapter on each call. A click on a category item goes to loadTaskStart.
     */
    private void initExpand() {
        taskGroupExpandAdapter = new TaskGroupExpandAdapter(mContext, taskGroups, bizList);
        taskGroupExpandAdapter.setTaskItemClickListener(new TaskGroupExpandAdapter.TaskItemClickListener() {
            @Override
            public void onClick(BizRoot bizRoot) {
                loadTaskStart(bizRoot);
            }
        });
        expandableListView.setAdapter(taskGroupExpandAdapter);
    }

    /**
     * Keeps only groups whose enable value is not "0" (null counts as visible), records yhcId and,
     * when hasEmptyBiz is set, appends a synthetic parent and child group. It then rebuilds
     * taskGroups from these groups.
     */
    private void initTaskGroup() {
        List<TaskGroup> allTaskGroup = AllConfigTaskInfoHelper.getHelper().getAllTaskGroup();
        List<TaskGroup> visibleTaskGroups = new ArrayList<>();
        for (TaskGroup taskGroup : allTaskGroup) {
            if (taskGroup.name.equals("云核查") && taskGroup.parentId.equals("-1")) {
                yhcId = taskGroup.id;
            }
            if (!"0".equals(taskGroup.enable)) {
                visibleTaskGroups.add(taskGroup);
            }
        }

        // The parent "empty_parent" goes under the yhcId group, or at the top level if yhcId is
        // empty. The child "empty" goes under the parent. The parent is appended first because
        // createTree places nodes in list order.
        if (hasEmptyBiz) {
            TaskGroup emptyGroup = new TaskGroup();
            emptyGroup.id = "empty";
            emptyGroup.name = "快捷任务";
            emptyGroup.parentId = "empty_parent";
            emptyGroup.createDate = String.valueOf(System.currentTimeMillis());

            TaskGroup emptyParentGroup = new TaskGroup();
            emptyParentGroup.id = "empty_parent";
            emptyParentGroup.name = "快捷任务";
            if (TextUtils.isEmpty(yhcId)) {
                emptyParentGroup.parentId = "-1";
            } else {
                emptyParentGroup.parentId = yhcId;
            }
            emptyParentGroup.createDate = String.valueOf(System.currentTimeMillis());

            visibleTaskGroups.add(emptyParentGroup);
            visibleTaskGroups.add(emptyGroup);
        }

        // Cleared in place rather than replaced, because the adapter holds this same list object.
        taskGroups.clear();
        createTree(visibleTaskGroups, taskGroups);
    }

    /**
     * Searches depth first, in list order, for the node whose id equals the child's parentId, and
     * adds the child to that node's taskGroups. The first match wins and the method returns true;
     * it returns false when no node matches. Each node's taskGroups list must be non-null, because
     * it is added to directly.
     */
    private boolean addNodeToTree(TaskGroup taskGroup, List<TaskGroup> taskGroups) {
        for (int i = 0; i < taskGroups.size(); i++) {
            if (taskGroup.parentId.equals(taskGroups.get(i).id)) {
                taskGroups.get(i).taskGroups.add(taskGroup);
                return true;
            }

            if (CollectionUtil.isNotEmpty(taskGroups.get(i).taskGroups)) {
                if (addNodeToTree(taskGroup, taskGroups.get(i).taskGroups)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the tree in one pass in list order. parentId "-1" makes a root, and any other node is
     * attached to an already placed node. A node whose parent appears later in the list is not
     * placed: [A(-1), B(A), C(B)] gives A→B→C, but in the order [A, C, B] C is left out.
     */
    private void createTree(List<TaskGroup> taskGroups, List<TaskGroup> result) {
        for (int i = 0; i < taskGroups.size(); i++) {
            if ("-1".equals(taskGroups.get(i).parentId)) {
                result.add(taskGroups.get(i));
            } else {
                addNodeToTree(taskGroups.get(i), result);
            }
        }
    }

    private void getVerifyCode(BizRoot bizRoot) {
        PhoneVerifyDialog dlg = new PhoneVerifyDialog(mContext);
        dlg.setListener(new PhoneVerifyDialog.OnVerifyCodeListener() {
            @Override
            public void onVerifyCodeEntered(String verifyCode) {
                DailyTaskLoadHbActivity.this.verifyCode = verifyCode;
                long t = System.currentTimeMillis();
                String bizId;
                if (bizRoot instanceof TaskBiz) {
                    bizId = ((TaskBiz) bizRoot).getId();
                } else if (bizRoot instanceof LownerConfigInfo) {
                    bizId = ((LownerConfigInfo) bizRoot).lowerId;
                } else {
                    bizId = "";
                }
                updateTask(bizId, false, null, bizRoot, 0, t, false, verifyCode);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        dlg.setWidthPercent(0.85);
        dlg.show();
    }

    private void getWorkAreaList(final LownerConfigInfo lowerConfig) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<RegionEntity> regions = new ArrayList<>();
                boolean b = app.getSurveyLogic().getRegionesByTaskId(lowerConfig.lowerId, regions, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (b) {
                            showAreaPopupWindow(tv_right.getRootView(), lowerConfig, regions);
                        }
                    }
                });
            }
        });
    }

    private void handleTaskData(String bizId, BizRoot bizRoot, long time, long toTime, boolean isALl, List<PubDef.GwMessage> messages) {
        if (dialog == null) {
            dialog = new DataExportDialog(mContext);
        }
        dialog.setCancelVisible(false);
        dialog.setProgressVisible(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("数据同步中");
        dialog.show();
        dialog.setTitleText("数据同步中");
        dialog.setConfirmVisible(false);
        importErr.setLength(0);
        dialog.updateProgress(0, 100);
        ThreadUtil.runOnSubThreadC(new MessageImportTask(this, messages, bizId, bizRoot, time, toTime));
    }

    void handleTaskDataNew(String bizId, BizRoot bizRoot, long time, long toTime, boolean isALl, List<PubDef.GwMessage> messages) {
        if (dialog == null) {
            dialog = new DataExportDialog(mContext);
        }
        dialog.setCancelVisible(false);
        dialog.setProgressVisible(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("数据同步中");
        dialog.show();
        dialog.setTitleText("数据同步中");
        dialog.setConfirmVisible(false);
        importErr.setLength(0);
        dialog.updateProgress(0, 100);
        ThreadUtil.runOnSubThreadC(new MessageSyncTask(this, messages, bizId, bizRoot, time, toTime));
    }

    /**
     * Sets up the title and a right-hand button that opens ApplyAreaActivity, and reads
     * isVisbleAll from the "user" preferences with true as the default.
     */
    private void initView() {
        setTitle(mContext.getResources().getText(R.string.str_task_dataload));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("申请作业区");

        isVisbleAll = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "task_visible_all", true);
        expandableListView = (AutoExpandableListView)findViewById(R.id.task_load_expand);
        expandableListView.setGroupIndicator(null);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ApplyAreaActivity.class));
            }
        });
    }

    /**
     * Shows a warning that a full sync can lose local data; only the confirm button starts a sync.
     * bizId comes from the runtime type. isOld comes from a LownerConfigInfo, stays true for a
     * TaskBiz, and is false with an empty id for any other type.
     */
    private void loadTaskStart(final BizRoot bizRoot) {
        SimpleMessageDialog messageDialog = new SimpleMessageDialog(mContext,
                "     任务全量同步是更换手机后能够快速获取历史任务数据的功能。\n" +
                        "     若没有更换手机，全量同步会丢失本机已调查未提交的外业采集数据和附件。\n" +
                        "     是否确认要全量同步？",
                "请谨慎同步！", 3);
        List<String> hightLights = new ArrayList<>();
        hightLights.add("请谨慎同步！");
        hightLights.add("会丢失本机已调查未提交的外业采集数据和附件");
        messageDialog.setHighlightTexts(hightLights);
        messageDialog.setButtonTexts("取消", "确认");
        messageDialog.setContentGravity(Gravity.LEFT);
        messageDialog.setListener(new SimpleMessageDialog.SimpleDialogListener() {
            @Override
            public void onPositiveClick(SimpleMessageDialog dialog) {
                dialog.dismiss();
                long t = System.currentTimeMillis();

                String bizId;
                boolean isOld = true;
                if (bizRoot instanceof TaskBiz) {
                    bizId = ((TaskBiz) bizRoot).getId();
                } else if (bizRoot instanceof LownerConfigInfo) {
                    bizId = ((LownerConfigInfo) bizRoot).lowerId;
                    isOld = ((LownerConfigInfo) bizRoot).isOld;
                } else {
                    bizId = "";
                    isOld = false;
                }
                // From-time 0 and to-time now ask for a full sync. afterFinishUpdate later saves
                // the to-time as the sync record.
                updateTask(bizId, isOld, null, bizRoot, 0, t, false, verifyCode);
            }

            @Override
            public void onNegativeClick(SimpleMessageDialog dialog) {
                dialog.dismiss();
            }
        });
        messageDialog.show();
        messageDialog.setWidthRatio(0.91);
    }

    private void showAreaPopupWindow(View parentView, final LownerConfigInfo lowerConfig, final List<RegionEntity> regions) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_work_area_list, null);
        View viewEmpty = contentView.findViewById(R.id.view_empty);
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_work_area);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        tvName.setText(lowerConfig.configTaskName);
        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        if (CollectionUtil.isNotEmpty(regions)) {
            TaskAreaLoadAdapter areaLoadAdapter = new TaskAreaLoadAdapter(regions);
            areaLoadAdapter.setOnItemClickListener(new TaskAreaLoadAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    long t = System.currentTimeMillis();
                    updateTask(lowerConfig.lowerId, false, regions.get(position).getCode(), lowerConfig, 0, t, false, verifyCode);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(areaLoadAdapter);

        }

        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parentView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Removes '-', ' ' and ':' and compares the results as strings. For fixed-width text such as
     * "yyyy-MM-dd HH:mm:ss", this gives 14 digits whose string order matches time order.
     */
    class MessageTimeComparator implements Comparator<PubDef.GwMessage> {
        @Override
        public int compare(PubDef.GwMessage obj1, PubDef.GwMessage obj2) {
            String time1 = obj1.time.replace("-", "").replace(" ", "").replace(":", "");
            String time2 = obj2.time.replace("-", "").replace(" ", "").replace(":", "");
            return time1.compareTo(time2);
        }
    }

    /**
     * Applies the same online and network checks as initBiz, shows a "fetching" dialog and starts
     * TaskMessageLoadRunnable on a worker thread. MessageLoadResultRunnable dismisses that dialog
     * on the UI thread.
     */
    public void updateTask(String bizId, boolean isOld, final String code, final BizRoot bizRoot, final long time, final long toTime, final boolean isALl, String verifyCode) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null)
            progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据获取中");
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new TaskMessageLoadRunnable(this, isOld, bizId, time, bizRoot, toTime, isALl));
    }

    /**
     * Runs on the calling download callback's thread. It returns early for an empty id or a cloud
     * id already stored locally. Otherwise it fetches the record, stores it with type 2, state 0
     * and the mission id, gets a URL if none came with it, and downloads the data to
     * CLOUD_TEMP_PATH/<id>.db. A zero-size file is saved with state 3 and not imported. Download,
     * size and import failures add to importErr; a failed insert of the record adds only to
     * strErr.
     */
    private void synGalleryCloud(String cloudId, String missionId) {
        if (TextUtils.isEmpty(cloudId))
            return;
        //云查询存在本地数据库，则不进行同步。
        boolean b = CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr);
        if (b) {
            return;
        }
        CloudService cloudService = app.getSurveyLogic().getCloudResultById(cloudId, strErr);
        if (null != cloudService) {
            cloudService.type = 2;
            cloudService.state = 0;
            cloudService.missionId = missionId; //任务id，用来进行关联
            b = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
            if (!b) {
                Log.e("haha", "synGalleryCloud : " + strErr);
                strErr.append("云查询写入失败");
            }

            // The literal text "null" is treated the same as an empty URL, and the server is asked
            // for one.
            if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
                //尝试从服务器获取下载数据
                cloudService.url = app.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
            }
            if (!TextUtils.isEmpty(cloudService.url)) {
                b = app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr);
                if (!b) {
                    Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
                    importErr.append("云查询数据下载失败；");
                    return;
                }
                //判断数据是否下载成功
                b = FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                if (!b) {
                    Log.e("haha", "synGalleryCloud: 数据下载失败" + strErr);
                    importErr.append("云查询数据下载失败；");
                    return;
                }
                try {
                    long fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                    if (fileSize == 0) {
                        cloudService.state = 3;
                        b = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr);
                        if (!b) {
                            Log.e("haha", "run: " + strErr);
                        }
                        return;
                    }
                } catch (IOException e) {
                    Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                    importErr.append("获取云查询文件大小失败；");
                    return;
                }

                //获取数据成功，数据自动导入
                b = CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", strErr);
                if (!b) {
                    Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + strErr);
                    importErr.append("云查询数据导入失败；");
                    return;
                }
            }

        } else {
            // A null record with no error text gets a generic message, so strErr is not left
            // empty.
            if (strErr.length() == 0) {
                strErr.append("获取云查询信息失败");
            }
        }
    }

    /**
     * Fetches every cloud service for a request id and syncs each one under the same mission id.
     * It returns silently on an empty id, a failed fetch or an empty result.
     */
    void synGalleryCloudByRequestId(String requestId, String missionId) {
        if (TextUtils.isEmpty(requestId))
            return;
        List<CloudService> cloudServices = new ArrayList<>();
        boolean b = app.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudServices, strErr);
        if (!b)
            return;
        if (CollectionUtil.isEmpty(cloudServices))
            return;
        for (CloudService cloudService : cloudServices) {
            synGalleryCloud(cloudService.id, missionId);
        }
    }

    /**
     * Time of the last partial-progress post. The download callbacks share it, so the UI gets at
     * most one such post every 2000 ms across all callbacks.
     */
    long lastTime;
    /**
     * Sum of message.count over the messages counted so far; it is the progress bar's current
     * value.
     */
    int finishedCount;
    /**
     * Sum of message.count over all messages in the run; it is the progress bar's maximum.
     */
    int synCount;

    /**
     * Can be called from any thread; it posts to the UI thread. importedNum is passed by value, so
     * each post knows whether it carried the final count.
     */
    void updateDialogProgress(int importedNum, String bizId, BizRoot bizRoot, long time, long toTime) {
        runOnUiThread(new DialogProgressRunnable(this, importedNum, bizId, bizRoot, time, toTime));
    }

    /**
     * Runs on the UI thread at the end of a run. The saved record's time is the to-time, which is
     * the moment the sync started. A TaskBiz also gets its load time updated. The toast reports
     * importErr, or success if importErr is empty.
     */
    void afterFinishUpdate(String bizId, BizRoot bizRoot, long time, long toTime) {
        //保存业务类同步记录
        TaskLoadRecord taskLoadRecord = new TaskLoadRecord();
        taskLoadRecord.setBizId(bizId);
        taskLoadRecord.setTime(toTime);

        boolean b = TaskDao.getInstance(mContext).saveTaskLoadRecord(taskLoadRecord, strErr);
        if (!b) {
            importErr.append("同步记录保存失败；");
        }
        if (bizRoot instanceof TaskBiz) {
            TaskDao.getInstance(mContext).updateBizLoadTime(bizId, taskLoadRecord.getTime(), strErr);
        } else if (bizRoot instanceof LownerConfigInfo) {

        }
        if (importErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "数据同步失败：" + importErr.toString());
            importErr.setLength(0);
        } else {
            ToastUtil.showMsg(mContext, "数据同步完成");
        }
    }

}
