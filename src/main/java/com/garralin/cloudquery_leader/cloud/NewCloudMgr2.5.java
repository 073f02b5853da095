package com.garralin.cloudquery_leader.cloud;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import app.base64.MissionUtil;
import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Draws and edits a hand-sketched polygon on the map and submits cloud analysis queries. Vertices
 * are kept in WGS84 and projected only when drawn.
 */
public class NewCloudMgr2 extends BaseLayout {
    private MapView mMapView;
    private Projection m_proj;


    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;

    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();


    private Map<String, CloudPolygon> polygons;
    private String polygonKey;

    private PointStyle selectPointStyle;
    private MapPos selectMapPos;
    /**
     * Index of the selected vertex. -1 means no vertex is selected, and movePoint refuses to move
     * anything.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    /**
     * Tells movePoint which list selectIndex points into: the polygon being drawn
     * (POINT_IN_POINTLIST) or a stored polygon under polygonKey (POINT_IN_POLYGONS).
     */
    private int POINTIN = DEFAULT;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;

    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;


    private LocationOverlay myLocationOverlay;

    private Handler mHandler;

    /**
     * Only ever increased here, so the estimate keeps growing across calls until something else
     * resets it.
     */
    private int mNeedQueryTime = 0;


    /**
     * Adds the current location as a new vertex once the fix passes the freshness check.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if(myLocationOverlay != null) {
            AtomicInteger state = new AtomicInteger();
            LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60*1000, mApp.getGaodedLocationTime(), 200, state);
            // States 3 and 1 each show their own message and add no vertex.
            if (state.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                return;
            } else if (state.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            }

            GeoPoint current = null;
            if (myLocationOverlay != null)
                current = myLocationOverlay.getCurrentPoint();

            // A zero latitude or longitude is treated as having no fix.
            if (current == null || current.getLatitudeE6() == 0 || current.getLongitudeE6() == 0) {
                return;
            }

            // Vertices must share the map's datum, so the GPS fix is shifted to GCJ02 when the app
            // uses it.
            if (mApp.is_gcj02) {
                //此处要转换成GCJ02
                current = GCJ02Util.gps84ToGcj02Geo(current);
            }

            // After the first vertex, a fix within 0.5 m of the last vertex is ignored, so
            // locating twice in place gives no duplicate point.
            if (m_pointList != null && m_pointList.size() != 0) {
                MapPos m = m_pointList.get(m_pointList.size() - 1);
                double dis = Spatialcalculate.toMetersMapPos(m, PubDef.GeoPointToMapPos84(current));
                if (dis > 0.5f) {
                    clickMap(PubDef.GeoPointToMapPos84(current));
                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, current), 0.5f);
                }
            } else {
                clickMap(PubDef.GeoPointToMapPos84(current));
                mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, current), 0.5f);
            }

        }
    }

    /**
     * Nudges the selected vertex one step: 1 adds latitude, 2 subtracts it, 3 adds longitude, 4
     * subtracts it. Any other value leaves the position unchanged.
     */
    private void movePoint(int direction) {
        if (selectIndex != -1 && selectMapPos != null && selectPoint != null) {
            double lat = selectMapPos.getY();
            double lon = selectMapPos.getX();
            double alt = selectMapPos.getZ();
            switch (direction) {
                case 1:
                    lat += getMoveLat(1);
                    break;
                case 2:
                    lat -= getMoveLat(1);
                    break;
                case 3:
                    lon += getMoveLng(lon, 1);
                    break;
                case 4:
                    lon -= getMoveLng(lon, 1);
                    break;
                default:
                    break;
            }
            // The edit is tried in place first and checked for self-intersection. selectMapPos is
            // updated only on success, so it still holds the old position for the rollback.
            if (POINTIN == POINT_IN_POINTLIST) {
                MapPos mapPosGeo = new MapPos(lon, lat, alt);
                // remove plus add at the same index replaces the vertex and keeps the order.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, mapPosGeo);

                // Redraws only if the new shape is still valid. Old lines, labels and the fill are
                // removed first, so no stale copies stay in the data sources.
                if(MissionUtil.isNonIntersectingToEnd(m_pointList)) {
                    selectMapPos = mapPosGeo;
                    if (m_polygon != null) m_vdsPolygon.remove(m_polygon);
                    if (m_text != null) m_vdsPolygon.remove(m_text);
                    if (m_lines != null && m_lines.size() > 0) {
                        for (Line line : m_lines) {
                            m_vdsLine.remove(line);
                        }
                    }
                    if (m_texts_distance != null && m_texts_distance.size() > 0) {
                        for (Text text : m_texts_distance) {
                            m_vdsLine.remove(text);
                        }
                    }

                    // m_points must stay index-aligned with m_pointList, so the new marker goes
                    // back in at selectIndex.
                    m_vdsPoint.remove(selectPoint);
                    m_points.remove(selectIndex);

                    VectorElement line;
                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                            selectPointStyle);

                    m_vdsPoint.add(selectPoint);
                    m_points.add(selectIndex, selectPoint);

                    Text text;
                    // Every edge is rebuilt rather than only the two touching the vertex. Terrain
                    // draping follows map type 3.
                    if (m_pointList.size() >= 2) {
                        m_lines.clear();
                        m_texts_distance.clear();
                        for (int i = 0; i < m_pointList.size() - 1; i++) {
                            line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                            text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                            if (((MainActivity) mContext).getMapType() == 3) {
                                line.attachTerrain(true);
                            } else {
                                line.attachTerrain(false);
                            }
                            m_lines.add((Line) line);
                            m_texts_distance.add(text);
                            m_vdsLine.add(line);
                            m_vdsLine.add(text);
                        }
                    }

                    // closing edge from the last point back to the first
                    if (m_pointList.size() >= 3) {
                        line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                        text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                        if (((MainActivity) mContext).getMapType() == 3) {
                            line.attachTerrain(true);
                        } else {
                            line.attachTerrain(false);
                        }
                        m_lines.add((Line) line);
                        m_texts_distance.add(text);
                        m_vdsLine.add(line);
                        m_vdsLine.add(text);
                    }

                    // A fill and its label need at least three vertices.
                    if (m_pointList.size() >= 3) {
                        m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                        if (m_polygon != null)
                            m_vdsPolygon.add(m_polygon);
                        addTextOverlay();

                    }
                } else {
                    // Toasts are posted to the UI thread, so this method does not need to run
                    // there.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");

                        }
                    });

