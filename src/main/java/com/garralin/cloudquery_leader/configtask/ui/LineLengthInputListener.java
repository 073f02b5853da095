/*
 * Applies the length typed into the line-length dialog to the manager's selected side. For type 0
 * it finds the target point, calls revoke, then calls clickMap at that point. Types 1 to 4 pass
 * the point list, the length and the side index to the matching manager setter. Both buttons
 * restore the line style when the task asks for it.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;

import java.util.List;

class LineLengthInputListener implements EditDialog.EditDialogListener {
    final ShowLineLengthDialogTask task;
    final EditDialog dialog;
    final List list;

    LineLengthInputListener(ShowLineLengthDialogTask task, EditDialog dialog, List list){
        this.task = task;
        this.dialog = dialog;
        this.list = list;
    }
    @Override
    public void onCancel(EditDialog dialog) {
        this.dialog.dismiss();
        if (task.restoreStyle) {
            task.mgr.selectLine.setStyle(task.mgr.lineStyle);
        }
    }

    @Override
    public void onConfirm(EditDialog dialog, String value) {
        this.dialog.dismiss();
        float dDistPresent = (float)StringUtil.getDouble(value, 0);
        // Zero or negative input leaves the geometry untouched, but the style restore and the
        // metadata write below still run.
        if(dDistPresent > 0) {
            if(task.lineType == 0)
            {
                // The side runs from point selectLineIndex to the next point and wraps after the
                // last. For example, with 5 points side 4 ends at point 0.
                MapPos posPre = task.mgr.selectLineIndex == 0 ? (MapPos)list.get(0) : (MapPos)list.get(task.mgr.selectLineIndex);
                MapPos posEnd = (MapPos)list.get((task.mgr.selectLineIndex+1)%list.size());

                MapPos dstPos = task.mgr.getDistPosByProportion(posPre, posEnd,dDistPresent);
                task.mgr.revoke();
                task.mgr.clickMap(dstPos,false,dDistPresent,-1,-1,false);
            }
            else if(task.lineType == 1){
                // Types 1 to 4 pass the raw list, so each setter works on the same points the
                // dialog measured.
                task.mgr.setRectAngleLine(list,dDistPresent,task.mgr.selectLineIndex);
            }

            else if(task.lineType == 2){

                task.mgr.setCornerxLine(list,dDistPresent,task.mgr.selectLineIndex);
            }
            else if(task.lineType == 3){
                task.mgr.setConvexLine(list,dDistPresent,task.mgr.selectLineIndex);
            }
            else if(task.lineType == 4){
                task.mgr.setSpillLine(list,dDistPresent,task.mgr.selectLineIndex);

            }
        }

        if (task.restoreStyle) {
            task.mgr. selectLine.setStyle(task.mgr.lineStyle);
        }
        // Stored even when nothing moved, so the metadata can then hold 0 or a negative value.
        task.mgr.selectLine.setMetaDataElement("key_line_length", new Variant(dDistPresent));
    }
}
