/*
 * Builds and runs the user account screen inside MainActivity. The layout is inflated lazily, each
 * row is wired to an activity or action, and the unread message and friend-request counts are
 * shown. Cloud-query sync is a chain: getAllClouds fetches the service list on a worker thread and
 * posts SERVER_GET_ALL_CLOUD to mHandler; the handler stores the list and calls synCloud; synCloud
 * downloads each entry on another thread and reports back through updateProgress. Worker threads
 * and the UI thread share mCloudServices, mProgressDialog, m_bResult, the error buffers and the
 * sync counters. showLayout and showLayoutFromStack must call addLayout before refreshing counts,
 * because the count views exist only after initUI.
 */
package com.garralin.cloudquery_leader.mgr;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AboutActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.ForgetPasswordActivity;
import com.garralin.cloudquery_leader.PersonInfoActivity;
import com.garralin.cloudquery_leader.PersonQRActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.activity.QueryConfigActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.FilePdfActivity;
import com.garralin.cloudquery_leader.repository.RepositoryActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.QrCodeDialog;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.SearchPersonalActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.garralin.cloudquery_leader.util.BadgeUtil;

public class UserMgr extends BaseLayout {

    private static final String TAG = "UserMgr";

    private ViewGroup userLayout;
    private TextView usernameTv;
    private TextView useridTv;
    private View backView, copyUseridTv;
    private View addWorkmateView;

    private LinearLayout userModifypwd;
    private LinearLayout userMyworkgroup;
    private LinearLayout userMytask;
    private LinearLayout userOfflinetianmap;

    private TextView user_messsage_tv;
    private View userView;
    private View userQrView;
    private View msgView;

    private View msgNewView; //新消息

    private View tempTaskView; //临时任务

 private View videoAppointView;//视频预约

    private View qrView;
    private View restoreView;
    private View aboutView, taskDataLoadView;
    private  View wyView,wyDivider;

    private View synCloudView;//同步云查询

    private View configView;

    private View helpView;
    private View logoffView;
    private View userManual;
    private Button bt_new;

    /**
     * mHandler switches on these values. DOWNLOAD_FAIL and REPORT_CLOUD_SUCCESS below share the
     * numbers 2 and 6 with them, so a message carrying either value would take the user-file
     * branch.
     */
    private static final int DOWNLOADING_USER_FILE = 2;
    private static final int DOWNLOADING_USER_FILE_SUC = 6;
    private static final int DOWNLOADING_USER_FILE_FAIL = 7;

