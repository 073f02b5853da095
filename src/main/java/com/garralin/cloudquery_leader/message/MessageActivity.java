/*
 * Shows locally stored messages in a list, sorted newest first, and refreshes them from the server
 * on a pull-down gesture. A refresh fetches three message sources on a worker thread, saves any
 * results to the local database, acknowledges their ids to the server, clears local chat data for
 * dissolved work groups, then reloads the list on the UI thread. loadMessages reads the local
 * database and refills the shared messages list that the adapter also holds. A "new.msg"
 * broadcast, which the refresh itself also sends, triggers another reload, and leaving after
 * opening an unread message returns RESULT_OK with is_refresh set.
 */
package com.garralin.cloudquery_leader.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import message.MessageAdapter;

/**
 * 消息列表
 */
public class MessageActivity extends BaseActivity {
    private SurveyApp surveyApp;
    private ListView messageListView;
    private ImageView emptyView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The adapter is built on this same list object, so loadMessages clears and refills it in
     * place rather than replacing it.
     */
    private List<PubDef.GwMessage> messages = new ArrayList<>();
    private MessageAdapter messageAdapter;
 
    private SysTaskBroadcastReceiver sysTaskReceiver;
    /**
     * Set once the user opens an unread message; onBackPressed uses it to ask the caller to
     * refresh.
     */
    private boolean hasChanged = false;
    
    /**
     * Shared by the refresh worker and loadMessages for error text; each clears it with
     * setLength(0) before making its calls.
     */
    private StringBuffer errorMsg = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        surveyApp = (SurveyApp) getApplication();
        // 动态设置标题文字
        setTitle(getResources().getText(R.string.message_system));

        // 动态设置返回事件
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
 
        // initView must run before loadMessages, which uses the list view and the empty
        // placeholder that initView finds.
        initView();
        // 载入消息列表
        loadMessages();
        
