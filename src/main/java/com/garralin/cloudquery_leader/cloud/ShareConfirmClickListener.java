package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.util.Iterator;

class ShareConfirmClickListener implements View.OnClickListener {
    final TemplateLoadResultTask this$3;

    @Override
    public void onClick(View view) {
        // Only the first selected template is downloaded. If none is selected, the click does
        // nothing and the popup stays open.
        for (Iterator iterator = this$3.this$2.this$1.this$0.beanList.iterator(); iterator.hasNext();) {
            ArchiveTemplateBean archivetemplatebean = (ArchiveTemplateBean)iterator.next();
            if (archivetemplatebean.isSelected()) {
                this$3.this$2.this$1.this$0.popupShareWindow.dismiss();
                this$3.this$2.this$1.this$0.downloadCloudPdf(archivetemplatebean);
                break;
            }
        }

    }

    ShareConfirmClickListener(TemplateLoadResultTask templateloadresulttask) {
        this$3 = templateloadresulttask;
    }
}
