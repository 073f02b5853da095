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
import com.garralin.mobile.layers.VectorLayer;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import map.tools.TapDetector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds angle and length adjustment modes for a plot. When nothing is drawn yet, each mode first
 * loads the plot's stored shape as editable vertices.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr{


    private ConfigTaskTuban configTaskTuban;
    /**
     * Chooses which WGS84 shape key is read from tuBanKeyValue: "f_shape1" when true, otherwise
     * "f_shape".
     */
    private boolean isShape1;


    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView iv_map_pan, iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole,iv_input_coord_group;


    private TapDetector mNewPolygonOverlay = null;
    public VectorLayer m_layerLine = null;
    Map<String, GWMultiPolygon> polygons;
    ArrayList<MapPos> m_pointList = null;
    private boolean canPanMap = false;

    /**
     * Shape WKT looked up by field name when no GCJ-02 shape is used.
     */
    Map<String,String> tuBanKeyValue=new HashMap<>();

    /**
     * Angle mode needs at least three vertices, since an angle is formed by a vertex and its two
     * neighbours. Pressing the selected button again leaves the mode, and switching from another
     * adjust mode quits that one first.
     */
    private void adjustAngle(){
        if (iv_adjust_angle.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }

        //尚无图形时，从图斑的图形字段加载到m_pointList
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {

            // When the app works in GCJ-02, the stored "f_shape_g" value wins. Otherwise the WGS84
            // shape is read and converted below. Loading only runs when nothing has been drawn, so
            // existing edits are kept.
            String f_shape = null;

            if(mApp.is_gcj02){
                List<TaskField> fieldList=configTaskTuban.getTaskFields();
                for(TaskField field:fieldList){
                    if("f_shape_g".equals(field.f_fieldname)){
                        if(field.getValue()!=null){
                            f_shape=(String)field.getValue();
                        }
                        break;
                    }
                }
            }

            // Stays true only when "f_shape_g" supplied the shape, which then needs no conversion.
            boolean isGcj=true;
            if(TextUtils.isEmpty(f_shape)) {
                isGcj=false;
                if(isShape1){//使用84只能使用f_shape1
                    f_shape = tuBanKeyValue.get("f_shape1");
                }else{
                    f_shape = tuBanKeyValue.get("f_shape");
                }
            }
            // An empty shape stops here, before any mode state changes.
            if (TextUtils.isEmpty(f_shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            byte[] bytes = GeometryUtil.getWkbFromWkt(f_shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            // Geometry types other than Polygon and MultiPolygon load nothing and end at the
            // vertex-count check below.
            String source = geometry.getGeometryType();
            if (source.equalsIgnoreCase("Polygon")) {

                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);

                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02&& !isGcj) {
                        ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                        for (GeoPoint point : points) {
                            gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        points = gcjPoints;
                    }
                }

            if (points != null && points.size() > 0) {//添加绘制持久化多边形

                // Stops one short because a polygon ring repeats its first coordinate at the end.
                // A square's ring has 5 coordinates and feeds 4 vertices.
                for (int i = 0; i < points.size()-1; i++) {
                    MapPos pos = PubDef.GeoPointToMapPos84(points.get(i));
                    clickMap(pos, false);
                }
            }
        }else if(source.equalsIgnoreCase("MultiPolygon")){
            MultiPolygon multiPolygon = (MultiPolygon) geometry;
            int num = multiPolygon.getNumGeometries();
            for (int i = 0; i < num; i++) {
                Geometry geometryn = multiPolygon.getGeometryN(i);
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometryn);
                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02&& !isGcj) {
                        ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                        for (GeoPoint point : points) {
                            gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        points = gcjPoints;
                    }
                }
                if (points != null && points.size() > 0) {//添加绘制持久化多边形

                    for (int j = 0; j < points.size()-1; j++) {
                        MapPos pos = PubDef.GeoPointToMapPos84(points.get(j));
                        clickMap(pos, false);
                    }
                    // Each part is passed to savePolygon before the next part's vertices are
                    // clicked. The single Polygon branch leaves its vertices in m_pointList
                    // without saving.
                    savePolygon();
                }
            }
        }
        }
        // With saved polygons the count is not checked. Otherwise an angle needs 3 pending
        // vertices.
        if((polygons == null || polygons.size() == 0) && (m_pointList == null || m_pointList.size() < 3)){
            ToastUtil.showMsg(mContext,"无可调整的角度");
            return;
        }

        // Panning stays off while this mode is active, and element events on m_layerLine go to
        // TextClickListener.
        canPanMap = false;//禁止地图漫游
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(true);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        m_layerLine.setVectorElementEventListener(new TextClickListener(ConfigZjdCompPlotAreaMgr.this));
        mNewPolygonOverlay.setClickEnabled(false);//禁止绘制多边形
    }

    /**
     * Same loading flow as adjustAngle, but only two vertices are needed, since one segment is
     * enough to change a length.
     */
    private void adjustLen(){
        if (iv_adjust_len.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }

        //尚无图形时，从图斑的图形字段加载到m_pointList
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String f_shape = null;

            if(mApp.is_gcj02){
                List<TaskField> fieldList=configTaskTuban.getTaskFields();
                for(TaskField field:fieldList){
                    if("f_shape_g".equals(field.f_fieldname)){
                        if(field.getValue()!=null){
                            f_shape=(String)field.getValue();
                        }
                        break;
                    }
                }
            }

            boolean isGcj=true;
            if(TextUtils.isEmpty(f_shape)) {
                isGcj=false;
                if(isShape1){//使用84只能使用f_shape1
                    f_shape = tuBanKeyValue.get("f_shape1");
                }else{
                    f_shape = tuBanKeyValue.get("f_shape");
                }
            }

            if (TextUtils.isEmpty(f_shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            byte[] bytes = GeometryUtil.getWkbFromWkt(f_shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String source = geometry.getGeometryType();
            if (source.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);

                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02&& !isGcj) {
                        ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                        for (GeoPoint point : points) {
                            gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                        }
                        points = gcjPoints;
                    }
                }

                if (points != null && points.size() > 0) {//添加绘制持久化多边形

                    for (int i = 0; i < points.size() - 1; i++) {
                        MapPos pos = PubDef.GeoPointToMapPos84(points.get(i));
                        clickMap(pos, false);
                    }
                }
            }else if(source.equalsIgnoreCase("MultiPolygon")){
                MultiPolygon multiPolygon = (MultiPolygon) geometry;
                int num = multiPolygon.getNumGeometries();
                for (int i = 0; i < num; i++) {
                    Geometry geometryn = multiPolygon.getGeometryN(i);
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometryn);
                    if (points != null && points.size() > 0) {
                        if (mApp.is_gcj02&& !isGcj) {
                            ArrayList<GeoPoint> gcjPoints = new ArrayList<>();
                            for (GeoPoint point : points) {
                                gcjPoints.add(GCJ02Util.gps84ToGcj02Geo(point));
                            }
                            points = gcjPoints;
                        }
                    }
                    if (points != null && points.size() > 0) {//添加绘制持久化多边形

                        // Skips the repeated closing coordinate of each part's ring, as in the
                        // single-polygon case.
                        for (int j = 0; j < points.size() - 1; j++) {
                            MapPos pos = PubDef.GeoPointToMapPos84(points.get(j));
                            clickMap(pos, false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        // One segment needs 2 pending vertices when no polygon is saved.
        if ((polygons == null || polygons.size() == 0) && (m_pointList == null || m_pointList.size() < 2)){
            ToastUtil.showMsg(mContext,"无可调整的线段");
            return;
        }

        canPanMap = false;//禁止地图漫游
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(true);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // Element events on m_layerLine go to LineClickListener in this mode.
        m_layerLine.setVectorElementEventListener(new LineClickListener(ConfigZjdCompPlotAreaMgr.this));
        mNewPolygonOverlay.setClickEnabled(false);//禁止绘制多边形
    }
}
