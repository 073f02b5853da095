/*
 * Builds and owns a MapView with all the layers it shows: six HTTP raster tile layers, two offline
 * tile layers read from local map files, and two local vector layers for polygons and the position
 * marker. The constructor must run first. It fixes the projection, creates the sources with a
 * shared cache path and Referer header, adds the layers in a set order and loads offline maps.
 * switchMapType then picks the visible base map by toggling visibility on the same layer objects,
 * while updateLocationMarker, loadPolygons and getLocationOverlay feed positions and shapes into
 * the vector sources.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.location2.LocationOverlay;
import app.location2.SensorOrientationListener;

/**
 * 地图图层管理器
 *
 */
public class MapLayerController {

	/**
	 * Kept for the constructor's cast to Activity and reused by loadOfflineMaps, loadPolygons and
	 * the LocationOverlay.
	 */
	private Context context = null;

	// 地图视图
	private MapView mapView = null;
	// 地图投影坐标系
	private Projection projection = null;
	// 调查应用
	private SurveyApp app=null;

	/**
	 * One HTTP source per online base map. Each is wrapped by the matching TileLayer below and is
	 * set up the same way as the others except for its URL.
	 */
	private HTTPTileDataSource satelliteSource = null;
	private HTTPTileDataSource labelSource = null;
	private HTTPTileDataSource vectorSource = null;
	private HTTPTileDataSource annotationSource = null;
	private HTTPTileDataSource googleSatelliteSource = null;
	private HTTPTileDataSource googleRoadSource = null;

	// 栅格图层(卫星)
	private TileLayer satelliteLayer = null;
	// 标签图层(卫星)
	private TileLayer labelLayer = null;
	// 矢量图层(矢量)
	private TileLayer vectorLayer = null;
	// 注记图层(矢量)
	private TileLayer annotationLayer = null;
	// 谷歌卫星图
	private TileLayer googleSatelliteLayer = null;
	// 谷歌路网图
	private TileLayer googleRoadLayer = null;

	// 离线地图
	private CustomOfflineTdtTileDataSource offlineImageSource = null;
	private CustomOfflineTdtTileDataSource offlineLabelSource = null;

	/**
	 * These stay null if loadOfflineMaps catches an IOException before assigning them, which is
	 * why every visibility toggle checks them first.
	 */
	private CustomOfflineTdtTileLayer offlineImageLayer = null;
	private CustomOfflineTdtTileLayer offlineLabelLayer = null;


	/**
	 * Tile URL templates with {x}, {y} and {z} placeholders, filled in by the constructor.
	 */
	private String satelliteUrl;
	private String labelUrl;
	private String vectorUrl;
	private String annotationUrl;
	private String googleSatelliteUrl;
	private String googleRoadUrl;

	/**
	 * Holds polygons parsed from WKT and is also handed to the LocationOverlay when that is
	 * created.
	 */
	private LocalVectorDataSource polygonSource = null;
	private VectorLayer polygonLayer = null;

	// 位置覆盖物
	private LocationOverlay locationOverlay=null;
	// 传感器监听，得到方向
	private SensorOrientationListener locationListener=null;

	/**
	 * The marker has its own source and layer, so removing it leaves the polygons untouched.
	 */
	private LocalVectorDataSource markerSource = null;
	private VectorLayer markerLayer = null;
	// 位置标记
	private Marker locationMarker = null;
	/**
	 * Built once in the constructor and reused for each new position marker.
	 */
	private MarkerStyleBuilder markerStyleBuilder = null;

