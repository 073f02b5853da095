package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a grid with one cell per CloudService, showing its tag. A cell whose service is
 * selected is marked selected and drawn in red. Any other cell is unselected and goes back to the
 * text colours the layout had when the cell was first inflated.
 */
public class CloudAnalyseTypeOpenAdapter extends BaseAdapter {

    private List<CloudService> mCloudServices = new ArrayList<>();

    public CloudAnalyseTypeOpenAdapter(List<CloudService> mCloudServices) {
        this.mCloudServices = mCloudServices;
    }

    @Override
    public int getCount() {
        // A null service list yields an empty grid.
        return mCloudServices == null ? 0 : mCloudServices.size();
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
        TypeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_type_grid, parent, false);
            holder = new TypeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        holder.typeText.setText(mCloudServices.get(position).tag);
        // Cells are recycled, so both branches set the selected state and the colour; otherwise a
        // reused cell could keep the red from another service.
        if(mCloudServices.get(position).isSelected){
            holder.typeText.setSelected(true);
            holder.typeText.setTextColor(Color.parseColor("#FF0000"));
        }else {
            holder.typeText.setSelected(false);
            holder.typeText.setTextColor(holder.defaultTextColors);
        }

        return convertView;
    }

    class TypeViewHolder {
        TextView typeText;
        ColorStateList defaultTextColors;

        public TypeViewHolder(View view) {
            typeText = (TextView) view.findViewById(R.id.tv_cloud_type);
            // The holder is built right after inflation, so this captures the layout's own colour
            // list before any red is applied, and unselected cells can restore it.
            defaultTextColors = typeText.getTextColors();
        }
    }
}
