/*
 * Handles the confirm button: it shares the first selected template in mgr.beanList for the
 * listener's tuban.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ListTemplateShareClickListener implements View.OnClickListener {
    final ListTemplateLoadCallback loadCallback;

    ListTemplateShareClickListener(ListTemplateLoadCallback listTemplateLoadCallback) {
        this.loadCallback = listTemplateLoadCallback;
    }

    @Override
    public void onClick(View v) {
        // Only the first selected bean is used. If none is selected, the click does nothing and
        // the popup stays open.
        for (ArchiveTemplateBean item : this.loadCallback.fetchTask.listener.mgr.beanList) {
            if (item.isSelected()) {
                // The popup is dismissed before downloadGalleryPdf starts for the chosen template.
                this.loadCallback.fetchTask.listener.mgr.popupShareWindow.dismiss();
                this.loadCallback.fetchTask.listener.mgr.downloadGalleryPdf(this.loadCallback.fetchTask.listener.tuban, item);
                return;
            }
        }
    }
}
