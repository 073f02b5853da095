/*
 * Shows a task's survey missions grouped by area in an unsubmitted list and a submitted list, and
 * uploads the user's selection to the server. A submit runs as a chain that hops between
 * background threads and messageHandler on the UI thread. The chain verifies the selection with
 * the server, warns about missions already confirmed, calculates the upload size and asks for
 * confirmation, saves the missions into an export database, uploads each media's original and
 * thumbnail through OSSAndOBS, and finally uploads the UPTMP.db file. A breakpoint flag in the
 * area database and a per-media state in the export database let an interrupted upload resume.
 * Fields such as selectedMissions, errorBuffer and the byte counters are shared by these threads
 * and callbacks.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.UnfinishedDialog;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.adapter2.AreaExpandableAdapter;
import app.adapter2.TaskAreaExpandableAdapter;

import app.db.MissionDbManager;
import app.db.MissionDbManager2;

import app.log.LogUtils2;
import app.base64.MissionUtil;

/**
 * 任务上传页面
 */
public class TaskSubmitActivity extends Activity {

    private Context context;

    private View backButton;
    private TextView titleText;
    private ExpandableListView submittedList;
    private ExpandableListView unsubmittedList;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    private Button submitButton;
    private TextView unsubmittedTab;
    private TextView submittedTab;
    private RelativeLayout submitBarLayout;

    private SurveyApp app;
    private AreaExpandableAdapter unsubmittedAdapter;
    private TaskAreaExpandableAdapter submittedAdapter;
    private DataExportDialog uploadProgressDialog;
    private Boolean submittedEmpty = true;
    private Boolean unsubmittedEmpty = true;

    /**
     * Cached copy of the area database's breakpoint flag. "1" means an earlier upload failed part
     * way and can be resumed. It is set to "1" on message 2 and reset to "0" after a successful
     * upload or when the resume dialog is cancelled.
     */
    private String breakpoint;
    private List<TaskAreaEntity> submittedAreas = new ArrayList<TaskAreaEntity>();
    private List<TaskAreaEntity> unsubmittedAreas = new ArrayList<TaskAreaEntity>();
    private List<Mission> selectedMissions = new ArrayList<>();
    /**
     * Progress denominator in bytes. It starts from a 10 KiB base, and prepareUploadMedia resets
     * it and adds every media's original and thumbnail sizes. Media uploads never add that base to
     * uploadedBytes, so the bar stops 10 KiB short of full until the final message.
     */
    private int totalBytes = 10 * 1024;
    /**
     * Progress numerator. On a resume it is pre-filled with the bytes already marked as sent, then
     * it grows in the upload callbacks.
     */
    private int uploadedBytes = 0;
    /**
     * Upload step of the media at mediaIndex, read back from the database before each send. 0
     * sends the original, 1 sends the thumbnail, and 2 means both are done.
     */
    private int uploadState;
    /**
     * Position in the media list shared by the recursive uploadMediaFiles calls and their
     * callbacks. It advances only when a media reaches state 2.
     */
    private int mediaIndex = 0;
    /**
     * One buffer collects error text from every database, server and OSS call on all threads, and
     * its contents are appended to the failure toasts.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    private ProgressDialog progressDialog;
    private OSSAndOBS ossAndObs;
    private String taskCode;
    private String taskShowName;
    /**
     * Filled by findUploadMission with the mission ids the server reports back. confirmUpload
     * matches them against selectedMissions to warn about missions that are already confirmed.
     */
    private List<String> uploadedMissionIds;

