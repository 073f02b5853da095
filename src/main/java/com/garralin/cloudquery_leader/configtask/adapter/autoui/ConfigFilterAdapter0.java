/*
 * Shows the same expandable filter-group list as the grid version, but each group's values appear
 * in a single vertical list. They are bound by the simpler value adapter, with no dictionary level
 * lookup and no "more" forwarding. Each title tap flips the group's expanded flag and rebinds the
 * row. The rebind then sets the arrow and the list visibility from that flag.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;

import app.recycler.RecyclerViewHolder;

public class ConfigFilterAdapter0 extends CommomAdapter<FilterFieldEntity> {

    @Override
    public void bindData(FilterFieldEntity entity, RecyclerViewHolder holder, int position) {
        View ly_title_filter = holder.getView(R.id.ly_title_filter);
        TextView tv_title_filter = (TextView) holder.getView(R.id.tv_title_filter);
        ImageView iv_title_filter = (ImageView) holder.getView(R.id.iv_title_filter);

        RecyclerView item_config_filter_recyclerview = (RecyclerView) holder.getView(R.id.item_config_filter_recyclerview);
        // Reset on every bind because the holder may have served another group before.
        item_config_filter_recyclerview.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));

        tv_title_filter.setText(entity.getGroupInfo().f_alias);

        if (entity.isExpand()) {
            iv_title_filter.setImageResource(R.drawable.arror_up);
            item_config_filter_recyclerview.setVisibility(View.VISIBLE);
        } else {
            iv_title_filter.setImageResource(R.drawable.arror_down);
            item_config_filter_recyclerview.setVisibility(View.GONE);
        }

        // Rebuilt on every bind so the nested list always shows this group's values; clicking a
        // value only toggles its plain selection flag.
        CommomAdapter<SelectEnumDomain> adapter = new ConfigFilterValueAdapter0();
        adapter.setDatas(entity.getValues());
        item_config_filter_recyclerview.setAdapter(adapter);

        ly_title_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setExpand(!entity.isExpand());
                // Rebinding this row re-runs the expand branch above with the flipped flag.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_layout;
    }
}
