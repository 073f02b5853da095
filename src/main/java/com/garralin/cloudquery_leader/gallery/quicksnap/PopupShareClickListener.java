/*
 * Confirm-button handler for the template chooser. It takes the first template in the manager's
 * beanList whose selected flag is set, closes the share popup, and starts the PDF download of the
 * gallery with that template. If no template is selected, the click does nothing.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class PopupShareClickListener implements View.OnClickListener {
    final TemplateResultTask resultTask;

    PopupShareClickListener(TemplateResultTask resultTask) {
        this.resultTask = resultTask;
    }

    @Override
    public void onClick(View view) {
        for(ArchiveTemplateBean item : resultTask.fetch.share.mgr.beanList){
            if(item.isSelected()){
                resultTask.fetch.share.mgr.popupShareWindow.dismiss();
                resultTask.fetch.share.mgr.downloadGalleryPdf(resultTask.fetch.share.gallery, item);
                break;
            }
        }
    }

}
