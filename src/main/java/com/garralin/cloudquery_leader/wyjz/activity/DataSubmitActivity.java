/*
 * Shows the tasks read from the database with the flag true and opens TaskSubmitActivity for the
 * tapped task. It passes the task's code as "taskcode" and its display name from
 * Common.getTaskShowName as "taskShowName". loadTasks runs in onCreate and again in every
 * onResume, so the list is rebuilt each time the screen returns, and twice on first start. The
 * activity adds itself to ActivityCollector on create and removes itself on destroy.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import app.adapter2.TaskSubmitAdapter;
import app.db.MissionDbManager2;

import java.util.ArrayList;
import java.util.List;

public class DataSubmitActivity extends Activity {
    private Context context;
    private SurveyApp surveyApp;
    private View backButton;
    private TextView titleView;
    private ListView submitListView;
    /**
     * Shared by the adapter and the click handler, so a row position indexes this list.
     */
    private List<Task> tasks = new ArrayList<>();
    private TaskSubmitAdapter adapter;
    private StringBuffer errorMsg = new StringBuffer();

    private void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(context, TaskSubmitActivity.class);
                intent.putExtra("taskcode", tasks.get(position).getCode());
                intent.putExtra("taskShowName", Common.getTaskShowName(tasks.get(position)));
                context.startActivity(intent);
            }
        });
    }

    /**
     * On failure it shows errorMsg in a toast and returns before building an adapter, leaving any
     * earlier adapter in place; on success each call builds a new TaskSubmitAdapter.
     */
    private void loadTasks(){
        if(MissionDbManager2.getInstance(context) == null
                || !MissionDbManager2.getInstance(context).getTaskListFromDb(true, tasks, errorMsg)){
            ToastUtil.showMsg(this, "获取任务数据失败：" + errorMsg.toString());
            return;
        }
        adapter = new TaskSubmitAdapter(tasks);
        submitListView.setAdapter(adapter);
    }

    private void initView(){
        backButton = findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_tv);
        submitListView = (ListView) findViewById(R.id.task_sumbit_lv);
        titleView.setText("成果提交");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_submit);
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) this.getApplication();

        // initView must run first, because bindListeners and loadTasks use the views it looks up.
        initView();
        bindListeners();
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadTasks();
    }
}
