/*
 * Lists tasks in a ListView, showing each task's display name, its last load date and a marker
 * when the mission database reports new missions for the task's code. Rows reuse their views
 * through a TaskViewHolder kept in the view's tag. setTasks swaps the list and redraws.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import app.db.MissionDbManager2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    /**
     * One formatter is shared by every instance and used only from getView.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * The list is kept by reference, and getCount calls size on it without a null check, so it
     * must not be null.
     */
    private List<Task> tasks = new ArrayList<>();

    public TaskListAdapter(List<Task> tasks) {
        this.tasks = tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int i) {
        return tasks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TaskViewHolder holder;
        Context context = viewGroup.getContext();
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_dataload, viewGroup, false);
            holder = new TaskViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (TaskViewHolder) view.getTag();
        }
        // The database is queried on every bind. The marker shows only for a count above 0, and a
        // null manager hides it. The StringBuffer passed in is not read afterwards.
        if (MissionDbManager2.getInstance(context) != null && MissionDbManager2.getInstance(context).
                getMyTaskNewMissionNumFromDb(tasks.get(i).getCode(), new StringBuffer()) > 0) {
            holder.updateView.setVisibility(View.VISIBLE);
        } else {
            holder.updateView.setVisibility(View.GONE);
        }
        holder.nameView.setText(Common.getTaskShowName(tasks.get(i)));
        // loadTime is parsed as a long with 0 as the fallback and used as milliseconds since the
        // epoch; a value of 0 or less shows 暂无.
        long loadTime = StringUtil.getLong(tasks.get(i).getLoadTime(), 0);
        if (loadTime > 0) {
            holder.updateTimeView.setText("最新更新时间："+dateFormat.format(new Date(loadTime)));
        } else {
            holder.updateTimeView.setText("最新更新时间：暂无");
        }
        return view;
    }


    class TaskViewHolder{
        private TextView nameView, updateTimeView, updateView;

        public TaskViewHolder(View view){
            nameView = (TextView) view.findViewById(R.id.item_dataload_areaName);
            updateTimeView = (TextView) view.findViewById(R.id.item_dataload_lastUpdateTime);
            updateView = (TextView) view.findViewById(R.id.item_updte);
        }
    }
}
