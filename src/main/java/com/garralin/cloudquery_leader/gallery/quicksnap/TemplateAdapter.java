/*
 * RecyclerView adapter for the template chooser. It binds each ArchiveTemplateBean's name and
 * selected flag to its row and attaches a TemplateItemClickListener. It keeps the
 * TemplateResultTask so listeners can reach the manager's beanList and adapter through it.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.CommonAdapter;

class TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final TemplateResultTask resultTask;

    TemplateAdapter(TemplateResultTask resultTask, Context context, Class tClass, int itemLayout) {
        super(context, tClass, itemLayout);
        this.resultTask = resultTask;
    }

    @Override
    protected void convert(ItemViewHolder viewHolder, ArchiveTemplateBean bean, int i) {
        TextView tvName = (TextView) viewHolder.getView(R.id.tv_template_name);
        ImageView imgSelect = (ImageView) viewHolder.getView(R.id.iv_template_select);
        tvName.setText(bean.getName());
        imgSelect.setSelected(bean.isSelected());
        // A new listener is created on every bind and tied to that row's bean, so a recycled row
        // always acts on the bean it currently shows.
        viewHolder.getItemView().setOnClickListener(new TemplateItemClickListener(this, bean));
    }
}
