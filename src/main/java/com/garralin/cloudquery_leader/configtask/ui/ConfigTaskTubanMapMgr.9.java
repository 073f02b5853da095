package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.vectorelements.Polygon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 配置任务-地图模式
 */
public class ConfigTaskTubanMapMgr extends BaseLayout {
    private ViewGroup mDailyTaskTbMapLayout;
    ConfigTaskInfo taskInfo;
    private List<TaskField> taskFields;// 图斑字段
    private List<ConfigTaskTuban> chosenTubanList = new ArrayList<>();// 本地选择的图斑列表
    private GwEditText et_searchkey;
    private ImageView iv_manage;
    private ImageView iv_polygon_switch;
    private TextView tv_title;
    private View view_filter_dc_state;// 筛选-调查状态
    private ImageView ivMerge;//融合
    private long lastRefreshTime;
    private View view_title_right;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;

    // 图斑图层
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerLine = null;

    private MapPos mCenterPos = null;
    private float mZoomLevel;

    private TextView tv_add;
    private View view_add;
    private RegionEntity chosenRegion;
    private String XZQDM;
    private TextView tv_submit;
    private FilterBean mFilterBean;// 筛选对象
    private View view_search;
    private boolean hasSearchItem = true;
    private String dbPath;

    private CompositeDisposable compositeDisposable;

    private List<RegionEntity> regionFilterList;// 有筛选权限的区域
    private List<TaskGroupInfo> searchGroupInfos;// 搜索项

    private ConfigTaskDataManager taskDataManager;// 配置任务数据管理类

    private List<ConfigTaskTuban> tubanList = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private Map<String, List<Polygon>> polygonsMap = new HashMap<>();
    /**
     * Written by the touch listener and the map event listener. Volatile makes each write visible
     * to the other without locking.
     */
    private volatile boolean isTouchMap = false;

    private List<String> mClickedIds = new ArrayList<>();// 保存点击过的图斑ID
    private boolean mGpsStatusChange = false;//标识GPS信号

    @Override
    public void destroyLayout() {
        // mContext must be an Activity here, and a MainActivity below, or these casts throw.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mDailyTaskTbMapLayout != null) {
            mUiContainer.removeView(mDailyTaskTbMapLayout);
            mDailyTaskTbMapLayout = null;
        }

