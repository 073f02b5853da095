/*
 * Opens a numeric dialog at the bottom of the screen, filled in with the selected edge's current
 * length. The point list comes from the selected polygon when polygonKey is set, otherwise from
 * the manager's loose point list. That same list is passed to LengthInputListener, so the edit
 * applies to the points measured here.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.Window;
import android.text.InputType;
import android.view.Gravity;
import android.view.WindowManager;

import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.mobile.core.MapPos;

import java.text.DecimalFormat;
import java.util.List;

class ShowLengthDialogTask implements Runnable {
    final LineClickListener listener;
    final int shapeType;

    ShowLengthDialogTask(LineClickListener listener, int shapeType) {
        this.listener = listener;
        this.shapeType = shapeType;
    }

    @Override // java.lang.Runnable
    public void run() {
        List<MapPos> list;
        // A null key means LineClickListener took the loose point-list branch.
        if (this.listener.owner.polygonKey == null) {
            list = this.listener.owner.m_pointList;
        } else {
            list = this.listener.owner.polygons.get(this.listener.owner.polygonKey).getPosList();
        }
        List points = list;
        EditDialog dialog = new EditDialog(this.listener.owner.mContext, "请输入长度（米）", 2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonTexts("取消", "确定");
        dialog.setListener(new LengthInputListener(this, dialog, points));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        // The decimal flag allows fractional meters; the text is parsed later by
        // StringUtil.getDouble.
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.show();
        // The edge runs from the selected vertex to the next one and wraps around; with 5 points
        // and index 4, it measures point 4 to point 0.
        float length = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint((MapPos) points.get(this.listener.owner.selectLineIndex)), PubDef.MapPos84ToGeoPoint((MapPos) points.get((this.listener.owner.selectLineIndex + 1) % points.size())));
        // Two decimals with at least one integer digit: 3.456 shows as 3.46 and 0.5 as 0.50.
        dialog.setText(new DecimalFormat("##0.00").format(length));
        dialog.setSizeRatio(0.85d, 0.25d);
    }
}
