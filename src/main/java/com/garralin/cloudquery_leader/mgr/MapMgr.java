/*
 * Builds the map's home screen on top of MainActivity's MapView and keeps every map-side piece it
 * owns in one place. The constructor inflates the overlay layout, adds three vector layers
 * (shapes, search markers on the interest point layer, cameras) and registers a broadcast receiver
 * that unregisterReceiver removes again. MapHelper, which owns the base layers, is created lazily
 * by initOnlineMap, so the methods that change the map type call it first. The map type, the
 * unread count and the new-task flags live in the "user" shared preferences.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GsTdtServiceBean;
import com.garralin.cloudquery_leader.app.MapHelper;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SdImgServiceBean;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garroto.vmssdk.Model.ChannelInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import app.db2.RegionDb;
import app.location2.LocationOverlay;
import app.location2.SensorOrientationListener;
import app.search.SearchTipInfo;
import garralin.tdtlibrary.util.GeoPoint;

/**
 * The map screen of MainActivity: the controls laid over the map (locating, the base map type,
 * messages and new tasks, the compass, the function menu that opens the other pages), the base
 * layers (through MapHelper) and the overlays the pages draw on the map (cloud query shapes,
 * zones, search results). The pages themselves are opened by MainActivity, told through
 * {@link OnMapMgrListener}.
 */
public class MapMgr {
    /** MainActivity opens the pages the map screen's functions lead to. */
    public interface OnMapMgrListener {
        void hideMapShowBusiness();

        void hideMapShowCloud();

        void hideMapShowInspection();

        void hideMapShowIntelligentSurvey();

        void hideMapShowPathPlan(String pathPlan);

        void hideMapShowPatrol();

        void hideMapShowPlatform();

        void hideMapShowTask(boolean isQuestion);

        void hideMapShowUser();

        /**
         * The map's watch button passes true and its own watch icon view.
         */
        void hideMapShowWatch(boolean isReal, ImageView watch);

        void onIntersetClick();

        void addNewCloudQuery(boolean isTool, int q_type, boolean checkSDcard);
    }

    /** State of the map screen when only the map shows (the other pages are closed). */
    public static final int STATE_MAP = 6;
    /** The deepest region level (towns) the map's region list goes down to. */
    static final int ZONE_LEVEL = 4;
    /** Layer of the user's interest points; task layers are put below it. */
    public static VectorLayer m_layerIntPoints;

    final MainActivity context;
    /**
     * The cast requires the application class to be SurveyApp; getMyAccount supplies the account
     * for the work area and the region list.
     */
    final SurveyApp app;
    /**
     * Error buffer shared by the RegionDb calls of the region list; only showUserZoneList clears
     * it, so errors from title taps add up until the list is opened again.
     */
    final StringBuffer strErr = new StringBuffer();
    /** The regions the region list shows (one level, under the last title). */
    final List<RegionEntity> zoneList = new ArrayList<>();
    /**
     * Replaced each time the list opens; title taps notify whichever adapter is current.
     */
    private RegionListAdapter regionAdapter;

    private final ViewGroup rootView;
    private final MapView mapView;
    private MapHelper mapHelper;
    private OnMapMgrListener listener;
    /**
     * Only STATE_MAP changes anything in setStateShow; other values are just recorded.
     */
    private int state = STATE_MAP;

    private final View titleBar;
    private final View controls;
    private final View searchBar;
    private final View bottomBar;
    private final ScrollLayout scrollLayout;
    private final ImageView locateButton;
    private final ImageView locateAreaButton;
    private final ImageView sobotButton;
    private final ImageView compass;
    private final ImageView watchIcon;
    private final TextView msgCount;
    private final View taskNew;
    private final View configTaskNew;
    private final TextView offlineTips;
    private final LinearLayout zoneTitles;
    private final TextView gridManager;

