/*
 * UI-thread step after the template fetch that decides what the share popup shows. A failed fetch
 * or an empty list shows a toast and deselects the share button. A single template is used
 * directly. Several templates fill the picker list and arm the confirm button.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateListUpdateTask implements Runnable {

    final FetchTemplatesTask fetchTask;
    final boolean success;

    TemplateListUpdateTask(FetchTemplatesTask fetchTemplatesTask, boolean success) {
        this.fetchTask = fetchTemplatesTask;
        this.success = success;
    }

    @Override
    public void run() {
        // The loading view is hidden on every outcome.
        fetchTask.shareListener.loadingView.setVisibility(View.GONE);
        if (!success) {
            ToastUtil.showMsgInCenterLong(fetchTask.shareListener.mgr.mContext, "获取模板失败：" + fetchTask.shareListener.mgr.errorBuffer.toString());
            fetchTask.shareListener.shareView.setSelected(false);
            return;
        }
        if (fetchTask.shareListener.mgr.archiveTemplates.size() > 0) {
            // With one template no choice is offered: if the popup is still showing, it is
            // dismissed and the PDF download starts. If the popup was closed in the meantime,
            // nothing further happens and the template layout stays hidden.
            if (fetchTask.shareListener.mgr.archiveTemplates.size() == 1) {
                if(fetchTask.shareListener.mgr.sharePopupWindow != null && fetchTask.shareListener.mgr.sharePopupWindow.isShowing()) {
                    fetchTask.shareListener.mgr.sharePopupWindow.dismiss();
                    fetchTask.shareListener.mgr.downloadGalleryPdf(fetchTask.shareListener.gallery, fetchTask.shareListener.mgr.archiveTemplates.get(0));
                }
            } else {
                // A new adapter is created on each fetch and stored on mgr so item clicks can
                // refresh it. Both listeners read mgr.archiveTemplates, which is the same list
                // shown here.
                fetchTask.shareListener.templateLayout.setVisibility(View.VISIBLE);
                fetchTask.shareListener.mgr.shareAdapter = new TemplateAdapter(this, fetchTask.shareListener.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                fetchTask.shareListener.mgr.shareAdapter.setItems(fetchTask.shareListener.mgr.archiveTemplates);
                fetchTask.shareListener.templateList.setAdapter(fetchTask.shareListener.mgr.shareAdapter);
                fetchTask.shareListener.confirmButton.setOnClickListener(new TemplateConfirmClickListener(this));
            }
        } else {
            ToastUtil.showMsgInCenterLong(fetchTask.shareListener.mgr.mContext, "没有获取到模板");
            fetchTask.shareListener.shareView.setSelected(false);
        }
    }
}
