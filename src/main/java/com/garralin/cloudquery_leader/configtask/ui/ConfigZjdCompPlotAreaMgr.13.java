package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plot-area step that submits a gallery cloud query for the current plot's polygon, fills the
 * f_zdkzxx control info, and resizes polygon edges by length.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private int step = 1;
    private ConfigTaskTuban configTaskTuban;

    Map<String, String> tuBanKeyValue = new HashMap<>();

    private int needStep;

    private List<CloudService> cloudServices;
    ProgressDialog mProgressDialog;
    ConfigTaskDataManager dataManager;


    private boolean isShape1;

    /**
     * Requires online login and a network connection; otherwise it shows a toast and returns with
     * nothing saved. With no cloud services, the gallery is saved and the step does not advance.
     */
    private void sendCloudQuery(){
//      不是在线时提示，无法使用该功能
        if (!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

//      查询云服务
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        String wkt;
        // isShape1 picks f_shape1 or f_shape. saveZdkzxx picks the same way, so the query and the
        // control info use one polygon.
        if (isShape1) {
            wkt = tuBanKeyValue.get("f_shape1");
        } else {
            wkt = tuBanKeyValue.get("f_shape");
        }
        byte[] shape = null;
        Geometry geometry = null;
        try {
            WKTReader reader = new WKTReader();
            WKBWriter writer = new WKBWriter();
            geometry = reader.read(wkt);
            shape = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败："+e.getMessage());
            return;
        }

        if (geometry == null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }

        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        double centerLat = 0;
        double centerLon = 0;
        if (geoPoints != null && geoPoints.size() != 0) {
            long x = 0;
            long y = 0;
            for (GeoPoint pos : geoPoints) {
                x += pos.mLat;
                y += pos.mLon;
            }
            // x and y are long, so x / size is integer division and drops the remainder before the
            // 1e6 scaling. Sums of 100, 101 and 101 over 3 points give 100, which becomes 0.0001.
            // The result is a plain mean of the vertices, not an area centroid.
            centerLat = x / geoPoints.size()/1000000.0;
            centerLon = y / geoPoints.size()/1000000.0;
        }

//      计算亩，666.66平方米为1亩
        double mj = MapUtil.getArea(wkt) / 666.66;
        BigDecimal bd = new BigDecimal(mj);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        String requestId = UUID.randomUUID().toString();
        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
        // All services share one requestId and one request time, so they form a single request.
        // Each service gets its own id.
        for (CloudService item : cloudServices) {
            item.id = UUID.randomUUID().toString();
            item.requestId = requestId;
            item.bh = "";

            //如果是平板
            if (PhoneUtil.isPad(mContext)) {
                item.picWidth = 530;
                item.picHeight = 426;
            }

            item.type = 2;
//          坐标转换
            item.isCoorTrans = 0;
            item.wkt = geometry.toText();
            item.shape = shape;
            item.mj = bd.doubleValue();
//          圆形半径
            item.radius = (float) Math.sqrt((Float.parseFloat(String.valueOf(bd))) / Math.PI);
            item.centerLat = centerLat * 1.0;
            item.centerLon = centerLon * 1.0;

            item.requestTime = time;

            item.mod = CloudMod.Gallery.getValue();

            item.typeMark = 0;
        }

        // The same requestId is written to f_requestid so the saved plot refers to this request.
        // Only the first matching field is set.
        for (TaskField item : configTaskTuban.getTaskFields()) {
            if (item.f_fieldname.equals("f_requestid")) {
                item.setValue(requestId);
                break;
            }
        }

        // The dialog is created once and reused for later steps.
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                boolean complete = true;
                for (CloudService cloudService : cloudServices) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId,
                            cloudService.requestId,
                            cloudService.tag,
                            cloudService.typeMark,
                            cloudService.bh,
                            json,
                            cloudService.centerLon,
                            cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode,
                            strLocationName,
                            returnId,
                            strErr);
                    // The first failure stops the loop and raises onError. Services added before
                    // it are not rolled back. complete stays false, so onNext is never sent after
                    // onError.
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败："+strErr));
                        complete = false;
                        break;
                    }
                    PubDef.CountyInfo info = new PubDef.CountyInfo();
                    boolean getRegionResult = UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(),
                                    info,
                                    strErr);
                    if (getRegionResult) {
                        cloudService.regionName = info.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // The existence check and delete use the locally generated id. They must run
                    // before id is replaced with returnId below.
                    boolean isExist = CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr);
                    if (isExist) {
//                      先删除
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id,strErr);
                    }
