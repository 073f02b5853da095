/*
 * Shows the project list for one task business. setData stores the business and an optional state,
 * then loads that business's projects from TaskDao into prjList. filterPrjData then copies the
 * projects that pass the getTbNum, state and name-key tests into filterPrjList, sorted by assign
 * time, for the RecyclerView adapter. The sort toggle, the search button, the clear action and the
 * state popup all rerun filterPrjData with the current sort, state and trimmed key. Two
 * non-exported receivers are registered when the UI is built and removed in destroyLayout; they
 * reload the list when their bizid extra matches the shown business. The layout must exist before
 * setData, since setData writes to its views and initUI resets currentState.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import app.db2.TaskDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class DailyTaskPrjListMgr extends BaseLayout {

    private View view_add, view_upload;
    private ViewGroup mDailyTaskPrjListLayout;
    private TextView tv_sort_time,tv_title,tv_search,tv_filter;
    private GwEditText et_searchkey;
    private View view_sort_time,view_filter,backView;
    private ImageView iv_sort_time, iv_filter;
    private RecyclerView recyclerView;
    private List<TaskPrj> prjList;
    /**
     * This same list instance is cleared and refilled rather than replaced; the adapter is built
     * on it, and item-click positions index into it.
     */
    private List<TaskPrj> filterPrjList = new ArrayList<>();//筛选后的项目列表
    private TaskBiz mTaskBiz;
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;//默认排序方式（降序）
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    private TaskUploadedReceiver mUploadBroadcastReceiver;
    private TaskChangeReceiver mAddBroadcastReceiver;
    /**
     * Passed to the DAO on every load and logged when a load reports failure.
     */
    private StringBuffer strErr = new StringBuffer();
    private TaskPrjAdapter prjAdapter;
    /**
     * null means no state filter; initUI resets it to null and setData sets it afterwards.
     */
    private TaskState currentState;//当前任务状态
    private List<TaskState> stateList = new ArrayList<>();//任务状态列表（筛选时使用）

    public DailyTaskPrjListMgr(Context mContext, ViewGroup mUiContainer, MgrRegistry mMgrs) {
        super(mContext, mUiContainer, mMgrs);
    }

    @Override
    protected void addLayout() {
        // If the layout is not yet in the container, it is built once through initUI and attached
        // full size; otherwise it was only hidden and is made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskPrjListLayout)) {
            if (null == mDailyTaskPrjListLayout) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskPrjListLayout, lp);
        } else {
            mDailyTaskPrjListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Teardown runs before the base class handles back, so receivers are unregistered and the
        // list state is reset.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // After this the view, prjList and adapter are null, so showLayout and then setData must
        // run again before getPrjData or filterPrjData; the sort returns to descending.
        if (null != mDailyTaskPrjListLayout) {
            mUiContainer.removeView(mDailyTaskPrjListLayout);
            mDailyTaskPrjListLayout = null;
        }
        unregistBroadcast();
        mTaskBiz = null;
        prjList = null;
        prjAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState = null;
        // initStateData recreates this list on the next initUI, which tolerates the null.
        stateList = null;
    }

    public void getPrjData() {
        // The DAO is handed prjList to fill for the business id. On a false result strErr is
        // logged and filterPrjList is not rebuilt, so it stays as before (empty when coming from
        // setData).
        if(!TaskDao.getInstance(mContext).getPrjsByBizIdFromDb(mTaskBiz.getId(),prjList,strErr)){
            Log.e("haha","getPrjData: "+strErr);
            return;
        }
        // A reload always uses an empty key, even if the search box still holds text.
        filterPrjData(timeSortType,currentState,"");

    }

    @Override
    public void hiddenLayout() {

        if (null != mDailyTaskPrjListLayout) {
            mDailyTaskPrjListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskPrjListLayout != null && mDailyTaskPrjListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Requires initUI to have run, because tv_title, view_add and recyclerView are used. When
     * taskState is given and stateList is non-empty, entries are selected by matching state code
     * only, and the filter label turns orange.
     */
    public void setData(TaskBiz mTaskBiz, TaskState taskState) {
        this.mTaskBiz = mTaskBiz;
        this.currentState = taskState;
        tv_title.setText(StringUtil.getString(mTaskBiz.getName(),""));
        if(currentState != null && CollectionUtil.isNotEmpty(stateList)){
            for (TaskState state : stateList) {
                if(state.getState() == currentState.getState()){
                    state.setSel(true);
                }else{
                    state.setSel(false);
                }
            }
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
        }
        // The add button is shown only when the business allows adding projects.
        view_add.setVisibility(mTaskBiz.canAddPrj() ? View.VISIBLE : View.GONE);
        // Both lists are cleared in place rather than reassigned, so the adapter built on
        // filterPrjList keeps the instance that filterPrjData refills.
        if (null == prjList) {
            prjList = new ArrayList<TaskPrj>();
        } else {
            prjList.clear();
        }
        if (null == filterPrjList) {
            filterPrjList = new ArrayList<TaskPrj>();
        } else {
            filterPrjList.clear();
        }
        // The adapter is made once per layout lifetime; destroyLayout nulls it, so a rebuilt
        // RecyclerView gets a fresh adapter.
        if (null == prjAdapter) {
            //初始化
            prjAdapter = new TaskPrjAdapter(filterPrjList);
            //绑定事件监听
            prjAdapter.setOnItemClickListener(new TaskPrjAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {//图斑
                    hiddenLayout();
                    mUiMgr.getDailyTaskTbList().showLayout();
                    // position indexes filterPrjList, the filtered and sorted list the adapter
                    // shows, not prjList.
                    mUiMgr.getDailyTaskTbList().setData(DailyTaskPrjListMgr.this.mTaskBiz, filterPrjList.get(position),new FilterBean());
                }

                @Override
                public void onItemProInfoClick(int position) {
                }
            });
            recyclerView.setAdapter(prjAdapter);
        }else{
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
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

    /**
     * Builds the view tree and its wiring once per layout lifetime. initStateData here sets
     * currentState to null, which is why setData must run after showLayout.
     */
    private void initUI(){
        mDailyTaskPrjListLayout = (ViewGroup) mInflater.inflate(R.layout.daily_task_prj_list_layout, null);
        backView = (View) mDailyTaskPrjListLayout.findViewById(R.id.title_back);
        tv_title = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.title_tv);
        et_searchkey = (GwEditText) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_et_key);
        tv_search = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_tv_search);
        view_sort_time = (View) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time);
        tv_sort_time = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_tv);
        iv_sort_time = (ImageView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_iv);
        view_filter = (View) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter);
        iv_filter = (ImageView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter_iv);
        tv_filter = (TextView) mDailyTaskPrjListLayout.findViewById(R.id.tv_filter);
        recyclerView = (RecyclerView) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        view_add = (View) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_bottom_add);
        view_upload = (View) mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_bottom_upload);
        refreshTimeSortView();
        initClick();
        initStateData();
        initBroadcast();
    }

    /**
     * Desc shows the drop icon, Asc the rise icon, and any other SortType the neutral sort icon.
     */
    private void refreshTimeSortView(){
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }
    private void initClick(){
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchByName();
            }
        });
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the box reruns the search with the now-empty key, so name filtering is
                // lifted.
                searchByName();
            }
        });
        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTimeSortType();
            }
        });
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected look of the filter icon is undone in the popup's dismiss listener.
                iv_filter.setSelected(true);
                showFilterPopWindow(view_filter);
            }
        });
        view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new project gets a random UUID, the current business id and the user id before
                // the add screen is opened with it.
                TaskPrj newTaskPrj = new TaskPrj();
                newTaskPrj.setId(UUID.randomUUID().toString());
                newTaskPrj.setBizId(mTaskBiz.getId());
                newTaskPrj.setUserid(mApp.getUserID());
                newTaskPrj.setOri(1);
                mUiMgr.getDailyTaskPrjAdd().showLayout(newTaskPrj);

            }
        });
        view_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires mContext to be MainActivity. The value 14 is sent both as the
                // request_code extra and as the activity request code.
                Intent intent = new Intent(mContext, TaskUploadActivity.class);
                intent.putExtra("request_code",14);
                intent.putExtra("bizId",mTaskBiz.getId());
                ((MainActivity)mContext).startActivityForResult(intent,14);
            }
        });

    }

    /**
     * Only Desc and Asc flip into each other; any other SortType is left unchanged. Example: Desc
     * becomes Asc, the icon switches to rise, and the list is re-sorted in ascending string order.
     */
    private void changeTimeSortType(){
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }
        refreshTimeSortView();
        filterPrjData(timeSortType,currentState,et_searchkey.getText().toString().trim());
    }
    /**
     * Rebuilds filterPrjList from prjList, which must be non-null, as must prjAdapter. A project
     * is dropped when getTbNum() is 0, or when a state other than 9 is chosen and the project's
     * state differs, or when key is non-empty and the name does not contain it (case-sensitive
     * substring). Example: state 1 with key "A" keeps only projects in state 1 with nonzero
     * getTbNum whose name contains "A".
     */
    private void filterPrjData(final SortType sortType,TaskState state,String key){
        filterPrjList.clear();
        for (TaskPrj prj : prjList) {
            if(prj.getTbNum() == 0){
                continue;
            }
            //筛选状态（9 表示全部）
            if (state != null && state.getState() != 9 && state.getState() != prj.getState()) {
                continue;
            }
            //根据关键字筛选
            if (!TextUtils.isEmpty(key) && !prj.getPrjName().contains(key)) {
                continue;
            }
            filterPrjList.add(prj);
        }
        // Assign times are compared as strings, and Desc reverses the order. Example: "B" and "A"
        // give A then B in Asc, and B then A in Desc. If StringUtil returns the empty default,
        // such projects sort first in Asc and last in Desc.
        Collections.sort(filterPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                String strO1 =StringUtil.getString(o1.getAssignTime(),"");
                String strO2 = StringUtil.getString(o2.getAssignTime(),"");
                if (sortType == SortType.Desc) {
                    return strO2.compareTo(strO1);
                } else {
                    return strO1.compareTo(strO2);
                }
            }
        });
        prjAdapter.notifyDataSetChanged();
    }
    /**
     * Entry 9 is the all-states choice, which filterPrjData treats as no state filter. Codes 0, 1
     * and 2 take their labels from TaskPrj.getStateStr. No entry starts selected, and currentState
     * is cleared.
     */
    private void initStateData(){
        if (stateList == null) {
            stateList = new ArrayList<TaskState>();
        } else {
            stateList.clear();
        }
        TaskState allState = new TaskState(9, "全部", false);
        stateList.add(allState);
        TaskState wprState = new TaskState();
        wprState.setState(0);
        wprState.setStrState(TaskPrj.getStateStr(wprState.getState()));
        stateList.add(wprState);
        TaskState pprState = new TaskState();
        pprState.setState(1);
        pprState.setStrState(TaskPrj.getStateStr(pprState.getState()));
        stateList.add(pprState);
        TaskState uprState = new TaskState();
        uprState.setState(2);
        uprState.setStrState(TaskPrj.getStateStr(uprState.getState()));
        stateList.add(uprState);
        currentState = null;
    }
    /**
     * A new popup and adapter are built on each open over the shared stateList, so selections
     * carry over between opens.
     */
    private void showFilterPopWindow(View anchor) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView rvState = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        rvState.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        TaskPrjStateAdapter adapterState = new TaskPrjStateAdapter(stateList);
        adapterState.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点到了当前项
                if (stateList.get(position).isSel()) {
                } else {
                    for (TaskState state : stateList) {
                        state.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    adapterState.notifyDataSetChanged();
                    currentState = stateList.get(position);
                    filterPrjData(timeSortType,currentState,et_searchkey.getText().toString().trim());
                }
                // In both cases the popup closes 50 ms later through a Handler bound to the
                // calling thread's looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50);
            }
        });
        rvState.setAdapter(adapterState);
        // Taps on the full-screen content outside its child views close the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // A background drawable together with focusable lets outside touches and the back key
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,anchor);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                for (TaskState state : stateList) {
                    if (state.isSel()) {
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        break;
                    }
                }
            }
        });
    }
    private void searchByName(){
        filterPrjData(timeSortType,currentState,et_searchkey.getText().toString().trim());
    }
    /**
     * Each receiver is registered once and not exported, so only this app's broadcasts reach it.
     * unregistBroadcast must pair with this call so mContext does not keep the receiver.
     */
    private void initBroadcast(){
        if (null == mUploadBroadcastReceiver) {
            mUploadBroadcastReceiver = new TaskUploadedReceiver();
            ContextCompat.registerReceiver(mContext, mUploadBroadcastReceiver, new IntentFilter("task.uploaded"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (null == mAddBroadcastReceiver) {
            mAddBroadcastReceiver = new TaskChangeReceiver();
            ContextCompat.registerReceiver(mContext, mAddBroadcastReceiver, new IntentFilter("task.change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }
    private void unregistBroadcast(){
        if (null != mUploadBroadcastReceiver) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (null != mAddBroadcastReceiver) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
    }
    /**
     * Reloads from the database and refilters with the current sort and state; the key becomes
     * empty.
     */
    public void refreshData(){
        getPrjData();
    }

    class TaskChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the bizid extra names the business being shown. A missing extra,
            // no business yet, or a null id is ignored.
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null) {
                if (mTaskBiz.getId().equals(bizid)) {
                    refreshData();
                }
            }
        }
    }
    class TaskUploadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same bizid match as the change receiver, triggered by the task.uploaded broadcast.
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null && mTaskBiz != null && mTaskBiz.getId() != null) {
                if (mTaskBiz.getId().equals(bizid)) {
                    refreshData();
                }
            }
        }
    }
}
