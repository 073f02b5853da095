package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseLayout;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import map.tools.TapDetector;

/**
 * Layout for adjusting a plot's outline on the map. It loads corners from the plot's shape fields,
 * tracks corner and polygon selection, and switches between adjust modes.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {

    private ConfigTaskTuban configTaskTuban;//正在编辑的图斑

    private MapPos selectMapPos;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;

    private TapDetector mNewPolygonOverlay = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerPolygon = null;
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;

    private Point selectPoint;
    private Polygon selectPolygon;
    /**
     * Stays -1 while no corner is selected, and keeps its old value until a valid tap replaces it.
     */
    private int selectPosIndex =  -1;//此序列是 m_poinList 的序列，不是 m_points 自带的 id
    private PolygonStyle selPolygonStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    /**
     * Records where the selected corner lives. POINT_IN_POINTLIST means m_pointList/m_points,
     * POINT_IN_POLYGONS means the saved polygon under polygonKey, and DEFAULT means no selection.
     */
    int POINTIN = DEFAULT;
    static int POINT_IN_POINTLIST = 112;
    static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    /**
     * The id of the selected polygon, or the polygon that owns the selected corner. It is null
     * when the selected corner is in-progress.
     */
    String polygonKey;
    private boolean isShape1 = false;

    private View moveView;



    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;



    private ImageView iv_map_pan;
    private ImageView iv_input_coord_group;



    private boolean canPanMap = false;

    private boolean canPanPoint = false;
    private boolean canPanWhole = false;

    /**
     * Saved polygons keyed by the same id that their points and polygon carry as key_polygon_id
     * metadata.
     */
    Map<String, GWMultiPolygon> polygons;
    /**
     * Plot field values by field name. f_shape and f_shape1 are read as WKT.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();



    /**
     * 调整角点
     */
    private void adjustPoint() {
        // Tapping the active button again leaves adjust mode. Tapping it while another adjust mode
        // is on leaves that mode first, then enters this one.
        if (iv_adjust_point.isSelected()) {
            quitAdjust(false);
            return;
        } else if (isAdusting()) {
            quitAdjust(false);
        }
        // 尚未勾绘时，从图斑图形加载
        if ((polygons == null || polygons.size() == 0)&&m_pointList.size() == 0) {
            if(mApp.is_gcj02){
                String d_textGps = null;
                int g_from_shape_g = 0;
                Iterator<TaskField> iterator = configTaskTuban.getTaskFields().iterator();
                // The first field named f_shape_g wins. Its value is cast to String, so any other
                // value type would throw here.
                while (iterator.hasNext()) {
                    TaskField next = (TaskField) iterator.next();
                    if ("f_shape_g".equals(next.f_fieldname)) {
                        d_textGps =next.getValue()!=null? (String) next.getValue():null;
                        break;
                    }
                }

                // A non-empty f_shape_g is used as stored. Only f_shape or f_shape1 values are
                // converted from WGS84 to GCJ-02 further down.
                if(!TextUtils.isEmpty(d_textGps)){
                    g_from_shape_g = 1;
                }else{
                    d_textGps = tuBanKeyValue.get("f_shape");
                    // When isShape1 is set, f_shape1 replaces f_shape, even if f_shape1 turns out
                    // empty.
                    if(isShape1){
                        d_textGps = tuBanKeyValue.get("f_shape1");
                    }
                }
                if (TextUtils.isEmpty(d_textGps)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }

                // The WKT text is turned into WKB and parsed with JTS. A parse failure shows a
                // toast and returns before any corner is added.
                byte[] wkb2 = GeometryUtil.getWkbFromWkt(d_textGps);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb2);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                ArrayList<GeoPoint> pl = null;
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {
                    pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        if (mApp.is_gcj02 ) {
                            // A g_from_shape_g value of 1 means the coordinates came from
                            // f_shape_g, which is not converted again.
                            if(g_from_shape_g==0){
                                ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                for (GeoPoint item : pl) {
                                    GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                    pllocal.add(tempP);
                                }
                                pl = pllocal;
                            }
                        }
                    }
                    if (pl != null && pl.size() > 0) {
                        // Stops one short of the end because a closed JTS ring repeats its first
                        // coordinate as its last, and that repeat must not become an extra corner.
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }

                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {
                            if (mApp.is_gcj02 ) {
                                if(g_from_shape_g==0){
                                    ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                    for (GeoPoint item : geoPointList) {
                                        GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                        pllocal.add(tempP);
                                    }
                                    geoPointList = pllocal;
                                }
                            }
                        }
                        if (geoPointList != null && geoPointList.size() > 0) {
                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            savePolygon();
                        }
                    }
                }
            }else{
                String d_text = tuBanKeyValue.get("f_shape");
                if(isShape1){
                    d_text = tuBanKeyValue.get("f_shape1");
                }
                if (TextUtils.isEmpty(d_text)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                byte[] wkb = GeometryUtil.getWkbFromWkt(d_text);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }


                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {

                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            //保存新多边形
                            savePolygon();
                        }
                    }
                }

            }
        }
        // 防止滑动地图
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

        // 监听角点图层
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                Log.i("layerTest", "onVectorElementClicked: ");
                if (arg0.getVectorElement() instanceof Point) {
                    if (POINTIN == POINT_IN_POINTLIST){
                        if (selectPosIndex != -1){
                            // The last corner of a list has its own style (lastPointStyle), so it
                            // gets that style back instead of the plain pointStyle.
                            if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1){
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            }else {
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    }else if (POINTIN == POINT_IN_POLYGONS){
                        if (polygons != null && polygons.size() > 0){
                            GWMultiPolygon multi = polygons.get(polygonKey);
                            if (selectPosIndex != -1){
                                if (multi.getPoints().size() > 0 && selectPosIndex == multi.getPoints().size() - 1){
                                    multi.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                }else {
                                    multi.getPoints().get(selectPosIndex).setStyle(pointStyle);
                                }
                            }
                        }
                    }
                    // POINTIN is reset before the lookup, so a tap that matches nothing leaves it
                    // at DEFAULT.
                    POINTIN = DEFAULT;
                    Point p = (Point)arg0.getVectorElement();
                    String id = p.getMetaDataElement("key_polygon_id").getString();
                    long index = p.getMetaDataElement("key_point_index").getLong();
                    // A point whose key_polygon_id names a saved polygon belongs to that polygon,
                    // and its key_point_index indexes that polygon's lists. Any other point
                    // indexes m_pointList, and only an in-range index is accepted.
                    if (!TextUtils.isEmpty(id) && polygons != null && polygons.containsKey(id)){
                        POINTIN = POINT_IN_POLYGONS;
                        polygonKey = id;
                        selectPosIndex = (int) index;
                        // The long index from the metadata is narrowed to int and used directly on
                        // the polygon's position and point lists.
                        selectMapPos = polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        selectPoint = polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    }else {
                       if (index >= 0 && index < m_pointList.size()){
                           POINTIN = POINT_IN_POINTLIST;
                           polygonKey = null;
                           selectPosIndex =(int)index;
                           selectMapPos = m_pointList.get(selectPosIndex);
                           selectPoint = m_points.get(selectPosIndex);
                           selectPoint.setStyle(selectPointStyle);
                       }
                    }
                }
                // Dragging a corner is allowed only once index, position and point are all set.
                // canPanPoint is never cleared here.
                if (selectPosIndex != -1 && selectMapPos != null && selectPoint != null){
                    canPanPoint = true;
                }
                return super.onVectorElementClicked(arg0);
            }
        });


        // 调整时屏蔽新建多边形图层的点击
        mNewPolygonOverlay.setClickEnabled(false);
    }

    /**
     * 调整地物：点击选中地块
     */
    private void adjustWhole() {
        // Same toggle rule as adjustPoint: a second tap leaves the mode, and any other active mode
        // is left first.
        if (iv_adjust_whole.isSelected()) {
            quitAdjust(false);
            return;
        } else if (isAdusting()) {
            quitAdjust(false);
        }
        // 尚未勾绘时，从图斑图形加载
        if ((polygons == null || polygons.size() == 0)&&m_pointList.size() == 0) {
            // Loading mirrors adjustPoint, so the same field order, conversion rule and
            // closing-point skip apply.
            if(mApp.is_gcj02){
                String d_textGps = null;
                int g_from_shape_g = 0;
                Iterator<TaskField> iterator = configTaskTuban.getTaskFields().iterator();
                while (iterator.hasNext()) {
                    TaskField next = (TaskField) iterator.next();
                    if ("f_shape_g".equals(next.f_fieldname)) {
                        d_textGps =next.getValue()!=null? (String) next.getValue():null;
                        break;
                    }
                }

                if(!TextUtils.isEmpty(d_textGps)){
                    g_from_shape_g = 1;
                }else{
                    d_textGps = tuBanKeyValue.get("f_shape");
                    if(isShape1){
                        d_textGps = tuBanKeyValue.get("f_shape1");
                    }
                }
                if (TextUtils.isEmpty(d_textGps)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }

                byte[] wkb2 = GeometryUtil.getWkbFromWkt(d_textGps);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb2);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                ArrayList<GeoPoint> pl = null;
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {
                    pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        if (mApp.is_gcj02 ) {
                            if(g_from_shape_g==0){
                                ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                for (GeoPoint item : pl) {
                                    GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                    pllocal.add(tempP);
                                }
                                pl = pllocal;
                            }
                        }
                    }
                    if (pl != null && pl.size() > 0) {
                        // Stops one short of the end because the closing coordinate of the ring
                        // repeats the first.
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }

                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {
                            if (mApp.is_gcj02 ) {
                                if(g_from_shape_g==0){
                                    ArrayList<GeoPoint> pllocal = new ArrayList<>();
                                    for (GeoPoint item : geoPointList) {
                                        GeoPoint tempP = GCJ02Util.gps84ToGcj02Geo(item);
                                        pllocal.add(tempP);
                                    }
                                    geoPointList = pllocal;
                                }
                            }
                        }
                        if (geoPointList != null && geoPointList.size() > 0) {
                            // The closing coordinate of each part is skipped, and each part is
                            // then committed as its own polygon.
                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            savePolygon();
                        }
                    }
                }
            }else{
                String d_text = tuBanKeyValue.get("f_shape");
                if(isShape1){
                    d_text = tuBanKeyValue.get("f_shape1");
                }
                if (TextUtils.isEmpty(d_text)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }
                byte[] wkb = GeometryUtil.getWkbFromWkt(d_text);
                //读取
                WKBReader wkbr = new WKBReader();
                Geometry geom = null;
                try {
                    geom = wkbr.read(wkb);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                //判断类型
                String geomType = geom.getGeometryType();
                //单多边形
                if (geomType.equalsIgnoreCase("Polygon")) {//加载多边形
                    ArrayList<GeoPoint> pl = MapUtil.getGeoPointList(geom);
                    if (pl != null && pl.size() > 0) {
                        for (int i = 0; i < pl.size() - 1; i++) {
                            MapPos mp = PubDef.GeoPointToMapPos84(pl.get(i));
                            clickMap(mp, false, false);
                        }
                    }

                } else if (geomType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mpg = (MultiPolygon) geom;
                    int size = mpg.getNumGeometries();
                    for (int j = 0; j < size; j++) {
                        Geometry p = mpg.getGeometryN(j);
                        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(p);
                        if (geoPointList != null && geoPointList.size() > 0) {

                            for (int i = 0; i < geoPointList.size() - 1; i++) {
                                MapPos mp = PubDef.GeoPointToMapPos84(geoPointList.get(i));
                                clickMap(mp, false, false);
                            }
                            //保存新多边形
                            savePolygon();
                        }
                    }
                }

            }
        }
        // If loading produced nothing, the user is asked to draw first.
        if (((polygons == null || polygons.size() == 0))
                && (m_pointList == null || m_pointList.size() == 0)) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        }
        // With no saved polygons, the in-progress outline needs at least 3 corners to form a face.
        if (polygons == null || polygons.size() == 0) {
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "没有面");
                return;
            }
        }


        // 防止滑动地图
        canPanMap = false;

        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(true);
        iv_rotate_whole.setSelected(false);


        // Unlike adjustPoint, moveView is not made visible in this mode.
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        // 监听多边形图层
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                // Only elements carrying key_polygon_id can be selected as a whole.
                Variant data = arg0.getVectorElement().getMetaDataElement("key_polygon_id");
                if (data != null) {
                    String id = data.getString();
                    if (!TextUtils.isEmpty(id)) {
                        // The in-progress polygon is checked before the saved ones. This relies on
                        // m_polygon always carrying key_polygon_id.
                        if(m_polygon!=null && m_polygon.getMetaDataElement("key_polygon_id").getString().equals(id)){
                            polygonKey = id;
                            // The previous selection goes back to polygonStyle before the new one
                            // is highlighted, so only one polygon looks selected at a time.
                            if(selectPolygon!=null)
                                selectPolygon.setStyle(polygonStyle);
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        }else {
                            if (polygons != null && polygons.get(id) != null) {
                                polygonKey = id;
                                if(selectPolygon!=null)
                                    selectPolygon.setStyle(polygonStyle);
                                selectPolygon =  polygons.get(id).getPolygon();
                                selectPolygon.setStyle(selPolygonStyle);
                            }else{
                                // An id found in neither place clears the selection, yet
                                // canPanWhole is still set and the click is consumed.
                                selectPolygon = null;
                            }
                        }
                        canPanWhole = true;
                        return true;
                    }
                }
                // Elements without an id clear both the selection and polygonKey, and are handed
                // to the default handling.
                selectPolygon = null;
                polygonKey = null;
                return super.onVectorElementClicked(arg0);
            }
        });
        // 调整时屏蔽新建多边形图层的点击
        mNewPolygonOverlay.setClickEnabled(false);
    }



    /**
     * 将最后一个点恢复为普通样式
     */
    private void changeLastPointToNormal(){
        // Both lists must be non-empty. The last corner in m_points is set back to pointStyle from
        // its distinct last-point style.
        if (m_points != null && m_points.size() > 0){
            if (m_pointList != null && m_pointList.size() > 0){
                int size = m_points.size() - 1;
                Point lastpoint = m_points.get(size);
                lastpoint.setStyle(pointStyle);
            }
        }
    }


}
