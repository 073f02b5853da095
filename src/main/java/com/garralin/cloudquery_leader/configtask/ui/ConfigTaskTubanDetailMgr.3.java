package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;
import app.log.LogUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ImageView ivDikuai;
    private TextView tvDikuai;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private RegionEntity chosenRegion;  //选中区域
    private View dikuaiImg;     //地块圈定
    private LocationOverlay myLocationOverlay;
    private GeoPoint lastLoca;
    private RelativeLayout snapDetailWidgets;
    private Projection m_proj;
    private int maxOffset;
    ConfigTaskInfo taskInfo;
    Map<String, String> tuBanKeyValue = new HashMap<>(); // 图斑对应属性

    final boolean locate(boolean onlyWarnOnFailure) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000L,
                mApp.getGaodedLocationTime(), 200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        // Type 3 means no position at all and is the only failure result. Type 1 only warns about
        // a stale fix and still centres on the last known location.
        if (locWarnType.get() == 3) {
            if (onlyWarnOnFailure) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        } else if (locWarnType.get() == 1) {
            if (onlyWarnOnFailure) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        MapPos moc = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, moc);
        if (lastLoca != null) {
            // E6 units, so 10 is 0.00001 degrees. Within that on both axes the map is left as it
            // is and lastLoca is not updated.
            if (Math.abs(lastLoca.getLongitudeE6() - geoPoint.getLongitudeE6()) <= 10 &&
                    Math.abs(lastLoca.getLatitudeE6() - geoPoint.getLatitudeE6()) <= 10) {
                return true;
            }
            //变化过大，需要适当调整一下经纬度
            GeoPoint mlp = myLocationOverlay.getCurrentPoint();//用户的位置
            zoomToCenter(mlp, 16);

            MapPos moc2 = ((MainActivity) mContext).getMapView().getFocusPos();
            geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, moc2);
        } else {
            GeoPoint mlp = myLocationOverlay.getCurrentPoint();//用户的位置
            zoomToCenter(mlp, 16);
        }
        lastLoca = geoPoint;

        return true;
    }

    private void moveToCenter(GeoPoint od) {
        // Input is WGS84. When the map runs in GCJ-02, the point is converted before projecting,
        // or it would land offset on the map.
        if (mApp.is_gcj02) {
            od = GCJ02Util.gps84ToGcj02Geo(od);
        }
        // The top-left corner starts below the status bar, so the span measured covers only the
        // visible map.
        ScreenPos topLeft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos bottomRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));

        MapPos mapPosTL = ((MainActivity) mContext).getMapView().screenToMap(topLeft);
        MapPos mapPosBR = ((MainActivity) mContext).getMapView().screenToMap(bottomRight);
        GeoPoint geoPointTL = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosTL);//左上角
        GeoPoint geoPointBR = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosBR);//右下角

        // The bottom edge is raised by maxOffset less 44dp, so this corner marks the lowest map
        // row still visible above the detail panel.
        ScreenPos bottomRight2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset -  DensityUtil.dip2px(mContext, 44)));
        MapPos mapPosBR2 = ((MainActivity) mContext).getMapView().screenToMap(bottomRight2);
        GeoPoint geoPointBR2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosBR2);//右下角

        int lon = od.getLongitudeE6();
        // Shifts the focus so the point sits centred in the strip above the panel rather than in
        // the full screen. For example, a full span of -2000 and a reduced span of -1600 give od -
        // 1000 + 800, which is 200 south of od.
        int lat = (int) (od.getLatitudeE6() + (geoPointBR.getLatitudeE6() - geoPointTL.getLatitudeE6()) * 1.0f / 2 - (geoPointBR2.getLatitudeE6() - geoPointTL.getLatitudeE6()) * 1.0f / 2);
        GeoPoint tlp = new GeoPoint(lat, lon);
        MapPos moc2 = PubDef.getPosOnMapFromGeoPoint(m_proj, tlp);
        ((MainActivity) mContext).getMapView().setFocusPos(moc2, 0.5f);
    }


    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        final PubDef.GwPoint point = getGalleryCenter();
        // A zero latitude or longitude is treated as no destination.
        if (point.dLat == 0 || point.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        // Both apps installed lets the user pick. Otherwise the one present is used: 1 for Baidu,
        // 2 for Amap.
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            //都有安装时，弹出对话框让用户选择
            showGuideDialog(point);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, point);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, point);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogUtils2.writeCrashLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    private void refreshAndChooseWorkArea() {
        // Both are reset first so regions from an earlier task never survive a failed or empty
        // reload.
        chosenRegion = null;
        workAreaList.clear();
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            //离线状态下，直接取登录下载区域数据
            String userid = mApp.getUserID();
            String taskregions = (String) SharedPrefrencesUtil.getData(mContext,
                    "file_task_region" + userid, taskInfo.f_bizid, "");
            // The literal string "null" counts as no cached regions, the same as an empty value.
            if (!TextUtils.isEmpty(taskregions) && !taskregions.equals("null")) {
                JSONArray ja;
                try {
                    ja = new JSONArray(taskregions);
                    if (ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            RegionEntity entity = new RegionEntity();
                            JSONObject temp = (JSONObject) ja.get(i);
                            if (temp.has("code")) {
                                entity.setCode(temp.getString("code"));
                            }
                            if (temp.has("name")) {
                                entity.setName(temp.getString("name"));
                            }
                            if (temp.has("x")) {
                                entity.setLon(StringUtil.getDouble(temp.getString("x"), 0d));
                            }
                            if (temp.has("y")) {
                                entity.setLat(StringUtil.getDouble(temp.getString("y"), 0d));
                            }
                            if (temp.has("xmin")) {
                                entity.setXmin(temp.getDouble("xmin"));
                            }
                            if (temp.has("ymin")) {
                                entity.setYmin(temp.getDouble("ymin"));
                            }
                            if (temp.has("xmax")) {
                                entity.setXmax(temp.getDouble("xmax"));
                            }
                            if (temp.has("ymax")) {
                                entity.setYmax(temp.getDouble("ymax"));
                            }
                            // A region is kept only with both code and name, or with a non-empty
                            // sub-region list. Entries missing these are dropped silently.
                            if ((!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName())) || CollectionUtil.isNotEmpty(entity.getRegionEntityList())) {
                                workAreaList.add(entity);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON discards every region parsed so far, so no partial list
                    // reaches chooseWorkArea.
                    workAreaList.clear();
                }
                // The chooser opens only when at least one region survived parsing.
                if (CollectionUtil.isNotEmpty(workAreaList)) {
                    chooseWorkArea();
                }
            }
        } else {
            // Online regions are fetched on a background thread, and chooseWorkArea runs on that
            // thread. A failed request leaves the list empty and shows nothing.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer sb = new StringBuffer();
                    ArrayList<RegionEntity> regionEntityList = new ArrayList<>();
                    boolean res = mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, regionEntityList, sb);
                    if (res) {
                        workAreaList.addAll(regionEntityList);
                        chooseWorkArea();
                    }
                }
            });
        }
    }

    private void refreshDikuaiView() {
        // Drawing is locked only when the task disallows editing and the tuban was not created by
        // this user. The label still reflects whether f_shape or f_shape1 exists.
        if (taskInfo.f_allownedit != 1 &&!tuBanKeyValue.get("f_ismycreate").equals("1")) {
            dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 确定样点位置
                    tvDikuai.setText("确定样点位置");
                }else{
                    tvDikuai.setText("勾绘地块范围");
                }
            } else {
                //重新绘制地块范围
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 重新确定样点位置
                    tvDikuai.setText("重新确定样点位置");
                }else{
                    tvDikuai.setText("调整地块范围");
                }
            }
            dikuaiImg.setSelected(true);
            dikuaiImg.setEnabled(false);
        } else {
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 确定样点位置
                    tvDikuai.setText("确定样点位置");
                }else{
                    tvDikuai.setText("勾绘地块范围");
                }
                dikuaiImg.setSelected(false);
            } else {
                //重新绘制地块范围
                if ("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
                    //耕地质量等级 耕地核查 重新确定样点位置
                    tvDikuai.setText("重新确定样点位置");
                }else{
                    tvDikuai.setText("调整地块范围");
                }
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        }
        //宗地任务 图标不同
        if ("zjd".equals(taskInfo.f_remark)){
            ivDikuai.setImageResource(R.drawable.icon_red_star);
            tvDikuai.setText("确定宗地位置");
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))&&
                    !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0d)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0d)>0)) {
                dikuaiImg.setSelected(false);
            } else {
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        }else if (taskInfo.isGdzldj() || taskInfo.isGdhc()) {
            //耕地质量等级 耕地核查 图标不同
            ivDikuai.setImageResource(R.drawable.icon_loc_yd);
        }else{
            ivDikuai.setImageResource(R.drawable.plot_dk_icon);
        }
    }

    final void refreshListDatas() {
        // Only lists still on the layout stack are refreshed, so closed pages are not reloaded.
        if (mUiMgr.getTubanListMgr().isLayoutInStack()) {
            mUiMgr.getTubanListMgr().refreshData();
        }
        if (mUiMgr.getTaskListMgr().isLayoutInStack()) {
            mUiMgr.getTaskListMgr().refreshData();
        }
        if (mUiMgr.getRecordListMgr().isLayoutInStack()) {
            mUiMgr.getRecordListMgr().refreshDatas();
        }
    }

    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                // Opened places the widgets half the real screen height plus 4dp up. For example,
                // 2000px at density 2 gives 1000 + 8 = 1008px.
                params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
                break;
            case EXIT:
                params.bottomMargin = DensityUtil.dip2px(mContext, 54);
                break;
            // Other states keep the current margin, though the params are still reapplied.
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(params);
    }
}
