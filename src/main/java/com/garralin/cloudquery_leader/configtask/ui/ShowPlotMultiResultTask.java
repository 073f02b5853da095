/*
 * Finishes CheckPlotMultiTask on the UI thread. On a failed region or village lookup it shows
 * strErr and stops. Otherwise it checks the plot's media positions against the checked point, then
 * saves the geometry kind given by the manager's mType. A distant media item defers the save to
 * ConfirmPlotMultiListener through the manager's dialog.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.List;

class ShowPlotMultiResultTask implements Runnable{

    final CheckPlotMultiTask checkTask;
    final boolean xzqdmResult, villageResult;

    ShowPlotMultiResultTask(CheckPlotMultiTask checkPlotMultiTask, boolean xzqdmResult, boolean villageResult){
        this.checkTask = checkPlotMultiTask;
        this.xzqdmResult = xzqdmResult;
        this.villageResult = villageResult;
    }

    @Override
    public void run() {
        // 如果对话框显示，需要关闭
        if (checkTask.plotMultiMgr.mProgressDialog != null && checkTask.plotMultiMgr.mProgressDialog.isShowing())
            checkTask.plotMultiMgr.mProgressDialog.dismiss();
        if (!xzqdmResult || !villageResult) {
            //定位失败，地址解析失败
            ToastUtil.showMsgInCenterLong(checkTask.plotMultiMgr.mContext, checkTask.plotMultiMgr.strErr.toString());
            return;
        }
        List<Media> mediaList = checkTask.plotMultiMgr.dataManager.selectMediasByGalleryId(checkTask.plotMultiMgr.tuBanKeyValue.get("f_id"),
                checkTask.plotMultiMgr.strErr);
        // When the media query returns null the toast is only informational and the save below
        // still runs.
        if (mediaList == null) {
            Toast.makeText(checkTask.plotMultiMgr.mContext, checkTask.plotMultiMgr.strErr.toString(), Toast.LENGTH_SHORT).show();
        } else if (mediaList.size() != 0) {
            for (Media media : mediaList) {
                // A type 1 media item at a toMeters distance of 1000 or more, 1000.0 exactly
                // included, hands the decision to the dialog and returns without saving.
                if (media.getType() == 1) {
                    MapPos pos = new MapPos(media.getLon(), media.getLat());
                    if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(checkTask.pos), PubDef.MapPos84ToGeoPoint(pos)) >= 1000.0f) {
                        checkTask.plotMultiMgr.showDialog(new ConfirmPlotMultiListener(this));
                        return;
                    }
                }
            }
        }
        // Same dispatch as ConfirmPlotMultiListener.onOk, so the two must change together; an
        // mType other than 1, 2 or 3 saves nothing.
        if (checkTask.plotMultiMgr.mType == 3) {
            checkTask.plotMultiMgr.saveWKTAndSendCloud(checkTask.list);
        } else if (checkTask.plotMultiMgr.mType == 2) {
            checkTask.plotMultiMgr.saveWktLine(checkTask.plotMultiMgr.m_pointList);
        } else if (checkTask.plotMultiMgr.mType == 1) {
            checkTask.plotMultiMgr.saveWktPoint(checkTask.pos);
        }
    }
}
