/*
 * Background step of the share flow: it loads archive templates through the survey logic into the
 * manager's beanList, with errors going to mStrErr. It then posts the result task, carrying the
 * success flag, to the UI thread.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask implements Runnable {
    final CloudVipDetailNewMgr$ShareClickListener shareListener;

    CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask(CloudVipDetailNewMgr$ShareClickListener cloudVipDetailNewMgr$ShareClickListener) {
        this.shareListener = cloudVipDetailNewMgr$ShareClickListener;
    }

    @Override
    public void run() {
        boolean success = this.shareListener.mgr.mApp.getSurveyLogic().getArchiveTemplate(2, null, this.shareListener.mgr.beanList, this.shareListener.mgr.mStrErr);
        ThreadUtil.runOnUiThread(new CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask$TemplateResultTask(this, success));
    }
}
