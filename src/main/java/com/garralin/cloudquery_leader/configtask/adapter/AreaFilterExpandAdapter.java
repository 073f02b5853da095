/*
 * Feeds an ExpandableListView with a two-level region list: each group is a RegionEntity from the
 * list passed in, and its children come from that entity's getRegionEntityList. Row views are
 * inflated once and reused through a holder kept in the view's tag. Every bind redraws the chosen
 * state and name from the entities, and the adapter never changes isChosen itself, so the caller
 * updates the entities and then refreshes the list. Clicks on a group row are not handled here but
 * passed to the GroupClickLisListener: the choose area reports a selection, while the name and the
 * arrow report an expand request.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

/**
 * @desc 行政区域选择适配器
 */

public class AreaFilterExpandAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference as given; getGroupCount treats null as no groups, while the other lookups
     * index into it directly and so need it non-null.
     */
    private List<RegionEntity> regionFilterList;

    /**
     * May stay null; each click handler checks it at click time, so it can be set after rows are
     * already drawn.
     */
    private GroupClickLisListener groupClickLisListener;

    /**
     * @param regionFilterList 父级数据
     */
    public AreaFilterExpandAdapter(List<RegionEntity> regionFilterList) {
        this.regionFilterList = regionFilterList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A child is the nested entity at childPosition inside the group's own list.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are entity hash codes; hasStableIds returns false, so the list view is not promised
        // that they stay the same across data changes.
        return regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AreaFilterChildHolder childHolder = null;
        // A recycled row already carries its holder in its tag; a new row is inflated from
        // item_area_sys and its views are looked up once and stored there.
        if (null != convertView) {
            childHolder = (AreaFilterChildHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_area_sys, null);
            childHolder = new AreaFilterChildHolder();
            childHolder.chosenMark = (ImageView) convertView.findViewById(R.id.iv_chosen_mark);
            childHolder.regionName = (TextView) convertView.findViewById(R.id.tv_region_name);
            convertView.setTag(childHolder);
        }

        // The mark's selected state mirrors isChosen, so the drawable's selected look shows
        // whether this child is picked.
        childHolder.chosenMark.setSelected(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).isChosen());
        childHolder.regionName.setText(regionFilterList.get(groupPosition).getRegionEntityList().get(childPosition).getName() + "");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null reports zero children instead of failing.
        return regionFilterList.get(groupPosition).getRegionEntityList() != null ? regionFilterList.get(groupPosition).getRegionEntityList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return regionFilterList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return regionFilterList != null ? regionFilterList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return regionFilterList.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        AreaFilterGroupHolder groupHolder = null;
        if (null != convertView) {
            groupHolder = (AreaFilterGroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_multi_area_sys, null);
            groupHolder = new AreaFilterGroupHolder();
            groupHolder.chooseView = convertView.findViewById(R.id.view_chose);
            groupHolder.chosenIcon = (ImageView) convertView.findViewById(R.id.iv_parent_chosen);
            groupHolder.nameText = (TextView) convertView.findViewById(R.id.tv_parent_name);
            groupHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_parent_level);
            convertView.setTag(groupHolder);
        }

        groupHolder.chosenIcon.setSelected(regionFilterList.get(groupPosition).isChosen());
        groupHolder.nameText.setText(regionFilterList.get(groupPosition).getName() + "");

        // The arrow follows the expanded state the list view passes in: arror_down when open,
        // arror_up when closed.
        if (isExpanded) {
            groupHolder.levelIcon.setImageResource(R.drawable.arror_down);
        } else {
            groupHolder.levelIcon.setImageResource(R.drawable.arror_up);
        }

        // Listeners are set again on every bind because a recycled row may have shown another
        // group; each one captures this bind's groupPosition.
        groupHolder.chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != groupClickLisListener) {
                    groupClickLisListener.onGroupChosen(groupPosition);
                }
            }
        });

        // The name and the arrow both route to onGroupExpand; the adapter does not expand or
        // collapse the group itself.
        groupHolder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != groupClickLisListener) {
                    groupClickLisListener.onGroupExpand(groupPosition);
                }
            }
        });

        groupHolder.levelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != groupClickLisListener) {
                    groupClickLisListener.onGroupExpand(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so the list view's child click callbacks fire for all of
        // them.
        return true;
    }


    public void setGroupClickLisListener(GroupClickLisListener groupClickLisListener) {
        this.groupClickLisListener = groupClickLisListener;
    }

    /**
     * Both callbacks receive the group's index in the list given to the constructor.
     */
    public interface GroupClickLisListener {

        void onGroupChosen(int groupPosition);

        void onGroupExpand(int groupPosition);
    }

    /**
     * Views of one group row, looked up once at inflation and kept in the row's tag.
     */
    static class AreaFilterGroupHolder {

        public View chooseView;

        public ImageView chosenIcon;

        public TextView nameText;

        public ImageView levelIcon;
    }

    static class AreaFilterChildHolder {

        public ImageView chosenMark;

        public TextView regionName;
    }
}
