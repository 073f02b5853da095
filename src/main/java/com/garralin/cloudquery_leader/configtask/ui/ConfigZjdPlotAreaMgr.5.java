package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;

import app.location2.LocationOverlay;
import map.tools.TapDetector;

/**
 * This manager runs the screen for drawing a plot area on the main map. It owns the vector layers
 * for vertices, edges, the polygon and the center marker, the map type switch popup, and locating
 * the user.
 */
public class ConfigZjdPlotAreaMgr extends BaseLayout {
    private ViewGroup mPlotAreaLayout;//地块面视画的主交互界面
    private ImageView new_plot_point_center_iv;
    private ImageView iv_input_coord_group;
    private ImageView map_iv_locate_work_area;

    private LinearLayout plotAreaOperate;//操作菜单栏
    private ImageView plotAreaIvLayer;//选择图层
    private ImageView plotAreaIvMultipolygon;//多面叠加
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvRevoke;//撤销

    ImageView plotAreaIvClear;//清除场地

    private ImageView plotAreaIvOk;//确定

    private TextView plotAreaTipTv;
    private View plotAreaTipStep2Tv;
    private ImageView plotAreaTipCloseIv;
    private CardView plotAreaTip;

    private Button plot_area_back_step;
    private Button plot_area_next_step;

    private View plotAreaTip2;//提示框
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;

    private ImageView plotAreaBack;//返回



    private LocationOverlay myLocationOverlay;
    private View ly_view_move;
    private ImageView iv_adjust;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;

    private ImageView iv_switch_point;

    private TapDetector mNewPolygonOverlay = null;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;

    private ArrayList<Point> m_points = null;
    private Projection m_proj;



