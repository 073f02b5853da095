/*
 * Shows patrol track points stored on the device as a vector layer on the shared map, and keeps
 * adding newer points while the layer is open. startTrack is the entry point. It parses the time
 * range and shows the view so the title text exists. It then builds the styles and layer in
 * initLayer, draws the whole range once and starts a 3 second poll. Each poll reads from lastStamp
 * to endStamp, and lastPoint lets new segments join the line already drawn. destroyLayout disposes
 * the poll and removes the layer and view, and backBtnClick calls it before returning the map to
 * its default state.
 */
package app.configtask.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.patrol.bean.TrackPointEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import app.trackdb.TrackDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 *  轨迹图层
 */

public class PatrolTrackLayer extends BaseLayout {

    /**
     * Inflated lazily by initUI, and set back to null by destroyLayout, so the next addLayout
     * inflates a fresh view.
     */
    private ViewGroup rootView;
    private LinearLayout backButton;
    private TextView titleText;
    private MapView mapView;
    private Projection projection;
    private LineStyle lineStyle;
    private PointStyle pointStyle;
    private LocalVectorDataSource dataSource;
    private VectorLayer trackLayer;

    /**
     * Holds the polling subscription. It is created anew on each startTrack and disposed in
     * destroyLayout.
     */
    private CompositeDisposable disposable;

    private long startStamp;
    private long endStamp;
    /**
     * Creation time of the last point drawn, and that point itself. The poll queries from
     * lastStamp and drops anything not newer than lastPoint.
     */
    private long lastStamp;
    private TrackPointEntity lastPoint;
    /**
     * Passed to every database range query and reused across calls.
     */
    private StringBuffer buffer = new StringBuffer();

    public PatrolTrackLayer(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
    }

