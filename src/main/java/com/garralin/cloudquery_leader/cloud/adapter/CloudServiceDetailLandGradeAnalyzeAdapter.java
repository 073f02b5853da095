/*
 * Binds farmland grade entities to rows of the shared detail table, with the left and right
 * columns shown and the middle hidden. Views are recycled through a ViewHolder in the row tag, and
 * a null list reads as an empty table.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;

import java.util.List;

/**
 * Farmland grade rows: grade and area; the middle column is hidden as in the table header.
 */
public class CloudServiceDetailLandGradeAnalyzeAdapter extends BaseAdapter {

    private List<LandGradeEntity> landGradeEntities;

    public CloudServiceDetailLandGradeAnalyzeAdapter(List<LandGradeEntity> landGradeEntities) {
        this.landGradeEntities = landGradeEntities;
    }

    @Override
    public int getCount() {
        return landGradeEntities == null ? 0 : landGradeEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return landGradeEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LandGradeEntity entity = landGradeEntities.get(i);
        // The grade text goes in the left column; unlike the other tables this one reads value,
        // not mj, for the number.
        holder.leftText.setText(entity.landGrade);
        holder.leftText.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        // Hiding the middle text with the second divider leaves a single divider between grade and
        // value, matching this table's header.
        holder.midText.setVisibility(View.GONE);
        // value passes through the shared display format used for the areas elsewhere.
        holder.rightText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.value));
        holder.rightText.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.GONE);
        return view;
    }

    /**
     * Caches the row's five child views; only three of them are shown here.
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
