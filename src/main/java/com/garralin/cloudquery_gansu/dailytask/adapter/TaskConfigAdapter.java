/*
 * Binds a list of BizRoot items into rows inflated from item_task_config, and fills the title,
 * counts, time limit and source only for LownerConfigInfo entries. The time limit and source come
 * from the first key of the map that ParserConfigTaskManager returns for the item's locaDbpath,
 * and that map is fetched again on every bind. A tap on a row passes both the item and its
 * position to the listener set through setOnItemClickListener. With no listener set, taps do
 * nothing.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskConfigAdapter extends RecyclerView.Adapter<TaskConfigAdapter.ConfigViewHolder> {

    /**
     * Held by reference, not copied. getItemCount treats null as an empty list, but
     * onBindViewHolder expects a non-null list for any position it is asked to bind.
     */
    private List<BizRoot> bizList;
	private Context mContext;
    private OnItemClickListener mOnItemClickListener;
	private StringBuffer strErr = new StringBuffer();

    public TaskConfigAdapter(List<BizRoot> bizList, Context mContext) {
        this.bizList = bizList;
        this.mContext = mContext;
    }


    @Override
    public int getItemCount() {
        return bizList == null ? 0 : bizList.size();
    }

    @Override
    public void onBindViewHolder(final ConfigViewHolder holder, final int position) {
        // Other BizRoot types get only the click listener, so their text views are left empty.
        holder.title.setText("");
        holder.numSubmit.setText("");
        holder.numAll.setText("");
        holder.numInvestigate.setText("");
        holder.timeLimit.setText("");
        holder.source.setText("");
        // Only LownerConfigInfo rows are filled in. The clearing above keeps a recycled holder
        // from showing values left over from an earlier LownerConfigInfo row.
        if(bizList.get(position) instanceof LownerConfigInfo){
            LownerConfigInfo info = (LownerConfigInfo) bizList.get(position);
            holder.title.setText(info.configTaskName);
            // Concatenating each count with an empty string turns it into its decimal text before
            // setText.
            holder.numSubmit.setText(info.updatedTuben+"");
            holder.numAll.setText(info.totolTuben+"");
            holder.numInvestigate.setText(info.investigateDatasSize+"");
            String locaDbpath = info.locaDbpath;
            // The config map is looked up on every bind. A null result leaves the time limit and
            // source text empty.
            Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(locaDbpath);
            if(configInfos!=null){
                Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
                // Only the first key is read, and which key comes first depends on the map's
                // iteration order. An empty map leaves both the time limit and the source blank.
                if(iterator.hasNext()){
                    ConfigTaskInfo taskInfo = iterator.next();
                    // A null or empty f_timelimit is shown as a long-term task.
                    if(TextUtils.isEmpty(taskInfo.f_timelimit)){
                        holder.timeLimit.setText("长期任务");
                    }else{
                        // A value with a slash is read as two parts, and only the part after the
                        // first slash is shown, prefixed with 至 and cut to 10 characters. For
                        // example, "abc/0123456789XYZ" is shown as 至0123456789.
                        String[] strs = taskInfo.f_timelimit.split("/");
                        if(strs.length>1){
                                if(strs[1].length() > 10) {
                                    holder.timeLimit.setText("至"+strs[1].substring(0, 10));
                                }else {
                                    holder.timeLimit.setText("至" + strs[1]);
                                }
                        }else{
                            // This branch covers no slash at all, and also a value like "abc/",
                            // because split drops the trailing empty part and leaves one element.
                            // In both cases the raw value is shown.
                            holder.timeLimit.setText(taskInfo.f_timelimit);
                        }
                    }
                    holder.source.setText(taskInfo.f_source);
                }
            }
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The position passed is the one captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(bizList.get(position),position);
                }
            }
        });
    }

    @Override
    public ConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent's
        // layout parameters still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_task_config,parent,false);
        return new ConfigViewHolder(view);
    }


    /**
     * Caches the six text views of one row so each bind avoids repeated findViewById lookups.
     */
    class ConfigViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView numAll, numSubmit, numInvestigate;
        TextView source;
        TextView timeLimit;


        public ConfigViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            numAll = itemView.findViewById(R.id.tv_num_all);
            numSubmit = itemView.findViewById(R.id.tv_num_submit);
            numInvestigate = itemView.findViewById(R.id.tv_num_investigate);
            source = itemView.findViewById(R.id.tv_source);
            timeLimit = itemView.findViewById(R.id.tv_time_limit);

        }
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Callers receive the clicked BizRoot itself as well as its position, so they need not index
     * the list.
     */
    public interface OnItemClickListener{
        void onItemClick(BizRoot root, int position);
    }
}
