/*
 * Binds every filter value of a group as a text row whose selected state mirrors the value's flag.
 * A click flips that flag with setSel and rebinds the row so the highlight follows. Unlike the
 * level-aware value adapter, it has no row cap and no special "more" entry.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;

import app.recycler.RecyclerViewHolder;

public class ConfigFilterValueAdapter0 extends CommomAdapter<SelectEnumDomain> {
    @Override
    public void bindData(SelectEnumDomain entity, RecyclerViewHolder holder, int position) {
        TextView tv_config_filter_value = (TextView) holder.getView(R.id.tv_config_filter_value);
        tv_config_filter_value.setText(entity.getEnumDomain().f_name);
        tv_config_filter_value.setSelected(entity.isSel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setSel(!entity.isSel());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_value_layout;
    }
}
