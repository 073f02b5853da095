/*
 * Renders TaskLzgdTb records as numbered rows with a survey-state label, and passes the clicked
 * record to an optional listener. The state comes from two checks in order: stored media for the
 * record via TaskDao first, then the field check in isTx. The list and context are fixed at
 * construction. The listener is read during binding, so it must be set before rows are bound for
 * them to respond to clicks.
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
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;

import java.util.List;

import app.db2.TaskDao;

public class TaskLzgdAdapter extends RecyclerView.Adapter<TaskLzgdAdapter.TaskLzgdViewHolder> {

    private Context mContext;
    private ItemClickListener mItemClickListener;
    private List<TaskLzgdTb> taskLzgdTbs;


    public TaskLzgdAdapter(List<TaskLzgdTb> taskLzgdTbs,Context context) {
        this.taskLzgdTbs = taskLzgdTbs;
        this.mContext = context;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        return (taskLzgdTbs == null) ? 0 : taskLzgdTbs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TaskLzgdViewHolder holder, final int position) {
        final TaskLzgdTb lzgdTb = taskLzgdTbs.get(position);
        holder.tbbhText.setTextColor(lzgdTb.isNeedhc()? Color.RED: Color.parseColor("#333333"));
        // Numbers rows from 1 in list order: position 0 shows 房屋1 and position 4 shows 房屋5.
        holder.tbbhText.setText("房屋" + (position + 1) + "："+ lzgdTb.getTbbh());
        // 通过本地多媒体数量判断是否标记为“已调查”
        if(hasMedia(lzgdTb)){
            holder.txStateText.setTextColor(Color.parseColor("#3CB371"));
            holder.txStateText.setText("已调查");
        }else {
            // Without media, any filled field gives 已填写 in blue, and none gives 未填写 in grey.
            boolean isTx = isTx(lzgdTb);
            if (isTx){
                holder.txStateText.setText("已填写");
                holder.txStateText.setTextColor(Color.parseColor("#3a9efb"));
            }else {
                holder.txStateText.setTextColor(Color.parseColor("#666666"));
                holder.txStateText.setText("未填写");
            }
        }

        // The handler captures this row's record object, so a click reports the record bound here.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(lzgdTb);
                }
            });
        }
    }

    @NonNull
    @Override
    public TaskLzgdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_lagd, parent, false);
        TaskLzgdViewHolder viewHolder = new TaskLzgdViewHolder(view);
        return viewHolder;
    }

    public interface ItemClickListener {
        void onItemClick(TaskLzgdTb lzgdTb);
    }

    class TaskLzgdViewHolder extends RecyclerView.ViewHolder {

        TextView needhcLabel;
        TextView tbbhText;
        TextView txStateText;

        public TaskLzgdViewHolder(View itemView) {
            super(itemView);
            needhcLabel = (TextView)itemView.findViewById(R.id.needhc);
            tbbhText = (TextView) itemView.findViewById(R.id.tv_fz_tbbh);
            txStateText = (TextView) itemView.findViewById(R.id.tv_fz_tx);
        }
    }
    /**
     * 判断是否有图像
     * @param lzgdTb
     * @return
     */
    private boolean hasMedia(TaskLzgdTb lzgdTb) {
        // A new StringBuffer is passed on each call, and nothing written into it is read here.
        // Only the returned count decides the result.
        int ct = TaskDao.getInstance(mContext).getMediaCountByGalleryId(lzgdTb.getId(), new StringBuffer());
        if (ct >0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 判断是否有填写
     * @param lzgdTb
     * @return
     */
    private boolean isTx(TaskLzgdTb lzgdTb) {
        // A record counts as filled if jslx is non-zero, or if desc or sign is non-empty. Null
        // text fields count as empty.
        if (lzgdTb.getJslx() != 0) {
            return true;
        }
        if (!TextUtils.isEmpty(lzgdTb.getDesc())) {
            return true;
        }
        if (!TextUtils.isEmpty(lzgdTb.getSign())) {
            return true;
        }
        return false;
    }
}
