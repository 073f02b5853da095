package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import map.tools.TapDetector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Map tool for adjusting plot outlines. It works on two sets of vertices: the sketch in progress
 * (m_pointList and m_points) and the saved parts in polygons. Only one adjust mode is active at a
 * time, shown by which toolbar image is selected.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    private PointStyle selectPointStyle;
    private PolygonStyle selPolygonStyle;
    private PointStyle lastPointStyle;

    private ImageView iv_map_pan;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_rotate_whole;
    private ImageView iv_adjust_whole;
    private ImageView iv_input_coord_group;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private View moveView;

    private TapDetector mNewPolygonOverlay = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerPolygon = null;

    /**
     * Keyed by polygon id. This is the same string the map elements carry as "key_polygon_id"
     * metadata, so a clicked element can be matched back to its entry.
     */
    Map<String, GWMultiPolygon> polygons;
    /**
     * 控制节点
     */
    ArrayList<MapPos> m_pointList = null;//地块点集合
    /**
     * Runs parallel to m_pointList: the marker at index i is drawn for the position at index i, so
     * both lists must grow and shrink together.
     */
    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;//默认的地块面
    private Point selectPoint;
    /**
     * 选中的点
     */
    private MapPos selectMapPos;
    /**
     * 选中的面
     */
    private Polygon selectPolygon;
    /**
     * 图斑上选中点的索引
     */
    private int selectPosIndex = -1;
    /**
     * 选中点所在的多边形id
     */
    String polygonKey;
    private ConfigTaskTuban configTaskTuban;
    private boolean isShape1;
    /**
     * Tags that tell which list selectPosIndex refers to. DEFAULT means it refers to neither.
     */
    static int POINT_IN_POINTLIST = 112;
    static int POINT_IN_POLYGONS = 111;
    /**
     * DEFAULT is static, so it is already set when this instance field reads it, even though it is
     * declared further down.
     */
    int POINTIN = DEFAULT;
    static private int DEFAULT = 113;

    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;

    Map<String,String> tuBanKeyValue = new HashMap<String, String>();

    //调整点位
    private void adjustPoint() {
        if (iv_adjust_point.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        // Loads only when nothing is on the map, so an existing sketch or saved parts are never
        // overwritten.
        if (polygons == null || polygons.size() == 0) {
            if(m_pointList.size() == 0){
                String shape = null;
                boolean shapeGFlag = false;
                // In GCJ-02 mode the first "f_shape_g" field wins and ends the search, even if its
                // value is null. A non-empty value is already in GCJ-02 and is used as is.
                // Otherwise the stored f_shape or f_shape1 is treated as WGS-84 and converted
                // below.
                if(mApp.is_gcj02){
                    for (TaskField field:configTaskTuban.getTaskFields()) {
                        if("f_shape_g".equals(field.f_fieldname)){
                            if(field.getValue() != null){
                                shape = (String) field.getValue();
                            }
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(shape)){
                        shapeGFlag = true;
                    }else if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else{
                        shape = tuBanKeyValue.get("f_shape");
                    }

                }else{
                    if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else {
                        shape = tuBanKeyValue.get("f_shape");
                    }
                }
                // Leaving here shows the toast and keeps the mode unchanged, so no button gets
                // selected.
                if(TextUtils.isEmpty(shape)){
                    ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    return;
                }

                // The stored shape is WKT. It goes through WKB so the JTS reader can parse it, and
                // a parse failure aborts before the mode changes.
                byte[] wkbin = GeometryUtil.getWkbFromWkt(shape);
                Geometry geo = null;
                WKBReader wkbReader = new WKBReader();
                try
                {
                    geo = wkbReader.read(wkbin);
                } catch (Exception localException1) {
                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + localException1.toString());
                    return;
                }

                String geoType = geo.getGeometryType();
                if (geoType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pnts = null;
                    ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(geo);
                    if(pntGPS84 != null && pntGPS84.size() > 0){
                        // Converts only when the shape did not come from f_shape_g. Converting it
                        // again would shift a GCJ-02 shape a second time.
                        if(mApp.is_gcj02 && !shapeGFlag){
                            pnts = new ArrayList<>();
                            for (GeoPoint p:pntGPS84) {
                                pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                            }
                        }else{
                            pnts = pntGPS84;
                        }
                    }
                    if(pnts!= null && pnts.size()>0){
                        // Stops one short of the end because a JTS polygon ring is closed: its
                        // last coordinate repeats the first. Feeding it in would add a duplicate
                        // vertex.
                        for (int p = 0; p < pnts.size()-1; p++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                        }
                    }
                } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon multiPolygon = (MultiPolygon) geo;
                    int count = multiPolygon.getNumGeometries();

                    for(int i=0; i<count; i++){
                        ArrayList<GeoPoint> pnts = null;
                        Geometry _geo = multiPolygon.getGeometryN(i);
                        ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(_geo);
                        if(pntGPS84 != null && pntGPS84.size() > 0){
                            if(mApp.is_gcj02 && !shapeGFlag){
                                pnts = new ArrayList<>();
                                for (GeoPoint p:pntGPS84) {
                                    pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                                }
                            }else{
                                pnts = pntGPS84;
                            }
                        }
                        if(pnts!= null && pnts.size()>0){
                            for (int p = 0; p < pnts.size()-1; p++) {
                                clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                            }
                            // Each part is saved before the next part's vertices are fed in, so
                            // the parts stay separate. The single Polygon branch saves nothing.
                            savePolygon();
                        }
                    }
                }
            }
        }

        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(true);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        moveView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo)
            {
                VectorElement element = elementClickInfo.getVectorElement();
                if (element instanceof Point) {
                    // Before taking the new selection, the previously selected marker gets its
                    // normal look back. The last vertex of a list uses lastPointStyle, so the end
                    // of the ring stays marked.
                    if(POINTIN == POINT_IN_POINTLIST){
                        if(selectPosIndex != -1){
                            if(m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            }else {
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    }else if(POINTIN == POINT_IN_POLYGONS){
                        if(polygons != null && polygons.size() > 0){
                            GWMultiPolygon geoPolygon = polygons.get(polygonKey);
                            if(selectPosIndex != -1){
                                if(geoPolygon.getPoints().size() > 0 && selectPosIndex == geoPolygon.getPoints().size() - 1) {
                                    geoPolygon.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                }else {
                                    geoPolygon.getPoints().get(selectPosIndex).setStyle(pointStyle);
                                }
                            }
                        }
                    }
                    // Reset so that a click matching neither list leaves no list tag set.
                    POINTIN =  DEFAULT;
                    Point p = (Point) element;
                    String polygonId = p.getMetaDataElement("key_polygon_id").getString();
                    long pointIndex = p.getMetaDataElement("key_point_index").getLong();
                    // A non-empty polygon id that exists in polygons means the point belongs to a
                    // saved part. Otherwise the index is checked against the sketch bounds before
                    // use.
                    if (!android.text.TextUtils.isEmpty(polygonId) && polygons != null && polygons.containsKey(polygonId)) { //单选的点
                        POINTIN = POINT_IN_POLYGONS;
                        polygonKey = polygonId;
                        // The index is stored as a long in the metadata and narrowed here. Vertex
                        // counts stay far below the int range.
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        selectPoint = polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    } else if (pointIndex >= 0 && pointIndex < m_pointList.size()) {
                        POINTIN = POINT_IN_POINTLIST;
                        polygonKey = null;
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = m_pointList.get(selectPosIndex);
                        selectPoint = m_points.get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    }
                }
                // Dragging a vertex is allowed only once an index, a position and a marker are all
                // known.
                if(selectPosIndex != -1 && selectMapPos != null && selectPoint != null){
                    canPanPoint = true;
                }
                return super.onVectorElementClicked(elementClickInfo);
            }
        });
        mNewPolygonOverlay.setClickEnabled(false);
    }

    //调整整体
    private void adjustWhole() {
        if (iv_adjust_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if (polygons == null || polygons.size() == 0) {
            if(m_pointList.size() == 0){
                String shape = null;
                boolean shapeGFlag = false;
                if(mApp.is_gcj02){
                    for (TaskField field:configTaskTuban.getTaskFields()) {
                        if("f_shape_g".equals(field.f_fieldname)){
                            if(field.getValue() != null){
                                shape = (String) field.getValue();
                            }
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(shape)){
                        shapeGFlag = true;
                    }else if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else{
                        shape = tuBanKeyValue.get("f_shape");
                    }

                }else{
                    if(isShape1){
                        shape = tuBanKeyValue.get("f_shape1");
                    }else {
                        shape = tuBanKeyValue.get("f_shape");
                    }
                }
                if(TextUtils.isEmpty(shape)){
                    ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    return;
                }

                byte[] wkbin = GeometryUtil.getWkbFromWkt(shape);
                Geometry geo = null;
                WKBReader wkbReader = new WKBReader();
                try
                {
                    geo = wkbReader.read(wkbin);
                } catch (Exception localException1) {
                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + localException1.toString());
                    return;
                }

                String geoType = geo.getGeometryType();
                if (geoType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pnts = null;
                    ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(geo);
                    if(pntGPS84 != null && pntGPS84.size() > 0){
                        if(mApp.is_gcj02 && !shapeGFlag){
                            pnts = new ArrayList<>();
                            for (GeoPoint p:pntGPS84) {
                                pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                            }
                        }else{
                            pnts = pntGPS84;
                        }
                    }
                    if(pnts!= null && pnts.size()>0){
                        for (int p = 0; p < pnts.size()-1; p++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                        }
                    }
                } else if (geoType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon multiPolygon = (MultiPolygon) geo;
                    int count = multiPolygon.getNumGeometries();

                    for(int i=0; i<count; i++){
                        ArrayList<GeoPoint> pnts = null;
                        Geometry _geo = multiPolygon.getGeometryN(i);
                        ArrayList<GeoPoint> pntGPS84 = MapUtil.getGeoPointList(_geo);
                        if(pntGPS84 != null && pntGPS84.size() > 0){
                            if(mApp.is_gcj02 && !shapeGFlag){
                                pnts = new ArrayList<>();
                                for (GeoPoint p:pntGPS84) {
                                    pnts.add(GCJ02Util.gps84ToGcj02Geo(p));
                                }
                            }else{
                                pnts = pntGPS84;
                            }
                        }
                        if(pnts!= null && pnts.size()>0){
                            for (int p = 0; p < pnts.size()-1; p++) {
                                clickMap(PubDef.GeoPointToMapPos84(pnts.get(p)), false);
                            }
                            savePolygon();
                        }
                    }
                }
            }
            // Checked again after loading, because the load can produce too few points.
            if (polygons == null || polygons.size() == 0) {
                if(m_pointList == null || m_pointList.size() == 0){
                    ToastUtil.showMsg(mContext, "请先勾绘");
                    return;
                }else if(m_pointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "没有面");
                    return;
                }
            }

        }

        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(true);
        iv_rotate_whole.setSelected(false);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
                VectorElement element = elementClickInfo.getVectorElement();
                Variant polygonKeyV = element.getMetaDataElement("key_polygon_id");
                if(polygonKeyV != null){
                    String tempPolygonKey = polygonKeyV.getString();
                    if(!TextUtils.isEmpty(tempPolygonKey)){
                        // The sketch polygon is checked first, since its id need not appear in
                        // polygons.
                        if(m_polygon != null && m_polygon.getMetaDataElement("key_polygon_id").getString().equals(tempPolygonKey)){
                            polygonKey = tempPolygonKey;
                            if(selectPolygon != null){
                                selectPolygon.setStyle(polygonStyle);
                            }
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        }else if(polygons != null && polygons.get(tempPolygonKey) != null){
                            polygonKey = tempPolygonKey;
                            if(selectPolygon != null){
                                selectPolygon.setStyle(polygonStyle);
                            }
                            selectPolygon = polygons.get(tempPolygonKey).getPolygon();
                            selectPolygon.setStyle(selPolygonStyle);
                        }else{
                            selectPolygon = null;
                        }
                        canPanWhole = true;
                        return true;

                    }
                }
                selectPolygon = null;
                polygonKey = null;

                return super.onVectorElementClicked(elementClickInfo);
            }
        });
        mNewPolygonOverlay.setClickEnabled(false);
    }


    /**
     * Gives the final sketch vertex the normal style. This works only when both the marker list
     * and the position list hold points, and the index is taken from m_points.
     */
    private void  changeLastPointToNormal(){
        if(m_points != null && m_points.size() > 0){
            if(m_pointList != null && m_pointList.size() > 0){
                int lastPointIndex = m_points.size() - 1;
                m_points.get(lastPointIndex).setStyle(pointStyle);
            }
        }
    }

    /**
     * Gives the final sketch vertex the end-of-ring style again. It has the same guards as
     * changeLastPointToNormal.
     */
    private void  changeNormalPointToLast(){
        if(m_points != null && m_points.size() > 0){
            if(m_pointList != null && m_pointList.size() > 0){
                int lastPointIndex = m_points.size() - 1;
                m_points.get(lastPointIndex).setStyle(lastPointStyle);
            }
        }
    }
}
