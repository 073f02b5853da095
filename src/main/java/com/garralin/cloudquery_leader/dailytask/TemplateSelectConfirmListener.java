/*
 * On confirm, it finds the first selected template, closes the share popup and starts the PDF
 * download with the task project, gallery and that template.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * 模板选择确认监听器
 */
class TemplateSelectConfirmListener implements View.OnClickListener {
    final TemplateLoadCallback callback;

    TemplateSelectConfirmListener(TemplateLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // 查找选中的模板并下载PDF
        for (ArchiveTemplateBean i : callback.fetchTask.listener.manager.beanList) {
            // If no template is selected, the loop finds nothing and the click has no effect;
            // after the first match the loop stops.
            if (i.isSelected()) {
                // 关闭弹出窗口
                callback.fetchTask.listener.manager.popupShareWindow.dismiss();
                // 下载图集PDF
                callback.fetchTask.listener.manager.downloadGalleryPdf(
                        callback.fetchTask.listener.taskPrj,
                        callback.fetchTask.listener.gallery,
                        i
                );
                break;
            }
        }
    }
}
