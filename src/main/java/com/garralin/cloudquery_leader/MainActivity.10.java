package com.garralin.cloudquery_leader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.layers.ClassificationVectorLayer;
import com.garralin.mobile.layers.Layer;

import app.log.LogUtils2;
import maptype.MapTypeUtil;
import app.db2.TaskDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener, ViewTreeObserver.OnGlobalLayoutListener
{
    private CapMapView mapView;
    private SurveyApp surveyApp;
    private boolean loaded = false;
    private boolean refreshing = false;
    private io.reactivex.disposables.a_2 disposable;
    private PubDef.GwLoginInfo loginInfo;
    private List<TaskBiz> taskBizList;
    private List<TaskPrj> taskPrjList;
    private List<LandGradeEntity> landGradeList;
    StringBuffer errorLog = new StringBuffer();
    private PubDef.VersionEntity versionEntity;
    Context context;
    public MgrRegistry pageManager;
    private MapMgr mapMgr;
    ViewGroup rootView;
    List<ViewGroup> viewGroups = new ArrayList<>();
    Handler handler;
    private Thread workerThread;
    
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
                        if ((mode2d_0 && !mode2d) || (!mode2d_0 && mode2d)) {
                            layer1.set2dMode(mode2d);
                            mapView.getMapRenderer().requestRedraw();
                        }
                    }
                }
            }
        }
    }
    
    class DownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineTips();
            autoLogin();
        }
    }
    
    class CloudCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                if (wkt != null && surveyApp!=null) {
                    if (!surveyApp.isOnlineLogin()) {
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                        return;
                    }
                    if (mapMgr!=null) {
                        mapMgr.addNewCloudQuery(wkt);
                    }
                }
            }
        }
    }
    
    class TaskLayerRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ArrayList<String> taskTypeList = intent.getStringArrayListExtra("taskTypes");
                if (taskTypeList != null) {
                    for (String taskType : taskTypeList) {
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }
    
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int request_code = intent.getIntExtra("request_code", -9876);
            int result_code = intent.getIntExtra("result_code", -9876);
            if (request_code != -9876 && result_code != -9876) {
                onActivityResult(request_code, result_code, intent);
            }
        }
    }
    
    class BackButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //页面管理器
            BaseLayout baseLayout = pageManager.getTopPage();
            //如果顶部是快照
            if (baseLayout instanceof SnapDetailMgr)
            {
                ((SnapDetailMgr)baseLayout).snapBackBtnClick();
            }
            else {
                pageManager.getTopPage().backBtnClick();
            }
        }
    }
    
    private int lastFrame;
    private boolean confirmed;
    long lastLoadTime;
    
    /**
     * 自动登录
     */
    public void autoLogin()
    {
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
                                    SharedPreferences userInfo = getSharedPreferences("user", 0);
                                    loginInfo = new PubDef.GwLoginInfo();
                                    loginInfo.longMode = userInfo.getInt("loginmode_2.13", 0);
                                    loginInfo.tel = userInfo.getString("phone_num", "");
                                    loginInfo.token = userInfo.getString("login_app_token", "");
                                    loginInfo.loginName = userInfo.getString("loginname", "");
                                    loginInfo.passWord = userInfo.getString("password", "");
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
}
