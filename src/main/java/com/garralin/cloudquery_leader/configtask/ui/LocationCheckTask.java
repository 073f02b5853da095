/*
 * Checks a position in the background before saving. It first checks the position's xzqdm against
 * the task's f_bizid, and only if that passes does it look up the village code. Both steps fill
 * the owner's buffers and strErr, and the two results are passed to CheckAndSaveTask on the UI
 * thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;

class LocationCheckTask implements Runnable {
    final ConfigZjdCompPlotAreaMgr owner;
    final ArrayList points;
    final MapPos pos;

    LocationCheckTask(ConfigZjdCompPlotAreaMgr owner, MapPos mapPos, ArrayList points) {
        this.owner = owner;
        this.pos = mapPos;
        this.points = points;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean locationOk = this.owner.mApp.getSurveyLogic().checkXzqdmByLocation(this.owner.xzqdmBuf, this.owner.xzqmcBuf, this.owner.taskInfo.f_bizid, this.pos.getX(), this.pos.getY(), this.owner.strErr);
        // Stays false when the first check fails, so strErr keeps that first failure's message.
        boolean villageCodeOk = false;
        if (locationOk) {
            villageCodeOk = this.owner.mApp.getSurveyLogic().getVillageCode(this.owner.xzqdmSysBuf, this.pos.getX(), this.pos.getY(), this.owner.strErr);
        }
        ThreadUtil.runOnUiThread(new CheckAndSaveTask(this, locationOk, villageCodeOk));
    }
}
