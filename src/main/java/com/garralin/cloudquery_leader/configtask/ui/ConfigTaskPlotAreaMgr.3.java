package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base64.MissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map layer for drawing a plot: taps build a polygon vertex by vertex, each tap is checked against
 * the existing plots in polygons, and finishAndSendCloud submits the shape to CheckPlotAreaTask.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {

    ConfigTaskInfo taskInfo;
    ProgressDialog mProgressDialog;

    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;
    private TextStyle textStyle;
    private MapView mMapView;
    private Projection m_proj;

    private ImageView new_plot_point_center_iv;



    /**
     * Rejects the tap if it lands inside an existing plot, or if the new edge or shape would cross
     * one. Otherwise it adds the vertex and rebuilds all three layers.
     */
    private void clickMap(MapPos pos) {

        // Rounds each coordinate to 7 decimals by formatting and reparsing it, and passes the raw
        // coordinate as the second argument.
        MapPos onclickPos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",pos.getX()),pos.getX()),StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f",pos.getY()),pos.getY()));
        // Both flags are reset on every tap so they only describe the latest one.
        isCover = false;
        isIllegal = false;
        //先判断点击的位置是否在已经绘制的图斑上
        if (polygons != null && polygons.size() != 0) {
            Iterator<Map.Entry<String, PlotPolygonInfo>> iter2 = polygons.entrySet().iterator();
            while (iter2.hasNext()) {
                Map.Entry<String, PlotPolygonInfo> entry = iter2.next();
                PlotPolygonInfo polygonInfo = entry.getValue();
                //判断点击的位置在面内
                if (MultiPolygonCheackUtil.PositionPnpoly(polygonInfo.getXCoords().size(), polygonInfo.getXCoords(), polygonInfo.getYCoords(), onclickPos.getX(), onclickPos.getY()) == true) {
                    isCover = true;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }
                //判断新绘制的线或面是否与已有图斑相交
                else if (m_pointList != null && m_pointList.size() > 0) {
                    // The check runs on a copy, so m_pointList is unchanged if the tap is
                    // rejected.
                    List<MapPos> posList = new ArrayList<MapPos>();
                    for (MapPos p : m_pointList) {
                        posList.add(p);
                    }
                    posList.add(onclickPos);
                    if (m_pointList.size() == 1){
                        // getWktLineByPos repeats the first coordinate, so two points A, B give
                        // the line A-B-A.
                        com.vividsolutions.jts.geom.LineString lineString = getWktLineByPos(posList);
                        if (polygonInfo.getWktPolygon().intersects(lineString)==true) {
                            isCover = true;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            return;
                        }
                    }else if (m_pointList.size() >= 2) {
                        // Three or more positions give a closed ring of at least 4 coordinates,
                        // the minimum JTS accepts for a LinearRing.
                        com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                        if (wktPolygon.intersects(polygonInfo.getWktPolygon()) == true) {
                            isCover = true;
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
        }
        // The vertex is added before the self-intersection check. On failure it is removed and the
        // previous last-point marker is restored, so these two steps must stay paired.
        changeLastPointToNormal();
        m_pointList.add(onclickPos);
        //最后一个点的标识
        Point newlastpoint = new Point(PubDef.getPosOnMapFrom84(m_proj,onclickPos), lastPointStyle);
        //首先判断新增的点是否形成合法多边形
        if(MissionUtil.isNonIntersectingToEnd(m_pointList)==false){
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            isIllegal = true;
            m_pointList.remove(onclickPos);
            changeNormalPointToLast();
        }else {

            m_points.add(newlastpoint);

            // The closing edge (first to last vertex) is always the last entry. With 4 points, the
            // 3 lines are 1-2, 2-3 and 1-3; 1-3 is dropped, then 3-4 and 1-4 are added, giving 4.
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts.size() > 2) {
                m_texts.remove(m_texts.size() - 1);
            }

            if (m_pointList.size() >= 2) {

                MapPos pos1 = m_pointList.get(m_pointList.size() - 2);
                MapPos pos2 = m_pointList.get(m_pointList.size() - 1);

                //直线
                com.garralin.mobile.vectorelements.VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
                //文字
                Text text = getText(pos1, pos2);

                // Lines are draped onto terrain only when getMapType() returns 3.
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                }else{
                    line.attachTerrain(false);
                }

                ((ArrayList) m_lines).add(line);
                m_texts.add(text);
            }

            //再判断是否首尾相连 添加一条直线
            if (m_pointList.size() > 2) {
                MapPos pos1 = m_pointList.get(0);
                MapPos pos2 = m_pointList.get(m_pointList.size() - 1);
                //直线
                com.garralin.mobile.vectorelements.VectorElement line = MapUtil.getLine(m_proj, pos1, pos2, lineStyle);
                //计算线长
                Text text = getText(pos1, pos2);

                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                }else{
                    line.attachTerrain(false);
                }

                ((ArrayList) m_lines).add(line);
                m_texts.add(text);
            }
            // All three sources are cleared and rebuilt from the lists on every accepted tap. The
            // existing plots are redrawn first.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            for (com.garralin.mobile.vectorelements.Point point : m_points) {
                m_vdsPoint.add(point);
            }
            for (com.garralin.mobile.vectorelements.Line line : m_lines) {
                m_vdsLine.add(line);
            }
            // Edge-length labels share the line layer.
            for (Text text : m_texts) {
                m_vdsLine.add(text);
            }
            // A polygon and its area label need at least 3 vertices.
            if (m_pointList.size() >= 3) {
                //编辑面 编辑图层
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        }
    }

    /**
     * Set by clickMap when the last tap hit an existing plot (isCover) or made a self-intersecting
     * shape (isIllegal).
     */
    private boolean isCover;
    private boolean isIllegal;
    /**
     * 2 draws a polygon from tapped vertices; 1 builds a circle around the map focus.
     */
    private int mType = 2;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private com.garralin.mobile.vectorelements.Polygon m_polygon = null;
    StringBuffer strErr = new StringBuffer();
    /**
     * 1 labels areas in square metres; any other value labels them in mu.
     */
    private int areaUnit = 1;
    private Map<String, PlotPolygonInfo> polygons;


    /**
     * Validates the drawn shape, computes the centre of it together with all existing plots, and
     * starts the check on a background thread.
     */
    private void finishAndSendCloud() {
        ArrayList<MapPos> posList = new ArrayList<>();
        if (mType == 2) {
            // This aliases m_pointList, not a copy.
            posList = m_pointList;
            if (posList.size() == 0) {
                // An empty drawing is accepted when there are existing plots; only their positions
                // then feed the centre.
                if (polygons == null || polygons.size() == 0) {
                    //绘制少于3个点
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }

            } else if (posList.size() < 3) {
                //绘制少于3个点
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            //判断是否形成合法面
            else if (MissionUtil.isNonIntersectingFromStart(m_pointList) == false) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }

        } else if (mType == 1) {
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);

            LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
            float radius = (float) 200;
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj,
                    mMapView.getFocusPos()), radius);
            // 转换为米制
            MapPos mecPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());

            //画圆
            double PI = Math.PI;
            // Angle is measured from north (sin for x, cos for y), stepping 9 degrees, for up to
            // 40 vertices.
            for (double a = PI / 20; a <= 2 * PI; a += PI / 20) {
                MapPos tmpPoint = new MapPos(mecPos.getX() + dist * Math.sin(a),
                        mecPos.getY() + dist * Math.cos(a));
                MapPos mapPos1 = PubDef.GeoPointToMapPos84(PubDef.MapPosMecToGeoPoint(tmpPoint));
                posList.add(mapPos1);
            }

        }

        // The centre uses the new shape plus every existing plot, but only posList is passed to
        // the task.
        List<MapPos> posList1 = new ArrayList<>();
        posList1.addAll(posList);
        //再把之前传入的多面提取出来，叠加一起求中心点
        if (polygons != null && polygons.size() > 0) {
            Iterator<Map.Entry<String, PlotPolygonInfo>> iter2 = polygons.entrySet().iterator();
            while (iter2.hasNext()) {
                Map.Entry<String, PlotPolygonInfo> entry = iter2.next();
                PlotPolygonInfo polygonInfo = entry.getValue();
                posList1.addAll(polygonInfo.getPosList());
            }
        }

        MapPos mapPos = PointUtil.getCenterPosWgs84(m_proj, posList1);
        // The centre is sent in WGS84 even when the map runs in GCJ02.
        if (mApp.is_gcj02) {
            //将点位换回到WGS84
            mapPos = GCJ02Util.gcj02ToGps84(mapPos);
        }

        // One dialog is created and reused across calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        if(taskInfo.configWorkArea()){
            mProgressDialog.setTitle("正在检测作业区...");
        }else{
            mProgressDialog.setTitle("正在查询...");
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new CheckPlotAreaTask(this, mapPos, posList));

    }


    /**
     * Label is placed at the plain average of the vertices. The value is the area in square
     * metres, or divided by 666.66 for mu: 1333.32 m² shows as "2.0亩".
     */
    private Text getTextOverlay(List<MapPos> pList) {

        double x = 0;
        double y = 0;
        for (MapPos pos : pList) {
            x += pos.getX();
            y += pos.getY();
        }

        {
            DecimalFormat df = new DecimalFormat("##0.0");
            DecimalFormat df1 = new DecimalFormat("##0.00");
                MapPos mapCenter = new MapPos(x / pList.size(), y / pList.size());
            return new Text(PubDef.getPosOnMapFrom84(m_proj,mapCenter), textStyle, areaUnit == 1 ? df1.format(Spatialcalculate.toAreaMapPos(pList)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(pList) / 666.66) + "亩");
        }
    }

    private Text getText(MapPos pos1, MapPos pos2) {

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new com.garralin.mobile.graphics.Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false); // allow overlapping
        textStyleBuilder.buildStyle();

        DecimalFormat df = new DecimalFormat("##0.00");
        float len = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2));
        // Above 1000 metres the label switches to kilometres: 1500 gives "1.50千米", and exactly
        // 1000 stays "1000.00米".
        String strLen = len > 1000 ? df.format(len / 1000f) + "千米" : df.format(len) + "米";
        MapPos mapCenter = new MapPos((pos1.getX() + pos2.getX()) / 2, (pos1.getY() + pos2.getY()) / 2);
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj,mapCenter), textStyleBuilder.buildStyle(), strLen);
        return text;
    }

    /**
     * Parses free text into longitude/latitude pairs and appends them to posList. Pairs already
     * appended stay in the list if a later pair fails.
     */
    private boolean formatCoor(String coor, List<MapPos> posList){

        List<Double> coorList=new ArrayList<>();
        // Only unsigned decimals match, so minus signs are ignored. "116.3,39.9" gives [116.3,
        // 39.9].
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(coor);
        while (m.find()) {
            coorList.add(Double.parseDouble(m.group(0)));
        }

        if (coorList.size() == 0 || coorList.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // With at least two pairs, a last pair equal to the first is treated as the ring closure
        // and dropped.
        if (coorList.size() > 3) {
            //删除闭合点 避免重复定位
            if (coorList.get(0).equals(coorList.get(coorList.size() - 2)) && coorList.get(1).equals(coorList.get(coorList.size() - 1))) {
                coorList.remove(coorList.size() - 1);
                coorList.remove(coorList.size() - 1);
            }
        }
        for (int i = 0; i < coorList.size(); ) {
            // Even positions are longitude, accepted in 70–140. Odd positions are latitude,
            // accepted in 0–60.
            if (coorList.get(i) < 70 || coorList.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }

            if (coorList.get(i + 1) < 0 || coorList.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos mapPos = new MapPos(coorList.get(i), coorList.get(i + 1));
            if (mApp.is_gcj02) {
                // Stored in GCJ02 when the app works in that system, matching the tapped
                // positions.
                mapPos = GCJ02Util.gps84ToGcj02(mapPos);//WGS84转GCJ02
            }

            posList.add(mapPos);
            i += 2;
        }
        if (MissionUtil.isNonIntersectingToEnd(posList) == false) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * 构建分析模式展示方式的JSON
     */
    private String getDistplayAnalyzeTypeJson(String analyzeMode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1),
                    analyzeMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The new number is one past the last one stored.
     */
    private int getNewCloudBh() {
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     * The line is closed back to its first coordinate.
     */
    private com.vividsolutions.jts.geom.LineString getWktLineByPos(List<MapPos> mapPoses){
        com.vividsolutions.jts.geom.Coordinate[] coordinate = new com.vividsolutions.jts.geom.Coordinate[mapPoses.size() + 1];
        for (int i = 0; i < mapPoses.size(); i++) {
            coordinate[i] = new com.vividsolutions.jts.geom.Coordinate(mapPoses.get(i).getX(), mapPoses.get(i).getY());
        }

        coordinate[mapPoses.size()] = coordinate[0];
        com.vividsolutions.jts.geom.GeometryFactory geometry = new com.vividsolutions.jts.geom.GeometryFactory();
        com.vividsolutions.jts.geom.LineString LineString = geometry.createLineString(coordinate);
        return LineString;
    }

    /**
     * Needs at least 3 positions, since JTS rejects a ring with fewer than 4 coordinates.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPoses) {
        com.vividsolutions.jts.geom.Coordinate[] coordinate = new com.vividsolutions.jts.geom.Coordinate[mapPoses.size() + 1];
        for (int i = 0; i < mapPoses.size(); i++) {
            coordinate[i] = new com.vividsolutions.jts.geom.Coordinate(mapPoses.get(i).getX(), mapPoses.get(i).getY());
        }

        coordinate[mapPoses.size()] = coordinate[0];

        com.vividsolutions.jts.geom.GeometryFactory geometry = new com.vividsolutions.jts.geom.GeometryFactory();
        com.vividsolutions.jts.geom.LinearRing linearRing = geometry.createLinearRing(coordinate);
        com.vividsolutions.jts.geom.Polygon polygon = geometry.createPolygon(linearRing, null);
        return polygon;
    }





}
