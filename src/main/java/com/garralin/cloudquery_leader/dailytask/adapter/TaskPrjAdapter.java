/*
 * Lists TaskPrj projects with name, assignment time, surveyed-over-total counts and a coloured
 * state label. It reports taps on the whole row and on the info area as two separate callbacks.
 * Each bind reads the project at its position and sets every label, so recycled rows don't keep
 * old values. The area text is set and then hidden. The formatter is an instance field, so each
 * adapter has its own.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskPrjAdapter extends RecyclerView.Adapter<TaskPrjAdapter.TaskPrjViewHolder> {

    private List<TaskPrj> prjList;
    /**
     * Formats assignment times as year-month-day and hour:minute.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TaskPrjAdapter.OnItemClickListener mOnItemClickListener;

    public TaskPrjAdapter(List<TaskPrj> prjList) {
        this.prjList = prjList;
    }

    @Override
    public int getItemCount() {
        return (prjList == null) ? 0 : prjList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskPrjViewHolder holder, final int position) {
        TaskPrj taskPrj = prjList.get(position);
        holder.prjNameText.setText(StringUtil.getString(taskPrj.getPrjName(),""));
        // A time of 0, including the 0L passed to StringUtil.getLong, leaves the label empty. Any
        // other value is read as epoch milliseconds.
        long time = StringUtil.getLong(taskPrj.getAssignTime(),0L);
        if(time == 0){
            holder.prjTimeText.setText("");
        }else {
            holder.prjTimeText.setText(sdf.format(new Date(time)));
        }
        holder.prjAreaText.setText(taskPrj.getArea());
        // 隐藏面积
        holder.prjAreaText.setVisibility(View.GONE);
        // The surveyed count is the total minus the unsurveyed count: tbNum 10 and tbNumWdc 3 give
        // (已调查7/全部10).
        holder.prjNumText.setText("(已调查" + (taskPrj.getTbNum() - taskPrj.getTbNumWdc()) + "/全部" + taskPrj.getTbNum()+")");
        holder.prjNumText.setVisibility(View.VISIBLE);
        holder.prjStateText.setText(TaskPrj.getStateStr(taskPrj.getState()));
        // The label text comes from TaskPrj.getStateStr, and the colour follows the state number:
        // 1 is blue, 2 is green, and any other value is red.
        switch (taskPrj.getState()){
            case 1:
                holder.prjStateText.setTextColor(0xff4287ff);
                break;
            case 2:
                holder.prjStateText.setTextColor(0xff2aa300);
                break;
            default:
                holder.prjStateText.setTextColor(0xffff5858);
                break;
        }
        // Row taps call onItemClick and taps on prjInfoLayout call onItemProInfoClick, both with
        // the position captured at bind time. The listener is checked at click time, so setting it
        // later still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        holder.prjInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemProInfoClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskPrjViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_prj_layout, parent, false);
        TaskPrjViewHolder viewHolder = new TaskPrjViewHolder(view);
        return viewHolder;
    }
    /**
     * This method used by the user clicks itemView
     * @param listener OnItemClickListener
     */
    public void setOnItemClickListener(TaskPrjAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The two callbacks are split by tap target, and both positions index into prjList.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemProInfoClick(int position);
    }

    class TaskPrjViewHolder extends RecyclerView.ViewHolder {

        ImageView prjIcon;
        TextView prjNameText;
        TextView prjTimeText;
        TextView prjAreaText;
        TextView prjNumText;
        View prjInfoLayout;
        TextView prjStateText;

        public TaskPrjViewHolder(View itemView) {
            super(itemView);
            prjInfoLayout = itemView.findViewById(R.id.ly_prj_info);
            prjIcon = (ImageView)itemView.findViewById(R.id.item_task_prj_iv);
            prjNameText = (TextView)itemView.findViewById(R.id.item_task_prj_name_tv);
            prjTimeText = (TextView) itemView.findViewById(R.id.item_task_prj_time_tv);
            prjAreaText = (TextView) itemView.findViewById(R.id.item_task_prj_area_tv);
            prjNumText = (TextView) itemView.findViewById(R.id.item_task_prj_num_tv);
            prjStateText = (TextView) itemView.findViewById(R.id.item_task_prj_state_tv);
        }
    }

}
