package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.UAVutil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.FileUtil2;

/**
 * Map screen that draws a configured task's tubans as polygons. Tubans can be opened for detail
 * or, in manage mode, selected and passed to the UAV app.
 */
public class ConfigTaskTubanMapMgr extends BaseLayout {

    private boolean isManage;

    private ViewGroup mDailyTaskTbMapLayout;

    private View topView;

    private Projection mProj = null;

    private LocalVectorDataSource m_vdsPolygon1 = null;
    public VectorLayer m_layerPolygon1 = null;

    ConfigTaskInfo taskInfo;

    private int maxOffset;

    private AddBizReceiver mAddBroadcastReceiver;
    private TaskRefreshAltReceiver mUploadBroadcastReceiver;

    private GpsStatusReceiver mGpsStatusBroadcast;

    private PolygonStyle chosenStyle; // 选中
    private PolygonStyle yellowStyle;
    private PolygonStyle redStyle;

    /**
     * Keyed by tuban id; polygonsMap uses the same id and may hold several polygons per tuban.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    private Map<String, List<Polygon>> polygonsMap = new HashMap<>();
    /**
     * Keyed by a child task's table name, matching ConfigTaskTuban.getTablename().
     */
    private Map<String, ConfigTaskInfo> childConfigTaskInfoMap = new HashMap<>();
    private Map<String, PolygonStyle> polygonStyleMap = new HashMap<>();

    private List<String> mClickedIds = new ArrayList<>();


    private void refreshPolygon(ConfigTaskTuban tuban, String id) {
        if (tuban != null && !TextUtils.isEmpty(id)) {
            List<Polygon> polygons = polygonsMap.get(id);
            if (polygons == null || polygons.size() == 0) {
                return;
            }

            // Order of precedence: chosen style, then the child table's style, then yellow or red
            // from the field values. If a table has no style, its polygons keep their current
            // style.
            if (tuban.isChose()) { // 选中
                for (Polygon polygon : polygons) {
                    polygon.setStyle(chosenStyle);
                }
            } else {
                if (!TextUtils.isEmpty(tuban.getTablename())) {
                    PolygonStyle style = polygonStyleMap.get(tuban.getTablename());
                    if (style != null) {
                        for (Polygon polygon : polygons) {
                            polygon.setStyle(style);
                        }
                    }
                } else {
                    // Yellow if the tuban is mine, or was created by me, or has a status other
                    // than 2; red otherwise. These three fields must hold non-null Integer values,
                    // or the casts fail.
                    boolean need = false;
                    List<TaskField> fields = tuban.getTaskFields();
                    for (TaskField field : fields) {
                        if (field.f_fieldname.equals("f_ismy")) { // 是否我的任务
                            int f_ismy = (Integer) field.getValue();
                            if (f_ismy == 1) {
                                need = true;
                            }
                        } else if (field.f_fieldname.equals("f_ismycreate")) { // 是否我创建的任务
                            int f_ismy = (Integer) field.getValue();
                            if (f_ismy == 1) {
                                need = true;
                            }
                        } else if (field.f_fieldname.equals("f_status")) {
                            int f_status = (Integer) field.getValue();
                            if (f_status != 2) {
                                need = true;
                            }
                        }
                    }
                    for (Polygon polygon : polygons) {
                        polygon.setStyle(need ? yellowStyle : redStyle);
                    }
                }
            }
        }
    }


