/*
 * Bundles one task's metadata with the map drawing objects used to show it. The constructor takes
 * a MapView, reads its base projection and builds three separate local vector data sources, each
 * wrapped in its own VectorLayer, for polygons, lines and text. The map objects have getters but
 * no setters, so they stay bound to the view given at construction. The task fields (id, name,
 * type, projection, tuben list, galleries, open flag and drawing config) are set afterwards and
 * stay null, zero or false until then.
 */
package com.garralin.cloudquery_leader.entity;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import java.util.List;

public class TaskLayerBean {

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 任务图层名称
     */
    private String taskLayerName;

    /**
     * 任务类型
     */
    private int taskType;

    /**
     * 任务所用坐标系
     */
    private TaskPrj taskPrj;

    /**
     * 图斑
     */
    private List<ConfigTaskTuban> tuben;

    /**
     * 配图
     */
    private List<Gallery> taskGallerys;

    /**
     * 是否开启
     */
    private boolean isOpen;

    /**
     * 图层绘制配置信息
     */
    private TaskLayerConfig config;

    /**
     * 多边形绘制图层
     */
    private MapView mapView;
    /**
     * Read once from the map view's options. All three data sources share it, so their features
     * use the same coordinate frame.
     */
    private Projection m_proj;
    private LocalVectorDataSource dataSource;
    private VectorLayer vectorLayer;
    /**
     * 线绘制图层
     */
    private LocalVectorDataSource lineDatasource;
    private VectorLayer lineLayer;

    /**
     * 文字绘制图层
     */
    private LocalVectorDataSource textDatasource;
    private VectorLayer textLayer;

    /**
     * Public and mutable with a default of 14. It has no accessor, so callers read and write the
     * field directly.
     */
    public float swithLevel = 14;

    /**
     * Requires a non-null mapView, since it is dereferenced at once. The layers are only created
     * here, and this constructor does not attach them to the view.
     */
    public TaskLayerBean(MapView mapView) {
        this.mapView = mapView;
        m_proj = mapView.getOptions().getBaseProjection();
        // Each data source gets a KD-tree spatial index.
        dataSource = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        vectorLayer = new VectorLayer(dataSource);

        lineDatasource = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        lineLayer = new VectorLayer(lineDatasource);

        textDatasource = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        textLayer = new VectorLayer(textDatasource);
    }

    public TaskLayerConfig getConfig() {
        return config;
    }

    public LocalVectorDataSource getDataSource() {
        return dataSource;
    }

    public LocalVectorDataSource getLineDatasource() {
        return lineDatasource;
    }

    public VectorLayer getLineLayer() {
        return lineLayer;
    }

    public MapView getMapView() {
        return mapView;
    }

    public List<Gallery> getTaskGallerys() {
        return taskGallerys;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskLayerName() {
        return taskLayerName;
    }

    public TaskPrj getTaskPrj() {
        return taskPrj;
    }

    public int getTaskType() {
        return taskType;
    }

    public LocalVectorDataSource getTextDatasource() {
        return textDatasource;
    }

    public VectorLayer getTextLayer() {
        return textLayer;
    }

    /**
     * Returns the stored list reference, or null if setTuben was never called.
     */
    public List<ConfigTaskTuban> getTuben() {
        return tuben;
    }

    public VectorLayer getVectorLayer() {
        return vectorLayer;
    }

    /**
     * False until setOpen(true) is called, and nothing in this class reacts to the flag.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setConfig(TaskLayerConfig config) {
        this.config = config;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setTaskGallerys(List<Gallery> taskGallerys) {
        this.taskGallerys = taskGallerys;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskLayerName(String taskLayerName) {
        this.taskLayerName = taskLayerName;
    }

    public void setTaskPrj(TaskPrj taskPrj) {
        this.taskPrj = taskPrj;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setTuben(List<ConfigTaskTuban> tuben) {
        this.tuben = tuben;
    }
}
