package com.garralin.cloudquery_leader.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
    ConfigTaskDataManager dataManager;

    public LocalVectorDataSource m_vdsPoint = null, m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Point> m_points = null;
    private ArrayList<Text> m_texts = null;

    private Polygon m_polygon = null;
    private int needStep;
    private Projection m_proj;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private boolean hasZs;
    private boolean isShape1;
    private ConfigTaskTuban configTaskTuban;
    private SignResultReceiver signResultReciver;
    StringBuffer strErr = new StringBuffer();
    private ArrayList<Text> m_tps = null;
    private Map<String, PlotPolygon> polygons;

    private ImageView iv_adjust;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaIvLayer;
    private LinearLayout plotAreaOperate;
    private View plotAreaTipStep2Tv;
    private TextView plotAreaTipTv;
    private Button plot_area_back_step;
    private Button plot_area_next_step;

    private int step = 1;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();

    class SignResultReceiver extends BroadcastReceiver {

        /**
         * A missing REQUESTCODE extra reads as -1 and is ignored. The result is dropped when no
         * infoPop is showing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1) {
                    if (infoPop != null) {
                        infoPop.onSignResult(requestCode, sign);
                    }
                }
            }
        }
    }

    /**
     * Only steps 1 to 3 change the view. Any other value leaves it as it is.
     */
    private void refreshStepView() {
        switch (step) {
            case 1:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.GONE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plotAreaOperate.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                break;
            case 2:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // When step 2 is the last required step, the button reads 完成 instead of 下一步.
                if (step == needStep) {
                    plot_area_next_step.setText("完成");
                } else {
                    plot_area_next_step.setText("下一步");
                }
                plotAreaOperate.setVisibility(View.VISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                break;
            case 3:
                plotAreaTipTv.setText(hasZs ? mContext.getString(R.string.tips_zjd_area_step3_zs) : mContext.getString(R.string.tips_zjd_area_step3_kz));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plotAreaOperate.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                // showInfoPop is called again every time step 3 is refreshed.
                showInfoPop();
                break;
        }
    }

    /**
     * The flag argument exists only from API 33. RECEIVER_NOT_EXPORTED stops broadcasts from other
     * apps from reaching this receiver.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        IntentFilter signFilter = new IntentFilter("com.leader.sign_result");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(signResultReciver, signFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(signResultReciver, signFilter);
        }
    }

    /**
     * Undoes the last vertex. While an outline has three or more points it carries both the
     * segment to the newest point and the closing segment back to the first. That is why up to two
     * lines and two length labels are removed here.
     */
    private void revoke() {
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);

            changeNormalPointToLast();
        }
        if (m_tps != null && m_tps.size() > 0) {
            m_vdsLine.remove(m_tps.get(m_tps.size() - 1));
            m_tps.remove(m_tps.size() - 1);
        }
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        // With three or more points left, a new closing segment joins the first and the new last
        // point.
        if (null != m_pointList && m_pointList.size() > 2) {
            // 连接第一个点与最后一个点
            MapPos startPos = m_pointList.get(0);
            MapPos lastPos = m_pointList.get(m_pointList.size() - 1);
            // 直线
            VectorElement line = MapUtil.getLine(m_proj, startPos, lastPos, lineStyle);
            // 文本
            Text text = getText(startPos, lastPos);
            // Only map type 3 drapes the line on terrain.
            if (((MainActivity) mContext).getMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts.add(text);
        }

        // All three sources are cleared and refilled from the lists, so the saved polygons are
        // redrawn too and nothing removed stays on screen.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();

        refreashGWMultiPolygons(polygons);
        for (Point point : m_points) {
            m_vdsPoint.add(point);
        }
        for (Line line : m_lines) {
            m_vdsLine.add(line);
        }
        for (Text text : m_texts) {
            m_vdsLine.add(text);
        }
        for (Text text : m_tps) {
            m_vdsLine.add(text);
        }

        // An area polygon and its label need at least three vertices.
        if (m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (null != m_polygon) {
                m_vdsPolygon.add(m_polygon);
            }
            addTextOverlay();
        }

    }

    /**
     * Clears f_requestid before saving locally. Only the first field with that name is changed.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban config) {
        // 先将requestID置空，再本地保存
        List<TaskField> taskFields = config.getTaskFields();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }

        // A failed update is only logged with strErr and is not shown to the user.
        if (!dataManager.updateData(config, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    /**
     * Moves the current outline into the saved polygons and starts a fresh drawing.
     */
    private void savePolygon() {

        List<MapPos> posList = new ArrayList<>();
        // Positions are copied into new MapPos objects and the element lists into new lists,
        // because the working lists are cleared at the end of this method.
        for (MapPos pos : m_pointList) {
            MapPos mapPos = new MapPos(pos.getX(), pos.getY());
            posList.add(mapPos);
        }
        Polygon m_polygon = MapUtil.getPolygon(m_proj, posList, this.polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            lines.add(line);
        }

        List<Text> texts = new ArrayList<>();
        for (Text text : m_texts) {
            texts.add(text);
        }

        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            points.add(point);
        }

        // 添加面积标记
        Text plotText = getTextOverlay(posList);
        String uuid = UUID.randomUUID().toString();
        // The delete marker carries the same UUID as the map key, so it can point back to its
        // PlotPolygon.
        Marker iv_delete = addPolygonDeleteIv();
        iv_delete.setMetaDataElement("ID", new Variant(uuid));
        PlotPolygon plot = new PlotPolygon(uuid, m_polygon, lines, texts, points, plotText, posList, iv_delete);
        polygons.put(uuid, plot);

        // Clearing before the redraw leaves only the saved polygons on the map.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        refreashGWMultiPolygons(polygons);
    }

    /**
     * Closes the drawn outline into a WKT polygon and stores it in f_shape1 or f_shape.
     */
    private void saveWKT(List<MapPos> list) {
        Spatialcalculate.toAreaMapPos(list);
        // Spatialcalculate.toAreaMapPos runs on the list before this empty check.
        if (list.size() == 0) {
            return;
        }
        // JTS needs a closed ring, so the first coordinate is repeated at the end. Four vertices
        // give five coordinates, and a ring needs at least four coordinates, so at least three
        // vertices.
        Coordinate[] coordinates = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            coordinates[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        coordinates[list.size()] = coordinates[0];
        GeometryFactory gf = new GeometryFactory();
        final Geometry geometry = gf.createPolygon(gf.createLinearRing(coordinates), null);
        if (isShape1) {
            tuBanKeyValue.put("f_shape1", geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape", geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        }

        // The shape1 result only refreshes the layer panel and is not written to the database
        // here.
        if (isShape1) {
            mUiMgr.getLayerPanel().refreshLayerDatas(geometry.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getLayerPanel().refreshNavIcon();
        } else {
            if (dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                mUiMgr.getLayerPanelLeader().refreshLayerDatas(geometry.toText());
                mUiMgr.getLayerPanelLeader().refreshNavIcon();
            } else {
                // On a failed update the panel stays open, because backBtnClick is skipped.
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        backBtnClick();
    }

    /**
     * Builds the plot's geometry in both coordinate systems, writes it into the tuban fields, then
     * either sends it to the cloud or saves it locally and moves on a step.
     */
    private void saveWKTAndSendCloud(List<MapPos> list) {
        String wgsWkt = null;
        String gcjWkt = null;

        GeometryFactory gf = new GeometryFactory();
        // A non-empty list is the outline still being drawn. It is merged with any polygons
        // already saved.
        if (list.size() != 0) {//绘制
            com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(list);
            wgsWkt = wktPolygonByPos.toString();

            List<MapPos> wgsPosList = new ArrayList<>();
            if (mApp.is_gcj02) {
                for (MapPos mapPos : list) {
                    MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                    wgsPosList.add(mapPos1);
                }
            } else {
                for (MapPos mapPos : list) {
                    MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                    wgsPosList.add(mapPos1);
                }
            }

            com.vividsolutions.jts.geom.Polygon gcjPolygonByPos = getWktPolygonByPos(wgsPosList);
            gcjWkt = gcjPolygonByPos.toString();

            if (polygons != null && polygons.size() != 0) {
                // One extra slot is left at the end for the polygon being drawn, which is stored
                // at the last index after the loop.
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                // Hashtable key order is not the order in which polygons were drawn. Each pass
                // writes both arrays at the same index, so slot i holds the same polygon in both
                // systems.
                for (String key : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(key);

                    com.vividsolutions.jts.geom.Polygon geomPolygon = getWktPolygonByPos(plotPolygon.getPositions());
                    polygons1[index] = geomPolygon;

                    list = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            list.add(mapPos1);
                        }
                    } else {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                            list.add(mapPos1);
                        }
                    }
                    geomPolygon = getWktPolygonByPos(list);
                    polygons2[index] = geomPolygon;

                    index++;
                }


                polygons1[index] = wktPolygonByPos;
                MultiPolygon multiPolygon = gf.createMultiPolygon(polygons1);
                wgsWkt = multiPolygon.toString();

                polygons2[index] = gcjPolygonByPos;
                MultiPolygon multiPolygon_gcj = gf.createMultiPolygon(polygons2);
                gcjWkt = multiPolygon_gcj.toString();
            }

        } else {//无绘制
            // With nothing being drawn, a single saved polygon is written as a plain POLYGON and
            // several as a MULTIPOLYGON. An empty map gives a MULTIPOLYGON with no parts.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon geomPolygon = getWktPolygonByPos(plotPolygon.getPositions());
                    wgsWkt = geomPolygon.toString();


                    list = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            list.add(mapPos1);
                        }
                    } else {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                            list.add(mapPos1);
                        }
                    }

                    geomPolygon = getWktPolygonByPos(list);
                    gcjWkt = geomPolygon.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (String key : polygons.keySet()) {
                    PlotPolygon plotPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon geomPolygon = getWktPolygonByPos(plotPolygon.getPositions());
                    polygons1[index] = geomPolygon;

                    list = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            list.add(mapPos1);
                        }
                    } else {
                        for (MapPos mapPos : plotPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gps84ToGcj02(mapPos);
                            list.add(mapPos1);
                        }
                    }
                    geomPolygon = getWktPolygonByPos(list);
                    polygons2[index] = geomPolygon;

                    index++;
                }
                MultiPolygon multiPolygon = gf.createMultiPolygon(polygons1);
                wgsWkt = multiPolygon.toString();

                MultiPolygon multiPolygon_gcj = gf.createMultiPolygon(polygons2);
                gcjWkt = multiPolygon_gcj.toString();
            }

        }

        // Both branches store the same pair: f_shape_g always gets GCJ-02 coordinates and f_shape
        // or f_shape1 gets WGS-84. wgsWkt holds the map's own system (GCJ-02 when is_gcj02 is
        // set), and gcjWkt holds the converted one.
        if (mApp.is_gcj02) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgsWkt);
                    break;
                }
            }
            // In the shape1 case tuBanKeyValue gets both f_shape1 and f_shape, but only the
            // f_shape1 task field is set.
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", gcjWkt);
                tuBanKeyValue.put("f_shape", gcjWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcjWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", gcjWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcjWkt);
                        break;
                    }
                }
            }
        } else {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(gcjWkt);
                    break;
                }
            }
            if (isShape1) {
                tuBanKeyValue.put("f_shape1", wgsWkt);
                tuBanKeyValue.put("f_shape", wgsWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgsWkt);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape", wgsWkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgsWkt);
                        break;
                    }
                }
            }
        }
        // Offline or without a network the plot is saved locally, and the step advances here.
        // Otherwise sendCloudQuery takes over.
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            sendCloudQuery();
        } else {
            saveGalleryAndRefresh(configTaskTuban);
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        }
    }

}
