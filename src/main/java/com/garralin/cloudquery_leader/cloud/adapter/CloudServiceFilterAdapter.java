/*
 * Shows a list of plain strings, one per row, in the item_cloudservice_filter layout. Row views
 * are inflated only when none is offered for reuse, and their single TextView is cached in a
 * FilterViewHolder stored as the view tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务筛选项目名称
 */
public class CloudServiceFilterAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's reference; a null list makes getCount
     * return 0.
     */
    private List<String> filterList = new ArrayList<>();

    public CloudServiceFilterAdapter(List<String> filterList) {
        this.filterList = filterList;
    }

    @Override
    public int getCount() {
        return filterList == null ? 0 : filterList.size();
    }

    @Override
    public Object getItem(int i) {
        return filterList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes meaning if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FilterViewHolder viewHolder;
        // A reused view must have been created here, since its tag is cast to FilterViewHolder.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloudservice_filter, viewGroup, false);
            viewHolder = new FilterViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FilterViewHolder) view.getTag();
        }
        // The string at position i is shown as-is, and getItem returns the same string.
        viewHolder.filterText.setText(filterList.get(i));
        return view;
    }

    class FilterViewHolder {

        TextView filterText;

        public FilterViewHolder(View view) {
            this.filterText = (TextView) view.findViewById(R.id.item_cloudservice_filter_tv);
        }
    }

}
