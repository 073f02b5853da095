package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ThreadUtil;

/**
 * Renames on the server from a worker thread, keyed by requestId. The local database is updated
 * afterwards on the UI thread.
 */
class RenameTask implements Runnable {
    final CloudServiceDetailMgr this$0;
    final String val$newName;

    @Override
    public void run() {
        boolean result = this$0.mApp.getSurveyLogic().renameCloudServiceName(this$0.mBasicCloudService.requestId, val$newName, this$0.strErr);
        ThreadUtil.runOnUiThread(new RenameResultTask(this, result));
    }

    RenameTask(CloudServiceDetailMgr cloudservicedetailmgr, String s) {
        this$0 = cloudservicedetailmgr;
        val$newName = s;
    }
}
