/*
 * Handles taps on angle labels, in the same way LineClickListener handles edges. The label's
 * metadata gives its polygon id and angle index. A known polygon supplies the label and position
 * list; otherwise the loose angle texts and point list are used. The owner's polygonKey and
 * POINTIN are updated to match, and the angle dialog is posted to the UI thread with the label's
 * current text.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import java.util.List;

class TextClickListener extends VectorElementEventListener {
    final ConfigZjdCompPlotAreaMgr owner;

    TextClickListener(ConfigZjdCompPlotAreaMgr owner) {
        this.owner = owner;
    }

    @Override // com.garralin.mobile.layers.VectorElementEventListener
    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
        VectorElement element = vectorElementClickInfo.getVectorElement();
        if (element instanceof Text) {
            Text text = null;
            String polygonId = element.getMetaDataElement("key_polygon_id").getString();
            int angleIndex = (int) element.getMetaDataElement("key_angle_index").getLong();
            // A negative angle index skips the label entirely.
            if (angleIndex >= 0) {
                List posList = null;
                if (!TextUtils.isEmpty(polygonId) && this.owner.polygons != null && this.owner.polygons.containsKey(polygonId)) {
                    this.owner.polygonKey = polygonId;
                    this.owner.POINTIN = ConfigZjdCompPlotAreaMgr.POINT_IN_POLYGONS;
                    text = this.owner.polygons.get(polygonId).getAngleTexts().get(angleIndex);
                    posList = this.owner.polygons.get(polygonId).getPosList();
                } else if (CollectionUtil.isNotEmpty(this.owner.m_texts_angle)) {
                    this.owner.polygonKey = null;
                    this.owner.POINTIN = ConfigZjdCompPlotAreaMgr.POINT_IN_POINTLIST;
                    text = this.owner.m_texts_angle.get(angleIndex);
                    posList = this.owner.m_pointList;
                }
                // text stays null when neither source matched, and then no dialog is opened.
                if (text != null) {
                    ThreadUtil.runOnUiThread(new ShowAngleDialogTask(this, posList, angleIndex, polygonId, text.getText()));
                }
            }
        }
        // Returns true only when the click info reports no further selected elements.
        return !vectorElementClickInfo.haveMoreSelected();
    }
}
