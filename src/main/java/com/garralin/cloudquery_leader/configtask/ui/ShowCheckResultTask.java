/*
 * Runs on the UI thread with CheckPlotAreaTask's outcome. It closes the progress dialog, then
 * shows strErr and stops if either lookup failed. Otherwise it compares the plot position with the
 * plot's media before saving, and a distant media item defers the save to
 * ConfirmOverwriteListener.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.List;

/**
 * 显示检测结果
 */
class ShowCheckResultTask implements Runnable {

    final CheckPlotAreaTask checkTask;
    final boolean xzqdmResult, villageResult;

    ShowCheckResultTask(CheckPlotAreaTask checkPlotAreaTask, boolean xzqdmResult, boolean villageResult) {
        this.checkTask = checkPlotAreaTask;
        this.xzqdmResult = xzqdmResult;
        this.villageResult = villageResult;
    }

    @Override
    public void run() {
        // Dismissed first so the dialog closes on both the failure and the success paths.
        if (checkTask.plotAreaMgr.mProgressDialog != null && checkTask.plotAreaMgr.mProgressDialog.isShowing())
            checkTask.plotAreaMgr.mProgressDialog.dismiss();
        if (!xzqdmResult || !villageResult) {
            //定位失败，地址解析失败
            ToastUtil.showMsgInCenterLong(checkTask.plotAreaMgr.mContext, checkTask.plotAreaMgr.strErr.toString());
            return;
        }
        List<Media> mediaList = checkTask.plotAreaMgr.dataManager.selectMediasByGalleryId(
                checkTask.plotAreaMgr.tuBanKeyValue.get("f_id"), checkTask.plotAreaMgr.strErr);
        // A failed media query only shows strErr; control still falls through to the save below.
        if (mediaList == null) {
            Toast.makeText(checkTask.plotAreaMgr.mContext, checkTask.plotAreaMgr.strErr.toString(), Toast.LENGTH_SHORT).show();
        } else if (mediaList.size() != 0) {
            for (Media media : mediaList) {
                if (media.getType() == 1) {
                    MapPos pos = new MapPos(media.getLon(), media.getLat());
                    // Only type 1 media are checked; the first at a toMeters distance of 1000 or
                    // more opens the dialog and returns, so exactly 1000 already asks.
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(checkTask.pos), PubDef.MapPos84ToGeoPoint(pos)) >= 1000.0f) {
                        checkTask.plotAreaMgr.showDialog(new ConfirmOverwriteListener(this));
                        return;
                    }
                }
            }
        }
        checkTask.plotAreaMgr.saveWKTAndSendCloud(checkTask.list);
    }
}
