/*
 * Shows a detail panel for one map patch (a CloudService) and the analysis results stored for it,
 * drawing the patch on two vector layers of the main map. setData draws the patch and reads each
 * stored query's analysis entities from CloudDbManager, then sorts them by mode into three lists:
 * mode 2 goes to the profession tab, mode 3 to the multi-year tab and mode 4 to the aggregate tab.
 * The selected tab copies its list into analyzeList, which backs the horizontal item list. Picking
 * an item fetches that item's images or table rows and fills either the picture frame above the
 * map, the vertical image list or the table at the bottom. Segment controls switch the frame
 * between the first image, the second image and the live map. initUI builds the views only on the
 * first addLayout, so showLayout must run before setData. The query button loads two temporal
 * lists on a worker thread, and mHandler then hands them to the advanced query manager.
 */
package com.garralin.cloudquery_leader.cloud;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.github.chrisbanes.photoview.PhotoView;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.location2.LocationOverlay;

/***
 * @deprecated
 * 旧高级查询标准版模块
 */
@Deprecated
public class CloudVipDetailMgr extends BaseLayout {
    /**
     * Segment indexes shared by both segment controls. Index 0 shows the first stored image, index
     * 1 the second, and index 2 hides the picture frame so the live map under it shows through.
     */
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;
    /**
     * Marker size passed to MarkerStyleBuilder.setSize; setScaleWithDPI(true) scales it by screen
     * density.
     */
    private final float mPointSize = 18;
    /**
     * Root of the inflated panel. It is null until initUI runs and again after destroyLayout, and
     * isVisible and addLayout both key off it.
     */
    private ViewGroup cloudVipDetailLayout;

    private ViewGroup titleView;
    private View backView;
    /**
     * Shows "NO." followed by the patch's bh, or nothing when bh is empty.
     */
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private View screenshotView;
    private View queryView;

    /**
     * Row holding the three mode tabs; its layout height is part of the header stack used for map
     * fitting and screenshot cropping.
     */
    private View modeView;
    //高级查询入口
    private TextView modeProfessionView;
    //多年动态入口
    private TextView modeMultiTempotalView;//多年动态
    //聚类分析入口
    private TextView modeAggregateView;//聚类分析

    /**
     * The profession segment control is shown in profession mode and for the "基本农田分析" aggregate
     * item; the aggregate control is shown for every other aggregate item.
     */
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;

    /**
     * Picture frame over the map; GONE exposes the live map, VISIBLE shows a stored result image
     * or the empty placeholder.
     */
    private View map_cloud_detail_pic_content;//图片遮罩层
    private View photo_frame;
    private PhotoView photoview_layer;//图片加载
    /**
     * Placeholder shown instead of photoview_layer when the selected item has no image.
     */
    private LinearLayout view_yellow_icon;
    private TextView cloud_detail_empty_text;// 暂无数据

    /**
     * Container of the horizontal item list; its layout height is the third part of the header
     * stack above the visible map area.
     */
    private View secondAnalyzeView;
    /**
     * Horizontal list of analysis items for the current mode, driven by analyzeRecyclerAdapter.
     */
    private RecyclerView hrv;
    /**
     * Bottom table area; its layout height is subtracted from the screen height to find the lower
     * edge of the visible map.
     */
    private ViewGroup tableView;
    private TextView tv_table_result;
    private TextView tv_table_mj_name;
    private TextView tv_table_mj_draw;
    private TextView tv_table_mj_cal;
    private TextView tv_table_mj;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    /**
     * Clickable area of the sort header that flips mCurSortType. Table refreshes make it clickable
     * and refreshAggregateWithoutHlv makes it inert.
     */
    private View table_top_right;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private TextView tv_table_top_right;
    private ImageView iv_table_top_right;
    /**
     * Receives a freshly built adapter on every table refresh (approval, reserve or aggregate
     * rows).
     */
    private ListView lv_table_detail;
    /**
     * Total-area row; shown for the two table items and hidden for aggregate items.
     */
    private View view_table_total;

    private Button btn_query;
    private ImageView iv_focus;
    private ImageView iv_locate;

    /**
     * Scrolling area with the vertical image list, shown for "最新影像" and both multi-year kinds. The
     * screenshot code checks its visibility to pick which part to capture.
     */
    private ScrollView imagesLayout;    //有图片时显示组件
    private RecyclerView recyclerView_images;

    /**
     * Last photo_frame height seen by the layout listener; the frame background is rebuilt only
     * when it changes, and destroyLayout resets it to 0 so the next build redraws the frame.
     */
    private int mPrePhotoFrameHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mPhotoFrameLayoutListener;

    /**
     * Patch being shown, set by setData; its mj supplies the table totals and its geometry drives
     * overlays and zooming.
     */
    private CloudService mBasicCloudService;
    //当前云服务查询展示的图斑所在的模板数据
    private CloudMod mCloudMod;

    /*********************************基本数据显示************************************/
    private MapPos mCenterPos;
    /**
     * Camera position and zoom saved by hiddenLayout and restored by showLayoutFromStack.
     */
    private float mZoomLevel;

    /*********************************图斑显示***************************************/
    private Projection mProj = null;
    /**
     * Point and polygon sources and their layers. initLayer creates them, hiddenLayout removes the
     * layers from the map but keeps them, and destroyLayout removes and nulls them.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;
    /**
     * Fetched from the app on the first locate call and reused afterwards.
     */
    private LocationOverlay myLocationOverlay;

    /**
     * Mode 2 entities with state 1 or 2, in the order the queries returned them.
     */
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();
    /**
     * Mode 3 entities with state 1 or 2, holding one entry per analyseName (the later query wins)
     * after state 3 entries are pruned.
     */
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();
    /**
     * Mode 4 entities with state 1 or 2, filtered by mNeedAdvJbntbh.
     */
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();
    /**
     * Multi-year entities split by showAnalyseName into "多年影像" and "多年现状"; entities with any other
     * name land in neither.
     */
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    /**
     * Table rows last fetched for the two table items; the sort header re-sorts these cached rows
     * without fetching again.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();

    /**
     * Items of the current mode. It is cleared and refilled on each tab switch and handed to
     * analyzeRecyclerAdapter at construction, and its isSel flags mark the one selected item.
     */
    private List<CloudAnalyseEntity> analyzeList = new ArrayList<>();//用于处理文字分析项选择

    /**
     * List given to the image adapter at construction; cleared in destroyLayout.
     */
    private List<ImageEntity> imageList = new ArrayList<>();//用于处理底部图像展示

    /**
     * Rows for the multi-year land adapter, rebuilt on every refresh of that view.
     */
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();

    /**
     * Current profession segment index; item switches reset it to the initial value of 0.
     */
    private int initAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    private int selAnalyzeModelIndex = initAnalyzeModelIndex;

    /**
     * Current aggregate segment index, reset the same way.
     */
    private int initAggrAnalyzeModelIndex = AGGR_ANALYZE_MODEL_JT1_INDEX;
    private int selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
    /**
     * Bitmap being stitched during a screenshot; set back to null after each save attempt.
     */
    private Bitmap resultBitmap;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
    private CloudVipImageAdapter imageAdapter;
    private CloudVipMultiLandAdapter multiLandAdapter;

    private int scrollHeight = 0;

    /**
     * Temporal lists filled on the worker thread in queryMore and passed on to the advanced query
     * manager.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    /**
     * Created on the first queryMore; dismissed by mHandler and at the end of a screenshot.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Written on the worker thread in queryMore and read in mHandler after the message arrives, so
     * it is read only after the write completes.
     */
    private boolean m_bResult = false;
    /**
     * Error text buffer passed to every fetch call here and shown in failure toasts and logs.
     */
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * Order for the approval and reserve tables; each new table item resets it to Desc, and the
     * header click toggles it.
     */
    private SortType mCurSortType = SortType.Desc;
    /**
     * Message code that the worker thread in queryMore posts to mHandler when the temporal fetch
     * is done.
     */
    private static final int SERVER_GET_TEMPORAL = 1;
    /**
     * 是否需要加在基本农田保护影响分析
     */
    private boolean mNeedAdvJbntbh = true;

    /**
     * Only the projection is fetched here; views, adapters and layers are built later by initUI
     * through addLayout.
     */
    public CloudVipDetailMgr(Context context, ViewGroup container,
                             MgrRegistry stackManager) {
        super(context, container, stackManager);
        mProj = ((MainActivity) mContext).getBaseProjection2();
    }

