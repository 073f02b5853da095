/*
 * Lists region entities in a RecyclerView, with one row per RegionEntity showing its name. Only
 * the sync text in each row is clickable, and a tap reports the row's position to the registered
 * listener. A null list shows no rows. updateData swaps the list and redraws every row.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

public class TaskAreaLoadAdapter extends RecyclerView.Adapter<TaskAreaLoadAdapter.AreaViewHolder> {
    private List<RegionEntity> regionList;
    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first row has been
     * created.
     */
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public TaskAreaLoadAdapter(List<RegionEntity> regionList) {
        this.regionList = regionList;
    }

    @Override
    public int getItemCount() {
        return regionList == null ? 0 : regionList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        holder.nameText.setText(regionList.get(position).getName());
        // The listener receives the position the row was bound with. The callback has to look that
        // index up in the adapter's current list itself.
        holder.syncText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so registering the listener after binding still works.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_area_load, parent, false);
        mContext = parent.getContext();
        return new AreaViewHolder(view);
    }

    /**
     * Holds the four views looked up from item_task_area_load once, so binding does not search the
     * view tree again.
     */
    class AreaViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, syncText, noneText;
        private ProgressBar progressBar;

        public AreaViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_area_name);
            progressBar = itemView.findViewById(R.id.progress_bar_area);
            syncText = itemView.findViewById(R.id.tv_area_sync);
            noneText = itemView.findViewById(R.id.tv_area_none);
        }
    }


    /**
     * notifyDataSetChanged rebinds every visible row, and any index a caller held may now point at
     * a different region.
     */
    public void updateData(List<RegionEntity> regionList) {
        this.regionList = regionList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Called with the adapter position of the row whose sync text was tapped.
     */
    public interface OnItemClickListener {
        //item的点击事件
        void onItemClick(int position);
    }

}
