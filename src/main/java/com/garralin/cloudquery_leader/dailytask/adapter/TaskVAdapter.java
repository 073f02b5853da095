/*
 * Shows TaskBiz names as list rows and reports the tapped position to an optional listener. The
 * list is a public field that getItemCount and onBindViewHolder read directly. Replacing or
 * editing it from outside needs a matching notify call before rows update, and a null list shows
 * zero rows.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

public class TaskVAdapter extends RecyclerView.Adapter<TaskVAdapter.TaskVViewHolder> {

    public List<TaskBiz> bizList;
    private TaskVAdapter.OnItemClickListener mOnItemClickListener;
    public TaskVAdapter(List<TaskBiz> bizList) {
        this.bizList = bizList;
    }

    @Override
    public int getItemCount() {
        return (bizList == null) ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskVViewHolder holder, final int position) {
        TaskBiz taskBiz = bizList.get(position);
        // Only the name is bound. verticalIcon is not set here, so it shows whatever the layout
        // gives it.
        holder.verticalText.setText(StringUtil.getString(taskBiz.getName(),""));
        // The listener is checked at click time, so one set after binding still receives taps. The
        // position passed is the one captured at bind time and indexes into bizList.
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
    public TaskVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_vertical_layout, parent, false);
        TaskVViewHolder viewHolder = new TaskVViewHolder(view);
        return viewHolder;
    }

    /**
     * This method used by the user clicks itemView
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(TaskVAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class TaskVViewHolder extends RecyclerView.ViewHolder {

        ImageView verticalIcon;
        TextView verticalText;

        public TaskVViewHolder(View itemView) {
            super(itemView);
            verticalIcon = (ImageView)itemView.findViewById(R.id.item_task_vertical_iv);
            verticalText = (TextView) itemView.findViewById(R.id.item_task_vertival_tv);
        }
    }

}
