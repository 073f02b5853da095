/*
 * Handles the answer to the distance confirmation dialog. Confirming saves the same points that
 * CheckAndSaveTask would have saved, while rewriting triggers the clear button's click handler.
 */
package com.garralin.cloudquery_leader.configtask.ui;

class CheckDialogListener implements ConfigZjdCompPlotAreaMgr.onCheckListener {
    final CheckAndSaveTask saveTask;

    CheckDialogListener(CheckAndSaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override // com.garralin.cloudquery_leader.configtask.ui.ConfigZjdCompPlotAreaMgr.onCheckListener
    public void onOk() {
        this.saveTask.locationTask.owner.saveWKTAndSendCloud(this.saveTask.locationTask.points);
    }

    @Override // com.garralin.cloudquery_leader.configtask.ui.ConfigZjdCompPlotAreaMgr.onCheckListener
    public void onReWrite() {
        // If the clear button is absent, choosing to rewrite does nothing.
        if (this.saveTask.locationTask.owner.plotAreaIvClear != null) {
            this.saveTask.locationTask.owner.plotAreaIvClear.callOnClick();
        }
    }
}