                    // Rollback: puts the previous position back, because the vertex list was
                    // changed before validation.
                    m_pointList.remove(selectIndex);
                    m_pointList.add(selectIndex, selectMapPos);
                }
            } else if (POINTIN == POINT_IN_POLYGONS) {
                MapPos mapPosGeo = new MapPos(lon, lat, alt);

                // A missing key leaves everything unchanged and shows no message.
                CloudPolygon cloudPolygon = polygons.get(polygonKey);
                if (cloudPolygon != null) {
                    // This list is edited directly, so the stored polygon changes before the
                    // check. The rollback below undoes it on failure.
                    List<MapPos> lst = cloudPolygon.getPositions();
                    lst.remove(selectIndex);
                    lst.add(selectIndex, mapPosGeo);
                    if(MissionUtil.isNonIntersectingToEnd(lst)) {
                        m_vdsPolygon.remove(cloudPolygon.getMarker());
                        m_vdsPolygon.remove(cloudPolygon.getFillPolygon());
                        m_vdsPolygon.remove(cloudPolygon.getText2());
                        for (Line line : cloudPolygon.getLines()) {
                            m_vdsLine.remove(line);
                        }

                        selectMapPos = mapPosGeo;
                        m_vdsPoint.remove(selectPoint);
                        cloudPolygon.getPoints().remove(selectIndex);

                        VectorElement line;
                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos),
                                selectPointStyle);

                        m_vdsPoint.add(selectPoint);
                        cloudPolygon.getPoints().add(selectIndex, selectPoint);

                        // The fill and label are built again from the edited positions, then
                        // re-added together with the marker.
                        cloudPolygon.fillPolygon = MapUtil.getPolygon(m_proj, cloudPolygon.getPositions(), polygonStyle);

                        cloudPolygon.text = getTextOverlay(cloudPolygon.getPositions());

                        m_vdsPolygon.add(cloudPolygon.getFillPolygon());
                        m_vdsPolygon.add(cloudPolygon.getText2());
                        m_vdsPolygon.add(cloudPolygon.getMarker());

                        List<Line> lines = new ArrayList<>();
                        // Only edges between consecutive positions are rebuilt here.
                        if (cloudPolygon.getPositions().size() >= 2) {
                            for (int i = 0; i < cloudPolygon.getPositions().size() - 1; i++) {
                                line = MapUtil.getLine(m_proj, cloudPolygon.getPositions().get(i), cloudPolygon.getPositions().get(i + 1), lineStyle);

                                if (((MainActivity) mContext).getMapType() == 3) {
                                    line.attachTerrain(true);
                                } else {
                                    line.attachTerrain(false);
                                }
                                lines.add((Line) line);
                            }
                        }

                        cloudPolygon.lines = lines;
                        for (Line p : cloudPolygon.getLines()) {
                            m_vdsLine.add(p);
                        }
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形不合法");

                            }
                        });

                        lst.remove(selectIndex);
                        lst.add(selectIndex, selectMapPos);
                    }
                }
            }
        } else {
            // Reached when no vertex is selected, or when the selection has no position or marker.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
        }
    }

    /**
     * Builds a child query of cloudService and runs the temporal lookups and the insert off the UI
     * thread. The result always goes back through mHandler as message 2.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        // A new object with a new UUID. parentId links it to the source query, and the geometry
        // and region fields are copied over.
        final CloudService cloudService1 = new CloudService();
        if(PhoneUtil.isPad(mContext)){
            cloudService1.picWidth =530;
            cloudService1.picHeight =426;
        }
        cloudService1.isCoorTrans = cloudService.isCoorTrans;
        cloudService1.id = UUID.randomUUID().toString();
        cloudService1.parentId = cloudService.id;
        cloudService1.type = cloudService.type;
        cloudService1.mj = cloudService.mj;
        cloudService1.radius = cloudService.radius;
        cloudService1.shape = cloudService.shape;
        cloudService1.wkt = cloudService.wkt;
        cloudService1.centerLat = cloudService.centerLat;
        cloudService1.centerLon = cloudService.centerLon;
        cloudService1.regionCode = cloudService.regionCode;
        cloudService1.regionName = cloudService.regionName;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                List<AnalyzeTypeTemporal> lstRemoteSensing = new ArrayList<>();
                List<AnalyzeTypeTemporal> lstLandType = new ArrayList<>();
                List<AnalyzeTypeTemporal> lstFarmlandProtect = new ArrayList<>();
                List<AnalyzeTypeTemporal> lstPlanning = new ArrayList<>();


                // The four lookups run in a chain and the chain stops at the first failure.
                // m_bResult and strErr then hold that failure.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", lstRemoteSensing, strErr);
                //地类分析
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", lstLandType, strErr);
                }
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", lstFarmlandProtect, strErr);
                }
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", lstPlanning, strErr);
                }

                if (m_bResult) {

                    StringBuilder analyzeType_exchange = new StringBuilder();

                    StringBuilder sbSurvey = new StringBuilder();
                    StringBuilder sbLand = new StringBuilder();
                    StringBuilder sbFarmland = new StringBuilder();

                    sbSurvey.append("审批备案分析").append("、").append("耕地等别分析").append("、").append("自然保护区分析").append("、").append("遥感影像分析");

                    // One getQueryTime(2) unit for each of the four fixed survey analyses listed
                    // just above.
                    mNeedQueryTime += 4*CloudUtil.getQueryTime(2);

                    String remote_sen = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", lstRemoteSensing);
                    String land = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", lstLandType);
                    String farm = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", lstFarmlandProtect);
                    String plan = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", lstPlanning);

                    if (!TextUtils.isEmpty(land)) {
                        sbLand.append(land).append("、");
                    }
                    if (!TextUtils.isEmpty(remote_sen)) {
                        sbLand.append(remote_sen).append("、");
                    }
                    if (!TextUtils.isEmpty(farm)) {
                        sbLand.append(farm).append("、");
                    }
                    if (!TextUtils.isEmpty(plan)) {
                        sbLand.append(plan).append("、");
                    }
                    // Drops the trailing separator. When no temporal string was added, sbLand
                    // stays empty.
                    if (sbLand.length() > 0) {
                        sbLand.deleteCharAt(sbLand.length() - 1);
                    }


                    // One getQueryTime(3) unit per temporal entry. For example, lists with 2, 1, 1
                    // and 0 entries add 4 × getQueryTime(3).
                    mNeedQueryTime += (lstRemoteSensing.size() + lstLandType.size() + lstFarmlandProtect.size()+lstPlanning.size()) * CloudUtil.getQueryTime(3);

                    sbFarmland.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));

                    // One getQueryTime(4) unit for the single farmland group.
                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    cloudService1.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, sbSurvey.toString(), sbLand.toString(), sbFarmland.toString());
                    cloudService1.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, sbSurvey.toString(), sbLand.toString(), sbFarmland.toString(), analyzeType_exchange);
                    cloudService1.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    cloudService1.mod = CloudMod.Normal.getValue();

                    String querydata = CloudUtil.changeNotArrayDateToJson(cloudService1);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService1.id, cloudService1.bh, querydata,
                            cloudService1.centerLon, cloudService1.centerLat, cloudService1.parentId, CloudMod.valueOf(cloudService1.mod),
                            true, new StringBuffer(), new StringBuffer(), strErr);
                }

                // Sent on success and on failure alike. The receiver has to check m_bResult and
                // strErr to tell the two apart.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = cloudService1;
                mHandler.sendMessage(msg);
            }
        });
    }

}
