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
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.util.DensityUtil;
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
import map.tools.TapDetector;
import java.util.ArrayList;

/**
 * Screen for drawing a plot area on the map: it keeps its own point, line and polygon layers on
 * the main map view, plus the tapped positions, points, lines and texts drawn from them.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {

    //基础数据
    ConfigTaskInfo taskInfo;//基础数据集合
    private Button plotAreaFinishBtn;//完成按钮

    //地图对象
    private TapDetector mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private ArrayList<MapPos> m_pointList = null;//点数据集合
    private ArrayList<Line> m_lines = null;//线数据集合
    private ArrayList<Text> m_texts = null;//文字数据集合
    private ArrayList<Point> m_points = null;//点数据集合
    private Projection m_proj;

    //样式
    private PointStyle pointStyle;//点样式
    private PointStyle selectPointStyle;//选择的点样式
    private PointStyle lastPointStyle;//最后的点样式
    private LineStyle lineStyle;//线样式
    private PolygonStyle polygonStyle;//面样式
    private TextStyle textStyle;

    /**
     * Builds the drawing styles once. It needs mContext for the bitmap and the dip-to-pixel sizes,
     * so it must run after the context is set.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xFF1AFA29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();


        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        textStyleBuilder.setColor(new Color(0xFFFF0000));
        // Vertex labels stay visible even when they overlap each other or other labels.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * Creates the three data sources and layers and hooks tap handling into the map view. m_proj
     * must already be set, because every data source and every tap conversion uses it.
     */
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        // Only the polygon layer gets an element click listener; points and lines have none here.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();

        // The tap detector is not added to the map. It only sees taps that the map event listener
        // below forwards to it.
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos position) {
                clickMap(position);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // A single click handled by the drawing overlay is not passed on
                if (((mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE)
                        && mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos())))) {
                    return;
                }
                // Double and long clicks, and single clicks the detector does not take, go to the
                // default handling.
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * Marks the current base map in the layer popup and wires each item. Map type 2 is vector, 1
     * online image, 4 offline image, 6 Google image and 7 Google street. Any other type leaves
     * every item as the layout set it.
     */
    private void initLayerSwitch(PopupWindow window, View view) {
        RelativeLayout vectorItem = view.findViewById(R.id.layerSwitch_vector);
        RelativeLayout imageItem = view.findViewById(R.id.layerSwitch_image);
        RelativeLayout offlineImageItem = view.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout googleItem = view.findViewById(R.id.layerSwitch_google);
        RelativeLayout googleStreetItem = view.findViewById(R.id.layerSwitch_google_street);
        ImageView showWpSwitch = view.findViewById(R.id.user_showwp_switch);

        if (((MainActivity) mContext).getMapType() == 2) {
            vectorItem.setSelected(true);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorItem.setSelected(false);
            imageItem.setSelected(true);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(true);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(true);
            googleStreetItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(true);
        }

        vectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drawn data is cleared only when the base map really changes. Tapping the item
                // that is already selected keeps the current drawing.
                if (!vectorItem.isSelected()) {
                    clear();//切换图层清空图形数据与顶点
                }
                // This must be read before the selection is reset below; otherwise it would always
                // be false.
                boolean preMapIsGoogle = googleItem.isSelected() || googleStreetItem.isSelected();

                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                window.dismiss();
                // The detail screen reloads its layer data only when switching away from a Google
                // map. Switching between two non-Google maps does not reload it. taskInfo must be
                // set before this runs.
                if (preMapIsGoogle) {
                    // Only the detail manager this task uses is refreshed, and only when its
                    // layout is in the stack.
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getNewDetailMgr().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getDetailMgr().isLayoutInStack()) {
                            mUiMgr.getDetailMgr().refreshLayerDatas(false);
                        }
                    }

                }
            }
        });
        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!imageItem.isSelected()) {
                    clear();//切换图层清空图形数据与顶点
                }
                // Read before the selection changes, as in the vector handler.
                boolean preMapIsGoogle = googleItem.isSelected() || googleStreetItem.isSelected();

                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);

                ((MainActivity) mContext).showOnlineMap();
                window.dismiss();

                // Reload only when leaving a Google map, as for the vector item.
                if (preMapIsGoogle) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getNewDetailMgr().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getDetailMgr().isLayoutInStack()) {
                            mUiMgr.getDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });
        offlineImageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!offlineImageItem.isSelected()) {
                    clear();//切换图层清空图形数据与顶点
                }

                // Read before the selection changes, as in the vector handler.
                boolean preMapIsGoogle = googleItem.isSelected() || googleStreetItem.isSelected();

                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(true);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                window.dismiss();

                // Reload only when leaving a Google map, as for the vector item.
                if (preMapIsGoogle) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getNewDetailMgr().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getDetailMgr().isLayoutInStack()) {
                            mUiMgr.getDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleItem.isSelected()) {
                    clear();//切换图层清空图形数据与顶点
                }

                // Read before googleItem is selected below. It is true only when neither Google
                // map was active, so the detail layers reload when coming from any non-Google map.
                boolean preMapIsNotGoogle = !googleItem.isSelected() && !googleStreetItem.isSelected();
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(true);
                googleStreetItem.setSelected(false);

                ((MainActivity) mContext).showGoogleMapImage();
                window.dismiss();

                // Switching from Google street to Google image does not trigger a reload.
                if (preMapIsNotGoogle) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getNewDetailMgr().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getDetailMgr().isLayoutInStack()) {
                            mUiMgr.getDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        googleStreetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleStreetItem.isSelected()) {
                    clear();//切换图层清空图形数据与顶点
                }

                // Read before googleStreetItem is selected below, as in the Google image handler.
                boolean preMapIsNotGoogle = !googleItem.isSelected() && !googleStreetItem.isSelected();
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(true);

                ((MainActivity) mContext).showGoogleMapStreet();
                window.dismiss();

                // Reload only when coming from a non-Google map; switching from Google image to
                // street does not.
                if (preMapIsNotGoogle) {
                    if (taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getNewDetailMgr().refreshLayerDatas(false);
                        }
                    } else {
                        if (mUiMgr.getDetailMgr().isLayoutInStack()) {
                            mUiMgr.getDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });
    }

    private ViewGroup mPlotAreaLayout;
    private ImageView plotAreaBack;//返回按钮
    private CardView plotAreaTip;//提示
    private TextView plotAreaTipTv;//提示文字
    private ImageView plotAreaTipCloseIv;//关闭提示按钮
    private ImageView plotAreaIvLayer;//地图图层切换
    private LinearLayout plotAreaOperate;//面积操作区域
    private ImageView plotAreaIvMultipolygon;//多边形单多边形切换
    private ImageView plotAreaIvRevoke;//撤销
    private ImageView plotAreaIvOk;//确定
    ImageView plotAreaIvClear;//清空
    private ImageView iv_adjust;//点位调整
    private ImageView new_plot_point_center_iv;//中心点
    private View ly_view_move;//移动
    private ImageView iv_move_close, iv_move_top, iv_move_bottom, iv_move_left, iv_move_right;//点移动控制
    private ImageView iv_switch_point;//切换点
    private ImageView iv_input_coord_group;//坐标输入
    private ImageView map_iv_locate_work_area;//定位工作区
    private ImageView map_iv_auto_add_point;//自动布点
    private View plotAreaTip2;//提示2
    private TextView plotAreaTipTv2;//提示文字2
    private ImageView plotAreaTipCloseIv2;//关闭提示按钮2

    /**
     * Inflates the plot-area layout with no parent and looks up its views. initClick must stay
     * last, because the click handlers use the views found here.
     */
    private void initUI() {
        //界面定义
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);

        //默认操作
        plotAreaTipTv.setText("请点击地图绘制地块范围");//默认提示
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        // The locate work area button is always shown on this screen, and auto add point is always
        // hidden.
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        map_iv_auto_add_point = mPlotAreaLayout.findViewById(R.id.plot_area_iv_auto_add_point);
        map_iv_auto_add_point.setVisibility(View.GONE);
        iv_adjust = mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mPlotAreaLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mPlotAreaLayout.findViewById(R.id.iv_move_right);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);

        initClick();//初始化点击事件
    }
}
