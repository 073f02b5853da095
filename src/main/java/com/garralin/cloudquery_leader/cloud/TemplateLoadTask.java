/*
 * Fetches archive templates off the UI thread into the manager's shared beanList, with errors
 * going to strErr. It then posts the boolean result to TemplateLoadResultTask on the UI thread.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class TemplateLoadTask implements Runnable {
    final ShareClickListener listener;

    @Override
    public void run() {
        boolean result = listener.mgr.mApp.getSurveyLogic().getArchiveTemplate(2, null, listener.mgr.beanList, listener.mgr.strErr);
        ThreadUtil.runOnUiThread(new TemplateLoadResultTask(this, result));
    }

    TemplateLoadTask(ShareClickListener listener) {
        this.listener = listener;
    }
}
