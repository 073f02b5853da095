/*
 * Shows the outcome of TemplateLoadTask on the UI thread, reaching the views and manager through
 * the ShareClickListener that started the load. It always hides the loading view, then takes one
 * of four paths. These are a failure toast, a no-templates toast, a direct download of a single
 * template, or a selectable list for several.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateLoadResultTask implements Runnable {
    final TemplateLoadTask task;
    final boolean result;

    @Override
    public void run() {
        task.listener.loadingView.setVisibility(View.GONE);
        // The failure and empty-list paths both deselect the share button so another tap can
        // retry.
        if (!result) {
            ToastUtil.showMsgInCenterLong(task.listener.mgr.mContext, (new StringBuilder("\u83B7\u53D6\u6A21\u677F\u5931\u8D25\uFF1A")).append(task.listener.mgr.strErr.toString()).toString());
            task.listener.shareButton.setSelected(false);
        } else
        if (task.listener.mgr.beanList.size() > 0) {
            if (task.listener.mgr.beanList.size() == 1) {
                // A single template is downloaded directly without offering a choice
                if (task.listener.mgr.popupShareWindow != null && task.listener.mgr.popupShareWindow.isShowing()) {
                    task.listener.mgr.popupShareWindow.dismiss();
                    task.listener.mgr.downloadCloudPdf(task.listener.mgr.beanList.get(0));
                }
            } else {
                task.listener.contentView.setVisibility(View.VISIBLE);
                // A new adapter is built on each load, and the confirm listener reads the
                // selection back from beanList.
                task.listener.mgr.adapter = new TemplateAdapter(this, task.listener.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                task.listener.mgr.adapter.setItems(task.listener.mgr.beanList);
                task.listener.recyclerView.setAdapter(task.listener.mgr.adapter);
                task.listener.confirmButton.setOnClickListener(new ShareConfirmClickListener(this));
            }
        } else
        {
            ToastUtil.showMsgInCenterLong(task.listener.mgr.mContext, "\u6CA1\u6709\u83B7\u53D6\u5230\u6A21\u677F");
            task.listener.shareButton.setSelected(false);
        }
    }

    TemplateLoadResultTask(TemplateLoadTask task, boolean result) {
        this.task = task;
        this.result = result;
    }
}
