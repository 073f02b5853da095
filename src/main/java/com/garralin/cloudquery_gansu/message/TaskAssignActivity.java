/*
 * Shows work-task messages in a RecyclerView, loaded from the database by the "msg_type" intent
 * extra and sorted newest first. Pull-to-refresh fetches task messages from the server on a worker
 * thread, saves them, confirms their ids, reloads the list on the UI thread and broadcasts
 * "new.msg", plus "revoke.msg.push" with the whole batch when any message passes the revoke test.
 * A receiver registered in onCreate and removed in onDestroy reloads on "new.msg". Tapping an
 * unread item or the mark-all-read button clears new flags and sets a flag that back navigation
 * reports to the caller.
 */
package com.garralin.cloudquery_gansu.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.BaseActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.UserDbManager;
import com.garralin.cloudquery_gansu.message.adapter.TaskListAdapter;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 任务分派消息界面
 */

public class TaskAssignActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ImageView emptyView;
    private SwipeRefreshLayout refreshLayout;

    private TaskListAdapter adapter;

    /**
     * The adapter is built on this same instance and later loads only notify it, so the view
     * always shows whatever this list holds.
     */
    private List<PubDef.GwMessage> tasks = new ArrayList<>();

    private SysTaskBroadcastReceiver receiver;

    //列表变更标志
    private boolean changed = false;

    /**
     * Shared by the refresh worker, loadTasks and the mark-all-read loop; cleared before each
     * fetch or load so a toast shows only that call's error.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    private void initViews() {
        emptyView = findViewById(R.id.activity_task_assign_none);
        refreshLayout = findViewById(R.id.activity_task_assign_refresh);
        refreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));
        recyclerView = findViewById(R.id.activity_task_assign_rv);
        // A vertical, non-reversed layout, so the newest-first sort order is the on-screen order
        // from top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The server calls run on a worker thread, the list and the spinner on the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Kept apart from tasks so server results reach the screen only through
                        // the database reload.
                        List<PubDef.GwMessage> messages = new ArrayList<>();
                        errorBuffer.setLength(0);
                        if (app.getSurveyLogic().getTaskMessageFromServer(messages, errorBuffer)) {
                            // Only a non-empty result is saved, and ids are confirmed to the
                            // server only after that save succeeds; an empty fetch shows no toast.
                            if (CollectionUtil.isNotEmpty(messages) &&
                                    UserDbManager.getInstance(mContext)
                                            .saveTextMessage(messages, errorBuffer)) {
                                //接收的消息成功保存到数据库之后，给后台发送确认信息
                                StringBuilder ids = new StringBuilder();
                                // Joins the non-empty ids with commas: ids 7, empty and 9 give
                                // "7,9".
                                for (PubDef.GwMessage msg : messages) {
                                    if (!TextUtils.isEmpty(msg.id)) {
                                        if (ids.length() > 0)
                                            ids.append(",");
                                        ids.append(msg.id);
                                    }
                                }
                                // No confirm call when every id is empty; its result is not
                                // checked.
                                if (ids.length() > 0)
                                    app.getSurveyLogic().confirmMessage(ids.toString(), errorBuffer);

                                // The list and adapter are touched only on the UI thread, so the
                                // reload is posted there.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadTasks();
                                    }
                                });
                                // This screen's own receiver also gets "new.msg" and reloads from
                                // the database.
                                sendBroadcast(new Intent("new.msg"));

                                //收到的消息中是否包含了撤回
                                boolean isHaveRevoke = false;
                                // Stops at the first message whose bizId is not "6" and whose
                                // action is 3, 14 or 15; a message with bizId "6" never matches,
                                // whatever its action.
                                for (PubDef.GwMessage msg : messages) {
                                    if (!"6".equals(msg.bizId) && (msg.action == 3 || msg.action == 14 || msg.action == 15)) {
                                        isHaveRevoke = true;
                                        break;
                                    }
                                }
                                if (isHaveRevoke) {
                                    Intent intent = new Intent("revoke.msg.push");//消息撤回时发送广播
                                    // The whole received batch goes into the extra, not only the
                                    // matching messages; the cast needs the list to be
                                    // Serializable at runtime, which ArrayList is.
                                    intent.putExtra("revoke", (Serializable) messages);
                                    sendBroadcast(intent);
                                }
                            } else if (CollectionUtil.isNotEmpty(messages)) {
                                ToastUtil.showMsg(m_Activity, "保存消息到数据库失败！----" + errorBuffer);
                            }
                        } else {
                            ToastUtil.showMsg(m_Activity, "从服务器获取消息失败！----" + errorBuffer);
                        }
                        // Posted on every path, including failures, so the spinner always stops.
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
     * Chooses the query by the "msg_type" extra, 0 when absent: 6 uses getMessageListVideo, any
     * other value getMessageListExceptDczf, each given that same type. Results fill tasks, which
     * is sorted and shown; on failure the list and empty view stay as they were.
     */
    private void loadTasks() {
        boolean result = false;
        errorBuffer.setLength(0);
        if (getIntent().getIntExtra("msg_type", 0) == 6) {
            result = UserDbManager.getInstance(m_Activity)
                    .getMessageListVideo(getIntent().getIntExtra("msg_type", 0), tasks, errorBuffer);
        } else {
            result = UserDbManager.getInstance(m_Activity)
                    .getMessageListExceptDczf(getIntent().getIntExtra("msg_type", 0), tasks, errorBuffer);
        }
        if (!result) {
            ToastUtil.showMsg(m_Activity, "从数据库中获取消息失败！----" + errorBuffer);
        } else {
            if (tasks != null) {
                //按消息时间降序排列
                TaskTimeComparator comparator = new TaskTimeComparator();
                Collections.sort(tasks, comparator);

                // Null only before the first successful load, so the adapter and click listener
                // are created once.
                if (adapter == null) {
                    adapter = new TaskListAdapter(tasks);
                    recyclerView.setAdapter(adapter);

                    adapter.setOnTaskItemClickListener(new TaskListAdapter.TaskItemClickListener() {
                        @Override
                        public void onItemClick(int pos) {
                            //点击新消息时，其变更为旧消息
                            if (tasks.get(pos).isNew) {
                                tasks.get(pos).isNew = false;
                                adapter.notifyDataSetChanged();
                                // Makes onBackPressed return is_refresh; only the in-memory flag
                                // changes here.
                                changed = true;
                            }
                            //任务消息界面跳转到消息详情界面
                            MessageDetailActivity.start(m_Activity, tasks.get(pos));
                        }
                    });
                } else {
                    // The adapter still holds tasks, so a notify is enough to redraw the sorted
                    // contents.
                    adapter.notifyDataSetChanged();
                }
            }
            // Shown whenever the loaded list has no tasks.
            if (CollectionUtil.isEmpty(tasks))
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }
    }

    private void registerTaskReceiver() {
        // The null check keeps repeat calls from registering twice.
        if (receiver == null) {
            receiver = new SysTaskBroadcastReceiver();
            registerReceiver(receiver, new IntentFilter("new.msg"));
        }
    }

    private void unregisterTaskReceiver() {
        // Nulling the field makes a second call a no-op and lets registration happen again.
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
        // With a change, RESULT_OK and is_refresh=true ask the caller to reload; otherwise the
        // default back handling runs with no result set here.
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("is_refresh", true);
            setResult(Activity.RESULT_OK, intent);
            TaskAssignActivity.this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_assign);

        setTitle("工作任务消息");
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initViews();
        // Views exist before the first load binds them, and the receiver is registered after that
        // load.
        loadTasks();
        registerTaskReceiver();
        setRightText("一键已读");
        setRightTextSize(14);
        setOnRightTvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every loaded task read in memory and in the database, one setMessageStatus
                // call per id; with an empty list nothing happens and changed stays false. The
                // database results are not checked.
                for (int i = 0; i < tasks.size(); i++) {
                    tasks.get(i).isNew = false;
                    adapter.notifyDataSetChanged();
                    changed = true;
                    //一键已读，同步更新数据库中的消息状态
                    UserDbManager.getInstance(m_Activity).setMessageStatus(tasks.get(i).id, false, errorBuffer);
                }
            }
        });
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
            loadTasks();
        }
    }

    /**
     * 按消息时间降序排列
     */
    class TaskTimeComparator implements Comparator {
        /**
         * Removes '-', ' ' and ':' and compares the second time against the first, so larger
         * strings sort first: "12:30" becomes "1230" and precedes "1145". The order is
         * chronological only while both strings share one fixed-width digit layout.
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
            // A raw Comparator casts each element; anything that is not a GwMessage throws
            // ClassCastException.
            return compareTime((PubDef.GwMessage) o1, (PubDef.GwMessage) o2);
        }
    }
}
