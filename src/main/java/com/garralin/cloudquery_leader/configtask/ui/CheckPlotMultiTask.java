/*
 * Performs the same region and village lookup for ConfigTaskPlotMultiMgr, filling its xzqdmBuf,
 * xzqmcBuf and xzqdmSysBuf buffers and strErr before posting ShowPlotMultiResultTask to the UI
 * thread. Because the manager's fields are written in place, whatever the manager reads afterwards
 * reflects this run. A later step picks point, line or area saving, so one task serves all three
 * geometry kinds.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;

import app.db2.RegionDb;

class CheckPlotMultiTask implements Runnable {
    final ConfigTaskPlotMultiMgr plotMultiMgr;
    final MapPos pos;
    /**
     * Not read here; ShowPlotMultiResultTask passes it on when the manager's mType is 3.
     */
    final ArrayList list;

    CheckPlotMultiTask(ConfigTaskPlotMultiMgr plotAreaMgr, MapPos pos, ArrayList list){
        this.plotMultiMgr = plotAreaMgr;
        this.pos = pos;
        this.list = list;
    }

    @Override
    public void run() {
        boolean xzqdmResult = false;
        boolean villageResult = false;
        if ("dcwy".equals(plotMultiMgr.taskInfo.f_remark) || !plotMultiMgr.taskInfo.configWorkArea()){
            //当配置了dcwy时，或者未配置底图块的区域码范围时，采用行政区查询接口
            RegionEntity info = plotMultiMgr.mApp.getSurveyLogic().getRegionFromServer(pos.getX(), pos.getY(), plotMultiMgr.strErr);
            if (info != null && !TextUtils.isEmpty(info.getName())&& !TextUtils.isEmpty(info.getCode())) {
                // Clearing before appending keeps a previous code or name from being concatenated
                // with the new one.
                plotMultiMgr.xzqdmBuf.setLength(0);
                plotMultiMgr.xzqmcBuf.setLength(0);
                plotMultiMgr.xzqdmBuf.append(info.getCode());
                plotMultiMgr.xzqmcBuf.append(info.getName());
                xzqdmResult = true;
            }else{
                // Local database fallback when the server result is null or incomplete; a miss
                // here leaves xzqdmResult false and the buffers untouched.
                info = RegionDb.getInstance(plotMultiMgr.mContext).getRegionByLocation(pos.getX(), pos.getY(), 3, plotMultiMgr.strErr);
                if (info != null && !TextUtils.isEmpty(info.getCode()) && !TextUtils.isEmpty(info.getName())){
                    plotMultiMgr.xzqdmBuf.setLength(0);
                    plotMultiMgr.xzqmcBuf.setLength(0);
                    plotMultiMgr.xzqdmBuf.append(info.getCode());
                    plotMultiMgr.xzqmcBuf.append(info.getName());
                    xzqdmResult = true;
                }
            }
        }else{
            //定义checkXzqdmByLocation方法业务逻辑是任务中 有配置底图块的区域码才校验
            xzqdmResult = plotMultiMgr.mApp.getSurveyLogic().checkXzqdmByLocation(plotMultiMgr.xzqdmBuf,
                    plotMultiMgr.xzqmcBuf, plotMultiMgr.taskInfo.f_bizid,pos.getX(), pos.getY(), plotMultiMgr.strErr);
        }
        // The village code is looked up only after a region was resolved, so a region failure
        // reports villageResult false as well.
        if (xzqdmResult)
            villageResult = plotMultiMgr.mApp.getSurveyLogic().getVillageCode(plotMultiMgr.xzqdmSysBuf, pos.getX(), pos.getY(), plotMultiMgr.strErr);
        ThreadUtil.runOnUiThread(new ShowPlotMultiResultTask(this, xzqdmResult, villageResult));
    }

}
