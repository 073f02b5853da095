/*
 * Runs a workspace screen with four bottom tabs: a message page of chats plus friend-request,
 * system, task and video rows, a contacts page whose pager holds department, work-group and friend
 * lists with a name search layer, a friend-request tab, and a my page of account entries. Server
 * loads run on worker threads and come back through MessageHandler as Message.what codes, which
 * then refresh the fragments, the rows and the refresh view on the main thread. Unread counts are
 * recomputed from the local databases by setMsgData and the refresh*Num methods, and a
 * pull-to-refresh counts finished steps in refreshCount until it reaches 3 and stops the spinner.
 * Broadcast receivers registered in onCreate and released in onDestroy start the same refreshes.
 * onCreate binds the views and creates the handler before it registers them or starts any load.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.ForgetPasswordActivity;
import com.garralin.cloudquery_leader.PersonInfoActivity;
import com.garralin.cloudquery_leader.PersonQRActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SettingActivity;
import com.garralin.cloudquery_leader.VersionActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.dataload.DailyTaskLoadActivity;
import download.DownloadListener;
import download.FileDownloader;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.help.HelpActivity;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.message.TaskAssignActivity;
import com.garralin.cloudquery_leader.offline.OfflineMapActivity;
import com.garralin.cloudquery_leader.repository.RepositoryActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.SobotUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.QrCodeDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.adapter.FriendRequestAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.InstantMsgAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.SearchPersonRecyclerAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.workmate.fragment.ContactsFragment;
import com.garralin.cloudquery_leader.workmate.fragment.WorkGroupFragment;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sobot.chat.SobotApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 工作群组Activity
 */
public class ContactsActivity extends FragmentActivity
{
    //利用handler更新UI
    private static final int GET_SUCCESS_DEP = 1;
    /**
     * The what codes 1 to 6 pair one success and one failure code for each list: department,
     * friend and work group. A getData thread sends exactly one code of its pair, and the handler
     * hides the refresh view on either one.
     */
    private static final int GET_FAIL_DEP = 2;
    private static final int GET_SUCCESS_FRI = 3;
    private static final int GET_FAIL_FRI = 4;
    private static final int GET_SUCCESS_WORK = 5;
    private static final int GET_FAIL_WORK = 6;

    /**
     * Refresh types choose the server list in getData and the branch in refreshFragment. They are
     * never sent as a Message.what, so they only need to differ from each other. For example,
     * getData(REFRESH_TYPE_FRI) loads friends, its result comes back as GET_SUCCESS_FRI, and that
     * case calls refreshFragment with REFRESH_TYPE_FRI.
     */
    private static final int REFRESH_TYPE_DER = 7;
    private static final int REFRESH_TYPE_WORK = 8;
    private static final int REFRESH_TYPE_FRI = 9;

    /**
     * Status-update and delete results are handled in the handler's switch. Each of these four
     * cases closes progressDialog if it is showing; the update success also reloads the friend
     * list, and both failure cases show strErr in a toast.
     */
    private static final int UPDATE_STATE_SUCCESS = 15;
    private static final int UPDATE_STATE_FAIl = 16;
    private static final int DELETE_SUCCESS = 17;
    private static final int DELETE_FAIL = 18;
    /**
     * These constants are Message.what values for MessageHandler. SYSMSG_CODE_REFRESH,
     * TASKMSG_CODE_REFRESH and REQ_CODE_REFRESH are request codes for onActivityResult. The two
     * groups are never compared with each other, so sharing 20 does not clash. Within the
     * handler's switch every what value must stay distinct.
     */
    public static final int GET_SYS_TASK_MSG_SUCCESS = 20;
    public static final int GET_SYS_TASK_MSG_FAIL = 21;
    /**
     * Friend-request results from getReqFriData. The success code is sent from a runnable posted
     * to the main thread after reqPersonalList has been refilled, while the failure code is sent
     * straight from the worker thread.
     */
    private static final int GET_NEW_FRIEND_SUCCESS = 11;
    private static final int GET_NEW_FRIEND_FAIL = 12;
    public static final int SYSMSG_CODE_REFRESH = 19;
    public static final int TASKMSG_CODE_REFRESH = 20;

    //接收传来的参数
    private static final String DEP_LIST = "dep_list";
    private static final String WORK_LIST = "work_list";
    private static final String FRI_LIST = "fri_list";



    /**
     * onActivityResult treats this code as a contact refresh: a RESULT_OK reply whose data carries
     * IS_REFRESH set to true reloads the friend list and the pending friend requests.
     */
    public static final int REQ_CODE_REFRESH = 10;
    /**
     * Application object, cast in onCreate. Server calls here go through app.getSurveyLogic(), and
     * the online-login checks go through app.isOnlineLogin().
     */
    SurveyApp app;
    private LinearLayout userModifypwd;
    private LinearLayout ll_add_person;
    private LinearLayout ll_create_workmate;
    private ImageView iv_msg_tab;
    private ImageView iv_contacts_tab;
    private ImageView iv_fri_req_tab;
    private ImageView iv_my_tab;
    private TextView tv_msg_tab;
    private TextView tv_contacts_tab;
    private TextView tv_fri_req_tab;
    private TextView tv_my_tab;
    private TextView tv_new_friends_num;

    private View ly_msg_tab;
    private View ly_contacts_tab;
    private View ly_fri_req_tab;
    private View ly_my_tab;

    private View ly_contacts;
    private TextView tv_tab1;
    private TextView tv_tab2;
    private TextView tv_tab3;
    private View view_tab1;
    private View view_tab2;
    private View view_tab3;
    private LinearLayout ly_tab1;
    private LinearLayout ly_tab2;
    private LinearLayout ly_tab3;

    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;   //注意是v4
    /**
     * The three pager pages in index order: department contacts, work groups and friends. The
     * index is the same one that refreshTab highlights and viewPager.setCurrentItem selects.
     */
    private List<Fragment> fragments;
    /**
     * fragment1 and fragment3 are both ContactsFragment, over depGroupList and friGroupList. All
     * three fragments stay null until setFragment runs, and refreshFragment,
     * refreshWorkGroupFragment and the contacts tab click test them for that.
     */
    private ContactsFragment fragment1;
    private WorkGroupFragment fragment2;
    private ContactsFragment fragment3;

    private View ly_my;
    private View userInfoView;
    private ImageView userHeadIv;
    private TextView usernameTv;
    private TextView useridTv;
    private TextView isLiaisonTv;
    private View copyUseridTv;//点击可复制用户id到剪贴板

    private View qrView;
    private ImageView ivSobot;
    private View userQrView, userManual,helpView;
    private LinearLayout userOfflinetianmap;
    private ImageView indoorlocToggleView,rajectoryToggleView;
    private View aboutView;
    private View settingView;
    private View logoffView;


    /**
     * Each receiver field is set when registerReceiver registers it and set back to null when
     * unregistReceiver releases it, so a non-null field means that receiver is currently
     * registered.
     */
    private ContactsActivity.WorkGroupReceiver workGroupReceiver;
    private LinearLayout ly_msg;
    private RelativeLayout rl_bottom_txl;
    private SwipeRefreshLayout msg_srl;
    private TextView tv_msg_num;
    private View view_msg_fri_req;
    private TextView tv_msg_fri_req_content;
    private TextView tv_msg_fri_req_time;
    private TextView tv_msg_fri_req_num;
    private View view_msg_system;
    private TextView tv_msg_system_content;
    private TextView tv_msg_system_time;
    private TextView tv_msg_system_num;
    private View view_msg_task;
    private TextView tv_msg_task_content;
    private TextView tv_msg_task_time;
    private TextView tv_msg_task_num;
    private View view_msg_video;
    private TextView tv_msg_video_content;
    private TextView tv_msg_video_time;
    private TextView tv_msg_video_num;
    private SysTaskMsgReceiver mSysTaskMsgReceiver;
    /**
     * Formats the latest message time of the system, task and video rows. The methods that use it
     * are only called from the main thread: onResume, the handler, the receivers and
     * onActivityResult.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared error buffer that database and server calls here write into; toasts and log lines add
     * its text after a failure. It is a StringBuffer, whose methods are synchronized, and it is
     * reached from both worker threads and the main thread.
     */
    StringBuffer strErr = new StringBuffer();
    private RecyclerView recyclerInstantMsg;
    /**
     * One list instance owned by the activity for its whole life. setMsgData passes it to
     * getBasicListFromDb to fill and builds the adapter over it, and the item click, delete and
     * clear handlers index it by adapter position.
     */
    private List<ChatBasic> chatBasicList = new ArrayList<>();
    private InstantMsgAdapter instantMsgAdapter;
    /**
     * Holder for the user found by a QR scan. onActivityResult assigns a new Personal before each
     * lookup; the worker thread fills that object, and the UI runnable then reads it.
     */
    private Personal personal = new Personal();
    /**
     * Unread total computed by setMsgData: chat messages, new messages of categories 1, 2, 3 and
     * 6, and pending friend requests, capped at 99. The clear button sets it to 0.
     */
    private int msgNewNum;
    private ScrollView scrollview_msg;
    private TextView title_tv;
    /**
     * Scroll offset of the message page. BOTTOM_CONTACTS and BOTTOM_MY save it before hiding the
     * page, BOTTOM_MSG scrolls back to it, and it survives recreation through onSaveInstanceState
     * and onRestoreInstanceState.
     */
    private int scrollY = 0;
    private FriendRequestAdapter friReqAdapter;
    /**
     * Friend requests from the server, refilled only on the main thread by getReqFriData.
     * refreshReqNum and setMsgData count the entries with apply status 0, and the friend-request
     * row passes the whole list to NewContactsActivity.
     */
    private List<Personal> reqPersonalList = new ArrayList<>();

    /**
     * Created in onCreate on the main thread, so its messages are handled there. Worker threads
     * use it both to send result codes and to post runnables.
     */
    private Handler mHandler;
    private View ll_search;
    private MyBroadcastReceiver mBroadcastReceiver;

    private View ly_search;
    private View ly_rootview;        //整个界面的布局
    private GwEditText searchtitleEtSearch;
    private TextView searchtitleTvConfirm;   //确认/搜索
    private TextView et_friend_search;      //通讯录顶部搜索栏
    private View searchtitleIvBack;          //返回
    private View ly_search_dep;      //联系人信息
    private View ly_search_contacts;    //联系人信息
    private RecyclerView recycler_search_dep;
    private SearchPersonRecyclerAdapter searchDepAdapter;
    /**
     * Search results are kept in these two instances for the life of the activity. personSearch
     * clears and refills them, and each search adapter is built over one of them.
     */
    private List<Personal> searchDepPersonList = new ArrayList<>();
    private RecyclerView recycler_search_contacts;
    private SearchPersonRecyclerAdapter searchContactAdapter;
    private List<Personal> searchContactPersonList = new ArrayList<>();
    /**
     * Created only in setFragment and handed to the fragments, then refilled in place. Before
     * setFragment they are null, which personSearch and the invite click test.
     */
    private List<WorkGroup> depGroupList, friGroupList,workGroupList;
    /**
     * depPerList and friPerList become the member lists of the single department group and the
     * single friend group that refreshFragment builds.
     */
    private List<Personal> workPerList, depPerList, friPerList;
    
    /**
     * Reference height for keyboard detection. It is 0 until the first layout callback sets it to
     * the root view height, and afterwards it follows the visible bottom each time a keyboard
     * toggle is detected.
     */
    private int firstHeight;
    /**
     * Set by the layout listener on the search field. onKeyDown reads it to decide whether a back
     * press hides the keyboard or closes the search layer.
     */
    private boolean isSoftInputVisiable = false;
    /**
     * Progress dialog created in onCreate and shown during the QR scan lookup. The qrView click
     * assigns a new instance to this same field while it downloads the QR code.
     */
    private ProgressDialog mProgressDialog;

    private LinearLayout ll_ly_scan;

