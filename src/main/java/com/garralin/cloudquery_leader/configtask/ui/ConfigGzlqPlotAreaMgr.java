/*
 * Lets the user confirm one center point at the map focus for a configured task record, check it
 * online, and pass the result back to the detail screen. setData copies the record's field values
 * into a string map, builds styles and vector layers, and centers the map. It touches views that
 * addLayout inflates, so a show call must come first. The confirm button runs two survey-logic
 * checks on a worker thread. Then, on the UI thread, it stores lon/lat and a WKT point, calls
 * refreshShape to update the detail manager, and closes this layout.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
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
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

import app.base64.MissionUtil;
import app.location2.LocationOverlay;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map-overlay page managed by the registry. It owns four vector layers, the record being edited
 * with its string copy of key fields, and the output buffers that the survey-logic calls fill.
 * Polygon drawing and labeling helpers share the WGS84 point list and the point, line and polygon
 * data sources.
 */
public class ConfigGzlqPlotAreaMgr extends BaseLayout {
    /**
     * Inflated only by initUI, reached through addLayout when this is null. destroyLayout sets it
     * back to null, so the next show inflates a fresh view.
     */
    private ViewGroup mPlotAreaLayout;//图斑添加
    private ImageView plotAreaBack;
    private ImageView plotAreaIvLayer;
    private LinearLayout plotAreaOperate;
    private int mType = TYPE_POLYGON;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;

    private MapView mMapView;
    /**
     * Created in initLayer, emptied by clear and set to null by destroyLayout. clear dereferences
     * them, so it may only run between setData and destroyLayout.
     */
    public  LocalVectorDataSource m_vdsPoint=null;
    public  LocalVectorDataSource m_vdsLine=null;
    private LocalVectorDataSource m_vdsPolygon=null;
    /**
     * Holds only the confirmed center marker, which clear leaves in place. The check callback
     * treats a null here as a sign that destroyLayout ran while the check was in progress.
     */
    private LocalVectorDataSource m_vdsCenter=null;

    /**
     * Each layer wraps the data source of the same kind. initLayer and showLayoutFromStack add
     * them to the map's layer list, and hiddenLayout and destroyLayout remove them.
     */
    public  VectorLayer m_layerPoint=null;
    public  VectorLayer m_layerLine=null;
    public  VectorLayer m_layerPolygon=null;
    public  VectorLayer m_layerCenter=null;

    /**
     * Base projection taken from MainActivity once, in the constructor. Every conversion between
     * stored WGS84 positions and map positions goes through PubDef with this projection.
     */
    private Projection m_proj;
    /**
     * Drawn vertices kept in WGS84 degrees. Label and marker helpers project their average through
     * m_proj only when they build an element.
     */
    private ArrayList<MapPos> m_pointList = null;

    private ArrayList<Line> m_lines = null; //线
    private ArrayList<Text> m_texts = null; //点标注
    private ArrayList<Text> m_tps = null;//线标注

    private ArrayList<Point> m_points = null; //点
    private Polygon m_polygon = null; //多边形
    private Text m_text = null; //多边形面积标注

    /**
     * Rebuilt by initGeometryStyle on every setData call, so later elements use the current
     * density and resources.
     */
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;

    private TextStyle textStyle;

    /**
     * centerPos is the focus point in WGS84, captured when the user confirms. The worker thread
     * and the UI callback read it again, so it must not be replaced between those two steps.
     * centerMarker is the marker drawn at that point after a successful check.
     */
    private Marker centerMarker = null;
    private MapPos centerPos = null;

    /**
     * Output values shared by the survey-logic calls. m_bResult takes each call's boolean result,
     * and strErr gathers their error text. The UI thread shows that text when a check fails.
     */
    private boolean m_bResult = false; //函数执行结果
    private StringBuffer strErr = new StringBuffer(); // 错误信息
    /**
     * Output buffers for addNewCloudQuery. After each successful request, their contents are
     * copied into the matching CloudService.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private ImageView plotAreaTipCloseIv;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;

    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    private EditText et_group;
    private View backGroup;
    private View confirmGroup;

    private ProgressDialog mProgressDialog;

    private ImageView new_plot_point_center_iv;

    private ImageView map_iv_locate_work_area;

    private LocationOverlay myLocationOverlay;

    /**
     * -1 means no vertex is selected. setData, clear, hiddenLayout and destroyLayout reset it
     * together with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;
    private PointStyle selectPointStyle;
    private static int DEFAULT = 113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private int POINTIN = DEFAULT;//点击地图后被点选的点序号
    private ImageView iv_adjust;

    /**
     * Column names used two ways: as keys into tuBanKeyValue, and to find the matching TaskField
     * through f_fieldname.
     */
    private static final String F_REQUESTID = "f_requestid";

