/*
 * Shared base for the cloud query detail pages. It draws the current query's point and polygon on
 * the map, fits the camera to them, and runs the tag strip, share acceptance and cancellation, new
 * tag queries, and archive download and sharing. Subclasses supply the data through setData, the
 * screen rectangles used for fitting, the archive file name, and refreshCloudServiceRoot, which
 * each successful network step calls to reload the page. initLayer must run before showOverlay,
 * and destroyLayout drops those layers again. Network and database calls run on worker threads
 * through ThreadUtil or RxJava, and their results return to the UI thread, where the shared
 * progress dialog is dismissed and errors are read from mStrErr.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.ClassificationType;
import com.garralin.mobile.layers.ClassificationVectorLayer;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.location2.LocationOverlay;
import app.location2.LocationStateUpdater;

/**
 * mContext is cast to MainActivity throughout to reach the map view, so these pages only work when
 * created inside that activity.
 */
public abstract class CloudBaseDetailMgr extends BaseLayout {
    /**
     * Marker size passed to MarkerStyleBuilder in addPointOverlay; the builder is also told to
     * scale it with screen DPI.
     */
    private final float mPointSize = 18.0f;
    /**
     * Projection shared by both data sources and by every geo-to-map conversion here; it is set in
     * initLayer.
     */
    protected Projection mProj = null;
    /**
     * Polygon layer and its data source: created in initLayer, taken off the map in hiddenLayout,
     * and removed and nulled in destroyLayout.
     */
    protected VectorLayer m_layerPolygon;
    protected LocalVectorDataSource m_vdsPolygon;
    /**
     * Point layer and data source holding the single center marker, with the same lifecycle as the
     * polygon pair.
     */
    protected VectorLayer m_layerPoint;
    protected LocalVectorDataSource m_vdsPoint;

    /**
     * Page root view; null after destroyLayout, which makes isVisible return false.
     */
    protected ViewGroup rootLayout;
    /**
     * Tags shown in the strip. initTagOperRecycler and initCloudTagData clear and refill this same
     * instance, so the adapter that was given it keeps seeing the current tags.
     */
    protected List<CloudTag> cloudTagList;
    protected RecyclerView tagOperRecylcerView;
    protected CloudDetailTagOperAdapter tagOperAdapter;
    PopupWindow popupShareWindow;
    protected PopupWindow popupWindow;

    protected Button btn_share_oper;
    /**
     * Cleared once a share has been accepted, before the page reloads.
     */
    protected boolean mCanAccept = false;
    protected boolean mCanCancel = false;
    /**
     * Request root, service, mod and gallery name handed in through setData and passed on to
     * whichever page the tag strip opens next.
     */
    protected CloudServiceRoot mCloudServiceRoot;
    protected CloudMod mCloudMod;
    protected String mGalleryName;
    protected CloudService mBasicCloudService;
    /**
     * One progress dialog, created lazily and reused by every network action; worker callbacks
     * dismiss it on the UI thread only when it is showing.
     */
    protected ProgressDialog mProgressDialog;
    protected String mShareId;
    protected String mChatMsgId;
    protected LocationOverlay myLocationOverlay;
    /**
     * Element keys set by setXcUnique. When both are non-empty, a missing shape is not reported
     * and new tag queries are built without wkt or shape.
     */
    protected String unique_xc = null;
    protected String dataid_xc = null;
    /**
     * Image location and local path set by setXcLocAndImg; they are forwarded to the next page
     * when a tag is opened.
     */
    protected String img_Location_xc = null;
    protected String img_localpath_xc = null;
    /**
     * Reset to zero when the page is destroyed, a new query is submitted or templates are loaded.
     */
    private int mNeedQueryTime = 0;

    private View popView;

    // 保存地图状态
    protected MapPos mCenterPos;
    protected float mZoomLevel;

    protected boolean m_bResult = false;
    /**
     * Error text buffer shared by the survey logic and database calls; toasts read it after a call
     * reports failure.
     */
    protected StringBuffer mStrErr = new StringBuffer();

    /**
     * Archive templates and their error text, filled by ArchiveTemplateLoadTask; beanList is
     * replaced by a new list at the start of each load.
     */
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    StringBuffer cloudErr = new StringBuffer();

    public CloudBaseDetailMgr(Context context, ViewGroup viewGroup, MgrRegistry mgrRegistry) {
        super(context, viewGroup, mgrRegistry);
    }

    /**
     * Returns the file name the downloaded archive is written under, inside the timestamped folder
     * that downloadCloudPdf builds.
     */
    protected abstract String getSharePdfFileName(ArchiveTemplateBean archiveTemplateBean);
    /**
     * Reloads the page after a new query is stored or a share is accepted or cancelled; always
     * invoked from UI-thread runnables here.
     */
    protected abstract void refreshCloudServiceRoot();
    /**
     * Entry point when another page opens this one; the tag-click handler calls it on the target
     * manager after showLayout and the two setXc calls.
     */
    public abstract void setData(CloudServiceRoot cloudServiceRoot,
                         CloudService cloudService, CloudMod cloudMod,
                         String galleryName, boolean canAccept, boolean canCancel,
                         String shareId, String chatMsgId);

