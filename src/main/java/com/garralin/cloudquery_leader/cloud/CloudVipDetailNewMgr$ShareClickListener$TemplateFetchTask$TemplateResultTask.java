/*
 * UI-thread step that shows the result of fetching share templates. It hides the progress view and
 * then takes one of three paths. On failure or an empty list, it toasts and deselects the share
 * view. With exactly one template it starts the PDF download at once. With several it shows a
 * chooser list wired to the shared beanList and the confirm button.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask implements Runnable {
    final CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask fetchTask;
    /**
     * Result of getArchiveTemplate from the background fetch; the error text itself is read from
     * the manager's mStrErr.
     */
    private final boolean success;

    CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask(CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask, boolean success) {
        this.fetchTask = cloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask;
        this.success = success;
    }

    @Override
    public void run() {
        this.fetchTask.shareListener.progressView.setVisibility(View.GONE);
        String err;
        if (!this.success) {
            err = "获取模板失败：" + this.fetchTask.shareListener.mgr.mStrErr.toString();
            Context context = this.fetchTask.shareListener.mgr.mContext;
            ToastUtil.showMsgInCenterLong(context, err);
            // Deselecting undoes the selected state that the share click set when it started.
            this.fetchTask.shareListener.shareView.setSelected(false);
        } else if (this.fetchTask.shareListener.mgr.beanList.size() > 0) {
            if (this.fetchTask.shareListener.mgr.beanList.size() == 1) {
                // With a single template no chooser is shown. The download starts only if the
                // share popup is still showing, so a popup already dismissed gets no download.
                if (this.fetchTask.shareListener.mgr.popupShareWindow != null && this.fetchTask.shareListener.mgr.popupShareWindow.isShowing()) {
                    this.fetchTask.shareListener.mgr.popupShareWindow.dismiss();
                    this.fetchTask.shareListener.mgr.downloadCloudPdf(this.fetchTask.shareListener.mgr.beanList.get(0));
                }
            } else {
                this.fetchTask.shareListener.contentView.setVisibility(View.VISIBLE);
                CloudVipDetailNewMgr mgr = this.fetchTask.shareListener.mgr;
                Context context = this.fetchTask.shareListener.mgr.mContext;
                // Stored on the manager so the item click listener can call notifyDataSetChanged
                // on it.
                mgr.adapter = new CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateAdapter(this, context, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                this.fetchTask.shareListener.mgr.adapter.setItems(this.fetchTask.shareListener.mgr.beanList);
                this.fetchTask.shareListener.recyclerView.setAdapter(this.fetchTask.shareListener.mgr.adapter);
                this.fetchTask.shareListener.confirmButton.setOnClickListener(new CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask$TemplateConfirmClickListener(this));
            }
        } else {
            err = "没有获取到模板";
            Context context = this.fetchTask.shareListener.mgr.mContext;
            ToastUtil.showMsgInCenterLong(context, err);
            this.fetchTask.shareListener.shareView.setSelected(false);
        }
    }
}
