/*
 * Runs with the fetch result and decides what the share popup shows. It hides the loading view,
 * then takes one of four paths. A failure shows mgr.strErr in a toast. An empty list shows a toast
 * and clears the anchor. Exactly one template is downloaded directly. Several templates are shown
 * as a selectable list with a confirm button.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class AutoTemplateLoadCallback implements Runnable {
    final AutoTemplateFetchTask fetchTask;
    final boolean success;

    AutoTemplateLoadCallback(AutoTemplateFetchTask autoTemplateFetchTask, boolean success) {
        this.fetchTask = autoTemplateFetchTask;
        this.success = success;
    }

    @Override
    public void run() {
        this.fetchTask.listener.loadingView.setVisibility(View.GONE);
        // On failure mgr.strErr holds the reason, which is appended after a fixed prefix in the
        // toast.
        if (!this.success) {
            Context context = this.fetchTask.listener.mgr.mContext;
            StringBuilder sb = new StringBuilder();
            sb.append("获取模板失败：");
            sb.append(this.fetchTask.listener.mgr.strErr.toString());
            ToastUtil.showMsgInCenterLong(context, sb.toString());
            this.fetchTask.listener.anchorView.setSelected(false);
        } else if (this.fetchTask.listener.mgr.beanList.size() > 0) {
            // The hasCloud toast is only a notice, and the flow continues either way.
            if (!this.fetchTask.listener.mgr.hasCloud) {
                ToastUtil.showMsgInCenterLong(this.fetchTask.listener.mgr.mContext, "您还没有进行云查询");
            }
            // With one template there is nothing to choose. For example, a beanList of size 1
            // dismisses the popup and downloads beanList.get(0). If the popup is null or already
            // closed, nothing is downloaded, and the content view stays hidden in both cases.
            if (this.fetchTask.listener.mgr.beanList.size() == 1) {
                if (this.fetchTask.listener.mgr.popupShareWindow != null && this.fetchTask.listener.mgr.popupShareWindow.isShowing()) {
                    this.fetchTask.listener.mgr.popupShareWindow.dismiss();
                    this.fetchTask.listener.mgr.downloadGalleryPdf(this.fetchTask.listener.tuban, this.fetchTask.listener.mgr.beanList.get(0));
                }
                return;
            }
            this.fetchTask.listener.contentView.setVisibility(View.VISIBLE);
            // A fresh adapter is built on each load and stored in mgr.adapter, the same field the
            // item listener refreshes.
            this.fetchTask.listener.mgr.adapter = new AutoTemplateAdapter(this, this.fetchTask.listener.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
            this.fetchTask.listener.mgr.adapter.setItems(this.fetchTask.listener.mgr.beanList);
            this.fetchTask.listener.recyclerView.setAdapter(this.fetchTask.listener.mgr.adapter);
            // The confirm button is rebound on each load so that it shares for this listener's
            // tuban.
            this.fetchTask.listener.confirmButton.setOnClickListener(new AutoTemplateShareClickListener(this));
        } else {
            ToastUtil.showMsgInCenterLong(this.fetchTask.listener.mgr.mContext, "暂无此任务的档案分享模板");
            this.fetchTask.listener.anchorView.setSelected(false);
        }
    }
}
