package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import garralin.tdtlibrary.util.Spatialcalculate;

import h8.l_2;

import map.tools.TapDetector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.location2.LocationOverlay;

import app.base64.MissionUtil;
import app.dialog.MeasurePopup;
import app.dialog.SuccessDialog;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    private MapView mMapView;

    private ImageView plotAreaIvMultipolygon, iv_multipolygon;
    private LinearLayout plotAreaOperate;
    private Button plotAreaFinishBtn;
    private View plotAreaTipStep2Tv;
    private ImageView plotAreaTipCloseIv, plotAreaTipCloseIv2;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private TextView plotAreaTipTv, plotAreaTipTv2;
    private ImageView map_iv_locate_work_area;
    private View  stepView,confirmGroup;
    private ImageView iv_switch_point,iv_input_coord_group;
    private ImageView iv_adjust_angle, iv_adjust_len, iv_adjust_point, iv_adjust_whole;
    private ImageView iv_map_pan, iv_rotate_whole;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaBack;
    private ImageView plotToolIv;
    private View ToolView;
    private View backGroup;
    private View closeAdjustView;
    private View popViewGroup;
    private PopupWindow popupWindowGroup;

    private int mFromTag;
    private Button plot_area_next_step;
    private Button plot_area_back_step;
    private EditText et_group;

    private List<CloudService> cloudServices;
    private boolean hasZs;

    private boolean isCover;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isIllegal;
    private boolean isShape1;
    private boolean isSuccess;
    private int needStep;
    private int who;
    /**
     * Steps count from 1.
     */
    private int step = 1;

    private ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    private MeasurePopup infoPop;
    private LocationOverlay myLocationOverlay;
    private SignResultReceiver signResultReciver;
    ProgressDialog mProgressDialog;

    private int mType = TYPE_POLYGON;
    private TapDetector mNewPolygonOverlay = null;
    private TextStyle textStyle;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;

    public VectorLayer m_layerPoint = null;// 点图层
    public VectorLayer m_layerLine = null;// 线图层
    public VectorLayer m_layerPolygon = null;//面图层
    public VectorLayer m_layerCenter = null;//中心面图层

    ArrayList<MapPos> m_pointList = null;// 记录脚点
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;
    LineStyle lineStyle;
    LineStyle selLineStyle;
    private PolygonStyle selPolygonStyle;
    ArrayList<Line> m_lines = null;// 记录线
    Line selectLine;
    Map<String, GWMultiPolygon> polygons;
    String polygonKey;
    private ArrayList<Text> m_texts_dist = null;// 每边距离文字
    private ArrayList<Text> m_tps_point = null;// 点索引文字
    private TextStyleBuilder angleTextStyleBuilder;
    ArrayList<Text> m_texts_angle = null;// 角度文字
    private ArrayList<Point> m_points = null;// 点
    private MapPos selectMapPos;//选中点
    private Point selectPoint;
    private Polygon selectPolygon;
    private Polygon m_polygon = null;
    private Text m_text_area = null;

    private Marker  centerMarker=null;
    private MapPos centerPos=null;

    private boolean m_bResult = false;

    /**
     * Filled by the data-layer calls it is passed to, and shown in error messages.
     */
    StringBuffer strErr = new StringBuffer();

    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    private boolean mIsDrawMould=false;
    /**
     * 0 means no template has been drawn. The addNew methods set 1 to 4.
     */
    int mShapeType=0;//模板形状：1矩形 2拐角形 3凸形 4溢出形

    private View moveView, rotateView;
    private View mouldView, mouldRectangleView, mouldCornerView, mouldConvexView, mouldSpillView;
    private Projection m_proj;
    // arrow
    private View moveUpView, moveLeftView, moveRightView, moveDownView;
    // rotate
    private View rotateClockwiseView, rotateAntiClockwiseView;
    private ViewGroup mPlotAreaLayout;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk, plotAreaIvRevoke, plotAreaIvLayer;
    private ImageView drawMouldIv,drawSelfIv,deleteShapeIv;
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";

    private static final String F_ID = "f_id";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    private static final String F_ZDKZXX = "f_zdkzxx";

    public static final int PHOTO_PIC_CODE = 1112;
    public static final int PHOTO_PREVIEW_CODE = 1113;
    public static final int TAKE_MEDIO_CODE = 10003;

    private int selectPosIndex = -1;
    int selectLineIndex = -1;
    /**
     * DEFAULT is static and is set before any instance field, so POINTIN starts at 113 even though
     * DEFAULT is declared below it.
     */
    int POINTIN = DEFAULT;
    static int POINT_IN_POLYGONS = 111;
    static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;

    private int areaUnit = 1;//公式算出来的面积默认单位

    /**
     * Angle in degrees.
     */
    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1f;

    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;

    private MapPos mCenterPos;

    ConfigTaskDataManager dataManager;
    private static final int REQUEST_CLOUD_NEW = 1;

    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    private float mZoomLevel;

    /**
     * 10 × 1024 × 1024 bytes.
     */
    private final int SIZE10M = 10485760;
    private int count = 0;
    private boolean isMoved = false;
    private ScreenPos mDownScreenPos = null;

    /**
     * REQUEST_CLOUD_NEW messages must carry a CloudService in msg.obj. m_bResult and strErr must
     * already be set before the message is sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_CLOUD_NEW) {
                mProgressDialog.dismiss();

                if (m_bResult) {
                    final SuccessDialog dialog = new SuccessDialog(mContext);
                    // The dialog cannot be dismissed by the user. The callback scheduled below
                    // with 2000 ms is what closes it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    l_2.H(2000L, TimeUnit.MILLISECONDS)
                            .x(j8.a_2.a())
                            .C(new l8.g_2<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    dialog.dismiss();
                                }
                            });
                    //添加到本地数据库
                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo info = new PubDef.CountyInfo();
                    // regionName is only overwritten when the county lookup succeeds. Otherwise it
                    // keeps its earlier value.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                            info, strErr)) {
                        cloudService.regionName = info.name;
                    }

                    cloudService.regionCode = strCloudAreaCode.toString();
                    // The new entry is stored with state 0.
                    cloudService.state = 0;
                    // A failed database write only raises a toast. The broadcast and backBtnClick
                    // still run.
                    if (!CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr.toString());
                    }
                    //将新增成功的云查询广播出去
                    mContext.sendBroadcast(new Intent("basic.cloud.add"));
                    backBtnClick();
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr.toString(), 4000L);
                }
            }
        }
    };

    private int mNeedQueryTime = 0;

    public interface onCheckListener{
        void onOk();
        void onReWrite();
    }

    /**
     * A result is forwarded only when the REQUESTCODE extra is present (the -1 default means it is
     * absent) and a popup exists. sign may be null.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1 && infoPop != null) {
                    infoPop.onSignResult(requestCode, sign);
                }
            }
        }
    }

    /**
     * context must be a MainActivity, or the cast throws ClassCastException.
     */
    public ConfigZjdCompPlotAreaMgr(Context context, ViewGroup group, MgrRegistry layerStackManager) {
        super(context, group, layerStackManager);
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getProjection();
    }

    private void addAreaTextOverlay() {
        // The area label position is computed in WGS84 and converted to the map projection.
        // m_vdsPolygon must already exist.
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    private void addNewSpill() {
        // Every vertex comes from the measured view size. If the map view has not been measured
        // yet, both sizes are 0 and all points collapse onto one screen position.
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int devideWidth = width / 9;
        int devideHeight = height / 7;
        MapPos pos1 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 3));
        MapPos pos2 = mMapView.screenToMap(new ScreenPos(devideWidth * 4, devideHeight * 3));
        // height / 14 * 7 uses integer division and lands between rows 3 and 4. For a height of
        // 1000 it gives 71 * 7 = 497, against 426 for row 3 and 568 for row 4.
        MapPos pos3 = mMapView.screenToMap(new ScreenPos(devideWidth * 4, height / 14 * 7));
        MapPos pos4 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, height / 14 * 7));
        MapPos pos5 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, devideHeight * 3));
        MapPos pos6 = mMapView.screenToMap(new ScreenPos(devideWidth * 6, devideHeight * 3));
        MapPos pos7 = mMapView.screenToMap(new ScreenPos(devideWidth * 6, devideHeight * 4));
        MapPos pos8 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 4));
        // The order traces the outline without crossing: down the left edge, along the bottom, up
        // the right edge, then into a notch cut down from the top between columns 4 and 5. A
        // different order would give a self-intersecting ring.
        List<MapPos> mapPos = new ArrayList<>();
        mapPos.add(pos1);
        mapPos.add(pos8);
        mapPos.add(pos7);
        mapPos.add(pos6);
        mapPos.add(pos5);
        mapPos.add(pos4);
        mapPos.add(pos3);
        mapPos.add(pos2);

        for (MapPos pos : mapPos) {
            // clickMap is fed WGS84 coordinates here, so each screen-derived map position is
            // converted first.
            MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, pos);
            clickMap(mapPos84, true);
        }
        // mShapeType is set only after all the points have been added through clickMap.
        mShapeType=4;
    }

    private void addNewCorner() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int devideWidth = width / 8;
        int devideHeight = height / 7;
        MapPos pos1 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 3));
        MapPos pos2 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 4));
        MapPos pos3 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, devideHeight * 4));
        MapPos pos4 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, height / 14 * 7));
        MapPos pos5 = mMapView.screenToMap(new ScreenPos(width /2* 1, height / 14 * 7));
        MapPos pos6 = mMapView.screenToMap(new ScreenPos(width /2* 1, devideHeight * 3));
        // This is an L shape. Columns 3 to 4 span rows 3 to 4, and the foot out to column 5 spans
        // only the middle line to row 4. width / 2 is about 4 * width / 8.
        List<MapPos> mapPos = new ArrayList<>();
        mapPos.add(pos1);
        mapPos.add(pos2);
        mapPos.add(pos3);
        mapPos.add(pos4);
        mapPos.add(pos5);
        mapPos.add(pos6);

        for (MapPos pos : mapPos) {
            MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, pos);
            clickMap(mapPos84, true);
        }
        mShapeType=2;
    }

    private void addNewConvex() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int devideWidth = width / 9;
        int devideHeight = height / 7;
        MapPos pos1 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, height / 14 * 7));
        MapPos pos2 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight  * 4));
        MapPos pos3 = mMapView.screenToMap(new ScreenPos(devideWidth * 6, devideHeight * 4));
        MapPos pos4 = mMapView.screenToMap(new ScreenPos(devideWidth * 6, height / 14 * 7));
        MapPos pos5 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, height / 14 * 7));
        MapPos pos6 = mMapView.screenToMap(new ScreenPos(devideWidth * 5, devideHeight * 3));
        MapPos pos7 = mMapView.screenToMap(new ScreenPos(devideWidth * 4, devideHeight * 3));
        MapPos pos8 = mMapView.screenToMap(new ScreenPos(devideWidth * 4, height / 14 * 7));
        // The order traces a body from the middle line to row 4 across columns 3 to 6, with a tab
        // rising to row 3 between columns 4 and 5.
        List<MapPos> mapPos = new ArrayList<>();
        mapPos.add(pos1);
        mapPos.add(pos2);
        mapPos.add(pos3);
        mapPos.add(pos4);
        mapPos.add(pos5);
        mapPos.add(pos6);
        mapPos.add(pos7);
        mapPos.add(pos8);

        for (MapPos pos : mapPos) {
            MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, pos);
            clickMap(mapPos84, true);
        }
        mShapeType=3;
    }

    private void addNewRectangle() {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        int devideWidth = width / 5;
        int devideHeight = height / 9;
        MapPos pos1 = mMapView.screenToMap(new ScreenPos(devideWidth * 2, devideHeight * 4));
        MapPos pos2 = mMapView.screenToMap(new ScreenPos(devideWidth * 2, devideHeight * 5));
        MapPos pos3 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 5));
        MapPos pos4 = mMapView.screenToMap(new ScreenPos(devideWidth * 3, devideHeight * 4));
        // The rectangle is the single central cell of a 5 by 9 screen grid: columns 2 to 3, rows 4
        // to 5.
        List<MapPos> mapPos = new ArrayList<>();
        mapPos.add(pos1);
        mapPos.add(pos2);
        mapPos.add(pos3);
        mapPos.add(pos4);
        for (MapPos pos : mapPos) {
            MapPos mapPos84 = PubDef.getPos84FromPosOnMap(m_proj, pos);
            clickMap(mapPos84, true);
        }
        mShapeType=1;
    }

    public static final int TYPE_POINT = 1;// 画点
    public static final int TYPE_POLYGON = 2;// 画多边形


    /**
     * 校验绘制的多边形，照片离图形中心超过1000米时先提示，再保存WKT
     */
    private void addPlotAreaWKT() {
        ArrayList<MapPos> list = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            list = m_pointList;
            // Fewer than three vertices cannot form a polygon, so nothing is saved.
            if (list.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtil.isNonIntersectingFromStart(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        // When mType is not TYPE_POLYGON, list stays the new empty list, and that empty list is
        // what gets centred and saved.
        MapPos centerPosWgs84 = PointUtil.getCenterPosWgs84(m_proj, list);
        List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);
        if (null != medias) {
            if (medias.size() != 0) {
                for (Media m : medias) {
                    // Only media of type 1 are checked against the distance limit.
                    if (m.getType() == 1) {
                        // MapPos takes x first, so longitude goes before latitude.
                        MapPos mediaPos = new MapPos(m.getLon(), m.getLat());
                        if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPosWgs84),
                                PubDef.MapPos84ToGeoPoint(mediaPos)) >= 1000.0f) {
                            // plotPoints refers to m_pointList itself, not a copy. Changes made
                            // while the dialog is open show up in what onOk saves.
                            final ArrayList<MapPos> plotPoints = list;
                            showDialog(new onCheckListener() {
                                @Override
                                public void onOk() {
                                    saveWKT(plotPoints);
                                }

                                @Override
                                public void onReWrite() {
                                    if (plotAreaIvClear != null) {
                                        plotAreaIvClear.callOnClick();
                                    }
                                }
                            });
                            // Only the first photo that is 1000 m or more away raises the dialog.
                            // The method then returns, so saveWKT runs only from onOk.
                            return;
                        }
                    }
                }
            }
        } else {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        saveWKT(list);
    }

    /**
     * The marker is placed at the plain average of the vertices and is returned without being
     * added to any layer.
     */
    private Marker addPolygonDeleteIv() {
        //各点坐标的平均位置
        double sumX = 0;
        double sumY = 0;
        for (MapPos mapPos : m_pointList) {
            sumX += mapPos.getX();
            sumY += mapPos.getY();
        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);
        Projection proj = m_proj;
        // The 0.000001 is added to the latitude sum before dividing, so the marker sits just north
        // of the vertex average; with 4 points the shift is 0.000001 / 4 = 0.00000025 degrees. An
        // empty m_pointList gives 0 / 0, so the position is NaN.
        MapPos mapPos = new MapPos(sumX / m_pointList.size(), (sumY + 0.000001) / m_pointList.size());
        mapPos = PubDef.getPosOnMapFrom84(proj, mapPos);
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        Marker marker = new Marker(mapPos, markerStyle);
        return marker;
    }
}
