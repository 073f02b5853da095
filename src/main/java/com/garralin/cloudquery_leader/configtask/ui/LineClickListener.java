/*
 * Handles taps on edge lines by recording the selected edge in the owning manager's shared fields
 * and then opening the length dialog. Each line carries its polygon id and edge index as metadata.
 * A known polygon id selects that polygon's line and shape type; otherwise the edge comes from the
 * loose line list and the manager's own shape type. ShowLengthDialogTask and LengthInputListener
 * later read polygonKey and selectLineIndex to find the points.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.VectorElement;

class LineClickListener extends VectorElementEventListener {
    final ConfigZjdCompPlotAreaMgr owner;

    LineClickListener(ConfigZjdCompPlotAreaMgr owner) {
        this.owner = owner;
    }

    @Override // com.garralin.mobile.layers.VectorElementEventListener
    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
        VectorElement element = vectorElementClickInfo.getVectorElement();
        if (element instanceof Line) {
            Line line = (Line) element;
            String polygonId = line.getMetaDataElement("key_polygon_id").getString();
            long lineIndex = line.getMetaDataElement("key_line_index").getLong();
            int shapeType = 0;
            // An empty or unknown id, or a null polygon map, falls through to the loose-line
            // branch.
            if (!TextUtils.isEmpty(polygonId) && this.owner.polygons != null && this.owner.polygons.containsKey(polygonId)) {
                this.owner.polygonKey = polygonId;
                this.owner.POINTIN = ConfigZjdCompPlotAreaMgr.POINT_IN_POLYGONS;
                this.owner.selectLineIndex = (int) lineIndex;
                this.owner.selectLine = this.owner.polygons.get(this.owner.polygonKey).getLines().get(this.owner.selectLineIndex);
                this.owner.selectLine.setStyle(this.owner.selLineStyle);
                shapeType = this.owner.polygons.get(this.owner.polygonKey).getShapeType();
            } else if (CollectionUtil.isNotEmpty(this.owner.m_lines)) {
                this.owner.polygonKey = null;
                this.owner.POINTIN = ConfigZjdCompPlotAreaMgr.POINT_IN_POINTLIST;
                this.owner.selectLineIndex = (int) lineIndex;
                this.owner.selectLine = this.owner.m_lines.get(this.owner.selectLineIndex);
                this.owner.selectLine.setStyle(this.owner.selLineStyle);
                shapeType = this.owner.mShapeType;
            }
            // The dialog is posted to the UI thread rather than built inside this callback.
            ThreadUtil.runOnUiThread(new ShowLengthDialogTask(this, shapeType));
        }
        return super.onVectorElementClicked(vectorElementClickInfo);
    }
}
