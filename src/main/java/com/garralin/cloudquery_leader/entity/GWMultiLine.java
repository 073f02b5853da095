/*
 * Bundles one drawn multi-segment line on the map. It holds the vertex positions, the map elements
 * drawn for the line (control points, segment lines, distance labels and a delete marker), a uuid,
 * and a JTS LineString built from the positions. All state is set once in the constructor and
 * exposed only through getters, so nothing later updates the parts together.
 */
package com.garralin.cloudquery_leader.entity;

import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：一条多段线
 */
public class GWMultiLine {
    private Marker delelteMarker;//删除点
    private List<Point> pointList;//控制点
    private List<Text> distTextList;//距离标注
    private List<Line> subLineList;//现状配置线 分段线
    private List<MapPos> posList;//已执行动作map点
    private List<Double> posListX;//已执行动作map点x值
    private List<Double> posListY;//已执行动作map点y值
    private String uuid;//多段线唯一标识
    private LineString wktLine;//多段线对应wkt

    /**
     * Keeps the passed lists by reference, then copies each position's X and Y into two new
     * parallel lists. A null posList throws NullPointerException in the loop.
     */
    public GWMultiLine(String uuid, List<MapPos> posList, List<Point> pointList, List<Line> subLineList,
                       List<Text> distTextList, Marker delelteMarker) {
        this.posListX = new ArrayList<>();
        this.posListY = new ArrayList<>();
        this.uuid = uuid;
        this.posList = posList;
        this.pointList = pointList;
        this.subLineList = subLineList;
        this.distTextList = distTextList;
        this.delelteMarker = delelteMarker;
        for (MapPos mapPos : posList) {
            this.posListX.add(mapPos.getX());
            this.posListY.add(mapPos.getY());
        }
        // Built once from posList. Later changes to that shared list rebuild neither wktLine nor
        // the X/Y lists.
        this.wktLine = MapUtil.getWktLineCloseByPos(posList);
    }

    public Marker getDelelteMarker() {
        return delelteMarker;
    }

    public List<Text> getDistTextList() {
        return distTextList;
    }

    public List<Point> getPointList() {
        return pointList;
    }

    public List<MapPos> getPosList() {
        return posList;
    }

    public List<Double> getPosListX() {
        return posListX;
    }

    public List<Double> getPosListY() {
        return posListY;
    }

    public List<Line> getSubLineList() {
        return subLineList;
    }

    public String getUuid() {
        return uuid;
    }

    public LineString getWktLine() {
        return wktLine;
    }
}
