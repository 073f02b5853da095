/*
 * Lists CloudAnalyseEntity items as single-text rows that show showAnalyseName. The entity's isSel
 * flag is mirrored into the TextView's selected state, so state-based drawables in the layout can
 * style it. getData hands out the live list, so callers can change flags and then notify. Rows are
 * reused through the AnalyseViewHolder kept in each view's tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailAnalyseAdapter extends BaseAdapter {

    private List<CloudAnalyseEntity> analyseTypes = new ArrayList<>();

    public CloudServiceDetailAnalyseAdapter(List<CloudAnalyseEntity> list) {
        analyseTypes = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    /**
     * Returns the adapter's own list, not a copy; changes to it appear only after
     * notifyDataSetChanged.
     */
    public List<CloudAnalyseEntity> getData() {
        return analyseTypes;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AnalyseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloudservice_detail_analyse, parent, false);
            holder = new AnalyseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AnalyseViewHolder) convertView.getTag();
        }
        holder.analyseNameText.setText(analyseTypes.get(position).showAnalyseName);
        // The selected state is written on every bind, true or false, so a reused row does not
        // keep a previous item's selection.
        if (analyseTypes.get(position).isSel) {
            holder.analyseNameText.setSelected(true);
        } else {
            holder.analyseNameText.setSelected(false);
        }
        return convertView;
    }

    class AnalyseViewHolder {
        TextView analyseNameText;

        public AnalyseViewHolder(View itemView) {
            analyseNameText = itemView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }
}
