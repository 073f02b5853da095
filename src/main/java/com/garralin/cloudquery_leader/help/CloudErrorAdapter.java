/*
 * Binds each CloudErrorEntity to a row with its type, a readable creation time, its text and a
 * solved or unsolved label, and reports taps through OnItemClickListener. The creation time goes
 * through ProblemAdapter.formatTime, so a value that is not a number of milliseconds is shown
 * unchanged.
 */
package com.garralin.cloudquery_leader.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;

import java.util.List;

/**
 * Reported cloud query errors: the kind of error, when it was reported, the text, and whether it
 * is solved (solve status 1). A tap hands the row's position to the listener.
 */
public class CloudErrorAdapter extends RecyclerView.Adapter<CloudErrorAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<CloudErrorEntity> mData;
    /**
     * May be set or replaced at any time: each tap reads the field when it happens, and taps do
     * nothing while it is null.
     */
    private OnItemClickListener mListener;

    public CloudErrorAdapter(List<CloudErrorEntity> data) {
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.core_item_cloud_error, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        CloudErrorEntity entity = mData.get(position);
        holder.type.setText(entity.getErrorType());
        holder.time.setText(ProblemAdapter.formatTime(entity.getCreateTime()));
        holder.content.setText(entity.getContent());
        // Any status other than 1, such as 0 or 2, shows as unsolved.
        holder.state.setText(entity.getSolveStatus() == 1 ? "已解决" : "未解决");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // right after rows shift; it is RecyclerView.NO_POSITION (-1) when the row has
                    // no current position, and that value is passed on as it is.
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView time;
        final TextView content;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.core_cloud_error_type);
            time = itemView.findViewById(R.id.core_cloud_error_time);
            content = itemView.findViewById(R.id.core_cloud_error_content);
            state = itemView.findViewById(R.id.core_cloud_error_state);
        }
    }
}
