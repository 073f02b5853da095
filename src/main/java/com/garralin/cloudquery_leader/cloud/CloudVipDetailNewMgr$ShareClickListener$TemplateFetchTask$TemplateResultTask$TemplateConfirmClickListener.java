/*
 * Click handler for the template chooser's confirm button. It scans the manager's beanList in
 * order, and for the first selected bean it closes the share popup and starts downloadCloudPdf
 * with that bean. With nothing selected, the click does nothing.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateConfirmClickListener implements View.OnClickListener {
    final CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask resultTask;

    CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateConfirmClickListener(CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask) {
        this.resultTask = cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask;
    }

    @Override
    public void onClick(View v) {
        for (ArchiveTemplateBean bean : this.resultTask.fetchTask.shareListener.mgr.beanList) {
            if (bean.isSelected()) {
                this.resultTask.fetchTask.shareListener.mgr.popupShareWindow.dismiss();
                this.resultTask.fetchTask.shareListener.mgr.downloadCloudPdf(bean);
                // Returning after the first match means at most one download starts per click.
                return;
            }
        }
    }
}
