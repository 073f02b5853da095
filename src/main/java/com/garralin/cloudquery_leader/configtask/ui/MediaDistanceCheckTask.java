/*
 * Runs on the UI thread after the location lookups and first closes any progress dialog still
 * showing. When both lookups succeeded, it loads the gallery's media and compares certain photos
 * with the plot position. It opens a warning dialog for a photo 1000 metres or more away;
 * otherwise it saves the plot area directly. When either lookup failed, the shared error text is
 * shown instead.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.List;

class MediaDistanceCheckTask implements Runnable {
    final boolean checkVillage;
    final boolean checkXzqdm;
    final XzqdmLocationCheckTask task;

    MediaDistanceCheckTask(XzqdmLocationCheckTask xzqdmLocationCheckTask, boolean shouldCheckXzqdm, boolean shouldCheckVillage) {
        task = xzqdmLocationCheckTask;
        checkXzqdm = shouldCheckXzqdm;
        checkVillage = shouldCheckVillage;
    }

    @Override
    public void run() {
        if (task.manager.mProgressDialog != null && task.manager.mProgressDialog.isShowing()) {
            task.manager.mProgressDialog.dismiss();
        }
        // The village flag can only be true if the first check passed, because the lookup task
        // skips the village lookup otherwise.
        if (checkXzqdm && checkVillage) {
            List<Media> selectMediasByGalleryId = task.manager.dataManager.selectMediasByGalleryId(task.manager.tuBanKeyValue.get("f_id"), task.manager.strErr);
            // On a null result the error is toasted, and execution still continues to the save
            // below.
            if (selectMediasByGalleryId == null) {
                Toast.makeText(task.manager.mContext, task.manager.strErr.toString(), Toast.LENGTH_SHORT).show();
            } else if (selectMediasByGalleryId.size() != 0) {
                for (Media media : selectMediasByGalleryId) {
                    // Only media with type 1 and subtype 201 are compared; the first one at 1000 m
                    // or more stops the loop and leaves saving to the dialog.
                    if (media.getType() == 1 && media.getTypeType() == 201) {
                        MapPos mapPos = new MapPos(media.getLon(), media.getLat());
                        if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(task.pos), PubDef.MapPos84ToGeoPoint(mapPos)) >= 1000.0f) {
                            task.manager.showDialog(new CheckResultListener(this));
                            return;
                        }
                    }
                }
            }
            task.manager.quickSavePlotArea(task.list);
            return;
        }
        ToastUtil.showMsgInCenterLong(task.manager.mContext, task.manager.strErr.toString());
    }
}
