/*
 * Handles the two answers of the distance-warning dialog: onOk saves the plot area with the
 * collected point list, and onReWrite clicks the clear button when that view exists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

class CheckResultListener implements ConfigZjdPlotAreaMgr.onCheckListener {
    final MediaDistanceCheckTask task;

    CheckResultListener(MediaDistanceCheckTask mediaDistanceCheckTask) {
        task = mediaDistanceCheckTask;
    }

    @Override
    public void onOk() {
        task.task.manager.quickSavePlotArea(task.task.list);
    }

    @Override
    public void onReWrite() {
        if (task.task.manager.plotAreaIvClear != null) {
            task.task.manager.plotAreaIvClear.callOnClick();
        }
    }
}
