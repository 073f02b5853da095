/*
 * Asks the survey logic for the cloud field values of the record whose f_id is in
 * mgr.tuBanKeyValue, then posts the success flag and filled map to CloudInfoApplier on the UI
 * thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.HashMap;

// 获取云端数据
class CloudInfoFetcher implements Runnable {
    /**
     * Not used here; CloudInfoApplier reads both to choose which fields count.
     */
    final boolean mine;
    final boolean shared;

    ConfigTaskTubanDetailMgr mgr;

    CloudInfoFetcher(ConfigTaskTubanDetailMgr mgr, boolean mine, boolean shared) {
        this.mgr=mgr;
        this.mine = mine;
        this.shared = shared;
    }

    @Override
    public void run() {
        HashMap<String, String> values = new HashMap<>();
        // Fills values in place and writes any error into mgr.error, which the applier reports on
        // failure.
        boolean success = mgr.mApp.getSurveyLogic().getCloudTaskInfo(mgr.taskInfo.f_bizid, mgr.tuBanKeyValue.get("f_id"), null, values, mgr.error);
        ThreadUtil.runOnUiThread(new CloudInfoApplier(this, success, values));
    }
}
