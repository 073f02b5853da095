/*
 * Runs on the UI thread with the results of CheckXzqdmTask. It first closes the manager's progress
 * dialog. It saves only when the position was in range and a village code was found; otherwise it
 * shows strErr. Before saving, it scans the media stored for the tuban's f_id. If any media with
 * type 1 and subtype 201 lies 1000 m or more from the position, it opens a confirm dialog backed
 * by OverwriteCheckListener instead of saving.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.List;

class CheckRangeAndSaveTask implements Runnable {

    final CheckXzqdmTask xzqdmTask;
    final boolean inXzqdm;
    final boolean villageCodeFound;

    CheckRangeAndSaveTask(CheckXzqdmTask task, boolean inXzqdm, boolean villageCodeFound){
        this.xzqdmTask = task;
        this.inXzqdm = inXzqdm;
        this.villageCodeFound = villageCodeFound;
    }
    public void run() {
        if(xzqdmTask.mgr.mProgressDialog!=null){
            if(xzqdmTask.mgr.mProgressDialog.isShowing()){
                xzqdmTask.mgr.mProgressDialog.dismiss();
            }
        }
        if(inXzqdm && villageCodeFound){
            List<Media> medias = xzqdmTask.mgr.dataManager.selectMediasByGalleryId(xzqdmTask.mgr.tuBanKeyValue.get("f_id"),xzqdmTask.mgr.strErr);
            // A null list means the query failed. Its strErr text is shown, and saving still goes
            // ahead below.
            if(medias==null) {
                Toast.makeText(xzqdmTask.mgr.mContext,xzqdmTask.mgr.strErr.toString(),Toast.LENGTH_SHORT).show();
            }else{
                if(medias.size()!=0) {
                    for( Media media : medias){
                        if(media.getType()==1 && media.getTypeType()==201){
                            MapPos posvideo = new MapPos(media.getLon(),media.getLat());
                            float distancemeters = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(xzqdmTask.pos),PubDef.MapPos84ToGeoPoint(posvideo));
                            // The first far media ends the run, and saving then waits for the
                            // user's choice. For example, a media 1200 m away opens the dialog,
                            // while one 999 m away does not.
                            if(distancemeters>=1000.0f){
                                // 距离大于等于1000米时，弹出确认框
                                xzqdmTask.mgr.showDialog(new OverwriteCheckListener(CheckRangeAndSaveTask.this));
                                return;
                            }
                        }
                    }
                }
            }
            // Reached when the media list is null, empty, or holds no far media of the checked
            // kind.
            xzqdmTask.mgr.saveWKTAndSendCloud(xzqdmTask.list,false);
        }else {
            // The text shown here is whatever the lookups last put in strErr.
            ToastUtil.showMsgInCenterLong(xzqdmTask.mgr.mContext, xzqdmTask.mgr.strErr.toString());
        }
    }
}
