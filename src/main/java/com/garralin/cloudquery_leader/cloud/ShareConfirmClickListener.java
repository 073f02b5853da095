/*
 * Confirms the template picked in the share popup. It walks the manager's beanList and, for the
 * first selected template, closes the popup and starts the PDF download.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.util.Iterator;

class ShareConfirmClickListener implements View.OnClickListener {
    final TemplateLoadResultTask resultTask;

    @Override
    public void onClick(View view) {
        for (Iterator iterator = resultTask.task.listener.mgr.beanList.iterator(); iterator.hasNext();) {
            ArchiveTemplateBean template = (ArchiveTemplateBean)iterator.next();
            if (template.isSelected()) {
                resultTask.task.listener.mgr.popupShareWindow.dismiss();
                resultTask.task.listener.mgr.downloadCloudPdf(template);
                // break keeps the download to one template even if several are selected, and with
                // none selected the click does nothing.
                break;
            }
        }

    }

    ShareConfirmClickListener(TemplateLoadResultTask resultTask) {
        this.resultTask = resultTask;
    }
}
