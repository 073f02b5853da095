/*
 * Builds and switches the online base maps of a MapView. The constructor creates seven HTTP tile
 * sources and one terrain source, wraps each in a raster, terrain or vector-label layer, adds all
 * eight layers to the view, and then shows one set according to a numeric map type. Each show
 * method makes its own layers visible and hides the rest, stores the type in mMapType, sets the
 * app-wide is_gcj02 flag, adjusts the camera and saves the type under "user"/"map_type".
 * addLocationOverlay reads that flag when it picks the first focus position. The class also builds
 * the location layer once and turns WKB polygons into styled map polygons in the view's
 * projection.
 */
package com.garralin.cloudquery_leader.app;

import android.app.Activity;
import android.content.Context;

import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.datasources.TerrainTileDataSource;
import com.garralin.mobile.datasources.TerrainTileDataSourceType;
import com.garralin.mobile.datasources.TileDataSourceVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.CustomVectorMarkerTileLayerEncrypt;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TerrainTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectortiles.CustomVectorTileDecoder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.Random;

import app.location2.LocationOverlay;

/**
 * Holds one instance of each base layer for the life of the helper. Switching type only changes
 * visibility, except in setDataSourceUrl and setGsDataSourceUrl, which replace the satellite
 * source and its layer.
 */
public class MapHelper {

    private HTTPTileDataSource m_SatelliteDataSource = null; // 天地图卫星底图数据源
    private HTTPTileDataSource m_SatelliteLabelDataSource = null; // 天地图卫星标注数据源
    private HTTPTileDataSource m_StreetDataSource = null;// 天地图街道图数据源
    private HTTPTileDataSource m_StreetLabelDataSource = null;// 天地图街道图标注
    private HTTPTileDataSource m_GoogleDataSource = null; //谷歌卫星影像图
    private HTTPTileDataSource m_GoogleStreetDataSource = null; //谷歌街道图
    /**
     * Unlike the other sources, this one is passed to TerrainTileLayer as its second argument,
     * paired with a list that holds the satellite source.
     */
    private TerrainTileDataSource m_TerrainDataSource = null; // 地形加载
    /**
     * Given tile size 512 in the constructor and decoded by a CustomVectorTileDecoder inside
     * m_layerTerrainLabel, not drawn by a RasterTileLayer.
     */
    private HTTPTileDataSource m_TerrainLabelDataSource = null;// 地形图标签数据源

    private TileLayer m_layerSatellite = null;// 卫星底图图层
    private TileLayer m_layerSatelliteLabel = null;// 卫星标签图层
    private TileLayer m_layerStreet = null;// 街道图图层
    private TileLayer m_layerStreetLabel = null;// 街道图标签图层
    private TileLayer m_layerGoogle = null; //谷歌卫星影像图层
    private TileLayer m_layerGoogleStreet = null; //谷歌街道图图层
    private TerrainTileLayer m_layerTerrain = null;// 天地图地形图图层
    private CustomVectorMarkerTileLayerEncrypt m_layerTerrainLabel = null;// 天地图地形图标签图层

    private String m_strUrlSatellite;// 卫星图url
    private String m_strUrlSatelliteLabel;// 卫星图标注url
    private String m_strUrlStreet;// 街道图url
    private String m_strUrlStreetLable;// 街道图标注url
    private String m_strUrlTerrain;// 地形图url
    private String m_strUrlTerrainLabel;// 地形图标签url
    /**
     * Chosen once per helper from four mirror URLs, so every tile of m_layerGoogle comes from the
     * same host.
     */
    private String m_strGoogle; //谷歌卫星图
    private String m_strGoogleStreet; //谷歌街道图

    private Context mContext = null;// 上下文

    /**
     * Base projection of the map view, used by every data source and by every conversion of WGS84
     * or Mercator positions to map positions in this class.
     */
    private Projection mProj = null;

    /**
     * Stays null until addLocationOverlay creates it, which is why enableLocLayerClickListener and
     * removeAllLayer check it first.
     */
    private VectorLayer mLocationLayer = null;

    /**
     * Becomes non-null on the first addLocationOverlay call; later calls see it and return it
     * without building a second layer.
     */
    private LocationOverlay mMyLocationOverlay = null;

    private MapView mMapView;
    private SurveyApp mApp;
    private MapMgr mMapMgr;
    /**
     * Codes used here: 1 satellite, 2 street, 3 terrain, 6 m_layerGoogle, 7 m_layerGoogleStreet, 4
     * after showOffline. Any other value can only come from the constructor or setMapType.
     */
    private int mMapType;// 当前地图类型

