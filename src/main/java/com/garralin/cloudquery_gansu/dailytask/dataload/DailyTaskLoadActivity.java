/*
 * Lists the task sources that can be synced, downloads their pending server messages and applies
 * each one to local storage, with a progress dialog over the work. initLocalData builds the shared
 * bizList (one built-in task with id "6", plus custom config tasks fetched from the server when
 * online) and sorts it by a saved order; the adapter shows this same list. A click calls
 * updateTask, which fetches messages on a worker thread, stores and sorts them, then hands them to
 * handleTaskData. handleTaskData applies delete or assign messages one by one and counts them in
 * importedNum. When the count reaches needImportNum, updateDialogProgress closes the dialog and
 * afterFinishUpdate records the load time and rebuilds the list.
 */
package com.garralin.cloudquery_gansu.dailytask.dataload;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.BaseActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.PubDef.GwMessage;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_gansu.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_gansu.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_gansu.dailytask.adapter.TaskLoadAdapter;
import com.garralin.cloudquery_gansu.dailytask.bean.BizRoot;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.entity.GwMassageDetail;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.FileUtil;
import com.garralin.cloudquery_gansu.util.ProgressDilogUtil;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.util.SobotUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DailyTaskLoadActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches against.
     */
    public final static int REQUEST_CHOOSE_TIME = 1;

    /**
     * Holds the rows the adapter shows; initRecycler passes this same instance to TaskLoadAdapter.
     * It must be cleared and refilled in place, followed by notifyDataSetChanged, and never
     * replaced.
     */
    private List<BizRoot> bizList = new ArrayList<>();


    private TaskLoadAdapter adapter;

    private RecyclerView recyclerView;
    private ProgressDialog mProgressDialog;

    /**
     * Read from the "user" preferences key "task_visible_all" (default true). When false,
     * initLocalData drops config tasks whose totolTuben is 0.
     */
    private boolean isVisbleAll = true;

    /**
     * Reused by every updateTask call as the target list for getBizTaskMessages; it is then
     * stored, sorted and handed to handleTaskData.
     */
    private List<PubDef.GwMessage> messageList = new ArrayList<PubDef.GwMessage>();

    private ProgressView dialog;  //下载详情弹窗

    /**
     * Message count for the current processing run, set by the worker in handleTaskData.
     * updateDialogProgress treats a progress value equal to it as "all done".
     */
    private int needImportNum = (int) 99999999;
    /**
     * Count of messages handled so far in the current run. It is written on the worker thread and
     * passed by value to updateDialogProgress.
     */
    private int importedNum = 0;
    /**
     * Passed to importGalleryArchive on each assign message; every Gallery it holds afterwards has
     * its cloud results synced.
     */
    private List<Gallery> galleryList = new ArrayList<>();

    /**
     * Result of the last getBizTaskMessages call in updateTask. It is written on the worker thread
     * and read in the UI-thread callback that follows.
     */
    boolean bResult = true;

    /**
     * One error buffer that every data call in this activity appends to. Nothing in this class
     * resets it, so a toast built from it shows all messages gathered so far.
     */
    private StringBuffer strErr = new StringBuffer();

    private ImageView iv_sobot;

    /**
     * Orders messages by their time string after removing '-', ' ' and ':'. For example,
     * "yyyy-MM-dd HH:mm:ss" becomes "yyyyMMddHHmmss", so string comparison gives oldest-first
     * order when all times share that fixed width.
     */
    class MessageTimeComparator implements Comparator<GwMessage> {
        @Override
        public int compare(GwMessage o1, GwMessage o2) {
            return o1.time.replace("-", "").replace(" ", "").replace(":", "").compareTo(o2.time.replace("-", "").replace(" ", "").replace(":", ""));
        }
    }

    /**
     * 更新任务后处理（刷新界面），执行时机：1.业务没有数据/自定义配置项没有更新项内容时，点下载更新之后 2.执行完下载业务过程之后
     */
    private void afterFinishUpdate(String bizId, BizRoot bizOrPrj, long startTime, long endTime) {
        // Records endTime as the last load time for bizId, so the list can show when each source
        // was last synced. Only a TaskBiz also gets its sync time updated through
        // updateTaskSyncTime. initLocalData then rebuilds bizList, which goes online again when
        // logged in with a network.
        TaskLoadRecord taskLoadRecord = new TaskLoadRecord();
        taskLoadRecord.setBizId(bizId);
        taskLoadRecord.setTime(endTime);
        GalleryDbManager.getInstance(mContext).saveTaskLoadRecord(taskLoadRecord, strErr);
        if (bizOrPrj instanceof TaskBiz) {
            GalleryDbManager.getInstance(mContext).updateTaskSyncTime(bizId, taskLoadRecord.getTime(), strErr);
        } else if (bizOrPrj instanceof LownerConfigInfo) {

        }
        //刷新列表
        initLocalData();
        ToastUtil.showMsg(mContext, "数据同步完成");
    }

    /**
     * 处理数据消息
     */
    private void handleTaskData(final String biz, final BizRoot bizOrPrj, final long startTime, final long endTime, final boolean delDirect, final List<GwMessage> msgList) {
        // The ProgressView is created once and reused across runs; each run reconfigures it as a
        // percentage bar that the user cannot cancel. This method runs on the UI thread, and the
        // loop below goes to ThreadUtil.runOnSubThreadC so that database and network work stays
        // off it.
        if (dialog == null) {
            dialog = new ProgressView(mContext);
        }

        dialog.setShowText(false);
        dialog.setShowPercent(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("数据同步中");
        dialog.show();
        dialog.setIndeterminate(false);
        updateDialogProgress(0,biz,bizOrPrj,startTime,endTime);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // needImportNum is set here, at the start of the worker, before any increment.
                // This is so the final updateDialogProgress call sees progress equal to the
                // message count.
                needImportNum = msgList.size();
                importedNum = 0;
                // With no messages, no updateDialogProgress call would ever reach the total, so
                // the dialog is closed and afterFinishUpdate is called directly on the UI thread.
                if (needImportNum == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(biz,bizOrPrj,startTime,endTime);
                        }
                    });
                } else {
                    for (GwMessage msg : msgList) {
                        // Created fresh for each message. Only the delete branch for a TaskBiz
                        // fills it; the assign branch passes it to importGalleryArchive as it
                        // stands.
                        List<String> sampleNumberIds = new ArrayList<>();
                        // Actions 3, 14 and 15 are the delete-style messages; the branch taken
                        // depends on whether the clicked item is the built-in task or a config
                        // task.
                        if (msg.action == 3 ||
                                msg.action == 14 ||
                                msg.action == 15) {
                            //删除任务
                            if (bizOrPrj instanceof TaskBiz) {
                                // msg.data holds comma-separated ids, collected without
                                // duplicates. For example, "a,b,a" yields [a, b].
                                if (!TextUtils.isEmpty(msg.data)) {
                                    String[] arr = msg.data.split(",");
                                    if (arr != null && arr.length > 0) {
                                        for (int i = 0; i < arr.length; i++){
                                            if(!sampleNumberIds.contains(arr[i])){
                                                sampleNumberIds.add(arr[i]);
                                            }
                                        }
                                    }
                                }

                                // Galleries are removed only for the built-in task with id "6".
                                // The return value of removeGalleryIds is not acted on, and the
                                // message is counted either way.
                                if ("6".equals(((TaskBiz) bizOrPrj).getId())) {
                                    if (!GalleryDbManager.getInstance(mContext).removeGalleryIds(sampleNumberIds, strErr)) {
                                    }
                                }
                                importedNum++;
                                updateDialogProgress(importedNum,biz,bizOrPrj,startTime,endTime);
                            } else if (bizOrPrj instanceof LownerConfigInfo) {
                                // For config tasks the target comes from msg.bizId, not the
                                // clicked item. Progress updates in this branch pass lowerId, so
                                // if this message completes the run, afterFinishUpdate records the
                                // load time under lowerId.
                                String lowerId = msg.bizId;
                                LownerConfigInfo configInfo = null;
                                configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(lowerId);
                                // A config id the helper does not know is counted as handled and
                                // skipped.
                                if(configInfo == null){
                                    importedNum++;
                                    updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                                    continue;
                                }
                                // An entry with no local database path has nothing on disk to
                                // clear, so only the config entry is deleted.
                                if (TextUtils.isEmpty(configInfo.locaDbpath)) {
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                                    importedNum++;
                                    updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                                    continue;
                                }
                                // If the database file is already gone, the message is counted and
                                // nothing else is done, and the config entry is left in place.
                                File dbfile = new File(configInfo.locaDbpath);
                                if (!dbfile.exists()) {
                                    importedNum++;
                                    updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                                    continue;
                                }
                                // Action 14 deletes individual records. The table name comes from
                                // the first ConfigTaskInfo in the task's own database, and its
                                // fields are needed to build the ConfigTaskDataManager.
                                if (msg.action == 14) { //删除数据
                                    ConfigTaskDao helper = new ConfigTaskHelper(configInfo.locaDbpath);
                                    List<ConfigTaskInfo> cfgs = helper.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(cfgs)) {
                                        importedNum++;
                                        updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                                        continue;
                                    }
                                    List<TaskField> fields = helper.getTaskFieldsByTableName(TaskField.class, cfgs.get(0).f_tablename);
                                    if (CollectionUtil.isEmpty(fields)) {
                                        importedNum++;
                                        updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                                        continue;
                                    }
                                    ConfigTaskDataManager dataManager = new ConfigTaskDataManager(
                                            mContext, configInfo.locaDbpath, cfgs.get(0).f_tablename, fields);
                                    // msg.userData is JSON that fastjson maps onto
                                    // GwMassageDetail. A null result or an empty id list means
                                    // there is nothing to delete.
                                    GwMassageDetail detail = JSON.parseObject(msg.userData, GwMassageDetail.class);
                                    if (detail == null) {
                                        importedNum++;
                                        updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                                        continue;
                                    }
                                    List<String> ids = detail.getDataIds();
                                    if (CollectionUtil.isEmpty(ids)) {
                                        importedNum++;
                                        updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                                        continue;
                                    }
                                    // Each id removes both the data row matched on f_id and the
                                    // media rows whose f_galleryid equals it.
                                    for (String id : ids) {
                                        dataManager.deleteData(" f_id = ? ", new String[]{id});
                                        dataManager.deleteMedia(" f_galleryid = ? ", new String[]{id});
                                    }
                                } else if (msg.action == 15) {//删除模板

                                    // Action 15 removes the whole template: first the local
                                    // database file, then the config entry that points to it.
                                    dbfile.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(lowerId);
                                }
                                importedNum++;
                                updateDialogProgress(importedNum,lowerId,bizOrPrj,startTime,endTime);
                            }
                        } else if (msg.action == PubDef.MessageAction.ACTION_ASSIGN.intValue() ||
                                msg.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()) {
                            //下发任务
                            String downloadtedFileFloder = SurveyApp.TEMP_PATH;
                            // Takes the part after the last separator as the file name. For
                            // example, "dir/sub/x.zip" gives "x.zip". Data with no separator
                            // leaves fileName null, and the message is counted and skipped.
                            String fileName = null;
                            if (!TextUtils.isEmpty(msg.data)) {
                                int index = msg.data.lastIndexOf(File.separator);
                                if (index != -1)
                                    fileName = msg.data.substring(index + File.separator.length());
                            }

                            if(TextUtils.isEmpty(fileName)){
                                importedNum++;
                                updateDialogProgress(importedNum,biz,bizOrPrj,startTime,endTime);
                                continue;
                            }
                            FileUtil.mkDirs(downloadtedFileFloder);
                            // Any earlier file with the same name in the temp folder is deleted
                            // first, so the download writes a fresh copy.
                            File downloadtedFile = new File(downloadtedFileFloder, fileName);
                            if (downloadtedFile.exists()) {
                                downloadtedFile.delete();
                            }

                            //get obs download url
                            String urlString = app.getSurveyLogic().getObsUrl(msg.data, strErr);
                            // When no OBS url comes back, msg.data itself is used as the download
                            // url.
                            if (TextUtils.isEmpty(urlString)) {
                                urlString = msg.data;
                            }
                            //download file by file url
                            final boolean result = app.getSurveyLogic().downloadSamllFile(downloadtedFile, strErr, urlString);
                            // A failed download is counted and skipped. After a success, only the
                            // built-in task "6" and config tasks are imported.
                            if (result) {
                                if (bizOrPrj instanceof TaskBiz) {
                                    if ("6".equals(((TaskBiz) bizOrPrj).getId())) {

                                        ArrayList<String> galleryids = new ArrayList<>();
                                        ArrayList<String> taskNames = new ArrayList<>();
                                        // Imports the downloaded archive; galleryids, taskNames
                                        // and galleryList are filled as outputs. Cloud results are
                                        // synced for each gallery whatever bImport returns, and
                                        // these network calls run one after another on this worker
                                        // thread.
                                        boolean bImport = GalleryDbManager.getInstance(mContext).importGalleryArchive(downloadtedFileFloder + File.separator + fileName,sampleNumberIds,taskNames,galleryids,galleryList,strErr);
                                        for (Gallery gallery : galleryList) {
                                            synGalleryCloudByRequestId(gallery.getRequestId(),gallery.getId());
                                        }
                                        if (bImport){
                                            // The "task.change" broadcast goes out only when the
                                            // import succeeded and produced at least one gallery
                                            // id or task name. It carries both lists and the biz
                                            // id, with isAdd set to true.
                                            if (CollectionUtil.isNotEmpty(galleryids) || CollectionUtil.isNotEmpty(taskNames)) {
                                                Intent intent = new Intent("task.change");
                                                intent.putExtra("isAdd", true);
                                                intent.putStringArrayListExtra("taskIds",galleryids);
                                                intent.putStringArrayListExtra("taskTypes",taskNames);
                                                intent.putExtra("bizid",biz);
                                                mContext.sendBroadcast(intent);
                                            }
                                        }
                                        importedNum++;
                                        updateDialogProgress(importedNum,biz,bizOrPrj,startTime,endTime);
                                    }
                                } else if (bizOrPrj instanceof LownerConfigInfo) {
                                    // The config template is parsed under msg.bizId from the
                                    // downloaded file. An IOException only appends to strErr, and
                                    // the message is counted whether parsing succeeded or not.
                                    boolean importC = false;
                                    try {
                                        ParserConfigTaskManager.getInstance().parserTask(msg.bizId, downloadtedFile.getAbsolutePath());
                                        importC = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        strErr.append(e.getMessage());
                                    }
                                    if (importC) {
                                        importedNum++;
                                        updateDialogProgress(importedNum,biz,bizOrPrj,startTime,endTime);
                                        continue;
                                    }
                                    importedNum++;
                                    updateDialogProgress(importedNum,biz,bizOrPrj,startTime,endTime);

                                }
                            }else{
                                importedNum++;
                                updateDialogProgress(importedNum,biz,bizOrPrj,startTime,endTime);
                                continue;
                            }

                        } else {
                            // Any other action counts as handled with no local change, so the
                            // progress total can still be reached.
                            importedNum++;
                            updateDialogProgress(importedNum,biz,bizOrPrj,startTime,endTime);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts to the UI thread so the dialog can be touched from the worker. The progress value is
     * passed in, not read from importedNum, so each update shows the count at the time of the
     * call. When progress equals needImportNum (for 3 messages, the third call), a Handler on the
     * UI thread waits 500 ms, then closes the dialog and runs afterFinishUpdate.
     */
    private void updateDialogProgress(final int progress, final String bizId, final BizRoot bizOrPrj, final long startTime, final long endTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.setProgress(progress, needImportNum);
                }
                //全部处理完成后关闭弹窗并刷新
                if (progress == needImportNum) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            afterFinishUpdate(bizId, bizOrPrj, startTime, endTime);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Fetches the cloud services tied to a gallery's request id and stores each one locally under
     * galleryId. An empty requestId, a failed fetch or an empty result does nothing.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId){
        if(TextUtils.isEmpty(requestId))
            return;
        List<CloudService> clouds = new ArrayList<>();
        boolean bCloudResult = app.getSurveyLogic().getCloudServicesByRequestId(requestId, clouds, strErr);
        if (bCloudResult) {
            if(CollectionUtil.isEmpty(clouds))
                return;
            for (CloudService cloud : clouds){
                synGalleryCloud(cloud.id,galleryId);
            }
        }
    }

    /**
     * Adds one cloud result to the local cloud database unless its id is already there. The record
     * gets type 2, state 0 and the gallery id as missionId before it is inserted. If the record
     * has a url, its result database is downloaded to CLOUD_TEMP_PATH/<id>.db and imported.
     * Failures are logged and stop the method without undoing the insert.
     */
    private void synGalleryCloud(String cloudId, String galleryId){
        boolean bHavaResult = false;
        if(!TextUtils.isEmpty(cloudId)){
            bHavaResult = CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr);
            if (!bHavaResult) {
                CloudService cloud = app.getSurveyLogic().getCloudResultById(cloudId, strErr);
                if (cloud != null) {
                    cloud.type = 2;
                    cloud.state = 0;
                    cloud.missionId = galleryId;
                    boolean result = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud, strErr);
                    if (!result) {
                        Log.e("haha","synGalleryCloud : " + strErr);
                        strErr.append("云查询写入失败");
                    }
                    if (!TextUtils.isEmpty(cloud.url)) {
                        boolean bDownloaded = app.getSurveyLogic().downloadCloudResult(cloud.id, cloud.url, strErr);
                        if (!bDownloaded) {
                            Log.e("haha","synGalleryCloud downloadCloudResult: " + strErr);
                            return;
                        } else {
                            String destDbPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + cloud.id + ".db";
                            if (!FileUtil.isFileExist(destDbPath)) {
                                Log.e("haha","synGalleryCloud: 数据下载失败" + strErr);
                                return;
                            } else {
                                try {
                                    long size = FileUtil.getFileSize(destDbPath);
                                    // An empty downloaded file is not imported; the record's state
                                    // is set to 3 and saved instead.
                                    if (size == 0) {
                                        cloud.state = 3;
                                        result = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloud, strErr);
                                        if (!result) {
                                            Log.e("haha", "run: " + strErr);
                                        }
                                        return;
                                    }
                                } catch (IOException e) {
                                    Log.e("haha", "synGalleryCloud: 获取文件大小失败："+e.getMessage());
                                    return;
                                }

                                //数据导入
                                bDownloaded = CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(),destDbPath,strErr);
                                if(!bDownloaded){
                                    Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + strErr);
                                    return;
                                }
                            }
                        }
                    }
                }else{
                    // A default message is added only when the failed lookup left no error text of
                    // its own.
                    if(strErr.length() == 0){
                        strErr.append("获取云查询信息失败");
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_TIME:
                    data.getStringExtra("bizId");
                    data.getLongExtra("startTime", 0L);
                    data.getLongExtra("endTime", 0L);
                    data.getBooleanExtra("delDirect", true);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * initView must run before initRecycler, which sets the adapter on recyclerView. initRecycler
     * must run before initLocalData, which calls notifyDataSetChanged on that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_load_layout);

        setTitle(mContext.getResources().getText(R.string.str_task_dataload));
        // getData returns Object, so the stored preference is cast to boolean, with true as the
        // default.
        isVisbleAll = (boolean) SharedPrefrencesUtil.getData(mContext, "user", "task_visible_all", true);

        initView();
        initRecycler();
        initLocalData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**************************************************************************broadcast***************************************************************************************/

    private DczfMsgReceiver mDczfMsgBroadcastReceiver;

    /**
     * Reacts to the "new.msg.dczf" broadcast by reloading through initData, which fetches the
     * newest server message time when online.
     */
    class DczfMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //有新的dczf消息
            initData();
        }
    }

    /**
     * The null check keeps the receiver from being registered twice. unregistBroadcast clears the
     * field so it can be registered again later.
     */
    private void initBroadcast() {
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, new IntentFilter("new.msg.dczf"));
        }
    }

    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    /*********************************************************************************inner implement**********************************************************************/
    private long lastServerDczfMsgTime;

    /**
     * When online with a network, waits 500 ms through a Handler. It then fetches every message
     * for task "6" from time 0 to now, saves them locally and keeps the newest message time in
     * lastServerDczfMsgTime before rebuilding the list. Offline, it rebuilds the list straight
     * from local data.
     */
    private void initData() {
        if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<GwMessage> msgList = new ArrayList<>();
                    boolean bResult = app.getSurveyLogic().getBizTaskMessages("6", 0L, System.currentTimeMillis(), msgList, strErr);
                    if (bResult && CollectionUtil.isNotEmpty(msgList)) {
                        //save to local db
                        UserDbManager.getInstance(mContext).saveTextMessage(msgList, strErr);
                        // Sorts by the time parsed as a long, newest first, so index 0 holds the
                        // newest message. Times that do not parse take the default 0 and sort
                        // last.
                        Collections.sort(msgList, new Comparator<GwMessage>() {
                            @Override
                            public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                long time1 = StringUtil.getLong(o1.time, 0);
                                long time2 = StringUtil.getLong(o2.time, 0);
                                if (time1 > time2)
                                    return -1;
                                else if (time1 < time2)
                                    return 1;
                                else
                                    return 0;
                            }
                        });
                        lastServerDczfMsgTime = StringUtil.getLong(msgList.get(0).time, 0);
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initLocalData();
                        }
                    });
                }
            }, 500);
        } else {
            initLocalData();
        }
    }

    /**
     * Rebuilds bizList from scratch. The local TaskBiz list adds only the entry with id "6", and
     * the break stops the search after the first match. When online with a network, the server's
     * config tasks are then added in a UI callback. The list is sorted by order only after every
     * row is in.
     */
    private void initLocalData() {
        bizList.clear();
        List<TaskBiz> tasks = new ArrayList<>();
        if (GalleryDbManager.getInstance(mContext).queryTaskBizList(tasks, strErr)) {


            for (TaskBiz biz : tasks){
                if("6".equals(biz.getId())){
                    TaskLoadRecord taskLoadRecord = GalleryDbManager.getInstance(mContext).queryTaskLoadRecord(biz.getId(), strErr);
                    if (taskLoadRecord != null) {
                        biz.setSyncTime(taskLoadRecord.getTime());
                    }
                    String id = biz.getId();
                    // The newest server message time from initData is used when present; otherwise
                    // the last such message stored locally supplies it.
                    if ("6".equals(id) && lastServerDczfMsgTime > 0) {
                        biz.setLastMsgTime(lastServerDczfMsgTime);
                    }else{
                        GwMessage dczfLastMsg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
                        if(dczfLastMsg != null){
                            biz.setLastMsgTime(StringUtil.getLong(dczfLastMsg.time,0));
                        }
                    }
                    // Sort order comes from the "SP_BIZ_SETTING" preferences keyed by task id,
                    // with 999 as the default. A negative saved value is also replaced by 999, so
                    // it sorts with the unset entries.
                    biz.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", biz.getId(), 999));
                    if (biz.getOrder() < 0) {
                        biz.setOrder(999);
                    }
                    bizList.add(biz);
                    break;
                }

            }


            // Offline, only the local task is shown. Online, the config task request runs on a
            // worker thread while the shared progressDialog blocks the screen.
            if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                Collections.sort(bizList, new Comparator<BizRoot>() {
                    @Override
                    public int compare(BizRoot o1, BizRoot o2) {
                        return o1.getOrder() - o2.getOrder();
                    }
                });
                adapter.notifyDataSetChanged();
            } else {
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.setTitle("请稍候");
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final List<LownerConfigInfo> cfgInfos = new ArrayList<>();
                        final StringBuffer configErr = new StringBuffer();
                        boolean b = app.getSurveyLogic().getConfigTaskList(cfgInfos, configErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                if (b) {
                                    for (LownerConfigInfo cfgInfo : cfgInfos) {
                                        // With isVisbleAll false, config tasks with zero
                                        // totolTuben are skipped.
                                        if (cfgInfo.totolTuben == 0 && !isVisbleAll) {
                                            continue;
                                        }
                                        // Config tasks use the same order rule, keyed by lowerId.
                                        // loadtime is the last recorded load time, or 0 when no
                                        // record exists.
                                        cfgInfo.setOrder((int) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", cfgInfo.lowerId, 999));
                                        if (cfgInfo.getOrder() < 0) {
                                            cfgInfo.setOrder(999);
                                        }
                                        TaskLoadRecord taskLoadRecord = GalleryDbManager.getInstance(mContext).queryTaskLoadRecord(cfgInfo.lowerId, strErr);
                                        if (taskLoadRecord != null)
                                            cfgInfo.loadtime = taskLoadRecord.getTime();
                                        else
                                            cfgInfo.loadtime = 0L;
                                        bizList.add(cfgInfo);
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "未获取到自定义任务：" + configErr);
                                }
                                // Ascending by order, so for example a row with order 1 comes
                                // before one left at the default 999.
                                Collections.sort(bizList, new Comparator<BizRoot>() {
                                    @Override
                                    public int compare(BizRoot o1, BizRoot o2) {
                                        return o1.getOrder() - o2.getOrder();
                                    }
                                });
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

            }
        } else {
            ToastUtil.showMsg(mContext, strErr.toString());
        }
    }

    /**
     * The adapter wraps bizList itself, not a copy. A row click syncs from time 0 to now for that
     * row's id: the TaskBiz id or the config task's lowerId, or an empty string for any other
     * type. delDirect is always false for a click.
     */
    private void initRecycler() {
        bizList.clear();
        adapter = new TaskLoadAdapter(bizList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                long startTime = 0L;
                long endTime = System.currentTimeMillis();
                String bizId = "";
                if(bizList.get(pos) instanceof TaskBiz){
                    bizId = ((TaskBiz)bizList.get(pos)).getId();
                }else if(bizList.get(pos) instanceof LownerConfigInfo){
                    bizId = ((LownerConfigInfo)bizList.get(pos)).lowerId;
                }
                updateTask(bizId, bizList.get(pos), startTime, endTime, false);
            }


            @Override
            public void onChildItemClick(TaskBiz biz, TaskPrj prj) {

            }
        });
    }


    private void initView() {

        // Vertical list with a divider drawn from R.drawable.trans_divider.
        recyclerView = (RecyclerView) findViewById(R.id.task_load_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(mContext.getResources().getDrawable(R.drawable.trans_divider));
        recyclerView.addItemDecoration(decoration);


        // The support icon is hidden at creation; its click handler calls SobotUtil.startSobot.
        iv_sobot = (ImageView)findViewById(R.id.iv_sobot);
        iv_sobot.setVisibility(View.GONE);
        iv_sobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SobotUtil.startSobot(mContext);
            }
        });
    }


    /**
     * Entry point for a sync. It needs an online login and a live network, and shows a toast and
     * returns without a request if either is missing. The message request runs on a worker thread.
     * The UI callback then either finishes at once (no messages) or saves them locally, sorts them
     * oldest first and applies them through handleTaskData.
     */
    public void updateTask(final String biz, final BizRoot bizOrPrj, final long startTime, final long endTime, final boolean delDirect) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The ProgressDialog is created on demand and set to null once dismissed, so every call
        // shows a new dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Results go into the shared messageList, and success goes into the bResult field,
                // which the UI callback below reads.
                bResult = app.getSurveyLogic().getBizTaskMessages(biz, startTime, endTime, messageList, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }

                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                        } else {
                            // An empty result still records the load time and refreshes the list,
                            // so the row shows the sync as done.
                            if (CollectionUtil.isEmpty(messageList)) {
                               afterFinishUpdate(biz,bizOrPrj,startTime,endTime);
                            } else {
                                UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);

                                // Messages are applied in time order, oldest first, so later
                                // messages for the same item take effect after earlier ones.
                                Collections.sort(messageList, new MessageTimeComparator());
                                //本地按条处理
                                handleTaskData(biz,bizOrPrj,startTime,endTime,delDirect,messageList);
                            }
                        }
                    }
                });
            }
        });
    }
}
