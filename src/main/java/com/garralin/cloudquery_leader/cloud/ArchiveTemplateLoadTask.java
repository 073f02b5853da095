/*
 * Fetches archive templates for the current detail page on a worker thread. The call fills the
 * shared mgr.beanList and mgr.mStrErr, and TemplateListUiRunnable is then posted with the boolean
 * result. The stored views let that runnable hide the progress view, reset the trigger view, and
 * wire up the list and share button. flag and index are only forwarded to downloadCloudPdf.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.util.ThreadUtil;

/**
 * 获取输出模板，如果只有一个，直接使用；如果存在多个，显示列表供用户选择
 */
class ArchiveTemplateLoadTask implements Runnable {
    final CloudBaseDetailMgr mgr;
    final View progressView;
    final View triggerView;
    final Boolean flag;
    final int index;
    final View listContainer;
    final RecyclerView recyclerView;
    final Button shareButton;

    ArchiveTemplateLoadTask(CloudBaseDetailMgr mgr,
                            View progressView,
                            View triggerView,
                            Boolean flag, int index,
                            View listContainer,
                            RecyclerView recyclerView,
                            Button shareButton) {
        this.mgr = mgr;
        this.progressView = progressView;
        this.triggerView = triggerView;
        this.flag = flag;
        this.index = index;
        this.listContainer = listContainer;
        this.recyclerView = recyclerView;
        this.shareButton = shareButton;
    }

    @Override
    public void run() {
        BaseCloudService basicCloudService = mgr.mBasicCloudService;
        // With no basic service loaded, the request is still sent, using an empty requestId.
        String requestId = basicCloudService == null ? "" : basicCloudService.requestId;
        // The result reaches the UI only through ret and the data written into mgr.beanList and
        // mgr.mStrErr. Posting the UI runnable after this call returns ensures the list is
        // complete before it is read.
        boolean ret = mgr.mApp.getSurveyLogic().getArchiveTemplate(
                2, requestId, null, mgr.beanList, mgr.mStrErr
        );
        TemplateListUiRunnable uiRunnable = new TemplateListUiRunnable(this, ret);
        ThreadUtil.runOnUiThread(uiRunnable);
    }
}
