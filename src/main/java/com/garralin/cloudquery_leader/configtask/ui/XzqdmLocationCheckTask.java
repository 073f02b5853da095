/*
 * Checks the plot position against the survey logic's administrative-code rule and, only if that
 * passes, looks up the village code. Results go into the manager's buffers and errors into its
 * shared strErr. Both outcomes are then posted to the UI thread in a MediaDistanceCheckTask.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;

class XzqdmLocationCheckTask implements Runnable {
    final ConfigZjdPlotAreaMgr manager;
    final MapPos pos;
    final ArrayList list;

    XzqdmLocationCheckTask(ConfigZjdPlotAreaMgr configZjdPlotAreaMgr, MapPos mapPos, ArrayList points) {
        manager = configZjdPlotAreaMgr;
        pos = mapPos;
        list = points;
    }

    @Override
    public void run() {
        boolean isPos = manager.mApp.getSurveyLogic().checkXzqdmByLocation(manager.xzqdmBuf,
                manager.xzqmcBuf, manager.taskInfo.f_bizid, pos.getX(), pos.getY(), manager.strErr);
        boolean isVillagePos = false;
        if (isPos) {
            isVillagePos = manager.mApp.getSurveyLogic().getVillageCode(manager.xzqdmSysBuf,
                    pos.getX(), pos.getY(), manager.strErr);
        }
        ThreadUtil.runOnUiThread(new MediaDistanceCheckTask(this, isPos, isVillagePos));
    }
}