    /**
     * Hides the page and takes both layers off the map but keeps them and their data sources. The
     * map focus and zoom at this moment are stored in mCenterPos and mZoomLevel.
     */
    @Override
    public void hiddenLayout() {
        if(rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
        //删除图层
        if(m_layerPoint != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if(m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        mCenterPos = ((MainActivity)mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity)mContext).getMapView().getZoom();
    }

    /**
     * Unlike hiddenLayout, this drops the view, the layers and data sources, and the element and
     * image fields. initLayer and the setXc methods must therefore run again before the page is
     * reused.
     */
    @Override
    public void destroyLayout() {
        if(rootLayout != null) {
            mUiContainer.removeView(rootLayout);
            rootLayout = null;
        }
        dataid_xc = null;
        unique_xc = null;
        img_Location_xc = null;
        img_localpath_xc = null;
        mNeedQueryTime = 0;
        if(m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if(m_layerPoint != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    @Override
    protected boolean isVisible() {
        return rootLayout != null
                && rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds one data source per geometry kind with a k-d tree index on the activity's projection.
     * The polygon layer is added before the point layer, so markers come later in the map's layer
     * list.
     */
    protected void initLayer() {
        mProj = ((MainActivity)mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // With WGS84 and terrain display both on, classification layers on terrain are used, and
        // their 2D mode follows whether the activity has a valid selected area.
        if (Common.IS_WGS84 && Common.SHOW_TERRAIN) {
            m_layerPolygon = new ClassificationVectorLayer(m_vdsPolygon, ClassificationType.Classification_Terrain);
            m_layerPoint = new ClassificationVectorLayer(m_vdsPoint, ClassificationType.Classification_Terrain);
            ((ClassificationVectorLayer)m_layerPolygon).set2dMode(((MainActivity)mContext).isSelectedAreaValid());
            ((ClassificationVectorLayer)m_layerPoint).set2dMode(((MainActivity)mContext).isSelectedAreaValid());
        } else {
            m_layerPolygon = new VectorLayer(m_vdsPolygon);
            m_layerPoint = new VectorLayer(m_vdsPoint);
        }
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Default true: leaving through the tag strip destroys and removes this page. A subclass
     * returning false only hides it, and only when the target page is not already on top.
     */
    protected boolean needDestroyToOthers() {
        return true;
    }

    /**
     * Needs initLayer to have run, because both overlay methods start by clearing the data
     * sources.
     */
    protected void showOverlay() {
        addCloudOverlay();
        focusAndZoomToCloud();
    }

    /**
     * Type 1 gets a center marker plus an area polygon with its own edge color, and type 2 gets
     * only the polygon with a different edge color. Any other type draws nothing.
     */
    private void addCloudOverlay() {
        // type 1：绘制中心点和范围面；type 2：绘制多边形
        int type = mBasicCloudService.type;
        int fillColor = 0x00FF0000;
        int edgeColor = 0xFFFFFF;
        if (type == 1) {
            edgeColor = 0xFFFFA500;
            addPointOverlay(mBasicCloudService);
            fillColor = 0x00FF0000;
            addPolygonOverlay(mBasicCloudService, fillColor, edgeColor);
        }
        else if (type == 2) {
            edgeColor = 0xFFFF0000;
            addPolygonOverlay(mBasicCloudService, fillColor, edgeColor);
        }
    }

    /**
     * Clears earlier polygons, then builds new ones from the service's WKB shape or from a circle
     * around the center. Each polygon is tagged with metadata key "cloud" holding the service id,
     * and the first becomes cloudService.overlay. A null shape or a parse error leaves the layer
     * empty.
     */
    private void addPolygonOverlay(CloudService cloudService, int fillColor, int edgeColor) {
        m_vdsPolygon.clear();
        if(cloudService.shape == null) {
            // 有四维要素的情况下不提示
            if(TextUtils.isEmpty(unique_xc) || TextUtils.isEmpty(dataid_xc)) {
                ToastUtil.showMsg(mContext, "图斑数据为空");
            }
            return;
        }
        List<Polygon> list = null;
        // && binds tighter than ||, so this reads "type 2, or type 1 with isCoorTrans 0". Type 1
        // with isCoorTrans 1 falls to the circle branch, and any other combination adds nothing.
        if (cloudService.type == 2 || cloudService.type == 1
                && cloudService.isCoorTrans == 0) { // 多边形的显示
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            try {
                geom = reader.read(cloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // mApp.is_gcj02 selects the GCJ-02 conversion of the geometry; both helpers return the
            // map polygons with the given colors.
            if (mApp.is_gcj02) {
                list = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, fillColor, edgeColor);
            } else {
                list = MapUtil.getPolygonListFromGeom(mProj, geom, null, fillColor, edgeColor);
            }
            if(list != null && list.size() > 0) {
                for (Polygon polygon : list) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(cloudService.id));
                }
                cloudService.overlay = list.get(0);
            }

        } else if(cloudService.type == 1
                && cloudService.isCoorTrans == 1) {
            // GeoPoint holds integer micro-degrees: a latitude of 36.5 becomes 36500000, and the
            // cast drops anything past six decimals.
            GeoPoint pt = new GeoPoint((int)(cloudService.centerLat * 1e6), (int)(cloudService.centerLon * 1e6));
            MapPos mappos = PubDef.GeoPointToMapPosMec(pt);
            float value = 200;

            // The fixed value 200 is turned by Spatialcalculate.getDistOnMap into the radius that
            // is applied to the projected center below.
            float dist = Spatialcalculate.getDistOnMap(pt, value);
            ArrayList<MapPos> mappos_list = new ArrayList<>();
            // Steps the angle from π/20 toward 2π in π/20 increments, giving up to 40 vertices.
            // Using sin for x and cos for y puts the first vertex just clockwise of north, and
            // each vertex is converted back with MapPosMecToPos84.
            for (double f = Math.PI / 20; f <= 2 * Math.PI; f += Math.PI / 20) {
                MapPos mappos1 = new MapPos(mappos.getX() + dist * Math.sin(f), mappos.getY() + dist * Math.cos(f));
                mappos_list.add(PubDef.MapPosMecToPos84(mappos1));
            }
            //将list<mappos>转成Coordinate[]
            Coordinate[] coord_arr = new Coordinate[mappos_list.size()+1];
            // The array has one slot more than the vertex list so the ring can repeat its first
            // coordinate, which JTS needs for a closed LinearRing.
            for (int i = 0 ; i < mappos_list.size() ; i ++) {
                Coordinate coordinate = new Coordinate(mappos_list.get(i).getX(), mappos_list.get(i).getY());
                coord_arr[i] = coordinate;
            }
            //闭合：最后一个点为第一个点
            coord_arr[mappos_list.size()] = coord_arr[0];
            //生成geometry
            GeometryFactory geometryFactory = new GeometryFactory();
            LinearRing linear = geometryFactory.createLinearRing(coord_arr);
            com.vividsolutions.jts.geom.Polygon polygon = geometryFactory.createPolygon(linear, null);
            // The circle is written as WKT and read back after wktShapeReplaceSRID, so it goes
            // through the same geometry-to-polygon conversion as parsed shapes.
            String polygon_wkt = polygon.toText();
            WKTReader wktReader = new WKTReader();
            Geometry geometry = null;
            try {
                polygon_wkt = GeometryUtil.wktShapeReplaceSRID(polygon_wkt);
                geometry = wktReader.read(polygon_wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                list = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry,null,fillColor, edgeColor);
            } else {
                list = MapUtil.getPolygonListFromGeom(mProj, geometry,null,fillColor, edgeColor);
            }
            if(list != null && list.size() > 0) {
                for (Polygon tmp : list) {
                    m_vdsPolygon.add(tmp);
                    tmp.setMetaDataElement("cloud", new Variant(cloudService.id));

                }
                cloudService.overlay = list.get(0);
            }
        }
    }

    /**
     * Clears earlier markers and places one marker at the service center, shifted to GCJ-02 when
     * the app uses it. The marker carries the same "cloud" metadata as the polygons.
     */
    private void addPointOverlay(CloudService cloudService) {
        m_vdsPoint.clear();
        GeoPoint pt = new GeoPoint((int) (cloudService.centerLat * 1e6), (int) (cloudService.centerLon * 1e6));
        if(mApp.is_gcj02) {
            pt = GCJ02Util.gps84ToGcj02Geo(pt);
        }
        MarkerStyleBuilder marker_style_builder = new MarkerStyleBuilder();
        marker_style_builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));//设置Marker图标
        marker_style_builder.setScaleWithDPI(true);//是否根据屏幕分辨率调整大小
        marker_style_builder.setSize(mPointSize);//设置Marker大小
        MapPos pos = PubDef.getPosOnMapFromGeoPoint(mProj, pt);
        Marker marker = new Marker(pos, marker_style_builder.buildStyle());
        m_vdsPoint.add(marker);
        marker.setMetaDataElement("cloud", new Variant(cloudService.id));
    }

    /**
     * Fits the view to the service's point list when MapUtil returns one. Otherwise it centers on
     * the center coordinate with duration 0 and leaves the zoom unchanged. With no point list and
     * no service, nothing moves.
     */
    protected void focusAndZoomToCloud() {
        ArrayList<GeoPoint> pts = MapUtil.getGeoPointList(mBasicCloudService);
        if (pts != null) {
            zoomToBound(pts, false);
        } else if (mBasicCloudService != null) {
            if(mApp.is_gcj02) {
                ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj, GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon)), 0);
            } else {
                PubDef.GwPoint mgpt = new PubDef.GwPoint();
                mgpt.dLat = mBasicCloudService.centerLat;
                mgpt.dLon = mBasicCloudService.centerLon;
                ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj, PubDef.GwPointToMapPos84(mgpt)), 0);
            }
        }
    }

