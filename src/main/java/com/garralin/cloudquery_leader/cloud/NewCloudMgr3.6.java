package com.garralin.cloudquery_leader.cloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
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
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import reactive.RxObservable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.base64.MissionUtil;
import app.location2.LocationOverlay;

import app.dialog.ConfirmDialog;

import schedulers.SchedulerProvider;
import functions.Consumer2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NewCloudMgr3 extends BaseLayout {
    private List<CloudService> cloudServices;
    private List<CloudTag> cloudTagList;

    private LineStyle lineStyle;
    public LocalVectorDataSource m_vdsLine = null;
    public LocalVectorDataSource m_vdsPoint = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;
    private ArrayList<MapPos> m_pointList = null;
    private Polygon m_polygon = null;
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private ImageView pointView;
    private ImageView iv_stand_point;
    private MapView mMapView;

    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private PolygonStyle polygonStyle;

    private Projection m_proj;
    private int selectIndex = -1;
    private PointStyle selectPointStyle;
    private Map<String, PolygonHolder> polygons;
    private String polygonKey;
    private int POINTIN = DEFAULT;
    private static int POINT_IN_POLYGONS = 111;

    private LocationOverlay myLocationOverlay;
    private boolean mIsSendLocatePoint = false;
    private ProgressDialog mProgressDialog;
    private int mType;
    private int mNeedQueryTime = 0;

    /**
     * Builds the query shape from the drawn polygon (mType 2) or from a circle around a point
     * (mType 1), merges any saved polygons into it, and submits one request per selected cloud
     * service on a worker thread. Every early return re-enables iv_stand_point except the
     * missing-location one.
     */
    private void newAddCloudInfos() {
        cloudServices = CloudUtil.getNationCloudServicesFromTags(cloudTagList);
        if(CollectionUtil.isEmpty(cloudServices)){
            ToastUtil.showMsg(mContext,mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            return;
        }

        //生成wkt
        //构造wkt
        ArrayList<MapPos> list = new ArrayList<>();
        int btn_type = 2; // 1 是点查  2是框查
        String wkt = null;
        float diameter = 200;
        float mj = 0;
        float radius = 0;
        GeoPoint geoPoint1 = null;

        // An empty m_pointList is accepted only when saved polygons exist, so the query then uses
        // those polygons alone. With one or two drawn points, the drawing is rejected.
        if (mType == 2) { //多边形
            btn_type = 2;
            // list is the same object as m_pointList, so the GCJ-02 conversion below rewrites the
            // drawn points in place.
            list = m_pointList;
            if (list.size() == 0) {
                if (this.polygons == null || this.polygons.size() == 0) {
                    ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    return;
                }
            } else if (list.size() < 3) {
                ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                iv_stand_point.setEnabled(true);
                return;
            } else if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                iv_stand_point.setEnabled(true);
                return;
            }
        } else if (mType == 1) { //点
            // This block only logs the screen position and focus position. It does not affect the
            // query.
            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            btn_type = 1;
            if (mIsSendLocatePoint) {
                geoPoint1 = myLocationOverlay.getCurrentPoint();
            } else {
                geoPoint1 = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            if (geoPoint1 == null) {
                ToastUtil.showMsg(mContext,"未获取到当前位置");
                return;
            }
            // The center comes from the located position when mIsSendLocatePoint is set, and from
            // the map focus otherwise. The center and the offset are in Mercator units, and each
            // point is converted back to WGS84.
            float diameterPoint = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint1, diameter);
            MapPos MapPosCenterMec;
            if (mIsSendLocatePoint) {
                MapPosCenterMec = PubDef.GeoPointToMapPosMec(geoPoint1);
            } else {
                MapPosCenterMec = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            //围绕中心点取40个点构成圆形
            double start = Math.PI / 20;
            // The angle steps by pi/20 up to 2pi, which gives about 40 vertices. Floating-point
            // accumulation decides whether the last step lands exactly on 2pi.
            while (start <= 2 * Math.PI) {
                MapPos mapPosMec = new MapPos(MapPosCenterMec.getX() + diameterPoint * Math.sin(start), MapPosCenterMec.getY() + diameterPoint * Math.cos(start));
                list.add(PubDef.MapPosMecToPos84(mapPosMec));
                start += Math.PI / 20;
            }

        }

        com.vividsolutions.jts.geom.Polygon wktPolygon;
        GeometryFactory factory = new GeometryFactory();

        //画面 + 已选框
        if (list.size() != 0) {
            // Vertices are converted to WGS84 before any area or WKT is computed, so the stored
            // shape and area are in the same datum on both coordinate modes.
            if(mApp.is_gcj02){
                List<MapPos> tempPoints = new ArrayList<>();
                for (MapPos point : list) {
                    MapPos wgsPoint = GCJ02Util.gcj02ToGps84(point);
                    tempPoints.add(wgsPoint);
                }
                list.clear();
                list.addAll(tempPoints);
            }

            wktPolygon = getWktPolygonByPos(list);

            mj = (float) Spatialcalculate.toAreaMapPos(list);
            // This is the radius of a circle with the same area. It is taken before mj is scaled:
            // an area of 31415.9 gives a radius of 100.
            radius = (float) Math.sqrt((mj / Math.PI));
            if (this.polygons == null || this.polygons.size() == 0) {
                // mj is scaled by 1/666.66, so an area of 13333.2 becomes 20.
                mj = (float) (mj / 666.66);
                wkt = wktPolygon.toString();
            } else {//画面 + 已选框
                // One slot is allocated per saved polygon, plus a final slot for the drawn
                // polygon, filled after the loop.
                com.vividsolutions.jts.geom.Polygon[] geometrys = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
                int count = 0;
                for (String id : this.polygons.keySet()) {
                    PolygonHolder polygonHolder = this.polygons.get(id);

                    if(mApp.is_gcj02){
                        List<MapPos> tempPoints = new ArrayList<>();
                        for(MapPos point : polygonHolder.getPositions()){
                            MapPos wgsPoint = GCJ02Util.gcj02ToGps84(point);
                            tempPoints.add(wgsPoint);
                        }
                        // The holder's own position list is overwritten with WGS84 values. Later
                        // redraws of this holder read the converted coordinates.
                        polygonHolder.getPositions().clear();
                        polygonHolder.getPositions().addAll(tempPoints);
                    }

                    com.vividsolutions.jts.geom.Polygon wPolygon = getWktPolygonByPos(polygonHolder.getPositions());
                    geometrys[count] = wPolygon;
                    count++;
                }
                geometrys[count] = wktPolygon;

                Geometry geometry = factory.createMultiPolygon(geometrys);
                mj = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            }
        } else {
            // No polygon is drawn here, so the query uses saved polygons only. A single one is
            // sent as a plain polygon, and several are sent as a multipolygon.
            if (this.polygons.size() == 1) {//已选框
                Geometry g = null;
                for (String id : this.polygons.keySet()) {
                    PolygonHolder polygonHolder = this.polygons.get(id);

                    if(mApp.is_gcj02){
                        List<MapPos> tempPoints = new ArrayList<>();
                        for(MapPos point : polygonHolder.getPositions()){
                            MapPos wgsPoint = GCJ02Util.gcj02ToGps84(point);
                            tempPoints.add(wgsPoint);
                        }
                        polygonHolder.getPositions().clear();
                        polygonHolder.getPositions().addAll(tempPoints);
                    }

                    g = getWktPolygonByPos(polygonHolder.getPositions());
                    // list is empty on this path, so this area and radius are computed from no
                    // points. Only mj is overwritten below.
                    mj = (float) Spatialcalculate.toAreaMapPos(list);
                    radius = (float) Math.sqrt(mj / Math.PI);
                    mj = (float) (MapUtil.getArea(g) / 666.66);
                    wkt = g.toString();
                }
            } else {//多个已选框
                com.vividsolutions.jts.geom.Polygon[] geometrys = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
                int count = 0;
                for (String id : this.polygons.keySet()) {
                    PolygonHolder polygonHolder = this.polygons.get(id);

                    if(mApp.is_gcj02){
                        List<MapPos> tempPoints = new ArrayList<>();
                        for(MapPos point : polygonHolder.getPositions()){
                            MapPos wgsPoint = GCJ02Util.gcj02ToGps84(point);
                            tempPoints.add(wgsPoint);
                        }
                        polygonHolder.getPositions().clear();
                        polygonHolder.getPositions().addAll(tempPoints);
                    }

                    com.vividsolutions.jts.geom.Polygon wPolygon = getWktPolygonByPos(polygonHolder.getPositions());
                    if (count == 0) {
                        mj = (float) Spatialcalculate.toAreaMapPos(list);
                        radius = (float) Math.sqrt(mj / Math.PI);
                    }
                    geometrys[count] = wPolygon;
                    count++;
                }
                Geometry geometry = factory.createMultiPolygon(geometrys);
                mj = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            }
        }

        GeoPoint centerPoint = null;
        // The center comes from the bounds of the drawn shape. Otherwise it comes from whichever
        // saved polygon the map iterates first.
        if (list.size() != 0) {
            GeoBound geoBound = new GeoBound(list);
            centerPoint = geoBound.mGeoCenter;
        } else {

            Iterator<String> key = this.polygons.keySet().iterator();
            if (key.hasNext()){
                String id = key.next();
                PolygonHolder polygonHolder = this.polygons.get(id);
                GeoBound geoBound = new GeoBound(polygonHolder.getPositions());
                centerPoint = geoBound.mGeoCenter;
            }
        }


        // The WKB is derived from the same WKT string, so both fields describe one geometry.
        byte[] shape = GeometryUtil.getWkbFromWkt(wkt);

        String requestId = UUID.randomUUID().toString();
        String newFeatureLayerId = "" + getNewCloudBh();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        // All services share requestId, bh and requestTime, so they form one request. Each service
        // gets its own random local id until the server returns one.
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = newFeatureLayerId;
            // A fixed picture size of 530 by 426 is sent only from tablets.
            if (PhoneUtil.isPad(mContext)) {//pad的要求
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            // The type is 1 for a point query and 2 for anything else.
            cloudService.type = btn_type != 1 ? 2 : 1;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;
            cloudService.mj = mj;
            cloudService.radius = radius;
            cloudService.centerLat = centerPoint.getLatitudeE6() * 1.0 / 1E6;
            cloudService.centerLon = centerPoint.getLongitudeE6() * 1.0 / 1E6;

            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Normal.getValue();
            cloudService.typeMark = 0;
        }

        // The progress dialog is created once and reused on later submissions.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setTitle("请稍后...");
        // The dialog is not shown on a finishing activity, and nothing is submitted in that case.
        if (ActivityUtil.isActivityFinishing(mContext)){
            return;
        }

        mProgressDialog.show();
        mNeedQueryTime = 0;

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allAdd = true;
                for (CloudService cloudService : cloudServices) {
                    String jsonString = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // strCloudAreaCode, strLocationName, returnId and strErr are out-parameters
                    // shared by all services. They are read right after each call, before the next
                    // service overwrites them.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService
                            .tag, cloudService.typeMark, cloudService.bh, jsonString, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);

                    //提交失败 提示
                    if (!m_bResult) {
                        // At the first failed submission the loop stops. No service is written to
                        // the local database and the drawing is kept, so the user can retry.
                        allAdd = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                iv_stand_point.setEnabled(true);
                                ToastUtil.showMsg(mContext,"新增云查询请求失败：" + strErr, 4000L);
                            }
                        });
                        break;
                    }
                    //成功后更新服务名字段和locationname字段为中文信息
                    PubDef.CountyInfo info = new PubDef.CountyInfo();
                    // The region name is set only when the county code resolves. The code itself
                    // is stored either way.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                        cloudService.regionName = info.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    //新增成功后，更新id，原先全是本地随机生成的
                    if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id,strErr)){
                        //删除云查询缓存
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id,strErr);
                    }
                    // From here on the service carries the server id. Any cached row under the old
                    // local id was deleted just above.
                    cloudService.id = returnId.toString();
                }

                if(allAdd){
                    // Database writes, the result dialog and the clearing all happen on the UI
                    // thread, and only after every service was accepted.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(CloudService cloudService : cloudServices) {
                                cloudService.state = 0;
                                //添加到数据库
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,strErr);
                            }
                            mProgressDialog.dismiss();
                            iv_stand_point.setEnabled(true);
                            final Dialog dialog1;
                            // With more than one service, a buttonless notice is shown. With one,
                            // a ConfirmDialog is shown. Either way it cannot be cancelled by the
                            // user and closes itself after 2000 ms.
                            if(cloudServices.size() > 1){
                                TwoButtonDialog dialog = new TwoButtonDialog(mContext,"提示",
                                        "您选择的查询项较多，我们将优先反馈基础查询内容，其他内容请耐心等待。");
                                dialog.setButtonsVisible(false);
                                dialog1 = dialog;
                            }else{
                                dialog1 = new ConfirmDialog(mContext, String.valueOf(15));
                            }

                            if (ActivityUtil.isActivityFinishing(mContext)){
                                return;
                            }

                            dialog1.show();
                            dialog1.setCancelable(false);
                            dialog1.setCanceledOnTouchOutside(false);
                            RxObservable.timer(2000L, TimeUnit.MILLISECONDS)
                                    .observeOn(SchedulerProvider.mainThread())
                                    .subscribe(new Consumer2<Long>() {
                                        @Override
                                        public void accept(Long integer) throws Exception {
                                            dialog1.dismiss();
                                        }
                                    });

                            //置clear状态，发广播
                            clear();
                            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("basic.cloud.add"));
                        }
                    });
                }
            }
        });
    }

    /**
     * This redraws every saved polygon. A null map draws nothing.
     */
    private void refreashGWMultiPolygons(Map<String, PolygonHolder> polygons) {
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                PolygonHolder phld = polygons.get(key);
                refreashGWMultiPolgyon(phld);

            }
        }
    }

    /**
     * This adds the holder's fill, label and marker to m_vdsPolygon, its edges and distance texts
     * to m_vdsLine, and its vertices to m_vdsPoint. The holder's line, text and point lists are
     * replaced with the new objects, so the data sources must be cleared first to avoid
     * duplicates.
     */
    private void refreashGWMultiPolgyon(PolygonHolder phld) {
        if (phld == null) {
            return;
        }
        //重新画新的
        phld.fillPolygon = MapUtil.getPolygon(m_proj, phld.getPositions(), polygonStyle);
        phld.label = getTextOverlay(phld.getPositions());
        m_vdsPolygon.add(phld.getFillPolygon());
        m_vdsPolygon.add(phld.getLabel());
        m_vdsPolygon.add(phld.getMarker());

        //重新画线
        List<Line> arrayLine = new ArrayList<>();
        List<Text> arrayTexts = new ArrayList<>();
        List<MapPos> markList = phld.getPositions();
        // n vertices give n-1 edges. No line joins the last vertex to the first, and the fill
        // shows the closing side.
        if (markList.size() >= 2) {
            int i = 0;
            while (i < markList.size() - 1) {
                Line line = MapUtil.getLine(m_proj, markList.get(i), markList.get(i + 1), lineStyle);
                Text text = getText(markList.get(i), markList.get(i + 1));
                arrayLine.add(line);
                arrayTexts.add(text);
                i++;
            }
        }
        phld.lines = arrayLine;
        phld.texts = arrayTexts;
        for (Line line : phld.getLines()) {
            m_vdsLine.add(line);
        }
        for (Text text : phld.getTexts()) {
            m_vdsLine.add(text);
        }

        //画点
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < markList.size(); i++) {
            MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, markList.get(i));
            Point point;

            // The selected style is used only in POINT_IN_POLYGONS mode, on the holder stored
            // under polygonKey, at selectIndex. A selectIndex of -1 matches no vertex. Otherwise
            // the last vertex gets lastPointStyle.
            if (POINTIN == POINT_IN_POLYGONS) {
                if (polygons.get(polygonKey) == phld) {
                    if (selectIndex == i) {
                        point = new Point(mapPos, selectPointStyle);
                    } else {
                        point = new Point(mapPos, i == markList.size() - 1 ? lastPointStyle : pointStyle);
                    }
                } else {
                    point = new Point(mapPos, i == markList.size() - 1 ? lastPointStyle : pointStyle);
                }
            } else {
                point = new Point(mapPos, i == markList.size() - 1 ? lastPointStyle : pointStyle);
            }
            points.add(point);
        }
        phld.points = points;

        for (Point point : phld.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

    /**
     * This clears all three vector sources and redraws the polygon being drawn, followed by every
     * saved polygon.
     */
    private void refreshAllPolygons() {
        m_points.clear();
        m_points.clear();
        //清除之前画的
        m_vdsLine.clear();
        m_vdsPoint.clear();
        m_vdsPolygon.clear();


        // The polygon being drawn is redrawn only while its edges do not cross. If they cross, it
        // disappears from the map, but m_pointList is kept.
        if (MissionUtil.isNonIntersectingToEnd(m_pointList)) {
            //绘点
            for (int i = 0; i < m_pointList.size(); i++) {
                MapPos mapPosOnScreen = PubDef.getPosOnMapFrom84(m_proj,m_pointList.get(i));
                Point point = new Point(mapPosOnScreen, i == m_pointList.size() - 1 ? lastPointStyle : pointStyle);
                m_vdsPoint.add(point);
                m_points.add(point);
            }

            // Edges and distance labels start at two points. The fill and area label start at
            // three.
            if (m_pointList.size() >= 2) {
                //绘线
                m_lines.clear();
                m_texts_distance.clear();

                m_vdsLine.clear();
                int i = 0;
                while (i < m_pointList.size() - 1) {
                    Line line = MapUtil.getLine(m_proj,m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    m_lines.add(line);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    m_texts_distance.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                    i++;
                }


            }

            //清空面
            m_vdsPolygon.clear();
            //绘面
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj,m_pointList, polygonStyle);
                // getPolygon may return null, in which case only the area label is added.
                if (m_polygon != null)
                    m_vdsPolygon.add(m_polygon);
                addTextOverlay();
            }
        }

        // Saved polygons are drawn last, on every refresh, whether or not the current drawing is
        // valid.
        refreashGWMultiPolygons(polygons);
    }

}
