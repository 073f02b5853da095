/*
 * Lets the user pick one reference layer from a list built from the task database and from
 * second-level configurations. init builds the task rows from TaskDao.getAllBizs, filters and
 * sorts them, and turns each into a TaskLayerConfig through populateTasks. populateLowerConfigs
 * then appends second-level configs whose local data file exists, and the previous choice is
 * restored from a JSON list in preferences. A row tap keeps at most one row selected and mirrors
 * it in selectedNames. Confirming (okView forwards to tv_right) saves selectedNames and broadcasts
 * "new.msg". A row's settings button opens a dialog whose confirm saves that config, rebuilds the
 * list keeping the selection, and broadcasts "task.change".
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.TaskLayerSettingDialog;

import app.db2.TaskDao;
import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;
import sort.BizRootComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskLayerChoseActivity extends BaseActivity {

    private RecyclerView layerRecycler;
    private BaseRecyclerAdapter<TaskLayerConfig> layerAdapter;
    /**
     * The limit of 1 shown in this tip matches the row tap handler, which clears every other row
     * whenever one is tapped.
     */
    private String tipsHtml = "<font color=\"#4287ff\">参考图层最多可选择</font><font color=\"#e60012\">1</font><font color=\"#4287ff\">个，请选择：</font>";
    private TextView tipsNums;
    /**
     * Shared by every TaskDao call on this screen. Its text is what the failure toasts show.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * This list object is passed to setDatas at the end of init, and populateTasks and
     * populateLowerConfigs refill the same object in place.
     */
    private List<TaskLayerConfig> layerConfigs;
    /**
     * After a row tap it holds zero or one entry. The restore step in init adds one entry per
     * stored name that matches a row.
     */
    private List<TaskNameBean> selectedNames;
    private View okView;
    private View cancelView;

    private void init() {
        layerConfigs = new ArrayList<>();
        selectedNames = new ArrayList<>();
        tipsNums = (TextView) findViewById(R.id.tips_nums);
        layerRecycler = (RecyclerView) findViewById(R.id.task_layer_recycler);
        tvTitle.setText("参考图层");
        tipsNums.setText(Html.fromHtml(tipsHtml));
        // The button stays hidden, but its click listener is still reached through okView's
        // callOnClick.
        tv_right.setVisibility(View.GONE);
        tv_right.setText("确定");
        okView = (View) findViewById(R.id.ok);
        cancelView = (View) findViewById(R.id.cancel);
        layerRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        layerAdapter = new BaseRecyclerAdapter<TaskLayerConfig>() {
            @Override
            public int getLayoutId() {
                return R.layout.item_task_chose_layer;
            }

            @Override
            public void bindData(final TaskLayerConfig config, RecyclerViewHolder holder, final int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.task_layer_img);
                TextView name = (TextView) holder.getView(R.id.task_layer_name);
                LinearLayout rightSetting = (LinearLayout) holder.getView(R.id.right_setting);
                TextView bz = (TextView) holder.getView(R.id.task_layer_bz);
                ImageView showTs = (ImageView) holder.getView(R.id.task_layer_show_ts);
                ImageView taskLayerSetting = (ImageView) holder.getView(R.id.task_layer_setting);
                // Rows whose isBz is 1001 or 1002 show a label and a style preview built from xsxg
                // and color, and hide the settings icon. Other rows show only the icon. The
                // settings click listener is attached to both kinds of row.
                if(config.getIsBz()==1001||config.getIsBz()==1002)
                {
                    taskLayerSetting.setVisibility(View.GONE);
                    bz.setVisibility(View.VISIBLE);
                    showTs.setVisibility(View.VISIBLE);
                    Glide.with(TaskLayerChoseActivity.this.mContext).load(Common.getXSXG(config.getXsxg(),config.getColor())).into(showTs);
                    bz.setText(Common.getBzStr(config.getIsBz()));
                }
                else
                {
                    taskLayerSetting.setVisibility(View.VISIBLE);
                    bz.setVisibility(View.GONE);
                    showTs.setVisibility(View.GONE);
                }
                rightSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TaskLayerSettingDialog taskLayerSettingDialog = new TaskLayerSettingDialog(TaskLayerChoseActivity.this.mContext);
                        // The dialog is shown first and then given the listener and this row's
                        // config. Its confirm reports the edited config back in onConfirm.
                        taskLayerSettingDialog.show();
                        taskLayerSettingDialog.setListener(new TaskLayerSettingDialog.OnTaskLayerConfirmListener() {
                            @Override
                            public void onConfirm(final TaskLayerConfig chosedConfig) {
                                // When saving fails, the error is toasted and the method returns
                                // early, so the dialog stays open for another try.
                                boolean fag = TaskDao.getInstance(TaskLayerChoseActivity.this.mContext).saveTaskLayerConfig(chosedConfig, errorBuffer);
                                if (!fag) {
                                    Toast.makeText(TaskLayerChoseActivity.this.mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                taskLayerSettingDialog.dismiss();
                                List<TaskBiz> tasks = new ArrayList<TaskBiz>();
                                // On failure the error is toasted, but the list is still rebuilt
                                // from whatever tasks holds.
                                boolean b = TaskDao.getInstance(TaskLayerChoseActivity.this.mContext).getAllBizs(tasks, errorBuffer);
                                if (!b) {
                                    Toast.makeText(TaskLayerChoseActivity.this.mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                }
                                List<TaskBiz> showTasks = new ArrayList<>();
                                // Same filter as the first load: a biz with id "1" is dropped when
                                // its getNumAll prints as "0", and every other biz is kept. For
                                // example, id "1" with 0 is skipped, id "1" with 3 is kept, and id
                                // "2" with 0 is kept.
                                for (TaskBiz taskBiz : tasks) {
                                    if ("1".equals(taskBiz.getId())) {
                                        if ("0".equals("" + taskBiz.getNumAll())) {
                                            continue;
                                        } else {
                                            showTasks.add(taskBiz);
                                        }
                                    } else {
                                        showTasks.add(taskBiz);
                                    }
                                }
                                // populateTasks first records the currently selected row, so the
                                // rebuilt list keeps that selection by task name.
                                populateTasks(showTasks);
                                //加入二级配置
                                List<LownerConfigInfo> list = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                                if(CollectionUtil.isNotEmpty(list)){
                                    populateLowerConfigs(list);
                                }
                                // Called on the enclosing adapter because this listener lives
                                // inside it.
                                notifyDataSetChanged();
                                // Other components hear about the edited layer through this
                                // broadcast, which carries the single task name under "taskTypes".
                                Intent intent = new Intent("task.change");
                                ArrayList<String> taskNames = new ArrayList<>();
                                taskNames.add(chosedConfig.getTaskName());
                                intent.putStringArrayListExtra("taskTypes", taskNames);
                                TaskLayerChoseActivity.this.mContext.sendBroadcast(intent);
                            }
                        });
                        taskLayerSettingDialog.bindConfig(config);
                    }
                });
                imageView.setSelected(config.isSelect());
                name.setText(config.getTaskName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: the tapped row toggles, and every other row is
                        // cleared. For example, with row 2 selected, tapping row 0 selects row 0
                        // and clears row 2, and tapping row 0 again leaves no row selected.
                        for (int i = 0; i < getDatas().size(); i++) {
                            if (i == position) {
                                config.setSelect(!config.isSelect());
                            } else {
                                getDatas().get(i).setSelect(false);
                            }
                        }
                        notifyDataSetChanged();
                        // selectedNames is rebuilt from the tapped row alone, so it holds either
                        // that row or nothing.
                        if (config.isSelect()) {
                            selectedNames.clear();
                            selectedNames.add(toTaskNameBean(config));
                        } else {
                            selectedNames.clear();
                        }
                    }
                });

            }
        };
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the listener set on tv_right further down in init, so both buttons
                // share one confirm path.
                tv_right.callOnClick();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layerRecycler.setAdapter(layerAdapter);
        layerRecycler.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        List<TaskBiz> tasks = new ArrayList<TaskBiz>();
        // A failed load only toasts. The loop below then works on whatever tasks holds, possibly
        // nothing.
        boolean b = TaskDao.getInstance(mContext).getAllBizs(tasks, errorBuffer);
        if (!b) {
            Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
        }
        List<TaskBiz> showTasks = new ArrayList<>();
        for (TaskBiz taskBiz : tasks) {
            if ("1".equals(taskBiz.getId())) {
                if ("0".equals("" + taskBiz.getNumAll())) {
                    continue;
                } else {
                    showTasks.add(taskBiz);
                }
            } else {
                showTasks.add(taskBiz);
            }
        }
        // Only the first load sorts, using BizRootComparator, before rows are built.
        Collections.sort(showTasks, new BizRootComparator());
        // With no tasks, populateTasks is skipped and layerConfigs stays the empty list created at
        // the top of init.
        if (showTasks.size() != 0) {
            populateTasks(showTasks);
        }
        //加入二级配置
        List<LownerConfigInfo> list = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if(CollectionUtil.isNotEmpty(list)){
            populateLowerConfigs(list);
        }
        // Restores the saved choice. The stored JSON is the selectedNames list written by the
        // confirm listener, and every row whose task name equals a stored name is selected and
        // added to selectedNames.
        String json = SharedPrefrencesUtil.getJsonBeen(mContext, "task_layer_filename", "task_layer_key", "");
        if (json != null && !json.equals("")) {
            List<TaskNameBean> taskNameBeans = JSON.parseArray(json, TaskNameBean.class);
            //遍历所有的 layerconfig,将已选的选上
            if (taskNameBeans != null && layerConfigs != null) {
                for (int i = 0; i < layerConfigs.size(); i++) {
                    final TaskLayerConfig taskLayerConfig = layerConfigs.get(i);
                    for (int j = 0; j < taskNameBeans.size(); j++) {
                        TaskNameBean taskNameBean = taskNameBeans.get(j);
                        if (taskLayerConfig.getTaskName().equals(taskNameBean.getTaskName())) {
                            //是选中的
                            taskLayerConfig.setSelect(true);
                            selectedNames.add(toTaskNameBean(taskLayerConfig));
                            // Stops at the first matching stored name, so a row is added to
                            // selectedNames at most once.
                            break;
                        }
                    }
                }
            }
        }
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs at least one selected layer. Otherwise it toasts and keeps the
                // screen open.
                if (selectedNames != null && selectedNames.size() != 0) {
                    //保存选中的图层
                    SharedPrefrencesUtil.saveBeen(mContext, "task_layer_filename", "task_layer_key", selectedNames);
                    Intent intent = new Intent("new.msg");
                    intent.putExtra("TASK_LAYER_RECIVER_STR", 95271);
                    mContext.sendBroadcast(intent);
                    finish();
                } else {
                    Toast.makeText(mContext, "请选择参考图层！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The list is handed to the adapter only after the rows are built and the saved selection
        // is restored.
        layerAdapter.setDatas(layerConfigs);
    }

    /**
     * Set by populateTasks before it clears the list, and read by populateLowerConfigs to
     * re-select a second-level row. populateLowerConfigs must therefore run after populateTasks on
     * each rebuild.
     */
    TaskLayerConfig selectedConfig = null;
    private void populateTasks(List<TaskBiz> showTasks) {
        selectedConfig = null;
        if (layerConfigs != null) {
            for (int i = 0; i < layerConfigs.size(); i++) {
                final TaskLayerConfig taskLayerConfig = layerConfigs.get(i);
                if (taskLayerConfig.isSelect()) {
                    // If several rows are selected, the last one in list order is kept.
                    selectedConfig = taskLayerConfig;
                }
            }
        }
        // Cleared only after the selected row has been captured. Rows are rebuilt as new objects,
        // so any other in-memory state on the old rows is lost.
        layerConfigs.clear();
        for (TaskBiz taskBiz : showTasks) {
            TaskLayerConfig taskLayerConfig = new TaskLayerConfig();
            taskLayerConfig.setTaskName(taskBiz.getName());
            taskLayerConfig.setTaskId(taskBiz.getId());
            taskLayerConfig.setTaskType(taskBiz.getType());
            // Fills the layer settings for the name, id and type set just above. Its result is not
            // checked, so a failed load leaves the row with those three fields only.
            TaskDao.getInstance(mContext).loadTaskLayerConfig(taskLayerConfig, errorBuffer);
            if (selectedConfig != null && selectedConfig.getTaskName().equals(taskLayerConfig.getTaskName())) {
                taskLayerConfig.setSelect(true);
            }
            layerConfigs.add(taskLayerConfig);
        }
    }

    private void populateLowerConfigs(List<LownerConfigInfo> list){
        for (LownerConfigInfo info : list){
            // A second-level config becomes a row only when its local db path is non-empty, that
            // file exists, and isShow is 0.
            if (!TextUtils.isEmpty(info.locaDbpath)) {
                File f = new File(info.locaDbpath);
                if (f.exists()) {//判断是否下载了任务数据
                    if (info.isShow == 0) {
                        TaskLayerConfig taskLayerConfig = new TaskLayerConfig();
                        taskLayerConfig.setTaskName(info.configTaskName);
                        taskLayerConfig.setTaskId(info.lowerId);
                        // Second-level rows always get task type 2, whatever the config holds.
                        taskLayerConfig.setTaskType(2);
                        TaskDao.getInstance(mContext).loadTaskLayerConfig(taskLayerConfig, errorBuffer);
                        if (selectedConfig != null && selectedConfig.getTaskName().equals(taskLayerConfig.getTaskName())) {
                            taskLayerConfig.setSelect(true);
                        }
                        layerConfigs.add(taskLayerConfig);
                    }
                }
            }
        }
    }

    /**
     * Returns null for null input. Otherwise it copies the selection flag, name, id and type into
     * a bean that can be saved as JSON.
     */
    private TaskNameBean toTaskNameBean(TaskLayerConfig taskLayerConfig) {
        if (taskLayerConfig != null) {
            return new TaskNameBean(taskLayerConfig.isSelect(), taskLayerConfig.getTaskName(), taskLayerConfig.getTaskId(), taskLayerConfig.getTaskType());
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_layer_chose);
        init();
    }
}