    private class GpsStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag stays true while this layout is hidden, which marks that the satellite
            // display still needs a refresh.
            mGpsStatusChange = true;
            if (ConfigTaskTubanMapMgr.this.isVisible()) {
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    class TaskRefreshAltReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Only a broadcast for the task now shown triggers a reload. Without a task or a
            // bizid, it is ignored.
            if (bizId != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizId)) {
                initDatas();
            }
        }
    }

    class AddBizReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if (bizId != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(bizId)) {
                initDatas();
            }
        }
    }

    private void searchByName() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The task data must be loaded before the overlays are drawn from it. Both run off
                // the UI thread.
                getTaskData();
                addOverlays();
            }
        });
    }

    final void showComfrimDlg(String ss, ConfirmDialog.ConfirmDialogListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, ss, 2);
        confirmDialog.setListener(listener);
        confirmDialog.setButtonTexts("否", "是");
        confirmDialog.show();
        confirmDialog.setSize(0.85, 0.22);
    }

    private void showPopLayer(View from) {
        View layersView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow pw = new PopupWindow(layersView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pw, layersView);
        pw.setTouchable(true);
        // Setting a background together with outside touch lets a tap outside the popup dismiss
        // it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });
        pw.setAnimationStyle(R.style.AnimationAlpha);
        // Shifts the popup 136 dp to the left of the anchor.
        pw.showAsDropDown(from, DensityUtil.dip2px(mContext, -136), 0);
    }


    private void showTaskTbDetail(String tubdanBh) {
        if (TextUtils.isEmpty(tubdanBh)) {
            ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
            return;
        }

        ConfigTaskTuban configTaskTuban = tubanMap.get(tubdanBh);
        if (configTaskTuban == null) {
            ToastUtil.showMsg(mContext, "未找到图斑!");
            return;
        }

        File zypPath = new File(SurveyApp.CONFIG_TASK_PATH);
        // 图斑自己的目录
        File dirPath = new File(zypPath.getAbsolutePath() + File.separator + tubdanBh);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        FileUtil2.prepareDir(dirPath.getAbsolutePath());

        // This layout is hidden before the task lookup, so the not-found path below returns with
        // it already hidden.
        hiddenLayout();

        // The database path always comes from the parent task's table, even for tubans that belong
        // to a child table.
        String dbFilePath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        ConfigTaskInfo configTaskInfo = null;
        // A tuban with a table name opens under its child task; one without opens under the parent
        // task.
        if (!TextUtils.isEmpty(configTaskTuban.getTablename())) {
            configTaskInfo = childConfigTaskInfoMap.get(configTaskTuban.getTablename());
            if (configTaskInfo == null) {
                configTaskInfo = null;
            }
        } else { // 调到父任务下的详情界面
            configTaskInfo = this.taskInfo;
        }

        if (configTaskInfo == null) {
            ToastUtil.showMsg(mContext, "未找到任务!");
            return;
        }

        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getNewTubanDetailMgr().showLayout(configTaskInfo, configTaskTuban, dbFilePath, true, false);
        } else {
            mUiMgr.getTubanDetailMgr().showLayout(configTaskInfo, configTaskTuban, dbFilePath, false, false);
        }
        mClickedIds.clear();

    }

    /**
     * 选中的图斑
     */
    private void uavChosenTuban() {
        List<ConfigTaskTuban> chosenTubans = new ArrayList<>();
        for (String key : tubanMap.keySet()) {
            ConfigTaskTuban tuban = tubanMap.get(key);
            if (tuban.isChose()) {
                chosenTubans.add(tuban);
            }
        }

        if (CollectionUtil.isNotEmpty(chosenTubans)) {

            String xzqField = null;
            if (taskInfo != null) {
                if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                    try {
                        ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                        if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
                            xzqField = listShowConfigInfo.getList().getFieldname();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String configTaskDBPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                    ConfigTaskGroupHelper configTaskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(configTaskDBPath, taskInfo.f_tablename);
                    if (configTaskGroupHelper != null && configTaskGroupHelper.checkGroupExist()) {
                        // Only the first LIST group entry in ascending order supplies the field.
                        List<TaskGroupInfo> listConfig = configTaskGroupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                        if (CollectionUtil.isNotEmpty(listConfig)) {
                            TaskGroupInfo xzqGroupConfig = listConfig.get(0);
                            xzqField = xzqGroupConfig.f_filedname;
                        }
                    }
                }
            }

            // This reads taskInfo without a null check, so a task must be set whenever any tuban
            // is chosen. The same fallback is used when the config JSON fails to parse.
            if (TextUtils.isEmpty(xzqField)) {
                if ("zjd".equals(taskInfo.f_remark)) {
                    xzqField = "f_tbbh";
                } else {
                    xzqField = taskInfo.f_remark == null ? "f_tbmc" : "f_tbmc";
                }
            }

            // 任务类型
            String modelType;
            // Only "zjd" tasks send a model type; all others send an empty string.
            modelType = "zjd".equals(taskInfo.f_remark) ? "201" : "";

            UAVutil.AfterGotoApp afterGotoApp = new UAVutil.AfterGotoApp() {
                @Override
                public void afterGotoApp() {
                    // Leaves manage mode and clears every selection once the UAV app has been
                    // opened.
                    isManage = false;

                    refreshManageView(false);

                    Set<String> set = tubanMap.keySet();
                    for (String key : set) {
                        ConfigTaskTuban tuban = tubanMap.get(key);
                        if (tuban.isChose()) {
                            tuban.setChose(false);
                        }
                    }
                }
            };
            UAVutil.callUAV(mContext, chosenTubans, xzqField, modelType, afterGotoApp, taskInfo.f_bizid, taskInfo.f_bizname);

        } else {
            ToastUtil.showMsgInCenterLong(mContext, "请选择图斑");
        }
    }

    /**
     * 关闭广播接收器
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            // Each receiver is set to null after it is unregistered, so a second call skips it.
            // Unregistering a receiver twice throws.
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (mGpsStatusBroadcast != null) {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
    }

    private void zoomToBound(ArrayList<GeoPoint> pts) {
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, pts);

        // The fit area starts below the status bar and the top view, so the bounds are not placed
        // behind them.
        int a = DensityUtil.getStatusBarHeight(mContext) + DensityUtil.getViewHeight(topView);
        ScreenPos leftScreen = new ScreenPos(0, a);
        ScreenPos rightBottomScreen = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(),
                mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(leftScreen, rightBottomScreen);

        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    private void zoomToCenter(GeoPoint point, float zoom) {
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
                + DensityUtil.dip2px(mContext, 54);
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0f);
        ScreenPos topLeftScreen = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area ends above the bottom panel. With a real height of 2000 px and 3 px per dp,
        // 54 dp is 162 px and maxOffset is 1162, so the bottom edge is the screen height minus
        // (1162 - 132) = 1030 px.
        ScreenPos rightBottomScreen = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos topLeftMapPos = ((MainActivity) mContext).getMapView().screenToMap(topLeftScreen);
        MapPos rightBottomMapPos = ((MainActivity) mContext).getMapView().screenToMap(rightBottomScreen);
        GeoPoint topLeftGeoPoint = PubDef.getGeoPointFromPosOnMap(mProj, topLeftMapPos);
        GeoPoint rightBottomGeoPoint = PubDef.getGeoPointFromPosOnMap(mProj, rightBottomMapPos);
        // These two points bound a box one visible span wide and high, centred on the point, so
        // fitting to them centres the point at about this zoom. The E6 spans are integers, so the
        // halving truncates.
        GeoPoint topCenterPoint = new GeoPoint(point.getLatitudeE6() + Math.abs(rightBottomGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() - Math.abs(rightBottomGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);
        GeoPoint bottomCenterPoint = new GeoPoint(point.getLatitudeE6() - Math.abs(rightBottomGeoPoint.getLatitudeE6() - topLeftGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() + Math.abs(rightBottomGeoPoint.getLongitudeE6() - topLeftGeoPoint.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> pts = new ArrayList<>();
        pts.add(topCenterPoint);
        pts.add(bottomCenterPoint);
        zoomToBound(pts);
    }


    //显示界面
    @Override
    protected void addLayout() {
        // The UI is built only on first show; after that, the existing view is just made visible
        // again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbMapLayout)) {
            if (mDailyTaskTbMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbMapLayout, params);
        } else {
            mDailyTaskTbMapLayout.setVisibility(View.VISIBLE);
        }


        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideSobotButton();
    }

    //关闭图层
    @Override
    public void backBtnClick() {
        // This runs before the manage-mode check, so both branches drop the polygon layer and its
        // data source.
        if (m_layerPolygon1 != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon1);
            m_layerPolygon1 = null;
        }
        if (m_vdsPolygon1 != null) {
            m_vdsPolygon1.clear();
            m_vdsPolygon1 = null;
        }

        // In manage mode, back only leaves manage mode and clears selections; the layout stays
        // open.
        if (isManage) {
            isManage = false;

            refreshManageView(false);

            Set<String> set = tubanMap.keySet();
            for (String key : set) {
                ConfigTaskTuban tuban = tubanMap.get(key);
                if (tuban.isChose()) {
                    tuban.setChose(false);
                    refreshPolygon(tuban);
                }
            }
        } else {
            destroyLayout();
            // List screens still on the stack are refreshed so they show changes made here.
            if (mUiMgr.getTubanListMgr().isLayoutInStack()) {
                mUiMgr.getTubanListMgr().refreshData();
            }
            if (mUiMgr.getTaskListMgr().isLayoutInStack()) {
                mUiMgr.getTaskListMgr().refreshData();
            }

            ((MainActivity) mContext).showDefaultLayout();
            ((MainActivity) mContext).hideBottomBar();

            super.backBtnClick();
        }
    }

    // 初始话配置任务字段的值
    public ConfigTaskTuban copyTaskFiled(ConfigTaskTuban tuban, String wkt) {
        byte[] shapeBytes = GeometryUtil.getWkbFromWkt(wkt);
        WKBReader wkbReader = new WKBReader();
        Geometry geo0 = null;
        try {
            geo0 = wkbReader.read(shapeBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the WKT cannot be read, longitude, latitude and area all stay 0.
        double xMin = 0;
        double yMin = 0;
        double size = 0;
        if (geo0 != null) {
            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geo0);
            if (CollectionUtil.isNotEmpty(points)) {
                long lonSum = 0;
                long latSum = 0;
                for (GeoPoint geoPoint : points) {
                    lonSum += (long) geoPoint.mLon;
                    latSum += (long) geoPoint.mLat;
                }
                // Both sums are divided by the point count in whole units before the division by
                // 1,000,000, so the mean drops its fraction first. Sums of 233,000,001 over 2
                // points give 116,500,000, then 116.5.
                xMin = (double) (lonSum / points.size()) / 1000000;
                yMin = (double) (latSum / points.size()) / 1000000;
            }
            size = Spatialcalculate.toArea(points);
        }

        List<TaskField> fields = tuban.getTaskFields();
        for (TaskField taskField : fields) {
            TaskField field = taskField.copy();
            if ("f_shape".equals(field.f_fieldname)
                    || "f_shape1".equals(field.f_fieldname)) { // shape
                // The copy is only read for its field name. Values go into the tuban's own fields,
                // so the tuban passed in is changed and returned.
                taskField.setValue(wkt);
            } else if ("f_lon".equals(field.f_fieldname)) { // 经度
                taskField.setValue(xMin);
            } else if ("f_lat".equals(field.f_fieldname)) { // 纬度
                taskField.setValue(yMin);
            } else if ("f_tbmj".equals(field.f_fieldname)) { // 面积
                // The area is rounded to two decimals before it is stored, for example 12.3456
                // becomes 12.35.
                taskField.setValue(Double.parseDouble(new DecimalFormat("#0.00").format(size)));
            } else if ("f_status".equals(field.f_fieldname)) {
                // A status of 2 is the same value that refreshPolygon treats as not needing
                // yellow.
                taskField.setValue(2);
            }
        }
        return tuban;
    }

}
