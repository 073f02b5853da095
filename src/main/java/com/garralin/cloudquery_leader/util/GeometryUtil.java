/*
 * Splits polygon WKT with cutter lines or rings and converts geometry between WKT, WKB, JTS
 * objects, map-SDK geometries, coordinate lists and EXIF-style degree/minute/second strings. The
 * multi-cutter cutGeometry applies each cutter to every current piece through the single-cutter
 * cutGeometry. That method splits multipolygons part by part, sends hole-free polygons to
 * cutGeometryWithoutHole, and for polygons with holes cuts the exterior alone and then subtracts
 * the holes in getGeoWithoutInter. cutGeometryWithoutHole tries the map SDK's Polygon.split first
 * and falls back to a JTS intersection whose line parts are applied through cut and
 * simpleCutGeometry. All members are static and keep no shared state; results flow back through
 * caller-supplied lists of WKT strings.
 */
package com.garralin.cloudquery_leader.util;

import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.geometry.WKTGeometryReader;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.VectorElementVector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeometryUtil {

    /**
     * Turns each cutter into a closed ring and adds it to the origin polygon as an extra hole.
     * resList ends with one polygon per usable cutter, followed by the origin shape as the last
     * entry, carrying its own holes plus all cutter holes. For a MultiPolygon only its first part
     * is used, through getPosList. Empty inputs return false without touching resList, but a WKT
     * parse failure returns false after resList has already been cleared.
     */
    public static boolean cutGeometryByPolygon(String originPolygon, List<List<MapPos>> cutters, List<String> resList) {
        if (TextUtils.isEmpty(originPolygon) || CollectionUtil.isEmpty(cutters)) {
            return false;
        }
        resList.clear();
        List<MapPos> mapPoses = new ArrayList<>();
        List<List<MapPos>> innerCircles = new ArrayList<>();
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(originPolygon);
        } catch (Exception exception) {
            return false;
        }
        getPosList(geometry, mapPoses, innerCircles);
        if (CollectionUtil.isEmpty(mapPoses)) {
            return false;
        }
        // Positions from getPosList come from a JTS ring, so they already repeat the first point
        // at the end, as createLinearRing requires.
        Coordinate[] lineCoordinates = new Coordinate[mapPoses.size()];
        if (CollectionUtil.isNotEmpty(mapPoses)) {
            for (int index = 0; index < mapPoses.size(); index++) {
                MapPos pos = mapPoses.get(index);
                if (pos != null) {
                    lineCoordinates[index] = new Coordinate(pos.getX(), pos.getY());
                }
            }
        }

        GeometryFactory factory = new GeometryFactory();
        LinearRing linearRing = factory.createLinearRing(lineCoordinates);

        // Sized for every existing hole plus every cutter. Slots for cutters skipped for having
        // fewer than two points stay null and are filtered out before the polygon is built.
        LinearRing[] innerRing = new LinearRing[innerCircles.size() + cutters.size()];
        for (int index = 0; index < innerCircles.size(); index++) {
            List<MapPos> currInnerList = innerCircles.get(index);
            Coordinate[] currInnerLine = new Coordinate[currInnerList.size()];
            for (int mapPostIndex = 0; mapPostIndex < currInnerList.size(); mapPostIndex++) {
                MapPos currPos = currInnerList.get(mapPostIndex);
                currInnerLine[mapPostIndex] = new Coordinate(currPos.getX(), currPos.getY());
            }
            LinearRing currInnerRing = factory.createLinearRing(currInnerLine);
            innerRing[index] = currInnerRing;
        }
        for (int index = 0; index < cutters.size(); index++) {
            List<MapPos> currCutterList = cutters.get(index);
            if (currCutterList.size() < 2) {
                continue;
            }
            MapPos startPos = currCutterList.get(0);
            MapPos endPos = currCutterList.get(currCutterList.size() - 1);
            // Closes an open cutter by appending its first point, which changes the caller's list.
            // Example: cutter A,B,C,D becomes A,B,C,D,A with five coordinates. A two-point open
            // cutter becomes three coordinates, and JTS createLinearRing rejects that with an
            // exception that is not caught here.
            if (startPos.getX() != endPos.getX() || startPos.getY() != endPos.getY()) {
                currCutterList.add(startPos);
            }
            Coordinate[] currCutterLine = new Coordinate[currCutterList.size()];
            for (int mapPostIndex = 0; mapPostIndex < currCutterList.size(); mapPostIndex++) {
                MapPos currPos = currCutterList.get(mapPostIndex);
                currCutterLine[mapPostIndex] = new Coordinate(currPos.getX(), currPos.getY());
            }
            LinearRing currCutterLinearRing = factory.createLinearRing(currCutterLine);
            innerRing[innerCircles.size() + index] = currCutterLinearRing;
            Polygon cutPolygon = factory.createPolygon(currCutterLinearRing);
            // Geometry.toString in JTS yields WKT, so every entry in resList is a WKT string.
            resList.add(cutPolygon.toString());
        }
        List<LinearRing> holeList = new ArrayList<>();
        for (LinearRing ring : innerRing) {
            if (ring != null) {
                holeList.add(ring);
            }
        }
        // Built only from the non-null slots, so the final polygon holds the original holes plus
        // one hole per cutter that was kept.
        Polygon shape = factory.createPolygon(linearRing, holeList.toArray(new LinearRing[0]));
        resList.add(shape.toString());
        return true;
    }

    /**
     * Splits one WKT shape with one cutter WKT and appends the pieces to result without clearing
     * it. Multipolygons recurse on each polygon part, and any other geometry type returns true
     * with nothing added. When a hole-free polygon is not split, result receives just its own WKT.
     * This is why the multi-cutter overload treats a size above one as a real cut.
     */
    public static boolean cutGeometry(String shapeWkt, String cutWkt, List<String> result) {
        if (!TextUtils.isEmpty(shapeWkt) && !TextUtils.isEmpty(cutWkt)) {
            // 被切割的图形
            Log.i("cutTest", "cutGeometry origin polygon: " + shapeWkt);
            Geometry shapeGeo = getJtsGeoFromWkt(shapeWkt);
            if (shapeGeo == null || shapeGeo.isEmpty()) {
                return false;
            }

            if (shapeGeo instanceof MultiPolygon) {
                MultiPolygon polygons = (MultiPolygon) shapeGeo;
                for (int i=0; i<polygons.getNumGeometries(); i++) {
                    Geometry subGeome = polygons.getGeometryN(i);
                    if (subGeome instanceof Polygon) {
                        List<String> subPolygonCutList = new ArrayList<>();
                        // Each part is serialised and cut on its own. The part's boolean result is
                        // ignored and only the pieces it produced are kept.
                        cutGeometry(getJtsGeoWkt(subGeome), cutWkt, subPolygonCutList);
                        if (CollectionUtil.isNotEmpty(subPolygonCutList)) {
                            result.addAll(subPolygonCutList);
                        }
                    }
                }
            } else if (shapeGeo instanceof Polygon) {
                Polygon polygon = (Polygon) shapeGeo;
                if (polygon.getNumInteriorRing() <= 0) {
                    // 无内接圆的多边形，直接切割
                    return cutGeometryWithoutHole(shapeWkt, cutWkt, result);
                } else {
                    // 有内截圆，先切割外边，再与内截圆求空间差
                    List<String> exteriGeoCut = new ArrayList<>();
                    LineString exteriRingLine = polygon.getExteriorRing();
                    Log.i("cutTest", "cutGeometry exter wkt: " + getJtsGeoWkt(exteriRingLine));
                    // Rebuilds the exterior ring as a polygon without holes so the split works on
                    // the outline only; the holes are put back by subtraction afterwards.
                    if (exteriRingLine instanceof LinearRing) {
                        Polygon exteriorRing = new Polygon((LinearRing) exteriRingLine, null, new GeometryFactory());
                        cutGeometryWithoutHole(getJtsGeoWkt(exteriorRing), cutWkt, exteriGeoCut);
                    }

                    // If the outline produced nothing, false is returned and result is left
                    // unchanged.
                    if (CollectionUtil.isEmpty(exteriGeoCut)) {
                        return false;
                    }
                    result.addAll(exteriGeoCut);

                    // 获取内接圆组成的多边形
                    List<String> interRings = new ArrayList<>();
                    for (int index = 0; index < polygon.getNumInteriorRing(); index++) {
                        List<Geometry> currInterRingCuttedList = new ArrayList<>();
                        LineString currInterRingLine = polygon.getInteriorRingN(index);
                        Log.i("cutTest", "cutGeometry inter " + index + " wkt: " + getJtsGeoWkt(currInterRingLine));
                        if (currInterRingLine instanceof LinearRing) {
                            Polygon currInteriorRing = new Polygon((LinearRing) currInterRingLine, null, new GeometryFactory());
                            interRings.add(getJtsGeoWkt(currInteriorRing));
                        }
                    }
                    if (CollectionUtil.isNotEmpty(interRings)) {
                        // Replaces each entry in result with its difference against every hole.
                        // This includes entries that were already in result before this call,
                        // because the whole list is processed.
                        getGeoWithoutInter(result, interRings);
                    }
                }
                return true;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the cutters one after another, each to every piece produced so far, so result ends
     * with the final pieces. result is cleared and seeded with shapeWkt. Example: with cutters L1
     * and L2, a square split in two by L1 becomes two halves, and L2 then splits whichever half it
     * crosses. Returns true whenever both inputs are non-empty.
     */
    public static boolean cutGeometry(String shapeWkt, List<String> cutWkts, List<String> result) {
        if (TextUtils.isEmpty(shapeWkt) || CollectionUtil.isEmpty(cutWkts)) {
            return false;
        }
        result.clear();
        result.add(shapeWkt);
        for (String cutWkt : cutWkts) {
            List<String> addedShapes = new ArrayList<>();
            List<String> cutedShapes = new ArrayList<>();
            for (String itemShape : result) {
                List<String> itemCutList = new ArrayList<>();
                cutGeometry(itemShape, cutWkt, itemCutList);
                // A single entry means the shape came back whole, so only results with two or more
                // pieces replace the shape.
                if (CollectionUtil.isNotEmpty(itemCutList) && itemCutList.size() > 1) {
                    addedShapes.addAll(itemCutList);
                    cutedShapes.add(itemShape);
                }
            }
            // Additions and removals wait until the inner loop ends, because changing result while
            // iterating it would throw ConcurrentModificationException. removeAll drops every
            // entry equal to the WKT of a cut shape.
            if (CollectionUtil.isNotEmpty(addedShapes)) {
                result.addAll(addedShapes);
            }
            if (CollectionUtil.isNotEmpty(cutedShapes)) {
                result.removeAll(cutedShapes);
            }
        }
        return true;
    }

    /**
     * 带内接圆的空间差计算
     */
    private static void getGeoWithoutInter(List<String> outPolygonWkt, List<String> interRingWktLists) {
        // Updates outPolygonWkt in place. Entry i is replaced by its difference with each hole in
        // turn, and the current WKT is reparsed at every step so earlier subtractions carry
        // forward. A difference that is empty or equal to the piece leaves the entry unchanged, so
        // a piece lying wholly inside a hole stays as it was.
        if (CollectionUtil.isEmpty(outPolygonWkt) || CollectionUtil.isEmpty(interRingWktLists)) {
            return;
        }
        for (int i = 0; i < outPolygonWkt.size(); i++) {
            for (int j = 0; j < interRingWktLists.size(); j++) {
                Geometry ori = getJtsGeoFromWkt(outPolygonWkt.get(i));
                Geometry inter = getJtsGeoFromWkt(interRingWktLists.get(j));
                if (ori != null && !ori.isEmpty() && null != inter && !inter.isEmpty()) {
                    try {
                        Geometry diff = ori.difference(inter);
                        if (diff != null && !diff.isEmpty() && !ori.equals(diff)) {
                            String diffWkt = getJtsGeoWkt(diff);
                            if (!TextUtils.isEmpty(diffWkt)) {
                                outPolygonWkt.set(i, diffWkt);
                            }
                        }
                    } catch (TopologyException e) {
                        // On a TopologyException, both shapes are buffered by 1e-12 and the
                        // difference is retried; this rebuilds their topology while changing their
                        // extent by a negligible amount. An exception from the retry is not
                        // caught.
                        Geometry diff = ori.buffer(1e-12).difference(inter.buffer(1e-12));
                        if (diff != null && !diff.isEmpty() && !ori.equals(diff)) {
                            String diffWkt = getJtsGeoWkt(diff);
                            if (!TextUtils.isEmpty(diffWkt)) {
                                outPolygonWkt.set(i, diffWkt);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits one hole-free polygon WKT with one cutter WKT into partitionGeos. The input shape is
     * added first. On a successful map-SDK split, the pieces are appended and the original is
     * removed. When the SDK split fails, the JTS intersection of shape and cutter supplies the
     * segments lying in the shape, and each segment is applied to the whole list through cut. The
     * Color arguments only style the temporary map elements.
     */
    private static boolean cutGeometryWithoutHole(String shapeWkt, String cutWkt, List<String> partitionGeos) {
        if (TextUtils.isEmpty(shapeWkt) || TextUtils.isEmpty(cutWkt)) {
            return false;
        }
        Log.i("cutTest", "cutGeometry origin polygon: " + shapeWkt);
        List<com.garralin.mobile.vectorelements.Polygon> shape = MapUtil.getPolygonFromWkt(shapeWkt, Color.RED, Color.GREEN);
        if (shape == null) return false;
        Line cut = MapUtil.getLineFromWkt(cutWkt, 0xFF0000);
        if (cut == null) return false;

        if (!partitionGeos.contains(shapeWkt)) {
            partitionGeos.add(shapeWkt);
        }

        VectorElementVector splits = new VectorElementVector();
        StringVector errors = new StringVector();
        // Only the first polygon built from the WKT is split here. For a multipolygon input, the
        // other parts are not used.
        boolean cuted = shape.get(0).split(cut, splits, errors);
        if (cuted) {
            Log.i("cutTest", "cutGeometry cuted count: " + splits.size());
            for (int index = 0; index < splits.size(); index++) {
                com.garralin.mobile.geometry.Geometry geometry = splits.get(index).getGeometry();
                if (geometry == null) {
                    continue;
                }
                String itemWkt = getGwGeoWkt(geometry);
                if (!TextUtils.isEmpty(itemWkt)) {
                    Log.i("cutTest", "cutGeometry cuted: " + itemWkt);
                    partitionGeos.add(itemWkt);
                }
            }
            // Removing the original after the pieces are added leaves only the pieces in the list.
            if (partitionGeos.contains(shapeWkt)) {
                partitionGeos.remove(shapeWkt);
            }
        } else {
            for (int index = 0; index < errors.size(); index++) {
                Log.e("cutTest", "cutGeometry error: " + errors.get(index));
            }

            Geometry originGeo = getJtsGeoFromWkt(shapeWkt);
            Geometry cutGeo = getJtsGeoFromWkt(cutWkt);
            if (originGeo == null || cutGeo == null) {
                return false;
            }
            // The intersection holds the parts of the cutter that fall on the polygon. Non-line
            // parts, such as touching points, are skipped below.
            Geometry common = originGeo.intersection(cutGeo);
            if (common == null || common.getNumGeometries() == 0 || common.isEmpty()) {
                return false;
            }
            for (int index = 0; index < common.getNumGeometries(); index++) {
                Geometry item = common.getGeometryN(index);
                if (!(item instanceof LineString)) {
                    continue;
                }
                String itemWkt = getJtsGeoWkt(item);
                // Each segment is applied to every shape currently in the list, so later segments
                // also cut pieces produced by earlier ones.
                cut(partitionGeos, itemWkt);
            }
        }
        return true;
    }

    /**
     * Replaces each shape in removeShapes that simpleCutGeometry returns a non-empty result for
     * with that result. unCutedShapes collects the shapes whose results were appended. Shapes for
     * which simpleCutGeometry returns null or an empty list stay in place.
     */
    private static void cut(List<String> removeShapes, String cutWkt) {
        if (CollectionUtil.isEmpty(removeShapes)) {
            return;
        }

        // The count is taken once at the start, so pieces appended during the pass are not cut
        // again by the same segment.
        int cutterTimes = removeShapes.size();
        List<String> unCutedShapes = new ArrayList<>();
        for (int index = 0; index < cutterTimes; index++) {
            String itemShape = removeShapes.get(index);
            // Example: the list is [A], the split of A fails and A has no holes. simpleCutGeometry
            // returns [A], the list becomes [A, A], and the removal below deletes only the first
            // A, leaving [A].
            List<String> cuted = simpleCutGeometry(itemShape, cutWkt);
            if (CollectionUtil.isNotEmpty(cuted)) {
                // 叠加切割后的子图形
                removeShapes.addAll(cuted);
                // 记录已被切割的原图形
                unCutedShapes.add(itemShape);
            }
        }
        // 移除已被切割的原图形
        if (CollectionUtil.isNotEmpty(unCutedShapes)) {
            for (String currShape : unCutedShapes) {
                // List.remove(Object) deletes only the first equal entry, so an unsplit shape that
                // was echoed back survives as its appended copy.
                removeShapes.remove(currShape);
            }
        }
    }

    /**
     * shapeWkt根据cutWkt切割，能切割时返回切割后的子wkt；不能切割且无洞时返回原wkt；参数无效时返回null
     */
    public static List<String> simpleCutGeometry(String shapeWkt, String cutWkt) {
        // Each polygon built from the WKT is split separately and the results are joined. A part
        // that cannot be split and has no holes contributes the whole input shapeWkt, not just
        // that part. A part with holes that cannot be split contributes nothing, so the returned
        // list can be empty.
        if (TextUtils.isEmpty(shapeWkt) || TextUtils.isEmpty(cutWkt)) {
            return null;
        }
        List<com.garralin.mobile.vectorelements.Polygon> shapeGeo = MapUtil.getPolygonFromWkt(shapeWkt, Color.RED, Color.GREEN);
        if (shapeGeo == null || shapeGeo.size() == 0) {
            return null;
        }
        Line cutGeo = MapUtil.getLineFromWkt(cutWkt, 0xFF0000);
        if (cutGeo == null) {
            return null;
        }

        List<String> stringList = new ArrayList<>();
        for (com.garralin.mobile.vectorelements.Polygon item : shapeGeo) {
            List<String> currPartition = new ArrayList<>();
            VectorElementVector splits = new VectorElementVector();
            StringVector errors = new StringVector();
            boolean cuted = item.split(cutGeo, splits, errors);
            if (cuted) {
                Log.i("cutTest", "cutGeometry: " + splits.size());
                for (int index = 0; index < splits.size(); index++) {
                    com.garralin.mobile.geometry.Geometry geometry = splits.get(index).getGeometry();
                    if (geometry == null) {
                        continue;
                    }
                    String itemWkt = getGwGeoWkt(geometry);
                    if (!TextUtils.isEmpty(itemWkt)) {
                        currPartition.add(itemWkt);
                    }
                }
            } else {
                MapPosVectorVector holes = item.getHoles();
                if (holes == null || holes.isEmpty()) {
                    // 添加源wkt
                    currPartition.add(shapeWkt);
                }
            }
            if (CollectionUtil.isNotEmpty(currPartition)) {
                stringList.addAll(currPartition);
            }
        }
        return stringList;
    }

    public static List<Geometry> cutGeometry(Polygon shape, LineString cutter) {
        if (shape == null || cutter == null) {
            return null;
        }

        Geometry common = shape.intersection(cutter);
        if (common == null) {
            return null;
        }

        List<Geometry> result = new ArrayList<>();
        int geoCount = common.getNumGeometries();
        for (int index = 0; index < geoCount; index++) {
            Geometry item = common.getGeometryN(index);
            if (shape.contains(item)) {
                continue;
            }

            Log.i("cutTest", "cutGeometry: " + item.getGeometryType());
            Coordinate[] item_ = item.getCoordinates();
            if (item_.length < 2) {
                continue;
            }

            Coordinate item_s = item_[0];
            Coordinate item_e = item_[item_.length - 1];
            Coordinate[] shapeCoor = shape.getCoordinates();

        }
        return result;
    }

    /**
     * Parses with the map SDK's WKT reader; null or empty text gives null.
     */
    public static com.garralin.mobile.geometry.Geometry getGwGeoFromWkt(String wkt) {
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        return new WKTGeometryReader().readGeometry(wkt);
    }

    /**
     * Converts a map-SDK polygon or line to WKT by copying its positions into a list and building
     * a JTS geometry from them; any other geometry type gives null. For polygons only the
     * positions from getPoses are used, and getWktPolygonByPos closes them by appending the first
     * position.
     */
    public static String getGwGeoWkt(com.garralin.mobile.geometry.Geometry geo) {
        if (geo == null) {
            return null;
        }
        if (geo instanceof PolygonGeometry) {
            PolygonGeometry polygonGeometry = (PolygonGeometry) geo;
            MapPosVector mapPosVector = polygonGeometry.getPoses();
            List<MapPos> mapPositions_inner = new ArrayList<>();
            for (int index = 0; index < mapPosVector.size(); index++) {
                MapPos pos = mapPosVector.get(index);
                mapPositions_inner.add(pos);
                Log.i("cutTest", "getGwGeoWkt polygon: " + pos.getX() + ", " + pos.getY());
            }
            com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(mapPositions_inner);
            if (wktPolygon == null) {
                return null;
            }
            return getJtsGeoWkt(wktPolygon);
        } else if (geo instanceof LineGeometry) {
            LineGeometry lineGeometry = (LineGeometry) geo;
            MapPosVector mapPosVector = lineGeometry.getPoses();
            List<MapPos> mapPositions_inner = new ArrayList<>();
            for (int index = 0; index < mapPosVector.size(); index++) {
                MapPos pos = mapPosVector.get(index);
                mapPositions_inner.add(pos);
            }
            LineString lineString = MapUtil.getWktLineNoCloseByPos(mapPositions_inner);
            if (lineString == null) {
                return null;
            }
            return getJtsGeoWkt(lineString);
        } else {
            return null;
        }
    }

    /**
     * Only ParseException is turned into null. Other runtime exceptions from the reader reach the
     * caller.
     */
    public static Geometry getJtsGeoFromWkt(String wkt) {
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        Geometry geometry;
        WKTReader wktReader = new WKTReader();
        try {
            geometry = wktReader.read(wkt);
        } catch (ParseException e) {
            e.printStackTrace();
            geometry = null;
        }
        return geometry;
    }

    public static String getJtsGeoWkt(Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        WKTWriter wktWriter = new WKTWriter();
        String wkt = wktWriter.write(geometry);
        return wkt;
    }

    /**
     * 经纬度转换成度分秒格式(DMS)
     */
    public static String convertLonToDMS(double num) {
        // Splits the value into whole degrees, whole minutes and fractional seconds, then writes
        // each as a numerator/denominator pair with a fixed denominator per field. Example: 116.5
        // gives du = 116, dd = 30.0, fen = 30 and miao = 0, so the string is
        // 11600000/100000,1966200/65540,0/33685504. Math.floor rounds negative input downwards, so
        // -0.5 yields -1 degree and 30 minutes.
        StringBuilder sb = new StringBuilder();
        double dd = num;
        float du = (float) Math.floor(dd);
        dd = (dd - du) * 60;
        float fen = (float) Math.floor(dd);
        float miao = (float) ((dd - fen) * 60);

        sb.append((int) (du * 100000));
        sb.append("/100000,");
        sb.append((int) (fen * 65540));
        sb.append("/65540,");
        sb.append((int) (miao * 33685504.0));
        sb.append("/33685504");
        Log.d("exiftest", "convertLonToDMS: origin:" + num + ", converted: " + sb);
        return sb.toString();
    }

    /**
     * 经纬度转换成度分秒格式(DMS)
     */
    public static String convertLatToDMS(double num) {
        // Uses the same split as convertLonToDMS but with other fixed denominators. Example: 39.75
        // gives 39 degrees, 45 minutes and 0 seconds, written as
        // 39000000/1000000,4500000/100000,0/65540.
        StringBuilder sb = new StringBuilder();
        double dd = num;
        float du = (float) Math.floor(dd);
        dd = (dd - du) * 60;
        float fen = (float) Math.floor(dd);
        float miao = (float) ((dd - fen) * 60);

        sb.append((int) (du * 1000000));
        sb.append("/1000000,");
        sb.append((int) (fen * 100000));
        sb.append("/100000,");
        sb.append((int) (miao * 65540.0));
        sb.append("/65540");
        Log.d("exiftest", "convertLatToDMS: origin:" + num + ", converted: " + sb);
        return sb.toString();
    }


    /**
     * Uses the absolute value, so the sign of the input is dropped. Location.FORMAT_SECONDS gives
     * degrees:minutes:seconds. The comma replacement lets Double.valueOf parse seconds written
     * with a locale decimal comma. Degrees and minutes are written over 1, and seconds are scaled
     * to a denominator of 100000 and truncated, so 12.5 seconds becomes 1250000/100000.
     */
    public static String convertLonLatToDMS(double input) {
        String offsetStringSaved = Location.convert(Math.abs(input), Location.FORMAT_SECONDS);
        String[] split = offsetStringSaved.split(":");
        int second = (int) (Double.valueOf(split[2].replace(',', '.')) * 100000);
        offsetStringSaved = split[0] + "/1," + split[1] + "/1," + second + "/100000";
        return offsetStringSaved;
    }

    /**
     * Stores latitude and longitude as integer microdegrees. The cast truncates toward zero, so
     * 39.9999999 becomes 39999999.
     */
    public static GeoPoint getGeoPoint(double lat, double lng) {
        GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
        return geoPoint;
    }

    // =============================
    // wkt 格式转换
    // =============================
    public static String getWktFromMapPosList(List<MapPos> mapPosList) {
        // Four or more positions become a polygon, and exactly one becomes a point. Empty lists,
        // lists of two or three positions, and polygons that JTS fails to build all give null.
        if (mapPosList == null) {
            return null;
        }
        if (mapPosList.size() >= 4) {
            // 封闭的多变形
            com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(mapPosList);
            if (wktPolygon == null) {
                return null;
            }
            return getJtsGeoWkt(wktPolygon);
        } else if (mapPosList.size() == 1) {
            Point wktPoint = getWktPointByPos(mapPosList.get(0));
            if (wktPoint == null) {
                return null;
            }
            return getJtsGeoWkt(wktPoint);
        } else {
            return null;
        }
    }

    /**
     * 获取经纬度点集合
     * @param innerCircles 内接圆点集合
     */
    public static void getPosList(Geometry geom, List<MapPos> out_mapPositions, List<List<MapPos>> innerCircles) {
        // Clears both outputs, then fills out_mapPositions with the exterior ring and innerCircles
        // with one list per hole. A null geometry returns before clearing, leaving the outputs
        // untouched. For any type other than Polygon or MultiPolygon, every coordinate goes into
        // out_mapPositions. JTS ring coordinates keep their repeated closing point.
        if (geom == null) {
            return;
        }
        out_mapPositions.clear();
        innerCircles.clear();
        String geometryTypeName = geom.getGeometryType();
        if (geometryTypeName.equalsIgnoreCase("Polygon")) {
            com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geom;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate p = coordinates[i];
                out_mapPositions.add(new MapPos(p.x, p.y));
            }
            // 解析内接圈
            for (int index = 0; index < polygon.getNumInteriorRing(); index++) {
                List<MapPos> innerCircle = new ArrayList<>();
                Coordinate[] innerCoordinates = polygon.getInteriorRingN(index).getCoordinates();
                for (int i = 0; i < innerCoordinates.length; i++) {
                    Coordinate p = innerCoordinates[i];
                    innerCircle.add(new MapPos(p.x, p.y));
                }
                if (innerCircle.size() > 0) {
                    innerCircles.add(innerCircle);
                }
            }
        } else if (geometryTypeName.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geom;
            // 只取第一个子对象
            if (multiPolygon.getNumGeometries() > 0) {
                Geometry geometry = multiPolygon.getGeometryN(0);
                // The recursive call clears the outputs again, which has no effect since nothing
                // has been added yet.
                getPosList(geometry, out_mapPositions, innerCircles);
            }
        } else {
            Coordinate[] coordinates = geom.getCoordinates();
            if (coordinates != null) {
                for (int i = 0; i < coordinates.length; i++) {
                    Coordinate p = coordinates[i];
                    out_mapPositions.add(new MapPos(p.x, p.y));
                }
            }
        }
    }

    /**
     * 获取经纬度点集合
     */
    public static void getPosList(Geometry geom, Map<List<MapPos>, List<List<MapPos>>> out_mapPositions) {
        // Adds one entry per polygon, keyed by its exterior positions, with its hole lists as the
        // value; a MultiPolygon adds one entry per part. The map is not cleared first. List keys
        // compare by their elements, so two parts with identical exterior positions share a key,
        // and the later part's holes replace the earlier ones.
        if (geom == null) {
            return;
        }
        if (out_mapPositions == null) {
            return;
        }
        String geometryTypeName = geom.getGeometryType();
        if (geometryTypeName.equalsIgnoreCase("Polygon")) {
            List<MapPos> out_mapList = new ArrayList<>();
            List<List<MapPos>> inner_mapList = new ArrayList<>();
            com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geom;
            Coordinate[] coordinates = polygon.getExteriorRing().getCoordinates();
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate p = coordinates[i];
                out_mapList.add(new MapPos(p.x, p.y));
            }
            // 解析内接圈
            for (int index = 0; index < polygon.getNumInteriorRing(); index++) {
                List<MapPos> innerCircle = new ArrayList<>();
                Coordinate[] innerCoordinates = polygon.getInteriorRingN(index).getCoordinates();
                for (int i = 0; i < innerCoordinates.length; i++) {
                    Coordinate p = innerCoordinates[i];
                    innerCircle.add(new MapPos(p.x, p.y));
                }
                if (innerCircle.size() > 0) {
                    inner_mapList.add(innerCircle);
                }
            }
            out_mapPositions.put(out_mapList, inner_mapList);
        } else if (geometryTypeName.equalsIgnoreCase("MultiPolygon")) {
            MultiPolygon multiPolygon = (MultiPolygon) geom;
            // 将多对象拆分为单个对象添加到集合中
            for (int index = 0; index < multiPolygon.getNumGeometries(); index++) {
                Geometry geometry = multiPolygon.getGeometryN(index);
                getPosList(geometry, out_mapPositions);
            }
        } else {
            // Non-polygon geometries are stored with all their coordinates as the key and an empty
            // hole list as the value.
            List<MapPos> out_mapList = new ArrayList<>();
            List<List<MapPos>> inner_mapList = new ArrayList<>();
            Coordinate[] coordinates = geom.getCoordinates();
            if (coordinates != null) {
                for (int i = 0; i < coordinates.length; i++) {
                    Coordinate p = coordinates[i];
                    out_mapList.add(new MapPos(p.x, p.y));
                }
            }
            out_mapPositions.put(out_mapList, inner_mapList);
        }
    }

    /**
     * Always appends a copy of the first position as the closing point. Three positions A,B,C
     * become A,B,C,A, the smallest ring JTS accepts, while an already closed A,B,C,A becomes
     * A,B,C,A,A. Failures from ring or polygon creation are logged and give null.
     */
    private static com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> mapPositions) {
        Coordinate[] coordinates = new Coordinate[mapPositions.size()+1];
        for (int i = 0; i < mapPositions.size(); i++) {
            coordinates[i] = new Coordinate(mapPositions.get(i).getX(), mapPositions.get(i).getY());
        }
        coordinates[mapPositions.size()] = coordinates[0];
        GeometryFactory gf = new GeometryFactory();
        try {
            LinearRing linearRing = gf.createLinearRing(coordinates);
            com.vividsolutions.jts.geom.Polygon polygon = gf.createPolygon(linearRing, null);
            return polygon;
        } catch (Exception e) {
            Log.d("GeometryUtil", "getWktPolygonByPos: " + e.getMessage());
            return null;
        }
    }

    private static Point getWktPointByPos(MapPos mapPosition) {
        Coordinate coordinate = new Coordinate(mapPosition.getX(), mapPosition.getY());
        GeometryFactory gf = new GeometryFactory();
        Point point = gf.createPoint(coordinate);
        return point;
    }

    /**
     * Reads WKT with JTS and writes it with a default WKBWriter. ParseException and
     * IllegalArgumentException both give null.
     */
    public static byte[] getWkbFromWkt(String wkt) {
        if (TextUtils.isEmpty(wkt)) {
            return null;
        }
        WKTReader wktReader = new WKTReader();
        Geometry geometry;
        try {
            geometry = wktReader.read(wkt);
            WKBWriter wkbWriter = new WKBWriter();
            byte[] wkb = wkbWriter.write(geometry);
            return wkb;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses getWkbFromWkt. Null or zero-length input returns null before any parsing.
     */
    public static String getWktFromWkb(byte[] wkb) {
        if (wkb == null || wkb.length == 0) {
            return null;
        }
        Geometry geometry;
        WKBReader wkbReader = new WKBReader();
        try {
            geometry = wkbReader.read(wkb);
            WKTWriter wktWriter = new WKTWriter();
            String wkt = wktWriter.write(geometry);
            return wkt;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 去除wkt前的 SRID=xxx; 坐标系描述
     */
    public static String wktShapeReplaceSRID(String wktSource) {
        // The SRID prefix check ignores case. Example: SRID=4326;POINT(1 2) returns POINT(1 2).
        // Only the text between the first and second semicolons is returned, and input without the
        // prefix comes back unchanged.
        if (!TextUtils.isEmpty(wktSource)) {
            if (wktSource.contains(";") && wktSource.toUpperCase().startsWith("SRID=")) {
                String[] split = wktSource.split(";");
                return split[1];
            }
        }

        return wktSource;
    }
}
