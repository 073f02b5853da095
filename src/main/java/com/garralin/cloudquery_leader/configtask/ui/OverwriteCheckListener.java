/*
 * Answers the far-media dialog opened by CheckRangeAndSaveTask. OK saves the points without
 * checking the position again. Rewrite saves nothing and clicks the manager's clear button when
 * that button exists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

class OverwriteCheckListener implements ConfigGzlqPlotScreenShotMgr.onCheckListener {

    private final CheckRangeAndSaveTask rangeTask;

    OverwriteCheckListener(CheckRangeAndSaveTask task){
        this.rangeTask = task;
    }
    @Override
    public void onOk() {
        rangeTask.xzqdmTask.mgr.saveWKTAndSendCloud(rangeTask.xzqdmTask.list,false);
    }

    @Override
    public void onReWrite() {
        if(rangeTask.xzqdmTask.mgr.plotAreaIvClear!=null) {
            rangeTask.xzqdmTask.mgr.plotAreaIvClear.callOnClick();
        }

    }
}
