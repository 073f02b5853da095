/*
 * Runs on a worker thread to look up record info for a confirmed point. If the record already has
 * an f_ydbh, that value is copied into ydbhBuf and the service is told not to fetch one.
 * getGdzldjInfo then fills the manager's buffers, and the outcome is posted to the UI thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class GdzldjInfoLoader implements Runnable {
    final ConfigGdzldjPlotAreaMgr mgr;
    final double lon;
    final double lat;

    GdzldjInfoLoader(ConfigGdzldjPlotAreaMgr mgr, double lon, double lat) {
        this.mgr = mgr;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public void run() {
        boolean isGetYdbh = true;
        //有图斑编号
        if (mgr.tuBanKeyValue.get("f_ydbh") != null && !TextUtils.isEmpty(mgr.tuBanKeyValue.get("f_ydbh"))) {
            isGetYdbh = false;
            // Clears whatever an earlier lookup left in the buffer before the stored value is
            // appended.
            mgr.ydbhBuf.setLength(0);
            mgr.ydbhBuf.append(mgr.tuBanKeyValue.get("f_ydbh"));
        }
        boolean getGdzldjInfo = mgr.mApp.getSurveyLogic().getGdzldjInfo(mgr.taskInfo.isGdhc(), lon, lat, isGetYdbh, mgr.ydbhBuf, mgr.xzqdmBuf, mgr.xzqmcBuf, mgr.zlwzBuf, mgr.szzrqBuf, mgr.szBuf, mgr.strErr);
        ThreadUtil.runOnUiThread(new GdzldjResultRunnable(this, getGdzldjInfo));
    }
}
