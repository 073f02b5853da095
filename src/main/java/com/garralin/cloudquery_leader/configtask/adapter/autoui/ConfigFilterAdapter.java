/*
 * Renders each filter group as a title row that expands or collapses a two-column grid of its
 * values, with a nested value adapter for each row. The group's dictionary level is found by
 * matching the group's field name against the task fields given at construction. That level is
 * passed to the value adapter, where it decides how a value click changes selection. A "more"
 * click inside the grid is forwarded to this adapter's listener with the outer row position.
 * Tapping the title flips the group's expanded flag and rebinds that row.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.DensityUtil;

import app.recycler.RecyclerViewHolder;

import java.util.List;

public class ConfigFilterAdapter extends CommomAdapter<FilterFieldEntity> {

    /**
     * Task field definitions, searched by name on every bind; the list must be non-null whenever a
     * group has a non-empty field name.
     */
    private List<TaskField> taskFields;

    public ConfigFilterAdapter(List<TaskField> taskFields) {
        this.taskFields = taskFields;
    }

    /**
     * Linear scan that returns the first field whose f_fieldname equals name. Returns null for a
     * null or empty name, or when nothing matches.
     */
    private TaskField getTaskFieldByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (TaskField field : taskFields) {
            if (name.equals(field.f_fieldname)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Falls back to 0 when the field is unknown, so an unmatched group is handled like any level
     * other than 1 in the value adapter.
     */
    private int getFieldDicLevel(String fieldName) {
        TaskField field = getTaskFieldByName(fieldName);
        if (field == null) {
            return 0;
        }
        return field.f_diclevel;
    }

    @Override
    public void bindData(FilterFieldEntity entity, RecyclerViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        View ly_title_filter = holder.getView(R.id.ly_title_filter);
        TextView tv_title_filter = (TextView) holder.getView(R.id.tv_title_filter);
        ImageView iv_title_filter = (ImageView) holder.getView(R.id.iv_title_filter);

        RecyclerView item_config_filter_recyclerview = (RecyclerView) holder.getView(R.id.item_config_filter_recyclerview);
        // A new two-column grid manager is set on every bind because holders are recycled between
        // groups.
        item_config_filter_recyclerview.setLayoutManager(new GridLayoutManager(context, 2));

        // Drop the previously added decoration (if any) so they do not pile up on rebinding
        while (item_config_filter_recyclerview.getItemDecorationCount() > 0) {
            item_config_filter_recyclerview.removeItemDecoration(item_config_filter_recyclerview.getItemDecorationAt(0));
        }
        item_config_filter_recyclerview.addItemDecoration(new ItemDecorationPowerful(2,
                context.getResources().getColor(R.color.transparent),
                DensityUtil.dip2px(context, 8.0F)));

        tv_title_filter.setText(entity.getGroupInfo().f_alias);

        if (entity.isExpand()) {
            iv_title_filter.setImageResource(R.drawable.arror_up);
            item_config_filter_recyclerview.setVisibility(View.VISIBLE);
        } else {
            iv_title_filter.setImageResource(R.drawable.arror_down);
            item_config_filter_recyclerview.setVisibility(View.GONE);
        }

        // The lookup uses the group's f_filedname, which is compared with each task field's
        // f_fieldname.
        int dicLevel = getFieldDicLevel(entity.getGroupInfo().f_filedname);
        // A fresh value adapter is built on every bind, so its level and listener belong to this
        // group and not to a recycled one.
        ConfigFilterValueAdapter adapter = new ConfigFilterValueAdapter(dicLevel);
        adapter.setOnItemClickListener(new ConfigFilterValueAdapter.MoreClickListener() {
            @Override
            public void onMoreClicked() {
                if (onItemClickListener != null) {
                    // Passes the position captured at bind time, which is the outer group's row
                    // and not the index of the clicked value.
                    onItemClickListener.onMoreClicked(position);
                }
            }
        });
        adapter.setDatas(entity.getValues());
        item_config_filter_recyclerview.setAdapter(adapter);

        ly_title_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag and rebinding this row re-runs the branch above, which shows
                // or hides the grid and swaps the arrow icon.
                entity.setExpand(!entity.isExpand());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_layout;
    }

    /**
     * Optional; while it is null, "more" clicks in the grids are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onMoreClicked(int position);
    }
}