    private View offline_tips;
    private Button btn_unregister;
    private View logout_back;
    private View popView;
    private PopupWindow popupWindow;
    private View tv_logout;
    private View title_back;
    private ImageView iv_invite;
    private ImageView iv_clear;        //清除消息小红点的按钮
    /**
     * Unregister result. It is written on a worker thread and read only inside the UI runnable
     * that the same worker schedules after the write.
     */
    private boolean m_bResult;
    private View ly_refresh;
    /**
     * Trajectory toggle state, read from the "user" preferences key "israjectory" in onCreate and
     * written back there on each toggle tap.
     */
    private boolean IS_rajectory;
    Context mContext;
    /**
     * One step is added per refreshReqNum call and per skipped or failed friend-request load, and
     * two per system/task message result. onRefresh resets it to 0, so a pull-to-refresh whose two
     * loads both finish reaches exactly 3.
     */
    private int refreshCount;   //消息界面刷新计数器
    /**
     * Subscription to the one-second delay started by pull-to-refresh. Each pull replaces the
     * field, and onDestroy disposes the latest one.
     */
    private Disposable refreshTimer;
    private ContactsActivity.ReqFriReceiver reqFriReceiver;
    /**
     * Second progress dialog, separate from mProgressDialog. It is created lazily for unregister
     * and then reused; the handler's update, delete and friend-request cases dismiss it when it is
     * showing.
     */
    private ProgressDialog progressDialog;
    private View bottomView;
    private View taskDataLoadView;
    private ContactsActivity.NetworkStatusReceiver mNetworkStatusReceiver;
    private UserImgUpdateReceiver mUserImgUpdateReceiver;
    /**
     * Intent extra with one of the BOTTOM_* values, choosing the first bottom tab. onCreate
     * defaults to BOTTOM_MSG, and when online with a network, BOTTOM_CONTACTS also builds and
     * loads the contact lists at start.
     */
    public static final String FLAG_LAYOUT = "FLAG_LAYOUT";
    public static final int BOTTOM_MSG = 111;
    public static final int BOTTOM_CONTACTS = 112;
    public static final int BOTTOM_FRI_REQ = 113;
    public static final int BOTTOM_MY = 114;
    /**
     * Boolean extra checked on activity results and on the "com.contacts.activity" broadcast. Each
     * check requires the extra to be present and true before it reloads anything.
     */
    public static final String IS_REFRESH = "is_refresh";
    /**
     * Action that WorkGroupReceiver listens for. Its arrival reloads the work-group list from the
     * server through getData.
     */
    public static final String BROADCAST_NEW_GROUP = "BROADCAST_NEW_GROUP";

    /**
     * Handles worker-thread results on the thread that created it, which is the main thread (see
     * onCreate), so every case may touch views. It holds the activity only through a
     * WeakReference, so a queued result does not keep a finished activity alive. Messages that
     * arrive after the activity is collected are dropped.
     */
    private static class MessageHandler extends Handler
    {
        private WeakReference<ContactsActivity> activityRef;

