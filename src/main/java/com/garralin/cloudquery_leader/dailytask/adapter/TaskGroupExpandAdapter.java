/*
 * Builds a two-level list whose child rows are recomputed from the group tree on every query.
 * getChildrenCount and getChild both call childrenOf, which walks a TaskGroup subtree depth-first
 * and, at each leaf, scans all of bizList for matches. Child positions therefore follow leaf order
 * first, then bizList order, and stay valid only while both lists are left unchanged between those
 * calls. Each child row carries its own click listener, which passes the row's item to
 * taskItemClickListener. That listener may be set at any time, since it is read only when a tap
 * happens.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list for loading tasks: each top-level TaskGroup is a group, and its children are the
 * businesses of bizList that belong to one of its leaf groups (a config task by its classId, a
 * config task without classId or a TaskBiz by an "empty" leaf). Child taps go to
 * taskItemClickListener.
 */
public class TaskGroupExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    private TaskItemClickListener taskItemClickListener;
    private List<TaskGroup> taskGroupList;
    /**
     * Shared by every leaf during matching, so one item can appear under several leaves, or under
     * none and so not at all.
     */
    private List<BizRoot> bizList;

    public TaskGroupExpandAdapter(Context context, List<TaskGroup> taskGroupList, List<BizRoot> bizList) {
        this.context = context;
        this.taskGroupList = taskGroupList;
        this.bizList = bizList;
    }

    private List<BizRoot> childrenOf(TaskGroup group) {
        List<BizRoot> children = new ArrayList<>();
        collect(group, children);
        return children;
    }

    /**
     * A group with child groups adds nothing itself and only recurses, so matching happens at
     * leaves only. A null or empty taskGroups marks a leaf, and leaf ids must be non-null because
     * equals and contains are called on them.
     */
    private void collect(TaskGroup group, List<BizRoot> children) {
        if (group.taskGroups != null && !group.taskGroups.isEmpty()) {
            for (TaskGroup child : group.taskGroups) {
                collect(child, children);
            }
            return;
        }
        for (BizRoot bizRoot : bizList) {
            // && binds tighter than ||. A LownerConfigInfo therefore matches when its classId
            // equals the leaf id, or when its classId is null or empty and the leaf id contains
            // "empty". A TaskBiz matches any leaf whose id contains "empty". Example: with leaves
            // "c1" and "x_empty" and bizList [config classId "c1", config classId "", TaskBiz],
            // "c1" gets the first item and "x_empty" gets the other two.
            if (bizRoot instanceof LownerConfigInfo && (group.id.equals(((LownerConfigInfo) bizRoot).classId) ||
                    TextUtils.isEmpty(((LownerConfigInfo) bizRoot).classId) && group.id.contains("empty")) ||
                    (bizRoot instanceof TaskBiz && group.id.contains("empty"))) {
                children.add(bizRoot);
            }
        }
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return childrenOf(taskGroupList.get(groupPos)).get(childPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // The id is the item's hash, not its position, so ids can repeat, as when one item sits
        // under two leaves. hasStableIds returns false to match.
        return getChild(groupPos, childPos).hashCode();
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.child_group_task_setting, null);
        }
        final BizRoot bizRoot = (BizRoot) getChild(groupPos, childPos);
        String name = "";
        if (bizRoot instanceof LownerConfigInfo) {
            name = ((LownerConfigInfo) bizRoot).configTaskName;
        } else if (bizRoot instanceof TaskBiz) {
            name = ((TaskBiz) bizRoot).getName();
        }
        ((TextView) convertView.findViewById(R.id.tv_child_name)).setText(String.valueOf(name));
        convertView.findViewById(R.id.iv_child_select).setVisibility(View.GONE);
        // The listener is set on every bind, so a recycled row's old listener is replaced and a
        // tap reports the item now shown.
        convertView.findViewById(R.id.view_child_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskItemClickListener != null) {
                    taskItemClickListener.onClick(bizRoot);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return childrenOf(taskGroupList.get(groupPos)).size();
    }

    @Override
    public Object getGroup(int groupPos) {
        return taskGroupList.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so no group row is shown.
        return taskGroupList != null ? taskGroupList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPos) {
        return taskGroupList.get(groupPos).hashCode();
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.group_task_class, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_parent_name)).setText(String.valueOf(taskGroupList.get(groupPos).name));
        ((ImageView) convertView.findViewById(R.id.iv_parent_level)).setImageResource(isExpanded ? R.drawable.arror_down : R.drawable.arror_up);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    public void setTaskItemClickListener(TaskItemClickListener taskItemClickListener) {
        this.taskItemClickListener = taskItemClickListener;
    }

    public interface TaskItemClickListener {
        void onClick(BizRoot bizRoot);
    }
}
