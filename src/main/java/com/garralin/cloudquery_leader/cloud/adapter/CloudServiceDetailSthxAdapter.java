/*
 * Adapts SthxEntity rows to the shared three-column table row layout for an AdapterView. A row
 * view is inflated only when none is offered for reuse, and its child views are cached in a
 * SthxViewHolder held as the view tag. Each bind fills all three columns: name on the left, lx in
 * the middle, and the formatted mj on the right. Unlike the two-column tables, nothing is hidden
 * here.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailSthxAdapter extends BaseAdapter {

    /**
     * Overwritten by the constructor with the caller's list; null is tolerated by getCount, which
     * then reports no rows.
     */
    private List<SthxEntity> sthxEntities = new ArrayList<>();

    public CloudServiceDetailSthxAdapter(List<SthxEntity> sthxEntities) {
        this.sthxEntities = sthxEntities;
    }

    @Override
    public int getCount() {
        return sthxEntities == null ? 0 : sthxEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return sthxEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not follow entities when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SthxViewHolder viewHolder;
        // Reused views are assumed to carry a SthxViewHolder tag set on their first inflation.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new SthxViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SthxViewHolder) view.getTag();
        }
        viewHolder.leftText.setText(sthxEntities.get(i).name);
        viewHolder.midText.setText(sthxEntities.get(i).lx);
        // The empty-string prefix turns the result of Constant.DF_CLOUD_RESULT_DISPLAY.format(mj)
        // into the text set on the view.
        viewHolder.rightText.setText( "" + Constant.DF_CLOUD_RESULT_DISPLAY.format(sthxEntities.get(i).mj));
        return view;
    }

    class SthxViewHolder {

        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst;
        private View dividerSecond;

        public SthxViewHolder(View view) {
            this.leftText = view.findViewById(R.id.item_cloud_detail_table_left);
            this.midText = view.findViewById(R.id.item_cloud_detail_table_mid);
            this.rightText = view.findViewById(R.id.item_cloud_detail_table_right);
            this.dividerFirst = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            this.dividerSecond = view.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
