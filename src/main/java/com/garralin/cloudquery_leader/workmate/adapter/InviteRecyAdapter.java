/*
 * Shows a list of people, each with a selection toggle, for choosing whom to invite. Binding
 * restores each toggle from the Personal's chosen flag. A tap flips only the view and reports the
 * new state through onSelect. The listener therefore has to record that state on the bean, or the
 * choice is lost when the row is rebound while scrolling or after updateData.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.List;

public class InviteRecyAdapter extends RecyclerView.Adapter<InviteRecyAdapter.InviteViewHolder> {
    private LayoutInflater mInflater;
    private List<Personal> list;
    private OnItemClickListener mItemClickListener;

    public InviteRecyAdapter(Context context, List<Personal> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @NonNull
    @Override
    public InviteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_invite_choose, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InviteViewHolder holder, final int position) {
        Personal personal = list.get(position);
        holder.tvName.setText(personal.getName());
        // A recycled holder carries the previous row's selected state, so every bind resets it
        // from the bean.
        holder.ivSelect.setSelected(personal.isChosen());//恢复选中状态
        holder.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is toggled first, so the listener receives the state after the tap. The
                // bean's chosen flag is not written here.
                holder.ivSelect.setSelected(!holder.ivSelect.isSelected());
                if (mItemClickListener != null) {
                    mItemClickListener.onSelect(v, position, holder.ivSelect.isSelected());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public void updateData(List<Personal> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }


    public interface OnItemClickListener {
        /**
         * isSelected is the toggle's state after the tap; true means the person is now chosen.
         */
        void onSelect(View view, int position, boolean isSelected);
    }

    class InviteViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSelect;
        private TextView tvName;

        public InviteViewHolder(View itemView) {
            super(itemView);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
