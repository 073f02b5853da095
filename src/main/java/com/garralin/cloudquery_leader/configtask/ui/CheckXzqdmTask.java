/*
 * Runs the two location lookups through the survey logic, passing the manager's buffers and
 * strErr. First it checks whether the position is in range for the task's f_bizid. Only when that
 * passes does it ask for the village code. Both outcomes are then posted to CheckRangeAndSaveTask
 * on the UI thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;

class CheckXzqdmTask implements Runnable {
    final ArrayList list;
    final MapPos pos;
    final ConfigGzlqPlotScreenShotMgr mgr;

    CheckXzqdmTask(ConfigGzlqPlotScreenShotMgr mgr, MapPos pos, ArrayList list){
        this.mgr = mgr;
        this.pos = pos;
        this.list =list;
    }


    public void run() {
        // 检测是否再行政区划范围内
        boolean checkXzqdm = mgr.mApp.getSurveyLogic().checkXzqdmByLocation(mgr.xzqdmBuf,mgr.xzqmcBuf,mgr.taskInfo.f_bizid,pos.getX(),pos.getY(),mgr.strErr);
        // havefound stays false when the range check fails, so CheckRangeAndSaveTask takes its
        // error branch.
        boolean havefound = false;
        if(checkXzqdm){
            // 获取行政区划代码
            havefound = mgr.mApp.getSurveyLogic().getVillageCode(mgr.xzqdmSysBuf,pos.getX(),pos.getY(),mgr.strErr);
        }
        boolean finalCheckXzqdm = checkXzqdm;
        boolean finalHavefound = havefound;
        ThreadUtil.runOnUiThread(new CheckRangeAndSaveTask(CheckXzqdmTask.this,finalCheckXzqdm, finalHavefound));
    }
}
