package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

/**
 * Runs on a worker thread and fills the manager's beanList and strErr. The boolean result is
 * handed back to the UI thread.
 */
class TemplateLoadTask implements Runnable {
    final ShareClickListener this$1;

    @Override
    public void run() {
        boolean result = this$1.this$0.mApp.getSurveyLogic().getArchiveTemplate(2, null, this$1.this$0.beanList, this$1.this$0.strErr);
        ThreadUtil.runOnUiThread(new TemplateLoadResultTask(this, result));
    }

    TemplateLoadTask(ShareClickListener shareclicklistener) {
        this$1 = shareclicklistener;
    }
}
