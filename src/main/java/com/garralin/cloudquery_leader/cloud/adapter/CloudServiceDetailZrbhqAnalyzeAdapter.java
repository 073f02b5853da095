/*
 * Adapts ZrbhqEntity rows to the shared three-column table row layout, with view reuse through a
 * ZrbhqAnalyzeViewHolder stored in each row's tag. Every bind fills all three columns. lx goes in
 * the left column, name in the middle, and the formatted value on the right, which is the reverse
 * of the name/lx order used by the SthxEntity table. No column or divider is hidden.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailZrbhqAnalyzeAdapter extends BaseAdapter {

    /**
     * The constructor swaps in the caller's list; a null list yields zero rows from getCount.
     */
    private List<ZrbhqEntity> zrbhqEntities = new ArrayList<>();

    public CloudServiceDetailZrbhqAnalyzeAdapter(List<ZrbhqEntity> zrbhqEntities) {
        this.zrbhqEntities = zrbhqEntities;
    }

    @Override
    public int getCount() {
        return zrbhqEntities == null ? 0 : zrbhqEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return zrbhqEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions and carry no link to a particular entity.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ZrbhqAnalyzeViewHolder viewHolder;
        // A null convertView triggers inflation; otherwise the tag is cast to
        // ZrbhqAnalyzeViewHolder, so reused views must come from this method.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new ZrbhqAnalyzeViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ZrbhqAnalyzeViewHolder) view.getTag();
        }
        // The left and middle columns take lx and name in that order, so swapping them changes
        // which field heads the row.
        viewHolder.leftText.setText(zrbhqEntities.get(i).lx);
        viewHolder.midText.setText(zrbhqEntities.get(i).name);
        viewHolder.rightText.setText( "" + Constant.DF_CLOUD_RESULT_DISPLAY.format(zrbhqEntities.get(i).value));
        return view;
    }

    class ZrbhqAnalyzeViewHolder {

        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst;
        private View dividerSecond;

        public ZrbhqAnalyzeViewHolder(View view) {
            leftText = view.findViewById(R.id.item_cloud_detail_table_left);
            midText = view.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = view.findViewById(R.id.item_cloud_detail_table_right);
            dividerFirst = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = view.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
