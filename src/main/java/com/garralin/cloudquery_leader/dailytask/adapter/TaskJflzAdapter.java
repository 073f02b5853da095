/*
 * Renders a list of TaskJflzFw house records as rows, each with a numbered tbbh label and a
 * fill-state label, and hands the clicked record to an optional listener. Each bind reads the
 * record at its position and picks the state label's text and colour from the record's task state.
 * For any state other than 1 and 4, it falls back to the field check in isTx. The list and context
 * are fixed at construction. The listener is read during binding, so rows bound before it is set
 * get no click handler.
 */
package com.garralin.cloudquery_leader.dailytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;

import java.util.List;

import app.db2.TaskDao;

public class TaskJflzAdapter extends RecyclerView.Adapter<TaskJflzAdapter.TaskJflzViewHolder> {

    private Context mContext;
    private ItemClickListener mItemClickListener;
    /**
     * Backing list. A null list is shown as zero rows by getItemCount instead of failing.
     */
    private List<TaskJflzFw> TaskJflzFws;

    public TaskJflzAdapter(List<TaskJflzFw> TaskJflzFws,Context context) {
        this.TaskJflzFws = TaskJflzFws;
        this.mContext= context;

    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        return (TaskJflzFws == null) ? 0 : TaskJflzFws.size();
    }

    /**
     * Sets both labels on every bind, so a recycled row never keeps the previous record's text or
     * colour.
     */
    @Override
    public void onBindViewHolder(@NonNull TaskJflzViewHolder holder, final int position) {

        final TaskJflzFw taskJflzFw = TaskJflzFws.get(position);
        // Records flagged needhc get a red number label, and all others use dark grey.
        holder.tbbhText.setTextColor(taskJflzFw.isNeedhc()? Color.RED:Color.parseColor("#333333"));
        // Numbers rows in reverse list order: with 3 records, position 0 shows 房屋3 and position 2
        // shows 房屋1.
        holder.tbbhText.setText("房屋" + (TaskJflzFws.size() - position) + "："+ taskJflzFw.getTbbh());
        int state = taskJflzFw.getTaskState();
        // State 4 shows 补充调查 in blue and state 1 shows 已调查 in green. Any other value, including 0,
        // 5 and unknown ones, is decided by whether the record has been filled in.
        switch (state){
            case 4:
                holder.txStateText.setTextColor(0xff4287ff);
                holder.txStateText.setText("补充调查");
                break;
            case 1:
                holder.txStateText.setTextColor(0xff2aa300);
                holder.txStateText.setText("已调查");
                break;
            case 5:
            case 0:
            default:
                boolean isTx = isTx(taskJflzFw);
                if (isTx){
                    holder.txStateText.setTextColor(Color.parseColor("#3a9efb"));
                    holder.txStateText.setText("已填写");
                }else {
                    holder.txStateText.setTextColor(Color.parseColor("#666666"));
                    holder.txStateText.setText("未填写");
                }
                break;
        }
        // The handler captures this row's record object, so a click reports the record bound here
        // rather than looking it up again by position.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(taskJflzFw);
                }
            });
        }
    }

    @NonNull
    @Override
    public TaskJflzViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_lagd, parent, false);
        TaskJflzViewHolder viewHolder = new TaskJflzViewHolder(view);
        return viewHolder;
    }

    public interface ItemClickListener {
        void onItemClick(TaskJflzFw taskJflzFw);
    }

    class TaskJflzViewHolder extends RecyclerView.ViewHolder {

        TextView needhcLabel;
        TextView tbbhText;
        TextView txStateText;

        public TaskJflzViewHolder(View itemView) {
            super(itemView);
            needhcLabel = (TextView)itemView.findViewById(R.id.needhc);
            tbbhText = (TextView) itemView.findViewById(R.id.tv_fz_tbbh);
            txStateText = (TextView) itemView.findViewById(R.id.tv_fz_tx);
        }
    }

    /**
     * 判断是否有图像
     * @param jflzfw
     * @return
     */
    private boolean hasMedia(TaskJflzFw jflzfw) {
        // Counts stored media for this record's id through TaskDao. Any count above zero means the
        // record has media.
        int ct = TaskDao.getInstance(mContext).getMediaCountByGalleryId(jflzfw.getId(), new StringBuffer());
        if (ct >0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 判断是否有填写
     * @param jflzfw
     * @return
     */
    private boolean isTx(TaskJflzFw jflzfw) {
        // A record counts as filled if any one of three fields is set: a non-zero jslx, a
        // non-empty desc or a non-empty sign. TextUtils.isEmpty treats null and "" alike, so null
        // text fields count as unfilled.
        if (jflzfw.getJslx() != 0) {
            return true;
        }
        if (!TextUtils.isEmpty(jflzfw.getDesc())) {
            return true;
        }
        if (!TextUtils.isEmpty(jflzfw.getSign())) {
            return true;
        }
        return false;
    }
}
