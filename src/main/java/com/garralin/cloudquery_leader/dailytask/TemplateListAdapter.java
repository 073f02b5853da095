/*
 * Binds each ArchiveTemplateBean to a row that shows its name and a selection indicator, and
 * attaches a click listener that updates the selection.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.CommonAdapter;

/**
 * 模板列表适配器
 */
class TemplateListAdapter extends CommonAdapter<ArchiveTemplateBean> {
    /**
     * Row listeners reach the manager's template list and adapter through this callback.
     */
    final TemplateLoadCallback callback;

    TemplateListAdapter(TemplateLoadCallback callback,
                        Context context,
                        Class modelClass,
                        int layoutResId) {
        super(context, modelClass, layoutResId);
        this.callback = callback;
    }

    @Override
    protected void convert(ItemViewHolder holder,
                           final ArchiveTemplateBean data,
                           int position) {
        TextView tvName = (TextView) holder.getView(R.id.tv_template_name);
        ImageView ivSelect = (ImageView) holder.getView(R.id.iv_template_select);

        // 设置模板名称
        tvName.setText(data.getName());
        // The indicator is set on every bind, so a recycled row never keeps the selected state of
        // the item it showed before.
        ivSelect.setSelected(data.isSelected());

        // 设置点击事件
        holder.getItemView().setOnClickListener(new TemplateItemSelectListener(this, data));
    }
}
