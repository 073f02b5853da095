/*
 * Builds the outdoor-task screen, inflating it lazily into the shared container and wiring its
 * buttons. Most buttons start other activities, and the task-choice button goes through
 * MainActivity for a result. Task sync runs on a plain worker thread and posts toasts back to the
 * UI thread. Export goes in two steps: showExportDialog must run first to fill missions from the
 * database, then exportResult writes them on a sub thread and reports progress and the outcome
 * through messageHandler. Sync, database reads and export all append to the one errorLog buffer.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.SwitchTaskActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.wyjz.activity.BackupActivity;
import com.garralin.cloudquery_leader.wyjz.activity.DataLoadActivity;
import com.garralin.cloudquery_leader.wyjz.activity.DataSubmitActivity;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import app.db.MissionDbManager2;
import app.log.LogUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OutdoorTaskLayout extends BaseLayout {
    private ViewGroup rootView;
    private View backButton;
    private TextView titleView;
    private View dataLoadButton;
    private View submitButton;
    private View backupButton;
    private View exportButton;
    private LinearLayout deleteDataButton;
    private LinearLayout syncTaskButton;
    private ProgressDialog progressDialog;
    /**
     * Filled by showExportDialog and then read by exportResult on a worker thread, so a new export
     * clears and refills it before the next run.
     */
    private List<Mission> missions = new ArrayList<>();
    /**
     * Passed to each database, sync and export call, which append failure text that is later shown
     * in toasts and crash logs.
     */
    private StringBuffer errorLog = new StringBuffer();
    /**
     * Built only in the export confirm callback, so the handler's message codes 1, 2 and 5 assume
     * an export has been confirmed.
     */
    DataExportDialog exportProgressDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this layout. Code 1
     * means success, 2 means failure, and 5 is progress with arg1 missions written out of arg2 in
     * total.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Both outcomes drop the exporter singleton's workbook so it holds no state
                    // from this export.
                    MissionExcelExporter.getInstance(mContext).workbook = null;
                    exportProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "导出成功！");
                    break;
                case 2:
                    MissionExcelExporter.getInstance(mContext).workbook = null;
                    exportProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "导出失败！---" + errorLog);
                    Log.i("test", "导出失败！---" + errorLog);
                    break;
                case 5:
                    // For example, arg1 = 3 and arg2 = 10 show three of ten missions written.
                    exportProgressDialog.updateProgress(msg.arg1, msg.arg2);
                    break;
            }
        }

    };

    public OutdoorTaskLayout(Context context, ViewGroup mUiContainer, MgrRegistry mStackManager) {
        super(context, mUiContainer, mStackManager);

        // Created once and reused for every sync; it is shown in the sync click handler and
        // dismissed in syncTasks.
        progressDialog = new ProgressDialog(context);
        Common.SetProgressDialog(progressDialog, 0);
    }

    /**
     * Runs on the worker thread started by the sync button. syncMyTask fills taskList and reports
     * success, and the dialog and toast work is posted to the UI thread because views can't be
     * touched here.
     */
    private void syncTasks() {
        final List<Task> taskList = new ArrayList<>();
        if (mApp.getSurveyLogic().syncMyTask(taskList, errorLog)) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // An empty list after a successful sync means the server returned no tasks, so
                    // the user gets a different message instead of a download prompt.
                    if (taskList.size() > 0) {
                        ToastUtil.showMsg(mContext, "任务同步完成，请下载数据！");
                    } else {
                        ToastUtil.showMsg(mContext, "您暂时还没有任务！");
                    }
                }
            });

        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "同步失败！" + errorLog);
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });

        dataLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DataLoadActivity.class);
                mContext.startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DataSubmitActivity.class);
                mContext.startActivity(intent);
            }
        });

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BackupActivity.class);
                mContext.startActivity(intent);
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 12 is sent both as the extra and as the request code. The cast needs mContext to
                // be a MainActivity, or it throws ClassCastException.
                Intent intent = new Intent(mContext, SwitchTaskActivity.class);
                intent.putExtra("request_code", 12);
                ((MainActivity) mContext).startActivityForResult(intent, 12);
            }
        });

        deleteDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete-data button only shows a notice; it starts no deletion here.
                Toast.makeText(mContext, R.string.function_to_be_online, Toast.LENGTH_SHORT).show();
            }
        });

        syncTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline-login check comes before the network check, so an offline login is
                // refused even when a network is up.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The dialog is shown on the UI thread before the worker starts; syncTasks
                // dismisses it on both the success and the failure path.
                progressDialog.setTitle("任务同步中…");
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OutdoorTaskLayout.this.syncTasks();
                    }
                }).start();
            }
        });
    }

    private void initView() {
        // Inflated with no parent; addLayout attaches it with MATCH_PARENT params.
        rootView = (ViewGroup) mInflater.inflate(R.layout.wy_layout, null);
        backButton = rootView.findViewById(R.id.bluetitle_back);
        titleView = (TextView) rootView.findViewById(R.id.bluetitle_tv);
        dataLoadButton = rootView.findViewById(R.id.wy_dataload);
        submitButton = rootView.findViewById(R.id.wy_submit);
        backupButton = rootView.findViewById(R.id.wy_backup);
        exportButton = rootView.findViewById(R.id.wy_export);
        deleteDataButton = (LinearLayout) rootView.findViewById(R.id.wy_delete_data);
        syncTaskButton = (LinearLayout) rootView.findViewById(R.id.wy_syntask);
        titleView.setText("外业任务");

        // Listeners are bound on each inflate, so a view rebuilt after destroyLayout gets fresh
        // handlers.
        bindListeners();
    }

    @Override
    protected void addLayout() {
        // There are three cases: the view is already attached and just made visible, or it is
        // missing and inflated first when rootView is null, then attached in either of those last
        // two cases.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initView();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    public void backBtnClick() {
        // The view is removed before the base class handles navigation, so going back always
        // rebuilds the screen next time.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // 删除rootview
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            // Nulling the field lets addLayout know it must inflate again, and isVisible returns
            // false afterwards.
            rootView = null;
        }
    }

    public void showExportDialog(final Task task) {
        missions.clear();
        // The database read runs on the calling thread. A failure is only written to the crash log
        // with no toast, so the user sees nothing happen.
        if (!MissionDbManager2.getInstance(mContext).getExportListFromDb(task.getCode(), missions, errorLog)) {
            LogUtils2.writeCrashLog(mApp.getApplicationContext(), "从数据库中获取" + task.getCode() + "待导出数据失败：" + errorLog);
            return;
        }
        // A task with no missions never opens the confirm dialog or creates an export folder.
        if (missions.size() == 0) {
            ToastUtil.showMsg(mContext, "该任务暂无数据！");
            return;
        }
        final LogoffDialog logoffDialog = new LogoffDialog(mContext, "将调查成果数据导出到目录：\n"
                + "智能调查导出成果2018", "数据本地导出");
        logoffDialog.setContentGravity(Gravity.CENTER);
        logoffDialog.setCancelable(false);
        logoffDialog.setListener(new LogoffDialog.LogoffListener() {

            @Override
            public void onConfirm() {
                exportProgressDialog = new DataExportDialog(mContext);
                exportProgressDialog.setDescription("成果导出中...");
                exportProgressDialog.setShowTitleBar(false);
                exportProgressDialog.setCancelable(false);
                exportProgressDialog.show();
                // Export runs off the UI thread while the non-cancelable progress dialog stays up;
                // the confirm dialog is dismissed right after the work is queued.
                ThreadUtil.runOnSubThreadC(new Runnable() {

                    @Override
                    public void run() {
                        exportResult(task);
                    }
                });
                logoffDialog.dismiss();
            }

            @Override
            public void onCancel() {
                logoffDialog.dismiss();
            }
        });
        logoffDialog.show();
        // The size is set after show().
        logoffDialog.setDialogSize(0.85, 0.3);

    }

    /**
     * Runs on the worker thread. The folder name is the task code, the 成果_ marker and
     * Common.getTimeCatalog(), under PubDef.EXPORT_PATH, and mkdirs creates it along with any
     * missing parents.
     */
    final void exportResult(Task task) {
        String filename = task.getCode() + "成果_" + Common.getTimeCatalog();
        String savePath = PubDef.EXPORT_PATH + File.separator + filename;
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        int index = 0;
        for (Mission mission : missions) {
            // Every mission goes to the same .xls file through the exporter singleton, together
            // with the MD5 of Common.getKey(). The first failure stops the loop, so later missions
            // are not written.
            if (!MissionExcelExporter.getInstance(mContext).exportMission(mission, new File(savePath + File.separator + "图斑信息核实记录表.xls")
                    , PubDef.getMD5(Common.getKey()), errorLog)) {
                LogUtils2.writeCrashLog(mApp.getApplicationContext(), "将成果导出至文件失败：" + errorLog);
                messageHandler.sendEmptyMessage(2);
                return;
            }
            // Progress is sent after each successful mission; with four missions the dialog sees
            // 1/4, 2/4, 3/4 and 4/4.
            index++;
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = index;
            msg.arg2 = missions.size();
            messageHandler.sendMessage(msg);
        }
        // closeWorkbook runs once after the loop and writes the built workbook out, so a failure
        // here reports the whole export as failed even when every mission succeeded.
        if (!MissionExcelExporter.getInstance(mContext).closeWorkbook(errorLog)) {
            LogUtils2.writeCrashLog(mContext, "将成果导出写入至文件失败：" + errorLog);
            messageHandler.sendEmptyMessage(2);
            return;
        } else {
            // The success message is sent after 600 ms, so the final progress count stays on
            // screen that long before the dialog closes.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(1);
                }
            }, 600);
        }


    }

}
