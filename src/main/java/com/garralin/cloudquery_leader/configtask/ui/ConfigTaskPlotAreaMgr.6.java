package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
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
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import app.base64.MissionUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 新版配置任务 - 绘制地块
 * 点点绘制，并做多边形合法性判断
 */
public class ConfigTaskPlotAreaMgr  extends BaseLayout {
    // 点
    public LocalVectorDataSource m_vdsPoint = null;
    // 线
    public LocalVectorDataSource m_vdsLine = null;
    // 面
    private LocalVectorDataSource m_vdsPolygon = null;
    // 请求结果
    private boolean m_bResult = false;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private ArrayList<MapPos> m_pointList = null;
    // 多边形点线样式
    private PointStyle pointStyle = null;
    private PointStyle lastPointStyle = null;
    private LineStyle lineStyle = null;

    StringBuffer strErr = new StringBuffer();
    private PolygonStyle polygonStyle;

    private int selectIndex = -1;

    private Map<String, PlotPolygonInfo> polygons;
    private String polygonKey;
    private PointStyle selectPointStyle;
    private MapPos selectMapPos;
    private Point selectPoint;
    private static int POINT_IN_POLYGONS = 111, POINT_IN_POINTLIST = 112;
    private int POINTIN = DEFAULT;
    private Handler mHandler;
    private int mNeedQueryTime;
    private Projection m_proj;

