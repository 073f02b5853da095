/*
 * Feeds a list view one table row per hazard entity, reusing row views through a ViewHolder kept
 * in each view's tag. The backing list is kept by reference; a null list counts as empty, and
 * getItem and getView expect an index below getCount.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;

import java.util.List;

/**
 * Disaster-hazard rows: name, hazard type and count.
 */
public class CloudServiceDetailDzyhAdapter extends BaseAdapter {

    private List<DzyhEntity> dzyhEntities;

    public CloudServiceDetailDzyhAdapter(List<DzyhEntity> dzyhEntities) {
        this.dzyhEntities = dzyhEntities;
    }

    @Override
    public int getCount() {
        return dzyhEntities == null ? 0 : dzyhEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return dzyhEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions rather than entities.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // attachToRoot false borrows the parent's layout params and leaves adding the row to
            // the list view.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DzyhEntity entity = dzyhEntities.get(i);
        holder.leftText.setText(entity.name);
        // Each column's visibility is set on every bind rather than left to the shared row layout,
        // which other tables inflate with columns hidden.
        holder.leftText.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.midText.setText(entity.lx);
        holder.midText.setVisibility(View.VISIBLE);
        // The count is written as is through String.valueOf, unlike the area columns of the other
        // tables, which go through the shared display format.
        holder.rightText.setText(String.valueOf(entity.count));
        holder.rightText.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Caches the five lookups of a row so a recycled view is not searched again.
     */
    static class ViewHolder {
        TextView leftText;
        TextView midText;
        TextView rightText;
        View dividerFirst;
        View dividerSecond;

        ViewHolder(View view) {
            leftText = view.findViewById(R.id.item_cloud_detail_table_left);
            midText = view.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = view.findViewById(R.id.item_cloud_detail_table_right);
            dividerFirst = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = view.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
