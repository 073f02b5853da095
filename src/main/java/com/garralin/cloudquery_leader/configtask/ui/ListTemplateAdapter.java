/*
 * Binds each ArchiveTemplateBean to a row with its name and a selection icon. Each row gets a
 * click listener that makes that bean the only selected template.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.CommonAdapter;

import app.recycler.ItemViewHolder;

class ListTemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    /**
     * Kept so that row listeners can reach the shared mgr through loadCallback.fetchTask.listener.
     */
    final ListTemplateLoadCallback loadCallback;

    ListTemplateAdapter(ListTemplateLoadCallback listTemplateLoadCallback, Context context, Class beanClass, int layoutId) {
        super(context, beanClass, layoutId);
        this.loadCallback = listTemplateLoadCallback;
    }

    @Override
    protected void convert(ItemViewHolder holder, ArchiveTemplateBean bean, int position) {
        TextView nameTextView = (TextView) holder.getView(R.id.tv_template_name);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_template_select);
        nameTextView.setText(bean.getName());
        imageView.setSelected(bean.isSelected());
        // A new listener is attached on every bind, because a recycled holder must refer to the
        // bean now at its position.
        holder.itemView.setOnClickListener(new ListTemplateItemClickListener(this, bean));
    }
}