        registerSysTaskReceiver();
    }

    private void initView() {
        messageListView = (ListView) findViewById(R.id.activity_message_lv);
        emptyView = (ImageView) findViewById(R.id.activity_message_none);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_message_refresh);
        //设置刷新控件的相应颜色
        refreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),mContext.getResources().getColor(R.color.camera_progress_three),mContext.getResources().getColor(R.color.red));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Stops the spinner and does nothing else unless the user is logged in online and the
            // device has a network connection.
            @Override
            public void onRefresh() {

                // 网络连接并且是在线，则向服务器获取通知
                if (!app.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // The server calls run on a worker thread, the list and the spinner on the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Each server call fills its own list, so work-group messages can still be
                        // scanned for dissolution events after the lists are merged into results.
                        List<PubDef.GwMessage> newMessages = new ArrayList<>();
                        List<PubDef.GwMessage> workGroupMessages = new ArrayList<>();
                        List<PubDef.GwMessage> results = new ArrayList<>();
                        ArrayList<PubDef.GwMessage> prosecuteList = new ArrayList<>();
                        errorMsg.setLength(0);
                        // All three calls run even if an earlier one fails.
                        boolean blnGetSystemMessage = app.getSurveyLogic().getSystemMessageFromServer(newMessages, errorMsg);
                        boolean blnGetWorkGroupMessage = app.getSurveyLogic().getWorkGroupMessageFromServer(workGroupMessages, errorMsg);
                        boolean blnGetProsecuteList = app.getSurveyLogic().getProsecuteNotices(prosecuteList,errorMsg);
                        // One success is enough to continue; a failed source adds whatever its
                        // list holds, which may be nothing.
                        if (blnGetSystemMessage || blnGetWorkGroupMessage || blnGetProsecuteList) {
                            results.addAll(newMessages);
                            results.addAll(workGroupMessages);
                            results.addAll(prosecuteList);
                            // With no messages at all, nothing is saved, acknowledged or reloaded;
                            // only the spinner is stopped below.
                            if (CollectionUtil.isNotEmpty(results)) {
                                // 将消息都保存到本地SQLite
                                boolean blnSave = UserDbManager.getInstance(mContext).saveTextMessage(results, errorMsg);
                                if (blnSave) {
                                    // Joins non-empty ids with commas, e.g. ids 11, empty and 13
                                    // give "11,13"; messages without an id are saved but not
                                    // acknowledged.
                                    StringBuilder recordIds = new StringBuilder();
                                    // 通知服务器已收到
                                    for (PubDef.GwMessage msg : results) {
                                        if (!TextUtils.isEmpty(msg.id)) {
                                            if (recordIds.length() > 0) recordIds.append(",");
                                            recordIds.append(msg.id);
                                        }
                                    }
                                    if (recordIds.length() > 0) {
                                        // Acknowledgement happens only after the local save
                                        // succeeded, so the server is told only about messages
                                        // this device has stored.
                                        app.getSurveyLogic().confirmMessage(recordIds.toString(), errorMsg);
                                    }
                                    //工作组解散消息要删除本地的消息记录
                                    if(CollectionUtil.isNotEmpty(workGroupMessages)){
                                        for (PubDef.GwMessage dissMsg : workGroupMessages) {
                                            // Type 7 with the dismiss action marks a dissolved
                                            // work group, and its data field serves as the chat id
                                            // for every step below.
                                            if(dissMsg.type == 7 && dissMsg.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()){
                                                //删除本地对应聊天记录和bean
                                                if(ChatDbManager.getInstance(mContext).deleteMediaLocalPath(dissMsg.data,errorMsg)){
                                                // The basic chat record is deleted only if removing
                                                // the media paths succeeded; the two broadcasts
                                                // below are sent either way.
                                                ChatDbManager.getInstance(mContext).deleteBasicByID(dissMsg.data,errorMsg);
                                                }
                                                //发广播关闭ChatActivity
                                                Intent intent1 = new Intent();
                                                intent1.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                                intent1.putExtra("chat_id", dissMsg.data);
                                                mContext.sendBroadcast(intent1);
                                                //发广播通知工作组变化
                                                Intent intent2 = new Intent();
                                                intent2.setAction("BROADCAST_NEW_GROUP");
                                                mContext.sendBroadcast(intent2);
                                            }
                                        }
                                    }
                                    // 重新载入消息列表
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        // loadMessages touches views, so it is posted to the UI
                                        // thread. The "new.msg" broadcast sent next also reaches
                                        // this activity's own receiver, which calls loadMessages a
                                        // second time.
                                        @Override
                                        public void run() {
                                            loadMessages();
                                        }
                                    });
                                    // 发送广播通知有新消息
                                    sendBroadcast(new Intent("new.msg"));
                                } else {
                                    ToastUtil.showMsg(m_Activity, "保存消息失败！----" + errorMsg);
                                }
                            }
                        } else {
                            ToastUtil.showMsg(m_Activity, "从服务器获取消息失败！----" + errorMsg);
                        }
                        // Stops the spinner on both the success and the failure branch, once the
                        // server calls have returned.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        });
    }
    
    /** 反注册广播接收器 */
    private void unregistReceiver(){
    	// The null check and reset let this run more than once without unregistering the same
    	// receiver twice, which Android rejects with IllegalArgumentException.
    	if(sysTaskReceiver != null){
    		this.unregisterReceiver(sysTaskReceiver);
    		sysTaskReceiver = null;
    	}
    }
 
    /** 从本地加载消息并刷新列表 */
    private void loadMessages() {
        // Reads categories 1, 7 and 8. The list is only refilled when all three queries succeed;
        // otherwise the shown list stays and a toast shows the error text.
        errorMsg.setLength(0);
        ArrayList<PubDef.GwMessage> twoMessages = new ArrayList<>();
        ArrayList<PubDef.GwMessage> giveBackMessages = new ArrayList<>();
        ArrayList<PubDef.GwMessage> checkBackMessages = new ArrayList<>();
        // 从本地消息表获取消息
        boolean blnGet = UserDbManager.getInstance(m_Activity).getMessageList(1, twoMessages, errorMsg);
        boolean blnGet2 = UserDbManager.getInstance(m_Activity).getMessageList(7, giveBackMessages, errorMsg);
        boolean blnGet3 =  UserDbManager.getInstance(mContext).getMessageList(8,checkBackMessages, errorMsg);
        if (blnGet && blnGet2 && blnGet3) {
            messages.clear();
            messages.addAll(twoMessages);
            messages.addAll(giveBackMessages);
            messages.addAll(checkBackMessages);
            // 按时间降序排列
            if (messages != null) {
                // The three categories are merged first and sorted together, so the final order is
                // by time alone, not by category.
                MessageTimeComparator messageComparator = new MessageTimeComparator();
                Collections.sort(messages, messageComparator);

                // The adapter and the click listener are set up once; later loads pass the
                // refilled list to setMessages.
                if(messageAdapter == null){
                    messageAdapter = new MessageAdapter(messages);
                    messageListView.setAdapter(messageAdapter);
                    messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Clicking an unread item clears isNew on the in-memory message,
                            // redraws the list and sets hasChanged; the detail screen opens
                            // whether or not the item was unread.
                            if(messages.get(i).isNew){
                                messages.get(i).isNew = false;
                                messageAdapter.notifyDataSetChanged();
                                hasChanged = true;
                            }
                            MessageDetailActivity.start4(m_Activity, messages.get(i));
                        }
                    });
                }else{
                    messageAdapter.setMessages(messages);
                }
            }

            // 如果集合为空，则显示占位符
            if (CollectionUtil.isEmpty(messages)) {
                // Shown only when every category came back empty after a successful read.
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + errorMsg);
        }
    }

    /** 消息类列表排序 时间降序 */
	class MessageTimeComparator implements Comparator<PubDef.GwMessage> {
		/**
		 * Removes dashes, spaces and colons and compares the remaining strings in reverse. With
		 * object1 at "09:05" and object2 at "10:00", "1000".compareTo("0905") is positive, so the
		 * later time sorts first. This matches time order only when every time uses the same
		 * fixed-width format, and a null time throws NullPointerException.
		 */
		public int compare(PubDef.GwMessage object1, PubDef.GwMessage object2) {
			String time1 = object1.time.replace("-", "").replace(" ", "").replace(":", "");
			String time2 = object2.time.replace("-", "").replace(" ", "").replace(":", "");
			return time2.compareTo(time1);
		}
	}

    private void registerSysTaskReceiver() {
        // Guarded so that repeated calls register only one receiver; RECEIVER_NOT_EXPORTED limits
        // it to broadcasts from this app.
        if (sysTaskReceiver == null) {
            sysTaskReceiver = new SysTaskBroadcastReceiver();
            ContextCompat.registerReceiver(this, sysTaskReceiver, new IntentFilter("new.msg"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /** 系统消息广播 */
    public class SysTaskBroadcastReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, so it can call loadMessages and touch the list directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 重新载入消息列表
            loadMessages();
        }
    }

    @Override
    public void onBackPressed(){
    	// With hasChanged set, returns RESULT_OK and is_refresh true so the caller can reload;
    	// otherwise the default back handling runs and no result is set here.
    	if(hasChanged){
    		Intent data = new Intent();
    		data.putExtra("is_refresh", true);
    		setResult(Activity.RESULT_OK, data);
    		finish();
    	}else{
            super.onBackPressed();
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 反注册广播接收器
        unregistReceiver();
    }
    
}
