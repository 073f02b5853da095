/*
 * Shows a full-screen list of task businesses loaded from the local task database. showLayout
 * builds and attaches the inflated layout through addLayout and initUI, then initData fills the
 * list the adapter was given and refreshes it. hiddenLayout only hides the view, while
 * backBtnClick removes it and drops the adapter, so the next showLayout rebuilds everything.
 * Returning from the stack reattaches the view without reloading data.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskLoadAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import app.db2.TaskDao;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskLoadMgr extends BaseLayout {

    private ViewGroup mDailyTaskLoadLayout;
    /**
     * Passed to the DAO; its text is shown as a toast when loading fails.
     */
    private StringBuffer strErr = new StringBuffer();

    private View backView;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private TaskLoadAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is refilled in place rather than replaced.
     */
    private List<BizRoot> bizList = new ArrayList<>();

    public DailyTaskLoadMgr(Context context, ViewGroup viewGroup, MgrRegistry centre) {
        super(context, viewGroup, centre);
    }

    private void initData(){
        List<TaskBiz> bizs = new ArrayList<>();
        // On failure the toast is shown and the list keeps its earlier contents.
        if(!TaskDao.getInstance(mContext).getAllBizs(bizs, strErr)){
            ToastUtil.showMsg(mContext,strErr.toString());
            return;
        }

        bizList.clear();
        for(TaskBiz biz:bizs) {
            // skip business "1" when it has no tasks
            if("1".equals(biz.getId()) && biz.getNumAll() == 0){
                continue;
            }
            bizList.add(biz);
        }
        // Needed because the list was changed in place behind the adapter.
        adapter.notifyDataSetChanged();
    }

    private void initRecycler() {
        // Starts the adapter empty; rows arrive only when initData runs.
        bizList.clear();
        adapter = new TaskLoadAdapter(bizList);
        // Both callbacks are empty, so taps on rows or child items do nothing.
        adapter.setOnItemClickListener(new TaskLoadAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
            @Override
            public void onChildItemClick(TaskBiz taskBiz, TaskPrj taskPrj) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initUI() {
        mDailyTaskLoadLayout = (ViewGroup) mInflater.inflate(R.layout.task_load_layout, null);
        backView = mDailyTaskLoadLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskLoadLayout.findViewById(R.id.title_tv);
        recyclerView = mDailyTaskLoadLayout.findViewById(R.id.task_load_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));

        tv_title.setText("任务数据加载");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Must run after recyclerView is looked up, since it sets the adapter on it.
        initRecycler();
    }

    @Override
    protected void addLayout() {
        // Builds the view only when it does not exist yet, and adds it with full width and height;
        // an attached view is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskLoadLayout)) {
            if (mDailyTaskLoadLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskLoadLayout, params);
        } else { // 位置固定，转至前台即可
            mDailyTaskLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tearing down first sets the layout to null, so a later showLayout inflates a fresh one.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (null != mDailyTaskLoadLayout) {
            mUiContainer.removeView(mDailyTaskLoadLayout);
            mDailyTaskLoadLayout = null;
        }
        bizList.clear();
        adapter = null;
    }

    @Override
    public void hiddenLayout() {
        if (null != mDailyTaskLoadLayout) {
            mDailyTaskLoadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Returns false after hiddenLayout sets GONE and after destroyLayout clears the layout.
        return null != mDailyTaskLoadLayout && View.VISIBLE == mDailyTaskLoadLayout.getVisibility();
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
        // Runs after addLayout because initData needs the adapter that initUI creates.
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Reattaches or shows the view but does not reload, so the earlier rows remain.
        addLayout();
    }
}
