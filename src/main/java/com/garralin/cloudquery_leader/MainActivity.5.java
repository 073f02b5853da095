package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.EditProfileDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import app.db2.TaskDao;
import app.download.DownloadCallback;
import app.download.FileDownloader;
import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    public MgrRegistry pageManager;
    private ViewGroup contentView;
    private BackButtonReceiver backPressReceiver;
    List<ViewGroup> viewGroups = new ArrayList<>();
    private int lastFrame;
    private MapMgr mapMgr;
    ViewGroup rootView;
    private MsgRefreshReceiver msgRefreshReceiver;
    private EmptyReceiver emptyReceiver;
    private MessageReceiver newMsgReceiver;
    private RevokeReceiver locationStateReceiver;
    private TaskLayerRefreshReceiver cloudResultReceiver;
    private SurveyApp surveyApp;
    private CloudCallReceiver cloudCallReceiver;
    private ProgressDialog progressDialog;
    private DownloadBroadcastReceiver downloadReceiver;
    private MapTypeReceiver mapTypeReceiver;
    /**
     * Despite its name, this holds the total count of the pending messages summed below.
     */
    int lastRequestCode;
    boolean isAutoLoading;
    private HighlightMessageDialog confirmDialog;
    private ActivityResultReceiver activityResultReceiver;
    private io.reactivex.disposables.a_2 disposable;
    private TaskDczfTb currentDczfTb;
    StringBuffer messageBuffer;
    private List<LandGradeEntity> landGradeEntities;

    /**
     * 通知栏消息点击后，根据附加参数发起动作操作
     *
     * @param intent
     */
    private void parseChatIntent(Intent intent) {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot upset the 1 s wait.
        final long startTime = SystemClock.elapsedRealtime();
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) { // 通知栏消息
            IMMessage msg = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // Removing the extra means a second pass over the same intent finds nothing and does
            // not open the contacts screen again.
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            final Intent contactsIntent = new Intent(this.context, ContactsActivity.class);
            contactsIntent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", msg));
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    // 距开始不足1秒时先等待，再打开联系人界面
                    long endTime = SystemClock.elapsedRealtime();
                    // The contacts screen opens at least 1 s after parsing started, e.g. 300 ms
                    // elapsed gives a 700 ms sleep. This runs on a worker thread, so the sleep
                    // never blocks the UI.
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

    Context context;
    StringBuffer errorLog = new StringBuffer();

    class TaskLayerRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                // A broadcast without taskTypes refreshes no layer.
                if (taskTypes != null) {
                    for (String taskType : taskTypes) {
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }

    class CloudCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String cloudShapeWkt = intent.getStringExtra("cloud_shape_wkt");
                if (cloudShapeWkt != null && surveyApp != null) {
                    // In offline login no new cloud query is added; only a toast is shown.
                    if (surveyApp.isOnlineLogin()) {
                        if (mapMgr != null) {
                            mapMgr.addNewCloudQuery(cloudShapeWkt);
                        }
                    } else {
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                    }
                }
            }
        }
    }

    class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change refreshes the offline banners and tries autoLogin again.
            refreshOfflineTips();
            autoLogin();
        }
    }

    /**
     * 消息刷新的广播接收
     */
    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            // pageManager and its daily task manager must be non-null here; only the user page is
            // null-checked.
            if (pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                pageManager.getDailyTaskListMgr().refreshMsgView();
            }
            if (pageManager.getUserMgr() != null && pageManager.getUserMgr().isVisible()) {
                pageManager.getUserMgr().refreshMsgView();
            }
        }
    }

    class EmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 stands for "extra missing"; a result is forwarded only when both codes are
            // present. A real code equal to -9876 would be dropped.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                MainActivity.this.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void loginNim() {
        // The account returned by getMyAccount must be non-null. The login result is not acted on.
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

    private void requestIgnoreBatteryOptimization() {
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        // The exemption exists only from API 23. The user is prompted on every call until the app
        // is exempt.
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
                // A time that cannot be parsed counts as 0 and sorts first. Comparing instead of
                // subtracting avoids long overflow.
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
        // Example: counts 3 and 5 give 8. If that exceeds autoLoadNum, the sync is posted to the
        // UI thread with isAutoLoading true; otherwise it runs at once on the calling thread.
        lastRequestCode = 0;
        for (PubDef.GwMessage item : gwMessages) {
            lastRequestCode += item.count;
        }
        // Exactly autoLoadNum still takes the direct path; only a larger total is posted.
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
        registerAppReceiver(downloadReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mapTypeReceiver = new MapTypeReceiver();
        // This receiver is registered with LocalBroadcastHelper, not with registerReceiver, so it
        // only gets broadcasts sent through that helper.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mapTypeReceiver, new IntentFilter("maptype.change"));
    }

    /**
     * 返回键的广播
     */
    class BackButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseMgr layout = pageManager.getTopPage();
            // A snapshot detail page has its own back handling; every other top page gets
            // backBtnClick.
            if (layout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) layout).snapBackBtnClick();
            } else {
                pageManager.getTopPage().backBtnClick();
            }
        }
    }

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

                // The activity is finished before the login screen is started, so returning from
                // login does not show this screen again.
                MainActivity.this.finish();
                //清除密码
                SharedPreferences.Editor editor = MainActivity.this.context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                editor.putString("password", "");
                // commit writes synchronously, so the cleared password is stored before the login
                // screen starts.
                editor.commit();

                Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                MainActivity.this.context.startActivity(intent);
            }
        });
        // Together with the next line, the dialog can only be closed by one of its two buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setButtonTexts("退出","修改密码");
        confirmDialog.show();
        confirmDialog.setSize(0.89, 0.24);
    }

    private void showExceptionDialog() {
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog(context,"异常通知","非常抱歉，服务器出现故障，未能返回结果，稳定后请再次重试！");
        twoButtonDialog.show();
        WindowManager.LayoutParams params = twoButtonDialog.getWindow().getAttributes();
        // Set after show(), once the dialog has a window; the dialog spans the full display width.
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        twoButtonDialog.getWindow().setAttributes(params);
        // An empty text on the left button leaves a single acknowledge action.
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
        // Only a contacts screen that is currently on top is refreshed.
        if(ActivityCollector.getTopActivity() instanceof  ContactsActivity){
            ((ContactsActivity)ActivityCollector.getTopActivity()).refreshOfflineTips();
        }
    }

    private void showCompleteInfoDialog(java.lang.String username, java.lang.String mobile) {
        confirmDialog = new HighlightMessageDialog(this.context, null, "您的信息不完善，\n请立即补充完整！", 2);
        confirmDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
            @Override
            public void onPositiveClick(HighlightMessageDialog dialog) {
                dialog.dismiss();

                // The two flags tell the edit dialog which of the user name and the mobile number
                // are missing.
                EditProfileDialog editDialog = new EditProfileDialog(MainActivity.this.context, surveyApp,TextUtils.isEmpty(username),TextUtils.isEmpty(mobile));
                editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // Hides any keyboard left open by the edit dialog. The cast requires
                        // context to be an Activity.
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

    private void synConfigTask() {
        // All network, file and database work below runs off the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                //查看设备里存储的地方列表对比服务端是否存在删除
                List<LownerConfigInfo> gwLowerConfigTasks = new ArrayList<>();
                //获取地方地址
                boolean ret = surveyApp.getSurveyLogic().getConfigTaskList(gwLowerConfigTasks, errorLog);
                // Local rows are pruned and updated only when the server list was fetched
                // successfully. The steps after this block still run on failure.
                if (ret) {
                    //获取本地存储地方列表比对服务器数据
                    List<LownerConfigInfo> gwLowerConfigTaskList = (List<LownerConfigInfo>) AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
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
                                        item.classId = info.classId;
                                        updateAry.add(item);
                                    }

                                    break;
                                }
                            }

                            // A local entry whose lowerId is absent from the server list is
                            // deleted, after its database is backed up.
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
                                    // Backups are keyed by lowerId, and a newer backup replaces an
                                    // older one. The timestamp saved next to it is what the
                                    // seven-day check below reads.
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
                            // Server entries without a pacName are neither added nor updated.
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
                List<LownerConfigInfo> GW_LowerConfigTasks = (List<LownerConfigInfo>) AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                JSONArray bizIds = new JSONArray();
                if (CollectionUtil.isNotEmpty(GW_LowerConfigTasks)) {
                    for (LownerConfigInfo item : GW_LowerConfigTasks) {
                        // Only tasks whose local database file exists are sent, so the server is
                        // asked only about databases already on the device.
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
                        // The backup is looked up by bizId, but backups are written under lowerId.
                        // Reuse therefore depends on the server echoing back the lowerIds sent in
                        // bizIds.
                        backupPath = backupPath + File.separator + item.bizId;
                        File backupFile = new File(backupPath);
                        long bkTime = (long)SharedPrefrencesUtil.getData(context, "file_task_back_up_data", item.bizId, System.currentTimeMillis());
                        // A backup is reused only if it is under 7 days old (7 * 24 * 60 * 60 *
                        // 1000 = 604,800,000 ms). When no timestamp was stored, the default is the
                        // current time, so the age is about 0 and any existing backup counts as
                        // fresh.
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
                                // A parse failure is appended to errorLog. The continue also skips
                                // the default-setting step below for this item.
                                continue;
                            }
                        } else {
                            String desPath = SurveyApp.TEMP_PATH;
                            String fileName = null;

                            if (!TextUtils.isEmpty(item.data)) {
                                // The file name is whatever follows the last separator in the URL,
                                // e.g. ".../cfg/a.db" gives "a.db". A URL with no separator, or
                                // ending in one, gives no name and the item is skipped.
                                int pos = item.data.lastIndexOf(File.separator);
                                if (pos != -1) {
                                    fileName = item.data.substring(pos + File.separator.length());
                                }
                            }

                            if (TextUtils.isEmpty(fileName)) {
                                continue;
                            }
                            FileUtil.mkDirs(desPath);
                            final File dbFile = new File(desPath, fileName);
                            // An old file of the same name in TEMP_PATH is removed first, so the
                            // parser never reads a stale copy.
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
                        if(dsDay == -9){
                            SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", item.bizId, 999);
                        }
                    }
                    sendBroadcast(new Intent("task.change"));
                }
                // Runs whether or not either server request succeeded.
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
        // The bizid extra lets receivers know which business changed.
        Intent intent = new Intent("task.change");
        intent.putExtra("bizid", bizId);
        this.context.sendBroadcast(intent);

        // messageBuffer must be non-null here. Its text is shown once, then cleared on the UI
        // thread.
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



}
