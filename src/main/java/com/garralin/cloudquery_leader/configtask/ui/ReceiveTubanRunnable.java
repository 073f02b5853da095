/*
 * Starts receiving the items in array for the manager's task. It first asks checkReceivedTask
 * whether any of them are already taken; if so, it posts the confirm dialog and stops. Otherwise
 * it retitles the progress dialog and calls receivedTask. On success, list goes to
 * manager.receiveTubanList; on failure, the failure toast is posted. buffer is shared by both
 * logic calls and read by the toast runnables.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.util.List;

import org.json.JSONArray;

class ReceiveTubanRunnable implements Runnable {
    final ConfigTaskTubanMapMgr manager;

    final JSONArray array;

    final StringBuffer buffer;

    final List list;

    ReceiveTubanRunnable(ConfigTaskTubanMapMgr manager, JSONArray array, StringBuffer buffer, List list) {
        this.manager = manager;
        this.array = array;
        this.buffer = buffer;
        this.list = list;
    }

    @Override
    public void run() {
        Runnable runnable;
        if (manager.mApp.getSurveyLogic().checkReceivedTask(this.manager.taskInfo.f_bizid, this.array.toString(), this.buffer)) {
            runnable = new ShowConfirmDialogRunnable(this);
        } else {
            ThreadUtil.runOnUiThread(new ShowReceivingTitleRunnable(this));
            if (this.manager.mApp.getSurveyLogic().receivedTask(this.manager.taskInfo.f_bizid, this.array.toString(), this.buffer)) {
                this.manager.receiveTubanList(this.list);
                // The return skips the UI post below, so success is reported only through
                // receiveTubanList.
                return;
            }
            runnable = new ShowReceiveFailToastRunnable(this);
        }
        ThreadUtil.runOnUiThread(runnable);
    }
}