    /**
     * addLocationOverlay casts mContext to Activity, so that method needs a MapView whose context
     * is an Activity.
     */
    public MapHelper(SurveyApp app, MapMgr mapMgr, MapView mapView, int mapType) {
        mApp = app;
        mMapMgr = mapMgr;
        mMapView = mapView;
        mContext = mapView.getContext();
        mProj = mapView.getOptions().getBaseProjection();
        mMapType = mapType;

        // Common.IS_WGS84 selects one of two fixed URL sets for the satellite, satellite label,
        // street and street label sources. In the WGS84 case the satellite URL comes from Common.
        if (Common.IS_WGS84) {
            // 天地图默认服务,wgs84坐标系
            m_strUrlSatellite = Common.Url_Satellite_Wgs84;
            m_strUrlSatelliteLabel = "https://t1.tianditu.gov.cn/DataServer?T=cia_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            m_strUrlStreet = "https://t2.tianditu.gov.cn/DataServer?T=vec_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            m_strUrlStreetLable = "https://t3.tianditu.gov.cn/DataServer?T=cva_c&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
        } else {
            m_strUrlSatellite = "https://t0.tianditu.gov.cn/DataServer?T=img_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            m_strUrlSatelliteLabel = "https://t1.tianditu.gov.cn/DataServer?T=cia_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            m_strUrlStreet = "https://t2.tianditu.gov.cn/DataServer?T=vec_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
            m_strUrlStreetLable = "https://t3.tianditu.gov.cn/DataServer?T=cva_w&x={x}&y={y}&l={z}&tk=YOUR_TIANDITU_KEY";
        }

        // The terrain label URL below uses {zoom} rather than {z} as its level placeholder.
        m_strUrlTerrain = Common.Url_Terrain;
        m_strUrlTerrainLabel = "http://203.0.113.10:9017/mapserver/label/osm/getDatas?x={x}&y={y}&l={zoom}&styleId=test&0.029263976091863375&tilesize=512&clientVersion=jssdk_bate@%20leaflet%203.0.10";

        //google影像图
        String[] mirrors = {
                "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}",
                "http://mt1.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}",
                "http://mt2.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}",
                "http://mt3.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}",
        };
        // nextInt(4) yields an index from 0 to 3, and the modulo leaves it unchanged. For example,
        // 2 selects the third URL.
        m_strGoogle = mirrors[new Random().nextInt(mirrors.length) % mirrors.length];

        //Google街道
        String[] mirrors_street = {
                "http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile",
                "http://mt1.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile",
                "http://mt2.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile",
                "http://mt3.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile",
        };
        m_strGoogleStreet = mirrors_street[new Random().nextInt(mirrors_street.length) % mirrors_street.length];

        // 创建天地图-卫星图数据源
        m_SatelliteDataSource = new HTTPTileDataSource(1, 18,
                m_strUrlSatellite, mProj);
        // 创建天地图-卫星标签数据源
        m_SatelliteLabelDataSource = new HTTPTileDataSource(1, 18,
                m_strUrlSatelliteLabel, mProj);
        // 创建天地图-街道图数据源
        m_StreetDataSource = new HTTPTileDataSource(1, 18, m_strUrlStreet,
                mProj);
        // 创建天地图-街道标签数据源
        m_StreetLabelDataSource = new HTTPTileDataSource(1, 18,
                m_strUrlStreetLable, mProj);
        // 创建谷歌影像图数据源
        m_GoogleDataSource = new HTTPTileDataSource(1, 18, m_strGoogle, mProj);

        // 创建谷歌街道图数据源
        m_GoogleStreetDataSource = new HTTPTileDataSource(1, 18, m_strGoogleStreet, mProj);

        // 创建天地图-地形数据源
        m_TerrainDataSource = new TerrainTileDataSource(1, 18,
                m_strUrlTerrain, mProj, TerrainTileDataSourceType.TIAN_DI_TU);
        m_TerrainLabelDataSource = new HTTPTileDataSource(1, 18,
                m_strUrlTerrainLabel, mProj);
        m_TerrainLabelDataSource.setTileSize(512);
        m_TerrainLabelDataSource.setCacheSize(512);
        // mkdirs can fail, so the second exists check decides whether any cache path is set. If
        // the directory is still missing, no source gets one.
        String cachePath = PubDef.GWMAP_CACHEPATH;
        File dir = new File(cachePath);
        if (!dir.exists())
            dir.mkdirs();
        if (dir.exists()) {
            m_SatelliteDataSource.setCachePath(false, cachePath);
            m_SatelliteLabelDataSource.setCachePath(false,
                    cachePath);
            m_StreetDataSource.setCachePath(false, cachePath);
            m_StreetLabelDataSource.setCachePath(false, cachePath);
            m_GoogleDataSource.setCachePath(false, cachePath);
            m_GoogleStreetDataSource.setCachePath(false, cachePath);
            m_TerrainDataSource.setCachePath(false, cachePath);
            m_TerrainLabelDataSource.setCachePath(false, cachePath);
        }

        // One header map is shared by seven sources. The terrain label source is not given it.
        StringMap map = new StringMap();
        map.set("Referer", mApp.getSurveyLogic().getUrlPrefixWithoutPackage());
        m_SatelliteDataSource.setHTTPHeaders(map);
        m_SatelliteLabelDataSource.setHTTPHeaders(map);
        m_StreetDataSource.setHTTPHeaders(map);
        m_StreetLabelDataSource.setHTTPHeaders(map);
        m_GoogleDataSource.setHTTPHeaders(map);
        m_GoogleStreetDataSource.setHTTPHeaders(map);
        m_TerrainDataSource.setHTTPHeaders(map);

        // 卫星图层
        m_layerSatellite = new RasterTileLayer(m_SatelliteDataSource);
        // 卫星标签图层
        m_layerSatelliteLabel = new RasterTileLayer(m_SatelliteLabelDataSource);

        // 街道图层
        m_layerStreet = new RasterTileLayer(m_StreetDataSource);
        // 街道标签图层
        m_layerStreetLabel = new RasterTileLayer(m_StreetLabelDataSource);

        // 谷歌影像图层
        m_layerGoogle = new RasterTileLayer(m_GoogleDataSource);

        // 谷歌街道图层
        m_layerGoogleStreet = new RasterTileLayer(m_GoogleStreetDataSource);

        // 地形图层
        TileDataSourceVector vec = new TileDataSourceVector();
        // The terrain layer keeps this source object. A later assignment of a new source to
        // m_SatelliteDataSource in setDataSourceUrl or setGsDataSourceUrl does not reach it.
        vec.add(m_SatelliteDataSource);
        m_layerTerrain = new TerrainTileLayer(vec, m_TerrainDataSource);

        // 地形标签图层
        CustomVectorTileDecoder decoder = new CustomVectorTileDecoder();
        m_layerTerrainLabel = new CustomVectorMarkerTileLayerEncrypt(m_TerrainLabelDataSource, decoder);
        m_layerTerrainLabel.setBkVisibile(false);

        m_layerSatellite.setPreloading(true);
        m_layerSatelliteLabel.setPreloading(true);
        m_layerStreet.setPreloading(true);
        m_layerStreetLabel.setPreloading(true);
        m_layerGoogle.setPreloading(true);
        m_layerGoogleStreet.setPreloading(true);
        m_layerTerrain.setPreloading(true);
        m_layerTerrainLabel.setPreloading(true);

        // All eight layers are added now, hidden or not, in this order. Later switches only flip
        // visibility, while setDataSourceUrl and setGsDataSourceUrl insert their replacement at
        // index 0.
        mMapView.getLayers().add(m_layerSatellite);
        mMapView.getLayers().add(m_layerSatelliteLabel);
        mMapView.getLayers().add(m_layerStreet);
        mMapView.getLayers().add(m_layerStreetLabel);
        mMapView.getLayers().add(m_layerGoogle);
        mMapView.getLayers().add(m_layerGoogleStreet);
        mMapView.getLayers().add(m_layerTerrain);
        mMapView.getLayers().add(m_layerTerrainLabel);

        // An unrecognised mapType stays in mMapType, while hideSatelliteStreet hides every layer
        // and saves 4 as the preference.
        if (mapType == 1) {// 卫星图
            showSatellite();
        } else if (mapType == 2) {// 街道图
            showStreet();
        } else if (mapType == 3) {// 地形图
            showTerrain();
        } else if (mapType == 6) { //谷歌影像
            showGoogle();
        } else if (mapType == 7) { //谷歌街道
            showGoogleStreet();
        } else {
            hideSatelliteStreet();
        }
    }

