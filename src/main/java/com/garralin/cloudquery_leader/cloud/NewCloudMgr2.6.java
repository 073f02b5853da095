package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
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
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import h8.l_2;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import app.location2.LocationOverlay;

import app.dialog.SuccessDialog;

import app.base64.MissionUtil;

/**
 * 新增云检索服务
 */
public class NewCloudMgr2 extends BaseLayout{

    private int mType;// 1：以中心点为圆  2：自由绘制多边形
    private ArrayList<MapPos> m_pointList = null;

    private boolean m_bResult = false;
    //从本地返回数据
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private Handler mHandler;
    private int mNeedQueryTime = 0;
    private MapView mMapView;
    private ProgressDialog mProgressDialog;
    private boolean mIsSendLocatePoint = false;
    private LocationOverlay myLocationOverlay;
    private ImageView pointView;
    private Projection m_proj;
    /**
     * These are polygons drawn earlier, keyed by name. newAddCloudAnalyse merges them with the
     * current drawing.
     */
    private Map<String,CloudPolygon> polygons;

    /**
     * This builds one basic cloud query from either the drawn polygon or a circle around the map
     * focus. It shows a progress dialog and submits the query on a new thread.
     */
    private void newAddBasicCloudInfo() {
        final CloudService cloudService = new CloudService();
        if ( com.garralin.cloudquery_leader.util.PhoneUtil.isPad(mContext) ) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        cloudService.isCoorTrans = 0;

        ArrayList<MapPos> posList = new ArrayList<>();
        if ( mType == 2 ) {
            // posList aliases m_pointList here, so later changes to posList would change the drawn
            // points too.
            posList = m_pointList;
            // A polygon needs at least 3 points and no self-intersection before anything is built
            // or sent.
            if ( m_pointList.size() < 3 ) {
                ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                return;
            }
            if ( !MissionUtil.isNonIntersectingFromStart(m_pointList) ) {
                ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                return;
            }
            cloudService.type = 2;
        } else if ( mType == 1 ) {
            cloudService.type = 1;

            int[] location = new int[2];
            pointView.getLocationOnScreen(location);

            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            GeoPoint geo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            LogUtils.i("point", "" + geo.getLongitudeE6() / 1e6 + geo.getLatitudeE6() / 1e6);
            // dist is added straight onto Mercator coordinates below, so it is in those units.
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geo, 200);

            MapPos center = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            if ( cloudService.isCoorTrans == 1 ) {
                GeoPoint geo_x = com.garralin.cloudquery_leader.app.PubDef.MapPosMecToGeoPoint(new MapPos(center.getX() + dist, center.getY()));
                double len_r = Math.sqrt(Math.pow(geo_x.getLongitudeE6() - geo.getLongitudeE6(), 2) + Math.pow(geo_x.getLatitudeE6() - geo.getLatitudeE6(), 2));
                // Angles run from pi/20 up to 2*pi in steps of pi/20, one vertex every 9 degrees,
                // giving about 40 points round the centre. Floating-point accumulation decides
                // whether the last step lands exactly on 2*pi.
                for (double i = 0.15707963267948966; i <= 6.283185307179586; i = i + 0.15707963267948966) {
                    // GeoPoint takes latitude first, then longitude, both in E6 integer units. The
                    // cast truncates any fraction.
                    GeoPoint ps = new GeoPoint((int) (geo.getLatitudeE6() + len_r * Math.sin(i)), (int) (geo.getLongitudeE6() + len_r * Math.cos(i)));
                    posList.add(com.garralin.cloudquery_leader.app.PubDef.GeoPointToMapPos84(ps));
                }
            } else {
                for (double j = 0.15707963267948966; j <= 6.283185307179586; j = j + 0.15707963267948966) {
                    // Sine goes on x and cosine on y, so the angle is measured clockwise from
                    // north. Each Mercator vertex is turned into WGS84 before it is stored.
                    posList.add(com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(center.getX() + dist * Math.sin(j), center.getY() + dist * Math.cos(j))));
                }
            }
        }

        float mj = (float) Spatialcalculate.toAreaMapPos(posList);
        // Square metres are divided by 666.66 to get mu. For example, 6666.6 m² gives 10 mu.
        cloudService.mj = (float) (mj / 666.66);
        // This is the radius of a circle with the same area, sqrt(mj / pi). For example, 31415.9
        // m² gives a radius of about 100.
        cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);

        // When mType is neither 1 nor 2, posList stays empty and the method returns without any
        // message. JTS could not build a ring from no points.
        if (posList.size() == 0) {
            return;
        }
        Coordinate[] coorin = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coorin[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        // A JTS LinearRing must end on its first coordinate, so the first point is repeated. With
        // 3 drawn points the ring therefore holds 4 coordinates.
        coorin[posList.size()] = coorin[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing line = geometryFactory.createLinearRing(coorin);
        com.vividsolutions.jts.geom.Polygon ploygon = geometryFactory.createPolygon(line, null);
        cloudService.wkt = ploygon.toText();

        GeoBound bound = new GeoBound((List) posList);
        GeoPoint geoCenter = bound.mGeoCenter;
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));//左边界到右边界宽度
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(), bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));
        WKTReader reader = new WKTReader();
        Geometry geo = null;
        try {
            geo = reader.read(cloudService.wkt);
            WKBWriter writer = new WKBWriter();
            // If the WKT fails to parse, cloudService.shape is left unset.
            cloudService.shape = writer.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //地理经纬度中心点
        cloudService.centerLat = geoCenter.getLatitudeE6()* 1.0 / 1e6;
        // The centre is stored in decimal degrees. For example, 116500000 in E6 becomes 116.5.
        cloudService.centerLon = geoCenter.getLongitudeE6()* 1.0 / 1e6;


        cloudService.bh = "" + getNewCloudBh();
        cloudService.id = UUID.randomUUID().toString();

        //取出属性设置中云分析缓存的类型
        String analyzetypes = mApp.getAnalyzeTypes();
        if (TextUtils.isEmpty(analyzetypes)) {
            // When no analysis types are configured, the default list is written back to the app
            // settings. Later requests then read the same value.
            mApp.setAnalyzeTypes(analyzetypes = "地类分析、权属分析、基本农田分析、规划分析");
        }
        cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzetypes, null, null, null);
        cloudService.analyzeType_exchange = analyzetypes;

        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        cloudService.mod = CloudMod.Normal.getValue();//普通云检索
        String newAddJson = CloudUtil.changeNotArrayDateToJson(cloudService);

        // The progress dialog is created once and reused by later requests.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the UI thread. m_bResult and the shared buffers are filled
                // before message 1 is posted with the service.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, newAddJson, cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false, strCloudAreaCode, strLocationName, strErr);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = cloudService;
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 云分析
     */
    private void newAddCloudAnalyse(final List<CloudService> cloudServece) {
        // This builds one shared geometry from the current drawing plus stored polygons and stamps
        // it onto every service in the list. It then submits each service off the UI thread and
        // saves them locally only if all succeed.
        ArrayList<MapPos> posList = new ArrayList<>();
        int serviceType = 2;
        GeoPoint geo = null;
        if ( mType == 2 ) {
            posList = m_pointList;
            if ( m_pointList.size() == 0 ) {
                // 未绘制新点时，至少要有已绘制的多边形
                if (polygons == null || polygons.size() == 0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if ( m_pointList.size() < 3 ) {
                    ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                    return;
                }
                if ( !MissionUtil.isNonIntersectingFromStart(m_pointList) ) {
                    ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    return;
                }
            }
        } else if ( mType == 1 ) {

            // In circle mode the centre is the current location from the overlay when
            // mIsSendLocatePoint is set. Otherwise it is the map focus.
            if ( !mIsSendLocatePoint ) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }

            if ( mIsSendLocatePoint ) {
                geo = myLocationOverlay.getCurrentPoint();
            } else {
                geo = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geo, 200);

            MapPos center ;

            if (mIsSendLocatePoint) {
                // The location point is projected to Mercator so the circle offsets below use the
                // same units as dist.
                center = com.garralin.cloudquery_leader.app.PubDef.GeoPointToMapPosMec(geo);
            } else {
                center = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }
            for (double j = 0.15707963267948966; j <= 6.283185307179586; j = j + 0.15707963267948966) {
                posList.add(com.garralin.cloudquery_leader.app.PubDef.MapPosMecToPos84(new MapPos(center.getX() + dist * Math.sin(j), center.getY() + dist * Math.cos(j))));
            }

            serviceType = 1;
         }
        // mjMu：亩数；mj：平方米面积
        float mjMu = 0, mj = 0;
        String wkt = "";
        byte[] shape = new byte[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        // With no new points, only the polygons drawn earlier are used. One polygon stays a single
        // Polygon, while several are merged into a MultiPolygon.
        if ( posList.size() == 0 ) {
            mj = 0;
            if (polygons.size() == 1) {
                for (String polygonName:polygons.keySet()){
                    Geometry geometry = getWktPolygonByPos(polygons.get(polygonName).getPositions());
                    mj = (float) Spatialcalculate.toAreaMapPos(posList);
                    mjMu = (float) (MapUtil.getArea(geometry) / 666.66);
                    wkt = geometry.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] lineStrings = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int k=0;
                for (String polygonName:polygons.keySet()){
                    com.vividsolutions.jts.geom.Polygon geometry  = getWktPolygonByPos(polygons.get(polygonName).getPositions());
                    if (k==0) {
                        mj = (float) Spatialcalculate.toAreaMapPos(posList);
                    }
                    lineStrings[k++] = geometry;
                }
                Geometry mutilPolygon=geometryFactory.createMultiPolygon(lineStrings);
                mjMu = (float) (MapUtil.getArea(mutilPolygon) / 666.66);
                wkt = mutilPolygon.toString();
            }
        } else {
            com.vividsolutions.jts.geom.Polygon mainPolygon = getWktPolygonByPos(posList);
            mj = (float) Spatialcalculate.toAreaMapPos(posList);
            if (polygons != null && polygons.size() != 0) {
                com.vividsolutions.jts.geom.Polygon[] lineStrings = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                int k=0;
                for (String polygonName:polygons.keySet()){
                    com.vividsolutions.jts.geom.Polygon geometry  = getWktPolygonByPos(polygons.get(polygonName).getPositions());
                    lineStrings[k++] = geometry;
                }
                // The newly drawn polygon always goes into the last slot, after every stored
                // polygon.
                lineStrings[k] = mainPolygon;
                Geometry geometry = geometryFactory.createMultiPolygon(lineStrings);
                mjMu = (float) (MapUtil.getArea(geometry) / 666.66);
                wkt = geometry.toString();
            } else {
                mjMu = (float) (mj / 666.66);
                wkt = mainPolygon.toString();
            }
        }

        GeoBound bound ;
        GeoPoint geoCenter;
        if (posList.size() != 0) {
            //地理经纬度中心点
            bound = new GeoBound((List) posList);
            geoCenter = bound.mGeoCenter;
        } else {
            // With no new points, the centre is taken from whichever entry the map iterates first.
            geoCenter = null;
            for (String polygonName:polygons.keySet()){
                CloudPolygon cloudPolygon = polygons.get(polygonName);
                bound = new GeoBound(cloudPolygon.getPositions());
                geoCenter = bound.mGeoCenter;
                break;
            }
        }
        WKTReader reader = new WKTReader();
        Geometry geo2 = null;
        try {
            geo2 = reader.read(wkt);
            WKBWriter writer = new WKBWriter();
            // If the WKT fails to parse, shape keeps the empty array set above.
            shape = writer.write(geo2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Every service in one batch shares the same requestId, bh and requestTime. Each one still
        // gets its own random id.
        String requesredId = UUID.randomUUID().toString();
        String bh = "" + getNewAnalyseBh();
        String requestTime =  Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServece) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requesredId;
            cloudService.bh = bh;

            if ( com.garralin.cloudquery_leader.util.PhoneUtil.isPad(mContext) ) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = serviceType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;

            cloudService.mj = mjMu;
            // The radius comes from mj, the area of posList alone. The mj field gets mjMu, which
            // covers every polygon in the combined geometry.
            cloudService.radius = (float)Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);

            //地理经纬度中心点
            cloudService.centerLat = geoCenter.getLatitudeE6() * 1.0 / 1e6;
            cloudService.centerLon = geoCenter.getLongitudeE6() * 1.0 / 1e6;
            cloudService.requestTime = requestTime;
            cloudService.typeMark = 1;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean saveResult = true;
                for (CloudService cloudService : cloudServece) {
                    String  newAddJson = CloudUtil.changeNotArrayDateToJson(cloudService);

                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, newAddJson, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);

                    // The first failed request ends the loop. Services sent before it stay sent on
                    // the server, but saveResult blocks every local save below.
                    if (!m_bResult) {
                        saveResult = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext,"新增云分析请求失败：" + strErr, 4000L);
                            }
                        });
                        break;
                    }

                    PubDef.CountyInfo rootCountyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), rootCountyInfo, strErr)) {
                        cloudService.regionName = rootCountyInfo.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    // The local id is replaced with whatever the request left in returnId. Any row
                    // already saved under the old random id was deleted first, so no duplicate
                    // remains.
                    cloudService.id = returnId.toString();
                }

                if (saveResult) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Local saves run on the UI thread, and only after every request has
                            // succeeded. Each service is stored with state 0.
                            for (CloudService cloudService : cloudServece) {
                                cloudService.state = 0;
                                CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                            }

                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }

                            final SuccessDialog successImg = new SuccessDialog(mContext, String.valueOf(15), 1);
                            successImg.setCancelable(false);
                            successImg.setCanceledOnTouchOutside(false);
                            successImg.show();
                            // 2 秒后关闭成功提示
                            l_2
                                    .H(2000L, TimeUnit.MILLISECONDS).x(j8.a_2.a())
                                    .C(new l8.g_2<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            successImg.dismiss();
                                        }
                                    });

                            // Listeners for basic.cloud.add are told a new entry exists before
                            // this view is cleared.
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            clear();

                        }
                    });
                }
            }
        });
    }
}
