/*
 * Shows one pushed work message and lets the user act on it according to its type, action and
 * bizId. onCreate fills the time, icon and content views, decides whether the action button
 * appears, and writes the message's status to the user database on a background thread. The button
 * downloads one data file and imports it as a config task (type 3) or as daily task data; for
 * bizId "6" it instead opens a time-range picker. The picker's result fetches that business's task
 * messages, stores and sorts them, deletes the tasks they revoke and imports each assigned file.
 * Network and database work runs on sub-threads and reports back on the UI thread, and all paths
 * share the success flag, the errorMsg buffer, galleryList and the progress counters.
 */
package com.garralin.cloudquery_leader.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskChooseTimeActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.workmate.PersonReportDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.db2.TaskDao;
import download.DownloadListener;
import download.FileDownloader;

/**
 * Each import path adds galleries to galleryList, and the cloud query results for those galleries
 * are then fetched and stored locally.
 */
public class MessageDetailActivity extends BaseActivity {
    /**
     * Read from the "message" extra in onCreate. isHandled is set here only after the user
     * database records the message as handled.
     */
    private PubDef.GwMessage message;
    private ImageView typeIcon;
    private TextView timeView;
    private TextView contentView;
    private Button operButton;

    /**
     * Formats message.time, which onCreate parses as a millisecond count.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Built lazily by loadBizTaskMessages and set back to null when dismissed, so each fetch gets
     * a new dialog.
     */
    ProgressDialog waitDialog;
    /**
     * Filled by getBizTaskMessages, then saved, sorted by time and handed to syncTaskMessages.
     */
    List<PubDef.GwMessage> messageList = new ArrayList<>();

    /**
     * Progress dialog for the batch sync. It is created once and reused by later syncs.
     */
    DataExportDialog loadDialog;
    /**
     * Placeholder that stays above any real index until syncTaskMessages sets the number of assign
     * messages. updateImportProgress treats index == totalCount as completion.
     */
    int totalCount = 99999999;
    /**
     * Counts the assign messages processed so far, successful or not, on the sync thread.
     */
    int doneCount = 0;

    /**
     * Output list that TaskDao imports fill. The requestId of each entry drives
     * synGalleryCloudByRequestId.
     */
    List<Gallery> galleryList = new ArrayList<>();

    /**
     * Written on worker threads and read in the UI-thread callbacks that follow them.
     */
    boolean success = true;
    /**
     * Error text buffer passed to every DAO and logic call in this activity. Callees append to it,
     * so it may hold text from earlier calls.
     */
    StringBuffer errorMsg = new StringBuffer();

