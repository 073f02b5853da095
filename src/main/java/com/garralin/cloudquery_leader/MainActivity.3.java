package com.garralin.cloudquery_leader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DialogUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.WonCanUtil;
import com.garralin.cloudquery_leader.view.ReportNoticeDialog;
import com.garralin.cloudquery_leader.view.TipDialog;
import com.garralin.cloudquery_leader.workmate.PersonAppealActivity;
import com.garralin.cloudquery_leader.workmate.bean.DicBean;
import com.garralin.cloudquery_leader.wyjz.activity.DataSubmitActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import garralin.tdtlibrary.util.NetworkUtil;

import app.db2.RegionDb;
import app.db2.TaskDao;
import app.interest.InterestDb;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import app.db.MissionDbManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen that hosts the map manager and runs startup checks and syncs: region data, task
 * groups, interest points, unsubmitted items and account status.
 */
public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener,ViewTreeObserver.OnGlobalLayoutListener {

    ViewGroup rootView;

    /**
     * Static, so every instance sees the same value; it is false only while an interest point sync
     * is running.
     */
    public static boolean firstLaunch = true;

    private Handler uiHandler;

    private CompositeDisposable disposable;
    private StringBuffer buffer = new StringBuffer();

    private ArrayList<String> missionIds=new ArrayList<>();
    private SurveyApp surveyApp;
    StringBuffer errorLog = new StringBuffer();

    private Looper looper;
    private boolean enabled=true;
    Runnable contentRefreshRunnable;
    Runnable locateTask;
    Runnable keepAliveTask;
    Runnable locationReportTask;
    Handler handler;
    Runnable clearTask;
    private int counter=0;

    /**
     * 地图管理器
     */
    private MapMgr mapMgr;

    public MainController mainController;
    List<ViewGroup> viewGroups = new ArrayList<>();

    private EmptyReceiver emptyReceiver;
    private RevokeReceiver locationStateReceiver;
    private TaskDczfPrj currentDczfPrj;
    private MsgRefreshReceiver msgRefreshReceiver;
    private StateChangeReceiver stateChangeReceiver;

    private FrameLayout frameLayout;
    /**
     * Holds the unsubmitted item count from the last check.
     */
    private int lastFrame;
    private ViewGroup contentView;
    Context context;
    private PubDef.VersionEntity versionEntity;
    private BackButtonReceiver backPressReceiver;

    /**
     * Downloads the region database when it is missing or when the server version is numerically
     * higher than the first line of the local version file.
     */
    private void checkRegionDataUpdate() {
        boolean needDownload = false;
        File newDBFile = new File(SurveyApp.REGION_DB_PATH);
        File versionFile = new File(SurveyApp.REGION_INFO_PATH);
        String NewVersion = versionEntity.version;
        if(newDBFile.exists()){
            String localVersion = RegionDb.readFirstLine(versionFile);
            // Versions compare as doubles; an unparsable or empty string counts as 0.0. E.g.
            // server "2.1" against local "2.0" triggers a download.
            double newVersion_value = StringUtil.getDouble(NewVersion, 0.0);
            double localVersion_value = StringUtil.getDouble(localVersion, 0.0);
            if(newVersion_value > localVersion_value){
                needDownload = true;
            }
        }else{
            needDownload = true;
        }

        if(needDownload){
            String URL = versionEntity.url;
            // With no download URL, an existing database is kept silently; only a missing one
            // leads to an empty version file and the path error dialog.
            if(TextUtils.isEmpty(URL)){
                if(!newDBFile.exists()){
                    RegionDb.writeFile("",versionFile);
                    showRegionDataError(true);
                }
                return;
            }
            // Download runs on a worker thread and gets the new version and version file so both
            // can be written together.
            ThreadUtil.runOnSubThreadC(new RegionDbDownloadTask(MainActivity.this,URL,newDBFile,NewVersion,versionFile));
        }
    }

    private void handleCloudShapeIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String cloudShape = intent.getStringExtra("cloud_shape_wkt");
        // The shape extra is used only with an online login; offline the user gets a toast and no
        // query is added.
        if (cloudShape != null) {
            if (surveyApp.isOnlineLogin() ) {
                mapMgr.addNewCloudQuery(cloudShape);
            }
            else
            {
                ToastUtil.showMsg(context, "离线登录状态，无法新增云查询请求！");
            }
        }
    }

    /**
     * jobNames goes straight into the message text, so it should already be in display form.
     */
    private void showUnsubmittedTubanDialog(String bizId,String jobNames,ConfigTaskInfo taskInfo,ConfigTaskTuban currentTuban) {
        String appendxt = "系统检测到【" + jobNames + "任务】" + "有超过10个图斑未提交，请尽快提交";
        TipDialog curdialogJob = new TipDialog(context,appendxt,
                "成果提交提醒", 2);
        curdialogJob.setButtonText(null, "立即提交");
        curdialogJob.setOnDialogClickListener(new TipDialog.OnDialogClickListener() {

            @Override
            public void onCancelClick(TipDialog highlightDialog) {
                highlightDialog.dismiss();
            }

            @Override
            public void onConfirmClick(TipDialog highlightDialog) {
                highlightDialog.dismiss();
                Intent intent;
                // bizId "6" opens the daily task upload screen with request_code 14; other bizIds
                // need both taskInfo and currentTuban, or the button only closes the dialog.
                if("6".equals(bizId) ) {
                    intent = new Intent(context, TaskUploadActivity.class);
                    intent.putExtra("request_code", 14);
                    intent.putExtra("bizId", bizId);
                    MainActivity.this.startActivity(intent);
                }
                else
                {
                    if (taskInfo != null && currentTuban != null) {
                        intent = new Intent(context, ConfigTaskUploadActivity.class);
                        intent.putExtra("taskInfo", taskInfo);
                        intent.putExtra("taskTuban", currentTuban);
                        intent.putExtra("filterSql", "");
                        context.startActivity(intent);
                    }
                }

            }
        });
        curdialogJob.show();
        curdialogJob.setSize(0.90, 0.32);
    }

    private void checkAccountProsecuted() {
        // Skipped offline or for offline logins; a failed lookup shows nothing.
        if (!ConnectUtil.isNetworkConnected(context)) {
            return;
        }

        if (!surveyApp.isOnlineLogin() ) {
            return;
        }

        StringBuffer suspendReage = new StringBuffer();
        List<DicBean> dicBeans = new ArrayList<>();
        boolean success = surveyApp.getSurveyLogic().findUserProsecuteinfo(null, suspendReage, dicBeans, errorLog);
        if (!success) {
            return ;
        }

        // A non-empty suspend reason means an appeal is already pending; it takes priority over
        // the report reasons and hides the appeal button.
        if (suspendReage.length() > 0 || CollectionUtil.isNotEmpty(dicBeans)) {
            StringBuilder stringBuilder = new StringBuilder();
            List<String> reasons = new ArrayList<>();
            if (suspendReage.length() > 0) {
                stringBuilder.append("解封审核中，请耐心等待！");
            }
            else
            {
                stringBuilder.append("您被举报");
                for (DicBean dicBean : dicBeans) {
                    stringBuilder.append("“").append(dicBean.getText()).append("”").append("、");
                    reasons.add(dicBean.getText());
                }

                // Reaching this branch means dicBeans is non-empty, so at least one trailing "、"
                // exists to drop, e.g. reasons A and B give 您被举报“A”、“B”，该账户已被冻结…
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                stringBuilder.append("，该账户已被冻结，暂停使用。如若使用，请申请解封！");
            }

            ReportNoticeDialog noticeDialog = new ReportNoticeDialog(context, stringBuilder.toString(), null, 3);
            if (reasons.size() > 0) {
                noticeDialog.setReasons(reasons);
            }

            if (suspendReage.length() > 0) {
                noticeDialog.setButtonText("我知道了", null);
            }
            else
            {
                noticeDialog.setButtonText("我知道了", "解封申请");
            }
            noticeDialog.setOnDialogClickListener(new ReportNoticeDialog.OnDialogClickListener() {
                @Override
                public void onAppealClick(ReportNoticeDialog dialog) {
                    PersonAppealActivity.start(context, dicBeans);
                }

                @Override
                public void onConfirmClick(ReportNoticeDialog dialog) {
                    dialog.dismiss();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("password", "");
                    editor.putString("login_token", "");
                    editor.apply();

                    // 清空任务层
                    SharedPrefrencesUtil.saveData(context, "task_layer_filename", "task_layer_key", "");
                    AllConfigTaskInfoHelper.clear();

                    //关闭其他页面
                    ActivityCollector.finishAll();
                    surveyApp.clearDbManager();
                    surveyApp.getSurveyLogic().clearSessions();
                    surveyApp.setCanContinueSendRequest(false);
                    surveyApp.unBindGetuiAlias(surveyApp.getUserID());
                    surveyApp.setNeedBindAlias(true);
                    NIMClient.getService(AuthService.class).logout();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            });
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();
            noticeDialog.setWidth(0.9);
        }
    }

    private void checkUnsubmittedTuban() {

        if (!surveyApp.isOnlineLogin() ) {
            return;
        }

        if (!ConnectUtil.isNetworkConnected(this))
        {
            return;
        }
        // Only when the stored "man" flag is true; it defaults to false when unset.
        boolean isman = (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        if (!isman) {
            return;
        }

        MissionDbManager2 missionDbManager = MissionDbManager2.getInstance(this);
        lastFrame = missionDbManager.getCgMissionNum(errorLog);
        // The prompt appears at 10 or more unsubmitted items; the count stays in lastFrame.
        if (lastFrame >= 10) {
            TipDialog dialog = new TipDialog(
                    MainActivity.this,
                            null, "未提交图斑已达到10个，建议提交！\n(谨防数据丢失)",
                            4);
            dialog.setHighlightText("(谨防数据丢失)");
            dialog.setOnDialogClickListener(new TipDialog.OnDialogClickListener() {
                @Override
                public void onCancelClick(TipDialog highlightDialog) {
                    highlightDialog.dismiss();
                }

                @Override
                public void onConfirmClick(TipDialog highlightDialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, DataSubmitActivity.class);
                    startActivity(intent);
                }
            });
            dialog.setButtonText("稍后提交", "立即提交");
            dialog.show();
            dialog.setSize(0.87, 0.25);
        }
    }

    /**
     * pathIsNull picks between the empty path message and the load failure message.
     */
    final void showRegionDataError(boolean pathIsNull) {
        String content = "区域数据路径为空";
        if(!pathIsNull){
            content = "区域数据未加载成功，请在网络\n较好的条件下重试！";
        }
        TipDialog dialog = new TipDialog(context, null,
                content, 2);
        dialog.setButtonText(null, "退出");
        dialog.setOnDialogClickListener(new TipDialog.OnDialogClickListener() {

            @Override
            public void onCancelClick(TipDialog highlightDialog) {
                highlightDialog.dismiss();
            }

            @Override
            public void onConfirmClick(TipDialog highlightDialog) {
                dialog.dismiss();
                SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                // commit writes synchronously, so the cleared credentials are on disk before all
                // activities finish.
                editor.commit();
                ActivityCollector.finishAll();
                surveyApp.clearDbManager();
                finish();
            }
        });
        // Any dismissal finishes this activity, so the app cannot continue without region data.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.9, 0.23);
    }

    private void syncInterestPoints() {
        if(!surveyApp.isOnlineLogin() || !NetworkUtil.isNetworkConnected(context))
            return;

        // Stays false while the request is outstanding and is set back to true on both success and
        // failure.
        firstLaunch = false;
        // Fetches page 1 with up to 100 points; the subscription is kept in the composite
        // disposable.
        disposable.add(OkhttpUtils.getInstance().getInterestPoints(surveyApp.getSurveyLogic().getUrlPrefix(), 1, 100).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                InterestBeanNet  netbean=JSON.parseObject(s,InterestBeanNet.class);
                // A null parse skips the import, but the map layer is still refreshed.
                if(netbean!=null){
                    InterestDb.getInstance(context).importFromNet(netbean,errorLog);
                }
                firstLaunch = true;
                mapMgr.refreshIntpointsOnMapLayer();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                firstLaunch = true;
                // The error toast appears only when the throwable carries a message.
                if(throwable != null && throwable.getMessage() != null) {
                    Toast.makeText(MainActivity.this.context, "同步收藏点出错：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }
    private void runStartupTasks(){

        // Background loops and data syncs start 500 ms later instead of running inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBackgroundThreads();
                startAlternateLoop();
                startMessageLoop();
                syncTaskGroups();
                synConfigTask();
                syncAllData();
                downloadEumnDb();
                loadGsTdtServices();
            }
        },500);

        // Without GPS the activity finishes and sends the user to the system location settings.
        if(!PhoneUtil.isGPSOpen(context)){
            ToastUtil.showMsg(this,"请手动打开GPS");
            finish();
            Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1);
        }

        boolean ismen = (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        int hasNewAnswer = (int) SharedPrefrencesUtil.getData(context, "user", "hasNewAnswer", 0);
        // The expert reply prompt shows only when the "man" flag is false and hasNewAnswer is
        // exactly 1.
        if (!ismen && hasNewAnswer==1) {//有新回复消息
            DialogUtil.getMessageDialog(MainActivity.this, "有专家回复了你的问题，是否立即查看？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).d(false).q();
        }

        checkUnsubmittedTuban();
        registerReceivers();
        registerActivityResultReceiver();
        syncInterestPoints();
        parseChatIntent(getIntent());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Message 16 reaches the handler one second after startup.
                Message msg = handler.obtainMessage();
                msg.what = 16;
                handler.sendMessage(msg);
            }
        }, 1000);

        handleCloudShapeIntent();
        reportInventedLocations();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyPendingTasks();
                deleteSyncedGalleryRecords();

            }
        }, 500);

        WonCanUtil.getInstance(context).initWonCan();
    }

    //同步任务组
    private void syncTaskGroups() {
        // Network and database work runs off the main thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                List<TaskGroup> serverTaskGroups = new ArrayList<>();
                // The local table is touched only when the server fetch succeeds, so a failed
                // request leaves local groups unchanged.
                if (surveyApp.getSurveyLogic().getMyTaskGroups(serverTaskGroups, errorLog)) {
                    //查询所有本地任务组
                    List<TaskGroup> localTaskGroups = AllConfigTaskInfoHelper.getHelper().getAllTaskGroup();

                    //判断本地任务组的增加及删除
                    List<TaskGroup> needAddTaskToDb = new ArrayList<>();
                    List<TaskGroup> needUpdateTaskToDb = new ArrayList<>();
                    List<TaskGroup> needDelTaskFromDb = new ArrayList<>();

                    //筛选出需要删除的任务
                    for (TaskGroup localTaskGroup : localTaskGroups) {
                        boolean exist = false;
                        for (TaskGroup serverTask : serverTaskGroups) {
                            if (localTaskGroup.id.equals(serverTask.id)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            needDelTaskFromDb.add(localTaskGroup);
                        }
                    }

                    //筛选出需要更新及新增的任务
                    for (TaskGroup serverTask : serverTaskGroups) {
                        boolean exist = false;
                        for (TaskGroup localTaskGroup : localTaskGroups) {
                            if (serverTask.id.equals(localTaskGroup.id)) {
                                exist = true;
                                break;
                            }
                        }
                        if (exist) {
                            //更新任务
                            needUpdateTaskToDb.add(serverTask);
                        } else {
                            //增加任务
                            needAddTaskToDb.add(serverTask);
                        }
                    }

                    //更新到数据库
                    for (TaskGroup needAddTask : needAddTaskToDb) {
                        AllConfigTaskInfoHelper.getHelper().addTaskGroup(needAddTask);
                    }

                    for (TaskGroup needUpdateTask : needUpdateTaskToDb) {
                        AllConfigTaskInfoHelper.getHelper().updateTaskGroup(needUpdateTask);
                    }

                    for (TaskGroup needDelTask : needDelTaskFromDb) {
                        AllConfigTaskInfoHelper.getHelper().deleteTaskGroup(needDelTask.id);
                    }

                    for (TaskGroup task : serverTaskGroups) {
                        AllConfigTaskInfoHelper.getHelper().addTaskGroup(task);
                    }

                    // Every server group that also exists locally lands in the update list, so the
                    // broadcast fires whenever the server returns any known group, not only on
                    // real changes.
                    if (needAddTaskToDb.size() > 0 || needUpdateTaskToDb.size() > 0 || needDelTaskFromDb.size() > 0)
                    {
                        //发送广播
                        sendBroadcast(new Intent("taskgroup.change"));
                    }
                }
            }
        });
    }

    /**
     * Returns the time to start from for bizId: just below the oldest unhandled message, or else
     * the last handled message's time, or 0 when neither has a time.
     */
    private long getOldestUnhandledMessageTime(String bizId) {
        PubDef.GwMessage gwMessageOldest = new PubDef.GwMessage();
        UserDbManager.getInstance(context.getApplicationContext()).getOldestNotHandledTaskBizMessage(bizId, gwMessageOldest, errorLog);
        long oldestMsgTime = 0;
        if (TextUtils.isEmpty(gwMessageOldest.time)) {
            PubDef.GwMessage lastGwMessage = new PubDef.GwMessage();
            UserDbManager.getInstance(context.getApplicationContext()).getLastHandledTaskBizMessage(bizId, lastGwMessage, errorLog);
            if (!TextUtils.isEmpty(lastGwMessage.time)) {
                oldestMsgTime = StringUtil.getLong(lastGwMessage.time, 0);
            }
        } else {
            oldestMsgTime = StringUtil.getLong(gwMessageOldest.time, 0);
            if (oldestMsgTime != 0) {
                // Moving one below the oldest unhandled time keeps that message inside a range
                // starting at the returned value, e.g. "1500" gives 1499; a time that parses to 0
                // stays 0 and never goes negative.
                oldestMsgTime = oldestMsgTime - 1;
            }
        }
        return oldestMsgTime;
    }

    private void deleteSyncedGalleryRecords() {
        if (!surveyApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(context)) {
            return;
        }

        List<OperRecord> records = new ArrayList<>();
        // Stops when loading fails or nothing is queued; the list is read here and the server
        // calls run on a worker thread.
        if (!TaskDao.getInstance(context.getApplicationContext()).loadDelGalleryOperRecords(records, errorLog) || !CollectionUtil.isNotEmpty(records)) {
            return;
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                for (OperRecord record : records) {
                    // The local record is removed only after the server delete succeeds, so failed
                    // ones stay queued for the next run.
                    if (surveyApp.getSurveyLogic().delGalleryFromServer(record.getObjId(), errorLog)) {
                        // Fly results are deleted only for objects that still have typed media.
                        if (TaskDao.getInstance(context.getApplicationContext()).hasTypedMedia(record.getObjId(), errorLog)) {
                            surveyApp.getSurveyLogic().deleteFlyResults(record.getObjId(), errorLog);
                        }

                        TaskDao.getInstance(context.getApplicationContext()).deleteGalleryOperRecords(record.getObjId(), errorLog);
                    }
                }
            }
        });
    }

}
