/*
 * Runs on the UI thread once LocationCheckTask finishes: it dismisses the progress dialog, then
 * either saves the drawn points or shows why it could not. When both checks passed, it loads the
 * plot's media and looks at photos of type 1 and subtype 201. If any such photo lies 1000 m or
 * more from the checked position, it asks for confirmation through CheckDialogListener instead of
 * saving. A failed check shows the message held in the owner's shared strErr buffer.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.List;

class CheckAndSaveTask implements Runnable {
    final LocationCheckTask locationTask;
    final boolean locationOk;
    final boolean villageCodeOk;

    CheckAndSaveTask(LocationCheckTask locationTask, boolean locationOk, boolean villageCodeOk) {
        this.locationTask = locationTask;
        this.locationOk = locationOk;
        this.villageCodeOk = villageCodeOk;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.locationTask.owner.mProgressDialog != null && this.locationTask.owner.mProgressDialog.isShowing()) {
            this.locationTask.owner.mProgressDialog.dismiss();
        }
        if (this.locationOk && this.villageCodeOk) {
            // Ask for confirmation if a matching photo lies 1000 m or more from the plot position
            boolean hasMeters = false;
            // The query result is keyed by the plot's f_id, and any error text is written into the
            // same strErr buffer used by the checks.
            List<Media> listPhotos = this.locationTask.owner.dataManager.selectMediasByGalleryId(this.locationTask.owner.tuBanKeyValue.get("f_id"), this.locationTask.owner.strErr);
            if (listPhotos != null) {
                for (Media photo : listPhotos) {
                    if (photo.getType() == 1 && photo.getTypeType() == 201) {
                        MapPos pos = new MapPos(photo.getLon(), photo.getLat());
                        // Any single qualifying photo at or beyond the threshold sets the flag,
                        // and the loop goes on through the rest of the list.
                        if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(this.locationTask.pos), PubDef.MapPos84ToGeoPoint(pos)) >= 1000.0f) {
                            hasMeters = true;
                        }
                    }
                }
            } else {
                // A null list still leads on to the save below, because hasMeters is left false.
                Toast.makeText(this.locationTask.owner.mContext, this.locationTask.owner.strErr.toString(), Toast.LENGTH_SHORT).show();
            }
            if (hasMeters) {
                this.locationTask.owner.showDialog(new CheckDialogListener(this));
                return;
            } else {
                this.locationTask.owner.saveWKTAndSendCloud(this.locationTask.points);
                return;
            }
        }
        // Reached only when a check failed; strErr holds the text written by that check.
        ToastUtil.showMsgInCenterLong(this.locationTask.owner.mContext, this.locationTask.owner.strErr.toString());
    }
}