    @Override
    protected void addLayout() {
        // The view is added full-size to the container only when it is not attached yet, inflating
        // it first if needed; if it is already attached it is just made visible again.
        if(!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if(rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mUiContainer.addView(rootView, mLayoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("InflateParams")
    private void initUI() {

        rootView = (ViewGroup)mInflater.inflate(R.layout.layout_view_track, null);

        backButton = rootView.findViewById(R.id.title_back);
        titleText = rootView.findViewById(R.id.title_tv);
        titleText.setText("巡查轨迹");

        initClick();

    }

    private void initClick(){
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                backBtnClick();
            }

        });
    }

    @Override
    public void hiddenLayout() {
        if(rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && (rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        //设置显示的导航栏，其余都隐藏
        ((MainActivity)mContext).setLayoutVisibility(false, false, false, false,
                true, false, true, false, false, false);

        //设置定位区域按钮隐藏
        ((MainActivity)mContext).hideLocAreaButton();
        //聊天机器人按钮隐藏
        ((MainActivity)mContext).hideSobotButton();
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void showLayoutFromStack() {
        // Same setup as showLayout, but without calling super.showLayout and with the fifth
        // visibility flag set to false.
        addLayout();

        //设置显示的导航栏，其余都隐藏
        ((MainActivity)mContext).setLayoutVisibility(false, false, false, false,
                false, false, true, false, false, false);

        //设置定位区域按钮隐藏
        ((MainActivity)mContext).hideLocAreaButton();
        //聊天机器人按钮隐藏
        ((MainActivity)mContext).hideSobotButton();
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void backBtnClick() {
        // The view and layer are torn down before the activity restores its default layout and map
        // state.
        destroyLayout();
        ((MainActivity)mContext).showDefaultLayout();
        ((MainActivity)mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // The poll is stopped first so that no later tick draws into the data source that is
        // cleared below.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }


        // mapView is only set by initLayer together with trackLayer, so the layer is removed
        // through it before both are cleared.
        if(trackLayer != null) {
            mapView.getLayers().remove(trackLayer);
            trackLayer = null;
            dataSource = null;
            mapView = null;
        }

        if(rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    public void startTrack(String startTimeString, String endTimeString){
        try {
            // A ParseException resets both stamps to 0, and the track still opens with that range.
            startStamp = TimeUtil.dateToStamp(startTimeString);
            endStamp = TimeUtil.dateToStamp(endTimeString);
        }catch (ParseException e) {
            e.printStackTrace();
            startStamp = 0;
            endStamp = 0;
        }
        // Resets the polling cursor so the first load covers the whole range and no earlier point
        // is joined to the new track.
        lastStamp = startStamp;
        lastPoint = null;
        // showLayout must run before the title is set, because it is the path by which initUI
        // creates titleText.
        showLayout();

        disposable = new CompositeDisposable();

        // Only the part before the first space of each time string is kept. "A 08:00" and "A
        // 18:00" give A巡查轨迹, while "A 08:00" and "B 08:00" give A至B巡查轨迹. A string of only spaces
        // splits into no parts and leaves the default title.
        String[] startStrs = startTimeString.split(" ");
        String[] endStrs = endTimeString.split(" ");
        String rstStr = "";
        if(startStrs.length > 0 && endStrs.length > 0){
            if(startStrs[0].equals(endStrs[0])){
                rstStr = startStrs[0] + "巡查轨迹";
            }else{
                rstStr = startStrs[0] + "至" + endStrs[0] + "巡查轨迹";
            }
            titleText.setText(rstStr);
        }

        // The layer must exist before the first load adds elements to dataSource. Polling starts
        // only after that load has set lastStamp and lastPoint.
        initLayer();
        loadTrackPoints(startStamp, endStamp, true);

        refreshData();
    }

    private void initLayer(){
        // Uses the activity's map view and projection, and builds one line style and one point
        // style that every element of the track shares.
        mapView = ((MainActivity) mContext).getMapView();
        projection = ((MainActivity) mContext).getBaseProjection2();

        LineStyleBuilder styleBuilder = new LineStyleBuilder();
        styleBuilder.setWidth(3);
        styleBuilder.setColor(new Color(0xff2f86fa));
        lineStyle = styleBuilder.buildStyle();

        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xff2f86fa));
        pointStyleBuilder.setSize(3);
        pointStyle = pointStyleBuilder.buildStyle();

        // A new data source and layer are made on each call and added to the map; destroyLayout
        // removes them.
        dataSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        trackLayer = new VectorLayer(dataSource);
        mapView.getLayers().add(trackLayer);
    }

    /**
     * Reads the points between start and end from the local track database and draws them. With
     * isFirst it also gathers every drawn position so the map can be fitted to them, or shows a
     * message when nothing is drawn. Later calls only append.
     */
    private void loadTrackPoints(long start, long end, boolean isFirst) {
        List<TrackPointEntity> resultList = new ArrayList<>();
        List<MapPos> mapPoss = new ArrayList<>();
        if (TrackDatabase.getInstance() != null) {
            boolean ret = TrackDatabase.getInstance().getTrackPointsInRange(resultList, start, end, buffer);
            Log.i("PatrolTrackService", "getData: " + resultList.size());
            // Later polls keep only points newer than the last drawn one, and join them to it.
            if (ret && !isFirst && lastPoint != null) {
                // Iterates backwards so that removing an element does not shift the indices still
                // to be checked.
                for (int i = resultList.size() - 1; i >= 0; i--) {
                    if (resultList.get(i).getCreatetime() <= lastPoint.getCreatetime()) {
                        resultList.remove(i);
                    }
                }
                // Example: lastPoint is in batch 7 at time 100, and the new points are at 100, 103
                // and 106 in batch 7. The filter leaves 103 and 106, then lastPoint is put in
                // front. That gives two segments, 100 to 103 and 103 to 106, joined to the drawn
                // line. Batches are compared as strings.
                if (CollectionUtil.isNotEmpty(resultList) && String.valueOf(resultList.get(0).getBatch()).equals(String.valueOf(lastPoint.getBatch()))) {
                    resultList.add(0, lastPoint);
                }
            }

                if (ret && CollectionUtil.isNotEmpty(resultList)) {


                    // The last element is taken as the newest and becomes the cursor for the next
                    // poll.
                    lastStamp = resultList.get(resultList.size()-1).getCreatetime();
                    lastPoint = resultList.get(resultList.size()-1);

                    Map<String, List<MapPos>> hashMap = new HashMap<>();
                    // Groups positions by batch, keeping each batch's points in list order, so
                    // points of different batches are never joined by a line.
                    for(TrackPointEntity entity : resultList) {
                        MapPos mapPos = new MapPos(entity.getLon(), entity.getLat()) ;
                        //将获取到的坐标按照batchId进行分组
                        List<MapPos> mapPosList = hashMap.get(String.valueOf(entity.getBatch()));
                        if(mapPosList == null){
                            mapPosList = new ArrayList<MapPos>();
                            mapPosList.add(mapPos);
                            hashMap.put(String.valueOf(entity.getBatch()), mapPosList);
                        }else {
                            mapPosList.add(mapPos);
                        }
                    }
                    Log.i("PatrolTrackService", "hashMap: " + hashMap.size());

                    Set<Map.Entry<String, List<MapPos>>> set = hashMap.entrySet();  //通过entrySet()方法把Map中每一个键值对也就是每一个Entry对象都存到Set中
                    for(Map.Entry<String, List<MapPos>> entry : set) {
                        List<MapPos> mapPosList = entry.getValue();
                        Log.i("PatrolTrackService", "mapPoss: " + (mapPosList != null? mapPosList.size() : 0));

                        if(mapPosList != null){
                            // A batch with one point becomes a single dot. A batch of n points
                            // becomes n-1 two-point segments between consecutive positions.
                            if(mapPosList.size() == 1){
                                MapPos geom = mapPosList.get(0);
                                Point point = MapUtil.getPoint(projection, geom, pointStyle);

                                dataSource.add(point);

                            } else if(mapPosList.size() > 1){
                                for(int i = 0; i  < mapPosList.size() - 1; i ++){
                                    MapPos startPos = mapPosList.get(i);
                                    MapPos endPos = mapPosList.get(i + 1);
                                    VectorElement element = MapUtil.getLine(projection, startPos, endPos, lineStyle);
                                    // Segments follow the terrain only when the activity's map
                                    // type is 3.
                                    element.attachTerrain(((MainActivity) mContext).getMapType() == 3);
                                    dataSource.add(element);
                                }
                            }
                        }

                        // Positions are collected only on the first load, for zoomToBound.
                        if(isFirst && CollectionUtil.isNotEmpty(mapPosList)){
                            mapPoss.addAll(mapPosList);
                        }
                    }
                }
        }
        // On the first load, a missing database, a failed query or an empty result ends in the
        // message instead of a zoom.
        if(isFirst) {
            if (mapPoss.size() > 0) {
                zoomToBound(mapPoss);
            } else {
                ToastUtil.showMsgInCenterLong(mContext, "该手机本地不存在巡查轨迹记录，请在web端查看轨迹详情！");
            }
        }
    }

    private void refreshData(){
        // Emits every 3000 ms and runs each load on the main thread, querying from the moving
        // lastStamp up to the fixed endStamp.
        disposable.add(Observable.interval(3 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        loadTrackPoints(lastStamp, endStamp, false);
                    }
                }));
    }

    /**
     * Returns on an empty list. Otherwise it converts each position with PubDef.MapPos84ToGeoPoint
     * and takes their bounds through MapUtil. It then moves the map, with zero duration, to fit
     * those bounds between the status bar and 90 dp above the screen bottom.
     */
    private void zoomToBound(List<MapPos> points80){
        if(CollectionUtil.isEmpty(points80)){
            return;
        }

        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for(int i = 0; i < points80.size(); i++){
            GeoPoint point = PubDef.MapPos84ToGeoPoint(points80.get(i));
            geoPoints.add(point);
        }
        MapBounds mapBounds = MapUtil.getMapBounds(projection, geoPoints);
        ScreenPos padding1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos padding2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(padding1, padding2);
        mapView.moveToFitBounds(mapBounds, screenBounds, false, 0f);

    }
}
