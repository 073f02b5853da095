/*
 * Shows one contact's profile in one of three layouts, chosen by a mode extra (add, chat or
 * delete), and wires the actions that layout offers. Callers launch it through start or
 * startFromChat, which pack the person, the mode, a group type and a from-chat flag. onCreate
 * reads these back, picks the layout, then runs initUI before initClick, because the listeners use
 * the views initUI binds. Network actions check online login and connectivity, then run on plain
 * background threads. They write results into shared fields and post a message code to mHandler,
 * which closes the shared progress dialog and reports the outcome on the main thread.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog2;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.bean.DicBean;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalDetailActivity extends Activity {
    /**
     * Bundle keys shared by start, startFromChat and onCreate; a launcher that bypasses those
     * helpers must use the same keys.
     */
    public static final String S_PER = "per";
    public static final String S_TYPE = "type";
    public static final String GROUP_TYPE="groupType";
    private static final String IS_FROM_CHAT = "IS_FROM_CHAT";
    /**
     * Mode values that select the layout, the views initUI binds and the listeners initClick
     * attaches; any other value leaves the activity with no content view.
     */
    public final static  int ADD=1;
    public final static int CHAT=2;
    public final static  int DELETE=3;
    /**
     * Message codes posted to mHandler by the worker threads. They overlap numerically with the
     * mode values but never mix with them, since they only travel through mHandler.
     */
    private static final int POST_SUCCESS = 1;
    private static final int POST_FAIL = 2;
    private static final int DELETE_SUCCESS = 3;
    private static final int DELETE_FAIL = 4;
    private static final int INVITE_SUCCESS = 5;
    private static final int INVITE_FAIL = 6;
    private static final int CHECK_SUCCESS = 7;
    private static final int CHECK_FAIL = 8;
    private SurveyApp app;
    private Context mContext;
    /**
     * Each background request clears it and writes its error text here, and the handler reads it
     * for the failure toast.
     */
    private StringBuffer strErr =new StringBuffer();
    private Personal personal;
    private int type;
    /**
     * Receives the invite link from the server call in sendInvite; the INVITE_SUCCESS branch
     * appends it to the shared text.
     */
    private StringBuffer urlBuf = new StringBuffer();
    /**
     * Created lazily by whichever action runs first and reused by the others; each handler branch
     * dismisses it only if it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed through from the caller and forwarded when opening the delete view; in delete mode a
     * value of 1 hides the delete button, and startFromChat always sets 2.
     */
    private int workGroupType;
    /**
     * Filled in place by the report lookup on a worker thread and read by checkUserReport on the
     * main thread after CHECK_SUCCESS or CHECK_FAIL arrives.
     */
    private List<DicBean> dicBeans = new ArrayList<>();
    /**
     * True only when launched through startFromChat; it changes both the more-icon visibility and
     * what the chat button does.
     */
    private boolean isStartFromChat = false;
    /***
     * View
     */
    private View title_back;
    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_id;
    private TextView tv_dep_name;
    private TextView tv_job_name;
    private TextView tv_business_area;
    private TextView tv_phone;
    private ImageView iv_more;
    private Button btn_add;
    private Button btn_delete;
    private Button btn_chat;
    /**
     * Set by the report lookup only when that request succeeds; a failed lookup leaves the
     * previous value in place.
     */
    private String appealRecords;
    private TextView tv_beizhu;
    private RelativeLayout ly_recommend;
    private RelativeLayout ly_report;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // A missing int key yields 0, which matches no mode case, so no layout is set and later
        // findViewById calls return null.
        type=bundle.getInt(S_TYPE);
        workGroupType=bundle.getInt(GROUP_TYPE);
        personal= (Personal) bundle.getSerializable(S_PER);
        isStartFromChat = bundle.getBoolean(IS_FROM_CHAT);

        switch (type){
            case ADD:
                setContentView(R.layout.activity_personal_detail);
                break;
            case CHAT:
                setContentView(R.layout.activity_personal_detail_chat);
                break;
            case DELETE:
                setContentView(R.layout.activity_personal_detail_delete);
                break;
        }
        // mContext must be assigned before clearGlideCache, initUI and initClick, because all
        // three use it.
        mContext=PersonalDetailActivity.this;
        app=  (SurveyApp) getApplication();
        clearGlideCache();
        initUI();
        initClick();
    }



    /**
     * The context is cast to Activity so the result can come back with request code 10, so callers
     * must pass an Activity rather than an application context.
     */
    public static void start(Context mContext, Personal per, int type, int workGroupType) {
        Intent intent=new Intent(mContext, PersonalDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt(S_TYPE,type);
        bundle.putInt(GROUP_TYPE,workGroupType);
        bundle.putSerializable(S_PER,per);
        bundle.putBoolean(IS_FROM_CHAT, false);
        intent.putExtras(bundle);
        ((Activity)mContext).startActivityForResult(intent,10);
    }


    /**
     * Always opens chat mode with group type 2 and a plain startActivity, so no result is returned
     * to the caller.
     */
    public static void startFromChat(Context context , Personal personal) {
        Intent intent = new Intent(context , PersonalDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(S_TYPE , CHAT);
        bundle.putInt(GROUP_TYPE , 2);
        bundle.putSerializable(S_PER , personal);
        bundle.putBoolean(IS_FROM_CHAT , true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void initUI() {
        title_back=findViewById(R.id.title_back);
        // Only the views of the chosen layout are looked up; views belonging to the other modes
        // stay null.
        switch (type){
            case ADD:
                iv_icon= (ImageView) findViewById(R.id.iv_icon);
                tv_name= (TextView) findViewById(R.id.tv_name);
                tv_id= (TextView) findViewById(R.id.tv_id);
                tv_dep_name= (TextView) findViewById(R.id.tv_dep_name);
                tv_job_name= (TextView) findViewById(R.id.tv_job_name);
                tv_business_area= (TextView) findViewById(R.id.tv_business_area);
                btn_add= (Button) findViewById(R.id.btn_add);

                tv_business_area.setText(StringUtil.getString(personal.getBusiness(), "null",""));
                tv_name.setText(StringUtil.getString(personal.getName(),"null",""));
                tv_id.setText("ID："+StringUtil.getString(personal.getId(), "null",""));
                tv_dep_name.setText(StringUtil.getString(personal.getDepId(),"null",""));
                tv_job_name.setText(StringUtil.getString(personal.getPost(),"null",""));


                // The default person icon serves both while loading and when the URL fails or is
                // empty.
                Glide.with(mContext).load(personal.getIconUrl()).apply(new RequestOptions().placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person)).into(iv_icon);
                ly_report=(RelativeLayout)findViewById(R.id.ly_report);
                break;
            case CHAT:
                iv_icon= (ImageView) findViewById(R.id.iv_icon);
                tv_name= (TextView) findViewById(R.id.tv_name);
                tv_id= (TextView) findViewById(R.id.tv_id);
                tv_dep_name= (TextView) findViewById(R.id.tv_dep_name);
                tv_job_name= (TextView) findViewById(R.id.tv_job_name);
                tv_business_area= (TextView) findViewById(R.id.tv_business_area);
                tv_phone= (TextView) findViewById(R.id.tv_phone);
                tv_beizhu= (TextView) findViewById(R.id.tv_beizhu);
                btn_chat= (Button) findViewById(R.id.btn_chat);
                iv_more=(ImageView)findViewById(R.id.iv_more);

                tv_business_area.setText(StringUtil.getString(personal.getBusiness(), "null",""));
                tv_name.setText(StringUtil.getString(personal.getName(),"null",""));
                tv_id.setText("ID："+StringUtil.getString(personal.getId(), "null",""));
                tv_dep_name.setText(StringUtil.getString(personal.getDepId(),"null",""));
                tv_job_name.setText(StringUtil.getString(personal.getPost(),"null",""));
                tv_phone.setText(StringUtil.getString(personal.getPhone(),"null",""));
                tv_beizhu.setText(StringUtil.getString(personal.getDesc(),"null",""));
                Glide.with(mContext).load(personal.getIconUrl()).apply(new RequestOptions().placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person)).into(iv_icon);

                // The more icon is shown only when opened from chat and the person is a friend;
                // through start, it keeps the visibility set in the layout.
                if (isStartFromChat) {
                    if (personal.isMyFriend()) {
                        iv_more.setVisibility(View.VISIBLE);
                    } else {
                        iv_more.setVisibility(View.INVISIBLE);
                    }
                }
                // When the profile is the signed-in user's own, chatting and the delete entry are
                // hidden; this compares IDs, so the person's ID must not be null.
                if (personal.getId().equals(app.getUserID())) {
                    btn_chat.setVisibility(View.GONE);
                    iv_more.setVisibility(View.INVISIBLE);
                }
                ((View) iv_more.getParent()).setVisibility(iv_more.getVisibility()); // its word with it
                break;
            case DELETE:
                ly_recommend=(RelativeLayout)findViewById(R.id.ly_recommend);
                ly_report=(RelativeLayout)findViewById(R.id.ly_report);
                btn_delete=(Button)findViewById(R.id.btn_delete);
                // Only value 1 changes anything here; every other group type keeps the button as
                // the delete layout defines it.
                switch (workGroupType){
                    case 1:
                        btn_delete.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each branch only touches views that the same branch of initUI bound, so the two switches
        // must stay in step.
        switch (type){
            case ADD:
                ly_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportToServer();
                    }
                });
                btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline-login and network checks run before the progress dialog appears,
                        // so a refused action never leaves a spinner open.
                        if (!app.isOnlineLogin()){
                            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                            return;
                        }
                        if (!ConnectUtil.isNetworkConnected(mContext)) {
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            return;
                        }
                        if(progressDialog==null){
                            progressDialog= ProgressDilogUtil.getProgressDialog(mContext);
                        }
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared first so the failure toast shows only this request's
                                // error text.
                                strErr.setLength(0);
                                boolean flag=app.getSurveyLogic().addFriendToServer(personal.getId(),"",strErr);
                                if(flag){
                                    mHandler.sendEmptyMessage(POST_SUCCESS);
                                }else{
                                    mHandler.sendEmptyMessage(POST_FAIL);
                                }
                            }
                        }).start();
                    }
                });
                break;
            case CHAT:
                ///继续聊天就返回聊天主页面，不就是删除栈上的 ChatActivity
                btn_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From chat: this screen finishes and the existing ChatActivity is
                        // removed, then control falls through to start a fresh chat. Otherwise, an
                        // accid that is empty or the text "null" means no chat account exists, so
                        // the invite dialog opens instead.
                        if (isStartFromChat) {
                            finish();
                            ActivityCollector.romoveActivity(ChatActivity.class);
                        } else {
                            if (TextUtils.isEmpty(personal.getAccid()) || "null".equals(personal.getAccid())) {
                                inviteSinglePerson();
                                return;
                            }
                        }
                        ChatActivity.start(mContext,1,personal,null);
                    }
                });
                iv_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a second instance of this activity in delete mode for the same
                        // person, keeping the caller's group type.
                        PersonalDetailActivity.start(mContext, personal,DELETE, workGroupType);
                    }
                });
                break;
            case DELETE:
                ly_recommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                ly_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportToServer();
                    }
                });
                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delDialog();
                    }
                });
                break;
        }
    }

    private void delDialog(){
        if (!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The warning tells the user that the chat history goes with the contact, which matches
        // the local cleanup done after the server call.
        final ConfirmDialog confirmDialog = new ConfirmDialog(mContext,null,"确定将联系人“"+ personal.getName()+"”删除，将同时删除与该联系人的聊天记录",2);
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onNegativeClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
                if(progressDialog==null){
                    progressDialog= ProgressDilogUtil.getProgressDialog(mContext);
                }
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        strErr.setLength(0);
                        // On success DELETE_SUCCESS is posted before the local cleanup below, so
                        // the handler may close screens while media paths and chat rows keyed by
                        // accid are still being removed. On failure the early return keeps local
                        // data intact.
                        boolean flag=app.getSurveyLogic().deleteFriendToServer(personal.getId(),strErr);
                        if(flag){
                            mHandler.sendEmptyMessage(DELETE_SUCCESS);
                        }else{
                            mHandler.sendEmptyMessage(DELETE_FAIL);
                            return;
                        }


                        ///删除对应媒体文件
                        ChatDbManager.getInstance(mContext).deleteMediaLocalPath(personal.getAccid(), strErr);
                        ///删除聊天记录
                        ChatDbManager.getInstance(mContext).deleteBasicByID(personal.getAccid(), strErr);
                    }
                }).start();
            }
        });
        confirmDialog.show();
        // Sized after show, once the dialog window exists.
        confirmDialog.setSize(0.91,0.24);
    }

    /**
     * 递归删除目录下的文件，deleteThisPath 为 true 时同时删除该路径本身（目录仅在为空时删除）
     */
    private void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // Example: for a folder holding a file and an empty subfolder, the file is deleted and the
        // subfolder removed as empty. The folder itself is then deleted only if deleteThisPath is
        // true. Any exception is printed and swallowed, so the caller gets no sign of a partial
        // delete.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {// 如果下面还有文件
                    File files[] = file.listFiles();
                    for (File mfile: files) {
                        deleteFolderFile(mfile.getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，删除
                        file.delete();
                    } else {// 目录
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void inviteSinglePerson() {
        if (!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The dialog belongs to the top activity from the collector, not to mContext, so it
        // appears over whatever screen is in front.
        TwoButtonDialog2 dialog2 = new TwoButtonDialog2(ActivityCollector.getTopActivity(),"无法发送消息！","对方版本过低或还未使用本软件");
        dialog2.show();
        // The width change comes after show, once the dialog window is available, and stretches
        // the dialog to the full display width.
        WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();
        lp.width = ActivityCollector.getTopActivity().getWindowManager().getDefaultDisplay().getWidth();
        dialog2.getWindow().setAttributes(lp);
        dialog2.setLeftText("知道了");
        dialog2.setRightText("邀请使用");
        dialog2.setListener(new TwoButtonDialog2.TwoButtonListener() {
            @Override
            public void onLeftButtonClick() {
                dialog2.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog2.dismiss();
                sendInvite();
            }
        });
    }


    private void reportToServer(){
        if (!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(progressDialog==null){
            progressDialog= ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lookup collects appeal records into a local buffer and adds dictionary
                // entries to dicBeans in place.
                StringBuffer appealRecordsBuffer = new StringBuffer();
                strErr.setLength(0);
                boolean flag=app.getSurveyLogic().findUserProsecuteinfo(personal.getId() ,appealRecordsBuffer, dicBeans, strErr);
                if(flag){
                    // appealRecords is written before the message is posted, so the handler sees
                    // the new value when CHECK_SUCCESS arrives.
                    appealRecords = appealRecordsBuffer.toString();
                    mHandler.sendEmptyMessage(CHECK_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(CHECK_FAIL);
                }
            }
        }).start();
    }

    private void sendInvite() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(progressDialog==null){
            progressDialog= ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                strErr.setLength(0);
                // The server call writes the invite link into urlBuf.
                boolean flag=app.getSurveyLogic().sendInvite(personal.getId(), urlBuf);
                if(flag){
                    mHandler.sendEmptyMessage(INVITE_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(INVITE_FAIL);
                }
            }
        }).start();
    }


    /**
     * Sends plain text through the system chooser, so the user picks the app that shares the
     * invite.
     */
    private void shareLink(String s){
        Intent intent =new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,"f分享");
        intent.putExtra(Intent.EXTRA_TEXT,s);
        intent=Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);

    }
    /**
     * Builds a two-button confirm dialog with fixed texts for dismissing and inviting; sizing
     * happens after show, as elsewhere.
     */
    private void showConfirmDlg(String content, ConfirmDialog.ConfirmDialogListener listener){
        ConfirmDialog dialog = new ConfirmDialog(mContext,null,content,2);
        dialog.setListener(listener);
        dialog.setButtonTexts("知道了","邀请使用");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    /**
     * Created with no looper while the activity is built on the main thread, so it binds to the
     * main looper and every branch may touch views and dialogs.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case POST_FAIL:
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterShort(mContext,"添加失败："+strErr.toString());
                    break;
                case POST_SUCCESS:
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterShort(mContext,"添加成功");
                    break;
                case DELETE_SUCCESS:
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterShort(mContext,"删除成功");
                    // Broadcasts a refresh request so contact lists can reload. It then closes
                    // every instance of this screen, both the delete view and the chat-mode view
                    // that opened it, and the chat screen.
                    Intent intent = new Intent();
                    intent.putExtra("is_refresh" , true);
                    intent.setAction("com.contacts.activity");
                    mContext.sendBroadcast(intent);
                    ActivityCollector.romoveActivity(PersonalDetailActivity.class);
                    ActivityCollector.romoveActivity(ChatActivity.class);
                    break;
                case DELETE_FAIL:
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterShort(mContext,"删除失败："+strErr.toString());
                    break;
                case INVITE_SUCCESS://邀请成功
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    // The shared text is a fixed promotional sentence followed directly by the
                    // returned link, with no separator.
                    String memoInfo = "我正在使用国土调查云，功能很强大，您也来看看吧！";
                    String str = memoInfo+urlBuf.toString();
                    shareLink(str);
                    break;
                case INVITE_FAIL: //邀请失败
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    ToastUtil.showMsgInCenterLong(mContext,"邀请失败："+strErr.toString());
                    break;
                // Both outcomes lead to the same check, so a failed lookup still decides on
                // whatever appealRecords and dicBeans already hold.
                case CHECK_SUCCESS: //检查是否已被举报成功
                case CHECK_FAIL: //检查是否已被举报失败
                    if(progressDialog!=null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }

                    checkUserReport();
                    break;
            }
        }
    };

    private  void checkUserReport(){
        // The report page opens directly only when both sources are empty. Example: appealRecords
        // "" with zero dicBeans opens it at once, while one dicBean shows the notice first. That
        // notice has only a positive button, and it still opens the report page.
        if (TextUtils.isEmpty(appealRecords) && !CollectionUtil.isNotEmpty(dicBeans)) {
            PersonReportActivity.start(this, personal.getId(),personal.getName());
        }else {
            String content = " 该账户已被举报，请稍后举报！";
            ConfirmDialog dialog = new ConfirmDialog(mContext,null,content,2);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onNegativeClick(ConfirmDialog confirmDialog) {
                    confirmDialog.dismiss();
                }

                @Override
                public void onPositiveClick(ConfirmDialog confirmDialog) {
                    confirmDialog.dismiss();
                    PersonReportActivity.start(PersonalDetailActivity.this, personal.getId() ,personal.getName());
                }
            });
            dialog.setButtonTexts(null ,"知道了");
            dialog.show();
            dialog.setSize(0.85, 0.22);
        }
    }

    /**
     * 清除Glide缓存
     */
    private boolean clearGlideCache() {
        // The cache path is only logged; clearing goes through the Glide instance below.
        File cacheDir = Glide.getPhotoCacheDir(mContext);
        if (cacheDir != null) {
            Log.i("haha", "clearGlideCache: " +cacheDir.getAbsolutePath());
        }
        try {
            // Glide requires clearMemory on the main thread and clearDiskCache off it, so each
            // branch sends the other call to the opposite thread.
            if (Looper.myLooper() == Looper.getMainLooper()) { //只能在主线程执行
                Glide.get(mContext).clearMemory();

                //清理磁盘缓存需要在子线程中执行
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(mContext).clearDiskCache();
                    }
                }).start();
            } else {//只能在子线程执行
                Glide.get(mContext).clearDiskCache();
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(mContext).clearMemory();
                    }
                });
            }
            // Returns true once clearing is started, not when the disk clear finishes; onCreate
            // ignores the result.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the collector does not keep a finished
        // instance.
        ActivityCollector.removeActivity(this);
    }
}
