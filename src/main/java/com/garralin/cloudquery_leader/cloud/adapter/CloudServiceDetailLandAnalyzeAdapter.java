/*
 * Shows land-type entities as rows of the shared detail table with only the middle and right
 * columns visible. The adapter reads its list on every call, counts a null list as zero rows and
 * recycles row views through a ViewHolder stored as the view's tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;

import java.util.List;

/**
 * Land-use rows: land type name and area; the left column is hidden as in the table header.
 */
public class CloudServiceDetailLandAnalyzeAdapter extends BaseAdapter {

    private List<LandTypeEntity> landTypeEntities;

    public CloudServiceDetailLandAnalyzeAdapter(List<LandTypeEntity> landTypeEntities) {
        this.landTypeEntities = landTypeEntities;
    }

    @Override
    public int getCount() {
        return landTypeEntities == null ? 0 : landTypeEntities.size();
    }

    @Override
    public Object getItem(int i) {
        // Indexes the list directly, so the position must be under getCount.
        return landTypeEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params; the list view adds it itself.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LandTypeEntity entity = landTypeEntities.get(i);
        // Both the left text and the first divider go, so the type name sits at the row's start
        // with the second divider before the area.
        holder.leftText.setVisibility(View.GONE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.midText.setText(entity.name);
        holder.midText.setVisibility(View.VISIBLE);
        // entity.mj is formatted by the same shared display format as the other area tables.
        holder.rightText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj));
        holder.rightText.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        return view;
    }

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
