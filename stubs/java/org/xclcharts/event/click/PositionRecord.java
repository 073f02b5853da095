/* Stand-in for the XCL-Charts library (not served): the members the app calls, drawing plainly on a Canvas. */
package org.xclcharts.event.click;

import android.graphics.RectF;

/** where one data point (series dataID, point dataChildID) was drawn */
public class PositionRecord {
    private final int dataID;
    private final int dataChildID;
    final RectF area;

    public PositionRecord(int dataID, int dataChildID, RectF area) {
        this.dataID = dataID;
        this.dataChildID = dataChildID;
        this.area = area;
    }

    public int getDataID() {
        return dataID;
    }

    public int getDataChildID() {
        return dataChildID;
    }

    public boolean contains(float x, float y) {
        return area.contains(x, y);
    }
}
