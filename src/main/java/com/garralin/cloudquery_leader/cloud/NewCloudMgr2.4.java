package com.garralin.cloudquery_leader.cloud;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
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
import java.util.ArrayList;
import map.tools.TapDetector;

/**
 * Drawing layout for a cloud query. It keeps point, line and polygon vector layers on
 * MainActivity's map view and routes map taps into a TapDetector that builds the drawn shape.
 */
public class NewCloudMgr2 extends BaseLayout {

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Only the map click handlers move mType from 1 to 2.
     */
    private int mType; // 1,pointView显示; 2,pointView不显示;
    private Button btn_send;
    private Button btn_result;
    private Button btn_analyse;
    private TextView tv_title;
    private ViewGroup mNewCloudLayout;
    private View backView;
    private PointStyle pointStyle; // 绘制的点
    private PointStyle lastPointStyle; // 最后一个点
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PolygonStyle selectPolygonStyle;
    private TextStyle textStyle;
    private TextStyle textStyle1;
    private ArrayList<Point> m_points = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<MapPos> m_pointList = null;
    private ImageView iv_auto_add_point;
    private ImageView iv_revoke;
    private ImageView iv_clear;
    private ImageView iv_switch_point;
    private ImageView iv_layer;
    private ImageView iv_adjust;
    private ImageView iv_multipolygon;
    private View operateView;
    private TextView tv_tip;
    private ImageView iv_tip_close;
    private View tipView;
    private ImageView iv_stand_point;
    private TextView tv_tip2;
    private ImageView iv_tip_close2;
    private View tipView2;
    private ImageView pointView;
    private ImageView iv_multiple_tb_point;
    private PointStyle selectPointStyle;
    private Point selectPoint;
    /**
     * -1 means no point is selected. The map click handler resets it to -1 together with
     * selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private MapPos selectMapPos;
    private ImageView iv_input_coord_group;
    private TapDetector mNewPolygonOverlay = null;
    private LinearLayout title_multiple_tb;
    private TextView title_tv_tb_query;
    private ImageView iv_advCheck;
    private View advCheckView;
    private boolean mNeedAdv = true;
    private View tipView4;
    private TextView tv_tip4;
    private ImageView iv_tip_close4;
    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private Handler mHandler;
    private Projection m_proj;
    private ImageView title_indoorloc_toggle;

    private void initLayer() {
        // 点图层
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // 线图层
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // 面图层
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // One data source per layer, all in m_proj, so the point, line and polygon elements can be
        // cleared or restyled independently.
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        // 添加到对应的Activity，保证点图层在最上层
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // 设置面点击监听器
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        // 初始化多边形监听
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos mapPos) {
                // A manual tap turns auto-add-point off before the point is added.
                iv_auto_add_point.setSelected(false);
                clickMap(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    // The first single tap while mType is 1 drops any selected point (selectIndex
                    // back to -1) and switches to mode 2. This runs before the tap is passed on,
                    // so that tap already adds a point instead of acting on the old selection.
                    if (mType == 1) {
                        mType = 2;
                        selectIndex = -1;
                        selectPoint = null;
                        selectMapPos = null;
                        // The view changes are posted to mHandler rather than made here, so they
                        // run on the thread mHandler is bound to and not on the thread that called
                        // the listener.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                operateView.setVisibility(View.VISIBLE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                pointView.setVisibility(View.GONE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                iv_adjust.setSelected(false);
                            }
                        });
                    }
                    MapPos mapPos = mapClickInfo.getClickPos();
                    // The click position is converted from the map projection to WGS84 before the
                    // detector sees it, so clickMap and clickMultiplePoint always receive WGS84
                    // coordinates.
                    MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
                    // When the detector reports the tap as handled, the default listener behaviour
                    // below is skipped. Double and long clicks never reach the detector and always
                    // fall through to it.
                    boolean isHandle = mNewPolygonOverlay.onTap(mapPos84);
                    if (isHandle) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * Syncs the layer popup with the current map type: 2 vector, 1 online image, 4 offline image,
     * 6 Google image, 7 Google street. Any other type leaves every option unselected.
     */
    private void initLayerSwitch(PopupWindow popupWindow, View contentView) {
        RelativeLayout layerVector = contentView.findViewById(R.id.layerSwitch_vector);
        RelativeLayout layerImage = contentView.findViewById(R.id.layerSwitch_image);
        RelativeLayout layerOfflineImage = contentView.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout layerGoogle = contentView.findViewById(R.id.layerSwitch_google);
        RelativeLayout layerGoogleStreet = contentView.findViewById(R.id.layerSwitch_google_street);
        ImageView userShowWpSwitch = contentView.findViewById(R.id.user_showwp_switch);
        if (((MainActivity) mContext).getMapType() == 2) { // 矢量图
            layerVector.setSelected(true);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            layerVector.setSelected(false);
            layerImage.setSelected(true);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(true);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(true);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(true);
        }

        layerVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawn geometry is cleared only when the map type actually changes. Tapping the
                // current option keeps the drawing but still re-applies the map and closes the
                // popup.
                if (!layerVector.isSelected()) {
                    clear();
                }
                layerVector.setSelected(true);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();
            }
        });
        layerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layerImage.isSelected()) {
                    clear();
                }
                layerVector.setSelected(false);
                layerImage.setSelected(true);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();
            }
        });
        layerOfflineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layerOfflineImage.isSelected()) {
                    clear();
                }
                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(true);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
            }
        });
        layerGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layerGoogle.isSelected()) {
                    clear();
                }
                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(true);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();
            }
        });
        layerGoogleStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layerGoogleStreet.isSelected()) {
                    clear();
                }
                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Builds every style used for drawn geometry once, so elements can switch style without
     * rebuilding a builder. Colours are packed ints passed straight to Color.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(-4380632));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        PointStyleBuilder pointStyleBuilder1 = new PointStyleBuilder();
        pointStyleBuilder1.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder1.setSize(30);
        // The selected point is drawn as a 30-size bitmap over the 10-size plain points, so the
        // selection stays visible on top of its vertex.
        selectPointStyle = pointStyleBuilder1.buildStyle();

        PointStyleBuilder pointStyleBuilder2 = new PointStyleBuilder();
        pointStyleBuilder2.setColor(new Color(-15009239));
        pointStyleBuilder2.setSize(10);
        // The last point and the selected polygon share one colour value, so the newest vertex
        // matches the selected area.
        lastPointStyle = pointStyleBuilder2.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(-16776961));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(1711302348));
        polygonStyle = polygonStyleBuilder.buildStyle();

        PolygonStyleBuilder selectPolygonStyleBuilder = new PolygonStyleBuilder();
        selectPolygonStyleBuilder.setColor(new Color(-15009239));
        selectPolygonStyle = selectPolygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Text sizes are given in dp and converted to px, so labels scale with screen density. A 6
        // dp label is 12 px at density 2.0.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(-65536));
        textStyleBuilder.setColor(new Color(-65536));
        // Main labels stay visible even when they overlap. The smaller textStyle1 labels are
        // hidden on overlap.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder1 = new TextStyleBuilder();
        textStyleBuilder1.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder1.setStrokeColor(new Color(-65536));
        textStyleBuilder1.setColor(new Color(-65536));
        textStyleBuilder1.setHideIfOverlapped(true);
        textStyle1 = textStyleBuilder1.buildStyle();
    }



    /**
     * Single-point-layer setup for multi-point picking. Taps go to clickMultiplePoint. It creates
     * no line or polygon layer and never initialises m_lines or m_texts_distance, so code that
     * uses those needs initLayer to have run.
     */
    private void initPointLayer() {
        // 点图层
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        // 添加到对应的Activity，保证点图层在最上层
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // 初始化多边形监听
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        // This replaces any detector made by initLayer, so only this listener's tap handling stays
        // reachable.
        mNewPolygonOverlay = new TapDetector();
        mNewPolygonOverlay.setClickEnabled(true);
        mNewPolygonOverlay.setListener(new TapDetector.TapListener() {
            @Override
            public void onTap(MapPos mapPos) {
                clickMultiplePoint(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mType == 1) {
                        mType = 2;
                        selectIndex = -1;
                        selectPoint = null;
                        selectMapPos = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                operateView.setVisibility(View.VISIBLE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                pointView.setVisibility(View.GONE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                iv_adjust.setSelected(false);
                            }
                        });
                    }
                    MapPos mapPos = mapClickInfo.getClickPos();
                    MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
                    boolean isHandle = mNewPolygonOverlay.onTap(mapPos84);
                    if (isHandle) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }


    /**
     * Inflates the layout, looks up the views, sets texts by role, then wires the clicks.
     * initClick runs after every findViewById so that no listener sees a null view.
     */
    private void initUI() {
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout2, null);
        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tipView = mNewCloudLayout.findViewById(R.id.new_cloud_tip);
        tv_tip = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv);
        iv_tip_close = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv);
        iv_stand_point = mNewCloudLayout.findViewById(R.id.iv_stand_point);
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_switch_point));
        tipView2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip2);
        tv_tip2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv2);
        iv_tip_close2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv2);
        iv_input_coord_group = mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        tipView4 = mNewCloudLayout.findViewById(R.id.new_cloud_tip4);
        tv_tip4 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv4);
        iv_tip_close4 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv4);
        iv_multiple_tb_point = mNewCloudLayout.findViewById(R.id.iv_multiple_tb_point);
        title_multiple_tb = mNewCloudLayout.findViewById(R.id.title_multiple_tb);
        title_tv_tb_query = mNewCloudLayout.findViewById(R.id.title_tv_tb_query);
        title_indoorloc_toggle = mNewCloudLayout.findViewById(R.id.title_indoorloc_toggle);
        // The multiple-plot title bar is always shown in this layout.
        title_multiple_tb.setVisibility(View.VISIBLE);
        iv_layer = mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);
        iv_adjust = mNewCloudLayout.findViewById(R.id.iv_adjust_point);

        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mNewCloudLayout.findViewById(R.id.iv_move_right);


        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        iv_auto_add_point = mNewCloudLayout.findViewById(R.id.new_cloud_iv_auto_add_point);
        iv_revoke = mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        iv_switch_point = mNewCloudLayout.findViewById(R.id.new_cloud_switch_point_iv);
        pointView = mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);
        btn_send = mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        btn_result = mNewCloudLayout.findViewById(R.id.new_cloud_result);
        btn_analyse = mNewCloudLayout.findViewById(R.id.new_cloud_btn_analyse);

        // The role id is compared as a literal string. A null role id takes the else branch
        // without an exception because the literal is the receiver.
        if ("10007".equals(mApp.getRoleId())) {
            btn_send.setVisibility(View.GONE);
            btn_analyse.setVisibility(View.VISIBLE);
            tv_title.setText("云分析");
        } else {
            btn_send.setVisibility(View.VISIBLE);
            btn_analyse.setVisibility(View.GONE);
            tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));
        }
        advCheckView = mNewCloudLayout.findViewById(R.id.new_cloud_adv);
        iv_advCheck = mNewCloudLayout.findViewById(R.id.new_cloud_adv_check_iv);
        iv_multipolygon = mNewCloudLayout.findViewById(R.id.new_cloud_iv_multipolygon);
        // The adv check is drawn from mNeedAdv, which starts true, before any click can change it.
        refreshAdvCheck(mNeedAdv);

        initClick();

        // The video tip shows until the "is_video_tip" preference under "user" is stored as false.
        // A missing entry counts as true.
        Boolean isVideoTip = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true);
        if (isVideoTip) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }
}
