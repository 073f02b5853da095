package com.garralin.cloudquery_leader;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr2;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.CloudServiceListActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 程序主入口
 */
public class MainActivity extends AppCompatActivity implements
        MapMgr.OnMapMgrListener,
        ViewTreeObserver.OnGlobalLayoutListener
{
    private SurveyApp surveyApp;
    private BiggerView bigView;
    /**
     * 当前打开的图斑信息
     */
    private TaskDczfTb currentDczfTb;
    /**
     * 单图斑任务DF
     */
    private TaskDczfPrj currentDczfPrj;
    /**
     * 配置化任务
     */
    private ConfigTaskInfo configTaskInfo;
    /**
     * 配置化图斑
     */
    private ConfigTaskTuban configTaskTuban;

    /** 为false时收藏点正在同步 */
    public static boolean firstLaunch = true;
    /** 屏幕密度dpi */
    public static int launchCount = 0;
    private boolean cloudEnabled = false;
    private int counter = 0;
    int keyboardHeight;

    Context context;
    ViewGroup rootView;
    private CapMapView mapView;
    List<ViewGroup> viewGroups = new ArrayList<ViewGroup>();
    private ViewGroup contentView;
    public LayerStackManager pageManager;
    private MapMgr mapMgr;
    private MsgRefreshReceiver msgRefreshReceiver;
    private MainReceiver newMsgReceiver;
    private EmptyReceiver emptyReceiver;
    private LocationStateReceiver locationStateReceiver;
    private TaskLayerRefreshReceiver cloudResultReceiver;
    private BackButtonReceiver backPressReceiver;
    private CloudCallReceiver cloudCallReceiver;
    private DownloadBroadcastReceiver downloadReceiver;
    private ActivityResultReceiver activityResultReceiver;

    Runnable contentRefreshRunnable;
    Runnable cloudQueryTask;
    private ProgressDialog progressDialog;

    private FrameLayout frameLayout;
    /** 最后一次点击返回按钮的时间 */
    long lastClickTime = 0;
    private int lastLayoutHeight = 0;

    /**
     * 传递信息
     */
    private boolean fromIntent = false;
    private String cloudId;
    private Gallery gallery;
    private boolean dataReady;
    private String msgId;
    private Personal chatPerson;
    private int chatType;
    private WorkGroup currentWorkGroup;

    private InterestBean interestBean;
    private boolean fromInterest;

    private io.reactivex.disposables.a_2 disposable;



    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        surveyApp = (SurveyApp) getApplication();
        String roleId = surveyApp.getRoleId();
        // Only this role id gets FLAG_SECURE, which keeps the window out of screenshots, screen
        // recordings and the recent-apps thumbnail.
        if ("10007".equals(roleId))
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        MapView.registerLicense("YOUR_MAP_LICENSE_KEY", getApplicationContext());
        setContentView(R.layout.activity_main);

        //获取屏幕大小 计算地图dpi
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // launchCount is static and receives the display densityDpi here, so it is only meaningful
        // once a MainActivity has been created.
        launchCount = dm2.densityDpi;

        ActivityCollector.addActivity(this);
        context = this;
        surveyApp.setCanContinueSendRequest(true);
        // Message ids marked as in progress by an earlier session are dropped on every create, so
        // none stay blocked.
        surveyApp.getHandlingDczfMsgIds().clear();
        enableFileUriExposure();
        disposable = new io.reactivex.disposables.a_2();
        cloudEnabled = DensityUtil.hasNavBar(context);
        counter = DensityUtil.getNavigationBarHeight(context);

        if(surveyApp.getMyAccount()!=null) {
            // Stored centre values must be floats, because the result is cast to Float. 0.0f is
            // used when nothing is stored.
            surveyApp.getMyAccount().dCenterLat=(Float) SharedPrefrencesUtil.getData(context, "user", "lat",0.0f);
            surveyApp.getMyAccount().dCenterLon=(Float) SharedPrefrencesUtil.getData(context, "user", "lon",0.0f);
        }

        bigView = (BiggerView)findViewById(R.id.iv_big);
        mapView = (CapMapView)findViewById(R.id.map_view);
        mapView.setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(final Bitmap bitmap) {
                // The capture callback may arrive off the main thread, and views must be touched
                // only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bigView.setBitmap(bitmap);
                    }
                });
            }
        });
        if (Common.IS_WGS84) {
            // The base projection is set before the layer style is loaded, so layers are built in
            // WGS84 when Common.IS_WGS84 is on.
            mapView.getOptions().setBaseProjection(new EPSG4326());
        }

        String appPath = PubDef.APP_PATH;
        // Both JSON files are copied out of the assets first, because setLayersStyle reads them
        // from APP_PATH by file path.
        PubDef.exportAssetFile(context, appPath, "serverinfo_osm.json");
        PubDef.exportAssetFile(context, appPath, "style_osm.json");
        mapView.getLayers().setLayersStyle(appPath + File.separator
                + "serverinfo_osm.json", appPath
                + File.separator + "style_osm.json", "", true);
        mapView.getLayers().setResourceRootPath(appPath + File.separator, "");

        contentView = (ViewGroup) findViewById(R.id.ui_container);
        rootView = (ViewGroup) findViewById(R.id.map);
        pageManager = new LayerStackManager(this, contentView);
        mapMgr = new MapMgr(this, rootView);
        mapMgr.setOnMapMgrListener(this);
        // viewGroups always keeps rootView at index 0. The last entry is the visible one, and size
        // 1 means only the map is showing.
        viewGroups.add(rootView);
        // State 6 is also restored in onBackPressed when the stack drops back to the map, and
        // saved as SP_LAST_MGR on exit.
        mapMgr.setStateShow(6);

        // Android 10 (Q) added a separate background-location permission, so the background
        // overlay is only set up from Q on. Any setup failure is rethrown and stops onCreate.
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
        surveyApp.setContentView(frameLayout);

        //监听界面布局绘制变化
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        boolean isPwdExpired = checkPasswordChangeRequired();
        if (isPwdExpired) {
            // With an expired password, the account check, the sync default, the permission checks
            // and the SDK init are all skipped.
            return;
        }

        checkAccountProsecuted();

        // The default "3" is written only when no value exists, so a value the user already chose
        // is kept.
        if (TextUtils.isEmpty(SharedPrefUtil.getString("tbStatusSync"))) {
            SharedPrefUtil.putString("tbStatusSync", "3");
        }

        checkPermissions();

        initMitavanSdk();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        release();

        // Receivers can still be null here, for example when onCreate returned early.
        // Unregistering one that was never registered throws IllegalArgumentException, and nulling
        // each field stops a second unregister.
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
    }

    @Override
    public void onBackPressed()
    {
        if(surveyApp.isVideo()){
            return;
        }
        // The video player gets the back press first. While it is playing, the press goes no
        // further.
        if (NiceVideoPlayerManager.instance().onBackPressd())
        {//视频播放时正常退出状态
            return;
        }
        if (pageManager.isTopPageVisible())
        {
            BaseLayout currentLayout = pageManager.getTopPage();
            // fromIntent gates every alternative. A detail page opened from chat or the
            // cloud-service list, with its data present, returns to the activity that opened it.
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
                // dataReady chooses the caller: the cloud-service list when true, otherwise the
                // chat with the saved type, person and group.
                if (dataReady) {
                    CloudServiceListActivity.startFrom(context, currentWorkGroup, true);
                } else {
                    ChatActivity.startFrom(context, chatType, chatPerson, currentWorkGroup, true);
                }
                // The passed-in state is cleared so the next back press takes the normal path.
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
                // A page opened from an interest group returns to InterestGroupDetailActivity with
                // the same bean.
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
                    if(pageManager.getPages().size()==0){
                        rootView.setVisibility(View.VISIBLE);
                        showDefaultLayout();
                    }
                }
                // Snap and config-task detail pages need snapBackBtnClick instead of backBtnClick.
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
                // After the page closes, the map is shown again if no page and no extra view group
                // is left.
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

            // Two presses within 1500 ms exit the app. For example, a press at 10000 then 11200
            // gives 1200 and exits. Pressing at 11600 instead gives 1600, so the toast shows again
            // and 11600 becomes the new reference.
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
                // State 6 is saved as the last manager, then System.exit ends the whole process,
                // not only this activity.
                SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 6);
                finish();
                release();
                System.exit(-1);
            }
        }
        else
        {
            // This pops the top view group and reveals the one under it. The size is at least 2
            // here, so an entry always remains.
            viewGroups.get(viewGroups.size() - 1).setVisibility(View.GONE);
            viewGroups.remove(viewGroups.size() - 1);
            viewGroups.get(viewGroups.size() - 1).setVisibility(View.VISIBLE);

            if (viewGroups.size() == 1)
            {
                mapMgr.setStateShow(6);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        View rootView = frameLayout.getRootView();
        int rootHeight = rootView.getHeight();
        int height = frameLayout.getHeight();
        // Only the change is forwarded to the top page. The first layout starts from 0, so the
        // full height is passed once. Later, for example, 1920 to 1200 when the keyboard opens
        // gives -720.
        if(lastLayoutHeight!=height){
            int heightChange = height - lastLayoutHeight;
            lastLayoutHeight = height;
            if (pageManager.isTopPageVisible()) {
                BaseLayout topPage = pageManager.getTopPage();
                topPage.onContentLayoutHeightChange(heightChange);
            }
        }
    }

    class EmptyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    }

    /**
     * The sender passes request and result codes as extras. -9876 marks a missing one, and the
     * broadcast is dropped unless both are present.
     */
    class ActivityResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            int request = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if (request == -9876) {
                return;
            }

            if (resultCode == -9876) {
                return;
            }

            // The broadcast intent itself becomes the data intent of onActivityResult.
            MainActivity.this.onActivityResult(request, resultCode, intent);
        }
    }

    /** 消息总数通知 */
    class MsgRefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The daily task list refreshes only while it is in the stack, and the user page only
            // while it is visible.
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
     * 模拟返回事件
     */
    class BackButtonReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            BaseLayout currentLayout = pageManager.getTopPage();
            // Broadcast back presses follow the same split as onBackPressed. Snap detail pages
            // need snapBackBtnClick.
            if (currentLayout instanceof SnapDetailMgr) {
                SnapDetailMgr snap = (SnapDetailMgr) currentLayout;
                snap.snapBackBtnClick();
            } else {
                pageManager.getTopPage().backBtnClick();
            }
        }
    }

    /**
     * 刷新图层数据
     */
    class TaskLayerRefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null) {
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                if (taskTypes != null) {
                    // Each task type in the list is refreshed on its own. A missing list is
                    // ignored.
                    for (String taskType : taskTypes) {
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }


    /**
     * 接收云查询图形，新建云查询请求
     */
    class CloudCallReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                // A shape arrives as WKT under "cloud_shape_wkt". A new cloud query is added only
                // while logged in online, otherwise a toast is shown.
                if (wkt != null && surveyApp != null) {
                    if (surveyApp.isOnlineLogin()){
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
     * 更新离线数据状态
     */
    class DownloadBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The offline tips are refreshed before autoLogin runs.
            refreshOfflineTips();
            autoLogin();
        }
    }

    @Override
    public void onIntersetClick() {
        // Per the firstLaunch field, false means favourite points are still syncing, so the cloud
        // draw page opens only when it is true.
        if (!firstLaunch) {
            Toast.makeText(context, "收藏点正在同步，请稍后点击！", Toast.LENGTH_SHORT).show();
        } else {
            pageManager.getCloudDraw().showLayout();
        }
    }
}
