/*
 * Application subclass that starts the process-wide services on launch and holds the shared
 * session state that screens read and write through its getters and setters. onCreate sets up
 * crash reporting, Getui push, the NIM instant-messaging client with its message and call
 * observers, the X5 web core, AMap privacy consent with the location hub, Glide avatar options,
 * and activity lifecycle tracking. After login, setUserID fills the static per-user path fields
 * that initDbManager and initData then use to open the user database, and clearDbManager closes
 * the database singletons again on forced logout. Each incoming IM message is written to the chat
 * database, broadcast to ChatActivity, counted into the launcher badge and shown as a
 * notification. AMap fixes are converted to WGS-84 and kept in static Location objects that
 * callers read through getters.
 */
package com.garralin.cloudquery_leader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.SplashActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_leader.regist.activity.RegistActivity;
import com.garralin.cloudquery_leader.service.GeTuiIntentService;
import com.garralin.cloudquery_leader.service.GeTuiPushService;
import com.garralin.cloudquery_leader.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GlideRequestOptionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.TransformUtil;
import com.garralin.cloudquery_leader.video.online.team.VideoService;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog2;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.AssetCopy;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.mitavan.landcloud.module.ModuleManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.garralin.cloudquery_leader.util.BadgeUtil;
import help.QuestionDbManager;
import app.interest.InterestDb;
import io.reactivex.disposables.CompositeDisposable;
import app.location2.LocationOverlay;
import app.location2.LocationSensorHub;
import app.db.MissionDbManager2;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import app.db2.GalleryLogDb;
import app.db2.TaskDao;
import app.db2.UptmpDbManager;
import app.trackdb.TrackDatabase;
import com.garroto.vmssdk.tieta.TieTaAPP;

public class SurveyApp extends TieTaAPP {
    public static final String ACTIVITY_FOR_RESULT_ACTIION = "com.leader.activity_for_result";
    public static final String ACTIVITY_REQUEST_CODE = "request_code";
    public static final String ACTIVITY_RESULT_CODE = "result_code";

    // == 文件目录
    public static String REGION_DB_PATH = PubDef.APP_PATH + File.separator + "region.db";// 数据库文件
    public static String REGION_INFO_PATH = PubDef.APP_PATH + File.separator + "region.cr";// 地域字符串文件

    /**
     * The per-user paths below stay null until setUserID receives a non-empty ID; any code that
     * reads one before login gets null. They are static, so every class reads them without an
     * instance.
     */
    public static String USER_PATH = null;// 用户私有目录
    public static String WYJZ_PATH = null;
    public static String CLOUD_PATH = null;
    public static String CLOUD_TEMP_PATH = null;
    public static String SHARE_PATH = null;
    public static String HELP_PATH = null;

    public static String SCREENSHOT_PATH = null;// 截图缩放保存目录
    public static String SAVE_PIC_PATH = null;// 用户私有目录-拍照目录
    public static String SAVE_MEDIAS_PATH = null;//用户私有目录-存放多媒体文件
    public static String CONFIG_TASK_PATH = null;

    /**
     * Shared temporary directory, also independent of the logged-in user.
     */
    public static String TEMP_PATH = PubDef.APP_PATH + File.separator + "temp";

    public static String USER_DB_PATH = null;// USER数据库文件
    public static String GALLERY_DB_PATH = null;// GALLERY数据库文件
    public static String GALLERY_LOG_DB_PATH = null;// gallery日志数据库
    public static String DAILYTASK_DB_PATH = null;// DAILYTASK数据库文件
    public static String WYJZ_DB_DIR_PATH = null;//WYJZ数据库文件夹
    public static String CHAT_DB_PATH = null;//CHAT数据库文件

    public static String IMPORT_DB_PATH = null;//IMPORT数据库文件
    public static String EXPORT_DB_PATH = null;//EXPORT数据库文件
    public static String CLOUD_DB_DIR_PATH = null;//CLOUD数据库文件夹
    public static String CLOUD_DB_PATH = null;//CLOUD数据库文件
    public static String LEGEND_DB_PATH = null;//LEGEND数据库文件
    public static String HELP_DB_PATH = null;
    public static String MISSION_DB_PATH = null;//MISSION数据库文件
    public static String UPTMP_DB_PATH = null;//UPTMP数据库文件

    public static String GALLERY_DIR_PATH = null;// 调查目录
    public static String GALLERY_DB_DIR_PATH = null;
    public static String DAILYTASK_DIR_PATH = null;// 日常任务目录
    public static String DAILYTASK_DB_DIR_PATH = null;
    public static String VIDEO_DB_DIR_PATH = null; // 视频数据库文件

    public static String POI_DB_PATH = null;
    public static String CHAT_DB_DIR_PATH = null; // 聊天目录
    public static String INTEREST_DB_PATH = null; // 兴趣点信息数据库
    public static String _3DTITLE_PATH = null;
    public static String OFFLINE_LAYER_PATH = null;
    /**
     * Final, so unlike the per-user paths it is never rebuilt by setUserID.
     */
    public static final String USER_MANUAL_PATH = PubDef.APP_PATH + File.separator + "用户手册";

    /**
     * Created in onCreate and exposed through getLocationService; it is public, so callers may
     * also read the field directly.
     */
    public LocationSensorHub m_LocationService = null;
    private Context m_context;

    /**
     * Reset to true in onCreate and set to false by the forced-logout handler in kickOutDialog;
     * other code reads it through isCanContinueSendRequest.
     */
    private boolean canContinueSendRequest = true;

    public static final String SOBOT_KEY = "YOUR_SOBOT_KEY";
    //是否需要设置别名标记
    private boolean mNeedBindAlias = false;
    // 是否处于视频通话
    private boolean isVideo = false;

    /**
     * Registered from outside through setVideoService; startShareScreen does nothing while it is
     * null.
     */
    private VideoService videoService = null;

    public boolean tbsEnable = false;

    /**
     * Default of 20, replaced in onCreate by the stored "auto_load_num" preference when one
     * exists.
     */
    public int autoLoadNum = 20;

    /**
     * 是否使用gcj02坐标系
     */
    public boolean is_gcj02 = false;

    /**
     * Stays null until initGaodeLocation runs; stopGaodeLocation checks for null so it can be
     * called before any start.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Nulled by stopGaodeLocation and recreated by initGaodeLocation, so a restart always has a
     * listener to register.
     */
    public AMapLocationListener mLocationListener = new GaodeLocationListener();

    /**
     * Static and written by the static listener class, so every SurveyApp reference sees the same
     * fix. The provider is the empty string until the first successful fix sets it.
     */
    private static Location m_locationGaode = new Location("");   //高德定位
    /**
     * Wall-clock time of the last fix written to m_locationGaode; 0 means no fix has been received
     * yet in this process.
     */
    private static long m_locationGaodeTime=0;     //本高德定位时间

    /**
     * Updated only when the listener's effective location type is 6, so it can lag behind
     * m_locationGaode.
     */
    private static Location m_locationGaodeCell = new Location("");   //高德基站定位
    private static long m_locationGaodeTimeCell=0;     //本高德基站定位时间

    /**
     * Held only here; it is set and read through setWoncanlocation and getWoncanlocation and is
     * not filled by the AMap listener.
     */
    private Location m_locationWoncan;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Reassigned on every wakeAndUnlock call; each lock is released before that method returns.
     */
    private PowerManager.WakeLock wl;    //用于点亮屏幕的电源锁
    private PowerManager pm;
    /**
     * Assigned in initDbManager; switchArea and initAreaData dereference it, so they must not run
     * before initDbManager.
     */
    private UserDbManager m_UserDbManager = null;
    private CloudDbManager m_cloudDbManager = null;
    private TaskDao m_galleryDbManager = null;
    private SurveyLogic m_SurveyLogic;
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private String m_DevcieId = "";
    private String mImei = "";
    private String mGuid = "";
    private String pushToken;
    private String getuiClientId;
    /**
     * Created once and returned by getRQCode without copying, so callers share and mutate the same
     * object.
     */
    private PubDef.GwBytes m_QRCode = new PubDef.GwBytes();
    private List<PubDef.AreaEntity> areaList = new ArrayList<PubDef.AreaEntity>();
    private PubDef.AreaEntity mCurAreaEntity;
    private boolean isShowAl = true;
    private boolean isAutoBackup = true;
    private String userName = "";
    private String userID = "";
    private String userImgUrl = "";
    private boolean isPreview = false;
    private boolean isOnlineLogin = false;
    private boolean isLogin = false;
    /**
     * Returned and replaced by reference, so callers that add or remove IDs change this list
     * directly.
     */
    private List<String> handlingDczfMsgIds = new ArrayList<>();

