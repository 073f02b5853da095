/*
 * Shows people found by a search as rows of avatar and name, using the item_contacts_child layout.
 * Row taps go to an optional OnItemClickListener, along with the position captured when the row
 * was bound. The caller supplies each new result list through updateData. updateData swaps the
 * reference and rebinds every row, so the captured positions match the new results.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import java.util.List;

public class SearchPersonRecyclerAdapter extends RecyclerView.Adapter<SearchPersonRecyclerAdapter.SearchPersonViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Personal> list;
    /**
     * This stays null until setOnItemClickListener is called; taps before then do nothing.
     */
    private OnItemClickListener mItemClickListener;

    public SearchPersonRecyclerAdapter(Context context, List<Personal> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @NonNull
    @Override
    public SearchPersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contacts_child, parent, false);
        SearchPersonViewHolder viewHolder = new SearchPersonViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchPersonViewHolder holder, final int position) {
        Personal p = list.get(position);
        holder.tvName.setText(p.getName());
        // Glide draws the avatar through AvatarTransform. The person icon serves as both
        // placeholder and error image, so rows without a usable URL still show an avatar.
        Glide.with(mContext).load(list.get(position).getIconUrl()).apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_person).error(R.mipmap.icon_person)).into(holder.ivIcon);
        // The whole row is the tap target. position is the one captured at bind time, and it is
        // refreshed whenever updateData rebinds the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as empty, for example before the first search result is set, so
        // RecyclerView draws no rows instead of failing.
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
        void onItemClick(View view, int position);
    }

    class SearchPersonViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivIcon;

        public SearchPersonViewHolder(View itemView) {
            super(itemView);
            // In item_contacts_child the avatar has the id iv, not the iv_icon used by the other
            // row layouts.
            tvName = itemView.findViewById(R.id.tv_name);
            ivIcon = itemView.findViewById(R.id.iv);
        }
    }
}
