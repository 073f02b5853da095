/*
 * Applies the template fetch result on the UI thread. On failure or an empty list, it shows a
 * toast and deselects the trigger view. A single template is used directly without showing a list.
 * With two or more, the list container is filled by a new TemplateAdapter and the share button is
 * wired, leaving the choice to the user.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateListUiRunnable implements Runnable {
    final ArchiveTemplateLoadTask task;
    final boolean success;

    TemplateListUiRunnable(ArchiveTemplateLoadTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        // The progress view is hidden first, so it disappears whatever the outcome.
        task.progressView.setVisibility(View.GONE);
        if (!success) {
            ToastUtil.showMsgInCenterLong(task.mgr.mContext, "获取模板失败：" + task.mgr.mStrErr.toString());
            task.triggerView.setSelected(false);
        } else {
            if (task.mgr.beanList.size() > 0) {
                if (task.mgr.beanList.size() == 1) {
                    // With one template, the PDF is only downloaded while the share popup is still
                    // showing. If the popup was closed during the fetch, nothing happens and the
                    // trigger view stays selected.
                    if (task.mgr.popupShareWindow != null && task.mgr.popupShareWindow.isShowing()) {
                        task.mgr.popupShareWindow.dismiss();
                        ArchiveTemplateBean bean = task.mgr.beanList.get(0);
                        task.mgr.downloadCloudPdf(bean, task.flag, task.index);
                    }
                } else {
                    task.listContainer.setVisibility(View.VISIBLE);
                    // mgr.adapter is replaced here because TemplateItemClickListener refreshes
                    // whatever adapter mgr holds when a row is tapped.
                    task.mgr.adapter = new TemplateAdapter(this,
                            task.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                    task.mgr.adapter.setItems(task.mgr.beanList);
                    task.recyclerView.setAdapter(task.mgr.adapter);
                    task.shareButton.setOnClickListener(new ShareButtonClickListener(this));
                }
            } else {
                ToastUtil.showMsgInCenterLong(task.mgr.mContext, "没有获取到模板");
                task.triggerView.setSelected(false);
            }
        }
    }
}
