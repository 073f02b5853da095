package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.entity.WktBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationOverlay;
import app.base64.MissionUtil;

/**
 * Keeps tapped vertices in m_pointList alongside their symbols in m_points, edges in m_lines and
 * edge labels in m_texts_distance. The data sources are rebuilt from these lists after each
 * accepted tap.
 */
public class NewCloudMgr2 extends BaseLayout {
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;

    //当前地图坐标系
    private Projection m_proj;

    //点图层
    public LocalVectorDataSource m_vdsPoint = null;

    //线图层
    public LocalVectorDataSource m_vdsLine = null;

    private LocalVectorDataSource m_vdsPolygon = null;

    //面
    public VectorLayer m_layerPolygon = null;

    //点坐标列表
    private ArrayList<MapPos> m_pointList = null;

    //线列表
    private ArrayList<Line> m_lines = null;

    //线距离列表
    private ArrayList<Text> m_texts_distance = null;

    //点列表
    private ArrayList<Point> m_points = null;

    //面
    private Polygon m_polygon = null;

    //切点样式
    private PointStyle lastPointStyle;

    //当前状态是否覆盖
    private boolean isCover;
    //当前绘制多边形是否合法
    private boolean isIllegal;

    private LocationOverlay myLocationOverlay;

    private List<Polygon> netPolygonList;

    /**
     * clickMap checks taps against these polygons for overlap, and the first hit rejects the tap.
     */
    private Map<String,CloudPolygon> polygons;

    /**
     * This error buffer is shared by the queries, and nothing here clears it.
     */
    private StringBuffer strErr = new StringBuffer();

    private TextStyle textStyle;

    private List<GeoPoint> geoPoints;

