package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.util.Iterator;

class TemplateItemClickListener implements View.OnClickListener {
    final TemplateAdapter this$4;
    final ArchiveTemplateBean val$archivetemplatebean;

    @Override
    public void onClick(View view) {
        // Single selection: clear the previous choice first
        for (Iterator iterator = this$4.this$3.this$2.this$1.this$0.beanList.iterator(); iterator.hasNext();) {
            ArchiveTemplateBean archivetemplatebean = (ArchiveTemplateBean)iterator.next();
            if (archivetemplatebean.isSelected())
                archivetemplatebean.setSelected(false);
        }

        // Setting the flag after the clearing loop leaves exactly one bean selected. The full
        // redraw turns off the old row's selector.
        val$archivetemplatebean.setSelected(true);
        this$4.this$3.this$2.this$1.this$0.adapter.notifyDataSetChanged();
    }

    TemplateItemClickListener(TemplateAdapter templateadapter, ArchiveTemplateBean archivetemplatebean) {
        this$4 = templateadapter;
        val$archivetemplatebean = archivetemplatebean;
    }
}
