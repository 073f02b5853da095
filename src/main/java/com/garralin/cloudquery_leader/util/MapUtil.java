/*
 * Builds map vector elements (points, lines, polygons) and JTS geometries from coordinate lists
 * and from WKT or WKB shapes, derives point lists, average centres, padded bounds and areas from
 * those shapes, and checks whether an area's tile database is present and fully downloaded. The
 * map-drawing helpers read Common.IS_WGS84: when it is true the positions reach the map unchanged,
 * otherwise each one goes through the base projection's fromWgs84. The entry points that take a
 * Mission, Gallery, CloudService, ConfigTaskTuban or plain string read one shape, give back null,
 * 0 or an empty list when it is missing or will not parse, and then walk the geometry. Each walk
 * reads a Polygon's exterior ring and then its interior rings, and recurses into the members of a
 * MultiPolygon. Points leave as GeoPoint in micro-degrees through (int) (value * 1E6), with
 * latitude taken from y and longitude from x. Every member is static, so callers use the class
 * without creating an instance.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless static helpers; the geometry walks are written out again in several overloads, so a
 * change to how rings are read or scaled has to be made in each copy to keep the results
 * consistent.
 */
public class MapUtil {

    private static final String LAYER_WP = "mbtile";// 卫片图层名称
    private static boolean isAdd;

    /**
     * 展绘线（目前是只展绘成折线）
     */
    public static LocalVectorDataSource addLine(MapView mapView, LocalVectorDataSource vectorDataSource, List<MapPos> poslist, LineStyle lineStyle) {
        // The projection is fetched even when IS_WGS84 is true; it is only used to convert WGS84
        // input into the map's base coordinates otherwise.
        Projection projection = mapView.getOptions().getBaseProjection();

        // Adds one separate two-point Line per pair of neighbouring positions instead of a single
        // polyline, so 4 positions give 3 Line elements in the data source; an empty or
        // single-position list adds nothing and returns the source unchanged.
        for (int i = 0; i < poslist.size(); i++) {
            // Guards the i + 1 lookup so the last position is used only as the end of the previous
            // segment.
            if (i + 1 < poslist.size()) {
                MapPosVector mapPosVector = new MapPosVector();
                if (Common.IS_WGS84) {
                    mapPosVector.add(poslist.get(i));
                    mapPosVector.add(poslist.get(i + 1));
                } else {
                    mapPosVector.add(projection.fromWgs84(poslist.get(i)));
                    mapPosVector.add(projection.fromWgs84(poslist.get(i + 1)));
                }
                vectorDataSource.add(new Line(mapPosVector, lineStyle));
            }
        }

        // Returns the same data source that was passed in, so calls can be chained on it.
        return vectorDataSource;
    }

    /**
     * Draws one segment from pos1 to pos2 (WGS84 positions, projected when IS_WGS84 is false),
     * adds it to the data source and returns the Line so the caller can later change or remove
     * that element.
     */
    public static Line addLine(MapView mapView, LocalVectorDataSource vectorDataSource, MapPos pos1, MapPos pos2, LineStyle lineStyle) {
        Projection projection = mapView.getOptions().getBaseProjection();
        MapPosVector mapPosVector = new MapPosVector();
        if (Common.IS_WGS84) {
            mapPosVector.add(pos1);
            mapPosVector.add(pos2);
        } else {
            mapPosVector.add(projection.fromWgs84(pos1));
            mapPosVector.add(projection.fromWgs84(pos2));
        }
        Line line = new Line(mapPosVector, lineStyle);
        vectorDataSource.add(line);
        return line;
    }

    /**
     * 展绘点
     */
    public static Point addPoint(MapView mapView, LocalVectorDataSource vectorDataSource, MapPos mapPos, PointStyle pointStyle) {
        // Same coordinate rule as the line helpers: the position is used as is under WGS84, else
        // converted with fromWgs84 before the Point is built; the new element is both added to the
        // source and returned.
        Projection projection = mapView.getOptions().getBaseProjection();
        Point point;
        if (Common.IS_WGS84) {
            point = new Point(mapPos, pointStyle);
        } else {
            point = new Point(projection.fromWgs84(mapPos), pointStyle);
        }
        vectorDataSource.add(point);
        return point;
    }

    /**
     * 获取面要素的面积
     */
    public static double getArea(Mission mission) {
        // Returns 0 both for a null mission or empty shape and for text that WKTReader cannot
        // parse, so callers cannot tell an empty shape from a failed one by the result.
        double area = 0;
        if (mission == null || TextUtils.isEmpty(mission.shape)) {
            return area;
        }

        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(mission.shape);
        } catch (Exception e) {
            return area;
        }

        area = getArea(geometry);

