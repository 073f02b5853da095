package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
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
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import video.VideoCallRequest;
import app.videocache.VideoDb;
import j8.a_2;
import l8.g_2;
import app.dialog.SuccessDialog;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Detail screen for a config-task tuban: saves the tab fragments' fields back into the record and
 * starts cloud-query and video requests for it.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    ConfigTaskDataManager dataManager;

    Map<String,String> tuBanKeyValue = new HashMap<>();
    private StringBuffer strErr = new StringBuffer();
    private boolean isNewAdd;

    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;

    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();

    ProgressDialog mProgressDialog;
    private BasePhotoFragment photoFragment;
    private ImageView snapDetailIvCloud;
    private List<CloudService> cloudServices;
    private boolean m_bVideoResult = false;

    private boolean m_bResult =false;
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();


    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    /**
     * 保存
     */
    private void saveTemp() {
        //图斑信息存储
        if (tabFragments.size() != 0) {
            // Each tab saves its fields, then they are copied into configTaskTuban; this must
            // finish before the insert or update below, or unsaved tab edits are not written.
            for (String tabKey : tabFragments.keySet()) {
                ConfigTaskTab3Fragment tabFragmentItem = tabFragments.get(tabKey);
                tabFragmentItem.save(null);

                tabFragmentItem.setOrginGallery(null);
                saveConfigTuBan(tabFragmentItem.getTabInfo());
            }
        }
        photoFragment.resetChange();

        // New records are inserted. Existing ones are updated by f_id and the list is refreshed.
        // The insert path does not refresh the list.
        if (isNewAdd) {
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }

        }else{
            // A status of 4 becomes 5 on save. It is changed both in the map and in the task
            // field, because updateData writes the field list.
            if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                tuBanKeyValue.put("f_status", String.valueOf(5));
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_status")) {
                        taskField.setValue(5);
                        break;
                    }
                }
            }


            dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")});

            refreshListDatas();
        }
    }

    /**
     * 云查询
     */
    private void sendNewCloudQuery(final ConfigTaskTuban taskTuban) {
        // Cloud queries need an online login and a live network. Otherwise a toast is shown and
        // nothing is sent.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }


        //获取用户配置的云查询服务列表
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

        // With no configured services there is nothing to send, so this returns before any
        // geometry work.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        //获取圈证目标
        String strWKT,fieldName;
        // The f_shape1 geometry is used when it is non-empty; otherwise f_shape is used.
        if(!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
             fieldName = "f_shape1";
        }else{
             fieldName = "f_shape";
        }

        strWKT = tuBanKeyValue.get(fieldName);

        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();

        byte[] btShape = null;
        Geometry polygon = null;
        double dbGemjyMj = 0;
        try {
            polygon = wktReader.read(strWKT);
            btShape = wkbWriter.write(polygon);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        // This returns before the center, area and request fields are built, since they all read
        // the polygon.
        if (null == polygon) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(polygon);
        double dbLat = 0d, dbLon = 0d;
        // Vertex coordinates are sums of integer millionths of a degree, so they are summed in
        // long. The long division truncates before the scale to degrees. For example, two vertices
        // at 39900000 and 39900002 average 39900001, giving 39.900001.
        long sumLatitude = 0, sumLongitude = 0;
        // With no vertices, the center stays at 0,0 and the area stays 0.
        if (geoPointList != null && geoPointList.size() != 0) {
            for (GeoPoint geoPoint : geoPointList) {
                sumLatitude += geoPoint.mLat;
                sumLongitude += geoPoint.mLon;
            }
            dbLat = sumLatitude / geoPointList.size() / (1.0e6);
            dbLon = sumLongitude / geoPointList.size() / (1.0e6);

            dbGemjyMj = MapUtil.getArea(strWKT); //计算面积
        }

        // A point has no area, so it is swapped for a ring of vertices around it. This ring
        // replaces the WKT, WKB and area sent to the services.
        if (strWKT.contains("POINT")) {

            GeoPoint geoPoint = new GeoPoint((int) (dbLat * (1.0e6)), (int) (dbLon * (1.0e6)));
            float distance = Spatialcalculate.getDistOnMap(geoPoint, (float) 200);//半径200m换算为地图上的距离

            //将图斑之前的位置信息转为在地球坐标系下的,加减经纬度范围为东西南北，这里角度值是正北方为0，顺时针进行递增
            double angle = Math.PI / 20;
            MapPos mdpWgs84 = PubDef.GeoPointToMapPosMec(geoPoint);

            ArrayList<MapPos> mapPosList = new ArrayList<>();
            // Steps of PI/20 from PI/20 up to 2*PI give about 40 vertices. Sin moves x and cos
            // moves y, so the angle starts at north and turns clockwise.
            for (double i = angle; i <= Math.PI * 2; i += angle) {
                mapPosList.add(PubDef.MapPosMecToPos84(new MapPos(mdpWgs84.getX() + distance * Math.sin(i), mdpWgs84.getY() + distance * Math.cos(i))));
            }
            Polygon mecPlygon = getWktPolygonByPos(mapPosList);

            // For a point, the area of the generated ring replaces the 0 set above.
            dbGemjyMj = garralin.tdtlibrary.util.Spatialcalculate.toAreaMapPos(mapPosList);


            strWKT = mecPlygon.toString();
            try {
                polygon = wktReader.read(strWKT);
                btShape = wkbWriter.write(polygon);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }

        }


        // The area is divided by 666.66 and rounded half-up to 2 places. For example, 1333.32
        // gives 2.00.
        BigDecimal decimal = new BigDecimal(dbGemjyMj / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        double mj = decimal.doubleValue();


        // All services in one query share this request id, while each service gets its own id.
        String uuid = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        //设置云查询参数
        for (CloudService c : cloudServices) {
            c.id = UUID.randomUUID().toString();
            c.requestId = uuid;
            c.bh = "";
            // Only pads override the picture size; on other devices the service keeps its existing
            // size.
            if(PhoneUtil.isPad(mContext)){
                c.picWidth = 530;
                c.picHeight = 426;
            }

            c.type = 2;
            c.isCoorTrans = 0;
            c.wkt = polygon.toText();
            c.shape = btShape;

            c.mj = mj;
            // Radius of a circle whose area equals the rounded value. For example, 2.00 gives
            // sqrt(2/PI), about 0.80.
            c.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(decimal)) / Math.PI);
            c.centerLat = dbLat * 1.0;
            c.centerLon = dbLon * 1.0;

            c.requestTime = requestTime;
            //图斑采集的云查询，请求的模块默认是影像档案
            c.mod = CloudMod.Gallery.getValue();
            c.typeMark = 0; //业务专题图斑详情页发起的云查询的typemark 统一为0
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The requests are sent off the main thread. On the first failure an error is emitted and
        // the remaining services are not sent. Success is emitted only if every service succeeded.
        l_2.e(new n_2<List<CloudService>>() {
            @Override
            public void a(m<List<CloudService>> e) throws Exception {

                boolean bHasError = false;
                for (CloudService info : cloudServices) {
                    String strServiceJson = CloudUtil.changeNotArrayDateToJson(info);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id, info.nodeId, info.requestId,info.tag, info.typeMark, info.bh, strServiceJson,info.centerLon, info.centerLat, CloudMod.valueOf(info.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        bHasError = true;
                        break;
                    }
                    PubDef.CountyInfo tempInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), tempInfo, strErr)) {
                        info.regionName = tempInfo.name;
                    }
                    info.regionCode = strCloudAreaCode.toString();
                    info.locationName = strLocationName.toString();

                    // The row stored under the client-made id is deleted, and the service then
                    // takes the id that addNewCloudQuery returned.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(info.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(info.id, strErr);
                    }
                    info.id = returnId.toString();

                }
                if (!bHasError) {
                    e.onNext(cloudServices);
                    e.onComplete();
                }
            }
        }).b(RxJavaUtil.transformerToMain()).D(new g_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                for (CloudService info : cloudServices) {
                    //发送也算成功发送
                    info.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(info, strErr);
                }

                mProgressDialog.dismiss();

                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                // The success dialog cannot be cancelled by the user and closes itself after 3
                // seconds.
                l_2.H(3000L, TimeUnit.MILLISECONDS).x(a_2.a()).C(new g_2<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        successDialog.dismiss();
                    }
                });

                // Only the first non-empty request id is written to the tuban. All services carry
                // the same one.
                for(CloudService bCloudService : cloudServices){
                    if(!TextUtils.isEmpty(bCloudService.requestId)){
                        tuBanKeyValue.put("f_requestid",bCloudService.requestId);
                        for (TaskField taskField : taskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(bCloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }

                boolean bret = dataManager.updateData(configTaskTuban, "f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
                if (!bret) {
                    ToastUtil.showMsg(mContext,"更新云查询错误!");
                }

                if(snapDetailIvCloud!=null)
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                refreshListDatas();
            }
        }, new g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                if (!throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());

                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",Gravity.CENTER);
                }
            }
        });


    }



    /**
     * 视频请求
     */

    private void sendVideo() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The progress dialog is shared with the cloud query. Common.SetProgressDialog runs only
        // when the dialog is created here.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();


        // The request and the local save run on a worker thread. The dialog and buttons are
        // updated back on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoCallRequest videoCallRequest = new VideoCallRequest();

                videoCallRequest.tubanId = tuBanKeyValue.get("f_id");
                //图斑编号
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        videoCallRequest.tbbh = taskField.getValue() + "";
                        break;
                    }
                }


                videoCallRequest.bizId = taskInfo.f_bizid;
                videoCallRequest.bizName = taskInfo.f_bizname;
                videoCallRequest.requestTime = System.currentTimeMillis() + "";
                videoCallRequest.status = 1;

                StringBuffer requestId = new StringBuffer();
                // The flag ends up true only if both the server request and the local save
                // succeed.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoCallRequest, requestId, strErr);


                if (m_bVideoResult) {
                    videoCallRequest.requestId = requestId.toString();
                    m_bVideoResult = VideoDb.getInstance(mContext).saveVideoInfo(videoCallRequest, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");

                        } else {
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * 设置页面控件数据变更
     *
     * @param strKey
     * @param value
     */
    private void setTabRefreashField(String strKey, Object value) {
        // Pushes one field value into every tab so they all show the same data.
        if (tabFragments.size() != 0) {
            for (String tabKey : tabFragments.keySet()) {
                ConfigTaskTab3Fragment tabFragmentItem = tabFragments.get(tabKey);
                tabFragmentItem.setFieldValueAndRefresh(strKey, value);
            }
        }
    }
}
