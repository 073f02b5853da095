/*
 * Runs the archive template request for the auto list and posts its boolean result to
 * AutoTemplateLoadCallback through ThreadUtil.runOnUiThread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class AutoTemplateFetchTask implements Runnable {
    final AutoShareClickListener listener;

    AutoTemplateFetchTask(AutoShareClickListener autoShareClickListener) {
        this.listener = autoShareClickListener;
    }

    @Override
    public void run() {
        // The callback reads mgr.beanList and mgr.strErr after this call, so the template list and
        // error text reach it through those shared fields.
        ThreadUtil.runOnUiThread(new AutoTemplateLoadCallback(this, this.listener.mgr.mApp.getSurveyLogic().getArchiveTemplate(3, this.listener.mgr.taskInfo.f_bizid, this.listener.mgr.beanList, this.listener.mgr.strErr)));
    }
}
