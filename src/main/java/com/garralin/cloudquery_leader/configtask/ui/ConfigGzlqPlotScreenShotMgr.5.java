package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base64.MissionUtil;

public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {

    private MapView mMapView; //地图
    private Projection m_proj;
    //当前绘制图斑类型,1圆形，2多边形
    private int mType = 2;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    private PolygonStyle polygonStyle;
    LineStyle lineStyle;
    private LineStyle lastLineStyle;
    private PointStyle lastPointStyle;

    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    Map<String, GWMultiPolygon> polygons;

    private boolean isCover;


    ProgressDialog mProgressDialog;

    private ImageView new_plot_point_center_iv;

    private int step = 1;

    private boolean isIllegal;

    /**
     * Adds one vertex to the polygon being drawn, but only while step is 2. The point is kept only
     * if it keeps the ring free of self-crossings. When pb is false, it must also not overlap any
     * stored polygon. distNext, distLast and angle are typed values; anything not above zero means
     * "measure it".
     */
    final void clickMap(MapPos pMapPos, boolean pb, float distNext, float distLast, float angle, boolean isInputNext) {
        if (step != 2) return;
        Log.i("haha", "clickMap: x=" + pMapPos.getX() + ", y=" + pMapPos.getY());
        // Rounds both coordinates to 7 decimals, e.g. 116.39748123 becomes 116.3974812. The raw
        // value is passed as the second argument of getDouble.
        MapPos pos84 = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getX()), pMapPos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getY()), pMapPos.getY()));
        // Reset on every call so the flags only describe this click.
        isCover = false;
        isIllegal = false;
        if (!pb) {
            if (polygons != null && polygons.size() != 0) {
                //多边图斑是否相交
                Iterator iter = polygons.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    GWMultiPolygon val = (GWMultiPolygon) entry.getValue();
                    // One stored polygon that rejects the point is enough: the loop stops, and the
                    // point is never added.
                    boolean adcd = isNewPosLegal(pos84, val, m_pointList);
                    if (!adcd) {
                        isCover = true;
                        break;
                    }
                }
                if (isCover) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    };
                    ThreadUtil.runOnUiThread(runnable);
                    return;
                }
            }
        }
        //去掉上一个点的图标
        changeLastPointToNormal();

        // The point is added before the check because isNonIntersectingToEnd tests the list
        // including it. It is removed again below if the check fails.
        m_pointList.add(pos84);

        Point newpt = new Point(PubDef.getPosOnMapFrom84(m_proj, pos84), lastPointStyle);
        boolean isLegal = MissionUtil.isNonIntersectingToEnd(m_pointList);
        if (isLegal) {
            newpt.setMetaDataElement("key_point_index", new Variant(m_pointList.size() - 1));

            m_points.add(newpt);
            m_vdsPoint.add(newpt);

            Text pointText = getTextPoint(pos84, m_pointList.size());
            m_tps_point.add(pointText);
            m_vdsLine.add(pointText);

            // From 3 points on, the last entry is the closing edge (last point back to first). It
            // and its distance text are dropped here so the new edge goes in before a fresh
            // closing edge. Example: with 3 points the lines are 0-1, 1-2, 2-0; the 4th point
            // turns them into 0-1, 1-2, 2-3, 3-0.
            if (m_lines.size() > 2) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts_dist.size() > 2) {
                m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
                m_texts_dist.remove(m_texts_dist.size() - 1);
            }

            if (m_pointList.size() >= 2) {
                MapPos pos1 = m_pointList.get(m_pointList.size() - 2);
                MapPos pos2 = m_pointList.get(m_pointList.size() - 1);

                Line line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
                line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 2));

                float dist;
                if (distNext > 0f)
                    dist = distNext;
                else
                    dist = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2));
                Log.i("haha", "边长角度: " + (double) Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2)) + ", " + distNext + ", " + dist);
                // -1 marks a length that was measured, not typed.
                line.setMetaDataElement("key_line_length", distNext > 0f ? new Variant(distNext) : new Variant(-1L));

                // Map type 3 drapes the edge on terrain.
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else
                    line.attachTerrain(false);

                Text distText = getDistText(pos1, pos2, distNext);
                distText.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 2));

                m_lines.add(line);
                m_texts_dist.add(distText);

                m_vdsLine.add(line);
                m_vdsLine.add(distText);
            }

            // Closing edge from the newest point back to point 0. It uses lastLineStyle and index
            // size-1.
            if (m_pointList.size() > 2) {
                MapPos pos1 = m_pointList.get(m_pointList.size() - 1);
                MapPos pos2 = m_pointList.get(0);

                Line line = MapUtil.getLine(m_proj, pos1, pos2, lastLineStyle);
                line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));

                float dist;
                if (distLast > 0f)
                    dist = distLast;
                else
                    dist = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2));
                Log.i("haha", "边长角度2: " + (double) Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2)) + ", " + distLast + ", " + dist);
                line.setMetaDataElement("key_line_length", distLast > 0f ? new Variant(distLast) : new Variant(-1L));

                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else
                    line.attachTerrain(false);

                Text distText = getDistText(pos1, pos2, distLast);
                distText.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 1));


                m_lines.add(line);
                m_texts_dist.add(distText);

                m_vdsLine.add(line);
                m_vdsLine.add(distText);

                // Each triple of points (i, i+1, i+2, wrapping round) has one angle text, so the
                // list size equals the point count. A new point changes the triples that start at
                // the old last point and at the one before it. So these two texts, the last two in
                // the list, are replaced. With 3 points no texts exist yet besides the ones added
                // below.
                if (m_pointList.size() > 3) {
                    m_vdsLine.remove(m_texts_angle.get(m_texts_angle.size() - 1));
                    m_vdsLine.remove(m_texts_angle.get(m_texts_angle.size() - 2));

                    m_texts_angle.remove(m_texts_angle.size() - 1);
                    m_texts_angle.remove(m_texts_angle.size() - 1);
                }

                // Example with 4 points: triples 1-2-3, 2-3-0 and 3-0-1 are added, and 0-1-2 is
                // kept from before.
                int patchIndex = m_pointList.size() - 3;
                pos1 = m_pointList.get((patchIndex + 1) % m_pointList.size());
                pos2 = m_pointList.get(patchIndex);
                MapPos pos3 = m_pointList.get((patchIndex + 2) % m_pointList.size());
                // Only this first triple takes the typed angle. key_angle_value holds -1 when none
                // was given.
                Text angleText = getAngleText(new EPSG4326(), pos1, pos2, pos3, patchIndex, angle);
                angleText.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 3));
                if (angle > 0f)
                    angleText.setMetaDataElement("key_angle_value", new Variant(angle));
                else
                    angleText.setMetaDataElement("key_angle_value", new Variant(-1L));

                m_texts_angle.add(angleText);
                m_vdsLine.add(angleText);

                patchIndex = m_pointList.size() - 2;
                pos1 = m_pointList.get((patchIndex + 1) % m_pointList.size());
                pos2 = m_pointList.get(patchIndex);
                pos3 = m_pointList.get((patchIndex + 2) % m_pointList.size());
                angleText = getAngleText(new EPSG4326(), pos1, pos2, pos3, patchIndex);
                angleText.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 2));

                m_texts_angle.add(angleText);
                m_vdsLine.add(angleText);

                patchIndex = m_pointList.size() - 1;
                pos1 = m_pointList.get((patchIndex + 1) % m_pointList.size());
                pos2 = m_pointList.get(patchIndex);
                pos3 = m_pointList.get((patchIndex + 2) % m_pointList.size());
                angleText = getAngleText(new EPSG4326(), pos1, pos2, pos3, patchIndex);
                angleText.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 1));

                m_texts_angle.add(angleText);
                m_vdsLine.add(angleText);
            }

            // The polygon and its area text are rebuilt from all points on every click, each time
            // with a new random id.
            if (m_pointList.size() >= 3) {
                //删除多边形
                if (m_polygon != null)
                    m_vdsPolygon.remove(m_polygon);
                //删除多边形 面积字符对象
                if (m_text_area != null)
                    m_vdsPolygon.remove(m_text_area);

                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                m_polygon.setMetaDataElement("key_polygon_id", new Variant(UUID.randomUUID().toString()));
                if (m_polygon != null)
                    m_vdsPolygon.add(m_polygon);

                addAreaTextOverlay();
            }

            // Opens adjustment of the point just added, once it is drawn.
            if (isInputNext)
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputToAdjustLastPos();
                    }
                });
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            };
            ThreadUtil.runOnUiThread(runnable);

            // Undoes the tentative add and gives the previous point its "last point" icon back.
            isIllegal = true;
            m_pointList.remove(pos84);
            changeNormalPointToLast();
        }

        // Runs after both an accepted and a rejected point, but not after the overlap return
        // above.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refreshNextStepText();
            }
        };
        ThreadUtil.runOnUiThread(runnable);
    }

    /**
     * -1 for both lengths and the angle means all of them are measured.
     */
    private void clickMap(MapPos pMapPos, boolean pb, boolean isInputNext) {
        clickMap(pMapPos, pb, -1, -1, -1, isInputNext);
    }

    /**
     * Clears only the shape being drawn, from all three data sources. Stored polygons are left
     * alone, and the lists stay non-null for reuse. Point number texts live in m_vdsLine, not
     * m_vdsPoint.
     */
    private void delCurShape() {
        if (m_pointList != null && m_pointList.size() > 0)
            m_pointList.clear();

        if (m_points != null && m_points.size() > 0) {
            for (Point pt : m_points) {
                m_vdsPoint.remove(pt);
            }
            m_points.clear();
        }

        if (m_tps_point != null && m_tps_point.size() > 0) {
            for (Text text : m_tps_point) {
                m_vdsLine.remove(text);
            }
            m_tps_point.clear();
        }

        if (m_lines != null && m_lines.size() > 0) {
            for (Line pt : m_lines) {
                m_vdsLine.remove(pt);
            }
            m_lines.clear();
        }

        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            for (Text text : m_texts_dist) {
                m_vdsLine.remove(text);
            }
            m_texts_dist.clear();
        }

        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            for (Text text : m_texts_angle) {
                m_vdsLine.remove(text);
            }

            m_texts_angle.clear();
        }

        if (m_polygon != null) {
            m_vdsPolygon.remove(m_polygon);
            m_polygon = null;
        }

        if (m_text_area != null) {
            m_vdsPolygon.remove(m_text_area);
            m_text_area = null;
        }
    }

    /**
     * Takes every map element of a stored polygon off the map, then drops it from the polygons map
     * by its uuid. The parameter hides the field of the same name, hence this.polygons.
     */
    private void delGwMultiPolygon(GWMultiPolygon polygons) {
        m_vdsPolygon.remove(polygons.getDelelteMarker());
        m_vdsPolygon.remove(polygons.getPolygon());
        m_vdsPolygon.remove(polygons.getAreaTx());

        List<Line> lines = polygons.getLines();
        List<Text> distTxs = polygons.getDistTexts();
        List<Text> angleTxs = polygons.getAngleTexts();

        for (Line line : lines) {
            m_vdsLine.remove(line);
        }

        for (Text dtx : distTxs) {
            m_vdsLine.remove(dtx);
        }

        for (Text atx : angleTxs) {
            m_vdsLine.remove(atx);
        }

        List<Point> pts = polygons.getPoints();
        for (Point pt : pts) {
            m_vdsPoint.remove(pt);
        }

        this.polygons.remove(polygons.getUuid());
    }

    /**
     * Needs an online login and a network connection. In polygon mode, an empty current shape is
     * allowed only when stored polygons exist. Otherwise at least 3 points forming a non-crossing
     * ring are required.
     */
    private void finishAndSendCloud() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        ArrayList<MapPos> posList = new ArrayList<>();
        if (mType == 2) {
            posList = m_pointList;
            if (posList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else if (posList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            } else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        } else if (mType == 1) {
            int[] loc = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(loc);
            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
            float radiusInKm = Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()), 200);
            MapPos cirCenter = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            // Circle mode samples the ring every π/20 (9°) around the map focus. Points are built
            // in Mercator and converted to WGS84.
            for (double angle = Math.PI / 20; angle <= Math.PI * 2; angle += Math.PI / 20) {
                MapPos point = new MapPos(cirCenter.getX() + radiusInKm * Math.sin(angle), cirCenter
                        .getY()
                        + radiusInKm * Math.cos(angle));
                posList.add(PubDef.MapPosMecToPos84(point));
            }
        }
        // The center covers the current shape plus every stored polygon, but only posList is
        // handed to the task.
        List<MapPos> multiplePosList = new ArrayList<>();
        multiplePosList.addAll(posList);
        if (polygons != null && polygons.size() > 0) {
            Iterator iter = polygons.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                GWMultiPolygon val = (GWMultiPolygon) entry.getValue();
                multiplePosList.addAll(val.getPosList());
            }
        }
        MapPos center = PointUtil.getCenterPosWgs84(m_proj, multiplePosList);
        // In GCJ-02 mode the center is converted back to WGS84 before the check.
        if (mApp.is_gcj02)
            center = GCJ02Util.gcj02ToGps84(center);
        // The dialog is created once and reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new ConfigGzlqPlotScreenShotMgr.CheckXzqdmTask(center, posList));
    }


    /**
     * Parses typed coordinates as longitude/latitude pairs into posList. Any non-digit text
     * separates numbers, so a minus sign is not captured. On a range failure, posList keeps the
     * pairs accepted before the bad one.
     */
    private boolean formatCoor(String coor, List<MapPos> posList) {
        List<Double> posOnMapList = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = pattern.matcher(coor);
        while (matcher.find()) {
            posOnMapList.add(Double.parseDouble(matcher.group(0)));
        }
        // An empty or odd count cannot form pairs.
        if ((posOnMapList.size() == 0) || (posOnMapList.size() % 2 == 1)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        // A closing pair that repeats the first one is dropped, e.g. 4 pairs ending with the first
        // pair become 3 pairs.
        if (posOnMapList.size() > 3 && posOnMapList.get(0).equals(posOnMapList.get(posOnMapList.size() - 2))
                && posOnMapList.get(1).equals(posOnMapList.get(posOnMapList.size() - 1))) {
            posOnMapList.remove(posOnMapList.size() - 1);
            posOnMapList.remove(posOnMapList.size() - 1);
        }

        for (int i = 0; i < posOnMapList.size(); ) {
            // Longitude must lie in 70–140 and latitude in 0–60.
            if (posOnMapList.get(i) < 70 || posOnMapList.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            } else if (posOnMapList.get(i + 1) < 0 || posOnMapList.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            } else {
                posList.add(new MapPos(posOnMapList.get(i), posOnMapList.get(i + 1)));
            }

            i += 2;
        }

        // The parsed points must also form a ring that does not cross itself.
        if (!MissionUtil.isNonIntersectingToEnd(posList)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        return true;
    }

}
