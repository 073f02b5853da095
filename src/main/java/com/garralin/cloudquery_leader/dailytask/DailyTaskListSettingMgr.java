/*
 * Lets the user choose which business items (local TaskBiz entries and LownerConfigInfo config
 * tasks) appear in the drag grid, and in what order. Each item's position is stored by id in
 * shared preferences under SP_BIZ_SETTING. showLayout attaches the view, getBizsFromDb loads the
 * items and splits them into shown and hidden lists by their stored order, and initData binds the
 * adapters, so it must run after both. Without subgroups, hidden items sit in a plain add grid;
 * with subgroups, they sit in a searchable expandable list. Adding, deleting or dragging an item
 * rewrites the stored orders.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.adapter.GroupTaskSettingExpandAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizAddAdapter;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskBizDragAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.DragGridView;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.db2.TaskDao;

/**
 * 主界面-设置展示列表Mgr
 */
public class DailyTaskListSettingMgr extends BaseLayout {
    private ViewGroup mDailyTaskListSettingLayout;

    /**
     * Preference file whose keys are item ids and whose values are display positions; -1 means
     * hidden, and an id never saved reads as 999.
     */
    public static final String SP_BIZ_SETTING = "SP_BIZ_SETTING";

    /**
     * Every item in the current scope, sorted by order; fillBizRoots takes each group's contents
     * from this list.
     */
    private List<BizRoot> taskBizsTmp = new ArrayList<>();//所有业务获取
    /**
     * Items shown in the drag grid, in display order; saveSP writes each index back as that item's
     * stored order.
     */
    private List<BizRoot> mTaskBizList = new ArrayList<>();
    /**
     * Items whose stored order is negative; they are offered in the add grid only when there is no
     * group list.
     */
    private List<BizRoot> mTaskBizAddList = new ArrayList<>();
    /**
     * Receives the error text from TaskDao.getAllBizs so a failed load can be logged.
     */
    private StringBuffer strErr = new StringBuffer();

    //ui
    private View backView;
    private TextView tvTitle;
    private ImageView ivNew;
    private DragGridView mGridViewVisible;
    private GridView mGridViewInVisible;
    private View viewMoreWork;
    private ExpandableListView expandInvisible;
    private GwEditText moreSearch;

    private TaskBizAddAdapter mTaskBizAddAdapter;
    private TaskBizDragAdapter mTaskBizDragAdapter;
    private boolean hasNewTask;
    /**
     * Direct subgroups of taskGroup, each with its flattened bizRoots; when non-null, initData
     * shows the expandable list instead of the add grid.
     */
    private List<TaskGroup> taskGroupList;
    /**
     * Group passed to showLayout(TaskGroup); when it is null, getBizsFromDb uses all config tasks
     * plus all local items.
     */
    private TaskGroup taskGroup;
    private GroupTaskSettingExpandAdapter groupTaskMapExpandAdapter;

    public DailyTaskListSettingMgr(Context context, ViewGroup uiContainer, MgrRegistry uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        getBizsFromDb();
        initData();
    }

