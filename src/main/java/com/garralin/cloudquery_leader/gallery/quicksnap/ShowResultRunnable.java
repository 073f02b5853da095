/*
 * Runs on the UI thread with the two lookup flags. Either failure shows a toast carrying the
 * shared error text, and only when both lookups succeed does it go on to configTask2other with the
 * chosen target config.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowResultRunnable implements Runnable {
    final RegionLookupTask task;

    final boolean found;
    final boolean villageOk;

    ShowResultRunnable(RegionLookupTask task, boolean bzqd, boolean bXzqdmSys) {
        this.task = task;
        found = bzqd;
        villageOk = bXzqdmSys;
    }

    @Override
    public void run() {
        if (!found) {
            ToastUtil.showMsg(task.mgr.mContext, "转换失败：" + task.mgr.error.toString());
        } else if (villageOk) {
            task.mgr.configTask2other(task.bizInfo);
        } else {
            ToastUtil.showMsg(task.mgr.mContext, "转换失败:" + task.mgr.error.toString());
        }
    }
}
