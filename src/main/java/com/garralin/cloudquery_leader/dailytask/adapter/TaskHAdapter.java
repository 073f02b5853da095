/*
 * Shows each TaskBiz name as one RecyclerView row and reports taps by position. onCreateViewHolder
 * inflates a row and its holder caches the icon and text views, and onBindViewHolder fills the
 * text and attaches a click handler. Handlers forward the position to the listener stored in
 * mOnItemClickListener, if one is set.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

/**
 * Horizontal row of TaskBiz names. The icon view is looked up but never set here.
 */
public class TaskHAdapter extends RecyclerView.Adapter<TaskHAdapter.HorizontalViewHolder> {

    /**
     * Read on every count and bind. After it is replaced or changed, the caller must notify the
     * adapter so rows match it.
     */
    public List<TaskBiz> bizList;
    /**
     * Null until setOnItemClickListener is called. Taps are silently ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public TaskHAdapter(List<TaskBiz> bizList) {
        this.bizList = bizList;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never calls bizList.get on null.
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(HorizontalViewHolder holder, final int position) {

        // The name is passed with "" as the fallback value.
        holder.title.setText(StringUtil.getString(bizList.get(position).getName(),""));

        // The click reports only the position captured at bind time. The listener has to look the
        // TaskBiz up in bizList itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent gives the row its layout params. false leaves attaching to the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_task_horizontal_layout,parent,false);
        return new HorizontalViewHolder(view);
    }

    class HorizontalViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;

        /**
         * Views are looked up once per holder, so rebinding a recycled row does no view search.
         */
        public HorizontalViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_task_horizontal_iv);
            title = (TextView) itemView.findViewById(R.id.item_task_horizontal_tv);
        }
    }

    /**
     * onClick reads this field at tap time, so a listener set after rows are bound still receives
     * their taps.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);

    }

}
