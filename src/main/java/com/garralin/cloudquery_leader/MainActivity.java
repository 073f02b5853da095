/*
 * Hosts the main map screen and is the hub for background syncing with the server. onCreate builds
 * the map view, the page registry and the map manager, then checks the password, account and
 * permissions. runStartupTasks then starts periodic Runnables, two worker looper threads, the
 * broadcast receivers and one-off sync jobs. Most server calls run on sub threads and report back
 * through the main handler's message codes, runOnUiThread or app-wide broadcasts such as
 * "task.change" and "new.cloud.result" that other screens listen for. Failures from every thread
 * go into the shared errorLog buffer, and release() must run on teardown to stop the loopers, drop
 * scheduled callbacks and empty the temp folders.
 */
package com.garralin.cloudquery_leader;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.garralin.cloudquery_leader.app.GsTdtServiceBean;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SdImgServiceBean;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import java.util.ArrayList;
import java.util.List;

import app.location2.LocationOverlay;
import android.Manifest;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import java.io.File;
import java.io.IOException;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskUploadActivity;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.DialogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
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
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.entity.GwMassageDetail;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import app.download.FileDownloader;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.util.Date;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;
import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.view.EditProfileDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import app.download.DownloadCallback;
import garralin.tdtlibrary.util.DateUtil;
import java.util.Collections;
import java.util.Comparator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.TerrainTileLayer;
import com.garralin.mobile.projections.Projection;
import app.log.LogUtils2;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import io.reactivex.ObservableEmitter;
import io.reactivex.Flowable;
import org.reactivestreams.Publisher;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import com.garralin.cloudquery_leader.util.MapTypeUtil;
import org.json.JSONException;
import app.dialog.AuthorizationPopup;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr2;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.workmate.CloudServiceListActivity;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.ui.MapView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.mobile.layers.ClassificationVectorLayer;
import com.garralin.mobile.layers.Layer;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import java.io.Serializable;
import com.mitavan.landcloud.module.ModuleManager;
import sdk.SdkConfig;