    private void clickMap(MapPos mapPos) {
        // The tap is rounded to 7 decimal places through text formatted with Locale.getDefault.
        // The unrounded value is passed to StringUtil.getDouble as the second argument.
        String x = String.format(Locale.getDefault(),"%.7f",mapPos.getX());
        String y = String.format(Locale.getDefault(),"%.7f",mapPos.getY());
        MapPos clickPot = new MapPos(StringUtil.getDouble(x,mapPos.getX()),StringUtil.getDouble(y,mapPos.getY()));


        isCover = false;
        isIllegal = false;

        //先判断是否压盖
        if (polygons != null && polygons.size() != 0) {
            for (Map.Entry<String, CloudPolygon> entry : polygons.entrySet()) {
                CloudPolygon value = entry.getValue();
                Runnable runnable = null;
                boolean s = MultiPolygonCheackUtil.PositionPnpoly(value.getXs().size(), value.getXs(), value.getYs(), clickPot.getX(), clickPot.getY());
                if (s == true) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext,"绘制的多边形相交");
                        }
                    };
                } else {
                    //是否有多个点了
                    if (m_pointList != null && m_pointList.size() > 0) {
                        //判断是1个点情况
                        List<MapPos> mapPosList = new ArrayList<>();
                        for (MapPos p : m_pointList) {
                            mapPosList.add(p);
                        }
                        mapPosList.add(clickPot);
                        // With one earlier vertex the candidate is a segment. getWktLineByPos
                        // closes it as A-B-A, which covers the same ground as AB.
                        if(m_pointList.size() ==1){
                            LineString wktLineByPos = getWktLineByPos(mapPosList);
                            boolean intersects = value.getWktPolygon().intersects(wktLineByPos);
                            if(intersects){
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext,"绘制的多边形相交");
                                    }
                                };
                            }else {
                                continue;
                            }
                        }else if(m_pointList.size() >=2){
                            // With two or more earlier vertices the whole candidate ring,
                            // including the tap, is tested. An existing polygon lying inside the
                            // new shape therefore also counts as overlap.
                            com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(mapPosList);
                            boolean intersects = wktPolygonByPos.intersects(value.getWktPolygon());
                            if(intersects){
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext,"绘制的多边形相交");
                                    }
                                };
                            }else {
                                continue;
                            }
                        }
                    }else {
                        //一个点都没有 暂时不规划
                        continue;
                    }

                }
                // Every path that reaches here has set runnable, because all others continue. The
                // first overlapping polygon ends the click, and the tap is not added as a vertex.
                ThreadUtil.runOnUiThread(runnable);
                isCover = true;
                return;
            }

        }

        // The previous last vertex is restyled before the tap is added. If the shape proves
        // invalid, the runnable below reverses this.
        changeLastPointToNormal();

        m_pointList.add(clickPot);
        Point pointm = new Point(
                PubDef.getPosOnMapFrom84(m_proj, clickPot),
                lastPointStyle);

        // The check runs on the list that already holds the tap. On failure, the tap is removed
        // and isIllegal is set only when the posted runnable runs on the UI thread.
        if (MissionUtil.isNonIntersecting(m_pointList)) {

            m_points.add(pointm);

            // Once three or more vertices exist, the last entry is the closing edge from the first
            // vertex to the previous last one. It is dropped here and re-added below for the new
            // last vertex. With 3 vertices the lines are p1p2, p2p3, p1p3; a fourth vertex removes
            // p1p3 and appends p3p4 and p1p4.
            if(m_lines.size()>2){
                m_lines.remove(m_lines.size()-1);
            }

            // Distance labels run parallel to m_lines, one per edge, so the closing label is
            // dropped the same way.
            if(m_texts_distance.size()>2){
                m_texts_distance.remove(m_texts_distance.size()-1);
            }


            if (m_pointList.size() >= 2) {
                MapPos pos2 = m_pointList.get(m_pointList.size() - 2);
                MapPos pos3 = m_pointList.get(m_pointList.size() - 1);
                Line linem = MapUtil.getLine(m_proj, pos2, pos3, lineStyle);
                Text text = getText(pos2,pos3);

                //是否挂接地形
                MainActivity parent = (MainActivity) this.mContext;
                boolean is_tin = false;
                // Lines drape onto terrain only when getMapType() returns 3.
                if (parent.getMapType() == 3) {
                    is_tin = true;
                } else {
                    is_tin = false;
                }
                linem.attachTerrain(is_tin);
                m_lines.add(linem);
                m_texts_distance.add(text);
            }

            //组面
            if(m_pointList.size() >2){
                MapPos pos2 = m_pointList.get(0);
                MapPos pos3 = m_pointList.get(m_pointList.size() - 1);
                Line linem = MapUtil.getLine(m_proj, pos2, pos3, lineStyle);
                Text text = getText(pos2,pos3);
                //是否挂接地形
                MainActivity parent = (MainActivity) this.mContext;
                boolean is_tin = false;
                if (parent.getMapType() == 3) {
                    is_tin = true;
                } else {
                    is_tin = false;
                }
                linem.attachTerrain(is_tin);
                m_lines.add(linem);
                m_texts_distance.add(text);
            }

            // All three sources are emptied before refreashGWMultiPolygons, so whatever it adds
            // survives. The drawn shape is then rebuilt from the lists.
            m_vdsPolygon.clear();
            m_vdsLine.clear();//新绘制后清空所有 重新加载线
            m_vdsPoint.clear();

            refreashGWMultiPolygons(polygons);

            for (Point point : m_points) {
                m_vdsPoint.add(point);
            }

            for (Line line : m_lines) {
                m_vdsLine.add(line);
            }

            for (Text text : m_texts_distance) {
                m_vdsLine.add(text);
            }

            // A fill needs three vertices, and the result of MapUtil.getPolygon is added only when
            // non-null.
            if (m_pointList.size() >= 3) {
                Polygon polygon1 = MapUtil.getPolygon(
                        m_proj, m_pointList, polygonStyle);
                m_polygon = polygon1;
                if(m_polygon != null){
                    m_vdsPolygon.add(m_polygon);
                }

                addTextOverlay();
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    isIllegal = true;

                    m_pointList.remove(clickPot);

                    changeNormalPointToLast();
                }
            });
        }
    }

    /**
     * 描述: 添加位置点
     */
    private void clickMultiplePoint(MapPos mapPos) {

        // Unlike clickMap, this runs no overlap or validity check and rebuilds only the point
        // source.
        String x = String.format(Locale.getDefault(),"%.7f",mapPos.getX());
        String y = String.format(Locale.getDefault(),"%.7f",mapPos.getY());
        MapPos clickPot = new MapPos(StringUtil.getDouble(x,mapPos.getX()),StringUtil.getDouble(y,mapPos.getY()));
        isCover = false;
        isIllegal = false;

        changeLastPointToNormal();

        m_pointList.add(clickPot);

        // geoPoints receives the unrounded tap, while m_pointList receives the rounded one.
        GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(mapPos);

        Point pointm = new Point(
                PubDef.getPosOnMapFrom84(m_proj, clickPot),
                lastPointStyle);

        geoPoints.add(geoPoint);

        m_points.add(pointm);

        m_vdsPoint.clear();

        for (Point point : m_points) {
            m_vdsPoint.add(point);
        }
    }

    /**
     * 描述: 多边形校验并格式化坐标
     *
     * @param src  原始坐标
     * @param dest 格式化后的坐标
     * @return 是否合法并已格式化
     */
    private boolean formatCoor(String src, List<MapPos> dest) {
        List<Double> doubles = new ArrayList<>();
        String[] splits_douhao = src.split(",");
        for (int i = 0; i < splits_douhao.length; i++) {
            String[] splits_kong = splits_douhao[i].split(" ");
            // Only pieces written with a space are read. A comma-separated piece holding a single
            // token is skipped without error, which can leave an odd count and trigger the
            // rejection below.
            if (splits_kong.length > 1) {
                for (int j = 0; j < splits_kong.length; j++) {
                    String[] splits_jvhao = splits_kong[j].split("\\.");
                    double v = 0;
                    if(splits_jvhao.length>2){
                        // A token with three dot-separated parts is read as
                        // degrees.minutes.seconds, where the first two digits of the third part
                        // are whole seconds: "116.23.4512" becomes 116°23′45.12″. The third part
                        // needs at least two characters, or substring throws.
                        String s1 = splits_jvhao[0] +"°"+splits_jvhao[1]+ "′"+splits_jvhao[2].substring(0,2)+"."+splits_jvhao[2].substring(2,splits_jvhao[2].length())+"″";
                        v = convertToDecimalByString(s1);

                    }else {
                        v = Double.parseDouble(splits_kong[j]);
                    }
                    doubles.add(v);
                }
            }
        }
        if (doubles.size() == 0 || doubles.size() % 2==1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }else if (doubles.size() >3 &&( doubles.get(0).equals(doubles.get(doubles.size()-2))) && (doubles.get(1).equals(doubles.get(doubles.size()-1)))) {
            doubles.remove(doubles.size()-1);
            doubles.remove(doubles.size()-1);
        }
        for (int i = 0; i < doubles.size();) {
            // Ranges are checked on the typed values before any GCJ-02 shift: x must be 70–140 and
            // y must be 0–60. Pairs already accepted stay in dest when a later pair fails, so on
            // false the caller may see a partly filled list.
            if (doubles.get(i) < 70 || doubles.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            } else if (doubles.get(i + 1) < 0 || doubles.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos gcjPos = new MapPos(doubles.get(i),  doubles.get(i + 1));
            //如果地图为gcj02
            if(mApp.is_gcj02){
                gcjPos = GCJ02Util.gps84ToGcj02(gcjPos);
            }
            dest.add(gcjPos);
            i=i+2;
        }



        // Self-intersection is tested on the converted coordinates, the same ones that get drawn.
        if (MissionUtil.isNonIntersecting(dest)) {
            return true;
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
    }

    public static double getMoveLat(double pixel) {
        // Scales by 360 degrees over 40075016.686, the equatorial circumference in meters, so 1000
        // gives about 0.008983 degrees.
        return (360.0D / 40075016.686D ) * pixel;
    }

    public static double getMoveLng(double fromLat,double pixel) {
        // Uses the same scale widened by 1/cos(latitude), so at latitude 60 a value of 1000 gives
        // about 0.017966 degrees. The result grows without bound toward the poles.
        return 180.0D / (Math.cos(Math.toRadians(fromLat)) * 20037508.342789244D) * pixel;
    }

    //获取网络多边形
    private void getNetPolygons() {
        if (myLocationOverlay == null) {
            myLocationOverlay = this.mApp.getMyLocationOverlay();
        }
        if (this.myLocationOverlay != null) {
            AtomicInteger LOCATION_CHECKT_TAG = new AtomicInteger();
            if (LOCATION_CHECKT_TAG.get() == 3) {
                ToastUtil.showMsg(this.mContext, "暂未定位到您的位置");
                return;
            } else if (LOCATION_CHECKT_TAG.get() == 1) {
                ToastUtil.showMsg(this.mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            }
        }

        if (this.myLocationOverlay != null && this.myLocationOverlay.getLastLocation() != null) {
            Runnable getWktPolygon = new Runnable() {
                @Override
                public void run() {
                    // This runs off the UI thread and passes the last known location with 600 as
                    // the search argument. Errors go to strErr.
                    List<WktBean> Wktresult = mApp.getSurveyLogic().queryXmByPoint(myLocationOverlay.getLastLocation().getLongitude(), myLocationOverlay.getLastLocation().getLatitude(), 600, strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //加载当前位置附近的多边形
                            netPolygonList.clear();

                            if(Wktresult != null ){
                                // Each non-null result creates a new source and layer and adds the
                                // layer to the map view. m_vdsPolygon then refers to the new
                                // source.
                                m_vdsPolygon = new LocalVectorDataSource(m_proj,
                                        LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
                                m_layerPolygon = new VectorLayer(m_vdsPolygon);
                                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);

                                for (WktBean bean : Wktresult) {
                                    String wkt = bean.getWkt();
                                    byte[] wkb = GeometryUtil.getWkbFromWkt(wkt);
                                    WKBReader reader = new WKBReader();
                                    Geometry geom = null;
                                    try {
                                        geom = reader.read(wkb);
                                    } catch (Exception e){
                                        ToastUtil.showMsg(mContext,"加载多边形失败！"+e.toString());
                                        // A parse failure ends the loop, and polygons from earlier
                                        // beans stay on the map.
                                        return;
                                    }
                                    //加入多边形
                                    if(mApp.is_gcj02){
                                        netPolygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj,
                                                geom, null, 0x8CCCC696, 0xFF8CCCC6);
                                    }else {
                                        netPolygonList = MapUtil.getPolygonListFromGeom(m_proj,
                                                geom, null, 0x8CCCC696, 0xFF8CCCC6);
                                    }


                                    if (netPolygonList != null && netPolygonList.size() > 0) {
                                        for (Polygon poly : netPolygonList)
                                            m_vdsPolygon.add(poly);
                                    }

                                    MapPos textPoint = bean.getTextPoint();
                                    String xmmc = bean.getXmmc();
                                    addPolygonText(textPoint,xmmc);

                                }
                            }



                        }
                    });
                }
            };
            ThreadUtil.runOnSubThreadS(getWktPolygon);
        } else {
            ToastUtil.showMsg(this.mContext, "未获取到最新位置，请在开阔处重新定位！");
        }
    }

    private  int getNewCloudBh(){
        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
        int lastBh = cloudDbManager.getLastCloudBh(strErr);
        // The new number is the stored last value plus one, and lookup errors are written to
        // strErr.
        return lastBh+1;
    }

    private  int getNewAnalyseBh(){
        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
        int lastBh = cloudDbManager.getLastAnalyseBh(strErr);
        return lastBh+1;
    }

    private Text getText( MapPos startPos,MapPos endPos){
        TextStyleBuilder textStyle = new TextStyleBuilder();
        textStyle.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyle.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyle.setStrokeColor(new Color(0xFF24FF00));
        textStyle.setColor(new Color(0xFF24FF00));
        textStyle.setHideIfOverlapped(false);
        NumberFormat nf = new DecimalFormat("##0.00");

        GeoPoint geoStartPos = PubDef.MapPos84ToGeoPoint(startPos);
        GeoPoint geoEndPos = PubDef.MapPos84ToGeoPoint(endPos);
        float s = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(geoStartPos, geoEndPos);

        // Distances over 1000 are shown in 千米 with two decimals, so 1234.5 shows as "1.23千米".
        // Exactly 1000 stays in 米.
        String distance = s > 1000 ? (nf.format(s / 1000) + "千米") : (nf.format(s) + "米");

        // The label sits at the plain average of the endpoint coordinates, not at a geodesic
        // midpoint.
        double lon = (startPos.getX() + endPos.getX()) / 2;
        double lat = (startPos.getY() + endPos.getY()) / 2;
        MapPos currentPos = new MapPos(lon, lat);
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, currentPos);

        Text text_distance = new Text(
                mapPos,
                textStyle.buildStyle(),
                distance);
        return  text_distance;
    }


    private Text getTextOverlay(List<MapPos> mapPosList){
        double xSum = 0;
        double ySum = 0;
        for (MapPos mapPos:mapPosList){
            xSum = xSum + mapPos.getX();
            ySum = ySum + mapPos.getY();
        }
        NumberFormat nf = new DecimalFormat("##0.0");
        // The anchor is the mean of the vertices, not the area centroid. An empty list gives NaN.
        MapPos newMapPos = new MapPos(xSum / mapPosList.size(),ySum / mapPosList.size());
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, newMapPos);
        // Dividing by 666.66 gives 亩, so 6666.6 shows as "10.0亩". This uses the textStyle field,
        // not a builder.
        String area = nf.format(Spatialcalculate.toAreaMapPos(mapPosList)/666.66) + "亩";


        Text text_distance = new Text(
                mapPos,
                textStyle,
                area);
        return  text_distance;
    }

    private  LineString getWktLineByPos( List<MapPos> mapPosList){
        Coordinate[] pointArray = new Coordinate[mapPosList.size()+1];
        for (int i = 0; i < mapPosList.size(); i++) {
            MapPos item = mapPosList.get(i);
            pointArray[i] = new Coordinate(item.getX(), item.getY());
        }
        // Closing back to the first coordinate turns two points into A-B-A.
        pointArray[mapPosList.size()] = pointArray[0];
        GeometryFactory factory = new GeometryFactory();
        LineString line = factory.createLineString(pointArray);
        return line;
    }

    private  com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPosList) {

        Coordinate[] pointArray = new Coordinate[mapPosList.size()+1];
        for (int i = 0; i < mapPosList.size(); i++) {
            MapPos item = mapPosList.get(i);
            pointArray[i] = new Coordinate(item.getX(), item.getY());
        }
        // JTS requires a closed ring of at least four coordinates, so at least three positions are
        // needed here. Fewer positions make createLinearRing throw.
        pointArray[mapPosList.size()] = pointArray[0];
        GeometryFactory factory = new GeometryFactory();
        LinearRing shell = factory.createLinearRing(pointArray);
        com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(shell, null);
        return polygon;
    }

}
