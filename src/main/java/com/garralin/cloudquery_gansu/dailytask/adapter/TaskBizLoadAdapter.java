/*
 * Lists PubDef.GwMessage entries as rows that show each message's time as a formatted date and
 * time, with a check icon whose selected state mirrors the message's isSel flag. The holder also
 * looks up progress, state and operate views, which binding leaves as inflated.
 */
package com.garralin.cloudquery_gansu.dailytask.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 描述：业务的adapter
 */

public class TaskBizLoadAdapter extends RecyclerView.Adapter<TaskBizLoadAdapter.LoadViewHolder> {

    private List<PubDef.GwMessage> messageList;
    /**
     * One formatter per adapter, reused for every bind: four-digit year, then month, day and
     * 24-hour time down to seconds, in the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TaskBizLoadAdapter(List<PubDef.GwMessage> list) {
        this.messageList = list;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public void onBindViewHolder(LoadViewHolder holder, final int position) {

        PubDef.GwMessage message = messageList.get(position);
        // The time string is converted with StringUtil.getLong, and Date reads the result as
        // milliseconds since the epoch.
        long time = StringUtil.getLong(message.time);
        holder.nameView.setText(sdf.format(new Date(time)));
        // The selected state is set on every bind, so a recycled row never keeps the previous
        // message's check mark.
        holder.checkIcon.setSelected(message.isSel);
    }

    @Override
    public LoadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biz_load_layout, parent, false);
        return new LoadViewHolder(view);
    }

    class LoadViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        TextView nameView;
        ProgressBar progressBar;
        TextView progressText;
        TextView stateText;
        ImageView operateIcon;

        public LoadViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.item_bizload_check);
            nameView = (TextView) itemView.findViewById(R.id.item_bizload_name);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_bizload_pb);
            progressText = (TextView) itemView.findViewById(R.id.item_bizload_progress_tv);
            stateText = (TextView) itemView.findViewById(R.id.item_bizload_state_tv);
            operateIcon = (ImageView) itemView.findViewById(R.id.item_bizload_operate_iv);
        }
    }
}