    /**
     * Creates the location layer and overlay on the first call only, centres the map, and returns
     * the same overlay on every call. act is handed to the overlay, but the application is taken
     * from mContext.
     */
    public LocationOverlay addLocationOverlay(final Activity act) {
        SurveyApp app = (SurveyApp) ((Activity) mContext).getApplication();
        if (mMyLocationOverlay == null) {// 位置图层
            LocalVectorDataSource vectorDataSource = new LocalVectorDataSource(
                    mProj,
                    LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
            mLocationLayer = new VectorLayer(vectorDataSource);
            mLocationLayer
                    .setVectorElementEventListener(new ElementClickListener());
            mMapView.getLayers().add(mLocationLayer);
            // The sensor is set on the shared location service before the overlay is constructed
            // with that service.
            app.getLocationService().setSensor(mMapMgr.getSensor());
            LocationOverlay myOverlay = new LocationOverlay(act, mMapView,
                    app.getLocationService(), vectorDataSource);
            myOverlay.reset();
            mMyLocationOverlay = myOverlay;
            mMyLocationOverlay.isReady();
            mMyLocationOverlay.requestRefresh();
            // Focus order is the overlay's current point if it has one, else the account's saved
            // centre, else the fixed Common.bjMapPos_Mercator position. Each is shifted to GCJ-02
            // first when the current map type has set is_gcj02.
            if (mMyLocationOverlay.getCurrentPoint() == null) {
                // Both coordinates must be strictly greater than zero, so a zero or negative
                // latitude or longitude falls back to the fixed position.
                if (app.getMyAccount() != null
                        && app.getMyAccount().dCenterLat > 0
                        && app.getMyAccount().dCenterLon > 0) {
                    // GeoPoint takes integer microdegrees. For example, dCenterLat 39.9 becomes
                    // (int)(39.9 * 1E6) = 39900000, and the cast drops any fraction below one
                    // microdegree.
                    GeoPoint gp = new GeoPoint(
                            (int) (app.getMyAccount().dCenterLat * 1E6),
                            (int) (app.getMyAccount().dCenterLon * 1E6));
                    if (!app.is_gcj02) {
                        mMapView.setFocusPos(
                                PubDef.getPosOnMapFromGeoPoint(mProj,
                                        gp), 0.5f);
                    } else {
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(mProj, GCJ02Util.gps84ToGcj02(gp)), 0.5f);
                    }
                } else {
                    if (!app.is_gcj02) {
                        mMapView.setFocusPos(PubDef
                                .getPosOnMapFromMerc(Common.bjMapPos_Mercator), 0.5f);
                    } else {
                        // The Mercator fallback is turned back into a geographic point so it can
                        // be shifted to GCJ-02 and then projected.
                        GeoPoint gp = PubDef.MapPosMecToGeoPoint(Common.bjMapPos_Mercator);
                        mMapView.setFocusPos(PubDef.getPosOnMapFrom84(mProj, GCJ02Util.gps84ToGcj02(gp)), 0.5f);
                    }
                }
            } else {
                // A located point is projected as WGS84 on the 1, 2, 3 and 4 types, and shifted to
                // GCJ-02 on 6 and 7.
                if (app.is_gcj02) {
                    mMapView.setFocusPos(
                            PubDef.getPosOnMapFrom84(mProj, GCJ02Util.gps84ToGcj02(mMyLocationOverlay
                                    .getCurrentPoint())), 0.5f);
                } else {
                    mMapView.setFocusPos(
                            PubDef.getPosOnMapFromGeoPoint(mProj,
                                    mMyLocationOverlay.getCurrentPoint()), 0.5f);
                }
            }
        }

        return mMyLocationOverlay;
    }

