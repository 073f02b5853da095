/*
 * Background Runnable that loads archive templates into the manager's shared beanList, recording
 * errors in mgr.error. It then passes the boolean outcome to TemplateResultTask on the UI thread.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class FetchTemplateTask implements Runnable {
    final ShareClickListener share;

    FetchTemplateTask(ShareClickListener share) {
        this.share = share;
    }

    @Override
    public void run() {
        boolean result = share.mgr.mApp.getSurveyLogic().getArchiveTemplate(1, null, share.mgr.beanList, share.mgr.error);
        //发送消息到主线程
        ThreadUtil.runOnUiThread(new TemplateResultTask(this, result));
    }
}
