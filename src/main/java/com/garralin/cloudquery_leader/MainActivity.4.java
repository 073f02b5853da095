package com.garralin.cloudquery_leader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.entity.GwMassageDetail;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import app.db2.TaskDao;

import app.download.FileDownloader;

import h8.l_2;
import h8.o_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import l8.g_2;
import l8.h_2;
import l8.j_2;

import app.location2.LocationOverlay;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener, ViewTreeObserver.OnGlobalLayoutListener {

    private EmptyReceiver emptyReceiver;
    private RevokeReceiver revokeReceiver;

    Context context;

    private SurveyApp surveyApp;
    public MgrRegistry pageManager;

    private TaskLayerRefreshReceiver taskLayerRefreshReceiver;
    private ActivityResultReceiver activityResultReceiver;

    ViewGroup rootView;
    private HighlightMessageDialog confirmDialog;
    DataExportDialog detailView;
    long lastClickTime = 0;
    List<ViewGroup> viewGroups = new ArrayList<>();
    private MapMgr mapMgr;
    private LocationOverlay helper;
    private Handler mainHandler;
    private Handler uiHandler;
    private Looper looper;
    private Thread workerThread;
    private ArrayList<String> missionIds = new ArrayList<>();
    private List<Task> tasks = new ArrayList<>();
    StringBuffer errorLog = new StringBuffer();
    private boolean enabled = true;

    private int counter = 0;

    private io.reactivex.disposables.a_2 disposable;
    private int dbVersion;

    private TaskDczfPrj dczfPrj;
    Handler handler;
    private List<TaskBiz> taskBizList;
    private List<TaskPrj> taskPrjList;
    private List<LandGradeEntity> landGradeList;

    private void downloadEumnDb() {
        File file = new File(PubDef.APP_PATH + File.separator + "EUMN.DB");
        if (!file.exists() && new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB").exists()) {
            if (FileUtil.copyFile(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB",
                    PubDef.APP_PATH + File.separator + "EUMN.DB")) {
                file = new File(PubDef.APP_PATH + File.separator + "EUMN.DB");
            }
        }
        int version = 0;
        if (file.exists()) {
            try {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                if (null != db) {
                    version = db.getVersion();
                    db.close();
                }
            }
            catch (Exception e) {
            }
        }
        File tmpDb = file;
        disposable.b(OkhttpUtils.getInstance().checkUpdate(surveyApp.getSurveyLogic().getUrlPrefix(), version)
                .w(new h_2<String, String>() {
                    @Override
                    public String apply(String ret) throws Exception {
                        JSONObject jsonObject = new JSONObject(ret);
                        jsonObject = jsonObject.getJSONObject("data");
                        if (null != jsonObject) {
                            String url = jsonObject.getString("path");
                            dbVersion = jsonObject.getInt("version");
                            return url;
                        }
                        return null;
                    }
                })
                .m(new j_2<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .n(new h_2<String, o_2<String>>() {
                    @Override
                    public o_2<String> apply(String s) throws Exception {
                        File file = new File(PubDef.APP_PATH + File.separator + "EUMN.DB");
                        if (file.exists()) {
                            file.delete();
                        }
                        boolean ret = FileDownloader.getInstance().downloadBlocking(s,
                                PubDef.APP_PATH, "EUMN.DB",
                                new StringBuffer());
                        if (ret) {
                            return l_2.v(PubDef.APP_PATH + File.separator + "EUMN.DB");
                        }
                        return null;
                    }
                })
                .b(RxJavaUtil.transformerToMain())
                .D(new g_2<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (new File(s).exists()) {
                            SQLiteDatabase db = SQLiteDatabase.openDatabase(tmpDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                            if (null != db) {
                                db.setVersion(dbVersion);
                                db.close();
                            }
                        }
                    }
                }, new g_2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }));
    }

    Runnable cloudQueryTask;

    private void markTimedOutServices(List<CloudService> rptCloudServices, List<CloudService> localCloudServices) {
        ArrayList<String> timeoutIDs = new ArrayList<>();
        for (CloudService cs : rptCloudServices) {
            boolean found = false;
            for (CloudService cs2 : localCloudServices) {
                if (null != cs.id) {
                    if (null != cs2.id && cs.id.equals(cs2.id)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                /*没找到服务状态且提交时间超过5分钟，则认为服务提交失败*/
                try {
                    Date date = Constant.SDF_REQUESTTIME_DB.parse(cs.requestTime);
                    if (null != date && System.currentTimeMillis() - date.getTime() >= 5 * 60 * 1000) {
                        cs.state = 3;
                        boolean res = CloudDbManager.getInstance(context).updateCloudAnalyzeState(cs, errorLog);
                        if (!res) {
                            Log.e("haha", "run: " + errorLog);
                        }
                        if (null != cs.parentId && cs.parentId.equals("-1")) {
                            timeoutIDs.add(cs.id);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (CollectionUtil.isNotEmpty(timeoutIDs)) {
            showExceptionDialog();
            Intent intent = new Intent("cloud.result.none");
            intent.putStringArrayListExtra("ids", timeoutIDs);
            sendBroadcast(intent);
        }
    }

    private int counterGetTaskState;

    Runnable locateTask;
    Runnable locationReportTask;
    Runnable keepAliveTask;

    Runnable clearTask;
    private void startMessageLoop() {
        if (!surveyApp.isOnlineLogin()) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();  //1、初始化Looper
                looper = Looper.myLooper();
                uiHandler = new Handler();
                uiHandler.post(clearTask);
                Looper.loop();  //2、开始循环
            }
        });
        t.start();
    }

    int lastRequestCode;
    int pendingRequestCount;

    int currentProgress;
    boolean isAutoLoading;


    private void onSyncResult(final int requestCode, String taskId, long lastGetTime) {
        if (isAutoLoading){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != detailView && detailView.isShowing()){
                        detailView.updateProgress(currentProgress,lastRequestCode);
                    }
                    if (requestCode == pendingRequestCount){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != detailView && detailView.isShowing()){
                                    detailView.dismiss();
                                }
                            }
                        },500);
                    }
                }
            });
        }
        if (requestCode == pendingRequestCount){
            recordTaskLoad(taskId,lastGetTime);
        }
    }

    private void reportInventedLocations() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String inventedLoc = "";
                SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                boolean isInventedLocation = user.getBoolean("isInventedLocation", false);
                if (isInventedLocation) {
                    String username = user.getString("username", "");
                    String inventedLocationname = user.getString("InventedLocationname", "");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("username", username);
                        if (surveyApp.getCurAreaEntity() != null) {
                            jsonObject.put("countyCode", surveyApp.getCurAreaEntity().countyCode);
                        }
                        jsonObject.put("time", System.currentTimeMillis() );
                        jsonObject.put("InventedLocationName", inventedLocationname);
                        inventedLoc = jsonObject.toString();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean success = surveyApp.getSurveyLogic().reportInventedLocation(1, inventedLoc, errorLog);
                    if (success) {
                        SharedPreferences.Editor edit = user.edit();
                        edit.putBoolean("isInventedLocation", false);
                        edit.commit();
                    }
                    Log.i("test", "reportInventedLocation::" + errorLog.toString());
                }
            }
        }).start();
    }

    private void startAlternateLoop() {
        if (!surveyApp.isOnlineLogin()) {
            return;
        }

        workerThread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare(); // 初始化Looper
                looper = Looper.myLooper();
                mainHandler = new Handler();
                mainHandler.post(cloudQueryTask);
                Looper.loop();  //2、开始循环
            }
        });
        workerThread.start();
    }

    private String buildRegionTimeJson(String taskId){
        List<RegionEntity> infos = new ArrayList<>();
        if (surveyApp.getSurveyLogic().getRegionesByTaskId(taskId, infos, errorLog)) {
            if (CollectionUtil.isNotEmpty(infos)){
                try{
                    JSONArray array = new JSONArray();
                    for (RegionEntity info : infos) {
                        if (!TextUtils.isEmpty(info.getCode())) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("regionCode", StringUtil.getLong(info.getCode(), 0));
                            PubDef.GwMessage gwMessage = new PubDef.GwMessage();
                            UserDbManager.getInstance(context.getApplicationContext()).getLastHandledTaskBizMessageByAreaCode(taskId, info.getCode(), gwMessage, errorLog);
                            jsonObject.put("time", TextUtils.isEmpty(gwMessage.time) ? 0 : StringUtil.getLong(gwMessage.time, 0) );
                            array.put(jsonObject);
                        }
                    }
                    return array.toString();
                }
                catch (Exception e){
                }

            }
        }
        return null;
    }

    private void processGwMessage(final PubDef.GwMessage gwMessage, final Context context) {
        if (gwMessage.type == 3) {
            GwMassageDetail massageDetail = JSON.parseObject(gwMessage.userData, GwMassageDetail.class);
            if (null != massageDetail) {
                /*任务生命周期消息 taskBizName:任务业务类型简称 datadataids：任务数据id
                 * */
                massageDetail.getTaskBizName();
                massageDetail.getDataIds();
            }
            final String tempPath = SurveyApp.TEMP_PATH;
            String filename = null;
            if (!TextUtils.isEmpty(gwMessage.data)) {
                int index = gwMessage.data.lastIndexOf(File.separator);
                if (-1 != index) {
                    filename = gwMessage.data.substring(index + File.separator.length());
                }
            }
            if (TextUtils.isEmpty(filename)) {
                return;
            }
            FileUtil.mkDirs(tempPath);
            final File tempFile = new File(tempPath, filename);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    String obsUrl = surveyApp.getSurveyLogic().getObsUrl(gwMessage.data, errorLog);
                    if (TextUtils.isEmpty(obsUrl)) {
                        obsUrl = gwMessage.data;
                    }
                    boolean ret = surveyApp.getSurveyLogic().downloadSamllFile(tempFile, errorLog, obsUrl);
                    if (ret) {
                        boolean valid = true;
                        try {
                            valid = ParserConfigTaskManager.getInstance().parserTask(gwMessage.bizId, gwMessage.isUpdate, gwMessage.taskMode, gwMessage.action, tempFile.getAbsolutePath(), new ParserConfigTaskManager.ParserCallback() {
                                @Override
                                public void onParsering(ParserConfigTaskManager.ParserProgress process, int progress, int taskIndex) {

                                }
                            });
                            UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(gwMessage.id, valid, errorLog);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorLog.append(e.getMessage());
                            return;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(gwMessage.bizId) == null) {
                                return;
                            }
                            int value = (int) SharedPrefrencesUtil.getData(MainActivity.this.context, "SP_BIZ_SETTING", gwMessage.bizId, -9);
                            if (value == -9) {
                                SharedPrefrencesUtil.saveData(MainActivity.this.context, "SP_BIZ_SETTING", gwMessage.bizId, 999);
                            }
                            sendBroadcast(new Intent("new.msg.config"));
                            Intent intent = new Intent("task.change");
                            intent.putExtra("isAdd", true);
                            intent.putExtra("bizid", gwMessage.bizId);
                            MainActivity.this.context.sendBroadcast(intent);
                        }
                    });
                }
            });
        }
        else if (gwMessage.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()
                && "6".equals(gwMessage.bizId)) {
            final String tempPath = SurveyApp.TEMP_PATH;
            String filename = null;
            if (!TextUtils.isEmpty(gwMessage.data)) {
                int index = gwMessage.data.lastIndexOf(File.separator);
                if (-1 != index) {
                    filename = gwMessage.data.substring(index + File.separator.length());
                }
            }
            if (TextUtils.isEmpty(filename)) {
                return;
            }
            FileUtil.mkDirs(tempPath);
            final File tempFile = new File(tempPath, filename);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    String obsUrl = surveyApp.getSurveyLogic().getObsUrl(gwMessage.data, errorLog);
                    if (TextUtils.isEmpty(obsUrl)) {
                        obsUrl = gwMessage.data;
                    }
                    boolean ret = surveyApp.getSurveyLogic().downloadSamllFile(tempFile, errorLog,obsUrl);
                    if (ret) {
                        boolean validImport = true;
                        ArrayList<String> taskIds = new ArrayList<>();
                        ArrayList<String> taskTypes = new ArrayList<>();
                        ArrayList<Gallery> galleryList = new ArrayList<>();
                        validImport = TaskDao.getInstance(MainActivity.this.context).importDczfTask(tempFile.getAbsolutePath(), null, taskTypes, taskIds, galleryList, errorLog);
                        UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(gwMessage.id, true, errorLog);
                        if (validImport && (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(taskTypes))) {
                            Intent intent = new Intent("task.change");
                            intent.putExtra("isAdd", true);
                            intent.putStringArrayListExtra("taskIds", taskIds);
                            intent.putStringArrayListExtra("taskTypes", taskTypes);
                            intent.putExtra("bizid", gwMessage.bizId);
                            MainActivity.this.context.sendBroadcast(intent);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcast(new Intent("new.msg.dczf"));
                        }
                    });
                }
            });
        }
    }

    StringBuffer messageBuffer;

    private void startTaskSync(final List<PubDef.GwMessage> gwMessages, boolean isAutoSync) {
        if (isAutoLoading){
            if (null == detailView){
                detailView = new DataExportDialog(context);
            }
            detailView.setShowTitleBar(false);
            detailView.setUploading(false);
            detailView.setCancelable(false);
            detailView.setCanceledOnTouchOutside(false);
            if (lastRequestCode > 1000){
                detailView.setDescription("任务同步数据较大，请耐心等待...");
            }else {
                detailView.setDescription("任务数据正在同步，请等待...");
            }
            if (!detailView.isShowing()){
                detailView.show();
            }
            if (lastRequestCode > 1000){
                detailView.setDescription("任务同步数据较大，请耐心等待...");
            }else {
                detailView.setDescription("任务数据正在同步，请等待...");
            }
            detailView.setCancelVisible(false);
            detailView.updateProgress(0,100);
        }
        messageBuffer.setLength(0);
        ThreadUtil.runOnSubThreadC(new MessageProcessor(this, gwMessages));
    }

    private void broadcastChatDeleted(PubDef.GwMessage msg) {
        boolean result = ChatDbManager.getInstance(context).deleteMediaLocalPath(msg.data, errorLog);
        if (result) {
            ChatDbManager.getInstance(context).deleteBasicByID(msg.data, errorLog);
        }
        Intent intent = new Intent();
        intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
        intent.putExtra("chat_id", msg.data);
        context.sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.setAction("BROADCAST_NEW_GROUP");
        context.sendBroadcast(intent2);
    }


    private PubDef.VersionEntity versionEntity;

    @TargetApi(18)
    private void enableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


    private void initMitavanSdk() {
        String token = (String) SharedPrefrencesUtil.getData(context, "user", "access_token", "");
        String jy_userName = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        h6.a_2 options = new h6.a_2();
        options.i(token)
                .h(jy_userName)
                .g("https://server.example:5443")
                .f("YOUR_APP_ID");
        com.mitavan.landcloud.module.h_2.i(options, isSuccess -> {
            saveJinAoInitState(isSuccess);
        });
    }


    private void saveJinAoInitState(Boolean success) {
        LogUtils.e("ssss", "今奥初始化:" + success);
        SharedPrefrencesUtil.saveData(context, "user", "initJinAoSdk", success);
    }

    List<String> historyList;
    int columnCount;
    protected String[] permissions;
    private boolean checkPermissions() {
        historyList.clear();
        for (int i = 0; i < permissions.length; i++) {
            int checkInfo = androidx.core.content.a_2.a(context, permissions[i]);
            if (checkInfo != PackageManager.PERMISSION_GRANTED) {
                historyList.add(permissions[i]);
            }
        }
        if (historyList.isEmpty()) {
            runStartupTasks();
            return true;
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    historyList.toArray(new String[historyList.size()]), columnCount);
            return false;
        }
    }

    private void startBackgroundThreads() {
        new Thread(locateTask).start();
        new Thread(locationReportTask).start();
        new Thread(keepAliveTask).start();
    }

    private void initBizSettings() {
        int[] settings = new int[]{-77};
        String[] bizids = new String[]{
                "33472b7e-410e-426d-b09e-6ffa72257e35"
                , "4dceed7b-e30d-4ac1-82f6-0375c93a5be9"
                , "befb26a0-0128-4b23-9770-35d85d6e4a0d"
                , "e8e8b6ec-f114-435c-b01c-8ccb562e08e8"
                , "057091df-5c02-492f-bf4a-3d5a2095b51c"
                , "337b96b6-65c6-4293-8954-0114f6433fd2"
                , "7165c5ec-d7f7-4bcb-b25c-7c78204326c3"
        };
        for (int i = 0; i < bizids.length; i++) {
            String bizid = bizids[i];
            int status = settings[0];
            int flag = (int) SharedPrefrencesUtil.getData(context, "user", "invisible" + surveyApp.getUserID(), 0);
            if (flag == 0) {
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", bizid, status);
            }
            int oldSMS = (int) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", bizid, 999);
            if (oldSMS == 999) {
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", bizid, status);
            }
        }
        SharedPrefrencesUtil.saveData(context, "user", "invisible" + surveyApp.getUserID(), 1);
    }

}