//                  赋值返回id
                    cloudService.id = returnId.toString();
                }

                if (complete) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices1) throws Exception {
                for (CloudService cloudService : cloudServices1) {
                    // Every stored service starts with state 0.
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();

                // The plot is saved with the new f_requestid before any status change. A failed
                // save is only logged.
                boolean result = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                if (!result){
                    Log.e("haha", "accept: "+strErr);
                }
                // Status "4" becomes "5" in both the key-value map and the task field, and then
                // the plot is saved a second time.
                if (tuBanKeyValue.get("f_status").equals("4")){
                    tuBanKeyValue.put("f_status","5");
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_status")){
                            taskField.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
                }

                // Success and failure both finish when step equals needStep and otherwise advance.
                // A failed query therefore never blocks the remaining steps.
                if (step == needStep){
                    stepFinish();
                }else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
//              权限
                if (throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                // As on the no-service path, a failed query still saves the gallery record.
                saveGalleryAndRefresh(configTaskTuban);

                if (step == needStep){
                    stepFinish();
                }else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });



    }
//  保存f_zdkzxx字段，尚无控制信息时根据图形计算面积、界址点个数和边长
    private void saveZdkzxx() {
        String kzinfo = StringUtil.getString(tuBanKeyValue.get("f_zdkzxx"), "null", "");
        boolean isNeedSave = true;
        // Existing control info is kept when it has mj, gs or any edge entries. Unparsable JSON
        // falls through to recomputing from the shape.
        if (!TextUtils.isEmpty(kzinfo)) {
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(kzinfo, KZInfoBean.class);
                if (kzInfoBean != null) {
                    if (!TextUtils.isEmpty(kzInfoBean.getMj()) || !TextUtils.isEmpty(kzInfoBean.getGs())
                            || CollectionUtil.isNotEmpty(kzInfoBean.getBeen())) {
                        isNeedSave = false;
                    }
                }
            } catch (Exception e) {
                isNeedSave = true;
            }
        }
        if (isNeedSave) {
            String shape;
            if (isShape1) {
                shape = tuBanKeyValue.get("f_shape1");
            } else {
                shape = tuBanKeyValue.get("f_shape");
            }
            if (!TextUtils.isEmpty(shape)) {
                NumberFormat numberFormat = new DecimalFormat("##0.00");
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(shape);
                if (CollectionUtil.isNotEmpty(points)) {
                    KZInfoBean kzInfoBean = new KZInfoBean();
                    double mj = Spatialcalculate.toArea(points);
                    kzInfoBean.setMj(numberFormat.format(mj));
                    // The count is size - 1 because the last point is treated as the repeat of the
                    // first. The loop below yields one edge per vertex on the same basis.
                    kzInfoBean.setGs(String.valueOf(points.size() - 1));
                    List<JZDMeasuerBean> beanList = new ArrayList<>();
                    for (int i = 0; i < points.size() - 1; i++) {
                        JZDMeasuerBean jzdMeasuerBean = new JZDMeasuerBean();
                        // Edge i is named from point i+1 to point i+2, and the last edge wraps to
                        // 1. With 5 points (a closed ring of 4) the names are T1T2, T2T3, T3T4 and
                        // T4T1.
                        int j = i + 2;
                        if (j == points.size()) {
                            j = 1;
                        }
                        jzdMeasuerBean.setName("T" + (i + 1) + "T" + j + "(米):");
                        // The length is rounded to two decimals by formatting and parsing back,
                        // with 0 passed as the default.
                        jzdMeasuerBean.setLength(StringUtil.getDouble(numberFormat.format(com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(points.get(i), points.get(i + 1))), 0));
                        beanList.add(jzdMeasuerBean);
                    }
                    kzInfoBean.setBeen(beanList);
                    String s = JSON.toJSONString(kzInfoBean);
                    if (!TextUtils.isEmpty(s)) {
                        if (configTaskTuban != null) {
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_zdkzxx")) {
                                    taskField.setValue(s);
                                    // The map is refreshed from the field so later reads see the
                                    // stored JSON.
                                    tuBanKeyValue.put("f_zdkzxx", (String) taskField.getValue());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Edge index k joins vertex k and vertex k+1, and index 7 wraps back to vertex 0. edit is the
     * new length of that edge. d0 = edit / current length, so a 10 m edge with edit 15 gives d0 =
     * 1.5. The moved end then lands at 1.5 times the old vector from the fixed end. Vertices past
     * the moved end shift by the same offset, so their edges keep length and direction. Vertex 0
     * never moves, and the list needs at least 8 points. A zero-length edge makes d0 infinite.
     */
    final void setConvexLine(List<MapPos> mapPosList, float edit, int index) {
        if (index == 0) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(0), mapPosList.get(1));
            double x = mapPosList.get(1).getX() - mapPosList.get(0).getX();
            double y = mapPosList.get(1).getY() - mapPosList.get(0).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(0).getX() + x, mapPosList.get(0).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(1).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(1).getY());
            // Every new position is computed from mapPosList before the first updatePos. An update
            // that changes the list therefore cannot affect the other offsets.
            updatePos(1, mapPos1);
            updatePos(2, mapPos2);
        } else if (index == 1) {

        } else if (index == 2) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(2), mapPosList.get(3));
            double x = mapPosList.get(2).getX() - mapPosList.get(3).getX();
            double y = mapPosList.get(2).getY() - mapPosList.get(3).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(3).getX() + x, mapPosList.get(3).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(1).getX() - mapPosList.get(2).getX(),
                    mapPos1.getY() + mapPosList.get(1).getY() - mapPosList.get(2).getY());
            updatePos(1, mapPos2);
            updatePos(2, mapPos1);
        } else if (index == 3) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(4), mapPosList.get(3));
            double x = mapPosList.get(3).getX() - mapPosList.get(4).getX();
            double y = mapPosList.get(3).getY() - mapPosList.get(4).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(4).getX() + x, mapPosList.get(4).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(3).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(3).getY());
            updatePos(2, mapPos2);
            updatePos(3, mapPos1);
        } else if (index == 4) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(5), mapPosList.get(4));
            double x = mapPosList.get(5).getX() - mapPosList.get(4).getX();
            double y = mapPosList.get(5).getY() - mapPosList.get(4).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(4).getX() + x, mapPosList.get(4).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(6).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(6).getY() - mapPosList.get(5).getY());
            updatePos(5, mapPos1);
            updatePos(6, mapPos2);
        } else if (index == 5) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(6), mapPosList.get(5));
            double x = mapPosList.get(5).getX() - mapPosList.get(6).getX();
            double y = mapPosList.get(5).getY() - mapPosList.get(6).getY();
            x = x * d0;
            y = y * d0;
            // Vertices 4, 3 and 2 keep their offsets from vertex 5, so the chain from 2 to 5 moves
            // as one piece.
            MapPos mapPos1 = new MapPos(mapPosList.get(6).getX() + x, mapPosList.get(6).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(4).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(4).getY() - mapPosList.get(5).getY());
            MapPos mapPos3 = new MapPos(mapPos1.getX() + mapPosList.get(3).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(3).getY() - mapPosList.get(5).getY());
            MapPos mapPos4 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(5).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(5).getY());
            updatePos(2, mapPos4);
            updatePos(3, mapPos3);
            updatePos(4, mapPos2);
            updatePos(5, mapPos1);
        } else if (index == 6) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(6), mapPosList.get(7));
            double x = mapPosList.get(6).getX() - mapPosList.get(7).getX();
            double y = mapPosList.get(6).getY() - mapPosList.get(7).getY();
            x = x * d0;
            y = y * d0;
            MapPos mapPos1 = new MapPos(mapPosList.get(7).getX() + x, mapPosList.get(7).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(5).getX() - mapPosList.get(6).getX(),
                    mapPos1.getY() + mapPosList.get(5).getY() - mapPosList.get(6).getY());
            updatePos(5, mapPos2);
            updatePos(6, mapPos1);
        } else if (index == 7) {
            double d0 = (double) edit / Spatialcalculate.toMetersMapPos(mapPosList.get(7), mapPosList.get(0));
            double x = mapPosList.get(7).getX() - mapPosList.get(0).getX();
            double y = mapPosList.get(7).getY() - mapPosList.get(0).getY();
            x = x * d0;
            y = y * d0;
            // Vertices 6 down to 2 keep their offsets from vertex 7, so the whole chain from 2 to
            // 7 is translated.
            MapPos mapPos1 = new MapPos(mapPosList.get(0).getX() + x, mapPosList.get(0).getY() + y);
            MapPos mapPos2 = new MapPos(mapPos1.getX() + mapPosList.get(6).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(6).getY() - mapPosList.get(7).getY());
            MapPos mapPos3 = new MapPos(mapPos1.getX() + mapPosList.get(5).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(5).getY() - mapPosList.get(7).getY());
            MapPos mapPos4 = new MapPos(mapPos1.getX() + mapPosList.get(4).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(4).getY() - mapPosList.get(7).getY());
            MapPos mapPos5 = new MapPos(mapPos1.getX() + mapPosList.get(3).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(3).getY() - mapPosList.get(7).getY());
            MapPos mapPos6 = new MapPos(mapPos1.getX() + mapPosList.get(2).getX() - mapPosList.get(7).getX(),
                    mapPos1.getY() + mapPosList.get(2).getY() - mapPosList.get(7).getY());
            updatePos(2, mapPos6);
            updatePos(3, mapPos5);
            updatePos(4, mapPos4);
            updatePos(5, mapPos3);
            updatePos(6, mapPos2);
            updatePos(7, mapPos1);
        }
    }

}
