/*
 * Shows CloudTag items in a RecyclerView as checkbox-style rows, each with an icon and a label.
 * The selected state lives in each CloudTag object, so whoever owns the list reads the choices
 * straight from it. A click flips isSel only when isCanChangeSel is true, then swaps the icon
 * directly on that holder without notifying the adapter. onBindViewHolder sets the icon from the
 * same flag, so rebinding shows the stored state.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;

import java.util.List;

/**
 * 标签点击适配器
 */
public class CloudTagAdapter extends RecyclerView.Adapter<CloudTagAdapter.TagViewHolder> {

    /**
     * The caller's list is used directly, so toggles made here change those same CloudTag objects.
     */
    private List<CloudTag> cloudTagList;

    public CloudTagAdapter(List<CloudTag> cloudTagList) {
        this.cloudTagList = cloudTagList;
    }

    @Override
    public int getItemCount() {
        return cloudTagList == null ? 0 : cloudTagList.size();
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // Declared final so the click listener below can use this row's tag.
        final CloudTag cloudTag = cloudTagList.get(position);
        if (cloudTag.isSel()) {
            holder.iconView.setImageResource(R.drawable.icon_check_rec_sel_white);
        } else {
            holder.iconView.setImageResource(R.drawable.icon_check_rec_normal_white);
        }
        holder.textView.setText(cloudTag.getTag());
        // A new listener replaces the old one on each bind, so a recycled holder toggles whichever
        // tag it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locked tags ignore clicks entirely, leaving both the flag and the icon
                // unchanged.
                if(!cloudTag.isCanChangeSel()){
                    return;
                }
                cloudTag.setSel(!cloudTag.isSel());
                // The icon is chosen from the flag after the toggle, matching the rule used in the
                // bind above.
                if (cloudTag.isSel()) {
                    holder.iconView.setImageResource(R.drawable.icon_check_rec_sel_white);
                } else {
                    holder.iconView.setImageResource(R.drawable.icon_check_rec_normal_white);
                }
            }
        });
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_tag, viewGroup, false);
        TagViewHolder viewHolder = new TagViewHolder(view);
        return viewHolder;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView textView;

        public TagViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_cloud_tag_iv);
            textView = (TextView) itemView.findViewById(R.id.item_cloud_tag_tv);
        }
    }


}
