/*
 * Applies a server rename's outcome on the UI thread. On success it stores the new name locally
 * and may broadcast it. On failure it restores the old name on screen and shows the error text.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;

import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ToastUtil;

class RenameResultTask implements Runnable {
    final RenameTask task;
    final boolean result;

    @Override
    public void run() {
        // The local database rename runs only if the server call succeeded, because &&
        // short-circuits. strErr is shared with the manager, so it holds whichever error came
        // last.
        if (result && CloudDbManager.getInstance(task.mgr.mContext.getApplicationContext()).renameCloudServiceNameByRequestId(task.mgr.mBasicCloudService.requestId, task.newName, task.mgr.strErr) == true) {
            // bh changes only after the database agrees, so the failure branch can still read the
            // old name.
            task.mgr.mBasicCloudService.bh = task.newName;
            // Only Normal mode broadcasts cloud.rename, keyed by id and requestId.
            if (task.mgr.mCloudMod == CloudMod.Normal) {
                Intent intent = new Intent("cloud.rename");
                intent.putExtra("id", task.mgr.mBasicCloudService.id);
                intent.putExtra("requestId", task.mgr.mBasicCloudService.requestId);
                intent.putExtra("bh", task.newName);
                task.mgr.mContext.sendBroadcast(intent);
            }
        } else
        {
            // Restore the previous name on failure
            task.mgr.refreshNameTv(task.mgr.mBasicCloudService.bh);
            ToastUtil.showMsgInCenterLong(task.mgr.mContext, (new StringBuilder(String.valueOf(task.mgr.strErr.toString()))).toString());
        }
    }

    RenameResultTask(RenameTask task, boolean result) {
        this.task = task;
        this.result = result;
    }
}