    /**
     * Created on the UI thread, so worker threads send numbered messages here to touch views. 13
     * and 12 end loading, 14 and 9 end verification, 10 ends the size calculation, 6 opens and 5
     * advances the upload dialog, 1 and 2 end the upload, and 7 and 8 report media or OSS
     * failures.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            if (msg.what == 13) {
                // 任务数据加载完成

                progressDialog.dismiss();
                // Puts the tabs in the "unsubmitted" state, the same as a click on that tab does,
                // so the view after every (re)load starts on the unsubmitted list.
                unsubmittedTab.setEnabled(false);
                submittedTab.setEnabled(true);
                submittedTab.setTextColor(Color.parseColor("#2F86FA"));
                unsubmittedTab.setTextColor(Color.parseColor("#FFFFFF"));
                unsubmittedTab.setBackgroundResource(R.drawable.left_1);
                submittedTab.setBackgroundResource(R.drawable.right_2);
                submitBarLayout.setVisibility(View.VISIBLE);
                submittedList.setVisibility(View.GONE);
                unsubmittedList.setVisibility(View.VISIBLE);
                refreshList(unsubmittedAreas, 1);

            } else if (msg.what == 12) {
                // 任务数据加载失败

                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "数据加载失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();

            } else if (msg.what == 11) {

                progressDialog.dismiss();

            } else if (msg.what == 8) {
                // 获取OSS失败

                Toast.makeText(getApplicationContext(), "获取OSS失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                uploadProgressDialog.dismiss();

            } else if (msg.what == 7) {
                // 读取媒体数据失败

                Toast.makeText(getApplicationContext(), "获取媒体数据失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                uploadProgressDialog.dismiss();

            } else if (msg.what == 6) {
                // 创建上传进度对话框

                uploadProgressDialog = new DataExportDialog(context);
                uploadProgressDialog.setShowTitleBar(true);
                uploadProgressDialog.setCancelable(false);
                uploadProgressDialog.show();

            } else if (msg.what == 5) {
                // 更新上传进度

                uploadProgressDialog.updateProgress(msg.arg1, msg.arg2);

            } else if (msg.what == 1) {
                // 上传成功

                uploadProgressDialog.dismiss();
                breakpoint = app.getAreaDbManager().getBreakpoint();
                // The resume path never fills selectedMissions, so after a resumed upload the
                // missions to mark as applied are read back from the export database instead.
                if (breakpoint != null && "1".equals(breakpoint)) {
                    List<Mission> list = new ArrayList<>();
                    MissionDbManager.getInstance(context).getUploadMission(list, errorBuffer);
                    for (int i = 0; i < list.size(); i++) {
                        MissionDbManager2.getInstance(context).updateApply(list.get(i).id, true, errorBuffer);
                    }
                } else {
                    for (int i = 0; i < selectedMissions.size(); i++) {
                        MissionDbManager2.getInstance(context).updateApply(selectedMissions.get(i).id, true, errorBuffer);
                    }
                }

                // The upload has fully finished, so the resume state is cleared before the list
                // reload. Otherwise refreshList would offer the resume dialog again.
                app.getAreaDbManager().updteBreakpoint("0");
                // loadTaskData only sets this flag to false when some area has missions, so it
                // must be reset first for an emptied list to show its placeholder.
                unsubmittedEmpty = true;
                loadTaskData(taskCode);
                Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                long submitTime = System.currentTimeMillis();
                // The "task.submit" broadcast is sent only when the submit time is stored. A
                // failure is written to the crash log instead.
                if (MissionDbManager2.getInstance(context) == null ||
                        !MissionDbManager2.getInstance(context).updateTaskSubmitTime(taskCode, submitTime, errorBuffer)) {
                    LogUtils2.writeCrashLog(context, "更新任务的提交时间失败：" + errorBuffer);
                } else {
                    //通知刷新任务事件
                    Intent uploadIntent = new Intent("task.submit");
                    uploadIntent.putExtra("taskcode", taskCode);
                    context.sendBroadcast(uploadIntent);
                }

            } else if (msg.what == 2) {
                // 上传失败，记录断点
                app.getAreaDbManager().updteBreakpoint("1");
                uploadProgressDialog.dismiss();
                // Message 2 comes from a media or database upload failure, so the breakpoint set
                // just above lets the next refresh or submit offer to resume.
                Toast.makeText(getApplicationContext(), "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();

            } else if (msg.what == 10) {
                // 上传大小计算完成

                progressDialog.dismiss();
                // msg.obj is the byte count from calculateUploadSize. Only the formatSize text of
                // it reaches the dialog; the rounded MB values are not used.
                double data = (double) msg.obj;
                double total = data / 1024 / 1024;
                BigDecimal size = new BigDecimal(total);
                BigDecimal result = size.setScale(2, BigDecimal.ROUND_HALF_UP);
                final LogoffDialog dialog = new LogoffDialog(context, null, "是否上传举证成果?" + "\n"
                        + formatSize(data));
                dialog.setCancelable(false);
                dialog.setListener(new LogoffDialog.LogoffListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        // selectedMissions was set by the submit click and is the same list that
                        // was verified and sized.
                        startUpload(selectedMissions);
                    }
                });
                // The submit button stays disabled while the dialog is open, and the dismiss
                // listener re-enables it whichever button closed the dialog.
                submitButton.setEnabled(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        submitButton.setEnabled(true);
                    }
                });
                dialog.show();
                dialog.setDialogSize(0.85, 0.22);
                // The submit time is stored when the confirmation dialog appears, before the user
                // answers it.
                app.getAreaDbManager().updateSubmitTimeToDb(System.currentTimeMillis());

            } else if (msg.what == 14) {
                // 上传数据校验成功

                messageHandler.postDelayed(new Runnable() {
                    // Runs one second after the server confirms the selection, which keeps the
                    // verifying dialog visible briefly before the next step.
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "数据校验成功！", Toast.LENGTH_SHORT).show();
                        confirmUpload();
                    }
                }, 1000);

            } else if (msg.what == 9) {

                // Message 9 can come from verification, when only progressDialog is open, or from
                // saveMissionInfo, when the upload dialog is open, so both are dismissed with null
                // checks.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * 初始化OSS
     */
    private void initOss() {
        // Asks the server for OSS upload parameters and builds a new uploader from them. On
        // failure it sends message 8 and leaves ossAndObs unchanged, so callers that need a fresh
        // uploader null it first.
        PubDef.ApplyOss applyOss = new PubDef.ApplyOss();
        if (!app.getSurveyLogic().getapplyOSS(applyOss, errorBuffer)) {
            LogUtils2.writeCrashLog(context, "获取OSS失败：" + errorBuffer.toString());
            messageHandler.sendEmptyMessage(8);
            return;
        }

        ossAndObs = new OSSAndOBS(TaskSubmitActivity.this, applyOss);
    }

