/*
 * Shows the loading screen for one business, whose id arrives as the "bizid" extra set by
 * activityStart. onCreate finds the views, then attaches listeners, then loads the TaskBiz record
 * from TaskDao to set the title. The chosen segment index and the select-all flag live in fields.
 * Each click changes a field and then calls a refresh method that copies it onto its view, so
 * fields and views stay in step.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.view.SegmentControl;

import app.db2.TaskDao;

public class DailyTaskBizLoadActivity extends BaseActivity {

    /**
     * Extra key written by activityStart and read in onCreate; both must use this same constant or
     * mBizId arrives null.
     */
    private static final String EXTRA_BIZID = "bizid";

    private String mBizId;
    /**
     * Index of the selected segment; only 0 gives the load button its first label, any other index
     * gives the second.
     */
    private int mSelIndex = 0;
    /**
     * Select-all toggle state, mirrored onto selAllView's selected state by refreshSelAllView.
     */
    private boolean mIsSelAll = false;

    private SegmentControl segmentControl;
    private RecyclerView recyclerView;
    private View selAllView;
    private Button btn_load;

    /**
     * Error buffer handed to TaskDao calls; nothing in this class reads it afterwards.
     */
    private StringBuffer strErr = new StringBuffer();

    public static void activityStart(Activity activity, String bizId) {
        Intent intent = new Intent(activity, DailyTaskBizLoadActivity.class);
        intent.putExtra(EXTRA_BIZID, bizId);
        activity.startActivity(intent);
    }

    private void initClick() {
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int clickIndex) {
                // Tapping the segment that is already selected changes nothing, so the label is
                // not refreshed needlessly.
                if (clickIndex == mSelIndex) {
                    return;
                }
                mSelIndex = clickIndex;
                refreshLoadBtn();
            }
        });

        selAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
            }
        });

        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initData() {
        // A missing record or a record without a name leaves the title as an empty string rather
        // than null.
        TaskBiz taskBiz = TaskDao.getInstance(mContext).getTaskBiz(mBizId,strErr);

        String title = "";
        if(taskBiz != null && taskBiz.getName() != null){
            title = taskBiz.getName();
        }
        setTitle(title);
    }

    private void initView() {
        segmentControl = findViewById(R.id.activity_taskload_biz_segcontrol);
        recyclerView = findViewById(R.id.activity_taskload_biz_recyclerview);
        selAllView = findViewById(R.id.activity_taskload_biz_selall);
        btn_load = findViewById(R.id.activity_taskload_biz_load_btn);

        // Pushes the initial field values into the views; resetting mIsSelAll first keeps
        // selAllView unselected to match.
        segmentControl.setSelectedIndex(mSelIndex);
        mIsSelAll = false;
        refreshSelAllView();
        refreshLoadBtn();
    }

    private void refreshLoadBtn() {
        btn_load.setText(mSelIndex == 0 ? "加载" : "重新加载");
    }

    private void refreshSelAllView() {
        selAllView.setSelected(mIsSelAll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task_biz_load);

        mBizId = getIntent().getStringExtra(EXTRA_BIZID);

        // initView must come first because initClick and the refresh methods use the view fields
        // it fills; mBizId is read before initData queries by it.
        initView();
        initClick();
        initData();
    }
}
