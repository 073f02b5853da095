/*
 * Backs a list with one row per first-level aggregate entry. Each row shows the entry's name and a
 * nested AutoListView bound to a new CloudAggregateSubAdapter built from that entry's second-level
 * entities. Rows reuse their view holder through the view tag. updateData swaps in a new list and
 * refreshes the rows.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.AggregateFirstEntity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class CloudAggregateDetailAdapter extends BaseAdapter {

    private List<AggregateFirstEntity> firstEntityList = new ArrayList<>();

    public CloudAggregateDetailAdapter(List<AggregateFirstEntity> firstEntityList) {
        this.firstEntityList = firstEntityList;
    }

    @Override
    public int getCount() {
        // A null list shows no rows rather than failing.
        return firstEntityList == null ? 0 : firstEntityList.size();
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
        DetailViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_aggregate_detail_table, parent, false);
            holder = new DetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        String firstStr = StringUtil.getString(firstEntityList.get(position).name, "null", "");
        // A name of exactly four characters is split into two lines of two, for example "ABCD"
        // becomes "AB\nCD". Names of any other length are shown unchanged.
        if(firstStr.length()==4){
            String firstStr1 = firstStr.substring(0, 2);
            String firstStr2 = firstStr.substring(2);
            String str = firstStr1 + "\n" + firstStr2;
            holder.firstLevelText.setText(str);
        }else {
            holder.firstLevelText.setText(firstStr);
        }

        // A new sub adapter is made on every bind, so a recycled row never keeps the previous
        // entry's nested list or total.
        CloudAggregateSubAdapter subAdapter = new CloudAggregateSubAdapter(firstEntityList.get(position).secondEntities);
        holder.contentList.setAdapter(subAdapter);

        return convertView;
    }

    public void updateData(List<AggregateFirstEntity> firstEntityList) {
        // Keeps the caller's list object itself, so later changes to that list show up after the
        // next notify.
        this.firstEntityList = firstEntityList;
        notifyDataSetChanged();
    }

    /**
     * Caches the two child views of a row so that recycled rows skip the findViewById lookups.
     */
    class DetailViewHolder {
        private TextView firstLevelText;
        private AutoListView contentList;

        public DetailViewHolder(View view) {
            firstLevelText = (TextView) view.findViewById(R.id.item_cloud_aggregate_detail_firstlevel);
            contentList = (AutoListView) view.findViewById(R.id.item_cloud_aggregate_detail_content);
        }
    }
}
