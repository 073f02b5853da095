/*
 * Resolves the region code and name for a plot position, then the village code, and hands both
 * outcomes to ShowCheckResultTask on the UI thread. Results go into ConfigTaskPlotAreaMgr's shared
 * xzqdmBuf, xzqmcBuf and xzqdmSysBuf and errors into its strErr. The manager and the follow-up
 * task read these buffers after this run ends. The village lookup runs only after a region was
 * found.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;

import app.db2.RegionDb;

/**
 * 判断地址
 */
class CheckPlotAreaTask implements Runnable {
    final ConfigTaskPlotAreaMgr plotAreaMgr;
    final MapPos pos;
    /**
     * Not read here; it is carried to ShowCheckResultTask and ConfirmOverwriteListener, which pass
     * it to saveWKTAndSendCloud.
     */
    final ArrayList list;

    CheckPlotAreaTask(ConfigTaskPlotAreaMgr plotAreaMgr, MapPos pos, ArrayList list) {
        this.plotAreaMgr = plotAreaMgr;
        this.pos = pos;
        this.list = list;
    }

    @Override
    public void run() {
        boolean xzqdmResult = false;
        boolean villageResult = false;
        if ("dcwy".equals(plotAreaMgr.taskInfo.f_remark) || !plotAreaMgr.taskInfo.configWorkArea()) {
            //当配置了dcwy时，或者未配置底图块的区域码范围时，采用行政区查询接口
            RegionEntity info = plotAreaMgr.mApp.getSurveyLogic().getRegionFromServer(pos.getX(), pos.getY(), plotAreaMgr.strErr);
            if (info != null && !TextUtils.isEmpty(info.getName()) && !TextUtils.isEmpty(info.getCode())) {
                // Both buffers are cleared first so the new code and name replace, rather than
                // extend, an earlier result.
                plotAreaMgr.xzqdmBuf.setLength(0);
                plotAreaMgr.xzqmcBuf.setLength(0);
                plotAreaMgr.xzqdmBuf.append(info.getCode());
                plotAreaMgr.xzqmcBuf.append(info.getName());
                xzqdmResult = true;
            } else {
                // Falls back to the local RegionDb when the server gives nothing or an entry
                // lacking name or code; if this also fails, the buffers keep their old content and
                // xzqdmResult stays false.
                info = RegionDb.getInstance(plotAreaMgr.mContext).getRegionByLocation(pos.getX(), pos.getY(), 3, plotAreaMgr.strErr);
                if (info != null && !TextUtils.isEmpty(info.getCode()) && !TextUtils.isEmpty(info.getName())) {
                    plotAreaMgr.xzqdmBuf.setLength(0);
                    plotAreaMgr.xzqmcBuf.setLength(0);
                    plotAreaMgr.xzqdmBuf.append(info.getCode());
                    plotAreaMgr.xzqmcBuf.append(info.getName());
                    xzqdmResult = true;
                }
            }
        } else {
            //定义checkXzqdmByLocation方法业务逻辑是任务中 有配置底图块的区域码才校验
            xzqdmResult = plotAreaMgr.mApp.getSurveyLogic().checkXzqdmByLocation(plotAreaMgr.xzqdmBuf,
                    plotAreaMgr.xzqmcBuf, plotAreaMgr.taskInfo.f_bizid, pos.getX(), pos.getY(), plotAreaMgr.strErr);
        }
        if (xzqdmResult) {
            villageResult = plotAreaMgr.mApp.getSurveyLogic().getVillageCode(plotAreaMgr.xzqdmSysBuf, pos.getX(), pos.getY(), plotAreaMgr.strErr);
        }
        ThreadUtil.runOnUiThread(new ShowCheckResultTask(this, xzqdmResult, villageResult));
    }
}
