/*
 * List adapter for the template chooser, built on CommonAdapter over ArchiveTemplateBean items.
 * For each row it shows the template name and reflects the bean's selected flag on the select
 * icon. It then attaches a new item click listener bound to that bean, and keeps the result task
 * so the listener can reach the manager.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.CommonAdapter;

import app.recycler.ItemViewHolder;

class CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask resultTask;

    CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter(CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask, Context context, Class<ArchiveTemplateBean> cls, int layoutId) {
        super(context, cls, layoutId);
        this.resultTask = cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask;
    }

    @Override
    protected void convert(ItemViewHolder holder, ArchiveTemplateBean bean, int pos) {
        TextView tvName = (TextView) holder.getView(R.id.tv_template_name);
        ImageView ivSelect = (ImageView) holder.getView(R.id.iv_template_select);
        tvName.setText(bean.getName());
        ivSelect.setSelected(bean.isSelected());
        // A new listener is set on every bind, so a reused row view acts on the bean it currently
        // shows.
        holder.getItemView().setOnClickListener(new CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter$TemplateItemClickListener(this, bean));
    }
}
