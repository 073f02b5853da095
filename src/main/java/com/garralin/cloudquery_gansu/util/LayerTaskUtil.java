/*
 * Keeps one set of map layers per task on a MapView in step with a task list. Each set holds plot
 * polygons, text labels and short marker lines, loaded from a local gallery database for ordinary
 * tasks or from a configuration database for tasks of type 2. transform compares the old layer
 * list with a new task list by name. It drops layers whose task is gone, and for each new task it
 * builds a TaskLayerBean by calling the addPolygon*, addText* and addLineOverlay helpers on that
 * bean's three data sources. Polygons carry a JSON payload under "GRALLER_KEY", which each layer's
 * click listener decodes before calling onTbClickListener. swithShowLayer then picks which of the
 * three layers an open task shows at the current zoom, and mApp.is_gcj02 chooses the coordinate
 * conversion in every helper.
 */
package com.garralin.cloudquery_gansu.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_gansu.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_gansu.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_gansu.entity.TaskLayerBean;
import com.garralin.cloudquery_gansu.entity.TaskLayerConfig;
import com.garralin.cloudquery_gansu.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.bean.TaskNameBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.i;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayerTaskUtil {


    /**
     * Application object, read only for its is_gcj02 flag, which switches the helpers between
     * plain WGS84 placement and GCJ02 conversion.
     */
    private SurveyApp mApp;
    /**
     * Context passed to the database managers, toasts and dp-to-pixel conversion; getInstance
     * compares it by reference to decide whether to rebuild the instance.
     */
    private Context mContext;
    /**
     * Map whose base projection turns every point into map coordinates and whose layer list
     * transform removes stale layers from.
     */
    private MapView mapView;

    /**
     * Casts the application context to SurveyApp, so the Context must belong to an application of
     * that class or construction throws ClassCastException.
     */
    private LayerTaskUtil(Context mContext,MapView mapView) {
        this.mContext = mContext;
        this.mapView = mapView;
        this.mApp= (SurveyApp) mContext.getApplicationContext();
    }

    /**
     * Cached instance that getInstance returns and replaces.
     */
    private static LayerTaskUtil instance;

    /**
     * A call with a different Context or MapView replaces the instance; otherwise the same
     * instance is returned.
     */
    public static LayerTaskUtil getInstance(Context mContext,MapView mapView){
        // Both checks compare Context and MapView by reference, so an equal but distinct object
        // still creates a new instance.
        if (instance==null||instance.mContext!=mContext||instance.mapView!=mapView){
            synchronized (LayerTaskUtil.class){
                if (instance==null||instance.mContext!=mContext||instance.mapView!=mapView){
                    instance=new LayerTaskUtil(mContext,mapView);
                }
            }
        }
        return instance;
    }

    /**
     * 按地图缩放级别切换已打开任务图层的显示：
     * 低于切换级别时只显示注记线，否则显示地块和注记
     * isOpen：为false时不做切换
     */
    public void swithShowLayer(List<TaskLayerBean> taskLayers,boolean isOpen){
        // A null list, a null map or isOpen == false leaves every layer's visibility as it was.
        if (null!=taskLayers&&null!=mapView&&isOpen){
            float zoom = mapView.getZoom();
            for (TaskLayerBean taskLayerBean:taskLayers){
                if (taskLayerBean.isOpen()){
                    // Example: with swithLevel 14 and zoom 12.5, only the marker-line layer is
                    // visible; at zoom 14 or above the line layer hides and polygons and labels
                    // show. Layers whose isOpen() is false are skipped.
                    if (zoom<taskLayerBean.swithLevel){
                        taskLayerBean.getLineLayer().setVisible(true);
                        taskLayerBean.getVectorLayer().setVisible(false);
                        taskLayerBean.getTextLayer().setVisible(false);
                    }else {
                        taskLayerBean.getLineLayer().setVisible(false);
                        taskLayerBean.getVectorLayer().setVisible(true);
                        taskLayerBean.getTextLayer().setVisible(true);
                    }
                }
            }
        }
    }



    /**
     * 任务列表发生变化后，地图上已经打开图层各自变化移除，去除，保留，上色，注记变化
     * @param oldTaskLayers
     * @param newTaskLayers
     */
    public boolean transform(List<TaskLayerBean> oldTaskLayers,List<TaskNameBean> newTaskLayers,onTbClickListener listener){
        // Nothing is changed when either list is null, and the method reports false.
        if (null==oldTaskLayers||null==newTaskLayers){
            return false;
        }

        // Stale entries are gathered here and removed after the loop, because removing from
        // oldTaskLayers while iterating over it would throw ConcurrentModificationException.
        List<TaskLayerBean> delTaskLayerBeans=new ArrayList<>();
        //更换旧任务集
        for (TaskLayerBean taskLayerBean:oldTaskLayers){

            boolean isHave = false;
            for (int i = 0; i < newTaskLayers.size(); i++) {
                // Matching is by exact task name only, and getTaskName() is dereferenced, so each
                // entry of newTaskLayers needs a non-null name.
                if (newTaskLayers.get(i).getTaskName().equals(taskLayerBean.getTaskLayerName())) {
                    isHave=true;
                    break;
                }
            }

            //下载过的任务不在当前新获取任务列表求内，开启显示的图层全部清除
            if (!isHave){
                // A stale task leaves the list whether or not it is open, but only an open task
                // has its text, vector and line layers removed from mapView.
                delTaskLayerBeans.add(taskLayerBean);
                if (taskLayerBean.isOpen()){
                    mapView.getLayers().remove(taskLayerBean.getTextLayer());
                    mapView.getLayers().remove(taskLayerBean.getVectorLayer());
                    mapView.getLayers().remove(taskLayerBean.getLineLayer());
                }
            }

        }
        // After this call, oldTaskLayers holds only tasks whose names also appear in
        // newTaskLayers, so the second pass can add the missing ones.
        oldTaskLayers.removeAll(delTaskLayerBeans);

        /**
         * 当前任务列表，新任务添加到旧集合中
         */
        boolean allLoaded=true;
        // allLoaded stays true unless a configuration-task query returns null. Tasks already in
        // oldTaskLayers are left untouched, so their data is not reloaded.
        for (TaskNameBean taskBean:newTaskLayers){
            boolean isHave = false;
            for (int i = 0; i < oldTaskLayers.size(); i++) {
                TaskLayerBean oldTaskLayer = oldTaskLayers.get(i);
                if (taskBean.getTaskName().equals(oldTaskLayer.getTaskLayerName())) {
                    isHave=true;
                    break;
                }
            }
            //获取任务图斑
            if (!isHave){
                TaskLayerBean newTaskLayer=new TaskLayerBean(mapView);
                // A new layer starts closed, so swithShowLayer ignores it until something marks it
                // open.
                newTaskLayer.setOpen(false);
                newTaskLayer.setTaskLayerName(taskBean.getTaskName());
                newTaskLayer.setTaskId(taskBean.getTaskId());
                newTaskLayer.setTaskType(taskBean.getTaskType());
                // Shared error buffer: the configuration, gallery and project queries for this
                // task all append messages to it, and the failure toast shows its whole contents.
                StringBuffer sb = new StringBuffer();
                //查询任务专业化配置信息
                TaskLayerConfig config=new TaskLayerConfig();
                config.setTaskId(newTaskLayer.getTaskId());
                // Fills the config object passed in, looked up by the task id set on the line
                // above.
                GalleryDbManager.getInstance(mContext).queryTaskLayerConfig(config, sb);
                newTaskLayer.setConfig(config);
                //从本地任务包获取数据进行使用
                if (newTaskLayer.getTaskType()!=2){
                    // Ordinary tasks: plots come from the gallery database as Gallery rows, and
                    // each row is drawn with its project record from getTaskPrj.
                    List<Gallery> addList = new ArrayList<>();
                    TaskBiz taskBiz = new TaskBiz();
                    taskBiz.setId(newTaskLayer.getTaskId());
                    taskBiz.setType(newTaskLayer.getTaskType());
                    // On failure, the rows already collected are still drawn, and the messages in
                    // sb are shown in a toast.
                    boolean res = GalleryDbManager.getInstance(mContext).queryGalleries(taskBiz, 9, addList, sb);
                    // The toast is built in a Consumer that goes through
                    // RxJavaUtil.transformerToMain(), because Toast needs the main thread.
                    if (!res){
                        i.a(Integer.valueOf(1))
                                .a(RxJavaUtil.transformerToMain())
                                .b(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) {
                                        Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }


                    if (addList != null){
                        LocalVectorDataSource bzDS = newTaskLayer.getDataSource();
                        LocalVectorDataSource lineDS = newTaskLayer.getLineDatasource();
                        LocalVectorDataSource tbTextDS = newTaskLayer.getTextDatasource();

                        // Each gallery adds its polygon or polygons first; the label and marker
                        // line are added only when a center point can be computed.
                        for (int i = 0; i < addList.size(); i++) {

                            Gallery galleryInfo=addList.get(i);
                            TaskPrj prjstr = GalleryDbManager.getInstance(mContext).getTaskPrj(newTaskLayer.getTaskId(), galleryInfo.getPrjid(), sb);
                            addPolygonByGallery(newTaskLayer.getConfig(), prjstr, galleryInfo, bzDS);
                            GeoPoint centerPoint = MapUtil.getCenterPoint(galleryInfo);
                            if (centerPoint!=null){
                                // The center is stored on the gallery before addTextOverlay runs,
                                // because that method reads the position back through
                                // getTaskCenterPoint().
                                galleryInfo.setTaskCenterPoint(centerPoint);
                                addTextOverlay(newTaskLayer.getConfig(),prjstr,galleryInfo,tbTextDS);
                                addLineOverlay(newTaskLayer.getConfig(),centerPoint,lineDS);

                            }
                        }
                    }
                    newTaskLayer.setTaskGallerys(addList);
                    // In this branch the new layer is added even when no gallery rows were found,
                    // unlike the configuration branch.
                    oldTaskLayers.add(newTaskLayer);
                    // Polygon clicks are decoded from the JSON that addPolygonByGallery stored
                    // under "GRALLER_KEY", so every clickable polygon needs that metadata.
                    newTaskLayer.getVectorLayer().setVectorElementEventListener(new VectorElementEventListener(){
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            //标注单机事件主要监听回调
                            String data = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                            // A null payload leaves the bean null, and then the listener is not
                            // called.
                            TaskLayerJsonBean taskLayerJsonBean = null;
                            if (data!=null){
                                taskLayerJsonBean=JSONObject.parseObject(data,TaskLayerJsonBean.class);
                            }
                            final TaskLayerJsonBean finalTaskLayerJsonBean = taskLayerJsonBean;
                            // The listener call goes through RxJavaUtil.transformerToMain(), as in
                            // the toast above, so onClick runs on the main thread and not on the
                            // map's event thread.
                            i.a(Integer.valueOf(1))
                                    .a(RxJavaUtil.transformerToMain())
                                    .b(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) {
                                            //在主线程回调点击的图斑信息
                                            if (listener!=null&& finalTaskLayerJsonBean !=null){
                                                listener.onClick(finalTaskLayerJsonBean.getBizId(), finalTaskLayerJsonBean.getPrjId(), finalTaskLayerJsonBean.getGalleryId());
                                            }
                                        }
                                    });

                            // The click result comes from the parent implementation, so whether
                            // the event is consumed does not depend on the listener.
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }


                    });

                    //注记图层不响应点击
                    newTaskLayer.getTextLayer().setVectorElementEventListener(new VectorElementEventListener(){
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            // Label clicks do nothing and return false.
                            return false;
                        }
                    });

                }else {
                    //配置任务：从本地配置库读取图斑
                    LownerConfigInfo lownerConfigInfo=AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(newTaskLayer.getTaskId());
                    // Configuration tasks: the task's local database path leads to a map from
                    // ConfigTaskInfo table descriptions to their field lists.
                    Map configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(lownerConfigInfo.locaDbpath);
                    String sql="";
                    ConfigTaskInfo ctask=null;
                    //取最后一个配置表
                    for (Object taskInfo:configInfos.keySet()){
                        // The loop keeps only the key seen last, so which table is read depends on
                        // the iteration order of the returned Map.
                        ctask=(ConfigTaskInfo) taskInfo;
                    }
                    // The manager is built for the chosen table, using that table's field list as
                    // the value stored under its key.
                    ConfigTaskDataManager manager = new ConfigTaskDataManager(mContext,lownerConfigInfo.locaDbpath,ctask.f_tablename,(List) configInfos.get(ctask));
                    // Every row of the table is selected, and each row becomes a ConfigTaskTuban
                    // whose TaskField list carries the geometry and name columns.
                    sql="select * from "+ctask.f_tablename;
                    List<ConfigTaskTuban> addList = manager.selectDatas(sql, sb);


                    // A null result makes the transform return false. For a null or empty list
                    // the new layer is not added to oldTaskLayers, and the remaining tasks go on.
                    if (addList==null){
                        allLoaded=false;
                        continue;
                    }else if (CollectionUtil.isEmpty(addList)){
                        continue;
                    }
                    LocalVectorDataSource bzDS = newTaskLayer.getDataSource();
                    LocalVectorDataSource lineDS = newTaskLayer.getLineDatasource();
                    LocalVectorDataSource tbTextDS = newTaskLayer.getTextDatasource();
                    for (int i = 0; i <addList.size() ; i++) {
                        ConfigTaskTuban configTuban = addList.get(i);
                        // Unlike the gallery path, the center point here is passed straight to the
                        // helpers and is not stored on the row.
                        addPolygonByConfigTuban(newTaskLayer.getConfig(),newTaskLayer.getTaskId(),configTuban,bzDS);
                        GeoPoint centerPoint = MapUtil.getCenterPoint(configTuban);
                        if (centerPoint!=null){
                            addTextOverlayConfigTuban(newTaskLayer.getConfig(),configTuban,centerPoint,tbTextDS);
                            addLineOverlay(newTaskLayer.getConfig(),centerPoint,lineDS);
                        }

                    }


                    // The layer is added only when at least one row came back, because null and
                    // empty results continue the loop above.
                    newTaskLayer.setTuben(addList);
                    oldTaskLayers.add(newTaskLayer);
                    // Same decoding as the gallery listener, but the payload written by
                    // addPolygonByConfigTuban holds the task id as bizId and CONFIG_TASK_PRJID as
                    // prjId.
                    newTaskLayer.getVectorLayer().setVectorElementEventListener(new VectorElementEventListener(){
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            //标注单机事件主要监听回调
                            String data = vectorElementClickInfo.getVectorElement().getMetaDataElement("GRALLER_KEY").getString();
                            TaskLayerJsonBean taskLayerJsonBean = null;
                            if (data!=null){
                                taskLayerJsonBean=JSONObject.parseObject(data,TaskLayerJsonBean.class);
                            }
                            final TaskLayerJsonBean finalTaskLayerJsonBean = taskLayerJsonBean;
                            i.a(Integer.valueOf(1))
                                    .a(RxJavaUtil.transformerToMain())
                                    .b(new Consumer<Integer>() {
                                        @Override
                                        public void accept(Integer integer) {
                                            //在主线程回调点击的图斑信息
                                            if (listener!=null&& finalTaskLayerJsonBean !=null){
                                                listener.onClick(finalTaskLayerJsonBean.getBizId(), finalTaskLayerJsonBean.getPrjId(), finalTaskLayerJsonBean.getGalleryId());
                                            }
                                        }
                                    });

                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }


                    });

                    //注记图层不响应点击
                    newTaskLayer.getTextLayer().setVectorElementEventListener(new VectorElementEventListener(){
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            return false;
                        }
                    });

                }

            }
        }
        // true means every configuration query returned a list, even an empty one; a gallery query
        // failure does not change the result.
        return allLoaded;
    }

    /**
     * 读取当前地图缩放级别
     * @param taskLayers
     */
    public void zoomMap(List<TaskLayerBean> taskLayers){
        if (mapView != null) {
            mapView.getZoom();
        }
    }


    /**
     * Written as prjId into the click payload of configuration-task polygons, so a click handler
     * can tell them apart from gallery plots, whose prjId is the project id.
     */
    public final static String CONFIG_TASK_PRJID="config_task";
    /**
     * 配置任務圖斑注記創建
     * @param config
     * @param geoPoint
     * @param linevector
     */
    private void addLineOverlay(TaskLayerConfig config, GeoPoint geoPoint, LocalVectorDataSource linevector) {
        // Opaque red is used when there is no config; otherwise getLineColorByConfigColor maps the
        // config color code.
        int lColor= 0xffff0000;
        if (config!=null){
            lColor= getLineColorByConfigColor(config.getColor());
        }
        // The conversion comes first, so both ends of the line are offset from the GCJ02 position
        // and then projected with fromWgs84.
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }
        ArrayList<GeoPoint> lineVectors=new ArrayList<>();
        lineVectors.add(geoPoint);
        // The end point is 400 E6 units (0.0004 degrees) of longitude east of the center, at the
        // same latitude, which gives a short horizontal stroke.
        lineVectors.add(new GeoPoint(geoPoint.getLatitudeE6(),geoPoint.getLongitudeE6()+400));
        MapPosVector mapelemnet=new MapPosVector();
        for (int i = 0; i < lineVectors.size(); i++) {
            //从中心点向东画一段短线
            mapelemnet.add(mapView.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos84(lineVectors.get(i))));
        }
        LineStyleBuilder styleBuilder = new LineStyleBuilder();
        styleBuilder.setWidth(6);//线宽
        styleBuilder.setColor(new Color(lColor));
        // A two-point line of width 6 in the chosen color, added to the line data source that
        // swithShowLayer shows when zoomed out.
        Line mapGeminiLine = new Line(mapelemnet,styleBuilder.buildStyle());
        mapGeminiLine.autoNotifyElementChanged(false);
        linevector.add(mapGeminiLine);
    }

    /**
     * 地块要素注记专业化
     * @param config
     * @param tbTextvector
     * @param coloum
     */
    private void addTextOverlay(TaskLayerConfig config, TaskPrj prjstr, Gallery coloum, LocalVectorDataSource tbTextvector) {
        // A label is drawn only when there is no config or its isBz value is 0 or 1001; any other
        // value adds nothing.
        if (config==null||(config.getIsBz()==0 || config.getIsBz() ==1001)) {
            TextStyleBuilder  textStyleBuilder = new TextStyleBuilder();
            textStyleBuilder.setStrokeColor(new Color(0xFF01FDFD));
            textStyleBuilder.setColor(new Color(0xFF01FDFD));
            // Example: a 480 dpi screen takes the first branch (6 dp font, 0.2 dp stroke); a 320
            // dpi screen gets 10 dp and 0.6 dp.
            if(MainActivity.densityDpi > 350){
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
            }else{
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
            }

            // The center point must already be set on the gallery. In GCJ02 mode it is converted
            // first, and the result is still passed through fromWgs84.
            MapPos pos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(coloum.getTaskCenterPoint())
                    : PubDef.GeoPointToMapPos84(coloum.getTaskCenterPoint());
            Text gemoText = new Text(mapView.getOptions().getBaseProjection().fromWgs84(pos), textStyleBuilder.buildStyle(),"hh_yk");
            gemoText.autoNotifyElementChanged(false);
            // Label text choice: bizId "5" shows the code, "6" shows the project name or, if that
            // is empty, the address, and any other bizId shows the project name. Without a project
            // or bizId, the gallery's tbbh is shown.
            if ((prjstr != null) && (prjstr.getBizId() != null)) {
                if ("5".equals(prjstr.getBizId())) {
                    // The cast requires a project with bizId "5" to be a TaskXfjbPrj, and one with
                    // "6" to be a TaskDczfPrj, or a ClassCastException is thrown.
                    TaskXfjbPrj taskXfjbPrj=(TaskXfjbPrj)prjstr;
                    gemoText.setText(taskXfjbPrj.getCode());
                } else {
                    if ("6".equals(prjstr.getBizId())) {
                        TaskDczfPrj taskXfjbPrj=(TaskDczfPrj)prjstr;
                        if (!TextUtils.isEmpty(taskXfjbPrj.getPrjName()))
                            gemoText.setText(StringUtil.getString(taskXfjbPrj.getPrjName(), ""));
                        else
                            gemoText.setText(StringUtil.getString(taskXfjbPrj.getAddress(), ""));
                    } else {
                        gemoText.setText(prjstr.getPrjName());
                    }
                }
            } else {
                gemoText.setText(coloum.getTbbh());
            }
            tbTextvector.add(gemoText);
        }
    }

    /**
     *任務圖斑注記創建
     * @param coloum
     * @param fillvector
     */
    private void addTextOverlay(TaskPrj prjstr, Gallery coloum,LocalVectorDataSource fillvector) {
        // Same style and text rules as the config-aware version, except that it always draws and
        // places the label at the center point without GCJ02 conversion.
        TextStyleBuilder  textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setStrokeColor(new Color(0xFF01FDFD));
        textStyleBuilder.setColor(new Color(0xFF01FDFD));
        if(MainActivity.densityDpi > 350){
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        }else{
            textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
            textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }

        Text gemoText = new Text(mapView.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos84(coloum.getTaskCenterPoint())), textStyleBuilder.buildStyle(),"hh_yk");
        gemoText.autoNotifyElementChanged(false);
        if ((prjstr != null) && (prjstr.getBizId() != null)) {
            if ("5".equals(prjstr.getBizId())) {
                TaskXfjbPrj taskXfjbPrj=(TaskXfjbPrj)prjstr;
                gemoText.setText(taskXfjbPrj.getCode());
            } else {
                if ("6".equals(prjstr.getBizId())) {
                    TaskDczfPrj taskXfjbPrj=(TaskDczfPrj)prjstr;
                    if (!TextUtils.isEmpty(taskXfjbPrj.getPrjName()))
                        gemoText.setText(StringUtil.getString(taskXfjbPrj.getPrjName(), ""));
                    else
                        gemoText.setText(StringUtil.getString(taskXfjbPrj.getAddress(), ""));
                } else {
                    // Here the fallback text is the project number, not the project name.
                    gemoText.setText(prjstr.getPrjNum());
                }
            }
        } else {
            gemoText.setText(coloum.getTbbh());
        }
        fillvector.add(gemoText);
    }

    /**
     * 注记線创建
     * @param gelecoloum
     * @param linevector
     */
    private void addLineOverlay(GeoPoint gelecoloum, LocalVectorDataSource linevector) {
        // Builds the same eastward 400 E6 stroke as the config-aware version, always in opaque red
        // and without coordinate conversion.
        ArrayList<GeoPoint> lineVectors=new ArrayList<>();
        lineVectors.add(gelecoloum);
        lineVectors.add(new GeoPoint(gelecoloum.getLatitudeE6(),gelecoloum.getLongitudeE6()+400));
        MapPosVector mapelemnet=new MapPosVector();
        for (int i = 0; i < lineVectors.size(); i++) {
            //从中心点向东画一段短线
            mapelemnet.add(mapView.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos84(lineVectors.get(i))));
        }
        LineStyleBuilder styleBuilder = new LineStyleBuilder();
        styleBuilder.setWidth(6);//线宽
        styleBuilder.setColor(new Color(0xffff0000));
        Line mapGeminiLine = new Line(mapelemnet,styleBuilder.buildStyle());
        mapGeminiLine.autoNotifyElementChanged(false);
        linevector.add(mapGeminiLine);
    }


    /**
     * 圖斑要素專業化加載
     * @param config
     * @param tb
     * @param fillvector
     */
    private void addPolygonByGallery(TaskLayerConfig config, TaskPrj prjstr, Gallery tb, LocalVectorDataSource fillvector) {
        // The default fill has alpha 0, so without a config the polygon interior is fully
        // transparent and only the red outline shows.
        int fillColor= 0x00ff0000;
        if (config!=null){
            fillColor = getFillColorByConfigColor(config.getColor(),config.getXsxg());
        }

        if (tb != null) {
            boolean is84 = false;
            String shape = "";
            if(mApp.is_gcj02){//GCJ02坐标系时优先取已转换的shape_g
                // In GCJ02 mode shape_g is preferred and marked so that it is not converted again;
                // if it is empty, shape1 and then shape are used and converted later.
                if (tb.getShapeG() != null && !tb.getShapeG().equals("")) {
                    shape = tb.getShapeG();
                    is84 = true;
                }else if(tb.getShape1() != null && !tb.getShape1().equals("")) {
                    shape = tb.getShape1();
                }else{
                    shape = tb.getShape();
                }
            }else {
                if (tb.getShape1() != null && !tb.getShape1().equals("")) {
                    shape = tb.getShape1();
                }else {
                    shape = tb.getShape();
                }
            }

            // A null or empty geometry string adds nothing, so the gallery gets no polygon but may
            // still get a label and line from the caller.
            if (shape!= null && !shape.equals("")) {
                // The stored geometry is WKT: it is converted to WKB and read back as a JTS
                // Geometry, which the map helpers split into Polygon elements.
                byte[] wkbbys = GeometryUtil.getWkbFromWkt(shape);
                WKBReader g = new WKBReader();
                Geometry geo = null;
                // A parse failure shows a toast and returns, so no polygon is added for this
                // gallery only; the caller goes on with the next one.
                try {
                    geo = g.read(wkbbys);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！"+e.toString());
                    return;
                }

                List<Polygon> sPolygons=null;
                // Three cases: GCJ02 with shape_g projects it as stored, GCJ02 without it uses the
                // GCJ02 converting helper, and plain mode projects as stored. The outline is
                // always opaque red.
                if(mApp.is_gcj02) {
                    if(is84){
                        sPolygons=MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geo, null, fillColor, 0xffff0000);
                    }else{
                        sPolygons = MapUtil.getGcj02PolygonListFromGeom(mapView.getOptions().getBaseProjection(), geo, null,  fillColor, 0xffff0000);
                    }
                }else {
                    sPolygons=MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geo, null,  fillColor, 0xffff0000);
                }
                if (sPolygons!=null&&sPolygons.size() > 0) {
                    for (Polygon polygon:sPolygons) {
                        fillvector.add(polygon);
                        // Each polygon gets its own payload. Example: bizId "5", prjId "p1" and
                        // galleryId "g1" are serialized into the JSON that the click listener
                        // parses back into TaskLayerJsonBean.
                        TaskLayerJsonBean taskLayerJsonBean=new TaskLayerJsonBean();
                        if (prjstr == null) {
                            taskLayerJsonBean.setBizId(null);
                            taskLayerJsonBean.setPrjId(null);
                        } else {
                            taskLayerJsonBean.setBizId(prjstr.getBizId());
                            taskLayerJsonBean.setPrjId(prjstr.getId());
                        }
                        taskLayerJsonBean.setGalleryId(tb.getId());
                        String jsondata = JSONObject.toJSONString(taskLayerJsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY",new Variant(jsondata));

                    }
                }
            }
        }
    }

    /**
     * Variant of the gallery polygon builder with a fixed transparent fill, shape1 before shape,
     * and no GCJ02 handling.
     */
    private void addPolygonByGallery(  TaskPrj prjstr, Gallery tb, LocalVectorDataSource fillvector) {
        int fillColor=0x00ff0000;

        if (tb != null) {
            String shape="";
            if(tb.getShape1() != null && !tb.getShape1().equals("")) {
                shape = tb.getShape1();
            }else{
                shape = tb.getShape();
            }

            if (shape!= null && !shape.equals("")) {
                byte[] wkbbys = GeometryUtil.getWkbFromWkt(shape);
                WKBReader g = new WKBReader();
                Geometry geo = null;
                try {
                    geo = g.read(wkbbys);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！"+e.toString());
                    return;
                }

                // The outline is opaque red, and the same click payload is attached to each
                // polygon as in the config-aware version.
                List<Polygon> sPolygons=MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geo, null,  fillColor, 0xffff0000);


                if (sPolygons!=null&&sPolygons.size() > 0) {

                    for (Polygon polygon:sPolygons) {
                        fillvector.add(polygon);
                        TaskLayerJsonBean taskLayerJsonBean=new TaskLayerJsonBean();
                        if (prjstr == null) {
                            taskLayerJsonBean.setBizId(null);
                            taskLayerJsonBean.setPrjId(null);
                        } else {
                            taskLayerJsonBean.setBizId(prjstr.getBizId());
                            taskLayerJsonBean.setPrjId(prjstr.getId());
                        }
                        taskLayerJsonBean.setGalleryId(tb.getId());
                        String jsondata = JSONObject.toJSONString(taskLayerJsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY",new Variant(jsondata));
                    }
                }
            }
        }
    }

    /**
     * 圖斑要素專業化加載
     * @param configTask
     * @param pselect
     * @param overlay
     */
    private void addPolygonByConfigTuban(TaskLayerConfig configTask,String taskId, ConfigTaskTuban pselect, LocalVectorDataSource overlay) {
        // The fill color follows the same rules as addPolygonByGallery: transparent by default, or
        // from the config color and xsxg.
        int fillColor= 0x00ff0000;
        if (configTask!=null){
            fillColor = getFillColorByConfigColor(configTask.getColor(),configTask.getXsxg());
        }

        if (pselect != null) {
            List<TaskField> taskFields = pselect.getTaskFields();
            String gerid=null;
            String shape=null;
            String shapeG=null;
            if (CollectionUtil.isNotEmpty(taskFields)){
                // Columns are matched by exact name. f_shape and f_shape1 both write to shape, so
                // when both are non-empty the one later in the field list wins. f_id supplies the
                // gallery id for the click payload.
                for (TaskField field:taskFields){
                    // The values are cast to String, so these columns must hold strings or null.
                    if (field.f_fieldname.equals("f_id")){
                        gerid= (String) field.getValue();
                    }else if (field.f_fieldname.equals("f_shape")){
                        if (!TextUtils.isEmpty((String) field.getValue()))
                        shape=  (String) field.getValue();
                    }else if (field.f_fieldname.equals("f_shape1")){
                        if (!TextUtils.isEmpty((String) field.getValue()))
                        shape=  (String) field.getValue();
                    }else if (field.f_fieldname.equals("f_shape_g")){
                        if (!TextUtils.isEmpty((String) field.getValue()))
                        shapeG=  (String) field.getValue();
                    }
                }
            }
            boolean is84=false;
            if(mApp.is_gcj02){//GCJ02坐标系时优先取已转换的shape_g
                // A non-empty f_shape_g replaces the plain shape only in GCJ02 mode, and it is
                // then projected without further conversion.
                if (shapeG != null && !shapeG.equals("")) {
                    shape = shapeG;
                    is84 = true;
                }
            }

            // With no usable shape column the row adds no polygon, though the caller may still add
            // a label and line.
            if (shape!= null && !shape.equals("")) {
                byte[] wkbbys = GeometryUtil.getWkbFromWkt(shape);
                WKBReader g = new WKBReader();
                Geometry geo = null;
                try {
                    geo = g.read(wkbbys);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！"+e.toString());
                    return;
                }

                List<Polygon> sPolygons=null;
                if(mApp.is_gcj02) {
                    if(is84){
                        sPolygons=MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geo, null, fillColor, 0xffff0000);
                    }else{
                        sPolygons = MapUtil.getGcj02PolygonListFromGeom(mapView.getOptions().getBaseProjection(), geo, null, fillColor, 0xffff0000);
                    }
                }else {
                    sPolygons=MapUtil.getPolygonListFromGeom(mapView.getOptions().getBaseProjection(), geo, null, fillColor, 0xffff0000);
                }

                if (sPolygons!=null&&sPolygons.size() > 0) {
                    for (Polygon polygon:sPolygons) {
                        overlay.add(polygon);
                        TaskLayerJsonBean taskLayerJsonBean=new TaskLayerJsonBean();
                        // The payload's bizId is the task id, not a business id, and prjId is the
                        // fixed CONFIG_TASK_PRJID marker.
                        taskLayerJsonBean.setBizId(taskId);
                        taskLayerJsonBean.setPrjId(CONFIG_TASK_PRJID);
                        taskLayerJsonBean.setGalleryId(gerid);
                        String jsondata = JSONObject.toJSONString(taskLayerJsonBean);
                        polygon.setMetaDataElement("GRALLER_KEY",new Variant(jsondata));
                    }
                }
            }
        }
    }

    /**
     *配置任务地块注记添加
     * @param configTask
     * @param pselect
     * @param centerPoint
     */
    private void addTextOverlayConfigTuban(TaskLayerConfig configTask, ConfigTaskTuban pselect, GeoPoint centerPoint, LocalVectorDataSource tbTextvector) {
        // The same isBz gate as addTextOverlay: the label is drawn only with no config or isBz 0
        // or 1001.
        if (configTask==null||(configTask.getIsBz()==0 || configTask.getIsBz() ==1001)) {
            TextStyleBuilder  textStyleBuilder = new TextStyleBuilder();
            textStyleBuilder.setStrokeColor(new Color(0xFF01FDFD));
            textStyleBuilder.setColor(new Color(0xFF01FDFD));
            if(MainActivity.densityDpi > 350){
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
            }else{
                textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 10));
                textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
            }
            if (mApp.is_gcj02)
                centerPoint=GCJ02Util.gps84ToGcj02Geo(centerPoint);

            Text gemoText = new Text(mapView.getOptions().getBaseProjection().fromWgs84(PubDef.GeoPointToMapPos84(centerPoint)), textStyleBuilder.buildStyle(),"hh_yk");
            gemoText.autoNotifyElementChanged(false);
            // pselect is dereferenced here, so the row must not be null. The first f_tbmc column
            // gives the label text.
            List<TaskField> taskFields = pselect.getTaskFields();
            String gerid=null;
            if (CollectionUtil.isNotEmpty(taskFields)){
                for (TaskField field:taskFields){
                    if (field.f_fieldname.equals("f_tbmc")){
                        gerid= (String) field.getValue();
                        break;
                    }
                }
            }
            // When f_tbmc is missing or empty, setText is not called, so the label keeps the
            // string passed to the Text constructor.
            if(!TextUtils.isEmpty(gerid)) {
                gemoText.setText(gerid);
            }
            tbTextvector.add(gemoText);
        }
    }

    /**
     * 返回填充顏色
     * @param color
     * @param xsxg
     * @return
     */
    private int getFillColorByConfigColor(int color,int xsxg){
        // Example: color 1002 with xsxg 1003 gives 0xc8fb7512, the same RGB as the line color but
        // with alpha 0xc8 (200 of 255), a mostly opaque fill.
        if (xsxg==1003){
            if (color==1001){
                return 0xc8429afe;
            }else if (color==1002){
                return 0xc8fb7512;
            }else if (color==1003){
                return 0xc80ccae7;
            }else if (color==1004){
                return 0xc8d960f3;
            }else if (color==1005){//黄色
                return 0xc8fff100;
            }
        }else if (xsxg==1002){
            // For xsxg 1002 the RGB values are the same but alpha is 0, so the fill is invisible
            // and only the outline shows.
            if (color==1001){
                return 0x00429afe;
            }else if (color==1002){
                return 0x00fb7512;
            }else if (color==1003){
                return 0x000ccae7;
            }else if (color==1004){
                return 0x00d960f3;
            }else if (color==1005){//黄色
                return 0x00fff100;
            }
        }else if (xsxg==1001){
            // For xsxg 1001 the fill takes the opaque line color, and an unknown color code there
            // gives opaque red, not the transparent fallback below.
            return getLineColorByConfigColor(color);
        }
        // Any other xsxg, or a color code outside 1001 to 1005 under xsxg 1003 or 1002, gives a
        // transparent fill.
        return 0x00ff0000;
    }

    /**
     * 返回线顏色
     * @param color
     * @return
     */
    private int getLineColorByConfigColor(int color){
        // Color codes 1001 to 1005 map to fixed opaque ARGB values.
        if (color==1001){
            return 0xff429afe;
        }else if (color==1002){
            return 0xfffb7512;
        }else if (color==1003){
            return 0xff0ccae7;
        }else if (color==1004){
            return 0xffd960f3;
        }else if (color==1005){//黄色
            return 0xfffff100;
        }
        // Any other code, including 0, gives opaque red, the same as the default marker-line
        // color.
        return 0xffff0000;
    }

    /**
     * Click payload stored as JSON in each polygon's "GRALLER_KEY" metadata and parsed back by the
     * layer click listeners. It is public static with getters and setters so fastjson can create
     * and fill it.
     */
    public static class TaskLayerJsonBean{
        /**
         * Business id of the project for gallery plots, or the task id for configuration-task
         * plots; null when the gallery had no project.
         */
        private String bizId;
        private String prjId;
        private String galleryId;


        public String getBizId() {
            return bizId;
        }

        public String getGalleryId() {
            return galleryId;
        }

        public String getPrjId() {
            return prjId;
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
    }

    /**
     * Called on the main thread with the decoded ids of a clicked polygon. For configuration
     * tasks, bizId is the task id and prjId equals CONFIG_TASK_PRJID.
     */
    public interface onTbClickListener{
        void  onClick(String bizId,String prjId,String galleryId);
    }


}
