/*
 * Renames the current cloud service on the server off the UI thread. It then hands the boolean
 * result to RenameResultTask on the UI thread.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class RenameTask implements Runnable {
    final CloudServiceDetailMgr mgr;
    final String newName;

    @Override
    public void run() {
        boolean result = mgr.mApp.getSurveyLogic().renameCloudServiceName(mgr.mBasicCloudService.requestId, newName, mgr.strErr);
        ThreadUtil.runOnUiThread(new RenameResultTask(this, result));
    }

    RenameTask(CloudServiceDetailMgr mgr, String newName) {
        this.mgr = mgr;
        this.newName = newName;
    }
}
