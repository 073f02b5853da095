/*
 * A dialog anchored to the bottom of the screen that finds which missions of one task need
 * loading, then downloads and stores them while showing progress on a single row. setTask must be
 * called after the dialog is created, because it writes to views bound in onCreate. It resets
 * state and calls loadMissionData, which gathers mission ids from the local database and the
 * survey logic and chooses the button label. Clicking that button runs startDownload, which
 * fetches mission details, saves each one, reports the saved ids back and stamps the task load
 * time. While a download runs, the shared canDismiss flag blocks the cancel button, tryDismiss and
 * the back key.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.db.MissionDbManager2;

public class DataLoadDialog extends TouchDismissDialog {

    /**
     * The context passed to the constructor, used for toasts, the database manager and the
     * broadcast.
     */
    private Context context;

    private SurveyApp app;
    private Task task;
    private TextView areaName, cancelButton;
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    // 用户在数据下载过程中是否可点击取消按钮，关闭下载界面
    private boolean canDismiss = true;
    // 该下载界面中所有数据步骤下载完成后的标志
    private boolean dismissed = false;

    // 任务下载进度
    private ProgressBar missionProgressBar;
    private TextView missionProgressText;
    private TextView missionStateButton;
    /**
     * Spinner shown in place of missionStateButton while loadMissionData waits for ids;
     * loadMissionData swaps the two together.
     */
    private ProgressBar missionLoading;

    // 图斑省厅下载进度
    private ProgressBar tbjtProgressBar;
    private TextView tbjtProgressText;
    private TextView tbjtStateButton;
    private ProgressBar tbjtLoading;
    /**
     * Container of the second row; bindViews hides it together with its divider, and its button
     * only calls the onRetry hook.
     */
    private View tbjtView;
    private View tbjtDivider;

    // 任务更新的队列
    private List<String> missionIds = new ArrayList<>();
    /**
     * Filled by getMyTaskNewMissionIdList and appended to missionIds; it is cleared together with
     * missionIds and updateMissionIds at the start of each loadMissionData.
     */
    private List<String> newMissionIds = new ArrayList<>();
    /**
     * Ids the local database reports as needing an update; loadMissionUpdates copies them into
     * missionIds before the new ids are appended.
     */
    private List<String> updateMissionIds = new ArrayList<>();

    // 任务的详细数据集合
    private List<Mission> missions = new ArrayList<>();
    // 成功下载的任务
    private List<String> downloadedMissionIds = new ArrayList<>();

    // 上次的下载时间
    private long lastDownloadTime = 0;

    // 错误信息
    private StringBuffer errorMessage = new StringBuffer();
    // 通用的判断接口结果
    private boolean success = false;

    // 任务按钮显示的文字
    private String buttonText;

    // 窗口样式
    private void initWindow() {
        // requestWindowFeature has to run before any content view is set, which is why initWindow
        // is called from the constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        getWindow().setGravity(Gravity.BOTTOM);

        Window win = getWindow();
        // Clearing the decor padding together with the MATCH_PARENT width lets the bottom-anchored
        // dialog span the full screen width, while its height follows the content.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    private void bindClickListeners() {
        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canDismiss is false from the start of startDownload until its failure or
                // completion post, so a running download cannot be closed from here.
                if (canDismiss) {
                    dismiss();
                } else {
                    ToastUtil.showMsg(context, "数据正在下载中，请勿关闭！");

                }
            }
        });

        // 任务加载/下载/重新下载
        missionStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are the same two checks loadMissionData makes; startDownload does not
                // repeat them, so they guard the download here.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                startDownload();
            }
        });

        // 图斑和省厅数据加载/重新下载
        tbjtStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // onRetry is empty in this class, so the second row's button does nothing unless a
                // subclass overrides it.
                onRetry();
            }
        });
    }

    /**
     * Sets what the mission button offers. With an offline login or no network, the button shows
     * 加载, disabled, at 0%. Otherwise the ids are gathered. Any update or new id gives an enabled
     * 加载. With none of those but a non-empty full list, the button offers 重新下载 at 100%. With no
     * ids at all it stays disabled.
     */
    private void loadMissionData() {
        // 初始化
        missionIds.clear();
        newMissionIds.clear();
        updateMissionIds.clear();

        if (!app.isOnlineLogin()) {
            missionLoading.setVisibility(View.GONE);
            missionStateButton.setVisibility(View.VISIBLE);
            missionProgressText.setText("");
            missionProgressBar.setProgress(0);
            missionStateButton.setText("加载");
            missionStateButton.setEnabled(false);
            ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(context)) {
            missionLoading.setVisibility(View.GONE);
            missionStateButton.setVisibility(View.VISIBLE);
            missionProgressText.setText("");
            missionProgressBar.setProgress(0);
            missionStateButton.setText("加载");
            missionStateButton.setEnabled(false);
            ToastUtil.showMsg(context, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        //检索后台的newMissionIds集合
        missionLoading.setVisibility(View.VISIBLE);
        missionStateButton.setVisibility(View.GONE);

        // Runs on the calling thread before the worker is posted, so the update ids are already in
        // missionIds when the new ids are appended.
        loadMissionUpdates();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A failed call is only logged, and missionIds then holds just the update ids.
                // success is a shared field reused by every logic call in this class.
                success = app.getSurveyLogic().getMyTaskNewMissionIdList(task.getCode(), newMissionIds, errorMessage);
                if (!success) {
                    Log.e("DataLoadDialog", "run: " + errorMessage);
                }
                missionIds.addAll(newMissionIds);

                // The task's full mission list is fetched only when neither source gives an id.
                // Example: 0 update ids, 0 new ids and 5 ids in the full list give an enabled 重新下载
                // at 100%, and clicking it downloads all 5 again.
                if (missionIds.size() == 0) {
                    success = app.getSurveyLogic().getMyTaskMissionIdList(task.getCode(), missionIds, errorMessage);
                    if (!success) {
                        Log.e("DataLoadDialog", "run: " + errorMessage);
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            missionLoading.setVisibility(View.GONE);
                            missionStateButton.setVisibility(View.VISIBLE);
                            if (missionIds.size() == 0) {
                                missionStateButton.setText("加载");
                                missionStateButton.setEnabled(false);
                                missionProgressBar.setProgress(0);
                                missionProgressText.setText("");
                            } else {
                                buttonText = "重新下载";
                                missionStateButton.setText("重新下载");
                                missionStateButton.setEnabled(true);
                                missionProgressBar.setProgress(100);
                                missionProgressText.setText("100%");
                            }
                        }
                    });
                } else {
                    // Any update or new id leaves the button on an enabled 加载 at 0%, waiting for
                    // the user to start the download.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            missionLoading.setVisibility(View.GONE);
                            missionStateButton.setVisibility(View.VISIBLE);
                            buttonText = "加载";
                            missionStateButton.setText("加载");
                            missionStateButton.setEnabled(true);
                            missionProgressBar.setProgress(0);
                            missionProgressText.setText("");
                        }
                    });
                }
            }
        });
    }

    private void loadMissionUpdates() {
        // getInstance is called and null-checked before use. A null manager or a failed query is
        // only logged, and missionIds is left without update ids.
        if (MissionDbManager2.getInstance(context) != null && MissionDbManager2.getInstance(context).getNeedUpdateMissionIdList(task.getCode(), updateMissionIds, errorMessage)) {
            missionIds.addAll(updateMissionIds);
        } else {
            Log.e("DataLoadDialog", "initMissionUpdateData: " + errorMessage);
        }
    }

    private void bindViews() {
        areaName = (TextView) findViewById(R.id.dlg_task_area_name);
        cancelButton = (TextView) findViewById(R.id.dlg_dataload_cancel);

        missionProgressBar = (ProgressBar) findViewById(R.id.dlg_dataload_mission_pb);
        missionProgressText = (TextView) findViewById(R.id.dlg_dataload_mission_progress);
        missionStateButton = (TextView) findViewById(R.id.dlg_dataload_mission_state);
        missionLoading = (ProgressBar) findViewById(R.id.dlg_dataload_mission_loading);

        tbjtProgressBar = (ProgressBar) findViewById(R.id.dlg_dataload_tbjt_pb);
        tbjtProgressText = (TextView) findViewById(R.id.dlg_dataload_tbjt_progress);
        tbjtStateButton = (TextView) findViewById(R.id.dlg_dataload_tbjt_state);
        tbjtLoading = (ProgressBar) findViewById(R.id.dlg_dataload_tbjt_loading);
        tbjtView = findViewById(R.id.dlg_dataload_tbjt);
        tbjtDivider = findViewById(R.id.dlg_dataload_tbjt_divider);

        // 隐藏图斑省厅
        tbjtView.setVisibility(View.GONE);
        tbjtDivider.setVisibility(View.GONE);
        tbjtLoading.setVisibility(View.GONE);
        tbjtStateButton.setVisibility(View.VISIBLE);
    }

    /**
     * 重试按钮回调，在子类被重写
     */
    protected void onRetry() {
    }

    /**
     * Sent only from startDownload, and only after at least one mission was saved.
     */
    private void sendMissionLoadBroadcast() {
        context.sendBroadcast(new Intent("mission.load"));
    }

    private void updateDownloadProgress() {
        // The first 20% stands for fetching mission details, and the other 80% is shared among the
        // saved missions. Example: 3 of 4 saved gives 80 * 3 / 4 + 20 = 80. With an empty missions
        // list the division is 0.0 / 0, which is NaN, and the int cast turns it into 0.
        int progress = (int) (80.0 * downloadedMissionIds.size() / missions.size() + 20.0);
        missionProgressBar.setProgress(progress);
        missionProgressText.setText(progress + "%");
    }

    /**
     * Works on the ids that the last loadMissionData left in missionIds. Closing is blocked before
     * the worker starts, so the dialog cannot be dismissed while the request is pending.
     */
    private void startDownload() {
        // 下载开始，禁止取消对话框
        canDismiss = false;
        missionStateButton.setText("加载中");
        missionStateButton.setEnabled(false);

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // 根据任务id列表，下载任务数据
                errorMessage.setLength(0);
                // Clearing errorMessage first keeps earlier messages out of the failure toast. On
                // failure, the dialog becomes closable again and the button returns to an enabled
                // 加载 so the user can retry.
                if (!app.getSurveyLogic().getMissionInfoById(missionIds, missions, errorMessage)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 下载已经结束了，可以Dismiss
                            canDismiss = true;
                            ToastUtil.showMsg(context, "任务数据加载失败：" + errorMessage);
                            missionStateButton.setText("加载");
                            missionStateButton.setEnabled(true);
                        }
                    });
                    return;
                }
                // A fresh list for each run, so progress counts only the missions saved in this
                // attempt.
                downloadedMissionIds = new ArrayList<>();

                // Posted before any save, so the bar starts at 20% (0 of n saved).
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadProgress();
                    }
                });

                // Stays 0 unless at least one save succeeds, and ends as the time of the last
                // successful save; the check below uses it as the "anything saved" flag.
                long nowTime = 0;
                for (Mission mission : missions) {
                    // A mission whose save fails is skipped and does not count toward progress or
                    // the feedback list.
                    if (MissionDbManager2.getInstance(context) != null && MissionDbManager2.getInstance(context).saveMissionBasicInfoToDb(mission, errorMessage)) {
                        downloadedMissionIds.add(mission.id);
                        nowTime = System.currentTimeMillis();

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateDownloadProgress();
                            }
                        });
                    }
                }

                // 反馈已下载的任务
                if (!app.getSurveyLogic().feedbackDownloadedTask(downloadedMissionIds, errorMessage)) {
                    Log.e("DataLoadDialog", errorMessage.toString());
                }
                // The load time and the broadcast are skipped when nothing was saved.
                // lastDownloadTime changes only when the database accepts the new load time.
                if (nowTime > 0) { // 更新任务载入时间并发送任务加载广播
                    if (MissionDbManager2.getInstance(context) != null && MissionDbManager2.getInstance(context).updateTaskLoadTime(task.getCode(), nowTime, errorMessage)) {
                        lastDownloadTime = nowTime;
                    } else {
                        Log.e("DataLoadDialog", "run: " + errorMessage);
                    }
                    sendMissionLoadBroadcast();
                }

                // Reached whether all or only some saves succeeded: the row ends at 100% with 完成
                // disabled, and closing is allowed again.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 下载已经结束了
                        canDismiss = true;
                        missionProgressBar.setProgress(100);
                        missionProgressText.setText("100%");
                        missionStateButton.setText("完成");
                        missionStateButton.setEnabled(false);
                    }
                });
            }

        });
    }

    /**
     * Applies the window setup immediately; views are bound later, in onCreate.
     */
    public DataLoadDialog(Context ctx, SurveyApp app) {
        super(ctx, R.style.dialog_default_style);
        context = ctx;
        this.app = app;
        initWindow();
    }

    /**
     * Public counterpart of the cancel button, following the same canDismiss rule.
     */
    public void tryDismiss() {
        if (canDismiss) {
            dismiss();
        } else {
            ToastUtil.showMsg(context, "数据正在下载中，请勿关闭！");
        }
    }

    /**
     * Must be called after the dialog is created, because areaName is bound in onCreate. Resetting
     * lastDownloadTime to 0 lets the caller tell whether this task was downloaded since it was
     * set. A null task stops here and leaves the views unchanged.
     */
    public void setTask(Task task) {
        this.task = task;
        this.lastDownloadTime = 0;
        this.canDismiss = true;
        if (task == null) {
            return;
        }
        areaName.setText(Common.getTaskShowName(task));
        loadMissionData();
    }

    @Override
    public void dismiss() {
        if (dismissed) {
            dismissed = false;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, because findViewById finds views only after
        // that, and bindClickListeners relies on the bound views.
        setContentView(R.layout.dlg_dataload);
        bindViews();
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back without calling super, so the dialog's default back tracking never starts
        // and closing goes through the same canDismiss check. false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canDismiss) {
                dismiss();
            } else {
                ToastUtil.showMsg(context, "数据正在下载中，请勿关闭！");
            }
            return false;
        }
        return false;
    }

    /**
     * Stays 0 until a download of the current task saved at least one mission and its load time
     * was stored.
     */
    public long getLastDownloadTime() {
        return lastDownloadTime;
    }
}
