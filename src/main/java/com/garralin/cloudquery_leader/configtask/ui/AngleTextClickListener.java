/*
 * Turns a tap on an angle label on the map into the angle dialog. It reads the polygon id and
 * angle index stored in the Text's metadata. A known polygon id selects that polygon's texts and
 * points; otherwise it falls back to the manager's line lists. It records the choice in the
 * manager's polygonKey and POINTIN, then posts a ShowAngleDialogTask to the UI thread.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import java.util.List;

class AngleTextClickListener extends VectorElementEventListener {

    final ConfigGzlqPlotScreenShotMgr mgr;

    AngleTextClickListener(ConfigGzlqPlotScreenShotMgr mgr){
        this.mgr = mgr;
    }
    @Override
    public boolean onVectorElementClicked(VectorElementClickInfo info) {
        VectorElement element = info.getVectorElement();
        if (element instanceof Text) {
            String polygonId = element.getMetaDataElement("key_polygon_id").getString();
            int index = (int)element.getMetaDataElement("key_angle_index").getLong();
            List<Text> texts = null;
            Text text = null;
            List posList = null;
            // A negative index leaves text null, so no dialog opens.
            if (index >= 0 ){
                if (!TextUtils.isEmpty(polygonId) && mgr.polygons!=null && mgr.polygons.containsKey(polygonId)) {
                    //面
                    mgr.polygonKey = polygonId;
                    mgr.POINTIN = ConfigGzlqPlotScreenShotMgr.POINT_IN_POLYGONS;
                    texts = mgr.polygons.get(polygonId).getAngleTexts();
                    posList = mgr.polygons.get(polygonId).getPosList();
                    text = texts.get(index);
                } else if(CollectionUtil.isNotEmpty(mgr.m_texts_angle)) {
                    //线
                    mgr.polygonKey = null;
                    mgr.POINTIN = ConfigGzlqPlotScreenShotMgr.POINT_IN_POINTLIST;
                    texts = mgr.m_texts_angle;
                    posList = mgr.m_pointList;
                    text = texts.get(index);
                }
            }

            // Text is still null when neither list applies, and nothing is posted then.
            if (text != null) {
                String content = text.getText();
                ThreadUtil.runOnUiThread(new ShowAngleDialogTask(AngleTextClickListener.this,posList,
                        index,polygonId,content));
            }
        }
        // Returns true only when no further element was selected by this click.
        if (!info.haveMoreSelected()) {
            return true;
        }
        return false;
    }




}
