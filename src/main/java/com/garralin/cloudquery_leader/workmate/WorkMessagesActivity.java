/*
 * Shows the workmate messaging screen, with two tab-switched lists built from conversations in the
 * local chat database: one list holds all loaded conversations and the other holds only the group
 * ones. setData rebuilds both lists and the unread count in the title. It runs on every onResume
 * and on every broadcast with ChatActivity's action, so the screen follows new chat messages while
 * the activity exists. The toolbar buttons mark all messages read, open contacts, or open a popup
 * menu for adding a person, creating a group, scanning a QR code or showing one's own QR code. A
 * scan result returns through onActivityResult with request code 15 and becomes either a QR login
 * or a user search.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.PersonQRActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.adapter.InstantMsgAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class WorkMessagesActivity extends Activity {

    /**
     * Set to this activity in onCreate; every listener, toast, dialog and database call below uses
     * it as its context.
     */
    private Context mContext;
    /**
     * The application cast to SurveyApp; it supplies the online-login flag, the current user id
     * and the survey logic that performs QR login and user search.
     */
    private SurveyApp app;

    private View title_back;
    private TextView title_tv;
    private ImageView iv_clear;
    private ImageView iv_add;
    private ImageView iv_contacts;

    private TextView tv_instant_msg;
    private TextView tv_system_notice;
    private RecyclerView recyclerInstantMsg;
    private RecyclerView recyclerSystemNotice;

    /**
     * Passed to getBasicListFromDb on each setData to be filled; the instant-message adapter was
     * built around this same list object, so the list is refilled rather than replaced.
     */
    private List<ChatBasic> chatBasicList = new ArrayList<>();
    /**
     * Rebuilt from chatBasicList on each setData and holds the same ChatBasic objects, so a red
     * count cleared through one list is also cleared in the other.
     */
    private List<ChatBasic> groupBasicList = new ArrayList<>();
    /**
     * Created on the first setData call and then only refreshed with updateData, so its item
     * listener is attached once.
     */
    private InstantMsgAdapter groupMsgAdapter;
    private InstantMsgAdapter instantMsgAdapter;

    /**
     * Created in registerReceiver and unregistered in onDestroy, so it exists only for the
     * activity's lifetime.
     */
    private MyBroadcastReceiver mBroadcastReceiver;

    // 扫描二维码获取的数据
    private Personal personal = new Personal();
    /**
     * Shown while a scanned code is being searched on the server, and dismissed on both outcomes
     * of that search.
     */
    private ProgressDialog mProgressDialog;

    //错误信息
    StringBuffer strErr = new StringBuffer();

    //用于显示未读消息
    private int msgNewNum;

    /**
     * initUI must run before initClick, because the listeners are attached to the views it looks
     * up. The data is not loaded here: onResume always follows onCreate and calls setData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_messages);
        mContext = this;
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(this);
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog( mProgressDialog, 0);
        initUI();

        initClick();
        // Registered here and unregistered in onDestroy; the receiver is not exported, so
        // broadcasts from other apps do not reach it.
        registerReceiver();

    }

    @Override
    protected void onDestroy() {
        // Removes the activity from the collector it joined in onCreate before the receiver is
        // released and the activity is torn down.
        ActivityCollector.removeActivity(this);
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the lists and the unread count each time the screen returns to the front, for
     * example after a chat opened from here is closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    /**
     * Wires the title bar and the two tab headers; the fields it uses must already be set by
     * initUI.
     */
    private void initClick() {
        title_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //全部标记为已读
        iv_clear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // On success the badges are zeroed in memory instead of being reloaded from the
                // database. The first loop zeroes the group entries, and since those same objects
                // are also in chatBasicList, the second loop finds them already at zero and clears
                // the rest.
                boolean bResult = ChatDbManager.getInstance(mContext).updateAllMessageIsNew(strErr);
                if(bResult){
                    msgNewNum = 0;
                    // The title drops the count in brackets that setData shows when messages are
                    // unread.
                    title_tv.setText("工作圈");

                    for(ChatBasic chatBasic:groupBasicList){
                        if(chatBasic.getRedNum() > 0){
                            chatBasic.setRedNum(0);
                        }
                    }
                    if(groupMsgAdapter != null){
                        groupMsgAdapter.updateData(groupBasicList);
                    }

                    for(ChatBasic chatBasic:chatBasicList){
                        if(chatBasic.getRedNum() > 0){
                            chatBasic.setRedNum(0);
                        }
                    }
                    if(instantMsgAdapter != null){
                        instantMsgAdapter.updateData(chatBasicList);
                    }
                } else {
                    // strErr holds whatever error text the database manager wrote; the lists and
                    // title stay as they were.
                    ToastUtil.showMsgInCenterLong(mContext,"更新本地数据库失败，updateAllMessageIsNew："+strErr.toString());
                }
                return;
            }
        });
        //人员接口 联系人列表
        iv_contacts.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Contacts needs an online login and a working network; either check failing shows
                // a toast and opens nothing.
                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, ContactsActivity.class);
                mContext.startActivity(intent);
            }
        });

        //添加 群聊
        iv_add.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showPopupAddWindow(iv_add);
            }
        });

        //实时聊天
        tv_instant_msg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The selected tab header is disabled so it cannot be clicked again, and it gets
                // the white text and the "_1" background. The other header is re-enabled with blue
                // text and the "_2" background. Only the matching RecyclerView is shown.
                tv_instant_msg.setEnabled(false);
                tv_system_notice.setEnabled(true);
                tv_instant_msg.setTextColor(Color.parseColor("#FFFFFF"));
                tv_system_notice.setTextColor(Color.parseColor("#2F86FA"));
                tv_instant_msg.setBackgroundResource(R.drawable.left_1);
                tv_system_notice.setBackgroundResource(R.drawable.right_2);

                recyclerInstantMsg.setVisibility(View.VISIBLE);
                recyclerSystemNotice.setVisibility(View.GONE);
            }
        });
        //工作群
        tv_system_notice.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Mirror of the instant-message tab: here the group list becomes visible and its
                // header is the disabled, highlighted one.
                tv_instant_msg.setEnabled(true);
                tv_system_notice.setEnabled(false);
                tv_instant_msg.setTextColor(Color.parseColor("#2F86FA"));
                tv_system_notice.setTextColor(Color.parseColor("#FFFFFF"));
                tv_instant_msg.setBackgroundResource(R.drawable.left_2);
                tv_system_notice.setBackgroundResource(R.drawable.right_1);

                recyclerInstantMsg.setVisibility(View.GONE);
                recyclerSystemNotice.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every view field used later is looked up here; setData and the click listeners would fail on
     * null fields if this were skipped.
     */
    private void initUI() {
        title_back = findViewById(R.id.title_back);
        title_tv = findViewById(R.id.title_tv);
        iv_clear = findViewById(R.id.iv_clear);
        iv_add = findViewById(R.id.iv_add);
        iv_contacts = findViewById(R.id.iv_contacts);
        tv_instant_msg =findViewById(R.id.tv_instant_msg);
        tv_system_notice =findViewById(R.id.tv_system_notice);
        recyclerInstantMsg =findViewById(R.id.recycler_instant_msg);
        // Both lists use a vertical, non-reversed linear layout, so rows appear top to bottom in
        // the order the lists hold them.
        recyclerInstantMsg.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
        recyclerSystemNotice =findViewById(R.id.recycler_system_notice);
        recyclerSystemNotice.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Listens only for ChatActivity.BROADCAST_ACTION.
     */
    private void registerReceiver() {
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChatActivity.BROADCAST_ACTION);
        ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Runs on every onResume and every chat broadcast. It reloads the conversations, derives the
     * group subset, updates the unread title, then creates each adapter on the first call or hands
     * it the refreshed list on later calls.
     */
    private void setData(){
        boolean bResult = ChatDbManager.getInstance(mContext).getBasicListFromDb(chatBasicList,strErr);
        // A failed load only shows a toast; the rest of the method still runs on whatever
        // chatBasicList holds.
        if(!bResult){
            ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
        }
        // 工作群列表：会话中的群聊
        groupBasicList.clear();
        // Type 2 marks a group chat in the click handlers below. With loaded types [1, 2, 2],
        // groupBasicList gets the two type-2 entries, in the same order.
        for(ChatBasic chatBasic:chatBasicList){
            if(chatBasic.getType()==2){
                groupBasicList.add(chatBasic);
            }
        }

        // The total unread count across conversations. With 3 unread the title reads "工作圈（3）", and
        // with 0 the count is left out.
        msgNewNum = ChatDbManager.getInstance(mContext).getAllMessageNumFromDb();
        if(msgNewNum == 0){
            title_tv.setText("工作圈");
        } else {
            title_tv.setText("工作圈（"+msgNewNum+"）");
        }

        // Only the first call builds the adapter and attaches the listener. On later calls
        // updateData is given the refreshed list.
        if(groupMsgAdapter == null){
            groupMsgAdapter = new InstantMsgAdapter(mContext, groupBasicList);
            //1、实现监听的接口
            groupMsgAdapter.setOnItemClickListener(new InstantMsgAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // The red count is cleared in memory and the list redrawn before the chat
                    // opens; the next setData reloads counts from the database.
                    if(groupBasicList.get(position).getRedNum() > 0){
                        groupBasicList.get(position).setRedNum(0);
                        groupMsgAdapter.notifyDataSetChanged();
                    }
                    if(groupBasicList.get(position).getType()==1){
                        //单聊天
                        return ;
                    } else if(groupBasicList.get(position).getType()==2){
                        //群聊天
                        WorkGroup workGroup = new WorkGroup();
                        // A group chat is opened with a WorkGroup built from the row: name stays
                        // name, chatid becomes the work id and id becomes the accid. The person
                        // argument is null.
                        workGroup.setName(groupBasicList.get(position).getName());
                        workGroup.setWorkId(groupBasicList.get(position).getChatid());
                        workGroup.setAccid(groupBasicList.get(position).getId());
                        ChatActivity.start(mContext, groupBasicList.get(position).getType(),null,workGroup);
                    }
                }

                @Override
                public void onItemDelete(View view, int position) {

                }


                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
            // The group adapter goes into the recycler for the work-group tab.
            recyclerSystemNotice.setAdapter(groupMsgAdapter);
        } else {
            groupMsgAdapter.updateData(groupBasicList);
        }

        if(instantMsgAdapter == null){
            instantMsgAdapter = new InstantMsgAdapter(mContext, chatBasicList);
            //1、实现监听的接口
            instantMsgAdapter.setOnItemClickListener(new InstantMsgAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {

                    // Same in-memory badge clearing as in the group list, redrawn through the
                    // instant adapter.
                    if(chatBasicList.get(position).getRedNum() > 0){
                        chatBasicList.get(position).setRedNum(0);
                        instantMsgAdapter.notifyDataSetChanged();
                    }
                    if(chatBasicList.get(position).getType()==1){
                        //单聊天
                        Personal personal = new Personal();
                        // A one-to-one chat is opened with a Personal built from the row: chatid
                        // becomes the person id and id becomes the accid. The group argument is
                        // null.
                        personal.setName(chatBasicList.get(position).getName());
                        personal.setId(chatBasicList.get(position).getChatid());
                        personal.setAccid(chatBasicList.get(position).getId());
                        ChatActivity.start(mContext, chatBasicList.get(position).getType(),personal,null);
                    } else if(chatBasicList.get(position).getType()==2){
                        //群聊天
                    }
                }

                @Override
                public void onItemDelete(View view, int position) {

                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });
            // The adapter of all conversations goes into the recycler for the instant-message tab.
            recyclerInstantMsg.setAdapter(instantMsgAdapter);
        } else {
            instantMsgAdapter.updateData(chatBasicList);
        }
    }

    /**
     * Builds a focusable, full-screen popup menu anchored to the given view. Every menu item
     * dismisses the popup first, so it is closed even when a later check stops the action.
     */
    private void showPopupAddWindow(View parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View popupWindow_view = layoutInflater.inflate(R.layout.pop_window_workmate_add, null,
                false);
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow_view.findViewById(R.id.ly_rectangle);
        //添加个人
        View ly_add_person = popupWindow_view.findViewById(R.id.ly_add_person);
        //创建群聊
        View ly_create_workmate = popupWindow_view.findViewById(R.id.ly_create_workmate);
        //扫描二维码
        View ly_scan = popupWindow_view.findViewById(R.id.ly_scan);
        //我的二维码
        View ly_qrcode = popupWindow_view.findViewById(R.id.ly_qrcode);

        // The popup fills the screen, so a tap on its root view outside the menu items closes it.
        popupWindow_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //添加个人
        ly_add_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a person opens the search screen with no online or network check, unlike
                // the other three items.
                popupWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(WorkMessagesActivity.this, SearchPersonalActivity.class);
                startActivity(intent);
            }
        });

        //创建群聊
        ly_create_workmate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Creating a group has the same online-login and network preconditions as the
                // contacts button.
                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                Intent intent = new Intent(mContext, CreateWorkGroupActivity.class);
                startActivity(intent);
            }
        });

        //扫描二维码
        ly_scan.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The scanner is configured to vibrate instead of beep, to also decode barcodes,
                // and to use blue for its frame and scan line. Its result arrives in
                // onActivityResult under request code 15.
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
                startActivityForResult(intent, 15);
            }
        });

        //我的二维码
        ly_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                //直接跳转到个人
                startActivity(new Intent(mContext, PersonQRActivity.class));
            }
        });
        // PopupWindowUtil places the popup relative to the anchor view that was passed in.
        PopupWindowUtil.showAsDropDown(popupWindow, parent);
    }

    /**
     * Only results with RESULT_OK are handled; a cancelled scan goes straight to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:
                    if (data != null) {
                        String content = data.getStringExtra("codedContent");
                        // A code beginning with "login:" is treated as a login request and needs a
                        // confirmation dialog. Any other code is searched for as a user.
                        if(content.startsWith("login:")){

                            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(mContext,
                                    com.garralin.mobile.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                    .setCancelable(false)
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            // The chain runs only after the user confirms. flatMap
                                            // splits the text on ":" and passes the second piece
                                            // to loginQRCode: "login:abc" gives "abc". A failed
                                            // login becomes an error carrying strErr's text, which
                                            // routes it to the error consumer.
                                            Flowable.just(content).flatMap(new Function<String, Publisher<Boolean>>() {
                                                @Override
                                                public Publisher<Boolean> apply(String value) throws Exception {
                                                    if(value.contains(":")){
                                                        String [] content = value.split(":");
                                                        boolean ret = app.getSurveyLogic().loginQRCode(content[1],strErr);
                                                        if(ret){
                                                            return Flowable.just(ret);
                                                        } else {
                                                            Throwable error = new Throwable(strErr.toString());
                                                            return Flowable.error(error);
                                                        }
                                                    } else {
                                                        return Flowable.just(false);
                                                    }
                                                }
                                            }).compose(RxJavaUtil.flowableTransformerToMain()).subscribe(new Consumer<Boolean>() {
                                                @Override
                                                public void accept(Boolean result) throws Exception{
                                                    // Every outcome, success, false result or error,
                                                    // dismisses the dialog after showing its toast.
                                                    if(result){
                                                        ToastUtil.showMsg(mContext, "登录成功!");
                                                    } else {
                                                        ToastUtil.showMsg(mContext, "返回的key错误!");
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    // throwable.toString() adds the Throwable class name
                                                    // in front of the strErr text.
                                                    ToastUtil.showMsg(mContext, throwable.toString());
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    })
                                    .setTitle("确认登录?")
                                    .create();
                            dialog.show();
                        } else {
                            // 添加个人
                            mProgressDialog.setTitle("用户搜索中…");
                            // The progress dialog stays up until the background search posts its
                            // result back.
                            mProgressDialog.show();
                            // A fresh Personal is used for each search, so fields from an earlier
                            // search are not carried over.
                            personal = new Personal();
                            // The server search runs on a worker thread. Its result, and the
                            // personal filled in by it, are handled back on the UI thread.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean findRet = app.getSurveyLogic().searchWorkGroupInfoToServer(content, personal, strErr);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (findRet) {
                                                mProgressDialog.dismiss();
                                                // A successful call with an empty id means the user
                                                // was not found, and that case is shown with
                                                // strErr's text.
                                                if (!TextUtils.isEmpty(personal.getId())) {
                                                    // The detail screen gets 2 as its first number when
                                                    // the found user is the current user or already a
                                                    // friend, and 1 otherwise.
                                                    if (personal.getId().equals(app.getUserID()) || personal.isMyFriend()) {
                                                        PersonalDetailActivity.start(WorkMessagesActivity.this, personal, 2, 2);
                                                    } else {
                                                        PersonalDetailActivity.start(WorkMessagesActivity.this, personal, 1, 2);
                                                    }
                                                } else{
                                                    ToastUtil.showMsg(WorkMessagesActivity.this, "用户不存在！" +
                                                            strErr.toString());
                                                }
                                            } else {
                                                mProgressDialog.dismiss();
                                                ToastUtil.showMsg(WorkMessagesActivity.this, "用户搜索失败！" +
                                                        strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                    }
                    break;
            }
        }

        // The superclass still receives every result, including the handled scan.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 用于接收  实时消息广播（接收到 ChatActivity 发过来的 ChatMessage Action = BROADCAST_ACTION）
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Each broadcast reloads both lists and the title from the database through setData, on
         * the main thread where receivers run.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //取出广播中附带的数据对象
            ChatMessage chatMessage = (ChatMessage) intent.getExtras().getSerializable("ChatMessage");
            setData();
        }
    }
}