        return area;
    }


    /**
     * String version of the Mission overload: same null, empty and parse-failure rule of returning
     * 0, then delegates to getArea(Geometry).
     */
    public static double getArea(String wkt) {
        double area = 0;
        if (wkt == null || TextUtils.isEmpty(wkt)) {
            return area;
        }
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(wkt);
        } catch (Exception e) {
            return area;
        }

        area = getArea(geometry);

        return area;
    }

    /**
     * Area of a Polygon is the exterior ring's value from Spatialcalculate.toArea minus the value
     * of each interior ring; a MultiPolygon sums its members through recursion; any other geometry
     * type, and null, yields 0.
     */
    public static double getArea(Geometry geometry) {
        if (geometry == null) {
            return 0;
        }
        double area = 0;
        // Spatialcalculate.toArea takes GeoPoints, so each JTS coordinate is rescaled to integer
        // micro-degrees; for example x 116.5, y 39.25 becomes GeoPoint(39250000, 116500000), and
        // the cast truncates any fraction below one micro-degree.
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
            area += Spatialcalculate.toArea(geoPoints);
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                // The list is reused for each hole, so it must be cleared before the hole's points
                // are added or the exterior points would be counted again.
                geoPoints.clear();
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    Coordinate coordinate = coordinates[j];
                    geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
                }
                // Subtracting the hole areas assumes toArea returns a non-negative size for every
                // ring regardless of its winding order.
                area -= Spatialcalculate.toArea(geoPoints);
            }
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int geoNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < geoNum; i++) {
                // Recursion goes through getArea(Geometry), so each member's holes are subtracted
                // before the members are summed.
                area += getArea(multiPolygon.getGeometryN(i));
            }
        }

        return area;
    }

    /**
     * 检查行政区卫片数据是否存在且已下载完成
     */
    public static boolean showWp(String zoneCode, MapView mapView, SurveyApp app, StringBuffer reason) {
        // Clears the caller's buffer first, so after the call it holds only this call's message,
        // or stays empty when the data is usable.
        reason.setLength(0);
        // The tile database for a zone is expected at PubDef.MBTILE_PATH/<zoneCode>.db; its
        // presence is the first check.
        String WPPath = PubDef.MBTILE_PATH + File.separator + zoneCode + ".db";
        File wpPathFile = new File(WPPath);
        if (!wpPathFile.exists()) {
            // 缺失文件
            reason.append("该区域无卫片影像数据！");

            // When the file is missing, the first area entry with this county code has its length,
            // finished length, version and loading version reset to 0 and the reset is written
            // through UserDbManager, so stored download state matches the absent file; entries
            // with a null countyCode would throw here.
            List<PubDef.AreaEntity> areaEntityList = app.getAreaList();
            for (PubDef.AreaEntity areaEntity : areaEntityList) {
                if (areaEntity.countyCode.equals(zoneCode)) {
                    areaEntity.mbtileFinishedLength = 0;
                    areaEntity.mbtileLength = 0;
                    areaEntity.mbtileVersion = 0;
                    areaEntity.mbtileLoadingVersion = 0;
                    //修改卫片数据状态为全部未下载
                    UserDbManager.getInstance(app.getApplicationContext()).updateMbtileLoadingData(areaEntity, new StringBuffer());
                    break;
                }
            }
            // Returns false after the reset; the reason already holds the missing-data message.
            return false;
        }

        // With the file present, an entry for this zone whose mbtileLength exceeds
        // mbtileFinishedLength means the download is incomplete, e.g. length 1000 with 600
        // finished returns false; equal values, or no matching entry at all, let the method return
        // true. zoneCode must not be null here.
        List<PubDef.AreaEntity> areaEntityList = app.getAreaList();
        for (PubDef.AreaEntity areaEntity : areaEntityList) {
            if (zoneCode.equals(areaEntity.countyCode) && areaEntity.mbtileLength > areaEntity.mbtileFinishedLength) {
                // 未下载完成
                reason.append("该区域卫片影像数据未下载完成！");
                return false;
            }
        }

        return true;
    }

    // 当前无需隐藏操作，直接返回成功
    public static boolean hideWp(MapView mapView, StringBuffer reason) {
        // Returns true without touching the map or the reason buffer.
        return true;
    }

    /**
     * 行政区切换，wp设置
     */
    public static boolean switchAreaWp(String zoneCode, MapView mapView, SurveyApp app, StringBuffer reason) {

        // showWp fills the reason, and hideWp leaves it unchanged, so on failure the caller still
        // sees the message from showWp; the returned value is always showWp's result.
        boolean result = showWp(zoneCode, mapView, app, reason);


        if (!result) {
            hideWp(mapView, reason);
        }

        return result;
    }

    /**
     * 判断某个app是否存在
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Walks the list from getInstalledPackages(0) and stops at the first entry whose package
        // name equals packageName exactly; a null list from the package manager gives false.
        boolean hasInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(packageName)) {
                    hasInstalled = true;
                    break;
                }
            }
        }
        return hasInstalled;
    }

    /**
     * 由一组点构造闭合折线
     */
    public static LineString getWktLineByPos(List<MapPos> listPos) {
        // Needs at least 2 positions, otherwise returns null; positions are copied as raw x and y
        // with no projection applied.
        if (listPos == null || listPos.size() < 2)
            return null;
        // Array is one longer than the input so the first coordinate can be repeated at the end,
        // e.g. positions A, B, C become A, B, C, A.
        Coordinate[] coordinates = new Coordinate[listPos.size() + 1];
        for (int i = 0; i < listPos.size(); i++) {
            coordinates[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());

        }
        // The final slot holds the same Coordinate object as slot 0 in this array, not a new one.
        coordinates[listPos.size()] = coordinates[0];

        GeometryFactory geometryFactory = new GeometryFactory();
        LineString lineString = geometryFactory.createLineString(coordinates);

        return lineString;
    }

    /**
     * 由一组点构造闭合折线
     */
    public static LineString getWktLineCloseByPos(List<MapPos> listPos) {
        // Builds the same closed line as getWktLineByPos: at least 2 positions or null, raw x and
        // y, first coordinate appended at the end.
        if (listPos == null || listPos.size() < 2)
            return null;
        Coordinate[] coordinates = new Coordinate[listPos.size() + 1];
        for (int i = 0; i < listPos.size(); i++) {
            coordinates[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());

        }
        coordinates[listPos.size()] = coordinates[0];

        GeometryFactory geometryFactory = new GeometryFactory();
        LineString lineString = geometryFactory.createLineString(coordinates);

        return lineString;
    }

    /**
     * 由一组点构造不闭合的折线
     */
    public static LineString getWktLineNoCloseByPos(List<MapPos> listPos) {
        // No null or size check: a null list throws, and an empty or one-position list is passed
        // to the factory as is; positions are copied in order with no closing point, so A, B, C
        // stays A, B, C.
        Coordinate[] coordinates = new Coordinate[listPos.size()];
        for (int i = 0; i < listPos.size(); i++) {
            coordinates[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
        }

        GeometryFactory geometryFactory = new GeometryFactory();
        LineString lineString = geometryFactory.createLineString(coordinates);
        return lineString;
    }

    /**
     * 展绘点
     */
    public static Point getPoint(Projection projection, MapPos pos, PointStyle pointStyle) {
        // Builds the Point with the same WGS84 or projected rule as addPoint but does not add it
        // to any data source; the caller decides where it goes.
        Point point;
        if (Common.IS_WGS84) {
            point = new Point(pos, pointStyle);
        } else {
            point = new Point(projection.fromWgs84(pos), pointStyle);
        }
        return point;
    }


    /**
     * 由坐标构造点
     */
    public static com.vividsolutions.jts.geom.Point getWktPointByPos(MapPos pos) {
        // Returns null for a null position; otherwise the JTS point takes the raw x and y of the
        // MapPos with no projection.
        if (pos == null)
            return null;

        Coordinate coordinate = new Coordinate(pos.getX(), pos.getY());

        GeometryFactory geometryFactory = new GeometryFactory();
        com.vividsolutions.jts.geom.Point geometryPoint = geometryFactory.createPoint(coordinate);
        return geometryPoint;
    }

    /**
     * 由一组点构造面
     */
    public static Polygon getWktPolygonByPos(List<MapPos> listPos) {
        // Needs at least 3 positions; with the closing copy this gives at least 4 coordinates, the
        // smallest closed ring JTS accepts for a LinearRing.
        if (listPos == null || listPos.size() < 3)
            return null;
        Coordinate[] coordinates = new Coordinate[listPos.size() + 1];
        for (int i = 0; i < listPos.size(); i++) {
            coordinates[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
        }
        coordinates[listPos.size()] = coordinates[0];// 闭合多边形

        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing linearRing = geometryFactory.createLinearRing(coordinates);

        // Passing null for the holes makes a polygon with only the exterior shell.
        Polygon polygon = geometryFactory.createPolygon(linearRing, null);
        return polygon;
    }

    /**
     * 展绘面
     */
    public static com.garralin.mobile.vectorelements.Polygon getPolygon(Projection projection, List<MapPos> listPos, PolygonStyle polygonStyle) {
        // Returns null below 3 positions; the vertex list is not closed here, each position is
        // only projected when IS_WGS84 is false, and the element is returned without being added
        // to any data source.
        if (listPos == null || listPos.size() < 3)
            return null;
        MapPosVector mapPosVector = new MapPosVector();
        for (MapPos point : listPos) {
            if (!Common.IS_WGS84) {
                point = projection.fromWgs84(point);
            }
            mapPosVector.add(point);
        }

        com.garralin.mobile.vectorelements.Polygon polygon = new com.garralin.mobile.vectorelements.Polygon(mapPosVector, polygonStyle);
        return polygon;
    }

    /**
     * 求平均中心点坐标
     */
    public static MapPos getCenterPos(List<MapPos> listPos) {
        // Returns null when CollectionUtil reports the list empty.
        if (CollectionUtil.isEmpty(listPos)) {
            return null;
        }

        // Plain arithmetic mean of the vertices, not an area centroid; for (0,0), (2,0), (2,2) the
        // result is (4/3, 2/3), and a repeated vertex pulls the mean towards itself.
        double LonSum = 0, LatSum = 0;
        for (MapPos mapPos : listPos) {
            LonSum += mapPos.getX();
            LatSum += mapPos.getY();
        }
        double centerLon = LonSum / listPos.size();
        double centerLat = LatSum / listPos.size();

        return new MapPos(centerLon, centerLat);
    }

    /**
     * 获取范围，基于wgs84坐标
     */
    public static MapBounds getMapBounds(Projection projection, ArrayList<GeoPoint> geoPoints) {
        // Returns null when either argument is null, even under WGS84 where the projection would
        // not be used.
        if (projection == null || geoPoints == null)
            return null;

        // GeoBound reduces the points to their extremes; bottom-left and top-right corners are
        // rebuilt as GeoPoints and turned into WGS84 MapPos values by PubDef.GeoPointToMapPos84,
        // then projected when IS_WGS84 is false.
        GeoBound geoBound = new GeoBound(geoPoints);
        MapPos mapPos1;
        MapPos mapPos2;
        if (Common.IS_WGS84) {
            mapPos1 = PubDef.GeoPointToMapPos84(new GeoPoint(geoBound.getBottom(), geoBound.getLeft()));
            mapPos2 = PubDef.GeoPointToMapPos84(new GeoPoint(geoBound.getTop(), geoBound.getRight()));
        } else {
            mapPos1 = projection.fromWgs84(PubDef.GeoPointToMapPos84(new GeoPoint(geoBound.getBottom(), geoBound.getLeft())));
            mapPos2 = projection.fromWgs84(PubDef.GeoPointToMapPos84(new GeoPoint(geoBound.getTop(), geoBound.getRight())));
        }

        // Width and height are measured in the final map coordinates, after any projection, so the
        // padding is in the same units as the bounds.
        double width = mapPos2.getX() - mapPos1.getX();
        double height = mapPos2.getY() - mapPos1.getY();
        // Widens the box by 10% of its width on each side and by 30% of its height above and
        // below; e.g. corners (0,0) and (100,50) become (-10,-15) and (110,65). A single point
        // gives zero size and no padding.
        mapPos1 = new MapPos(mapPos1.getX() - width * 0.1, mapPos1.getY() - height * 0.3);
        mapPos2 = new MapPos(mapPos2.getX() + width * 0.1, mapPos2.getY() + height * 0.3);

        MapBounds mapBounds = new MapBounds(mapPos1, mapPos2);
        return mapBounds;
    }

    /**
     * Two-point counterpart of addLine that only builds the Line; positions are WGS84 and
     * projected when IS_WGS84 is false.
     */
    public static Line getLine(Projection projection, MapPos pos1, MapPos pos2, LineStyle lineStyle) {
        MapPosVector mapPosVector = new MapPosVector();
        if (Common.IS_WGS84) {
            mapPosVector.add(pos1);
            mapPosVector.add(pos2);
        } else {
            mapPosVector.add(projection.fromWgs84(pos1));
            mapPosVector.add(projection.fromWgs84(pos2));
        }

        Line line = new Line(mapPosVector, lineStyle);
        return line;
    }

    /**
     * Empty or null text returns null; otherwise the WKT string goes straight to the Line
     * constructor with a 2-width style in the given ARGB int color, without the IS_WGS84
     * projection step the other builders apply.
     */
    public static Line getLineFromWkt(String wkt, int color) {
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        Color color2 = new Color(color);
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(color2);
        LineStyle lineStyle = lineStyleBuilder.buildStyle();
        return new Line(wkt, lineStyle);
    }

    /**
     * Returns null for empty text, for text GeometryUtil cannot turn into a geometry, for geometry
     * types other than Polygon and MultiPolygon, and when building an element throws.
     */
    public static List<com.garralin.mobile.vectorelements.Polygon> getPolygonFromWkt(String wkt,
                                                                                   int fillColor, int strokeColor) {
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }

        Color color2 = new Color(fillColor);
        Color color3 = new Color(strokeColor);

        // One style builder serves every polygon: fill from fillColor and a 2-width outline from
        // strokeColor; buildStyle is called again for each element.
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(color2);
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(color3);
        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
        // The text is parsed only to learn the geometry type and members; a single Polygon is
        // still built from the original WKT string.
        Geometry geometry = GeometryUtil.getJtsGeoFromWkt(wkt);
        if (geometry == null) {
            return null;
        }
        try {
            // The switch compares the type name exactly, so it relies on getGeometryType returning
            // "Polygon" or "MultiPolygon" with that casing.
            switch (geometry.getGeometryType()) {
                case "Polygon":
                    com.garralin.mobile.vectorelements.Polygon polygon = new com.garralin.mobile.vectorelements.Polygon(wkt, polygonStyleBuilder.buildStyle());
                    List<com.garralin.mobile.vectorelements.Polygon> polygonList = new ArrayList<>();
                    polygonList.add(polygon);
                    return polygonList;
                case "MultiPolygon":
                    // Each member of a MultiPolygon is written back to WKT and built as its own
                    // element, so n members give up to n polygons in the list.
                    int num = geometry.getNumGeometries();
                    Log.i("cutTest", "getPolygonFromWkt num: " + num);
                    List<com.garralin.mobile.vectorelements.Polygon> polygonList2 = new ArrayList<>();
                    for (int k = 0; k < num; k++) {
                        Geometry geoTemp = geometry.getGeometryN(k);
                        String wktGeo = GeometryUtil.getJtsGeoWkt(geoTemp);
                        Log.i("cutTest", "getPolygonFromWkt: " + wktGeo);
                        // Members whose WKT comes back empty are skipped, so the list can hold
                        // fewer elements than there are members, or none.
                        if (TextUtils.isEmpty(wktGeo)) {
                            continue;
                        }
                        com.garralin.mobile.vectorelements.Polygon polygon2 = new com.garralin.mobile.vectorelements.Polygon(wktGeo, polygonStyleBuilder.buildStyle());
                        polygonList2.add(polygon2);
                    }
                    return polygonList2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for null, empty or unparseable text; otherwise the result of
     * getListPoints(Geometry).
     */
    public static List<GeoPoint> getListPoints(String wkt) {
        if (wkt == null || TextUtils.isEmpty(wkt)) {
            return null;
        }
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(wkt);
        } catch (Exception e) {
            return null;
        }
        return getListPoints(geometry);
    }

    /**
     * No empty check of its own: null or bad text reaches WKTReader, and any exception from it
     * makes the method return null.
     */
    public static ArrayList<GeoPoint> getGeoPointList(String wkt) {
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(wkt);
        } catch (Exception e) {
            return null;
        }

        return getGeoPointList(geometry);
    }

    /**
     * The CloudService shape is WKB bytes rather than WKT, so it is read with WKBReader; null or
     * zero-length bytes and read failures return null.
     */
    public static ArrayList<GeoPoint> getGeoPointList(CloudService cloudService) {
        if (cloudService == null || cloudService.shape == null || cloudService.shape.length == 0) {
            return null;
        }
        WKBReader wkbReader = new WKBReader();
        Geometry geometry;
        try {
            geometry = wkbReader.read(cloudService.shape);
        } catch (Exception e) {
            return null;
        }
        return getGeoPointList(geometry);
    }

    /**
     * Same flow as the String overload, reading WKT from mission.shape; a null mission or empty
     * shape returns null.
     */
    public static ArrayList<GeoPoint> getGeoPointList(Mission mission) {
        if (mission == null || TextUtils.isEmpty(mission.shape)) {
            return null;
        }
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(mission.shape);
        } catch (Exception e) {
            return null;
        }
        return getGeoPointList(geometry);
    }

    public static ArrayList<GeoPoint> getGeoPointList(Gallery gallery) {
        // Returns null only when both shapes are empty.
        if (gallery == null || (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1()))) {
            return null;
        }
        // Prefers getShape() and falls back to getShape1(); getCenterPoint(Gallery) uses the
        // opposite order, so the two can read different shapes for the same gallery.
        String wkt = (TextUtils.isEmpty(gallery.getShape()) == false) ? gallery.getShape() : gallery.getShape1();
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(wkt);
        } catch (Exception e) {
            return null;
        }
        return getGeoPointList(geometry);
    }

    /**
     * Null geometry gives an empty list here, not null, so the MultiPolygon recursion can always
     * addAll the result.
     */
    public static ArrayList<GeoPoint> getGeoPointList(Geometry geometry) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        if (geometry == null) {
            return geoPoints;
        }

        String geoType = geometry.getGeometryType();
        // Points come out flattened: the exterior ring and then each hole appended in order with
        // nothing marking where a ring ends; each ring repeats its first point, so a square gives
        // 5 points.
        if (geoType.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    Coordinate coordinate = coordinates[j];
                    geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
                }
            }
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int geoNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < geoNum; i++) {
                geoPoints.addAll(getGeoPointList(multiPolygon.getGeometryN(i)));
            }
        } else {
            // Lines, points and other types fall back to all coordinates of the geometry in order.
            Coordinate[] coordinates = geometry.getCoordinates();
            if (coordinates == null)
                return geoPoints;
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
        }

        return geoPoints;
    }

    /**
     * Same flattening as getGeoPointList(Geometry), except that a null geometry returns null
     * instead of an empty list.
     */
    public static List<GeoPoint> getListPoints(Geometry geometry) {
        if (geometry == null) {
            return null;
        }

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    Coordinate coordinate = coordinates[j];
                    geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
                }
            }
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int geoNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < geoNum; i++) {
                // Members of a MultiPolygon are not null, so the recursive call never returns null
                // here and addAll is safe.
                geoPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
            }
        } else {
            Coordinate[] coordinates = geometry.getCoordinates();
            if (coordinates == null)
                return geoPoints;
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
        }

        return geoPoints;
    }

    /**
     * The WKT is first converted to WKB with GeometryUtil and then read back with WKBReader; a
     * null geometry or any read exception returns null.
     */
    public static GeoPoint getCenterPoint(String wkt) {
        if (wkt == null || wkt.equals("")) {
            return null;
        }

        byte[] bytes = GeometryUtil.getWkbFromWkt(wkt);

        WKBReader wkbReader = new WKBReader();
        Geometry geometry;
        try {
            geometry = wkbReader.read(bytes);
            if (geometry == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // The centre is the mean of the flattened points, including each ring's repeated closing
        // point and the hole vertices; for a square with corners 0 and 2 the longitude sum is
        // 0+2+2+0+0 = 4 over 5 points, giving 0.8 rather than 1.
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    Coordinate coordinate = coordinates[j];
                    geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
                }
            }
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int geoNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < geoNum; i++) {
                // MultiPolygon members reuse getListPoints, giving the same flattened order as the
                // Polygon branch above.
                geoPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
            }
        } else {
            Coordinate[] coordinates = geometry.getCoordinates();
            // For other types an empty coordinate array returns null before any averaging.
            if (coordinates == null || coordinates.length <= 0)
                return null;
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
        }

        if (CollectionUtil.isNotEmpty(geoPoints)) {
            // Sums use long because adding many micro-degree ints can exceed the int range, e.g.
            // 20 longitudes of 116500000 add up to 2330000000.
            long totalLat = 0;
            long totalLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                totalLat += geoPoint.getLatitudeE6();
                totalLon += geoPoint.getLongitudeE6();
            }
            // Long division truncates towards zero, so the averaged micro-degree can be off by up
            // to one unit.
            int finalLat = (int) (totalLat / geoPoints.size());
            int finalLon = (int) (totalLon / geoPoints.size());

            return new GeoPoint(finalLat, finalLon);
        }

        return null;
    }

    /**
     * Averages the same flattened points as getCenterPoint(String), but only for Polygon and
     * MultiPolygon; any other type leaves the list empty and returns null.
     */
    public static GeoPoint getCenterPoint(Geometry geometry) {
        if (geometry == null) {
            return null;
        }

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    Coordinate coordinate = coordinates[j];
                    geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
                }
            }
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int geoNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < geoNum; i++) {
                geoPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
            }
        }

        if (CollectionUtil.isNotEmpty(geoPoints)) {
            long totalLat = 0;
            long totalLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                totalLat += geoPoint.getLatitudeE6();
                totalLon += geoPoint.getLongitudeE6();
            }
            int finalLat = (int) (totalLat / geoPoints.size());
            int finalLon = (int) (totalLon / geoPoints.size());

            return new GeoPoint(finalLat, finalLon);
        }

        return null;
    }

    /**
     * 依赖tdtlibrary包计算
     */
    public static GeoPoint getCenterPoint(ConfigTaskTuban tuban) {
        // Scans all task fields; a later f_shape or f_shape1 field overwrites an earlier one, and
        // each value is cast to String, so a non-string value throws.
        if (tuban == null)
            return null;
        String shape = null;
        String shape1 = null;
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_shape")) {
                shape = taskField.getValue() == null ? null : (String) taskField.getValue();
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                shape1 = taskField.getValue() == null ? null : (String) taskField.getValue();
            }
        }
        // f_shape1 is preferred and f_shape is the fallback; if both are null or empty the method
        // returns null.
        if (shape1 == null || shape1.equals("")) {
            shape1 = shape;
        }

        if (shape1 == null || shape1.equals("")) {
            return null;
        }

        // From here the flow matches getCenterPoint(String): WKT to WKB, read back, flatten rings,
        // average with long sums.
        byte[] bytes = GeometryUtil.getWkbFromWkt(shape1);

        WKBReader wkbReader = new WKBReader();
        Geometry geometry;
        try {
            geometry = wkbReader.read(bytes);
            if (geometry == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    Coordinate coordinate = coordinates[j];
                    geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
                }
            }
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int geoNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < geoNum; i++) {
                geoPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
            }
        } else {
            Coordinate[] coordinates = geometry.getCoordinates();
            if (coordinates == null || coordinates.length <= 0)
                return null;
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
        }

        if (CollectionUtil.isNotEmpty(geoPoints)) {
            long totalLat = 0;
            long totalLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                totalLat += geoPoint.getLatitudeE6();
                totalLon += geoPoint.getLongitudeE6();
            }
            int finalLat = (int) (totalLat / geoPoints.size());
            int finalLon = (int) (totalLon / geoPoints.size());

            return new GeoPoint(finalLat, finalLon);
        }

        return null;
    }


    /**
     * Builds one map polygon per JTS Polygon, with holes kept as separate rings; a MultiPolygon
     * recurses per member, and null or any other type gives an empty list.
     */
    public static List<com.garralin.mobile.vectorelements.Polygon> getPolygonListFromGeom(Projection projection, Geometry geometry, Mission mission, int fillColor, int strokeColor) {
        List<com.garralin.mobile.vectorelements.Polygon> polygonList = new ArrayList<>();
        if (geometry == null) {
            return polygonList;
        }

        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            MapPosVectorVector mapPosVectorVector = new MapPosVectorVector();
            MapPosVector mapPosVector = new MapPosVector();
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                // Each vertex goes through PubDef.correctXY with the mission before any
                // projection, so the mission decides how every point is adjusted first.
                PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                gwPoint.dLat = coordinates[i].y;
                gwPoint.dLon = coordinates[i].x;
                gwPoint = PubDef.correctXY(gwPoint, null, mission);
                // The adjusted longitude and latitude become the MapPos x and y, projected with
                // fromWgs84 when IS_WGS84 is false.
                if (Common.IS_WGS84) {
                    mapPosVector.add(new MapPos(gwPoint.dLon, gwPoint.dLat));
                } else {
                    mapPosVector.add(projection.fromWgs84(new MapPos(gwPoint.dLon, gwPoint.dLat)));
                }
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                MapPosVector mapPosVector1 = new MapPosVector();
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                    gwPoint.dLat = coordinates[j].y;
                    gwPoint.dLon = coordinates[j].x;
                    gwPoint = PubDef.correctXY(gwPoint, null, mission);
                    if (Common.IS_WGS84) {
                        mapPosVector1.add(new MapPos(gwPoint.dLon, gwPoint.dLat));
                    } else {
                        mapPosVector1.add(projection.fromWgs84(new MapPos(gwPoint.dLon, gwPoint.dLat)));
                    }
                }
                // Each interior ring becomes its own vector in the hole collection passed to the
                // polygon constructor next to the exterior ring.
                mapPosVectorVector.add(mapPosVector1);
            }

            Color color = new Color(fillColor);
            Color color1 = new Color(strokeColor);

            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
            polygonStyleBuilder.setColor(color);
            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
            lineStyleBuilder.setWidth(2);
            lineStyleBuilder.setColor(color1);
            polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
            com.garralin.mobile.vectorelements.Polygon polygon1 = new com.garralin.mobile.vectorelements.Polygon(mapPosVector, mapPosVectorVector, polygonStyleBuilder.buildStyle());
            // Turns on automatic change notification for the element, so later edits to it are
            // reported without an explicit call.
            polygon1.autoNotifyElementChanged(true);
            polygonList.add(polygon1);
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int num = multiPolygon.getNumGeometries();
            for (int i = 0; i < num; i++) {
                // Every member is built with the same mission and colors, giving one styled
                // element per member polygon.
                polygonList.addAll(getPolygonListFromGeom(projection, multiPolygon.getGeometryN(i), mission, fillColor, strokeColor));
            }
        }
        return polygonList;
    }

    /**
     * Same construction as getPolygonListFromGeom, with one more step per vertex: after correctXY,
     * the point is converted by GCJ02Util.gps84ToGcj02 and only then projected when IS_WGS84 is
     * false.
     */
    public static List<com.garralin.mobile.vectorelements.Polygon> getGcj02PolygonListFromGeom(Projection projection, Geometry geometry, Mission mission, int fillColor, int strokeColor) {
        List<com.garralin.mobile.vectorelements.Polygon> polygonList = new ArrayList<>();
        if (geometry == null) {
            return polygonList;
        }
        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            MapPosVectorVector mapPosVectorVector = new MapPosVectorVector();
            MapPosVector mapPosVector = new MapPosVector();
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                gwPoint.dLat = coordinates[i].y;
                gwPoint.dLon = coordinates[i].x;
                gwPoint = PubDef.correctXY(gwPoint, null, mission);
                if (Common.IS_WGS84) {
                    // gps84ToGcj02 takes latitude first and longitude second and its result is
                    // used directly as the MapPos.
                    mapPosVector.add(GCJ02Util.gps84ToGcj02(gwPoint.dLat, gwPoint.dLon));
                } else {
                    mapPosVector.add(projection.fromWgs84(GCJ02Util.gps84ToGcj02(gwPoint.dLat, gwPoint.dLon)));
                }
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                MapPosVector mapPosVector1 = new MapPosVector();
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    PubDef.GwPoint gwPoint = new PubDef.GwPoint();
                    gwPoint.dLat = coordinates[j].y;
                    gwPoint.dLon = coordinates[j].x;
                    gwPoint = PubDef.correctXY(gwPoint, null, mission);
                    if (Common.IS_WGS84) {
                        mapPosVector1.add(GCJ02Util.gps84ToGcj02(gwPoint.dLat, gwPoint.dLon));
                    } else {
                        mapPosVector1.add(projection.fromWgs84(GCJ02Util.gps84ToGcj02(gwPoint.dLat, gwPoint.dLon)));
                    }
                }
                mapPosVectorVector.add(mapPosVector1);
            }

            Color color = new Color(fillColor);
            Color color1 = new Color(strokeColor);

            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
            polygonStyleBuilder.setColor(color);
            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
            lineStyleBuilder.setWidth(2);
            lineStyleBuilder.setColor(color1);
            polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
            com.garralin.mobile.vectorelements.Polygon polygon1 = new com.garralin.mobile.vectorelements.Polygon(mapPosVector, mapPosVectorVector, polygonStyleBuilder.buildStyle());
            polygon1.autoNotifyElementChanged(true);
            polygonList.add(polygon1);
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int num = multiPolygon.getNumGeometries();
            for (int i = 0; i < num; i++) {
                polygonList.addAll(getGcj02PolygonListFromGeom(projection, multiPolygon.getGeometryN(i), mission, fillColor, strokeColor));
            }
        }
        return polygonList;
    }


    /**
     * Prefers getShape1() and falls back to getShape(); both empty returns null. The rest follows
     * getCenterPoint(String): WKT to WKB, read back, flatten, average.
     */
    public static GeoPoint getCenterPoint(Gallery gallery) {
        if (gallery == null) {
            return null;
        }
        String shape1;
        if (gallery.getShape1() == null || gallery.getShape1().equals("")) {
            shape1 = gallery.getShape();
        } else {
            shape1 = gallery.getShape1();
        }

        if (shape1 == null || shape1.equals("")) {
            return null;
        }

        byte[] bytes = GeometryUtil.getWkbFromWkt(shape1);

        WKBReader wkbReader = new WKBReader();
        Geometry geometry;
        try {
            geometry = wkbReader.read(bytes);
            if (geometry == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        String geoType = geometry.getGeometryType();
        if (geoType.equalsIgnoreCase("Polygon")) {
            Polygon polygon = (Polygon) geometry;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                LineString lineString = polygon.getInteriorRingN(i);
                coordinates = lineString.getCoordinates();
                for (int j = 0; j < coordinates.length; j++) {
                    Coordinate coordinate = coordinates[j];
                    geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
                }
            }
        } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int geoNum = multiPolygon.getNumGeometries();
            for (int i = 0; i < geoNum; i++) {
                geoPoints.addAll(getListPoints(multiPolygon.getGeometryN(i)));
            }
        } else {
            Coordinate[] coordinates = geometry.getCoordinates();
            if (coordinates == null || coordinates.length <= 0)
                return null;
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate coordinate = coordinates[i];
                geoPoints.add(new GeoPoint((int) (coordinate.y * 1E6), (int) (coordinate.x * 1E6)));
            }
        }

        // No points returns null rather than a zero GeoPoint, so callers need to handle null.
        if (CollectionUtil.isNotEmpty(geoPoints)) {
            long totalLat = 0;
            long totalLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                totalLat += geoPoint.getLatitudeE6();
                totalLon += geoPoint.getLongitudeE6();
            }
            int finalLat = (int) (totalLat / geoPoints.size());
            int finalLon = (int) (totalLon / geoPoints.size());

            return new GeoPoint(finalLat, finalLon);
        }

        return null;
    }
}
