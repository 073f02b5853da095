/*
 * Lays out reserve entities of the national survey as rows of the shared detail table, using every
 * column. Each bind either inflates a row and tags it with a new ViewHolder or reuses the holder
 * from a recycled view, then overwrites all three texts so no value from an earlier position is
 * left behind.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;

import java.util.List;

/**
 * Reserve rows of the national survey: type, name and area.
 */
public class CloudServiceDetailGqzrbhqAdapter extends BaseAdapter {

    /**
     * Stored as passed in; later changes to the list show up on the next bind.
     */
    private List<GqzrbhqEntity> gqzrbhqEntities;

    public CloudServiceDetailGqzrbhqAdapter(List<GqzrbhqEntity> gqzrbhqEntities) {
        this.gqzrbhqEntities = gqzrbhqEntities;
    }

    @Override
    public int getCount() {
        // Null counts as an empty table.
        return gqzrbhqEntities == null ? 0 : gqzrbhqEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return gqzrbhqEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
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
        GqzrbhqEntity entity = gqzrbhqEntities.get(i);
        // Data type leads the row here, with the name in the middle column, unlike the
        // nature-reserve table that puts the name first.
        holder.leftText.setText(entity.datatype);
        holder.leftText.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.midText.setText(entity.name);
        holder.midText.setVisibility(View.VISIBLE);
        // Area goes through the shared display format.
        holder.rightText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj));
        holder.rightText.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Holds the five child views of a row so they are looked up once per inflation.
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
