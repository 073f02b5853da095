/*
 * Runs app startup from launch to the first real screen: a first-run privacy page, a server
 * version check with an optional APK update, a scan for mock-location apps, then online login,
 * offline login or the login screen. The steps chain through callbacks. onStart reaches
 * checkVersionFromServer, whose thread posts message 13 so checkUpdateAndContinue can call
 * startLocationCheck. The scan thread returns via onInventedLocationsChecked to loginOrNavigate,
 * and the login thread returns via message 1 to navigateAfterLogin. Worker threads and the main
 * thread share resultMessage, loginSucceeded and surveyApp. Any wkt value from the launch URI is
 * forwarded to whichever screen opens next.
 */
package com.garralin.cloudquery_leader;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.app.AppInfo;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.view.WebViewDialog;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.mobile.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import app.db.MissionDbManager2;
import app.log.LogUtils2;
import app.widget.BasePagerAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SplashActivity extends Activity {
    /**
     * Application object, cast in initViews; it holds the login state, account, OSS settings and
     * node lists that later steps fill in.
     */
    private SurveyApp surveyApp;

    /**
     * Set to this activity in onCreate before initViews runs, because initViews and every
     * preference read use it.
     */
    private Context context;
    /**
     * Shared out-parameter: server and database calls append error or status text to it from
     * worker threads, and navigateAfterLogin branches on its whole text. StringBuffer is
     * synchronized, so appends from different threads do not interleave within one call.
     */
    private StringBuffer resultMessage = new StringBuffer();
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
    /**
     * Written by the login thread and read on the main thread only after message 1 arrives.
     */
    private boolean loginSucceeded = false;
    /**
     * Cleared and handed to the login call, which fills it as an out-list.
     */
    private List<PubDef.AreaEntity> appList = new ArrayList<>();
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();
    /**
     * Built from saved preferences in loginOrNavigate just before the login thread starts;
     * loginRunnable passes it to the login call.
     */
    private PubDef.GwLoginInfo gwLoginInfo;

    private int splashDelay = 1500;
    private ProgressDialog progressDialog;

    //登录相关
    private View redBg;
    /**
     * Only one of the two backgrounds is shown, chosen by Common.IS_RED_BG in initViews.
     */
    private View blueBg;
    private TextView vesion;
    private RelativeLayout vpParent;
    private TextView fiveDaySkip;
    private ViewPager vp;
    private ImageView logo;
    private ImageView loadingImage;
    private TextView skip;
    /**
     * Full-screen logging-in overlay; its touch listener consumes every touch, so the views under
     * it cannot be tapped while it is visible.
     */
    private View logining;
    private TextView skipNum;
    private List<Integer> iamges = new ArrayList<>();
    /**
     * Seconds shown on the overlay; reset to 0 when the overlay appears and raised by one each
     * second by countDown.
     */
    private int time = 0;
    private BasePagerAdapter<Integer> adapter;
    private boolean clickSkip = false;
    /**
     * Set once the update dialog reports dismissal; the skip button then does not start another
     * location check.
     */
    private boolean updateDismiss = false;//升级框也关闭了

    //跳转wkt：
    private String wkt = null;
    //只执行一次登录跳转
    private boolean isJump=false;

    //初始化app
    private boolean isInit = false;

    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float lastX = 0.0f;
    private float lastY = 0.0f;

    /**
     * Privacy-statement dialog shown on first run, kept as a field so onPause can dismiss it.
     */
    private WebViewDialog dialogs;


    /**
     * Callback from the scan thread, so it moves to the UI thread before touching dialogs. A
     * non-empty list stops startup with the warning dialog. An empty list continues to login, and
     * an empty list is also what every server failure in the scan produces.
     */
    public void onInventedLocationsChecked(List<AppInfo> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is only touched while the activity is not finishing.
                if(!SplashActivity.this.isFinishing()){
                    if(progressDialog != null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                if(CollectionUtil.isNotEmpty(list)){
                    showInventedLocationDialog(list);
                } else {
                   loginOrNavigate();
                }
            }
        });
    }

    /**
     * Shows a red warning naming the detected apps, which outside touches cannot close. Every way
     * out of it finishes the splash activity, so startup stops here.
     */
    private void showInventedLocationDialog(List<AppInfo> list ){
        // Joins display names with "、" and skips blank ones: the names "A", "" and "B" give "A、B".
        StringBuffer sb = new StringBuffer();
        for(AppInfo appInfo:list) {
            String apkname = appInfo.getApkname();
            if(!TextUtils.isEmpty(apkname)){
                if(sb.length()>0){
                    sb.append("、");
                }
                sb.append(apkname);
            }
        }
        // The same join over package names; this string is only persisted, never shown.
        StringBuffer packageStr=new StringBuffer();
        for(AppInfo appInfo:list) {
            String name=appInfo.getPackagename();
            if(!TextUtils.isEmpty(name)){
                if(packageStr.length()>0){
                    packageStr.append("、");
                }
                packageStr.append(name);
            }
        }


        // With no display names at all, the message leaves out the parenthesised list.
        String text="";
        if(sb.length()>0){
           text="检测到您的手机安装了虚拟定位软件("+sb+")，请立刻卸载！";
        }else{
            text="检测到您的手机安装了虚拟定位软件，请立刻卸载！";
        }

        SpannableString spannableText = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // One span over the whole text colours the entire message red.
        spannableText.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TwoButtonDialog dialog = new TwoButtonDialog(context, null, spannableText);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Widens the dialog to the full display width of the top activity tracked by
        // ActivityCollector.
        layoutParams.width = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(layoutParams);
        // The left button gets empty text; only the exit button carries a label.
        dialog.setLeftButtonText("");
        dialog.setRightButtonText("退出");
        dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick() {
                // Records the detection in the "user" preferences (flag, names, packages) before
                // exiting. It uses commit, so the write has finished before finish runs.
                SharedPreferences sharedPreferences = context.getSharedPreferences("user", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isInventedLocation", true);
                editor.putString("InventedLocationname", sb.toString());
                editor.putString("InventedLocationname_package", packageStr.toString());
                editor.commit();
                dialog.dismiss();
                SplashActivity.this.finish();
            }
        });


        // Also finishes on any dismissal, so closing the dialog by any route ends the activity,
        // not only the exit button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * Starts the mock-location scan. It shows a progress dialog, then on a worker thread resolves
     * the server address, downloads the list of mock-location apps to look for and matches it
     * against this device.
     */
    private void checkInventedLocations() {
        // The dialog is normally created by initViews; this covers the case where it is still
        // null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.Theme_AppCompat_DayNight_Dialog);
            progressDialog.setTitle("虚拟定位检测中…");
        }
        if (!isFinishing()) {
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo>  list = new ArrayList<>();
                // First tries to resolve the app server for the fixed area and product ids. On
                // failure it falls back to the cached serverurl, but only when the cached
                // productid matches the current one. Any failed fallback step reports an empty
                // list, which lets startup continue.
                boolean isappInfoSuc = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, resultMessage);
                if(!isappInfoSuc){

                    String productid=(String) SharedPrefrencesUtil.getData(context, "user", "productid", "");
                    if(!productid.equals(Common.PRODUCT_ID)){
                        onInventedLocationsChecked(list);
                        return;
                    }

                    String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
                    if(TextUtils.isEmpty(serverurl)){
                        onInventedLocationsChecked(list);
                        return;
                    }

                    boolean succ = surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, resultMessage);
                    if(!succ){
                        onInventedLocationsChecked(list);
                        return;
                    }
                }
                // The server call fills mAppList with the packages to look for; the two finders
                // then check which of them are present.
                ArrayList<AppInfo> mAppList = new ArrayList<>();
                List<AppInfo> launcherApps = new ArrayList<>();
                List<AppInfo> runningApps = new ArrayList<>();
                boolean isSuc = surveyApp.getSurveyLogic().getInventedLocationAppList(mAppList,
                        resultMessage);
                if (isSuc) {
                    //1.应用已安装且有启动器图标（LAUNCHER标志）通过PackageManager获取。
                    launcherApps = findLauncherApps(mAppList);
                    //根据maps文件找出正在运行并且有加载该包名相应类库的应用程序
                    runningApps = findRunningAppsFromMaps(mAppList);
                    //合并list
                    list.addAll(launcherApps);
                    // Adds the running apps that the launcher query did not already find. flag is
                    // recomputed for each running app and ends true only if some package in list
                    // matched. Example: maps yields package X three times and the launcher found
                    // nothing. The first X is added, and the next two match it and are skipped.
                    boolean flag = false;
                    for (AppInfo i : runningApps) {
                        for (AppInfo j : list) {
                            if (i.getPackagename().equals(j.getPackagename())) {
                                flag = true;
                                break;
                            }
                            flag = false;
                        }
                        if (!flag) {
                            list.add(i);
                        }
                    }
                }

                // Reached both on success and after a failed list download; in the latter case
                // list is still empty.
                onInventedLocationsChecked(list);
            }
        }).start();



    }

    //        1.应用已安装且有启动器图标（LAUNCHER标志）
    private List<AppInfo> findLauncherApps(List<AppInfo> appInfoList) {
        // Returns the entries of appInfoList whose package has a launcher activity, filling in
        // each entry's display name from that activity's label.
        List<AppInfo> apps = new ArrayList<>();

        // 设置启动器类型的Intent过滤器
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // ACTION_MAIN with CATEGORY_LAUNCHER matches activities that appear in the home-screen
        // launcher.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // 获取所有具有启动器标志的应用程序
        List<ResolveInfo> launchableApps =
                getPackageManager().queryIntentActivities(intent, 0);

        // 遍历启动器类型的应用程序列表
        for (ResolveInfo eachApp : launchableApps) {
            // 获取当前应用程序的包名和应用程序名称
            String appName = eachApp.activityInfo.packageName;
            // The label overwrites the entry's apkname in place, so the same AppInfo objects later
            // feed the warning text.
            CharSequence appLabel = eachApp.activityInfo.loadLabel(getPackageManager());

            // 检查appInfoList中是否存在该应用
            for (AppInfo appInfo : appInfoList) {
                if (appName.equals(appInfo.getPackagename())) {
                    // 将应用程序信息添加到列表中
                    appInfo.setApkname(appLabel.toString());
                    apps.add(appInfo);
                    // A package with more than one launcher activity is matched once per activity.
                    break; // 找到后跳出内部循环
                }
            }
        }
        return apps;
    }


    //正在运行
    private List<AppInfo> findRunningAppsFromMaps(List<AppInfo> list) {
        // Scans this process's own memory map, one mapped region per line, for lines that contain
        // a watched package name, such as a library path under that package.
        List<AppInfo> runApps = new ArrayList<>();
        String mapsPath = "/proc/self/maps";

        BufferedReader reader = null;
        try {
            // Any exception while reading is swallowed, and the matches gathered so far are
            // returned.
            reader = new BufferedReader(new FileReader(mapsPath));
            String line;

            while ((line = reader.readLine()) != null) {
                // 检查maps文件的每一行是否包含相关包名的类库路径
                for (AppInfo eachApp : list) {
                    String packageName = eachApp.getPackagename();
                    // Empty package names are skipped because every line contains the empty
                    // string.
                    if (!TextUtils.isEmpty(packageName) && line.contains(packageName)) {
                        // An app is added once per matching line, so duplicates are normal; the
                        // merge step in checkInventedLocations removes them.
                        runApps.add(eachApp);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Closes the reader even after an exception; a failure to close is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return runApps;
    }

    /**
     * Online login, run on its own Thread from loginOrNavigate. It always ends by posting message
     * 1, so navigateAfterLogin runs on the main thread whether or not login succeeded.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so the login call starts from an empty out-list.
            appList.clear();
            // The login call sends the app version, gwLoginInfo, the device IMEI and UUID and the
            // account; its outcome code or message lands in resultMessage.
            loginSucceeded = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(SplashActivity.this), surveyApp,
                    gwLoginInfo, PhoneUtil.getIMEI(context),
                    PhoneUtil.getMyUUID(context), null, appList,
                    surveyApp.getMyAccount(), resultMessage);
            //加载一些初始化默认节点(地类图斑及分析节点)
            if (loginSucceeded) {
                // If the saved flag says the push alias was never bound, the app is told to bind
                // it.
                Boolean isBindAlias=(Boolean) SharedPrefrencesUtil.getData(context, "user", "isBindAlias", false);
                if(!isBindAlias){
                    //需要绑定云推送
                    surveyApp.setNeedBindAlias(true);
                }else{
                    surveyApp.setNeedBindAlias(false);
                }

                // 获取UserId
                String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                // The userId is read from preferences rather than from the login result.
                surveyApp.setUserID(userId);
                // 初始化数据库
                surveyApp.initDbManager(resultMessage);

                //oss
                if (surveyApp.getApplyOss() == null) {
                    // Makes sure an OSS holder exists before the call below fills it.
                    surveyApp.setApplyOss(new PubDef.ApplyOss());
                }
                // On success, the fresh OSS bucket and endpoint are cached. On failure, the pair
                // cached by an earlier login is used instead, which may be empty.
                if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(),
                        resultMessage)) {
                    SharedPrefrencesUtil.saveData(context, "user", "oss_bucket",
                            surveyApp.getApplyOss().bucket);
                    SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint",
                            surveyApp.getApplyOss().endpoint);
                } else {
                    surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user",
                            "oss_bucket", "");
                    surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user",
                            "oss_endPoint", "");
                }

                String userImgPath = (String) SharedPrefrencesUtil.getData(context, "user",
                        "user_imgurl", "");
                // The avatar URL is built only when the bucket, the endpoint and the stored image
                // path are all non-empty. It is the scheme, then the bucket, a dot, the endpoint,
                // File.separator and the path. Otherwise both the URL and its cached copy are
                // cleared.
                if (surveyApp.getApplyOss() != null && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket) && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint) && !TextUtils.isEmpty(userImgPath)) {
                    String fullUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + userImgPath;
                    surveyApp.setUserImgUrl(fullUrl);
                    //登录成功把完整的userimgurl缓存到本地
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", fullUrl);
                } else {
                    surveyApp.setUserImgUrl("");
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");

                }

                // Node lists and photo rules come from preferences, not the network, and are
                // loaded here only on success; loginOffline loads them too.
                loadCloudItems();
                loadAnalyseItems();
                loadPhotoConfigs();
            }

            // Sent outside the if, so a failed login still reaches navigateAfterLogin.
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Rebuilds cloud nodes from the cloudItems preference, a JSON array whose elements are each
     * parsed by fastjson into a CloudNode. Nodes are appended without clearing the list first. A
     * malformed array stops the parsing, and nodes already added are kept.
     */
    private void loadCloudItems() {
        String cloudItems=(String)SharedPrefrencesUtil.getData(context, "user", "cloudItems", "");
        if(!TextUtils.isEmpty(cloudItems)){
            try {
                JSONArray jArray=new JSONArray(cloudItems);
                if(jArray.length()>0) {
                    for(int i=0;i<jArray.length();i++) {
                        String nodestring = jArray.getString(i);
                        if(!TextUtils.isEmpty(nodestring)){
                            CloudNode node = JSON.parseObject(nodestring, CloudNode.class);
                            if(node!=null){
                                surveyApp.getCloudNodeList().add(node);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadPhotoConfigs() {
        String photoConfigs=(String)SharedPrefrencesUtil.getData(context, "user", "photoConfigs", "");
        // When nothing is saved, a default of three area bands is used: 0–20, 20–200 and
        // 200–99999. Their photo maximums are 24, 36 and 48, their video maximums 3, 5 and 10, and
        // each has a drone maximum of 999.
        if(TextUtils.isEmpty(photoConfigs)){
            //若未保存,则给个缺省值
            photoConfigs="[{\"areamin\":0,\"areamax\":20,\"photomin\":0,\"photomax\":24,\"videomin\":0,\"videomax\":3,\"dronemin\":0,\"dronemax\":999},"
                    + "{\"areamin\":20,\"areamax\":200,\"photomin\":0,\"photomax\":36,\"videomin\":0,\"videomax\":5,\"dronemin\":0,\"dronemax\":999},"
                    + "{\"areamin\":200,\"areamax\":99999,\"photomin\":0,\"photomax\":48,\"videomin\":0,\"videomax\":10,\"dronemin\":0,\"dronemax\":999}]";
        }

        // Each element is parsed into a PhotoConfig and appended to the app's list; a
        // JSONException drops the remaining elements.
        try {
            JSONArray jsonArray=new JSONArray(photoConfigs);
            if (jsonArray.length()>0) {
                for(int i=0;i<jsonArray.length();i++){
                    String photoString=jsonArray.getString(i);
                    if(!TextUtils.isEmpty(photoString)){
                        PhotoConfig photoConfig=JSON.parseObject(photoString,PhotoConfig.class);
                        if(photoConfig!=null){
                            surveyApp.getPhotoConfigs().add(photoConfig);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same parsing as loadCloudItems, but it reads the analyseItems preference and fills the
     * analysis node list.
     */
    private void loadAnalyseItems() {
        String analyseItems=(String)SharedPrefrencesUtil.getData(context, "user", "analyseItems", "");
        if(!TextUtils.isEmpty(analyseItems)){
            try {
                JSONArray jArray=new JSONArray(analyseItems);
                if(jArray.length()>0){
                    for(int i=0;i<jArray.length();i++){
                        String nodestring=jArray.getString(i);
                        if(!TextUtils.isEmpty(nodestring)){
                            CloudNode node=JSON.parseObject(nodestring,CloudNode.class);
                            if(node!=null){
                                surveyApp.getAnalyseNodeList().add(node);
                            }
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper. Every
     * case therefore runs on the UI thread, which is where worker threads hand control back by
     * message number.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //1登录结束
                case 1:
                    // A running login thread is not stopped by onDestroy and may post this message
                    // afterwards; this check keeps a destroyed activity from navigating.
                    if (!isDestroyed()) {
                        navigateAfterLogin();
                    }
                    break;

                case 2:
                    // Stores taskList through the mission database; a missing database or a failed
                    // sync is only logged.
                    if (MissionDbManager2.getInstance(context) == null
                            || !MissionDbManager2.getInstance(context).syncTasks(taskList,resultMessage)) {
                        LogUtils2.writeCrashLog(context, "保存图层信息失败："+resultMessage);
                    }
                    break;

                case 4:
                    // Stores the app's image-source list; a failure is logged, not shown.
                    if (UserDbManager.getInstance(context) == null
                            || !UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(),
                                resultMessage)) {
                        LogUtils2.writeCrashLog(context, "保存影像数据源信息失败："+resultMessage);
                    }
                    break;

                case 5:
                    // Stores landGradeList in the user database; a failure is logged.
                    if (UserDbManager.getInstance(context) == null
                            || !UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList,
                                resultMessage)) {
                        LogUtils2.writeCrashLog(context, "保存耕地等别标注信息失败："+resultMessage);
                    }
                    break;
                // Posted by the version-check thread whether the check succeeded or not, so
                // startup continues on the main thread.
                case 13:
                    checkUpdateAndContinue();
                    break;
                default:
                    break;
            }
        }
    };
    private volatile boolean isBusy = false;

    /**
     * 登录结束后的跳转
     * 成功进入主界面,失败按返回信息处理
     */
    private void navigateAfterLogin() {
        // A successful online login goes straight to the main screen. Otherwise resultMessage
        // picks the next step. Codes "1" to "6" and the "7" and "0-" prefixes open the login
        // screen, with or without a toast. The two token messages also clear the saved token. A
        // message about an expired password still enters the main screen, and anything else falls
        // back to offline login.
        if (loginSucceeded) {
            StringBuffer resultMsg = new StringBuffer();
            enterMainScreen(resultMsg);
        } else {
            Intent intent = null;
            // "1" marks the user as existing and returns early, since it shows no toast.
            if (resultMessage.toString().equals("1")) {
                // 跳转到登录页面
                intent = new Intent(SplashActivity.this,
                        LoginActivity.class);
                intent.putExtra("userIsExist", true);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
                startActivity(intent);

                finish();
                return;
            } else if (resultMessage.toString().equals("2")) {
                // The toast reads "wrong username or password".
                ToastUtil.showMsg(SplashActivity.this, "用户名或密码错误");
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            } else if (resultMessage.toString().equals("3")) {
                ToastUtil.showMsg(SplashActivity.this, "数据表中该用户没有simid");
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            } else if (resultMessage.toString().equals("4")) {
                ToastUtil.showMsg(SplashActivity.this, "登录账户与设备已绑定，请修改账户信息！");
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            } else if (resultMessage.toString().equals("5")) {
                ToastUtil.showMsg(SplashActivity.this, "该用户已绑定sim卡id");
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            } else if(resultMessage.toString().equals("6")){
                ToastUtil.showMsg(SplashActivity.this, "审核中...");
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            }else if (resultMessage.toString().startsWith("7")) {
                // Shows the server text with "7-" removed: "7-abc" shows "abc". A bare "7" also
                // matches and is shown unchanged.
                ToastUtil.showMsg(SplashActivity.this, resultMessage.toString().replace("7-",""));
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            } else if(resultMessage.toString().startsWith("0-")) {
                // Results with the "0-" prefix open the login screen with userIsExist set and no
                // toast.
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("userIsExist", true);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            }else if(resultMessage.toString().equals("验证码不能为空,且长度必须是6位！")||resultMessage.toString().equals("token已过期")){
                // For these two messages the saved login_token is blanked, so the next start does
                // not reuse it.
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                if(wkt!=null){
                    intent.putExtra("cloud_shape_wkt",wkt);
                }
            }else if(resultMessage.toString().contains("密码")&&resultMessage.toString().contains("过期")){
                // Passes resultMessage on so enterMainScreen can record the expired password.
                enterMainScreen(resultMessage);
                return;
            }else {
                // Any result not matched above leads to login from cached data.
                loginOffline();
                return;
            }

            // Every toast branch ends here. intent is non-null at this point, because each branch
            // that does not set it has already returned.
            startActivity(intent);
            finish();
        }
    }

    //登录中计时
    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Counts up once per second while the overlay is visible and re-posts itself;
            // onDestroy removes it.
            time++;
            skipNum.setText(time + "");
            handler.postDelayed(countDown, 1000);
        }
    };
    /**
     * Set in initViews. When no update is needed, checkUpdateAndContinue starts the location check
     * only if this is true.
     */
    private boolean readyChecked = false;


    /**
     * Hands the update to UpdateApkUtil; it is called once install permission is known.
     */
    private void processUpdate() {
        UpdateApkUtil.processVersion(this, surveyApp);
    }
    /**
     * 登录im
     */
    private void loginNim() {
        // Logs into the NIM SDK with the IM account id and token from the account object. All
        // callbacks are empty, so the result is ignored and never holds up startup.
        String account = surveyApp.getMyAccount().accid;
        String token = surveyApp.getMyAccount().token;
        LoginInfo info = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(info).setCallback(new     RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Marks the app as logged in online and saves the account info. It forwards the first pending
     * NIM notification and any wkt to MainActivity, then closes the splash.
     */
    private void enterMainScreen(StringBuffer resultMsg) {
        surveyApp.setLogin(true);
        surveyApp.setOnlineLogin(true);

        String userName = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
        surveyApp.setUserName(userName);
        if (surveyApp.getApplyOss() == null) {
            surveyApp.setApplyOss(new PubDef.ApplyOss());
        }
        //标记密码过期
        if(resultMsg!=null&&resultMsg.toString().contains("密码已过期")){
            // onCreate reset this flag to 0, so it reflects only the current launch.
            SharedPrefrencesUtil.saveData(context, "user", "pwd_out_of_date", 1);
        }

        loginNim();

        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        Intent callIntent = getIntent();
        // When the app was launched from an IM notification, only the first message of the list is
        // forwarded.
        if (callIntent != null && callIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            ArrayList messages = (ArrayList) callIntent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null && messages.size() > 0) {
                intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) messages.get(0)));
            }

        }

        if(wkt!=null){
            intent.putExtra("cloud_shape_wkt",wkt);
            Log.i("haha", "afterLogin: "+wkt);
        }

        // Saves the account through UserDbManager before leaving; any error text goes into
        // resultMsg.
        UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), resultMsg);

        startActivity(intent);
        finish();
    }

    /**
     * Entry point from onStart after the privacy step; it moves on to the version check.
     */
    private void continueAfterIntro() {
        boolean init = isInit;
        checkVersionFromServer();
    }

    @Permission(requestCode = 200, value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void startLocationCheck() {
        checkInventedLocations();
    }

    /**
     * Runs once, from onCreate. It binds the views, sets up the overlay, the buttons and the
     * pager, and reads the wkt launch data. It then sets isInit and the product constants used by
     * the version check that onStart triggers afterward.
     */
    private void initViews() {
        surveyApp = (SurveyApp) getApplication();

        progressDialog = new ProgressDialog(context, R.style.Theme_AppCompat_DayNight_Dialog);
        String loginname = (String) SharedPrefrencesUtil.getData(context, "user", "loginname", "");
        String username = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
        // Copies username into loginname when only the former is saved, so the auto-login in
        // loginOrNavigate finds a login name.
        if (TextUtils.isEmpty(loginname) && !TextUtils.isEmpty(username)) {
            SharedPrefrencesUtil.saveData(context, "user", "loginname", username);
        }






        blueBg = findViewById(com.garralin.cloudquery_gansu.R.id.activity_splsh_bg_blue);
        redBg = findViewById(com.garralin.cloudquery_gansu.R.id.activity_splsh_bg_red);
        vesion = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.version_num);
        vpParent = (RelativeLayout) findViewById(com.garralin.cloudquery_gansu.R.id.vp_parent);
        fiveDaySkip = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.five_day_skip);
        vp = (ViewPager) findViewById(com.garralin.cloudquery_gansu.R.id.activity_splsh_vp);
        logo = (ImageView) findViewById(com.garralin.cloudquery_gansu.R.id.splash_login);
        loadingImage = (ImageView) findViewById(com.garralin.cloudquery_gansu.R.id.iv_loading);
        skip = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.tv_skip);
        logining = findViewById(com.garralin.cloudquery_gansu.R.id.logining);
        skipNum = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.tv_time_logining);

        logining.setVisibility(View.GONE);
        // Returning true consumes every touch on the overlay.
        logining.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Picks the background and a matching colour for the version text.
        if (Common.IS_RED_BG) {
            redBg.setVisibility(View.VISIBLE);
            blueBg.setVisibility(View.GONE);
            vesion.setTextColor(Color.WHITE);
        } else {
            redBg.setVisibility(View.GONE);
            blueBg.setVisibility(View.VISIBLE);
            vesion.setTextColor(ContextCompat.getColor(context, com.garralin.cloudquery_gansu.R.color.blue));
        }

        // Starts the location check and saves the read time. It then shows the overlay with an
        // empty counter, which starts counting one second later.
        fiveDaySkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要授权
                startLocationCheck();

                SharedPrefrencesUtil.saveData(context, "time", "readTime", System.currentTimeMillis());
                //倒计时 并跳转
                time = 0;
                logining.setVisibility(View.VISIBLE);
                skipNum.setText(time == 0 ? "" : time + "");
                handler.postDelayed(countDown, 1000);
            }
        });

        // The image list is left empty here, and the pager container is hidden while the loading
        // animation runs.
        iamges.clear();
        boolean frist = (boolean) SharedPrefrencesUtil.getData(context, "frist_workmate", "splash", true);
        long time = (long) SharedPrefrencesUtil.getData(context, "time", "readTime", 0L);
        long currentTime = System.currentTimeMillis();
        vesion.setVisibility(View.VISIBLE);
        skip.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        vpParent.setVisibility(View.GONE);
        // Lets checkUpdateAndContinue start the location check when no update is needed.
        readyChecked = true;
        // Tapping the logo starts another location check; isJump in loginOrNavigate keeps the
        // login from running twice.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加虚拟定位检测
                startLocationCheck();
            }
        });
        initViewPager();
        // Reads the wkt value before any intent is built. When MainActivity is already open, it
        // forwards the shape there and opens it directly.
        handleWkt();
        // From here on, checkVersionFromServer may call the server.
        isInit = true;

        // These constants are set here, before onStart runs, so the version and app-server
        // requests use this product id.
        Common.PRODUCT_ID = "gansu-gzpt01";
        Common.VERSION_BETA = "版本: V";

        // The version label is the prefix followed by the installed version name.
        vesion.setText(Common.VERSION_BETA + SurveyApp.getLocalVersion(this));
    }

    /**
     * Builds the pager over iamges. The first page is scaled to fit inside, later pages stretch to
     * fill, and Glide loads each resource id.
     */
    private void initViewPager() {
        //根据加载图片的数量来生成相应的页面内容
        adapter = new BasePagerAdapter<Integer>(iamges) {

            //生成对应ViewPager显示项的View
            @Override
            public View createItemView(int position) {
                ImageView iv = new ImageView(context);
                if (position == 0) {
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Glide.with(context).load(iamges.get(position)).into(iv);
                return iv;
            }
        };

        adapter.setOnItemClickListener(new BasePagerAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                // Tapping any page but the last advances one page. Tapping the last does what
                // fiveDaySkip does: location check, overlay and counter.
                if (position != iamges.size() - 1) {
                    vp.setCurrentItem(position + 1, true);
                } else {
                    //需要授权
                    startLocationCheck();
                    //最后一个时跳转
                    time = 0;
                    logining.setVisibility(View.VISIBLE);
                    skipNum.setText(time == 0 ? "" : time + "");
                    handler.postDelayed(countDown, 1000);
                }
            }
        });
        vp.setAdapter(adapter);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int index) {
                // fiveDaySkip appears only on the first and last pages, and any page selection
                // hides the logo, the version and the skip views.
                if (index == 0 || index == iamges.size() - 1) {
                    fiveDaySkip.setVisibility(View.VISIBLE);
                } else {
                    fiveDaySkip.setVisibility(View.GONE);
                }
                logo.setVisibility(View.GONE);
                vesion.setVisibility(View.INVISIBLE);
                skip.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Returns false so the pager still handles swipes itself.
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the unknown-sources settings page with RESULT_OK resumes the update.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_INSTALL_UNKNOWN_SOURCES) {
            processUpdate();
        }
    }

    /**
     * Request code for that settings page, distinct from the 200 and 201 permission codes.
     */
    private static final int REQUEST_CODE_INSTALL_UNKNOWN_SOURCES = 202;

    private void openInstallSourceSettings() {

        // The package URI opens this app's own unknown-sources setting.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        startActivityForResult(intent, REQUEST_CODE_INSTALL_UNKNOWN_SOURCES);
    }

    /**
     * Registers the activity, resets the password-expired flag for this launch and builds the
     * views; the startup chain itself begins in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.garralin.cloudquery_gansu.R.layout.activity_splash);
        ActivityCollector.addActivity(this);
        context = this;

        // Cleared on each launch, so only this run's login can set it.
        SharedPrefrencesUtil.saveData(SplashActivity.this, "user",
                "pwd_out_of_date", 0);

        initViews();
    }


    private void startLoadingAnimation() {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(this,com.garralin.cloudquery_gansu.R.anim.splash_loading_animation);
        loadingImage.startAnimation(animation);
    }

    /**
     * Dismisses the progress dialog before the window goes away, stops the animation and drops
     * every pending handler task and message. A login or scan thread that is already running keeps
     * going; message 1 is guarded by isDestroyed.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        // 清除加载动画并释放资源
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }

        // 移除回调以避免内存泄漏
        if (loginRunnable != null && handler != null) {
            handler.removeCallbacks(loginRunnable);
        }
        if (countDown != null && handler != null) {
            handler.removeCallbacks(countDown);
        }

        // 清除Handler中的所有消息
        if (handler != null) {
            // Passing null removes all callbacks and messages, including a pending message 13.
            handler.removeCallbacksAndMessages(null);
        }

        // Unregisters from ActivityCollector, whose getTopActivity the warning dialog uses for its
        // width.
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the privacy dialog on pause; onStart shows a new one if the first-run flag is
        // still set.
        if(dialogs!=null&&dialogs.isShowing()){
            dialogs.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first-run flag lives in the frist_workmate preferences and stays true until the user
        // accepts the privacy page or loginOrNavigate runs.
        boolean frist = (boolean) SharedPrefrencesUtil.getData(context, "frist_workmate", "splash", true);
        if(frist){
            dialogs = new WebViewDialog(this);
            dialogs.setCancelable(false);
            dialogs.setCanceledOnTouchOutside(false);
            dialogs.show();
            // Refusing finishes this activity; accepting clears the flag and continues. Because
            // onStart runs on every return to the foreground, the version check is triggered again
            // each time.
            dialogs.loadWebPage("file:///android_asset/html/demo/隐私声明.html", new WebViewDialog.WebDialogListener() {
                @Override
                public void onRefuse() {
                    dialogs.dismiss();
                    SplashActivity.this.finish();
                }

                @Override
                public void onOk() {
                    dialogs.dismiss();
                    SharedPrefrencesUtil.saveData(context, "frist_workmate",
                            "splash", false);
                    continueAfterIntro();
                }
            });
        }else{
            continueAfterIntro();
        }
    }





    /**
     * Cancel handler for request 201; it only shows a toast saying the app cannot update without
     * storage access.
     */
    @PermissionCancel(rquestCode = 201)
    public void onWritePermissionCancel() {
        ToastUtil.showMsg(context, "没有读写权限,无法更新应用!");
    }

    /**
     * Cancel handler for request 200. After a toast, it runs the scan anyway by calling
     * checkInventedLocations directly.
     */
    @PermissionCancel(rquestCode = 200)
    public void testCancel() {
        Toast.makeText(this, "权限被拒绝,请同意该权限!", Toast.LENGTH_SHORT).show();
        checkInventedLocations();
    }




    //检查版本的方法,是否已经联更新服务器更新
    @Permission(requestCode = 201, value = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    public void checkVersionFromServer() {
        // Skips the server query until initViews has finished, and while an update is already
        // being handled. The thread posts message 13 whether or not the query succeeds, so startup
        // continues.
        if(isInit&&!UpdateApkUtil.isHandlingUpdate()){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = surveyApp.getSurveyLogic().getApkVersionFromServer(surveyApp, UpdateApkUtil.getVersionName(context), Common.PRODUCT_ID, resultMessage);
                    if (!result) {
                        // A failed query only shortens splashDelay.
                        splashDelay = 1000;
                    }
                    handler.sendEmptyMessage(13);
                }
            }).start();

        }


        // Separate from the check above: if a download is in progress, its progress bar is shown
        // again.
        if(UpdateApkUtil.isDownloading()){
            //显示下载中的状态条
            UpdateApkUtil.showDownloadingBar(context);


        }
    }

    //离线登录
    public void loginOffline() {
        // Logs in from cached data. It takes the role, user id and name from preferences, the OSS
        // pair from its cache, image sources from the local database, and node lists and photo
        // rules from preferences. It then opens MainActivity with online login turned off.
        ToastUtil.showMsg(SplashActivity.this, "离线登录，部分功能不能用！");
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        String userId = user.getString("userId", "");
        String username = user.getString("username", "");
        // With no saved role, a built-in default role id is used.
        String roleid=user.getString("roleId","10007");
        surveyApp.setRoleId(roleid);
        surveyApp.setLogin(true);
        surveyApp.setOnlineLogin(false);
        surveyApp.setUserID(userId);
        surveyApp.setUserName(username);

        // Initialised before the database reads below.
        surveyApp.initDbManager(resultMessage);

        if (surveyApp.getApplyOss() == null) {
            surveyApp.setApplyOss(new PubDef.ApplyOss());
        }
        surveyApp.getApplyOss().bucket = (String)SharedPrefrencesUtil.getData(context,
                "user", "oss_bucket", "");
        surveyApp.getApplyOss().endpoint = (String)SharedPrefrencesUtil.getData(context,
                "user", "oss_endPoint", "");

        String userImgPath=(String)SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
        // Same avatar URL rule as the online path.
        if(surveyApp.getApplyOss()!=null&&!TextUtils.isEmpty(surveyApp.getApplyOss().bucket)&&!TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)&&!TextUtils.isEmpty(userImgPath)){
            String fullUrl="http://"+surveyApp.getApplyOss().bucket+"."+surveyApp.getApplyOss().endpoint+File.separator+userImgPath;
            surveyApp.setUserImgUrl(fullUrl);
            //登录成功把完整的userimgurl缓存到本地
            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", fullUrl);
        }else{
            surveyApp.setUserImgUrl("");
            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");

        }

        // A failure to read the image sources is logged, and startup continues.
        if (UserDbManager.getInstance(SplashActivity.this) == null
                || !UserDbManager.getInstance(SplashActivity.this).getImageSourceListFromDb(surveyApp.getImageSourceList(),
                    resultMessage)) {
            LogUtils2.writeCrashLog(SplashActivity.this, "从数据库中获取数据源失败："+resultMessage);
        }

        loadCloudItems();
        loadAnalyseItems();
        loadPhotoConfigs();


        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if(wkt!=null){
            intent.putExtra("cloud_shape_wkt",wkt);
        }

        startActivity(intent);
        finish();
    }

    //检查应用是否已获得安装权限,若无（26之前默认已经获得）则跳转到设置界面，有则直接安装
    public void checkInstallPermissionAndUpdate() {
        // From API 26 the app needs permission to install unknown apps. Without it, the settings
        // page opens and onActivityResult resumes the update; older versions update at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (!getPackageManager().canRequestPackageInstalls()) {
                //进入设置页面请求权限
                openInstallSourceSettings();
            }else {
                processUpdate();
            }
        }else {
            processUpdate();
        }
    }

    //检测完成后登录或进入登录界面
    public void loginOrNavigate() {
        // Proceeds at most once per activity after the offline checks pass; later calls from
        // repeated taps return here.
        if (isJump) {
            return;
        }
        // Clears the first-run flag, so the privacy page is not shown again.
        SharedPrefrencesUtil.saveData(context, "frist_workmate", "splash", false);
        // Offline, the server address must still be resolved from the cache, which needs a
        // matching cached productid and a non-empty serverurl. Any failure shows a toast and
        // stops, leaving isJump false.
        if (!ConnectUtil.isNetworkConnected(context)) {
            String productid = (String) SharedPrefrencesUtil.getData(context, "user", "productid", "");
            if (!productid.equals(Common.PRODUCT_ID)) {
                ToastUtil.showMsg(context, "获取serverurl失败：" + resultMessage);
                return;
            }
            String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
            if (TextUtils.isEmpty(serverurl)) {
                ToastUtil.showMsg(context, "缓存serverur为空");
                return;
            }
            if (!surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, resultMessage)) {
                ToastUtil.showMsg(context, "获取缓存serverurl失败：" + resultMessage);
                return;
            }
        }
        // Set before the login choices, so every path below counts as the single jump.
        isJump = true;

        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        gwLoginInfo = new PubDef.GwLoginInfo();
        // The login mode decides which saved credentials are needed: mode 0 needs a login name and
        // password, mode 1 needs a phone number and token, and any other value needs neither.
        gwLoginInfo.longMode = user.getInt("loginmode_2.13", 0);
        gwLoginInfo.tel = user.getString("phone_num", "");
        gwLoginInfo.token = user.getString("login_app_token", "");
        gwLoginInfo.loginName = user.getString("loginname", "");
        gwLoginInfo.passWord = user.getString("password", "");
        //账号密码或手机号与token齐全时才自动登录
        if (gwLoginInfo.longMode != 0 || !TextUtils.isEmpty(gwLoginInfo.loginName) && !TextUtils.isEmpty(gwLoginInfo.passWord)) {
            // In both tests && binds tighter than ||. Example: mode 0 with name "u" and an empty
            // password fails the outer test and falls through to the login screen. Mode 1 with a
            // phone number and token passes both tests.
            if (gwLoginInfo.longMode != 1 || !TextUtils.isEmpty(gwLoginInfo.tel) && !TextUtils.isEmpty(gwLoginInfo.token)) {
                // Without a network, the cached server check above has already passed, so login
                // continues from cached data.
                if (!ConnectUtil.isNetworkConnected(context)) {
                    loginOffline();
                    return;
                }
                // Runs loginRunnable off the main thread; its result comes back as message 1.
                new Thread(loginRunnable).start();
                return;
            }
        }

        // Missing credentials open the login screen.
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        if(wkt!=null){
            intent.putExtra("cloud_shape_wkt",wkt);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the main thread after the version check. It arms the skip button, then either starts
     * the update flow and waits for its dismissal callback, or goes straight to the location
     * check.
     */
    private void checkUpdateAndContinue() {
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip.setVisibility(View.GONE);
                loadingImage.setVisibility(View.VISIBLE);
                startLoadingAnimation();
                clickSkip = true;
                // While the update dialog is still open, skip starts the location check itself;
                // after dismissal, the listener below has already done so.
                if (!updateDismiss) {
                    startLocationCheck();
                }
            }
        });


        if (UpdateApkUtil.needUpdate(this,surveyApp)) {
            checkInstallPermissionAndUpdate();
            // The listener fires when the update dialog closes and continues startup with the
            // location check.
            UpdateApkUtil.setOnUpdateApkListener(new UpdateApkUtil.OnUpdateApkListener() {
                @Override
                public void dismiss() {
                    updateDismiss = true;
                    startLocationCheck();
                }
            });
        } else {
            if(readyChecked){
                startLocationCheck();
            }
        }
    }



    //处理wkt跳转的情况
    private void handleWkt(){
        // Reset first, so a launch without a URI leaves wkt null.
        wkt = null;
        Intent intent=getIntent();
        if (intent !=null){
            Uri data = intent.getData();
            if (data != null) {
                // Reads the wkt query parameter from the launching URI.
                wkt = data.getQueryParameter("wkt");
                if (wkt != null) {
                    Log.i("haha", "initIntent: "+wkt);
                    // When MainActivity is already in the stack, it is sent the shape by
                    // broadcast. Every other activity except it is finished, and it is started
                    // with the extra. The method then returns without clearing sessions.
                    if(ActivityCollector.isMainInStack()){
                        //主界面在回退栈 发广播
                        Intent sendIntent=new Intent("cloud.call");
                        sendIntent.putExtra("cloud_shape_wkt", wkt);
                        sendBroadcast(sendIntent);

                        //删除其它界面
                        ActivityCollector.finishOtherActivityExceptMain();
                        Intent wktIntent=new Intent(ActivityCollector.getTopActivity(),MainActivity.class);
                        wktIntent.putExtra("cloud_shape_wkt", wkt);
                        startActivity(wktIntent);
                        return;
                    }
                }
            }
        }
        // Ordinary launches clear any earlier sessions held by the survey logic.
        surveyApp.getSurveyLogic().clearSessions();
    }


}
