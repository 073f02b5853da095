/*
 * Shows analyse types in a RecyclerView: each CloudAnalyseEntity becomes a row with
 * showAnalyseName, and the TextView's selected state follows isSel. onCreateViewHolder inflates
 * the row and finds its text view once. onBindViewHolder fills the row and attaches a click
 * listener. Taps report the entity and its bound position to an optional OnItemClickListener.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.List;

public class CloudServiceDetailAnalyseRecyclerAdapter
        extends RecyclerView.Adapter<CloudServiceDetailAnalyseRecyclerAdapter.AnalyseRecyclerViewHolder> {

    /**
     * The caller's list, used without copying; it may be null.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    private OnItemClickListener mOnItemClickListener;

    public CloudServiceDetailAnalyseRecyclerAdapter(List<CloudAnalyseEntity> list) {
        analyseTypes = list;
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public void onBindViewHolder(AnalyseRecyclerViewHolder holder, int position) {
        holder.analyseNameText.setText(analyseTypes.get(position).showAnalyseName);
        holder.analyseNameText.setSelected(analyseTypes.get(position).isSel);
        // The position is copied into a final local so the anonymous listener can capture it. It
        // stays the position from this holder's latest bind.
        final int pos = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after rows are bound
                // still receives taps.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(analyseTypes.get(pos), pos);
                }
            }
        });
    }

    @Override
    public AnalyseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloudservice_detail_analyse, parent, false);
        return new AnalyseRecyclerViewHolder(itemView);
    }

    class AnalyseRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView analyseNameText;

        public AnalyseRecyclerViewHolder(View itemView) {
            super(itemView);
            analyseNameText = itemView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(CloudAnalyseEntity cloudAnalyseEntity, int position);
    }

    /**
     * Passing null makes taps do nothing, because onClick checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
