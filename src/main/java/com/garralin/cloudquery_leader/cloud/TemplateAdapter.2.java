package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.CommonAdapter;

import app.recycler.ItemViewHolder;

/**
 * Adapter for the template list. Each row's selector mirrors its bean's selected flag, so every
 * redraw shows the current choice.
 */
class TemplateAdapter extends CommonAdapter<ArchiveTemplateBean> {
    final TemplateLoadResultTask this$3;

    @Override
    protected void convert(ItemViewHolder itemviewholder, ArchiveTemplateBean archivetemplatebean, int i) {
        TextView textview = (TextView)itemviewholder.getView(R.id.tv_template_name);
        ImageView imageview = (ImageView)itemviewholder.getView(R.id.iv_template_select);
        textview.setText(archivetemplatebean.getName());
        imageview.setSelected(archivetemplatebean.isSelected());
        // A fresh listener is bound on every convert, so a recycled row always acts on the bean it
        // currently shows.
        itemviewholder.itemView.setOnClickListener(new TemplateItemClickListener(this, archivetemplatebean));
    }

    TemplateAdapter(TemplateLoadResultTask templateloadresulttask, Context context, Class class1, int i) {
        super(context, class1, i);
        this$3 = templateloadresulttask;
    }
}
