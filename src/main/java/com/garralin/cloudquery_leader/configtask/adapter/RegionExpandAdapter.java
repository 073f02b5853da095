/*
 * Feeds an ExpandableListView with a two-level region tree: each RegionEntity in the list is a
 * group, and the entries of its getRegionEntityList are its children. Group rows show the name and
 * an arrow that follows the expanded state. Child rows show the name and a selected mark taken
 * from isChosen. Both view methods reuse the recycled view through a holder kept in its tag. The
 * list is stored by reference, so changed chosen flags appear the next time the rows are redrawn,
 * for example after notifyDataSetChanged.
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

public class RegionExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Can be null; only getGroupCount checks for that, and the other methods assume a non-null
     * list.
     */
    private List<RegionEntity> regionFilterList;

    /**
     * Caches a row's views so findViewById runs only once, when the row is inflated.
     */
    static class GroupViewHolder {
        TextView groupNameView;
        ImageView levelIcon;
    }

    static class ChildViewHolder {
        ImageView chosenMarkIcon;
        TextView regionNameView;
        TextView chosenMarkText;
    }

    public RegionExpandAdapter(List<RegionEntity> mRegionFilterList){
        regionFilterList = mRegionFilterList;

    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so the list view never asks for a group by index.
        return regionFilterList!=null? regionFilterList.size():0;
    }

    @Override
    public int getChildrenCount(int i) {
        // A group whose child list is null counts as having no children, so getChild and
        // getChildView are never reached for it.
        return regionFilterList.get(i).getRegionEntityList()!=null? regionFilterList.get(i).getRegionEntityList().size():0;
    }

    @Override
    public Object getGroup(int i) {
        return regionFilterList.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return regionFilterList.get(i).getRegionEntityList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // hashCode values need not be unique or stable, which matches hasStableIds returning
        // false.
        return regionFilterList.get(i).hashCode();
    }

    @Override
    public long getChildId(int i, int i1) {
        return regionFilterList.get(i).getRegionEntityList().get(i1).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean isExpand, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view!=null){
            holder= (GroupViewHolder) view.getTag();
        }else {
            // A row is inflated only when there is no view to recycle; otherwise the holder is
            // read back from the tag.
            view=View.inflate(viewGroup.getContext(),R.layout.item_work_area_parent,null);
            holder= new GroupViewHolder();
            holder.groupNameView= (TextView) view.findViewById(R.id.tv_parent_name);
            holder.levelIcon= (ImageView) view.findViewById(R.id.iv_parent_level);
            view.setTag(holder);
        }
        holder.groupNameView.setText(regionFilterList.get(i).getName()+"");
        // An expanded group shows arror_down and a collapsed one shows arror_up.
        holder.levelIcon.setImageResource(isExpand?R.drawable.arror_down:R.drawable.arror_up);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (view!=null){
            holder= (ChildViewHolder) view.getTag();
        }else {
            view=View.inflate(viewGroup.getContext(),R.layout.item_work_area,null);
            holder= new ChildViewHolder();
            holder.chosenMarkIcon= (ImageView) view.findViewById(R.id.iv_chosen_mark);
            holder.regionNameView= (TextView) view.findViewById(R.id.tv_region_name);
            holder.chosenMarkText= (TextView) view.findViewById(R.id.tv_chosen_mark);
            // The chosen text is hidden once, at inflation; no bind makes it visible again, so
            // recycled rows keep it hidden.
            holder.chosenMarkText.setVisibility(View.GONE);
            view.setTag(holder);
        }
        // The chosen flag is applied as the icon's selected state, not as a different image
        // resource.
        holder.chosenMarkIcon.setSelected(regionFilterList.get(i).getRegionEntityList().get(i1).isChosen());
        holder.regionNameView.setText(regionFilterList.get(i).getRegionEntityList().get(i1).getName()+"");
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child is selectable, so the list view delivers child click events for all of them.
        return true;
    }
}
