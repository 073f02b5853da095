/*
 * Fetches the cloud record of the manager's current item into a new map, keyed by the task's
 * f_bizid and the f_id held in tuBanKeyValue. It then posts the boolean result and the map to
 * SyncCloudInfoResultRunnable through ThreadUtil.runOnUiThread; both mode flags are passed along
 * for it.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.HashMap;

class FetchCloudInfoRunnable implements Runnable {
    final boolean layerMode;

    final boolean outerMode;

    final ConfigTaskTubanNewDetailMgr manager;

    FetchCloudInfoRunnable(ConfigTaskTubanNewDetailMgr manager, boolean layerMode, boolean outerMode) {
        this.manager = manager;
        this.layerMode = layerMode;
        this.outerMode = outerMode;
    }

    @Override
    public void run() {
        HashMap<String, String> info = new HashMap<>();
        // Errors go into the manager's shared error buffer, which the result runnable prints when
        // the fetch fails.
        boolean result = this.manager.mApp.getSurveyLogic().getCloudTaskInfo(this.manager.taskInfo.f_bizid, this.manager.tuBanKeyValue.get("f_id"), null, info, this.manager.error);
        SyncCloudInfoResultRunnable runnable = new SyncCloudInfoResultRunnable(this, result, info);
        ThreadUtil.runOnUiThread(runnable);
    }
}