	/**
	 * 构造函数
	 */
	public MapLayerController(Context context){
		this.context=context;

		this.mapView = new MapView(context);

		// Throws ClassCastException unless context is an Activity whose Application is a
		// SurveyApp.
		app=(SurveyApp)((Activity) context).getApplication();

		// 坐标系统
		if (Common.IS_WGS84)
			mapView.getOptions().setBaseProjection(new EPSG4326()); // 全球大区域地图

		// 缩放等级
		final float ZOOM_DEFAULT = 16;
		final float ZOOM_FIX = 1;
		mapView.setZoom(ZOOM_DEFAULT, ZOOM_FIX);

		// 不能旋转
		mapView.getOptions().setRotatable(false);
		mapView.getOptions().setZoomViewEnble(false);

		// 缩放级别设置
		mapView.getOptions().setZoomRange(new MapRange(12, 18));

		mapView.setZOrderOnTop(true);
		mapView.setZOrderMediaOverlay(true);

		// The orientation listener is registered on the app's location service so sensor readings
		// reach it, and the constructor keeps its own reference as well.
		locationListener=new SensorOrientationListener(context,3,app.getLocationService());
		app.getLocationService().setSensor(locationListener);

		// 投影坐标系
		projection = mapView.getOptions().getBaseProjection();


		// Only the four URL strings depend on Common.IS_WGS84. The two URLs set after this branch
		// are used in either case, and all sources are built the same way afterwards.
		if (Common.IS_WGS84) { // WGS84坐标系
			satelliteUrl = Common.Url_Satellite_Wgs84;
			labelUrl = "https://t1.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY"; //天地图标签图层
			vectorUrl = "https://t2.tianditu.gov.cn/DataServer?T=vec_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY"; //天地图矢量图层
			annotationUrl = "https://t3.tianditu.gov.cn/DataServer?T=cva_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY"; //天地图标签图层
		}else {
			satelliteUrl = "https://t0.tianditu.gov.cn/DataServer?T=img_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY"; //天地图影像图层
			labelUrl = "https://t1.tianditu.gov.cn/DataServer?T=cia_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY"; //天地图标签图层
			vectorUrl = "https://t2.tianditu.gov.cn/DataServer?T=vec_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY"; //天地图矢量图层
			annotationUrl = "https://t3.tianditu.gov.cn/DataServer?T=cva_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY"; //天地图标签图层
		}

		googleSatelliteUrl = "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
		googleRoadUrl="http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";

		// Each source covers zoom levels 1 to 18 in the base projection, which is wider than the
		// view's 12 to 18 range set above.
		satelliteSource = new HTTPTileDataSource(1, 18, satelliteUrl, this.projection);
		labelSource = new HTTPTileDataSource(1, 18, labelUrl, this.projection);
		vectorSource = new HTTPTileDataSource(1, 18, vectorUrl, this.projection);
		annotationSource = new HTTPTileDataSource(1, 18, annotationUrl, this.projection);
		googleSatelliteSource = new HTTPTileDataSource(1, 18, googleSatelliteUrl, this.projection);
		googleRoadSource = new HTTPTileDataSource(1, 18, googleRoadUrl, this.projection);

		// mkdirs can fail without throwing, so existence is checked again and caching is only
		// enabled when the directory really exists.
		File cachePath = new File(PubDef.GWMAP_CACHEPATH);
		if (!cachePath.exists())
			cachePath.mkdirs();
		
		// 设置cache路径
		if (cachePath.exists()) {
			satelliteSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			labelSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			vectorSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			annotationSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			googleSatelliteSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			googleRoadSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
		}

		// One header map is shared by all six sources, so every online tile request carries the
		// same Referer value.
		StringMap headers = new StringMap();
		app.getSurveyLogic();
		headers.set("Referer", SurveyLogic.getUrlPrefixWithoutPackage());
		satelliteSource.setHTTPHeaders(headers);
		labelSource.setHTTPHeaders(headers);
		vectorSource.setHTTPHeaders(headers);
		annotationSource.setHTTPHeaders(headers);
		googleSatelliteSource.setHTTPHeaders(headers);
		googleRoadSource.setHTTPHeaders(headers);

		satelliteLayer = new RasterTileLayer(satelliteSource);
		labelLayer = new RasterTileLayer(labelSource);
		vectorLayer = new RasterTileLayer(vectorSource);
		annotationLayer = new RasterTileLayer(annotationSource);
		googleSatelliteLayer = new RasterTileLayer(googleSatelliteSource);
		googleRoadLayer = new RasterTileLayer(googleRoadSource);

		satelliteLayer.setPreloading(false);
		labelLayer.setPreloading(false);
		vectorLayer.setPreloading(false);
		annotationLayer.setPreloading(false);
		googleSatelliteLayer.setPreloading(false);
		googleRoadLayer.setPreloading(false);

		// Layers go in a fixed order: online base layers, then the offline ones from
		// loadOfflineMaps, then polygons and the marker. This puts the vector layers last in the
		// list.
		mapView.getLayers().add(satelliteLayer);
		mapView.getLayers().add(labelLayer);
		mapView.getLayers().add(vectorLayer);
		mapView.getLayers().add(annotationLayer);
		mapView.getLayers().add(googleSatelliteLayer);
		mapView.getLayers().add(googleRoadLayer);

		//加载离线地图
		loadOfflineMaps();

		// 多边形、标记
		polygonSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		polygonLayer = new VectorLayer(polygonSource);
		mapView.getLayers().add(polygonLayer);

		markerSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		markerLayer = new VectorLayer(markerSource);
		mapView.getLayers().add(markerLayer);

		markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.icon_sector_red3));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(80);
	}


	//隐藏全部图层
	private void hideAllLayers(){
		// Used by switchMapType for unknown codes. It hides all eight base layers but leaves the
		// polygon and marker layers as they are.
		vectorLayer.setVisible(false);
		annotationLayer.setVisible(false);
		satelliteLayer.setVisible(false);
		labelLayer.setVisible(false);
		if (offlineImageLayer != null) offlineImageLayer.setVisible(false);
		if (offlineLabelLayer != null) offlineLabelLayer.setVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleRoadLayer.setVisible(false);
	}
	//加载离线地图
	private void loadOfflineMaps() {
		//加载所有的离线地图
		TOfflineMapManager mOffLine = new TOfflineMapManager(context, null);
		// Each list entry is the map path joined directly to the map name, with no separator
		// inserted between them.
		mOffLine.setMapPath(PubDef.OFFLINE_MAPS);
		ArrayList<TOfflineMapInfo> searchLocalMaps = mOffLine
				.searchLocalMaps();
		StringVector fileName=new StringVector();
		for (TOfflineMapInfo localMap : searchLocalMaps) {
			fileName.add(localMap.getMapPath()+localMap.getMapName());
		}


		// Both sources read the same file list, and dataForImage or dataForLabel selects which
		// content each one serves. Both layers start hidden and only showOfflineMaps reveals them.
		// On IOException the stack trace is printed and any layer not yet assigned stays null.
		try {
			offlineImageSource=new CustomOfflineTdtTileDataSource(1, 18, fileName, this.projection);
			offlineImageSource.setTileSize(256);
			offlineImageSource.dataForImage();
			offlineImageLayer=new CustomOfflineTdtTileLayer(offlineImageSource);
			mapView.getLayers().add(offlineImageLayer);
			offlineImageLayer.setVisible(false);
			offlineLabelSource=new CustomOfflineTdtTileDataSource(1, 18, fileName, this.projection);
			offlineLabelSource.setTileSize(256);
			offlineLabelSource.dataForLabel();
			offlineLabelLayer=new CustomOfflineTdtTileLayer(offlineLabelSource);
			mapView.getLayers().add(offlineLabelLayer);
			offlineLabelLayer.setVisible(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//显示谷歌卫星
	private void showGoogleSatellite(){
		// Each show method sets all eight base layers explicitly, so they can be called in any
		// order and only the chosen set ends up visible.
		vectorLayer.setVisible(false);
		annotationLayer.setVisible(false);
		satelliteLayer.setVisible(false);
		labelLayer.setVisible(false);
		if (offlineImageLayer != null) offlineImageLayer.setVisible(false);
		if (offlineLabelLayer != null) offlineLabelLayer.setVisible(false);
		googleSatelliteLayer.setVisible(true);
		googleRoadLayer.setVisible(false);
	}

	//显示谷歌路网图
	private void showGoogleRoad(){
		vectorLayer.setVisible(false);
		annotationLayer.setVisible(false);
		satelliteLayer.setVisible(false);
		labelLayer.setVisible(false);
		if (offlineImageLayer != null) offlineImageLayer.setVisible(false);
		if (offlineLabelLayer != null) offlineLabelLayer.setVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleRoadLayer.setVisible(true);
	}

	//显示影像地图
	private void showSatellite(){
		vectorLayer.setVisible(false);
		annotationLayer.setVisible(false);
		// Online imagery is shown together with its label layer.
		satelliteLayer.setVisible(true);
		labelLayer.setVisible(true);
		if (offlineImageLayer != null) offlineImageLayer.setVisible(false);
		if (offlineLabelLayer != null) offlineLabelLayer.setVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleRoadLayer.setVisible(false);
	}

	//显示矢量
	private void showVector(){
		// Vector tiles are shown together with their annotation layer.
		vectorLayer.setVisible(true);
		annotationLayer.setVisible(true);
		satelliteLayer.setVisible(false);
		labelLayer.setVisible(false);
		if (offlineImageLayer != null) offlineImageLayer.setVisible(false);
		if (offlineLabelLayer != null) offlineLabelLayer.setVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleRoadLayer.setVisible(false);
	}

	//显示离线地图
	private void showOfflineMaps(){
		vectorLayer.setVisible(false);
		annotationLayer.setVisible(false);
		satelliteLayer.setVisible(false);
		labelLayer.setVisible(false);
		// Both offline layers are shown together: the image layer below and the label layer above
		// it.
		if (offlineImageLayer != null) offlineImageLayer.setVisible(true);
		if (offlineLabelLayer != null) offlineLabelLayer.setVisible(true);
		googleSatelliteLayer.setVisible(false);
		googleRoadLayer.setVisible(false);
	}

	/** 更新定位标记 */
	public void updateLocationMarker(double lon, double lat, double direct) {

		// Converts degrees to integer microdegrees, latitude first. The cast truncates, so for
		// example lon 103.8345678 becomes 103834567.
		GeoPoint pointeg4326 = new GeoPoint((int)(lat*1e6),(int)(lon*1e6));

	     GeoPoint curPointGPS84 =pointeg4326;
		 // When app.is_gcj02 is set, the WGS84 point is shifted to GCJ02 before projecting.
		 // Otherwise it is used as is.
		 if(app.is_gcj02==true)
			 curPointGPS84 = GCJ02Util.gps84ToGcj02Geo(pointeg4326);

		// The marker is created and added only on the first call. Later calls just move it, until
		// removeLocationMarker clears it.
		if (locationMarker == null) {
			locationMarker = new Marker(PubDef.getPosOnMapFromGeoPoint(projection, curPointGPS84), markerStyleBuilder.buildStyle());
			markerSource.add(locationMarker);
		} else {
			locationMarker.setPos(PubDef.getPosOnMapFromGeoPoint(projection, curPointGPS84));
		}
		// The heading is negated, so direct 90 gives rotation -90.
		locationMarker.setRotation(-(float)direct);
	}

	/** 加载多边形（WKT） */
	public void loadPolygons(String wkt) {
		// Null or empty text is ignored, and no message is shown.
		if(TextUtils.isEmpty(wkt))
			return;

		if (polygonSource == null) {
			return;
		}

		WKTReader reader = new WKTReader();
		Geometry geom = null;

		// Any parse error is shown to the user as a toast with the exception text, and no polygon
		// is added.
		try {
			geom = reader.read(wkt);

		} catch (Exception ex) {
			ToastUtil.showMsg(context, "加载多边形失败！" + ex.toString());
			return;
		}

		// 构建面要素
		List<Polygon> listPolygon = MapUtil.getPolygonListFromGeom(projection,
				geom, null, 0xFF0000, 0xFF00FF00);
		if (listPolygon == null || listPolygon.size() <= 0)
			return;
		// Polygons are added on top of earlier ones and nothing is cleared, so repeated calls
		// build up more shapes.
		for (Polygon polygon : listPolygon) {
			polygonSource.add(polygon);
		}
	}

	/**
	 * 获取地图视图
	 */
	public MapView getMapView(){
		return mapView;
	}

	/**
	 * Created on first use with the map view, the location service and the polygon source. Later
	 * calls return the same instance until release clears it.
	 */
	public LocationOverlay getLocationOverlay(){
		if(locationOverlay==null)
			locationOverlay=new LocationOverlay(context,mapView,app.getLocationService(), polygonSource);
		return locationOverlay;
	}
	
	public MapPos getCurrentMapPos() {
		// This also creates the overlay if it does not exist yet. It returns null when no current
		// point is known. Otherwise it shifts the point to GCJ02 when app.is_gcj02 is set and
		// projects it into map coordinates.
		if(getLocationOverlay() != null && getLocationOverlay().getCurrentPoint() != null)
			return PubDef.getPosOnMapFromGeoPoint(app.is_gcj02?projection:projection, app.is_gcj02?GCJ02Util.gps84ToGcj02Geo(getLocationOverlay().getCurrentPoint()):getLocationOverlay().getCurrentPoint());
		else
			return null;
	}
	
	public Projection getProjection() {
		return this.projection;
	}

	/**
	 * 释放资源
	 */
	public void release(){
		// Unregisters the overlay's listeners and drops both references. The map view, layers and
		// marker stay in place.
		locationOverlay.unregisterListeners();
		locationOverlay=null;
		locationListener=null;
	}

	/**
	 * 移除位置标记
	 */
	public void removeLocationMarker() {
		// Does nothing when no marker exists. Afterwards, the next updateLocationMarker builds a
		// new marker.
		if (locationMarker != null) {
			markerSource.remove(locationMarker);
			locationMarker = null;
		}
	}

	/**
	 * 改变地图类型
	 * @param mapType
	 */
	public  void switchMapType(int mapType){
		// Codes 1, 2, 4, 6 and 7 each select one base map. Any other value, including 3 and 5,
		// hides every base layer.
		if (mapType == 1){ // 影像
			showSatellite();
		}else if (mapType == 2){ // 矢量
			showVector();
		}else if (mapType == 4){ // 离线地图
			showOfflineMaps();
		}else if (mapType == 6){ // 谷歌卫星
			showGoogleSatellite();
		}else if (mapType == 7){ // 谷歌路网
			showGoogleRoad();
		}else
			hideAllLayers();
	}
}