    private RequestOptions userImgOption = new RequestOptions();
    private RequestOptions mapUserImgOption = new RequestOptions();

    private PubDef.UserManualInfo userManualInfo;
    private PubDef.ApkInfo apkInfo;
    private PubDef.ApplyOss applyOss;

    private String m_account = "";
    private List<RoleEntity> mRoleList = new ArrayList<>();
    private List<ImageSourceEntity> mImageSourceList = new ArrayList<>();
    private List<CloudNode> mCloudNodeList = new ArrayList<>();
    private List<CloudNode> mAnalyseNodeList = new ArrayList<>();
    private List<PhotoConfig> mPhotoConfigs = new ArrayList<>();
    private View contentView;
    /**
     * Error buffer shared by the database calls in this class; they append to it and nothing here
     * clears it.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Its accid decides which outgoing IM messages onMessageIncoming keeps; a null account or null
     * accid makes every outgoing message be skipped.
     */
    private PubDef.UserAccount myAccount = new PubDef.UserAccount();
    /**
     * Holds a call notification that could not start VideoService because the overlay permission
     * was missing; startVideoService consumes it and clears it.
     */
    CustomNotification m_message;
    private String roleId;
    private LocationOverlay myLocationOverlay;
    private CloudErrorEntity cloudErrorEntity;
    private HelpQuestion quest;
    private List<QuestionAnswerPic> pics;
    /**
     * appCount counts started minus stopped activities; isRunInBackground is set when that count
     * reaches zero and cleared when an activity starts again.
     */
    private boolean isRunInBackground;
    private int appCount;


    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before MultiDex.install can read the APK, and
        // installing here, before onCreate, puts the secondary dex files on the class path before
        // any later class loads from them.
        super.attachBaseContext(base);
        //解决4.X运行崩溃的问题
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // The order of the steps below matters: SurveyLogic must exist before the crash handler
        // receives it, AMap consent must be recorded before the location hub is created, and
        // lifecycle callbacks start counting from this point.
        super.onCreate();
        // Module registry is initialised first, before any other setup in this method.
        ModuleManager.getInstance().init(this);
        m_context = this;
        // Runs only on Android P and above; through reflection it marks ActivityThread's
        // hidden-API warning as already shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }
        // With a handler installed, errors RxJava cannot deliver to a subscriber are logged here
        // and not rethrown; RxJava's default without a handler rethrows them and crashes the
        // thread.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d("RxJava", "throw test");
            }
        });
        // Loads the app's native library; an UnsatisfiedLinkError here would stop onCreate before
        // any of the later setup runs.
        System.loadLibrary("garralin_mobile_sdk");
        // Created before the crash handler because CrashHandler.init receives it.
        m_SurveyLogic = new SurveyLogic(getApplicationContext());

        // Builds the request Referer from the server URL stored under "serverurl" in the "user"
        // preferences; when nothing is stored, the empty default is passed through.
        Common.Referer = Common.getRefererFromServerUrl((String) SharedPrefrencesUtil.getData(this,
                "user", "serverurl", ""));

        // Device ID, IMEI and GUID start empty on every process start and are filled only by later
        // setters.
        m_DevcieId = "";
        mImei = "";
        mGuid = "";
        canContinueSendRequest = true;

        // 应用程序崩溃交给CrashHandler处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Crash logs go to PubDef.LOGDIR; CrashHandler receives SurveyLogic for its own use.
        crashHandler.init(getApplicationContext(), m_SurveyLogic);
        crashHandler.setLogDir(PubDef.LOGDIR);

        // 是否使用基站定位
        Common.IS_LOCATE_BY_CELL = (boolean) SharedPrefrencesUtil.getData(this, "user",
                "isLocByCell", true);
        //推送初始化
        initPush();
        //网易云信SDK
        NIMClient.init(this, loginInfo(), options());
        // 关闭云信SDK的通知栏提醒
        NIMClient.toggleNotification(false);
        // Android creates the Application in every process of the app, so the IM observers and the
        // call observer are registered only in the main process.
        if (NIMUtil.isMainProcess(this)) {
            // 注册网易消息监听
            registerObservers(true);
            //enable avChat所需的 receiver
            enableAVChat();
        }
        // Allows the X5 core to download over mobile data; the callback only logs the
        // initialisation results.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.i("haha", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                Log.i("haha", " onCoreInitFinished");
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);

        //高德地图隐私政策
        AMapLocationClient.updatePrivacyShow(this, true, true);
        // Consent is recorded before LocationSensorHub is created below; the AMap SDK needs
        // privacy show and agree set before any location client is constructed.
        AMapLocationClient.updatePrivacyAgree(this, true);
        // 实例化定位服务，程序入口处调用,必须调用在开启定位之前
        m_LocationService = new LocationSensorHub(this);
        initGlideRequestOption();
        // Registers mActivityLife, which from now on counts started activities for the background
        // and foreground checks.
        initBackgroundCallBack();
        ParserConfigTaskManager.initContext(this);
        Task2TaskUtil.initApp(this);
        // Overrides the field default with the stored value; the stored type must be an int or the
        // cast fails.
        autoLoadNum = (int) SharedPrefrencesUtil.getData(this, "user",
                "auto_load_num", 20);
        SharedPrefUtil.init(this);
        // Bugly crash reporting starts last, after the app's own CrashHandler has been installed.
        CrashReport.initCrashReport(SurveyApp.this, "YOUR_BUGLY_APP_ID", true);
    }

    /**
     * Passes the screen-capture result Intent to the active video service; it is ignored when no
     * service has been registered.
     */
    public void startShareScreen(Intent data) {
        if (videoService != null) {
            videoService.startScreenShare(data);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Undoes onCreate's registrations: X5 cache, push service, both IM message observers, the call
     * observer, the client-ID receiver, the lifecycle callbacks and the RxJava error handler. Each
     * listener field is nulled after unregistering so a second call skips it.
     */
    public void onAppDestory() {
        QbSdk.reset(this); // 清理X5缓存
        if (PushManager.getInstance().isPushTurnedOn(this)) {
            PushManager.getInstance().turnOffPush(this);
        }
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        //监听IM消息状态
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        if (mIncomingCallObserver != null) {
            registerAVChatIncomingCallObserver(false);
            mIncomingCallObserver = null;
        }
        if (mClientIdReceiver != null) {
            unregisterReceiver(mClientIdReceiver);
            mClientIdReceiver = null;
        }

        if (mActivityLife != null) {
            unregisterActivityLifecycleCallbacks(mActivityLife);
            mActivityLife = null;
        }

        RxJavaPlugins.reset();
    }

    /**
     * The first block only looks up PackageParser$Package's String constructor and makes it
     * accessible. The second gets the current ActivityThread and sets its mHiddenApiWarningShown
     * field to true. Each block catches its own exceptions, so a failure in one does not stop the
     * other.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the app directory and the offline-maps directory exist, then replaces offline.xml
     * with the copy from assets. Any exception is swallowed, so a failed copy leaves the map
     * config missing without an error.
     */
    private void copyOfflineFile() {
        try {
            String path = PubDef.OFFLINE_MAPS;
            File dir = new File(PubDef.APP_PATH);
            File dirOffline = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            if (!dirOffline.exists())
                dirOffline.mkdir();
            // The old offline.xml is deleted first, so the asset copy always overwrites it, even
            // when the file on disk is newer.
            FileUtil.deleteFile(path + "offline.xml");
            AssetCopy.copyAssetToSDCard(getAssets(), "offline.xml", path);
        } catch (Exception e) {
        }
    }

    /**
     * 拷贝弹出窗口地块案例视频
     */
    private void copyVideoTip() {
        // Copies the tip video from assets into the app directory once; the asset is read only
        // when the file is missing, so a damaged file on disk is never replaced.
        File dir = new File(PubDef.APP_PATH);
        if (!dir.exists())
            dir.mkdir();
        String mltiVideoPath = dir + "/multipolygon_tip2.mp4";
        File mltiVideoFile = new File(mltiVideoPath);
        if (!mltiVideoFile.exists()) {
            try {
                AssetCopy.copyAssetToSDCard(getAssets(), "multipolygon_tip2.mp4", PubDef.APP_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads areas lazily the first time; it can still return null when no stored area has
     * isCurrent equal to 1.
     */
    public PubDef.AreaEntity getCurAreaEntity() {
        if (mCurAreaEntity == null) {
            initAreaData();
        }
        return mCurAreaEntity;
    }

    /**
     * Swaps the current area in two database writes: the old one is demoted to 0, then the new one
     * is promoted to 1. mCurAreaEntity must be non-null and entity.countyCode non-null. On failure
     * a message is appended to strErr and false is returned.
     */
    public boolean switchArea(PubDef.AreaEntity entity, StringBuffer strErr) {
        // Same county code means the area is already current, so no database write happens.
        if (entity.countyCode.equals(mCurAreaEntity.countyCode)) {
            //切换的是同一个地区
            return true;
        }
        //将当前地区改为非当前地区
        if (!m_UserDbManager.changeCurrentPersonAreaToDb(mCurAreaEntity, 0, strErr)) {
            strErr.append("---切换任务区失败！");
            return false;
        }
        // The in-memory flag follows the database only after the demote write has succeeded.
        mCurAreaEntity.isCurrent = 0;
        //将切换的地区改为当前地区
        if (!m_UserDbManager.changeCurrentPersonAreaToDb(entity, 1, strErr)) {
            strErr.append("---切换任务区失败！");
            return false;
        }
        // The field switches only after both writes succeed, so a failed promote leaves
        // mCurAreaEntity pointing at the old area.
        mCurAreaEntity = entity;
        entity.isCurrent = 1;
        return true;
    }

    public Location getWoncanlocation() {
        return m_locationWoncan;
    }

    public void setWoncanlocation(Location location) {
        m_locationWoncan = location;
    }

    /**
     * Returns the static Location itself, not a copy, so later fixes change the object a caller
     * already holds.
     */
    public Location getGaodeLocation() {
        return m_locationGaode;
    }

    /**
     * Returns 0 until the first successful fix; callers can compare it with the current time to
     * judge how old the fix is.
     */
    public long getGaodedLocationTime() {
        return m_locationGaodeTime;
    }
    public Location getM_locationGaodeCell() {
        return m_locationGaodeCell;
    }

    /********************************** 定位功能 ***************************************/
    static  class GaodeLocationListener implements AMapLocationListener {
        /**
         * Effective type of the previous fix; it starts at -1 for each new listener, so recreating
         * the listener forgets the last type.
         */
        int lastLocationType = -1;
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            //保存定位信息
            if (aMapLocation == null){
               return;
            }
            //是否定位成功
            if (aMapLocation.getErrorCode() != 0){
                // A non-zero error code means the fix failed; the earlier stored fix and its time
                // stay unchanged.
                return;
            }

            //是否需要切换定位类型（避免先返回网络定位结果， 后期返回GPS定位结果）
            if (aMapLocation.getLocationType() == 2 ||
                    aMapLocation.getLocationType() == 9
            ){
                // A type 2 or 9 result does not replace a remembered type 5 or 6; any other result
                // always does. Example: last type 6, new type 2, so it stays 6 and the cell slot
                // is written again; last type 1, new type 2, so it becomes 2.
                if (lastLocationType == 5){
                    lastLocationType = 5;
                }else if (lastLocationType == 6){
                    lastLocationType = 6;
                }else{
                    lastLocationType = aMapLocation.getLocationType();
                }
            }else{
                lastLocationType = aMapLocation.getLocationType();
            }

            //基站定位
            if (lastLocationType == 6){

                // Both slots hold WGS-84 coordinates. The AMap result is GCJ-02 and is converted
                // here, and provider "garralin" marks a location as already converted.
                double[] gps = TransformUtil.gcj02ToGps84(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                // The cell slot gets the converted coordinates and accuracy, but altitude, speed
                // and bearing are not copied.
                m_locationGaodeCell.setLatitude(gps[0]);
                m_locationGaodeCell.setLongitude(gps[1]);
                m_locationGaodeCell.setProvider("garralin");
                m_locationGaodeCell.setAccuracy(aMapLocation.getAccuracy());
                m_locationGaodeTimeCell = System.currentTimeMillis();
            }

            // The main slot is written on every successful fix, whatever the type, so it always
            // holds the newest position.
            double[] gps = TransformUtil.gcj02ToGps84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            m_locationGaode.setLatitude(gps[0]);
            m_locationGaode.setLongitude(gps[1]);
            m_locationGaode.setProvider("garralin"); // 已转换为wgs84坐标
            m_locationGaode.setAccuracy(aMapLocation.getAccuracy());

            // Stamped with the device clock when the fix is received, not with the time AMap
            // reports.
            m_locationGaodeTime = System.currentTimeMillis();

            Log.i("location", "type:"+lastLocationType);

        }

    }

    /**
     * Copies the bundled assets, binds the user, cloud and gallery database singletons and closes
     * any open track database, then delegates the checks to initData. setUserID must have run
     * first because initData opens USER_DB_PATH.
     */
    public boolean initDbManager(StringBuffer strErr) {
        copyOfflineFile();
        copyVideoTip();

        m_UserDbManager = UserDbManager.getInstance(this);
        m_cloudDbManager = CloudDbManager.getInstance(this);
        m_galleryDbManager = TaskDao.getInstance(this);
        // A track database left open from an earlier session is closed here;
        // TrackDatabase.getInstance can return null, which is checked first.
        if (TrackDatabase.getInstance() != null) {
            TrackDatabase.getInstance().close();
        }
        if (initData(strErr)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens and checks the user database and verifies that the cloud and gallery managers exist.
     * Each problem adds a line to strErr, and the result is false if any check failed.
     */
    private boolean initData(StringBuffer strErr) {
        boolean isAllDbNormal = true;
        StringBuffer sb = new StringBuffer();

        // The integrity check runs only when opening succeeded, so a failed open reports one
        // error, not two.
        if (!m_UserDbManager.initDb(USER_DB_PATH, sb)) {
            isAllDbNormal = false;
            strErr.append("打开数据库异常: " + sb + "\n");
        } else if (!m_UserDbManager.checkDb(sb)) {
            strErr.append("数据库检测异常：" + sb + "\n");
            isAllDbNormal = false;
        }

        // The same sb buffer is appended here, so the cloud and gallery messages also repeat any
        // text left by the user-database step.
        if (m_cloudDbManager == null) {
            isAllDbNormal = false;
            strErr.append("打开云查询数据库异常: " + sb + "\n");
        }
        if (m_galleryDbManager == null) {
            strErr.append("打开云调查数据库异常: " + sb + "\n");
            isAllDbNormal = false;
        }
        // The gallery manager is only checked for existence here and is released right away.
        if (m_galleryDbManager != null) {
            m_galleryDbManager.release();
        }

        return isAllDbNormal;
    }

    /**
     * 初始化用户区域信息
     */
    public void initAreaData() {
        // A read failure shows the shared error text as a toast but still scans whatever areaList
        // holds.
        if (!m_UserDbManager.getPersonAreasFromDb(areaList, strErr)) {
            Toast.makeText(SurveyApp.this, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        // The first area marked isCurrent == 1 wins; when none is marked, mCurAreaEntity keeps its
        // earlier value.
        if (CollectionUtil.isNotEmpty(areaList)) {
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).isCurrent == 1) {
                    mCurAreaEntity = areaList.get(i);
                    break;
                }
            }
        }

    }

    /**
     * 关闭定位服务
     */
    public void stopGaodeLocation() {
        // 关闭高德定位服务
        if (mLocationClient != null) {
            // Stops updates and unregisters the listener; mLocationClient itself is kept, and
            // initGaodeLocation replaces it on the next start.
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            // Nulling the listener makes the next initGaodeLocation create a new one, whose
            // lastLocationType starts again at -1.
            mLocationListener = null;
        }
    }

    /**
     * 启动高德定位
     */
    public void initGaodeLocation() throws Exception {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        // A new client is built on every call. The constructor can throw, and that is passed to
        // the caller through the declared Exception.
        AMapLocationClientOption option = new AMapLocationClientOption();

        // 高德确保不能频繁去连续定位 即间隔时间不能设置太小
        option.setInterval(3000);

        // Interval of 3000 ms in battery-saving mode; the comment above warns that AMap must not
        // be polled at very short intervals.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        //设置定位回调监听
        if (mLocationListener == null) {
            // Recreated when stopGaodeLocation has nulled it, so the client always gets a
            // listener.
            mLocationListener = new GaodeLocationListener();
        }
        // The stop call further down clears any request already running on this client before
        // startLocation begins a new one.
        mLocationClient.setLocationListener(mLocationListener);

        // 设置定位参数
        mLocationClient.setLocationOption(option);

        //开启前先停止一下 定位请求
        mLocationClient.stopLocation();

        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * Empty until setUserID or initAllConfigTaskInfoHelper stores an ID.
     */
    public String getUserID() {
        return userID;
    }

    /**
     * Sets only USER_PATH and CONFIG_TASK_PATH and initialises the config-task helper; all other
     * per-user paths and the push alias are left as they were.
     */
    public void initAllConfigTaskInfoHelper(String userID) {
        this.userID = userID;
        if (!TextUtils.isEmpty(userID)) {
            USER_PATH = PubDef.APP_PATH + File.separator + userID;
            CONFIG_TASK_PATH = USER_PATH + File.separator + "config_task";
            AllConfigTaskInfoHelper.init(this, CONFIG_TASK_PATH, 7);
        }
    }

    /**
     * Builds every per-user path from one ID and then binds the Getui alias. With an empty ID the
     * paths keep their old values but the push branch still runs. Example: ID "42" gives USER_PATH
     * as APP_PATH/42 and CLOUD_DB_PATH as APP_PATH/42/cloud/database/cloud.db.
     */
    public void setUserID(String userID) {
        this.userID = userID;
        if (!TextUtils.isEmpty(userID)) {
            USER_PATH = PubDef.APP_PATH + File.separator + userID;
            WYJZ_PATH = USER_PATH + File.separator + "wyjz";
            CLOUD_PATH = USER_PATH + File.separator + "cloud";
            CLOUD_TEMP_PATH = CLOUD_PATH + File.separator + "temp";
            HELP_PATH = USER_PATH + File.separator + "help";
            CONFIG_TASK_PATH = USER_PATH + File.separator + "config_task";
            // The config-task path is also stored in preferences, so code without this instance
            // can read it.
            SharedPrefrencesUtil.saveData(this, "user", "configTaskPath", CONFIG_TASK_PATH);
            AllConfigTaskInfoHelper.init(this, CONFIG_TASK_PATH, 7);
            SHARE_PATH = USER_PATH + File.separator + "share";

            SCREENSHOT_PATH = USER_PATH + File.separator + "screenshot";
            SAVE_PIC_PATH = USER_PATH + File.separator + "savepics";
            SAVE_MEDIAS_PATH = USER_PATH + File.separator + "savemedias";
            USER_DB_PATH = USER_PATH + File.separator + "user.db";
            POI_DB_PATH = USER_PATH + File.separator + "poi.db";

            // The WYJZ databases (wyjz.db, import, export and UPTMP) all share one database
            // directory under the wyjz folder.
            WYJZ_DB_DIR_PATH = WYJZ_PATH + File.separator + "database";
            MISSION_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "wyjz.db";
            IMPORT_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "import.db";
            EXPORT_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "export.db";
            UPTMP_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "UPTMP.db";
            CLOUD_DB_DIR_PATH = CLOUD_PATH + File.separator + "database";

            CLOUD_DB_PATH = CLOUD_DB_DIR_PATH + File.separator + "cloud.db";
            LEGEND_DB_PATH = CLOUD_DB_DIR_PATH + File.separator + "legend.db";
            GALLERY_DIR_PATH = USER_PATH + File.separator + "gallery";
            DAILYTASK_DIR_PATH = USER_PATH + File.separator + "dailytask";

            _3DTITLE_PATH = GALLERY_DIR_PATH + File.separator + "3dtitle";
            OFFLINE_LAYER_PATH = GALLERY_DIR_PATH + File.separator + "layer";
            // The gallery database and its log database sit together in the gallery's database
            // folder.
            GALLERY_DB_DIR_PATH = GALLERY_DIR_PATH + File.separator + "database";
            GALLERY_DB_PATH = GALLERY_DB_DIR_PATH + File.separator + "gallery.db";
            GALLERY_LOG_DB_PATH = GALLERY_DB_DIR_PATH + File.separator + "galleryLog.db";
            DAILYTASK_DB_DIR_PATH = DAILYTASK_DIR_PATH + File.separator + "database";
            DAILYTASK_DB_PATH = DAILYTASK_DB_DIR_PATH + File.separator + "dailytask.db";

            // Despite the DIR in its name, this value is a file path, video.db inside the
            // dailytask database folder.
            VIDEO_DB_DIR_PATH = DAILYTASK_DB_DIR_PATH + File.separator + "video.db";
            INTEREST_DB_PATH = USER_PATH + File.separator + "interest.db";
            CHAT_DB_DIR_PATH = USER_PATH + File.separator + "chat";
            CHAT_DB_PATH = CHAT_DB_DIR_PATH + File.separator + "chat.db";
            HELP_DB_PATH = HELP_PATH + File.separator + "help.db";
        }
        //getui 绑定别名
        Log.i("getui", "setUserID: " + userID + ", " + PushManager.getInstance().getClientid(this));
        // Push is initialised again when either the user ID or the Getui client ID is empty. If
        // the client ID is still empty afterwards, binding waits until ClientIdReceiver delivers
        // one through setGetuiClientId.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(PushManager.getInstance().getClientid(this))) {
            PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
            if (TextUtils.isEmpty(PushManager.getInstance().getClientid(this)))
                return;
        }
        // Reached with an empty user ID only when a client ID exists; bindGetuiAlias then only
        // turns push on and returns.
        bindGetuiAlias(userID);
    }

    /**
     * Releases every per-user database singleton so they are reopened on the next login;
     * kickOutDialog and back2App call it on their forced-logout paths after finishing all
     * activities.
     */
    public void clearDbManager() {
        if (m_UserDbManager != null) {
            m_UserDbManager.clearInstance();
        }
        if (m_cloudDbManager != null) {
            m_cloudDbManager.clearInstance();
        }
        if (m_galleryDbManager != null) {
            m_galleryDbManager.release2();
        }
        // The gallery log database is released by dropping its static instance, not by a close
        // call.
        GalleryLogDb.instance = null;
        if (MissionDbManager2.getInstance(this) != null) {
            MissionDbManager2.getInstance(this).closeDatabase();
        }

        if (ChatDbManager.getInstance(this) != null) {
            ChatDbManager.getInstance(this).clearInstance();
        }

        UptmpDbManager.getInstance(this).release();

        if (QuestionDbManager.getInstance(this) != null) {
            QuestionDbManager.getInstance(this).close();
        }
        if (InterestDb.getInstance(this) != null) {
            InterestDb.getInstance(this).close();
        }
        // Per-type config-task data managers are dropped in one call.
        ConfigTaskDataManagerFactory.clear();
    }

    public SurveyLogic getSurveyLogic() {
        return m_SurveyLogic;
    }

    public String getDevcieId() {
        return m_DevcieId;
    }

    public void setM_DevcieId(String devcieId) {
        this.m_DevcieId = devcieId;
    }

    public UserDbManager getAreaDbManager() {
        return m_UserDbManager;
    }

    public PubDef.GwBytes getRQCode() {
        return m_QRCode;
    }

    public List<PubDef.AreaEntity> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<PubDef.AreaEntity> areaList) {
        this.areaList = areaList;
    }

    /**
     * Rereads the preference on every call, so the cached field only mirrors the stored value and
     * is never the source.
     */
    public boolean isAutoBackup() {
        isAutoBackup = getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isAutoBackup", true);
        return isAutoBackup;
    }

    /**
     * commit writes synchronously, so the new value is stored before this method returns.
     */
    public void setAutoBackup(boolean autoBackup) {
        SharedPreferences.Editor config = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        config.putBoolean("isAutoBackup", autoBackup);
        config.commit();
        isAutoBackup = autoBackup;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public boolean isOnlineLogin() {
        return isOnlineLogin;
    }

    public void setOnlineLogin(boolean onlineLogin) {
        isOnlineLogin = onlineLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public RequestOptions getUserImgOption() {
        return userImgOption;
    }

    public void setUserImgOption(RequestOptions userImgOption) {
        this.userImgOption = userImgOption;
    }

    public PubDef.UserManualInfo getUserManualInfo() {
        return userManualInfo;
    }

    public void setUserManualInfo(PubDef.UserManualInfo userManualInfo) {
        this.userManualInfo = userManualInfo;
    }

    public PubDef.ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(PubDef.ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public PubDef.ApplyOss getApplyOss() {
        return applyOss;
    }

    public void setApplyOss(PubDef.ApplyOss applyOss) {
        this.applyOss = applyOss;
    }

    /**
     * 获取是否需要检测并启动视频通话
     *
     * @return
     */
    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public CustomNotification getCustomNotification() {
        return m_message;
    }

    public void setCustomNotification(CustomNotification customNotification) {
        m_message = customNotification;
    }

    /**
     * Created lazily by registerAVChatIncomingCallObserver and nulled by onAppDestory after
     * unregistering.
     */
    private Observer<CustomNotification> mIncomingCallObserver;

    /**
     * The same observer object is used to register and to unregister, which the NIM observe call
     * needs in order to match them. Every custom notification arrives here.
     */
    private void registerAVChatIncomingCallObserver(boolean register) {
        if (mIncomingCallObserver == null) mIncomingCallObserver = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification message) {

                // An apns text of "false" ends the call: the video flag is cleared and
                // VideoService is stopped, without waking the screen.
                if ("false".equals(message.getApnsText())) {
                    isVideo = false;
                    Intent intent = new Intent(getApplicationContext(), VideoService.class);
                    stopService(intent);
                    return;
                }
                // The screen is woken before any branch, so it lights up even when the permission
                // dialog follows.
                wakeAndUnlock();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //6.0
                    // From Android 6.0 the service needs the overlay permission. Without it the
                    // notification is kept in m_message and the user is asked for it, so
                    // startVideoService can start the call later.
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        m_message = message;
                        videoPermissionDialog();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), VideoService.class);
                        intent.putExtra("KEY_CALL_CONFIG", message);
                        startService(intent);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), VideoService.class);
                    intent.putExtra("KEY_CALL_CONFIG", message);
                    startService(intent);
                }
            }
        };
        // Registers when register is true and unregisters when it is false; enableAVChat calls it
        // once with true.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(mIncomingCallObserver, register);
    }

    /**
     * Replays the call notification stored while the overlay permission was missing; it does
     * nothing when none is stored.
     */
    public void startVideoService() {
        if (m_message == null)
            return;
        wakeAndUnlock();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //6.0
            if (!Settings.canDrawOverlays(m_context)) {
                videoPermissionDialog();
                return;
            }
        }
        Intent intent = new Intent(getApplicationContext(), VideoService.class);
        intent.putExtra("KEY_CALL_CONFIG", m_message);
        startService(intent);
        // Cleared only after the service has started; on the permission-missing path above it
        // stays stored for the next attempt.
        m_message = null;
    }

    //6.0无法自动开启浮窗权限
    private void videoPermissionDialog() {
        // Needs a foreground activity to host the dialog; without one it shows a toast and the
        // user is not asked for the permission.
        if (ActivityCollector.getTopActivity() == null) {
            ToastUtil.showMsg(m_context, "视频通话异常 Activity is null ");
            return;
        }
        HighlightMessageDialog dialog = new HighlightMessageDialog(ActivityCollector.getTopActivity(),
                null, "你的手机没有授权悬浮窗的权限，" + "\n" + "无法正常视频通话，是否开启！", 2);
        dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog highlightMessageDialog) {
                highlightMessageDialog.dismiss();
                // The new-task flag is needed because the settings screen is started from the
                // Application context, not from an activity.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }

            @Override
            public void onNegativeClick(HighlightMessageDialog highlightMessageDialog) {
                highlightMessageDialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonTexts("退出", "开启");
        dialog.show();
        // The size is set after show, since a dialog's window layout is only in place once it is
        // shown.
        dialog.setSize(0.93, 0.24);
    }


    /**
     * Registers or removes both the receive-message and the message-status observers together, so
     * they are always in the same state.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        //接收消息
        service.observeReceiveMessage(incomingMessageObserver, register);
        //监听IM消息状态
        service.observeMsgStatus(statusObserver, register);
    }

    /**
     * Passes each batch of incoming messages from the NIM SDK to onMessageIncoming.
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    onMessageIncoming(messages);
                }
            };

    /**
     * Converts each NIM message to a ChatMessage plus a ChatBasic session row, saves them,
     * broadcasts the ChatMessage to ChatActivity, refreshes the badge and posts a notification.
     * The outgoing and incoming branches are the same except for userType and how the session name
     * is chosen.
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage chatMessage = new ChatMessage();
            // Outgoing messages are kept only when sent from the current account's accid; with no
            // account or accid set, every outgoing one is skipped.
            if (messages.get(i).getDirect() == MsgDirectionEnum.Out) {
                //发出去的消息
                if (myAccount == null || myAccount.accid == null || !messages.get(i).getFromAccount().equals(myAccount.accid))
                    continue;
                // A userType of 1 marks a message as sent by this user; incoming messages below
                // use 0.
                chatMessage.setUserType(1);
                chatMessage.setMsgContentType(messages.get(i).getMsgType().getValue());
                // The message type decides the attachment cast: image and video keep the URL and a
                // placeholder text, audio also keeps its duration and local file path.
                if (chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                    ImageAttachment customAttachment = (ImageAttachment) messages.get(i).getAttachment();
                    chatMessage.setImageUrl(customAttachment.getUrl());
                    chatMessage.setContent("[图片]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                    VideoAttachment customAttachment = (VideoAttachment) messages.get(i).getAttachment();
                    chatMessage.setImageUrl(customAttachment.getUrl());
                    chatMessage.setContent("[视频]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                    AudioAttachment customAttachment = (AudioAttachment) messages.get(i).getAttachment();
                    chatMessage.setImageUrl(customAttachment.getUrl());
                    chatMessage.setTimeLength(customAttachment.getDuration());
                    chatMessage.setLocalPath(customAttachment.getPath());
                    chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
                } else {
                    chatMessage.setContent(messages.get(i).getContent());
                }

                // The session row's time is the device clock at receipt, while the message keeps
                // the server time from the NIM message.
                chatMessage.setSessionId(messages.get(i).getSessionId());
                chatMessage.setTime(messages.get(i).getTime());
                ChatBasic chatBasic2 = new ChatBasic();
                chatBasic2.setId(messages.get(i).getSessionId());
                chatBasic2.setTime(String.valueOf(System.currentTimeMillis()));
                // Type 1 means a P2P session and 2 means any other session type, on both the
                // message and the session row.
                if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                    chatMessage.setType(1);
                    chatBasic2.setType(1);
                } else {
                    chatMessage.setType(2);
                    chatBasic2.setType(2);
                }
                chatMessage.setId(messages.get(i).getUuid());
                // Sender details come from the remote extension map; keys not listed below are
                // ignored, and a null map leaves the chat ID and name empty.
                Map<String, Object> map = messages.get(i).getRemoteExtension();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("userId")) {
                            if (messages.get(i).getSessionType() == SessionTypeEnum.P2P)
                                chatBasic2.setChatid(String.valueOf(entry.getValue()));
                            chatMessage.setUserid(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("name")) {
                            // For outgoing messages "name" is used only in team sessions and only
                            // while no name is set; "receiverName" below always overwrites.
                            if (messages.get(i).getSessionType() != SessionTypeEnum.Team || !TextUtils.isEmpty(chatBasic2.getName()))
                                continue;
                            chatBasic2.setName(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("receiverName")) {
                            chatBasic2.setName(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("userName")) {
                            chatMessage.setUsername(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("shareJson")) {
                            chatMessage.setShareJson(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("shareType")) {
                            chatMessage.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
                        } else if (entry.getKey().equals("shareId")) {
                            chatMessage.setShareId(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("timeLength")) {
                            chatMessage.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                        } else if (entry.getKey().equals("fileMD5")) {
                            chatMessage.setFileMD5(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("widthHeight")) {
                            chatMessage.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0));
                        } else if (entry.getKey().equals("workId")) {
                            // A team session is identified by workId; a P2P session by the userId
                            // entry.
                            if (messages.get(i).getSessionType() == SessionTypeEnum.Team)
                                chatBasic2.setChatid(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl(String.valueOf(entry.getValue()));
                            if (messages.get(i).getSessionType() == SessionTypeEnum.P2P)
                                chatBasic2.setIconUrl(String.valueOf(entry.getValue()));
                        }
                    }
                }
                // Without a chat ID and a name the message is not saved or broadcast, and the
                // continue also skips the badge refresh and the notification for it.
                if (TextUtils.isEmpty(chatBasic2.getChatid()) || TextUtils.isEmpty(chatBasic2.getName()))
                    continue;
                chatBasic2.setLastChatMessage(chatMessage);
                if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic2, strErr)) {
                    Log.i("test", "strErr::" + strErr.toString());
                }
                // Updates the stored icon of every message from this user and user type to the
                // icon URL of this message.
                ChatDbManager.getInstance(getApplicationContext()).updateAllMessageIconByUserId(chatMessage.getIconUrl(), chatMessage.getUserType(), chatMessage.getUserid(), strErr);

                //消息到达，发送before 广播   动态添加出消息
                //发送订阅广播，此时CHAT那边接收
                Intent intent = new Intent();
                // ChatActivity listens for this action and adds the serialized ChatMessage to its
                // list.
                intent.setAction(ChatActivity.BROADCAST_ACTION);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ChatMessage", chatMessage);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            } else {
                //收到的消息
                chatMessage.setUserType(0);
                chatMessage.setMsgContentType(messages.get(i).getMsgType().getValue());
                if (chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                    ImageAttachment customAttachment = (ImageAttachment) messages.get(i).getAttachment();
                    chatMessage.setImageUrl(customAttachment.getUrl());
                    chatMessage.setContent("[图片]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                    VideoAttachment customAttachment = (VideoAttachment) messages.get(i).getAttachment();
                    chatMessage.setImageUrl(customAttachment.getUrl());
                    chatMessage.setContent("[视频]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                    AudioAttachment customAttachment = (AudioAttachment) messages.get(i).getAttachment();
                    chatMessage.setImageUrl(customAttachment.getUrl());
                    chatMessage.setTimeLength(customAttachment.getDuration());
                    chatMessage.setLocalPath(customAttachment.getPath());
                    chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
                } else {
                    chatMessage.setContent(messages.get(i).getContent());
                }
                chatMessage.setSessionId(messages.get(i).getSessionId());
                chatMessage.setTime(messages.get(i).getTime());
                ChatBasic chatBasic = new ChatBasic();
                chatBasic.setId(messages.get(i).getSessionId());
                chatBasic.setTime(String.valueOf(System.currentTimeMillis()));
                if (messages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                    chatMessage.setType(1);
                    chatBasic.setType(1);
                } else {
                    chatMessage.setType(2);
                    chatBasic.setType(2);
                }
                chatMessage.setId(messages.get(i).getUuid());
                Map<String, Object> map = messages.get(i).getRemoteExtension();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("userId")) {
                            if (messages.get(i).getSessionType() == SessionTypeEnum.P2P)
                                chatBasic.setChatid(String.valueOf(entry.getValue()));
                            chatMessage.setUserid(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("name")) {
                            // For incoming messages "name" is used in every session type, and a
                            // later "name" entry overwrites an earlier one.
                            chatBasic.setName(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("userName")) {
                            chatMessage.setUsername(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("shareJson")) {
                            chatMessage.setShareJson(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("shareType")) {
                            chatMessage.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
                        } else if (entry.getKey().equals("shareId")) {
                            chatMessage.setShareId(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("timeLength")) {
                            chatMessage.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                        } else if (entry.getKey().equals("fileMD5")) {
                            chatMessage.setFileMD5(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("widthHeight")) {
                            chatMessage.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0));
                        } else if (entry.getKey().equals("workId")) {
                            if (messages.get(i).getSessionType() == SessionTypeEnum.Team)
                                chatBasic.setChatid(String.valueOf(entry.getValue()));
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl(String.valueOf(entry.getValue()));
                            if (messages.get(i).getSessionType() == SessionTypeEnum.P2P)
                                chatBasic.setIconUrl(String.valueOf(entry.getValue()));
                        }
                    }
                }
                // Same rule as for outgoing messages: no chat ID or name means no save, broadcast,
                // badge refresh or notification for this message.
                if (TextUtils.isEmpty(chatBasic.getChatid()) || TextUtils.isEmpty(chatBasic.getName()))
                    continue;
                chatBasic.setLastChatMessage(chatMessage);
                if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
                    Log.e("test", "strErr::" + strErr.toString());
                }
                ChatDbManager.getInstance(getApplicationContext()).updateAllMessageIconByUserId(chatMessage.getIconUrl(), chatMessage.getUserType(), chatMessage.getUserid(), strErr);

                //消息到达，发送before 广播   动态添加出消息
                //发送订阅广播，此时CHAT那边接收
                Intent intent = new Intent();
                intent.setAction(ChatActivity.BROADCAST_ACTION);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ChatMessage", chatMessage);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
            // Runs for each saved message, outgoing ones included, so the badge is recounted per
            // message rather than once per batch.
            refreshBadger();
            //在通知栏显示消息提醒用户
            msgJump(messages.get(i));
        }
    }

    //刷新应用红点
    public void refreshBadger() {
        // Adds unread chats and four kinds of new messages, caps the total at 99 and sets the
        // launcher badge. Example: 40 chats plus 70 messages gives 110, which is capped to 99.
        msgNum = 0;
        msgNum += ChatDbManager.getInstance(this).getAllMessageNumFromDb();
        msgNum += UserDbManager.getInstance(this).getNewMessageNum(1, strErr);
        msgNum += UserDbManager.getInstance(this).getNewMessageNumExceptDczf(2, strErr);
        msgNum += UserDbManager.getInstance(this).getNewMessageNumExceptDczf(3, strErr);
        msgNum += UserDbManager.getInstance(this).getNewMessageNum(6, strErr);
        // 99 is the display cap; the friend-request fetch below is skipped once it is reached.
        if (msgNum > 99)
            msgNum = 99;
        BadgeUtil.setBadgeCount(this, msgNum);

        // Below the cap, pending friend requests are fetched and added. Example: 30 local items
        // and 5 pending requests give a badge of 35.
        if (msgNum < 99)
            getReqFriNum();
    }

    private int msgNum = 0;

    /**
     * Needs an online login and a network connection; otherwise the badge keeps the local count.
     */
    private void getReqFriNum() {
        if (!isOnlineLogin())
            return;
        if (!ConnectUtil.isNetworkConnected(this))
            return;
        // The local count is captured before the thread starts, so a badge refresh during the
        // request does not change the sum.
        final int baseNum = msgNum;
        final List<Personal> friends = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (m_SurveyLogic != null && m_SurveyLogic.getWaitApplyFriendListFromServer(friends, strErr)) {
                    // The server call runs on a worker thread and the badge is updated on the UI
                    // thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //成功
                            List<Personal> comDatas = new ArrayList<>();
                            for (Personal personal : friends) {
                                // Only requests with apply status 0 are counted; if none are found
                                // the badge keeps the local count.
                                if (personal.getFriendApplyStatus() == 0)
                                    comDatas.add(personal);
                            }
                            if (comDatas.size() > 0) {
                                msgNum = baseNum + comDatas.size();
                                if (msgNum > 99)
                                    msgNum = 99;
                                BadgeUtil.setBadgeCount(SurveyApp.this, msgNum);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts a status-bar notification for one message. Nothing is posted while the contacts or
     * chat screen is on top, or when the session is muted in the chat database.
     */
    private void msgJump(IMMessage imMessage) {
        if (ActivityCollector.getTopActivity() instanceof ContactsActivity || ActivityCollector.getTopActivity() instanceof ChatActivity) {

        } else {
            //是否是免打扰
            if (ChatDbManager.getInstance(SurveyApp.this).isIgnoreNotifyFromDb(imMessage.getSessionId(), strErr) == TeamMessageNotifyTypeEnum.Mute.getValue()) {
                return;
            }
            //消息到达，在通知栏提醒用户
            Personal personal = new Personal();
            WorkGroup workGroup = new WorkGroup();
            // Starts as 1 (P2P); a team session sets it to 2, and any other session type keeps 1.
            int chatTypeName = 1;
            if (imMessage.getSessionType() == SessionTypeEnum.P2P) {
                chatTypeName = 1;
                personal.setAccid(imMessage.getSessionId());
            } else if (imMessage.getSessionType() == SessionTypeEnum.Team) {
                chatTypeName = 2;
                workGroup.setAccid(imMessage.getSessionId());
            }
            String name = "";
            Map<String, Object> map = imMessage.getRemoteExtension();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getKey().equals("userId")) {
                        // These values are cast straight to String, unlike onMessageIncoming,
                        // which converts them with String.valueOf.
                        personal.setId((String) entry.getValue());
                    } else if (entry.getKey().equals("name")) {
                        name = (String) entry.getValue();
                        personal.setName((String) entry.getValue());
                        workGroup.setName((String) entry.getValue());
                    } else if (entry.getKey().equals("workId")) {
                        workGroup.setWorkId((String) entry.getValue());
                    }
                }
            }
            PendingIntent pi = null;
            // An online login opens the chat directly; otherwise the Splash screen receives the
            // message so it can route it after startup.
            if (isOnlineLogin()) {
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                Intent intent2 = new Intent(getApplicationContext(), ContactsActivity.class);
                Intent intent3 = new Intent(getApplicationContext(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("chatType", chatTypeName);
                bundle.putSerializable("personal", personal);
                bundle.putSerializable("workGroup", workGroup);
                intent3.putExtras(bundle);
                // The back stack opens in order: the main screen, then contacts, then the chat on
                // top, so Back returns through contacts to main.
                Intent[] intents = {intent1, intent2, intent3};

                // With the same request code and matching intents, every notification gets the
                // same PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of
                // the newest message.
                pi = PendingIntent.getActivities(this, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                Notification notification = builder.setContentIntent(pi)
                        .setDefaults(5)
                        .setSmallIcon(R.mipmap.logo3)
                        .setContentTitle(name).setContentText(imMessage.getContent())
                        .build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // Deriving the ID from the current time gives separate notifications at different
                // times instead of replacing one.
                notifManager.notify((int) System.currentTimeMillis() / 1000, notification);
            } else {
                Intent intent1 = new Intent(getApplicationContext(), SplashActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<IMMessage> imMessageList = new ArrayList<>();
                imMessageList.add(imMessage);
                // The message list is passed under the NIM notify-content extra key, wrapped in an
                // ArrayList so it can be serialized.
                bundle.putSerializable("com.netease.nim.EXTRA.NOTIFY_CONTENT", imMessageList);
                intent1.putExtras(bundle);
                Intent[] intents = {intent1};

                pi = PendingIntent.getActivities(this, 1, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                Notification notification = builder.setContentIntent(pi)
                        .setDefaults(5)
                        .setSmallIcon(R.mipmap.logo3)
                        .setContentTitle(name).setContentText(imMessage.getContent())
                        .build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notifManager.notify((int) System.currentTimeMillis() / 1000, notification);
            }
        }
    }

    /**
     * Forwards every message status change from the NIM SDK to onStatusChange.
     */
    Observer<IMMessage> statusObserver =
            new Observer<IMMessage>() {
                @Override
                public void onEvent(IMMessage imMessage) {
                    onStatusChange(imMessage);
                }
            };

    /**
     * Only audio messages whose attachment has reached the transferred state change anything: the
     * local file path is saved for that message's UUID.
     */
    private void onStatusChange(IMMessage imMessage) {
        //更新本地语音路径
        if (imMessage.getMsgType() == MsgTypeEnum.audio) {
            //上传成功  更新本地语音路径
            if (imMessage.getAttachStatus() == AttachStatusEnum.transferred) {
                AudioAttachment customAttachment = (AudioAttachment) imMessage.getAttachment();
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(imMessage.getUuid());
                chatMessage.setLocalPath(customAttachment.getPath());
                ChatDbManager.getInstance(SurveyApp.this).updateMessageLocalPath(chatMessage, strErr);
            }
        }
    }

    /**
     * Passing null to NIMClient.init means the SDK does not log in automatically at startup.
     */
    private LoginInfo loginInfo() {
        return null;
    }

    public List<String> getHandlingDczfMsgIds() {
        return handlingDczfMsgIds;
    }

    public void setHandlingDczfMsgIds(List<String> handlingDczfMsgIds) {
        this.handlingDczfMsgIds = handlingDczfMsgIds;
    }

    /**
     * Preloads attachments and enables the unread badge in the status-bar config, though onCreate
     * turns SDK notifications off right after init.
     */
    private SDKOptions options() {
        SDKOptions options = new SDKOptions();

        // 如果将新消息通知提醒托管给SDK完成，需要添加以下配置。

        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.showBadge = true; //是否在桌面图标显示未读数
        options.preloadAttach = true;
        options.statusBarNotificationConfig = config;
        return options;
    }

    /**
     * Registers the call observer in the main process only, as onCreate calls it there.
     */
    private void enableAVChat() {
        registerAVChatIncomingCallObserver(true);
    }

    //点亮屏幕
    private void wakeAndUnlock() {
        // Acquiring a lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; it is released at once,
        // and ON_AFTER_RELEASE keeps the screen lit a little longer after release.
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //获取电源管理器对象
        wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "bright");
        wl.acquire();  //点亮屏幕
        wl.release();
    }

    public void setPushAlias(String userId) {
    }

    /**
     * Turns push on if needed, then binds the user ID as the Getui alias. The result is kept in
     * mNeedBindAlias and, on success, in the "isBindAlias" preference.
     */
    private void bindGetuiAlias(String alias) {
        if (!PushManager.getInstance().isPushTurnedOn(this)) {
            PushManager.getInstance().turnOnPush(this);
        }
        // Push is switched on even when the alias is empty; only the binding is skipped.
        if (TextUtils.isEmpty(alias))
            return;
        // The top activity is used as the context; bindAlias reports whether the bind request was
        // accepted.
        boolean isSuccess = PushManager.getInstance().bindAlias(ActivityCollector.getTopActivity(), alias);
        if (!isSuccess) {
            mNeedBindAlias = true;
        } else {
            mNeedBindAlias = false;
            SharedPrefrencesUtil.saveData(SurveyApp.this,
                    "user",
                    "isBindAlias",
                    true);
        }
        Log.i("ykgetui", "bindGetuiAlias: " + isSuccess);
    }

    public void setNeedBindAlias(boolean needBindAlias) {
        mNeedBindAlias = needBindAlias;
    }

    /**
     * Marks the alias as needing a new bind before trying to unbind, so a later login binds again
     * whether or not this succeeds.
     */
    public void unBindGetuiAlias(String alias) {
        mNeedBindAlias = true;
        if (TextUtils.isEmpty(alias))
            return;
        boolean isSuccess = PushManager.getInstance().unBindAlias(ActivityCollector.getTopActivity(), alias,false);
        if (isSuccess) {
            SharedPrefrencesUtil.saveData(SurveyApp.this,
                    "user",
                    "isBindAlias",
                    false);
        }
        Log.i("getui", "unBindGetuiAlias: " + isSuccess);
    }

    /**
     * Splits a comma-separated string into Getui tags and sends them with the current millisecond
     * time as the request serial. Example: "a,b" gives two tags; an empty string sends nothing.
     */
    private static void setGetuiPushTag(String tagStr) {
        if (TextUtils.isEmpty(tagStr))
            return;
        Log.i("getui", "setGetuiPushTag: " + tagStr);
        String[] tagNames = tagStr.split(",");
        Tag[] tags = new Tag[tagNames.length];
        for (int i = 0; i < tagNames.length; i++) {
            Tag tag = new Tag();
            tag.setName(tagNames[i]);
            tags[i] = tag;
        }
        Log.i("getui", "setGetuiPushTag result: " + PushManager.getInstance()
                .setTag(ActivityCollector.getTopActivity(), tags, "" + System.currentTimeMillis()));
    }

    // 账号在其他设备登录时提示下线
    private void kickOutDialog() {
        // Watches the IM online status. When the SDK reports it will not log in again by itself,
        // the user is told the account was used on another device, and all session state is torn
        // down before the dialog appears.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                if (code.wontAutoLogin()) {
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
                    String content = "您的账号于" + TimeUtil.stampToDate(System.currentTimeMillis(), format)
                            + "在其他设备上登录，本设备需要您重新登录！如果不是您的操作，您的密码已经泄露，请尽快修改密码!";
                    // Without a foreground activity the handler returns before any cleanup, so the
                    // alias, IM login and sessions stay as they are.
                    if (ActivityCollector.getTopActivity() == null)
                        return;
                    // Cleanup order: unbind the push alias, log out of IM, clear HTTP sessions,
                    // then block further requests.
                    unBindGetuiAlias(getUserID());
                    setNeedBindAlias(true);
                    NIMClient.getService(AuthService.class).logout();
                    getSurveyLogic().clearSessions();
                    setCanContinueSendRequest(false);
                    final TwoButtonDialog2 dialog = new TwoButtonDialog2(ActivityCollector.getTopActivity(), "下线通知", content);
                    dialog.show();
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    // The dialog is made as wide as the top activity's display.
                    attributes.width = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth();
                    dialog.getWindow().setAttributes(attributes);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setLeftText("重新登录");
                    dialog.setRightText("确定");
                    dialog.setListener(new TwoButtonDialog2.TwoButtonListener() {
                        @Override
                        public void onLeftButtonClick() {
                            // "Re-login" keeps the stored password and token and restarts from
                            // Splash after closing all screens and databases.
                            dialog.dismiss();
                            ActivityCollector.finishAll();
                            clearDbManager();
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), SplashActivity.class);
                            ActivityCollector.getTopActivity().startActivity(intent);
                        }

                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                            // "OK" clears the task-layer file name, the stored password and the
                            // login token, so the Login screen needs fresh credentials.
                            SharedPrefrencesUtil.saveData(ActivityCollector.getTopActivity(), "task_layer_filename",
                                    "task_layer_key", "");
                            SharedPreferences.Editor config = ActivityCollector.getTopActivity()
                                    .getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                            config.putString("password", "");
                            config.putString("login_token", "");
                            config.commit();
                            ActivityCollector.finishAll();
                            clearDbManager();
                            Intent intent = new Intent(ActivityCollector.getTopActivity(), LoginActivity.class);
                            ActivityCollector.getTopActivity().startActivity(intent);
                        }
                    });
                }
            }
        }, true);
    }

    // 当前进程是否为主进程
    private boolean shouldInit() {
        // Returns true only when a running process has this process's PID and the package name,
        // which is the name of the main process.
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the token and calls setPushAlias once a user ID is known.
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        if (!TextUtils.isEmpty(userID)) {
            setPushAlias(userID);
        }
    }

    public String getGetuiClientId() {
        return getuiClientId;
    }

    /**
     * Called by ClientIdReceiver when Getui reports its client ID; if a user is logged in, the
     * alias is bound right away.
     */
    public void setGetuiClientId(String pushToken) {
        this.getuiClientId = pushToken;
        Log.i("getui", "setGetuiClientId: " + userID + ", " + pushToken);
        if (!TextUtils.isEmpty(userID)) {
            bindGetuiAlias(userID);
        }
    }

    private ClientIdReceiver mClientIdReceiver;

    /**
     * The receiver is registered before Getui initialises, so a client-ID broadcast sent during
     * initialisation is not missed.
     */
    private void initPush() {
        mClientIdReceiver = new ClientIdReceiver();
        // Android 13 and above take the not-exported flag on the platform call; older versions go
        // through ContextCompat with the same flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mClientIdReceiver, new IntentFilter("getui.clientId"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, mClientIdReceiver, new IntentFilter("getui.clientId"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // The intent service is registered before initialize, so push events go to
        // GeTuiIntentService from the start.
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);

        PushManager.getInstance().initialize(getApplicationContext(), GeTuiPushService.class);
    }

    /**
     * Besides logging, only the start and stop callbacks act; together they track whether any
     * activity of the app is visible.
     */
    private Application.ActivityLifecycleCallbacks mActivityLife = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i("haha", "onActivityCreated: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i("haha", "onActivityStarted: " + activity.toString() + ", taskId: " + activity.getTaskId());
            // A start that follows the zero point counts as a return to the foreground and runs
            // the session check.
            appCount++;
            if (isRunInBackground) {
                back2App(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("haha", "onActivityResumed: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i("haha", "onActivityPaused: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i("haha", "onActivityStopped: " + activity.toString() + ", taskId: " + activity.getTaskId());
            // Zero started activities means the app has gone to the background; the current
            // session is saved then.
            appCount--;
            if (appCount == 0) {
                leaveApp(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i("haha", "onActivitySaveInstanceState: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i("haha", "onActivityDestroyed: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }
    };

    private void back2App(Activity activity) {
        // The flag is cleared first, so returning to an auth screen also ends the background state
        // without the session check.
        isRunInBackground = false;
        //app 切换到前台
        if (activity instanceof SplashActivity
                || activity instanceof RegistActivity
                || activity instanceof LoginActivity
                || activity instanceof RegionSelectActivity)
            return;
        // Only an online login is checked: when the in-memory session for the current URL prefix
        // is missing, or differs from the one saved on leaving, the user is sent back to Splash.
        if (isOnlineLogin()) {
            //判断本地内存里的SESSION是否与本地SESSION保持一致
            if (!SurveyLogic.MAP_SESSION.containsKey(SurveyLogic.getUrlPrefix())
                    || !SharedPrefrencesUtil.getData(getApplicationContext(), "user", "session_value", "")
                    .equals(SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix()))) {
                //SESSION不一致，需重新登录
                ActivityCollector.finishAll();
                // Databases are closed and IM is logged out after every activity has finished,
                // before Splash starts.
                clearDbManager();
                NIMClient.getService(AuthService.class).logout();
                //跳转到启动页面
                if (ActivityCollector.getTopActivity() != null) {
                    // Starting from the top activity when one remains; otherwise the Application
                    // context needs the new-task flag.
                    Intent intent = new Intent(ActivityCollector.getTopActivity(), SplashActivity.class);
                    ActivityCollector.getTopActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Saves the in-memory session for the current URL prefix so back2App can compare it; with no
     * session in memory nothing is stored.
     */
    private void leaveApp(Activity activity) {
        //app 切换到后台
        isRunInBackground = true;
        //记录本地session
        if (SurveyLogic.MAP_SESSION.containsKey(SurveyLogic.getUrlPrefix())) {
            String session = SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix());
            SharedPrefrencesUtil.saveData(getApplicationContext(), "user", "session_value", session);
        }
    }

    /**
     * Called once from onCreate; onAppDestory unregisters the same callbacks object.
     */
    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(mActivityLife);
    }

    public List<PhotoConfig> getPhotoConfigs() {
        return mPhotoConfigs;
    }

    public void setPhotoConfigs(List<PhotoConfig> photoConfigs) {
        mPhotoConfigs = photoConfigs;
    }

    public RequestOptions getMapUserImgOption() {
        return mapUserImgOption;
    }

    public void setMapUserImgOption(RequestOptions mapUserImgOption) {
        this.mapUserImgOption = mapUserImgOption;
    }

    /**
     * The map avatar gets the avatar transform and the same placeholder and error image. A stored
     * "user_url_time" above 0 is then applied to both avatar options.
     */
    private void initGlideRequestOption() {
       mapUserImgOption.transform(new AvatarTransform()).placeholder(R.drawable.icon_friend_circle3).error(R.drawable.icon_friend_circle3);
       long urlTime = getSharedPreferences("user", Context.MODE_PRIVATE).getLong("user_url_time", 0);
        if (urlTime > 0) {
            GlideRequestOptionUtil.updateOptions(userImgOption, urlTime);
            GlideRequestOptionUtil.updateOptions(mapUserImgOption, urlTime);
        }
    }

    public String getAccount() {
        return m_account;
    }

    public void setAccount(String account) {
        this.m_account = account;
    }

    public List<RoleEntity> getRoleList() {
        return mRoleList;
    }

    public void setRoleList(List<RoleEntity> mRoleList) {
        this.mRoleList = mRoleList;
    }

    public LocationSensorHub getLocationService() {
        return m_LocationService;
    }

    public List<CloudNode> getCloudNodeList() {
        return mCloudNodeList;
    }

    public void setCloudNodeList(List<CloudNode> mCloudNodeList) {
        this.mCloudNodeList = mCloudNodeList;
    }

    public List<CloudNode> getAnalyseNodeList() {
        return mAnalyseNodeList;
    }

    public void setAnalyseNodeList(List<CloudNode> mAnalyseNodeList) {
        this.mAnalyseNodeList = mAnalyseNodeList;
    }

    public String getAnalyzeTypes() {
        return getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("analyzeType_exchange", "");
    }

    public void setAnalyzeTypes(String analyzeTypes) {
        SharedPreferences.Editor config = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        config.putString("analyzeType_exchange", analyzeTypes);
        config.commit();
    }

    public String getImei() {
        return mImei;
    }

    public List<ImageSourceEntity> getImageSourceList() {
        return mImageSourceList;
    }

    /**
     * A null key gives ""; a key not in the list is returned as it is; a match returns the entry's
     * name, or "" when the name is null. Example: key "x" not listed returns "x".
     */
    public String getImageSourceValueByKey(String key) {
        String value = "";
        if (key != null && mImageSourceList != null) {
            value = key;
            for (ImageSourceEntity entity : mImageSourceList) {
                if (entity.getCode().equals(key)) {
                    value = StringUtil.getString(entity.getName(), "");
                    break;
                }
            }
        }
        return value;
    }


    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public VideoService getVideoService() {
        return videoService;
    }

    public void setVideoService(VideoService videoService) {
        this.videoService = videoService;
    }

    public PubDef.UserAccount getMyAccount() {
        return myAccount;
    }

    public void setMyAccount(PubDef.UserAccount myAccount) {
        this.myAccount = myAccount;
    }

    /**
     * Returns the installed versionName, or null when the package lookup fails.
     */
    public static String getLocalVersion(Context ctx) {
        String localVersion = null;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public LocationOverlay getMyLocationOverlay() {
        return myLocationOverlay != null ? myLocationOverlay : null;
    }

    public void setMyLocationOverlay(LocationOverlay overlay) {
        myLocationOverlay = overlay;
    }

    /**
     * Resolves R.color.red from the app resources on every call.
     */
    public int getColor() {
        return getResources().getColor(R.color.red);
    }

    public boolean isCanContinueSendRequest() {
        return canContinueSendRequest;
    }

    public void setCanContinueSendRequest(boolean canContinueSendRequest) {
        this.canContinueSendRequest = canContinueSendRequest;
    }

    public void setCloudErrorEntity(CloudErrorEntity cloudErrorEntity) {
        this.cloudErrorEntity = cloudErrorEntity;
    }

    public CloudErrorEntity getCloudErrorEntity() {
        return cloudErrorEntity;
    }

    public String getGuid() {
        return mGuid;
    }

    public HelpQuestion getHelpQuestion() {
        return quest;
    }

    public void setHelpQuestion(HelpQuestion helpQuestion) {
        this.quest = helpQuestion;
    }

    public void setPicList(List<QuestionAnswerPic> list) {
        pics = list;
    }

    public List<QuestionAnswerPic> getPics() {
        return pics;
    }

    /**
     * Receives the local "getui.clientId" broadcast and forwards a non-null "clientId" extra to
     * setGetuiClientId; an Intent without it is ignored.
     */
    private class ClientIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String clientId = intent.getStringExtra("clientId");
            if (clientId != null) {
                setGetuiClientId(clientId);
            }
        }
    }
}