    private static final String F_STATUS = "f_status";

    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";

    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";

    private static final String F_ID = "f_id";

    private static final String F_YDBH = "f_ydbh";

    //草绘完成 提交 返回
    private Button plot_area_back_step;
    private Button plot_area_next_step;

    /**
     * Focus position and zoom saved by hiddenLayout and restored by showLayoutFromStack, so
     * returning to this page shows the same view.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;

    /**
     * Chooses which field receives the saved point. When true the WKT goes to F_SHAPE1, otherwise
     * to F_SHAPE. refreshShape reads back the same one.
     */
    private boolean isShape1;
    /**
     * 1 labels areas in 平方米. Any other value labels them in 亩, as the area divided by 666.66.
     */
    private int areaUnit = 1;

    /**
     * Requires context to be a MainActivity, because the cast fails for any other context. The map
     * view and projection are fetched once here and reused for the life of the object.
     */
    public ConfigGzlqPlotAreaMgr(Context context, ViewGroup uiContainer,
                                 MgrRegistry mUiMgr) {
        super(context, uiContainer, mUiMgr);
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getBaseProjection2();
    }

    /**
     * Builds a close-icon marker at the average of the WGS84 vertices, projected to the map. The
     * list must not be empty, since the sums are divided by its size. 0.000001 is added to the Y
     * sum before dividing, so the marker sits 0.000001/n above the plain mean. Example: 4 vertices
     * put it 0.00000025 higher.
     */
    private Marker addPolygonDeleteIv() {
        double centerX = 0.0f;
        double centerY = 0.0f;
        for (MapPos mapPos : m_pointList) {
            centerX += mapPos.getX();
            centerY += mapPos.getY();
        }

        MarkerStyleBuilder markerBuilder = new MarkerStyleBuilder();
        markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerBuilder.setScaleWithDPI(true);
        markerBuilder.setSize(20.0f);
        MarkerStyle markerStyle = markerBuilder.buildStyle();

        //地图上创建对象  参数1-点对象的位置坐标  参数2-点的显示样式
        return new Marker(PubDef.getPosOnMapFrom84(m_proj, new MapPos(centerX / m_pointList.size(),
                (centerY + 0.000001) / m_pointList.size())), markerStyle);
    }

