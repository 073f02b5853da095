/*
 * Resolves the region for one point off the UI thread and hands the outcome to the UI thread. It
 * writes the code and name into SnapToTaskMgr's shared StringBuffers and reports problems through
 * its error buffer, so those buffers are meant to be read only once ShowResultRunnable runs. The
 * village-level lookup runs only after the first lookup succeeds, and both flags travel to
 * ShowResultRunnable.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import app.db2.RegionDb;

class RegionLookupTask implements Runnable {

    final SnapToTaskMgr mgr;
    final ConfigTaskInfo info;

    final double lon;
    final double lat;
    final LownerConfigInfo bizInfo;

    RegionLookupTask(SnapToTaskMgr mgr, ConfigTaskInfo info, double lon, double lat, LownerConfigInfo bizInfo) {
        this.mgr = mgr;
        this.info = info;
        this.lon = lon;
        this.lat = lat;
        this.bizInfo = bizInfo;
    }

    @Override
    public void run() {
        boolean bzqd;
        boolean bXzqdmSys;

        // For a target whose f_remark is "dcwy", the server is asked first and the local region
        // database at level 3 is the fallback. A result counts only if both its name and its code
        // are non-empty.
        if ("dcwy".equals(info.f_remark)) {
            RegionEntity regionEntity = mgr.mApp.getSurveyLogic().getRegionFromServer(lon, lat, mgr.error);
            if (regionEntity == null || TextUtils.isEmpty(regionEntity.getName()) ||  TextUtils.isEmpty(regionEntity.getCode())) {
                // 服务端获取失败时从本地区划库获取
                regionEntity = RegionDb.getInstance(mgr.mContext).getRegionByLocation(lon, lat, 3, mgr.error);
                if (regionEntity == null || TextUtils.isEmpty(regionEntity.getCode()) || TextUtils.isEmpty(regionEntity.getName())) {
                    bzqd = false;
                } else {
                    bzqd = true;
                }
            } else {
                bzqd = true;
            }

            if (bzqd) {
                // Clears before appending so a value from an earlier conversion is not joined to
                // the new one.
                mgr.xzqdmBuf.setLength(0);
                mgr.xzqmcBuf.setLength(0);
                mgr.xzqdmBuf.append(regionEntity.getCode());
                mgr.xzqmcBuf.append(regionEntity.getName());
            }

        } else {
            // Other targets let checkXzqdmByLocation fill both buffers itself, keyed by the
            // target's f_bizid.
            bzqd = mgr.mApp.getSurveyLogic().checkXzqdmByLocation(mgr.xzqdmBuf, mgr.xzqmcBuf, info.f_bizid, lon, lat, mgr.error);
        }

        if (bzqd) {
            bXzqdmSys = mgr.mApp.getSurveyLogic().getVillageCode(mgr.xzqdmSysBuf, lon, lat, mgr.error);//获取村级区划代码
        } else {
            bXzqdmSys = false;
        }

        ThreadUtil.runOnUiThread(new ShowResultRunnable(this, bzqd, bXzqdmSys));
    }
}
