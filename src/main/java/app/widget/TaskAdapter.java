/*
 * Shows tasks in an AdapterView, one row per task labeled by Common.getTaskShowName. It reuses the
 * area-switch row layout and its view ids, caches those views in a holder stored in the row's tag
 * for recycling, and hides the divider on the final row only.
 */
package app.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter {

    private List<Task> tasks = new ArrayList<>();

    public TaskAdapter(List<Task> tasks){
        // Keeps the caller's list rather than copying it, so the initial empty list is always
        // replaced.
        this.tasks = tasks;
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
        TaskViewHolder viewHolder;
        // A fresh row gets inflated and tagged with its holder. A recycled row's tag gives the
        // holder back without another lookup.
        if(null==view){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_switch_area,viewGroup,false);
            viewHolder = new TaskViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (TaskViewHolder)view.getTag();
        }
        viewHolder.nameText.setText(Common.getTaskShowName(tasks.get(i)));
        // Both branches are set because recycled rows move between positions. With 1 task,
        // getCount()-1 is 0, so the only row hides its divider.
        if(i!=getCount()-1){
            viewHolder.divider.setVisibility(View.VISIBLE);
        }else{
            viewHolder.divider.setVisibility(View.GONE);
        }
        return view;
    }

    class TaskViewHolder{
        private TextView nameText;
        private View divider;
        public TaskViewHolder(View view){
            nameText = (TextView)view.findViewById(R.id.item_switchArea_name);
            divider = view.findViewById(R.id.item_switchArea_divider);
        }
    }
}
