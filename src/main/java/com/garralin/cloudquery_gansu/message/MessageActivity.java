/*
 * Shows the system message list: messages are read from the local database, sorted newest first
 * and bound to a ListView, with an empty-state image when there are none. Pull-to-refresh fetches
 * new messages from the server on a worker thread, saves them, confirms their ids back to the
 * server, then reloads the list on the UI thread and broadcasts "new.msg". A receiver registered
 * in onCreate and removed in onDestroy reloads the list on every "new.msg". Opening an unread
 * message clears its new flag and sets a flag that back navigation reports to the calling screen.
 */
package com.garralin.cloudquery_gansu.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garralin.cloudquery_gansu.BaseActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.message.adapter.MessageListAdapter;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统消息列表界面
 */

public class MessageActivity extends BaseActivity {

    private ListView messageListView;
    private ImageView emptyView;
    private SwipeRefreshLayout refreshLayout;

    private MessageListAdapter adapter;

    private SurveyApp app;

    private SysTaskBroadcastReceiver receiver;

    /**
     * Filled by the database query and handed to the adapter; after the first load the same list
     * is passed again through setData.
     */
    private List<PubDef.GwMessage> messages = new ArrayList<>();

    //列表变更标志
    private boolean changed = false;

    /**
     * Shared by the refresh worker and loadMessages; each clears it before its call so a toast
     * carries only that call's error text.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    private void initViews() {
        messageListView = findViewById(R.id.activity_message_lv);
        emptyView = findViewById(R.id.activity_message_none);

        refreshLayout = findViewById(R.id.activity_message_refresh);
        refreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The server calls run on a worker thread, the list and the spinner on the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // A local list, separate from the displayed field, so server results never
                        // touch what the adapter shows until loadMessages reloads from the
                        // database.
                        List<PubDef.GwMessage> messages = new ArrayList<>();
                        errorBuffer.setLength(0);
                        if (app.getSurveyLogic().getSystemMessageFromServer(messages, errorBuffer)) {
                            // Saving runs only for a non-empty result, so an empty fetch shows no
                            // toast and sends no confirmation; ids are acknowledged to the server
                            // only after the save succeeds.
                            if (CollectionUtil.isNotEmpty(messages) &&
                                    UserDbManager.getInstance(mContext)
                                            .saveTextMessage(messages, errorBuffer)) {

                                // 接收的消息成功保存到数据库之后，给后台发送确认信息
                                StringBuilder ids = new StringBuilder();
                                // Builds a comma-separated list of the non-empty ids: ids 7, empty
                                // and 9 give "7,9".
                                for (PubDef.GwMessage msg : messages) {
                                    if (!TextUtils.isEmpty(msg.id)) {
                                        if (ids.length() > 0)
                                            ids.append(",");
                                        ids.append(msg.id);
                                    }
                                }
                                // When every id is empty nothing is confirmed; the confirm call's
                                // result is not checked.
                                if (ids.length() > 0)
                                    app.getSurveyLogic().confirmMessage(ids.toString(), errorBuffer);

                                // The list and adapter belong to the UI thread, so the reload is
                                // posted there.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMessages();
                                    }
                                });
                                // Receivers registered for "new.msg", this screen's own included,
                                // reload from the database.
                                sendBroadcast(new Intent("new.msg"));
                            } else if (CollectionUtil.isNotEmpty(messages)) {
                                ToastUtil.showMsg(m_Activity, "保存消息失败！----" + errorBuffer);
                            }
                        } else {
                            ToastUtil.showMsg(m_Activity, "从服务器获取消息失败！----" + errorBuffer);
                        }
                        // Runs on every path, success or failure, so the spinner always stops.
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

    /**
     * Reads messages of type 1 from the database into the messages field, sorts them and binds
     * them; the first successful call creates the adapter and click listener, later calls reuse
     * them. On failure the list and the empty view are left as they were.
     */
    private void loadMessages() {
        errorBuffer.setLength(0);
        boolean result = UserDbManager.getInstance(m_Activity)
                .getMessageList(1, messages, errorBuffer);
        if (!result) {
            ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + errorBuffer);
        } else {
            if (messages != null) {
                //按消息时间降序排列
                MessageTimeComparator comparator = new MessageTimeComparator();
                Collections.sort(messages, comparator);

                // Null only until the first successful load.
                if (adapter == null) {
                    adapter = new MessageListAdapter(messages);
                    messageListView.setAdapter(adapter);
                    messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //点击新消息时，其变更为旧消息
                            if (messages.get(position).isNew) {
                                messages.get(position).isNew = false;
                                adapter.notifyDataSetChanged();
                                // Only the in-memory flag is changed here; changed makes
                                // onBackPressed report is_refresh to the caller.
                                changed = true;
                            }
                            //系统消息界面跳转到消息详情界面
                            MessageDetailActivity.start(m_Activity, messages.get(position));
                        }
                    });
                } else {
                    adapter.setData(messages);
                }
            }
            if (CollectionUtil.isEmpty(messages))
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * 注册广播接收器
     */
    private void registerTaskReceiver() {
        // The null check makes repeat calls register a single receiver.
        if (receiver == null) {
            receiver = new SysTaskBroadcastReceiver();
            registerReceiver(receiver, new IntentFilter("new.msg"));
        }
    }

    /**
     * 取消注册广播接收器
     */
    private void unregisterTaskReceiver() {
        // Clearing the field lets a later register create a fresh receiver and makes a second
        // unregister do nothing.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 加入界面跳转数据更新
     */
    @Override
    public void onBackPressed() {
        // With a change, RESULT_OK plus is_refresh=true tells the caller to reload; otherwise the
        // default back handling runs and no result is set here.
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("is_refresh", true);
            setResult(Activity.RESULT_OK, intent);
            MessageActivity.this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Set before initViews because the refresh worker reaches the survey logic through app.
        app = (SurveyApp) getApplication();

        setTitle(getResources().getText(R.string.message_system));
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Views are found before loadMessages binds them, and the receiver is registered after the
        // first load.
        initViews();
        loadMessages();
        registerTaskReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterTaskReceiver();
    }

    //收到新消息时刷新列表
    public class SysTaskBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
        }
    }

    /**
     * 按消息时间降序排列
     */
    class MessageTimeComparator implements Comparator {
        /**
         * Strips '-', ' ' and ':' and compares the second time to the first, reversing natural
         * order so larger strings come first: "12:30" becomes "1230" and sorts ahead of "1145".
         * This is chronological only while both times share one fixed-width digit layout.
         */
        public int compareTime(PubDef.GwMessage msg1, PubDef.GwMessage msg2) {
            int c = 0;

            String time1 = msg1.time;
            String time2 = msg2.time;
            time1 = time1.replace("-", "").replace(" ", "").replace(":", "");
            time2 = time2.replace("-", "").replace(" ", "").replace(":", "");
            c = time2.compareTo(time1);

            return c;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // A raw Comparator, so each element is cast; any element that is not a GwMessage
            // throws ClassCastException.
            return compareTime((PubDef.GwMessage) o1, (PubDef.GwMessage) o2);
        }

    }
}
