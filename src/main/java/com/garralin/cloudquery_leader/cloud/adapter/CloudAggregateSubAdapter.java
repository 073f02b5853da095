/*
 * Fills a nested list with a total row first, followed by one row per second-level entity showing
 * its name and area. The total is the sum of every entity's mj, computed once when the adapter is
 * built. Both the total and each entity's mj are formatted with Constant.DF_CLOUD_RESULT_DISPLAY.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.AggregateSecondEntity;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class CloudAggregateSubAdapter extends BaseAdapter {
    private List<AggregateSecondEntity> secondEntityList;
    /**
     * Computed only in the constructor; the list is never replaced, so the total matches the
     * entities given at construction.
     */
    private double totalMj;

    public CloudAggregateSubAdapter(List<AggregateSecondEntity> secondEntityList) {
        this.secondEntityList = secondEntityList;
        totalMj = 0;
        if (this.secondEntityList != null) {
            for (AggregateSecondEntity entity : secondEntityList) {
                // For example, entities with mj 1.5 and 2.25 give a total of 3.75.
                totalMj += entity.mj;
            }
        }
    }

    @Override
    public int getCount() {
        // There is always one extra row for the total, so a null list still yields one row showing
        // a total of 0.
        return secondEntityList == null ? 1 : (1 + secondEntityList.size());
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_aggregate_subdetail, parent, false);
            holder = new SubViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubViewHolder) convertView.getTag();
        }

        // Row 0 is reserved for the total, which is why every entity row reads index position - 1;
        // position 3 shows entity 2.
        if (position == 0) {
            holder.secondLevelText.setText("合计");
            holder.mjText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(totalMj));
        }else if (secondEntityList != null && secondEntityList.get(position-1) != null) {
            AggregateSecondEntity entity = secondEntityList.get(position - 1);
            holder.secondLevelText.setText(StringUtil.getString(entity.name, "null", ""));
            holder.mjText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(entity.mj));
        }

        return convertView;
    }


    class SubViewHolder {
        TextView secondLevelText;
        TextView mjText;

        public SubViewHolder(View view) {
            secondLevelText = (TextView) view.findViewById(R.id.item_cloud_aggregate_detail_secondlevel);
            mjText = (TextView) view.findViewById(R.id.item_cloud_aggregate_detail_mj);
        }
    }
}