public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Doubles as the interest-point sync flag: syncInterestPoints sets it false while a sync runs
     * and back to true when it ends, whether it succeeded or failed. onIntersetClick refuses to
     * open the drawing page while it is false. Because it is static, the value outlives this
     * activity instance.
     */
    public static boolean firstLaunch = true;
    /**
     * Set in onCreate to the screen's densityDpi, not to a count of launches.
     */
    public static int launchCount;
    private Gallery gallery;
    private TaskDczfPrj currentDczfPrj;
    private TaskDczfTb currentDczfTb;
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;
    private List<Media> mediaList;
    private MsgRefreshReceiver msgRefreshReceiver;
    private String cloudId;
    private EmptyReceiver emptyReceiver;
    /**
     * Read from the "analyseType" extra in onNewIntent. 0 opens a cloud query detail page chosen
     * by the services' tags, and 1 opens the cloud analysis detail for the whole request.
     */
    private int analyseType;
    private MapTypeReceiver mapTypeReceiver;
    DataExportDialog detailView;
    private MessageReceiver newMsgReceiver;
    /**
     * Running index of processed message batches. accumulateMessage pre-increments it and passes
     * the new value to onSyncResult as the request code, so the first batch is 1.
     */
    int mapMode;
    private TaskLayerRefreshReceiver cloudResultReceiver;
    private BackButtonReceiver backPressReceiver;
    /**
     * Sum of the count fields of the messages given to sortAndLoadMessages. Above 1000 it switches
     * the sync dialog to the large-data wording, and it is the total against which progress is
     * shown.
     */
    int lastRequestCode;
    private CloudCallReceiver cloudCallReceiver;
    /**
     * When true, startTaskSync and onSyncResult drive the blocking DataExportDialog.
     * sortAndLoadMessages sets it only when the message total exceeds surveyApp.autoLoadNum.
     */
    boolean isAutoLoading;
    private DownloadBroadcastReceiver downloadReceiver;
    private RevokeReceiver locationStateReceiver;
    int lastResultCode;
    private ActivityResultReceiver activityResultReceiver;
    /**
     * Compared with the running batch index in onSyncResult. When they match, the load time is
     * recorded and the progress dialog is dismissed.
     */
    int pendingRequestCount;
    long lastLoadTime;
    private PubDef.GwLoginInfo loginInfo;
    private int pendingAction;
    /**
     * Collects every RxJava subscription started in this class so that release() can dispose of
     * them together.
     */
    private CompositeDisposable disposable;
    Context context;
    private SurveyApp surveyApp;
    private ViewGroup contentView;
    ViewGroup rootView;
    private MapMgr mapMgr;
    /**
     * Registry of every page layout. Pages are shown, hidden and backed out of through it, and its
     * top page receives layout height changes and back presses.
     */
    public MgrRegistry pageManager;
    private CapMapView mapView;
    private BiggerView bigView;
    /**
     * Location overlay returned by the map helper. The location report task and the gallery naming
     * in onActivityResult read it. It stays null if mapMgr was null during setup.
     */
    private LocationOverlay helper;
    private ProgressDialog progressDialog;
    /**
     * Used as the request code of the startup permission request. onRequestPermissionsResult only
     * handles code 1, so the two values must stay equal.
     */
    int columnCount = 1;
    /**
     * Set by whichever of startMessageLoop and startAlternateLoop runs last, so it holds only one
     * of the two worker loopers. release() therefore also quits both loopers through their
     * handlers.
     */
    private Looper looper;
    private InterestBean interestBean;
    private HighlightMessageDialog confirmDialog;
    private FrameLayout frameLayout;
    /**
     * Despite its name, this handler is bound to the worker looper created in startAlternateLoop,
     * so cloudQueryTask runs off the main thread.
     */
    private Handler mainHandler;
    TwoButtonDialog overlayView;
    /**
     * Bound to the worker looper created in startMessageLoop. It reschedules clearTask every five
     * minutes.
     */
    private Handler uiHandler;
    private Thread workerThread;
    /**
     * Time at which locateTask first saw the app in the background. 0 means the app is in the
     * foreground.
     */
    long backgroundStartTime = 0L;
    /**
     * Stack of shown view groups. The map root is always the bottom entry, and onBackPressed pops
     * entries until only that one is left.
     */
    List<ViewGroup> viewGroups = new ArrayList<>();
    /**
     * Sent to confirmMessage after a handler code 2 message whenever it is non-empty.
     */
    private StringBuffer buffer = new StringBuffer();
    private ArrayList<String> missionIds = new ArrayList<>();
    private List<Task> tasks = new ArrayList<>();
    private boolean loaded = false;
    StringBuffer messageBuffer = new StringBuffer();
    private boolean refreshing = false;
    /**
     * Last frameLayout height seen by onGlobalLayout, used to compute the signed height change
     * passed to the top page.
     */
    private int lastLayoutHeight = 0;
    /**
     * Holds DensityUtil.hasNavBar for this screen. The counter field below holds the navigation
     * bar height.
     */
    private boolean cloudEnabled = false;
    private boolean enabled = true;
    private int counter = 0;
    /**
     * Time of the last back press that showed the exit hint. A second press within 1500 ms of it
     * exits the app.
     */
    private long lastClickTime = 0L;
    /**
     * Sent with each location report. It starts at 1, becomes 0 after a successful report and goes
     * back to 1 after a failed one.
     */
    private int locationReportState = 1;
    private final int maxCount = 1001;
    /**
     * Shared error buffer. Nearly every database and server call appends to it, from the main
     * thread, from sub threads and from both worker loopers. handleLoginResult also compares its
     * whole content against login result codes.
     */
    StringBuffer errorLog = new StringBuffer();
    /**
     * Image services for the current map focus. loadImgServices rebuilds this list and hands it to
     * mapMgr.
     */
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
    int currentIndex;
    /**
     * Filled by checkPermissions with the entries of permissions that are not yet granted. It is
     * cleared at the start of every check.
     */
    List<String> historyList = new ArrayList<>();
    /**
     * Guard for autoLogin. It is set true before a login attempt starts and reset to false on
     * every failure path and in handleLoginResult, so at most one attempt runs at a time.
     */
    private boolean confirmed;
    /**
     * Set when onNewIntent opened an interest point. The next back press then reopens
     * InterestGroupDetailActivity with interestBean.
     */
    private boolean fromInterest;
    private String msgId;
    private Personal chatPerson;
    private WorkGroup currentWorkGroup;
    /**
     * True while a detail page opened from a chat or share intent is on screen. onBackPressed then
     * returns to the chat or the cloud list instead of doing a normal back.
     */
    private boolean fromIntent;
    /**
     * Records that the user page was on top when onNewIntent hid it, so that onResume can show it
     * again once the intent flow is over.
     */
    private boolean editing;
    private int columnCount2;
    /**
     * 查询云端服务任务, 用以获取线上分析结果
     */
    Runnable cloudQueryTask = new Runnable() {
        @Override
        public void run() {
            // Polling job on the worker looper from startAlternateLoop. While analyses are pending
            // locally and the user is online, it fetches the server's results and downloads the
            // result database or PDF for each id known locally. It then imports or records each
            // one, reports the finished ids to the server and broadcasts "new.cloud.result" so the
            // cloud pages refresh.
            long start = System.currentTimeMillis();
            // NEED_LOOP_NEW_CLOUD_RESULT gates the whole job, and the local check for pending
            // analyses runs before any network call.
            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT && CloudDbManager.getInstance(context).hasAnalysingCloud(errorLog)) {
                if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
                    List<CloudService> cloudServices = new ArrayList<CloudService>();
                    // getCloudResult fills cloudServices with the server's result list. A false
                    // return skips this round and leaves the reason in errorLog.
                    if (surveyApp.getSurveyLogic().getCloudResult(cloudServices, errorLog)) {
                        Log.i("haha", "main getCloudResult");
                        if (cloudServices.size() > 0) {
                            List<CloudService> needDownloadServices = new ArrayList<CloudService>();
                            List<CloudService> needDownloadPdf = new ArrayList<CloudService>();
                            for (CloudService service : cloudServices) {
                                // 查询本地有没有正在计算的云服务
                                if (CloudDbManager.getInstance(context).isExistCloudId(service.id, errorLog) && ConnectUtil.isNetworkConnected(context)) {
                                    // typeMark 1 services deliver a PDF report. Every other
                                    // service delivers a SQLite result database.
                                    if (service.typeMark == 1) {
                                        // PDFs are stored per request and per service id under the
                                        // user folder, in the form
                                        // USER_PATH/cloud/pdf/<requestId>/<id>/.
                                        String saveDirectory = SurveyApp.USER_PATH + File.separator  + "cloud" + File.separator + "pdf" + File.separator + service.requestId + File.separator + service.id + File.separator;
                                        String saveFileName = service.bh;
                                        // Numeric bh values below the last analysis bh plus 2 get
                                        // a "NO." prefix. For example, with bh "12" and a last bh
                                        // of 15, 12 < 17, so the name starts "NO.12". A
                                        // non-numeric bh is used unchanged.
                                        if (StringUtil.isNumeric(service.bh) && Integer.valueOf(service.bh) < CloudDbManager.getInstance(context.getApplicationContext()).getLastAnalyseBh(errorLog) + 2) {
                                            saveFileName = "NO." + service.bh;
                                        }
                                        // The tag and a "p" suffix follow, giving names such as
                                        // "NO.12" + tag + "p.pdf".
                                        saveFileName += "" + service.tag + "p"
                                                + ".pdf";
                                        if (surveyApp.getSurveyLogic().downloadCloudAnalysePdf(saveDirectory, saveFileName, 1,
                                                service.requestId, service.tag, errorLog)) {
                                            // pdfPath is set only when the download call succeeds,
                                            // and the PDF checks further down read it.
                                            service.pdfPath = saveDirectory + saveFileName;
                                            needDownloadPdf.add(service);
                                        } else {
                                            errorLog.append(service.id).append(" pdf download failed!").append("\n");
                                        }
                                    } else {
                                        // 优先使用字段，后使用服务
                                        if (!(TextUtils.isEmpty(service.url) || "null".equals(service.url)) || !TextUtils.isEmpty(service.url = surveyApp.getSurveyLogic().getCloudServiceDbUrl(service.requestId, service.tag, errorLog))) {
                                            // The stored url is used if it is non-empty and not
                                            // the literal text "null". Only otherwise is
                                            // getCloudServiceDbUrl called, and its answer is
                                            // written back into service.url before the emptiness
                                            // test. A service whose download then fails is not
                                            // added, so its id is not reported this round.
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
                                // The loop runs backwards so that removing the current entry
                                // leaves the indexes still to be visited unchanged.
                                CloudService service = needDownloadServices.get(i);
                                // downloadCloudResult is expected to leave <id>.db in
                                // CLOUD_TEMP_PATH. A missing file drops the service from the
                                // report.
                                if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + service.id + ".db")) {
                                    needDownloadServices.remove(service);
                                    errorLog.append(service.id + ".db not exist!").append("\n");
                                } else {
                                    try {
                                        // An empty database is handled as a failed result: the
                                        // service gets state 3, its page is notified at once and
                                        // the import is skipped. The service stays in the list, so
                                        // its id is also part of the report and the broadcast
                                        // below.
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
                                    // The import uses the app's cloud node list. A failed import
                                    // removes the service so that it is not reported as finished.
                                    if (!CloudDbManager.getInstance(context).importCloudFromDownload(surveyApp.getCloudNodeList(), db, errorLog)) {
                                        needDownloadServices.remove(service);
                                    }
                                }
                            }
                            // Same backward walk as above, this time over the PDF services.
                            for (int i = needDownloadPdf.size() - 1; i >= 0; i--) {
                                CloudService service = needDownloadPdf.get(i);
                                if (!FileUtil.isFileExist(service.pdfPath)) {
                                    needDownloadPdf.remove(service);
                                    errorLog.append(service.id).append(" pdf not exist!").append("\n");
                                } else {
                                    try {
                                        long pdfSize = FileUtil.getFileSize(service.pdfPath);
                                        // Files under 100 bytes count as failed reports and get
                                        // state 3, like an empty database. For example, a 40-byte
                                        // body is marked as failed and a 2 KB PDF passes.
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

                                    // A non-empty path marks the service finished (state 1)
                                    // together with its stored path. If that database update
                                    // fails, the service is left out of the report.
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
                            // Ids of the imported databases and of the stored PDFs form a single
                            // report. When the list is empty, nothing is reported or broadcast.
                            ArrayList<String> ids = new ArrayList<String>();
                            for (CloudService service : needDownloadServices) {
                                ids.add(service.id);
                            }
                            for (CloudService service : needDownloadPdf) {
                                ids.add(service.id);
                            }
                            if (ids.size() > 0) {
                                //上报后台
                                if (!ConnectUtil.isNetworkConnected(context)) {
                                    // Without a network, the note is only added to errorLog;
                                    // reportCloud is still called.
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
            // Reschedules itself so that rounds start about 2 s apart. A round that took 500 ms
            // waits 1500 ms, and a round that took 3 s is posted again at once.
            long end = System.currentTimeMillis();
            int LOOP = 2000;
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
            // Online-presence heartbeat and background timeout. When posted through handler it
            // runs on the main looper, so it starts a new thread of itself and returns; the
            // network call therefore runs on that thread. It repeats every 60 s, and after more
            // than 20 minutes in the background it finishes all activities and shuts down location
            // and the app.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(this).start();
                return;
            }
            // An offline login ends the loop here, because nothing reschedules it after this
            // return.
            if(!surveyApp.isOnlineLogin()){
                return;
            }
            if (ConnectUtil.isNetworkConnected(MainActivity.this) && !PhoneUtil.isBackground(MainActivity.this) && surveyApp.isCanContinueSendRequest()) {
                surveyApp.getSurveyLogic().isOnLine(UpdateApkUtil.getVersionName(MainActivity.this), errorLog);
            }
            // Scheduled before the background check, so the loop keeps running while the app is in
            // the background and can reach the timeout.
            handler.postDelayed(this, 60 * 1000);
            if (PhoneUtil.isBackground(MainActivity.this)) {
                // Only the first background tick records the start time, and returning to the
                // foreground resets it to 0. For example, if the app went to the background at
                // minute 0, the tick at minute 21 sees more than 20*60*1000 ms and shuts down.
                if (backgroundStartTime == 0) {
                    backgroundStartTime = System.currentTimeMillis();
                }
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
    /**
     * startBackgroundThreads runs it on its own thread, and release() removes it from handler. Its
     * work is done in VideoRequestPoller.
     */
    Runnable keepAliveTask = new VideoRequestPoller(this);
    /**
     * Reports the current location every 60 s while the user is online, connected and in the
     * foreground and a point is known. Like locateTask, it moves off the main looper before doing
     * any network work.
     */
    Runnable locationReportTask = new Runnable() {
        @Override
        public void run() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(this).start();
                return;
            }
            if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context) && !PhoneUtil.isBackground(context) && helper != null && helper.getCurrentPoint() != null) {
                PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                // The overlay gives microdegrees, and dividing by 1,000,000 gives degrees, so
                // 36061000 becomes 36.061.
                gwPoint.dLat = (double) (helper.getCurrentPoint().getLatitudeE6()) * 1.0 / 1000000;
                gwPoint.dLon = (double) (helper.getCurrentPoint().getLongitudeE6()) * 1.0 / 1000000;
                // The state sent next time records whether this report succeeded: 0 after success,
                // 1 after failure.
                if (surveyApp.getSurveyLogic().reportLocation(surveyApp.getUserID(), gwPoint, locationReportState, errorLog)) {
                    locationReportState = 0;
                } else {
                    locationReportState = 1;
                }
            }
            // Reposted even when the conditions above fail, so reporting resumes by itself once
            // they hold again.
            handler.postDelayed(this, 60 * 1000);
        }
    };
    /**
     * Refreshes the image service list every second while the online image map (type 1) is shown
     * and the app is in the foreground. release() removes it from handler.
     */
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
    /**
     * Timeout sweep on the startMessageLoop worker looper. Every five minutes it compares the
     * locally analysing services with the server's result list and lets markTimedOutServices fail
     * the stale ones.
     */
    Runnable clearTask = new Runnable() {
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
            // Same self-rescheduling as cloudQueryTask but with a five-minute period, so a round
            // that takes 2 s waits 298 s.
            int LOOP = 5 * 60 * 1000;
            if ((end - start) > LOOP) {
                uiHandler.post(this);
            } else {
                uiHandler.postDelayed(this, LOOP - (end - start));
            }
        }
    };
    /**
     * Main-thread handler. Sub threads report results to it by message code, and it also carries
     * the delayed startup Runnables. The codes are: 2 task push, 3 area switch finished, 4 save
     * layer tasks, 16 reset locate mode, 17 intro popup, 101 login result, 104 and 105 save image
     * sources and land grade labels.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    // The payload has the form "state#taskcode". The state part picks the
                    // broadcast that tells task pages what changed. An empty payload skips both
                    // the broadcast and UpdateTaskActivity.
                    pageManager.getUserMgr().refreshMessage();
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
                            // Delete actions also send the task code after the "#", so a payload
                            // "state#ABC" puts "ABC" into the taskcode extra.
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
                        Intent intent = new Intent(MainActivity.this, UpdateTaskActivity.class);
                        intent.putExtra("state", controlGuid);
                        startActivity(intent);
                    }
                    if (buffer.toString().length() > 0) {
                        surveyApp.getSurveyLogic().confirmMessage(buffer.toString(), errorLog);
                    }
                }
                break;
                case 3: {
                    // Sent after switchArea finishes. loaded holds its result, and the failure
                    // toast appends the reason from errorLog.
                    progressDialog.dismiss();
                    if (!loaded) {
                        ToastUtil.showMsg(context, "区域切换失败！---" + errorLog.toString());
                    }
                }
                break;
                case 4: {
                    if (null != MissionDbManager2.getInstance(context)) {
                        // A successful save returns straight away. Every failure path falls
                        // through to the crash log write.
                        if (MissionDbManager2.getInstance(context).syncTasks(tasks, errorLog)) {
                            return;
                        }
                    }
                    LogUtils2.writeCrashLog(context, "保存图层信息失败：" + errorLog);
                }
                break;
                case 16:
                    // Posted once, one second after startup, to call setLocate(-1) on the map
                    // manager.
                    mapMgr.setLocate(-1);
                    break;
                case 17:
                    showIntroPopup(rootView.getRootView());
                    break;
                case 101:
                    // autoLogin sends this after every login attempt, whether it succeeded or
                    // failed.
                    handleLoginResult();
                    break;
                case 104:
                    if (null != UserDbManager.getInstance(context)) {
                        // The list was filled by getImageSourceListFromServer on a sub thread, and
                        // it is saved here on the main thread. A successful save returns before
                        // the crash log write.
                        if (UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), errorLog)) {
                            return;
                        }
                    }
                    LogUtils2.writeCrashLog(context, "保存影像数据源信息失败：" + errorLog);
                    break;
                case 105:
                    if (null != UserDbManager.getInstance(context)) {
                        // Same pattern for the land grade labels that getLandGradeLabel put into
                        // landGradeList.
                        if (UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorLog)) {
                            return;
                        }
                    }
                    LogUtils2.writeCrashLog(context, "保存耕地等别标注信息失败：" + errorLog);
                    break;
            }
        }
    };
    /**
     * Set from the "BUNDLE_CLOUD_LIST" extra. It decides whether going back from an intent-opened
     * detail page returns to the cloud service list or to the chat.
     */
    private boolean dataReady;
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    /**
     * Filled by getRegionDbInfoFromServer with the region database version and download URL, and
     * read by checkRegionDataUpdate.
     */
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();

    /**
     * Lets other screens deliver an activity result through the "com.leader.activity_for_result"
     * broadcast. The broadcast intent itself is passed to onActivityResult as the data.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            // -9876 marks a missing extra. Both codes must be present, otherwise the broadcast is
            // ignored.
            if(requestCode != -9876 && resultCode != -9876) {
                MainActivity.this.onActivityResult(requestCode,resultCode,intent);
            }
        }
    }
    /**
     * Registered for "new.msg.push"; its onReceive has no body.
     */
    class EmptyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Starts a new cloud query from a WKT shape sent in a "cloud.call" broadcast, in the same way
     * handleCloudShapeIntent does for the launch intent. Offline users only get a toast.
     */
    class CloudCallReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String shape = intent.getStringExtra("cloud_shape_wkt");
            if (shape == null) {
                return;
            }

            if (surveyApp == null) {
                return;
            }
            if (surveyApp.isOnlineLogin()) {
                if (mapMgr != null) {
                    mapMgr.addNewCloudQuery(shape);
                }
            } else {
                ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
            }
        }

    }


    /**
     * Handles "chat.back". A SnapDetailMgr on top needs its own snapBackBtnClick; every other top
     * page uses backBtnClick.
     */
    class BackButtonReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseLayout topPage = pageManager.getTopPage();
            if (topPage instanceof SnapDetailMgr) {
                ((SnapDetailMgr)topPage).snapBackBtnClick();
            } else {
                pageManager.getTopPage().backBtnClick();
            }
        }

    }

    /**
     * Registered for connectivity changes. Each change refreshes the offline hints on open pages
     * and retries autoLogin, which acts only when the network is up and the session is offline.
     */
    class DownloadBroadcastReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshOfflineTips();
            autoLogin();
        }
    }

    /**
     * Handles "task.change" broadcasts that carry a "taskTypes" list by refreshing each named task
     * layer. Broadcasts without the list, which is most of those sent in this class, are ignored.
     */
    class TaskLayerRefreshReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            ArrayList<String> cloudResults = intent.getStringArrayListExtra("taskTypes");
            if(cloudResults == null)
            {
                return;
            }
            else
            {
                for(String taskType:cloudResults){
                    mapMgr.taskLayerReciverRefresh(taskType);
                }
            }
        }

    }



    /**
     * When a chat broadcast arrives, refreshes the message badges on the map, on the daily task
     * list if it is in the stack, and on the user page if it is visible.
     */
    class MsgRefreshReceiver extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            if (pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                pageManager.getDailyTaskListMgr().refreshMsgView();
            }

            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }

    }


    /**
     * Count of unsubmitted items read from the mission database by checkUnsubmittedTuban.
     */
    private int lastFrame = 0;

    /**
     * 检查密码是否为初始密码或已过期、用户信息是否完整，需要处理时弹出提示并返回true
     */
    private boolean checkPasswordChangeRequired() {
        // Reads the saved password, expiry flag, phone number and real name from the "user"
        // preferences. A missing expiry flag counts as not expired.
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String password = sharedPreferences.getString("password", "");
        int pwdOutOfDate;
        if (sharedPreferences.getInt("pwd_out_of_date", 0) == 1) {
            pwdOutOfDate = 1;
        } else {
            pwdOutOfDate = 0;
        }
        String phoneNum = sharedPreferences.getString("phone_num", "");
        String realName = sharedPreferences.getString("rname", "");
        // Returns false only when the password is not the initial one, is not flagged as expired,
        // and both the phone number and the real name are stored. Every other case shows a dialog
        // and returns true, which makes onCreate stop early.
        if (!Common.isInitialPassword(password) && pwdOutOfDate == 0 && !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(realName)) {
            return false;
        }
        String tip;
        // The initial-password case takes priority, even when the password is also expired or the
        // profile is incomplete.
        if (Common.isInitialPassword(password)) {
            tip = "\u60a8\u7684\u5bc6\u7801\u548c\u521d\u59cb\u5bc6\u7801\u4e00\u81f4\uff0c\n\u4e3a\u4e86\u4fdd\u969c\u5b89\u5168\u8bf7\u7acb\u5373\u4fee\u6539\u5bc6\u7801\uff01";
        } else {
            // Reaching this point with pwdOutOfDate 0 means the phone number or the real name is
            // missing, so the profile completion dialog is shown instead of the logout dialog.
            if (pwdOutOfDate == 0) {
                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(realName)) {
                    return true;
                }
                showCompleteInfoDialog(realName, phoneNum);
                return true;
            }
            // Only an expired password reaches this line. It shares the logout dialog with the
            // initial-password case but shows its own message.
            tip = "\u60a8\u7684\u5bc6\u7801\u5df2\u8fc7\u671f\uff0c\u8bf7\u7acb\u5373\u4fee\u6539\uff01";
        }
        showLogoutDialog(tip);
        return true;
    }


    /**
     * Decides whether the region boundary database must be downloaded, comparing the local version
     * file with versionEntity as filled from the server. A missing database file always needs a
     * download.
     */
    private void checkRegionDataUpdate() {
        boolean needDownload = false;
        File newDBFile = new File(SurveyApp.REGION_DB_PATH);
        File versionFile = new File(SurveyApp.REGION_INFO_PATH);
        String NewVersion = versionEntity.version;
        if(newDBFile.exists()){
            String localVersion = RegionDb.readFirstLine(versionFile);
            // Versions are compared as doubles, and an unparseable value counts as 0.0. Server
            // "2.1" against local "2.0" downloads; "2.10" against "2.9" does not, because 2.1 is
            // less than 2.9.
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
            // Without a download URL, an existing database is kept as it is. Only when no database
            // exists is an empty version file written and the blocking error dialog shown.
            if(TextUtils.isEmpty(URL)){
                if(!newDBFile.exists()){
                    RegionDb.writeFile("",versionFile);
                    showRegionDataError(true);
                }
                return;
            }
            // RegionDbDownloadTask receives the target file, the new version and the version file,
            // so the replacement happens off the main thread.
            ThreadUtil.runOnSubThreadC(new RegionDbDownloadTask(MainActivity.this,URL,newDBFile,NewVersion,versionFile));
        }
    }

    /**
     * Same behaviour as CloudCallReceiver, but for a shape passed in the launch intent's
     * "cloud_shape_wkt" extra. It is called once, from runStartupTasks.
     */
    private void handleCloudShapeIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String cloudShape = intent.getStringExtra("cloud_shape_wkt");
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
     * Upload reminder shown by notifyPendingTasks. Business "6" opens TaskUploadActivity with
     * request code 14. Other businesses need both taskInfo and currentTuban to open
     * ConfigTaskUploadActivity; if either is null, the confirm button only closes the dialog.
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

    /**
     * Asks the server whether the account is frozen after a report and, if so, shows a notice the
     * user cannot dismiss by touching outside it. The lookup runs on the calling thread, which is
     * onCreate. A non-empty suspend reason means an appeal is already under review; otherwise the
     * report reasons from dicBeans are listed and an appeal button is offered.
     */
    private void checkAccountProsecuted() {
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

        if (suspendReage.length() > 0 || CollectionUtil.isNotEmpty(dicBeans)) {
            StringBuilder noticeText = new StringBuilder();
            List<String> reasons = new ArrayList<>();
            if (suspendReage.length() > 0) {
                noticeText.append("解封审核中，请耐心等待！");
            }
            else
            {
                noticeText.append("您被举报");
                for (DicBean dicBean : dicBeans) {
                    noticeText.append("“").append(dicBean.getText()).append("”").append("、");
                    reasons.add(dicBean.getText());
                }

                // Removes the separator left after the last reason. For reasons A and B the loop
                // builds “A”、“B”、 and this call drops the final 、.
                noticeText.deleteCharAt(noticeText.length() - 1);
                noticeText.append("，该账户已被冻结，暂停使用。如若使用，请申请解封！");
            }

            ReportNoticeDialog noticeDialog = new ReportNoticeDialog(context, noticeText.toString(), null, 3);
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
                    // Confirming logs the user out completely. It clears the saved password and
                    // token, the task layer and the config task cache, finishes all activities,
                    // drops sessions, the push alias and the chat login, and then opens
                    // LoginActivity.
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

    /**
     * Shows a submit reminder when the mission database holds 10 or more unsubmitted items. It
     * runs only while online and only for users whose "type"/"man" preference is true.
     */
    private void checkUnsubmittedTuban() {

        if (!surveyApp.isOnlineLogin() ) {
            return;
        }

        if (!ConnectUtil.isNetworkConnected(this))
        {
            return;
        }
        boolean isman = (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        if (!isman) {
            return;
        }

        MissionDbManager2 missionDbManager = MissionDbManager2.getInstance(this);
        lastFrame = missionDbManager.getCgMissionNumFromDb(errorLog);
        // The threshold is inclusive: exactly 10 items show the dialog, 9 do not.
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
     * Blocking error dialog for missing region data, where pathIsNull picks the message.
     * Confirming clears the saved password and token, finishes all activities and drops the
     * database managers. Closing the dialog in any way also finishes this activity through the
     * dismiss listener.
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
                // commit rather than apply writes the cleared credentials synchronously, before
                // the activities are finished.
                editor.commit();
                ActivityCollector.finishAll();
                surveyApp.clearDbManager();
                finish();
            }
        });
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

    /**
     * Fetches the first page of up to 100 of the user's interest groups, imports them into
     * InterestDb and redraws the points on the map. It does nothing when offline or without a
     * network.
     */
    private void syncInterestPoints() {
        if(!surveyApp.isOnlineLogin() || !NetworkUtil.isNetworkConnected(context))
            return;

        // firstLaunch stays false until one of the two consumers below runs, which blocks the
        // interest drawing page while the import is in progress.
        firstLaunch = false;
        disposable.add(OkhttpUtils.getInstance().getMyInterestGroups(surveyApp.getSurveyLogic().getUrlPrefix(), 1, 100).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                InterestBeanNet  netbean=JSON.parseObject(s,InterestBeanNet.class);
                if(netbean!=null){
                    InterestDb.getInstance(context).importFromNet(netbean,errorLog);
                }
                // The flag is restored whether or not the response parsed, so a bad body does not
                // block the drawing page for good.
                firstLaunch = true;
                mapMgr.refreshIntpointsOnMapLayer();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                firstLaunch = true;
                if(throwable != null && throwable.getMessage() != null) {
                    Toast.makeText(MainActivity.this.context, "同步收藏点出错：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }
    /**
     * Startup sequence, reached from checkPermissions when every permission is already granted, or
     * from onRequestPermissionsResult. The sync jobs and background loops wait 500 ms on handler
     * so that onCreate finishes first. The remaining checks run immediately, message 16 follows
     * after 1 s, and the pending-task checks run after 500 ms.
     */
    private void runStartupTasks(){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the three periodic tasks and both worker loopers, then the sync jobs.
                // Most of these calls hand their work to a thread and return.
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

        // Without GPS, the activity finishes and opens the location settings with request code 1.
        // onActivityResult takes no action of its own for code 1.
        if(!PhoneUtil.isGPSOpen(context)){
            ToastUtil.showMsg(this,"请手动打开GPS");
            finish();
            Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1);
        }

        boolean ismen = (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        int hasNewAnswer = (int) SharedPrefrencesUtil.getData(context, "user", "hasNewAnswer", 0);
        // Only shown to users whose "type"/"man" flag is false and whose hasNewAnswer value is 1.
        // Its button just closes the dialog.
        if (!ismen && hasNewAnswer==1) {//有新回复消息
            DialogUtil.getMessageDialog(MainActivity.this, "有专家回复了你的问题，是否立即查看？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }

        checkUnsubmittedTuban();
        // Receivers are registered here rather than in onCreate, so an onCreate that returns early
        // after the password check registers none. onDestroy null-checks each receiver before
        // unregistering it.
        registerReceivers();
        registerActivityResultReceiver();
        syncInterestPoints();
        // The launch intent itself may come from a chat notification and is checked like any later
        // intent.
        parseChatIntent(getIntent());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 16;
                handler.sendMessage(msg);
            }
        }, 1000);

        handleCloudShapeIntent();
        // Reported on its own thread. The delayed block below then checks pending submissions and
        // replays gallery deletions.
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
        // On a sub thread, compares the server's task groups with the local ones by id. Local
        // groups the server no longer has are deleted, groups on both sides are updated and new
        // ones are added, and afterwards every server group goes through addTaskGroup once more. A
        // failed server call leaves the local groups unchanged.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                List<TaskGroup> serverTaskGroups = new ArrayList<>();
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
                        // The local groups are changed in the order: add, update, delete.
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

                    // Every group present on both sides goes into the update list, so
                    // "taskgroup.change" is broadcast whenever the server and local lists share at
                    // least one id.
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
     * Start time for fetching a business's messages. It is the time of the oldest unhandled
     * message minus 1; if none is unhandled, the time of the last handled message; and 0 if
     * neither exists or parses. For example, an oldest unhandled time of "5000" gives 4999.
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
                oldestMsgTime = oldestMsgTime - 1;
            }
        }
        return oldestMsgTime;
    }

    /**
     * Replays gallery deletions recorded while offline. The records load on the calling thread and
     * the server deletes run on a sub thread. A local record is removed only after its server
     * delete succeeds, so failed deletes stay recorded for the next call, and fly results are also
     * deleted when the gallery has typed media.
     */
    private void deleteSyncedGalleryRecords() {
        if (!surveyApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(context)) {
            return;
        }

        List<OperRecord> records = new ArrayList<>();
        if (!TaskDao.getInstance(context.getApplicationContext()).loadDelGalleryOperRecords(records, errorLog) || !CollectionUtil.isNotEmpty(records)) {
            return;
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                for (OperRecord record : records) {
                    if (surveyApp.getSurveyLogic().delGalleryFromServer(record.getObjId(), errorLog)) {
                        if (TaskDao.getInstance(context.getApplicationContext()).hasTypedMedia(record.getObjId(), errorLog)) {
                            surveyApp.getSurveyLogic().deleteFlyResults(record.getObjId(), errorLog);
                        }

                        TaskDao.getInstance(context.getApplicationContext()).deleteGalleryOperRecords(record.getObjId(), errorLog);
                    }
                }
            }
        });
    }
    private RevokeReceiver revokeReceiver;

    private TaskLayerRefreshReceiver taskLayerRefreshReceiver;
    /**
     * Server version of EUMN.DB, stored between the map step and the final consumer of
     * downloadEumnDb.
     */
    private int dbVersion;

    private TaskDczfPrj dczfPrj;

    /**
     * Keeps EUMN.DB in APP_PATH up to date. A missing file is first copied from the config task
     * folder. The SQLite user_version of the local file is sent to checkUpdate, and any returned
     * path is downloaded, moved over the old file and stamped with the server's version, so the
     * next check sends that number.
     */
    private void downloadEumnDb() {
        File file = new File(PubDef.APP_PATH + File.separator + "EUMN.DB");
        if (!file.exists() && new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB").exists()) {
            if (FileUtil.copyFile(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB",
                    PubDef.APP_PATH + File.separator + "EUMN.DB")) {
                file = new File(PubDef.APP_PATH + File.separator + "EUMN.DB");
            }
        }
        // Stays 0 when the file is missing or cannot be opened, and 0 is then sent as the local
        // version.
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
        disposable.add(OkhttpUtils.getInstance().checkUpdate(surveyApp.getSurveyLogic().getUrlPrefix(), version)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String ret) throws Exception {
                        JSONObject jsonObject = new JSONObject(ret);
                        // org.json's getJSONObject throws when "data" is missing, so that case
                        // ends in the error consumer rather than in the null branch below.
                        jsonObject = jsonObject.getJSONObject("data");
                        if (null != jsonObject) {
                            String url = jsonObject.getString("path");
                            // Kept in a field because the final consumer, which runs later on the
                            // main thread, needs it.
                            dbVersion = jsonObject.getInt("version");
                            return url;
                        }
                        return null;
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        File file = new File(PubDef.APP_PATH + File.separator + "EUMN.DB");
                        File tmpFile = new File(PubDef.APP_PATH + File.separator + "EUMN.DB.tmp");
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        StringBuffer downloadError = new StringBuffer();
                        // The download goes to a temp name so the current database stays intact
                        // until the new file is complete. Only then is the old file deleted and
                        // the temp file renamed; a failed download or rename ends in an error.
                        boolean ret = FileDownloader.getInstance().downloadBlocking(s,
                                PubDef.APP_PATH, "EUMN.DB.tmp",
                                downloadError);
                        if (ret) {
                            if (file.exists()) {
                                file.delete();
                            }
                            if (tmpFile.renameTo(file)) {
                                return Observable.just(PubDef.APP_PATH + File.separator + "EUMN.DB");
                            }
                        }
                        return Observable.error(new Exception("EUMN.DB download failed: " + downloadError));
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (new File(s).exists()) {
                            // tmpDb is the final EUMN.DB path captured before the chain was built,
                            // which is the same file the rename produced.
                            SQLiteDatabase db = SQLiteDatabase.openDatabase(tmpDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                            if (null != db) {
                                db.setVersion(dbVersion);
                                db.close();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("MainActivity", "downloadEumnDb failed: " + throwable.getMessage());
                    }
                }));
    }

    /**
     * Called by clearTask with the locally analysing services first and the server's result list
     * second. A local service with no matching id on the server and a request time at least 5
     * minutes old is marked failed (state 3). For example, a request made 6 minutes ago gives
     * 360000 >= 300000. Top-level services (parentId "-1") trigger one error dialog and a
     * "cloud.result.none" broadcast with their ids.
     */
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
                    // A requestTime that does not parse throws, and the service is skipped for
                    // this round.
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
    /**
     * Starts a thread with its own Looper to run clearTask. Offline sessions start nothing, and
     * uiHandler then stays null.
     */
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

    int currentProgress;


    /**
     * Progress callback for each processed message. In auto-loading mode it updates the dialog on
     * the UI thread and, for the last batch, dismisses it after 500 ms. The load record is written
     * whenever the batch index equals pendingRequestCount, whether or not the dialog is used.
     */
    private void onSyncResult(final int requestCode, String taskId, long lastGetTime) {
        if (isAutoLoading){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != detailView && detailView.isShowing()){
                        // Progress is messageCount items done out of lastRequestCode in total, for
                        // example 300 of 1100.
                        detailView.updateProgress(messageCount,lastRequestCode);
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

    /**
     * On a new thread, reports a stored location-faking flag together with the user name, county
     * code, time and location name. The flag is cleared only when the server accepts the report,
     * so a failed report is sent again on the next start.
     */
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

    /**
     * Same as startMessageLoop but runs cloudQueryTask, and it keeps workerThread so that
     * release() can interrupt the thread.
     */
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

    /**
     * Builds the region/time JSON used by fetchMessages. There is one object per region of the
     * task that has a non-empty code, holding the numeric code and the last handled message time
     * in that region, or 0 when there is none. For example, one region "101" with no handled
     * message gives [{"regionCode":101,"time":0}]. It returns null when the lookup fails or is
     * empty, or on a JSON error.
     */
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

    /**
     * Imports a pushed task package. Type 3 messages carry a config task file, and messages with
     * the DCZF assign action for business "6" carry a task package. Both download the file named
     * by the last path segment of data into TEMP_PATH on a sub thread, import it, mark the message
     * handled and notify the pages; other messages are ignored.
     */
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
                // The file name is the text after the last separator, so "a/b/task.db" gives
                // "task.db". Data with no separator gives no name, and the message is skipped.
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
                    // getObsUrl maps the stored path to a download address. An empty answer falls
                    // back to using data directly.
                    String obsUrl = surveyApp.getSurveyLogic().getObsUrl(gwMessage.data, errorLog);
                    if (TextUtils.isEmpty(obsUrl)) {
                        obsUrl = gwMessage.data;
                    }
                    boolean ret = surveyApp.getSurveyLogic().downloadSamllFile(tempFile, errorLog, obsUrl);
                    if (ret) {
                        boolean valid = true;
                        try {
                            // The boolean from parserTask becomes the handled state stored for the
                            // message. An exception skips both that update and the UI broadcasts.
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
                            // Broadcasts go out only when the business is known locally. A
                            // business with no stored setting (-9 marks a missing value) gets the
                            // default 999 first.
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
                        // The import fills taskTypes, taskIds and galleryList. "task.change" is
                        // sent only when the import succeeded and produced ids or types.
                        validImport = TaskDao.getInstance(MainActivity.this.context).importDczfTask(tempFile.getAbsolutePath(), null, taskTypes, taskIds, galleryList, errorLog);
                        UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(gwMessage.id, validImport, errorLog);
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
                            // Sent even when the download failed, so the DCZF pages refresh either
                            // way.
                            sendBroadcast(new Intent("new.msg.dczf"));
                        }
                    });
                }
            });
        }
    }

    /**
     * When auto-loading, shows the blocking progress dialog, so in that case the caller must be on
     * the UI thread. It then clears messageBuffer and hands the messages to MessageProcessor on a
     * sub thread. More than 1000 items in lastRequestCode get the large-data wording.
     */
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

    /**
     * Handles a dissolved work group, with msg.data holding the chat id. The chat's local media is
     * deleted, and only if that succeeds its basic record too. Any open ChatActivity for the id is
     * then told to close, and group lists are told to refresh.
     */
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

    @TargetApi(18)
    private void enableFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }


    /**
     * Initialises the module SDK with the stored access token and user id. The callback stores the
     * outcome in the "initJinAoSdk" preference through saveJinAoInitState.
     */
    private void initMitavanSdk() {
        String token = (String) SharedPrefrencesUtil.getData(context, "user", "access_token", "");
        String jy_userName = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        SdkConfig options = new SdkConfig();
        options.setToken(token)
                .setUserId(jy_userName)
                .setServerUrl("https://server.example:5443")
                .setAppName("YOUR_APP_ID");
        ModuleManager.getInstance().initSdk(options, isSuccess -> {
            saveJinAoInitState(isSuccess);
        });
    }


    private void saveJinAoInitState(Boolean success) {
        LogUtils.e("ssss", "今奥初始化:" + success);
        SharedPrefrencesUtil.saveData(context, "user", "initJinAoSdk", success);
    }
    /**
     * Collects the permissions that are not yet granted into historyList. With none missing it
     * runs the startup tasks at once; otherwise it requests them with request code columnCount
     * (1), and startup continues in onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        historyList.clear();
        for (int i = 0; i < permissions.length; i++) {
            int checkInfo = ContextCompat.checkSelfPermission(context, permissions[i]);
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

    /**
     * Each task gets a fresh thread for its first run. After that, each reschedules itself through
     * handler and, finding itself on the main looper, starts another thread.
     */
    private void startBackgroundThreads() {
        new Thread(locateTask).start();
        new Thread(locationReportTask).start();
        new Thread(keepAliveTask).start();
    }

    /**
     * Writes default display settings for the seven fixed business ids. On the first call for a
     * user (per-user "invisible" flag 0), all seven are overwritten with the status value. Once
     * the flag is set to 1 at the end, only ids whose stored value is still the default 999 are
     * replaced.
     */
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
    private List<LandGradeEntity> landGradeEntities;

    /**
     * 通知栏消息点击后，根据附加参数发起动作操作
     *
     * @param intent
     */
    private void parseChatIntent(Intent intent) {
        // Only intents from a chat notification carry this extra. It is removed so that a later
        // pass over the same intent does not open the contacts screen again.
        final long startTime = SystemClock.elapsedRealtime();
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) { // 通知栏消息
            IMMessage msg = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            final Intent contactsIntent = new Intent(this.context, ContactsActivity.class);
            contactsIntent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", msg));
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    // 距开始不足1秒时先等待，再打开联系人界面
                    long endTime = SystemClock.elapsedRealtime();
                    // Opens contacts no sooner than 1 s after this method started. If 300 ms have
                    // passed the thread sleeps 700 ms; if 1.2 s have passed it opens at once.
                    if (endTime - startTime < 1000) {
                        try {
                            Thread.sleep(1000 - (endTime - startTime));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startActivity(contactsIntent);
                }
            });
        }
    }

    /**
     * Logs in to the NIM chat service with the account's accid and token. The callbacks do nothing
     * with the result.
     */
    private void loginNim() {
        String account = surveyApp.getMyAccount().accid;
        String token = surveyApp.getMyAccount().token;
        LoginInfo info = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class)
                .login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }

    /**
     * On Android 6.0 (API 23) and later, if the app is not yet exempt from battery optimisation,
     * opens the system request for that exemption.
     */
    private void requestIgnoreBatteryOptimization() {
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.isIgnoringBatteryOptimizations(this.getPackageName())) {
                Intent intent = new Intent();
                String packageName = this.getPackageName();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                this.startActivity(intent);
            }
        }
    }

      /**
     * 排序消息并加载
     *
     * @param gwMessages 消息列表
     */
    private void sortAndLoadMessages(final List<PubDef.GwMessage> gwMessages) {
        //对消息按时间升序排列顺序
        Collections.sort(gwMessages, new Comparator<PubDef.GwMessage>() {
            @Override
            public int compare(PubDef.GwMessage t0, PubDef.GwMessage t1) {
                // Times that do not parse count as 0 and sort first, giving ascending order by
                // time. The comparison uses if/else instead of casting the long difference to int.
                long time0 = StringUtil.getLong(t0.time, 0);
                long time1 = StringUtil.getLong(t1.time, 0);
                if (time0 > time1) {
                    return 1;
                } else if (time0 < time1) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // lastRequestCode becomes the total item count; for example, messages with counts 400 and
        // 700 give 1100.
        lastRequestCode = 0;
        for (PubDef.GwMessage item : gwMessages) {
            lastRequestCode += item.count;
        }
        // Above autoLoadNum, the sync runs with the blocking dialog, which is created on the UI
        // thread. Otherwise startTaskSync runs on the current thread without a dialog.
        if (lastRequestCode > surveyApp.autoLoadNum) {
            MainActivity.this.runOnUiThread((new Runnable() {
                @Override
                public void run() {
                    isAutoLoading = true;
                    startTaskSync(gwMessages, true);
                }
            }));
        } else {
            isAutoLoading = false;
            startTaskSync(gwMessages, true);
        }
    }

    private void registerActivityResultReceiver() {
        activityResultReceiver = new ActivityResultReceiver();
        IntentFilter filter = new IntentFilter("com.leader.activity_for_result");
        registerAppReceiver(activityResultReceiver, filter);
    }

    /**
     * From Android 13 (API 33), registration needs an export flag. RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from this app and the system.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Registers each receiver that onDestroy unregisters. onDestroy checks every field set here
     * for null, so a receiver added here needs a matching unregister block there.
     */
    private void registerReceivers() {
        msgRefreshReceiver = new MsgRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatActivity.BROADCAST_ACTION);
        registerAppReceiver(msgRefreshReceiver, filter);
        emptyReceiver = new EmptyReceiver();
        registerAppReceiver(emptyReceiver, new IntentFilter("new.msg.push"));
        newMsgReceiver = new MessageReceiver();
        registerAppReceiver(newMsgReceiver, new IntentFilter("new.msg"));
        locationStateReceiver = new RevokeReceiver();
        registerAppReceiver(locationStateReceiver, new IntentFilter("revoke.msg.push"));
        cloudResultReceiver = new TaskLayerRefreshReceiver();
        registerAppReceiver(cloudResultReceiver, new IntentFilter("task.change"));
        backPressReceiver = new BackButtonReceiver();
        registerAppReceiver(backPressReceiver, new IntentFilter("chat.back"));
        cloudCallReceiver = new CloudCallReceiver();
        registerAppReceiver(cloudCallReceiver, new IntentFilter("cloud.call"));
        this.downloadReceiver = new DownloadBroadcastReceiver();
        // CONNECTIVITY_ACTION drives DownloadBroadcastReceiver's offline-hint refresh and
        // auto-login retry.
        registerAppReceiver(downloadReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mapTypeReceiver = new MapTypeReceiver();
        // This receiver is registered with LocalBroadcastManager, not with registerReceiver, so it
        // only gets broadcasts sent through that helper.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mapTypeReceiver, new IntentFilter("maptype.change"));
    }

    /**
     * Blocking dialog for an initial or expired password. The right button opens the password
     * reset screen; the left one finishes this activity, clears the saved password and returns to
     * login.
     */
    private void showLogoutDialog(String content) {
        confirmDialog = new HighlightMessageDialog(this.context, null, content, 2);
        confirmDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                ForgetPasswordActivity.startWithReset(context, false, true);
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();

                MainActivity.this.finish();
                //清除密码
                SharedPreferences.Editor editor = MainActivity.this.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                editor.putString("password", "");
                editor.commit();

                Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                MainActivity.this.context.startActivity(intent);
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setButtonTexts("退出","修改密码");
        confirmDialog.show();
        confirmDialog.setSize(0.89, 0.24);
    }

    /**
     * Shown by markTimedOutServices. The width is set after show() so that the window exists. The
     * left button gets empty text, and the right one closes the dialog.
     */
    private void showExceptionDialog() {
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog(context,"异常通知","非常抱歉，服务器出现故障，未能返回结果，稳定后请再次重试！");
        twoButtonDialog.show();
        WindowManager.LayoutParams params = twoButtonDialog.getWindow().getAttributes();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        twoButtonDialog.getWindow().setAttributes(params);
        twoButtonDialog.setLeftButtonText("");
        twoButtonDialog.setRightButtonText("知道了");
        twoButtonDialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick() {
                twoButtonDialog.dismiss();
            }
        });
    }

    /**
     * Passes the offline-hint refresh to the map and to the cloud service list, quick snap list or
     * contacts screen, whichever of them is open.
     */
    private void refreshOfflineTips(){
        if(mapMgr != null){
            mapMgr.refreshOfflineTips();
        }
        if(pageManager.getCloudServicesMgr().isLayoutInStack()){
            pageManager.getCloudServicesMgr().refreshOfflineTips();
        }
        if(pageManager.getQuickSnapMgr().isLayoutInStack()){
            pageManager.getQuickSnapMgr().refreshOfflineTips();
        }
        if(ActivityCollector.getTopActivity() instanceof  ContactsActivity){
            ((ContactsActivity)ActivityCollector.getTopActivity()).refreshOfflineTips();
        }
    }

    /**
     * Asks the user to complete the profile. EditProfileDialog is told which of name and mobile
     * are empty, and dismissing it hides the soft keyboard. Declining finishes this activity and
     * returns to login without clearing the password.
     */
    private void showCompleteInfoDialog(java.lang.String username, java.lang.String mobile) {
        confirmDialog = new HighlightMessageDialog(this.context, null, "您的信息不完善，\n请立即补充完整！", 2);
        confirmDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();

                EditProfileDialog editDialog = new EditProfileDialog(MainActivity.this.context, surveyApp,TextUtils.isEmpty(username),TextUtils.isEmpty(mobile));
                editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(((Activity)MainActivity.this.context).getWindow().getDecorView().getWindowToken(), 0);
                    }
                });
                editDialog.setWidthRatio(0.85);
                editDialog.show();
            }

            @Override
            public void onNegativeClick(HighlightMessageDialog dialog) {
                dialog.dismiss();

                MainActivity.this.finish();
                Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                MainActivity.this.context.startActivity(intent);
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setButtonTexts("退出","立即补充");
        confirmDialog.show();
        confirmDialog.setSize(0.89, 0.24);
    }

    /**
     * Sub-thread sync of config task businesses in three steps. First it reconciles the local list
     * with the server's, backing up and deleting the databases of removed businesses and updating
     * class ids. Then it adds or updates the server entries, and finally it fetches fresh
     * databases for each business with a local file and imports them. It ends with
     * initBizSettings.
     */
    private void synConfigTask() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                //查看设备里存储的地方列表对比服务端是否存在删除
                List<LownerConfigInfo> gwLowerConfigTasks = new ArrayList<>();
                //获取地方地址
                boolean ret = surveyApp.getSurveyLogic().getConfigTaskList(gwLowerConfigTasks, errorLog);
                // If the server list cannot be fetched, the reconcile and add steps are skipped,
                // but the database refresh below still runs.
                if (ret) {
                    //获取本地存储地方列表比对服务器数据
                    List<LownerConfigInfo> gwLowerConfigTaskList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                    if (gwLowerConfigTaskList != null) {
                        List<LownerConfigInfo> delAry = new ArrayList<>();
                        List<LownerConfigInfo> updateAry = new ArrayList<>();

                        for (LownerConfigInfo item : gwLowerConfigTaskList) {
                            boolean flag = false;
                            for (int i = 0; i < gwLowerConfigTasks.size(); i++) {
                                LownerConfigInfo info = gwLowerConfigTasks.get(i);
                                if (item.lowerId.equals(info.lowerId)) {
                                    flag = true;

                                    //存储classId，优先使用新的classId
                                    if ((TextUtils.isEmpty(item.classId) && !TextUtils.isEmpty(info.classId)) || (!StringUtil.getString(info.classId, "").equals(item.classId))) {
                                        // classId is replaced when the local one is empty and the
                                        // server has one, or when the server value differs from
                                        // the local one; for example, local "A" against server "B"
                                        // is updated.
                                        item.classId = info.classId;
                                        updateAry.add(item);
                                    }

                                    break;
                                }
                            }

                            if (!flag) {
                                delAry.add(item);
                            }
                        }

                        if (delAry.size() != 0) {
                            for (LownerConfigInfo item : delAry) {
                                if (!TextUtils.isEmpty(item.locaDbpath)) {
                                    File file = new File(item.locaDbpath);
                                    if (!file.exists()) {
                                        continue;
                                    }

                                    //备份原始数据库
                                    String backupPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                    FileUtil.mkDirs(backupPath);
                                    // Removed businesses are backed up to backup/<lowerId> and the
                                    // backup time is stored, so the refresh below can reuse the
                                    // file for seven days.
                                    backupPath = backupPath + File.separator + item.lowerId;
                                    File backupFile = new File(backupPath);
                                    if (backupFile.exists()) {
                                        backupFile.delete();
                                    }
                                    FileUtil.copyFile(item.locaDbpath, backupPath);
                                    SharedPrefrencesUtil.saveData(context, "file_task_back_up_data", item.lowerId, System.currentTimeMillis());

                                    file.delete();
                                }
                                AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(item.lowerId);
                            }

                            // A single "task.change" covers all deletions.
                            sendBroadcast(new Intent("task.change"));
                        }

                        //本地数据库需要更新的数据
                        if (updateAry.size() > 0) {
                            for (LownerConfigInfo item : updateAry) {
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(item);
                            }
                        }
                    }

                    //新增或更新地方
                    if (CollectionUtil.isNotEmpty(gwLowerConfigTasks)) {
                        for (LownerConfigInfo item : gwLowerConfigTasks) {
                            // Entries without a pacName are skipped, so they are neither added nor
                            // updated.
                            if (TextUtils.isEmpty(item.pacName)) {
                                continue;
                            }
                            LownerConfigInfo dbItem = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(item.lowerId);
                            if (dbItem != null) {
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(item);
                            } else {
                                AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(item);
                            }
                        }

                    }
                }

                //向服务器询问需要更新数据库的列表
                List<LownerConfigInfo> GW_LowerConfigTasks = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                // Only businesses whose local database file exists are sent. The server answers
                // with one message for each business that needs a new database.
                JSONArray bizIds = new JSONArray();
                if (CollectionUtil.isNotEmpty(GW_LowerConfigTasks)) {
                    for (LownerConfigInfo item : GW_LowerConfigTasks) {
                        if (!TextUtils.isEmpty(item.locaDbpath)) {
                            File file = new File(item.locaDbpath);
                            if (file.exists()) {
                                bizIds.put(item.lowerId);
                            }
                        }
                    }
                }
                List<PubDef.GwMessage> gwMessages = new ArrayList<>();
                ret = surveyApp.getSurveyLogic().getConfigTaskDbUrls(bizIds.toString(), gwMessages, errorLog);
                if (ret && CollectionUtil.isNotEmpty(gwMessages)) {
                    for (final PubDef.GwMessage item : gwMessages) {
                        //先检测，如果七天内已经下载过,使用之前下载的，如果无就下载
                        String backupPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                        FileUtil.mkDirs(backupPath);
                        backupPath = backupPath + File.separator + item.bizId;
                        File backupFile = new File(backupPath);
                        // A missing backup time defaults to now, so an existing backup without a
                        // recorded time counts as fresh. Backups younger than 7*24*60*60*1000 ms
                        // (604,800,000) are parsed instead of downloaded; a 3-day-old one is
                        // reused.
                        long bkTime = (long)SharedPrefrencesUtil.getData(context, "file_task_back_up_data", item.bizId, System.currentTimeMillis());
                        if (backupFile.exists() && (System.currentTimeMillis() - bkTime) < (7 * 24 * 60 * 60 * 1000l)) {
                            try {
                                ParserConfigTaskManager.getInstance().parserTask(item.bizId, item.isUpdate, item.taskMode, item.action, backupFile.getAbsolutePath(), new ParserConfigTaskManager.ParserCallback() {
                                    @Override
                                    public void onParsering(ParserConfigTaskManager.ParserProgress progree, int current, int total) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorLog.append(e.getMessage());
                                continue;
                            }
                        } else {
                            String desPath = SurveyApp.TEMP_PATH;
                            String fileName = null;

                            if (!TextUtils.isEmpty(item.data)) {
                                int pos = item.data.lastIndexOf(File.separator);
                                if (pos != -1) {
                                    fileName = item.data.substring(pos + File.separator.length());
                                }
                            }

                            if (TextUtils.isEmpty(fileName)) {
                                continue;
                            }
                            // The download below is asynchronous: parsing happens in onSuccess,
                            // and the loop moves on and sends "task.change" before those downloads
                            // finish.
                            FileUtil.mkDirs(desPath);
                            final File dbFile = new File(desPath, fileName);
                            if (dbFile.exists()) {
                                dbFile.delete();
                            }

                            //下载数据库文件
                            FileDownloader.getInstance().download(item.data, desPath, fileName, new DownloadCallback() {
                                @Override
                                public void onProgress(int percent, long elapsedTime, long remainingTime) {
                                }

                                @Override
                                public void onSuccess() {
                                    Log.i("message","download-finish: " + DateUtil.getCurrentTime());
                                    try {
                                        ParserConfigTaskManager.getInstance().parserTask(item.bizId, item.isUpdate, item.taskMode, item.action, dbFile.getAbsolutePath(), new ParserConfigTaskManager.ParserCallback() {
                                            @Override
                                            public void onParsering(ParserConfigTaskManager.ParserProgress progree, int current, int total) {

                                            }
                                        });
                                    } catch (Exception e) {
                                        try {
                                            throw new RuntimeException(e);
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Log.e("haha", "download-fail: " + item.data + ",  " + throwable.getMessage());
                                    Log.i("message","download-fail: " + item.data + ",  " + throwable.getMessage());
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }

                        //未设置过的业务默认存为999
                        Integer dsDay = (Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", item.bizId, -9);
                        // -9 marks a business with no stored setting, and such businesses get 999.
                        if(dsDay == -9){
                            SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", item.bizId, 999);
                        }
                    }
                    sendBroadcast(new Intent("task.change"));
                }
                initBizSettings();
            }
        });
    }

    /**
     * 记录设备任务加载数据
     *
     * @param bizId
     */
    private void recordTaskLoad(String bizId, long autoCheckTime) {
        // Saves a load record with the time that accumulateMessage passed in, then applies the
        // default settings and broadcasts "task.change" for the business.
        TaskLoadRecord record = new TaskLoadRecord();
        record.setBizId(bizId);
        record.setTime(autoCheckTime);
        TaskDao.getInstance(context).saveTaskLoadRecord(record, errorLog);
        //业务"6"每次都存储最新的同步时间
        if ("6".equals(bizId)) {
            TaskDao.getInstance(context).updateBizLoadTime(bizId, record.getTime(), errorLog);
        }

        //未设置过的业务默认存为999
        Integer dsDay = (Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", bizId, -9);
        if(dsDay == -9){
            SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", bizId, 999);
        }
        initBizSettings();
        Intent intent = new Intent("task.change");
        intent.putExtra("bizid", bizId);
        this.context.sendBroadcast(intent);

        // Errors collected in messageBuffer during the sync are shown once and then cleared.
        if (messageBuffer.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(context, "数据同步失败：" + messageBuffer.toString());
                    messageBuffer.setLength(0);
                }
            });
        }
    }
    //消息数量
    int messageCount;

    /**
     * First-run guide covering the whole screen, triggered by handler code 17. Tapping the
     * background only dismisses it for now; only the confirm image stores the flag that stops it
     * from showing again.
     */
    private void showIntroPopup(View view) {
        Boolean aBoolean = (Boolean) SharedPrefrencesUtil.getData(this,"FRISTACTION","fristMain",true);
        if(aBoolean){

            View inflate = LayoutInflater.from(context).inflate(com.garralin.cloudquery_gansu.R.layout.layout_introduce_mian, null);
            ImageView iv_intro_confirm = inflate.findViewById(com.garralin.cloudquery_gansu.R.id.iv_intro_confirm);
            //指定所有的宽高
            PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            iv_intro_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefrencesUtil.saveData(context,"FRISTACTION","fristMain",false);
                    popupWindow.dismiss();
                }
            });

            //获取焦点选中
            popupWindow.setFocusable(true);
            //整个屏幕的任意位置点击都会消失
            popupWindow.setOutsideTouchable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            //指定显示的位置
            popupWindow.showAtLocation(view, Gravity.START|Gravity.TOP, 0 , 0);
        }


    }

    /**
     * Called for each processed message. It advances the batch index, adds the message's item
     * count to messageCount and passes the message time as the load time, or the current time when
     * it does not parse.
     */
    final void accumulateMessage(final PubDef.GwMessage radio) {
        int i = ++mapMode;
        messageCount += radio.count;


        onSyncResult(i, radio.bizId, StringUtil.getLong(radio.time, System.currentTimeMillis()));
    }

    //处理登陆结果
    private void handleLoginResult() {
        // Runs on the main thread for message 101. After a failed login, errorLog holds either a
        // result code or a message. Coded failures and token messages send the user to
        // LoginActivity and finish this activity. Any other text, such as a network error, keeps
        // the offline session, and a "password expired" message runs the password check again.
        if (!loaded) {
            Intent intent;
            // The whole buffer is compared, so errorLog must contain only the code. Codes starting
            // with "7" carry a message that is shown after removing "7-", so "7-text" shows
            // "text".
            if (errorLog.toString().equals("1")) {
                intent = new Intent(context, LoginActivity.class);
                intent.putExtra("userIsExist", true);
            } else if (errorLog.toString().equals("2")) {
                ToastUtil.showMsg(context, "用户名或密码错误");
                intent = new Intent(context, LoginActivity.class);
            } else if (errorLog.toString().equals("3")) {
                ToastUtil.showMsg(context, "数据表中该用户没有simid");
                intent = new Intent(context, LoginActivity.class);
            } else if (errorLog.toString().equals("4")) {
                ToastUtil.showMsg(context, "登录账户与设备已绑定，请修改账户信息！");
                intent = new Intent(context, LoginActivity.class);
            } else if (errorLog.toString().equals("5")) {
                ToastUtil.showMsg(context, "该用户已绑定sim卡id");
                intent = new Intent(context, LoginActivity.class);
            } else if (errorLog.toString().equals("6")) {
                ToastUtil.showMsg(context, "审核中...");
                intent = new Intent(context, LoginActivity.class);
            } else if (errorLog.toString().startsWith("7")) {
                ToastUtil.showMsg(context, errorLog.toString().replace("7-", ""));
                intent = new Intent(context, LoginActivity.class);
            } else if (errorLog.toString().startsWith("0-")) {
                intent = new Intent(context, LoginActivity.class);
            } else if (errorLog.toString().equals("验证码不能为空,且长度必须是6位！") ||
                    errorLog.toString().equals("token已过期")) {
                // The stored login token is cleared so that LoginActivity does not reuse it.
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                intent = new Intent(context, LoginActivity.class);
            } else {
                if (errorLog.toString().contains("密码已过期")) {
                    checkPasswordChangeRequired();
                }
                refreshOfflineTips();
                confirmed = false;
                return;
            }
            startActivity(intent);
            finish();

        } else {
            // On success the session switches to online, the user name is restored, chat logs in,
            // the account is stored and pending gallery deletions are retried.
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            String userName = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
            surveyApp.setUserName(userName);
            loginNim();
            UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), errorLog);

            deleteSyncedGalleryRecords();

        }
        refreshOfflineTips();
        // Resetting confirmed lets the next connectivity change start another attempt.
        confirmed = false;
    }

    /**
     * Online, it fetches the business list, image sources, land grade labels, roles, region
     * database info, cloud query nodes, photo config and auto-load threshold in order on one sub
     * thread, then checks the region database on the UI thread. Offline, it checks the region
     * database straight away with whatever versionEntity holds.
     */
    private void syncAllData() {
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorLog)) {

                        // The business table is cleared before it is re-validated. Saved load
                        // records then restore each business's last load time.
                        if (!TaskDao.getInstance(context).clearBizs(errorLog)) {
                            Log.e("haha", "清空业务表数据失败: " + errorLog);
                        }

                        if (CollectionUtil.isNotEmpty(taskBizList)) {
                            TaskDao.getInstance(context).validateTaskBizList(taskBizList, errorLog);
                            for (TaskBiz biz : taskBizList) {
                                TaskLoadRecord record = TaskDao.getInstance(context).getBizLastLoadRecord(biz.getId(), errorLog);
                                if (record != null && record.getTime() > 0) {
                                    TaskDao.getInstance(context).updateBizLoadTime(biz.getId(), record.getTime(), errorLog);
                                }

                                // 业务"1"存在旧图集数据时进行处理，处理后结束遍历
                                if ("1".equals(biz.getId())) {
                                    // The loop stops at business "1", so businesses after it in
                                    // the list do not get their load time restored in this pass.
                                    boolean existOldTaskGallery = TaskDao.getInstance(context).isExistOldTaskGallery(errorLog);
                                    if (existOldTaskGallery) {
                                        if (surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorLog)) {
                                            if (CollectionUtil.isNotEmpty(taskPrjList)) {
                                                if (TaskDao.getInstance(context).insertPrjListToDb(taskPrjList, errorLog)) {
                                                    if (!TaskDao.getInstance(context).handleOldTaskGallery(errorLog)) {
                                                        Log.e("haha", "处理老数据失败: " + errorLog);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    if (surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorLog)) {
                        // Saving is passed to handler codes 104 and 105, so those database writes
                        // run on the main thread.
                        handler.sendEmptyMessage(104);
                    }

                    if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorLog)) {
                        handler.sendEmptyMessage(105);
                    }

                    // 获取角色列表
                    if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {
                        if (surveyApp.getRoleList() == null) {
                            surveyApp.setRoleList(new ArrayList<>());
                        }
                        if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorLog)) {
                            LogUtils2.writeCrashLog(context, "获取角色列表失败：" + errorLog);
                        }
                    }
                    if (!surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionEntity, errorLog)) {
                        LogUtils2.writeCrashLog(context, "获取行政区划边界db信息失败：" + errorLog);
                    }

                    //获取云查询servers
                    surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorLog);
                    surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorLog);
                    surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorLog);
                    int num = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorLog);
                    // A result of 0 keeps the current autoLoadNum.
                    if (num != 0) {
                        surveyApp.autoLoadNum = num;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkRegionDataUpdate();
                        }
                    });



                }

            });
        } else {
            // 离线登录或网络不可用
            checkRegionDataUpdate();
        }
    }

    /**
     * 切换至矢量地图
     */
    public void switchToVecMap() {
        if (null != mapMgr) {
            mapMgr.showOnlineMapVec();
        }
    }

    /**
     * 切换至地形地图
     */
    public void switchToTerrainMap() {
        if (null != mapMgr) {
            mapMgr.showOnlineMapTerrain();
        }
    }

    //检测是否有业务的状态为3或5的图斑超过9个，有则弹出提示
    public void notifyPendingTasks() {
        // Finds the first business in the user's display order that has more than 9 pending items,
        // and shows one upload reminder for it. Business "6" is counted through countDczfWtj;
        // config businesses query rows with f_status 3 or 5 in their own table. Stored orders
        // below 0, or missing orders, become 999 and sort last, so orders 2, 5 and 999 are checked
        // in that order.
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            List<BizRoot> bizRoots = new ArrayList<>();
            TaskBiz ybrw = TaskDao.getInstance(getApplicationContext()).getTaskBiz("6", errorLog);
            if (ybrw != null) {
                ybrw.setOrder((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", "6", 999));
                if (ybrw.getOrder() < 0) {
                    ybrw.setOrder(999);
                }
                bizRoots.add(ybrw);
            }
            List<LownerConfigInfo> allLowerConfigTask = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
            if (CollectionUtil.isNotEmpty(allLowerConfigTask)) {
                for (LownerConfigInfo info : allLowerConfigTask) {
                    info.setOrder((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", info.lowerId, 999));
                    if (info.getOrder() < 0) {
                        info.setOrder(999);
                    }
                    bizRoots.add(info);
                }
            }
            Collections.sort(bizRoots, new Comparator<BizRoot>() {
                @Override
                public int compare(BizRoot o1, BizRoot o2) {
                    // Orders are small and negative values were already replaced by 999, so the
                    // subtraction stays within int range.
                    return o1.getOrder() - o2.getOrder();
                }
            });
            for (BizRoot br : bizRoots) {
                if (br instanceof TaskBiz) {
                    if (ybrw == null) continue;
                    int count = TaskDao.getInstance(getApplicationContext()).countDczfWtj(errorLog);
                    if (count > 9) {
                        showUnsubmittedTubanDialog("6", ybrw.getName(), null, null);
                        return;
                    }
                } else if (br instanceof LownerConfigInfo) {
                    LownerConfigInfo config = (LownerConfigInfo) br;
                    if (TextUtils.isEmpty(config.locaDbpath)) continue;
                    // Each config business has its own database. Its first task info names the
                    // table, and businesses missing the path, the info, the table name or the
                    // fields are skipped.
                    ConfigTaskDao dao = new ConfigTaskHelper(config.locaDbpath);
                    List<ConfigTaskInfo> taskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
                    if (CollectionUtil.isEmpty(taskInfos)) continue;
                    ConfigTaskInfo taskInfo = taskInfos.get(0);
                    String f_tablename = taskInfo.f_tablename;
                    if (TextUtils.isEmpty(f_tablename)) continue;
                    List<TaskField> taskFields = dao.getTaskFieldsByTableName(TaskField.class, f_tablename);
                    if (CollectionUtil.isEmpty(taskFields)) continue;
                    String sql = "select * from " + taskInfo.f_tablename + " where f_status = 3 or f_status  = 5";
                    List<ConfigTaskTuban> fetchs = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this, config.locaDbpath, f_tablename, taskFields).selectDatas(sql, errorLog);
                    // The first matching row is passed along so the upload screen can open on that
                    // task.
                    if (fetchs != null && fetchs.size() > 9) {
                        showUnsubmittedTubanDialog(config.lowerId, config.configTaskName, taskInfo, fetchs.get(0));
                        return;
                    }

                }
            }
        }
    }


    /**
     * 切换至天地图离线影像地图
     */
    public void switchToOfflineTdtMap() {
        if (null != mapMgr) {
            mapMgr.showTdtOfflineMapImg();
        }
    }

    /**
     * Blocking fetch of one business's messages, normally called through fetchMessagesAsync. With
     * accord, the request carries per-region last times from buildRegionTimeJson and is skipped
     * when that returns null; otherwise it carries getOldestUnhandledMessageTime. Messages already
     * stored as handled are dropped; the rest are saved, then sorted and loaded, and nothing is
     * loaded if saving fails.
     */
    public void fetchMessages(String bizType, boolean accord) {

        List<PubDef.GwMessage> msgList = new ArrayList<>();
        boolean b = false;
        if (accord) {
            String regionTime = buildRegionTimeJson(bizType);
            if (regionTime != null)
                b = surveyApp.getSurveyLogic().getTaskMessageByWorkAraes(bizType, regionTime, msgList, errorLog);

        } else {
            long time = getOldestUnhandledMessageTime(bizType);
            b = surveyApp.getSurveyLogic().getTaskMessageByIdAndTime(bizType, time, msgList, errorLog);
        }
        if (b) {
            List<PubDef.GwMessage> whetherRepeat = new ArrayList<>();
            for (PubDef.GwMessage gm : msgList) {
                if (!UserDbManager.getInstance(context).isMessageExistAndHandled(gm.id, errorLog)) {
                    whetherRepeat.add(gm);
                }
            }
            if (CollectionUtil.isNotEmpty(whetherRepeat) && UserDbManager.getInstance(context).saveTextMessage(whetherRepeat, errorLog)) {
                sortAndLoadMessages(whetherRepeat);
            }

        }

    }

    /**
     * Falls back to 1 while mapMgr is not yet built.
     */
    public int getMapType() {
        if (mapMgr != null) {
            return mapMgr.getCurMapType();
        }
        return 1;
    }

    /**
     * Online-only wrapper that runs fetchMessages on a sub thread. An empty bizType is ignored.
     */
    public void fetchMessagesAsync(final String bizType, final boolean accord) {
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
            if (TextUtils.isEmpty(bizType)) {
                return;
            }
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    fetchMessages(bizType, accord);
                }
            });
        }
    }

    /**
     * Last step of the chain that setupLocationOverlay starts. Without microphone access it only
     * shows a hint; with it, it asks for the battery optimisation exemption.
     */
    @Permission(requestCode = 122, value = Manifest.permission.RECORD_AUDIO)
    public void onRecordAudioPermitted() {
        if (!Boolean.valueOf(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "请在设置中打开麦克风权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
            return;
        }

        requestIgnoreBatteryOptimization();


    }

    /**
     * Middle step of the same chain. If the camera is denied it stops with a hint; if granted it
     * continues to the microphone step.
     */
    @Permission(requestCode = 123, value = Manifest.permission.CAMERA)
    public void onCameraPermitted() {
        if (!Boolean.valueOf(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "请在设置中打开拍照权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
            return;
        }
        onRecordAudioPermitted();
    }


    /**
     * Fetches the service list on a sub thread and hands it to mapMgr on the UI thread only if the
     * call succeeded. The call itself fills gsTdtServices.
     */
    public void loadGsTdtServices() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean success = surveyApp.getSurveyLogic().getGsTdtServeList(gsTdtServices, errorLog);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            mapMgr.setGsTdtServiceBeans(gsTdtServices);
                        }
                    }
                });

            }
        });
    }

    /**
     * Asks the server which image services cover the current map focus at the rounded zoom, so
     * zoom 12.6 sends 13. Entries without a URL are dropped, and the one whose URL is a prefix of
     * Common.Url_Satellite_Wgs84 is preselected. An empty or failed result keeps the previous
     * list.
     */
    public void loadImgServices() {
        List<SdImgServiceBean> serverTdts = new ArrayList<SdImgServiceBean>();
        MapPos mapPosFocus = mapView.getFocusPos();
        // The focus position is in the map's base projection and is converted to WGS84 longitude
        // and latitude for the request.
        MapPos pos84 = PubDef.getPos84FromPosOnMap(getBaseProjection2(), mapPosFocus);
        if (surveyApp.getSurveyLogic().getImgServiceList(serverTdts, pos84.getX(),
                pos84.getY(), Math.round(mapView.getZoom()), errorLog)) {
            if (CollectionUtil.isNotEmpty(serverTdts)) {
                sdImgServices.clear();
                for (SdImgServiceBean imgServiceBean : serverTdts) {
                    if (!TextUtils.isEmpty(imgServiceBean.getUrl())) {
                        imgServiceBean.setShowText();
                        if (Common.Url_Satellite_Wgs84.startsWith(imgServiceBean
                                .getUrl())) {
                            imgServiceBean.setSel(true);
                        }
                        sdImgServices.add(imgServiceBean);
                    }
                }
                mapMgr.setSdImgServiceBeans(sdImgServices);
            }

        }
    }


    public MapMgr getMapMgr() {
        return mapMgr;
    }

    public CapMapView getMapView() {
        return mapView;
    }

    /**
     * Returns null until the map view exists.
     */
    public Projection getBaseProjection2() {
        if (mapView != null) {
            return mapView.getOptions().getBaseProjection();
        }

        return null;
    }

    public TerrainTileLayer getTerrainLayer2() {

        if (mapMgr != null) {
            return mapMgr.getMapHelper().getTerrainLayer();
        }
        return null;
    }

    /**
     * 隐藏定位区域按钮
     */
    public void hideLocAreaButton() {
        if (null != mapMgr) {
            mapMgr.hideLocAreaBtn();
        }
    }

    public void hideLocButton() {
        if (null != mapMgr) {
            mapMgr.hideLocBtn();
        }
    }

    public void hideSobotButton() {
        if (null != mapMgr) {
            mapMgr.hideSobotBtn();
        }
    }


    public void doNothing() {

    }

    /**
     * Hides the whole map root, not just a bar. setLayoutVisibility makes it visible again.
     */
    public void hideBottomBar() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Opens the new cloud query page after backing out of the POI results, the POI panel, the task
     * panel and the cloud drawing page. Tool mode passes 2 to setData and normal mode passes 1;
     * offline or without a network, only a toast is shown.
     */
    @Override
    @Permission(requestCode =110, value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    //打开云查询
    public void addNewCloudQuery(boolean isTool, int q_type, boolean checkSDcard) {
        if (!surveyApp.isOnlineLogin()) {
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
        } else if (ConnectUtil.isNetworkConnected(context)) {
            if (pageManager.getGPoiResultListMgr().isLayoutInStack()) {
                pageManager.getGPoiResultListMgr().backBtnClick();
            }
            if (pageManager.getGPoiResultListMgr().isVisible()) {
                pageManager.getGPoiResultListMgr().backBtnClick();
                pageManager.getGaodePoiPanel().backBtnClick();
            }
            if (pageManager.getGaodePoiPanel().isLayoutInStack()) {
                pageManager.getGaodePoiPanel().backBtnClick();
            }
            if (pageManager.getTaskPanel().isLayoutInStack()) {
                pageManager.getTaskPanel().backBtnClick();
            }
            if (pageManager.getCloudDraw().isLayoutInStack()) {
                pageManager.getCloudDraw().backBtnClick();
            }
            pageManager.getNewCloudMgr().showLayout();
            if (isTool) {

                pageManager.getNewCloudMgr().setData(2, q_type, checkSDcard);
                return;
            }
            pageManager.getNewCloudMgr().setData(1, q_type, checkSDcard);
        } else {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");

        }
    }
    int count;
    int index;
    long firstTime = 0L;
    private boolean handled = false;
    private long lastTime = 0L;
    int mode;
    private WorkGroup workGroup;
    private int type;

    /**
     * Starts location, creating the online map helper first if needed, adds the location overlay,
     * shares it with the app and continues to the camera permission step. helper keeps its
     * previous value when mapMgr is null.
     */
    @Permission(value = "android.permission.ACCESS_FINE_LOCATION", requestCode = 233)
    public void setupLocationOverlay() throws Exception {
        surveyApp.initGaodeLocation();
        if (mapMgr != null) {
            if (mapMgr.getMapHelper() == null) {
                mapMgr.initOnlineMap();
            }
            helper = mapMgr.getMapHelper().addLocationOverlay(this);
        }

        surveyApp.setMyLocationOverlay(helper);
        onCameraPermitted();
    }

    /**
     * Same setup, annotated to also need background location. On Android 10 and later onCreate
     * calls it right after setupLocationOverlay.
     */
    @Permission(value = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION"}, requestCode = 233)
    public void setupLocationOverlayWithBackground() throws Exception {
        surveyApp.initGaodeLocation();
        if (mapMgr != null) {
            if (mapMgr.getMapHelper() == null) {
                mapMgr.initOnlineMap();
            }
            helper = mapMgr.getMapHelper().addLocationOverlay(this);
        }

        surveyApp.setMyLocationOverlay(helper);
        onCameraPermitted();
    }

    /**
     * Every call resets the configuration to its defaults, so user settings such as a larger
     * system font scale (set back to 1.0) do not change this activity's text size.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Reset the configuration to its defaults on every access
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }

    /**
     * Hides all map parts, shows the task group list and stores 7 under SP_LAST_MGR; onBackPressed
     * stores 6 when the app exits.
     */
    @Override
    public void hideMapShowBusiness() {
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        pageManager.getTaskGroupListMgr().showLayout(1);
        SharedPrefrencesUtil.saveData(this.context, "user", "SP_LAST_MGR", 7);
    }

    @Override
    public void hideMapShowCloud() {
        pageManager.getCloudServicesMgr().showLayout();
    }

    @Override
    public void hideMapShowInspection() {
        pageManager.getGridInspectionList().showLayout();
    }

    @Override
    public void hideMapShowIntelligentSurvey() {
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        pageManager.getSnapGroupsListMgr().showLayout();
    }

    @Override
    public void hideMapShowPathPlan(String pathPlan) {
        pageManager.getTaskGroupDetail().showLayout();
        pageManager.getTaskGroupDetail().startPlanning(pathPlan);
    }

    @Override
    public void hideMapShowPatrol() {
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        pageManager.getPatrolTaskListMgr().showLayout();
    }

    @Override
    public void hideMapShowPlatform() {
        pageManager.getPlatformMgr().showLayout();
    }

    /**
     * Questions open the daily task list for an in-memory group with id "18"; otherwise the cloud
     * task group list opens. In both cases SP_LAST_MGR becomes 7.
     */
    @Override
    public void hideMapShowTask(boolean isQuestion) {
        Integer tag = 7;
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        if (isQuestion) {
            TaskGroup problemHandlingGroup = new TaskGroup();
            problemHandlingGroup.id = "18";
            problemHandlingGroup.name = "问题处置";
            problemHandlingGroup.parentId = "1";
            problemHandlingGroup.createDate = String.valueOf(System.currentTimeMillis());
            pageManager.getDailyTaskListMgr().showLayout(problemHandlingGroup);
        } else {
            TaskGroup cloudGroup = new TaskGroup();
            cloudGroup.id = "11";
            cloudGroup.name = "云核查";
            cloudGroup.parentId = "1";
            cloudGroup.createDate = String.valueOf(System.currentTimeMillis());
            pageManager.getCloudTaskGroupListMgr().showLayout(1);
        }
        SharedPrefrencesUtil.saveData(this.context, "user", "SP_LAST_MGR", tag);
    }

    @Override
    public void hideMapShowUser() {
        pageManager.getUserMgr().showLayout();
    }

    /**
     * Toggles the camera mode of the cloud draw panel. If the panel is open, it is closed, and the
     * watch button is shown again only when the requested mode differs from the current one (XOR).
     * For example, the current camera mode with isReal true gives false, so the watch is hidden
     * and the scroll layout opened. With no panel open, the watch is always shown in the requested
     * mode.
     */
    @Override
    public void hideMapShowWatch(boolean isReal, ImageView watch) {
        boolean isHide = true;
        if (pageManager.getCloudDrawPanel().isLayoutInStack()) {
            isHide = pageManager.getCloudDrawPanel().isCameraMode() ^ isReal;
            pageManager.getCloudDrawPanel().destroyLayout();
            pageManager.getCloudDrawPanel().removeLayout();
        }
        if (isHide) {
            watch.setVisibility(View.VISIBLE);
            pageManager.getCloudDrawPanel().setCameraMode(isReal);
            watch.setImageResource(com.garralin.cloudquery_gansu.R.mipmap.map_user_on);

            mapMgr.setScrollLayoutToClose();
        } else {
            watch.setVisibility(View.GONE);
            mapMgr.setScrollLayoutToOpen();
        }
    }

    public boolean isSelectedAreaValid() {
        return MapTypeUtil.isValid(getMapType());
    }

    /**
     * Central result router, which also receives results forwarded by ActivityResultReceiver.
     * RESULT_OK results are dispatched by request code, and a few cancelled codes are handled
     * after that chain. The change-media case for 1113 runs for result code 2 on its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The location service's sensor is reset from mapMgr on every result, before any routing.
        this.surveyApp.getLocationService().setSensor(mapMgr.getSensor());

        if (resultCode == RESULT_OK) {
            if (requestCode == 999) {
                mapMgr.showMapUser();
            } else if (requestCode == 11) {
                int fromTag = data.getIntExtra("fromTag", 0);
                final PubDef.AreaEntity area = (PubDef.AreaEntity) data.getSerializableExtra("area");
                // The area is switched only when the result came from elsewhere and names a
                // different county. The 100 ms delay lets the progress dialog draw before
                // switchArea blocks the main thread, and message 3 closes it again.
                if (fromTag == SwitchAreaActivity.FROM_OTHER) {
                    if (!area.countyCode.equals(this.surveyApp.getCurAreaEntity().countyCode)) {
                        progressDialog.setTitle("正在进入" + area.countyName);
                        progressDialog.show();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loaded = surveyApp.switchArea(area, errorLog);
                                handler.sendEmptyMessage(3);
                            }
                        }, 100);
                    }
                }
            } else if (requestCode == 12) {
                Task task = new Task();
                task.setCode(data.getStringExtra("taskcode"));
                task.setName(data.getStringExtra("taskname"));
                this.pageManager.getWyjzMgr().showExportDialog(task);
            } else if (requestCode != 1) {
                if (requestCode == 21 || requestCode == 22 || requestCode == 23
                        || requestCode == 24 || requestCode == 25) {
                    // Codes 21 to 25 belong to the mission detail page; 23 and 24 also reach it
                    // when cancelled, further down.
                    this.pageManager.getMissionDetail().handleActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 71) {
                    // Gallery results act only when from_tag is 1, isAdd is true and the detail
                    // page should be shown. Any flag that fails ends the handling here.
                    if (data.getIntExtra("from_tag", 0) != 1) {
                        return;
                    }
                    boolean fromDetailMonitor = data.getBooleanExtra("isAdd", false);
                    if (!fromDetailMonitor) {
                        return;
                    }
                    boolean isShowGalleryDetail = data.getBooleanExtra("is_show_gallery_detail", false);
                    if (!isShowGalleryDetail) {
                        return;
                    }
                    String pId = data.getStringExtra("gallery_id");
                    if (!TextUtils.isEmpty(pId) && !pId.equals("")) {
                        Gallery gallery = new Gallery();
                        gallery.setId(pId);
                        // A gallery that is not in the local database, or is stored without a
                        // shape, is created from the current location. Its place name is looked up
                        // off the main thread, then the gallery is saved and opened.
                        if (!TaskDao.getInstance(this.context).getGalleryByIdFromDb(gallery, errorLog) || TextUtils.isEmpty(gallery.getShape())) {
                            if (null == progressDialog) {
                                progressDialog = new ProgressDialog(this);
                            }
                            progressDialog.show();

                            final String galleryId = pId;
                            Disposable subscription = Observable.create(new ObservableOnSubscribe<String>() {
                                @Override
                                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                    StringBuffer strBuf = new StringBuffer();
                                    // The overlay gives coordinates in microdegrees, and they are
                                    // divided by 1e6.
                                    if (!TaskDao.getInstance(context).getGalleryName(surveyApp, helper.getCurrentPoint().getLongitudeE6() / 1e6, helper.getCurrentPoint().getLatitudeE6() / 1e6, strBuf, errorLog)) {
                                        emitter.onError(new Throwable(errorLog.toString()));
                                    } else {
                                        emitter.onNext(strBuf.toString());
                                        emitter.onComplete();
                                    }
                                }
                            }).compose(RxJavaUtil.<String>transformerToMain())
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String name) throws Exception {
                                            Gallery gallery = new Gallery();
                                            gallery.setId(galleryId);
                                            gallery.setLon(helper.getCurrentPoint().getLongitudeE6() / 1e6);
                                            gallery.setLat(helper.getCurrentPoint().getLatitudeE6() / 1e6);
                                            gallery.setName(name);
                                            gallery.setCreatTime(System.currentTimeMillis() + "");
                                            //获取影像的数目
                                            int cloudTotalNum = TaskDao.getInstance(context).getGallerySize(errorLog);
                                            // A count of -1 signals a lookup error, and the
                                            // gallery is then saved without a numbered name.
                                            if (cloudTotalNum == -1) {
                                                ToastUtil.showMsgInCenterLong(context, "getGallerySize获取云调查数目出错：" + String.valueOf(errorLog));
                                            } else {
                                                // The gallery count is zero-padded below 10. A
                                                // count of 3 gives "03号", 9 gives "09号" and 12 gives
                                                // "12号". The place name was already passed to
                                                // setName, so reusing name here does not change it.
                                                name = (cloudTotalNum < 10 ? "0" : "") + cloudTotalNum + "号";
                                                gallery.setGalleryName(name);
                                            }
                                            if (null != progressDialog && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            if (!TaskDao.getInstance(context).saveOrUpdateGallery(gallery, true, errorLog)) {
                                                Toast.makeText(context, "strErr:" + String.valueOf(errorLog), Toast.LENGTH_SHORT).show();
                                            }

                                            if (!isShowGalleryDetail) {
                                                return;
                                            }
                                            setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
                                            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, false, false, null, null, null);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            if (null != progressDialog && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            String err = throwable.getMessage();
                                            Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            this.disposable.add(subscription);
                        } else {
                            setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
                            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, false, false, null, null, null);
                        }
                    }
                } else if (requestCode == 13) {
                    // Code 13 refreshes whichever quick snap lists are in the stack.
                    if (this.pageManager.getQuickSnapMgr().isLayoutInStack()) {
                        this.pageManager.getQuickSnapMgr().refrashDatas();
                    }
                    if (this.pageManager.getPatrolQuickSnapMgr().isLayoutInStack()) {
                        this.pageManager.getPatrolQuickSnapMgr().refrashDatas();
                    }
                } else if (requestCode == 14) {
                    if (this.pageManager.getDailyTaskTbList().isLayoutInStack()) {
                        this.pageManager.getDailyTaskTbList().refreshDatas();
                    }
                } else if (requestCode == 6) {
                    // Code 6 refreshes the message badges only when the result asks for it with
                    // is_refresh set to true.
                    if (data != null && data.hasExtra("is_refresh")) {
                        boolean isRefresh = data.getBooleanExtra("is_refresh", false);
                        if (isRefresh) {
                            if (mapMgr != null) {
                                mapMgr.refreshMsgView();
                            }
                            if (this.pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                                this.pageManager.getDailyTaskListMgr().refreshMsgView();
                            }
                        }
                    }
                } else if (requestCode == 15) {
                    if (null != data) {
                        final String qrContent = data.getStringExtra("codedContent");

                        // QR results are told apart by prefix: "login:", "workGroup:", "Tools:"
                        // and "http". Anything else is treated as a user search key.
                        if (qrContent.startsWith("login:")) {
                            AlertDialog loginDialog = new AlertDialog.Builder(context, com.garralin.mobile.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                    .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            disposable.add(Flowable.just(qrContent)
                                                    .flatMap(new Function<String, Publisher<Boolean>>() {
                                                        @Override
                                                        public Publisher<Boolean> apply(String s) throws Exception {
                                                            // The key is the second field of a split on ":", so
                                                            // "login:abc" gives "abc" and any text after a
                                                            // further colon is ignored.
                                                            if (s.contains(":")) {
                                                                String key = s.split(":")[1];
                                                                boolean result = surveyApp.getSurveyLogic()
                                                                        .loginQRCode(key, errorLog);
                                                                if (result) {
                                                                    return Flowable.just(result);
                                                                } else {
                                                                    return Flowable.error(new Throwable(errorLog.toString()));
                                                                }
                                                            } else {
                                                                return Flowable.just(false);
                                                            }
                                                        }
                                                    })
                                                    .compose(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                    .subscribe(new Consumer<Boolean>() {
                                                        @Override
                                                        public void accept(Boolean aBoolean) throws Exception {
                                                            ToastUtil.showMsg(context, aBoolean ? "登录成功!" : "返回的key错误!");
                                                            dialog.dismiss();
                                                        }
                                                    }, new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            ToastUtil.showMsg(context, throwable.toString());
                                                            dialog.dismiss();
                                                        }
                                                    }));
                                        }
                                    }).setTitle("确认登录?").create();
                            loginDialog.show();
                        } else if (qrContent.startsWith("workGroup:")) {
                            // 加入工作组
                            AlertDialog groupDialog = new AlertDialog.Builder(context, com.garralin.mobile.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                    .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            disposable.add(Flowable.just(qrContent)
                                                    .flatMap(new Function<String, Publisher<Boolean>>() {
                                                        @Override
                                                        public Publisher<Boolean> apply(String qrcode) throws Exception {
                                                            // The whole QR text, prefix included, is sent to the
                                                            // server.
                                                            boolean key = surveyApp.getSurveyLogic()
                                                                    .applyWorkGroupByQRCode(qrcode, errorLog);
                                                            if (key) {
                                                                return Flowable.just(key);
                                                            } else {
                                                                return Flowable.error(new Throwable(errorLog.toString()));
                                                            }
                                                        }
                                                    })
                                                    .compose(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                    .subscribe(new Consumer<Boolean>() {
                                                        @Override
                                                        public void accept(Boolean aBoolean) throws Exception {
                                                            dialog.dismiss();
                                                            ToastUtil.showMsgInCenterLong(context, aBoolean ? "加入成功!" : "加入失败!");

                                                        }
                                                    }, new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            dialog.dismiss();
                                                            ToastUtil.showMsgInCenterLong(context, "加入失败：" + throwable.getMessage());
                                                        }
                                                    }));
                                        }
                                    }).setTitle("确认加入?").create();
                            groupDialog.show();
                        } else if (qrContent.startsWith("Tools:")) {
                            //授权信息二维码
                            String groupQrCode = qrContent.substring(6);
                            // The text after the six characters of "Tools:" must parse as a JSON
                            // object, so Tools:{"a":1} gives {"a":1}; a parse failure only shows a
                            // toast.
                            JSONObject json = null;
                            try {
                                json = new JSONObject(groupQrCode);
                            } catch (JSONException e) {
                                ToastUtil.showMsgInCenterLong(context, "解析二维码失败：" + e.getMessage());
                                return;
                            }
                            AuthorizationPopup popup = new AuthorizationPopup(context, json);
                            popup.showAtLocation(rootView.getRootView(), Gravity.BOTTOM, 0, 0);

                        } else if (qrContent.startsWith("http")) {
                            // 跳到网页
                            Uri uri = Uri.parse(qrContent);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            //查找用户
                            progressDialog.setTitle("用户搜索中…");
                            // A search result opens the personal detail page in mode 2 for the
                            // user themself or a friend, and in mode 1 for anyone else. A
                            // successful search with no id means no such user exists.
                            progressDialog.show();
                            final Personal personal = new Personal();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {

                                    final boolean searchSuccess = surveyApp.getSurveyLogic()
                                            .searchWorkGroupInfoToServer(qrContent, personal, errorLog);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (searchSuccess) {
                                                progressDialog.dismiss();
                                                if (!TextUtils.isEmpty(personal.getId())) {
                                                    if (personal.getId().equals(surveyApp.getUserID()) || personal.isMyFriend()) {
                                                        PersonalDetailActivity.start(context, personal, 2, 2);
                                                    } else {

                                                        PersonalDetailActivity.start(context, personal, 1, 2);
                                                    }
                                                } else {
                                                    ToastUtil.showMsg(context, "用户不存在！" + errorLog.toString());
                                                }
                                            } else {
                                                progressDialog.dismiss();
                                                ToastUtil.showMsg(context, "用户搜索失败！" + errorLog.toString());
                                            }
                                        }
                                    });
                                }
                            });

                        }
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    if (requestCode == 223) {
                        Bundle bundle = data.getExtras();
                        List<RegionBean> regionList = (List<RegionBean>) bundle.getSerializable("regionList");
                        if (regionList != null && regionList.size() > 0) {
                            StringBuilder zyqStr = new StringBuilder();
                            for (RegionBean bean : regionList) {
                                zyqStr.append(bean.getId());
                                zyqStr.append(",");
                            }
                            // Removes the trailing comma, so ids 5 and 7 give "5,7".
                            zyqStr.deleteCharAt(zyqStr.length() - 1);

                            // Only one list receives the ids: the config task list if it is in the
                            // stack, otherwise the auto list.
                            if (pageManager.getConfigTaskListMgr().isLayoutInStack()) {
                                pageManager.getConfigTaskListMgr().registZyq(zyqStr.toString());
                            } else if (pageManager.getConfigTaskAutoListMgr().isLayoutInStack()) {
                                pageManager.getConfigTaskAutoListMgr().registZyq(zyqStr.toString());
                            }
                        }
                    } else if (requestCode == 10003) {
                        boolean isAdd = data.getBooleanExtra("isAdd", true);
                        if (isAdd) {
                            if (this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
                                this.pageManager.getConfigZjdPlotAreaMgr().takeMediaFinish();
                            }
                        }
                    } else if (requestCode == 1112) {
                        ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
                        if (this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
                            this.pageManager.getConfigZjdPlotAreaMgr().pickPhoto(paths);
                        }
                    } else if (requestCode == 1113) {
                        Media delMedia = (Media) data.getSerializableExtra("deleteMedia");
                        if (this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
                            this.pageManager.getConfigZjdPlotAreaMgr().deleteMedia(delMedia);
                        }
                    } else if (requestCode == 10000) {
                        this.surveyApp.startShareScreen(data);
                    } else if (requestCode == 2222 && this.pageManager.getTaskGroupListMgr().isLayoutInStack() && this.pageManager.getTaskGroupListMgr().isVisible()) {
                        this.pageManager.getTaskGroupListMgr().installApk();
                    }
                }
            }

        } else if (resultCode == RESULT_CANCELED && (requestCode == 23 || requestCode == 24)) {
            this.pageManager.getMissionDetail().handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2222 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()
                && this.pageManager.getTaskGroupListMgr().isLayoutInStack() && this.pageManager.getTaskGroupListMgr().isVisible()) {
            // The install-sources settings screen reports a cancelled result even when the user allowed installs.
            this.pageManager.getTaskGroupListMgr().installApk();
        }

        // Result code 2 from the media screen means a media item was changed. This check runs
        // outside the RESULT_OK chain.
        if (requestCode == 1113 && resultCode == 2 && this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
            Media changeMedia = (Media) data.getSerializableExtra("changeMedia");
            this.pageManager.getConfigZjdPlotAreaMgr().changeMedia(changeMedia);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    int keyboardHeight;
    private int chatType;



    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order of setup matters. The map view is configured before MapMgr wraps it, and
        // pageManager and mapMgr exist before the location overlay is added. The password check
        // returns before the permission check, so an account stopped by that dialog starts no
        // loops, receivers or syncs.
        super.onCreate(savedInstanceState);
        surveyApp = (SurveyApp) getApplication();
        String roleId = surveyApp.getRoleId();
        // For role id "10007" the window is flagged secure, which blocks screenshots and screen
        // recording of it.
        if ("10007".equals(roleId))
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        MapView.registerLicense("YOUR_MAP_LICENSE_KEY", getApplicationContext());
        setContentView(R.layout.activity_main);

        //获取屏幕大小 计算地图dpi
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        launchCount = dm2.densityDpi;

        ActivityCollector.addActivity(this);
        context = this;
        surveyApp.setCanContinueSendRequest(true);
        // Message ids being handled in a previous session are cleared on each creation.
        surveyApp.getHandlingDczfMsgIds().clear();
        enableFileUriExposure();
        disposable = new CompositeDisposable();
        cloudEnabled = DensityUtil.hasNavBar(context);
        counter = DensityUtil.getNavigationBarHeight(context);

        if(surveyApp.getMyAccount()!=null) {
            // The last saved map centre seeds the account's centre, with 0 when the float
            // preferences are absent.
            surveyApp.getMyAccount().dCenterLat=(Float) SharedPrefrencesUtil.getData(context, "user", "lat",0.0f);
            surveyApp.getMyAccount().dCenterLon=(Float) SharedPrefrencesUtil.getData(context, "user", "lon",0.0f);
        }

        bigView = (BiggerView)findViewById(R.id.iv_big);
        mapView = (CapMapView)findViewById(R.id.map_view);
        // Map captures can arrive off the UI thread, so they are posted back before bigView
        // receives the bitmap.
        mapView.setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bigView.setBitmap(bitmap);
                    }
                });
            }
        });
        // WGS84 builds switch the base projection to EPSG:4326 before any layer style is set.
        if (Common.IS_WGS84) {
            mapView.getOptions().setBaseProjection(new EPSG4326());
        }

        String appPath = PubDef.APP_PATH;
        // The style files are copied out of assets into APP_PATH because setLayersStyle takes file
        // paths.
        PubDef.exportAssetFile(context, appPath, "serverinfo_osm.json");
        PubDef.exportAssetFile(context, appPath, "style_osm.json");
        mapView.getLayers().setLayersStyle(appPath + File.separator
                + "serverinfo_osm.json", appPath
                + File.separator + "style_osm.json", "", true);
        mapView.getLayers().setResourceRootPath(appPath + File.separator, "");

        contentView = (ViewGroup) findViewById(R.id.ui_container);
        rootView = (ViewGroup) findViewById(R.id.map);
        pageManager = new MgrRegistry(this, contentView);
        mapMgr = new MapMgr(this, rootView);
        mapMgr.setOnMapMgrListener(this);
        // The map root is the bottom entry of the view stack, and onBackPressed never pops it.
        viewGroups.add(rootView);
        mapMgr.setStateShow(MapMgr.STATE_MAP);

        // On Android 10 and later, background location is a separate permission, so the background
        // variant runs as well. Exceptions from either setup are rethrown as RuntimeException.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                setupLocationOverlay();
                setupLocationOverlayWithBackground();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                setupLocationOverlay();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);
        frameLayout = (FrameLayout) findViewById(android.R.id.content);
        // The content frame is shared with the app, and the global layout listener added next
        // reports its height changes, such as the soft keyboard opening, to onGlobalLayout.
        surveyApp.setContentView(frameLayout);

        //监听界面布局绘制变化
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        boolean isPwdExpired = checkPasswordChangeRequired();
        if (isPwdExpired) {
            return;
        }

        checkAccountProsecuted();

        // tbStatusSync defaults to "3" when it has never been set.
        if (TextUtils.isEmpty(SharedPrefUtil.getString("tbStatusSync"))) {
            SharedPrefUtil.putString("tbStatusSync", "3");
        }

        // The return value is not needed here, because startup continues from either
        // checkPermissions or onRequestPermissionsResult.
        checkPermissions();

        initMitavanSdk();
    }

    @Override
    protected void onDestroy()
    {
        // release() first stops the loopers and tasks and empties the temp files. Each receiver is
        // then unregistered only if it was registered, since runStartupTasks may never have run.
        super.onDestroy();

        release();

        if (msgRefreshReceiver != null)
        {
            unregisterReceiver(msgRefreshReceiver);
            msgRefreshReceiver = null;
        }
        if (activityResultReceiver != null)
        {
            unregisterReceiver(activityResultReceiver);
            activityResultReceiver = null;
        }
        if (emptyReceiver != null)
        {
            unregisterReceiver(emptyReceiver);
            emptyReceiver = null;
        }
        if (newMsgReceiver != null)
        {
            unregisterReceiver(newMsgReceiver);
            newMsgReceiver = null;
        }
        if (locationStateReceiver != null) {
            unregisterReceiver(locationStateReceiver);
            locationStateReceiver = null;
        }
        if (cloudResultReceiver != null) {
            unregisterReceiver(cloudResultReceiver);
            cloudResultReceiver = null;
        }
        if (backPressReceiver != null) {
            unregisterReceiver(backPressReceiver);
            backPressReceiver = null;
        }
        if (cloudCallReceiver != null) {
            unregisterReceiver(cloudCallReceiver);
            cloudCallReceiver = null;
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (mapTypeReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mapTypeReceiver);
            mapTypeReceiver = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back presses are handled in this order: ignored during video, consumed by the video
        // player, then page navigation, then the view stack, and finally the double-press exit.
        if(surveyApp.isVideo()){
            return;
        }
        if (NiceVideoPlayerManager.instance().onBackPressd())
        {//视频播放时正常退出状态
            return;
        }
        if (pageManager.isTopPageVisible())
        {
            BaseLayout currentLayout = pageManager.getTopPage();
            // Applies when the activity was opened from a chat or share intent and the matching
            // detail page is still on top with its data set.
            if (fromIntent && ((currentLayout instanceof CloudServiceDetailMgr2 || currentLayout instanceof CloudServiceDetailMgr || currentLayout instanceof CloudVipDetailNewMgr || currentLayout instanceof CloudAnalyseDetailMgr)
                    && !TextUtils.isEmpty(cloudId)
                    || currentLayout instanceof SnapDetailMgr && gallery != null
                    || currentLayout instanceof DailyTaskPrjTbDetailMgr && currentDczfTb != null && currentDczfPrj != null
                    || currentLayout instanceof ConfigTaskTubanNewDetailMgr && configTaskInfo != null && configTaskTuban != null
                    || currentLayout instanceof ConfigTaskTubanDetailMgr && configTaskInfo != null && configTaskTuban != null))
            {
                if (pageManager.getUserMgr().isVisible()) {
                    pageManager.getUserMgr().hiddenLayout();
                }
                // dataReady (the BUNDLE_CLOUD_LIST extra) returns to the cloud service list
                // instead of the chat.
                if (dataReady) {
                    CloudServiceListActivity.startFrom(context, currentWorkGroup, true);
                } else {
                    ChatActivity.startFrom(context, chatType, chatPerson, currentWorkGroup, true);
                }
                // Clearing the intent state makes the next back press behave normally.
                fromIntent = false;
                chatType = 0;
                chatPerson = null;
                currentWorkGroup = null;
                msgId = null;
                gallery = null;
                cloudId = null;
                currentDczfPrj = null;
                currentDczfTb = null;
                return;
            }
            else
            {
                if (fromInterest)
                {
                    showDefaultLayout();
                    Intent intent = new Intent(this, InterestGroupDetailActivity.class);
                    intent.putExtra("data", interestBean);
                    startActivity(intent);
                    fromInterest = false;
                    interestBean = null;
                }
                else
                {
                    // With no pages left, the map and the default layout are shown again.
                    if(pageManager.getPages().size()==0){
                        rootView.setVisibility(View.VISIBLE);
                        showDefaultLayout();
                    }
                }
                // Detail pages with their own back handling use snapBackBtnClick. After popping,
                // an empty page stack with only the map view left restores the default layout.
                if (currentLayout instanceof SnapDetailMgr) {
                    SnapDetailMgr snap = (SnapDetailMgr) currentLayout;
                    snap.snapBackBtnClick();
                    if(pageManager.getPages().size()==0 && viewGroups.size()==1) {
                        rootView.setVisibility(View.VISIBLE);
                        showDefaultLayout();
                    }
                } else if (currentLayout instanceof ConfigTaskTubanDetailMgr) {
                    ConfigTaskTubanDetailMgr detailMgr = (ConfigTaskTubanDetailMgr) currentLayout;
                    detailMgr.snapBackBtnClick();
                    if(pageManager.getPages().size()==0 && viewGroups.size()==1) {
                        rootView.setVisibility(View.VISIBLE);
                        showDefaultLayout();
                    }
                } else {
                    pageManager.getTopPage().backBtnClick();
                }
                if(pageManager.getPages().size()==0 && viewGroups.size()==1) {
                    rootView.setVisibility(View.VISIBLE);
                    showDefaultLayout();
                }
                return;
            }
        }
        if (viewGroups.size() == 1)
        {
            showDefaultLayout();
            long nowClickTime = System.currentTimeMillis();

            // The first press, or one more than 1.5 s after the last hint, only shows the hint.
            // Presses at 0 s and 1 s exit; presses at 0 s and 2 s show the hint twice.
            if (nowClickTime - lastClickTime > 1500L)
            {
                lastClickTime = nowClickTime;
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ToastUtil.showMsg(MainActivity.this, "再按一次退出");
                    }

                });
            }
            else
            {
                // SP_LAST_MGR is set to 6 on exit. System.exit ends the process right after, so
                // release() is called directly here.
                SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 6);
                finish();
                release();
                System.exit(-1);
            }
        }
        else
        {
            // Hides and pops the top view group and shows the one beneath it. Back at the map
            // root, the map state is set again.
            viewGroups.get(viewGroups.size() - 1).setVisibility(View.GONE);
            viewGroups.remove(viewGroups.size() - 1);
            viewGroups.get(viewGroups.size() - 1).setVisibility(View.VISIBLE);

            if (viewGroups.size() == 1)
            {
                mapMgr.setStateShow(MapMgr.STATE_MAP);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        View rootView = frameLayout.getRootView();
        int rootHeight = rootView.getHeight();
        int height = frameLayout.getHeight();
        // Only real changes are passed on, as a signed difference: a keyboard that shrinks the
        // content from 2000 to 1200 px gives -800, and closing it gives +800. The first layout
        // reports the full height as a change from 0.
        if(lastLayoutHeight!=height){
            int heightChange = height - lastLayoutHeight;
            lastLayoutHeight = height;
            if (pageManager.isTopPageVisible()) {
                BaseLayout topPage = pageManager.getTopPage();
                topPage.onContentLayoutHeightChange(heightChange);
            }
        }
    }

    @Override
    public void onIntersetClick() {
        // While interest points are syncing (firstLaunch false), the drawing page stays closed and
        // a toast asks the user to wait.
        if (!firstLaunch) {
            Toast.makeText(context, "收藏点正在同步，请稍后点击！", Toast.LENGTH_SHORT).show();
        } else {
            pageManager.getCloudDraw().showLayout();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Opens a detail page from an intent sent by the chat, share or interest screens. The
        // checks run in order: gallery, DCZF project and tuban pair, config task pair, cloud id,
        // interest point; the first match wins, and with none the default layout is shown. All
        // extras are read first, so fields from a previous intent are overwritten, or set to null
        // when missing.
        Log.i("hh", "Main onNewIntent: ");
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
            // If the user page is on top it is hidden, and editing records that for onResume.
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
            // The config task database path is built from the table name, so table T gives
            // CONFIG_TASK_PATH/T.db.
            String humDbPath = SurveyApp.CONFIG_TASK_PATH + File.separator
                    + configTaskInfo.f_tablename + ".db";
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

            // Cloud queries choose their detail page from the joined tags of the request's
            // services, checked in this order. For example, tags "基础查询" and "专题" together take the
            // "基础查询" branch. Each matching service calls showLayout and setData again, so the last
            // match is what is shown.
            if (analyseType == 0) {
                CloudServiceRoot cloudRoot = new CloudServiceRoot();
                cloudRoot.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudQueryFromDbByRequestId(cloudRoot, errorLog);
                StringBuilder builder = new StringBuilder();
                for (CloudService cloudService : cloudRoot.getCloudServices()) {
                    builder.append(cloudService.tag);
                }
                // The "省级基础", "基础查询" and "专题" branches pick services whose tag is exactly equal,
                // while the two 高级 branches match by contains.
                if (builder.toString().contains("省级基础")) {
                    for (int i = 0; i < cloudRoot.getCloudServices().size(); i++) {
                        if ("省级基础".equals(cloudRoot.getCloudServices().get(i).tag)) {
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
            if (pageManager.getCloudDraw().isLayoutInStack()) {
                pageManager.getCloudDraw().backBtnClick();
            }
            setLayoutVisibility(false, false, false,
                    false, false, false, false, false, false, false);

            pageManager.getInterestPointDetailPage().showPoint(map);
        } else {
            // A plain relaunch clears both intent flags and shows the map.
            fromIntent = false;
            fromInterest = false;
            super.onNewIntent(intent);
            showDefaultLayout();
        }

        // Chat notification extras are checked on every new intent as well.
        parseChatIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (helper != null) {
            helper.stopTracking();
            helper.startTracking();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        switch (requestCode) {
            // Code 1 comes from checkPermissions. Only the first denied permission is acted on: if
            // the system may still ask, the request is repeated, and if it was permanently denied,
            // the app settings are opened. Startup tasks run only when all permissions were
            // granted.
            case 1:
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission)
                            != PackageManager.PERMISSION_GRANTED) {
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
        // Shows the user page that onNewIntent hid again, once no intent-opened detail page
        // remains.
        if (!fromIntent && editing) {
            pageManager.getUserMgr().showLayoutFromStack();
            editing = false;
        }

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

        surveyApp.startVideoService();
    }

    @PermissionCancel(rquestCode = 233)
    public void permissionCancel() {
        ToastUtil.showMsg(context, "请确保app获取位置信息为”始终允许“!！");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                setupLocationOverlayWithBackground();
            } catch (Exception e) {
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

    public void release() {
        // Teardown called from onDestroy and from the double-press exit. The looper and thread
        // fields are cleared after use.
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

        if (disposable != null) {
            disposable.dispose();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // The worker loopers are also quit through their handlers, because the looper field holds
        // only the one started last.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.getLooper().quit();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.getLooper().quit();
        }
        if (pageManager.getQuickSnapMgr() != null) {
            pageManager.getQuickSnapMgr().handler.removeCallbacksAndMessages(null);
        }

        ActivityCollector.removeActivity(this);

        // Only the Runnables scheduled on handler are removed here; cloudQueryTask and clearTask
        // stop with their loopers above.
        handler.removeCallbacks(locationReportTask);
        handler.removeCallbacks(locateTask);
        handler.removeCallbacks(keepAliveTask);
        handler.removeCallbacks(contentRefreshRunnable);
        surveyApp.clearDbManager();
        // The temp and cloud temp folders are emptied, which discards any download not yet
        // imported.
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
     * Shows the title, map, controls, navigation, search, function views and bottom controls; the
     * two-panel view, extra title and layer page stay hidden.
     */
    public void showDefaultLayout() {
        setLayoutVisibility(true, true, true,
                true, true, true, true, false, false, false);
    }

    /**
     * Always makes the map root visible, then lets mapMgr apply the ten flags in order.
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
    
    /**
     * Receives "maptype.change" through LocalBroadcastManager. Type 2, which is also the default
     * when the extra is missing, is the vector map, 1 the online image, 3 terrain, 4 the offline
     * image, and 6 and 7 go to showGoogleMapImage and showGoogleMapStreet. Other values switch
     * nothing but still update the 2D mode.
     */
    class MapTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int newMaptype = intent.getIntExtra("newMaptype", 2);
            Log.i("MainActivity", "maptype change onReceive: " + newMaptype);
            if (newMaptype == 2) {
                switchToVecMap();
            } else if (newMaptype == 1) {
                showOnlineMap();
            } else if (newMaptype == 3) {
                switchToTerrainMap();
            } else if (newMaptype == 4) {
                switchToOfflineTdtMap();
            } else if (newMaptype == 6) {
                showGoogleMapImage();
            } else if (newMaptype == 7) {
                showGoogleMapStreet();
            }
            boolean mode2d = MapTypeUtil.is2dMapType(newMaptype);
            if (mapView!=null) {
                int size = mapView.getLayers().count();
                for (int i=0; i<size; i++) {
                    Layer layer = mapView.getLayers().get(i);
                    if (layer instanceof com.garralin.mobile.layers.ClassificationVectorLayer) {
                        com.garralin.mobile.layers.ClassificationVectorLayer layer1 = (com.garralin.mobile.layers.ClassificationVectorLayer) layer;
                        boolean mode2d_0 = layer1.is2dMode();
                        // True only when the layer's current mode differs from the target, so a
                        // redraw is requested only for layers that actually change.
                        if ((mode2d_0 && !mode2d) || (!mode2d_0 && mode2d)) {
                            layer1.set2dMode(mode2d);
                            mapView.getMapRenderer().requestRedraw();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 自动登录
     */
    public void autoLogin()
    {
        // Reconnects an offline session when the network comes back. The server address is
        // resolved first, falling back to the cached serverurl when the stored product id matches.
        // The saved credentials are then checked and login runs on a sub thread; on success it is
        // followed by the same fetches as syncAllData plus the storage settings. Message 101 is
        // always sent at the end so that handleLoginResult can react.
        if(ConnectUtil.isNetworkConnected(context))//网络可用时
        {
            if(!surveyApp.isOnlineLogin())//如果是离线登录
            {
                if(!confirmed) {
                    //防止重复进入，失败时复位
                    confirmed = true;
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean res = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, errorLog);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!res) {
                                        // The fallback needs the cached product id to equal
                                        // Common.PRODUCT_ID and a non-empty cached serverurl. Each
                                        // failure resets confirmed so that a later attempt can
                                        // run.
                                        if (((String) SharedPrefrencesUtil.getData(context, "user", "productid", "")).equals(Common.PRODUCT_ID)) {
                                            String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
                                            if (TextUtils.isEmpty(serverurl)) {
                                                ToastUtil.showMsg(context, "缓存serverurl为空");
                                                confirmed = false;
                                                return;
                                            }
                                            if (!surveyApp.getSurveyLogic().getIpInfoFromServerUrl((serverurl), errorLog)) {
                                                ToastUtil.showMsg(context, "获取缓存ip失败：" + errorLog);
                                                confirmed = false;
                                                return;
                                            }
                                        } else {
                                            ToastUtil.showMsg(context, "获取PRODUCT_ID失败：" + errorLog);
                                            confirmed = false;
                                            return;
                                        }
                                    }
                                    //读取用户信息
                                    SharedPreferences userInfo = getSharedPreferences("user", Context.MODE_PRIVATE);
                                    loginInfo = new PubDef.GwLoginInfo();
                                    loginInfo.longMode = userInfo.getInt("loginmode_2.13", 0);
                                    loginInfo.tel = userInfo.getString("phone_num", "");
                                    loginInfo.token = userInfo.getString("login_app_token", "");
                                    loginInfo.loginName = userInfo.getString("loginname", "");
                                    loginInfo.passWord = userInfo.getString("password", "");
                                    // Mode 0 needs the login name and password, and mode 1 the
                                    // phone number and token. If any are missing, the user is sent
                                    // to LoginActivity instead of attempting a login.
                                    if ((loginInfo.longMode == 0 && (TextUtils.isEmpty(loginInfo.loginName) || TextUtils.isEmpty(loginInfo.passWord))) ||
                                            (loginInfo.longMode == 1 && (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token)))) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        ThreadUtil.runOnSubThreadC(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList<PubDef.AreaEntity> out_areas = new ArrayList<>();
                                                // loaded keeps the login result for
                                                // handleLoginResult, which reads it on the main
                                                // thread.
                                                loaded = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(context), surveyApp, loginInfo, PhoneUtil.getIMEI(context), PhoneUtil.getMyUUID(context), null, out_areas, surveyApp.getMyAccount(), errorLog);
                                                if (loaded) {
                                                    boolean isbind = (boolean) SharedPrefrencesUtil.getData(context, "user", "isBindAlias", false);
                                                    if (!isbind) {
                                                        surveyApp.setNeedBindAlias(true);
                                                    } else {
                                                        surveyApp.setNeedBindAlias(false);
                                                    }

                                                    String loginName = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                                                    surveyApp.setUserID(loginName);
                                                    surveyApp.initDbManager(errorLog);

                                                    if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorLog)) {
                                                        if (!TaskDao.getInstance(context).clearBizs(errorLog)) Log.e("haha", "清空业务表数据失败: " + errorLog);
                                                        if (CollectionUtil.isNotEmpty(taskBizList)) {
                                                            TaskDao.getInstance(context).validateTaskBizList(taskBizList, errorLog);
                                                            for (TaskBiz biz : taskBizList) {
                                                                TaskLoadRecord taskLoadRecord = TaskDao.getInstance(context).getBizLastLoadRecord(biz.getId(), errorLog);
                                                                if (taskLoadRecord != null && taskLoadRecord.getTime() > 0L) {
                                                                    TaskDao.getInstance(context).updateBizLoadTime(biz.getId(), taskLoadRecord.getTime(), errorLog);
                                                                }
                                                                if ("1".equals(biz.getId())) {
                                                                    if (TaskDao.getInstance(context).isExistOldTaskGallery(errorLog)
                                                                            && surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorLog)
                                                                            && CollectionUtil.isNotEmpty(taskPrjList)
                                                                            && TaskDao.getInstance(context).insertPrjListToDb(taskPrjList, errorLog)) {
                                                                        if (!TaskDao.getInstance(context).handleOldTaskGallery(errorLog)) {
                                                                            Log.e("haha", "处理老数据失败: " + errorLog);
                                                                        }
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    boolean succeed = surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorLog);
                                                    if (succeed) {
                                                        handler.sendEmptyMessage(104);
                                                    }

                                                    succeed = surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorLog);
                                                    if (succeed) {
                                                        handler.sendEmptyMessage(105);
                                                    }
                                                    if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {
                                                        if (surveyApp.getRoleList() == null) {
                                                            surveyApp.setRoleList(new ArrayList<>());
                                                        }
                                                        if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorLog)) {
                                                            LogUtils2.writeCrashLog(context, "获取角色列表失败：" + errorLog);
                                                        }
                                                    }
                                                    //get oss
                                                    if (surveyApp.getApplyOss() == null) {
                                                        surveyApp.setApplyOss(new PubDef.ApplyOss());
                                                    }
                                                    // A failed storage lookup falls back to the bucket
                                                    // and endpoint saved the last time.
                                                    if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(), errorLog)) {
                                                        SharedPrefrencesUtil.saveData(context, "user", "oss_bucket", (surveyApp.getApplyOss().bucket));
                                                        SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint", (surveyApp.getApplyOss().endpoint));
                                                    } else {
                                                        surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                                                        surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                                                    }
                                                    String image = (String) SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
                                                    if (surveyApp.getApplyOss() == null || TextUtils.isEmpty(surveyApp.getApplyOss().bucket) || TextUtils.isEmpty(surveyApp.getApplyOss().endpoint) || TextUtils.isEmpty(image)) {
                                                        surveyApp.setUserImgUrl("");
                                                        SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                                                    } else {
                                                        String url = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + image;
                                                        surveyApp.setUserImgUrl(url);
                                                        SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", url);
                                                    }

                                                    boolean versionRes = surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionEntity, errorLog);
                                                    if (!versionRes) {
                                                        LogUtils2.writeCrashLog(context, "获取行政区划边界db信息失败：" + errorLog);
                                                    }

                                                    //获取云查询项目列表
                                                    surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(),0,errorLog);
                                                    surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(),1,errorLog);
                                                    //获取拍照配置
                                                    surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorLog);
                                                    //获取自动上传图片的数量
                                                    int num = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorLog);
                                                    if (num != 0) {
                                                        surveyApp.autoLoadNum = (num);
                                                    }
                                                }
                                                handler.sendEmptyMessage(101);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }
    
    //显示在线地图;
    public void showOnlineMap() {
        if (mapMgr != null) {
            mapMgr.showOnlineMapImg();
        }
    }

    private List<TaskPrj> taskPrjs;

    /**
     * Handles "new.msg" pushes. Type 2 and 3 messages go to processGwMessage, and type 7
     * group-dismiss messages go to broadcastChatDeleted. Badges are refreshed afterwards.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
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
            if (mapMgr != null)
                mapMgr.refreshMsgView();
            if (pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                pageManager.getDailyTaskListMgr().refreshMsgView();
            }
        }
    }


    /**
     * Handles "revoke.msg.push". A sub thread is entered, but the work is posted back to the UI
     * thread because it closes pages. Business "6" ids from data are collected without duplicates
     * and handled together. Config businesses handle action 14 by deleting the listed data rows,
     * and action 15 by closing their pages and deleting the task database and its record.
     */
    class RevokeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Serializable revokeExtra = intent.getSerializableExtra("revoke");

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

                                    LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId);
                                    if(lownerConfigTask==null){
                                        continue;
                                    }
                                    // A business with no database path skips the action checks and
                                    // has its record deleted directly.
                                    if (!TextUtils.isEmpty(lownerConfigTask.locaDbpath)) {
                                        File file = new File(lownerConfigTask.locaDbpath);
                                        if (!file.exists()) {
                                            continue;
                                        }
                                        int action = revoke.action;
                                        // Action 14 removes single records and keeps the business.
                                        // The detail page for each data id is closed if it is on
                                        // top, and the cascade delete runs on its own sub thread.
                                        if (action == 14) {
                                            ConfigTaskDao queryHelper = new ConfigTaskHelper(lownerConfigTask.locaDbpath);
                                            List<ConfigTaskInfo> infos = queryHelper.getConfigTaskInfos(ConfigTaskInfo.class);
                                            if(CollectionUtil.isEmpty(infos)) {
                                                continue;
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
                                                BaseLayout topPage = pageManager.getTopPage();
                                                if (topPage instanceof ConfigTaskTubanDetailMgr) {
                                                    ConfigTaskTubanDetailMgr tubanDetailMgr = (ConfigTaskTubanDetailMgr) topPage;
                                                    if (dataId.equals(tubanDetailMgr.getTubanId())) {
                                                        tubanDetailMgr.snapBackBtnClick();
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
                                            // Actions other than 14 and 15 change nothing for the
                                            // business.
                                            continue;
                                        }
                                    }

                                    // Reached for action 15 and for businesses without a database
                                    // path.
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                }

                                if (dczfWebDelList.size() > 0) {
                                    TaskDao.getInstance(MainActivity.this.context).handleDczfWebDelInfo(dczfWebDelList, errorLog);
                                }
                            }


                        });
                    }
                    // 通知任务变更
                    Intent intent = new Intent("task.change");
                    // Sent from the sub thread right after the UI work is posted, so receivers can
                    // see it before that work runs. The bizid extra is the first revoke's business
                    // id, or empty when there are none.
                    intent.putExtra("isAdd", false);
                    intent.putExtra("bizid", CollectionUtil.isNotEmpty(revokes) ?
                            revokes.get(0).bizId : "");
                    MainActivity.this.context.sendBroadcast(intent);
                }
            });
        }
    }
}
