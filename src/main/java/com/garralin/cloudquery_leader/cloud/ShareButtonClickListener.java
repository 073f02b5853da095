/*
 * Handles the share button below the template list. It closes the share popup and downloads the
 * PDF for the selected template in mgr.beanList, passing the task's flag and index.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class ShareButtonClickListener implements View.OnClickListener {
    final TemplateListUiRunnable runnable;

    ShareButtonClickListener(TemplateListUiRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        // If no template is selected, the click does nothing. TemplateItemClickListener keeps at
        // most one selected, so break stops at that single match.
        for (ArchiveTemplateBean b : runnable.task.mgr.beanList) {
            if (b.isSelected()) {
                //关闭列表弹窗
                runnable.task.mgr.popupShareWindow.dismiss();
                //根据选中的模板信息，下载pdf
                runnable.task.mgr.downloadCloudPdf(b, runnable.task.flag, runnable.task.index);
                break;
            }
        }
    }
}