    /**
     * Sends the selected missions to the server on a worker thread before anything is uploaded.
     * The request is one string of taskCode#id pairs joined by commas; for example, missions
     * (T1,a) and (T1,b) give "T1#a,T1#b".
     */
    private void verifyUploadData() {

        progressDialog.setTitle("数据校验中…");
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {

                StringBuffer missionIDs = new StringBuffer();
                for (int i = 0; i < selectedMissions.size(); i++) {
                    missionIDs.append(selectedMissions.get(i).taskCode + "#" + selectedMissions.get(i).id);
                    missionIDs.append(",");
                }
                // Drops the trailing comma. The length check protects the empty case, which the
                // submit click already prevents.
                if (missionIDs.length() > 0) {
                    missionIDs.deleteCharAt(missionIDs.length() - 1);
                }
                //向服务端传递本次任务提交的信息，服务端会反馈包含上传内容的信息
                uploadedMissionIds = new ArrayList<>();
                if (app.getSurveyLogic().findUploadMission(missionIDs.toString(), uploadedMissionIds, context, errorBuffer)) {
                    messageHandler.sendEmptyMessage(14);
                } else {
                    messageHandler.sendEmptyMessage(9);
                }

            }
        });
    }

    /**
     * 格式化文件大小
     */
    private String formatSize(double size) {
        // Picks a unit from the byte count. 0 gives "0B", 1536 gives "1.50KB" because it is under
        // 1 MiB, and 3145728 gives "3.00MB". Values under 1 KiB still show as KB, for example 512
        // gives "0.50KB".
        DecimalFormat format = new DecimalFormat("#0.00");
        return size == 0.0 ? "0B" : size < (1024 * 1024) ? (format.format(size * 1.0 / 1024) + "KB") : (format.format(size * 1.0 / 1024 / 1024) + "MB");
    }

    /**
     * 当前选择的上传信息
     */
    private List<Mission> getSelectedMissions() {
        // Reads the choice marks from the current unsubmitted adapter, so refreshList must have
        // run first. An area marked all-chosen adds every mission; otherwise only missions flagged
        // ischose are added. A null area list gives an empty result.
        List<Mission> missions = new ArrayList<>();
        List<TaskAreaEntity> areas = unsubmittedAdapter.getAreas();
        if (areas == null) {
            return missions;
        }
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).isAllChose) {
                missions.addAll(areas.get(i).listMission);
            } else {
                for (int j = 0; j < areas.get(i).listMission.size(); j++) {
                    if (areas.get(i).listMission.get(j).ischose) {
                        missions.add(areas.get(i).listMission.get(j));
                    }
                }
            }
        }
        return missions;
    }

    /**
     * 加载任务提交数据
     */
    private void loadTaskData(String taskCode) {
        // Stores the code for the later submit-time update and broadcast. Both lists are then
        // filled on a worker thread: status 2 for submitted and status 1 for unsubmitted, per
        // area.
        this.taskCode = taskCode;
        progressDialog.setTitle("数据加载中…");
        progressDialog.show();
        // 获取辖区列表
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A failed submitted-list query is only logged, so loading goes on to the
                // unsubmitted list and message 13 is always sent. Messages 12 and 11 are never
                // sent from here.
                if (MissionDbManager2.getInstance(context) == null ||
                        !MissionDbManager2.getInstance(context).getMyTaskAreas(taskCode, submittedAreas, errorBuffer)) {
                    Log.e("TaskSubmitActivity", "getMyTaskAreaListFromDb error: " + errorBuffer.toString());
                } else {
                    for (int i = 0; i < submittedAreas.size(); i++) {
                        if (MissionDbManager2.getInstance(context) == null ||
                                !MissionDbManager2.getInstance(context).getUploadListFromDb(2, taskCode, submittedAreas.get(i).getAreaCode(), submittedAreas.get(i).listMission, errorBuffer)) {
                            Log.e("TaskSubmitActivity", "getUploadListFromDb error: " + errorBuffer.toString());
                        }
                    }

                    // The submitted list counts as non-empty as soon as any area has at least one
                    // mission.
                    for (int i = 0; i < submittedAreas.size(); i++) {
                        if (submittedAreas.get(i).listMission.size() > 0) {
                            submittedEmpty = false;
                            break;
                        }
                    }
                }
                if (MissionDbManager2.getInstance(context) != null &&
                        MissionDbManager2.getInstance(context).getMyTaskAreas(taskCode, unsubmittedAreas, errorBuffer)) {
                    for (int i = 0; i < unsubmittedAreas.size(); i++) {
                        // Per-area query failures for the unsubmitted list are ignored. That area
                        // just keeps whatever missions its list already holds.
                        MissionDbManager2.getInstance(context).getUploadListFromDb(1, taskCode, unsubmittedAreas.get(i).getAreaCode(), unsubmittedAreas.get(i).listMission, errorBuffer);
                    }

                    for (int i = 0; i < unsubmittedAreas.size(); i++) {
                        if (unsubmittedAreas.get(i).listMission.size() > 0) {
                            unsubmittedEmpty = false;
                            break;
                        }
                    }

                }
                messageHandler.sendEmptyMessage(13);

            }
        }).start();
    }


    private void bindListeners() {

        // The two tab listeners mirror each other: each disables its own tab, swaps colours and
        // backgrounds, shows only its list, and shows the submit bar only on the unsubmitted side.
        unsubmittedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubmittedTab.setEnabled(false);
                submittedTab.setEnabled(true);
                submittedTab.setTextColor(Color.parseColor("#2F86FA"));
                unsubmittedTab.setTextColor(Color.parseColor("#FFFFFF"));
                unsubmittedTab.setBackgroundResource(R.drawable.left_1);
                submittedTab.setBackgroundResource(R.drawable.right_2);
                submitBarLayout.setVisibility(View.VISIBLE);
                submittedList.setVisibility(View.GONE);
                unsubmittedList.setVisibility(View.VISIBLE);
                refreshList(unsubmittedAreas, 1);
            }
        });

        submittedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubmittedTab.setEnabled(true);
                submittedTab.setEnabled(false);
                submittedTab.setTextColor(Color.parseColor("#FFFFFF"));
                unsubmittedTab.setTextColor(Color.parseColor("#2F86FA"));
                unsubmittedTab.setBackgroundResource(R.drawable.left_2);
                submittedTab.setBackgroundResource(R.drawable.right_1);
                submitBarLayout.setVisibility(View.GONE);
                submittedList.setVisibility(View.VISIBLE);
                unsubmittedList.setVisibility(View.GONE);
                refreshList(submittedAreas, 2);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for two seconds on every click, even when a check below
                // returns early, so quick repeated taps cannot start two submits.
                submitButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                }, 2000);
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context,
                            "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // A pending breakpoint takes priority over the current selection, and the user is
                // offered to resume or cancel the old upload instead.
                breakpoint = app.getAreaDbManager().getBreakpoint();
                if (breakpoint != null && "1".equals(breakpoint)) {
                    showBreakpointDialog();
                } else {
                    // 获取选择的上传图斑信息
                    selectedMissions = getSelectedMissions();

                    // An empty selection stops here, so verifyUploadData and later steps can
                    // assume at least one mission.
                    if (selectedMissions.size() == 0) {
                        ToastUtil.showMsg(context, "请先选择要上传的数据！");
                        return;
                    } else {
                        verifyUploadData();
                    }
                }
            }
        });
    }

    private void initViews() {

        backButton = findViewById(R.id.title_back);
        titleText = findViewById(R.id.title_tv);
        submittedList = findViewById(R.id.data_yi_submit_elv);
        unsubmittedList = findViewById(R.id.data_wei_submit_elv);
        emptyText = findViewById(R.id.tv_datasubmit_name);
        emptyLayout = findViewById(R.id.activity_datasubmit_none);
        submitButton = findViewById(R.id.activity_data_submit_btn_submit);
        unsubmittedTab = findViewById(R.id.tv_wei_submit);
        submittedTab = findViewById(R.id.tv_yi_submit);
        submitBarLayout = findViewById(R.id.rl_submit_btn);

        // StringUtil.getString is given "" as its second argument, so a null extra is not passed
        // to setText directly.
        titleText.setText(StringUtil.getString(taskShowName, ""));

    }

    /**
     * 上传图斑数据库
     */
    private void uploadMissionDb() {
        // Last step of an upload: the export database file UPTMP.db in the WYJZ database directory
        // is uploaded, and the result is reported as message 1 (success) or 2 (failure, which sets
        // the breakpoint).
        String appTempPath = SurveyApp.WYJZ_DB_DIR_PATH;
        String uploadMissionDbPath = appTempPath + File.separator + "UPTMP.db";
        if (app.getSurveyLogic().uploadMission(null, new File(uploadMissionDbPath), null, errorBuffer)) {
            messageHandler.sendEmptyMessage(1);
        } else {
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs on the UI thread after a successful verification. When the server returned any ids, a
     * warning names the matching selected missions and waits for "继续上传" before sizing; otherwise
     * sizing starts at once. The negative handler does nothing.
     */
    private void confirmUpload() {

        if (uploadedMissionIds.size() > 0) {
            StringBuilder tasknames = new StringBuilder();
            List<Mission> listUnploaded = new ArrayList<>();
            for (int i = 0; i < uploadedMissionIds.size(); i++) {
                for (int j = 0; j < selectedMissions.size(); j++) {
                    // Only ids that match a selected mission are named, and the inner break stops
                    // at the first match for each id.
                    if (uploadedMissionIds.get(i).equals(selectedMissions.get(j).id)) {
                        listUnploaded.add(selectedMissions.get(j));
                        String missionNo = MissionUtil.getShortTaskNumber(selectedMissions.get(j));
                        // Names are joined with commas until adding the next would reach 40
                        // characters. From then on each further match appends "…" with no comma;
                        // for example, with 36 characters already built, a 5-character number
                        // gives 41, which is at least 40, so "…" is added.
                        if (tasknames.length() + missionNo.length() < 40) {
                            if (tasknames.length() > 0) {
                                tasknames.append(",");
                            }
                        } else {
                            missionNo = "…";
                        }
                        tasknames.append(missionNo);
                        break;
                    }
                }
            }

            StringBuilder message = new StringBuilder();
            message.append("在你提交之前，");
            message.append("图斑(" + tasknames.toString() + ")已被确认，");
            message.append("本次提交后只接收调查附件信息！");

            HighlightMessageDialog dialog = new HighlightMessageDialog(this, message.toString(), "提示", 2);
            dialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {

                }

                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    calculateUploadSize();
                }
            });
            dialog.setButtonTexts(null, "继续上传");
            dialog.show();
            dialog.setSize(0.92, 0.38);
        } else {
            calculateUploadSize();
        }
    }

    /**
     * Runs on a worker thread, from saveMissionInfo or from a resume. It rebuilds the progress
     * totals from the media in the export database, reopens OSS, and either starts the per-media
     * upload chain or, when no media are left, jumps straight to the database upload.
     */
    private void prepareUploadMedia() {

        uploadedBytes = 0;
        mediaIndex = 0;
        totalBytes = 10 * 1024;
        List<MissionMedia> listMedia = new ArrayList<MissionMedia>();
        // The key passed to getUploadMedia is the MD5 of Common.getKey(), the same value used by
        // every other media read and save in this class.
        if (!MissionDbManager.getInstance(context).getUploadMedia(listMedia, PubDef.getMD5(Common.getKey()), errorBuffer)) {
            messageHandler.sendEmptyMessage(7);
            return;
        }

        // 获取当前上传数据的大小
        for (int i = 0; i < listMedia.size(); i++) {
            // Null media entries and missing byte arrays are skipped when summing. For example, a
            // 200 KiB original plus a 20 KiB thumbnail gives totalBytes = 10 + 200 + 20 = 230 KiB.
            if (listMedia.get(i) != null && listMedia.get(i).data != null) {
                totalBytes += listMedia.get(i).data.length;
            }
            if (listMedia.get(i) != null && listMedia.get(i).dataMini != null) {
                totalBytes += listMedia.get(i).dataMini.length;
            }
        }

        // 断点续传上传
        breakpoint = app.getAreaDbManager().getBreakpoint();
        // Files already marked as sent count toward progress. Media with both files up are left
        // out of the list; those with IsSuccess 0 or 1 are sent again.
        if (breakpoint != null && "1".equals(breakpoint)) {
            // 只保留尚未上传成功的媒体
            List<MissionMedia> tmpListMedia = new ArrayList<MissionMedia>();
            // 获取当前进度
            for (int i = 0; i < listMedia.size(); i++) {
                // State 1 or 2 means the original was sent, and only state 2 means the thumbnail
                // was too. For example, with states 1 and 2 on two media, both originals and only
                // the second thumbnail count.
                if (listMedia.get(i) != null && listMedia.get(i).data != null
                        && listMedia.get(i).IsSuccess != 0) {
                    uploadedBytes += listMedia.get(i).data.length;
                }
                if (listMedia.get(i) != null && listMedia.get(i).dataMini != null
                        && listMedia.get(i).IsSuccess == 2) {
                    uploadedBytes += listMedia.get(i).dataMini.length;
                }
                // This check reads IsSuccess without the null guard used above.
                if (listMedia.get(i).IsSuccess != 2) {
                    tmpListMedia.add(listMedia.get(i));
                }
            }
            listMedia.clear();
            listMedia.addAll(tmpListMedia);
        }
        // ossAndObs is cleared so that a failure inside initOss leaves it null, and the null check
        // below can stop the upload after message 8 has been sent.
        ossAndObs = null;
        initOss();
        if (listMedia.size() > 0) {
            if (ossAndObs == null) {
                return;
            }
            uploadMediaFiles(listMedia, errorBuffer);
        } else {
            // 更新上传进度条
            Message msg = new Message();
            msg.what = 5;
            // With nothing left to send, the bar is filled completely before the database upload.
            msg.arg1 = msg.arg2 = totalBytes;
            messageHandler.sendMessage(msg);
            uploadMissionDb();
        }
    }

    /**
     * The mode argument 1 selects the unsubmitted list and adapter; any other value selects the
     * submitted ones. A new adapter is built on every call and kept in a field, because
     * getSelectedMissions reads the unsubmitted one.
     */
    private void refreshList(List<TaskAreaEntity> result, int unSubmiteOrSubmited) {
        BaseExpandableListAdapter adapter = null;
        ExpandableListView list = null;
        if (unSubmiteOrSubmited == 1) {
            if (unsubmittedEmpty) {
                unsubmittedList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("您暂时没有待提交数据");
            } else {
                unsubmittedList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            adapter = new AreaExpandableAdapter(result);
            unsubmittedAdapter = (AreaExpandableAdapter) adapter;
            list = unsubmittedList;
        } else {
            if (submittedEmpty) {
                submittedList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText("您暂时没有已提交数据");
            } else {
                submittedList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            adapter = new TaskAreaExpandableAdapter(result);
            submittedAdapter = (TaskAreaExpandableAdapter) adapter;
            list = submittedList;
        }
        list.setAdapter(adapter);
        // Runs after every reload and every tab switch, so a pending breakpoint shows the resume
        // dialog each time a list is shown.
        breakpoint = app.getAreaDbManager().getBreakpoint();
        if (breakpoint != null && "1".equals(breakpoint)) {
            showBreakpointDialog();
        }
    }

    /**
     * Message 6 opens the upload dialog on the UI thread before the worker thread starts, so
     * progress messages 5 have a dialog to update.
     */
    private void startUpload(final List<Mission> result) {
        messageHandler.sendEmptyMessage(6);
        new Thread(new Runnable() {
            public void run() {
                saveMissionInfo(result);
            }
        }).start();
    }

    /**
     * 计算需要上传的大小
     */
    private void calculateUploadSize() {
        // The worker thread sums the bytes of every media of each selected mission on top of the
        // same 10 KiB base, and sends the total as message 10.
        progressDialog.setTitle("文件大小计算中");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                double length = 10 * 1024;
                for (int j = 0; j < selectedMissions.size(); j++) {
                    List<MissionMedia> listMedia = new ArrayList<MissionMedia>();
                    if (MissionDbManager2.getInstance(context).getMissionMediasByMissionId(selectedMissions.get(j).id, listMedia,
                            PubDef.getMD5(Common.getKey()), errorBuffer)) {
                        for (int i = 0; i < listMedia.size(); i++) {
                            // Type 3 media are sized by their file on disk at videoPath plus the
                            // thumbnail bytes. Type 3 media with no path are skipped entirely.
                            if (listMedia.get(i).type == 3) {
                                if (listMedia.get(i).videoPath == null) {
                                    continue;
                                }
                                File file = new File(listMedia.get(i).videoPath);
                                length += (file.length() + listMedia.get(i).dataMini.length);
                            } else {
                                // Other media types are sized by their in-memory original and
                                // thumbnail bytes.
                                length += (listMedia.get(i).data.length + listMedia
                                        .get(i).dataMini.length);
                            }
                        }
                    }
                }
                Message message = new Message();
                message.what = 10;
                message.obj = length;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 显示断点续传的dialog
     */
    private void showBreakpointDialog() {
        // Offers to resume an interrupted upload. Cancel only clears the breakpoint. Confirm
        // repeats the online and network checks, opens the export database with initDb(false)
        // instead of rebuilding it, and goes straight to prepareUploadMedia without saving
        // missions again.
        final UnfinishedDialog dialog = new UnfinishedDialog(context);
        dialog.setCancelable(false);
        dialog.setButtonListener(new UnfinishedDialog.OnButtonClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                breakpoint = "0";
                app.getAreaDbManager().updteBreakpoint(breakpoint);
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(context, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(context)) {
                    ToastUtil.showMsg(context,
                            "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // A failure to open the export database is only shown as a toast. The breakpoint
                // stays "1", so the dialog will be offered again.
                if (!MissionDbManager.getInstance(context).initDb(false, errorBuffer)) {
                    Toast.makeText(context, "打开导出库异常: " + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    messageHandler.sendEmptyMessage(6);
                    // 继续上传
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            prepareUploadMedia();
                        }
                    }).start();
                }
            }
        });
        dialog.show();
        dialog.setSize(0.85, 0.24);
    }

    /**
     * Uploads one step for the media at mediaIndex. Its onSuccess callback calls this method again
     * until every media is done. For example, a media at state 0 sends its original; success
     * stores state 1 but leaves uploadState at 0, so mediaIndex does not move, and the next call
     * reads state 1 from the database and sends the thumbnail.
     */
    private void uploadMediaFiles(final List<MissionMedia> listMedia, final StringBuffer errorBuffer) {
        uploadState = MissionDbManager.getInstance(context).getMediaIsSuccess(listMedia.get(mediaIndex).id, errorBuffer);
        final MissionMedia missionMedia = new MissionMedia();
        missionMedia.id = listMedia.get(mediaIndex).id;
        missionMedia.type = listMedia.get(mediaIndex).type;
        missionMedia.photoPath = listMedia.get(mediaIndex).photoPath;
        // A fresh MissionMedia holding only id, type and photoPath is filled from the database, so
        // the bytes sent are the ones loaded here.
        if (!MissionDbManager2.getInstance(context).loadMediaData(missionMedia, PubDef.getMD5(Common.getKey()), errorBuffer)) {
            LogUtils2.writeCrashLog(context, "获取上传多媒体信息失败：" + errorBuffer.toString());
            messageHandler.sendEmptyMessage(7);
            return;
        }
        // Every 400th media, when it is starting with its original, the current uploader is
        // finished and a new one is built from fresh OSS parameters.
        if (mediaIndex != 0 && mediaIndex % 400 == 0 && uploadState == 0) {
            ossAndObs.uploadFinish();
            initOss();
        }
        // 设置监听方法，上传成功后就会调用相应的方法
        ossAndObs.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {

                // Each success is written to the database first, so a later resume can work out
                // what is already on the server.
                if (uploadState == 0) {
                    // 上传原图成功
                    if (!MissionDbManager.getInstance(context).updateMediaIsSuccess(listMedia.get(mediaIndex).id, 1, errorBuffer)) {
                        LogUtils2.writeCrashLog(context, "修改多媒体上传状态失败：" + errorBuffer.toString());
                    }
                    // The progress total grows by the original's size, but only the thumbnail step
                    // sets uploadState to 2, so no progress message is sent yet.
                    uploadedBytes += listMedia.get(mediaIndex).data.length;
                } else if (uploadState == 1) {
                    // 上传缩略图成功
                    if (!MissionDbManager.getInstance(context).updateMediaIsSuccess(listMedia.get(mediaIndex).id, 2, errorBuffer)) {
                        LogUtils2.writeCrashLog(context, "修改多媒体上传状态失败：" + errorBuffer.toString());
                    }
                    uploadState = 2;
                    uploadedBytes += listMedia.get(mediaIndex).dataMini.length;
                }
                // A media is finished only after its thumbnail step. The index then moves on and
                // the dialog is updated with the running byte count.
                if (uploadState == 2) {
                    // 转到下一个媒体
                    mediaIndex++;
                    // 显示到对话框
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = uploadedBytes;
                    msg.arg2 = totalBytes;
                    messageHandler.sendMessage(msg);
                }
                if (mediaIndex < listMedia.size()) {
                    uploadMediaFiles(listMedia, errorBuffer);
                } else if (mediaIndex == listMedia.size()) {
                    // The database upload starts only when the index reaches the list size, after
                    // the last media's thumbnail.
                    uploadMissionDb();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // 标记为未上传，供断点续传使用
                if (!MissionDbManager.getInstance(context).updateMediaIsSuccess(listMedia.get(mediaIndex).id, 0, errorBuffer)) {
                    LogUtils2.writeCrashLog(context, "修改多媒体上传状态失败：" + errorBuffer.toString());
                }
                // A failure resets the current media to state 0, so a resume sends its original
                // again. Message 2 then sets the breakpoint and ends the chain.
                errorBuffer.append(errorMessage);
                messageHandler.sendEmptyMessage(2);
            }

        });

        // A media already at state 2 sends nothing here, so neither callback fires and the chain
        // stops.
        if (uploadState == 0) {
            // 上传原图
            ossAndObs.putByte(missionMedia, false);
        } else if (uploadState == 1) {
            // 上传缩略图
            ossAndObs.putByte(missionMedia, true);
        }
    }

    /**
     * 保存任务信息到导出库
     */
    private void saveMissionInfo(final List<Mission> missions) {
        // initDb(true) prepares the export database for a fresh upload. Each mission is then saved
        // with the stored user id, and the first failed save sends message 9 and stops before any
        // media are touched.
        if (MissionDbManager.getInstance(context).initDb(true, errorBuffer)) {
            SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
            // The user id comes from the "user" preferences; an empty string is saved when none is
            // stored.
            String userId = preferences.getString("userId", "");
            for (int i = 0; i < missions.size(); i++) {
                if (!MissionDbManager.getInstance(context).saveMission(missions.get(i), userId, PubDef.getMD5(Common.getKey()), errorBuffer)) {
                    messageHandler.sendEmptyMessage(9);
                    return;
                }
            }
            prepareUploadMedia();
        } else {
            messageHandler.sendEmptyMessage(9);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_submit);
        ActivityCollector.addActivity(this);
        context = this;
        app = (SurveyApp) getApplication();
        progressDialog = new ProgressDialog(this);
        // One ProgressDialog is reused by loading, verifying and sizing, and each step only
        // changes its title before showing it.
        Common.SetProgressDialog(progressDialog, 0);

        // The task code from the intent drives the first load. The submit-time update and the
        // "task.submit" broadcast use the same code.
        taskCode = getIntent().getStringExtra("taskcode");
        taskShowName = getIntent().getStringExtra("taskShowName");

        initViews();
        bindListeners();
        loadTaskData(taskCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Closes the export database opened by initDb in saveMissionInfo or in the resume dialog.
        MissionDbManager.getInstance(this).closeDb(errorBuffer);
        ActivityCollector.removeActivity(this);

    }


}
