/*
 * Shows a list of cloud services on the shared map as markers and outlined polygons, under a
 * full-screen panel that has a back button. setData empties both vector data sources, draws each
 * service and fits the camera around one point per service. A click on a polygon is matched to its
 * service through the "cloud" metadata id. Once the last selected element has been reported, one
 * hit opens the detail manager and several hits open a choice dialog. hiddenLayout detaches both
 * layers and records focus and zoom, and showLayoutFromStack reattaches them and restores that
 * view. setData needs addLayout to have run first, because initUI is what creates the layers and
 * data sources.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.view.CloudClickSelectDialog;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CloudServicesOnMapMgr extends BaseLayout {
    /**
     * Marker size handed to MarkerStyleBuilder.setSize, which is also told to scale with screen
     * DPI.
     */
    private final float mPointSize = 18f;
    private ViewGroup cloudServicesOnMapLayout;

    private View backView;

    /**
     * Services from the last setData call; the click listener searches them by id. destroyLayout
     * sets this to null, and the listener then returns without collecting anything.
     */
    private List<CloudService> mCloudServices;
    private Projection mProj = null;

    /**
     * Both data sources are created in initLayer and set to null by destroyLayout together with
     * their layers.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;

    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;

    /**
     * Camera state taken by hiddenLayout; showLayoutFromStack restores it only when this is
     * non-null.
     */
    private MapPos mCenterPos = null;
    private float mZoomLevel;
    /**
     * Collects the services hit by one click across repeated listener calls, until the call where
     * haveMoreSelected is false copies and empties it.
     */
    private ArrayList<CloudService> clickInfoList;

    public CloudServicesOnMapMgr(Context context, ViewGroup uiContainer, MgrRegistry layerStackManager) {
        super(context, uiContainer, layerStackManager);
        clickInfoList = new ArrayList<CloudService>();
    }

    @Override
    protected void addLayout() {

        // The view is inflated only when it is null. That is true on first use and after
        // destroyLayout, so a destroyed manager gets a fresh UI and new map layers.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServicesOnMapLayout)) {

            if (cloudServicesOnMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServicesOnMapLayout, l);
        } else {
            cloudServicesOnMapLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, true, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // The view and both layers are removed before the activity restores its default layout,
        // then the base class handles the back step.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();

    }

    @Override
    public void destroyLayout() {
        // The service list is dropped together with the view, so stale ids can no longer match
        // clicks.
        if (cloudServicesOnMapLayout != null) {
            mUiContainer.removeView(cloudServicesOnMapLayout);
            cloudServicesOnMapLayout = null;
            mCloudServices = null;
        }

        // The layer leaves the map and both references are cleared, so the next initLayer builds a
        // new layer and data source.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (cloudServicesOnMapLayout != null) {
            cloudServicesOnMapLayout.setVisibility(View.GONE);
        }

        // Layers come off the map but their references stay, so showLayoutFromStack can add them
        // back with all elements intact.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        // Focus and zoom are saved here, before another screen such as the detail page moves the
        // camera.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return cloudServicesOnMapLayout != null && cloudServicesOnMapLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
    }

    @Override
    public void showLayoutFromStack() {

        addLayout();
        // The same layer objects removed by hiddenLayout are re-added, so nothing has to be
        // redrawn.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        // A duration of 0 restores the saved camera at once, without animation.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }

    }

    /**
     * Both data sources use the projection from getBaseProjection2, which the marker and polygon
     * code also uses to convert coordinates. The polygon layer is added to the map before the
     * point layer.
     */
    private void initLayer() {
        mProj = ((MainActivity) mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    private void initUI() {
        // Inflated with no parent; addLayout supplies match-parent layout params when it attaches
        // the view.
        cloudServicesOnMapLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_services_map_layout, null);
        backView = cloudServicesOnMapLayout.findViewById(R.id.cloud_services_map_iv_back);
        initClick();

        initLayer();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

    }

    /**
     * The given list is kept by reference and drawn at once; m_vdsPoint and m_vdsPolygon must
     * already exist.
     */
    public void setData(List<CloudService> cloudServices) {
        mCloudServices = cloudServices;

        addCloudOverlays();
    }

    private void addCloudOverlays() {

        // Clearing first means each setData call replaces the earlier services' elements instead
        // of adding to them.
        m_vdsPoint.clear();
        m_vdsPolygon.clear();

        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        // Each service is drawn first. A bounds point is then chosen: the stored center if it is
        // set, otherwise the first point from MapUtil.getGeoPointList. A service with neither is
        // still drawn but does not count toward the camera fit.
        for (CloudService service : mCloudServices) {
            addCloudOverlay(service);

            PubDef.GwPoint gwPoint = new PubDef.GwPoint();
            GeoPoint geoPoint;
            // A center of exactly (0, 0) counts as missing, so such a service falls back to its
            // geometry points.
            if(service.centerLat == 0 && service.centerLon == 0){
                List<GeoPoint> geoPoints1 = MapUtil.getGeoPointList(service);
                if(geoPoints1 != null && geoPoints1.size() > 0){
                    geoPoint = geoPoints1.get(0);
                } else {
                    continue;
                }
            } else {
                gwPoint.dLat = service.centerLat;
                gwPoint.dLon = service.centerLon;
                geoPoint = PubDef.GwPointToGeoPoint(gwPoint);
            }
            geoPoints.add(geoPoint);
        }

        // A new listener replaces the previous one on each setData call. Only the polygon layer
        // gets a listener.
        m_layerPolygon.setVectorElementEventListener(new CloudElementClickListener());

        // With no usable point, the camera stays where it is.
        if (geoPoints.size() > 0) {
            zoomToBound(geoPoints);
        }
    }

    /**
     * Type 1 draws a center marker plus a polygon with an orange border. Type 2 draws only a
     * polygon with a red border. Other types draw nothing. The fill value has alpha 0, so polygon
     * fills are transparent.
     */
    public void addCloudOverlay(CloudService service) {
        if (service.type == 1) {
            addPointOverlay(service);
            addPolygonOverlay(service, 0x00FF0000, 0xFFFFA500);
        } else if (service.type == 2) {
            addPolygonOverlay(service, 0x00FF0000, Color.RED);
        }

    }

    private class CloudElementClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            Variant metaDataElement = vectorElementClickInfo.getVectorElement().getMetaDataElement("cloud");
            // Elements without a "cloud" id, or a missing service list, end the call without
            // touching clickInfoList.
            if (metaDataElement == null || mCloudServices == null || mCloudServices.size() == 0) {
                return !vectorElementClickInfo.haveMoreSelected();
            }
            for (int i = 0; i < mCloudServices.size(); i++) {
                // Matching uses string equality on the id, and the break below stops at the first
                // service that matches.
                if (metaDataElement.getString().equals(mCloudServices.get(i).id)) {
                    final CloudService mcloudService = mCloudServices.get(i);

                    // The contains check stops a service from entering twice. That can happen when
                    // its geometry became several polygons, each tagged with the same id, and a
                    // click hits more than one of them.
                    if (!clickInfoList.contains(mcloudService))
                        clickInfoList.add(mcloudService);
                    if (!vectorElementClickInfo.haveMoreSelected()) {
                        // The copy lets clickInfoList start empty for the next click while the
                        // main-thread code still works on this selection.
                        final ArrayList<CloudService> selectedList = new ArrayList<CloudService>(clickInfoList);
                        clickInfoList.clear();
                        // With one entry, that entry is the service matched in this call, so
                        // mcloudService is used directly.
                        if (selectedList.size() == 1) {
                            // The result is posted to the Android main thread before the layout or
                            // toast is touched.
                            Observable.just(mcloudService).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CloudService>() {
                                @Override
                                public void accept(CloudService s) throws Exception {
                                    // State 1 hides this layout, which saves the camera and
                                    // detaches the layers, then opens the details. Any other state
                                    // only shows a "still being analysed" toast.
                                    if (s.state == 1) {
                                        hiddenLayout();
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(s, CloudMod.Normal, null, false, false, null, null);
                                    } else {
                                        ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                    }
                                    // The copy is cleared here for a single hit; with several hits
                                    // it is cleared when the dialog is dismissed.
                                    selectedList.clear();
                                }
                            });
                        } else if (selectedList.size() > 1) {
                            // The value 1 only serves to move the dialog work onto the main
                            // thread.
                            Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    CloudClickSelectDialog dialog = new CloudClickSelectDialog(mContext, selectedList);
                                    dialog.setOnChoiceDialogListener(new CloudClickSelectDialog.OnChoiceDialogListener() {
                                        @Override
                                        public void choice(CloudService s) {
                                            if (s.state == 1) {
                                                hiddenLayout();
                                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                mUiMgr.getCloudServiceDetailMgr().setData(s, CloudMod.Normal, null, false, false, null, null);

                                            } else {
                                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                            }
                                        }
                                    });
                                    dialog.show();
                                    // The height factor goes through integer thousandths: 0.22 *
                                    // 1000 truncates to 220, and 220 / 1000.0 gives 0.22 as the
                                    // second setWH argument. A list of more than two entries gets
                                    // 0.27.
                                    int wScale = 0;
                                    if(selectedList.size() == 2) {
                                        wScale = (int)((0.22) * 1000);
                                    } else {
                                        wScale = (int)((0.27) * 1000);
                                    }
                    dialog.setWH(0.85, (double)wScale/1000);
                                    // Here the copy is cleared only when the dialog closes,
                                    // because the dialog was built with this same list.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            selectedList.clear();
                                        }
                                    });
                                }
                            });
                        }

                    }
                    // Only the first matching service is handled per listener call.
                    break;

                }
            }


            // The result is true only on the call for the last selected element.
            return !vectorElementClickInfo.haveMoreSelected();
        }
    }

    private void addPointOverlay(CloudService service) {
        // Degrees become integer microdegrees for GeoPoint: a latitude of 36.0615 becomes
        // 36061500. The cast truncates any further digits.
        GeoPoint point = new GeoPoint((int) (service.centerLat * 1000000), (int) (service.centerLon * 1000000));
        MarkerStyleBuilder markerStyleCreator = new MarkerStyleBuilder();
        markerStyleCreator.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my));
        markerStyleCreator.setScaleWithDPI(true);

        markerStyleCreator.setSize(mPointSize);
        com.garralin.mobile.styles.MarkerStyle markerStyle = markerStyleCreator.buildStyle();
        final Marker marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, point), markerStyle);
        m_vdsPoint.add(marker);
        // The id tag is what ties the marker back to its service. The point layer has no click
        // listener set in this class.
        marker.setMetaDataElement("cloud", new Variant(service.id));

    }

    private void addPolygonOverlay(CloudService service, int color, int borderColor) {
        // A service with no shape gets a toast and no polygon, and its overlay field is left
        // unchanged.
        if (service.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        List<Polygon> overlays = null;

        // Type 2, and type 1 with isCoorTrans 0, decode shape as WKB. Type 1 with isCoorTrans 1
        // draws a circle around the center instead. Any other combination draws nothing.
        if (service.type == 2 || (service.type == 1 && service.isCoorTrans == 0)) {
            WKBReader wkbReader = new WKBReader();
            Geometry vectorGeometry;
            try {
                vectorGeometry = wkbReader.read(service.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }


            overlays = MapUtil.getPolygonListFromGeom(mProj, vectorGeometry, null, color, borderColor);

            if (overlays != null && overlays.size() > 0) {
                for (Polygon polygon : overlays) {
                    m_vdsPolygon.add(polygon);
                    // Each part of a multi-part geometry gets the same id, so a click on any part
                    // finds the service.
                    polygon.setMetaDataElement("cloud", new Variant(service.id));
                }
            }

        } else if (service.type == 1 && service.isCoorTrans == 1) {
            // The circle is traced in Mercator: the center is converted, and vertices are placed
            // every 2π/40 radians, that is 9 degrees, for about 40 vertices.
            GeoPoint point = new GeoPoint((int) (service.centerLat * 1000000), (int) (service.centerLon * 1000000));
            MapPos mapPos = PubDef.GeoPointToMapPosMec(point);
            //扫描角度间隔（弧度）
            double stepAngle = 2 * Math.PI / 40;

            float moveInGps = 200f;
            // Spatialcalculate.getDistOnMap turns the 200f value into a radius in map units for
            // this point.
            float moveRange = Spatialcalculate.getDistOnMap(point, moveInGps);

            ArrayList<MapPos> geoPoints = new ArrayList<MapPos>();
            for (double angle = stepAngle; angle <= 2 * Math.PI; angle += stepAngle) {
                // x uses sin and y uses cos, so the first vertex lies 9 degrees clockwise from
                // straight up, and the ring runs clockwise.
                MapPos edgePointMerc = new MapPos(mapPos.getX() + moveRange * Math.sin(angle), mapPos.getY() + moveRange * Math.cos(angle));
                // Each vertex is converted back with MapPosMecToPos84 before the ring is built.
                MapPos mapPos1 = PubDef.MapPosMecToPos84(edgePointMerc);
                geoPoints.add(mapPos1);
            }

            // The extra slot repeats the first coordinate, because a JTS LinearRing must be
            // closed.
            Coordinate[] coordinates = new Coordinate[geoPoints.size() + 1];
            for (int i = 0; i < geoPoints.size(); i++) {
                coordinates[i] = new Coordinate(geoPoints.get(i).getX(), geoPoints.get(i).getY());
            }
            coordinates[geoPoints.size()] = coordinates[0];

            GeometryFactory factory = new GeometryFactory();
            WKTReader reader = new WKTReader();
            com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(coordinates), null);
            // The circle goes out to WKT and is read back, so both branches pass a parsed Geometry
            // to MapUtil.getPolygonListFromGeom.
            String wkt = polygon.toText();

            Geometry vectorGeometry;
            try {
                vectorGeometry = reader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            overlays = MapUtil.getPolygonListFromGeom(mProj, vectorGeometry, null, color, borderColor);

            if (overlays != null && overlays.size() > 0) {
                for (Polygon polygon1 : overlays) {
                    m_vdsPolygon.add(polygon1);
                    polygon1.setMetaDataElement("cloud", new Variant(service.id));
                }
            }
        }

        // Only the first polygon is kept on the service, even when the geometry produced several.
        if (overlays != null && overlays.size() > 0) {
            service.overlay = overlays.get(0);
        }

    }

    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        // The bounds enclose one chosen point per service, not the full polygon outlines.
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, geoPoints);

        ScreenPos topLeftScreenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The target screen area runs from just below the status bar to the container's
        // bottom-right corner. moveToFitBounds is called with a duration of 0, so the camera jumps
        // there.
        ScreenPos bottomRightScreenPos = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(), mUiContainer.getY() + mUiContainer.getHeight());

        ScreenBounds shiftedBaseScreenBounds = new ScreenBounds(topLeftScreenPos, bottomRightScreenPos);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, shiftedBaseScreenBounds, false, 0);
    }
}