    /**
     * The message travels as a Serializable extra under "message", the key onCreate reads back, so
     * callers should open this screen through this method.
     */
    public static void start4(Context context, PubDef.GwMessage message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String bizId = data.getStringExtra("bizId");
                    long startTime = data.getLongExtra("startTime", 0);
                    long endTime = data.getLongExtra("endTime", 0);
                    boolean delDirect = data.getBooleanExtra("delDirect", true);


                    loadBizTaskMessages(bizId, startTime, endTime, delDirect);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        Bundle bd = getIntent().getExtras();
        message = (PubDef.GwMessage) bd.getSerializable("message");

        setTitle(message.title);
        tvTitle.setTextSize(16);

        timeView = this.findViewById(R.id.activity_message_detail_tv_time);
        typeIcon = this.findViewById(R.id.activity_message_detail_iv);
        contentView = this.findViewById(R.id.activity_message_detail_tv_content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        operButton = (Button) this.findViewById(R.id.activity_message_detail_oper);

        // message.time holds epoch milliseconds as text and is formatted with timeFormat for
        // display.
        long time = StringUtil.getLong(message.time);
        timeView.setText(timeFormat.format(new Date(time)));

        // Types 1 and 4 get their own icons. Any other type keeps the icon set by the layout.
        switch (message.type) {
            case 1:
                typeIcon.setImageResource(R.drawable.icon_message_mass);
                break;
            case 4:
                typeIcon.setImageResource(R.drawable.icon_message_single);
                break;
        }

        if (TextUtils.isEmpty(message.content)) {
            contentView.setText("");
        } else {
            // Type 8 content is shown unchanged. For other types each full-width comma becomes a
            // line break, so "a，b" shows as two lines.
            contentView.setText(8 == message.type ? message.content : message.content.replace("，", "\n"));
        }

        // Only messages of type 8 with action 1 react to a tap. They fetch report details keyed by
        // message.data on a sub-thread, then open PersonReportDetailActivity or show the error.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (message.type == 8 && message.action == 1) {
                    // The progress dialog is built on the first tap and reused on later taps.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mContext);
                        Common.SetProgressDialog(progressDialog, 0);
                    }

                    progressDialog.setTitle("获取数据中");
                    progressDialog.show();

                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            AppealBean appealBean = new AppealBean();
                            // rowRet and appealBean are effectively final, so the UI runnable
                            // below can read them once the fetch returns.
                            boolean rowRet = app.getSurveyLogic().getProsecuteInfo(message.data, appealBean, errorMsg);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    if (!rowRet) {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取举报信息失败：" + errorMsg.toString());
                                    } else {
                                        PersonReportDetailActivity.start(mContext, appealBean);
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });

        // Hidden by default. For bizId "6" the button always shows. Otherwise it shows for a type
        // 2 ACTION_ASSIGN message, or a type 3 message, only when data is non-empty and the
        // message is not yet handled. For example, a handled type 2 assign message keeps the
        // button hidden.
        operButton.setVisibility(View.GONE);
        if ("6".equals(message.bizId)) {
            operButton.setVisibility(View.VISIBLE);
            operButton.setText("去更新");
        } else {
            if (message.type != 2 || message.action != PubDef.MessageAction.ACTION_ASSIGN || TextUtils.isEmpty(message.data) || message.isHandled) {
                if (message.type == 3 && !TextUtils.isEmpty(message.data) && !message.isHandled) {
                    operButton.setVisibility(View.VISIBLE);
                    operButton.setText("立即加载");
                }
            } else {
                operButton.setVisibility(View.VISIBLE);
                operButton.setText("立即加载");
            }
        }

