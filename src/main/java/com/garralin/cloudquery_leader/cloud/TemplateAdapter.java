/*
 * Binds ArchiveTemplateBean items to rows that show the template name and a selection mark, and
 * gives each row a TemplateItemClickListener. Each constructor records its owner: the detail
 * page's TemplateListUiRunnable or a TemplateLoadResultTask. Exactly one of the two fields is
 * non-null, and the click listener uses that to find which beanList to update and which adapter to
 * refresh.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.ItemViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.CommonAdapter;

class TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final TemplateListUiRunnable runnable;
    final TemplateLoadResultTask resultTask;

    TemplateAdapter(TemplateListUiRunnable runnable, Context context, Class<ArchiveTemplateBean> returnClass, int reSource) {
        super(context, returnClass, reSource);
        this.runnable = runnable;
        resultTask = null;
    }

    TemplateAdapter(TemplateLoadResultTask resultTask, Context context, Class returnClass, int reSource) {
        super(context, returnClass, reSource);
        this.resultTask = resultTask;
        runnable = null;
    }

    @Override
    protected void convert(ItemViewHolder holder, ArchiveTemplateBean bean, int position) {
        TextView name = (TextView) holder.getView(R.id.tv_template_name);
        ImageView selected = (ImageView) holder.getView(R.id.iv_template_select);
        name.setText(bean.getName());
        selected.setSelected(bean.isSelected());

        // A new listener is attached on every bind, so a recycled row always acts on the bean it
        // currently shows.
        holder.getItemView().setOnClickListener(new TemplateItemClickListener(this, bean));
    }
}
