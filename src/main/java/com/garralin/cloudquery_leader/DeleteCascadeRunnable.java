/*
 * Wraps a cascading delete of one record by id in ConfigTaskDataManager as a Runnable, so the
 * delete can be queued and run later.
 */
package com.garralin.cloudquery_leader;

import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;

class DeleteCascadeRunnable implements Runnable {

    final ConfigTaskDataManager manager;
    final String id;
    final MessageProcessor processor;
    DeleteCascadeRunnable(MessageProcessor messageProcessor, ConfigTaskDataManager manager, String id) {
        processor = messageProcessor;
        this.manager = manager;
        this.id = id;
    }

    @Override
    public void run() {
        // The true flag is passed through unchanged; its effect lies in deleteDataCascadeById.
        manager.deleteDataCascadeById(id, true);
    }

}
