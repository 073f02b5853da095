package com.garralin.cloudquery_leader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.File;
import java.util.List;

import app.location2.LocationOverlay;

public class MainActivity extends AppCompatActivity
        implements MapMgr.OnMapMgrListener, ViewTreeObserver.OnGlobalLayoutListener {

    Context context;
    private SurveyApp surveyApp;
    ViewGroup rootView;

    private MapMgr mapMgr;//地图页
    public LayerStackManager pageManager;//页面堆栈管理

    private LocationOverlay helper;

    private ProgressDialog progressDialog;
    private Handler mainHandler;
    private Handler uiHandler;
    private Looper looper;
    private Thread workerThread;

    StringBuffer errorLog = new StringBuffer();

    private io.reactivex.disposables.a_2 disposable;
    private boolean editing;//是否直接返回用户页

    private boolean fromIntent;
    private InterestBean interestBean;
    private boolean fromInterest;

    private Gallery gallery;
    private TaskDczfPrj currentDczfPrj;
    private TaskDczfTb currentDczfTb;
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;
    private List<Media> mediaList;
    private String cloudId;
    private int analyseType;

    private boolean dataReady;
    private String msgId;
    private int chatType;
    private Personal chatPerson;
    private WorkGroup currentWorkGroup;

    Runnable locationReportTask;
    Runnable locateTask;
    Runnable keepAliveTask;
    Runnable contentRefreshRunnable;
    Handler handler;

    /**
     * Branches are tried in a fixed order and only the first match runs: gallery, daily task
     * project plus tuban (both required), config task plus tuban (both required), a non-empty
     * cloudid, then an interest point. An intent with none of these falls back to the default
     * layout. parseChatIntent runs after every branch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("hh", "Main onNewIntent: ");
        // These extras overwrite the fields before any branch is chosen, so an intent without them
        // resets them to null, 0 or false.
        gallery = (Gallery) intent.getSerializableExtra("gallery");
        currentDczfPrj = (TaskDczfPrj) intent.getSerializableExtra("taskDczfPrj");
        currentDczfTb = (TaskDczfTb) intent.getSerializableExtra("taskDczfTb");
        configTaskInfo = (ConfigTaskInfo) intent.getSerializableExtra("taskTaskInfo");
        configTaskTuban = (ConfigTaskTuban) intent.getSerializableExtra("taskTaskTuban");
        mediaList = (List<Media>) intent.getSerializableExtra("onlineMedias");
        cloudId = intent.getStringExtra("cloudid");
        analyseType = intent.getIntExtra("analyseType", 0);
        dataReady = intent.getBooleanExtra("BUNDLE_CLOUD_LIST", false);
        InterestBean.InterestPointBean map = (InterestBean.InterestPointBean) intent.getSerializableExtra("interestPoint");

        if (gallery != null) {
            fromIntent = true;
            msgId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            chatPerson = (Personal) intent.getSerializableExtra("personal");
            currentWorkGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            // editing records whether the user page was on top, so onResume can bring it back
            // after a later intent that opens no detail page.
            editing = (pageManager.getTopPage() == pageManager.getUserMgr());
            if (editing) {
                pageManager.getUserMgr().hiddenLayout();//来自回话消息，隐藏我的页
            }
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String formShare = intent.getStringExtra("userTarget");
            // All ten areas are hidden so the detail page is the only thing shown over the root
            // view.
            setLayoutVisibility(false, false, false,
                    false, false, false, false, false, false, false);
            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, isOnline,
                    canCancel, shareId, formShare, msgId);
        } else if (currentDczfPrj != null && currentDczfTb != null) {

            fromIntent = true;
            msgId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            chatPerson = (Personal) intent.getSerializableExtra("personal");
            currentWorkGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            editing = (pageManager.getTopPage() == pageManager.getUserMgr());
            if (editing) {
                pageManager.getUserMgr().hiddenLayout();//来自回话消息，隐藏我的页
            }
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String formShare = intent.getStringExtra("userTarget");
            setLayoutVisibility(false, false, false,
                    false, false, false, false, false, false, false);
            pageManager.getDailyTaskPrjTbDetail().showLayout(currentDczfPrj, currentDczfTb, false,
                    isOnline, canCancel, shareId, formShare, msgId, null, null, false);
        } else if (configTaskInfo != null && configTaskTuban != null) {
            fromIntent = true;
            msgId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            chatPerson = (Personal) intent.getSerializableExtra("personal");
            currentWorkGroup = (WorkGroup) intent.getSerializableExtra("workGroup");

            editing = (pageManager.getTopPage() == pageManager.getUserMgr());
            if (editing) {
                pageManager.getUserMgr().hiddenLayout();//来自回话消息，隐藏我的页
            }
            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String formShare = intent.getStringExtra("userTarget");
            setLayoutVisibility(false, false, false,
                    false, false, false, false, false, false, false);
            // Each config task has its own database file named after its table, e.g. f_tablename
            // "abc" gives CONFIG_TASK_PATH + "/abc.db".
            String humDbPath = SurveyApp.CONFIG_TASK_PATH + File.separator
                    + configTaskInfo.f_tablename + ".db";
            // isUseNewDetail picks between the two detail pages; both receive the same arguments.
            if (configTaskInfo.isUseNewDetail()) {
                pageManager.getConfigTaskTubanNewDetailMgr2().showLayout(configTaskInfo, configTaskTuban, humDbPath, false,
                        isOnline, mediaList, canCancel, shareId, formShare, msgId);
            } else {
                pageManager.getConfigTaskTubanDetailMgr().showLayout(configTaskInfo, configTaskTuban, humDbPath, false,
                        isOnline, mediaList, canCancel, shareId, formShare, msgId);
            }
        } else if (!TextUtils.isEmpty(cloudId)) {

            fromIntent = true;
            msgId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            chatPerson = (Personal) intent.getSerializableExtra("personal");
            currentWorkGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            editing = (pageManager.getTopPage() == pageManager.getUserMgr());
            if (editing) {
                pageManager.getUserMgr().hiddenLayout();//来自回话消息，隐藏我的页
            }
            boolean canAccept = intent.getBooleanExtra("canAccept", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");

            // analyseType 0 opens a cloud query and 1 a cloud analysis. Any other value opens no
            // page, though the user page has already been hidden and fromIntent set.
            if (analyseType == 0) {
                CloudServiceRoot cloudRoot = new CloudServiceRoot();
                cloudRoot.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudQueryFromDbByRequestId(cloudRoot, errorLog);
                // All tags are joined into one string only to choose which kind of service to
                // show. The checks below run in order, so a root holding both 省级基础 and 基础查询
                // services opens the 省级基础 page.
                StringBuilder builder = new StringBuilder();
                for (CloudService cloudService : cloudRoot.getCloudServices()) {
                    builder.append(cloudService.tag);
                }
                if (builder.toString().contains("省级基础")) {
                    for (int i = 0; i < cloudRoot.getCloudServices().size(); i++) {
                        // 省级基础, 基础查询 and 专题 must match the tag exactly, while 省级高级 and 高级查询 match
                        // any tag containing them.
                        if ("省级基础".equals(cloudRoot.getCloudServices().get(i).tag)) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = cloudRoot.getCloudServices().get(i).id;
                            boolean ret = CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorLog);
                            // A failed load only shows a toast; the detail page is still opened
                            // with whatever the service holds. If several services match, the page
                            // is set again for each and the last one's data remains.
                            if (!ret) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorLog.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Normal,
                                    null, canAccept, canCancel, shareId, msgId);
                        }
                    }
                } else if (builder.toString().contains("省级高级")) {
                    for (int i = 0; i < cloudRoot.getCloudServices().size(); i++) {
                        if (cloudRoot.getCloudServices().get(i).tag.contains("省级高级")) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = cloudRoot.getCloudServices().get(i).id;
                            boolean ret = CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorLog);
                            if (!ret) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorLog.toString());
                            }
                            pageManager.getCloudVipDetailNewMgr().showLayout();
                            pageManager.getCloudVipDetailNewMgr().setData(cloudRoot, cloudService,
                                    CloudMod.Normal, cloudRoot.getName(), canAccept, canCancel, shareId, msgId);
                        }
                    }
                } else if (builder.toString().contains("基础查询")) {
                    for (int i = 0; i < cloudRoot.getCloudServices().size(); i++) {
                        if ("基础查询".equals(cloudRoot.getCloudServices().get(i).tag)) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = cloudRoot.getCloudServices().get(i).id;
                            boolean ret = CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorLog);
                            if (!ret) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorLog.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Normal,
                                    null, canAccept, canCancel, shareId, msgId);
                        }
                    }
                } else if (builder.toString().contains("专题")) {
                    for (int i = 0; i < cloudRoot.getCloudServices().size(); i++) {
                        if ("专题".equals(cloudRoot.getCloudServices().get(i).tag)) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = cloudRoot.getCloudServices().get(i).id;
                            boolean ret = CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorLog);
                            if (!ret) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorLog.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(cloudRoot, cloudService, CloudMod.Normal, null,
                                    canAccept, canCancel, shareId, msgId);
                        }
                    }
                } else if (builder.toString().contains("高级查询")) {
                    for (int i = 0; i < cloudRoot.getCloudServices().size(); i++) {
                        if (cloudRoot.getCloudServices().get(i).tag.contains("高级查询")) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = cloudRoot.getCloudServices().get(i).id;
                            boolean ret = CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorLog);
                            if (!ret) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorLog.toString());
                            }
                            pageManager.getCloudVipDetailNewMgr().showLayout();
                            pageManager.getCloudVipDetailNewMgr().setData(cloudRoot, cloudService, CloudMod.Normal, cloudRoot.getName(),
                                    canAccept, canCancel, shareId, msgId);
                        }
                    }
                }
            } else if (analyseType == 1) {
                CloudServiceRoot cloudRoot = new CloudServiceRoot();
                cloudRoot.setRequestId(cloudId);
                // The return value is not checked; the analysis page opens either way.
                CloudDbManager.getInstance(context).getRootCloudAnalyseFromDbByRequestId(cloudRoot, errorLog);
                pageManager.getCloudAnalyseDetailMgr().showLayout();
                pageManager.getCloudAnalyseDetailMgr().setData(cloudRoot, canAccept, canCancel, shareId, msgId);
            }

        } else if (map != null) {
            fromInterest = true;
            interestBean = (InterestBean) intent.getSerializableExtra("interestBean");
            editing = (pageManager.getTopPage() == pageManager.getUserMgr());
            if (editing) {
                pageManager.getUserMgr().hiddenLayout();//来自回话消息，隐藏我的页
            }
            // The cloud drawing page is closed through its back button before the interest point
            // is shown, so it does not stay in the stack underneath.
            if (pageManager.getCloudDraw().isLayoutInStack()) {
                pageManager.getCloudDraw().backBtnClick();
            }
            setLayoutVisibility(false, false, false,
                    false, false, false, false, false, false, false);

            pageManager.getInterestPointMgr().showInterestPoint(map);
        } else {
            fromIntent = false;
            fromInterest = false;
            // super.onNewIntent is called only on this fallback path.
            super.onNewIntent(intent);
            showDefaultLayout();
        }

        parseChatIntent(intent);
    }


    @Override
    protected void onPause() {
        // Tracking is stopped and restarted right away rather than left stopped while paused.
        super.onPause();
        if (helper != null) {
            helper.stopTracking();
            helper.startTracking();
        }
    }

    /**
     * Only request code 1 is handled. Each permission is re-checked with checkSelfPermission
     * instead of reading grantResults, and the loop stops at the first one not held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        switch (requestCode) {
            case 1:
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        // True means denied without "don't ask again", so the request is made
                        // again; false means it cannot be asked again, so the system settings are
                        // opened instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { //判断是否有永久拒绝权限的权限 true 表示没有点击 不在询问
                            checkPermissions();
                        } else {
                            ToastUtil.showMsg(context, "请授权相关权限,防止系统无法使用!");
                            PermissionUtils.startAndroidSettings(this);
                        }
                        granted = false;
                        break;
                    }
                }
                // Startup tasks run only when every requested permission is held.
                if (granted) {
                    runStartupTasks();
                } else {
                    ToastUtil.showMsg(context, "请授权相关权限,防止系统无法使用!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user page hidden in onNewIntent comes back only after an intent that opened no
        // detail page; editing is cleared so it is restored once.
        if (!fromIntent && editing) {
            pageManager.getUserMgr().showLayoutFromStack();
            editing = false;
        }

        // Refreshes run on every resume so message and task badges reflect changes made while
        // away.
        if (pageManager.getUserMgr() != null) {
            pageManager.getUserMgr().refreshMessage();
        }
        if (mapMgr != null) {
            mapMgr.refreshMsgView();
            mapMgr.refreshTaskNewView2();
            mapMgr.refreshConfigTaskNewView2();
        }
        if (pageManager.getDailyTaskListMgr().isLayoutInStack()) {
            pageManager.getDailyTaskListMgr().refreshMsgView();
        }
        if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
            pageManager.getUserMgr().refreshMsgView();
        }

        if (helper != null) {
            helper.isReady();
            helper.requestRefresh();
        }

        // The video service is started on every resume.
        surveyApp.startVideoService();
    }

    /**
     * Invoked for request code 233 when the permission is cancelled; the location overlay is still
     * set up, with the background variant from Android 10 (Q) onward.
     */
    @PermissionCancel(rquestCode = 233)
    public void permissionCancel() {
        ToastUtil.showMsg(context, "请确保app获取位置信息为”始终允许“!！");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                setupLocationOverlayWithBackground();
            } catch (Exception e) {
                // Setup failures are rethrown unchecked, so they end the app instead of being
                // swallowed.
                throw new RuntimeException(e);
            }
        } else {
            try {
                setupLocationOverlay();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Tears down what the activity started. handler and pageManager are dereferenced without
     * checks, so both must be set before this is called.
     */
    public void release() {
        // The looper is quit before the worker thread is interrupted, so a thread blocked in
        // Looper.loop can return.
        if (looper != null) {
            looper.quit();
            looper = null;
        }

        if (workerThread != null) {
            if (workerThread.isAlive()) {
                workerThread.interrupt();
            }
            workerThread = null;
        }

        // The dialog is dismissed here only when a subscription exists; the unconditional dismiss
        // further down covers the other case.
        if (disposable != null) {
            disposable.dispose();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (pageManager.getQuickSnapMgr() != null) {
            pageManager.getQuickSnapMgr().handler.removeCallbacksAndMessages(null);
        }

        ActivityCollector.removeActivity(this);

        // Removing the four periodic tasks stops them from running on the handler after teardown.
        handler.removeCallbacks(locationReportTask);
        handler.removeCallbacks(locateTask);
        handler.removeCallbacks(keepAliveTask);
        handler.removeCallbacks(contentRefreshRunnable);
        surveyApp.clearDbManager();
        // Both temporary directories are emptied on release.
        FileUtil.deleteAllFilesOfDir(SurveyApp.TEMP_PATH, true);
        FileUtil.deleteAllFilesOfDir(SurveyApp.CLOUD_TEMP_PATH, true);
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        if (mapMgr != null)
            mapMgr.unregisterReceiver();
    }

    public void showGoogleMapImage() {
        if (mapMgr != null)
            mapMgr.showGoogleMapImg();
    }

    public void showGoogleMapStreet() {
        if (mapMgr != null)
            mapMgr.showGoogleMapStreet();
    }

    public void clearPendingState() {
    }


    /**
     * Shows title, map, map controls, navigation button, search bar, function view and bottom
     * control; the two-panel view, extra title and layer page stay hidden.
     */
    public void showDefaultLayout() {
        setLayoutVisibility(true, true, true,
                true, true, true, true, false, false, false);
    }

    /**
     * rootView is always made visible, even when every flag is false; with no mapMgr that is the
     * only effect.
     */
    public void setLayoutVisibility(boolean titileShow,
                                    boolean mapShow, boolean mapControlShow,
                                    boolean naviButtonShow, boolean searchBarShow,
                                    boolean functionViewShow, boolean bottomControlShow,
                                    boolean towPanelShow, boolean extraTitleShow, boolean layerPageShow) {
        rootView.setVisibility(View.VISIBLE);
        if (mapMgr != null)
            mapMgr.showMap(titileShow, mapShow, mapControlShow,
                    naviButtonShow, searchBarShow,
                    functionViewShow, bottomControlShow, towPanelShow, extraTitleShow, layerPageShow);
    }

}