    /**
     * Does nothing before addLocationOverlay has created the layer. true installs a new
     * ElementClickListener; false removes the listener.
     */
    public void enableLocLayerClickListener(boolean is) {
        if (mLocationLayer != null) {
            if (is) {
                mLocationLayer
                        .setVectorElementEventListener(new ElementClickListener());
            } else {
                mLocationLayer.setVectorElementEventListener(null);
            }
        }
    }

    /**
     * Returns the raster source for types 1, 2, 6 and 7, and null for terrain (3), offline (4) and
     * any other code, so callers must handle null. After setDataSourceUrl or setGsDataSourceUrl,
     * type 1 returns the replacement source.
     */
    public HTTPTileDataSource getHTTPTileDataSource() {
        if (mMapType == 1) {
            return m_SatelliteDataSource;
        } else if (mMapType == 2) {
            return m_StreetDataSource;
        } else if (mMapType == 6) {
            return m_GoogleDataSource;
        } else if (mMapType == 7) {
            return m_GoogleStreetDataSource;
        } else {
            return null;
        }
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * Parses WKB bytes into a map polygon whose outline is drawn in fillColor at width 3; this
     * style sets no fill colour. Returns null when b or the projection is null, when the reader
     * yields null, or after a ParseException. Geometry types other than Polygon and MultiPolygon
     * leave both vectors empty but still reach the Polygon constructor.
     */
    public Polygon getPolygonFromShape(byte[] b, PubDef.AreaEntity area,
                                       int savedCrs, int fillColor) {
        if (b == null || mProj == null) {
            return null;
        }
        MapPos geopos1 = null;
        MapPosVector mpoints = new MapPosVector();
        MapPosVectorVector mpolts = new MapPosVectorVector();
        WKBReader reader = new WKBReader();
        try {
            Geometry geom = reader.read(b);
            if (geom == null) {
                return null;
            }
            String geotype = geom.getGeometryType();
            switch (geotype) {
                // The exterior rings of all parts are joined in order into mpoints, each later
                // part returning to the first point, and the holes of every part go to mpolts.
                case "MultiPolygon":
                    MultiPolygon jtsGeom = (MultiPolygon) geom;
                    int geomCount = jtsGeom.getNumGeometries();
                    for (int t = 0; t < geomCount; t++) {
                        com.vividsolutions.jts.geom.Polygon jtsPolygon = (com.vividsolutions.jts.geom.Polygon) jtsGeom
                                .getGeometryN(t);
                        Coordinate[] points = jtsPolygon.getExteriorRing().getCoordinates();
                        for (int i = 0; i < points.length; i++) {
                            PubDef.GwPoint pt = new PubDef.GwPoint();
                            pt.dLat = points[i].y;
                            pt.dLon = points[i].x;
                            // savedCrs 1 passes false to correctXY; any other value passes true.
                            // The corrected point is then projected as WGS84 longitude and
                            // latitude.
                            pt = PubDef.correctXY(pt, area, savedCrs != 1);
                            geopos1 = new MapPos(pt.dLon, pt.dLat);
                            mpoints.add(PubDef.getPosOnMapFrom84(mProj, geopos1));
                        }
                        // Example: parts A with 5 points and B with 4 points give A's 5, then B's
                        // 4, then A's first point again, so mpoints holds 10.
                        if (t > 0 && mpoints.size() > 0) {
                            mpoints.add(mpoints.get(0));
                        }
                        for (int h = 0; h < jtsPolygon.getNumInteriorRing(); h++) {
                            mpolts.add(getRingFromCoordinates(jtsPolygon.getInteriorRingN(h).getCoordinates(), area, savedCrs));// 空心
                        }
                    }
                    break;
                case "Polygon":
                    com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geom;
                    Coordinate[] exterior = polygon.getExteriorRing()
                            .getCoordinates();
                    for (int i = 0; i < exterior.length; i++) {
                        // The JTS x value goes to dLon and y to dLat, the same swap used for
                        // MultiPolygon parts and hole rings.
                        PubDef.GwPoint pt = new PubDef.GwPoint();
                        pt.dLat = exterior[i].y;
                        pt.dLon = exterior[i].x;
                        pt = PubDef.correctXY(pt, area, savedCrs != 1);
                        geopos1 = new MapPos(pt.dLon, pt.dLat);
                        mpoints.add(PubDef.getPosOnMapFrom84(mProj, geopos1));
                    }

                    int innercount = polygon.getNumInteriorRing();
                    for (int i = 0; i < innercount; i++) {
                        mpolts.add(getRingFromCoordinates(polygon.getInteriorRingN(i).getCoordinates(), area, savedCrs));// 空心
                    }
                    break;
                default:
                    break;
            }

            // Here fillColor styles only the outline; the overload below also fills the area.
            Color color = new Color(fillColor);
            PolygonStyleBuilder areastylebuilder = new PolygonStyleBuilder();
            LineStyleBuilder linestyle = new LineStyleBuilder();
            linestyle.setWidth(3);
            linestyle.setColor(color);
            areastylebuilder.setLineStyle(linestyle.buildStyle());
            Polygon polygon = new Polygon(mpoints, mpolts,
                    areastylebuilder.buildStyle());

            polygon.autoNotifyElementChanged(false);// 不自动刷新
            return polygon;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same parsing and null rules as the overload above, but here fillColor fills the
     * area and lineColor draws the width-3 outline.
     */
    public Polygon getPolygonFromShape(byte[] b, PubDef.AreaEntity area,
                                       int savedCrs, int fillColor, int lineColor) {
        if (b == null || mProj == null) {
            return null;
        }
        MapPos geopos1 = null;
        MapPosVector mpoints = new MapPosVector();
        MapPosVectorVector mpolts = new MapPosVectorVector();
        WKBReader reader = new WKBReader();
        try {
            Geometry geom = reader.read(b);
            if (geom == null) {
                return null;
            }
            String geotype = geom.getGeometryType();
            switch (geotype) {
                case "MultiPolygon":
                    MultiPolygon jtsGeom = (MultiPolygon) geom;
                    int geomCount = jtsGeom.getNumGeometries();
                    for (int t = 0; t < geomCount; t++) {
                        com.vividsolutions.jts.geom.Polygon jtsPolygon = (com.vividsolutions.jts.geom.Polygon) jtsGeom
                                .getGeometryN(t);
                        Coordinate[] points = jtsPolygon.getExteriorRing().getCoordinates();
                        for (int i = 0; i < points.length; i++) {
                            PubDef.GwPoint pt = new PubDef.GwPoint();
                            pt.dLat = points[i].y;
                            pt.dLon = points[i].x;
                            pt = PubDef.correctXY(pt, area, savedCrs != 1);
                            geopos1 = new MapPos(pt.dLon, pt.dLat);
                            mpoints.add(PubDef.getPosOnMapFrom84(mProj, geopos1));
                        }
                        if (t > 0 && mpoints.size() > 0) {
                            mpoints.add(mpoints.get(0));
                        }
                        for (int h = 0; h < jtsPolygon.getNumInteriorRing(); h++) {
                            mpolts.add(getRingFromCoordinates(jtsPolygon.getInteriorRingN(h).getCoordinates(), area, savedCrs));// 空心
                        }
                    }
                    break;
                case "Polygon":
                    com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geom;
                    Coordinate[] exterior = polygon.getExteriorRing()
                            .getCoordinates();
                    for (int i = 0; i < exterior.length; i++) {
                        PubDef.GwPoint pt = new PubDef.GwPoint();
                        pt.dLat = exterior[i].y;
                        pt.dLon = exterior[i].x;
                        pt = PubDef.correctXY(pt, area, savedCrs != 1);
                        geopos1 = new MapPos(pt.dLon, pt.dLat);
                        mpoints.add(PubDef.getPosOnMapFrom84(mProj, geopos1));
                    }

                    int innercount = polygon.getNumInteriorRing();
                    for (int i = 0; i < innercount; i++) {
                        mpolts.add(getRingFromCoordinates(polygon.getInteriorRingN(i).getCoordinates(), area, savedCrs));// 空心
                    }
                    break;
                default:
                    break;
            }

            Color color = new Color(fillColor);
            Color colorline = new Color(lineColor);
            PolygonStyleBuilder areastylebuilder = new PolygonStyleBuilder();
            areastylebuilder.setColor(color);
            LineStyleBuilder linestyle = new LineStyleBuilder();
            linestyle.setWidth(3);
            linestyle.setColor(colorline);
            areastylebuilder.setLineStyle(linestyle.buildStyle());
            Polygon polygon = new Polygon(mpoints, mpolts,
                    areastylebuilder.buildStyle());

            polygon.autoNotifyElementChanged(false);// 不自动刷新
            return polygon;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts one hole ring with the same swap, correctXY flag and projection used for exterior
     * vertices. An empty coordinate array yields an empty vector.
     */
    private MapPosVector getRingFromCoordinates(Coordinate[] coords, PubDef.AreaEntity area, int savedCrs) {
        MapPosVector vec = new MapPosVector();
        for (int j = 0; j < coords.length; j++) {
            PubDef.GwPoint pt = new PubDef.GwPoint();
            pt.dLat = coords[j].y;
            pt.dLon = coords[j].x;
            pt = PubDef.correctXY(pt, area, savedCrs != 1);
            vec.add(PubDef.getPosOnMapFrom84(mProj, new MapPos(pt.dLon, pt.dLat)));
        }
        return vec;
    }

    /**
     * Returns the layer built in the constructor. removeAllLayer takes it off the view but leaves
     * this field set.
     */
    public TerrainTileLayer getTerrainLayer() {
        return m_layerTerrain;
    }

    // 隐藏所有图层
    public void hideAllTileLayers() {
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        m_layerTerrain.setVisible(false);
        m_layerTerrainLabel.setVisible(false);
    }

    // 隐藏所有在线底图
    public void hideSatelliteStreet() {
        // Clearing is_gcj02 makes addLocationOverlay project WGS84 positions without the GCJ-02
        // shift.
        mApp.is_gcj02 = false;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        m_layerTerrain.setVisible(false);
        m_layerTerrainLabel.setVisible(false);
        // Resets rotation to 0, sets tilt to 90 and disables rotation, undoing what showTerrain
        // allows.
        mMapView.setMapRotation(0, 0);
        mMapView.setTilt(90, 1);
        mMapView.getOptions().setRotatable(false);
        mMapView.getOptions().setBackGroundColor(
                new com.garralin.mobile.graphics.Color((short) 48, (short) 70,
                        (short) 32, (short) 200));
        // Saves 4 whatever mMapType holds. For example, setMapType(5) keeps 5 in memory but stores
        // 4.
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type",
                4);
    }

    // 销毁所有图层
    public void removeAllLayer() {
        // Removes every layer this helper added to the view, including the location layer. Each
        // field keeps its reference.
        if (m_layerSatellite != null) {
            mMapView.getLayers().remove(m_layerSatellite);
        }
        if (m_layerSatelliteLabel != null) {
            mMapView.getLayers().remove(m_layerSatelliteLabel);
        }
        if (m_layerStreet != null) {
            mMapView.getLayers().remove(m_layerStreet);
        }
        if (m_layerStreetLabel != null) {
            mMapView.getLayers().remove(m_layerStreetLabel);
        }
        if (mLocationLayer != null) {
            mMapView.getLayers().remove(mLocationLayer);
        }
        if (m_layerGoogle != null) {
            mMapView.getLayers().remove(m_layerGoogle);
        }
        if (m_layerGoogleStreet != null) {
            mMapView.getLayers().remove(m_layerGoogleStreet);
        }
        if (m_layerTerrain != null) {
            mMapView.getLayers().remove(m_layerTerrain);
        }
        if (m_layerTerrainLabel != null) {
            mMapView.getLayers().remove(m_layerTerrainLabel);
        }
    }

    public void setDataSourceUrl(String url) {
        // Acts only while the current type is 1; otherwise url is ignored.
        if (mMapType == 1) {
            if (m_layerSatellite != null)
                mMapView.getLayers().remove(m_layerSatellite);

            // A fixed query starting with "?" is appended, so url must be the bare service path
            // without its own query string.
            url += "?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&TILEMATRIXSET=sss&LAYER=0&TILEMATRIX={z}&TILEROW={y}&TILECOL={x}&key=YOUR_TIANDITU_KEY";
            m_SatelliteDataSource = new HTTPTileDataSource(1, 18, url, mProj);
            m_SatelliteDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
            StringMap map = new StringMap();
            map.set("Referer", mApp.getSurveyLogic().getUrlPrefixWithoutPackage());
            m_SatelliteDataSource.setHTTPHeaders(map);
            m_layerSatellite = new RasterTileLayer(m_SatelliteDataSource);
            m_layerSatellite.setPreloading(true);
            // The replacement keeps the same zoom range, cache path, Referer header and
            // preloading, and goes to index 0 of the view's layers.
            mMapView.getLayers().insert(0, m_layerSatellite);
            mMapView.setFocusPos(mMapView.getFocusPos(), 0);
        }
    }

    /**
     * Like setDataSourceUrl, but it also removes the satellite label layer without adding a
     * replacement. Only acts while the type is 1.
     */
    public void setGsDataSourceUrl(GsTdtServiceBean serviceBean) {
        if (mMapType == 1) {
            if (m_layerSatellite != null)
                mMapView.getLayers().remove(m_layerSatellite);
            if (m_layerSatelliteLabel != null)
                mMapView.getLayers().remove(m_layerSatelliteLabel);
            String url = serviceBean.getUrl();
            String token = serviceBean.getToken();
            String param = serviceBean.getParam();
            // The query is built as token, then layer name, then fixed WMTS parameters, with no
            // encoding. For example, token abc and param img give
            // ?ez_service_token=abc&layer=img&style=..., so both values must already be URL-safe.
            url += "?ez_service_token=" + token;
            url += "&layer=" + param;
            url += "&style=default&tilematrixset=default028mm&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fpng&TileMatrix={z}&TileCol={x}&TileRow={y}";

            m_SatelliteDataSource = new HTTPTileDataSource(1, 18, url, mProj);
            m_SatelliteDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
            m_SatelliteDataSource.setTdtRand(false);
            StringMap map = new StringMap();
            map.set("Referer", mApp.getSurveyLogic().getUrlPrefixWithoutPackage());
            m_SatelliteDataSource.setHTTPHeaders(map);
            m_layerSatellite = new RasterTileLayer(m_SatelliteDataSource);
            m_layerSatellite.setPreloading(true);
            mMapView.getLayers().insert(0, m_layerSatellite);
            mMapView.setFocusPos(mMapView.getFocusPos(), 0);
        }
    }

    /**
     * Codes 1, 2, 3, 6 and 7 go to their show methods, which set mMapType themselves. Any other
     * code is stored as given before every layer is hidden.
     */
    public void setMapType(int type) {
        if (type == 1) {// 卫星图
            showSatellite();
        } else if (type == 2) {// 街道图
            showStreet();
        } else if (type == 3) {// 地形图
            showTerrain();
        } else if (type == 6) {
            showGoogle();
        } else if (type == 7) {
            showGoogleStreet();
        } else {
            mMapType = type;
            hideSatelliteStreet();
        }
    }

    // 显示google影像图
    public void showGoogle() {
        mMapType = 6;
        // Setting is_gcj02 makes addLocationOverlay shift WGS84 positions to GCJ-02 before
        // focusing while this layer is shown.
        mApp.is_gcj02 = true;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(true);
        m_layerGoogleStreet.setVisible(false);
        m_layerTerrain.setVisible(false);
        m_layerTerrainLabel.setVisible(false);
        mMapView.setMapRotation(0, 0);
        mMapView.setTilt(90, 0);
        mMapView.getOptions().setRotatable(false);
        mMapView.getOptions().setBackGroundColor(
                new com.garralin.mobile.graphics.Color((short) 48, (short) 70,
                        (short) 32, (short) 200));
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type",
                6);
    }

    // 显示google街道图
    public void showGoogleStreet() {
        mMapType = 7;
        // Sets is_gcj02 for the same reason as showGoogle. The background colour here matches
        // showStreet rather than showGoogle.
        mApp.is_gcj02 = true;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(true);
        m_layerTerrain.setVisible(false);
        m_layerTerrainLabel.setVisible(false);
        mMapView.setMapRotation(0, 0);
        mMapView.setTilt(90, 0);
        mMapView.getOptions().setRotatable(false);
        mMapView.getOptions().setBackGroundColor(new com.garralin.mobile.graphics.Color(0xffefefef));
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type",
                7);
    }

    // 显示离线图
    public void showOffline() {
        // Type 4 is stored before hideSatelliteStreet, which also saves 4 as the preference.
        mMapType = 4;
        hideSatelliteStreet();
    }


    // 显示卫星图
    public void showSatellite() {
        // Shows the satellite layer together with its label layer; the other six layers are
        // hidden.
        mMapType = 1;
        mApp.is_gcj02 = false;
        m_layerSatellite.setVisible(true);
        m_layerSatelliteLabel.setVisible(true);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        m_layerTerrain.setVisible(false);
        m_layerTerrainLabel.setVisible(false);
        mMapView.setMapRotation(0, 0);
        mMapView.setTilt(90, 0);
        mMapView.getOptions().setRotatable(false);
        mMapView.getOptions().setBackGroundColor(
                new com.garralin.mobile.graphics.Color((short) 48, (short) 70,
                        (short) 32, (short) 200));
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type",
                1);
    }

    // 显示街道图
    public void showStreet() {
        mMapType = 2;
        mApp.is_gcj02 = false;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(true);
        m_layerStreetLabel.setVisible(true);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        m_layerTerrain.setVisible(false);
        m_layerTerrainLabel.setVisible(false);
        mMapView.setMapRotation(0, 0);
        mMapView.setTilt(90, 0);
        mMapView.getOptions().setRotatable(false);
        mMapView.getOptions().setBackGroundColor(
                new com.garralin.mobile.graphics.Color(0xffefefef));
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type",
                2);
    }

    // 显示地形图
    public void showTerrain() {
        // Unlike the other show methods, this one keeps the current rotation, tilts to 45 and
        // allows rotation while showing the terrain layer and its label layer.
        mMapType = 3;
        mApp.is_gcj02 = false;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        m_layerTerrain.setVisible(true);
        m_layerTerrainLabel.setVisible(true);
        mMapView.setTilt(45, 1);
        mMapView.getOptions().setRotatable(true);
        mMapView.getOptions().setBackGroundColor(
                new com.garralin.mobile.graphics.Color(0xffefefef));
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type",
                3);
    }

    /**
     * Returns false for every clicked element and does nothing else. enableLocLayerClickListener
     * installs a fresh instance each time it is enabled.
     */
    private class ElementClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            return false;
        }
    }

}