    /**
     * Type 1 (point) patches get a marker plus a polygon with an orange stroke, type 2 (area)
     * patches get a polygon with a red stroke, and any other type draws nothing. Both cases pass
     * the same fill value.
     */
    private void addCloudOverlay() {
        switch (mBasicCloudService.type) {
            case 1: // 点
                addPointOverlay(mBasicCloudService);
                addPolygonOverlay(mBasicCloudService, 0x00FF0000, 0xFFFFA500);
                break;

            case 2: // 面
                addPolygonOverlay(mBasicCloudService, 0x00FF0000, 0xFFFF0000);
                break;

            default:

                break;
        }
    }

    /**
     * Latitude and longitude are scaled to integer E6 units with truncation, e.g. 36.0612345
     * becomes 36061234, then projected with mProj.
     */
    private void addPointOverlay(CloudService cloud) {
        // 图斑中心点
        GeoPoint groundPoi = new GeoPoint((int) (cloud.centerLat * 1E6),
                (int) (cloud.centerLon * 1E6));

        MarkerStyleBuilder markerStyle = new com.garralin.mobile.styles.MarkerStyleBuilder();
        markerStyle.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyle.setScaleWithDPI(true);
        markerStyle.setSize(mPointSize);

        Marker marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj, groundPoi),
                markerStyle.buildStyle());

        m_vdsPoint.add(marker);

        // Tags the marker with the patch id under the key "cloud", the same key the polygons use.
        marker.setMetaDataElement("cloud", new com.garralin.mobile.core.Variant(cloud.id));
    }

    /**
     * Chooses the geometry source: for type 2, or type 1 with isCoorTrans 0, the WKB in shape is
     * decoded; for type 1 with isCoorTrans 1 a ring of radius 200 m is built around the centre;
     * any other combination draws nothing. Empty or unreadable geometry returns early, so
     * cloud.overlay stays unchanged.
     */
    private void addPolygonOverlay(CloudService cloud, int polygonColor,
                                   int strokeColor) {
        // A null shape stops both branches, including the circle case, which would not read shape
        // at all.
        if (cloud.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }
        List<Polygon> list = null;
        if (cloud.type == 2
                || (cloud.type == 1 && cloud.isCoorTrans == 0)) {
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(cloud.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // A multi-part geometry can yield several polygons; every part is added and tagged,
            // but only the first becomes cloud.overlay.
            list = MapUtil.getPolygonListFromGeom(mProj,
                    geometry, null, polygonColor, strokeColor);

            if (list == null || list.size() <= 0)
                return;

            for (Polygon polygon : list) {
                m_vdsPolygon.add(polygon);

                //图斑
                polygon.setMetaDataElement("cloud",
                        new com.garralin.mobile.core.Variant(cloud.id));
            }
        } else if (cloud.type == 1 && cloud.isCoorTrans == 1) {
            // Circle case: the centre is projected to map units, and getDistOnMap turns the 200 m
            // radius into a distance in those units.
            GeoPoint geoPoi = new GeoPoint((int) (cloud.centerLat * 1E6),
                    (int) (cloud.centerLon * 1E6));

            MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, geoPoi);

            // 查询范围，以m为单位
            float fRadius = 200f;

            // 以米为单位
            double radius = Spatialcalculate.getDistOnMap(geoPoi, fRadius);

            // Bearings step by 0.05π from 0.05π up to 2π, giving about 40 vertices (floating-point
            // addition may drop the last one). x uses sin and y uses cos, so the bearing runs
            // clockwise from north.
            double bear = 0.05 * Math.PI;
            List<MapPos> listPos = new ArrayList<>();
            // 1周转换成2Π radian，间隔不超过Π/20radian
            while (bear <= Math.PI * 2) {
                double dpx = mapPos.getX() + radius * Math.sin(bear);
                double dpy = mapPos.getY() + radius * Math.cos(bear);

                listPos.add(PubDef.MapPosMecToPos84(new MapPos(dpx, dpy)));
                bear += 0.05 * Math.PI;
            }

            // 生成图形
            Coordinate[] coors = new Coordinate[listPos.size() + 1];
            // Each vertex was converted with MapPosMecToPos84 before use, so the ring is in the
            // coordinates that getPolygonListFromGeom takes in the WKB branch.
            for (int i = 0; i < listPos.size(); i++) {
                coors[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
            }

            // A JTS LinearRing must end on its first coordinate, so the array has one extra slot
            // for the closing point.
            coors[listPos.size()] = coors[0];

            GeometryFactory factory = new GeometryFactory();
            com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(
                    factory.createLinearRing(coors), null);

            // The polygon is written as WKT text and parsed back, then goes through the same
            // getPolygonListFromGeom path as the WKB branch.
            String strWkb = polygon.toText();
            WKTReader reader = new WKTReader();

            Geometry geomQuery;
            try {
                geomQuery = reader.read(strWkb);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            list = MapUtil.getPolygonListFromGeom(mProj, geomQuery,
                    null, polygonColor, strokeColor);

            if (list == null || list.size() <= 0)
                return;

            for (Polygon poly : list) {
                m_vdsPolygon.add(poly);

                //图斑
                poly.setMetaDataElement("cloud",
                        new com.garralin.mobile.core.Variant(cloud.id));
            }
        } else {
            return;
        }

        // Both branches return early when the list is null or empty, so get(0) always has an
        // element here.
        cloud.overlay = list.get(0);
    }

    /**
     * Fits the map to the patch's points when getGeoPointList returns a list, and otherwise
     * centres on the patch centre with no zoom change.
     */
    private void focusAndZoomToCloud() {
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(mBasicCloudService);

        if (geoPoints != null) {
            zoomToBound(geoPoints);
        } else if (mBasicCloudService != null) {
            // Builds a WGS84 point from the centre and projects it, moving the focus with a
            // duration of 0.
            PubDef.GwPoint gwPoi = new PubDef.GwPoint();
            gwPoi.dLat = mBasicCloudService.centerLat;
            gwPoi.dLon = mBasicCloudService.centerLon;

            //直接定位不处理偏移
            ((MainActivity) mContext).getMapView().setFocusPos(
                    PubDef.getPosOnMapFrom84(mProj,
                            PubDef.GwPointToMapPos84(gwPoi)), 0);
        }
    }

    /**
     * Wires all listeners. It reads analyzeRecyclerAdapter, so initUI has to create that adapter
     * first.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShotLong();
            }
        });
        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });

        // Clicking the tab that is already selected does nothing, so its data is not fetched
        // again. Each refresh method sets the tab selection itself.
        modeProfessionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeProfessionView.isSelected()) {
                    return;
                }

                refreshProfessionDetail();
            }
        });

        modeMultiTempotalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeMultiTempotalView.isSelected()) {
                    return;
                }

                refreshMultiTemporalDetail();
            }
        });

        modeAggregateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeAggregateView.isSelected()) {
                    return;
                }

                refreshAggregateDetail();
            }
        });

        //底部文字分析项点击事件处理
        analyzeRecyclerAdapter.setOnItemClickListener(new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Re-selecting the current item is ignored; otherwise the loop marks exactly one
                // entry as selected.
                if (analyzeRecyclerAdapter.getData().get(position).isSel) {
                    return;
                }

                for (int j = 0; j < analyzeRecyclerAdapter.getData().size(); j++) {
                    CloudAnalyseEntity analyseEntity = analyzeRecyclerAdapter.getData().get(j);
                    if (j == position) {
                        analyseEntity.isSel = true;
                    } else {
                        analyseEntity.isSel = false;
                    }
                }

                analyzeRecyclerAdapter.notifyDataSetChanged();

                CloudAnalyseEntity analyseEntity = analyzeRecyclerAdapter.getData().get(position);

                // Dispatch goes by the selected tab and the item's showAnalyseName. Table items
                // first reset the profession segment to the first image so the frame shows it.
                if (modeProfessionView.isSelected()) {
                    if (analyseEntity.showAnalyseName.equals("审批备案")
                            || analyseEntity.showAnalyseName.equals("自然保护地")) {
                        selAnalyzeModelIndex = initAnalyzeModelIndex;
                        map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                        refreshSpbaOrZrbhq(analyseEntity);
                    } else if (analyseEntity.showAnalyseName.equals("最新影像")) {
                        refreshRemoteWithoutHlv(analyseEntity);
                    }
                } else if (modeMultiTempotalView.isSelected()) {
                    // Multi-year items always load their whole sublist (every year), not only the
                    // clicked entry.
                    if (analyseEntity.showAnalyseName.equals("多年影像")) {
                        refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                    } else if (analyseEntity.showAnalyseName.equals("多年现状")) {
                        refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                    }
                } else if (modeAggregateView.isSelected()) {
                    refreshAggregateWithoutHlv(analyseEntity);
                }
            }
        });

        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryMore();
            }
        });

        //查询定位按钮
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBasicCloudService != null)//先定位图斑而不是定位底图
                    focusAndZoomToCloud();
            }
        });

        //定位详情按钮
        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locate(true);
            }
        });

        // Moving to index 0 redraws the first image of the selected item (table items in
        // profession mode, any item in aggregate mode). Index 2 hides the frame, and index 1 has
        // no branch in this listener.
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int index) {
                if (selAnalyzeModelIndex == index) {
                    return;
                }

                selAnalyzeModelIndex = index;

                if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                    CloudAnalyseEntity analyseEntity = null;

                    if (modeProfessionView.isSelected()) {
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }

                        if (analyseEntity != null && (
                                analyseEntity.showAnalyseName.equals("审批备案")
                                        || analyseEntity.showAnalyseName.equals("自然保护地"))) {
                            refreshSpbaOrZrbhqImage(analyseEntity);
                        }
                    } else if (modeAggregateView.isSelected()) {
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }

                        if (analyseEntity == null) {
                            return;
                        }

                        refreshAggregateImage(analyseEntity);
                    }

                } else if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });

        // In aggregate mode, index 0 or 1 redraws the matching stored image of the selected item,
        // and index 2 hides the frame to show the map.
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int index) {
                if (selAggrAnalyzeModelIndex == index) {
                    return;
                }

                selAggrAnalyzeModelIndex = index;

                if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX
                        || selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {
                    CloudAnalyseEntity analyseEntity = null;

                    if (modeAggregateView.isSelected()) {
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if (analyseEntity == null) {
                            return;
                        }

                        refreshAggregateImage(analyseEntity);
                    }

                } else if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });

        // Flips the sort order and arrow icon, then re-sorts the cached rows of whichever table
        // item is selected. Aggregate items are skipped because neither name matches.
        table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurSortType == SortType.Desc) {
                    mCurSortType = SortType.Asc;
                    iv_table_top_right.setImageResource(R.mipmap.rise);
                } else {
                    mCurSortType = SortType.Desc;
                    iv_table_top_right.setImageResource(R.mipmap.drop);
                }

                for (int i = 0; i < analyzeList.size(); i++) {
                    if (analyzeList.get(i).isSel) {
                        if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                            refreshSpbaTable(spbaEntities);
                        }
                        if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                            refreshZrbhqTable(zrbhqValues);
                        }
                        break;
                    }
                }
            }
        });

    }

    /**
     * Both sources use a KD-tree spatial index. The polygon layer is added to the map before the
     * point layer.
     */
    private void initLayer() {
        mProj = ((MainActivity) mContext).getBaseProjection2();

        m_vdsPolygon = new LocalVectorDataSource(mProj,
                LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj,
                LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);

        // 显示图层
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Inflates the panel, looks up its views and creates the adapters. The panel is headed "高级查询"
     * with sharing and the title query button hidden. Click wiring and layer creation run last
     * because both depend on what is built here.
     */
    private void initUI() {
        this.cloudVipDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.cloud_service_vip_detail_layout, null);

        titleView = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_title);
        backView = this.cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        tv_cloud_num = this.cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = this.cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        tv_cloud_type.setText("高级查询");

        screenshotView = this.cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_screenshot);
        queryView = this.cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_more);

        // The share button and the "more" title button are hidden, leaving only back and
        // screenshot in the title bar.
        View share = this.cloudVipDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        share.setVisibility(View.GONE);

        screenshotView.setVisibility(View.VISIBLE);
        queryView.setVisibility(View.GONE);

        modeView = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode);
        modeProfessionView = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode_profression);
        modeMultiTempotalView = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode_multitemporal);
        modeAggregateView = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_mode_aggregate);

        map_cloud_detail_prof_segcontrol = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
        map_cloud_detail_aggr_segcontrol = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);

        map_cloud_detail_pic_content = this.cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);//图片的可拖动框
        photo_frame = this.cloudVipDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = this.cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        view_yellow_icon = this.cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        cloud_detail_empty_text = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_empty_text);

        View imgYellow = this.cloudVipDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        imgYellow.setVisibility(View.GONE);

        secondAnalyzeView = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_analyze_sec);
        hrv = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_hrv);
        // Analysis items scroll horizontally in a single row.
        hrv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));//分析项

        tableView = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_layout);
        tv_table_result = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_cal = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);
        tv_table_top_left = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);
        table_top_divider_first = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);

        lv_table_detail = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);
        view_table_total = this.cloudVipDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        tv_table_mj_name = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_total);
        tv_table_mj = this.cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_areas);
        iv_table_top_right.setVisibility(View.GONE);
        tv_table_result.setVisibility(View.GONE);

        btn_query = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_query_btn);
        iv_focus = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_focus);
        iv_locate = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_iv_locate);

        imagesLayout = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_layout);
        recyclerView_images = this.cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_images_recyclerview);

        analyzeList.clear();
        analyzeRecyclerAdapter = new CloudVipDetailAnalyseRecyclerAdapter(analyzeList, mContext);
        hrv.setAdapter(analyzeRecyclerAdapter);

        imageList.clear();
        imageAdapter = new CloudVipImageAdapter(mApp, "", imageList, "");
        // Vertical scrolling of the image list is disabled, so the enclosing ScrollView scrolls
        // the whole list and getScrollViewBitmap can capture its full height.
        recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView_images.setNestedScrollingEnabled(false);//禁止滚动
        recyclerView_images.setHasFixedSize(true);
        recyclerView_images.setAdapter(imageAdapter);

        // Rebuilds the frame background whenever photo_frame's height changes while the panel is
        // visible.
        mPhotoFrameLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is read before the visibility check and recorded only while visible,
                // so a change made while hidden is picked up on the next visible layout pass.
                int photoFrameHeight = photo_frame.getHeight();

                if (!isVisible())
                    return;

                if (photoFrameHeight != mPrePhotoFrameHeight) {
                    mPrePhotoFrameHeight = photoFrameHeight;

                    setPhotoFrame();
                }
            }
        };
        // Removed again in destroyLayout before the view is dropped.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mPhotoFrameLayoutListener);

        initClick();

        initLayer();
    }

    /**
     * Returns true when a fix exists and the map was centred on it at zoom 16. With no point, or a
     * zero latitude or longitude, the map goes to the fallback point in Common.bjMapPos_Mercator
     * at zoom 16, converted to GCJ-02 when the app uses that system, and the method returns false.
     */
    private boolean locate(boolean bClick) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        if (myLocationOverlay.getCurrentPoint() == null
                || myLocationOverlay.getCurrentPoint().getLatitudeE6() == 0
                || myLocationOverlay.getCurrentPoint().getLongitudeE6() == 0) {
            ToastUtil.showMsg(mContext, "暂未定位到您的位置");

            // 定位到北京
            GeoPoint currentPoi = PubDef.MapPosMecToGeoPoint(Common.bjMapPos_Mercator);

            if (mApp.is_gcj02) {
                // 如果是火星坐标系，要做处理
                currentPoi = GCJ02Util.gps84ToGcj02Geo(currentPoi);
            }

            zoomToCenter(currentPoi, 16);
            return false;
        } else {
            // Fixes older than 60000 ms (one minute) only trigger a warning when the user pressed
            // the button; the map still moves to the old point.
            if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000 && bClick) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            zoomToCenter(myLocationOverlay.getCurrentPoint(), 16);
            return true;
        }
    }

    /**
     * Needs an online login and a connected network. It then loads the remote-image and land-type
     * temporal lists off the UI thread and reports back through mHandler.
     */
    private void queryMore() {
        if (!mApp.isOnlineLogin()) {
            String msg = "离线登录状态，不支持使用该功能!";
            ToastUtil.showMsg(mContext, msg);
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            String msg = "当前网络连接不可用，请打开网络后再重试！";
            ToastUtil.showMsg(mContext, msg);
            return;
        }

        // The dialog is built once and reused on later clicks.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The land-type list is fetched only if the remote-image fetch succeeded, and
                // m_bResult holds whichever call ran last.
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", remoteTemporals, mStrErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", landTemporals, mStrErr);
                }

                // The message is posted on success or failure; mHandler decides from m_bResult.
                Message msg = new Message();
                msg.what = SERVER_GET_TEMPORAL;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Switches to the aggregate tab, selects its first item and loads it. With no items only the
     * empty list is shown.
     */
    private void refreshAggregateDetail() {
        modeProfessionView.setSelected(false);
        modeMultiTempotalView.setSelected(false);
        modeAggregateView.setSelected(true);
        analyzeList.clear();

        analyzeList.addAll(aggregateAnalyzeEntityList);

        if (analyzeList.size() > 0) {
            for (int i = 0; i < analyzeList.size(); i++) {
                CloudAnalyseEntity analyseEntity = analyzeList.get(i);
                if (i == 0)
                    analyseEntity.isSel = true;
                else
                    analyseEntity.isSel = false;
            }

            refreshAggregateWithoutHlv(analyzeList.get(0));
        }

        analyzeRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the selected aggregate item's image for the current segment index, fetching images on
     * first use. Index 2 hides the frame and exits before any fetch.
     */
    private void refreshAggregateImage(CloudAnalyseEntity cloudAnalyseEntity) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

        if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }

        // Images are fetched only while the entity's list is empty, so a successful fetch is
        // reused on later selections. A failed fetch shows a toast and falls through to the
        // placeholder.
        if (cloudAnalyseEntity.imageList.size() == 0) {
            // The module name is the part of analyseName before the first "|", e.g. "A|B" gives
            // "A". The showAnalyseName fallback applies only when split returns an empty array, as
            // it does for "|".
            String[] modAry = cloudAnalyseEntity.analyseName.split("\\|");
            String modName = (modAry != null && modAry.length > 0) ? modAry[0] : cloudAnalyseEntity.showAnalyseName;

            boolean ret = CloudDbManager.getInstance(mContext).
                    getCloudAggregateImageFromCloud(cloudAnalyseEntity.cloudId, modName, cloudAnalyseEntity.imageList, mStrErr);
            if (!ret) {
                ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }

        List<ImageEntity> imageList = cloudAnalyseEntity.imageList;
        // Stored bytes in layerPic take priority; imgPath is loaded with Glide only when no bytes
        // exist.
        if (imageList != null && imageList.size() > 0) {
            photoview_layer.setVisibility(View.VISIBLE);
            view_yellow_icon.setVisibility(View.GONE);

            if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {//大图1
                ImageEntity entity = cloudAnalyseEntity.imageList.get(0);
                if (entity.layerPic != null && entity.layerPic.length > 0) {
                    Bitmap picture = ImageUtil.decodeByteArray(entity.layerPic);
                    photoview_layer.setImageBitmap(picture);
                } else if (!TextUtils.isEmpty(entity.imgPath)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(entity.imgPath)
                            .into(photoview_layer);
                }
            } else if (selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT2_INDEX) {//大图2
                // Index 1 needs at least two images; with only one, the placeholder is shown.
                if (cloudAnalyseEntity.imageList.size() >= 2) {
                    map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
                    ImageEntity entity = cloudAnalyseEntity.imageList.get(1);
                    if (entity.layerPic != null && entity.layerPic.length > 0) {
                        Bitmap picture = ImageUtil.decodeByteArray(entity.layerPic);
                        photoview_layer.setImageBitmap(picture);
                    } else if (!TextUtils.isEmpty(entity.imgPath)) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(entity.imgPath)
                                .into(photoview_layer);
                    }
                } else {
                    photoview_layer.setVisibility(View.GONE);
                    view_yellow_icon.setVisibility(View.VISIBLE);
                }
            }
        } else {// no image
            photoview_layer.setVisibility(View.GONE);
            view_yellow_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the aggregate view: the image list, total row and sort arrow are hidden, the header
     * is inert, and both segment indexes are reset. The item's image is then drawn, followed by a
     * two-column table of aggregate rows.
     */
    private void refreshAggregateWithoutHlv(CloudAnalyseEntity cloudAnalyseEntity) {
        imagesLayout.setVisibility(View.GONE);//gone

        iv_table_top_right.setVisibility(View.GONE);
        view_table_total.setVisibility(View.GONE);
        table_top_right.setClickable(false);
        selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
        selAnalyzeModelIndex = initAnalyzeModelIndex;
        // Only "基本农田分析" uses the profession segment control; every other aggregate item uses the
        // aggregate control.
        if (cloudAnalyseEntity.showAnalyseName.equals("基本农田分析")) {
            map_cloud_detail_prof_segcontrol.setVisibility(View.VISIBLE);
            map_cloud_detail_aggr_segcontrol.setVisibility(View.GONE);
            map_cloud_detail_prof_segcontrol.setSelectedIndex(initAnalyzeModelIndex);
        } else {
            map_cloud_detail_prof_segcontrol.setVisibility(View.GONE);
            map_cloud_detail_aggr_segcontrol.setVisibility(View.VISIBLE);
            map_cloud_detail_aggr_segcontrol.setSelectedIndex(initAggrAnalyzeModelIndex);
        }

        refreshAggregateImage(cloudAnalyseEntity);

        tv_table_top_left.setText("类型");
        tv_table_top_right.setText("面积(亩)");
        tv_table_top_left.setVisibility(View.VISIBLE);
        tv_table_top_mid.setVisibility(View.GONE);
        table_top_right.setVisibility(View.VISIBLE);
        table_top_divider_first.setVisibility(View.GONE);
        table_top_divider_second.setVisibility(View.VISIBLE);

        // The left column gets weight 2 here, and refreshSpbaOrZrbhq sets it back to 1 for its
        // tables.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        params.weight = 2;
        tv_table_top_left.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
        params2.weight = 2;
        tv_table_mj_name.setLayoutParams(params2);

        // Aggregate rows are always fetched in descending order and ignore mCurSortType. On
        // failure a toast is shown and the table lists whatever contentDetails holds.
        AggregateEntity aggregateEntity = new AggregateEntity();
        String[] modAry = cloudAnalyseEntity.analyseName.split("\\|");
        String modName = (modAry != null && modAry.length > 0) ? modAry[0] : cloudAnalyseEntity.showAnalyseName;

        boolean ret = CloudDbManager.getInstance(mContext).
                getCloudAggregateFromCloud(cloudAnalyseEntity.cloudId, modName, aggregateEntity, SortType.Desc, mStrErr);
        if (!ret) {
            ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果失败：" + mStrErr);
        }

        CloudAggregateDetailAdapter adapter = new CloudAggregateDetailAdapter(aggregateEntity.contentDetails);
        lv_table_detail.setAdapter(adapter);
        // Formats the patch area with Constant.DF_CLOUD_RESULT_DISPLAY, even though the total row
        // is hidden in this view.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Puts at most two entries into the item list, the first of each sublist, so each multi-year
     * kind appears once whatever its number of years. The first entry is then loaded.
     */
    private void refreshMultiTemporalDetail() {
        modeProfessionView.setSelected(false);
        modeMultiTempotalView.setSelected(true);
        modeAggregateView.setSelected(false);

        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (analyzeList.size() > 0) {
            for (int i = 0; i < analyzeList.size(); i++) {
                CloudAnalyseEntity analyseEntity = analyzeList.get(i);
                if (i == 0)
                    analyseEntity.isSel = true;
                else
                    analyseEntity.isSel = false;
            }

            if (analyzeList.get(0).showAnalyseName.equals("多年影像"))
                refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
            else if (analyzeList.get(0).showAnalyseName.equals("多年现状"))
                refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
        }

        analyzeRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one row per year, each holding a main image and land-type table rows. The date is the
     * second "_" token of analyseName, e.g. "X_20200101" gives "20200101". Rows are ordered newest
     * first and shown in a new multi-land adapter.
     */
    private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> analyzeEntities) {
        imagesLayout.setVisibility(View.VISIBLE);//visible
        if (analyzeEntities == null || analyzeEntities.size() == 0)
            return;

        multiLandTypeDataList.clear();
        String showName = "";
        for (CloudAnalyseEntity analyseEntity : analyzeEntities) {
            String[] dates = analyseEntity.analyseName.split("_");
            String date = (dates != null && dates.length >= 2) ? dates[1] : "";

            //多年现状item
            MultiLandTypeDataEntity dataEntity = new MultiLandTypeDataEntity();
            // Each row starts with a descending area sort and a collapsed table.
            dataEntity.mjSortType = SortType.Desc;
            dataEntity.isShowTable = false;

            //根据不同日期取出遥感影像大图数据
            boolean ret = CloudDbManager.getInstance(mContext).
                    getCloudMultiLandFromCloud(mApp.getCloudNodeList(), analyseEntity.cloudId, false,
                            analyseEntity.analyseName, analyseEntity.imageList, mStrErr);

            // A failed image fetch clears that year's images and logs the error.
            if (!ret) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                analyseEntity.imageList.clear();
            }

            // Without images, a blank ImageEntity carrying only the date keeps the year in the
            // list and gives the sort a date.
            ImageEntity mainImage = null;
            if (analyseEntity.imageList.size() > 0) {
                mainImage = analyseEntity.imageList.get(0);
            } else {
                mainImage = new ImageEntity();
                mainImage.date = date;
            }

            dataEntity.imageEntity = mainImage;
            //根据不同日期取出遥感影像图斑数据
            ret = CloudDbManager.getInstance(mContext).
                    getMultiTemporalLandTableDataFromCloud(analyseEntity.cloudId, date, dataEntity.landTypeEntities, mStrErr);
            // A failed table fetch leaves that year with no land-type rows.
            if (!ret) {
                dataEntity.landTypeEntities.clear();
            }

            multiLandTypeDataList.add(dataEntity);

            if (!TextUtils.isEmpty(analyseEntity.showAnalyseName)) {
                showName = analyseEntity.showAnalyseName;//多年现状
            }
        }

        //排序
        Collections.sort(multiLandTypeDataList, new Comparator<MultiLandTypeDataEntity>() {
            @Override
            public int compare(MultiLandTypeDataEntity o1, MultiLandTypeDataEntity o2) {
                // Dates are compared as integers with the operands reversed, so 20210601 sorts
                // before 20190301.
                return Integer.compare(Integer.parseInt(o2.imageEntity.date), Integer.parseInt(o1.imageEntity.date));//倒叙
            }
        });

        // The adapter gets the patch area and the last non-empty showAnalyseName seen in the loop.
        multiLandAdapter = new CloudVipMultiLandAdapter(multiLandTypeDataList, mBasicCloudService.mj, showName);
        recyclerView_images.setAdapter(multiLandAdapter);
    }

    /**
     * Collects every year's remote images into one list, newest first, and shows it in the shared
     * image adapter.
     */
    private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> analyzeEntities) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyzeEntities == null || analyzeEntities.size() == 0)
            return;

        String showName = "";
        List<ImageEntity> tempList = new ArrayList<>();
        for (CloudAnalyseEntity analyseEntity : analyzeEntities) {
            boolean ret = CloudDbManager.getInstance(mContext).
                    getCloudRemoteImageFromCloud(analyseEntity.cloudId, false, analyseEntity.analyseName, analyseEntity.imageList, mStrErr);
            if (!ret) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);

                analyseEntity.imageList.clear();
            }

            // A year without images gets one RemoteImageEntity holding its id and date, so the
            // year still shows as an entry.
            if (analyseEntity.imageList.size() == 0) {
                RemoteImageEntity entity = new RemoteImageEntity();
                entity.cloudId = analyseEntity.cloudId;

                String[] dates = analyseEntity.analyseName.split("_");
                if (dates != null && dates.length >= 2)
                    entity.date = dates[1];
                analyseEntity.imageList.add(entity);
            }

            tempList.addAll(analyseEntity.imageList);
            showName = analyseEntity.showAnalyseName;
        }

        //排序
        Collections.sort(tempList, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity o1, ImageEntity o2) {
                // Sorts by integer date in descending order, the same way the land-type rows are
                // sorted.
                return Integer.compare(Integer.parseInt(o2.date), Integer.parseInt(o1.date));//倒叙
            }
        });

        // The image adapter is attached again because the land view may have replaced it on the
        // same RecyclerView.
        recyclerView_images.setAdapter(imageAdapter);
        imageAdapter.updateData("最新影像", tempList, showName);
    }

    /**
     * Fetches every remote image for a multi-year entity with getAllCloudRemoteImageFromCloud. On
     * failure it shows a toast and empties the adapter.
     */
    private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity cloudAnalyseEntity) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (cloudAnalyseEntity.showAnalyseName.equals("多年影像")
                || cloudAnalyseEntity.showAnalyseName.equals("多年现状")) {
            boolean ret = CloudDbManager.getInstance(mContext).
                    getAllCloudRemoteImageFromCloud(cloudAnalyseEntity.cloudId, cloudAnalyseEntity.analyseName, cloudAnalyseEntity.imageList, mStrErr);
            if (!ret) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);

                cloudAnalyseEntity.imageList.clear();
                imageAdapter.clearData();
                return;
            }

            imageAdapter.updateData("最新影像", cloudAnalyseEntity.imageList, cloudAnalyseEntity.showAnalyseName);
        }
    }

    /**
     * Switches to the profession tab, selects the first item and loads it as a table or as the
     * latest-image list, then shows the profession segment control.
     */
    private void refreshProfessionDetail() {
        modeProfessionView.setSelected(true);
        modeMultiTempotalView.setSelected(false);
        modeAggregateView.setSelected(false);

        analyzeList.clear();

        analyzeList.addAll(professionAnalyzeEntityList);

        // An empty list leaves nothing selected, but the adapter is still notified so old items
        // disappear.
        if (analyzeList.size() > 0) {
            for (int i = 0; i < analyzeList.size(); i++) {
                CloudAnalyseEntity analyseEntity = analyzeList.get(i);
                if (i == 0)
                    analyseEntity.isSel = true;
                else
                    analyseEntity.isSel = false;
            }

            if (analyzeList.get(0).showAnalyseName.equals("审批备案")
                    || analyzeList.get(0).showAnalyseName.equals("自然保护地")) {
                selAnalyzeModelIndex = initAnalyzeModelIndex;
                map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                refreshSpbaOrZrbhq(analyzeList.get(0));
            } else if (analyzeList.get(0).showAnalyseName.equals("最新影像")) {
                refreshRemoteWithoutHlv(analyzeList.get(0));
            }
        }

        analyzeRecyclerAdapter.notifyDataSetChanged();

        map_cloud_detail_prof_segcontrol.setVisibility(View.VISIBLE);
        map_cloud_detail_aggr_segcontrol.setVisibility(View.GONE);
    }

    //获取遥感影像数据
    private void refreshRemoteWithoutHlv(CloudAnalyseEntity cloudAnalyseEntity) {
        // Loads the latest remote images into the vertical list; items with any other name are
        // ignored.
        if (!cloudAnalyseEntity.showAnalyseName.equals("最新影像"))
            return;

        imagesLayout.setVisibility(View.VISIBLE);

        boolean ret = CloudDbManager.getInstance(mContext).
                getCloudRemoteImageFromCloud(cloudAnalyseEntity.cloudId, false, cloudAnalyseEntity.analyseName, cloudAnalyseEntity.imageList, mStrErr);

        // On failure the adapter is attached and cleared, so images from a previous item do not
        // stay on screen.
        if (!ret) {
            Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
            ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);

            cloudAnalyseEntity.imageList.clear();
            recyclerView_images.setAdapter(imageAdapter);
            imageAdapter.clearData();
            return;
        }

        // The data is updated before the adapter is attached, because another adapter may
        // currently sit on the RecyclerView.
        imageAdapter.updateData("最新影像", cloudAnalyseEntity.imageList, cloudAnalyseEntity.showAnalyseName);
        recyclerView_images.setAdapter(imageAdapter);
    }

    /**
     * Sets up a table item: image list hidden, total row shown, the item's image drawn, then a
     * two-column approval table or a three-column reserve table. The sort resets to descending.
     */
    private void refreshSpbaOrZrbhq(CloudAnalyseEntity cloudAnalyseEntity) {
        imagesLayout.setVisibility(View.GONE);//gone
        view_table_total.setVisibility(View.VISIBLE);//visible

        refreshSpbaOrZrbhqImage(cloudAnalyseEntity);

        // Resets the left column weight that the aggregate view raises to 2.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        params.weight = 1;//reset
        tv_table_top_left.setLayoutParams(params);

        // Approval rows are fetched by cloudQueryItem and cloudId. On failure they are cleared, so
        // the table keeps only the synthetic rows added by refreshSpbaTable.
        if (cloudAnalyseEntity.showAnalyseName.equals("审批备案")) {
            iv_table_top_right.setVisibility(View.VISIBLE);
            mCurSortType = SortType.Desc;
            iv_table_top_right.setImageResource(R.mipmap.drop);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            params2.weight = 1;
            tv_table_mj_name.setLayoutParams(params2);

            tv_table_top_left.setText("备案情况");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            //获取审批备案详情数据
            boolean ret = CloudDbManager.getInstance(mContext).
                    getCloudSpbaValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem, cloudAnalyseEntity.cloudId, spbaEntities, mStrErr);
            if (!ret) {
                ToastUtil.showMsg(mContext, "从数据库中获取审批备案分析结果失败！\n" + mStrErr);
                spbaEntities.clear();
            }

            refreshSpbaTable(spbaEntities);
        } else if (cloudAnalyseEntity.showAnalyseName.equals("自然保护地")) {
            // Reserve rows are fetched in the same way, with the middle column showing the
            // functional zone.
            mCurSortType = SortType.Desc;
            iv_table_top_right.setImageResource(R.mipmap.drop);
            iv_table_top_right.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            params2.weight = 2;
            tv_table_mj_name.setLayoutParams(params2);

            tv_table_top_left.setText("名称");
            tv_table_top_mid.setText("功能分区");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.VISIBLE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            //获取自然保护区详情数据
            boolean ret = CloudDbManager.getInstance(mContext).
                    getCloudZrbhqValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem, cloudAnalyseEntity.cloudId, zrbhqValues, mStrErr);
            if (!ret) {
                ToastUtil.showMsg(mContext, "从数据库中获取自然保护区分析结果失败！\n" + mStrErr);
                zrbhqValues.clear();
            }

            refreshZrbhqTable(zrbhqValues);
        }
        // The total row always shows the whole patch area formatted for display.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Draws the first image of a table item, fetching it by a fixed module name when the entity
     * has none yet. Index 2 hides the frame instead. Index 1 draws nothing new and leaves the
     * current image in place.
     */
    private void refreshSpbaOrZrbhqImage(CloudAnalyseEntity cloudAnalyseEntity) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

        if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }

        // Module names are fixed per item kind; any other item passes an empty module name.
        if (cloudAnalyseEntity.imageList.size() == 0) {
            String modName = "";
            if (cloudAnalyseEntity.showAnalyseName.equals("审批备案")) {
                modName = "Spba_Analyze_Image";
            } else if (cloudAnalyseEntity.showAnalyseName.equals("自然保护地")) {
                modName = "NatureReserve_Analyze_Image";
            }
            boolean ret = CloudDbManager.getInstance(mContext).
                    getCloudImageFromCloud(cloudAnalyseEntity.cloudId, modName, cloudAnalyseEntity.imageList, mStrErr);
            if (!ret) {
                ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }

        List<ImageEntity> imageList = cloudAnalyseEntity.imageList;
        if (imageList != null && imageList.size() > 0) {
            photoview_layer.setVisibility(View.VISIBLE);
            view_yellow_icon.setVisibility(View.GONE);

            if (selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_JT1_INDEX) {
                ImageEntity entity = cloudAnalyseEntity.imageList.get(0);
                if (entity.layerPic != null && entity.layerPic.length > 0) {
                    Bitmap picture = ImageUtil.decodeByteArray(entity.layerPic);
                    photoview_layer.setImageBitmap(picture);
                } else if (!TextUtils.isEmpty(entity.imgPath)) {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(entity.imgPath)
                            .into(photoview_layer);
                }
            }
        } else {// no image
            photoview_layer.setVisibility(View.GONE);
            view_yellow_icon.setVisibility(View.VISIBLE);
            // Placeholder text: "无" for a blank name, "查询范围内不涉及" plus the name for "自然保护地", and
            // "查询范围内无" plus the name plus "信息" otherwise.
            if (TextUtils.isEmpty(cloudAnalyseEntity.showAnalyseName)) {
                cloud_detail_empty_text.setText("无");
            } else if (cloudAnalyseEntity.showAnalyseName.equals("自然保护地")) {
                cloud_detail_empty_text.setText("查询范围内不涉及" + cloudAnalyseEntity.showAnalyseName);
            } else {
                cloud_detail_empty_text.setText("查询范围内无" + cloudAnalyseEntity.showAnalyseName + "信息");
            }
        }
    }

    /**
     * Adds synthetic rows to the given list in place, then sorts it by approvalMj according to
     * mCurSortType and shows it.
     */
    private void refreshSpbaTable(List<SpbaEntity> mSpbaEntities) {
        table_top_right.setClickable(true);

        double totalMj = 0;
        for (SpbaEntity item : mSpbaEntities) {
            totalMj = totalMj + item.approvalMj;
        }
        // When the rows add up to 0 or less, a zero-area "已备案" row is added so the table is never
        // empty.
        if (!(totalMj > 0)) {
            SpbaEntity parentItem = new SpbaEntity();
            parentItem.licenseNumber = "已备案";
            parentItem.approvalMj = 0;
            mSpbaEntities.add(parentItem);
        }

        // The remaining area gets a "无备案信息" row unless it is 0 or below or prints as "0.0". E.g.
        // patch 10.0 and rows 6.5 give a 3.5 row, while a remainder of 0.01 that formats to "0.0"
        // adds none.
        if ((mBasicCloudService.mj - totalMj) > 0
                && !Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - totalMj).equals("0.0")) {// 有待备案图斑，添加到末尾
            SpbaEntity spbaEntity = new SpbaEntity();
            spbaEntity.licenseNumber = "无备案信息";
            spbaEntity.approvalMj = mBasicCloudService.mj - totalMj;
            mSpbaEntities.add(spbaEntity);
        }

        //排序
        Collections.sort(mSpbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                // Desc puts larger areas first; equal areas compare as 0, so their relative order
                // stays as it was.
                if (mCurSortType == SortType.Desc) {
                    if (o1.approvalMj > o2.approvalMj) {
                        return -1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.approvalMj > o2.approvalMj) {
                        return 1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // A new adapter is built on every sort as well as on load.
        CloudServiceDetailSpbaAnalyzeAdapter spbaAdapter = new CloudServiceDetailSpbaAnalyzeAdapter(mSpbaEntities);
        lv_table_detail.setAdapter(spbaAdapter);
    }

    /**
     * Sorts the reserve rows in place by value in the current order and shows them; no synthetic
     * rows are added.
     */
    private void refreshZrbhqTable(List<ZrbhqEntity> mZrbhqValues) {
        table_top_right.setClickable(true);

        // 数据排序
        Collections.sort(mZrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                // Same three-way comparison as the approval table, on value.
                if (mCurSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter zrbhqAdapter = new CloudServiceDetailZrbhqAnalyzeAdapter(mZrbhqValues);
        lv_table_detail.setAdapter(zrbhqAdapter);
    }

    /**
     * Builds a tall screenshot by stacking view bitmaps top to bottom: title, mode row if visible,
     * item row, then one body part and the table. The body is the full image scroll content, the
     * cropped live map, or the picture frame. The result is saved as a PNG named by the current
     * milliseconds.
     */
    private void screenShotLong() {
        File tempFile = new File(SurveyApp.SCREENSHOT_PATH);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        // The file name uses System.currentTimeMillis, so two captures in the same millisecond
        // would share a name.
        final String imgName = SurveyApp.SCREENSHOT_PATH + File.separator+ System.currentTimeMillis() + ".png";

        //1.先截取标题部分
        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);

        //2.拼接模式及分析项部分
        if (modeView.getVisibility() == View.VISIBLE) {
            // Each view is invalidated before capture so its bitmap reflects the current state.
            modeView.invalidate();
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, ScreenShotUtil.getViewBitmap(modeView), true);
        }

        secondAnalyzeView.invalidate();
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, ScreenShotUtil.getViewBitmap(secondAnalyzeView), true);

        // When the image list is visible it is captured at full scroll height on the system
        // background colour, and the table is not appended.
        if (imagesLayout.getVisibility() == View.VISIBLE) {//多年处理
            imagesLayout.invalidate();
            // Live map case: the frame is hidden and the map is drawn by the renderer, so the view
            // bitmaps would miss it. The rendering is captured asynchronously and the method
            // returns without saving.
            Bitmap scBitmap = ScreenShotUtil.getScrollViewBitmap(imagesLayout, mContext.getResources().getColor(R.color.system_bg));
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, scBitmap, true);
        } else if ((map_cloud_detail_aggr_segcontrol.getVisibility() == View.VISIBLE
                && selAggrAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX)
                || (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE
                && selAnalyzeModelIndex == AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX)) {//在线地图情况单独处理
            ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    // The callback comes from the renderer, so the cropping and saving are posted
                    // to the UI thread.
                    super.onMapRendered(bitmap);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // These heights come from layout params, so the crop assumes the
                            // layouts give fixed pixel heights rather than MATCH_PARENT or
                            // WRAP_CONTENT.
                            int titleViewHeight = titleView.getLayoutParams().height;
                            int modeViewHeight = modeView.getLayoutParams().height;
                            int secondAnaylyzeViewHeight = secondAnalyzeView.getLayoutParams().height;

                            //宽
                            int screenWidth = DensityUtil.getScreenWidth(mContext);

                            //高：自上到下->标题+模式数量+分析项+图片+底部分析展示
                            int screenHeight = DensityUtil.getScreenHeight(mContext);
                            int screenStutesHeight = DensityUtil.getStatusBarHeight(mContext);

                            // Worked example: screen 2000, status bar 60, table 600, button 120
                            // puts the map's lower edge at 1220. Headers of 100+80+120 then give a
                            // crop starting at y 300 with height 920.
                            int mapViewHeight = screenHeight - screenStutesHeight;
                            int tableViewHeight = tableView.getLayoutParams().height;
                            int btn_height = btn_query.getLayoutParams().height;

                            // 地图可见区域在屏幕上的下边界
                            mapViewHeight = mapViewHeight - tableViewHeight - btn_height;

                            Bitmap bitmap1 = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap);//负责截取地图图片
                            // Cuts the full-width strip between the header stack and the table out
                            // of the rendered map.
                            Bitmap mapBitmap = Bitmap.createBitmap(bitmap1, 0,
                                    titleViewHeight + modeViewHeight + secondAnaylyzeViewHeight, screenWidth,
                                    mapViewHeight - (titleViewHeight + modeViewHeight + secondAnaylyzeViewHeight));

                            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, mapBitmap, true);

                            //3.底部分析展示部分
                            tableView.invalidate();
                            Bitmap bitmap2 = ScreenShotUtil.getViewBitmap(tableView);
                            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap2, true);

                            //保存为本地图片
                            boolean captureSuccess = false;
                            // Success needs saveBitmap to return true and the file to exist on
                            // disk.
                            if (resultBitmap != null && ScreenShotUtil.saveBitmap(resultBitmap, imgName)) {
                                File imgPath = new File(imgName);
                                if (imgPath.exists()) {
                                    captureSuccess = true;
                                }
                            }
                            // The stitched bitmap is dropped after saving, whether or not the save
                            // succeeded.
                            resultBitmap = null;

                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();

                            if (captureSuccess) {
                                //更新图片
                                Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                // Asks the media scanner to index the new file so it appears in
                                // the gallery.
                                intentBc.setData(Uri.fromFile(new File(imgName)));
                                mContext.sendBroadcast(intentBc);
                                ToastUtil.showMsg(mContext, "截图成功，已储存到本地！");
                            } else
                                ToastUtil.showMsg(mContext, "截图失败！");
                        }
                    });
                }
            }, false);

            // The synchronous save below must not run here, because the map bitmap has not arrived
            // yet.
            return;
        } else {
            //拼接图片展示部分
            map_cloud_detail_pic_content.invalidate();
            // Picture frame case: the frame is captured as shown, then the table is appended.
            Bitmap scBitmap = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, scBitmap, true);

            //3.底部分析展示部分
            tableView.invalidate();
            Bitmap bitmap = ScreenShotUtil.getViewBitmap(tableView);
            resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, bitmap, true);
        }

        //保存为本地图片
        boolean captureSuccess = false;
        // Same save and success check as in the live map branch.
        if (resultBitmap != null && ScreenShotUtil.saveBitmap(resultBitmap, imgName)) {
            File imgPath = new File(imgName);
            if (imgPath.exists()) {
                captureSuccess = true;
            }
        }
        resultBitmap = null;

        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (captureSuccess) {
            //更新图片
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Same media scan request as in the live map branch.
            intentBc.setData(Uri.fromFile(new File(imgName)));
            mContext.sendBroadcast(intentBc);
            ToastUtil.showMsg(mContext, "截图成功，已储存到本地！");
        } else
            ToastUtil.showMsg(mContext, "截图失败！");
    }

    /**
     * Rebuilds the frame background from two drawables, sized to the screen width and the last
     * recorded frame height.
     */
    private void setPhotoFrame() {
        int photoFrameWidth = DensityUtil.getScreenWidth(mContext);
        Bitmap bitmap = BitmapUtils.combinateFrame(mContext, photoFrameWidth, mPrePhotoFrameHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        photo_frame.setBackground(new BitmapDrawable(bitmap));
    }

    /**
     * Fits the map so the points' bounds, padded by 10% on each side, fill the map area left
     * visible between the header stack and the bottom table and button.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        //10%空间
        MapBounds bounds = MapUtil.getMapBounds(mProj, geoPoints);
        MapPos minPos = bounds.getMin();
        MapPos maxPos = bounds.getMax();

        // Padding example: a width of 1000 map units moves min x back 100 and max x out 100;
        // height is padded the same way.
        double w = maxPos.getX() - minPos.getX();
        double h = maxPos.getY() - minPos.getY();

        minPos = new MapPos(minPos.getX() - w / 10, minPos.getY() - h / 10);
        maxPos = new MapPos(maxPos.getX() + w / 10, maxPos.getY() + h / 10);

        //fix set map pos in visible rect on screen
        MapBounds mapBounds = new MapBounds(minPos, maxPos);

        // The screen rectangle starts under the title, mode row and item row, and ends above the
        // table and button, measured on a screen height minus the status bar.
        int titleViewHeight = titleView.getLayoutParams().height;
        int modeViewHeight = modeView.getLayoutParams().height;
        int secondAnaylyzeViewHeight = secondAnalyzeView.getLayoutParams().height;

        int screenWidth = DensityUtil.getScreenWidth(mContext);
        int screenHeight = DensityUtil.getScreenHeight(mContext);
        int screenStutesHeight = DensityUtil.getStatusBarHeight(mContext);
        int tableViewHeight = tableView.getLayoutParams().height;
        int btn_height = btn_query.getLayoutParams().height;

        ScreenPos minScreenPos = new ScreenPos(0, titleViewHeight + modeViewHeight + secondAnaylyzeViewHeight);
        ScreenPos maxScreenPos = new ScreenPos(screenWidth, screenHeight - screenStutesHeight - tableViewHeight - btn_height);
        ScreenBounds screenBounds = new ScreenBounds(minScreenPos, maxScreenPos);

        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    /**
     * Centres the map on a point at a given zoom within the visible map area, not the full screen.
     */
    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        // The zoom is set first, so the screen rectangle converted below spans the map area at the
        // target zoom.
        int titleViewHeight = titleView.getLayoutParams().height;
        int modeViewHeight = modeView.getLayoutParams().height;
        int secondAnaylyzeViewHeight = secondAnalyzeView.getLayoutParams().height;

        int screenWidth = DensityUtil.getScreenWidth(mContext);
        int screenHeight = DensityUtil.getScreenHeight(mContext);
        int screenStutesHeight = DensityUtil.getStatusBarHeight(mContext);
        int tableViewHeight = tableView.getLayoutParams().height;
        int btn_height = btn_query.getLayoutParams().height;

        ScreenPos minScreenPos = new ScreenPos(0, titleViewHeight + modeViewHeight + secondAnaylyzeViewHeight);
        ScreenPos maxScreenPos = new ScreenPos(screenWidth, screenHeight - screenStutesHeight - tableViewHeight - btn_height);

        // Measures the latitude and longitude span of the visible rectangle at that zoom.
        MapPos minPos = ((MainActivity) mContext).getMapView().screenToMap(minScreenPos);
        MapPos maxPos = ((MainActivity) mContext).getMapView().screenToMap(maxScreenPos);

        GeoPoint minGeoPoint = PubDef.getGeoPointFromPosOnMap(mProj, minPos);
        GeoPoint maxGeoPoint = PubDef.getGeoPointFromPosOnMap(mProj, maxPos);

        // Builds a box of the same span around the centre with integer E6 half-spans, e.g. a span
        // of 10000 gives corners 5000 away. zoomToBound then pads it by 10% before fitting.
        GeoPoint minPoint = new GeoPoint(center.getLatitudeE6() + Math.abs(maxGeoPoint.getLatitudeE6() - minGeoPoint.getLatitudeE6()) / 2,
                center.getLongitudeE6() - Math.abs(maxGeoPoint.getLongitudeE6() - minGeoPoint.getLongitudeE6()) / 2);
        GeoPoint maxPoint = new GeoPoint(center.getLatitudeE6() - Math.abs(maxGeoPoint.getLatitudeE6() - minGeoPoint.getLatitudeE6()) / 2,
                center.getLongitudeE6() + Math.abs(maxGeoPoint.getLongitudeE6() - minGeoPoint.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> gList = new ArrayList<>();
        gList.add(minPoint);
        gList.add(maxPoint);

        zoomToBound(gList);
    }

    /**
     * The first call builds the panel through initUI. Later calls add it to the container, or only
     * make it visible if it is already attached, then hide the main activity's other layouts.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null)
                initUI();

            // The panel fills the whole container.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudVipDetailLayout, params);
        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);
        }

        // 设置布局的显示状态
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * Tears down this panel and its layers before the base class handles the back action. Once no
     * pages remain, the default layout and the plain map state come back.
     */
    @Override
    public void backBtnClick() {
        this.destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();

        if (mUiMgr.getPages().size() == 0) {
            ((MainActivity) mContext).showDefaultLayout();
            ( (MainActivity)mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        }
    }

    /**
     * Drops the panel and its map layers. The next addLayout then rebuilds views, adapters and
     * layers from scratch.
     */
    @Override
    public void destroyLayout() {
        if (cloudVipDetailLayout != null) {
            // The listener is removed while photo_frame is still reachable, before the root view
            // reference is cleared.
            if (mPhotoFrameLayoutListener != null) {
                photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mPhotoFrameLayoutListener);
                mPhotoFrameLayoutListener = null;
            }
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;

            // Resetting the height forces setPhotoFrame to run on the first layout of the next
            // build.
            mPrePhotoFrameHeight = 0;

            analyzeList.clear();
            // Adapters are nulled so initUI creates new ones bound to the new views.
            analyzeRecyclerAdapter = null;

            imageAdapter = null;
            multiLandAdapter = null;
            mNeedAdvJbntbh = true;
            if(analyzeList!=null)analyzeList.clear();
            if(imageList!=null)imageList.clear();
            if(multiLandTypeDataList!=null)multiLandTypeDataList.clear();
        }

        // Layers are removed from the map and nulled, so showLayoutFromStack skips them
        // afterwards.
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

    /**
     * Hides the panel and takes its layers off the map without discarding them. The camera is
     * saved so showLayoutFromStack can put everything back.
     */
    @Override
    public void hiddenLayout() {
        if (cloudVipDetailLayout != null) {
            cloudVipDetailLayout.setVisibility(View.GONE);
        }

        // The layers are kept, not nulled, so they can be re-added later.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        // The camera is saved after hiding so the exact view can be restored.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * True only when the panel exists and is VISIBLE; the layout listener uses it to skip work
     * while hidden.
     */
    @Override
    protected boolean isVisible() {
        return cloudVipDetailLayout != null
                && cloudVipDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs this
     * manager, where it receives the worker's message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SERVER_GET_TEMPORAL) {
                // queryMore creates the dialog before starting the worker, so it exists when this
                // message arrives.
                mProgressDialog.dismiss();
                if (!m_bResult) {
                    ToastUtil.showMsg(mContext, "数据初始化失败：" + mStrErr);
                } else {
                    //隐藏高级查询面板
                    hiddenLayout();

                    //显示高级分析配置面板
                    mUiMgr.getCloudAdvQueryMgr().showLayout();
                    // Hands the patch, its template and both temporal lists to the advanced query
                    // panel, which has just been shown.
                    mUiMgr.getCloudAdvQueryMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                }
            }
        }
    };

    /**
     * Needs the views from initUI, since it writes to tv_cloud_num and draws through the layers.
     * It loads the patch, builds the three mode lists from stored queries, shows only tabs that
     * have entries, and opens the first visible tab.
     */
    public void setData(CloudService cloudService, final CloudMod cloudMod) {
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        // With a patch, the number label is set and the patch is drawn and zoomed to before any
        // analysis data is read.
        if (mBasicCloudService != null) {
            // 显示图斑编号并加载图斑
            tv_cloud_num.setText((!TextUtils.isEmpty(mBasicCloudService.bh))?("NO." + mBasicCloudService.bh):"");

            showOverlay();
        }

        // The patch's query list is reused and cleared, or created if absent, before
        // getVipCloudQuerysFromDb fills it.
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<>();
        } else {
            mBasicCloudService.vipCloudServiceList.clear();
        }

        // All three mode lists start empty so a previous patch's entries do not carry over.
        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();

        // On failure the error is only logged, every tab stays hidden, and nothing is opened.
        boolean ret = CloudDbManager.getInstance(mContext).
                getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList, mStrErr);
        if (!ret) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {//应用查询
            if (mBasicCloudService.vipCloudServiceList == null
                    || mBasicCloudService.vipCloudServiceList.size() <= 0) {
                // 没有记录
            } else {
                // Analysis entities are loaded per query; a query that fails or has no entities is
                // skipped.
                for (BaseCloudService item : mBasicCloudService.vipCloudServiceList) {
                    ret = CloudDbManager.getInstance(mContext).
                            getCloudAnalyzeStateFromDb(item.id, item.state, item.analyzeType_choose, item.analyseEntityList, mApp.getCloudNodeList(), mStrErr);
                    if (!ret) {
                        Log.e("haha", "setData: " + mStrErr);
                        continue;
                    }

                    if (item.analyseEntityList == null || item.analyseEntityList.size() <= 0) {
                        continue;
                    }

                    for (CloudAnalyseEntity analyseEntity : item.analyseEntityList) {
                        // Only entities in state 1 or 2 enter any list; mode values other than 2,
                        // 3 and 4 are ignored.
                        if (analyseEntity.mode == 2) {//高级查询-智能分析
                            if (analyseEntity.state == 1
                                    || analyseEntity.state == 2) {
                                professionAnalyzeEntityList.add(analyseEntity);
                            }
                        } else if (analyseEntity.mode == 3) {//多年分析
                            if (analyseEntity.state == 1
                                    || analyseEntity.state == 2) {
                                // Entries with the same analyseName replace each other: the
                                // earlier one is removed and the later one appended, so each name
                                // appears once in its newest form.
                                CloudAnalyseEntity showDbAnalyzeEntity = null;
                                for (CloudAnalyseEntity analyseEntity2 : multiTemporalAnalyzeEntityList) {
                                    if (analyseEntity2.analyseName != null
                                            && analyseEntity.analyseName != null
                                            && analyseEntity2.analyseName.equals(analyseEntity.analyseName)) {
                                        showDbAnalyzeEntity = analyseEntity2;
                                    }
                                }

                                if (showDbAnalyzeEntity != null) {//数据库中存在，更新记录
                                    multiTemporalAnalyzeEntityList.remove(showDbAnalyzeEntity);
                                }
                                multiTemporalAnalyzeEntityList.add(analyseEntity);
                            }
                        } else if (analyseEntity.mode == 4) {//聚类分析
                            if (analyseEntity.state == 1
                                    || analyseEntity.state == 2) {
                                // When mNeedAdvJbntbh is false, aggregate entries whose
                                // analyseName contains "基本农田保护" are dropped.
                                if (mNeedAdvJbntbh
                                        || !analyseEntity.analyseName.contains("基本农田保护")) {
                                    aggregateAnalyzeEntityList.add(analyseEntity);
                                }
                            }
                        }
                    }

                    //多年分析需要去掉状态为3的查询项
                    if (multiTemporalAnalyzeEntityList != null) {
                        // Walks backwards so removing an entry does not skip the next one.
                        for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
                            if (multiTemporalAnalyzeEntityList.get(i).state == 3) {
                                multiTemporalAnalyzeEntityList.remove(i);
                            }
                        }
                    }
                }
            }
        }

        // A tab is visible only when its list has entries.
        if (professionAnalyzeEntityList.size() == 0)
            modeProfessionView.setVisibility(View.GONE);
        else
            modeProfessionView.setVisibility(View.VISIBLE);

        if (multiTemporalAnalyzeEntityList.size() == 0) {
            modeMultiTempotalView.setVisibility(View.GONE);
        } else {
            modeMultiTempotalView.setVisibility(View.VISIBLE);

            // The sublists are rebuilt only when the multi-year tab is shown; otherwise they keep
            // their previous contents.
            multiTemporalRemoteAnalyseList.clear();
            multiTemporalLandAnalyseList.clear();
            for (CloudAnalyseEntity cloudAnalyseEntity : multiTemporalAnalyzeEntityList) {
                if (cloudAnalyseEntity.showAnalyseName.equals("多年影像")) {
                    multiTemporalRemoteAnalyseList.add(cloudAnalyseEntity);
                } else if (cloudAnalyseEntity.showAnalyseName.equals("多年现状")) {
                    multiTemporalLandAnalyseList.add(cloudAnalyseEntity);
                }
            }
        }

        if (aggregateAnalyzeEntityList.size() == 0)
            modeAggregateView.setVisibility(View.GONE);
        else
            modeAggregateView.setVisibility(View.VISIBLE);

        // Cleared so no previous items remain if none of the tabs is visible.
        analyzeList.clear();

        // Tabs are tried in the order profession, multi-year, aggregate, and the first visible one
        // is opened.
        if (modeProfessionView.getVisibility() == View.VISIBLE) {
            refreshProfessionDetail();
        } else if (modeMultiTempotalView.getVisibility() == View.VISIBLE) {
            refreshMultiTemporalDetail();
        } else if (modeAggregateView.getVisibility() == View.VISIBLE) {
            refreshAggregateDetail();
        }
    }

    /**
     * The base class runs its show logic first, then the panel is built or shown.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();
    }

    /**
     * Returning to this page re-adds the layers that hiddenLayout removed and restores the saved
     * camera. After destroyLayout the layers are null and are skipped.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        // The point layer is re-added before the polygon layer, the reverse of initLayer's order.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        // No saved camera exists before the first hiddenLayout, so the view is left alone then.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Draws the patch on the layers, then moves the map onto it.
     */
    public void showOverlay() {
        // 添加图斑图层
        addCloudOverlay();

        // 定位到图斑
        focusAndZoomToCloud();
    }

}
