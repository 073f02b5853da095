/*
 * Makes the clicked template the single selected entry in mgr.beanList and redraws the list.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ListTemplateItemClickListener implements View.OnClickListener {
    final ListTemplateAdapter adapter;
    final ArchiveTemplateBean template;

    ListTemplateItemClickListener(ListTemplateAdapter listTemplateAdapter, ArchiveTemplateBean bean) {
        this.adapter = listTemplateAdapter;
        this.template = bean;
    }

    @Override
    public void onClick(View v) {
        // Clearing every selected flag first keeps at most one template selected. The confirm
        // button relies on this when it takes the first selected bean.
        for (ArchiveTemplateBean item : this.adapter.loadCallback.fetchTask.listener.mgr.beanList) {
            if (item.isSelected()) {
                item.setSelected(false);
            }
        }
        this.template.setSelected(true);
        // A full refresh redraws every row, so the previously selected icon is cleared too.
        this.adapter.loadCallback.fetchTask.listener.mgr.adapter.notifyDataSetChanged();
    }
}
