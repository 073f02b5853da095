package com.garralin.cloudquery_leader.configtask.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Billboard;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import garralin.tdtlibrary.util.GeoPoint;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.base64.MissionUtil;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
    private TextStyleBuilder angleTextStyleBuilder;
    private boolean isAngleClockWise = true;
    private ImageView iv_adjust_len;
    private MapView mMapView;
    private Projection m_proj;
    private ViewGroup mPlotAreaLayout;
    public LocalVectorDataSource m_vdsLine = null;
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    String polygonKey;
    Map<String, GWMultiPolygon> polygons;
    private boolean isCover;
    private boolean isIllegal;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    static int POINT_IN_POLYGONS = 111; // 点位在多边形上，拖拽不交叉
    static int POINT_IN_POINTLIST = 112; // 点位在多点上，拖拽不交叉
    private static int DEFAULT = 113;
    int POINTIN = DEFAULT;

    /**
     * A null polygon is ignored. Saved polygons have no per-point texts, and their delete marker
     * follows the area label.
     */
    private void updateAllPos(GWMultiPolygon multiPolygon) {
        if (multiPolygon == null) {
            return;
        }
        updateAllPos(multiPolygon.getPosList(), multiPolygon.getPoints(), null, multiPolygon.getLines(), multiPolygon.getDistTexts(), multiPolygon.getAngleTexts(), multiPolygon.getPolygon(), multiPolygon.getAreaTx(), multiPolygon.getDelelteMarker());
    }

    /**
     * Rewrites every element from posList, which holds WGS84 positions. points, and tps_point when
     * given, must hold at least posList.size() entries. lines and texts_dist must not be longer
     * than posList.
     */
    private void updateAllPos(List<MapPos> posList, List<Point> points, List<Text> tps_point, List<Line> lines, List<Text> texts_dist, List<Text> texts_angle, Polygon polygon, Text text, Marker marker) {
        int i;
        for (i = 0; i < posList.size(); i++) {
            points.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)));
            if (tps_point != null) {
                tps_point.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)));
                tps_point.get(i).setStyle(getTextPointStyle(posList.get(i)));
            }
        }
        if (posList.size() >= 2) {
            i = 0;
            while (i < lines.size()) {
                // A positive stored "key_line_length" replaces the measured length in the distance
                // label. Otherwise the label is computed from the endpoints.
                double line_length = lines.get(i).getMetaDataElement("key_line_length").getDouble();
                MapPosVector mapPosVector = lines.get(i).getPoses();
                mapPosVector.set(0, PubDef.getPosOnMapFrom84(this.m_proj, posList.get(i)));
                // The modulo closes the ring. With four points, line 3 runs from vertex 3 back to
                // vertex 0.
                mapPosVector.set(1, PubDef.getPosOnMapFrom84(this.m_proj, posList.get((i + 1) % posList.size())));
                lines.get(i).setPoses(mapPosVector);
                if (texts_dist != null) {
                    MapPos distTextPos84 = getDistTextPos84(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1)));
                    texts_dist.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, distTextPos84));
                    if (line_length > 0.0d) {
                        texts_dist.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1)), (float) line_length));
                    } else {
                        texts_dist.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1))));
                    }
                    texts_dist.get(i).setStyle(getDistTextStyle(PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, mapPosVector.get(1))));
                }
                i++;
            }
        }
        if (posList.size() >= 3) {
            if (polygon != null) {
                MapPosVector mapPosVector2 = new MapPosVector();
                for (MapPos next : posList) {
                    mapPosVector2.add(PubDef.getPosOnMapFrom84(this.m_proj, next));
                }
                polygon.setPoses(mapPosVector2);
            }
            if (text != null) {
                text.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(posList)));
                text.setText(getAreaTextStr(posList));
            }
            if (marker != null) {
                marker.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(posList)));
            }
            if (texts_angle != null) {
                i = 0;
                while (i < texts_angle.size()) {
                    // A positive stored "key_angle_value" replaces the computed angle in the
                    // label. The label position and anchor still use the computed angle.
                    double line_length2 = texts_angle.get(i).getMetaDataElement("key_angle_value").getDouble();
                    MapPos mapPos = posList.get(i);
                    MapPos mapPos1 = posList.get((i + 1) % posList.size());
                    MapPos mapPos2 = posList.get((i + 2) % posList.size());
                    EPSG4326 epsg4326 = new EPSG4326();
                    texts_angle.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAngleTextPos84(epsg4326, mapPos1, mapPos, mapPos2, this.isAngleClockWise)));
                    double angleInDegree = Spatialcalculate.getAngleInDegree(epsg4326, mapPos1, mapPos, mapPos2);
                    NumberFormat decimalFormat = new DecimalFormat("##0.00");
                    String str = decimalFormat.format(angleInDegree) + "°";
                    if (line_length2 > 0.0d) {
                        str = decimalFormat.format(line_length2) + "°";
                    }
                    texts_angle.get(i).setText(str);
                    double orientationInDegree = Spatialcalculate.getOrientationInDegree(epsg4326, mapPos1, mapPos);
                    // Direction of the angle bisector. Clockwise rings add half the angle to the
                    // edge orientation, other rings subtract it. For example, orientation 90 with
                    // angle 60 gives 120 clockwise and (330 + 90) % 360 = 60 otherwise.
                    double d = this.isAngleClockWise ? orientationInDegree + (angleInDegree / 2.0d) : (360.0d - (angleInDegree / 2.0d)) + orientationInDegree;
                    // Java's % keeps the sign, so a negative d stays negative here and falls into
                    // the first branch.
                    double d2 = d % 360.0d;
                    // Place the label on the side of the vertex the bisector points to
                    if (d2 > 345.0d || d2 <= 15.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(0.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(-1.0f);
                    } else if (d2 <= 75.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(-1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(-1.0f);
                    } else if (d2 <= 105.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(-1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(0.0f);
                    } else if (d2 <= 165.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(-1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(1.0f);
                    } else if (d2 <= 195.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(0.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(1.0f);
                    } else if (d2 <= 255.0d) {
                        this.angleTextStyleBuilder.setAnchorPointX(1.0f);
                        this.angleTextStyleBuilder.setAnchorPointY(1.0f);
                    } else {
                        this.angleTextStyleBuilder.setAnchorPointX(1.0f);
                        if (d2 <= 285.0d) {
                            this.angleTextStyleBuilder.setAnchorPointY(0.0f);
                        } else {
                            this.angleTextStyleBuilder.setAnchorPointY(-1.0f);
                        }
                    }
                    // The style builder is shared by all angle texts, so both anchors must be set
                    // in this iteration before buildStyle.
                    texts_angle.get(i).setStyle(this.angleTextStyleBuilder.buildStyle());
                    i++;
                }
            }
        }
    }

    /**
     * Replaces the angle text with a new element instead of restyling it. The old one is removed
     * from m_vdsLine and the new one added, so the list and the data source keep the same
     * elements.
     */
    private void updateAngle(int i, List<MapPos> list, List<Text> list2) {
        if (list != null && list2 != null && list.size() > i && list2.size() > i) {
            MapPos mapPos = list.get(i);
            MapPos mapPos2 = list.get((i + 1) % list.size());
            MapPos mapPos3 = list.get((i + 2) % list.size());
            EPSG4326 epsg4326 = new EPSG4326();
            VectorElement angleText = getAngleText(epsg4326, mapPos2, mapPos, mapPos3, i);
            angleText.setMetaDataElement("key_angle_index", list2.get(i).getMetaDataElement("key_angle_index"));
            angleText.setMetaDataElement("key_polygon_id", list2.get(i).getMetaDataElement("key_polygon_id"));
            this.m_vdsLine.remove(list2.get(i));
            ((List) list2).set(i, angleText);
            this.m_vdsLine.add(list2.get(i));
        }
    }

    private void updateCurrentAllPos() {
        updateAllPos(this.m_pointList, this.m_points, this.m_tps_point, this.m_lines, this.m_texts_dist, this.m_texts_angle, this.m_polygon, this.m_text_area, null);
    }

    /**
     * z true moves the line's start to vertex i, and false moves its end to vertex i+1. The
     * distance label is always recomputed from the endpoints.
     */
    private void updateLineAndDist(int i, boolean z, List<MapPos> list, List<Line> list2, List<Text> list3) {
        if (list != null && list2 != null && list2.size() > i) {
            MapPosVector poses = list2.get(i).getPoses();
            if (z) {
                // With length adjustment selected this only logs the old and new lengths. It has
                // no effect on the geometry.
                if (iv_adjust_len.isSelected()) {
                    MapPos at = poses.get(0);
                    MapPos at2 = poses.get(1);
                    GeoPoint p1 = PubDef.getGeoPointFromPosOnMap(this.m_proj, at);
                    GeoPoint p2 = PubDef.getGeoPointFromPosOnMap(this.m_proj, at2);
                    float length1 = Spatialcalculate.toMetersComplete(p1, p2);
                    MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, list.get(i));
                    float length2 = Spatialcalculate.toMetersComplete(PubDef.getGeoPointFromPosOnMap(this.m_proj, mapPos), p2);
                    Log.i("haha", "updateLineAndDist: " + length1 + ", " + length2 + ", " + (length2 - length1));
                }
                poses.set(0, PubDef.getPosOnMapFrom84(this.m_proj, list.get(i)));
            } else {
                poses.set(1, PubDef.getPosOnMapFrom84(this.m_proj, list.get((i + 1) % list.size())));
            }
            list2.get(i).setPoses(poses);
            if (list3 != null && list3.size() > i) {
                MapPos distTextPos84 = getDistTextPos84(PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(1)));
                list3.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, distTextPos84));
                list3.get(i).setText(getDistTextStr(PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(0)), PubDef.getPos84FromPosOnMap(this.m_proj, poses.get(1))));
            }
        }
    }

    final void updatePos(int i, MapPos mapPos) {
        updatePos(i, mapPos, false);
    }

    private void updatePos(int i, MapPos mapPos, boolean z) {
        MapPos mapPos2 = mapPos;
        // Rounds each coordinate to seven decimals by formatting and parsing it back, for example
        // 116.123456789 becomes 116.1234568. The raw value is the second argument to
        // StringUtil.getDouble.
        mapPos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", new Object[]{Double.valueOf(mapPos2.getX())}), mapPos2.getX()), StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", new Object[]{Double.valueOf(mapPos2.getY())}), mapPos2.getY()));
        this.isCover = false;
        this.isIllegal = false;
        List<MapPos> arrayList;
        int i3;
        List<Point> list;
        List<Text> list2 = null;
        List<Line> list3;
        List<Text> arrayList2;
        List<Text> arrayList3;
        Polygon polygon;
        Text text;
        Billboard billboard;
        // POINTIN picks what is edited. POINT_IN_POLYGONS edits the saved polygon under
        // polygonKey, which has no per-point texts but has a delete marker. Any other mode edits
        // the in-progress point list.
        int i4 = this.POINTIN;
        if (i4 == POINT_IN_POLYGONS) {
            GWMultiPolygon gWMultiPolygon2 = this.polygons.get(this.polygonKey);
            arrayList = gWMultiPolygon2.getPosList();
            list = gWMultiPolygon2.getPoints();
            list3 = gWMultiPolygon2.getLines();
            arrayList2 = gWMultiPolygon2.getDistTexts();
            arrayList3 = gWMultiPolygon2.getAngleTexts();
            polygon = gWMultiPolygon2.getPolygon();
            text = gWMultiPolygon2.getAreaTx();
            billboard = gWMultiPolygon2.getDelelteMarker();
        } else {
            arrayList = this.m_pointList;
            list = this.m_points;
            list2 = this.m_tps_point;
            list3 = this.m_lines;
            arrayList2 = this.m_texts_dist;
            arrayList3 = this.m_texts_angle;
            polygon = this.m_polygon;
            text = this.m_text_area;
            billboard = null;
        }
        Text text2 = text;
        // The candidate ring is a copy with vertex i replaced. Every legality check runs on it, so
        // a rejected move returns before anything in the real lists or map elements changes.
        List<MapPos> arrayList4 = new ArrayList<>();
        for (i3 = 0; i3 < arrayList.size(); i3++) {
            if (i3 == i) {
                arrayList4.add(mapPos);
            } else {
                arrayList4.add(arrayList.get(i3));
            }
        }
        // The first saved polygon that the candidate ring conflicts with shows a toast and stops
        // the move. isCover therefore reflects the last polygon checked.
        if ((i4 == POINT_IN_POINTLIST || i4 == DEFAULT) && this.polygons != null && this.polygons.size() > 0) {
            for (Map.Entry<String, GWMultiPolygon> next2 : this.polygons.entrySet()) {
                boolean isUpdatePosLegal = isUpdatePosLegal(i, mapPos, next2.getValue(), arrayList4);
                this.isCover = !isUpdatePosLegal;
                if (!isUpdatePosLegal) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }
            }
        } else if (i4 == POINT_IN_POLYGONS && this.polygons != null) {
            if (this.polygons.size() > 1) {
                for (Map.Entry<String, GWMultiPolygon> next3 : this.polygons.entrySet()) {
                    GWMultiPolygon value = next3.getValue();
                    // A polygon is skipped by equals against the one being edited, so it is not
                    // tested against itself.
                    if (!value.equals(this.polygons.get(this.polygonKey))) {
                        boolean isUpdatePosLegal2 = isUpdatePosLegal(i, mapPos, value, arrayList);
                        this.isCover = !isUpdatePosLegal2;
                        if (!isUpdatePosLegal2) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            return;
                        }
                    }
                }
            }
            boolean isLegal = GeoCheckUtil.isLegal(this.m_pointList, arrayList4);
            this.isCover = !isLegal;
            if (!isLegal) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                    }
                });
                return;
            }
            boolean isNonIntersectingToEnd = MissionUtil.isNonIntersectingToEnd(arrayList4);
            // isIllegal marks a self-intersecting ring, while isCover marks overlap with other
            // geometry. Both are reset at the start of every move.
            this.isIllegal = !isNonIntersectingToEnd;
            if (!isNonIntersectingToEnd) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                this.isIllegal = true;
                return;
            }
        }
        // The change is committed only after every check has passed.
        arrayList.set(i, mapPos);
        list.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, mapPos));
        if (CollectionUtil.isNotEmpty(list2)) {
            list2.get(i).setPos(PubDef.getPosOnMapFrom84(this.m_proj, mapPos));
            list2.get(i).setStyle(getTextPointStyle(mapPos));
        }
        // Line k runs from vertex k to vertex k+1, so moving vertex i shifts the start of line i
        // and the end of line i-1. With exactly two vertices there is only line 0, so its start
        // moves when i is 0 and its end moves otherwise.
        if (arrayList.size() >= 2) {
            int i2;
            boolean z2;
            if (arrayList.size() != 2) {
                updateLineAndDist(i, true, arrayList, list3, arrayList2);
                // Wraps to the previous line. With four vertices and i = 0, this gives (−1 + 4) %
                // 4 = 3, the closing line.
                i2 = (((i - 1) + arrayList.size()) % arrayList.size());
                z2 = false;
            } else {
                i2 = 0;
                z2 = i == 0;
            }
            updateLineAndDist(i2, z2, arrayList, list3, arrayList2);
        }
        if (arrayList.size() >= 3) {
            MapPosVector mapPosVector = new MapPosVector();
            for (MapPos next4 : arrayList) {
                mapPosVector.add(PubDef.getPosOnMapFrom84(this.m_proj, next4));
            }
            polygon.setPoses(mapPosVector);
            text2.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(arrayList)));
            text2.setText(getAreaTextStr(arrayList));
            if (billboard != null) {
                billboard.setPos(PubDef.getPosOnMapFrom84(this.m_proj, getAreaTextPos(arrayList)));
            }
            List<Text> arrayList5 = arrayList3;
            if (CollectionUtil.isNotEmpty(arrayList5)) {
                // Angle text k sits at vertex k+1 and measures the turn between vertices k and
                // k+2, so moving vertex i changes the angles at i-1, i and i+1. Those are texts
                // i-2, i-1 and i. With five vertices and i = 0, texts 3, 4 and 0 are rebuilt.
                updateAngle(((i - 2) + arrayList.size()) % arrayList.size(), arrayList, arrayList5);
                updateAngle(((i - 1) + arrayList.size()) % arrayList.size(), arrayList, arrayList5);
                updateAngle(i, arrayList, arrayList5);
            }
        }
        this.mMapView.invalidate();
        // Only the private overload can ask for this follow-up, and it runs after the map has been
        // invalidated.
        if (z) {
            inputToAdjustLastPos();
        }
    }


    /**
     * Fits the points into the screen between the bottom of the status bar and 90 dp above the
     * bottom edge. At density 3 on a 1920 px screen, the lower bound is 1650 px.
     */
    private void zoomToBound(List<MapPos> list) {
        ArrayList<GeoPoint> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(PubDef.MapPos84ToGeoPoint(list.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(this.m_proj, arrayList);
        ScreenPos screenPos = new ScreenPos(0.0f, (float) DensityUtil.getStatusBarHeight(this.mContext));
        ScreenPos screenPos2 = new ScreenPos((float) DensityUtil.getScreenWidth(this.mContext), (float) (DensityUtil.getScreenHeight(this.mContext) - DensityUtil.dip2px(this.mContext, 90.0f)));
        this.mMapView.moveToFitBounds(mapBounds, new ScreenBounds(screenPos, screenPos2), false, 0.0f);
    }

    @Override
    protected void addLayout() {
        // A layout that is already attached is only made visible again. The UI is built once, on
        // first use.
        if (ViewUtil.checkViewAdded(this.mUiContainer, this.mPlotAreaLayout)) {
            this.mPlotAreaLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (this.mPlotAreaLayout == null) {
            initUI();
        }
        // -1 is MATCH_PARENT in both directions.
        this.mUiContainer.addView(this.mPlotAreaLayout, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) this.mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();
        // The stack is read after super.backBtnClick(), so the top entry is what remains after
        // that call.
        if (mUiMgr.getLayoutStack().size() != 0) {
            List<BaseLayout> layouts = mUiMgr.getLayoutStack();
            if (layouts.get(layouts.size() - 1) instanceof ConfigTaskTubanNewDetailMgr) {
                mUiMgr.getConfigTaskTubanNewDetailMgr().focusAndZoomToShapeWithoutMedia();
            }
        }
    }
}
