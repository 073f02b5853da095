package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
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
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import observable.RxObservable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import app.location2.LocationOverlay;

import app.dialog.SuccessDialog;
import functions.Consumer2;
import app.base64.MissionUtil;
import schedulers.SchedulerProvider;

/**
 * Layout for choosing a cloud query area, either as a circle around one point or as drawn and
 * picked polygons. It sends one request per selected cloud service.
 */
public class NewCloudMgr2 extends BaseLayout {
    /**
     * Value of POINTIN that marks the vertex-editing state of the polygon under polygonKey.
     * POINTIN starts at DEFAULT.
     */
    private static int POINT_IN_POLYGONS = 111;
    private LocationOverlay myLocationOverlay;//定位图层
    /**
     * 位置信息点数据源
     */
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * 轮廓线数据源
     */
    public LocalVectorDataSource m_vdsLine = null;
    /**
     * 面数据源
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * 地图控件
     */
    private MapView mMapView;
    private Projection m_proj;

    // 选中点的符号
    private PointStyle selectPointStyle;

    /**
     * 保存选中的是哪一个多边形
     */
    private String polygonKey;
    /**
     * 保存选中的多边形对应的 选中多边形， 普通多边形，线段上的距离
     */
    private Map<String, CloudPolygon> polygons;
    /**
     * 提示
     */
    private View tipView;
    private ImageView iv_stand_point;
    private ImageView iv_advCheck;
    private ImageView pointView;
    private ProgressDialog mProgressDialog;
    private int mType;
    private ArrayList<MapPos> m_pointList = null;

    //待提交的云查询服务
    private List<CloudService> cloudServices;
    /**
     * 请求是否成功
     */
    private boolean m_bResult = false;
    /**
     * 错误详细信息
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * 云查询区划
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    /**
     * 云查询地址
     */
    private StringBuffer strLocationName = new StringBuffer();

    /**
     * 返回值
     */
    private StringBuffer returnId = new StringBuffer();
    /**
     * 选中点的序号
     */
    private int selectIndex = -1;
    //是否使用定位点
    private boolean mIsSendLocatePoint = false;

    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;

    private int POINTIN = DEFAULT;

    private int mNeedQueryTime = 0;

    /**
     * 新增云查询信息
     */
    private void newAddCloudInfos() {
        GeoPoint geoPoint = null;

        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            Context mContext = this.mContext;
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }
        List<MapPos> posList = new ArrayList<>();
        // 2 marks a drawn or merged area and 1 a single-point circle. Any other mType keeps 2 with
        // an empty posList.
        int queryType = 2;
        if (mType == 2) {//绘制
            posList = m_pointList;
            // In draw mode an empty point list is accepted only when existing polygons were
            // picked; those are then merged in the branch below without a new polygon.
            if (posList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
            } else {
                // A polygon needs at least three vertices and must not intersect itself. Both
                // checks run before any geometry is built.
                if (posList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
                boolean isNonIntersectingFromStart = MissionUtil.isNonIntersectingFromStart(m_pointList);
                if (!isNonIntersectingFromStart) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }
            }

        } else if (mType == 1) { //单点
            if (!mIsSendLocatePoint) {
                int[] locations = new int[2];
                pointView.getLocationOnScreen(locations);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }

            if (mIsSendLocatePoint) {
                geoPoint = myLocationOverlay.getCurrentPoint();
            } else {
                //地图的中心点 转化为搜索的坐标
                geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }

            if (geoPoint == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                return;
            }

            // mDistanceMeters is the circle radius in the same Mercator units as mapPos, so both
            // must stay in that projection.
            float mDistanceMeters = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, (float) 200.0);
            //创建circle多边形

