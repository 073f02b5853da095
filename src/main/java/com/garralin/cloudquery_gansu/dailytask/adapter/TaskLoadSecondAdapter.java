/*
 * Lists the TaskPrj projects shown beneath an expanded TaskBiz row, one name per row, and reports
 * row taps by position to a listener. The TaskBiz passed to the constructor is kept alongside the
 * project list.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.util.StringUtil;

import java.util.List;

public class TaskLoadSecondAdapter extends RecyclerView.Adapter<TaskLoadSecondAdapter.SecondViewHolder> {

    /**
     * Must not be null, because getItemCount calls size on it directly without a null check.
     */
    private List<TaskPrj> mPrjList;
    private OnItemClickListener mOnItemClickListener;
    private TaskBiz mTaskBiz;

    public TaskLoadSecondAdapter(TaskBiz taskBiz, List<TaskPrj> prjList) {
        this.mPrjList = prjList;
        this.mTaskBiz = taskBiz;
    }

    @Override
    public int getItemCount() {
        return mPrjList.size();
    }

    @Override
    public void onBindViewHolder(final SecondViewHolder holder, final int position) {
        // StringUtil.getString is given an empty string as the default for the project name.
        holder.name.setText(StringUtil.getString(mPrjList.get(position).getPrjName(), ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reports the index into mPrjList, and the parent adapter maps it back to a
                    // TaskPrj.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public SecondViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_task_load_second, parent, false);
        return new SecondViewHolder(view);
    }


    /**
     * The row layout reuses the same view ids as the parent task-load rows.
     */
    class SecondViewHolder extends RecyclerView.ViewHolder {
        private TextView name; //业务名称
        private TextView button;

        public SecondViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_taskload_bizName);
            button = itemView.findViewById(R.id.item_taskload_btn);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
