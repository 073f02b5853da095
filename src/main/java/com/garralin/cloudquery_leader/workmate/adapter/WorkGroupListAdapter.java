/*
 * Shows WorkGroup names in a list and reports taps and long presses on a row together with its
 * adapter position. Click handlers are set again in onBindViewHolder on every bind, so each
 * handler captures the position the row had when it was last bound. updateData swaps the list and
 * redraws everything.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.List;

public class WorkGroupListAdapter extends RecyclerView.Adapter<WorkGroupListAdapter.WorkGroupViewHolder> {

    /**
     * Null is allowed and yields zero rows.
     */
    private List<WorkGroup> list;

    private Context mContext;
    private LayoutInflater mInflater;

    public WorkGroupListAdapter(Context context, List<WorkGroup> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(final WorkGroupViewHolder holder, final int position) {
        WorkGroup workGroup=list.get(position);
        holder.nameView.setText(workGroup.getName());
        // Setting the handlers here replaces those of the entry this view showed before, so a
        // recycled row reports the position from its latest bind. Items that move need a rebind,
        // for example through updateData, for the reported position to follow them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so no click is delivered with it.
                return true;
            }
        });
    }

    @Override
    public WorkGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_work_group, parent, false);
        WorkGroupViewHolder viewHolder = new WorkGroupViewHolder(view);
        return viewHolder;
    }

    class WorkGroupViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameView;

        public WorkGroupViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Keeps the given list by reference; a null list empties the view.
     */
    public void updateData(List<WorkGroup> data) {
        this.list = data;
        notifyDataSetChanged();
    }
}