    /**
     * Sets the zoom first, then measures in degrees the span of the subclass's center screen
     * rectangle at that zoom. It builds a box of the same size around centerPoint and hands it to
     * zoomToBound.
     */
    protected void zoomToCenter(GeoPoint centerPoint, float zoomLevel, boolean shouldOffset) {
        ((MainActivity)mContext).getMapView().setZoom(zoomLevel, 0);
        ScreenPos minPos = getMinScreenPos_Center();
        ScreenPos maxPos = getMaxScreenPos_Center();
        MapPos convertMin = ((MainActivity)mContext).getMapView().screenToMap(minPos);
        MapPos convertMax = ((MainActivity)mContext).getMapView().screenToMap(maxPos);
        GeoPoint min = PubDef.getGeoPointFromPosOnMap(mProj, convertMin);
        GeoPoint max = PubDef.getGeoPointFromPosOnMap(mProj, convertMax);
        // Half of each measured span is added on one side and subtracted on the other. For
        // example, a latitude span of 20000 micro-degrees puts the corners 10000 above and below
        // the center; Math.abs keeps this independent of which screen corner maps higher.
        GeoPoint min_zoom = new GeoPoint(centerPoint.getLatitudeE6() + Math.abs(max.getLatitudeE6() - min.getLatitudeE6()) / 2,
                centerPoint.getLongitudeE6() - Math.abs(max.getLongitudeE6() - min.getLongitudeE6()) / 2);
        GeoPoint max_zoom = new GeoPoint(centerPoint.getLatitudeE6() - Math.abs(max.getLatitudeE6() - min.getLatitudeE6()) / 2,
                centerPoint.getLongitudeE6() + Math.abs(max.getLongitudeE6() - min.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> zoomList = new ArrayList<>();
        zoomList.add(min_zoom);
        zoomList.add(max_zoom);
        zoomToBound(zoomList, shouldOffset);
    }

    /**
     * Screen corners that zoomToCenter converts to map positions to measure the visible span; each
     * subclass supplies them from its own layout.
     */
    protected abstract ScreenPos getMinScreenPos_Center();

    protected abstract ScreenPos getMaxScreenPos_Center();

    // shouldOffset 是否偏移一点
    protected void zoomToBound(ArrayList<GeoPoint> pts, boolean shouldOffset) {
        // The points come in as WGS84 and are shifted to GCJ-02 here, before the bounds are
        // computed, when the app shows GCJ-02.
        if(mApp.is_gcj02) {
            ArrayList<GeoPoint> filterGeoPoints = new ArrayList<>();
            for (GeoPoint pt: pts) {
                filterGeoPoints.add(GCJ02Util.gps84ToGcj02Geo(pt));
            }
            pts = filterGeoPoints;
        }
        MapBounds bounds = MapUtil.getMapBounds(mProj, pts);
        MapPos min = bounds.getMin();
        MapPos max = bounds.getMax();
        double itemX = max.getX() - min.getX();
        double itemY = max.getY() - min.getY();
        // Pads each side by a tenth of the extent: a box 1000 units wide grows by 100 on both
        // sides to 1200. A single point has zero extent and gets no padding.
        double xOffset = itemX / 10;
        double yOffset = itemY / 10;
        min = new MapPos(min.getX() - xOffset, min.getY() - yOffset);
        max = new MapPos(max.getX() + xOffset, max.getY() + yOffset);

        LogUtils.i("zoomtest", "min mappos: " + min.getX() + ", " + min.getY());
        LogUtils.i("zoomtest", "max mappos: " + max.getX() + ", " + max.getY());
        MapBounds boun = new MapBounds(min, max);
        MapBounds finalBoun = boun;
        // The fit waits getDelayTimeInMs, then runs on the main thread and only then reads the
        // subclass's target screen rectangle. shouldOffset passes 0.5 instead of 0 as the last
        // argument to moveToFitBounds.
        Observable.timer(getDelayTimeInMs(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        ScreenPos minPos = getMinScreenPos_Bound();
                        ScreenPos maxPos = getMaxScreenPos_Bound();
                        ScreenBounds bnd = new ScreenBounds(minPos, maxPos);
                        LogUtils.i("zoomtest", "min screenpos: " + minPos.getX() + ", " + minPos.getY());
                        LogUtils.i("zoomtest", "max screenpos: " + maxPos.getX() + ", " + maxPos.getY());
                        ((MainActivity)mContext).getMapView().moveToFitBounds(finalBoun, bnd, false, shouldOffset? 0.5f : 0.0f);
                    }
                });
    }

    /**
     * Default is no delay; subclasses can return a positive value so zoomToBound reads the screen
     * rectangle later.
     */
    protected long getDelayTimeInMs() {
        return 0;
    }

    /**
     * Screen rectangle into which zoomToBound fits the padded map bounds.
     */
    protected abstract ScreenPos getMinScreenPos_Bound();

    protected abstract ScreenPos getMaxScreenPos_Bound();

    /**
     * Refreshes the overlay's location state through LocationStateUpdater, then zooms to the
     * current point at level 16. Warning type 3 returns false without moving, while type 1 still
     * moves; showMsg only controls the toasts.
     */
    protected boolean locate(boolean showMsg) {
        // The location overlay is fetched from the app once and cached.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        //更新定位信息，locWarnType 返回定位异常类型（1：当前定位丢失；3：表示未定位）
        LocationStateUpdater.updateLocationState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000, mApp.getGaodedLocationTime(), 200, locWarnType);
        LogHelper.info("setLocate", "locWarnType:" + locWarnType);
        if(locWarnType.get() == 3){
            if(showMsg) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        } else if(locWarnType.get() == 1){
            if(showMsg) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }
        //定位到我的位置
        zoomToCenter(myLocationOverlay.getCurrentPoint(), 16, false);
        return true;
    }

