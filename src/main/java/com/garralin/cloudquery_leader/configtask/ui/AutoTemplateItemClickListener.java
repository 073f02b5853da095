/*
 * Makes the clicked template the single selected entry in mgr.beanList and redraws the list.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class AutoTemplateItemClickListener implements View.OnClickListener {
    final AutoTemplateAdapter adapter;
    final ArchiveTemplateBean template;

    AutoTemplateItemClickListener(AutoTemplateAdapter autoTemplateAdapter, ArchiveTemplateBean bean) {
        this.adapter = autoTemplateAdapter;
        this.template = bean;
    }

    @Override
    public void onClick(View v) {
        // Clearing every selected flag first keeps at most one template selected. The confirm
        // button relies on this when it picks the first selected bean.
        for (ArchiveTemplateBean item : this.adapter.loadCallback.fetchTask.listener.mgr.beanList) {
            if (item.isSelected()) {
                item.setSelected(false);
            }
        }
        this.template.setSelected(true);
        // A full refresh redraws every row, so the previously selected icon is cleared as well.
        this.adapter.loadCallback.fetchTask.listener.mgr.adapter.notifyDataSetChanged();
    }
}
