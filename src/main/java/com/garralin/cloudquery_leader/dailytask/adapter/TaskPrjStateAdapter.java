/*
 * Shows a list of TaskState options, marking selected ones with a check icon and blue text, and
 * reports the tapped position. Selection lives in each TaskState's sel flag, which this adapter
 * only reads. For a tap to change what is shown, the caller must update the flags and then notify
 * the adapter.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;

import java.util.List;

public class TaskPrjStateAdapter extends RecyclerView.Adapter<TaskPrjStateAdapter.TaskPrjStateViewHolder>  {

    private List<TaskState> stateList;
    private OnItemClickListener mOnItemClickListener;

    public TaskPrjStateAdapter(List<TaskState> stateList) {
        this.stateList = stateList;
    }

    @Override
    public int getItemCount() {
        return (stateList == null) ? 0 : stateList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskPrjStateViewHolder holder, final int position) {
        holder. stateNameText.setText(stateList.get(position).getStrState());
        //如果数据被选中
        if(stateList.get(position).isSel()) {
            holder.choiceIcon.setVisibility(View.VISIBLE);
            holder.stateNameText.setTextColor(Color.parseColor("#4285F4"));
        }else {
            holder.choiceIcon.setVisibility(View.GONE);
            holder.stateNameText.setTextColor(Color.parseColor("#323232"));
        }

        // The listener is looked up when the click happens, so one set after binding still
        // receives taps. The position is the one captured at bind time.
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
    public TaskPrjStateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_task_state, parent, false);
        TaskPrjStateViewHolder viewHolder = new TaskPrjStateViewHolder(view);
        return viewHolder;
    }

    /**
     * This method used by the user clicks itemView
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }


    /**
     * Receives the tapped row's position in stateList. The caller decides which flags to change.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class TaskPrjStateViewHolder extends RecyclerView.ViewHolder {

        TextView stateNameText;
        ImageView choiceIcon;

        public TaskPrjStateViewHolder(View itemView) {
            super(itemView);
            stateNameText = itemView.findViewById(R.id.tv_name);
            choiceIcon = (ImageView) itemView.findViewById(R.id.iv_choice);
        }
    }

}
