package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.dialog.SuccessDialog;

import app.db2.RegionDb;

/**
 * Keeps the drawing state of a plot (vertex positions, point, line and label elements, and one
 * polygon in three vector data sources) and submits cloud queries for a task plot's stored shape.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {
    private ImageView iv_adjust;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private boolean m_bResult = false;
    private boolean isShape1;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private Point selectPoint;
    private MapPos selectMapPos;
    private int selectIndex = -1;
    private boolean isSuccess;
    private List<CloudService> cloudServices;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Map<String, PlotPolygonInfo> polygons;
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    private ConfigTaskTuban configTaskTuban;
    ProgressDialog mProgressDialog;
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;

    /**
     * Sends a cloud query for the current plot's shape. It requires an online login and a network
     * connection, then resolves the region and village from the vertex mean of the shape. Once
     * both are found, it submits one request per configured cloud service.
     */
    private void checkXzqAndSendCloudQuery() {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        String wkt;
        // isShape1 picks which stored shape field is queried. The same choice is repeated in the
        // delayed refresh so the detail view shows the shape that was submitted.
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        }else {
            wkt = tuBanKeyValue.get("f_shape");
        }
        WKTReader reader = new WKTReader();
        Geometry geometry;
        WKBWriter wkbWriter = new WKBWriter();
        byte[] b;
        try {

            geometry = reader.read(wkt);
            b = wkbWriter.write(geometry);

        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geometry) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(geometry);

        if (null != geoPointList && geoPointList.size() != 0) {
            long xTotal = 0l;
            long yTotal = 0l;
            for (GeoPoint point : geoPointList) {
                xTotal = xTotal + (long) point.mLat;
                yTotal = yTotal + (long) point.mLon;
            }
            // Vertex mean, not an area centroid. The coordinates are cast to long before summing
            // and divided by 1e6 afterwards, so mLat values of 36000000 and 36000002 average to
            // 36000001, giving lat 36.000001.
            long x = xTotal / geoPointList.size();
            long y = yTotal / geoPointList.size();

            final double lat = x / 1000000.0;
            final double lon = y / 1000000.0;
            // A zero latitude or longitude is treated as a lost drawing rather than a real
            // position.
            if (lat == 0 || lon == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
                return;
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("检测新增图斑区域中...");
            mProgressDialog.show();
            // Network and database work runs on this sub-thread. Dialogs, toasts and the local
            // cloud-table writes happen only inside the runOnUiThread block.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean xzqFindRet = false;
                    // The work-area check runs only for tasks that configure a work area and whose
                    // remark is not "dcwy". All other tasks resolve the region by location, server
                    // first and local second.
                    if (!"dcwy".equals(taskInfo.f_remark) && taskInfo.configWorkArea()) {
                        xzqFindRet = mApp.
                                getSurveyLogic().checkXzqdmByLocation(
                                xzqdmBuf,
                                xzqmcBuf,
                                taskInfo.f_bizid,
                                lon,
                                lat,
                                strErr);
                    } else {
                        RegionEntity entity = mApp.
                                getSurveyLogic().getRegionFromServer(lon,
                                lat,
                                strErr);
                        // 服务端未返回有效行政区时，改从本地行政区库查询
                        if (entity == null
                                || TextUtils.isEmpty(entity.getName())
                                || TextUtils.isEmpty(entity.getCode())) {
                            RegionDb regionDb = RegionDb.getInstance(mContext);
                            entity = regionDb.getRegionByLocation(lon, lat, 3, strErr);
                        }
                        if (entity != null
                                && !TextUtils.isEmpty(entity.getCode())
                                && !TextUtils.isEmpty(entity.getName())) {
                            // These buffers are fields reused across runs. They are emptied before
                            // appending so an earlier code or name is not concatenated onto the
                            // new one.
                            xzqdmBuf.setLength(0);
                            xzqmcBuf.setLength(0);
                            xzqdmBuf.append(entity.getCode());
                            xzqmcBuf.append(entity.getName());
                            xzqFindRet = true;
                        }
                    }
                    boolean villageFindRet = false;
                    // A village code is looked up only after the region is found. Both must
                    // succeed before any cloud service is built.
                    if (xzqFindRet) {
                        villageFindRet = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,
                                lon,
                                lat,
                                strErr);
                    }
                    if (xzqFindRet && villageFindRet) {
                        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                        if (CollectionUtil.isEmpty(cloudServices)) {
                            strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                            isSuccess = false;
                        } else {
                            double areaSqrMeter = MapUtil.getArea(wkt);
                            // Square metres to mu at 666.66 m² per mu, rounded half-up to two
                            // places. For example, 6666.6 m² gives mj 10.00.
                            BigDecimal decimal = new BigDecimal(areaSqrMeter / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
                            double mj = decimal.doubleValue();
                            String requestID = UUID.randomUUID().toString();
                            String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            for (CloudService cloudService : cloudServices) {
                                // Every service gets its own id but shares one requestID. That
                                // same requestID is written into the plot's f_requestid field
                                // below, which links the plot to the whole batch.
                                cloudService.id = UUID.randomUUID().toString();
                                cloudService.requestId = requestID;
                                cloudService.bh = "";
                                // Only pads override the picture size. On other devices the
                                // services keep the size they came with.
                                if (PhoneUtil.isPad(mContext)) {
                                    cloudService.picWidth = 530;
                                    cloudService.picHeight = 426;
                                }
                                cloudService.type = 2;
                                cloudService.isCoorTrans = 0;
                                // The service carries the JTS-rendered text of the parsed geometry
                                // and its WKB bytes, not the raw stored string.
                                cloudService.wkt = geometry.toText();
                                cloudService.shape = b;
                                cloudService.mj = mj;
                                // The radius is taken from the rounded mu value, not from square
                                // metres. For example, mj 10.00 gives sqrt(10.00 / π), about 1.78.
                                cloudService.radius = (float) (Math.sqrt(Float.parseFloat(String.valueOf(decimal)) / Math.PI));
                                cloudService.centerLat = lat * 1.0;
                                cloudService.centerLon = lon * 1.0;
                                cloudService.requestTime = requestTime;
                                cloudService.mod = CloudMod.Gallery.getValue();
                                cloudService.typeMark = 0;
                            }
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_requestid")) {
                                    taskField.setValue(requestID);
                                    break;
                                }
                            }
                            isSuccess = true;
                            for (CloudService cloudService : cloudServices) {
                                String areaStr = CloudUtil.changeNotArrayDateToJson(cloudService);
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                        cloudService.nodeId,
                                        cloudService.requestId,
                                        cloudService.tag,
                                        cloudService.typeMark,
                                        cloudService.bh,
                                        areaStr,
                                        cloudService.centerLon,
                                        cloudService.centerLat,
                                        CloudMod.valueOf(cloudService.mod),
                                        strCloudAreaCode,
                                        strLocationName,
                                        returnId,
                                        strErr);

                                // Stops at the first rejected service. Services submitted before
                                // it are not withdrawn, and none are written to the local cloud
                                // table because isSuccess is false.
                                if (!m_bResult) {
                                    isSuccess = false;
                                    break;
                                }
                                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                boolean nameRet = UserDbManager.getInstance(mContext).getCountyNameByCode(
                                        strCloudAreaCode.toString(), countyInfo, strErr);
                                if (nameRet) {
                                    cloudService.regionName = countyInfo.name;

                                }

                                cloudService.regionCode = strCloudAreaCode.toString();
                                cloudService.locationName = strLocationName.toString();
                                // The client-generated id is swapped for the id the server
                                // returned. Any local row under the old id is deleted first, so
                                // the insert on the UI thread does not leave a second row behind.
                                if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                                }
                                cloudService.id = returnId.toString();
                            }
                        }
                    }
                    // xzqFindRet is reassigned above, so the inner Runnable needs this effectively
                    // final copy.
                    boolean finalXzqFindRet = xzqFindRet;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before any branch so the dialog never outlives the
                            // request, whatever the result.
                            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (finalXzqFindRet) {
                                if (isSuccess) {
                                    for (CloudService cloudService : cloudServices) {
                                        // Services are written locally with state 0 only after
                                        // every submission succeeded.
                                        cloudService.state = 0;
                                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                    }
                                    final SuccessDialog successDialog = new SuccessDialog(mContext);
                                    successDialog.setCancelable(false);
                                    successDialog.setCanceledOnTouchOutside(false);
                                    successDialog.show();
                                    l_2.H(3000L, TimeUnit.MILLISECONDS)
                                            .x(j8.a_2.a())
                                            .C(new l8.g_2<Long>() {
                                                @Override
                                                public void accept(Long along) throws Exception {
                                                    successDialog.dismiss();

                                                }
                                            });
                                    // Persists the plot, including the f_requestid set before
                                    // submission, keyed by the plot's f_id.
                                    boolean b = dataManager.updateData(configTaskTuban, " f_id =? ",
                                            new String[]{tuBanKeyValue.get("f_id")});
                                    if (!b) {
                                        Log.e("haha", "accept: " + strErr);
                                    }
                                    // A plot in status "4" moves to "5" after a successful query.
                                    // The in-memory map and the task field are both updated before
                                    // the record is written again.
                                    if (tuBanKeyValue.get("f_status").equals("4")) {
                                        tuBanKeyValue.put("f_status", "5");
                                        for (TaskField tf : configTaskTuban.getTaskFields()) {
                                            if (tf.f_fieldname.equals("f_status")) {
                                                tf.setValue(5);
                                                break;
                                            }
                                        }
                                        dataManager.updateData(configTaskTuban, " f_id =? ",
                                                new String[]{tuBanKeyValue.get("f_id")});
                                    }
                                    final SuccessDialog successDialog15 = new SuccessDialog(mContext, String.valueOf(15));
                                    successDialog15.setCancelable(false);
                                    successDialog15.setCanceledOnTouchOutside(false);
                                    successDialog15.show();
                                    l_2.H(2000L, TimeUnit.MILLISECONDS)
                                            .x(j8.a_2.a())
                                            .C(new l8.g_2<Long>() {
                                                @Override
                                                public void accept(Long along) throws Exception {
                                                    successDialog15.dismiss();
                                                    String shapeStr;
                                                    if (isShape1) {
                                                        shapeStr = tuBanKeyValue.get("f_shape1");
                                                    } else {
                                                        shapeStr = tuBanKeyValue.get("f_shape");
                                                    }
                                                    if (taskInfo.isUseNewDetail()) {
                                                        mUiMgr.getNewDetailMgr().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                                                                xzqmcBuf.toString(), xzqdmSysBuf.toString());//此处用工作区域地址拼接，而非云查询返回的地址
                                                        mUiMgr.getNewDetailMgr().refreshNavIcon();
                                                        mUiMgr.getNewDetailMgr().resetCloudIcon();
                                                    } else {
                                                        mUiMgr.getDetailMgr().refreshLayerDatas(shapeStr, xzqdmBuf.toString(),
                                                                xzqmcBuf.toString(), xzqdmSysBuf.toString());//此处用工作区域地址拼接，而非云查询返回的地址
                                                        mUiMgr.getDetailMgr().refreshNavIcon();
                                                        mUiMgr.getDetailMgr().resetCloudIcon();
                                                    }
                                                    backBtnClick();
                                                }
                                            });
                                } else {
                                    // A permission-scope failure is recognised by this substring
                                    // in the accumulated error text and shown with its own
                                    // message.
                                    if (strErr.toString().contains("云查询权限范围")) {
                                        ToastUtil.showMsgInCenterLongLager(mContext,
                                                "请在您所在的辖区权限范围内操作", 17);
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext,
                                                "新增云查询请求失败：" + strErr.toString());
                                    }
                                    // The plot is still saved and the view refreshed when the
                                    // query fails.
                                    saveGalleryAndRefresh(configTaskTuban);
                                }
                            } else {
                                // The region lookup failed, so no request was sent and only the
                                // error text is shown.
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
        }

    }

    /**
     * Resets all drawing state. selectIndex -1 means no vertex is selected. Only polygons is
     * null-checked, so the lists, data sources and iv_adjust must already exist when this runs.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (null != polygons)
            polygons.clear();
    }
}
