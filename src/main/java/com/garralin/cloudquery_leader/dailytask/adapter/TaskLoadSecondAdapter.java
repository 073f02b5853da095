/*
 * Lists the project names from a list of TaskPrj entries, stored together with one TaskBiz, and
 * reports taps by position. Both the business object and the list are fixed at construction. The
 * list must not be null, since getItemCount calls size() on it directly.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class TaskLoadSecondAdapter  extends RecyclerView.Adapter<TaskLoadSecondAdapter.TaskLoadSecondViewHolder> {

    private TaskBiz mTaskBiz;
    private List<TaskPrj> mPrjList;
    private TaskLoadSecondAdapter.OnItemClickListener mOnItemClickListener;

    public TaskLoadSecondAdapter(TaskBiz biz,List<TaskPrj> prjs) {
        this.mPrjList = prjs;
        this.mTaskBiz =biz;
    }

    @Override
    public int getItemCount() {
        return mPrjList.size();
    }

    @Override
    public void onBindViewHolder(TaskLoadSecondViewHolder holder, final int position) {
        // The project name goes through StringUtil.getString with an empty-string argument before
        // it is set on the label.
        holder.bizNameText.setText(StringUtil.getString(mPrjList.get(position).getPrjName(), ""));
        // The listener is looked up when the click happens, not at bind time. A listener set after
        // rows are bound therefore still receives their taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskLoadSecondAdapter.TaskLoadSecondViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_load_second, parent, false);
        TaskLoadSecondAdapter.TaskLoadSecondViewHolder viewHolder = new TaskLoadSecondAdapter.TaskLoadSecondViewHolder(view);
        return viewHolder;
    }

    public void setOnItemClickListener(TaskLoadSecondAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    /**
     * The position passed is the one captured when the row was bound, and it indexes into the
     * project list given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class TaskLoadSecondViewHolder extends RecyclerView.ViewHolder {


        private TextView bizNameText;
        private TextView btnText;

        public TaskLoadSecondViewHolder(View itemView) {
            super(itemView);
            bizNameText = itemView.findViewById(R.id.item_taskload_bizName);
            btnText = itemView.findViewById(R.id.item_taskload_btn);
        }
    }
}
