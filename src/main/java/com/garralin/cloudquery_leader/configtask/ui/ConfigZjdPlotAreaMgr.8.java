package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.BaseLayout;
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
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import h8.l_2;
import h8.m;
import h8.n_2;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import l8.g_2;

import app.location2.LocationOverlay;

import app.dialog.MeasurePopup;

public class ConfigZjdPlotAreaMgr extends  BaseLayout
{
    private LocationOverlay myLocationOverlay;
    private Projection m_proj;
    private ViewGroup mPlotAreaLayout;
    private List<CloudService> cloudServices;
    //提交标记
    private boolean m_bResult = false;
    private int mType = 2;
    private LinearLayout plotAreaOperate;
    private ImageView iv_adjust;
    private ImageView new_plot_point_center_iv;
    private MeasurePopup infoPop;
    ProgressDialog mProgressDialog;
    ConfigTaskDataManager dataManager;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private ConfigTaskTuban configTaskTuban;
    private boolean hasZs;
    private boolean isShape1;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private int step = 1;
    private int needStep;
    private void saveZdkzxx() {
        String zdkzxx = StringUtil.getString(tuBanKeyValue.get("f_zdkzxx"), "null", "");
        boolean hasValue = !TextUtils.isEmpty(zdkzxx);
        boolean success = false;
        if(hasValue) {
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(zdkzxx, KZInfoBean.class);
                success = kzInfoBean != null && (!TextUtils.isEmpty(kzInfoBean.getMj()) || !TextUtils.isEmpty(kzInfoBean.getGs()) || CollectionUtil.isNotEmpty(kzInfoBean.getBeen()));

            } catch (Exception e) {
                success = false;
            }
        }
        // A stored value that fails to parse, or parses to a bean with no area, no count and no
        // edges, is rebuilt from the shape that isShape1 selects.
        if(!success) {
            String wkt = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
            if(!TextUtils.isEmpty(wkt)) {
                NumberFormat nf = new DecimalFormat("##0.00");
                ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(wkt);
                if(CollectionUtil.isNotEmpty(pts)) {
                    KZInfoBean kzInfoBean = new KZInfoBean();
                    kzInfoBean.setMj(nf.format(Spatialcalculate.toArea(pts)));
                    // The closing point repeats the first one, so it is not counted: 5 ring points
                    // give a count of 4.
                    kzInfoBean.setGs((pts.size() - 1) + "");
                    List<JZDMeasuerBean> beanList = new ArrayList<>();
                    for(int i = 0; i < pts.size() - 1; i++) {
                        JZDMeasuerBean jzdMeasuerBean = new JZDMeasuerBean();
                        // 最后一条边回到第一个点
                        int nextI = i + 2;
                        if(nextI == pts.size()) {
                            nextI = 1;
                        }
                        jzdMeasuerBean.setName("T" + (i + 1) + "T" + nextI + "(米):");
                        double value = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(pts.get(i), pts.get(i + 1));
                        // The length is rounded to two decimals through the same format before it
                        // is stored as a double.
                        jzdMeasuerBean.setLength(StringUtil.getDouble(nf.format(value), 0d));
                        beanList.add(jzdMeasuerBean);
                    }
                    kzInfoBean.setBeen(beanList);
                    String value = JSON.toJSONString(kzInfoBean);
                    if(!TextUtils.isEmpty(value) && configTaskTuban != null) {
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            // Only the first field named f_zdkzxx is written, and the key map is
                            // updated with it so later reads see the rebuilt value.
                            if(taskField.f_fieldname.equals("f_zdkzxx")) {
                                taskField.setValue(value);
                                tuBanKeyValue.put("f_zdkzxx", (String) taskField.getValue());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void sendCloudQuery()
    {
        // Queries need an online login and a working network. Either check failing returns with a
        // message and sends nothing.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络是否打开，如果没有打开网络，提示用户打开网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            // With no cloud service configured, the gallery is still saved before returning.
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        String sql = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        WKTReader geoWKTReader = new WKTReader();
        WKBWriter geoWKBWriter = new WKBWriter();
        Geometry geometry;
        byte[] shapeByte;
        try {
            // A WKT that does not parse stops the query. Both the geometry and its WKB form are
            // sent with every item.
            geometry = geoWKTReader.read(sql);
            shapeByte = geoWKBWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
            return;
        }
        if(geometry == null){
            ToastUtil.showMsg(mContext,"获取多边形失败");
            return;
        }
        // 计算中心点
        double centerLat = 0, centerLon = 0;
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        if (geoPoints != null && geoPoints.size() != 0) {
            long tempLat = 0, tempLon = 0;
            for (GeoPoint geoPoint : geoPoints) {
                tempLat += (long) geoPoint.mLat;
                tempLon += (long) geoPoint.mLon;
            }
            // Integer division averages the summed microdegree values before scaling to degrees,
            // so the fraction of a microdegree is dropped: 30000000 and 30000001 average to
            // 30000000, that is 30.0. If the list is null or empty the center stays 0, 0.
            centerLat = tempLat / geoPoints.size() / 1e6;
            centerLon = tempLon / geoPoints.size() / 1e6;
        }

        // 面积换算为亩，保留两位小数
        BigDecimal bigDecimal = new BigDecimal(MapUtil.getArea(sql) / 666.66);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

        // Every service in this request shares one request id, while each gets its own task id.
        String uuid = UUID.randomUUID().toString();
        String curTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudItem : cloudServices) {
            cloudItem.id = UUID.randomUUID().toString(); // 云查询任务id
            cloudItem.requestId = uuid;
            cloudItem.bh = "";
            if (PhoneUtil.isPad(mContext)) {
                cloudItem.picWidth = 530; //平板默认影像宽度
                cloudItem.picHeight = 426; // 平板默认影像高度
            }
            cloudItem.type = 2;
            cloudItem.isCoorTrans = 0;

            cloudItem.wkt = geometry.toText();
            cloudItem.shape = shapeByte;

            cloudItem.mj = bigDecimal.doubleValue(); // 面积(亩)
            // The radius is taken from the area in mu: 2.00 mu gives sqrt(2.00 / PI), about 0.80.
            cloudItem.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal)) / Math.PI); // 半径

            cloudItem.centerLat = centerLat * 1;
            cloudItem.centerLon = centerLon * 1;

            cloudItem.requestTime = curTime;
            cloudItem.mod = CloudMod.Gallery.getValue();
            cloudItem.typeMark = 0;
        }

        // The shared request id is written into the f_requestid field so the tuban refers to this
        // request.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if(field.f_fieldname.equals("f_requestid")){
                field.setValue(uuid);
                break;
            }
        }

