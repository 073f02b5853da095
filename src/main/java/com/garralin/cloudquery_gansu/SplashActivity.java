package com.garralin.cloudquery_gansu;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.adapter.GuidePagerAdapter;
import com.garralin.cloudquery_gansu.app.AppInfo;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.cloud.bean.CloudNode;
import com.garralin.cloudquery_gansu.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.disk.PersonDiskInfo;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_gansu.log.ErrorLogger;
import com.garralin.cloudquery_gansu.permission.annotation.Permission;
import com.garralin.cloudquery_gansu.util.ActivityCollector;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.PhoneUtil;
import com.garralin.cloudquery_gansu.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.UpdateApkUtil;
import com.garralin.cloudquery_gansu.view.AgreementDialog;
import com.garralin.cloudquery_gansu.view.ConfirmDialog;
import com.garralin.cloudquery_gansu.view.ConfirmDialog2;
import com.garralin.cloudquery_gansu.view.InputDialog;
import com.garralin.cloudquery_gansu.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_gansu.wyjz.bean.Task;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fields here are shared between the main thread and worker threads: loginRunnable and the
 * detection thread fill lists, flags and errorMessage, and uiHandler messages carry the follow-up
 * work back to the main thread.
 */
public class SplashActivity extends Activity {
    /**
     * Request code passed to startActivityForResult when opening the unknown-sources settings
     * screen; onActivityResult only resumes version processing when this code returns with
     * RESULT_OK.
     */
    private static final int REQUEST_EXTERNAL_PERMISSION = 202;

    /**
     * One buffer handed to every server, database and preference call in this class;
     * handleLoginResult compares its whole text against fixed codes, so whatever the login call
     * leaves in it decides where the user is sent next.
     */
    StringBuffer errorMessage = new StringBuffer();
    /**
     * Set to this activity in onCreate before initViews, so every helper that takes a context gets
     * the activity itself.
     */
    Context context;
    SurveyApp surveyApp;
    /**
     * Built from the "user" preferences in startLoginFlow just before loginRunnable starts, and
     * read by that runnable on the worker thread.
     */
    PubDef.GwLoginInfo loginInfo;
    private ViewPager guideViewPager;
    private TextView skipText;
    private ImageView loginImage;
    private ImageView loadingIcon;
    private View loggingInView;
    private TextView countdownText;
    private RelativeLayout viewPagerParent;
    private View blueBackground;
    private View redBackground;
    private TextView versionText;
    private GuidePagerAdapter<Integer> guideAdapter;

    private ProgressDialog progressDialog;

    /**
     * Written on the login worker thread and read by handleLoginResult only after message 1
     * arrives, which the worker posts as its last step.
     */
    private boolean loginSucceeded = false;

    // 地市边界信息
    private List<PubDef.AreaEntity> areaList = new ArrayList<>();
    //版本信息
    private PubDef.VersionEntity versionEntity = new PubDef.VersionEntity();
    /**
     * Used as the delay in milliseconds before onVersionChecked starts the login flow when no
     * update is needed; with its value of 1 the start is posted almost at once.
     */
    int updateStatus = 1;

    // 引导页图片资源列表
    private List<Integer> guideImages = new ArrayList<>();
    private AgreementDialog splashDialog;

    private boolean skipEnabled = false;
    private boolean updateDismissed = false;
    /**
     * Set true in initViews; onVersionChecked only schedules the login flow on the no-update path
     * when this is true.
     */
    private boolean readyToNavigate = false;
    /**
     * One-shot guard for startLoginFlow: set on the first call and never reset, so later calls
     * from the skip text, login image, last guide page or version check return at once, even when
     * that first call stopped early on a missing server address.
     */
    private boolean startupDone = false;

    /**
     * Geometry text taken from the launch URI's "wkt" query parameter; when non-null it is
     * forwarded as the cloud_shape_wkt extra to whichever activity this one opens next.
     */
    String wktShape = null;
    private ConfirmDialog2 productIdDialog;
    /**
     * Must be true for checkApkVersion to do anything; initViews sets it.
     */
    private boolean productConfigured = false;

    private float touchDownX = 0, touchDownY = 0;
    private float touchUpX = 0, touchUpY = 0;

    /**
     * Ticks once a second on uiHandler while the logging-in overlay shows: each run adds one and
     * reposts itself, so after three seconds the text reads 3, and it keeps counting until
     * onDestroy removes the callbacks.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            ++countdownSeconds;
            countdownText.setText("" + countdownSeconds);
            uiHandler.postDelayed(countdownRunnable, 1000);
        }
    };

    private int countdownSeconds = 0;

    /**
     * Filled by loginRunnable on the worker thread and saved to the user database once message 5
     * reaches the main thread.
     */
    private List<LandGradeEntity> landGrades = new ArrayList<>();
    private List<TaskBiz> taskBizList = new ArrayList<>();
    private List<TaskPrj> taskPrjList = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();

    /**
     * Set in onDestroy and checked when message 1 arrives; removeCallbacksAndMessages cannot stop
     * a worker that posts after destruction, so this flag keeps handleLoginResult from starting
     * activities from a destroyed screen.
     */
    private volatile boolean stopped = false;