        // Disposing cancels pending subscriptions so they do not touch this page after teardown.
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }

        unregistBroadcast();

        dbPath = null;
        taskDataManager = null;

        taskInfo = null;
        taskFields = null;

        if (tubanList != null && tubanList.size() > 0) {
            tubanList.clear();
        }

        if (tubanMap != null && tubanMap.size() > 0) {
            tubanMap.clear();
        }

        if (polygonsMap != null && polygonsMap.size() > 0) {
            polygonsMap.clear();
        }

        if (mClickedIds != null && mClickedIds.size() > 0) {
            mClickedIds.clear();
        }

        if (chosenTubanList != null && chosenTubanList.size() > 0) {
            chosenTubanList.clear();
        }
        // Only the polygon data source is cleared. The text and line sources are just dereferenced
        // with their layers.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;

            if (m_vdsPolygon != null) {
                m_vdsPolygon.clear();
                m_vdsPolygon = null;
            }
        }

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }

        ((MainActivity) mContext).getMapMgr().setStateShow(6);
    }

    @Override
    public void hiddenLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mDailyTaskTbMapLayout != null) {
            mDailyTaskTbMapLayout.setVisibility(View.GONE);
        }

        // 暂时移除图层
        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        // Camera is saved here and restored in showLayoutFromStack, so returning to this page
        // shows the same view.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        // Visible only when the layout exists and is VISIBLE. After hiddenLayout or destroyLayout,
        // map-move refreshes are ignored.
        if (mDailyTaskTbMapLayout != null && mDailyTaskTbMapLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * 刷新
     */
    public void refreshDatas() {
        // 重新加载数据
        initDatas();
    }

    /**
     * 地图移动后刷新
     */
    public void refreshOnMapMoved() {
        if (!isVisible()) {
            return;
        }

        // Throttle: at most one reload per 1500 ms. A move inside the window is dropped, not
        // deferred, so the last position of a quick pan may not be reloaded until the next move.
        if (System.currentTimeMillis() - lastRefreshTime > 1500) {
            lastRefreshTime = System.currentTimeMillis();
            // Reloading runs on a worker thread. The data query and the overlay rebuild run in
            // this order, so overlays are drawn from the freshly fetched tubans.
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    // 地图移动或缩放后，重新获取图斑数据
                    getTaskDataOnMoved();
                    addOverlaysOnMoved();
                }
            });
        }
    }

    /**
     * 赋值
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields, List<RegionEntity> regionFilterList, boolean isFusion) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        // Each task has its own database named after its table. For example, f_tablename "abc"
        // gives CONFIG_TASK_PATH/abc.db.
        dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, taskFields);
        initGeometryStyle();
        initChildTaskInfo(taskInfo);

        // 获取行政区代码属性字段名称
        String oldXZQDM = "f_xzqdm";
        // Defaults to "f_xzqdm" and switches to "f_xzqdmsys" only if some task field has exactly
        // that name.
        XZQDM = oldXZQDM;
        for (TaskField taskField : taskFields) {
            if ("f_xzqdmsys".equals(taskField.f_fieldname)) {
                // 新版系统行政区代码
                XZQDM = taskField.f_fieldname;
                break;
            }
        }

        tv_title.setText(taskInfo.f_bizname);

        mFilterBean = new FilterBean();
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        hasSearchItem = true;
        // 搜索提示
        String configinfo = taskInfo.f_configinfo;
        // Hint precedence: the search field from f_configinfo, else the SEARCH group items, else a
        // default text. A parse failure is only logged and leaves the hint unchanged.
        if (!TextUtils.isEmpty(configinfo)) {
            try {
                ListShowConfigInfo listShowConfigInfo = JSON.parseObject(configinfo, ListShowConfigInfo.class);
                if (null != listShowConfigInfo && null != listShowConfigInfo.getList()) {
                    // 按配置的搜索字段设置提示语
                    String searchFieldName = listShowConfigInfo.getList().getFieldname();
                    for (TaskField field : taskFields) {
                        if (field.f_fieldname.equals(searchFieldName)) {
                            et_searchkey.setHint("请输入" + field.f_alias);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ConfigTaskGroupHelper taskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
            if (taskGroupHelper != null && taskGroupHelper.checkGroupExist()) {
                searchGroupInfos = taskGroupHelper.getTaskGroupInfosByGroupCode(GroupCode.SEARCH);
                // hasSearchItem becomes false only when a group table exists but holds no SEARCH
                // entries. The search bar is then hidden.
                if (searchGroupInfos == null || searchGroupInfos.size() == 0) {
                    hasSearchItem = false;
                    view_search.setVisibility(View.GONE);
                } else {
                    view_search.setVisibility(View.VISIBLE);
                    // 设置查询提示语
                    String searchHint = getSearchHint(searchGroupInfos);
                    if (!TextUtils.isEmpty(searchHint)) {
                        et_searchkey.setHint(searchHint);
                    } else {
                        et_searchkey.setHint("请输入");
                    }
                }
            } else {
                et_searchkey.setHint("请输入名称或编号");
            }
        }

        // Checked last, so for "zjd" tasks this hint overrides any hint set above.
        if ("zjd".equals(taskInfo.f_remark)) {
            et_searchkey.setHint("请输入关键字");
        }

        // 获取本地上次选择的行政区
        String regionJson = (String) SharedPrefrencesUtil.getData(mContext, "file_task_chosen_region" + mApp.getUserID(), taskInfo.f_bizid, "");
        if (!TextUtils.isEmpty(regionJson)) {
            chosenRegion = JSON.parseObject(regionJson, RegionEntity.class);
        }

        this.regionFilterList = regionFilterList;

        // The manage icon stays INVISIBLE rather than GONE, so the title row keeps its layout.
        if ("gzlq".equals(taskInfo.f_remark)) {
            iv_manage.setVisibility(View.INVISIBLE);
        } else {
            iv_manage.setVisibility(View.VISIBLE);
        }

        // 是否允许新增
        if (taskInfo.f_allownew == 1) {
            view_add.setVisibility(View.VISIBLE);
            if (taskInfo.isZjd()) {
                tv_add.setText("新增宗地");
            } else if (taskInfo.isGdzldj()) {
                // 耕地质量等级调查
                tv_add.setText("新增调查样点");
            } else if (taskInfo.isGdhc()) {
                // 耕地核查
                tv_add.setText("新增核查样点");
            } else {
                tv_add.setText("新增地块");
            }
        } else {
            view_add.setVisibility(View.GONE);
        }

        view_filter_dc_state.setVisibility(View.VISIBLE);

        tv_submit.setText("提交成果");

        initDatas();

        refreshNewMsgView();

        // 控制融合图标的显示和隐藏
        if (isFusion) {
            ivMerge.setVisibility(View.VISIBLE);
            iv_polygon_switch.setVisibility(View.GONE);
            view_title_right.setVisibility(View.GONE);
        } else {
            ivMerge.setVisibility(View.GONE);
            iv_polygon_switch.setVisibility(View.VISIBLE);
            view_title_right.setVisibility(View.VISIBLE);
        }

        // 定位
        locate(true);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();

        // Layers were only detached in hiddenLayout with their data kept, so re-adding them
        // restores the tubans before refreshDatas reloads.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (m_layerText != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }

        // Restores with duration 0, so the camera jumps instead of animating. It is skipped if the
        // page was never hidden.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }

        //GPS状态栏同步
        if (mGpsStatusChange) {
            GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
            mGpsStatusChange = false;
        }


        // 监听地图触摸
        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouchMap = false;
                }
                // Returning false leaves the event unconsumed, so the map still pans and zooms
                // normally.
                return false;
            }
        });

        //地图移动监听
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapMoved() {
                super.onMapMoved();
                // onMapMoved fires many times during one gesture. The flag lets only the first
                // event of a gesture trigger a refresh, and the ACTION_UP handler above clears it
                // for the next gesture.
                if (!isTouchMap) {
                    // 地图移动后刷新数据
                    refreshOnMapMoved();
                    isTouchMap = true;
                }
            }
        });

        refreshDatas();
    }

}
