package com.garralin.cloudquery_leader.configtask.ui;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.entity.WktBean;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import app.location2.LocationOverlay;

/**
 * 配置化任务地图管理类
 */
public class ConfigTaskTubanMapMgr extends BaseLayout {
    private Projection mProj = null;

    private LocalVectorDataSource m_vdsPolygon1 = null;// 矢量数据源
    public VectorLayer m_layerPolygon1 = null;// 矢量图层


    ConfigTaskInfo taskInfo;// 任务信息
    private ConfigTaskDataManager taskDataManager;

    private LocationOverlay myLocationOverlay;

    private List<ConfigTaskTuban> tubanList = new ArrayList<>();

    private List<RegionEntity> choseRegionList = new ArrayList<>();// 选择的区域信息

    private FilterBean mFilterBean;// 筛选信息

    private View view_wdc ;
    private View view_my ;

    /**
     * Field initializers run after the BaseLayout constructor, so mContext has to be set there
     * before these strings are read.
     */
    private String WDC = mContext.getResources().getString(R.string.wdc);

    private String ISMY = mContext.getResources().getString(R.string.str_task_filter_my);
    private String XF = mContext.getResources().getString(R.string.str_task_filter_xf);

    private GwEditText et_searchkey ;

    private List<TaskGroupInfo> searchGroupInfos ;

    private StringBuffer strErr=new StringBuffer() ;

    // 项目面图层
    private List<Polygon> netPolygonList = new ArrayList<>();
    private List<Text> textList = new ArrayList<>();

    // 多个子图时
    private Map<ConfigTaskInfo , List<TaskField>> task_field = new HashMap<>() ;
    // 子任务信息
    private List<ConfigTaskInfo> childConfigTaskInfoList = new ArrayList<>();

    // 一次加载 500个图斑 包括子图斑
    private int LIMIT_NUM = 500 ;

    /**
     * 获取实时项目面
     */
    private void getNetPolygons() {
        // The location overlay is fetched from the application once and cached in the field.
        if (myLocationOverlay == null)
            myLocationOverlay = mApp.getMyLocationOverlay();
        if (myLocationOverlay == null) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置，请在开阔处重新定位！");
            return;
        }

