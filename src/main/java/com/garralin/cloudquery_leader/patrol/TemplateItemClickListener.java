/*
 * Row click handler that makes the template picker single-select.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateItemClickListener implements View.OnClickListener {

    final TemplateAdapter adapter;
    final ArchiveTemplateBean template;

    TemplateItemClickListener(TemplateAdapter adapter, ArchiveTemplateBean template) {
        this.adapter = adapter;
        this.template = template;
    }

    @Override
    public void onClick(View v) {
        // Clears every selected template before selecting this one, so at most one stays selected.
        // It then redraws the list through mgr.shareAdapter.
        for (ArchiveTemplateBean temp :
                adapter.listUpdateTask.fetchTask.shareListener.mgr.archiveTemplates) {
            if (temp.isSelected()) {
                temp.setSelected(false);
            }
        }
        template.setSelected(true);
        adapter.listUpdateTask.fetchTask.shareListener.mgr.shareAdapter.notifyDataSetChanged();
    }
}
