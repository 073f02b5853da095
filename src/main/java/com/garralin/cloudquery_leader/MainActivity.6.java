package com.garralin.cloudquery_leader;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GsTdtServiceBean;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SdImgServiceBean;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.TerrainTileLayer;
import com.garralin.mobile.projections.Projection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.log.LogUtils2;
import app.db2.TaskDao;

public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    int mapMode;
    //消息数量
    int messageCount;
    ViewGroup rootView;
    public PageManager pageManager;

    long lastLoadTime;
    private Handler mainHandler;
    private DownloadBroadcastReceiver downloadReceiver;
    private MessageReceiver newMsgReceiver;
    private MapTypeReceiver mapTypeReceiver;
    private BackButtonReceiver backPressReceiver;
    private CloudCallReceiver cloudCallReceiver;
    private MsgRefreshReceiver msgRefreshReceiver;
    private CapMapView mapView;
    private SurveyApp surveyApp;
    private MapMgr mapMgr;
    private boolean loaded = false;
    StringBuffer errorLog = new StringBuffer();
    Runnable cloudQueryTask;

    public static boolean firstLaunch = true;
    public  static int launchCount;
    private PubDef.VersionEntity versionEntity;
    private List<TaskBiz> taskBizList;
    private List<TaskPrj> taskPrjList;
    private List<LandGradeEntity> landGradeList;
    private PubDef.GwLoginInfo loginInfo;

    private Handler uiHandler;
    private int pendingAction;


    private List<SdImgServiceBean> sdImgServices;
    private List<GsTdtServiceBean> gsTdtServices;

    private int lastFrame;

    private boolean refreshing = false;

    Runnable keepAliveTask;


    Runnable locateTask;
    Handler handler;
    Context context;
    private io.reactivex.disposables.a_2 disposable;

    private void showIntroPopup(View view) {
        // The intro shows until the confirm button stores false. The default of true shows it on
        // first launch.
        Boolean aBoolean = (Boolean) SharedPrefrencesUtil.getData(this,"FRISTACTION","fristMain",true);
        if(aBoolean){

            View inflate = LayoutInflater.from(context).inflate(com.garralin.cloudquery_gansu.R.layout.layout_introduce_mian, null);
            ImageView iv_intro_confirm = inflate.findViewById(com.garralin.cloudquery_gansu.R.id.iv_intro_confirm);
            //指定所有的宽高
            PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);

            // Tapping the backdrop only dismisses the popup, so the intro appears again next time.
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
     * Counts one more message batch and adds its item count to the running total. The counter
     * value after the increment is what gets passed on, and the time falls back to the current
     * time when radio.time does not parse.
     */
    final void accumulateMessage(final PubDef.GwMessage radio) {
        int i = ++mapMode;
        messageCount += radio.count;


        onSyncResult(i, radio.bizId, StringUtil.getLong(radio.time, System.currentTimeMillis()));
    }

    //处理登陆结果
    private void handleLoginResult() {
        if (!loaded) {
            Intent intent;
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
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                intent = new Intent(context, LoginActivity.class);
            } else {
                // Any other text keeps the user on this screen. The password-change check runs
                // only when the message mentions an expired password. The early return keeps
                // refreshOfflineTips from running twice.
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
            // Online login succeeded, so errorLog now holds the login result handed to
            // updateUserInfo.
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            String userName = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
            surveyApp.setUserName(userName);
            loginNim();
            UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), errorLog);

            deleteSyncedGalleryRecords();

        }
        refreshOfflineTips();
        confirmed = false;
    }

    private boolean confirmed;

    /**
     * Server sync runs only when there is a network and the login was online, and it runs on a
     * worker thread. Both paths end in checkRegionDataUpdate. Offline, it runs at once on the
     * calling thread. Online, it runs on the UI thread after every fetch.
     */
    private void syncAllData() {
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorLog)) {

                        // The biz table is cleared before the fresh list is validated. A failed
                        // clear is only logged, and the sync carries on.
                        if (!TaskDao.getInstance(context).clearBizs(errorLog)) {
                            Log.e("haha", "清空业务表数据失败: " + errorLog);
                        }

                        if (CollectionUtil.isNotEmpty(taskBizList)) {
                            TaskDao.getInstance(context).validateTaskBizList(taskBizList, errorLog);
                            for (TaskBiz biz : taskBizList) {
                                TaskLoadRecord record = TaskDao.getInstance(context).getBizLastLoadRecord(biz.getId(), errorLog);
                                // Restores the last recorded load time for each biz, skipping
                                // records with time 0 or less.
                                if (record != null && record.getTime() > 0) {
                                    TaskDao.getInstance(context).updateBizLoadTime(biz.getId(), record.getTime(), errorLog);
                                }

                                // 业务"1"存在旧图集数据时进行处理，处理后结束遍历
                                if ("1".equals(biz.getId())) {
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
                                    // The loop stops at biz "1" whether or not old gallery data
                                    // existed. Bizs listed after it do not get their load time
                                    // restored.
                                    break;
                                }
                            }
                        }
                    }

                    if (surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorLog)) {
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
                    // A result of 0 leaves the current autoLoadNum in place.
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
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            List<BizRoot> bizRoots = new ArrayList<>();
            TaskBiz ybrw = TaskDao.getInstance(getApplicationContext()).getTaskBiz("6", errorLog);
            if (ybrw != null) {
                ybrw.setOrder((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", "6", 999));
                // A negative or missing order becomes 999, which puts that biz last. Orders
                // therefore lie in 0..999, so the subtraction in the comparator cannot overflow.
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
                    return o1.getOrder() - o2.getOrder();
                }
            });
            for (BizRoot br : bizRoots) {
                // Only ybrw is ever added as a TaskBiz, so this branch always checks biz "6".
                if (br instanceof TaskBiz) {
                    if (ybrw == null) continue;
                    int count = TaskDao.getInstance(getApplicationContext()).countDczfWtj(errorLog);
                    if (count > 9) {
                        showUnsubmittedTubanDialog("6", ybrw.getName(), null, null);
                        return;
                    }
                } else if (br instanceof LownerConfigInfo) {
                    LownerConfigInfo config = (LownerConfigInfo) br;
                    // A config task is skipped when it has no local db path, no task info, no
                    // table name or no fields. Only the first ConfigTaskInfo is used.
                    if (TextUtils.isEmpty(config.locaDbpath)) continue;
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
                    // The count uses tubans with status 3 or 5. The first match is handed to the
                    // dialog.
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
     * This runs the network request on the calling thread, so use fetchMessagesAsync from the UI.
     * With accord set, a null region-time JSON means no request at all.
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
                // Drops messages that are already stored and handled. The rest are sorted and
                // loaded only if saving them succeeds.
                if (!UserDbManager.getInstance(context).isMessageExistAndHandled(gm.id, errorLog)) {
                    whetherRepeat.add(gm);
                }
            }
            if (CollectionUtil.isNotEmpty(whetherRepeat) && UserDbManager.getInstance(context).saveTextMessage(whetherRepeat, errorLog)) {
                sortAndLoadMessages(whetherRepeat);
            }

        }

    }

    public int getMapType() {
        if (mapMgr != null) {
            return mapMgr.getCurMapType();
        }
        // 1 is returned when mapMgr does not exist yet.
        return 1;
    }

    public void fetchMessagesAsync(final String bizType, final boolean accord) {
        // Returns without any feedback when the login is offline, there is no network, or bizType
        // is empty.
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
     * Last step of the permission chain: camera, then microphone, then the battery optimization
     * request. A denial at any step shows a toast and stops the chain.
     */
    @Permission(requestCode = 122, value = Manifest.permission.RECORD_AUDIO)
    public void onRecordAudioPermitted() {
        if (!Boolean.valueOf(androidx.core.content.e_2.b(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "请在设置中打开麦克风权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
            return;
        }

        requestIgnoreBatteryOptimization();


    }

    @Permission(requestCode = 123, value = Manifest.permission.CAMERA)
    public void onCameraPermitted() {
        if (!Boolean.valueOf(androidx.core.content.e_2.b(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "请在设置中打开拍照权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
            return;
        }
        onRecordAudioPermitted();
    }


    public void loadGsTdtServices() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The fetch runs on a worker thread. The map is updated on the UI thread and only
                // when the fetch succeeded.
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

    public void loadImgServices() {
        List<SdImgServiceBean> serverTdts = new ArrayList<SdImgServiceBean>();
        MapPos mapPosFocus = mapView.getFocusPos();
        // The server is queried by the converted map focus and the zoom rounded to the nearest
        // level (12.6 becomes 13).
        MapPos pos84 = PubDef.getPos84FromPosOnMap(getBaseProjection2(), mapPosFocus);
        if (surveyApp.getSurveyLogic().getImgServiceList(serverTdts, pos84.getX(),
                pos84.getY(), (int) (Math.round(mapView.getZoom())), errorLog)) {
            // A failed or empty reply keeps the previous sdImgServices. The list is cleared only
            // when new entries arrive.
            if (CollectionUtil.isNotEmpty(serverTdts)) {
                sdImgServices.clear();
                for (SdImgServiceBean imgServiceBean : serverTdts) {
                    if (!TextUtils.isEmpty(imgServiceBean.getUrl())) {
                        imgServiceBean.setShowText();
                        // An entry is preselected when its URL is a prefix of
                        // Common.Url_Satellite_Wgs84. Entries without a URL are dropped.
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
     * Returns null until mapView exists. getTerrainLayer2 does the same until mapMgr exists.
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

    public void hideBottomBar() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    @Permission(requestCode =110, value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    //打开云查询
    public void addNewCloudQuery(boolean isTool, int q_type, boolean checkSDcard) {
        // Cloud query needs an online login and a live network, and each failure shows its own
        // toast.
        if (!surveyApp.isOnlineLogin()) {
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
        } else if (ConnectUtil.isNetworkConnected(context)) {
            // Open POI, Gaode, sub and cloud-draw panels are backed out before the new cloud query
            // layout is shown. A POI list that is still visible also backs out the Gaode panel.
            if (pageManager.getGPoiResultListMgr().isActive()) {
                pageManager.getGPoiResultListMgr().backBtnClick();
            }
            if (pageManager.getGPoiResultListMgr().isVisible()) {
                pageManager.getGPoiResultListMgr().backBtnClick();
                pageManager.getGaodePoiPanel().backBtnClick();
            }
            if (pageManager.getGaodePoiPanel().isActive()) {
                pageManager.getGaodePoiPanel().backBtnClick();
            }
            if (pageManager.getSubPanel().isActive()) {
                pageManager.getSubPanel().backBtnClick();
            }
            if (pageManager.getCloudDraw().isLayoutInStack()) {
                pageManager.getCloudDraw().backBtnClick();
            }
            pageManager.getNewCloudMgr().showLayout();
            // Mode 2 opens the query as a tool, and mode 1 opens a normal query.
            if (isTool) {

                pageManager.getNewCloudMgr().setData(2, q_type, checkSDcard);
                return;
            }
            pageManager.getNewCloudMgr().setData(1, q_type, checkSDcard);
        } else {
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");

        }
    }
}
