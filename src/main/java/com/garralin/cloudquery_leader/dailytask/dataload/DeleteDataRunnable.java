package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;

/**
 * Deletes the ids of one mission-delete message with cascade, then counts the message. It runs
 * on the message loop's thread, like the loop's other counts.
 */
class DeleteDataRunnable implements Runnable {
    final MessageSyncTask parent;
    final String[] ids;
    final ConfigTaskDataManager manager;
    final PubDef.GwMessage message;
    final String bizId;

    DeleteDataRunnable(MessageSyncTask parent, String[] split, ConfigTaskDataManager taskDataManager, PubDef.GwMessage message, String b){
        this.parent = parent;
        this.ids = split;
        this.manager = taskDataManager;
        this.message = message;
        this.bizId = b;
    }

    @Override
    public void run() {
        for (int i = 0; i < ids.length; i++) {
            // Ids are trimmed, since data may hold spaces after commas, such as "a, b".
            manager.deleteDataCaseById(ids[i].trim(), true);
        }
        parent.owner.importedNum++;
        parent.owner.finishedCount += message.count;
        parent.owner.updateDialogProgress(parent.owner.importedNum, bizId, parent.root, parent.startTime, parent.endTime);
    }
}
