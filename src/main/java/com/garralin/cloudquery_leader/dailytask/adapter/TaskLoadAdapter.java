/*
 * Shows task entries that are either a TaskBiz or a LownerConfigInfo, each with a name, a
 * last-update date and a "none" marker, and reports clicks by adapter position. onBindViewHolder
 * branches on the runtime type of each BizRoot and reads the name and load time from the matching
 * fields. For config entries, it picks a patch count by mode to decide whether the "none" text
 * replaces the button. updateData swaps in a whole new list and redraws every row.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskLoadAdapter  extends RecyclerView.Adapter<TaskLoadAdapter.TaskLoadViewHolder> {

    private List<BizRoot> bizList;
    /**
     * Static, so every instance of the adapter shares one formatter. It writes dates as year,
     * month and day followed by the Chinese unit characters.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
    private TaskLoadAdapter.OnItemClickListener mOnItemClickListener;
    private StringBuffer strErr = new StringBuffer();
    private Context mContext;

    public TaskLoadAdapter(List<BizRoot> bizList) {
        this.bizList = bizList;
    }

    @Override
    public int getItemCount() {
        return (bizList == null) ? 0 : bizList.size();
    }

    /**
     * Both subtypes format the load time the same way. A value above zero is taken as epoch
     * milliseconds and shown as a date. Zero or below, including the 0L passed to
     * StringUtil.getLong here, shows 暂无.
     */
    @Override
    public void onBindViewHolder(@NonNull final TaskLoadViewHolder holder, final int position) {
        long loadTime = 0;
        if (bizList.get(position) instanceof TaskBiz) {
            TaskBiz biz = (TaskBiz) bizList.get(position);
            holder.bizNameText.setText(StringUtil.getString(biz.getName(), ""));
            loadTime = StringUtil.getLong(biz.getLoadtime(), 0L);
            if (loadTime > 0) {
                holder.lastUpdateText.setText("最新更新时间：" + sdf.format(new Date(loadTime)));
            } else {
                holder.lastUpdateText.setText("最新更新时间：暂无");
            }
            holder.noneText.setVisibility(View.GONE);
            holder.btnText.setVisibility(View.VISIBLE);
        } else if (bizList.get(position) instanceof LownerConfigInfo) {
            LownerConfigInfo configInfo = (LownerConfigInfo) bizList.get(position);
            holder.bizNameText.setText(StringUtil.getString(configInfo.configTaskName, ""));
            loadTime = configInfo.loadtime;
            if (loadTime > 0) {
                holder.lastUpdateText.setText("最新更新时间：" + sdf.format(new Date(loadTime)));
            } else {
                holder.lastUpdateText.setText("最新更新时间：暂无");
            }
            int taskNum=0;
            // Mode 2 counts totolTuben, and any other mode counts myTuban. For example, mode 2
            // with totolTuben 0 and myTuban 5 shows the "none" text, while mode 1 with the same
            // values shows the button.
            if(configInfo.mode==2){
                taskNum=configInfo.totolTuben;
            }else {
                taskNum=configInfo.myTuban;
            }
            if (taskNum == 0) {//当前没有图斑
                holder.noneText.setVisibility(View.VISIBLE);
                holder.btnText.setVisibility(View.GONE);
            } else {
                holder.noneText.setVisibility(View.GONE);
                holder.btnText.setVisibility(View.VISIBLE);
            }
        }
        holder.btnText.setText("全量同步");
        holder.btnText.setVisibility(View.GONE);
        // The row and the button report the same captured position through onItemClick, so a
        // listener cannot tell a row tap from a button tap. The listener is checked at click time,
        // so one set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        holder.btnText.setOnClickListener(new View.OnClickListener() {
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
    public TaskLoadAdapter.TaskLoadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_load, parent, false);
        TaskLoadAdapter.TaskLoadViewHolder viewHolder = new TaskLoadAdapter.TaskLoadViewHolder(view);
        mContext = parent.getContext();
        return viewHolder;
    }

    public void setOnItemClickListener(TaskLoadAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    /**
     * Replaces the list reference outright and calls notifyDataSetChanged, so every visible row
     * rebinds. Passing null yields zero rows through getItemCount.
     */
    public void updateData(List<BizRoot> bizList){
        this.bizList = bizList;
        notifyDataSetChanged();
    }
    /**
     * onItemClick receives an index into the current bizList. onChildItemClick takes a business
     * and project pair instead of a position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onChildItemClick(TaskBiz biz,TaskPrj prj);
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse them instead of repeating
     * findViewById.
     */
    class TaskLoadViewHolder extends RecyclerView.ViewHolder {

        private TextView bizNameText;
        private TextView lastUpdateText;
        private TextView updateText;
        private TextView btnText;
        private TextView noneText;
        private RecyclerView childRecycler;

        public TaskLoadViewHolder(View itemView) {
            super(itemView);
            bizNameText = itemView.findViewById(R.id.item_taskload_bizName);
            lastUpdateText = itemView.findViewById(R.id.item_taskload_lastUpdateTime);
            updateText = itemView.findViewById(R.id.item_taskload_update);
            btnText = itemView.findViewById(R.id.item_taskload_btn);
            noneText = itemView.findViewById(R.id.item_task_none);
            childRecycler = itemView.findViewById(R.id.recycler_child);
        }
    }
}