       if(mProgressDialog==null)
           mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        l_2.e(new n_2<List<CloudService>>() {
            @Override
            public void a(m<List<CloudService>> e) throws Exception {

                boolean isDealOk = true;
                //先保存到服务端，再保存本地数据库
                for (CloudService cloudItem : cloudServices) {
                    String cloudServiceJson = CloudUtil.changeNotArrayDateToJson(cloudItem);

                    // 新增云查询请求记录
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudItem.id, cloudItem.nodeId, cloudItem.requestId, cloudItem.tag, cloudItem.typeMark,
                            cloudItem.bh, cloudServiceJson, cloudItem.centerLon, cloudItem.centerLat, CloudMod.valueOf(cloudItem.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);

                    if (!m_bResult) {
                        String msg =String.valueOf(strErr);
                        e.onError(new Throwable("新增云查询请求失败："+msg));
                        isDealOk= false;
                        break;
                    } else {

                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // The region name is set only when the code lookup succeeds. The region
                        // code and location name are always copied.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr))
                            cloudItem.regionName = countyInfo.name;
                        cloudItem.regionCode = strCloudAreaCode.toString();
                        cloudItem.locationName = strLocationName.toString();

                        // Any local record under the temporary id is removed before the id is
                        // replaced by the one the server returned.
                        if(CloudDbManager.getInstance(mContext).isExistCloudId(cloudItem.id,strErr))
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudItem.id,strErr);

                        cloudItem.id = returnId.toString();
                    }

                }
                if(isDealOk)
                {
                    e.onNext(cloudServices);
                    e.onComplete();
                }

            }
        }).b(RxJavaUtil.transformerToMain()).D(new g_2<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                for (CloudService cloudItem : cloudServices) {

                    cloudItem.state = 0;
                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudItem, strErr);

                }
                mProgressDialog.dismiss();

                if(!dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")})){
                    Log.e("haha", "accept: " +  strErr);
                };


                // Status 4 moves to 5 in both the key map and the task field, and the tuban is
                // saved again.
                if(tuBanKeyValue.get("f_status").equals("4")){
                    tuBanKeyValue.put("f_status","5");
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if(field.f_fieldname.equals("f_status")){
                            field.setValue(5);
                            break;
                        }
                    }

                    dataManager.updateData(configTaskTuban," f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }

                // The last step finishes the flow. Any other step advances and redraws the shape.
                if(step==needStep)
                    stepFinish();
                else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }

            }
        }, new g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                String msg = throwable.getMessage();
                // This wording in the error message gets its own centered notice about the user's
                // area of authority.
                if(msg.contains("云查询权限范围")){
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",Gravity.CENTER);
                }else {
                    ToastUtil.showMsgLongTime(mContext,msg);
                }

                // A failed query still saves the gallery and advances the step the same way a
                // success does, so the flow is not blocked.
                saveGalleryAndRefresh(configTaskTuban);
                if(step==needStep)
                    stepFinish();
                else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });

    }

    private int who;
    private void setData(int type){
        this.mType = type;

        // Type 1 hides the editing controls and shows the center marker over the map.
        if(this.mType == 1) {

            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getCurrentPoint();
            // A missing or zero position falls back to the account center, but only when both of
            // its coordinates are positive. Otherwise the map is not moved.
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() != null
                        && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {
                    if (mApp.is_gcj02)
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                    geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                            (int) (mApp.getMyAccount().dCenterLon * 1e6));
                } else {
                    return;
                }
            } else {
                // A fix older than one minute only triggers a warning, and the position is still
                // used.
                if(System.currentTimeMillis()-myLocationOverlay.getLastFixTime()>1*60*1000){
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02){
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,geoPoint), 0.5f);
        }
    }


    private void showInfoPop(){
        // The control info is filled from the shape first so the popup shows it.
        saveZdkzxx();
        if(infoPop == null) {
            infoPop = new MeasurePopup(mContext,mPlotAreaLayout,1);
        }
        infoPop.setTask(configTaskTuban,hasZs,true,dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setListener(new MeasurePopup.MeasureListener() {
            @Override
            public void onSave() {
                if(infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {

                ConfigZjdPlotAreaMgr.this.who = who;

                // who 0 uses request code 202, any other value uses 203. The value is kept for
                // when the result arrives.
                takeMedias(who == 0?202:203);


            }

            @Override
            public void onShowImgs(List<Media> medias, int currentIndex, int who,boolean canShowLocal) {
                ConfigZjdPlotAreaMgr.this.who = who;
                MediaPicViewActivity.start((MainActivity) mContext,currentIndex, Boolean.FALSE, medias, true, ConfigZjdPlotAreaMgr.this.who,1113);

            }
        });
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismiss steps back one, including the dismiss done in onSave before
                // stepFinish.
                step--;
                refreshStepView();
            }
        });
    }





    private void showPopLayer(View view)
    {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View content = mInflater.inflate(R.layout.layersswitch_layout, null);
        PopupWindow pop = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        initLayerSwitch(pop,content);


        pop.setTouchable(true);
        // A background drawable is set so touches outside the popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        pop.setAnimationStyle(R.style.AnimationAlpha);
        // The popup is shifted 136 dp to the left of the anchor.
        pop.showAsDropDown(view,DensityUtil.dip2px(mContext,-136.0F),0);
    }


}
