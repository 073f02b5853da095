/*
 * Fills a two-column table from DzfxEntity items: the level goes into the middle cell, and mj,
 * formatted by Constant.DF_CLOUD_RESULT_DISPLAY, goes into the right cell. The left cell and its
 * divider are hidden on every bind, so only two columns show. Rows reuse the DzfxViewHolder kept
 * in the view tag. getItem returns the entity and getItemId the position.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailDzfxAdapter extends BaseAdapter {

    private List<DzfxEntity> dzfxEntities = new ArrayList<>();

    public CloudServiceDetailDzfxAdapter(List<DzfxEntity> list) {
        dzfxEntities = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return dzfxEntities == null ? 0 : dzfxEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return dzfxEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DzfxViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            holder = new DzfxViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DzfxViewHolder) view.getTag();
        }
        // Concatenating with "" always yields a String, so the CharSequence form of setText is
        // used.
        holder.midText.setText(dzfxEntities.get(i).level + "");
        holder.rightText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(dzfxEntities.get(i).mj) + "");
        // These are hidden on each bind, not only at inflation, so the change also covers reused
        // views.
        holder.leftText.setVisibility(View.GONE);
        holder.dividerFirst.setVisibility(View.GONE);
        return view;
    }

    class DzfxViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst;
        private View dividerSecond;

        public DzfxViewHolder(View itemView) {
            leftText = itemView.findViewById(R.id.item_cloud_detail_table_left);
            midText = itemView.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = itemView.findViewById(R.id.item_cloud_detail_table_right);
            dividerFirst = itemView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = itemView.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }
}
