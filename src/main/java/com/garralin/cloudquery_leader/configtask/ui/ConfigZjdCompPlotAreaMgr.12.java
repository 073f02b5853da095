package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import map.tools.TapDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Drawing manager for composite plots: several polygons can be committed to `polygons` and then
 * saved together as one Polygon or MultiPolygon.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    private boolean canPanMap = false; // false 点添加模式 true 地图平移模式


    private ImageView iv_map_pan;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_input_coord_group;
    private View rotateView;

    private View plotAreaTip2;
    private CardView plotAreaTip;

    /**
     * 手势检测叠加层
     */
    private TapDetector mNewPolygonOverlay = null;

    /**
     * 各多边形间顶点连线图层
     */
    public LocalVectorDataSource m_vdsLine = null;
    /**
     * 显示所有的多边形
     */
    private LocalVectorDataSource m_vdsPolygon = null;


    private Polygon m_polygon = null;
    private Projection m_proj;

    ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null; //点序号

    /**
     * 用于显示绘制的地块面积
     */
    private Text m_text_area = null;
    /**
     * 各多边形角度的文本
     */
    ArrayList<Text> m_texts_angle = null;

    /**
     * 各多边形角点标记
     */
    private ArrayList<Point> m_points = null;

    /**
     * 已保存多边形的样式
     */
    private PolygonStyle polygonStyle;

    /**
     * 已画点为一组, 将一个多边形的坐标整个存放
     */
    ArrayList<MapPos> m_pointList = null;

    /**
     * 进入整体旋转模式，尚未勾绘时先从已保存的图形加载顶点
     */
    private void rotateWhole() {
        // Pressing the rotate button again while it is active leaves rotation mode.
        if (iv_rotate_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        // A saved shape is loaded only when nothing is drawn and nothing is committed, so existing
        // work is never overwritten.
        if ((polygons == null || polygons.size() ==0) &&  m_pointList.size() == 0) {
            String wktStr = null;
            boolean gcjRead = false;

            // In GCJ-02 mode, `f_shape_g` is preferred because it is already in map coordinates.
            // `gcjRead` records whether it was used; if it was empty, the WGS84 field is used and
            // must be converted below.
            if (mApp.is_gcj02) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(taskField.f_fieldname)) {
                        if (taskField.getValue() != null) {
                            wktStr = (String) taskField.getValue();
                        }
                        break;
                    }
                }
                gcjRead = true;
                if (TextUtils.isEmpty(wktStr)) {
                    gcjRead = false;
                    if (isShape1) {
                        wktStr = tuBanKeyValue.get("f_shape1");
                    } else {
                        wktStr = tuBanKeyValue.get("f_shape");
                    }
                }
            }else{
                if (isShape1) {
                    wktStr = tuBanKeyValue.get("f_shape1");
                } else {
                    wktStr = tuBanKeyValue.get("f_shape");
                }
            }

            if (TextUtils.isEmpty(wktStr)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            byte[] wkb = GeometryUtil.getWkbFromWkt(wktStr);

            WKBReader reader = new WKBReader();
            Geometry geo = null;
            try {
                geo = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！"+e.toString());
                return;
            }
            String geotype = geo.getGeometryType();

            if (geotype.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> ptlst = MapUtil.getGeoPointList(geo);
                ArrayList<GeoPoint> ptlstGcj02 = new ArrayList<>();
                if(ptlst != null && ptlst.size() > 0){
                    if(mApp.is_gcj02 && !gcjRead)
                    {
                        for(GeoPoint ptt : ptlst)
                        {
                            ptlstGcj02.add( GCJ02Util.gps84ToGcj02Geo(ptt));
                        }
                    }
                    else
                    {
                        ptlstGcj02 = ptlst;
                    }
                }

                if (ptlstGcj02 != null && ptlstGcj02.size() > 0) {
                    // `size()-1` skips the closing coordinate, which repeats the first vertex. A
                    // square ring has 5 coordinates and gives 4 taps.
                    for (int i = 0; i < ptlstGcj02.size()-1; i++) {
                        MapPos pos = PubDef.GeoPointToMapPos84(ptlstGcj02.get(i));
                        // Each stored vertex is replayed through `clickMap` as if tapped, so the
                        // normal drawing path rebuilds lines and labels.
                        clickMap(pos, false);
                    }
                }
            }

            else if (geotype.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polys = (MultiPolygon) geo;
                int nCount = polys.getNumGeometries();
                for (int i = 0; i < nCount; i++) {
                    ArrayList<GeoPoint> ptlst = MapUtil.getGeoPointList(polys.getGeometryN(i));
                    ArrayList<GeoPoint> ptlstGcj02 = new ArrayList<>();
                    if(ptlst != null && ptlst.size() > 0){
                        if(mApp.is_gcj02 && !gcjRead)
                        {
                            for(GeoPoint ptt : ptlst)
                            {
                                ptlstGcj02.add( GCJ02Util.gps84ToGcj02Geo(ptt));
                            }
                        }
                        else
                        {
                            ptlstGcj02 = ptlst;
                        }
                    }

                    if (ptlstGcj02 != null && ptlstGcj02.size() > 0) {
                        for (int j = 0; j < ptlstGcj02.size()-1; j++) {
                            MapPos pos = PubDef.GeoPointToMapPos84(ptlstGcj02.get(j));
                            clickMap(pos, false);
                        }
                        // Each part is committed before the next one is replayed, and
                        // `savePolygon` clears the working lists.
                        savePolygon();
                    }
                }
            }
        }

        // Rotation needs at least 2 vertices; a single point would only turn about itself.
        if (m_pointList == null || m_pointList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        } else if (m_pointList.size() < 2) {
            ToastUtil.showMsg(mContext, "无需旋转");
            return;
        }

        // Only the rotate tool stays selected.
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);

        iv_rotate_whole.setSelected(true);
        rotateView.setVisibility(View.VISIBLE);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        // Taps are disabled so rotating cannot add vertices.
        mNewPolygonOverlay.setClickEnabled(false);
    }


    /**
     * Rotates every working vertex about the centre by `azimuth` degrees. Each vertex keeps its
     * distance from the centre, and only its bearing changes.
     */
    private void rotateWhole(float azimuth) {
        MapPos centerPos;
        // The centre comes from the drawn polygon when one exists and is converted back from map
        // projection to WGS84. Otherwise it is the centre of the raw points.
        if (m_polygon != null) {
            centerPos = m_polygon.getGeometry().getCenterPos();
            centerPos = PubDef.getPos84FromPosOnMap(m_proj,centerPos);

        } else {
            centerPos = MapUtil.getCenterPos(m_pointList);

        }
        GeoPoint centrPointt = PubDef.MapPos84ToGeoPoint(centerPos);
        // The rotation is done on a copy, so `m_pointList` changes only if the result passes every
        // check.
        List<MapPos> tmpPos = new ArrayList<>();
        tmpPos.addAll(m_pointList);
        for (int i = 0; i < tmpPos.size(); i++) {
            MapPos antp = tmpPos.get(i);
            float newDis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(centrPointt, PubDef.MapPos84ToGeoPoint(antp));
            // The bearing is kept in 0–360. Bearing 350 with azimuth 20 gives (350+20+360)%360 =
            // 10; bearing 10 with azimuth -30 gives 340.
            double newangle = (com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), centerPos, antp) + azimuth + 360.0) % 360.0;
            MapPos newMapPos = getAnglePos84(centerPos,(float) newangle, newDis);
            tmpPos.set(i, newMapPos);
        }
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                GWMultiPolygon gwMultiPolygon = polygons.get(key);
                // One failing committed polygon cancels the whole rotation, and the points are
                // left unchanged.
                boolean check = GeoCheckUtil.isLegal(gwMultiPolygon, tmpPos);
                if (!check) {
                    ToastUtil.showMsg(mContext, "要相交了");
                    return;
                }
            }
        }

        // The values are written back in place, so the same list object stays in use.
        for (int i = 0; i < m_pointList.size(); i++) {
            m_pointList.set(i, tmpPos.get(i));
        }
        updateCurrentAllPos();
    }


    /**
     * Selects whether `f_shape1` or `f_shape` is read and written.
     */
    private boolean isShape1 = false;


    /**
     * Stored in each committed `GWMultiPolygon`.
     */
    int mShapeType = 0;
    /**
     * Commits the working polygon under a new UUID, moves its display elements into a
     * `GWMultiPolygon`, and resets the working state for the next polygon.
     */
    private void savePolygon() {

        final String plogid = UUID.randomUUID().toString();
        if (polygons == null) {
            polygons = new Hashtable<>();
        }

        // These are copies, so clearing the working lists at the end does not empty the committed
        // entry.
        List<MapPos> tmps = new ArrayList<>();
        tmps.addAll(m_pointList);

        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            // Each element is tagged with the polygon id so it can be traced back to its entry in
            // `polygons`.
            point.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        points.addAll(m_points);

        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            line.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        lines.addAll(m_lines);

        List<Text> textDist = new ArrayList<>();
        for (Text text : m_texts_dist) {
            text.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        textDist.addAll(m_texts_dist);

        List<Text> textAngle = new ArrayList<>();
        for (Text text : m_texts_angle) {
            text.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }
        textAngle.addAll(m_texts_angle);

        Text areaText = getAreaTextOverlay(tmps);
        Polygon polygon = MapUtil.getPolygon(m_proj,tmps, polygonStyle);
        Marker iv_Delete = addPolygonDeleteIv();
        // The delete marker uses a separate metadata key from the shape elements.
        iv_Delete.setMetaDataElement("key_polygon_delete_id", new Variant(plogid));
        if (polygon != null) {
            polygon.setMetaDataElement("key_polygon_id", new Variant(plogid));
        }


        polygons.put(plogid, new GWMultiPolygon(plogid, mShapeType, polygon, lines, textDist, textAngle, points, areaText, tmps, iv_Delete));
        // Vertex-number labels are shown only while drawing; they are removed, not kept with the
        // committed polygon.
        if (m_tps_point != null) {
            for (Text tp_point : m_tps_point) {
                m_vdsLine.remove(tp_point);
            }
        }

        // The live polygon and area label are replaced by the committed copies built from `tmps`.
        m_vdsPolygon.remove(m_polygon);  //删除当前多边形
        m_vdsPolygon.remove(m_text_area);  //删除中间的文字

        m_vdsPolygon.add(polygon);  //将多个顶点组成一个图形
        m_vdsPolygon.add(areaText);
        m_vdsPolygon.add(iv_Delete);

        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_tps_point.clear();
        m_texts_dist.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;


    }

    Map<String,String> tuBanKeyValue = new HashMap<>();
    StringBuffer strErr = new StringBuffer();
    ConfigTaskDataManager dataManager ;
    private ConfigTaskTuban configTaskTuban;
    private int needStep;
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();

    /**
     * The record is stored with an empty `f_requestid`. A failed update is only logged.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban configTask) {

        for (TaskField taskField : configTask.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        boolean res = dataManager.updateData(configTask, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
        if (!res) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    private void saveWKT(List<MapPos> tmp) {

        Spatialcalculate.toAreaMapPos(tmp);
        if (tmp.size() == 0) {
            return;
        }

        // One extra slot closes the ring: 4 vertices give 5 coordinates, with the last equal to
        // the first. JTS rejects a ring with fewer than 4 coordinates, so 1 or 2 vertices throw
        // here.
        Coordinate[] coords = new Coordinate[tmp.size() + 1];
        int j = 0;
        for (int i = 0; i < tmp.size(); i++) {

            MapPos pp = tmp.get(i);
            Coordinate cc = new Coordinate(pp.getX(), pp.getY());
            coords[j++] = cc;

        }
        coords[tmp.size()] = coords[0];

        GeometryFactory fact = new GeometryFactory();
        LinearRing ring = fact.createLinearRing(coords);
        Geometry geo = fact.createPolygon(ring, null);

        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geo.toText());

            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geo.toText());

            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        }

        boolean res;

        // For shape1 only the layer is refreshed and nothing is written to the database. For
        // `f_shape`, a failed write returns before `backBtnClick`, so the screen stays open.
        if (isShape1) {
            mUiMgr.getShape1LayerMgr().refreshLayerDatas(geo.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getShape1LayerMgr().refreshNavIcon();
        } else {
            res = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});

            if (!res) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            mUiMgr.getShapeLayerMgr().refreshLayerDatas(geo.toText());
            mUiMgr.getShapeLayerMgr().refreshNavIcon();
        }
        backBtnClick();

    }

    /**
     * Starts at 1 and is compared with `needStep` to detect the last step.
     */
    private int step = 1;

    Map<String, GWMultiPolygon> polygons;

    /**
     * Builds two WKTs. `wkt` is in the map's own coordinates; `standardWkt` is converted to the
     * other system. So `f_shape_g` always receives GCJ-02 and `f_shape`/`f_shape1` always receive
     * WGS84, whichever mode is active. An empty `list` means only the committed polygons are
     * saved.
     */
    final void saveWKTAndSendCloud(final List<MapPos> list) {
        GeometryFactory fact = new GeometryFactory();

        String wkt = null;
        String standardWkt = null;

        if (list.size() == 0) {
            // A single committed polygon is saved as a plain Polygon, not a one-part MultiPolygon.
            // With no committed polygon at all, the else branch builds an empty MultiPolygon.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);

                    com.vividsolutions.jts.geom.Polygon polygon1 = MapUtil.getWktPolygonByPos(gwMultiPolygon.getPosList());
                    wkt = polygon1.toString();
                    List<MapPos> poses = new ArrayList<>();
                    if(mApp.is_gcj02)
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gcj02ToGps84(mp));
                        }
                    }
                    else
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gps84ToGcj02(mp));
                        }
                    }
                    com.vividsolutions.jts.geom.Polygon polygon2 = MapUtil.getWktPolygonByPos(poses);
                    standardWkt = polygon2.toString();
                }
            }else {
                // Parts follow the map's key order, which is not drawing order because the keys
                // are random UUIDs.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] std_polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygons1[index] = MapUtil.getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> poses = new ArrayList<>();
                    if(mApp.is_gcj02)
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gcj02ToGps84(mp));
                        }
                    }
                    else
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses.add(GCJ02Util.gps84ToGcj02(mp));
                        }
                    }

                    std_polygons1[index] = MapUtil.getWktPolygonByPos(poses);
                    index++;
                }

                MultiPolygon multiPolygon = fact.createMultiPolygon(polygons1);
                wkt = multiPolygon.toString();

                MultiPolygon multiPolygonStd = fact.createMultiPolygon(std_polygons1);
                standardWkt = multiPolygonStd.toString();

            }

        } else {
            com.vividsolutions.jts.geom.Polygon polygon1 = MapUtil.getWktPolygonByPos(list);
            wkt = polygon1.toString();

            List<MapPos> poses = new ArrayList<>();
            if(mApp.is_gcj02)
            {
                for (MapPos mp:list
                ) {
                    poses.add(GCJ02Util.gcj02ToGps84(mp));
                }
            }
            else
            {
                for (MapPos mp:list
                ) {
                    poses.add(GCJ02Util.gps84ToGcj02(mp));
                }
            }
            com.vividsolutions.jts.geom.Polygon std_polygon1 = MapUtil.getWktPolygonByPos(poses);
            standardWkt = std_polygon1.toString();

            if (polygons != null && polygons.size() != 0) {
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] std_polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(key);
                    polygons1[index] = MapUtil.getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> poses2 = new ArrayList<>();
                    if(mApp.is_gcj02)
                    {
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses2.add(GCJ02Util.gcj02ToGps84(mp));
                        }
                    }
                    else{
                        for (MapPos mp:gwMultiPolygon.getPosList()
                        ) {
                            poses2.add(GCJ02Util.gps84ToGcj02(mp));
                        }
                    }
                    std_polygons1[index] = MapUtil.getWktPolygonByPos(poses2);
                    index++;
                }
                // The working polygon always goes into the last slot, which the `+ 1` array size
                // reserved for it.
                polygons1[index] = polygon1;
                MultiPolygon multiPolygon = fact.createMultiPolygon(polygons1);
                wkt = multiPolygon.toString();

                std_polygons1[index] = std_polygon1;
                MultiPolygon std_multiPolygon = fact.createMultiPolygon(std_polygons1);
                standardWkt = std_multiPolygon.toString();
            }
        }

        if(mApp.is_gcj02) {
            //  GCJ02

            for (TaskField taskField : configTaskTuban.getTaskFields()
            ) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wkt);
                    break;
                }
            }

            // For shape1 the same WKT goes under both keys in `tuBanKeyValue`, but only the
            // `f_shape1` field is set.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", standardWkt);
                tuBanKeyValue.put("f_shape", standardWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(standardWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", standardWkt);

                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(standardWkt);
                        break;
                    }
                }
            }
        }else {
            //   正常84 坐标


            for (TaskField taskField : configTaskTuban.getTaskFields()
            ) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(standardWkt);
                    break;
                }
            }

            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt);
                tuBanKeyValue.put("f_shape", wkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt);

                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            }
        }

        // When offline or not logged in online, the result is saved locally and the flow moves on:
        // it finishes on the last step, otherwise it advances one step. Online, the step is not
        // advanced here.
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            saveGalleryAndRefresh(configTaskTuban);
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        } else {
            sendCloudQuery();
        }
    }
}
