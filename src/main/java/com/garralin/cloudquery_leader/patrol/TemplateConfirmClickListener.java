/*
 * Confirm-button handler for the template picker; it shares using the chosen template.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateConfirmClickListener implements View.OnClickListener {

    final TemplateListUpdateTask listUpdateTask;

    TemplateConfirmClickListener(TemplateListUpdateTask listUpdateTask) {
        this.listUpdateTask = listUpdateTask;
    }

    @Override
    public void onClick(View v) {
        // Takes the first selected template, closes the popup and downloads the gallery PDF with
        // it. If nothing is selected, the click does nothing.
        for (ArchiveTemplateBean temp :
                listUpdateTask.fetchTask.shareListener.mgr.archiveTemplates) {
            if (temp.isSelected()) {
                listUpdateTask.fetchTask.shareListener.mgr.sharePopupWindow.dismiss();
                listUpdateTask.fetchTask.shareListener.mgr.downloadGalleryPdf(listUpdateTask.fetchTask.shareListener.gallery, temp);
                break;
            }
        }
    }
}
