package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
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
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.location2.LocationOverlay;
import app.base64.MissionUtil;

public class NewCloudMgr3 extends BaseLayout {

    private MapView mMapView;
    private Projection m_proj;
    private PointStyle lastPointStyle;//最新点默认样式
    private RasterTileLayer satelliteImageryLayer;
    private LocationOverlay myLocationOverlay;
    // 云边界上点图层
    public LocalVectorDataSource m_vdsPoint = null;
    // 多边形图层
    private LocalVectorDataSource m_vdsPolygon = null;
    private ArrayList<MapPos> m_pointList = null;//原始点

    // 多边形覆层
    public VectorLayer m_layerPolygon = null;
    // 绘制元素
    private ArrayList<Point> m_points = null;// 绘制点

    private TextStyle textStyle;//面积文字样式
    private boolean isCover;//新点是否与原来点重合
    private boolean isIllegal;//新点是否越界

    private StringBuffer strErr = new StringBuffer();

    /**
     * This list is kept in step with m_pointList, one entry per click.
     */
    private List<GeoPoint> geoPoints = new ArrayList<>();//原始绘制点

    private void clickMultiplePoint(MapPos mapClickPos) {
        // 多点（用户点击位置）   保留7位小数
        double clickPosX = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapClickPos.getX()), mapClickPos.getX());
        // The click is rounded to seven decimals before being stored and drawn. geoPoints at line
        // 94 receives the unrounded position.
        double clickPosY = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapClickPos.getY()), mapClickPos.getY());
        MapPos clickMapPos = new MapPos(clickPosX, clickPosY);

        isCover = false;
        isIllegal = false;

        // 新点之前，将上次多边形点恢复普通点
        changeLastPointToNormal();

        m_pointList.add(clickMapPos);
        GeoPoint point = PubDef.MapPos84ToGeoPoint(mapClickPos);

        // 显示点
        Point multiplePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, clickMapPos), lastPointStyle);
        geoPoints.add(point);
        m_points.add(multiplePoint);

        // The point source is rebuilt from m_points, so it always mirrors that list in order.
        m_vdsPoint.clear();
        for (Point p : m_points
        ) {
            m_vdsPoint.add(p);
        }
    }

    // 去除卫星图覆盖
    private void dismissSatelliteImagery() {
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            // Clearing the field makes repeated calls do nothing.
            satelliteImageryLayer = null;
        }
    }

    // 解析坐标串为经纬度点，数字个数、坐标范围或自相交检查不通过时提示并返回false
    private boolean formatCoor(String coords, List<MapPos> mapPosList)
    {
        List<Double> values = new ArrayList<Double>();
        // Only unsigned decimal numbers are picked out. Any other character, including a sign,
        // acts only as a separator.
        String regex = "\\d+(\\.\\d+)?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(coords);
        while (matcher.find()) {
            values.add(Double.parseDouble(matcher.group(0)));
        }

        if (values.size() == 0 || values.size()%2==1) {
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
            return false;
        }

        // 首尾点相同时去掉尾点
        if (values.size() > 3) {
            if (values.get(0).equals(values.get(values.size() - 2)) && values.get(1).equals(values.get(values.size() - 1))) {
                values.remove(values.size() - 1);
                values.remove(values.size() - 1);
            }
        }

        // The loop steps two values at a time: line 150 adds one and the loop header adds another.
        // Even positions must be a longitude from 70 to 140 and odd positions a latitude from 0 to
        // 60. Line 123 guarantees an even count, so i + 1 stays in range.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) < 70.0 || values.get(i) > 140.0) {
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                return false;
            }
            if (values.get(i + 1) < 0.0 || values.get(i + 1) > 60.0) {
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                return false;
            }
            MapPos pos = new MapPos(values.get(i), values.get(i + 1));
            // The range check applies to the WGS84 input. Conversion to GCJ-02 happens afterwards,
            // so the self-intersection test sees converted points.
            if (mApp.is_gcj02) {
                pos = GCJ02Util.gps84ToGcj02(pos);
            }
            mapPosList.add(pos);
            i = i + 1;
        }

        if (!MissionUtil.isNonIntersectingToEnd(mapPosList)){
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
            return false;
        }

        return true;
    }

    // 根据米数获取纬度变化
    public static double getMoveLat(double moveMeter) {
        // This factor equals 180 / 2.0037508342789244E07 degrees per meter. For example, 1000 m
        // gives about 0.00898° of latitude.
        double moveLat = moveMeter * 8.983152841195214e-06;
        return moveLat;
    }

    //根据米数和基准点纬度获取经度变化
    public static double getMoveLng(double refLat, double moveMeter) {
        double currRadLat = Math.toRadians(refLat);
        // 2.0037508342789244E07 is half the Web Mercator circumference in meters, scaled by
        // cos(latitude). At 60° latitude, 1000 m gives about 0.018°. Near the poles the divisor
        // approaches zero and the result grows without bound.
        double moveLng = 180.0 / (Math.cos(currRadLat) * 2.0037508342789244E07) * moveMeter;
        return moveLng;
    }

    // 获取当前定位附近的网络多边形
    private List<Polygon> netPolygonList = new ArrayList<Polygon>();
    private void getNetPolygons() {
        if (myLocationOverlay==null){
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            AtomicInteger myFirst = new AtomicInteger();
            if (myFirst.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                return;
            } else if (myFirst.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            } else {
                if (myLocationOverlay.getLastLocation() == null) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                    return;
                }
            }
        } else {
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            return;
        }

        // The query runs off the UI thread within 600 around the last fix, and errors go to
        // strErr. Layer and data source changes are posted back to the UI thread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<WktBean> wktList = mApp.getSurveyLogic().queryXmByPoint(myLocationOverlay.getLastLocation().getLongitude(), myLocationOverlay.getLastLocation().getLatitude(), 600, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        netPolygonList.clear();
                        if (wktList != null) {
                            // Each successful query adds a new polygon layer to the map.
                            m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
                            m_layerPolygon = new VectorLayer(m_vdsPolygon);
                            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
                            for (WktBean wktBean : wktList) {
                                byte[] wkb;
                                wkb = GeometryUtil.getWkbFromWkt(wktBean.getWkt());
                                WKBReader wkbReader = new WKBReader();
                                Geometry jtsGeom;
                                try {
                                    jtsGeom = wkbReader.read(wkb);
                                } catch (Exception e1) {
                                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                                    // A WKT that fails to parse ends the whole pass, and the WKTs
                                    // after it are not drawn. The layer added above stays on the
                                    // map.
                                    return;
                                }
                                if (mApp.is_gcj02) {
                                    netPolygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, jtsGeom, null, 0x8CCCC696, 0xFF8CCCC6);
                                } else {
                                    netPolygonList = MapUtil.getPolygonListFromGeom(m_proj, jtsGeom, null, 0x8CCCC696, 0xFF8CCCC6);
                                }
                                if (netPolygonList != null && netPolygonList.size() > 0) {
                                    for (Polygon p : netPolygonList
                                    ) {
                                        m_vdsPolygon.add(p);
                                    }
                                }
                                addPolygonText(wktBean.getTextPoint(), wktBean.getXmmc());
                            }
                        }
                    }
                });
            }
        });
    }

    private int getNewAnalyseBh() {
        // The next number is the last stored one plus one.
        return CloudDbManager.getInstance(mContext).getLastAnalyseBh(strErr) + 1;
    }

    private int getNewCloudBh() {
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    private Text getText(MapPos pos, MapPos posCurrent) {
        TextStyleBuilder builder = new TextStyleBuilder();
        builder.setFontSize(DensityUtil.dip2px(mContext, 4.0f));
        builder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        builder.setStrokeColor(new Color(0xFF24FF00));
        builder.setColor(new Color(0xFF24FF00));
        builder.setHideIfOverlapped(false);
        TextStyle textStyle = builder.buildStyle();

        NumberFormat numberFormat = new DecimalFormat("##0.00");
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos), PubDef.MapPos84ToGeoPoint(posCurrent));

        StringBuilder numberBuilder = new StringBuilder();
        // Distances above 1000 are shown in kilometres with two decimals, so 1534.2 becomes
        // "1.53千米".
        if (distance > 1000) {

            numberBuilder.append(numberFormat.format((float) distance / 1000));
            numberBuilder.append("千米");
        } else {
            numberBuilder.append(numberFormat.format((float) distance));
            numberBuilder.append("米");
        }

        // 两点中点
        MapPos simpleTextPos = new MapPos((pos.getX() + posCurrent.getX()) / 2.0, (pos.getY() + posCurrent.getY()) / 2.0);
        MapPos textPos = PubDef.getPosOnMapFrom84(m_proj, simpleTextPos);

        return new Text(textPos, textStyle, numberBuilder.toString());
    }

    private Text getTextOverlay(List<MapPos> mapPositions) {
        double LatLonSum_X = 0.0;
        double LatLonSum_Y = 0.0;
        for (MapPos Latlon : mapPositions) {
            LatLonSum_X += Latlon.getX();
            LatLonSum_Y += Latlon.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        // The label sits at the plain average of the vertices, not the true centroid. An empty
        // list yields NaN.
        MapPos newPos = new MapPos(LatLonSum_X / mapPositions.size(), LatLonSum_Y / mapPositions.size());
        MapPos textPos = PubDef.getPosOnMapFrom84(m_proj, newPos);

        //  在中心点显示面积（亩）
        return new Text(textPos, textStyle, df.format(Spatialcalculate.toAreaMapPos(mapPositions) / 666.66) + "亩");
    }

    // 由点列构造首尾闭合的线
    private LineString getWktLineByPos(List<MapPos> mapPositions) {
        Coordinate[] coordinates = new Coordinate[mapPositions.size() + 1];
        for (int i = 0; i < mapPositions.size(); i++) {
            coordinates[i] = new Coordinate(mapPositions.get(i).getX(), mapPositions.get(i).getY());
        }
        // The closing coordinate reuses the first object so the line ends where it starts.
        coordinates[mapPositions.size()] = coordinates[0];
        return new GeometryFactory().createLineString(coordinates);
    }

    // 由点列构造多边形
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPositions) {
        Coordinate[] coordinates = new Coordinate[mapPositions.size() + 1];
        for (int i = 0; i < mapPositions.size(); i++) {
            coordinates[i] = new Coordinate(mapPositions.get(i).getX(), mapPositions.get(i).getY());
        }
        coordinates[mapPositions.size()] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        // JTS requires a closed ring of at least four coordinates, so at least three distinct
        // points are needed.
        return factory.createPolygon(factory.createLinearRing(coordinates), null);
    }

}