        public MessageHandler(ContactsActivity activity)
        {
            activityRef = new WeakReference<ContactsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ContactsActivity activity = activityRef.get();
            if (activity != null) {
                // Every success and failure case hides the refresh view, so each getData call ends
                // with it hidden. With several loads running, the first result to arrive hides it.
                switch (msg.what) {
                    case GET_FAIL_DEP:
                        activity.dismissRefreshView();
                        ToastUtil.showMsgInCenterLong(activity, "获取我的单位失败：" + StringUtil.getString(activity.strErr.toString(), "null"));
                        break;
                    case GET_SUCCESS_DEP:
                        Bundle deBundle = msg.getData();
                        // The unchecked cast restores the list that getData stored under DEP_LIST.
                        // refreshFragment then copies its entries into depPerList, so this list is
                        // not kept.
                        List<Personal> deList = (List<Personal>) deBundle.getSerializable(DEP_LIST);
                        activity.refreshFragment(deList,REFRESH_TYPE_DER);
                        activity.dismissRefreshView();
                        break;
                    case GET_FAIL_WORK:
                        activity.dismissRefreshView();
                        ToastUtil.showMsgInCenterLong(activity, "获取工作组失败：" + StringUtil.getString(activity.strErr.toString(), "null"));
                        break;
                    case GET_SUCCESS_WORK:
                        Bundle workBundle = msg.getData();
                        List<WorkGroup> workList = (List<WorkGroup>) workBundle.getSerializable(WORK_LIST);
                        // refreshWorkGroupFragment names unnamed groups before passing the list to
                        // fragment2, and drops the list if fragment2 was never created.
                        activity.refreshWorkGroupFragment(workList);
                        activity.dismissRefreshView();
                        break;
                    case GET_FAIL_FRI:
                        activity.dismissRefreshView();
                        ToastUtil.showMsgInCenterLong(activity, "获取我的联系人失败：" + StringUtil.getString(activity.strErr.toString(), "null"));
                        break;
                    case GET_SUCCESS_FRI:
                        Bundle friBundle = msg.getData();
                        List<Personal> friList = (List<Personal>) friBundle.getSerializable(FRI_LIST);
                        activity.refreshFragment(friList,REFRESH_TYPE_FRI);
                        activity.dismissRefreshView();
                        break;
                    //更新状态
                    case UPDATE_STATE_SUCCESS:
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                        // The pending-request row is redrawn from reqPersonalList as it stands,
                        // without fetching it again, and the friend list is reloaded from the
                        // server. refreshReqNum also adds one to refreshCount here.
                        activity.refreshReqNum();
                        activity.getData(REFRESH_TYPE_FRI);
                        break;
                    case UPDATE_STATE_FAIl:
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(activity, "添加失败！" + activity.strErr.toString());
                        break;
                    case GET_NEW_FRIEND_FAIL:
                        ToastUtil.showMsgInCenterLong(activity, "获取好友请求消息失败: " + activity.strErr.toString());
                        // A failed friend-request load counts its one step like a success, so the
                        // refresh can still reach 3 and stop.
                        activity.refreshCount++;
                        break;
                    //获取的是新好友的消息
                    case GET_NEW_FRIEND_SUCCESS:
                        activity.refreshReqNum();
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                        break;
                    // A successful delete only closes the dialog; no list is reloaded in this
                    // case.
                    case DELETE_SUCCESS:
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                        break;
                    case DELETE_FAIL:
                        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(activity, "删除失败！" + activity.strErr.toString());
                        break;
                    case GET_SYS_TASK_MSG_SUCCESS:
                        activity.refreshSysMsgNum();
                        activity.refreshTaskMsgNum();
                        activity.refreshVideoMsgNum();
                        // A system/task message result counts as two of the three steps the
                        // refresh waits for. With the friend-request step already counted, 1 + 2
                        // reaches 3 and the list is reloaded. If the friend-request step arrives
                        // later, refreshReqNum reaches 3 itself and stops the spinner.
                        ++activity.refreshCount;
                        ++activity.refreshCount;
                        if (activity.refreshCount == 3 && activity.msg_srl.isRefreshing()) {
                            activity.setMsgData();
                            activity.msg_srl.setRefreshing(false);
                        }
                        break;
                    // A failure adds the same 2 as a success, so a failed load still lets the
                    // refresh finish. The counters are left as the database already has them.
                    case GET_SYS_TASK_MSG_FAIL:
                        ++activity.refreshCount;
                        ++activity.refreshCount;
                        if (activity.refreshCount == 3 && activity.msg_srl.isRefreshing()) {
                            activity.setMsgData();
                            activity.msg_srl.setRefreshing(false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Loads friend requests in the background and reports GET_NEW_FRIEND_SUCCESS or
     * GET_NEW_FRIEND_FAIL. The offline and no-network returns add one to refreshCount themselves,
     * because no message will arrive to count this step.
     */
    private void getReqFriData() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            refreshCount++;
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            refreshCount++;
            return;
        }
        // Each call starts its own thread. If two calls overlap, each posts its own clear and
        // refill, and the runnable posted last decides the list's content.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server call fills a local list on this worker thread. The shared
                // reqPersonalList is refilled on the main thread before the result is handled.
                final List<Personal> list = new ArrayList<>();
                // The server call fills the local list and writes any error into strErr; only a
                // true result leads to the swap into reqPersonalList.
                if (app.getSurveyLogic().getWaitApplyFriendListFromServer(list, strErr)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reqPersonalList.clear();
                            reqPersonalList.addAll(list);
                            mHandler.sendEmptyMessage(GET_NEW_FRIEND_SUCCESS);
                        }
                    });
                } else {
                    // On failure reqPersonalList keeps its previous entries, and the handler only
                    // counts the step and shows strErr.
                    mHandler.sendEmptyMessage(GET_NEW_FRIEND_FAIL);
                }
            }
        }).start();
    }

    /**
     * Starts one background load for the given list type and shows the refresh view. The offline
     * and no-network checks return before the view is shown, so nothing needs hiding in those
     * cases.
     */
    private void getData(final int position) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        showRefreshView();
        // Each of the three cases starts one thread that sends exactly one success or failure
        // message, so the refresh view shown above is later hidden by the handler for these types.
        switch (position) {
            case REFRESH_TYPE_DER:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Personal> deList = new ArrayList<>();
                        // The list is filled on this worker thread and handed over in a Bundle;
                        // the worker does not touch it after sending the message.
                        if (app.getSurveyLogic().getDepPersonListFromServer(deList, strErr)) {
                            Message msg = new Message();
                            msg.what = GET_SUCCESS_DEP;
                            Bundle data = new Bundle();
                            // The list is an ArrayList, so the cast to Serializable holds and the
                            // Bundle carries the list through to the handler.
                            data.putSerializable(DEP_LIST, (Serializable) deList);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(GET_FAIL_DEP);
                        }
                    }
                }).start();
                break;
            case REFRESH_TYPE_WORK:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<WorkGroup> workList = new ArrayList<>();
                        if (app.getSurveyLogic().getWorkGroupListFromServer(workList, 1, 99, strErr)) {
                            Message msg = new Message();
                            msg.what = GET_SUCCESS_WORK;
                            Bundle data = new Bundle();
                            data.putSerializable(WORK_LIST, (Serializable) workList);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(GET_FAIL_WORK);
                        }
                    }
                }).start();
                break;
            case REFRESH_TYPE_FRI:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Personal> friList = new ArrayList<>();
                        if (app.getSurveyLogic().getFriendListFromServer(friList, strErr)) {
                            Message msg = new Message();
                            msg.what = GET_SUCCESS_FRI;
                            Bundle data = new Bundle();
                            data.putSerializable(FRI_LIST, (Serializable) friList);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(GET_FAIL_FRI);
                        }
                    }
                }).start();
                break;
        }
    }


    /**
     * Fetches system and task messages on a background thread, saves them locally, confirms their
     * ids to the server, may broadcast task revokes, and ends with one GET_SYS_TASK_MSG_* message.
     * The handler then redraws the rows from the local database and counts two refresh steps.
     */
    private void getMessageFromServer() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<PubDef.GwMessage> systemMessageList = new ArrayList<>();
                List<PubDef.GwMessage> taskMessageList = new ArrayList<>();
                List<PubDef.GwMessage> finalMessageList = new ArrayList<>();
                // Both requests run one after the other on this worker thread and write into the
                // shared strErr.
                boolean b1 = app.getSurveyLogic().getSystemMessageFromServer(systemMessageList, strErr);
                boolean b2 = app.getSurveyLogic().getTaskMessageFromServer(taskMessageList, strErr);
                // The load fails only when both requests fail. If either succeeds, its messages
                // are still saved.
                if (!b1 && !b2) {
                    mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_FAIL);
                    return;
                }

                // System messages come first in the combined list and task messages follow; that
                // is the order passed to saveTextMessage and used to build the id list.
                finalMessageList.addAll(systemMessageList);
                finalMessageList.addAll(taskMessageList);

                // An empty combined list is reported like a failure. It still advances
                // refreshCount but skips re-reading the counters.
                if (CollectionUtil.isEmpty(finalMessageList)) {
                    mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_FAIL);
                    return;
                }

                if (UserDbManager.getInstance(mContext).saveTextMessage(finalMessageList, strErr)) {
                    //并向服务器发送确认接收消息请求
                    StringBuilder sb = new StringBuilder();
                    for (PubDef.GwMessage message : finalMessageList) {
                        if (!TextUtils.isEmpty(message.id)) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(message.id);
                        }
                    }
                    if (sb.length() > 0) {
                        app.getSurveyLogic().confirmMessage(sb.toString(), strErr);
                    }

                    boolean hasRevoke = false;
                    if (CollectionUtil.isNotEmpty(taskMessageList)) {
                        for (PubDef.GwMessage gwMessage : taskMessageList) {
                            // The broadcast is sent when any task message has a bizId other than
                            // "6" and an action of 3, 14 or 15. The whole task list is then sent,
                            // not only the matching messages.
                            if (!"6".equals(gwMessage.bizId) && (gwMessage.action == 3 || gwMessage.action == 14 || gwMessage.action == 15)) {
                                hasRevoke = true;
                                break;
                            }
                        }
                        if (hasRevoke) {
                            // The task list is an ArrayList, so the cast to Serializable holds and
                            // the whole list travels as the "revoke" extra.
                            Intent intent = new Intent("revoke.msg.push");
                            intent.putExtra("revoke", (Serializable) taskMessageList);
                            sendBroadcast(intent);
                        }
                    }
                    // Success is reported after a successful save, whether or not a revoke
                    // broadcast was sent.
                    mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(GET_SYS_TASK_MSG_FAIL);
                }
            }
        });
    }

    /**
     * Processes unhandled category-2 messages from the user database when the network is up. Each
     * message's file is downloaded into SurveyApp.TEMP_PATH, imported into the gallery database on
     * the main thread, and then marked handled. The loop runs on a background thread, and each
     * download reports back through its listener.
     */
    private void handleDczfMessage() {
        if (ConnectUtil.isNetworkConnected(mContext)) {
            final List<PubDef.GwMessage> handlingMessageList = new ArrayList<>();
            if (UserDbManager.getInstance(mContext).getNotHandledDczfMessageList(2, handlingMessageList, strErr)) {
                if (CollectionUtil.isNotEmpty(handlingMessageList)) {
                    final String dir = SurveyApp.TEMP_PATH;
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            for (final PubDef.GwMessage gwMessage : handlingMessageList) {
                                // The app-wide id set marks messages in progress. An id already in
                                // it is skipped, so a message is not downloaded twice while an
                                // earlier pass still works on it; the id leaves the set when no
                                // file name is found or after the import attempt.
                                if (app.getHandlingDczfMsgIds() == null || !app.getHandlingDczfMsgIds().contains(gwMessage.id)) {
                                    app.getHandlingDczfMsgIds().add(gwMessage.id);
                                } else {
                                    continue;
                                }

                                // The file name is the part of gwMessage.data after its last
                                // separator. For example, with "/" as the separator,
                                // "a/b/pack.zip" gives "pack.zip", while data with no separator
                                // gives no file name.
                                String fileName = null;
                                if (!TextUtils.isEmpty(gwMessage.data)) {
                                    int index = gwMessage.data.lastIndexOf(File.separator);
                                    if (index != -1) {
                                        fileName = gwMessage.data.substring(index + File.separator.length());
                                    }
                                }
                                if (TextUtils.isEmpty(fileName)) {
                                    app.getHandlingDczfMsgIds().remove(gwMessage.id);
                                    continue;
                                }
                                // The temp directory is made for each message before the target
                                // file is built, and any existing file with the same name is
                                // deleted before the download starts.
                                FileUtil.mkDirs(dir);
                                final File zipFile = new File(dir, fileName);
                                if (zipFile.exists()) {
                                    zipFile.delete();
                                }
                                final String name = fileName;
                                // getObsUrl is passed its own new StringBuffer, which is not read
                                // afterwards, so its error text stays out of strErr.
                                new FileDownloader(app.getSurveyLogic().getObsUrl(gwMessage.data, new StringBuffer()), dir, fileName,
                                        new DownloadListener() {
                                            @Override
                                            public void updateProgress(int progress, long fileSize, long total) {

                                            }

                                            @Override
                                            public void onError(String errInfo) {

                                            }

                                            @Override
                                            public void onFinished() {
                                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Revoke tasks are fetched once the download
                                                        // finishes, on another background thread. A failed
                                                        // fetch is only logged, and the import still runs
                                                        // with whatever the list holds.
                                                        final List revokeTaskList = new ArrayList<>();
                                                        if (!app.getSurveyLogic().getRevokeTask(revokeTaskList, strErr)) {
                                                            Log.e("haha", "获取撤销图斑失败：" + strErr);
                                                        }

                                                        ThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ArrayList<String> idList = new ArrayList<>();
                                                                ArrayList<String> typeList = new ArrayList<>();
                                                                ArrayList<String> sourceList = new ArrayList<>();
                                                                if (GalleryDbManager.getInstance(mContext).importTaskFiles(dir + File.separator + name, gwMessage.taskOrigType + "", gwMessage.taskOrigId, revokeTaskList, idList, typeList, sourceList, new ArrayList<String>(), strErr)) {
                                                                    // task.change is broadcast when the import yields
                                                                    // any id, type or source. isAdd is true, the ids and
                                                                    // types go as string lists, and bizid carries the
                                                                    // first source when there is one.
                                                                    if (CollectionUtil.isNotEmpty(idList) || CollectionUtil.isNotEmpty(typeList) || CollectionUtil.isNotEmpty(sourceList)) {
                                                                        Intent intent = new Intent("task.change");
                                                                        intent.putExtra("isAdd", true);
                                                                        intent.putStringArrayListExtra("taskIds", idList);
                                                                        intent.putStringArrayListExtra("taskTypes", typeList);
                                                                        if (CollectionUtil.isNotEmpty(sourceList)) {
                                                                            intent.putExtra("bizid", sourceList.get(0));
                                                                        }
                                                                        mContext.sendBroadcast(intent);
                                                                    }
                                                                    // The message is marked handled in the database only
                                                                    // after a successful import, and the in-memory flag
                                                                    // follows only when that database update succeeds.
                                                                    if (UserDbManager.getInstance(mContext).updateMessageHandle(gwMessage.id, true, strErr)) {
                                                                        gwMessage.isHandled = true;
                                                                    }
                                                                }
                                                                app.getHandlingDczfMsgIds().remove(gwMessage.id);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }).start();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * cancelAll removes every notification this app has shown, not only chat notifications.
     */
    private void clearNotifyMsg()
    {
        //获取消息管理者
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //清除以前通知
        manager.cancelAll();
    }

    /**
     * Attaches the listeners for the title bar, contacts tabs, bottom tabs, toolbar, search layer
     * and invite button, and binds the bottom navigation views. initUI must run first, since each
     * listener is set on a field it binds.
     */
    private void initClick()
    {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this screen always returns to MainActivity and finishes this activity.
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        });
        ly_tab1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tab highlight is set before the page changes. The page listener then sets it
                // again.
                refreshTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        ly_tab2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshTab(1);
                viewPager.setCurrentItem(1);
            }
        });
        ly_tab3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshTab(2);
                viewPager.setCurrentItem(2);
            }
        });
        // The message, friend-request and my tabs only switch pages through refreshBottomTab; of
        // the four bottom tabs, only the contacts tab can also start loads.
        ly_msg_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshBottomTab(BOTTOM_MSG);
            }
        });

        ly_contacts_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshBottomTab(BOTTOM_CONTACTS);
                // A null fragment1 means the contact lists were never built, for example when
                // onCreate started on another tab or returned early while offline. The first tap
                // builds them and starts all three loads; later taps only switch the page.
                if (fragment1 == null) {
                    setFragment();
                    getData(REFRESH_TYPE_DER);
                    getData(REFRESH_TYPE_WORK);
                    getData(REFRESH_TYPE_FRI);
                }
            }
        });

        ly_fri_req_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshBottomTab(BOTTOM_FRI_REQ);
            }
        });

        ly_my_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshBottomTab(BOTTOM_MY);
            }
        });

        iv_clear.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Every chat is marked read in the database first. The badge and the per-chat
                // counts are cleared only if that succeeds.
                boolean flag = ChatDbManager.getInstance(mContext).updateAllMessageIsNew(strErr);//数据库中所有记录新消息状态更新
                if(flag) {
                    // The tab badge is hidden and msgNewNum set to 0 here, covering the system,
                    // task, video and friend-request parts of the total too; the next setMsgData
                    // recomputes the full total from the databases.
                    msgNewNum = 0;
                    tv_msg_num.setVisibility(View.INVISIBLE);
                    //浏览新消息后，消除列表中的所有未读消息数
                    for (ChatBasic chat:chatBasicList) {
                        if(chat.getRedNum() > 0) {
                            chat.setRedNum(0);
                        }
                    }
                    if (instantMsgAdapter != null) {
                        instantMsgAdapter.updateData(chatBasicList);
                    }
                } else {
                    ToastUtil.showMsgInCenterLong(mContext,"更新本地数据库失败，updateAllMessageIsNew：" + strErr.toString());
                }
            }
        });

        // The scanner is started with request code 15 after the online and network checks.
        // onActivityResult then looks the scanned text up as a user.
        ll_ly_scan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, CaptureActivity.class);
                // Scanner options as named: beep off, shake on, bar codes decoded as well, the
                // highlight, frame line and scan line all in R.color.blue, and no full-screen
                // scan.
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);
                config.setShake(true);
                config.setDecodeBarCode(true);
                config.setReactColor(R.color.blue);
                config.setFrameLineColor(R.color.blue);
                config.setScanLineColor(R.color.blue);
                config.setFullScreenScan(false);
                intent.putExtra("zxingConfig", config);
                startActivityForResult(intent, 15);
            }
        });
        // No online or network check is made here, unlike the create-group and scan entries.
        ll_add_person.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                //跳转搜索页面
                intent.setClass(mContext, SearchPersonalActivity.class);
                startActivity(intent);
            }
        });
        ll_create_workmate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, CreateWorkGroupActivity.class);
                startActivity(intent);
            }
        });

        // Search mode swaps the whole root layout for the search layer. Clearing the text runs the
        // text watcher with an empty keyword, which hides both result sections, and then the
        // keyboard is requested.
        ll_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ly_search.setVisibility(View.VISIBLE);
                ly_rootview.setVisibility(View.GONE);
                searchtitleEtSearch.setText("");
                showSoftInputFromWindow(searchtitleEtSearch);
            }
        });

        //监听软键盘弹出状态
        searchtitleEtSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // firstHeight starts as the root view height and afterwards tracks the last
                // settled visible bottom. A change of more than a third of it counts as the
                // keyboard toggling. For example, with 1920 and a bottom of 1100, the difference
                // is 820, which is more than 640, so the keyboard is shown and firstHeight becomes
                // 1100. When the bottom returns to 1920, the difference is 820, which is more than
                // 366, and it is negative, so the keyboard is hidden.
                Rect r = new Rect();
                //获取当前窗口的可视区域r
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                if(firstHeight == 0){
                    firstHeight = getWindow().getDecorView().getRootView().getHeight();
                }
                int heightDiff1 = Math.abs(firstHeight - r.bottom);
                //如果heightDiff1 > 屏幕高度的1/3，可以看作软键盘显示/隐藏了
                boolean visible = heightDiff1 > firstHeight / 3;

                int heightDiff2 = firstHeight - r.bottom;
                //heightDiff2 > 0，说明软键盘显示出来了。
                //否则为软键盘隐藏的情况
                boolean done2 = heightDiff2 > 0;
                // Changes within a third leave firstHeight unchanged, so small layout shifts
                // neither move the reference nor flip isSoftInputVisiable.
                if(visible){
                    if(done2){
                        //软键盘显示出来
                        isSoftInputVisiable = true;
                        firstHeight = r.bottom;
                    }
                    else{
                        //软键盘隐藏
                        isSoftInputVisiable = false;
                        firstHeight = r.bottom;
                    }
                }
            }
        });

        // Leaves search mode and hides the keyboard. The keyword and the result lists stay as they
        // are until search is opened again.
        searchtitleIvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ly_search.setVisibility(View.GONE);
                ly_rootview.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(),0);
            }
        });

        searchtitleEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            // Searches on every edit. Blank or all-space text searches with "", which hides both
            // sections; any other text is passed as typed, surrounding spaces included.
            @Override
            public void afterTextChanged(Editable s) {
                //实时搜索
                if (s == null || s.equals("") || s.toString().trim().equals("")) {
                    personSearch("");
                } else {
                    personSearch(s.toString());
                }
            }
        });

        searchtitleEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty search action still returns true, so the keyboard's search key is
                // consumed without running a search.
                if ( actionId == EditorInfo.IME_ACTION_SEARCH){//先隐藏键盘
                    if (!TextUtils.isEmpty(searchtitleEtSearch.getText().toString().trim())) {
                        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow((((Activity) mContext).getWindow().getDecorView()
                                        .getWindowToken()), 0);
                        personSearch(searchtitleEtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        //首页——搜索——确认按钮
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // An all-blank keyword only shows a prompt. The keyboard stays open.
                if (searchtitleEtSearch.getText().toString().trim() == null || searchtitleEtSearch.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow((((Activity) mContext).getWindow().getDecorView()
                                .getWindowToken()), 0);
                personSearch(searchtitleEtSearch.getText().toString());
            }
        });

        iv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first department group is used. It must exist and have members.
                if (depGroupList != null && depGroupList.size() > 0 && depGroupList.get(0).getPersonals().size() > 0) {
                    List<Personal> list = new ArrayList<>();
                    for (Personal p : depGroupList.get(0).getPersonals()) {
                        // Title rows are skipped. A colleague is offered only when their accid is
                        // empty or the text "null".
                        if (!p.isTitle() && (TextUtils.isEmpty(p.getAccid()) || "null".equals(p.getAccid()))) {
                            list.add(p);
                        }
                    }
                    if (list.size() > 0) {
                        Intent intent = new Intent(mContext, InviteChooseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", (Serializable) list);
                        bundle.putBoolean("needWarn", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext,"单位下的同事都已启用");
                    }
                } else {
                    ToastUtil.showMsgInCenterShort(mContext,"单位下暂无同事");
                }
            }
        });

        ivSobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SobotUtil.startSobot(mContext);
            }
        });

        // bottomView and the three bottom navigation views are bound here rather than in initUI.
        // rightLayout is shown selected, and the left and middle entries both go back to
        // MainActivity and finish this activity.
        bottomView = findViewById(R.id.bottom_view);
        View leftLayout = findViewById(R.id.map_bottom_left);
        View middleLayout = findViewById(R.id.map_bottom_middle);
        View rightLayout = findViewById(R.id.map_bottom_right);
        rightLayout.setSelected(true);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        });

        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                // MainActivity is started before "to.task" is sent.
                mContext.sendBroadcast(new Intent("to.task"));
                finish();
            }
        });
    }

    /**
     * Binds the message page: the chat list, the friend-request, system, task and video rows, and
     * pull-to-refresh, then fills the rows from the local databases.
     */
    private void initMsgUI()
    {
        ly_msg = (LinearLayout) findViewById(R.id.ly_msg);
        scrollview_msg = (ScrollView) findViewById(R.id.scroll_view_msg);
        msg_srl=(SwipeRefreshLayout) findViewById(R.id.msg_srl);
        // The spinner cycles through blue, green and red while a pull-to-refresh is running.
        msg_srl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        tv_msg_num = (TextView) findViewById(R.id.tv_msg_num2);

        recyclerInstantMsg = (RecyclerView) findViewById(R.id.recycler_instant_msg);
        // The chat list uses a vertical linear layout; its adapter is set later, the first time
        // setMsgData runs.
        recyclerInstantMsg.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        view_msg_fri_req = findViewById(R.id.msg_fri_req);
        tv_msg_fri_req_content = (TextView) findViewById(R.id.tv_msg_fri_req_content);
        tv_msg_fri_req_time = (TextView) findViewById(R.id.tv_msg_fri_req_time);
        tv_msg_fri_req_num = (TextView) findViewById(R.id.tv_msg_fri_req_num);

        view_msg_system = findViewById(R.id.msg_system);
        tv_msg_system_content = (TextView) findViewById(R.id.tv_msg_system_content);
        tv_msg_system_time = (TextView) findViewById(R.id.tv_msg_system_time);
        tv_msg_system_num = (TextView) findViewById(R.id.tv_msg_system_num);

        view_msg_task = findViewById(R.id.msg_task);
        tv_msg_task_content = (TextView) findViewById(R.id.tv_msg_task_content);
        tv_msg_task_time = (TextView) findViewById(R.id.tv_msg_task_time);
        tv_msg_task_num = (TextView) findViewById(R.id.tv_msg_task_num);

        view_msg_video = findViewById(R.id.msg_video);
        tv_msg_video_content = (TextView) findViewById(R.id.tv_msg_video_content);
        tv_msg_video_time = (TextView) findViewById(R.id.tv_msg_video_time);
        tv_msg_video_num = (TextView) findViewById(R.id.tv_msg_video_num);

        // Opens the request list with the whole reqPersonalList, including requests whose apply
        // status is not 0.
        view_msg_fri_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                NewContactsActivity.start(mContext, reqPersonalList);
            }
        });

        // The system message screen returns through onActivityResult with SYSMSG_CODE_REFRESH, and
        // only a result carrying IS_REFRESH true redraws the system row.
        view_msg_system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, MessageActivity.class);
                startActivityForResult(intent, SYSMSG_CODE_REFRESH);
            }
        });

        // The task and video rows open the same screen, told apart by msg_type 2 or 6, and share
        // TASKMSG_CODE_REFRESH, so a refresh result from either one redraws both rows.
        view_msg_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(mContext, TaskAssignActivity.class));
                intent.putExtra("msg_type", 2);
                startActivityForResult(intent, TASKMSG_CODE_REFRESH);
            }
        });

        view_msg_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(mContext, TaskAssignActivity.class));
                intent.putExtra("msg_type", 6);
                startActivityForResult(intent, TASKMSG_CODE_REFRESH);
            }
        });

        msg_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // On pull-to-refresh, the friend requests and server messages are reloaded after a
                // one-second delay.
                refreshTimer = Observable.timer(1L, TimeUnit.SECONDS).compose(RxJavaUtil.<Long>transformerToMain()).subscribe(new Consumer<Long>()
                {
                    @Override
                    public void accept(Long aLong) throws Exception
                    {
                        // The counter is reset inside the delayed callback, just before both loads
                        // start, so steps left from an earlier refresh do not count toward this
                        // one.
                        refreshCount = 0;
                        //获取好友请求
                        getReqFriData();
                        //获取系统消息和任务消息
                        getMessageFromServer();
                    }
                });
            }
        });

        // These calls fill the rows from local data before any server load. This refreshReqNum
        // call also adds one to refreshCount.
        refreshReqNum();
        refreshSysMsgNum();
        refreshTaskMsgNum();
        refreshVideoMsgNum();
    }

    /**
     * Binds the my page, fills the name, id, role label and institution from saved preferences and
     * the user database, and attaches its entries. The head image is drawn right after userHeadIv
     * is bound, since refreshMyImg draws into that view.
     */
    private void initMyUI() {
        ly_my = findViewById(R.id.ly_my);
        userInfoView = findViewById(R.id.user_personinfo);
        userHeadIv = (ImageView) findViewById(R.id.user_head_iv);
        refreshMyImg();

        usernameTv = (TextView) findViewById(R.id.user_username);
        isLiaisonTv = (TextView) findViewById(R.id.tv_is_liaison);
        useridTv = (TextView) findViewById(R.id.user_id_tv);
        copyUseridTv = findViewById(R.id.user_id_copy_tv);

        // The display name comes from the "user" preferences under "username" and is blank when
        // that key is missing.
        SharedPreferences sp = mContext.getSharedPreferences("user", MODE_PRIVATE);
        //将输入框用户名置为登录用户的用户名
        String realname = sp.getString("username", "");
        usernameTv.setText(realname);

        // The String casts rely on these values having been saved as strings in the "user"
        // preferences.
        String userId = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
        useridTv.setText(userId);

        String showRoles = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        // Roles are matched as substrings of the saved roleids text. When both ids are present,
        // the second assignment wins and 管理员 is shown.
        if(showRoles.contains("10020") || showRoles.contains("10022")) {
            //联络员或管理员
            isLiaisonTv.setVisibility(View.VISIBLE);
            if(showRoles.contains("10020")) {
                isLiaisonTv.setText("联络员");
            }
            if(showRoles.contains("10022")) {
                isLiaisonTv.setText("管理员");
            }
        } else {
            isLiaisonTv.setVisibility(View.GONE);
        }

        taskDataLoadView = findViewById(R.id.user_task_dataload);
        userQrView = findViewById(R.id.user_top_qr);
        userOfflinetianmap = (LinearLayout) findViewById(R.id.user_offlinemap);
        userModifypwd = (LinearLayout) findViewById(R.id.user_modifypwd);
        qrView = findViewById(R.id.user_QR);
        userManual = findViewById(R.id.user_manual);
        helpView = findViewById(R.id.user_help);
        indoorlocToggleView = (ImageView) findViewById(R.id.user_indoorloc_toggle);
        rajectoryToggleView = (ImageView) findViewById(R.id.user_trajectory_toggle);
        aboutView = findViewById(R.id.user_about);
        logoffView = findViewById(R.id.user_logoff_btn);
        settingView = findViewById(R.id.user_setting);

        TextView institutionTv = (TextView) findViewById(R.id.tv_user_institution);
        // getUserInfo fills app.getMyAccount(). On failure the institution is blank rather than
        // stale.
        if (UserDbManager.getInstance(this).getUserInfo(app.getMyAccount(), strErr)) {
            String inName = StringUtil.getString(app.getMyAccount().institution, "");
            institutionTv.setText(inName);
        } else {
            institutionTv.setText("");
        }

        // The one-argument refreshToggleView always draws indoorlocToggleView from
        // Common.IS_LOCATE_BY_CELL; the two-argument one draws rajectoryToggleView from
        // IS_rajectory.
        refreshToggleView(Common.IS_LOCATE_BY_CELL);
        refreshToggleView(rajectoryToggleView,IS_rajectory);

        rajectoryToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is saved under "israjectory", which onCreate reads back on the
                // next launch.
                IS_rajectory = !IS_rajectory;
                SharedPrefrencesUtil.saveData(mContext,"user", "israjectory", IS_rajectory);
                refreshToggleView(rajectoryToggleView,IS_rajectory);
            }
        });
        // Opens the full-screen account popup built by showPopupWindow, whose button leads to
        // unregistering the account.
        tv_logout = findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PersonInfoActivity.class));
            }
        });

        copyUseridTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toString never returns null, so the copy always runs, even for an empty id.
                String content = useridTv.getText().toString().trim();
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mContext. getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                if (content != null) {
                    ClipData mClipData = ClipData.newPlainText(null, content);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                }
            }
        });

        taskDataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, DailyTaskLoadActivity.class));
            }
        });

        userModifypwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.startWithReset(mContext, false, true);
            }
        });

        userQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, PersonQRActivity.class);
                mContext.startActivity(intent);
            }
        });

        userOfflinetianmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(mContext, OfflineMapActivity.class);
                    mContext.startActivity(intent);
            }
        });

        userManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RepositoryActivity.class));
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, HelpActivity.class));
            }
        });

        indoorlocToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle changes the shared Common flag for the whole app and saves it under
                // "isLocByCell".
                Common.IS_LOCATE_BY_CELL = !Common.IS_LOCATE_BY_CELL;
                SharedPrefrencesUtil.saveData(mContext, "user", "isLocByCell", Common.IS_LOCATE_BY_CELL);
                refreshToggleView(Common.IS_LOCATE_BY_CELL);
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, VersionActivity.class));
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SettingActivity.class));
            }
        });

        logoffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoff();
            }
        });

        qrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached code with a non-empty buffer is shown directly. The online and network
                // checks apply only when it must be fetched.
                if (app.getRQCode() != null && app.getRQCode().buf != null && app.getRQCode().buf.length != 0) {
                    new QrCodeDialog(mContext, app).show();
                } else {
                    if (!app.isOnlineLogin()) {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                        return;
                    }
                    if (!ConnectUtil.isNetworkConnected(mContext)) {
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog, 0);
                    mProgressDialog.setTitle("数据加载中");
                    mProgressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A local buffer is used so this request's error text does not mix
                            // with the shared strErr.
                            final StringBuffer strErr = new StringBuffer();
                            // getAppQRCode is given app.getRQCode() to fill, and QrCodeDialog is
                            // then built from app once the progress dialog closes.
                            if (!app.getSurveyLogic().getAppQRCode(app.getRQCode(), strErr)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        Toast.makeText(mContext, "获取二维码失败：" + strErr, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        new QrCodeDialog(mContext, app).show();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Binds the top bar, bottom tabs, contacts pager, search layer and offline tip, then runs
     * initMsgUI and initMyUI. It must run before initClick, which attaches listeners to these
     * fields.
     */
    private void initUI()
    {
        ly_rootview = findViewById(R.id.ly_rootview);
        title_back = findViewById(R.id.title_back);
        title_tv = (TextView) findViewById(R.id.title_tv);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        ll_ly_scan = (LinearLayout) findViewById(R.id.ll_ly_scan);
        rl_bottom_txl = (RelativeLayout) findViewById(R.id.rl_bottom_txl);
        ll_add_person = (LinearLayout) findViewById(R.id.ll_add_person);
        ll_create_workmate = (LinearLayout) findViewById(R.id.ll_create_workmate);
        ly_msg_tab = findViewById(R.id.ly_msg_tab);
        ly_contacts_tab = findViewById(R.id.ly_contacts_tab);
        ly_fri_req_tab = findViewById(R.id.ly_fri_req_tab);
        ly_my_tab = findViewById(R.id.ly_my_tab);
        iv_msg_tab = (ImageView) findViewById(R.id.iv_msg_tab);
        iv_contacts_tab = (ImageView) findViewById(R.id.iv_contacts_tab);
        iv_fri_req_tab = (ImageView) findViewById(R.id.iv_fri_req_tab);
        iv_my_tab = (ImageView) findViewById(R.id.iv_my_tab);
        tv_msg_tab = (TextView) findViewById(R.id.tv_msg_tab);
        tv_contacts_tab = (TextView) findViewById(R.id.tv_contacts_tab);
        tv_fri_req_tab = (TextView) findViewById(R.id.tv_fri_req_tab);
        tv_my_tab = (TextView) findViewById(R.id.tv_my_tab);
        tv_new_friends_num = (TextView) findViewById(R.id.tv_new_friends_num);

        ly_contacts = findViewById(R.id.ly_contacts);
        ly_tab1 = (LinearLayout) findViewById(R.id.ly_tab1);
        ly_tab2 = (LinearLayout) findViewById(R.id.ly_tab2);
        ly_tab3 = (LinearLayout) findViewById(R.id.ly_tab3);
        tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
        // The first contacts tab starts highlighted, matching page 0, which the pager shows first
        // once setFragment gives it an adapter.
        tv_tab1.setSelected(true);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) findViewById(R.id.tv_tab3);
        view_tab1 = findViewById(R.id.view_tab1);
        view_tab2 = findViewById(R.id.view_tab2);
        view_tab3 = findViewById(R.id.view_tab3);

        // Initialize the viewpager
        viewPager = (ViewPager) findViewById(R.id.vp_contacts);

        ly_refresh = findViewById(R.id.ly_refresh);

        //邀请同事
        iv_invite = (ImageView) findViewById(R.id.iv_invite);

        //首页——搜索
        ll_search = findViewById(R.id.ll_search);
        et_friend_search = (TextView) findViewById(R.id.et_friend_search);

        ly_search = findViewById(R.id.ly_search);
        searchtitleIvBack = findViewById(R.id.searchtitle_iv_back);
        searchtitleEtSearch = (GwEditText) findViewById(R.id.searchtitle_et_search);
        // The hint asks for a name, matching personSearch, which compares the keyword against
        // getName() of each person.
        searchtitleEtSearch.setHint("按名称进行搜索");
        searchtitleTvConfirm = (TextView) findViewById(R.id.searchtitle_tv_confirm);

        ly_search_dep = findViewById(R.id.ly_search_dep);
        ly_search_contacts = findViewById(R.id.ly_search_contacts);
        recycler_search_dep = (RecyclerView) findViewById(R.id.recycler_search_dep);
        recycler_search_dep.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler_search_contacts = (RecyclerView) findViewById(R.id.recycler_search_contacts);
        recycler_search_contacts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        offline_tips = findViewById(R.id.offline_tips);
        ivSobot = (ImageView) findViewById(R.id.iv_sobot);
        ivSobot.setVisibility(View.GONE);
        initMsgUI();
        initMyUI();
    }

    /**
     * Asks before logging out, then clears the stored password and token but keeps the login name.
     */
    private void logoff() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext, null, "确定退出当前账号吗？", 2);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(ConfirmDialog dlg) {
                dialog.dismiss();
                SharedPreferences sp = mContext.getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                // commit writes synchronously, so the cleared credentials are on disk before the
                // activities are finished.
                editor.commit();
                // The saved task layer entry and the config task cache are cleared as well, before
                // any activity is finished.
                SharedPrefrencesUtil.saveData(mContext, "task_layer_filename", "task_layer_key", "");
                AllConfigTaskInfoHelper.clear();
                SobotApi.exitSobotChat(mContext);
                // Every tracked activity is finished before LoginActivity starts, so the login
                // screen is left alone on the stack.
                ActivityCollector.finishAll();
                // After the activities are finished, the database managers and server sessions are
                // reset, further requests are stopped, the alias for the current user id is
                // unbound and the need-bind flag is set.
                app.clearDbManager();
                app.getSurveyLogic().clearSessions();
                app.setCanContinueSendRequest(false);
                app.unBindGetuiAlias(app.getUserID());
                app.setNeedBindAlias(true);

                //注销网易云信
                NIMClient.getService(AuthService.class).logout();

                // LoginActivity is started from this activity's context after finishAll has run
                // over the tracked activities.
                final Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }

            @Override
            public void onNegativeClick(ConfirmDialog dlg) {
                dlg.dismiss();
            }
        });
        dialog.show();
        dialog.setSize(0.85d, 0.22d);
    }

    /**
     * Opens the chat that a notification points to. The extra is removed before launching, so
     * parsing the same Intent again does not open the chat a second time.
     */
    private void parseChatIntent(final Intent intent) {
        final long start = SystemClock.elapsedRealtime();
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            final IMMessage message = (IMMessage) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            intent.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // The extra is removed before the session type is checked, so an unsupported type is
            // consumed as well and opens nothing.
            switch (message.getSessionType()) {
                case P2P:
                    final Personal p = new Personal();
                    // Only the session id is set here, as the accid; the extension entries below
                    // may add the id and name.
                    p.setAccid(message.getSessionId());
                    Map<String, Object> map = message.getRemoteExtension();
                    if (map != null) {
                        // Only userId and userName are copied into the Personal. Every other
                        // extension key is ignored.
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            if (entry.getKey().equals("userId")) {
                                // Extension values are cast to String, and the chat opens with
                                // whatever id and name were found, even when none were.
                                p.setId((String) entry.getValue());
                            } else if (entry.getKey().equals("name") || entry.getKey().equals("receiverName")) {
                                continue;
                            } else if (entry.getKey().equals("userName")) {
                                p.setName((String) entry.getValue());
                            } else if (entry.getKey().equals("shareJson") || entry.getKey().equals("shareType")) {

                            } else if (entry.getKey().equals("shareId")) {

                            }
                        }
                    }
                    // The chat opens no sooner than 1000 ms after parsing began. For example, if
                    // 300 ms have passed, the thread sleeps 700 ms. The wait runs on a background
                    // thread, so the UI is not blocked.
                    ThreadUtil.runOnSubThreadS(new Runnable() {
                        @Override
                        public void run() {
                            long end = SystemClock.elapsedRealtime();
                            if (end - start < 1000) {
                                try {
                                    Thread.sleep(1000l - (end - start));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // One-to-one chats start with type 1 and the Personal, and group chats
                            // below use type 2 and the WorkGroup, the same types the chat list
                            // passes from setMsgData.
                            ChatActivity.start(mContext, 1, p, null);
                        }
                    });
                    break;
                case Team:
                    final WorkGroup w = new WorkGroup();
                    w.setAccid(message.getSessionId());
                    Map<String, Object> map1 = message.getRemoteExtension();
                    if (map1 != null) {
                        // Only name and workId are copied into the WorkGroup. Every other
                        // extension key is ignored.
                        for (Map.Entry<String, Object> entry : map1.entrySet()) {
                            if (entry.getKey().equals("userId")) {

                            } else if (entry.getKey().equals("name")) {
                                w.setName((String) entry.getValue());
                            } else if (entry.getKey().equals("receiverName") || entry.getKey().equals("userName")) {

                            } else if (entry.getKey().equals("shareJson") || entry.getKey().equals("shareType") || entry.getKey().equals("shareId")) {

                            } else if (entry.getKey().equals("workId")) {
                                w.setWorkId((String) entry.getValue());
                            }
                        }
                    }
                    // The team chat uses the same one-second floor, measured from the same start
                    // time taken when parsing began.
                    ThreadUtil.runOnSubThreadS(new Runnable() {
                        @Override
                        public void run() {
                            long end = SystemClock.elapsedRealtime();
                            if (end - start < 1000) {
                                try {
                                    Thread.sleep(1000l - (end - start));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            ChatActivity.start(mContext, 2, null, w);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 人员搜索
     * @param keyword
     */
    private void personSearch(String keyword)
    {
        // Both result lists are cleared first, so an empty keyword hides both sections.
        searchDepPersonList.clear();
        searchContactPersonList.clear();
        // Matching is a case-sensitive substring test on getName(). The keyword is used as given,
        // including any surrounding spaces. Only a null or all-blank keyword counts as empty. Both
        // lists must be non-null, which means setFragment has run; otherwise no results are shown.
        if (keyword != null && !"".equals(keyword.trim()) && depGroupList != null && friGroupList != null) {
            // Department matches come from every person in every department group, title rows
            // included, in list order. For example, keyword "Li" matches "Li Ming" and "Xiao Li"
            // but not "li".
            for (int i = 0; i < depGroupList.size(); i++) {
                for (int j = 0; j < depGroupList.get(i).getPersonals().size(); j++) {
                    if (depGroupList.get(i).getPersonals().get(j).getName().contains(keyword)) {
                        searchDepPersonList.add(depGroupList.get(i).getPersonals().get(j));
                    }
                }
            }
            for (int i = 0; i < friGroupList.size(); i++) {
                for (int j = 0; j < friGroupList.get(i).getPersonals().size(); j++) {
                    if (friGroupList.get(i).getPersonals().get(j).getName().contains(keyword)) {
                        searchContactPersonList.add(friGroupList.get(i).getPersonals().get(j));
                    }
                }
            }
        }
        if (searchDepPersonList.size() > 0) {
            ly_search_dep.setVisibility(View.VISIBLE);
            // Each adapter is created once over its result list and then refreshed. Click handlers
            // read the same list by position.
            if (searchDepAdapter == null) {
                searchDepAdapter = new SearchPersonRecyclerAdapter(mContext, searchDepPersonList);
                searchDepAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The last argument is 1 for a department result and 2 for a contact
                        // result; the third argument is 2 for both.
                        PersonalDetailActivity.start(mContext, searchDepPersonList.get(position), 2, 1);
                    }
                });
                recycler_search_dep.setAdapter(searchDepAdapter);
            } else {
                searchDepAdapter.updateData(searchDepPersonList);
            }
        } else {
            ly_search_dep.setVisibility(View.GONE);
        }
        if (searchContactPersonList.size() > 0) {
            ly_search_contacts.setVisibility(View.VISIBLE);
            if (searchContactAdapter == null) {
                searchContactAdapter = new SearchPersonRecyclerAdapter(mContext, searchContactPersonList);
                searchContactAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        PersonalDetailActivity.start(mContext, searchContactPersonList.get(position), 2, 2);
                    }
                });
                recycler_search_contacts.setAdapter(searchContactAdapter);
            } else {
                searchContactAdapter.updateData(searchContactPersonList);
            }
        } else {
            ly_search_contacts.setVisibility(View.GONE);
        }
    }

    /**
     * 底部标签
     *
     * @param type
     */
    private void refreshBottomTab(int type) {
        // Shows the page for the chosen bottom tab and sets the tab selection, search bar, bottom
        // view, offline tip, title and toolbar. A type outside the four BOTTOM_* values changes
        // nothing.
        switch (type) {
            case BOTTOM_MSG:
                // The message and my pages are only re-toggled when they are not already showing.
                // Their title and toolbar lines always run.
                if (ly_msg.getVisibility() != View.VISIBLE) {
                    ly_msg.setVisibility(View.VISIBLE);
                    ly_contacts.setVisibility(View.GONE);
                    ly_my.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                    // This runs after ly_my is set to GONE, so the check in refreshOfflineTips
                    // does not hide the tip.
                    refreshOfflineTips();

                    iv_msg_tab.setSelected(true);
                    iv_contacts_tab.setSelected(false);
                    iv_fri_req_tab.setSelected(false);
                    iv_my_tab.setSelected(false);
                    tv_msg_tab.setSelected(true);
                    tv_contacts_tab.setSelected(false);
                    tv_fri_req_tab.setSelected(false);
                    tv_my_tab.setSelected(false);

                    scrollview_msg.scrollTo(0, scrollY);
                }
                title_tv.setText("消息");
                ll_ly_scan.setVisibility(View.GONE);
                rl_bottom_txl.setVisibility(View.GONE);
                break;
            case BOTTOM_CONTACTS:
                // The message list's scroll offset is saved when leaving it and restored when the
                // message tab is shown again.
                scrollY = scrollview_msg.getScrollY();
                ly_msg.setVisibility(View.GONE);
                ly_contacts.setVisibility(View.VISIBLE);
                ly_my.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.GONE);
                refreshOfflineTips();

                iv_msg_tab.setSelected(false);
                iv_contacts_tab.setSelected(true);
                iv_fri_req_tab.setSelected(false);
                iv_my_tab.setSelected(false);
                tv_msg_tab.setSelected(false);
                tv_contacts_tab.setSelected(true);
                tv_fri_req_tab.setSelected(false);
                tv_my_tab.setSelected(false);

                title_tv.setText("通讯录");
                ll_ly_scan.setVisibility(View.VISIBLE);
                rl_bottom_txl.setVisibility(View.VISIBLE);
                break;
            // This case hides all three pages. The title and toolbar are left as the previous tab
            // set them.
            case BOTTOM_FRI_REQ:
                ly_msg.setVisibility(View.GONE);
                ly_contacts.setVisibility(View.GONE);
                ly_my.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
                refreshOfflineTips();

                iv_msg_tab.setSelected(false);
                iv_contacts_tab.setSelected(false);
                iv_fri_req_tab.setSelected(true);
                iv_my_tab.setSelected(false);
                tv_msg_tab.setSelected(false);
                tv_contacts_tab.setSelected(false);
                tv_fri_req_tab.setSelected(true);
                tv_my_tab.setSelected(false);
                break;
            // Like BOTTOM_MSG, the page toggle runs only when the my page is hidden. The scroll
            // offset is saved inside that block, so a repeated tap on this tab leaves it as it
            // was.
            case BOTTOM_MY:
                if (ly_my.getVisibility() != View.VISIBLE) {
                    scrollY = scrollview_msg.getScrollY();
                    ly_msg.setVisibility(View.GONE);
                    ly_contacts.setVisibility(View.GONE);
                    ly_my.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    // The offline tip is always hidden on the my page. refreshOfflineTips hides it
                    // there as well.
                    ll_search.setVisibility(View.GONE);
                    offline_tips.setVisibility(View.GONE);

                    iv_msg_tab.setSelected(false);
                    iv_contacts_tab.setSelected(false);
                    iv_fri_req_tab.setSelected(false);
                    iv_my_tab.setSelected(true);
                    tv_msg_tab.setSelected(false);
                    tv_contacts_tab.setSelected(false);
                    tv_fri_req_tab.setSelected(false);
                    tv_my_tab.setSelected(true);
                }
                title_tv.setText("设置");
                ll_ly_scan.setVisibility(View.GONE);
                rl_bottom_txl.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 刷新联系人列表
     *
     * @param list
     * @param type :
     */
    private void refreshFragment(List<Personal> list, int type) {
        // Rebuilds the department or friend page from a server list. Work groups go through
        // refreshWorkGroupFragment instead.
        switch (type) {
            case REFRESH_TYPE_DER:
                // The check on fragment1 also guards depGroupList and depPerList. Both are only
                // created in setFragment, together with the fragments.
                if (fragment1 != null) {
                    // The lists are cleared and refilled in place rather than replaced. The
                    // fragments were given these same list objects in setFragment.
                    depGroupList.clear();
                    depPerList.clear();
                    depPerList.addAll(list);
                    String depName = "";
                    // A department group is built only when the first person has a depId that is
                    // neither empty nor the text "null". That depId becomes the group name. An
                    // empty result leaves depGroupList empty.
                    if (depPerList.size() > 0) {
                        depName = StringUtil.getString(depPerList.get(0).getDepId(), "null", "");
                    }
                    if (!TextUtils.isEmpty(depName)) {
                        WorkGroup depGroup = new WorkGroup();
                        depGroup.setPersonals(depPerList);
                        depGroup.setName(depName);
                        depGroup.setType(1);
                        depGroupList.add(depGroup);
                    }
                    fragment1.updateData(depGroupList);
                }
                break;
            case REFRESH_TYPE_WORK:
                break;
            case REFRESH_TYPE_FRI:
                if (fragment3 != null) {
                    friGroupList.clear();
                    friPerList.clear();
                    friPerList.addAll(list);
                    // Unlike the department case, a friend group is always added, even when the
                    // list is empty.
                    WorkGroup friGroup = new WorkGroup();
                    friGroup.setPersonals(friPerList);
                    friGroup.setType(2);
                    friGroupList.add(friGroup);
                    fragment3.updateData(friGroupList);
                }

                break;
        }
    }

    private void refreshMyImg () {
        // An empty URL leaves the current image unchanged.
        if (!TextUtils.isEmpty(app.getUserImgUrl())) {
            Glide.with(this).load(app.getUserImgUrl()).apply(app.getUserImgOption()).into(userHeadIv);
        }
    }

    /**
     * Redraws the friend-request row and the overall badge, and counts one refresh step. It runs
     * after each successful friend-request load and also from initMsgUI and UPDATE_STATE_SUCCESS.
     */
    private void refreshReqNum()
    {
        setMsgData();
        // Each call counts one refresh step, including the calls from initMsgUI and from
        // UPDATE_STATE_SUCCESS. Only the value 3 stops the spinner, so a count that goes past 3
        // leaves it for the next onRefresh to reset.
        ++refreshCount;
        if (refreshCount == 3 && msg_srl.isRefreshing()) {
            msg_srl.setRefreshing(false);
        }
        List<Personal> tempList = new ArrayList<>();

        for (Personal p : reqPersonalList) {
            // Only requests with apply status 0 are counted. The same rule is used in setMsgData.
            if (p.getFriendApplyStatus() == 0) {
                tempList.add(p);
            }
        }
        
        // For example, requests with statuses 0, 1 and 0 show the number 2. With none pending the
        // whole row is hidden, so its empty-state text is set on a hidden row.
        if (tempList.size() > 0) {
            view_msg_fri_req.setVisibility(View.VISIBLE);
            tv_msg_fri_req_num.setVisibility(View.VISIBLE);
            tv_msg_fri_req_num.setText("" + tempList.size());
            tv_msg_fri_req_content.setText("您有新的好友请求");
        } else {
            view_msg_fri_req.setVisibility(View.GONE);
            tv_msg_fri_req_num.setVisibility(View.GONE);
            tv_msg_fri_req_content.setText("您暂无好友请求");
        }
    }

    /**
     * Redraws the system row from category 1 in the user database: visibility from the message
     * list, title and time from the latest message, and the badge from the new-message count.
     */
    private void refreshSysMsgNum() {
        List<PubDef.GwMessage> messageList = new ArrayList<>();
        // The row is hidden when the read fails or there are no messages. The title and time are
        // only updated when the latest message can be read.
        if (!UserDbManager.getInstance(mContext).getMessageList(1, messageList, strErr)) {
            view_msg_system.setVisibility(View.GONE);
        } else if (CollectionUtil.isEmpty(messageList)) {
            view_msg_system.setVisibility(View.GONE);
        } else {
            view_msg_system.setVisibility(View.VISIBLE);

            PubDef.GwMessage lastMsg = new PubDef.GwMessage();
            if (UserDbManager.getInstance(mContext).getLastMessage(1, lastMsg, strErr)) {
                if (!TextUtils.isEmpty(lastMsg.title)) {
                    tv_msg_system_content.setText(lastMsg.title);
                    tv_msg_system_content.setVisibility(View.VISIBLE);
                } else {
                    tv_msg_system_content.setVisibility(View.GONE);
                }
                // A time that parses to 0 or less hides the time text instead of showing the
                // epoch.
                long time = StringUtil.getLong(lastMsg.time);
                if (time > 0) {
                    tv_msg_system_time.setVisibility(View.VISIBLE);
                    tv_msg_system_time.setText(sdf.format(new Date(time)));
                } else {
                    tv_msg_system_time.setVisibility(View.GONE);
                }
            }
            // The badge count is read on its own, even when getLastMessage failed and the title
            // and time kept their earlier text.
            int newNum = UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
            if (newNum == 0) {
                tv_msg_system_num.setVisibility(View.GONE);
            } else {
                tv_msg_system_num.setVisibility(View.VISIBLE);
                tv_msg_system_num.setText(newNum + "");
            }
        }
    }

    /**
     * Redraws the task row. Visibility comes from category 2, the shown message is the later of
     * the latest category 2 and category 3 messages, and the badge adds both categories' new
     * counts.
     */
    private void refreshTaskMsgNum() {
        List<PubDef.GwMessage> messageList = new ArrayList<>();
        if (!UserDbManager.getInstance(mContext).getMessageListExceptDczf(2, messageList, strErr)) {
            view_msg_task.setVisibility(View.GONE);
        } else if (CollectionUtil.isEmpty(messageList)) {
            view_msg_task.setVisibility(View.GONE);
        } else {
            view_msg_task.setVisibility(View.VISIBLE);

            PubDef.GwMessage lastMsg = new PubDef.GwMessage();
            PubDef.GwMessage lastDczfMsg = new PubDef.GwMessage();
            if (UserDbManager.getInstance(mContext).getLastMessageExceptDczf(2, lastMsg, strErr)
                    && UserDbManager.getInstance(mContext).getLastMessageExceptDczf(3, lastDczfMsg, strErr)) {
                // The two latest times are compared as strings, and the greater one is shown. If
                // they are equal, category 3 stays shown. This branch runs only when both lookups
                // succeed; otherwise the previous content and time text are kept.
                if (StringUtil.getString(lastMsg.time, "").compareTo(StringUtil.getString(lastDczfMsg.time, "")) > 0) {
                    // For example, category 2 with time "1650" and category 3 with time "1600"
                    // show the category 2 message, because "1650" compares greater.
                    lastDczfMsg = lastMsg;
                }
                if (!TextUtils.isEmpty(lastDczfMsg.title)) {
                    tv_msg_task_content.setText(lastDczfMsg.title);
                    tv_msg_task_content.setVisibility(View.VISIBLE);
                } else {
                    tv_msg_task_content.setVisibility(View.GONE);
                }
                long time = StringUtil.getLong(lastDczfMsg.time);
                if (time > 0) {
                    tv_msg_task_time.setVisibility(View.VISIBLE);
                    tv_msg_task_time.setText(sdf.format(new Date(time)));
                } else {
                    tv_msg_task_time.setVisibility(View.GONE);
                }
            }
            // The badge sums new messages from categories 2 and 3. The row's visibility, though,
            // depends only on the category-2 list.
            int newNum = UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr) +
                    UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
            if (newNum == 0) {
                tv_msg_task_num.setVisibility(View.GONE);
            } else {
                tv_msg_task_num.setVisibility(View.VISIBLE);
                tv_msg_task_num.setText(newNum + "");
            }
        }
    }

    /**
     * Redraws the video row from category 6, in the same steps as refreshSysMsgNum.
     */
    private void refreshVideoMsgNum() {
        List<PubDef.GwMessage> messageList = new ArrayList<>();
        // Same rules as the system row, for category 6.
        if (!UserDbManager.getInstance(mContext).getMessageList(6, messageList, strErr)) {
            view_msg_video.setVisibility(View.GONE);
        } else if (CollectionUtil.isEmpty(messageList)) {
            view_msg_video.setVisibility(View.GONE);
        } else {
            view_msg_video.setVisibility(View.VISIBLE);

            PubDef.GwMessage lastMsg = new PubDef.GwMessage();
            if (UserDbManager.getInstance(mContext).getLastMessage(6, lastMsg, strErr)) {
                if (!TextUtils.isEmpty(lastMsg.title)) {
                    tv_msg_video_content.setText(lastMsg.title);
                    tv_msg_video_content.setVisibility(View.VISIBLE);
                } else {
                    tv_msg_video_content.setVisibility(View.GONE);
                }
                long time = StringUtil.getLong(lastMsg.time);
                if (time > 0) {
                    tv_msg_video_time.setVisibility(View.VISIBLE);
                    tv_msg_video_time.setText(sdf.format(new Date(time)));
                } else {
                    tv_msg_video_time.setVisibility(View.GONE);
                }
            }
            int newNum = UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
            if (newNum == 0) {
                tv_msg_video_num.setVisibility(View.GONE);
            } else {
                tv_msg_video_num.setVisibility(View.VISIBLE);
                tv_msg_video_num.setText(newNum + "");
            }
        }
    }

    /**
     * 刷新工作组列表，无名称的工作组以成员数命名
     */
    private void refreshWorkGroupFragment(List<WorkGroup> list) {
        // With fragment2 null the loaded list is dropped, which happens when setFragment has not
        // run.
        if (fragment2 != null) {
            workGroupList.clear();
            workGroupList.addAll(list);
            // Groups whose name is null, blank or the text "null" are named by member count. For
            // example, a group with 5 members becomes "工作组（5）". Named groups keep their name.
            for (WorkGroup group : workGroupList) {
                if (group.getName() != null && !"".equals(group.getName().trim()) && !"null".equals(group.getName())) {
                    continue;
                }
                group.setName("工作组（" + group.getPersonals().size() + "）");
            }
            fragment2.updateData(workGroupList);
        }
    }

    /**
     * Highlights contacts tab 0, 1 or 2 through text selection and underline visibility; any other
     * index changes nothing. INVISIBLE rather than GONE keeps each underline's space in the
     * layout.
     */
    private void refreshTab(int index)
    {
        if (index == 0) {
            tv_tab1.setSelected(true);
            tv_tab2.setSelected(false);
            tv_tab3.setSelected(false);

            view_tab1.setVisibility(View.VISIBLE);
            view_tab2.setVisibility(View.INVISIBLE);
            view_tab3.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            tv_tab1.setSelected(false);
            tv_tab2.setSelected(true);
            tv_tab3.setSelected(false);

            view_tab1.setVisibility(View.INVISIBLE);
            view_tab2.setVisibility(View.VISIBLE);
            view_tab3.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            tv_tab1.setSelected(false);
            tv_tab2.setSelected(false);
            tv_tab3.setSelected(true);

            view_tab1.setVisibility(View.INVISIBLE);
            view_tab2.setVisibility(View.INVISIBLE);
            view_tab3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换状态
     *
     * @param b
     */
    private void refreshToggleView(boolean b) {
        if (b) {
            indoorlocToggleView.setImageResource(R.drawable.toggle_on);
        } else {
            indoorlocToggleView.setImageResource(R.drawable.toggle_off);
        }
    }
    /**
     * Draws any toggle image: true shows toggle_on and false shows toggle_off. The one-argument
     * form does the same for indoorlocToggleView alone.
     */
    private void refreshToggleView(ImageView view,boolean b) {
        if (b) {
            view.setImageResource(R.drawable.toggle_on);
        } else {
            view.setImageResource(R.drawable.toggle_off);
        }
    }

    /**
     * 注册接收消息广播
     */
    private void registerReceiver()
    {
        // This receiver is registered on every call. The others are registered only when their
        // field is null. unregistReceiver resets each field to null, so they can be registered
        // again.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatActivity.BROADCAST_ACTION);
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // reqFriReceiver listens for "com.contacts.activity", mSysTaskMsgReceiver for "new.msg",
        // workGroupReceiver for BROADCAST_NEW_GROUP and mUserImgUpdateReceiver for
        // "user.img.update".
        if (reqFriReceiver == null) {
            reqFriReceiver = new ReqFriReceiver();
            ContextCompat.registerReceiver(this, reqFriReceiver, new IntentFilter("com.contacts.activity"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (mSysTaskMsgReceiver == null) {
            mSysTaskMsgReceiver = new SysTaskMsgReceiver();
            ContextCompat.registerReceiver(this, mSysTaskMsgReceiver, new IntentFilter("new.msg"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (workGroupReceiver == null) {
            workGroupReceiver = new WorkGroupReceiver();
            ContextCompat.registerReceiver(this, workGroupReceiver, new IntentFilter(BROADCAST_NEW_GROUP), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (mUserImgUpdateReceiver == null) {
            mUserImgUpdateReceiver = new UserImgUpdateReceiver();
            ContextCompat.registerReceiver(this, mUserImgUpdateReceiver, new IntentFilter("user.img.update"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        if (mNetworkStatusReceiver == null) {
            mNetworkStatusReceiver = new NetworkStatusReceiver();
            // The connectivity receiver is registered with the plain two-argument call for the
            // system CONNECTIVITY_ACTION broadcast, which it turns into a new check of the offline
            // tip.
            registerReceiver(mNetworkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * 设置显示的界面
     */
    private void setFragment()
    {
        // These lists are handed to the fragments and later refilled in place. refreshFragment and
        // personSearch depend on them being these same objects.
        depGroupList = new ArrayList<>();
        workGroupList = new ArrayList<>();
        friGroupList = new ArrayList<>();
        depPerList = new ArrayList<>();
        workPerList = new ArrayList<>();
        friPerList = new ArrayList<>();
        // fragments is filled in pager order before the adapter is created, so getItem can index
        // it directly by position.
        fragments = new ArrayList<>();
        fragment1 = ContactsFragment.newInstance(depGroupList);
        fragment2 = WorkGroupFragment.newInstance(workGroupList);
        fragment3 = ContactsFragment.newInstance(friGroupList);

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        // FragmentPagerAdapter asks getItem only when a page is first needed and keeps that
        // fragment in the FragmentManager afterwards.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                // getCount allows a null fragments list, though setFragment always fills it before
                // the adapter is set.
                return fragments != null ? fragments.size() : 0;
            }

            @Override
            public Fragment getItem(int position)
            {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                // Swiping updates the tab highlight. The tab clicks set the highlight and then the
                // page, so both paths agree.
                refreshTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });
    }

    /**
     * Reloads the chat list from the chat database, recomputes the unread total for the message
     * tab and the launcher icon badge, and then creates or refreshes the chat adapter. It is
     * called from onResume, refreshReqNum, the two message receivers and the handler's system/task
     * cases.
     */
    private void setMsgData() {
        // A failed read only shows strErr; the counts and the adapter are still updated with
        // whatever the list then holds.
        if (!ChatDbManager.getInstance(mContext).getBasicListFromDb(chatBasicList, strErr)) {
            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
        }
        // The total covers unread chats, the categories shown in the system, task and video rows
        // (1, 2, 3 and 6), and pending friend requests (apply status 0). It is capped for display.
        // For example, 120 shows as 99 on both the tab and the launcher badge.
        msgNewNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNum(1, strErr);
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(2, strErr);
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNumExceptDczf(3, strErr);
        msgNewNum += UserDbManager.getInstance(mContext).getNewMessageNum(6, strErr);
        List<Personal> tempList = new ArrayList<>();
        for (Personal p : reqPersonalList) {
            if (p.getFriendApplyStatus() == 0) {
                tempList.add(p);
            }
        }
        msgNewNum += tempList.size();
        if (msgNewNum > 0) {
            if (msgNewNum > 99) {
                msgNewNum = 99;
            }
            tv_msg_num.setVisibility(View.VISIBLE);
            tv_msg_num.setText("" + msgNewNum);
            // The launcher icon badge gets the same capped number, and 0 clears it.
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(mContext, msgNewNum);
        } else {
            tv_msg_num.setVisibility(View.INVISIBLE);
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(mContext, 0);
        }

        // The adapter is created once over chatBasicList and later only refreshed. The click
        // handlers below index that same list by position.
        if (instantMsgAdapter == null)
        {
            instantMsgAdapter = new InstantMsgAdapter(mContext, chatBasicList);
            instantMsgAdapter.setOnItemClickListener(new InstantMsgAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position) {
                    if(chatBasicList.get(position).getRedNum() > 0) {
                        chatBasicList.get(position).setRedNum(0);
                        instantMsgAdapter.notifyDataSetChanged();
                    }
                    // Type 1 opens a one-to-one chat from a Personal, and type 2 opens a group
                    // chat from a WorkGroup. Any other type does nothing.
                    if (chatBasicList.get(position).getType() == 1) {
                        Personal p = new Personal();
                        p.setName(chatBasicList.get(position).getName());
                        p.setId(chatBasicList.get(position).getChatid());
                        p.setAccid(chatBasicList.get(position).getId());
                        p.setIconUrl(chatBasicList.get(position).getIconUrl());
                        ChatActivity.start(mContext, chatBasicList.get(position).getType(), p, null);
                    } else if (chatBasicList.get(position).getType() == 2) {
                        WorkGroup w = new WorkGroup();
                        w.setName(chatBasicList.get(position).getName());
                        w.setWorkId(chatBasicList.get(position).getChatid());
                        w.setAccid(chatBasicList.get(position).getId());
                        ChatActivity.start(mContext, chatBasicList.get(position).getType(), null, w);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }

                @Override
                public void onItemDelete(View view, final int position) {

                    showConfirmDlg("将同时删除本地聊天记录，确认删除？", new ConfirmDialog.ConfirmDialogListener()
                    {
                        @Override
                        public void onPositiveClick(ConfirmDialog dlg) {
                            dlg.dismiss();
                            // Local media is removed first. If that fails, the chat entry and its
                            // database row are both kept.
                            if (!ChatDbManager.getInstance(mContext).deleteMediaLocalPath(chatBasicList.get(position).getId(), strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除本地媒体文件失败：" + strErr.toString());
                                return;
                            }
                            // The entry is removed at the position captured when delete was
                            // tapped, and only after its database row is gone.
                            if (ChatDbManager.getInstance(mContext).deleteBasicByID(chatBasicList.get(position).getId(), strErr)) {
                                chatBasicList.remove(position);
                                instantMsgAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "删除本地数据库失败：" + strErr.toString());
                            }
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dlg) {
                            dlg.dismiss();
                        }
                    });

                }
            });

            recyclerInstantMsg.setAdapter(instantMsgAdapter);
        }
        else
        {
            instantMsgAdapter.updateData(chatBasicList);
        }
    }

    /**
     * Shows a two-button confirm dialog with 否 and 是 as button texts and the listener passed in;
     * it uses the same setSize call as logoff.
     */
    private void showConfirmDlg(String dlgPrompt, ConfirmDialog.ConfirmDialogListener listener) {
        final ConfirmDialog dialog = new ConfirmDialog(mContext, null, dlgPrompt, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85d, 0.22d);
    }

    /**
     * Builds a new full-screen popup on each call and shows it below the anchor through
     * PopupWindowUtil. Tapping the background dismisses it, each entry dismisses it first, and the
     * create, scan and QR entries then make the online and network checks.
     */
    private void showPopupAddWindow(View anchorView) {
        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_workmate_add, null, false);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindowView.findViewById(R.id.ly_rectangle);

        View addPersonView = popupWindowView.findViewById(R.id.ly_add_person);
        View createWorkGroupView = popupWindowView.findViewById(R.id.ly_create_workmate);
        View scanView = popupWindowView.findViewById(R.id.ly_scan);
        View personQrView = popupWindowView.findViewById(R.id.ly_qrcode);


        popupWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        addPersonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                popupWindow.dismiss();
                Intent intent = new Intent();
                //跳转搜索页面
                intent.setClass(mContext, SearchPersonalActivity.class);
                startActivity(intent);
            }
        });

        createWorkGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, CreateWorkGroupActivity.class);
                startActivity(intent);
            }
        });

        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);
                config.setShake(true);
                config.setDecodeBarCode(true);
                config.setReactColor(R.color.blue);
                config.setFrameLineColor(R.color.blue);
                config.setScanLineColor(R.color.blue);
                config.setFullScreenScan(false);
                intent.putExtra("zxingConfig", config);
                // Same scanner options and request code 15 as the toolbar scan button, so
                // onActivityResult handles both alike.
                startActivityForResult(intent, 15);
            }
        });

        personQrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                startActivity(new Intent(mContext, PersonQRActivity.class));
            }
        });
        PopupWindowUtil.showAsDropDown(popupWindow, anchorView);
    }

    /**
     * The logout popup is built on the first tap and reused on later taps.
     */
    private void showPopupWindow(View view) {
        if (popView != null && popupWindow != null) {
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popView = LayoutInflater.from(mContext).inflate(R.layout.layout_logout, null);
            btn_unregister = (Button) popView.findViewById(R.id.btn_unregister);
            logout_back = popView.findViewById(R.id.logout_back);
            logout_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            btn_unregister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, "请再次确认是否注销账号", 2);
                    confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(ConfirmDialog dlg) {
                            confirmDialog.dismiss();
                            // progressDialog is created once and reused by later unregister
                            // attempts.
                            if (progressDialog == null) {
                                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                            }
                            progressDialog.show();
                            ThreadUtil.runOnSubThreadC(new Runnable()
                            {
                                @Override
                                public void run() {
                                    // unregister runs on a worker thread; its result goes to
                                    // m_bResult and its error text into strErr for the failure
                                    // toast.
                                    m_bResult = app.getSurveyLogic().unregister(strErr);
                                    ThreadUtil.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            // Unlike logoff, a successful unregister also clears
                                            // the login name and phone.
                                            if (m_bResult) {
                                                ToastUtil.showMsgInCenterLong(mContext, "注销成功");
                                                SharedPreferences sp = mContext.getSharedPreferences("user", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sp.edit();
                                                editor.putString("loginname", "");
                                                editor.putString("password", "");
                                                editor.putString("login_tel", "");
                                                editor.putString("login_token", "");
                                                editor.commit();
                                                SharedPrefrencesUtil.saveData(mContext, "task_layer_filename", "task_layer_key", "");
                                                AllConfigTaskInfoHelper.clear();
                                                SobotApi.exitSobotChat(mContext);
                                                ActivityCollector.finishAll();
                                                app.clearDbManager();
                                                app.getSurveyLogic().clearSessions();
                                                app.setCanContinueSendRequest(false);
                                                app.unBindGetuiAlias(app.getUserID());
                                                app.setNeedBindAlias(true);
                                                //注销网易云信
                                                NIMClient.getService(AuthService.class).logout();

                                                Intent intent = new Intent(mContext, LoginActivity.class);
                                                mContext.startActivity(intent);
                                            } else {
                                                ToastUtil.showMsgInCenterLong(mContext, "注销失败" + strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dlg) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    confirmDialog.setSize(0.85d, 0.22d);

                }
            });


            // The popup fills the screen and is focusable, so it takes focus while it is shown.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }

    }

    /**
     * Each receiver is unregistered only if it is set, and then cleared, so a second call does
     * nothing.
     */
    private void unregistReceiver()
    {
        if (mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver=null;
        }
        if (reqFriReceiver != null) {
            unregisterReceiver(reqFriReceiver);
            reqFriReceiver = null;
        }

        if (mSysTaskMsgReceiver != null) {
            unregisterReceiver(mSysTaskMsgReceiver);
            mSysTaskMsgReceiver = null;
        }

        if (workGroupReceiver != null) {
            unregisterReceiver(workGroupReceiver);
            workGroupReceiver = null;
        }

        if (mUserImgUpdateReceiver != null) {
            unregisterReceiver(mUserImgUpdateReceiver);
            mUserImgUpdateReceiver = null;
        }

        if (mNetworkStatusReceiver != null) {
            unregisterReceiver(mNetworkStatusReceiver);
            mNetworkStatusReceiver = null;
        }
    }

    /**
     * Shows ly_refresh while a getData load runs; the handler hides it through dismissRefreshView
     * on each result.
     */
    public void showRefreshView() {
        ly_refresh.setVisibility(View.VISIBLE);
    }

    public void dismissRefreshView() {
        ly_refresh.setVisibility(View.GONE);
    }

    /**
     * Handles results of the scanner, the message screens and the contact refresh. Results other
     * than RESULT_OK only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
            // 15 is the request code used when starting the scanner.
            if (requestCode == 15) {
                //处理扫描结果
                if (data != null) {
                    final String code = data.getStringExtra("codedContent");
                    // This relies on mProgressDialog created in onCreate. The qrView click may
                    // have replaced it with another instance.
                    mProgressDialog.setTitle("用户搜索中…");
                    mProgressDialog.show();
                    // A fresh Personal is created before the worker starts. The worker fills it,
                    // and the UI reads the same object afterwards.
                    personal = new Personal();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            final boolean flag = app.getSurveyLogic().searchWorkGroupInfoToServer(code, personal, strErr);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (flag) {
                                        mProgressDialog.dismiss();
                                        if (TextUtils.isEmpty(personal.getId())) {
                                            ToastUtil.showMsg(mContext, "用户不存在！" + strErr.toString());
                                            return;
                                        }
                                        // The current user and existing friends open the detail
                                        // page with 2. Everyone else opens it with 1.
                                        if (personal.getId().equals(app.getUserID())) {
                                            PersonalDetailActivity.start(mContext, personal, 2, 2);
                                        } else {
                                            if (personal.isMyFriend()) {
                                                PersonalDetailActivity.start(mContext, personal, 2, 2);
                                            } else {
                                                PersonalDetailActivity.start(mContext, personal, 1, 2);
                                            }
                                        }
                                    } else {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "用户搜索失败！" + strErr.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            } else if (requestCode == TASKMSG_CODE_REFRESH) {
                if (data != null && data.hasExtra(IS_REFRESH) && data.getBooleanExtra(IS_REFRESH, false)) {
                    refreshTaskMsgNum();
                    refreshVideoMsgNum();
                }
            } else if (requestCode == SYSMSG_CODE_REFRESH) {
                if (data != null && data.hasExtra(IS_REFRESH) && data.getBooleanExtra(IS_REFRESH, false)) {
                    refreshSysMsgNum();
                }
            } else if (requestCode == REQ_CODE_REFRESH && data != null && data.hasExtra(IS_REFRESH) && data.getBooleanExtra(IS_REFRESH, true)) {
                getData(REFRESH_TYPE_FRI);
                getReqFriData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // The activity is tracked by ActivityCollector, so logoff and unregister finish it through
        // finishAll; onDestroy removes it again.
        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();
        // The handler must exist before any getData or getReqFriData call, since their threads
        // post to it.
        mHandler = new MessageHandler(this);
        // mProgressDialog must exist before onActivityResult shows it for a scan lookup.
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        //用户是否打开过轨迹
        IS_rajectory = getSharedPreferences("user", MODE_PRIVATE).getBoolean("israjectory", false);

        initUI();
        // initClick looks up bottomView itself, and refreshBottomTab uses it, so initClick must
        // run before refreshBottomTab(flag).
        initClick();
        // The start tab comes from FLAG_LAYOUT and defaults to the message tab.
        int flag = getIntent().getIntExtra(FLAG_LAYOUT, BOTTOM_MSG);
        refreshBottomTab(flag);
        // Receivers are registered after the views are bound, because each callback updates views
        // directly.
        registerReceiver();

        // When offline or without network, onCreate stops here. setFragment is then never called,
        // so the contact lists stay null and parseChatIntent is skipped for this launch.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //tab2，列表加载
        if (getIntent().getIntExtra(FLAG_LAYOUT, BOTTOM_MSG) == BOTTOM_CONTACTS) {
            // The contact lists are built here only when the screen starts on the contacts tab;
            // otherwise the first contacts tab tap builds and loads them.
            setFragment();
            getData(REFRESH_TYPE_DER);
            getData(REFRESH_TYPE_WORK);
            getData(REFRESH_TYPE_FRI);
        }
        //tab1,消息列表，无论是否需要加载都加载。
        getReqFriData();
        // A notification extra on the launching Intent opens its chat here; one arriving while the
        // activity already exists reaches onNewIntent instead.
        parseChatIntent(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        // Receivers stay registered from onCreate until here, so broadcasts also arrive while the
        // activity is stopped.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        unregistReceiver();
        // Disposing the timer cancels a one-second refresh that has not fired yet.
        if (refreshTimer != null) {
            refreshTimer.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In search mode, the first back press only hides the keyboard, and the next one closes
        // search. Elsewhere, back returns to MainActivity and finishes this activity. The key is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ly_search.getVisibility() == View.VISIBLE) {
                if (isSoftInputVisiable) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(), 0);
                } else {
                    ly_search.setVisibility(View.GONE);
                    ly_rootview.setVisibility(View.VISIBLE);
                }
            } else {
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new Intent is parsed directly; setIntent is not called, so getIntent still returns
        // the launching Intent.
        parseChatIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // scrollY is restored before super, so it is in place before refreshBottomTab next scrolls
        // the message list.
        if (savedInstanceState != null) {
            scrollY = savedInstanceState.getInt("scrollY");
        }

        super
                .onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counters are re-read from the local database on each return, since other screens may
        // mark messages as read.
        refreshSysMsgNum();
        refreshTaskMsgNum();
        refreshVideoMsgNum();
        // setMsgData runs after the three row refreshes and reads the same database counts for the
        // badges.
        setMsgData();
        //清理状态栏的消息通知提示
        clearNotifyMsg();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the message list's scroll offset is kept across recreation.
        Bundle bundle = new Bundle();
        bundle.putInt("scrollY", scrollY);
        outState.putAll(bundle);// 将Bundle中数据放到outState中
        super.onSaveInstanceState(outState);
    }

    /**
     * The tip shows when there is no network or the login is offline, except on the my page, which
     * is checked last so it wins.
     */
    public void refreshOfflineTips() {
        if (ConnectUtil.isNetworkConnected(mContext) && app.isOnlineLogin()) {
            offline_tips.setVisibility(View.GONE);
        } else {
            offline_tips.setVisibility(View.VISIBLE);
        }
        if (ly_my.getVisibility() == View.VISIBLE) {
            offline_tips.setVisibility(View.GONE);
        }
    }

    /**
     * 弹出软键盘
     */
    public void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable and focused before showSoftInput is called, since the
        // keyboard attaches to the focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Re-evaluates the offline tip on every connectivity broadcast; no list is reloaded.
     */
    class NetworkStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineTips();
        }
    }

    /**
     * Reloads work groups when a BROADCAST_NEW_GROUP broadcast arrives. getData's offline and
     * network checks still apply and show a toast instead of loading.
     */
    private class WorkGroupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getData(REFRESH_TYPE_WORK);
        }
    }

    private class ReqFriReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry IS_REFRESH. It reloads both the friend list and the pending
            // requests.
            if (intent != null && intent.hasExtra(IS_REFRESH) && intent.getBooleanExtra(IS_REFRESH, true)) {
                getData(REFRESH_TYPE_FRI);
                getReqFriData();
            }
        }
    }

    /**
     * 广播接收者类
     */
    public class MyBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            // On ChatActivity.BROADCAST_ACTION the chat list and the badges are recomputed from
            // the local database.
            setMsgData();
        }
    }

    /**
     * Redraws the head image on a "user.img.update" broadcast; an empty URL leaves the old image
     * in place.
     */
    public class UserImgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMyImg();
        }
    }

    /**
     * On a "new.msg" broadcast the three rows and the badges are re-read from the local database;
     * no server load starts here.
     */
    public class SysTaskMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSysMsgNum();
            refreshTaskMsgNum();
            refreshVideoMsgNum();
            setMsgData();
        }
    }
}
