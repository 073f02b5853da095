/*
 * Lists the sync targets on the task data load screen and runs a full sync for the one the user
 * picks. initLocalData builds bizList from local TaskBiz rows with ids "6", "-7" and "7" plus,
 * when online, config tasks fetched on a sub-thread, then sorts them by saved order. A tap asks
 * for confirmation, asks once for a verify code, and updateTask starts TaskMessageFetchRunnable.
 * The fetched messages pass through handleTaskDataNew to MessageImportTaskNew, whose per-message
 * counters drive ProgressUpdateRunnable until afterFinishUpdate records the sync and reloads the
 * list. The helper classes read and write this activity's package fields (messageList, strErr,
 * importErr, synCount, finishedCount, importedNum, needImportNum, dialog), so each sync reuses the
 * same counters and error buffers.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.ApplyAreaActivity;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskAreaLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.PhoneVerifyDialog;
import com.garralin.cloudquery_leader.view.SimpleMessageDialog;

import app.db2.TaskDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DailyTaskLoadActivity extends BaseActivity {

    public static final int REQUEST_CHOOSE_TIME = 0x01;

    private RecyclerView recyclerView;
    private TaskLoadAdapter adapter;
    /**
     * Backing list of the adapter, holding TaskBiz and LownerConfigInfo entries mixed together, so
     * click handlers branch on instanceof to get the id. initLocalData clears and refills it.
     */
    private List<BizRoot> bizList = new ArrayList<>();
    /**
     * Read from the "user" preferences in onCreate, defaulting to true. When false, a configured
     * task with zero totolTuben is left out of the list (see initLocalData).
     */
    private boolean isVisbleAll = true;//是否显示所有任务

    private DczfMsgReceiver mDczfMsgBroadcastReceiver;
    /**
     * Null until the first PhoneVerifyDialog entry. After that, later full syncs on this screen
     * reuse it without asking again.
     */
    private String verifyCode;
    private PopupWindow popupWindow;

    /**
     * Newest message time from the last server fetch in initData, 0 until a fetch returns
     * messages. initLocalData prefers it over the newest locally stored message.
     */
    private long lastServerDczfMsgTime;

    /**
     * Filled by TaskMessageFetchRunnable, then saved, sorted and imported by the helper runnables.
     * The same list object serves every sync.
     */
    List<PubDef.GwMessage> messageList = new ArrayList<>();
    List<Gallery> galleryList = new ArrayList<>();
    /**
     * Result of the last fetch. It is written on a sub-thread and read by
     * TaskMessageResultRunnable on the UI thread.
     */
    boolean bResult = true;
    /**
     * Error text collected from DAO and logic calls on this screen and its helpers. Failing import
     * steps copy it into importErr.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Failures of the current sync. It is emptied when an import starts and again after
     * afterFinishUpdate reports it. While it holds text, the final toast is a failure message.
     */
    StringBuffer importErr = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_load_layout);
        setTitle(mContext.getResources().getText(R.string.str_task_dataload));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("申请作业区");

        isVisbleAll = (boolean) SharedPrefrencesUtil.getData(mContext, "user",
                "task_visible_all", true);

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ApplyAreaActivity.class));
            }
        });
        // Order matters: initRecycler sets the adapter on the view that initView looks up, and
        // initLocalData notifies that adapter, so each step needs the one before it.
        initView();
        initRecycler();
        initLocalData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_TIME) {
            data.getStringExtra("bizId");
            data.getLongExtra("startTime", 0);
            data.getLongExtra("endTime", 0);
            data.getBooleanExtra("delDirect", true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        recyclerView = findViewById(R.id.task_load_recyclerview);
        // the layout's own title bar is the main screen page's; this screen has the common title bar
        ((ViewGroup) recyclerView.getParent()).getChildAt(0).setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        DividerItemDecoration offsetsItemDecoration = new DividerItemDecoration(
                mContext, DividerItemDecoration.VERTICAL);
        offsetsItemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.trans_divider));

        recyclerView.addItemDecoration(offsetsItemDecoration);
    }

    /**
     * Registers at most one receiver for "new.msg.dczf", not exported to other apps. Each
     * broadcast it receives reruns initData.
     */
    private void initBroadcast() {
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgReceiver();
            IntentFilter intentFilter = new IntentFilter("new.msg.dczf");
            ContextCompat.registerReceiver(mContext, mDczfMsgBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Clears the field as well, so a later initBroadcast can register again.
     */
    private void unregistBroadcast() {
        if (mDczfMsgBroadcastReceiver != null) {
            mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }
    }

    class DczfMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

    private void initRecycler() {
        bizList.clear();
        // The adapter wraps bizList itself, so later edits to the list appear after
        // notifyDataSetChanged without a new adapter.
        adapter = new TaskLoadAdapter(bizList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The dialog text warns that a full sync loses locally collected data and
                // attachments that were not submitted, so the sync only starts from the positive
                // button.
                SimpleMessageDialog dlgComfirm = new SimpleMessageDialog(mContext, "     任务全量同步是更换手机后能够快速获取历史任务数据的功能。\n" +
                        "     若没有更换手机，全量同步会丢失本机已调查未提交的外业采集数据和附件。\n" +
                        "     是否确认要全量同步？", "请谨慎同步！",
                        3);
                List<String> highlightList = new ArrayList<String>();
                highlightList.add("请谨慎同步！");
                highlightList.add("会丢失本机已调查未提交的外业采集数据和附件");
                dlgComfirm.setHighlightTexts(highlightList);
                dlgComfirm.setButtonTexts("取消", "确认");
                dlgComfirm.setContentGravity(Gravity.LEFT);
                dlgComfirm.setListener(new SimpleMessageDialog.SimpleDialogListener() {
                    @Override
                    public void onPositiveClick(SimpleMessageDialog dialog) {
                        dialog.dismiss();
                        // On the first sync, PhoneVerifyDialog collects the code and its callback
                        // starts the sync. Later syncs skip the prompt and pass the cached code.
                        if(TextUtils.isEmpty(verifyCode)){
                            getVerifyCode(bizList.get(position));
                        }else {
                            long nowTimeMills = System.currentTimeMillis();
                            // An entry of neither type leaves bizId empty.
                            String bizId = "";
                            if(bizList.get(position) instanceof TaskBiz){
                                bizId = ((TaskBiz)bizList.get(position)).getId();
                            }else if(bizList.get(position) instanceof LownerConfigInfo){
                                bizId = ((LownerConfigInfo)bizList.get(position)).lowerId;
                            }
                            // endTime is the click time, and afterFinishUpdate later saves it as
                            // the entry's last sync time.
                            updateTask(bizId,null,bizList.get(position), 0, nowTimeMills, false,verifyCode);
                        }
                    }

                    @Override
                    public void onNegativeClick(SimpleMessageDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dlgComfirm.show();
                dlgComfirm.setWidthRatio(0.91);

            }

            @Override
            public void onChildItemClick(TaskBiz bizInfo, TaskPrj taskPrj) {
            }
        });
    }

    /**
     * Online with a network, it waits 500 ms on a Handler of the calling thread's looper. It then
     * fetches the messages for biz "6" from time 0 to now, stores them, notes the newest time and
     * rebuilds the list on the UI thread. Otherwise it rebuilds the list from local data at once.
     */
    private void initData(){
        if(app.isOnlineLogin()&& ConnectUtil.isNetworkConnected(mContext)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This local list hides the messageList field, so the fetch leaves the sync's
                    // list untouched.
                    List<PubDef.GwMessage> messageList = new ArrayList<>();
                    if(app.getSurveyLogic().getBizTaskMessages("6",0,System.currentTimeMillis(),messageList,strErr)){
                        if(CollectionUtil.isNotEmpty(messageList)){
                            UserDbManager.getInstance(mContext).saveTextMessage(messageList, strErr);
                            // Sorts newest first by numeric time, with unparsable times counted as
                            // 0, so element 0 holds the newest. Example: times 300, 100 and 200
                            // sort to 300, 200, 100, and lastServerDczfMsgTime becomes 300.
                            Collections.sort(messageList, new Comparator<PubDef.GwMessage>() {
                                @Override
                                public int compare(PubDef.GwMessage o1, PubDef.GwMessage o2) {
                                    long time1 = StringUtil.getLong(o1.time, 0l);
                                    long time2 = StringUtil.getLong(o2.time, 0l);
                                    if(time1>time2){
                                        return -1;
                                    }else if(time1<time2){
                                        return 1;
                                    }else {
                                        return 0;
                                    }
                                }
                            });
                            lastServerDczfMsgTime = StringUtil.getLong(messageList.get(0).time,0l);
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initLocalData();
                        }
                    });
                }
            },500);
        }else {
            initLocalData();
        }
    }

    /**
     * Rebuilds bizList in two steps. Local TaskBiz rows are added synchronously. When online,
     * config tasks are then fetched on a sub-thread and appended on the UI thread before one sort
     * and one adapter refresh. A DAO failure toasts strErr and returns with bizList empty.
     */
    private void initLocalData(){
        bizList.clear();
        List<TaskBiz> taskBizList = new ArrayList<TaskBiz>();
        if (!TaskDao.getInstance(mContext).getAllBizs(taskBizList, strErr)) {
            ToastUtil.showMsg(mContext,strErr.toString());
            return;
        }
        // Only ids "6", "-7" and "7" are listed; other rows are skipped.
        for(TaskBiz tb:taskBizList){
            if("6".equals(tb.getId())){//代调查对户获取最近加载时间最近下发时间
                // For "6" the shown sync time comes from the last saved load record, which
                // afterFinishUpdate writes.
                TaskLoadRecord record = TaskDao.getInstance(mContext).getBizLastSyncRecord(tb.getId(),strErr);
                if(record!=null){
                    tb.setSyncTime(record.getTime());
                }
                long lastDczfMsgTime = lastServerDczfMsgTime;
                // With no server time yet, it falls back to the newest locally saved message. If
                // there is none, the last message time stays unset.
                if(lastDczfMsgTime<=0){
                    PubDef.GwMessage msg = UserDbManager.getInstance(mContext).getLastDczfMessage(strErr);
                    if(msg!=null){
                        lastDczfMsgTime = StringUtil.getLong(msg.time,0l);
                        tb.setLastMsgTime(lastDczfMsgTime);
                    }
                }else {
                    tb.setLastMsgTime(lastDczfMsgTime);
                }
                // Display order is stored under the biz id in SP_BIZ_SETTING. A missing key
                // defaults to 999 and a negative value is raised to 999, so unordered entries sort
                // last. Example: saved orders 2 and -1 give 2 and 999.
                tb.setOrder((Integer)SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING",tb.getId(),999));
                if(tb.getOrder()<0){
                    tb.setOrder(999);
                }
            }else if("-7".equals(tb.getId())||"7".equals(tb.getId())){
                tb.setOrder((Integer)SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING",tb.getId(),999));
                if(tb.getOrder()<0){
                    tb.setOrder(999);
                }
            }else {
                continue;
            }
            bizList.add(tb);
        }
        if(app.isOnlineLogin()&& ConnectUtil.isNetworkConnected(mContext)){
            //加载自定义任务
            if (progressDialog == null) {
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            }
            progressDialog.setTitle("请稍候");
            progressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    List<LownerConfigInfo> configList = new ArrayList<>();
                    StringBuffer configErr = new StringBuffer();
                    // The config list is fetched off the UI thread. bizList is changed only in the
                    // UI-thread callback below.
                    boolean result = app.getSurveyLogic().getConfigTaskList(configList,configErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if(result){
                                for(LownerConfigInfo info:configList){
                                    // When hidden tasks are not wanted, entries with zero
                                    // totolTuben are skipped.
                                    if(info.totolTuben==0&&!isVisbleAll){
                                        continue;
                                    }
                                    info.setOrder((Integer)SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING",info.lowerId,999));
                                    if(info.getOrder()<0){
                                        info.setOrder(999);
                                    }
                                    // loadtime is the config task's last saved load record time,
                                    // or 0 if it was never synced.
                                    TaskLoadRecord record = TaskDao.getInstance(mContext).getBizLastSyncRecord(info.lowerId,strErr);
                                    info.loadtime = record!=null?record.getTime():0;
                                    bizList.add(info);
                                }
                            }else {
                                // After a failed fetch the code still sorts and refreshes below,
                                // so the local TaskBiz entries still appear.
                                ToastUtil.showMsgInCenterLong(mContext,"未获取到自定义任务："+configErr);
                            }
                            // Ascending by order. Collections.sort is stable, so at equal order
                            // the TaskBiz rows, added first, stay ahead of config tasks.
                            Collections.sort(bizList, new Comparator<BizRoot>() {
                                @Override
                                public int compare(BizRoot o1, BizRoot o2) {
                                    return o1.getOrder()-o2.getOrder();
                                }
                            });
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }else {
            Collections.sort(bizList, new Comparator<BizRoot>() {
                @Override
                public int compare(BizRoot o1, BizRoot o2) {
                    return o1.getOrder()-o2.getOrder();
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Import progress dialog, created once and reused by each sync. ProgressUpdateRunnable and the
     * dismiss runnables update and close it.
     */
    DataExportDialog dialog;
    /**
     * synCount is the sum of message.count over the current import's messages. finishedCount grows
     * by a message's count when that message is done. The dialog shows finishedCount out of
     * synCount.
     */
    int synCount, finishedCount;

    /**
     * Starts a full sync. Offline login or no network only shows a toast. Otherwise it shows the
     * progress dialog and fetches the biz messages on a sub-thread, and TaskMessageResultRunnable
     * carries on from there on the UI thread.
     */
    public void updateTask(String bizid,String area,BizRoot root, long startTime, long endTime, boolean delDirect, String code) {
        if(!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        Common.SetProgressDialog(progressDialog, 0);
        progressDialog.setTitle("数据获取中");
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new TaskMessageFetchRunnable(this,bizid,startTime,endTime,code,root,delDirect));
    }

    /**
     * Orders messages oldest first by comparing time strings, with '-', ' ' and ':' removed,
     * character by character. This follows time order only when every field has a fixed width:
     * "9:05" and "10:05" become "905" and "1005", and "905" sorts after "1005".
     */
    class MessageTimeComparator implements Comparator<PubDef.GwMessage> {
        @Override
        public int compare(PubDef.GwMessage r1, PubDef.GwMessage r2) {
            String result1 = r1.time.replace("-", "").replace(" ", "").replace(":", "");
            String result2 = r2.time.replace("-", "").replace(" ", "").replace(":", "");
            return result1.compareTo(result2);
        }
    }

    /**
     * Shows a full-screen popup listing one config task's regions. Tapping the empty area closes
     * it. Tapping a region calls updateTask with that task, the region code and the cached verify
     * code. With no regions the list gets no adapter.
     */
    private void showAreaPopupWindow(View anchor,final LownerConfigInfo config,final List<RegionEntity> regionList) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_work_area_list, null);
        View viewEmpty = popupView.findViewById(R.id.view_empty);
        TextView tvName = popupView.findViewById(R.id.tv_name);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_work_area);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        tvName.setText(config.configTaskName);
        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if(CollectionUtil.isNotEmpty(regionList)){
            TaskAreaLoadAdapter loadAdapter = new TaskAreaLoadAdapter(regionList);
            loadAdapter.setOnItemClickListener(new TaskAreaLoadAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    long nowTimeMills = System.currentTimeMillis();
                    updateTask(config.lowerId,regionList.get(position).getCode(),config, 0, nowTimeMills, false,verifyCode);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(loadAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Fetches the task's regions on a sub-thread and opens the popup on the UI thread only if the
     * fetch succeeded. A failure leaves only its text in strErr.
     */
    private void getWorkAreaList(LownerConfigInfo config){
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<RegionEntity> regionEntityList = new ArrayList<>();
                boolean bget = app.getSurveyLogic().getRegionesByTaskId(config.lowerId,regionEntityList,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bget){
                            //根据区县进行加载
                            showAreaPopupWindow(recyclerView.getRootView(),config,regionEntityList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Once a code is entered, it is cached in verifyCode and the sync for root starts with it,
     * with its id taken as in the item click handler.
     */
    private void getVerifyCode(BizRoot root){
        PhoneVerifyDialog dlg = new PhoneVerifyDialog(mContext);
        dlg.setListener(new PhoneVerifyDialog.OnVerifyCodeListener() {
            @Override
            public void onVerifyCodeEntered(String code) {
                verifyCode = code;
                long nowTimeMills = System.currentTimeMillis();
                String bizId = "";
                if(root instanceof TaskBiz){
                    bizId = ((TaskBiz)root).getId();
                }else if(root instanceof LownerConfigInfo){
                    bizId = ((LownerConfigInfo)root).lowerId;
                }
                updateTask(bizId,null, root, 0, nowTimeMills, false,code);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the soft keyboard after the dialog closes, using the activity window's
                // token. The cast requires mContext to be an Activity.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });
        dlg.setWidthPercent(0.85);
        dlg.show();
    }

    /**
     * Same dialog setup as handleTaskDataNew, but MessageImportTask imports the messages.
     */
    private void handleTaskData(final String bizid, final BizRoot root, final long startTime, final long endTime, final boolean delDirect, List<PubDef.GwMessage> messageList) {
        if(dialog==null){
            dialog = new DataExportDialog(mContext);
        }
        dialog.setShowTitleBar(false);
        dialog.setUploading(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescription("数据同步中");
        dialog.show();
        dialog.setDescription("数据同步中");
        dialog.setCancelVisible(false);
        importErr.setLength(0);
        dialog.updateProgress(0, 100);
        ThreadUtil.runOnSubThreadC(new MessageImportTaskNew(this,messageList,bizid,root,startTime,endTime));
    }

    /**
     * Its large start value keeps the count == needImportNum check in ProgressUpdateRunnable from
     * matching until an import run sets it to the message count.
     */
    int needImportNum = 99999999;
    /**
     * Messages finished in the current import. The import task and the download callbacks count it
     * up, and the completion check compares it with needImportNum.
     */
    int importedNum = 0;
    /**
     * Time of the last in-download progress refresh. All downloads share it, so that path
     * refreshes the dialog at most once every 2 seconds.
     */
    long lastTime;

    /**
     * Callable from any thread. It posts the dialog refresh and the completion check to the UI
     * thread, with count fixed at its value at call time.
     */
    final void updateDialogProgress(final int count, final String bizid, final BizRoot root, final long startTime, final long endTime) {
        runOnUiThread(new ProgressUpdateRunnable(this,count, bizid, root, startTime, endTime));
    }

    /**
     * 完成更新，更新完成时运行
     */
    final void afterFinishUpdate(final String bizid, final BizRoot root, final long startTime, final long endTime) {

        //保存同步数据
        TaskLoadRecord record = new TaskLoadRecord();
        // endTime, taken when the sync was started, is stored as this biz's last sync time, and
        // initLocalData reads it back for the list.
        record.setBizId(bizid);
        record.setTime(endTime);
        if (!TaskDao.getInstance(mContext).saveTaskLoadRecord(record, strErr)) {
            importErr.append("同步记录保存失败；");
        }

        // Only TaskBiz rows also get their load time updated in TaskDao; config tasks rely on the
        // record alone.
        if (root instanceof TaskBiz) {
            TaskDao.getInstance(mContext).updateBizLoadTime(bizid, record.getTime(), strErr);
        }else if(root instanceof LownerConfigInfo){
        }
        // The reload comes after the save, so the new sync time is shown.
        initLocalData();
        // importErr is cleared after reporting, so the next sync starts without old failures.
        if (importErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "数据同步失败：" + importErr.toString());
            importErr.setLength(0);
        } else {
            ToastUtil.showMsg(mContext, "数据同步完成");
        }
    }

    final void handleTaskDataNew(final String bizid, final BizRoot root, final long startTime, final long endTime, final boolean delDirect, List<PubDef.GwMessage> messageList) {
        if(dialog==null){
            dialog = new DataExportDialog(mContext);
        }
        dialog.setShowTitleBar(false);
        dialog.setUploading(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDescription("数据同步中");
        dialog.show();
        dialog.setDescription("数据同步中");
        dialog.setCancelVisible(false);
        importErr.setLength(0);
        dialog.updateProgress(0, 100);
        ThreadUtil.runOnSubThreadC(new MessageImportTask(this,messageList,bizid,root,startTime,endTime));
    }

    /**
     * Fetches one cloud query result and imports its downloaded database. Ids that are empty or
     * already stored are skipped. Failures are logged or appended to strErr or importErr, never
     * thrown.
     */
    private void synGalleryCloud(String cloudId, String missionId) {
        if (TextUtils.isEmpty(cloudId) || CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, strErr)) {
            return;
        }
        CloudService cloudService = app.getSurveyLogic().getCloudResultById(cloudId, strErr);
        if (cloudService == null) {
            // A generic message is added only when the lookup left no reason of its own.
            if (strErr.length() == 0) {
                strErr.append("获取云查询信息失败");
            }
            return;
        }
        // type, state and missionId are set before the row is stored, linking it to the gallery
        // record passed in.
        cloudService.type = 2;
        cloudService.state = 0;
        cloudService.missionId = missionId;
        // A failed insert is recorded in strErr only; the download below still runs.
        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
            Log.e("haha", "synGalleryCloud : " + strErr);
            strErr.append("云查询写入失败");
        }
        // An empty URL, or the literal text "null", triggers a second lookup by requestId and tag.
        // If that also yields nothing, the call returns without adding to importErr.
        if (TextUtils.isEmpty(cloudService.url) || "null".equals(cloudService.url)) {
            cloudService.url = app.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, strErr);
            if (TextUtils.isEmpty(cloudService.url)) {
                return;
            }
        }
        if (!app.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, strErr)) {
            Log.e("haha", "synGalleryCloud downloadCloudResult: " + strErr);
            importErr.append("云查询数据下载失败；");
            return;
        }
        // The download is expected at CLOUD_TEMP_PATH/<id>.db, and a missing file counts as a
        // failed download.
        String dbPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db";
        if (!FileUtil.isFileExist(dbPath)) {
            Log.e("haha", "synGalleryCloud: 数据下载失败" + strErr);
            importErr.append("云查询数据下载失败；");
            return;
        }
        try {
            //下载的文件为空时只更新分析状态
            if (FileUtil.getFileSize(dbPath) == 0) {
                cloudService.state = 3;
                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                    Log.e("haha", "run: " + strErr);
                }
                return;
            }
        } catch (IOException e) {
            Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
            importErr.append("获取云查询文件大小失败；");
            return;
        }
        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(app.getCloudNodeList(), dbPath, strErr)) {
            Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + strErr);
            importErr.append("云查询数据导入失败；");
        }
    }

    /**
     * Syncs each cloud result listed under one request id, all with the same missionId. An empty
     * id, a failed lookup or an empty list does nothing.
     */
    final void synGalleryCloudByRequestId(String requestId, String missionId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        List<CloudService> cloudServiceList = new ArrayList<>();
        if (!app.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudServiceList, strErr)) {
            return;
        }
        if (CollectionUtil.isEmpty(cloudServiceList)) {
            return;
        }
        for (CloudService cloudService : cloudServiceList) {
            synGalleryCloud(cloudService.id, missionId);
        }
    }
}
