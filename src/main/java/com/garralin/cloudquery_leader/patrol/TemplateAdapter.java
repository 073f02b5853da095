/*
 * RecyclerView adapter for the archive template picker. It binds each template's name and selected
 * state, and attaches a TemplateItemClickListener to every row.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.CommonAdapter;

class TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {

    /**
     * Kept so item listeners can reach the manager's template list through the task chain.
     */
    final TemplateListUpdateTask listUpdateTask;

    TemplateAdapter(TemplateListUpdateTask listUpdateTask, Context context, Class<ArchiveTemplateBean> beanClass, int layoutId) {
        super(context, beanClass, layoutId);
        this.listUpdateTask = listUpdateTask;
    }

    @Override
    protected void convert(ItemViewHolder holder, ArchiveTemplateBean template, int position) {
        TextView name = (TextView) holder.getView(R.id.tv_template_name);
        ImageView selectView = (ImageView) holder.getView(R.id.iv_template_select);
        name.setText(template.getName());
        selectView.setSelected(template.isSelected());
        // A new listener is set on every bind. It replaces the recycled row's old listener, so a
        // click acts on the template currently shown.
        holder.getItemView().setOnClickListener(new TemplateItemClickListener(this,template));
    }
}
