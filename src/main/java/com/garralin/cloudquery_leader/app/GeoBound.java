package com.garralin.cloudquery_leader.app;

import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;
import java.util.List;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * The bounding box of a list of points, in microdegrees: top and bottom latitudes, left and
 * right longitudes, and the box's centre. An empty list gives no centre (mGeoCenter stays null).
 * The cloud drawing pages hand in WGS84 MapPos lists (x = longitude, y = latitude in degrees);
 * those are taken as the same points in microdegrees.
 */
public class GeoBound {
    public GeoPoint mGeoCenter;
    private int mTop;
    private int mBottom;
    private int mLeft;
    private int mRight;

    public GeoBound(List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<GeoPoint> points = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof MapPos) {
                MapPos pos = (MapPos) item;
                points.add(new GeoPoint((int) (pos.getY() * 1E6), (int) (pos.getX() * 1E6)));
            } else {
                points.add((GeoPoint) item);
            }
        }
        mTop = mBottom = points.get(0).getLatitudeE6();
        mLeft = mRight = points.get(0).getLongitudeE6();
        for (GeoPoint point : points) {
            mTop = Math.max(mTop, point.getLatitudeE6());
            mBottom = Math.min(mBottom, point.getLatitudeE6());
            mLeft = Math.min(mLeft, point.getLongitudeE6());
            mRight = Math.max(mRight, point.getLongitudeE6());
        }
        mGeoCenter = new GeoPoint((mTop + mBottom) / 2, (mLeft + mRight) / 2);
    }

    public int getTop() {
        return mTop;
    }

    public int getBottom() {
        return mBottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getRight() {
        return mRight;
    }
}
