/*
 * Adapts a list of named groups, each holding selectable entries, to an expandable list with
 * reused group and child rows. Group rows show the name plus an expand/collapse label and arrow
 * driven by the list's isExpanded flag. Child rows show a name and a select control. The type
 * given at construction decides what a child tap does: 0 hands the entry to an OnSelectListener
 * without changing it, and any other value toggles the entry's isSelect flag in place.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class SelectGroupAdapter extends BaseExpandableListAdapter {

    /**
     * 0 means taps are reported to the listener; any other value toggles selection locally.
     */
    private int type;
    private Context mContext;
    private OnSelectListener onSelectListener;
    private List<SelectGroupBean> groupBeen;

    public SelectGroupAdapter(Context context, int type, List<SelectGroupBean> groupBeen) {
        mContext = context;
        this.type = type;
        this.groupBeen = groupBeen;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // Indexes straight into the group's entries; callers use positions bounded by
        // getChildrenCount.
        return groupBeen.get(groupPosition).getSelectBeen().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which hasStableIds reports as stable.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildHolder holder;
        // A new row gets its holder stored as the view tag, and a reused row reads it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_config_select_layout, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The entry is looked up again on every bind, since a reused row may now show a different
        // position.
        final SelectBean selectBean = groupBeen.get(groupPosition).getSelectBeen().get(childPosition);
        holder.selectView.setSelected(selectBean.isSelect);
        holder.nameView.setText(selectBean.name);
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In type 0 the flag is not changed here, so the mark moves only if the listener
                // updates the entry and refreshes the list.
                if (type == 0) {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(groupBeen.get(groupPosition).getSelectBeen().get(childPosition), childPosition);
                    }
                } else {
                    // Otherwise the flag is flipped and the view updated directly, without a list
                    // refresh.
                    selectBean.isSelect = !selectBean.isSelect;
                    v.setSelected(selectBean.isSelect);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group, or an entry list that CollectionUtil reports empty, yields 0 children.
        return groupBeen.get(groupPosition) != null && !CollectionUtil.isEmpty(groupBeen.get(groupPosition).getSelectBeen()) ? groupBeen.get(groupPosition).getSelectBeen().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupBeen.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null group list shows as no groups.
        return groupBeen == null ? 0 : groupBeen.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Both icons are hidden on every bind, and this adapter never shows them.
        holder.groupIcon.setVisibility(View.GONE);
        holder.selectGroupIcon.setVisibility(View.GONE);
        holder.groupNameView.setText(groupBeen.get(groupPosition).name);
        if (isExpanded) {
            holder.toggleText.setText("收起");
            holder.arrowIcon.setImageResource(R.drawable.arror_up);
        } else {
            holder.toggleText.setText("展开");
            holder.arrowIcon.setImageResource(R.drawable.arror_down);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; taps are handled only by the select view's
        // own listener.
        return false;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(SelectBean selectBean, int childPosition);
    }

    private class GroupHolder {
        private ImageView groupIcon;
        private ImageView selectGroupIcon;
        private TextView groupNameView;
        private ImageView arrowIcon;
        private TextView toggleText;
        View itemView;

        public GroupHolder(View itemView) {
            this.itemView = itemView;
            // Inflating with a null parent drops the layout's root parameters, so each row sets a
            // fixed 40dp height itself.
            this.itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 40)));
            groupIcon = itemView.findViewById(R.id.group_iv);
            selectGroupIcon = itemView.findViewById(R.id.select_group_iv);
            groupNameView = itemView.findViewById(R.id.item_group_name);
            arrowIcon = itemView.findViewById(R.id.arror_iv);
            toggleText = itemView.findViewById(R.id.open_close_tv);
        }
    }

    private class ChildHolder {
        private View itemView;
        private ViewGroup selectView;
        private TextView nameView;

        public ChildHolder(View itemView) {
            this.itemView = itemView;
            // Same fixed 40dp row height as the group rows, for the same reason.
            this.itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext, 40)));
            selectView = itemView.findViewById(R.id.select);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
