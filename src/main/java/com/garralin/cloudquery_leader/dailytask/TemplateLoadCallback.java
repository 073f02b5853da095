/*
 * Runs on the UI thread after the fetch finishes, hides the progress view and branches on the
 * result. On failure or an empty list it shows a toast and clears the share view's selected state.
 * With exactly one template it goes straight to the PDF download. With several, it shows the
 * content view with a selectable list and wires the confirm button.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * 模板加载完成回调
 */
class TemplateLoadCallback implements Runnable {
    final TemplateFetchTask fetchTask;
    final boolean success;

    TemplateLoadCallback(TemplateFetchTask fetchTask, boolean success) {
        this.fetchTask = fetchTask;
        this.success = success;
    }

    @Override
    public void run() {
        fetchTask.listener.progressView.setVisibility(View.GONE);

        if (!success) {
            // The toast appends whatever error text the fetch left in strErr.
            ToastUtil.showMsgInCenterLong(fetchTask.listener.manager.mContext,
                    "获取模板失败：" + fetchTask.listener.manager.strErr.toString());
            fetchTask.listener.shareView.setSelected(false);
            return;
        }

        if (fetchTask.listener.manager.beanList.size() <= 0) {
            ToastUtil.showMsgInCenterLong(fetchTask.listener.manager.mContext, "没有获取到模板");
            fetchTask.listener.shareView.setSelected(false);
            return;
        }
        // With one template, the download starts only when the share popup exists and is showing,
        // and that popup is dismissed first.
        if (fetchTask.listener.manager.beanList.size() == 1) {
            // 只有一个模板，直接下载
            if (fetchTask.listener.manager.popupShareWindow != null
                    && fetchTask.listener.manager.popupShareWindow.isShowing()) {
                fetchTask.listener.manager.popupShareWindow.dismiss();
                fetchTask.listener.manager.downloadGalleryPdf(
                        fetchTask.listener.taskPrj,
                        fetchTask.listener.gallery,
                        fetchTask.listener.manager.beanList.get(0)
                );
            }
        } else {
            // 多个模板，显示选择列表
            fetchTask.listener.contentView.setVisibility(View.VISIBLE);
            // The adapter is stored on the manager so that item listeners can call
            // notifyDataSetChanged on it.
            fetchTask.listener.manager.adapter = new TemplateListAdapter(
                    this,
                    fetchTask.listener.manager.mContext,
                    ArchiveTemplateBean.class,
                    R.layout.item_archive_template_layout
            );
            // The adapter shows the same list object, so selection flags set by item clicks are
            // what the confirm listener later scans.
            fetchTask.listener.manager.adapter.setItems(fetchTask.listener.manager.beanList);
            fetchTask.listener.recyclerView.setAdapter(fetchTask.listener.manager.adapter);

            // The confirm button is wired only here, after a list with more than one template has
            // been shown.
            fetchTask.listener.confirmButton.setOnClickListener(new TemplateSelectConfirmListener(this));
        }
    }
}
