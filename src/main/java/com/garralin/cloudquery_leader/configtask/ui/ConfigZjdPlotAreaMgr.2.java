package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdPlotAreaMgr extends BaseLayout {
    StringBuffer strErr = new StringBuffer();//保存错误信息的容器
    private List<CloudService> cloudServices;
    private StringBuffer strCloudAreaCode = new StringBuffer();//云查询返回的区域代码
    private StringBuffer strLocationName = new StringBuffer();//云查询返回的位置名称
    private StringBuffer returnId = new StringBuffer();
    private boolean isSuccess;

    /**本地矢量图层：点图层*/
    public LocalVectorDataSource m_vdsPoint = null;
    /**本地矢量图层：线图层*/
    public LocalVectorDataSource m_vdsLine = null;

    private LocalVectorDataSource m_vdsPolygon = null;

    private ArrayList<MapPos> m_pointList = null;

    /**线状数据对象列表*/
    private ArrayList<Line> m_lines = null;

    /**注记数据对象列表*/
    private ArrayList<Text> m_texts = null;

    /**注记外框数据对象列表*/
    private ArrayList<Text> m_tps = null;

    /**图标数据对象列表*/
    private ArrayList<Point> m_points = null;

    /**多边形数据对象*/
    private Polygon	    m_polygon = null;

    /**注记数据对象*/
    private Text	    m_text = null;

    private boolean	    m_bResult = false;

    ProgressDialog mProgressDialog ;
    ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    private boolean isShape1 ;
    private int needStep;
    private Map<String, PlotPolygon> polygons;
    private ImageView iv_adjust;
    private MapPos selectMapPos;
    private Point selectPoint;
    private int selectIndex = -1;

    private int step =1;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();

    /**
     * Reads the drawn plot shape, checks its centre falls in a permitted division, then files one
     * cloud query per configured service. Runs only when logged in online and the network is up;
     * otherwise it shows a message and returns without touching any state.
     */
    private void checkXzqAndSendCloudQuery() {

        if (!mApp.isOnlineLogin()) {//离线登录状态，不支持下面功能
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        boolean isNetCon = ConnectUtil.isNetworkConnected(mContext);
        if (!isNetCon) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        String wkt = "";
        // isShape1 selects which stored geometry field to query, f_shape1 or f_shape.
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        } else {
            wkt = tuBanKeyValue.get("f_shape");
        }

        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geo = null;
        byte[] geoBytes = null;
        try {
            geo = wktReader.read(wkt);
            geoBytes = wkbWriter.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        // A failed parse has already returned above, so this only catches a read that yields no
        // geometry.
        if (geo == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);

        if (geoPoints == null || geoPoints.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // The sums are long, so each sum divided by size() is integer division, truncated before
        // scaling. For example, coordinates 36000001 and 36000002 sum to 72000003, divide to
        // 36000001, and give 36.000001.
        long sumLat = 0;
        long sumLong = 0;
        for (GeoPoint geoPoint : geoPoints) {
            sumLat += geoPoint.mLat;
            sumLong += geoPoint.mLon;
        }

        double centerLat = sumLat / geoPoints.size() / 1000000.0;
        double centerLong = sumLong / geoPoints.size() / 1000000.0;

        // A zero on either axis counts as lost drawing data, not as a real location.
        if (centerLat == 0 || centerLong == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this.mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        final String finalWkt = wkt;
        final Geometry finalGeo = geo;
        final byte[] finalGeoBytes = geoBytes;
        // The lookup and the query inserts run off the UI thread. Results return through
        // isSuccess, strErr and cloudServices, which are read only inside the runOnUiThread block
        // posted below.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean result = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, centerLong, centerLat, strErr);

                if (result) {
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    if (CollectionUtil.isEmpty(cloudServices)) {
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    } else {
                        // The area is divided by 666.66 and rounded half-up to two decimals. For
                        // example, 1333.32 gives 2.00.
                        BigDecimal b = new BigDecimal(MapUtil.getArea(finalWkt) / 666.66);
                        double polygonArea = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                        // All services share this one requestId, and each gets its own random id.
                        // The requestId is also stored on the plot below, which ties the plot to
                        // every query it created.
                        String requestId = UUID.randomUUID().toString();
                        String reqTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {
                            cloudService.id = UUID.randomUUID().toString();
                            cloudService.requestId = requestId;
                            cloudService.bh = "";
                            // Only tablets get a fixed picture size; other devices keep the
                            // service's existing values.
                            if (PhoneUtil.isPad(mContext)) {
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;
                            }
                            cloudService.type = 2;
                            cloudService.isCoorTrans = 0;
                            cloudService.wkt = finalGeo.toText();
                            cloudService.shape = finalGeoBytes;
                            cloudService.mj = polygonArea;
                            // This is the radius of a circle with the same area as the rounded mj.
                            // For example, mj 3.14 gives a radius of 1.0.
                            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(polygonArea)) / Math.PI);//计算相当于圆的半径
                            cloudService.centerLat = centerLat * 1.0;
                            cloudService.centerLon = centerLong * 1.0;
                            cloudService.requestTime = reqTime;
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0;
                        }

                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(requestId);
                                break;
                            }
                        }

                        isSuccess = true;
                        // The first failed insert stops the loop, and services already sent stay
                        // sent.
                        for (CloudService cloudService : cloudServices) {
                            String items = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, items, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            PubDef.CountyInfo countyItem = new PubDef.CountyInfo();
                            if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyItem, strErr)) {
                                cloudService.regionName = countyItem.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            // The service's own random id may already have a local row. That row
                            // is removed before the id is replaced with returnId, so the row saved
                            // later is keyed by returnId.
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            cloudService.id = returnId.toString();
                        }
                    }
                }

                final boolean checkResult = result;

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // checkResult false means the location check failed, and only strErr is
                        // shown; step does not move.
                        if (checkResult) {
                            // Services are stored with state 0 on the UI thread, after the worker
                            // has assigned their returned ids.
                            if (isSuccess) {
                                for (CloudService service : cloudServices) {
                                    service.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                                }

                                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                                    Log.e("haha", "accept: " + strErr);
                                }

                                // Status 4 becomes 5 in both the map and the task field, and is
                                // then written in a second update.
                                if (tuBanKeyValue.get("f_status").equals("4")) {
                                    tuBanKeyValue.put("f_status", "5");
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.equals("f_status")) {
                                            taskField.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }
                                //最后一步完成
                                if (step == needStep) {
                                    stepFinish();
                                    return;
                                }
                            } else {
                                // This branch is chosen by matching text inside the error message.
                                if (strErr.toString().contains("云查询权限范围")) {
                                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败：" + strErr.toString());
                                }
                                saveGalleryAndRefresh(configTaskTuban);
                                if (step == needStep) { //最后一步完成
                                    stepFinish();
                                    return;
                                }
                            }
                            step++;
                            refreshStepView();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Resets all drawing and selection state. The lists and the three data sources must already be
     * created, because only polygons is null-checked.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        // -1 means no vertex is selected.
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }


}
