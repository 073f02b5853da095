/*
 * Worker-thread step of renaming a query: it renames by the manager's current requestId through
 * the survey logic, then passes the boolean outcome to RenameDoneRunnable on the UI thread.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

/**
 * 重命名云查询
 */
class RenameCloudRunnable implements Runnable{
    final CloudServiceDetailMgr2 owner;
    final String newName;
    RenameCloudRunnable(CloudServiceDetailMgr2 mgr, String s) {
        this.owner = mgr;
        this.newName = s;
    }

    @Override
    public void run() {
        boolean result = owner.mApp.getSurveyLogic()
                .renameCloudServiceName(owner.mBasicCloudService.requestId, newName, owner.mStrErr);

        ThreadUtil.runOnUiThread(new RenameDoneRunnable(this, result));
    }
}
