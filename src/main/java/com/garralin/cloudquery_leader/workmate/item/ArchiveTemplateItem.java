package com.garralin.cloudquery_leader.workmate.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.ItemAdapter;

import app.recycler.ItemViewHolder;

/**
 * One archive template row in a share popup's list: its name and a check mark that a tap turns on
 * or off. The popup's confirm button reads the beans' selected flags.
 */
public class ArchiveTemplateItem extends ItemAdapter<ArchiveTemplateBean> {

    public ArchiveTemplateItem() {
        super(null, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
    }

    @Override
    protected void convert(ItemViewHolder holder, final ArchiveTemplateBean bean, int position) {
        TextView name = holder.getView(R.id.tv_template_name);
        final ImageView selected = holder.getView(R.id.iv_template_select);
        name.setText(bean.getName());
        selected.setSelected(bean.isSelected());
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.setSelected(!bean.isSelected());
                selected.setSelected(bean.isSelected());
            }
        });
    }
}