    private DataExportDialog uploadDialog;
    private TextView new_tv_message;
    private TextView tv_msg_num;
    /**
     * Filled by the getAllClouds worker, read by mHandler, iterated by the synCloud worker, and
     * its size is read by updateProgress on the UI thread to detect completion.
     */
    private List<CloudService> mCloudServices = new ArrayList();
    private ProgressDialog mProgressDialog;
    /**
     * Counters reset by synCloud before its worker starts and incremented only on that worker.
     * updateProgress reads them on the UI thread for the message text and the final summary.
     */
    private int mSynedNum = 0;
    private int mSynFailNum = 0;
    /**
     * Cloud-sync message codes. Only SERVER_GET_ALL_CLOUD is handled in mHandler; the others reach
     * the default branch, which returns.
     */
    private static final int SERVER_GET_ALL_CLOUD = 1;
    private static final int DOWNLOAD_FAIL = 2;
    private static final int DOWNLOAD_INIT_FAIL = 3;
    private static final int DOWNLOAD_IMPORT_FAIL = 4;
    private static final int REPORT_CLOUD_FAIL = 5;
    private static final int REPORT_CLOUD_SUCCESS = 6;
    /**
     * Carries the getAllClouds server result to mHandler. It is written on the worker before
     * sendEmptyMessage, so the handler sees the value when the message arrives.
     */
    private boolean m_bResult = false;
    /**
     * Error text for cloud fetch, store, download and import calls. It is appended to and never
     * cleared here, so a summary toast can contain messages from earlier steps.
     */
    private StringBuffer mStrErr = new StringBuffer();
    /**
     * Error text shared by the friend-request fetch, the cloud URL lookup and the user-file
     * failure prompt.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * The no-argument Handler binds to the looper of the thread that builds UserMgr, and worker
     * threads post here so dialog and toast work runs on that thread. Cases that return skip the
     * shared toast at the end; cases that break show prompt.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String prompt = "";
            switch (msg.what) {

                case SERVER_GET_ALL_CLOUD:
                    // On failure the progress dialog is dismissed and nulled, and the server error
                    // is shown. On success it is also nulled, so synCloud creates a fresh dialog
                    // in determinate mode.
                    if(!m_bResult) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        prompt = "获取云查询数据失败：" + mStrErr;
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        if(mCloudServices != null && mCloudServices.size() > 0){
                            // m_bResult is reused here for the store result. Example: three
                            // services fetched are written to the database, then synCloud runs
                            // with a progress maximum of 3.
                            m_bResult = CloudDbManager.getInstance(mContext).addCloudBasicInfosToDb(mCloudServices, mStrErr);
                            if(!m_bResult){
                                prompt = "将云查询数据入库失败：" + mStrErr;
                                break;
                            }
                            // The return skips the toast below, because synCloud shows its own
                            // completion summary.
                            synCloud();
                            return;
                        }else{
                            prompt = "无同步云查询数据";
                        }
                    }
                    break;

                case DOWNLOADING_USER_FILE:
                    // arg1 and arg2 are forwarded to the dialog as-is. The return keeps progress
                    // ticks from producing a toast.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    return;//返回

                case DOWNLOADING_USER_FILE_SUC:
                    uploadDialog.dismiss();
                    String name= (String) msg.obj;
                    // msg.obj names the subfolder. Example: a name of "a" resolves to
                    // USER_MANUAL_PATH/a/用户手册.pdf, and the viewer opens only if that file exists.
                    String path=SurveyApp.USER_MANUAL_PATH+File.separator+name+File.separator+"用户手册.pdf";
                    if (new File(path).exists()) {
                        FilePdfActivity.start(mContext,path);
                    }else{
                        ToastUtil.showMsg(mContext,"文件不存在");
                    }
                    return;//OK

                case DOWNLOADING_USER_FILE_FAIL:
                    uploadDialog.dismiss();
                    prompt = "文件下载失败：" +strErr;
                    break;

                default:
                    return;

            }

            // Reached only by the break cases, so prompt is always set here.
            ToastUtil.showMsg(mContext, prompt);
        }
    };

    /**
     * No views are touched here. The layout is built on the first addLayout call.
     */
    public UserMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);

    }

    /**
     * Fetches the list of cloud services to sync. It refuses with a toast when offline-logged-in
     * or without network, shows a style-0 progress dialog, then fills mCloudServices on a plain
     * worker thread and signals mHandler.
     */
    private void getAllClouds()
    {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(mContext))
        {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog,0);
        mProgressDialog.setTitle("数据加载中");
        mProgressDialog.show();

        Thread fileThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Clearing first keeps a repeated sync from appending to entries left from an
                // earlier run.
                mCloudServices.clear();
                m_bResult = mApp.getSurveyLogic().getAllCloudResult(mCloudServices, mStrErr);

                mHandler.sendEmptyMessage(SERVER_GET_ALL_CLOUD);
            }
        });
        fileThread.start();

    }

    /**
     * Adds pending friend applications to the chat unread count shown on tv_msg_num. It does
     * nothing when offline or without network. The server fetch runs on a sub-thread; counting and
     * display run on the UI thread. Example: num 5 and two applicants with status 0 show "7". With
     * no status-0 applicants, the badge set by refreshMsgView stays as it is.
     */
    private void getReqFriNum(int num){
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext))
        {
            return;
        }

        // Filled on the worker and read on the UI thread only after the server call has returned.
        List<Personal>  friends=new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                if(mApp.getSurveyLogic().getWaitApplyFriendListFromServer(friends,strErr)){


                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            List<Personal>  friendsTemp=new ArrayList<>();
                            for(Personal personal:friends){
                                if(personal.getFriendApplyStatus()==0){
                                    friendsTemp.add(personal);
                                }
                            }
                            if(friendsTemp.size()>0){
                                tv_msg_num.setVisibility(View.VISIBLE);
                                tv_msg_num.setText(""+((friendsTemp.size()+num)));
                            }

                        }
                    });



                }



            }
        });



    }

    /**
     * Attaches every row listener. It must run after initUI has looked up the views, which is why
     * initUI calls it last. Several rows (my task, offline map, temporary task, the wy row) only
     * show a not-yet-available toast.
     */
    private void initClick() {
        addWorkmateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchPersonalActivity.class);
                mContext.startActivity(intent);
            }
        });

        copyUseridTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is taken from the displayed id view, so it is whatever initUI read from
                // preferences.
                String userid = useridTv.getText().toString().trim();
                ClipboardManager systemServices = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (userid != null){
                    ClipData clipData = ClipData.newPlainText(null, userid);
                    systemServices.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                }
            }
        });


        userQrView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,PersonQRActivity.class);
                mContext.startActivity(intent);
            }
        });
        userMyworkgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);

            }
        });
        //我的任务
        userMytask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext,"暂未上线，敬请期待");
            }
        });
        userOfflinetianmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext,"暂未上线，敬请期待");
            }
        });
        userView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,PersonInfoActivity.class);
                mContext.startActivity(intent);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back tears down the whole layout through backBtnClick instead of just hiding it.
                backBtnClick();
            }
        });

        msgNewView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MessageActivity.class);
                mContext.startActivity(intent);

            }
        });

        tempTaskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, R.string.function_to_be_online);
            }
        });


        msgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MessageActivity.class);
                mContext.startActivity(intent);



            }
        });
        videoAppointView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        configView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,QueryConfigActivity.class);
                mContext.startActivity(intent);

            }
        });
        taskDataLoadView.setOnClickListener(new View.OnClickListener() {  //每日任务和数据加载
            @Override
            public void onClick(View v) {
                loadTaskData();


            }
        });
        qrView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked only when no QR buffer is cached. With a cached buffer
                // the worker still calls getAppQRCode, and its result decides between the error
                // toast and the dialog.
                if(mApp.getRQCode()==null||mApp.getRQCode().buf==null){

                    if (!mApp.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        return;
                    }

                    if(!ConnectUtil.isNetworkConnected(mContext))
                    {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                }

                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog,0);
                mProgressDialog.setTitle("数据加载中");
                mProgressDialog.show();

                Thread fileThread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // A local buffer per click keeps this error text apart from mStrErr and
                        // strErr. The UI runnable reads it after the call returns.
                        StringBuffer errBuf = new StringBuffer();
                        // getAppQRCode receives mApp's RQCode object, and QrCodeDialog is built
                        // from mApp.
                        if (!mApp.getSurveyLogic().getAppQRCode(mApp.getRQCode(), errBuf)) {
                            ThreadUtil.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // Both outcomes dismiss the dialog on the UI thread through
                                    // runOnUiThread, because this runnable runs on the worker.
                                    mProgressDialog.dismiss();
                                    Toast.makeText(mContext,"获取二维码失败：" + errBuf, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            ThreadUtil.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    mProgressDialog.dismiss();
                                    QrCodeDialog qrCodeDialog = new QrCodeDialog(mContext,mApp);
                                    qrCodeDialog.show();
                                }
                            });
                        }
                    }
                });
                fileThread.start();
            }
        });

        userManual.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,RepositoryActivity.class);
                mContext.startActivity(intent);


            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,HelpActivity.class);
                ((MainActivity)mContext).startActivity(intent);
            }
        });

        restoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        wyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext,"暂未上线，敬请期待");
            }
        });
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AboutActivity.class));
            }
        });
        logoffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoff();
            }
        });

        //  ------ 同步云查询数据
        synCloudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getAllClouds();
            }
        });

    }

    /**
     * Inflates R.layout.user with no parent, so addLayout supplies the layout params. It looks up
     * all row views and shows the stored username and user id.
     */
    private void initUI() {
        userLayout = (ViewGroup)mInflater.inflate(R.layout.user, null);

        userView = userLayout.findViewById(R.id.user_viewpager); //个人信息布局
        backView = userLayout.findViewById(R.id.user_back);
        addWorkmateView = userLayout.findViewById(R.id.user_add_workmate);

        usernameTv = (TextView) userLayout.findViewById(R.id.user_username);
        useridTv = (TextView) userLayout.findViewById(R.id.user_id_tv);
        copyUseridTv = userLayout.findViewById(R.id.user_id_copy_tv);

        // Name and id are read once per inflation. Changes appear only after destroyLayout drops
        // the layout and addLayout inflates it again.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");

        usernameTv.setText(username);
        String userid = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        useridTv.setText(userid);

        userQrView = userLayout.findViewById(R.id.user_top_qr);  //我的二维码

        userModifypwd = (LinearLayout) userLayout.findViewById(R.id.user_modifypwd);
        userModifypwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.startWithReset(mContext, false, true);
            }
        });

        userMyworkgroup = (LinearLayout) userLayout.findViewById(R.id.ll_myworkgroup);
        tv_msg_num = userLayout.findViewById(R.id.tv_msg_num);

        userMytask = (LinearLayout) userLayout.findViewById(R.id.ll_mytask); //我的任务
        userOfflinetianmap = (LinearLayout) userLayout.findViewById(R.id.user_offlinemap);

        msgNewView = userLayout.findViewById(R.id.user_msg_new);
        new_tv_message=userLayout.findViewById(R.id.new_tv_message);

        tempTaskView = userLayout.findViewById(R.id.user_temptask);//临时任务

        msgView = userLayout.findViewById(R.id.user_message); //消息

        videoAppointView = userLayout.findViewById(R.id.user_videoappoint);
        bt_new =userLayout.findViewById(R.id.bt_new);


        user_messsage_tv = (TextView) userLayout.findViewById(R.id.user_messsage_tv);
        configView = userLayout.findViewById(R.id.user_config);

        synCloudView = userLayout.findViewById(R.id.user_syn_cloud);
        wyView=userLayout.findViewById(R.id.user_wy);
        wyDivider=userLayout.findViewById(R.id.user_wy_divider);

        taskDataLoadView = userLayout.findViewById(R.id.user_task_dataload);

        restoreView = userLayout.findViewById(R.id.user_restoreconfig);

        qrView=userLayout.findViewById(R.id.user_QR);

        helpView = userLayout.findViewById(R.id.user_help);
        aboutView = userLayout.findViewById(R.id.user_about);
        logoffView = userLayout.findViewById(R.id.user_logoff_btn);

        userManual =userLayout.findViewById(R.id.user_manual);

        //初始化响应事件
        initClick();
    }

    /**
     * Opens the daily-task data-loading activity; nothing is loaded here.
     */
    private void loadTaskData() {

        Intent intent=new Intent(mContext,DailyTaskLoadActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Asks for confirmation before signing out. Only the positive button does anything; the
     * negative one just closes the dialog.
     */
    private void logoff() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, "确定退出当前账号吗？", 2);
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onPositiveClick(ConfirmDialog dialog) {
                confirmDialog.dismiss();
                // Only the password and login token are blanked, so username and userId stay in
                // the "user" preferences.
                SharedPreferences preferences = mContext.getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("password", "");

                //清空登录信息
                editor.putString("login_token","");

                // commit writes synchronously, so the cleared credentials are on disk before the
                // activities are finished and the login screen starts.
                editor.commit();
                //清除activity栈中已打开的所有activity
                ActivityCollector.finishAll();

                //清除应用中已打开的数据库
                mApp.clearDbManager();

                // Signs out of the NIMClient AuthService after the local databases are released,
                // then opens LoginActivity.
                NIMClient.getService(AuthService.class).logout();

                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);


            }

            @Override
            public void onNegativeClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });

        confirmDialog.show();
        confirmDialog.setSize(0.85, 0.22);

    }

    /********同步云查询*******/
    private void synCloud(){

        // Downloads and imports each entry of mCloudServices. It repeats the online and network
        // checks, reuses or creates the progress dialog in style 1 with one step per service,
        // resets the counters and does the work on a worker thread. Example: of four services, one
        // has no URL, one fails to download and two import; progress reaches 4 and the summary
        // reports one failure.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(mContext))
        {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // mHandler nulls the dialog before calling here, so on that path a new dialog is created.
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);

        }
        Common.SetProgressDialog(mProgressDialog,1);
        mProgressDialog.setTitle("");
        mProgressDialog.setMax(mCloudServices.size());
        mProgressDialog.show();
        mSynedNum = 0;
        mSynFailNum = 0;



        Thread fileThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // This local m_bResult shadows the field, so per-item results never change what
                // mHandler reads.
                boolean m_bResult = false;
                String url = "";
                long nFileSize = 0;

                if(mCloudServices != null && mCloudServices.size() > 0){
                    for(int i = 0; i < mCloudServices.size(); i++){
                        CloudService cloudService = mCloudServices.get(i);

                        //判断网络是否联通
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            // Items skipped for lost network or a missing URL still advance the
                            // progress so the count reaches the total and the dialog closes, but
                            // they are not counted as failures.
                            mSynedNum++;
                            updateProgress(mSynedNum);
                            continue;
                        }
                        //如果url无值则再从云中获取一下url地址
                        if(TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)){
                            url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
                            cloudService.url = url;
                            if(TextUtils.isEmpty(url)){
                                //如果服务器中为空则进行下一个的检索
                                mSynedNum++;
                                updateProgress(mSynedNum);
                                continue;
                            }
                        }

                        m_bResult = mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, mStrErr);
                        if(m_bResult){

                            // If the download reports success but no temp file exists, m_bResult
                            // stays true and the item counts as synced.
                            if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {
                                try {
                                    nFileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    nFileSize = 0;
                                }
                                //下载的文件如果为空则下一个循环
                                if (nFileSize == 0) {
                                    //修改状态值并更新到云表中（CLOUD_SERVICE）
                                    cloudService.state = 3;
                                    // An empty download marks the service with state 3, and the
                                    // item's success then depends on that database update.
                                    m_bResult = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, mStrErr);
                                    if(!m_bResult) {
                                        Log.e("haha", "run: " + mStrErr);
                                    }

                                }else{
                                    //文件非空时才加入到云列表
                                    m_bResult = CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                            SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", mStrErr);

                                }
                            }
                        }

                        // Failure counting happens after every branch, so a failed download,
                        // import or state update each adds one.
                        if(!m_bResult) {
                            mSynFailNum++;
                        }
                        mSynedNum++;
                        updateProgress(mSynedNum);
                    }
                }
            }
        });

        fileThread.start();
    }

    /**
     * Posts to the UI thread and shows "n/total" using mSynedNum, which may already be ahead of
     * the progress value passed in. When progress equals the list size, the dialog is dismissed
     * after 500 ms and a summary toast shows the failure count and mStrErr. Example: with three
     * services, the third call, at progress 3, ends the sync.
     */
    private void updateProgress(final int progress) {
        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if(mProgressDialog != null)
                {
                    mProgressDialog.setProgress(progress);
                    String process = String.format("正在同步第%s/%s条记录……", mSynedNum, mCloudServices.size());
                    mProgressDialog.setMessage(process);
                }
                if(progress == mCloudServices.size())
                {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog != null)
                            {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, mSynFailNum > 0 ? "同步完成，" + mSynFailNum + "条记录同步失败：" + mStrErr : "同步完成");
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Inflates on first use and attaches with MATCH_PARENT in both directions. If the layout is
     * still attached, it is only made visible again after hiddenLayout.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, userLayout)) {
            if(userLayout == null)
                initUI();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mUiContainer.addView(userLayout, params);
        } else {
            userLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the layout, asks MainActivity to show its default layout and switch the map manager
     * to STATE_MAP, then runs the base handling. mContext must be a MainActivity, or the casts
     * fail.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity)mContext).showDefaultLayout();
        ((MainActivity)mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
    }

    /**
     * Nulling userLayout makes the next addLayout inflate again, rewire the listeners and re-read
     * the stored name and id.
     */
    @Override
    public void destroyLayout() {
        if(userLayout != null)
        {
            mUiContainer.removeView(userLayout);
            userLayout = null;
        }
    }


    /**
     * GONE keeps the layout attached, so addLayout only flips visibility back.
     */
    @Override
    public void hiddenLayout() {
        if(userLayout != null) {
            userLayout.setVisibility(View.GONE);
        }
    }


    /**
     * False both when the layout is not inflated and when it is hidden, which is what gates
     * refreshMessage.
     */
    @Override
    public boolean isVisible() {
        return userLayout != null && userLayout.getVisibility() == View.VISIBLE;
    }



    /**
     * Counts text messages flagged isNew in the user database and shows the number, or hides the
     * view while keeping its space. Example: 3 new of 10 stored shows "3". It is skipped when the
     * screen is not visible, and the error buffer from the query is discarded.
     */
    public void refreshMessage() {
        //筛选出新消息记录数
        if (isVisible()) {
            int msgNum = 0;
            List<PubDef.GwMessage> gwMessageList = new ArrayList<>();

            UserDbManager.getInstance(mContext).getTextMessage(gwMessageList, new StringBuffer());
            for (int j = 0; j < gwMessageList.size(); j++) {
                if (gwMessageList.get(j).isNew)
                    msgNum++;
            }
            if (msgNum == 0) {
                user_messsage_tv.setVisibility(View.INVISIBLE);
            } else {
                user_messsage_tv.setVisibility(View.VISIBLE);
                user_messsage_tv.setText(String.valueOf(msgNum));
            }
        }
    }


    /**
     * Shows the unread chat count from the chat database, capped at 99. Example: 150 unread shows
     * "99" and sets the launcher badge to 99.
     */
    public void refreshMsgView(){
        int num= ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        if(num>0){

            if(num>99){
                num=99;
            }
            tv_msg_num.setVisibility(View.VISIBLE);
            tv_msg_num.setText(num+"");


            // The launcher badge shows the unread count. With no unread chat the badge goes back
            // to the app's total of unread messages, which clears it when nothing is unread.
            BadgeUtil.setBadgeCount(mContext,num);
        }else {
            tv_msg_num.setVisibility(View.INVISIBLE);
            mApp.refreshBadger();

        }
        // Runs in every case. Its asynchronous result can later replace the text set above with
        // the chat count plus pending applications.
        getReqFriNum(num);

    }

    /**
     * Runs the base show, attaches the layout, hides MainActivity's bottom bar, then refreshes
     * both counts. The refreshes need the layout to be attached and visible.
     */
    @Override
    public void showLayout() {

        Log.i(TAG, "showLayout: " + "");
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideBottomBar();

        refreshMessage();
        refreshMsgView();

    }

    /**
     * Same as showLayout except that the base showLayout and hiding the bottom bar are skipped.
     */
    @Override
    public void showLayoutFromStack() {
        Log.i(TAG, "showLayoutFromStack: " + "");

        addLayout();
        refreshMessage();
        refreshMsgView();
    }
}
