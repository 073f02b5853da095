/*
 * Lists GwMessage items, showing title, content and time, with an icon chosen by the read flag.
 * Taps and long presses on a row go to one listener. Handlers are attached once, when a holder is
 * created, and pass only the row view. onBindViewHolder refills the same views for whichever
 * message lands at that position.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.GwMessage;

import java.util.List;

public class WorkmateMsgAdapter extends RecyclerView.Adapter<WorkmateMsgAdapter.WorkmateMsgViewHolder> {

    /**
     * A null list counts as zero rows.
     */
    private List<GwMessage> msgList;

    private Context mContext;
    private LayoutInflater mInflater;

    public WorkmateMsgAdapter(Context context, List<GwMessage> msgList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.msgList = msgList;
    }

    @Override
    public int getItemCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public void onBindViewHolder(WorkmateMsgViewHolder holder, int position) {
        GwMessage msg = msgList.get(position);
        // isNew starts true on every GwMessage, so a message shows icon_notice2 until something
        // clears the flag. Both branches load an icon, so a recycled row never keeps the previous
        // image.
        if (msg.isNew) {
            Glide.with(mContext).load(R.mipmap.icon_notice2).into(holder.icon);
        } else {
            Glide.with(mContext).load(R.mipmap.icon_notice1).into(holder.icon);
        }
        holder.nameView.setText(msg.title);
        holder.contentView.setText(msg.content);
        holder.timeView.setText(msg.time);
    }

    @Override
    public WorkmateMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_workmate_msg, parent, false);
        WorkmateMsgViewHolder viewHolder = new WorkmateMsgViewHolder(view);
        // mItemClickListener is used without a null check, so setOnItemClickListener has to be
        // called before a row can be tapped or long-pressed.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mItemClickListener.onItemLongClick(v);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return viewHolder;
    }

    class WorkmateMsgViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView nameView;

        TextView contentView;

        TextView timeView;

        public WorkmateMsgViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
            nameView = itemView.findViewById(R.id.tv_msg_name);
            contentView = itemView.findViewById(R.id.tv_msg_content);
            timeView = itemView.findViewById(R.id.tv_msg_time);
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Replaces the list by reference and redraws all rows.
     */
    public void updateData(List<GwMessage> data) {
        this.msgList = data;
        notifyDataSetChanged();
    }
}
