/*
 * Runs the archive template request for this list and posts its boolean result to
 * ListTemplateLoadCallback through ThreadUtil.runOnUiThread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class ListTemplateFetchTask implements Runnable {
    final ListShareClickListener listener;

    ListTemplateFetchTask(ListShareClickListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void run() {
        // The callback reads mgr.beanList and mgr.strErr afterwards, so the results travel through
        // those shared fields.
        ThreadUtil.runOnUiThread(new ListTemplateLoadCallback(this, this.listener.mgr.mApp.getSurveyLogic().getArchiveTemplate(3, this.listener.mgr.taskInfo.f_bizid, this.listener.mgr.beanList, this.listener.mgr.strErr)));
    }
}
