/*
 * Binds a list of ChatBasic entries into rows showing a name, an icon and a selection marker, and
 * forwards taps and long presses on a row to one listener. RecyclerView calls onCreateViewHolder
 * to inflate a row, wire its click handlers and decide from ShareActivity.isMultiSelect whether
 * the marker is shown. It then calls onBindViewHolder to fill that row from the entry at its
 * position. updateData swaps the whole backing list and redraws every row.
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
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

import java.util.List;

public class ShareRecentChatAdapter extends RecyclerView.Adapter<ShareRecentChatAdapter.ShareRecentChatViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so nothing is bound.
     */
    private List<ChatBasic> list;

    private Context mContext;
    private LayoutInflater mInflater;

    public ShareRecentChatAdapter(Context context, List<ChatBasic> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ShareRecentChatViewHolder holder, int position) {
        holder.nameView.setText(list.get(position).getName());
        // The marker's selected state is set on every bind, both true and false, because a
        // recycled row may still carry the previous entry's state.
        if (list.get(position).isChosen()) {
            holder.choseView.setSelected(true);
        } else {
            holder.choseView.setSelected(false);
        }
        // type 2 shows the work group icon, type 1 the person's avatar
        if (list.get(position).getType() == 2) {
            Glide.with(mContext).load(R.mipmap.icon_work_group).into(holder.icon);
        } else if (list.get(position).getType() == 1) {
            Glide.with(mContext).load(list.get(position).getIconUrl())
                    .apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled)).into(holder.icon);
        }
    }

    @Override
    public ShareRecentChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_create_group_chose_child, parent, false);
        ShareRecentChatViewHolder viewHolder = new ShareRecentChatViewHolder(view);
        // Handlers are attached once per created holder and pass only the row view, not a
        // position, so the listener must work out which entry was tapped. The listener field is
        // read at click time, so one set after creation is still used.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return viewHolder;
    }

    class ShareRecentChatViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView nameView;

        ImageView choseView;

        public ShareRecentChatViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv);
            nameView = itemView.findViewById(R.id.tv_name);
            choseView = itemView.findViewById(R.id.iv_chose);
            // The flag is read only when a holder is built, so rows already created keep their
            // marker visibility until new holders are inflated.
            if (!ShareActivity.isMultiSelect) {
                choseView.setVisibility(View.GONE);
            }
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
     * Keeps the given list by reference rather than copying it, and notifyDataSetChanged redraws
     * every row; a null list empties the view.
     */
    public void updateData(List<ChatBasic> data) {
        this.list = data;
        notifyDataSetChanged();
    }
}
