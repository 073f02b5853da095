package com.garralin.cloudquery_leader.app;

import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import java.util.List;

/**
 * A polygon drawn on the map: its id and shape type, its vertices, and every map element drawn
 * for it (the polygon, its edges, edge length and angle labels, vertex points, area label and
 * delete marker), so that all of them can be found and removed together. The WKT polygon is
 * built once from the vertices.
 */
public class GWMultiPolygon {
    private final String uuid;
    private int shapeType;
    private final Polygon polygon;
    private final List<Line> lines;
    private final List<Text> distTexts;
    private final List<Text> angleTexts;
    private final List<Point> points;
    private final Text areaTx;
    private final List<MapPos> posList;
    private final Marker delelteMarker;
    private final com.vividsolutions.jts.geom.Polygon wktPolygon;

    public GWMultiPolygon(String uuid, int shapeType, Polygon polygon, List<Line> lines, List<Text> distTexts,
                          List<Text> angleTexts, List<Point> points, Text areaTx, List<MapPos> posList,
                          Marker delelteMarker) {
        this.uuid = uuid;
        this.shapeType = shapeType;
        this.polygon = polygon;
        this.lines = lines;
        this.distTexts = distTexts;
        this.angleTexts = angleTexts;
        this.points = points;
        this.areaTx = areaTx;
        this.posList = posList;
        this.delelteMarker = delelteMarker;
        this.wktPolygon = MapUtil.getWktPolygonByPos(posList);
    }

    public String getUuid() {
        return uuid;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public List<Line> getLines() {
        return lines;
    }

    public List<Text> getDistTexts() {
        return distTexts;
    }

    public List<Text> getAngleTexts() {
        return angleTexts;
    }

    public List<Point> getPoints() {
        return points;
    }

    public Text getAreaTx() {
        return areaTx;
    }

    public List<MapPos> getPosList() {
        return posList;
    }

    public Marker getDelelteMarker() {
        return delelteMarker;
    }

    public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
        return wktPolygon;
    }
}
