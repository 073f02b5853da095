/*
 * Worker-thread step of the share flow. It asks the survey logic for archive templates, which
 * fills mgr.archiveTemplates and mgr.errorBuffer, then passes the boolean result to
 * TemplateListUpdateTask on the UI thread.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class FetchTemplatesTask implements Runnable {

    final ShareClickListener shareListener;

    FetchTemplatesTask(ShareClickListener shareClickListener) {
        this.shareListener = shareClickListener;
    }

    @Override
    public void run() {
        boolean success = shareListener.mgr.mApp.getSurveyLogic().getArchiveTemplate(1, null, shareListener.mgr.archiveTemplates, shareListener.mgr.errorBuffer);
        ThreadUtil.runOnUiThread(new TemplateListUpdateTask(this, success));
    }
}