    /**
     * Adds the area label at the vertex average to the polygon data source and keeps it in m_text.
     * Example: an area of 1333.32 shows "1333.32平方米" when areaUnit is 1, and 1333.32/666.66 gives
     * "2.0亩" otherwise.
     */
    private void addTextOverlay() {
        double cenX = 0.0f;
        double cenY = 0.0f;
        for (MapPos mapPos : m_pointList) {
            cenX += mapPos.getX();
            cenY += mapPos.getY();
        }

        // df2 keeps two decimals for square meters; df keeps one decimal for 亩.
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(cenX / m_pointList.size(), cenY / m_pointList.size())), textStyle,
                areaUnit == 1 ?df2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米"
                        :df.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    //显示当前图层popwindow
    private void showPopLayer(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        // Created focusable, so a back press or an outside touch can dismiss the window.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);
        popupWindow.setTouchable(true);
        // A background drawable is set so that, together with outside-touchable, a touch outside
        // the window closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Returning false lets every touch reach the window's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);

        // Opens below the anchor, moved 136dp to its left so it fits inside the screen.
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    //初始化图层选择
    private void initLayerSwitch(final PopupWindow popupWindow, View contentView) {
        final RelativeLayout vectorItem = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout googleItem = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout offlineImageItem = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_offline_image);

        final RelativeLayout imageItem = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout googleStreeItem = (RelativeLayout) contentView.findViewById(R.id.layerSwitch_google_street);

        final ImageView showWpSwitch = (ImageView) contentView.findViewById(R.id.user_showwp_switch);

        if (((MainActivity) mContext).getMapType() == 2) {
            vectorItem.setSelected(true);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreeItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorItem.setSelected(false);
            imageItem.setSelected(true);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreeItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(true);
            googleItem.setSelected(false);
            googleStreeItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(true);
            googleStreeItem.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 7) {
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreeItem.setSelected(true);
        }

        vectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drawn vertices and labels are cleared only when the user changes to a different
                // base map. Tapping the current item keeps them.
                if (!vectorItem.isSelected()) {
                    clear();
                }
                // A refresh is needed when leaving either google item. Moving between vector,
                // image and offline image needs none.
                boolean needFreshDetail = false;
                if (googleItem.isSelected() || googleStreeItem.isSelected()) {
                    needFreshDetail = true;
                }
                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreeItem.setSelected(false);
                ((MainActivity) mContext).switchToVecMap();
                popupWindow.dismiss();
                // The detail manager reloads its layer data only when its layout is still in the
                // page stack.
                if(needFreshDetail && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                }
            }
        });

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!imageItem.isSelected()) {
                    clear();
                }
                boolean needFreshDetail = false;
                if (googleItem.isSelected() || googleStreeItem.isSelected()) {
                    needFreshDetail = true;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreeItem.setSelected(false);
                ((MainActivity) mContext).showOnlineMap();
                popupWindow.dismiss();
                if(needFreshDetail && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                }
            }
        });

        offlineImageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!offlineImageItem.isSelected()) {
                    clear();
                }
                boolean needFreshDetail = false;
                if (googleItem.isSelected() || googleStreeItem.isSelected()) {
                    needFreshDetail = true;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(true);
                googleItem.setSelected(false);
                googleStreeItem.setSelected(false);
                ((MainActivity) mContext).switchToOfflineTdtMap();
                popupWindow.dismiss();
                if(needFreshDetail && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                }
            }
        });

        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleItem.isSelected()) {
                    clear();
                }
                boolean needFreshDetail = false;
                // The google pair uses the opposite test: a refresh is needed only when entering
                // it from one of the other three. Switching between google and google street skips
                // it. Any crossing between the two groups therefore refreshes the detail.
                if (!googleItem.isSelected() && !googleStreeItem.isSelected()) {
                    needFreshDetail = true;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(true);
                googleStreeItem.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImage();
                popupWindow.dismiss();
                if(needFreshDetail && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                }
            }
        });

        googleStreeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!googleStreeItem.isSelected()) {
                    clear();
                }
                boolean needFreshDetail = false;
                if (!googleItem.isSelected() && !googleStreeItem.isSelected()) {
                    needFreshDetail = true;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreeItem.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if(needFreshDetail && mUiMgr.getConfigTaskTubanNewDetailMgr2().isLayoutInStack()) {
                    mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshLayerDatas(false);
                }
            }
        });
    }

    /**
     * Runs once per inflated view, from addLayout. The point-adjust button stays hidden and the
     * back-step button is hidden. The next-step button becomes the single "确定" confirm action.
     */
    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(
                R.layout.zjd_plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipTv.setText(mContext.getString(R.string.tips_gdzldj_area));
        //移动点
        iv_adjust = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
        iv_adjust.setVisibility(View.GONE);
        //更换图层
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        //定位到作业区功能
        map_iv_locate_work_area = (ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);


        plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plot_area_back_step.setVisibility(View.GONE);
        plot_area_next_step.setVisibility(View.VISIBLE);
        plot_area_next_step.setText("确定");
        initClick();
    }

    /**
     * Wires the back, layer, tip-close, work-area and confirm buttons. All of them need initUI to
     * have found their views first.
     */
    private void initClick() {
        //返回
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        //显示或更换图层
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
            }
        });
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locateToMyWorkArea returns false when no work area is available. The user then
                // gets a toast instead of a map move.
                if (!mUiMgr.getConfigTaskTubanNewDetailMgr2().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext,"抱歉，未获取到您的作业区！");
                }
            }
        });
        //下一步,提交按钮
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查中心点是否在作业区内
                checkCenterPointInWorkArea();
            }
        });
    }

    /**
     * Two guards come first: it does nothing without an online login or a network connection. The
     * work runs on a worker thread, and only the UI callback changes layers or record values. The
     * second check runs only after the first succeeds. Either failure leaves strErr for the toast.
     */
    private void checkCenterPointInWorkArea() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The current map focus converted to WGS84. A null result ends the action quietly, without
        // showing the progress dialog.
        centerPos = PubDef.getPos84FromPosOnMap(m_proj, mMapView.getFocusPos());
        if (centerPos == null) {
            return;
        }
        // One dialog is created lazily and reused by this check and by the cloud query.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos mapPos = centerPos;
                // When the app works in GCJ-02, the point is converted back to GPS84 before the
                // location checks.
                if (mApp.is_gcj02) {
                    mapPos = GCJ02Util.gcj02ToGps84(centerPos);
                }
                // Uses taskInfo.f_bizid, so setData must have run first. On success it writes
                // xzqdmBuf and xzqmcBuf, which refreshShape forwards later.
                boolean b = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, mapPos.getX(), mapPos.getY(), strErr);
                boolean c = false;
                if (b) {
                    // Fills xzqdmSysBuf from the same GPS84 coordinates. It is skipped when the
                    // first check fails, which leaves c false.
                    c = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, mapPos.getX(), mapPos.getY(), strErr);
                }
                // Effectively-final copies so the UI-thread Runnable can read the results.
                boolean finalB = b;
                boolean finalC = c;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed first, so it closes whichever branch follows.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // A null data source means destroyLayout ran while the worker was busy.
                        // Nothing is drawn or written in that case.
                        if (m_vdsCenter == null) {
                            return;
                        }
                        if (finalB && finalC) {
                            // The marker uses centerPos as captured, which is in the same
                            // coordinate system as the map focus.
                            centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos), getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);
                            // F_LON and F_LAT always hold GPS84 degrees as strings. In GCJ-02 mode
                            // the focus point is converted again here; otherwise it is stored
                            // unchanged.
                            if (mApp.is_gcj02) {
                                MapPos mapPos1 = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put(F_LON, String.valueOf(mapPos1.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(mapPos1.getY()));
                            } else {
                                tuBanKeyValue.put(F_LON, String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(centerPos.getY()));
                            }
                            // The strings are parsed back to doubles so the WKT point uses exactly
                            // the values stored in the map.
                            double lon1 = Double.parseDouble(tuBanKeyValue.get(F_LON));
                            double lat1 = Double.parseDouble(tuBanKeyValue.get(F_LAT));
                            saveWkt(lon1, lat1);
                            // refreshShape ends by calling backBtnClick, so a successful check
                            // closes this page.
                            refreshShape();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
        return;
    }

    /**
     * Forwards lon/lat and the chosen shape to the detail manager. A missing coordinate becomes
     * 0.0 through StringUtil.getDouble. The three buffers are passed as text together with the
     * shape. The detail manager's navigation and cloud icons are refreshed, then this page closes
     * and destroys its layers. Every exit of sendCloudQuery also ends here.
     */
    private void refreshShape() {
        String shpae = isShape1 ? tuBanKeyValue.get(F_SHAPE1) : tuBanKeyValue.get(F_SHAPE);
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshGzlqLayerDatas(StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0.0),
                shpae, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(),
                null, null);
        mUiMgr.getConfigTaskTubanNewDetailMgr2().refreshNavIcon();
        mUiMgr.getConfigTaskTubanNewDetailMgr2().resetCloudIcon();
        backBtnClick();
    }

    /**
     * Builds a new red-star builder on each call. The anchor is set to (0, 0) and the size scales
     * with screen density.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18.0f);
        markerStyleBuilder.setAnchorPoint(0.0f, 0.0f);
        return markerStyleBuilder;
    }

    /**
     * Colors are ARGB, so the polygon fill's 0x66 alpha lets the base map show through. Vertices
     * are red, with green for the last-point style. The text size and stroke are converted from dp
     * to pixels. Overlapping labels are never hidden.
     */
    private void initGeometryStyle() {
        PointStyleBuilder spb = new PointStyleBuilder();
        spb.setColor(new Color(0xffbd2828));
        spb.setSize(10f);
        pointStyle = spb.buildStyle();

        spb = new PointStyleBuilder();
        spb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        spb.setSize(30.0f);
        selectPointStyle = spb.buildStyle();

        spb = new PointStyleBuilder();
        spb.setColor(new Color(0xff1afa29));
        spb.setSize(10f);
        lastPointStyle = spb.buildStyle();

        LineStyleBuilder lb = new LineStyleBuilder();
        lb.setWidth(2.0f);
        lb.setColor(new Color(0xFF0000FF));
        lineStyle = lb.buildStyle();

        PolygonStyleBuilder pb = new PolygonStyleBuilder();
        pb.setColor(new Color(0x660066CC));
        polygonStyle = pb.buildStyle();

        TextStyleBuilder tsb = new TextStyleBuilder();
        tsb.setFontSize(DensityUtil.dip2px(mContext,6));
        tsb.setStrokeWidth(DensityUtil.dip2px(mContext,0.1f));
        tsb.setStrokeColor(new Color(0xFFFF0000));
        tsb.setColor(new Color(0xFFFF0000));
        tsb.setHideIfOverlapped(false);
        textStyle = tsb.buildStyle();
    }

    /**
     * Empties the point, line and polygon state and the matching data sources, but leaves the
     * layers on the map. The center data source is untouched, so a confirmed marker survives a
     * base-map switch.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
    }

    /**
     * Creates fresh data sources and layers on each call and appends them to the map's layer list
     * in line, polygon, point, center order. It also allocates the lists that clear and the
     * helpers rely on.
     */
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj,LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj,LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj,LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine =  new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);

        //添加layer到地图上
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);

        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();
        m_tps = new ArrayList<>();
    }

    //判断绘制点数是否合法
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制多边形至少需要三个点");
            return false;
        } else {
            if (MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                return true;
            } else {
                ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                return false;
            }
        }
    }

    /**
     * Same centroid and area text as addTextOverlay, but returns the label without adding it to
     * any data source. The list must not be empty.
     */
    private Text getTextOverlay(List<MapPos> pointList) {
        double cenX = 0.0;
        double cenY = 0.0d;
        for (MapPos mapPos : pointList) {
            cenX += mapPos.getX();
            cenY += mapPos.getY();
        }
        //构建常规显示的text 并返回
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(cenX / pointList.size(), cenY / pointList.size())), textStyle,
                areaUnit == 1 ? df2.format(Spatialcalculate.toAreaMapPos(pointList)) + "平方米"
                        : df.format(Spatialcalculate.toAreaMapPos(pointList) / 666.66) + "亩");
    }

    private String polygonKey;

    /**
     * 功能：获得多边形几何对象
     *
     * @return Polygon
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> gpList) {
        Coordinate[] coordinates = new Coordinate[gpList.size() + 1];
        for (int i = 0; i < gpList.size(); i++) {
            coordinates[i] = new Coordinate(gpList.get(i).getX(), gpList.get(i).getY());
        }
        coordinates[gpList.size()] = coordinates[0];
        GeometryFactory gf = new GeometryFactory();
        LinearRing lr = gf.createLinearRing(coordinates);
        return gf.createPolygon(lr, null);
    }

    /**
     * Also repeats the first position, so the returned line string is closed like a ring outline.
     */
    private LineString getWktLineByPos(List<MapPos> gpList) {
        Coordinate[] coordinates = new Coordinate[gpList.size() + 1];
        for (int i = 0; i < gpList.size(); i++) {
            coordinates[i] = new Coordinate(gpList.get(i).getX(), gpList.get(i).getY());
        }
        coordinates[gpList.size()] = coordinates[0];
        GeometryFactory gf = new GeometryFactory();
        return gf.createLineString(coordinates);
    }

    /**
     * Fits the map to the WGS84 positions, with no animation. The screen area runs from below the
     * status bar to 90dp above the bottom edge, keeping the shape clear of the bottom controls.
     */
    private void zoomToBound(List<MapPos> pointList) {
        // 计算底图边界
        ArrayList<GeoPoint> bPoints = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            bPoints.add(PubDef.MapPos84ToGeoPoint(pointList.get(i)));
        }
        MapBounds bounds = MapUtil.getMapBounds(m_proj, bPoints);

        ScreenPos screenPosStart = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPosEnd = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));

        ScreenBounds screenBounds = new ScreenBounds(screenPosStart, screenPosEnd);
        mMapView.moveToFitBounds(bounds, screenBounds, false, 0);
    }

    /**
     * Reads free-form text into WGS84 positions appended to list. The regex takes unsigned numbers
     * only, so "-100" reads as 100. An empty or odd count is rejected. When there are more than
     * three numbers and the last pair repeats the first, that closing pair is dropped. Example:
     * "100 30, 101 30, 101 31, 100 30" gives eight numbers and then three positions.
     */
    private boolean formatCoor(String coor , List<MapPos> list){
        String temp1 = coor;
        List<Double> mDouble = new ArrayList<>();

        String regEx="\\d+(\\.\\d+)?";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(temp1);

        while (m.find()) {
            mDouble.add(Double.parseDouble(m.group(0)));
        }
        // An odd count cannot form lon/lat pairs, so it is rejected before the pair loop. The loop
        // below then always has i+1 in range.
        if (mDouble.size() == 0 || mDouble.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
            return false;
        }
        if (mDouble.size() > 3
                && mDouble.get(0).equals(mDouble.get(mDouble.size() - 2))
                && mDouble.get(1).equals(mDouble.get(mDouble.size() - 1))){
            mDouble.remove(mDouble.size() - 1);
            mDouble.remove(mDouble.size() - 1);
        }

        for (int i = 0; i < mDouble.size(); ) {
            // Longitude must lie in 70–140 and latitude in 0–60. Positions that passed earlier
            // stay in list when a later pair fails, so the caller sees a partly filled list on
            // false.
            if (mDouble.get(i) < 70 || mDouble.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                return false;
            }
            if (mDouble.get(i + 1) < 0 || mDouble.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                return false;
            }

            list.add(new MapPos(mDouble.get(i),
                    mDouble.get(i + 1)));
            i += 2;
        }
        // The completed list must also pass MissionUtil's non-intersection check before it is
        // accepted.
        if(!MissionUtil.isNonIntersectingToEnd(list)){
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
            return false;
        }
        return true;
    }


    /**
     * Returning to this page from the stack re-adds the view and the layers that hiddenLayout
     * removed. It restores the saved focus and zoom only if hiddenLayout recorded them. The null
     * checks cover a layout destroyed while it was in the stack.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false,
                false, false, true, false, false, false);
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),DensityUtil.dip2px(mContext,60)));
    }

    /**
     * A first show only adds the view. The layers appear when setData runs initLayer.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false,
                false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(
                        new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * If the view is still attached, it is only made visible again. Otherwise it is inflated if
     * needed and added to fill the container.
     */
    @Override
    protected void addLayout() { //通过reshow和刚点进来来区分；重新进来时不用重新add
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mUiContainer.addView(mPlotAreaLayout, params);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * String copy of the record's key fields, filled by setData. The check callback and saveWkt
     * update it, and refreshShape and the cloud-query code read it.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager dataManager;

    /**
     * The record must have at least one task field: the first field's f_tablename names both the
     * table and the database file "<CONFIG_TASK_PATH>/<f_tablename>.db". Only the seven known
     * columns are copied. Id and shapes are cast to String, while the others are concatenated, so
     * a null value becomes "null". It also needs initUI to have run, because it touches
     * plotAreaOperate. It rebuilds styles and layers, resets the selection and centers the map.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename+".db"
                , configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        this.tuBanKeyValue.clear();
        for (TaskField value : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData2: " + value.f_fieldname + ", " + value.getValue());
            if (value.f_fieldname.equals(F_ID)) {
                this.tuBanKeyValue.put(F_ID, (String) value.getValue());
                continue;
            }
            if (value.f_fieldname.equals(F_SHAPE)) {
                this.tuBanKeyValue.put(F_SHAPE, (String) value.getValue());
                continue;
            }
            if (value.f_fieldname.equals(F_SHAPE1)) {
                this.tuBanKeyValue.put(F_SHAPE1, (String) value.getValue());
                continue;
            }
            if (value.f_fieldname.equals(F_STATUS)) {
                this.tuBanKeyValue.put(F_STATUS, value.getValue() + "");
                continue;
            }
            if (value.f_fieldname.equals(F_LON)) {
                this.tuBanKeyValue.put(F_LON, value.getValue() + "");
                continue;
            }
            if (value.f_fieldname.equals(F_LAT)) {
                this.tuBanKeyValue.put(F_LAT, value.getValue() + "");
                continue;
            }
            if (value.f_fieldname.equals(F_YDBH)) {
                this.tuBanKeyValue.put(F_YDBH, value.getValue() + "");
                continue;
            }
        }

        // The drawing toolbar is hidden and the center crosshair shown, so the page works as a
        // single-point picker.
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();//初始化Geometry 样式
        initLayer(); // 初始化layer
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        locate();
    }

    /**
     * Prefers the current fix, and warns when the last fix is more than 60 * 1000 ms old. A fix
     * with either E6 coordinate at 0 counts as no fix. The fallback is the account center, and
     * only when both its values are positive. Example: 36.061° becomes 36061000 in E6. The map
     * moves over 0.5 s.
     */
    private void locate() {
        MapPos center = null;
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay == null) {
            return;
        }
        GeoPoint pos = myLocationOverlay.getCurrentPoint();
        // A zero latitude or longitude is treated the same as having no position.
        if (pos != null && pos.getLatitudeE6() != 0 && pos.getLongitudeE6() != 0) {
            if (System.currentTimeMillis() - myLocationOverlay.getLastFixTime() > 60 * 1000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            if (mApp.is_gcj02) {
                pos = GCJ02Util.gps84ToGcj02Geo(pos);
            }
        } else {
            if (mApp.getMyAccount() == null || !(mApp.getMyAccount().dCenterLon > 0)
                    || !(mApp.getMyAccount().dCenterLat > 0)) {
                return;
            }
            // 定位到账号的中心点
            pos = new GeoPoint(
                    (int) (mApp.getMyAccount().dCenterLat * 1e6),
                    (int) (mApp.getMyAccount().dCenterLon * 1e6));
            if (mApp.is_gcj02) {
                pos = GCJ02Util.gps84ToGcj02Geo(pos);
            }

        }
        center = PubDef.getPosOnMapFromGeoPoint(m_proj,pos);
        ((MainActivity) mContext).getMapView().setFocusPos(center, 0.5f	);
    }

    /**
     * True only while the inflated view exists and is marked VISIBLE.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the page but keeps its view and data. The layers are removed so they do not show on
     * other pages. The focus and zoom are saved for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if(m_layerPoint!=null){
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if(m_layerLine!=null){
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if(m_layerPolygon!=null){
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if(m_layerCenter!=null){
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * After this runs, clear and the drawing helpers must not be called until setData runs
     * initLayer again, because their lists and data sources are null. Setting m_vdsCenter to null
     * also stops a pending check callback.
     */
    @Override
    public void destroyLayout() {
        //离开该图层时，销毁图层的view及中间用到的数据（比如图层、数组等）
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_tps = null;
        m_polygon = null;
        m_text = null;
        centerMarker = null;
        centerPos = null;
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        //清除layer
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }
    }

    /**
     * Tears the page down first, then hides the activity's optional panels and lets the base class
     * go back. If the page now on top of the stack is a ConfigTaskTubanDetailMgr, the detail
     * manager refocuses on its shape.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false,
                false, false, false, false, false, false, false);
        super.backBtnClick();
        if(mUiMgr.getPages().size() != 0) {
            List<BaseLayout> pages = mUiMgr.getPages();
            BaseLayout baseLayout = pages.get(pages.size() - 1);
            if (baseLayout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanNewDetailMgr2().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    /**
     * 显示辅助提示框
     */
    public AlertDialog showDialog(onCheckListener onCheckListener) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();

        TextView tv_content = (TextView) dialog.findViewById(R.id.content_tv);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView tv_reWrite = (TextView) dialog.findViewById(R.id.reset_write_tv);

        //设置显示提示文字
        String tips = "您勾绘的范围距拍照点已超过" + 1 + "公里";
        tv_content.setText(tips);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onOk();
                    dialog.dismiss();
                }
            }
        });

        tv_reWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Stores a WKT point in the map and in the first TaskField of the matching name. Example:
     * (103.8, 36.06) becomes "POINT (103.8 36.06)". isShape1 chooses the column. Only the
     * in-memory record changes; nothing is written to the database here.
     */
    private void saveWkt(double x, double y) {
        Coordinate co = new Coordinate(x, y);
        Geometry geometry = new GeometryFactory().createPoint(co);
        if (isShape1) {
            tuBanKeyValue.put(F_SHAPE1, geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_SHAPE1)) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put(F_SHAPE, geometry.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_SHAPE)) {
                    taskField.setValue(geometry.toText());
                    break;
                }
            }
        }

    }

    //发送云查询
    private void sendCloudQuery() {
        String updateTime = "";
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            resetRequestId();
            refreshShape();
            return;
        }
        // 判断网络情况
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            resetRequestId();
            refreshShape();
            return;
        }
        final List<CloudService> services = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(services)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            resetRequestId();
            refreshShape();
            return;
        }
        // 计算给定中心点 半径200米的geo范围
        final double lon = StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0.0);
        final double lat = StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0.0);
        // Coordinates are scaled to E6 integers. Missing values read as 0.0.
        GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        float meter = 200;
        // The 200 m radius is converted to a map distance at this point, so the circle can be
        // built in Mercator units.
        float effective_dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, meter);
        MapPos centerMap = PubDef.GeoPointToMapPosMec(geoPoint);
        ArrayList<MapPos> points = new ArrayList<>();
        double rad = 2 * Math.PI / 40;
        // Angles step by 2π/40, about 9 degrees. The sin and cos offsets around the Mercator
        // center trace a circle, and each vertex is converted back to WGS84.
        for (double i = rad; i <= 2 * Math.PI; i += rad) {
            double x = centerMap.getX()
                    + effective_dist * Math.sin(i);
            double y = centerMap.getY()
                    + effective_dist * Math.cos(i);
            points.add(PubDef.MapPosMecToPos84(new MapPos(x, y)));
        }
        final Geometry geometry = getWktPolygonByPos(points);
        double dArea = Spatialcalculate.toAreaMapPos(points);
        // The circle's area is converted to 亩 and rounded half-up to two decimals before being
        // sent.
        BigDecimal mj = new BigDecimal(dArea / 666.66);
        mj = mj.setScale(2, BigDecimal.ROUND_HALF_UP);
        String wkt = geometry.toString();
        final String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        // Each service gets its own random id but shares one requestId and one requestTime, which
        // tie the requests together. On a pad the picture size is set to 1060/2 by 852/2.
        for (CloudService cloudService : services) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = updateTime;
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 1060 / 2;
                cloudService.picHeight = 852 / 2;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;

            cloudService.wkt = wkt;
            cloudService.shape = GeometryUtil.getWkbFromWkt(wkt);
            cloudService.mj = mj.doubleValue();
            // The radius is computed as the square root of mj divided by π, using mj in 亩.
            cloudService.radius = (float) (Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI));
            cloudService.centerLat = lat * 1.0;
            cloudService.centerLon = lon * 1.0;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍候...");
        mProgressDialog.show();
        final String requestIdValue = requestId;
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
                boolean error = false;
                for (CloudService cloudService : services) {
                    //转换为json
                    String json = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // Requests are sent one service at a time. The first failure emits an error
                    // with strErr and stops, so later services are never sent.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            cloudService.id, cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                            json, cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        error = true;
                        break;
                    } else {
                        // The county name is filled only when the code lookup succeeds. Code and
                        // location name are always copied from the shared buffers.
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        boolean success = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                                countyInfo, strErr);
                        if (success) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();
                        // 本地数据库缓存
                        if (CloudDbManager.getInstance(mContext)
                                .isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext)
                                    .delCloudServiceFromDb(cloudService.id, strErr);
                        }
                        cloudService.id = returnId.toString();
                    }
                }
                // onNext is emitted only when every service succeeded, so the success consumer
                // always gets the full list.
                if (!error) {
                    e.onNext(services);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Runs on the main thread through RxJavaUtil's transformer. Each service is saved
                // locally with state 0, and the shared requestId is then written to the record's
                // request field.
                for (CloudService cloudService : cloudServices) {
                    cloudService.state = 0;
                    CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(cloudService, strErr);
                }
                mProgressDialog.dismiss();
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals(F_REQUESTID)) {
                        taskField.setValue(requestIdValue);
                        break;
                    }
                }
                // The record row is matched on the f_id value copied in setData. A failed update
                // is only logged.
                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)})) {
                    Log.e("haha", "accept: " + strErr);
                }
                // Status is compared as text, because setData stored it by string concatenation. A
                // status of "4" moves to the commit state.
                if (tuBanKeyValue.get(F_STATUS).equals("4")) {
                    setCommitState();
                }
                refreshShape();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A message containing the permission-range phrase gets a fixed prompt. Any other
                // error shows its own message. Either way the request id is cleared and the page
                // closes.
                mProgressDialog.dismiss();
                // 判断错误类型给出提示
                String errMsg = throwable.getMessage();
                if (errMsg.contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext,
                            "请在您所在的辖区权限范围内操作", 17);
                } else {
                    ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                }
                resetRequestId();
                refreshShape();
            }
        });
    }

    /**
     * Blanks the request field and saves the row by f_id, so a failed or skipped query leaves no
     * request id on the record.
     */
    private void resetRequestId(){
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals(F_REQUESTID)) {
                taskField.setValue("");
                break;
            }
        }
        if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get(F_ID)})) {
            Log.e("haha", "accept: " + strErr);
        }
    }

    /**
     * The map keeps "5" as text while the task field gets the integer 5. The row is saved by f_id
     * without checking the result.
     */
    private void setCommitState() {
        tuBanKeyValue.put(F_STATUS, "5");
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals(F_STATUS)) {
                taskField.setValue(5);
                break;
            }
        }
        dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)});
    }

    /**
     * Callback for showDialog: onOk for the confirm button and onReWrite for the redo button.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    /**
     * Output buffers filled by checkXzqdmByLocation and getVillageCode. refreshShape forwards
     * their text to the detail manager.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
}
