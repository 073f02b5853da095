package com.garralin.cloudquery_leader.cloud;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Detail view for one cloud query. It draws its point and buffer or polygon overlays, submits
 * additional analyses for the same area, and handles accepting or cancelling a shared query.
 */
public class CloudServiceDetailMgr extends BaseLayout {

    CloudService mBasicCloudService;
    private CloudServiceRoot mCloudServiceRoot;

    private LocalVectorDataSource m_vdsPoint;
    private LocalVectorDataSource m_vdsPolygon;
    private Projection mProj;
    StringBuffer strErr;

    ProgressDialog mProgressDialog;
    private Marker marker;
    private Button btn_share_oper;

    //添加云记录
    private void addCloudAnalyses(CloudServiceRoot cloudServiceRoot, List<String> analyseTags) {
        // The emptiness check reads mCloudServiceRoot, which is also the source of the template
        // record at get(0), and not the cloudServiceRoot parameter.
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(analyseTags)
                || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {//传入数据为空
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }
        //将当前数据所有的分析项作为模板
        List<CloudService> listService = new ArrayList<>();
        for (String analyseTag : analyseTags) {
            CloudService cloudService = null;
            for (CloudService service : cloudServiceRoot.getCloudServices()) {
                // This is a substring match, and the first service whose tag contains analyseTag
                // wins. A matched service is the object held in the root list, so the changes
                // below modify it in place.
                if (service.tag.contains(analyseTag)) {
                    cloudService = service;
                    break;
                }
            }
            if (cloudService == null) {
                CloudService cloudService1 = new CloudService();
                //查询第一条记录
                cloudService1.id = mCloudServiceRoot.getCloudServices().get(0).id;
                boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService1, strErr);
                if (!flag) {
                    // A failed lookup stops the whole loop. Services already collected are still
                    // submitted below.
                    break;
                }
                CloudTag tag = CloudUtil.getCloudTagFromNodes(analyseTag, mApp.getAnalyseNodeList());
                cloudService = CloudUtil.getCloudServiceFromTag(tag);
                if (cloudService == null) {
                    break;
                }
                cloudService.id = UUID.randomUUID().toString();
                cloudService.requestId = cloudService1.requestId;
                cloudService.bh = cloudService1.bh;
                // Only on a pad is the picture size forced to 530 x 426. Otherwise the size comes
                // from getCloudServiceFromTag.
                if (PhoneUtil.isPad(mContext)) {
                    cloudService.picWidth = 530;
                    cloudService.picHeight = 426;
                }
                cloudService.type = cloudService1.type;
                cloudService.isCoorTrans = cloudService1.isCoorTrans;
                cloudService.shape = cloudService1.shape;
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                cloudService.mj = cloudService1.mj;
                cloudService.radius = cloudService1.radius;
                cloudService.centerLat = cloudService1.centerLat;
                cloudService.centerLon = cloudService1.centerLon;
                cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                cloudService.mod = cloudService1.mod;
                cloudService.fromId = cloudService1.fromId;//继承fromId
                cloudService.shareId = cloudService1.shareId;//继承shareId
                cloudService.isFavorite = cloudService1.isFavorite;
                cloudService.typeMark = 1;
            } else {
                boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                if (!flag) {
                    break;
                }
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(analyseTag, mApp.getAnalyseNodeList());
                cloudService.tag = cloudTag.getTag();
                cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            }
            listService.add(cloudService);
        }
        if (listService.size() > 0) {//当前有结果，添加当前记录数据
            addCloudAnalyses(listService);
        } else {
            //获取失败，提示错误
            ToastUtil.showMsg(mContext, "无法请求：" + strErr);
        }
    }

    private void addCloudAnalyses(final List<CloudService> listService) {
        if (CollectionUtil.isEmpty(listService)) {//传入数据为空
            ToastUtil.showMsg(mContext, "无法请求！");
            return;
        }
        // The null-geometry fix-up mutates the caller's list. After remove(i), i-- makes the loop
        // re-examine the element that shifted into slot i.
        for (int i = 0; i < listService.size(); i++) {
            if (TextUtils.isEmpty(listService.get(i).wkt)) {//空数据
                boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(listService.get(i), strErr);
                if (flag) {
                    listService.get(i).wkt = GeometryUtil.getWktFromWkb(listService.get(i).shape);
                }
                if (TextUtils.isEmpty(listService.get(i).wkt)) {
                    listService.remove(i);
                    i--;
                }
            }
        }
        if (CollectionUtil.isEmpty(listService)) {//传入数据为空
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
            return;
        }
        // One dialog is shared by every operation here. Nothing resets its message, so it keeps
        // any text set earlier by cancelMyShareCloud.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        //将数据写入数据库
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                StringBuffer cityCode = new StringBuffer();
                StringBuffer locationDesc = new StringBuffer();
                StringBuffer newCloudId = new StringBuffer();
                for (CloudService cloudService : listService) {
                    String wkt = CloudUtil.changeNotArrayDateToJson(cloudService);
                    boolean flag = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId, cloudService.requestId, cloudService.tag,
                            cloudService.typeMark, cloudService.bh, wkt, cloudService.centerLon,
                            cloudService.centerLat, CloudMod.valueOf(cloudService.mod), cityCode,
                            locationDesc, newCloudId, strErr);
                    if (!flag) {//请求失败
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "请求失败：" + strErr, 4000L);
                            }
                        });
                        break;
                    }
                    PubDef.CountyInfo countyInfoByCode = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(cityCode.toString(),
                            countyInfoByCode, strErr)) {
                        cloudService.regionName = countyInfoByCode.name;
                    }
                    cloudService.regionCode = cityCode.toString();
                    cloudService.locationName = locationDesc.toString();
                    // The old local row must be deleted under the old id before it is replaced by
                    // the server's newCloudId on the next line. Swapping the order would delete
                    // the wrong row.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)){
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = newCloudId.toString();
                }

                //将最新数据添加到当前
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        for (CloudService cloudService : listService) {
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                        }
                        refreshCloudServiceRoot();
                    }
                });
            }
        });
    }

    private void addCloudOverlay(){
        // In hex these are 0xFFFF0000 and 0x00FF0000. They share the same RGB and differ only in
        // the top byte.
        int lineColor = -65536;
        int fillColor = 16711680;
        // There is no break after case 1, so a point query (type 1) also runs case 2 and draws its
        // buffer polygon, with the line colour switched to -23296. Any other type draws nothing.
        switch (mBasicCloudService.type){
            case 1:
                addPointOverlay(mBasicCloudService);
                lineColor = -23296;
                //点查询同时绘制缓冲面
            case 2:
                addPolygonOverlay(mBasicCloudService,
                        fillColor,
                        lineColor);
                break;
        }
    }

    /**
     * Only the first bean is plotted, so an empty list throws. The Marker is a local variable, not
     * the field, so chageArrowMarker never removes it.
     */
    private void addMarker(List<EvidenceBankBean> bankBeans){
        GeoPoint centerPoint = new GeoPoint((int)(bankBeans.get(0).getLat() *
                1e6), (int)(bankBeans.get(0).getLon() * 1e6));
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my));
        msb.setScaleWithDPI(true);
        msb.setSize(32);
        Marker marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj,
                centerPoint), msb.buildStyle());
        m_vdsPoint.add(marker);
    }

    /**
     * 云服务--添加点击打点
     *
     * @param cloudService
     */
    private void addPointOverlay(final CloudService cloudService) {
        m_vdsPoint.clear();
        // GeoPoint takes integer micro-degrees, and the int cast truncates. For example,
        // 36.1234567 becomes 36123456, dropping anything below 1e-6°.
        GeoPoint centerPoint = new GeoPoint((int) (cloudService.centerLat * 1e6),
                (int) (cloudService.centerLon * 1e6));
        // The point marker is shifted to GCJ-02 here. Polygons get the same treatment inside
        // getGcj02PolygonListFromGeom.
        if (mApp.is_gcj02) {
            centerPoint = GCJ02Util.gps84ToGcj02Geo(centerPoint);
        }

        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        msb.setScaleWithDPI(true);
        msb.setSize(18);

        Marker marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj,
                centerPoint), msb.buildStyle());

        m_vdsPoint.add(marker);
        marker.setMetaDataElement("cloud", new Variant(cloudService.id));
    }

    /**
     * 云服务--添加多边形
     *
     * @param cloudService
     * @param fillColor
     * @param lineColor
     */
    private void addPolygonOverlay(final CloudService cloudService,
                                   int fillColor, int lineColor) {
        // The layer is cleared before the null check, so a service without a shape leaves no
        // polygon from a previous call on the map.
        m_vdsPolygon.clear();
        List<Polygon> arrPolygon;
        if (cloudService.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }
        // && binds tighter than ||, so this reads type == 2 || (type == 1 && isCoorTrans == 0).
        // Those cases draw the stored WKB shape. Type 1 with isCoorTrans == 1 rebuilds a circle
        // around the centre instead. Any other combination returns without touching overlay.
        if(cloudService.type == 2 ||
                cloudService.type == 1 &&
                        cloudService.isCoorTrans == 0){
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(cloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                arrPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null,
                        fillColor, lineColor);
            } else {
                arrPolygon = MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor,
                        lineColor);
            }
            if (null == arrPolygon || arrPolygon.size() <= 0) {
                return;
            }
            for (Polygon polygon : arrPolygon) {
                m_vdsPolygon.add(polygon);
                polygon.setMetaDataElement("cloud", new Variant(cloudService.id));
            }
        }else if(cloudService.type == 1 &&
                cloudService.isCoorTrans == 1){
            double kmX = 0;
            double kmY = 0;
            GeoPoint pntCenter = new GeoPoint((int) (cloudService.centerLat * 1e6),
                    (int) (cloudService.centerLon * 1e6));
            MapPos mapPosMec = PubDef.GeoPointToMapPosMec(pntCenter);

            //一级缓冲区+距离
            float mRadiusPix = Spatialcalculate.getDistOnMap(pntCenter, 200);

            // The radius is the value returned for 200 around the centre. It is applied to the
            // Mercator position from mapPosMec, not to degrees.
            final double dSR = mRadiusPix;
            ArrayList<MapPos> arrPts = new ArrayList<>();

            //按固定角度步长生成圆周上的点
            for (double dAngle = 0.15707963267948966; dAngle <= 6.283185307179586; dAngle += 0.15707963267948966) {
                // The angle step is π/20 (9°), starting at 9° rather than 0 and stopping at 2π,
                // which gives about 40 points. sin goes to X and cos to Y, so the angle runs
                // clockwise from north. Offsets are added in Mercator units, and each point is
                // converted back to WGS84.
                double dRX = dSR * Math.sin(dAngle);
                double dRY = dSR * Math.cos(dAngle);
                kmX = mapPosMec.getX() + dRX;
                kmY = mapPosMec.getY() + dRY;
                arrPts.add(PubDef.MapPosMecToPos84(new MapPos(kmX, kmY)));
            }

            //传给JTS
            Coordinate[] arrCoords = new Coordinate[arrPts.size() + 1];
            for (int i = 0; i < arrPts.size(); i++) {
                arrCoords[i] = new Coordinate(arrPts.get(i).getX(),
                        arrPts.get(i).getY());
            }
            // A JTS LinearRing must be closed, so the first coordinate is repeated as the last;
            // createLinearRing rejects an open ring. This is why arrCoords has one more slot than
            // arrPts.
            arrCoords[arrPts.size()] = arrCoords[0];
            GeometryFactory geomFactory = new GeometryFactory();
            String wkt = geomFactory.createPolygon(geomFactory.createLinearRing(arrCoords), null).toText();
            WKTReader wktReader = new WKTReader();
            Geometry bufferGeo;
            try {
                bufferGeo = wktReader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            if (mApp.is_gcj02) {
                arrPolygon = MapUtil.getGcj02PolygonListFromGeom(mProj, bufferGeo, null,
                        fillColor, lineColor);
            } else {
                arrPolygon = MapUtil.getPolygonListFromGeom(mProj, bufferGeo, null, fillColor, lineColor);
            }
            if (null == arrPolygon || arrPolygon.size() <= 0) {
                return;
            }
            for (Polygon polygon : arrPolygon) {
                m_vdsPolygon.add(polygon);
                polygon.setMetaDataElement("cloud", new Variant(cloudService.id));
            }
        }else{
            return;
        }
        // Every branch that reaches here has returned on an empty list, so get(0) is safe. Only
        // the first polygon is kept as overlay. Early returns leave the previous overlay in place.
        cloudService.overlay = arrPolygon.get(0);
    }

    /**
     * 共享云查询--接受完毕后刷新消息数据库和界面
     *
     * @param msgid
     * @param newshareid
     */
    final void afterAcceptShare(String msgid, String newshareid) {
        // The button is disabled before the database update, so it stays disabled even if the
        // update fails. The view is refreshed in both cases.
        btn_share_oper.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, newshareid, msgid,
                strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgid);
            intent.putExtra("shareoper", 1);
            // shareoper 1 means accepted and carries the new share id. afterCancelShare sends 2
            // with no id.
            intent.putExtra("shareAcceptedId", newshareid);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        //刷新界面
        refreshCloudServiceRoot();
    }

    /**
     * 共享云查询--取消完毕后刷新消息数据库和界面
     *
     * @param msgid
     */
    final void afterCancelShare(String msgid) {
        btn_share_oper.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgid,
                strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgid);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        //刷新界面
        refreshCloudServiceRoot();
    }

    /**
     * 附件证据--选择焦点时，刷新标记点
     */
    private void chageArrowMarker(EvidenceBankBean bankBean) {
        // The previous selection marker is removed first, so at most one selection marker is shown
        // at a time.
        if (marker != null) {
            m_vdsPoint.remove(marker);
        }
        GeoPoint pnt = new GeoPoint((int) (bankBean.getLat() * 1e6), (int) (bankBean.getLon() *
                1e6));
        marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, pnt), getSelMSB().buildStyle());
        // Rotation is (360 - psjd) % 360. For example, psjd 90 gives 270 and psjd 0 gives 0. Java
        // float % keeps the sign, so psjd above 360 yields a negative angle.
        marker.setRotation((360 - StringUtil.getFloat(bankBean.getPsjd() + "", 0)) % 360);
        m_vdsPoint.add(marker);
    }

    /**
     * 我的分享--取消共享云查询
     *
     * @param shareId
     * @param msgId
     */
    private void cancelMyShareCloud(final String shareId, final String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        l_2.e(new n_2<String>() {
            @Override
            public void a(m<String> emitter) throws Exception {
                //从云端取消
                if (mApp.getSurveyLogic().cancelShareCloud(shareId, strErr)) {
                    // The success path dismisses the dialog and runs afterCancelShare. The error
                    // path carries strErr as the message and only shows it as a toast.
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).b(RxJavaUtil.transformerToMain()).D(new l8.g_2<String>() {
            @Override
            public void accept(String result) throws Exception {
                // Both callbacks check isShowing, so the dialog is dismissed at most once,
                // whichever callback runs.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                afterCancelShare(msgId);
            }
        }, new l8.g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
