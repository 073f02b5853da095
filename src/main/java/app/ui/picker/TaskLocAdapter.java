/*
 * Shows TaskNameBean names as fixed-size toggle cells. Odd positions get a left gap, so cells
 * alternate between flush and indented. Tapping a name flips that bean's select flag in the held
 * list and redraws every row. No listener is told, so callers read the selection back from the
 * beans they passed in.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class TaskLocAdapter extends RecyclerView.Adapter<TaskLocAdapter.TaskLocHolder> {

    private List<TaskNameBean> taskNames;
    private Context context;

    public TaskLocAdapter(Context context, List<TaskNameBean> taskNames) {
        this.context = context;
        this.taskNames = taskNames;
    }

    @Override
    public TaskLocHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout root's own parameters, which is why
        // onBindViewHolder sets fixed LinearLayout params on every bind.
        TaskLocHolder holder = new TaskLocHolder(LayoutInflater.from(context).inflate(R.layout.item_task_loc_layout, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(TaskLocHolder holder, final int position) {
        // Each cell is 127 by 36 dp, converted to pixels for the device density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(context, 127), DensityUtil.dip2px(context, 36));
        // Odd positions such as 1, 3 and 5 get a 10 dp left margin, and even positions start
        // flush. Every cell gets a 10 dp top margin.
        if (position % 2 != 0) {
            params.setMargins(DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), 0, 0);
        } else {
            params.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
        }
        holder.itemView.setLayoutParams(params);
        holder.nameView.setSelected(taskNames.get(position).isSelect());
        holder.nameView.setText(taskNames.get(position).getTaskName());
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only this entry, so several names can be selected at once;
                // notifyDataSetChanged then redraws every row with the new flags.
                taskNames.get(position).setSelect(!taskNames.get(position).isSelect());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskNames == null ? 0 : taskNames.size();
    }

    public void updateData(List<TaskNameBean> taskNames) {
        this.taskNames = taskNames;
        notifyDataSetChanged();
    }

    class TaskLocHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public TaskLocHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_task_loc_name);
        }
    }

}