    /**
     * tvTitle is bound only once addLayout has inflated the view, so the title must be set after
     * addLayout; the group's name replaces the default title.
     */
    public void showLayout(TaskGroup taskGroup) {
        super.showLayout();
        this.taskGroup = taskGroup;
        addLayout();
        tvTitle.setText(taskGroup.name);
        getBizsFromDb();
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    public void hiddenLayout() {
        if (mDailyTaskListSettingLayout != null) {
            mDailyTaskListSettingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        if (mDailyTaskListSettingLayout != null) {
            mUiContainer.removeView(mDailyTaskListSettingLayout);
            mDailyTaskListSettingLayout = null;
        } else {
            return;
        }

        if (taskBizsTmp != null) {
            taskBizsTmp.clear();
        }
        if (mTaskBizList != null) {
            mTaskBizList.clear();
        }
        if (mTaskBizAddList != null) {
            mTaskBizAddList.clear();
        }
        mTaskBizDragAdapter = null;
        mTaskBizAddAdapter = null;
        hasNewTask = false;
        if (taskGroupList != null) {
            taskGroupList.clear();
        }
        taskGroupList = null;
        taskGroup = null;
        groupTaskMapExpandAdapter = null;
    }

    /**
     * 获取要展示的业务
     */
    private void getBizsFromDb() {
        // Builds taskBizsTmp for the current scope, overwrites each item's order with its stored
        // value, and splits the items into shown and hidden lists.
        taskBizsTmp.clear();
        ArrayList<TaskBiz> bizList = new ArrayList<>();
        // On failure the method returns before mTaskBizList and mTaskBizAddList are cleared, so
        // any lists from an earlier load stay in place.
        boolean success = TaskDao.getInstance(mContext).getAllBizs(bizList, strErr);
        if (!success) {
            Log.e("haha", "getBizsFromDb: " + strErr);
            ToastUtil.showMsgInCenterLong(mContext, "获取本地数据失败，请退出重试！");
            return;
        }
        List<LownerConfigInfo> lownerConfigInfoList = null;

        // With a group, only that group's config tasks load, and local TaskBiz items join only if
        // some direct subgroup id contains "empty"; the break keeps them from being added twice.
        if (taskGroup != null) {
            lownerConfigInfoList = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByClass(taskGroup);
            if (CollectionUtil.isNotEmpty(taskGroup.taskGroups)) {
                for (TaskGroup g : taskGroup.taskGroups) {
                    if (g.id.contains("empty")) {
                        taskBizsTmp.addAll(bizList);
                        break;
                    }
                }
            }
        } else {
            lownerConfigInfoList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
            taskBizsTmp.addAll(bizList);
        }

        // Config tasks go after the local items; the sort below orders the combined list by their
        // in-memory order.
        taskBizsTmp.addAll(lownerConfigInfoList);
        if (taskBizsTmp.size() <= 0) {
            return;
        }

        // Orders by difference, so o1 comes first when its order is lower; for example, orders 3
        // and 1 give 2 and put the second item first.
        Collections.sort(taskBizsTmp, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        mTaskBizList.clear();
        mTaskBizAddList.clear();
        for (BizRoot busiComp : taskBizsTmp) {
            String id = "";
            if (busiComp instanceof TaskBiz) {
                id = ((TaskBiz) busiComp).getId();
            } else if (busiComp instanceof LownerConfigInfo) {
                id = ((LownerConfigInfo) busiComp).lowerId;
            }
            // An unsaved id reads 999, so newly seen items go to the end of the shown list; for
            // example, saved orders 0 and 1 plus one new item give 0, 1, 999. A stored -1 sends
            // the item to the hidden list.
            int order = (int) SharedPrefrencesUtil.getData(mContext, SP_BIZ_SETTING, id, 999);
            busiComp.setOrder(order);
            if (order < 0) {
                mTaskBizAddList.add(busiComp);
            } else {
                mTaskBizList.add(busiComp);
            }
        }
        // Re-sorts the shown list by the stored orders so the grid matches the saved positions;
        // the hidden list keeps the order from the first sort.
        Collections.sort(mTaskBizList, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        // Each direct subgroup gets the items of all its leaf descendants; taskGroupList is
        // rebuilt only here, so without subgroups it keeps its prior value until destroyLayout
        // nulls it.
        if (taskGroup != null && CollectionUtil.isNotEmpty(taskGroup.taskGroups)) {
            taskGroupList = new ArrayList<>();
            for (TaskGroup g : taskGroup.taskGroups) {
                List<BizRoot> bizRoots = new ArrayList<>();
                fillBizRoots(bizRoots, g);
                g.bizRoots = bizRoots;
                taskGroupList.add(g);
            }
        }

    }

    /**
     * Recurses to the leaf groups and appends every match to one shared list, so a subgroup
     * collects the items of all its leaves. Since && binds tighter than ||, a leaf takes a config
     * task whose classId equals the leaf id; when the leaf id contains "empty", it also takes
     * config tasks with an empty classId and every local TaskBiz.
     */
    private void fillBizRoots(List<BizRoot> bizRoots, TaskGroup g) {
        if (CollectionUtil.isNotEmpty(g.taskGroups)) {
            for (int i = 0; i < g.taskGroups.size(); i++) {
                fillBizRoots(bizRoots, g.taskGroups.get(i));
            }
        } else {
            for (BizRoot bizRoot : taskBizsTmp) {
                if (bizRoot instanceof LownerConfigInfo && (g.id.equals(((LownerConfigInfo) bizRoot).classId) ||
                        TextUtils.isEmpty(((LownerConfigInfo) bizRoot).classId) && g.id.contains("empty")) ||
                        (bizRoot instanceof TaskBiz && g.id.contains("empty"))) {
                    bizRoots.add(bizRoot);
                }
            }

        }
    }

    /**
     * Adapters are created and wired once and only notified on later calls; the lists they wrap
     * are the same instances that getBizsFromDb clears and refills.
     */
    private void initData() {
        if (mTaskBizDragAdapter == null) {
            mTaskBizDragAdapter = new TaskBizDragAdapter(mTaskBizList);
            mTaskBizDragAdapter.setDragAdapterListener(new TaskBizDragAdapter.DragAdapterListener() {
                @Override
                public void onDel(int pos) {
                    // Refuses to hide the last shown item. Otherwise it stores -1, moves the item
                    // to the hidden grid (only in plain mode, where the add adapter exists), and
                    // in group mode marks the matching entry so the expandable list can redraw it
                    // as unselected.
                    if (mTaskBizList.size() > 1) {
                        mTaskBizList.get(pos).setOrder(-1);
                        String id = "";
                        if (mTaskBizList.get(pos) instanceof TaskBiz) {
                            id = ((TaskBiz) mTaskBizList.get(pos)).getId();
                        } else if (mTaskBizList.get(pos) instanceof LownerConfigInfo) {
                            id = ((LownerConfigInfo) mTaskBizList.get(pos)).lowerId;
                        }
                        SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, id, -1);
                        if (mTaskBizAddAdapter != null) {
                            mTaskBizAddList.add(mTaskBizList.get(pos));
                            mTaskBizAddAdapter.notifyDataSetChanged();
                        }
                        if (groupTaskMapExpandAdapter != null) {
                            // Stops at the first subgroup that holds the id, so only that entry is
                            // given order -1 here.
                            for (TaskGroup taskGroup : taskGroupList) {
                                if (CollectionUtil.isNotEmpty(taskGroup.bizRoots)) {
                                    boolean isInside = false;
                                    for (BizRoot bizRoot : taskGroup.bizRoots) {
                                        String tid = "";
                                        if (bizRoot instanceof TaskBiz) {
                                            tid = ((TaskBiz) bizRoot).getId();
                                        } else if (bizRoot instanceof LownerConfigInfo) {
                                            tid = ((LownerConfigInfo) bizRoot).lowerId;
                                        }
                                        if (id.equals(tid)) {
                                            isInside = true;
                                            bizRoot.setOrder(-1);
                                            break;
                                        }
                                    }
                                    if (isInside) {
                                        break;
                                    }
                                }
                            }
                            groupTaskMapExpandAdapter.notifyDataSetChanged();
                        }

                        // The item is removed only after the id lookups above have read
                        // mTaskBizList.get(pos); saveSP then renumbers the remaining items from 0.
                        mTaskBizList.remove(pos);
                        mTaskBizDragAdapter.notifyDataSetChanged();
                        saveSP();
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "最少保留一个展示项");
                    }
                }
            });
            mGridViewVisible.setAdapter(mTaskBizDragAdapter);

            //拖动监听,更新数据位置到SP
            mGridViewVisible.setOnChangeListener(new DragGridView.OnDragChangeListener() {
                @Override
                public void onPositionChanged(int starPos, int endPos) {
                    // Moves the dragged item from starPos to endPos by adjacent swaps, shifting
                    // the items between by one; for example, [A,B,C,D] dragged from 0 to 2 becomes
                    // [B,A,C,D], then [B,C,A,D], and set(2, A) leaves it unchanged.
                    BizRoot temp = mTaskBizList.get(starPos);
                    if (starPos < endPos) {
                        for (int i = starPos; i < endPos; i++) {
                            Collections.swap(mTaskBizList, i, i + 1);
                        }
                    } else if (starPos > endPos) {
                        for (int i = starPos; i > endPos; i--) {
                            Collections.swap(mTaskBizList, i, i - 1);
                        }
                    }
                    mTaskBizList.set(endPos, temp);
                    mTaskBizDragAdapter.notifyDataSetChanged();
                    //保存数据位置
                    saveSP();
                }
            });
        } else {
            mTaskBizDragAdapter.notifyDataSetChanged();
        }
        // In plain mode, hidden items go in the add grid; when subgroups exist, that grid is
        // hidden and the expandable list is shown.
        if (taskGroupList == null) {
            if (mTaskBizAddAdapter == null) {
                mTaskBizAddAdapter = new TaskBizAddAdapter(mTaskBizAddList);
                mTaskBizAddAdapter.setAddAdapterListener(new TaskBizAddAdapter.AddAdapterListener() {
                    @Override
                    public void onAdd(int pos) {
                        //保存数据位置
                        mTaskBizAddList.get(pos).setOrder(mTaskBizList.size());
                        mTaskBizList.add(mTaskBizAddList.get(pos));
                        //刷新展示区域adapter
                        mTaskBizDragAdapter.notifyDataSetChanged();
                        String id = "";
                        if (mTaskBizAddList.get(pos) instanceof TaskBiz) {
                            id = ((TaskBiz) mTaskBizAddList.get(pos)).getId();
                        } else if (mTaskBizAddList.get(pos) instanceof LownerConfigInfo) {
                            id = ((LownerConfigInfo) mTaskBizAddList.get(pos)).lowerId;
                        }
                        SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, id, mTaskBizAddList.get(pos).getOrder());

                        // The item leaves the hidden list only after its order and id have been
                        // read and saved.
                        mTaskBizAddList.remove(pos);
                        mTaskBizAddAdapter.notifyDataSetChanged();
                    }
                });
                mGridViewInVisible.setAdapter(mTaskBizAddAdapter);
            } else {
                mTaskBizAddAdapter.notifyDataSetChanged();
            }
        } else {
            // 更多工作
            mGridViewInVisible.setVisibility(View.GONE);
            viewMoreWork.setVisibility(View.VISIBLE);
            if (groupTaskMapExpandAdapter == null) {
                groupTaskMapExpandAdapter = new GroupTaskSettingExpandAdapter(mContext, taskGroupList);
                groupTaskMapExpandAdapter.setTaskItemClickListener(new GroupTaskSettingExpandAdapter.TaskItemClickListener() {
                    @Override
                    public void onClick(BizRoot bizRoot) {
                        // A click toggles the item: a negative order means it is hidden, so it is
                        // appended to the shown list; otherwise it is hidden unless it is the last
                        // one shown.
                        if (bizRoot.getOrder() < 0) {
                            //保存数据位置
                            bizRoot.setOrder(mTaskBizList.size());
                            mTaskBizList.add(bizRoot);
                            //刷新展示区域adapter
                            mTaskBizDragAdapter.notifyDataSetChanged();
                            String id = "";
                            if (bizRoot instanceof TaskBiz) {
                                id = ((TaskBiz) bizRoot).getId();
                            } else if (bizRoot instanceof LownerConfigInfo) {
                                id = ((LownerConfigInfo) bizRoot).lowerId;
                            }
                            SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, id, bizRoot.getOrder());
                            groupTaskMapExpandAdapter.notifyDataSetChanged();

                        } else {
                            if (mTaskBizList.size() > 1) {
                                String id = "";
                                if (bizRoot instanceof TaskBiz) {
                                    id = ((TaskBiz) bizRoot).getId();
                                } else if (bizRoot instanceof LownerConfigInfo) {
                                    id = ((LownerConfigInfo) bizRoot).lowerId;
                                }
                                bizRoot.setOrder(-1);
                                SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, id, -1);
                                // Finds the shown-list index by comparing ids rather than objects,
                                // then removes that entry and renumbers through saveSP.
                                int pos = 0;
                                for (int i = 0; i < mTaskBizList.size(); i++) {
                                    String tid = "";
                                    if (mTaskBizList.get(i) instanceof TaskBiz) {
                                        tid = ((TaskBiz) mTaskBizList.get(i)).getId();
                                    } else if (mTaskBizList.get(i) instanceof LownerConfigInfo) {
                                        tid = ((LownerConfigInfo) mTaskBizList.get(i)).lowerId;
                                    }
                                    if (id.equals(tid)) {
                                        pos = i;
                                        break;
                                    }
                                }
                                mTaskBizList.remove(pos);
                                mTaskBizDragAdapter.notifyDataSetChanged();
                                groupTaskMapExpandAdapter.notifyDataSetChanged();
                                saveSP();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "最少保留一个展示项");
                            }

                        }

                    }
                });
                expandInvisible.setAdapter(groupTaskMapExpandAdapter);
            } else {
                groupTaskMapExpandAdapter.notifyDataSetChanged();
            }
            // A lone subgroup is expanded at once so its items are visible without a tap.
            if (taskGroupList.size() == 1) {
                expandInvisible.expandGroup(0);
            }
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down this screen first, then runs the base back handling, then refreshes the daily
        // task list when it is still in the stack so it shows the new order.
        destroyLayout();
        super.backBtnClick();
        if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
            mUiMgr.getDailyTaskListMgr().refreshData();
        }
    }

    @Override
    protected boolean isVisible() {
        // True only when the view exists and is VISIBLE, so hiddenLayout's GONE reads as not
        // visible.
        if (mDailyTaskListSettingLayout != null && mDailyTaskListSettingLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    protected void addLayout() {
        // Inflates on first use and attaches the view full-size when the container lacks it;
        // otherwise it only makes the view visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskListSettingLayout)) {
            if (mDailyTaskListSettingLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskListSettingLayout, param);

        } else {
            mDailyTaskListSettingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化功能控件
     */
    private void initUI() {
        // Inflates the layout without a parent, since addLayout attaches it. The title starts as
        // "我的任务", which showLayout(TaskGroup) overrides, and both grids use three columns.
        mDailyTaskListSettingLayout = (ViewGroup) mInflater.inflate(
                R.layout.daily_task_list_setting_layout, null);
        backView = mDailyTaskListSettingLayout.findViewById(R.id.title_back);
        tvTitle = mDailyTaskListSettingLayout.findViewById(R.id.title_tv);
        tvTitle.setText("我的任务");
        ivNew = mDailyTaskListSettingLayout.findViewById(R.id.title_right_iv);
        ivNew.setVisibility(View.GONE);
        ivNew.setImageResource(R.drawable.icon_dczf_msg_gray);
        mGridViewVisible = mDailyTaskListSettingLayout.findViewById(
                R.id.grid_view_visible);
        mGridViewVisible.setNumColumns(3);
        mGridViewInVisible = mDailyTaskListSettingLayout.findViewById(
                R.id.grid_view_invisible);
        mGridViewInVisible.setNumColumns(3);
        viewMoreWork = mDailyTaskListSettingLayout.findViewById(R.id.view_more_work);

        expandInvisible = mDailyTaskListSettingLayout.findViewById(R.id.expand_invisible);
        moreSearch = mDailyTaskListSettingLayout.findViewById(R.id.et_more_work_search);
        initClick();

    }

    /**
     * 保存SP位置
     */
    private void saveSP() {
        // Renumbers the shown items 0 to n-1 in list order and stores each number; hidden items
        // keep -1. For example, after hiding B from [A,B,C], A is stored as 0 and C as 1.
        for (int i = 0; i < mTaskBizList.size(); i++) {
            mTaskBizList.get(i).setOrder(i);
            String id = "";
            if (mTaskBizList.get(i) instanceof TaskBiz) {
                id = ((TaskBiz) mTaskBizList.get(i)).getId();
            } else if (mTaskBizList.get(i) instanceof LownerConfigInfo) {
                id = ((LownerConfigInfo) mTaskBizList.get(i)).lowerId;
            }
            SharedPrefrencesUtil.saveData(mContext, SP_BIZ_SETTING, id, i);
        }
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        moreSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the filter on the whole current text.
                filterTaskGroup(s.toString());
            }
        });
    }

    /**
     * Does nothing in plain mode. An empty keyword restores the full group list. Otherwise it
     * builds copies of the subgroups that hold only items whose name contains the keyword
     * (case-sensitive substring), gives each copy a new bizRoots list so taskGroupList is
     * unchanged, and expands every copy.
     */
    private void filterTaskGroup(String keyWord) {
        if (taskGroupList == null || groupTaskMapExpandAdapter == null) {
            return;
        }
        if (TextUtils.isEmpty(keyWord)) {
            groupTaskMapExpandAdapter.setData(taskGroupList);
            groupTaskMapExpandAdapter.notifyDataSetChanged();
            if (taskGroupList.size() == 1) {
                expandInvisible.expandGroup(0);
            }
        } else {
            List<TaskGroup> list = new ArrayList<>();
            for (TaskGroup taskGroup : taskGroupList) {
                if (CollectionUtil.isNotEmpty(taskGroup.bizRoots)) {
                    for (BizRoot bizRoot : taskGroup.bizRoots) {
                        String tid = "";
                        if (bizRoot instanceof LownerConfigInfo) {
                            tid = ((LownerConfigInfo) bizRoot).configTaskName;
                        } else if (bizRoot instanceof TaskBiz) {
                            tid = ((TaskBiz) bizRoot).getName();
                        }
                        if (tid.contains(keyWord)) {
                            boolean isContains = false;
                            int tPos = -1;
                            for (int i = 0; i < list.size(); i++) {
                                // Looks up the copy already made for this subgroup by id, so all
                                // matches from one subgroup are gathered into a single copy.
                                if (list.get(i).id.equals(taskGroup.id)) {
                                    isContains = true;
                                    tPos = i;
                                    break;
                                }
                            }
                            if (isContains && tPos > -1) {
                                list.get(tPos).bizRoots.add(bizRoot);
                            } else {
                                TaskGroup group = new TaskGroup();
                                group.id = taskGroup.id;
                                group.name = taskGroup.name;
                                group.createDate = taskGroup.createDate;
                                group.parentId = taskGroup.parentId;
                                group.userId = taskGroup.userId;
                                group.taskGroups = taskGroup.taskGroups;
                                group.bizRoots = new ArrayList<>();
                                group.bizRoots.add(bizRoot);
                                list.add(group);
                            }
                        }
                    }
                }
            }
            // The adapter now shows the filtered copies, which share item objects with
            // taskGroupList, so toggling an item here changes the same item as in the full list.
            groupTaskMapExpandAdapter.setData(list);
            groupTaskMapExpandAdapter.notifyDataSetChanged();
            for (int i = 0; i < list.size(); i++) {
                expandInvisible.expandGroup(i);
            }
        }
    }

}
