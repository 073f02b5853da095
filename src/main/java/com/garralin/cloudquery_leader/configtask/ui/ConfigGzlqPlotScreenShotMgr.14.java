package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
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
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import map.tools.TapDetector;

/**
 * 绘制地块  管理类
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {


    private ImageView iv_map_pan;  //图上移动、缩放

    private ImageView iv_input_coord_group;  //输入坐标组
    private CardView plotAreaTip;  //绘制区域的提示语
    private View plotAreaTip2;  //绘制区域的提示语
    private ImageView iv_adjust_point;  //调整角点
    private ImageView iv_adjust_len;  //调整边长
    private ImageView iv_adjust_angle;  //调整角度
    private ImageView iv_adjust_whole;  //整体移动
    private ImageView iv_rotate_whole;  //整体旋转
    private View rotateView;  //旋转整体时的 视图
    private TapDetector mNewPolygonOverlay = null;  //创建多边形的监听覆盖层
    public LocalVectorDataSource m_vdsLine = null;   //线数据源

    private Projection m_proj;
    private LocalVectorDataSource m_vdsPolygon = null;  //多边形以及角度、边长的 数据源
    ArrayList<MapPos> m_pointList = null;  //多边形顶点集合

    private ArrayList<Line> m_lines = null;  //保存生成的线、点、文本对象
    private ArrayList<Text> m_texts_dist = null;  //每条线的长度文本
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;  //每个角度的文本
    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;
    private Text m_text_area = null;
    StringBuffer strErr = new StringBuffer();
    /**
     * Finished parts, keyed by the UUID set in savePolygon.
     */
    Map<String, GWMultiPolygon> polygons;
    int mShapeType=0;
    private boolean canPanMap=false;//是否可以移动视图

    private PolygonStyle polygonStyle;

    /**
     * Steps count from 1 up to needStep.
     */
    private int step = 1;
    private int needStep;
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    private boolean isShape1;//是否保存到 f_shape1
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();

    private void rotateWhole() {
        // A second press on the selected rotate button leaves rotate mode.
        if (iv_rotate_whole.isSelected()) {
            quitAdjust(false);
        } else {
            if (isAdusting()) {//若在微调中 则退出微调
                quitAdjust(false);
            }
            // Only when no part is saved and no vertex is drawn is the stored shape loaded. It is
            // loaded by replaying its vertices as map clicks.
            if ((polygons == null || polygons.size() == 0)&&m_pointList.size()==0) {//如果没有面 那么加载面
                boolean disPoint = false;
                String shape = null;
                if (mApp.is_gcj02) {
                    List<TaskField> fields = configTaskTuban.getTaskFields();
                    for (TaskField field : fields) {
                        if ("f_shape_g".equals(field.f_fieldname)) {
                            shape = field.getValue() != null ? ((String) field.getValue()) : null;
                            break;
                        }
                    }
                    // A non-empty f_shape_g is already GCJ-02, which matches the map in this mode.
                    // disPoint then skips the WGS84 to GCJ-02 conversion below, so the vertices
                    // are not shifted twice.
                    if (!TextUtils.isEmpty(shape)) {
                        disPoint = true;
                    } else {
                        // isShape1 decides which stored field is read, f_shape1 or f_shape.
                        if (isShape1) {
                            shape = tuBanKeyValue.get("f_shape1");
                        } else {
                            shape = tuBanKeyValue.get("f_shape");
                        }
                    }
                } else {
                    if (isShape1) {
                        shape = tuBanKeyValue.get("f_shape1");
                    } else {
                        shape = tuBanKeyValue.get("f_shape");
                    }
                }

                if (TextUtils.isEmpty(shape)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                WKTReader reader = new WKTReader();
                Geometry geometry;
                try {
                    geometry = reader.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }

                String type = geometry.getGeometryType();
                if (type.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geometry);
                    if (list != null && list.size() > 0) {
                        // Stored f_shape and f_shape1 are WGS84. In GCJ-02 mode they are shifted
                        // to match the map before replay.
                        if (mApp.is_gcj02 && !disPoint) {
                            ArrayList<GeoPoint> tempList = new ArrayList<>();
                            for (GeoPoint geoPoint : list) {
                                GeoPoint p = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                                tempList.add(p);
                            }
                            list = tempList;
                        }
                    }
                    if (list != null && list.size() > 0) {
                        // WKT rings repeat the first vertex at the end. Stopping at size - 1
                        // replays each corner only once. For a square, five ring points give four
                        // clicks.
                        for (int i = 0; i < list.size() - 1; i++) {
                            GeoPoint a = list.get(i);
                            clickMap(PubDef.GeoPointToMapPos84(a), false, false);
                        }
                    }
                } else if (type.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon multiPolygon = (MultiPolygon) geometry;
                    int m = multiPolygon.getNumGeometries();
                    for (int j = 0; j < m; j++) {
                        Geometry geo = multiPolygon.getGeometryN(j);
                        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(geo);
                        if (list != null && list.size() > 0) {
                            if (mApp.is_gcj02 && !disPoint) {
                                ArrayList<GeoPoint> tempList = new ArrayList<>();
                                for (GeoPoint geoPoint : list) {
                                    tempList.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                }
                                list = tempList;
                            }
                        } else {
                            list = null;
                        }
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size() - 1; i++) {
                                clickMap(PubDef.GeoPointToMapPos84(list.get(i)), false, false);
                            }
                            // Each part of a multipolygon is replayed into m_pointList and then
                            // moved into polygons by savePolygon. The next part therefore starts
                            // from an empty point list.
                            savePolygon();
                        }
                    }
                }
            }
            if (m_pointList != null && m_pointList.size() != 0) {
                // A single vertex has nothing to turn around.
                if (m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"无需旋转");
                    return;
                }
                // Entering rotate mode turns off panning and every other adjust tool, so only the
                // rotate button shows as selected.
                canPanMap=false;
                iv_map_pan.setSelected(canPanMap);
                iv_adjust_point.setSelected(false);
                iv_adjust_len.setSelected(false);
                iv_adjust_angle.setSelected(false);
                iv_adjust_whole.setSelected(false);
                iv_rotate_whole.setSelected(true);
                rotateView.setVisibility(View.VISIBLE);
                plotAreaTip.setVisibility(View.GONE);
                plotAreaTip2.setVisibility(View.GONE);
                iv_input_coord_group.setVisibility(View.GONE);
            } else {
                ToastUtil.showMsg(mContext, "请先勾绘");
                return;
            }
            // Taps are disabled so that clicks during rotation do not add new vertices.
            mNewPolygonOverlay.setClickEnabled(false);
        }
    }

    private void rotateWhole(float angle) {
        MapPos p;
        // The anchor is the centre of the displayed polygon converted back to WGS84. If no polygon
        // is displayed yet, the centre of the raw vertex list is used.
        if (m_polygon!=null){
            p = PubDef.getPos84FromPosOnMap(m_proj, m_polygon.getGeometry().getCenterPos());
        }else {
            p = MapUtil.getCenterPos(m_pointList);
        }
        GeoPoint anchorPoint = PubDef.MapPos84ToGeoPoint(p);
        List<MapPos> temp = new ArrayList<>();
        temp.addAll(m_pointList);

        for (int i = 0; i < temp.size(); i++) {
            MapPos oldPos = temp.get(i);
            // (angle + 360) % 360 brings negative input into 0..360, for example -30 becomes 330
            // and 30 stays 30. The distance passed is each vertex's own distance in metres to the
            // anchor.
            temp.set(i, CalculateUtil.twoPosAndAngleInDeg(oldPos, p, (angle + 360) % 360, com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(anchorPoint, PubDef.MapPos84ToGeoPoint(oldPos)), new EPSG4326()));
        }
        //判断是否相交
        if (polygons!=null&&polygons.size()>0){
            for (String key:polygons.keySet()){
                GWMultiPolygon multiPolygon=polygons.get(key);
                if (!GeoCheckUtil.isLegal(multiPolygon,temp)){
                    ToastUtil.showMsg(mContext,"要相交了");
                    return;
                }
            }
        }
        // The new positions are copied back into the same m_pointList instance rather than
        // replacing it. Other code holding this list sees the rotated vertices.
        for (int i = 0, size = m_pointList.size(); i < size; i++) {
            m_pointList.set(i, temp.get(i));
        }
        updateCurrentAllPos();
    }

    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
        List<TaskField> fields = configTaskTuban.getTaskFields();
        for (TaskField taskField : fields) {
            // f_requestid is cleared before the row is written.
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        // The row is matched by f_id from tuBanKeyValue. On failure the error is only logged and
        // the caller carries on.
        boolean result = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
        if (!result) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    private void savePolygon() {
        String polygoId = UUID.randomUUID().toString();
        if (polygons == null) polygons = new Hashtable<>();

        List<MapPos> list = new ArrayList<>();
        list.addAll(m_pointList);

        List<Point> ps = new ArrayList<>();
        // Every point, line and label of the finished part is tagged with the same UUID before it
        // is copied. A map element can then be traced back to its entry in polygons.
        for (Point p : this.m_points) {
            p.setMetaDataElement("key_polygon_id", new Variant(polygoId));
        }
        // Copies are taken before the working lists are cleared at the end of this method.
        // Otherwise the stored GWMultiPolygon would end up with empty lists.
        ps.addAll(this.m_points);

        List<Line> ls = new ArrayList<>();
        for (Line line:this.m_lines){
            line.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        }
        ls.addAll(this.m_lines);

        List<Text> t_dis = new ArrayList<>();
        for (Text tp:this.m_texts_dist){
            tp.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        }
        t_dis.addAll(this.m_texts_dist);

        List<Text> t_angle = new ArrayList<>();
        for (Text tp:this.m_texts_angle){
            tp.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        }
        t_angle.addAll(this.m_texts_angle);

        Text text = getAreaTextOverlay(list);
        Polygon polygon = MapUtil.getPolygon(m_proj, list, polygonStyle);
        Marker iv=addPolygonDeleteIv();
        // The delete marker uses its own metadata key, so a tap on it can be told apart from a tap
        // on the polygon body.
        iv.setMetaDataElement("key_polygon_delete_id",new Variant(polygoId));

        if (polygon!=null)
            polygon.setMetaDataElement("key_polygon_id",new Variant(polygoId));
        polygons.put(polygoId, new GWMultiPolygon(polygoId, mShapeType,polygon, ls, t_dis, t_angle, ps, text,list,iv));

        if (m_tps_point != null) {
            for (Text tp : m_tps_point) {
                m_vdsLine.remove(tp);
            }
        }
        // The in-progress polygon and area label are taken off the layer before the final polygon,
        // label and delete marker are added. This keeps the part from showing twice.
        m_vdsPolygon.remove(m_polygon);
        m_vdsPolygon.remove(m_text_area);

        m_vdsPolygon.add(polygon);//多边形添加到m_vdsPolygon 图层
        m_vdsPolygon.add(text);//多边形面积添加到m_vdsPolygon 图层
        m_vdsPolygon.add(iv);//删除按钮添加到m_vdsPolygon 图层

        // The working state is reset so the next tap starts a new part.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_tps_point.clear();
        m_texts_dist.clear();
        m_texts_angle.clear();
        m_polygon=null;
        m_text_area=null;
    }

    private void saveWKT(List<MapPos> list) {
        Spatialcalculate.toAreaMapPos(list);
        if (list.size() == 0) return;
        Coordinate coords[] = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            coords[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        // Closing the ring repeats the first vertex, so three vertices become four coordinates.
        // JTS needs a closed ring of at least four coordinates, so fewer than three vertices are
        // rejected.
        coords[list.size()] = coords[0];
        GeometryFactory factory = new GeometryFactory();
        LinearRing ring = factory.createLinearRing(coords);
        Geometry polygon = factory.createPolygon(ring, null);
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", polygon.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", polygon.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        }
        // In shape1 mode the layer refreshes without a database write. In the other mode the
        // database row is updated first.
        if (isShape1) {
            mUiMgr.getShape1RefreshMgr().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(),"");
            mUiMgr.getShape1RefreshMgr().refreshNavIcon();
        } else {
            boolean result = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
            // If the update fails, the method returns before refreshing or going back, so the
            // screen stays open for another try.
            if (!result) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            mUiMgr.getShapeRefreshMgr().refreshLayerDatas(polygon.toText());
            mUiMgr.getShapeRefreshMgr().refreshNavIcon();
        }
        backBtnClick();
    }

    //把当前绘制的面与已保存的面合成 wkt（原坐标系一份、另一坐标系一份），写入 f_shape / f_shape1 与 f_shape_g；
    //可在线时发起云查询，否则本地保存并进入下一步
    final void saveWKTAndSendCloud(List<MapPos> list, boolean updateGallery) {
        String wkt = null;
        String wkt_g = null;
        GeometryFactory factory = new GeometryFactory();
        // A non-empty list means a part is still being drawn. It is merged with the saved parts.
        // With no saved parts the result stays a single Polygon, not a MultiPolygon.
        if (list.size() != 0) {
            com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(list);//获取jts的面对象

            List<MapPos> mapPosList = new ArrayList<>();
            // mapPosList holds the same ring in the other datum, GCJ-02 to WGS84 or the reverse.
            // It feeds wkt_g.
            if (mApp.is_gcj02) {
                for (MapPos mapPos : list) {
                    mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                }
            } else {
                for (MapPos mapPos : list) {
                    mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                }
            }
            com.vividsolutions.jts.geom.Polygon polygon2 = getWktPolygonByPos(mapPosList);//获取jts的面对象
            Geometry mpG = polygon2;
            if (polygons != null && polygons.size() != 0) {
                //面的数量
                int count = polygons.size() + 1;
                com.vividsolutions.jts.geom.Polygon[] polys = new com.vividsolutions.jts.geom.Polygon[count];
                com.vividsolutions.jts.geom.Polygon[] polysG = new com.vividsolutions.jts.geom.Polygon[count];

                int i = 0;

                // polygons is a Hashtable, so parts come out in hash order, not drawing order.
                // Only the part being drawn has a fixed slot, the last one.
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    polys[i] = getWktPolygonByPos(polygon.getPosList());//获取jts的面对象

                    List<MapPos> posListG = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : polygon.getPosList()) {
                            posListG.add(GCJ02Util.gcj02ToGps84(mapPos));
                        }
                    } else {
                        for (MapPos mapPos : polygon.getPosList()) {
                            posListG.add(GCJ02Util.gps84ToGcj02(mapPos));
                        }
                    }
                    polysG[i] = getWktPolygonByPos(posListG);//获取jts的面对象
                    i++;
                }
                polys[count - 1] = polygon1;
                wkt = factory.createMultiPolygon(polys).toString();

                polysG[count - 1] = polygon2;
                mpG = factory.createMultiPolygon(polysG);
            } else {
                wkt = polygon1.toString();
            }
            wkt_g = mpG.toString();
        } else if (polygons.size() == 1) {
            for (String key : polygons.keySet()) {
                GWMultiPolygon polygon = polygons.get(key);
                com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(polygon.getPosList());//获取jts的面对象
                wkt = polygon1.toString();

                List<MapPos> mapPosList = new ArrayList<>();
                if (mApp.is_gcj02) {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }
                } else {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                }
                com.vividsolutions.jts.geom.Polygon polygon2 = getWktPolygonByPos(mapPosList);//获取jts的面对象
                wkt_g = polygon2.toString();
            }
        } else {
            //面的数量
            int count = polygons.size();
            com.vividsolutions.jts.geom.Polygon[] polys = new com.vividsolutions.jts.geom.Polygon[count];
            com.vividsolutions.jts.geom.Polygon[] polysG = new com.vividsolutions.jts.geom.Polygon[count];

            int i = 0;

            for (String key : polygons.keySet()) {
                GWMultiPolygon polygon = polygons.get(key);
                com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(polygon.getPosList());//获取jts的面对象
                polys[i] = polygon1;

                List<MapPos> mapPosList = new ArrayList<>();
                if (mApp.is_gcj02) {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }
                } else {
                    for (MapPos mapPos : polygon.getPosList()) {
                        mapPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                }
                com.vividsolutions.jts.geom.Polygon polygon2 = getWktPolygonByPos(mapPosList);//获取jts的面对象
                polysG[i] = polygon2;
                i++;
            }
            Geometry mp = factory.createMultiPolygon(polys);
            wkt = mp.toString();

            Geometry mpG = factory.createMultiPolygon(polysG);
            wkt_g = mpG.toString();

        }

        // The two stored fields always keep a fixed datum: f_shape and f_shape1 hold WGS84,
        // f_shape_g holds GCJ-02. In GCJ-02 mode the drawn wkt is GCJ-02, so it goes to f_shape_g
        // and its converted copy wkt_g goes to f_shape. Otherwise the roles swap.
        if (mApp.is_gcj02) {
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wkt);
                    break;
                }
            }
            // In shape1 mode the cached map gets the same WKT under both f_shape1 and f_shape.
            // Only the f_shape1 task field is changed.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt_g);
                tuBanKeyValue.put("f_shape", wkt_g);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wkt_g);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt_g);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wkt_g);
                        break;
                    }
                }
            }
        } else {
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wkt_g);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wkt);
                tuBanKeyValue.put("f_shape", wkt);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wkt);

                List<TaskField> fields2 = configTaskTuban.getTaskFields();
                for (TaskField taskField : fields2) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wkt);
                        break;
                    }
                }
            }
        }
        // A cloud query is sent only when the caller asks for it, the user is logged in online and
        // the network is up. In every other case the record is saved locally and the step flow
        // advances.
        if (updateGallery && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
            // The last step finishes the flow. Earlier steps move to the next one and redraw the
            // step view.
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        }
    }

    /**
     * x is longitude and y is latitude. Only the in-memory values change here; nothing is written
     * to the database.
     */
    private void saveWktPoint(double lng, double lat) {
        Coordinate coordinate = new Coordinate(lng, lat);
        GeometryFactory factory = new GeometryFactory();
        Geometry geometry = factory.createPoint(coordinate);
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            List<TaskField> fields = configTaskTuban.getTaskFields();
            for (TaskField taskField : fields) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        }
    }
}
