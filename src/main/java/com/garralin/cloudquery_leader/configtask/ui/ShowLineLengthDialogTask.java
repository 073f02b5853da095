/*
 * Opens the line-length dialog for the manager's selected side. It takes the points of the polygon
 * named by polygonKey, or the line point list when the key is null. It hands that same list to
 * LineLengthInputListener, so the dialog and the edit use one list. It prefills the side's current
 * length in meters to two decimals. lineType and restoreStyle are only carried through to the
 * listener.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.InputType;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.mobile.core.MapPos;

import java.text.DecimalFormat;
import java.util.List;

class ShowLineLengthDialogTask implements Runnable {
    final ConfigGzlqPlotScreenShotMgr mgr;
    final int lineType;
    final boolean restoreStyle;

    ShowLineLengthDialogTask(ConfigGzlqPlotScreenShotMgr mgr,int lineType,boolean restoreStyle) {
        this.mgr = mgr;
        this.lineType = lineType;
        this.restoreStyle = restoreStyle;
    }

    public void run() {
        List list;
        // A click on a line label sets polygonKey to null, which selects m_pointList here.
        if(mgr.polygonKey==null) {
            list = mgr.m_pointList;
        }else {
            list = mgr.polygons.get(mgr.polygonKey).getPosList();
        }

        final EditDialog editDialog = new EditDialog(mgr.mContext,"请输入长度（米）",2);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setButtonTexts("取消","确定");
        editDialog.setListener(new LineLengthInputListener(this,editDialog,list));
        Window window = editDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        editDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editDialog.show();

        MapPos posPre = mgr.selectLineIndex == 0 ? ((MapPos)list.get(0)) : ((MapPos)list.get(mgr.selectLineIndex));
        // The end index wraps, so the last side measures from the final point back to point 0.
        MapPos posEnd = (MapPos)list.get((mgr.selectLineIndex+1)%(list.size()));

        float lineLength = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(posPre), PubDef.MapPos84ToGeoPoint(posEnd));
        // For example, 12.3456 m is shown as 12.35, and 0.5 m as 0.50.
        final DecimalFormat df = new DecimalFormat("##0.00");
        editDialog.setText(df.format(lineLength));
        editDialog.setSizeRatio(0.85, 0.25);
    }
}
