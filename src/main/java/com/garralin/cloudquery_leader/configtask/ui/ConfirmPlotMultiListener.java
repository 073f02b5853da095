/*
 * Answers the confirmation dialog raised by ShowPlotMultiResultTask, either saving the drawn
 * geometry anyway or clicking the manager's clear button when one exists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

class ConfirmPlotMultiListener implements ConfigTaskPlotMultiMgr.onCheckListener{

    final ShowPlotMultiResultTask showTask;

    ConfirmPlotMultiListener( ShowPlotMultiResultTask checkPlotMultiTask) {
        this.showTask = checkPlotMultiTask;
    }

    @Override
    public void onOk() {
        // mType 3 passes list to saveWKTAndSendCloud, 2 passes m_pointList to saveWktLine, 1
        // passes the checked position to saveWktPoint; any other value saves nothing.
        if (showTask.checkTask.plotMultiMgr.mType == 3) {
            showTask.checkTask.plotMultiMgr.saveWKTAndSendCloud(showTask.checkTask.list);
        } else if (showTask.checkTask.plotMultiMgr.mType == 2) {
            showTask.checkTask.plotMultiMgr.saveWktLine(showTask.checkTask.plotMultiMgr.m_pointList);
        } else if (showTask.checkTask.plotMultiMgr.mType == 1) {
            showTask.checkTask.plotMultiMgr.saveWktPoint(showTask.checkTask.pos);
        }
    }

    @Override
    public void onReWrite() {
        if (showTask.checkTask.plotMultiMgr.plotAreaIvClear!=null)
            showTask.checkTask.plotMultiMgr.plotAreaIvClear.callOnClick();
    }


}
