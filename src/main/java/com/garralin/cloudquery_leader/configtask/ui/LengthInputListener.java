/*
 * Applies a length typed into the edit dialog to the selected edge. The text is parsed as meters,
 * and a positive value goes to one of the owner's edge methods, chosen by the shape type captured
 * in ShowLengthDialogTask. On confirm or cancel, the selected line gets the normal line style
 * back.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener;
import com.garralin.mobile.core.MapPos;

import java.util.List;

class LengthInputListener implements EditDialogListener {
    final EditDialog dialog;
    final List points;
    final ShowLengthDialogTask task;

    LengthInputListener(ShowLengthDialogTask task, EditDialog editDialog, List list) {
        this.task = task;
        this.dialog = editDialog;
        this.points = list;
    }

    @Override // com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener
    public void onCancel(EditDialog dialog) {
        this.dialog.dismiss();
        // Removes the selection style that LineClickListener applied.
        this.task.listener.owner.selectLine.setStyle(this.task.listener.owner.lineStyle);
    }

    @Override // com.garralin.cloudquery_leader.view.EditDialog.EditDialogListener
    public void onConfirm(EditDialog dialog, String res) {
        MapPos endPos;
        this.dialog.dismiss();
        // Unparsable text gives 0.0, so both it and negative input skip the switch and leave the
        // points unchanged.
        float distance = (float) StringUtil.getDouble(res, 0.0d);
        if (distance > 0.0f) {
            switch (this.task.shapeType) {
                // Treats the points as a closed ring: edge i runs from point i to point i+1.
                case 0:
                    MapPos startPos = (MapPos) this.points.get(this.task.listener.owner.selectLineIndex);
                    // The last edge wraps around, so with 4 points and index 3 the edge runs from
                    // point 3 to point 0.
                    if (this.task.listener.owner.selectLineIndex == this.points.size() - 1) {
                        endPos = (MapPos) this.points.get(0);
                    } else {
                        endPos = (MapPos) this.points.get(this.task.listener.owner.selectLineIndex + 1);
                    }
                    MapPos pos_dist = this.task.listener.owner.getDistPos(startPos, endPos, distance);
                    // The computed position replaces the edge's end vertex, and the modulo makes
                    // index 3 of 4 write to index 0.
                    this.task.listener.owner.updatePos((this.task.listener.owner.selectLineIndex + 1) % this.points.size(), pos_dist);
                    break;
                case 1:
                    this.task.listener.owner.setRectAngleLine(this.points, distance, this.task.listener.owner.selectLineIndex);
                    break;
                case 2:
                    this.task.listener.owner.setCornerxLine(this.points, distance, this.task.listener.owner.selectLineIndex);
                    break;
                case 3:
                    this.task.listener.owner.setConvexLine(this.points, distance, this.task.listener.owner.selectLineIndex);
                    break;
                case 4:
                    this.task.listener.owner.setSpillLine(this.points, distance, this.task.listener.owner.selectLineIndex);
                    break;
            }
        }
        this.task.listener.owner.selectLine.setStyle(this.task.listener.owner.lineStyle);
    }
}
