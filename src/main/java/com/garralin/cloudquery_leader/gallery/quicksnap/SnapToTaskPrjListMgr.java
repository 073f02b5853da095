/*
 * Lists the task projects of one business type so the user can pick a target, then converts a
 * source record into a new task record under that project. One setData overload stores the source
 * (a cloud service root, a gallery image, or an existing project record with its gallery) and
 * loads projects from TaskDao into prjList. filterPrjData derives filterPrjList from prjList by
 * state, name and assign time, and the adapter displays that list. The confirm button takes the
 * first selected project, builds a new Gallery through Task2TaskUtil, links drone results when
 * online, saves the record and copies media, then closes this page and a SnapToTaskMgr page
 * beneath it. addLayout must inflate the view before setData is called, because setData writes the
 * title and sets the adapter.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import app.db2.TaskDao;
import app.ui.picker.TaskPrjBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page driven by the BaseLayout lifecycle: addLayout and showLayout build or reveal the view,
 * hiddenLayout hides it, and destroyLayout drops the view together with its data.
 */
public class SnapToTaskPrjListMgr extends BaseLayout {
    private ViewGroup mDailyTaskPrjListLayout;

    private View backView;
    private TextView tv_title;
    private TextView titleRightTv;
    private GwEditText et_searchkey;
    private TextView tv_search;

    private View view_sort_time;
    private TextView tv_sort_time;
    private ImageView iv_sort_time;

    private View view_filter;
    private ImageView iv_filter;

    private RecyclerView recyclerView;
    private TaskPrjBinder prjAdapter;

    private TaskBiz mTaskBiz;
    private List<TaskPrj> prjList;

    private TaskPrj orgTaskPrj;//记录下来源image对应的项目任务数据
    private Gallery gallery;//记录下来源image对应的项目数据
    private CloudServiceRoot serviceRoot;//记录下来源云服务数据
    /**
     * Projects currently displayed; setData gives this list to the adapter, and filterPrjData
     * clears and refills it in place rather than replacing it.
     */
    private List<TaskPrj> filterPrjList = new ArrayList<>();

    /**
     * State filter options built by initStateData; destroyLayout sets it to null, and
     * initStateData recreates it on the next initUI.
     */
    private List<TaskState> stateList = new ArrayList<>();

    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;//初始化赋值为倒序
    /**
     * Current assign-time order; changeTimeSortType toggles it and destroyLayout resets it to
     * Desc.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;
    /**
     * Null means no state filter is applied, which is distinct from choosing the 全部 option with
     * state 9.
     */
    private TaskState currentState;//当前选中状态

    /**
     * Shared buffer passed into the DAO and conversion calls; its text is what the failure toasts
     * show.
     */
    private StringBuffer strErr = new StringBuffer();
    public SnapToTaskPrjListMgr(Context context, ViewGroup container, MgrRegistry mgrRegistry) {
        super(context, container, mgrRegistry);
    }

