package com.garralin.cloudquery_leader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GsTdtServiceBean;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SdImgServiceBean;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dao.MissionDao;
import app.location2.LocationOverlay;
import notifier.MessageNotifier;

/**
 * Main screen. It hosts the map, dispatches background messages to broadcasts and pages, and
 * drives the periodic polling loops declared below.
 */
public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener, ViewTreeObserver.OnGlobalLayoutListener {
    Context context;
    private SurveyApp surveyApp;
    ViewGroup rootView;
    private CloudCallReceiver cloudCallReceiver;
    private TaskLayerRefreshReceiver cloudResultReceiver;

    private MapMgr mapMgr;//地图模块
    public MgrRegistry pageManager;
    private CapMapView mapView;
    private LocationOverlay helper;
    private ProgressDialog progressDialog;

    private Handler mainHandler;//处理查询云端服务结果
    private Handler uiHandler;
    List<ViewGroup> viewGroups = new ArrayList<>();

    private StringBuffer buffer = new StringBuffer();

    private ArrayList<String> missionIds = new ArrayList<>();
    private List<Task> tasks = new ArrayList<>();
    private boolean loaded = false;
    StringBuffer errorLog = new StringBuffer();
    private int counter = 0;
    private long backgroundStartTime = 0;
    private int locationReportState = 1;
    private final int maxCount = 1001;
    StringBuffer messageBuffer = new StringBuffer();

    private List<SdImgServiceBean> sdImgServices = new ArrayList<SdImgServiceBean>();
    private List<GsTdtServiceBean> gsTdtServices = new ArrayList<GsTdtServiceBean>();
    private String backgroundLocationPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    /**
     * 需要申请的运行时权限
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    int columnCount = 1;
    List<String> historyList = new ArrayList<>();

    private boolean fromIntent = false;
    private boolean dataReady = false;
    private String msgId = null;

    private Personal chatPerson = null;
    private WorkGroup currentWorkGroup = null;
    private boolean editing = false;

    private boolean fromInterest = false;

    private int lastFrame = 0;

    /**
     * 查询云端服务任务, 用以获取线上分析结果
     */
    Runnable cloudQueryTask = new Runnable() {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // When the flag is off or nothing is analysing locally, the pass does nothing but
            // still reschedules itself below.
            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT && CloudDbManager.getInstance(context).hasAnalysingCloud(errorLog)) {
                if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
                    List<CloudService> cloudServices = new ArrayList<CloudService>();
                    if (surveyApp.getSurveyLogic().getCloudResult(cloudServices, errorLog)) {
                        Log.i("haha", "main getCloudResult");
                        if (cloudServices.size() > 0) {
                            List<CloudService> needDownloadServices = new ArrayList<CloudService>();
                            List<CloudService> needDownloadPdf = new ArrayList<CloudService>();
                            for (CloudService service : cloudServices) {
                                // 查询本地有没有正在计算的云服务
                                if (CloudDbManager.getInstance(context).isExistCloudId(service.id, errorLog) && ConnectUtil.isNetworkConnected(context)) {
                                    if (service.typeMark == 1) {
                                        // Each result PDF gets its own folder:
                                        // USER_PATH/cloud/pdf/<requestId>/<id>/.
                                        String saveDirectory = SurveyApp.USER_PATH + File.separator  + "cloud" + File.separator + "pdf" + File.separator + service.requestId + File.separator + service.id + File.separator;
                                        String saveFileName = service.bh;
                                        // A numeric bh below the last analysed bh plus 2 gets a
                                        // "NO." prefix. With a last bh of 5, bh "6" becomes "NO.6"
                                        // and bh "7" stays "7".
                                        if (StringUtil.isNumeric(service.bh) && Integer.valueOf(service.bh) < CloudDbManager.getInstance(context.getApplicationContext()).getLastAnalyseBh(errorLog) + 2) {
                                            saveFileName = "NO." + service.bh;
                                        }
                                        // The file name is the base name, then the tag, then
                                        // "p.pdf". With bh "6", tag "2" and the prefix applied,
                                        // the name is "NO.62p.pdf".
                                        saveFileName += "" + service.tag + "p"
                                                + ".pdf";
                                        if (surveyApp.getSurveyLogic().downloadCloudAnalysePdf(saveDirectory, saveFileName, 1,
                                                service.requestId, service.tag, errorLog)) {
                                            service.pdfPath = saveDirectory + saveFileName;
                                            needDownloadPdf.add(service);
                                        } else {
                                            errorLog.append(errorLog).append("\n");
                                        }
                                    } else {
                                        // 优先使用字段，后使用服务
                                        if (!(TextUtils.isEmpty(service.url) || "null".equals(service.url)) || !TextUtils.isEmpty(service.url = surveyApp.getSurveyLogic().getCloudServiceDbUrl(service.requestId, service.tag, errorLog))) {
                                            if (surveyApp.getSurveyLogic().downloadCloudResult(service.id, service.url, errorLog)) {
                                                Log.i("haha", "main downloadCloudResult " + service.id);
                                                needDownloadServices.add(service);
                                            }
                                        }
                                    }
                                }
                            }
                            //批量导入到本地数据库
                            for (int i = needDownloadServices.size() - 1; i >= 0; i--) {
                                CloudService service = needDownloadServices.get(i);
                                // downloadCloudResult is expected to leave the result at
                                // CLOUD_TEMP_PATH/<id>.db. A missing file drops the service from
                                // the import and the report.
                                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
                                    needDownloadServices.remove(service);
                                    errorLog.append(service.id + ".db not exist!").append("\n");
                                } else {
                                    try {
                                        // An empty db is marked state 3 and announced on its own.
                                        // It is not removed from the list, so its id is also
                                        // reported and broadcast again below. Only failed imports
                                        // and size-read errors are removed.
                                        if (FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db") == 0) {
                                            service.state = 3;
                                            Log.e("MainActivity", "run: 获取到的db文件大小为0");
                                            if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(service, errorLog)) {
                                                Log.e("haha", "run: " + errorLog);
                                            }

                                            //通知云模型界面更新
                                            Intent intentResult = new Intent("new.cloud.result");
                                            ArrayList<String> ids = new ArrayList<String>();
                                            ids.add(service.id);
                                            intentResult.putStringArrayListExtra("ids", ids);
                                            sendBroadcast(intentResult);
                                            continue;
                                        }
                                    } catch (IOException ioException) {
                                        needDownloadServices.remove(service);
                                        errorLog.append("获取" + service.id + "db文件大小失败：" + ioException.getMessage()).append("\n");
                                        continue;
                                    }
                                    String db = SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db";
                                    if (!CloudDbManager.getInstance(context).importCloudFromDownload(surveyApp.getCloudNodeList(), db, errorLog)) {
                                        needDownloadServices.remove(service);
                                    }
                                }
                            }
                            for (int i = needDownloadPdf.size() - 1; i >= 0; i--) {
                                CloudService service = needDownloadPdf.get(i);
                                if (!FileUtil.isFileExist(service.pdfPath)) {
                                    needDownloadPdf.remove(service);
                                    errorLog.append(service.id).append(" pdf not exist!").append("\n");
                                } else {
                                    try {
                                        long pdfSize = FileUtil.getFileSize(service.pdfPath);
                                        // Any PDF smaller than 100 bytes counts as a failed result
                                        // (state 3), not only an empty one. Like the empty db, it
                                        // stays in the list and is reported.
                                        if (pdfSize < 100) {
                                            service.state = 3;
                                            Log.e("haha", " 获取到的pdf文件大小为0");
                                            if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(service, errorLog)) {
                                                Log.e("haha", "run: " + errorLog);
                                            }

                                            //通知云模型界面更新
                                            Intent intentResult = new Intent("new.cloud.result");
                                            ArrayList<String> ids = new ArrayList<String>();
                                            ids.add(service.id);
                                            intentResult.putStringArrayListExtra("ids", ids);
                                            sendBroadcast(intentResult);
                                            continue;
                                        }
                                    } catch (IOException ioException) {
                                        needDownloadPdf.remove(service);
                                        errorLog.append("获取" + service.id + " pdf文件大小失败：" + ioException.getMessage()).append("\n");
                                        continue;
                                    }

                                    // A present path sets state 1 and saves the whole record. The
                                    // entry is dropped from the report only when that save fails.
                                    if (!TextUtils.isEmpty(StringUtil.getString(service.pdfPath, "null", ""))) {
                                        service.state = 1;
                                        if (!CloudDbManager.getInstance(context).updateCloudAnalyze(service, errorLog)) {
                                            needDownloadPdf.remove(service);
                                        }
                                    } else {
                                        service.state = 3;
                                        if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(service, errorLog)) {
                                            Log.e("haha", "run: " + errorLog);
                                        }
                                    }
                                }
                            }
                            ArrayList<String> ids = new ArrayList<String>();
                            for (CloudService service : needDownloadServices) {
                                ids.add(service.id);
                            }
                            for (CloudService service : needDownloadPdf) {
                                ids.add(service.id);
                            }
                            // The report and the broadcast are skipped when nothing was collected.
                            // A lost network is only logged, and the report is still attempted.
                            if (ids.size() > 0) {
                                //上报后台
                                if (!ConnectUtil.isNetworkConnected(context)) {
                                    errorLog.append("当前网络连接不可用，请打开网络后再重试！").append("\n");
                                }
                                surveyApp.getSurveyLogic().reportCloud(ids, errorLog);
                                //通知云模型界面更新
                                Intent intentResult = new Intent("new.cloud.result");
                                intentResult.putStringArrayListExtra("ids", ids);
                                sendBroadcast(intentResult);
                            }
                        }
                    }
                }
            }
            long end = System.currentTimeMillis();
            int LOOP = 2000;
            // Keeps a 2-second period measured from start to start. If a pass took 500 ms, the
            // next one is posted 1500 ms later. If a pass took longer than 2000 ms, it is reposted
            // at once with no delay.
            if ((end - start) > LOOP) {
                mainHandler.post(this);
            } else {
                mainHandler.postDelayed(this, LOOP - (end - start));
            }

        }
    };

    /***************************************线程*****************************************************/
    /**
     * 在线状态上报，应用在后台过久时退出
     */
    Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            // Returns without reposting, so this minute loop stops once the user is not logged in
            // online. It starts again only if the task is posted anew.
            if(!surveyApp.isOnlineLogin()){
                return;
            }
            if (ConnectUtil.isNetworkConnected(MainActivity.this) && !PhoneUtil.isBackground(MainActivity.this) && surveyApp.isCanContinueSendRequest()) {
                surveyApp.getSurveyLogic().isOnLine(UpdateApkUtil.getVersionName(MainActivity.this), errorLog);
            }
            // Reposted before the background check, so the check runs once per minute while the
            // loop lives.
            handler.postDelayed(this, 60 * 1000);
            if (PhoneUtil.isBackground(MainActivity.this)) {
                // Background time counts from the first tick that sees the app in the background.
                // Any foreground tick resets it to 0.
                if (backgroundStartTime == 0) {
                    backgroundStartTime = System.currentTimeMillis();
                }
                // The app exits at the first check more than 20 minutes (1200000 ms) after the
                // background was first seen. With minute ticks, this is about 21 minutes.
                if (System.currentTimeMillis() - backgroundStartTime > 20 * 1000 * 60) {
                    ActivityCollector.finishAll();
                    surveyApp.stopGaodeLocation();
                    surveyApp.onAppDestory();
                }
            } else {
                backgroundStartTime = 0;
            }
        }
    };
    Runnable keepAliveTask = new VideoRequestPoller(this);
    Runnable locationReportTask = new Runnable() {
        @Override
        public void run() {
            // With no fix, no network, no online login or the app in the background, nothing is
            // sent, but the minute loop keeps running.
            if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context) && !PhoneUtil.isBackground(context) && helper != null && helper.getCurrentPoint() != null) {
                PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                // Converts E6 microdegrees to degrees. 39900000 becomes 39.9.
                gwPoint.dLat = (double) (helper.getCurrentPoint().getLatitudeE6()) * 1.0 / 1000000;
                gwPoint.dLon = (double) (helper.getCurrentPoint().getLongitudeE6()) * 1.0 / 1000000;
                // The state sent is 1 on the first report and after any failed one, and 0 after a
                // success.
                if (surveyApp.getSurveyLogic().reportLocation(surveyApp.getUserID(), gwPoint, locationReportState, errorLog)) {
                    locationReportState = 0;
                } else {
                    locationReportState = 1;
                }
            }
            handler.postDelayed(this, 60 * 1000);
        }
    };

    Runnable contentRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (ConnectUtil.isNetworkConnected(context) &&
                    !PhoneUtil.isBackground(context) && mapMgr.getCurMapType() == 1) {
                loadImgServices();
            }
            handler.postDelayed(this, 1000);
        }
    };
    Runnable clearTask = new Runnable() {
        // Every 5 minutes, compares local analysing services with the server results and marks
        // those that have timed out.
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT) {
                ArrayList<CloudService> list = new ArrayList<CloudService>();
                if (CloudDbManager.getInstance((context)).getAnalysingCloud(list, errorLog) && CollectionUtil.isNotEmpty(list)) {
                    if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
                        ArrayList<CloudService> cloudServices = new ArrayList<>();
                        if (surveyApp.getSurveyLogic().getCloudResult(cloudServices, errorLog)) {
                            markTimedOutServices(list, cloudServices);
                        }
                    }
                }
            }
            long end = System.currentTimeMillis();
            // Same scheduling scheme with a 5-minute period (300000 ms). A pass that took 1200 ms
            // is followed by one 298800 ms later.
            int LOOP = 5 * 60 * 1000;
            if ((end - start) > LOOP) {
                uiHandler.post(this);
            } else {
                uiHandler.postDelayed(this, LOOP - (end - start));
            }
        }
    };


    /**
     * Uses the looper of the thread that creates the activity, so these tasks and messages run on
     * that thread one at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    pageManager.getUserMgr().refreshMessage();
                    // msg.obj must be a non-null String of the form "state#taskCode". An empty
                    // string skips all broadcasts and the page start but still confirms buffered
                    // messages.
                    String controlGuid = (String) msg.obj;
                    if (!controlGuid.equals("")) {
                        String state = controlGuid.split("#")[0];
                        String taskCode;
                        if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) {
                            Intent intent = new Intent("mission.revoke");
                            sendBroadcast(intent);
                        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                            Intent intent = new Intent("mission.new");
                            sendBroadcast(intent);
                        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF))) {
                            Intent intent = new Intent("mission.state.change");
                            sendBroadcast(intent);
                        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {
                            Intent intent = new Intent("source.mission.del");
                            // The delete actions require a task code after the '#'.
                            taskCode = controlGuid.split("#")[1];
                            intent.putExtra("taskcode", taskCode);
                            intent.putStringArrayListExtra("missionIds", missionIds);
                            sendBroadcast(intent);
                        } else if (state.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {
                            Intent intent = new Intent("source.task.del");
                            taskCode = controlGuid.split("#")[1];
                            intent.putExtra("taskcode", taskCode);
                            sendBroadcast(intent);
                        }
                        // Opened for every non-empty control string, including states that match
                        // none of the actions above.
                        Intent intent = new Intent(MainActivity.this, UpdateTaskActivity.class);
                        intent.putExtra("state", controlGuid);
                        startActivity(intent);
                    }
                    // Buffered message ids are confirmed only when the buffer holds text.
                    if (buffer.toString().length() > 0) {
                        surveyApp.getSurveyLogic().confirmMessage(buffer.toString(), errorLog);
                    }
                }
                break;
                case 3: {
                    // The dialog is always dismissed. The failure toast appears only if loading
                    // did not complete.
                    progressDialog.dismiss();
                    if (!loaded) {
                        ToastUtil.showMsg(context, "区域切换失败！---" + errorLog.toString());
                    }
                }
                break;
                case 4: {
                    // Returns on a successful sync. When the DAO is unavailable or the sync fails,
                    // the error is written to the crash log.
                    if (null != MissionDao.getInstance(context)) {
                        if (MissionDao.getInstance(context).syncTasks(tasks, errorLog)) {
                            return;
                        }
                    }
                    MessageNotifier.writeCrashLog(context, "保存图层信息失败：" + errorLog);
                }
                break;
                case 16:
                    mapMgr.setLocate(-1);
                    break;
                case 17:
                    showIntroPopup(rootView.getRootView());
                    break;
                case 101:
                    handleLoginResult();
                    break;
                case 104:
                    // Same pattern as case 4: success returns silently, and any failure is logged
                    // with errorLog.
                    if (null != UserDbManager.getInstance(context)) {
                        if (UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), errorLog)) {
                            return;
                        }
                    }
                    MessageNotifier.writeCrashLog(context, "保存影像数据源信息失败：" + errorLog);
                    break;
                case 105:
                    // Same pattern for the land grade labels held in landGradeList.
                    if (null != UserDbManager.getInstance(context)) {
                        if (UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorLog)) {
                            return;
                        }
                    }
                    MessageNotifier.writeCrashLog(context, "保存耕地等别标注信息失败：" + errorLog);
                    break;
            }
        }
    };

    private boolean confirmed = false;

    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();

    private List<LandGradeEntity> landGradeList = new ArrayList<>();

    /**
     * 检查密码是否为初始密码或已过期、用户信息是否完整，需要处理时弹出提示并返回true
     */
    private boolean checkPasswordChangeRequired() {
        SharedPreferences sharedPreferences = getSharedPreferences("user", 0);
        String password = sharedPreferences.getString("password", "");
        int pwdOutOfDate;
        // Only a stored 1 means expired. A missing key or any other value counts as current.
        if (sharedPreferences.getInt("pwd_out_of_date", 0) == 1) {
            pwdOutOfDate = 1;
        } else {
            pwdOutOfDate = 0;
        }
        String phoneNum = sharedPreferences.getString("phone_num", "");
        String realName = sharedPreferences.getString("rname", "");
        if (!Common.isInitialPassword(password) && pwdOutOfDate == 0 && !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(realName)) {
            return false;
        }
        String tip;
        if (Common.isInitialPassword(password)) {
            tip = "\u60a8\u7684\u5bc6\u7801\u548c\u521d\u59cb\u5bc6\u7801\u4e00\u81f4\uff0c\n\u4e3a\u4e86\u4fdd\u969c\u5b89\u5168\u8bf7\u7acb\u5373\u4fee\u6539\u5bc6\u7801\uff01";
        } else {
            if (pwdOutOfDate == 0) {
                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(realName)) {
                    return true;
                }
                // Reached when the password is current but the phone number or real name is empty.
                // The completion dialog gets the current values, which may be empty strings.
                showCompleteUserInfoDialog(realName, phoneNum);
                return true;
            }
            tip = "\u60a8\u7684\u5bc6\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u7acb\u5373\u4fee\u6539\uff01";
        }
        showModifyPasswordDialog(tip);
        return true;
    }
}
