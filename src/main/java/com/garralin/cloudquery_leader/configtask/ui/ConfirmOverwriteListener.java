/*
 * Answers the confirmation dialog raised by ShowCheckResultTask: onOk saves through the manager
 * anyway, and onReWrite clicks the manager's clear button when one exists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

/**
 * 确定重写监听
 */
class ConfirmOverwriteListener implements ConfigTaskPlotAreaMgr.onCheckListener {

    final ShowCheckResultTask showTask;

    ConfirmOverwriteListener(ShowCheckResultTask showTask) {
        this.showTask = showTask;
    }

    @Override
    public void onOk() {
        showTask.checkTask.plotAreaMgr.saveWKTAndSendCloud(showTask.checkTask.list);
    }

    @Override
    public void onReWrite() {
        if (showTask.checkTask.plotAreaMgr.plotAreaIvClear!=null){
            showTask.checkTask.plotAreaMgr.plotAreaIvClear.callOnClick();
        }
    }

}
