package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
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
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.location2.LocationOverlay;

import app.dialog.SuccessDialog;

/**
 * 配置图斑采集
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {

    private LocationOverlay myLocationOverlay;
    private int mType = 2;

    private LinearLayout plotAreaOperate;

    private ImageView iv_adjust;

    private ImageView new_plot_point_center_iv;

    private ConfigTaskTuban configTaskTuban;
    private Projection m_proj;

    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    ConfigTaskInfo taskInfo;

    private void sendCloudQuery(ConfigTaskTuban configTaskTubanToUse) {
        // Both checks must pass before anything is uploaded: an online login and a live network.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
            return;
        }
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (!CollectionUtil.isEmpty(cloudServices)) {
            // isShape1 selects which shape column supplies the polygon. The same choice is
            // repeated when the layers are refreshed.
            String f_shapeStr = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
            WKTReader wktReader = new WKTReader();
            WKBWriter wkbWriter = new WKBWriter();
            byte[] bytes;
            Geometry geometry = null;
            try {
                geometry = wktReader.read(f_shapeStr);
                bytes = wkbWriter.write(geometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "\u83b7\u53d6\u591a\u8fb9\u5f62\u4fe1\u606f\u5931\u8d25\uff1a" + e.getMessage());
                return;
            }
            // If the read yields no geometry, the method stops before any service is modified.
            if (geometry == null) {
                ToastUtil.showMsg(mContext, "\u83b7\u53d6\u591a\u8fb9\u5f62\u5931\u8d25");
                return;
            }

            double centerLon = 0;
            double centerLat = 0;

            ArrayList<GeoPoint> listPts = MapUtil.getGeoPointList(geometry);
            if (listPts != null && listPts.size() != 0) {
                long sumLon = 0;
                long sumLat = 0;
                for (GeoPoint geoPoint : listPts) {
                    sumLat += geoPoint.mLat;
                    sumLon += geoPoint.mLon;
                }
                // The sums are longs, so the division truncates before scaling by 1e6. For
                // example, three points with mLon 116000001, 116000002 and 116000002 sum to
                // 348000005; dividing by 3 gives 116000001, which yields 116.000001.
                centerLon = sumLon / listPts.size() / 1e6;
                centerLat = sumLat / listPts.size() / 1e6;
            }
            double areaMu = MapUtil.getArea(f_shapeStr);
            // The area is divided by 666.66 and rounded half-up to two places. For example,
            // 13333.2 becomes 20.00; mj and radius both use this rounded value.
            BigDecimal priceDecimal = new BigDecimal(areaMu / 666.66);
            BigDecimal decimal = priceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            String requestId = UUID.randomUUID().toString();
            String curDate = Constant.SDF_REQUESTTIME_DB.format(new Date());
            for (CloudService cloud : cloudServices) {
                // Each service gets its own id, but all share one requestId. That shared requestId
                // is what the tuban record stores in f_requestid.
                cloud.id = UUID.randomUUID().toString();//给每个云查询重新生成id
                cloud.requestId = requestId;
                cloud.bh = "";
                // Only pads override the picture size. On other devices the service keeps its
                // existing picWidth and picHeight.
                if (PhoneUtil.isPad(mContext)) {
                    cloud.picWidth = 530;
                    cloud.picHeight = 426;
                }
                cloud.type = 2;
                cloud.isCoorTrans = 0;
                cloud.wkt = geometry.toText();
                cloud.shape = bytes;
                cloud.mj = decimal.doubleValue();
                // This is the radius of a circle whose area equals the rounded value. For example,
                // 20.00 gives sqrt(20.00 / π) ≈ 2.52.
                cloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(decimal)) / Math.PI);
                cloud.centerLat = 1.0 * centerLat;
                cloud.centerLon = 1.0 * centerLon;
                cloud.requestTime = curDate;
                cloud.mod = CloudMod.Gallery.getValue();
                cloud.typeMark = 0;
            }
            // The requestId is written into the f_requestid field before the upload. The first
            // updateData on success persists it.
            for (TaskField d : configTaskTuban.getTaskFields()) {
                if (d.f_fieldname.equals("f_requestid")) {
                    d.setValue(requestId);
                    break;
                }
            }

            // A single ProgressDialog is reused across calls.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("\u8bf7\u7a0d\u540e...");
            mProgressDialog.show();
            Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
                @Override
                public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                    for (CloudService cloud : cloudServices) {
                        String jsonPram = CloudUtil.changeNotArrayDateToJson(cloud);//云查询参数 json字符串
                        //先调用接口 上传云参数到后台
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,
                                cloud.tag, cloud.typeMark, cloud.bh, jsonPram,
                                cloud.centerLon, cloud.centerLat, CloudMod.valueOf(cloud.mod),
                                strCloudAreaCode, strLocationName, returnId, strErr);

                        // The first failed upload ends the loop with onError, and later services
                        // are not sent. m_bResult is a field, so onNext below fires only when the
                        // last call succeeded.
                        if (!m_bResult) {
                            e.onError(new Throwable("\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a" + strErr));
                            break;
                        }
                        UserDbManager dbManager = UserDbManager.getInstance(mContext);
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // regionName is set only when the county lookup succeeds. regionCode and
                        // locationName are copied from the server reply regardless.
                        boolean countyNameByCodeSuccess = dbManager.getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                        if (countyNameByCodeSuccess) {
                            cloud.regionName = countyInfo.name;
                        }
                        cloud.regionCode = strCloudAreaCode.toString();
                        cloud.locationName = strLocationName.toString();
                        //判断本地是否已有相同id的数据
                        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
                        boolean isExist = cloudDbManager.isExistCloudId(cloud.id, strErr);
                        if (isExist) {//存在
                            cloudDbManager.delCloudServiceFromDb(cloud.id, strErr);
                        }
                        // The local row under the client-made id is deleted first. Only then is
                        // the id replaced by the one the server returned, so the later insert uses
                        // the server id.
                        cloud.id = returnId.toString();
                    }
                    if (m_bResult) {
                        e.onNext(cloudServices);
                        e.onComplete();
                    }
                }
            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
                @Override
                public void accept(final List<CloudService> cloudServices) throws Exception {
                    //将新增的云查询插入数据库
                    for (CloudService cloud : cloudServices) {
                        // Every returned service is stored with state 0.
                        cloud.state = 0;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud, strErr);
                    }
                    mProgressDialog.dismiss();

                    final SuccessDialog successDialog = new SuccessDialog(mContext);
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();

                    // The first success dialog closes itself after 3 seconds.
                    Observable<Long> timer = Observable.timer(3000L, TimeUnit.MILLISECONDS);
                    timer.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                        @Override
                        public void accept(Long aLong) throws Exception {
                            successDialog.dismiss();
                        }
                    });

                    boolean bUpdateSuccess = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                    if (!bUpdateSuccess) {
                        Log.e("haha", "accept: " + strErr);
                    }

                    // A tuban with status "4" moves to "5" in both the key-value map and the field
                    // list. The field list is what updateData writes, so it is saved a second
                    // time.
                    if (tuBanKeyValue.get("f_status").equals("4")) {
                        tuBanKeyValue.put("f_status", "5");
                        for (TaskField d : configTaskTuban.getTaskFields()) {
                            if (d.f_fieldname.equals("f_status")) {
                                d.setValue(5);
                                break;
                            }
                        }
                        bUpdateSuccess = dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                    }

                    final SuccessDialog d = new SuccessDialog(mContext, String.valueOf(15));
                    d.setCancelable(false);
                    d.setCanceledOnTouchOutside(false);
                    d.show();

                    // After 2 seconds the second dialog closes, the layer view for the shape
                    // column in use is refreshed, and this layout is left.
                    Observable<Long> timer1 = Observable.timer(2000L, TimeUnit.MILLISECONDS);
                    timer1.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {

                        @Override
                        public void accept(Long aLong) throws Exception {
                            d.dismiss();
                            String shapeStr;
                            if (isShape1) {
                                shapeStr = tuBanKeyValue.get("f_shape1");
                            } else {
                                shapeStr = tuBanKeyValue.get("f_shape");
                            }

                            // The layer UI to refresh depends on whether the task uses the new
                            // detail view.
                            if (taskInfo.isUseNewDetail()) {
                                mUiMgr.getNewLayerUi().refreshLayerDatas(shapeStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                mUiMgr.getNewLayerUi().refreshNavIcon();
                                mUiMgr.getNewLayerUi().resetCloudIcon();
                            } else {
                                mUiMgr.getLayerUi().refreshLayerDatas(shapeStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                mUiMgr.getLayerUi().refreshNavIcon();
                                mUiMgr.getLayerUi().resetCloudIcon();
                            }
                            backBtnClick();
                        }
                    });
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    mProgressDialog.dismiss();
                    // If the error message contains the specific phrase checked here, a centered
                    // long toast is shown instead of the raw message.
                    if (throwable.getMessage().contains("\u4e91\u67e5\u8be2\u6743\u9650\u8303\u56f4")) {
                        ToastUtil.showMsgInCenterLongLager(mContext, "\u8bf7\u5728\u60a8\u6240\u5728\u7684\u8f96\u533a\u6743\u9650\u8303\u56f4\u5185\u64cd\u4f5c", Gravity.CENTER);
                    } else {
                        ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                    }
                    // Even when the upload fails, the gallery data is still saved and refreshed.
                    saveGalleryAndRefresh(configTaskTuban);
                }
            });


        } else {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            // With no cloud services configured, the query is skipped, but the gallery is still
            // saved and refreshed.
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * 设置中心点的显示
     *
     * @param type 为1时进入中心点模式
     */
    private void setData(int type) {
        // mType is stored even if the method later returns without moving the map.
        mType = type;

        if (type == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            GeoPoint curPt = null;
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            curPt = this.myLocationOverlay.getCurrentPoint();
            // A missing fix, or one with a zero latitude or longitude, counts as having no
            // location. In that case the account's center is used, but only when both its
            // coordinates are positive.
            if (curPt == null || curPt.getLatitudeE6() == 0
                    || curPt.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0f
                        && mApp.getMyAccount().dCenterLat > 0f) {
                    curPt = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                            (int) (mApp.getMyAccount().dCenterLon * 1e6));
                } else {
                    // With neither a fix nor an account center, the center-point views stay shown
                    // but the map is not moved.
                    return;
                }
            } else {
                long timeDuration = System.currentTimeMillis()
                        - this.myLocationOverlay.getLastFixTime();
                // A fix older than 60 seconds is still used; the user is only warned.
                if (timeDuration > 60000) {
                    ToastUtil.showMsg(mContext, "\u672a\u83b7\u53d6\u5230\u6700\u65b0\u4f4d\u7f6e\uff0c\u8bf7\u5728\u5f00\u9614\u5904\u91cd\u65b0\u5b9a\u4f4d\uff01");
                }
            }
            ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, curPt),
                    0.5f);
        }

    }

    private void showPopLayer(View view) {
        View layersSwitch = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        // The popup is created focusable, so it takes key events such as back while shown.
        PopupWindow mPopupWindow = new PopupWindow(layersSwitch, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(mPopupWindow, layersSwitch);
        //点击外部无法隐藏 必须用到back键，touchable和outsidetouchable设置为true
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//点击外部可隐藏
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss


            }
        });
        mPopupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The popup drops below the anchor, shifted 136 dp to the left.
        mPopupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136.0f), 0);
    }

    private List<CloudService> cloudServices;
    private boolean isShape1;
    ProgressDialog mProgressDialog;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    ConfigTaskDataManager dataManager;

    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
}
