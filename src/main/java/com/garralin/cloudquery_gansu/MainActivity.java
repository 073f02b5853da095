/*
 * Hosts the map screen and a stack of page managers over it, and runs the app's background polling
 * and message handling while it lives. onCreate wires MapMgr and UiManager, runs the permission
 * chain and, unless the stored password equals an initial one, starts the work. That work is three
 * 60 s loops through mainHandler, a 2 s cloud-result poll and a 5 min timeout check on their own
 * looper threads, plus receivers and start-up syncs. Server messages pass through "new.msg.push",
 * are saved and confirmed, and fan out as "revoke.msg.push", "new.msg.dczf" and "new.msg". One
 * errorMsg buffer is shared by every thread, and succeeded and loginInProgress carry worker
 * results to handler message 101.
 */
package com.garralin.cloudquery_gansu;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.box.JFunBoxInfo;
import com.garralin.cloudquery_gansu.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_gansu.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_gansu.cloud.CloudServicesMgr;
import com.garralin.cloudquery_gansu.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_gansu.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_gansu.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_gansu.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_gansu.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_gansu.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.entity.GwMassageDetail;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.db.RegionFileUtil;
import com.garralin.cloudquery_gansu.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_gansu.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_gansu.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_gansu.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_gansu.interestpoint.db.InterestPointDbManager;
import com.garralin.cloudquery_gansu.location.DetailCallback;
import com.garralin.cloudquery_gansu.message.TaskAssignActivity;
import com.garralin.cloudquery_gansu.mgr.MapMgr;
import com.garralin.cloudquery_gansu.net.NetManager;
import com.garralin.cloudquery_gansu.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_gansu.permission.annotation.Permission;
import com.garralin.cloudquery_gansu.tip.TipUtil;
import com.garralin.cloudquery_gansu.util.ActivityCollector;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.DialogUtil;
import com.garralin.cloudquery_gansu.util.FileUtil;
import com.garralin.cloudquery_gansu.util.PhoneUtil;
import com.garralin.cloudquery_gansu.util.RxJavaUtil;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.UpdateApkUtil;
import com.garralin.cloudquery_gansu.video.bean.Video;
import com.garralin.cloudquery_gansu.video.db.VideoDbManager;
import com.garralin.cloudquery_gansu.view.ConfirmDialog;
import com.garralin.cloudquery_gansu.view.ConfirmDialog2;
import com.garralin.cloudquery_gansu.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_gansu.workmate.CloudServiceListActivity;
import com.garralin.cloudquery_gansu.workmate.ContactsActivity;
import com.garralin.cloudquery_gansu.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_gansu.workmate.bean.Personal;
import com.garralin.cloudquery_gansu.workmate.bean.WorkGroup;
import com.garralin.cloudquery_gansu.wyjz.bean.Task;
import com.garralin.cloudquery_gansu.wyjz.db.WyjzDbManager;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import garralin.tdtlibrary.util.NetworkUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.reactivestreams.Publisher;

/**
 * Implements OnGlobalLayoutListener to pass content-height changes to the top page manager.
 * Implements MapMgr.OnMapMgrListener so map buttons can open the cloud, platform, snapshot detail,
 * task and intelligent-survey pages through the hideMapShow callbacks at the end of the class.
 */
