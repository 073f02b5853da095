/*
 * Lists the tasks whose data can be loaded and keeps that list current. initData picks the source.
 * With an online login and a connected network, refreshOnlineTasks keeps only tasks that have new
 * missions in the local database or whose codes the server returns for this user. Otherwise
 * refreshLocalTasks reads the task list straight from the database. Both paths fill loadedTasks,
 * the list the shared TaskListAdapter is built on, and whichever path runs first creates the
 * adapter and the row click handler. Load and new-mission broadcasts rerun initData at once while
 * the screen is resumed, or set pending flags that onResume consumes.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataLoadDialog;
import com.garralin.cloudquery_leader.view.TouchDismissDialog;
import com.garralin.cloudquery_leader.wyjz.bean.Constant;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import app.adapter2.TaskListAdapter;
import app.db.MissionDbManager2;

import java.util.ArrayList;
import java.util.List;

public class DataLoadActivity extends BaseActivity {
    private Context context;
    private SurveyApp surveyApp;
    /**
     * Read from the launch extra "fromTag", default 0; when it is 1, leaving the screen by either
     * back route also starts MainActivity.
     */
    private int fromTag;
    private ListView taskListView;
    private TaskListAdapter adapter;
    private MissionLoadReceiver loadReceiver;
    private MissionNewReceiver newReceiver;
    private List<Task> loadedTasks = new ArrayList<>();// 列表中显示的任务
    private List<Task> allTasks = new ArrayList<>();// 所有任务
    private ProgressDialog progressDialog;
    /**
     * Set by the receivers; onResume runs initData once and clears both flags.
     */
    private boolean loadPending = false;
    private boolean newPending = false;
    /**
     * True between onResume and onPause; the receivers refresh at once only while it is true.
     */
    private boolean isResumed = false;
    private boolean dirty = false;
    /**
     * One buffer is passed to every database and server call in this class, and its text is
     * appended to each failure toast; the server call writes it from the background Runnable.
     */
    private StringBuffer errorMsg = new StringBuffer();

    /**
     * Both receivers are registered as not exported, so broadcasts from other apps do not reach
     * them; onDestroy unregisters them.
     */
    private void initBroadcast(){
        loadReceiver = new MissionLoadReceiver();
        IntentFilter intent = new IntentFilter(Constant.BROADCAST_MISSION_LOAD);
        ContextCompat.registerReceiver(this, loadReceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);
        newReceiver = new MissionNewReceiver();
        intent = new IntentFilter(Constant.BROADCAST_MISSION_NEW);
        ContextCompat.registerReceiver(this, newReceiver, intent, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called from onCreate, from onResume when a broadcast is pending, and from the receivers
     * while resumed. Example: an online login with no network falls back to the local database
     * list.
     */
    private void initData() {
        if (app.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)){
            refreshOnlineTasks();
        } else {
            refreshLocalTasks();
        }
    }

    private void initView(){
        setTitle("任务加载");
        taskListView = (ListView) findViewById(R.id.activity_dataload_lv);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromTag == 1){
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    startActivity(mainIntent);
                }
                finish();
            }
        });
    }

    /**
     * Reads the task list with the flag false (DataSubmitActivity passes true), handing the call
     * loadedTasks, the same list the adapter shows. A missing manager or a false result empties
     * the list and shows errorMsg in a toast, and the adapter is still created or updated, so the
     * list shows empty.
     */
    private void refreshLocalTasks(){
        if(MissionDbManager2.getInstance(context) == null
                || !MissionDbManager2.getInstance(context).getTaskListFromDb(false, loadedTasks, errorMsg)){
            loadedTasks.clear();
            ToastUtil.showMsg(context, "获取任务数据失败：" + errorMsg);
        }

        if (adapter == null) {
            adapter = new TaskListAdapter(loadedTasks);
            taskListView.setAdapter(adapter);
            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // A new dialog is built for each tap; position is captured here and reused
                    // when the dialog closes.
                    final DataLoadDialog dialog = new DataLoadDialog(context, app);
                    dialog.show();
                    dialog.setTask(loadedTasks.get(position));
                    dialog.setOnOutsideTouchListener(new TouchDismissDialog.OnOutsideTouchListener() {
                        @Override
                        public void onOutsideTouch() {
                            dialog.tryDismiss();
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog1) {
                            // Only a download time above 0 updates the row: the number is stored
                            // as text on the task, e.g. 12345 becomes "12345", and the list
                            // redraws.
                            if (dialog.getLastDownloadTime() > 0) {
                                loadedTasks.get(position).setLoadTime(String.valueOf(dialog.getLastDownloadTime()));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        } else {
            // The adapter already exists, so only its task list is replaced and the click listener
            // is kept.
            adapter.setTasks(loadedTasks);
        }
    }

    /**
     * Works in two stages. On the calling thread it loads allTasks and collects the tasks with a
     * new-mission count above 0. A background Runnable then fetches this user's task codes from
     * the server, adds matching tasks not yet collected, and posts the result to the UI thread.
     * Example: for tasks A, B and C where only A has new missions and the server returns C and A,
     * the list becomes A then C.
     */
    private void refreshOnlineTasks(){
        if(MissionDbManager2.getInstance(context) == null
                || !MissionDbManager2.getInstance(context).getAllTasks(allTasks, errorMsg)){
            // With allTasks emptied, nothing is collected and the server codes match nothing.
            allTasks.clear();
            ToastUtil.showMsg(context, "获取任务数据失败：" + errorMsg);
        }

        // 将有新任务的task添加到loadedTasks中
        final List<Task> newTasks = new ArrayList<>();
        // Copied before the background work starts, so later refreshes that clear or refill
        // allTasks cannot change the list the matching loop reads.
        final List<Task> snapshot = new ArrayList<>(allTasks);
        for (int i=0; i<allTasks.size(); i++) {
            if(MissionDbManager2.getInstance(context) != null
                    && MissionDbManager2.getInstance(context).getMyNewMissionNumFromDb(allTasks.get(i).getCode(), errorMsg) > 0){
                newTasks.add(allTasks.get(i));
            }
        }

        // 获取服务器上与自己相关的任务
        final List<String> serverTaskCodes = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean ret = surveyApp.getSurveyLogic().getMyTaskFromServer(serverTaskCodes, errorMsg);
                // If the server call fails, the error is shown and only the tasks with new
                // missions are listed.
                if(ret){
                    for(String code : serverTaskCodes){
                        // Matching is by exact code, and the contains check keeps a task found
                        // both ways from appearing twice.
                        for (int i=0; i<snapshot.size(); i++) {
                            if(snapshot.get(i).getCode().equals(code)
                                    && !newTasks.contains(snapshot.get(i))){
                                newTasks.add(snapshot.get(i));
                            }
                        }
                    }
                }

                    // The list and the adapter are changed only inside this posted Runnable,
                    // because the adapter reads loadedTasks and views belong to the UI thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ret) {
                                ToastUtil.showMsg(context, "获取任务数据失败：" + errorMsg);
                            }
                            // Cleared and refilled in place, so the adapter keeps working on the
                            // same list object.
                            loadedTasks.clear();
                            loadedTasks.addAll(newTasks);
                            if (adapter == null) {
                                adapter = new TaskListAdapter(loadedTasks);
                                taskListView.setAdapter(adapter);
                                taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                        final DataLoadDialog dialog = new DataLoadDialog(context, app);
                                        dialog.show();
                                        dialog.setTask(loadedTasks.get(position));
                                        dialog.setOnOutsideTouchListener(new TouchDismissDialog.OnOutsideTouchListener() {
                                            @Override
                                            public void onOutsideTouch() {
                                                dialog.tryDismiss();
                                            }
                                        });
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog1) {
                                                if (dialog.getLastDownloadTime() > 0) {
                                                    loadedTasks.get(position).setLoadTime(String.valueOf(dialog.getLastDownloadTime()));
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                adapter.setTasks(loadedTasks);
                            }
                        }
                    });
            }
        });
    }

    /**
     * Mirrors the title back button, so both exits behave the same.
     */
    @Override
    public void onBackPressed() {
        if(fromTag == 1){
            Intent mainIntent = new Intent(context, MainActivity.class);
            startActivity(mainIntent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_load);
        context = this;
        surveyApp = (SurveyApp) getApplication();
        fromTag = getIntent().getIntExtra("fromTag", 0);
        progressDialog = new ProgressDialog(DataLoadActivity.this);
        Common.SetProgressDialog(progressDialog, 0);
        // initView must run before initData, because both refresh paths call
        // taskListView.setAdapter.
        initView();
        initBroadcast();
        initData();
    }

    @Override
    protected void onDestroy() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        if(loadReceiver != null){
            unregisterReceiver(loadReceiver);
            loadReceiver = null;
        }
        if(newReceiver != null){
            unregisterReceiver(newReceiver);
            newReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // One initData call covers both flags, so any number of broadcasts received while paused
        // cause a single refresh.
        if(loadPending || newPending){
            initData();
            loadPending = false;
            newPending = false;
        }
        super.onResume();
    }

    private class MissionLoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before the check: while the screen is paused the refresh waits for
            // onResume; otherwise it runs now and the flag is cleared.
            loadPending = true;

            if(isResumed){
                initData();
                loadPending = false;
            }
        }
    }

    private class MissionNewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same deferral as MissionLoadReceiver, using newPending.
            newPending = true;

            if(isResumed){
                initData();
                newPending = false;
            }
        }
    }
}
