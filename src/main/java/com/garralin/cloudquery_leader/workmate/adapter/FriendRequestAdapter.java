/*
 * Lists incoming friend requests. Each row shows an avatar, a name, the request text, and either
 * an accept button or a result label, inside a swipe row whose hidden delete button removes it.
 * Binding reads one Personal per position. Taps on the accept button, the delete button and the
 * row body go to an optional OnItemClickListener, together with the position captured at bind
 * time. updateData swaps the list and rebinds every row, so those captured positions are refreshed
 * for the new list.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.List;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.FriendRequestViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Personal> list;
    /**
     * This stays null until setOnItemClickListener is called. Every click handler checks for null,
     * so taps before then do nothing.
     */
    private FriendRequestAdapter.OnItemClickListener mItemClickListener;

    public FriendRequestAdapter(Context context, List<Personal> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @NonNull
    @Override
    public FriendRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_new_firend, parent, false);
        FriendRequestViewHolder viewHolder = new FriendRequestViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FriendRequestViewHolder holder, final int position) {
        Personal personal = list.get(position);
        holder.tvName.setText(personal.getName());
        Glide.with(mContext).load(list.get(position).getIconUrl()).apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person)).into(holder.ivIcon);
        // An empty reason, or the literal text "null", falls back to a self-introduction built
        // from the name. For example, a name N gives 我是N.
        if (TextUtils.isEmpty(personal.getApplyReason()) || "null".equals(personal.getApplyReason())) {
            holder.tvContent.setText("我是" + personal.getName());
        } else {
            holder.tvContent.setText(personal.getApplyReason());
        }
        // Status 0 (pending) shows the accept button. Status 1 and status 2 hide it and show the
        // result label, reading 已接受 or 已拒绝. Each branch sets both views because a recycled holder
        // still carries the previous row's visibility.
        if (personal.getFriendApplyStatus() == 0) {//未处理
            holder.tvAccept.setVisibility(View.VISIBLE);
            holder.tvIsAccept.setVisibility(View.GONE);
        } else if (personal.getFriendApplyStatus() == 1) {//已接受
            holder.tvAccept.setVisibility(View.GONE);
            holder.tvIsAccept.setVisibility(View.VISIBLE);
            holder.tvIsAccept.setText("已接受");
        } else if (personal.getFriendApplyStatus() == 2) {//已拒绝
            holder.tvAccept.setVisibility(View.GONE);
            holder.tvIsAccept.setVisibility(View.VISIBLE);
            holder.tvIsAccept.setText("已拒绝");
        }
        // position is fixed when the row is bound. It stays valid while the list is only replaced
        // through updateData, which rebinds all rows with fresh positions.
        holder.tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onAccept(v, position);
                }
            }
        });
        // The cast needs the row's root view to be a SwipeMenuLayout. The menu is closed before
        // the callback, so the swiped-open state is not left on a view that the listener may
        // remove or rebind.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) holder.itemView).closeMenu();
                if (mItemClickListener != null) {
                    mItemClickListener.onDelete(v, position);
                }
            }
        });
        holder.lyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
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

    public void setOnItemClickListener(FriendRequestAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Each callback gets the tapped view and the bound position. onItemClick comes from the row
     * body, onAccept from the accept button, and onDelete from the swipe menu's delete button.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onAccept(View view, int position);

        void onRefuse(View view, int position);

        void onDelete(View view, int position);
    }

    /**
     * Holds the views of recycler_item_new_firend. They are looked up once per holder, so binding
     * does not repeat findViewById.
     */
    class FriendRequestViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvContent;
        TextView tvAccept;
        TextView tvIsAccept;
        View lyItem;
        Button btnDelete;

        public FriendRequestViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvAccept = (TextView) itemView.findViewById(R.id.tv_accept);
            tvIsAccept = (TextView) itemView.findViewById(R.id.tv_is_accept);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
            lyItem = itemView.findViewById(R.id.ly_item);
        }
    }
}