    /**
     * 按标签新建云查询服务并提交请求
     * @param cloudTag 标签ID和名称
     */
    private void newAddCloudService(CloudTag cloudTag) {
        // Starts from the national service mapped to the tag, gives it a random id, and copies
        // request, geometry and mod fields from mBasicCloudService. The request time is stamped as
        // now.
        CloudService cloudService = CloudUtil.getNationCloudServiceFromTag(cloudTag);
        cloudService.id = UUID.randomUUID().toString();
        cloudService.requestId = mBasicCloudService.requestId;
        cloudService.bh = mBasicCloudService.bh;
        cloudService.picWidth = mBasicCloudService.picWidth;
        cloudService.picHeight = mBasicCloudService.picHeight;
        cloudService.type = mBasicCloudService.type;
        cloudService.isCoorTrans = mBasicCloudService.isCoorTrans;
        if(!TextUtils.isEmpty(dataid_xc) && !TextUtils.isEmpty(unique_xc)) {
            // 用四维要素的非图斑，这个时候不需要有wkt，不赋值
        } else {
            cloudService.wkt = mBasicCloudService.wkt;
            cloudService.shape = mBasicCloudService.shape;

            // When only WKB was copied, WKT is derived from it; a null or empty shape leaves wkt
            // empty.
            if(TextUtils.isEmpty(cloudService.wkt) && cloudService.shape!=null && cloudService.shape.length > 0) {
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            }
        }
        cloudService.mj = mBasicCloudService.mj;
        cloudService.radius = mBasicCloudService.radius;
        cloudService.centerLat = mBasicCloudService.centerLat;
        cloudService.centerLon = mBasicCloudService.centerLon;
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        cloudService.mod = mBasicCloudService.mod;
        cloudService.typeMark = mBasicCloudService.typeMark;

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        // If the activity is finishing, the method returns before showing the dialog, so no
        // request is submitted either.
        if(ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        mNeedQueryTime = 0;

        //请求网络，请求到数据后更新cloudservice
        ThreadUtil.runOnSubThreadC(new AddCloudTask(cloudService));
    }

    /**
     * Worker that submits the query, then stores it locally before results are fetched. Each exit
     * posts a UI runnable that dismisses the progress dialog.
     */
    class AddCloudTask implements Runnable {

        private CloudService cloudService;

        AddCloudTask(CloudService cloudService) {
            this.cloudService = cloudService;
        }

        @Override
        public void run() {
            StringBuffer createQueryMsg = new StringBuffer();
            //调用接口提交云查询请求
            if(!mApp.getSurveyLogic().createCloud(cloudService, mBasicCloudService.gallerytype, false, mStrErr, createQueryMsg)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgressDialog !=null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "提交云查询失败！" + mStrErr);
                    }
                });
                return;
            } else {
                // A successful submit can still carry this message in createQueryMsg. It is then
                // shown as it is, and nothing is written to the database.
                if(createQueryMsg.toString().contains("没有压缩包文件")) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog !=null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, createQueryMsg.toString());
                        }
                    });
                    return;
                }
                //提交成功，立即查询周期较长，就先插入
                //同一个requestid对应多个相同名称的标签，需要获取标签的主键id
                List<CloudTag> tagFromDbs = CloudDbManager.getInstance(mContext).getCloudTagFromDb(mCloudServiceRoot.getRequestId(), cloudService.tag);
                if(CollectionUtil.isNotEmpty(tagFromDbs)) {
                    cloudService.nodeId = tagFromDbs.get(0).getNodeId();
                }
                if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, mStrErr)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog !=null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsg(mContext, "插入数据库出错！" + mStrErr.toString());
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog !=null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // The page reloads only after the insert succeeds.
                            refreshCloudServiceRoot();
                        }
                    });
                }
            }
        }
    }

    /**
     * Checks the share id, online login and network in that order, each failing with a toast
     * before any dialog appears. The worker gets an empty tag id list.
     */
    protected void acceptCloud(String shareid, final String msgId) {
        if(TextUtils.isEmpty(shareid)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        if(!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        if(ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        final List<String> tagIds = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new AcceptShareRunnable(shareid, tagIds, msgId));
    }

    /**
     * 接收分享的云查询，成功后更新消息状态并刷新面板
     */
    class AcceptShareRunnable implements Runnable {
        private String msgId;
        private List<String> tagIds;
        private String shareId;

        public AcceptShareRunnable(String shareId, List<String> tagIds, String msgId) {
            this.shareId = shareId;
            this.tagIds = tagIds;
            this.msgId = msgId;
        }

        @Override
        public void run() {
            // An empty request id counts as failure and is reported as a missing data permission,
            // whatever mStrErr holds.
            String cloudRequestId = mApp.getSurveyLogic().acceptCloudShare(shareId, tagIds, mStrErr);
            if(TextUtils.isEmpty(cloudRequestId)) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog mProgressDialog = CloudBaseDetailMgr.this.mProgressDialog;
                        if(mProgressDialog!=null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, "当前用户暂无数据权限，导致接收分享失败！", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            //更新消息表接受分享的状态
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    afterAcceptShare(msgId, cloudRequestId);
                }
            });
            //获取gallery对应的cloudservice集合，并且其中的服务属性
            CloudService cloudService = new CloudService();
            // Loads the accepted request's service into a blank CloudService to read its gallery
            // type; only gallery type "2" triggers the extra fetch below.
            CloudDbManager.getInstance(mContext).getCloudServiceInfoByRequestId(0, cloudService, cloudRequestId, mStrErr);
            if(TextUtils.equals(cloudService.gallerytype, "2")) {
                //专题库需要调用接口重新存储一遍
                final CloudServiceRoot cloudRoot1 = mApp.getSurveyLogic().getSharedGalleryServiceTags(cloudRequestId, mStrErr);
                if(cloudRoot1 == null) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialog mProgressDialog = CloudBaseDetailMgr.this.mProgressDialog;
                            if(mProgressDialog!=null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Toast.makeText(mContext, "获取详情失败："+mStrErr, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
            }

            //请求完成之后需要将分享的结果刷新到面板上
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared before this refresh, which runs in addition to the one inside
                    // afterAcceptShare.
                    mCanAccept = false;
                    Dialog mProgressDialog = CloudBaseDetailMgr.this.mProgressDialog;
                    if(mProgressDialog!=null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    refreshCloudServiceRoot();
                }
            });
        }
    }

    /**
     * Disables the share button and marks the chat message with state 1 and the accepted request
     * id. It then broadcasts "share.oper" locally so the message list can update. The page reloads
     * whether or not the database update succeeded, and btn_share_oper must already be set by the
     * subclass.
     */
    final void afterAcceptShare(String msgId, String requestId) {
        btn_share_oper.setEnabled(false);
        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1,requestId,msgId,mStrErr)){
            //发送消息给云查询面板，让它刷新一下侧滑消息界面
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId",requestId);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext,"消息保存失败："+mStrErr);
        }
        refreshCloudServiceRoot();
    }


    /**
     * Uses the same dialog handling as acceptCloud but skips the online and network checks. The
     * Observable emits a success string, or an error carrying mStrErr. Both consumers dismiss the
     * dialog; the success one records the cancellation and the error one toasts the message.
     */
    protected void cancelMyShareCloud(String shareId, String msgId) {
        if(TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        if(ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();


        //1 请求接口
        Observable
                .create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                        boolean b = mApp.getSurveyLogic().cancelShareCloud(shareId, mStrErr);

                        if (b) {
                            subscriber.onNext("取消成功！");
                        } else {
                            subscriber.onError(new Throwable(mStrErr.toString()));
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                //2 更改数据库
                .subscribe(new Consumer<String>() {
                       @Override
                       public void accept(String s) throws Exception {
                           if(mProgressDialog !=null && mProgressDialog.isShowing()) {
                               mProgressDialog.dismiss();
                           }
                           afterCancelShare(msgId);
                       }
                   },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if(mProgressDialog !=null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });


    }

    /**
     * Mirrors afterAcceptShare with state 2 and no request id, so the broadcast carries no
     * accepted id extra.
     */
    protected void afterCancelShare(String msgId) {
        btn_share_oper.setEnabled(false);
        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2,null,msgId,mStrErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext,"消息取消失败："+mStrErr);
        }
        refreshCloudServiceRoot();
    }

    /**
     * For example, tag 林地查询 gives 您尚未进行林地查询, 是否查询？, while tag 林地 gets 查询 appended, so the word is
     * never doubled. A null tag or tag name shows nothing.
     */
    private void showQueryTipDlg(CloudTag cloudTag){
        if(cloudTag==null||TextUtils.isEmpty(cloudTag.getTag())){
            return;
        }
        String msg=null;
        if(cloudTag.getTag().endsWith("查询")){
            msg = "您尚未进行" + cloudTag.getTag() + ", 是否查询？";
        }else{
            msg = "您尚未进行" + cloudTag.getTag() + "查询, 是否查询？";
        }


        TwoButtonDialog dialog = new TwoButtonDialog(mContext,msg,null);
        // Returns before showing if the activity is finishing, since the dialog needs a live
        // window.
        if(ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        dialog.show();
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dialog.dismiss();
                // Only the right button submits the query; the left one just closes the dialog.
                newAddCloudService(cloudTag);
            }
        });
    }

    /**
     * The data id comes first in the parameter order. Both values are copied to the next page by
     * the tag handler and cleared by destroyLayout.
     */
    public void setXcUnique(String dataid_xc, String unique_xc) {
        this.dataid_xc = dataid_xc;
        this.unique_xc = unique_xc;
        Log.d("iquery", "setXcUnique: dataid: "+dataid_xc + ", unique: " + unique_xc);
    }

    /**
     * The location comes first, then the local path; both are forwarded by the tag handler and
     * cleared by destroyLayout.
     */
    public void setXcLocAndImg(String img_Location, String img_localpath) {
        this.img_localpath_xc = img_localpath;
        this.img_Location_xc = img_Location;
        Log.d("iquery", "setXcLocAndImg: xclocation: "+ img_Location + ", imgLocalPath: " + img_localpath);
    }
    /**
     * Linear scan of the map's layers, matching on UUID; returns -1 for a null layer or one that
     * is not on the map.
     */
    protected int getLayerIndex(Layer layer) {
        if (layer == null) {
            return -1;
        }
        for (int index = 0; index < ((MainActivity)mContext).getMapView().getLayers().count(); index++) {
            Layer tmp = ((MainActivity)mContext).getMapView().getLayers().get(index);
            if(layer.getUUID() == tmp.getUUID()) {
                return index;
            }
        }
        return -1;
    }

    protected int getLayersCount() {
        return ((MainActivity)mContext).getMapView().getLayers().count();
    }
    /**
     * Rebuilds cloudTagList in place from the app's cloud node list, orders it and inserts the
     * extra 历史照片 tag. It then marks as selected the tag whose name equals mBasicCloudService.tag,
     * so mBasicCloudService must already be set.
     */
    protected void initCloudTagData() {
        List<CloudTag> nationCloudTags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if(cloudTagList == null) {
            cloudTagList = new ArrayList<>();
        } else {
            cloudTagList.clear();
        }
        if(nationCloudTags != null) {
            cloudTagList.addAll(nationCloudTags);
        }

        // Puts tags containing 基础查询 first, then 时序影像, 高级查询 and 多年现状. Other pairs compare equal and
        // keep their order, since Collections.sort is stable.
        Collections.sort(cloudTagList, new Comparator<CloudTag>() {
            @Override
            public int compare(CloudTag o1, CloudTag o2) {
                if(o1.getTag() != null && o1.getTag().contains("基础查询")) {
                    return -1;
                }
                if(o2.getTag() != null && o2.getTag().contains("基础查询")) {
                    return 1;
                }

                if(o1.getTag() != null && o1.getTag().contains("时序影像")) {
                    return -1;
                }
                if(o2.getTag() != null && o2.getTag().contains("时序影像")) {
                    return 1;
                }

                if(o1.getTag() != null && o1.getTag().contains("高级查询")) {
                    return -1;
                }
                if(o2.getTag() != null && o2.getTag().contains("高级查询")) {
                    return 1;
                }

                if(o1.getTag() != null && o1.getTag().contains("多年现状")) {
                    return -1;
                }
                if(o2.getTag() != null && o2.getTag().contains("多年现状")) {
                    return 1;
                }
                return 0;
            }
        });

        // Example: [基础查询, 时序影像, 高级查询] gives index 1, so 历史照片 is inserted at 2, giving [基础查询, 时序影像,
        // 历史照片, 高级查询]. With no tag starting with 时序, it is appended.
        if(cloudTagList != null) {
            //获取支持多时段影像的标签
            int multiTemproralImgTagIndex = getMultiTemproralImgTagIndex(cloudTagList);
            //历史照片标签放在时序标签之后，没有时序标签则放在最后
            CloudTag cloudTag = new CloudTag();
            cloudTag.setTag("历史照片");
            if (multiTemproralImgTagIndex != -1) {
                cloudTagList.add(multiTemproralImgTagIndex + 1, cloudTag);
            } else {
                cloudTagList.add(cloudTag);
            }
            // Each tag is set or cleared here, so no selection from an earlier build survives.
            for (CloudTag tag:cloudTagList) {
                if(tag.getTag().equals(mBasicCloudService.tag)) {
                    tag.setSel(true);
                } else {
                    tag.setSel(false);
                }
            }
        }

    }

    /**
     * Index of the first tag whose name starts with 时序, or -1 for an empty list or no match.
     */
    private int getMultiTemproralImgTagIndex(List<CloudTag> cloudTagList) {
        if(CollectionUtil.isEmpty(cloudTagList)) {
            return -1;
        }
        for(int i = 0; i < cloudTagList.size(); i ++) {
            if(cloudTagList.get(i).getTag() != null && cloudTagList.get(i).getTag().startsWith("时序")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets up a horizontal strip with 7 dp transparent gaps and binds the adapter to the cleared
     * cloudTagList and an empty service list. initCloudTagData later fills that same list
     * instance.
     */
    protected void initTagOperRecycler() {
        //初始化
        tagOperRecylcerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        tagOperRecylcerView.addItemDecoration(new ItemDecorationPowerful(
                DividerItemDecoration.HORIZONTAL,
                mContext.getResources().getColor(R.color.transpant),
                DensityUtil.dip2px(mContext, 7)
        ));

        if(cloudTagList == null) {
            cloudTagList = new ArrayList<>();
        } else {
            cloudTagList.clear();
        }
        tagOperAdapter = new CloudDetailTagOperAdapter(cloudTagList, new ArrayList<CloudService>());
        // 历史照片 always opens the history image page. Other tags open a detail page when their
        // service has state 1, show a toast at state 0, and otherwise offer to submit a query.
        tagOperAdapter.setOnItemClickListener(new CloudDetailTagOperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudTag cloudTag, CloudService cloudService) {
                // 服务已查询完成的打开详情页，分析中的给出提示，否则弹窗询问是否提交查询
                BaseLayout topLayout = mUiMgr.getTopPage();
                String tagString = cloudTag.getTag();
                if ("历史照片".equals(tagString)) {
                    // Records in preferences that history images were opened for this request id,
                    // then redraws the strip.
                    if(mBasicCloudService != null) {
                        Constant_SharedPreference.setHistoryImgClicked(mContext, mBasicCloudService.requestId);
                        tagOperAdapter.notifyDataSetChanged();
                    }
                    //构造历史照片用的CloudService
                    CloudService tmpCloudService = new CloudService();
                    tmpCloudService.id = UUID.randomUUID().toString();
                    tmpCloudService.tag = cloudTag.getTag();
                    if(mBasicCloudService != null) {
                        tmpCloudService.requestId = mBasicCloudService.requestId;
                        tmpCloudService.centerLon = mBasicCloudService.centerLon;
                        tmpCloudService.centerLat = mBasicCloudService.centerLat;
                        tmpCloudService.bh = mBasicCloudService.bh;
                        tmpCloudService.shape = mBasicCloudService.shape;
                        tmpCloudService.wkt = mBasicCloudService.wkt;
                        tmpCloudService.mj = mBasicCloudService.mj;
                        tmpCloudService.type = mBasicCloudService.type;
                        tmpCloudService.mod = mBasicCloudService.mod;
                        tmpCloudService.regionCode = mBasicCloudService.regionCode;
                    }
                    // The element and image fields are copied to locals before destroyLayout nulls
                    // them, so the next page still receives them.
                    String tmpUnique = unique_xc;
                    String tmpDataid = dataid_xc;
                    String tmpImgLocal = img_localpath_xc;
                    String tmpImgLoction = img_Location_xc;
                    // Either destroys this page or just hides it, and hides it only when the
                    // history page is not already on top.
                    if(needDestroyToOthers()) {
                        destroyLayout();
                        removeLayout();
                    } else if (!(topLayout instanceof CloudHistoryImgMgr)){
                        hiddenLayout();
                    }
                    // The target page is shown first and given the element keys and image fields;
                    // setData comes last, with accept and cancel both off and no share or message
                    // id.
                    mUiMgr.getCloudHistoryImgMgr().showLayout();
                    mUiMgr.getCloudHistoryImgMgr().setXcUnique(tmpDataid, tmpUnique);
                    mUiMgr.getCloudHistoryImgMgr().setXcLocAndImg(tmpImgLoction, tmpImgLocal);
                    mUiMgr.getCloudHistoryImgMgr().setData(mCloudServiceRoot, tmpCloudService, mCloudMod, mGalleryName,false, false,null,null);
                } else {
                    if (cloudService != null
                            && cloudService.state == 1) {
                        CloudService tmpCloudService = new CloudService();;
                        tmpCloudService.id = cloudService.id;
                        // The completed service is reloaded from the database by id; on failure a
                        // toast is shown and nothing navigates.
                        if(!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(tmpCloudService, mStrErr)) {
                            ToastUtil.showMsg(mContext, "获取云查询失败！" + mStrErr.toString());
                            return;
                        }
                        tmpCloudService.tag = cloudService.tag;
                        // A non-empty exchange analysis type on the clicked service overrides the
                        // stored one before the display type is derived from it.
                        if(!TextUtils.isEmpty(cloudService.analyzeType_exchange)) {
                            tmpCloudService.analyzeType_exchange = cloudService.analyzeType_exchange;
                        }
                        tmpCloudService.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(tmpCloudService.analyzeType_exchange);
                        String defautlTag = cloudTag.getTag();
                        List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(
                                tmpCloudService.analyzeType_exchange, defautlTag, mApp.getCloudNodeList()
                        );
                        // 分析类型显示名有重复时进入VIP详情页
                        boolean willGoVipFloor = false;
                        // Example: display names [A, B, A] stop at the third item as a duplicate
                        // and go to the VIP detail page; [A, B] or an empty item list goes to the
                        // standard detail page.
                        if(CollectionUtil.isNotEmpty(cloudQueryItems)) {
                            HashSet<String> analyseTypeDisplayNameSet = new HashSet<>();
                            boolean duplicateAnalyseType = false;
                            for (CloudQueryItem cloudQueryItem:
                                    cloudQueryItems) {
                                String analyseTypeDisplayName = cloudQueryItem.getDisplayname();
                                if(analyseTypeDisplayNameSet.contains(analyseTypeDisplayName)) {
                                    duplicateAnalyseType = true;
                                    break;
                                } else {
                                    // 保存已有的
                                    analyseTypeDisplayNameSet.add(analyseTypeDisplayName);
                                }
                            }
                            if(duplicateAnalyseType) {
                                willGoVipFloor = true;
                            }
                        }

                        String tmpUnique = unique_xc;
                        String tmpDataid = dataid_xc;
                        String tmpImgLocal = img_localpath_xc;
                        String tmpImgLoction = img_Location_xc;
                        boolean willDestoryerToOther = needDestroyToOthers();
                        if(willGoVipFloor) {
                            if(willDestoryerToOther) {
                                destroyLayout();
                                removeLayout();
                            } else if(!(topLayout instanceof CloudVipDetailNewMgr)){
                                hiddenLayout();
                            }
                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                            mUiMgr.getCloudVipDetailNewMgr().setXcUnique(tmpDataid, tmpUnique);
                            mUiMgr.getCloudVipDetailNewMgr().setXcLocAndImg(tmpImgLoction, tmpImgLocal);
                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, tmpCloudService, mCloudMod, mGalleryName,false, false,null,null);
                        } else {
                            if(willDestoryerToOther) {
                                destroyLayout();
                                removeLayout();
                            } else if(!(topLayout instanceof CloudServiceDetailMgr2)){
                                hiddenLayout();
                            }
                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                            mUiMgr.getCloudServiceDetailMgr().setXcUnique(tmpDataid, tmpUnique);
                            mUiMgr.getCloudServiceDetailMgr().setXcLocAndImg(tmpImgLoction, tmpImgLocal);
                            // The standard detail page gets a null gallery name, unlike the
                            // history and VIP targets.
                            mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, tmpCloudService, mCloudMod, null,false, false,null,null);
                        }
                    } else if(cloudService != null
                            && cloudService.state == 0){
                        ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                    } else {
                        // Covers a null service and any state other than 0 or 1.
                        showQueryTipDlg(cloudTag);
                    }
                }

            }
        });
        tagOperRecylcerView.setAdapter(tagOperAdapter);
    }

    /**
     * Sends the file through a chooser, and a null path sends no stream. Types 1 and 2 pin the
     * intent to fixed app components, while any other type leaves the choice to the chooser.
     */
    protected void sharePdf(String pdfPath, int type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (pdfPath != null) {
            Uri uri = Uri.fromFile(new File(pdfPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        if (type == 2) {
            //QQ
            ComponentName component = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(component);
        } else if(type == 1){//微信
            ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(component);
        }
        Intent chooserIntent = Intent.createChooser(intent, "分享");

        mContext.startActivity(chooserIntent);
    }

    /**
     * Single-argument variant that always attaches the file stream and sets a component before
     * opening the chooser.
     */
    private void sharePdf(String path) {
        Intent share = new Intent();

        share.setAction(Intent.ACTION_SEND);

        // 创建一个Uri 指向标识的文件
        Uri uri = Uri.fromFile(new File(path));
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setType("*/*");
        //指定文件Uri
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setComponent(new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI"));
        share.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));

        Intent intent = Intent.createChooser(share, "分享");
        mContext.startActivity(intent);
    }
    /**
     * Downloads the chosen template's archive into a fresh timestamped folder on a worker thread,
     * then passes it to sharePdf with the given type. The dialog cannot be cancelled while this
     * runs.
     */
    protected void downloadCloudPdf(ArchiveTemplateBean localTemplateBean, Boolean shareToQQ, int type) {
        //下载
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);


        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        if(ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        // The path is CLOUD_PATH/archive/<requestId>/<millis>/<fileName>; the millisecond folder
        // gives each download its own directory.
        String fileName = getSharePdfFileName(localTemplateBean);
        String pdf_path = SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator + mBasicCloudService.requestId + File.separator;
        File pdf_dirFile = new File(pdf_path);
        // Removes earlier files under the per-request folder through FileUtil before the new
        // download.
        FileUtil.deleteAllFilesOfDir(pdf_dirFile, false);
        if(!pdf_dirFile.exists()) {
            pdf_dirFile.mkdirs();
        }

        String pdfParentPath = pdf_path + new Date().getTime() + File.separator;
        File pdfParentFile = new File(pdfParentPath);
        if(!pdfParentFile.exists()) {
            pdfParentFile.mkdirs();
        }
        File pdfFile = new File(pdfParentPath + fileName);
        // 文件存在，就需要删除了
        if(pdfFile.exists()){
            pdfFile.delete();
        }
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean downloadCloudArchiveByRequestId = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(pdfFile, mBasicCloudService.requestId, localTemplateBean.getId(), mStrErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgressDialog !=null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if(downloadCloudArchiveByRequestId) {

                            // A download reported as successful but zero bytes long is shown as an
                            // empty file and not shared.
                            if(pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            sharePdf(pdfParentPath + fileName, type);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + mStrErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Inflates a full-screen popup (both sizes -1) with share and download options; the archive
     * and download rows start hidden. Each chat-app row checks its app is installed, then the
     * network and online login, and clears its selected state on failure before loading templates.
     * Tapping the background or the gallery row dismisses the popup.
     */
    protected void showSharePopupWindow(final View parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        popView = inflater.inflate(R.layout.pop_layout_share_new, null);

        final ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        final View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ly_share_archive.setVisibility(View.GONE);

        final View ly_share_weixin = popView.findViewById(R.id.ly_share_weixin);
        final View ly_share_qq = popView.findViewById(R.id.ly_share_qq);
        ly_share_weixin.setSelected(false);
        ly_share_qq.setSelected(false);
        final LinearLayout downloadLinearLayout = popView.findViewById(R.id.pop_ll_download);
        final ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);

        final View ly_refresh = popView.findViewById(R.id.ly_refresh);
        final View ly_template = popView.findViewById(R.id.ly_template);
        final RecyclerView recycler_view_share = popView.findViewById(R.id.recycler_view_share);
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        final Button btnConfirm = (Button) popView.findViewById(R.id.btn_confirm);

        //创建档层相关
        ly_share_archive.setSelected(false);
        iv_share_archive.setImageResource(R.drawable.icon_pop_share);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadLinearLayout.setSelected(false);
                ly_share_archive.setSelected(true);
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_archive.setSelected(false);
                    return;
                }
                if(!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_archive.setSelected(false);
                    return;
                }
                // Archive sharing needs at least one of the listed share apps installed; any one
                // of them is enough.
                if(!ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareFileDialog.isAppInstalled(mContext, "com.tencent.mm")
                        && !ShareFileDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    ly_share_archive.setSelected(false);
                    return;
                }
                ly_refresh.setVisibility(View.VISIBLE);
                ly_template.setVisibility(View.GONE);
                // Type 0 with isSave true: the archive goes to the plain chooser with no fixed
                // component.
                commonShareAndDownload(ly_refresh, ly_share_archive, ly_template, recycler_view_share, btnConfirm, Boolean.TRUE, 0);
            }
        });

        //微信相关
        ly_share_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ShareFileDialog.isAppInstalled(mContext, "com.tencent.mm")) {
                    ToastUtil.showMsgInCenterLong(mContext, "您暂未安装微信，请先下载，再分享");
                    return;
                }
                ly_share_weixin.setSelected(true);
                ly_share_qq.setSelected(false);
                downloadLinearLayout.setSelected(false);
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_weixin.setSelected(false);
                    return;
                }
                if(!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_weixin.setSelected(false);
                    return;
                }
                ly_refresh.setVisibility(View.VISIBLE);
                ly_template.setVisibility(View.GONE);
                // Type 1 selects the first fixed component in sharePdf; the QQ row below passes
                // type 2 for the other.
                commonShareAndDownload(ly_refresh, ly_share_weixin, ly_template, recycler_view_share, btnConfirm, Boolean.TRUE, 1);
            }
        });

        //qq相关
        ly_share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "您暂未安装QQ，请先下载，再分享");
                    return;
                }
                ly_share_weixin.setSelected(false);
                ly_share_qq.setSelected(true);
                downloadLinearLayout.setSelected(false);
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    ly_share_qq.setSelected(false);
                    return;
                }
                if(!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    ly_share_qq.setSelected(false);
                    return;
                }
                ly_refresh.setVisibility(View.VISIBLE);
                ly_template.setVisibility(View.GONE);
                commonShareAndDownload(ly_refresh, ly_share_qq, ly_template, recycler_view_share, btnConfirm, Boolean.TRUE, 2);
            }
        });

        //下载相关
        downloadLinearLayout.setVisibility(View.GONE);
        downloadLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_share_archive.setSelected(false);
                downloadLinearLayout.setSelected(true);
                ly_share_weixin.setSelected(false);
                ly_share_qq.setSelected(false);
                if(!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    downloadLinearLayout.setSelected(false);
                    return;
                }
                if(!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    downloadLinearLayout.setSelected(false);
                    return;
                }
                ly_refresh.setVisibility(View.VISIBLE);
                ly_template.setVisibility(View.GONE);
                // isSave false marks the download path, which offers a placeholder template when
                // none are available instead of showing an error.
                commonShareAndDownload(ly_refresh, downloadLinearLayout, ly_template, recycler_view_share, btnConfirm, Boolean.FALSE, 0);
            }
        });

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Opens the share screen with the fixed first argument 2 and the request's id,
                // time and bh.
                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        popupShareWindow = new PopupWindow(popView, -1, -1, true);

        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the top-left of the parent's window with no offset.
        popupShareWindow.showAtLocation(parent, Gravity.START|Gravity.TOP, 0, 0);
    }


    //在子线程获取档案模板列表，选择模板后生成档案文件并分享或下载
    private void commonShareAndDownload(View loading,
                                               View branch,
                                               View bottom,
                                               RecyclerView rv,
                                               Button bt,Boolean isSave, int type) {
        // Hands the views to a worker task; bottom is passed through to its constructor.
        ThreadUtil.runOnSubThreadC(new ArchiveTemplateLoadTask(loading,branch,isSave,type,
                bottom,
                rv,bt));
    }

    /**
     * Template adapter created once and reused by every popup; shareCloudPdf registers the bean
     * type when it first creates it.
     */
    com.wenld.multitypeadapter.MultiTypeAdapter adapter;
    /**
     * Worker that fetches the request's available templates, then on the UI side hides the loading
     * view and either lists them or handles the empty case.
     */
    class ArchiveTemplateLoadTask implements Runnable{

        /**
         * btnLayer is the option row that was tapped; progress is the loading view hidden once the
         * result arrives.
         */
        private View btnLayer;
        private View progress;
        private int type;
        private Button btnConfirm;
        private RecyclerView rv;
        private boolean isSave;
        public ArchiveTemplateLoadTask(View progress,View btnLayer,Boolean isSave,int type,View bottom,RecyclerView rv,Button bt){
            this.progress=progress;
            this.btnLayer=btnLayer;
            this.isSave=isSave;
            this.type=type;
            this.btnConfirm=bt;

            this.rv=rv;


        }

        @Override
        public void run() {

            mNeedQueryTime = 0;

            beanList=new ArrayList<>();
            mApp.getSurveyLogic().getCloudArchiveAvailable(mBasicCloudService.requestId, beanList, cloudErr);

            // Returns without touching any view if the activity is finishing.
            if (ActivityUtil.isActivityFinishing(mContext)) {
                return;
            }

            Observable
                    .create(new ObservableOnSubscribe<List<ArchiveTemplateBean>>() {

                        @Override
                        public void subscribe(ObservableEmitter<List<ArchiveTemplateBean>> subscriber) throws Exception {
                            // A null or empty list is emitted as an error carrying cloudErr, even
                            // if the fetch left no message.
                            if (beanList!=null&&beanList.size()>0){
                                subscriber.onNext(beanList);
                            }else{
                                subscriber.onError(new Throwable(cloudErr.toString()));
                            }
                        }
                    })
                    .compose(RxJavaUtil.transformerToMain())
                    .subscribe(new Consumer<List<ArchiveTemplateBean>>() {
                                @Override
                                public void accept(List<ArchiveTemplateBean> bsss) throws Exception {
                                    progress.setVisibility(View.GONE);
                                    shareCloudPdf(bsss,btnLayer,rv,btnConfirm,isSave,type);
                                }
                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    progress.setVisibility(View.GONE);
                                    btnLayer.setSelected(false);
                                    // On the download path an empty result becomes one placeholder
                                    // template with id 0, so the user can still generate an
                                    // archive; on share paths the error text is shown.
                                    if (!isSave){

                                        List<ArchiveTemplateBean> bsss=new ArrayList<>();
                                        ArchiveTemplateBean bean=new ArchiveTemplateBean();
                                        bean.setId("0");
                                        bean.setInfotypeid("生成")
                                        .setInfo("当前影点无模板，点击生成档案文件！");
                                        bsss.add(bean);

                                        shareCloudPdf(bsss, btnLayer,rv,btnConfirm,isSave,type);
                                    }else{

                                        ToastUtil.showMsg(mContext, throwable.getMessage());
                                    }

                                }
                            });
        }

        /**
         * Shows the template list and the confirm button; i is the share type forwarded to
         * downloadCloudPdf.
         */
        private void shareCloudPdf(final List<ArchiveTemplateBean> bss, View btnLayer , RecyclerView rv, Button btnConfirm, boolean isSave, int i) {

            rv.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
            if(adapter==null) {
                adapter = new com.wenld.multitypeadapter.MultiTypeAdapter();
                // 需要先 register，否则出现  IllegalStateException: register a type class com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean first !
                adapter.register(com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean.class, new com.garralin.cloudquery_leader.workmate.item.ArchiveTemplateItem());
            }
            adapter.setItems(bss);
            rv.setAdapter(adapter);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ArchiveTemplateBean> listSelected=new ArrayList<>();
                    for (int w=0;w<bss.size();w++){
                        ArchiveTemplateBean bean=bss.get(w);
                        if (bean.isSelected()){
                            listSelected.add(bean);
                        }
                    }

                    // With a selection, the list and button are hidden and the tapped row is shown
                    // again; with none, a toast asks for a template.
                    if (listSelected.size()>0){
                        rv.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnLayer.setVisibility(View.VISIBLE);
                        // Only the first selected template is used, even if several are selected.
                        ArchiveTemplateBean bean=listSelected.get(0);

                        //生成档案文件后分享或下载
                        downloadCloudPdf(bean, isSave, i);

                    }else{

                        ToastUtil.showMsg(mContext,"请至少选择一个模板！");
                    }

                }
            });
        }
    }
}