    /**
     * 方向键移动Point（1上、2下、3右、4左）
     * */
    private void movePoint(int type) {
        // A selectIndex of -1 means no vertex is selected. All three selection fields must be set
        // before a point can be moved.
        if (this.selectIndex == -1 || this.selectMapPos == null || this.selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // Any type other than 1 to 4 leaves x and y unchanged, so the point is only redrawn in
        // place. The horizontal step is computed from the current X, while the vertical step is a
        // fixed 0.1 offset.
        switch (type) {
            case 1:
                // 向上
                y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                // 向下
                y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                // 向右
                x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
                break;
            case 4:
                // 向左
                x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getX(), 0.1);
                break;
        }
        // The candidate position replaces the old one at the same index, so the vertex order and
        // the index alignment with m_points stay intact.
        if (POINTIN == POINT_IN_POINTLIST) {
            // 当前点在点位list中
            MapPos newPos = new MapPos(x, y, z);
            this.m_pointList.remove(selectIndex);
            this.m_pointList.add(selectIndex, newPos);
            // If the shape would self-intersect, the old position is put back at selectIndex.
            // selectMapPos is updated only after this check, so it still holds the old value
            // needed for the rollback.
            if (!MissionUtil.isNonIntersectingToEnd(this.m_pointList)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                this.m_pointList.remove(selectIndex);
                this.m_pointList.add(selectIndex, selectMapPos);
                return;
            }
            selectMapPos = newPos;
            // The old polygon, label, edges and edge texts are removed first, because everything
            // below is added again from m_pointList.
            if (m_polygon != null) {
                m_vdsPolygon.remove(m_polygon);
            }
            if (m_text != null) {
                m_vdsPolygon.remove(m_text);
            }
            if (m_lines != null && m_lines.size() > 0) {
                for (Line l : m_lines) {
                    m_vdsLine.remove(l);
                }
            }
            if (m_texts != null && m_texts.size() > 0) {
                for (Text t : m_texts) {
                    m_vdsLine.remove(t);
                }
            }

            // 显示点
            m_vdsPoint.remove(selectPoint);
            // The replacement point goes back in at selectIndex so that m_points stays
            // index-aligned with m_pointList.
            this.m_points.remove(selectIndex);
            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
            m_vdsPoint.add(selectPoint);
            this.m_points.add(selectIndex, selectPoint);
            // 显示线
            if (this.m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts.clear();
                for (int i = 0; i < this.m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1),
                            lineStyle);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    // Lines follow the terrain only when the map type is 3.
                    if (((MainActivity) mContext).getMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
            }
            // The closing edge from the last point back to the first is drawn only once there are
            // at least three points, which is also when a polygon exists.
            if (m_pointList.size() >= 3) {
                Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1),
                        lineStyle);
                Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
                m_vdsLine.add(line);
                m_vdsLine.add(text);
            }
            if (m_pointList.size() >= 3) {
                // 显示面
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null)
                    m_vdsPolygon.add(m_polygon);
                addTextOverlay();
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {


            MapPos newPos = new MapPos(x, y, z);
            PlotPolygonInfo info = polygons.get(polygonKey);
            if (info == null) return;
            List<MapPos> mapPoss = info.getPosList();
            // This edits the position list held by the PlotPolygonInfo directly. The rollback
            // below restores the list in place if the new shape is invalid.
            mapPoss.remove(selectIndex);
            mapPoss.add(selectIndex, newPos);
            if (!MissionUtil.isNonIntersectingToEnd(mapPoss)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                mapPoss.remove(selectIndex);
                mapPoss.add(selectIndex, selectMapPos);
                return;
            }

            // 多边形合法,重新绘制
            m_vdsPolygon.remove(info.getMarker());
            m_vdsPolygon.remove(info.getPolygon());
            m_vdsPolygon.remove(info.getLabel());
            for (Line l : info.getLines()) {
                m_vdsLine.remove(l);
            }

            selectMapPos = newPos;
            // 显示点
            m_vdsPoint.remove(selectPoint);
            info.getPoints().remove(selectIndex);
            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
            m_vdsPoint.add(selectPoint);
            info.getPoints().add(selectIndex, selectPoint);

            info.polygon = MapUtil.getPolygon(m_proj, info.getPosList(), polygonStyle);
            info.label = getTextOverlay(info.getPosList());

            m_vdsPolygon.add(info.getPolygon());
            m_vdsPolygon.add(info.getLabel());
            m_vdsPolygon.add(info.getMarker());

            List<Line> lines = new ArrayList<>();
            // Only edges between consecutive positions are rebuilt in this branch, and no edge
            // texts are created.
            if (info.getPosList().size() >= 2) {
                for (int i = 0; i < info.getPosList().size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, info.getPosList().get(i), info.getPosList().get(i + 1),
                            lineStyle);
                    if (((MainActivity) mContext).getMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    lines.add(line);
                }
            }
            info.lines = lines;

            for (Line l : info.getLines()) {
                m_vdsLine.add(l);
            }
        }
    }


    /**
     * Builds a child query from booblen. It gets a new UUID, booblen.id as its parent, and a copy
     * of booblen's geometry and region fields.
     */
    private void newAddAdvCloudInfo(final CloudService booblen) {
        final CloudService info = new CloudService();

        // The picture size is set only on a pad. On other devices, CloudService keeps its own
        // defaults.
        if (PhoneUtil.isPad(mContext)) {
            info.picWidth = 530;
            info.picHeight = 426;
        }

        info.isCoorTrans = 1;
        info.id = UUID.randomUUID().toString();
        info.missionId = booblen.missionId;
        info.parentId = booblen.id;
        info.type = booblen.type;
        info.mj = booblen.mj;
        info.radius = booblen.radius;
        info.shape = booblen.shape;
        info.wkt = booblen.wkt;
        info.centerLat = booblen.centerLat;
        info.centerLon = booblen.centerLon;
        info.regionCode = booblen.regionCode;
        info.regionName = booblen.regionName;


        // This runs on a background thread. The result comes back through mHandler as message 2,
        // carrying info.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                //*****获取自动分析的分析类型*******
                String type = "";
                List<AnalyzeTypeTemporal> rss = new ArrayList<>();
                List<AnalyzeTypeTemporal> dlfls = new ArrayList<>();
                List<AnalyzeTypeTemporal> jbnt = new ArrayList<>();
                List<AnalyzeTypeTemporal> ghs = new ArrayList<>();

                // The four requests are chained and stop at the first failure, leaving the error
                // text in strErr. strErr is a shared field and is not cleared here.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", rss, strErr);
                if (m_bResult)
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfls, strErr);
                if (m_bResult)
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbnt, strErr);
                if (m_bResult)
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghs, strErr);

                // On failure, none of the analysis fields are filled and nothing is saved. The
                // message below is still sent either way.
                if (m_bResult) {
                    StringBuilder sbAnalyseTimeque = new StringBuilder();
                    StringBuilder sbFx = new StringBuilder();
                    StringBuilder sbBjFx = new StringBuilder();
                    //添加遥感分析模块
                    type = "审批备案分析" + "、" + "耕地等别分析"
                            + "、" + "自然保护区分析"
                            + "、" + "遥感影像分析";
                    // Four analysis names are listed in type, which is why getQueryTime(2) is
                    // multiplied by 4. mNeedQueryTime is only ever added to here, so it
                    // accumulates across calls.
                    mNeedQueryTime +=  CloudUtil.getQueryTime(2) * 4;

                    // 获取分析类型的时相字符串
                    String rsStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", rss);
                    String dlflStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfls);
                    String jbntStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbnt);
                    String ghStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghs);

                    if (!TextUtils.isEmpty(dlflStr)) {
                        sbFx.append(dlflStr).append("、");
                    }
                    if (!TextUtils.isEmpty(rsStr)) {
                        sbFx.append(rsStr).append("、");
                    }
                    if (!TextUtils.isEmpty(jbntStr)) {
                        sbFx.append(jbntStr).append("、");
                    }
                    if (!TextUtils.isEmpty(ghStr)) {
                        sbFx.append(ghStr).append("、");
                    }

                    // Drops the trailing separator, which is a single character. For example,
                    // "A、B、" becomes "A、B".
                    if (sbFx.length() > 0)
                        sbFx.deleteCharAt(sbFx.length() - 1);
                    // 库分析
                    mNeedQueryTime +=  (rss.size() + dlfls.size()) * CloudUtil.getQueryTime(3);
                    // 备案分析
                    String[] bajePb = new String[]{"基本农田保护", "基本农田分析", "地类分析"};
                    sbBjFx.append(String.format(Locale.getDefault(), "%s|%s|%s", bajePb[0], bajePb[1], bajePb[2]));
                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    info.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, type, sbFx.toString(), sbBjFx.toString());
                    StringBuilder sb = new StringBuilder();
                    info.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, type, sbFx.toString(), sbBjFx.toString(), sb);

                    info.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    info.mod = CloudMod.Gallery.getValue();

                    // 保存
                    String strTemp = CloudUtil.changeNotArrayDateToJson(info);
                    // m_bResult is overwritten with the save result, so it reflects only the last
                    // step that ran.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id, info.bh, strTemp, info.centerLon, info.centerLat, info.parentId, CloudMod.valueOf(info.mod), true, new StringBuffer(), new StringBuffer(), strErr);

                }

                // 消息
                Message msg = new Message();
                msg.what = 2;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * 重新绘制
     * */
    private void refreashGWMultiPolgyon(PlotPolygonInfo info) {
        // info.polygon, label, lines, texts and points are all replaced with new objects built
        // from info's position list.
        if (info == null) return;
        info.polygon = MapUtil.getPolygon(m_proj, info.getPosList(), polygonStyle);
        info.label = getTextOverlay(info.getPosList());

        m_vdsPolygon.add(info.getPolygon());
        m_vdsPolygon.add(info.getLabel());
        m_vdsPolygon.add(info.getMarker());

        // 显示线
        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> positionList = info.getPosList();
        // No closing edge is drawn here, only edges between consecutive positions.
        if (positionList.size() >= 2) {
            for (int i = 0; i < positionList.size() - 1; i++) {
                Line line = MapUtil.getLine(m_proj, positionList.get(i), positionList.get(i + 1),
                        lineStyle);
                Text text = getText(positionList.get(i), positionList.get(i + 1));
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add(line);
                texts.add(text);
            }
        }
        info.lines = lines;
        info.texts = texts;

        for (Line l : info.getLines()) {
            m_vdsLine.add(l);
        }
        for (Text t : info.getTexts()) {
            m_vdsLine.add(t);
        }
        // 点要素
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < positionList.size(); i++) {
            Point p;
            // The selected style is used only while a polygon vertex is selected, and only for the
            // info currently stored under polygonKey.
            if (POINTIN == POINT_IN_POLYGONS) {
                // 对比当前的地块是否发生变化
                PlotPolygonInfo pPlot = polygons.get(polygonKey);
                // This is a reference comparison, so a different object with equal contents still
                // counts as not selected.
                if (pPlot != info) {
                    // 和当前选中地块变化
                    Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                            i == (positionList.size() - 1) ? lastPointStyle : pointStyle);

                    p = pp;
                } else {
                    // 和当前选中地块一致
                    if (selectIndex == i) {
                        // 选中样式
                        Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                                selectPointStyle);

                        p = pp;
                    } else {
                        // 正常非选中
                        Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                                i == (positionList.size() - 1) ? lastPointStyle : pointStyle);

                        p = pp;
                    }
                }
            } else {
                Point pp = new Point(PubDef.getPosOnMapFrom84(m_proj, positionList.get(i)),
                        i == (positionList.size() - 1) ? lastPointStyle : pointStyle);

                p = pp;
            }

            points.add(p);
        }
        info.points = points;
        for (Point point : info.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

}
