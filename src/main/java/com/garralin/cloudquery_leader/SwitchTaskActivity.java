/*
 * Shows the user's tasks from the local mission database in a list, and a tap returns that task's
 * code and name to the caller, then closes the screen. onCreate reads the caller's request code,
 * finds the list view, and only then loads the data, because initData attaches the adapter and tap
 * handler to that view. The result goes back through a broadcast on API 21 and below, or through
 * setResult on newer systems.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import app.db.MissionDbManager2;
import app.widget.TaskAdapter;

import java.util.ArrayList;
import java.util.List;

public class SwitchTaskActivity extends BaseActivity {

    private ListView taskListView;
    private TaskAdapter adapter;
    private List<Task> tasks = new ArrayList<>();
    private StringBuffer errorBuffer = new StringBuffer();
    /**
     * Taken from the "request_code" extra, or -1 when the extra is absent. It is only echoed back
     * in the broadcast result.
     */
    private int requestCode;


    private void initData() {
        // getTaskListFromDb fills tasks and reports failure through its return value and
        // errorBuffer. When the manager is null or the query fails, only a toast appears, and the
        // list gets no adapter or tap handler.
        if (MissionDbManager2.getInstance(mContext) == null || !MissionDbManager2.getInstance(mContext).getTaskListFromDb(true, tasks, errorBuffer)) {
            ToastUtil.showMsg(mContext, "获取我的任务数据失败：" + errorBuffer);
        } else {
            adapter = new TaskAdapter(tasks);
            taskListView.setAdapter(adapter);
            taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 低版本系统通过广播返回选择结果
                    if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP)
                    {
                        Intent intent = new Intent();
                        intent.setAction("com.leader.activity_for_result");
                        Bundle bundle = new Bundle();
                        // position indexes tasks directly because the adapter was built from this
                        // same list.
                        bundle.putString("taskcode", tasks.get(position).getCode());
                        bundle.putString("taskname", tasks.get(position).getName());
                        intent.putExtras(bundle);
                        // The result code and request code travel inside the broadcast, because no
                        // onActivityResult call carries them on this path.
                        intent.putExtra("result_code", Activity.RESULT_OK);
                        intent.putExtra("request_code", requestCode);
                        sendBroadcast(intent);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("taskcode", tasks.get(position).getCode());
                        bundle.putString("taskname", tasks.get(position).getName());
                        intent.putExtras(bundle);
                        // The caller sees this result in onActivityResult only if it started the
                        // screen for a result.
                        setResult(Activity.RESULT_OK, intent);
                    }
                    // Both paths close the screen after one tap, so a task is chosen once per
                    // launch.
                    finish();
                }
            });
        }
    }

    private void initView() {
        setTitle("请选择导出任务");
        taskListView = (ListView) findViewById(R.id.activity_switchtask_lv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_task);
        Intent intent = getIntent();
        this.requestCode = intent.getIntExtra("request_code",-1);
        initView();
        initData();
    }
}
