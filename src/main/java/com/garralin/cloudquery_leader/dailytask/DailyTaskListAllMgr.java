/*
 * Shows every daily-task business in a vertical list with a name filter, and opens the matching
 * detail screen when a row is tapped. showLayout attaches the view, building it on first use
 * through initUI, and then initData sets up the lists and adapter and loads rows from TaskDao.
 * searchByName filters bizList into showBizList, which the adapter holds by reference, so both
 * lists are changed in place and then followed by notifyDataSetChanged. destroyLayout nulls the
 * view, the lists and the adapter, so showLayout must run again before a search or a row tap can
 * work.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.TaskDao;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskHAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskListAllMgr extends BaseLayout {
    private ViewGroup mDailyTaskListAllLayout;
    private View backView;
    private TextView tv_title;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private RecyclerView recyclerView;
    private TaskHAdapter taskAdapter;
    private List<TaskBiz> bizList;
    /**
     * This list is handed to the adapter, so it is cleared and refilled rather than replaced while
     * the adapter is alive.
     */
    private List<TaskBiz> showBizList = new ArrayList<>();
    /**
     * Both DAO calls use this buffer to return their failure message, which is then shown in a
     * toast.
     */
    private StringBuffer strErr = new StringBuffer();
    public DailyTaskListAllMgr(Context context, ViewGroup uiContainer, MgrRegistry uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    /**
     * This relies on initData having created bizList and taskAdapter first. If the DAO call fails,
     * the toast is shown but the rebuild still goes ahead with whatever allBizList holds.
     */
    private void getAllBizData(){
        List<TaskBiz> allBizList = new ArrayList<>();
        if(!TaskDao.getInstance(mContext).getAllBizs(allBizList, strErr)) {
            ToastUtil.showMsg(mContext, strErr.toString());
        }
        bizList.clear();
        for(TaskBiz bizTmp:allBizList){
            // Only the business with id "1" is dropped, and only when its count is 0. The same id
            // with a count of 3 is kept, and any other id with a count of 0 is kept.
            if("1".equals(bizTmp.getId())&&bizTmp.getNumAll() == 0)
                continue;
            bizList.add(bizTmp);
        }
        showBizList.clear();
        showBizList.addAll(bizList);
        taskAdapter.notifyDataSetChanged();
    }

    private void initClick(){
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });

        // Clearing the box reruns the search, and an empty key restores the full list.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
    }

    /**
     * The lists must exist before the adapter is built on showBizList. The adapter is created once
     * until destroyLayout and attached to the recyclerView that initUI made in addLayout.
     */
    private void initData() {
        if(bizList == null){
            bizList = new ArrayList<>();
        }
        else {
            bizList.clear();
        }
        if(showBizList == null){
            showBizList = new ArrayList<>();
        }
        else {
            showBizList.clear();
        }
        if(taskAdapter == null){
            taskAdapter = new TaskHAdapter(showBizList);
            taskAdapter.setOnItemClickListener(new TaskHAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // This layout is hidden just before the next screen opens; a failed lookup
                    // below returns early and leaves it shown.
                    if(showBizList.get(position).getType() == 0){
                        // Type 0 opens the table screen with the first project of this business.
                        // If the lookup fails or returns no projects, a toast is shown and no
                        // broadcast is sent.
                        List<TaskPrj> tmpPrjlist = new ArrayList<>();
                        if(!TaskDao.getInstance(mContext).getPrjsByBizIdFromDb(showBizList.get(position).getId(), tmpPrjlist, strErr)) {
                            ToastUtil.showMsg(mContext, strErr.toString());
                            return;
                        }
                        if (CollectionUtil.isEmpty(tmpPrjlist)) {
                            ToastUtil.showMsg(mContext,"数据有问题");
                            return;
                        }

                        hiddenLayout();
                        mUiMgr.getDailyTaskTbList().showLayout();
                        mUiMgr.getDailyTaskTbList().setData(showBizList.get(position), tmpPrjlist.get(0), new FilterBean());

                    }else{
                        hiddenLayout();
                        mUiMgr.getDailyTaskPrjList().showLayout();
                        mUiMgr.getDailyTaskPrjList().setData(showBizList.get(position), null);
                    }
                    // The broadcast runs after navigation in either branch and carries the tapped
                    // business id.
                    Intent intent = new Intent("current.biz.change");
                    intent.putExtra("bizId", showBizList.get(position).getId());
                    mContext.sendBroadcast(intent);
                }
            });
            recyclerView.setAdapter(taskAdapter);
        }else{
            taskAdapter.notifyDataSetChanged();
        }
        //刷新数据
        getAllBizData();
    }

    private void initUI(){
        // The view is inflated without a parent, so addLayout supplies the full-size layout params
        // when attaching it.
        mDailyTaskListAllLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_list_all_layout, null);
        backView = mDailyTaskListAllLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskListAllLayout.findViewById(R.id.title_tv);
        et_searchkey = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_et_key);
        tv_search = mDailyTaskListAllLayout.findViewById(R.id.task_list_all_tv_search);
        recyclerView= mDailyTaskListAllLayout.findViewById(R.id.task_list_all_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));
        initClick();
        tv_title.setText("我的日常任务");
    }

    private void searchByName(){
        showBizList.clear();
        String key = et_searchkey.getText().toString().trim();
        // An empty or blank key copies every row. Otherwise a name matches on a case-sensitive
        // substring: key "ab" matches "xaby" but not "AB", and rows with no name never match.
        if(TextUtils.isEmpty(key)){
            showBizList.addAll(bizList);
        }else{
            for(TaskBiz bizTmp: bizList){
                if(TextUtils.isEmpty(bizTmp.getName())){
                    continue;
                }
                if(bizTmp.getName().contains(key)){
                    showBizList.add(bizTmp);
                }
            }
        }
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addLayout() {
        // A view that is already in the container is only made visible again. Otherwise the view
        // is built if needed and added to fill the container.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListAllLayout)) {
            if(mDailyTaskListAllLayout == null){
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListAllLayout, lp);
        }else{
            mDailyTaskListAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The view and data are dropped before the base class handles the back navigation.
        destroyLayout();
        super.backBtnClick();
    }
    @Override
    public void destroyLayout() {
        if(mDailyTaskListAllLayout!=null) {
            mUiContainer.removeView(mDailyTaskListAllLayout);
            mDailyTaskListAllLayout = null;
        }
        // From here on, searchByName and getAllBizData would hit these nulls until showLayout runs
        // initData again.
        bizList = null;
        showBizList = null;
        taskAdapter = null;
    }

    @Override
    public void hiddenLayout() {
        if(mDailyTaskListAllLayout!=null) {
            mDailyTaskListAllLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // This counts as visible only while the view exists and is not hidden by hiddenLayout.
        return mDailyTaskListAllLayout != null && mDailyTaskListAllLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        // Each call to showLayout reloads from the database and resets any search filter.
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the stack only re-attaches or reshows the view, keeping the loaded rows
        // and the current filter.
        addLayout();
    }
}