    /**
     * Runs on a plain Thread started by startLoginFlow. It logs in, and only on success loads and
     * stores task types, image sources, land grades, roles, disk info, OSS settings, region data,
     * query items and photo configs; it posts message 1 in every case so the main thread always
     * reaches handleLoginResult.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first because the login call adds the area boundaries into this list.
            areaList.clear();
            loginSucceeded = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(SplashActivity.this), surveyApp, loginInfo, PhoneUtil.getIMEI(context), PhoneUtil.getMyUUID(context), null, areaList, surveyApp.getMyAccount(), errorMessage);
            if (loginSucceeded) {
                // Alias binding is requested when the stored isBindAlias flag is false or absent,
                // since false is the default passed in.
                boolean isBindAlias = (boolean) SharedPrefrencesUtil.getData(context, "user", "isBindAlias", false);
                if (!isBindAlias) {
                    surveyApp.setNeedBindAlias(true);
                } else {
                    surveyApp.setNeedBindAlias(false);
                }
                // The user id comes from preferences and is an empty string when never stored.
                String usrid = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
                surveyApp.setUserID(usrid);

                // 初始化数据库
                surveyApp.initDbManager(errorMessage);

                // 获取业务
                if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorMessage)) {
                    // 清空业务表数据
                    if (!GalleryDbManager.getInstance(context).clearTaskBizTable(errorMessage)) {
                        Log.e("haha", "清空业务表数据失败: " + String.valueOf(errorMessage));
                    }

                    // The table is cleared only after the fetch succeeds, and even when the
                    // fetched list is empty, so an empty result leaves the table empty; a failed
                    // clear is only logged and saving still goes ahead.
                    if (CollectionUtil.isNotEmpty(taskBizList)) {
                        // 保存业务到库中
                        GalleryDbManager.getInstance(context).saveTaskBizList(taskBizList, errorMessage);

                        // For each type, a stored load time above zero is written back through
                        // updateTaskLoadTime; types with no record or a time of 0 are left alone.
                        for (TaskBiz bizEntity : taskBizList) {
                            // 更新业务上次加载时间
                            TaskLoadRecord loadRecord = GalleryDbManager.getInstance(context).getTaskLoadRecord(bizEntity.getId(), errorMessage);
                            if (loadRecord != null) {
                                if (loadRecord.getTime() > 0) {
                                    GalleryDbManager.getInstance(context).updateTaskLoadTime(bizEntity.getId(), loadRecord.getTime(), errorMessage);
                                }
                            }

                            // 老数据转换，只处理一般任务
                            if ("1".equals(bizEntity.getId())) { // 一般任务
                                // Conversion chain for the type with id "1": each step runs only
                                // when the previous one succeeded, so old data is converted only
                                // after the project list has been fetched, found non-empty and
                                // saved.
                                if (GalleryDbManager.getInstance(context).hasOldData(errorMessage)) {
                                    if (surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorMessage)) {
                                        if (!CollectionUtil.isEmpty(taskPrjList)) {
                                            if (GalleryDbManager.getInstance(context).saveTaskPrjList(taskPrjList, errorMessage)) {
                                                if (!GalleryDbManager.getInstance(context).convertOldData(errorMessage)) {
                                                    Log.e("haha", "处理老数据失败: " + String.valueOf(errorMessage));
                                                }
                                            }
                                        }
                                    } else {
                                        Log.e("haha", "获取我的一般任务的项目信息失败: " + String.valueOf(errorMessage));
                                    }
                                }
                                // The loop goes on past the entry with id "1", so entries after it
                                // also get their load time refreshed.
                                continue;
                            }
                        }
                    }
                }

                // 加载影像数据源
                if (surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorMessage)) {
                    // The database write is posted to the main thread as message 4 instead of
                    // being done here; nothing is posted when the fetch fails.
                    uiHandler.sendEmptyMessage(4);
                }

                // 加载耕地等别 地类
                if (surveyApp.getSurveyLogic().getLandGradeLabel(landGrades, errorMessage)) {
                    // Same hand-off as above, as message 5, for the land grade labels.
                    uiHandler.sendEmptyMessage(5);
                }

                // Roles are fetched only when none are held yet; a null list is replaced with an
                // empty one first so the fetch has a list to fill. A failure is only logged and
                // the rest of the loading continues.
                if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {
                    if (surveyApp.getRoleList() == null) {
                        surveyApp.setRoleList(new ArrayList<>());
                    }
                    if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorMessage)) {
                        ErrorLogger.log(SplashActivity.this, "获取角色列表失败：" + String.valueOf(errorMessage));
                    }
                }

                // 获取个人网盘信息
                PersonDiskInfo personDiskInfo = new PersonDiskInfo();
                // The havePersonDisk flag depends only on whether both account and token came back
                // non-empty, so a failed fetch stores false.
                surveyApp.getSurveyLogic().getPersonJFunBoxInfo(personDiskInfo, errorMessage);
                if (!TextUtils.isEmpty(personDiskInfo.getAccount()) && !TextUtils.isEmpty(personDiskInfo.getToken())) {
                    // 网盘信息不为空
                    SharedPrefrencesUtil.saveData(context, "user", "havePersonDisk", true);
                } else {
                    SharedPrefrencesUtil.saveData(context, "user", "havePersonDisk", false);
                }

                // 获取OSS配置，失败时取缓存
                if (surveyApp.getApplyOss() == null) {
                    // Created when absent so both the server fetch and the cache fallback below
                    // have an object to fill.
                    surveyApp.setApplyOss(new PubDef.ApplyOss());
                }
                // On success the bucket and endpoint are cached in preferences; on failure the
                // last cached values, or empty strings, are used, and offline mode reads the same
                // keys.
                if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(), errorMessage)) {
                    SharedPrefrencesUtil.saveData(context, "user", "oss_bucket", surveyApp.getApplyOss().bucket);
                    SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint", surveyApp.getApplyOss().endpoint);
                } else {
                    // 没有获取到则取缓存
                    surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                    surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                }

                String user_imgurl = (String) SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
                if (surveyApp.getApplyOss() != null && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket) && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint) && !TextUtils.isEmpty(user_imgurl)) {
                    String userImgUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + user_imgurl;
                    surveyApp.setUserImgUrl(userImgUrl);
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", userImgUrl);
                } else {
                    surveyApp.setUserImgUrl("");
                    SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                }

                // Fills versionEntity, whose url and version handleLoginResult later passes to
                // MainActivity; a failure is only logged.
                if (!surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionEntity, errorMessage)) {
                    ErrorLogger.log(SplashActivity.this, "获取行政区划边界db信息失败：" + String.valueOf(errorMessage));
                }

                // Type 0 fills the cloud node list and type 1 the analysis list; each falls back
                // to its cached JSON in preferences when the server call fails.
                if (!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorMessage)) {
                    loadCachedCloudItems();
                }

                if (!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorMessage)) {
                    loadCachedAnalyseItems();
                }

                // Photo configs fall back to the cache, or to a built-in default when nothing is
                // cached.
                if (!surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorMessage)) {
                    loadCachedPhotoConfigs();
                }
            }

            // Posted whether or not login succeeded, so navigation always happens.
            uiHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Created with the activity on the main thread, so its messages run there. Codes: 13 follows
     * the version check, 1 follows the login worker, and 2, 4 and 5 save the task list, image
     * sources and land grades; a missing database manager is logged the same way as a failed save.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 13) {
                onVersionChecked();
            } else if (msg.what == 1) {
                // Ignored after onDestroy so a late login result does not open another activity.
                if (!stopped) {
                    handleLoginResult();
                }
            } else if (msg.what == 2) {
                if (WyjzDbManager.getInstance(context) == null || !WyjzDbManager.getInstance(context).saveTaskList(taskList, errorMessage)) {
                    ErrorLogger.log(context, "保存图层信息失败：" + String.valueOf(errorMessage));
                }
            } else if (msg.what == 4) {
                if (UserDbManager.getInstance(context) == null || !UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), errorMessage)) {
                    ErrorLogger.log(context, "保存影像数据源信息失败：" + String.valueOf(errorMessage));
                }
            } else if (msg.what == 5) {
                if (UserDbManager.getInstance(context) == null || !UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGrades, errorMessage)) {
                    ErrorLogger.log(context, "保存耕地等别标注信息失败：" + String.valueOf(errorMessage));
                }
            }
        }
    };

    /**
     * 检测虚拟定位app
     */
    private void detectVirtualLocationApps() {
        // Shows a progress dialog and does the work on a new thread; every exit path ends in
        // showDetectionResult, which dismisses the dialog on the main thread.
        progressDialog.setTitle("虚拟定位检测中…");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppInfo> mabList = new ArrayList<>(); // 结果

                // Server address lookup as in startLoginFlow: on failure the cached serverurl is
                // used only when the cached productid equals the current PRODUCT_ID, and any
                // failing step reports an empty result.
                if (!surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, errorMessage)) {
                    // 没有获取到url时，使用缓存的serverurl
                    if (!((String) SharedPrefrencesUtil.getData(context, "user", "productid", "")).equals(Common.PRODUCT_ID)) {
                        showDetectionResult(mabList);
                        return;
                    }

                    String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
                    if (TextUtils.isEmpty(serverurl)) {
                        showDetectionResult(mabList);
                        return;
                    }

                    if (!surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, errorMessage)) {
                        showDetectionResult(mabList);
                        return;
                    }
                }

                List<AppInfo> proMabList = new ArrayList<>();
                List<AppInfo> procList = new ArrayList<>();
                List<AppInfo> mnList = new ArrayList<>();
                // The server list of package names is matched two ways. Launcher matches go in
                // first; a /proc/self/maps match is added only when its package name is not
                // already in mabList, and since each added entry joins mabList, repeats inside
                // mnList are dropped as well. If the list fetch fails, the result stays empty.
                if (surveyApp.getSurveyLogic().getInventedLocationAppList(proMabList, errorMessage)) {
                    procList = findInstalledLauncherApps(proMabList);
                    mnList = findAppsInProcMaps(proMabList);

                    mabList.addAll(procList);

                    for (AppInfo mn : mnList) {
                        boolean isContained = false;
                        for (AppInfo proc : mabList) {
                            if (mn.getPackagename().equals(proc.getPackagename())) {
                                isContained = true;
                            }
                        }

                        if (!isContained) {
                            mabList.add(mn);
                        }
                    }
                }

                // 展示检测结果
                showDetectionResult(mabList);
            }
        }).start();
    }

    /**
     * Returns the list entries whose package has a launcher activity on the device, setting each
     * matched entry's apkname to that activity's label. Each resolved launcher activity adds at
     * most one entry, the first with its package name, so a package with two launcher activities
     * is added twice.
     */
    private List<AppInfo> findInstalledLauncherApps(List<AppInfo> proMabList) {
        List<AppInfo> results = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            CharSequence appLabel = resolveInfo.activityInfo.loadLabel(getPackageManager());
            // 查找 PROMABLIST 中是否包含当前包名
            for (AppInfo promabApp : proMabList) {
                if (packageName.equals(promabApp.getPackagename())) {
                    promabApp.setApkname(appLabel.toString());
                    results.add(promabApp);
                    break;
                }
            }
        }

        return results;
    }

    /**
     * Scans this process's memory map text line by line and adds every list entry whose non-empty
     * package name appears in the line, once per matching line. Any exception while opening or
     * reading ends the scan and returns what was gathered so far; the reader is closed in finally.
     */
    private List<AppInfo> findAppsInProcMaps(List<AppInfo> proMabList) {
        List<AppInfo> results = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;

            while ((line = reader.readLine()) != null) {
                // 查找 PROMABLIST 中是否包含当前包名
                for (AppInfo promabApp : proMabList) {
                    String packageName = promabApp.getPackagename();
                    if (!TextUtils.isEmpty(packageName) && line.contains(packageName)) {
                        results.add(promabApp);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return results;
    }

    /**
     * Entry point for the detection; the annotation names READ_PHONE_STATE with request code 300,
     * and the body only starts detectVirtualLocationApps.
     */
    @Permission(requestCode = 300, value = "android.permission.READ_PHONE_STATE")
    public void checkVirtualLocation() {
        detectVirtualLocationApps();
    }

    /**
     * 展示虚拟定位软件检测结果
     *
     * @param apps 检测到的结果
     */
    public void showDetectionResult(final List<AppInfo> apps) {
        // Called from the detection thread, so the UI work moves to the main thread. A non-empty
        // result shows the warning; an empty one starts the detection again through
        // checkVirtualLocation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

                if (CollectionUtil.isNotEmpty(apps)) {
                    showVirtualLocationWarning(apps);
                } else {
                    checkVirtualLocation();
                }
            }
        });
    }

    /**
     * 提示虚拟定位检测结果
     */
    private void showVirtualLocationWarning(List<AppInfo> apps) {
        // 检测结果所有 app 名称
        StringBuffer apkName_s = new StringBuffer();
        // The name and package strings each skip empty values and join the rest with "、"; for apps
        // named A and B the name text is A、B, and the message includes it in parentheses only when
        // at least one name was present.
        for (AppInfo apkName : apps) {
            String name = apkName.getApkname();
            if (!TextUtils.isEmpty(name)) {
                if (apkName_s.length() > 0) {
                    apkName_s.append("、");
                }
                apkName_s.append(name);
            }
        }

        // 检测结果所有 app 包名
        StringBuffer pacage_s = new StringBuffer();
        for (AppInfo packageName : apps) {
            String name = packageName.getPackagename();
            if (!TextUtils.isEmpty(name)) {
                if (pacage_s.length() > 0) {
                    pacage_s.append("、");
                }
                pacage_s.append(name);
            }
        }

        // 默认提示，有软件名称时带上名称
        String warningMsg = "检测到您的手机安装了虚拟定位软件，请立刻卸载！";
        if (apkName_s.length() > 0) {
            warningMsg = "检测到您的手机安装了虚拟定位软件(" + apkName_s + ")，请立刻卸载！";
        }

        // The whole message is red because the span runs from 0 to its full length.
        SpannableString spannableString = new SpannableString(warningMsg);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // 设置红色
        spannableString.setSpan(redSpan, 0, warningMsg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // 创建屏幕提示对话框
        final ConfirmDialog dialog = new ConfirmDialog(context, null, spannableString);
        // 点击空白处不取消对话框
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The width is set after show(), using the default display width of the activity on top of
        // ActivityCollector's stack, so the dialog spans the screen.
        WindowManager.LayoutParams lpd = dialog.getWindow().getAttributes();
        lpd.width = (ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay()).getWidth();
        dialog.getWindow().setAttributes(lpd);

        // An empty left text and a right exit button leave a single action.
        dialog.setLeftButtonText("");
        dialog.setRightButtonText("退出");
        dialog.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onRightButtonClick() {
                // 保存检测到的虚拟定位软件信息
                SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                // Saved with commit, which writes synchronously, so the flag and the detected
                // names and packages are stored before the activity finishes.
                editor.putBoolean("isInventedLocation", true);
                editor.putString("InventedLocationname", apkName_s.toString());
                editor.putString("InventedLocationname_package", pacage_s.toString());
                editor.commit();

                dialog.dismiss();
                SplashActivity.this.finish();
            }

            @Override
            public void onLeftButtonClick() {

            }
        });

        // Any dismissal, including the one in the right-button handler, finishes this activity, so
        // the warning cannot be closed to carry on.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * Wires up the splash layout and sets the startup state; it runs from onCreate after context
     * is set, before onStart uses productConfigured and these views.
     */
    private void initViews() {
        surveyApp = (SurveyApp) getApplication();
        progressDialog = new ProgressDialog(context, com.garralin.cloudquery_gansu.R.style.Theme_AppCompat_DayNight_Dialog);

        // 兼容以前
        String loginname = (String) SharedPrefrencesUtil.getData(context, "user", "loginname", "");
        // A stored username is copied to loginname when loginname is empty, so startLoginFlow,
        // which reads loginname, finds credentials saved under the older key.
        String username = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
        if (TextUtils.isEmpty(loginname)) {
            if (!TextUtils.isEmpty(username)) {
                SharedPrefrencesUtil.saveData(context, "user", "loginname", username);
            }
        }

        blueBackground = findViewById(com.garralin.cloudquery_gansu.R.id.activity_splsh_bg_blue);
        redBackground = findViewById(com.garralin.cloudquery_gansu.R.id.activity_splsh_bg_red);
        versionText = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.version_num);
        viewPagerParent = (RelativeLayout) findViewById(com.garralin.cloudquery_gansu.R.id.vp_parent);
        skipText = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.five_day_skip);
        guideViewPager = (ViewPager) findViewById(com.garralin.cloudquery_gansu.R.id.activity_splsh_vp);
        loginImage = (ImageView) findViewById(com.garralin.cloudquery_gansu.R.id.splash_login);
        loadingIcon = (ImageView) findViewById(com.garralin.cloudquery_gansu.R.id.iv_loading);
        startLoadingAnimation();
        loggingInView = findViewById(com.garralin.cloudquery_gansu.R.id.logining);
        countdownText = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.tv_time_logining);

        // The logging-in overlay starts hidden; its touch listener returns true, so once visible
        // it consumes every touch and views beneath cannot be tapped.
        loggingInView.setVisibility(View.GONE);
        loggingInView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // 设置背景颜色
        if (Common.IS_RED_BG) {
            redBackground.setVisibility(View.VISIBLE);
            blueBackground.setVisibility(View.GONE);
            versionText.setTextColor(Color.RED);
        } else {
            redBackground.setVisibility(View.GONE);
            blueBackground.setVisibility(View.VISIBLE);
            versionText.setTextColor(ContextCompat.getColor(context, com.garralin.cloudquery_gansu.R.color.blue));
        }
        // Tapping the skip text starts the login flow, stores the tap time under time/readTime and
        // shows the overlay with the counter reset; the text stays blank until countdownRunnable's
        // first tick a second later.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginFlow();
                SharedPrefrencesUtil.saveData(context, "time", "readTime", System.currentTimeMillis());
                countdownSeconds = 0;
                loggingInView.setVisibility(View.VISIBLE);
                if (countdownSeconds == 0) {
                    countdownText.setText("");
                } else {
                    countdownText.setText("" + countdownSeconds);
                }
                uiHandler.postDelayed(countdownRunnable, 1000);
            }
        });
        guideImages.clear();

        // 是否第一次打开
        boolean isFirstOpen = (boolean) SharedPrefrencesUtil.getData(context, "frist_workmate", "splash", true);
        //读取第一次点击跳过的时间（如果没有，则调用默认值：0）
        long readTime = (long) SharedPrefrencesUtil.getData(context, "time", "readTime", 0l);
        if (System.currentTimeMillis() - readTime > 5 * 24 * 60 * 60 * 1000) {//距离第一次点击跳过时间大于5天
        }
        // The guide pager's parent is hidden and readyToNavigate is set, so onVersionChecked may
        // start the login flow by itself.
        versionText.setVisibility(View.VISIBLE);
        viewPagerParent.setVisibility(View.GONE);
        readyToNavigate = true;

        // A tap on the login image also tries to start the flow; startupDone makes repeat taps do
        // nothing.
        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginFlow();
            }
        });

        // 初始化 ViewPager
        initGuidePages();

        // 初始化意图
        parseLaunchIntent();

        // Two equal literals always compare equal, so this branch runs: productConfigured becomes
        // true and PRODUCT_ID and the version prefix are set before the label below is filled.
        if ("2".equals("2")) {
            productConfigured = true;
            Common.PRODUCT_ID = "gansu-gzpt01";
            Common.VERSION_BETA = "版本: V";
        } else {
            productConfigured = false;
        }
        versionText.setText(Common.VERSION_BETA + SurveyApp.getLocalVersion(this));
    }

    /**
     * Builds the pager from guideImages, loading each image resource through Glide into a
     * full-size ImageView; the first page is scaled to fit inside, the others are stretched to
     * fill.
     */
    private void initGuidePages() {
        guideAdapter = new GuidePagerAdapter<Integer>(guideImages) {
            @Override
            public View createView(final int position) {
                ImageView imageView = new ImageView(context);
                if (position == 0) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Glide.with(context).load(guideImages.get(position)).into(imageView);
                return imageView;
            }
        };
        // A page tap advances one page with animation; a tap on the last page starts the login
        // flow and shows the overlay and counter, as the skip text does.
        guideAdapter.setGuidePageListener(new GuidePagerAdapter.GuidePageListener() {
            @Override
            public void onPageClick(int position) {
                if (position != guideImages.size() - 1) {
                    guideViewPager.setCurrentItem(position + 1, true);
                } else {
                    startLoginFlow();
                    countdownSeconds = 0;
                    loggingInView.setVisibility(View.VISIBLE);
                    if (countdownSeconds == 0) {
                        countdownText.setText("");
                    } else {
                        countdownText.setText("" + countdownSeconds);
                    }
                    uiHandler.postDelayed(countdownRunnable, 1000);
                }
            }
        });
        guideViewPager.setAdapter(guideAdapter);
        guideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Skip shows only on the first and last pages; any page change hides the login
                // image and makes the version label invisible while keeping its space.
                if (position == 0 || position == guideImages.size() - 1) {
                    skipText.setVisibility(View.VISIBLE);
                } else {
                    skipText.setVisibility(View.GONE);
                }
                loginImage.setVisibility(View.GONE);
                versionText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Returning false lets the ViewPager handle the touch itself, so swiping still works.
        guideViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Called from onStart; it ends by calling checkApkVersion, which only acts when
     * productConfigured is true.
     */
    private void checkProductConfig() {
        if (!productConfigured && !"2".equals("2") && productIdDialog == null) {
            productIdDialog = new ConfirmDialog2(context, null, "是否自定义产品编号？", 2);
            // 点击空白处不取消对话框
            productIdDialog.setCanceledOnTouchOutside(false);
            productIdDialog.setButtonTexts("否", "去自定义");
            productIdDialog.setActionDialogListener(new ConfirmDialog2.ActionDialogListener() {
                @Override
                public void onConfirm(ConfirmDialog2 dialog) {
                    productIdDialog.dismiss();

                    final InputDialog inputDialog = new InputDialog(context, "请填写产品编号", 2);
                    inputDialog.setCanceledOnTouchOutside(false);
                    inputDialog.setButtonTexts("取消", "确定");
                    inputDialog.setInputDialogListener(new InputDialog.InputDialogListener() {
                        @Override
                        public void onCancel(InputDialog dialog) {
                            inputDialog.dismiss();

                            productConfigured = true;
                            Common.PRODUCT_ID = "gs-test1";
                            checkApkVersion();
                        }

                        @Override
                        public void onConfirm(InputDialog dialog, String content) {

                            if (TextUtils.isEmpty(content)) {
                                ToastUtil.showMsg(context, "产品编号不能为空");
                            } else {
                                Common.PRODUCT_ID = content;
                                productConfigured = true;

                                inputDialog.dismiss();
                                checkApkVersion();
                            }
                        }
                    });
                    inputDialog.show();
                    inputDialog.setSizeRatio(0.85, 0.25);
                }

                @Override
                public void onCancel(ConfirmDialog2 dialog) {
                    productIdDialog.dismiss();
                    productConfigured = true;
                    checkApkVersion();
                }
            });
            productIdDialog.show();
            productIdDialog.setSizeRatio(0.85, 0.2);
        }

        checkApkVersion();
    }

    /**
     * Does nothing unless productConfigured is true and UpdateApkUtil is not already handling an
     * update, which matters because onStart calls this again on every restart. The lookup runs on
     * a new thread and both outcomes post message 13, so onVersionChecked always runs on the main
     * thread; failure only resets updateStatus to 1.
     */
    @Permission(requestCode = 201, value = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
    public void checkApkVersion() {
        if (productConfigured && !UpdateApkUtil.isHandlingUpdate()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!surveyApp.getSurveyLogic().getApkVersionFromServer(surveyApp, UpdateApkUtil.getVersionName(context), Common.PRODUCT_ID, errorMessage)) {
                        updateStatus = 1;
                        uiHandler.sendEmptyMessage(13);
                    } else {
                        uiHandler.sendEmptyMessage(13);
                    }
                }
            }).start();
        }
    }

    /**
     * When an update is needed, it is started and a listener is registered whose dismiss callback
     * starts the login flow. Otherwise, once readyToNavigate is set, the flow starts after
     * updateStatus milliseconds unless skipEnabled is set.
     */
    private void onVersionChecked() {
        if (UpdateApkUtil.needUpdate(SplashActivity.this, surveyApp)) {
            handleUpdate();
            UpdateApkUtil.setOnUpdateApkListener(new UpdateApkUtil.OnUpdateApkListener() {
                @Override
                public void dismiss() {
                    updateDismissed = true;
                    startLoginFlow();
                }
            });
        } else if (readyToNavigate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDismissed = true;
                    if (!skipEnabled) {
                        startLoginFlow();
                    }
                }
            }, updateStatus);
        }
    }

    /**
     * From API 26 on, installing an APK needs the per-app unknown-sources permission; without it
     * the settings screen opens and processing resumes in onActivityResult, otherwise it starts at
     * once.
     */
    public void handleUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                // 如果没有安装未知来源应用的权限，则请求开启
                openInstallPermissionSettings();
                return;
            }
        }

        processApkVersion();
    }

    private void processApkVersion() {
        UpdateApkUtil.processVersion(SplashActivity.this, surveyApp);
    }

    private void openInstallPermissionSettings() {
        // 如果没有安装未知来源应用的权限，则请求开启
        Uri packageUri = Uri.parse("package:" + getPackageName());
        // The package: URI opens the settings page for this app only.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, REQUEST_EXTERNAL_PERMISSION);
    }

    private void parseLaunchIntent() {
        // Sessions are cleared unless a wkt value is present and MainActivity is already in the
        // stack; in that case the shape is broadcast as cloud.call, every activity but the main
        // one is finished and MainActivity is started again with the shape. When MainActivity is
        // not in the stack, wktShape is kept and passed on after login.
        wktShape = null;
        Intent intent = getIntent();
        if (intent == null) {
            // 清楚会话
            surveyApp.getSurveyLogic().clearSessions();
        } else {
            Uri uri = intent.getData();
            if (uri == null) {
                // 清楚会话
                surveyApp.getSurveyLogic().clearSessions();
            } else {
                wktShape = uri.getQueryParameter("wkt");
                if (wktShape == null) {
                    // 清楚会话
                    surveyApp.getSurveyLogic().clearSessions();
                } else {
                    Log.i("haha", "initIntent: " + wktShape);
                    if (ActivityCollector.isMainInStack()) {
                        Intent tmpIntent = new Intent("cloud.call");
                        tmpIntent.putExtra("cloud_shape_wkt", wktShape);
                        // 发送广播
                        sendBroadcast(tmpIntent);

                        ActivityCollector.finishOtherActivityExceptMain();
                        Intent intent2 = new Intent(ActivityCollector.getTopActivity(), MainActivity.class);
                        intent2.putExtra("path", versionEntity.url);
                        intent2.putExtra("cloud_shape_wkt", wktShape);
                        startActivity(intent2);
                    } else {
                        // 清楚会话
                        surveyApp.getSurveyLogic().clearSessions();
                    }
                }
            }
        }
    }

    /**
     * Starts the splash_loading_animation resource on the loading icon; onDestroy clears it.
     */
    private void startLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, com.garralin.cloudquery_gansu.R.anim.splash_loading_animation);
        loadingIcon.startAnimation(animation);
    }

    /**
     * Resolves the server address, offline from the cache, online from the server with the cache
     * as fallback. Missing credentials send the user to LoginActivity; otherwise login runs online
     * in loginRunnable or, without network, through enterOfflineMode. A failure to resolve the
     * address only shows a toast, and since startupDone stays set the flow is not retried.
     */
    @Permission(requestCode = 200, value = "android.permission.WRITE_EXTERNAL_STORAGE")
    public void startLoginFlow() {
        if (startupDone) {
            return;
        }
        startupDone = true;
        // onStart reads this flag, so once the flow has begun later starts skip the agreement
        // dialog.
        SharedPrefrencesUtil.saveData(context, "frist_workmate", "splash", false);   // 保存已展示过声明

        // Without a network, this block chooses the route from cached data. It needs a cached
        // productid equal to Common.PRODUCT_ID and a non-empty cached serverurl. The block always
        // returns, so the background server lookup below runs only when a network was found.
        boolean isConnect = ConnectUtil.isNetworkConnected(context);
        if (isConnect == false) {
            // The cached address is only usable for the product it was stored with; a cached
            // productid that differs from PRODUCT_ID stops the flow here.
            String productid = (String) SharedPrefrencesUtil.getData(context, "user", "productid", "");
            if (!productid.equals(Common.PRODUCT_ID)) {
                ToastUtil.showMsg(context, "获取serverurl失败：" + String.valueOf(errorMessage));
                return;
            }

            String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
            if (TextUtils.isEmpty(serverurl)) {
                ToastUtil.showMsg(context, "缓存serverur为空");
                return;
            }

            // The cached address must pass getIpInfoFromServerUrl before it is used; a failure
            // stops the flow with a toast.
            if (!surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, errorMessage)) {
                ToastUtil.showMsg(context, "获取缓存serverurl失败：" + String.valueOf(errorMessage));
                return;
            }

            SharedPreferences spf = getSharedPreferences("user", Context.MODE_PRIVATE);
            loginInfo = new PubDef.GwLoginInfo();
            loginInfo.longMode = spf.getInt("loginmode", 0);
            loginInfo.tel = spf.getString("login_tel", "");
            loginInfo.token = spf.getString("login_token", "");
            loginInfo.loginName = spf.getString("loginname", "");
            loginInfo.passWord = spf.getString("password", "");

            // Mode 0 needs loginname and password, mode 1 needs tel and token; for example mode 1
            // with a stored tel but an empty token goes to LoginActivity. Any other mode value
            // passes this check.
            if ((loginInfo.longMode == 0 && (TextUtils.isEmpty(loginInfo.loginName) || TextUtils.isEmpty(loginInfo.passWord)))
                    || (loginInfo.longMode == 1 && (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token)))) {
                Intent intent = new Intent(this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }

                startActivity(intent);
                finish();
            } else {
                // Network is checked again; in this branch it was just found missing, so this
                // normally leads to offline mode, but a connection that came up meanwhile starts
                // the online login.
                boolean isConnect1 = ConnectUtil.isNetworkConnected(context);
                if (isConnect1 == false) { // 网络不可用，离线登录
                    enterOfflineMode();
                } else {
                    new Thread(loginRunnable).start();
                }
            }
            return;
        }

        // 在子线程获取serverurl
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                // Only the server call runs on the worker; the result goes back to the main
                // thread, where the cache fallback, credential check and next step follow the same
                // rules as the offline branch above.
                final boolean isGetServer = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, errorMessage);
                // 回到主线程处理登录
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isGetServer) {
                            // 没有获取到url时，使用缓存的serverurl
                            if (!((String) SharedPrefrencesUtil.getData(context, "user", "productid", "")).equals(Common.PRODUCT_ID)) {
                                ToastUtil.showMsg(context, "获取serverurl失败：" + String.valueOf(errorMessage));
                                return;
                            }

                            String serverurl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
                            if (TextUtils.isEmpty(serverurl)) {
                                ToastUtil.showMsg(context, "缓存serverur为空");
                                return;
                            }

                            if (!surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverurl, errorMessage)) {
                                ToastUtil.showMsg(context, "获取缓存serverurl失败：" + String.valueOf(errorMessage));
                                return;
                            }
                        }

                        SharedPreferences spf = getSharedPreferences("user", Context.MODE_PRIVATE);
                        loginInfo = new PubDef.GwLoginInfo();
                        loginInfo.longMode = spf.getInt("loginmode", 0);
                        loginInfo.tel = spf.getString("login_tel", "");
                        loginInfo.token = spf.getString("login_token", "");
                        loginInfo.loginName = spf.getString("loginname", "");
                        loginInfo.passWord = spf.getString("password", "");

                        if ((loginInfo.longMode == 0 && (TextUtils.isEmpty(loginInfo.loginName) || TextUtils.isEmpty(loginInfo.passWord)))
                                || (loginInfo.longMode == 1 && (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token)))) {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            if (wktShape != null) {
                                intent.putExtra("cloud_shape_wkt", wktShape);
                            }

                            startActivity(intent);
                            finish();
                        } else {
                            // If the network dropped since the start, offline mode is used instead
                            // of starting loginRunnable.
                            boolean isConnect = ConnectUtil.isNetworkConnected(context);
                            if (isConnect == false) {
                                // 网络不可用，离线登录
                                enterOfflineMode();
                            } else {
                                new Thread(loginRunnable).start();
                            }
                        }
                    }
                });
            }
        });
    }


    // 处理登录结果
    private void handleLoginResult() {
        // On success the app is marked logged in online, the IM login starts and MainActivity
        // opens with the region path, version and any wkt shape. On failure the text of
        // errorMessage picks the route: the listed codes and token messages go to LoginActivity,
        // some with a toast, and text matching no case falls back to offline mode.
        if (loginSucceeded) {
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            String username = (String) SharedPrefrencesUtil.getData(context, "user", "username", "");
            surveyApp.setUserName(username);
            // 登录IM
            loginNim();

            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            // 转发云信通知内容
            Intent mIntent = getIntent();
            // Only the first element of a notification-content list from the launch intent is
            // forwarded, under the same key, so MainActivity receives a single item rather than
            // the list.
            if (mIntent != null && mIntent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                ArrayList<?> listArray = (ArrayList<?>) mIntent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                if (listArray != null && listArray.size() > 0) {
                    intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) listArray.get(0)));
                }
            }

            // Both values come from versionEntity as filled by getRegionDbInfoFromServer in
            // loginRunnable.
            intent.putExtra("path", versionEntity.url);
            intent.putExtra("version", versionEntity.version);

            if (wktShape != null) {
                intent.putExtra("cloud_shape_wkt", wktShape);
                Log.i("haha", "afterLogin: " + wktShape);
            }
            startActivity(intent);
            // finish only schedules destruction, so the database update below still runs.
            finish();

            // 更新数据库中的用户信息
            UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), errorMessage);
        } else {
            // Each check compares the whole buffer, so "1" matches here but "1x" matches none of
            // the equals checks; codes 1 and the 0- prefix also pass userIsExist=true to
            // LoginActivity.
            if (errorMessage.toString().equals("1")) {
                // 跳转到 登录界面
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("userIsExist", true);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().equals("2")) {//登录框用户名或者密码错误
                ToastUtil.showMsg(SplashActivity.this, "用户名或密码错误");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().equals("3")) {//该登录用户没有simid
                ToastUtil.showMsg(SplashActivity.this, "数据表中该用户没有simid");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().equals("4")) {//登录账户与设备绑定
                ToastUtil.showMsg(SplashActivity.this, "登录账户与设备已绑定，请修改账户信息！");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().equals("5")) {//该用户已绑定sim卡id
                ToastUtil.showMsg(SplashActivity.this, "该用户已绑定sim卡id");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().equals("6")) {//审核中
                ToastUtil.showMsg(SplashActivity.this, "审核中...");
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().startsWith("7")) {//服务端返回的提示
                ToastUtil.showMsg(SplashActivity.this, errorMessage.toString().replace("7-", ""));
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().startsWith("0-")) {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.putExtra("userIsExist", true);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else if (errorMessage.toString().equals("验证码不能为空,且长度必须是6位！") || errorMessage.toString().equals("token已过期")) {
                // 清除token，重新登录
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                // The stored token was cleared just above, so a mode-1 login lacks a token next
                // time and startLoginFlow sends the user to LoginActivity.
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                if (wktShape != null) {
                    intent.putExtra("cloud_shape_wkt", wktShape);
                }
                startActivity(intent);
                finish();
            } else {
                // 其他错误，离线登录
                enterOfflineMode();
            }
        }
    }

    /**
     * Logs in to the NIM service with the account's accid and token; the callback only reacts to
     * failures, with a long toast showing the code or exception, and navigation does not wait for
     * it.
     */
    private void loginNim() {
        // 登录 im
        String account = surveyApp.getMyAccount().accid;
        String token = surveyApp.getMyAccount().token;

        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {

                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(SplashActivity.this, "网易云服务器连接失败，请检查网络并退出重新登录！code_" + String.valueOf(code), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(SplashActivity.this, "网易云服务器连接失败，请检查网络并退出重新登录！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                };
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    /**
     * Restores the session from local data: marks the app logged in but not online, loads user id
     * and name from preferences, opens the databases, rebuilds the avatar URL from cached OSS
     * values as loginRunnable does, reads image sources from the database and the cached lists
     * from preferences, then opens MainActivity and finishes.
     */
    public void enterOfflineMode() {
        ToastUtil.showMsg(SplashActivity.this, "离线登录，部分功能不能用！");
        SharedPreferences pref = getSharedPreferences("user", 0);
        String userid = pref.getString("userId", "");
        String username = pref.getString("username", "");
        surveyApp.setLogin(true);
        // 离线模式
        surveyApp.setOnlineLogin(false);
        surveyApp.setUserID(userid);
        surveyApp.setUserName(username);
        // 初始化数据库
        surveyApp.initDbManager(errorMessage);

        if (surveyApp.getApplyOss() == null) {
            surveyApp.setApplyOss(new PubDef.ApplyOss());
        }
        // 取缓存的OSS配置
        surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
        surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");

        String user_imgurl = (String) SharedPrefrencesUtil.getData(context, "user", "user_imgurl", "");
        if (surveyApp.getApplyOss() != null && !TextUtils.isEmpty(surveyApp.getApplyOss().bucket) && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint) && !TextUtils.isEmpty(user_imgurl)) {
            String userImgUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + user_imgurl;
            surveyApp.setUserImgUrl(userImgUrl);
            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", userImgUrl);
        } else {
            surveyApp.setUserImgUrl("");
            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
        }

        // A missing database manager is logged the same way as a failed read.
        if (UserDbManager.getInstance(this) == null || !UserDbManager.getInstance(this).getImageSourceListFromDb(surveyApp.getImageSourceList(), errorMessage)) {
            ErrorLogger.log(this, "从数据库中获取数据源失败：" + String.valueOf(errorMessage));
        }

        // These loaders append to SurveyApp's lists without clearing them first.
        loadCachedCloudItems();
        loadCachedAnalyseItems();
        loadCachedPhotoConfigs();

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("path", versionEntity.url);
        if (wktShape != null) {
            intent.putExtra("cloud_shape_wkt", wktShape);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Parses the cached cloudItems preference as a JSON array, takes each element as a string,
     * parses it with fastjson into a CloudNode and appends it; empty elements and null results are
     * skipped, and a JSONException is only printed, leaving any entries already added.
     */
    private void loadCachedCloudItems() {
        String cloudItems = (String) SharedPrefrencesUtil.getData(context, "user", "cloudItems", "");
        if (!TextUtils.isEmpty(cloudItems)) {
            try {
                JSONArray cloudItemArray = new JSONArray(cloudItems);
                if (cloudItemArray != null && cloudItemArray.length() > 0) {
                    for (int i = 0; i < cloudItemArray.length(); i++) {
                        String cloudItem = cloudItemArray.getString(i);
                        if (!TextUtils.isEmpty(cloudItem)) {
                            CloudNode cloudNode = JSONObject.parseObject(cloudItem, CloudNode.class);
                            if (cloudNode != null) {
                                surveyApp.getCloudNodeList().add(cloudNode);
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
     * Same as loadCachedCloudItems, but reads analyseItems and appends to the analysis node list.
     */
    private void loadCachedAnalyseItems() {
        String analyseItems = (String) SharedPrefrencesUtil.getData(context, "user", "analyseItems", "");
        if (!TextUtils.isEmpty(analyseItems)) {
            try {
                JSONArray analyseItemArray = new JSONArray(analyseItems);
                if (analyseItemArray != null && analyseItemArray.length() > 0) {
                    for (int i = 0; i < analyseItemArray.length(); i++) {
                        String analyseItem = analyseItemArray.getString(i);
                        if (!TextUtils.isEmpty(analyseItem)) {
                            CloudNode cloudNode = JSONObject.parseObject(analyseItem, CloudNode.class);
                            if (cloudNode != null) {
                                surveyApp.getAnalyseNodeList().add(cloudNode);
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
     * Uses the cached photoConfigs text, or when none is cached a built-in array of three entries
     * whose areamin/areamax ranges run 0–20, 20–200 and 200–99999, and appends each parsed
     * PhotoConfig.
     */
    private void loadCachedPhotoConfigs() {
        String photoConfigs = (String) SharedPrefrencesUtil.getData(context, "user", "photoConfigs", "");
        if (TextUtils.isEmpty(photoConfigs)) {
            photoConfigs = "[{\"areamin\":0,\"areamax\":20,\"photomin\":0,\"photomax\":24,\"videomin\":0,\"videomax\":3,\"dronemin\":0,\"dronemax\":999},{\"areamin\":20,\"areamax\":200,\"photomin\":0,\"photomax\":36,\"videomin\":0,\"videomax\":5,\"dronemin\":0,\"dronemax\":999},{\"areamin\":200,\"areamax\":99999,\"photomin\":0,\"photomax\":48,\"videomin\":0,\"videomax\":10,\"dronemin\":0,\"dronemax\":999}]";
        }

        try {
            JSONArray configArray = new JSONArray(photoConfigs);
            if (configArray != null && configArray.length() > 0) {
                for (int i = 0; i < configArray.length(); i++) {
                    String config = configArray.getString(i);
                    if (!TextUtils.isEmpty(config)) {
                        PhotoConfig photoConfig = JSONObject.parseObject(config, PhotoConfig.class);
                        if (photoConfig != null) {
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
     * Only a RESULT_OK return with the unknown-sources request code resumes version processing
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EXTERNAL_PERMISSION) {
                // 用户返回授予了安装权限
                processApkVersion();
            }
        }
    }

    /**
     * Registers with ActivityCollector, which onDestroy undoes, and sets context before initViews,
     * which depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.garralin.cloudquery_gansu.R.layout.activity_splash);
        ActivityCollector.addActivity(this);

        context = this;
        initViews();
    }

    /**
     * Clears the animation, marks the activity stopped and drops every pending callback and
     * message on uiHandler, including the countdown; worker threads keep running, which is why
     * message 1 also checks stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
        stopped = true;
        if (loginRunnable != null && null != uiHandler) {
            uiHandler.removeCallbacks(loginRunnable);
        }
        if (null != countdownRunnable) {
            if (null != uiHandler) {
                uiHandler.removeCallbacks(countdownRunnable);
            }
        }
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        ActivityCollector.removeActivity(this);
    }

    /**
     * Dismisses the agreement dialog when the activity leaves the foreground; onStart shows a new
     * one next time while the flag is still true.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    /**
     * Runs on every start, not only the first. Until the agreement is accepted, a non-cancellable
     * dialog loads the bundled html asset: agreeing saves the flag and continues with
     * checkProductConfig, declining finishes the activity. Once accepted, checkProductConfig runs
     * directly.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if ((boolean) SharedPrefrencesUtil.getData(context, "frist_workmate", "splash", true)) {//如果是第一次打开
            splashDialog = new AgreementDialog(this);
            splashDialog.setCancelable(false);
            splashDialog.setCanceledOnTouchOutside(false);
            splashDialog.show();
            splashDialog.loadUrl("file:///android_asset/html/demo/隐私声明.html", new com.garralin.cloudquery_gansu.view.AgreementDialog.AgreementDialogListener() {
                @Override
                public void onAgree() {
                    splashDialog.dismiss();

                    // 保存当前已阅读协议的状态
                    SharedPrefrencesUtil.saveData(context, "frist_workmate", "splash", false);

                    checkProductConfig();
                }

                @Override
                public void onDisagree() {
                    splashDialog.dismiss();
                    finish();
                }
            });
        } else {
            checkProductConfig();
        }
    }
}