    /**
     * Holds only polygons tagged "cloud" or "zone" by addShape; removeShapes and showHighLightZone
     * cast every element to Polygon and read its tag, which depends on this.
     */
    private final LocalVectorDataSource overlaySource;
    private final VectorLayer overlayLayer;
    /**
     * Search result markers go into the source behind m_layerIntPoints, so they move with it when
     * that layer is lifted.
     */
    private final LocalVectorDataSource markerSource;
    /**
     * The camera layer is added without a field; only its source is kept, to add and clear
     * markers.
     */
    private final LocalVectorDataSource cameraSource;
    /**
     * The enlarged marker of the chosen camera, at most one; null when none.
     */
    private Marker selectCameraMarker;
    private final SensorOrientationListener sensor;
    /**
     * Never null: the setters replace null with an empty list.
     */
    private List<GsTdtServiceBean> gsTdtServiceBeans = new ArrayList<>();
    private List<SdImgServiceBean> sdImgServiceBeans = new ArrayList<>();
    /**
     * The enlarged marker of the chosen search result, at most one; null when none.
     */
    private Marker selectMarker;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // Task, task group and dczf messages raise the task flag, config messages the config
            // flag; every broadcast, matched or not, ends with the unread count being refreshed.
            if ("task.change".equals(action) || "taskgroup.change".equals(action) || "new.msg.dczf".equals(action)) {
                refreshTaskNewView2();
            } else if ("new.msg.config".equals(action)) {
                refreshConfigTaskNewView2();
            }
            refreshMsgView();
        }
    };

    public MapMgr(MainActivity activity, ViewGroup rootView) {
        this.context = activity;
        this.app = (SurveyApp) activity.getApplication();
        this.rootView = rootView;
        this.mapView = activity.getMapView();
        // Inflated without attaching and then added, so the layout's root params are generated for
        // rootView.
        View view = LayoutInflater.from(activity).inflate(R.layout.map_home_layout, rootView, false);
        rootView.addView(view);
        titleBar = view.findViewById(R.id.map_title_bar);
        controls = view.findViewById(R.id.map_controls);
        searchBar = view.findViewById(R.id.map_search_bar);
        bottomBar = view.findViewById(R.id.map_bottom_bar);
        scrollLayout = (ScrollLayout) view.findViewById(R.id.map_scroll_layout);
        // opened, the function panel shows whole; closed, only its first row
        int panelHeight = scrollLayout.getLayoutParams().height;
        // The height comes from the layout params, so the panel needs a fixed height in the layout
        // (match_parent or wrap_content would give -1 or -2). For example 400 px with 56 dp at
        // density 2 gives offsets 400 and 400 - 112 = 288.
        scrollLayout.setMaxOffset(panelHeight);
        scrollLayout.setMinOffset(panelHeight - DensityUtil.dip2px(activity, 56));
        locateButton = (ImageView) view.findViewById(R.id.map_iv_locate);
        locateAreaButton = (ImageView) view.findViewById(R.id.map_iv_locate_work_area);
        sobotButton = (ImageView) view.findViewById(R.id.map_iv_sobot);
        compass = (ImageView) view.findViewById(R.id.map_iv_compass);
        watchIcon = (ImageView) view.findViewById(R.id.map_iv_watch);
        msgCount = (TextView) view.findViewById(R.id.tv_msg_num);
        taskNew = view.findViewById(R.id.map_task_new);
        configTaskNew = view.findViewById(R.id.config_new_msg_tv);
        offlineTips = (TextView) view.findViewById(R.id.offline_tips);
        zoneTitles = (LinearLayout) view.findViewById(R.id.map_zone_titles);
        gridManager = (TextView) view.findViewById(R.id.map_grid_manager);

        Projection proj = mapView.getOptions().getBaseProjection();
        // All three sources use the map's base projection, so WGS84 positions are converted before
        // they are added, as the methods below do.
        overlaySource = new LocalVectorDataSource(proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        overlayLayer = new VectorLayer(overlaySource);
        mapView.getLayers().add(overlayLayer);
        markerSource = new LocalVectorDataSource(proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // The static field is replaced by each new MapMgr.
        m_layerIntPoints = new VectorLayer(markerSource);
        mapView.getLayers().add(m_layerIntPoints);
        cameraSource = new LocalVectorDataSource(proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        mapView.getLayers().add(new VectorLayer(cameraSource));

        sensor = new SensorOrientationListener(activity, Sensor.TYPE_ORIENTATION, new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // TYPE_ORIENTATION reports the azimuth in degrees in values[0]; rotating by its
                // negative turns the compass back, so facing east (90) rotates the icon by -90.
                compass.setRotation(-event.values[0]);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        });

        bindButtons(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("task.change");
        filter.addAction("taskgroup.change");
        filter.addAction("new.msg.dczf");
        filter.addAction("new.msg.config");
        // Not exported, so other apps cannot send to the receiver; it stays registered until
        // unregisterReceiver is called.
        ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Before MapHelper exists the map type for the tip comes from preferences.
        refreshOfflineTips();
    }

    private void bindButtons(View view) {
        view.findViewById(R.id.map_iv_task).setOnClickListener(v -> {
            // Each page button does nothing while no listener is set.
            if (listener != null) listener.hideMapShowTask(false);
        });
        view.findViewById(R.id.map_question).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowTask(true);
        });
        view.findViewById(R.id.map_business).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowBusiness();
        });
        view.findViewById(R.id.map_cloud).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowCloud();
        });
        view.findViewById(R.id.map_patrol).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowPatrol();
        });
        view.findViewById(R.id.map_inspection).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowInspection();
        });
        view.findViewById(R.id.map_quick_snap).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowIntelligentSurvey();
        });
        view.findViewById(R.id.map_path_plan).setOnClickListener(v -> {
            // The function panel's path plan starts with no plan given (null).
            if (listener != null) listener.hideMapShowPathPlan(null);
        });
        view.findViewById(R.id.map_iv_platform).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowPlatform();
        });
        view.findViewById(R.id.map_iv_user).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowUser();
        });
        view.findViewById(R.id.map_watch).setOnClickListener(v -> {
            if (listener != null) listener.hideMapShowWatch(true, watchIcon);
        });
        view.findViewById(R.id.my_interest).setOnClickListener(v -> {
            if (listener != null) listener.onIntersetClick();
        });
        view.findViewById(R.id.map_iv_layer).setOnClickListener(this::showMapTypeMenu);
        locateButton.setOnClickListener(v -> setLocate(1));
        view.findViewById(R.id.map_iv_user_zone).setOnClickListener(this::showUserZoneList);
        locateAreaButton.setOnClickListener(v -> {
            if (!locateToMyWorkArea()) {
                ToastUtil.showMsg(context, "未设置工作区域");
            }
        });
        sobotButton.setOnClickListener(v -> com.garralin.cloudquery_leader.util.SobotUtil.startSobot(context));
        view.findViewById(R.id.map_zoom_in).setOnClickListener(v -> mapView.setZoom(mapView.getZoom() + 1, 0.3f));
        view.findViewById(R.id.map_zoom_out).setOnClickListener(v -> mapView.setZoom(mapView.getZoom() - 1, 0.3f));
    }

    private void showMapTypeMenu(View anchor) {
        PopupMenu menu = new PopupMenu(context, anchor);
        // Menu item ids are the indexes into names, which are not the map type numbers: item 3
        // opens the offline map, and items 4 and 5 map to types 6 and 7.
        String[] names = { "影像", "矢量", "地形", "离线影像", "谷歌影像", "谷歌街道" };
        for (int i = 0; i < names.length; i++) {
            menu.getMenu().add(0, i, i, names[i]);
        }
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0: showOnlineMapImg(); break;
                case 1: showOnlineMapVec(); break;
                case 2: showOnlineMapTerrain(); break;
                case 3: showTdtOfflineMapImg(); break;
                case 4: showGoogleMapImg(); break;
                default: showGoogleMapStreet(); break;
            }
            return true;
        });
        menu.show();
    }

    public void setOnMapMgrListener(OnMapMgrListener listener) {
        this.listener = listener;
    }

    public MapView getMapView() {
        return mapView;
    }

    public MapHelper getMapHelper() {
        return mapHelper;
    }

    /** The compass source the location service turns; it rotates the compass on the map. */
    public SensorOrientationListener getSensor() {
        return sensor;
    }

    // ---- base map ----

    /** Creates the base layers with the map type last chosen (satellite at first). */
    public void initOnlineMap() {
        // Only the first call builds MapHelper, so the saved type (1 when none is saved) is read
        // once; the stored value must be an Integer or the cast fails.
        if (mapHelper == null) {
            int type = (Integer) SharedPrefrencesUtil.getData(context, "user", "map_type", 1);
            mapHelper = new MapHelper(app, this, mapView, type);
            mapHelper.setMapType(type);
        }
    }

    public int getCurMapType() {
        // Before the helper exists the saved type is returned, with the same default of 1.
        if (mapHelper != null) {
            return mapHelper.getMapType();
        }
        return (Integer) SharedPrefrencesUtil.getData(context, "user", "map_type", 1);
    }

    private void showMapType(int type) {
        initOnlineMap();
        mapHelper.setMapType(type);
        // For the satellite type the province service wins: with both lists filled, only the first
        // province entry is applied; other types leave the image URLs as they are.
        if (type == 1 && !gsTdtServiceBeans.isEmpty()) {
            mapHelper.setGsDataSourceUrl(gsTdtServiceBeans.get(0));
        } else if (type == 1 && !sdImgServiceBeans.isEmpty()) {
            mapHelper.setDataSourceUrl(sdImgServiceBeans.get(0).getUrl());
        }
        refreshOfflineTips();
    }

    public void showOnlineMapImg() {
        showMapType(1);
    }

    public void showOnlineMapVec() {
        showMapType(2);
    }

    public void showOnlineMapTerrain() {
        showMapType(3);
    }

    public void showGoogleMapImg() {
        showMapType(6);
    }

    public void showGoogleMapStreet() {
        showMapType(7);
    }

    public void showTdtOfflineMapImg() {
        initOnlineMap();
        // The offline map skips showMapType, so no image service URL is applied.
        mapHelper.showOffline();
        refreshOfflineTips();
    }

    /** The province's own image service, used for the satellite map when there is one. */
    public void setGsTdtServiceBeans(List<GsTdtServiceBean> beans) {
        gsTdtServiceBeans = beans == null ? new ArrayList<GsTdtServiceBean>() : beans;
        // Applied at once only when MapHelper exists, whatever type shows; otherwise the list
        // waits for the next satellite switch.
        if (mapHelper != null && !gsTdtServiceBeans.isEmpty()) {
            mapHelper.setGsDataSourceUrl(gsTdtServiceBeans.get(0));
        }
    }

    public void setSdImgServiceBeans(List<SdImgServiceBean> beans) {
        sdImgServiceBeans = beans == null ? new ArrayList<SdImgServiceBean>() : beans;
        // This service is applied only while no province service is known.
        if (mapHelper != null && gsTdtServiceBeans.isEmpty() && !sdImgServiceBeans.isEmpty()) {
            mapHelper.setDataSourceUrl(sdImgServiceBeans.get(0).getUrl());
        }
    }

    /** Tells when the map shows offline tiles only (offline map, or no network). */
    public void refreshOfflineTips() {
        // When both reasons hold, the offline-map text wins; the type is read each time from
        // MapHelper or preferences.
        boolean offline = getCurMapType() == 4 || !ConnectUtil.isNetworkConnected(context);
        offlineTips.setVisibility(offline ? View.VISIBLE : View.GONE);
        offlineTips.setText(getCurMapType() == 4 ? "当前显示离线地图" : "网络不可用，地图可能无法加载");
    }

    // ---- screen state ----

    /** Shows the map screen alone (STATE_MAP) after a page closes. */
    public void setStateShow(int state) {
        this.state = state;
        if (state == STATE_MAP) {
            rootView.setVisibility(View.VISIBLE);
            showMap(true, true, true, true, true, true, true, false, false, false);
            refreshMsgView();
        }
    }

    /** Which parts of the map screen show. */
    public void showMap(boolean titleShow, boolean mapShow, boolean mapControlShow, boolean naviButtonShow,
                        boolean searchBarShow, boolean functionViewShow, boolean bottomControlShow,
                        boolean towPanelShow, boolean extraTitleShow, boolean layerPageShow) {
        titleBar.setVisibility(titleShow ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the map laid out and measured, which fitBounds uses.
        mapView.setVisibility(mapShow ? View.VISIBLE : View.INVISIBLE);
        controls.setVisibility(mapControlShow ? View.VISIBLE : View.GONE);
        locateButton.setVisibility(naviButtonShow ? View.VISIBLE : View.GONE);
        searchBar.setVisibility(searchBarShow ? View.VISIBLE : View.GONE);
        scrollLayout.setVisibility(functionViewShow ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(bottomControlShow ? View.VISIBLE : View.GONE);
        // Either of the two title flags shows the zone title row.
        zoneTitles.setVisibility(towPanelShow || extraTitleShow ? View.VISIBLE : View.GONE);
    }

    public void setScrollLayoutToOpen() {
        scrollLayout.setToOpen();
    }

    public void setScrollLayoutToClose() {
        scrollLayout.setToClosed();
    }

    public void hideLocBtn() {
        locateButton.setVisibility(View.GONE);
    }

    public void hideLocAreaBtn() {
        locateAreaButton.setVisibility(View.GONE);
    }

    public void hideSobotBtn() {
        sobotButton.setVisibility(View.GONE);
    }

    /** The user's own marker is the location overlay: it is made when first asked for. */
    public void showMapUser() {
        initOnlineMap();
        // initOnlineMap runs first, since mapHelper is null until it does.
        mapHelper.addLocationOverlay(context);
    }

    // ---- messages and new tasks ----

    /** Shows how many messages are not read yet (kept by the message pages under "user"/"msg_unread"). */
    public void refreshMsgView() {
        // The stored value must be an Integer; 0 hides the badge and 100 shows 99+.
        int count = (Integer) SharedPrefrencesUtil.getData(context, "user", "msg_unread", 0);
        msgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        msgCount.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /** Marks the task entry when a task changed since the task list was last opened. */
    public void refreshTaskNewView2() {
        // The flag is saved before the view is refreshed, since refreshTaskNewView reads it back
        // from preferences; being stored, it survives a restart.
        SharedPrefrencesUtil.saveData(context, "user", "task_new", true);
        refreshTaskNewView();
    }

    public void refreshTaskNewView() {
        boolean isNew = (Boolean) SharedPrefrencesUtil.getData(context, "user", "task_new", false);
        taskNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    public void refreshConfigTaskNewView2() {
        SharedPrefrencesUtil.saveData(context, "user", "config_task_new", true);
        refreshConfigTaskNewView();
    }

    public void refreshConfigTaskNewView() {
        boolean isNew = (Boolean) SharedPrefrencesUtil.getData(context, "user", "config_task_new", false);
        configTaskNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    /** A task layer of the given type changed: the interest points stay above the task layers. */
    public void taskLayerReciverRefresh(String taskType) {
        // A task layer added since may sit above the interest points, so the layer is lifted
        // before the task mark is raised.
        refreshIntpointsOnMapLayer();
        refreshTaskNewView2();
    }

    /** Puts the interest point layer back on top of the layers. */
    public void refreshIntpointsOnMapLayer() {
        // Removing and adding again moves the layer to the end of the map's layer list.
        mapView.getLayers().remove(m_layerIntPoints);
        mapView.getLayers().add(m_layerIntPoints);
    }

    public void unregisterReceiver() {
        try {
            // Unregistering twice throws IllegalArgumentException, so this may be called more than
            // once.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    // ---- locating ----

    /** 1 follows the user's position (and centres on it), -1 stops following. */
    public void setLocate(int mode) {
        // The button state follows the mode even when MapHelper does not exist yet, and then no
        // centring happens; any mode other than 1 only clears the selection.
        locateButton.setSelected(mode == 1);
        if (mode == 1 && mapHelper != null) {
            LocationOverlay overlay = mapHelper.addLocationOverlay(context);
            GeoPoint point = overlay.getCurrentPoint();
            // The overlay may have no fix yet; then the user is told to wait and the map does not
            // move.
            if (point != null) {
                mapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(mapView.getOptions().getBaseProjection(), point), 0.5f);
            } else {
                ToastUtil.showMsg(context, "正在定位，请稍候");
            }
        }
    }

    /** Centres the map on the user's work area; false when the account has none. */
    public boolean locateToMyWorkArea() {
        PubDef.UserAccount account = app.getMyAccount();
        // A centre at or below 0 in either coordinate counts as unset.
        if (account == null || account.dCenterLat <= 0 || account.dCenterLon <= 0) {
            return false;
        }
        // Degrees to microdegrees, truncated by the int cast: a longitude of 103.8345678 becomes
        // 103834567; the zoom is 12.
        focusArea((int) (account.dCenterLon * 1E6), (int) (account.dCenterLat * 1E6), 12);
        return true;
    }

    /** Centres the map on a WGS84 position in microdegrees; a zoom above 0 is applied too. */
    public void focusArea(int lonE6, int latE6, int zoom) {
        // Divides back to degrees, then converts WGS84 to the base projection.
        MapPos pos = PubDef.getPosOnMapFrom84(mapView.getOptions().getBaseProjection(), new MapPos(lonE6 / 1E6, latE6 / 1E6));
        mapView.setFocusPos(pos, 0.5f);
        // A zoom of 0 or below keeps the current zoom.
        if (zoom > 0) {
            mapView.setZoom(zoom, 0.5f);
        }
    }

    // ---- overlays ----

    private Projection proj() {
        return mapView.getOptions().getBaseProjection();
    }

    /** Polygons of a WKT shape in WGS84, added to the overlay layer; the map is fitted to them. */
    private List<Polygon> addShape(String wkt, int fill, int stroke, String tag) {
        List<Polygon> polygons = new ArrayList<>();
        Geometry geometry;
        try {
            // Any exception while parsing ends in the toast and an empty list, with nothing drawn
            // and the map unmoved.
            geometry = new WKTReader().read(wkt);
        } catch (Exception e) {
            ToastUtil.showMsg(context, "图形数据有误");
            return polygons;
        }
        LineStyleBuilder line = new LineStyleBuilder();
        line.setColor(new Color(stroke));
        line.setWidth(2);
        // The colours are ARGB ints; one fill and line style serves every polygon of the shape.
        PolygonStyleBuilder style = new PolygonStyleBuilder();
        style.setColor(new Color(fill));
        style.setLineStyle(line.buildStyle());
        MapPos min = null;
        MapPos max = null;
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            Geometry part = geometry.getGeometryN(i);
            // Only polygon parts are drawn: points and lines are skipped, and each part of a
            // multipolygon becomes its own polygon.
            if (!(part instanceof com.vividsolutions.jts.geom.Polygon)) {
                continue;
            }
            MapPosVector ring = new MapPosVector();
            // Only the exterior ring is used, so holes are filled over.
            for (Coordinate c : ((com.vividsolutions.jts.geom.Polygon) part).getExteriorRing().getCoordinates()) {
                MapPos pos = PubDef.getPosOnMapFrom84(proj(), new MapPos(c.x, c.y));
                ring.add(pos);
                // The bounding box grows over every vertex of every part, in map coordinates, so
                // the fit covers the whole shape.
                min = min == null ? pos : new MapPos(Math.min(min.getX(), pos.getX()), Math.min(min.getY(), pos.getY()));
                max = max == null ? pos : new MapPos(Math.max(max.getX(), pos.getX()), Math.max(max.getY(), pos.getY()));
            }
            Polygon polygon = new Polygon(ring, style.buildStyle());
            // The tag lets removeShapes and showHighLightZone find the shape's polygons later.
            polygon.setMetaDataElement("tag", new Variant(tag));
            overlaySource.add(polygon);
            polygons.add(polygon);
        }
        // No polygon part means no box, so the map stays where it is.
        if (min != null) {
            fitBounds(new MapBounds(min, max));
        }
        return polygons;
    }

    private void fitBounds(MapBounds bounds) {
        // Before layout the measured size is 0; the floor of 1 keeps the screen box valid.
        int w = Math.max(mapView.getMeasuredWidth(), 1);
        int h = Math.max(mapView.getMeasuredHeight(), 1);
        // The shape fits into the middle 80% of the width and 60% of the height: on a 1080 × 1920
        // view, from (108, 384) to (972, 1536).
        mapView.moveToFitBounds(bounds, new ScreenBounds(new ScreenPos(w * 0.1f, h * 0.2f), new ScreenPos(w * 0.9f, h * 0.8f)), false, 0.5f);
    }

    private void removeShapes(String tag) {
        // Iterates a copy, so removing from the source does not disturb the loop.
        for (Object e : elements()) {
            Polygon polygon = (Polygon) e;
            if (tag.equals(polygon.getMetaDataElement("tag").getString())) {
                overlaySource.remove(polygon);
            }
        }
    }

    private List<Object> elements() {
        List<Object> list = new ArrayList<>();
        // Copies the source's elements into a Java list so that callers may remove from the source
        // while walking it.
        com.garralin.mobile.vectorelements.VectorElementVector all = overlaySource.getAll();
        for (int i = 0; i < all.size(); i++) {
            list.add(all.get(i));
        }
        return list;
    }

    /** Draws the shape of a new cloud query (WKT in WGS84) and shows it. */
    public void addNewCloudQuery(String wkt) {
        // Empty text keeps the shape already drawn; otherwise at most one cloud shape shows.
        if (TextUtils.isEmpty(wkt)) {
            return;
        }
        removeShapes("cloud");
        addShape(wkt, 0x33FF0000, 0xFFFF0000, "cloud");
    }

    /** The cloud query shape is taken off the map. */
    public void resetCloudIcon() {
        removeShapes("cloud");
    }

    /** Shows a zone's outline (WKT in WGS84). */
    public void showZoneShape(String shape) {
        // The old outline is removed before parsing, so a shape that fails to parse leaves no
        // outline and shows the toast.
        removeShapes("zone");
        addShape(shape, 0x220000FF, 0xFF0000FF, "zone");
    }

    /** Marks the zone whose outline shows as the one selected (code and level shown above the map). */
    public void showHighLightZone(String code, int level) {
        // Writes code and level into the metadata of each zone polygon; nothing here changes their
        // style, and with no outline shown nothing is marked.
        for (Object e : elements()) {
            Polygon polygon = (Polygon) e;
            if ("zone".equals(polygon.getMetaDataElement("tag").getString())) {
                polygon.setMetaDataElement("code", new Variant(code));
                polygon.setMetaDataElement("level", new Variant((long) level));
            }
        }
    }

    /** Shows the grid managers of a zone under the map's title. */
    public void showGridMangerLayout(GridManagerBean bean, String code, String name) {
        // Builds the name, then for each land user two spaces, the user's name, a space and the
        // phone, so a name with two users reads "name  A 1  B 2"; a null name starts the text
        // empty, and the bean must not be null.
        StringBuilder text = new StringBuilder(name == null ? "" : name);
        if (bean.getLandUsers() != null) {
            for (GridManagerBean.LandUser user : bean.getLandUsers()) {
                text.append("  ").append(user.getRname()).append(" ").append(user.getPhone());
            }
        }
        gridManager.setText(text.toString());
        gridManager.setVisibility(View.VISIBLE);
    }

    /** Shows a region the user chose: its zone and grid managers are fetched from the server. */
    public void showUserZoneOnMap(String code, String name, int level) {
        // Each call starts its own thread; earlier calls are neither cancelled nor waited for.
        new Thread(new GridManagerQueryTask(this, code, level, name)).start();
    }

    private MarkerStyle poiStyle(float size) {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setSize(size);
        builder.setColor(new Color(0xFFE53935));
        return builder.buildStyle();
    }

    /** Shows the results of a place search as markers and centres on the first. */
    public void loadPoiResult(List<SearchTipInfo> poiList) {
        // Clearing the source also drops the selected marker, so its field is reset too.
        markerSource.clear();
        selectMarker = null;
        MarkerStyle style = poiStyle(24);
        boolean focused = false;
        for (int i = 0; i < poiList.size(); i++) {
            SearchTipInfo info = poiList.get(i);
            if (info.getLocation() == null) {
                continue;
            }
            MapPos pos = PubDef.getPosOnMapFromGeoPoint(proj(), info.getLocation());
            Marker marker = new Marker(pos, style);
            // The index is the position in poiList, skipped entries included: with entry 0
            // unlocated and entry 1 located, the first marker has index 1 and the map centres
            // there.
            marker.setMetaDataElement("index", new Variant((long) i));
            markerSource.add(marker);
            if (!focused) {
                focused = true;
                mapView.setFocusPos(pos, 0.5f);
            }
        }
    }

    /** Centres the map on the result at position (shown in the card) and marks it above the others. */
    public void setPoiFocusPos(SearchTipInfo info, int position) {
        removeSelectMarker();
        // The previous selection goes first, so at most one enlarged marker shows; a result
        // without location leaves none and the map where it is.
        if (info.getLocation() == null) {
            return;
        }
        MapPos pos = PubDef.getPosOnMapFromGeoPoint(proj(), info.getLocation());
        // The enlarged marker is added next to the result's ordinary one, which stays.
        selectMarker = new Marker(pos, poiStyle(40));
        selectMarker.setMetaDataElement("index", new Variant((long) position));
        markerSource.add(selectMarker);
        mapView.setFocusPos(pos, 0.5f);
    }

    /** Takes the marker of the result in the card off the map; the other results stay. */
    public void removeSelectMarker() {
        if (selectMarker != null) {
            markerSource.remove(selectMarker);
            selectMarker = null;
        }
    }

    /** Back from the search results to the map: their markers are taken off. */
    public void backPoi() {
        // Clears every marker in the interest point layer's source, then shows the map alone.
        markerSource.clear();
        selectMarker = null;
        setStateShow(STATE_MAP);
    }

    // ---- cameras found by a channel search ----

    private MarkerStyle cameraStyle(float size) {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        // Camera markers use a bitmap scaled with screen density; the selected one is drawn at
        // twice the normal size (52 against 26).
        builder.setBitmap(PubDef.resIdToGwBitmap(context, R.mipmap.camera_round_blue));
        builder.setScaleWithDPI(true);
        builder.setSize(size);
        return builder.buildStyle();
    }

    /** The camera's place on the map; null when the channel has no position. */
    private MapPos cameraPos(ChannelInfo channel) {
        // 0 in either coordinate counts as no position.
        if (channel.getDbChnLongitude() == 0 || channel.getDbChnLatitude() == 0) {
            return null;
        }
        return PubDef.getPosOnMapFrom84(proj(), new MapPos(channel.getDbChnLongitude(), channel.getDbChnLatitude()));
    }

    /** Shows the cameras of a channel search as markers; the map is fitted to them. */
    public void loadCameraResult(List<ChannelInfo> channels) {
        // Earlier camera markers are cleared first; cameras without a position are skipped, and if
        // none has one the map does not move.
        backCamera();
        MarkerStyle style = cameraStyle(26);
        MapPos min = null;
        MapPos max = null;
        for (int i = 0; i < channels.size(); i++) {
            MapPos pos = cameraPos(channels.get(i));
            if (pos == null) {
                continue;
            }
            Marker marker = new Marker(pos, style);
            marker.setMetaDataElement("index", new Variant((long) i));
            cameraSource.add(marker);
            // A single located camera gives a box of zero size around its position.
            min = min == null ? pos : new MapPos(Math.min(min.getX(), pos.getX()), Math.min(min.getY(), pos.getY()));
            max = max == null ? pos : new MapPos(Math.max(max.getX(), pos.getX()), Math.max(max.getY(), pos.getY()));
        }
        if (min != null) {
            fitBounds(new MapBounds(min, max));
        }
    }

    /** Centres the map on the camera at position in the results and marks it above the others. */
    public void setCameraFocusPos(ChannelInfo channel, int position) {
        // As with search results, only one enlarged camera marker shows at a time.
        removeSelectCameraMarker();
        MapPos pos = cameraPos(channel);
        if (pos == null) {
            ToastUtil.showMsg(context, "该摄像头没有位置信息");
            return;
        }
        selectCameraMarker = new Marker(pos, cameraStyle(52));
        selectCameraMarker.setMetaDataElement("index", new Variant((long) position));
        cameraSource.add(selectCameraMarker);
        mapView.setFocusPos(pos, 0.5f);
    }

    public void removeSelectCameraMarker() {
        if (selectCameraMarker != null) {
            cameraSource.remove(selectCameraMarker);
            selectCameraMarker = null;
        }
    }

    /** The camera results are taken off the map. */
    public void backCamera() {
        // Also drops the selected camera marker, which lives in the same source.
        cameraSource.clear();
        selectCameraMarker = null;
    }

    // ---- the region list ----

    /**
     * Lists the regions under the user's region; a region above the town level can be opened to
     * its own regions, and a region chosen is shown on the map with its grid managers.
     */
    private void showUserZoneList(View anchor) {
        // The buffer is reset so the toast shows only this lookup's errors; without an account the
        // lookup is skipped and the toast shows an empty reason.
        strErr.setLength(0);
        PubDef.UserAccount account = app.getMyAccount();
        RegionEntity region = account == null ? null
                : RegionDb.getInstance(context.getApplicationContext()).getRegionByCode(account.regionCode, strErr);
        if (region == null) {
            ToastUtil.showMsgInCenterLong(context, "未获取到数据：" + strErr.toString());
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.popup_user_zone, null);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.view_zone_title);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.view_region);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        zoneList.clear();
        List<RegionEntity> children = RegionDb.getInstance(context.getApplicationContext()).getChildRegions(region.getCode(), strErr);
        // With child regions, the user's region becomes the first title and its children are
        // listed; without them, the region itself is the only row and no title is added.
        if (children != null && !children.isEmpty()) {
            addRegionTitle(region, titleLayout);
            zoneList.addAll(children);
        } else {
            zoneList.add(region);
        }
        regionAdapter = new RegionListAdapter(this, context, RegionEntity.class, R.layout.item_user_zone, ZONE_LEVEL, titleLayout, popup);
        regionAdapter.setItems(zoneList);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(regionAdapter);
        popup.showAsDropDown(anchor);
    }

    /** Adds a region to the titles of the region list; a title clicked lists that region's regions again. */
    void addRegionTitle(final RegionEntity entity, final LinearLayout titleLayout) {
        TextView title = new TextView(context);
        // The first title has no separator and later ones start with " > ", so three titles read
        // "A > B > C".
        title.setText(titleLayout.getChildCount() == 0 ? entity.getName() : " > " + entity.getName());
        title.setTextColor(0xFF1E88E5);
        title.setOnClickListener(v -> {
            List<RegionEntity> list = RegionDb.getInstance(context.getApplicationContext()).getChildRegions(entity.getCode(), strErr);
            // A region with no children keeps the list and titles as they are.
            if (list == null || list.isEmpty()) {
                return;
            }
            int index = titleLayout.indexOfChild(v);
            // Drops the titles after the tapped one: tapping the first of three (index 0) removes
            // 3 - 0 - 1 = 2 titles.
            titleLayout.removeViews(index + 1, titleLayout.getChildCount() - index - 1);
            zoneList.clear();
            zoneList.addAll(list);
            // Uses the adapter field at tap time, which is the one of the latest popup.
            regionAdapter.notifyDataSetChanged();
        });
        titleLayout.addView(title);
    }
}
