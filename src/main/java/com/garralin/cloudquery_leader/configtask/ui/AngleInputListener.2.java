package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.EPSG4326;

/**
 * Applies an angle typed at vertex angleIndex + 1. The next vertex is rotated around it and its
 * edge length is kept.
 */
class AngleInputListener implements EditDialogListener {
    final EditDialog dialog;
    final ShowAngleDialogTask task;

    AngleInputListener(ShowAngleDialogTask task, EditDialog editDialog) {
        this.task = task;
        this.dialog = editDialog;
    }

    @Override // com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener
    public void onCancel(EditDialog dialog) {
        this.dialog.dismiss();
    }

    @Override // com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener
    public void onConfirm(EditDialog dialog, String res) {
        this.dialog.dismiss();
        float ang_r = (float) StringUtil.getDouble(res, 0.0d);
        // Negative angles are ignored. An unparsable entry becomes 0, which is accepted.
        if (ang_r >= 0.0f) {
            MapPos mapPos_2 = (MapPos) this.task.posList.get((this.task.angleIndex + 1) % this.task.posList.size());
            MapPos mapPos_1 = (MapPos) this.task.posList.get(this.task.angleIndex);
            MapPos mapPos_3 = (MapPos) this.task.posList.get((this.task.angleIndex + 2) % this.task.posList.size());
            // The length of the edge from vertex 2 to vertex 3 is measured before the move, so it
            // stays the same afterwards.
            float length = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mapPos_2), PubDef.MapPos84ToGeoPoint(mapPos_3));
            double angle = Spatialcalculate.getOrientationInDegree(new EPSG4326(), mapPos_2, mapPos_1);
            // The bearing toward the previous vertex is offset by the angle and wrapped. For
            // example, 300° plus 90° gives 30°.
            double angle2 = (angle + ang_r) % 360.0d;
            MapPos mapPos = this.task.listener.owner.getAnglePos84(mapPos_2, (float) angle2, length);
            this.task.listener.owner.updatePos((this.task.angleIndex + 2) % this.task.posList.size(), mapPos);
            // The shape is set back to type 0, so later length edits take the plain edge path in
            // LengthInputListener.
            if (this.task.listener.owner.POINTIN == ConfigZjdCompPlotAreaMgr.POINT_IN_POINTLIST) {
                this.task.listener.owner.mShapeType = 0;
            } else if (this.task.listener.owner.POINTIN == ConfigZjdCompPlotAreaMgr.POINT_IN_POLYGONS) {
                ((GWMultiPolygon) this.task.listener.owner.polygons.get(this.task.polygonId)).setShapeType(0);
            }
        }
    }
}