        // The dispatch matches the visibility rules: bizId "6" opens the time picker with request
        // code 1, type 3 imports a config task, and any other visible case imports task data.
        operButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("6".equals(message.bizId)) {
                    DailyTaskChooseTimeActivity.activityStartForResult(m_Activity, message.bizId, 1);
                } else {
                    if (message.type == 3) {
                        importConfigTask();
                    } else {
                        importTaskData();
                    }
                }

            }
        });

        // Runs as soon as the screen opens. Messages with bizId "6" update the dczf task message
        // status, and every other message updates its own id. Both pass false.
        new Thread() {
            @Override
            public void run() {
                if ("6".equals(message.bizId)) {
                    UserDbManager.getInstance(mContext).setDczfTaskMessageStatus(false, errorMsg);
                } else {
                    UserDbManager.getInstance(m_Activity).setMessageStatus(message.id, false, errorMsg);
                }
            }
        }.start();

    }

    /**
     * Needs an online login and a network connection. The local file name is the text after the
     * last separator of message.data, so "a/b/task.zip" gives "task.zip". Data with no separator,
     * or with a separator at the end, gives no name and stops with a toast.
     */
    private void importConfigTask() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String downloadPath = SurveyApp.TEMP_PATH;
        String fileName = null;
        if (!TextUtils.isEmpty(message.data)) {
            int lastPath = message.data.lastIndexOf(File.separator);
            if (lastPath != -1) {
                fileName = message.data.substring(lastPath + File.separator.length());
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showMsg(mContext, "数据文件路径错误：" + message.data);
            return;
        }

        FileUtil.mkDirs(downloadPath);
        File file = new File(downloadPath, fileName);
        // Removes any earlier copy in the temp directory so the downloader writes a fresh file.
        if (file.exists()) {
            file.delete();
        }

        // Not cancelable, so the back key cannot close it while the download and parse are in
        // progress.
        DataExportDialog dialog = new DataExportDialog(mContext);
        dialog.setDescription("数据加载中...");
        dialog.setTitle("任务加载");
        dialog.setCancelable(false);
        dialog.show();

        // The download URL comes from getObsUrl. Progress, errors and completion come back through
        // the listener, and completion starts the parse on a sub-thread.
        FileDownloader down = new FileDownloader(app.getSurveyLogic().getObsUrl(message.data, errorMsg), downloadPath, fileName, new DownloadListener() {
            @Override
            public void updateProgress(int id, long total, long progress) {
                dialog.updateProgress(Integer.parseInt("" + progress), Integer.parseInt("" + total));
            }

            @Override
            public void onError(String result) {
                // The error toast and the dismiss are posted to the UI thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "数据加载失败:" + result);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinished() {
                dialog.updateDescription("数据导入中...");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parses the downloaded file with the message's bizId, isUpdate,
                            // taskMode and action. Any exception counts as failure, and its
                            // message goes to the user.
                            ParserConfigTaskManager.getInstance().parserTask(message.bizId, message.isUpdate, message.taskMode, message.action, file.getAbsolutePath());
                            success = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // errorMsg is one buffer shared by every operation in this activity,
                            // so it is cleared before the import error is recorded.
                            errorMsg.setLength(0);
                            errorMsg.append(e.getMessage());
                            success = false;
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();

                                if (success) {
                                    ToastUtil.showMsg(mContext, "数据加载成功！");
                                    // The in-memory flag is set and the button hidden only when
                                    // the database update succeeds. A failed update leaves the
                                    // button visible so the user can retry.
                                    boolean ret = UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, errorMsg);
                                    if (ret) {
                                        message.isHandled = true;
                                        operButton.setVisibility(View.GONE);
                                    } else {
                                        ToastUtil.showMsg(mContext, "消息状态更新失败：" + errorMsg);
                                    }
                                } else {
                                    ToastUtil.showMsg(mContext, "数据导入失败：" + errorMsg.toString());
                                }
                            }
                        });
                    }
                });
            }
        });

        down.start();
    }

    /**
     * Strips '-', ' ' and ':' and compares the remaining text character by character. Thus "1-2
     * 3:4" compares as "1234". This matches time order only when both strings have the same length
     * and field layout.
     */
    class MessageTimeComparator implements Comparator<PubDef.GwMessage> {

        public int compare(PubDef.GwMessage objectA, PubDef.GwMessage objectB) {
            return objectA.time.replace("-", "").replace(" ", "").replace(":", "").compareTo(objectB.time.replace("-", "").replace(" ", "").replace(":", ""));
        }
    }

    /**
     * Checks, file naming and download work as in importConfigTask. Before the file is imported,
     * revoked tasks are queried, and the result is broadcast to listeners of "task.change".
     */
    private void importTaskData() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String downloadPath = SurveyApp.TEMP_PATH;
        String fileName = null;
        if (!TextUtils.isEmpty(message.data)) {
            int lastPath = message.data.lastIndexOf(File.separator);
            if (lastPath != -1) {
                fileName = message.data.substring(lastPath + File.separator.length());
            }
        }

        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.showMsg(mContext, "数据文件路径错误：" + message.data);
            return;
        }

        FileUtil.mkDirs(downloadPath);
        File file = new File(downloadPath, fileName);
        if (file.exists()) {
            file.delete();
        }

        DataExportDialog dialog = new DataExportDialog(mContext);
        dialog.setDescription("数据加载中...");
        dialog.setTitle("任务加载");
        dialog.setCancelable(false);
        dialog.show();

        // fileName is assigned twice above, so it is not effectively final. This copy lets the
        // listener's anonymous classes read it.
        String importFileName = fileName;
        FileDownloader down = new FileDownloader(app.getSurveyLogic().getObsUrl(message.data, errorMsg), downloadPath, fileName, new DownloadListener() {
            @Override
            public void updateProgress(int id, long total, long progress) {
                dialog.updateProgress(Integer.parseInt("" + progress), Integer.parseInt("" + total));
            }

            @Override
            public void onError(String result) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtil.showMsg(mContext, "数据加载失败:" + result);
                    }
                });
            }

            @Override
            public void onFinished() {
                dialog.updateDescription("数据导入中...");
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Filled by getRevokeTask and passed to importDailyTask alongside the
                        // downloaded file.
                        List revokeList = new ArrayList<>();
                        // A failed revoke query ends the import, so the message stays unhandled
                        // and revoked tasks are not imported as new.
                        if (!app.getSurveyLogic().getRevokeTask(revokeList, errorMsg)) {
                            Log.e("haha", "获取撤销图斑失败：" + errorMsg);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtil.showMsg(mContext, "数据导入失败：" + errorMsg);
                                }
                            });
                            return;
                        }

                        // Output lists that importDailyTask fills with the ids, types and business
                        // ids of the tasks it adds.
                        List<String> taskIdList = new ArrayList<>();
                        List<String> taskTypeList = new ArrayList<>();
                        List<String> bizIdList = new ArrayList<>();

                        // The path is built the same way as the File the downloader wrote to, from
                        // downloadPath, the separator and the file name. The shared error buffer is
                        // cleared first, so a failed import shows its own error.
                        errorMsg.setLength(0);
                        boolean rowRet = TaskDao.getInstance(mContext).importDailyTask(downloadPath + File.separator + importFileName,
                                "" + message.taskOrigType, message.taskOrigId, revokeList, taskIdList, taskTypeList, bizIdList, galleryList, errorMsg);

                        // Runs on this sub-thread for every gallery now in the shared galleryList,
                        // before the result is posted to the UI thread.
                        for (Gallery gallery : galleryList) {
                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();

                                if (!rowRet) {
                                    ToastUtil.showMsg(mContext, "数据导入失败：" + errorMsg.toString());
                                } else {
                                    // A broadcast goes out only when the import added something.
                                    // It carries isAdd, the task ids and types, and only the first
                                    // business id.
                                    if (CollectionUtil.isNotEmpty(taskIdList) || CollectionUtil.isNotEmpty(taskTypeList) || CollectionUtil.isNotEmpty(bizIdList)) {
                                        Intent intent = new Intent("task.change");
                                        intent.putExtra("isAdd", true);
                                        // The casts hold because the lists were created as
                                        // ArrayList above.
                                        intent.putStringArrayListExtra("taskIds", (ArrayList<String>) taskIdList);
                                        intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) taskTypeList);
                                        if (CollectionUtil.isNotEmpty(bizIdList)) {
                                            intent.putExtra("bizid", bizIdList.get(0));
                                        }
                                        mContext.sendBroadcast(intent);
                                    }

                                    ToastUtil.showMsg(mContext, "数据加载成功！");
                                    boolean ret = UserDbManager.getInstance(mContext).updateMessageHandle(message.id, true, errorMsg);
                                    if (ret) {
                                        message.isHandled = true;
                                        operButton.setVisibility(View.GONE);
                                    } else {
                                        ToastUtil.showMsg(mContext, "消息状态更新失败：" + errorMsg);
                                    }
                                }
                            }
                        });
                    }
                });


            }
        });

        down.start();
    }


    /**
     * Records the synced time range with the current time as the load time, and gives the business
     * that same load time. Both DAO calls report through errorMsg only, and the completion toast
     * follows either way, so this must run on the UI thread.
     */
    final void saveLoadRecord(String bizId, long startTime, long endTime) {
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId(bizId);
        record.setStartTime(startTime);
        record.setEndTime(endTime);
        record.setTime(System.currentTimeMillis());

        TaskDao.getInstance(mContext).saveTaskLoadRecord(record, errorMsg);

        TaskDao.getInstance(mContext).updateBizLoadTime(bizId, record.getTime(), errorMsg);

        ToastUtil.showMsg(mContext, "数据更新完成");
    }

    /**
     * Replays the fetched messages in two phases on a sub-thread. First, the ids listed by every
     * delete message are removed. Then each assign file is downloaded and imported. The dialog
     * counts assign messages, and completion saves the load record.
     */
    final void syncTaskMessages(String bizId, long startTime, long endTime, boolean delDirect, List<PubDef.GwMessage> messages) {
        if (loadDialog == null) {
            loadDialog = new DataExportDialog(mContext);
        }

        loadDialog.setShowTitleBar(false);
        loadDialog.setUploading(true);
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.setDescription("数据更新中");
        loadDialog.show();
        loadDialog.setCancelVisible(false);
        // Reset before the first progress call. Otherwise a previous sync that ended with
        // totalCount 0 would make index 0 look complete, closing the dialog and saving the record
        // at once.
        totalCount = 99999999;
        // Index 0 against the placeholder total only updates the dialog and never triggers
        // completion.
        updateImportProgress(0, bizId, startTime, endTime);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Ids are gathered from all delete messages without duplicates, so data "a,b" and
                // "b,c" give [a, b, c].
                List<String> bizTaskIds = new ArrayList<>();
                //删除任务
                for (PubDef.GwMessage message : messages) {
                    if (message.action == PubDef.MessageAction.ACTION_MISSION_DEL) {
                        if (!TextUtils.isEmpty(message.data)) {
                            String remoteIds[] = message.data.split(",");
                            if (remoteIds != null && remoteIds.length > 0) {
                                for (int i = 0; i < remoteIds.length; i++) {
                                    if (!bizTaskIds.contains(remoteIds[i])) {
                                        bizTaskIds.add(remoteIds[i]);
                                    }
                                }
                            }
                        }
                    }
                }

                if (CollectionUtil.isNotEmpty(bizTaskIds)) {
                    // delDirect is passed straight from the picker's result. A "task.change"
                    // broadcast without isAdd goes out only when the deletion succeeds.
                    boolean ret = TaskDao.getInstance(mContext).deleteDczfWebInfo(bizTaskIds, delDirect, errorMsg);
                    if (ret) {
                        Intent intent = new Intent("task.change");
                        intent.putExtra("bizid", bizId);
                        mContext.sendBroadcast(intent);
                    }
                }

                //新增电子盯防任务
                List<PubDef.GwMessage> addList = new ArrayList<>();
                for (PubDef.GwMessage message : messages) {
                    if (message.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN) {
                        if (!TextUtils.isEmpty(message.data))
                            addList.add(message);
                    }
                }

                totalCount = addList.size();
                doneCount = 0;
                // With nothing to add, no progress call can reach the total, so the dialog is
                // closed and the record saved here directly.
                if (totalCount == 0) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadDialog != null) {
                                loadDialog.dismiss();
                            }

                            saveLoadRecord(bizId, startTime, endTime);
                        }
                    });

                } else {
                    String fileName;
                    String tempPath;

                    for (PubDef.GwMessage gwMessage : addList) {
                        // The temp path and file name are rebuilt for each message, the same way
                        // as in importConfigTask.
                        tempPath = SurveyApp.TEMP_PATH;
                        fileName = null;

                        if (!TextUtils.isEmpty(gwMessage.data)) {
                            int lastPath = gwMessage.data.lastIndexOf(File.separator);
                            if (lastPath != -1) {
                                fileName = gwMessage.data.substring(lastPath + File.separator.length());
                            }
                        }

                        if (!TextUtils.isEmpty(fileName)) {
                            FileUtil.mkDirs(tempPath);
                            File file = new File(tempPath, fileName);
                            if (file.exists()) {
                                file.delete();
                            }

                            // getObsUrl's result is used when non-empty. Otherwise the message's
                            // own data is used as the URL.
                            String url = app.getSurveyLogic().getObsUrl(gwMessage.data, errorMsg);
                            if (TextUtils.isEmpty(url)) {
                                //获取不到OBS地址时直接使用原地址
                                url = gwMessage.data;
                            }

                            // Downloads synchronously on this sync thread before the file is
                            // imported.
                            boolean ret = app.getSurveyLogic().downloadSamllFile(file, errorMsg, url);

                            // Every message raises doneCount exactly once, whether the download
                            // fails, the import fails, the name is empty or the import succeeds.
                            // The last one therefore reaches totalCount and closes the dialog.
                            if (!ret) {
                                doneCount++;
                                updateImportProgress(doneCount, bizId, startTime, endTime);
                                continue;
                            } else {
                                List<String> taskIds = new ArrayList<>();
                                List<String> taskTypes = new ArrayList<>();

                                // The deleted ids go into the import too. In this call the types
                                // list comes before the ids list.
                                ret = TaskDao.getInstance(mContext).importDczfTask(tempPath + File.separator + fileName, bizTaskIds,
                                        taskTypes, taskIds, galleryList, errorMsg);

                                // Repeats the cloud sync for the whole shared galleryList after
                                // each file's import.
                                for (Gallery gallery : galleryList) {
                                    synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                                }

                                if (!ret) {
                                    doneCount++;
                                    updateImportProgress(doneCount, bizId, startTime, endTime);
                                    continue;
                                } else {
                                    // Added tasks are broadcast with the picker's bizId rather
                                    // than an id taken from the file.
                                    if (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(taskTypes)) {
                                        Intent intent = new Intent("task.change");
                                        intent.putExtra("isAdd", true);
                                        intent.putStringArrayListExtra("taskIds", (ArrayList<String>) taskIds);
                                        intent.putStringArrayListExtra("taskTypes", (ArrayList<String>) taskTypes);
                                        intent.putExtra("bizid", bizId);
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                            }
                        }

                        doneCount++;

                        updateImportProgress(doneCount, bizId, startTime, endTime);
                    }


                }
            }
        });

    }

    /**
     * Posts to the UI thread. totalCount is read when the runnable runs, not when it is posted.
     * With three assign messages, the calls with 1 and 2 only move the bar, and the call with 3
     * closes the dialog after 500 ms and saves the load record.
     */
    final void updateImportProgress(int index, String bizId, long startTime, long endTime) {
        //批量导入
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadDialog != null) {
                    loadDialog.updateProgress(index, totalCount);
                }

                //完成
                if (index == totalCount) {
                    //延迟500ms后关闭并保存加载记录
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadDialog != null) {
                                loadDialog.dismiss();
                            }

                            saveLoadRecord(bizId, startTime, endTime);
                        }
                    }, 500);
                }
            }
        });
    }



    /**
     * Acts only on a non-empty cloudId that is not yet stored locally. It fetches the cloud
     * record, links it to taskId with type 2 and state 0, and stores it. It then downloads the
     * record's database file to CLOUD_TEMP_PATH/<id>.db and imports it, or sets state 3 when the
     * file is empty. Failures are logged or left in errorMsg and never thrown.
     */
    private void synGalleryCloud(String cloudId, String taskId) {
        //本地没有则入库
        if (!TextUtils.isEmpty(cloudId) && !CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, errorMsg)) {
            //下载云端记录，并直接更新
            CloudService cloudService = app.getSurveyLogic().getCloudResultById(cloudId, errorMsg);

            if (cloudService == null) {
                // Adds a default error only when the fetch left the buffer empty.
                if (errorMsg.length() == 0) {
                    errorMsg.append("获取云查询信息失败");
                }

                return;
            }

            cloudService.type = 2;
            cloudService.state = 0;
            cloudService.missionId = taskId;

            // A failed insert is logged, but the download and import below still run.
            boolean ret = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, errorMsg);
            if (!ret) {
                Log.e("haha", "synGalleryCloud : " + errorMsg);
                errorMsg.append("云查询写入失败");
            }

            // An empty url or the literal text "null" triggers a fresh lookup by requestId and
            // tag. If that is also empty, the method stops with the record stored but no data
            // file.
            if (!(!TextUtils.isEmpty(cloudService.url) && !"null".equals(cloudService.url))) {
                //地址为空时重新获取下载地址
                cloudService.url = app.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, errorMsg);
                if (TextUtils.isEmpty(cloudService.url)) {
                    return;
                }
            }

            //下载云查询数据库文件
            boolean downRet = app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, errorMsg);
            if (!downRet) {
                Log.e("haha", "synGalleryCloud downloadCloudResult: " + errorMsg);
            } else {
                // Checks that the file exists even after a reported success, because the import
                // reads it from this fixed path.
                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                    Log.e("haha", "synGalleryCloud: 数据下载失败" + errorMsg);
                } else {
                    long fileSize = 0;
                    try {
                        fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                    } catch (IOException e) {
                        Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                        return;
                    }

                    // A zero-byte file is not imported. The record's state is set to 3 instead.
                    if (fileSize == 0) {
                        //文件为空，更新分析状态
                        cloudService.state = 3;

                        if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, errorMsg)) {
                            Log.e("haha", "run: " + errorMsg);
                        }
                    } else {
                        //导入到数据库
                        boolean importRet = CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", errorMsg);
                        if (!importRet) {
                            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + errorMsg);
                        }
                    }
                }
            }
        }

    }

    /**
     * Skips an empty requestId or a failed lookup without raising anything, so the error is left
     * only in errorMsg. Each cloud service found is synced against the same taskId.
     */
    final void synGalleryCloudByRequestId(String requestId, String taskId) {
        //获取云查询信息
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        List<CloudService> cloudServices = new ArrayList<>();
        if (!app.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudServices, errorMsg)) {
            return;
        }

        if (CollectionUtil.isEmpty(cloudServices)) {
            return;
        }

        for (CloudService cloudService : cloudServices) {
            synGalleryCloud(cloudService.id, taskId);
        }
    }

    /**
     * Called with the picker's result. It needs an online login and a network connection, fetches
     * the business's messages for the range on a sub-thread, and handles the outcome on the UI
     * thread.
     */
    public void loadBizTaskMessages(String bizId, long startTime, long endTime, boolean delDirect) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (waitDialog == null) {
            waitDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(waitDialog, 0);

        waitDialog.setTitle("数据获取中");
        waitDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                success = app.getSurveyLogic().getBizTaskMessages(bizId, startTime, endTime, messageList, errorMsg);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                            // Cleared after dismiss so the next call builds a new dialog.
                            waitDialog = null;
                        }

                        if (!success) {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + errorMsg);
                        } else {
                            // With no messages there is nothing to replay, so only the load record
                            // is saved.
                            if (CollectionUtil.isEmpty(messageList)) {
                                //保存本次加载记录
                                saveLoadRecord(bizId, startTime, endTime);
                            } else {
                                UserDbManager.getInstance(mContext).saveTextMessage(messageList, errorMsg);

                                //对同步到的消息按时间排序
                                MessageTimeComparator comparator = new MessageTimeComparator();
                                // Sorting by time makes the assign files download and import
                                // oldest first. Deletions still run before any import.
                                Collections.sort(messageList, comparator);

                                syncTaskMessages(bizId, startTime, endTime, delDirect, messageList);
                            }
                        }
                    }
                });
            }
        });
    }
}
