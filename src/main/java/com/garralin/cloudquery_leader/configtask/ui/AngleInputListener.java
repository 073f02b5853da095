/*
 * Handles the two buttons of the angle EditDialog built by ShowAngleDialogTask. On confirm it
 * takes the point after the labelled one as a pivot and measures the bearing from that pivot to
 * the labelled point. It adds the typed degrees to that bearing and hands the result to the owning
 * manager's getAnglePos84 and updatePos. It then resets the shape type on the point list or on the
 * edited polygon. Which manager is used depends on which listener field of the task is non-null.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener;

/**
 * Applies an angle typed for a vertex by moving the point after it. That point keeps its distance
 * from the vertex. Serves the labels of ConfigGzlqPlotScreenShotMgr and ConfigZjdCompPlotAreaMgr.
 */
class AngleInputListener implements EditDialog.EditDialogListener {

    final ShowAngleDialogTask task;
    final EditDialog dialog;

    AngleInputListener(ShowAngleDialogTask task,EditDialog dialog){
        this.task = task;
        this.dialog = dialog;
    }
    @Override
    public void onCancel(EditDialog dialog) {
        this.dialog.dismiss();
    }

    @Override
    public void onConfirm(EditDialog dialog, String value) {
        // A null clickListener means the task was built from a TextClickListener, so the
        // ConfigZjdCompPlotAreaMgr path runs and this method stops.
        if (task.clickListener == null) {
            confirmForOwner(value);
            return;
        }
        this.dialog.dismiss();

        // A negative value changes nothing. The dialog is already dismissed either way.
        float angle = (float) StringUtil.getDouble(value, 0);
        if(angle>=0)
        {
            // Indices wrap with the list size. For example, with 4 points and index 3, the pivot
            // is point 0, the labelled point is 3 and the moved point is 1.
            MapPos pos0 = (MapPos) task.posList.get((task.index+1)%task.posList.size());
            MapPos pos1 = (MapPos) task.posList.get(task.index);
            MapPos pos2 = (MapPos) task.posList.get((task.index+2)%task.posList.size());
            // The moved point keeps its current distance from the pivot, so only its direction
            // changes.
            float dist = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos0), PubDef.MapPos84ToGeoPoint(pos2));

            double orentation = Spatialcalculate.getOrientationInDegree(new EPSG4326(),pos0,pos1);
            // The typed angle is counted from the pivot-to-labelled-point bearing. For example, a
            // bearing of 350 plus 30 typed gives 380 % 360 = 20 degrees.
            angle = (float)((angle + orentation)%360);
            MapPos newpoint = task.clickListener.mgr.getAnglePos84(pos0,angle,dist);
            task.clickListener.mgr.updatePos((task.index+2)%task.posList.size(),newpoint);

            // AngleTextClickListener sets POINTIN just before it opens the dialog, so POINTIN
            // names the list that posList came from.
            if(task.clickListener.mgr.POINTIN==ConfigGzlqPlotScreenShotMgr.POINT_IN_POINTLIST)
            {
                task.clickListener.mgr.mShapeType = 0;
            }
            else if(task.clickListener.mgr.POINTIN== ConfigGzlqPlotScreenShotMgr.POINT_IN_POLYGONS)
            {
                // polygonId is the map key that the click listener used to find this polygon's
                // point list.
                task.clickListener.mgr.polygons.get(task.polygonId).setShapeType(0);
            }
        }
    }

    /** The same for a label of ConfigZjdCompPlotAreaMgr (TextClickListener). */
    private void confirmForOwner(String res) {
        this.dialog.dismiss();
        float ang_r = (float) StringUtil.getDouble(res, 0.0d);
        if (ang_r >= 0.0f) {
            MapPos mapPos_2 = (MapPos) this.task.posList.get((this.task.angleIndex + 1) % this.task.posList.size());
            MapPos mapPos_1 = (MapPos) this.task.posList.get(this.task.angleIndex);
            MapPos mapPos_3 = (MapPos) this.task.posList.get((this.task.angleIndex + 2) % this.task.posList.size());
            // Same steps as onConfirm, using angleIndex and the owner of the TextClickListener.
            float length = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mapPos_2), PubDef.MapPos84ToGeoPoint(mapPos_3));
            double angle = Spatialcalculate.getOrientationInDegree(new EPSG4326(), mapPos_2, mapPos_1);
            double angle2 = (angle + ang_r) % 360.0d;
            MapPos mapPos = this.task.listener.owner.getAnglePos84(mapPos_2, (float) angle2, length);
            this.task.listener.owner.updatePos((this.task.angleIndex + 2) % this.task.posList.size(), mapPos);
            if (this.task.listener.owner.POINTIN == ConfigZjdCompPlotAreaMgr.POINT_IN_POINTLIST) {
                this.task.listener.owner.mShapeType = 0;
            } else if (this.task.listener.owner.POINTIN == ConfigZjdCompPlotAreaMgr.POINT_IN_POLYGONS) {
                this.task.listener.owner.polygons.get(this.task.polygonId).setShapeType(0);
            }
        }
    }
}