        AtomicInteger locState = new AtomicInteger();
        if (locState.get() == 3) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return;
        }
        if (locState.get() == 1) {
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            return;
        }

        // Without a last fix there is no point to query by, so nothing is requested.
        if (myLocationOverlay.getLastLocation() == null) {
            ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            return;
        }


        // 子线程 查询选择的项目面
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // 根据点位坐标去获取项目面
                List<WktBean> lstWkt = mApp.getSurveyLogic().queryXmByPoint(
                        myLocationOverlay.getLastLocation().getLongitude(),
                        myLocationOverlay.getLastLocation().getLatitude(), 500, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == netPolygonList) {
                            netPolygonList = new ArrayList<>();
                        }
                        if (null == textList) {
                            textList = new ArrayList<>();
                        }
                        // Both lists are emptied before refilling, so entries from an earlier call
                        // are not kept here.
                        netPolygonList.clear();
                        textList.clear();

                        if (lstWkt != null) {
                            // The data source and layer are created once and added to the map a
                            // single time; later calls reuse them and only add polygons.
                            if (null == m_vdsPolygon1) {
                                m_vdsPolygon1 = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
                                m_layerPolygon1 = new VectorLayer(m_vdsPolygon1);
                                // 将数据源图层加载到底图上
                                ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon1);
                            }

                            for (WktBean wBean : lstWkt) {
                                byte[] btGeom = GeometryUtil.getWkbFromWkt(wBean.getWkt());

                                WKBReader wkbReader = new WKBReader();
                                Geometry geom = null;
                                try {
                                    // 以读取 WKB 方式读取 geometry
                                    geom = wkbReader.read(btGeom);
                                } catch (Exception e) {
                                    // 面解析异常
                                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                                    // A parse failure leaves the whole UI runnable. Items already
                                    // added stay on the map, and the remaining items are not
                                    // drawn.
                                    return;
                                }
                                // 这个颜色是项目面的颜色
                                if (mApp.is_gcj02) {
                                    netPolygonList = MapUtil.getGcj02PolygonListFromGeom(
                                            mProj, geom, null, -1932736874, -7549754);
                                } else {
                                    netPolygonList = MapUtil.getPolygonListFromGeom(
                                            mProj, geom, null, -1932736874, -7549754);
                                }
                                if (netPolygonList != null && netPolygonList.size() > 0) {
                                    for (Polygon polygon : netPolygonList) {
                                        m_vdsPolygon1.add(polygon);
                                    }
                                }
                                // Each item gets its name label at its text point, even when no
                                // polygon was produced for it.
                                addPolygonText(wBean.getTextPoint(), wBean.getXmmc());
                            }
                        }
                    }
                });
            }
        });
    }




    /**
     * Builds a search hint from the aliases of the groups, joined with "或" and skipping empty
     * aliases. For aliases A, empty and B it returns "请输入A或B". Returns null for a null or empty
     * list, or when every alias is empty.
     */
    private String getSearchHint (List<TaskGroupInfo> rel_gs) {
        if (null != rel_gs && rel_gs.size() != 0) {
            String hx = "";
            for (TaskGroupInfo g : rel_gs) {
                if (!TextUtils.isEmpty(g.f_alias)) {
                    if (!TextUtils.isEmpty(hx)) {
                        hx += "或";
                    }
                    hx += g.f_alias;
                }
            }
            if (!TextUtils.isEmpty(hx)) {
                return "请输入" + hx;
            }
        }
        return null ;
    }

    // 获取当前地图范围内的图斑
    private synchronized void getTaskDataOnMoved () {

        if (isVisible() && null != taskDataManager) {
            // 获取到当前屏幕的地图范围
            ScreenPos lowerLeft = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
            ScreenPos upperRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));

            MapPos mapPosLowerLeft = PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(lowerLeft));
            MapPos mapPosUpperRight =  PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(upperRight));

            // 国测局地图得转84
            if (mApp.is_gcj02) {
                mapPosLowerLeft = GCJ02Util.gcj02ToGps84(mapPosLowerLeft);
                mapPosUpperRight = GCJ02Util.gcj02ToGps84(mapPosUpperRight);
            }

            List<ConfigTaskTuban> taskList = null ;
            // Bounds are strict, so a tuban lying exactly on a screen edge is not returned.
            String extent = " f_lon < " + mapPosUpperRight.getX() +
                    " and f_lon > " + mapPosLowerLeft.getX() +
                    " and f_lat < " + mapPosUpperRight.getY() +
                    " and f_lat > " + mapPosLowerLeft.getY() ;

            if (null == mFilterBean) {// 未进行筛选
                // The per-table row cap is LIMIT_NUM split evenly across the main table and every
                // child table, using integer division. With 3 children that is 500 / 4 = 125 rows
                // per table; with 6 it is 500 / 7 = 71. Unchosen children still count in the
                // divisor, so the total can stay well under 500.
                taskList = taskDataManager.selectDatas(
                        "select * from " + taskInfo.f_tablename + " where " + extent + " Limit "
                                + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                        strErr);
                // The list is replaced with the main-table result first; child rows are only
                // appended afterward.
                tubanList = taskList ;
            } else {
                TubanQueryFilter searchParams = null ;
                // 筛选
                if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                    searchParams = new TubanQueryFilter(
                            mFilterBean
                    );
                } else {// 进行搜索
                    searchParams = new TubanQueryFilter(
                            taskInfo ,
                            mFilterBean,
                            choseRegionList,
                            et_searchkey.getText().toString().trim(),
                            searchGroupInfos
                    );
                }
                taskList = taskDataManager.selectDatas(
                        TextUtils.isEmpty(StringUtil.getString(searchParams.whereClause, "null","")) ? extent : (searchParams.whereClause + " and " + extent),
                        searchParams.filterArgs,
                        searchParams.orderClause,
                        " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                        strErr);
                tubanList = taskList ;
            }

            // 子图
            if (CollectionUtil.isNotEmpty(childConfigTaskInfoList)) {
                for (ConfigTaskInfo cinfo: childConfigTaskInfoList) {
                    // Only children the user has chosen are queried; the others contribute nothing
                    // but still count in the row cap divisor.
                    if (!cinfo.isChosen()){
                        continue;
                    }
                    taskList = null ;

                    if (null == mFilterBean) {// 未进行筛选
                        taskList = taskDataManager.selectDatas(
                                "select * from " + cinfo.f_tablename + " where " + extent + " Limit "
                                        + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                                task_field.get(cinfo),
                                strErr);
                    } else {
                        TubanQueryFilter searchParams = null ;
                        // 筛选
                        if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                            searchParams = new TubanQueryFilter(
                                    mFilterBean
                            );
                        } else {// 进行搜索
                            searchParams = new TubanQueryFilter(
                                    cinfo ,
                                    mFilterBean,
                                    choseRegionList,
                                    et_searchkey.getText().toString().trim(),
                                    searchGroupInfos
                            );
                        }
                        taskList = taskDataManager.selectDatas(
                                cinfo.f_tablename,
                                task_field.get(cinfo),
                                TextUtils.isEmpty(StringUtil.getString(searchParams.whereClause, "null","")) ? extent : (searchParams.whereClause + " and " + extent),
                                searchParams.filterArgs,
                                searchParams.orderClause,
                                " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                                strErr);
                    }

                    if (CollectionUtil.isNotEmpty(taskList)) {
                        for (ConfigTaskTuban task : taskList) {
                            // Each child row is tagged with its table name before being appended,
                            // so later code can tell which table a tuban came from.
                            task.setTablename(cinfo.f_tablename);
                            tubanList.add(task);
                        }
                    }
                }
            }
        }
    }

    // 定位到第一个图斑并获取其周围的图斑
    private void getTaskData() {

        // Does nothing unless the layout is shown and both the task and its data manager are set.
        if (!isVisible() || null == taskInfo || null == taskDataManager) {
            return ;
        }

        List<ConfigTaskTuban> taskList = null ;

        // 先处理筛选条件
        if (view_my.isSelected()) {
            if (null != mFilterBean.getFilters()){
                if (!mFilterBean.getFilters().contains(ISMY)){
                    mFilterBean.getFilters().add(ISMY);
                }
                if (mFilterBean.getFilters().contains(WDC)) {
                    mFilterBean.getFilters().remove(WDC);
                }
                if (mFilterBean.getFilters().contains(XF)) {
                    mFilterBean.getFilters().remove(XF);
                }
            } else {
                List<String> rel_filters = new ArrayList<>();
                rel_filters.add(ISMY);
                mFilterBean.setFilters(rel_filters);
            }
        } else if (!view_wdc.isSelected()){
            if (null != mFilterBean.getFilters()){
                if (mFilterBean.getFilters().contains(ISMY)){
                    mFilterBean.getFilters().remove(ISMY);
                }
                if (mFilterBean.getFilters().contains(WDC)) {
                    mFilterBean.getFilters().remove(WDC);
                }
            }
        } else {
            if (null != mFilterBean.getFilters()){
                if (!mFilterBean.getFilters().contains(WDC)){
                    mFilterBean.getFilters().add(WDC);
                }
                if (mFilterBean.getFilters().contains(ISMY)) {
                    mFilterBean.getFilters().remove(ISMY);
                }
                if (mFilterBean.getFilters().contains(XF)) {
                    mFilterBean.getFilters().remove(XF);
                }
            } else {
                List<String> rel_filters = new ArrayList<>();
                rel_filters.add(WDC);
                mFilterBean.setFilters(rel_filters);
            }
        }

        // 先查询一条图斑
        String sql = "select * from " + taskInfo.f_tablename + " Limit 1 offset 0";

        TubanQueryFilter filter = null;
        if (null == mFilterBean) {// 未进行筛选
            this.tubanList = taskDataManager.selectDatas(sql, strErr);
        } else {
            // 进行筛选
            if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                filter = new TubanQueryFilter(mFilterBean);
            } else {// 进行搜索
                filter = new TubanQueryFilter(
                        taskInfo ,
                        mFilterBean,
                        choseRegionList,
                        et_searchkey.getText().toString().trim(),
                        searchGroupInfos) ;
            }

            this.tubanList = taskDataManager.selectDatas(
                    filter.whereClause,
                    filter.filterArgs,
                    filter.orderClause,
                    " Limit 1 offset 0",
                    strErr

            );
        }

        // Null means the query failed and strErr holds the reason; an empty list means no matching
        // tuban and is handled separately below.
        if (null == this.tubanList) {
            // 查询失败提示
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast runs later on the UI thread, so visibility is checked again there;
                    // the layout may have been hidden in the meantime.
                    if (isVisible())
                        ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr);
                }
            });
            return;
        }

        // No matching tuban: the map stays where it is and no extent query is made.
        if (this.tubanList.size() == 0) {
            return ;
        }

        // 重定位

        double f_lon = 0 ,f_lat = 0 ;
        int count = 0 ;
        // The first tuban's coordinates come from its task fields, not from bean properties. The
        // scan stops as soon as both f_lon and f_lat have been seen.
        for (TaskField task : this.tubanList.get(0).getTaskFields()) {
            if("f_lon".equals(task.f_fieldname)) {
                f_lon = StringUtil.getDouble(String.valueOf(task.getValue()), 0d);
                count++ ;
            } else if ("f_lat".equals(task.f_fieldname)) {
                f_lat = StringUtil.getDouble(String.valueOf(task.getValue()), 0d);
                count++ ;
            }

            if (count == 2) {
                break;
            }
        }
        // Zero means the field was missing or unparsable, so a coordinate of exactly 0 is also
        // treated as absent and the map is not moved.
        if (f_lon == 0 || f_lat == 0) {
            return ;
        }
        MapPos mapPosLonLat = new MapPos(f_lon , f_lat);
        // Stored coordinates are WGS84; a GCJ-02 map needs them converted before they are
        // projected for focusing.
        if (mApp.is_gcj02) {
            mapPosLonLat = GCJ02Util.gps84ToGcj02(mapPosLonLat);
        }
        // 重新定位到第一个图斑
        ((MainActivity)mContext).getMapView().setZoom(18f, 0);
        ((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj, mapPosLonLat), 0);

        // 获取到当前屏幕的地图范围
        ScreenPos lowerLeft = new ScreenPos(0, DensityUtil.getScreenHeight(mContext));
        ScreenPos upperRight = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getStatusBarHeight(mContext));

        MapPos mapPosLowerLeft = PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(lowerLeft));
        MapPos mapPosUpperRight =  PubDef.getPos84FromPosOnMap(mProj, (((MainActivity) mContext).getMapView()).screenToMap(upperRight));

        // 国测局地图得转84
        if (mApp.is_gcj02) {
            mapPosLowerLeft = GCJ02Util.gcj02ToGps84(mapPosLowerLeft);
            mapPosUpperRight = GCJ02Util.gcj02ToGps84(mapPosUpperRight);
        }

        taskList = null ;

        String extent = " f_lon < " + mapPosUpperRight.getX() +
                " and f_lon > " + mapPosLowerLeft.getX() +
                " and f_lat < " + mapPosUpperRight.getY() +
                " and f_lat > " + mapPosLowerLeft.getY() ;

        if (null == mFilterBean) {// 未进行筛选
            taskList = taskDataManager.selectDatas(
                    "select * from " + taskInfo.f_tablename + " where " + extent + " Limit "
                            + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                    strErr
            );
            this.tubanList = taskList ;
        } else {
            // When mFilterBean is non-null, filter was assigned in one of the two branches above,
            // so this check always passes.
            if (filter != null){
                String sqlWhere;
                // An empty filter clause yields the extent alone; otherwise the filter and the
                // extent are joined with and.
                if (TextUtils.isEmpty(StringUtil.getString(filter.whereClause, "null", ""))){
                    sqlWhere=extent;
                }else{
                    sqlWhere= filter.whereClause + " and " + extent;
                }

                tubanList = taskDataManager.selectDatas(
                        sqlWhere,
                        filter.filterArgs,
                        filter.orderClause,
                        " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0", strErr);
            }

        }

        // 子图
        if (CollectionUtil.isNotEmpty(childConfigTaskInfoList)) {
            for (ConfigTaskInfo cinfo: childConfigTaskInfoList) {
                if (!cinfo.isChosen()){
                    continue;
                }
                taskList = null ;

                if (null == mFilterBean) {// 未进行筛选
                    taskList = taskDataManager.selectDatas(
                            "select * from " + cinfo.f_tablename + " where " + extent + " Limit "
                                    + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                            task_field.get(cinfo),
                            strErr
                    );
                } else {// 进行筛选
                    TubanQueryFilter searchParams = null ;
                    if (TextUtils.isEmpty(et_searchkey.getText().toString().trim())) {// 未进行搜索
                        searchParams = new TubanQueryFilter(
                                mFilterBean
                        );
                    } else {// 进行搜索
                        searchParams = new TubanQueryFilter(
                                cinfo ,
                                mFilterBean,
                                choseRegionList,
                                et_searchkey.getText().toString().trim(),
                                searchGroupInfos
                        );
                    }
                    String sqlWhere;
                    if (TextUtils.isEmpty(StringUtil.getString(searchParams.whereClause, "null", ""))){
                        sqlWhere=extent;
                    }else{
                        sqlWhere= searchParams.whereClause + " and " + extent;
                    }
                    taskList = taskDataManager.selectDatas(
                            cinfo.f_tablename,
                            task_field.get(cinfo),
                            sqlWhere,
                            searchParams.filterArgs,
                            searchParams.orderClause,
                            " Limit " + LIMIT_NUM / (childConfigTaskInfoList.size() + 1) + " offset 0",
                            strErr);
                }

                if (CollectionUtil.isNotEmpty(taskList)) {
                    for (ConfigTaskTuban task : taskList) {
                        task.setTablename(cinfo.f_tablename);
                        this.tubanList.add(task);
                    }
                }
            }

        }
    }
}