            MapPos mapPos;
            if (mIsSendLocatePoint) {
                mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
            } else {
                mapPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            double angle = Math.PI / 20;
            // Builds the query circle by stepping the angle in π/20 increments (9 degrees), up to
            // 40 vertices. Offsets are added in the Mercator plane around mapPos, and each vertex
            // is then converted to WGS84 before it is stored in posList.
            for (double i = angle; i <= 2 * Math.PI; i += angle) {
                double dx = mapPos.getX() + mDistanceMeters * Math.sin(i);
                double dy = mapPos.getY() + mDistanceMeters * Math.cos(i);

                posList.add(PubDef.MapPosMecToPos84(new MapPos(dx, dy)));
            }
            queryType = 1;
        }


        String strWKT = "";
        float calAera = 0;
        float zwm = 0;
        if (posList.size() != 0) {
            // Only GCJ-02 positions are converted. posList is refilled in place, so later area,
            // WKT and centre calculations all read WGS84 values.
            if (mApp.is_gcj02) {
                List<MapPos> gcj02Posok = new ArrayList<>();
                for (MapPos pos : posList) {
                    gcj02Posok.add(GCJ02Util.gcj02ToGps84(pos));
                }
                posList.clear();
                posList.addAll(gcj02Posok);
            }

            com.vividsolutions.jts.geom.Polygon geoWKTPolygon = getWktPolygonByPos(posList);
            calAera = (float) Spatialcalculate.toAreaMapPos(posList);
            if (polygons == null || polygons.size() == 0) {
                // mj is the area divided by 666.66. For example, an area of 13333.2 gives mj 20.
                zwm = (float) (calAera / 666.66);
                strWKT = geoWKTPolygon.toString();
            } else {
                //多边形
                GeometryFactory geomFactory = new GeometryFactory();
                // One slot more than the stored polygons, because the last slot is filled with the
                // newly drawn polygon after the loop.
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {
                    CloudPolygon cloudPolygon = polygons.get(key);
                    // Converts the stored polygon's positions in place. After this the map
                    // polygon's own list holds WGS84 values, not the original ones.
                    if (mApp.is_gcj02) {
                        List<MapPos> gcj02Posok = new ArrayList<>();
                        for (MapPos pos : cloudPolygon.getPositions()) {
                            gcj02Posok.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        cloudPolygon.getPositions().clear();
                        cloudPolygon.getPositions().addAll(gcj02Posok);
                    }
                    com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(cloudPolygon.getPositions());
                    polygonArr[i] = wktPolygonByPos;
                    i++;
                }
                //追加绘制新的点添加
                polygonArr[i] = geoWKTPolygon;
                MultiPolygon multiPolygon = geomFactory.createMultiPolygon(polygonArr);
                zwm = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                strWKT = multiPolygon.toString();
            }

        } else {
            //将多个地块合并
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    CloudPolygon cloudPolygon = polygons.get(key);
                    if (mApp.is_gcj02) {
                        List<MapPos> gcj02Posok = new ArrayList<>();
                        for (MapPos pos : cloudPolygon.getPositions()) {
                            gcj02Posok.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        cloudPolygon.getPositions().clear();
                        cloudPolygon.getPositions().addAll(gcj02Posok);
                    }
                    com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(cloudPolygon.getPositions());
                    calAera = (float) Spatialcalculate.toAreaMapPos(posList);
                    zwm = (float) (MapUtil.getArea(wktPolygonByPos) / 666.66);
                    strWKT = wktPolygonByPos.toString();
                }
            } else {
                GeometryFactory geomFactory = new GeometryFactory();
                com.vividsolutions.jts.geom.Polygon[] polygonArr = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    CloudPolygon cloudPolygon = polygons.get(key);
                    if (mApp.is_gcj02) {
                        List<MapPos> gcj02Posok = new ArrayList<>();
                        for (MapPos pos : cloudPolygon.getPositions()) {
                            gcj02Posok.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        cloudPolygon.getPositions().clear();
                        cloudPolygon.getPositions().addAll(gcj02Posok);
                    }
                    com.vividsolutions.jts.geom.Polygon wktPolygonByPos = getWktPolygonByPos(cloudPolygon.getPositions());
                    if (i == 0) {
                        //第一个多边形
                        calAera = (float) Spatialcalculate.toAreaMapPos(posList);
                    }
                    polygonArr[i] = wktPolygonByPos;
                    i++;
                }
                MultiPolygon multiPolygon = geomFactory.createMultiPolygon(polygonArr);
                zwm = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                strWKT = multiPolygon.toString();
            }

        }