public class MainActivity extends AppCompatActivity
        implements ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener {

    //region attrs
    public static int densityDpi;
    /**
     * Parent view that UiManager places page layouts into; the map lives separately in
     * mapContainer, so pages can cover it or be shown beside a map with every layer off.
     */
    private ViewGroup uiContainer;
    /**
     * Holds the map. hideMapContainer hides it, and showMapWithLayers and the back handling make
     * it visible again whenever the page stack has emptied.
     */
    private ViewGroup mapContainer;
    /**
     * Owns the BaseMgr pages stacked over the map. getTopMgr and getMgrStack drive back handling,
     * revoke handling and most receiver reactions, so it must exist before any receiver is
     * registered.
     */
    public UiManager pageManager;
    private MapMgr mapMgr;
    private MapView mapView;
    /**
     * Time in ms of the last back press at the root view; a second press less than 1500 ms after
     * it exits the app.
     */
    long lastBackPressTime = 0;
    /**
     * Top-level view stack. onCreate seeds it with mapContainer, and back presses pop entries only
     * while more than one remains, so a size of 1 means only the map is shown.
     */
    List<ViewGroup> viewStack = new ArrayList<>();
    private FrameLayout contentFrame;
    /**
     * Location overlay returned by the map helper. It stays null if mapMgr had no helper when
     * permissions were requested, which is why the loops and lifecycle methods check it before
     * use.
     */
    private DetailCallback locationHelper;

    /**
     * Receivers created in registerReceivers and registerActivityResultReceiver. onDestroy
     * unregisters each non-null one and then nulls it, so a receiver that was never registered
     * (the initial-password path) is skipped.
     */
    private MsgRefreshReceiver msgRefreshReceiver;
    private ActivityResultReceiver activityResultReceiver;
    private NewMsgPushReceiver newMsgPushReceiver;
    private NewMsgReceiver newMsgReceiver;
    private RevokeMsgReceiver revokeMsgReceiver;
    private MainActivity.ChatBackReceiver chatBackReceiver;
    private NetworkChangeReceiver networkReceiver;
    private CloudCallReceiver cloudCallReceiver;
    private TaskChangeReceiver taskChangeReceiver;

    /**
     * Single general-purpose message dialog. showMessageDialog returns early while it is showing,
     * so on that path only one such dialog is on screen at a time.
     */
    private ConfirmDialog msgDialog;
    /**
     * Comma-separated message ids that handler message 2 passes to confirmMessage when the buffer
     * is not empty.
     */
    private StringBuffer pendingConfirmIds = new StringBuffer();
    /**
     * Sent as the missionIds extra of the source.mission.del broadcast in handler message 2.
     */
    private ArrayList<String> missionIds = new ArrayList<>();
    /**
     * Layer tasks that handler message 4 saves through WyjzDbManager.
     */
    private List<Task> layerTasks = new ArrayList<>();

    /**
     * Shared progress dialog for area switching, the gallery location lookup and the QR user
     * search; releaseResources dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Result flag written on worker or delayed threads (area switch, auto login) and read by
     * mainHandler for messages 3 and 101; each writer sets it before sending the message that
     * reads it.
     */
    private boolean succeeded = false;
    /**
     * Error text shared by nearly every logic call on every thread and only appended to. Handler
     * message 101 compares its whole text against codes such as "1" or prefixes such as "7" and
     * "0-" to choose the login failure reaction.
     */
    private StringBuffer errorMsg = new StringBuffer();

    private boolean hasDataLoaded = false;
    /**
     * Content height seen by the previous onGlobalLayout. It starts at 0, so the first layout
     * reports the full height as a change; e.g. a first height of 1800 reports +1800.
     */
    private int lastContentHeight = 0;

    private boolean hasNavBar = false;
    /**
     * The nav-bar fields are filled from DensityUtil in onCreate.
     */
    private boolean initialized = true;
    private int navBarHeight = 0;

    /**
     * Bound to the looper of cloudThread and runs cloudResultLoop every 2 s.
     */
    private Handler cloudHandler;
    /**
     * Bound to the looper of the analyse thread and runs cloudStatusLoop every 5 minutes.
     */
    private Handler cloudStatusHandler;
    /**
     * Both loop threads assign this field, so it holds the looper of whichever thread prepared
     * last. releaseResources also quits each handler's own looper.
     */
    private Looper workLooper;

    /**
     * Time when onlineCheckLoop first saw the app in background; 0 means the app was in the
     * foreground on the last pass.
     */
    private long backgroundStartTime = 0;
    /**
     * Passed to reportLocation. It starts at 1, becomes 0 after a successful report and goes back
     * to 1 after a failed one.
     */
    private int locationReportState = 1;
    /**
     * Credentials rebuilt by autoLogin from the "user" preferences before each login attempt.
     */
    private PubDef.GwLoginInfo loginInfo;

    private final int locationRequestCode = 1001;
    private String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private SurveyApp app;
    private Context context;
    //endregion

    //region 成员变量

    private boolean hasPendingDetail = false;
    /**
     * Extras captured by onNewIntent for a detail opened from chat or the cloud list.
     * onBackPressed uses them to decide whether back returns to ChatActivity or
     * CloudServiceListActivity, and then clears them.
     */
    private TaskDczfPrj taskDczfPrj;
    private TaskDczfTb taskDczfTb;
    private Gallery gallery;
    private String cloudId;
    private int analyseType;
    private InterestBean interestBean;
    private boolean isCloudListBundle = false;// 是否有云调查列表页面
    private String msgId = null;
    private Personal personal = null;
    private int chatType;
    private WorkGroup workGroup = null;
    /**
     * True when the message page was on top and was hidden to make room for a detail; onResume
     * shows it again once no detail is pending.
     */
    private boolean wasLayoutShown = false;
    /**
     * Set when an interest point arrived by intent; the next back press opens the group detail for
     * interestBean instead of popping a page.
     */
    private boolean hasInterestIntent = false;

    /**
     * Collects the Rx subscriptions started here; releaseResources disposes them all at once.
     */
    private CompositeDisposable disposables;

    /**
     * Guards autoLogin so repeated network-change broadcasts do not start parallel logins. It is
     * reset on every early return inside autoLogin and when handler message 101 finishes.
     */
    private boolean loginInProgress = false;
    /**
     * Filled by getTaskBizList during autoLogin and saved into the biz table.
     */
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> myPrjList = new ArrayList<>();
    /**
     * Filled during autoLogin and saved on the main thread by handler message 105.
     */
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    //endregion

    private int pageCount = 0;
    /**
     * Looper thread that runs cloudResultLoop; interrupted and dropped in releaseResources.
     */
    private Thread cloudThread;
    /**
     * One pass of the cloud result poll, run on cloudThread's looper. It fetches finished results,
     * downloads each one (a PDF, or a db to import), marks empty or failed files as state 3, and
     * reports and broadcasts the ids that succeeded. It then reschedules itself so consecutive
     * passes start about 2 s apart.
     */
    Runnable cloudResultLoop = new Runnable() {
        @Override
        public void run() {

            // Start time of this pass, used at the end to keep a 2 s start-to-start period.
            long l = System.currentTimeMillis();
            // Global switch; when it is false the pass does nothing but reschedule.
            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT) {
                // 获取正在分析的云调差信息
                if (CloudDbManager.getInstance(context).hasAnalysingCloud(errorMsg)
                        && app.isOnlineLogin()
                        && ConnectUtil.isNetworkConnected(context)) {

                    // 联网获取结果
                    List<CloudService> cloudResultNewList = new ArrayList<>();
                    // Polls the server only when some local query is still analysing, the login is
                    // online and the network is up; getCloudResult fills the list and returns
                    // success.
                    if (app.getSurveyLogic().getCloudResult(cloudResultNewList, errorMsg)) {
                        Log.i("haha", "main getCloudResult");
                        if (cloudResultNewList != null && cloudResultNewList.size() > 0) {

                            // 写入到数据库缓存中
                            List<CloudService> downloadedList = new ArrayList<>();
                            List<CloudService> downPdfList = new ArrayList<>();

                            for (CloudService cloudService : cloudResultNewList) {

                                // Results whose id has no local row are skipped, so results for
                                // queries not made on this device are ignored.
                                if (!CloudDbManager.getInstance(context).isExistCloudId(cloudService.id, errorMsg)) {
                                    continue;
                                }
                                // The network is checked again per item because a long batch of
                                // downloads can outlive the connection.
                                if (!ConnectUtil.isNetworkConnected(context))
                                    continue;
                                // 下载pdf文件
                                if (cloudService.typeMark == 1) {
                                    // pdf云调查
                                    String path = SurveyApp.USER_PATH + File.separator
                                            + "cloud" + File.separator
                                            + "pdf" + File.separator + cloudService.requestId + File.separator
                                            + cloudService.id + File.separator;
                                    String bh = cloudService.bh;
                                    // A numeric bh below the local maximum analyse bh plus 2 gets
                                    // a "NO." prefix. E.g. with a maximum of 7, bh "8" becomes
                                    // "NO.8", while bh "9" stays "9".
                                    if (StringUtil.isNumeric(cloudService.bh)){
                                        int max = CloudDbManager.getInstance(context.getApplicationContext()).getLastAnalyseBh(errorMsg);
                                        if (Integer.valueOf(cloudService.bh) < max+2){
                                            bh = "NO."+cloudService.bh;
                                        }
                                    }
                                    // File name is bh + tag + "p.pdf"; e.g. bh "NO.8" and tag "A"
                                    // give "NO.8Ap.pdf".
                                    String pdfName = bh + cloudService.tag + "p.pdf";

                                    if (app.getSurveyLogic().downloadCloudAnalysePdf(
                                            path, pdfName, 1, cloudService.requestId, cloudService.tag, errorMsg)) {
                                        // pdfPath is set only after a successful download; the PDF
                                        // loop below checks that file.
                                        cloudService.pdfPath = path + pdfName;
                                        downPdfList.add(cloudService);
                                    } else {
                                        // A newline separates this item's error from the next in
                                        // the shared buffer.
                                        errorMsg.append("\n");
                                    }

                                } else {
                                    if (app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, errorMsg)) {
                                        Log.i("haha", "main downloadCloudResult " + cloudService.id);
                                        downloadedList.add(cloudService);
                                    }
                                }
                            }

                            // 导入下载下来的云调差数据
                            for (int i = downloadedList.size() - 1; i >= 0; i--) {
                                CloudService toHandler = downloadedList.get(i);
                                String dbPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + toHandler.id + ".db";

                                if (!FileUtil.isFileExist(dbPath)) {
                                    downloadedList.remove(toHandler);
                                    errorMsg.append(toHandler.id + ".db not exist!").append("\n");
                                    continue;
                                } else {
                                    try {
                                        long dbSize = FileUtil.getFileSize(dbPath);
                                        // A zero-byte db marks the query failed (state 3) and
                                        // broadcasts its id at once. It is not removed from
                                        // downloadedList, so its id is also in the final report
                                        // and broadcast below.
                                        if (dbSize == 0L) {
                                            toHandler.state = 3;
                                            Log.e("MainActivity", "run: " + "获取到的db文件大小为0");

                                            if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(toHandler, errorMsg)) {
                                                Log.e("haha", "run: " + errorMsg);
                                            }

                                            final Intent intent = new Intent("new.cloud.result");
                                            ArrayList<String> idsToSend = new ArrayList<>();
                                            idsToSend.add(toHandler.id);
                                            intent.putStringArrayListExtra("ids", idsToSend);
                                            MainActivity.this.sendBroadcast(intent);

                                            continue;
                                        }
                                    } catch (IOException e) {
                                        // If the size cannot be read, the entry is dropped and the
                                        // IOException text is logged to errorMsg.
                                        downloadedList.remove(toHandler);
                                        errorMsg.append("获取" + toHandler.id + "db文件大小失败：" + e.getMessage()).append("\n");
                                        continue;
                                    }
                                }

                                // Imports the downloaded db into the local cloud tables using the
                                // app's cloud node list; an entry whose import fails is dropped
                                // from the success list.
                                if (!CloudDbManager.getInstance(context).importCloudFromDownload(
                                        app.getCloudNodeList(), dbPath, errorMsg)) {
                                    downloadedList.remove(toHandler);
                                }

                            }

                            // pdf文件处理
                            for (int i = downPdfList.size() - 1; i >= 0; i--) {
                                CloudService toHandler = downPdfList.get(i);

                                if (!FileUtil.isFileExist(toHandler.pdfPath)) {
                                    downPdfList.remove(toHandler);
                                    errorMsg.append(toHandler.id).append(" pdf not exist!").append("\n");
                                    continue;
                                } else {
                                    try {
                                        long dbSize = FileUtil.getFileSize(toHandler.pdfPath);
                                        if (dbSize == 0L) {
                                            toHandler.state = 3;
                                            Log.e("haha", " 获取到的pdf文件大小为0");

                                            if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(toHandler,
                                                    errorMsg)) {
                                                Log.e("haha", "run: " + errorMsg);
                                            }

                                            final Intent intent = new Intent("new.cloud.result");
                                            ArrayList<String> idsToSend = new ArrayList<>();
                                            idsToSend.add(toHandler.id);
                                            intent.putStringArrayListExtra("ids", idsToSend);
                                            MainActivity.this.sendBroadcast(intent);

                                            continue;
                                        }
                                    } catch (IOException e) {
                                        downPdfList.remove(toHandler);
                                        errorMsg.append("获取" + toHandler.id + " pdf文件大小失败：" + e.getMessage()).append("\n");
                                        continue;
                                    }
                                }

                                // If the helper yields empty text for pdfPath, the query is marked
                                // failed (state 3) but stays in downPdfList.
                                if (TextUtils.isEmpty(StringUtil.getString(toHandler.pdfPath, "null", ""))) {
                                    toHandler.state = 3;
                                    if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(toHandler, errorMsg)) {
                                        Log.e("haha", "run: " + errorMsg);
                                    }
                                    continue;
                                }

                                // State 1 marks the result as received. If the row update fails,
                                // the entry is dropped so its id is not reported.
                                toHandler.state = 1;// 已得到结果
                                if (!CloudDbManager.getInstance(context).updateCloudAnalyze(toHandler, errorMsg)) {
                                    downPdfList.remove(toHandler);
                                }
                            }

                            // 通过广播通知各个页面
                            ArrayList<String> idsToSend = new ArrayList<>();
                            for (CloudService srv : downloadedList) {
                                idsToSend.add(srv.id);
                            }
                            for (CloudService srv : downPdfList) {
                                idsToSend.add(srv.id);
                            }

                            if (idsToSend != null && idsToSend.size() > 0) {
                                // 本地结果生成后，向服务器上报
                                if (!ConnectUtil.isNetworkConnected(context)) {
                                    errorMsg.append("当前网络连接不可用，请打开网络后再重试！").append("\n");
                                }

                                if (!app.getSurveyLogic().reportCloud(idsToSend, errorMsg)) {
                                }

                                // Pages listening for new.cloud.result reload the listed ids.
                                final Intent intent = new Intent("new.cloud.result");
                                intent.putStringArrayListExtra("ids", idsToSend);
                                MainActivity.this.sendBroadcast(intent);
                            }
                        }
                    }
                }
            }

            long l1 = System.currentTimeMillis();
            // Keeps a 2 s period: a pass that took more than 2000 ms posts the next one at once,
            // otherwise the delay fills the rest. E.g. a 600 ms pass waits 1400 ms.
            if (l1 - l > 2000) {
                cloudHandler.post(this);
            } else {
                cloudHandler.postDelayed(this, 2000 - (l1 - l));
            }
        }
    };

    // 定期检查正在分析的云查询是否超时
    Runnable cloudStatusLoop = new Runnable() {
        @Override
        public void run() {
            // Same timing pattern as cloudResultLoop but with a 300000 ms (5 minute) period. E.g.
            // a pass that takes 2000 ms waits 298000 ms before the next.
            long l = System.currentTimeMillis();
            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT) {
                ArrayList<CloudService> analysingList = new ArrayList<>();
                // Runs only when the local table has analysing queries, the login is online and
                // the network is up; the server result list is then compared against them in
                // checkCloudTimeout.
                if (CloudDbManager.getInstance(context).getAnalysingCloud(analysingList, errorMsg)
                        && CollectionUtil.isNotEmpty(analysingList)
                        && app.isOnlineLogin()
                        && ConnectUtil.isNetworkConnected(context)) {
                    ArrayList<CloudService> resultList = new ArrayList<>();
                    if (app.getSurveyLogic().getCloudResult(resultList, errorMsg)) {
                        checkCloudTimeout(analysingList, resultList);
                    }
                }
            }

            long l1 = System.currentTimeMillis();
            if (l1 - l > 300000) {
                cloudStatusHandler.post(this);
            } else {
                cloudStatusHandler.postDelayed(this, 300000 - (l1 - l));
            }
        }
    };

    /**
     * Starts the three 60 s loops on fresh threads, and each re-posts itself through mainHandler.
     * onlineCheckLoop and locationReportLoop detect the main looper and hop to a new thread on
     * each pass. videoCheckLoop does not hop, so every pass after its first runs on the main
     * thread.
     */
    private void startTimers() {
        new Thread(onlineCheckLoop).start();
        new Thread(locationReportLoop).start();
        new Thread(videoCheckLoop).start();
    }

    private void startCloudLoop() {
        // Runs only for an online login; autoLogin does not start it later.
        if (app.isOnlineLogin()) {
            cloudThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare must come before new Handler() so that the handler binds to
                    // this thread's looper. Looper.loop then blocks until releaseResources quits
                    // the looper.
                    Looper.prepare();
                    workLooper = Looper.myLooper();

                    cloudHandler = new Handler();
                    cloudHandler.post(cloudResultLoop);
                    Looper.loop();
                }
            });
            cloudThread.start();
        }
    }

    private void startAnalyseLoop() {
        // Same structure as startCloudLoop, but the thread runs cloudStatusLoop; the thread itself
        // is not kept in a field.
        if (app.isOnlineLogin()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    workLooper = Looper.myLooper();

                    cloudStatusHandler = new Handler();
                    cloudStatusHandler.post(cloudStatusLoop);
                    Looper.loop();
                }
            }).start();
        }
    }

    private void showErrorDialog() {
        // Full-width dialog with only a right button. Its text tells the user the server failed to
        // return a result and to retry later.
        final ConfirmDialog dialog = new ConfirmDialog(context,
                "异常通知", "非常抱歉，服务器出现故障，未能返回结果，稳定后请再次重试！");
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Width is set after show so the window attributes exist, and it is taken from the display
        // width to stretch the dialog across the screen.
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.setLeftBtnText("");
        dialog.setRightBtnText("知道了");
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onLeftButtonClick() {

            }
        });
    }

    // 超过5分钟仍无结果的云查询标记为失败
    private void checkCloudTimeout(List<CloudService> analysingList, List<CloudService> resultList) {
        // For each analysing query with no server result of the same id, requestTime is parsed
        // with SDF_REQUESTTIME_DB. The query is marked failed (state 3) once 300000 ms have
        // passed; e.g. a request made at 10:00:00 times out on a check at 10:05:00 but not at
        // 10:04:59. Only root entries (parentId "-1") go into the cloud.result.none broadcast, and
        // one dialog covers the whole batch.
        ArrayList<String> timeoutIds = new ArrayList<>();
        for (CloudService service : analysingList) {
            boolean hasResult = false;
            for (CloudService result : resultList) {
                // Null ids never match, so an entry with a null id is treated as having no result.
                if (service.id != null && result.id != null && service.id.equals(result.id)) {
                    hasResult = true;
                    break;
                }
            }
            if (!hasResult) {
                try {
                    Date date = Constant.SDF_REQUESTTIME_DB.parse(service.requestTime);
                    if (date != null && System.currentTimeMillis() - date.getTime() >= 300000) {
                        service.state = 3;
                        if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(service, errorMsg)) {
                            Log.e("haha", "run: " + errorMsg);
                        }
                        if (service.parentId != null && service.parentId.equals("-1")) {
                            timeoutIds.add(service.id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (CollectionUtil.isNotEmpty(timeoutIds)) {
            showErrorDialog();
            Intent intent = new Intent("cloud.result.none");
            intent.putStringArrayListExtra("ids", timeoutIds);
            sendBroadcast(intent);
        }
    }

    Runnable onlineCheckLoop = new Runnable() {
        @Override
        public void run() {
            // mainHandler runs this on the main looper after the first pass; it re-dispatches
            // itself to a new thread so the network call stays off the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(this).start();
                return;
            }
            if (app.isOnlineLogin()) {
                if (ConnectUtil.isNetworkConnected(MainActivity.this)
                        && !PhoneUtil.isBackground(MainActivity.this)) {
                    // isOnLine is sent only in the foreground and while the app still allows
                    // requests.
                    if (app.isCanContinueSendRequest()) {
                        app.getSurveyLogic().isOnLine(
                                UpdateApkUtil.getVersionName(MainActivity.this),
                                errorMsg);
                    }
                }

                // Re-posted on every online pass. If the login is offline on some pass, nothing
                // re-posts it, so the loop stops for good.
                mainHandler.postDelayed(this, 60000);
                if (PhoneUtil.isBackground(MainActivity.this)) {
                    if (backgroundStartTime == 0) {
                        backgroundStartTime = System.currentTimeMillis();
                    }
                    // 20 * 60 * 1000 = 1200000 ms, counted from the first pass that saw the app in
                    // the background and checked at 60 s steps. The limit finishes every activity
                    // and stops location and the app.
                    if ((System.currentTimeMillis() - backgroundStartTime) > 20 * 60 * 1000) {
                        ActivityCollector.finishAll();
                        app.stopGaodeLocation();
                        app.onAppDestory();
                    }
                } else {
                    backgroundStartTime = 0;
                }

            }
        }
    };


    /**
     * Every receiver in this class is registered through this helper.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 an export flag is passed. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out, while system broadcasts such as CONNECTIVITY_ACTION are still delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    private void registerReceivers() {
        // The receivers below listen for app-internal actions, and their onReceive runs on the
        // main thread. The heavier ones move their work to ThreadUtil worker threads.
        msgRefreshReceiver = new MsgRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatActivity.BROADCAST_ACTION);
        registerAppReceiver(msgRefreshReceiver, filter);

        newMsgPushReceiver = new NewMsgPushReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("new.msg.push");
        registerAppReceiver(newMsgPushReceiver, filter2);

        newMsgReceiver = new NewMsgReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("new.msg");
        registerAppReceiver(newMsgReceiver, filter3);

        revokeMsgReceiver = new RevokeMsgReceiver();
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("revoke.msg.push");
        registerAppReceiver(revokeMsgReceiver, filter4);

        taskChangeReceiver = new TaskChangeReceiver();
        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("task.change");
        registerAppReceiver(taskChangeReceiver, filter5);

        chatBackReceiver = new ChatBackReceiver();
        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("chat.back");
        registerAppReceiver(chatBackReceiver, filter6);

        cloudCallReceiver = new CloudCallReceiver();
        IntentFilter filter7 = new IntentFilter();
        filter7.addAction("cloud.call");
        registerAppReceiver(cloudCallReceiver, filter7);

        // 注册网络状态监听广播
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current state
        // at once, which triggers refreshOfflineTips2 and autoLogin right after setup.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerAppReceiver(networkReceiver, intentFilter);
    }

    private void registerActivityResultReceiver() {
        // Separate from registerReceivers but called right after it; it lets other components
        // replay an activity result into onActivityResult.
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.leader.activity_for_result");
        registerAppReceiver(activityResultReceiver, filter);
    }

    // 接收网络状态改变消息
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新离线提示图标
            refreshOfflineTips2();
            autoLogin();
        }
    }

    // 任务变更广播接收类
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The "taskTypes" extra lists task ids, and each one refreshes its task layer;
                // broadcasts without that extra, such as the one sent after revocation, change
                // nothing here.
                ArrayList<String> taskIds = intent.getStringArrayListExtra("taskTypes");
                if (taskIds != null) {
                    for (String taskId : taskIds) {
                        mapMgr.taskLayerReciverRefresh(taskId);
                    }
                }
            }

        }
    }

    // 新增云查询请求广播接收类
    class CloudCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                // Needs both the cloud_shape_wkt extra and an online login; offline, the user gets
                // a toast saying that no new cloud query can be added.
                if (wkt != null && app != null) {
                    if (app.isOnlineLogin()) {
                        if (mapMgr != null) {
                            mapMgr.addNewCloudQuery(wkt);
                        }
                    } else {
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                    }
                }
            }
        }
    }

    /**
     * Pushes the current online/offline state to each surface that shows it: the map, the cloud
     * services and intelligent survey pages when stacked, and ContactsActivity when it is on top.
     */
    private void refreshOfflineTips2() {
        if (mapMgr != null) {
            mapMgr.refreshOfflineTips();
        }
        if (pageManager.getCloudServicesMgr().isLayoutInStack()) {
            pageManager.getCloudServicesMgr().refreshOfflineTips();
        }
        if (pageManager.getIntelligentSurveyMgr().isLayoutInStack()) {
            pageManager.getIntelligentSurveyMgr().refreshOfflineTips();
        }
        if (ActivityCollector.getTopActivity() instanceof ContactsActivity) {
            ((ContactsActivity) ActivityCollector.getTopActivity()).refreshOfflineTips();
        }
    }

    /**
     * Static so the flag outlives the activity; onIntersetClick refuses to open the interest page
     * while it is false.
     */
    public static boolean interestPointSynced = true;

    /**
     * Online-only fetch of the server's interest points, with results handled on the main thread
     * through transformerToMain. The flag is reset on both success and error so that the interest
     * page cannot stay locked.
     */
    private void syncInterestPoints() {
        // 同步云端收集点
        if (app.isOnlineLogin() && NetworkUtil.isNetworkConnected(context)) {
            interestPointSynced = false;
            Disposable b = NetManager.getInstance()
                    .getInterestPoints(app.getSurveyLogic().getUrlPrefix(), 1, 100)
                    .compose(RxJavaUtil.transformerToMain())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String json) {
                            // The JSON is parsed into InterestBeanNet and saved locally, and the
                            // map layer is redrawn afterwards.
                            InterestBeanNet interestBeanList = com.alibaba.fastjson.JSONObject.parseObject(json, InterestBeanNet.class);
                            if (interestBeanList != null) {
                                InterestPointDbManager.getInstance(context).saveInterestBeanNet(interestBeanList, errorMsg);
                            }
                            interestPointSynced = true;
                            mapMgr.refreshIntpointsOnMapLayer();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            interestPointSynced = true;
                            if (throwable != null && throwable.getMessage() != null) {
                                Toast.makeText(context, "同步收藏点出错：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // Added to disposables so that releaseResources can cancel the request.
            disposables.add(b);
        }
    }

    /**
     * On a worker thread, compares the local lower config tasks with the server list by lowerId
     * and removes local tasks the server no longer lists. If the server call fails nothing is
     * removed, so a start without network keeps the local tasks.
     */
    private void cleanConfigTaskFiles() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<LownerConfigInfo> configTasks = new ArrayList<>();
                // 联网获取结果
                boolean isSuccess = app.getSurveyLogic().getConfigTaskList(configTasks, errorMsg);
                if (isSuccess) {
                    List<LownerConfigInfo> lownerConfigInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                    if (lownerConfigInfos != null) {
                        List<LownerConfigInfo> toDeletes = new ArrayList<>();
                        for (LownerConfigInfo lownerConfigInfo : lownerConfigInfos) {
                            boolean contains = false;
                            // Linear search per local record; e.g. local ids A, B, C against
                            // server ids A, C mark only B for deletion.
                            for (int i = 0; i < configTasks.size(); i++) {
                                LownerConfigInfo lownerConfigInfo2 = configTasks.get(i);
                                if (lownerConfigInfo.lowerId.equals(lownerConfigInfo2.lowerId)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                toDeletes.add(lownerConfigInfo);
                            }
                        }
                        if (toDeletes.size() != 0) {
                            // 删除文件
                            for (LownerConfigInfo toDelete : toDeletes) {
                                // A record with no db path is deleted directly; one with a path is
                                // deleted only after its file exists and has been removed, so a
                                // record whose file is already missing is kept.
                                if (TextUtils.isEmpty(toDelete.locaDbpath)) {
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(toDelete.lowerId);
                                    continue;
                                }
                                File file = new File(toDelete.locaDbpath);
                                if (file.exists()) {
                                    file.delete();
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(toDelete.lowerId);
                                }
                            }
                        }

                    }
                }
            }
        });

    }

    // 聊天页面返回广播接收类
    class ChatBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Snapshot detail pages are closed with snapBackBtnClick and any other top page with
            // backBtnClick.
            if (pageManager.getTopMgr() instanceof SnapDetailMgr) {
                ((SnapDetailMgr) pageManager.getTopMgr()).snapBackBtnClick();
            } else {
                pageManager.getTopMgr().backBtnClick();
            }
        }
    }


    private void handleNimIntent(Intent intent) {
        // Looks for the notification extra of the NIM SDK and removes it from the intent, so a
        // later call with the same intent does not open contacts again. ContactsActivity then
        // opens with that message no earlier than 1000 ms after this call; e.g. if the worker
        // starts 300 ms later, it sleeps 700 ms.
        final long startTime = SystemClock.elapsedRealtime();
        String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
        if (intent.hasExtra(EXTRA_NOTIFY_CONTENT)) {
            IMMessage message = (IMMessage) intent.getSerializableExtra(EXTRA_NOTIFY_CONTENT);
            intent.removeExtra(EXTRA_NOTIFY_CONTENT);
            final Intent contactIntent = new Intent(context, ContactsActivity.class);
            // Only that one extra is copied into the contacts intent.
            contactIntent.putExtras(new Intent().putExtra(EXTRA_NOTIFY_CONTENT, message));
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    final long endTime = SystemClock.elapsedRealtime();
                    if ((endTime - startTime) < 1000) {
                        try {
                            Thread.sleep(1000 - (endTime - startTime));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startActivity(contactIntent);
                }
            });
        }
    }

    // 接收推送的新消息
    class NewMsgPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pulls system and task messages from the server on a worker thread, saves them,
            // confirms their ids, and fans out the revoke, dczf and new-message broadcasts.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    List<PubDef.GwMessage> loadedMsgs = new ArrayList<>();
                    ArrayList<PubDef.GwMessage> systemMessages = new ArrayList<>();
                    List<PubDef.GwMessage> taskMessages = new ArrayList<>();


                    boolean systemMsg = app.getSurveyLogic().getSystemMessageFromServer(systemMessages, errorMsg);
                    boolean taskMsg = app.getSurveyLogic().getTaskMessageFromServer(taskMessages, errorMsg);
                    // Both fetches run even if the first fails, and either success is enough to
                    // continue with whatever was loaded.
                    boolean msg = systemMsg || taskMsg;
                    loadedMsgs.addAll(systemMessages);
                    loadedMsgs.addAll(taskMessages);

                    if (msg && CollectionUtil.isNotEmpty(loadedMsgs)) {
                        final boolean saved = UserDbManager.getInstance(MainActivity.this.context).saveTextMessage(loadedMsgs, errorMsg);
                        if (saved) {
                            // Joins the non-empty ids with commas; e.g. ids "a", "" and "b" give
                            // "a,b". Messages are confirmed only after the local save succeeded.
                            StringBuilder ids = new StringBuilder();
                            for (PubDef.GwMessage message : loadedMsgs) {
                                if (!TextUtils.isEmpty(message.id)) {
                                    if (ids.length() > 0) {
                                        ids.append(",");
                                    }
                                    ids.append(message.id);
                                }
                            }
                            if (ids.length() > 0) {
                                app.getSurveyLogic().confirmMessage(ids.toString(), errorMsg);
                            }
                        }

                        if (CollectionUtil.isNotEmpty(taskMessages)) {
                            boolean needRefreshRevokeMsg = false;
                            for (PubDef.GwMessage message : taskMessages) {
                                // Messages with bizId "6" are left out. Actions 3, 14 or 15
                                // trigger the revoke receiver, which is handed the whole task
                                // message list.
                                if (!"6".equals(message.bizId) && (message.action == 3 || message.action == 14 || message.action == 15)) {
                                    needRefreshRevokeMsg = true;
                                    break;
                                }
                            }
                            if (needRefreshRevokeMsg) {
                                Intent intent = new Intent("revoke.msg.push");
                                intent.putExtra("revoke", (Serializable) taskMessages);
                                sendBroadcast(intent);
                            }
                        }

                        if (CollectionUtil.isNotEmpty(taskMessages)) {
                            boolean needRefreshDczfMsg = false;
                            // Only runs when task messages exist, but it scans all loaded
                            // messages, system ones included, for bizId "6" or type 3.
                            for (PubDef.GwMessage message : loadedMsgs) {
                                if ("6".equals(message.bizId) || message.type == 3) {
                                    needRefreshDczfMsg = true;
                                    break;
                                }
                            }
                            if (needRefreshDczfMsg) {
                                Intent intent = new Intent("new.msg.dczf");
                                sendBroadcast(intent);
                            }
                        }

                        // Sorts newest first by time parsed with StringUtil.getLong, with 0 passed
                        // as the fallback; e.g. times 100 and 300 order as 300 then 100.
                        Collections.sort(loadedMsgs, new Comparator<PubDef.GwMessage>() {
                            @Override
                            public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                long l1 = StringUtil.getLong(o1.time, 0);
                                long l2 = StringUtil.getLong(o2.time, 0);
                                return (l1 > l2 ? -1 : (l1 < l2 ? 1 : 0));
                            }
                        });

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // new.msg is sent from the UI thread and only when the save
                                // succeeded; NewMsgReceiver turns it into dialogs and counter
                                // refreshes.
                                if (saved) {
                                    Intent intent = new Intent("new.msg");
                                    intent.putExtra("message", (Serializable) loadedMsgs);
                                    sendBroadcast(intent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    // 接收撤销接收类
    class RevokeMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before switching threads because the worker only sees this captured value.
            final Serializable revoke = intent.getSerializableExtra("revoke");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // 获取撤销的任务
                    List<String> missionIds = new ArrayList<>();
                    if (app.getSurveyLogic().getRevokeTask(missionIds, errorMsg)) {
                        if (CollectionUtil.isNotEmpty(missionIds)) {
                            List<String> bizIds = new ArrayList<>();
                            for (String missionId : missionIds) {
                                // Deletes the galleries of each revoked mission; a failure is only
                                // logged and does not stop the loop.
                                if (!GalleryDbManager.getInstance(MainActivity.this.context).deleteByMissionId(missionId, errorMsg)) {
                                    Log.e("MainActivity", "删除失败: " + errorMsg);
                                }
                            }
                        }
                    }

                    // 获取撤销的收集图斑并删除
                    List<PubDef.GwMessage> messages = (ArrayList<PubDef.GwMessage>) revoke;
                    // Config-task revocations touch page managers, so this part is posted to the
                    // UI thread.
                    if (CollectionUtil.isNotEmpty(messages)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (PubDef.GwMessage message : messages) {
                                    String id = message.bizId;
                                    // bizId names the lower config task; a message without a local
                                    // record is ignored.
                                    LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(id);
                                    if (lownerConfigInfo != null) {
                                        // A record with no db path is deleted at once, while a
                                        // record whose file is missing is left as it is.
                                        if (TextUtils.isEmpty(lownerConfigInfo.locaDbpath)) {
                                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(id);
                                            continue;
                                        }
                                        File file = new File(lownerConfigInfo.locaDbpath);
                                        if (!file.exists()) {
                                            continue;
                                        }
                                        // Action 14 revokes single rows. It reads the table name
                                        // from the task's first ConfigTaskInfo and then deletes
                                        // each listed data id's row and media. If the open tuban
                                        // detail shows one of those ids, that page is closed
                                        // first, and the map comes back when nothing else is
                                        // stacked.
                                        if (message.action == 14) {
                                            // 图班撤销操作
                                            ConfigTaskDao configTaskHelper = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                                            List<ConfigTaskInfo> configTaskInfos = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                                            if (CollectionUtil.isEmpty(configTaskInfos)) {
                                                continue;
                                            }
                                            ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
                                            String tableName = configTaskInfo.f_tablename;
                                            List<TaskField> taskFields = configTaskHelper.getTaskFieldsByTableName(TaskField.class, tableName);
                                            if(CollectionUtil.isEmpty(taskFields)){
                                                continue;
                                            }
                                            ConfigTaskDataManager configTaskDataManager = new ConfigTaskDataManager(MainActivity.this.context, lownerConfigInfo.locaDbpath, tableName, taskFields);
                                            // userData is JSON carrying the data ids; an empty id
                                            // list skips the task.
                                            GwMassageDetail gwMassageDetail = JSON.parseObject(message.userData, GwMassageDetail.class);
                                            if (gwMassageDetail != null) {
                                                List<String> dataIds = gwMassageDetail.getDataIds();
                                                if (CollectionUtil.isEmpty(dataIds)) {
                                                    continue;
                                                }
                                                for (String dataId : dataIds) {
                                                    if (pageManager.getTopMgr() instanceof ConfigTaskTubanDetailMgr) {
                                                        ConfigTaskTubanDetailMgr configTaskTubanDetailMgr = (ConfigTaskTubanDetailMgr) pageManager.getTopMgr();
                                                        String tubanId = configTaskTubanDetailMgr.getTubanId();
                                                        if (dataId.equals(tubanId)) {
                                                            ((ConfigTaskTubanDetailMgr) pageManager.getTopMgr()).snapBackBtnClick();
                                                            if (pageManager.getMgrStack().size() == 0 && viewStack.size() == 1) {
                                                                mapContainer.setVisibility(View.VISIBLE);
                                                                MainActivity.this.showDefaultMap();
                                                            }
                                                        }
                                                    }
                                                    // Rows match on f_id and media on f_galleryid, both
                                                    // with the revoked data id.
                                                    configTaskDataManager.deleteData(" f_id = ? ", new String[]{dataId});
                                                    configTaskDataManager.deleteMedia(" f_galleryid = ? ", new String[]{dataId});
                                                }
                                            }

                                        } else if (message.action == 15) {

                                            if (pageManager.getTopMgr() instanceof ConfigTaskTubanDetailMgr) {
                                                ConfigTaskTubanDetailMgr configTaskTubanDetailMgr = (ConfigTaskTubanDetailMgr) pageManager.getTopMgr();
                                                String id1 = configTaskTubanDetailMgr.getBizId();
                                                if (id.equals(id1)) {
                                                    ((ConfigTaskTubanDetailMgr) pageManager.getTopMgr()).snapBackBtnClick();
                                                    if (pageManager.getTopMgr() instanceof ConfigTaskListMgr) {
                                                        ConfigTaskListMgr configTaskListMgr = (ConfigTaskListMgr) pageManager.getTopMgr();
                                                        String id2 = configTaskListMgr.getBizId();
                                                        if (id.equals(id2)) {
                                                            pageManager.getTopMgr().backBtnClick();
                                                            if (pageManager.getMgrStack().size() == 0 && viewStack.size() == 1) {
                                                                mapContainer.setVisibility(View.VISIBLE);
                                                                MainActivity.this.showDefaultMap();
                                                            }
                                                        }
                                                    }
                                                    if (pageManager.getMgrStack().size() == 0 && viewStack.size() == 1) {
                                                        mapContainer.setVisibility(View.VISIBLE);
                                                        MainActivity.this.showDefaultMap();
                                                    }
                                                }
                                            } else if (pageManager.getTopMgr() instanceof ConfigTaskListMgr) {
                                                ConfigTaskListMgr configTaskListMgr = (ConfigTaskListMgr) pageManager.getTopMgr();
                                                String id2 = configTaskListMgr.getBizId();
                                                if (id.equals(id2)) {
                                                    pageManager.getTopMgr().backBtnClick();
                                                    if (pageManager.getMgrStack().size() == 0 && viewStack.size() == 1) {
                                                        mapContainer.setVisibility(View.VISIBLE);
                                                        MainActivity.this.showDefaultMap();
                                                    }
                                                }
                                            }
                                            // 删除图斑
                                            file.delete();
                                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(id);

                                        }
                                    }
                                }
                            }
                        });
                    }

                    // Sent on every revoke pass with isAdd false and bizid "1", even when nothing
                    // was deleted.
                    Intent intent = new Intent("task.change");
                    intent.putExtra("isAdd", false);
                    intent.putExtra("bizid", "1");
                    MainActivity.this.context.sendBroadcast(intent);
                }
            });

        }
    }

    // 接收新消息广播
    class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The marker value 95271 in TASK_LAYER_RECIVER_STR asks only for task-layer refreshes;
            // any other intent is handled as a message batch.
            if (intent != null && intent.getIntExtra("TASK_LAYER_RECIVER_STR", -1) == 95271) {
                mapMgr.refreshTaskLayer();
                pageManager.getTaskLayerMgr().refreshTaskLayer();
            } else {
                if (intent != null) {
                    List<PubDef.GwMessage> messages = (List<PubDef.GwMessage>) intent.getSerializableExtra("message");
                    if (messages != null) {
                        for (PubDef.GwMessage msg : messages) {
                            if (msg != null) {
                                // Type 2 opens a dialog unless it is a survey assignment or has
                                // bizId "6", and every type 3 opens one. Later messages of a batch
                                // reach showMessageDialog while the first dialog is open and
                                // return there, except for the type-3 handling that runs before
                                // that check.
                                if (msg.type == 2) {
                                    if (msg.action != PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN && !"6".equals(msg.bizId)) {
                                        showMessageDialog(msg, ActivityCollector.getTopActivity());
                                    }
                                } else if (msg.type == 3) {
                                    showMessageDialog(msg, ActivityCollector.getTopActivity());
                                }
                            }
                        }
                    }
                }
                // Unread counters are refreshed whether or not a dialog was shown.
                if (mapMgr != null) {
                    mapMgr.refreshMsgView();
                }
                if (pageManager.getTaskMgr().isLayoutInStack()) {
                    pageManager.getTaskMgr().refreshMsgView();
                }
            }
        }
    }

    private void loadMessages() {
        // Start-up fetch, run on a worker thread because fetchMessages blocks on network calls.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                fetchMessages();
            }
        });
    }

    private void fetchMessages() {
        // Same pipeline as NewMsgPushReceiver, but it returns without broadcasting when saving
        // fails, and it sends new.msg directly from the worker thread.
        if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(context))
            return;

        ArrayList<PubDef.GwMessage> sysMsg = new ArrayList<>();
        List<PubDef.GwMessage> taskMsg = new ArrayList<>();
        List<PubDef.GwMessage> allMsg = new ArrayList<>();
        boolean hasSysMsg = app.getSurveyLogic().getSystemMessageFromServer(sysMsg, errorMsg);

        boolean hasTaskMsg = app.getSurveyLogic().getTaskMessageFromServer(taskMsg, errorMsg);
        // Returns only when both fetches failed; one success is enough to continue.
        if (!hasSysMsg && !hasTaskMsg)
            return;

        allMsg.addAll(sysMsg);
        allMsg.addAll(taskMsg);

        // Nothing is confirmed or broadcast when the list is empty or cannot be saved, so the
        // server keeps those messages for the next fetch.
        if (!CollectionUtil.isNotEmpty(allMsg) ||
                !UserDbManager.getInstance(context).saveTextMessage(allMsg, errorMsg)) {
            return;
        }

        StringBuilder ids = new StringBuilder();
        for (PubDef.GwMessage message : allMsg) {
            if (!TextUtils.isEmpty(message.id)) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(message.id);
            }
        }
        if (ids.length() > 0) {
            app.getSurveyLogic().confirmMessage(ids.toString(), errorMsg);
        }

        if (CollectionUtil.isNotEmpty(taskMsg)) {
            boolean needRefreshRevokeMsg = false;
            for (PubDef.GwMessage message : taskMsg) {
                if (!"6".equals(message.bizId) && (message.action == 3 || message.action == 14 || message.action == 15)) {
                    needRefreshRevokeMsg = true;
                    break;
                }
            }
            if (needRefreshRevokeMsg) {
                Intent intent = new Intent("revoke.msg.push");
                intent.putExtra("revoke", (Serializable) taskMsg);
                sendBroadcast(intent);
            }
        }
        if (CollectionUtil.isNotEmpty(taskMsg)) {
            boolean needRefreshDczfMsg = false;
            for (PubDef.GwMessage message : allMsg) {
                if ("6".equals(message.bizId) || message.type == 3) {
                    needRefreshDczfMsg = true;
                    break;
                }
            }
            if (needRefreshDczfMsg) {
                Intent intent = new Intent("new.msg.dczf");
                sendBroadcast(intent);
            }
        }

        Collections.sort(allMsg, new Comparator<PubDef.GwMessage>() {
            @Override
            public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                long l1 = StringUtil.getLong(o1.time, 0);
                long l2 = StringUtil.getLong(o2.time, 0);
                return (l1 > l2 ? -1 : (l1 < l2 ? 1 : 0));
            }
        });

        Intent intent = new Intent("new.msg");
        intent.putExtra("message", (Serializable) allMsg);
        sendBroadcast(intent);
    }

    class MsgRefreshReceiver extends BroadcastReceiver {// 接受消息中心未读数目
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes unread counts on the map, on the task page when stacked, and on the
            // message page only while it is visible.
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            if (pageManager.getTaskMgr().isLayoutInStack()) {
                pageManager.getTaskMgr().refreshMsgView();
            }
            if (pageManager.getMessageMgr() != null && pageManager.getMessageMgr().isVisible()) {
                pageManager.getMessageMgr().refreshMsgView();
            }
        }
    }

    // 接收返回结果结束类
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra, and both codes must be present. The broadcast intent
            // itself is handed over as the result data, so its extras are read as if it were a
            // real result.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }


    
    //region private fun

    @Permission(value = {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = 233)
    public void requestLocationPermission() {
        // Annotated with @Permission for fine location (code 233). The body starts location,
        // creates the online map helper on demand, adds the location overlay, and chains to the
        // camera check, which chains to the microphone check.
        app.initGaodeLocation();
        if (mapMgr != null) {
            if (mapMgr.getMapHelper() == null) {
                mapMgr.initOnlineMap();
            }
            // If mapMgr were null, locationHelper would stay null and the app would receive a null
            // overlay.
            locationHelper = mapMgr.getMapHelper().addLocationOverlay(this);
        }
        app.setMyLocationOverlay(locationHelper);
        requestCameraPermission();
    }

    @Permission(value = {Manifest.permission.CAMERA}, requestCode = 123)
    public void requestCameraPermission() {
        // Only checks the permission. When it is missing, a toast asks the user to enable it in
        // settings and the chain stops, so the microphone check is skipped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请在设置中打开拍照权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
        } else {
            requestRecordPermission();
        }
    }

    @Permission(value = {Manifest.permission.RECORD_AUDIO}, requestCode = 122)
    public void requestRecordPermission() {
        // Last step of the chain; a missing microphone permission only produces a toast.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请在设置中打开麦克风权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
        }
    }

    private void showIntroduce(View view) {
        // First-run guide, shown while FRISTACTION/fristMain is true (the default). A tap on the
        // overlay dismisses it without clearing the flag, so it returns next time; only the
        // confirm image stores false.
        if ((boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristMain", true)) {
            View toolsView = LayoutInflater.from(context).
                    inflate(R.layout.layout_introduce_mian, null);
            ImageView iv_conifm = toolsView.findViewById(R.id.iv_intro_confirm);

            final PopupWindow popup = new PopupWindow(toolsView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);

            toolsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });

            iv_conifm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefrencesUtil.saveData(context, "FRISTACTION", "fristMain", false);
                    popup.dismiss();
                }
            });

            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored at the top-left of the given view and sized to match the parent, so it
            // covers the whole screen.
            popup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
    }
    //endregion


    //region construct
    public MainActivity() {
    }
    //endregion

    //region protected fun
    protected String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Static so other classes can read the screen density without holding the activity.
        densityDpi = dm.densityDpi;

        // Registered so that ActivityCollector.finishAll and getTopActivity include this activity.
        ActivityCollector.addActivity(this);
        context = this;
        app = (SurveyApp) getApplication();
        // Resets the app-level request flag and empties the set of dczf message ids in progress.
        app.setCanContinueSendRequest(true);
        app.getHandlingDczfMsgIds().clear();

        allowFileUriExposure();

        disposables = new CompositeDisposable();

        hasNavBar = DensityUtil.hasNavBar(context);
        navBarHeight = DensityUtil.getNavigationBarHeight(context);

        // Restores the saved map centre from "user"/"lat" and "lon" with 0.0f defaults; the Float
        // casts require that the values were saved as floats.
        if (app.getMyAccount() != null) {
            app.getMyAccount().dCenterLat =
                    (Float) SharedPrefrencesUtil.getData(context, "user", "lat", 0.0f);
            app.getMyAccount().dCenterLon =
                    (Float) SharedPrefrencesUtil.getData(context, "user", "lon", 0.0f);
        }
        mapView = findViewById(R.id.map_view);
        uiContainer = findViewById(R.id.ui_container);
        mapContainer = findViewById(R.id.map);

        pageManager = new UiManager(this, uiContainer);
        mapMgr = new MapMgr(this, mapContainer);
        mapMgr.setOnMapMgrListener(this);
        // The map is the first and bottom entry of viewStack. setStateShow(6) uses the same value
        // that the exit path saves as SP_LAST_MGR.
        viewStack.add(mapContainer);
        mapMgr.setStateShow(6);

        // Runs the permission chain, which needs mapMgr to add the location overlay, so it must
        // follow the MapMgr creation above.
        requestLocationPermission();

        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);

        contentFrame = findViewById(android.R.id.content);
        app.setContentView(contentFrame);
        // Height changes of the content frame are routed to onGlobalLayout from here on.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // If the stored password matches an initial one, only the change-password dialog is shown,
        // and none of the loops, receivers or syncs below start.
        if (!checkDefaultPassword()) {
            // The loops, message load and config cleanup start 500 ms later on the main handler;
            // they use fields set earlier in onCreate.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTimers();
                    startCloudLoop();
                    startAnalyseLoop();
                    loadMessages();
                    cleanConfigTaskFiles();
                }
            }, 500);

            // Without GPS the activity finishes and opens location settings; finish() does not
            // return from onCreate, so the rest of the setup still runs.
            if (!PhoneUtil.isGPSOpen(context)) {
                ToastUtil.showMsg(this, "请手动打开GPS");
                finish();
                startActivityForResult(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }

            // 提示有新的专家推送消息
            boolean isMan = (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
            int hasNewAnswer = (int) SharedPrefrencesUtil.getData(context, "user", "hasNewAnswer", 0);
            // Shown to users whose "man" flag is false and whose hasNewAnswer is 1; the only
            // button dismisses the dialog, and the flag is not cleared here.
            if (!isMan && hasNewAnswer == 1) {

                AlertDialog.Builder dialog = DialogUtil.getMessageDialog(
                        this, "有专家回复了你的问题，是否立即查看？", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCancelable(false);
                dialog.show();
            }

            checkRegionDb();

            // Receivers are registered only on this path, which is why onDestroy checks each for
            // null before unregistering.
            registerReceivers();
            registerActivityResultReceiver();

            syncInterestPoints();

            // 处理收到的消息
            handleNimIntent(getIntent());

            // 延迟定位到当前位置
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = mainHandler.obtainMessage();
                    msg.what = 16;

                    mainHandler.sendMessage(msg);
                }
            }, 1000);

            // A cloud shape passed in by the launching intent is turned into a new cloud query, as
            // CloudCallReceiver does for broadcasts.
            handleCloudShape();

            // 上报模拟定位信息
            reportInventedLocation2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows again the message page that onNewIntent hid, once the user comes back with no
        // detail pending; onBackPressed clears hasPendingDetail before leaving for chat.
        if (!hasPendingDetail && wasLayoutShown) {
            pageManager.getMessageMgr().showLayoutFromStack();
            wasLayoutShown = false;
        }

        if (pageManager.getMessageMgr() != null) {
            pageManager.getMessageMgr().refreshMessage();
        }

        // Unread and new-task counters may have changed while another activity was on top, so they
        // are refreshed on every resume.
        if (mapMgr != null) {
            mapMgr.refreshMsgView();
            mapMgr.refreshTaskNewView();
            mapMgr.refreshConfigTaskNewView();
        }
        if (pageManager.getTaskMgr().isLayoutInStack()) {
            pageManager.getTaskMgr().refreshMsgView();
        }

        if (pageManager.getMessageMgr() != null && pageManager.getMessageMgr().isVisible()) {
            pageManager.getMessageMgr().refreshMsgView();
        }

        // Paired with onPause: location and compass updates run only while the activity is in the
        // foreground.
        if (locationHelper != null) {
            locationHelper.enableMyLocation();
            locationHelper.enableCompass();
        }

        app.startVideoService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (locationHelper != null) {
            locationHelper.disableMyLocation();
            locationHelper.disableCompass();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The double-back exit path has already called releaseResources, so in that case it runs
        // here a second time.
        releaseResources();

        if (msgRefreshReceiver != null) {
            unregisterReceiver(msgRefreshReceiver);
            msgRefreshReceiver = null;
        }

        if (activityResultReceiver != null) {
            unregisterReceiver(activityResultReceiver);
            activityResultReceiver = null;
        }

        if (newMsgPushReceiver != null) {
            unregisterReceiver(newMsgPushReceiver);
            newMsgPushReceiver = null;
        }

        if (newMsgReceiver != null) {
            unregisterReceiver(newMsgReceiver);
            newMsgReceiver = null;
        }

        if (revokeMsgReceiver != null) {
            unregisterReceiver(revokeMsgReceiver);
            revokeMsgReceiver = null;
        }

        if (taskChangeReceiver != null) {
            unregisterReceiver(taskChangeReceiver);
            taskChangeReceiver = null;

        }

        if (chatBackReceiver != null) {
            unregisterReceiver(chatBackReceiver);
            chatBackReceiver = null;
        }

        if (cloudCallReceiver != null) {
            unregisterReceiver(cloudCallReceiver);
            cloudCallReceiver = null;
        }

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onGlobalLayout() {
        int rootViewHeight = contentFrame.getRootView().getHeight();
        int contentViewHeight = contentFrame.getHeight();

        // Only height changes are passed on; e.g. a keyboard shrinking the content from 1800 to
        // 1100 reports -700, and closing it reports +700.
        if (lastContentHeight != contentViewHeight) {
            int heightChange = contentViewHeight - lastContentHeight;
            lastContentHeight = contentViewHeight;
            if (pageManager.hasMgr()) {
                pageManager.getTopMgr().onContentLayoutHeightChange(heightChange);
            }
        }
    }

    @Override
    public void onIntersetClick() {
        // Blocks the interest page until syncInterestPoints has finished, whether it succeeded or
        // failed.
        if (!interestPointSynced) {
            Toast.makeText(context, "收藏点正在同步，请稍后点击！", Toast.LENGTH_SHORT).show();
        } else {
            pageManager.getInterestMgr().showLayout();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("hh", "Main onNewIntent: ");
        // Every call overwrites these fields from the new intent, so an extra that is absent
        // resets its field to null, 0 or false.
        gallery = (Gallery) intent.getSerializableExtra("gallery");
        taskDczfPrj = (TaskDczfPrj) intent.getSerializableExtra("taskDczfPrj");
        taskDczfTb = (TaskDczfTb) intent.getSerializableExtra("taskDczfTb");
        cloudId = intent.getStringExtra("cloudid");
        analyseType = intent.getIntExtra("analyseType", 0);
        isCloudListBundle = intent.getBooleanExtra("BUNDLE_CLOUD_LIST", false);
        InterestBean.InterestPointBean interestPoint = (InterestBean.InterestPointBean) intent.getSerializableExtra("interestPoint");

        // Only the first matching branch runs: gallery, then survey project with tb, then cloud
        // id, then interest point, and otherwise a plain return to the default map.
        if (gallery != null) {
            hasPendingDetail = true;
            msgId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            personal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            // Compares references: true only when the message page itself is the top page, which
            // is then hidden so the detail can take its place.
            wasLayoutShown = (pageManager.getTopMgr() == pageManager.getMessageMgr());
            if (wasLayoutShown) {
                pageManager.getMessageMgr().hiddenLayout();
            }

            boolean isH = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String curraseId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            // Shows the map with every layer off before opening the detail over it.
            showMapWithLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getSnapDetailMgr().showLayout(gallery, true, false,
                    isH, canCancel, curraseId, userTarget, msgId);
        } else if (taskDczfPrj != null && taskDczfTb != null) {
            hasPendingDetail = true;
            msgId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            personal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            wasLayoutShown = (pageManager.getTopMgr() == pageManager.getMessageMgr());
            if (wasLayoutShown) {
                pageManager.getMessageMgr().hiddenLayout();
            }

            boolean isH = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String curraseId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapWithLayers(false, false, false, false, false, false, false, false, false, false);
            // The daily-task detail gets both the project and the tb along with the chat extras
            // used by its accept and cancel buttons.
            pageManager.getDailyTaskPrjTbDetailMgr().showLayout(taskDczfPrj, taskDczfTb, false, isH,
                    canCancel, curraseId, userTarget, msgId, null, null, false);
        } else if (!TextUtils.isEmpty(cloudId)) {
            hasPendingDetail = true;
            msgId = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            personal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            wasLayoutShown = (pageManager.getTopMgr() == pageManager.getMessageMgr());
            if (wasLayoutShown) {
                pageManager.getMessageMgr().hiddenLayout();
            }

            boolean canAccept = intent.getBooleanExtra("canAccept", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String curraseId = intent.getStringExtra("shareId");

            // analyseType 0: the tags of all services under the request are joined and tested in a
            // fixed order, and the first category found picks the page. E.g. tags "基础查询" and "专题"
            // join into one string that contains both, and the basic-query branch wins because it
            // is tested first.
            if (analyseType == 0) {//云调查
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudQueryFromDbByRequestId(root, errorMsg);

                StringBuilder tags = new StringBuilder();
                for (CloudService service : root.getCloudServices()) {
                    tags.append(service.tag);
                }

                String tagcontents = tags.toString();
                if (tagcontents.contains("省级基础")) {
                    // Every service with the matching tag opens the page and sets its data again,
                    // so the last match is the one left on screen.
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("省级基础".equals(root.getCloudServices().get(i).tag)) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = root.getCloudServices().get(i).id;
                            // On a failed load, a toast appears, but the page still opens with the
                            // partly filled service.
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorMsg)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorMsg.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, cloudService, CloudMod.Normal, null, canAccept, canCancel, curraseId, msgId);
                        }
                    }
                } else if (tagcontents.contains("省级高级")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        // The advanced branches match with contains, while the basic and thematic
                        // branches require an exact tag.
                        if (root.getCloudServices().get(i).tag.contains("省级高级")) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorMsg)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorMsg.toString());
                            }
                            pageManager.getCloudVipDetailMgr().showLayout();
                            pageManager.getCloudVipDetailMgr().setData(root, cloudService, CloudMod.Normal, root.getName(), canAccept, canCancel, curraseId, msgId);
                        }
                    }
                } else if (tagcontents.contains("基础查询")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("基础查询".equals(root.getCloudServices().get(i).tag)) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorMsg)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorMsg.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, cloudService, CloudMod.Normal, null, canAccept, canCancel, curraseId, msgId);
                        }
                    }
                } else if (tagcontents.contains("专题")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("专题".equals(root.getCloudServices().get(i).tag)) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorMsg)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorMsg.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, cloudService, CloudMod.Normal, null, canAccept, canCancel, curraseId, msgId);
                        }
                    }
                } else if (tagcontents.contains("高级查询")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if (root.getCloudServices().get(i).tag.contains("高级查询")) {
                            CloudService cloudService = new CloudService();
                            cloudService.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(cloudService, errorMsg)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorMsg.toString());
                            }
                            pageManager.getCloudVipDetailMgr().showLayout();
                            pageManager.getCloudVipDetailMgr().setData(root, cloudService, CloudMod.Normal, root.getName(), canAccept, canCancel, curraseId, msgId);
                        }
                    }
                }
            } else if (analyseType == 1) {//云智能
                // analyseType 1 loads the whole analyse request into one detail page, with no tag
                // selection.
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudAnalyseFromDbByRequestId(root, errorMsg);
                pageManager.getCloudAnalyseDetailMgr().showLayout();
                pageManager.getCloudAnalyseDetailMgr().setData(root, canAccept, canCancel, curraseId, msgId);
            }
        } else if (interestPoint != null) {
            // Closes the interest list if it is stacked and then shows the point; interestBean is
            // kept so that back can open its group detail.
            hasInterestIntent = true;
            interestBean = (InterestBean) intent.getSerializableExtra("interestBean");
            wasLayoutShown = (pageManager.getTopMgr() == pageManager.getMessageMgr());
            if (wasLayoutShown) {
                pageManager.getMessageMgr().hiddenLayout();
            }
            if (pageManager.getInterestMgr().isLayoutInStack()) {
                pageManager.getInterestMgr().backBtnClick();
            }
            showMapWithLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getInterestPointMgr().showInterestPoint(interestPoint);
        } else {
            // A plain relaunch clears both pending flags and returns to the default map.
            hasPendingDetail = false;
            hasInterestIntent = false;
            super.onNewIntent(intent);
            showDefaultMap();
        }

        // 处理收到的消息
        handleNimIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Video playback consumes the back press before any page handling.
        if (app.isVideo() || NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
        if (pageManager.hasMgr()) {
            BaseMgr mgr = pageManager.getTopMgr();
            // Return-to-source applies only when the top page is the kind of detail onNewIntent
            // opened and its source fields are still set: a cloud detail with cloudId, a snapshot
            // detail with gallery, or a daily-task detail with project and tb. && binds tighter
            // than ||, so the cloudId test applies only to the three cloud detail types.
            if (hasPendingDetail && (
                    (mgr instanceof CloudServiceDetailMgr || mgr instanceof CloudVipDetailNewMgr ||
                            mgr instanceof CloudAnalyseDetailMgr)
                            && !TextUtils.isEmpty(cloudId)
                            || (mgr instanceof SnapDetailMgr && gallery != null)
                            || (mgr instanceof DailyTaskPrjTbDetailMgr) && taskDczfTb != null && taskDczfPrj != null)) {
                if (pageManager.getMessageMgr().isVisible()) {
                    pageManager.getMessageMgr().hiddenLayout();
                }
                // Goes back to the cloud list or the chat that opened the detail; the detail page
                // itself stays on the stack.
                if (isCloudListBundle) {
                    CloudServiceListActivity.startFrom(context, workGroup, true);
                } else {
                    ChatActivity.startFrom(context, chatType, personal, workGroup, true);
                }
                // Clearing these fields makes the next back press take the normal popping path.
                hasPendingDetail = false;
                chatType = 0;
                personal = null;
                workGroup = null;
                msgId = null;
                gallery = null;
                cloudId = null;
                taskDczfPrj = null;
                taskDczfTb = null;
            } else {
                // Back from an interest point restores the default map and opens the group detail
                // for the stored bean, then forgets it.
                if (hasInterestIntent) {
                    showDefaultMap();
                    Intent detailIntent = new Intent(this, InterestGroupDetailActivity.class);
                    detailIntent.putExtra("data", interestBean);
                    startActivity(detailIntent);
                    hasInterestIntent = false;
                    interestBean = null;
                } else if (pageManager.getMgrStack().size() == 0) {
                    mapContainer.setVisibility(View.VISIBLE);
                    showDefaultMap();
                }
                // Snapshot and tuban detail pages close through snapBackBtnClick; any other page
                // uses backBtnClick.
                if (mgr instanceof SnapDetailMgr) {
                    ((SnapDetailMgr) mgr).snapBackBtnClick();

                    if (pageManager.getMgrStack().size() == 0 && viewStack.size() == 1) {
                        mapContainer.setVisibility(View.VISIBLE);
                        showDefaultMap();
                    }
                } else if (mgr instanceof ConfigTaskTubanDetailMgr) {
                    ((ConfigTaskTubanDetailMgr) mgr).snapBackBtnClick();
                    if (pageManager.getMgrStack().size() == 0 && viewStack.size() == 1) {
                        mapContainer.setVisibility(View.VISIBLE);
                        showDefaultMap();
                    }
                } else {
                    pageManager.getTopMgr().backBtnClick();
                }

                // After popping, an empty page stack with only the map view left restores the
                // default map.
                if (pageManager.getMgrStack().size() == 0 && viewStack.size() == 1) {
                    mapContainer.setVisibility(View.VISIBLE);
                    showDefaultMap();
                }
            }
        } else {
            // With only the map, the first press shows a toast and records the time; a second
            // press within 1500 ms saves SP_LAST_MGR 6 and ends the process. E.g. presses at 0 and
            // 1200 ms exit, while presses at 0 and 1600 ms just show the toast twice.
            if (viewStack.size() == 1) {

                showDefaultMap();

                long l = System.currentTimeMillis();
                if (l - lastBackPressTime > 1500) {
                    lastBackPressTime = l;
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 6);
                    finish();
                    releaseResources();
                    // System.exit ends the process at once, so releaseResources is called
                    // explicitly before it.
                    System.exit(-1);
                }
            } else {
                // Hides and pops the top view and shows the one below; back at the map alone, the
                // map state returns to 6.
                viewStack.get(viewStack.size() - 1).setVisibility(View.GONE);
                viewStack.remove(viewStack.size() - 1);
                viewStack.get(viewStack.size() - 1).setVisibility(View.VISIBLE);

                if (viewStack.size() == 1) {
                    mapMgr.setStateShow(6);
                }
            }
        }
    }
    //endregion

    //region public fun
    public MapMgr getMapMgr() {
        return mapMgr;
    }

    public MapView getMapView() {
        return mapView;
    }

    public Projection getBaseProjection2() {
        // Returns null when there is no map view.
        if (mapView != null) {
            return mapView.getOptions().getBaseProjection();
        }
        return null;
    }

    public int getMapType() {
        // Falls back to type 1 when there is no map manager.
        if (mapMgr != null) {
            return mapMgr.getCurMapType();
        }
        return 1;
    }

    public void showMapWithLayers(boolean labelLayer, boolean districtLayer,
                                  boolean picLayer, boolean taskLayer,
                                  boolean locLayer,
                                  boolean queryLayer, boolean commentLayer,
                                  boolean intpointLayer, boolean cloudLayer, boolean imgLayer) {

        // The flags are passed through to MapMgr.showMap in order. showDefaultMap turns on the
        // first seven and leaves interest points, cloud and image off, while callers that open a
        // detail pass all false.
        mapContainer.setVisibility(View.VISIBLE);
        if (mapMgr != null) {
            mapMgr.showMap(labelLayer, districtLayer, picLayer,
                    taskLayer, locLayer, queryLayer, commentLayer,
                    intpointLayer, cloudLayer, imgLayer);
        }
    }

    public void showOnlineMapVec() {
        if (mapMgr != null) {
            mapMgr.showOnlineMapVec();
        }
    }

    public void showOnlineMapImg() {
        if (mapMgr != null) {
            mapMgr.showOnlineMapImg();
        }
    }

    public void showGoogleMapImg() {
        if (mapMgr != null) {
            mapMgr.showGoogleMapImg();
        }
    }

    public void showGoogleMapStreet() {
        if (mapMgr != null) {
            mapMgr.showGoogleMapStreet();
        }
    }

    public void showTdtOfflineMap() {
        if (mapMgr != null) {
            mapMgr.showTdtOfflineMapImg();
        }
    }

    public void showDefaultMap() {
        showMapWithLayers(true, true, true, true, true,
                true, true, false, false, false);
    }

    public void hideMapContainer() {
        // showMapWithLayers and the back handling make the container visible again.
        mapContainer.setVisibility(View.GONE);
    }

    public void hideLocateButton() {
        if (mapMgr != null) {
            mapMgr.hideLocBtn();
        }
    }

    // 隐藏Sobot按钮
    public void hideSobotButton() {
        if (mapMgr != null) {
            mapMgr.hideSobotBtn();
        }
    }

    public void releaseResources() {
        // Stops both looper threads, cancels Rx work and the 60 s loop posts, clears the db
        // managers and deletes both temp directories.
        if (workLooper != null) {
            workLooper.quit();
            workLooper = null;
        }

        if (cloudThread != null) {
            if (cloudThread.isAlive()) {
                // The cloud thread sits in Looper.loop; interrupt does not end that loop, and the
                // looper quit below does.
                cloudThread.interrupt();
            }
            cloudThread = null;
        }

        if (disposables != null) {
            disposables.dispose();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Pending posts are removed before the looper quits, so no queued pass starts afterwards.
        if (cloudHandler != null) {
            cloudHandler.removeCallbacksAndMessages(null);
            cloudHandler.getLooper().quit();
        }

        if (cloudStatusHandler != null) {
            cloudStatusHandler.removeCallbacksAndMessages(null);
            cloudStatusHandler.getLooper().quit();
        }

        if (pageManager.getIntelligentSurveyMgr() != null) {
            // The intelligent survey page has its own handler, and its queued work is dropped here
            // too.
            pageManager.getIntelligentSurveyMgr().handler.removeCallbacksAndMessages(null);
        }

        ActivityCollector.removeActivity(this);
        mainHandler.removeCallbacks(locationReportLoop);
        mainHandler.removeCallbacks(onlineCheckLoop);
        mainHandler.removeCallbacks(videoCheckLoop);
        app.clearDbManager();
        // Temp directories hold downloaded cloud dbs and config task files, which are deleted on
        // each release.
        FileUtil.deleteAllFilesOfDir(SurveyApp.TEMP_PATH, true);
        FileUtil.deleteAllFilesOfDir(SurveyApp.CLOUD_TEMP_PATH, true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mapMgr != null) {
            mapMgr.unregisterReceiver();
        }
    }

    @Override
    public Resources getResources() {// 禁止app字体大小跟随系统字体大小调节
        // Each call resets the configuration to defaults (font scale 1.0 among them) and applies
        // it, so the system font size never scales text in this activity.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
    //endregion

    //region line1 import
    // 弹出消息提示框
    private void showMessageDialog(PubDef.GwMessage message, Context context) {
        // Type 3 announces a lower config task. The first notice creates the local record,
        // downloads and parses the task file, and then shows its own dialog; later notices only
        // flag the record as new and continue to the general dialog.
        if (message.type == 3) {
            GwMassageDetail gwMassageDetail = JSON.parseObject(message.userData, GwMassageDetail.class);
            String taskBizName = null;
            if (gwMassageDetail != null) {
                taskBizName = gwMassageDetail.getTaskBizName();
                List<String> dataIds = gwMassageDetail.getDataIds();
            }

            // A new record starts with isNewMsg 1, isShow 0 and the task name from userData.
            LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(message.bizId);
            if (lowerConfigTask == null) {
                lowerConfigTask = new LownerConfigInfo();
                lowerConfigTask.isNewMsg = 1;
                lowerConfigTask.configTaskName = taskBizName;
                lowerConfigTask.isShow = 0;
                lowerConfigTask.lowerId = message.bizId;
                AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(lowerConfigTask);
                String tempPath = SurveyApp.TEMP_PATH;
                String fileName = null;
                // The file name is the last path segment of message.data; e.g. "a/b/task.db" gives
                // "task.db" under TEMP_PATH.
                if (!TextUtils.isEmpty(message.data)) {
                    int lastIndexOf = message.data.lastIndexOf(File.separator);
                    if (lastIndexOf != -1) {
                        fileName = message.data.substring(lastIndexOf + File.separator.length());
                    }
                }
                // Without a file name, the record is kept, but nothing is downloaded and no dialog
                // appears.
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                FileUtil.mkDirs(tempPath);
                File tempFile = new File(tempPath, fileName);
                // An old copy with the same name is deleted first so the download starts from an
                // empty file.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the result of getObsUrl, or the raw data path when that result is
                        // empty.
                        String obsUrl = app.getSurveyLogic().getObsUrl(message.data, errorMsg);
                        if (TextUtils.isEmpty(obsUrl)) {
                            obsUrl = message.data;
                        }
                        boolean downloadSamllFile = app.getSurveyLogic().downloadSamllFile(tempFile, errorMsg, obsUrl);
                        if (downloadSamllFile) {
                            // 解析图斑
                            try {
                                // Parses the file into the task db and marks the message handled;
                                // an IOException is only appended to errorMsg.
                                ParserConfigTaskManager.getInstance().parserTask(message.bizId, tempFile.getAbsolutePath());
                                // 更新通知列表
                                UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(message.id, true, errorMsg);
                            } catch (IOException e) {
                                e.printStackTrace();
                                errorMsg.append(e.getMessage());
                            }
                        }
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs whether or not the download and parse succeeded, so
                                // listeners of new.msg.config always refresh.
                                sendBroadcast(new Intent("new.msg.config"));

                                // Stores -9 in SP_BIZ_SETTING when the parsed task has totolTuben
                                // 0, and 999 otherwise, including when the record is gone. The
                                // existing-record branch below changes -9 to 999 on a later
                                // message.
                                LownerConfigInfo toUpdate = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(message.bizId);
                                if (toUpdate != null) {
                                    if (toUpdate.totolTuben == 0) {
                                        SharedPrefrencesUtil.saveData(MainActivity.this.context, "SP_BIZ_SETTING", message.bizId, -9);
                                    } else {
                                        SharedPrefrencesUtil.saveData(MainActivity.this.context, "SP_BIZ_SETTING", message.bizId, 999);
                                    }
                                } else {
                                    SharedPrefrencesUtil.saveData(MainActivity.this.context, "SP_BIZ_SETTING", message.bizId, 999);
                                }

                                // This dialog does not use msgDialog, so it appears even while
                                // another message dialog is open.
                                final ConfirmDialog dialog = new ConfirmDialog(context, message.title, message.content);
                                dialog.show();
                                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                                p.width = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth();
                                dialog.getWindow().setAttributes(p);

                                dialog.setLeftBtnText("");
                                dialog.setRightBtnText("知道了");
                                dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

                                    @Override
                                    public void onRightButtonClick() {
                                        dialog.dismiss();
                                        if ((ActivityCollector.getTopActivity() instanceof TaskAssignActivity)) {
                                            return;
                                        }
                                        Intent intent = new Intent(ActivityCollector.getTopActivity(),
                                                TaskAssignActivity.class);
                                        intent.putExtra("msg_type", message.type);
                                        // Request code 6 brings the user back to onActivityResult,
                                        // which refreshes the unread counters when asked to.
                                        startActivityForResult(intent, 6);
                                    }

                                    @Override
                                    public void onLeftButtonClick() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                });
                return;
            } else {
                // The record already exists, so it is only flagged as new; the code then falls
                // through to the new.msg.config broadcast and the general dialog.
                lowerConfigTask.isNewMsg = 1;
                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lowerConfigTask);

                int type = (int) SharedPrefrencesUtil.getData(MainActivity.this.context, "SP_BIZ_SETTING", message.bizId, -1);
                if (type == -9) {
                    SharedPrefrencesUtil.saveData(MainActivity.this.context, "SP_BIZ_SETTING", message.bizId, 999);
                }
            }
            sendBroadcast(new Intent("new.msg.config"));
        }

        // Only one general message dialog at a time; a message arriving while it is open gets no
        // dialog.
        if (msgDialog != null && msgDialog.isShowing()) {
            return;
        }

        msgDialog = new ConfirmDialog(context, message.title, message.content);
        // Type 2 with action 3 (revoke) adds a red note; indexOf finds the note inside the
        // combined text, so the span covers exactly the note.
        if (message.type == 2 && (message.action == 3)) {// 撤销
            String tempSt = message.content + "\n\n(撤销图斑将不再手机上显示)";
            SpannableString ss = new SpannableString(tempSt);
            String tempStTO = "(撤销图斑将不再手机上显示)";
            int start = tempSt.indexOf(tempStTO);
            ss.setSpan(new ForegroundColorSpan(Color.RED), start, start + tempStTO.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            msgDialog = new ConfirmDialog(context, message.title, ss);
        }
        msgDialog.show();
        WindowManager.LayoutParams p = msgDialog.getWindow().getAttributes();
        p.width = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth();
        msgDialog.getWindow().setAttributes(p);

        // Types 2 and 6 get a later button and a view-now button; any other type gets a single
        // acknowledge button.
        if (message.type == 2 || message.type == 6) {
            msgDialog.setLeftBtnText("稍后查看");
            msgDialog.setRightBtnText("立即查看");
        } else {
            msgDialog.setLeftBtnText("");
            msgDialog.setRightBtnText("知道了");
        }
        final ConfirmDialog dialog = msgDialog;
        msgDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                // Types 2, 6 and 3 open TaskAssignActivity unless it is already on top.
                if (message.type == 2 ||
                        message.type == 6 ||
                        message.type == 3) {
                    if ((ActivityCollector.getTopActivity() instanceof TaskAssignActivity)) {
                        return;
                    }
                    Intent intent = new Intent(ActivityCollector.getTopActivity(),
                            TaskAssignActivity.class);
                    intent.putExtra("msg_type", message.type);
                    startActivityForResult(intent, 6);
                }
            }

        });

    }

    private void checkRegionDb() {
        // Downloads the region db when it is absent or when the launcher's "version" extra is
        // numerically greater than the stored one. E.g. "2.1" against "2.0" downloads, while "2"
        // against "2.0" does not.
        File dbFile = new File(SurveyApp.REGION_DB_PATH);
        File infoFile = new File(SurveyApp.REGION_INFO_PATH);
        boolean needDownload = false;
        String newVersion = getIntent().getStringExtra("version");
        if (!dbFile.exists()) {
            needDownload = true;
        } else {
            String localVersion = RegionFileUtil.readVersion(infoFile);
            if (StringUtil.getDouble(newVersion, 0D) > StringUtil.getDouble(localVersion, 0D)) {
                needDownload = true;
            }
        }
        if (needDownload) {
            final String path = getIntent().getStringExtra("path");
            // With no download path, the version is cleared and the exit dialog shown only if no
            // db exists; an existing older db is kept.
            if (TextUtils.isEmpty(path)) {
                if (!dbFile.exists()) {
                    RegionFileUtil.writeVersion("", infoFile);
                    showAreaError(true);
                }
                return;
            }
            final String finalNewVersion = newVersion;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String realUrl = null;
                    // A path containing either host marker is resolved through getObsUrl first,
                    // and an empty result falls back to the raw path.
                    if (path.contains("obs") || path.contains("myhwclouds.com")) {
                        realUrl = app.getSurveyLogic().getObsUrl(path, errorMsg);
                    }
                    if (TextUtils.isEmpty(realUrl)) {
                        realUrl = path;
                    }
                    // On failure, the error dialog appears only if no db exists, so an older file
                    // stays in use; the new version is written only after a successful download.
                    if (!RegionFileUtil.downloadRegionDb(null, realUrl, errorMsg)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!dbFile.exists()) {
                                    RegionFileUtil.writeVersion("", infoFile);
                                    showAreaError(false);
                                }
                            }
                        });
                    } else {
                        RegionFileUtil.writeVersion(finalNewVersion, infoFile);
                    }
                }
            }).start();
        }
    }

    private void handleCloudShape() {
        // Reads the cloud_shape_wkt extra from the launching intent; an online login turns it into
        // a new query, and an offline one gets a toast.
        Intent intent = getIntent();
        if (intent != null) {
            String cloudShapeWkt = intent.getStringExtra("cloud_shape_wkt");
            if (cloudShapeWkt != null) {
                if (app.isOnlineLogin()) {
                    mapMgr.addNewCloudQuery(cloudShapeWkt);
                } else {
                    ToastUtil.showMsg(context, "离线登录状态，无法新增云查询请求！");
                }
            }
        }
    }


    private boolean checkDefaultPassword() {
        // Compares the stored password with two fixed initial values. A match shows a dialog that
        // cannot be cancelled: change-password opens ModifyPwdActivity and leaves the dialog up,
        // while exit clears the saved password, finishes and opens login. Returning true makes
        // onCreate skip all further setup.
        SharedPreferences shared = getSharedPreferences("user", Context.MODE_PRIVATE);
        String str = shared.getString("password", "");
        if (str.equals("123456") || str.equals("gtdcy123")) {
            pwdDialog = new ConfirmDialog2(context, null,
                    "您的密码和初始密码一致，\n为了保障安全请立即修改密码！", 2);
            pwdDialog.setActionDialogListener(new ConfirmDialog2.ActionDialogListener() {
                @Override
                public void onRightBtnClick(ConfirmDialog2 dialog) {
                    Intent intent = new Intent(context, ModifyPwdActivity.class);
                    context.startActivity(intent);
                }

                @Override
                public void onLeftBtnClick(ConfirmDialog2 dialog) {
                    dialog.dismiss();
                    finish();
                    SharedPreferences shared = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("password", "");
                    editor.commit();

                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            });
            pwdDialog.setCancelable(false);
            pwdDialog.setCanceledOnTouchOutside(false);
            pwdDialog.setBtnTexts("退出", "修改密码");
            pwdDialog.show();
            pwdDialog.setSizeRatio(0.89, 0.24);
            return true;
        }
        return false;
    }

    // 上报手机离线使用的定位位置
    private void reportInventedLocation2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If isInventedLocation is set, a JSON record of username, county code, time and
                // location name is reported with type 1. The flag is cleared only after a
                // successful report, so a failure is retried on the next start; if building the
                // JSON fails, an empty string is reported.
                SharedPreferences shared = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                boolean isInventedLocation = shared.getBoolean("isInventedLocation", false);
                String str = "";
                if (isInventedLocation) {
                    org.json.JSONObject json = new org.json.JSONObject();
                    try {
                        json.put("username", shared.getString("username", ""));
                        if (app.getCurAreaEntity() != null) {
                            json.put("countyCode", app.getCurAreaEntity().countyCode);
                        }
                        json.put("time", System.currentTimeMillis());
                        json.put("InventedLocationName", shared.getString("InventedLocationname", ""));
                        str = json.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    if (app.getSurveyLogic().reportInventedLocation(1, str, errorMsg)) {
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putBoolean("isInventedLocation", false);
                        editor.commit();
                    }

                    Log.i("test", "reportInventedLocation::" + errorMsg.toString());

                }
            }
        }).start();
    }
    //endregion

    //region line1 private fun

    // 区域数据加载失败提示
    private void showAreaError(boolean isPathNull) {
        // Text depends on whether the path was empty or the download failed. The exit button
        // clears the saved password and token, finishes every activity and clears the db managers;
        // the dismiss listener finishes this activity as well.
        String text = "区域数据未加载成功，请在网络\n较好的条件下重试！";
        if (isPathNull) {
            text = "区域数据路径为空";
        }
        final ConfirmDialog2 requestAreaDbPathDialog = new ConfirmDialog2(context,
                null, text, 2);
        requestAreaDbPathDialog.setBtnTexts(null,
                "退出");
        requestAreaDbPathDialog.setActionDialogListener(new ConfirmDialog2.ActionDialogListener() {
            @Override
            public void onRightBtnClick(ConfirmDialog2 dialog) {
                requestAreaDbPathDialog.dismiss();

                SharedPreferences shared = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                editor.commit();
                ActivityCollector.finishAll();
                app.clearDbManager();
                finish();
            }

            @Override
            public void onLeftBtnClick(ConfirmDialog2 dialog) {
                dialog.dismiss();

            }
        });
        requestAreaDbPathDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // Touching outside does nothing, but back still cancels the dialog, which dismisses it and
        // so finishes the activity.
        requestAreaDbPathDialog.setCanceledOnTouchOutside(false);
        requestAreaDbPathDialog.show();
        requestAreaDbPathDialog.setSizeRatio(0.9, 0.23);
    }
    //endregion

    //region line2 import

    Runnable locationReportLoop = new Runnable() {
        public void run() {
            // Same main-looper hop as onlineCheckLoop, so the report runs off the UI thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(this).start();
                return;
            }
            SharedPreferences shareds = getSharedPreferences("user", MODE_PRIVATE);
            // The israjectory preference becomes the 0/1 flag sent with each report.
            boolean isRajectory = shareds.getBoolean("israjectory", false);
            int rajectoryFlag = 0;
            if (isRajectory) rajectoryFlag = 1;
            else rajectoryFlag = 0;

            if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
                if (!PhoneUtil.isBackground(context)) {
                    if (locationHelper != null && locationHelper.getMyLocation() != null) {
                        PubDef.GwPoint point = new PubDef.GwPoint();
                        // Converts E6 integers to degrees; e.g. 39908723 becomes 39.908723.
                        point.dLat = locationHelper.getMyLocation().getLatitudeE6() * 1.0 / 1000000;
                        point.dLon = locationHelper.getMyLocation().getLongitudeE6() * 1.0 / 1000000;

                        if (app.getSurveyLogic().reportLocation(app.getUserID(),
                                point, locationReportState, rajectoryFlag,errorMsg)) {
                            locationReportState = 0;
                        } else {
                            locationReportState = 1;
                        }
                    }
                }
            }
            // Re-posted on every pass, unlike onlineCheckLoop, so the loop keeps running while
            // offline or in the background.
            mainHandler.postDelayed(this, 60000);
        }
    };

    Runnable videoCheckLoop = new Runnable() {
        public void run() {
            // Re-posted first, so an early return while the dialog is open still keeps the loop
            // alive; after the first pass it runs on the main thread.
            mainHandler.postDelayed(this, 60000);
            if (videoErrorDialog != null && videoErrorDialog.isShowing()) {
                return;
            }
            final Video video = new Video();
            boolean has = false;
            if (VideoDbManager.getInstance(MainActivity.this).getLatestVideo(video, errorMsg)) {
                long currentTimeMillis = System.currentTimeMillis();
                if (!TextUtils.isEmpty(video.requestTime)) {
                    if (!video.requestTime.equals("null")) {
                        // Flags the latest video request once it is older than 10 minutes (600000
                        // ms); e.g. a request at 1000000 ms checked at 1700000 ms is 700000 ms old
                        // and triggers the dialog.
                        if ((currentTimeMillis - Long.parseLong(video.requestTime)) > 10 * 60 * 1000) {
                            has = true;
                        }
                    }
                }
            }

            if (has) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoErrorDialog =
                                new ConfirmDialog(context,
                                        "视频请求失败！", "任务：" + video.taskName + "\n编号：" + video.code);
                        videoErrorDialog.show();
                        WindowManager.LayoutParams p = videoErrorDialog.getWindow().getAttributes();
                        p.width = getWindowManager().getDefaultDisplay().getWidth();
                        videoErrorDialog.getWindow().setAttributes(p);

                        videoErrorDialog.setLeftBtnText("");
                        videoErrorDialog.setRightBtnText("知道了");
                        videoErrorDialog.setCancelable(false);
                        videoErrorDialog.setCanceledOnTouchOutside(false);
                        videoErrorDialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

                            @Override
                            public void onRightButtonClick() {
                                videoErrorDialog.dismiss();
                                // Clearing the request stops the dialog from coming back on the
                                // next pass, and the video icon is reset if the daily-task detail
                                // is visible.
                                VideoDbManager.getInstance(MainActivity.this).clearVideoRequest(video.id, errorMsg);
                                if (pageManager.getDailyTaskPrjTbDetailMgr().isVisible()) {
                                    pageManager.getDailyTaskPrjTbDetailMgr().resetVideoIcon();
                                }
                            }

                            @Override
                            public void onLeftButtonClick() {

                            }
                        });
                    }
                });
            }
        }
    };
    //endregion

    private ConfirmDialog videoErrorDialog;

    /**
     * Change-password dialog shown by checkDefaultPassword.
     */
    private ConfirmDialog2 pwdDialog;

    /**
     * Filled by getRegionDbInfoFromServer during autoLogin.
     */
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();

    /**
     * Created during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper; loops and workers post here for UI work. Codes: 2 routes a message result,
     * 3 ends an area switch, 4 saves layer tasks, 16 locates, 17 shows the guide, 101 handles
     * login, and 104/105 save lists.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2) {
                pageManager.getMessageMgr().refreshMessage();
                // obj is "<action>#<code>"; e.g. an ACTION_TASK_DEL value followed by "#T1" sends
                // source.task.del with taskcode "T1". UpdateTaskActivity opens for any non-empty
                // result.
                String result = (String) message.obj;
                if (!result.equals("")) {
                    String[] str = result.split("#");
                    String taskcode = str[0];
                    if (taskcode.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) {
                        Intent intent = new Intent("mission.revoke");
                        sendBroadcast(intent);
                    } else if (taskcode.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                        Intent intent = new Intent("mission.new");
                        sendBroadcast(intent);
                    } else if (taskcode.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF))) {
                        Intent intent = new Intent("mission.state.change");
                        sendBroadcast(intent);
                    } else if (taskcode.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {
                        Intent intent = new Intent("source.mission.del");
                        intent.putExtra("taskcode", result.split("#")[1]);
                        intent.putStringArrayListExtra("missionIds", missionIds);
                        sendBroadcast(intent);
                    } else if (taskcode.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {
                        Intent intent = new Intent("source.task.del");
                        intent.putExtra("taskcode", result.split("#")[1]);
                        sendBroadcast(intent);

                    }
                    Intent intent = new Intent(MainActivity.this,
                            UpdateTaskActivity.class);
                    intent.putExtra("state", result);
                    startActivity(intent);
                }

                if (pendingConfirmIds.toString().length() > 0) {
                    app.getSurveyLogic().confirmMessage(pendingConfirmIds.toString(), errorMsg);
                }
            } else if (message.what == 3) {// 区域切换结束
                // succeeded was set by the delayed switchArea call just before this message was
                // sent.
                progressDialog.dismiss();
                if (!succeeded) {
                    ToastUtil.showMsg(context, "区域切换失败！---" + errorMsg.toString());
                }
            } else if (message.what == 4) {// 保存图层信息
                // Runs on the main thread; a missing db manager or a failed save only shows a tip.
                if (WyjzDbManager.getInstance(context) == null
                        || !WyjzDbManager.getInstance(context).saveTasks(layerTasks, errorMsg)) {
                    TipUtil.show(context,"保存图层信息失败：" + errorMsg);
                }
            } else if (message.what == 16) {
                mapMgr.setLocate(-1);
            } else if (message.what == 17) {
                showIntroduce(mapContainer.getRootView());
            } else if (message.what == 101) {// login

                // Failure codes in errorMsg: most send the user to LoginActivity and finish. "1"
                // also passes userIsExist, a "7-" prefix is stripped and the rest shown, and the
                // two token and captcha texts clear the saved token. Any other text keeps the user
                // here offline, and the next network change can retry.
                if (!succeeded) {
                    if (errorMsg.toString().equals("1")) {
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        intent.putExtra("userIsExist", true);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().equals("2")) {
                        ToastUtil.showMsg(context, "用户名或密码错误");
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().equals("3")) {
                        ToastUtil.showMsg(context, "数据表中该用户没有simid");
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().equals("4")) {
                        ToastUtil.showMsg(context, "登录账户与设备已绑定，请修改账户信息！");
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().equals("5")) {
                        ToastUtil.showMsg(context, "该用户已绑定sim卡id");
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().equals("6")) {
                        ToastUtil.showMsg(context, "审核中...");
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().startsWith("7")) {
                        ToastUtil.showMsg(context, errorMsg.toString().replace("7-", ""));
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().startsWith("0-")) {
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (errorMsg.toString().equals("验证码不能为空,且长度必须是6位！") ||
                            errorMsg.toString().equals("token已过期")) {
                        SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                        Intent intent = new Intent(context,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // On success the app is marked online, the username is restored from
                    // preferences, NIM login starts and the account row is updated.
                    app.setLogin(true);
                    app.setOnlineLogin(true);

                    String str = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
                    app.setUserName(str);

                    loginNim();

                    if (!UserDbManager.getInstance(context).updateUserInfo(app.getMyAccount(), errorMsg)) {
                    }
                }
                // Indicators are refreshed and the guard released on both outcomes.
                refreshOfflineTips2();
                loginInProgress = false;
            } else if (message.what == 104) {// 保存影像数据源信息
                if (UserDbManager.getInstance(context) == null
                        || !UserDbManager.getInstance(context).saveImageSourceListToDb(app.getImageSourceList(),
                        errorMsg)) {
                    TipUtil.show(context, "保存影像数据源信息失败：" + errorMsg);
                }
            } else if (message.what == 105) {// 保存耕地等别标注 信息
                if (UserDbManager.getInstance(context) == null
                        || !UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorMsg)) {
                    TipUtil.show(context, "保存耕地等别标注信息失败：" + errorMsg);
                }
            }
        }
    };

    private void loginNim() {
        // Logs in to the NIM SDK with the account's accid and token; only failures surface, as
        // long toasts.
        String account = app.getMyAccount().accid;
        String token = app.getMyAccount().token;
        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {

                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！code_" + code, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                };
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    @TargetApi(18)
    private void allowFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    //region line3 import

    // 网络恢复且处于离线登录状态时自动重新登录
    public void autoLogin() {
        // Runs only when connected, logged in offline and not already logging in. The server URL
        // is looked up on a worker, with a fallback to the cached serverurl when the stored
        // product id matches. Saved credentials are then checked for the login mode, and the login
        // and all post-login syncs run on a worker that ends by posting message 101.
        if (ConnectUtil.isNetworkConnected(context) && !app.isOnlineLogin() && !loginInProgress) {
            loginInProgress = true;
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean result = app.getSurveyLogic().getAppServerUrl(Common.AREACODE,
                            Common.PRODUCT_ID, errorMsg);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!result) {
                                // Without a fresh server URL, the cached one is used only if the
                                // saved product id equals the current one; each failure releases
                                // the guard and returns.
                                if (!((String) SharedPrefrencesUtil.getData(context, "user",
                                        "productid", "")).equals(Common.PRODUCT_ID)) {
                                    ToastUtil.showMsg(context, "获取PRODUCT_ID失败：" + errorMsg);
                                    loginInProgress = false;
                                    return;
                                }
                                String serverurl = (String) SharedPrefrencesUtil.
                                        getData(context, "user",
                                                "serverurl", "");
                                if (TextUtils.isEmpty(serverurl)) {
                                    ToastUtil.showMsg(context, "缓存serverurl为空");
                                    loginInProgress = false;
                                    return;
                                }
                                if (!app.getSurveyLogic().getIpInfoFromServerUrl(serverurl,
                                        errorMsg)) {
                                    ToastUtil.showMsg(context, "获取缓存ip失败：" + errorMsg);
                                    loginInProgress = false;
                                    return;
                                }
                            }

                            final SharedPreferences shared = getSharedPreferences("user", Context.MODE_PRIVATE);
                            loginInfo = new PubDef.GwLoginInfo();
                            loginInfo.longMode = shared.getInt("loginmode", 0);
                            loginInfo.tel = shared.getString("login_tel", "");
                            loginInfo.token = shared.getString("login_token", "");
                            loginInfo.loginName = shared.getString("loginname", "");
                            loginInfo.passWord = shared.getString("password", "");
                            // 跳转登陆页面
                            if (((loginInfo.longMode == 0 && (TextUtils.isEmpty(loginInfo.loginName) || TextUtils.isEmpty(loginInfo.passWord))) ||
                                    (loginInfo.longMode == 1 && (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token))))) {
                                Intent intent = new Intent(context,
                                        LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {

                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<PubDef.AreaEntity> levelAreaEntities = new ArrayList<>();
                                        // Blocking login call that fills the account and area
                                        // list; succeeded is read later by message 101.
                                        succeeded = app.getSurveyLogic().login(UpdateApkUtil.getVersionName(context),
                                                app, loginInfo, PhoneUtil.getIMEI(context),
                                                PhoneUtil.getMyUUID(context), null, levelAreaEntities,
                                                app.getMyAccount(), errorMsg);
                                        if (succeeded) {// 如果登陆成功
                                            if (!(boolean) SharedPrefrencesUtil.getData(context, "user",
                                                    "isBindAlias", false)) {
                                                // Alias binding is requested again until the
                                                // isBindAlias preference says it was done.
                                                app.setNeedBindAlias(true);
                                            } else {
                                                app.setNeedBindAlias(false);
                                            }

                                            String userId = (String) SharedPrefrencesUtil.getData(
                                                    context, "user", "userId", "");
                                            app.setUserID(userId);
                                            app.initDbManager(errorMsg);

                                            // The local biz table is cleared and rebuilt from the
                                            // server list, and each biz gets back its recorded
                                            // load time.
                                            if (app.getSurveyLogic().getTaskBizList(taskBizList, errorMsg)) {
                                                // 清空biz表所有数据
                                                boolean result2 = GalleryDbManager.getInstance(context)
                                                        .clearTaskBiz(errorMsg);
                                                if (!result2) {
                                                    Log.e("haha", "清空业务表数据失败: " + errorMsg);
                                                }

                                                if (CollectionUtil.isNotEmpty(taskBizList)) {
                                                    boolean saveResult = GalleryDbManager.getInstance(context)
                                                            .saveTaskBizList(taskBizList, errorMsg);
                                                    if (!saveResult) {
                                                    }

                                                    // 登录时把数据库中的时间对应到biz表中
                                                    for (TaskBiz taskBiz : taskBizList) {
                                                        TaskLoadRecord taskLoadTime = GalleryDbManager.getInstance(context)
                                                                .getTaskLoadRecord(taskBiz.getId(), errorMsg);
                                                        if (taskLoadTime != null && taskLoadTime.getTime() > 0) {
                                                            GalleryDbManager.getInstance(context)
                                                                    .updateTaskBizLoadTime(taskBiz.getId(), taskLoadTime.getTime(), errorMsg);
                                                        }

                                                        // Old-data migration runs only for biz id "1":
                                                        // prepare, fetch the project list, update project
                                                        // levels, then convert, each step requiring the one
                                                        // before; the loop then stops.
                                                        if ("1".equals(taskBiz.getId())) {
                                                            // 处理老数据
                                                            boolean dealResult = GalleryDbManager.getInstance(context)
                                                                    .prepareOldData(errorMsg);
                                                            if (dealResult) {

                                                                boolean haveProjects = app.getSurveyLogic().getMyYbrwPrjList(
                                                                        myPrjList, errorMsg);
                                                                // 如果数据库中有数据才进行保存。
                                                                if (haveProjects && !CollectionUtil.isEmpty(myPrjList)) {
                                                                    boolean isChangeLevel3 = GalleryDbManager.getInstance(context)
                                                                            .updatePrjLevel(myPrjList, errorMsg);
                                                                    if (isChangeLevel3) {// 修改数据库数据
                                                                        dealResult = GalleryDbManager.getInstance(context)
                                                                                .dealOldData(errorMsg);
                                                                        if (!dealResult) {
                                                                            Log.e("haha", "处理老数据失败: " + errorMsg);
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            break;
                                                        }
                                                    }

                                                }
                                            }

                                            // The lists are saved on the main thread through
                                            // messages 104 and 105.
                                            if (app.getSurveyLogic().getImageSourceListFromServer(app.getImageSourceList(),
                                                    errorMsg)) {
                                                mainHandler.sendEmptyMessage(104);
                                            }
                                            if (app.getSurveyLogic().getLandGradeLabel(landGradeList,
                                                    errorMsg)) {
                                                mainHandler.sendEmptyMessage(105);
                                            }

                                            // 获取用户角色列表
                                            if (app.getRoleList() == null ||
                                                    app.getRoleList().size() == 0) {
                                                if (app.getRoleList() == null) {
                                                    app.setRoleList(new ArrayList<>());
                                                }
                                                boolean roleResult = app.getSurveyLogic().getRoleList(app.getRoleList(),
                                                        errorMsg);
                                                if (!roleResult) {
                                                    TipUtil.show(context, "获取角色列表失败：" + errorMsg);
                                                }
                                            }

                                            // 获取用户jfbox盘信息
                                            JFunBoxInfo bDisk = new JFunBoxInfo();
                                            app.getSurveyLogic().getPersonJFunBoxInfo(bDisk, errorMsg);
                                            // havePersonDisk is true only when both the account
                                            // and the key came back non-empty.
                                            if (!TextUtils.isEmpty(bDisk.getAccount()) && !TextUtils.isEmpty(bDisk.getKey())) {
                                                SharedPrefrencesUtil.saveData(context, "user",
                                                        "havePersonDisk", true);
                                            } else {
                                                SharedPrefrencesUtil.saveData(context, "user",
                                                        "havePersonDisk", false);
                                            }

                                            if (app.getApplyOss() == null) {
                                                app.setApplyOss(new PubDef.ApplyOss());
                                            }
                                            boolean b1 = app.getSurveyLogic().getapplyOSS(app.getApplyOss(),
                                                    errorMsg);
                                            // On success the bucket and endpoint are cached; on
                                            // failure the cached values are loaded back.
                                            if (b1) {
                                                SharedPrefrencesUtil.saveData(context, "user",
                                                        "oss_bucket", app.getApplyOss().bucket);
                                                SharedPrefrencesUtil.saveData(context, "user",
                                                        "oss_endPoint", app.getApplyOss().endpoint);
                                            } else {
                                                app.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user",
                                                        "oss_bucket", "");
                                                app.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user",
                                                        "oss_endPoint", "");
                                            }

                                            String user_imgurl = (String) SharedPrefrencesUtil.getData(context, "user",
                                                    "user_imgurl", "");
                                            if (app.getApplyOss() != null &&
                                                    !TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)
                                                    && !TextUtils.isEmpty(user_imgurl)) {
                                                String fullUrl = "http://" + app.getApplyOss().bucket + "." + app.getApplyOss().endpoint + File.separator + user_imgurl;
                                                app.setUserImgUrl(fullUrl);
                                                SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", fullUrl);
                                            } else {
                                                app.setUserImgUrl("");
                                                SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                                            }

                                            boolean v1 = app.getSurveyLogic().getRegionDbInfoFromServer(versionEntity,
                                                    errorMsg);
                                            if (!v1) {
                                                TipUtil.show(context, "获取行政区划边界db信息失败：" + errorMsg);
                                            }
                                            // Second argument 0 fills the cloud node list and 1
                                            // the analyse node list; failures are ignored.
                                            boolean itemResult = app.getSurveyLogic().getCloudQueryItems(app.getCloudNodeList(), 0,
                                                    errorMsg);
                                            if (!itemResult) {
                                            }
                                            itemResult = app.getSurveyLogic().getCloudQueryItems(app.getAnalyseNodeList(), 1,
                                                    errorMsg);
                                            if (!itemResult) {
                                            }

                                            itemResult = app.getSurveyLogic().getConfig(app.getPhotoConfigs(),
                                                    errorMsg);
                                            if (!itemResult) {
                                            }

                                        }
                                        // Sent whether or not the login succeeded, so message 101
                                        // always releases loginInProgress.
                                        mainHandler.sendEmptyMessage(101);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for real results and for results replayed by ActivityResultReceiver, and first
        // re-applies the map's sensor to the location service.
        app.getLocationService().setSensor(mapMgr.getSensor());
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {// 切换区域
                int fromTag = data.getIntExtra("fromTag", 0);
                final PubDef.AreaEntity area = (PubDef.AreaEntity) data.getSerializableExtra("area");
                // Only a switch to a different county runs. switchArea is called inside a post on
                // the main thread, and the 100 ms delay gives the progress dialog a chance to draw
                // first.
                if (fromTag == SwitchAreaActivity.TAG_SWITCH_AREA) {
                    if (!area.countyCode.equals(app.getCurAreaEntity().countyCode)) {
                        progressDialog.setTitle("正在进入" + area.countyName);
                        progressDialog.show();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                succeeded = app.switchArea(area, errorMsg);
                                if (succeeded) {

                                }
                                mainHandler.sendEmptyMessage(3);
                            }
                        }, 100);
                    }
                } else if (fromTag == SwitchAreaActivity.TAG_SELECT_AREA) {
                }
            } else if (requestCode == 12) {// 切换任务
                Task task = new Task();
                // The picked task code and name are passed to the Wyjz task page.
                task.setCode(data.getStringExtra("taskcode"));
                task.setName(data.getStringExtra("taskname"));
                this.pageManager.getWyjzTaskMgr().setTask(task);
            } else if (requestCode == 1) {

            } else if (requestCode == 21 || requestCode == 22 || requestCode == 23 || requestCode == 24 || requestCode == 25) {
                // Codes 21 to 25 belong to the survey page and are forwarded to it.
                this.pageManager.getSurveyMgr().onActivityResult(requestCode, resultCode, data);

            } else if (requestCode == 71) {

                int fromTag = data.getIntExtra("from_tag", 0);

                // Continues only for from_tag 1, isAdd true, a detail request and a non-empty
                // gallery id.
                if (fromTag != 1) {
                    return;
                }
                boolean isAdd = data.getBooleanExtra("isAdd", false);
                if (!isAdd) {
                    return;
                }
                boolean canShowDetail = data.getBooleanExtra("is_show_gallery_detail", false);
                if (canShowDetail == false) {
                    return;
                }
                String galleryId = data.getStringExtra("gallery_id");
                if (TextUtils.isEmpty(galleryId) || galleryId.equals("")) {
                    return;
                }

                final Gallery bean = new Gallery();
                bean.setId(galleryId);
                // An existing gallery with a shape opens its detail straight away; otherwise a new
                // one is built at the current location.
                if (GalleryDbManager.getInstance(context).getGalleryById(bean, errorMsg)
                        && !TextUtils.isEmpty(bean.getShape())) {
                    showMapWithLayers(false, false, false,
                            false, false, false, false, false, false,false);

                    pageManager.getSnapDetailMgr().showLayout(
                            bean,
                            true,
                            false,
                            false,
                            false,
                            null,
                            null,
                            null);
                    return;
                } else {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(MainActivity.this);
                    }
                    progressDialog.show();

                    Disposable p = Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) {
                            StringBuffer name = new StringBuffer();
                            // The place name is looked up for the current location; a failure
                            // reaches the error consumer with errorMsg's text.
                            if (GalleryDbManager.getInstance(context).getLocationName(app,
                                    locationHelper.getMyLocation().getLongitudeE6() / 1000000.0,
                                    locationHelper.getMyLocation().getLatitudeE6() / 1000000.0, name, errorMsg)) {
                                emitter.onNext(name.toString());
                                emitter.onComplete();
                            } else {
                                emitter.onError(new Throwable(errorMsg.toString()));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String name) {
                                    Gallery bean = new Gallery();
                                    bean.setId(galleryId);
                                    bean.setLon(locationHelper.getMyLocation().getLongitudeE6() / 1000000.0);
                                    bean.setLat(locationHelper.getMyLocation().getLatitudeE6() / 1000000.0);
                                    bean.setName(name);
                                    bean.setCreatTime("" + System.currentTimeMillis());

                                    // -1 means the count failed, and the gallery then has no
                                    // number name.
                                    int no = GalleryDbManager.getInstance(context).getGallerySize(errorMsg);
                                    if (no == -1) {
                                        ToastUtil.showMsgInCenterLong(context,
                                                "getGallerySize获取云调查数目出错：" + errorMsg);
                                    } else {
                                        String str = "";
                                        // Pads to two digits: a count of 7 gives "07号" and 12
                                        // gives "12号".
                                        if (no < 10) {
                                            str = "0" + no + "号";
                                        } else {
                                            str = no + "号";
                                        }
                                        bean.setGalleryName(str);
                                    }
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (!GalleryDbManager.getInstance(context).saveGallery(bean, true, errorMsg)) {
                                        Toast.makeText(context, "strErr:" + errorMsg, Toast.LENGTH_SHORT).show();
                                    }

                                    if (canShowDetail) {
                                        showMapWithLayers(false, false, false,
                                                false, false, false, false, false,
                                                false,false);
                                        pageManager.getSnapDetailMgr().showLayout(
                                                bean, true, false,
                                                false, false, null, null, null);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    disposables.add(p);
                }
            } else if (requestCode == 13) {
                // Code 13 reloads the intelligent survey list and 14 the data list, each only when
                // that page is stacked.
                if (this.pageManager.getIntelligentSurveyMgr().isLayoutInStack()) {// 更新列表
                    this.pageManager.getIntelligentSurveyMgr().refrashDatas();
                }
            } else if (requestCode == 14) {
                if (this.pageManager.getDataListMgr().isLayoutInStack()) {// 更新列表
                    this.pageManager.getDataListMgr().refreshDatas();
                }
            } else if (requestCode == 6) {
                // Code 6 comes back from TaskAssignActivity and refreshes the unread counters when
                // is_refresh is true.
                if (data != null) {
                    if (data.hasExtra("is_refresh")) {
                        boolean isRefresh = data.getBooleanExtra("is_refresh", false);
                        if (isRefresh) {
                            if (mapMgr != null) {
                                mapMgr.refreshMsgView();
                            }
                            if (this.pageManager.getTaskMgr().isLayoutInStack()) {// 更新列表
                                this.pageManager.getTaskMgr().refreshMsgView();
                            }
                        }
                    }
                }
            } else if (requestCode == 15) {
                if (data != null) {
                    String codedContent = data.getStringExtra("codedContent");
                    // A scanned "login:" code asks for confirmation and then sends the segment
                    // between the first and second colon; e.g. "login:abc:d" sends "abc". Any
                    // other code is searched as a user.
                    if (codedContent.startsWith("login:")/*登录*/){
                        new AlertDialog.Builder(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                .setCancelable(false)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface di, int which) {
                                        // The login request runs in the Rx chain and its result is
                                        // handled on the main thread through
                                        // flowableTransformerToMain; the subscription is added to
                                        // disposables.
                                        disposables.add(
                                                Flowable.just(codedContent)
                                                        .flatMap(
                                                                new Function<String, Publisher<Boolean>>() {
                                                                    @Override
                                                                    public Publisher<Boolean> apply(String src) {
                                                                        boolean success = false;
                                                                        if (src.contains(":")) {
                                                                            success = app.getSurveyLogic().loginQRCode(src.split(":")[1], errorMsg);
                                                                            if (success)
                                                                                return Flowable.just(success);
                                                                            else
                                                                                return Flowable.error(new Throwable(errorMsg.toString()));
                                                                        }
                                                                        return Flowable.just(false);
                                                                    }
                                                                }
                                                        ).compose(RxJavaUtil.flowableTransformerToMain())
                                                        .subscribe(new Consumer<Boolean>() {
                                                            @Override
                                                            public void accept(Boolean b) {
                                                                if (b) {
                                                                    ToastUtil.showMsg(context, "登录成功!");
                                                                } else {
                                                                    ToastUtil.showMsg(context, "返回的key错误!");
                                                                }
                                                                di.dismiss();
                                                            }
                                                        }, new Consumer<Throwable>() {
                                                            @Override
                                                            public void accept(Throwable throwable) {
                                                                ToastUtil.showMsg(context, throwable.toString());
                                                                di.dismiss();
                                                            }
                                                        }));
                                    }
                                })
                                .setTitle("确认登录?").create().show();
                    }else{
                        progressDialog.setTitle("用户搜索中…");
                        progressDialog.show();
                        final Personal personal = new Personal();
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                final boolean result = app.getSurveyLogic()
                                        .searchWorkGroupInfoToServer(codedContent,
                                                personal, errorMsg);

                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result) {// 显示 已加 或者 未加 页面
                                            progressDialog.dismiss();
                                            if (TextUtils.isEmpty(personal.getId())) {
                                                ToastUtil.showMsg(context,
                                                        "用户不存在！" + errorMsg.toString());
                                            } else {
                                                // The user's own id and existing friends open the
                                                // detail with mode 2; anyone else opens it with mode
                                                // 1.
                                                if (personal.getId().equals(app.getUserID())) {// 点击了自己
                                                    PersonalDetailActivity.start(context, personal, 2, 2);
                                                    return;
                                                }
                                                if (personal.isMyFriend()) {// 是我的好友
                                                    PersonalDetailActivity.start(context, personal, 2, 2);
                                                    return;
                                                }

                                                PersonalDetailActivity.start(context, personal,
                                                        1, 2);
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            ToastUtil.showMsg(context,
                                                    "用户搜索失败！" + errorMsg.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } else if (resultCode == 0 && (requestCode == 23 || requestCode == 24)) {
            this.pageManager.getSurveyMgr().onActivityResult(requestCode, resultCode, data);
        }
        // The superclass is called for every result, including the replayed ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideMapShowCloud() {
        // Map listener callbacks each open a page over the map. The task and intelligent-survey
        // callbacks first turn every map layer off, and the task page is saved as SP_LAST_MGR 7.
        pageManager.getCloudServicesMgr().showLayout();
    }

    @Override
    public void hideMapShowPlatform() {
        pageManager.getPlatformMgr().showLayout();
    }

    @Override
    public void hideMapShowSnapDetail(Gallery bean) {
        // Opened from a map tap with arguments that differ from the intent path (second false,
        // third true).
        pageManager.getSnapDetailMgr().showLayout(
                bean, false, true, false, false, null, null, null);
    }

    @Override
    public void hideMapShowTask() {
        showMapWithLayers(false, false, false,
                false, false, false, false, false, false,false);
        pageManager.getTaskMgr().showLayout();
        SharedPrefrencesUtil.saveData(context,
                "user", "SP_LAST_MGR", 7);
    }

    @Override
    public void hideMapShowIntelligentSurvey() {
        showMapWithLayers(false, false, false,
                false, false, false, false, false, false,false);
        pageManager.getIntelligentSurveyMgr().showLayout();
    }

    //endregion

}
