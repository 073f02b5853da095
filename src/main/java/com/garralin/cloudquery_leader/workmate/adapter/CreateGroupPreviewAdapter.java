/*
 * Shows the contacts picked while creating a group as rows of avatar and name, binding one
 * Personal per position from a list it shares with its caller. Callers change the selection with
 * addData, removeData or updateData. Each of these changes or swaps the list and then asks
 * RecyclerView to rebind every row, so the rows follow the list.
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

/**
 * 创建群组-选择了联系人后展示用户头像信息的适配器
 */
public class CreateGroupPreviewAdapter extends RecyclerView.Adapter<CreateGroupPreviewAdapter.CreateGroupViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the list object the caller passed in, not a copy. addData and removeData change it
     * in place, so the caller sees the additions and removals too.
     */
    private List<Personal> list;


    public CreateGroupPreviewAdapter(Context context, List<Personal> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @NonNull
    @Override
    public CreateGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_create_group_preview, parent, false);
        CreateGroupViewHolder viewHolder = new CreateGroupViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CreateGroupViewHolder holder, int position) {
        Personal personal = list.get(position);
        holder.tvName.setText(personal.getName());
        // Glide draws the avatar through AvatarTransform. Placeholder and error both use the
        // new-contacts icon, so a slow, missing or failing URL still shows a default image.
        Glide.with(mContext).load(personal.getIconUrl()).apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_new_contacts).error(R.mipmap.icon_new_contacts)).into(holder.ivIcon);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing, so the adapter can be created before any
        // contact is chosen.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public void addData(Personal data) {
        list.add(data);
        notifyDataSetChanged();
    }

    public void removeData(Personal data) {
        // List.remove(Object) drops only the first element equal to data, judged by Personal's
        // equals. If nothing matches, the list is unchanged but every row is still redrawn.
        list.remove(data);
        notifyDataSetChanged();
    }

    public void updateData(List<Personal> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class CreateGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        public CreateGroupViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