        //获取中心点
        if (posList.size() != 0) {
            GeoBound geoBound = new GeoBound(posList);
            geoPoint = geoBound.mGeoCenter;
        } else {
            for (String key : polygons.keySet()) {
                CloudPolygon cloudPolygon = polygons.get(key);
                GeoBound geoBound = new GeoBound(cloudPolygon.getPositions());
                geoPoint = geoBound.mGeoCenter;
                break;
            }
        }

        // 根据WKT生成的Geometry
        Geometry geometry = null;
        // 定义WKT转换对象
        WKTReader reader = new WKTReader();
        // If the WKT cannot be parsed, shape stays an empty array and the requests are still
        // built.
        byte[] bShapeData = new byte[0];
        try {
            geometry = reader.read(strWKT);
            bShapeData = new WKBWriter().write(geometry);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        //同一次提交的记录 组id是相同的
        String groupId = UUID.randomUUID().toString();//生成唯一标识
        int bh = getNewCloudBh();
        String bhStr = "" + bh;
        final String nowDateStr = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = groupId;
            cloudService.bh = bhStr;
            // Only pads get a fixed picture size of 530 x 426. On other devices the service keeps
            // whatever size it already had.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = queryType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = strWKT;
            cloudService.shape = bShapeData;//面信息
            cloudService.mj = zwm;
            // Radius of a circle with the same area as calAera: sqrt(area / π). For example, an
            // area of 31415.93 gives a radius of 100.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(calAera)) / 3.141592653589793);
            // Converts E6 integer coordinates to degrees. For example, 39500000 becomes 39.5.
            cloudService.centerLat = geoPoint.getLatitudeE6() * 1.0 / 1000000;
            cloudService.centerLon = geoPoint.getLongitudeE6() * 1.0 / 1000000;
            cloudService.requestTime = nowDateStr;
            cloudService.mod = CloudMod.Normal.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;
        // Requests are sent one by one off the UI thread. The first failure stops the loop, so
        // later services are not sent and nothing is saved locally.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessfully = true;
                for (CloudService cloudService : cloudServices) {
                    String cloudString = CloudUtil.changeNotArrayDateToJson(cloudService);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark,
                            cloudService.bh,
                            cloudString,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);
                    if (!m_bResult) {
                        isSuccessfully = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                iv_stand_point.setEnabled(true);
                                tipView.setEnabled(true);
                                ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000L);
                            }
                        });
                        break;

                    } else {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean booleans = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                        if (booleans) {
                            cloudService.regionName = countyInfo.name;
                        }
                        // regionCode and locationName are copied from buffers filled by
                        // addNewCloudQuery. regionName is set only when the county lookup
                        // succeeds.
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();

                    }
                    // The temporary local id must be checked and deleted before it is replaced by
                    // the id the server returned in returnId.
                    boolean isExistCloudId = CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr);
                    if (isExistCloudId) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }

                // Records reach the local database only when every request succeeded, and each is
                // saved with state 0.
                if (isSuccessfully) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (CloudService cloudService : cloudServices) {
                                //数据库保存
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }
                            mProgressDialog.dismiss();
                            //恢复按钮可用
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            //弹窗提示新增成功
                            SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();
                            //两秒后自动关闭
                            RxObservable.timer(2000L, TimeUnit.MILLISECONDS)
                                    .observeOn(SchedulerProvider.mainThread()).subscribe(new Consumer2<Long>() {
                                        @Override
                                        public void accept(Long l) throws Exception {
                                            successDialog.dismiss();
                                        }
                                    });
                            // The broadcast is sent after the database writes, so receivers see
                            // the new records. clear() runs last.
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            //清空本地
                            clear();
                        }
                    });
                }
            }
        });


    }

    /**
     * 刷新单个多边形的面、线、点及标注
     */
    private void refreashGWMultiPolgyon(CloudPolygon cloudPolygon) {
        if (cloudPolygon == null) {
            return;
        }
        cloudPolygon.fillPolygon = MapUtil.getPolygon(m_proj, cloudPolygon.getPositions(), polygonStyle);

        //标识面积文字标注
        cloudPolygon.text2 = getTextOverlay(cloudPolygon.getPositions());
        m_vdsPolygon.add(cloudPolygon.getFillPolygon());
        m_vdsPolygon.add(cloudPolygon.getText2());
        m_vdsPolygon.add(cloudPolygon.getMarker());

        // 线集合
        List<Line> lines = new ArrayList<Line>();
        List<Text> distanceTexts = new ArrayList<Text>();
        //从面的集合取点
        List<MapPos> geoPoints = cloudPolygon.getPositions();

        // Edges join consecutive vertices only, so n points give n-1 lines and no closing edge.
        // For example, 4 points give 3 lines.
        if (geoPoints.size() >= 2) {
            for (int i = 0; i < geoPoints.size() - 1; i++) {
                Line line = MapUtil.getLine(m_proj, geoPoints.get(i), geoPoints.get(i + 1), lineStyle);
                Text text = getText(geoPoints.get(i), geoPoints.get(i + 1));
                // Lines follow the terrain only when the map type is 3.
                if (((MainActivity) mContext).getMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add(line);
                distanceTexts.add(text);
            }
        }
        cloudPolygon.lines = lines;
        cloudPolygon.distanceTexts = distanceTexts;
        for (Line line : cloudPolygon.getLines()) {
            m_vdsLine.add(line);
        }

        for (Text text : cloudPolygon.getDistanceTexts()) {
            m_vdsLine.add(text);
        }

        // 绘制点的集合
        List<com.garralin.mobile.vectorelements.Point> points = new ArrayList<>();
        for (int i = 0; i < geoPoints.size(); i++) {
            // Positions are stored in WGS84 and converted to map coordinates only for drawing.
            MapPos geoPoint = PubDef.getPosOnMapFrom84(m_proj, geoPoints.get(i));
            // Identity comparison: only the polygon object stored under polygonKey shows its
            // selected vertex while POINTIN equals POINT_IN_POLYGONS.
            if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == cloudPolygon) {
                if (selectIndex == i) {
                    com.garralin.mobile.vectorelements.Point point = new com.garralin.mobile.vectorelements.Point(geoPoint, selectPointStyle);
                    points.add(point);
                } else {
                    com.garralin.mobile.vectorelements.Point point = null;
                    // The last vertex gets lastPointStyle so the end of the outline can be told
                    // apart. In the selected polygon, a selected last vertex keeps
                    // selectPointStyle.
                    if (i == geoPoints.size() - 1) {
                        point = new com.garralin.mobile.vectorelements.Point(geoPoint, lastPointStyle);
                    } else {
                        point = new com.garralin.mobile.vectorelements.Point(geoPoint, pointStyle);
                    }
                    points.add(point);
                }

            } else {

                com.garralin.mobile.vectorelements.Point point = null;
                if (i == geoPoints.size() - 1) {
                    point = new com.garralin.mobile.vectorelements.Point(geoPoint, lastPointStyle);
                } else {
                    point = new com.garralin.mobile.vectorelements.Point(geoPoint, pointStyle);
                }
                points.add(point);
            }
        }

        cloudPolygon.points = points;
        for (Point point : cloudPolygon.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

    /**
     * 刷新所有多边形
     *
     * @param polygons
     */
    private void refreashGWMultiPolygons(Map<String, CloudPolygon> polygons) {
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                CloudPolygon dao = polygons.get(key);
                refreashGWMultiPolgyon(dao);
            }
        }
    }

    /**
     * Switches the advanced-check icon between the blue (true) and gray (false) tick.
     */
    private void refreshAdvCheck(boolean kRet_BlTabUserDef) {
        if (kRet_BlTabUserDef) {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_blue2);
        } else {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_gray2);
        }
    }
}