    /**
     * This builds the styles used to draw the plot. Normal vertices are 10-size red points, the
     * selected vertex uses a 30-size bitmap, and the last vertex is a 10-size green point. Colors
     * are ARGB.
     */
    private void initGeometryStyle() {
        final PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color((int) 0xFFBD2828));
        pointStyleBuilder.setSize(10f);
        pointStyle = pointStyleBuilder.buildStyle();
        //选中样式
        final PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));//选中点的图片
        selectPointStyleBuilder.setSize(30.0f);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        final PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color((int) 0xFF1AFA29));
        lastPointStyleBuilder.setSize(10f);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        final LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        final PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        // An alpha of 0x66 (102 of 255, about 40%) keeps the map visible through the filled
        // polygon.
        polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        final TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Text sizes are given in dp and converted to pixels, so labels keep the same physical
        // size across screen densities.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        textStyleBuilder.setColor(new Color(0xFFFF0000));
        // Labels stay visible even when they overlap other elements.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

    }



    /**
     * This creates four KD-tree indexed data sources and layers and adds them to the map. It also
     * starts new, empty lists for points, lines and labels. Each call adds another four layers to
     * the map view.
     */
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);

        // Clicks on polygon elements are handled by PlotRemoveListener. The other layers get no
        // element listener.
        m_layerPolygon.setVectorElementEventListener(new PlotRemoveListener());

        m_pointList = new ArrayList<>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();
        m_tps = new ArrayList<>();

        //点击事件监听
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onClick(MapPos pos) {
                // Taps accepted by the detector are forwarded to clickMap with the WGS84 position.
                clickMap(pos);
            }

        });

        {//MAPEVENT 监听
            ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
                @Override
                public void onMapClicked(MapClickInfo mapClickInfo) {
                    //点击事件
                    if (mNewPolygonOverlay != null) {
                        if (mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                            // The tap detector works in WGS84, so the clicked map position is
                            // converted before it is passed on.
                            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                            // A true result means the tap detector consumed the click. Otherwise,
                            // like non-single clicks and clicks with no detector, it falls through
                            // to the default handling.
                            if (mNewPolygonOverlay.onTap(pos84)) {
                            } else {
                                super.onMapClicked(mapClickInfo);
                            }
                        } else {
                            super.onMapClicked(mapClickInfo);
                        }
                    } else {
                        super.onMapClicked(mapClickInfo);
                    }

                }

            });
        }

    }

    /**
     * This syncs the popup's selection with the current map type and wires each option. Each
     * option clears drawn data when it switches, changes the base map, closes the popup, and
     * refreshes the layer list when needed.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View contentView) {
        final RelativeLayout vectorLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetLayout = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);
        ImageView iv = (ImageView) contentView.findViewById(R.id.user_showwp_switch);
        // The map type codes map to options as follows: 2 is vector, 1 is online image, 4 is
        // offline image, 6 is Google and 7 is Google street. Any other value leaves every option
        // unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            vectorLayout.setSelected(true);
            imageLayout.setSelected(false);
            offlineImageLayout.setSelected(false);
            googleLayout.setSelected(false);
            googleStreetLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(true);
            offlineImageLayout.setSelected(false);
            googleLayout.setSelected(false);
            googleStreetLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineImageLayout.setSelected(true);
            googleLayout.setSelected(false);
            googleStreetLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineImageLayout.setSelected(false);
            googleLayout.setSelected(true);
            googleStreetLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            offlineImageLayout.setSelected(false);
            googleLayout.setSelected(false);
            googleStreetLayout.setSelected(true);
        }

        vectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drawn data is cleared only on a real switch. Tapping the already selected map
                // type keeps the current plot.
                if (!vectorLayout.isSelected()) {//切换图层
                    clear();//清除本地图斑数据
                }
                // This is read before the selection flags are reset below, because afterwards the
                // previous map type would be lost. The layer list is refreshed only when leaving a
                // Google map for this one.
                boolean updateLayers = false;
                if (googleLayout.isSelected() || googleStreetLayout.isSelected()) {
                    updateLayers = true;
                }
                vectorLayout.setSelected(true);
                imageLayout.setSelected(false);
                offlineImageLayout.setSelected(false);
                googleLayout.setSelected(false);
                googleStreetLayout.setSelected(false);

                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();
                // The refresh is skipped unless the layer manager's layout is currently on the
                // stack.
                if (updateLayers && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!imageLayout.isSelected()) {//切换图层
                    clear();//清除本地图斑数据
                }
                boolean updateLayers = false;
                if (googleLayout.isSelected() || googleStreetLayout.isSelected()) {
                    updateLayers = true;
                }
                vectorLayout.setSelected(false);
                imageLayout.setSelected(true);
                offlineImageLayout.setSelected(false);
                googleLayout.setSelected(false);
                googleStreetLayout.setSelected(false);

                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();
                if (updateLayers && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });

        offlineImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!offlineImageLayout.isSelected()) {//切换图层
                    clear();//清除本地图斑数据
                }
                boolean updateLayers = false;
                if (googleLayout.isSelected() || googleStreetLayout.isSelected()) {
                    updateLayers = true;
                }
                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                offlineImageLayout.setSelected(true);
                googleLayout.setSelected(false);
                googleStreetLayout.setSelected(false);

                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
                if (updateLayers && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });

        googleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleLayout.isSelected()) {//切换图层
                    clear();//清除本地图斑数据
                }
                boolean updateLayers = false;
                // For the two Google options the test is reversed. A refresh happens only when
                // arriving from a non-Google map, so switching between Google and Google street
                // does not refresh.
                if (!googleLayout.isSelected() && !googleStreetLayout.isSelected()) {
                    updateLayers = true;
                }

                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                offlineImageLayout.setSelected(false);
                googleLayout.setSelected(true);
                googleStreetLayout.setSelected(false);

                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();
                if (updateLayers && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });

        googleStreetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleStreetLayout.isSelected()) {//切换图层
                    clear();//清除本地图斑数据
                }
                boolean updateLayers = false;
                if (!googleLayout.isSelected() && !googleStreetLayout.isSelected()) {
                    updateLayers = true;
                }

                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                offlineImageLayout.setSelected(false);
                googleLayout.setSelected(false);
                googleStreetLayout.setSelected(true);

                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if (updateLayers && mUiMgr.getLayerMgr().isLayoutInStack()) {
                    mUiMgr.getLayerMgr().refreshLayerDatas(false);
                }
            }
        });
    }

    private void initUI() {
        // The layout is inflated without a parent. It has to be attached to a container before it
        // is shown.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);

        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

        iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = (ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        // The work area locate button is always shown in this screen.
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);

        // From the adjust toolbar only the point adjust button stays visible. The length, angle,
        // whole-pan, whole-rotate and map-pan buttons are hidden.
        mPlotAreaLayout.findViewById(R.id.ll_adjust).setVisibility(View.VISIBLE);
        mPlotAreaLayout.findViewById(R.id.iv_adjust_len).setVisibility(View.GONE);
        mPlotAreaLayout.findViewById(R.id.iv_adjust_angle).setVisibility(View.GONE);
        mPlotAreaLayout.findViewById(R.id.iv_pan_whole).setVisibility(View.GONE);
        mPlotAreaLayout.findViewById(R.id.iv_rotate_whole).setVisibility(View.GONE);
        mPlotAreaLayout.findViewById(R.id.iv_map_pan).setVisibility(View.GONE);

        iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point);

        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);
        iv_move_close = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close);
        iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left);
        iv_move_right = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right);

        iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        // Click handlers and the broadcast receiver are set up only after every view field above
        // has been looked up, since they use those fields.
        initClick();
        registReciver();//广播事件注册
    }

    /**
     * This centers the map on the current location, or failing that on the account's default
     * center, in the map's coordinate system.
     */
    private void locate() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint geoPoint = myLocationOverlay.getCurrentPoint();
        // 如果当前点为null，则移动到默认位置
        if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
            // The fallback is used only when both center values are strictly positive. Otherwise
            // the method returns and the map does not move.
            if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                // The account center is in degrees, and GeoPoint takes integer E6 values. For
                // example, a latitude of 36.06 becomes 36060000. The fractional part beyond six
                // decimals is truncated by the int cast.
                geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6), (int) (mApp.getMyAccount().dCenterLon * 1e6));
                if (mApp.is_gcj02) {
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                }
            } else {
                return;
            }
        } else {
            // A fix older than 60000 ms (60 s) only raises a warning toast. The map still centers
            // on that stale position.
            if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            // Both branches convert WGS84 to GCJ02 when the map runs in GCJ02. Skipping it in
            // either branch would place the focus point off the map tiles.
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
        }
        // The geo point is projected to map coordinates before focusing. The second argument to
        // setFocusPos is 0.5f.
        MapPos pos = PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint);
        ((MainActivity) mContext).getMapView().setFocusPos(pos, 0.5f);
    }


}