    @Override
    protected void addLayout() {
        // Inflates and attaches the view the first time, or again after destroyLayout has set it
        // to null; if the view is already in the container it is only made visible, which undoes
        // hiddenLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskPrjListLayout)) {
            if (mDailyTaskPrjListLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskPrjListLayout, params);
        } else {
            mDailyTaskPrjListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down this page's view and data before the base class handles navigation back.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskPrjListLayout != null) {
            mUiContainer.removeView(mDailyTaskPrjListLayout);
            mDailyTaskPrjListLayout = null;
        }
        // Drops the loaded data so the next showing must go through setData again; filterPrjList
        // is not nulled here and is cleared by setData instead.
        mTaskBiz = null;
        prjList = null;
        prjAdapter = null;
        timeSortType = DEF_TIME_SORTTYPE;
        currentState=null;
        stateList = null;
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskPrjListLayout != null) {
            mDailyTaskPrjListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mDailyTaskPrjListLayout != null && mDailyTaskPrjListLayout.getVisibility() == View.VISIBLE;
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

    private void initUI() {
        // Inflated without a parent; addLayout supplies MATCH_PARENT params when it attaches the
        // view.
        mDailyTaskPrjListLayout = (ViewGroup) mInflater.inflate(R.layout.snap_to_task_prj_list_layout, null);
        backView = mDailyTaskPrjListLayout.findViewById(R.id.title_back);
        tv_title = mDailyTaskPrjListLayout.findViewById(R.id.title_tv);
        titleRightTv = mDailyTaskPrjListLayout.findViewById(R.id.title_right_tv);
        // The right-hand title text acts as the confirm button; its click runs the conversion set
        // up in initClick.
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");

        et_searchkey = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_et_key);
        tv_search = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_list_tv_search);
        view_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time);
        tv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_tv);
        iv_sort_time = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_sort_time_iv);
        view_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter);
        iv_filter = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_filter_iv);
        recyclerView = mDailyTaskPrjListLayout.findViewById(R.id.task_prj_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // Sets the sort icon to match timeSortType, which is Desc the first time the view is
        // built.
        refreshTimeSortView();
        initClick();

        // Builds the state options; currentState starts as null, so no state filter applies until
        // the user picks one.
        initStateData();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the first selected project in the adapter's data. Nothing happens if the
                // adapter or its data is missing, and a toast asks for a choice when no project is
                // selected.
                if (prjAdapter != null) {
                    List<TaskPrj> datas = prjAdapter.getDatas();
                    if (datas != null) {
                        TaskPrj taskPrj = null;
                        for (TaskPrj prj : datas) {
                            if (prj.isSelect()) {
                                taskPrj = prj;
                                break;
                            }
                        }
                        if (taskPrj != null) {
                            // The cloud source is checked first: only setData(CloudServiceRoot,
                            // ...) leaves serviceRoot non-null. This path saves only the converted
                            // record, with no drone or media copy, and returns whether the save
                            // succeeds or fails.
                            if(serviceRoot!=null){
                                Gallery galleryNew= Task2TaskUtil.cloudServiceRoot2TaskYbrw(taskPrj,serviceRoot,strErr);
                                if(galleryNew!=null){
                                    if (TaskDao.getInstance(mContext).saveAppTask(galleryNew, strErr)) {
                                        ToastUtil.showMsg(mContext, "成功!");
                                        backBtnClick();
                                        // backBtnClick has already removed this page, so the top
                                        // page is now the one beneath it; if that page is a
                                        // SnapToTaskMgr, it is closed too.
                                        BaseLayout topPage = mUiMgr.getTopPage();
                                        if(topPage!=null&&topPage instanceof SnapToTaskMgr){
                                            topPage.backBtnClick();
                                        }
                                    }else{
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                    }
                                }else{
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                }
                                return;
                            }

                            // Passed to copyAndSaveMedias to report whether copyDrone ran for this
                            // conversion.
                            boolean droneFlag = false;
                            // Image-based source: only a target whose bizId is "1" is converted;
                            // any other target returns without a message.
                            if(orgTaskPrj==null){
                                if(!"1".equals(taskPrj.getBizId())) {
                                    return;
                                }
                                Gallery galleryNew= Task2TaskUtil.gallery2TaskYbrw(taskPrj,gallery,strErr);
                                if (galleryNew == null) {
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                    return;
                                }
                                //网转离时 需要考虑关联媒体是否需要网转离（仅无人机）
                                if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                                    // Drone results are linked before the new record is saved, so
                                    // a failure here shows a toast and saves nothing. When the
                                    // user is not logged in online or has no network, this step is
                                    // skipped and droneFlag stays false.
                                    if (!copyDrone(gallery.getId(),galleryNew.getId(),strErr)) {
                                        ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + strErr.toString());
                                        return;
                                    }
                                    droneFlag = true;
                                }
                                // If the save fails here, the error text from strErr is shown.
                                if (TaskDao.getInstance(mContext).saveAppTask(galleryNew, strErr))
                                {
                                    //转换媒体数据
                                    if(!Task2TaskUtil.copyAndSaveMedias(gallery.getId(), galleryNew, droneFlag,strErr)){
                                        // Media are copied only after the record has been saved;
                                        // if the copy fails, the error is shown and the page stays
                                        // open.
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                        return;
                                    }

                                    ToastUtil.showMsg(mContext, "成功!");
                                    backBtnClick();
                                    BaseLayout topPage = mUiMgr.getTopPage();
                                    if(topPage!=null&&topPage instanceof SnapToTaskMgr){
                                        topPage.backBtnClick();
                                    }
                                }else{
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                }
                            }else{
                                // Existing-record source: only an orgTaskPrj whose id is "6" may
                                // convert, and only into a target whose bizId is "1". The record
                                // and the gallery are cast to TaskDczfPrj and TaskDczfTb, so they
                                // must be of those types.
                                if(!"6".equals(orgTaskPrj.getId())){
                                    ToastUtil.showMsg(mContext,"该两种类型目前不支持互转!");
                                    return;
                                }
                                if(!"1".equals(taskPrj.getBizId())) {
                                    return;
                                }
                                Gallery galleryNew= Task2TaskUtil.taskXmjg2TaskYbrw(taskPrj,(TaskDczfPrj) orgTaskPrj,(TaskDczfTb)gallery,strErr);
                                if (galleryNew == null) {
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                    return;
                                }
                                //网转离时 需要考虑关联媒体是否需要网转离（仅无人机）
                                if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                                    if (!copyDrone(gallery.getId(),galleryNew.getId(),strErr)) {
                                        ToastUtil.showMsg(mContext, "转换失败,无人机记录挂接失败:" + strErr.toString());
                                        return;
                                    }
                                    droneFlag = true;
                                }
                                // Follows the same save-then-copy-media sequence as the image
                                // path, with the gallery's id as the media source.
                                if (TaskDao.getInstance(mContext).saveAppTask(galleryNew, strErr))
                                {
                                    //转换媒体数据
                                    if(!Task2TaskUtil.copyAndSaveMedias(gallery.getId(), galleryNew, droneFlag,strErr)){
                                        ToastUtil.showMsg(mContext, strErr.toString());
                                        return;
                                    }

                                    ToastUtil.showMsg(mContext, "成功!");
                                    backBtnClick();
                                    BaseLayout topPage = mUiMgr.getTopPage();
                                    if(topPage!=null&&topPage instanceof SnapToTaskMgr){
                                        topPage.backBtnClick();
                                    }
                                }else{
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "请选择需要转成的任务类型！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });
        // Clearing the search box re-runs the filter with the now empty text, which shows every
        // project that passes the state filter.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the filter icon while the popup is open; the popup's dismiss listener
                // clears it again.
                iv_filter.setSelected(true);
                showFilterPopWindow(view_filter);
            }
        });
    }

    /**
     * 初始化状态数据
     */
    private void initStateData() {
        // stateList is null after destroyLayout, so it is recreated here; otherwise it is cleared
        // so that repeated calls do not duplicate the options.
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            stateList.clear();
        }
        TaskState stateAll = new TaskState(9, "全部", false);//全部状态特定值为9，根据该值可以拿到所有的任务
        stateList.add(stateAll);
        // The remaining options use states 0, 1 and 2, with labels from TaskPrj.getStateStr, and
        // none of them is selected.
        TaskState state0 = new TaskState();
        state0.setState(0);
        state0.setStrState(TaskPrj.getStateStr(state0.getState()));
        stateList.add(state0);
        TaskState state1 = new TaskState();
        state1.setState(1);
        state1.setStrState(TaskPrj.getStateStr(state1.getState()));
        stateList.add(state1);
        TaskState state2 = new TaskState();
        state2.setState(2);
        state2.setStrState(TaskPrj.getStateStr(state2.getState()));
        stateList.add(state2);
        // New options start with no selection, so the state filter is reset to match them.
        currentState=null;
    }

    /**
     * Shows a full-screen, focusable popup that lists stateList. A tap on its background closes
     * it, and so does a choice in the list.
     */
    private void showFilterPopWindow(View anchor) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.task_filter_state_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        final TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking an option that is not yet selected makes it the only selected one,
                // stores it in currentState and refilters with the current sort and search text;
                // picking the option that is already selected only closes the popup. For example,
                // with 全部 selected, tapping state 1 deselects 全部, selects 1 and shows only
                // projects in state 1.
                boolean isReLoad = !stateList.get(position).isSel();
                if (isReLoad) {
                    for (TaskState state : stateList) {
                        state.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    adapter.notifyDataSetChanged();

                    currentState = stateList.get(position);
                    filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
                    // Dismissal is posted 50 ms later on a Handler rather than done at once.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    }, 50);
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    }, 50);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, anchor);
        // Registered after the popup is shown; it resets the filter icon however the popup is
        // closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
            }
        });
    }

    /**
     * Toggles between Desc and Asc and leaves any other SortType unchanged, then updates the icon
     * and refilters with the current state and search text.
     */
    private void changeTimeSortType() {
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
        }
        refreshTimeSortView();
        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    private void refreshTimeSortView() {
        // Desc shows the drop icon, Asc shows the rise icon, and any other value shows the neutral
        // sort icon.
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

    private void searchByName() {
        filterPrjData(timeSortType, currentState, et_searchkey.getText().toString().trim());
    }

    /**
     * Rebuilds filterPrjList from prjList and notifies the adapter; it requires prjList and
     * prjAdapter, which setData creates. The currentState parameter hides the field of the same
     * name.
     */
    private void filterPrjData(final SortType sortType, TaskState currentState, String name) {
        filterPrjList.clear();
        int state = 0;
        if(currentState!=null){
            state = currentState.getState();
        }
        // Projects whose getTbNum is 0 are always left out. With no state chosen, only the name
        // filter applies; state 9 (全部) accepts every state, and otherwise the state must match
        // exactly. The name test is a plain substring match, and an empty name accepts every
        // project. For example, state 1 with name "A" keeps a project in state 1 named "BA" whose
        // tbNum is non-zero.
        for (TaskPrj prj : prjList) {
            if (prj.getTbNum() != 0) {
                if(currentState!=null){
                    if (state == 9 || prj.getState() == state) {
                        if (TextUtils.isEmpty(name) || prj.getPrjName().contains(name)) {
                            filterPrjList.add(prj);
                        }
                    }
                }else{
                    if (TextUtils.isEmpty(name) || prj.getPrjName().contains(name)) {
                        filterPrjList.add(prj);
                    }
                }

            }
        }
        // Orders projects by assign time compared as strings, with "" as the fallback from
        // StringUtil.getString. For example, with times "10" and "09", Desc puts "10" first
        // because "09".compareTo("10") is negative, while Asc puts "09" first.
        Collections.sort(filterPrjList, new Comparator<TaskPrj>() {
            @Override
            public int compare(TaskPrj o1, TaskPrj o2) {
                String time1 = StringUtil.getString(o1.getAssignTime(),"");
                String time2 = StringUtil.getString(o2.getAssignTime(),"");
                if (sortType == SortType.Desc) {
                    return time2.compareTo(time1);
                } else {
                    return time1.compareTo(time2);
                }
            }
        });
        prjAdapter.notifyDataSetChanged();
    }
    /**
     * Prepares conversion of an existing project record: it stores the record with its gallery and
     * clears serviceRoot, so the confirm click takes the record path. initUI must already have run
     * and taskBiz must be non-null. It empties both lists, creates the adapter over filterPrjList
     * when needed, and reloads the projects for taskBiz.
     */
    public void setData(TaskPrj orgTaskPrj,TaskBiz taskBiz, Gallery gallery) {
        this.orgTaskPrj = orgTaskPrj;
        this.serviceRoot = null;
        this.gallery = gallery;
        this.mTaskBiz = taskBiz;
        tv_title.setText(StringUtil.getString(taskBiz.getName(), ""));
        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }
        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }
        // The adapter is created once for each built view, with a select listener that does
        // nothing; later calls keep it and only notify it that the list was emptied.
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjBinder(); ;
            prjAdapter.setDatas(filterPrjList);
            prjAdapter.setOnSelectListener(new TaskPrjBinder.OnSelectListener() {
                @Override
                public void onSelect(int i) {
                }

            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }
    /**
     * Cloud source: serviceRoot is kept and orgTaskPrj is cleared, so the confirm click takes the
     * cloud conversion path; the list is prepared the same way as in the other overloads.
     */
    public void setData(CloudServiceRoot serviceRoot,TaskBiz taskBiz, Gallery gallery) {
        this.orgTaskPrj = null;
        this.serviceRoot = serviceRoot;
        this.gallery = gallery;
        this.mTaskBiz = taskBiz;
        tv_title.setText(StringUtil.getString(taskBiz.getName(), ""));
        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }
        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjBinder(); ;
            prjAdapter.setDatas(filterPrjList);
            prjAdapter.setOnSelectListener(new TaskPrjBinder.OnSelectListener() {
                @Override
                public void onSelect(int i) {
                }

            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }

    /**
     * Image-based source. serviceRoot is cleared so the cloud path is not taken.
     */
    public void setData(TaskBiz taskBiz, Gallery gallery) {
        this.orgTaskPrj = null;//基于图片文件转
        this.serviceRoot = null;
        this.gallery = gallery;
        this.mTaskBiz = taskBiz;
        tv_title.setText(StringUtil.getString(taskBiz.getName(), ""));
        if (prjList == null) {
            prjList = new ArrayList<>();
        } else {
            prjList.clear();
        }
        if (filterPrjList == null) {
            filterPrjList = new ArrayList<>();
        } else {
            filterPrjList.clear();
        }
        if (prjAdapter == null) {
            prjAdapter = new TaskPrjBinder(); ;
            prjAdapter.setDatas(filterPrjList);
            prjAdapter.setOnSelectListener(new TaskPrjBinder.OnSelectListener() {
                @Override
                public void onSelect(int i) {
                }

            });
            recyclerView.setAdapter(prjAdapter);
        } else {
            prjAdapter.notifyDataSetChanged();
        }
        getPrjData();
    }

    /**
     * Fills prjList with the projects of mTaskBiz from TaskDao, then refilters with the current
     * state and sort order.
     */
    public void getPrjData() {
        // On failure prjList stays empty and the error is logged and shown. The reload ignores any text
        // currently in the search box.
        if (TaskDao.getInstance(mContext).getPrjsByBizIdFromDb(mTaskBiz.getId(), prjList, strErr)) {
            filterPrjData(timeSortType, currentState, "");
        } else {
            Log.e("haha", "getPrjData: " + strErr);
            ToastUtil.showMsg(mContext, strErr.toString());
        }
    }

    /**
     * Returns true when the gallery has no drone media or its flight results were copied from
     * oldId to newId. Returns false when oldId is empty, the media cannot be loaded, or the copy
     * fails. The media are looked up by the id of the gallery field, which callers pass as oldId.
     */
    private boolean copyDrone(String oldId, String newId, StringBuffer strErr) {
        if (TextUtils.isEmpty(oldId)) {
            return false;
        }

        boolean hasDroneRecord = false;
        List<Media> medias = new ArrayList<>();
        // If loading the media fails, the method returns false.
        if (TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, strErr)) {
            for (Media media : medias) {
                // 媒体类型 4、5 为无人机记录
                if (media.getType() == 5
                        || media.getType() == 4) {
                    hasDroneRecord = true;
                    break;
                }
            }
        } else {
            return false;
        }

        // Without drone media there is nothing to link, and that counts as success.
        if (!hasDroneRecord) {
            return true;
        } else {
            return mApp.getSurveyLogic().copyFlyResults(oldId, newId, strErr);
        }
    }
}
