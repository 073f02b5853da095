package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base64.MissionUtil;

//绘制多边形任务配置
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    private Projection m_proj;
    /**
     * Vertices of the shape being drawn, in WGS84. The indexes of m_points and m_tps_point follow
     * this list.
     */
    ArrayList<MapPos> m_pointList = null;
    private Point selectPoint;
    private Polygon selectPolygon;
    private MapPos selectMapPos;
    Line selectLine;
    private int selectPosIndex = -1;
    int selectLineIndex = -1;
    /**
     * 2 uses the drawn polygon for detection; 1 uses a circle around the map focus.
     */
    private int mType = 2;
    private boolean canPanMap = false;
    /**
     * Clicks on the map add vertices only while step is 2.
     */
    private int step = 1;
    private MapView mMapView;
    LineStyle lineStyle;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;



    /**
     * Empties every data source as a whole, including finished polygons' elements, then empties
     * the polygons map. The drawing lists must be non-null here; only polygons may be null.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        canPanMap = false;
        iv_map_pan.setSelected(false);

        selectPosIndex = -1;
        selectLineIndex = -1;

        selectPoint = null;
        selectMapPos = null;
        selectLine = null;
        selectPolygon = null;
        if(polygons!=null){
            polygons.clear();
        }
    }

    private boolean isCover, isIllegal;

    /**
     * 在地图上点击，为当前多边形添加一个顶点
     */
    private void clickMap(com.garralin.mobile.core.MapPos clickPos, boolean isForce) {
        if (step != 2) {
            return;
        }

        Log.i("haha", "clickMap: x=" + clickPos.getX() + ", y=" + clickPos.getY());
        // Coordinates are rounded to seven decimals by formatting and parsing again. For example,
        // 110.31907312345 becomes 110.3190731.
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getX()), clickPos.getX());
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", clickPos.getY()), clickPos.getY());
        clickPos = new com.garralin.mobile.core.MapPos(x, y);

        isCover = false;
        isIllegal = false;
        // A forced click skips the overlap test against finished polygons. The self-intersection
        // test below still runs.
        if (!isForce) {
            if (polygons != null && polygons.size() != 0) {
                for (Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet()) {
                    isCover = !isNewPosLegal(clickPos, entry.getValue(), m_pointList);
                    if (isCover) {
                        break;
                    }
                }
                if (isCover) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u76f8\u4ea4");
                        }
                    });
                    return;
                }
            }
        }

        // The previous last vertex goes back to the normal style before the new one is added with
        // lastPointStyle. The reject path below undoes both steps, so exactly one vertex keeps the
        // last-point style.
        changeLastPointToNormal();
        m_pointList.add(clickPos);

        Point pos = new Point(PubDef.getPosOnMapFrom84(m_proj, clickPos), lastPointStyle);
        //判定新点加入和原有多边形是否相交
        if (!MissionUtil.isNonIntersectingToEnd(m_pointList)) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u4e0d\u5408\u6cd5");
                }
            });
            isIllegal = true;
            // The vertex is taken out again, so a rejected click leaves m_pointList and the
            // overlays as they were.
            m_pointList.remove(clickPos);
            changeNormalPointToLast();
            return;
        }
        pos.setMetaDataElement("key_point_index", new Variant(m_pointList.size() - 1));

        m_points.add(pos);
        m_vdsPoint.add(pos);

        Text text = getTextPoint(clickPos, m_pointList.size());
        m_tps_point.add(text);
        m_vdsLine.add(text);
        // From the third vertex on, the last line and the last distance text are the closing edge
        // back to vertex 0. They are dropped here and re-added after the new edge, so line i
        // always joins vertex i to vertex i+1 in ring order. With 4 vertices that is 4 lines: 0-1,
        // 1-2, 2-3, 3-0.
        if (m_lines.size() > 2) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_texts_dist.size() > 2) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        if (m_pointList.size() >= 2) {
            com.garralin.mobile.core.MapPos point0 = m_pointList.get(m_pointList.size() - 2);
            com.garralin.mobile.core.MapPos point1 = m_pointList.get(m_pointList.size() - 1);

            // 计算距离
            Line line = MapUtil.getLine(m_proj, point0, point1, lineStyle);
            line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 2));

            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }

            Text textlen = getDistText(point0, point1);
            textlen.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 2));

            m_lines.add(line);
            m_texts_dist.add(textlen);

            m_vdsLine.add(line);
            m_vdsLine.add(textlen);
        }
        if (m_pointList.size() > 2) {
            com.garralin.mobile.core.MapPos point0 = m_pointList.get(m_pointList.size() - 1);
            com.garralin.mobile.core.MapPos point1 = m_pointList.get(0);
            Line line = MapUtil.getLine(m_proj, point0, point1, lineStyle);
            line.setMetaDataElement("key_line_index", new Variant(m_pointList.size() - 1));
            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }

            Text textlen = getDistText(point0, point1);
            textlen.setMetaDataElement("key_dist_index", new Variant(m_pointList.size() - 1));

            m_lines.add(line);
            m_texts_dist.add(textlen);

            m_vdsLine.add(line);
            m_vdsLine.add(textlen);
            // 角度
            if (m_pointList.size() > 3) {
                // Both removals from the data source happen before the list removals, while the
                // indexes still point at the old texts. The higher index is removed first so the
                // lower one stays valid. After the three texts below are added there is one angle
                // text per vertex, and its list position equals its key_angle_index.
                int angleSize = m_texts_angle.size();
                m_vdsLine.remove(m_texts_angle.get(angleSize - 1));
                m_vdsLine.remove(m_texts_angle.get(angleSize - 2));
                m_texts_angle.remove(angleSize - 1);
                m_texts_angle.remove(angleSize - 2);
            }
            // The last three vertices each get an angle text, built from the vertex and the two
            // vertices after it in ring order; the modulo wraps past the end. With 4 vertices
            // these are vertex 1 (2, 3), vertex 2 (3, 0) and vertex 3 (0, 1).
            int thirdLang = m_pointList.size() - 3;
            com.garralin.mobile.core.MapPos pointa = m_pointList.get((thirdLang + 1) % m_pointList.size());
            com.garralin.mobile.core.MapPos pointb = m_pointList.get(thirdLang);
            com.garralin.mobile.core.MapPos pointc = m_pointList.get((thirdLang + 2) % m_pointList.size());
            Text textang = getAngleText(new EPSG4326(), pointa, pointb, pointc, thirdLang);
            textang.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 3));

            m_texts_angle.add(textang);
            m_vdsLine.add(textang);

            int twoLang = m_pointList.size() - 2;
            com.garralin.mobile.core.MapPos pointad = m_pointList.get((twoLang + 1) % m_pointList.size());
            com.garralin.mobile.core.MapPos pointbe = m_pointList.get(twoLang);
            com.garralin.mobile.core.MapPos pointce = m_pointList.get((twoLang + 2) % m_pointList.size());
            Text textangd = getAngleText(new EPSG4326(), pointad, pointbe, pointce, twoLang);
            textangd.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 2));

            m_texts_angle.add(textangd);
            m_vdsLine.add(textangd);

            int oneLang = m_pointList.size() - 1;
            com.garralin.mobile.core.MapPos pointif = m_pointList.get((oneLang + 1) % m_pointList.size());
            com.garralin.mobile.core.MapPos pointjf = m_pointList.get(oneLang);
            com.garralin.mobile.core.MapPos pointkf = m_pointList.get((oneLang + 2) % m_pointList.size());
            Text textangf = getAngleText(new EPSG4326(), pointif, pointjf, pointkf, oneLang);
            textangf.setMetaDataElement("key_angle_index", new Variant(m_pointList.size() - 1));

            m_texts_angle.add(textangf);
            m_vdsLine.add(textangf);
        }
        if (m_pointList.size() >= 3) {
            if (m_polygon != null) {
                m_vdsPolygon.remove(m_polygon);
            }
            if (m_text_area != null) {
                m_vdsPolygon.remove(m_text_area);
            }
            // The polygon is rebuilt from all vertices on every click and gets a new random id
            // each time.
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            m_polygon.setMetaDataElement("key_polygon_id", new Variant(UUID.randomUUID().toString()));
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }
            addAreaTextOverlay();
        }
    }

    /**
     * 点击按钮，删除当前绘制的图斑
     */
    private void delCurShape() {
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.clear();
        }
        if (m_points != null && m_points.size() > 0) {
            for (Point p : m_points) {
                m_vdsPoint.remove(p);
            }
            m_points.clear();
        }
        if (m_tps_point != null && m_tps_point.size() > 0) {
            for (Text t : m_tps_point) {
                m_vdsLine.remove(t);
            }
            m_tps_point.clear();
        }
        if (m_lines != null && m_lines.size() > 0) {
            for (Line l : m_lines) {
                m_vdsLine.remove(l);
            }
            m_lines.clear();
        }
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            for (Text t : m_texts_dist) {
                m_vdsLine.remove(t);
            }
            m_texts_dist.clear();
        }
        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            for (Text t : m_texts_angle) {
                m_vdsLine.remove(t);
            }
            m_texts_angle.clear();
        }
        if (m_polygon != null) {
            m_vdsPolygon.remove(m_polygon);
            m_polygon = null;
        }
        if (m_text_area != null) {
            m_vdsPolygon.remove(m_text_area);
            m_text_area = null;
        }
    }

    /**
     * Removes every overlay element of one finished polygon from the three data sources, then
     * drops it from polygons by its uuid.
     */
    private void delGwMultiPolygon(GWMultiPolygon gwMultiPolygon) {
        m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());
        m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
        m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());
        List<Line> lines = gwMultiPolygon.getLines();
        List<Text> distTxs = gwMultiPolygon.getDistTexts();
        List<Text> angleTxs = gwMultiPolygon.getAngleTexts();
        for (Line line : lines) {
            m_vdsLine.remove(line);
        }
        for (Text distTx : distTxs) {
            m_vdsLine.remove(distTx);
        }
        for (Text angleTx : angleTxs) {
            m_vdsLine.remove(angleTx);
        }
        for (Point point : gwMultiPolygon.getPoints()) {
            m_vdsPoint.remove(point);
        }
        polygons.remove(gwMultiPolygon.getUuid());
    }

    /**
     * 点击按钮，完成当前多边形，并检测作业区
     */
    private void finishAndSendCloud() {

        // Detection needs an online login and a working network connection; otherwise a message is
        // shown and nothing is drawn or sent.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        ArrayList<MapPos> list = new ArrayList<>();
        if (mType == 2) {
            // list refers to m_pointList itself, not a copy, so the detection task receives the
            // live drawing list. An empty drawing is accepted only when finished polygons exist;
            // one or two vertices are rejected.
            list = m_pointList;
            if (list.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "\u7ed8\u5236\u591a\u8fb9\u5f62\u81f3\u5c11\u9700\u8981\u4e09\u4e2a\u70b9");
                    return;
                }
            } else if (list.size() < 3) {
                ToastUtil.showMsg(mContext, "\u7ed8\u5236\u591a\u8fb9\u5f62\u81f3\u5c11\u9700\u8981\u4e09\u4e2a\u70b9");
                return;
            }else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {//判定新绘制多边形是否合法
                ToastUtil.showMsg(mContext, "\u7ed8\u5236\u7684\u591a\u8fb9\u5f62\u4e0d\u5408\u6cd5");
                return;
            }
        } else if (mType == 1) {
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            float l = 200;//中心圆半径为200m,转换为单位是度, 地图上距离转成地理距离
            GeoPoint mapDown = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            // Converts the 200 m radius into map units at the focus position's location, because
            // offsets are added to map coordinates.
            l = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(mapDown, l);
            MapPos center = mMapView.getFocusPos();

            // Approximates a 200 m circle around the map focus with points spaced π/20 (9°) apart,
            // which gives about 40 points. Accumulated rounding decides whether the point at 2π is
            // included. Sin drives x and cos drives y, so angles run clockwise from north.
            for (double d = 0.157079632679489659923; d <= Math.PI * 2; d += 0.157079632679489659923) {
                double x = center.getX() + l * Math.sin(d);
                double y = center.getY() + l * Math.cos(d);
                list.add(PubDef.MapPosMecToPos84(new MapPos(x, y)));
            }
        }


        ArrayList<MapPos> allPoint = new ArrayList<>();

        allPoint.addAll(list);
        if (polygons != null && polygons.size() > 0) {
            for (String s : polygons.keySet()) {
                GWMultiPolygon value = polygons.get(s);
                allPoint.addAll(value.getPosList());
            }
        }
        // The centre is taken over the current drawing and every finished polygon together, and
        // that centre is what gets checked.
        MapPos pos = PointUtil.getCenterPosWgs84(m_proj, allPoint);
        // When the app works in GCJ-02, the centre is converted to WGS84 before detection.
        if (mApp.is_gcj02) {
            pos = GCJ02Util.gcj02ToGps84(pos);
        }
        //显示detect dialog
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        mProgressDialog.setTitle("\u6b63\u5728\u68c0\u6d4b\u4f5c\u4e1a\u533a...");
        mProgressDialog.show();
        //在子线程中进行作业区检测
        ThreadUtil.runOnSubThreadC(new LocationCheckTask(this, pos, list));
    }

    /**
     * 检测做业区使用
     */
    ProgressDialog mProgressDialog;


    /**
     * 解析条件信息
     * 110.319073,30.00208;110.319073,35.00208;120.319073,35.00208;120.319073,30.00208;110.319073,30.00208
     */
    private boolean formatCoor(String coor, List<MapPos> pointList) {
        List<Double> arr = new ArrayList<>();
        //使用正则表达式提取出所有的数字，使用小数点进行切割，将其拆分成数组
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = pattern.matcher(coor);
        while (matcher.find()) {
            arr.add(Double.parseDouble(matcher.group(0)));
        }
        // Numbers must come in x,y pairs; an empty input or an odd count is rejected.
        if (arr.size() == 0 || arr.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5750\u6807");
            return false;
        }
        // If the last pair repeats the first, that pair is dropped, so the ring is stored open.
        // The sample in the header gives 4 points.
        if (arr.size() > 3 && arr.get(0).equals(arr.get(arr.size() - 2)) && arr.get(1).equals(arr.get(arr.size() - 1))) {
            arr.remove(arr.size() - 1);
            arr.remove(arr.size() - 1);
        }
        // i advances twice per pass: x must lie in [70, 140] and y in [0, 60]. Points are appended
        // as they pass, so after a false return pointList can already hold the leading points.
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i) < 70 || arr.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u8303\u56f4\u7684\u5750\u6807");
                return false;
            }
            i++;
            if (arr.get(i) < 0 || arr.get(i) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u8303\u56f4\u7684\u5750\u6807");
                return false;
            }
            pointList.add(new MapPos(arr.get(i - 1), arr.get(i)));
        }
        if (!MissionUtil.isNonIntersectingToEnd(pointList)) {
            ToastUtil.showMsgInCenterShort(mContext, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5750\u6807");
            return false;
        }
        return true;
    }

    /**
     * 由WGS84坐标点按方位角和距离求目标点
     */
    final MapPos getAnglePos84(MapPos pos, float angle, float dist) {
        // The angle is in degrees clockwise from north, with sin for x and cos for y, and dist is
        // in metres. For example, angle 90 moves dist metres east in map units, and the result is
        // converted back to WGS84.
        GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(pos);
        double radians = Math.toRadians(angle);
        float distOnMap = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, dist);
        MapPos mecPos = PubDef.MapPos84ToPosMec(pos);
        double d = distOnMap;
        return PubDef.MapPosMecToPos84(new MapPos(mecPos.getX() + Math.sin(radians) * d,
                mecPos.getY() + d * Math.cos(radians)));
    }

    private LocalVectorDataSource m_vdsPolygon = null;

    ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;


    private ImageView iv_adjust_point, iv_adjust_len, iv_adjust_angle, iv_adjust_whole, iv_rotate_whole, iv_map_pan;

    //自由绘制
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;
    private ImageView new_plot_point_center_iv;

    Map<String, GWMultiPolygon> polygons;
}
