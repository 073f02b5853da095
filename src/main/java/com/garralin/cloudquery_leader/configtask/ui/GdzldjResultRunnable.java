/*
 * Runs on the UI thread after GdzldjInfoLoader. It dismisses the shared dialog; on success it
 * saves the point WKT, starts the cloud query and refreshes the map layer, and on failure it shows
 * the manager's strErr.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ToastUtil;

class GdzldjResultRunnable implements Runnable {
    final GdzldjInfoLoader loader;
    final boolean success;

    GdzldjResultRunnable(GdzldjInfoLoader loader, boolean success) {
        this.loader = loader;
        this.success = success;
    }

    @Override
    public void run() {
        if (loader.mgr.mProgressDialog != null && loader.mgr.mProgressDialog.isShowing()) {
            loader.mgr.mProgressDialog.dismiss();
        }
        // saveWkt must come first, because sendCloudQuery persists the record fields that saveWkt
        // fills.
        if (success) {
            // 保存中心点wkt
            loader.mgr.saveWkt(loader.lon, loader.lat);
            // 直接发起云查询
            loader.mgr.sendCloudQuery();
            // 刷新图斑圈绘
            loader.mgr.refreshShape();
        } else {
            ToastUtil.showMsgInCenterLong(loader.mgr.mContext, loader.mgr.strErr.toString());
        }
    }
}
