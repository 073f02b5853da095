/*
 * Click handler for one row of the template list. It clears the selected flag on every bean in the
 * manager's beanList, marks this row's bean as selected, and asks the manager's adapter to redraw.
 * As a result, at most one template is selected at a time.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter$TemplateItemClickListener implements View.OnClickListener {
    final CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter adapter;
    final ArchiveTemplateBean bean;

    CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter$TemplateItemClickListener(CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter, ArchiveTemplateBean archiveTemplateBean) {
        this.adapter = cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter;
        this.bean = archiveTemplateBean;
    }

    @Override
    public void onClick(View v) {
        // Iterates the manager's beanList, the same list the confirm listener scans to find the
        // chosen template.
        for (ArchiveTemplateBean single : this.adapter.resultTask.fetchTask.shareListener.mgr.beanList) {
            if (single.isSelected()) {
                single.setSelected(false);
            }
        }
        this.bean.setSelected(true);
        this.adapter.resultTask.fetchTask.shareListener.mgr.adapter.notifyDataSetChanged();
    }
}
