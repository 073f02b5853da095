/*
 * Shows TaskBiz items as simple rows titled with each item's name, and reports row taps by
 * position to an optional listener.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.util.StringUtil;

import java.util.List;

public class TaskVAdapter extends RecyclerView.Adapter<TaskVAdapter.VerticalViewHolder> {

    /**
     * The list is public, so callers can read or replace it directly. A replacement shows only
     * after the adapter is notified of the change.
     */
    public List<TaskBiz> bizList;
    private OnItemClickListener mOnItemClickListener;

    public TaskVAdapter(List<TaskBiz> bizList) {
        this.bizList = bizList;
    }


    @Override
    public int getItemCount() {
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(VerticalViewHolder holder, final int position) {

        // StringUtil.getString is given an empty string as the default for the name.
        holder.title.setText(StringUtil.getString(bizList.get(position).getName(),""));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // With no listener set, taps are ignored.
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public VerticalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_task_vertical_layout,parent,false);
        return new VerticalViewHolder(view);
    }



    /**
     * The bind code sets no image, so the icon shows whatever the layout defines.
     */
    class VerticalViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;

        public VerticalViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_task_vertical_iv);
            title = itemView.findViewById(R.id.item_task_vertival_tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
