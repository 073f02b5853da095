/*
 * Shows BizRoot rows for task loading, each with a name, a last update time and a sync button, and
 * handles TaskBiz and LownerConfigInfo entries. Tapping a TaskBiz row of type 1 toggles an inline
 * child list: it queries projects through GalleryDbManager, shows them in a nested
 * TaskLoadSecondAdapter, and reports child taps through onChildItemClick. Sync button taps report
 * the row position through onItemClick. The Context used for database access and toasts is taken
 * from the parent in onCreateViewHolder. updateData swaps the list and redraws all rows.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.dailytask.bean.BizRoot;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskLoadAdapter extends RecyclerView.Adapter<TaskLoadAdapter.LoadViewHolder> {

    private List<BizRoot> bizList;
    private OnItemClickListener mOnItemClickListener;
	private Context mContext;
	/**
	 * Receives the error text from queryPrjs, which is shown in a toast when that query fails. It
	 * is shared by every row of this adapter.
	 */
	private StringBuffer strErr = new StringBuffer();
    /**
     * Formats load times as a date only, with year, month and day markers and no time of day.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

    public TaskLoadAdapter(List<BizRoot> bizList) {
        this.bizList = bizList;
    }


    @Override
    public int getItemCount() {
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(final LoadViewHolder holder, final int position) {
        //处理几种状态
        if (bizList.get(position) instanceof TaskBiz) {
            TaskBiz biz = (TaskBiz) bizList.get(position);
            holder.bizName.setText(StringUtil.getString(biz.getName(), ""));
            // StringUtil.getLong is given 0 as its default. Any time that is not above 0 shows the
            // placeholder text instead of a date.
            long time = StringUtil.getLong(biz.getLoadtime(), 0);
            if (time > 0) {
                holder.lastUpdateTime.setText("最新更新时间：" + sdf.format(new Date(time)));
            } else {
                holder.lastUpdateTime.setText("最新更新时间：暂无");
            }
            // TaskBiz rows always show the sync button, whatever their counts.
            holder.noTaskText.setVisibility(View.GONE);
            holder.syncButton.setVisibility(View.VISIBLE);
        } else if (bizList.get(position) instanceof LownerConfigInfo) {

            LownerConfigInfo info = (LownerConfigInfo) bizList.get(position);
            holder.bizName.setText(StringUtil.getString(info.configTaskName, ""));
            long time = info.loadtime;
            if (time > 0) {
                holder.lastUpdateTime.setText("最新更新时间：" + sdf.format(new Date(time)));
            } else {
                holder.lastUpdateTime.setText("最新更新时间：暂无");
            }
            // A config with a total count of zero shows the no-task text and hides the sync
            // button, so it cannot be synced from this row.
            if (info.totolTuben == 0) {
                holder.noTaskText.setVisibility(View.VISIBLE);
                holder.syncButton.setVisibility(View.GONE);
            } else {
                holder.noTaskText.setVisibility(View.GONE);
                holder.syncButton.setVisibility(View.VISIBLE);
            }
        }

        // This runs for every row type. The button label is reset and the child list is collapsed
        // on each bind, so a recycled holder does not keep another row's expanded children.
        holder.syncButton.setText("全量同步");
        holder.childRecycler.setVisibility(View.GONE);

        // The tap acts only on TaskBiz items whose type is 1. Any other row ignores it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                //展开下级任务列表
                if(bizList.get(position) instanceof TaskBiz) {
                    final TaskBiz taskBiz = (TaskBiz) bizList.get(position);
                    if (taskBiz.getType()==1) {
                        // The child list's visibility serves as the toggle state: if hidden, the
                        // tap expands it; if visible, the tap collapses it.
                        if (holder.childRecycler.getVisibility() == View.GONE) {
                            // Projects are queried again on every expand, and a new layout manager
                            // and adapter are built each time.
                            List<TaskPrj> list = new ArrayList<TaskPrj>();
                            GalleryDbManager dbManager = GalleryDbManager.getInstance(mContext.getApplicationContext());
                            // queryPrjs fills the list in place. When it returns false, the
                            // message to show is read from strErr.
                            boolean res = dbManager.queryPrjs(list, strErr);
                            if (res) {
                                if (list.size() > 0) {
                                    holder.childRecycler.setVisibility(View.VISIBLE);
                                    holder.childRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                                    TaskLoadSecondAdapter mTaskSecondAdapter = new TaskLoadSecondAdapter(taskBiz, list);
                                    mTaskSecondAdapter.setOnItemClickListener(new TaskLoadSecondAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            if (mOnItemClickListener != null) {
                                                mOnItemClickListener.onChildItemClick(taskBiz, list.get(position));
                                            }
                                        }
                                    });
                                    holder.childRecycler.setAdapter(mTaskSecondAdapter);
                                } else {
                                    // If the query succeeds but finds no projects, a toast is
                                    // shown and the child list stays hidden.
                                    ToastUtil.showMsgInCenterLong(mContext, "本地数据库中无其他任务");
                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        } else {
                            holder.childRecycler.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        holder.syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(mOnItemClickListener != null){
                    // Only the position is reported, so the caller looks up the item in the list
                    // it supplied.
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public LoadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_task_load,parent,false);
        // mContext is first set here, so the database and toast calls in the click handlers rely
        // on a row having been created. That always holds for any row that can be tapped.
        mContext = parent.getContext();
        return new LoadViewHolder(view);
    }

    /**
     * Replaces the list reference and redraws every row. Expanded child lists collapse as the rows
     * rebind.
     */
    public void updateData(List<BizRoot> bizList)
    {
        this.bizList=bizList;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row, including the nested RecyclerView that shows the child project
     * list.
     */
    class LoadViewHolder extends RecyclerView.ViewHolder{

        private TextView bizName; //业务名称
        private TextView lastUpdateTime; //最新更新时间
        private TextView update;
        private TextView syncButton; //同步按钮
        private TextView noTaskText; //暂时没有任务
        private RecyclerView childRecycler;

        public LoadViewHolder(View itemView) {
            super(itemView);
            bizName = itemView.findViewById(R.id.item_taskload_bizName);
            lastUpdateTime = itemView.findViewById(R.id.item_taskload_lastUpdateTime);
            update = itemView.findViewById(R.id.item_taskload_update);
            syncButton = itemView.findViewById(R.id.item_taskload_btn);
            noTaskText = itemView.findViewById(R.id.item_task_none);
            childRecycler = itemView.findViewById(R.id.recycler_child);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Sync taps arrive as a row position. Child taps arrive with both the parent TaskBiz and the
     * chosen TaskPrj.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);

        void onChildItemClick(TaskBiz taskBiz, TaskPrj taskPrj);
    }
}
