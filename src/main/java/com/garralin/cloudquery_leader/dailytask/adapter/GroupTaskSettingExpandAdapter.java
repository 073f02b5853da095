/*
 * Shows task groups as an expandable list. Each TaskGroup is a header row, and the entries in its
 * bizRoots list are its child rows. A child row shows the name of a LownerConfigInfo or a TaskBiz.
 * Its select icon is on when the entry's order is not negative. A tap on the row passes the
 * BizRoot to the registered listener. A group whose id contains "empty" gets a zero-height header
 * instead of the inflated layout. setData swaps the list without telling the list view, so the
 * caller must call notifyDataSetChanged afterwards.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.List;

public class GroupTaskSettingExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    private TaskItemClickListener taskItemClickListener;
    /**
     * Backing data. It may be null, which getGroupCount reports as zero groups.
     */
    private List<TaskGroup> taskGroupList;

    public GroupTaskSettingExpandAdapter(Context context, List<TaskGroup> taskGroupList) {
        this.context = context;
        this.taskGroupList = taskGroupList;
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Assumes the group's bizRoots is non-null. The list view only asks for positions below
        // getChildrenCount, and that count is 0 for a null list.
        return this.taskGroupList.get(groupPos).bizRoots.get(childPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        // The id comes from the entry's hashCode. hasStableIds returns false, so the list view
        // does not rely on these ids staying the same across data changes.
        return  this.taskGroupList.get(groupPos).bizRoots.get(childPos).hashCode();
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView != null) {
            // Recycled child views always carry a ChildViewHolder, because this method is the only
            // place that creates them. The header path has its own placeholder views and needs a
            // type check.
            childViewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.child_group_task_setting,
                    null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.itemLayout = convertView.findViewById(R.id.view_child_item);
            childViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_child_name);
            childViewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_child_select);
            convertView.setTag(childViewHolder);
        }

        final BizRoot bizRoot = this.taskGroupList.get(groupPos).bizRoots.get(childPos);
        // Other BizRoot subtypes keep the empty name. String.valueOf below turns a null
        // configTaskName into the text "null".
        String name = "";
        if(bizRoot instanceof LownerConfigInfo){
            name = ((LownerConfigInfo) bizRoot).configTaskName;
        } else if (bizRoot instanceof TaskBiz){
            name = ((TaskBiz) bizRoot).getName();
        }
        childViewHolder.nameText.setText(String.valueOf(name));
        // The icon is selected when order is 0 or more. For example, order 0 shows it selected and
        // order -1 shows it unselected.
        childViewHolder.selectIcon.setSelected(bizRoot.getOrder() >= 0);
        // The listener is set again on every bind, so a recycled row always reports the entry it
        // currently shows, not the one it was built for.
        childViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps.
                if(taskItemClickListener != null){
                    taskItemClickListener.onClick(bizRoot);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // A group with a null bizRoots list counts as having no children.
        return this.taskGroupList.get(groupPos).bizRoots != null ?
                this.taskGroupList.get(groupPos).bizRoots.size():0;
    }

    @Override
    public Object getGroup(int groupPos) {
        return this.taskGroupList.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        return this.taskGroupList != null ? this.taskGroupList.size():0;
    }

    @Override
    public long getGroupId(int groupPos) {
        return this.taskGroupList.get(groupPos).hashCode();
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        // Requires a non-null id. A placeholder group gets a fresh untagged View, and the
        // instanceof check below makes sure it is never reused as a real header.
        if(this.taskGroupList.get(groupPos).id.contains("empty")){
            View view = new View(context);
            // A height of 0 hides the header row while keeping the group slot in the list.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            view.setLayoutParams(params);
            return view;
        }

        GroupViewHolder groupViewHolder;
        if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.group_task_class,
                null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_parent_name);
            groupViewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_parent_level);
            convertView.setTag(groupViewHolder);
        }

        groupViewHolder.nameText.setText(String.valueOf(this.taskGroupList.get(groupPos).name));
        // Arrow down when the group is expanded, arrow up when it is collapsed.
        groupViewHolder.levelIcon.setImageResource(isExpanded ? R.drawable.arror_down : R.drawable.arror_up);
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

    /**
     * Replaces the list reference only. The list view keeps showing old rows until the adapter is
     * notified.
     */
    public void setData(List<TaskGroup> taskGroupList) {
        this.taskGroupList = taskGroupList;
    }

    public void setTaskItemClickListener(TaskItemClickListener taskItemClickListener) {
        this.taskItemClickListener = taskItemClickListener;
    }

    static class ChildViewHolder {
        View itemLayout;
        TextView nameText;
        ImageView selectIcon;
    }

    static class GroupViewHolder {
        TextView nameText;
        ImageView levelIcon;
    }

    /**
     * Receives the BizRoot behind the child row that was tapped.
     */
    public interface TaskItemClickListener{
        public void onClick(BizRoot taskBiz);
    }
}
