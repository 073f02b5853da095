/*
 * Turns task records into map overlays and keeps them in step with the current task list.
 * transform reconciles a caller-owned list of TaskLayerBean against the task names. It detaches
 * the layers of tasks no longer named. For each new name it loads gallery rows or config-task rows
 * from local databases and fills three data sources per task with polygons, centre labels and
 * short marker lines. swithShowLayer then uses the current zoom to choose, per open task, between
 * the marker lines and the polygons with labels. Each polygon carries a JSON key in its metadata,
 * which the click listeners parse back into TaskLayerJsonBean objects, collect in a shared list
 * and report on the main thread.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.entity.TaskLayerBean;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.db2.TaskDao;

public class LayerTaskUtil {

    /**
     * Used as the prjId in the JSON key of every polygon built from a config-task row, in place of
     * the project id that gallery polygons carry.
     */
    public static final String CONFIG_TASK_PRJID = "config_task";

    /**
     * Single shared instance; getInstance replaces it whenever the context or map view differs, so
     * only the most recent pair is held.
     */
    private static LayerTaskUtil instance;

    /**
     * Compared by reference in getInstance to decide whether the existing instance can be reused.
     */
    private Context mContext;
    private MapView mapView;
    /**
     * Application object, read for its is_gcj02 flag, which selects the GCJ-02 coordinate handling
     * in every overlay builder that checks it.
     */
    private SurveyApp mApp;

    private LayerTaskUtil(Context context, MapView mapView) {
        this.mContext = context;
        this.mapView = mapView;

        // The cast requires the application class to be SurveyApp; any other application object
        // makes this throw ClassCastException.
        this.mApp = (SurveyApp) context.getApplicationContext();
    }

    /**
     * A call with a different context or mapView replaces the instance; otherwise the same
     * instance is returned.
     */
    public static LayerTaskUtil getInstance(Context context, MapView mapView) {
        // The first check avoids the lock on the common path; the second, inside the lock, keeps
        // two threads that both saw a mismatch from each building an instance. Example: the same
        // activity with a new MapView yields a new instance, and the old one is dropped.
        if (instance == null || instance.mContext != context || instance.mapView != mapView) {
            synchronized (LayerTaskUtil.class) {
                if (instance == null || instance.mContext != context || instance.mapView != mapView) {
                    instance = new LayerTaskUtil(context, mapView);
                }
            }
        }
        return instance;
    }

    /**
     * 控制图层显示，控制与地图层级相关
     */
    public void swithShowLayer(List<TaskLayerBean> beans, boolean isShowTask) {
        // A null list, a missing map view or the global switch being off returns at once, and
        // every layer keeps the visibility it already had.
        if (beans == null) {
            return;
        }
        if (mapView == null) {
            return;
        }
        if (!isShowTask) { //全局开关
            return;
        }

        // Zoom is read once, so every bean is compared against the same value. Example: with
        // swithLevel 14 and zoom 12.5 only the marker lines show; at zoom 14 or more the polygons
        // and labels show and the lines hide.
        float zoom = mapView.getZoom();
        for (TaskLayerBean bean : beans) {
            // Beans not marked open keep their current visibility untouched.
            if (bean.isOpen()) {
                if (zoom < bean.swithLevel) {
                    bean.getLineLayer().setVisible(true);
                    bean.getVectorLayer().setVisible(false);
                    bean.getTextLayer().setVisible(false);
                } else {
                    bean.getLineLayer().setVisible(false);
                    bean.getVectorLayer().setVisible(true);
                    bean.getTextLayer().setVisible(true);
                }
            }
        }
    }

    /**
     * 将任务对象转成对应图层
     */
    public boolean transform(final List<TaskLayerBean> beans, List<TaskNameBean> taskNames,
                             final List<TaskLayerJsonBean> clickedBeans, final onTbClickListener listener) {
        // beans is changed in place and is the state carried between calls; a new bean is built
        // only for a name that no bean already has. The result is false for null inputs or when a
        // config-task query returns null, and true otherwise.
        if (beans == null || taskNames == null) {
            return false;
        }

        //移除被删除的任务
        List<TaskLayerBean> removedBeans = new ArrayList<>();
        // Tasks are matched by name only. A bean whose layer name is missing from taskNames is
        // dropped, and its three layers are taken off the map only when it is open.
        for (TaskLayerBean existBean : beans) {
            boolean isContain = false;
            for (int i = 0; i < taskNames.size(); i++) {
                TaskNameBean nameBean = taskNames.get(i);
                if (nameBean.getTaskName().equals(existBean.getTaskLayerName())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                removedBeans.add(existBean);
                if (existBean.isOpen()) {
                    mapView.getLayers().remove(existBean.getTextLayer());
                    mapView.getLayers().remove(existBean.getVectorLayer());
                    mapView.getLayers().remove(existBean.getLineLayer());
                }
            }
        }
        // Removal waits for this second list because removing from beans inside the for-each above
        // would throw ConcurrentModificationException.
        beans.removeAll(removedBeans);

        //添加新的任务图层
        boolean allLoaded = true;
        // Each new bean is appended to beans before the next name is checked, so a duplicate name
        // is skipped once the first copy was added. A config task whose query gave no rows is not
        // added, so a duplicate of it is queried again.
        for (TaskNameBean nameBean : taskNames) {
            boolean isContain = false;
            for (int i = 0; i < beans.size(); i++) {
                TaskLayerBean existBean = beans.get(i);
                if (nameBean.getTaskName().equals(existBean.getTaskLayerName())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {

                // Handed to each DAO call below; the failure toast shows whatever text it holds at
                // that moment.
                final StringBuffer sb = new StringBuffer();
                final TaskLayerBean taskBean = new TaskLayerBean(mapView);
                // New beans start closed, so swithShowLayer leaves them alone until isOpen becomes
                // true.
                taskBean.setOpen(false);
                taskBean.setTaskLayerName(nameBean.getTaskName());
                taskBean.setTaskId(nameBean.getTaskId());
                taskBean.setTaskType(nameBean.getTaskType());

                //图层配置
                TaskLayerConfig config = new TaskLayerConfig();
                config.setTaskId(taskBean.getTaskId());
                TaskDao.getInstance(mContext).loadTaskLayerConfig(config, sb);
                taskBean.setConfig(config);

                VectorLayer vectorLayer;
                VectorLayer textLayer;
                // Type 2 reads rows from the local database named by the task's LownerConfigInfo;
                // every other type loads galleries through the task DAO.
                if (taskBean.getTaskType() != 2) {

                    final List<Gallery> taskGallerys = new ArrayList<>();
                    TaskBiz biz = new TaskBiz();
                    biz.setId(taskBean.getTaskId());
                    biz.setType(taskBean.getTaskType());
                    // A failed query only raises a toast. The loop below still draws whatever
                    // taskGallerys holds, and transform still returns true for this task.
                    boolean success = TaskDao.getInstance(mContext).getBizGallerysFromDb(biz, 9, taskGallerys, sb);
                    if (!success) {
                        // The toast is moved to the main thread through the shared transformer, so
                        // it works even when transform runs on a worker thread.
                        Observable.just(1).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer value) throws Exception {
                                Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    LocalVectorDataSource vectorDataSource = taskBean.getDataSource();
                    LocalVectorDataSource lineDatasource = taskBean.getLineDatasource();
                    LocalVectorDataSource textDatasource = taskBean.getTextDatasource();
                    for (int i = 0; i < taskGallerys.size(); i++) {
                        Gallery gallery = taskGallerys.get(i);

                        //根据项目id构造任务项目对象
                        TaskPrj prj = TaskDao.getInstance(mContext).createTaskPrj(taskBean.getTaskId(), gallery.getPrjid(), sb);

                        addPolygonByGallery(taskBean.getConfig(), prj, gallery, vectorDataSource);

                        // A gallery without a centre point still gets its polygon but no label or
                        // marker line. The centre is stored on the gallery because addTextOverlay
                        // reads it from there.
                        GeoPoint centerPoint = MapUtil.getCenterPoint(gallery);
                        if (centerPoint != null) {
                            gallery.setTaskCenterPoint(centerPoint);
                            addTextOverlay(taskBean.getConfig(), prj, gallery, textDatasource);
                            addLineOverlay(taskBean.getConfig(), centerPoint, lineDatasource);
                        }

                    }

                    taskBean.setTaskGallerys(taskGallerys);
                    vectorLayer = taskBean.getVectorLayer();
                    textLayer = taskBean.getTextLayer();
                    // The bean joins the list before its listeners are attached; later calls find
                    // it there by name.
                    beans.add(taskBean);

                    // All tasks share the same clickedBeans list and listener, so one selection
                    // that spans several tasks lands in a single list.
                    vectorLayer.setVectorElementEventListener(new GalleryClickListener(clickedBeans, listener));

                    // Labels get a listener that returns false for every click and adds nothing to
                    // clickedBeans.
                    textLayer.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            return false;
                        }
                    });

                } else {
                    // An empty key set leaves configtaskInfo null, so the table-name lookup below
                    // needs at least one parsed table.
                    LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskBean.getTaskId());
                    Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(info.locaDbpath);

                    ConfigTaskInfo configtaskInfo = null;
                    // Only the last key the iterator yields is kept. Its table name builds the
                    // query, and its field list is handed to the data manager.
                    Iterator<ConfigTaskInfo> iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        configtaskInfo = iter.next();
                    }
                    // Every row of that table is read in one query.
                    String sql = "select * from " + configtaskInfo.f_tablename;
                    final List<ConfigTaskTuban> beanData = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, info.locaDbpath, configtaskInfo.f_tablename, map.get(configtaskInfo)).selectDatas(sql, sb);

                    // A null result makes the transform return false. For a null or empty result
                    // this bean is not added to beans, and the later task names go on.
                    if (beanData == null) {
                        allLoaded = false;
                        continue;
                    } else if (CollectionUtil.isEmpty(beanData)) {
                        continue;
                    }

                    LocalVectorDataSource vectorDataSource = taskBean.getDataSource();
                    LocalVectorDataSource lineDatasource = taskBean.getLineDatasource();
                    LocalVectorDataSource textDatasource = taskBean.getTextDatasource();
                    for (int i = 0; i < beanData.size(); i++) {
                        ConfigTaskTuban tuban = beanData.get(i);

                        // Each row gives polygons keyed by the task id and the row's f_id.
                        addPolygonByConfigTuban(taskBean.getConfig(), taskBean.getTaskId(), tuban, vectorDataSource);

                        // Rows without a centre point keep their polygon but get no label or
                        // marker line.
                        GeoPoint centerPoint = MapUtil.getCenterPoint(tuban);
                        if (centerPoint != null) {
                            addTextOverlayConfigTuban(taskBean.getConfig(), tuban, centerPoint, textDatasource);
                            addLineOverlay(taskBean.getConfig(), centerPoint, lineDatasource);
                        }

                    }
                    taskBean.setTuben(beanData);
                    vectorLayer = taskBean.getVectorLayer();
                    textLayer = taskBean.getTextLayer();
                    beans.add(taskBean);

                    // Config rows get their own listener class, which handles clicks the same way
                    // as the gallery one.
                    vectorLayer.setVectorElementEventListener(new ConfigTubanClickListener(clickedBeans, listener));
                    textLayer.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            return false;
                        }
                    });

                }
            }
        }

        // true also when gallery queries failed; only a null config-task result makes it false.
        return allLoaded;
    }

    // 在中心点处画一条短线
    private void addLineOverlay(GeoPoint center, LocalVectorDataSource lineDatasource) {
        // Draws a fixed red segment from the centre to a point 400 units of longitudeE6 further
        // east, which is 0.0004 degrees. Unlike the config overload, it applies no GCJ-02 shift.
        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(center);
        points.add(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6() + (400)));
        MapPosVector vector = new MapPosVector();
        for (int i = 0; i < points.size(); i++) {
            vector.add(PubDef.getPosOnMapFromGeoPoint(mapView.getOptions().getBaseProjection(), points.get(i)));
        }

        // 构造线需要的styles
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(6.0f); // 设置宽
        lineStyleBuilder.setColor(new Color(0xffff0000));// 设置颜色
        VectorElement geomFence = new Line(vector, lineStyleBuilder.buildStyle());
        geomFence.autoNotifyElementChanged(false);
        lineDatasource.add(geomFence); // LocalVectorDataSource是一种VectorDataSource,这是设置线的数据源
    }

    /**
     * The config's color code picks the line color; a null config or an unknown code gives
     * 0xffff0000.
     */
    private void addLineOverlay(TaskLayerConfig config, GeoPoint center, LocalVectorDataSource lineDatasource) {
        int lineColor = 0xffff0000;
        if (config != null) {
            lineColor = getLineColorByConfigColor(config.getColor());
        }

        // The centre is shifted to GCJ-02 before projecting, to line up with the GCJ-02 polygons
        // and labels. The reassignment only changes this method's parameter, not the caller's
        // variable.
        if (mApp.is_gcj02) {
            center = GCJ02Util.gps84ToGcj02Geo(center);
        }

        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(center);
        // Example: a centre at longitudeE6 116000000 gives a second point at 116000400, a segment
        // about 0.0004 degrees long that reads as a short dash.
        points.add(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6() + (400)));
        MapPosVector vector = new MapPosVector();
        for (int i = 0; i < points.size(); i++) {
            vector.add(PubDef.getPosOnMapFromGeoPoint(mapView.getOptions().getBaseProjection(), points.get(i)));
        }

        // 构造线需要的styles
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(6.0f); // 设置宽
        lineStyleBuilder.setColor(new Color(lineColor));// 设置颜色
        VectorElement geomFence = new Line(vector, lineStyleBuilder.buildStyle());
        geomFence.autoNotifyElementChanged(false);
        lineDatasource.add(geomFence); // LocalVectorDataSource是一种VectorDataSource,这是设置线的数据源
    }

    /**
     * 加载单个项目
     */
    private void addPolygonByGallery(TaskLayerConfig config, TaskPrj prj, Gallery gallery, LocalVectorDataSource vectorDataSource) {

        if (gallery == null) {
            return;
        }

        // Default fill when there is no config; getFillColorByConfigColor also returns this value
        // for unknown codes.
        int fillColor = 0xff0000;
        if (config != null) {
            fillColor = getFillColorByConfigColor(config.getColor(), config.getXsxg());
        }

        // With is_gcj02 set, shapeG is preferred and marked as already GCJ-02, then shape1, then
        // shape. Without the flag, shape1 is used, then shape. Example: flag on, shapeG empty,
        // shape1 set: shape1 is used and converted later.
        String shape = "";
        boolean isGcjShape = false;
        if (mApp.is_gcj02) {
            if (gallery.getShapeG() != null && !gallery.getShapeG().equals("")) {
                shape = gallery.getShapeG();
                isGcjShape = true;
            } else if (gallery.getShape1() != null && !gallery.getShape1().equals("")) {
                shape = gallery.getShape1();
            } else {
                shape = gallery.getShape();
            }
        } else {
            if (gallery.getShape1() != null && !gallery.getShape1().equals("")) {
                shape = gallery.getShape1();
            } else {
                shape = gallery.getShape();
            }
        }

        // The plain shape fallback may itself be null or empty, in which case nothing is drawn for
        // this gallery.
        if (shape == null || shape.equals("")) {
            return;
        }

        // The WKT is turned into WKB and read back with JTS. A parse failure shows a toast and
        // draws nothing for this gallery, while transform goes on with the next one.
        byte[] shapeByte = GeometryUtil.getWkbFromWkt(shape);
        Geometry geometry;
        WKBReader reader = new WKBReader();
        try {
            geometry = reader.read(shapeByte);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }

        List<Polygon> polygons = null;
        // Only shapes not already in GCJ-02 go through the GCJ-02 converter, so a shapeG is never
        // shifted twice.
        if (mApp.is_gcj02 && !isGcjShape) {
            polygons = MapUtil.getGcj02PolygonListFromGeom(mapView.getOptions().getBaseProjection(), geometry, null, fillColor, 0xffff0000);
        } else {
            polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geometry, null, fillColor, 0xffff0000);
        }
        // A multi-part geometry can yield several polygons. Each gets the same key string, so a
        // click on any part reports the same gallery.
        if (polygons != null && polygons.size() > 0) {
            for (Polygon polygon : polygons) {
                vectorDataSource.add(polygon);
                //构造galleryid id
                TaskLayerJsonBean taskLayerJsonBean = new TaskLayerJsonBean();
                if (prj != null) {
                    taskLayerJsonBean.setBizId(prj.getBizId());
                    taskLayerJsonBean.setPrjId(prj.getId());
                }
                taskLayerJsonBean.setGalleryId(gallery.getId());
                // Serialized with fastjson; type is never set here, so keys written here always
                // carry 0 for it.
                String taskLayerId = JSON.toJSONString(taskLayerJsonBean);

                // This metadata name must match the one the click listeners read, or every click
                // yields a null key.
                polygon.setMetaDataElement("GRALLER_KEY", new Variant(taskLayerId));
            }
        }
    }

    /**
     * 加载单个项目
     */
    private void addPolygonByConfigTuban(TaskLayerConfig config, String taskId, final ConfigTaskTuban tuban, LocalVectorDataSource vectorDataSource) {
        int fillColor = 0xff0000;
        if (config != null) {
            fillColor = getFillColorByConfigColor(config.getColor(), config.getXsxg());
        }

        if (tuban == null) {
            return;
        }

        String shape = null;
        String shapeG = null;
        String fid = null;
        // Fields are scanned in order. f_id fills galleryId. f_shape and f_shape1 write the same
        // variable, so whichever comes later and is non-empty wins. f_shape_g is kept apart for
        // GCJ-02 mode. Empty values are ignored, so an empty f_shape1 does not wipe a filled
        // f_shape.
        List<TaskField> fieldValues = tuban.getTaskFields();
        if (CollectionUtil.isNotEmpty(fieldValues)) {
            for (TaskField field : fieldValues) {
                if (field.f_fieldname.equals("f_id")) {
                    // The cast requires a String value; any other type throws ClassCastException.
                    fid = (String) field.getValue();
                } else if (field.f_fieldname.equals("f_shape")) {
                    if (!TextUtils.isEmpty((String) field.getValue())) {
                        shape = (String) field.getValue();
                    }
                } else if (field.f_fieldname.equals("f_shape_g")) {
                    if (!TextUtils.isEmpty((String) field.getValue())) {
                        shapeG = (String) field.getValue();
                    }
                } else if (field.f_fieldname.equals("f_shape1")) {
                    if (!TextUtils.isEmpty((String) field.getValue())) {
                        shape = (String) field.getValue();
                    }
                }
            }
        }

        boolean isGcjShape = false;
        // In GCJ-02 mode a non-empty f_shape_g replaces the shape and is drawn without further
        // shifting. Otherwise f_shape or f_shape1 goes through the GCJ-02 converter.
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(shapeG)) {
                shape = shapeG;
                isGcjShape = true;
            }
        }
        // A row with no usable shape draws nothing and gets no key.
        if (shape == null || shape.equals("")) {
            return;
        }

        byte[] shapeByte = GeometryUtil.getWkbFromWkt(shape);
        Geometry geometry;
        WKBReader reader = new WKBReader();
        try {
            geometry = reader.read(shapeByte);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }

        List<Polygon> polygons = null;
        if (mApp.is_gcj02 && !isGcjShape) {
            polygons = MapUtil.getGcj02PolygonListFromGeom(mapView.getOptions().getBaseProjection(), geometry, null, fillColor, 0xffff0000);
        } else {
            polygons = MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geometry, null, fillColor, 0xffff0000);
        }
        if (polygons != null && polygons.size() > 0) {
            for (Polygon polygon : polygons) {
                vectorDataSource.add(polygon);

                //构造galleryid id
                TaskLayerJsonBean taskLayerJsonBean = new TaskLayerJsonBean();
                // For config rows the bizId slot holds the task id and prjId holds
                // CONFIG_TASK_PRJID. galleryId holds f_id, which stays null if the row had no f_id
                // field.
                taskLayerJsonBean.setBizId(taskId);
                taskLayerJsonBean.setPrjId(CONFIG_TASK_PRJID);
                taskLayerJsonBean.setGalleryId(fid);
                String taskLayerId = JSON.toJSONString(taskLayerJsonBean);

                polygon.setMetaDataElement("GRALLER_KEY", new Variant(taskLayerId));
            }
        }
    }

    /**
     * 单个多边形
     */
    private void addPolygonByGallery(final TaskPrj prj, Gallery gallery, LocalVectorDataSource vectorDataSource) {

        // Ignores both the config and GCJ-02 mode. shape1 is preferred over shape, with fixed
        // colors 0xff0000 and 0xffff0000, and the two branches differ only in which WKT they read.
        if (gallery == null) {
            return;
        }
        if (gallery.getShape1() == null || gallery.getShape1().equals("")) {
            if (gallery.getShape() == null || gallery.getShape().equals("")) {
                return;
            }
            byte[] shape = GeometryUtil.getWkbFromWkt(gallery.getShape());
            Geometry geometry;
            WKBReader reader = new WKBReader();
            try {
                geometry = reader.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }


            List<Polygon> polygons = MapUtil.getPolygonListFromGeom(
                    mapView.getOptions().getBaseProjection(), geometry, null, 0xff0000, 0xffff0000);
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    vectorDataSource.add(polygon);
                    //构造galleryid id
                    TaskLayerJsonBean taskLayerJsonBean = new TaskLayerJsonBean();
                    if (prj != null) {
                        taskLayerJsonBean.setBizId(prj.getBizId());
                        taskLayerJsonBean.setPrjId(prj.getId());
                    }
                    taskLayerJsonBean.setGalleryId(gallery.getId());
                    String taskLayerId = JSON.toJSONString(taskLayerJsonBean);

                    polygon.setMetaDataElement("GRALLER_KEY", new Variant(taskLayerId));
                }
            }
            return;
        }


        byte[] shape = GeometryUtil.getWkbFromWkt(gallery.getShape1());
        Geometry geometry;
        WKBReader reader = new WKBReader();
        try {
            geometry = reader.read(shape);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }


        List<Polygon> polygons = MapUtil.getPolygonListFromGeom(
                mapView.getOptions().getBaseProjection(), geometry, null, 0xff0000, 0xffff0000);
        if (polygons != null && polygons.size() > 0) {
            for (Polygon polygon : polygons) {
                vectorDataSource.add(polygon);
                //构造galleryid id
                TaskLayerJsonBean taskLayerJsonBean = new TaskLayerJsonBean();
                if (prj != null) {
                    taskLayerJsonBean.setBizId(prj.getBizId());
                    taskLayerJsonBean.setPrjId(prj.getId());
                }
                taskLayerJsonBean.setGalleryId(gallery.getId());
                String taskLayerId = JSON.toJSONString(taskLayerJsonBean);

                polygon.setMetaDataElement("GRALLER_KEY", new Variant(taskLayerId));
            }
        }
    }

    /**
     * Projects the stored centre directly, with no GCJ-02 step. In the default case it labels with
     * the project number rather than the project name.
     */
    private void addTextOverlay(TaskPrj prj, Gallery gallery, LocalVectorDataSource textDatasource) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();

        textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
        textStyleBuilder.setColor(new Color(0xff01fdfd));

        // Once MainActivity.launchCount passes 350, labels shrink to 6 dp with a 0.2 dp stroke;
        // otherwise they are 10 dp with 0.6 dp. dip2px turns these into pixels for the device
        // density.
        if (MainActivity.launchCount > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }


        MapPos mappos = PubDef.getPosOnMapFromGeoPoint(mapView.getOptions().getBaseProjection(), gallery.getTaskCenterPoint());
        // The constructor's text is replaced by setText below before the element is added.
        Text testText = new Text(mappos, textStyleBuilder.buildStyle(), "hh_yk");
        testText.autoNotifyElementChanged(false);
        String tbbh;
        // bizId "5" casts to TaskXfjbPrj and uses its code. "6" casts to TaskDczfPrj and uses its
        // name, or its address when the name is empty. Any other bizId uses the project number.
        // With no project or no bizId, the gallery's tbbh is used. Each cast requires prj to be
        // that subclass.
        if (prj != null && prj.getBizId() != null) {
            if ("5".equals(prj.getBizId())) {
                TaskXfjbPrj xfjbPrj = (TaskXfjbPrj) prj;
                tbbh = xfjbPrj.getCode();
            } else if ("6".equals(prj.getBizId())) {
                TaskDczfPrj dczfPrj = (TaskDczfPrj) prj;
                tbbh = !TextUtils.isEmpty(dczfPrj.getPrjName()) ? dczfPrj.getPrjName() : dczfPrj.getAddress();
                tbbh = StringUtil.getString(tbbh, "");
            } else {
                tbbh = prj.getPrjNum();
            }
        } else {
            tbbh = gallery.getTbbh();
        }
        testText.setText(tbbh);
        textDatasource.add(testText);
    }

    private void addTextOverlay(TaskLayerConfig config, TaskPrj prj, Gallery gallery, LocalVectorDataSource textDatasource) {
        // Labels are drawn only when there is no config or its isBz is 0 or 1001. Example: isBz
        // 1002 returns at once and the task shows no labels.
        if (config != null && config.getIsBz() != 0 && config.getIsBz() != 1001) {
            return;
        }

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();

        textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
        textStyleBuilder.setColor(new Color(0xff01fdfd));

        if (MainActivity.launchCount > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }


        MapPos mappos;
        // The centre becomes a GCJ-02 or plain map position as the flag says, and both paths are
        // then projected through getPosOnMapFrom84.
        if (mApp.is_gcj02) {
            mappos = GCJ02Util.gps84ToGcj02(gallery.getTaskCenterPoint());
        } else {
            mappos = PubDef.GeoPointToMapPos84(gallery.getTaskCenterPoint());
        }
        mappos = PubDef.getPosOnMapFrom84(mapView.getOptions().getBaseProjection(), mappos);
        Text testText = new Text(mappos, textStyleBuilder.buildStyle(), "hh_yk");
        testText.autoNotifyElementChanged(false);
        String tbbh;
        if (prj != null && prj.getBizId() != null) {
            if ("5".equals(prj.getBizId())) {
                TaskXfjbPrj xfjbPrj = (TaskXfjbPrj) prj;
                tbbh = xfjbPrj.getCode();
            } else if ("6".equals(prj.getBizId())) {
                TaskDczfPrj dczfPrj = (TaskDczfPrj) prj;
                tbbh = !TextUtils.isEmpty(dczfPrj.getPrjName()) ? dczfPrj.getPrjName() : dczfPrj.getAddress();
                tbbh = StringUtil.getString(tbbh, "");
            } else {
                // Unlike the overload without config, the default case labels with the project
                // name, not the number.
                tbbh = prj.getPrjName();
            }
        } else {
            tbbh = gallery.getTbbh();
        }
        testText.setText(tbbh);
        textDatasource.add(testText);
    }

    /**
     * Labels a config-task row at its centre under the same isBz rule. f_tbbh is preferred over
     * f_tbmc, and nothing is added when both are empty.
     */
    private void addTextOverlayConfigTuban(TaskLayerConfig config, ConfigTaskTuban tuban, GeoPoint centerPoint, LocalVectorDataSource textDatasource) {
        if (config != null && config.getIsBz() != 0 && config.getIsBz() != 1001) {
            return;
        }

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();

        textStyleBuilder.setStrokeColor(new Color(0xff01fdfd));
        textStyleBuilder.setColor(new Color(0xff01fdfd));

        if (MainActivity.launchCount > 350) {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10f));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }


        // Only this method's parameter is reassigned. transform passes the original centre on to
        // addLineOverlay, which does its own shift.
        if (mApp.is_gcj02) {
            centerPoint = GCJ02Util.gps84ToGcj02Geo(centerPoint);
        }
        MapPos mappos = PubDef.getPosOnMapFromGeoPoint(mapView.getOptions().getBaseProjection(), centerPoint);
        Text testText = new Text(mappos, textStyleBuilder.buildStyle(), "hh_yk");
        testText.autoNotifyElementChanged(false);

        String tbmc = null;
        String tbbh = null;
        List<TaskField> fieldValues = tuban.getTaskFields();
        if (CollectionUtil.isNotEmpty(fieldValues)) {
            for (TaskField field : fieldValues) {
                if (field.f_fieldname.equals("f_tbmc")) {
                    tbmc = (String) field.getValue();
                } else if (field.f_fieldname.equals("f_tbbh")) {
                    tbbh = (String) field.getValue();
                }
            }
        }

        String labelStr;
        if (!TextUtils.isEmpty(tbbh)) {
            labelStr = tbbh;
        } else {
            labelStr = tbmc;
        }

        // Unlike the gallery labels, an empty label text means no Text element is added at all.
        if (!TextUtils.isEmpty(labelStr)) {
            testText.setText(labelStr);
            textDatasource.add(testText);
        }
    }

    /**
     * Codes 1001 to 1005 pick five hues, and fillMode picks the top byte: 1003 gives 0xc8, 1002
     * gives 0x00, and 1001 defers to the line colors with 0xff. Example: color 1002 in mode 1003
     * returns 0xc8fb7512. An unknown mode, or an unknown color in modes 1002 and 1003, returns
     * 0xff0000; in mode 1001 an unknown color returns 0xffff0000.
     */
    private int getFillColorByConfigColor(int color, int fillMode) {
        if (fillMode == 1003) {
            if (color == 1001) {
                return 0xc8429afe;
            } else if (color == 1002) {
                return 0xc8fb7512;
            } else if (color == 1003) {
                return 0xc80ccae7;
            } else if (color == 1004) {
                return 0xc8d960f3;
            } else if (color == 1005) {
                return 0xc8fff100;
            }
        } else if (fillMode == 1002) {
            if (color == 1001) {
                return 0x429afe;
            } else if (color == 1002) {
                return 0xfb7512;
            } else if (color == 1003) {
                return 0x0ccae7;
            } else if (color == 1004) {
                return 0xd960f3;
            } else if (color == 1005) {
                return 0xfff100;
            }
        } else if (fillMode == 1001) {
            return getLineColorByConfigColor(color);
        }
        return 0xff0000; //默认：红色
    }

    /**
     * The same five codes with a 0xff top byte; any other code returns 0xffff0000.
     */
    private int getLineColorByConfigColor(int color) {
        if (color == 1001) {
            return 0xff429afe;
        } else if (color == 1002) {
            return 0xfffb7512;
        } else if (color == 1003) {
            return 0xff0ccae7;
        } else if (color == 1004) {
            return 0xffd960f3;
        } else if (color == 1005) {
            return 0xfffff100;
        }
        return 0xffff0000; //默认：红色
    }

    public void zoomMap(List<TaskLayerBean> beans) {
        if (mapView == null) {
            return;
        }

        mapView.getZoom();
    }

    /**
     * The listeners below call only the no-argument onClick; the clicked ids reach the caller
     * through the shared clickedBeans list, not as arguments.
     */
    public interface onTbClickListener {
        public void onClick(String bizId, String prjId, String galleryId); //点击任务瓦片时

        public void onClick(); //点击任务瓦片时
    }

    /**
     * A non-static inner class, so each instance holds this LayerTaskUtil besides the shared list
     * and listener.
     */
    private class GalleryClickListener extends VectorElementEventListener {
        List<TaskLayerJsonBean> clickedBeans;
        LayerTaskUtil.onTbClickListener listener;

        public GalleryClickListener(List<TaskLayerJsonBean> clickedBeans, LayerTaskUtil.onTbClickListener listener) {
            this.clickedBeans = clickedBeans;
            this.listener = listener;
        }

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Every polygon built by this class carries this key. If the stored string is null, a
            // null entry is added to clickedBeans.
            Variant variant = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY");
            String temp = variant.getString();
            TaskLayerJsonBean taskLayerJsonBean = null;
            if (temp != null) {
                taskLayerJsonBean = JSON.parseObject(temp, TaskLayerJsonBean.class);
            }
            // This class never clears clickedBeans, so entries pile up across clicks until the
            // list's owner empties it.
            clickedBeans.add(taskLayerJsonBean);
            //若不是框选，则非最后一个元素时返回false；若是框选，则不需要关心这个返回结果
            if (!vectorElementClickInfo.haveMoreSelected()) {
                Observable.just(1).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) throws Exception {
                        if (listener != null && CollectionUtil.isNotEmpty(clickedBeans)) {
                            listener.onClick();
                        }
                    }
                });
            }
            // Example: three polygons under one tap give returns of false, false, true, leaving
            // three entries in clickedBeans and making one onClick call.
            return !vectorElementClickInfo.haveMoreSelected();
        }
    }

    /**
     * Handles clicks exactly like GalleryClickListener; the parsed keys differ only in carrying
     * CONFIG_TASK_PRJID as prjId.
     */
    private class ConfigTubanClickListener extends VectorElementEventListener {
        List<TaskLayerJsonBean> clickedBeans;
        LayerTaskUtil.onTbClickListener listener;

        public ConfigTubanClickListener(List<TaskLayerJsonBean> clickedBeans, LayerTaskUtil.onTbClickListener listener) {
            this.clickedBeans = clickedBeans;
            this.listener = listener;
        }

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            Variant variant = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY");
            String temp = variant.getString();
            TaskLayerJsonBean taskLayerJsonBean = null;
            if (temp != null) {
                taskLayerJsonBean = JSON.parseObject(temp, TaskLayerJsonBean.class);
            }
            clickedBeans.add(taskLayerJsonBean);
            //若不是框选，则非最后一个元素时返回false；若是框选，则不需要关心这个返回结果
            if (!vectorElementClickInfo.haveMoreSelected()) {
                Observable.just(1).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) throws Exception {
                        // The emptiness check runs on the main thread when the callback is
                        // delivered, so it sees the list as it stands at that time.
                        if (listener != null && CollectionUtil.isNotEmpty(clickedBeans)) {
                            listener.onClick();
                        }
                    }
                });
            }
            return !vectorElementClickInfo.haveMoreSelected();
        }
    }

    /**
     * The key stored as JSON in each polygon's metadata and parsed back on click. fastjson writes
     * and reads it through these getters and setters, so renaming them changes the JSON field
     * names.
     */
    public static class TaskLayerJsonBean {
        private String bizId;
        private String prjId;
        private String galleryId;
        /**
         * Never set in this class, so every key written here carries 0.
         */
        private int type;

        public String getBizId() {
            return bizId;
        }

        public String getGalleryId() {
            return galleryId;
        }

        public String getPrjId() {
            return prjId;
        }

        public int getType() {
            return type;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public void setGalleryId(String galleryId) {
            this.galleryId = galleryId;
        }

        public void setPrjId(String prjId) {
            this.prjId = prjId;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
