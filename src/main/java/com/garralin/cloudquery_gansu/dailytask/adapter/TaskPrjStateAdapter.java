/*
 * Lists TaskState choices, showing each state's text and marking selected entries with a visible
 * choice icon and a highlight color. Selection is kept in each TaskState's isSel flag, which this
 * adapter only reads. Taps are reported by position so the caller can change the flags and refresh
 * the list.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskState;

import java.util.List;

public class TaskPrjStateAdapter extends RecyclerView.Adapter<TaskPrjStateAdapter.StateViewHolder> {

    private List<TaskState> stateList;
    private OnItemClickListener mOnItemClickListener;

    public TaskPrjStateAdapter(List<TaskState> stateList) {
        this.stateList = stateList;
    }


    @Override
    public int getItemCount() {
        return stateList == null ? 0 : stateList.size();
    }

    @Override
    public void onBindViewHolder(StateViewHolder holder, final int position) {

        holder.name.setText(stateList.get(position).getStrState());

        // Both branches set the icon visibility and the text color, so a recycled row does not
        // keep the look of a previously selected item. More than one row shows as selected if more
        // than one flag is set.
        if(stateList.get(position).isSel()){
            holder.choiceIcon.setVisibility(View.VISIBLE);
            holder.name.setTextColor(Color.parseColor("#4285F4"));
        }else{
            holder.choiceIcon.setVisibility(View.GONE);
            holder.name.setTextColor(Color.parseColor("#323232"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(mOnItemClickListener != null){
                    // Nothing is toggled here. The caller has to update isSel and notify the
                    // adapter before the change appears.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public StateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_popup_task_state,parent,false);
        return new StateViewHolder(view);
    }


    class StateViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        ImageView choiceIcon;

        public StateViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            choiceIcon = itemView.findViewById(R.id.iv_choice);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }


}
